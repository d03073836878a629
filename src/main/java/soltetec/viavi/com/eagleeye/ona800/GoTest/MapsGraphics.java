package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.List;

/**
 * A stateless strip of {@link Bitmap} drawing helpers for the test-plan
 * map, kept out of the Activity so the marker, label and overlay code has
 * one home.
 *
 * <p>Two canvas sizes are used: {@link #MARKER_CANVAS_PX} for the sectors
 * and the markers combined from them, and {@link #DOT_CANVAS_PX} for the
 * location dots.</p>
 *
 * <p>Nothing here owns state; the Activity decides <em>when</em> to draw a
 * marker and these decide <em>what</em> it looks like.</p>
 */
final class MapsGraphics {
    private static final String TAG = "eagleeye.ona800.GoTest.MapsGraphics";

    /** Label text colour, a `#RRGGBB` hex string. */
    private static final String LABEL_TEXT_COLOUR = "#FFFFFF";
    /** Label background colour, a `#RRGGBB` hex string. */
    private static final String LABEL_BACKGROUND = "#7F7F7F";
    /** Label height in pixels. */
    private static final int LABEL_HEIGHT_PX = 50;
    /** Label text size in scale-independent pixels. */
    private static final int LABEL_TEXT_SP = 14;
    /** Assumed pixels per character, for sizing the label bitmap up front. */
    private static final int LABEL_PX_PER_CHAR = 21;
    /** Edge length, in pixels, of the canvas the location dots are drawn on. */
    private static final int DOT_CANVAS_PX = 50;
    /** Edge length, in pixels, of the canvas the sectors and combined markers are drawn on. */
    private static final int MARKER_CANVAS_PX = 128;

    private MapsGraphics() {
    }

    /**
     * A filled, anti-aliased disc on a transparent
     * {@link #DOT_CANVAS_PX}-pixel canvas, used for location dots.
     */
    static Bitmap circle(int colorInt, int radius) {
        // Only the centre of this 50-pixel canvas is used, at (25, 25), so any radius above 25 is
        // clipped at the canvas edge.
        Bitmap original = Bitmap.createBitmap(MapsGraphics.DOT_CANVAS_PX, MapsGraphics.DOT_CANVAS_PX, Bitmap.Config.ARGB_8888);
        // draw on a mutable copy of the bitmap
        Bitmap bitmap = original.copy(original.getConfig(), true);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(colorInt);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2.0f);
        canvas.drawCircle(25, 25, radius, paint);

        return bitmap;
    }

    /**
     * One filled sector on a transparent {@link #MARKER_CANVAS_PX}-pixel
     * canvas, centred on the canvas with a radius of half its width.
     *
     * @param color   the fill colour
     * @param azStart the start of the sector, in degrees
     * @param azRange the angular span of the sector, in degrees
     */
    static Bitmap sector(int color, int azStart, int azRange) {
        Bitmap bmp = Bitmap.createBitmap(MARKER_CANVAS_PX, MARKER_CANVAS_PX, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        // With the 128-pixel canvas this gives a centre of (64, 64) and a radius of 64, so the
        // oval passed to arcTo below, (0, 0) to (128, 128), is exactly that circle.
        int cx = MARKER_CANVAS_PX >> 1;
        int cy = cx;
        int radius = cx;
        Path path = new Path();
        path.moveTo(cx, cy);
        // Angles follow the Canvas convention: 0 degrees points right and angles grow clockwise,
        // because y grows downward. For example, azStart 90 puts this point at (64, 128), the
        // bottom edge. This line ends where the arc begins, so arcTo joins it without a gap.
        path.lineTo((float) (cx + radius * Math.cos(Math.toRadians(azStart))), (float) (cy + radius * Math.sin(Math.toRadians(azStart))));
        path.arcTo(0f, 0f, MARKER_CANVAS_PX, MARKER_CANVAS_PX, azStart, azRange, false);
        // Closing back to the centre makes a pie wedge. An azRange of 360 gives a full disc.
        path.lineTo(cx, cy);
        canvas.drawPath(path, paint);

        return bmp;
    }

    /**
     * Composites the given sectors into a single marker icon.
     */
    static BitmapDescriptor combine(List<Bitmap> fan) {
        // Every piece is drawn at the origin with the default paint, so later sectors are blended
        // over earlier ones where they overlap. Pieces should be 128 pixels square to line up, and
        // anything larger is clipped. An empty list gives a fully transparent icon.
        Bitmap combo = Bitmap.createBitmap(MARKER_CANVAS_PX, MARKER_CANVAS_PX, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combo);
        for (Bitmap piece : fan) {
            canvas.drawBitmap(piece, 0f, 0f, null);
        }
        return BitmapDescriptorFactory.fromBitmap(combo);
    }

    /**
     * A short text label, centred on a flat background.
     */
    static Bitmap textLabel(Context context, String text) {
        float density = context.getResources().getDisplayMetrics().density;

        // The width is estimated rather than measured: "Cell 12" (7 characters) gives 147 pixels,
        // and longer glyphs are clipped. Empty text still gets a width of 1, because a zero-width
        // bitmap cannot be created.
        Bitmap label = Bitmap.createBitmap(Math.max(text.length() * MapsGraphics.LABEL_PX_PER_CHAR, 1), MapsGraphics.LABEL_HEIGHT_PX, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(label);

        canvas.drawColor(Color.parseColor(LABEL_BACKGROUND));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor(LABEL_TEXT_COLOUR));
        // The pixel size is 14 times the density, truncated: at density 3 that is 42 pixels.
        paint.setTextSize((int) (LABEL_TEXT_SP * density));
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);
        // ask the paint for the bounding box of the text
        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);

        // x centres the measured width. y is the baseline, placed half the text height below the
        // middle: with a text height of 30 on the 50-pixel label, the baseline sits at 40 and the
        // text spans about 10 to 40.
        canvas.drawText(text, (label.getWidth() - textBounds.width()) / 2f, (label.getHeight() + textBounds.height()) / 2f, paint);

        Log.d(TAG, "label \"" + text + "\" = " + label.getWidth() + "x" + label.getHeight() + "px");

        return label;
    }

    /** Scales a bitmap to a fixed pixel size. */
    static Bitmap resize(Bitmap image, int newWidth, int newHeight) {
        int width = image.getWidth();
        int height = image.getHeight();

        Matrix matrix = new Matrix();
        // The scale factors are target over source, for example 128 to 64 gives 0.5. Filtering is
        // off, so pixels are sampled without smoothing.
        matrix.postScale((float) newWidth / width, (float) newHeight / height);

        return Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
    }

    /**
     * The colour at full opacity.
     *
     * @param colorInt the colour
     */
    static int opaque(int colorInt) {
        return withAlpha(colorInt, 255);
    }

    /**
     * The colour at a given opacity, keeping its hue.
     *
     * @param colorInt the colour, its alpha is ignored
     * @param alpha    the opacity, 0 (clear) to 255 (opaque)
     * @return the colour with that alpha applied
     */
    static int withAlpha(int colorInt, int alpha) {
        // The alpha replaces the top byte and the colour's own alpha is discarded. For example,
        // withAlpha(0xFF336699, 0x80) gives 0x80336699. Alpha must be 0 to 255; larger values
        // overflow the shift, so 256 ends up as alpha 0.
        return (alpha << 24) | (colorInt & 0x00FFFFFF);
    }
}
