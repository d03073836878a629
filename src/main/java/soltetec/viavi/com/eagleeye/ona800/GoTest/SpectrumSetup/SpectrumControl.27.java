package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import soltetec.viavi.com.eagleeye.R;

public class SpectrumControl extends AppCompatActivity {


    private RelativeLayout.LayoutParams rl_marker_popup_layparam;
    private ImageView iv_limit_switch, iv_measure_exit, iv_marker_exit, iv_peak_exit, iv_marker_popup_cw, iv_marker_popup_min, iv_marker_popup_max, iv_peak_always,
            iv_limit_exit, iv_sweep_switch;
    private RelativeLayout rl_measure_rssi, rl_measure_chp, rl_measure_bw, rl_measure_max, rl_measure_tracking, rl_marker_popup, rl_marker_tabm_title_m, rl_marker_tabm_title_p,
            rl_marker_tabp_title_m, rl_marker_tabp_title_p, rl_peak_ActiveM, rl_peak_ps, rl_peak_ap, rl_peak_np, rl_peak_npr, rl_peak_npl, rl_peak_ms, rl_specctr_marker_tabp_left,
            rl_measure_tabt_title_t, rl_measure_tabt_title_bw, rl_measure_tabbw_title_t, rl_measure_tabbw_title_bw, rl_measure_tracking_left,
            rl_measure_tracking_right, rl_specctr_marker_tabp_right, rl_specctr_marker_tabp_peak, rl_limit_edit, rl_marker_tabm_start, rl_marker_tabm_center, rl_marker_tabm_stop,
            rl_limit_edit_btn;

    private RelativeLayout[] rl_marker_m = new RelativeLayout[6];
    private TextView tv_limit_title, tv_limit_value, tv_limit_dbm, tv_measure_title, tv_measure_rssi, tv_measure_chp, tv_measure_max, tv_measure_bw_value, tv_measure_tracking_value,
            tv_marker_title, tv_marker_tabm_title_m, tv_marker_tabm_title_p, tv_marker_tabp_title_m, tv_marker_tabp_title_p, tv_marker_tabp_ms, tv_peak_title, tv_peak_activeM,
            tv_peak_ps, tv_peak_np, tv_peak_npr, tv_peak_npl, tv_peak_ms, tv_peak_ap, tv_marker_tabm_start, tv_marker_tabm_center, tv_marker_tabm_stop, tv_marker_popup_max, tv_marker_popup_min,
            tv_marker_popup_cw, tv_specctrl_marker_slidetext, tv_sweep_title;


    private TextView[] tv_marker_m = new TextView[6], tv_marker_m_t = new TextView[6];


    private Typeface robo_medium, robo_light, robo_regular;

    /**
     * Binds the marker panel views and applies their fonts, then chains through the peak, limit,
     * measure and sensitivity finders. Because the whole chain starts here, calling this once
     * binds every panel. It must run after the content view is set, since a missing view is
     * returned as null and the first setTypeface on it throws. The robo_* typefaces are only read
     * here, so they must be loaded before this runs.
     */
    private void findMarkerComponents() {
        int[] rl_marker_m_id = {R.id.rl_specctrl_marker_child_m1, R.id.rl_specctrl_marker_child_m2, R.id.rl_specctrl_marker_child_m3,
                R.id.rl_specctrl_marker_child_m4, R.id.rl_specctrl_marker_child_m5, R.id.rl_specctrl_marker_child_m6};

        int[] tv_marker_m_id = {R.id.tv_specctrl_marker_child_m1, R.id.tv_specctrl_marker_child_m2, R.id.tv_specctrl_marker_child_m3,
                R.id.tv_specctrl_marker_child_m4, R.id.tv_specctrl_marker_child_m5, R.id.tv_specctrl_marker_child_m6};

        int[] tv_marker_m_t_id = {R.id.tv_specctrl_marker_child_m1_t, R.id.tv_specctrl_marker_child_m2_t, R.id.tv_specctrl_marker_child_m3_t,
                R.id.tv_specctrl_marker_child_m4_t, R.id.tv_specctrl_marker_child_m5_t, R.id.tv_specctrl_marker_child_m6_t};

        // The three id arrays are parallel: index i in each is the same marker. The bound of 6
        // matches the length of every array and of rl_marker_m, tv_marker_m and tv_marker_m_t, so
        // all of them must change size together.
        for(int i=0; i<6; i++) {
            rl_marker_m[i] = findViewById(rl_marker_m_id[i]);
            tv_marker_m[i] = findViewById(tv_marker_m_id[i]);
            tv_marker_m[i].setTypeface(robo_medium);
            tv_marker_m_t[i] = findViewById(tv_marker_m_t_id[i]);
            tv_marker_m_t[i].setTypeface(robo_light);
            // The secondary marker line starts hidden and takes no space until something shows it.
            tv_marker_m_t[i].setVisibility(View.GONE);
        }

        iv_marker_exit = findViewById(R.id.iv_specctrl_btm_marker_exit);
        tv_marker_title = findViewById(R.id.tv_specctrl_marker_title);
        tv_specctrl_marker_slidetext = findViewById(R.id.tv_specctrl_marker_slidetext);
        tv_marker_title.setTypeface(robo_medium);
        tv_specctrl_marker_slidetext.setTypeface(robo_light);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // place the marker popup 96dp from the left edge
        rl_marker_popup = findViewById(R.id.rl_specCtl_maker_popup);
        // This cast only holds while the popup's parent in the layout is a RelativeLayout. Under
        // any other parent it throws ClassCastException.
        rl_marker_popup_layparam = (RelativeLayout.LayoutParams) rl_marker_popup.getLayoutParams();
        // This converts dp to pixels by screen density. For example, a density of 2.0 gives 192
        // px, and 2.625 gives 252.0, which rounds to 252.
        float dpToPx = (float) (metrics.density * 96);
        rl_marker_popup_layparam.leftMargin = Math.round(dpToPx);
        // Setting the params again is what makes the new margin take effect on the next layout
        // pass.
        rl_marker_popup.setLayoutParams(rl_marker_popup_layparam);

        iv_marker_popup_cw = findViewById(R.id.iv_specCtl_maker_popup_cw);
        iv_marker_popup_min = findViewById(R.id.iv_specCtl_maker_popup_min);
        iv_marker_popup_max = findViewById(R.id.iv_specCtl_maker_popup_max);

        tv_marker_popup_cw = findViewById(R.id.tv_specCtl_maker_popup_cw);
        tv_marker_popup_min = findViewById(R.id.tv_specCtl_maker_popup_min);
        tv_marker_popup_max = findViewById(R.id.tv_specCtl_maker_popup_max);
        // The popup is positioned first and then hidden, so it already has its margin when it is
        // later shown.
        rl_marker_popup.setVisibility(View.GONE);
        tv_marker_popup_cw.setTypeface(robo_medium);
        tv_marker_popup_min.setTypeface(robo_medium);
        tv_marker_popup_max.setTypeface(robo_medium);

        rl_marker_tabm_title_m = findViewById(R.id.rl_specctr_marker_tabm_title_m);
        rl_marker_tabm_title_p = findViewById(R.id.rl_specctr_marker_tabm_title_p);
        tv_marker_tabm_title_m = findViewById(R.id.tv_specctr_marker_tabm_title_m);
        tv_marker_tabm_title_p = findViewById(R.id.tv_specctr_marker_tabm_title_p);
        rl_marker_tabm_start = findViewById(R.id.rl_specctr_marker_tabm_start);
        rl_marker_tabm_center = findViewById(R.id.rl_specctr_marker_tabm_center);
        rl_marker_tabm_stop = findViewById(R.id.rl_specctr_marker_tabm_stop);

        tv_marker_tabm_start = findViewById(R.id.tv_specctr_marker_tabm_start);
        tv_marker_tabm_center = findViewById(R.id.tv_specctr_marker_tabm_center);
        tv_marker_tabm_stop = findViewById(R.id.tv_specctr_marker_tabm_stop);

        tv_marker_tabm_title_m.setTypeface(robo_medium);
        tv_marker_tabm_title_p.setTypeface(robo_light);
        tv_marker_tabm_start.setTypeface(robo_regular);
        tv_marker_tabm_center.setTypeface(robo_regular);
        tv_marker_tabm_stop.setTypeface(robo_regular);

        rl_marker_tabp_title_m = findViewById(R.id.rl_specctr_marker_tabp_title_m);
        rl_marker_tabp_title_p = findViewById(R.id.rl_specctr_marker_tabp_title_p);
        tv_marker_tabp_title_m = findViewById(R.id.tv_specctr_marker_tabp_title_m);
        tv_marker_tabp_title_p = findViewById(R.id.tv_specctr_marker_tabp_title_p);
        tv_marker_tabp_ms = findViewById(R.id.tv_specctr_marker_tabp_ms);

        tv_marker_tabp_title_m.setTypeface(robo_light);
        tv_marker_tabp_title_p.setTypeface(robo_medium);
        tv_marker_tabp_ms.setTypeface(robo_regular);

        rl_specctr_marker_tabp_left = findViewById(R.id.rl_specctr_marker_tabp_left);
        rl_specctr_marker_tabp_right = findViewById(R.id.rl_specctr_marker_tabp_right);
        rl_specctr_marker_tabp_peak = findViewById(R.id.rl_specctr_marker_tabp_peak);

        // Each finder calls the next one in turn. Calling one of the later finders directly skips
        // the ones before it.
        findPeakComponents();
    }


    /**
     * Binds the peak panel rows and labels, then continues to the limit panel.
     */
    private void findPeakComponents() {

        rl_peak_ActiveM = findViewById(R.id.rl_specctrl_peak_child_ActiveM);
        rl_peak_ps = findViewById(R.id.rl_specctrl_peak_child_ps);
        rl_peak_np = findViewById(R.id.rl_specctrl_peak_child_np);
        rl_peak_npr = findViewById(R.id.rl_specctrl_peak_child_npr);
        rl_peak_npl = findViewById(R.id.rl_specctrl_peak_child_npl);
        rl_peak_ms = findViewById(R.id.rl_specctrl_peak_child_ms);
        rl_peak_ap = findViewById(R.id.rl_specctrl_peak_child_ap);

        iv_peak_exit = findViewById(R.id.iv_specctrl_btm_peak_exit);
        tv_peak_title = findViewById(R.id.tv_specctrl_peak_title);
        tv_peak_activeM = findViewById(R.id.tv_specctrl_peak_child_activeM);
        tv_peak_ps = findViewById(R.id.tv_specctrl_peak_child_ps);
        tv_peak_np = findViewById(R.id.tv_specctrl_peak_child_np);
        tv_peak_npr = findViewById(R.id.tv_specctrl_peak_child_npr);
        tv_peak_npl = findViewById(R.id.tv_specctrl_peak_child_npl);
        tv_peak_ms = findViewById(R.id.tv_specctrl_peak_child_ms);
        tv_peak_ap = findViewById(R.id.tv_specctrl_peak_child_ap);

        tv_peak_title.setTypeface(robo_medium);
        tv_peak_activeM.setTypeface(robo_medium);
        tv_peak_ps.setTypeface(robo_regular);
        tv_peak_np.setTypeface(robo_regular);
        tv_peak_npr.setTypeface(robo_regular);
        tv_peak_npl.setTypeface(robo_regular);
        tv_peak_ms.setTypeface(robo_regular);
        tv_peak_ap.setTypeface(robo_regular);

        // This takes its id from the same "ap" row as tv_peak_ap, so it is the image half of that
        // row.
        iv_peak_always = findViewById(R.id.iv_specctrl_peak_child_ap);

        findLimitComponents();

    }

    /**
     * Binds the limit panel and continues to the measure panel.
     */
    private void findLimitComponents() {

        iv_limit_exit = findViewById(R.id.iv_specctrl_btm_limit_exit);
        iv_limit_switch = findViewById(R.id.iv_specctrl_limit_switch);

        rl_limit_edit = findViewById(R.id.rl_specctrl_limit_edit);
        rl_limit_edit_btn = findViewById(R.id.rl_specctrl_limit_edit_detail);
        tv_limit_title = findViewById(R.id.tv_specctrl_limit_title);
        tv_limit_value = findViewById(R.id.tv_specctrl_limit_value);
        tv_limit_dbm = findViewById(R.id.tv_specctrl_limit_dbm);

        tv_limit_title.setTypeface(robo_medium);
        tv_limit_value.setTypeface(robo_medium);
        tv_limit_dbm.setTypeface(robo_regular);

        // INVISIBLE rather than GONE keeps the edit area's space reserved, so the limit row does
        // not shift when it appears.
        rl_limit_edit.setVisibility(View.INVISIBLE);
        findMeasureComponents();
    }


    /**
     * Binds the measure and sweep views, then hands off to the sensitivity finder as the last step
     * of the chain.
     */
    private void findMeasureComponents() {

        iv_measure_exit = findViewById(R.id.iv_specctrl_btm_measure_exit);
        rl_measure_rssi = findViewById(R.id.rl_specctrl_measure_rssi);
        rl_measure_chp = findViewById(R.id.rl_specctrl_measure_chp);
        rl_measure_max = findViewById(R.id.rl_specctrl_measure_max);
        rl_measure_bw = findViewById(R.id.rl_specctrl_measure_bw);
        tv_measure_title = findViewById(R.id.tv_specctrl_measure_title);
        tv_measure_rssi = findViewById(R.id.tv_specctrl_measure_rssi);
        tv_measure_chp = findViewById(R.id.tv_specctrl_measure_chp);
        tv_measure_max = findViewById(R.id.tv_specctrl_measure_max);
        tv_measure_bw_value = findViewById(R.id.tv_specctrl_measure_bw_value);

        tv_measure_title.setTypeface(robo_medium);
        tv_measure_rssi.setTypeface(robo_medium);
        tv_measure_chp.setTypeface(robo_medium);
        tv_measure_max.setTypeface(robo_medium);
        tv_measure_bw_value.setTypeface(robo_light);

        rl_measure_tracking = findViewById(R.id.rl_specctrl_measure_tracking);
        tv_measure_tracking_value = findViewById(R.id.tv_specctrl_measure_tracking_value);

        tv_measure_tracking_value.setTypeface(robo_light);

        rl_measure_tabt_title_t = findViewById(R.id.rl_specctr_measure_tabt_title_t);
        rl_measure_tabt_title_bw = findViewById(R.id.rl_specctr_measure_tabt_title_bw);
        rl_measure_tabbw_title_t = findViewById(R.id.rl_specctr_measure_tabbw_title_t);
        rl_measure_tabbw_title_bw = findViewById(R.id.rl_specctr_measure_tabbw_title_bw);
        rl_measure_tracking_left = findViewById(R.id.rl_specctr_measure_tabt_tracking_left);
        rl_measure_tracking_right = findViewById(R.id.rl_specctr_measure_tabt_tracking_right);

        iv_sweep_switch = findViewById(R.id.iv_specctrl_freq_sweep);

        tv_sweep_title = findViewById(R.id.tv_specctrl_freq_child_sweep);
        tv_sweep_title.setTypeface(robo_medium);


        // This is the end of the binding chain that findMarkerComponents starts.
        findSensitivityComponents();
    }

}
