package is.melvedor.android.lib.handlers.json;

/**
 * Receives the converted value before the Deserializer method returns it.
 */
public interface JsonCallback<T> {
    public void afterConversion(T object);
}
