/*
 * First registration step: the user types an email, password, first name and last name, and
 * tapping continue validates them and gives a NewUser to the hosting activity through
 * Page1Callbacks. onViewCreated wires the screen in one pass: view lookups, action bar buttons, a
 * tap-to-reveal password icon, styled intro and terms text, and an email dropdown filled from
 * device accounts. It also starts a background university fetch. Two flags guard that fetch, so a
 * retained instance whose view is rebuilt does not start a second request while one is running or
 * after one succeeded. The host activity must implement Page1Callbacks.
 */
package is.melvedor.android.view.login_register;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import is.melvedor.android.Bevy;
import is.melvedor.android.BevyFont;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.resources.pojo.NewUser;
import is.melvedor.android.resources.pojo.University;

import java.util.ArrayList;

/**
 * Covers the deprecated getDrawable, getColor and Html.fromHtml overloads used below.
 */
@SuppressWarnings("deprecation")
public class RegisterPage1Fragment extends Fragment {

    /**
     * Assigned in getViewReferences, so these stay null until onViewCreated has run.
     */
    private EditText userPassword;
    private EditText userFirstName;
    private EditText userLastName;
    private AutoCompleteTextView userEmail;

    /**
     * Holds the host activity while attached and is null while detached.
     */
    private Page1Callbacks callbacks;

    /**
     * Set by onBefore and cleared by onFinish. Because the instance is retained, these flags
     * survive configuration changes along with the fragment.
     */
    private boolean cacheUniversitiesInProgress = false;
    /**
     * Becomes true only after a successful fetch. A failure leaves it false, so a later
     * cacheUniversities call can try again.
     */
    private boolean cacheUniversitiesDone = false;

    public RegisterPage1Fragment() {
        // Keeps this instance and its fields across configuration changes, so only the view is
        // rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the activity does not implement Page1Callbacks.
        this.callbacks = (Page1Callbacks) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so a detached fragment does not hold a dead activity.
        this.callbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_page1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run first, because every later step reads the fields it assigns.
        getViewReferences(view);
        Drawable leftMenuItem = getResources().getDrawable(R.drawable.cancel_icon);
        Drawable rightMenuItem = getResources().getDrawable(R.drawable.right_arrow);
        setupRegisterActionBar(view, leftMenuItem, rightMenuItem);
        setPasswordEyeFunctionality();
        setTopAndBottomText(view);
        cacheUniversities();

        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.single_spinner_item, CommonMethods.fetchDeviceEmails());
        this.userEmail.setAdapter(stringArrayAdapter);

        // Opening the dropdown on focus lets the user pick a device email before typing anything.
        this.userEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    userEmail.showDropDown();
                }
            }
        });
    }

    private void setTopAndBottomText(View view) {
        TextView txtRegister1TopText = (TextView) view.findViewById(R.id.registerPage1TopText);
        TextView txtTermsOfService = (TextView) view.findViewById(R.id.registerPage1BottomText);

        Spannable registerPage1IntroText = new SpannableString(getResources().getString(R.string.register_page1_intro_text));
        // Colours characters 8 to 15 of the intro string (the end index is exclusive). setSpan
        // throws if the string is shorter than 16 characters.
        registerPage1IntroText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bevy)), 8, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtRegister1TopText.setText(registerPage1IntroText);

        txtTermsOfService.setText(Html.fromHtml(getResources().getString(R.string.register_page1_terms_of_service_text)));

        txtRegister1TopText.setTypeface(BevyFont.getRobotoLight());
        txtTermsOfService.setTypeface(BevyFont.getRobotoRegular());
    }

    private void setPasswordEyeFunctionality() {
        // Captures the layout's original input type once. Each tap compares against it to tell
        // whether the password is hidden, and restores it on the next tap.
        final int passwordType = userPassword.getInputType();
        userPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of the compound drawables array is the right-hand drawable (left, top,
                // right, bottom).
                Drawable drawable = userPassword.getCompoundDrawables()[2];
                if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    Rect bounds = drawable.getBounds();
                    // Extra touch margin around the eye drawable
                    int fuzz = 20;
                    // Hit test for the eye icon, widened by fuzz on each side. Example: width 600,
                    // icon width 48, right padding 0 accepts x from 532 to 620. Vertically it
                    // accepts from 20 px above the top padding to 20 px below the bottom padding.
                    if (x >= (v.getWidth() - bounds.width() - fuzz) &&
                            x <= (v.getWidth() - v.getPaddingRight() + fuzz)) {
                        if (y >= (v.getPaddingTop() - fuzz) &&
                                y <= (v.getHeight() - v.getPaddingBottom() + fuzz)) {
                            if (userPassword.getInputType() == passwordType) {
                                userPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            } else {
                                userPassword.setInputType(passwordType);
                            }
                            // Changing the input type moves the cursor, so it is put back at the
                            // end of the text.
                            userPassword.setSelection(userPassword.getText().length());
                            // Consuming the tap keeps the EditText from treating it as a normal
                            // touch. Any other touch returns false and behaves normally.
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    private void cacheUniversities() {
        //Pre fetch universities in case the user needs them later
        if (!cacheUniversitiesDone && !cacheUniversitiesInProgress) {
            // The fetch uses the application-wide Bevy.context, while the callback is bound to the
            // activity.
            University.fetchUniversities(Bevy.context, new ViewCallback<ArrayList<University>>(getActivity()) {
                @Override
                public void onBefore() {
                    cacheUniversitiesInProgress = true;
                    cacheUniversitiesDone = false;
                }

                @Override
                public void displaySuccess(ArrayList<University> data) {
                    cacheUniversitiesDone = true;
                }

                @Override
                public void displayFail(String errors) {
                    cacheUniversitiesDone = false;
                }

                @Override
                public void onFinish() {
                    cacheUniversitiesInProgress = false;
                }
            });
        }
    }

    private void getViewReferences(View view) {
        userEmail = (AutoCompleteTextView) view.findViewById(R.id.txt_EditUserEmail);
        userPassword = (EditText) view.findViewById(R.id.txt_EditUserPassword);
        userFirstName = (EditText) view.findViewById(R.id.txt_EditUserFirstName);
        userLastName = (EditText) view.findViewById(R.id.txt_EditUserLastName);

        userFirstName.setTypeface(BevyFont.getRobotoLight());
        userLastName.setTypeface(BevyFont.getRobotoLight());
        userEmail.setTypeface(BevyFont.getRobotoLight());
        userPassword.setTypeface(BevyFont.getRobotoLight());

        // setPadding replaces every side, so left, top and right become 0 and bottom becomes 10
        // px. The eye hit test above reads these values.
        userFirstName.setPadding(0, 0, 0, 10);
        userLastName.setPadding(0, 0, 0, 10);
        userEmail.setPadding(0, 0, 0, 10);
        userPassword.setPadding(0, 0, 0, 10);
    }

    //Fetch and set the text and fonts for the custom action bar.
    private void setupRegisterActionBar(View view, Drawable leftDrawable, Drawable rightDrawable) {
        // Assumes the first child of each action bar button layout is a TextView.
        TextView leftTextView = (TextView) ((LinearLayout) view.findViewById(R.id.myActionBarLeftButton)).getChildAt(0);
        TextView rightTextView = (TextView) ((LinearLayout) view.findViewById(R.id.myActionBarRightButton)).getChildAt(0);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.navBar);

        leftTextView.setText(getResources().getString(R.string.my_action_bar_cancel_text));
        rightTextView.setText(getResources().getString(R.string.my_action_bar_continue_text));

        leftTextView.setTypeface(BevyFont.getRobotoRegular());
        rightTextView.setTypeface(BevyFont.getRobotoRegular());

        // The relative call only exists on newer versions. The absolute calls below run on every
        // version and put both icons on the right.
        if (Build.VERSION.SDK_INT > 16) {
            leftTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, leftDrawable, null);
            rightTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, rightDrawable, null);
        }
        leftTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, leftDrawable, null);
        rightTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
        setupMyActionBarRegisterPage1Listeners(leftTextView, rightTextView);
    }

    //Listen to events on custom action bar.
    private void setupMyActionBarRegisterPage1Listeners(TextView leftTextView,
                                                        TextView rightTextView) {
        leftTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel behaves like the system back button and leaves the handling to the
                // activity.
                getActivity().onBackPressed();
            }
        });

        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageOneComplete();
            }
        });
    }

    /**
     * Builds a NewUser from the trimmed field values, clears old errors, then checks each field on
     * its own, so every invalid field shows its error at once. The activity is notified only when
     * all checks pass.
     */
    private void pageOneComplete() {
        NewUser newUserObject = new NewUser();
        newUserObject.email = userEmail.getText().toString().trim();
        newUserObject.password = userPassword.getText().toString().trim();
        // There is only one password field, so the confirmation is copied from it.
        newUserObject.passwordConfirmation = userPassword.getText().toString().trim();
        newUserObject.firstName = userFirstName.getText().toString().trim();
        newUserObject.lastName = userLastName.getText().toString().trim();

        userEmail.setError(null);
        userFirstName.setError(null);
        userLastName.setError(null);
        userPassword.setError(null);

        boolean isError = false;

        if (!Patterns.EMAIL_ADDRESS.matcher(newUserObject.email).matches()) {
            userEmail.setError(getResources().getString(R.string.register_email_invalid));
            isError = true;
        }

        // At least 3 characters after trimming: "Al" fails, "Ann" passes. The last name needs only
        // 1 character.
        if (newUserObject.firstName.length() < 3) {
            isError = true;
            userFirstName.setError(getResources().getString(R.string.register_firstname_invalid));
        }

        if (newUserObject.lastName.length() < 1) {
            isError = true;
            userLastName.setError(getResources().getString(R.string.register_lastname_invalid));
        }

        // At least 7 characters after trimming: "secret" fails, "secret1" passes.
        if (newUserObject.password.length() < 7) {
            isError = true;
            userPassword.setError(getResources().getString(R.string.register_password_invalid));
        }

        if (!isError) {
            callbacks.registerPage1Complete(newUserObject);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every pending request on the default Ion instance, not only the ones this
        // fragment started. Because the fragment is retained, this runs only when the activity is
        // finally destroyed, not on rotation.
        Ion.getDefault(getActivity()).cancelAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen view on every resume, including a return from another screen.
        GA.getInstance().sendScreen("register_page_one_screen");
    }

    public interface Page1Callbacks {
        /**
         * Called only after all four fields pass validation, with the trimmed values.
         */
        void registerPage1Complete(NewUser newUserObj);
    }
}
