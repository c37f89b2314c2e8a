/*
 * Lets the user pick one of five reasons and, on DONE, sends one of three requests: a user report
 * when a recipient id is given, a disconnect from the post's author when option 4 is chosen, or
 * otherwise a post report. Radio checks set selectedOption, getSelectedAbuse turns it into the
 * reason text, and reportAbuse picks the request. Each callback raises isLoading and shows the
 * progress bar before the request, then clears both when it ends, and finishes the activity on
 * success. The option-four and option-five texts are static, so all instances share them.
 */
package is.melvedor.android.view;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import is.melvedor.android.Bevy;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.http.Request;
import is.melvedor.android.lib.view_libraries.MyProgressBar;
import is.melvedor.android.resources.pojo.Friend;
import is.melvedor.android.resources.pojo.post.Post;

public class ReportAbuseFragment extends Fragment {
    /**
     * These are the argument keys. ReportAbuseActivity copies intent extras under these same
     * names, so both sides must match.
     */
    public static final String POST_ID = "postID";
    public static final String RECIPIENT_ID = "recipientUserID";
    public static final String POST_NAME = "postUserName";
    public static final String POST_USER_ID = "postUserID";
    public static final String POST_USER_IS_FRIEND = "no";
    private static final String ABUSE_ONE = "I'm not interested in the topic";
    private static final String ABUSE_TWO = "I keep seeing this";
    private static final String ABUSE_THREE = "Its offensive or inappropriate";
    /**
     * onCreateView rewrites this to the prefix plus the author's name. Because it is static, it
     * keeps the last name set by any instance.
     */
    private static String ABUSE_FOUR = "Disconnect with ";

    /**
     * Replaced with the user's trimmed text each time getSelectedAbuse reads option 5.
     */
    private static String ABUSE_FIVE = "Others";
    /**
     * selectedOption is 1 to 5 once the view is built and 0 before that. recipentsUserId is -1
     * when there is no user to report.
     */
    private int selectedOption, recipentsUserId, postId;
    private RadioButton abuse1, abuse2, abuse3, abuse4, abuse5;
    private EditText otherAbusesText;
    private MyProgressBar progressBar;
    /**
     * True from a request's onBefore until its onFinish. While true, DONE starts no new request,
     * and a recreated view shows the progress bar.
     */
    private boolean isLoading = false;

    /**
     * The author's user id, used only for the disconnect request.
     */
    private String disconnectUserId;
    private String postUserName;
    private boolean isFriend;


    /**
     * A retained instance survives configuration changes, so isLoading and the other fields
     * outlive the view, while onCreateView runs again for each new view.
     */
    public ReportAbuseFragment() {
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_report_abuse, container, false);
        // Arguments are read again on every view creation. A missing int key reads as 0 here, not
        // -1.
        recipentsUserId = getArguments().getInt(RECIPIENT_ID);
        postId = getArguments().getInt(POST_ID);
        postUserName = getArguments().getString(POST_NAME);
        disconnectUserId = getArguments().getString(POST_USER_ID);
        isFriend = getArguments().getBoolean(POST_USER_IS_FRIEND);
        progressBar = (MyProgressBar) rootView.findViewById(R.id.feedReportAbuseProgress);
        setupRegisterActionBar(rootView, getResources().getDrawable(R.drawable.action_bar_up_button), getResources().getDrawable(R.drawable.tik));
        abuse1 = (RadioButton) rootView.findViewById(R.id.feedReportAbuseOne);
        abuse2 = (RadioButton) rootView.findViewById(R.id.feedReportAbuseTwo);
        abuse3 = (RadioButton) rootView.findViewById(R.id.feedReportAbuseThree);
        abuse4 = (RadioButton) rootView.findViewById(R.id.feedReportAbuseFour);
        abuse5 = (RadioButton) rootView.findViewById(R.id.feedReportAbuseFive);
        otherAbusesText = (EditText) rootView.findViewById(R.id.otherAbuses);
        otherAbusesText.setPadding(10, 10, 10, 10);
        LinearLayout abuse4Layout = (LinearLayout) rootView.findViewById(R.id.disconnectLayout);
        // With this row hidden, option 4 cannot be chosen, so the disconnect branch of reportAbuse
        // is reachable only for friends.
        if (!isFriend) {
            abuse4Layout.setVisibility(View.GONE);
        }
        // setting check listeners on radio buttons.
        abuse1.setOnCheckedChangeListener(getAbuseCheckListener(1));
        abuse2.setOnCheckedChangeListener(getAbuseCheckListener(2));
        abuse3.setOnCheckedChangeListener(getAbuseCheckListener(3));
        abuse4.setOnCheckedChangeListener(getAbuseCheckListener(4));
        // The default check below fires option 1's listener, which clears the others, hides the
        // text box and sets selectedOption to 1. On a recreated view, this also resets any earlier
        // choice to option 1.
        abuse5.setOnCheckedChangeListener(getAbuseCheckListener(5));


        //set first selected as default.
        abuse1.setChecked(true);

        // The prefix is 16 characters long, so cutting at 16 drops any name a previous call
        // appended before adding this one. If the name is null, the label ends in "null".
        ABUSE_FOUR = ABUSE_FOUR.substring(0, 16) + postUserName;
        ((TextView) rootView.findViewById(R.id.feedReportAbuseFourLable)).setText(ABUSE_FOUR);
        abuse1.setChecked(true);
        // Shows the spinner again when a request is still running after the view was recreated.
        if (isLoading)
            progressBar.setVisibility(View.VISIBLE);
        return rootView;
    }

    /**
     * Makes the five buttons act as one exclusive choice: on a check it unchecks all five,
     * rechecks the chosen one and records its number. The recheck does not call this listener
     * again, because CompoundButton skips notifying while it is already dispatching that button's
     * change. The false events from the other buttons are ignored.
     */
    private CompoundButton.OnCheckedChangeListener getAbuseCheckListener(final int i) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    setAllCheckBoxOff();
                    switch (i) {
                        case 1:
                            abuse1.setChecked(true);
                            break;
                        case 2:
                            abuse2.setChecked(true);
                            break;
                        case 3:
                            abuse3.setChecked(true);
                            break;
                        case 4:
                            abuse4.setChecked(true);
                            break;
                        // setAllCheckBoxOff has just hidden the free-text box, so only option 5
                        // brings it back.
                        case 5:
                            abuse5.setChecked(true);
                            otherAbusesText.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                    selectedOption = i;
                }
            }
        };
    }

    /**
     * Hiding the text box here means it stays visible only while option 5 is the current choice.
     */
    private void setAllCheckBoxOff() {
        abuse1.setChecked(false);
        abuse2.setChecked(false);
        abuse3.setChecked(false);
        abuse4.setChecked(false);
        abuse5.setChecked(false);
        otherAbusesText.setVisibility(View.GONE);
    }

    /**
     * Sets up the custom action bar with back and done buttons.
     */
    private void setupRegisterActionBar(View parentView, Drawable back, Drawable done) {
        TextView backButton, doneButton;
        backButton = (TextView) ((LinearLayout) parentView
                .findViewById(R.id.myActionBarLeftButton)).getChildAt(0);
        doneButton = (TextView) ((LinearLayout) parentView
                .findViewById(R.id.myActionBarRightButton)).getChildAt(0);

        parentView.findViewById(R.id.myActionBarSeparator).setVisibility(View.GONE);

        View navBar = parentView.findViewById(R.id.navBar);
        backButton.setText("BACK");
        doneButton.setText("DONE");
        backButton.setCompoundDrawablesWithIntrinsicBounds(back, null, null, null);
        doneButton.setCompoundDrawablesWithIntrinsicBounds(null, null, done, null);

        // setBackground needs API 16, so versions from 17 use it and older ones fall back to
        // setBackgroundDrawable with the same drawable.
        if (Build.VERSION.SDK_INT > 16) {
            backButton.setCompoundDrawablesRelativeWithIntrinsicBounds(back, null, null, null);
            doneButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, done, null);
            navBar.setBackground(CommonMethods.actionBarTopDrawable);
        } else {
            navBar.setBackgroundDrawable(CommonMethods.actionBarTopDrawable);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BACK finishes the activity outright and sends nothing.
                getActivity().finish();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportAbuse();
            }
        });
    }

    /**
     * The guards run in order: a running request, then no network, then an empty reason for a user
     * report. A running request returns silently, while the other two show a toast or a field
     * error.
     */
    private void reportAbuse() {
        if (isLoading)
            return;
        if (!Request.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "You appear to be offline.", Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty reason comes only from option 5 with blank text. For example, "  " trims to "",
        // so the error is set and nothing is sent.
        if (recipentsUserId != -1 && "".equals(getSelectedAbuse())) {
            otherAbusesText.setError("Enter something");
            return;
        }
        // A recipient id takes priority over every option: even with option 4 chosen, this sends a
        // user report with the reason text.
        if (recipentsUserId != -1)
            Bevy.me.report(getSelectedAbuse(), recipentsUserId, new ViewCallback<APIResult>(getActivity()) {
                @Override
                public void onBefore() {
                    // Set before the call runs, so a second DONE tap returns early until onFinish.
                    isLoading = true;
                    progressBar.setVisibility(View.VISIBLE);
                }


                @Override
                public void displaySuccess(APIResult data) {
                    Toast.makeText(getContext(), "Reported User", Toast.LENGTH_SHORT).show();
                    // The fragment may have been detached while the request ran, so the activity
                    // is finished only if it is still attached.
                    if (ReportAbuseFragment.this.getActivity() != null)
                        ReportAbuseFragment.this.getActivity().finish();
                }

                @Override
                public void displayFail(String errors) {
                    // The screen stays open and onFinish clears isLoading, so the user can tap
                    // DONE again.
                    Toast.makeText(getContext(), "Failed to report user", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    isLoading = false;
                    progressBar.setVisibility(View.GONE);
                }
            });
        else if (selectedOption == 4) {
            // Reached only with no recipient id and option 4 chosen. It disconnects from the
            // author whose id came in the arguments.
            Friend friend = new Friend(disconnectUserId);
            friend.disConnectWithUser(new ViewCallback<APIResult>(getActivity()) {
                @Override
                public void onBefore() {
                    isLoading = true;
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void displaySuccess(APIResult data) {
                    Toast.makeText(getContext(), "Disconnected with user " + postUserName, Toast.LENGTH_SHORT).show();
                    if (ReportAbuseFragment.this.getActivity() != null)
                        ReportAbuseFragment.this.getActivity().finish();
                }

                @Override
                public void displayFail(String errors) {
                    Toast.makeText(getContext(), "Failed to disconnect with user " + postUserName, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    isLoading = false;
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            // Options 1 to 3 give fixed texts, so only a blank option 5 is stopped here.
            String abuse = getSelectedAbuse();
            if (abuse.equals(""))
                otherAbusesText.setError("Enter something");
            else {
                Post.report(abuse, postId, new ViewCallback<APIResult>(getActivity()) {
                    @Override
                    public void onBefore() {
                        isLoading = true;
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void displaySuccess(APIResult data) {
                        Toast.makeText(getContext(), "Reported Post", Toast.LENGTH_SHORT).show();
                        if (ReportAbuseFragment.this.getActivity() != null)
                            ReportAbuseFragment.this.getActivity().finish();
                    }

                    @Override
                    public void displayFail(String errors) {
                        Toast.makeText(getContext(), "Failed to report post", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        isLoading = false;
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Maps selectedOption to the reason text: fixed strings for 1 to 3, the prefix-plus-name label
     * for 4, and the trimmed typed text for 5, which also clears any earlier error on the box. Any
     * other value gives null.
     */
    private String getSelectedAbuse() {
        String abuse = null;
        switch (selectedOption) {
            case 1:
                abuse = ABUSE_ONE;
                break;
            case 2:
                abuse = ABUSE_TWO;
                break;
            case 3:
                abuse = ABUSE_THREE;
                break;
            case 4:
                abuse = ABUSE_FOUR;
                break;
            case 5:
                otherAbusesText.setError(null);
                ABUSE_FIVE = otherAbusesText.getText().toString().trim();
                abuse = ABUSE_FIVE;
                break;
            default:
                break;
        }
        return abuse;
    }

}
