/*
 * Photo embed that adds the image's pixel width and height.
 */
package is.melvedor.android.lib;

import com.google.gson.annotations.Expose;

public class EmbedlyPhoto extends EmbedlyJson {
  @Expose
  public Integer width;
  @Expose
  public Integer height;
}
