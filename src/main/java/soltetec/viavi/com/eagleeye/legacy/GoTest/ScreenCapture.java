/*
 * Captures the screen once through MediaProjection. The permission result builds a projection,
 * which mirrors the display into an ImageReader. The first frame that arrives on the main thread
 * is copied into a bitmap, cropped and saved as a timestamped PNG. After that the virtual display,
 * reader and projection are released, so each call takes one picture.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;

/**
 * Takes one picture of the whole screen once the user has allowed screen capture, and saves it as
 * a PNG in the screen-capture folder.
 */
public class ScreenCapture {
    private static final String TAG = "ScreenCapture";
    private final Activity mActivity;

    public ScreenCapture(Activity activity) {
        mActivity = activity;
    }

    /** resultCode and data are the answer to the screen-capture permission request. */
    public void startCapture(int resultCode, Intent data) {
        MediaProjectionManager mpm = (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        final MediaProjection projection = mpm.getMediaProjection(resultCode, data);
        if (projection == null) return;
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        final int w = dm.widthPixels, h = dm.heightPixels;
        // Sized to the display in pixels, holding at most two frames.
        final ImageReader reader = ImageReader.newInstance(w, h, PixelFormat.RGBA_8888, 2);
        final VirtualDisplay display = projection.createVirtualDisplay(TAG, w, h, dm.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
        // acquireLatestImage skips older frames, and a null image just waits for the next one.
        reader.setOnImageAvailableListener(r -> {
            Image image = r.acquireLatestImage();
            if (image == null) return;
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buf = plane.getBuffer();
            // Rows may be padded, so the bitmap is made as wide as a row and then cropped to the
            // screen width. With rowStride 4352 bytes and pixelStride 4 the row holds 1088 pixels,
            // and the crop keeps the first 1080 for a 1080-wide screen.
            int rowPixels = plane.getRowStride() / plane.getPixelStride();
            Bitmap bmp = Bitmap.createBitmap(rowPixels, h, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(buf);
            image.close();
            save(Bitmap.createBitmap(bmp, 0, 0, w, h));
            // Releasing after the first frame stops any further callback, so there is only one
            // capture per call.
            display.release();
            reader.close();
            projection.stop();
        }, new Handler(Looper.getMainLooper()));
    }

    private void save(Bitmap bmp) {
        File dir = new File(EagleeyeUtils.PATH_EAGLE_SCREENCAPTURE);
        dir.mkdirs();
        // Named to the second, so two captures in the same second write the same file.
        File f = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e(TAG, "could not save " + f, e);
        }
    }
}
