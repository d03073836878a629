/*
 * Part of the history screen for spectrum clearance. It turns measured spectrum values into
 * "#AARRGGBB" color strings through ColorBar, using either a pair of excellent/poor thresholds or
 * a reference level and scale. It swaps the layout between a full-screen spectrum with a small map
 * and a full-screen map with a small spectrum, and it tints the channel bar from a handler
 * message. The layout switch reads and flips shared fields (mMainViewType, isFullSpec,
 * m_nTrackingPos, isMinispectrumFolded) and passes them to the chart service. It then resizes the
 * channel bar and moves the map camera, in that order.
 */
package soltetec.viavi.com.eagleeye.History;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import soltetec.viavi.com.eagleeye.GoTest.ColorBar;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_history;
import soltetec.viavi.com.eagleeye.Maps.IMap;

/**
 * [ History 화면 - Spectrum Clearance Function ]
 */
public class HistoryActivity_SpectrumClearance extends FragmentActivity implements GoogleMap.OnMarkerClickListener {
    /**
     * Log tag shared by every Log.d call in this class.
     */
    private String TAG = "HistoryActivity_SC";
    private RelativeLayout rl_map_mapview, rl_map_minispec_specview, rl_spectrumhold, rl_chp_bar;
    private LinearLayout mbottomInfoLayout;
    private RelativeLayout mbottomCurveLayout;
    private ColorBar cb;
    private int mMeasureMode;
    /**
     * Only 0 and 1 are handled by changeMainView. Each call flips it to the other value, so it
     * names the layout that the next call switches away from.
     */
    private int mMainViewType;
    RelativeLayout[] rl_specCtl_info_marker;
    TextView[] tv_specCtl_info_marker;
    /**
     * Read for indexes 0 to 5 when the full spectrum is restored, so it must hold at least six
     * entries.
     */
    public boolean[] isMarkerEnable;
    private boolean isFullSpec;
    private int mMapType;
    /**
     * Thresholds and levels are kept as strings and parsed on every color lookup. mScale and
     * mRefLevel start at "10" and "0" and are used only when both thresholds hold the exact
     * strings "-500.0" and "500.0".
     */
    private String mPoor, mExcellent, mScale = "10", mRefLevel = "0", mCustom_Excellent, mCustom_Poor;
    private LatLng mFirstCoordinate, mSelectedCoordinate;
    private TextView tv_chartFrequency;
    /**
     * Compared with 250 before each chart mode call. Any other value is passed to the service as a
     * tracking position.
     */
    private int m_nTrackingPos;
    private int m_nMarkerNo;
    RelativeLayout rl_history_colorcode;
    private ViewFlipper btmFlipper;
    private IMap mMap;
    /**
     * When true, only one of the map and the mini spectrum is shown after a switch, instead of
     * both.
     */
    private boolean isMinispectrumFolded;
    private RelativeLayout rl_map_minispec_control, rl_specview_graph, rl_his_fabmenu, rl_chp_bar_parent, rl_history_count;
    FloatingActionsMenu fab_menu;
    private RelativeLayout rl_bottom_marker_control;
    private ChartService_history mService;

    /**
     * Chooses the color scale by an exact string comparison of mPoor and mExcellent. With
     * mExcellent "-60" and mPoor "-110", realscale is (-60 - -110) / 10 = 5, and ColorBar gets top
     * -60 and step 5. When both strings are the sentinels, the reference level and mScale are
     * passed instead. If only one of them is a sentinel, neither branch runs, nColor stays 0, and
     * the result is "#FF000000". A non-numeric string throws NumberFormatException.
     */
    private String getColor_clearance(float specvalue) {
        int nColor = 0;
        if (!mPoor.equals("-500.0") && !mExcellent.equals("500.0")) {
            double realscale = (Double.parseDouble(mExcellent) - Double.parseDouble(mPoor)) / 10;
            Log.d(TAG, "history color getColor excellent = " + Double.parseDouble(mExcellent) + " / poor = " + mPoor + " / scale = " + realscale);
            nColor = cb.getColorCode(specvalue, Float.parseFloat(mExcellent), (float) realscale);
        }
        if (mPoor.equals("-500.0") && mExcellent.equals("500.0")) {
            Log.d(TAG, "history color getColor reflevel = " + mRefLevel + " / scale = " + mScale);
            double realscale = (Double.parseDouble(mExcellent) - Double.parseDouble(mPoor)) / 10;
            nColor = cb.getColorCode(specvalue, Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        }
        // The ARGB int is padded to 8 hex digits. substring(2, 8) drops the alpha byte
        // so the prefix can force it to FF.
        String sColor = String.format("%08X", nColor);
        String hex = "#FF" + sColor.substring(2, 8);
        return hex;
    }

    /**
     * Same threshold scale as getColor_clearance but built from the custom thresholds, with no
     * reference-level path. If either custom threshold is a sentinel, nColor stays 0.
     */
    private String getColor_custom(float specvalue) {
        Log.d(TAG, "history color getColor mPoor before = " + mCustom_Poor + " / mExcellent = " + mCustom_Excellent + " / scale = " + mScale);
        int nColor = 0;
        double realscale = 0;
        if (!mCustom_Poor.equals("-500.0") && !mCustom_Excellent.equals("500.0")) {
            realscale = (Double.parseDouble(mCustom_Excellent) - Double.parseDouble(mCustom_Poor)) / 10;
            nColor = cb.getColorCode(specvalue, Float.parseFloat(mCustom_Excellent), (float) realscale);
        }
        Log.d(TAG, "history color getColor custom exc color = " + nColor + " / scale = " + realscale);
        // Integer.toHexString drops leading zeros, so the length check below depends on the color
        // value.
        String sColor = Integer.toHexString(nColor).toUpperCase();
        String hex = null;
        // An int gives at most 8 hex digits, so this branch sees exactly 8. substring(2, 8) keeps
        // RGB and replaces alpha with FF.
        if (sColor.length() >= 8) {
            hex = "#FF" + sColor.substring(2, 8);
        } else {
            // Reached whenever the top hex digit is 0, including nColor = 0 ("0" has length 1), so
            // those cases get this fixed string rather than their own RGB.
            hex = "#FF0000FF";
        }
        return hex;
    }

    /**
     * Builds fresh layout params on each call, then applies one set depending on mMainViewType.
     * Both branches bring panels to front in a fixed order, so later calls end up on top. The fab
     * menu is raised last so it stays above everything. The channel bar width and camera are
     * updated after the switch.
     */
    private void changeMainView() {
        Log.d(TAG, "changeMainView");
        RelativeLayout.LayoutParams params_chpbar_full = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params_chpbar_full.leftMargin = 100;
        params_chpbar_full.rightMargin = 16;
        RelativeLayout.LayoutParams params_chpbar_small = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params_chpbar_small.leftMargin = 48;
        params_chpbar_small.rightMargin = 16;

        RelativeLayout.LayoutParams params_full = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params_full.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        RelativeLayout.LayoutParams params_full_spec = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params_full_spec.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams params_full_graph = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params_full_graph.bottomMargin = 120;

        RelativeLayout.LayoutParams params_small_graph = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params_chpbar_small.bottomMargin = 0;

        RelativeLayout.LayoutParams params_btm_big = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 220);
        params_btm_big.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RelativeLayout.LayoutParams params_btm_small = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40);
        params_btm_small.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RelativeLayout.LayoutParams params_btm_fabmenu = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40);
        params_btm_fabmenu.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params_btm_fabmenu.topMargin = 24;
        params_btm_fabmenu.rightMargin = 48;

        RelativeLayout.LayoutParams params_color_full = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120);
        params_color_full.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params_color_full.topMargin = 16;
        params_color_full.leftMargin = 16;

        RelativeLayout.LayoutParams params_hold_full = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params_hold_full.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params_hold_full.topMargin = 24;
        params_hold_full.leftMargin = 96;

        RelativeLayout.LayoutParams params_hold_small = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params_hold_small.topMargin = 32;
        params_hold_small.leftMargin = 48;


        // A value other than 0 or 1 matches no case, so only the channel bar and camera steps
        // below run.
        switch (mMainViewType) {
            case 0: {
                Log.d(TAG, "changeMainView spectrum -> map ");
                fab_menu.expand();
                // Same 606x364 top-right box that case 1 gives the small map, so the two views
                // trade places in one slot.
                RelativeLayout.LayoutParams params_small = new RelativeLayout.LayoutParams(606, 364);
                params_small.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params_small.topMargin = 32;
                params_small.rightMargin = 16;
                // Set early, but nothing in this branch reads it again.
                mMainViewType = 1;
                params_btm_fabmenu.topMargin = 72;
                params_btm_fabmenu.rightMargin = 20;
                fab_menu.setLayoutParams(params_btm_fabmenu);

                //spectrumview -> map view
                rl_map_mapview.setLayoutParams(params_full);
                rl_map_minispec_specview.setLayoutParams(params_small);
                rl_specview_graph.setLayoutParams(params_small_graph);
                rl_map_minispec_specview.bringToFront();
                rl_map_minispec_specview.invalidate();
                rl_map_minispec_specview.setBackgroundColor(Color.WHITE);

                rl_map_minispec_control.setVisibility(View.VISIBLE);
                rl_map_minispec_control.bringToFront();
                rl_map_minispec_control.invalidate();

                rl_his_fabmenu.bringToFront();
                rl_his_fabmenu.invalidate();
                rl_history_count.bringToFront();
                rl_history_count.invalidate();

                rl_history_colorcode.setVisibility(View.VISIBLE);
                rl_history_colorcode.bringToFront();
                rl_history_colorcode.invalidate();

                btmFlipper.setVisibility(View.GONE);
                rl_bottom_marker_control.setVisibility(View.GONE);

                // Markers are hidden by index 0 to 5, so rl_specCtl_info_marker must hold at least
                // six views.
                for (int i = 0; i < 6; i++) {
                    rl_specCtl_info_marker[i].setVisibility(View.GONE);
                }

                Log.d(TAG, "changeMainView size  = " + isMinispectrumFolded);
                if (isMinispectrumFolded) {
                    rl_map_minispec_specview.setVisibility(View.GONE);
                    rl_map_mapview.setVisibility(View.VISIBLE);
                }
                isFullSpec = false;
                // 250 means no tracking position
                if (m_nTrackingPos != 250)
                    mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
                else
                    mService.setmMeasureMode(mMeasureMode, isFullSpec);

                // The mini spectrum gets grid size 0 and the full spectrum gets 1.
                mService.setGridSize(0);
                //trace bottom size..
                mbottomCurveLayout.setLayoutParams(params_btm_small);
                tv_chartFrequency.setVisibility(View.VISIBLE);

                // Hidden in both branches, so neither layout shows the bottom info panel.
                mbottomInfoLayout.setVisibility(View.GONE);
                mService.clearXAxis();
                //chpband width
                rl_chp_bar_parent.setLayoutParams(params_chpbar_small);

                rl_spectrumhold.setLayoutParams(params_hold_small);
                rl_spectrumhold.bringToFront();
                rl_spectrumhold.invalidate();

                fab_menu.bringToFront();
                fab_menu.invalidate();
                break;
            }
            case 1: {
                Log.d(TAG, "changeMainView map -> spectrum");
                fab_menu.collapse();
                // Replaces the shared fabmenu params with a 48x48 top-right box. Case 0 instead
                // reuses and edits the bottom-aligned params.
                params_btm_fabmenu = new RelativeLayout.LayoutParams(48, 48);
                params_btm_fabmenu.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params_btm_fabmenu.topMargin = 32;
                params_btm_fabmenu.rightMargin = 28;
                fab_menu.setLayoutParams(params_btm_fabmenu);

                RelativeLayout.LayoutParams params_small = new RelativeLayout.LayoutParams(606, 364);
                params_small.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params_small.topMargin = 32;
                params_small.rightMargin = 16;

                //map view -> spectrumview
                params_full.bottomMargin = 0;
                rl_map_minispec_specview.setLayoutParams(params_full_spec);
                rl_map_minispec_specview.setBackgroundColor(Color.BLACK);
                rl_map_mapview.setLayoutParams(params_small);
                rl_specview_graph.setLayoutParams(params_full_graph);
                rl_map_minispec_specview.bringToFront();
                rl_map_minispec_specview.invalidate();

                rl_map_minispec_control.bringToFront();
                rl_map_minispec_control.invalidate();

                // Raised after the spectrum panels so the small map stays visible above the full
                // spectrum.
                rl_map_mapview.bringToFront();
                rl_map_mapview.invalidate();

                rl_his_fabmenu.bringToFront();
                rl_his_fabmenu.invalidate();
                rl_history_count.bringToFront();
                rl_history_count.invalidate();

                rl_history_colorcode.setVisibility(View.GONE);
                btmFlipper.setVisibility(View.VISIBLE);
                rl_bottom_marker_control.setVisibility(View.VISIBLE);
                // Only enabled markers are made visible, but all six are raised. A disabled marker
                // keeps the visibility case 0 gave it, GONE.
                for (int i = 0; i < 6; i++) {
                    if (isMarkerEnable[i])
                        rl_specCtl_info_marker[i].setVisibility(View.VISIBLE);
                    rl_specCtl_info_marker[i].bringToFront();
                    rl_specCtl_info_marker[i].invalidate();
                }
                mMainViewType = 0;
                if (isMinispectrumFolded) {
                    rl_map_minispec_specview.setVisibility(View.VISIBLE);
                    rl_map_mapview.setVisibility(View.GONE);
                }
                isFullSpec = true;
                // 250 means no tracking position
                if (m_nTrackingPos != 250)
                    mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
                else
                    mService.setmMeasureMode(mMeasureMode, isFullSpec);

                mService.setGridSize(1);
                //trace bottom size..
                mbottomCurveLayout.setLayoutParams(params_btm_big);
                tv_chartFrequency.setVisibility(View.VISIBLE);

                // Only the first marker label is shown, and only when the marker count is
                // positive.
                if (m_nMarkerNo > 0)
                    tv_specCtl_info_marker[0].setVisibility(View.VISIBLE);
                mbottomInfoLayout.setVisibility(View.GONE);
                mService.clearXAxis();
                //chpband width
                rl_chp_bar_parent.setLayoutParams(params_chpbar_full);

                rl_spectrumhold.setLayoutParams(params_hold_full);
                rl_spectrumhold.bringToFront();
                rl_spectrumhold.invalidate();

                fab_menu.bringToFront();
                fab_menu.invalidate();
                break;
            }
        }
        Log.d(TAG, "position = " + rl_map_minispec_specview.getLayoutParams().width + " / " + rl_map_minispec_specview.getLayoutParams().height);
        // Runs after the new params are set on rl_chp_bar_parent, so the width it computes
        // reflects the chosen layout.
        setChpBarWidth();

        // Exceptions from the camera calls are caught here, so a map failure does not undo the
        // layout switch above.
        try {
            // For map type 1 the camera move is posted 300 ms later on the calling thread's
            // looper. The posted run only uses mSelectedCoordinate and has no fallback to
            // mFirstCoordinate. Other map types move at once and prefer the selected point over
            // the first one.
            if (mMapType == 1) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (mSelectedCoordinate != null) {
                            mMap.animateCamera(mSelectedCoordinate);
                        }
                    }
                }, 300);
            } else {
                if (mSelectedCoordinate != null) {
                    mMap.animateCamera(mSelectedCoordinate);
                } else if (mFirstCoordinate != null) {
                    mMap.animateCamera(mFirstCoordinate);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * msg.obj must be a Boolean. A null obj fails on unboxing and another type fails on the cast.
     * Both colors have alpha 0x40, so the bar stays translucent over the chart, and the status
     * only selects the RGB tint.
     */
    private void chpband_handleMessage(Message msg) {
        boolean bTpStatus = ((Boolean) msg.obj).booleanValue();
        if (bTpStatus) {
            rl_chp_bar.setBackgroundColor(Color.parseColor("#40FF3300"));
        } else {
            rl_chp_bar.setBackgroundColor(Color.parseColor("#4033FF00"));
        }
    }

}
