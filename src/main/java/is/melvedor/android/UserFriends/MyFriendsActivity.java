/*
 * Hosts MyFriendsFragment, passing the intent's userId and userName extras on as fragment
 * arguments. Each time the screen resumes it reports a screen view to GA.
 */
package is.melvedor.android.UserFriends;

import android.os.Bundle;

import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.MyActivityBase;

public class MyFriendsActivity extends MyActivityBase{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfriends);
        // Only a fresh start adds the fragment. After recreation the restored fragment keeps its
        // own arguments.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putString("userId", getIntent().getStringExtra("userId"));
            bundle.putString("userName", getIntent().getStringExtra("userName"));
            MyFriendsFragment friendsFragment = new MyFriendsFragment();
            friendsFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.myFriendsContainer, friendsFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so each resume is reported, not just the first.
        GA.getInstance().sendScreen("list_friends_search_screen");
    }
}
