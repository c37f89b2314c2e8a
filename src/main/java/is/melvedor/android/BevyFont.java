/*
 * Loads four Roboto typefaces from assets into static fields and hands them out by integer code,
 * either one at a time or applied to a list of text views. initializeFonts must run after
 * Bevy.context is set and before any getter, because until then every field, and so every returned
 * typeface, is null.
 */
package is.melvedor.android;

import android.graphics.Typeface;
import android.widget.TextView;

import java.util.List;

public class BevyFont {

    public static final int ROBOTO_BOLD        = 1;
    public static final int ROBOTO_REGULAR     = 2;
    public static final int ROBOTO_THIN        = 3;
    public static final int ROBOTO_LIGHT       = 4;

    public static Typeface robotoBold = null;
    public static Typeface robotoThin = null;
    public static Typeface robotoRegular = null;
    public static Typeface robotoLight = null;

    static void initializeFonts()
    {
        // Each call reads the asset again and overwrites the field, so calling this twice replaces
        // the typefaces rather than reusing them.
        robotoBold = Typeface.createFromAsset(Bevy.context.getAssets(),
                "fonts/Roboto-Bold.ttf");
        robotoThin = Typeface.createFromAsset(Bevy.context.getAssets(),
                "fonts/Roboto-Thin.ttf");
        robotoRegular = Typeface.createFromAsset(Bevy.context.getAssets(),
                "fonts/Roboto-Regular.ttf");
        robotoLight = Typeface.createFromAsset(Bevy.context.getAssets(),
                "fonts/Roboto-Light.ttf");
    }

    public static Typeface getTypeFace(int fontType)
    {
        Typeface fontTF=null;

        switch (fontType) { 
        case ROBOTO_BOLD:
            fontTF = robotoBold;
            break; 
        case ROBOTO_THIN:
            fontTF = robotoThin;
            break;
        case ROBOTO_LIGHT:
            fontTF = robotoLight;
            break;
        // ROBOTO_REGULAR and any unrecognised code both land here, so getTypeFace(7) returns
        // robotoRegular.
        default:
            fontTF = robotoRegular;
            break;
        }

        return fontTF;
    }

    public static Typeface getRobotoBold()
    {
        return getTypeFace(ROBOTO_BOLD);
    }

    public static Typeface getRobotoRegular()
    {
        return getTypeFace(ROBOTO_REGULAR);
    }

    public static Typeface getRobotoThin()
    {
        return getTypeFace(ROBOTO_THIN);
    }

    public static Typeface getRobotoLight()
    {
        return getTypeFace(ROBOTO_LIGHT);
    }

    /**
     * Unlike getTypeFace, an unknown code such as 7 hits the empty default branch and leaves every
     * view unchanged; a null list throws in the loop only for the four known codes.
     */
    public static void setTypeFaceFor(int fontType, List<TextView> array)
    {
        switch (fontType) {            
        case ROBOTO_BOLD:
        	// Try to set robotoBold for all text & buttons
            for (TextView txt : array) {            	
            	txt.setTypeface(getRobotoBold());
            }
            break; 
        case ROBOTO_REGULAR:
        	for (TextView txt : array) {
            	txt.setTypeface(getRobotoRegular());
            }
            break; 
        case ROBOTO_THIN:
        	for (TextView txt : array) {
            	txt.setTypeface(getRobotoThin());
            }
            break; 
        case ROBOTO_LIGHT:
        	for (TextView txt : array) {
            	txt.setTypeface(getRobotoLight());
            }
            break;             
        default:
            break; 
        } 
    }
}
