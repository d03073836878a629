package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import java.util.concurrent.ArrayBlockingQueue;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.GoTest.ColorBar;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Spectrogram.SpectroSurfaceMini;

/**
 * Map screen activity for the GoTest measurement view. Its fields are filled in steps:
 * findScreenViews first, then findSuspectedAreaViews, createMeasurementState and readSettings. The
 * later steps use views and state the earlier ones set.
 */
public class MapsActivity extends FragmentActivity implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{

    /**
     * Bounded queue, null until createMeasurementState gives it room for 10 traces. The FPS
     * overlay reads its size, so that read must not happen before the queue exists.
     */
    private ArrayBlockingQueue<Trace> q_TraceDataQ = null;
    /**
     * Bounded to 7 entries in createMeasurementState and null before that.
     */
    private ArrayBlockingQueue<Trace> q_TraceDataQ_forAVG = null;

    //Map Fragment
    private RelativeLayout rl_map_rootview;
    private RelativeLayout rl_map_mapview;
    private RelativeLayout rl_spec, rl_main_rssicontrol;
    private RelativeLayout rl_colorcode;
    private RelativeLayout rl_spectrumnet_colorcode;
    private RelativeLayout rl_notibox;
    private ImageView iv_mapview_sc_notibox;
    private TextView tv_mapview_sc_notibox;
    private TextView tv_mapview_gtsweep_Icon;

    private EditText et_color_poor;
    private EditText et_color_excellent;
    private EditText et_spectrumnet_color_poor;
    private EditText et_spectrumnet_color_excellent;

    private ImageView iv_bottomInfo_gps;
    private TextView tv_bottomInfo_gps1;
    private TextView tv_bottomInfo_gps2;
    private ImageView iv_bottomInfo_freq;
    private TextView tv_bottomInfo_freq;
    private TextView tv_bottomInfo_freq_v;
    private TextView tv_bottomInfo_span;
    private TextView tv_bottomInfo_span_v;
    private TextView tv_bottomInfo_rbw;
    private TextView tv_bottomInfo_rbw_v;
    private TextView tv_bottomInfo_vbw;
    private TextView tv_bottomInfo_vbw_v;
    private TextView tv_bottomInfo_preamp;
    private TextView tv_bottomInfo_preamp_v;
    private TextView tv_bottomInfo_atten;
    private TextView tv_bottomInfo_atten_v;
    private TextView tv_bottomInfo_ssbfrequency;
    private TextView tv_bottomInfo_ssbfrequency_v;
    private TextView tv_bottomInfo_gscn;
    private TextView tv_bottomInfo_gscn_v;

    private MapsFPS mMapsFps;
    private TextView mTvFpsDebug;

    private ColorBar cb;
    private Bitmap bm_eNBsector = null;
    private Bitmap bm_eNBsector_osm = null;

    //Full Spec Marker Info Area
    private RelativeLayout rl_fullspec_info_marker;
    private TextView tv_fullspec_info_marker;

    //Control Area
    private ImageView iv_control_start;
    private ImageView iv_control_stop;
    private ImageView iv_control_save;
    private ImageView iv_control_report;
    private ImageView iv_control_history;
    private ImageView iv_control_setting;
    private ImageView iv_control_rewind;
    private ImageView iv_control_load;
    private ImageView iv_control_moreback;
    private ImageView iv_minispec_fold;
    private ImageView iv_minispec_full;
    private ImageView iv_minispec_setting;
    private ImageView iv_minispectro_full;
    private RelativeLayout rl_map_minispec_control;
    private RelativeLayout rl_map_minispec_spectro_full;
    private RelativeLayout rl_map_minispec_spectro_border;
    private RelativeLayout rl_map_minispec_spectrogram;
    private RelativeLayout rl_map_control_mainmenu;
    private RelativeLayout rl_map_minispec_specview;
    private RelativeLayout rl_map_minispec_tagssync;
    //IHMode
    private RelativeLayout rl_spectrum_ihmode;
    //Spectrogram
    private RelativeLayout rl_map_minispec_colorbar;
    private SpectroSurfaceMini SpectroMiniSurfaceView;

    private RelativeLayout rl_chp_bar_parent;
    private RelativeLayout rl_chp_bar;

    //ScreenLock & Gated Sweep
    private ImageView iv_screenlock, iv_gatedsweep;

    private TextView tv_maxdata;

    //Hunting mode label : IA or TAGS
    private TextView tv_spectrum_ihmode;

    //Suspected Area
    private RelativeLayout rl_susarea, rl_susarea_small;
    private RelativeLayout rl_susarea_title, rl_susarea_detail;
    private RelativeLayout rl_main_rssichart;
    private TextView tv_susarea_title_addr, tv_susarea_title_addr_small;
    private TextView tv_susarea_detail_Faddr, tv_susarea_detail_Taddr, tv_susarea_detail_duration;
    private TextView tv_susarea_dlg_title, tv_susarea_dlg_from, tv_susarea_dlg_to;
    private LinearLayout ll_map_rssi_divider, ll_map_spectro_divider;
    
    /**
     * Every find and read method applies these typefaces, so they must be loaded before any of
     * those methods runs.
     */
    private Typeface robo_regular, robo_bold, robo_medium, robo_light;

    private TextView tv_map_measuremode;

    /**
     * Starts off, but readSettings turns it on unless the "alarmsound_map" preference is stored as
     * false.
     */
    private boolean mAlarmOnOff_map = false;
    private SoundEffect mSound;
    private boolean mIsTagsMode = false;
    private boolean mStatusSpectroFull = false;
    private MapsSpectrogram mSpectrogram;
    private int[] mColorTable;
    private HorizontalScrollView mScrollView;


    /**
     * Stays "" until readSettings loads the preference. After that it is "0" when the preference
     * is absent.
     */
    private String mOperationMode = "";
    private String mOperationHuntingMode = "";
    private String mInstrumentVersion = "";

    private final Context mContext = this;

    /**
     * Binds the main screen views and adds a draggable FPS overlay. rl_map_rootview has to be
     * found first because the overlay is added to it. readSettings and createMeasurementState
     * depend on the views bound here.
     */
    private void findScreenViews() {
        this.rl_map_rootview = (RelativeLayout) findViewById(R.id.rl_map_rootView);

        // The overlay is built in code rather than inflated, so it exists only if this method has
        // run.
        mTvFpsDebug = new TextView( mContext );
        mTvFpsDebug.setTextColor( Color.WHITE );
        mTvFpsDebug.setBackgroundColor( Color.argb( 160, 0, 0, 0 ) );
        mTvFpsDebug.setTextSize( 14.0F );
        mTvFpsDebug.setText("0 (trace) / 0 (chart) FPS");

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Pinned to the top start corner. Dragging then moves it by changing its margins.
        lp.addRule( RelativeLayout.ALIGN_PARENT_TOP );
        lp.addRule( RelativeLayout.ALIGN_PARENT_START );
        rl_map_rootview.addView(mTvFpsDebug, lp);

        // The first supplier always returns an empty array. The second reads q_TraceDataQ, which
        // is null until createMeasurementState runs.
        mMapsFps = new MapsFPS( mTvFpsDebug, () -> {
            return new ProgressDialog[ 0 ];
        }, () -> {
            return q_TraceDataQ.size();
        });

        // Lets the FPS overlay be dragged around the screen
        mTvFpsDebug.setOnTouchListener(new View.OnTouchListener() {
            private float dX;
            private float dY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stores the offset between the view and the finger. During a move, view
                        // position = finger position + offset, so the view follows the finger
                        // without jumping. Example: view x 100 and finger 130 give dX -30; moving
                        // the finger to 200 sets leftMargin to 170.
                        dX = view.getX() - event.getRawX();
                        dY = view.getY() - event.getRawY();
                        break;

                    // getX is relative to the parent and getRawX is relative to the screen. The
                    // parent's screen offset cancels out because dX was taken from both, so the
                    // margin moves only by how far the finger moved.
                    case MotionEvent.ACTION_MOVE:
                        layoutParams.leftMargin = (int) (event.getRawX() + dX);
                        layoutParams.topMargin = (int) (event.getRawY() + dY);
                        view.setLayoutParams(layoutParams);
                        break;

                    // Returning true on ACTION_DOWN is what makes the view receive the following
                    // MOVE events. UP, CANCEL and all other actions are left unconsumed.
                    default:
                        return false;
                }
                return true;
            }
        });

        tv_map_measuremode = (TextView)findViewById(R.id.tv_map_measuremode);
        // tv_map_measuremode is dereferenced straight away, so the layout must contain this id.
        tv_map_measuremode.setTypeface(robo_bold);

        this.iv_control_start = (ImageView)findViewById(R.id.iv_map_control_start);
        this.iv_control_stop = (ImageView)findViewById(R.id.iv_map_control_stop);
        this.iv_control_save = (ImageView)findViewById(R.id.iv_map_control_save);
        this.iv_control_report = (ImageView)findViewById(R.id.iv_map_control_report);
        this.iv_control_history = (ImageView)findViewById(R.id.iv_map_control_history);
        this.iv_control_setting = (ImageView)findViewById(R.id.iv_map_control_setting);
        this.iv_control_rewind = (ImageView)findViewById(R.id.iv_map_control_rewind);
        this.iv_control_load = (ImageView)findViewById(R.id.iv_map_control_load);
        this.iv_control_moreback = (ImageView)findViewById(R.id.iv_map_control_moreback);
        this.rl_map_control_mainmenu = (RelativeLayout)findViewById(R.id.rl_map_control_mainmenu);

        this.iv_minispec_fold = (ImageView)findViewById(R.id.iv_map_minispec_fold);
        this.iv_minispec_full = (ImageView)findViewById(R.id.iv_map_minispec_fullscreen);
        this.iv_minispec_setting = (ImageView)findViewById(R.id.iv_map_minispec_speccontrol);
        this.iv_minispectro_full = (ImageView)findViewById(R.id.iv_map_minispectro_fullscreen_spectrogram);
        this.rl_map_minispec_tagssync = (RelativeLayout)findViewById(R.id.rl_map_tagssync_status);

        this.rl_map_mapview = (RelativeLayout)findViewById(R.id.rl_map_fragment);
        this.rl_map_minispec_specview = (RelativeLayout)findViewById(R.id.rl_map_minispec_specview);
        this.rl_map_minispec_spectro_full = (RelativeLayout)findViewById(R.id.rl_map_minispec_spectro_full);
        this.rl_map_minispec_spectro_border = (RelativeLayout)findViewById(R.id.rl_map_minispec_spectro_border);
        this.rl_map_minispec_spectrogram = (RelativeLayout)findViewById(R.id.rl_map_minispec_spectrogram);
        this.rl_map_minispec_colorbar = (RelativeLayout)findViewById(R.id.rl_spectro_colorbar);
        this.rl_map_minispec_control = (RelativeLayout)findViewById(R.id.rl_map_minispec_control);

        this.rl_spec = (RelativeLayout) findViewById(R.id.rl_spec);

        this.rl_main_rssichart = (RelativeLayout)findViewById(R.id.rl_main_rssichart);
        this.rl_main_rssicontrol = (RelativeLayout) findViewById(R.id.rl_main_rssicontrol);

        this.rl_chp_bar_parent = (RelativeLayout)findViewById(R.id.rl_chp_bar_parent);
        this.rl_chp_bar = (RelativeLayout)findViewById(R.id.rl_chp_bar);

        this.rl_fullspec_info_marker = (RelativeLayout)findViewById(R.id.rl_fullspec_markerinfo_m1);
        this.tv_fullspec_info_marker = (TextView)findViewById(R.id.tv_fullspec_m1);
        this.tv_fullspec_info_marker.setTypeface(robo_light);

        this.iv_bottomInfo_gps = (ImageView)findViewById(R.id.iv_map_bottom_gps);
        this.tv_bottomInfo_gps1 = (TextView)findViewById(R.id.tv_map_bottom_gps);
        this.tv_bottomInfo_gps2 = (TextView)findViewById(R.id.tv_map_bottom_gps_v);
        this.iv_bottomInfo_freq = (ImageView)findViewById(R.id.iv_map_bottom_freq);
        this.tv_bottomInfo_freq = (TextView)findViewById(R.id.tv_map_bottom_freq);
        this.tv_bottomInfo_freq_v = (TextView)findViewById(R.id.tv_map_bottom_freq_v);
        this. tv_bottomInfo_span = (TextView)findViewById(R.id.tv_map_bottom_span);
        this.tv_bottomInfo_span_v = (TextView)findViewById(R.id.tv_map_bottom_span_v);
        this.tv_bottomInfo_rbw = (TextView)findViewById(R.id.tv_map_bottom_rbw);
        this.tv_bottomInfo_rbw_v = (TextView)findViewById(R.id.tv_map_bottom_rbw_v);
        this.tv_bottomInfo_vbw = (TextView)findViewById(R.id.tv_map_bottom_vbw);
        this.tv_bottomInfo_vbw_v = (TextView)findViewById(R.id.tv_map_bottom_vbw_v);
        this.tv_bottomInfo_preamp = (TextView)findViewById(R.id.tv_map_bottom_preamp);
        this.tv_bottomInfo_preamp_v = (TextView)findViewById(R.id.tv_map_bottom_preamp_v);
        this.tv_bottomInfo_atten = (TextView)findViewById(R.id.tv_map_bottom_atten);
        this.tv_bottomInfo_atten_v = (TextView)findViewById(R.id.tv_map_bottom_atten_v);
        this.tv_bottomInfo_ssbfrequency = (TextView)findViewById(R.id.tv_map_bottom_tags_ssbfrequency);
        this.tv_bottomInfo_ssbfrequency_v = (TextView)findViewById(R.id.tv_map_bottom_tags_ssbfrequency_v);
        this.tv_bottomInfo_gscn = (TextView)findViewById(R.id.tv_map_bottom_tags_gscn);
        this.tv_bottomInfo_gscn_v = (TextView)findViewById(R.id.tv_map_bottom_tags_gscn_v);

        this.tv_bottomInfo_span.setTypeface(robo_medium);
        this.tv_bottomInfo_span_v.setTypeface(robo_light);
        this.tv_bottomInfo_rbw.setTypeface(robo_medium);
        this.tv_bottomInfo_rbw_v.setTypeface(robo_light);
        this.tv_bottomInfo_vbw.setTypeface(robo_medium);
        this.tv_bottomInfo_vbw_v.setTypeface(robo_light);
        this.tv_bottomInfo_preamp.setTypeface(robo_medium);
        this.tv_bottomInfo_preamp_v.setTypeface(robo_light);
        this.tv_bottomInfo_atten.setTypeface(robo_medium);
        this.tv_bottomInfo_atten_v.setTypeface(robo_light);
        this.tv_bottomInfo_ssbfrequency.setTypeface(robo_medium);
        this.tv_bottomInfo_ssbfrequency_v.setTypeface(robo_light);
        this.tv_bottomInfo_gscn.setTypeface(robo_medium);
        this.tv_bottomInfo_gscn_v.setTypeface(robo_light);

        this.tv_bottomInfo_gps1.setTypeface(robo_medium);
        this.tv_bottomInfo_freq.setTypeface(robo_medium);
        this.tv_bottomInfo_gps2.setTypeface(robo_light);
        this.tv_bottomInfo_freq_v.setTypeface(robo_light);
        // Both GPS and frequency values start blank until readings arrive.
        this.tv_bottomInfo_gps2.setText("");
        this.tv_bottomInfo_freq_v.setText("");

        this.mScrollView = (HorizontalScrollView)findViewById(R.id.hscroll_mapspecinfo);
        // Posted so the animation runs after layout, when the scroll range is known.
        this.mScrollView.post(new Runnable() {
            @Override
            public void run() {
                // HorizontalScrollView clamps scrollTo to its content width. So 3600 ends at the
                // far right edge whenever the content overflows by less than 3600 px.
                ObjectAnimator anim = ObjectAnimator.ofInt(mScrollView, "scrollX", 3600);
                anim.setDuration(200);
                anim.start();
            }
        });

        this.tv_maxdata = (TextView)findViewById(R.id.tv_maxdata);
        this.tv_maxdata.setTypeface(robo_bold);
        this.tv_maxdata.setText("");
    }

    private void findSuspectedAreaViews() {

        this.rl_susarea = (RelativeLayout)findViewById(R.id.rl_map_susarea);
        this.rl_susarea_small = (RelativeLayout)findViewById(R.id.rl_map_susarea_small);

        this.rl_susarea_title = (RelativeLayout)findViewById(R.id.rl_susarea_title);
        this.rl_susarea_detail = (RelativeLayout)findViewById(R.id.rl_susarea_detail);
        this.tv_susarea_title_addr = (TextView)findViewById(R.id.tv_susarea_title_addr);
        this.tv_susarea_title_addr_small = (TextView)findViewById(R.id.tv_susarea_title_addr_small);
        this.tv_susarea_detail_Faddr = (TextView)findViewById(R.id.tv_susarea_detail_Faddr);
        this.tv_susarea_detail_Taddr = (TextView)findViewById(R.id.tv_susarea_detail_Taddr);
        this.tv_susarea_detail_duration = (TextView)findViewById(R.id.tv_susarea_duration);
        this.tv_susarea_dlg_title = (TextView)findViewById(R.id.tv_sus_title);
        this.tv_susarea_dlg_from = (TextView)findViewById(R.id.tv_sus_from);
        this.tv_susarea_dlg_to = (TextView)findViewById(R.id.tv_sus_to);
        this.tv_susarea_dlg_title.setTypeface(robo_bold);
        this.tv_susarea_dlg_from.setTypeface(robo_regular);
        this.tv_susarea_dlg_to.setTypeface(robo_regular);
        this.tv_susarea_title_addr.setTypeface(robo_bold);
        this.tv_susarea_detail_Faddr.setTypeface(robo_regular);
        this.tv_susarea_detail_Taddr.setTypeface(robo_bold);
        this.tv_susarea_detail_duration.setTypeface(robo_regular);

        this.tv_susarea_title_addr_small.setTypeface(robo_bold);
        // Only the small title gets this fixed colour. The large title keeps the colour set in the
        // layout.
        this.tv_susarea_title_addr_small.setTextColor(Color.parseColor("#00A9E0"));

        // Being selected is what lets a TextView with marquee ellipsizing scroll. This only has an
        // effect if the layout sets that ellipsize mode.
        this.tv_susarea_title_addr.setSelected(true);
        this.tv_susarea_title_addr_small.setSelected(true);
        this.tv_susarea_detail_Faddr.setSelected(true);
        this.tv_susarea_detail_Taddr.setSelected(true);

        this.ll_map_rssi_divider = (LinearLayout)findViewById(R.id.ll_map_rssi_divider);
        // Both dividers start hidden.
        this.ll_map_rssi_divider.setVisibility(View.GONE);

        this.ll_map_spectro_divider = (LinearLayout)findViewById(R.id.ll_spectro_divider);
        this.ll_map_spectro_divider.setVisibility(View.GONE);

        // The casts require these drawables to be bitmap resources. Any other drawable type throws
        // ClassCastException here.
        bm_cellsite = ((BitmapDrawable)getResources().getDrawable(R.drawable.azimuth_cell_site_64)).getBitmap();
        bm_eNBsector = ((BitmapDrawable)getResources().getDrawable(R.drawable.azimuth_128)).getBitmap();
        bm_eNBsector_osm = ((BitmapDrawable)getResources().getDrawable(R.drawable.azimuth_128_2x)).getBitmap();

        this.rl_spectrumnet_colorcode = (RelativeLayout)findViewById(R.id.rl_spectrumnet_colorcode);
        this.rl_spectrumnet_colorcode.setVisibility(View.GONE);
    }

    private Bitmap bm_cellsite = null;

    /**
     * Creates the trace queues, the mini spectrogram surface and the colour table. Must run after
     * findScreenViews, because it adds the surface to rl_map_minispec_spectrogram.
     */
    private void createMeasurementState() {
        // ArrayBlockingQueue capacity is fixed. When a queue is full, offer returns false and put
        // blocks.
        this.q_TraceDataQ = new ArrayBlockingQueue<Trace>(10);
        this.q_TraceDataQ_forAVG = new ArrayBlockingQueue<Trace>(7);

        SpectroMiniSurfaceView = new SpectroSurfaceMini(this);
        rl_map_minispec_spectrogram.addView(SpectroMiniSurfaceView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        SpectroMiniSurfaceView.setDrawingCacheEnabled(false);
        // mStatusSpectroFull is still false here unless something set it earlier, so the surface
        // starts at its non-full size.
        SpectroMiniSurfaceView.setCanvasSize( mStatusSpectroFull );


        cb = (ColorBar)findViewById(R.id.ColorBar);
        // Allocated with 300 entries, all zero, and handed to MapsSpectrogram along with 501 and
        // 100.
        mColorTable = new int[300];
        mSpectrogram = new MapsSpectrogram(501, 100, mColorTable);
        mSpectrogram.fillBlack();

        // The version in this log line is a literal string.
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "apk version = 1.7.0");
    }

    /**
     * Loads mode and alarm preferences and sets which views show for each mode. It uses views
     * bound by findScreenViews, so it must run after that method.
     */
    private void readSettings(SharedPreferences preferences) {
        mSound = new SoundEffect(mContext);

        boolean temp = preferences.getBoolean("alarmsound_map", true);
        mAlarmOnOff_map = temp;
        mSound.setAlarmEnable(mAlarmOnOff_map);

        // There is no default. If "FWVer" was never stored this stays null, and the log below
        // prints "null".
        mInstrumentVersion = preferences.getString("FWVer", null);
        mOperationMode = preferences.getString("OperationMode", "0");
        mOperationHuntingMode = preferences.getString("ih_mode", "0");
        // TAGS mode is on only when ih_mode is exactly "1". A missing preference reads as "0".
        mIsTagsMode = (mOperationHuntingMode.equals("1")) ? true : false;
        Log.d("eagleeye.ona800.GoTest.MapsActivity", "firmware = " + mInstrumentVersion + " / operation mode = " + mOperationMode + " / hunting mode = " + mOperationHuntingMode);

        if( mIsTagsMode ) {
            rl_map_minispec_tagssync.setVisibility(View.VISIBLE);
            settle(300);
        } else {
            rl_map_minispec_tagssync.setVisibility(View.GONE);
        }

        iv_control_start.setImageResource(R.drawable.map_main_control_start_flicker);
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);
        iv_control_start.startAnimation(myFadeInAnimation);

        // The view setup from here on relies on these calls.
        getScreenDimension();

        spectrumGraphInit();

        // With ih_mode "0" the label reads IA and the SSB/GSCN fields are hidden. With "1" the
        // label reads TAGS and they are shown. Any other value matches neither branch, so the
        // label text and field visibility stay as the layout set them. tv_spectrum_ihmode must be
        // non-null by this point; neither find method assigns it.
        if( mOperationHuntingMode.equals("0") ) {
            tv_spectrum_ihmode.setText("IA");
            this.tv_bottomInfo_ssbfrequency.setVisibility(View.GONE);
            this.tv_bottomInfo_ssbfrequency_v.setVisibility(View.GONE);
            this.tv_bottomInfo_gscn.setVisibility(View.GONE);
            this.tv_bottomInfo_gscn_v.setVisibility(View.GONE);
        }
        else if(mIsTagsMode){
            tv_spectrum_ihmode.setText("TAGS");
            this.tv_bottomInfo_ssbfrequency.setVisibility(View.VISIBLE);
            this.tv_bottomInfo_ssbfrequency_v.setVisibility(View.VISIBLE);
            this.tv_bottomInfo_gscn.setVisibility(View.VISIBLE);
            this.tv_bottomInfo_gscn_v.setVisibility(View.VISIBLE);
        }

        // OperationMode "1" hides the hunting mode label. Any other value, including the "0"
        // default, shows it.
        if( mOperationMode.equals("1") ) {
            rl_spectrum_ihmode.setVisibility(View.GONE);
        } else {
            rl_spectrum_ihmode.setVisibility(View.VISIBLE);
        }

        iv_screenlock = (ImageView)findViewById(R.id.iv_screenlock);
        iv_gatedsweep = (ImageView)findViewById(R.id.iv_gatedsweep);
        // INVISIBLE keeps the screen lock icon's layout space, while GONE lets the gated sweep
        // icon's space collapse.
        iv_screenlock.setVisibility(View.INVISIBLE);
        iv_gatedsweep.setVisibility(View.GONE);

        tv_mapview_gtsweep_Icon = (TextView)findViewById(R.id.tv_mapview_gtsweep_Icon);
        tv_mapview_gtsweep_Icon.setTypeface( robo_regular );
        tv_mapview_gtsweep_Icon.setVisibility(View.INVISIBLE);

        this.rl_colorcode = (RelativeLayout)findViewById(R.id.rl_colorcode);
        this.rl_notibox = (RelativeLayout)findViewById(R.id.rl_notibox);
        iv_mapview_sc_notibox = (ImageView)findViewById(R.id.iv_sc_notibox);
        iv_mapview_sc_notibox.setVisibility(View.VISIBLE);
        tv_mapview_sc_notibox = (TextView)findViewById(R.id.tv_noti_passfail);
        et_color_poor = (EditText)findViewById(R.id.et_color_poor);
        et_color_excellent = (EditText)findViewById(R.id.et_color_excellent);
        et_spectrumnet_color_poor = (EditText)findViewById(R.id.et_spectrumnet_color_poor);
        et_spectrumnet_color_excellent = (EditText)findViewById(R.id.et_spectrumnet_color_excellent);
    }

}
