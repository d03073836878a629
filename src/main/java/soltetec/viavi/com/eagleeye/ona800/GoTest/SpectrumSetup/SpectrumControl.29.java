package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import soltetec.viavi.com.eagleeye.R;

/**
 * Activity that owns the gated sweep (TDD) controls, held as two parallel view sets: plain fields
 * and their "_rev" counterparts, each bound to its own layout id.
 */
public class SpectrumControl extends AppCompatActivity {
    private Typeface robo_light,robo_medium;
    private Spinner spinner_tdd_tech;
    private ImageView iv_tdd_exit_rev, iv_tdd_exit, iv_tdd_switch,iv_tdd_switch_rev,iv_tdd_period_auto,iv_tdd_period_auto_rev,iv_tdd_stdsignal_switch,
            iv_tdd_sequence_icon,iv_tdd_sequence_close;

    private RelativeLayout  rl_tdd_zerospantime,rl_tdd_gatedsweep_status,rl_tdd_mode,rl_tdd_dualgate,
            rl_tdd_gatedelay,rl_tdd_gatelength,rl_tdd_stdsignal,rl_tdd_sequence,rl_tdd_gateperiod,rl_tdd_sequence_icon,rl_specCtl_gatedsweep_seq_popup_backgound,
            rl_tdd_tabl_title_delay,rl_tdd_tabd_title_length,rl_tdd_gatedelay_selection,
            rl_tdd_gatelength_left,rl_tdd_gatelength_right,rl_tdd_gatedelay_left,rl_tdd_gatedelay_right,rl_specctrl_tdd_block;

    private RelativeLayout rl_specctrl_tdd_exit_rev,rl_tdd_mode_rev,rl_tdd_gatedelay_rev,rl_tdd_gatelength_rev,rl_tdd_blankarea1_rev,rl_tdd_blankarea_rev,
            rl_tdd_stdsignal_rev,rl_tdd_gateperiod_rev,rl_tdd_tabl_title_delay_rev,rl_tdd_tabd_title_length_rev,
            rl_tdd_gatelength_left_rev,rl_tdd_gatelength_right_rev,rl_tdd_delaylength_area_rev,rl_tdd_gatedelay_left_rev,rl_tdd_gatedelay_right_rev,
            rl_specctrl_tdd_block_rev;

    private TextView  tv_tdd_zerospantime_title,tv_tdd_zerospantime_value,tv_tdd_dualgate_title,tv_tdd_gatelength_value,tv_tdd_gatedelay_value,tv_tdd_gateperiod_value,tv_tdd_stdsignal_value,tv_tdd_title,
            tv_tdd_stdsignal_title,tv_tdd_gateperoid_title,tv_tdd_gatelength_title,
            tv_tdd_mode_title,tv_tdd_gatedelay_title,tv_tdd_gatedelay_selection_title;

    private ImageView iv_tdd_dualgate,iv_tdd_gatedelay_selection;

    private TextView tv_tdd_title_rev,tv_tdd_stdsignal_title_rev,tv_tdd_gateperoid_title_rev,
            tv_tdd_mode_title_rev,tv_tdd_gatedelay_title_rev,tv_tdd_gatedelay_title2_rev,
            tv_tdd_gatelength_title_rev,tv_tdd_gateperiod_value_rev,tv_tdd_gatedelay_value_rev,
            tv_tdd_gatelength_value_rev,tv_tdd_gatelength_title2_rev;

    private RelativeLayout.LayoutParams rl_tdd_sequence_icon_layparam,rl_tdd_sequence_layparam;

    private HorizontalScrollView hscrollview_tdd_rev;

    /**
     * Binds every gated sweep view and sets its starting state. Must run after the content view is
     * set, or findViewById returns null and the first dereference throws. robo_light and
     * robo_medium are read at call time, so assign them first; assigning them later does not
     * restyle these views.
     */
    private void findGatedSweepComponents() {
        // Spinner entries come from the TDDTech string array, with each row drawn by the
        // spinner_item layout.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource
                (this, R.array.TDDTech, R.layout.spinner_item);
        spinner_tdd_tech = (Spinner) findViewById(R.id.sp_specctrl_tdd_child_stdsignal);
        spinner_tdd_tech.setAdapter(adapter);

        iv_tdd_exit = (ImageView) findViewById(R.id.iv_specctrl_btm_tdd_exit);
        iv_tdd_switch = (ImageView) findViewById(R.id.iv_specctrl_tdd_gated_sweep);
        iv_tdd_period_auto = (ImageView) findViewById(R.id.iv_specctrl_tdd_gateperiod);
        tv_tdd_title = (TextView) findViewById(R.id.tv_specctrl_tdd_title);
        rl_tdd_mode = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_gatedsweep);
        rl_tdd_gatedelay = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_gatedelay);
        rl_tdd_gatelength = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_gatelength);
        rl_tdd_stdsignal = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_stdsignal);
        rl_tdd_gateperiod = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_gateperiod);

        rl_tdd_tabd_title_length = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabd_title_length);
        rl_tdd_tabl_title_delay = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabl_title_delay);

        rl_tdd_gatedelay_left = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabd_delay_left);
        rl_tdd_gatedelay_right = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabd_delay_right);

        rl_tdd_gatelength_left = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabl_length_left);
        rl_tdd_gatelength_right = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabl_length_right);

        rl_tdd_gatedsweep_status = (RelativeLayout) findViewById(R.id.rl_specCtl_gatedsweep_status_icon);
        // The status icon starts hidden.
        rl_tdd_gatedsweep_status.setVisibility(View.GONE);

        tv_tdd_mode_title = (TextView) findViewById(R.id.tv_specctrl_tdd_gated_sweep);
        tv_tdd_stdsignal_title = (TextView) findViewById(R.id.tv_specctrl_tdd_child_stdsignal);
        tv_tdd_gateperoid_title = (TextView) findViewById(R.id.tv_specctrl_tdd_child_gateperiod);
        tv_tdd_gatedelay_title = (TextView) findViewById(R.id.tv_specctr_tdd_tabd_title_delay);
        tv_tdd_gatelength_title = (TextView) findViewById(R.id.tv_specctr_tdd_tabl_title_length);
        rl_specctrl_tdd_block = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_block);
        // The block starts hidden, as does its "_rev" counterpart further down.
        rl_specctrl_tdd_block.setVisibility(View.GONE);

        tv_tdd_stdsignal_value = (TextView) findViewById(R.id.tv_specctrl_tdd_child_stdsignal1);
        tv_tdd_gateperiod_value = (TextView) findViewById(R.id.tv_specctrl_tdd_child_gateperiod1);

        tv_tdd_gatedelay_value = (TextView) findViewById(R.id.tv_specctrl_tdd_gatedelay_value);
        tv_tdd_gatelength_value = (TextView) findViewById(R.id.tv_specctrl_tdd_gatelength_value);

        // Titles get the medium face and values get the light face. The same split is repeated for
        // the "_rev" set.
        tv_tdd_title.setTypeface(robo_medium);
        tv_tdd_mode_title.setTypeface(robo_medium);
        tv_tdd_gatedelay_title.setTypeface(robo_medium);
        tv_tdd_gatelength_title.setTypeface(robo_medium);

        tv_tdd_stdsignal_value.setTypeface(robo_light);
        tv_tdd_gateperiod_value.setTypeface(robo_light);
        tv_tdd_gatedelay_value.setTypeface(robo_light);
        tv_tdd_gatelength_value.setTypeface(robo_light);

        /// Default value initialize /
        tv_tdd_stdsignal_value.setVisibility(View.GONE);

        iv_tdd_stdsignal_switch = (ImageView) findViewById(R.id.iv_specctrl_tdd_child_stdsignal1);

        rl_tdd_sequence = (RelativeLayout) findViewById(R.id.rl_specCtl_gatedsweep_seq_popup);
        // The cast assumes the popup's parent is a RelativeLayout and throws ClassCastException
        // otherwise. The margin is in pixels, not dp, so its on-screen offset varies with screen
        // density.
        rl_tdd_sequence_layparam = (RelativeLayout.LayoutParams) rl_tdd_sequence.getLayoutParams();
        rl_tdd_sequence_layparam.leftMargin = 160;
        // Editing the params object alone does not relayout the view, so it is set back.
        rl_tdd_sequence.setLayoutParams(rl_tdd_sequence_layparam);
        rl_tdd_sequence.setVisibility(View.GONE);
        // Elevation lifts the popup's shadow and z-order, and bringToFront moves it last among its
        // siblings so it draws over them while shown.
        rl_tdd_sequence.setElevation(10);
        rl_tdd_sequence.bringToFront();

        rl_tdd_sequence_icon = (RelativeLayout) findViewById(R.id.rl_specCtl_gatedsweep_seq_icon);
        rl_specCtl_gatedsweep_seq_popup_backgound = (RelativeLayout) findViewById(R.id.rl_specCtl_gatedsweep_seq_popup_backgound);
        rl_tdd_sequence_icon_layparam = (RelativeLayout.LayoutParams) rl_tdd_sequence_icon.getLayoutParams();
        // Uses the same 160 px offset as the popup so the icon lines up with it. Change both
        // together.
        rl_tdd_sequence_icon_layparam.leftMargin = 160 ;
        rl_tdd_sequence_icon.setLayoutParams(rl_tdd_sequence_icon_layparam);
        rl_tdd_sequence_icon.setVisibility(View.GONE);

        iv_tdd_sequence_icon = (ImageView) findViewById(R.id.iv_specCtl_gatedsweep_seq_icon);

        iv_tdd_sequence_close = (ImageView) findViewById(R.id.iv_specctrl_tdd_sequence_close);

        iv_tdd_exit_rev = (ImageView) findViewById(R.id.iv_specctrl_btm_tdd_exit_rev);
        iv_tdd_switch_rev = (ImageView) findViewById(R.id.iv_specctrl_tdd_gated_sweep_rev);
        iv_tdd_period_auto_rev = (ImageView) findViewById(R.id.iv_specctrl_tdd_gateperiod_rev);
        tv_tdd_title_rev = (TextView) findViewById(R.id.tv_specctrl_tdd_title_rev);
        rl_tdd_mode_rev = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_gatedsweep_rev);
        rl_tdd_gatedelay_rev = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_gatedelay_rev);
        rl_tdd_gatelength_rev = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_gatelength_rev);
        rl_tdd_stdsignal_rev = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_stdsignal_rev);
        rl_tdd_gateperiod_rev = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_gateperiod_rev);

        rl_tdd_tabd_title_length_rev = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabd_title_length_rev);
        rl_tdd_tabl_title_delay_rev = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabl_title_delay_rev);
        rl_tdd_delaylength_area_rev = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_delaylength_rev);

        rl_tdd_gatedelay_left_rev = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabd_delay_left_rev);
        rl_tdd_gatedelay_right_rev = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabd_delay_right_rev);

        rl_tdd_gatelength_left_rev = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabl_length_left_rev);
        rl_tdd_gatelength_right_rev = (RelativeLayout) findViewById(R.id.rl_specctr_tdd_tabl_length_right_rev);

        tv_tdd_mode_title_rev = (TextView) findViewById(R.id.tv_specctrl_tdd_gated_sweep_rev);
        tv_tdd_stdsignal_title_rev = (TextView) findViewById(R.id.tv_specctrl_tdd_child_stdsignal_rev);
        tv_tdd_gateperoid_title_rev = (TextView) findViewById(R.id.tv_specctrl_tdd_child_gateperiod_rev);
        tv_tdd_gatedelay_title_rev = (TextView) findViewById(R.id.tv_specctr_tdd_tabd_title_delay_rev);
        // The crossing is deliberate: tv_tdd_gatelength_title2_rev binds the tabd length title,
        // and tv_tdd_gatedelay_title2_rev (below) binds the tabl delay title.
        tv_tdd_gatelength_title2_rev = (TextView) findViewById(R.id.tv_specctr_tdd_tabd_title_length_rev);
        tv_tdd_gatelength_title_rev = (TextView) findViewById(R.id.tv_specctr_tdd_tabl_title_length_rev);
        tv_tdd_gatedelay_title2_rev = (TextView) findViewById(R.id.tv_specctr_tdd_tabl_title_delay_rev);

        rl_specctrl_tdd_block_rev = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_block_rev);
        rl_specctrl_tdd_block_rev.setVisibility(View.GONE);

        rl_specctrl_tdd_exit_rev = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_exit_rev);

        tv_tdd_gateperiod_value_rev = (TextView) findViewById(R.id.tv_specctrl_tdd_child_gateperiod1_rev);

        tv_tdd_gatedelay_value_rev = (TextView) findViewById(R.id.tv_specctrl_tdd_gatedelay_value_rev);
        tv_tdd_gatelength_value_rev = (TextView) findViewById(R.id.tv_specctrl_tdd_gatelength_value_rev);

        tv_tdd_title_rev.setTypeface(robo_medium);
        tv_tdd_mode_title_rev.setTypeface(robo_medium);
        tv_tdd_gatedelay_title_rev.setTypeface(robo_medium);
        tv_tdd_gatelength_title_rev.setTypeface(robo_medium);


        // The "_rev" set has no standard-signal value view, so only three values get the light
        // face here.
        tv_tdd_gateperiod_value_rev.setTypeface(robo_light);
        tv_tdd_gatedelay_value_rev.setTypeface(robo_light);
        tv_tdd_gatelength_value_rev.setTypeface(robo_light);

        hscrollview_tdd_rev = (HorizontalScrollView)findViewById(R.id.hscrollview_tdd_rev);

        //ZERO SPAN TIME
        rl_tdd_dualgate = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_dualgate);
        rl_tdd_gatedelay_selection = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_gatedelay_selection);
        // This field has no "_rev" suffix but binds a "_rev" layout id, as do the zero-span title
        // and value below.
        rl_tdd_zerospantime = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_child_zerospantime_rev);
        rl_tdd_blankarea_rev = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_blankarea_rev);
        // rl_tdd_blankarea1_rev binds the blankarea2_rev id.
        rl_tdd_blankarea1_rev = (RelativeLayout) findViewById(R.id.rl_specctrl_tdd_blankarea2_rev);

        tv_tdd_dualgate_title = (TextView) findViewById(R.id.tv_specctrl_tdd_dualgate_title);
        tv_tdd_gatedelay_selection_title = (TextView) findViewById(R.id.tv_specctrl_tdd_delay_title);

        tv_tdd_zerospantime_title = (TextView) findViewById(R.id.tv_specctrl_tdd_zerospan_time_rev);
        tv_tdd_zerospantime_value = (TextView) findViewById(R.id.tv_specctrl_tdd_zerospan_time_value_rev);

        iv_tdd_dualgate = (ImageView) findViewById(R.id.iv_specctrl_tdd_dualgate);
        iv_tdd_gatedelay_selection = (ImageView) findViewById(R.id.iv_specctrl_tdd_delay_selection);

        // Called last, so every field bound above is already set when it runs.
        findTagsComponents();

    }
}
