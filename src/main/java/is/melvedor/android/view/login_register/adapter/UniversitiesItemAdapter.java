package is.melvedor.android.view.login_register.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * String spinner adapter whose first item is a hint: it is shown greyed out and cannot be picked
 * from the drop-down.
 */
public class UniversitiesItemAdapter extends ArrayAdapter<String> {

    public UniversitiesItemAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return tintHint(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return tintHint(position, super.getDropDownView(position, convertView, parent));
    }

    // Rows are recycled, so each row keeps the layout's own colours in its tag and gets them back
    // when it no longer shows the hint.
    private View tintHint(int position, View view) {
        TextView textView = (TextView) view;
        if (textView.getTag() == null)
            textView.setTag(textView.getTextColors());
        textView.setTextColor(position == 0 ? ColorStateList.valueOf(Color.GRAY) : (ColorStateList) textView.getTag());
        return view;
    }
}
