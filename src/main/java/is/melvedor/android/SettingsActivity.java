/*
 * Shows the settings screen as a two-tab ViewPager fed by SettingsPagerAdapter, under a sliding
 * tab strip whose indicator is white for every tab. When the layout has a toolbar, it becomes the
 * action bar. It gets the title SETTINGS, an orange background and an up arrow that acts like the
 * back button.
 */
package is.melvedor.android;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import is.melvedor.android.lib.MyActivityBase;
import is.melvedor.android.lib.SlidingTabLayout;

public class SettingsActivity extends MyActivityBase {
	ViewPager pager;
	SlidingTabLayout tabLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		pager = (ViewPager) findViewById(R.id.settingsPager);
		pager.setAdapter(new SettingsPagerAdapter(getSupportFragmentManager(),
				this));
		tabLayout = (SlidingTabLayout) findViewById(R.id.settingsPagerTab);
		tabLayout.setViewPager(pager);
		tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

			@Override
			public int getIndicatorColor(int position) {
				return getResources().getColor(R.color.white);
			}
		});

		Toolbar toolbar = (Toolbar) findViewById(R.id.materialToolbar);
		// The toolbar is optional; without it the action bar setup is skipped entirely.
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			final ActionBar ab = getSupportActionBar();
			ab.setTitle("SETTINGS");
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.orange_actionbar));
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
