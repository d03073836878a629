// Stand-in for the AChartEngine library (not served on Maven Central): how one series is drawn
// (colour, line width, fill, point style, annotation and value text).
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.chart.PointStyle;

/**
 * Only stores what each setter is given; unlike the library class, it does not extend
 * SimpleSeriesRenderer and keeps its settings in public fields.
 */
public class XYSeriesRenderer {
    public int color = Color.BLUE;
    public float lineWidth = 1f;
    public boolean showLegendItem = true;
    public PointStyle pointStyle = PointStyle.POINT;
    public boolean fillBelowLine;
    public int fillBelowLineColor = Color.argb(125, 0, 0, 200);
    public float annotationsTextSize = 10f;
    public Paint.Align annotationsTextAlign = Paint.Align.CENTER;
    public int annotationsColor = Color.WHITE;
    public boolean displayChartValues;
    public boolean highlighted;
    public float chartValuesTextSize = 10f;
    public Paint.Align chartValuesTextAlign = Paint.Align.CENTER;

    public void setColor(int color) { this.color = color; }
    public int getColor() { return color; }
    public void setLineWidth(float w) { lineWidth = w; }
    public float getLineWidth() { return lineWidth; }
    public void setShowLegendItem(boolean b) { showLegendItem = b; }
    public void setPointStyle(PointStyle s) { pointStyle = s; }
    public void setFillBelowLine(boolean b) { fillBelowLine = b; }
    public void setFillBelowLineColor(int c) { fillBelowLineColor = c; }
    public void setAnnotationsTextSize(float s) { annotationsTextSize = s; }
    public void setAnnotationsTextAlign(Paint.Align a) { annotationsTextAlign = a; }
    public void setAnnotationsColor(int c) { annotationsColor = c; }
    public void setDisplayChartValues(boolean b) { displayChartValues = b; }
    public void setHighlighted(boolean b) { highlighted = b; }
    public void setChartValuesTextSize(float s) { chartValuesTextSize = s; }
    public void setChartValuesTextAlign(Paint.Align a) { chartValuesTextAlign = a; }
}
