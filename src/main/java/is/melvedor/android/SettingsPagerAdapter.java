/*
 * Supplies the two settings tabs: App, which shows ChangePasswordFragment, and Sync Contacts,
 * which shows ContactsSyncFragment. Each position gets a fragment, a title and a grey font icon.
 * Any position other than 0 or 1 gets a null fragment, an empty title and a null icon.
 */
package is.melvedor.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import is.melvedor.android.Adapters.MyFragmentAdapter;
import is.melvedor.android.lib.icon.FontAwesomeIcon;
import is.melvedor.android.lib.icon.IconicFontDrawable;
import is.melvedor.android.user.ContactsSyncFragment;

class SettingsPagerAdapter extends MyFragmentAdapter {

	public SettingsPagerAdapter(FragmentManager fm, Context context) {
		super(fm, context);
	}

	@Override
	public Fragment getItem(int fragmentPosition) {
		Fragment fragment = null;
		switch (fragmentPosition) {
		case 0:// first tab
			fragment = new ChangePasswordFragment();
			break;
		case 1:
			fragment = new ContactsSyncFragment();
			break;
		default:
			break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		// Must agree with the two cases handled in getItem, getPageTitle and getLeftDrawable.
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int fragmentPosition) {
		String title = "";
		switch (fragmentPosition) {
		case 0:// first tab
			title = "App";
			break;
		case 1:// second tab
			title = "Sync Contacts";
			break;
		default:
			break;
		}
		return title;
	}
	
	@Override
	public Drawable getLeftDrawable(int position) {
		IconicFontDrawable  d = null;
		switch (position) {
		case 0:
			// 0xFF888888 is an opaque ARGB grey, and the 15 by 15 bounds give the icon a fixed
			// size.
			d = CommonMethods.getFontIcon(getContext(), FontAwesomeIcon.KEY,
					0xFF888888);
			d.setBounds(0, 0, 15, 15);
			break;
		case 1:
			d = CommonMethods.getFontIcon(getContext(), FontAwesomeIcon.MOBILE_PHONE,
					0xFF888888);
			d.setBounds(0, 0, 15, 15);
			
			break;
		default:
			break;
		}
		return d;
	}
}
