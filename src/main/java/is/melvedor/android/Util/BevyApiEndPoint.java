/*
 * Supplies Retrofit with a base URL that setUrl can replace after construction, while getName
 * always reports "default".
 */
package is.melvedor.android.Util;

import retrofit.Endpoint;

public class BevyApiEndPoint implements Endpoint {
    private String url;
    /**
     * Package-private, so instances can only be made within this package.
     */
    BevyApiEndPoint(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getName() {
        return "default";
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
