/*
 * Extends ScrollView with two optional listeners. Every scroll change is passed on as it happens.
 * After startScrollerTask, the vertical offset is read every 100 ms until two readings match, and
 * then a stop is reported once. Nothing here starts that polling, so callers must call
 * startScrollerTask themselves.
 */
package is.melvedor.android.lib.view_libraries;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports scroll changes to a ScrollViewListener and, once startScrollerTask is
 * called, reports when scrolling (including a fling) has stopped.
 */
public class ObservableScrollView extends ScrollView {

    public interface OnScrollStoppedListener {
        void onScrollStopped();
    }

    /**
     * Milliseconds between two readings of the vertical offset, so a stop is reported at least
     * this long after startScrollerTask.
     */
    private static final int SCROLL_CHECK_DELAY = 100;

    private ScrollViewListener scrollViewListener;
    private OnScrollStoppedListener onScrollStoppedListener;
    /**
     * The offset seen at the previous check, which scrollerTask compares with the current one.
     */
    private int initialPosition;
    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            // Unchanged since the last check means scrolling has stopped; otherwise check again.
            if (initialPosition == getScrollY()) {
                if (onScrollStoppedListener != null) {
                    onScrollStoppedListener.onScrollStopped();
                }
            } else {
                initialPosition = getScrollY();
                postDelayed(scrollerTask, SCROLL_CHECK_DELAY);
            }
        }
    };

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public void setOnScrollStoppedListener(OnScrollStoppedListener listener) {
        this.onScrollStoppedListener = listener;
    }

    public void startScrollerTask() {
        // Removing any pending check first keeps only one polling chain running, however often
        // this is called.
        removeCallbacks(scrollerTask);
        initialPosition = getScrollY();
        postDelayed(scrollerTask, SCROLL_CHECK_DELAY);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            // Called for each change, also while a fling is moving the view, with both the new and
            // the old offsets.
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
