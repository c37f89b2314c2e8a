/*
 * Callback contract: dataAvailable receives a result, dataUnAvailable signals none.
 */
package is.melvedor.android.resources.user;

public interface ModelInterface<ResponseObj> {

    public void dataAvailable(ResponseObj data);

    public void dataUnAvailable();
}
