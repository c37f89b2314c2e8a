/*
 * Hosts one profile section editor, chosen by the "ToEdit" int extra, under a toolbar whose up
 * button closes the activity. onCreate passes the caller's "userId" extra to the chosen fragment
 * as its only argument. decideFragment maps each EDIT_* constant to a fragment class and adds that
 * fragment to the container. Callers are expected to set "ToEdit" to one of the eight constants
 * below.
 */
package is.melvedor.android.view.EditProfileData;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.MyActivityBase;

public class ProfileEditActivity extends MyActivityBase {

    /**
     * Values for the "ToEdit" extra. Each one selects one fragment in decideFragment, from awards
     * (1) to test scores (8).
     */
    public static final int EDIT_AWARD_DETAILS = 1;
    public static final int EDIT_PROJECT_DETAILS = 2;
    public static final int EDIT_WORK_HISTORY_DETAILS = 3;
    public static final int EDIT_LANGUAGES_DETAILS = 4;
    public static final int EDIT_EDUCATION_DETAILS = 5;
    public static final int EDIT_PUBLICATION = 6;
    public static final int EDIT_CERTIFICATION = 7;
    public static final int EDIT_TEST_SCORES = 8;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profileedit);
        // Only "userId" is forwarded. The awards and certifications fragments use it to pick whose
        // data to load, and they allow editing only when it matches the logged-in user.
        Bundle data = new Bundle();
        data.putString("userId", getIntent().getStringExtra("userId"));
        setActionBar();
        // On recreation the fragment manager restores the fragment added earlier, so choosing and
        // adding one again is skipped.
        if (savedInstanceState == null) {
            // A missing extra gives -1, which matches none of the constants and goes to the
            // default case.
            int optedItem = getIntent().getIntExtra("ToEdit", -1);
            decideFragment(optedItem, data);
        }

    }

    private void decideFragment(int optedItem, Bundle data) {
        Fragment fr = null;
        switch (optedItem) {
            case EDIT_AWARD_DETAILS:
                fr = new ProfileShowAwardsFragment();
                fr.setArguments(data);
                break;
            case EDIT_PROJECT_DETAILS:
                fr = new ProfileShowProjectsFragment();
                fr.setArguments(data);
                break;
            case EDIT_WORK_HISTORY_DETAILS:
                fr = new ProfileWorkHistoryEditFragment();
                fr.setArguments(data);
                break;
            case EDIT_LANGUAGES_DETAILS:
                fr = new ProfileShowLanguagesFragment();
                fr.setArguments(data);
                break;
            case EDIT_EDUCATION_DETAILS:
                fr = new ProfileShowEducationFragment();
                fr.setArguments(data);
                break;
            case EDIT_PUBLICATION:
                fr = new ProfileShowPublicationsFragment();
                fr.setArguments(data);
                break;
            case EDIT_CERTIFICATION:
                fr = new ProfileShowCertificationsFragment();
                fr.setArguments(data);
                break;
            case EDIT_TEST_SCORES:
                fr = new ProfileShowTestScoresFragment();
                fr.setArguments(data);
                break;

            default:
                break;

        }

        getSupportFragmentManager().beginTransaction().add(R.id.profileEditContainer, fr).commit();
    }

    private void setActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.materialToolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle("Back");
            actionBar.setBackgroundDrawable(CommonMethods.actionBarTopDrawable);
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.action_bar_up_button));
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP |
                    ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
            // Enables the up affordance, whose clicks arrive in onOptionsItemSelected as
            // android.R.id.home.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The up button finishes the activity and reports the item as handled; every other
            // item goes to the superclass.
            case android.R.id.home:
                this.finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
