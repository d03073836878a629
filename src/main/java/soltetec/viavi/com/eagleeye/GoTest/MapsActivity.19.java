package soltetec.viavi.com.eagleeye.GoTest;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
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
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup.Spectrum5GParser;
import soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup.SpectrumSetupData;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_rssi;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum;
import soltetec.viavi.com.eagleeye.Maps.IMap;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.Utils.SoundEffect;
import org.w3c.dom.Document;

/**
 * This screen shows the map, follows fused location updates, draws routes to a target and handles
 * the speed-based screen lock.
 */
public class MapsActivity extends FragmentActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    final Context mContext = this;
    /**
     * These are the values compared with mGPSLocationSource. Only the Google API source gets the
     * custom start and stop marker icons.
     */
    public static int LOC_SOURCE_GOOGLEAPI  = 1;
    public static int LOC_SOURCE_LOCMNG     = 2;

    private IMap mMap;

    SoundEffect mSound;
    MockLocationProvider mock;
    SpectrumSetupData m_specData;

    private int mGPSSource;
    private int mMapType;
    private int mGPSNotation;

    private int mZoomlevel;
    private boolean mScreenLock;
    /**
     * mScreenLock enables automatic locking by speed. This field holds whether the lock is applied
     * right now.
     */
    private boolean mScreenLock_current;
    private boolean mAutoSaveScreen;

    private int mMainViewType;
    private boolean isMinispectrumFolded = false;
    private boolean isRunning = false;
    private boolean isMarkerLongDirection = false;
    private boolean m_bGatedSweep = false;
    private boolean is_demomode = false;

    public int mGPSLocationSource;

    private String mStartFreq,mStopFreq,mSpan,mTargetType;
    private ArrayList<String> mSpectrumSpec;

    private double des_lat,des_lon;

    private Location mPreLocation;           // Location
    private Location mPreLocation_forBearing;

    private int screen_width, screen_height;
    private RelativeLayout rl_map_rootview, rl_map_mapview, rl_map_minispec_specview, rl_map_minispec_control;

    private ImageView iv_control_start,iv_control_stop,iv_control_save,iv_control_report ,iv_control_history, iv_control_setting, iv_control_moreback;
    ImageView iv_screenlock;

    FloatingActionsMenu fab_menu;
    private ImageView iv_bottomInfo_gps;
    private TextView tv_bottomInfo_gps2;

    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private LatLngBounds latlngBounds;
    private LatLng des_latlng, des_latlng_longtouch, cur_latlng;
    private ChartService_rssi mService_rssi;
    private ChartService_spectrum mService;
    GetDirectionsAsyncTask directionsAsyncTask;
    GetAddress_map ga;

    RelativeLayout rl_susarea,rl_susarea_title,rl_susarea_small,rl_susarea_detail;
    private ImageView iv_minispec_fold,iv_minispec_full, iv_minispec_setting;
    TextView  tv_susarea_title_addr, tv_susarea_detail_duration, tv_susarea_detail_Faddr, tv_susarea_detail_Taddr;

    //suspicious area info
    private String FS_address, FS_location;

    private long getFreq_TrackingPos(int nTrackingVal ){
        long  nCurPos  = 0;
        long  nSpan    = 0;
        long  nSt_freq = 0 ;
        long  nSp_freq = 0 ;

        String tmpString;

        // A value with a decimal point is parsed as a double and cut to a whole number. Text that
        // is not numeric throws NumberFormatException to the caller.
        if(mStartFreq.contains(".")){
            double fSt_freq = Double.parseDouble(mStartFreq);
            nSt_freq = (long)fSt_freq;
        } else {
            nSt_freq = Long.parseLong(mStartFreq);
        }

        if(mStopFreq.contains(".")){
            double fSp_freq = Double.parseDouble(mStopFreq);
            nSp_freq = (long)fSp_freq;
        } else {
            nSp_freq = Long.parseLong(mStopFreq);
        }

        if (mTargetType.equals("CA4G")){
            nSpan    = Long.parseLong(mSpan);
        } else {
            // With a gated sweep the span comes from the gate setting. If that setting is null the
            // span stays 0.
            if(m_bGatedSweep){
                tmpString = m_specData.getLiSpanGate();
                if(tmpString != null){
                    nSpan = Long.parseLong(tmpString);
                }
            } else {
                nSpan = Long.parseLong(mSpan);
            }
        }

        long nNorm_freq  = nSpan/500;
        long nStFreq = 0;
        long nSpFreq = 0;

        // 500 tracking positions spread over the start..stop range
        nStFreq = nSt_freq;
        // Integer division splits start..stop into 500 equal steps and drops the remainder. For
        // example, with start 1000 and stop 6000 the step is 10, so tracking value 250 gives 3500.
        // A range under 500 gives a step of 0, so every position returns the start frequency.
        nSpFreq = (nSp_freq-nSt_freq)/500;
        nCurPos = nTrackingVal*nSpFreq+nStFreq;
        return nCurPos;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("MapsActivity","#mMap###### onConnected!!!");
        Log.d("MapsActivity","[### onConnected] ");

        Location location;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
            Toast.makeText(mContext, R.string.location_permission_fail, Toast.LENGTH_LONG).show();
            return;
        }
        // This may return null when no fix is known yet. The NullPointerException from the two
        // blocks below is caught and logged, so the map is not moved and the GPS icon is not set
        // active.
        location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        try{
            LocationServices.FusedLocationApi.requestLocationUpdates( mGoogleApiClient, mLocationRequest, this);
            mPreLocation = location;
            mPreLocation_forBearing = location;
            if(location != null)
                Log.d("MapsActivity","onConnected mPreLocation_forBearing = "+mPreLocation_forBearing.getLatitude()+" / "+mPreLocation_forBearing.getLongitude());
        }catch(SecurityException ex){
            Log.e("MapsActivity",ex.toString());
            Toast.makeText(mContext, R.string.location_permission_fail, Toast.LENGTH_LONG).show();
            // The activity closes if updates cannot be requested even though permission appeared
            // granted.
            finish();
        }

        try {
            mMap.setMyLocation(new LatLng(location.getLatitude(), location.getLongitude()),90);
        }catch(Exception ex){
            Log.d("MapsActivity",ex.getMessage());
        }

        try{
            Log.d("MapsActivity","#mMap###### animateCamera  >> "+location.getLatitude()+" / "+ location.getLongitude());
            mMap.animateCameraWithZoom(new LatLng(location.getLatitude(), location.getLongitude()), mZoomlevel);
            iv_bottomInfo_gps.setImageResource(R.drawable.map_bottominfo_gps_active);
        }catch(Exception ex){
            Log.e("MapsActivity",ex.toString());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e("MapsActivity","onConnectionSuspended!!! >> "+i);
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.v("MapsActivity", "####### onLocationChanged!!! using GooglePlayService");
        // New fixes are recorded for the test only while a run is active. The GPS icon and the map
        // position are updated for every fix.
        if(isRunning){
            if (is_demomode) {
                handleNewLocation_fordemo(location);
            } else {
                handleNewLocation(location);
            }
        }
        iv_bottomInfo_gps.setImageResource(R.drawable.map_bottominfo_gps_active);
        gotoMyLocation(location);

    }

    /**
     * onoff true makes every control clickable (unlocked), and false disables them and shows the
     * lock icon. The floating menu is collapsed while locked and expanded on unlock.
     */
    private void onScreenLock(boolean onoff){
        Log.i("MapsActivity","[Screenlock] onScreenLock  onoff = "+onoff);
        mMap.setScreenLock(onoff);

        iv_control_start.setClickable(onoff);
        iv_control_start.setClickable(onoff);
        iv_control_stop.setClickable(onoff);
        iv_control_save.setClickable(onoff);
        iv_control_report.setClickable(onoff);
        iv_control_history.setClickable(onoff);
        iv_control_setting.setClickable(onoff);

        iv_minispec_fold.setClickable(onoff);
        iv_minispec_full.setClickable(onoff);
        iv_minispec_setting.setClickable(onoff);

        iv_control_moreback.setClickable(onoff);
        rl_map_mapview.setClickable(onoff);
        rl_map_minispec_specview.setClickable(onoff);
        rl_map_minispec_control.setClickable(onoff);

        rl_susarea.setClickable(onoff);
        rl_susarea_title.setClickable(onoff);
        rl_susarea_detail.setClickable(onoff);

        mService.setTouchEnable(onoff);
        mService_rssi.setTouchEnable(onoff);

        if(!onoff){
            iv_screenlock.setVisibility(View.VISIBLE);
            fab_menu    .collapse();
        } else {
            iv_screenlock.setVisibility(View.INVISIBLE);
            fab_menu    .expand();
        }
        fab_menu.setEnabled(onoff);
    }

    @SuppressWarnings("deprecation")
    private void gotoMyLocation(Location location){
        Log.d("MapsActivity","mMap@ gotoMyLocation!");
        // Lock the screen while moving, unlock when stopped
        if(mScreenLock){
            Log.i("MapsActivity","[Screenlock] Speed =  "+location.getSpeed());
            // Above 5 m/s the controls are locked, and at or below it they are unlocked.
            // mScreenLock_current records the state already applied, so onScreenLock runs only
            // when the state changes.
            if(location.getSpeed() > 5.0){
                Log.i("MapsActivity","[Screenlock] on Moving!!  ");
                if(!mScreenLock_current){
                    Log.i("MapsActivity","[Screenlock] Lock >>>> ON !!  ");
                    onScreenLock(false);
                    mScreenLock_current = true;
                }
            }else{
                Log.i("MapsActivity","[Screenlock] on Stop!!  ");
                if(mScreenLock_current){
                    Log.i("MapsActivity","[Screenlock] Lock >>>> OFF !!  ");
                    onScreenLock(true);
                    mScreenLock_current = false;
                }
            }
        }

        try {
            Log.d("MapsActivity", "Bearing* >> location = [" + location.getLatitude() + "," + location.getLongitude() + "]");
            Log.d("MapsActivity", "Bearing* >> PreLocation_forBearing = [" + mPreLocation_forBearing.getLatitude() + "," + mPreLocation_forBearing.getLongitude() + "]");
            Log.d("MapsActivity", "Bearing* >> mPreLocation_forBearing = [" + mPreLocation_forBearing.getBearing());

            // bearingTo gives the bearing from this fix back to the previous one, in -180..180.
            // Adding 180 turns it into the heading of travel, in 0..360. For example, if the
            // previous fix lay due south, bearingTo is 180 and curBearing is 360, which is north.
            float curBearing = 180 + location.bearingTo(mPreLocation_forBearing);
            Log.d("MapsActivity", "mMap@ current map source = "+mGPSLocationSource+" / map type = "+mMapType);
            // With the LocationManager source the previous fix's own bearing is used instead of
            // the computed heading.
            if(mGPSLocationSource == LOC_SOURCE_LOCMNG){
                mMap.setMyLocation(new LatLng(location.getLatitude(), location.getLongitude()), mPreLocation_forBearing.getBearing());
            } else {
                mMap.setMyLocation(new LatLng(location.getLatitude(), location.getLongitude()), curBearing);
            }

            String strTmpLat  = String.format("%.7f", location.getLatitude());
            String strTmpLong = String.format("%.7f", location.getLongitude());

            // Notation 0 shows decimal degrees with 7 places. Any other value shows degrees,
            // minutes and seconds.
            if(mGPSNotation == 0){
                tv_bottomInfo_gps2.setText( strTmpLat + "  " + strTmpLong);
            }else{                                          // degrees, minutes, seconds
                String strTmpLat2  = Location.convert(location.getLatitude(),Location.FORMAT_SECONDS);
                String strTmpLong2 = Location.convert(location.getLongitude(),Location.FORMAT_SECONDS);
                tv_bottomInfo_gps2.setText(strTmpLat2 + "  " + strTmpLong2);
            }
        }catch(Exception ex){ }
        // This is updated even when the block above throws, so the next bearing always uses this
        // fix. On the first call the previous fix can be null; the exception is swallowed and only
        // the map and text update are skipped.
        mPreLocation_forBearing = location;
    }

    public void handleGetDirectionsResult(ArrayList<LatLng> directionPoints) {
        // An empty route draws nothing. It only starts an address lookup for the stored
        // destination.
        if(directionPoints.size() == 0){
            Toast.makeText(MapsActivity.this, R.string.mapsactivity_toast_nodirection, Toast.LENGTH_SHORT).show();

            try {
                ga = new GetAddress_map(des_lat, des_lon, this);
                ga.execute();
            }catch(Exception ex){
                Log.e("MapsActivity", ex.toString());
            }
            return;
        }

        mSound.PlaySound(1, 3);

        PolylineOptions rectLine = new PolylineOptions().width(14).color(Color.parseColor("#500778")).zIndex(4.0f);
        for (int i = 0; i < directionPoints.size(); i++) {
            rectLine.add(directionPoints.get(i));
        }

        MarkerOptions startMarker = new MarkerOptions().flat(true)
                .title(getString(R.string.startlocation))
                .anchor(0.5f, 0.5f)
                .position(cur_latlng).zIndex(4.0f);

        if(mGPSLocationSource == LOC_SOURCE_GOOGLEAPI){
            startMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_direction_startcircle));
        }
        LatLng newDes_latlng;
        // A long-touch destination applies to one route only. The flag is cleared so the next
        // route uses des_latlng again.
        if(isMarkerLongDirection){
            newDes_latlng = des_latlng_longtouch ;
            isMarkerLongDirection = false;
        } else {
            newDes_latlng = des_latlng;
        }
        MarkerOptions stopMarker = new MarkerOptions().flat(true)
                .title(getString(R.string.stoplocation))
                .anchor(0.5f, 0.5f)
                .position(newDes_latlng).zIndex(4.0f);
        if(mGPSLocationSource == LOC_SOURCE_GOOGLEAPI){
            stopMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_direction_arrivelocation));
        }
        mMap.DIREC_create(startMarker,stopMarker,rectLine);

        // This is null if cur_latlng is not set yet.
        latlngBounds = createLatLngBoundsObject(cur_latlng, newDes_latlng);

        try {
            // The camera fits both endpoints with 150 pixels of padding inside the current screen
            // size.
            mMap.animateCamera(cur_latlng, newDes_latlng, screen_width, screen_height, 150);
        } catch (Exception e) {
            e.getStackTrace();
        }

        GMapV2Direction md = new GMapV2Direction();
        // The document comes from the task started by findDirections, so that method must have run
        // before this result arrives.
        final Document doc = directionsAsyncTask.getDoc();

        Log.d("MapsActivity", "###$$ getStartAddress =  "+md.getStartAddress(doc));
        Log.d("MapsActivity", "###$$ getEndAddress =  "+md.getEndAddress(doc));
        Log.d("MapsActivity", "###$$ getDistanceText =  "+md.getDistanceText(doc));
        Log.d("MapsActivity", "###$$ getDistanceValue =  "+md.getDistanceValue(doc));
        Log.d("MapsActivity", "###$$ getDurationText =  "+md.getDurationText(doc));
        Log.d("MapsActivity", "###$$ getDurationValue =  "+md.getDurationValue(doc));

        FS_address  = md.getEndAddress(doc);
        FS_location = newDes_latlng.latitude + ", "+ newDes_latlng.longitude;

        // The small info view is hidden before the full one is shown, so only one is visible at a
        // time.
        if(rl_susarea_small.getVisibility() == View.VISIBLE){
            showSuspectedAreaInfoview_small(false);
        }

        showSuspectedAreaInfoview(true);
        tv_susarea_detail_duration.setText(md.getDurationText(doc)+" ("+md.getDistanceText(doc)+")");
        tv_susarea_title_addr.setText(md.getEndAddress(doc));
        tv_susarea_detail_Faddr.setText(md.getStartAddress(doc));
        tv_susarea_detail_Taddr.setText(md.getEndAddress(doc));


        // The screenshot is taken after the route and the info view are filled in, so both appear
        // in the capture.
        if(mAutoSaveScreen){
            Log.d("MapsActivity","mAutoSaveScreen Shot! > case #4 Final Circle!");
            mMap.snapshot(EagleeyeUtils.captureScreen(rl_map_rootview), getCurrentSpectro(), mMainViewType, isMinispectrumFolded, true, false);
        }
    }

    private void getScreenDimension() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        screen_height = size.y;

        Log.d("MapsActivity", "resolution width = " + screen_width + " / height = " + screen_height);
    }

    private int getChpBarWidthbyDimension() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int nRetWidth = 0;
        nRetWidth = size.x;
        screen_width = nRetWidth;

        // A 2560-wide screen loses 150 pixels and every other width loses 148. For example, 2048
        // gives 1900. The raw width is also stored in screen_width.
        if(nRetWidth == 2048){
            nRetWidth = size.x-148;
        } else if(nRetWidth == 2560){
            nRetWidth = size.x-150;
        } else {
            nRetWidth = size.x-148;
        }

        Log.d("MapsActivity", "getChpBarWidthbyDimension nRetWidth = " + nRetWidth);
        return nRetWidth;
    }

    private LatLngBounds createLatLngBoundsObject(LatLng firstLocation, LatLng secondLocation) {
        // This returns null unless both points are given.
        if (firstLocation != null && secondLocation != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(firstLocation).include(secondLocation);

            return builder.build();
        }
        return null;
    }

    public void findDirections(double fromPositionDoubleLat, double fromPositionDoubleLong, double toPositionDoubleLat, double toPositionDoubleLong, String mode) {
        // Offline, no route is requested and only the destination marker is placed.
        if(!EagleeyeUtils.isOnline(mContext)){
            MarkerOptions stopMarker = new MarkerOptions().flat(true)
                .title(getString(R.string.stoplocation))
                .anchor(0.5f, 0.5f)
                .position(new LatLng(toPositionDoubleLat, toPositionDoubleLong)).zIndex(4.0f);

            if(mGPSLocationSource == LOC_SOURCE_GOOGLEAPI){
                stopMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_direction_arrivelocation));
            }
            mMap.create_Final_Circle(stopMarker);
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_current_lat", String.valueOf(fromPositionDoubleLat));
        params.put("user_current_long", String.valueOf(fromPositionDoubleLong));
        params.put("destination_lat", String.valueOf(toPositionDoubleLat));
        params.put("destination_long", String.valueOf(toPositionDoubleLong));
        params.put("directions_mode", mode);
        // The request runs in the background. A new task replaces the stored one, and
        // handleGetDirectionsResult reads its document.
        directionsAsyncTask = new GetDirectionsAsyncTask(this);
        directionsAsyncTask.execute(params);
    }

    public boolean checkGPSenabled(){
        Log.d("MapsActivity", "[MOCK] checkGPSenabled() = "+mGPSSource);
        double fOSVer = 0;
        int nSDKVer = 0;
        try{
            String strOSVer = EagleeyeUtils.getOsVersion();
            Log.d("MapsActivity", "OSVer = "+strOSVer);

            fOSVer = Double.parseDouble(strOSVer);
            nSDKVer = EagleeyeUtils.getSDK();

            Log.d("MapsActivity", "OSVer = "+fOSVer+" / SDKVer = "+nSDKVer);
            // Any earlier mock provider is shut down first, so only one is open at a time.
            if(mGPSSource == EagleeyeUtils.GPS_INSTRUMENT){
                if(mock != null){                    // for Mockname Location
                    Log.d("MapsActivity", "[MOCK] map Call shutdown()");
                    mock.shutdown();
                    mock = null;
                }
            }

            LocationManager mlocManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnable = false;
            isGPSEnable = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            Log.d("MapsActivity", "checkGPSenabled isGPSEnable = " + isGPSEnable + " / " + mGPSSource);
            if(mGPSSource == EagleeyeUtils.GPS_INSTRUMENT){
                try{
                    // GPS가 Enable 되어 있어도 Mock 관련해서 mock permission 없으면 항상 fail
                    mock = new MockLocationProvider(LocationManager.GPS_PROVIDER ,this);
                    boolean bRet = false;
                    // OS versions up to 9 use connect(), and later ones use connectNew().
                    if(fOSVer <= 9){
                        bRet = mock.connect();
                    } else {
                        bRet = mock.connectNew();
                    }
                    // For the instrument source the result is whether the mock provider connected,
                    // not the real GPS state. If creating or connecting it throws, the real GPS
                    // provider state is kept and a hint is shown.
                    isGPSEnable = bRet;

                    Log.d("MapsActivity", "checkGPSenabled bRet = "+bRet);
                } catch(Exception ex){
                    Log.e("MapsActivity", ex.toString());
                    Toast.makeText(MapsActivity.this, "Need for mock location permission." +
                            " \n [Settings > Developer options > Mock location app > EagleEye]", Toast.LENGTH_LONG).show();
                }
            } else {
                // Any source other than the instrument is reported as enabled whatever the
                // provider state is.
                isGPSEnable = true;
            }
            return isGPSEnable;
        }catch(Exception ex){
            ex.getStackTrace();
            return false;
        }
    }

    private void spectrum_handleMessage(Message inputMessage) {
        // Only message 1 is handled; it parses mSpectrumSpec into the setup data. Other codes are
        // ignored.
        switch (inputMessage.what) {
            case 1:
                Spectrum5GParser specparser = new Spectrum5GParser();
                Log.d("MapsActivity","-------- spectrum_handleMessage setSpectrumSetupData");
                setSpectrumSetupData(specparser.parsing(mSpectrumSpec));
                break;
        }
    }
}
