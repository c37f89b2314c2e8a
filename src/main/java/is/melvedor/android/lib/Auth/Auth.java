/*
 * Keeps the signed-in user's access and refresh tokens and user id in the default
 * SharedPreferences, and mirrors them in memory on a lazily created singleton. The sign-in paths
 * (Facebook, LinkedIn, LinkedIn existing-user check, and username/password) each send credentials,
 * store the returned token pair through putAuthPreferences, and then fetch the current profile
 * with UserViewProfile.getMe. A successful profile fetch stores the user id through
 * putSignedInUserId, and a failed one wipes both. refreshAuthToken and performSilentAuthentication
 * trade the refresh token for a new pair and share one static attempt counter. Every write reloads
 * state through getAuthPreferences, which also rebuilds Bevy.me and Bevy.LoggedInUserId, while
 * resetEveryThing and signOut clear it all.
 */
package is.melvedor.android.lib.Auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;

import is.melvedor.android.Bevy;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.Util.AuthApiInterface;
import is.melvedor.android.Util.Environment;
import is.melvedor.android.Util.ServiceGenerator;
import is.melvedor.android.lib.FacebookLogin;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.LinkedInLogin;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.db.DB;
import is.melvedor.android.lib.handlers.json.Deserializer;
import is.melvedor.android.lib.http.AuthCallback;
import is.melvedor.android.lib.http.EndPoint;
import is.melvedor.android.lib.http.Request;
import is.melvedor.android.resources.pojo.UserViewProfile;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Instance state holds the tokens and preference handles; the static sign-in helpers reach it
 * through getInstance, so they all read and write the same singleton.
 */
public class Auth {

//Constants
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    /**
     * Instance field, sent as a request header by the social sign-in adapters and as a parameter
     * by the refresh and password paths.
     */
    public final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    /**
     * These names serve twice: as request parameter or header names, and, for the access token,
     * refresh token and user id, as SharedPreferences keys.
     */
    public final String CLIENT_ID_PARAM_NAME = "client_id";
    public final String CLIENT_SECRET_PARAM_NAME = "client_secret";
    public final String REFRESH_TOKEN_PARAM_NAME = "refresh_token";
    public final String ACCESS_TOKEN_PARAM_NAME = "access_token";
    public final String USER_ID_PARAM_NAME = "user_id";
    public final String GRANT_TYPE_PARAM_NAME = "grant_type";
    public final String GRANT_TYPE_PASSWORD = "password";
    /**
     * Same text as REFRESH_TOKEN_PARAM_NAME, but used as the grant_type value rather than as a
     * key.
     */
    public final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";

    /**
     * Used only by createSyncAccount to find or create the device account.
     */
    public final String ACCOUNT_TYPE = "melvedor.is";
    public final String ACCOUNT = "Bevy";

    /**
     * Keys for the cached profile fields that getAuthPreferences reads back into Bevy.me; this
     * class only reads and removes them.
     */
    public final String LOGGED_IN_USER_ID = "LOGGED_IN_USER_ID";
    public final String LOGGED_IN_FIRST_NAME = "LOGGED_IN_USER_FIRST_NAME";
    public final String LOGGED_IN_LAST_NAME = "LOGGED_IN_USER_LAST_NAME";
    public final String LOGGED_IN_USER_PHOTO = "LOGGED_IN_USER_PHOTO";
    public final String LOGGED_IN_USER_STATUS = "LOGGED_IN_USER_STATUS";
    public static final String LOGGED_IN_USER_FIRST_RUN = "LOGGED_IN_FIRST_RUN";

    private final String AUTH_STORE_VERSION = "AUTH_VERSION";

    /**
     * Both counter checks use equality with this cap and test before incrementing, so the counter
     * never passes 10.
     */
    public static final int SILENT_AUTH_MAX_HIT_COUNT =  10;
    /**
     * Shared by refreshAuthToken and the silent-auth callback. Each one increments it on an
     * attempt or error and resets it on success.
     */
    private static int silentAuthHitCount = 0;

    //confirmation pending
    public static final int ACCOUNT_NOT_CONFIRMED = 3;

    /**
     * In-memory copies loaded by getAuthPreferences; REFRESH_TOKEN is forced to null whenever the
     * stored access token is missing.
     */
    public String REFRESH_TOKEN = null;
    public String ACCESS_TOKEN = null;

    /**
     * While true, getAuthPreferences skips rebuilding Bevy.me and the user id. Each token request
     * sets it and clears it when that request ends.
     */
    public Boolean AuthenticationInProgress = false;
    /**
     * While true, performFBLogin returns at once. It is cleared on request failure and when the
     * Facebook profile callback finishes.
     */
    public Boolean isFacebookAuthInProgress = false;

    //singleton instance
    private static Auth authSingletonInstance = null;

    //account manager
    private AccountManager accountManager;

    //prefs
    private SharedPreferences pref;
    /**
     * Reassigned from pref.edit() on every write, so no edit is carried over between calls.
     */
    private SharedPreferences.Editor prefEdit;

    /**
     * The first call builds the instance and loads stored tokens. That load goes through
     * getAccountManager and needs Bevy.context already set.
     */
    public static Auth getInstance(){
        if(authSingletonInstance == null){
            authSingletonInstance = new Auth();
            authSingletonInstance.getAuthPreferences();
        }
        return authSingletonInstance;
    }

    /**
     * Facebook sign-in: posts facebookBody, checks and stores the token pair, then fetches the
     * profile. The result reaches viewCallback only as sendSuccessToUI or sendFailureToUI with an
     * empty string.
     */
    public static void performFBLogin(final FacebookLogin facebookBody, final ViewCallback<String> viewCallback) {
        final Auth instance = getInstance();

        if (instance.isFacebookAuthInProgress)
            return;

        GA.getInstance().sendEvent("bevydroid-app", "facebook", "login_init");
        // A fresh adapter is built per call against the production base URL, with the client id
        // and secret added as headers to every request.
        RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint(Environment.PRODUCTION.getBaseUrl())
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader(getInstance().CLIENT_ID_PARAM_NAME, CLIENT_ID);
                        request.addHeader(getInstance().CLIENT_SECRET_PARAM_NAME, getInstance().CLIENT_SECRET);
                    }
                })
                .build();
        AuthApiInterface apiService = restAdapter.create(AuthApiInterface.class);

        // Called before the request is queued, so the caller's onBefore always comes before any
        // result or onFinish.
        viewCallback.onBefore();

        apiService.performFacebookAuth(facebookBody,new Callback<JsonObject>() {
            @Override
            public void success(JsonObject obj, Response response) {
                // With a null body, neither success nor failure is reported; the caller only gets
                // onFinish below.
                if (obj != null) {
                    final Token token = (Token) Deserializer.jsonToObj(obj, Token.class);
                    // Both tokens must be present and non-empty. Returning here skips the onFinish
                    // call at the end of success, so it is made before returning.
                    if (token.accessToken == null || token.refreshToken == null
                            || token.accessToken.isEmpty() || token.refreshToken.isEmpty()) {
                        Toast.makeText(viewCallback.getContext(), "Cant sign up with facebook", Toast.LENGTH_SHORT).show();
                        viewCallback.sendFailureToUI("");
                        viewCallback.onFinish();
                        return;
                    }

                    // Stored before getMe so the pair is persisted first; the profile callbacks
                    // below either add the user id or wipe the pair.
                    instance.putAuthPreferences(token);
                    GA.getInstance().sendEvent("bevydroid-app", "facebook", "login_success");
                    // The profile callback chain: sendSuccessToUI records the user and stores the
                    // id, then super leads to displaySuccess, which reports success to the outer
                    // viewCallback.
                    UserViewProfile.getMe(new ViewCallback<UserViewProfile>(viewCallback.getContext()) {

                        @Override
                        public void onFinish() {
                            instance.isFacebookAuthInProgress = false;
                        }

                        @Override
                        public void onBefore() {
                        }

                        @Override
                        public void displaySuccess(UserViewProfile data) {
                            viewCallback.sendSuccessToUI("");
                        }

                        @Override
                        public void sendSuccessToUI(UserViewProfile data) {

                            // The current user is updated before the id is stored, because
                            // putSignedInUserId reloads Bevy.me from preferences only when
                            // something is missing.
                            CommonMethods.updateCurrentUser(data);

                            instance.putSignedInUserId(String.valueOf(data.id));

                            super.sendSuccessToUI(data);
                        }

                        @Override
                        public void displayFail(String errors) {
                            viewCallback.sendFailureToUI("");
                        }

                        @Override
                        public void sendFailureToUI(String errors) {
                            // Writes the fields of a fresh Token over the stored pair and clears
                            // the user id, so a failed profile fetch does not leave a
                            // half-signed-in state.
                            instance.putAuthPreferences(new Token());
                            instance.putSignedInUserId(null);
                            super.sendFailureToUI(errors);
                        }
                    });
                }

                // Runs once getMe has been called, not inside the profile callbacks; success or
                // failure reaches the caller through those callbacks.
                viewCallback.onFinish();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success", "Response : Failure " + error.getMessage());
                viewCallback.sendFailureToUI("");
                // The in-progress flag is cleared before onFinish so a retry started from onFinish
                // is not rejected.
                instance.isFacebookAuthInProgress = false;
                viewCallback.onFinish();
            }
        });
    }

        /**
         * LinkedIn sign-in follows the Facebook path, but it has no in-progress guard and passes
         * the error message on failure.
         */
        public static void performLinkedInLogin(final LinkedInLogin linkedInBody, final ViewCallback<String> viewCallback) {
            final Auth instance = getInstance();
            GA.getInstance().sendEvent("bevydroid-app", "linkedin", "login_init");
            RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.NONE)
                    .setEndpoint(Environment.PRODUCTION.getBaseUrl())
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            request.addHeader(getInstance().CLIENT_ID_PARAM_NAME, CLIENT_ID);
                            request.addHeader(getInstance().CLIENT_SECRET_PARAM_NAME, getInstance().CLIENT_SECRET);
                        }
                    })
                    .build();
            AuthApiInterface apiService = restAdapter.create(AuthApiInterface.class);

            viewCallback.onBefore();

            apiService.performLinkedInAuth(linkedInBody,new Callback<JsonObject>() {
                @Override
                public void success(JsonObject obj, Response response) {
                    if (obj != null) {
                        final Token token = (Token) Deserializer.jsonToObj(obj, Token.class);
                        // Both tokens must be present and non-empty. onFinish is called before the
                        // early return because the one at the end of success is skipped.
                        if (token.accessToken == null || token.refreshToken == null
                                || token.accessToken.isEmpty() || token.refreshToken.isEmpty()) {
                            Toast.makeText(viewCallback.getContext(), "Cant sign up with linked in", Toast.LENGTH_SHORT).show();
                            viewCallback.sendFailureToUI("");
                            viewCallback.onFinish();
                            return;
                        }

                        instance.putAuthPreferences(token);
                        GA.getInstance().sendEvent("bevydroid-app", "linkedin", "login_success");
                        UserViewProfile.getMe(new ViewCallback<UserViewProfile>(viewCallback.getContext()) {

                            // Left empty here, so this profile fetch touches no flag on this
                            // class.
                            @Override
                            public void onFinish() {
                            }

                            @Override
                            public void onBefore() {
                            }

                            @Override
                            public void displaySuccess(UserViewProfile data) {
                                viewCallback.sendSuccessToUI("");
                            }

                            @Override
                            public void sendSuccessToUI(UserViewProfile data) {

                                CommonMethods.updateCurrentUser(data);

                                instance.putSignedInUserId(String.valueOf(data.id));

                                super.sendSuccessToUI(data);
                            }

                            @Override
                            public void displayFail(String errors) {
                                viewCallback.sendFailureToUI("");
                            }

                            @Override
                            public void sendFailureToUI(String errors) {
                                instance.putAuthPreferences(new Token());
                                instance.putSignedInUserId(null);
                                super.sendFailureToUI(errors);
                            }
                        });
                    }

                    viewCallback.onFinish();
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.d("Success", "Response : Failure " + error.getMessage());
                    // The failure text is prefixed, for example "errorType timeout" for an error
                    // message of "timeout".
                    viewCallback.sendFailureToUI("errorType " + error.getMessage());
                    viewCallback.onFinish();
                }
            });
        }

        /**
         * LinkedIn check for an existing account, sent as a POST form through Request rather than
         * Retrofit. The caller's onBefore and onFinish are forwarded from the Request callback
         * instead of being called directly.
         */
        public static void performLinkedInLoginForExistingUser(String linkedinId, String clientId, final ViewCallback<String> viewCallback){
            final Auth instance = getInstance();
            GA.getInstance().sendEvent("bevydroid-app", "linkedin", "login_init");

            Request<JsonObject> post = new Request<>(viewCallback.getContext(),EndPoint.LINKEDIN_USER_CHECK,
                    setLinkedInUserCheckParam(linkedinId,clientId),JsonObject.class,new is.melvedor.android.lib.http.Callback<JsonObject>() {
                @Override
                public void onBefore() {
                    viewCallback.onBefore();
                }

                @Override
                public void onSuccess(JsonObject obj) {
                    final Token token = (Token) Deserializer.jsonToObj(obj, Token.class);
                    // On missing tokens only failure is reported; onFinish is left to the Request
                    // callback's onFinish below.
                    if (token.accessToken == null || token.refreshToken == null
                            || token.accessToken.isEmpty() || token.refreshToken.isEmpty()) {
                        Toast.makeText(viewCallback.getContext(), "Cant sign up with linked in", Toast.LENGTH_SHORT).show();
                        viewCallback.sendFailureToUI("");
                        return;
                    }

                    instance.putAuthPreferences(token);
                    GA.getInstance().sendEvent("bevydroid-app", "linkedin", "login_success");
                    UserViewProfile.getMe(new ViewCallback<UserViewProfile>(viewCallback.getContext()) {

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onBefore() {
                        }

                        @Override
                        public void displaySuccess(UserViewProfile data) {
                            viewCallback.sendSuccessToUI("");
                        }

                        @Override
                        public void sendSuccessToUI(UserViewProfile data) {

                            CommonMethods.updateCurrentUser(data);

                            instance.putSignedInUserId(String.valueOf(data.id));

                            super.sendSuccessToUI(data);
                        }

                        @Override
                        public void displayFail(String errors) {
                            viewCallback.sendFailureToUI("");
                        }

                        @Override
                        public void sendFailureToUI(String errors) {
                            instance.putAuthPreferences(new Token());
                            instance.putSignedInUserId(null);
                            super.sendFailureToUI(errors);
                        }
                    });
                }

                @Override
                public void onError(int errorMsg, String errorType) {
                    viewCallback.sendFailureToUI("errorType " + errorType);
                }

                @Override
                public void onFinish() {
                    viewCallback.onFinish();
                }
            }
            );
            // The request is only built above; nothing goes out until send.
            post.send("POST");
        }

        /**
         * The body keys are "linkedin" and "client_id". The client id comes from the caller, not
         * from CLIENT_ID.
         */
        private static HashMap<String,String> setLinkedInUserCheckParam(String linkedin_id, String clientId){
            HashMap<String,String> temp = new HashMap<>();
            temp.put("linkedin",linkedin_id);
            temp.put("client_id", clientId);
            return temp;
        }

    /**
     * Mutates the map it receives and returns it, so callers can chain it or ignore the return
     * value.
     */
    public HashMap<String,String> setClientParams(HashMap<String,String> option){
        option.put(CLIENT_ID_PARAM_NAME,CLIENT_ID);
        option.put(CLIENT_SECRET_PARAM_NAME,CLIENT_SECRET);
        return option;
    }

    /**
     * Puts the current in-memory access token, which is null if no one is signed in.
     */
    public HashMap<String,String> setAuthParams(HashMap<String,String> option){
        option.put(ACCESS_TOKEN_PARAM_NAME,ACCESS_TOKEN);
        return option;
    }

    /**
     * Gives a new map with three entries: client id, client secret and access token, in that order
     * of insertion.
     */
    public HashMap<String,String> getHttpAuthParams(){
        HashMap<String,String> option = new HashMap<>();
        option = setClientParams(option);
        return setAuthParams(option);
    }

    /**
     * Result handler for fetchAuthToken. It reports to the given Response through
     * silentAuthSuccess or silentAuthFail, and clears AuthenticationInProgress in onFinish.
     */
    private is.melvedor.android.lib.http.Callback<Token> authCallback(final is.melvedor.android.lib.http.Response response){
        return new is.melvedor.android.lib.http.Callback<Token>() {
            @Override
            public void onBefore() {}

            @Override
            public void onSuccess(Token obj) {
                // Any successful response resets the shared counter, but the token is stored and
                // success reported only when it carries an access token; otherwise failure is reported.
                silentAuthHitCount = 0;
                if(obj.accessToken !=null){
                    ACCESS_TOKEN = obj.accessToken;
                    REFRESH_TOKEN = obj.refreshToken;
                    putAuthPreferences(obj);
                    response.silentAuthSuccess();
                }else{
                    response.silentAuthFail();
                }
            }

            @Override
            public void onError(int errorType, String errorMsg) {
                // Counting from 0, errors one to ten each increment and report failure; the
                // eleventh error in a row finds the count at 10 and signs out instead.
                if(silentAuthHitCount == SILENT_AUTH_MAX_HIT_COUNT){
                    // Signing out uses Bevy.context, so it also works when the request's context
                    // is gone.
                    signOut(Bevy.context);
                }else{
                    silentAuthHitCount++;
                    response.silentAuthFail();
                }
            }

            @Override
            public void onFinish() {
                // Clears the flag set by fetchAuthToken whatever the outcome.
                AuthenticationInProgress = false;
            }
        };
    }

    //fetch params from the hashmap and send params to request class
    //to perform silent authentication
    private void fetchAuthToken(Context context,HashMap<String,String> option,is.melvedor.android.lib.http.Response obj){
        // Set before sending so getAuthPreferences does not rebuild Bevy.me from half-updated
        // preferences while the request runs.
        AuthenticationInProgress = true;
        Request<Token> authRequest = new Request<>(context,EndPoint.TOKEN,option,Token.class,authCallback(obj));
        // GET is set on the request before sendAuth, so the refresh-token parameters go out with a
        // GET.
        authRequest.method = "GET";
        authRequest.sendAuth();
    }

    /**
     * Stops making requests once the shared counter is at 10. A failure only clears the flag and
     * leaves the count raised, so after ten failed refreshes in a row with no success, later calls
     * return at once.
     */
    public void refreshAuthToken(){
        if (silentAuthHitCount == SILENT_AUTH_MAX_HIT_COUNT) {
            return;
        }

        silentAuthHitCount++;
        AuthenticationInProgress = true;

        // No header interceptor here, because the client id and secret go as call arguments.
        RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint(Environment.PRODUCTION.getBaseUrl())
                .build();
        AuthApiInterface apiService = restAdapter.create(AuthApiInterface.class);

        // Cached rows are dropped before the request is sent, so they are gone whether or not the
        // refresh succeeds.
        DB.get().execSqlAsync("delete from cache");

        apiService.performSilentAuth(GRANT_TYPE_REFRESH_TOKEN, REFRESH_TOKEN, CLIENT_ID, CLIENT_SECRET, new Callback<Token>() {
            @Override
            public void success(Token obj, Response response) {
                if (obj != null) {
                    Log.d("Auth token", "" + obj.expiresIn);
                    // The fields are assigned directly because putAuthPreferences reloads them
                    // only when a token or Bevy.me is missing.
                    Auth.this.ACCESS_TOKEN = obj.accessToken;
                    Auth.this.REFRESH_TOKEN = obj.refreshToken;
                    putAuthPreferences(obj);
                    silentAuthHitCount = 0;
                    AuthenticationInProgress = false;
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success","Response : Failure " + error.getMessage());
                AuthenticationInProgress = false;
            }
        });
    }

    //method to perform silent authentication
    public void performSilentAuthentication(Context context,is.melvedor.android.lib.http.Response obj){
        // The silent path goes through Request and reports to obj, while refreshAuthToken uses
        // Retrofit and reports to no one.
        HashMap<String,String> option = getSilentAuthParams();
        fetchAuthToken(context,option,obj);
    }

    //this is for silent auth
    private HashMap<String,String> getSilentAuthParams(){
        // Refresh-token grant with the in-memory refresh token; if none is loaded, the value
        // stored is null.
        HashMap<String,String> option = new HashMap<>();
        option.put(GRANT_TYPE_PARAM_NAME,GRANT_TYPE_REFRESH_TOKEN);
        option.put(REFRESH_TOKEN_PARAM_NAME, REFRESH_TOKEN);
        option.put(CLIENT_ID_PARAM_NAME,CLIENT_ID);
        option.put(CLIENT_SECRET_PARAM_NAME,CLIENT_SECRET);
        return option;
    }

    //this is for normal auth
    public void performNormalAuthentication(final Activity context,final String userName, final String password, final AuthCallback callback){
        // Password sign-in. It reports signInSuccess only after the profile fetch succeeds,
        // signInFail with ACCOUNT_NOT_CONFIRMED when the reply has no access token, and signInFail
        // when the request fails.
        AuthenticationInProgress = true;

        AuthApiInterface apiService =  ServiceGenerator.createService(AuthApiInterface.class);
        // Cached rows are cleared before a new user signs in, so data from a previous session is
        // not reused.
        DB.get().execSqlAsync("delete from cache");
        apiService.performNormalAuth(getNormalAuthParams(userName,password),
                new Callback<Token>() {

            @Override
            public void success(Token obj, Response response) {
                if (obj != null) {
                    Log.d("Auth token", "" + obj.expiresIn);
                    // A reply without an access token is taken as an unconfirmed account: nothing
                    // is stored and the caller gets ACCOUNT_NOT_CONFIRMED, which is 3.
                    if (obj.accessToken != null) {
                        putAuthPreferences(obj);
                        AuthenticationInProgress = false;
                        try {
                            // A server message is shown in a dialog. It is posted to the main
                            // looper so show runs on the UI thread, whichever thread this callback
                            // is on.
                            if(obj.message!=null) {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                                builder.setCancelable(true);
                                builder.setTitle("Bevy");
                                builder.setMessage(obj.message);
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        builder.show();
                                    }
                                });
                            }
                        } catch (Exception e){
                            Log.d("MYEXception", e.getMessage());
                        }
                        // Mirrors the social sign-in chain, but reports to the AuthCallback:
                        // displaySuccess calls signInSuccess and displayFail calls signInFail.
                        UserViewProfile.getMe(new ViewCallback<UserViewProfile>(context) {
                            @Override
                            public void onFinish() {
                                Log.d("Failed", "Failed");
                            }

                            @Override
                            public void onBefore() {
                                Log.d("Before", "Before");
                            }

                            @Override
                            public void displaySuccess(UserViewProfile data) {
                                callback.signInSuccess();
                                Log.d("Success", "Success");
                            }

                            @Override
                            public void sendSuccessToUI(UserViewProfile data) {
                                CommonMethods.updateCurrentUser(data);

                                putSignedInUserId(String.valueOf(data.id));

                                super.sendSuccessToUI(data);
                            }

                            @Override
                            public void displayFail(String errors) {
                                callback.signInFail(2);
                                Log.d("Fail", "Failed");
                            }

                            @Override
                            public void sendFailureToUI(String errors) {
                                putAuthPreferences(new Token());
                                putSignedInUserId(null);
                                super.sendFailureToUI(errors);

                            }
                        });
                        // Logged once the tokens are stored, before the profile result is known.
                        GA.getInstance().sendEvent("bevydroid-app", "login", "login_success");
                    } else {
                        AuthenticationInProgress = false;
                        callback.signInFail(ACCOUNT_NOT_CONFIRMED);
                    } // end if
                } // end outer if
            } // end success method

            @Override
            public void failure(RetrofitError error) {
                Log.d("Success","Response : Failure " + error.getMessage());
                // A failed request clears any previously stored pair and user id.
                putAuthPreferences(new Token());
                putSignedInUserId(null);
                callback.signInFail(error.hashCode());
                GA.getInstance().sendEvent("bevydroid-app", "login", "login_fail");
            }
        });
    }

    /**
     * Password-grant parameters; the username and password are sent as given, with no trimming or
     * checks.
     */
    private HashMap<String,String> getNormalAuthParams(String userName, String password){
        HashMap<String,String> option = new HashMap<>();
        option.put(GRANT_TYPE_PARAM_NAME,GRANT_TYPE_PASSWORD);
        option.put(CLIENT_ID_PARAM_NAME,CLIENT_ID);
        option.put(CLIENT_SECRET_PARAM_NAME,CLIENT_SECRET);
        option.put("username", userName);
        option.put("password", password);
        return option;
    }

    /**
     * Reuses the account when exactly one of ACCOUNT_TYPE exists. With none, or more than one, it
     * adds a new account with no password and no extras.
     */
    private void createSyncAccount(Context context){
        accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        if(accounts.length==1){
            Account mBevyAccount = accounts[0];
        }else{
            Account newAccount = new Account(ACCOUNT,ACCOUNT_TYPE);
            accountManager.addAccountExplicitly(newAccount,null,null);
        }
    }

    //prefs
    public void getAuthPreferences(){
        // Reloads only when a token or Bevy.me is missing. With both tokens and Bevy.me present,
        // it returns without reading preferences, even if they have changed.
        if (ACCESS_TOKEN == null || REFRESH_TOKEN == null || Bevy.me == null) {
            String refreshToken;
            getAccountManager();
            try {

                ACCESS_TOKEN = pref.getString(ACCESS_TOKEN_PARAM_NAME, null);
                refreshToken = pref.getString(REFRESH_TOKEN_PARAM_NAME, null);
                // The refresh token is kept only when an access token is stored too, so a lone
                // refresh token counts as signed out.
                if (ACCESS_TOKEN != null) {
                    REFRESH_TOKEN = refreshToken;
                } else {
                    REFRESH_TOKEN = null;
                }

                // Profile state is rebuilt only with a refresh token and no request in flight;
                // otherwise only the user id is cleared.
                if (REFRESH_TOKEN != null && !AuthenticationInProgress) {

                    Bevy.LoggedInUserId = pref.getString(USER_ID_PARAM_NAME, null);
                    // Names and photo default to empty strings, while the user id defaults to
                    // null.
                    Bevy.me = new UserViewProfile(pref.getString(LOGGED_IN_USER_ID, null));
                    Bevy.me.firstName = pref.getString(LOGGED_IN_FIRST_NAME, "");
                    Bevy.me.lastName = pref.getString(LOGGED_IN_LAST_NAME, "");
                    Bevy.me.defaultPhoto = pref.getString(LOGGED_IN_USER_PHOTO, "");
                    String status = pref.getString(LOGGED_IN_USER_STATUS, "");

                    // The stored status string, empty if none, is passed on to set the app's
                    // colour.
                    CommonMethods.initializeAppColor(status);

                } else {
                    Bevy.LoggedInUserId = null;
                }
            } catch (Exception e){
                // Any failure while reading resets all three in-memory values, so a bad store
                // reads as signed out.
                ACCESS_TOKEN = null;
                REFRESH_TOKEN = null;
                Bevy.LoggedInUserId = null;
            }
        }
    }

    /**
     * apply updates the in-memory preferences at once, so the getAuthPreferences call that follows
     * sees the new pair whenever it reloads.
     */
    public void putAuthPreferences(Token obj){
        getAccountManager();
        prefEdit = pref.edit();
        prefEdit.putString(ACCESS_TOKEN_PARAM_NAME,obj.accessToken);
        prefEdit.putString(REFRESH_TOKEN_PARAM_NAME, obj.refreshToken);
        prefEdit.apply();
        getAuthPreferences();
    }

    /**
     * A null userId stores null under the key; afterwards getAuthPreferences sets
     * Bevy.LoggedInUserId from it when it reloads.
     */
    public void putSignedInUserId(String userId){
        getAccountManager();
        prefEdit = pref.edit();
        prefEdit.putString(USER_ID_PARAM_NAME, userId);
        prefEdit.apply();
        getAuthPreferences();
    }

    /**
     * The device account is ensured only while accountManager is unset, but pref is fetched again
     * on every call.
     */
    private void getAccountManager(){
        if(accountManager == null) createSyncAccount(Bevy.context);
        pref = PreferenceManager.getDefaultSharedPreferences(Bevy.context);
    }

    /**
     * Clears stored and in-memory state first, then Ion's response and bitmap caches when present,
     * and restarts the app last.
     */
    public void signOut(Context context){
        resetEveryThing();
        if (Ion.getDefault(Bevy.context).getCache() != null) {
            Ion.getDefault(Bevy.context).getCache().clear();
        }
        if (Ion.getDefault(Bevy.context).getBitmapCache() != null) {
            Ion.getDefault(Bevy.context).getBitmapCache().clear();
        }
        Bevy.restartApp(Bevy.context);
    }

    /**
     * pref is set by the first load in getInstance. The token fields, Bevy.me and
     * Bevy.LoggedInUserId in memory are cleared too.
     */
    public void resetEveryThing(){
        prefEdit = pref.edit();
        prefEdit.remove(USER_ID_PARAM_NAME);
        prefEdit.remove(ACCESS_TOKEN_PARAM_NAME);
        prefEdit.remove(REFRESH_TOKEN_PARAM_NAME);
        prefEdit.remove(USER_ID_PARAM_NAME);
        prefEdit.remove(LOGGED_IN_USER_ID);
        prefEdit.remove(LOGGED_IN_FIRST_NAME);
        prefEdit.remove(LOGGED_IN_LAST_NAME);
        prefEdit.remove(LOGGED_IN_USER_PHOTO);
        prefEdit.remove(LOGGED_IN_USER_STATUS);
        prefEdit.remove(LOGGED_IN_USER_FIRST_RUN);
        prefEdit.apply();
        // Setting Bevy.me to null as well makes the next getAuthPreferences call reload from the
        // now-empty preferences.
        ACCESS_TOKEN = REFRESH_TOKEN = null;
        Bevy.me = null;
        Bevy.LoggedInUserId = null;
        DB.get().execSql("delete from cache");
    }

    /**
     * All three values must be present. For example, tokens stored but no user id yet, before the
     * profile fetch succeeds, count as not signed in.
     */
    public boolean isSignedIn(Context context) {
        getAuthPreferences();
        if(ACCESS_TOKEN != null && REFRESH_TOKEN != null && Bevy.LoggedInUserId != null) return true;
        return false;
    }

}
