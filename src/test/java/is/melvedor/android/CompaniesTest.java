/*
 * Exercises company features end to end: a company page opened from a feed post, following and
 * unfollowing, the follower preview and the paged follower list, company jobs, the companies that
 * viewed the user, and Company's search, following and recommendation calls. Tests prepare data on
 * the local server with AppDriver.call and sign in through the intro screen. They drive screens by
 * clicking views and following started intents, then compare what the screens show with what the
 * server answers through the company and id helpers. reset clears only the app's static fields,
 * not the server, so each test registers its own e-mail addresses.
 */
package is.melvedor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import is.melvedor.android.UserCompanies.CompanyActivity;
import is.melvedor.android.UserCompanies.CompanyFollowersActivity;
import is.melvedor.android.UserCompanies.MyCompanyActivity;
import is.melvedor.android.UserJobs.CompanyJobsActivity;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.resources.pojo.Company;
import is.melvedor.android.resources.pojo.CompanyDetails;
import is.melvedor.android.view.BevyUserActivity;

/** Companies: company page and follow, followers, company jobs, companies that viewed me, company calls. */
@RunWith(RobolectricTestRunner.class)
public class CompaniesTest {

    /**
     * Messages of two company posts the feed must hold. openCompany finds a row by whether one of
     * its texts starts with the message.
     */
    private static final String BRIGHTPATH_POST = "We are hiring Android developers this spring.";
    private static final String GREENFIELD_POST = "Our route planner is open source.";

    @Test
    public void companyPageFromAFeedPostShowsItAndFollowingChangesCountAndButtonWhichStayAfterReload() {
        AppDriver.reset();
        String me = AppDriver.register("comp1@example.com", "secret123", "Cleo", "Company");
        String fan = AppDriver.register("comp1f@example.com", "secret123", "Fay", "Fan");
        AppDriver.call("POST", "/api/v2/company/1/follow", fan, null);
        // Read from the server after the other user's follow, so the page must show at least one
        // follower and exactly this count.
        int followers = company(me, 1).get("follow_count").getAsInt();
        Activity feed = openFeed(AppDriver.signInFromStart("comp1@example.com", "secret123"));
        Activity page = openCompany(feed, BRIGHTPATH_POST);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(page).contains(BRIGHTPATH_POST), 10000));
        List<String> texts = AppDriver.texts(page);
        assertTrue(texts.toString(), texts.contains("Brightpath Labs"));
        assertTrue(texts.contains(followers + " Followers"));
        assertTrue(texts.contains("7 Jobs Available"));
        // The preview shows the newest followers; a tap opens that follower's profile.
        LinearLayout preview = page.findViewById(R.id.companyMembersPhoto);
        // The preview holds min(followers, 4) photos: with 2 followers it waits for 2 views, with
        // 9 for 4. Child 0 must belong to the other user, whose follow came last.
        assertTrue(AppDriver.waitFor(() -> preview.getChildCount() == Math.min(followers, 4), 10000));
        preview.getChildAt(0).performClick();
        Intent profile = shadowOf(page).getNextStartedActivity();
        assertEquals(BevyUserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(id(fan), profile.getStringExtra("userId"));

        // The tap follows. The count grows by one, the toast names the company and the button
        // switches to the checked icon.
        page.findViewById(R.id.joinCompany).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(page).contains((followers + 1) + " Followers"), 10000));
        assertEquals("You are following Brightpath Labs", ShadowToast.getTextOfLatestToast());
        // icon compares the resource id the button's drawable was created from, not the drawable
        // object.
        assertEquals(R.drawable.checkbox_checked, icon(page));
        // Opened again from the feed, the page shows what the server now holds.
        Activity again = openCompany(feed, BRIGHTPATH_POST);
        // A second page built from the same feed row must read the follow back from the server,
        // not inherit it from the first page.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(again).contains((followers + 1) + " Followers"), 10000));
        assertEquals(R.drawable.checkbox_checked, icon(again));

        // Tapping again unfollows. The count returns to its starting value, and the server's
        // follow flag for this user is false.
        again.findViewById(R.id.joinCompany).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(again).contains(followers + " Followers"), 10000));
        assertEquals("Unfollowed Company", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.sidebar_contact_add, icon(again));
        assertFalse(company(me, 1).get("follow").getAsBoolean());
    }

    @Test
    public void aFollowTheServerRefusesRevertsTheButtonAndCountWithoutTheFollowingToast() {
        AppDriver.reset();
        String me = AppDriver.register("comp2@example.com", "secret123", "Rita", "Refused");
        Activity feed = openFeed(AppDriver.signInFromStart("comp2@example.com", "secret123"));
        Activity page = openCompany(feed, BRIGHTPATH_POST);
        // Read after the page opened but before the direct follow below, so it is the count the
        // page shows.
        int followers = company(me, 1).get("follow_count").getAsInt();
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(page).contains(followers + " Followers"), 10000));
        // Meanwhile the user follows the company elsewhere, so the page's follow is refused.
        AppDriver.call("POST", "/api/v2/company/1/follow", me, null);
        // Cleared so that shownToastCount counts only toasts caused by the tap.
        ShadowToast.reset();
        page.findViewById(R.id.joinCompany).performClick();
        // A fixed wait instead of waitFor, because the expected outcome is that nothing changes.
        // After 1.5 s the icon and count must be back at their unfollowed values.
        AppDriver.settle(1500);
        assertEquals(R.drawable.sidebar_contact_add, icon(page));
        assertTrue(AppDriver.texts(page).contains(followers + " Followers"));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aCompanyPageForAnUnknownCompanyClosesAndOneWithoutJobsSaysSo() {
        AppDriver.reset();
        AppDriver.register("comp3@example.com", "secret123", "Una", "Known");
        AppDriver.signInFromStart("comp3@example.com", "secret123");
        // Launched straight from an intent with an id the server does not answer. The page must
        // finish itself and toast its network error text.
        Activity unknown = AppDriver.launch(companyIntent(99, "Nowhere Inc"));
        assertTrue(AppDriver.waitFor(unknown::isFinishing, 10000));
        assertEquals("Network error occured", ShadowToast.getTextOfLatestToast());

        // This company has no jobs. Tapping its job count only toasts and starts no jobs screen.
        Activity none = AppDriver.launch(companyIntent(4, "Harbourline Design"));
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(none).contains("0 Jobs Available"), 10000));
        none.findViewById(R.id.companyJobCount).performClick();
        assertEquals("No Jobs available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void followersListPagesAndATapOpensTheFollowersProfile() {
        AppDriver.reset();
        String me = AppDriver.register("comp4@example.com", "secret123", "Finn", "Follower");
        List<String> fans = new ArrayList<>();
        // 22 follows make sure the follower list needs more than one page of 20. followers is read
        // afterwards, so it also counts any follows already on the server.
        for (int i = 1; i <= 22; i++) {
            String fan = AppDriver.register("comp4f" + i + "@example.com", "secret123", "Fan" + i, "Greenfield");
            AppDriver.call("POST", "/api/v2/company/2/follow", fan, null);
            fans.add(fan);
        }
        int followers = company(me, 2).get("follow_count").getAsInt();
        Activity feed = openFeed(AppDriver.signInFromStart("comp4@example.com", "secret123"));
        Activity page = openCompany(feed, GREENFIELD_POST);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(page).contains(followers + " Followers"), 10000));
        page.findViewById(R.id.companyMembersCount).performClick();
        Activity list = AppDriver.follow(page);
        assertEquals(CompanyFollowersActivity.class, list.getClass());
        ListView rows = list.findViewById(R.id.groupMembersListView);
        // Page 1 holds 20, newest first; the rest come as the list nears its end.
        assertTrue(AppDriver.waitFor(() -> rows.getAdapter().getCount() >= 20, 10000));
        // Selecting the last row brings the list near its end, which must load the remaining pages
        // until the adapter holds every follower.
        rows.setSelection(rows.getAdapter().getCount() - 1);
        assertTrue(AppDriver.waitFor(() -> rows.getAdapter().getCount() == followers, 10000));
        // Newest first: the last registered follower, index 21 in fans, must be row 0, and the
        // profile opened from that row must carry its id.
        assertEquals("Fan22 Greenfield", ((is.melvedor.android.search.CompanyFollower) rows.getAdapter().getItem(0)).name());

        // getView builds a fresh row view for position 0, whose click must open that follower's
        // profile.
        View first = rows.getAdapter().getView(0, null, rows);
        first.performClick();
        Activity profile = AppDriver.follow(list);
        assertEquals(BevyUserActivity.class, profile.getClass());
        assertEquals(id(fans.get(21)), profile.getIntent().getStringExtra("userId"));
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(profile).stream().anyMatch(t -> t.contains("Fan22")), 10000));
    }

    @Test
    public void companyJobsFromTheCompanyPageListItsJobs() {
        AppDriver.reset();
        AppDriver.register("comp5@example.com", "secret123", "Jo", "Jobs");
        Activity feed = openFeed(AppDriver.signInFromStart("comp5@example.com", "secret123"));
        Activity page = openCompany(feed, BRIGHTPATH_POST);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(page).contains("7 Jobs Available"), 10000));
        page.findViewById(R.id.companyJobCount).performClick();
        Activity jobs = AppDriver.follow(page);
        assertEquals(CompanyJobsActivity.class, jobs.getClass());
        ListView list = jobs.findViewById(R.id.companyJobsList);
        // The server holds 7 jobs for this company. The extra settle and the second count check
        // that no later load adds or repeats rows.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 7, 10000));
        AppDriver.settle(500);
        assertEquals(7, list.getAdapter().getCount());
        assertTrue(AppDriver.texts(jobs).contains("Brightpath Labs Jobs"));
        assertFalse(AppDriver.texts(jobs).contains("No Jobs available"));
    }

    @Test
    public void companiesThatViewedMeFromTheDashboardOpenTheirJobsOrSayThereAreNone() {
        AppDriver.reset();
        String me = AppDriver.register("comp6@example.com", "secret123", "Vera", "Viewed");
        Activity dashboard = AppDriver.signInFromStart("comp6@example.com", "secret123");
        TextView count = dashboard.findViewById(R.id.companyViewsTv);
        // The dashboard's counter and the list it opens must agree on 2 companies.
        assertTrue(AppDriver.waitFor(() -> "2".equals(count.getText().toString()), 10000));
        dashboard.findViewById(R.id.visitCompanies).performClick();
        Activity companies = AppDriver.follow(dashboard);
        assertEquals(MyCompanyActivity.class, companies.getClass());
        ListView list = companies.findViewById(R.id.myCompaniesFullListView);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 2, 10000));
        AppDriver.settle(300);
        List<String> texts = AppDriver.texts(companies);
        assertTrue(texts.toString(), texts.contains("Greenfield Logistics") && texts.contains("Logistics, Pune"));
        assertTrue(texts.contains("Harbourline Design"));
        // A company I don't follow offers the follow control; a tap follows it on the server.
        View follow = list.getChildAt(0).findViewById(R.id.acceptConnection);
        // Row 0 is a company this user does not follow, so its follow control is visible. After
        // the tap the server reports the follow for company 2, and the row shows the other
        // control.
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        assertTrue(AppDriver.waitFor(() -> company(me, 2).get("follow").getAsBoolean(), 10000));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.rejectConnection).getVisibility());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity jobs = AppDriver.follow(companies);
        ListView jobList = jobs.findViewById(R.id.companyJobsList);
        assertTrue(AppDriver.waitFor(() -> jobList.getAdapter().getCount() == 7, 10000));
        assertTrue(AppDriver.texts(jobs).contains("Greenfield Logistics Jobs"));

        // Row 1's company has no jobs. Unlike the company page, which only toasts, this path still
        // opens the jobs screen, which then says so and lists 0 rows.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity none = AppDriver.follow(companies);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(none).contains("No Jobs available"), 10000));
        assertEquals(0, ((ListView) none.findViewById(R.id.companyJobsList)).getAdapter().getCount());
    }

    @Test
    public void companySearchFollowingAndRecommendedAnswerWhatTheServerHolds() {
        AppDriver.reset();
        String me = AppDriver.register("comp7@example.com", "secret123", "Sid", "Search");
        String other = AppDriver.register("comp7o@example.com", "secret123", "Oli", "Other");
        // This user follows company 3 and another user follows company 4. The following list
        // therefore holds exactly one company, and company 4 has a nonzero follower count for the
        // ordering check.
        AppDriver.call("POST", "/api/v2/company/3/follow", me, null);
        AppDriver.call("POST", "/api/v2/company/4/follow", other, null);
        Activity dashboard = AppDriver.signInFromStart("comp7@example.com", "secret123");

        // The two queries differ only in their second word. One must find a single company, the
        // other none.
        Company found = call(dashboard, (c, cb) -> c.searchCompany(1, "parcels pune", cb));
        assertEquals(1, (int) found.companyMeta.totalCount);
        assertEquals("Greenfield Logistics", found.companyData.get(0).name);
        assertEquals(0, call(dashboard, (c, cb) -> c.searchCompany(1, "parcels chennai", cb)).companyData.size());

        Company following = call(dashboard, (c, cb) -> c.getFollowingCompanies(1, 20, cb));
        assertEquals(1, following.companyData.size());
        CompanyDetails bluewater = following.companyData.get(0);
        assertEquals("Bluewater Analytics", bluewater.name);
        assertTrue(bluewater.follow);
        assertEquals(7, (int) bluewater.jobsCount);

        // Suggestions leave out what I follow; the most followed come first.
        List<CompanyDetails> suggested = call(dashboard, (c, cb) -> c.getRecommendedCompany(1, 20, cb)).companyData;
        // Three suggestions, none of them followed. Each adjacent pair must not increase in
        // followersCount, and i == 0 is skipped because it has no predecessor. Counts 5, 5, 0
        // pass; 0, 5 would fail.
        assertEquals(3, suggested.size());
        for (int i = 0; i < suggested.size(); i++) {
            assertFalse(suggested.get(i).follow);
            assertTrue(i == 0 || suggested.get(i - 1).followersCount >= suggested.get(i).followersCount);
        }
        assertTrue(company(me, 4).get("follow_count").getAsInt() > 0);
    }

    /**
     * Lets call run any Company method that takes a ViewCallback<Company>, written as a lambda.
     */
    private interface CompanyCall {
        void run(Company company, ViewCallback<Company> callback);
    }

    /** Runs one of Company's calls as a screen would and answers its result. */
    private static Company call(Activity activity, CompanyCall call) {
        // A one-element array, because the anonymous callback cannot assign a local variable. A
        // failure throws from the callback. A success with null data would leave out[0] null, so
        // waitFor times out and the assertTrue fails.
        Company[] out = {null};
        call.run(new Company(), new ViewCallback<Company>(activity) {
            @Override public void onBefore() { }
            @Override public void onFinish() { }
            @Override public void displaySuccess(Company data) { out[0] = data; }
            @Override public void displayFail(String errors) { throw new AssertionError(errors); }
        });
        assertTrue(AppDriver.waitFor(() -> out[0] != null, 10000));
        return out[0];
    }

    private static Activity openFeed(Activity dashboard) {
        dashboard.findViewById(R.id.sideNavFeedMenu).performClick();
        Activity feed = AppDriver.follow(dashboard);
        RecyclerView list = feed.findViewById(R.id.list_feeds);
        // The feed is ready once its adapter exists and holds a row. The settle then gives the
        // rows time to bind.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000));
        AppDriver.settle(300);
        return feed;
    }

    /** Taps the company name of the feed's company post with this message; answers the company page. */
    private static Activity openCompany(Activity feed, String message) {
        RecyclerView list = feed.findViewById(R.id.list_feeds);
        // Scrolls to each position in turn and searches only the laid-out children, because a
        // RecyclerView has views just for rows near the shown area. Text posts and link posts put
        // the company name in different views, so the first id is tried and the second is used
        // when the first is absent.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppDriver.settle(100);
            for (int j = 0; j < list.getChildCount(); j++) {
                View row = list.getChildAt(j);
                if (AppDriver.hasText(row, message)) {
                    View name = row.findViewById(R.id.companyTextFeedPosterName);
                    (name != null ? name : row.findViewById(R.id.companyLinkFeedPosterName)).performClick();
                    Activity page = AppDriver.follow(feed);
                    assertEquals(CompanyActivity.class, page.getClass());
                    return page;
                }
            }
        }
        // Reached only when no row of the feed shows a text starting with the message.
        throw new AssertionError("no company post " + message);
    }

    /** The Intent a company post's row builds for its company. */
    private static Intent companyIntent(int id, String name) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CompanyActivity.class);
        intent.putExtra("companyId", id);
        intent.putExtra("companyName", name);
        // The cast picks the String overload of putExtra, so the extra exists with a null value.
        intent.putExtra("companyPhoto", (String) null);
        return intent;
    }

    private static int icon(Activity page) {
        // The resource id the ImageView's drawable was loaded from, as Robolectric's drawable
        // shadow records it.
        return shadowOf(((ImageView) page.findViewById(R.id.joinCompany)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The company as the token's user sees it: follow is that user's own flag, follow_count the
     * total.
     */
    private static JsonObject company(String token, int id) {
        return JsonParser.parseString(AppDriver.call("GET", "/api/v2/company/" + id, token, null)).getAsJsonObject();
    }

    /**
     * The id the server reports for the token's user on users/me.
     */
    private static String id(String token) {
        return JsonParser.parseString(AppDriver.call("GET", "/api/v2/users/me", token, null)).getAsJsonObject().get("id").getAsString();
    }
}
