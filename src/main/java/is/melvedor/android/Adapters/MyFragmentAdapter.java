package is.melvedor.android.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter whose tabs may carry an icon. SlidingTabLayout puts getLeftDrawable(i) left of
 * the title of tab i.
 */
public abstract class MyFragmentAdapter extends FragmentPagerAdapter {

    private final Context context;

    public MyFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The icon of the tab at this position, or null for none.
     */
    public abstract Drawable getLeftDrawable(int position);
}
