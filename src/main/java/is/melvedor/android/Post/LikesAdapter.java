package is.melvedor.android.Post;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import is.melvedor.android.lib.MyArrayAdapter;
import is.melvedor.android.search.MiniUser;
import is.melvedor.android.search.MiniUserView;

import java.util.List;

/**
 * Lists users: those who liked a post, and people search results. The -1 resource id is used
 * because each row comes from MiniUserView.
 */
public class LikesAdapter extends MyArrayAdapter<MiniUser> {

    public LikesAdapter(final Context context, final List<MiniUser> likers) {
        super(context, -1, likers);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent){
        final MiniUser liker = this.getItem(position);

        // convertView is handed to MiniUserView together with the user, and the view it builds is
        // returned.
        final MiniUserView miniUserView=new MiniUserView(this.getContext(), convertView, liker);
        return miniUserView.getView();
    }
}
