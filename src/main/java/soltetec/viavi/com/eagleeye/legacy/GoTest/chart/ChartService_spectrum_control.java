/*
 * Keeps an AChartEngine line chart of a 501-point sweep (x from 0 to 500). The chart shows a live
 * trace, min-hold and max-hold traces, a limit line, a center line, six markers and two pairs of
 * gate lines. Callers must call setXYMultipleSeriesDataset, then setXYMultipleSeriesRenderer, then
 * getGraphicalView, because later calls repaint that view and reach renderers by their series
 * index. Each sweep goes through updateChart, which parses the string points, folds them into the
 * holds, places markers and checks the limit. A timer from setIsLimitLine plays a tone chosen by
 * how far the latest maximum exceeds the limit.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsFPS;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartService_spectrum_control {

    private String TAG = "EAGLEEYE_ChartService";

    /**
     * Values of isMarkerOnTrace, choosing whether a marker reads and annotates the live, the
     * min-hold or the max-hold trace.
     */
    private static final int MARKER_ON_CW = 0;
    private static final int MARKER_ON_MIN = 1;
    private static final int MARKER_ON_MAX = 2;

    private String mTargetType;

    private Context context;

    protected GraphicalView mGraphicalView;
    private XYMultipleSeriesDataset multipleSeriesDataset;
    protected XYMultipleSeriesRenderer multipleSeriesRenderer;

    /**
     * Series indices follow the addSeries order in setXYMultipleSeriesDataset: 0 center line, 1
     * live trace, 2 limit, 3 min, 4 max, 5 to 10 markers, 11 to 14 gate lines. Renderers are added
     * in the same order, and set_theme and the limit colouring reach renderers 1 and 2 by index.
     */
    protected XYSeries mSeries;
    protected XYSeries mSeries_limit;
    protected XYSeries mSeries_min;
    protected XYSeries mSeries_max;
    private XYSeries mSeries_centerline;
    /**
     * One series per marker, holding only that marker's point and its label.
     */
    protected XYSeries[] mSeries_marker=new XYSeries[6];
    private XYSeries mSeries_gatedelay;
    private XYSeries mSeries_gatelength;
    private XYSeries mSeries_gatedelay2nd;
    private XYSeries mSeries_gatelength2nd;


    private XYSeriesRenderer mRender_centerline;
    private XYSeriesRenderer mRenderer;
    private XYSeriesRenderer mRenderer_limit;
    private XYSeriesRenderer mRenderer_min;
    private XYSeriesRenderer mRenderer_max;
    private XYSeriesRenderer[] mRenderer_marker=new XYSeriesRenderer[6];
    private XYSeriesRenderer mRenderer_gatedelay;
    private XYSeriesRenderer mRenderer_gatelength;
    private XYSeriesRenderer mRenderer_gatedelay2nd;
    private XYSeriesRenderer mRenderer_gatelength2nd;

    /**
     * Per-marker state, indexed 0 to 5: shown or not, jump to the peak on each sweep, trace it
     * sits on, and x index (0 to 500, with 250 the middle).
     */
    private boolean[] isMarkerEnable = new boolean[6];
    private boolean[] isMarkerAlwaysP = new boolean[6];
    private int[] isMarkerOnTrace = new int[6];
    protected int[]mMarkerXvalue = new int[6];
    /**
     * Index of the marker drawn larger and in green; a value outside 0 to 5 leaves every marker in
     * the normal style.
     */
    protected int isActivedMarkerNo=0;

    /**
     * Latest sweep and the min-hold and max-hold values, one entry per x index. Entries stay null
     * until a sweep fills them, and only sweeps of up to 501 points fit.
     */
    private Double[] data = new Double[501];
    protected Double[] data_max = new Double[501];
    protected Double[] data_min = new Double[501];

    /**
     * While true, the next live sweep seeds data_min (or data_max) instead of being drawn; see
     * updateChart.
     */
    protected boolean isMinFirst = true;
    protected boolean isMaxFirst = true;

    /**
     * mLimit holds whichever limit was set last, and both the limit colour check and the alarm
     * compare against it. The other three keep one limit per measure mode: 0 (and any other
     * value), 1 and 2.
     */
    private int mLimit = 0;
    protected int mLimit_rssi = 0;
    private int mLimit_chp = 0;
    protected int mLimit_peak = 0;

    /**
     * Changed only through setIsLimitLine, which also starts or stops the alarm timer.
     */
    private boolean isLimitLine = false;

    /**
     * Only the ratio of channel bandwidth to span is used, to size the mode 2 peak search window
     * in checkAlwaysP.
     */
    private float mSpan = 0F;
    protected int mMeasureMode = 0;
    private float mCHbw = 0F;

    /**
     * Which of the three traces updateChart draws; a hidden hold trace also stops collecting new
     * minima or maxima.
     */
    private boolean mCW_graph = true;
    private boolean mMin_graph = false;
    private boolean mMax_graph = false;

    /**
     * Alarm tones. Index n plays when the trace maximum is at least 3n and less than 3n+3 above
     * the limit; index 20 covers anything from 60 up.
     */
    SoundPool mSoundPool;
    int[] soundId_tick = new int[21];

    /**
     * Index into marker_color, set from the theme: 0 gives white labels on the dark theme, 1 gives
     * black on the light one.
     */
    int marker_colorno=0;
    String[]marker_color=new String[2];

    /**
     * Written by the setters and by updateChart, and read by the alarm timer's thread without
     * locking.
     */
    private boolean mAlarmOnOff = false;
    private Timer limitTimer;
    private float mMaxTraceData = -200F;

    /**
     * Peak x index per trace from the last checkAlwaysP (0 live, 1 min, 2 max); the array itself
     * is handed out to callers.
     */
    private int[] peakData_eachChart = new int[3];
    /**
     * Center of the mode 2 peak search window, set by setmMeasureMode in mode 2.
     */
    protected int mTrackingPos = 250;


    /**
     * Gate line x positions in chart units (0 to 500), after conversion by the gate setters.
     */
    private double m_fZeroSpanTime = 0;
    private double m_fGateDelay = 0;
    private double m_fGateLength = 0;
    private double m_fGateDelay2nd = 0;
    private double m_fGateLength2nd = 0;

    private boolean m_bDualGate = false;

    /**
     * mHold blocks live sweeps, and mRewindMode does the same while stored sweeps are replayed;
     * drawStored lifts both for its own sweep only.
     */
    protected boolean mHold = false;
    private boolean mRewindMode = false;

    private Handler mHandler;

    /**
     * Optional frame counter fed by updateChart and checkAlwaysP; null turns the feed off.
     */
    private MapsFPS mDebugFps;

    /**
     * Set by whichever gate length setter ran last, for either gate.
     */
    private boolean isGateLengthEnable = false;

    public ChartService_spectrum_control(Context context,Handler handler) {
        this.context =context;
        this.mHandler=handler;
        // With one stream allowed, only one alarm tone sounds at a time.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        // The alarm indexes this array by how far the maximum is above the limit, so the loading
        // order sets which tone belongs to each step.
        soundId_tick[0] = mSoundPool.load(context, R.raw.tone1, 1);
        soundId_tick[1] = mSoundPool.load(context, R.raw.tone2, 1);
        soundId_tick[2] = mSoundPool.load(context, R.raw.tone3, 1);
        soundId_tick[3] = mSoundPool.load(context, R.raw.tone4, 1);
        soundId_tick[4] = mSoundPool.load(context, R.raw.tone5, 1);
        soundId_tick[5] = mSoundPool.load(context, R.raw.tone6, 1);
        soundId_tick[6] = mSoundPool.load(context, R.raw.tone7, 1);
        soundId_tick[7] = mSoundPool.load(context, R.raw.tone8, 1);
        soundId_tick[8] = mSoundPool.load(context, R.raw.tone9, 1);
        soundId_tick[9] = mSoundPool.load(context, R.raw.tone10, 1);
        soundId_tick[10] = mSoundPool.load(context, R.raw.tone11, 1);
        soundId_tick[11] = mSoundPool.load(context, R.raw.tone12, 1);
        soundId_tick[12] = mSoundPool.load(context, R.raw.tone13, 1);
        soundId_tick[13] = mSoundPool.load(context, R.raw.tone14, 1);
        soundId_tick[14] = mSoundPool.load(context, R.raw.tone15, 1);
        soundId_tick[15] = mSoundPool.load(context, R.raw.tone16, 1);
        soundId_tick[16] = mSoundPool.load(context, R.raw.tone17, 1);
        soundId_tick[17] = mSoundPool.load(context, R.raw.tone18, 1);
        soundId_tick[18] = mSoundPool.load(context, R.raw.tone19, 1);
        soundId_tick[19] = mSoundPool.load(context, R.raw.tone20, 1);
        soundId_tick[20] = mSoundPool.load(context, R.raw.tone21, 1);

        // Indexed by marker_colorno, so entry 0 belongs to theme 0 and entry 1 to theme 1.
        marker_color[0]="#FFFFFF";
        marker_color[1]="#000000";
    }

    /**
     * Reports the limit state in measure mode 1, where no limit line is drawn: message what 0, obj
     * a Boolean that is true when the trace maximum is above mLimit.
     */
    private void makeMessage(Object obj) {
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj=obj;
        mHandler.sendMessage(msg);
    }

    /**
     * Builds a new view on each call, over a dataset and renderer that must already exist.
     * mGraphicalView is replaced, so later repaints reach only the newest view; 0.1 is the
     * smoothness of the cubic line chart.
     */
    public GraphicalView getGraphicalView() {
        mGraphicalView = ChartFactory.getCubeLineChartView(context, multipleSeriesDataset, multipleSeriesRenderer, 0.1f);
        return mGraphicalView;
    }

    /**
     * Creates fresh series, and an existing view keeps drawing the old dataset until
     * getGraphicalView is called again. Markers are hidden, lose always-peak and return to x 250,
     * while their trace choice is kept.
     */
    public void setXYMultipleSeriesDataset() {
        multipleSeriesDataset = new XYMultipleSeriesDataset();

        mSeries = new XYSeries("Spectrum");
        mSeries_limit = new XYSeries("Spectrum");
        mSeries_centerline = new XYSeries("Spectrum");
        mSeries_min = new XYSeries("Spectrum");
        mSeries_max = new XYSeries("Spectrum");
        mSeries_gatedelay = new XYSeries("Spectrum");
        mSeries_gatelength = new XYSeries("Spectrum");
        mSeries_gatedelay2nd = new XYSeries("Spectrum");
        mSeries_gatelength2nd = new XYSeries("Spectrum");

        for(int i = 0 ;i < 6 ; i++){
            mSeries_marker[i]=new XYSeries("Spectrum");
            isMarkerEnable[i] = false;
            isMarkerAlwaysP[i] = false;
            mMarkerXvalue[i]=250;
        }

        // This order fixes each series' index, and setXYMultipleSeriesRenderer must add renderers
        // in the same order.
        multipleSeriesDataset.addSeries(mSeries_centerline);
        multipleSeriesDataset.addSeries(mSeries);
        multipleSeriesDataset.addSeries(mSeries_limit);
        multipleSeriesDataset.addSeries(mSeries_min);
        multipleSeriesDataset.addSeries(mSeries_max);
        for(int i = 0 ;i < 6 ; i++){
            multipleSeriesDataset.addSeries(mSeries_marker[i]);
        }
        multipleSeriesDataset.addSeries(mSeries_gatedelay);
        multipleSeriesDataset.addSeries(mSeries_gatelength);
        multipleSeriesDataset.addSeries(mSeries_gatedelay2nd);
        multipleSeriesDataset.addSeries(mSeries_gatelength2nd);

    }

    /**
     * Must follow setXYMultipleSeriesDataset, whose dataset it reads. The limit is filed under the
     * measure mode already in effect (0 on a new object). The new renderer takes effect only in
     * views built after this call.
     */
    public void setXYMultipleSeriesRenderer(int theme,int limit) {
        Log.d(TAG, "setXYMultipleSeriesRenderer! theme = " + theme);
        Log.d(TAG, "multipleSeriesDataset.getSeriesCount() = " + multipleSeriesDataset.getSeriesCount());

        if(mMeasureMode == 1)
        {
            mLimit_chp = limit;
            mLimit = limit;
        }
        else if(mMeasureMode == 2)
        {
            mLimit_peak = limit;
            mLimit = limit;
        }
        else
        {
            mLimit_rssi = limit;
            mLimit = limit;
        }

        multipleSeriesRenderer = new XYMultipleSeriesRenderer();

        multipleSeriesRenderer.setChartTitle("Spectrum");
        // X covers the 501 point indices and y runs from -100 to 0; setYAxis and changeXRange
        // change these later.
        multipleSeriesRenderer.setRange(new double[] { 0, 500, -100, 0});

        multipleSeriesRenderer.setLabelsTextSize(30f);
        multipleSeriesRenderer.setXLabelsAngle(0f);
        multipleSeriesRenderer.setYLabelsVerticalPadding(-8f);
        multipleSeriesRenderer.setYLabelsPadding(20f);
        multipleSeriesRenderer.setLabelsColor(Color.WHITE);

        multipleSeriesRenderer.setPointSize(0);

        multipleSeriesRenderer.setFitLegend(true);
        multipleSeriesRenderer.setMargins(new int[]{60, 115, 50, 50});

        multipleSeriesRenderer.setShowGrid(true);
        multipleSeriesRenderer.setExternalZoomEnabled(false);
        multipleSeriesRenderer.setClickEnabled(false);
        multipleSeriesRenderer.setYAxisMax(0);
        multipleSeriesRenderer.setYAxisMin(-100);

        multipleSeriesRenderer.setShowCustomTextGrid(true);
        multipleSeriesRenderer.setXLabels(10);
        multipleSeriesRenderer.setYLabels(10);
        multipleSeriesRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        multipleSeriesRenderer.setChartTitle("");
        multipleSeriesRenderer.setShowLegend(false);
        multipleSeriesRenderer.clearXTextLabels();

        // Zoom and pan are allowed on y only, so x stays fixed to the index range.
        multipleSeriesRenderer.setZoomEnabled(false,true);
        multipleSeriesRenderer.setPanEnabled(false, true);
        multipleSeriesRenderer.setInScroll(false);
        multipleSeriesRenderer.setZoomButtonsVisible(false);
        multipleSeriesRenderer.setShowCustomTextGrid(false);

        // The X labels are point indices (0-500); they are drawn in the background colour, as the
        // screen's Start / Center / Stop boxes label the axis in frequency.
        if(theme==0) multipleSeriesRenderer.setXLabelsColor(Color.BLACK);
        else multipleSeriesRenderer.setXLabelsColor(Color.WHITE);

        // The center line is renderer 0 and the live trace renderer 1, matching the dataset's
        // series order.
        mRender_centerline = new XYSeriesRenderer();
        mRender_centerline.setShowLegendItem(false);
        mRender_centerline.setLineWidth(4.0f);
        mRender_centerline.setColor(Color.parseColor("#DD5EFF00"));	//Center Line
        multipleSeriesRenderer.addSeriesRenderer(mRender_centerline);

        mRenderer = new XYSeriesRenderer();	    //Spectrum
        if(theme==0) mRenderer.setColor(Color.YELLOW);//yellow
        else mRenderer.setColor(Color.BLACK);

        mRenderer.setLineWidth(2f);
        mRenderer.setShowLegendItem(false);
        mRenderer.setDisplayChartValues(false);
        mRenderer.setAnnotationsTextSize(20f);
        mRenderer.setAnnotationsColor(Color.RED);

        multipleSeriesRenderer.addSeriesRenderer(mRenderer);

        // Called only after renderer 1 exists, because set_theme recolours it.
        set_theme(theme);	//Background, Grid 색상 Setting

        // Renderer 2; updateChart and setIsLimitLine switch its colour between green and red.
        mRenderer_limit = new XYSeriesRenderer();
        mRenderer_limit.setColor(Color.GREEN);
        mRenderer_limit.setShowLegendItem(false);
        mRenderer_limit.setDisplayChartValues(true);
        mRenderer_limit.setLineWidth(3.0f);
        mRenderer_limit.setHighlighted(true);
        mRenderer_limit.setAnnotationsTextSize(30f);
        mRenderer_limit.setAnnotationsTextAlign(Paint.Align.RIGHT);
        mRenderer_limit.setChartValuesTextSize(30f);
        mRenderer_limit.setChartValuesTextAlign(Paint.Align.LEFT);
        mRenderer_limit.setAnnotationsColor(Color.parseColor("#00FF00"));
        multipleSeriesRenderer.addSeriesRenderer(mRenderer_limit);

        mRenderer_min = new XYSeriesRenderer();
        mRenderer_min.setColor(Color.rgb(102, 255, 102));	//Min trace 색상
        mRenderer_min.setLineWidth(1.5f);
        mRenderer_min.setShowLegendItem(false);
        mRenderer_min.setDisplayChartValues(false);
        mRenderer_min.setPointStyle(PointStyle.POINT);
        mRenderer_min.setAnnotationsTextSize(20f);
        mRenderer_min.setAnnotationsColor(Color.RED);
        multipleSeriesRenderer.addSeriesRenderer(mRenderer_min);

        mRenderer_max = new XYSeriesRenderer();
        mRenderer_max.setColor(Color.rgb(255, 153, 2));	//Max trace 색상
        mRenderer_max.setLineWidth(1.5f);
        mRenderer_max.setShowLegendItem(false);
        mRenderer_max.setDisplayChartValues(false);
        mRenderer_max.setPointStyle(PointStyle.POINT);
        mRenderer_max.setAnnotationsTextSize(20f);
        mRenderer_max.setAnnotationsColor(Color.RED);
        multipleSeriesRenderer.addSeriesRenderer(mRenderer_max);

        // Marker renderers draw only annotations; updateChart resets their colour and size on each
        // sweep.
        for(int i = 0 ;i < 6 ; i++){
            mRenderer_marker[i]=new XYSeriesRenderer();
            mRenderer_marker[i].setAnnotationsTextSize(30f);
            mRenderer_marker[i].setAnnotationsColor(Color.parseColor("#FFFFFF"));
            multipleSeriesRenderer.addSeriesRenderer(mRenderer_marker[i]);
        }

        // for Gate Delay
        mRenderer_gatedelay = new XYSeriesRenderer();
        // Gate lines start at width 4, and the gate setters narrow them to 2 when they draw.
        mRenderer_gatedelay.setColor(Color.rgb(0, 176, 255));
        mRenderer_gatedelay.setLineWidth(4.0f);
        mRenderer_gatedelay.setShowLegendItem(false);
        mRenderer_gatedelay.setDisplayChartValues(false);
        mRenderer_gatedelay.setPointStyle(PointStyle.POINT);
        multipleSeriesRenderer.addSeriesRenderer(mRenderer_gatedelay);


        // for Gate Length
        mRenderer_gatelength = new XYSeriesRenderer();
        mRenderer_gatelength.setColor(Color.rgb(255, 153, 2));
        mRenderer_gatelength.setLineWidth(4.0f);
        mRenderer_gatelength.setShowLegendItem(false);
        mRenderer_gatelength.setDisplayChartValues(false);
        mRenderer_gatelength.setPointStyle(PointStyle.POINT);
        multipleSeriesRenderer.addSeriesRenderer(mRenderer_gatelength);

        // for Gate Delay2
        mRenderer_gatedelay2nd = new XYSeriesRenderer();
        mRenderer_gatedelay2nd.setColor(Color.rgb(0, 200, 255));
        mRenderer_gatedelay2nd.setLineWidth(4.0f);
        mRenderer_gatedelay2nd.setShowLegendItem(false);
        mRenderer_gatedelay2nd.setDisplayChartValues(false);
        mRenderer_gatedelay2nd.setPointStyle(PointStyle.POINT);
        multipleSeriesRenderer.addSeriesRenderer(mRenderer_gatedelay2nd);


        // for Gate Length2
        mRenderer_gatelength2nd = new XYSeriesRenderer();
        mRenderer_gatelength2nd.setColor(Color.rgb(255, 200, 2));
        mRenderer_gatelength2nd.setLineWidth(4.0f);
        mRenderer_gatelength2nd.setShowLegendItem(false);
        mRenderer_gatelength2nd.setDisplayChartValues(false);
        mRenderer_gatelength2nd.setPointStyle(PointStyle.POINT);
        multipleSeriesRenderer.addSeriesRenderer(mRenderer_gatelength2nd);

    }

    /**
     * Recolours axes, grid, background and the live trace (renderer 1) for theme 0 (dark) or 1
     * (light). Any other value changes no colours but is still stored as the marker colour index.
     */
    public void set_theme(int theme) {
        Log.d(TAG, "set_theme = " + theme);
        marker_colorno=theme;

        if(theme==0)
        {
            multipleSeriesRenderer.setAxesColor(Color.LTGRAY);	//Scope title 등 색상 설정
            multipleSeriesRenderer.setGridColor(Color.LTGRAY);	//Scope grid 색상 설정
            multipleSeriesRenderer.setBackgroundColor(Color.BLACK);	//GraphicalView 배경 색상 설정
            multipleSeriesRenderer.setMarginsColor(Color.BLACK);	//GraphicalView 배경 색상 설정
            multipleSeriesRenderer.getSeriesRendererAt(1).setColor(Color.YELLOW);	//Scope trace 색상 설정
            multipleSeriesRenderer.setYLabelsColor(0, Color.LTGRAY);	//Scope title 색상 설정
        }
        else if(theme==1)
        {
            multipleSeriesRenderer.setAxesColor(Color.BLACK);	//Scope title 등 색상 설정
            multipleSeriesRenderer.setGridColor(Color.DKGRAY);	//Scope grid 색상 설정
            multipleSeriesRenderer.setBackgroundColor(Color.WHITE);	//GraphicalView 배경 색상 설정
            multipleSeriesRenderer.setMarginsColor(Color.WHITE);	//GraphicalView 배경 색상 설정
            multipleSeriesRenderer.getSeriesRendererAt(1).setColor(Color.BLACK);	//Scope trace 색상 설정
            multipleSeriesRenderer.setLabelsColor(Color.BLACK);	//Scope 좌측 title 색상 설정
            multipleSeriesRenderer.setYLabelsColor(0, Color.BLACK);	//Scope 우측 title 색상 설정
        }

    }

    /**
     * Drawing path for one sweep. It shares its lock with drawStored, which calls it while already
     * holding that lock.
     */
    public synchronized void updateChart(Trace data_temp) {
        if(data_temp==null) return;
        // Live sweeps are dropped while held or rewinding; drawStored clears both flags around its
        // own call.
        if(mHold || mRewindMode) return;

        List<String> tdata = data_temp.getTdata();

        // Every point is parsed once before anything is written, so one bad value drops the whole
        // sweep and leaves the arrays and chart as they were.
        try
        {
            for(int i = 0; i < tdata.size(); i++)
            {
                Double.parseDouble(tdata.get(i).toString());
            }
        }
        catch (Exception e)
        {
            Log.e(TAG,"NumberFormatException");
            Log.e(TAG,e.toString());
            return;
        }
        // the first traces after a reset only seed the min and max data
        if(isMinFirst){
            // Example: after setminmax_reset, sweep 1 seeds data_min, sweep 2 seeds data_max, and
            // sweep 3 is the first one drawn. Neither seeding sweep repaints the chart.
            for(int i = 0; i < tdata.size(); i++) {
                data[i] = Double.parseDouble(tdata.get(i).toString());
                data_min[i] = data[i];
            }
            isMinFirst = false;
            return;
        }

        if(isMaxFirst){
            for(int i = 0; i < tdata.size(); i++) {
                data[i] = Double.parseDouble(tdata.get(i).toString());
                data_max[i] = data[i];
            }
            isMaxFirst = false;
            return;
        }

        if(mHold==false) {
            mSeries.clear();
            mSeries_max.clear();
            mSeries_min.clear();
        }

        // Points are plotted at x equal to their index. data keeps every point even while the live
        // trace is hidden, so markers on it still read values.
        for(int i = 0; i < tdata.size(); i++) {
            try {
                data[i] = Double.parseDouble(tdata.get(i).toString());
            }catch (Exception e) {
                Log.d(TAG," > "+e.toString());
                e.printStackTrace();
            }

            if(mCW_graph) mSeries.add(i, data[i]);
            // Hold values change only while their trace is shown, so a hidden min or max trace
            // keeps its old values.
            if(mMin_graph) {
                if(data[i] < data_min[i]){
                    data_min[i] = data[i];
                }
                mSeries_min.add(i, data_min[i]);
            }
            if(mMax_graph) {
                if(data[i] > data_max[i]){
                    data_max[i] = data[i];
                }
                mSeries_max.add(i, data_max[i]);
            }
        }

        // checkAlwaysP runs only when some marker follows the peak; otherwise the default 250
        // entries are never read.
        boolean tmpAlways= false;
        for(boolean tmpBoolean: isMarkerAlwaysP) {
            if(tmpBoolean) {
                tmpAlways= true;
                break;
            }
        }

        int[] peakvalue = {250,250,250};
        if(tmpAlways) peakvalue = checkAlwaysP();

        //***********************************    Marker    ****************************************

        mSeries.clearAnnotations();
        double MarkerY = 0;
        // Marker series are rebuilt from nothing on every sweep; the live trace's ▼ symbols were
        // cleared just above.
        for(int i = 0; i < 6; i++) {
            mSeries_marker[i].clear(); // all series clear
            mSeries_marker[i].clearAnnotations(); // all annotations clear

            // An enabled marker puts ▼ on its trace at its x index and its label on its own series
            // 2 units higher. With always-peak it first moves to that trace's peak, e.g.
            // peakvalue[2] for the max trace.
            if (isMarkerEnable[i]) {//checking if marker(n) is enable
                switch (isMarkerOnTrace[i]) {
                    case MARKER_ON_CW:
                        //always peak 설정되어 있으면 peak 위치에 표시되도록
                        if(isMarkerAlwaysP[i]) mMarkerXvalue[i]=peakvalue[0];
                        MarkerY = data[mMarkerXvalue[i]];
                        mSeries.addAnnotation("▼", mMarkerXvalue[i], MarkerY);
                        break;
                    case MARKER_ON_MIN:
                        //always peak 설정되어 있으면 peak 위치에 표시되도록
                        if(isMarkerAlwaysP[i]) mMarkerXvalue[i]=peakvalue[1];
                        MarkerY = data_min[mMarkerXvalue[i]];
                        mSeries_min.addAnnotation("▼", mMarkerXvalue[i], MarkerY);
                        break;
                    case MARKER_ON_MAX:
                        //always peak 설정되어 있으면 peak 위치에 표시되도록
                        if(isMarkerAlwaysP[i]) mMarkerXvalue[i]=peakvalue[2];
                        MarkerY= data_max[mMarkerXvalue[i]];
                        mSeries_max.addAnnotation("▼", mMarkerXvalue[i], MarkerY);
                        break;
                }// end of switch
                mSeries_marker[i].add(mMarkerXvalue[i], MarkerY);
                mSeries_marker[i].addAnnotation("M" + (i + 1), mMarkerXvalue[i], MarkerY + 2);  // marker label above the point
            }
            // Styling is applied to all six markers, enabled or not, so a change of active marker
            // shows on the next drawn sweep.
            if(i==isActivedMarkerNo) {//Active marker is green colored
                mRenderer_marker[i].setAnnotationsColor(Color.parseColor("#00FF00"));
                mRenderer_marker[i].setAnnotationsTextSize(40f);
            }
            else {
                mRenderer_marker[i].setAnnotationsColor(Color.parseColor(marker_color[marker_colorno]));
                mRenderer_marker[i].setAnnotationsTextSize(30f);
            }
        }// end of for
        //***********************************  End of Marker ****************************************

        //limitline - send message
        mSeries_limit.clear();
        mSeries_limit.clearAnnotations();
        // Stored on every sweep, even with the limit line off, so the alarm timer has a current
        // value as soon as it starts.
        mMaxTraceData = data_temp.getmMaxTraceData();

        // Compares the sweep's reported maximum, not the parsed points, with mLimit. In mode 1 the
        // result goes to the handler; in other modes renderer 2, the limit line, turns red or
        // green.
        if(isLimitLine)
        {
            //limitline 초과되면 그래프 색 빨간색으로 표시
            if(data_temp.getmMaxTraceData() > mLimit) {
                if(mMeasureMode == 1)
                    makeMessage(true);
                else
                {
                    multipleSeriesRenderer.getSeriesRendererAt(2).setColor(Color.RED);
                }
            }
            else {
                if(mMeasureMode == 1)
                    makeMessage(false);
                else
                {
                    multipleSeriesRenderer.getSeriesRendererAt(2).setColor(Color.GREEN);
                }
            }

            // Only modes 0 and 2 draw the line, as two points spanning x 0 to 500; mode 1 shows
            // none.
            if(mMeasureMode == 0){
                mSeries_limit.add(0,mLimit_rssi);
                mSeries_limit.add(500,mLimit_rssi);
                mSeries_limit.addAnnotation("",0,mLimit_rssi);
            }
            if(mMeasureMode == 2){
                mSeries_limit.add(0,mLimit_peak);
                mSeries_limit.add(500,mLimit_peak);
            }
        }

        // Needs getGraphicalView to have been called, as do all the other repaints here.
        mGraphicalView.repaint();
        if (mDebugFps != null) mDebugFps.onChartUpdate();
    }

    /** Draws a sweep of the ONA family, which keeps its points in its own Trace type. */
    public void updateChart(soltetec.viavi.com.eagleeye.ona800.GoTest.Trace data_temp) {
        // The sweep's points and maximum are put into a legacy Trace and drawn through the locked
        // overload above, so hold and rewind apply to it as well.
        if(data_temp==null) return;
        Trace t = new Trace();
        t.setTdata(data_temp.getTdata());
        t.setmMaxTraceData(data_temp.getmMaxTraceData());
        updateChart(t);
    }

    /**
     * Draws a stored sweep (rewind, history) at once, whatever the hold and rewind state: a reset
     * min/max hold is seeded from it instead of swallowing it.
     */
    protected synchronized void drawStored(List<String> tdata) {
        // The parse loop checks every point and finds their maximum, which the limit check and the
        // alarm then use. Example: "-60", "-42", "-75" give -42; the -200 start lies below any
        // real level.
        if (tdata == null || tdata.isEmpty()) return;
        float max = -200F;
        try {
            for (int i = 0; i < tdata.size(); i++) {
                double v = Double.parseDouble(tdata.get(i));
                if (isMinFirst) data_min[i] = v;
                if (isMaxFirst) data_max[i] = v;
                max = Math.max(max, (float) v);
            }
        } catch (Exception e) {
            Log.e(TAG, "stored sweep not drawn: " + e);
            return;
        }
        // Clearing both flags here stops updateChart from spending this sweep on seeding.
        isMinFirst = false;
        isMaxFirst = false;
        Trace t = new Trace();
        t.setTdata(new ArrayList<String>(tdata));
        t.setmMaxTraceData(max);
        // Hold and rewind are lifted only for this call and restored right after. The held lock
        // keeps live updateChart calls waiting meanwhile.
        boolean hold = mHold, rewind = mRewindMode;
        mHold = false;
        mRewindMode = false;
        updateChart(t);
        mHold = hold;
        mRewindMode = rewind;
    }

    /** While on, live traces are not drawn; stored sweeps are drawn through drawStored. */
    public void setRewindMode(boolean on) {
        mRewindMode = on;
    }

    /**
     * Both hold traces restart, so the next two live sweeps seed min and then max and are not
     * drawn.
     */
    public void setminmax_reset() {
        setMin_reset();
        setMax_reset();
    }

    /**
     * 0 = the small inset chart, 1 = the full-size chart.
     */
    public void setGridSize(int size) {
        // Any size other than 0 gets the full-size labels and margins; the margins are top, left,
        // bottom, right.
        multipleSeriesRenderer.setLabelsTextSize(size == 0 ? 15f : 30f);
        multipleSeriesRenderer.setMargins(size == 0 ? new int[]{20, 60, 10, 20} : new int[]{60, 115, 50, 50});
        mGraphicalView.repaint();
    }

    public void setmMeasureMode(int mode, int pos, boolean fullSpec) {
        setmMeasureMode(mode, pos);
    }

    public void setmMeasureMode(int mode, boolean fullSpec) {
        // Keeps the current tracking position, so in mode 2 the peak search window stays where it
        // was.
        setmMeasureMode(mode, mTrackingPos);
    }

    /**
     * Repaints; with the limit line on (setIsLimitLine) and limitOn, the limit line of modes 0 and
     * 2 is redrawn at the current limit, so a held chart shows a changed limit.
     */
    public void refreshChart(boolean limitOn) {
        // The limit colour is left as it was; only updateChart and setIsLimitLine change it. In
        // mode 1 this clears the line, in line with updateChart, which never draws it there.
        mSeries_limit.clear();
        if (limitOn && isLimitLine && mMeasureMode != 1) {
            int limit = mMeasureMode == 2 ? mLimit_peak : mLimit_rssi;
            mSeries_limit.add(0, limit);
            mSeries_limit.add(500, limit);
        }
        mGraphicalView.repaint();
    }

    /** Draws a stored sweep of a clearance run. */
    public void updateChart_forClerance(ArrayList<String> tdata) {
        // Replays through drawStored, so hold and rewind do not block it.
        drawStored(tdata);
    }

    /**
     * Draws the sweep with its saved marker (0 to 5) at its saved position.
     */
    public void updateChart_forCleranceMode(ArrayList<String> tdata, int markerNo, int markerPos) {
        // An out-of-range marker number only skips the position change. The saved position shows
        // only if that marker is enabled, and always-peak would move it to the peak.
        if (markerNo >= 0 && markerNo < 6) mMarkerXvalue[markerNo] = markerPos;
        drawStored(tdata);
    }

    public void clearChart() {
        // Gate lines and the center line are kept. Because the holds are reset, the chart stays
        // empty until the third live sweep after this, or until drawStored draws one.
        mSeries.clear();
        mSeries.clearAnnotations();
        mSeries_min.clear();
        mSeries_max.clear();
        mSeries_limit.clear();
        for (int i = 0; i < 6; i++) {
            mSeries_marker[i].clear();
            mSeries_marker[i].clearAnnotations();
        }
        setminmax_reset();
        mGraphicalView.repaint();
    }

    public void clearXAxis() {
        multipleSeriesRenderer.clearXTextLabels();
        mGraphicalView.repaint();
    }

    /**
     * Reads the drawn max series rather than data_max, so it expects 501 points there. That holds
     * only after a drawn 501-point sweep with the max trace shown.
     */
    public List getMaxtrace(){
        List<String> result = new ArrayList<String>();
        for(int i=0;i<501;i++)
            result.add(String.valueOf(mSeries_max.getY(i)));
        return result;
    }
    /**
     * Same as getMaxtrace, but for the drawn min series.
     */
    public List getMintrace(){
        List<String> result = new ArrayList<String>();
        for(int i=0;i<501;i++)
            result.add(String.valueOf(mSeries_min.getY(i)));
        return result;
    }

    /**
     * Finds the peak x index of the live, min and max data within one window and stores them in
     * peakData_eachChart. The window is the whole sweep, except in mode 2 when span and channel
     * bandwidth differ; then it is the bandwidth centered on mTrackingPos.
     */
    public int[] checkAlwaysP(){
        double peakY = data[0];
        int start = 0;
        int stop = 500;
        if(mMeasureMode == 2)
        {
            if(mSpan == mCHbw) {
                start = 0;
                stop = 500;
            }
            else {
                // search only the channel bandwidth around the tracking position
                int bwIndex = (int) ( (double)mCHbw/(double)mSpan * 501 / 2 );
                start = mTrackingPos - bwIndex;
                stop =  mTrackingPos + bwIndex;

                // A window crossing an edge is cut at 0 or 500; e.g. tracking 30 with half-width
                // 50 gives 0 to 80.
                if(start <= 0){
                    start = 0;
                }
                if(stop >= 500){
                    stop = 500;
                }

                Log.d(TAG,"BW ---> " + mCHbw+ " / bwIndex = " + bwIndex+ " / startIndex = " + start+ " / stoptIndex = " + stop);

            }
            if(mTrackingPos <= 0) {
                mTrackingPos = 0;
            }
            if(mTrackingPos >= 500) {
                mTrackingPos = 500;
            }
            // In mode 2 the live search starts from the level at the tracking point; otherwise it
            // starts from the first point.
            peakY = data[mTrackingPos];
        }


        // Because of <=, later equal values win, so among equal peaks the highest index is kept.
        for(int i = start;i <= stop; i++) {
            if(peakY <= data[i]){
                peakData_eachChart[0] = i;
                peakY = data[i];
            }
        }

        // Seeded with the window's first point, so slot 1 always lands inside the window. Slot 2
        // below works the same way.
        double peakY2 = data_min[start];
        for(int i = start;i <= stop; i++) {
            if(peakY2 <= data_min[i]){
                peakData_eachChart[1] = i;
                peakY2 = data_min[i];
            }
        }

        double peakY3 = data_max[start];
        for(int i = start;i <= stop; i++) {
            if(peakY3 <= data_max[i]){
                peakData_eachChart[2] = i;
                peakY3 = data_max[i];
            }
        }

        if (mDebugFps != null) mDebugFps.setPeakSearchInfo("peak search " + start + " to " + stop + ": " + peakData_eachChart[0] + " / " + peakData_eachChart[1] + " / " + peakData_eachChart[2]);
        // The shared array is returned, so a caller holding it sees the results of later searches.
        return peakData_eachChart;
    }

    /**
     * Top is max and bottom is ten steps lower: max 0 with step 10 gives -100 to 0.
     */
    public void setYAxis(float max, float step) {
        multipleSeriesRenderer.setYAxisMax((float) max);
        multipleSeriesRenderer.setYAxisMin((float) (max - step*10));
        multipleSeriesRenderer.setYLabels(10);
        multipleSeriesRenderer.setYLabelsAngle(step);
        mGraphicalView.repaint();
    }

    /**
     * Only stores the value; the line moves on the next updateChart or refreshChart(true). mLimit
     * changes too, so the colour check and the alarm use this value whichever mode it was filed
     * under.
     */
    public void setLimitline(int limit) {
        mLimit = limit;

        Log.d(TAG,"setLimitline ("+mMeasureMode +")------> "+limit);
        if(mMeasureMode == 1)
            mLimit_chp = limit;
        else if(mMeasureMode == 2)
            mLimit_peak = limit;
        else
            mLimit_rssi = limit;
    }

    public void setSpan(float span) {
        mSpan = span;
    }

    /**
     * Renderer 0, the center line, is recoloured and its series emptied on each call. Only mode 0
     * redraws the line at pos, while modes 1 and 2 also set its width to 0.
     */
    public void setmMeasureMode(int mode, int pos){
        mMeasureMode = mode;

        Log.d(TAG,"$$$$$$$$$$ setmMeasureMode==mMeasureMode >> = "+mMeasureMode);
        Log.d(TAG,"$$ pos >> = "+pos);
        mSeries_centerline.clear();
        multipleSeriesRenderer.getSeriesRendererAt(0).setColor(Color.parseColor("#D6587EAF")); 	//Center Line

        switch(mMeasureMode) {
            case 0:
                // keep the center line inside the chart at both edges
                float center = pos == 0 ? 0.5f : pos == 500 ? 499.5f : pos;
                mRender_centerline.setLineWidth(4f);    //for Center Line
                // The line runs from -180 to 30, beyond the default y range, so it spans the full
                // height; e.g. pos 500 is drawn at x 499.5.
                mSeries_centerline.add(center, -180);
                mSeries_centerline.add(center, 30);
                break;

            case 1:
                mRender_centerline.setLineWidth(0f);    //for Center Line
                break;
            case 2:
                mRender_centerline.setLineWidth(0f);    //for Center Line
                // Read by checkAlwaysP, and reused by setmMeasureMode(mode, fullSpec).
                mTrackingPos = pos;
                break;
            default:
                break;
        }

        mGraphicalView.repaint();
    }

    //Zero Span Time 변경되면
    public void setZeroSpanTime(double span) {
        m_fZeroSpanTime = span;
    }

    /**
     * Converts the delay to x = 500 * gatedelay * 0.1, e.g. 2 gives 100, and draws a vertical line
     * from -200 to 60 when gateon. With gateon false the line is only cleared, and none of the
     * gate setters repaint.
     */
    public void setGateDelay(double gatedelay, boolean gateon) {
        mSeries_gatedelay.clear();
        double tmpValue = 0;

        if(m_fZeroSpanTime == 0) m_fZeroSpanTime = 10;
        tmpValue = 500 * gatedelay * 0.100;
        try {
            m_fGateDelay = tmpValue;
            // A zero delay is moved to 0.2, just right of x 0.
            if(m_fGateDelay==0) m_fGateDelay = 0.2;
            if(gateon)
            {
                mRenderer_gatedelay.setLineWidth(2f);
                mSeries_gatedelay.add(m_fGateDelay, -200);
                mSeries_gatedelay.add(m_fGateDelay, 60);
            }
            Log.d(TAG, "setGateDelay ---> " + gatedelay + " / " + m_fGateDelay);
        }catch (Exception e){
            Log.d(TAG, e.toString());
        }
    }

    /**
     * The second gate's delay line, using the same conversion as setGateDelay.
     */
    public void setGateDelay2nd(double gatedelay, boolean gateon) {
        mSeries_gatedelay2nd.clear();
        double tmpValue = 0;

        if(m_fZeroSpanTime == 0) m_fZeroSpanTime = 10;
        tmpValue = 500 * gatedelay * 0.100;
        try {
            m_fGateDelay2nd = tmpValue;
            if(m_fGateDelay2nd==0) m_fGateDelay2nd = 0.2;
            if(gateon)
            {
                mRenderer_gatedelay2nd.setLineWidth(2f);
                mSeries_gatedelay2nd.add(m_fGateDelay2nd, -200);
                mSeries_gatedelay2nd.add(m_fGateDelay2nd, 60);
            }
            Log.d(TAG, "setGateDelay2nd ---> " + gatedelay + " / " + m_fGateDelay2nd);
        }catch (Exception e){
            Log.d(TAG, e.toString());
        }
    }

    /**
     * x = 500 * zerospan * 0.1 * gatedelay, so gatedelay acts as a fraction: zerospan 10 with
     * gatedelay 0.5 gives 250.
     */
    public void setGateDelayRatio(double zerospan, double gatedelay, boolean gateon) {
        mSeries_gatedelay.clear();
        double tmpValue = 0;

        if(m_fZeroSpanTime == 0) m_fZeroSpanTime = 10;
        tmpValue = 500 * zerospan * 0.100 * gatedelay;
        try {
            m_fGateDelay = tmpValue;
            if(m_fGateDelay==0) m_fGateDelay = 0.2;
            if(gateon)
            {
                mRenderer_gatedelay.setLineWidth(2f);
                mSeries_gatedelay.add(m_fGateDelay, -200);
                mSeries_gatedelay.add(m_fGateDelay, 60);
            }
            Log.d(TAG, "ratio setGateDelay ---> " + zerospan + " / " + m_fGateDelay);
        }catch (Exception e){
            Log.d(TAG, e.toString());
        }
    }

    /**
     * The second gate's counterpart of setGateDelayRatio.
     */
    public void setGateDelay2ndRatio(double zerospan, double gatedelay, boolean gateon) {
        mSeries_gatedelay2nd.clear();
        double tmpValue = 0;

        if(m_fZeroSpanTime == 0) m_fZeroSpanTime = 10;
        tmpValue = 500 * zerospan * 0.100 * gatedelay;
        try {
            m_fGateDelay2nd = tmpValue;
            if(m_fGateDelay2nd==0) m_fGateDelay2nd = 0.2;
            if(gateon)
            {
                mRenderer_gatedelay2nd.setLineWidth(2f);
                mSeries_gatedelay2nd.add(m_fGateDelay2nd, -200);
                mSeries_gatedelay2nd.add(m_fGateDelay2nd, 60);
            }
            Log.d(TAG, "ratio setGateDelay2nd ---> " + zerospan + " / " + m_fGateDelay2nd);
        }catch (Exception e){
            Log.d(TAG, e.toString());
        }
    }

    public void clearGateDelay2nd()
    {
        // Clears both lines of the second gate and leaves the first gate alone.
        mSeries_gatedelay2nd.clear();
        mSeries_gatelength2nd.clear();
    }

    /** The ONA screens' name for setGateDelay: the first gate's delay line. */
    public void setGateDelay1st(double gatedelay, boolean gateon) {
        setGateDelay(gatedelay, gateon);
    }

    /**
     * Also clears the flag that isGateLengthOn reads.
     */
    public void clearAllGateSeries()
    {
        mSeries_gatedelay.clear();
        mSeries_gatelength.clear();
        clearGateDelay2nd();
        isGateLengthEnable = false;
    }

    /**
     * Uses the same conversion as setGateDelay, e.g. 10 gives 500. The flag read by isGateLengthOn
     * follows gateon and is shared with the second gate.
     */
    public void setGateLength(double gatelength, boolean gateon) {
        mSeries_gatelength.clear();
        double tmpValue = 0;

        if(m_fZeroSpanTime == 0) m_fZeroSpanTime = 10;
        tmpValue = 500 * gatelength * 0.100;
        try {
            m_fGateLength = tmpValue;
            if(m_fGateLength==500) m_fGateDelay = 499.8;
            if(m_bDualGate && m_fGateLength==500) m_fGateDelay = 499.8;
            if(gateon) {
                mRenderer_gatelength.setLineWidth(2f);
                mSeries_gatelength.add(m_fGateLength, -200);
                mSeries_gatelength.add(m_fGateLength, 60);
                isGateLengthEnable = true;
            }
            else
                isGateLengthEnable = false;
            Log.d(TAG, "setGateLength ---> " + gatelength + " / " + m_fGateLength);
        }catch (Exception e)
        {
            Log.d(TAG,e.toString());
        }
    }

    /**
     * The second gate's counterpart of setGateLength.
     */
    public void setGateLength2nd(double gatelength, boolean gateon) {
        mSeries_gatelength2nd.clear();
        double tmpValue = 0;

        if(m_fZeroSpanTime == 0) m_fZeroSpanTime = 10;
        tmpValue = 500 * gatelength * 0.100;
        try {
            m_fGateLength2nd = tmpValue;
            if(m_fGateLength2nd==500) m_fGateDelay2nd = 499.8;
            if(m_bDualGate && m_fGateLength2nd==500) m_fGateDelay2nd = 499.8;
            if(gateon) {
                mRenderer_gatelength2nd.setLineWidth(2f);
                mSeries_gatelength2nd.add(m_fGateLength2nd, -200);
                mSeries_gatelength2nd.add(m_fGateLength2nd, 60);
                isGateLengthEnable = true;
            }
            else
                isGateLengthEnable = false;
            Log.d(TAG, "setGateLength2nd ---> " + gatelength + " / " + m_fGateLength2nd);
        }catch (Exception e)
        {
            Log.d(TAG,e.toString());
        }
    }

    /**
     * x = 500 * gatelength * 0.1 * zerospan, capped at 500: zerospan 10 with gatelength 1.2 gives
     * 600, which is drawn at 500.
     */
    public void setGateLengthRatio(double zerospan, double gatelength, boolean gateon) {
        mSeries_gatelength.clear();
        double tmpValue = 0;

        if(m_fZeroSpanTime == 0) m_fZeroSpanTime = 10;

        try {
            Log.d(TAG, "ratio setGateLength ---> " + zerospan + " / " + m_fGateLength + " / " + gatelength);

            tmpValue = 500 * gatelength * 0.100 * zerospan;
            m_fGateLength = tmpValue;

            if(m_fGateLength>=500) m_fGateLength = 500;

            if(gateon) {
                mRenderer_gatelength.setLineWidth(2f);
                mSeries_gatelength.add(m_fGateLength, -200);
                mSeries_gatelength.add(m_fGateLength, 60);
                isGateLengthEnable = true;
            }
            else
                isGateLengthEnable = false;
            Log.d(TAG, "ratio setGateLength ---> " + zerospan + " / " + m_fGateLength);
        }catch (Exception e)
        {
            Log.d(TAG,e.toString());
        }
    }

    /**
     * The second gate's counterpart of setGateLengthRatio, with the same cap at 500.
     */
    public void setGateLength2ndRatio(double zerospan, double gatelength, boolean gateon) {
        mSeries_gatelength2nd.clear();
        double tmpValue = 0;

        if(m_fZeroSpanTime == 0) m_fZeroSpanTime = 10;

        try {
            Log.d(TAG, "ratio setGateLength2nd ---> " + zerospan + " / " + m_fGateLength2nd + " / " + gatelength);

            tmpValue = 500 * gatelength * 0.100 * zerospan;
            m_fGateLength2nd = tmpValue;

            if(m_fGateLength2nd>=500) m_fGateLength2nd = 500;

            if(gateon) {
                mRenderer_gatelength2nd.setLineWidth(2f);
                mSeries_gatelength2nd.add(m_fGateLength2nd, -200);
                mSeries_gatelength2nd.add(m_fGateLength2nd, 60);
                isGateLengthEnable = true;
            }
            else
                isGateLengthEnable = false;
            Log.d(TAG, "ratio setGateLength2nd ---> " + zerospan + " / " + m_fGateLength2nd);
        }catch (Exception e)
        {
            Log.d(TAG,e.toString());
        }
    }

    public void setDualGateOnOff(boolean dualgate){
        m_bDualGate = dualgate;
    }

    /**
     * True when the most recent gate length call, for either gate, had gateon set.
     */
    public boolean isGateLengthOn() {
        return isGateLengthEnable;
    }

    /**
     * Paired with mSpan in checkAlwaysP; equal values make the mode 2 search cover the whole
     * sweep.
     */
    public void setChbw(float span) {
        mCHbw = span;
        Log.d(TAG, "setChbw = " + mCHbw);
    }

    /**
     * Acts only on a change. Turning on starts a fresh timer. Turning off stops it and resets the
     * limit state: a false message in mode 1, a green line otherwise.
     */
    public void setIsLimitLine(boolean isLimit){
        Log.d(TAG,"setIsLimitLine = "+isLimit);
        if(isLimitLine==isLimit)
        {
        }
        else
        {
            isLimitLine = isLimit;
            // Any old timer is cancelled first, so at most one alarm thread runs.
            if(limitTimer!=null)
            {
                limitTimer.cancel();
                limitTimer = null;
            }
            if(isLimitLine){
                // The timer runs on its own thread and reads fields that updateChart and the
                // setters write without locking.
                limitTimer=new Timer();
                limitTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // alarm tone rises by one step per 3 dB above the limit
                        if(mAlarmOnOff && mMaxTraceData > mLimit) {
                            // Example: a maximum of -40 with limit -50 is 10 above; 10/3 truncates
                            // to 3, so tone index 3 plays.
                            int abovedb = (int) ((mMaxTraceData - mLimit) / 3);
                            if (abovedb > 20)
                                abovedb = 20;
                            try {
                                // onFinish cancels the timer; a tick already running when it
                                // frees the pool throws here and the error is only logged.
                                mSoundPool.play(soundId_tick[abovedb], 1f, 1f, 0, 0, 1.8f);
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                            }
                        }
                    }
                }, 10, 300L);
            }
            else
            {
                if(mMeasureMode == 1)
                    makeMessage(false);
                else
                {
                    multipleSeriesRenderer.getSeriesRendererAt(2).setColor(Color.GREEN);
                }
            }
        }
    }

    public void setCW_graph_show(boolean isShow){
        mCW_graph = isShow;
        Log.d(TAG,"setCW_graph_show = "+mCW_graph);
    }
    /**
     * Hiding a hold trace also freezes it, because updateChart folds in new values only while the
     * trace is shown.
     */
    public void setMin_graph_show(boolean isShow){
        mMin_graph = isShow;
        Log.d(TAG,"setMin_graph_show = "+mMin_graph);
    }
    public void setMax_graph_show(boolean isShow){
        mMax_graph = isShow;
        Log.d(TAG,"setMax_graph_show = "+mMax_graph);
    }
    /**
     * The next live sweep seeds data_min and is not drawn; setMax_reset works the same way for
     * data_max.
     */
    public void setMin_reset(){
        isMinFirst = true;
    }
    public void setMax_reset(){
        isMaxFirst = true;
    }

    /**
     * no must be 0 to 5 and trace one of MARKER_ON_CW, MARKER_ON_MIN or MARKER_ON_MAX. Disabling
     * returns the marker to the middle, x 250, and changes show on the next sweep.
     */
    public void setMarkerEnable(int no, boolean on, int trace){
        isMarkerEnable[no] = on;
        isMarkerOnTrace[no] = trace;
        if(on==false) mMarkerXvalue[no]=250;	//peak marker 위치 250으로 이동
        Log.d(TAG,"setMarkerEnable no = "+no+" / enable = "+on+" / TraceNo = "+trace);
    }

    public int getTraceno(int markerno)
    {
        return isMarkerOnTrace[markerno];
    }

    /**
     * A marker with always-peak moves to its trace's peak on every drawn sweep. no 7 is ignored;
     * other values must be 0 to 5.
     */
    public void setMarkerAlwaysP(int no, boolean on){
        if(no==7) return;
        isMarkerAlwaysP[no] = on;
        Log.d(TAG,"setMarkerAlwaysP no = "+no+" / enable = "+on);
    }

    public void setActiveMarker(int no){
        isActivedMarkerNo=no;
        Log.d(TAG,"setActiveMarker no = "+no);
    }
    /**
     * Marker x index, 0 to 500; an always-peak marker overwrites it on the next sweep.
     */
    public void setActiveMarkerXvalue(int no, int value){
        mMarkerXvalue[no]=value;
    }
    public int getActiveMarkerXvalue(int no){
        return mMarkerXvalue[no];
    }

    /**
     * These are the live hold arrays themselves, and their entries are null until the first
     * seeding sweep.
     */
    public Double[] getMinData(){
        return data_min;
    }

    public Double[] getMaxData(){
        return data_max;
    }

    public void setAlarmOnOff(boolean on){
        mAlarmOnOff = on;
    }

    /**
     * type 0 is live, 1 min, 2 max; entries are 0 until checkAlwaysP has run.
     */
    public int getPeakData_eachChart(int type) {
        return peakData_eachChart[type];
    }

    /**
     * While held, live sweeps are ignored, but drawStored still draws.
     */
    public void setSpectrumHold(boolean state) {
        mHold = state;
    }
    public boolean isSpectrumHold()  {return mHold;}

    public void setDebugFps(MapsFPS fps){
        mDebugFps = fps;
    }

    public void refreshChart() {
        mGraphicalView.repaint();
    }

    /**
     * Also sets the y range back to -100 to 0, undoing setYAxis.
     */
    public void changeXRange(double rangeX) {
        multipleSeriesRenderer.setRange(new double[] { 0, rangeX, -100, 0});
        mGraphicalView.repaint();
    }

    public void setTargetType(String str){
        mTargetType = str;
    }

    /**
     * Stops the alarm timer and frees the tone pool.
     */
    public void onFinish() {
        try{
            if(limitTimer!=null)
            {
                limitTimer.cancel();
                limitTimer = null;
            }
            // After this the object can no longer play tones, so this should be the last call made
            // on it.
            soundId_tick = null;
            mSoundPool.release();
            mSoundPool = null;

        }catch(Exception e){
            e.getStackTrace();
        }
    }

}
