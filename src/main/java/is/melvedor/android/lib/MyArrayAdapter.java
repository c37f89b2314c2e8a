package is.melvedor.android.lib;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * ArrayAdapter over the caller's own list (it is wrapped, not copied), plus addAllAtTop.
 */
public class MyArrayAdapter<T> extends ArrayAdapter<T> {

    public MyArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    /**
     * Inserts the whole block at index 0, keeping the block's own order.
     */
    public void addAllAtTop(Collection<? extends T> items) {
        List<T> block = new ArrayList<T>(items);
        // Inserting from the last element to the first leaves the block in its order at the top.
        for (int i = block.size() - 1; i >= 0; i--) {
            insert(block.get(i), 0);
        }
    }
}
