/*
 * Hosts a PostCommentersFragment and gives it the launching intent's POST_ID, or -1 when the extra
 * is absent, as its argument.
 */
package is.melvedor.android.Post;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.MyActivityBase;

public class PostCommentersActivity extends MyActivityBase {

    public static final String POST_ID = "POSTID";
    public static final String COMMENT_COUNT="COMMENTCOUNT";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_likers);

        // Adds the fragment only on a fresh creation. After recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putInt(POST_ID, getIntent().getIntExtra(POST_ID, -1));

            PostCommentersFragment fragment = new PostCommentersFragment();
            fragment.setArguments(arguments);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.container, fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * The home button finishes the activity. Every item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
            default:
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sends the "comment_screen" hit on each resume, including when returning from another
        // screen.
        GA.getInstance().sendScreen("comment_screen");
    }

}
