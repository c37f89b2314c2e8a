/*
 * Hosts the list of the viewer's companies, placing a ViewerCompaniesFragment in its container on
 * first creation.
 */
package is.melvedor.android.UserCompanies;

import android.os.Bundle;

import is.melvedor.android.R;
import is.melvedor.android.lib.MyActivityBase;

public class MyCompanyActivity extends MyActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_companies);

        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a duplicate.
        if (savedInstanceState == null) {
            ViewerCompaniesFragment fragment = new ViewerCompaniesFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.myCompaniesListContainer, fragment).commit();
        }

    }


}
