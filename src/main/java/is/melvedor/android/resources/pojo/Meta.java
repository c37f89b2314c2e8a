/*
 * Paging and facet metadata of a job search response, held in JobMeta.meta; SerializedName maps
 * the server's snake_case keys onto the camelCase fields.
 */
package is.melvedor.android.resources.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Meta {
    /**
     * The boxed Integer fields stay null when the server omits a key, so readers must check them
     * before unboxing.
     */
    @Expose
    public Integer limit;
    @Expose
    @SerializedName("current_page")
    public Integer currentPage;
    @Expose
    @SerializedName("next_page")
    public Integer nextPage;
    @Expose
    @SerializedName("prev_page")
    public Integer prevPage;
    @Expose
    @SerializedName("total_pages")
    public Integer totalPages;

    @Expose
    public Facets facets;

    /**
     * Facet value lists returned with a search, each kept as strings and starting empty; as a
     * non-static inner class it holds a reference to its Meta.
     */
    public class Facets {
        @Expose
        @SerializedName("min_salary")
        public ArrayList<String> minSalary = new ArrayList<>();
        @Expose
        @SerializedName("max_salary")
        public ArrayList<String> maxSalary = new ArrayList<>();
        @Expose
        public ArrayList<String> industry = new ArrayList<>();
        @Expose
        @SerializedName("jobtype")
        public ArrayList<String> jobType = new ArrayList<>();
        @Expose
        @SerializedName("category")
        public ArrayList<String> category = new ArrayList<>();
        @Expose
        @SerializedName("company")
        public ArrayList<String> company = new ArrayList<>();
    }


    /**
     * Total number of matching items across all pages; recommendations reads the same
     * "total_count" key straight from the raw JSON.
     */
    @Expose
    @SerializedName("total_count")
    public Integer totalCount;

}
