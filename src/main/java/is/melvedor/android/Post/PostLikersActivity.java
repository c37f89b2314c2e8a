/*
 * Screen that hosts PostLikersFragment for the post id passed in the "post" extra, closes on the
 * home button, and reports the likes screen to analytics on each resume.
 */
package is.melvedor.android.Post;

import android.os.Bundle;
import android.view.MenuItem;

import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.MyActivityBase;

public class PostLikersActivity extends MyActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_likers);
        // Reads the id with a default of 0; a missing id therefore shows no list.
        Integer postId = getIntent().getIntExtra("post", 0);
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one.
        if (savedInstanceState == null && postId.intValue() != 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("post", getIntent().getIntExtra("post", 0));
            PostLikersFragment likersFragment = new PostLikersFragment();
            likersFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, likersFragment)
                    .commit();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Reports every menu item as handled, not only home.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        GA.getInstance().sendScreen("likes_screen");
    }
}
