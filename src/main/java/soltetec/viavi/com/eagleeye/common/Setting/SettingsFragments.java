/*
 * Holds the preference screens of the settings activity as nested PreferenceFragment classes. Most
 * screens load a preference XML in onCreate, then hand each key to SettingsPreferenceBinder
 * through BoundFragment.bind, and any screen-specific change listener is installed after that call
 * and first delegates to SettingsPreferenceBinder.applyChange. The fragments share state through
 * static fields on SettingsActivity: they read flags such as isGatedsweep, isPlaying and isChn,
 * publish some Preference objects, and read and write the current map type. The gated sweep screen
 * keeps its keys consistent with each other: choosing a standard writes presets, and changing dual
 * gate or sweep time shrinks the gates when they no longer fit.
 */
package soltetec.viavi.com.eagleeye.common.Setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.MapDownloader.OsmDownloaderActivity;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;

/**
 * The Settings activity's preference fragments.
 *
 * Behaviour notes:
 *  - Preferences are bound through {@link SettingsPreferenceBinder} by
 *    {@link BoundFragment#bind(String...)}, which keeps their summaries in step.
 *  - Side effects of a change (e.g. the GPS source hint toast) are set as an
 *    override {@link Preference.OnPreferenceChangeListener} in the fragment's
 *    {@code onCreate}.
 *  - Restore-to-default lives in the group fragments and runs only when the
 *    group's restore preference is clicked.
 */
public final class SettingsFragments {

    /**
     * Log tag; only the map screen logs with it.
     */
    private static final String TAG = "eagleeye.common.Setting.SettingsFragments";

    /**
     * Private constructor: the outer class only groups the nested fragments and is never
     * instantiated.
     */
    private SettingsFragments() {}

    // ------------------------------------------------------------------
    // General
    // ------------------------------------------------------------------

    /**
     * This fragment shows gps-preferences only.
     */
    public static class GeneralPreferenceFragment extends BoundFragment {
        /**
         * The disable check, the binding and the GPS source listener all need the hierarchy that
         * addPreferencesFromResource loads, so they follow it.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);

            // The flag is read once, when the fragment is created, so a later change to it does
            // not re-enable or disable the preference on a screen that is already open.
            if (SettingsActivity.isGatedsweep) {
                // In gated sweep mode the GPS source can't be changed.
                findPreference("GPSSource").setEnabled(false);
            }

            // Each key must exist in pref_general, because findPreference returns null for an
            // unknown key and that null is passed straight to the binder.
            bind("GPSSource", "GPSNotation", "alarmsound_map", "alarmsound_spectrum");
            // A Preference holds one change listener, so setting this one after bind makes it the
            // active handler for GPSSource; it keeps the binder's behaviour by calling applyChange
            // first.
            findPreference("GPSSource").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Returning false tells the Preference not to store the new value, so the hint
                    // is never shown for a rejected choice.
                    if (!SettingsPreferenceBinder.applyChange(preference, newValue)) {
                        return false;
                    }
                    // List values arrive as strings, so the instrument constant is turned into its
                    // decimal string and compared with the new value's string form.
                    if (String.valueOf(EagleeyeUtils.GPS_INSTRUMENT).equals(newValue.toString())) {
                        // Shown only when the new choice is the instrument source; other sources
                        // change silently.
                        Toast.makeText(getActivity(), R.string.pref_gpssource_instrument_hint, Toast.LENGTH_LONG).show();
                    }
                    // True lets the Preference store the accepted value.
                    return true;
                }
            });
        }
    }

    // ------------------------------------------------------------------
    // Spectrum
    // ------------------------------------------------------------------

    /**
     * This fragment shows spectrum preferences only.
     */
    public static class SpectrumPreferenceFragment extends BoundFragment {
        /**
         * Loads the spectrum screen, publishes two preferences to SettingsActivity, locks them
         * during playback, then binds four keys.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_spectrum);

            // Measurement mode and bandwidth are locked while playback is
            // active (isPlaying).
            SettingsActivity.pMeasuremode = findPreference("measuremode");
            // The key is spelled "masureBW" exactly as it must appear in pref_spectrum. Both
            // static fields point at this fragment's instances and are overwritten each time the
            // fragment is created.
            SettingsActivity.pMeasurebw = findPreference("masureBW");
            // Playback state is sampled once at creation; the preferences stay as set here for the
            // life of this screen.
            if (SettingsActivity.isPlaying) {
                SettingsActivity.pMeasuremode.setEnabled(false);
                SettingsActivity.pMeasurebw.setEnabled(false);
            }

            // "masureBW" is bound under the same spelling used to look it up above.
            bind("spectrumtheme", "measuremode", "masureBW", "sensitivitymode");
        }
    }

    // ------------------------------------------------------------------
    // Algorithm
    // ------------------------------------------------------------------

    /**
     * This fragment shows algorithm(locate) preferences only.
     */
    public static class AlgorithmPreferenceFragment extends BoundFragment {
        /**
         * Only loads the XML and binds its thirteen keys; no cross-key rules apply on this screen.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_algorithm);
            // Every listed key must be present in pref_algorithm, or findPreference yields null
            // for it.
            bind("dev_mode", "alg_isdebug", "alg_com", "alg_interval",
                    "alg_gridratio", "alg_gridcount", "alg_gridcount_resnlls",
                    "alg_powerlimit", "alg_comweight", "zoomlevel",
                    "alg_makepointmode", "alg_source_lat", "alg_source_lng");
        }
    }

    // ------------------------------------------------------------------
    // Limitlines
    // ------------------------------------------------------------------

    /**
     * This fragment shows limitlines preferences only.
     */
    public static class LimitlinesPreferenceFragment extends BoundFragment {
        /**
         * Loads the limit-line screen and binds the three enable switches and their three values.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_limits);
            // Only the three value preferences are published to SettingsActivity; the enable
            // switches are bound but not published.
            SettingsActivity.pLimit_rssi_v = findPreference("limitline_rssi_value");
            SettingsActivity.pLimit_chp_v = findPreference("limitline_chp_value");
            SettingsActivity.pLimit_peak_v = findPreference("limitline_peak_value");
            bind("limitline_rssi_enable", "limitline_rssi_value",
                    "limitline_chp_enable", "limitline_chp_value",
                    "limitline_peak_enable", "limitline_peak_value");
        }
    }

    // ------------------------------------------------------------------
    // Trace
    // ------------------------------------------------------------------

    /**
     * This fragment shows trace preferences only.
     */
    public static class TracePreferenceFragment extends BoundFragment {
        /**
         * Binds the trace range keys and the refresh time; no extra listeners.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_trace);
            bind("min_trace", "max_trace", "traceRefreshTime");
        }
    }

    // ------------------------------------------------------------------
    // Autosave
    // ------------------------------------------------------------------

    /**
     * This fragment shows autosave preferences only.
     */
    public static class AutosavePreferenceFragment extends BoundFragment {
        /**
         * Binds the two autosave keys; no extra listeners.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_autosave);
            bind("autosavetrace", "autosavescreen");
        }
    }

    // ------------------------------------------------------------------
    // Map source
    // ------------------------------------------------------------------

    /**
     * This fragment shows map-source preferences only.
     * Custom view for map selection and the offline map downloader.
     */
    public static class MapsPreferenceFragment extends PreferenceFragment {

        /**
         * ARGB strings parsed with Color.parseColor: the caption is black at alpha b3 and the
         * disabled caption is black at alpha 26, so it is much fainter.
         */
        private static final String COLOUR_CAPTION = "#b3000000";
        private static final String COLOUR_CAPTION_DISABLED = "#26000000";
        private static final String COLOUR_LINK = "#00A9E0";
        /**
         * Map type codes held in SettingsActivity.mCurMapType and persisted as the strings "0" and
         * "1" under "maptype".
         */
        private static final int MAP_TYPE_GOOGLE = 0;
        private static final int MAP_TYPE_OSM = 1;

        /**
         * The view fields stay null until onCreateView runs, so changeMapsType and the click
         * listeners work only after the view exists.
         */
        private Typeface robo_regular;
        private ImageView iv_gmap;
        private ImageView iv_omap;
        private ImageView iv_omap_down;
        private TextView tv_omap_down;
        private LinearLayout ll_mapsel_warning;

        /**
         * Default shared preferences
         */
        private SharedPreferences mPref;

        /**
         * The font and the default SharedPreferences are fetched once per fragment instance and
         * reused by onCreateView and changeMapsType.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_mapsource);
            // createFromAsset needs the font file in the app's assets; the typeface is applied to
            // four captions in onCreateView.
            robo_regular = Typeface.createFromAsset
                    (getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
            mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }

        /**
         * Returns a custom layout in place of the default preference list; the map choice is drawn
         * with image buttons and saved by changeMapsType.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            // attachToRoot is false because the fragment attaches the returned view itself.
            View v = inflater.inflate(R.layout.settings_mapsource, container, false);
            // The Google map row is kept as a local because only its visibility is set.
            RelativeLayout rl_gmap = (RelativeLayout) v.findViewById(R.id.rl_gmap_on);
            iv_gmap = (ImageView) v.findViewById(R.id.iv_gmap_on);
            iv_omap = (ImageView) v.findViewById(R.id.iv_omap_on);
            iv_omap_down = (ImageView) v.findViewById(R.id.iv_omap_down);
            TextView tv_gmap = (TextView) v.findViewById(R.id.tv_gmap);
            TextView tv_omap = (TextView) v.findViewById(R.id.tv_omap);
            TextView tv_warning = (TextView) v.findViewById(R.id.tv_map_select_warning);
            tv_omap_down = (TextView) v.findViewById(R.id.tv_omap_down);
            ll_mapsel_warning = (LinearLayout) v.findViewById(R.id.ll_mapsel_warning);

            // set the different font
            tv_gmap.setTypeface(robo_regular);
            tv_omap.setTypeface(robo_regular);
            tv_warning.setTypeface(robo_regular);
            tv_omap_down.setTypeface(robo_regular);

            // set caption color
            tv_gmap.setTextColor(Color.parseColor(COLOUR_CAPTION));
            tv_omap.setTextColor(Color.parseColor(COLOUR_CAPTION));

            // Logs the locale flag and the map type before the locale rule below may override the
            // type.
            Log.d(TAG, "Chinese locale = " + SettingsActivity.isChn + ", map type = " + SettingsActivity.mCurMapType);
            // map select GUI:
            // 1/ Global version: Google map on the left, openmap on the right;
            // 2/ China version: openmap is selected, Google map is hidden and only openmap is viewable.
            if (SettingsActivity.isChn) {
                // force select openmap when Chinese version
                SettingsActivity.mCurMapType = MAP_TYPE_OSM;
                // The type is forced to OSM before changeMapsType runs, so in this locale opening
                // the screen stores "1" under "maptype".
                rl_gmap.setVisibility(View.GONE);
            } else
                rl_gmap.setVisibility(View.VISIBLE);

            // Paints the current choice and persists it, so even opening the screen writes
            // "maptype".
            changeMapsType(SettingsActivity.mCurMapType);

            // set google maps selection bottom to select
            iv_gmap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // if current setting is already google maps, don't set it again.
                    if (SettingsActivity.mCurMapType == MAP_TYPE_OSM) {
                        // The warning appears only when the type actually changes, and nothing in
                        // this view hides it again.
                        ll_mapsel_warning.setVisibility(View.VISIBLE);
                        changeMapsType(MAP_TYPE_GOOGLE);
                    }
                }
            });

            // set open maps selection bottom to select
            iv_omap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirror of the Google handler: the warning is shown and the type switched
                    // only when Google was selected.
                    if (SettingsActivity.mCurMapType == MAP_TYPE_GOOGLE) {
                        ll_mapsel_warning.setVisibility(View.VISIBLE);
                        changeMapsType(MAP_TYPE_OSM);
                    }

                }
            });

            // Launch offline maps download activity
            iv_omap_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // setOnClickListener makes a view clickable again, which undoes the
                    // setClickable(false) from the changeMapsType call above, so this check is
                    // what keeps the downloader closed while Google maps is chosen.
                    if (SettingsActivity.mCurMapType == MAP_TYPE_GOOGLE) {
                        return;
                    }

                    // Opens the offline OSM downloader as a separate activity on top of settings.
                    Intent intent = new Intent(getActivity(), OsmDownloaderActivity.class);
                    startActivity(intent);
                }
            });

            return v;
        }

        /**
         * Any type other than MAP_TYPE_GOOGLE is painted as OSM, but the value is stored exactly
         * as given. Example: changeMapsType(0) marks Google pressed, greys the downloader caption,
         * and stores "0". The method must run after onCreateView because it uses the view fields.
         */
        void changeMapsType(int type) {

            if (type == MAP_TYPE_GOOGLE) {
                iv_gmap.setImageResource(R.drawable.setting_mapsource_googlemap_down);
                iv_omap.setImageResource(R.drawable.setting_mapsource_openstreetmap_up);
                iv_omap_down.setImageResource(R.drawable.setting_mapsource_openstreetmap_button_downloader_inactive);
                iv_omap_down.setClickable(false);
                tv_omap_down.setTextColor(Color.parseColor(COLOUR_CAPTION_DISABLED));
            } else {
                iv_gmap.setImageResource(R.drawable.setting_mapsource_googlemap_up);
                iv_omap.setImageResource(R.drawable.setting_mapsource_openstreetmap_down);
                iv_omap_down.setImageResource(R.drawable.btn_settings_offmapdown);
                iv_omap_down.setClickable(true);
                tv_omap_down.setTextColor(Color.parseColor(COLOUR_LINK));
            }

            // The shared static is updated before persisting, so both click handlers see the new
            // type on the next tap.
            SettingsActivity.mCurMapType = type;

            // apply writes asynchronously; the in-memory preferences hold the new "maptype" at
            // once.
            SharedPreferences.Editor el = mPref.edit();
            el.putString("maptype", String.valueOf(SettingsActivity.mCurMapType));
            el.apply();
        }
    }

    // ------------------------------------------------------------------
    // Gated-sweep (TDD): the standard selector screen plus the per-standard
    // LTE / 5GNR / WiMax tuning pages. Binding/restore logic lives in ONE
    // place; the variants differ only in their keys and defaults.
    // ------------------------------------------------------------------

    abstract static class BoundFragment extends PreferenceFragment {

        /**
         * Looks up and binds each key in order; duplicates are bound again and unknown keys pass
         * null to the binder.
         */
        void bind(String... keys) {
            for (String key : keys) {
                SettingsPreferenceBinder.bind(findPreference(key));
            }
        }

        /**
         * Re-sync summaries for the given keys after their values were
         * changed in code, e.g. by a restore reset.
         */
        void refresh(String... keys) {
            // Needed after any write made through the typed setters, since those writes do not go
            // through a change listener.
            for (String key : keys) {
                SettingsPreferenceBinder.refresh(findPreference(key));
            }
        }

        // --- Typed setters for the widgets' values. They hide the raw casts
        // every restore / cross-key handler would otherwise repeat, and update
        // the widget's in-memory state together with the stored value.

        void setText(String key, String value) {
            ((EditTextPreference) findPreference(key)).setText(value);
        }

        /**
         * The key must name a ListPreference, or the cast throws ClassCastException. setValueIndex
         * stores the entry value at that position, not the index itself.
         */
        void setIndex(String key, int index) {
            ((ListPreference) findPreference(key)).setValueIndex(index);
        }

        /**
         * The key must name a SwitchPreference. A programmatic setChecked does not call the change
         * listener, so any side effects of the switch must be repeated by the caller.
         */
        void setChecked(String key, boolean checked) {
            ((SwitchPreference) findPreference(key)).setChecked(checked);
        }

        /**
         * reset runs first and writes the defaults through the typed setters; the siblings are
         * then refreshed so their summaries follow. Returning true marks the click as handled.
         */
        void bindRestore(String restoreKey, final String[] siblings,
                         final Runnable reset) {
            // Replaces any click listener already on the restore preference. The siblings array is
            // captured as given, so the caller must list every key the reset writes.
            findPreference(restoreKey).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                /**
                 * Restore-to-defaults clicked: let the variant write its
                 * defaults, then refresh the siblings and consume the tap.
                 */
                public boolean onPreferenceClick(Preference preference) {
                    // reset must come before refresh, or the summaries would show the values from
                    // before the restore.
                    reset.run();
                    refresh(siblings);
                    return true;
                }
            });
        }
    }

    /**
     * Gated sweep screen: binds its eight keys, then adds listeners that keep standard, period,
     * sweep time, dual gate and gate delays consistent.
     */
    public static class GatedSweepPreferenceFragment extends BoundFragment {

        /**
         * Every key on this screen, including the standard selector, bound in onCreate.
         */
        private static final String[] KEYS = {
                "tdd_stdsignal", "tdd_dualgate", "tdd_period",
                "tdd_period_automan", "tdd_zero_span_time", "tdd_delay",
                "tdd_delay2nd", "tdd_length"};

        /**
         * KEYS minus the standard selector. The selector is refreshed on its own in the restore
         * handler, and these siblings are refreshed after presets are written.
         */
        private static final String[] SIBLING_KEYS = {
                "tdd_dualgate", "tdd_period", "tdd_period_automan",
                "tdd_zero_span_time", "tdd_delay", "tdd_delay2nd", "tdd_length"};

        /**
         * Integer values of the standard selector as parsed with Integer.parseInt; stdPeriodMs and
         * applyStdSignalDefaults switch on them, and restore treats index 0 as LTE.
         */
        private static final int TDD_STD_LTE = 0;
        private static final int TDD_STD_WIMAX = 1;
        private static final int TDD_STD_5GNR = 2;

        /**
         * The initial enable state of the second delay comes from the stored dual gate value;
         * afterwards the dual gate listener and the presets keep it in step.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_gatedsweep);
            // Binding comes first so the listeners set below replace the binder's handlers on
            // those keys while still calling applyChange.
            bind(KEYS);

            // The second gate delay is only editable while dual gate is on.
            findPreference("tdd_delay2nd").setEnabled(
                    ((SwitchPreference) findPreference("tdd_dualgate")).isChecked());

            // Selecting a standard applies its presets (period, dual gate,
            // delays and length).
            findPreference("tdd_stdsignal").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // A rejected standard leaves every other setting untouched.
                    if (!SettingsPreferenceBinder.applyChange(preference, newValue)) {
                        return false;
                    }
                    // The list value must parse as an integer, or parseInt throws. An unknown
                    // number falls to the LTE presets in both switches.
                    applyStdSignalDefaults(Integer.parseInt(newValue.toString()));
                    return true;
                }
            });

            // Dual-gate switch grays/enables the 2nd-gate-delay edit box and
            // shrinks the gates if they no longer fit in the sweep time.
            findPreference("tdd_dualgate").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!SettingsPreferenceBinder.applyChange(preference, newValue)) {
                        return false;
                    }
                    // SwitchPreference passes its new state as a Boolean.
                    boolean dualGate = (Boolean) newValue;
                    // The second delay is enabled or disabled before the overflow check so the
                    // screen matches the new state, whichever way the check goes.
                    findPreference("tdd_delay2nd").setEnabled(dualGate);
                    // The change listener runs before the new value is stored, so the new dual
                    // gate state is passed in; the sweep time is read from storage.
                    applyDualGateOverflowReset(dualGate);
                    return true;
                }
            });

            // Shrink the gates if they no longer fit in the new sweep time.
            findPreference("tdd_zero_span_time").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!SettingsPreferenceBinder.applyChange(preference, newValue)) {
                        return false;
                    }
                    // The new sweep time is passed directly because storage still holds the old
                    // one; dual gate is read from storage, with true as the default.
                    applyZeroSpanOverflowReset(Double.parseDouble(newValue.toString()));
                    return true;
                }
            });

            // Editing the period switches it to manual.
            findPreference("tdd_period").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!SettingsPreferenceBinder.applyChange(preference, newValue)) {
                        return false;
                    }
                    // True is the manual state here. Because setChecked does not fire the automan
                    // listener, its summary is refreshed by hand on the next line.
                    setChecked("tdd_period_automan", true);
                    refresh("tdd_period_automan");
                    return true;
                }
            });

            // When set back to auto, load the selected standard's period into
            // the period and zero span time boxes.
            findPreference("tdd_period_automan").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (!SettingsPreferenceBinder.applyChange(preference, newValue)) {
                        return false;
                    }
                    // Only the switch back to auto reloads the period; switching to manual keeps
                    // the typed values.
                    if (!(Boolean) newValue) { // auto
                        // Resolve the per-std period from the stored
                        // standard signal selection.
                        int std = Integer.parseInt(getPreferenceManager()
                                .getSharedPreferences().getString(
                                        "tdd_stdsignal", "0"));
                        // The stored selector defaults to "0", giving LTE's "10". Example: a
                        // stored "2" writes "20" into both the period and the sweep time.
                        String auto = stdPeriodMs(std);
                        setText("tdd_period", auto);
                        setText("tdd_zero_span_time", auto);
                        refresh("tdd_period", "tdd_zero_span_time");
                        // The sweep time just written may be shorter than the current gates, so
                        // the overflow check runs with it.
                        applyZeroSpanOverflowReset(Double.parseDouble(auto));
                    }
                    return true;
                }
            });

            // The Runnable resets the selector to index 0 and applies the LTE presets. Sibling
            // summaries are then refreshed by bindRestore.
            bindRestore("tdd_gatedsweep_restore", SIBLING_KEYS, new Runnable() {
                @Override
                public void run() {
                    // Defaults == the standard signal selector's first entry
                    // (LTE).
                    setIndex("tdd_stdsignal", 0);
                    refresh("tdd_stdsignal");
                    // Writes the LTE presets, which refresh the siblings; bindRestore then
                    // refreshes them again.
                    applyStdSignalDefaults(TDD_STD_LTE);
                }
            });
        }

        /**
         * Reads the stored sweep time, defaulting to "10" when it is missing. It must run after
         * any write to "tdd_zero_span_time" that should count.
         */
        private void applyDualGateOverflowReset(boolean dualGate) {
            applyGatedSweepOverflowReset(
                    Double.parseDouble(getPreferenceManager()
                            .getSharedPreferences().getString
                                    ("tdd_zero_span_time", "10")),
                    dualGate);
        }

        /**
         * Reads the stored dual gate state, defaulting to true.
         */
        private void applyZeroSpanOverflowReset(double sweepTimeMs) {
            applyGatedSweepOverflowReset(sweepTimeMs,
                    getPreferenceManager().getSharedPreferences()
                            .getBoolean("tdd_dualgate", true));
        }

        /**
         * If the gate delays and lengths add up to more than the sweep time,
         * resets delay, length and second delay to a quarter of the sweep time.
         * Shared by the dual-gate switch and the sweep time hooks.
         */
        private void applyGatedSweepOverflowReset(double sweepTimeMs, boolean dualGate) {
            SharedPreferences pref = getPreferenceManager()
                    .getSharedPreferences();
            // Each millisecond value is scaled by 1000 and rounded to a whole number, so sums and
            // comparisons avoid floating point drift. A non-numeric stored string makes
            // parseDouble throw.
            long total = Math.round(sweepTimeMs * 1000);
            long delay = Math.round(
                    Double.parseDouble(pref.getString("tdd_delay", "1.3")) * 1000);
            long length = Math.round(
                    Double.parseDouble(pref.getString("tdd_length", "0.7")) * 1000);
            long delay2nd = Math.round(
                    Double.parseDouble(pref.getString("tdd_delay2nd", "1.0")) * 1000);

            // One gate needs delay plus length; dual gate adds the second delay and a second
            // length. Example with LTE presets: 1300+700+1000+700 = 3700, which fits a 10000
            // sweep.
            long needed = delay + length;
            if (dualGate) {
                needed += delay2nd + length;
            }

            // Strictly greater: gates that fill the sweep exactly are kept.
            if (needed > total) {
                // total/4 is long division, so it truncates: 3001 gives 750, and the written value
                // is "0.75". Four quarters never exceed the total, so after the reset the gates
                // fit both with and without dual gate.
                String shrunk = String.valueOf(
                        total / 4 / 1000.0); // back to quarter-sweep
                // Delay, length and second delay all get the same quarter value, even when dual
                // gate is off.
                setText("tdd_delay", shrunk);
                setText("tdd_length", shrunk);
                setText("tdd_delay2nd", shrunk);
                // refresh() repaints the visible summaries.
                refresh("tdd_delay", "tdd_length", "tdd_delay2nd");
            }
        }

        /**
         * Standard signal selector change -> apply that std's defaults.
         */
        private void applyStdSignalDefaults(int std) {
            // Order matters: all values are written first, then the overflow check reads the
            // just-stored sweep time, then the summaries are refreshed. Example WiMax: sweep 5
            // gives 5000, needed is 3800+500+1000+500 = 5800, so the gates are reset to "1.25".
            // 5GNR needs 7800 of 20000 and is kept.
            String period = stdPeriodMs(std);
            String delay, delay2, length;
            switch (std) {
                case TDD_STD_WIMAX:
                    delay = "3.8";
                    delay2 = "1.0";
                    length = "0.5";
                    break;
                case TDD_STD_5GNR:
                    delay = "1.8";
                    delay2 = "3.6";
                    length = "1.2";
                    break;
                case TDD_STD_LTE:
                default:
                    delay = "1.3";
                    delay2 = "1.0";
                    length = "0.7";
                    break;
            }
            // Presets always turn dual gate on; the setter does not fire the dual gate listener,
            // so the next line enables the second delay by hand.
            setChecked("tdd_dualgate", true);
            findPreference("tdd_delay2nd").setEnabled(true);
            setText("tdd_period", period);
            // False is the auto state, matching the period listener's rule that manual is true.
            setChecked("tdd_period_automan",
                    false); // auto: zero span follows std
            setText("tdd_zero_span_time", period);
            setText("tdd_delay", delay);
            setText("tdd_delay2nd", delay2);
            setText("tdd_length", length);
            // Shrink the gates if they overflow the sweep time.
            applyDualGateOverflowReset(true);
            // Refreshes every sibling, which covers the values changed by the overflow reset too.
            refresh(SIBLING_KEYS);
        }

        /**
         * Period in milliseconds as the string written to the edit boxes; any unknown number gives
         * LTE's "10".
         */
        private static String stdPeriodMs(int std) {
            switch (std) {
                case TDD_STD_WIMAX:
                    return "5";
                case TDD_STD_5GNR:
                    return "20";
                case TDD_STD_LTE:
                default:
                    return "10";
            }
        }
    }

    /**
     * LTE tuning page: binds six keys and restores them to fixed defaults. The rbw and vbw keys
     * are lists, so they are restored by entry index.
     */
    public static class LTEPreferenceFragment extends BoundFragment {

        private static final String[] KEYS = {"tdd_lte_span", "tdd_lte_rbw", "tdd_lte_vbw",
                "tdd_lte_gate_delay", "tdd_lte_gate_delay2nd", "tdd_lte_gate_length"};

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_tdd_lte);
            bind(KEYS);

            // The same KEYS array serves as the siblings, so every value the reset writes gets its
            // summary refreshed.
            bindRestore("tdd_lte_restore", KEYS, new Runnable() {
                @Override
                public void run() {
                    setText("tdd_lte_span", "30");
                    setText("tdd_lte_gate_delay", "1.3");
                    setText("tdd_lte_gate_delay2nd", "1.0");
                    setText("tdd_lte_gate_length", "0.7");
                    // Index 4 is a position in the rbw and vbw entry lists; the stored value is
                    // the entry found there.
                    setIndex("tdd_lte_rbw", 4);
                    setIndex("tdd_lte_vbw", 4);
                }
            });
        }
    }

    /**
     * WiMax tuning page with the same layout as the LTE one; only the keys and the gate defaults
     * differ.
     */
    public static class WiMaxPreferenceFragment extends BoundFragment {

        private static final String[] KEYS = {"tdd_wimax_span", "tdd_wimax_rbw", "tdd_wimax_vbw",
                "tdd_wimax_gate_delay", "tdd_wimax_gate_delay2nd", "tdd_wimax_gate_length"};

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_tdd_wimax);
            bind(KEYS);

            // The gate defaults match the WiMax presets on the gated sweep screen but live under
            // separate keys, and no overflow check runs here.
            bindRestore("tdd_wimax_restore", KEYS, new Runnable() {
                @Override
                public void run() {
                    setText("tdd_wimax_span", "30");
                    setText("tdd_wimax_gate_delay", "3.8");
                    setText("tdd_wimax_gate_delay2nd", "1.0");
                    setText("tdd_wimax_gate_length", "0.5");
                    setIndex("tdd_wimax_rbw", 4);
                    setIndex("tdd_wimax_vbw", 4);
                }
            });
        }
    }

    /**
     * 5GNR tuning page; its span and list defaults differ from the other two standards.
     */
    public static class _5GNRPreferenceFragment extends BoundFragment {

        private static final String[] KEYS = {"tdd_5gnr_span", "tdd_5gnr_rbw", "tdd_5gnr_vbw",
                "tdd_5gnr_gate_delay", "tdd_5gnr_gate_delay2nd", "tdd_5gnr_gate_length"};

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_tdd_5gnr);
            bind(KEYS);

            // The list defaults use index 1 rather than 4, and the span default is "100".
            bindRestore("tdd_5gnr_restore", KEYS, new Runnable() {
                @Override
                public void run() {
                    setText("tdd_5gnr_span", "100");
                    setText("tdd_5gnr_gate_delay", "1.8");
                    setText("tdd_5gnr_gate_delay2nd", "3.6");
                    setText("tdd_5gnr_gate_length", "1.2");
                    setIndex("tdd_5gnr_rbw", 1);
                    setIndex("tdd_5gnr_vbw", 1);
                }
            });
        }
    }

    /**
     * Only loads pref_tdd; no keys are bound and no restore is set.
     */
    public static class TDDPreferenceFragment extends BoundFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_tdd);
        }
    }

    /**
     * Only loads pref_tags; no keys are bound.
     */
    public static class TAGSPreferenceFragment extends BoundFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_tags);
        }
    }

    /**
     * Binds four edit-text keys and restores them to fixed strings.
     */
    public static class TAGS_LTEPreferenceFragment extends BoundFragment {

        private static final String[] KEYS = {"tags_lte_updownconfig",
                "tags_lte_slotno", "tags_lte_startsymbolno", "tags_lte_symbolwidth"};

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_tags_lte);
            bind(KEYS);

            // All four defaults go through setText, so each key must be an EditTextPreference or
            // the cast throws.
            bindRestore("tags_lte_restore", KEYS, new Runnable() {
                @Override
                public void run() {
                    setText("tags_lte_updownconfig", "1");
                    setText("tags_lte_slotno", "3");
                    setText("tags_lte_startsymbolno", "4");
                    setText("tags_lte_symbolwidth", "3");
                }
            });
        }
    }

    /**
     * Binds seven slot and symbol keys; restore writes a fixed string into each one.
     */
    public static class TAGS_5GNRPreferenceFragment extends BoundFragment {

        private static final String[] KEYS = {"tags_5gnr_downlinkslot",
                "tags_5gnr_uplinkslot", "tags_5gnr_downlinksymbol",
                "tags_5gnr_uplinksymbol", "tags_5gnr_slotno",
                "tags_5gnr_startsymbolno", "tags_5gnr_symbolwidth"};

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_tags_5gnr);
            bind(KEYS);

            // Every one of the seven keys is both written and refreshed, since KEYS also serves as
            // the sibling list.
            bindRestore("tags_5gnr_restore", KEYS, new Runnable() {
                @Override
                public void run() {
                    setText("tags_5gnr_downlinkslot", "1");
                    setText("tags_5gnr_uplinkslot", "10");
                    setText("tags_5gnr_downlinksymbol", "1");
                    setText("tags_5gnr_uplinksymbol", "10");
                    setText("tags_5gnr_slotno", "3");
                    setText("tags_5gnr_startsymbolno", "4");
                    setText("tags_5gnr_symbolwidth", "3");
                }
            });
        }
    }

}
