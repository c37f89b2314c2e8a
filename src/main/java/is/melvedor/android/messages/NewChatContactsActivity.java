/*
 * Hosts NewChatContactListFragment in the container of the activity_post_likers layout and passes
 * a screen name to GA.sendScreen on every resume.
 */
package is.melvedor.android.messages;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.MyActivityBase;

public class NewChatContactsActivity extends MyActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_likers);
        // The fragment is added only on first creation; after a configuration change the
        // FragmentManager restores the existing one, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            NewChatContactListFragment friendsListFragment = new NewChatContactListFragment();
            fragmentTransaction.add(R.id.container, friendsListFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GA.getInstance().sendScreen("new_chat_contacts_select_screen");
    }
}
