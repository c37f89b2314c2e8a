/*
 * Builds the REST URLs the app calls. The constants are plain strings computed once at class load
 * from DOMAIN_HOST, and the methods append ids, paging and query parameters to them. Only
 * searchCompany encodes its input; every other value is concatenated as it is, so a null Integer
 * becomes the text null.
 */
package is.melvedor.android.lib.http;

import android.net.Uri;

import java.util.Map;

public class EndPoint {

    /**
     * Read once from the api.host system property, with a fallback. Reassigning it later does not
     * change DOMAIN_URL or the constants derived from it, because those are already built.
     */
    public static String DOMAIN_HOST = System.getProperty("api.host", "https://portal.example");
    /**
     * Static fields initialize from top to bottom, so each constant must be declared after the
     * fields its value uses.
     */
    private static String DOMAIN_URL = DOMAIN_HOST + "/api/v2/";

    public static String TOKEN = DOMAIN_HOST + "/oauth/token/";

    public static String USER = DOMAIN_URL + "users/";
    public static final String USER_ME = DOMAIN_URL + "users/me/";
    /**
     * USER ends in a slash, so user 42 gives
     * users/42?fields=profile_photo,professional,detailed,stats under DOMAIN_URL.
     */
    public static String userFullProfile(String userId) {
        return USER + userId +"?fields=profile_photo,professional,detailed,stats";
    }

    public static String userCount = DOMAIN_URL + "analytics/user_count";
    public static String AWARD = DOMAIN_URL + "awards/";
    public static String PROJECT = DOMAIN_URL + "projects/";
    public static String EDUCATION = DOMAIN_URL + "educations/";
    public static String UserSubscription(String userId){
        return USER + userId + "/email";
    }
    public static String PUBLICATION = DOMAIN_URL + "papers/";
    public static String CERTIFICATION = DOMAIN_URL + "certifications/";
    public static String TEST = DOMAIN_URL + "test_scores/";

    public static String POSTS = DOMAIN_URL + "posts/";
    /**
     * Page 3 gives posts/all_posts?page=3.
     */
    public static String newPostsForPage(int page) {
        return POSTS + "all_posts?page=" + page;
    }
    /**
     * Holds the same path as POSTS; postForId builds on this private copy.
     */
    private static String POST = DOMAIN_URL + "posts/";
    public static String CREATE_TEXT_POST = DOMAIN_URL + "posts/text/";
    public static String CREATE_LINK_POST = DOMAIN_URL + "posts/link/";
    public static String CREATE_PHOTO_POST = DOMAIN_URL + "posts/photo/";
    public static String CREATE_VIDEO_POST = DOMAIN_URL + "posts/video/";
    /**
     * Points to an outside service that is not built from DOMAIN_HOST, so api.host has no effect
     * on it.
     */
    public static String EMBEDLY = "http://api.embed.ly/1/extract";

    public static String GROUPS = DOMAIN_URL + "groups/";

    public static String MESSAGES = DOMAIN_URL + "messages/";
    /**
     * Conversation 7 gives messages/7/reply/.
     */
    public static String sendMessageForConversation(Integer conversationId) {
        return MESSAGES + conversationId + "/reply/";
    }
    public static String Groups(Integer groupId) {
        return GROUPS + groupId + "/";
    }
    /**
     * Group endpoints chain together. Groups(5) gives groups/5/, this method adds posts/, and the
     * create methods below add text/, link/, video/ or photo/, as in groups/5/posts/photo/.
     */
    public static String getAllPostsForGroup(Integer groupId) {
        return Groups(groupId) + "posts/";
    }
    public static String groupCreateTextPost(Integer groupId) {
        return getAllPostsForGroup(groupId) + "text/";
    }
    public static String groupCreateLinkPost(Integer groupId) {
        return getAllPostsForGroup(groupId) + "link/";
    }
    public static String groupCreateVideoPost(Integer groupId) {
        return getAllPostsForGroup(groupId) + "video/";
    }
    public static String groupCreatePhotoPost(Integer groupId) {
        return getAllPostsForGroup(groupId) + "photo/";
    }

    public static final String UNIVERSITY = DOMAIN_URL + "university/";
    /**
     * User 9, page 2 and count 20 give users/9/friends?page=2&count=20.
     */
    public static String getFriendsOf(String userId, Integer currentPage, Integer feedLoadCount){
        return USER + userId + "/friends?page=" + currentPage + "&count=" + feedLoadCount ;
    }

    public static String JOBS = DOMAIN_URL + "jobs/";
    /**
     * Returns a relative path that starts with api/v2/jobs? and has no host, unlike the other
     * methods. A null filter with count 10 and page 1 gives api/v2/jobs?count=10&page=1. Filter
     * keys and values are not encoded.
     */
    public static String searchJobFilter(Map<String, String> filter, int count, int pageNumber) {
        String query = "api/v2/jobs?";
        if (filter != null) {
            for (Map.Entry<String, String> entry : filter.entrySet()) {
                if (filter.size() > 0) {
                    query += "&";
                }
                query += entry.getKey() + "=" + entry.getValue();
            }

            if (filter.size() > 0) {
                query += "&";
            }
        }

        query += "count=" + count + "&page=" + pageNumber;

        return query;
    }

    /**
     * Post 12 gives posts/12/.
     */
    public static String postForId(int contextNum) {
        return POST + String.valueOf(contextNum) + "/";
    }

    public static final String LINKEDIN_USER_CHECK = DOMAIN_URL + "linkedin/check_user";

    public static String COMPANY = DOMAIN_URL + "company/";
    public static String companyPostlikesLinkFor(Integer companyId, Integer postId) {
        return COMPANY + companyId + "/posts/" + postId + "/like/";
    }
    public static String companyPostUnLikeLinkFor(Integer companyId, Integer postId) {
        return COMPANY + companyId + "/posts/" + postId + "/unlike/";
    }
    public static String companyPostLikersFor(Integer companyId, Integer postId, Integer page) {
        return COMPANY + companyId + "/posts/" + postId + "/likers/?page=" + page;
    }
    public static String suggestionsForCompany(int currentPage, int resultCount) {
        return COMPANY + "suggestions?page=" + String.valueOf(currentPage) + "&count=" + String.valueOf(resultCount);
    }
    /**
     * Uri.encode escapes the keyword, so data science becomes data%20science.
     */
    public static String searchCompany(String query, int page) {
        return COMPANY + "?keyword=" + Uri.encode(query) + "&page=" + page;
    }
    /**
     * The follow and unfollow paths have no trailing slash.
     */
    public static String followCompany(Integer companyId) {
        return COMPANY + companyId + "/follow";
    }
    public static String unFollowCompany(Integer companyId) {
        return COMPANY + companyId + "/unfollow";
    }

    public static String EMAIL_INVITE = DOMAIN_URL + "invite";

    /**
     * Depends on COMPANY being initialized above it.
     */
    public static String COMPANY_FOLLOWING =  COMPANY + "following";

    public static String followedCompanies(int page, int count) {
        return COMPANY_FOLLOWING + "?page=" + String.valueOf(page) + "&count=" + String.valueOf(count);
    }

    /**
     * Job 4 gives jobs/4, with no trailing slash.
     */
    public static String jobFor(int jobId) {
        return JOBS + String.valueOf(jobId);
    }

    public static String getAllPostsForCompany(Integer companyId) {
        return COMPANY + companyId + "/all_posts/";
    }

    /**
     * Page and count go straight after posts/, so page 1 and count 10 give posts/?page=1&count=10.
     */
    public static String getDashboardPost(int currentPage, int feedLoadCount) {
        return POSTS + "?page=" + String.valueOf(currentPage) + "&count=" + String.valueOf(feedLoadCount);
    }

    /**
     * Company 3 and post 8 give company/3/all_posts/8/.
     */
    public static String companyPostForId(int companyId, int contextNum) {
        return COMPANY + companyId + "/all_posts/" + contextNum + "/";
    }

    public static String getCompanyFollowers(int companyId, int page, int feedLoadCount) {
        return COMPANY + companyId + "/followers?page=" + page +"&count=" + feedLoadCount ;
    }
}
