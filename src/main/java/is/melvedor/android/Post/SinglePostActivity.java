/*
 * Screen that wraps SinglePostFragment. It copies the post id, company id and post type from its
 * intent into the fragment's arguments on first creation, logs the single-post screen to analytics
 * on each resume, and closes when the home button is pressed.
 */
package is.melvedor.android.Post;

import android.os.Bundle;
import android.view.MenuItem;

import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.MyActivityBase;

/**
 * Loading a single post detail
 */
public class SinglePostActivity extends MyActivityBase {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfriends);

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation.
        if(savedInstanceState==null) {
            Bundle bundle = new Bundle();
            // Missing ids default to -1, which the fragment treats as "no post" for postId and as
            // "not a company post" for companyId; postType defaults to 0.
            bundle.putInt("postId", getIntent().getIntExtra("postId", -1));
            bundle.putInt("companyId",getIntent().getIntExtra("companyId",-1));
            bundle.putInt("postType",getIntent().getIntExtra("postType",0));

            SinglePostFragment singlePostFragment = new SinglePostFragment();
            singlePostFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.myFriendsContainer, singlePostFragment)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GA.getInstance().sendScreen("singe_post_view_screen");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Home closes the screen; every other item goes to the base class.
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
