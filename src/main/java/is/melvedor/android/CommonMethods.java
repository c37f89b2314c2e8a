/*
 * Static helpers shared across screens: app start-up and resume setup, refreshing and broadcasting
 * the signed-in profile, a shared loading dialog, date, string and number formatting, and drawing
 * helpers for badges and icon backgrounds. Start-up runs initializeUser, which prepares fonts,
 * colors and auth preferences, records a launch event, then fetches the profile through
 * getMeFirst; initUserAfterResume is a lighter pass for resumed screens. Both fetch paths end in
 * updateCurrentUser, which replaces Bevy.me, saves its status and sends CURRENT_USER_UPDATE on the
 * local broadcast manager. Most helpers read Bevy.context, so it must be set before they run, and
 * the dialog, color and font fields are static state kept across activities.
 */
package is.melvedor.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.Toast;

import is.melvedor.android.lib.Auth.Auth;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.icon.FontAwesomeIcon;
import is.melvedor.android.lib.icon.IconicFontDrawable;
import is.melvedor.android.resources.pojo.UserViewProfile;
import is.melvedor.android.search.MiniUser;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.acra.ACRA;

public class CommonMethods {
    /**
     * Action name of the local broadcast sent by updateCurrentUser once the current user has been
     * replaced; receivers must register for this exact string.
     */
    public static final String CURRENT_USER_UPDATE = "CURRENT_USER_UPDATE";
    /**
     * Holds the dialog from the latest showLoading call; each call replaces the reference, so
     * hideLoading only reaches the most recent dialog.
     */
    private static ProgressDialog _mProgressDialog;
    /**
     * Font size values chosen by initSizes from screen density: 16 down to 8 on low-density
     * screens, 20 down to 12 otherwise.
     */
    private static int titleFont;
    public static int paraTitleFont;
    private static int normalTextFont;
    private static int smallFont;
    private static int tinyFont;
    /**
     * Filled by setDefaultColors from resources, and refilled on every initializeAppColor call.
     */
    public static int actionBarTopColor;
    public static int actionBarTopColorPressed;
    public static Drawable actionBarTopDrawable;
    /**
     * Loaded on the first initializeAppColor call and reused afterwards.
     */
    public static Animation fadeInAnimation;
    public static Animation fadeOutAnimation;
    public static final Pattern HTTP_REGEX = Pattern.compile("(http[s]?:\\/\\/){0,1}(www\\.){0,1}[a-zA-Z0-9\\.\\-]+\\.[a-zA-Z]{2,5}[\\.]{0,1}\\S*");
    public static boolean pictureDialogShown=false;
    public static String previousSearchText;

    /**
     * Full start-up sequence: ACRA init, fonts, default colors and auth preferences, then GA setup
     * and a launch event, then the profile fetch. Bevy.context is cast to Application, so it must
     * hold the Application object. The handler is only used to post the offline toast after
     * repeated failures.
     */
    public static void initializeUser(final Handler handler) {
        ACRA.init((Application) Bevy.context);

        BevyFont.initializeFonts();

        CommonMethods.initializeAppColor("");

        Auth.getInstance().getAuthPreferences();


        final GA ga = GA.getInstance();
        ga.init();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Bevy.context);
        // The "installed" key is absent on a fresh install and so reads true; it is then written
        // false, so only the first start sends the First Launch event.
        boolean firstLaunch = prefs.getBoolean("installed", true);
        if (firstLaunch) { // first launch
            GA.getInstance().sendEvent("bevydroid-app", "launch", "First Launch");
            prefs.edit().putBoolean("installed", false).apply();
        } else {
            GA.getInstance().sendEvent("bevydroid-app", "launch", "launch");
        }
        // Starts with a cached read and attempt count 1; getMeFirst handles the fresh follow-up
        // fetch and retries.
        getMeFirst(true, 1, handler);
    }

    /**
     * The status argument is not read: colors always reset to the defaults, and the fade
     * animations load only while still null.
     */
    public static void initializeAppColor(String status){
        setDefaultColors();

        if(fadeInAnimation==null){
            fadeInAnimation = AnimationUtils.loadAnimation(Bevy.context, android.R.anim.fade_in);
            fadeOutAnimation = AnimationUtils.loadAnimation(Bevy.context, android.R.anim.fade_out);
        }
    }

    /**
     * Resume path: recomputes font sizes and reloads auth preferences; with no current user held
     * in Bevy.me the app is restarted and nothing else runs.
     */
    public static void initUserAfterResume(){
        CommonMethods.initSizes();

        Auth.getInstance().getAuthPreferences();

        if (Bevy.me == null) {
            Bevy.restartApp(Bevy.context);
            return;
        }

        CommonMethods.initializeAppColor(Bevy.me.status);
        // Passes true as the cache flag; on failure it hands over to getMeFirst with a non-cached
        // attempt and a main-looper handler, so the offline toast can be shown on the UI thread.
        UserViewProfile.getMe(true, new ViewCallback<UserViewProfile>(null) {
            @Override
            public void onBefore() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void sendSuccessToUI(UserViewProfile data) {
                CommonMethods.updateCurrentUser(data);
            }

            @Override
            public void sendFailureToUI(String error) {
                getMeFirst(false, 1, new Handler(Looper.getMainLooper()));
            }

            @Override
            public void displaySuccess(UserViewProfile data) {
            }

            @Override
            public void displayFail(String error) {
            }
        });
    }

    /**
     * Reads the action bar color, its pressed shade and the state-list drawable from app
     * resources.
     */
    static void setDefaultColors(){
        actionBarTopColor = Bevy.context.getResources().getColor(R.color.bevy);
        actionBarTopColorPressed = Bevy.context.getResources().getColor(R.color.bevyOrangePressed);
        actionBarTopDrawable = Bevy.context.getResources().getDrawable(R.drawable.action_bar_orange_drawable_states);
    }

    /**
     * Does nothing unless a logged-in user id is set; otherwise fetches on a Timer thread with
     * zero delay. A success with cache true triggers one more fetch with cache false and the same
     * count, so a cached profile is followed by a fresh one. A failure retries with cache false
     * and count + 1 while count < 3; starting at 1, failures at counts 1 and 2 retry and the
     * failure at 3 posts the offline toast through handler.
     */
    private static void getMeFirst(final boolean cache, final int count, final Handler handler) {
        if (Bevy.LoggedInUserId != null) {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    UserViewProfile.getMe(cache, new ViewCallback<UserViewProfile>(null) {
                        @Override
                        public void onBefore() {
                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void sendSuccessToUI(UserViewProfile data) {
                            CommonMethods.updateCurrentUser(data);
                            if (cache)
                                getMeFirst(false, count, handler);
                        }

                        @Override
                        public void sendFailureToUI(String error) {
                            if (count < 3)
                                getMeFirst(false, count + 1, handler);
                            else
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Bevy.context, "You appear to be offline.\nMost Functionality are limited", Toast.LENGTH_SHORT).show();
                                    }
                                });
                        }

                        @Override
                        public void displaySuccess(UserViewProfile data) {
                        }

                        @Override
                        public void displayFail(String error) {
                        }
                    });
                }
            }, 0);
        }
    }


    /**
     * Builds a new indeterminate Holo light dialog with a custom spinner drawable and shows it.
     * Any exception is swallowed, so callers never see an error, and the field may then point at a
     * dialog that never appeared.
     */
    public static void showLoading(Context context, String message, boolean shouldCancel) {
        try {
            _mProgressDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
            _mProgressDialog.setMessage(message);
            _mProgressDialog.setCancelable(shouldCancel);
            _mProgressDialog.setIndeterminate(true);
            _mProgressDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.bevy_new_loading));
            _mProgressDialog.show();
        } catch (Exception ex) {

        }
    }

    /**
     * Does nothing if no dialog was ever created and ignores errors from dismiss. The field is not
     * cleared, so later calls dismiss the same dialog again.
     */
    public static void hideLoading() {
        try {
            if (_mProgressDialog != null) {
                _mProgressDialog.dismiss();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the string's characters with only the first one upper-cased, so "word" gives
     * {'W','o','r','d'}; null gives an empty array and an empty string gives an empty array too.
     */
    public static char[] getFirstLetterCapitalized(String s) {
        if (s == null)
            return new char[0];

        char[] c = s.toCharArray();
        if (c.length > 0)
            c[0] = Character.toUpperCase(c[0]);
        return c;
    }

    /**
     * Parses a UTC timestamp in the yyyy-MM-dd'T'HH:mm:ss.SSS'Z' form and returns an abbreviated
     * relative span to now from DateUtils. Null or empty input leaves the calendar at the current
     * time, so the span is about zero; unparseable input returns an empty string.
     */
    public static String timeElapsedAsRelativeTime(String date) {

        Calendar postedAt = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The Z in the pattern is a quoted literal, not a zone, so the zone has to be set here for
        // the value to be read as GMT.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

        if (date != null && !date.isEmpty()) {
            try {
                postedAt.setTime(formatter.parse(date));
            }
            catch (ParseException e) {
                e.printStackTrace();
                return "";
            }
        }

        long beginTime = postedAt.getTimeInMillis();
        long endTime = Calendar.getInstance().getTimeInMillis();

        // A one-second minimum resolution lets very recent times show in seconds rather than in a
        // coarser unit.
        return DateUtils.getRelativeTimeSpanString(beginTime, endTime, DateUtils.SECOND_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_ALL).toString();
    }

    /**
     * Uses the view's window token, so the view should be attached to a window for the keyboard to
     * close.
     */
    public static void hideKeyboard(View currentView) {
        InputMethodManager imm = (InputMethodManager) currentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
    }

    /**
     * Copies the current user's fields into a MiniUser: defaultPhoto becomes photo, areaOfStudy
     * becomes course and pledgeYear becomes graduationYear. Bevy.me must not be null.
     */
    public static MiniUser createMiniUserPojoFromUserViewProfilePojo() {
        MiniUser miniUser = new MiniUser();

        miniUser.id = Bevy.me.id;
        miniUser.firstName = Bevy.me.firstName;
        miniUser.lastName = Bevy.me.lastName;
        miniUser.photo = Bevy.me.defaultPhoto;
        miniUser.course = Bevy.me.areaOfStudy;
        miniUser.graduationYear = Bevy.me.pledgeYear;
        miniUser.status = Bevy.me.status;

        return miniUser;
    }

    /**
     * Draws text in white on a filled circle near the top-left of a copy of the bitmap resource,
     * as DashboardActivity does for the notification count on the bell; null or empty text returns
     * the plain drawable. Center and radius come from half the text bounds plus 10, passed through
     * convertFromDp: at density 2 with 20 by 20 bounds, both center coordinates and the radius are
     * (int)(20 × 2 + 0.5) = 40, and the baseline lands at 40 + 40 / 2 = 60.
     */
    public static Drawable writeOnDrawable(Context context, int drawableId, String text) {
        if (text == null || text.isEmpty()) {
            return context.getResources().getDrawable(drawableId);
        }

        // decodeResource gives an immutable bitmap, so it is copied as ARGB_8888 with mutable set
        // to true before a Canvas can draw on it.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        Paint paintOval = new Paint();
        paintOval.setStyle(Paint.Style.FILL);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(BevyFont.getTypeFace(BevyFont.ROBOTO_REGULAR));
        paint.setColor(context.getResources().getColor(R.color.white));
        paint.setTextSize(convertFromDp(30));
        paint.setTextAlign(Paint.Align.CENTER);
        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);

        paintOval.setColor(context.getResources().getColor(R.color.bevy));
        paintOval.setAntiAlias(true);

        Canvas canvas = new Canvas(bm);

        canvas.drawCircle((int) convertFromDp((textBounds.width() / 2) + 10), (int) convertFromDp((textBounds.height() / 2) + 10), (int) convertFromDp((textBounds.width() / 2) + 10), paintOval);

        int centerX = (int) convertFromDp((textBounds.width() / 2) + 10);
        int centerY = (int) convertFromDp((textBounds.height() / 2) + 10);

        // drawText places text by its baseline, so the y value is pushed half a radius below the
        // circle's center to bring the text down into the circle.
        canvas.drawText(text, centerX, centerY + (int) convertFromDp((textBounds.width() / 2) + 10) / 2, paint);

        return new BitmapDrawable(context.getResources(), bm);
    }

    /**
     * Finds toolbar children whose class string equals ImageButton's exactly, so subclasses do not
     * match, and makes each one call the activity's onBackPressed. Any exception during the scan
     * is ignored.
     */
    public static void setUpButtonToBack(final Toolbar toolbar, final Activity activity)
    {
        try
        {
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i).getClass().toString().equalsIgnoreCase(ImageButton.class.toString())) {
                    ImageButton upButton = (ImageButton) toolbar.getChildAt(i);
                    upButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.onBackPressed();
                        }
                    });
                }
            }
        }catch (Exception ex){}
    }

    /**
     * Replaces the current user, calls clearNulls and updateUserScore, stores detailed.status
     * under LOGGED_IN_USER_STATUS with a synchronous commit, resets colors, then broadcasts
     * CURRENT_USER_UPDATE. data and its detailed part must not be null. The broadcast comes last
     * so receivers already see the new Bevy.me.
     */
    public static void updateCurrentUser(UserViewProfile data) {
        Bevy.me = data;

        Bevy.me.clearNulls();
        UserViewProfile.updateUserScore();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Bevy.context).edit();
        editor.putString("LOGGED_IN_USER_STATUS", Bevy.me.detailed.status).commit();
        CommonMethods.initializeAppColor(Bevy.me.detailed.status);

        LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(new Intent(CURRENT_USER_UPDATE));
    }

    /**
     * month is 1-based, so 1 gives the locale's first month name; 0 or a negative value throws.
     */
    private static String getMonth(int month) {
        return new DateFormatSymbols().getMonths()[month - 1];
    }

    /**
     * Splits on dashes and returns the first three letters of the month name from the second part,
     * a dash, and the first part, so year-month-day input with month 03 gives Mar-<year> in an
     * English locale. Any failure, such as null input, no dash, a non-numeric month or one out of
     * range, returns an empty string.
     */
    public static String getDateFormat(String date) {
        String patchDate = "";
        try {
            String[] patchDateArray = date.split("-");
            String month = getMonth(Integer.parseInt(patchDateArray[1])).substring(0, 3);
            patchDate = month + "-" + patchDateArray[0];
        } catch (Exception e) {
        }
        return patchDate;
    }

    /**
     * Returns 0 instead of throwing for null or non-numeric input, so a parsed "0" and a failed
     * parse give the same result.
     */
    public static Integer parseInteger(String number) {
        Integer i = 0;

        try {
            i = Integer.valueOf(number);
        } catch (Exception ex) {
        }

        return i;
    }

    /*
        To init paint text size which is used
     */
    public static void initSizes() {

        DisplayMetrics dm = Bevy.context.getResources().getDisplayMetrics();
        Log.d("DMETRICS", "metric sizes");
        // Only DENSITY_LOW gets the smaller set; every other density, high ones included, falls to
        // the default sizes.
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                titleFont = 16;
                paraTitleFont = 14;
                normalTextFont = 12;
                smallFont = 10;
                tinyFont = 8;
                break;
            default:
                titleFont = 20;
                paraTitleFont = 18;
                normalTextFont = 16;
                smallFont = 14;
                tinyFont = 12;
                break;
        }

    }

    /**
     * Keeps account names that match the platform email pattern and skips later names that equal a
     * kept one ignoring case, so two accounts differing only in letter case give one entry, the
     * first seen.
     */
    public static ArrayList<String> fetchDeviceEmails() {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(Bevy.context).getAccounts();
        ArrayList<String> possibleEmails = new ArrayList<String>(accounts.length);
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                boolean shouldAdd = true;
                for (String email : possibleEmails) {
                    if (email.equalsIgnoreCase(account.name)) {
                        shouldAdd = false;
                    }
                }

                if (shouldAdd) {
                    possibleEmails.add(account.name);
                }
            }
        }
        return possibleEmails;
    }

    /**
     * Puts divider between elements, so {"a","b","c"} with ", " gives "a, b, c"; one element is
     * returned alone and an empty array gives an empty string. A null array throws.
     */
    public static String join(final String[] array, String divider) {
        if (array.length == 0) {
            return "";
        }

        String temp = array[0];
        for (int i = 1; i < array.length; i++) {
            temp += divider + array[i];
        }
        return temp;
    }

    /**
     * Scales by screen density and adds 0.5 so that a caller's (int) cast rounds to the nearest
     * pixel instead of truncating.
     */
    public static float convertFromDp(int dp) {
        final float scale = Bevy.context.getResources().getDisplayMetrics().density;
        // With density 2.0, dp 30 gives 30 × 2 + 0.5 = 60.5.
        return dp * scale + 0.5f;
    }

    /**
     * Maps the EXIF orientation tag to degrees: 90, 180 or 270 for the plain rotation values, and
     * 0 for normal, undefined, flipped or transposed orientations and for any read error.
     */
    public static int getPicRotation(String imgPath) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(imgPath);
            Integer orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    rotation = 0;
                    break;
                case ExifInterface.ORIENTATION_UNDEFINED:
                    rotation = 0;
                    break;
                default:
                    rotation = 0;
            }

        } catch (Exception e1) {
            rotation = 0;
        }

        return rotation;
    }

    /**
     * Returns a File only when the extension, taken from the path as MimeTypeMap reads a URL, is
     * pdf, doc or docx in any case and the length is at most 3 × 1024 × 1024 = 3,145,728 bytes;
     * otherwise it shows a toast and returns null.
     */
    public static java.io.File isValidDocOrPdf(Context context, String fileToUpload) {
        java.io.File requestedFile = null;

        String ext = MimeTypeMap.getFileExtensionFromUrl(fileToUpload);

        if (!(ext != null && (ext.equalsIgnoreCase("pdf") || ext.equalsIgnoreCase("doc")
                || ext.equalsIgnoreCase("docx")))) {
            Toast.makeText(context, "Only PDF/DOC/DOCX format allowed", Toast.LENGTH_SHORT).show();
        } else {
            // Size of the file in bytes
            long size = new java.io.File(fileToUpload).length();

            if (size > 0 && size > (3 * 1024 * 1024)) { // more than 3 MB
                Toast.makeText(context, "Upload file with in 3 MB", Toast.LENGTH_SHORT).show();
            } else {
                requestedFile = new java.io.File(fileToUpload);
            }
        }
        return requestedFile;
    }

    /**
     * White variant of the overload below.
     */
    public static IconicFontDrawable getFontIcon(Context context, FontAwesomeIcon icon) {
        return getFontIcon(context, icon, Color.WHITE);
    }

    /**
     * Builds a font icon drawable in the given color with no contour drawn.
     */
    public static IconicFontDrawable getFontIcon(Context context, FontAwesomeIcon icon, int color) {
        IconicFontDrawable drawable = new IconicFontDrawable(context);
        drawable.setIcon(icon);
        drawable.setIconColor(color);
        drawable.drawContour(false);

        return drawable;
    }

    /**
     * Builds the same white icon as getFontIcon and sets it as the view's background;
     * setBackground exists only from API 16, so older versions use setBackgroundDrawable.
     */
    public static void setFontIcon(Context context, View feedIcon, FontAwesomeIcon icon) {
        IconicFontDrawable drawable = new IconicFontDrawable(context);
        drawable.setIcon(icon);
        drawable.setIconColor(Color.WHITE);
        drawable.drawContour(false);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            feedIcon.setBackground(drawable);
        } else {
            feedIcon.setBackgroundDrawable(drawable);
        }
    }

}
