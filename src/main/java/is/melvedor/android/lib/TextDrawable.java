/*
 * Draws a filled oval or rounded rectangle through ShapeDrawable, then strokes an optional border
 * and centres a text on top. A single Builder object serves as both the shape interface and the
 * config interface. Values set between beginConfig and endConfig therefore stay on it and are
 * copied into every drawable it builds afterwards. Text size and position are recomputed on every
 * draw from the current bounds.
 */
package is.melvedor.android.lib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * A round or round-rect shape filled with a colour, with an optional border and a short text
 * (initials) centred in it. Built with TextDrawable.builder().
 */
public class TextDrawable extends ShapeDrawable {

    private final String text;
    private final boolean round;
    private final float radius;
    private final int borderWidth;
    private final Paint textPaint;
    private final Paint borderPaint;

    private TextDrawable(Builder builder, String text, int color, boolean round, int radius) {
        // RoundRectShape takes eight radii, an x and y pair for each corner. The oval ignores the
        // radius, which buildRound passes as 0.
        super(round ? new OvalShape() : new RoundRectShape(radii(radius), null, null));
        this.text = text;
        this.round = round;
        this.radius = radius;
        this.borderWidth = builder.borderWidth;
        getPaint().setColor(color);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(builder.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(builder.borderWidth);
        borderPaint.setColor(builder.borderColor);
    }

    private static float[] radii(int radius) {
        return new float[] {radius, radius, radius, radius, radius, radius, radius, radius};
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();

        // A width of 0, the default, skips the border. The fill is still drawn by super.draw.
        if (borderWidth > 0) {
            RectF rect = new RectF(bounds);
            // A stroke is centred on its path, so insetting by half the width keeps it inside the
            // bounds; a width of 6 insets by 3 on each side.
            rect.inset(borderWidth / 2f, borderWidth / 2f);
            if (round) {
                canvas.drawOval(rect, borderPaint);
            } else {
                canvas.drawRoundRect(rect, radius, radius, borderPaint);
            }
        }

        if (text != null && text.length() > 0) {
            // The text size is half the smaller side, so bounds of 80x60 give a size of 30.
            textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
            // ascent is negative, so subtracting the mean of descent and ascent moves the baseline
            // down until the text's vertical extent is centred in the bounds.
            float y = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, bounds.exactCenterX(), y, textPaint);
        }
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    public interface IShapeBuilder {
        IConfigBuilder beginConfig();

        TextDrawable buildRound(String text, int color);

        TextDrawable buildRoundRect(String text, int color, int radius);
    }

    public interface IConfigBuilder {
        IConfigBuilder withBorder(int thickness);

        IConfigBuilder withBorderColor(int color);

        IConfigBuilder textColor(int color);

        IShapeBuilder endConfig();
    }

    private static class Builder implements IShapeBuilder, IConfigBuilder {
        /**
         * These defaults apply when no config is given: no border, a black border colour and white
         * text.
         */
        private int borderWidth = 0;
        private int borderColor = Color.BLACK;
        private int textColor = Color.WHITE;

        @Override
        public IConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public IConfigBuilder withBorder(int thickness) {
            borderWidth = thickness;
            return this;
        }

        @Override
        public IConfigBuilder withBorderColor(int color) {
            borderColor = color;
            return this;
        }

        @Override
        public IConfigBuilder textColor(int color) {
            textColor = color;
            return this;
        }

        @Override
        public IShapeBuilder endConfig() {
            return this;
        }

        @Override
        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(this, text, color, true, 0);
        }

        @Override
        public TextDrawable buildRoundRect(String text, int color, int radius) {
            return new TextDrawable(this, text, color, false, radius);
        }
    }
}
