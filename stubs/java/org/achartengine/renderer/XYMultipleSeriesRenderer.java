// Stand-in for the AChartEngine library (not served on Maven Central): chart-wide settings (axis ranges,
// margins, colours, grid and labels) and the per-series renderers, paired with the series by index.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<>();
    double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;
    public String chartTitle = "";
    public int[] margins = { 20, 30, 10, 20 };
    public float pointSize = 3f, labelsTextSize = 10f, xLabelsAngle, yLabelsAngle, yLabelsPadding, yLabelsVerticalPadding;
    public int xLabels = 5, yLabels = 5;
    public int backgroundColor = Color.BLACK, marginsColor = Color.TRANSPARENT, axesColor = Color.LTGRAY,
            gridColor = Color.argb(75, 200, 200, 200), labelsColor = Color.LTGRAY, xLabelsColor = Color.LTGRAY,
            yLabelsColor = Color.LTGRAY;
    public boolean applyBackgroundColor, showGrid, showLabels = true, showAxes = true, showLegend = true,
            fitLegend, showCustomTextGrid, externalZoom, clickEnabled, zoomX = true, zoomY = true,
            panX = true, panY = true, inScroll, zoomButtonsVisible;
    public Paint.Align yLabelsAlign = Paint.Align.CENTER;

    public void addSeriesRenderer(XYSeriesRenderer r) { renderers.add(r); }
    public int getSeriesRendererCount() { return renderers.size(); }
    public XYSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }

    public void setRange(double[] range) { xMin = range[0]; xMax = range[1]; yMin = range[2]; yMax = range[3]; }
    public void setXAxisMin(double v) { xMin = v; }
    public void setXAxisMax(double v) { xMax = v; }
    public void setYAxisMin(double v) { yMin = v; }
    public void setYAxisMax(double v) { yMax = v; }
    public double getXAxisMin() { return xMin; }
    public double getXAxisMax() { return xMax; }
    public double getYAxisMin() { return yMin; }
    public double getYAxisMax() { return yMax; }

    public void setChartTitle(String t) { chartTitle = t; }
    public void setMargins(int[] m) { margins = m; }
    public void setPointSize(float s) { pointSize = s; }
    public void setLabelsTextSize(float s) { labelsTextSize = s; }
    public void setXLabelsAngle(float a) { xLabelsAngle = a; }
    public void setYLabelsAngle(float a) { yLabelsAngle = a; }
    public void setYLabelsPadding(float p) { yLabelsPadding = p; }
    public void setYLabelsVerticalPadding(float p) { yLabelsVerticalPadding = p; }
    public void setXLabels(int n) { xLabels = n; }
    public void setYLabels(int n) { yLabels = n; }
    public void setYLabelsAlign(Paint.Align a) { yLabelsAlign = a; }
    public void setBackgroundColor(int c) { backgroundColor = c; }
    public void setMarginsColor(int c) { marginsColor = c; }
    public void setAxesColor(int c) { axesColor = c; }
    public void setGridColor(int c) { gridColor = c; }
    public void setLabelsColor(int c) { labelsColor = c; }
    public void setXLabelsColor(int c) { xLabelsColor = c; }
    /**
     * The scale argument is ignored here and one colour serves every y axis, while AChartEngine
     * keeps a separate y-label colour for each scale.
     */
    public void setYLabelsColor(int scale, int c) { yLabelsColor = c; }
    public void setApplyBackgroundColor(boolean b) { applyBackgroundColor = b; }
    public void setShowGrid(boolean b) { showGrid = b; }
    public void setShowLabels(boolean b) { showLabels = b; }
    public void setShowAxes(boolean b) { showAxes = b; }
    public void setShowLegend(boolean b) { showLegend = b; }
    public void setFitLegend(boolean b) { fitLegend = b; }
    public void setShowCustomTextGrid(boolean b) { showCustomTextGrid = b; }
    /**
     * The body is empty here, while AChartEngine removes every custom x-axis text label. This stub
     * holds no such labels.
     */
    public void clearXTextLabels() { }
    public void setExternalZoomEnabled(boolean b) { externalZoom = b; }
    public void setClickEnabled(boolean b) { clickEnabled = b; }
    public void setZoomEnabled(boolean x, boolean y) { zoomX = x; zoomY = y; }
    public void setPanEnabled(boolean x, boolean y) { panX = x; panY = y; }
    public void setInScroll(boolean b) { inScroll = b; }
    public void setZoomButtonsVisible(boolean b) { zoomButtonsVisible = b; }
}
