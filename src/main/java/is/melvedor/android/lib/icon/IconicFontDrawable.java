/*
 * Holds an icon and two paints that share its typeface. setIcon loads the font through
 * TypefaceManager and copies it to the contour paint. draw then sizes and centres the glyph anew
 * from the bounds on every call, and draws nothing until an icon is set and the bounds are
 * non-empty. Alpha and the colour filter apply to both paints, while the icon colour applies only
 * to the fill.
 */
package is.melvedor.android.lib.icon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws one icon-font glyph, scaled to fit its bounds and centred in them. Drawing depends only
 * on the bounds, so one instance can be shared by several views.
 */
public class IconicFontDrawable extends Drawable {

    private final Context context;
    private final Paint iconPaint;
    private final Paint contourPaint;
    private final Rect glyphBounds = new Rect();
    private Icon icon;
    private boolean drawContour;

    public IconicFontDrawable(Context context) {
        this.context = context;
        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconPaint.setStyle(Paint.Style.FILL);
        iconPaint.setColor(Color.BLACK);
        contourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        contourPaint.setStyle(Paint.Style.STROKE);
        contourPaint.setColor(Color.BLACK);
        contourPaint.setStrokeWidth(1);
    }

    /**
     * icon must not be null, because its typeface is read straight away.
     */
    public void setIcon(Icon icon) {
        this.icon = icon;
        iconPaint.setTypeface(icon.getIconicTypeface().getTypeface(context));
        contourPaint.setTypeface(iconPaint.getTypeface());
        invalidateSelf();
    }

    public void setIconColor(int color) {
        iconPaint.setColor(color);
        invalidateSelf();
    }

    /**
     * When true, the glyph's outline is also stroked.
     */
    public void drawContour(boolean drawContour) {
        this.drawContour = drawContour;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (icon == null || bounds.isEmpty()) {
            return;
        }
        // The code point becomes a single char, so it must fit in 16 bits, as every constant of
        // FontAwesomeIcon does.
        String glyph = String.valueOf((char) icon.getIconUtfValue());

        // Measure at the bounds' height, then shrink so the glyph's box fits both sides.
        float textSize = bounds.height();
        iconPaint.setTextSize(textSize);
        iconPaint.getTextBounds(glyph, 0, 1, glyphBounds);
        if (glyphBounds.width() > 0 && glyphBounds.height() > 0) {
            // For example, 48x48 bounds and a glyph box of 40x44 at size 48 give min(1.2, 1.09) ≈
            // 1.09, so the size is near 52. The box is then measured again at that size for
            // centring.
            textSize *= Math.min((float) bounds.width() / glyphBounds.width(), (float) bounds.height() / glyphBounds.height());
            iconPaint.setTextSize(textSize);
            iconPaint.getTextBounds(glyph, 0, 1, glyphBounds);
        }
        // getTextBounds is relative to the drawing origin on the baseline, so subtracting the
        // box's centre from the bounds' centre places the glyph box exactly in the middle.
        float x = bounds.exactCenterX() - glyphBounds.exactCenterX();
        float y = bounds.exactCenterY() - glyphBounds.exactCenterY();

        canvas.drawText(glyph, x, y, iconPaint);
        if (drawContour) {
            contourPaint.setTextSize(textSize);
            canvas.drawText(glyph, x, y, contourPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        iconPaint.setAlpha(alpha);
        contourPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        iconPaint.setColorFilter(colorFilter);
        contourPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
