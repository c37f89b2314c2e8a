/*
 * Video embed carrying the nested media object with player details.
 */
package is.melvedor.android.lib;

import com.google.gson.annotations.Expose;

public class EmbedlyVideo extends EmbedlyJson {
  @Expose
  public EmbedlyVideoMedia media;
}
