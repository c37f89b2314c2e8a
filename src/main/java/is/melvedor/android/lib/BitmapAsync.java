/*
 * Loads a bitmap off the UI thread and sets it on an ImageView when done. The source is a drawable
 * resource id, a file path or an already decoded Bitmap. Each constructor fills one source field
 * and nulls the other two, and doInBackground takes the first non-null in the order resource,
 * path, bitmap. Decoding does a bounds-only pass, then a second pass subsampled by a power of two
 * toward width and height. When rounded is set, the result is clipped to a width-by-height oval
 * with an optional coloured ring.
 */
package is.melvedor.android.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.widget.ImageView;

public class BitmapAsync extends AsyncTask<Void, Void, Bitmap> {

    private final Integer drawable;
    private final String path;
    private final int width;
    private final int height;
    private final ImageView img;
    private final Context context;
    private final Boolean rounded;
    /**
     * -1 is the no-ring value used by the short constructors; as an ARGB int it equals 0xFFFFFFFF,
     * opaque white, so opaque white draws no ring.
     */
    private final int roundColor;
    private final Bitmap bitmapImg;

    public BitmapAsync(Context context, Bitmap bitmapImg, ImageView img, int width, int height, boolean rounded) {
        this(context, bitmapImg, img, width, height, rounded, -1);
    }

    public BitmapAsync(Context context, Bitmap bitmapImg, ImageView img, int width, int height, boolean rounded, int roundColor) {
        this.drawable = null;
        this.bitmapImg = bitmapImg;
        this.path = null;
        this.width = width;
        this.height = height;
        this.img = img;
        this.context = context;
        this.rounded = rounded;
        this.roundColor = roundColor;
    }

    public BitmapAsync(Context context, int drawable, ImageView img, int width, int height, boolean rounded) {
        this(context, drawable, img, width, height, rounded, -1);
    }

    public BitmapAsync(Context context, int drawable, ImageView img, int width, int height, boolean rounded, int roundColor) {
        this.drawable = drawable;
        this.path = null;
        this.bitmapImg = null;
        this.width = width;
        this.height = height;
        this.img = img;
        this.context = context;
        this.rounded = rounded;
        this.roundColor = roundColor;
    }

    public BitmapAsync(Context context, String path, ImageView img, int width, int height, boolean rounded) {
        this(context, path, img, width, height, rounded, -1);
    }

    public BitmapAsync(Context context, String path, ImageView img, int width, int height, boolean rounded, int roundColor) {
        this.path = path;
        this.drawable = null;
        this.bitmapImg = null;
        this.width = width;
        this.height = height;
        this.img = img;
        this.context = context;
        this.rounded = rounded;
        this.roundColor = roundColor;
    }

    public static Bitmap getRoundedBitmap(Bitmap bitmap, int width, int height) {
        return getRoundedBitmap(bitmap, width, height, -1);
    }

    public static Bitmap getRoundedBitmap(Bitmap bitmap, int width, int height, int color) {
        if (bitmap == null)
            return null;
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Only the alpha of this fill matters, since the oval serves as the mask that SRC_IN keeps
        // the source inside.
        paint.setColor(0xffff0000);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination rects are the same, so the input's top-left width-by-height
        // region is copied unscaled and only pixels inside the oval remain.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        if (color != -1) {
            // The ring is inset 2 pixels so the 3-pixel stroke, centred on the path, stays inside
            // the bitmap edge.
            rect.set(2, 2, width - 2, height - 2);
            rectF.set(rect);
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            canvas.drawArc(rectF, 0, 360, false, paint);
        }


        return output;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {

        Bitmap bitmap = null;
        if (drawable != null) {
            bitmap = decodeResource();
        } else if (path != null) {
            bitmap = decodeFile();
        } else {
            bitmap = bitmapImg;
        }
        // A null source skips rounding, and onPostExecute then sets null on the view.
        if (rounded && bitmap != null)
            bitmap = getRoundedBitmap(bitmap, width, height, roundColor);
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap b) {
        // Runs on the UI thread; a null bitmap still replaces the current image.
        if (img != null) {
            img.setImageBitmap(b);
        }
    }

    Bitmap decodeFile() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        // The first pass only fills outWidth and outHeight and allocates no pixels, so the sample
        // size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;

        options.inDensity=0;
        options.inDither=true;
        return BitmapFactory.decodeFile(path, options);
    }

    Bitmap decodeResource() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), drawable, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(context.getResources(), drawable, options);
    }

    /**
     * Doubles the factor while both halved dimensions divided by it stay above the request.
     * Example: a 2000x1500 image with 200x200 requested gives halves 1000 and 750; the factor goes
     * 1 to 2, then 2 to 4 (500 and 375 are still above 200), then stops because 750/4 is 187, so
     * the decode yields about 500x375. An image already within the request gets 1.
     */
    int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
