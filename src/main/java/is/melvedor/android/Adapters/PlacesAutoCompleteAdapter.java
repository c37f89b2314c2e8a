/*
 * Turns typed text into at most five place descriptions. performFiltering geocodes the text and
 * builds a list of strings. The Filter framework then hands that list to publishResults on the UI
 * thread, where it replaces the adapter's contents. The lookup may block on the network, which is
 * why it sits in performFiltering and not in publishResults.
 */
package is.melvedor.android.Adapters;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Place suggestions for an AutoCompleteTextView. The typed text is looked up with the platform
 * Geocoder on the filter's background thread, and each match is shown as its address lines joined
 * by ", ".
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    /**
     * An upper bound passed to getFromLocationName; the Geocoder may return fewer matches, or
     * none.
     */
    private static final int MAX_RESULTS = 5;

    public PlacesAutoCompleteAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter object; none of its state is kept on the adapter.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<String> places = new ArrayList<String>();
                // Null, empty or whitespace-only text skips the lookup, so the results carry an
                // empty list and a count of 0, which publishResults turns into an invalidated,
                // empty adapter.
                if (constraint != null && constraint.toString().trim().length() > 0) {
                    try {
                        // The text is sent as typed, without trimming; the trim above only decides
                        // whether to look up at all.
                        List<Address> addresses = new Geocoder(getContext())
                                .getFromLocationName(constraint.toString(), MAX_RESULTS);
                        // No match can come back as null or as an empty list; both leave places
                        // empty.
                        if (addresses != null) {
                            for (Address address : addresses) {
                                places.add(describe(address));
                            }
                        }
                    } catch (IOException e) {
                        // No geocoding service or no network: no suggestions.
                        e.printStackTrace();
                    }
                }
                // Both values and count come from the same list, so the count publishResults tests
                // matches what it adds.
                results.values = places;
                results.count = places.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With auto-notify off, clear and addAll do not each fire a change; a single
                // notification follows at the end instead.
                setNotifyOnChange(false);
                clear();
                if (results != null && results.values != null) {
                    addAll((List<String>) results.values);
                }
                // A non-empty result refreshes the dropdown's data; zero results mark the data as
                // invalid.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Address lines run from index 0 to getMaxAddressLineIndex inclusive, and the index is -1 when
     * there are none, so the loop is skipped. For example, the lines "Main St 1" and "Town" give
     * "Main St 1, Town".
     */
    private static String describe(Address address) {
        StringBuilder description = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            // The separator goes before every line except the first.
            if (description.length() > 0) {
                description.append(", ");
            }
            description.append(address.getAddressLine(i));
        }
        // An address without lines falls back to its feature name, for example a city.
        if (description.length() == 0 && address.getFeatureName() != null) {
            description.append(address.getFeatureName());
        }
        return description.toString();
    }
}
