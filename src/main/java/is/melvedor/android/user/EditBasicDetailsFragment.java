/*
 * Shows the signed-in user's profile from Bevy.me in an editable form and, on save, checks the
 * input, builds a NewUser and sends it through user.update. onCreateView binds the views, fills
 * them from Bevy.me and wires the status tiles, address autocomplete and phone-verify button. It
 * then calls setupRegisterActionBar, which attaches the cancel and save handlers. State is shared
 * between steps through fields: the status tiles write selectedStatus, and the address watcher
 * writes fromLocationName. The save handler reads both when it builds the update.
 */
package is.melvedor.android.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;

import is.melvedor.android.Adapters.PlacesAutoCompleteAdapter;
import is.melvedor.android.Bevy;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.lib.view_libraries.ObservableScrollView;
import is.melvedor.android.lib.view_libraries.ScrollViewListener;
import is.melvedor.android.resources.pojo.NewUser;
import is.melvedor.android.service.BevyService;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditBasicDetailsFragment extends Fragment {
	private EditText txtFirstName, txtLastName, txtPledgeYear, txtAreaOfStudy,
			txtPhone, txtEmail, txtPassword, txtSkypeId, txtExperience, txtAbout;
	private AutoCompleteTextView txtAddress;
	private ToggleButton toggleIsLookingForJob;
	private LinearLayout editProfileProfessionStudent;
	private LinearLayout editProfileProfessionAlumini;
	/**
	 * Starts as "Student" so a save without touching the tiles still sends a status; onCreateView
	 * replaces it with the stored status only when that is set and is not "Student".
	 */
	private String selectedStatus = "Student";
	/**
	 * Geocoder result for the current address text, holding at most one match; null after an
	 * IOException. The save handler reads its first entry for lat/lng.
	 */
	private List<Address> fromLocationName;
	private ObservableScrollView holderScrollView;
	private LinearLayout phoneVerifyButton;
	/**
	 * Current bottom margin of the verify-phone bar in pixels: 0 when fully shown, moving toward
	 * minus its height in steps of 20 as the user scrolls down.
	 */
	private int bottomMargin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_edit_basic_details,
				container, false);

		txtFirstName = (EditText) rootView
				.findViewById(R.id.txt_EditUserFirstName);
		txtLastName = (EditText) rootView
				.findViewById(R.id.txt_EditUserLastName);
		txtPledgeYear = (EditText) rootView
				.findViewById(R.id.txt_EditUserPledgeYear);
		txtAreaOfStudy = (EditText) rootView
				.findViewById(R.id.txt_EditUserAreaOfStudy);
		txtAddress = (AutoCompleteTextView) rootView
				.findViewById(R.id.txt_EditUserAddress);
		txtPhone = (EditText) rootView.findViewById(R.id.txt_EditPhoneNumber);
		txtEmail = (EditText) rootView.findViewById(R.id.txt_EditUserEmail);
		txtPassword = (EditText) rootView
				.findViewById(R.id.txt_EditUserPassword);
		txtSkypeId = (EditText) rootView.findViewById(R.id.txt_EditSkypeId);
		txtExperience = (EditText) rootView
				.findViewById(R.id.txt_EditExperience);
		txtAbout = (EditText) rootView.findViewById(R.id.txt_EditAbout);
		toggleIsLookingForJob = (ToggleButton) rootView
				.findViewById(R.id.editProfileJobSeeker);

        holderScrollView = (ObservableScrollView) rootView.findViewById(R.id.holderScrollView);
		editProfileProfessionStudent = (LinearLayout) rootView
				.findViewById(R.id.editProfileProfessionStudent);
		// The two status tiles act as a radio pair: each click swaps both tiles' images and sets
		// selectedStatus, so exactly one tile shows as selected.
		editProfileProfessionStudent
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageView studentImage = (ImageView) editProfileProfessionStudent
								.getChildAt(0);
						studentImage.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.sign_up_student_selected));
						ImageView aluminiImage = (ImageView) editProfileProfessionAlumini
								.getChildAt(0);
						aluminiImage.setImageDrawable(getResources()
								.getDrawable(R.drawable.sign_up_alumini));
						selectedStatus = "Student";
					}
				});
		editProfileProfessionAlumini = (LinearLayout) rootView
				.findViewById(R.id.editProfileProfessionAlumini);
		editProfileProfessionAlumini
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageView aluminiImage = (ImageView) editProfileProfessionAlumini
								.getChildAt(0);
						aluminiImage.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.sign_up_alumini_selected));
						ImageView studentImage = (ImageView) editProfileProfessionStudent
								.getChildAt(0);
						studentImage.setImageDrawable(getResources()
								.getDrawable(R.drawable.sign_up_student));
						selectedStatus = "Alumni";
					}
				});

        // The verify bar appears only for an unverified stored phone of 13 characters, the length
        // of "+91" plus ten digits. The check uses Bevy.me, not the edited field, so a newly typed
        // number counts only after it has been saved.
        if (!Bevy.me.detailed.phoneVerified&& Bevy.me.detailed.phone != null && Bevy.me.detailed.phone.length() == 13) {
            phoneVerifyButton = (LinearLayout) rootView.findViewById(R.id.verifyPhone);
            phoneVerifyButton.setVisibility(View.VISIBLE);
            phoneVerifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The verification request sends the stored Bevy.me phone, which is why the
                    // dialog asks the user to save before verifying.
                    AlertDialog.Builder verify_dialog = new AlertDialog.Builder(getActivity(), 3);
                    verify_dialog.setCancelable(true);
                    verify_dialog.setTitle("Bevy -Verify Phone");
                    verify_dialog.setMessage("Save the phone befor verifying.\n\n Do you want to send Verification code to " + Bevy.me.detailed.phone);
                    verify_dialog.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
							JsonObject payload = new JsonObject();
							payload.addProperty("phone", Bevy.me.detailed.phone);
							Bevy.me.sendPhoneVerificationCode(payload, new ViewCallback<APIResult>(getActivity()) {
								@Override
								public void onBefore() {
									CommonMethods.showLoading(getActivity(), "Sending Verification Code to " + Bevy.me.detailed.phone, false);
								}

								@Override
                                public void onFinish() {
                                }

                                @Override
                                public void displaySuccess(APIResult response) {
									GA.getInstance().sendEvent("project_edit_screen", "phone_verify", "verify_success");
                                    CommonMethods.hideLoading();
									// Any message other than "Verification Code Sent" is shown as
									// a toast. A null message, or that exact text in any case,
									// opens PhoneVerifyDialog for code entry.
									if(response.message != null && !response.message.equalsIgnoreCase("Verification Code Sent")){
										Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
									}else{
										PhoneVerifyDialog phoneVerify = new PhoneVerifyDialog();
										phoneVerify.show(getFragmentManager(), "PHONE VERIFY");
									}
                                }

                                @Override
                                public void displayFail(String error) {
									GA.getInstance().sendEvent("project_edit_screen", "phone_verify", "verify_fail");
                                    CommonMethods.hideLoading();
                                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                    verify_dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = verify_dialog.create();
                    alert.show();
                }
            });
            // params is the button's own layout-params object, so each margin change in the
            // listener edits it in place and reapplies it.
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) phoneVerifyButton.getLayoutParams();
            holderScrollView.setScrollViewListener(new ScrollViewListener() {
                @Override
                public void onScrollChanged(ObservableScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Scrolling down past y 100 hides the bar 20 px at a time until the margin's
                    // magnitude reaches the bar's height. For a 60 px bar the margin steps 0, -20,
                    // -40, -60 and then stops. For a 50 px bar it stops at -60, because -40 is
                    // still under 50.
                    if ((scrollY - oldScrollY > 0) && scrollY > 100 &&  (Math.abs(bottomMargin) < phoneVerifyButton.getHeight())) {
                        bottomMargin = bottomMargin - 20;
                        params.setMargins(0, 0, 0, bottomMargin);
                        phoneVerifyButton.setLayoutParams(params);
                        Log.i("bottom - ", "up" + String.valueOf(bottomMargin) + " " + scrollY + " " + oldScrollY);
                    } else if ((scrollY - oldScrollY < 0) && (Math.abs(bottomMargin) != 0)) {
                        bottomMargin = bottomMargin + 20;
                        params.setMargins(0, 0, 0, bottomMargin);
                        phoneVerifyButton.setLayoutParams(params);
                        Log.i("bottom - ", "down" + String.valueOf(bottomMargin) + " " + scrollY + " " + oldScrollY);
                    }
                }
            });
        }

		txtFirstName.setText(Bevy.me.firstName);
		txtLastName.setText(Bevy.me.lastName);
		txtAreaOfStudy.setText(Bevy.me.areaOfStudy);
		// pledgeYear is an int here, so a stored 0 shows as the text "0" rather than an empty
		// field.
		txtPledgeYear.setText(String.valueOf(Bevy.me.pledgeYear));
		txtAddress.setText(Bevy.me.detailed.address);
		txtPhone.setText(Bevy.me.detailed.phone);
		txtEmail.setText(Bevy.me.email);
		txtSkypeId.setText(Bevy.me.detailed.skype);
		txtExperience.setText(Bevy.me.detailed.experience);
		txtAbout.setText(Bevy.me.detailed.about);
		// A null lookingForJob is shown as unchecked; unboxing null in setChecked would throw.
		if (Bevy.me.detailed.lookingForJob == null) {
			toggleIsLookingForJob.setChecked(false);
		} else {
			toggleIsLookingForJob.setChecked(Bevy.me.detailed.lookingForJob);
		}
		// A missing status is displayed as Student, matching the default of selectedStatus. Any
		// other value, not only "Alumni", selects the alumni tile and is kept as is.
		if (Bevy.me.detailed.status == null
				|| Bevy.me.detailed.status.equalsIgnoreCase("Student")) {
			ImageView studentImage = (ImageView) editProfileProfessionStudent
					.getChildAt(0);
			studentImage.setImageDrawable(getResources().getDrawable(
					R.drawable.sign_up_student_selected));
			ImageView aluminiImage = (ImageView) editProfileProfessionAlumini
					.getChildAt(0);
			aluminiImage.setImageDrawable(getResources().getDrawable(
					R.drawable.sign_up_alumini));
		} else {
			ImageView aluminiImage = (ImageView) editProfileProfessionAlumini
					.getChildAt(0);
			aluminiImage.setImageDrawable(getResources().getDrawable(
					R.drawable.sign_up_alumini_selected));
			ImageView studentImage = (ImageView) editProfileProfessionStudent
					.getChildAt(0);
			studentImage.setImageDrawable(getResources().getDrawable(
					R.drawable.sign_up_student));
			selectedStatus = Bevy.me.detailed.status;
		}

		setupRegisterActionBar(rootView, getResources().getDrawable(
				R.drawable.cancel_icon), getResources().getDrawable(
				R.drawable.tik));

		PlacesAutoCompleteAdapter placesAdapter = new PlacesAutoCompleteAdapter(
				getActivity(), R.layout.list_item);
		// The adapter only supplies suggestions; coordinates come from the Geocoder call in
		// afterTextChanged below.
		txtAddress.setAdapter(placesAdapter);
		txtAddress.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Geocodes on every text change and keeps only the first match. An IOException
				// clears fromLocationName.
				Geocoder geo = new Geocoder(getActivity());
				try {
					// A maxResults of 1 means the list holds at most one Address; an empty list is
					// possible and is handled on save by the catch that nulls lat and lng.
					fromLocationName = geo
							.getFromLocationName(s.toString(), 1);
				} catch (IOException e) {
					fromLocationName = null;
					e.printStackTrace();
				}
			}
		});
		return rootView;
	}

	/**
	 * Labels the header's left and right buttons as cancel and save with their icons. Cancel
	 * closes the host activity without saving; save runs the whole validate-and-update flow.
	 */
	private void setupRegisterActionBar(View rootView, Drawable cancelIcon,
			Drawable tikIcon) {
		LinearLayout leftActionBar = (LinearLayout) rootView
				.findViewById(R.id.myActionBarLeftButton);
		LinearLayout rightActionBar = (LinearLayout) rootView
				.findViewById(R.id.myActionBarRightButton);

		TextView leftActionBarText = (TextView) leftActionBar.getChildAt(0);
		TextView rightActionBarText = (TextView) rightActionBar.getChildAt(0);
		leftActionBarText.setText(getResources().getString(
				R.string.my_action_bar_cancel_text));
		rightActionBarText.setText(getResources().getString(
				R.string.my_action_bar_save_text));

		// The relative-drawable call is made only above API 16. The absolute call after it runs on
		// every version.
		if (Build.VERSION.SDK_INT > 16) {
			leftActionBarText.setCompoundDrawablesRelativeWithIntrinsicBounds(
					cancelIcon, null, null, null);
			rightActionBarText.setCompoundDrawablesRelativeWithIntrinsicBounds(
					null, null, tikIcon, null);
		}
		leftActionBarText.setCompoundDrawablesWithIntrinsicBounds(cancelIcon,
				null, null, null);
		rightActionBarText.setCompoundDrawablesWithIntrinsicBounds(null, null,
				tikIcon, null);

		leftActionBarText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		rightActionBarText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				NewUser user = new NewUser();
				// Each text field is trimmed before validation, so input made only of spaces
				// counts as empty.
				user.firstName = txtFirstName.getEditableText().toString()
						.trim();
				user.passwordConfirmation = user.password;
				user.lastName = txtLastName.getEditableText().toString().trim();
				user.pledgeYear = CommonMethods.parseInteger(txtPledgeYear
						.getText().toString().trim());
				user.areaOfStudy = txtAreaOfStudy.getEditableText().toString()
						.trim();
				user.address = txtAddress.getEditableText().toString().trim();
				user.phone = txtPhone.getEditableText().toString().trim();
				user.currentPassword = txtPassword.getEditableText().toString()
						.trim();
				user.skype = txtSkypeId.getEditableText().toString().trim();
				// Non-numeric or blank experience becomes null, which passes the range check below
				// and is sent as no value.
				try {
					user.experience = Integer.valueOf(txtExperience
							.getEditableText().toString().trim());
				} catch (Exception e) {
					user.experience = null;
				}
				user.about = txtAbout.getEditableText().toString().trim();
				user.isLookingForJob = toggleIsLookingForJob.isChecked();
				user.status = selectedStatus;
				// A null fromLocationName or an empty match list throws here, and both coordinates
				// are then sent as null instead of a partial pair.
				try {
					user.lat = fromLocationName.get(0).getLatitude();
					user.lng = fromLocationName.get(0).getLongitude();
				} catch (Exception e) {
					user.lng = null;
					user.lat = null;
				}
				// The year is read at click time, so the upper bound of the pledge-year check
				// moves with the calendar.
				int currentYear = Calendar.getInstance().get(Calendar.YEAR);
				// Each check below runs even after an earlier one fails, so every invalid field
				// gets its error marker in one pass. The update is skipped if any of them set this
				// flag.
				boolean areThereErrors = false;

				if (user.firstName.length() < 3) {
					txtFirstName.setError(getResources().getString(
							R.string.register_firstname_invalid));
					areThereErrors = true;
				} else {
					txtFirstName.setError(null);
				}

				if (user.lastName.length() < 1) {
					txtLastName.setError(getResources().getString(
							R.string.register_lastname_invalid));
					areThereErrors = true;
				} else {
					txtLastName.setError(null);
				}

                // Ten digits get "+91" prepended, giving 13 characters. For example, 9876543210
                // becomes +919876543210. A 13-character entry is kept unchanged, and any other
                // length, or empty, is an error.
                if(!user.phone.isEmpty() ){
                    if (user.phone.length() == 10) {
                        user.phone = "+91" + user.phone;
                    }else if( user.phone.length() != 13){
                        areThereErrors = true;
                        txtPhone.setError("Enter Phone Number in format +91-9876543210");
                    }
                }else{
                    txtPhone.setError("Enter Phone Number in format +91-9876543210");
                    areThereErrors = true;
                }

				// Accepted range is 1950 to the current year plus ten. In 2030, for example, 2040
				// passes and 2041 fails.
				if (user.pledgeYear > (currentYear + 10)
						|| user.pledgeYear < 1950) {
					txtPledgeYear.setError("Graduation year is invalid");
					areThereErrors = true;
				} else {
					txtPledgeYear.setError(null);
				}

				// Experience must lie from 0 to 80 inclusive when given.
				if (user.experience != null
						&& (user.experience > 80 || user.experience < 0)) {
					txtExperience.setError("Experience should be below 80");
					areThereErrors = true;
				} else {
					txtExperience.setError(null);
				}

				// This guards the status sent on save; with the tile handlers and defaults above,
				// selectedStatus is only empty or null if the stored status was an empty string.
				if (user.status == null || user.status.isEmpty()) {
					areThereErrors = true;
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.register_page2_student_or_alumini),
							Toast.LENGTH_SHORT).show();
				}
				if (!areThereErrors) {
					// The update is sent only when the trimmed email is non-empty and valid and a
					// password has been typed. Invalid email and missing password each get their
					// own toast.
					if (txtEmail.getEditableText().toString().trim().length() > 0) {
						if (!isValidEmailAddress(txtEmail.getEditableText()
								.toString().trim())) {
							Toast.makeText(getActivity(),
									"Please enter correct email",
									Toast.LENGTH_SHORT).show();
						} else {
							if (txtPassword.getEditableText().toString().trim()
									.length() > 0) {

								// The password is re-read without trimming, replacing the trimmed
								// value set earlier, so surrounding spaces are sent as typed.
								user.currentPassword = txtPassword.getText()
										.toString();

								user.email = txtEmail.getEditableText()
										.toString().trim();

								user.update(new ViewCallback<APIResult>(
										getActivity()) {

									@Override
									public void onBefore() {
										CommonMethods.showLoading(
												getActivity(),
												"Updating Profile..", false);
									}

									@Override
									public void onFinish() {

									}

									@Override
									public void displaySuccess(APIResult data) {
										CommonMethods.hideLoading();
										Toast.makeText(getContext(),
												"Profile Updated",
												Toast.LENGTH_SHORT).show();
										// After a successful update the profile is reloaded for
										// the logged-in user before the screen closes, so Bevy.me
										// can reflect the saved values.
										BevyService
												.reloadProfileData(Bevy.LoggedInUserId);
										getContext().finish();
									}

									@Override
									public void displayFail(String errors) {
										CommonMethods.hideLoading();
										Toast.makeText(getContext(),
												"Failed to Update Profile",
												Toast.LENGTH_SHORT).show();
										// Only a generic toast reaches the user; the server's
										// error text goes to the log.
										Log.i("update", errors);
									}

								});

							} else {
								Toast.makeText(getActivity(),
										"Please enter your password",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}
		});
	}

	private boolean isValidEmailAddress(String email) {
		String ePattern = "^[a-zA-Z0-9._-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		Pattern p = Pattern.compile(ePattern,
				Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(email);
		return m.matches();
	}
  
    /**
     * Reports the screen view on each resume, so returning to this screen from another one counts
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
		GA.getInstance().sendScreen("basic_detail_edit_screen");
    }
}
