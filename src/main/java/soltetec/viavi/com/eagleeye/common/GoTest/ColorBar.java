/*
 * Draws a vertical hue scale and maps a measured channel quality to a colour on that same scale.
 * Each colour method multiplies the attenuation by ten and turns pivot and quality into a hue
 * index capped at 250. It builds the colour with the view's shared saturation and value, which
 * setHSV can change. The string variants differ only in how the resulting ARGB integer is written
 * out.
 */
package soltetec.viavi.com.eagleeye.common.GoTest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * ColorBar class give color to each sample
 * Depend on the power value
 */

public class ColorBar extends View {
    /**
     * Number of hue bands in the gradient; each band is getHeight()/div pixels tall and band i
     * uses hue i.
     */
    public float div = 250;
    public float hue = 0;
    public float saturation = 0.7f;
    public float value = 1;
    public float pivot = 0;

    public ColorBar(Context context) {
        super(context);
    }

    public ColorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Expects at least three entries; entries 1 and 2 feed both onDraw and every colour method.
     */
    public void setHSV(float[] hsv)	{
        hue = hsv[0];
        saturation = hsv[1];
        value = hsv[2];
    }

    @Override
    public void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float height = h / div;

        Paint p = new Paint();
        RectF rect = new RectF(0, 0, w, 0);

        // Thirty bands of fixed hue 1 and saturation 0.8 are stacked first, and the gradient
        // continues below them from the last rect bottom.
        for (int i = 0; i < 30; i++) {
            float[] color_hsv = {1, 0.8f, 1};
            p.setColor(Color.HSVToColor(color_hsv));
            rect.top = rect.bottom;
            rect.bottom = rect.bottom + height;
            canvas.drawRect(rect, p);
        }

        // Hue rises by one degree per band, so with div 250 the gradient runs from red through to
        // hue 249.
        for (int i = 0; i < div; i++) {
            float[] color_hsv = {1.0f * i, saturation, value};
            p.setColor(Color.HSVToColor(color_hsv));
            rect.top = rect.bottom;
            rect.bottom = rect.bottom + height;
            canvas.drawRect(rect, p);
        }
    }

    public int getColorCode(float Pivot, float ChanQual, float Att) {
        Att = 10 * Att;
        // Example: Pivot 0, ChanQual 20, Att 10 gives Att 100, then (0 + 80) * 2.5 = 200 and index
        // 50; indexes above 250 are clamped on the next line.
        int index = 250 - (int) ((Pivot + ((ChanQual - Att) * -1)) * (250 / Att));
        float[] color_hsv = {index <= 250? index : 250, saturation, value};
        return Color.HSVToColor(color_hsv);
    }

    public String getColorcodeString(float Pivot, double ChanQual, double Att) {
        Att = 10 * Att;
        int index = 250 - (int) ((Pivot + ((ChanQual - Att) * -1)) * (250 / Att));
        float[] color_hsv = {index <= 250? index : 250, saturation, value};
        // toHexString of an opaque colour gives eight digits AARRGGBB, so substring(2, 8) keeps
        // RRGGBB and the alpha is written back as FF.
        return "#FF" + Integer.toHexString(Color.HSVToColor(color_hsv)).toUpperCase().substring(2, 8);
    }

    // #RRGGBBAA
    public String getColorcodeWeb(float Pivot, double ChanQual, double Att) {
        Att = 10 * Att;
        int index = 250 - (int) ((Pivot + ((ChanQual - Att) * -1)) * (250 / Att));
        float[] color_hsv = {index <= 250? index : 250, saturation, value};
        return "#" + Integer.toHexString(Color.HSVToColor(color_hsv)).toUpperCase().substring(2, 8) + "FF";
    }

    // #AABBGGRR
    public String getColorcodeKml(float Pivot, double ChanQual, double Att) {
        Att = 10 * Att;
        int index = 250 - (int) ((Pivot + ((ChanQual - Att) * -1)) * (250 / Att));
        float[] color_hsv = {index <= 250? index : 250, saturation, value};

        // Red and blue are taken from the AARRGGBB hex and swapped below, so the result reads
        // alpha, blue, green, red.
        String rgb = Integer.toHexString(Color.HSVToColor(color_hsv)).toUpperCase();

        String string1 = "#FF" + rgb.substring(2, 8);
        Log.d("ColorBar", " get color code #1 = " + string1);

        String Red = rgb.substring(2, 4);
        String Green = rgb.substring(4, 6);
        String Blue = rgb.substring(6, 8);
        String string =  "#FF" + Blue + Green + Red;

        Log.d("ColorBar", " get color code #2 = " + string);

        return string;
    }

    /**
     * Returns just the clamped hue index, computed by the same formula, for callers that build
     * their own colour.
     */
    public int getColorHSV(float Pivot, float ChanQual, float Att) {
        Att = 10 * Att;
        int mColorHSV = 250 - (int) ((Pivot + ((ChanQual - Att) * -1)) * (250 / Att));
        return mColorHSV <= 250? mColorHSV : 250;
    }
}
