/*
 * Shows a dialog that appends one skill to the comma-joined skill string passed in the "skill"
 * argument and saves the whole string through UserProfileSkill.add. On success it passes the new
 * skill name to the target fragment through onActivityResult and dismisses. On failure it restores
 * the previous string so a retry does not append twice. The instance is retained, and isAdding
 * makes a rebuilt view show the loading indicator again while a save is running.
 */
package is.melvedor.android.user;

import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.GA;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.resources.user.UserProfileSkill;

public class AddSkillDialogFragment extends DialogFragment {
    private TextView txtEditSkillName;

    private UserProfileSkill skill;

    private LinearLayout saveButton;
    private boolean isAdding = false;

    public AddSkillDialogFragment() {
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The save click dereferences skill.name, so callers must pass arguments with a non-null
        // "skill" string; use an empty string when there are no existing skills.
        if (getArguments() != null) {
            skill = new UserProfileSkill();
            skill.name = getArguments().getString("skill");
        }
        View view = inflater.inflate(R.layout.fragment_edit_skill, container, false);
        txtEditSkillName = (TextView) view.findViewById(R.id.userProfileEditSkillEditSkillName);
        saveButton = (LinearLayout) view.findViewById(R.id.saveSkill);
        bindEvents();
        // Shows the indicator again on a view rebuilt while a save is still running, because
        // onBefore showed it against the old view.
        if(isAdding){
            CommonMethods.showLoading(getActivity(), "Adding Skill..", false);
        }
        return view;
    }

    private void bindEvents() {
        bindEventsToSaveButton();

    }

    private void bindEventsToSaveButton() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String skillName = txtEditSkillName.getText().toString().trim();
                // After trimming, only empty input is rejected; any single character passes.
                if (skillName.length() < 1) {
                    txtEditSkillName.setError("Skill Name must be more than 3 letters");
                } else {
                    txtEditSkillName.setError(null);
                    // Saves the pre-append value so displayFail can undo the concatenation below.
                    final String tempSkill = skill.name;
                    // With "Java" already stored and "Go" typed, the string becomes "Java,Go".
                    // With an empty string it becomes just "Go".
                    if (!skill.name.isEmpty())
                        skill.name += ",";
                    skill.name += skillName;
                    skill.add(new ViewCallback<UserProfileSkill>(getActivity()) {
                        @Override
                        public void onBefore() {
                            isAdding = true;
                            CommonMethods.showLoading(getActivity(), "Adding Skill..", false);
                        }

                        @Override
                        public void onFinish() {
                            isAdding = false;
                        }

                        @Override
                        public void displaySuccess(UserProfileSkill data) {
                            CommonMethods.hideLoading();
                            Toast.makeText(getContext(), "Skill Added", Toast.LENGTH_SHORT).show();
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("result", skillName);
                            // Request code 1 with result code -1 (Activity.RESULT_OK). The intent
                            // carries only the new skill under "result", not the joined string.
                            if (getTargetFragment() != null)
                                getTargetFragment().onActivityResult(1, -1, returnIntent);
                            dismiss();
                        }

                        @Override
                        public void displayFail(String errors) {
                            // Restores the original string so the next attempt builds "Java,Go"
                            // again, not "Java,Go,Go".
                            skill.name = tempSkill;
                            CommonMethods.hideLoading();
                            Toast.makeText(getContext(), "Skill cannot be added", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });

    }


    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            int deviceWidth;
            // Uses the full display width minus 20 px and anchors the dialog to the bottom of the
            // screen.
            if (Build.VERSION.SDK_INT > 12) {
                display.getSize(size);
                deviceWidth = size.x;
            } else {
                deviceWidth = display.getWidth();
            }
            int width = deviceWidth - 20;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;

            Window currentWindow = getDialog().getWindow();
            currentWindow.setGravity(Gravity.BOTTOM);
            currentWindow.setLayout(width, height);
        }
    }

    @Override
    public void onDestroyView() {
        // Keeps a configuration change from dismissing the retained dialog along with its view.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, as an event rather than a screen view.
        GA.getInstance().sendEvent("bevydroid-user", "update_profile", "add_skill_screen");
    }


}
