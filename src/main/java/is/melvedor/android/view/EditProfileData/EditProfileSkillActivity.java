/*
 * Shows a list of skills that arrives as one newline-separated string, lets the user append skills
 * through a dialog, and keeps the list across activity recreation. The activity only hosts
 * EditSkillHolderFragment. On first creation it copies the "isEditable" flag and the "skill"
 * string from its intent into the fragment arguments. The fragment is retained, so its adapter
 * outlives each view: onCreateView builds the adapter once from the arguments and later just
 * rebinds it to fresh views. Adding a skill sends the current items to AddSkillDialogFragment, and
 * the result comes back through onActivityResult and is appended to the same adapter.
 */
package is.melvedor.android.view.EditProfileData;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import is.melvedor.android.Adapters.UserProfileSkillsAdapter;
import is.melvedor.android.Bevy;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.MyActivityBase;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.resources.pojo.Friend;
import is.melvedor.android.resources.pojo.UserViewProfile;
import is.melvedor.android.user.AddSkillDialogFragment;

import java.util.ArrayList;
import java.util.Collections;

public class EditProfileSkillActivity extends MyActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_skill);
        // Only on first creation. After recreation the fragment manager restores the fragment
        // already added, so adding it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            EditSkillHolderFragment ft = new EditSkillHolderFragment();
            Bundle bundle = new Bundle();
            // A missing extra makes the list read-only, because getBooleanExtra falls back to
            // false.
            bundle.putBoolean("isEditable", getIntent().getBooleanExtra("isEditable", false));
            bundle.putString("skill", getIntent().getStringExtra("skill"));
            ft.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.container, ft).commit();
        }

    }


    public static class EditSkillHolderFragment extends Fragment {

        ListView listView;
        private View rootView;
        private TextView showNoMoreSkills;
        UserProfileSkillsAdapter userProfileSkillsAdapter;
        BroadcastReceiver skillUpdateListener;
        /**
         * Identifies this fragment's dialog request so onActivityResult can tell its result apart
         * from others.
         */
        private int REQUEST_CODE = 1;

        public EditSkillHolderFragment() {
            // Retaining the instance keeps the adapter and any added skills through configuration
            // changes. Only the views are rebuilt, which is why onCreateView tests the adapter for
            // null.
            setRetainInstance(true);
        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);


            skillUpdateListener = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                }
            };


        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            rootView = inflater.inflate(R.layout.fragment_edit_profile_skill, container, false);
            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.materialToolbar);
            if (toolbar != null) {
                ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                actionBar.setBackgroundDrawable(CommonMethods.actionBarTopDrawable);
                actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.action_bar_up_button));
                actionBar.setTitle("Back");
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                        | ActionBar.DISPLAY_SHOW_TITLE);
                CommonMethods.setUpButtonToBack(toolbar, getActivity());
            }

            listView = (ListView) rootView.findViewById(R.id.listViewEditProfileSkillList);
            showNoMoreSkills = (TextView) rootView.findViewById(R.id.showNoMoreSkills);

            Bundle data = getArguments();
            // The adapter is built only on the first view creation. A retained fragment reaching
            // here again skips to the else branch and reuses its items, including those added by
            // the dialog.
            if (data != null && userProfileSkillsAdapter == null) {


                // The "skill" argument must be non-null, since split is called on it directly. For
                // "Cooking\nDriving" this yields ["Cooking", "Driving"]; an empty string yields a
                // single empty element, not an empty array.
                String[] skills = data.getString("skill").split("\n");


                ArrayList<String> skillList = new ArrayList<>();


                // Testing only the first element covers the empty-string case. In that case the
                // list is hidden, the empty message is shown and the adapter starts with no items.
                if (!skills[0].equals("")) {
                    Collections.addAll(skillList, skills);
                } else {
                    listView.setVisibility(View.GONE);
                    showNoMoreSkills.setVisibility(View.VISIBLE);
                }


                userProfileSkillsAdapter = new UserProfileSkillsAdapter(getActivity(), skillList, data.getBoolean("isEditable"));


            } else if (userProfileSkillsAdapter != null && userProfileSkillsAdapter.getCount() == 0) {
                // Fresh views take the layout's default visibility, so a retained adapter that is
                // still empty must hide the list again on each recreation.
                listView.setVisibility(View.GONE);
                showNoMoreSkills.setVisibility(View.VISIBLE);
            }
            listView.setAdapter(userProfileSkillsAdapter);


            LinearLayout addSkill = (LinearLayout) rootView.findViewById(R.id.addSkill);
            addSkill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Joins the current items with commas and no spaces: items "Cooking" and
                    // "Driving" give "Cooking,Driving", and with no items the string stays empty.
                    String commaSeparatedSkillList = "";

                    for (int i = 0; i < userProfileSkillsAdapter.getCount(); i++) {
                        if (i != 0)
                            commaSeparatedSkillList += ",";
                        commaSeparatedSkillList += userProfileSkillsAdapter.getItem(i);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("skill", commaSeparatedSkillList);


                    AddSkillDialogFragment dialog_frag = new AddSkillDialogFragment();
                    dialog_frag.setArguments(bundle);
                    dialog_frag.show(getFragmentManager(),
                            "Add Filter");
                    // Registers this fragment and REQUEST_CODE as the dialog's target, the pair
                    // that onActivityResult checks for.
                    dialog_frag.setTargetFragment(EditSkillHolderFragment.this, REQUEST_CODE);


                }
            });

            return rootView;
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A result with any other request code, or one that is not RESULT_OK, leaves the list
            // unchanged.
            if (requestCode == REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    String newData = data.getStringExtra("result");
                    // The new skill is appended at the end without a duplicate check. Showing the
                    // list and hiding the empty message covers the case where the list was empty
                    // before.
                    userProfileSkillsAdapter.add(newData);
                    userProfileSkillsAdapter.notifyDataSetChanged();
                    listView.setVisibility(View.VISIBLE);
                    showNoMoreSkills.setVisibility(View.GONE);
                }
            }


        }


        private void reloadList() {
            // Fetches the logged-in user's profile and rebuilds the list from its skill names,
            // always as editable, replacing the adapter that onCreateView and the add button use.
            UserViewProfile.findByID(Bevy.LoggedInUserId, new ViewCallback<Friend>(getActivity()) {
                @Override
                public void onBefore() {

                }

                @Override
                public void displaySuccess(Friend data) {

                    ArrayList<String> skillsList = new ArrayList<>();
                    if (data.professional.skills.size() != 0) {
                        for (int i = 0; i < data.professional.skills.size(); i++)
                            skillsList.add(data.professional.skills.get(i).name);

                        userProfileSkillsAdapter = new UserProfileSkillsAdapter(getActivity(), skillsList, true);


                        listView.setAdapter(userProfileSkillsAdapter);
                    } else {
                        listView.setVisibility(View.GONE);
                        // Looks up the empty-message view again from rootView, so it belongs to
                        // the current view hierarchy.
                        showNoMoreSkills = (TextView) rootView.findViewById(R.id.showNoMoreSkills);
                        showNoMoreSkills.setVisibility(View.VISIBLE);

                    }


                }

                @Override
                public void displayFail(String errors) {
                    Log.d("EXCEPTION", "Failed to Load user activity");

                }

                @Override
                public void onFinish() {

                }
            });
        }


    }


}
