package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.GoTest.Tracelog;
import soltetec.viavi.com.eagleeye.common.Setting.SettingsActivity;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeImage;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Algorithm.InterferenceFinding;
import soltetec.viavi.com.eagleeye.ona800.History.HistoryActivity_SpectrumClearance;
import soltetec.viavi.com.eagleeye.ona800.Maps.IMap;
import soltetec.viavi.com.eagleeye.ona800.report.CreateReportActivity;

/**
 * Map screen for interference hunting and spectrum clearance runs. It handles the recording
 * controls, saving, reports and the suspected-area panel.
 */
public class MapsActivity
        extends FragmentActivity
        implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    // layout
    // main view
    private ViewFlipper mapviewFlipper;
    private RelativeLayout rl_map_rootview;
    private RelativeLayout rl_map_control_mainmenu;
    private RelativeLayout rl_notibox;
    private RelativeLayout rl_susarea_title,rl_susarea_detail;
    private ImageView iv_control_start,iv_control_stop,iv_navi;
    private ImageView iv_control_save,iv_control_report,iv_control_history,iv_control_setting,iv_control_load,iv_control_rewind,iv_control_moreback;
    private LatLng des_latlng;

    // for setting edit text
    private EditText et_color_poor,et_color_excellent,et_spectrumnet_color_poor,et_spectrumnet_color_excellent;

    /**
     * Kept for building dialogs inside listener classes, where this is not the activity.
     */
    private final Context mContext = this;

    private IMap mMap;
    private int mMapType = 0;

    // for language
    private String mLanguage;
    /**
     * Default threshold texts, shown as hints in the settings edit fields.
     */
    private String mSpectrumNetColorPoor = "-150.00";
    private String mSpectrumNetColorExcellent = "-70.00";
    private String mColorPoor = "-130.00";    // hint of poor color
    private String mColorExcellent = "-70.00";    // hint of excellent color

    /**
     * for algorithm parameters
     */
    private int alg_interval;
    private int alg_gridCount;
    private int alg_gridCount_res;
    private int alg_grid_extensionRatio;
    private int alg_powerLimit;
    private int alg_COMweight;

    private SoundEffect mSound;
    private InterferenceFinding findingAlg = null;
    private LatLng source_point;

    // status flags
    private boolean mPowerLimit_line_current = true;
    private boolean mStatusMorebackAnimating = false;
    private boolean mStatusRunning = false;
    private boolean mStatusMainControlExpanded = false;
    private boolean mStatusMiniSpectrumFolded = false;
    private boolean mGatedSweepActive = false;
    private boolean mStatusRewindMode = false;
    private boolean mIsClearanceMode = false;
    private boolean mCellSiteShown = false;

    private int mMeasureMode = 0;
    private int mMainViewType = 1;
    private int mMarker_activeNo = 0;
    private int mClearanceFailCount = 0;
    private int mStatusZoomFixCount = 0;

    private String mInstrumentFamily = "ONA";
    private String mCenterFreq = "2020000000";
    private String mFoundSourceAddress = "";
    private String mFoundSourceLocation = "";
    private String mMarker_freq = "";

    /**
     * Filled with incoming traces. The start button requires it to be non-empty.
     */
    private ArrayBlockingQueue<Trace> q_TraceDataQ_forAVG = null;
    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<>();
    private List<Tracelog> mTraceVertexArray = new ArrayList<>();

    private final Handler algHandler = new ActivityHandler<>(this, DISPATCH_ALG);

    private void initMapType(SharedPreferences sp)
    {
        mapviewFlipper = ((ViewFlipper) this.findViewById(R.id.mapview_flipper));
        // Map type is stored as a string preference and parsed here. With no stored value it
        // defaults to 1 when mLanguage is "zh" and to 0 otherwise, so mLanguage must already be
        // set. A non-numeric stored value makes parseInt throw.
        mMapType = Integer.parseInt(sp.getString("maptype", "zh".equals(mLanguage) ? String.valueOf(1) : String.valueOf(0)));
        createMapView();
    }

    private void initTabletBatteryAndHints()
    {
        BatteryManager batteryManager = (BatteryManager) this.getSystemService(Context.BATTERY_SERVICE);

        // Read only for the log. Battery display comes from mBatInfoReceiver.
        int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "tablet battery level = " + batteryLevel);

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so mBatInfoReceiver gets the current state
        // as soon as it is registered.
        registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        MapsInitializer.initialize(getApplicationContext());

        // The edit-text fields must be bound before this call. The hints show the default poor and
        // excellent thresholds.
        et_color_poor.setHint(mColorPoor);
        et_color_excellent.setHint(mColorExcellent);
        et_spectrumnet_color_poor.setHint(mSpectrumNetColorPoor);
        et_spectrumnet_color_excellent.setHint(mSpectrumNetColorExcellent);
    }

    private void wireSuspectedAreaControls()
    {
        this.iv_navi = (ImageView) this.findViewById(R.id.iv_navi);
        iv_navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // des_latlng must be set before the navigation icon can be tapped, or this
                // dereference fails. setPackage limits the intent to the Google Maps app, so
                // startActivity throws ActivityNotFoundException if that app is absent.
                Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + des_latlng.latitude + "," + des_latlng.longitude));
                navigation.setPackage("com.google.android.apps.maps");
                startActivity(navigation);
            }
        });

        this.rl_susarea_title.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                rl_susarea_detail.setVisibility(View.VISIBLE);
                rl_susarea_title.animate().alpha(1f).alphaBy(0f).setDuration(50).start();
                rl_susarea_title.setVisibility(View.GONE);
                rl_susarea_detail.startAnimation(AnimationUtils.loadAnimation(MapsActivity.this,R.anim.slide_toptobottom));
                // Direction display is on only while the suspected-area detail panel is open. It
                // is turned off again at the end of the hide animation.
                mMap.DIREC_enable(true);
            }
        });
        this.rl_susarea_detail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Animation hideAction = AnimationUtils.loadAnimation(MapsActivity.this,R.anim.slide_bottomttotop);
                hideAction.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Visibility is swapped only when the slide-up ends, so the detail panel
                        // stays visible while it animates out.
                        rl_susarea_title.setVisibility(View.VISIBLE);
                        rl_susarea_detail.setVisibility(View.GONE);
                        mMap.DIREC_enable(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                rl_susarea_detail.startAnimation(hideAction);

            }
        });
    }


    private void wireMainControls()
    {
        this.iv_control_start.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stops the attention animation on the start button before the state changes.
                iv_control_start.clearAnimation();
                // Rewind mode blocks both start and pause. The user must leave rewind first.
                if (mStatusRewindMode)
                {
                    Toast.makeText(MapsActivity.this,R.string.rewind_mode,Toast.LENGTH_LONG).show();
                    return;
                }

                // Pausing keeps the recorded markers and trace vertices and only removes the
                // algorithm polyline. The buttons disabled on start are left as they are here.
                if (mStatusRunning)
                {
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "recording pause");
                    // pause recording
                    mStatusRunning = false;
                    iv_control_start.setImageResource(R.drawable.btn_map_control_start);
                    iv_control_save.setImageResource(R.drawable.map_main_control_save_down);
                    mMap.removePolylineAlg();
                }
                else
                {
                    // Starting needs GPS on and at least one trace already queued.
                    // q_TraceDataQ_forAVG starts as null, so it must be assigned before the start
                    // button is usable.
                    if (checkGPSenabled() == false)
                    {
                        Log.d("eagleeye.ona800.GoTest.MapsActivity", "cannot start, gps is off");
                        Toast.makeText(MapsActivity.this, R.string.gpsdisabled, Toast.LENGTH_LONG).show();
                        return;
                    }
                    else if (q_TraceDataQ_forAVG.isEmpty())
                    {
                        Log.d("eagleeye.ona800.GoTest.MapsActivity", "cannot start, no trace yet");
                        Toast.makeText(MapsActivity.this,R.string.spectrumisnotInit,Toast.LENGTH_LONG).show();
                        return;
                    }

                    mStatusRunning = true;
                    // The zoom-fix count restarts with every new recording run.
                    mStatusZoomFixCount = 0;
                    iv_control_start.setImageResource(R.drawable.btn_map_control_pause);

                    // While recording, report, history, setting and load are disabled and dimmed
                    // to 30 % alpha, so no other screen opens mid-run.
                    iv_control_report.setEnabled(false);
                    iv_control_report.setAlpha(0.3f);
                    iv_control_history.setEnabled(false);
                    iv_control_history.setAlpha(0.3f);
                    iv_control_setting.setEnabled(false);
                    iv_control_setting.setAlpha(0.3f);
                    iv_control_load.setEnabled(false);
                    iv_control_load.setAlpha(0.3f);

                    iv_control_save.setImageResource(R.drawable.map_main_control_save_up);
                    iv_control_save.startAnimation(AnimationUtils.loadAnimation(MapsActivity.this,R.anim.blink));

                    // Clearance mode runs no finding algorithm. It only shows the notification
                    // box, and only when the power-limit line is current.
                    if (mIsClearanceMode)
                    {
                        if (mPowerLimit_line_current)
                        {
                            rl_notibox.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        // start algorithm
                        mSound.PlaySound(1, 1);
                        Log.d("eagleeye.ona800.GoTest.MapsActivity", "finding algorithm start, grid = " + alg_gridCount + ", grid res = " + alg_gridCount_res );
                        // A new InterferenceFinding is built on every start. All setters run
                        // before start() so the thread begins with the current alg_* settings. Its
                        // results come back through algHandler.
                        findingAlg = new InterferenceFinding(algHandler);
                        findingAlg.SetThreadInterval(alg_interval);
                        findingAlg.SetGridRatio(alg_grid_extensionRatio);
                        findingAlg.SetGridSize(alg_gridCount);
                        findingAlg.SetGridSize_resnlls(alg_gridCount_res);
                        findingAlg.SetDataDiff(alg_powerLimit);
                        findingAlg.SetCOMWeight(alg_COMweight);
                        findingAlg.SetSourceLocation(source_point);
                        findingAlg.start();
                    }
                }
            }
        });

        this.iv_control_stop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no markers recorded there is nothing to stop or save, so no dialog is
                // shown.
                if (mMarkerArray.isEmpty())
                {
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "nothing recorded, stop ignored");
                    return;
                }

                new AlertDialog.Builder(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(R.string.mapsactivity_dialog_isstop_title)
                    .setMessage(mIsClearanceMode ? R.string.mapsactivity_dialog_isstop_message_clearance :R.string.mapsactivity_dialog_isstop_message)
                    .setPositiveButton(R.string.mapsactivity_dialog_isstop_stop, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            Log.d("eagleeye.ona800.GoTest.MapsActivity", "recording stopped, breadcrumbs = " + mTraceVertexArray.size() + ", failed = " + mClearanceFailCount);

                            // The failure count is reset before recordingStop so the next run
                            // counts from zero.
                            mClearanceFailCount = 0;
                            if (mIsClearanceMode)
                            {
                                rl_notibox.setVisibility(View.GONE);
                            }
                            recordingStop();
                        }
                    })
                    .setNeutralButton(R.string.mapsactivity_dialog_isstop_save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            // Hunting mode saves directly. Clearance mode first attaches a screen
                            // and spectrum snapshot to the map.
                            if (!mIsClearanceMode)
                            {
                                mExporter.promptAndSave(MapsExporter.Format.HUNTING);
                            }
                            else
                            {
                                // capture screen and spectrum
                                Bitmap sc = EagleeyeImage.captureScreen(rl_map_rootview);
                                // The screen is captured while rl_notibox is still visible, then
                                // the box is hidden before the save prompt. Swapping these steps
                                // would drop the box from the snapshot.
                                Bitmap spectrum = getCurrentSpectro();
                                int main_viewType = mMainViewType;
                                mMap.snapshot_sc(sc, spectrum, main_viewType, mStatusMiniSpectrumFolded, true);
                                rl_notibox.setVisibility(View.GONE);
                                mExporter.promptAndSave(MapsExporter.Format.CLEARANCE);
                            }
                        }
                    })
                    .setNegativeButton(R.string.mapsactivity_dialog_isstop_cancel,null)
                    .show();
            }
        });

        this.iv_control_save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The save format follows the current mode, matching the stop dialog's save
                // button.
                if (mIsClearanceMode)
                {
                    mExporter.promptAndSave(MapsExporter.Format.CLEARANCE);
                }
                else
                {
                    mExporter.promptAndSave(MapsExporter.Format.HUNTING);
                }
            }
        });

        this.iv_control_report.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Reports use the active marker's frequency unless mMeasureMode is 2 or no marker
                // is active (mMarker_activeNo 0). In those cases the center frequency is used.
                // Either way the value goes through freqText before display.
                String frequency = (mMeasureMode != 2 && mMarker_activeNo > 0) ? mMarker_freq : mCenterFreq;

                frequency = freqText(frequency);

                Log.d("eagleeye.ona800.GoTest.MapsActivity", "report address = " + mFoundSourceAddress + ", location = " + mFoundSourceLocation + ", frequency = " + frequency);

                Intent report = new Intent(MapsActivity.this, CreateReportActivity.class);
                report.putExtra("address",mFoundSourceAddress);
                report.putExtra("location",mFoundSourceLocation);
                report.putExtra("frequency",frequency);
                report.putExtra("filename","0");
                // Report, history and settings all use request code 0 for their results.
                startActivityForResult(report, 0);
            }
        });

        this.iv_control_history.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent history = new Intent(MapsActivity.this, HistoryActivity_SpectrumClearance.class);
                startActivityForResult(history,0);
            }
        });

        this.iv_control_setting.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent setting = new Intent(MapsActivity.this, SettingsActivity.class);
                // Settings receives the running and gated-sweep state and the instrument family so
                // it can reflect the current run.
                setting.putExtra("isPlay",mStatusRunning);
                setting.putExtra("isGatedsweep",mGatedSweepActive);
                setting.putExtra("mTargetType",mInstrumentFamily);
                startActivityForResult(setting,0);
            }
        });

        this.iv_control_load.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Without storage permission this tap only asks for it. The user must tap load
                // again to open the file explorer.
                if (!checkPermission())
                {
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "load files, asking for storage permission first");
                    requestPermission();
                }
                else
                {
                    Log.d("eagleeye.ona800.GoTest.MapsActivity", "load files, cell sites shown = " + mCellSiteShown);
                    showFileExplorerDialog();
                }
            }
        });

        this.iv_control_rewind.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The mini spectrum is unfolded before rewind mode is toggled either way.
                if (mStatusMiniSpectrumFolded)
                {
                    changeMainFold();
                }

                setRewindMode(!mStatusRewindMode);
            }
        });

        this.iv_control_moreback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // Taps are dropped while the fade runs. The flag is cleared only in
                // onAnimationEnd, so a second tap cannot flip mStatusMainControlExpanded
                // mid-animation.
                if (mStatusMorebackAnimating)
                {
                    return;
                }

                mStatusMorebackAnimating = true;

                mStatusMainControlExpanded = !mStatusMainControlExpanded;
                // Expanded shows setting and rewind and hides save and report. Collapsed shows the
                // reverse.
                int visibility = (mStatusMainControlExpanded) ? View.INVISIBLE :View.VISIBLE;

                iv_control_save.setVisibility(visibility);
                iv_control_report.setVisibility(visibility);
                iv_control_moreback.setImageResource((mStatusMainControlExpanded) ? R.drawable.btn_map_control_back : R.drawable.btn_map_control_more);

                /* for animation */
                AlphaAnimation alphaAnimation;
                if (mStatusMainControlExpanded)
                {
                    alphaAnimation = new AlphaAnimation(0.0f,1.0f);
                }
                else
                {
                    alphaAnimation = new AlphaAnimation(1.0f,0.0f);
                }
                alphaAnimation.setDuration(80);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // When expanding, setting and rewind become visible as the fade-in starts.
                        // When collapsing, they are hidden only after the fade-out ends, so the
                        // fade is seen both ways.
                        if (mStatusMainControlExpanded)
                        {
                            iv_control_setting.setVisibility(View.VISIBLE);
                            iv_control_rewind.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (!mStatusMainControlExpanded)
                        {
                            iv_control_setting.setVisibility(View.INVISIBLE);
                            iv_control_rewind.setVisibility(View.INVISIBLE);
                        }
                        mStatusMorebackAnimating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                iv_control_rewind.startAnimation(alphaAnimation);
                iv_control_setting.startAnimation(alphaAnimation);

                // The main menu slides 256 px left on expand and back 256 px right on collapse. It
                // runs for 80 ms, the same duration as the alpha fade.
                float detl_x = mStatusMainControlExpanded ? -256f :256f;
                rl_map_control_mainmenu.animate().translationX(0f).translationXBy(detl_x).setDuration(80).start();

            }
        });
    }
}
