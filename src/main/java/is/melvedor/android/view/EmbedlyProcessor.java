/*
 * Finds the first link-shaped run in a piece of text, asks Embedly.fetch for its preview, and
 * hands the result to an EmbedlyCallbackInterface. The overload called depends on the response's
 * type string.
 */
package is.melvedor.android.view;

import android.app.Activity;
import android.util.Log;

import is.melvedor.android.lib.Embedly;
import is.melvedor.android.lib.EmbedlyHtml;
import is.melvedor.android.lib.EmbedlyJson;
import is.melvedor.android.lib.EmbedlyPhoto;
import is.melvedor.android.lib.EmbedlyVideo;
import is.melvedor.android.lib.ViewCallback;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmbedlyProcessor {
	private CharSequence keyword;
	private EmbedlyCallbackInterface callbackInterface ;
	private final Pattern pattern =
            Pattern.compile("(http[s]?:\\/\\/){0,1}(www\\.){0,1}[a-zA-Z0-9\\.\\-]+\\.[a-zA-Z]{2,5}[\\.]{0,1}\\S*");

	public EmbedlyProcessor(CharSequence totalKeyword,EmbedlyCallbackInterface callback) {
		 this.keyword = totalKeyword;
		 this.callbackInterface = callback ;
	}
	public void fetch(Activity activity)
	{    
        Matcher matcher = pattern.matcher(keyword);
        // When the whole text is a link, matches() succeeds and find() is skipped; for text with
        // words around a link, matches() fails and find() scans from the start for the first
        // match.
        if (matcher.matches() || matcher.find()) {
            MatchResult mr = matcher.toMatchResult();
            String url = mr.group();
            
            Embedly.fetch(url, new ViewCallback<EmbedlyJson>(activity) {

            	@Override
				public void onFinish() {
            		Log.d("completed", "completed");
				}

				@Override
				public void onBefore() {
					
				}

				@Override
				public void displaySuccess(EmbedlyJson response) {
					
					sendResponse(response);
				}

				@Override
				public void displayFail(String errorMsg) {
					callbackInterface.onFail(errorMsg);
					
				}
            });
        }
        else
        {
        	// Text with no link-shaped run is only logged, and the callback is never called.
        	Log.d("error", "error");
        }
	}
	
	 private void sendResponse(EmbedlyJson response)
	 {
		// A missing response or type returns with no callback at all, so the caller hears neither
		// success nor failure.
		if(response == null || response.type == null)
		{	
			return ;
		}
		
		String type = response.type ;
		
		// Type names are compared ignoring case, and each one is cast to its matching subclass
		// before the typed onComplete is called.
		if(type.equalsIgnoreCase("html"))
		{
			EmbedlyHtml linkData = (EmbedlyHtml)response ;
			
			callbackInterface.onComplete(linkData);
		}
		
		else if(type.equalsIgnoreCase("video"))
		{
			EmbedlyVideo linkData = (EmbedlyVideo)response ;
			
			callbackInterface.onComplete(linkData);
		}
		else if(type.equalsIgnoreCase("image"))
		{
			EmbedlyPhoto linkData = (EmbedlyPhoto)response ;
			
			callbackInterface.onComplete(linkData);
		}
		
		else
		{
			// Any type other than html, video or image is reported as a failure.
			callbackInterface.onFail("Invalid URL entered");
		}
		
	 }
	
	
}
