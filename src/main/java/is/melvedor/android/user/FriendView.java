/*
 * Binds one friend row. It looks up the row's image, name, pledge year and three action buttons,
 * fills them from a Friend, and shows the buttons that match the Friend's isFriend status. setView
 * is the entry point and calls initializeUI itself, so a caller only constructs the object and
 * then calls setView. Each button click sends a request through the Friend. On success the status
 * field is changed locally and the shared FriendsAdapter is told to redraw; on failure only a log
 * line is written.
 */
package is.melvedor.android.user;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import is.melvedor.android.Adapters.FriendsAdapter;
import is.melvedor.android.Bevy;
import is.melvedor.android.R;
import is.melvedor.android.Util.RoundedTransformation;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.resources.pojo.Friend;

public class FriendView {

    private ImageView imgFriend;
    private TextView friendName;
    private TextView friendPledgeYear;
    private Button connectBtn;
    private Button disconnectBtn;
    private Button acceptBtn;
    private Friend user;
    private View rootView;
    private FriendsAdapter friendsAdapter;

    /**
     * Keeps the adapter so that button callbacks can ask the list to redraw after a status change.
     * The row view's context must be an Activity, because the click handlers cast it.
     */
    public FriendView(View rootView, Friend user, FriendsAdapter friendsAdapter) {
        this.rootView = rootView;
        this.user = user;
        this.friendsAdapter = friendsAdapter;
    }

    public void initializeUI() {
        imgFriend = (ImageView) rootView.findViewById(R.id.img_friendImage);
        friendName = (TextView) rootView.findViewById(R.id.txt_friendName);
        friendPledgeYear = (TextView) rootView.findViewById(R.id.txt_pledgeYear);
        disconnectBtn = (Button) rootView.findViewById(R.id.btn_disConnectButton);
        connectBtn = (Button) rootView.findViewById(R.id.btn_connectButton);
        acceptBtn = (Button) rootView.findViewById(R.id.acceptButton);
    }

    public void setView(){
        initializeUI();
        // The Friend's default drawable shows at once. Picasso then loads defaultPhoto resized to
        // 200 by 200 with the rounded transform, and shows default_user while loading and on
        // error.
        imgFriend.setImageDrawable(user.getDefaultImage());
        Picasso.with(Bevy.context).load(user.defaultPhoto).placeholder(R.drawable.default_user).error(R.drawable.default_user).resize(200, 200).transform(new RoundedTransformation(200, 0)).into(imgFriend);
        friendName.setText(user.getFullName());
        friendPledgeYear.setText(String.valueOf(user.pledgeYear));
        disconnectBtn.setOnClickListener(getRemoveClickListener());
        connectBtn.setOnClickListener(getConnectClickListener());
        acceptBtn.setOnClickListener(getAcceptClickListener());
        showOptions();
    }

    /**
     * The status is matched case-insensitively, so "Yes" and "YES" both show the disconnect
     * button. A null status throws inside the first check, which is caught and logged, and the
     * visibilities stay as they were. Any value other than the three also changes nothing.
     */
    private void showOptions(){
        try {
            if (user.isFriend.equalsIgnoreCase("yes")) {
                showDisconnect();
            }
            if (user.isFriend.equalsIgnoreCase("no")) {
                showConnect();
            }
            if (user.isFriend.equalsIgnoreCase("pending")) {
                showAccept();
            }
        } catch (NullPointerException e){
            Log.d("null pointer exception", "error");
        }
    }

    /** A request to me: accept it, or remove (reject) it. */
    private void showAccept(){
        acceptBtn.setVisibility(View.VISIBLE);
        connectBtn.setVisibility(View.GONE);
        disconnectBtn.setVisibility(View.VISIBLE);
    }

    private void showDisconnect(){
        disconnectBtn.setVisibility(View.VISIBLE);
        connectBtn.setVisibility(View.GONE);
        acceptBtn.setVisibility(View.GONE);
    }

    private void showConnect(){
        connectBtn.setVisibility(View.VISIBLE);
        disconnectBtn.setVisibility(View.GONE);
        acceptBtn.setVisibility(View.GONE);
    }

    /**
     * The same button rejects a pending request and removes an existing friend. In both cases
     * success marks the row as not connected.
     */
    private View.OnClickListener getRemoveClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs the row to be inflated with an Activity context; any other
                // context type throws ClassCastException here.
                user.disConnectWithUser(new ViewCallback<APIResult>((Activity) rootView.getContext()) {
                    @Override
                    public void onBefore() {

                    }

                    @Override
                    public void displaySuccess(APIResult data) {
                        Log.d("MYHttp","DisConnect request " + data.status);
                        // Switch the row back to the connect button
                        user.isFriend = "no";
                        friendsAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void displayFail(String errors) {
                        // The status is not changed, so the row keeps its current buttons.
                        Log.d("MYHttp", "DisConnect request Fail");
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        };
    }

    private View.OnClickListener getConnectClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the status flips to yes and the redraw shows the disconnect button;
                // on failure the connect button stays.
                user.connectWithUser(new ViewCallback<APIResult>((Activity) rootView.getContext()) {
                    @Override
                    public void onBefore() {

                    }

                    @Override
                    public void displaySuccess(APIResult data) {
                        Log.d("MYHttp","Connect request " + data.status);
                        // Switch the row to the disconnect button
                        user.isFriend = "yes";
                        friendsAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void displayFail(String errors) {
                        Log.d("MYHttp", "Connect request Fail");
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        };
    }

    private View.OnClickListener getAcceptClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting a pending request ends with the same yes status as a new connection.
                user.acceptConnectionWithUser(new ViewCallback<APIResult>((Activity) rootView.getContext()) {
                    @Override
                    public void onBefore() {

                    }

                    @Override
                    public void displaySuccess(APIResult data) {
                        Log.d("MYHttp","Connect request " + data.status);
                        // Switch the row to the disconnect button
                        user.isFriend = "yes";
                        friendsAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void displayFail(String errors) {
                        Log.d("MYHttp", "Connect request Fail");
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        };
    }

    public View getView(){
        return rootView;
    }
}
