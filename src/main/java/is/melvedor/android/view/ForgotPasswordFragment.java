/*
 * The email field is prefilled with the first device account name that is shaped like an email,
 * and the header's SEND label checks the typed text against the same email pattern before calling
 * NewUser.resetPassword. The request shows a loading indicator, then either a confirmation dialog
 * or a toast, and sends a success or failure analytics event.
 */
package is.melvedor.android.view;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import is.melvedor.android.BevyFont;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.resources.pojo.NewUser;

import java.util.regex.Pattern;

/**
 * Takes an email, requests a password reset, and leaves the back stack, returning to the screen
 * it was opened from, once the confirmation dialog closes.
 */
public class ForgotPasswordFragment extends Fragment {

	/**
	 * Assigned in onCreateView before both the prefill and the SEND listener use it.
	 */
	private EditText email;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);
		
		email = (EditText)rootView.findViewById(R.id.forgotUserEmail);
	
		setupRegisterActionBar(rootView, getResources().getDrawable(R.drawable.cancel_icon), getResources().getDrawable(R.drawable.tik));
		// Must run after email is assigned, since it writes into that field.
		fetchDeviceDefaultEmail();
		
		return rootView;

	}

	
	/**
	 * Each header button must be a LinearLayout whose first child is the TextView label, or the
	 * casts below fail.
	 */
	private void setupRegisterActionBar(View view, Drawable cancelSignupDrawable, Drawable tickProceedDrawable) {
		View leftButtonView = view.findViewById(R.id.myActionBarLeftButton);
		View rightButtonView = view.findViewById(R.id.myActionBarRightButton);

		TextView leftLabelTextView = (TextView) ((LinearLayout) leftButtonView).getChildAt(0);
		TextView rithLabelTextView = (TextView) ((LinearLayout) rightButtonView).getChildAt(0);

		leftLabelTextView.setText("CANCEL");
		rithLabelTextView.setText("SEND");
		leftLabelTextView.setTypeface(BevyFont.getRobotoRegular());
		rithLabelTextView.setTypeface(BevyFont.getRobotoRegular());

		// Relative drawables are set on newer APIs; the absolute calls below then run at every API
		// level, putting the cancel icon on the left and the tick on the right.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			leftLabelTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
			rithLabelTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, tickProceedDrawable, null);

		}
		leftLabelTextView.setCompoundDrawablesWithIntrinsicBounds(cancelSignupDrawable, null, null, null);
		rithLabelTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, tickProceedDrawable, null);

		leftLabelTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				getActivity().onBackPressed();
			}
		});
		rithLabelTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The text is not trimmed, so an address typed with a trailing space fails the
				// pattern check and gets the toast.
				String useremail = email.getText().toString();

				if ((Patterns.EMAIL_ADDRESS).matcher(useremail).matches()) {
					updatePassword(useremail);
				}
				else
					Toast.makeText(getActivity(), "Enter a valid Email", 0).show();
			}
		});
	}
	
	private void updatePassword(String Email_Address)
	{
	
		NewUser.resetPassword(Email_Address, new ViewCallback<APIResult>(getActivity()) {

			@Override
			public void onFinish() {

			}

			@Override
			public void onBefore() {
				// Shown before the request starts; each of the two result paths below hides it
				// first.
				CommonMethods.showLoading(ForgotPasswordFragment.this.getActivity(), "Sending...",false);
			}

			@Override
			public void displaySuccess(APIResult response) {
				CommonMethods.hideLoading();
				AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPasswordFragment.this.getActivity(), AlertDialog.THEME_HOLO_LIGHT);

				View v = ForgotPasswordFragment.this.getActivity().getLayoutInflater().inflate(R.layout.bevy_dialog, null, false);
				

				TextView dialogTitle = (TextView) v.findViewById(R.id.bevyDialogTitle);
				TextView dialogContentTitle = (TextView) v.findViewById(R.id.bevyDialogContentTitle);
				TextView dialogText = (TextView) v.findViewById(R.id.bevyDialogText);

				dialogTitle.setText("CHECK MAIL");
				// Same API split as the header: relative drawables above JELLY_BEAN, absolute ones
				// otherwise, with the tick placed after the title text in both.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
					dialogTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ForgotPasswordFragment.this.getResources().getDrawable(R.drawable.tik), null);
				else
					dialogTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, ForgotPasswordFragment.this.getResources().getDrawable(R.drawable.tik), null);
				dialogContentTitle.setText("Thank you !");
				dialogText.setText(ForgotPasswordFragment.this.getResources().getString(R.string.forgotPasswordAcknowledgement));

				builder.setView(v);

				// A cancelled dialog is dismissed too, and dismissing pops this part off the back
				// stack once, so the screen closes however the dialog ends.
				AlertDialog dialog = builder.show();

				// Attached after show(), so a dismissal is heard only once the dialog is already
				// on screen.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						dialog.dismiss();
						ForgotPasswordFragment.this.getFragmentManager().popBackStack();
					}
				});
				// Sent as soon as the dialog appears, without waiting for the user to close it.
				GA.getInstance().sendEvent("bevydroid-user", "password_reset_success", "forgot_password_screen");
				
			}

			@Override
			public void displayFail(String error) {
				CommonMethods.hideLoading();
				// The server's error text is dropped; the user always sees the same fixed message
				// and can press SEND again.
				Toast.makeText(getContext(), "Cant Send Instructions", Toast.LENGTH_SHORT).show();

				GA.getInstance().sendEvent("bevydroid-user", "password_reset_fail", "forgot_password_screen");
				
			}
		});
	}
	
	private void fetchDeviceDefaultEmail() {
		Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;
		AccountManager accountManager = AccountManager.get(getActivity());
		Account accounts[] = accountManager.getAccounts();

		// The first account whose name matches wins because of the break; with no match the field
		// is left as the layout set it.
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				String possibleEmail = account.name;
				email.setText(possibleEmail);
				break;
			}
		}

	}
	

	
}
