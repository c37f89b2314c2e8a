/*
 * Holds paging metadata from company list responses, filled by Gson from snake_case keys. limit
 * arrives as a String, while the page counters are Integers that stay null when a key is absent.
 */
package is.melvedor.android.resources.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CompaniesMeta {

    @SerializedName("next_page")
    @Expose
    public Integer nextPage;
    @SerializedName("prev_page")
    @Expose
    public Integer prevPage;
    @SerializedName("total_pages")
    @Expose
    public Integer totalPages;
    @Expose
    public String limit;
    @SerializedName("total_count")
    @Expose
    public Integer totalCount;
    @SerializedName("current_page")
    @Expose
    public Integer currentPage;
    @Expose
    public CompanyFacets facets;

}
