/*
 * Common Embedly response fields for the HTML, photo and video subtypes, mapped from JSON by Gson.
 */
package is.melvedor.android.lib;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EmbedlyJson {
	@Expose
	public String version;
	/**
	 * Embedly.create overwrites this with video or image for those subtypes.
	 */
	@Expose
	public String type;
	@SerializedName("provider_name")
	@Expose
	public String providerName;
	@SerializedName("provider_url")
	@Expose
	public String providerUrl;
	@Expose
	public String url;
	@SerializedName("author_name")
	@Expose
	public String authorName;
	@Expose
	public String title;
	@Expose
	public String description;
	@Expose
	public List<EmbedlyHtmlImage> images;
  
}
