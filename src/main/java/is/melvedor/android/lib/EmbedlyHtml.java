/*
 * Embed type used when media is neither video nor photo.
 */
package is.melvedor.android.lib;

public class EmbedlyHtml extends EmbedlyJson {
}
