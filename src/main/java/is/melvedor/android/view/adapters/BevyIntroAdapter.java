/*
 * Supplies a three-page intro pager, creating each BevyIntroFragment the first time its position
 * is requested and returning that same instance afterward.
 */
package is.melvedor.android.view.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import is.melvedor.android.view.intro.BevyIntroFragment;

public class BevyIntroAdapter extends FragmentPagerAdapter {
    /**
     * Static, so building a new adapter replaces the array shared by every instance and drops the
     * fragments it held.
     */
    private static BevyIntroFragment [] list;
    public BevyIntroAdapter(FragmentManager fm) {
        super(fm);
        list = new BevyIntroFragment[getCount()];
    }

    @Override
    public Fragment getItem(int position) {
        if(list[position] == null)
            list[position] = new BevyIntroFragment(position);
        return list[position];
    }

    @Override
    public int getCount() {
        return 3;
    }
}
