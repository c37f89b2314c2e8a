/*
 * Hosts MyFriendsWithSearchFragment under a class-name tag, passing the intent's userId and
 * userName on as arguments. It reports a screen view to GA on each resume and lets the fragment
 * handle the back key first.
 */
package is.melvedor.android.UserFriends;

import android.os.Bundle;

import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.MyActivityBase;

public class MyFriendsWithSearchActivity extends MyActivityBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfriends);
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putString("userId", getIntent().getStringExtra("userId"));
            bundle.putString("userName", getIntent().getStringExtra("userName"));
            MyFriendsWithSearchFragment friendsFragment = new MyFriendsWithSearchFragment();
            friendsFragment.setArguments(bundle);
            // The tag is the class's toString. onBackPressed looks the fragment up with that same
            // string, so the two must stay equal.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.myFriendsContainer, friendsFragment,MyFriendsWithSearchFragment.class.toString())
                    .commit();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        GA.getInstance().sendScreen("list_friends_screen");
    }

    @Override
    public void onBackPressed() {
        try{

            MyFriendsWithSearchFragment myFriendsWithSearchFragment = (MyFriendsWithSearchFragment) getSupportFragmentManager().
                    findFragmentByTag(MyFriendsWithSearchFragment.class.toString());
            // Default back handling, which closes the activity, runs only when the fragment
            // reports it did not use the press.
            if(!myFriendsWithSearchFragment.onBackPressed())
                super.onBackPressed();
        }catch(Exception e){
            // If the lookup or the fragment call throws, the stack trace is printed and this back
            // press does nothing more.
            e.printStackTrace();
        }
    }

}
