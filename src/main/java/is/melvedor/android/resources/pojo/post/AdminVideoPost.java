/*
 * Admin post whose Gson-filled post field carries a video's title, description and link. It builds
 * its row through AdminVideoAdapterView and forwards both bind calls to a view object constructed
 * around itself.
 */
package is.melvedor.android.resources.pojo.post;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.annotations.Expose;

import is.melvedor.android.Adapters.FeedAdapter;

public class AdminVideoPost extends AdminPost {

    private final AdminVideoAdapterView view = new AdminVideoAdapterView(this);

    @Expose
    public PostVideoPost post;

    @Override
    public FeedAdapter.ViewHolder getViewHolder(Context context, ViewGroup parent) {
       return AdminVideoAdapterView.getViewHolder(context, parent);
    }

    @Override
    public void bindView(FeedAdapter.ViewHolder holder, Context context) {
           view.bindView(holder, context);
    }

    @Override
    public void singlePostBindView(FeedAdapter.ViewHolder holder, Context context) {
            view.singlePostBindView(holder, context);
    }

    /**
     * Of these three fields, the video view reads only link; title and description are carried
     * over from the JSON.
     */
    public class PostVideoPost {
        @Expose
        public String description;

        @Expose
        public String title;

        @Expose
        public String link;
    }
}
