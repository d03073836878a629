package soltetec.viavi.com.eagleeye.ona800.GoTest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.GoTest.ColorBar;
import soltetec.viavi.com.eagleeye.common.GoTest.Tracelog;
import soltetec.viavi.com.eagleeye.ona800.Maps.IMap;

public class MapsActivity extends FragmentActivity implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private Location mPreLocation = null;

    // location manager fix used for bearing calculation
    private Location mPreLocation_forBearing = null;

    private List<Tracelog> mTraceVertexArray = new ArrayList<>();

    /**
     * Only value 1 counts as the Google location source for the cell-site host.
     */
    private int mGPSLocationSource = 1; // default is google map/location service
    // 2: android location source

    private int mMeasureMode = 0;
    /**
     * Thresholds and display settings are kept as strings, e.g. "-130.00" for the poor colour
     * limit.
     */
    private String mRefLevel = "0";
    private String mScale = "10";
    private String mColorPoor = "-130.00";
    private String mColorExcellent = "-70.00";
    private float mMeasureBW = 1.00f;

    private int mMarker_activeNo = 0;
    private int mMarker_xPos = 0; // x position in the PASS/FAIL bar
    private int mPowerLimit_current = -50; // default
    private int mClearanceFailCount = 0; // variable incremented to keep track of how many times the live measurement power has been below the threshold during live measurement
    private boolean mIsClearanceMode = false;

    private String mInstrumentIp = null;
    private String mInstrumentDeviceName;
    private String mInstrumentConnectionType;
    private String mLanguage;
    private String mInstrumentOptionGatedSweep = "";
    private String mInstrumentOptionTags = "";
    private String mInstrumentSelectRanTags = "";
    private boolean mRanTagsEnable = false;
    private String mInstrumentFamily = "ONA";
    private boolean mStatusRunning = false;

    private IMap mMap;

    private int mMapType = 0; // default as google map

    private String mCellSiteFile = "";
    private String mSpectrumNetFile = "";
    /**
     * These spectrum-net colour limits are used instead of the measurement ones unless they are
     * empty.
     */
    private String mSpectrumNetColorPoor = "-150.00";
    private String mSpectrumNetColorExcellent = "-70.00";

    private Bitmap bm_cellsite = null;
    private Bitmap bm_eNBsector = null;
    private Bitmap bm_eNBsector_osm = null;

    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_SHOW_SPECTRUM_NET = new ActivityHandler.Dispatch<MapsActivity>() {
        @Override
        public void handle(MapsActivity a, Message m) {
            // Messages with any other what value are ignored.
            if (m.what == 0) a.mSpectrumNet.show();
        }
    };

    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_CONNECT_TIMEOUT = new ActivityHandler.Dispatch<MapsActivity>() {
        @Override
        public void handle(MapsActivity a, Message m) {
            // Only what 1001 triggers the timeout handling. Other codes are ignored.
            if (m.what == 1001) a.onConnectTimedOut();
        }
    };

    private ColorBar cb;

    private int mStatusZoomFixCount = 0;
    private Typeface robo_light, robo_medium, robo_bold, robo_regular;

    /**
     * The Host is only called after construction, so it can read mCellSites even though that field
     * is initialised later. settings() builds a new snapshot from the current field values on each
     * call.
     */
    private final MapsExporter mExporter = new MapsExporter(new MapsExporter.Host() {
        @Override
        public Activity activity() { return MapsActivity.this; }
        @Override
        public MapsExporter.Settings settings() {
            return new MapsExporter.Settings(mTraceVertexArray, mCellSites.sites(), mMeasureMode, mRefLevel, mScale,
                    mColorPoor, mColorExcellent, mMeasureBW, mPowerLimit_current, mMarker_activeNo, mMarker_xPos,
                    mClearanceFailCount, "1.7.0", mIsClearanceMode, robo_bold, robo_medium);
        }
        @Override
        public LatLng ensureSuspectedLocation() {
            // The first call fixes the suspected location at 0,0 and stores it. Later calls return
            // that same object until des_latlng is set elsewhere.
            if (des_latlng == null) {
                des_latlng = new LatLng(0.0, 0.0);
            }
            return des_latlng;
        }
        @Override
        public void onSaveFinished() { recordingStop(); }
        @Override
        public void clearFailCount() { mClearanceFailCount = 0; }
    });

    private final MapsInstrument mInstrument = new MapsInstrument(new MapsInstrument.Host() {
        @Override
        public boolean isNetwork() { return mInstrumentConnectionType.equals("wifi"); }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "onCreate start");
        setContentView(R.layout.activity_main);

        robo_light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        robo_medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        robo_bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        robo_regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        readLaunchIntent();
        applySystemLanguage();

        // hardware volume keys control the system stream
        this.setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        // The zoom fix count starts again from 0 on each creation of the activity.
        mStatusZoomFixCount = 0;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        findScreenViews();

        createMeasurementState();
        // readSettings and initMapType both read the same default shared preferences.
        readSettings(settings);

        findSuspectedAreaViews();

        initMapType(settings);

        initTabletBatteryAndHints();

        wireSuspectedAreaControls();
        wireMainControls();
        wireMiniSpectrumControls();
        wireColourThresholdInputs();

        wireFabMenu();

        finishScreenSetup();
    }

    private void readLaunchIntent() {
        Intent intent = this.getIntent();
        // The launch intent must carry extras. getExtras() returns null otherwise, and every read
        // here would throw.
        mInstrumentIp = intent.getExtras().getString("ipaddr");

        mInstrumentDeviceName = intent.getExtras().getString("devicename");
        mInstrumentConnectionType = intent.getExtras().getString("ConType");
        mInstrumentFamily = intent.getExtras().getString("TargetType"); //<--- "ONA" / "ONE" /"ODE"

        mInstrumentOptionGatedSweep = intent.getExtras().getString("GSSlicense");
        mInstrumentOptionTags = intent.getExtras().getString("TAGSlicense");
        mInstrumentSelectRanTags = intent.getExtras().getString("RANTAGSEnable");
        // Check if RAN-TAGs are enabled
        if (mInstrumentSelectRanTags != null) {
            mRanTagsEnable = mInstrumentSelectRanTags.equals("true");
        }

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "connecting to " + mInstrumentIp + " as " + mInstrumentDeviceName + " over " + mInstrumentConnectionType + ", target = " + mInstrumentFamily);
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "licences gss = " + mInstrumentOptionGatedSweep + " tags = " + mInstrumentOptionTags + " ran tags = " + mInstrumentSelectRanTags);
    }

    private void applySystemLanguage() {
        Configuration config = getApplicationContext().getResources().getConfiguration();
        mLanguage = config.locale.getLanguage();
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "language = " + mLanguage + " country = " + config.locale.getCountry());
        // A "zh" system language selects the Android location source (2). Every other language
        // uses the Google location service (1).
        mGPSLocationSource = "zh".equals(mLanguage) ? 2 : 1;
    }

    private final MapsFileBrowser mFileBrowser = new MapsFileBrowser(this, new MapsFileBrowser.Listener() {
        @Override
        public void onCsvChosen(String filename) {
            // On a failed CSV load the file name is cleared and the cell-site menu disabled. Any
            // spectrum net already loaded stays on the map.
            if (!mCellSites.load(filename)) {
                mCellSiteFile = "";
                enableCellSiteFabMenu(false);
                Toast.makeText(MapsActivity.this, R.string.mapsactivity_toast_cellsite_loadfailed, Toast.LENGTH_LONG).show();
                return;
            }
            mCellSiteFile = filename;
            mCellSiteShown = true;
            // Loading cell sites unloads the spectrum net, so the two overlays are not shown
            // together. Markers appear 500 ms later through mHandler_loadeNB.
            unloadSpectrumNet(); // remove spectrum net
            mHandler_loadeNB.sendEmptyMessageDelayed(0, 500);
        }

        @Override
        public void onJsonChosen(String filename) {
            // The file name is stored before the load message is posted, so the handler sees the
            // chosen file.
            mSpectrumNetFile = filename;
            mHandler_loadSpectrumNet.sendEmptyMessage(0);
        }
    });

    /**
     * DISPATCH_LOAD_ENB is declared below, but static fields are initialised when the class loads.
     * It is therefore already set when this instance field is built.
     */
    private final Handler mHandler_loadeNB = new ActivityHandler<>(this, DISPATCH_LOAD_ENB);
    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_LOAD_ENB = new ActivityHandler.Dispatch<MapsActivity>() {
        @Override
        public void handle(MapsActivity a, Message m) {
            if (m.what == 0) a.mCellSites.showMarkers();
        }
    };

    private final Handler mHandler_hideeNB = new ActivityHandler<>(this, DISPATCH_HIDE_ENB);
    private static final ActivityHandler.Dispatch<MapsActivity> DISPATCH_HIDE_ENB = new ActivityHandler.Dispatch<MapsActivity>() {
        @Override
        public void handle(MapsActivity a, Message m) {
            // The hide message clears both the markers and mCellSiteShown, so the flag matches
            // what the map shows.
            if (m.what == 0) {
                a.mCellSites.hide();
                a.mCellSiteShown = false;
            }
        }
    };

    private boolean mCellSiteShown = false;

    private final Handler mHandler_loadSpectrumNet = new ActivityHandler<>(this, DISPATCH_LOAD_SPECTRUM_NET);
    private final Handler mHandler_showSpectrumNet = new ActivityHandler<>(this, DISPATCH_SHOW_SPECTRUM_NET);
    private final Handler mHandler_hideSpectrumNet = new ActivityHandler<>(this, DISPATCH_HIDE_SPECTRUM_NET);

    private final MapsSpectrumNet mSpectrumNet = new MapsSpectrumNet(new MapsSpectrumNet.Host() {
        @Override
        public Activity activity() { return MapsActivity.this; }
        @Override
        public IMap map() { return mMap; }
        @Override
        public ColorBar colourBar() { return cb; }
        // Map type 0 is the Google map. Every other value is treated as not Google.
        @Override
        public boolean isGoogleMap() { return mMapType == 0; }
        @Override
        public void tuneTo(int centerFrequencyHz, int spanHz) {
            setCenterFrequency(String.valueOf(centerFrequencyHz));
            setSpan(String.valueOf(spanHz));
        }
        @Override
        public String colourPoor() {
            // An empty spectrum-net threshold falls back to the measurement colour threshold. The
            // fallback is used only for empty, not for null.
            return mSpectrumNetColorPoor.isEmpty() ? mColorPoor : mSpectrumNetColorPoor;
        }
        @Override
        public String colourExcellent() {
            return mSpectrumNetColorExcellent.isEmpty() ? mColorExcellent : mSpectrumNetColorExcellent;
        }
        @Override
        public void onLoaded() {
            enableSpectrumNetFabMenu(true);
        }
    });

    private final MapsCellSites mCellSites = new MapsCellSites(new MapsCellSites.Host() {
        @Override
        public Activity activity() { return MapsActivity.this; }
        @Override
        public IMap map() { return mMap; }
        @Override
        public Bitmap azimuthIcon() { return bm_eNBsector; }
        @Override
        public Bitmap azimuthIconOsm() { return bm_eNBsector_osm; }
        @Override
        public Bitmap cellSiteIcon() { return bm_cellsite; }
        @Override
        public boolean usingGoogleLocationSource() { return mGPSLocationSource == 1; }
        @Override
        public void onLoadedChanged(boolean loaded) { enableCellSiteFabMenu(loaded); }
    });

    /**
     * Receives location updates from the platform location manager.
     */
    android.location.LocationListener mLocationListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.v("eagleeye.ona800.GoTest.MapsActivity", "location changed, source = location manager");
            iv_bottomInfo_gps.setImageResource(R.drawable.map_bottominfo_gps_active);
            // The GPS icon turns active for every update. Fixes from providers other than GPS or
            // network are then dropped, and they never become the previous location.
            if (!location.getProvider().equals(LocationManager.GPS_PROVIDER)
                    && !location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                return;
            }

            // first format to 7 decimal places
            location.setLatitude(Double.parseDouble(String.format(Locale.US, "%.7f", location.getLatitude())));
            location.setLongitude(Double.parseDouble(String.format(Locale.US, "%.7f", location.getLongitude())));

            Log.d("eagleeye.ona800.GoTest.MapsActivity", "location manager fix = " + location.getLatitude() + " / " + location.getLongitude());
            // handleNewLocation runs before mPreLocation is overwritten, so during that call
            // mPreLocation still holds the previous accepted fix. Previous-fix tracking and the
            // camera move happen whether or not a test is running.
            if (mStatusRunning) {
                handleNewLocation(location);
            }
            mPreLocation = location;
            mPreLocation_forBearing = location;
            gotoMyLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    private LatLng des_latlng;
    private ImageView iv_bottomInfo_gps = null;
    // Handler added to handle the socket timeout
    private final Handler mHandler_connectTimeout = new ActivityHandler<>(this, DISPATCH_CONNECT_TIMEOUT);
    private final Handler mHandler_showConlost = new ActivityHandler<>(this, DISPATCH_CONNECTION_LOST);
}
