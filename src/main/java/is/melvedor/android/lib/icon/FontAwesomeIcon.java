/*
 * Lists the icon glyphs as enum constants, each holding its code point. Every constant reports the
 * Font Awesome typeface, so the glyph and its font travel together to IconicFontDrawable.
 */
package is.melvedor.android.lib.icon;

/**
 * The Font Awesome 4 glyphs the app shows, with their code points.
 */
public enum FontAwesomeIcon implements Icon {

    GLOBE(0xf0ac),
    SUITCASE(0xf0f2),
    USERS(0xf0c0),
    GEARS(0xf085),
    POWER_OFF(0xf011),
    KEY(0xf084),
    MOBILE_PHONE(0xf10b),
    HEART(0xf004),
    HEART_O(0xf08a);

    private final int iconUtfValue;

    FontAwesomeIcon(int iconUtfValue) {
        this.iconUtfValue = iconUtfValue;
    }

    @Override
    public int getIconUtfValue() {
        return iconUtfValue;
    }

    @Override
    public TypefaceManager.IconicTypeface getIconicTypeface() {
        return TypefaceManager.IconicTypeface.FONT_AWESOME;
    }
}
