/*
 * Runs a Facebook login in a retained fragment and hands the resulting profile to
 * Auth.performFBLogin. initFB must run first, because it builds uiHelper and stores the button and
 * views that onResume and the state callback use. When the SDK reports an open session, a /me/
 * request fills a FacebookLogin. A /me/picture request then adds the image URL and triggers the
 * app login. Failed or invalid states either restart login by clicking the button or finish the
 * activity.
 */
package is.melvedor.android.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.google.gson.JsonParser;

import is.melvedor.android.lib.Auth.Auth;
import is.melvedor.android.lib.view_libraries.MyProgressBar;

import java.util.Arrays;
import java.util.Timer;

public class FacebookFragment extends Fragment {

  private LoginButton authButton;

  private static final String TAG = "FACEBOOK";

  private Timer timer;

  private MyProgressBar loginProgress;

  private boolean loginInProgress = false;

  private LinearLayout facebookLoginProgressContainer;

  private int tryCount = 0;

  private ViewCallback<String> viewCallback;

  protected UiLifecycleHelper uiHelper;

  private boolean firstOpenSession = false;

  private boolean loginNearCompletion = false;

  protected Session.StatusCallback callback = new Session.StatusCallback() {
    @Override
    public void call(Session session, SessionState state, Exception exception) {
      Log.d(TAG, "Call back");
      if (!isAdded() && !isDetached()) {
        onSessionStateChange(session, state, exception);
      }
    }
  };

  FacebookLogin facebookLogin;

  public FacebookFragment() {
    // Keeps the instance across activity recreation, so loginInProgress, tryCount and resumeCount
    // survive a rotation.
    setRetainInstance(true);
  }

  public void initFB(Activity activity, Bundle savedInstanceState, LoginButton b, MyProgressBar progress, LinearLayout loginProgressContainer, ViewCallback<String> viewCallback) {
    uiHelper = new UiLifecycleHelper(activity, callback);
    uiHelper.onCreate(savedInstanceState);
    this.authButton = b;
    authButton.setFragment(this);
    // SUPPRESS_SSO makes the SDK use its web login dialog instead of the installed Facebook app.
    authButton.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
    loginProgress = progress;
    this.viewCallback = viewCallback;
    this.facebookLoginProgressContainer = loginProgressContainer;
    b.setReadPermissions(Arrays.asList("public_profile", "user_about_me", "email"));
    try {
      // Clears any previous session so each login starts fresh; with no active session the call
      // throws and is only logged.
      Session.getActiveSession().closeAndClearTokenInformation();
    } catch (Exception e) {
      Log.d(TAG, "Clear facebook session");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Also runs onDestroy, including uiHelper.onDestroy, as soon as the fragment detaches.
    onDestroy();
  }

  private void onSessionStateChange(final Session session, SessionState state, Exception exception) {
    // Counts every state change, including replays from onResume; the failure branch below depends
    // on it.
    ++tryCount;
    final FragmentActivity activity = getActivity();
    if (state.isOpened()) {
      // The flag is set only here and never cleared, so the Graph requests go out at most once per
      // fragment instance even when onResume replays the open state.
      if (!loginInProgress) {
        authButton.setVisibility(View.GONE);
        facebookLoginProgressContainer.setVisibility(View.VISIBLE);
        loginInProgress = true;
        authButton.setVisibility(View.GONE);
        facebookLoginProgressContainer.setVisibility(View.VISIBLE);
        Log.d(TAG, "Facebook login");
        Log.d(TAG, "Facebook Token received");
        facebookLogin = new FacebookLogin();
        Bundle params = new Bundle();
        // redirect=false makes the Graph API return JSON holding data.url rather than redirecting
        // to the image.
        params.putBoolean("redirect", false);
        params.putString("type", "large");
        final Request pictureReq = new Request(session, "/me/picture", params, HttpMethod.GET, new Request.Callback() {
          @Override
          public void onCompleted(Response response) {
            try {
              // Needs the userInfo created by the /me/ callback; any parse failure is swallowed
              // and no app login happens.
              facebookLogin.userInfo.image = new JsonParser().parse(response.getGraphObject().getProperty("data").toString())
                .getAsJsonObject()
                .get("url")
                .getAsString();
              loginNearCompletion = true;
              Auth.performFBLogin(facebookLogin, viewCallback);
            } catch(Exception e) {
            }
          }
        });

        Request req = new Request(session, "/me/", null, HttpMethod.GET, new Request.Callback() {
          @Override
          public void onCompleted(Response response) {
            try {
              Log.d("MYFB", response.getGraphObject().getInnerJSONObject().toString());
              // Replaces the object created above, so the picture callback sees this one with
              // userInfo set.
              facebookLogin = new FacebookLogin();
              facebookLogin.id = response.getGraphObject().getInnerJSONObject().getString("id");
              facebookLogin.userInfo = new UserInfo();
              facebookLogin.userInfo.firstName = response.getGraphObject().getInnerJSONObject().getString("first_name");
              facebookLogin.userInfo.lastName = response.getGraphObject().getInnerJSONObject().getString("last_name");
              facebookLogin.userInfo.email = response.getGraphObject().getInnerJSONObject().getString("email");
              facebookLogin.userInfo.gender = response.getGraphObject().getInnerJSONObject().getString("gender");
              Log.d(TAG, "Pic req async");
              // Sent only after the profile fields are filled, because the picture callback writes
              // into userInfo.
              pictureReq.executeAsync();
            } catch (Exception e) {
              Log.d(TAG, "me request failed");
              e.printStackTrace();
              // When any field is missing, the session is dropped and the activity closed so login
              // can be started again.
              session.closeAndClearTokenInformation();
              Toast.makeText(getActivity(), "Cannot Login.Try again", Toast.LENGTH_SHORT).show();
              activity.finish();
            }
          }
        });
        req.executeAsync();
        Log.d(TAG, "async sent");
      } else {
        Log.d("FB", "Login in progress");
      }
      Log.i(TAG, "Logged in...");
    } else if (tryCount > 2 && state.toString().equalsIgnoreCase(SessionState.CLOSED_LOGIN_FAILED.toString())) {
      if (activity == null){
        return;
      }
      Toast.makeText(activity, "Facebook Login Cancelled", Toast.LENGTH_SHORT).show();
      activity.finish();
    } else if (session.toString().contains("INVALID") || !state.toString().equalsIgnoreCase(SessionState.OPENING.toString())) {
      Log.d(TAG, "Invalid state");
      session.closeAndClearTokenInformation();
      authButton.performClick();
    }
    uiHelper.onResume();
    Log.d(TAG, "on state changed end");
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.d(TAG, "resume started");
    Session session = Session.getActiveSession();
    // An open session replays the state change; loginInProgress keeps the requests from being sent
    // twice.
    if (session != null && session.isOpened()) {
      onSessionStateChange(session, session.getState(), null);
    } else {
      if (session != null) {
        session.closeAndClearTokenInformation();
      }
      // The first resume starts login automatically; a later resume without an open session closes
      // the activity.
      if (resumeCount > 0) {
        getActivity().finish();
      } else {
        authButton.performClick();
      }
    }
    ++resumeCount;
    uiHelper.onResume();
    GA.getInstance().sendScreen("facebook_screen");
    Log.d(TAG, "resume ends");
  }

  int resumeCount = 0;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.d(TAG, "activity result1");
    // Lets the SDK handle the login dialog result, which then fires callback.
    uiHelper.onActivityResult(requestCode, resultCode, data);
    Log.d(TAG, "activity result2");
  }

  @Override
  public void onPause() {
    super.onPause();
    uiHelper.onPause();
    Log.d(TAG, "pause me");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    uiHelper.onDestroy();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    uiHelper.onSaveInstanceState(outState);
  }
}
