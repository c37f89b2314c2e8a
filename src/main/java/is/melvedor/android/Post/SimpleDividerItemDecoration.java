/*
 * Reserves one pixel under each row through getItemOffsets, then paints a #DDDDDD band into that
 * gap in onDrawOver, after the rows are drawn.
 */
package is.melvedor.android.Post;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a 1px grey line below each row of a RecyclerView, across the list's width inside its
 * padding.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The height is in pixels, not dp, so the line is one device pixel thick at any density.
     */
    private static final int DIVIDER_HEIGHT = 1;

    private final Paint paint;

    public SimpleDividerItemDecoration(Context context) {
        paint = new Paint();
        paint.setColor(Color.parseColor("#DDDDDD"));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom edge grows, so the last row gets a line under it too.
        outRect.set(0, 0, 0, DIVIDER_HEIGHT);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding translationY keeps the line with its row while the row animates. For example,
            // a bottom of 200 with margin 0 and translation 10.4 draws the band from 210 to 211.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + DIVIDER_HEIGHT, paint);
        }
    }
}
