/*
 * Models one skill (id and name) and, through add, posts it to the skills list of the logged-in
 * user, reading the reply back as a UserProfileSkill. The Request callback forwards onBefore and
 * onFinish to the caller, reloads profile data and hands the parsed skill to the UI on success,
 * and reports any failure with a null message. Unlike publications and test scores, no local
 * broadcast is sent after a skill is added.
 */
package is.melvedor.android.resources.user;

import com.google.gson.annotations.Expose;

import is.melvedor.android.Bevy;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.http.Callback;
import is.melvedor.android.lib.http.EndPoint;
import is.melvedor.android.lib.http.Request;
import is.melvedor.android.service.BevyService;

public class UserProfileSkill extends APIResult {

    @Expose
    public Integer id;

    @Expose
    public String name;

    public UserProfileSkill() {
    }

    public void add(final ViewCallback<UserProfileSkill> callback) {

        // The user id comes from Bevy.LoggedInUserId, not from an argument, so add can only target
        // the logged-in user.
        String url = EndPoint.USER + Bevy.LoggedInUserId + "/skills";
        Request<UserProfileSkill> request = new Request<>(Bevy.context, url, this, UserProfileSkill.class, new Callback<UserProfileSkill>() {
            @Override
            public void onBefore() {
                callback.onBefore();
            }

            @Override
            public void onSuccess(UserProfileSkill data) {
                BevyService.reloadProfileData(Bevy.LoggedInUserId);
                callback.sendSuccessToUI(data);
                GA.getInstance().sendEvent("bevydroid-user", "update_profile", "add_new_skill");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.sendFailureToUI(null);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });

        request.send("POST");
    }

}
