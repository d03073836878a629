/*
 * Builds and updates an AChartEngine cube-line chart of RSSI samples, with a second series that
 * holds a horizontal limit line and its text label. setXYMultipleSeriesDataset and
 * setXYMultipleSeriesRenderer must run before getGraphicalView builds the view. The other methods
 * use the series, renderer or view, so calling them earlier throws NullPointerException. Samples
 * are rescaled from a reference level and scale step into a fixed 0–250 chart range, so the Y axis
 * never moves. X shows a 50-sample window that follows the newest sample in live mode or centres
 * on a chosen index in history mode, and cnt links updates to the axis-jump methods.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartService_rssi {

	private static final String TAG = "eagleeye.ona800.GoTest.chart.ChartService_rssi";
	
	private final Context context;
	private XYMultipleSeriesRenderer multipleSeriesRenderer;
	private XYMultipleSeriesDataset multipleSeriesDataset;
	private XYSeries mSeries;
	private XYSeries mSeries_limit;
	private GraphicalView mGraphicalView;
	/**
	 * Sample count from the last live update or clear; history-mode updates leave it unchanged, so
	 * their log line reports the last live count.
	 */
	private int cnt = 0;
	/**
	 * mLimit is the limit in 0–250 chart units for plotting, and mrLimit is the raw dBm value
	 * shown as the label text.
	 */
	private float mLimit=0;
	private float mrLimit=0;
	private boolean isLimitLine = true;
    
    private static final int X_HALF_WINDOW = 25;
    private static final int X_WINDOW = 50;
    /**
     * Height of the Y axis in chart units; every sample and the limit are mapped into
     * 0..Y_AXIS_SPAN.
     */
    private static final int Y_AXIS_SPAN = 250;
    private static final int ANNOTATION_OFFSET = 5;

	public ChartService_rssi(Context context) {
		this.context = context;
	}
	
	public void setIsLimitLine(boolean isLimitLine)
	{
		this.isLimitLine = isLimitLine;
	}
	
	public GraphicalView getGraphicalView() {
		// Each call makes a new view and replaces mGraphicalView, so later repaints reach only the
		// newest view.
		mGraphicalView = ChartFactory.getCubeLineChartView(context, multipleSeriesDataset,
				multipleSeriesRenderer, 0.5f);
		return mGraphicalView;
	}

	public void setXYMultipleSeriesDataset() {
		multipleSeriesDataset = new XYMultipleSeriesDataset();
		mSeries = new XYSeries("RSSI");
		mSeries_limit  = new XYSeries("RSSI");
		// Add order matters: series 0 pairs with the first renderer added (the RSSI line) and
		// series 1 with the second (the limit line).
		multipleSeriesDataset.addSeries(mSeries);
		multipleSeriesDataset.addSeries(mSeries_limit);
	}

	public void setXYMultipleSeriesRenderer(double yMin, double yMax) {

		multipleSeriesRenderer = new XYMultipleSeriesRenderer();
        
        multipleSeriesRenderer.setChartTitle("RSSI");
        
        //set the range to 0 - X_WINDOW for the X axis and yMin to yMax for the Y axis (the Y axis is overridden below)
        multipleSeriesRenderer.setRange(new double[] { 0, X_WINDOW, yMin, yMax });
        
        //no point markers
        multipleSeriesRenderer.setPointSize(0);

         //set the margins for the graph as: top, left, bottom, right
        multipleSeriesRenderer.setMargins(new int[] { 10, 0, 10, 0 });
        multipleSeriesRenderer.setExternalZoomEnabled(false);
        multipleSeriesRenderer.setClickEnabled(false);
        multipleSeriesRenderer.setXAxisMin(0);
        multipleSeriesRenderer.setXAxisMax(X_WINDOW);
        multipleSeriesRenderer.setYAxisMin(0);
        // This fixed 0..250 range replaces the yMin/yMax passed to setRange, because samples
        // arrive already scaled.
        multipleSeriesRenderer.setYAxisMax(250); 

        //disable zoom for both axis
        multipleSeriesRenderer.setZoomEnabled(false, false);

        //clear the X axis text labels
        multipleSeriesRenderer.clearXTextLabels();

        //user can only drag the charts (no zooming)
        multipleSeriesRenderer.setPanEnabled(true, false);

        //auto-scrolling of X axis
        multipleSeriesRenderer.setInScroll(true);

        // Alpha byte 00 makes both colours fully transparent.
        multipleSeriesRenderer.setBackgroundColor(0x00F3F3F3);
        multipleSeriesRenderer.setMarginsColor(0x00F3F3F3);
        multipleSeriesRenderer.setApplyBackgroundColor(true);
        multipleSeriesRenderer.setShowCustomTextGrid(false);
        multipleSeriesRenderer.setShowLabels(false);
        multipleSeriesRenderer.setShowLegend(false);
        multipleSeriesRenderer.setShowAxes(false);
                
        // Make a XYSeriesRenderer for the RSSI series and add to the multipleSeriesRenderer
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setColor(0xFF00B2EC);

        renderer.setLineWidth(4f);
        renderer.setShowLegendItem(true);
        renderer.setPointStyle(PointStyle.POINT);
        renderer.setFillBelowLine(true);
        renderer.setFillBelowLineColor(0x203FA9F5);
        multipleSeriesRenderer.addSeriesRenderer(renderer);
        
        // Make a XYSeriesRenderer for the limit line series and add to the multipleSeriesRenderer
        XYSeriesRenderer limitRenderer = new XYSeriesRenderer();
        limitRenderer.setColor(0xFF00B2EC);
        limitRenderer.setShowLegendItem(false);
        limitRenderer.setLineWidth(1f);
        limitRenderer.setAnnotationsTextSize(20f);
        limitRenderer.setAnnotationsTextAlign(Paint.Align.RIGHT);
        limitRenderer.setAnnotationsColor(Color.DKGRAY);
        multipleSeriesRenderer.addSeriesRenderer(limitRenderer);
	}

	public synchronized void updateChart(ArrayList<Double> values, float yRefLevel, float yScaleDelta) {
		if (values == null)
		{
			return;
		}
		
		fillSeries(values, yRefLevel, yScaleDelta);
		// The limit series and its single annotation are rebuilt on every update, so the old
		// points and label are removed first.
		mSeries_limit.clear();
		if (mSeries_limit.getAnnotationCount() > 0)
		{
			mSeries_limit.removeAnnotation(0);
		}
		cnt = values.size();
		// Example: with 80 samples the X axis becomes 30..80; with 50 or fewer it stays where it
		// was.
		boolean isScrolling = (cnt > X_WINDOW);
		if(isScrolling)
		{
			multipleSeriesRenderer.setXAxisMin(cnt - X_WINDOW);
			multipleSeriesRenderer.setXAxisMax(cnt);
		}
		if(isLimitLine)
		{
			int firstXPt = 0;
			if (isScrolling) firstXPt = cnt - X_WINDOW;
			// Before scrolling starts, the line spans the whole 0..50 window even when fewer
			// samples exist.
			int lastXPt = X_WINDOW;
			if (isScrolling) lastXPt = cnt;
			mSeries_limit.add(firstXPt, mLimit);
			mSeries_limit.add(lastXPt, mLimit);
			// The label sits 20 units left of the line's right end and 5 above it; with cnt 80 and
			// mLimit 125 it lands at (60, 130).
			mSeries_limit.addAnnotation(String.valueOf(mrLimit), lastXPt-X_HALF_WINDOW+ANNOTATION_OFFSET, mLimit+ANNOTATION_OFFSET);
		}
		Log.d(TAG, "updated the RSSI chart, " + cnt + " samples");
		mGraphicalView.repaint();
		
	}

	/**
	 * Method for updating the graph from History mode.
	 * 
	 * @param values
	 * @param xValue
	 * @param yRefLevel
	 * @param yScaleDelta
	 */
	public synchronized void updateChart_forHisMode(ArrayList<Double> values, int xValue, float yRefLevel, float yScaleDelta) {
		if (values == null)
		{
			return;
		}
		fillSeries(values, yRefLevel, yScaleDelta);
		mSeries_limit.clear();
		// Centres a 50-wide window on xValue; for example, 40 gives 15..65.
		multipleSeriesRenderer.setXAxisMin(xValue - X_HALF_WINDOW);
		multipleSeriesRenderer.setXAxisMax(xValue + X_HALF_WINDOW);
		Log.d(TAG, "updated the RSSI chart at index " + xValue + ", " + cnt + " samples");
		mGraphicalView.repaint();
	}
	
	private void fillSeries(ArrayList<Double> values, float yRefLevel, float yScaleDelta)
	{
		mSeries.clear();
		// The visible span is ten scale steps ending at yRefLevel; the int/float division below is
		// done in float.
		float ySpan = yScaleDelta * 10f;
		for(int i=0; i < values.size(); i++){
			try{
				// Example: yRefLevel -20 and yScaleDelta 10 give span 100 and bottom -120, so -70
				// becomes (−70+120)×2.5 = 125. A null element fails unboxing, is logged, and
				// leaves a gap at that index.
				double scaledVal = (values.get(i)-(yRefLevel-ySpan))*(Y_AXIS_SPAN/ySpan);
				mSeries.add(i, scaledVal);
			}
			catch (Exception e)
			{
				Log.e(TAG, "could not scale RSSI sample " + i, e);
			}
		}			
	}
	
	public void setYAxis(float yRefLevel, float yScaleDelta) {
		
		// Restores the fixed 0..250 range that the pre-scaled samples rely on.
		multipleSeriesRenderer.setYAxisMax(Y_AXIS_SPAN);
		multipleSeriesRenderer.setYAxisMin(0);
		mGraphicalView.repaint();
	}
	
	public void setTouchEnable(boolean isEnable)
	{
		// Zoom stays off; only horizontal panning is toggled.
		multipleSeriesRenderer.setZoomEnabled(false, false);
		multipleSeriesRenderer.setPanEnabled(isEnable, false);
		mGraphicalView.repaint();
	}

	public void setXAxisToFirst()
	{
		// Centres the window on index 0, giving -25..25.
		multipleSeriesRenderer.setXAxisMax(X_HALF_WINDOW);
		multipleSeriesRenderer.setXAxisMin(-X_HALF_WINDOW);
		mGraphicalView.repaint();
	}
	
	public void setXAxisToLast()
	{
		// Centres on the last sample index cnt-1; with cnt 0 the range is -26..24.
		multipleSeriesRenderer.setXAxisMin(cnt-1-X_HALF_WINDOW);
		multipleSeriesRenderer.setXAxisMax(cnt-1+X_HALF_WINDOW);
		mGraphicalView.repaint();
	}
	
	public void setXAxisToInit()
	{
		// Resets the window only while fewer than 50 samples exist; otherwise the current axes
		// stay as they are.
		if(cnt < X_WINDOW)
		{
			multipleSeriesRenderer.setXAxisMin(0);
			multipleSeriesRenderer.setXAxisMax(X_WINDOW);
		}
		mGraphicalView.repaint();
	}
	
	public double getXAxisMax()
	{
		return multipleSeriesRenderer.getXAxisMax();
	}
	
	public double getXAxisMin()
	{
		return multipleSeriesRenderer.getXAxisMin();
	}

	/**
	 * Draws the RSSI limit line.
	 * 
	 * @param yValue -- RSSI limit, in dBm
	 * @param yRefLevel -- The reference level for the RSSI scale
	 * @param yScaleDelta -- The scale step; the visible span is ten times this value
	 * @param decimalPlaces -- Not used
	 */
	public void setLimitline(float yValue, float yRefLevel, float yScaleDelta, int decimalPlaces) {
		
		float ySpan = yScaleDelta * 10f;
		// Uses the same scaling as fillSeries so the line lines up with the samples. The series is
		// not touched here, so the line moves only on the next live updateChart.
		mLimit = (yValue-(yRefLevel-ySpan))*(Y_AXIS_SPAN/ySpan);
		mrLimit = yValue;
		
		mGraphicalView.repaint();
		Log.d(TAG, "limit line at " + yValue + " dBm, " + mLimit + " in chart units");
	}
	
	/**
	 * Clears the RSSI chart. 
	 */
	public void cleargraph() {
		mSeries.clear();
		mSeries_limit.clear();
		// Resetting cnt makes setXAxisToLast and setXAxisToInit treat the chart as empty.
		cnt = 0;
		multipleSeriesRenderer.setXAxisMin(0);
		multipleSeriesRenderer.setXAxisMax(X_WINDOW);
		mGraphicalView.repaint();
	}
	
	
}
