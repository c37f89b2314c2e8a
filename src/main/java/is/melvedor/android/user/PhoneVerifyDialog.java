/*
 * Shows a dialog pinned to the bottom of the screen where the user types the SMS code sent to the
 * phone held in Bevy.me.detailed. The verify button checks the code's length, wraps it as a JSON
 * "code" field and sends it through Bevy.me.verfiyVerificationCode. The dialog then reacts to the
 * message text the server returns: it closes on success or expiry, marks the phone verified and
 * clears cached user responses on success, and stays open for another try otherwise.
 */
package is.melvedor.android.user;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import is.melvedor.android.Bevy;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.db.DB;
import is.melvedor.android.lib.http.APIResult;

public class PhoneVerifyDialog extends DialogFragment{

	@Override
	public void onStart() {
		super.onStart();
		// getDialog() is null when the fragment is hosted as an ordinary view instead of shown as
		// a dialog, so the window sizing is skipped then.
		if (getDialog() != null) {
			Display display = getActivity().getWindowManager().getDefaultDisplay();
		    Point p = new Point();
		    int width ;
		    // HONEYCOMB_MR1 is API 12, so Display.getSize is used from API 13 on and the older
		    // getWidth below that.
		    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1)
		    {
		        display.getSize(p);
		        width = p.x ;
		    }
		    else
		    {
		        // Below API level 13
		        width = display.getWidth() ;
		    }
		    // Leaves a 20-pixel margin in total, so a 1080-pixel-wide display gives a
		    // 1060-pixel-wide dialog.
		    width = width - 20 ;
		    int height = WindowManager.LayoutParams.WRAP_CONTENT ;
		    
			Window w = getDialog().getWindow();
			w.setGravity(Gravity.BOTTOM);
			w.setLayout(width,height);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.phone_verify_dialog, container, false);

		// requestFeature has to run before the window's content is set, which DialogFragment does
		// after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		
		final EditText phoneVerifyCode = (EditText)view.findViewById(R.id.phoneVerifyCode);
		TextView codeVerifyTitle = (TextView)view.findViewById(R.id.phoneVerifyDialogTitle);
		
		codeVerifyTitle.setText("Enter the Verficiation code that is sent in sms to " + Bevy.me.detailed.phone);
		
		RelativeLayout verifyButton = (RelativeLayout)view.findViewById(R.id.phoneVerifyButton);
		verifyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String code = phoneVerifyCode.getText().toString().trim();
				
				// The code is trimmed first, so an input of " 12 " becomes "12", has length 2, and
				// is rejected with a toast without sending any request.
				if(code.length() < 4)
				{
					Toast.makeText(getActivity(), "Enter Valid Verification Code", Toast.LENGTH_SHORT).show();
				}
				else
				{
					JsonObject json = new JsonObject();
					json.addProperty("code", code);
					Bevy.me.verfiyVerificationCode(json,new ViewCallback<APIResult>(getActivity()) {

						@Override
						public void onFinish() {
							
						}

						@Override
						public void onBefore() {
							CommonMethods.showLoading(PhoneVerifyDialog.this.getActivity(), "Verifying code...", false);
						}

						@Override
						public void displaySuccess(APIResult apiRes) {
							CommonMethods.hideLoading();
							
							// A reply with no message counts as a failed attempt and closes the
							// dialog through the activity's back handling.
							if(apiRes.message == null)
							{
								Toast.makeText(PhoneVerifyDialog.this.getActivity(), "Try again to verify", Toast.LENGTH_SHORT).show();
								PhoneVerifyDialog.this.getActivity().onBackPressed();
							}
							else
							{
								// Both of these messages end the attempt, so the dialog closes;
								// any other non-null message leaves it open for another code.
								if(apiRes.message.equalsIgnoreCase("Verification Successful") || apiRes.message.equalsIgnoreCase("Expired Verification Code"))
								{
									PhoneVerifyDialog.this.getActivity().onBackPressed();
								}
								
								// Every non-null server message is shown to the user, including
								// the ones that close the dialog.
								Toast.makeText(PhoneVerifyDialog.this.getActivity(), apiRes.message, Toast.LENGTH_SHORT).show();
								
								if(apiRes.message.equalsIgnoreCase("Verification Successful"))
								{
									Bevy.me.detailed.phoneVerified = true;
									// Removes cached responses for both the user-id URL and the
									// users/me URL, so later reads fetch the updated verified
									// state.
									DB.get().execSqlAsync("delete from cache where url like '%users/" + Bevy.me.id + "%' or url like '%users/me%'");
								}
								
								
							}
							
						}

						@Override
						public void displayFail(String errorMsg) {
							CommonMethods.hideLoading();
							// The same fixed text is shown whatever errorMsg holds.
							Toast.makeText(PhoneVerifyDialog.this.getActivity(), "Wrong Verifcation Code. Try again.", Toast.LENGTH_SHORT).show();
						}
					});
				}
				
			}
		});
		
		return view;
	}
}
