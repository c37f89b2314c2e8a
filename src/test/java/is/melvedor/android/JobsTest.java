/*
 * Robolectric tests that drive the app's job screens end to end: each test registers a fresh user
 * against the backend through AppDriver, signs in, opens the job tabs from the dashboard and
 * asserts on the lists, popups, toasts and server replies. The tabs are addressed by index: 0
 * Matches, 1 Saved, 2 Applied, 3 Search. Two pieces of static state tie the helpers together: a
 * user counter that keeps emails unique, and the dashboard from the last sign-in, which openJobs
 * sets and reopenJobs, tab clicks and menu clicks reuse. Asynchronous loads are awaited with
 * AppDriver.waitFor polls, and UI transitions with fixed settle pauses.
 */
package is.melvedor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import is.melvedor.android.resources.pojo.Job;
import is.melvedor.android.UserJobs.JobWithSearchActivity;
import is.melvedor.android.UserJobs.MyJobsActivity;
import is.melvedor.android.UserJobs.MySavedJobsActivity;
import is.melvedor.android.search.JobSearchFragment;
import is.melvedor.android.view.BevyUserActivity;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /** The seed's jobs. */
    private static final int JOBS = 21;
    /**
     * Counts users made in this JVM; being static it survives across tests, and together with
     * System.nanoTime it keeps each registered email distinct.
     */
    private static int users;
    /** The dashboard the last sign-in opened. */
    private static Activity dashboard;

    /**
     * Runs before every test so that no driver state or previous search text leaks from one test
     * into the next.
     */
    @Before
    public void startAfresh() {
        AppDriver.reset();
        // A new process starts without a previous search text.
        CommonMethods.previousSearchText = null;
    }

    @Test
    public void jobTabsOpenFromTheMenuAndTypingJumpsToTheSearchTab() {
        // A user with an incomplete profile is enough here, since nothing is applied for.
        Activity tabs = openJobs(user(false));
        assertTrue(AppDriver.texts(tabs).containsAll(List.of("Matches", "Saved", "Applied", "Search")));
        ViewPager pager = tabs.findViewById(R.id.job_tab_view_pager);
        // Moves to the Applied tab first so that the later jump to 3 proves typing changed the tab
        // rather than the pager already being there.
        tab(tabs, 2);
        assertEquals(2, pager.getCurrentItem());
        ((EditText) tabs.findViewById(R.id.searchKeywordText)).setText("sensor");
        assertEquals(3, pager.getCurrentItem());

        // The dashboard's search menu item opens a fresh tab screen that starts on the Search tab
        // rather than on Matches.
        shadowOf(dashboard).clickMenuItem(R.id.menuDashboardSearch);
        Activity searchTabs = AppDriver.follow(dashboard);
        assertEquals(3, ((ViewPager) searchTabs.findViewById(R.id.job_tab_view_pager)).getCurrentItem());
    }

    @Test
    public void matchesPutTheProfilesSkillsFirstAndSavedJobsPage() {
        String token = user(false);
        // The skills endpoint is keyed by user id, so the id is read from the user's own profile
        // first.
        String me = JsonParser.parseString(AppDriver.call("GET", "/api/v2/users/me", token, null)).getAsJsonObject().get("id").getAsString();
        AppDriver.call("POST", "/api/v2/users/" + me + "/skills", token, "{\"name\": \"excel\"}");
        // Saving all 21 seeded jobs makes the Saved tab need a second page, since its first load
        // holds 20 rows.
        for (int id = 1; id <= JOBS; id++) {
            AppDriver.call("POST", "/api/v2/jobs/" + id + "/save/", token, null);
        }
        Activity tabs = openJobs(token);
        ListView matches = tabs.findViewById(R.id.suggested_jobs_list);
        assertTrue(AppDriver.waitFor(() -> titles(matches).size() == JOBS, 5000));
        // With the skill "excel" on the profile, these two jobs are expected at the top of the
        // matches, ahead of the rest.
        assertEquals(List.of("Logistics Data Analyst", "Fleet Coordinator"), titles(matches).subList(0, 2));

        tab(tabs, 1);
        ListView saved = tabs.findViewById(R.id.mySavedJobsListView);
        // The first page holds 20 rows; only scrolling to the last row brings in the 21st.
        assertTrue(AppDriver.waitFor(() -> titles(saved).size() == 20, 5000));
        scrollToEnd(saved);
        assertTrue(AppDriver.waitFor(() -> titles(saved).size() == JOBS, 5000));
        // Several tabs reuse the noJobs id, so the lookup is scoped by the Saved tab's
        // swipe-refresh sibling.
        assertEquals("Found 21 results", text(tabs, R.id.noJobs, R.id.swipe_refresh_saved_jobs));

        tab(tabs, 2);
        // The Applied tab of this user is empty, so its noJobs text shows the empty message
        // instead of a count.
        assertTrue(AppDriver.waitFor(() -> "You do not have any applied jobs".equals(text(tabs, R.id.noJobs, R.id.swipe_refresh_applied_jobs)), 5000));
    }

    @Test
    public void appliedJobsPageAndEmptyMatchesAndSavedShowTheirText() {
        // A complete profile is created so the account is in the same state as one that may apply,
        // even though the applications below go straight through the API.
        String token = user(true);
        for (int id = 1; id <= JOBS; id++) {
            AppDriver.call("POST", "/api/v2/jobs/" + id + "/apply/", token, null);
        }
        Activity tabs = openJobs(token);
        // With every seeded job applied for, the matches are expected to show the no-featured-jobs
        // text rather than rows.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(tabs).contains(tabs.getString(R.string.noFeaturedJobs)), 5000));
        // Nothing was saved, so the Saved tab shows its empty message.
        assertEquals("You do not have any saved jobs", text(tabs, R.id.noJobs, R.id.swipe_refresh_saved_jobs));

        tab(tabs, 2);
        ListView applied = tabs.findViewById(R.id.myAppliedJobsListView);
        // Applied jobs page the same way as saved ones: 20 rows at first, then 21 after scrolling
        // to the end.
        assertTrue(AppDriver.waitFor(() -> titles(applied).size() == 20, 5000));
        scrollToEnd(applied);
        assertTrue(AppDriver.waitFor(() -> titles(applied).size() == JOBS, 5000));
        assertEquals("Found 21 results", text(tabs, R.id.noJobs, R.id.swipe_refresh_applied_jobs));
    }

    @Test
    public void keywordsFindTheirJobsAndTheFilterNarrowsThemByTypeAndSalary() {
        Activity tabs = openJobs(user(false));
        // For "android developer" exactly three titles are expected, in this order.
        search(tabs, "android developer");
        assertEquals(List.of("Senior Android Developer", "Junior Android Developer", "Android Field App Developer"),
                titles(tabs.findViewById(R.id.listSearchJobs)));

        search(tabs, "python");
        // Sibling 0 looks up the count across the whole window, as searchJobsResultCount appears
        // only once.
        assertEquals("4 Jobs matching your search", text(tabs, R.id.searchJobsResultCount, 0));
        // The type picker offers only the types found among the four python results, plus Any;
        // choosing Full time leaves three.
        assertEquals(List.of("Any", "Full time", "Internship"), filter(tabs, R.id.addJobSearchFilterType, "Full time"));
        assertTrue(shows(tabs, "3 Jobs matching your search"));
        assertFalse(titles(tabs.findViewById(R.id.listSearchJobs)).contains("Data Visualisation Intern"));
        // A minimum salary of 1000000 combined with Full time narrows the python results to a
        // single job.
        filter(tabs, R.id.addJobSearchFilterType, "Full time", R.id.addJobSearchFilterMinSalary, "1000000");
        assertTrue(shows(tabs, "1 Jobs matching your search"));
        assertEquals(List.of("Machine Learning Engineer"), titles(tabs.findViewById(R.id.listSearchJobs)));
    }

    @Test
    public void eachFilterNarrowsTheKeywordsJobs() {
        Activity tabs = openJobs(user(false));
        search(tabs, "intern");
        // Each filter call below replaces the previous one, starting from the five results for
        // "intern".
        assertEquals("5 Jobs matching your search", text(tabs, R.id.searchJobsResultCount, 0));
        ListView list = tabs.findViewById(R.id.listSearchJobs);
        filter(tabs, R.id.addJobSearchFilterCategory, "Data");
        assertTrue(shows(tabs, "2 Jobs matching your search"));
        assertEquals(List.of("Data Visualisation Intern", "Field Research Intern"), titles(list));
        filter(tabs, R.id.addJobSearchFilterDepartment, "Logistics");
        assertTrue(shows(tabs, "1 Jobs matching your search"));
        assertEquals(List.of("Route Planning Intern"), titles(list));
        // Company and maximum salary together leave one job; the earlier department choice is not
        // passed again here.
        filter(tabs, R.id.addJobSearchFilterCompany, "Brightpath Labs", R.id.addJobSearchFilterMaxSalary, "10000");
        assertTrue(shows(tabs, "1 Jobs matching your search"));
        assertEquals(List.of("Marketing Intern"), titles(list));
        // No intern is at Brightpath Labs in Logistics, so the count text turns into the no-match
        // message.
        filter(tabs, R.id.addJobSearchFilterCompany, "Brightpath Labs", R.id.addJobSearchFilterDepartment, "Logistics");
        assertTrue(shows(tabs, "No Jobs Matches Found"));
    }

    @Test
    public void aFilterWithoutKeywordAsksForTextAndSendsNothing() {
        Activity tabs = openJobs(user(false));
        // The Search tab has to be shown so that its fragment exists and can be found.
        tab(tabs, 3);
        JobSearchFragment search = fragment(tabs, JobSearchFragment.class);
        // What the filter dialog returns for a chosen type.
        search.onActivityResult(JobSearchFragment.JOB_FILTER_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("JOB_TYPE", "Full time"));
        assertEquals("Please enter a text to search", ShadowToast.getTextOfLatestToast());
        // Gives any request time to come back; the list staying empty shows that none was made.
        AppDriver.settle(500);
        assertEquals(0, ((ListView) tabs.findViewById(R.id.listSearchJobs)).getAdapter().getCount());
    }

    @Test
    public void savingAndApplyingInTheDetailsLandInTheirTabs() {
        String token = user(true);
        Activity tabs = openJobs(token);
        ListView matches = tabs.findViewById(R.id.suggested_jobs_list);
        assertTrue(AppDriver.waitFor(() -> titles(matches).size() == JOBS, 5000));
        // Row 0 of the matches for a user without skills is Machine Learning Engineer, as the next
        // assertion checks.
        matches.getChildAt(0).performClick();
        Activity details = AppDriver.follow(tabs);
        assertEquals("Machine Learning Engineer", ((TextView) details.findViewById(R.id.jobPosition)).getText().toString());

        details.findViewById(R.id.saveJobView).performClick();
        assertPopup(details.getString(R.string.job_successfully_saved));
        details.findViewById(R.id.applyJobView).performClick();
        assertPopup(details.getString(R.string.job_successfully_applied));
        // After a successful application the details screen hides its apply button.
        assertEquals(View.GONE, details.findViewById(R.id.applyJobView).getVisibility());

        // Goes back through the same dashboard to get a fresh tab screen, so the Saved and Applied
        // lists load again from the server.
        Activity again = reopenJobs();
        tab(again, 1);
        ListView saved = again.findViewById(R.id.mySavedJobsListView);
        assertTrue(AppDriver.waitFor(() -> titles(saved).equals(List.of("Machine Learning Engineer")), 5000));
        tab(again, 2);
        ListView applied = again.findViewById(R.id.myAppliedJobsListView);
        assertTrue(AppDriver.waitFor(() -> titles(applied).equals(List.of("Machine Learning Engineer")), 5000));
    }

    @Test
    public void savingAndApplyingFromARowLandInTheirTabs() {
        Activity tabs = openJobs(user(true));
        ListView matches = tabs.findViewById(R.id.suggested_jobs_list);
        assertTrue(AppDriver.waitFor(() -> titles(matches).size() == JOBS, 5000));
        ListView saved = tabs.findViewById(R.id.mySavedJobsListView);

        // Row 1 holds Senior Android Developer; saving it from the row refreshes the Saved list
        // while the Matches tab stays open.
        matches.getChildAt(1).findViewById(R.id.imgSearchJobRowItemSave).performClick();
        assertPopup(tabs.getString(R.string.job_successfully_saved));
        assertTrue(AppDriver.waitFor(() -> titles(saved).equals(List.of("Senior Android Developer")), 5000));

        tab(tabs, 2);
        ListView applied = tabs.findViewById(R.id.myAppliedJobsListView);
        // Clicking on the row is possible because the Matches list view is still attached after
        // the tab switch.
        matches.getChildAt(0).findViewById(R.id.imgSearchJobRowItemApply).performClick();
        assertPopup(tabs.getString(R.string.job_successfully_applied));
        assertTrue(AppDriver.waitFor(() -> titles(applied).equals(List.of("Machine Learning Engineer")), 5000));
    }

    @Test
    public void anIncompleteProfileGetsTheCompletionDialogAndNoApplication() {
        String token = user(false);
        Activity tabs = openJobs(token);
        ListView matches = tabs.findViewById(R.id.suggested_jobs_list);
        assertTrue(AppDriver.waitFor(() -> titles(matches).size() == JOBS, 5000));

        // With an incomplete profile the row's apply button opens the profile-completion dialog
        // instead of applying.
        matches.getChildAt(0).findViewById(R.id.imgSearchJobRowItemApply).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.jobPoupProfileUpdateButton));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        matches.getChildAt(0).performClick();
        Activity details = AppDriver.follow(tabs);
        details.findViewById(R.id.applyJobView).performClick();
        // The details screen's dialog is awaited with a fixed pause, since it has no popup text to
        // poll.
        AppDriver.settle(500);
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's update button leads to the profile screen, BevyUserActivity.
        dialog.findViewById(R.id.jobPoupProfileUpdateButton).performClick();
        assertEquals(BevyUserActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // The server's applied list is still empty, so neither attempt sent an application.
        assertTrue(AppDriver.call("GET", "/api/v2/jobs/applied", token, null).contains("\"data\":[]"));
    }

    @Test
    public void aSecondApplicationIsAnsweredWithTheServersError() {
        Activity tabs = openJobs(user(true));
        ListView matches = tabs.findViewById(R.id.suggested_jobs_list);
        assertTrue(AppDriver.waitFor(() -> titles(matches).size() == JOBS, 5000));
        matches.getChildAt(0).performClick();
        Activity details = AppDriver.follow(tabs);
        details.findViewById(R.id.applyJobView).performClick();
        assertPopup(details.getString(R.string.job_successfully_applied));

        // The matches still offer the job: applying again from its row.
        matches.getChildAt(0).findViewById(R.id.imgSearchJobRowItemApply).performClick();
        // The server's rejection reaches the user as a toast with its message.
        assertTrue(AppDriver.waitFor(() -> "You have already applied for this job".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A failed application leaves the row's apply button visible.
        assertEquals(View.VISIBLE, matches.getChildAt(0).findViewById(R.id.imgSearchJobRowItemApply).getVisibility());
    }

    @Test
    public void theLegacyJobScreensShowTheirLists() {
        String token = user(true);
        // Job 3 ends up in the saved list and job 4 in the applied list of the screens below.
        AppDriver.call("POST", "/api/v2/jobs/3/save/", token, null);
        AppDriver.call("POST", "/api/v2/jobs/4/apply/", token, null);
        // The tab screen stays open so a job can later be saved from its matches while another
        // screen watches.
        Activity tabs = openJobs(token);

        Activity withSearch = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), JobWithSearchActivity.class));
        ListView featured = withSearch.findViewById(R.id.featuredJobsList);
        // The featured list here is expected to hold one fewer than the seeded jobs.
        assertTrue(AppDriver.waitFor(() -> titles(featured).size() == JOBS - 1, 5000));
        EditText keyword = withSearch.findViewById(R.id.jobSearchText);
        // A keyword cleared at once is not searched once the typing pause is over.
        keyword.setText("inventory");
        keyword.setText("");
        // 2500 ms outlasts the typing pause, so a stray search would have shown the results by
        // now.
        AppDriver.settle(2500);
        assertFalse(withSearch.findViewById(R.id.jobSearchResultContainer).isShown());
        keyword.setText("warehouse");
        ListView found = withSearch.findViewById(R.id.jobSearchResultList);
        // "warehouse" is expected to find these two titles, in this order.
        assertTrue(AppDriver.waitFor(() -> titles(found).equals(List.of("Inventory Clerk", "Warehouse Systems Trainee")), 5000));

        // Despite its name, MySavedJobsActivity is checked here for a featured list with one fewer
        // than the seeded jobs.
        Activity suggested = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MySavedJobsActivity.class)
                .putExtra("showActionbar", true));
        ListView suggestedList = suggested.findViewById(R.id.featuredJobsList);
        assertTrue(AppDriver.waitFor(() -> titles(suggestedList).size() == JOBS - 1, 5000));

        // MyJobsActivity shows saved jobs when the savedJobs extra is set and applied jobs when
        // appliedJobs is set.
        Activity mySaved = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MyJobsActivity.class)
                .putExtra("savedJobs", true));
        ListView savedList = mySaved.findViewById(R.id.myJobsListView);
        assertTrue(AppDriver.waitFor(() -> titles(savedList).equals(List.of("Operations Analyst")), 5000));
        // Saving another job reloads the shown list rather than adding to it.
        ListView matches = tabs.findViewById(R.id.suggested_jobs_list);
        matches.getChildAt(0).findViewById(R.id.imgSearchJobRowItemSave).performClick();
        assertPopup(tabs.getString(R.string.job_successfully_saved));
        // Waits until the new save shows up in the separate saved-jobs screen.
        assertTrue(AppDriver.waitFor(() -> titles(savedList).contains("Machine Learning Engineer"), 5000));
        // The extra pause lets any late update arrive, so the exact list below also catches
        // duplicated rows.
        AppDriver.settle(500);
        assertEquals(List.of("Machine Learning Engineer", "Operations Analyst"), titles(savedList));

        Activity myApplied = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MyJobsActivity.class)
                .putExtra("appliedJobs", true));
        ListView appliedList = myApplied.findViewById(R.id.myJobsListView);
        assertTrue(AppDriver.waitFor(() -> titles(appliedList).equals(List.of("Warehouse Systems Trainee")), 5000));
    }

    /** A new user; a complete one has 60% of the profile filled in, as applying needs. Answers its token. */
    private static String user(boolean complete) {
        // The counter and the nanosecond clock keep the email unique within and across runs.
        String email = "jobs" + (++users) + "-" + System.nanoTime() + "@example.com";
        String token = AppDriver.register(email, "secret123", "Jo", "Seeker");
        if (complete) {
            // Filling course, phone, address, description and experience is what makes the profile
            // complete; the profile update needs the current password.
            AppDriver.call("PUT", "/api/v2/users/me", token, "{\"current_password\": \"secret123\", \"course\": \"Physics\","
                    + " \"phone\": \"+919876543210\", \"address\": \"MG Road\", \"desc\": \"Likes data\", \"experience\": \"2\"}");
        }
        return token;
    }

    /** Signs the token's user in from the start and opens the job tabs from the side menu. */
    private static Activity openJobs(String token) {
        // Sign-in works from the email, so it is read back from the profile the token belongs to;
        // every user shares the password secret123.
        String email = JsonParser.parseString(AppDriver.call("GET", "/api/v2/users/me", token, null)).getAsJsonObject().get("email").getAsString();
        // Kept in the static field so reopenJobs and menu-click tests can reach the dashboard
        // later.
        dashboard = AppDriver.signInFromStart(email, "secret123");
        return reopenJobs();
    }

    /**
     * Needs openJobs to have run first, as it clicks on the stored dashboard's side menu.
     */
    private static Activity reopenJobs() {
        dashboard.findViewById(R.id.sideNavJobSearchMenu).performClick();
        Activity tabs = AppDriver.follow(dashboard);
        // A short pause lets the tab screen create its fragments before the caller looks up their
        // views.
        AppDriver.settle(300);
        return tabs;
    }

    /**
     * Clicks the tab at index (0 Matches to 3 Search) in the tab layout's first child, which holds
     * one view per tab.
     */
    private static void tab(Activity tabs, int index) {
        ((ViewGroup) ((ViewGroup) tabs.findViewById(R.id.jobs_tab_layout)).getChildAt(0)).getChildAt(index).performClick();
        AppDriver.settle(300);
    }

    /** Types the keyword into the toolbar's search box and waits for the answer. */
    private static void search(Activity tabs, String keyword) {
        ((EditText) tabs.findViewById(R.id.searchKeywordText)).setText(keyword);
        // The search waits for a pause in typing; the count is cleared before it answers.
        ((TextView) tabs.findViewById(R.id.searchJobsResultCount)).setText("");
        // Allows 6000 ms, longer than the other waits, because the search first waits for a pause
        // in typing.
        assertTrue(AppDriver.waitFor(() -> text(tabs, R.id.searchJobsResultCount, 0).endsWith("Jobs matching your search"), 6000));
    }

    /**
     * Opens the filter dialog, picks each picker's value (null: Any) and applies; answers the
     * choices the type picker offered.
     */
    private static List<String> filter(Activity tabs, Object... pickerAndValue) {
        ((TextView) tabs.findViewById(R.id.searchJobsResultCount)).setText("");
        tabs.findViewById(R.id.jobSearchFilter).performClick();
        AppDriver.settle(300);
        // The filter dialog is the fragment tagged "Add Filter"; its pickers are looked up in its
        // view.
        View view = ((FragmentActivity) tabs).getSupportFragmentManager().findFragmentByTag("Add Filter").getView();
        Spinner types = view.findViewById(R.id.addJobSearchFilterType);
        List<String> offered = new ArrayList<>();
        // Reads the type choices before any picking, so the caller sees what the current results
        // offered.
        for (int i = 0; i < types.getCount(); i++) {
            offered.add((String) types.getItemAtPosition(i));
        }
        // Arguments come in picker id and value pairs; an odd count makes the last value lookup
        // fail with an index error.
        for (int p = 0; p < pickerAndValue.length; p += 2) {
            pick((Spinner) view.findViewById((Integer) pickerAndValue[p]), (String) pickerAndValue[p + 1]);
        }
        view.findViewById(R.id.addJobSearchFilterApply).performClick();
        AppDriver.settle(300);
        return offered;
    }

    /** Waits for the search tab's count text. */
    private static boolean shows(Activity tabs, String count) {
        return AppDriver.waitFor(() -> count.equals(text(tabs, R.id.searchJobsResultCount, 0)), 5000);
    }

    private static void pick(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // A null value picks position 0, the Any entry; otherwise the first entry equal to the
            // value is chosen.
            if (value == null ? i == 0 : value.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        // Fails the test when the wanted value is not among the picker's entries.
        throw new AssertionError(value + " is not offered");
    }

    private static void scrollToEnd(ListView list) {
        // Selecting the last row is what makes a paged list ask for its next page; on an empty
        // adapter the position would be -1.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppDriver.settle(300);
    }

    private static void assertPopup(String text) {
        // Polls until the latest dialog is showing and its jobPopupType text equals the expected
        // message; a missing dialog or text view counts as not yet.
        assertTrue(AppDriver.waitFor(() -> {
            Dialog d = ShadowAlertDialog.getLatestAlertDialog();
            TextView type = d == null ? null : d.findViewById(R.id.jobPopupType);
            return type != null && d.isShowing() && text.equals(type.getText().toString());
        }, 5000));
        // Dismissing it keeps this popup from matching the next assertPopup call.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    /** The titles of the rows of a job list. */
    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        // A list without an adapter gives an empty list, and entries that are not Job objects are
        // skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Job) {
                out.add(((Job) adapter.getItem(i)).title);
            }
        }
        return out;
    }

    /** The text of view id if shown; looked up beside the sibling when several tabs use the id. */
    private static String text(Activity a, int id, int sibling) {
        // Sibling 0 searches the whole window; otherwise the search starts at the sibling's
        // parent, so it finds the copy in that tab only.
        View root = sibling == 0 ? a.getWindow().getDecorView() : (View) a.findViewById(sibling).getParent();
        TextView view = root.findViewById(id);
        // A view that is not shown reads as "", so waits on hidden text keep polling.
        return view.isShown() ? view.getText().toString() : "";
    }

    private static <T> T fragment(Activity tabs, Class<T> type) {
        // Returns the first attached fragment of the wanted class, and fails the test when there
        // is none.
        for (Object f : ((FragmentActivity) tabs).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
