/*
 * Wraps meta.total_count from a company views reply as companyViewsCount. The count is a primitive
 * int, so it is never null.
 */
package is.melvedor.android.resources.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import is.melvedor.android.lib.http.APIResult;

public class CompanyViewsMetaData extends APIResult {

    @Expose
    public MetaData meta;

    public class MetaData {
        @SerializedName("total_count")
        @Expose
        public int companyViewsCount;
    }

}
