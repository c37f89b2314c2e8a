/*
 * Builds or recycles one connection row: the name, area of study and a rounded Picasso photo, plus
 * tap handlers. Each instance binds a single Friend to a single row view. The delete and message
 * buttons show only when the section title is "My Connections". Delete opens a confirmation
 * dialog, and Yes calls disConnectWithUser, removing the friend from the adapter on success.
 * Message looks through recent conversations for a one-to-one chat with this friend, then opens
 * ChatActivity either way.
 */
package is.melvedor.android.UserFriends;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import is.melvedor.android.Adapters.MyFriendsAdapter;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.Util.RoundedTransformation;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.chat.pojo.Conversation;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.messages.ChatActivity;
import is.melvedor.android.resources.pojo.Friend;
import is.melvedor.android.view.BevyUserActivity;

import java.util.List;

public class MyFriendsView {

    private final MyFriendsAdapter adapter;
    private View convertView;
    private final Context context;
    private final Friend miniUser;
    private String isFriend;
    private Friend currentFriend;
    private Dialog deleteDialog;
    private String sectionTitle;

    public MyFriendsView(Context context, View converterView, Friend miniUser, MyFriendsAdapter adapter, String title) {

        this.context = context;
        this.convertView = converterView;
        this.miniUser = miniUser;
        this.adapter = adapter;
        this.sectionTitle = title;
    }

    public View getView() {
        MyFriendsView.ViewHolder viewHolder = null;
        // Holder pattern: a new row is inflated once and its child views are cached in the tag. A
        // recycled row reuses that holder.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.fragment_my_friends_item, null);
            // Instantiate a ViewHolder and get references to the views defined in your layout file.
            viewHolder = new MyFriendsView.ViewHolder();
            viewHolder.myFriendsContainer = (LinearLayout) convertView.findViewById(R.id.myFriendsContainer);
            viewHolder.userImageView = (ImageView) convertView.findViewById(R.id.myFriendsImageView);
            viewHolder.myFriendsImageDelete = (ImageView) convertView.findViewById(R.id.myFriendsImageDelete);
            viewHolder.myFriendsImageMessage = (ImageView) convertView.findViewById(R.id.myFriendsImageMessage);
            viewHolder.userNameView = (TextView) convertView.findViewById(R.id.myFriendsName);
            viewHolder.userCourse = (TextView) convertView.findViewById(R.id.myFriendsSubTitle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyFriendsView.ViewHolder) convertView.getTag();
        }
        // Recycled rows keep their last visibility, so both branches set it explicitly every time.
        // The title string must match what MyFriendsFragment passes.
        if(sectionTitle.equals("My Connections")){
            viewHolder.myFriendsImageDelete.setVisibility(View.VISIBLE);
            viewHolder.myFriendsImageMessage.setVisibility(View.VISIBLE);
        }else{
            viewHolder.myFriendsImageDelete.setVisibility(View.GONE);
            viewHolder.myFriendsImageMessage.setVisibility(View.GONE);
        }
        // A null last name shows the first name alone. For example, "Ann" with "Lee" gives "Ann
        // Lee", and "Ann" with null gives "Ann".
        viewHolder.userNameView.setText(miniUser.firstName+(miniUser.lastName==null?"":" "+miniUser.lastName));
        viewHolder.userCourse.setText(miniUser.areaOfStudy  );
        // The friend's default drawable shows at once. Picasso then swaps in the photo, and its
        // load into the reused ImageView replaces any earlier request for that view.
        viewHolder.userImageView.setImageDrawable(miniUser.getDefaultImage());
        // picasso show user image
        Picasso.with(context)
                .load(miniUser.defaultPhoto)
                .placeholder(R.drawable.default_user)
                .error(R.drawable.default_user)
                .resize(200, 200)
                .transform(new RoundedTransformation(200, 0))
                .into(viewHolder.userImageView);
        // set user profile onclick
        viewHolder.myFriendsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show user profile
                Intent userProfileIntent = new Intent(context, BevyUserActivity.class);
                // The profile screen gets the friend's id, first name and isFriend value.
                userProfileIntent.putExtra("userId", miniUser.id);
                userProfileIntent.putExtra("userName", miniUser.firstName);
                userProfileIntent.putExtra("isFriend", miniUser.isFriend);
                context.startActivity(userProfileIntent);
            }
        });
        //   Delete dialog
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The dialog is sized from the screen. On a 1080×1920 display it is 918×768 pixels, which
        // is 85% of the width and 40% of the height.
        int layoutwidth = metrics.widthPixels;
        int layoutheight = metrics.heightPixels;

        // A new dialog is built on every bind, so its Yes handler always refers to this row's
        // miniUser.
        deleteDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.bevy_dialog_confirm);
        deleteDialog.getWindow().setLayout((int) (layoutwidth * 0.85), (int) (layoutheight * 0.40));
        // Not cancelable, so back and outside taps do nothing. Only Yes or No closes it.
        deleteDialog.setCancelable(false);
        WindowManager.LayoutParams lpExit = deleteDialog.getWindow().getAttributes();

        // Half-strength dimming, which takes effect with FLAG_DIM_BEHIND added below.
        lpExit.dimAmount = 0.5f;
        deleteDialog.getWindow().setAttributes(lpExit);
        deleteDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        TextView bevyDialogYes = (TextView) deleteDialog.findViewById(R.id.bevyDialogYes);
        TextView bevyDialogNo = (TextView) deleteDialog.findViewById(R.id.bevyDialogNo);
        bevyDialogNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        bevyDialogYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request starts. Progress then shows through the
                // CommonMethods loading indicator.
                deleteDialog.dismiss();
                // remove user from my connections
                currentFriend = new Friend(miniUser.id);
                // The context must be an Activity here, since the callback is built from one.
                Activity activity = (Activity) context;
                currentFriend.disConnectWithUser(new ViewCallback<APIResult>(activity) {
                    @Override
                    public void onBefore() {
                        CommonMethods.showLoading(context, "Disconnecting..", false);
                    }

                    @Override
                    public void displaySuccess(APIResult data) {
                        // Removes this row's friend from the adapter so the list redraws without
                        // it.
                        adapter.remove(miniUser);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(context, "Disconnected with " + miniUser.firstName, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void displayFail(String errors) {
                        Toast.makeText(getContext(), "Cannot Disconnect with " + miniUser.firstName + ". Try again", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        // Hides the loading indicator shown in onBefore.
                        CommonMethods.hideLoading();
                    }
                });
            }
        });
        // delete connection dialog
        viewHolder.myFriendsImageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show delete dialog
                deleteDialog.show();
            }
        });
        viewHolder.myFriendsImageMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start single chat: ChatActivity reads chatId as an int conversation id, so the
                // recent conversation with this friend alone is looked up; without one a new chat
                // with the friend as recipient starts.
                final Intent chatIntent = new Intent(context, ChatActivity.class);
                chatIntent.putExtra("CHAT_RECIPENTS_NAME", miniUser.firstName);
                chatIntent.putExtra("CHAT_RECIPENTS", String.valueOf(miniUser.id));
                // Starting the chat in onFinish opens ChatActivity even when the lookup fails or
                // finds nothing. In that case the intent carries only the recipient extras.
                Conversation.getAsList(false, 1, 20, new ViewCallback<List<Conversation>>((Activity) context) {
                    @Override
                    public void displaySuccess(List<Conversation> data) {
                        for (Conversation conversation : data) {
                            // A match needs exactly one sender whose id equals the friend's id.
                            // The loop does not stop early, so when several match, the last one's
                            // extras stay.
                            if (conversation.from.size() == 1 && miniUser.id.equals(conversation.from.get(0).id)) {
                                chatIntent.putExtra("chatId", conversation.id);
                                chatIntent.putExtra("chatName", miniUser.firstName);
                                chatIntent.putExtra("chatCourse", miniUser.areaOfStudy);
                                chatIntent.putExtra("chatGradYear", String.valueOf(miniUser.pledgeYear));
                            }
                        }
                    }

                    @Override
                    public void displayFail(String errors) {
                    }

                    @Override
                    public void onBefore() {
                    }

                    @Override
                    public void onFinish() {
                        context.startActivity(chatIntent);
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * Cached in the row's tag so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        LinearLayout myFriendsContainer;
        TextView userNameView;
        TextView userCourse;
        ImageView userImageView;
        ImageView myFriendsImageDelete;
        ImageView myFriendsImageMessage;
    }
}
