/*
 * Models one language entry on a user's profile and talks to the server through the Retrofit
 * UserApiInterface built by ServiceGenerator, not the Request class used by awards and
 * certifications. add posts this entry for a given user, update and delete address it by id, and
 * the static search looks up language names. Changes that succeed broadcast a local "language"
 * intent, refresh cached data through BevyService and log an analytics event; search only relays
 * the raw JsonArray. Every call starts with the ViewCallback's onBefore and, when a reply is
 * handled, ends with onFinish.
 */
package is.melvedor.android.resources.user;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.Bevy;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.Util.ServiceGenerator;
import is.melvedor.android.Util.UserApiInterface;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.service.BevyService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserProfileLanguages extends APIResult{

    private final static int DEFAULT_CACHE_TIMEOUT = 5 * 60;
    /**
     * Action of the local broadcast sent after add, update or delete succeeds.
     */
    public final static String LANGUAGE_UPDATE = "language";

    @Expose
    @SerializedName( "name" )
    public String name;

    @Expose
    @SerializedName( "level" )
    public String level;

    @Expose
    @SerializedName( "id" )
    public String id;

    /**
     * userId picks whose profile gets the entry, but the later profile reload always targets
     * Bevy.LoggedInUserId.
     */
    public void add( String userId, final ViewCallback<UserProfileLanguages> callback ) {

        UserApiInterface userApiInterface = ServiceGenerator.createService( UserApiInterface.class );

        callback.onBefore();
        userApiInterface.addUserLanguage( userId, this, new Callback<UserProfileLanguages>() {


            @Override
            public void success( UserProfileLanguages data, Response response ) {
                if ( data != null ) {
                    Log.d( "", "Response : Success " + data.toString() );

                    Intent intent = new Intent(LANGUAGE_UPDATE);
                    LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);

                    // The UI gets the result before the profile reload is requested and before
                    // onFinish.
                    callback.sendSuccessToUI( data );
                    BevyService.reloadProfileData(Bevy.LoggedInUserId);
                    GA.getInstance().sendEvent("bevydroid-user", "update_profile", "add_new_language");
                    callback.onFinish();
                }
            }

            @Override
            public void failure( RetrofitError error ) {
                Log.d( "Success", "Response : Failure " + error.getMessage() );
                callback.sendFailureToUI( null );
                callback.onFinish();
            }
        } );
    }

    /**
     * Static, since it needs no entry: the typed name and the fixed 10000 go to
     * searchLanguageList, and the reply reaches the UI unparsed.
     */
    public static void search( String name, final ViewCallback<JsonArray> callback ) {
        UserApiInterface userApiInterface = ServiceGenerator.createService( UserApiInterface.class );

        callback.onBefore();
        userApiInterface.searchLanguageList( name, 10000, new Callback<JsonArray>() {
            @Override
            public void success( JsonArray data, Response response ) {
                if ( data != null ) {
                    Log.d( "", "Response : Success " + data.toString() );
                    callback.sendSuccessToUI( data );
                    callback.onFinish();
                }
            }

            @Override
            public void failure( RetrofitError error ) {
                Log.d( "Success", "Response : Failure " + error.getMessage() );
                callback.sendFailureToUI( null );
                callback.onFinish();

            }
        } );
    }

    /**
     * Wraps the request in a "Deleting..." loading dialog opened on the callback's context; it is
     * hidden on success and on failure.
     */
    public void delete( final ViewCallback<APIResult> callback ) {
        UserApiInterface userApiInterface = ServiceGenerator.createService( UserApiInterface.class );


        // Shown before onBefore runs, and hidden only after onFinish on both paths.
        CommonMethods.showLoading(callback.getContext(), "Deleting...",true);
        callback.onBefore();
        userApiInterface.deleteUserLanguage(String.valueOf(id), new Callback<APIResult>() {
            @Override
            public void success(APIResult data, Response response) {
                if ( data != null ) {
                    Log.d( "", "Response : Success " + data.toString() );
                    Intent intent = new Intent(LANGUAGE_UPDATE);
                    LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);

                    callback.sendSuccessToUI( data );
                    // Reloads just this language, keyed by UserProfileLanguages.this.id of the
                    // deleted entry, rather than the whole profile as add does.
                    BevyService.reloadLanguageData(Bevy.LoggedInUserId, UserProfileLanguages.this.id);
                    GA.getInstance().sendEvent("bevydroid-user", "update_profile", "delete_language");
                    callback.onFinish();
                    CommonMethods.hideLoading();
                } else {
                    // A delete answered with no content still counts as done.
                    success(new APIResult(), response);
                }
            }

            @Override
            public void failure( RetrofitError error ) {
                Log.d( "Success", "Response : Failure " + error.getMessage() );
                callback.sendFailureToUI( null );
                callback.onFinish();
                CommonMethods.hideLoading();
            }
        } );
    }

    /**
     * Sends this entry as the body to updateUserLanguage, keyed by its id; the reply is read as a
     * plain APIResult, not as a language.
     */
    public void update(final ViewCallback<APIResult> callback ) {
        UserApiInterface userApiInterface = ServiceGenerator.createService( UserApiInterface.class );


        callback.onBefore();
        userApiInterface.updateUserLanguage( String.valueOf(  id ), this, new Callback<APIResult>(){
            @Override
            public void success( APIResult data, Response response ) {
                if ( data != null ) {
                    Log.d( "", "Response : Success " + data.toString() );

                    // Logged under "user_profile_screen", where add and delete use
                    // "update_profile".
                    GA.getInstance().sendEvent("bevydroid-user","user_profile_screen","update_language");

                    Intent intent = new Intent(LANGUAGE_UPDATE);
                    LocalBroadcastManager.getInstance(Bevy.context).sendBroadcast(intent);

                    callback.sendSuccessToUI(data);
                    // Called after sendSuccessToUI, so the UI already has the reply when the
                    // refresh starts.
                    BevyService.reloadLanguageData(Bevy.LoggedInUserId, UserProfileLanguages.this.id);
                    callback.onFinish();
                }
            }

            @Override
            public void failure( RetrofitError error ) {
                Log.d( "Success", "Response : Failure " + error.getMessage() );
                // Failure details stay in the log; the UI receives null.
                callback.sendFailureToUI( null );
                callback.onFinish();
            }
        } );
    }
}
