package soltetec.viavi.com.eagleeye.GoTest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;
import soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup.SpectrumSetupData;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_rssi;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.ScreenCapture;

import org.achartengine.GraphicalView;

/**
 * Map screen that also hosts a spectrum chart and an RSSI chart. It receives marker settings and
 * screen-capture permission back through onActivityResult.
 */
public class MapsActivity extends FragmentActivity implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    private ScreenCapture screenCapture;

    private final ChpBandHandler chpbandHandler;

    Typeface robo_light, robo_medium;

    SpectrumSetupData m_specData;

    public int MAX_Y_VALUE;

    public int MIN_Y_VALUE;
    /**
     * Added to both MIN_Y_VALUE and MAX_Y_VALUE to give the RSSI chart's Y range. For example,
     * -120 and 0 with an offset of 20 give a range of -100 to 20.
     */
    public int MIN_Y_0_POINT;

    /**
     * Holds the "markertrace" extra from the marker setup result and is passed on as the active
     * marker's trace number.
     */
    public int isMarkerOnGraph;

    private int mPowerLimit_current;

    private boolean mAlarmOnOff_spectrum;

    RelativeLayout rl_fullspec_info_marker;
    TextView tv_fullspec_info_marker;

    // Chart variables
    private GraphicalView mView;
    private GraphicalView mView_rssi;

    private RelativeLayout mMainCurveLayout;
    private RelativeLayout mMainCurveLayout_rssi;

    private RelativeLayout mbottomCurveLayout;
    private LinearLayout mbottomInfoLayout;
    private TextView tv_ColorTableStart;
    private TextView tv_ColorTableEnd;
    private TextView tv_ColorTableStart_spectro;
    private TextView tv_ColorTableEnd_spectro;

    private RelativeLayout rl_bottom_startfreq;
    private RelativeLayout rl_bottom_centerfreq;
    private RelativeLayout rl_bottom_stopfreq;
    private RelativeLayout rl_bottom_span;
    private RelativeLayout rl_bottom_rbw;
    private RelativeLayout rl_bottom_atten;
    private RelativeLayout rl_bottom_preamp;
    private RelativeLayout rl_bottom_preamp2;
    private TextView tv_chartFrequency;
    private TextView tv_chartCenter;
    private TextView tv_chartSpan;
    private TextView tv_chartStart;
    private TextView tv_chartStop;
    private TextView tv_chartRbw;
    private TextView tv_chartAtten;
    private TextView tv_chartPreamp;
    private TextView tv_chartPreamp2;
    private TextView tv_chartCenter_v;
    private TextView tv_chartSpan_v;
    private TextView tv_chartStart_v;
    private TextView tv_chartStop_v;
    private TextView tv_chartRbw_v;
    private TextView tv_chartAtten_v;
    private TextView tv_chartPreamp_v;
    private TextView tv_chartPreamp2_v;
    RelativeLayout rl_spectrum_ihmode;
    TextView tv_spectrum_ihmode;

    RelativeLayout rl_spectrumhold, rl_map_spectrumhold;
    TextView tv_spectrumhold, tv_map_spectrumhold;

    private ImageView iv_batterlevel;
    private TextView tv_batterylevel;

    private ChartService_spectrum mService;

    private ChartService_rssi mService_rssi;

    private int mSpectrumGraphTheme;//0:black, 다른값:white

    private String mCenterFreq;

    private String mStartFreq;

    private String mStopFreq;

    private String mSpan;

    private String mRBW;

    private String mVBW;

    private String mScale;

    private String mRefLevel;

    private String mAtten;

    private String mPreamp;

    private String mAttenMode;

    private String mExtOff;

    private String mExtOffMode;

    private String mRBWMode;

    private String mVBWMode;

    private String mVBWRBW;

    private String mAverage;

    private String mSweepTimeMode;

    private int mSweepMode;

    private String mActiveMarker;

    private String mMarkerVal;

    private String mHold;

    private String mGatedSweepMode;

    private ArrayList<MarkerOptions> mMarkerArray;

    private List<Tracelog> mTraceVertexArray; // Used to rewind and fast-forward function

    private boolean isFullSpec;

    private boolean isRewindMode; // rewind button check 변수입니다.

    private boolean isRetrying;

    private boolean isHold;

    private boolean m_bGatedSweep;

    private int m_nActiveMarkerNo;

    /**
     * Point index across the sweep. Frequency is start + (span / 500) * index.
     */
    private int m_nMarkerXPos;

    private int m_nTrackingPos;

    private String m_sMarkerFreq;

    private String mTargetType; // board type

    /**
     * Binds the chart views and builds both chart services. The views are bound first because
     * RefreshSpectrumGraphInit at the end colours them. mTargetType must be non-null here, since
     * equals is called on it.
     */
    private void spectrumGraphInit(){
        mMainCurveLayout = (RelativeLayout) findViewById(R.id.graph);
        mbottomCurveLayout = (RelativeLayout) findViewById(R.id.rLayout_chart_bottom);
        mbottomInfoLayout = (LinearLayout) findViewById(R.id.rl_chart_bottom);
        mbottomInfoLayout.setVisibility(View.GONE);
        mService = new ChartService_spectrum(MapsActivity.this, chpbandHandler);
        mService.setXYMultipleSeriesDataset();
        mService.setAlarmOnOff(mAlarmOnOff_spectrum);
        rl_bottom_startfreq = (RelativeLayout) findViewById(R.id.rl_bottom_startfreq);
        rl_bottom_centerfreq = (RelativeLayout) findViewById(R.id.rl_bottom_centerfreq);
        rl_bottom_stopfreq = (RelativeLayout) findViewById(R.id.rl_bottom_stopfreq);
        rl_bottom_span = (RelativeLayout) findViewById(R.id.rl_bottom_span);
        rl_bottom_rbw = (RelativeLayout) findViewById(R.id.rl_bottom_rbw);
        rl_bottom_atten = (RelativeLayout) findViewById(R.id.rl_bottom_atten);
        rl_bottom_preamp = (RelativeLayout) findViewById(R.id.rl_bottom_preamp);
        rl_bottom_preamp2 = (RelativeLayout) findViewById(R.id.rl_bottom_preamp2);

        tv_chartFrequency = (TextView) findViewById(R.id.tv_chart_frequency);
        tv_chartFrequency.setTypeface(robo_light);
        tv_chartCenter = (TextView) findViewById(R.id.tv_chart_btm_center);
        tv_chartSpan= (TextView) findViewById(R.id.tv_chart_btm_span);
        tv_chartStart = (TextView) findViewById(R.id.tv_chart_btm_start);
        tv_chartStop = (TextView) findViewById(R.id.tv_chart_btm_stop);
        tv_chartRbw = (TextView) findViewById(R.id.tv_chart_btm_rbw);
        tv_chartAtten = (TextView) findViewById(R.id.tv_chart_btm_atten);
        tv_chartPreamp = (TextView) findViewById(R.id.tv_chart_btm_preamp);
        tv_chartPreamp2 = (TextView) findViewById(R.id.tv_chart_btm_preamp2);

        tv_chartCenter_v = (TextView) findViewById(R.id.tv_chart_btm_center_v);
        tv_chartSpan_v = (TextView) findViewById(R.id.tv_chart_btm_span_v);
        tv_chartStart_v = (TextView) findViewById(R.id.tv_chart_btm_start_v);
        tv_chartStop_v = (TextView) findViewById(R.id.tv_chart_btm_stop_v);
        tv_chartRbw_v = (TextView) findViewById(R.id.tv_chart_btm_rbw_v);
        tv_chartAtten_v = (TextView) findViewById(R.id.tv_chart_btm_atten_v);
        tv_chartPreamp_v = (TextView) findViewById(R.id.tv_chart_btm_preamp_v);
        tv_chartPreamp2_v = (TextView) findViewById(R.id.tv_chart_btm_preamp2_v);

        tv_chartCenter.setTypeface(robo_light);
        tv_chartSpan.setTypeface(robo_light);
        tv_chartStart.setTypeface(robo_light);
        tv_chartStop.setTypeface(robo_light);
        tv_chartRbw.setTypeface(robo_light);
        tv_chartAtten.setTypeface(robo_light);
        tv_chartPreamp.setTypeface(robo_light);
        tv_chartPreamp2.setTypeface(robo_light);

        tv_chartCenter_v.setTypeface(robo_light);
        tv_chartSpan_v.setTypeface(robo_light);
        tv_chartStart_v.setTypeface(robo_light);
        tv_chartStop_v.setTypeface(robo_light);
        tv_chartRbw_v.setTypeface(robo_light);
        tv_chartAtten_v.setTypeface(robo_light);
        tv_chartPreamp_v.setTypeface(robo_light);
        tv_chartPreamp2_v.setTypeface(robo_light);

        rl_spectrum_ihmode = (RelativeLayout) findViewById(R.id.rl_ih_mode);
        tv_spectrum_ihmode = (TextView) findViewById(R.id.tv_chart_ih_mode);
        tv_spectrum_ihmode.setTypeface(robo_medium);
        iv_batterlevel = (ImageView) findViewById(R.id.iv_map_minispec_battery);
        tv_batterylevel = (TextView) findViewById(R.id.tv_chart_battery_status);
        tv_batterylevel.setTypeface(robo_medium);
        // Every board type except CA4G shows the battery icon and text.
        if (!mTargetType.equals("CA4G")) { // if 4G -> hide items related to batter level
            iv_batterlevel.setVisibility(View.VISIBLE);
            tv_batterylevel.setVisibility(View.VISIBLE);
        } else {
            iv_batterlevel.setVisibility(View.GONE);
            tv_batterylevel.setVisibility(View.GONE);
        }

        // The second preamp row is shown only on CA5G. On that board the first preamp label is
        // renamed instead.
        if (!mTargetType.equals("CA5G")) { // if not 5G -> hide items related to preamp2
            tv_chartPreamp2.setVisibility(View.GONE);
            tv_chartPreamp2_v.setVisibility(View.GONE);
        } else {
            tv_chartPreamp.setText(R.string.preamp1dot);
        }

        tv_ColorTableStart = (TextView) findViewById(R.id.tv_colorbar_Max);
        tv_ColorTableEnd = (TextView) findViewById(R.id.tv_colorbar_Min);
        tv_ColorTableStart_spectro = (TextView) findViewById(R.id.tv_colorbar_spectro_Max);
        tv_ColorTableEnd_spectro  = (TextView) findViewById(R.id.tv_colorbar_spectro_Min);

        // The spectrum chart takes the theme and current power limit before its view is fetched
        // and attached.
        mService.setXYMultipleSeriesRenderer(mSpectrumGraphTheme, mPowerLimit_current);
        mView = mService.getGraphicalView();
        mMainCurveLayout.addView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        mMainCurveLayout_rssi = (RelativeLayout) findViewById(R.id.graph_rssi);
        mService_rssi = new ChartService_rssi(MapsActivity.this);
        mService_rssi.setXYMultipleSeriesDataset();
        // The RSSI chart's Y range is the stored min and max, both shifted by MIN_Y_0_POINT.
        mService_rssi.setXYMultipleSeriesRenderer(MIN_Y_VALUE + MIN_Y_0_POINT, MAX_Y_VALUE + MIN_Y_0_POINT);
        mView_rssi = mService_rssi.getGraphicalView();
        mMainCurveLayout_rssi.addView(mView_rssi, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        // The hold label for the small chart is searched inside the chart layout, not the whole
        // activity.
        rl_spectrumhold = (RelativeLayout) mMainCurveLayout.findViewById(R.id.rl_spectrumhold);
        tv_spectrumhold = (TextView) mMainCurveLayout.findViewById(R.id.tv_chart_spectrumhold);
        tv_spectrumhold.setTypeface(robo_medium);

        rl_map_spectrumhold = (RelativeLayout) findViewById(R.id.rl_map_spectrumhold);
        tv_map_spectrumhold = (TextView) findViewById(R.id.tv_map_spectrumhold);
        tv_map_spectrumhold.setTypeface(robo_medium);

        // At most one hold label is visible. Full-spectrum mode uses the map label, otherwise the
        // chart label is used.
        if (!isHold) {
            tv_map_spectrumhold.setVisibility(View.GONE);
            tv_spectrumhold.setVisibility(View.GONE);
        } else {
            if (isFullSpec) {
                tv_map_spectrumhold.setVisibility(View.VISIBLE);
                tv_spectrumhold.setVisibility(View.GONE);
            } else {
                tv_spectrumhold.setVisibility(View.VISIBLE);
                tv_map_spectrumhold.setVisibility(View.GONE);
            }
        }

        mView_rssi.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only in rewind mode does lifting a finger move the playback position. Returning
                // false in every case leaves the event unconsumed, so the chart view still handles
                // it.
                if (isRewindMode) {
                    // touch event 발생시 자동 scrolling 방지
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Log.v("MapsActivity", "mService_rssi.getgetXAxisMin() = " + mService_rssi.getXAxisMin());
                        Log.v("MapsActivity", "mService_rssi.getgetXAxisMax() = " + mService_rssi.getXAxisMax());
                        // A window left edge at or below -25 means the user scrolled past the
                        // start, so the axis snaps to the first entry.
                        if (mService_rssi.getXAxisMin() <= -25) {
                            mService_rssi.setXAxisToFirst();
                        }
                        // A right edge 25 or more beyond the trace count snaps to the last entry.
                        if (mService_rssi.getXAxisMax() >= mTraceVertexArray.size() + 25) {
                            mService_rssi.setXAxisToLast();
                        }

                        // The rewind position is taken as 25 points right of the window's left
                        // edge. For example, a left edge of 75 selects entry 100.
                        int centerIndex = ((int) mService_rssi.getXAxisMin()) + 25;
                        Log.v("MapsActivity", "mView_rssi centerIndex = " + centerIndex);
                        setRewindPosition(centerIndex);
                        return false;
                    }
                }
                return false;
            }
        });
        // tv_fullspec_info_marker must already be bound before this call, because the theme
        // refresh sets its colour.
        RefreshSpectrumGraphInit();
    }

    /**
     * The marker snippet is a comma-separated list whose fifth field is the marker's spectrogram
     * index. Fewer than five fields or non-numeric text makes this throw.
     */
    private int getMarkerPositionOnSpectro(int markerinx){
        String[] markerchopped = mMarkerArray.get(markerinx).getSnippet().split(",");
        int indexOnSpectrogram = Integer.parseInt(markerchopped[4]);
        return indexOnSpectrogram;
    }


    /**
     * Theme 0 gives a black background with dark grey cells and white text. Any other value gives
     * a white background with black text.
     */
    private void RefreshSpectrumGraphInit(){
        Log.d("MapsActivity", "mCurrent Theme = " + mSpectrumGraphTheme);

        if (mSpectrumGraphTheme == 0) {
            mMainCurveLayout.setBackgroundColor(Color.BLACK);
            mbottomCurveLayout.setBackgroundColor(Color.BLACK);

            rl_bottom_startfreq.setBackgroundColor(Color.DKGRAY);
            rl_bottom_centerfreq.setBackgroundColor(Color.DKGRAY);
            rl_bottom_stopfreq.setBackgroundColor(Color.DKGRAY);
            rl_bottom_span.setBackgroundColor(Color.DKGRAY);
            rl_bottom_rbw.setBackgroundColor(Color.DKGRAY);
            rl_bottom_atten.setBackgroundColor(Color.DKGRAY);
            rl_bottom_preamp.setBackgroundColor(Color.DKGRAY);
            rl_bottom_preamp2.setBackgroundColor(Color.DKGRAY);

            tv_chartFrequency.setTextColor(Color.WHITE);
            tv_chartCenter.setTextColor(Color.WHITE);
            tv_chartSpan.setTextColor(Color.WHITE);
            tv_chartStart.setTextColor(Color.WHITE);
            tv_chartStop.setTextColor(Color.WHITE);
            tv_chartRbw.setTextColor(Color.WHITE);
            tv_chartAtten.setTextColor(Color.WHITE);
            tv_chartPreamp.setTextColor(Color.WHITE);
            tv_chartPreamp2.setTextColor(Color.WHITE);

            tv_chartCenter_v.setTextColor(Color.WHITE);
            tv_chartSpan_v.setTextColor(Color.WHITE);
            tv_chartStart_v.setTextColor(Color.WHITE);
            tv_chartStop_v.setTextColor(Color.WHITE);
            tv_chartRbw_v.setTextColor(Color.WHITE);
            tv_chartAtten_v.setTextColor(Color.WHITE);
            tv_chartPreamp_v.setTextColor(Color.WHITE);
            tv_chartPreamp2_v.setTextColor(Color.WHITE);
            tv_fullspec_info_marker.setTextColor(Color.WHITE);

        } else {
            mMainCurveLayout.setBackgroundColor(Color.WHITE);
            mbottomCurveLayout.setBackgroundColor(Color.WHITE);

            rl_bottom_startfreq.setBackgroundColor(Color.WHITE);
            rl_bottom_centerfreq.setBackgroundColor(Color.WHITE);
            rl_bottom_stopfreq.setBackgroundColor(Color.WHITE);
            rl_bottom_span.setBackgroundColor(Color.WHITE);
            rl_bottom_rbw.setBackgroundColor(Color.WHITE);
            rl_bottom_atten.setBackgroundColor(Color.WHITE);
            rl_bottom_preamp.setBackgroundColor(Color.WHITE);
            rl_bottom_preamp2.setBackgroundColor(Color.WHITE);

            tv_chartFrequency.setTextColor(Color.BLACK);
            tv_chartCenter.setTextColor(Color.BLACK);
            tv_chartSpan.setTextColor(Color.BLACK);
            tv_chartStart.setTextColor(Color.BLACK);
            tv_chartStop.setTextColor(Color.BLACK);
            tv_chartRbw.setTextColor(Color.BLACK);
            tv_chartAtten.setTextColor(Color.BLACK);
            tv_chartPreamp.setTextColor(Color.BLACK);
            tv_chartPreamp2.setTextColor(Color.BLACK);

            tv_chartCenter_v.setTextColor(Color.BLACK);
            tv_chartSpan_v.setTextColor(Color.BLACK);
            tv_chartStart_v.setTextColor(Color.BLACK);
            tv_chartStop_v.setTextColor(Color.BLACK);
            tv_chartRbw_v.setTextColor(Color.BLACK);
            tv_chartAtten_v.setTextColor(Color.BLACK);
            tv_chartPreamp_v.setTextColor(Color.BLACK);
            tv_chartPreamp2_v.setTextColor(Color.BLACK);
            tv_fullspec_info_marker.setTextColor(Color.BLACK);
        }
        // The chart service gets the same theme value so the plot matches the surrounding layout.
        mService.set_theme(mSpectrumGraphTheme);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MapsActivity", "####### OnActivityResult requestCode = " + requestCode);
        Log.d("MapsActivity", "####### OnActivityResult resultCode = " + resultCode);
        // Cleared for every returned result, whatever the request code.
        isRetrying = false;

        switch (requestCode) {
            case 0: { // marker setup
                // RESULT_OK and any code other than 2 leave marker state unchanged.
                if (resultCode != RESULT_OK) {
                    if (resultCode == -1) {
                        break;
                    } else if (resultCode == 2) { // marker apply
                        // For result code 2, data must be non-null, since its extras are read
                        // directly.
                        Log.d("MapsActivity", "OnActivityResult activemarker --> " + data.getIntExtra("activemarker", 0));
                        Log.d("MapsActivity", "OnActivityResult markertrace --> " + data.getIntExtra("markertrace", 0));
                        Log.d("MapsActivity", "OnActivityResult markerxvalue --> " + data.getIntExtra("markerxvalue", 0));
                        Log.d("MapsActivity", "OnActivityResult trackingpos --> " + data.getIntExtra("trackingpos", 0));
                        Log.d("MapsActivity", "OnActivityResult m_nActiveMarkerNo --> " + data.getIntExtra("m_nActiveMarkerNo", 0));


                        m_nActiveMarkerNo = data.getIntExtra("activemarker", 0);
                        isMarkerOnGraph = data.getIntExtra("markertrace", 0);
                        m_nMarkerXPos = data.getIntExtra("markerxvalue", 0);
                        // A missing tracking position defaults to 250, the midpoint of the
                        // 500-point sweep.
                        m_nTrackingPos = data.getIntExtra("trackingpos", 250);

                        double markerfreq = 0.0;
                        // Maps a point index to frequency. For example, a start of 1000000000 with
                        // a span of 10000000 gives 20000 per point, so index 250 is 1005000000.
                        // mStartFreq and mSpan must be plain integer text or parseLong throws.
                        markerfreq = Long.parseLong(mStartFreq) + (((double) Long.parseLong(mSpan) / (double) 500)) * (double) m_nMarkerXPos;

                        double mTrackingPos = 0.0;
                        // The tracking position uses the same 500-point mapping as the marker,
                        // with m_nTrackingPos as the index.
                        if (mTargetType.equals("CA4G"))
                            mTrackingPos = Long.parseLong(mStartFreq) + (((double) Long.parseLong(mSpan) / (double) 500)) * (double) m_nTrackingPos;
                        else {
                            if (m_bGatedSweep)
                                mTrackingPos = Long.parseLong(mStartFreq) + (((double) Long.parseLong(mSpan) / (double) 500)) * (double) m_nTrackingPos;
                            else
                                mTrackingPos = Long.parseLong(mStartFreq) + (((double) Long.parseLong(mSpan) / (double) 500)) * (double) m_nTrackingPos;
                        }

                        Log.d("MapsActivity", "onActivityResult mTrackingPos = " + Long.parseLong(mStartFreq) + " / " + mTrackingPos + " / " + m_nTrackingPos);
                        m_sMarkerFreq = String.valueOf(markerfreq);

                        // A marker number above 0 selects that marker. For 0, markers are turned
                        // off, tracking is still applied, and marker 1 is reset to the midpoint
                        // 250.
                        if (m_nActiveMarkerNo > 0) {
                            mService.setActiveMarker(m_nActiveMarkerNo);
                            mService.setIsActivedMarkerTraceNo(isMarkerOnGraph);
                            mService.setActiveMarkerXvalue(m_nActiveMarkerNo, m_nMarkerXPos);
                            mService.setTrackingPos(m_nTrackingPos);
                        } else {
                            mService.setTrackingPos(m_nTrackingPos);
                            mService.setActiveMarker(0);
                            mService.setActiveMarkerXvalue(1, 250);
                        }

                        mActiveMarker = Long.toString(m_nActiveMarkerNo);
                        mMarkerVal = Double.toString(markerfreq);

                        // The full-spectrum marker panel is shown only in full-spectrum mode, but
                        // it is hidden whenever the marker is turned off.
                        if (m_nActiveMarkerNo > 0) {
                            if (isFullSpec) rl_fullspec_info_marker.setVisibility(View.VISIBLE);
                            updateMarkerInfoTxt();
                        } else {
                            rl_fullspec_info_marker.setVisibility(View.GONE);
                        }
                    }
                }
            }
            break;
            // The capture is started only if the user granted permission. On any other result the
            // data is dropped.
            case 20000: { // screen capture permission
                if (resultCode == RESULT_OK) {
                    screenCapture.startCapture(resultCode, data);
                }
                break;
            }
            default:
                break;
        }
    }
    /**
     * Copies the setup data into the string fields used for display and frequency calculations.
     * Only the centre frequency is trimmed, so the start and span must already be free of
     * whitespace for the later parseLong calls.
     */
    private void refreshSpectrumSetupData(){
        mCenterFreq = m_specData.getLiCenterFreq().trim();
        mStartFreq = m_specData.getLiStartFreq();
        mStopFreq = m_specData.getLiStopFreq();
        mSpan = m_specData.getLiSpan();
        mScale = m_specData.getnScaleDiv();
        Log.d("MapsActivity", "refreshSpectrumSetupData mScale = " + mScale);
        mRefLevel = m_specData.getfRefLevel();
        mAtten = m_specData.getnAttenuation();
        mAttenMode = m_specData.getnAttenuationMode();
        mPreamp = m_specData.getnPreampMode();
        mExtOff = m_specData.getfExternalOffset();
        mExtOffMode = m_specData.getnExternalOffsetMode();
        mHold = m_specData.getnHold();
        mGatedSweepMode = m_specData.getnGatedSweepMode();

        mRBW = m_specData.getnRBW();
        mVBW = m_specData.getnVBW();
        mRBWMode = m_specData.getnRBWMode();
        mVBWMode = m_specData.getnVBWMode();
        mVBWRBW = m_specData.getnVBWRBW();

        mAverage = m_specData.getnAverage();
        mSweepTimeMode= m_specData.getnSweepMode();

        // "Normal" maps to 0 and "Fast" maps to 1. Any other text leaves mSweepMode at its
        // previous value, and a null sweep mode throws.
        if (mSweepTimeMode.equals("Normal"))           mSweepMode = 0;
        else if (mSweepTimeMode.equals("Fast"))        mSweepMode = 1;
    }

}
