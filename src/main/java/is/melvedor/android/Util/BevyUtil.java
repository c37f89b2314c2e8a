/*
 * Upper-cases a string's first character, and turns null or empty input into an empty string.
 */
package is.melvedor.android.Util;

public class BevyUtil {
    public static String convertFirstCharToUpper(String sString) {
        return (sString != null && !sString.isEmpty()) ? sString.length() == 1 ? sString.toUpperCase() : Character.toString(sString.charAt(0)).toUpperCase() + sString.substring(1) : "";
    }

}
