package is.melvedor.android.lib.view_libraries;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A LoadMoreListView that measures to the full height of all its rows, for use inside a
 * ScrollView. It does not scroll itself; the screens page by watching the ScrollView.
 */
public class FullHeightListView extends LoadMoreListView {

    public FullHeightListView(Context context) {
        super(context);
    }

    public FullHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest AT_MOST size makes ListView measure every row.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
