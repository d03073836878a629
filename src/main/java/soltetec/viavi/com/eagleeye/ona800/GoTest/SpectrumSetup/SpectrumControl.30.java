package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;

import soltetec.viavi.com.eagleeye.R;

/**
 * Activity for the spectrum control screen; this part binds the TAGS tab views, the toolbar and
 * the keypad labels, and holds two lenient number parsers.
 */
public class SpectrumControl extends AppCompatActivity {

    /**
     * Both typefaces must be assigned before findTagsComponents runs, since it applies them to the
     * TAGS labels and values.
     */
    private Typeface robo_medium, robo_light;
    private ImageView iv_specCtr_back;
    private ImageView iv_spec_setup_save,iv_spec_setup_load;

    String STR_MEASUREBW,STR_PEAK, STR_SPAN,STR_CENTERFREQ, STR_STARTFREQ, STR_STOPFREQ, STR_REF, STR_SCALE, STR_RBW, STR_AVERAGE, STR_HOLD, STR_MARKER, STR_LIMIT, STR_MEASURE, STR_TRACKING, STR_MARKER_SET,STR_TAGS_BANDWIDTH;
    String STR_EXTOFFMODE, STR_ATTENMODE, STR_ATTEN, STR_EXTOFF, STR_RBWMODE, STR_SWEEP;
    String STR_PREAMP2;
    String STR_PREAMP;
    String STR_GATE_PERIOD, STR_GATE_DELAY, STR_GATE_LENGTH;
    private ImageView iv_tags_exit,iv_tags_ssbautosearch_progress,iv_tags_search_progress,iv_tags_lte_search_progress;
    private RelativeLayout rl_tags_tab_title_ssbautosearch, rl_tags_tab_title_tddconfig,rl_tags_tab_title_ltetddconfig,rl_tags_tab_title_gatewindow,rl_tags_ssb_autosearch,rl_tags_ssb_autosearch_stop,rl_tags_ssb_frequency,rl_tags_gscn,rl_tags_uplinkslot,rl_tags_downlinkslot,rl_tags_uplinksymbol,rl_tags_downlinksymbol,rl_tags_pattern2slot,rl_tags_slotno,rl_tags_startsymbolno,rl_tags_symbolwidth;
    private RelativeLayout rl_tags_search,rl_tags_search_stop;
    private RelativeLayout rl_tags_lte_search,rl_tags_lte_search_stop;
    private TextView tv_tags_title,tv_tags_technology_title,tv_tags_technology_value,tv_tags_ssb_frequency_value,tv_tags_gscn_value,tv_tags_title_ssbautosearch,tv_tags_title_tddconfiguration,tv_tags_title_ltetddconfiguration,tv_tags_title_gatewindow,tv_tags_ssbfrequency_title,tv_tags_gscn_title,tv_tags_pattern1_title,tv_tags_pattern2_title,tv_tags_uplinkslot_title,tv_tags_downlinkslot_title,tv_tags_downlinkslot_value,tv_tags_uplinkslot_value,tv_tags_downlink_symbol_value,tv_tags_uplink_symbol_value,tv_tags_pattern2slot_value,tv_tags_slotno_value,tv_tags_startsymbolno_value,tv_tags_symbolwidth_value;
    private TextView tv_tags_lte_subframe_value,tv_tags_lte_specialsubframe_value;
    private Spinner spinner_tags_tech;
    String STR_TAGS_DOWNSLOT;
    private RelativeLayout rl_bwV_tags_1m, rl_bwV_tags_240k, rl_bwV_tags_120k, rl_bwV_tags_100k, rl_bwV_tags_60k, rl_bwV_tags_30k,rl_bwV_tags_lte_1_4m,rl_bwV_tags_lte_3m,rl_bwV_tags_lte_5m,rl_bwV_tags_lte_10m,rl_bwV_tags_lte_15m,rl_bwV_tags_lte_20m;
    private TextView tv_tags_lte_bandwidth_value,tv_tags_lte_bandwidth_unit;
    private RelativeLayout rl_tags_lte_bandwidth;
    private RelativeLayout rl_tags_spectrum_tagsync;
    private TextView tv_tdd_tagssync;
    /**
     * Filled by findTagsComponents; each call appends both names again, so a second call leaves
     * duplicate entries.
     */
    ArrayList<String> mTAGS_TechNames = new ArrayList<>();

    /**
     * Must run after the layout is set: every lookup below is dereferenced straight away, and a
     * view missing from the layout throws NullPointerException.
     */
    private void findTagsComponents() {
        rl_tags_tab_title_ssbautosearch = findViewById(R.id.rl_specctrl_tags_child_title_ssbautosearch);
        rl_tags_tab_title_tddconfig = findViewById(R.id.rl_specctrl_tags_child_title_tddconfiguration);
        rl_tags_tab_title_ltetddconfig = findViewById(R.id.rl_specctrl_tags_child_title_lteconfiguration);
        rl_tags_tab_title_gatewindow = findViewById(R.id.rl_specctrl_tags_child_title_gatewidnow);
        rl_tags_ssb_autosearch = findViewById(R.id.rl_specctrl_tags_ssb_search);
        rl_tags_ssb_autosearch_stop = findViewById(R.id.rl_specctrl_tags_ssb_search_stop);
        rl_tags_search = findViewById(R.id.rl_specctrl_tags_tab2_search);
        rl_tags_search_stop = findViewById(R.id.rl_specctrl_tags_tab2_search_stop);
        rl_tags_lte_search = findViewById(R.id.rl_specctrl_tags_lte_search);
        rl_tags_lte_search_stop = findViewById(R.id.rl_specctrl_tags_lte_search_stop);
        rl_tags_ssb_frequency = findViewById(R.id.rl_specctrl_tags_child_ssb_frequency);
        rl_tags_gscn = findViewById(R.id.rl_specctrl_tags_child_gscn);
        rl_tags_uplinkslot = findViewById(R.id.rl_specctrl_tags_child_ulslot);
        rl_tags_downlinkslot = findViewById(R.id.rl_specctrl_tags_child_dlslot);
        rl_tags_uplinksymbol = findViewById(R.id.rl_specctrl_tags_child_ulsymbol);
        rl_tags_downlinksymbol = findViewById(R.id.rl_specctrl_tags_child_dlsymbol);
        rl_tags_pattern2slot = findViewById(R.id.rl_specctrl_tags_child_pattern2slot);
        rl_tags_lte_bandwidth = findViewById(R.id.rl_specctrl_tags_child_lte_bandwidth_value);
        rl_tags_slotno = findViewById(R.id.rl_specctrl_tags_child_slotno);
        rl_tags_startsymbolno = findViewById(R.id.rl_specctrl_tags_child_startsymbolno);
        rl_tags_symbolwidth = findViewById(R.id.rl_specctrl_tags_child_symbolwidth);

        iv_tags_exit = findViewById(R.id.iv_specctrl_btm_tags_exit);
        iv_tags_ssbautosearch_progress = findViewById(R.id.iv_specctrl_tags_ssb_autosearch_progress);
        iv_tags_search_progress = findViewById(R.id.iv_specctrl_tags_tab2_search_progress);
        iv_tags_lte_search_progress = findViewById(R.id.iv_specctrl_tags_ltesearch_progress);

        tv_tags_title = findViewById(R.id.tv_specctrl_tags_title);
        tv_tags_technology_title = findViewById(R.id.tv_specctrl_tags_child_technology);
        tv_tags_technology_value =  findViewById(R.id.tv_specctrl_tags_child_technology_value);
        tv_tags_ssb_frequency_value =  findViewById(R.id.tv_specctrl_tags_child_ssbfrequency_value);
        tv_tags_gscn_value =  findViewById(R.id.tv_specctrl_tags_child_gscn_value);
        tv_tags_title_ssbautosearch = findViewById(R.id.tv_specctr_tags_title_ssbautosearch);
        tv_tags_title_tddconfiguration = findViewById(R.id.tv_specctr_tags_title_tddconfiguration);
        tv_tags_title_ltetddconfiguration = findViewById(R.id.tv_specctr_tags_title_lteconfiguration);
        tv_tags_title_gatewindow = findViewById(R.id.tv_specctr_tags_title_gatewindow);
        tv_tags_ssbfrequency_title = findViewById(R.id.tv_specctrl_tags_child_ssbfrequency_title);
        tv_tags_gscn_title = findViewById(R.id.tv_specctrl_tags_child_gscn_title);
        tv_tags_pattern1_title = findViewById(R.id.tv_specctrl_tags_child_pattern1_title);
        tv_tags_pattern2_title = findViewById(R.id.tv_specctrl_tags_child_pattern2_title);
        tv_tags_uplinkslot_title = findViewById(R.id.tv_specctrl_tags_child_uplinkslot_title);
        tv_tags_downlinkslot_title = findViewById(R.id.tv_specctrl_tags_child_downlinkslot_title);
        tv_tags_downlinkslot_value = findViewById(R.id.tv_specctrl_tags_child_downlinkslot_value);
        tv_tags_uplinkslot_value = findViewById(R.id.tv_specctrl_tags_child_uplinkslot_value);
        tv_tags_downlink_symbol_value = findViewById(R.id.tv_specctrl_tags_child_downlinksymbol_value);
        tv_tags_uplink_symbol_value = findViewById(R.id.tv_specctrl_tags_child_uplinksymbol_value);
        tv_tags_pattern2slot_value = findViewById(R.id.tv_specctrl_tags_child_slot_value);
        tv_tags_slotno_value = findViewById(R.id.tv_specctrl_tags_slotno_value);
        tv_tags_startsymbolno_value = findViewById(R.id.tv_specctrl_tags_startsymbolno_value);
        tv_tags_symbolwidth_value = findViewById(R.id.tv_specctrl_tags_symbolwidth_value);
        tv_tags_lte_subframe_value = findViewById(R.id.tv_specctrl_tags_child_ltesubframe_value);
        tv_tags_lte_specialsubframe_value = findViewById(R.id.tv_specctrl_tags_child_ltespecial_value);
        tv_tags_lte_bandwidth_value = findViewById(R.id.tv_specctrl_tags_child_ltebandwidth_value);
        tv_tags_lte_bandwidth_unit = findViewById(R.id.tv_specctrl_tags_child_ltebandwidth_unit);
        tv_tags_title.setTypeface(robo_medium);
        tv_tags_technology_title.setTypeface(robo_medium);
        tv_tags_title_ssbautosearch.setTypeface(robo_medium);
        tv_tags_title_tddconfiguration.setTypeface(robo_medium);
        tv_tags_title_ltetddconfiguration.setTypeface(robo_medium);
        tv_tags_title_gatewindow.setTypeface(robo_medium);
        tv_tags_pattern1_title.setTypeface(robo_light);
        tv_tags_pattern2_title.setTypeface(robo_light);

        tv_tags_technology_value.setTypeface(robo_light);
        tv_tags_ssb_frequency_value.setTypeface(robo_light);
        tv_tags_gscn_value.setTypeface(robo_light);
        tv_tags_downlinkslot_value.setTypeface(robo_light);
        tv_tags_uplinkslot_value.setTypeface(robo_light);
        tv_tags_downlink_symbol_value.setTypeface(robo_light);
        tv_tags_uplink_symbol_value.setTypeface(robo_light);
        tv_tags_pattern2slot_value.setTypeface(robo_light);
        tv_tags_slotno_value.setTypeface(robo_light);
        tv_tags_startsymbolno_value.setTypeface(robo_light);
        tv_tags_symbolwidth_value.setTypeface(robo_light);
        tv_tags_lte_subframe_value.setTypeface(robo_light);
        tv_tags_lte_specialsubframe_value.setTypeface(robo_light);
        tv_tags_lte_bandwidth_value.setTypeface(robo_light);
        tv_tags_lte_bandwidth_unit.setTypeface(robo_light);

        // This list is separate from the spinner's entries, which come from the TAGSTech array
        // resource, so changing one does not change the other.
        mTAGS_TechNames.add("5G NR");
        mTAGS_TechNames.add("LTE");
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.TAGSTech, R.layout.spinner_item);
        spinner_tags_tech = findViewById(R.id.sp_specctrl_tags_child_technology);
        spinner_tags_tech.setAdapter(adapter);


        // The spinner and the plain value text share one slot; only one of them should be visible
        // at a time.
        spinner_tags_tech.setVisibility(View.VISIBLE);
        tv_tags_technology_value.setVisibility(View.GONE);
        rl_bwV_tags_1m = findViewById(R.id.rl_specctrl_bwV_child_1m);
        rl_bwV_tags_240k = findViewById(R.id.rl_specctrl_bwV_child_240k);
        rl_bwV_tags_120k = findViewById(R.id.rl_specctrl_bwV_child_120k);
        rl_bwV_tags_100k = findViewById(R.id.rl_specctrl_bwV_child_100k);
        rl_bwV_tags_60k = findViewById(R.id.rl_specctrl_bwV_child_60k);
        rl_bwV_tags_30k = findViewById(R.id.rl_specctrl_bwV_child_30k);

        rl_bwV_tags_lte_1_4m = findViewById(R.id.rl_specctrl_tags_lte_bwV_child_1_4m);
        rl_bwV_tags_lte_3m = findViewById(R.id.rl_specctrl_tags_lte_bwV_child_3m);
        rl_bwV_tags_lte_5m = findViewById(R.id.rl_specctrl_tags_lte_bwV_child_5m);
        rl_bwV_tags_lte_10m = findViewById(R.id.rl_specctrl_tags_lte_bwV_child_10m);
        rl_bwV_tags_lte_15m = findViewById(R.id.rl_specctrl_tags_lte_bwV_child_15m);
        rl_bwV_tags_lte_20m = findViewById(R.id.rl_specctrl_tags_lte_bwV_child_20m);

        rl_tags_spectrum_tagsync=findViewById(R.id.rl_tags_spectrum_tagsync);
        tv_tdd_tagssync=findViewById(R.id.tv_specCtr_spectrum_tagssync);
        iv_specCtr_back=findViewById(R.id.iv_specCtr_back);
        iv_spec_setup_save=findViewById(R.id.iv_specctrl_save);
        iv_spec_setup_load=findViewById(R.id.iv_specctrl_load);
        // Save and load are hidden on this screen but are still looked up, so any later code that
        // touches them finds a view rather than null.
        iv_spec_setup_save.setVisibility(View.GONE);
        iv_spec_setup_load.setVisibility(View.GONE);

        // Runs last so the TAGS views are bound before the toolbar and chart views are set up.
        findChartComponents();
    }

    private void findChartComponents(){
        // Must be a Toolbar; setSupportActionBar throws IllegalStateException if the theme already
        // supplies an action bar.
        mToolbar =  findViewById(R.id.spec_toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.background));
        setSupportActionBar(mToolbar);
        // Non-null here only because setSupportActionBar has just installed the toolbar.
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);
        Window window = getWindow();
        // Without this flag the window does not draw the status bar background, and
        // setStatusBarColor has no visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#FF31054A"));

        rl_spc_chp_bar_parent = (RelativeLayout) findViewById(R.id.rl_spc_chp_bar_parent);
        rl_spc_chp_bar = (RelativeLayout) findViewById(R.id.rl_spc_chp_bar);
        ib_left = (ImageButton) findViewById(R.id.ib_left);
        ib_right = (ImageButton) findViewById(R.id.ib_right);

        rl_btminfo1_start = findViewById(R.id.rl_btminfo1_start);
        rl_btminfo2_center = findViewById(R.id.rl_btminfo2_center);
        rl_btminfo3_stop = findViewById(R.id.rl_btminfo3_stop);
        rl_btminfo4_span = findViewById(R.id.rl_btminfo4_span);
        rl_btminfo5_rbw = findViewById(R.id.rl_btminfo5_rbw);
        rl_btminfo6_atten = findViewById(R.id.rl_btminfo6_atten);
        rl_btminfo6_autopreamp = findViewById(R.id.rl_btminfo6_autopreamp);
        rl_btminfo7_preamp = findViewById(R.id.rl_btminfo7_preamp);
        rl_btminfo8_preamp2 = findViewById(R.id.rl_btminfo8_preamp2);

        // This method does not look up tv_amp_exoff1, so it must already hold a view when this
        // runs.
        tv_amp_exoff1.setTypeface(robo_regular);

        ll_specctl_ampscale = (LinearLayout)findViewById(R.id.ll_specctl_amp);

        // These labels come from resources and follow the device locale.
        STR_CENTERFREQ = getString(R.string.specctr_keypad_STR_CENTERFREQ);
        STR_SPAN = getString(R.string.specctr_keypad_STR_SPAN);
        STR_STARTFREQ = getString(R.string.specctr_keypad_STR_STARTFREQ);
        STR_STOPFREQ = getString(R.string.specctr_keypad_STR_STOPFREQ);
        STR_REF = getString(R.string.specctr_keypad_STR_REF);
        STR_SCALE = getString(R.string.specctr_keypad_STR_SCALE);
        STR_PREAMP = getString(R.string.specctr_keypad_STR_PREAMP);
        STR_PREAMP2 = getString(R.string.specctr_keypad_STR_PREAMP2);
        STR_ATTEN = getString(R.string.specctr_keypad_STR_ATTEN);
        STR_EXTOFF = getString(R.string.specctr_keypad_STR_EXOFF);
        STR_RBW = getString(R.string.specctr_keypad_STR_RBW);
        STR_VBW = getString(R.string.specctr_keypad_STR_VBW);
        STR_VBWRBW = getString(R.string.specctr_keypad_STR_VBWRBW);
        STR_AVERAGE = getString(R.string.specctr_keypad_STR_AVERAGE);
        STR_HOLD = getString(R.string.specctr_keypad_STR_HOLD);
        STR_MARKER = getString(R.string.specctr_keypad_STR_MARKER);
        STR_PEAK = getString(R.string.specctr_keypad_STR_PEAK);
        STR_LIMIT = getString(R.string.specctr_keypad_STR_LIMIT);
        STR_MEASURE = getString(R.string.specctr_keypad_STR_MEASURE);
        STR_MEASUREBW = getString(R.string.specctr_keypad_STR_MEASUREBW);
        STR_TRACKING = getString(R.string.specctr_keypad_STR_TRACKING);
        STR_MARKER_SET = getString(R.string.specctr_keypad_STR_MARKER_SET);
        STR_GATE_PERIOD = getString(R.string.specctr_keypad_STR_GATE_PERIOD);
        STR_GATE_DELAY = getString(R.string.specctr_keypad_STR_GATE_DELAY);
        STR_GATE_LENGTH = getString(R.string.specctr_keypad_STR_GATE_LENGTH);
        STR_ZEROSPAN_TIME = getString(R.string.specctr_keypad_STR_ZEROSPAN_TIME);
        TRACE_CW = getString(R.string.specctr_keypad_STR_TRACE_CW);
        TRACE_MIN = getString(R.string.specctr_keypad_STR_TRACE_MIN);
        TRACE_MAX = getString(R.string.specctr_keypad_STR_TRACE_MAX);
        // From here on the labels are fixed literals, so they stay in English whatever the locale.
        STR_EXTOFFMODE = "Ext.Off Mode";
        STR_ATTENMODE = "Attenuation Mode";
        STR_RBWMODE = "RBW Mode";
        STR_VBWMODE = "VBW Mode";
        STR_SWEEP = "Sweep Mode";
        STR_TAGS_SPAN="TAGS Span";
        STR_TAGS_SSBPERIODICITY="SSB Periodicity";
        STR_TAGS_SSBFREQUENCY="SSB Frequency";
        STR_TAGS_GSCN="GSCN";
        STR_TAGS_DOWNSLOT="Downlink Slot";
        STR_TAGS_UPSLOT="Uplink Slot";
        STR_TAGS_DOWNSYMBOL="Downlink Symbol";
        STR_TAGS_UPSYMBOL="Uplink Symbol";
        STR_TAGS_PATTERN2SLOT="Pattern2 Slot";
        STR_TAGS_SLOTNO="Slot No";
        STR_TAGS_STARTSYMBOLNO="Start Symbol No";
        STR_TAGS_SYMBOLWIDTH="Symbol Width";
        STR_TAGS_SUBFRAME="Subframe";
        STR_TAGS_SPECIALSUBFRAME="Special Subframe";
        STR_TAGS_BANDWIDTH="Bandwidth";
    }

    // Accepts integer or decimal text; decimals are truncated, anything else gives 0
    private static long parseLongSafe(String value) {
        // Null and empty give 0, which looks the same as a real "0"; callers cannot tell a missing
        // value from zero.
        if (value == null || value.isEmpty()) return 0L;
        try {
            // The integer path runs first because it is exact over the whole long range; a double
            // holds integers exactly only up to 2^53, so "9007199254740993" would come back as
            // 9007199254740992 through the second path.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            try {
                // The cast truncates toward zero and saturates: "12.9" gives 12, "-12.9" gives
                // -12, "1e3" gives 1000, " 42" gives 42 because parseDouble trims whitespace,
                // "NaN" gives 0, and "9223372036854775808" gives Long.MAX_VALUE.
                return (long) Double.parseDouble(value);
            } catch (NumberFormatException e2) {
                return 0L;
            }
        }
    }

    /**
     * Lenient double parse: null, empty or unparseable text gives 0.0.
     */
    private static double parseDoubleSafe(String value) {
        if (value == null || value.isEmpty()) return 0.0;
        try {
            // Also accepts surrounding whitespace, exponents and a trailing d or f, as in "1.5f"
            // giving 1.5. "NaN" and "Infinity" pass through as NaN and Infinity rather than 0.0,
            // so callers that compare or format the result must allow for them.
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

}
