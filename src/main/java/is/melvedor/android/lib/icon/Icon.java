/*
 * Serializable icon contract pairing an int code value with a TypefaceManager.IconicTypeface.
 */
package is.melvedor.android.lib.icon;

import java.io.Serializable;

public interface Icon extends Serializable
{

    public int getIconUtfValue();

    public TypefaceManager.IconicTypeface getIconicTypeface();
}
