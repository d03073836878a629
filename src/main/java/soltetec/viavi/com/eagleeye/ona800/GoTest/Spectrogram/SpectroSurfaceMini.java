/*
 * Shows a waterfall bitmap on an Android SurfaceView, scaled to one of two target sizes. The
 * constructor registers a holder callback that paints the surface black once it exists.
 * drawSpectro locks the canvas, clears it, scales the given bitmap with resize, draws it at the
 * top-left corner, then posts the canvas and recycles the input. setCanvasSize chooses which
 * target applies: its flag is read on every draw, and in full-screen mode it recomputes the full
 * width and height from the display, so it must run before drawing for a new size to show.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest.Spectrogram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SpectroSurfaceMini extends SurfaceView {

    private static final String TAG = "eagleeye.ona800.GoTest.Spectrogram.SpectroSurfaceMini";

    private final SurfaceHolder surfaceHolder;

    private static final int SPECTRO_WIDTH = 501;
    private static final int SPECTRO_HEIGHT = 200;
    /**
     * Full-screen defaults, used until setCanvasSize(true) overwrites both from the display size.
     */
    private int Spectro_WIDTH_full = 1120;
    private int Spectro_HEIGHT_full = 560;

    private static final int FULL_WIDTH_MARGIN = 100; // horizontal margin

    /**
     * Whether the waterfall is laid out full-screen, rather than inline.
     */
    private boolean m_bSpectroFull = false;

    public SpectroSurfaceMini(Context context) {
        super(context);

        surfaceHolder = getHolder();

        surfaceHolder.addCallback(new SurfaceHolder.Callback()
        {
            @Override
            public void surfaceCreated(SurfaceHolder holder)
            {
                // A null canvas means the surface cannot be drawn on yet, so there is nothing to
                // unlock or post.
                Canvas canvas = surfaceHolder.lockCanvas();

                if (canvas == null)
                {
                    Log.d(TAG, "surface created but no canvas yet");
                    return;
                }

                try
                {
                    // Holding the holder's monitor serializes this clear with drawSpectro, which
                    // draws under the same lock.
                    synchronized (surfaceHolder)
                    {
                        canvas.drawColor(Color.BLACK);
                    }
                }
                finally
                {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
            {
                Log.d(TAG, "surface is now "+width+" x "+height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder)
            {

            }
        });

    }

    /**
     * Draws the specified bitmap, scaled, onto this canvas,
     * and then recycles it.
     * @param bmpWaterfall The bitmap to draw.
     */
    public void drawSpectro(Bitmap bmpWaterfall)
    {
        if (bmpWaterfall == null)
        {
            return;
        }

        Canvas canvas = surfaceHolder.lockCanvas();

        // The bitmap is recycled even when nothing is drawn, so callers must treat it as consumed
        // either way.
        if (canvas == null)
        {
            Log.d(TAG, "no canvas — the surface is not ready");
            bmpWaterfall.recycle();
            return;
        }

        try
        {
            synchronized (surfaceHolder)
            {
                canvas.drawColor(Color.BLACK);

                // The target size follows m_bSpectroFull at draw time; for example, inline mode
                // scales a 1002 x 400 input by 0.5 on each axis to give 501 x 200.
                Bitmap bmpScaled = resize(bmpWaterfall, (m_bSpectroFull ? Spectro_WIDTH_full : SPECTRO_WIDTH), (m_bSpectroFull ? Spectro_HEIGHT_full : SPECTRO_HEIGHT));

                canvas.drawBitmap(bmpScaled, 0, 0, null);
            }
        }
        finally
        {
            // Posting in finally means the canvas is unlocked even if scaling or drawing throws.
            surfaceHolder.unlockCanvasAndPost(canvas);
            // This bitmap's data has all been copied to the screen,
            // so it can be recycled
            bmpWaterfall.recycle();
        }
    }

    public void setCanvasSize(boolean fullscreen)
    {
        this.m_bSpectroFull = fullscreen;

        // Leaving full-screen only clears the flag; the last computed full-size dimensions are
        // kept for the next switch.
        if (!fullscreen)
        {
            return;
        }

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        // Vertical space left for the rest of the layout, chosen by display height
        int verticalMargins = 406;
        if (displayMetrics.heightPixels == 1536)
        {
            verticalMargins = 72 + 150 + 298;
        }
        else if (displayMetrics.heightPixels == 1498 || displayMetrics.heightPixels == 1492)
        {
            verticalMargins = 72 + 150 + 284;
        }
        else if (displayMetrics.heightPixels == 1356)
        {
            verticalMargins = 462;
        }

        // Example: a 1920 x 1536 display gives 1820 x (1536 - 520) = 1820 x 1016; a height
        // matching no case keeps 406, so a 1000-pixel height gives 594.
        Spectro_WIDTH_full = displayMetrics.widthPixels - FULL_WIDTH_MARGIN;
        Spectro_HEIGHT_full = displayMetrics.heightPixels - verticalMargins;

        Log.d(TAG, "full-screen waterfall is " + Spectro_WIDTH_full +" x "+Spectro_HEIGHT_full+" for a "+displayMetrics.widthPixels+" x "+displayMetrics.heightPixels+" display");
    }

    /**
     * Scales the specified bitmap.
     * @param bmpInput The original bitmap not yet scaled.
     * @param newWidth The new bitmap's width in pixels.
     * @param newHeight The new bitmap's height in pixels.
     * @return The new bitmap.
     */
    private Bitmap resize(Bitmap bmpInput, int newWidth, int newHeight)
    {
        int width = bmpInput.getWidth();
        int height = bmpInput.getHeight();
        // Independent x and y factors stretch the bitmap to exactly the target size, ignoring its
        // aspect ratio.
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // Filtering is off, so pixels are resampled without smoothing.
        return Bitmap.createBitmap(bmpInput, 0, 0, width, height, matrix, false);
    }
}
