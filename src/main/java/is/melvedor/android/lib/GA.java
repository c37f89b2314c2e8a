/*
 * Sends screen views and custom events to Google Analytics through one lazily created GA instance
 * and one cached tracker. Callers get the instance from getInstance, then call sendScreen or
 * sendEvent with the screen-name and event string constants declared here. Each call fetches
 * APP_TRACKER through getTracker, which builds and configures it on first use and stores it in a
 * static map. Every hit is followed by dispatchLocalHits, so it is pushed out at once rather than
 * waiting for the periodic dispatch. Tracker creation and dispatch both read Bevy.context.
 */
package is.melvedor.android.lib;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import is.melvedor.android.Bevy;

import java.util.HashMap;

public class GA {
    //Here we are just creation event levels, so it is easy to differentiate
    public static final String BEVY_PRODUCT_LEVEL = "bevydroid-app";
    public static final String BEVY_USER_LEVEL = "bevydroid-user";
    public static final String BEVY_FIRST_LAUNCH = "First Launch";
    public static final String BEVY_LAUNCHED = "launch";
    public static final String BEVY_INSTALLED = "installed";
    public static final String BEVY_USER_REGISTRATION = "user_registration";
    public static final String BEVY_USER_JOINED = "user_joined";
    public static final String FACEBOOK_LOGIN = "facebook";
    public static final String LINKEDIN_LOGIN = "linkedin";

    /**
     * Holds the shared instance once getInstance has run; it is static, so it lasts as long as the
     * process and nothing here resets it.
     */
    private static GA mGA;
    /**
     * Read only when APP_TRACKER is first built and passed to newTracker; later calls reuse the
     * cached tracker and never read it again.
     */
    private static String GOOGLE_TRACKING_ID = "UA-00000000-0";

    //Single shared instance used to communicate with Google Analytics
    public static GA getInstance() {
        // The first call creates the instance; every later call returns that same object.
        if (mGA == null) {
            mGA = new GA();
            return mGA;
        } else
            return mGA;
    }

    /**
     * Keys of mTrackers; getTracker builds a Tracker only for APP_TRACKER.
     */
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        /**
         * No Tracker is ever created for GLOBAL_TRACKER or ECOMMERCE_TRACKER, so getTracker
         * returns null for them.
         */
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    //Here we are just creating screen name constants
    public static final String SPLASH_SCREEN = "splash_screen";
    public static final String INTRO_SCREEN = "intro_screen";
    public static final String LOGIN_SCREEN = "login_screen";
    public static final String FORGOT_PASSWORD_SCREEN = "forgot_password_screen";
    public static final String FACEBOOK_LOGIN_SCREEN = "facebook_screen";
    public static final String COMMENT_SCREEN = "comment_screen";
    public static final String JOB_WITH_SEARCH_FRAGMENT = "job_screen";
    public static final String JOB_SEARCH_FRAGMENT = "job_search";
    public static final String USER_SEARCHED = "user_searched";
    public static final String REGISTER_PAGE_ONE_SCREEN = "register_page_one_screen";
    public static final String REGISTER_PAGE_TWO_SCREEN = "register_page_two_screen";
    public static final String FEED_SCREEN = "feed_screen";
    public static final String INBOX_SCREEN = "inbox_screen";
    public static final String SIDE_NAVIGATION = "side_navigation_screen";
    public static final String SETTINGS = "settings";
    public static final String NOTIFICATION_SCREEN = "notification_screen";
    public static final String LIKES_SCREEN = "likes_screen";
    public static final String ADD_JOB_FILTER_SCREEN = "add_job_filter_screen";
    public static final String ABOUT_SCREEN = "about_screen";
    public static final String REPORT_ABUSE_SCREEN = "report_abuse_screen";
    public static final String CHANGE_PASSWORD_SCREEN = "change_password_screen";
    public static final String USER_PROFILE_SCREEN = "user_profile_screen";
    public static final String VIEW_JOB = "view_job_screen";
    public static final String APPLIED_JOBS_SCREEN = "applied_jobs_screen";
    public static final String SAVED_JOBS_SCREEN = "saved_jobs_screen";
    public static final String INVITE_SCREEN = "invite_friends_screen";
    public static final String CONTACTS_SYNC_SCREEN = "contacts_sync_screen";
    public static final String CONTACTS_SYNC_SCREEN_FROM_SETTINGS = "invite_friends_screen_from_settings";
    public static final String ADD_PROJECT = "add_project_screen";
    public static final String ADD_EDUCATION = "add_education_screen";
    public static final String ADD_WORK_HISTORY = "add_work_history_screen";
    public static final String PROFILE_COMPLETION_REQUIRED = "profile_completion_required";
    public static final String ADD_PUBLICATION = "add_publication_screen";
    public static final String ADD_SKILL_PAGE = "add_skill_screen";
    public static final String LIST_FRIENDS_SCREEN = "list_friends_screen";
    public static final String LIST_FRIENDS_SCREEN_WITH_SEARCH = "list_friends_search_screen";
    public static final String CHAT = "chat_screen";
    public static final String NEW_CHAT_CONTACTS_SELECT_SCREEN = "new_chat_contacts_select_screen";
    public static final String SEARCH_USER_SCREEN = "search_user_screen";
    public static final String PROJECT_LIST = "project_list_screen";
    public static final String PROJECT_EDIT = "project_edit_screen";
    public static final String EDUCATION_EDIT = "education_edit_screen";
    public static final String WORK_HISTORY_EDIT = "work_history_edit_screen";
    public static final String PUBLICATION_EDIT = "publication_edit_screen";
    public static final String WORK_HISTORY_LIST = "work_history_list_screen";
    public static final String EDUCATION_LIST = "education_list_screen";
    public static final String PUBLICATION_LIST = "publication_list_screen";
    public static final String BASIC_DETAIL_EDIT = "basic_detail_edit_screen";
    public static final String ADD_LANGUAGE = "add_language_screen";
    public static final String ADD_CERTIFICATION = "add_certification_screen";
    public static final String ADD_AWARD = "add_award_screen";
    public static final String AWARD_LIST = "award_list_screen";
    public static final String AWARD_EDIT = "award_edit_screen";
    public static final String CERTIFICATION_LIST = "certification_list_screen";
    public static final String CERTIFICATION_EDIT = "certification_edit_screen";
    public static final String TEST_SCORE_LIST = "test_score_list_screen";
    public static final String TEST_SCORE_EDIT = "test_score_edit_screen";
    public static final String COMPANY_DETAIL_VIEW = "company_detail_view_screen";
    public static final String COMPANY_FOLLOWERS_LIST = "company_followers_list_screen";
    public static final String SINGLE_POST_VIEW = "singe_post_view_screen";
    public static final String ADD_TEST_SCORE = "add_test_score_screen";


    //Here we are just creating event constants of Bevy
    public static final String POST = "feed_post";
    public static final String LIKED_POST = "liked_post";
    public static final String UNLIKED_POST = "unliked_post";
    public static final String COMMENTED_ON_POST = "commented_on_post";
    public static final String SAVE_JOB = "saved_job";
    public static final String INVITE_FRIENDS_BY_EMAIL = "invite_friends_by_email";
    public static final String INVITE_ALL_FRIENDS_BY_EMAIL = "invite_friends_all_by_email";
    public static final String INVITE_FRIENDS_BY_MSG = "invite_friends_all_by_msg";
    public static final String PHONE_VERIFY = "phone_verify";
    public static final String ACCEPT_CONNECTION = "accept_connection";
    public static final String JOB_SEARCH = "job_search";
    public static final String USER_SEARCH = "user_search";
    public static final String PASSWORD_CHANGE_ATTEMPT = "password_change_attempt";
    public static final String UPDATE_PROFILE = "update_profile";
    public static final String UPDATE_BASIC_INFO = "update_basic_info";
    public static final String UPDATE_PROJECT = "update_project";
    public static final String ADD_NEW_PROJECT = "add_new_project";
    public static final String ADD_NEW_EDUCATION = "add_new_education";
    public static final String ADD_NEW_WORK_HISTORY = "add_new_work_history";
    public static final String ADD_NEW_PUBLICATION = "add_new_publication";
    public static final String UPDATE_EDUCATION = "update_education";
    public static final String UPDATE_PUBLICATION = "update_publication";
    public static final String UPDATE_WORK_HISTORY = "update_work_history";
    public static final String DELETE_WORK_HISTORY = "delete_work_history";
    public static final String DELETE_EDUCATION = "delete_education";
    public static final String DELETE_PUBLICATION = "delete_publication";
    public static final String DELETE_PROJECT = "delete_project";
    public static final String ADD_NEW_SKILL = "add_new_skill";
    public static final String DELETE_LANGUAGE = "delete_language";
    public static final String ADD_NEW_LANGUAGE = "add_new_language";
    public static final String UPDATE_LANGUAGE = "update_language";
    public static final String ADD_NEW_AWARD = "add_new_award";
    public static final String ADD_NEW_TEST_SCORE = "add_new_test_score";
    public static final String DELETE_AWARD = "delete_award";
    public static final String UPDATE_AWARD = "update_award";
    public static final String DELETE_TEST_SCORE = "delete_test_score";
    public static final String UPDATE_TEST_SCORE = "update_test_score";
    public static final String ADD_NEW_CERTIFICATION = "add_new_certification";
    public static final String DELETE_CERTIFICATION = "delete_certification";
    public static final String UPDATE_CERTIFICATION = "update_certification";
    public static final String JOIN_COMPANY = "join_company";
    public static final String LEAVE_COMPANY = "leave_company";
    public static final String CONNECT_FRIEND = "connect_with_friend";
    public static final String DISCONNECT_FRIEND = "disconnect_with_friend";
    public static final String APPLY_JOB = "job_applied";
    public static final String FAIL = "verify_fail";
    public static final String SUCCESS = "verify_success";
    public static final String COMPANY = "company";
    public static final String DELETED_POST = "deleted_post";
    public static final String FAIL_PASSWORD_RESET = "password_reset_fail";
    public static final String SUCCESSFUL_PASSWORD_RESET = "password_reset_success";
    /**
     * Same value as LINKEDIN_LOGIN_INIT, and FAECBOOK_LOGIN_SUCCESS equals LOGIN_SUCCESS, so hits
     * using these actions can be told apart only by the category or label they are sent with.
     */
    public static final String FAECBOOK_LOGIN_INIT = "login_init";
    public static final String FAECBOOK_LOGIN_SUCCESS = "login_success";
    public static final String LINKEDIN_LOGIN_INIT = "login_init";
    public static final String SEARCH_JOB = "searched_job";
    public static final String SEARCH_COMPANY = "company_search";
    public static final String LOGIN = "login";
    public static final String LOGIN_SUCCESS = "login_success";
    public static final String LOGIN_FAIL = "login_fail";

    /**
     * Cache of built trackers keyed by TrackerName; it is static, so it outlives any GA instance,
     * and only getTracker reads or fills it, under that method's lock.
     */
    static HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Returns the cached tracker for trackerId, building it on the first request. Example: the
     * first getTracker(APP_TRACKER) finds no key, creates a tracker from GOOGLE_TRACKING_ID,
     * configures it and stores it; the second call goes straight to the map lookup. synchronized
     * stops two callers on the same GA instance from both building and storing a tracker.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            // Library-wide GoogleAnalytics object for the app's context; the new tracker and the
            // logging and dispatch settings below all hang off it.
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(Bevy.context);
            Tracker t = null;
            // Only APP_TRACKER gets a tracker; for any other name t stays null.
            if (trackerId == TrackerName.APP_TRACKER) {

                t = analytics.newTracker(GOOGLE_TRACKING_ID);


            }
// t can be set to null, thus check before using it
            if (t != null) {
                // Adds the device advertising ID to hits sent from this tracker.
                t.enableAdvertisingIdCollection(true);
                // Logger level and dispatch period are set on the GoogleAnalytics object, not on
                // the tracker, so they apply to every tracker and are reapplied whenever a new one
                // is built.
                GoogleAnalytics.getInstance(Bevy.context).getLogger().setLogLevel(0);
                // Queued hits go out every 5 seconds; sendScreen and sendEvent also dispatch at
                // once.
                GoogleAnalytics.getInstance(Bevy.context).setLocalDispatchPeriod(5);
                // Only non-null trackers are cached, so a request for another TrackerName repeats
                // the lookup on every call and still yields null.
                mTrackers.put(trackerId, t);
            }
        }
        // Null when nothing was stored for trackerId.
        return mTrackers.get(trackerId);
    }

    /**
     * Builds and configures APP_TRACKER before the first hit; repeated calls just return the
     * cached tracker.
     */
    public void init() {
        getTracker(TrackerName.APP_TRACKER);
    }

    //Here we create setscreen name to send data to google analytics
    public void sendScreen(String screenName) {
        Tracker t = getTracker(TrackerName.APP_TRACKER);
        // Tracker fields persist, so this screen name stays on the shared tracker and is also
        // attached to later event hits until the next sendScreen replaces it.
        t.setScreenName(screenName);
        // The builder carries no screen field; the screen name comes from the tracker set on the
        // line above, so these two steps must stay in this order.
        t.send(new HitBuilders.ScreenViewBuilder().build());
        // Forces queued hits out now instead of waiting up to the 5-second dispatch period.
        GoogleAnalytics.getInstance(Bevy.context).dispatchLocalHits();
    }

    //Here we create Custom event to send data to google analytics
    public void sendEvent(String category, String action, String label) {
        Tracker t = getTracker(TrackerName.APP_TRACKER);
        // Builds one event hit per call from the three arguments. Example:
        // sendEvent(BEVY_USER_LEVEL, LOGIN, FACEBOOK_LOGIN) sends category bevydroid-user, action
        // login, label facebook.
        t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
        // Same immediate dispatch as in sendScreen.
        GoogleAnalytics.getInstance(Bevy.context).dispatchLocalHits();
    }
}
