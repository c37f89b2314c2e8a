package is.melvedor.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.linkedin.platform.LISessionManager;

import is.melvedor.android.BevyUserFragment;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.MyActivityBase;

/**
 * Shows a user's profile. The "userId", "userName" and "isFriend" extras become the fragment's
 * arguments; without "userId" the fragment shows the signed-in user's own profile.
 */
public class BevyUserActivity extends MyActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bevy_user);

        // BevyUserFragment reads and moves this toolbar itself, through getActivity().findViewById.
        Toolbar materialToolbar = (Toolbar) findViewById(R.id.materialToolbar);
        setSupportActionBar(materialToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.action_bar_up_button));
        actionBar.setTitle("BACK");
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setBackgroundDrawable(CommonMethods.actionBarTopDrawable);
        CommonMethods.setUpButtonToBack(materialToolbar, this);

        // Only on first creation. On recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            // Always set, even without extras, since the fragment reads getArguments()
            // unconditionally.
            Bundle bundle = new Bundle();
            bundle.putString("userId", getIntent().getStringExtra("userId"));
            bundle.putString("userName", getIntent().getStringExtra("userName"));
            bundle.putString("isFriend", getIntent().getStringExtra("isFriend"));
            BevyUserFragment bevyUserFragment = new BevyUserFragment();
            bevyUserFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.bevyUserContainer, bevyUserFragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super hands the picker results (1, 101, 102, 200) on to BevyUserFragment.
        super.onActivityResult(requestCode, resultCode, data);
        // The LinkedIn import started by the fragment finishes only through this call.
        LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
    }
}
