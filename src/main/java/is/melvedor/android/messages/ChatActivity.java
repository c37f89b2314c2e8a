/*
 * Hosts either the conversation list or a single chat in R.id.container, choosing between them
 * from the launching intent's extras.
 */
package is.melvedor.android.messages;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import is.melvedor.android.R;
import is.melvedor.android.lib.MyActivityBase;

public class ChatActivity extends MyActivityBase {

    /**
     * Extra keys for callers; onCreate reads the same names as string literals.
     */
    public static final String chatId = "chatId";
    public static final String chatName = "chatName";
    public static final String chatCourse = "chatCourse";
    public static final String chatGradYear = "chatGradYear";
    public static final String CHAT_RECIPENTS = "CHAT_RECIPENTS";
    public static final String CHAT_RECIPENTS_NAME = "CHAT_RECIPENTS_NAME";
    public static final String CHAT_MEMBER_COUNT = "CHAT_MEMBER_COUNT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Runs only on first creation, because after recreation the fragment manager restores the
        // existing fragment and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            Bundle bundle;
            // This local shadows the chatId key constant; -1 marks the extra as absent.
            Integer chatId = getIntent().getIntExtra("chatId", -1);
            String chatrecipents = getIntent().getStringExtra("CHAT_RECIPENTS");
            // The list opens only when neither a chat id nor a recipient string is present, so
            // either one alone opens a chat.
            if (chatId == -1 && chatrecipents == null) {
                fragmentTransaction.add(R.id.container, new ConversationsFragment());
            } else {
                // Copies the extras into fragment arguments; a missing member count becomes 1, and
                // a missing chatId stays -1, as when only recipients are given.
                bundle = new Bundle();
                bundle.putInt("chatId", getIntent().getIntExtra("chatId", -1));
                bundle.putString("chatName", getIntent().getStringExtra("chatName"));
                bundle.putString("chatCourse", getIntent().getStringExtra("chatCourse"));
                bundle.putString("chatGradYear", getIntent().getStringExtra("chatGradYear"));
                bundle.putString("CHAT_RECIPENTS", getIntent().getStringExtra("CHAT_RECIPENTS"));
                bundle.putString("CHAT_RECIPENTS_NAME", getIntent().getStringExtra("CHAT_RECIPENTS_NAME"));
                bundle.putInt("CHAT_MEMBER_COUNT", getIntent().getIntExtra("CHAT_MEMBER_COUNT", 1));
                ChatFragment chatFragment = new ChatFragment();
                chatFragment.setArguments(bundle);
                fragmentTransaction.add(R.id.container, chatFragment);
            }

            fragmentTransaction.commit();

        }
    }


}
