/*
 * Binds a stat post into its own layout, which holds poster image, name, time and content views.
 * Binding sets only the time and the content. The content is built from a message of the form
 * "heading|text", with the heading shown in bold.
 */
package is.melvedor.android.resources.pojo.post;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import is.melvedor.android.Adapters.FeedAdapter;
import is.melvedor.android.R;

public class UserStatPostAdapterView extends PostAdapterView {

    public UserStatPostAdapterView(GeneralPost obj) {
        super(obj);
    }

    static class ViewHolder extends FeedAdapter.ViewHolder {
        public ImageView statFeedPosterImage;
        public TextView statFeedPosterName, statFeedPosterTime, statFeedContent;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static FeedAdapter.ViewHolder getViewHolder(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.fragment_stat_post_feed, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);
        viewHolder.statFeedPosterImage = (ImageView) v.findViewById(R.id.statFeedPosterImage);
        viewHolder.statFeedPosterName = (TextView) v.findViewById(R.id.statFeedPosterName);
        viewHolder.statFeedPosterTime = (TextView) v.findViewById(R.id.statFeedPosterTime);
        viewHolder.statFeedContent = (TextView) v.findViewById(R.id.statFeedContent);

        return viewHolder;
    }

    public void bindView(FeedAdapter.ViewHolder holder, Context context) {
        bindView((ViewHolder) holder, context, true);
    }

    public void singlePostBindView(FeedAdapter.ViewHolder holder, Context context) {
        bindView((ViewHolder) holder, context, false);
    }

    public void bindView(ViewHolder viewHolder, Context context, boolean isSeeMoreVisible) {
        //Set up the poster details
        final UserStatPost post = (UserStatPost) this.post;
        viewHolder.statFeedPosterTime.setText(post.createdAt);
        String message = post.message;
        // The pipe is escaped because split takes a regex. The message must be non-null and must
        // contain a pipe followed by text. "Team|reached 10 posts" gives a bold "Team", a space
        // and "reached 10 posts". "Team|" splits into one element, so parts[1] throws. In "a|b|c"
        // only a and b are shown.
        String parts[] = message.split("\\|");
        CharSequence substring = TextUtils.concat(Html.fromHtml("<b>" + parts[0] + "</b>"), " ", parts[1]);
        viewHolder.statFeedContent.setText(substring);
        Linkify.addLinks(viewHolder.statFeedContent, Patterns.WEB_URL, "bevylink:");
    }
}
