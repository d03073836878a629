/*
 * Turns on-screen views into bitmaps and builds screen-capture images. Each combine method
 * allocates an ARGB canvas, draws the main capture plus palette and spectrogram layers at
 * positions that depend on the view type, and passes the result to saveCapture. saveCapture writes
 * a timestamped PNG and returns its path, or "0" on failure. Canvas size follows the main bitmap,
 * or the spectrogram when EagleeyeUtils.getSpectroFull() is true, and is fixed at 2048x1536 for
 * the history view. Layers are drawn in call order, so later ones cover earlier ones.
 */
package soltetec.viavi.com.eagleeye.common.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public final class EagleeyeImage {
    private static final String TAG = "eagleeye.common.Utils.EagleeyeImage";

    private EagleeyeImage(){}

    /**
     * Codes compared against the viewType argument; an unmatched value saves a blank canvas.
     */
    public static final int MAIN_VIEW_SPECTRUM = 0;
    public static final int MAIN_VIEW_MAP = 1;
    public static final int MAIN_VIEW_HISTORY = 3;

    /**
     * Fixed canvas size for MAIN_VIEW_HISTORY, overriding both other sizing rules.
     */
    private static final int HISTORY_WIDTH = 2048;
    private static final int HISTORY_HEIGHT = 1536;
    /**
     * Size the spectrogram is stretched to when drawn as an inset.
     */
    private static final int SPECTRO_INSET_WIDTH = 501;
    private static final int SPECTRO_INSET_HEIGHT = 200;

    /**
     * Renders the view into a bitmap of its measured size, so the view must already be measured. A
     * null view returns null. A failure such as a zero measured size, which Bitmap.createBitmap
     * rejects, is logged and also returns null.
     */
    public static Bitmap captureScreen(View v) {
        Bitmap screenshot = null;
        try {

            if (v != null) {
                screenshot = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

                Log.d(TAG, "captureScreen : width = " + v.getMeasuredWidth() + " / height = " + v.getMeasuredHeight());

                Canvas canvas = new Canvas(screenshot);
                v.draw(canvas);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to capture screenshot.", e);
        }
        return screenshot;
    }

    /**
     * Writes to a fixed test.png in the external storage root, replacing any earlier file. The
     * quality argument has no effect because PNG is lossless. The image is fully encoded in memory
     * before the file is opened.
     */
    public static void saveImage(Bitmap bm) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 40, bytes);
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "test.png");
        file.createNewFile();

        try (FileOutputStream fo = new FileOutputStream(file)) {
            fo.write(bytes.toByteArray());
        }
    }

    /**
     * Example with a 1920-wide main capture in spectrum view: the palette lands at x=1318, y=72,
     * and the 501x200 inset at x=1366, y=406, ending at x=1867. In map view the palette is drawn
     * first at the origin, and the main capture then covers it.
     */
    public static String combineImages(Bitmap main, Bitmap spectrumPHPalette, Bitmap spectroGram, int viewType, boolean bHideSpectroGram, boolean autosave) {
        int main_image_width = main.getWidth();
        int main_image_height = main.getHeight();

        Bitmap cs = null;
        if (viewType == MAIN_VIEW_HISTORY) {
            main_image_width = HISTORY_WIDTH;
            main_image_height = HISTORY_HEIGHT;
        }

        Log.d(TAG, "combineImages width = " + main_image_width + " / height = " + main_image_height);

        //save screenshot
        cs = Bitmap.createBitmap(main_image_width, main_image_height, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(cs);

        if (viewType == MAIN_VIEW_MAP){
            drawIgnoringFailure(comboImage, spectrumPHPalette, 0, 0);
            comboImage.drawBitmap(main, 0, 0, null);
            if (!bHideSpectroGram) {
                    drawSpectroInset(comboImage, spectroGram, main_image_width - 554, 406);
            }
        }
        else if(viewType == MAIN_VIEW_SPECTRUM){
            comboImage.drawBitmap(main, 0, 0, null);
            if (!bHideSpectroGram) {
                drawIgnoringFailure(comboImage, spectrumPHPalette, main_image_width - 602, 72);
                drawSpectroInset(comboImage, spectroGram, main_image_width - 554, 406);
            }
        }
        else if (viewType == MAIN_VIEW_HISTORY) {
            // The main capture is shifted down 176 pixels, and the spectrogram is drawn unscaled
            // from the top, over whatever it overlaps.
            comboImage.drawBitmap(main, 0, 176, null);
            comboImage.drawBitmap(spectroGram, 0, 0, null);
        }
        return saveCapture(cs, autosave);
    }

    public static String combineImagesNew(Bitmap main, Bitmap spectrumPHPalette, Bitmap spectroGram, int viewType, boolean bHideSpectroGram, boolean autosave) {
        int main_image_width = main.getWidth();
        int main_image_height = main.getHeight();


        // Spectrogram size replaces the main size here; the history check below can still override
        // it.
        if (EagleeyeUtils.getSpectroFull()){
            main_image_width = spectroGram.getWidth();
            main_image_height = spectroGram.getHeight();
        }

        if (viewType == MAIN_VIEW_HISTORY) {
            main_image_width = HISTORY_WIDTH;
            main_image_height = HISTORY_HEIGHT;
        }

        Log.d(TAG, "combineImagesNew width = " + main_image_width + " / height = " + main_image_height + " / viewType = " + viewType + " / spectroFull = " + EagleeyeUtils.getSpectroFull());

        //save screenshot
        Bitmap cs = Bitmap.createBitmap(main_image_width, main_image_height, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(cs);

        if (viewType == MAIN_VIEW_MAP){
            drawIgnoringFailure(comboImage, spectrumPHPalette, 0, 0);
            comboImage.drawBitmap(main, 0, 0, null);
            if (!bHideSpectroGram) {
                // The inset sits 30 pixels higher here than in the spectrum branch.
                drawSpectroInset(comboImage, spectroGram, main_image_width - 550, 376);
            }
        }
        else if(viewType == MAIN_VIEW_SPECTRUM){

            comboImage.drawBitmap(main, 0, 0, null);
            if (!bHideSpectroGram) {
                drawIgnoringFailure(comboImage, spectrumPHPalette, main_image_width - 602, 72);
                drawSpectroInset(comboImage, spectroGram, main_image_width - 550, 406);
            }

        }
        else if (viewType == MAIN_VIEW_HISTORY) {
            // Unlike combineImages, the history view draws no spectrogram here.
            comboImage.drawBitmap(main, 0, 176, null);
        }
        return saveCapture(cs, autosave);

    }

    /**
     * Draws no spectrogram inset in any view. bHideSpectroGram only controls the palette in
     * spectrum view, and spectroGram is used only for sizing when getSpectroFull() is true.
     */
    public static String combineImagesHistory(Bitmap main, Bitmap spectrumPHPalette, Bitmap spectroGram, int viewType, boolean bHideSpectroGram, boolean autosave) {
        int main_image_width = main.getWidth();
        int main_image_height = main.getHeight();


        if (EagleeyeUtils.getSpectroFull()){
            main_image_width = spectroGram.getWidth();
            main_image_height = spectroGram.getHeight();
        }

        if (viewType == MAIN_VIEW_HISTORY) {
            main_image_width = HISTORY_WIDTH;
            main_image_height = HISTORY_HEIGHT;
        }

        Log.d(TAG, "combineImagesHistory width = " + main_image_width + " / height = " + main_image_height + " / viewType = " + viewType);

        //save screenshot
        Bitmap cs = Bitmap.createBitmap(main_image_width, main_image_height, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(cs);

        if (viewType == MAIN_VIEW_MAP){
            drawIgnoringFailure(comboImage, spectrumPHPalette, 0, 0);
            comboImage.drawBitmap(main, 0, 0, null);

        }
        else if(viewType == MAIN_VIEW_SPECTRUM){

            comboImage.drawBitmap(main, 0, 0, null);
            if (!bHideSpectroGram) {
                drawIgnoringFailure(comboImage, spectrumPHPalette, main_image_width - 602, 72);
            }
        }
        else if (viewType == MAIN_VIEW_HISTORY) {
            comboImage.drawBitmap(main, 0, 176, null);
        }
        return saveCapture(cs, autosave);
    }

    /**
     * Map view always draws the inset, regardless of bHideSpectroGram.
     */
    public static String combineImagesFull(Bitmap main, Bitmap spectrumPHPalette, Bitmap spectroGram, int viewType, boolean bHideSpectroGram, boolean autosave) {
        int main_image_width = main.getWidth();
        int main_image_height = main.getHeight();


        if (EagleeyeUtils.getSpectroFull()){
            main_image_width = spectroGram.getWidth();
            main_image_height = spectroGram.getHeight();
        }

        if (viewType == MAIN_VIEW_HISTORY) {
            main_image_width = HISTORY_WIDTH;
            main_image_height = HISTORY_HEIGHT;
        }

        Log.d(TAG, "combineImagesFull width = " + main_image_width + " / height = " + main_image_height + " / viewType = " + viewType);

        //save screenshot
        Bitmap cs = Bitmap.createBitmap(main_image_width, main_image_height, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(cs);

        if (viewType == MAIN_VIEW_MAP){
            drawIgnoringFailure(comboImage, spectrumPHPalette, 0, 0);
            comboImage.drawBitmap(main, 0, 0, null);
            drawSpectroInset(comboImage, spectroGram, (main_image_width - 550), 376);
        }
        else if(viewType == MAIN_VIEW_SPECTRUM){
            // The spectrogram is stretched to the canvas size minus 110 by 524 pixels and drawn at
            // (70, 10) before the main capture, whose opaque pixels then cover it. A 1920x1080
            // canvas gives a 1810x556 spectrogram.
            drawResized(comboImage, spectroGram, (main_image_width - 110), (main_image_height - 524), 70, 10);
            comboImage.drawBitmap(main, 0, 0, null);
            if (!bHideSpectroGram) {
                // The palette position here is absolute, not measured from the right edge.
                drawIgnoringFailure(comboImage, spectrumPHPalette, 1448, 384);
            }
        }
        else if (viewType == MAIN_VIEW_HISTORY) {
            comboImage.drawBitmap(main, 0, 176, null);
        }
        return saveCapture(cs, autosave);
    }

    /**
     * Stacks layers at the origin in list order, with the last on top. Layers larger than width x
     * height are clipped.
     */
    public static Bitmap combineBitmaps(ArrayList<Bitmap> layers, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(result);

        for (Bitmap layer: layers) {
          comboImage.drawBitmap(layer, 0, 0, null);
        }

        return result;
    }

    /**
     * Builds the name by plain concatenation: directory text, then "Autosave_" when autosave is
     * set, then the timestamp to the second and ".png". The directory text needs its own trailing
     * separator for the file to land inside it.
     */
    private static String saveCapture(Bitmap bm, boolean autosave) {
        String extStorageDirectory = EagleeyeUtils.PATH_EAGLE_SCREENCAPTURE;
        String stDate = DateFormat.format("yyyy-MM-dd-HH-mm-ss", System.currentTimeMillis()).toString();

        // save Bitmap to SDCard
        EagleeyeUtils.createDirIfNotExists(extStorageDirectory);

        // Appended after the directory is created, so it becomes a file-name prefix rather than
        // part of the folder.
        if (autosave) extStorageDirectory += "Autosave_";

        String fileName = extStorageDirectory + stDate + ".png";
        try {
            try (OutputStream outStream = new FileOutputStream(new File(fileName))) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not write " + fileName, e);
            // Callers get the string "0" instead of a path when opening or writing the file fails.
            return "0";
        }
        return fileName;
    }

    private static void drawSpectroInset(Canvas canvas, Bitmap spectro, float positionX, float positionY) {
        drawResized(canvas, spectro, SPECTRO_INSET_WIDTH, SPECTRO_INSET_HEIGHT, positionX, positionY);
    }

    /**
     * A null source is skipped, leaving that area as already drawn.
     */
    private static void drawResized(Canvas canvas, Bitmap original, int targetWidth, int targetHeight, float positionX, float positionY) {
        Bitmap resized = getResizedBitmap(original, targetWidth, targetHeight);
        if (resized != null) {
            canvas.drawBitmap(resized, positionX, positionY, null);
        }
    }

    /**
     * Catches any exception so one bad layer does not stop the rest of the composition; the
     * failure is only logged.
     */
    private static void drawIgnoringFailure(Canvas canvas, Bitmap bitmap, float left, float top) {
        try {
            canvas.drawBitmap(bitmap, left, top, null);
        } catch (Exception e) {
            Log.w(TAG, "Could not draw layer at " + left + "," + top, e);
        }
    }

    /**
     * Scales each axis independently, so aspect ratio is not kept: 1002x400 gives factors 0.5 and
     * 0.5 and a 501x200 result, while 501x100 gives 1.0 and 2.0. Filtering is off, so pixels are
     * sampled without smoothing.
     */
    private static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        if (bm == null) {
            Log.w(TAG, "No bitmap to resize");
            return null;
        }

        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;

        Log.d(TAG, "resize from " + width + "x" + height + " to " + newWidth + "x" + newHeight);

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }
}
