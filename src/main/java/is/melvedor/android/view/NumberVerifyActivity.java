/*
 * Shows a number-verification screen: the activity adds a fragment whose layout holds a custom bar
 * with cancel and done buttons. The fragment sets their texts, typeface and icons, then sends
 * cancel to the activity's back handling and makes done show a short confirmation toast.
 */
package is.melvedor.android.view;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import is.melvedor.android.BevyFont;
import is.melvedor.android.R;

public class NumberVerifyActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_number_verify);
		// Runs only on a fresh start. After recreation the fragment manager restores the fragment
		// it already added, so adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.verfiyNumberContainer, new PlaceholderFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_number_verify, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed here and triggers no further action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_number_verify, container, false);
			setupRegisterActionBar(rootView, getResources().getDrawable(R.drawable.cancel_icon), getResources().getDrawable(R.drawable.tik));
			return rootView;
		}

		/**
		 * Each button is the first child of its container layout, so the casts fail if that
		 * layout's structure changes.
		 */
		private void setupRegisterActionBar(View view, Drawable back, Drawable done) {
			TextView backButton, doneButton;
			backButton = (TextView) ((LinearLayout) view
					.findViewById(R.id.myActionBarLeftButton)).getChildAt(0);
			doneButton = (TextView) ((LinearLayout) view
					.findViewById(R.id.myActionBarRightButton)).getChildAt(0);

			LinearLayout navBar = (LinearLayout) view.findViewById(R.id.navBar);

			backButton.setText(getResources().getString(
					R.string.my_action_bar_cancel_text));
			doneButton.setText(getResources().getString(
					R.string.my_action_bar_done_text));
			backButton.setTypeface(BevyFont.getRobotoRegular());
			doneButton.setTypeface(BevyFont.getRobotoRegular());

			// The relative variant exists from API 17 on. On those versions both calls run, and
			// each places the icon on the right or end side.
			if (Build.VERSION.SDK_INT > 16) {
				backButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
						null, null, back, null);
				doneButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
						null, null, done, null);
			}
			// Runs on every version, so devices below API 17 still get the icons.
			backButton.setCompoundDrawablesWithIntrinsicBounds(null, null, back, null);
			doneButton.setCompoundDrawablesWithIntrinsicBounds(null, null,done, null);
			setupMyActionBarRegisterPage1Listeners(backButton, doneButton);
		}

		private void setupMyActionBarRegisterPage1Listeners(TextView back, TextView done) {
			// set onClick for BACK
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Goes through the activity's back handling rather than finishing it directly,
					// so the usual back behaviour applies.
					getActivity().onBackPressed();
				}
			});
			done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), "Number Verified", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
