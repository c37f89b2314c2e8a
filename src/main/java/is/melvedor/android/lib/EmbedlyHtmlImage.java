/*
 * One entry of the Embedly images list, mapped by Gson.
 */
package is.melvedor.android.lib;

import com.google.gson.annotations.Expose;

public class EmbedlyHtmlImage {
  @Expose
  public String url;
  @Expose
  public String caption;
  @Expose
  public int width;
  @Expose
  public int height;
  @Expose
  public int size;
}
