package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import soltetec.viavi.com.eagleeye.R;

/*
 * Sets up the amplitude, bandwidth and hold panels of the spectrum control screen
 * by looking up their views, applying the typefaces, and then handing off to the
 * next setup step.
 */
public class SpectrumControl extends AppCompatActivity {

    private RelativeLayout rl_amp_ref,rl_amp_scale,rl_amp_preamp2,rl_amp_atten, rl_amp_exoff,rl_amp_autopreamp;
    private ImageView iv_bottom_exit_amp,iv_amp_preamp,iv_amp_atten,iv_amp_exoff,iv_amp_preamp2,iv_amp_autopreamp;
    private TextView tv_amp_title,tv_amp_ref,tv_amp_ref1,tv_amp_scale,tv_amp_scale1,tv_amp_preamp,tv_amp_atten,tv_amp_atten1,
        tv_amp_exoff,tv_amp_exoff1;
    private TextView tv_bw_title,tv_bw_rbw,tv_bw_vbw,tv_bw_rbwvbw,tv_bw_avg,tv_bw_rbw2,tv_bw_vbw2;
    private TextView tv_bw_rbwvbw1,tv_bw_avg1,tv_bwR_title,tv_bwR_1,tv_bwR_03,tv_bwR_01,tv_bwR_003,tv_bwR_001,tv_bwR_0003,tv_bwV_title;
    private ImageView iv_bw_exit,iv_bwR_exit,iv_bwV_exit,iv_rbw_auto,iv_vbw_auto;
    private RelativeLayout rl_bw_rbw,rl_bw_vbw,rl_bw_rbwvbw,rl_bw_avg;
    private RelativeLayout rl_bwR_1,rl_bwR_03,rl_bwR_01,rl_bwR_003,rl_bwR_001,rl_bwR_0003;
    private TextView tv_hold_title,tv_hold_cw,tv_hold_min,tv_hold_max,tv_hold_time,tv_hold_time1,tv_bwV_auto;
    private RelativeLayout rl_hold_cw,rl_hold_min,rl_hold_max,rl_hold_time,rl_bwV_auto;
    private ImageView iv_hold_exit;
    private RelativeLayout rl_bwV_1,rl_bwV_3,rl_bwV_10,rl_bwV_30,rl_bwV_100,rl_bwV_300,rl_bwV_1k,rl_bwV_3k,rl_bwV_10k,rl_bwV_30k,
    rl_bwV_100k,rl_bwV_300k,rl_bwV_1m,rl_bwV_3m,rl_bwV_240k,rl_bwV_120k,rl_bwV_60k;

    private TextView tv_bwV_1,tv_bwV_3,tv_bwV_10,tv_bwV_30,tv_bwV_100,tv_bwV_300,tv_bwV_1k,tv_bwV_3k,tv_bwV_10k,
    tv_bwV_30k,tv_bwV_100k,tv_bwV_300k,tv_bwV_1m,tv_bwV_3m;
    private TextView tv_bwV_1_u,tv_bwV_3_u,tv_bwV_10_u,tv_bwV_30_u,tv_bwV_100_u,tv_bwV_300_u,tv_bwV_1k_u,tv_bwV_3k_u,tv_bwV_10k_u,
    tv_bwV_30k_u,tv_bwV_100k_u,tv_bwV_300k_u,tv_bwV_1m_u,tv_bwV_3m_u;

    /**
     * These faces must be loaded before the setup chain starts. Otherwise the setTypeface calls
     * below pass whatever the fields hold at that moment.
     */
    private Typeface robo_light;
    private Typeface robo_regular;
    private Typeface robo_medium;

    /**
     * First link in a setup chain: this method calls findBandwidthComponents, which calls
     * findHoldComponents, which calls findMarkerComponents. Calling this one runs every step in
     * that order. Calling a later step directly skips the panels before it. Calling any step twice
     * repeats its lookups and font settings.
     */
    private void findAmpComponents(){
        // Every lookup here needs a content view that holds all of these ids. If an id is absent,
        // findViewById returns null and the setTypeface calls below throw a NullPointerException.
        iv_bottom_exit_amp = findViewById(R.id.iv_specctrl_btm_amp_exit);
        rl_amp_ref = findViewById(R.id.rl_specctrl_amp_child_ref);
        rl_amp_scale = findViewById(R.id.rl_specctrl_amp_child_scale);
        rl_amp_autopreamp = findViewById(R.id.rl_specctrl_amp_child_autopreamp);
        iv_amp_autopreamp = findViewById(R.id.iv_specctrl_amp_autopreamp);
        iv_amp_preamp = findViewById(R.id.iv_specctrl_amp_preamp);
        rl_amp_preamp2 = findViewById(R.id.rl_specctr_amp_child_preamp2);
        iv_amp_preamp2 = findViewById(R.id.iv_specctrl_amp_preamp2);
        rl_amp_atten = findViewById(R.id.rl_specctrl_amp_child_atten);
        rl_amp_exoff = findViewById(R.id.rl_specctrl_amp_child_exoff);
        iv_amp_atten = findViewById(R.id.iv_specctrl_amp_atten);
        iv_amp_exoff = findViewById(R.id.iv_specctrl_amp_exoff);
        tv_amp_title = findViewById(R.id.tv_specctrl_amp_title);
        tv_amp_ref = findViewById(R.id.tv_specctrl_ref);
        tv_amp_ref1 = findViewById(R.id.tv_specctrl_ref1);
        tv_amp_scale = findViewById(R.id.tv_specctrl_scale);
        tv_amp_scale1 = findViewById(R.id.tv_specctrl_scale1);
        tv_amp_preamp = findViewById(R.id.tv_specctrl_preamp);
        tv_amp_atten = findViewById(R.id.tv_specctrl_atten);
        tv_amp_atten1 = findViewById(R.id.tv_specctrl_atten1);
        tv_amp_exoff = findViewById(R.id.tv_specctrl_exoff);
        tv_amp_exoff1 = findViewById(R.id.tv_specctrl_exoff1);


        //Font setting
        tv_amp_title.setTypeface(robo_medium);
        tv_amp_ref.setTypeface(robo_medium);
        // Font rule across all panels: titles and row labels use medium, the value text beside a
        // label (ids ending in 1 or 2) uses light, and unit text (ids ending in _u) uses regular.
        tv_amp_ref1.setTypeface(robo_light);
        tv_amp_scale.setTypeface(robo_medium);
        tv_amp_scale1.setTypeface(robo_light);
        tv_amp_preamp.setTypeface(robo_medium);
        tv_amp_atten.setTypeface(robo_medium);
        tv_amp_atten1.setTypeface(robo_light);
        tv_amp_exoff.setTypeface(robo_medium);
        tv_amp_exoff1.setTypeface(robo_light);
        // Kept as the last statement so the amplitude fonts are applied before the bandwidth panel
        // is set up.
        findBandwidthComponents();
    }

    /**
     * Binds the bandwidth panel and its two picker lists, one for RBW (bwR) and one for VBW (bwV),
     * then hands off to the hold panel.
     */
    private void findBandwidthComponents(){
        rl_bw_rbw = findViewById(R.id.rl_specctrl_bw_child_rbw);
        rl_bw_vbw = findViewById(R.id.rl_specctrl_bw_child_vbw);
        rl_bw_rbwvbw = findViewById(R.id.rl_specctrl_bw_child_rbvbw);
        rl_bw_avg = findViewById(R.id.rl_specctrl_bw_child_avg);
        rl_bwR_1 = findViewById(R.id.rl_specctrl_bwR_child_1);
        rl_bwR_03 = findViewById(R.id.rl_specctrl_bwR_child_03);
        rl_bwR_01 = findViewById(R.id.rl_specctrl_bwR_child_01);
        rl_bwR_003 = findViewById(R.id.rl_specctrl_bwR_child_003);
        rl_bwR_001 = findViewById(R.id.rl_specctrl_bwR_child_001);
        rl_bwR_0003 = findViewById(R.id.rl_specctrl_bwR_child_0003);
        iv_bw_exit = findViewById(R.id.iv_specctrl_btm_bw_exit);
        iv_bwR_exit = findViewById(R.id.iv_specctrl_btm_bwR_exit);
        iv_bwV_exit = findViewById(R.id.iv_specctrl_btm_bwV_exit);
        iv_rbw_auto = findViewById(R.id.iv_specctrl_bw_child_rbw_auto);
        iv_vbw_auto = findViewById(R.id.iv_specctrl_bw_child_vbw_auto);
        tv_bw_title = findViewById(R.id.tv_specctrl_bw_title);
        tv_bw_rbw = findViewById(R.id.tv_specctrl_bw_child_rbw);
        tv_bw_vbw = findViewById(R.id.tv_specctrl_bw_child_vbw);
        tv_bw_rbwvbw = findViewById(R.id.tv_specctrl_bw_child_rbvbw);
        tv_bw_avg = findViewById(R.id.tv_specctrl_bw_child_avg);
        tv_bw_rbwvbw1 = findViewById(R.id.tv_specctrl_bw_child_rbvbw1);
        tv_bw_avg1 = findViewById(R.id.tv_specctrl_bw_child_avg1);
        tv_bw_rbw2 = findViewById(R.id.tv_specctrl_bw_child_rbw2);
        tv_bw_vbw2 = findViewById(R.id.tv_specctrl_bw_child_vbw2);
        // Both auto icons start hidden as soon as they are looked up. GONE also removes the space
        // they would take in the row, unlike INVISIBLE.
        iv_rbw_auto.setVisibility(View.GONE);
        iv_vbw_auto.setVisibility(View.GONE);
        tv_bwR_title = findViewById(R.id.tv_specctrl_bwR_title);
        tv_bwV_title = findViewById(R.id.tv_specctrl_bwV_title);
        tv_bwR_1 = findViewById(R.id.tv_specctrl_bwR_child_1);
        tv_bwR_03 = findViewById(R.id.tv_specctrl_bwR_child_03);
        tv_bwR_01 = findViewById(R.id.tv_specctrl_bwR_child_01);
        tv_bwR_003 = findViewById(R.id.tv_specctrl_bwR_child_003);
        tv_bwR_001 = findViewById(R.id.tv_specctrl_bwR_child_001);
        tv_bwR_0003 = findViewById(R.id.tv_specctrl_bwR_child_0003);


        //font setting
        tv_bw_title.setTypeface(robo_medium);
        tv_bwR_title.setTypeface(robo_medium);
        tv_bwV_title.setTypeface(robo_medium);
        tv_bw_rbw.setTypeface(robo_medium);
        tv_bw_vbw.setTypeface(robo_medium);
        tv_bw_rbwvbw.setTypeface(robo_medium);
        tv_bw_avg.setTypeface(robo_medium);
        tv_bw_rbw2.setTypeface(robo_light);
        tv_bw_vbw2.setTypeface(robo_light);
        tv_bw_rbwvbw1.setTypeface(robo_light);
        tv_bw_avg1.setTypeface(robo_light);
        tv_bwR_1.setTypeface(robo_medium);
        tv_bwR_03.setTypeface(robo_medium);
        tv_bwR_01.setTypeface(robo_medium);
        tv_bwR_003.setTypeface(robo_medium);
        tv_bwR_001.setTypeface(robo_medium);
        tv_bwR_0003.setTypeface(robo_medium);





        // The VBW list binds more rows than labels. The auto row and the 1 to 3m rows get a label
        // and a unit view, but 240k, 120k and 60k are looked up only as rows. Their text keeps the
        // typeface set in the layout.
        rl_bwV_auto = findViewById(R.id.rl_specctrl_bwV_child_auto);
        rl_bwV_1 = findViewById(R.id.rl_specctrl_bwV_child_1);
        rl_bwV_3 = findViewById(R.id.rl_specctrl_bwV_child_3);
        rl_bwV_10 = findViewById(R.id.rl_specctrl_bwV_child_10);
        rl_bwV_30 = findViewById(R.id.rl_specctrl_bwV_child_30);
        rl_bwV_100 = findViewById(R.id.rl_specctrl_bwV_child_100);
        rl_bwV_300 = findViewById(R.id.rl_specctrl_bwV_child_300);
        rl_bwV_1k = findViewById(R.id.rl_specctrl_bwV_child_1k);
        rl_bwV_3k = findViewById(R.id.rl_specctrl_bwV_child_3k);
        rl_bwV_10k = findViewById(R.id.rl_specctrl_bwV_child_10k);
        rl_bwV_30k = findViewById(R.id.rl_specctrl_bwV_child_30k);
        rl_bwV_100k = findViewById(R.id.rl_specctrl_bwV_child_100k);
        rl_bwV_300k = findViewById(R.id.rl_specctrl_bwV_child_300k);
        rl_bwV_1m = findViewById(R.id.rl_specctrl_bwV_child_1m);
        rl_bwV_3m = findViewById(R.id.rl_specctrl_bwV_child_3m);
        rl_bwV_240k = findViewById(R.id.rl_specctrl_bwV_child_240k);
        rl_bwV_120k = findViewById(R.id.rl_specctrl_bwV_child_120k);
        rl_bwV_60k = findViewById(R.id.rl_specctrl_bwV_child_60k);
        tv_bwV_auto = findViewById(R.id.tv_specctrl_bwV_child_auto);
        tv_bwV_1 = findViewById(R.id.tv_specctrl_bwV_child_1);
        tv_bwV_3 = findViewById(R.id.tv_specctrl_bwV_child_3);
        tv_bwV_10 = findViewById(R.id.tv_specctrl_bwV_child_10);
        tv_bwV_30 = findViewById(R.id.tv_specctrl_bwV_child_30);
        tv_bwV_100 = findViewById(R.id.tv_specctrl_bwV_child_100);
        tv_bwV_300 = findViewById(R.id.tv_specctrl_bwV_child_300);
        tv_bwV_1k = findViewById(R.id.tv_specctrl_bwV_child_1k);
        tv_bwV_3k = findViewById(R.id.tv_specctrl_bwV_child_3k);
        tv_bwV_10k = findViewById(R.id.tv_specctrl_bwV_child_10k);
        tv_bwV_30k = findViewById(R.id.tv_specctrl_bwV_child_30k);
        tv_bwV_100k = findViewById(R.id.tv_specctrl_bwV_child_100k);
        tv_bwV_300k = findViewById(R.id.tv_specctrl_bwV_child_300k);
        tv_bwV_1m = findViewById(R.id.tv_specctrl_bwV_child_1m);
        tv_bwV_3m = findViewById(R.id.tv_specctrl_bwV_child_3m);


        // Each unit view pairs by suffix with the label of the same name above, for example
        // tv_bwV_1k with tv_bwV_1k_u. Adding a VBW step means adding a row, a label and a unit
        // entry together.
        tv_bwV_1_u = findViewById(R.id.tv_specctrl_bwV_child_1_u);
        tv_bwV_3_u = findViewById(R.id.tv_specctrl_bwV_child_3_u);
        tv_bwV_10_u = findViewById(R.id.tv_specctrl_bwV_child_10_u);
        tv_bwV_30_u = findViewById(R.id.tv_specctrl_bwV_child_30_u);
        tv_bwV_100_u = findViewById(R.id.tv_specctrl_bwV_child_100_u);
        tv_bwV_300_u = findViewById(R.id.tv_specctrl_bwV_child_300_u);
        tv_bwV_1k_u = findViewById(R.id.tv_specctrl_bwV_child_1k_u);
        tv_bwV_3k_u = findViewById(R.id.tv_specctrl_bwV_child_3k_u);
        tv_bwV_10k_u = findViewById(R.id.tv_specctrl_bwV_child_10k_u);
        tv_bwV_30k_u = findViewById(R.id.tv_specctrl_bwV_child_30k_u);
        tv_bwV_100k_u = findViewById(R.id.tv_specctrl_bwV_child_100k_u);
        tv_bwV_300k_u = findViewById(R.id.tv_specctrl_bwV_child_300k_u);
        tv_bwV_1m_u = findViewById(R.id.tv_specctrl_bwV_child_1m_u);
        tv_bwV_3m_u = findViewById(R.id.tv_specctrl_bwV_child_3m_u);

        //font setting
        tv_bwV_auto.setTypeface(robo_medium);
        tv_bwV_1.setTypeface(robo_medium);
        tv_bwV_3.setTypeface(robo_medium);
        tv_bwV_10.setTypeface(robo_medium);
        tv_bwV_30.setTypeface(robo_medium);
        tv_bwV_100.setTypeface(robo_medium);
        tv_bwV_300.setTypeface(robo_medium);
        tv_bwV_1k.setTypeface(robo_medium);
        tv_bwV_3k.setTypeface(robo_medium);
        tv_bwV_10k.setTypeface(robo_medium);
        tv_bwV_30k.setTypeface(robo_medium);
        tv_bwV_100k.setTypeface(robo_medium);
        tv_bwV_300k.setTypeface(robo_medium);
        tv_bwV_1m.setTypeface(robo_medium);
        tv_bwV_3m.setTypeface(robo_medium);
        // The numbers keep the medium face set above, and their units use regular.
        tv_bwV_1_u.setTypeface(robo_regular);
        tv_bwV_3_u.setTypeface(robo_regular);
        tv_bwV_10_u.setTypeface(robo_regular);
        tv_bwV_30_u.setTypeface(robo_regular);
        tv_bwV_100_u.setTypeface(robo_regular);
        tv_bwV_300_u.setTypeface(robo_regular);
        tv_bwV_1k_u.setTypeface(robo_regular);
        tv_bwV_3k_u.setTypeface(robo_regular);
        tv_bwV_10k_u.setTypeface(robo_regular);
        tv_bwV_30k_u.setTypeface(robo_regular);
        tv_bwV_100k_u.setTypeface(robo_regular);
        tv_bwV_300k_u.setTypeface(robo_regular);
        tv_bwV_1m_u.setTypeface(robo_regular);
        tv_bwV_3m_u.setTypeface(robo_regular);


        // Called only after every bandwidth font is set, so the hold panel is set up last within
        // this step.
        findHoldComponents();

    }

    /**
     * Binds the hold panel (cw, min, max and the time row), sets its fonts, then hands off to the
     * marker step.
     */
    private void findHoldComponents(){
        rl_hold_cw = findViewById(R.id.rl_specctrl_hold_child_cw);
        rl_hold_min = findViewById(R.id.rl_specctrl_hold_child_min);
        rl_hold_max = findViewById(R.id.rl_specctrl_hold_child_max);
        // The time fields are bound to the layout's interval ids. Renaming either side means
        // updating the other.
        rl_hold_time = findViewById(R.id.rl_specctrl_hold_child_interval);
        iv_hold_exit = findViewById(R.id.iv_specctrl_btm_hold_exit);
        tv_hold_title = findViewById(R.id.tv_specctrl_hold_title);
        tv_hold_cw = findViewById(R.id.tv_specctrl_hold_child_cw);
        tv_hold_min = findViewById(R.id.tv_specctrl_hold_child_min);
        tv_hold_max = findViewById(R.id.tv_specctrl_hold_child_max);
        tv_hold_time = findViewById(R.id.tv_specctrl_hold_child_interval);
        tv_hold_time1 = findViewById(R.id.tv_specctrl_hold_child_interval1);


        tv_hold_title.setTypeface(robo_medium);
        tv_hold_cw.setTypeface(robo_medium);
        tv_hold_min.setTypeface(robo_medium);
        tv_hold_max.setTypeface(robo_medium);
        tv_hold_time.setTypeface(robo_medium);
        // The interval value text is light, matching the value text in the other panels.
        tv_hold_time1.setTypeface(robo_light);




        // Final hand-off in this part of the chain. Everything bound above must already be in
        // place when it runs.
        findMarkerComponents();
    }



}
