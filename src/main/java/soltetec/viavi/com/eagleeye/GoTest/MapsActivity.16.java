package soltetec.viavi.com.eagleeye.GoTest;

import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.view.View;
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

/**
 * Toggles the main layout between full spectrum (mMainViewType 0) and full map (mMainViewType 1),
 * resizing the views and switching the chart measure mode for the new layout.
 */
public class MapsActivity extends FragmentActivity implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    FloatingActionsMenu fab_menu;

    private RelativeLayout mbottomCurveLayout;
    private LinearLayout mbottomInfoLayout;

    private ChartService_spectrum mService;

    private RelativeLayout rl_spec;

    private TextView tv_chartFrequency;

    RelativeLayout rl_spectrumhold;
    RelativeLayout rl_map_spectrumhold;

    private RelativeLayout rl_notibox;


    private IMap mMap;
    private RelativeLayout rl_map_mapview;
    private RelativeLayout rl_map_minispec_specview;
    private RelativeLayout rl_map_minispec_spectro_full;

    private RelativeLayout rl_chp_bar_parent;

    RelativeLayout rl_fullspec_info_marker;
    public String m_sTrackingFreq;

    private int mMapType;
    private int mMainViewType;
    private int mMeasureMode;
    private float mMeasureBW;
    private String mCenterFreq;

    private boolean isMinispectrumFolded;

    private boolean isFullSpec;

    private int m_nActiveMarkerNo;
    private int m_nTrackingPos;

    private boolean isRewindMode;

    private Location mPreLocation_forBearing;

    /**
     * Change Layout for Spectrum and Map
     */
    private void changeMainView() {
        Log.d("MapsActivity", "changeMainView");
        // All sizes and margins below are raw pixels, since LayoutParams takes pixels, so they do
        // not scale with screen density.
        RelativeLayout.LayoutParams params_chpbar_full = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params_chpbar_full.leftMargin = 100;
        params_chpbar_full.rightMargin = 16;

        RelativeLayout.LayoutParams params_chpbar_small = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params_chpbar_small.leftMargin = 48;
        params_chpbar_small.rightMargin = 16;

        RelativeLayout.LayoutParams params_full = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params_full.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams params_btm_big = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 115);
        params_btm_big.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeLayout.LayoutParams params_btm_small = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 40);
        params_btm_small.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Only rl_map_spectrumhold takes this, in the full spectrum layout; rl_spectrumhold takes
        // params_hold_small in the map layout.
        RelativeLayout.LayoutParams params_hold_full = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params_hold_full.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params_hold_full.topMargin = 72;
        params_hold_full.rightMargin = 524;

        RelativeLayout.LayoutParams params_hold_small = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params_hold_small.topMargin = 32;
        params_hold_small.leftMargin = 48;

        mMap.getZoomLevel();

        // The view type flips inside each case, so every call toggles. Any other value changes no
        // layout, but the chip bar width and camera steps below still run.
        switch (mMainViewType) {
            case 0:
            {// switch from full spectrum to full map view
                Log.d("MapsActivity", "changeMainView Full Spectrum -> FULL MAP VIEW");
                RelativeLayout.LayoutParams params_small = new RelativeLayout.LayoutParams(
                        598,
                        345
                );
                params_small.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params_small.topMargin = 28;
                params_small.rightMargin = 16;

                mMainViewType = 1;

                rl_map_mapview.setLayoutParams(params_full);
                rl_map_minispec_specview.setLayoutParams(params_small);

                // bringToFront stacks in call order, so the view brought last is drawn on top;
                // reordering these calls changes which view covers which.
                rl_spec.bringToFront();
                rl_spec.invalidate();

                rl_map_minispec_specview.bringToFront();
                rl_map_minispec_specview.invalidate();
                rl_map_minispec_specview.setBackgroundColor(Color.TRANSPARENT);

                rl_map_minispec_spectro_full.bringToFront();
                rl_map_minispec_spectro_full.invalidate();
                rl_map_minispec_spectro_full.setBackgroundColor(Color.TRANSPARENT);

                rl_notibox.bringToFront();
                rl_notibox.invalidate();

                if (isMinispectrumFolded == true) {
                    rl_map_minispec_specview.setVisibility(View.GONE);
                    rl_map_mapview.setVisibility(View.VISIBLE);
                }
                // isFullSpec must be set before the marker check and the setmMeasureMode calls
                // read it. Here it is false, so rl_fullspec_info_marker always ends up hidden in
                // the map layout.
                isFullSpec = false;


                // In rewind mode the label keeps its current text instead of following the
                // tracking position.
                if (!isRewindMode) {
                    //set tracking freq as freq
                    long m_lCenterFreq = getFreq(m_nTrackingPos);
                    m_sTrackingFreq = String.valueOf(m_lCenterFreq);
                    String strShowBand = "";
                    // This compares strings, so the center label shows only on an exact text
                    // match: "2400000000" matches String.valueOf(2400000000L), but "2.4E9" would
                    // not. mCenterFreq must not be null here.
                    if (mCenterFreq.equals(m_sTrackingFreq)) {
                        strShowBand = this.getResources().getString(R.string.mapsactivity_minispec_freq_center);// show centerfreq
                    } else {
                        strShowBand = this.getResources().getString(R.string.mapsactivity_minispec_freq);
                    }
                    tv_chartFrequency.setText(strShowBand + " " + EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(m_sTrackingFreq), true));
            }

            if (m_nActiveMarkerNo == 0) {
                rl_fullspec_info_marker.setVisibility(View.GONE);
                } else {
                if (isFullSpec)
                    rl_fullspec_info_marker.setVisibility(View.VISIBLE);
                else
                    rl_fullspec_info_marker.setVisibility(View.GONE);

                updateMarkerInfoTxt();
            }

            //Change mode
            if (m_nActiveMarkerNo > 0)
                mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
            else {//non-active marker -> center freq
                // A tracking position of 250 uses the overload without a position; any other value
                // passes it through.
                if (m_nTrackingPos != 250) {
                    mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
                } else {
                    mService.setmMeasureMode(mMeasureMode, isFullSpec);
                }
            }

            // Grid size 0 goes with the small chart, and grid size 1 goes with the full spectrum
            // layout.
            mService.setGridSize(0);

            mbottomCurveLayout.setLayoutParams(params_btm_small);
            tv_chartFrequency.setVisibility(View.VISIBLE);
            mbottomInfoLayout.setVisibility(View.GONE);

            rl_chp_bar_parent.setLayoutParams(params_chpbar_small);
            // getWidth still reports the width from the last layout pass, not the width from the
            // params just set.
            Log.d("MapsActivity", "chpbar_width >> small rl_chp_bar_parent with = " + rl_chp_bar_parent.getWidth());
            rl_spectrumhold.setLayoutParams(params_hold_small);// hold button set view

            //btn FAB menu setting
            fab_menu.expand();
            break;
           }
            case 1:
            {// switch from full map view to full spectrum
                Log.d("MapsActivity", "changeMainView Full MAP VIEW -> Full Spectrum");
                RelativeLayout.LayoutParams params_small;
                params_small = new RelativeLayout.LayoutParams(574, 333);
                params_small.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params_small.topMargin = 44;
                params_small.rightMargin = 28;

                // params_full is rebuilt on every call, so this bottom margin applies only to the
                // full spectrum layout.
                params_full.bottomMargin = 48;
                rl_map_mapview.setLayoutParams(params_small);
                rl_map_minispec_specview.setLayoutParams(params_full);
                rl_map_minispec_specview.setBackgroundColor(Color.BLACK);

                mMainViewType = 0;

                rl_spec.bringToFront();
                rl_spec.invalidate();

                rl_map_mapview.bringToFront();
                rl_map_mapview.invalidate();

                rl_notibox.bringToFront();
                rl_notibox.invalidate();

                rl_map_minispec_spectro_full.bringToFront();
                rl_map_minispec_spectro_full.invalidate();
                rl_map_minispec_spectro_full.setBackgroundColor(Color.TRANSPARENT);

                tv_chartFrequency.setText(R.string.frequency);

                // When the mini spectrum is folded, the two views swap visibility, so the large
                // spectrum shows and the map inset is hidden.
                if (isMinispectrumFolded == true) {//When folded, if changeview -> minispec view
                    rl_map_minispec_specview.setVisibility(View.VISIBLE);
                    rl_map_mapview.setVisibility(View.GONE);
                }

                isFullSpec = true;
                if (m_nActiveMarkerNo == 0) {
                    rl_fullspec_info_marker.setVisibility(View.GONE);
                    // With no active marker, mode 2 still shows the marker info box in the full
                    // spectrum layout.
                    if (mMeasureMode == 2)
                        rl_fullspec_info_marker.setVisibility(View.VISIBLE);
                } else {
                    rl_fullspec_info_marker.setVisibility(View.VISIBLE);
                    updateMarkerInfoTxt();
                }

                //Change mode
                if (m_nActiveMarkerNo > 0) {
                    Log.d("MapsActivity", "changeMainView m_nTrackingPos = " + m_nTrackingPos + " / " + mMeasureBW);
                    mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
                } else {
                    if (m_nTrackingPos != 250) {
                        mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
                    } else {
                        mService.setmMeasureMode(mMeasureMode, isFullSpec);
                    }
                }
                mService.setGridSize(1);

                mbottomCurveLayout.setLayoutParams(params_btm_big);
                tv_chartFrequency.setVisibility(View.GONE);
                mbottomInfoLayout.setVisibility(View.VISIBLE);

                rl_chp_bar_parent.setLayoutParams(params_chpbar_full);
                Log.d("MapsActivity", "chpbar_width>> full rl_chp_bar_parent with = " + rl_chp_bar_parent.getWidth());
                rl_map_spectrumhold.setLayoutParams(params_hold_full);

                // The hold button goes on top of every view brought forward above, including the
                // spectrogram overlay.
                rl_map_spectrumhold.bringToFront();
                rl_map_spectrumhold.invalidate();

                fab_menu.collapse();
                break;
            }
            default:
                break;
        }
        // This runs after the new params are set, so the chip bar width follows the layout just
        // chosen.
        setChpBarWidth();
        // The try covers only the immediate camera move. The posted Runnable runs after this
        // method returns, outside this try, so a null mPreLocation_forBearing there is not caught.
        try {
            if (mMapType == 1) {
                // delay the camera move until the new layout is applied
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMap.animateCamera(new LatLng(mPreLocation_forBearing.getLatitude(), mPreLocation_forBearing.getLongitude()));
                    }
                }, 300);
            } else {
                mMap.animateCamera(new LatLng(mPreLocation_forBearing.getLatitude(), mPreLocation_forBearing.getLongitude()));
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

}
