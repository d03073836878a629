package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.GoTest.Tracelog;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeImage;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Algorithm.AlgResults;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_rssi;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum;
import soltetec.viavi.com.eagleeye.ona800.Maps.IMap;

import org.achartengine.GraphicalView;

/**
 * Map screen that shows the spectrum and RSSI charts and draws a suspected-source circle. The
 * circle moves through searching (0), closing in (2) and locked (4) modes.
 */
public class MapsActivity extends FragmentActivity implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    // map
    private IMap mMap;

    private RelativeLayout rl_bottom_startfreq, rl_bottom_centerfreq, rl_bottom_stopfreq;
    private RelativeLayout rl_bottom_span, rl_bottom_rbw, rl_bottom_atten;
    private RelativeLayout rl_bottom_preamp, rl_bottom_preamp2;

    private TextView tv_ColorTableStart, tv_ColorTableEnd;
    private TextView tv_ColorTableStart_spectro, tv_ColorTableEnd_spectro;

    private TextView tv_susarea_title_addr_small;

    private ImageView iv_batterlevel;
    private TextView tv_batterylevel;

    private Typeface robo_light;
    private Typeface robo_medium;

    private final Handler chpbandHandler = new ActivityHandler<>(this, DISPATCH_CHP_BAND);

    //*****   Algorithm   *****//
    private int preresultmode = 0; // 0, 2 or 4
    private int fir_sCircle_mStatusZoomFixCount = 1; // tick-counter while searching
    private int sec_sCircle_mStatusZoomFixCount = 1; // tick-counter while closing in
    private int thi_sCircle_mStatusZoomFixCount = 1; // tick-counter for locked
    private String mFoundSourceAddress = "", mFoundSourceLocation = "";
    private LatLng cur_latlng, des_latlng, last_circle_latlng = null;
    private double cur_lat, cur_lon;

    private final Context mContext = this;

    /**************************************************************************/
    // ALG_HandleMessage
    /**************************************************************************/
    private void alg_handleMessage(Message msg) {
        switch (msg.what) {

            // A message without a result is dropped.
            case 1:         // algorithm calculation of power result and location
                if (msg.obj == null)
                    return;

                AlgResults mAlgResult = (AlgResults)msg.obj;
                mAlgResultArray.add(mAlgResult);
                Log.d("eagleeye.ona800.GoTest.MapsActivity", "alg point = " + mAlgResult.getPointIndex() + ", power = " + mAlgResult.getPointPower() + ", nlls error distance = " + mAlgResult.getErrorDistance_NLLS() + ", com error distance = " + mAlgResult.getErrorDistance_COM());
                break;

            case 5:         // algorithm search result: centre, samples and size
                // No null check here, unlike case 1. obj must be a double[] of at least 4 entries:
                // latitude, longitude, samples, size.
                double mAlg[] = (double[]) msg.obj;
                LatLng algCenter = new LatLng(mAlg[0], mAlg[1]);
                des_latlng = algCenter;
                // des_latlng is already updated at this point, even when the result is then
                // ignored for lack of breadcrumbs.
                if (mMarkerArray.size() < 4) {
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "alg result ignored, breadcrumbs = " + mMarkerArray.size());
                    break;
                }

                // Takes the breadcrumb four entries from the end. For example, with 10 markers
                // this is index 6. The size check above guarantees the index is at least 0.
                LatLng oneStepBackPos = mMarkerArray.get(mMarkerArray.size() - 4).getPosition();
                cur_lat = oneStepBackPos.latitude;
                cur_lon = oneStepBackPos.longitude;
                cur_latlng = oneStepBackPos;

                Log.d("eagleeye.ona800.GoTest.MapsActivity", "alg circle centre = " + mAlg[0] + ", " + mAlg[1] + ", samples = " + mAlg[2] + ", size = " + mAlg[3]);
                // Circle radius is size times (1.2 - 0.02 per sample). For example, size 100 with
                // 10 samples gives 100, and with 40 samples gives 40. At 60 samples the radius
                // reaches 0, and above 60 it goes negative, so the per-mode minimum below is what
                // keeps it positive.
                double ratio  = mAlg[3] * (1.2 - mAlg[2] * 0.02);  // more samples shrink the radius
                Log.d("eagleeye.ona800.GoTest.MapsActivity", "alg circle radius = " + ratio);
                // Mode and counter updates run only when mAlg[0] is above 0. Otherwise the
                // previous preresultmode carries into the radius and colour below.
                if (mAlg[0] > 0) {      // new search result
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "alg result count = " + mAlgResultArray.size() + ", first circle ticks = " + fir_sCircle_mStatusZoomFixCount + ", second circle ticks = " + sec_sCircle_mStatusZoomFixCount + ", third circle ticks = " + thi_sCircle_mStatusZoomFixCount);
                    // This needs at least one earlier case 1 result in mAlgResultArray. If none
                    // has arrived, get(-1) throws.
                    AlgResults prevAlgResult = mAlgResultArray.get(mAlgResultArray.size() - 1);
                    LatLng prevMappedLatLng = prevAlgResult.getCom2Bound().getCenter();
                    float fMoveDis = distanceTo(algCenter, prevMappedLatLng);

                    // Re-routes on every 10th locked tick. The counter starts at 1, so the first
                    // re-route comes at the 10th tick.
                    if (preresultmode == 2 && ((thi_sCircle_mStatusZoomFixCount % 10 == 0))){
                        if (EagleeyeUtils.isOnline(mContext)){
                            Toast.makeText(this, R.string.mapsactivity_toast_SearchingD, Toast.LENGTH_SHORT).show();
                        }
                        cur_lat = cur_latlng.latitude;
                        cur_lon = cur_latlng.longitude;
                        routeToSuspectedLocation();
                    }

                    // The counter is tested before its increment, so this fires at counts 20, 40
                    // and so on, and never while locked.
                    if (fir_sCircle_mStatusZoomFixCount % 20 == 0 && preresultmode != 4) {
                        if(distanceTo(cur_latlng, des_latlng) > 300) {
                            // The camera moves only when the current and suspected positions are
                            // more than 300 apart.
                            mMap.animateCamera(cur_latlng, des_latlng, screen_width, screen_height, 400);
                        }
                        if (mAutoSaveScreen) {
                            if(mTraceVertexArray.size() < 1000) {
                                Log.d("eagleeye.ona800.GoTest.MapsActivity", "autosave screenshot = searching tick");
                            }
                        }
                        mSound.PlaySound(1, 2);
                    }

                    fir_sCircle_mStatusZoomFixCount++;

                    // A jump of more than 150 drops back to searching. The panel is hidden and the
                    // lock counter reset only if a lock tick was ever counted.
                    if (fMoveDis > 150.0f){
                        preresultmode = 0;
                        if (thi_sCircle_mStatusZoomFixCount > 1) {
                            showSuspectedAreaInfoview(false);
                            thi_sCircle_mStatusZoomFixCount = 1;
                        }
                    }
                    else{
                        preresultmode = 2;
                        des_latlng = algCenter;
                        sec_sCircle_mStatusZoomFixCount++;

                        // Mode 4 (locked) is reached with more than 30 samples, or with a fill
                        // above 61 and a move below 100 from the previous result's mapped centre.
                        if ( (mAlg[2] > 30 && fMoveDis < 150.0f) ||
                             (prevAlgResult.getmFinalFillPercent() > 61.0f && fMoveDis < 100.0f) ) {
                            preresultmode = 4;
                            thi_sCircle_mStatusZoomFixCount++;
                            // mStatusFindSource limits routing and the lock sound to once per
                            // lock. It is cleared only when a zero-sample result arrives while in
                            // mode 4.
                            if (!mStatusFindSource) {
                                if (EagleeyeUtils.isOnline(mContext)){
                                    Toast.makeText(this, R.string.mapsactivity_toast_SearchingD, Toast.LENGTH_SHORT).show();
                                }
                                routeToSuspectedLocation();
                                mSound.PlaySound(0, 0);
                                mStatusFindSource = true;
                            }
                        }
                    }
                }

                // minimum radius per mode; other modes keep the radius as it is
                double sec;
                switch (preresultmode) {
                    case 0:
                        sec = 200;
                        break;
                    case 2:
                        sec = 100;
                        break;
                    case 4:
                        sec = 50;
                        break;
                    default:
                        sec = ratio;
                        break;
                }
                // For example, a radius of 30 in mode 4 becomes 50, and a radius of 120 in mode 0
                // becomes 200. The default branch leaves the radius unchanged.
                if (ratio < sec)
                    ratio = sec;
                Log.d("eagleeye.ona800.GoTest.MapsActivity", "alg result mode = " + preresultmode + ", radius = " + ratio);

                if (mAlg[2] > 0) {      // update the suspected circle, or create the first one
                    if(mMap.ALGCL_isEnabled()) {
                        // The colour table is indexed by mode (0, 2 or 4), and index 7 is used for
                        // the stroke, so it needs at least 8 entries.
                        mMap.ALGCL_setFillColor(ALT_CIRCLE_GRADIENT_COLORS[preresultmode]);
                        mMap.ALGCL_setRadius(ratio);

                        // The circle is moved only when its centre shifts more than 50, so small
                        // jitter does not restart the animation.
                        if (distanceTo(mMap.ALGCL_getCenter(), algCenter) > 50) {
                            mMap.animateCircle(algCenter);
                            if (mAutoSaveScreen) {
                                // last_circle_latlng is null before the first circle. The
                                // screenshot needs a move of more than 500 and a trace under 1000
                                // entries.
                                if(last_circle_latlng != null && (distanceTo(last_circle_latlng, algCenter) > 500) && mTraceVertexArray.size() < 1000){
                                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "autosave screenshot = suspected circle moved");
                                    mMap.snapshot(EagleeyeImage.captureScreen(rl_map_rootview), getCurrentSpectro(), mMainViewType, mStatusMiniSpectrumFolded, true, false);
                                }
                            }
                        }
                    } else {
                        // This creates the first circle, drawn above other overlays at zIndex 3
                        // with no visible stroke.
                        mMap.ALGCL_create(new CircleOptions().center(algCenter).radius(ratio).strokeColor(ALT_CIRCLE_GRADIENT_COLORS[7]).zIndex(3.0F).strokeWidth(0.0F).fillColor(ALT_CIRCLE_GRADIENT_COLORS[preresultmode]));
                        mSound.PlaySound(0, 0);
                        mSound.PlaySound(1, 2);
                        if(distanceTo(cur_latlng, des_latlng) > 300) {
                            mMap.animateCamera(cur_latlng, des_latlng, screen_width, screen_height, 400);
                        }
                        if (mAutoSaveScreen) {
                            Log.d("eagleeye.ona800.GoTest.MapsActivity", "autosave screenshot = first suspected circle");
                            mMap.snapshot(EagleeyeImage.captureScreen(rl_map_rootview), getCurrentSpectro(), mMainViewType, mStatusMiniSpectrumFolded, true, false);
                        }
                    }
                } else if (mMap.ALGCL_isEnabled()) {
                    // A zero-sample result only recolours the circle. Its centre and radius stay
                    // as they were.
                    mMap.ALGCL_setFillColor(ALT_CIRCLE_GRADIENT_COLORS[preresultmode]);
                    if(preresultmode == 4)
                        mStatusFindSource = false;
                }
                // Updated on every result that passes the breadcrumb check, including zero-sample
                // ones.
                last_circle_latlng = algCenter;
                break;
        }
    }

    public void handleGetDirectionsResult_address(String address) {
        // Closes the large panel and its directions before the small address panel is shown.
        if (rl_susarea.getVisibility() == View.VISIBLE) {
            showSuspectedAreaInfoview(false);
            mMap.DIREC_enable(false);
        }
        showSuspectedAreaInfoview_small(true);
        tv_susarea_title_addr_small.setText(address);
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "suspected area address = " + address);
    }

    private void showSuspectedAreaInfoview(boolean mStatus) {
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "suspected area panel = " + mStatus);
        if (mStatus) {
            rl_susarea.setVisibility(View.VISIBLE);
            rl_susarea.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pull_in_left));
        } else {
            // Returns before the address fields are cleared when the panel is already hidden.
            if (rl_susarea.getVisibility() == View.GONE)
                return;
            Animation slide_out = AnimationUtils.loadAnimation(this, R.anim.push_out_left);
            slide_out.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    // GONE is set only when the slide-out ends, so the panel stays visible while
                    // it animates.
                    rl_susarea.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
            rl_susarea.startAnimation(slide_out);
            // Cleared at once, not when the animation ends.
            mFoundSourceAddress = "";
            mFoundSourceLocation = "";
        }
    }

    private void showSuspectedAreaInfoview_small(boolean mStatus) {
        rl_susarea_small.setVisibility(mStatus ? View.VISIBLE : View.GONE);
    }

    private static void applyTypeface(final Typeface typeface, final TextView... textViews) {
        for (final TextView textView : textViews) {
            textView.setTypeface(typeface);
        }
    }

    private RelativeLayout mMainCurveLayout, mbottomCurveLayout, mMainCurveLayout_rssi;
    private LinearLayout mbottomInfoLayout;
    private GraphicalView mView, mView_rssi;
    private TextView tv_chartFrequency, tv_chartCenter, tv_chartSpan, tv_chartStart, tv_chartStop, tv_chartRbw, tv_chartAtten, tv_chartPreamp, tv_chartPreamp2;
    private TextView tv_chartCenter_v, tv_chartSpan_v, tv_chartStart_v, tv_chartStop_v, tv_chartRbw_v, tv_chartAtten_v, tv_chartPreamp_v, tv_chartPreamp2_v;
    private TextView tv_spectrum_ihmode;
    private RelativeLayout rl_spectrum_ihmode;

    private ChartService_spectrum mSpectrumChartService;
    private ChartService_rssi mService_rssi;
    private boolean mAutoSaveScreen = false;
    private boolean mAlarmOnOff_spectrum = false;
    private boolean mStatusMiniSpectrumFolded = false;
    private boolean mStatusFindSource = false;
    private boolean mStatusRewindMode = false;
    private boolean mStatusHold = false;
    private int mPowerLimit_current = -50;
    private int mSpectrumGraphTheme = 0;
    private int screen_width, screen_height;
    private int mMainViewType = 1;

    private RelativeLayout rl_spectrumhold, rl_map_spectrumhold;
    private TextView tv_spectrumhold, tv_map_spectrumhold;

    private RelativeLayout rl_susarea, rl_susarea_small, rl_map_rootview;
    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<MarkerOptions>();

    private List<Tracelog> mTraceVertexArray = new ArrayList<Tracelog>();
    private ArrayList<AlgResults> mAlgResultArray = new ArrayList<AlgResults>();
    private SoundEffect mSound;


    private void spectrumGraphInit() {
        mMainCurveLayout = findViewById(R.id.graph);
        mbottomCurveLayout = findViewById(R.id.rLayout_chart_bottom);
        mbottomInfoLayout = findViewById(R.id.rl_chart_bottom);
        // The bottom info row starts hidden.
        mbottomInfoLayout.setVisibility(View.GONE);

        mSpectrumChartService = new ChartService_spectrum(this, chpbandHandler);
        mSpectrumChartService.setXYMultipleSeriesDataset();
        mSpectrumChartService.setAlarmOnOff(mAlarmOnOff_spectrum);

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
        tv_chartSpan = (TextView) findViewById(R.id.tv_chart_btm_span);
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
        applyTypeface(robo_light, tv_chartCenter, tv_chartSpan, tv_chartStart, tv_chartStop, tv_chartRbw, tv_chartAtten, tv_chartPreamp, tv_chartPreamp2,
                tv_chartCenter_v, tv_chartSpan_v, tv_chartStart_v, tv_chartStop_v, tv_chartRbw_v, tv_chartAtten_v, tv_chartPreamp_v, tv_chartPreamp2_v);

        rl_spectrum_ihmode = (RelativeLayout)findViewById(R.id.rl_ih_mode);
        tv_spectrum_ihmode = (TextView) findViewById(R.id.tv_chart_ih_mode);
        tv_spectrum_ihmode.setTypeface(robo_medium);

        iv_batterlevel = (ImageView) findViewById(R.id.iv_map_minispec_battery);
        tv_batterylevel = (TextView) findViewById(R.id.tv_chart_battery_status);
        tv_batterylevel.setTypeface(robo_medium);

        iv_batterlevel.setVisibility(View.VISIBLE);
        tv_batterylevel.setVisibility(View.VISIBLE);

        // The second preamp row is hidden in this layout.
        tv_chartPreamp2.setVisibility(View.GONE);
        tv_chartPreamp2_v.setVisibility(View.GONE);

        // spectrum color system
        tv_ColorTableStart = (TextView)findViewById(R.id.tv_colorbar_Max);
        tv_ColorTableEnd = (TextView)findViewById(R.id.tv_colorbar_Min);
        tv_ColorTableStart_spectro = (TextView)findViewById(R.id.tv_colorbar_spectro_Max);
        tv_ColorTableEnd_spectro = (TextView)findViewById(R.id.tv_colorbar_spectro_Min);

        // The renderer must be set before getGraphicalView so the view picks up the theme and
        // power limit.
        mSpectrumChartService.setXYMultipleSeriesRenderer(mSpectrumGraphTheme, mPowerLimit_current);
        mView = mSpectrumChartService.getGraphicalView();
        mMainCurveLayout.addView(mView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));

        mMainCurveLayout_rssi = (RelativeLayout)findViewById(R.id.graph_rssi);
        mService_rssi = new ChartService_rssi(this);
        mService_rssi.setXYMultipleSeriesDataset();
        // The RSSI chart's range is fixed at 0 to 100.
        mService_rssi.setXYMultipleSeriesRenderer(0.0, 100.0);
        mView_rssi = mService_rssi.getGraphicalView();
        mMainCurveLayout_rssi.addView(mView_rssi, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));


        // These hold views are looked up inside the spectrum layout, not across the whole
        // activity.
        rl_spectrumhold = (RelativeLayout)mMainCurveLayout.findViewById(R.id.rl_spectrumhold);
        tv_spectrumhold = (TextView)mMainCurveLayout.findViewById(R.id.tv_chart_spectrumhold);
        tv_spectrumhold.setTypeface(robo_medium);

        rl_map_spectrumhold = (RelativeLayout)findViewById(R.id.rl_map_spectrumhold);
        tv_map_spectrumhold = (TextView)findViewById(R.id.tv_map_spectrumhold);
        tv_map_spectrumhold.setTypeface(robo_medium);
        // Called only after both the chart and map hold labels are bound.
        showHoldLabel(mStatusHold);

        // in rewind mode, releasing the RSSI chart moves the rewind position to the chart's centre
        mView_rssi.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (mStatusRewindMode && (event.getAction() == MotionEvent.ACTION_UP)) {
                    // Snaps a view dragged more than 25 before the first trace point back to the
                    // start, and one dragged 25 past the last point back to the end.
                    if (mService_rssi.getXAxisMin() <= 25 * (-1d)) {
                        mService_rssi.setXAxisToFirst();
                    }
                    if (mService_rssi.getXAxisMax() >= (mTraceVertexArray.size()+25)) {
                        mService_rssi.setXAxisToLast();
                    }
                    // The rewind position is the axis minimum plus 25. For example, a minimum of
                    // 100 gives position 125.
                    int x = (int) mService_rssi.getXAxisMin()+25;
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "rewind scrub, x axis = "+mService_rssi.getXAxisMin()+" to "+mService_rssi.getXAxisMax()+", centre = "+x);
                    setRewindPosition(x);
                }
                // Returning false lets the chart still receive the touch for its own panning.
                return false;
            }
        });

        // Runs last, after every view it may style exists.
        applySpectrumGraphTheme();
    }

    private int getMarkerPositionOnSpectro(int markerIndex) {
        String[] separated = breadcrumbFields(markerIndex);
        // The snippet's fifth comma-separated field must be an integer. A shorter snippet throws
        // an index error, and non-numeric text throws NumberFormatException.
        return Integer.parseInt(separated[4]);
    }

    private String[] breadcrumbFields(int markerIndex) {
        MarkerOptions marker = (MarkerOptions) mMarkerArray.get(markerIndex);
        return marker.getSnippet().split(",");
    }

}
