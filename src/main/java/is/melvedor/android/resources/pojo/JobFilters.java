/*
 * Holds the filter choices the server returns as three string lists, for location, category and
 * salary, and each list starts out empty when the object is constructed.
 */
package is.melvedor.android.resources.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.lib.http.APIResult;

import java.util.ArrayList;
import java.util.List;

public class JobFilters extends APIResult {
    @Expose
    @SerializedName("location")
    public List<String> locationList = new ArrayList<>();
    @Expose
    @SerializedName("category")
    public List<String> categoryList = new ArrayList<>();
    @Expose
    @SerializedName("salary")
    public List<String> salaryList = new ArrayList<>();
}
