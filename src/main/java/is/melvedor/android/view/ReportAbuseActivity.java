/*
 * Opens the report-abuse screen. It copies the launching intent's extras into the arguments of a
 * new report fragment, adds that fragment under the class-name tag, and reports a screen view each
 * time it resumes.
 */
package is.melvedor.android.view;

import android.os.Bundle;

import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.MyActivityBase;

public class ReportAbuseActivity extends MyActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_abuse1);
        // A restored instance already has its fragment, so the arguments are built only on first
        // creation.
        if (savedInstanceState == null) {
            ReportAbuseFragment reportAbuseFragment = new ReportAbuseFragment();
            Bundle args = new Bundle();
            // A missing id defaults to -1, which the fragment reads as no user to report. A
            // missing friend flag reads as false, which hides the disconnect option.
            args.putInt(ReportAbuseFragment.POST_ID, getIntent().getIntExtra(ReportAbuseFragment.POST_ID, -1));
            args.putInt(ReportAbuseFragment.RECIPIENT_ID, getIntent().getIntExtra(ReportAbuseFragment.RECIPIENT_ID, -1));
            args.putString(ReportAbuseFragment.POST_NAME, getIntent().getStringExtra(ReportAbuseFragment.POST_NAME));
            args.putString(ReportAbuseFragment.POST_USER_ID, getIntent().getStringExtra(ReportAbuseFragment.POST_USER_ID));
            args.putBoolean(ReportAbuseFragment.POST_USER_IS_FRIEND, getIntent().getBooleanExtra(ReportAbuseFragment.POST_USER_IS_FRIEND, false));
            reportAbuseFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.reportAbuseContainer, reportAbuseFragment, ReportAbuseFragment.class.toString()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GA.getInstance().sendScreen("report_abuse_screen");
    }
}
