package is.melvedor.android.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import is.melvedor.android.view.adapters.CompanyPage;

import java.util.List;

/**
 * Two-line rows with each page's title and subtitle. Item ids are the row positions, which
 * AboutBevyActivity relies on when it looks a page up by id.
 */
public class CompanyPagesAdapter extends ArrayAdapter<CompanyPage> {

    public CompanyPagesAdapter(Context context, List<CompanyPage> pages) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, pages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        CompanyPage page = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(page.pageTitle);
        ((TextView) row.findViewById(android.R.id.text2)).setText(page.pageSubTitle);
        return row;
    }
}
