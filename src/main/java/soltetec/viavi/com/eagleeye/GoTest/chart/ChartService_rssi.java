/*
 * Draws a live RSSI line chart with AChartEngine: a filled trace series and a horizontal limit
 * line with a text label, both mapped onto a fixed 0..250 Y scale. Callers must run
 * setXYMultipleSeriesDataset and setXYMultipleSeriesRenderer before getGraphicalView, and
 * getGraphicalView before any update or axis method, since those all repaint mGraphicalView.
 * updateChart redraws the whole trace on each call and, once there are more than 50 points, keeps
 * the X window on the newest 50. updateChart_forHisMode centres the window on a chosen index
 * instead. The point count cnt, set by updateChart, drives setXAxisToLast and setXAxisToInit.
 */
package soltetec.viavi.com.eagleeye.GoTest.chart;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartService_rssi {
    private String TAG = "EAGLEEYE_ChartService";
    private XYMultipleSeriesDataset multipleSeriesDataset;
    private XYSeries mSeries;
    private XYSeries mSeries_limit;
    private XYMultipleSeriesRenderer multipleSeriesRenderer;
    private XYSeriesRenderer mRenderer;
    private GraphicalView mGraphicalView;
    TextView tv_fps;
    private Context context;
    /**
     * Scaled copy of the last trace; an index past 9999 throws inside the update loops, where the
     * catch logs it.
     */
    private Double[] data = new Double[10000];
    /**
     * Size of the last trace passed to updateChart; cleargraph resets it to 0 and
     * updateChart_forHisMode leaves it unchanged.
     */
    private int cnt = 0;
    private int randomValue = 50;
    private ArrayList<Float> mMaxTraceData = new ArrayList<Float>();
    /**
     * mLimit is the limit in chart units (0..250), while mrLimit keeps the raw value shown as the
     * label text.
     */
    private float mLimit = 0;
    private float mrLimit = 0;
    /**
     * Width of the visible X window, in points.
     */
    private final int countXvalue = 50;
    private boolean isLimitLine = true;

    public ChartService_rssi(Context context) {
        this.context = context;
    }

    public void setIsLimitLine(boolean set) {
        isLimitLine = set;
    }

    public GraphicalView getGraphicalView() {
        // Built from the dataset and renderer fields, so both setters must have run first; 0.5 is
        // the curve smoothness.
        mGraphicalView = ChartFactory.getCubeLineChartView(context, multipleSeriesDataset, multipleSeriesRenderer, 0.5f);
        return mGraphicalView;
    }

    public void setXYMultipleSeriesDataset() {
        multipleSeriesDataset = new XYMultipleSeriesDataset();
        mSeries = new XYSeries("RSSI");
        // Second series holds only the limit line; series order must match renderer order, so the
        // first renderer styles the trace and the second the limit.
        mSeries_limit = new XYSeries("RSSI");
        multipleSeriesDataset.addSeries(mSeries);
        multipleSeriesDataset.addSeries(mSeries_limit);
    }

    public void setXYMultipleSeriesRenderer(double f_min, double f_max) {
        multipleSeriesRenderer = new XYMultipleSeriesRenderer();
        multipleSeriesRenderer.setChartTitle("RSSI");

        // The Y range given here is overridden just below by 0..250, the scale every update maps
        // values onto.
        multipleSeriesRenderer.setRange(new double[] { 0, 50, f_min, f_max });
        multipleSeriesRenderer.setPointSize(0f);
        multipleSeriesRenderer.setMargins(new int[] { 10, 0, 10, 0 });
        multipleSeriesRenderer.setExternalZoomEnabled(false);
        multipleSeriesRenderer.setClickEnabled(false);
        multipleSeriesRenderer.setXAxisMin(0);
        multipleSeriesRenderer.setXAxisMax(50);

        multipleSeriesRenderer.setYAxisMin(0);
        multipleSeriesRenderer.setYAxisMax(250);

        multipleSeriesRenderer.setZoomEnabled(false,false);

        multipleSeriesRenderer.setShowLegend(true);
        multipleSeriesRenderer.clearXTextLabels();
        multipleSeriesRenderer.setPanEnabled(true, false);
        multipleSeriesRenderer.setInScroll(true);
        multipleSeriesRenderer.setBackgroundColor(0xF3F3F3);
        multipleSeriesRenderer.setMarginsColor(0xF3F3F3);
        multipleSeriesRenderer.setApplyBackgroundColor(true);
        multipleSeriesRenderer.setShowCustomTextGrid(false);
        multipleSeriesRenderer.setShowLabels(false);
        // The later call wins, so no legend is drawn.
        multipleSeriesRenderer.setShowLegend(false);
        multipleSeriesRenderer.setShowAxes(false);

        mRenderer = new XYSeriesRenderer();
        mRenderer.setColor(0xFF00B2EC);
        mRenderer.setLineWidth(4f);
        mRenderer.setShowLegendItem(true);
        mRenderer.setPointStyle(PointStyle.POINT);
        mRenderer.setFillBelowLine(true);
        mRenderer.setFillBelowLineColor(0x203FA9F5);
        multipleSeriesRenderer.addSeriesRenderer(mRenderer);
        XYSeriesRenderer mRenderer_limit = new XYSeriesRenderer();
        mRenderer_limit.setColor(0xFF00B2EC);
        mRenderer_limit.setShowLegendItem(false);
        mRenderer_limit.setLineWidth(1f);
        mRenderer_limit.setAnnotationsTextSize(20f);
        mRenderer_limit.setAnnotationsTextAlign(Paint.Align.RIGHT);
        mRenderer_limit.setAnnotationsColor(0xFF444444);
        multipleSeriesRenderer.addSeriesRenderer(mRenderer_limit);
    }

    public synchronized void updateChart(ArrayList<Double> mMaxTrace, float reflevel, float scale) {

        if (mMaxTrace == null) return;
        mSeries.clear();
        float range = 10*scale;
        for (int i = 0; i < mMaxTrace.size(); i++) {
            double scaled;
            // Maps reflevel to 250 and reflevel - range to 0; e.g. reflevel -20, scale 10 gives
            // range 100, so a value of -70 becomes (-70 + 120) * 2.5 = 125.
            try {
                // map the level onto the fixed 0..250 chart range
                scaled = (mMaxTrace.get(i) + ((reflevel - range) * (-1))) *
                        (250f / range);
                mSeries.add(i, scaled);
                data[i] = scaled;
            }catch (Exception e){
                Log.d(TAG, "updateChart EXCEPTION > "+e.toString() );
                e.printStackTrace();
            }
        }
        // Logs the last stored value only when the trace is non-empty and fits in data.
        if (!mMaxTrace.isEmpty() && mMaxTrace.size() <= data.length) {
            Log.d(TAG,"##$ mService_rssi data[Last] = "+data[mMaxTrace.size()-1]);
        }

        mSeries_limit.clear();
        // Drops the label added by the previous update so only one limit label remains.
        if (mSeries_limit.getAnnotationCount() > 0) {
            mSeries_limit.removeAnnotation(0);
        }
        cnt = mMaxTrace.size();
        // E.g. cnt 80 shows points 30..80; with 50 or fewer the window keeps its earlier bounds,
        // such as 0..50 from setup or cleargraph.
        if (cnt > countXvalue) {
            multipleSeriesRenderer.setXAxisMin(cnt - countXvalue);
            multipleSeriesRenderer.setXAxisMax(cnt);
        }
        float limitvalue = mLimit;

        // The line spans the visible window, and the label sits 5 right of the window centre and 5
        // above the line; e.g. cnt 80 draws 30..80 with the label at x 60, y mLimit + 5.
        if (isLimitLine == true) {
            if (cnt > countXvalue) {
                mSeries_limit.add(cnt - countXvalue, limitvalue);
                mSeries_limit.add(cnt, limitvalue);
                mSeries_limit.addAnnotation(String.valueOf(mrLimit), cnt - (countXvalue / 2) + 5, limitvalue + (5));
            } else {
                mSeries_limit.add(0, limitvalue);
                mSeries_limit.add(countXvalue, limitvalue);
                mSeries_limit.addAnnotation(String.valueOf(mrLimit), (countXvalue / 2) + 5, limitvalue + (5));
            }
        }
        Log.d(TAG, "Update RSSI Chart cnt = " + cnt);

        mGraphicalView.repaint();
    }

    /**
     * Uses the same mapping as updateChart but adds no limit line and centres the window on index;
     * e.g. index 100 shows 75..125.
     */
    public synchronized void updateChart_forHisMode(ArrayList<Double> mMaxTrace, int index, float reflevel, float scale) {

        if (mMaxTrace == null) return;
        mSeries.clear();
        float range = 10 * scale;
        for (int i = 0; i < mMaxTrace.size(); i++) {
            // Starts at 0 because the point is added after the catch, so a failed value is plotted
            // at 0.
            double scaled = 0;
            try {
                scaled = (mMaxTrace.get(i) + ((reflevel - range) * (-1)))*(250f / range);
                data[i] = scaled;
            }catch (Exception e){
                Log.d(TAG, "updateChart EXCEPTION > "+e.toString());
                e.printStackTrace();
            }
            mSeries.add(i, scaled);
        }

        mSeries_limit.clear();
        multipleSeriesRenderer.setXAxisMin(index - (countXvalue / 2));
        multipleSeriesRenderer.setXAxisMax(index + (countXvalue / 2));
        Log.d(TAG, "Update RSSI Chart index = " + index);
        Log.d(TAG, "Update RSSI Chart cnt = " + cnt);

        mGraphicalView.repaint();
    }

    /**
     * Ignores its arguments and only restores the fixed 0..250 scale.
     */
    public void setYAxis(float reflevel, float scale) {
        multipleSeriesRenderer.setYAxisMax(250);
        multipleSeriesRenderer.setYAxisMin(0);
        mGraphicalView.repaint();
    }

    public void setTouchEnable(boolean bool) {
        // Only the X pan flag follows bool; zoom is always turned off.
        multipleSeriesRenderer.setZoomEnabled(false, false);
        multipleSeriesRenderer.setPanEnabled(bool, false);
        mGraphicalView.repaint();
    }

    /**
     * Window -25..25, putting point 0 at the centre.
     */
    public void setXAxisToFirst() {
        Log.d(TAG, "mService_rssi setXAxisbyFirst ");
        multipleSeriesRenderer.setXAxisMax(25);
        multipleSeriesRenderer.setXAxisMin((-1) * (countXvalue / 2));
        mGraphicalView.repaint();
    }

    /**
     * Centres the last point; e.g. cnt 80 shows 54..104.
     */
    public void setXAxisToLast() {
        Log.d(TAG, "mService_rssi setXAxisbyLast ");
        multipleSeriesRenderer.setXAxisMin(cnt - 1 - (countXvalue / 2));
        multipleSeriesRenderer.setXAxisMax(cnt - 1 + (countXvalue / 2));
        mGraphicalView.repaint();
    }

    /**
     * With 50 or more points the window is left as it is and only a repaint happens.
     */
    public void setXAxisToInit() {
        Log.d(TAG, "mService_rssi setXAxisbyInit ");
        if (cnt < countXvalue) {
            multipleSeriesRenderer.setXAxisMin(0);
            multipleSeriesRenderer.setXAxisMax(countXvalue);
        }
        mGraphicalView.repaint();
    }

    public double getYAxisMax() {
        return multipleSeriesRenderer.getYAxisMax();
    }

    public double getYAxisMin() {
        return multipleSeriesRenderer.getYAxisMin();
    }

    public double getXAxisMax() {
        return multipleSeriesRenderer.getXAxisMax();
    }

    public double getXAxisMin() {
        return multipleSeriesRenderer.getXAxisMin();
    }
    public void setHold() {
    }

    /**
     * Same mapping as the trace; e.g. limit -70, reflevel -20, scale 10 gives 125. The line itself
     * is drawn on the next updateChart, which reads mLimit and mrLimit.
     */
    public void setLimitline(float limit, float reflevel, float scale, int limitline) {
        float range = 10 * scale;
        mLimit = reflevel - range;
        mLimit = (mLimit) * (-1);
        mLimit = limit + mLimit;
        mLimit = mLimit * (250f / range);
        mrLimit = limit;
        mGraphicalView.repaint();
        Log.d(TAG, "mService_rssi setLimitline mLimit= " + mLimit);
    }

    /**
     * Resets cnt so setXAxisToLast and setXAxisToInit start again from an empty chart with the
     * default 0..50 window.
     */
    public void cleargraph() {
        mSeries.clear();
        mSeries_limit.clear();
        mGraphicalView.repaint();

        cnt = 0;
        multipleSeriesRenderer.setXAxisMin(0);
        multipleSeriesRenderer.setXAxisMax(50);
        mGraphicalView.repaint();
    }
}
