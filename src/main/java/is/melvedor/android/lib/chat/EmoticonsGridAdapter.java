package is.melvedor.android.lib.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import is.melvedor.android.R;

import java.util.List;

/**
 * ArrayAdapter class for Emoticons Grid View
 * Creates a text view as each grid item and inserts the emoticon into that view.
 */
public class EmoticonsGridAdapter extends ArrayAdapter<String> {

    public EmoticonsGridAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }

    EmoticonsGridClickCallback callback;

    public void setCallback(EmoticonsGridClickCallback callback) {
        this.callback = callback;
    }

    /**
     * Reused views keep the previous item's text and touch listener, so both are reset here for
     * the current position.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // When view is not null, we can reuse it directly, there is no need to reinflate it.
        // We only inflate a new View when the view supplied by the grid is null.
        if (view == null) {
            view = ((LayoutInflater) (getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)))
                    .inflate(R.layout.fragment_emoticons_icon, viewGroup, false);
        }
        ((EditText) view.findViewById(R.id.img_emoji)).
                setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        ((EditText) view.findViewById(R.id.img_emoji)).setText("");
        ((EditText) view.findViewById(R.id.img_emoji)).setCursorVisible(false);
        ((EditText) view.findViewById(R.id.img_emoji)).getText().insert(0, getItem(position));
        // Replaced on every bind so the captured position always matches the item now shown.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundColor(getContext().getResources().getColor(R.color.bevyOrange));
                    // setCallback must have been called first; a null callback throws here on the
                    // first touch.
                    callback.clicked(position);
                } else {
                    view.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
                }
                // Returning false leaves the event unconsumed, so the view's normal touch handling
                // still runs.
                return false;
            }
        });


        return view;
    }

    public interface EmoticonsGridClickCallback {
        public void clicked(int position);
    }
}
