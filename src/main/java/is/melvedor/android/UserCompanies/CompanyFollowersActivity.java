/*
 * Hosts a CompanyFollowersFragment in the same activity_company layout, handing it the company id
 * and name from the launching intent. The toolbar's home/up button acts as back.
 */
package is.melvedor.android.UserCompanies;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import is.melvedor.android.R;
import is.melvedor.android.lib.MyActivityBase;

public class CompanyFollowersActivity extends MyActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);

        // Skipped on recreation because the fragment manager restores the fragment that was
        // already added.
        if(savedInstanceState == null) {

            Intent intent=getIntent();
            Bundle args=new Bundle();
            // A missing companyId extra becomes -1 here.
            args.putInt("companyId", intent.getIntExtra("companyId", -1));
            args.putString("companyName",intent.getStringExtra("companyName"));

            CompanyFollowersFragment fragment=new CompanyFollowersFragment();
            fragment.setArguments(args);

            getSupportFragmentManager().beginTransaction().add(R.id.companyPageContainer, fragment).commit();

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item reaches the final return; every other item returns the superclass
        // result from the default branch.
        boolean isConsumed = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Up navigation behaves exactly like the back button, closing this screen and not
                // rebuilding a parent.
                onBackPressed();
                break;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
        return isConsumed;
    }
}
