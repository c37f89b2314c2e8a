/*
 * Shows a scrollable row of tab titles tied to a ViewPager. setViewPager clears the strip, moves
 * the page listener from any old pager to the new one, and builds one TextView per page. From then
 * on the listener feeds the pager's scroll position into SlidingTabStrip, which draws the
 * indicator, and scrolls this view to keep the current tab in sight. Taps work the other way:
 * TabClickListener finds the index of the tapped view and sets the pager to it. Tabs are built
 * only in setViewPager, so a later change to the adapter's page count needs another setViewPager
 * call.
 */
package is.melvedor.android.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import is.melvedor.android.Adapters.MyFragmentAdapter;

/**
 * A horizontal strip of tabs for a ViewPager: one title per page, taken from the adapter's
 * getPageTitle, and an indicator line under the current tab that follows the pager's scrolling.
 * Tapping a tab shows its page. With a MyFragmentAdapter, each tab also shows the adapter's
 * getLeftDrawable left of its title.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator colour of the tab at a position.
     */
    public interface TabColorizer {
        /**
         * Called for the selected tab and, while the pager scrolls, for the next tab; when the two
         * colours differ they are blended.
         */
        int getIndicatorColor(int position);
    }

    /**
     * Dips of the previous tab kept in view when scrolling to a tab; converted to pixels once, in
     * the constructor. For example, at density 2.0 this is 48 pixels.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    /**
     * In scaled pixels, so the tab text follows the user's font size setting.
     */
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;
    private static final int DRAWABLE_PADDING_DIPS = 6;

    private final int titleOffset;
    private final SlidingTabStrip tabStrip;
    /**
     * Read only while populateTabStrip builds the tabs.
     */
    private boolean distributeEvenly;
    private ViewPager viewPager;
    /**
     * Kept so that setViewPager can detach it from the previous pager.
     */
    private InternalViewPagerListener pageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // The strip fills the width when its tabs are narrower than the view.
        setFillViewport(true);
        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        tabStrip = new SlidingTabStrip(context);
        // The strip is this view's single child, as HorizontalScrollView requires.
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        // The strip redraws at once with the new colours.
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * When true, the tabs share the width equally. Takes effect for tabs built by a later
     * setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Builds one tab for each page of the pager's current adapter and follows the pager from now on.
     */
    public void setViewPager(ViewPager viewPager) {
        // The old tabs are removed even when the new pager is null, which leaves an empty strip.
        tabStrip.removeAllViews();
        if (this.viewPager != null && pageChangeListener != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            pageChangeListener = new InternalViewPagerListener();
            viewPager.addOnPageChangeListener(pageChangeListener);
            // Tabs are built after the listener is attached; a pager that has no adapter yet gets
            // no tabs.
            populateTabStrip();
        }
    }

    /**
     * The wrap-content LinearLayout params set here are what populateTabStrip later casts and
     * edits when the tabs are spread evenly.
     */
    private TextView createTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(Color.WHITE);
        textView.setAllCaps(true);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TypedValue outValue = new TypedValue();
        // The theme's touch-feedback background is used when the theme defines
        // selectableItemBackground; otherwise the tab has no background.
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)) {
            textView.setBackgroundResource(outValue.resourceId);
        }

        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // A single listener serves every tab and tells them apart by view identity.
        final OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = createTabView(getContext());
            tabView.setText(adapter.getPageTitle(i));

            // Adapters of any other PagerAdapter type get text-only tabs.
            if (adapter instanceof MyFragmentAdapter) {
                Drawable leftDrawable = ((MyFragmentAdapter) adapter).getLeftDrawable(i);
                if (leftDrawable != null) {
                    // Preset bounds are kept; otherwise the drawable's own size is used.
                    if (leftDrawable.getBounds().isEmpty()) {
                        // setCompoundDrawables draws nothing for a drawable whose bounds are
                        // empty, so the intrinsic size is used as a fallback.
                        leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
                    }
                    tabView.setCompoundDrawables(leftDrawable, null, null, null);
                    tabView.setCompoundDrawablePadding((int) (DRAWABLE_PADDING_DIPS * getResources().getDisplayMetrics().density));
                }
            }

            // A width of zero with weight 1 splits the strip's width equally; for example, three
            // tabs in 360px get 120px each.
            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }

            tabView.setOnClickListener(tabClickListener);
            tabStrip.addView(tabView);
            // The pager's current page is marked selected when the tabs are built; after that,
            // onPageSelected keeps the selection in step.
            if (i == viewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Brings the current tab into view when the layout is attached, without waiting for a page
        // callback.
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        int tabStripChildCount = tabStrip.getChildCount();
        // Indices that fall outside the built tabs are ignored.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // positionOffset is in pixels here: the fraction of the swipe times the width of the
            // tab.
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            // The first tab at rest scrolls to 0 with no offset. For example, tab 2 with left 300
            // and a titleOffset of 48 scrolls to 252.
            if (tabIndex > 0 || positionOffset > 0) {
                // Leaves part of the previous tab in view.
                targetScrollX -= titleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Holds the last state reported by onPageScrollStateChanged; it starts at 0, which equals
         * SCROLL_STATE_IDLE.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            // position is the page to the left of the visible area, and positionOffset (0 to 1) is
            // how far the next page has come in.
            tabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // For example, halfway past a 200px tab adds 100px of scroll.
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // While idle there are no onPageScrolled calls, so the indicator is moved here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Selection is updated on every page change, dragged or not, so only the new tab stays
            // selected.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }
        }
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    // The pager's own callbacks then move the indicator and update the selection.
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /**
     * The row of tab views. It draws the indicator under the selected tab, sliding it towards
     * the next tab as the pager scrolls.
     */
    private static class SlidingTabStrip extends LinearLayout {

        /**
         * The indicator's thickness, in dips; converted to pixels in the constructor.
         */
        private static final int INDICATOR_THICKNESS_DIPS = 3;

        private final int indicatorThickness;
        private final Paint indicatorPaint = new Paint();
        /**
         * Set by onViewPagerPageChanged; it starts at 0, the first tab.
         */
        private int selectedPosition;
        private float selectionOffset;
        private TabColorizer tabColorizer;

        SlidingTabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; turning that off lets the indicator be
            // painted.
            setWillNotDraw(false);
            indicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
        }

        void setCustomTabColorizer(TabColorizer tabColorizer) {
            this.tabColorizer = tabColorizer;
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        private int indicatorColor(int position) {
            // White unless a colorizer has been set.
            return tabColorizer != null ? tabColorizer.getIndicatorColor(position) : Color.WHITE;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int childCount = getChildCount();
            // Nothing is drawn when there are no tabs or when the position lies beyond the current
            // tabs.
            if (childCount == 0 || selectedPosition >= childCount) {
                return;
            }
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = indicatorColor(selectedPosition);

            // Between two tabs the indicator's edges are interpolated. For example, an offset of
            // 0.25 from a tab spanning 0 to 100 towards one spanning 100 to 250 gives left 25 and
            // right 137.
            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                int nextColor = indicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // nextColor is passed as color1, so as the ratio nears 1 the colour nears the
                    // next tab's.
                    color = blendColors(nextColor, color, selectionOffset);
                }
                View nextTitle = getChildAt(selectedPosition + 1);
                left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
            }

            indicatorPaint.setColor(color);
            int height = getHeight();
            // The bar sits on the strip's bottom edge and is indicatorThickness pixels high.
            canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
        }

        /**
         * Mixes color1 and color2; a ratio of 1 gives color1 and 0 gives color2.
         */
        private static int blendColors(int color1, int color2, float ratio) {
            final float inverseRatio = 1f - ratio;
            // Each channel is mixed linearly and then truncated, and alpha is dropped, so the
            // result is opaque. For example, a ratio of 0.5 between red 255 and red 0 gives 127.
            float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
            float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
            float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
