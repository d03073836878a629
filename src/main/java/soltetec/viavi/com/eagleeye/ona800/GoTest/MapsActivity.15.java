package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeImage;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_rssi;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum;
import soltetec.viavi.com.eagleeye.ona800.Maps.IMap;
import org.w3c.dom.Document;

public class MapsActivity extends FragmentActivity implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    private SoundEffect mSound;

    /**
     *  QUEUE data to make an AVG
     */
    private ArrayBlockingQueue<Trace> q_TraceDataQ_forAVG = null;

    private TextView tv_susarea_detail_Faddr,tv_susarea_detail_Taddr,tv_susarea_detail_duration,tv_susarea_title_addr;

    private GoogleApiClient mGoogleApiClient;
    private GetDirectionsAsyncTask mDirectionsTask;
    private LatLng des_latlng,cur_latlng;
    private double cur_lat,des_lat,cur_lon,des_lon;
    private int screen_width, screen_height, mGPSLocationSource = 1, mMainViewType = 1;
    private RelativeLayout rl_map_mapview,rl_map_minispec_specview,rl_map_minispec_control,rl_map_rootview;
    private RelativeLayout rl_susarea, rl_susarea_small, rl_susarea_title, rl_susarea_detail;

    /**
     * The start and stop defaults are equal, so the span is zero until real values are set.
     */
    private String mStartFreq ="2020000000", mStopFreq="2020000000", mRefLevel="0",mScale ="10";

    private ChartService_spectrum mSpectrumChartService;
    private ChartService_rssi mService_rssi;
    private final Context mContext = this;
    private IMap mMap;

    private LocationRequest mLocationRequest;
    private Location mPreLocation = null;
    private int mGPSSource = EagleeyeUtils.GPS_TABLET;
    private MockLocationProvider mMockProvider;
    private ImageView iv_bottomInfo_gps,iv_screenlock,iv_control_start,iv_control_stop,iv_control_history,iv_control_report,iv_control_save,iv_control_setting;
    private ImageView iv_minispec_full,iv_minispec_fold,iv_minispec_setting,iv_control_moreback;
    private FloatingActionsMenu fab_menu;
    private TextView tv_maxdata;

    /**
     * maxData_info for Find source
     */
    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<>();
    private Location mPreLocation_forBearing = null;

    /**
     * maxData_forRewind => chart icon's position on traceView which is represented by trace data
     */
    private ArrayList<Double> mMaxTraceData = new ArrayList<>();

    /**
     * each spectrogram trace Data logged in memory
     */
    private ArrayList<ArrayList<String>> mTraceSpectroArray_forRewindmode = new ArrayList<>();

    private int mZoomlevel = 15;
    private boolean mAutoSaveScreen = false;
    private boolean mStatusRunning = false;
    private boolean mStatusMiniSpectrumFolded = false, mStatusIaHuntingCompleted = false;
    private String mFoundSourceAddress = "",mFoundSourceLocation="";
    private int mMeasureMode = 0;

    private void setRewindPosition(int zId){
        int rewindDataSize = mTraceSpectroArray_forRewindmode.size();
        int loggedDataSize = mMarkerArray.size();

        // SET RELATIVE DATA SIZE bet REWIND and LOGGED //
        if(loggedDataSize==zId) zId=loggedDataSize-1;

        Log.v("eagleeye.ona800.GoTest.MapsActivity", "rewind position = "+zId+" of "+loggedDataSize+" / logged sweeps = "+rewindDataSize);

        String[] m = breadcrumbFields(zId);

        tv_maxdata.setText(mMarkerArray.get(zId).getTitle());

        int histSpSize = mTraceSpectroArray_forRewindmode.size();
        int lookup = Integer.parseInt(m[4]);
        // A chart index at or past the end of the logged spectra is clamped to the last one. Lower
        // values are used as they are.
        if(histSpSize - lookup<=0) lookup = histSpSize-1;

        Log.v("eagleeye.ona800.GoTest.MapsActivity", "rewind chart index = "+lookup+" of "+histSpSize);
        try{
            mSpectrumChartService.updateChart_forHistoryMode(mTraceSpectroArray_forRewindmode.get(lookup));
            mService_rssi.updateChart_forHisMode(mMaxTraceData,Integer.parseInt(m[0]),Float.parseFloat(mRefLevel),Float.parseFloat(mScale));
        }catch (Exception e){
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not show the rewound trace at index " + lookup, e);
        }
        setRewindSpectroview(zId);
    }

    private Trace getMaxData() {
        // Six sweeps are needed so that four remain after the highest and the lowest are dropped.
        // With fewer, callers get null.
        if (q_TraceDataQ_forAVG.size() < 6) {
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "queued sweeps = "+q_TraceDataQ_forAVG.size()+", too few to average"  );
            return null;
        }
        // With exactly six queued, the given array is filled in queue order, oldest first, so
        // index 5 is the newest. With more than six, toArray returns a longer array and only the
        // six oldest are read.
        Trace[] q_dArr_forAVG = q_TraceDataQ_forAVG.toArray(new Trace[6]);
        float maxV = q_dArr_forAVG[0].getmMaxTraceData();
        float minV = q_dArr_forAVG[0].getmMaxTraceData();

        int maxi = 0;
        int mini = 0;
        // Strict comparisons keep the first index on ties, so repeated equal values mark only one
        // of them as max or min.
        for (int ss = 1; ss < 6; ss++) {
            if (maxV < q_dArr_forAVG[ss].getmMaxTraceData()) {
                maxV =q_dArr_forAVG[ss].getmMaxTraceData();
                maxi = ss;
            }
            if (minV > q_dArr_forAVG[ss].getmMaxTraceData()) {
                minV =q_dArr_forAVG[ss].getmMaxTraceData();
                mini = ss;
            }
        }

        // average of the sweeps left after dropping the highest and the lowest
        float SUM = 0f;
        for (int rr = 0; rr < 6; rr++) {
            if (rr == maxi || rr == mini)
                continue;
            SUM += q_dArr_forAVG[rr].getmMaxTraceData();
        }

        if(mMeasureMode ==0){
            // Mode 0 overwrites the sixth sweep's max value with the trimmed mean and returns that
            // same object, so the Trace still in the queue is changed. For example, values 1, 2,
            // 3, 4, 5, 6 drop 6 and 1 and give (2+3+4+5)/4 = 3.5.
            q_dArr_forAVG[5].setmMaxTraceData(SUM / 4f);
            return q_dArr_forAVG[5];

        }else{
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "max trace value = "+q_dArr_forAVG[5].getmMaxTraceData());
            // Any mode other than 0 skips averaging and returns the loudest of the six sweeps
            // unchanged.
            return q_dArr_forAVG[maxi];
        }
    }

    private long getFreq(int index){
        // The span is split into 500 steps with integer division, so the step is truncated. For
        // example, 2000000000 to 2100000000 gives a step of 200000, and index 250 maps to
        // 2050000000. With the default start equal to stop, every index gives the start frequency.
        return parseHz(mStartFreq) +(index*((parseHz(mStopFreq) -parseHz(mStartFreq))/500));
    }
    private static long parseHz(String freq) {
        // Decimal strings are parsed as double and then truncated toward zero, so "2020000000.7"
        // becomes 2020000000.
        return freq.contains(".")?(long)Double.parseDouble(freq):Long.parseLong(freq );
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "google api client connected");

        // Either fine or coarse permission is enough to continue.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(mContext, R.string.location_permission_fail, Toast.LENGTH_LONG).show();
            return;
        }

        Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);


        try{
            // Updates are requested before the null check on the last fix, so a device with no
            // cached fix still gets location callbacks.
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        }catch (SecurityException e){
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "location updates refused", e);
            Toast.makeText(mContext, R.string.location_permission_fail, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Both previous locations are reset here even when the last fix is null.
        mPreLocation = mCurrentLocation;
        mPreLocation_forBearing = mCurrentLocation;

        if (mCurrentLocation == null) {
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "google api client has no last known fix yet");
            return;
        }
        LatLng latLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "last known fix = "+latLng.latitude+" / "+ latLng.longitude);


        try{
            mMap.setMyLocation(latLng, 90f);
            mMap.animateCameraWithZoom(latLng, mZoomlevel);
            iv_bottomInfo_gps.setImageResource(R.drawable.map_bottominfo_gps_active);
        }catch(Exception e){
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not centre on the last known fix", e);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e("eagleeye.ona800.GoTest.MapsActivity", "google api client suspended, cause = "+cause);
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.v("eagleeye.ona800.GoTest.MapsActivity", "location changed, source = google play service");

        // Locations are handed to the hunt only while a measurement runs, but the camera always
        // follows the device.
        if(mStatusRunning) handleNewLocation(location);

        iv_bottomInfo_gps.setImageResource(R.drawable.map_bottominfo_gps_active);

        gotoMyLocation(location);
    }

    private void onScreenLock(boolean enable){
        Log.i("eagleeye.ona800.GoTest.MapsActivity", "controls enabled = " + enable);

        mMap.setScreenLock(enable);
        iv_control_start.setClickable(enable);
        iv_control_stop.setClickable(enable);
        iv_control_save.setClickable(enable);
        iv_control_report.setClickable(enable);
        iv_control_history.setClickable(enable);
        iv_control_setting.setClickable(enable);
        iv_minispec_fold.setClickable(enable);
        iv_minispec_full.setClickable(enable);
        iv_minispec_setting.setClickable(enable);
        iv_control_moreback.setClickable(enable);
        rl_map_mapview.setClickable(enable);
        rl_map_minispec_specview.setClickable(enable);
        rl_map_minispec_control.setClickable(enable);
        rl_susarea.setClickable(enable);
        rl_susarea_title.setClickable(enable);
        rl_susarea_detail.setClickable(enable);

        mSpectrumChartService.setTouchEnable(enable);
        mService_rssi.setTouchEnable(enable);

        // The lock icon shows only while the controls are disabled.
        iv_screenlock.setVisibility(enable?View.INVISIBLE:View.VISIBLE);

        if(enable) fab_menu.expand();
        else fab_menu.collapse();

        fab_menu.setEnabled(enable?true:false);
    }

    public void handleGetDirectionsResult(ArrayList<LatLng> directionPoints) {
        // When no route comes back, only the destination address is looked up and no route,
        // markers or info view are drawn.
        if(directionPoints.isEmpty()){
            Toast.makeText(this, R.string.mapsactivity_toast_nodirection, Toast.LENGTH_SHORT).show();
            try{
                new GetAddress_map(des_lat,des_lon,MapsActivity.this).execute();
            }catch(Exception e){
                Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not look up the suspected location's address", e);
            }
            return;
        }

        mSound.PlaySound(1, 3);

        // DRAW the route
        PolylineOptions rectLine = new PolylineOptions()
                .width(14.0f).color(Color.parseColor("#500778")).zIndex(4.0f);
        for (LatLng latLng : directionPoints) {
            rectLine.add(latLng);
        }

        MarkerOptions cur_mp = new MarkerOptions().flat(true).title(getString(R.string.startlocation)).anchor(0.5f, 0.5f).position(cur_latlng).zIndex(4.0f);
        // Custom start and arrival icons are used only when mGPSLocationSource is 1. Otherwise the
        // map's default marker is used.
        if(mGPSLocationSource ==1){
            cur_mp.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_direction_startcircle));
        }

        LatLng des_latlng_circle = des_latlng;
        MarkerOptions des_mp = new MarkerOptions().flat(true).title(getString(R.string.stoplocation)).anchor(0.5f, 0.5f).position(des_latlng_circle).zIndex(4.0f);
        if(mGPSLocationSource ==1){
            des_mp.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_direction_arrivelocation));
        }
        mMap.DIREC_create(cur_mp,des_mp,rectLine);

        // ZOOM the route
        try{
            mMap.animateCamera(cur_latlng,des_latlng_circle,screen_width,screen_height,150);
        }catch (Exception e){
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not fit the route into view", e);
        }

        GMapV2Direction md = new GMapV2Direction();
        // The route text is read from the same task that findDirections last started, so
        // mDirectionsTask must still refer to that task.
        Document doc = mDirectionsTask.getDoc();
        String from = md.getStartAddress(doc); // from my location
        String to = md.getEndAddress(doc);
        String distance = md.getDistanceText(doc);
        String duration = md.getDurationText(doc);
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "route from = "+from+", to = "+to);
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "route distance = "+distance+", duration = "+duration  );
        mFoundSourceAddress = to;
        mFoundSourceLocation = des_latlng.latitude+", "+des_latlng.longitude;

        // The small info view is closed before the full one opens, so the two are not shown
        // together.
        if(rl_susarea_small.getVisibility()==View.VISIBLE) showSuspectedAreaInfoview_small(false);
        showSuspectedAreaInfoview(true);
        tv_susarea_detail_duration.setText(duration+" ("+distance+")");
        tv_susarea_title_addr.setText(to);
        tv_susarea_detail_Faddr.setText(from);
        tv_susarea_detail_Taddr.setText(to);

        if(mAutoSaveScreen){
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "autosave screenshot = final suspected circle");
            mMap.snapshot(EagleeyeImage.captureScreen(rl_map_rootview), getCurrentSpectro(),mMainViewType,mStatusMiniSpectrumFolded,true,false);
        }
    }

    private void getScreenDimension(){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        screen_height = size.y;

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "resolution width = "+screen_width+" / height = "+screen_height);
    }

    private int getChpBarWidthbyDimension(){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        int CurrentResolution_width = size.x;

        //// SET WIDTH ////
        int result = 0;
        // A 2560-pixel-wide display leaves a 150-pixel margin, and any other width leaves 148. For
        // example, 1920 gives 1772. This also overwrites screen_width.
        if(screen_width == 2560) result = CurrentResolution_width-150;
        else result = CurrentResolution_width-148;

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "chp bar width = "+result);
        return result;
    }

    private void routeToSuspectedLocation() {
        des_lat = des_latlng.latitude;
        des_lon = des_latlng.longitude;
        try{
            // The hunt is marked completed before directions are requested, so it stays completed
            // even if the request throws.
            mStatusIaHuntingCompleted = true;
            findDirections(cur_lat, cur_lon, des_lat, des_lon, "driving");
        }catch(Exception e){
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not request directions to the suspected location", e);
        }
    }

    public void findDirections(double fromPositionDoubleLat, double fromPositionDoubleLong ,double toPositionDoubleLat, double toPositionDoubleLong , String mode)
    {
        // Offline, no directions request is made, and only the destination circle is drawn at the
        // target coordinates.
        if(!EagleeyeUtils.isOnline(mContext)){
            // offline: only draw the destination circle
            MarkerOptions markerOptions = new MarkerOptions().flat(true).title(getString(R.string.stoplocation)).anchor(0.5f, 0.5f).position(new LatLng(toPositionDoubleLat, toPositionDoubleLong)).zIndex(4.0f);
            if(mGPSLocationSource ==1){
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_direction_arrivelocation));;
            }
            mMap.create_Final_Circle(markerOptions);
            return;
        }

        Map<String, String> map = new HashMap<String, String>();

        map.put("user_current_lat", String.valueOf(fromPositionDoubleLat));
        map.put("user_current_long", String.valueOf(fromPositionDoubleLong));
        map.put("destination_lat", String.valueOf(toPositionDoubleLat));
        map.put("destination_long", String.valueOf(toPositionDoubleLong));
        map.put("directions_mode", mode);

        // Each call replaces the stored task, which handleGetDirectionsResult later reads the
        // route document from.
        mDirectionsTask = new GetDirectionsAsyncTask(this);
        mDirectionsTask.execute(map);
    }

    /**
     * Checks whether GPS is enabled and, when the instrument is the GPS source,
     * attaches the mock location provider.
     */
    private boolean checkGPSenabled() {
        try{
            // 1. OS VERSION CHECK
            double sdk_version = Double.parseDouble(EagleeyeUtils.getOsVersion());
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "os version = "+sdk_version+" / sdk = "+EagleeyeUtils.getSDK());

            // 2. drop a previous mock provider when the instrument is the GPS source
            if (mGPSSource ==EagleeyeUtils.GPS_INSTRUMENT) {
                if(mMockProvider !=null){
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "mock location = shutting the previous provider down");
                    mMockProvider.shutdown();mMockProvider = null;
                }
            }
            LocationManager service = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
            // 3.1 GPS is running if is enabled.
            boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "gps provider enabled = "+enabled+" / source = "+mGPSSource);

            if (mGPSSource ==EagleeyeUtils.GPS_INSTRUMENT) {
                // 3.2 SET MOCK location fed by the instrument
                try {
                    mMockProvider = new MockLocationProvider(LocationManager.GPS_PROVIDER, this);
                    // OS versions up to 9.0 attach the mock provider with connect(), and later
                    // ones with connectNew().
                    if (sdk_version <= 9.0) enabled = mMockProvider.connect();
                    else enabled = mMockProvider.connectNew();

                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "mock location attached = "+enabled);
                } catch (Exception e) {
                    Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not attach the mock location provider", e);
                    Toast.makeText(this, R.string.mapsactivity_dialog_need_mocklocation, Toast.LENGTH_LONG).show();
                }
                // For the instrument source the result is whether the mock provider attached. If
                // construction throws, it is the GPS provider's enabled state instead.
                return enabled;
            }else {
                // shut mock down at least
                new MockLocationProvider(LocationManager.GPS_PROVIDER, this).shutdown();
                mMockProvider =null;
                return true;
            }
        }catch(Exception e){
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not check whether GPS is enabled", e);
        }
        return false;
    }

    /**
     * Hides the keyboard when a touch lands outside the focused EditText.
     */
    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ) {
        // Check whether is touching view outside of the EditText.
        if ( ev.getAction() == MotionEvent.ACTION_DOWN ) {
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "touch event dispatched");
            View v = getCurrentFocus();
            if ( v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect( outRect );
                // Only touches outside the focused EditText clear focus. The event is always
                // passed on to the superclass afterwards.
                if (!outRect.contains( (int)ev.getRawX(), (int)ev.getRawY() )) { // if touch was outside
                    v.clearFocus();
                    hideSoftKeyboard( v );
                }
            }
        }



        return super.dispatchTouchEvent( ev );
    }

    private boolean areColourThresholdsValid(String threshold_high_poor, String threshold_low_exellnt){
        if(!(isNumeric(threshold_high_poor) && isNumeric(threshold_low_exellnt))){
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "colour thresholds are not numbers, poor = "+threshold_high_poor+", excellent = "+ threshold_low_exellnt);
            Toast.makeText(this, R.string.map_main_dlg_invalid_color_code, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private static boolean isNumeric(String numberStr){
        // Null or blank input is rejected before parsing. Anything Double.parseDouble accepts
        // after trimming counts as numeric, including exponent forms like "-1e2".
        if(numberStr==null || numberStr.trim().isEmpty()) return false;

        try {
            Double.parseDouble(numberStr.trim());
        } catch(NumberFormatException error){
            return false;
        }
        return true;
    }

    private static String thresholdText(String value){
        // Locale.US keeps a dot as the decimal separator on every device, so "-75" becomes
        // "-75.00". Non-numeric input throws, so values must be validated first.
        return String.format(Locale.US,"%.2f",Double.parseDouble(value));
    }

    private static String textOrHint(EditText field){
        // An empty field falls back to its hint text, so the hint acts as the default value.
        return (field.getText().length()==0) ? field.getHint().toString() : field.getText().toString();
    }

    private boolean areColourThresholdsUsable(String threshold_high_poor, String threshold_low_exellnt){
        if(!areColourThresholdsValid(threshold_high_poor,threshold_low_exellnt)) return false;

        double min_limit = -200;
        double max_limit = 100;
        double editHighPoor = Double.parseDouble(threshold_high_poor);
        double editLowExcellent = Double.parseDouble(threshold_low_exellnt);

        // Only the poor value's lower bound and the excellent value's upper bound are checked
        // here, and the order check below covers the other two bounds.
        if (editHighPoor < min_limit || editLowExcellent > max_limit) {
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "colour thresholds out of range = "+threshold_high_poor+" / "+ threshold_low_exellnt);
            Toast.makeText(this, R.string.map_main_dlg_invalid_color_code_range, Toast.LENGTH_LONG).show();
            return false;
        }

        // The poor threshold must be strictly below the excellent one. For example, -90 and -60
        // pass, and -60 and -90 fail. Together with the range check, both values stay within -200
        // to 100.
        if (editHighPoor >= editLowExcellent) {
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "colour thresholds the wrong way round = "+threshold_high_poor+" / "+ threshold_low_exellnt);
            Toast.makeText(this, R.string.map_main_dlg_invalid_value_color_code, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
