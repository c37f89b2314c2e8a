/*
 * Shows a user's projects as list rows with a bold title and a start-to-end date range. Each
 * getView call reuses or inflates the shared project row and binds the item's text. When the
 * adapter was built editable, the edit icon opens EditUserActivity on its projects screen with the
 * project serialized into the intent; a read-only adapter hides the edit and delete icons instead.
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
import is.melvedor.android.resources.pojo.UserProfileProject;
import is.melvedor.android.user.EditUserActivity;

import java.util.List;

public class UserProfileProjectsAdapter extends MyArrayAdapter<UserProfileProject> {

    /**
     * Chosen once at construction; because it never changes, hiding the icons on a recycled row
     * cannot carry over into a row that should show them.
     */
    private final boolean isEditable;

    public UserProfileProjectsAdapter(Context context, List<UserProfileProject> objects, boolean isEditable) {
        // The parent needs no row resource, since getView inflates the layout itself.
        super(context, -1, objects);
        this.isEditable = isEditable;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)  {
        if(convertView==null) {
            LayoutInflater inflater = (LayoutInflater)getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView= inflater.inflate(R.layout.user_profile_project_list_item, parent, false);
        }

        UserProfileProject item = getItem(position);

        TextView date = (TextView) convertView.findViewById(R.id.userProfileProjectItemDate);
        TextView title  = (TextView) convertView.findViewById(R.id.userProfileProjectItemTitle);
        ImageView edit = (ImageView) convertView.findViewById(R.id.userProfileProjectItemEdit);
        ImageView delete = (ImageView) convertView.findViewById(R.id.userProfileProjectItemDelete);

        title.setTypeface(BevyFont.getRobotoLight());
        date.setTypeface(BevyFont.getRobotoLight());

        // The title is wrapped in b tags and parsed with Html.fromHtml so it renders as a bold
        // span, followed by a trailing space.
        title.setText(Html.fromHtml("<b>" + BevyUtil.convertFirstCharToUpper(item.title) + "</b> "));

        date.setText(CommonMethods.getDateFormat(item.startDate) + " to " +
                        CommonMethods.getDateFormat(item.endDate));
        if(isEditable) {
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent editUserIntent = new Intent(getContext(), EditUserActivity.class);
                    editUserIntent.putExtra("fragment", EditUserActivity.PROJECTS);
                    // The serialized project goes under the "projects" key, sent together with the
                    // PROJECTS fragment selector.
                    editUserIntent.putExtra("projects", Serializer.stringFormObject(getItem(position)));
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
