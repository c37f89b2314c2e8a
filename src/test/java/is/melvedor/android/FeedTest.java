/*
 * Robolectric tests that drive the feed and the screens reached from its posts, against the server
 * AppDriver talks to. Each test resets the server and seeds users, friendships, posts, likes and
 * comments through HTTP calls. It then signs in through the app, opens the feed from the side
 * navigation and checks both the views and what the server reports afterwards. Server-side helpers
 * (post, comment, connect, id, likes, comments) build and read data, while view helpers (openFeed,
 * list, items, row, option, commentList) reach the screens. items reads FeedAdapter's private
 * postView list so a post's index can be matched to its row. The last test needs no server and
 * checks Post's type mapping and JSON parsing directly.
 */
package is.melvedor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import is.melvedor.android.Adapters.FeedAdapter;
import is.melvedor.android.Post.PostCommentersActivity;
import is.melvedor.android.Post.PostLikersActivity;
import is.melvedor.android.Post.SinglePostActivity;
import is.melvedor.android.UserCompanies.CompanyActivity;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.ZoomableImageView;
import is.melvedor.android.lib.handlers.json.Deserializer;
import is.melvedor.android.resources.Notifications.PostLikedNotification;
import is.melvedor.android.resources.pojo.PostComment;
import is.melvedor.android.resources.pojo.post.CompanyPost;
import is.melvedor.android.resources.pojo.post.GeneralPost;
import is.melvedor.android.resources.pojo.post.LinkPost;
import is.melvedor.android.resources.pojo.post.PhotoPost;
import is.melvedor.android.resources.pojo.post.Post;
import is.melvedor.android.resources.pojo.post.VideoPost;
import is.melvedor.android.resources.pojo.post.create.NewLinkPost;
import is.melvedor.android.resources.pojo.post.create.NewPhotoPost;
import is.melvedor.android.resources.pojo.post.create.NewPost;
import is.melvedor.android.resources.pojo.post.create.NewTextPost;
import is.melvedor.android.resources.pojo.post.create.NewVideoPost;
import is.melvedor.android.view.BevyLinkActivity;
import is.melvedor.android.view.ReportAbuseActivity;

/** The feed and posts: read, create, like, likers, comments, single post, delete, report, photos. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Test
    public void theFeedShowsTheUsersAndConnectionsPostsNewestFirst() {
        AppDriver.reset();
        String me = AppDriver.register("feed1@example.com", "secret123", "Fern", "Feed");
        String friend = AppDriver.register("feed1f@example.com", "secret123", "Frank", "Friend");
        String stranger = AppDriver.register("feed1s@example.com", "secret123", "Sam", "Stranger");
        // Only the friend is connected; the stranger posts too, but never becomes a connection.
        connect(me, friend);
        post(me, "my first post");
        post(stranger, "a stranger's post");
        // Posted last, so it is the newest; the order check below expects it above the user's
        // earlier post.
        post(friend, "the friend's post");
        Activity feed = openFeed(AppDriver.signInFromStart("feed1@example.com", "secret123"));
        List<String> texts = AppDriver.texts(feed);
        // The whole list of texts is the failure message, so a missing post shows what the feed
        // did hold.
        assertTrue(texts.toString(), texts.indexOf("the friend's post") >= 0);
        assertTrue(texts.indexOf("the friend's post") < texts.indexOf("my first post"));
        assertFalse(texts.contains("a stranger's post"));
    }


    @Test
    public void pullToRefreshShowsNewPostsAndScrollingLoadsTheNextPage() throws Exception {
        AppDriver.reset();
        String me = AppDriver.register("feed2@example.com", "secret123", "Paige", "Pager");
        for (int i = 1; i <= 12; i++) {
            post(me, "paged post " + i);
        }
        Activity feed = openFeed(AppDriver.signInFromStart("feed2@example.com", "secret123"));
        RecyclerView list = list(feed);
        // 12 own posts and the seed's 2 company posts, 10 a page: the first page, then the rest
        // once the list is scrolled near its end; the empty third page leaves no loading row.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // 14 is the 10 rows of page one plus the remaining 4, reached only after scrolling near
        // the end.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 14, 10000));
        AppDriver.settle(500);
        // Scrolling again to the last of the 14 items asks for the third page, and the count must
        // stay at 14 afterwards.
        list.scrollToPosition(13);
        AppDriver.settle(1000);
        assertEquals(14, list.getAdapter().getItemCount());
        // Posts were made in order 1 to 12, so the newest, "paged post 12", leads the list.
        assertEquals("paged post 12", ((Post) items(feed).get(0)).message);

        // This post is made while the feed is open, so only a refresh brings it in; the wait then
        // expects it at position 0.
        post(me, "posted meanwhile");
        refresh(feed);
        assertTrue(AppDriver.waitFor(() -> "posted meanwhile".equals(((GeneralPost) items(feed).get(0)).message), 10000));
    }

    @Test
    public void postsCreatedAsTheCodeOffersThemReachTheServerAndShowInTheFeed() throws Exception {
        AppDriver.reset();
        AppDriver.register("feed3@example.com", "secret123", "Cora", "Creator");
        Activity feed = openFeed(AppDriver.signInFromStart("feed3@example.com", "secret123"));
        // Each create goes through the app's own NewPost classes and waits for success; the order
        // text, link, video, photo puts them in reverse order in the newest-first feed.
        create(feed, new NewTextPost("a text from the app"));
        create(feed, new NewLinkPost("a link from the app", "Title", "http://link.example/a", null, "About it"));
        create(feed, new NewVideoPost("a video from the app", "Clip", "http://video.example/v", "http://video.example/embed"));
        // A real temporary file, so the photo upload has bytes to send; the seven bytes written
        // are checked on the server below.
        File photo = File.createTempFile("post", ".png");
        Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        create(feed, new NewPhotoPost("a photo from the app", null, photo));
        // These posts were made while the feed was already open, so a refresh is needed to list
        // them.
        refresh(feed);
        assertTrue(AppDriver.waitFor(() -> "a photo from the app".equals(((GeneralPost) items(feed).get(0)).message), 10000));
        List<Object> items = items(feed);
        assertEquals(PhotoPost.class, items.get(0).getClass());
        assertEquals(VideoPost.class, items.get(1).getClass());
        // Video and link posts keep their details in a nested post object, read here as post.link
        // and post.title.
        assertEquals("http://video.example/v", ((VideoPost) items.get(1)).post.link);
        assertEquals(LinkPost.class, items.get(2).getClass());
        assertEquals("Title", ((LinkPost) items.get(2)).post.title);
        assertEquals("a text from the app", ((Post) items.get(3)).message);
        // The photo's file reached the server and is served where the post points.
        String url = ((PhotoPost) items.get(0)).post.photo;
        // Keeps the served URL's path from "/uploads/" on, since AppDriver.call takes a path; 7
        // matches the seven bytes written to the file above.
        assertEquals(7, AppDriver.call("GET", url.substring(url.indexOf("/uploads/")), null, null).length());
    }

    @Test
    public void likingAUserPostAndACompanyPostChangesTheCountsWhichStayAfterReload() {
        AppDriver.reset();
        String me = AppDriver.register("feed4@example.com", "secret123", "Lia", "Liker");
        String friend = AppDriver.register("feed4f@example.com", "secret123", "Olaf", "Owner");
        connect(me, friend);
        int postId = post(friend, "like me");
        Activity feed = openFeed(AppDriver.signInFromStart("feed4@example.com", "secret123"));
        View row = row(feed, "like me");
        // The tap sends the like; the wait polls the server, as the post's owner, until
        // likes_count reaches 1.
        row.findViewById(R.id.textFeedPosterLike).performClick();
        assertTrue(AppDriver.waitFor(() -> likes(friend, "/api/v2/posts/" + postId) == 1, 10000));
        // The label is the count followed by " Likes", also for one like, e.g. "1 Likes".
        assertEquals("1 Likes", ((TextView) row.findViewById(R.id.textFeedPosterLikeCount)).getText().toString());
        // The owner is told.
        assertTrue(AppDriver.call("GET", "/api/v2/notifications", friend, null).contains("\"liked\""));

        // The company post is found by its seed text; its id and its company's id then build the
        // path its likes are read from.
        View company = row(feed, "We are hiring Android developers this spring.");
        CompanyPost companyPost = (CompanyPost) items(feed).stream().filter(p -> p instanceof CompanyPost).findFirst().get();
        String companyPath = "/api/v2/company/" + companyPost.company.id + "/all_posts/" + companyPost.id;
        // The seed may already hold likes on this post, so the check is made relative to the count
        // before the tap.
        int before = likes(me, companyPath);
        company.findViewById(R.id.companyTextFeedPosterLike).performClick();
        assertTrue(AppDriver.waitFor(() -> likes(me, companyPath) == before + 1, 10000));

        // Reopens the feed from the current screen's side navigation, so the counts shown next are
        // the ones the server kept.
        feed = openFeed(feed);
        assertEquals("1 Likes", ((TextView) row(feed, "like me").findViewById(R.id.textFeedPosterLikeCount)).getText().toString());
        assertEquals((before + 1) + " Likes", ((TextView) row(feed, "We are hiring Android developers this spring.")
                .findViewById(R.id.companyTextFeedPosterLikeCount)).getText().toString());
        // A second tap on each like takes it back, returning the user post to 0 and the company
        // post to its starting count.
        row(feed, "like me").findViewById(R.id.textFeedPosterLike).performClick();
        row(feed, "We are hiring Android developers this spring.").findViewById(R.id.companyTextFeedPosterLike).performClick();
        assertTrue(AppDriver.waitFor(() -> likes(friend, "/api/v2/posts/" + postId) == 0 && likes(me, companyPath) == before, 10000));

        // The friend deletes the post meanwhile: the server refuses the like and the row takes it back.
        AppDriver.call("DELETE", "/api/v2/posts/" + postId, friend, null);
        View gone = row(feed, "like me");
        TextView count = gone.findViewById(R.id.textFeedPosterLikeCount);
        gone.findViewById(R.id.textFeedPosterLike).performClick();
        // Right after the tap the row already shows the new count, before the server has answered.
        assertEquals("1 Likes", count.getText().toString());
        // Only after the refusal comes back does the label fall back to "0 Likes".
        assertTrue(AppDriver.waitFor(() -> "0 Likes".equals(count.getText().toString()), 10000));
    }

    @Test
    public void aCompanyPostsNameOpensTheCompanyPageWithItsPosts() {
        AppDriver.reset();
        AppDriver.register("feed11@example.com", "secret123", "Cy", "Company");
        Activity feed = openFeed(AppDriver.signInFromStart("feed11@example.com", "secret123"));
        // Tapping the poster name on a seed company post opens that company's page.
        row(feed, "Our route planner").findViewById(R.id.companyLinkFeedPosterName).performClick();
        Activity company = AppDriver.follow(feed);
        assertEquals(CompanyActivity.class, company.getClass());
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(company).contains("Our route planner is open source."), 10000));
        // The other seed company post must not appear on this company's page.
        assertFalse(AppDriver.texts(company).contains("We are hiring Android developers this spring."));
    }

    @Test
    public void theLikesCountOpensTheListOfLikers() {
        AppDriver.reset();
        String me = AppDriver.register("feed5@example.com", "secret123", "Mo", "Mine");
        String fan = AppDriver.register("feed5f@example.com", "secret123", "Fay", "Fan");
        int postId = post(me, "who likes this");
        // The fan likes the post through the API, so the feed loads with one like already counted.
        AppDriver.call("POST", "/api/v2/posts/" + postId + "/like/", fan, null);
        Activity feed = openFeed(AppDriver.signInFromStart("feed5@example.com", "secret123"));
        row(feed, "who likes this").findViewById(R.id.textFeedPosterLikeCount).performClick();
        Activity likers = AppDriver.follow(feed);
        assertEquals(PostLikersActivity.class, likers.getClass());
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(likers).contains("Fay Fan"), 10000));

        // A company post's count opens its likers as well.
        CompanyPost company = (CompanyPost) items(feed).stream().filter(p -> p instanceof CompanyPost).findFirst().get();
        // Company likes are sent to the company's posts/{id}/like/ path, unlike the all_posts path
        // the liking test reads counts from.
        AppDriver.call("POST", "/api/v2/company/" + company.company.id + "/posts/" + company.id + "/like/", fan, null);
        // Rows are looked up by the company post's own message.
        row(feed, company.message).findViewById(R.id.companyTextFeedPosterLikeCount).performClick();
        Activity companyLikers = AppDriver.follow(feed);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(companyLikers).contains("Fay Fan"), 10000));
    }

    @Test
    public void commentsAreAddedShownAfterReloadAndOlderOnesLoad() {
        AppDriver.reset();
        String me = AppDriver.register("feed6@example.com", "secret123", "Cal", "Commenter");
        String owner = AppDriver.register("feed6o@example.com", "secret123", "Oona", "Owner");
        connect(me, owner);
        int postId = post(owner, "talk to me");
        // 21 comments, one more than the first batch of 20, so seeing all of them needs the load
        // of older ones.
        for (int i = 1; i <= 21; i++) {
            comment(owner, postId, "old comment " + i);
        }
        Activity feed = openFeed(AppDriver.signInFromStart("feed6@example.com", "secret123"));
        row(feed, "talk to me").findViewById(R.id.textFeedPosterCommentCount).performClick();
        Activity comments = AppDriver.follow(feed);
        assertEquals(PostCommentersActivity.class, comments.getClass());
        // The newest 20 first, then, with the list at its top, the oldest one above them.
        assertTrue(AppDriver.waitFor(() -> commentList(comments).getCount() == 21, 10000));
        // The list is ordered oldest first: index 0 holds comment 1 and index 20 comment 21.
        assertEquals("old comment 1", ((PostComment) commentList(comments).getItem(0)).message);
        assertEquals("old comment 21", ((PostComment) commentList(comments).getItem(20)).message);

        EditText box = (EditText) comments.findViewById(R.id.txt_feedComment);
        // A message of spaces only is not sent; after half a second the server still counts 21.
        box.setText("   ");
        comments.findViewById(R.id.btnCommentFeed).performClick();
        AppDriver.settle(500);
        assertEquals(21, comments(owner, postId));
        box.setText("a new comment");
        comments.findViewById(R.id.btnCommentFeed).performClick();
        assertTrue(AppDriver.waitFor(() -> comments(owner, postId) == 22, 10000));
        // The post's owner gets a notification of the "commented" kind.
        assertTrue(AppDriver.call("GET", "/api/v2/notifications", owner, null).contains("\"commented\""));

        // A fresh screen, given the post id under "POSTID", must load all 22 comments with the new
        // one last, at index 21.
        Activity again = AppDriver.launch(new Intent(comments, PostCommentersActivity.class).putExtra("POSTID", postId));
        assertTrue(AppDriver.waitFor(() -> commentList(again).getCount() == 22, 10000));
        assertEquals("a new comment", ((PostComment) commentList(again).getItem(21)).message);
    }

    @Test
    public void seeMoreAndAPostNotificationOpenTheWholePostAndAnUnknownIdFails() {
        AppDriver.reset();
        String me = AppDriver.register("feed7@example.com", "secret123", "Lou", "Long");
        String fan = AppDriver.register("feed7f@example.com", "secret123", "Nia", "Noter");
        // Sixty repetitions of "long " (300 characters) plus "the end", long enough that the feed
        // cuts the text and adds "... See More".
        String text = "long ".repeat(60) + "the end";
        int postId = post(me, text);
        AppDriver.call("POST", "/api/v2/posts/" + postId + "/like/", fan, null);
        Activity feed = openFeed(AppDriver.signInFromStart("feed7@example.com", "secret123"));
        TextView content = (TextView) row(feed, "long long").findViewById(R.id.textFeedContent);
        assertTrue(content.getText().toString().endsWith("... See More"));
        Spanned spanned = (Spanned) content.getText();
        // Runs the first clickable span in the shortened text as a tap on it would.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(content);
        Activity single = AppDriver.follow(feed);
        assertEquals(SinglePostActivity.class, single.getClass());
        // The single post screen shows the whole message, not the shortened one.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(single).contains(text), 10000));

        // The like notification, as the server sends it, opens the same post.
        PostLikedNotification liked = (PostLikedNotification) Deserializer.jsonToObj(JsonParser.parseString(
                AppDriver.call("GET", "/api/v2/notifications", me, null)).getAsJsonArray().get(0), PostLikedNotification.class);
        liked.navigateToActivity(feed);
        Activity fromNotification = AppDriver.follow(feed);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(fromNotification).contains(text), 10000));

        // An id the server does not know makes the screen show a toast and finish itself.
        Activity unknown = AppDriver.launch(new Intent(feed, SinglePostActivity.class).putExtra("postId", 999999));
        assertTrue(AppDriver.waitFor(() -> "Could not load Post".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void deletingOwnPostRemovesItAndAnothersPostOffersReportAbuse() {
        AppDriver.reset();
        String me = AppDriver.register("feed8@example.com", "secret123", "Del", "Eter");
        String friend = AppDriver.register("feed8f@example.com", "secret123", "Rex", "Reported");
        connect(me, friend);
        int mine = post(me, "delete me");
        post(friend, "report me");
        Activity feed = openFeed(AppDriver.signInFromStart("feed8@example.com", "secret123"));
        // The options button opens a dialog, and option reads its entries from the latest dialog.
        row(feed, "delete me").findViewById(R.id.textFeedPosterFeedOptions).performClick();
        option(R.id.feedOptionsDeletePost).performClick();
        // Once deleted, the server answers the post's path with "No post".
        assertTrue(AppDriver.waitFor(() -> AppDriver.call("GET", "/api/v2/posts/" + mine, me, null).contains("No post"), 10000));
        assertFalse(AppDriver.texts(feed).contains("delete me"));

        row(feed, "report me").findViewById(R.id.textFeedPosterFeedOptions).performClick();
        // On another user's post the delete entry is hidden and the disconnect entry names the
        // author by first name.
        assertEquals(View.GONE, option(R.id.feedOptionsDeletePost).getVisibility());
        assertEquals("Disconnect with Rex", ((TextView) option(R.id.feedOptionsDisconnectUser)).getText().toString());
        option(R.id.feedOptionsReportAbuse).performClick();
        Intent report = shadowOf(feed).getNextStartedActivity();
        assertEquals(ReportAbuseActivity.class.getName(), report.getComponent().getClassName());
        // The report intent carries the post's id under "postID", compared here with the id the
        // adapter holds for that post; -1 would mean the extra is missing.
        assertEquals(items(feed).stream().filter(p -> "report me".equals(((GeneralPost) p).message)).findFirst().map(p -> ((GeneralPost) p).id).get(),
                Integer.valueOf(report.getIntExtra("postID", -1)));
    }

    @Test
    public void eachReportReasonSendsAReportNamingThePostAndOthersNeedsText() {
        AppDriver.reset();
        String me = AppDriver.register("feed9@example.com", "secret123", "Rae", "Reporter");
        String other = AppDriver.register("feed9o@example.com", "secret123", "Abe", "Author");
        int postId = post(other, "offensive");
        AppDriver.signInFromStart("feed9@example.com", "secret123");
        // Four reasons are tried; the last one is the choice that needs its own text in the
        // otherAbuses field.
        int[] reasons = {R.id.feedReportAbuseOne, R.id.feedReportAbuseTwo, R.id.feedReportAbuseThree, R.id.feedReportAbuseFive};
        // Reports already on the server are counted first, so the new ones are found by offset.
        int before = AppDriver.server.postReports().size();
        for (int reason : reasons) {
            // A new screen for each reason, since a sent report finishes its screen.
            Activity screen = reportScreen(postId);
            ((RadioButton) screen.findViewById(reason)).setChecked(true);
            if (reason == R.id.feedReportAbuseFive) {
                // Done with that reason and an empty text field only sets an error on the field
                // and sends nothing.
                done(screen);
                assertEquals("Enter something", ((EditText) screen.findViewById(R.id.otherAbuses)).getError().toString());
                ((EditText) screen.findViewById(R.id.otherAbuses)).setText("spam");
            }
            done(screen);
            // A second tap while the report is still being sent sends no second one.
            done(screen);
            // The screen finishes after the report is accepted, then the toast is checked.
            assertTrue(AppDriver.waitFor(screen::isFinishing, 10000));
            assertEquals("Reported Post", ShadowToast.getTextOfLatestToast());
        }
        List<String> reports = AppDriver.server.postReports();
        assertEquals(before + 4, reports.size());
        // Reports are stored as the post id, a colon and a space, then the reason text, e.g. "7:
        // spam" for post 7.
        assertTrue(reports.get(before).startsWith(postId + ": "));
        assertEquals(postId + ": spam", reports.get(before + 3));
        // Four distinct texts show that each reason sent its own report text.
        assertEquals(4, reports.subList(before, before + 4).stream().distinct().count());
    }

    @Test
    public void tappingALoadedPhotoOpensTheZoomableViewerAndLinkAndVideoTapsSendViewIntents() throws Exception {
        AppDriver.reset();
        String me = AppDriver.register("feed10@example.com", "secret123", "Pia", "Photo");
        JsonObject link = new JsonObject();
        link.addProperty("message", "see the link");
        link.addProperty("link", "http://link.example/page");
        link.addProperty("title", "A page");
        // Link, video and photo posts are made straight through the API in that order, so the
        // photo is newest and comes first in the feed.
        AppDriver.call("POST", "/api/v2/posts/link/", me, link.toString());
        JsonObject video = new JsonObject();
        video.addProperty("message", "see the video");
        video.addProperty("link", "http://video.example/clip");
        AppDriver.call("POST", "/api/v2/posts/video/", me, video.toString());
        JsonObject photo = new JsonObject();
        photo.addProperty("message", "see the photo");
        photo.addProperty("url", "http://photo.example/p.png");
        AppDriver.call("POST", "/api/v2/posts/photo/", me, photo.toString());
        AppCompatActivity feed = (AppCompatActivity) openFeed(AppDriver.signInFromStart("feed10@example.com", "secret123"));

        ImageView image = (ImageView) row(feed, "see the photo").findViewById(R.id.photoFeedPhoto);
        // As Picasso leaves a loaded photo in the row.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.setImageDrawable(new BitmapDrawable(feed.getResources(), bitmap));
        // With a bitmap in place, the tap opens the viewer as a dialog fragment tagged
        // "imageDialog".
        image.performClick();
        AppDriver.settle(300);
        DialogFragment viewer = (DialogFragment) feed.getSupportFragmentManager().findFragmentByTag("imageDialog");
        assertNotNull(viewer);
        ZoomableImageView zoom = findZoomable(viewer.getDialog().getWindow().getDecorView());
        // The viewer shows the very bitmap object from the row.
        assertSame(bitmap, ((BitmapDrawable) zoom.getDrawable()).getBitmap());
        // The viewer's heart likes the post.
        View dialog = viewer.getDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.companyPhotoPostLikesButton).performClick();
        // Item 0 is the photo post, the newest.
        int photoId = ((GeneralPost) items(feed).get(0)).id;
        assertTrue(AppDriver.waitFor(() -> likes(me, "/api/v2/posts/" + photoId) == 1, 10000));
        assertEquals("1 Likes", ((TextView) dialog.findViewById(R.id.companyPhotoPostLikesCount)).getText().toString());

        // The video thumbnail opens the video's link with ACTION_VIEW.
        row(feed, "see the video").findViewById(R.id.videoFeedPhoto).performClick();
        Intent view = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://video.example/clip", view.getDataString());
        row(feed, "see the link").findViewById(R.id.linkFeedPhoto).performClick();
        view = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Only the end is checked: the link may reach the browser wrapped in the app's own link
        // intent, as the next test follows through.
        assertTrue(view.getDataString(), view.getDataString().endsWith("http://link.example/page"));
    }

    @Test
    public void linksInAFriendsPostsOpenInTheBrowserThroughTheBevylinkHandler() {
        AppDriver.reset();
        String me = AppDriver.register("feed11@example.com", "secret123", "Lin", "Kay");
        String friend = AppDriver.register("feed11b@example.com", "secret123", "Fen", "Ray");
        connect(me, friend);
        post(friend, "timetable at http://harbour.example/timetable or www.harbour.example");
        JsonObject link = new JsonObject();
        link.addProperty("message", "see the link");
        link.addProperty("link", "http://link.example/page");
        AppDriver.call("POST", "/api/v2/posts/link/", friend, link.toString());
        Activity feed = openFeed(AppDriver.signInFromStart("feed11@example.com", "secret123"));

        TextView text = row(feed, "timetable").findViewById(R.id.textFeedContent);
        URLSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        // The message yields exactly two URL spans, one per address, in text order.
        assertEquals(2, spans.length);
        spans[0].onClick(text);
        assertEquals("http://harbour.example/timetable", throughHandler(feed));
        spans[1].onClick(text);
        assertEquals("http://www.harbour.example", throughHandler(feed));
        // A link post's thumbnail goes through the same handler as the links in the text.
        row(feed, "see the link").findViewById(R.id.linkFeedPhoto).performClick();
        assertEquals("http://link.example/page", throughHandler(feed));
    }

    /** Runs the bevylink: intent the feed sent in the app's handler it resolves to; answers the address opened. */
    private static String throughHandler(Activity feed) {
        Intent sent = shadowOf(feed).getNextStartedActivity();
        // Asks the package manager which activity takes the sent intent; it must be
        // BevyLinkActivity.
        ResolveInfo handler = feed.getPackageManager().resolveActivity(sent, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(BevyLinkActivity.class.getName(), handler.activityInfo.name);
        // Starts that activity with a copy of the sent intent addressed to it explicitly, since
        // Robolectric only records started intents and does not run them.
        Activity link = AppDriver.launch(new Intent(sent).setClassName(feed, handler.activityInfo.name));
        // The handler only forwards: it finishes at once and starts an ACTION_VIEW for the
        // address.
        assertTrue(link.isFinishing());
        Intent view = shadowOf(link).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void postTypesMapFromTypeAndFromType() {
        // Type names match regardless of case, e.g. "Text" and "photo", and a null from_type
        // treats a Text post as a plain text post.
        assertEquals(Post.TEXT_POST_TYPE, Post.getType("Text", null));
        assertEquals(Post.PHOTO_POST_TYPE, Post.getType("photo", "user"));
        assertEquals(Post.ACTIVITY_POST_TYPE, Post.getType("Activity", "user"));
        // A user type with no mapping, such as "Poll", falls back to text, and a company type with
        // no mapping to company text.
        assertEquals(Post.TEXT_POST_TYPE, Post.getType("Poll", "user"));
        assertEquals(Post.COMPANY_LINK_POST_TYPE, Post.getType("Link", "Company"));
        assertEquals(Post.COMPANY_TEXT_POST_TYPE, Post.getType("Other", "company"));
        assertEquals(Post.ADMIN_PHOTO_POST_TYPE, Post.getType("Photo", "Admin"));
        assertEquals(Post.ADMIN_TEXT_POST_TYPE, Post.getType("Text", "Admin"));
        // A "JobStatPost" from_type decides the type even when the type itself is null.
        assertEquals(Post.JOB_STAT_POST_TYPE, Post.getType(null, "JobStatPost"));
        // A user post without "from", and a company post without it, are dropped; so is a bad element.
        assertNull(Post.createPostFromJson(JsonParser.parseString("{\"id\":1,\"type\":\"Text\",\"from_type\":\"user\",\"message\":\"x\"}")));
        assertNull(Post.createPostFromJson(JsonParser.parseString("{\"id\":1,\"type\":\"Text\",\"from_type\":\"Company\"}")));
        assertNull(Post.createPostFromJson(JsonParser.parseString("[]")));
        // A complete user photo post parses: the first name "ann" comes out capitalised, and the
        // missing message comes out as an empty string rather than null.
        GeneralPost ok = Post.createPostFromJson(JsonParser.parseString(
                "{\"id\":2,\"type\":\"Photo\",\"from_type\":\"user\",\"from\":{\"id\":\"5\",\"first_name\":\"ann\",\"last_name\":\"lee\"},\"post\":{\"photo\":\"p\"}}"));
        assertEquals(PhotoPost.class, ok.getClass());
        assertEquals("Ann", ((Post) ok).from.firstName);
        assertEquals("", ok.message);
    }

    // ---- helpers ----

    private static List<Object> items(Activity feed) {
        // Reads FeedAdapter's private postView list by reflection and copies it, so callers index
        // posts in display order; a renamed field surfaces as IllegalStateException.
        try {
            java.lang.reflect.Field f = FeedAdapter.class.getDeclaredField("postView");
            f.setAccessible(true);
            return new java.util.ArrayList<>((List<?>) f.get(list(feed).getAdapter()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The feed row of the post whose message starts with the given text, scrolled into view. */
    private static View row(Activity feed, String text) {
        RecyclerView list = list(feed);
        List<Object> items = items(feed);
        // First scrolls to the first post whose message starts with the text, since the
        // RecyclerView only has children for rows near the visible area.
        for (int i = 0; i < items.size(); i++) {
            String message = ((GeneralPost) items.get(i)).message;
            if (message != null && message.startsWith(text)) {
                list.scrollToPosition(i);
                AppDriver.settle(200);
                break;
            }
        }
        // Then searches the laid-out children for a row containing the text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists every text on screen.
        throw new AssertionError("no row with " + text + " in " + AppDriver.texts(feed));
    }

    /** Pulls the feed down, as the user's swipe does. */
    private static void refresh(Activity feed) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) feed.findViewById(R.id.swipeLayout_RefreshFeedsSwipe);
        // mListener is SwipeRefreshLayout's private listener field; calling its onRefresh does
        // what a finished swipe does, without simulating touch.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    private static void create(Activity feed, NewPost post) {
        // A one-element array lets the anonymous callback set a flag that the lambda below reads.
        boolean[] done = {false};
        post.create(new ViewCallback<JsonObject>(feed) {
            // Any failure from the server ends the test with its errors.
            @Override public void displayFail(String errors) { throw new AssertionError(errors); }
            @Override public void displaySuccess(JsonObject data) { done[0] = true; }
            @Override public void onBefore() { }
            @Override public void onFinish() { }
        });
        assertTrue(AppDriver.waitFor(() -> done[0], 10000));
        // Half a second more so the callback's other work finishes before the next create.
        AppDriver.settle(500);
    }

    private static int likes(String token, String path) {
        // Reads likes_count from the post JSON at the given path, user or company post alike.
        return json(AppDriver.call("GET", path, token, null)).get("likes_count").getAsInt();
    }

    private static void comment(String token, int postId, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        AppDriver.call("POST", "/api/v2/posts/" + postId + "/comments", token, body.toString());
    }

    private static int comments(String token, int postId) {
        return json(AppDriver.call("GET", "/api/v2/posts/" + postId, token, null)).get("comments_count").getAsInt();
    }

    /** The comments the list holds, without the loading rows it may show above or below them. */
    private static ListAdapter commentList(Activity comments) {
        ListAdapter adapter = ((ListView) comments.findViewById(R.id.list_feedComments)).getAdapter();
        // Loading rows come as header or footer views, which wrap the adapter; unwrapping makes
        // index 0 the first comment and the count the number of comments.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static View option(int id) {
        // Options come from the latest dialog Robolectric has seen; null means the options button
        // opened none.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog.findViewById(id);
    }

    /** The report screen as the post options open it for a post of a user who is no friend. */
    private static Activity reportScreen(int postId) {
        // The extras give the post id, a false "no" flag, and the author's name and id.
        return AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), ReportAbuseActivity.class)
                .putExtra("postID", postId).putExtra("no", false).putExtra("postUserName", "Abe Author").putExtra("postUserID", "0"));
    }

    /**
     * Taps the first child of the action bar's right-hand container, the control that sends the
     * report.
     */
    private static void done(Activity screen) {
        ((LinearLayout) screen.findViewById(R.id.myActionBarRightButton)).getChildAt(0).performClick();
    }

    /**
     * Depth-first search of a view tree for the first ZoomableImageView; null when there is none.
     */
    private static ZoomableImageView findZoomable(View v) {
        if (v instanceof ZoomableImageView) {
            return (ZoomableImageView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ZoomableImageView z = findZoomable(((ViewGroup) v).getChildAt(i));
                if (z != null) {
                    return z;
                }
            }
        }
        return null;
    }

    /**
     * Opens the feed from the given screen's side navigation and waits up to 10 s for an adapter
     * with at least one item, then settles so rows are laid out.
     */
    private static Activity openFeed(Activity dashboard) {
        dashboard.findViewById(R.id.sideNavFeedMenu).performClick();
        Activity feed = AppDriver.follow(dashboard);
        assertNotNull(feed);
        assertTrue(AppDriver.waitFor(() -> list(feed).getAdapter() != null && list(feed).getAdapter().getItemCount() > 0, 10000));
        AppDriver.settle(300);
        return feed;
    }

    private static RecyclerView list(Activity feed) {
        return (RecyclerView) feed.findViewById(R.id.list_feeds);
    }

    /**
     * Parses a response body that must be a JSON object; an array or other value makes Gson throw
     * IllegalStateException.
     */
    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    /**
     * The user id is read as a string from /users/me for the token's user.
     */
    private static String id(String token) {
        return json(AppDriver.call("GET", "/api/v2/users/me", token, null)).get("id").getAsString();
    }

    /**
     * A friendship takes two calls: a sends the add to b, then b accepts with b's own token.
     */
    private static void connect(String a, String b) {
        String ia = id(a), ib = id(b);
        AppDriver.call("POST", "/api/v2/users/" + ia + "/friends/" + ib + "/add", a, null);
        AppDriver.call("POST", "/api/v2/users/" + ib + "/friends/" + ia + "/accept", b, null);
    }

    /**
     * Creates a text post as the token's user and returns the id the server assigned.
     */
    private static int post(String token, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return json(AppDriver.call("POST", "/api/v2/posts/text/", token, body.toString())).get("id").getAsInt();
    }
}
