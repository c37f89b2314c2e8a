/*
 * Shows a user's certifications as list rows, each with a bold name and a formatted date, using
 * the shared project row layout. getView binds one item per row. If the adapter was built
 * editable, tapping a row's edit icon serializes that certification to a string and opens
 * EditUserActivity on its certification screen; otherwise the edit and delete icons are hidden.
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
import is.melvedor.android.resources.user.UserProfileCertifications;
import is.melvedor.android.user.EditUserActivity;

import java.util.List;

public class UserProfileCertificationsAdapter extends MyArrayAdapter<UserProfileCertifications> {

    /**
     * Fixed at construction, so every row of one adapter takes the same branch in getView, and a
     * row recycled within the list never needs its icons made visible again.
     */
    private final boolean isEditable;

    public UserProfileCertificationsAdapter(Context context, List<UserProfileCertifications> objects, boolean isEditable) {
        // The resource id -1 is passed up because getView inflates its own layout.
        super(context, -1, objects);
        this.isEditable = isEditable;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)  {
        if(convertView==null) {
            LayoutInflater inflater = (LayoutInflater)getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the list attaches the returned row itself; AdapterView
            // does not accept addView.
            convertView= inflater.inflate(R.layout.user_profile_project_list_item, parent, false);
        }

        UserProfileCertifications item = getItem(position);

        TextView date = (TextView) convertView.findViewById(R.id.userProfileProjectItemDate);
        TextView title  = (TextView) convertView.findViewById(R.id.userProfileProjectItemTitle);
        ImageView edit = (ImageView) convertView.findViewById(R.id.userProfileProjectItemEdit);
        ImageView delete = (ImageView) convertView.findViewById(R.id.userProfileProjectItemDelete);

        title.setTypeface(BevyFont.getRobotoLight());
        date.setTypeface(BevyFont.getRobotoLight());

        title.setText(Html.fromHtml("<b>" + BevyUtil.convertFirstCharToUpper(item.name) + "</b> "));

        date.setText(CommonMethods.getDateFormat(item.date));

        if(isEditable) {
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent editUserIntent = new Intent(getContext(), EditUserActivity.class);
                    editUserIntent.putExtra("fragment", EditUserActivity.CERTIFICATION);
                    // The item is looked up again at click time by the captured position, so the
                    // extra carries whatever the adapter holds at that index when the icon is
                    // tapped.
                    editUserIntent.putExtra("certifications", Serializer.stringFormObject(getItem(position)));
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
