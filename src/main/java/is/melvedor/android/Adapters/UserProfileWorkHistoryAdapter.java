/*
 * Binds each WorkHistory entry to a profile list row, showing the capitalized title in bold above
 * the company, plus a date line. When the adapter is editable, the edit icon opens
 * EditUserActivity on its work-history screen with the entry serialized into the intent. The
 * delete icon asks the entry to delete itself and removes the row only after success is reported.
 * Otherwise both icons are hidden.
 */
package is.melvedor.android.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import is.melvedor.android.BevyFont;
import is.melvedor.android.CommonMethods;
import is.melvedor.android.R;
import is.melvedor.android.Util.BevyUtil;
import is.melvedor.android.lib.MyArrayAdapter;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.handlers.json.Serializer;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.resources.user.WorkHistory;
import is.melvedor.android.user.EditUserActivity;

import java.util.ArrayList;

public class UserProfileWorkHistoryAdapter extends MyArrayAdapter<WorkHistory>
{
	/**
	 * Fixed for the adapter's lifetime, so every row either has working edit and delete icons or
	 * has both hidden.
	 */
	private final boolean	isEditable;

	public UserProfileWorkHistoryAdapter(Context context, ArrayList<WorkHistory> objects, boolean isEditable)
	{
		// The layout id passed up is -1 because getView inflates its own row layout.
		super(context, -1, objects);
		this.isEditable = isEditable;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		// A recycled row is reused as is; only a null convertView needs inflating.
		if (convertView == null)
		{
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.user_profile_project_list_item, parent, false);
		}

		// Declared final so the delete callbacks below can capture this exact entry.
		final WorkHistory item = getItem(position);

		TextView dateTime = (TextView) convertView.findViewById(R.id.userProfileProjectItemDate);
		TextView title = (TextView) convertView.findViewById(R.id.userProfileProjectItemTitle);
		ImageView userProfileWorkItemItemDelete = (ImageView) convertView.findViewById(R.id.userProfileProjectItemDelete);
		ImageView editWorkHistory = (ImageView) convertView.findViewById(R.id.userProfileProjectItemEdit);

		title.setText(Html.fromHtml("<b>" + BevyUtil.convertFirstCharToUpper(item.title) + "</b> <br> "
				+ BevyUtil.convertFirstCharToUpper(item.company)));

		// Show "from to to" only when both dates are present, otherwise whichever one exists
		String fromDate = CommonMethods.getDateFormat(item.fromDate);
		String toDate = CommonMethods.getDateFormat(item.toDate);
		// Dashes in the formatted dates become spaces; if either date is empty it adds nothing, so
		// only the other date is shown.
		if (!fromDate.isEmpty() && !toDate.isEmpty())
			dateTime.setText(fromDate.replaceAll("\\-", " ") + " to " + toDate.replaceAll("\\-", " "));
		else
			dateTime.setText(fromDate.replaceAll("\\-", " ") + toDate.replaceAll("\\-", " "));

		title.setTypeface(BevyFont.getRobotoLight());
		dateTime.setTypeface(BevyFont.getRobotoLight());

		if (isEditable)
		{
			editWorkHistory.setOnClickListener(new View.OnClickListener()
			{
	
				@Override
				public void onClick(View v)
				{
	
					Intent intent = new Intent(getContext(), EditUserActivity.class);
					intent.putExtra("fragment", EditUserActivity.WORK_HISTORY);
					// Looks up the entry by the captured position at click time and passes it as a
					// serialized string under "history".
					intent.putExtra("history", Serializer.stringFormObject(getItem(position)));
					getContext().startActivity(intent);
	
				}
			});
	
			userProfileWorkItemItemDelete.setOnClickListener(new View.OnClickListener()
			{
	
				@Override
				public void onClick(View v)
				{
					// The adapter's context is cast to Activity here, so a delete click fails with
					// a ClassCastException unless the adapter was built with an Activity.
					item.delete(new ViewCallback<APIResult>((Activity) getContext())
					{
	
						@Override
						public void onBefore()
						{
							CommonMethods.showLoading(getContext(), "Removing WorkHistory...", false);
						}
	
						@Override
						public void displaySuccess(APIResult data)
						{
							CommonMethods.hideLoading();
							Toast.makeText(getContext(), "WorkHistory removed", Toast.LENGTH_SHORT).show();
							// Removal happens only on success; on failure the row stays and only a
							// toast is shown.
							remove(item);
						}
	
						@Override
						public void displayFail(String errors)
						{
							CommonMethods.hideLoading();
							Toast.makeText(getContext(), "WorkHistory remove failed", Toast.LENGTH_SHORT).show();
						}
	
						@Override
						public void onFinish()
						{
	
						}
					});
				}
			});
		}

		else
		{
			// Hiding is needed even on recycled rows so the icons never appear in read-only mode.
			editWorkHistory.setVisibility(View.GONE);
			userProfileWorkItemItemDelete.setVisibility(View.GONE);
		}

		return convertView;
	}

}
