/*
 * Lists a user's languages with a short proficiency label and, when the adapter is editable, a
 * delete icon. getView maps the stored level text to a label. A tap on the delete icon calls the
 * item's delete with a ViewCallback. Only a successful result removes the item from the adapter; a
 * failure shows a toast and leaves the row in place.
 */
package is.melvedor.android.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import is.melvedor.android.BevyFont;
import is.melvedor.android.R;
import is.melvedor.android.lib.MyArrayAdapter;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.resources.user.UserProfileLanguages;

import java.util.ArrayList;

public class UserProfileLanguagesAdapter extends MyArrayAdapter<UserProfileLanguages> {

    /**
     * Final, so every row of one adapter shows or hides the delete icon the same way.
     */
    private final boolean isEditable;

    public UserProfileLanguagesAdapter(Context context, ArrayList<UserProfileLanguages> languages, boolean isEditable) {
        super(context, -1, languages);
        this.isEditable = isEditable;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)  {
        if(convertView==null) {
            LayoutInflater inflater = (LayoutInflater)getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The list attaches the row itself, hence attachToRoot false.
            convertView= inflater.inflate(R.layout.user_profile_language_list_item, parent, false);
        }

        // Final so the delete callbacks can refer to it; they act on this object rather than on
        // whatever sits at the position later.
        final UserProfileLanguages item = getItem(position);

        TextView languageName = (TextView) convertView.findViewById(R.id.userProfileLanguageName);
        TextView languageLevel = (TextView) convertView.findViewById(R.id.languageLevel);

        languageName.setTypeface(BevyFont.getRobotoRegular());
        languageName.setText(item.name);

        // Matching is by case-sensitive substring, checked in order. A level of "Native or
        // bilingual proficiency" shows "Native", any other non-empty text that matches none of the
        // phrases shows "Not Set", and null or empty leaves the label blank.
        if(item.level != null && !item.level.isEmpty()) {
            if(item.level.contains("Elementary proficiency")) {
                languageLevel.setText("Elementary");
            } else if(item.level.contains("Limited working proficiency")) {
                languageLevel.setText("Limited");
            } else if(item.level.contains("Professional working proficiency")) {
                languageLevel.setText("Professional");
            } else if(item.level.contains("Full professional proficiency")) {
                languageLevel.setText("Full professional");
            } else if(item.level.contains("Native or bilingual proficiency")) {
                languageLevel.setText("Native");
            } else {
                languageLevel.setText("Not Set");
            }
        } else {
            languageLevel.setText("");
        }

        ImageView delImage = (ImageView) convertView.findViewById(R.id.userProfileLanguageDelete);
        if(isEditable) {
            // Made visible explicitly rather than relying on the layout's default.
            delImage.setVisibility(View.VISIBLE);
            delImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The adapter's context must be an Activity, since it is cast for the callback
                    // when the icon is tapped.
                    item.delete(new ViewCallback<APIResult>((Activity)getContext()) {
                        @Override
                        public void onBefore() {
                            v.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void displaySuccess(APIResult data) {
                            // The item is removed only after the server call succeeds, and the
                            // list is then redrawn.
                            remove(item);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void displayFail(String errors) {
                            Toast.makeText(getContext(), "Cannot remove Language. Try again",
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFinish() {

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
