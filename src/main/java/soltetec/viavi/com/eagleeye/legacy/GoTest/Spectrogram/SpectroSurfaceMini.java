/*
 * Shows a spectrogram on a SurfaceView in one of two sizes: a fixed 501 by 200 pixel area, or a
 * full-size area computed from the display metrics when setCanvasSize(true) is called. When the
 * surface is created it is painted black at the current size. After that, each drawSpectro call
 * scales the supplied bitmap to that size, draws it at the top-left corner and recycles it. The
 * m_bSpectroFull flag picks the size in both paths, so setCanvasSize must run before drawing for
 * the full dimensions to apply.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest.Spectrogram;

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
    final int Spectro_WIDTH = 501;
    final int Spectro_HEIGHT = 200;
    /**
     * Defaults used only until setCanvasSize(true) replaces them with sizes derived from the
     * display.
     */
    private int Spectro_WIDTH_full = 1120;
    private int Spectro_HEIGHT_full = 560;
    private int SpectroHeightMargin =0;

    private boolean m_bSpectroFull = false;

    private SurfaceHolder surfaceHolder;
    long numberOfPt;

    public SpectroSurfaceMini(Context context) {
        super(context);
        init();
    }

    /**
     * Registers the surface callback; nothing is drawn until surfaceCreated fires, because
     * lockCanvas returns null while the surface does not exist.
     */
    private void init() {

        numberOfPt = 0;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback(){


            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                Canvas canvas = surfaceHolder.lockCanvas();
                Log.d("SurfaceMini", "spectro_surface init status = " + surfaceHolder);
                if (canvas != null) {
                    // Locks on the holder, the same object drawSpectro synchronizes on, so the
                    // initial paint and a spectrogram draw do not interleave.
                    synchronized (surfaceHolder) {
                        drawInit(canvas);
                    }
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                Log.d("SurfaceMini", "spectro_surface init changed = " + width+ " / "+ height);
                Log.d("SurfaceMini", "spectro_surface holder = ");

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
    }

    /**
     * Scales with separate x and y factors, so the aspect ratio is not kept: a 250 by 100 source
     * asked for 501 by 200 gets factors 2.004 and 2.0. The source bitmap itself is left untouched.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight){

        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight= ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth,scaleHeight);

        Log.d("SurfaceMini", "spectro_surface getResizedBitmap = " + width+ " / "+ height);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm,0,0,width,height,matrix,false);
        return resizedBitmap;
    }
    protected void drawInit(Canvas canvas) {


        int len = Spectro_WIDTH * Spectro_HEIGHT;
        Bitmap bitmap;
        int w;
        int h;

        if(!m_bSpectroFull) {
            len = Spectro_WIDTH * Spectro_HEIGHT;
        }
        else
            len = Spectro_WIDTH_full * Spectro_HEIGHT_full;

        // Builds an all-black pixel buffer of the active size and draws it over a black fill, so
        // the blank surface matches the area drawSpectro later uses.
        int buf[] = new int[len];
        for (int i = 0; i < len; i++) {
            buf[i] = Color.BLACK;
        }
        if (!m_bSpectroFull) {
             w = Spectro_WIDTH;
             h = Spectro_HEIGHT;
            bitmap = Bitmap.createBitmap(buf, Spectro_WIDTH, Spectro_HEIGHT, Bitmap.Config.ARGB_8888);
        } else {
             w = Spectro_WIDTH_full;
             h = Spectro_HEIGHT_full;

            bitmap = Bitmap.createBitmap(buf, Spectro_WIDTH_full, Spectro_HEIGHT_full, Bitmap.Config.ARGB_8888);
        }
        Log.d("SurfaceMini", "spectro_surface drawInit width = " + w+ " / "+ h + " / " + len + " / " + m_bSpectroFull);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    /**
     * Takes ownership of the passed bitmap: it is recycled at the end even when no canvas could be
     * locked, so callers must not use it afterwards.
     */
    public void drawSpectro(Bitmap bitmap){

        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas != null) {
            synchronized (surfaceHolder) {

                canvas.drawColor(Color.BLACK);
                if(!m_bSpectroFull)
                    canvas.drawBitmap(getResizedBitmap(bitmap,Spectro_WIDTH,Spectro_HEIGHT),0,0,null);
                else
                    canvas.drawBitmap(getResizedBitmap(bitmap,Spectro_WIDTH_full,Spectro_HEIGHT_full),0,0,null);
            }
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
        bitmap.recycle();
    }

    public boolean getCanvasSize() {
        return m_bSpectroFull;
    }

    /**
     * Switches between the small and full size; in full mode it also recomputes the full
     * dimensions from the current display metrics.
     */
    public void setCanvasSize(boolean spectroFull) {
        m_bSpectroFull = spectroFull;

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        if(m_bSpectroFull) {
            Log.d("SurfaceMini", "density = " + metrics.density + " / " + metrics.densityDpi + " / " + metrics.scaledDensity + " / "
                    + metrics.xdpi + " / " + metrics.ydpi);

            int width_ = getContext().getResources().getDisplayMetrics().widthPixels;
            // Leaves 100 pixels of width for the rest of the layout; a 2048 pixel wide display
            // gives a 1948 pixel wide spectrogram.
            width_ -= 100;
            int height_;
            // vertical space reserved for the surrounding layout, chosen per screen height
            int heightMargin;
            // Only exact screen heights select a larger margin: a height of 1536 gives 1536 - 520
            // = 1016 pixels, and any height not listed uses 406.
            if(metrics.heightPixels == 1536)
                heightMargin = 520;
            else if(metrics.heightPixels == 1498 || metrics.heightPixels == 1492) {
                heightMargin = 506;
            }
            else if(metrics.heightPixels == 1356) {
                heightMargin = 462;
            }
            else{
                heightMargin = 406;
            }
            height_ = getContext().getResources().getDisplayMetrics().heightPixels;
            height_ -= heightMargin;
            Log.d("SurfaceMini", "spectro_surface display matrix = " +width_+ " / " + height_ );

            // Only the full-size dimensions change. Turning the flag off keeps the last computed
            // full size for the next switch back.
            Spectro_WIDTH_full = width_;
            Spectro_HEIGHT_full = height_;
        }
        Log.d("SurfaceMini", "spectro_surface getCanvas status = " + m_bSpectroFull);
        // Calls init again, which resets numberOfPt and adds a surface callback; the new size is
        // painted the next time surfaceCreated fires.
        init();
    }
}
