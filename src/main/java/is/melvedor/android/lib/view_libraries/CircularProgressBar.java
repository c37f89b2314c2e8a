/*
 * Draws a full grey ring, then a round-capped arc over it sized by the current progress, and an
 * optional title in the middle; all of this is worked out from the padded view size on every draw.
 * setProgress clamps to 0..100 and redraws. animateProgressTo drives setProgress through a
 * ValueAnimator and replaces any animation still running. onMeasure keeps the view square, so the
 * ring fills the smaller side.
 */
package is.melvedor.android.lib.view_libraries;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import is.melvedor.android.R;

/**
 * A ring showing a progress from 0 to 100 as an arc from the top, clockwise, with a title
 * centred inside it.
 */
public class CircularProgressBar extends View {

    public interface ProgressAnimationListener {
        void onAnimationStart();

        void onAnimationFinish();

        void onAnimationProgress(int progress);
    }

    /**
     * Progress is a whole number out of this maximum, and the sweep angle is 360 times progress
     * over MAX.
     */
    private static final int MAX = 100;
    private static final int DEFAULT_SIZE_DP = 100;
    private static final int STROKE_WIDTH_DP = 6;
    private static final long ANIMATION_DURATION = 1500;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();
    private final float strokeWidth;
    private int progress;
    private String title = "";
    private ValueAnimator animator;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Dp values become pixels through the display density, so 6 dp on a density of 2 is 12
        // pixels.
        strokeWidth = STROKE_WIDTH_DP * getResources().getDisplayMetrics().density;

        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(Color.LTGRAY);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(getResources().getColor(R.color.bevy));

        titlePaint.setColor(Color.DKGRAY);
        titlePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    /**
     * Steps the progress from start to end on the UI thread, calling onAnimationProgress once for
     * each new value, between onAnimationStart and onAnimationFinish.
     */
    public void animateProgressTo(int start, int end, final ProgressAnimationListener listener) {
        // Cancelling a still-running animator also makes it call onAnimationEnd, so its own
        // listener still receives onAnimationFinish.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(ANIMATION_DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationFinish();
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private Integer lastValue;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // The animator reports a value on every frame, and an int can repeat across
                // frames, so repeated values are skipped. The listener gets the raw value even
                // when setProgress clamps it.
                if (lastValue != null && lastValue == value) {
                    return;
                }
                lastValue = value;
                setProgress(value);
                if (listener != null) {
                    listener.onAnimationProgress(value);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize returns the exact spec size, the default capped by an at-most limit, or the
        // default when unconstrained. With a default of 200 and a height limit of 150, the view
        // becomes 150x150.
        int defaultSize = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the smaller padded side; when that space is zero or negative, nothing is
        // drawn.
        float diameter = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (diameter <= 0) {
            return;
        }
        // Strokes are centred on the path, so the oval is inset by half the stroke. A 200-pixel
        // diameter with a 12-pixel stroke gives an oval from 6 to 194 past the padding.
        float left = getPaddingLeft() + strokeWidth / 2;
        float top = getPaddingTop() + strokeWidth / 2;
        circleBounds.set(left, top, left + diameter - strokeWidth, top + diameter - strokeWidth);

        canvas.drawArc(circleBounds, 0, 360, false, backgroundPaint);
        // Starting at -90 degrees puts the start of the arc at the top; progress 25 sweeps 90
        // degrees clockwise.
        canvas.drawArc(circleBounds, -90, 360f * progress / MAX, false, progressPaint);

        if (title != null && title.length() > 0) {
            // The title's text size is a quarter of the diameter, and its baseline is shifted so
            // the text's vertical extent is centred in the ring.
            titlePaint.setTextSize(diameter / 4);
            float y = circleBounds.centerY() - (titlePaint.descent() + titlePaint.ascent()) / 2;
            canvas.drawText(title, circleBounds.centerX(), y, titlePaint);
        }
    }
}
