/*
 * Shows a user's education entries as list rows in the shared project row layout, with a bold
 * course or degree, the school, and a start-to-end date range. getView picks the title text from
 * whichever fields are filled. If the adapter is editable, it wires the edit icon to open
 * EditUserActivity on its education screen with the serialized entry; otherwise both icons are
 * hidden.
 */
package is.melvedor.android.Adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import is.melvedor.android.BevyFont;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.Util.BevyUtil;
import is.melvedor.android.lib.MyArrayAdapter;
import is.melvedor.android.lib.handlers.json.Serializer;
import is.melvedor.android.resources.pojo.UserFullProfileEducation;
import is.melvedor.android.user.EditUserActivity;

import java.util.ArrayList;

public class UserProfileEducationAdapter extends MyArrayAdapter<UserFullProfileEducation> {

    /**
     * Final, so all rows of one adapter share the same icon visibility and recycled rows stay
     * consistent.
     */
    private final boolean isEditable;

    public UserProfileEducationAdapter(Context context, ArrayList<UserFullProfileEducation> objects, boolean isEditable) {
        super(context, -1, objects);
        this.isEditable = isEditable;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)  {
        if(convertView==null) {
            LayoutInflater inflater = (LayoutInflater)getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Not attached to parent; the list adds the returned row itself.
            convertView= inflater.inflate(R.layout.user_profile_project_list_item, parent, false);
        }

        UserFullProfileEducation item = getItem(position);

        TextView date = (TextView) convertView.findViewById(R.id.userProfileProjectItemDate);
        TextView title  = (TextView) convertView.findViewById(R.id.userProfileProjectItemTitle);
        ImageView edit = (ImageView) convertView.findViewById(R.id.userProfileProjectItemEdit);
        ImageView delete = (ImageView) convertView.findViewById(R.id.userProfileProjectItemDelete);

        title.setTypeface(BevyFont.getRobotoLight());
        date.setTypeface(BevyFont.getRobotoLight());

        // These later calls are the ones that take effect, leaving the title in the regular face
        // and the date in the light face.
        title.setTypeface(BevyFont.getRobotoRegular());
        date.setTypeface(BevyFont.getRobotoLight());

        // A non-empty course wins over the degree, and the degree wins over the bare school name.
        // For course "" and degree "BSc", the course test fails on isEmpty and the degree branch
        // builds the bold degree, " @ " and the school.
        String htmlText = "";
        if(item.course != null && !item.course.isEmpty()) {
            htmlText = "<b>" + BevyUtil.convertFirstCharToUpper(item.course) + "</b> @ "
                    + BevyUtil.convertFirstCharToUpper(item.school);
        } else if (item.degree != null && !item.degree.isEmpty()) {
            htmlText = "<b>" + BevyUtil.convertFirstCharToUpper(item.degree) + "</b> @ "
                    + BevyUtil.convertFirstCharToUpper(item.school);
        } else {
            htmlText = item.school;
        }

        // The whole string is passed through the first-character conversion again and then parsed
        // as HTML, so the b tags become a bold span rather than literal text.
        title.setText(Html.fromHtml(BevyUtil.convertFirstCharToUpper(htmlText)));
        // Both ends are formatted separately and joined with " to ".
        date.setText(CommonMethods.getDateFormat(item.startDate) + " to " +
                            CommonMethods.getDateFormat(item.endDate));

        if(isEditable) {
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent editUserIntent = new Intent(getContext(), EditUserActivity.class);
                    editUserIntent.putExtra("fragment", EditUserActivity.EDUCATION);
                    // Serialized at click time from the item currently at this position and sent
                    // under the "education" key alongside the fragment selector.
                    editUserIntent.putExtra("education", Serializer.stringFormObject(getItem(position)));
                    getContext().startActivity(editUserIntent);
                }
            });
        } else {
            edit.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        }

        return convertView;
    }
}
