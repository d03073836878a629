/*
 * Draws an RSSI trace and an optional horizontal limit line with AChartEngine, mapping dB values
 * onto a fixed 0..250 chart scale derived from the reference level and the scale per division.
 * Callers must run setXYMultipleSeriesDataset, then setXYMultipleSeriesRenderer, then
 * getGraphicalView before any update or axis method, because those use the series, renderer and
 * view directly. updateChart redraws the whole trace and scrolls a 50-sample window to its end.
 * updateChart_forHisMode instead centres the window on a chosen sample. The setXAxis methods move
 * the window using the sample count cnt that updateChart records.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest.chart;

import android.content.Context;
import android.graphics.Color;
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
    /**
     * Width of the visible x window in samples, fixed at 50 by the constructor.
     */
    private final int countXvalue;
    private String TAG = "EAGLEEYE_ChartService";

    //chart variable
    private XYSeries mSeries_limit;
    /**
     * mSeries holds the trace and mSeries_limit holds the two end points of the limit line; both
     * are rebuilt on each update.
     */
    private XYSeries mSeries;

    private XYMultipleSeriesDataset multipleSeriesDataset;
    private XYMultipleSeriesRenderer multipleSeriesRenderer;
    private GraphicalView mGraphicalView;
    private XYSeriesRenderer mRenderer;

    TextView tv_fps;

    /**
     * Scaled values from the last update, indexed by sample, with room for 10000 samples.
     */
    private Double[] data = new Double[10000];
    /**
     * Sample count from the last updateChart, used by setXAxisToLast and setXAxisToInit and reset
     * to 0 by cleargraph.
     */
    private int cnt;
    private int randomValue = 50;

    private ArrayList<Float> mMaxTraceData = new ArrayList<Float>();

    private boolean isLimitLine;
    /**
     * mLimit is the limit already mapped onto the 0..250 scale; mrLimit keeps the raw value shown
     * as the line's label.
     */
    private float mLimit = 0;
    private float mrLimit = 0 ;

    private Context context;
    /**
     * Constructor
     * @param context
     */
    public ChartService_rssi(Context context) {
        this.cnt = 0;

        randomValue = 50;
        countXvalue = 50;
        isLimitLine = true;

        this.context = context;
    }

    public void setIsLimitLine(boolean isLimit){
        isLimitLine = isLimit;
    }
    public GraphicalView getGraphicalView() {
        // Builds a new cubic line view with smoothness 0.5 on each call and keeps it as the view
        // that every later repaint targets.
        mGraphicalView = ChartFactory.getCubeLineChartView(context
                , multipleSeriesDataset
                , multipleSeriesRenderer
                , 0.5f);
        return mGraphicalView;
    }


    /**
     * XY Multiple Series Dataset를 설정합니다
     */
    public void setXYMultipleSeriesDataset() {
        // Series order pairs with renderer order: the first series (the trace) uses the first
        // renderer added in setXYMultipleSeriesRenderer, and the second uses the limit renderer.
        multipleSeriesDataset = new XYMultipleSeriesDataset();

        mSeries = new XYSeries("RSSI");
        mSeries_limit = new XYSeries("RSSI");

        multipleSeriesDataset.addSeries(mSeries);
        multipleSeriesDataset.addSeries(mSeries_limit);
    }

    /**
     * XY Multiple Series Renderer를 설정합니다
     */
    public void setXYMultipleSeriesRenderer(double yMin, double yMax) {
        multipleSeriesRenderer = new XYMultipleSeriesRenderer();
        multipleSeriesRenderer.setChartTitle("RSSI");
        // The yMin and yMax given here are replaced just below by the fixed 0..250 range that
        // updateChart scales into.
        multipleSeriesRenderer.setRange(new double[] { 0, countXvalue, yMin, yMax});
        multipleSeriesRenderer.setPointSize(0);
        multipleSeriesRenderer.setMargins(new int[] { 10, 0, 10, 0 });
        multipleSeriesRenderer.setExternalZoomEnabled(false);
        multipleSeriesRenderer.setClickEnabled(false);

        multipleSeriesRenderer.setXAxisMin(0);
        multipleSeriesRenderer.setXAxisMax(countXvalue);
        multipleSeriesRenderer.setYAxisMin(0);
        multipleSeriesRenderer.setYAxisMax(250);

        multipleSeriesRenderer.setZoomEnabled(false,false);
        multipleSeriesRenderer.setShowLegend(true);

        multipleSeriesRenderer.clearXTextLabels();

        multipleSeriesRenderer.setPanEnabled(true, false);

        multipleSeriesRenderer.setInScroll(true);

        multipleSeriesRenderer.setBackgroundColor(0xf3f3f3);
        multipleSeriesRenderer.setMarginsColor(0xf3f3f3);

        multipleSeriesRenderer.setApplyBackgroundColor(true);
        multipleSeriesRenderer.setShowCustomTextGrid(false);
        multipleSeriesRenderer.setShowLabels(false);
        multipleSeriesRenderer.setShowLegend(false);
        multipleSeriesRenderer.setShowAxes(false);

        // The trace renderer draws a 4-pixel line with a translucent fill beneath it.
        mRenderer = new XYSeriesRenderer();
        mRenderer.setColor(0xff00b2ec); // 펜색
        mRenderer.setLineWidth(4.0f);
        mRenderer.setShowLegendItem(true);
        mRenderer.setPointStyle(PointStyle.POINT);

        mRenderer.setFillBelowLine(true);
        mRenderer.setFillBelowLineColor(0x203fa9f5);


        multipleSeriesRenderer.addSeriesRenderer(mRenderer);

        // The limit renderer draws a thin line with no legend entry, and its annotation style is
        // used for the limit label.
        XYSeriesRenderer limit_renderer = new XYSeriesRenderer();
        limit_renderer.setColor(0xff00b2ec);
        limit_renderer.setShowLegendItem(false);
        limit_renderer.setLineWidth(1.0f);
        limit_renderer.setAnnotationsTextSize(20.0f);
        limit_renderer.setAnnotationsTextAlign(Paint.Align.RIGHT);
        limit_renderer.setAnnotationsColor(Color.DKGRAY);
        multipleSeriesRenderer.addSeriesRenderer(limit_renderer);
    }

    /**
     * Chart를 업데이트합니다
     */
    public synchronized void updateChart(ArrayList<Double> restArrayDataArray, float mRefLv, float mScale) {

        if (restArrayDataArray == null) {
            return;
        }

        mSeries.clear();

        float compensationAmplitude = 0.0f;

        // Offsets the data so the bottom of the display (10 divisions below the reference level)
        // lands on 0. For refLv 0 and scale 10, compensation is 100.
        compensationAmplitude =  (mRefLv - 10 * mScale) * (-1.0f);

        for (int i = 0; i < restArrayDataArray.size(); i++) {
            try {
                // Maps the 10 divisions onto 0..250. With refLv 0 and scale 10, -50 dB becomes
                // (-50+100)*2.5 = 125, 0 dB becomes 250, and -100 dB becomes 0.
                double scaled = (restArrayDataArray.get(i) + compensationAmplitude) * (250.0f/(mScale * 10.0f));
                mSeries.add(i, scaled);
                // Past 10000 samples this store throws; the catch logs it, but the point has
                // already been added to mSeries.
                data[i] = scaled;
            } catch (Exception e) {
                Log.d(TAG, "updateChart EXCEPTION > " + e.toString());
                e.printStackTrace();
            }
        }
        if (!restArrayDataArray.isEmpty() && restArrayDataArray.size() <= data.length) {
            Log.d(TAG, "##$ mService_rssi data[Last] = " + data[restArrayDataArray.size()-1]);
        }
        mSeries_limit.clear();
        // Drops the previous label so the single annotation below replaces it.
        if (mSeries_limit.getAnnotationCount() > 0) {
            mSeries_limit.removeAnnotation(0);
        }
        cnt = restArrayDataArray.size();

        // Keeps the newest 50 samples in view. For cnt 80 the window is 30..80; up to 50 samples,
        // it stays where it was set.
        if (cnt > countXvalue) {
            multipleSeriesRenderer.setXAxisMin(cnt - countXvalue);
            multipleSeriesRenderer.setXAxisMax(cnt);
        }
        float limit = mLimit;

        if (this.isLimitLine) {
            if (cnt > countXvalue) {
                // The line spans the visible window, with the label placed 5 past its middle and 5
                // above it. For cnt 80, the line runs from 30 to 80 and the label sits at x 60.
                mSeries_limit.add(cnt - countXvalue, limit);
                mSeries_limit.add(cnt, limit);
                mSeries_limit.addAnnotation(String.valueOf(mrLimit), cnt - (countXvalue / 2) + 5, limit + 5f);
            } else {
                // With 50 or fewer samples, the line spans 0..50 and the label sits at x 30.
                mSeries_limit.add(0, limit);
                mSeries_limit.add(countXvalue, limit);
                mSeries_limit.addAnnotation(String.valueOf(mrLimit),(countXvalue/2) + 5, limit + 5f);
            }
        }
        Log.d(TAG, "Update RSSI Chart cnt = " + cnt);
        mGraphicalView.repaint();
    }//updateChart

    public synchronized void updateChart_forHisMode(ArrayList<Double> restArrayDataArray, int index, float mRefLv, float mScale) {

        if (restArrayDataArray == null) {
            return;
        }
        mSeries.clear();

        float compensationAmplitude = 0.0f;
        compensationAmplitude =  (mRefLv - 10 * mScale) * (-1.0f);

        for (int i = 0; i < restArrayDataArray.size(); i++) {
            try {
                double scaled = (restArrayDataArray.get(i) + compensationAmplitude) * (250.0f/(mScale * 10.0f));
                mSeries.add(i, scaled);
                data[i] = scaled;
            } catch (Exception e) {
                Log.d(TAG, "updateChart EXCEPTION > " + e.toString());
                e.printStackTrace();
            }
        }
        mSeries_limit.clear();

        // Centres the window on index, so index 100 shows 75..125. cnt is not updated, and no
        // limit line is drawn because its series was just cleared.
        multipleSeriesRenderer.setXAxisMin(index-(countXvalue/2));
        multipleSeriesRenderer.setXAxisMax(index+(countXvalue/2));
        Log.d(TAG, "Update RSSI Chart index = " + index);
        Log.d(TAG, "Update RSSI Chart cnt = " + cnt);
        mGraphicalView.repaint();
    }//updateChart_forHisMode


    public void setHold() {
    }
    public void setYAxis(float mScale, float mRefLv ) {
        // The data is already scaled into 0..250, so the axis stays pinned to that range whatever
        // scale and reference level are passed.
        multipleSeriesRenderer.setYAxisMax(250);
        multipleSeriesRenderer.setYAxisMin(0);
        mGraphicalView.repaint();
    }

    public void setTouchEnable(boolean mFlag) {
        // Zoom stays off; only panning along the samples (x) follows mFlag.
        multipleSeriesRenderer.setZoomEnabled(false ,false);
        multipleSeriesRenderer.setPanEnabled(mFlag, false);
        mGraphicalView.repaint();
    }

    public void setXAxisToFirst() {
        Log.d(TAG, "mService_rssi setXAxisbyFirst ");
        // Centres the window on sample 0, showing -25..25.
        multipleSeriesRenderer.setXAxisMax((float) (countXvalue/2));
        multipleSeriesRenderer.setXAxisMin((float) (-(countXvalue/2)));
        mGraphicalView.repaint();
    }

    public void setXAxisToLast() {
        Log.d(TAG, "mService_rssi setXAxisbyLast ");
        // Centres the window on the last sample from updateChart; for cnt 80 it shows 54..104.
        multipleSeriesRenderer.setXAxisMin(cnt-1-(countXvalue/2));
        multipleSeriesRenderer.setXAxisMax(cnt-1+(countXvalue/2));
        mGraphicalView.repaint();
    }

    public void setXAxisToInit() {
        Log.d(TAG, "mService_rssi setXAxisbyInit ");
        // Restores 0..50 only while fewer than 50 samples exist; otherwise the window is left as
        // it is.
        if (cnt < countXvalue) {
            multipleSeriesRenderer.setXAxisMin(0);
            multipleSeriesRenderer.setXAxisMax((float) countXvalue);
        }
        mGraphicalView.repaint();
    }

    public double getYAxisMax() {
        return (double) multipleSeriesRenderer.getYAxisMax();
    }

    public double getYAxisMin() {
        return (double) multipleSeriesRenderer.getYAxisMin();
    }

    public double getXAxisMax() {
        return (double) multipleSeriesRenderer.getXAxisMax();
    }

    public double getXAxisMin() {
        return (double) multipleSeriesRenderer.getXAxisMin();
    }

    public void setLimitline( float mLimit , float mRefLv, float mScale, int linecolor) {
        float linevalue = 0.0f;
        // Uses the same mapping as the trace. For limit -70, refLv 0 and scale 10: linevalue is
        // 100-70 = 30, giving 75 on the chart, with the label "-70.0". The line itself is only
        // drawn by the next updateChart.
        linevalue = (mRefLv - 10 * mScale ) * (-1.0f) + mLimit;
        this.mLimit = (float)(linevalue * (250.0f/(mScale * 10.0f)));
        this.mrLimit = mLimit;


        mGraphicalView.repaint();
        Log.d(TAG, "mService_rssi setLimitline mLimit= " + this.mLimit );
    }



    public void cleargraph() {

        mSeries.clear();
        mSeries_limit.clear();


        mGraphicalView.repaint();
        // Resets the count and window so that later setXAxisToLast and setXAxisToInit calls start
        // from an empty trace.
        cnt = 0;
        multipleSeriesRenderer.setXAxisMin(0);
        multipleSeriesRenderer.setXAxisMax((float)countXvalue);
        mGraphicalView.repaint();
    }

}
