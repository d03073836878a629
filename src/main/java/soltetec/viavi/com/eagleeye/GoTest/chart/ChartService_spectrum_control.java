/*
 * Drives a live spectrum line chart built on AChartEngine. It draws a current trace and optional
 * running minimum and maximum traces over 501 points, plus six markers, a limit line, a center
 * line and up to two pairs of gate delay and gate length lines. Callers must run
 * setXYMultipleSeriesDataset, then setXYMultipleSeriesRenderer, then getGraphicalView before
 * updateChart or any setter that repaints, because those calls build the series, their renderers
 * and the view. Each updateChart folds one Trace into the min and max arrays, places the markers
 * (on the peak via checkAlwaysP when asked) and flags a limit crossing, either by recoloring the
 * limit line or by posting a Handler message. While the limit line is on, a Timer plays one of 21
 * preloaded tones whose index grows with how far the trace maximum is above the limit.
 */
package soltetec.viavi.com.eagleeye.GoTest.chart;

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

import soltetec.viavi.com.eagleeye.GoTest.Trace;
import soltetec.viavi.com.eagleeye.R;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartService_spectrum_control {
    private String TAG = "EAGLEEYE_ChartService";


    private XYMultipleSeriesRenderer multipleSeriesRenderer ;
    private XYMultipleSeriesDataset multipleSeriesDataset ;

    /**
     * AChartEngine pairs each series with the renderer at the same index, so the add order in
     * setXYMultipleSeriesDataset and setXYMultipleSeriesRenderer must match: 0 center line, 1
     * trace, 2 limit, 3 min, 4 max, 5 to 10 markers, 11 to 14 gate lines. set_theme and
     * updateChart reach renderers 0, 1 and 2 by these indices.
     */
    private XYSeries mSeries, mSeries_centerline, mSeries_limit, mSeries_max, mSeries_min, mSeries_gatedelay, mSeries_gatelength;
    private XYSeries mSeries_gatedelay2nd, mSeries_gatelength2nd;
    private XYSeries[] mSeries_marker = new XYSeries[6];
    private XYSeriesRenderer mRenderer, mRender_centerline, mRenderer_limit, mRenderer_max, mRenderer_min,mRenderer_gatedelay,mRenderer_gatelength;
    private XYSeriesRenderer mRenderer_gatedelay2nd, mRenderer_gatelength2nd;

    private XYSeriesRenderer[] mRenderer_marker = new XYSeriesRenderer[6];
    /**
     * Per-marker state, indexed 0 to 5. isMarkerOnTrace holds a MARKER_ON_* value that picks the
     * array a marker reads. mMarkerXvalue is a point index from 0 to 500, and 250 is the center.
     */
    private boolean[] isMarkerEnable = new boolean[6];
    private boolean[] isMarkerAlwaysP= new boolean[6];
    private int[] isMarkerOnTrace= new int[6];
    private int []mMarkerXvalue = new int[6];
    /**
     * Index of the marker whose label updateChart draws larger and green.
     */
    private int isActivedMarkerNo = 0;

    private static final int MARKER_ON_CW = 0;
    private static final int MARKER_ON_MIN = 1;
    private static final int MARKER_ON_MAX = 2;

    private Context context;

    private GraphicalView mGraphicalView;

    /**
     * One slot per chart x position, 0 to 500. The slots stay null until a trace fills them.
     * data_min and data_max keep running extremes across updates.
     */
    private Double[] data = new Double[501];
    private Double[] data_max = new Double[501];
    private Double[] data_min = new Double[501];

    /**
     * After construction or a reset, the first trace seeds data_min and the next trace seeds
     * data_max. Neither of these seeding traces is drawn.
     */
    private boolean isMinFirst = true;
    private boolean isMaxFirst = true;

    /**
     * mLimit is the limit compared against the trace maximum. The per-mode copies keep a separate
     * limit for each measure mode, and updateChart draws the line from the rssi or peak copy.
     */
    private int mLimit = 0;
    private int mLimit_rssi = 0;
    private int mLimit_chp = 0;
    private int mLimit_peak = 0;
    private boolean isLimitLine  = false;
    /**
     * mSpan and mCHbw are used only by checkAlwaysP, to size the peak search window in mode 2.
     */
    private float mSpan = 0f;

    /**
     * 0 draws a center line at a position, 2 sets the peak tracking position, and 1 reports limit
     * crossings through the Handler instead of recoloring the limit line.
     */
    private int mMeasureMode = 0;

    private float mCHbw = 0f;

    private boolean mCW_graph = true;
    private boolean mMin_graph = false;
    private boolean mMax_graph = false;

    //sound variable
    int[] soundId_tick = new int[21];
    /**
     * Theme index that picks the label color of non-active markers: white for theme 0, black for
     * theme 1.
     */
    int marker_colorno = 0;
    String[] marker_color = new String[2];
    private boolean mAlarmOnOff = false;
    /**
     * Latest trace maximum. updateChart writes it and the limit Timer thread reads it. It starts
     * at -200 so no alarm sounds before the first update.
     */
    private float mMaxTraceData = -200;
    //sound variable

    private Timer limitTimer;

    /**
     * Peak indices for the cw, min and max arrays, in that order. checkAlwaysP fills this one
     * shared array and returns it.
     */
    private int[] peakData_eachChart = new int[3];


    private Handler mHandler = null;
    /**
     * Center index of the peak search window in mode 2. setmMeasureMode sets it, and checkAlwaysP
     * clamps it to 0 to 500.
     */
    private int mTrackingPos = 250;

    /**
     * Gate line positions in chart x units (0 to 500), not in milliseconds.
     */
    private double m_fZeroSpanTime = 0;
    private double m_fGateDelay = 0;
    private double m_fGateLength = 0;
    private double m_fGateDelay2nd = 0;
    private double m_fGateLength2nd = 0;
    private boolean m_bDualGate = false;

    /**
     * While true, updateChart returns at once and the chart stays frozen on the last drawn trace.
     */
    private boolean mHold = false;
    private boolean isGateLengthEnable = false;

    SoundPool mSoundPool;

    /**
     * The handler receives the Boolean limit messages sent in mode 1. The pool is limited to one
     * stream, so a new tone replaces one that is still playing. The 21 tones fill indices 0 to 20,
     * which matches the cap of 20 in the limit Timer.
     */
    public ChartService_spectrum_control(Context context, Handler handler){
        this.context = context;
        mHandler = handler;

        mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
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

        marker_color[0]= "#FFFFFF";
        marker_color[1]= "#000000";
    }

    /**
     * Posts what = 0 with a Boolean (true means the trace maximum is above the limit) to the
     * handler given to the constructor. That handler must not be null.
     */
    private void makeMessage(Object obj) {
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    /**
     * Builds a new view bound to the current dataset and renderer each time it is called. Later
     * repaints go to the most recently built view, so both setup methods must run first. The 0.1f
     * sets the smoothing of the cubic lines.
     */
    public GraphicalView getGraphicalView() {
        mGraphicalView = ChartFactory.getCubeLineChartView(context, multipleSeriesDataset
                , multipleSeriesRenderer, 0.1f);

        return mGraphicalView;
    }

    //** set dataset scope
    public void setXYMultipleSeriesDataset(){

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

        for(int i=0;i<6;i++){
            mSeries_marker[i] = new XYSeries("Spectrum");
            isMarkerEnable[i] = false;
            isMarkerAlwaysP[i] = false;
            mMarkerXvalue[i] = 250;
        }

        multipleSeriesDataset.addSeries(mSeries_centerline);
        multipleSeriesDataset.addSeries(mSeries); //** 데이터를 넣어준다.
        multipleSeriesDataset.addSeries(mSeries_limit); //** 데이터를 넣어준다.
        multipleSeriesDataset.addSeries(mSeries_min); //** 데이터를 넣어준다.
        multipleSeriesDataset.addSeries(mSeries_max); //** 데이터를 넣어준다.
        for(int i=0;i<6;i++) {
            multipleSeriesDataset.addSeries(mSeries_marker[i]);
        }
        multipleSeriesDataset.addSeries(mSeries_gatedelay); //** 데이터를 넣어준다.
        multipleSeriesDataset.addSeries(mSeries_gatelength); //** 데이터를 넣어준다.
        multipleSeriesDataset.addSeries(mSeries_gatedelay2nd);
        multipleSeriesDataset.addSeries(mSeries_gatelength2nd);
    }

    //** set renderer scope
    public void setXYMultipleSeriesRenderer(int theme, int limit){

        Log.d(TAG,"setXYMultipleSeriesRenderer! theme = " + theme);
        Log.d(TAG,"multipleSeriesDataset.getSeriesCount() = " + multipleSeriesDataset.getSeriesCount());

        if(mMeasureMode==1){
            mLimit_chp = limit;
            mLimit = limit;
        }else if(mMeasureMode==2){
            mLimit_peak = limit;
            mLimit = limit;
        }else{
            mLimit_rssi = limit;
            mLimit = limit;
        }

        multipleSeriesRenderer = new XYMultipleSeriesRenderer();
        multipleSeriesRenderer.setChartTitle("Spectrum");  //** 메인 차트 타이틀
        // An x range of 0 to 500 makes the 501 point indices fill the width. The y axis starts at
        // -100 to 0 until setYAxis changes it.
        multipleSeriesRenderer.setRange(new double[]{0,500,-100,0});  //** X,Y축 최소,최대값
        multipleSeriesRenderer.setLabelsTextSize(30f);  //** Axis 축 TEXTSIZE
        multipleSeriesRenderer.setXLabelsAngle(0);  //** X축 좌표 Angle
        multipleSeriesRenderer.setYLabelsVerticalPadding(-8);

        multipleSeriesRenderer.setYLabelsPadding(20);  //** 왼쪽 여백을 띄어준다. setYLabelsPadding을 줄여주면 왼쪽 Y절편이 줄어들어 전체 그래프에서 왼쪽 여백이 적어진다.
        multipleSeriesRenderer.setLabelsColor(Color.WHITE);  //** X,Y축 Label 컬러
        multipleSeriesRenderer.setPointSize(0);
        multipleSeriesRenderer.setFitLegend(true);
        multipleSeriesRenderer.setMargins(new int[]{60,115,50,50});  //** 각 Chart 여백설정(상단,좌,하단,우)
        multipleSeriesRenderer.setShowGrid(true);  //** 그래프의 그리드 라인을 보여줌.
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

        //** set label of X Axis
        multipleSeriesRenderer.clearXTextLabels();
        //** zoom in & out
        multipleSeriesRenderer.setZoomEnabled(false, true);

        //** 그래프를 드래그해서 이동할수 있는가 - Y축만
        multipleSeriesRenderer.setPanEnabled(false, true);
        multipleSeriesRenderer.setInScroll(false);

        multipleSeriesRenderer.setZoomButtonsVisible(false);
        multipleSeriesRenderer.setShowCustomTextGrid(false);

        if(theme==0){
            multipleSeriesRenderer.setXLabelsColor(Color.BLACK);
        }else{
            multipleSeriesRenderer.setXLabelsColor(Color.WHITE);
        }

        //set Renderer
        mRender_centerline = new XYSeriesRenderer();
        mRender_centerline.setShowLegendItem(false);
        mRender_centerline.setLineWidth(4);
        mRender_centerline.setColor(Color.parseColor("#DD5EFF00"));
        multipleSeriesRenderer.addSeriesRenderer(mRender_centerline);

        mRenderer = new XYSeriesRenderer();
        if(theme==0){
            mRenderer.setColor(Color.YELLOW);
        }else{
            mRenderer.setColor(Color.BLACK);
        }
        mRenderer.setLineWidth(2);
        mRenderer.setShowLegendItem(false);
        mRenderer.setDisplayChartValues(false);
        mRenderer.setAnnotationsTextSize(20);
        mRenderer.setAnnotationsColor(Color.RED);
        multipleSeriesRenderer.addSeriesRenderer(mRenderer);

        // set_theme is called only once the trace renderer exists at index 1, because set_theme
        // recolors that index. The renderers added after this point do not depend on the theme.
        set_theme(theme);

        // The limit line starts green. updateChart turns it red while the trace maximum is above
        // the limit, except in mode 1.
        mRenderer_limit = new XYSeriesRenderer();
        mRenderer_limit.setColor(Color.GREEN);
        mRenderer_limit.setShowLegendItem(false);
        mRenderer_limit.setDisplayChartValues(true);
        mRenderer_limit.setLineWidth(3);
        mRenderer_limit.setHighlighted(true);
        mRenderer_limit.setAnnotationsTextSize(30);
        mRenderer_limit.setAnnotationsTextAlign(Paint.Align.RIGHT);
        mRenderer_limit.setChartValuesTextSize(30);
        mRenderer_limit.setChartValuesTextAlign(Paint.Align.LEFT);
        mRenderer_limit.setAnnotationsColor(Color.parseColor("#00FF00"));
        multipleSeriesRenderer.addSeriesRenderer(mRenderer_limit);

        mRenderer_min = new XYSeriesRenderer();
        mRenderer_min.setColor(Color.rgb(102, 255, 102));
        mRenderer_min.setLineWidth(1.5f);
        mRenderer_min.setShowLegendItem(false);
        mRenderer_min.setDisplayChartValues(false);
        mRenderer_min.setPointStyle(PointStyle.POINT);
        mRenderer_min.setAnnotationsTextSize(20);
        mRenderer_min.setAnnotationsColor(Color.RED);
        multipleSeriesRenderer.addSeriesRenderer(mRenderer_min);

        mRenderer_max = new XYSeriesRenderer();
        mRenderer_max.setColor(Color.rgb(255, 153, 2));
        mRenderer_max.setLineWidth(1.5f);
        mRenderer_max.setShowLegendItem(false);
        mRenderer_max.setDisplayChartValues(false);
        mRenderer_max.setPointStyle(PointStyle.POINT);
        mRenderer_max.setAnnotationsTextSize(20);
        mRenderer_max.setAnnotationsColor(Color.RED);
        multipleSeriesRenderer.addSeriesRenderer(mRenderer_max);

        // Marker renderers only show their annotation labels. updateChart resets their label color
        // and size on every update.
        for(int i=0;i<6;i++) {
            mRenderer_marker[i] = new XYSeriesRenderer();
            mRenderer_marker[i].setAnnotationsTextSize(30);
            mRenderer_marker[i].setAnnotationsColor(Color.parseColor("#FFFFFF"));
            multipleSeriesRenderer.addSeriesRenderer(mRenderer_marker[i]);
        }

        mRenderer_gatedelay = new XYSeriesRenderer();
        mRenderer_gatedelay.setColor(Color.rgb(0, 176, 255));
        mRenderer_gatedelay.setLineWidth(4.0f);
        mRenderer_gatedelay.setShowLegendItem(false);
        mRenderer_gatedelay.setDisplayChartValues(false);
        mRenderer_gatedelay.setPointStyle(PointStyle.POINT);
        multipleSeriesRenderer.addSeriesRenderer(mRenderer_gatedelay);

        mRenderer_gatelength = new XYSeriesRenderer();
        mRenderer_gatelength.setColor(Color.rgb(255, 153, 2));
        mRenderer_gatelength.setLineWidth(4.0f);
        mRenderer_gatelength.setShowLegendItem(false);
        mRenderer_gatelength.setDisplayChartValues(false);
        mRenderer_gatelength.setPointStyle(PointStyle.POINT);
        multipleSeriesRenderer.addSeriesRenderer(mRenderer_gatelength);

        mRenderer_gatedelay2nd = new XYSeriesRenderer();
        mRenderer_gatedelay2nd.setColor(Color.rgb(0, 200, 255));
        mRenderer_gatedelay2nd.setLineWidth(4.0f);
        mRenderer_gatedelay2nd.setShowLegendItem(false);
        mRenderer_gatedelay2nd.setDisplayChartValues(false);
        mRenderer_gatedelay2nd.setPointStyle(PointStyle.POINT);
        multipleSeriesRenderer.addSeriesRenderer(mRenderer_gatedelay2nd);

        mRenderer_gatelength2nd = new XYSeriesRenderer();
        mRenderer_gatelength2nd.setColor(Color.rgb(255, 200, 2));
        mRenderer_gatelength2nd.setLineWidth(4.0f);
        mRenderer_gatelength2nd.setShowLegendItem(false);
        mRenderer_gatelength2nd.setDisplayChartValues(false);
        mRenderer_gatelength2nd.setPointStyle(PointStyle.POINT);
        multipleSeriesRenderer.addSeriesRenderer(mRenderer_gatelength2nd);
    }

    /**
     * Theme 0 is dark and theme 1 is light. Any other value changes only marker_colorno and leaves
     * the renderer colors as they were.
     */
    public void set_theme(int th)
    {
        Log.d(TAG,"set_theme = " + th);
        marker_colorno = th;

        switch(th){
            case 0:
                multipleSeriesRenderer.setAxesColor(Color.LTGRAY);
                multipleSeriesRenderer.setGridColor(Color.LTGRAY);
                multipleSeriesRenderer.setBackgroundColor(Color.BLACK);
                multipleSeriesRenderer.setMarginsColor(Color.BLACK);
                multipleSeriesRenderer.getSeriesRendererAt(1).setColor(Color.YELLOW);
                multipleSeriesRenderer.setYLabelsColor(0, Color.LTGRAY);
                break;
            case 1:
                multipleSeriesRenderer.setAxesColor(Color.BLACK);
                multipleSeriesRenderer.setGridColor(Color.DKGRAY);
                multipleSeriesRenderer.setBackgroundColor(Color.WHITE);
                multipleSeriesRenderer.setMarginsColor(Color.WHITE);
                multipleSeriesRenderer.getSeriesRendererAt(1).setColor(Color.BLACK);
                multipleSeriesRenderer.setLabelsColor(Color.BLACK);
                multipleSeriesRenderer.setYLabelsColor(0, Color.BLACK);
                break;
        }
    }

    /**
     * Synchronized so overlapping calls do not interleave clearing and refilling the shared series
     * and arrays.
     */
    public synchronized void updateChart(Trace trace){
        if(trace==null || mHold)
            return;
        // The list is raw, so each element is converted through toString before parsing.
        List tracedata = trace.getTdata();

        //Exception before crash
        try {
            // Every value is parsed once up front, so one bad value drops the whole trace instead
            // of leaving the series half rebuilt.
            for(int i = 0; i < tracedata.size(); i++) {
                Double.parseDouble(tracedata.get(i).toString());
            }
        } catch (Exception e) {
            Log.e(TAG, "NumberFormatException");
            Log.e(TAG, e.toString());
            return;
        }

        // After setMin_reset, the next trace is copied into data and data_min and the method
        // returns without drawing. If both resets are pending, min is seeded first and max on the
        // following trace.
        if(isMinFirst){    //** min 값의 처음값 초기화. 첫번째 받은 데이터가 기준값이 된다.
            for(int i=0;i<tracedata.size();i++){
                data[i] = Double.parseDouble(tracedata.get(i).toString());
                data_min[i] = data[i];
            }
            isMinFirst  = false;
            return;

        }else if(isMaxFirst){  //** max 값의 처음값 초기화. 첫번째 받은 데이터가 기준값이 된다.
            for(int i=0;i<tracedata.size();i++){
                data[i] = Double.parseDouble(tracedata.get(i).toString());
                data_max[i] = data[i];
            }
            isMaxFirst  = false;
            return;
        }

        if(!mHold){
            mSeries.clear();
            mSeries_max.clear();
            mSeries_min.clear();
        }

        //**data 처리
        for(int i=0;i<tracedata.size();i++){
            try {
                data[i] = Double.parseDouble(tracedata.get(i).toString());
            }catch (Exception e){
                Log.d(TAG," > " + e.toString());
                e.printStackTrace();
            }

            // Min and max are only accumulated while their graph is shown. For example, if
            // data_min[10] is -80 and the new value is -85, the slot becomes -85. While hidden,
            // extremes from incoming traces are not tracked.
            if (mCW_graph)
                mSeries.add(i, data[i]);
            if (mMin_graph) {
                if (data[i] < data_min[i])
                    data_min[i] = data[i];
                mSeries_min.add(i, data_min[i]);
            }
            if (mMax_graph) {
                if (data[i] > data_max[i])
                    data_max[i] = data[i];
                mSeries_max.add(i, data_max[i]);
            }
        }

        // checkAlwaysP is run only when at least one marker follows the peak. Otherwise the
        // placeholder indices of 250 are left unused.
        boolean isOnAP = false;
        for(boolean isAP : isMarkerAlwaysP){
            if(isAP){
                isOnAP = true;
                break;
            }
        }
        int[] indexOfalwaysP = new int[] {250,250,250};
        if(isOnAP)
        {
            indexOfalwaysP = checkAlwaysP();
        }

        //calculate marker point
        double Yvalue = 0f;
        mSeries.clearAnnotations();
        for(int i=0;i<6;i++){
            mSeries_marker[i].clear();
            mSeries_marker[i].clearAnnotations();

            // The marker's y comes from the array of the trace it sits on. A ▼ is added to that
            // trace's series, and the marker series gets one point labeled M1 to M6, drawn 2 units
            // higher so the label sits above the arrow.
            if(isMarkerEnable[i]){
                switch (isMarkerOnTrace[i]){
                    case  MARKER_ON_CW:
                        if(isMarkerAlwaysP[i])
                            mMarkerXvalue[i] = indexOfalwaysP[0];
                        Yvalue = data[mMarkerXvalue[i]];
                        mSeries.addAnnotation("▼",mMarkerXvalue[i],Yvalue);
                        break;
                    case MARKER_ON_MIN:
                        if(isMarkerAlwaysP[i])
                            mMarkerXvalue[i] = indexOfalwaysP[1];
                        Yvalue = data_min[mMarkerXvalue[i]];
                        mSeries_min.addAnnotation("▼",mMarkerXvalue[i],Yvalue);
                        break;
                    case MARKER_ON_MAX:
                        if(isMarkerAlwaysP[i])
                            mMarkerXvalue[i] = indexOfalwaysP[2];
                        Yvalue = data_max[mMarkerXvalue[i]];
                        mSeries_max.addAnnotation("▼",mMarkerXvalue[i],Yvalue);
                        break;
                }

                mSeries_marker[i].add(mMarkerXvalue[i], Yvalue);
                mSeries_marker[i].addAnnotation("M"+(i+1),mMarkerXvalue[i], Yvalue+2);
            }

            // This runs for each of the six markers whether or not it is enabled, so every label
            // color follows the current theme and active marker.
            if(i == isActivedMarkerNo) {
                mRenderer_marker[i].setAnnotationsColor(Color.parseColor("#00FF00"));
                mRenderer_marker[i].setAnnotationsTextSize(40);
            }
            else {
                mRenderer_marker[i].setAnnotationsColor(Color.parseColor(marker_color[marker_colorno]));
                mRenderer_marker[i].setAnnotationsTextSize(30);
            }
        }

        //limit line
        mSeries_limit.clear();
        mSeries_limit.clearAnnotations();

        // Stored on every update, even with the limit line off, so the Timer always compares the
        // latest maximum.
        mMaxTraceData = trace.getmMaxTraceData();
        if(isLimitLine)
        {
            // In mode 1 a message is posted on every update, true above the limit and false at or
            // below it. In other modes the limit line, renderer index 2, turns red or green.
            if(trace.getmMaxTraceData() > mLimit){
                if(mMeasureMode==1){
                    makeMessage(true);
                }else{
                    multipleSeriesRenderer.getSeriesRendererAt(2).setColor(Color.RED);
                }

            }else{
                if(mMeasureMode==1)
                    makeMessage(false);
                else
                    multipleSeriesRenderer.getSeriesRendererAt(2).setColor(Color.GREEN);
            }

            // The horizontal line is drawn from x 0 to 500 only in modes 0 and 2. In mode 1 the
            // limit series stays empty.
            if(mMeasureMode==0) {
                mSeries_limit.add(0, mLimit_rssi);
                mSeries_limit.add(500, mLimit_rssi);
                mSeries_limit.addAnnotation("" , 0, mLimit_rssi);
            }
            if(mMeasureMode==2) {
                mSeries_limit.add(0, mLimit_peak);
                mSeries_limit.add(500, mLimit_peak);
            }
        }

        mGraphicalView.repaint();
    }

    /**
     * Reads y values 0 to 500 of the drawn max series as strings. It relies on that series holding
     * 501 points, which means the max graph was shown for a full 501-value trace.
     */
    public List getMaxtrace(){
        List tMaxData = new ArrayList();
        for(int i=0;i<501;i++){
            tMaxData.add(String.valueOf(mSeries_max.getY(i)));
        }
        return tMaxData;
    }

    /**
     * Same as getMaxtrace, but for the drawn min series.
     */
    public List getMintrace(){
        List tMinData = new ArrayList();
        for(int i=0;i<501;i++){
            tMinData.add(String.valueOf(mSeries_min.getY(i)));
        }
        return tMinData;
    }

    /**
     * Returns the index of the highest value in each of data, data_min and data_max within a
     * search window. Comparing with <= means that on a tie the last equal index wins. Outside mode
     * 2 the window is the full 0 to 500.
     */
    public int[] checkAlwaysP(){
        int startIndex = 0;
        int stopIndex = 500;

        double p_data = data[0];
        if(mMeasureMode == 2){

            if(mSpan == mCHbw){
                startIndex = 0;
                stopIndex = 500;
            }else{
                // The half-width is the share of the span covered by the channel bandwidth, times
                // 501, over 2. For example, span 10 and bandwidth 2 give 2/10*501/2 = 50.1, which
                // truncates to 50, so tracking at 250 searches 200 to 300.
                int bwIndex = (int)(((double)mCHbw / (double)mSpan) * 501d / 2d);
                startIndex = mTrackingPos - bwIndex;
                stopIndex = mTrackingPos + bwIndex;

                // Clamp the window to the valid indices. Near an edge, the window is cut instead
                // of shifted.
                if(startIndex <=0)
                    startIndex=0;
                if(stopIndex >= 500)
                    stopIndex=500;
                Log.d(TAG,"BW ---> " + mCHbw + " / bwIndex = " + bwIndex + " / startIndex = " + startIndex + " / stoptIndex = "+ stopIndex);
            }

            if(mTrackingPos <= 0)
                mTrackingPos = 0;
            if(mTrackingPos >= 500)
                mTrackingPos = 500;

            // In mode 2 the search starts from the tracking point's value, which always lies
            // inside the window.
            p_data = data[mTrackingPos];
        }

        //cw
        for(int i=startIndex;i<=stopIndex;i++){
            if(p_data <= data[i]){
                peakData_eachChart[0] = i;
                p_data = data[i];
            }
        }
        //min
        double p_data_min = data_min[startIndex];
        for(int i=startIndex;i<=stopIndex;i++){
            if(p_data_min <= data_min[i]){
                peakData_eachChart[1] = i;
                p_data_min = data_min[i];
            }
        }
        //max
        double p_data_max = data_max[startIndex];
        for(int i=startIndex;i<=stopIndex;i++){
            if(p_data_max <= data_max[i]){
                peakData_eachChart[2] = i;
                p_data_max = data_max[i];
            }
        }

        return peakData_eachChart;
    }

    /**
     * The reference level sets the top, and the bottom is 10 scale steps below it. For example,
     * reference 0 and scale 10 give -100 to 0. The view must already exist because this repaints.
     */
    public void setYAxis(float refLevel, float scale){
        multipleSeriesRenderer.setYAxisMax(refLevel);
        multipleSeriesRenderer.setYAxisMin(refLevel - 10*scale);
        multipleSeriesRenderer.setYLabels(10);
        multipleSeriesRenderer.setYLabelsAngle(scale);
        mGraphicalView.repaint();
    }

    /**
     * Only the current mode's slot is updated. The drawn line and the alarm use the new value from
     * the next updateChart onward.
     */
    public void setLimitline(int limit) {
        mLimit = limit;
        Log.d(TAG,"setLimitline (" + mMeasureMode + ")------> " + limit);
        if(mMeasureMode==1){
            mLimit_chp = limit;
        }else if(mMeasureMode==2){
            mLimit_peak = limit;
        }else{
            mLimit_rssi = limit;
        }
    }

    public void setSpan(float span){
        mSpan = span;
    }

    /**
     * Recolors the center line and redraws it at once, so the view must already exist.
     */
    public void setmMeasureMode(int mode, int pos){
        mMeasureMode = mode;
        Log.d(TAG, "$$$$$$$$$$ setmMeasureMode==mMeasureMode >> = " + mMeasureMode);
        Log.d(TAG, "$$ pos >> = " + pos);

        mSeries_centerline.clear();
        multipleSeriesRenderer.getSeriesRendererAt(0).setColor(Color.parseColor("#D6587EAF"));

        switch (mMeasureMode){
            case 0:  //** rssi

                // In rssi mode a vertical line is drawn at pos, running from -180 to 30 so it
                // crosses the whole visible y range. The positions 0 and 500 are drawn at 0.5 and
                // 499.5, inside the x range of 0 to 500.
                float posf  = pos;
                if(pos==500)
                    posf = 499.5f;
                if(pos ==0)
                    posf = 0.5f;

                mRender_centerline.setLineWidth(4);
                mSeries_centerline.add(posf, -180);
                mSeries_centerline.add(posf, 30);
                break;

            // Modes 1 and 2 hide the center line by giving it zero width, and mode 2 also takes
            // pos as the tracking center.
            case 1:
                mRender_centerline.setLineWidth(0);
                break;

            case 2: //** peak
                mRender_centerline.setLineWidth(0);
                mTrackingPos = pos;
                break;
        }

        mGraphicalView.repaint();
    }

    public void setZeroSpanTime(double ms)
    {
        m_fZeroSpanTime = ms;
    }

    /**
     * Converts milliseconds to x as ms*500*0.1, that is ms*50, so 10 ms spans all 500 points. For
     * example, 4 ms gives 200. A zero delay is drawn at 0.2. With bEnable false the series is only
     * cleared, which removes the line. The line runs from -200 to 60 so it crosses any y range.
     */
    public void setGateDelay(double ms, boolean bEnable)
    {
        mSeries_gatedelay.clear();

        if(m_fZeroSpanTime == 0) m_fZeroSpanTime = 10;
        try
        {
            m_fGateDelay = (ms*500)*0.1;	//10msec fixed
            if(m_fGateDelay == 0) m_fGateDelay = 0.2;
            if(bEnable)
            {
                mRenderer_gatedelay.setLineWidth(2.0f);
                mSeries_gatedelay.add(m_fGateDelay, -200);
                mSeries_gatedelay.add(m_fGateDelay, 60);
            }
            Log.d(TAG,"setGateDelay ---> " + ms + " / " + m_fGateDelay );
        }catch (Exception ex){
            Log.d(TAG,ex.toString());
        }
    }

    /**
     * Same conversion as setGateDelay, for the second gate's delay line.
     */
    public void setGateDelay2nd(double ms, boolean bEnable)
    {
        mSeries_gatedelay2nd.clear();

        if(m_fZeroSpanTime == 0) m_fZeroSpanTime = 10;
        try
        {
            m_fGateDelay2nd = (ms*500)*0.1;	//10msec fixed
            if(m_fGateDelay2nd == 0) m_fGateDelay2nd = 0.2;
            if(bEnable)
            {
                mRenderer_gatedelay2nd.setLineWidth(2.0f);
                mSeries_gatedelay2nd.add(m_fGateDelay2nd, -200);
                mSeries_gatedelay2nd.add(m_fGateDelay2nd, 60);
            }
            Log.d(TAG,"setGateDelay2nd ---> " + ms + " / " + m_fGateDelay2nd );
        }catch (Exception ex){
            Log.d(TAG,ex.toString());
        }
    }

    /**
     * Same as setGateDelay, with the x position then multiplied by ratio. For example, 4 ms with
     * ratio 0.5 gives 200*0.5 = 100.
     */
    public void setGateDelayRatio(double ms, double ratio, boolean bEnable)
    {
        mSeries_gatedelay.clear();

        if(m_fZeroSpanTime == 0) m_fZeroSpanTime = 10;
        try
        {
            m_fGateDelay = (ms*500)*0.1;	//10msec fixed
            m_fGateDelay *= ratio;  //layout position sync
            if(m_fGateDelay == 0) m_fGateDelay = 0.2;
            if(bEnable)
            {
                mRenderer_gatedelay.setLineWidth(2.0f);
                mSeries_gatedelay.add(m_fGateDelay, -200);
                mSeries_gatedelay.add(m_fGateDelay, 60);
            }
            Log.d(TAG,"ratio setGateDelay ---> " + ms + " / " + m_fGateDelay );
        }catch (Exception ex){
            Log.d(TAG,ex.toString());
        }
    }

    /**
     * Same as setGateDelayRatio, for the second gate's delay line.
     */
    public void setGateDelay2ndRatio(double ms, double ratio, boolean bEnable)
    {
        mSeries_gatedelay2nd.clear();

        if(m_fZeroSpanTime == 0) m_fZeroSpanTime = 10;
        try
        {
            m_fGateDelay2nd = (ms*500)*0.1;	//10msec fixed
            m_fGateDelay2nd *= ratio;
            if(m_fGateDelay2nd == 0) m_fGateDelay2nd = 0.2;
            if(bEnable)
            {
                mRenderer_gatedelay2nd.setLineWidth(2.0f);
                mSeries_gatedelay2nd.add(m_fGateDelay2nd, -200);
                mSeries_gatedelay2nd.add(m_fGateDelay2nd, 60);
            }
            Log.d(TAG,"ratio setGateDelay2nd ---> " + ms + " / " + m_fGateDelay2nd );
        }catch (Exception ex){
            Log.d(TAG,ex.toString());
        }
    }

    /**
     * Removes both second-gate lines. The stored positions are kept.
     */
    public void clearGateDelay2nd()
    {
        mSeries_gatedelay2nd.clear();
        mSeries_gatelength2nd.clear();
    }

    /**
     * Maps ms to x as ms*50, like the delay. With bEnable false the line is removed.
     */
    public void setGateLength(double ms, boolean bEnable)
    {
        mSeries_gatelength.clear();
        if(m_fZeroSpanTime == 0) m_fZeroSpanTime = 10;
        try
        {
            m_fGateLength = (ms*500)*0.1;  //10msec fixed
            if(m_fGateLength == 500)
                m_fGateDelay = 499.8;
            if(m_bDualGate && m_fGateLength == 500)
                m_fGateDelay = 499.8;

            if(bEnable)
            {
                mRenderer_gatelength.setLineWidth(2.0f);
                mSeries_gatelength.add(m_fGateLength, -200);
                mSeries_gatelength.add(m_fGateLength, 60);

                // One flag is shared by both gate length setters and their ratio forms, so
                // isGateLengthOn reports whichever call ran last.
                isGateLengthEnable = true;
            }else{
                isGateLengthEnable = false;
            }
            Log.d(TAG,"setGateLength ---> " + ms + " / "+ m_fGateLength);
        }catch (Exception ex){
            Log.d(TAG,ex.toString());
        }
    }

    /**
     * Same conversion as setGateLength, for the second gate's length line.
     */
    public void setGateLength2nd(double ms, boolean bEnable) {
        mSeries_gatelength2nd.clear();
        if(m_fZeroSpanTime == 0) m_fZeroSpanTime = 10;
        try
        {
            m_fGateLength2nd = (ms*500)*0.1;  //10msec fixed
            if(m_fGateLength2nd == 500)
                m_fGateDelay2nd = 499.8;
            if(m_bDualGate && m_fGateLength2nd == 500)
                m_fGateDelay2nd = 499.8;

            if(bEnable)
            {
                mRenderer_gatelength2nd.setLineWidth(2.0f);
                mSeries_gatelength2nd.add(m_fGateLength2nd, -200);
                mSeries_gatelength2nd.add(m_fGateLength2nd, 60);

                isGateLengthEnable = true;
            }else{
                isGateLengthEnable = false;
            }
            Log.d(TAG,"setGateLength2nd ---> " + ms + " / "+m_fGateLength2nd);
        }catch (Exception ex){
            Log.d(TAG,ex.toString());
        }
    }

    /**
     * x is ms*50*ratio, clamped at 500 so the line never goes past the right edge. For example, 12
     * ms with ratio 1 gives 600, which becomes 500.
     */
    public void setGateLengthRatio(double ms, double ratio, boolean bEnable)
    {
        mSeries_gatelength.clear();
        if(m_fZeroSpanTime == 0) m_fZeroSpanTime = 10;
        try
        {
            Log.d(TAG,"ratio setGateLength ---> " + ms + " / " + m_fGateLength + " / " + ratio);
            m_fGateLength = (ms*500)*0.1*ratio;  //10msec fixed
            if(m_fGateLength >= 500)
                m_fGateLength = 500;
            if(bEnable)
            {
                mRenderer_gatelength.setLineWidth(2.0f);
                mSeries_gatelength.add(m_fGateLength, -200);
                mSeries_gatelength.add(m_fGateLength, 60);
                isGateLengthEnable = true;
            }else{
                isGateLengthEnable = false;
            }
            Log.d(TAG,"ratio setGateLength ---> " + ms + " / "+m_fGateLength  );
        }catch (Exception ex){
            Log.d(TAG,ex.toString());
        }
    }

    /**
     * Same as setGateLengthRatio, for the second gate's length line.
     */
    public void setGateLength2ndRatio(double ms, double ratio, boolean bEnable)
    {
        mSeries_gatelength2nd.clear();
        if(m_fZeroSpanTime == 0) m_fZeroSpanTime = 10;
        try
        {
            Log.d(TAG,"ratio setGateLength2nd ---> " + ms + " / " + m_fGateLength2nd + " / " + ratio);
            m_fGateLength2nd = (ms*500)*0.1*ratio;  //10msec fixed

            if(m_fGateLength2nd >= 500)
                m_fGateLength2nd = 500;

            if(bEnable)
            {
                mRenderer_gatelength2nd.setLineWidth(2.0f);
                mSeries_gatelength2nd.add(m_fGateLength2nd, -200);
                mSeries_gatelength2nd.add(m_fGateLength2nd, 60);
                isGateLengthEnable = true;

            }else{
                isGateLengthEnable = false;
            }
            Log.d(TAG,"ratio setGateLength2nd ---> " + ms + " / "+m_fGateLength2nd );
        }catch (Exception ex){
            Log.d(TAG,ex.toString());
        }
    }

    public void setDualGateOnOff( boolean bValue )
    {
        m_bDualGate = bValue;
    }

    public boolean isGateLengthOn()
    {
        return isGateLengthEnable;
    }

    public void setChbw(float chbw){
        mCHbw = chbw;
        Log.d(TAG,"setChbw = " + mCHbw);
    }

    /**
     * Acts only when the value changes. Any running Timer is cancelled first, so at most one alarm
     * Timer exists.
     */
    public void setIsLimitLine(boolean limit){
        Log.d(TAG,"setIsLimitLine = " + limit);

        if(isLimitLine != limit) {
            isLimitLine = limit;

            if(limitTimer !=null){
                limitTimer.cancel();
                limitTimer = null;
            }

            if(isLimitLine){
                limitTimer = new Timer();
                TimerTask lt = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's own thread, 10 ms after start and then every 300 ms.
                        // The tone index is the excess over the limit divided by 3, truncated and
                        // capped at 20. For example, a maximum of -40 against a limit of -50 gives
                        // 10/3 = 3.
                        if (mAlarmOnOff && mMaxTraceData > mLimit) {
                            int mono = (int) ((mMaxTraceData - mLimit) / 3);
                            if (mono > 20) mono = 20;
                            try {
                                mSoundPool.play(soundId_tick[mono], 1, 1, 0, 0, 1.8f);
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                            }
                        }
                    }
                };
                limitTimer.schedule(lt, 10, 300);
            }else{

                // Turning the limit line off clears the over-limit indication right away: mode 1
                // posts false, and other modes set the limit line back to green.
                if(mMeasureMode==1){
                    makeMessage(false);
                }else{
                    multipleSeriesRenderer.getSeriesRendererAt(2).setColor(Color.GREEN);
                }
            }
        }
    }

    /**
     * The show flags take effect on the next updateChart. A hidden min or max graph stops
     * accumulating its extremes.
     */
    public void setCW_graph_show(boolean isCW){
        mCW_graph = isCW;
        Log.d(TAG,"setCW_graph_show = " + mCW_graph);
    }

    public void setMin_graph_show(boolean isMin){
        mMin_graph = isMin;
        Log.d(TAG,"setMin_graph_show = " + mMin_graph);
    }

    public void setMax_graph_show(boolean isMax){
        mMax_graph = isMax;
        Log.d(TAG,"setMax_graph_show = " + mMax_graph);
    }

    /**
     * The next trace reseeds data_min and is not drawn.
     */
    public void setMin_reset(){
        isMinFirst = true;
    }

    /**
     * The next trace not used to seed data_min reseeds data_max.
     */
    public void setMax_reset(){
        isMaxFirst = true;
    }

    /**
     * no must be 0 to 5, and traceNo is a MARKER_ON_* value. Disabling a marker moves it back to
     * the center, 250.
     */
    public void setMarkerEnable(int no, boolean enable, int traceNo){
        isMarkerEnable[no] = enable;
        isMarkerOnTrace[no] = traceNo;
        if(!enable)
            mMarkerXvalue[no] = 250;
        Log.d(TAG,"setMarkerEnable no = " + no + " / enable = " + enable + " / TraceNo = "+traceNo);
    }
    public int getTraceno(int amarkerno){
        return isMarkerOnTrace[amarkerno];
    }


    /**
     * A marker number of 7 is ignored. Any other value outside 0 to 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setMarkerAlwaysP(int no, boolean enable){
        if(no == 7)
            return;
        isMarkerAlwaysP[no] = enable;
        Log.d(TAG,"setMarkerAlwaysP no = " + no + " / enable = " + enable);
    }

    public void setActiveMarker(int no){
        isActivedMarkerNo = no;
        Log.d(TAG,"setActiveMarker no = " + no);
    }

    /**
     * value is a point index, 0 to 500. A marker that follows the peak is moved again by the next
     * updateChart.
     */
    public void setActiveMarkerXvalue(int no, int value){
        mMarkerXvalue[no] = value;
    }

    public int getActiveMarkerXvalue(int no){
        return mMarkerXvalue[no];
    }

    /**
     * Returns the internal arrays themselves, so changes made by a caller alter what the next
     * updateChart draws and compares.
     */
    public Double[] getMinData(){
        return data_min;
    }

    public Double[] getMaxData(){
        return data_max;
    }

    public void setAlarmOnOff(boolean bValue)
    {
        mAlarmOnOff = bValue;
    }

    /**
     * Index from the last checkAlwaysP run. graphNo is 0 for cw, 1 for min and 2 for max.
     */
    public int getPeakData_eachChart(int graphNo)
    {
        return peakData_eachChart[graphNo];
    }

    public void setSpectrumHold(boolean bValue)
    {
        mHold = bValue;
    }

    public boolean isSpectrumHold()
    {
        return mHold;
    }

    public void refreshChart(){
        mGraphicalView.repaint();
    }

    /**
     * Also resets the y range to -100 to 0, which overrides any earlier setYAxis.
     */
    public void changeXRange(double fValue){
        multipleSeriesRenderer.setRange(new double[]{0,fValue,-100,0});
        mGraphicalView.repaint();
    }

    private String mTargetType;
    public void setTargetType(String strType){
        mTargetType = strType;
    }

    /**
     * Releases the tone pool. No tones can play after this call.
     */
    public void onFinish() {
        try {
            soundId_tick = null;
            mSoundPool.release();
            mSoundPool = null;
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
}
