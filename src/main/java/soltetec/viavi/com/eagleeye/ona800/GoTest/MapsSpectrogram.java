package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The rolling PSD spectrogram buffer.
 *
 * <p>Each sweep is colour-mapped across the panel width and appended to the
 * buffer after the oldest row is dropped, newest last. {@link #addSweep(float[])}
 * and {@link #snapshot()} only produce a {@link Bitmap}; they never touch a
 * view. The caller paints them.</p>
 */
final class MapsSpectrogram {
    private static final String TAG = "eagleeye.ona800.GoTest.MapsSpectrogram";

    /** Colour used to pad short rows and to pre-fill the buffer. */
    private static final int PADDING_COLOUR = Color.BLACK;

    /** Highest index of the colour table. */
    private static final int COLOUR_TABLE_MAX = 299;

    /**
     * Offset from a dBm value to its colour-table index:
     * {@code color = colours[dBm + 200]}.
     */
    private static final int COLOUR_TABLE_OFFSET = 200;


    /** Rolling buffer of colour-mapped rows, newest last. */
    private final ArrayList<Integer> pixels = new ArrayList<>();

    /** Panel width in pixels. */
    private final int rowWidth;

    /** Panel height in rows. */
    private final int rowCount;

    /** Colour table for scale lookup. */
    private final int[] colourTable;

    /**
     * @param rowWidth    panel width in pixels
     * @param rowCount    panel height in rows
     * @param colourTable colour table for scale lookup
     */
    MapsSpectrogram(int rowWidth, int rowCount, int[] colourTable) {
        this.rowWidth = rowWidth;
        this.rowCount = rowCount;
        this.colourTable = colourTable;
    }

    /** Empties the buffer. */
    void clear() {
        pixels.clear();
    }

    /** @return the number of buffered pixels, zero when blank */
    int pixelCount() {
        return pixels.size();
    }

    /**
     * Maps one decoded sweep onto the rolling buffer and returns the freshly rendered bitmap.
     *
     * @param values the instrument sweep, in dBm
     * @return the waterfall bitmap ({@code rowWidth x rowCount}), or null
     *         when the buffer does not hold a full image; the caller paints it
     */
    Bitmap addSweep(float[] values) {
        // drop the oldest row
        int extra = Math.min(rowWidth, pixels.size());
        // One row's worth is dropped only once the buffer holds a full image. Without fillBlack
        // the buffer grows by rowWidth per sweep until it is full, and render returns null until
        // then. After fillBlack with 400 x 100, the buffer stays at 40000 pixels.
        if (extra > 0 && pixels.size() >= rowWidth * rowCount) {
            // Clearing the head of an ArrayList shifts every remaining element, once per sweep.
            pixels.subList(0, extra).clear();
        }

        // add the fresh sweep (colour-mapped from the dBm scale).
        int len = Math.min(values.length, rowWidth);
        for (int i = 0; i < len; i++) {
            pixels.add(colourFor(values[i]));
        }
        // pad the rest of the row so the buffered row is a
        // full rowWidth even when the sweep is shorter than the panel width
        for (int i = len; i < rowWidth; i++) {
            pixels.add(PADDING_COLOUR);
        }

        // render the bitmap
        return render();
    }

    /**
     * Maps one dBm value to a colour-table value, clamping the index to the table.
     */
    private int colourFor(float dBm) {
        // The cast truncates toward zero: -85.7 dBm becomes -85, which gives index 115. The clamps
        // map anything below -200 dBm to index 0 and anything from 100 dBm up to 299, so the table
        // needs at least 300 entries. NaN casts to 0, which gives index 200.
        int index = (int) dBm + COLOUR_TABLE_OFFSET;
        if (index < 0) {
            index = 0;
        } else if (index > COLOUR_TABLE_MAX) {
            index = COLOUR_TABLE_MAX;
        }
        return colourTable[index];
    }

    /**
     * @return the rendered waterfall image ({@code rowWidth x rowCount}), or
     *         null when the buffer does not hold enough pixels
     */
    private Bitmap render() {
        final int length = pixels.size();
        int[] colors = new int[length];
        int index = 0;
        for(int value : pixels) {
            colors[index++] = value;
        }
        try {
            // This throws when the array holds fewer than rowWidth times rowCount pixels, or when
            // either dimension is 0; both cases end up as null.
            return Bitmap.createBitmap(colors, this.rowWidth, this.rowCount, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            Log.d(TAG, "not rendering yet: " + length + " pixels for " + rowWidth + "x" + rowCount + " (" + e.getMessage() + ")");
            return null;
        }
    }

    /**
     * Fills the buffer with black so the first sweep renders a full image.
     */
    void fillBlack() {
        pixels.clear();
        // The pixel count is rowWidth times rowCount in int arithmetic, so 400 x 100 fills 40000
        // pixels.
        for (int i = 0; i < this.rowWidth * this.rowCount; i++) {
            pixels.add(PADDING_COLOUR);
        }
    }

    /**
     * Maps one sweep of string tokens onto the buffer; tokens that are not
     * numbers count as 0.
     *
     * @param data dBm sweep as string tokens
     * @return the waterfall bitmap, or null until it is full
     */
    Bitmap addSweep(List<String> data) {
        float[] values = new float[data.size()];
        for (int i = 0; i < data.size(); i++) {
            try {
                values[i] = Float.parseFloat(data.get(i));
            } catch (NumberFormatException e) {
                // A bad token maps to index 200 in the colour table.
                values[i] = 0F;
            }
        }
        return addSweep(values);
    }

    /** The current waterfall, or null when there is none yet. */
    Bitmap snapshot() {
        return render();
    }

    /**
     * Scales the current waterfall to a target size.
     *
     * @param width        target width in pixels
     * @param spectrumSize target height in pixels
     * @return the scaled image, or null when there is no waterfall yet
     */
    Bitmap snapshotScaled(int width, int spectrumSize) {
        Bitmap spectrogram = render();
        if (spectrogram == null) {
            Log.e(TAG, "no waterfall to scale to " + width + "x" + spectrumSize);
            return null;
        }
        // Filtering is on, so scaling is smoothed.
        return Bitmap.createScaledBitmap(spectrogram, width, spectrumSize, true);
    }

    /**
     * A copy of the list.
     *
     * @param src the list to copy
     * @return a list with the same elements
     */
    static ArrayList<String> copyOf(List<String> src) {
        // The copy is shallow: later changes to src do not affect it, but the String elements are
        // shared.
        return new ArrayList<>(src);
    }
}
