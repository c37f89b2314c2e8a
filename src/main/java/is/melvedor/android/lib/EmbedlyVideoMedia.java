/*
 * Nested media object of a video embed, including its embed HTML.
 */
package is.melvedor.android.lib;

import com.google.gson.annotations.Expose;

public class EmbedlyVideoMedia {
  @Expose
  public String type;
  @Expose
  public String html;
  @Expose
  public Integer width;
  @Expose
  public Integer height;
  @Expose
  public Integer duration;
}
