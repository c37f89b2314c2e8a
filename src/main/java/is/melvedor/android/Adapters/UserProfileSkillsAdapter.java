/*
 * Lists a user's skills as plain strings, with a delete icon when the adapter is editable.
 * Deleting does not remove one skill on its own: the tap builds a new skill object whose name is
 * every other skill joined with commas, and sends it through that object's add call. Only on
 * success is the string removed from the adapter. A loading dialog covers the request and is
 * hidden on both success and failure.
 */
package is.melvedor.android.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import is.melvedor.android.BevyFont;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.resources.user.UserProfileSkill;

import java.util.ArrayList;

/**
 * Extends ArrayAdapter directly over strings rather than a profile resource type.
 */
public class UserProfileSkillsAdapter extends ArrayAdapter<String> {

    private final boolean isEditable;

    public UserProfileSkillsAdapter(Context context, ArrayList<String> skills, boolean isEditable) {
        super(context, -1, skills);
        this.isEditable = isEditable;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)  {
        if(convertView==null) {
            LayoutInflater inflater = (LayoutInflater)getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView= inflater.inflate(R.layout.user_profile_skill_list_item, parent, false);
        }

        final String item = getItem(position);

        // The skill row layout reuses the language row's view ids for the name and the delete
        // icon.
        TextView skillName = (TextView) convertView.findViewById(R.id.userProfileLanguageName);

        skillName.setTypeface(BevyFont.getRobotoRegular());
        skillName.setText(getItem(position));

        ImageView delImage = (ImageView) convertView.findViewById(R.id.userProfileLanguageDelete);

        if(isEditable) {
            delImage.setVisibility(View.VISIBLE);
            delImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The remaining skills are sent back as one comma-separated list
                    UserProfileSkill skillObj = new UserProfileSkill();
                    skillObj.name = "";

                    // Example: with skills "Java", "SQL", "Go" and the middle row tapped, the name
                    // becomes "Java,Go,", each kept skill followed by a comma. With a single
                    // skill, the name stays "".
                    for(int i =0; i<getCount(); i++) {
                        if(i != position){
                            skillObj.name += getItem(i) + ",";
                        }
                    }

                    // The context is cast to Activity here, so the adapter must be built with an
                    // Activity.
                    skillObj.add(new ViewCallback<UserProfileSkill>((Activity)getContext()) {
                        @Override
                        public void onBefore() {
                            CommonMethods.showLoading(getContext(), "Deleting Skill", false);
                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void displaySuccess(UserProfileSkill data) {
                            CommonMethods.hideLoading();
                            // Removes by value, so with duplicate skills the first equal string is
                            // the one removed.
                            remove(item);
                            notifyDataSetChanged();

                            Toast.makeText(getContext(), "Skill deleted", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void displayFail(String errors) {
                            // The list is left unchanged when the request fails.
                            CommonMethods.hideLoading();
                            Toast.makeText(getContext(), "Skill deletion failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } else {
            delImage.setVisibility(View.GONE);
        }


        return convertView;
    }
}
