package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import android.graphics.Typeface;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import soltetec.viavi.com.eagleeye.R;

/**
 * Activity that keeps direct references to the widgets of the spectrum control screen, so they are
 * looked up once and then reused by the rest of the class.
 */
public class SpectrumControl extends AppCompatActivity {

    private HorizontalScrollView specControlMenu;

    private ImageView iv_sensitivity_exit;
    private RelativeLayout rl_sensitivity_mode;
    private ImageView iv_sensitivity_mode_switch;
    private TextView tv_sensitivity_mode_title;
    private TextView tv_sensitivity_mode;
    private RelativeLayout rl_sensitivity_span;
    private TextView tv_sensitivity_span_title;
    private TextView tv_sensitivity_span;
    private RelativeLayout rl_sensitivity_rbw;
    private TextView tv_sensitivity_rbw_title;
    private TextView tv_sensitivity_rbw;
    private RelativeLayout rl_sensitivity_atten;
    private TextView tv_sensitivity_atten_title;
    private TextView tv_sensitivity_atten;
    private RelativeLayout rl_sensitivity_preamp;
    private TextView tv_sensitivity_preamp_title;
    private ImageView iv_sensitivity_preamp_switch;
    private RelativeLayout rl_sensitivity_sweep;
    private TextView tv_sensitivity_sweep_title;
    private ImageView iv_sensitivity_sweep_switch;
    private RelativeLayout rl_sensitivity_apply;
    private TextView tv_sensitivity_apply;
    private RelativeLayout rl_sensitivity_bwV_auto;
    private RelativeLayout rl_sensitivity_bwV_1k;
    private RelativeLayout rl_sensitivity_bwV_3k;
    private RelativeLayout rl_sensitivity_bwV_10k;
    private RelativeLayout rl_sensitivity_bwV_30k;
    private RelativeLayout rl_sensitivity_bwV_100k;
    private RelativeLayout rl_sensitivity_bwV_300k;
    private RelativeLayout rl_sensitivity_bwV_1m;
    private RelativeLayout rl_sensitivity_bwV_3m;
    private RelativeLayout rl_sensitivity_bwV_1;
    private RelativeLayout rl_sensitivity_bwV_3;
    private RelativeLayout rl_sensitivity_bwV_10;
    private RelativeLayout rl_sensitivity_bwV_30;
    private RelativeLayout rl_sensitivity_bwV_100;
    private RelativeLayout rl_sensitivity_bwV_300;
    private RelativeLayout rl_sensitivity_bwV_240k;
    private RelativeLayout rl_sensitivity_bwV_120k;
    private RelativeLayout rl_sensitivity_bwV_60k;
    private RelativeLayout rl_bwV_1;
    private RelativeLayout rl_bwV_3;
    private RelativeLayout rl_bwV_10;
    private RelativeLayout rl_bwV_30;
    private RelativeLayout rl_bwV_100;
    private RelativeLayout rl_bwV_300;
    private ImageView iv_sensitivity_bwR_exit;
    private ImageView iv_sensitivity_rbw_auto;
    private ImageView iv_sensitivity_atten_switch;

    private Typeface robo_medium;
    private Typeface robo_light;

    /**
     * Sets up the views for the sensitivity section of the spectrum control screen:
     * looks up each widget by its resource id, applies fonts, and sets initial visibility.
     */
    private void findSensitivityComponents() {
        // Each lookup returns null when the id is not in the current content view, so the layout
        // must already be set. A cast throws if the layout declares a different widget type for
        // that id.
        iv_sensitivity_exit = (ImageView) findViewById(R.id.iv_specctrl_btm_sensitivity_exit);
        iv_sensitivity_bwR_exit = (ImageView) findViewById(R.id.iv_specctrl_sens_btm_bwV_exit);
        rl_sensitivity_mode = (RelativeLayout) findViewById(R.id.rl_specctrl_sensitivity_child_mode);
        rl_sensitivity_span = (RelativeLayout) findViewById(R.id.rl_specctrl_sensitivity_child_span);
        rl_sensitivity_rbw = (RelativeLayout) findViewById(R.id.rl_specctrl_sensitivity_child_rbw);
        rl_sensitivity_preamp = (RelativeLayout) findViewById(R.id.rl_specctrl_sensitivity_child_preamp);
        rl_sensitivity_atten = (RelativeLayout) findViewById(R.id.rl_specctrl_sensitivity_child_atten);
        rl_sensitivity_sweep = (RelativeLayout) findViewById(R.id.rl_specctrl_sensitivity_child_sweep);
        rl_sensitivity_apply = (RelativeLayout) findViewById(R.id.rl_specctrl_btm_sensitivity_apply);

        iv_sensitivity_mode_switch = (ImageView) findViewById(R.id.iv_specctrl_sensitivity_mode);
        iv_sensitivity_preamp_switch = (ImageView) findViewById(R.id.iv_specctrl_sensitivity_preamp);
        iv_sensitivity_atten_switch = (ImageView) findViewById(R.id.iv_specctrl_sensitivity_atten);
        iv_sensitivity_sweep_switch = (ImageView) findViewById(R.id.iv_specctrl_sensitivity_sweep);

        iv_sensitivity_rbw_auto = (ImageView) findViewById(R.id.iv_specctrl_sensitivity_child_rbw_auto);
        // The RBW auto indicator starts hidden on every call, whatever state it had before.
        iv_sensitivity_rbw_auto.setVisibility(View.GONE);

        tv_sensitivity_mode_title = (TextView) findViewById(R.id.tv_specctrl_sensitivity_title);
        tv_sensitivity_mode = (TextView) findViewById(R.id.tv_specctrl_sensitivity_mode);
        tv_sensitivity_span_title = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_span);
        tv_sensitivity_rbw_title = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_rbw);
        tv_sensitivity_atten_title = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_atten);
        tv_sensitivity_preamp_title = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_preamp);
        tv_sensitivity_sweep_title = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_sweep);
        tv_sensitivity_apply = (TextView) findViewById(R.id.tv_specctrl_btm_sensitivity_apply);

        // The fonts are read at call time, so robo_medium and robo_light must be loaded before
        // this method runs. Title and apply labels use the medium weight.
        tv_sensitivity_mode_title.setTypeface(robo_medium);
        tv_sensitivity_mode.setTypeface(robo_medium);
        tv_sensitivity_span_title.setTypeface(robo_medium);
        tv_sensitivity_rbw_title.setTypeface(robo_medium);
        tv_sensitivity_atten_title.setTypeface(robo_medium);
        tv_sensitivity_preamp_title.setTypeface(robo_medium);
        tv_sensitivity_sweep_title.setTypeface(robo_medium);
        tv_sensitivity_apply.setTypeface(robo_medium);

        // The value fields sit under ids ending in "1", separate from the title ids above, and use
        // the light weight so values read differently from their titles.
        tv_sensitivity_span = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_span1);
        tv_sensitivity_rbw = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_rbw1);
        tv_sensitivity_atten = (TextView) findViewById(R.id.tv_specctrl_sensitivity_child_atten1);
        // These three are the only value fields styled here. Mode and the switch rows use their
        // own widgets.
        tv_sensitivity_span.setTypeface(robo_light);
        tv_sensitivity_rbw.setTypeface(robo_light);
        tv_sensitivity_atten.setTypeface(robo_light);

        // Bandwidth choices that end in k or m. Their visibility is not touched here, so it comes
        // from the layout or from other code.
        rl_sensitivity_bwV_auto = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_auto);
        rl_sensitivity_bwV_1k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_1k);
        rl_sensitivity_bwV_3k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_3k);
        rl_sensitivity_bwV_10k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_10k);
        rl_sensitivity_bwV_30k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_30k);
        rl_sensitivity_bwV_100k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_100k);
        rl_sensitivity_bwV_300k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_300k);
        rl_sensitivity_bwV_1m = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_1m);
        rl_sensitivity_bwV_3m = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_3m);

        // Bandwidth choices without a k or m suffix. Unlike the row above, they are forced visible
        // below on every call.
        rl_sensitivity_bwV_1 = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_1);
        rl_sensitivity_bwV_3 = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_3);
        rl_sensitivity_bwV_10 = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_10);
        rl_sensitivity_bwV_30 = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_30);
        rl_sensitivity_bwV_100 = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_100);
        rl_sensitivity_bwV_300 = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_300);

        // These three are only bound here, with no visibility change.
        rl_sensitivity_bwV_240k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_240k);
        rl_sensitivity_bwV_120k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_120k);
        rl_sensitivity_bwV_60k = (RelativeLayout) findViewById(R.id.rl_specctrl_sens_bwV_child_60k);

        // This method never assigns the rl_bwV_* fields, so they must already hold views when it
        // runs, or each call here throws a NullPointerException.
        rl_bwV_1.setVisibility(View.VISIBLE);
        rl_bwV_3.setVisibility(View.VISIBLE);
        rl_bwV_10.setVisibility(View.VISIBLE);
        rl_bwV_30.setVisibility(View.VISIBLE);
        rl_bwV_100.setVisibility(View.VISIBLE);
        rl_bwV_300.setVisibility(View.VISIBLE);

        // These calls undo any earlier hiding of these rows each time the section is set up.
        rl_sensitivity_bwV_1.setVisibility(View.VISIBLE);
        rl_sensitivity_bwV_3.setVisibility(View.VISIBLE);
        rl_sensitivity_bwV_10.setVisibility(View.VISIBLE);
        rl_sensitivity_bwV_30.setVisibility(View.VISIBLE);
        rl_sensitivity_bwV_100.setVisibility(View.VISIBLE);
        rl_sensitivity_bwV_300.setVisibility(View.VISIBLE);
        specControlMenu = (HorizontalScrollView) findViewById(R.id.scrollview_specctrl);

        // Runs last, after every sensitivity view and the scroll menu are bound.
        findGatedSweepComponents();
    }

}
