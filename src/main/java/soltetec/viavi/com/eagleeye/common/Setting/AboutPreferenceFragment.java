/*
 * Builds the About settings screen: it styles the text with bundled Roboto fonts, shows update
 * state kept in default shared preferences, and wires buttons for checking updates, opening help
 * and showing open-source licenses. An EagleEyeUpdater created in onCreate reports back through a
 * listener that sets the last-update text and the new-version badge, using views assigned in
 * onCreateView. Repeated taps on the product name set three debug flags in preferences one after
 * another, and a tap on the version text clears all of them.
 */
package soltetec.viavi.com.eagleeye.common.Setting;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.EagleEyeHelp;
import soltetec.viavi.com.eagleeye.common.EagleEyeUpdater;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;

public class AboutPreferenceFragment extends PreferenceFragment {
    /**
     * Tap counts on the product name at which each debug flag is set; they rise, so one unbroken
     * run of taps sets all three in order.
     */
    private final static int FPS_DEBUG_TAP_COUNT = 10;
    private final static int GPS_SKIP_DEBUG_TAP_COUNT = 15;
    private final static int TEST_FTP_DEBUG_TAP_COUNT = 20;

    /**
     * Taps on the product name since the last reset; it goes back to 0 on reaching the top count
     * or when the version text is tapped.
     */
    private int mEnableTapCount = 0;

    private EagleEyeUpdater appUpdater;
    private TextView tv_about_lastupdate;
    private SharedPreferences mPref;
    private ImageView iv_newversion;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_about);

        // Both callbacks write to views assigned in onCreateView; the check is started only from a
        // click on this screen's view, so those views exist by then.
        appUpdater = new EagleEyeUpdater(getActivity(), new SoundEffect(getActivity()), new EagleEyeUpdater.UpdateOutcomeListener() {
            /**   Listener for Checked Update Avail        */
            @Override
            public void onUpdateAvailable(final String updateText) {
                tv_about_lastupdate.setText(updateText);
                iv_newversion.setVisibility(View.VISIBLE);
            }

            /**   Listener for Checked No Update        */
            @Override
            public void onNoUpdate(final String updateText) {
                tv_about_lastupdate.setText(updateText);
                iv_newversion.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The fonts are loaded from assets again each time the view is created.
        Typeface tf_roboto_Regular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface tf_roboto_Bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface tf_roboto_Light = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");

        View view = inflater.inflate(R.layout.settings_about, container, false);
        TextView tv_about_pname = (TextView) view.findViewById(R.id.tv_about_pname);
        TextView tv_about_pname_detail = (TextView) view.findViewById(R.id.tv_about_pname_detail);
        TextView tv_about_version = (TextView) view.findViewById(R.id.tv_about_version);
        TextView tv_about_version2 = (TextView) view.findViewById(R.id.tv_about_version2);
        TextView tv_about_license = (TextView) view.findViewById(R.id.tv_about_license);
        TextView tv_about_license2 = (TextView) view.findViewById(R.id.tv_about_license2);
        TextView tv_settings_sw_update = (TextView) view.findViewById(R.id.tv_settings_sw_update);
        tv_about_lastupdate = (TextView) view.findViewById(R.id.tv_about_lastupdate);

        tv_about_pname.setTypeface(tf_roboto_Bold);
        tv_about_pname_detail.setTypeface(tf_roboto_Regular);
        tv_about_version.setTypeface(tf_roboto_Regular);
        tv_about_version2.setTypeface(tf_roboto_Regular);
        tv_about_license.setTypeface(tf_roboto_Regular);
        tv_about_license2.setTypeface(tf_roboto_Regular);
        tv_about_lastupdate.setTypeface(tf_roboto_Light);
        tv_settings_sw_update.setTypeface(tf_roboto_Bold);
        // The last-update line starts hidden; setting its text below or from the updater callbacks
        // does not make it visible.
        tv_about_lastupdate.setVisibility(View.GONE);

        ImageView iv_about_update = (ImageView) view.findViewById(R.id.iv_about_update);
        ImageView iv_about_open_source_licenses = (ImageView) view.findViewById(R.id.iv_about_open_source_licenses);
        ImageView iv_about_help = (ImageView) view.findViewById(R.id.iv_about_help);
        iv_newversion = (ImageView) view.findViewById(R.id.iv_newversion);

        tv_about_version2.setText("1.7.0");

        // Counts taps and acts only on exact matches: tap 10 sets the FPS flag, tap 15 the
        // GPS-skip flag, and tap 20 the test FTP flag, which also resets the count to 0 so further
        // taps start the cycle again. Taps between those counts only raise the count.
        tv_about_pname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            mEnableTapCount++;
            if (mEnableTapCount == FPS_DEBUG_TAP_COUNT) {
                mPref.edit().putBoolean("ona800_fps_debug", true).apply();
                Toast.makeText(getActivity(), "FPS debug panel enabled", Toast.LENGTH_SHORT).show();
            } else if (mEnableTapCount == GPS_SKIP_DEBUG_TAP_COUNT) {
                mPref.edit().putBoolean("ona800_skip_gps_lock_debug", true).apply();
                Toast.makeText(getActivity(), "GPS lock check skip enabled", Toast.LENGTH_SHORT).show();
            } else if (mEnableTapCount == TEST_FTP_DEBUG_TAP_COUNT) {
                mEnableTapCount = 0;
                mPref.edit().putBoolean("ona800_test_ftp_debug", true).apply();
                Toast.makeText(getActivity(), "Test FTP upgrade folder enabled", Toast.LENGTH_SHORT).show();
            }
            }
        });

        // Clears all three flags every time, but reads them first so the toast appears only when
        // at least one was on; e.g. after 12 name taps only the FPS flag is set, so one tap here
        // clears it and shows the toast.
        tv_about_version2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mEnableTapCount = 0;
                final boolean disabledDebugMode = mPref.getBoolean("ona800_fps_debug", false)
                        || mPref.getBoolean("ona800_skip_gps_lock_debug", false)
                        || mPref.getBoolean("ona800_test_ftp_debug", false);
                mPref.edit()
                        .putBoolean("ona800_fps_debug", false)
                        .putBoolean("ona800_skip_gps_lock_debug", false)
                        .putBoolean("ona800_test_ftp_debug", false)
                        .apply();
                if (disabledDebugMode)
                    Toast.makeText(getActivity(), "Debug mode disabled", Toast.LENGTH_SHORT).show();
            }
        });

        // The license text link and the license icon share one listener that opens the same
        // dialog.
        final View.OnClickListener licensesClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                displayLicensesAlertDialog();
            }
        };
        tv_about_license2.setOnClickListener(licensesClickListener);
        iv_about_open_source_licenses.setOnClickListener(licensesClickListener);

        // mPref is assigned after the listeners above are created but before any of them can run,
        // since clicks arrive only once the returned view is shown.
        mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        tv_about_lastupdate.setText(mPref.getString("lastupdate", ""));
        // The badge shows the stored update flag until a new check changes it through the updater
        // callbacks.
        if(mPref.getBoolean("update_avail", false)){
            iv_newversion.setVisibility(View.VISIBLE);
        }else{
            iv_newversion.setVisibility(View.GONE);
        }

        iv_about_update.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg){
                // The update check starts only when EagleeyeUtils.isOnline reports a connection;
                // otherwise a long toast is shown and nothing else happens.
                if (EagleeyeUtils.isOnline(getActivity())) {
                    appUpdater.start();
                }else{
                    Toast.makeText(getActivity(), R.string.about_update_NetworkFail, Toast.LENGTH_LONG).show();
                }
            }
        });

        iv_about_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                EagleEyeHelp.open(getActivity());
            }
        });

        return view;
    }

    /**
     * Inflates a WebView from its own layout, loads the license HTML bundled in the app's assets
     * and shows it in a light dialog; the OK button has a null listener, so it only closes the
     * dialog.
     */
    private void displayLicensesAlertDialog() {
        WebView webView = (WebView)LayoutInflater.from(getActivity()).inflate(R.layout.dialog_licenses, null);
        webView.loadUrl("file:///android_asset/open_source_licenses.html");
        new AlertDialog.Builder (getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(R.string.about_oss_notice)
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

}
