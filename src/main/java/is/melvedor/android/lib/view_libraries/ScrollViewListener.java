/*
 * Callback receiving an ObservableScrollView's new and previous scroll offsets.
 */
package is.melvedor.android.lib.view_libraries;

public interface ScrollViewListener
{
    void onScrollChanged( ObservableScrollView scrollView, int x, int y, int oldx, int oldy );
}
