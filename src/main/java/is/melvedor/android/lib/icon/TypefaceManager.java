/*
 * Each IconicTypeface constant caches its Typeface in a field on first use. Enum constants exist
 * once per process, so the asset is read once and later calls ignore their context.
 */
package is.melvedor.android.lib.icon;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads each icon font once from the app's assets and keeps it.
 */
public class TypefaceManager {

    public enum IconicTypeface {
        FONT_AWESOME("fonts/fontawesome-webfont.ttf");

        private final String assetPath;
        private Typeface typeface;

        IconicTypeface(String assetPath) {
            this.assetPath = assetPath;
        }

        public Typeface getTypeface(Context context) {
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            }
            return typeface;
        }
    }
}
