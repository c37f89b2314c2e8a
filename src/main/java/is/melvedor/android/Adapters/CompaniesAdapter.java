package is.melvedor.android.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import is.melvedor.android.UserCompanies.MyCompaniesView;
import is.melvedor.android.lib.MyArrayAdapter;
import is.melvedor.android.resources.pojo.CompanyDetails;

import java.util.List;

/**
 * Company rows; each row is built by MyCompaniesView.
 */
public class CompaniesAdapter extends MyArrayAdapter<CompanyDetails> {

    public CompaniesAdapter(Context context, List<CompanyDetails> companies) {
        // Rows are built by MyCompaniesView, so the resource id passed up is not used here.
        super(context, -1, companies);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CompanyDetails company = getItem(position);
        MyCompaniesView myCompaniesView = new MyCompaniesView(getContext(), convertView, company, this);
        return myCompaniesView.getView();
    }

}
