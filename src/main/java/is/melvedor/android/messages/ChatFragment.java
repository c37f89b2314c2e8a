/*
 * Shows one chat conversation: a paged message list, a composer with an emoticon popup and a
 * picture attachment, and a sidebar of recent conversations that switches the shown chat.
 * onCreateView builds the conversation either from a chat id or from comma-separated recipient ids
 * and names. onViewCreated then posts delayed tasks on uiChangesHandler that wire the input
 * listeners, load the first message page and fetch the member list. A sent message appears in the
 * list at once and is removed again if the request fails. For a new chat, the id returned by the
 * server becomes chatId and the sidebar is rebuilt. The retained instance keeps conversation,
 * chatMessagesList, recentConversations and chatPageNo across view recreation, and each server
 * reply comes back through a ViewCallback subclass.
 */
package is.melvedor.android.messages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import is.melvedor.android.Adapters.ChatMemberListAdapter;
import is.melvedor.android.Adapters.MessagesAdapter;
import is.melvedor.android.Bevy;
import is.melvedor.android.BevyFont;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.Util.RoundedTransformation;
import is.melvedor.android.lib.BitmapAsync;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.chat.Emoticon.Emoticons;
import is.melvedor.android.lib.chat.EmoticonsGridAdapter;
import is.melvedor.android.lib.chat.NewChatMessage;
import is.melvedor.android.lib.chat.pojo.Conversation;
import is.melvedor.android.lib.chat.pojo.Message;
import is.melvedor.android.lib.http.APIResultWithId;
import is.melvedor.android.lib.view_libraries.LoadMoreListView;
import is.melvedor.android.search.MiniUser;
import is.melvedor.android.view.ImageManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class ChatFragment extends Fragment {

    private TextView chatTitle;
    private MessagesAdapter chatMessageAdapter;
    ArrayList<Message> chatMessagesList;
    private LoadMoreListView chatList;
    private Handler uiChangesHandler;
    private EditText txtNewMessage;
    private ImageView btn_sendChat;
    private ActionBar supportActionBar;
    private String chatGroupName = "";
    /**
     * Null for a chat started from recipients until a successful send stores the id the server
     * returns; until then the message request carries it as null.
     */
    private Integer chatId;
    private String chatSubject;
    /**
     * Next page to ask Conversation.getMessages for; starts at 1, grows only after a page loads
     * successfully, and is reset to 1 when the sidebar switches conversations.
     */
    private int chatPageNo = 1;
    private LinearLayout chatLeftRecentMessageProfile;
    private Conversation conversation;
    private List<Conversation> recentConversations;
    /**
     * Comma-separated recipient ids, set only when the fragment is opened without a chat id; while
     * it is null, sending uses the logged-in user's id as the recipients.
     */
    private String chatRecipents;
    /**
     * keyboardHeight is the last measured keyboard height above 100 pixels and sizes the emoticon
     * popup and cover; previousHeightDiffrence is the hidden screen height from the previous
     * layout pass, compared to notice the keyboard closing.
     */
    private int keyboardHeight = 0, previousHeightDiffrence = 0;
    /**
     * Members built from the recipient arguments; set to null once a new chat receives its server
     * id.
     */
    private MiniUser[] chatMembers;
    private GridView emoticonsGrid;
    private PopupWindow popupWindow;
    private LinearLayout emoticonsCover;
    private ImageView btnChatEmoticons, chatAttachmentPic;
    /**
     * Set by the global layout listener: true while more than 100 pixels of the screen are hidden
     * below the visible frame.
     */
    private boolean isKeyBoardVisible;
    LinearLayout layout_chat;
    /**
     * Picture to attach to the next message; cleared when a send starts and restored if that send
     * fails.
     */
    private File imageChosen;
    private ImageManager imageManager;
    /**
     * Filled by the member fetch in onViewCreated with the logged-in user left out; when non-empty
     * it takes precedence over conversation.from in the members dialog.
     */
    ArrayList<MiniUser> chatMembersList;    // used to get members for a group id
    /**
     * Only one refresh chain is pending at a time, because refreshListViewConstantly removes this
     * before posting a new one; onDestroy removes it too.
     */
    private Runnable refreshListRunnable;

    /**
     * setRetainInstance keeps this instance and all its fields when the activity is recreated, so
     * only the views are rebuilt; setHasOptionsMenu makes the fragment receive the menu callbacks
     * below.
     */
    public ChatFragment() {
        // Required empty public constructor
        setRetainInstance(true);
        setHasOptionsMenu(true);
        imageManager = ImageManager.getInstance();
    }

    /**
     * Installs the layout's toolbar as the support action bar and sets a first title. One member
     * gives "<first name> Conversation" with the course, or else the conversation title, as
     * subtitle. Several members give the group name and "<n> Connections". If anything in the try
     * block throws, for instance because chatMembers was never filled when the chat was opened by
     * id, the title falls back to "New Chat". The sidebar later overwrites this title for the
     * shown conversation.
     */
    private void setupRegisterActionBar(View rootView) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.materialToolbar);
        if (toolbar != null) {
            // sets toolbar as action bar
            ((AppCompatActivity) (getActivity())).setSupportActionBar(toolbar);
            supportActionBar = ((AppCompatActivity) (getActivity())).getSupportActionBar();
            supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
            supportActionBar.setBackgroundDrawable(CommonMethods.actionBarTopDrawable);
        }
        try{
            if (chatMembers.length == 1) {
                supportActionBar.setTitle(chatMembers[0].firstName + " Conversation");
                if (chatMembers[0].course != null)
                    supportActionBar.setSubtitle(chatMembers[0].course);
                else
                    supportActionBar.setSubtitle(conversation.title);
            } else {
                supportActionBar.setTitle(chatGroupName);
                supportActionBar.setSubtitle(String.valueOf(chatMembers.length) + " Connections");
            }
        }catch(Exception e){
            supportActionBar.setTitle("New Chat");
            supportActionBar.setSubtitle("");
        }
        // adds back button behavior
        CommonMethods.setUpButtonToBack(toolbar,getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments must be set. A chatId of -1 means a new chat built from CHAT_RECIPENTS and
        // CHAT_RECIPENTS_NAME; any other value opens an existing chat described by the chatName,
        // chatCourse and chatGradYear strings.
        int chatIdArg = getArguments().getInt("chatId");
        String chatName = getArguments().getString("chatName");
        String chatCourse = getArguments().getString("chatCourse");
        String chatGradYear = getArguments().getString("chatGradYear");
        String chatrecipents = getArguments().getString("CHAT_RECIPENTS");
        String chatrecipentsName = getArguments().getString("CHAT_RECIPENTS_NAME");
        getArguments().getInt("CHAT_MEMBER_COUNT");

        // Conversation state is built only on a first creation; when the view is recreated with
        // saved state, the fields the retained instance already holds are kept.
        if (savedInstanceState == null) {
            if (chatIdArg != -1) {
                this.chatId = chatIdArg;
                this.conversation = new Conversation(chatIdArg);
                conversation.from = new ArrayList<>();
                MiniUser miniUser = new MiniUser();
                miniUser.firstName = chatName;

                // A missing or non-numeric year string makes Integer.valueOf throw, so the year
                // becomes 0, which the sidebar treats as having no year when it builds the
                // subtitle.
                try {
                    miniUser.graduationYear = Integer.valueOf(chatGradYear);
                } catch (Exception e) {
                    miniUser.graduationYear = 0;
                }
                miniUser.course = chatCourse;
                conversation.from.add(miniUser);
                conversation.title = "";
            } else {
                // chatId is left null on this path, so the first successful send adopts the id the
                // server returns.
                conversation = new Conversation();
                conversation.title = "";
                this.chatRecipents = chatrecipents;
                // Ids and names are paired by index, so the names string needs at least as many
                // comma-separated entries as the ids string. For example, "7,9" with "Ann,Bo"
                // yields two members, and memberCount is 2.
                String[] ids = chatrecipents.split(",");
                String[] names = chatrecipentsName.split(",");
                conversation.from = new ArrayList<>(ids.length);
                this.chatMembers = new MiniUser[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    chatMembers[i] = new MiniUser();
                    chatMembers[i].id = ids[i];
                    chatMembers[i].firstName = names[i];
                    conversation.from.add(chatMembers[i]);
                }
                conversation.memberCount = chatMembers.length;
            }

        }

        // Created only once, so a retained instance keeps posting to the same handler that
        // onDestroy later clears.
        if (uiChangesHandler == null)
            uiChangesHandler = new Handler();

        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        layout_chat = (LinearLayout) rootView.findViewById(R.id.layout_chatMsgView);
        setupRegisterActionBar(rootView);


        txtNewMessage = (EditText) rootView.findViewById(R.id.chatMessageText);
        txtNewMessage.setTypeface(BevyFont.getRobotoRegular());
        ImageView view1 = (ImageView) rootView.findViewById(R.id.chatLeftAddMoreContacts);

        btn_sendChat = (ImageView) rootView.findViewById(R.id.btn_sendChat);

        btnChatEmoticons = (ImageView) rootView.findViewById(R.id.btnChatEmoticons);

        chatAttachmentPic = (ImageView) rootView.findViewById(R.id.chatAttachmentPic);

        chatLeftRecentMessageProfile = (LinearLayout) rootView.findViewById(R.id.chatLeftRecentMessageProfile);

        // The emoticon grid lives in its own inflated layout shown through a PopupWindow; its
        // height is set later from the measured keyboard height.
        View popupView = inflater.inflate(R.layout.fragment_emoticons, container, false);
        emoticonsGrid = (GridView) popupView.findViewById(R.id.emoticons_grid);
        emoticonsCover = (LinearLayout) rootView.findViewById(R.id.layout_emoticonsCover);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        chatList = (LoadMoreListView) rootView.findViewById(R.id.list_chatList);

        // The subject prompt appears only for more than one recipient, until a subject is set.
        if (chatGroupName.isEmpty() && chatRecipents != null && chatRecipents.split(",").length > 1) {
            //create popup input dialog for group name
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(),
                    AlertDialog.THEME_HOLO_LIGHT);
            alert.setTitle("Group Chat");
            alert.setMessage("Enter a Chat Subject");
            // The typed text is read only when Ok is pressed. Blank input becomes "Chat Message",
            // which is shown as the title and later sent as the message subject.
            final EditText inputName = new EditText(getActivity());
            alert.setView(inputName);

            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    chatGroupName = inputName.getText().toString().trim();
                    if (chatGroupName.length() < 1)
                        chatGroupName = "Chat Message";
                    if (!chatGroupName.equals("")) {
                        supportActionBar.setTitle(chatGroupName);
                        conversation.title = chatGroupName;
                    }
                }
            });

            // Only Ok is handled. Dismissing the dialog any other way leaves chatGroupName empty,
            // so the prompt shows again the next time the view is created.
            alert.show();
        }
        return rootView;
    }

    /**
     * Heights of 100 pixels or less are ignored, so small layout shifts do not shrink the emoticon
     * area. The cover and the popup always get the same height, so either one takes the keyboard's
     * place at its size.
     */
    private void changeKeyboardHeight(int height) {
        if (height > 100) {
            keyboardHeight = height;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
            emoticonsCover.setLayoutParams(params);
            popupWindow.setHeight(keyboardHeight);
        }
    }

    /**
     * Attaches a fresh adapter to the retained chatMessagesList each time the view is built. It
     * then posts two tasks: after 200 ms the send, emoticon and keyboard listeners; after 500 ms
     * the first message page and the member list. Both run after this method returns, when the
     * views are in place.
     */
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        if (chatMessagesList == null)
            chatMessagesList = new ArrayList<Message>();
        chatMessageAdapter = new MessagesAdapter(getActivity(), R.layout.chat_single_message, chatMessagesList, false);

        chatList.setAdapter(chatMessageAdapter);

        // The list's top load-more control asks for the next older page, the one chatPageNo points
        // at.
        chatList.setLoadMoreListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNextMessages();
            }
        });
        txtNewMessage.requestFocus();
        getSideBarPictures();

        uiChangesHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // Messages are fetched here only while no members are loaded; a retained instance
                // that already holds members keeps the list it shows.
                if (chatMembersList == null || chatMembersList.size() < 1)
                    getNextMessages();
                // A conversation whose id is still 0 skips the member fetch.
                if (conversation != null && conversation.id != 0) {
                    conversation.getMembers(conversation.id, new ViewCallback<ArrayList<MiniUser>>(getActivity()) {

                        @Override
                        public void onBefore() {
                        }

                        @Override
                        public void sendSuccessToUI(ArrayList<MiniUser> miniUsers) {
                            // leave the logged in user out of the member list
                            for (int i = 0; i < miniUsers.size(); i++) {
                                // Only the first entry whose id matches the logged-in user,
                                // ignoring case, is removed, and the loop stops there, before the
                                // list is passed on to the base callback.
                                if (miniUsers.get(i).id.equalsIgnoreCase(Bevy.LoggedInUserId)) {
                                    miniUsers.remove(i);
                                    break;
                                }
                            }
                            super.sendSuccessToUI(miniUsers);
                        }

                        @Override
                        public void displaySuccess(ArrayList<MiniUser> data) {
                            chatMembersList = data;
                        }

                        // A failed fetch leaves chatMembersList as it was, so the members dialog
                        // falls back to conversation.from.
                        @Override
                        public void displayFail(String errors) {

                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                }
            }
        }, 500);

        // This runs before the 500 ms task; setChatListeners does nothing if the fragment has lost
        // its activity by then.
        uiChangesHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setSendMessageButtonListener();
                setChatListeners(view);
                txtNewMessage.requestFocus();
            }
        }, 200);


    }

    /**
     * Wires each emoticon click to append to the message text, starts measuring the keyboard, and
     * sets the two taps that switch between the keyboard and the emoticon popup.
     */
    private void setChatListeners(View view) {
        if (getActivity() != null) {
            getActivity().getResources().getAssets();
            final ArrayList<String> list = Emoticons.getInstance().emoticons;

            popupWindow.setHeight(keyboardHeight);

            final EmoticonsGridAdapter emoticonsAdapter = new EmoticonsGridAdapter(getActivity(), R.layout.fragment_emoticons, list);
            final EmoticonsGridAdapter.EmoticonsGridClickCallback clickCallback = new EmoticonsGridAdapter.EmoticonsGridClickCallback() {

                @Override
                public void clicked(int position) {
                    // The chosen item is inserted at the end of the text, not at the cursor
                    // position.
                    txtNewMessage.getText().insert(txtNewMessage.getText().length(), (CharSequence) emoticonsAdapter.getItem(position));
                }
            };
            emoticonsAdapter.setCallback(clickCallback);
            emoticonsGrid.setAdapter(emoticonsAdapter);

            // From here on, every layout pass of the fragment's root view updates the keyboard
            // state and height.
            checkKeyboardHeight(view);

            btnChatEmoticons.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Before any keyboard has been measured, keyboardHeight is below 100, so a
                    // fixed 512 pixels is used for both the popup and the cover.
                    if (keyboardHeight < 100) {
                        keyboardHeight = 512;
                        changeKeyboardHeight(512);
                    }

                    popupWindow.setHeight(keyboardHeight);
                    popupWindow.showAtLocation(layout_chat, Gravity.BOTTOM, 0, 0);
                    // With the keyboard down, the cover is shown at the popup's height so the
                    // layout reserves that room; with the keyboard up, the keyboard already takes
                    // it, so the cover stays hidden.
                    if (isKeyBoardVisible) {
                        emoticonsCover.setVisibility(View.GONE);
                    } else {
                        emoticonsCover.setVisibility(View.VISIBLE);

                    }
                }
            });

            txtNewMessage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Tapping the text field closes the emoticon popup; the cover is hidden only
                    // when the keyboard is not already showing.
                    popupWindow.dismiss();
                    if (!isKeyBoardVisible) {
                        emoticonsCover.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void setSendMessageButtonListener() {
        btn_sendChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // is editText empty?
                String chatMessage = txtNewMessage.getText().toString().trim();
                // Empty trimmed text is accepted when a picture is attached, so a picture can be
                // sent on its own.
                if (chatMessage.length() < 1 && imageChosen == null)
                    Toast.makeText(getActivity(),
                            "At-least type 1 characters to send a message",
                            Toast.LENGTH_SHORT).show();
                else {
                    // if NOT empty
                    // save message to server
                    // add message to chat

                    final NewChatMessage msg = new NewChatMessage();
                    msg.content = chatMessage;
                    msg.chatId = chatId;
                    // For a chat opened by id, the recipients field carries the logged-in user's
                    // id instead of a recipient list.
                    if (chatRecipents == null) {
                        msg.chatRecipients = Bevy.LoggedInUserId;
                    } else {
                        msg.chatRecipients = chatRecipents;
                    }
                    msg.file = imageChosen;
                    if (conversation.title.isEmpty())
                        conversation.title = "Logged in user";

                    // A typed group name is the subject, else the first member's name. get(0)
                    // throws when the conversation has no members. The group name is used then.
                    try {
                        msg.subject = chatGroupName.isEmpty() ? conversation.from.get(0).firstName : chatGroupName;
                    } catch (Exception e) {
                        msg.subject = chatGroupName;
                    }
                    Calendar c = Calendar.getInstance();
                    // The local timestamp is written in GMT with milliseconds and a literal 'Z'
                    // suffix.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    df.setTimeZone(TimeZone.getTimeZone("GMT"));
                    // This local copy is shown before the server answers. It holds the untrimmed
                    // text, while the request carries the trimmed content.
                    final Message message = new Message();
                    message.from = CommonMethods.createMiniUserPojoFromUserViewProfilePojo();
                    message.message = txtNewMessage.getText().toString();
                    message.createdAt = df.format(c.getTime());

                    chatMessageAdapter.add(message);
                    chatMessageAdapter.notifyDataSetChanged();

                    txtNewMessage.setText("");
                    popupWindow.dismiss();
                    emoticonsCover.setVisibility(View.GONE);
                    // Scrolls to the end so the newly added message is visible.
                    chatList.smoothScrollToPosition(chatList.getCount());


                    msg.send(new ViewCallback<APIResultWithId>(getActivity()) {

                        @Override
                        public void onBefore() {
                            // The attachment and its preview are cleared as the request starts, so
                            // the next message does not carry it again; displayFail puts it back
                            // from msg.file.
                            imageChosen = null;
                            attachPictureToChat();

                        }

                        @Override
                        public void displaySuccess(APIResultWithId data) {
                            // A reply whose status is not "success" (ignoring case) shows the
                            // failure toast but, unlike displayFail, leaves the local message in
                            // the list.
                            if (data.status.equalsIgnoreCase("success")) {
                                // Only when there is no conversation yet: the id returned by the
                                // server becomes the chat's, with its recipients and subject, and
                                // the sidebar is rebuilt to include it.
                                if (chatId == null) {
                                    chatMembers = null;
                                    chatId = data.id;
                                    conversation.id = chatId;
                                    fillSidebar();
                                }
                                Toast.makeText(Bevy.context, getResources().getString(R.string.message_sent), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(Bevy.context, getResources().getString(R.string.message_sending_failed), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void displayFail(String errors) {
                            // Removes the same Message object added above, then restores the
                            // attachment and its preview so the user can send again.
                            chatMessageAdapter.remove(message);
                            chatMessageAdapter.notifyDataSetChanged();

                            imageChosen = msg.file;
                            attachPictureToChat();

                            Toast.makeText(Bevy.context, getResources().getString(R.string.message_sending_failed), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                }
            }
        });
    }


    /**
     * On every layout pass, subtracts the bottom of the visible frame from the root view height.
     * For example, a root of 1920 and a visible bottom of 1100 give 820, so the keyboard counts as
     * visible and keyboardHeight becomes 820. If the next pass gives 0, the drop of 820 exceeds 50
     * and the popup is dismissed. A difference of 100 or less counts as no keyboard.
     */
    private void checkKeyboardHeight(final View parentLayout) {
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        parentLayout.getWindowVisibleDisplayFrame(r);

                        int screenHeight = parentLayout.getRootView().getHeight();
                        int heightDifference = screenHeight - (r.bottom);
                        if (previousHeightDiffrence - heightDifference > 50) {
                            popupWindow.dismiss();
                        }

                        previousHeightDiffrence = heightDifference;
                        if (heightDifference > 100) {
                            isKeyBoardVisible = true;
                            changeKeyboardHeight(heightDifference);

                        } else {
                            isKeyBoardVisible = false;
                        }

                    }
                });
    }

    /**
     * Reuses recentConversations kept by the retained instance. Only when that is null does it
     * call Conversation.getAsList and fill the sidebar on success; a failure adds no icons.
     */
    private void getSideBarPictures() {

        if (recentConversations != null) {
            fillSidebar();

        } else {
            ViewCallback<List<Conversation>> callback = new ViewCallback<List<Conversation>>(getActivity()) {

                @Override
                public void onBefore() {

                }

                @Override
                public void displaySuccess(List<Conversation> data) {

                    recentConversations = data;

                    fillSidebar();
                }

                @Override
                public void displayFail(String errors) {

                }

                @Override
                public void onFinish() {

                }
            };

            Conversation.getAsList(1, 20, callback);
        }

    }

    /**
     * Rebuilds the sidebar from scratch. The flag starts true and turns false for good once an
     * icon matches the shown conversation. With three recent conversations where the second is
     * shown, it goes true, false, false, and no extra icon is added. When none match, the shown
     * conversation is added first. Nothing happens until the list is loaded or while the fragment
     * is detached.
     */
    private void fillSidebar() {
        if (recentConversations != null && getActivity() != null) {
            chatLeftRecentMessageProfile.removeAllViewsInLayout();

            boolean isNotAvailableInSideBar = true;
            for (Conversation obj : recentConversations) {
                isNotAvailableInSideBar = fillASideBarIconWithConversation(
                        isNotAvailableInSideBar, obj, false);
            }
            if (isNotAvailableInSideBar)
                fillASideBarIconWithConversation(isNotAvailableInSideBar,
                        conversation, true);
        }

    }

    /**
     * Inflates one icon and appends it, or puts it first when addonTop is set. If obj is the shown
     * conversation, it shows the arrow, refreshes the action bar and returns false; otherwise it
     * returns the flag unchanged. obj.from must hold at least one member, since the first member
     * supplies the picture.
     */
    private boolean fillASideBarIconWithConversation(
            boolean isNotAvailableInSideBar, final Conversation obj, boolean addonTop) {

        View view = ((LayoutInflater) getActivity().getSystemService(
                getActivity().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chat_sidebar_one_icon, null);
        if (addonTop)
            chatLeftRecentMessageProfile.addView(view, 0);
        else
            chatLeftRecentMessageProfile.addView(view);

        ImageView img = (ImageView) view.findViewById(R.id.sideBarOneIconPic);
        RelativeLayout arrowView = (RelativeLayout) view
                .findViewById(R.id.sideBarOneIconArrowIndicator);
        if (conversation != null && conversation.id == obj.id) {
            // A group shows its title and member count. A single member shows the first name, with
            // "course year" as the subtitle only when the course is set, is not the text "null",
            // and the year is non-zero.
            if (conversation.from.size() > 1) {
                supportActionBar.setTitle(conversation.title);
                supportActionBar.setSubtitle(conversation.from.size()
                        + " Connections");
            } else {
                supportActionBar.setTitle(conversation.from.get(0).firstName);
                if (conversation.from.get(0).course != null
                        && !conversation.from.get(0).course.equalsIgnoreCase("null") && conversation.from.get(0).graduationYear != 0) {
                    supportActionBar.setSubtitle(conversation.from.get(0).course
                            + " " + conversation.from.get(0).graduationYear);

                } else {
                    supportActionBar.setSubtitle(conversation.title);
                }
            }

            isNotAvailableInSideBar = false;
            arrowView.setVisibility(View.VISIBLE);
        }
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Tapping the shown conversation does nothing. Any other conversation replaces it;
                // the list is emptied, the sidebar redrawn so the arrow moves, and paging restarts
                // from page 1.
                if (conversation == null || conversation.id != obj.id) {
                    conversation = obj;
                    chatId = conversation.id;
                    chatMessageAdapter.clear();
                    chatMessageAdapter.notifyDataSetChanged();
                    fillSidebar();
                    chatPageNo = 1;
                    getNextMessages();
                }
            }
        });

        if (obj.from.size() > 1) {
            // initials of the first two words of the group title
            String temp = "";
            // For example, "Study Group Chat" gives "SG", a one-word title gives one letter, and
            // an empty title gives an empty string.
            String[] split = obj.title.split(" ");
            if (split.length > 0 && split[0] != null && split[0].length() > 0)
                temp += split[0].charAt(0);
            if (split.length > 1 && split[1] != null && split[1].length() > 0)
                temp += split[1].charAt(0);

            img.setImageDrawable(obj.from.get(0).getDefaultImage(false, temp));
        } else {
            img.setImageDrawable(obj.from.get(0).getDefaultImage());
        }
        // Picasso replaces the default drawable with the first member's photo, resized and made
        // round, and shows default_user while loading or on error.
        Picasso.with(getActivity()).load(obj.from.get(0).photo)
                .placeholder(R.drawable.default_user)
                .error(R.drawable.default_user).resize(200, 200)
                .transform(new RoundedTransformation(200, 0)).into(img);
        return isNotAvailableInSideBar;
    }

    private void getNextMessages() {

        // No request is made without a conversation or while its id is 0.
        if (conversation != null && conversation.id != 0) {
            // Captured so that a late reply for a conversation the user has switched away from is
            // dropped.
            final int curReqChatId = conversation.id;

            ViewCallback<ArrayList<Message>> callback = new ViewCallback<ArrayList<Message>>(getActivity()) {

                @Override
                public void onBefore() {
                    chatList.setLoadingTop(true);
                }

                @Override
                public void displaySuccess(ArrayList<Message> data) {
                    chatList.setLoadingTop(false);

                    // ignore responses for a conversation that is no longer shown
                    if (conversation.id != curReqChatId)
                        return;

                    // Page 1 replaces the list, which also clears the local copies of sent
                    // messages; later pages are older and are put above.
                    if (chatPageNo == 1) {
                        chatMessageAdapter.clear();
                        chatMessageAdapter.addAll(data);
                    } else {
                        // older messages go above the ones shown
                        chatMessageAdapter.addAllAtTop(data);
                    }

                    if (conversation.from.size() > 1)
                        chatMessageAdapter.setGroupMessage(true);
                    else
                        chatMessageAdapter.setGroupMessage(false);

                    // "Load More..." appears only when the list holds more than 10 messages and
                    // this page brought at least 10. For example, a page of 15 on top of 15 shows
                    // it, while a page of 5 does not; nothing here hides it again.
                    if (chatMessageAdapter.getCount() > 10 && data.size() > 9) {
                        chatList.showTopLoadMoreText(true, "Load More...");
                    }

                    if (chatMessageAdapter.getCount() == 0) {
                        chatList.showTopLoadMoreText(true, "No Messages found");
                    }

                    chatMessageAdapter.notifyDataSetChanged();
                    refreshListViewConstantly();
                    // The page number advances only on success, so after a failure the same page
                    // is requested again. The scroll to the bottom happens only after the first
                    // page, when chatPageNo has just become 2.
                    chatPageNo++;

                    if (chatPageNo == 2)
                        chatList.smoothScrollToPosition(chatMessageAdapter
                                .getCount());
                }

                @Override
                public void displayFail(String errors) {
                    // Tapping the load-more control again calls getNextMessages with the unchanged
                    // chatPageNo.
                    chatList.showTopLoadMoreText(true,
                            "Failed to fetch messages. Retry");
                }

                @Override
                public void onFinish() {

                }
            };

            conversation.getMessages(chatPageNo, callback);

        }

    }

    /**
     * Posts a runnable that redraws the visible rows after 60 seconds and posts itself again while
     * the adapter has items. Removing the previous runnable first keeps a single chain, even
     * though every page load calls this. The chain stops once the list is empty.
     */
    private void refreshListViewConstantly() {
        uiChangesHandler.removeCallbacks(refreshListRunnable);
        refreshListRunnable = new Runnable() {

            @Override
            public void run() {
                if (chatMessageAdapter.getCount() != 0) {
                    chatList.invalidateViews();
                    refreshListViewConstantly();
                }

            }
        };
        uiChangesHandler.postDelayed(refreshListRunnable, 60000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            case R.id.menuChatMembers:
                // Only when there is neither a conversation nor a fetched member list does the
                // user get the wait message; otherwise a dialog lists the members.
                if (conversation == null && (chatMembersList == null || chatMembersList.size() == 0)) {
                    Toast.makeText(getActivity(), "Loading Members.. Please wait",Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                            AlertDialog.THEME_HOLO_LIGHT);
                    View view = getActivity().getLayoutInflater().inflate(R.layout.chat_members_list_popup, null, false);
                    TextView memTitle = (TextView) view.findViewById(R.id.chatMembersListPopupTitle);
                    ListView memList = (ListView) view.findViewById(R.id.chatMembersListViewPopup);

                    ArrayList<MiniUser> membersToShow = chatMembersList;
                    // The fetched members take precedence over those the chat was opened with.
                    if (chatMembersList == null || chatMembersList.size() == 0)
                        membersToShow = conversation.from;

                    memTitle.setText(String.valueOf(membersToShow.size()) + " Members");
                    ChatMemberListAdapter listAdpater = new ChatMemberListAdapter(getActivity(), membersToShow);

                    memList.setAdapter(listAdpater);

                    builder.setView(view);
                    builder.setCancelable(true);
                    builder.show();
                }
                break;

            case R.id.menuChatCamera: {

                try {
                    {
                        // imageChosen points at an empty temp file in the public Pictures folder
                        // before the camera starts, so onActivityResult only checks the result
                        // code for this request. If creating the file fails, the attachment is
                        // cleared and an error is shown.
                        imageChosen = File.createTempFile("bevy-", ".jpg", Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

                        Intent cameraIntent = imageManager.getIntentForCamera(imageChosen);
                        startActivityForResult(cameraIntent, 102);
                    }
                } catch (IOException ioe) {
                    {
                        imageChosen = null;
                        Log.d("Exception Occurred", ioe.getMessage());
                        // Send a call back to user stating there is a problem
                        // opening the image
                        imageManager.showErrorMessage(getActivity());
                    }
                }
            }
            break;
            case R.id.menuChatAttachGallery: {

                Intent galleryIntent = imageManager.getIntentForGallery();
                startActivityForResult(galleryIntent, 101);

            }
            break;

        }
        // Returns false for every item, including the three handled here.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only the gallery reply (101) needs a path lookup. For the camera (102), imageChosen
            // was set before launch, so only the preview is refreshed, unless it was cancelled.
            if (requestCode == 101
                    && resultCode == Activity.RESULT_OK) {
                imageChosen = new File(
                        imageManager.getBitmapFromCameraResponse(data, getActivity()));
            } else if (requestCode == 102 && resultCode != Activity.RESULT_OK) {
                imageChosen = null;
            }
            // Runs for every request code, so the preview always matches imageChosen. If the
            // gallery path lookup throws, imageChosen keeps its previous value and only the toast
            // is shown.
            attachPictureToChat();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Cannot open the picture", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Hides the preview when nothing is chosen; otherwise it starts a BitmapAsync task that loads
     * the file into the preview and makes the preview visible.
     */
    private void attachPictureToChat() {

        if (imageChosen == null)
            chatAttachmentPic.setVisibility(View.GONE);
        else {
            new BitmapAsync(getActivity(), imageChosen.getAbsolutePath(),
                    chatAttachmentPic, 100, 150, false).execute();
            chatAttachmentPic.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, getActivity().getMenuInflater());
        // Clears whatever the menu already holds, so only the items from R.menu.chat remain.
        menu.clear();
        inflater.inflate(R.menu.chat, menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports the chat screen to analytics on every resume, not only on the first display.
        GA.getInstance().sendScreen("chat_screen");
    }

    @Override
    public void onDestroy() {
        // Cancels the pending refresh so it no longer redraws the list after destruction; the
        // handler is null if onCreateView never ran.
        if (uiChangesHandler != null)
            uiChangesHandler.removeCallbacks(refreshListRunnable);
        super.onDestroy();
    }
}
