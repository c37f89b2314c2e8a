/*
 * Builds or refills one row of a company list for an adapter: photo, name, area and location, and
 * a pair of follow/unfollow icons of which only one is visible. getView inflates or reuses the row
 * and its ViewHolder, fills it from the company and wires both icons. A tap flips company.follow
 * at once, swaps the icons and sends the request. On success the other icon's handler is rebound;
 * on failure the flag and the icons go back.
 */
package is.melvedor.android.UserCompanies;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import is.melvedor.android.Adapters.CompaniesAdapter;
import is.melvedor.android.R;
import is.melvedor.android.lib.ViewCallback;
import is.melvedor.android.lib.http.APIResult;
import is.melvedor.android.resources.pojo.CompanyDetails;

public class MyCompaniesView {
    private final CompanyDetails company;
    private  final Context context;

    private  View convertView;
    private  final CompaniesAdapter adapter;

    /**
     * context must be an AppCompatActivity, since the follow callbacks cast it; converterView may
     * be null, in which case getView inflates a new row.
     */
    public MyCompaniesView(Context context, View converterView, CompanyDetails company, CompaniesAdapter myFriendsAdapter) {
        this.context = context;
        this.convertView = converterView;
        this.company = company;
        this.adapter = myFriendsAdapter;

    }

    static class ViewHolder{
        ImageView companyImageView;
        ImageView followCompanyImageView;
        ImageView unFollowCompanyImageView;
        TextView companyNameView;
        TextView companyData;
        TextView timeView;
    }

    /**
     * Finds the row's views by id inside convertView, so convertView must already be set.
     */
    ViewHolder getViewHolder(){
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.companyImageView = (ImageView) this.convertView.findViewById(R.id.img_NotificationImage);
        viewHolder.followCompanyImageView = (ImageView) this.convertView.findViewById(R.id.acceptConnection);
        viewHolder.unFollowCompanyImageView =  (ImageView) this.convertView.findViewById(R.id.rejectConnection);
        viewHolder.companyNameView = (TextView) convertView.findViewById(R.id.userName);
        viewHolder.companyData = (TextView) convertView.findViewById(R.id.notificationContent);
        viewHolder.timeView = (TextView) convertView.findViewById(R.id.notificationTime);
        return viewHolder;
    }

    public View getView() {
        ViewHolder viewHolder;
        // With no view to reuse, the row is inflated and its holder cached in the tag, so later
        // reuse skips the lookups.
        if (this.convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.convertView = inflater.inflate(R.layout.fragment_user_row_item, null);
            viewHolder = getViewHolder() ;
            this.convertView.setTag(viewHolder);
        } else {
            // A reused view without a tag gets a fresh holder that isn't stored, so the lookups
            // repeat on every bind.
            if(this.convertView.getTag() == null  ) {
                viewHolder = getViewHolder() ;
            }
            else {
                viewHolder = (ViewHolder) this.convertView.getTag();
            }
        }
        // Filling and wiring run on every call, since a reused view may still show another company
        // and hold its click handlers.
        loadViewWithCompanyDetails(viewHolder);
        bindEventsToViews(viewHolder);
        return this.convertView;
    }

    private void bindEventsToViews(ViewHolder viewHolder) {
        bindEventsToUnFollowCompany(viewHolder);
        bindEventsToFollowCompany(viewHolder);
        bindEventsToView();
    }

    /**
     * The follow tap sets follow before the request, so a rebind during the request shows the
     * followed state. onBefore shows the unfollow icon but clears its handler, so it can't fire
     * until displaySuccess rebinds it; displayFail restores the flag and the icons.
     */
    private void bindEventsToFollowCompany(final ViewHolder viewHolder) {
        viewHolder.followCompanyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                company.follow = true;
                company.followCompany(company.id, new ViewCallback<APIResult>((AppCompatActivity)context) {
                    @Override
                    public void onBefore() {
                        viewHolder.unFollowCompanyImageView.setVisibility(View.VISIBLE);
                        viewHolder.followCompanyImageView.setVisibility(View.GONE);
                        viewHolder.unFollowCompanyImageView.setOnClickListener(null);
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void displaySuccess(APIResult data) {
                        bindEventsToUnFollowCompany(viewHolder);
                    }

                    @Override
                    public void displayFail(String errors) {
                        company.follow = false;
                        viewHolder.unFollowCompanyImageView.setVisibility(View.GONE);
                        viewHolder.followCompanyImageView.setVisibility(View.VISIBLE);
                    }
                });

            }
        });
    }

    private void bindEventsToView() {

    }

    /**
     * Mirrors the follow handler: it clears follow and shows the follow icon without a handler
     * until success rebinds it, and it undoes both on failure.
     */
    private void bindEventsToUnFollowCompany(final ViewHolder viewHolder) {
        viewHolder.unFollowCompanyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                company.follow = false;
                company.unFollowCompany(company.id, new ViewCallback<APIResult>((AppCompatActivity)context) {
                    @Override
                    public void onBefore() {
                        viewHolder.unFollowCompanyImageView.setVisibility(View.GONE);
                        viewHolder.followCompanyImageView.setVisibility(View.VISIBLE);
                        viewHolder.followCompanyImageView.setOnClickListener(null);

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void displaySuccess(APIResult data) {
                        bindEventsToFollowCompany(viewHolder);
                    }

                    @Override
                    public void displayFail(String errors) {
                        company.follow = true;
                        viewHolder.unFollowCompanyImageView.setVisibility(View.VISIBLE);
                        viewHolder.followCompanyImageView.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Only the control matching the follow state is shown on every bind. The timestamp view belongs to the shared
     * row layout and is not used for companies.
     */
    private void loadViewWithCompanyDetails(ViewHolder viewHolder) {
        Picasso.with(context).load(company.profilePhotoThumb).placeholder(R.drawable.default_company).error(R.drawable.default_company).into(viewHolder.companyImageView);

        viewHolder.companyNameView.setText(company.name);
        viewHolder.companyData.setText(company.area + ", " + company.location);
        viewHolder.timeView.setVisibility(View.GONE);
        viewHolder.followCompanyImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.sidebar_contact_add));
        viewHolder.unFollowCompanyImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_checked));
        // Boolean.TRUE.equals treats a null follow as not following and avoids an unboxing
        // NullPointerException.
        boolean following = Boolean.TRUE.equals(company.follow);
        viewHolder.unFollowCompanyImageView.setVisibility(following ? View.VISIBLE : View.GONE);
        viewHolder.followCompanyImageView.setVisibility(following ? View.GONE : View.VISIBLE);
    }
}
