/*
 * Callback for a link preview: one onComplete per result kind, a no-argument onComplete, and
 * onFail carrying an error message.
 */
package is.melvedor.android.view;

import is.melvedor.android.lib.EmbedlyHtml;
import is.melvedor.android.lib.EmbedlyPhoto;
import is.melvedor.android.lib.EmbedlyVideo;

public interface EmbedlyCallbackInterface {
	public void onComplete(EmbedlyHtml html);
	public void onComplete(EmbedlyVideo video);
	public void onComplete(EmbedlyPhoto photo);
	public void onFail(String errorMsg);
	public void onComplete();
}
