/*
 * Hosts ContactsSyncFragment in the invite container and gives the screen a toolbar titled for
 * inviting contacts. The toolbar's up arrow closes the activity.
 */
package is.melvedor.android.UserFriends;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.MyActivityBase;
import is.melvedor.android.user.ContactsSyncFragment;

public class InviteFriendsActivity extends MyActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);

        // On recreation the fragment manager restores the existing fragment. Replacing it again
        // would discard the restored instance and its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.inviteFriendsContainer, new ContactsSyncFragment()).commit();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.materialToolbar);
        // The toolbar is optional. When the layout lacks it, the default action bar setup stays.
        if(toolbar != null){
            setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle("INVITE CONTACTS");
            actionBar.setBackgroundDrawable (CommonMethods.actionBarTopDrawable);
            actionBar.setHomeAsUpIndicator (getResources().getDrawable(R.drawable.action_bar_up_arrow_button));
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_HOME
                    | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes this activity. Every other item goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
