/*
 * Hosts exactly one profile-editing fragment, chosen by the int "fragment" extra. For most codes,
 * the JSON string extra with the matching key is copied into the fragment's arguments under the
 * same key, and BASIC gets an empty bundle. An unknown code shows an error toast and closes the
 * activity. All of this runs only on first creation; after recreation the fragment manager
 * restores the fragment it already holds.
 */
package is.melvedor.android.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import is.melvedor.android.EditProjectsFragment;
import is.melvedor.android.R;
import is.melvedor.android.lib.MyActivityBase;

public class EditUserActivity extends MyActivityBase {

    /**
     * Codes that callers put in the "fragment" extra to pick which editor this activity shows.
     */
    public static final int AWARDS = 1, SKILLS = 2, LANG = 3, WORK_HISTORY = 4, BASIC = 5, EDUCATION = 6, PROJECTS = 7, PUBLICATION = 8, CERTIFICATION = 9, TEST_SCORE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);

        // On recreation the fragment manager restores the existing fragment, and adding another
        // here would stack a duplicate in the container.
        if (savedInstanceState == null) {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = null;
            Bundle bundle = new Bundle();

            // Extras must be present; a missing "fragment" key reads as 0, which matches no case
            // and leads to the error path.
            switch(getIntent().getExtras().getInt("fragment")) {
                case AWARDS:
                    bundle.putString("award", getIntent().getExtras().getString("award"));
                    fragment = new EditAwardFragment();
                    break;
                case SKILLS:
                    bundle.putString("skill", getIntent().getExtras().getString("skill"));
                    fragment = new AddSkillDialogFragment();
                    break;
                case LANG:
                    bundle.putString("lang", getIntent().getExtras().getString("lang"));
                    fragment = new AddLanguageDialogFragment();
                    break;
                case WORK_HISTORY:
                    bundle.putString("history", getIntent().getExtras().getString("history"));
                    fragment = new EditWorkHistoryFragment();
                    break;
                case BASIC:
                    // The basic-details editor receives an empty argument bundle.
                    fragment = new EditBasicDetailsFragment();
                    break;
                case EDUCATION:
                    fragment = new EditEducationFragment();
                    bundle.putString("education", getIntent().getExtras().getString("education"));
                    break;
                case PROJECTS:
                    fragment = new EditProjectsFragment();
                    bundle.putString("projects", getIntent().getExtras().getString("projects"));
                    break;
                case PUBLICATION:
                    bundle.putString("publications", getIntent().getExtras().getString("publications"));
                    fragment = new EditPublicationsFragment();
                    break;
                case CERTIFICATION:
                    bundle.putString("certifications", getIntent().getExtras().getString("certifications"));
                    fragment = new EditCertificationsFragment();
                    break;
                case TEST_SCORE:
                    bundle.putString("testscores", getIntent().getExtras().getString("testscores"));
                    fragment = new EditTestScoresFragment();
                    break;
            }

            // Arguments are attached before add so the fragment can read them in onCreateView.
            if(fragment != null) {
                fragment.setArguments(bundle);
                fragmentTransaction.add(R.id.containerEditUser, fragment);
            } else {
                // A null fragment means the code matched no case; the user is told and the
                // activity closes.
                Toast.makeText(this, "Some error occurred", Toast.LENGTH_SHORT).show();
                finish();
            }
            // Committed on both paths; after the failure path the transaction has nothing in it.
            fragmentTransaction.commit();
        }
    }
}
