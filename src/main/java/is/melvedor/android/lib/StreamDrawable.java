/*
 * Paints a bitmap, which may be null, inside a rounded rectangle and strokes a coloured ring on
 * the same outline. The constructor builds both paints once. onBoundsChange recomputes the shared
 * rect and the shader matrix, and draw only reads them, so nothing is sized until bounds are set.
 * setAlpha reaches both paints, while setColorFilter reaches only the bitmap paint.
 */
package is.melvedor.android.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A bitmap clipped to a rounded rectangle with a ring in the given colour around it. A radius of
 * at least half the side of a square gives a round avatar. The bitmap may be null (a failed
 * decode); then only the ring is drawn.
 */
public class StreamDrawable extends Drawable {

    /**
     * Stroke width in pixels. A stroke is centred on its path, so the outline is inset by half of
     * this to keep the whole ring inside the bounds.
     */
    private static final float BORDER_WIDTH = 4f;

    private final Bitmap bitmap;
    private final float radius;
    private final Paint bitmapPaint;
    private final Paint borderPaint;
    private final BitmapShader shader;
    private final Matrix shaderMatrix = new Matrix();
    private final RectF rect = new RectF();

    public StreamDrawable(Bitmap bitmap, int color, float radius) {
        this.bitmap = bitmap;
        this.radius = radius;
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (bitmap != null) {
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapPaint.setShader(shader);
        } else {
            shader = null;
        }
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(BORDER_WIDTH);
        borderPaint.setColor(color);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(bounds);
        // For bounds running from 0 to 100, the rect runs from 2 to 98, which puts the outer edge
        // of the 4-pixel ring on the bounds.
        rect.inset(BORDER_WIDTH / 2, BORDER_WIDTH / 2);
        if (shader != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            // Centre-crop the bitmap into the bounds.
            float scale = Math.max((float) bounds.width() / bitmap.getWidth(), (float) bounds.height() / bitmap.getHeight());
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2,
                    bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2);
            shader.setLocalMatrix(shaderMatrix);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (shader != null) {
            canvas.drawRoundRect(rect, radius, radius, bitmapPaint);
        }
        canvas.drawRoundRect(rect, radius, radius, borderPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // A value of -1 tells the framework there is no intrinsic size, so the hosting view's own
        // size decides.
        return bitmap != null ? bitmap.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap != null ? bitmap.getHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
