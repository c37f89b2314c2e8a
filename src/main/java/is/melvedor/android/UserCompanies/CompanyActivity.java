/*
 * Shows one company's page by passing the launching intent's company extras to a CompanyFragment
 * as its arguments and adding that fragment to the companyPageContainer view.
 */
package is.melvedor.android.UserCompanies;

import android.content.Intent;
import android.os.Bundle;

import is.melvedor.android.R;
import is.melvedor.android.lib.MyActivityBase;

public class CompanyActivity extends MyActivityBase{

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, so adding again would stack a duplicate.
        if(savedInstanceState == null) {

            Intent intent=getIntent();
            Bundle args=new Bundle();
            // A missing companyId extra becomes 0, and missing counts become 0, missing isJoined
            // becomes false, missing name or photo stay null.
            args.putInt("companyId", intent.getIntExtra("companyId", 0));
            args.putString("companyName", intent.getStringExtra("companyName"));
            args.putInt("companyJobsCount", intent.getIntExtra("companyJobsCount",0));
            args.putInt("companyFollowersCount", intent.getIntExtra("companyFollowersCount",0));
            args.putBoolean("isJoined", intent.getBooleanExtra("isJoined", false));
            args.putString("companyPhoto", intent.getStringExtra("companyPhoto"));

            CompanyFragment companyPageFragment=new CompanyFragment();
            companyPageFragment.setArguments(args);

            getSupportFragmentManager().beginTransaction().add(R.id.companyPageContainer,companyPageFragment).commit();
        }

    }
}
