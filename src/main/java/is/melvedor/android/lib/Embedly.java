/*
 * Fetches link metadata for a URL from the Embedly endpoint and delivers a typed result to a
 * ViewCallback. fetch builds the query from the URL-encoded link and the key and sends it through
 * Request. On success, create picks the subclass by media.type before the result is passed on. Any
 * request error reports failure with null.
 */
package is.melvedor.android.lib;

import com.google.gson.JsonObject;

import is.melvedor.android.Bevy;
import is.melvedor.android.R;
import is.melvedor.android.lib.handlers.json.Deserializer;
import is.melvedor.android.lib.http.Callback;
import is.melvedor.android.lib.http.EndPoint;
import is.melvedor.android.lib.http.Request;

import java.net.URLEncoder;

public class Embedly {

	/**
	 * Read during class initialisation, so Bevy.context must be set before Embedly is first used.
	 */
	private static final String KEY = Bevy.context.getResources().getString(R.string.embedly_key);

	public static final String UTF_8 = "UTF-8";

	public static void fetch(String url, final ViewCallback<EmbedlyJson> callback){
    String myurl;
    try{
      myurl = EndPoint.EMBEDLY + "?url=" + URLEncoder.encode(url, UTF_8) + "&key="+KEY;
    }catch(Exception e){
      // Used only if encoding throws, sending the link unencoded.
      myurl = EndPoint.EMBEDLY + "?url=" + url + "&key="+KEY;
    }
    Request<JsonObject> request = new Request<JsonObject>(
      callback.getContext(),
      myurl,
      JsonObject.class, 

      new Callback<JsonObject>(){

        @Override
        public void onBefore(){}

        @Override
        public void onSuccess(JsonObject data){
          final EmbedlyJson embedly = create(data);
          callback.sendSuccessToUI(embedly);
        }

        @Override
        public void onError(int errorType, String errors) {
          callback.sendFailureToUI(null);
        }

        @Override
        public void onFinish(){}

      });
    request.send(false);
  }
  
  /**
   * Checks video, then photo. A missing media object or type throws inside the guarded checks and
   * simply falls through. For those two subtypes the type field is overwritten with "video" or
   * "image". The HTML fallback is unguarded, so its deserialisation errors reach onSuccess.
   */
  private static EmbedlyJson create(final JsonObject data){
    EmbedlyJson embedlyJson = null;

    // try video first
    try{
      if(data.get("media")
        .getAsJsonObject()
        .get("type")
        .getAsString().equalsIgnoreCase("video"))
      {
        embedlyJson = (EmbedlyJson) Deserializer.jsonToObj(data, EmbedlyVideo.class);
        embedlyJson.type = "video";
        return embedlyJson;
      }
    }catch(Exception e1){

    }

    // try photo second
    try{
      if(data.get("media")
             .getAsJsonObject()
             .get("type")
             .getAsString().equalsIgnoreCase("photo"))
      {
        embedlyJson = (EmbedlyJson) Deserializer.jsonToObj(data, EmbedlyPhoto.class);
        embedlyJson.type = "image";
        return embedlyJson;
      }
    }catch(Exception e2){

    }

    // fallback to html default
    embedlyJson = (EmbedlyJson) Deserializer.jsonToObj(data, EmbedlyHtml.class);
    return embedlyJson;

  }

}
