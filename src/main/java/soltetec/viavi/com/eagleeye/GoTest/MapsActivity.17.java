package soltetec.viavi.com.eagleeye.GoTest;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.LatLng;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum;
import soltetec.viavi.com.eagleeye.Maps.IMap;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

public class MapsActivity extends FragmentActivity
  implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
  final Context mContext = this;

  private IMap mMap;

  private ChartService_spectrum mService;

  public String m_sTrackingFreq;

  private int mMapType;
  private int mMeasureMode;
  private float mMeasureBW;
  private String mCenterFreq;
  private String mSpan;

  private Location mPreLocation_forBearing;

  private int mMainSpectroType;

  private RelativeLayout rl_main_rssichart;
  private RelativeLayout rl_main_rssicontrol;
  private RelativeLayout mbottomCurveLayout;
  private RelativeLayout rl_colorcode;
  private RelativeLayout rl_chp_bar_parent;

  private RelativeLayout rl_map_mapview;
  private RelativeLayout rl_map_minispec_specview;
  private RelativeLayout rl_map_minispec_spectro_full;
  private RelativeLayout rl_map_minispec_spectro_border;
  private RelativeLayout rl_map_minispec_colorbar;
  private RelativeLayout rl_map_minispec_spectrogram;
  private LinearLayout mbottomInfoLayout;
  private TextView tv_chartFrequency;
  RelativeLayout rl_spectrumhold;
  RelativeLayout rl_map_spectrumhold;
  private boolean isMinispectrumFolded;
  private boolean isFullSpec;
  private boolean isRewindMode;

  private int m_nActiveMarkerNo;
  private int m_nTrackingPos;
  RelativeLayout rl_fullspec_info_marker;
  private RelativeLayout rl_notibox;

  private boolean m_bSpectroFull;
  private RelativeLayout rl_spec;
  FloatingActionsMenu fab_menu;

  // Switches the main view between the full map and the full spectrogram.
  private void changeMainViewSpectro()
  {
    RelativeLayout.LayoutParams params_chpbar_full = new RelativeLayout.LayoutParams(-1, -1);
    params_chpbar_full.leftMargin = 100;
    params_chpbar_full.rightMargin = 16;

    RelativeLayout.LayoutParams params_chpbar_small = new RelativeLayout.LayoutParams(-1, -1);
    params_chpbar_small.leftMargin = 48;
    params_chpbar_small.rightMargin = 16;

    RelativeLayout.LayoutParams params_full = new RelativeLayout.LayoutParams(-1, -1);
    params_full.addRule(11);

    RelativeLayout.LayoutParams params_btm_big = new RelativeLayout.LayoutParams(-1, 115);
    params_btm_big.addRule(12);

    RelativeLayout.LayoutParams params_btm_small = new RelativeLayout.LayoutParams(-1, 40);
    params_btm_small.addRule(12);

    RelativeLayout.LayoutParams params_hold_full = new RelativeLayout.LayoutParams(-2, -2);
    params_hold_full.addRule(11);
    params_hold_full.topMargin = 72;
    params_hold_full.rightMargin = 524;

    RelativeLayout.LayoutParams params_hold_small = new RelativeLayout.LayoutParams(-2, -2);
    params_hold_small.topMargin = 32;
    params_hold_small.leftMargin = 48;

    RelativeLayout.LayoutParams param_spectro_custom = new RelativeLayout.LayoutParams(-1, -1);
    param_spectro_custom.topMargin = 32;
    param_spectro_custom.leftMargin = 48;

    RelativeLayout.LayoutParams param_spec_custom = new RelativeLayout.LayoutParams(-2, -2);
    param_spec_custom.topMargin = 32;
    param_spec_custom.leftMargin = 48;

    RelativeLayout.LayoutParams param_spectro_null = new RelativeLayout.LayoutParams(580, 306);
    param_spectro_null.addRule(11);

    DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

    // Only 0 (full map, switch to full spectrogram) and 1 (full spectrogram, switch to map) change
    // the layout, and each flips mMainSpectroType to the other value. Any other value skips the
    // switch, but the chip bar width and camera code below still run.
    switch (mMainSpectroType) {
    case 0:
      rl_map_minispec_spectrogram.setVisibility(8);

      Log.d("MapsActivity", "changeMainViewSpectro full map -> full spectrogram : "+isMinispectrumFolded);
      if (!isMinispectrumFolded)
      {
        setFoldMiniSpectrum();
      }

      rl_main_rssichart.setVisibility(8);
      rl_main_rssicontrol.setVisibility(8);
      rl_colorcode.setVisibility(8);

      RelativeLayout.LayoutParams params_small = new RelativeLayout.LayoutParams(574, 333);
      params_small.addRule(11);
      params_small.topMargin = 444;
      params_small.rightMargin = 28;

      RelativeLayout.LayoutParams params_small_custom = new RelativeLayout.LayoutParams(572, 533);
      params_small_custom.addRule(11);
      params_small_custom.topMargin = 45;
      params_small_custom.rightMargin = 29;

      RelativeLayout.LayoutParams params_colorbar = new RelativeLayout.LayoutParams(64, -2);

      Point ptDevice = EagleeyeUtils.getScreenResolution(this);

      Log.d("MapsActivity", "org spectro width = "+metrics.widthPixels+" / height = "+metrics.heightPixels);

      // Spectrogram size depends on the device's display height
      int width = ptDevice.x-2;
      int height;
      // Offsets are chosen by exact metrics.heightPixels, but they are subtracted from ptDevice.y.
      // If ptDevice.y is 1536, the spectrogram is 1108 px tall, the border and full views 1020 px,
      // and the spectrum view 422 px. Any height not listed falls to the last branch.
      if (metrics.heightPixels == 1536) {
        height = ptDevice.y - 428;
      } else if ((metrics.heightPixels == 1498) || (metrics.heightPixels == 1492)) {
        height = ptDevice.y - 430;
      } else if (metrics.heightPixels == 1356) {
        height = ptDevice.y - 377;
      }  else {
        height = ptDevice.y - 332;
      }

      Log.d("MapsActivity", "spectro width = "+width+" / height = "+height);

      // The width is two pixels under the screen width, and the view sits 64 px from the left,
      // beside the 64 px wide colour bar.
      RelativeLayout.LayoutParams param_spectro_custom1 = new RelativeLayout.LayoutParams(width, height);
      param_spectro_custom1.addRule(12);
      param_spectro_custom1.topMargin = 0;
      param_spectro_custom1.leftMargin = 64;
      param_spectro_custom1.bottomMargin = 0;

      width = ptDevice.x;
      if (metrics.heightPixels == 1536) {
        height = ptDevice.y - 516;
      } else if ((metrics.heightPixels == 1498) || (metrics.heightPixels == 1492)) {
        height = ptDevice.y - 504;
      } else if (metrics.heightPixels == 1356) {
        height = ptDevice.y - 452;
      } else {
        height = ptDevice.y - 380;
      }

      RelativeLayout.LayoutParams param_spectro_border = new RelativeLayout.LayoutParams(width, height);
      param_spectro_border.addRule(10);

      Log.d("MapsActivity", "spectro border width = "+width+" / height = "+height);

      param_spectro_border.leftMargin = 0;
      param_spectro_border.topMargin = 1;

      if (metrics.heightPixels == 1536) {
        height = ptDevice.y - 516;
      } else if ((metrics.heightPixels == 1498) || (metrics.heightPixels == 1492)) {
        height = ptDevice.y - 498;
      } else if (metrics.heightPixels == 1356) {
        height = ptDevice.y - 450;
      } else {
        height = ptDevice.y - 409;
      }

      RelativeLayout.LayoutParams params_spectro_full = new RelativeLayout.LayoutParams(width, height);
      params_spectro_full.addRule(10);
      params_spectro_full.leftMargin = 0;
      params_spectro_full.topMargin = 0;

      width = ptDevice.x;
      if (metrics.heightPixels == 1536) {
        height = ptDevice.y - 1114;
      } else if ((metrics.heightPixels == 1498) || (metrics.heightPixels == 1492)) {
        height = ptDevice.y - 1094;
      } else if (metrics.heightPixels == 1356) {
        height = ptDevice.y - 994;
      }  else {
        height = ptDevice.y - 814;
      }

      param_spec_custom = new RelativeLayout.LayoutParams(width, height);
      param_spec_custom.addRule(12);

      Log.d("MapsActivity", "spectro spec width = "+width+" / height = "+height);

      param_spec_custom.leftMargin = 0;
      param_spec_custom.bottomMargin = 48;

      params_full.bottomMargin = 48;

      Log.d("MapsActivity", "spectro->map rl_map_mapview width = "+params_full.width+" / height = "+params_full.height);

      rl_map_mapview.setLayoutParams(params_small_custom);

      rl_map_minispec_spectro_border.setLayoutParams(param_spectro_border);
      rl_map_minispec_spectro_border.setBackgroundColor(-16777216);

      rl_map_minispec_spectro_full.setLayoutParams(params_spectro_full);
      rl_map_minispec_spectro_full.setBackgroundColor(-16777216);

      rl_map_minispec_colorbar.setLayoutParams(params_colorbar);

      rl_map_minispec_spectrogram.setLayoutParams(param_spectro_custom1);
      rl_map_minispec_spectrogram.setBackgroundColor(-16777216);

      rl_map_minispec_specview.setLayoutParams(param_spec_custom);
      rl_map_minispec_specview.setBackgroundColor(-16777216);

      mMainSpectroType = 1;

      rl_map_minispec_spectrogram.setVisibility(0);

      // bringToFront stacks in call order, so the last view raised ends on top. Here the small map
      // and then the notification box end above the spectrogram layers.
      rl_map_minispec_spectrogram.bringToFront();
      rl_map_minispec_spectrogram.invalidate();
      rl_map_minispec_spectrogram.setBackgroundColor(0);

      rl_map_minispec_spectro_full.bringToFront();
      rl_map_minispec_spectro_full.invalidate();
      rl_map_minispec_spectro_full.setBackgroundColor(0);

      rl_spec.bringToFront();
      rl_spec.invalidate();

      rl_map_minispec_specview.bringToFront();
      rl_map_minispec_specview.invalidate();

      rl_map_mapview.bringToFront();
      rl_map_mapview.invalidate();

      rl_notibox.bringToFront();
      rl_notibox.invalidate();

      // This reads the fold flag after the possible setFoldMiniSpectrum call above, so it sees
      // whatever state that call left.
      if (isMinispectrumFolded)
      {
        rl_map_minispec_specview.setVisibility(0);
        rl_map_minispec_spectro_full.setVisibility(0);
        rl_map_mapview.setVisibility(8);
      }

      isFullSpec = true;

      // When m_bSpectroFull is set, the marker box, measure mode, grid, bottom bar, chip bar and
      // hold button all keep their current state.
      if (!m_bSpectroFull) {
        // With no active marker, the full-spectrum marker box shows only in measure mode 2.
        if (m_nActiveMarkerNo == 0)
        {
          rl_fullspec_info_marker.setVisibility(8);

          if (mMeasureMode == 2)
          {
            rl_fullspec_info_marker.setVisibility(0);
          }
        }
        else {
          rl_fullspec_info_marker.setVisibility(0);
          updateMarkerInfoTxt();
        }

        // An active marker, or a tracking position other than 250, passes the position to the
        // service. Otherwise the overload without a position is used.
        if (m_nActiveMarkerNo > 0) {
          Log.d("MapsActivity", "changeMainViewSpectro m_nTrackingPos = " + m_nTrackingPos + " / " + mMeasureBW);
          mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
        } else if (m_nTrackingPos != 250) {
          mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
        } else {
          mService.setmMeasureMode(mMeasureMode, isFullSpec);
        }
        mService.setGridSize(1);

        // The bottom curve area is 115 px tall in full spectrogram view and 40 px tall in map
        // view.
        mbottomCurveLayout.setLayoutParams(params_btm_big);
        tv_chartFrequency.setVisibility(8);
        mbottomInfoLayout.setVisibility(0);

        rl_chp_bar_parent.setLayoutParams(params_chpbar_full);
        Log.d("MapsActivity", "chpbar_width>> full rl_chp_bar_parent with = "+rl_chp_bar_parent.getWidth());

        // Right aligned, 72 px down and 524 px in from the right edge.
        rl_map_spectrumhold.setLayoutParams(params_hold_full);
        rl_map_spectrumhold.bringToFront();
        rl_map_spectrumhold.invalidate();
      }
      fab_menu.collapse();
      break;
    // Java switch cases share one scope, so this case reuses the locals declared under case 0.
    // Each one must be assigned here before it is read, or the code will not compile.
    case 1:
      Log.d("MapsActivity", "changeMainViewSpectro full spectrogram -> full map = "+m_bSpectroFull+" / "+isMinispectrumFolded);

      rl_map_minispec_spectro_full.setLayoutParams(param_spectro_null);
      rl_map_minispec_spectro_full.setBackgroundColor(0);

      rl_map_minispec_spectro_border.setLayoutParams(param_spectro_null);
      rl_map_minispec_spectro_border.setBackgroundColor(0);

      rl_map_minispec_spectrogram.setLayoutParams(param_spectro_null);
      rl_map_minispec_spectrogram.setBackgroundColor(0);

      if (isMinispectrumFolded)
      {
        setFoldMiniSpectrum();
      }

      rl_main_rssichart.setVisibility(0);
      rl_main_rssicontrol.setVisibility(0);
      rl_colorcode.setVisibility(0);

      params_small = new RelativeLayout.LayoutParams(598, 345);
      params_small.addRule(11);
      params_small.topMargin = 28;
      params_small.rightMargin = 16;

      params_small_custom =  new RelativeLayout.LayoutParams(598, 265);
      params_small_custom.addRule(11);
      params_small_custom.topMargin = 10;
      params_small_custom.rightMargin = 32;

      params_colorbar = new RelativeLayout.LayoutParams(53, -2);

      mMainSpectroType = 0;

      ptDevice = EagleeyeUtils.getScreenResolution(this);

      width = 574;
      height = 200;

      param_spectro_custom1 = new RelativeLayout.LayoutParams(width, height);
      param_spectro_custom1.addRule(10);
      param_spectro_custom1.topMargin = 2;
      param_spectro_custom1.leftMargin = 53;

      width = 574;
      height = 206;

      params_spectro_full = new RelativeLayout.LayoutParams(width, height);
      params_spectro_full.addRule(10);

      Log.d("MapsActivity", "spectro full width = "+width+" / height = "+height);

      // The full and border views are placed 603 px left of the right screen edge. For a 1920 px
      // wide screen that gives a left margin of 1317.
      params_spectro_full.topMargin = 374;
      params_spectro_full.leftMargin = ptDevice.x - 603;

      width = 568;

      param_spectro_border = new RelativeLayout.LayoutParams(width, height);
      param_spectro_border.addRule(10);

      Log.d("MapsActivity", "spectro border width = "+width+" / height = "+height);

      param_spectro_border.topMargin = 374;
      param_spectro_border.leftMargin = ptDevice.x - 603;

      Log.d("MapsActivity", "spectro->map rl_map_mapview width = "+params_full.width+" / height = "+params_full.height);

      rl_map_mapview.setLayoutParams(params_full);

      rl_map_minispec_spectro_border.setBackgroundColor(-16777216);

      rl_map_minispec_spectro_full.setLayoutParams(params_spectro_full);
      rl_map_minispec_spectro_full.setBackgroundColor(-16777216);

      rl_map_minispec_colorbar.setLayoutParams(params_colorbar);

      rl_map_minispec_specview.setLayoutParams(params_small);
      rl_map_minispec_specview.setBackgroundColor(0);

      rl_map_minispec_spectrogram.setLayoutParams(param_spectro_custom1);
      rl_map_minispec_spectrogram.setBackgroundColor(-16777216);

      // The notification box is raised first here, so every layer raised after it, ending with the
      // spectrogram, stacks above it.
      rl_notibox.bringToFront();
      rl_notibox.invalidate();

      rl_spec.bringToFront();
      rl_spec.invalidate();

      rl_map_minispec_specview.bringToFront();
      rl_map_minispec_specview.invalidate();

      rl_map_minispec_spectro_full.bringToFront();
      rl_map_minispec_spectro_full.invalidate();
      rl_map_minispec_spectro_full.setBackgroundColor(0);

      rl_map_minispec_spectro_border.bringToFront();
      rl_map_minispec_spectro_border.invalidate();

      rl_map_minispec_spectrogram.bringToFront();
      rl_map_minispec_spectrogram.invalidate();

      if (isMinispectrumFolded)
      {
        Log.d("MapsActivity", "spectro hoi!!!");
        rl_map_minispec_spectrogram.setVisibility(0);
        rl_map_minispec_spectro_border.setVisibility(0);
        rl_map_minispec_spectro_full.setVisibility(0);
        rl_map_mapview.setVisibility(0);
      }

      rl_map_mapview.setVisibility(0);
      isFullSpec = false;
      Log.d("MapsActivity", "mMainViewType spectro after = " + mMainSpectroType);

      // In rewind mode the title keeps its current text.
      if(!isRewindMode){
        long freq = getFreq(m_nTrackingPos);
        m_sTrackingFreq = String.valueOf(freq);

        String s_title = getString(R.string.mapsactivity_minispec_freq);

        // This is an exact string match against String.valueOf(long). mCenterFreq must therefore
        // hold the same plain decimal digits (for example "2400000000", not "2.4E9") and must not
        // be null.
        if(mCenterFreq.equals(m_sTrackingFreq)) {
          s_title = getString(R.string.mapsactivity_minispec_freq_center);
        }

        tv_chartFrequency.setText(s_title + " " + EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(m_sTrackingFreq), true));
      }

      if(m_nActiveMarkerNo == 0){
        rl_fullspec_info_marker.setVisibility(8);
      }
      else {
        // isFullSpec was set to false above, so this always hides the box. The only effect of this
        // branch is refreshing the marker text.
        if (isFullSpec) rl_fullspec_info_marker.setVisibility(0);
        else rl_fullspec_info_marker.setVisibility(8);

        updateMarkerInfoTxt();
      }

      if (m_nActiveMarkerNo > 0) {
        mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
      }
      else if (m_nTrackingPos != 250) {
        mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
      } else {
        mService.setmMeasureMode(mMeasureMode, isFullSpec);
      }
      // Grid size 1 is used for the full spectrogram and 0 for the map view.
      mService.setGridSize(0);

      mbottomCurveLayout.setLayoutParams(params_btm_small);
      tv_chartFrequency.setVisibility(0);
      mbottomInfoLayout.setVisibility(8);

      // The chip bar left margin is 48 px in map view and 100 px in full spectrogram view.
      rl_chp_bar_parent.setLayoutParams(params_chpbar_small);

      rl_spectrumhold.setLayoutParams(params_hold_small);

      fab_menu.expand();
    }

    Log.d("MapsActivity", "changeMainView - setChpBarWidth mSpan = " + mSpan);
    setChpBarWidthSpectro();

    try {
      // For map type 1 the camera move is posted 300 ms later on this thread's looper, so it runs
      // after this method returns. An exception inside that Runnable, such as a null
      // mPreLocation_forBearing, is not caught by this try.
      if (mMapType == 1) {
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
          public void run() {
            mMap.animateCamera(new LatLng(mPreLocation_forBearing.getLatitude(), mPreLocation_forBearing.getLongitude()));
          }
        }
                , 300L);
      }
      else {
        mMap.animateCamera(new LatLng(mPreLocation_forBearing.getLatitude(), mPreLocation_forBearing.getLongitude()));
      }
    }
    catch (Exception e) {
      // Failures here, such as no stored location yet, are swallowed, and the camera stays where
      // it was.
      e.getStackTrace();
    }
  }
}
