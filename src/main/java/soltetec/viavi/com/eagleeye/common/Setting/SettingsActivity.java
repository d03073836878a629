/*
 * Hosts the settings screens as a list of headers, each of which opens a preference fragment, and
 * runs every edited value through one shared change listener that validates it. The About page
 * also runs the in-app update flow and the help viewer. The activity copies the playback,
 * gated-sweep and target-type extras from its launch intent into static fields, and the fragments
 * and the static listener read those fields later to disable preferences or pick value ranges.
 * Each fragment loads its XML, stores some preferences in static fields and then binds summaries
 * through bindPreferenceSummaryToValue. Binding runs the listener once with the stored value, so
 * the static fields must be set before binding. The About page lists a remote update folder over
 * SFTP (or FTP in the AsyncTask path), compares the first or third file name with the app version,
 * downloads the package into the APK folder and hands it to the system installer.
 */
package soltetec.viavi.com.eagleeye.common.Setting;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import soltetec.viavi.com.eagleeye.common.MapDownloader.OsmDownloaderActivity;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.common.Utils.FTPUtill;
import soltetec.viavi.com.eagleeye.common.Utils.SFTPUtill;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.common.Utils.sshutils.SessionController;
import soltetec.viavi.com.eagleeye.common.Utils.sshutils.SessionUserInfo;
import soltetec.viavi.com.eagleeye.common.Utils.sshutils.SftpProgressDialog;
import soltetec.viavi.com.eagleeye.common.Utils.sshutils.TaskCallbackHandler;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.io.CopyStreamAdapter;

public class SettingsActivity extends PreferenceActivity{
    /**
     * Shared log tag; the nested static fragments and the adapter use it too, so all settings logs
     * can be filtered under one tag.
     */
    private final static String TAG = "EagleEye_Settings";

    /**
     * Action of the broadcast PendingIntent that onResume builds for UsbManager.requestPermission;
     * onResume also adds it to the receiver's filter alongside the attach and detach actions.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    // The headers open the fragments of SettingsFragments and AboutPreferenceFragment.
    static final Class<?>[] INNER_CLASSES = java.util.stream.Stream.concat(
            Arrays.stream(SettingsFragments.class.getDeclaredClasses()),
            java.util.stream.Stream.of(soltetec.viavi.com.eagleeye.common.Setting.AboutPreferenceFragment.class)).toArray(Class<?>[]::new);


    public static final int INSTALL_PACKAGES_REQUESTCODE = 1234;
    /**
     * Copied from the isGatedsweep intent extra in onCreate; when true, GeneralPreferenceFragment
     * disables the GPS source entry before binding it.
     */
    public static boolean isGatedsweep;
    /**
     * Copied from the isPlay intent extra in onCreate; when true, the spectrum fragment and the
     * change listener disable the measure mode and bandwidth entries, and each change attempt on
     * them disables them again.
     */
    public static boolean isPlaying;
    public static boolean isMaptypeChanged = false;
    /**
     * Current map type, 0 or 1, shared by onResume (which loads it from the maptype preference)
     * and MapsPreferenceFragment (which switches it and writes it back). Being static, it keeps
     * its value across fragment instances for the life of the process.
     */
    public static int mCurMapType = 0;
    /**
     * True when the system locale language is zh; onResume sets it, and MapsPreferenceFragment
     * then hides the type-0 row and forces type 1.
     */
    public static boolean isChn = false;

    /**
     * Target type from the launch intent, CA4G by default; any other value selects the lower
     * bandwidth ceiling and the alternate interval message in the change listener.
     */
    public static String mTargetType = "CA4G";

    /**
     * Read from the ConType preference in onResume. Only the value usb makes onResume register the
     * USB receiver and onPause unregister it; since only onResume assigns it, both methods see the
     * same value.
     */
    private String conType = "wifi";
    /**
     * Broadcast intent for USB permission results. onResume creates it before registering the
     * receiver, and the receiver passes it with each permission request when a device attaches.
     */
    private static PendingIntent mPermissionIntent;
    /**
     * Assigned in onResume only when conType is usb; the receiver is registered under the same
     * condition, so the attach branch never runs without it.
     */
    UsbManager mUsbManager;
    /**
     * Set to this activity in onCreate and used by the receiver as the context for its toasts.
     */
    Context mContext;

    /**
     * Views taken from the custom action bar layout: the title text, the back arrow and the
     * clickable area that closes the screen.
     */
    TextView tv_specCtr_title;
    ImageView iv_specCtr_back;
    RelativeLayout rl_specCtl_specView_titleback;

    /**
     * Typefaces loaded from the app's font assets in onCreate; only robo_medium is applied here,
     * to the action bar title.
     */
    public Typeface robo_medium, robo_regular, robo_bold;

    /**
     * Handles USB attach and detach broadcasts while it is registered. On attach it shows a toast
     * and asks the user for permission on the attached device; on detach it only shows a toast.
     * The attach branch relies on mUsbManager and mPermissionIntent, both of which onResume sets
     * before it registers this receiver.
     */
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.hardware.usb.action.USB_DEVICE_ATTACHED"
                    .equals(action)) {
                Log.d(TAG, "USB DEVICE ATTACHED");
                Toast.makeText(mContext, R.string.usbattached,
                        Toast.LENGTH_LONG).show();
                UsbDevice device = (UsbDevice) intent
                        .getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // The user's answer comes back later as a broadcast carrying ACTION_USB_PERMISSION
                // through mPermissionIntent.
                mUsbManager.requestPermission(device, mPermissionIntent);
            } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED"
                    .equals(action)) {
                Log.d(TAG, "USB DEVICE DETACHED");
                Toast.makeText(mContext, R.string.usbdetached,
                        Toast.LENGTH_LONG).show();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fonts are loaded from assets on each creation; createFromAsset throws if a named file is
        // missing from the package.
        robo_medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        robo_regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        robo_bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        mContext = this;

        // Replaces the default title with a custom layout. getActionBar is used without a null
        // check, so the activity theme must provide an action bar.
        android.app.ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.actionbar, null);

        tv_specCtr_title = (TextView)mCustomView.findViewById(R.id.tv_specCtr_title);
        tv_specCtr_title.setTypeface(robo_medium);
        tv_specCtr_title.setText(R.string.settings);

        iv_specCtr_back = (ImageView)mCustomView.findViewById(R.id.iv_specCtr_back);
        rl_specCtl_specView_titleback = (RelativeLayout)mCustomView.findViewById(R.id.rl_specCtl_specView_titleback);

        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
        // Tapping the back area ends the activity through the overridden finish, which sets
        // RESULT_OK before closing.
        rl_specCtl_specView_titleback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Restores the header list that onSaveInstanceState stored, so that after a recreation
        // onResume can re-select the fragment named in the intent.
        if ((savedInstanceState != null)
                && savedInstanceState.containsKey("headers")) {
            setHeaders((ArrayList<Header>) savedInstanceState.getSerializable("headers"));
        }

        // On extra-large screens the intent gets an EXTRA_SHOW_FRAGMENT name. onResume compares
        // that name with the restored headers' fragment names when it re-selects a header.
        if (onIsMultiPane()) {
            Log.d(TAG, "onIsMultiPane = true");
            getIntent().putExtra(
                    PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                    SettingsActivity.class.getName());
        }

        Log.d(TAG, "onIsMultiPane = false~~~~~~~");
        // These static flags are overwritten on every creation, so the most recently created
        // instance decides what the fragments and the listener see. A missing mTargetType extra
        // falls back to CA4G.
        isPlaying =getIntent().getBooleanExtra("isPlay",false);
        isGatedsweep =getIntent().getBooleanExtra("isGatedsweep",false);
        mTargetType = getIntent().hasExtra("mTargetType") ? getIntent().getStringExtra("mTargetType") : "CA4G";
    }

    /**
     * 返回当前屏幕是否为平板。
     */
    @Override
    public boolean onIsMultiPane() {
        // Two panes are used only when the screen's size class is XLARGE or larger; the
        // PreferenceActivity framework asks this when it chooses the layout.
        return isXLargeTablet(this);
    }

    /**
     * Masks screenLayout down to its size bits and compares them with the XLARGE constant. A LARGE
     * screen, for example, gives a smaller size value and returns false.
     */
    private static boolean isXLargeTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPostResume() {
        // Invalidating headers after every resume makes onBuildHeaders run again. onPostResume
        // follows onResume, so the rebuild sees the dev_mode value that onResume just read and
        // shows or hides the algorithm header to match.
        super.onPostResume();

        invalidateHeaders();
    }

    /**
     * Logs the clicked position and then leaves the handling to PreferenceActivity.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Log.d(TAG, "onListItemClick = " + position);
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Called when the user clicks on a Header in the list.
     */

    @Override
    public void onHeaderClick(Header header, int position) {
        // The default handling opens the header's fragment or fires its intent; the log runs
        // afterwards.
        super.onHeaderClick(header, position);

        Log.d(TAG, "onHeaderClick = " + position);
    }


    /**
     * Populate the activity with the top-level headers.
     */
    @Override
    public void onBuildHeaders(List<Header> target) {
        // Loads the headers from XML, logs each one, drops the algorithm debug header when
        // developer mode is off, and installs the custom adapter in place of the default header
        // list.
        loadHeadersFromResource(R.xml.pref_headers, target);

        for (int i = 0; i < target.size(); i++) {
            Log.d(TAG, "Header >" +  getString(target.get(i).titleRes));
            Log.d(TAG, "Header >" +  target.get(i).fragment);
            Log.d(TAG, "Header >" +  target.get(i).iconRes);
            Log.d(TAG, "Header ============");
        }


        // isDevMode comes from the dev_mode preference read in onResume. The loop removes the
        // first header with the algorithm debug title and stops at once, so the removal never
        // shifts an index the loop would still use.
        if(isDevMode==false){
            //if There is no dev mode in setting menu, delete algorithm from header list.
            for (int i = 0; i < target.size(); i++){
                if(target.get(i).titleRes == R.string.pref_header_Alg_Debug){
                    target.remove(i);
                    break;
                }
            }
        }

        // The custom adapter gives every row the app's preference_header_item layout with icon and
        // title, and disables the category rows.
        HeaderAdapter adapter = new HeaderAdapter(this, target);
        Log.d(TAG, "setListAdapter !!");
        setListAdapter(adapter);

    }

    /** {@inheritDoc} */
    @Override
    protected boolean isValidFragment(String fragmentName) {

        // Accepts a fragment name only if it equals the class name of one of INNER_CLASSES. The
        // framework calls this before it instantiates a fragment from a header or an intent extra,
        // so a name not in that array is refused and its fragment cannot open.
        Boolean knownFrag = false;
        for(Class<?> inner : INNER_CLASSES){
            if(inner.getName().equals(fragmentName)){
                knownFrag = true;
                break;
            }
        }

        return knownFrag;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }


    /**
     * Adapter for the header list with two view types: category headers, which have neither a
     * fragment nor an intent, are disabled, and every other header is clickable.
     */
    private static  class HeaderAdapter extends ArrayAdapter<Header> {

        static final int HEADER_TYPE_CATEGORY = 0;
        static final int HEADER_TYPE_NORMAL = 1;

        /**
         * Equals the number of distinct view types, two (category and normal), as getViewTypeCount
         * must report.
         */
        private static final int HEADER_TYPE_COUNT = HEADER_TYPE_NORMAL + 1;
        private LayoutInflater mInflater;
        Context mContext;

        /**
         * A header counts as a category when it has neither a fragment nor an intent to open. A
         * header that only has a title, for example, returns type 0.
         */
        static int getHeaderType(Header header) {
            if (header.fragment == null && header.intent == null) {
                Log.d(TAG, "HEADER_TYPE_CATEGORY ");
                return HEADER_TYPE_CATEGORY;
            } else {
                Log.d(TAG, "HEADER_TYPE_NORMAL ");
                return HEADER_TYPE_NORMAL;
            }
        }

        @Override
        public int getItemViewType(int position) {
            Header header = getItem(position);
            return getHeaderType(header);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false; // because of categories
        }

        @Override
        public boolean isEnabled(int position) {
            // Category rows return false, so the list does not deliver clicks for them; normal
            // rows return true.
            return getItemViewType(position) != HEADER_TYPE_CATEGORY;
        }

        @Override
        public int getViewTypeCount() {
            return HEADER_TYPE_COUNT;
        }

        @Override
        public boolean hasStableIds() {
            // Reports stable ids. ArrayAdapter's default getItemId returns the position, so ids
            // stay stable only while the header list itself is unchanged.
            return true;
        }

        /**
         * Passes resource id 0 because getView inflates its own row layout and never uses
         * ArrayAdapter's default view creation.
         */
        HeaderAdapter(Context context,List<Header> objects) {
            super(context, 0, objects);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mContext = context;
        }

        /**
         * Holder stored as the row's tag. getView creates a new holder for each row and does not
         * read one back from a recycled view.
         */
        class  HeaderViewHolder{
            ImageView icon;
            TextView title;
            LinearLayout hlayout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each call inflates a fresh row rather than reusing convertView, and category and
            // normal headers get the same layout; only isEnabled tells them apart.
            Header header = getItem(position);
            int headerType = getHeaderType(header);
            View view = null;

            HeaderViewHolder holder = new HeaderViewHolder();
            view = mInflater.inflate(R.layout.preference_header_item,parent,false);
            holder.hlayout = (LinearLayout)view.findViewById(R.id.ll_header);
            holder.icon = (ImageView)view.findViewById(R.id.icon);
            holder.title = (TextView)view.findViewById(R.id.tv_header_title);
            view.setTag(holder);

            // Each header must carry both an icon resource and a title resource, since both are
            // set without checks; the title string is resolved through the adapter's context.
            holder.icon.setImageResource(header.iconRes);
            holder.title.setText(mContext.getString(header.titleRes));

            return view;
        }

    }


    /**
     * Preferences held statically so that the static change listener can enable or disable related
     * entries. Each is null until the fragment that looks it up has been created, and it keeps
     * pointing at that fragment's preference afterwards.
     */
    public static Preference pMeasurebw;
    public static Preference pMeasuremode;
    public static Preference pGPSSource;
    public static Preference pSensitivityMode;
    public static Preference pLimit_rssi;
    public static  Preference pLimit_rssi_v;
    public static Preference pLimit_chp;
    public static  Preference pLimit_chp_v;
    public static Preference pLimit_peak;
    public static  Preference pLimit_peak_v;
    public static Preference tdd_lte_rbw;
    public static Preference pAlarmOnOff;
    public static Preference pOperationMode;

    /**
     * Read from dev_mode in onResume and used by onBuildHeaders to keep or drop the algorithm
     * debug header; false until the first resume.
     */
    private boolean isDevMode;

    /**
     * Floors the decimal part of a numeric string to pointcnt digits when it has more, and turns a
     * result of 0.0 into 0. Only 6 and 2 set a scale factor, and the callers here pass only those.
     * Example: 1.2345678 with 6 has seven decimals, so it becomes floor(1234567.8)/1000000 =
     * 1.234567; 0.001 with 2 becomes floor(0.1)/100 = 0.0 and then 0.
     */
    public static String calStr(String value,int pointcnt)
    {
        String result=value;
        double point = 0;

        if(pointcnt==6) //X.123456
             point=1000000;
        else if(pointcnt==2) //X.12
             point=100;


        int pointindex = result.indexOf(".");
        Log.d(TAG, "@cal str = " + result);
        Log.d(TAG, "@cal pointindex = " + pointindex);

        // A string with no dot, such as an integer entry, skips truncation and is returned as
        // given, apart from the 0.0 rule below.
        if(pointindex != -1)
        {
            // pointlength includes the dot itself, so pointlength - 1 is the number of decimal
            // digits. For 3.14159 the index of the dot is 1 and the length is 7, so pointlength is
            // 6 and there are five decimals.
            int pointlength = result.length() - pointindex;
            Log.d(TAG, "@cal pointlength = " + pointlength);
            if((pointlength-1) > pointcnt)
            {
                // Floor rounds toward negative infinity, so negative values move away from zero:
                // -1.005 with 2 gives -1.01. Double's text form switches to exponent notation for
                // small magnitudes; for example 0.0000019 with 6 floors to 0.000001 and prints as
                // 1.0E-6.
                result = String.valueOf(Math.floor(Double.parseDouble(result)*point)/point);
                Log.d(TAG, "@cal (Math.floor str = " + result);
            }
        }

        // Only the exact text 0.0 is rewritten. The floor step produces it when a positive value
        // is smaller than one unit of the last kept digit.
        if(result.equals("0.0"))
        {
            result="0";
        }

        return result;
    }

    /**
     * One listener shared by every bound preference. It validates the new value by the
     * preference's key, enables or disables related preferences, may reformat the display text,
     * and sets the summary. Returning false rejects the change, so the preference keeps its stored
     * value and its old summary. The checks are independent if blocks, but each key matches at
     * most one of them.
     */
    public static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            final String key = preference.getKey();
            // value is a String for text and list preferences and a Boolean for switches and
            // checkboxes, so toString gives true or false for the latter.
            String newvalue = value.toString();
            Log.d(TAG, "onPreferenceChange," + key + ":"+ newvalue);

            // stringValue is only the display text. Several keys replace it with a truncated or
            // formatted form before it becomes the summary, while an accepted change persists the
            // value exactly as typed.
            String stringValue = value.toString(); // 如果不是特殊设置项，则设置summary含义为新的设置项的值。否则根据设置项具体情况添加常量

            // Rejects any value whose first non-space character is a dot, such as .5. For an empty
            // or all-space value charAt(0) throws; the exception is swallowed, so empty input
            // falls through to the key-specific checks below.
            try {
                if (newvalue.trim().charAt(0) == '.') {
                    Toast.makeText(preference.getContext(),
                            R.string.settings_value_err, Toast.LENGTH_LONG)
                            .show();
                    return false;
                }
            } catch(Exception e) {
                e.getStackTrace();
            }

            // Measurement bandwidth must be non-empty, not a bare dot, parseable as a float,
            // inside the range for the current target, and at most 11 characters after trimming.
            if (key.equals("masureBW")) {
                // While playing, each change attempt disables the bandwidth entry again, even if
                // the value itself is accepted.
                if(isPlaying==true)
                {
                    pMeasurebw.setEnabled(false);
                }

                if(newvalue.trim().equals(""))
                {
                    Toast.makeText(preference.getContext(), R.string.settings_value_err, Toast.LENGTH_LONG).show();
                    return false;
                }
                if(newvalue.trim().equals("."))
                {
                    Toast.makeText(preference.getContext(), R.string.settings_value_err, Toast.LENGTH_LONG).show();
                    return false;
                }

                // The summary shows one decimal; for example, 12.34 becomes 12.3, and the same
                // text is set as the preference's default value. String.format uses the default
                // locale, so the decimal separator follows the device's language.
                try {
                    float temp = Float.valueOf(newvalue);
                    stringValue = String.format("%.1f", temp);
                    Log.d(TAG, "masureBW = " +  stringValue);
                    pMeasurebw.setDefaultValue(stringValue);
                } catch (Exception e) {
                    Toast.makeText(preference.getContext(),
                            R.string.settings_value_err, Toast.LENGTH_LONG)
                            .show();
                    return false;
                }

                // CA4G allows 0.001 to 8000 inclusive; every other target allows 0.001 to
                // 5999.991. The trimmed text is parsed again as a float for each comparison.
                if(mTargetType.equals("CA4G")) {
                    if ((Float.valueOf(newvalue.trim()) < 0.001)
                            || (Float.valueOf(newvalue.trim()) > 8000)) {
                        Toast.makeText(preference.getContext(), R.string.specCtrl_toast_err_bw, Toast.LENGTH_LONG).show();
                        return false;
                    }
                }else{
                    if ((Float.valueOf(newvalue.trim()) < 0.001)
                            || (Float.valueOf(newvalue.trim()) > 5999.991)) {
                        Toast.makeText(preference.getContext(), R.string.specCtrl_toast_err_bw, Toast.LENGTH_LONG).show();
                        return false;
                    }
                }

                // The length limit counts the trimmed text. 1000.0000001 is in range but has 12
                // characters, so it is rejected here.
                if (newvalue.trim().length() > 11) {
                    Toast.makeText(preference.getContext(),
                            R.string.settings_value_err,
                            Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            // For the power limit, only empty input is refused; any other text is accepted and
            // shown as typed.
            if (key.equals("powerlimit")) {
                if (newvalue.trim().equals("")) {
                    Toast.makeText(preference.getContext(),
                            R.string.settings_value_err, Toast.LENGTH_LONG)
                            .show();
                    return false;
                }
            }

            // The refresh time must be non-empty and at most 1000. The two target branches apply
            // the same bound and differ only in the message they show.
            if (key.equals("traceRefreshTime")) {
                if (newvalue.trim().equals("")) {
                    Toast.makeText(preference.getContext(),
                            R.string.settings_value_err, Toast.LENGTH_LONG)
                            .show();
                    return false;
                }
                if(mTargetType.equals("CA4G")) {
                    if (Float.valueOf(newvalue.trim()) > 1000) {
                        Toast.makeText(preference.getContext(),
                                R.string.specCtrl_toast_err_interval,
                                Toast.LENGTH_LONG).show();
                        return false;
                    }
                }else{
                    if (Float.valueOf(newvalue.trim()) > 1000) {
                        Toast.makeText(preference.getContext(),
                                R.string.specCtrl_toast_err_interval_ca5g,
                                Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
            }

            // Measure mode 0 disables the bandwidth entry and any other value enables it.
            // pMeasurebw must already be set; SpectrumPreferenceFragment looks it up before it
            // binds this key.
            if (key.equals("measuremode")) {
                if(isPlaying==true)
                {
                    pMeasuremode.setEnabled(false);
                }

                if (newvalue.trim().equals("0")) {
                    pMeasurebw.setEnabled(false);
                } else {
                    pMeasurebw.setEnabled(true);
                }
            }
            // Each limit-line switch enables its value entry when it is on and disables it when
            // off; the matching static value preference must have been looked up before binding.
            if (key.equals("limitline_rssi_enable")) {
                if (newvalue.trim().equals("true")) {
                    pLimit_rssi_v.setEnabled(true);
                } else {
                    pLimit_rssi_v.setEnabled(false);
                }
            }

            // Limit values must parse as floats and lie between -200 and 200 inclusive. For
            // example, 200 passes and 200.5 is rejected with the limit message.
            if (key.equals("limitline_rssi_value")) {
                float limitvalue = 0;
                try {
                    limitvalue = Float.valueOf(newvalue.trim());
                } catch (Exception e) {
                    Toast.makeText(preference.getContext(),
                            R.string.settings_value_err, Toast.LENGTH_LONG)
                            .show();
                    return false;
                }

                if ((limitvalue > 200) || (limitvalue < -200)) {
                    Log.d(TAG, limitvalue + "is invalid value.");
                    Toast.makeText(preference.getContext(),
                            R.string.specCtrl_toast_err_limit,
                            Toast.LENGTH_LONG).show();
                    return false;
                }
            }

            // Channel power switch: the same enable and disable rule as the RSSI switch, applied
            // to pLimit_chp_v.
            if (key.equals("limitline_chp_enable")) {
                if (newvalue.toString().trim().equals("true")) {
                    pLimit_chp_v.setEnabled(true);
                } else {
                    pLimit_chp_v.setEnabled(false);
                }
            }


            // Channel power limit: the same parse and -200 to 200 rule as the RSSI limit.
            if (key.equals("limitline_chp_value")) {
                float limitvalue = 0;
                try {
                    limitvalue = Float.valueOf(newvalue.toString().trim());
                } catch (Exception e) {
                    Toast.makeText(preference.getContext(),
                            R.string.settings_value_err, Toast.LENGTH_LONG)
                            .show();
                    return false;
                }

                if ((limitvalue > 200) || (limitvalue < -200)) {
                    Log.d(TAG, limitvalue + "is invalid value.");
                    Toast.makeText(preference.getContext(),
                            R.string.specCtrl_toast_err_limit,
                            Toast.LENGTH_LONG).show();
                    return false;
                }
            }

            // Peak switch: the same enable and disable rule, applied to pLimit_peak_v.
            if (key.equals("limitline_peak_enable")) {
                if (newvalue.toString().trim().equals("true")) {
                    pLimit_peak_v.setEnabled(true);
                } else {
                    pLimit_peak_v.setEnabled(false);
                }
            }

            // Peak limit: the same parse and -200 to 200 rule.
            if (key.equals("limitline_peak_value")) {
                float limitvalue = 0;
                try {
                    limitvalue = Float.valueOf(newvalue.toString().trim());
                } catch (Exception e) {
                    Toast.makeText(preference.getContext(),
                            R.string.settings_value_err, Toast.LENGTH_LONG)
                            .show();
                    return false;
                }

                if ((limitvalue > 200) || (limitvalue < -200)) {
                    Log.d(TAG, limitvalue + "is invalid value.");
                    Toast.makeText(preference.getContext(),
                            R.string.specCtrl_toast_err_limit,
                            Toast.LENGTH_LONG).show();
                    return false;
                }
            }




/*
            //TDD Span value
*/

            if (key.equals("tdd_lte_span")|| key.equals("tdd_wimax_span") ) {
                // The span for both LTE and WiMAX must lie between 1 and 100 inclusive. The
                // summary keeps at most six decimals through calStr; for example, 30.12345678 is
                // shown as 30.123456 but stored as typed.
                float tdd_span;
                try {
                    tdd_span = Float.valueOf(newvalue.toString().trim());
                } catch (Exception e) {
                    Toast.makeText(preference.getContext(),R.string.settings_value_err, Toast.LENGTH_LONG).show();
                    return false;
                }
                if((tdd_span > 100f) || (tdd_span < 1.0f)){
                    Log.d(TAG, tdd_span + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.tdd_settings_span_err,Toast.LENGTH_LONG).show();
                    return false;
                }
                stringValue = calStr(stringValue,6);
                Log.d(TAG, "#tdd tdd_span = " + tdd_span + "   / stringValue = " + stringValue);
            }



/*
            //TDD RBW & VBW value
            RBW could not be smaller than VBW, but equal is acceptable. (RBW >= VBW)
*/
            if (key.equals("tdd_lte_rbw")) {

                // The new LTE RBW is compared with the LTE VBW stored in shared preferences, which
                // defaults to 100 when it was never saved. With no saved VBW, an RBW of 30 is
                // therefore rejected.
                float tdd_rbw;
                try {
                    tdd_rbw = Float.valueOf(newvalue.toString().trim());
                } catch (Exception e) {
                    Toast.makeText(preference.getContext(),R.string.settings_value_err, Toast.LENGTH_LONG).show();
                    return false;
                }

                // The other value is read from shared preferences, that is, its last accepted
                // value, not anything currently typed in another dialog.
                float tdd_lte_vbw = Float.parseFloat(preference.getSharedPreferences().getString("tdd_lte_vbw", "100"));;
                if(tdd_rbw < tdd_lte_vbw){
                    Log.d(TAG, tdd_rbw + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.settings_value_tdd_err,Toast.LENGTH_LONG).show();
                    return false;
                }
            }


            // Mirror check: a VBW above the stored RBW (default 100) is rejected, so the pair
            // keeps RBW at least VBW whichever side is edited.
            if (key.equals("tdd_lte_vbw")) {
                float tdd_vbw;
                try {
                    tdd_vbw = Float.valueOf(newvalue.toString().trim());
                } catch (Exception e) {
                    Toast.makeText(preference.getContext(),R.string.settings_value_err, Toast.LENGTH_LONG).show();
                    return false;
                }

                float tdd_lte_rbw = Float.parseFloat(preference.getSharedPreferences().getString("tdd_lte_rbw", "100"));
                if(tdd_vbw > tdd_lte_rbw){
                    Log.d(TAG, tdd_vbw + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.settings_value_tdd_err,Toast.LENGTH_LONG).show();
                    return false;
                }
            }

/*
            //WiMAX RBW & VBW value
*/
            if (key.equals("tdd_wimax_rbw")) {

                // WiMAX RBW uses the same rule with its own stored VBW key, which also defaults to
                // 100.
                float tdd_rbw;
                try {
                    tdd_rbw = Float.valueOf(newvalue.toString().trim());
                } catch (Exception e) {
                    Toast.makeText(preference.getContext(),R.string.settings_value_err, Toast.LENGTH_LONG).show();
                    return false;
                }

                float tdd_lte_vbw = Float.parseFloat(preference.getSharedPreferences().getString("tdd_wimax_vbw", "100"));;
                if(tdd_rbw < tdd_lte_vbw){
                    Log.d(TAG, tdd_rbw + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.settings_value_tdd_err,Toast.LENGTH_LONG).show();
                    return false;
                }
            }

            // WiMAX VBW mirrors the LTE VBW check against the stored WiMAX RBW.
            if (key.equals("tdd_wimax_vbw")) {
                float tdd_vbw;
                try {
                    tdd_vbw = Float.valueOf(newvalue.toString().trim());
                } catch (Exception e) {
                    Toast.makeText(preference.getContext(),R.string.settings_value_err, Toast.LENGTH_LONG).show();
                    return false;
                }

                float tdd_lte_rbw = Float.parseFloat(preference.getSharedPreferences().getString("tdd_wimax_rbw", "100"));
                if(tdd_vbw > tdd_lte_rbw){
                    Log.d(TAG, tdd_vbw + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.settings_value_tdd_err,Toast.LENGTH_LONG).show();
                    return false;
                }
            }
/*
            //LTE Gate Delay value
*/
            if (key.equals("tdd_lte_gate_delay") ) {
                // Gate delay must lie in [0, 10), and its sum with the stored gate length (default
                // 1.3) must stay below 10. For example, 8.8 + 1.3 = 10.1 is rejected and 8.6 + 1.3
                // = 9.9 is accepted. The summary is truncated to two decimals.
                float tdd_gd;
                try {
                    tdd_gd = Float.valueOf(newvalue.toString().trim());
                } catch (Exception e) {
                    Toast.makeText(preference.getContext(),R.string.settings_value_err, Toast.LENGTH_LONG).show();
                    return false;
                }
                if((tdd_gd >= 10) || (tdd_gd < 0.0f)){
                    Log.d(TAG, tdd_gd + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.tdd_settings_GD_err,Toast.LENGTH_LONG).show();
                    return false;
                }

                // calStr changes only the display text; the sum check below uses the parsed float
                // tdd_gd.
                stringValue = calStr(stringValue,2);
                Log.d(TAG, "#tdd value is " + tdd_gd);
                Log.d(TAG, "#tdd stringValue is " + stringValue);

                float tdd_lte_gate_length = Float.parseFloat(preference.getSharedPreferences().getString("tdd_lte_gate_length", "1.3"));
                if( (tdd_gd + tdd_lte_gate_length ) >= 10.0f){
                    Toast.makeText(preference.getContext(),R.string.tdd_settings_GL_err2,Toast.LENGTH_LONG).show();
                    return false;
                }
            }


          // WiMAX gate delay: the same bounds and sum rule, using the stored WiMAX gate length,
          // which also defaults to 1.3.
          if (key.equals("tdd_wimax_gate_delay") ) {
                float tdd_gd;
                try {
                    tdd_gd = Float.valueOf(newvalue.toString().trim());
                } catch (Exception e) {
                    Toast.makeText(preference.getContext(),R.string.settings_value_err, Toast.LENGTH_LONG).show();
                    return false;
                }
                if((tdd_gd >= 10) || (tdd_gd < 0.0f)){
                    Log.d(TAG, tdd_gd + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.tdd_settings_GD_err,Toast.LENGTH_LONG).show();
                    return false;
                }

                stringValue = calStr(stringValue,2);
                Log.d(TAG, "#tdd value is " + tdd_gd);
                Log.d(TAG, "#tdd stringValue is " + stringValue);

                float tdd_wimax_gate_length = Float.parseFloat(preference.getSharedPreferences().getString("tdd_wimax_gate_length", "1.3"));
                if( (tdd_gd + tdd_wimax_gate_length ) >= 10.0f){
                    Toast.makeText(preference.getContext(),R.string.tdd_settings_GL_err2,Toast.LENGTH_LONG).show();
                    return false;
                }
            }
/*
            //LTE Gate length value
*/
            if (key.equals("tdd_lte_gate_length") ) {
                // Gate length must lie in [0, 10), and its sum with the stored gate delay (default
                // 1.3) must stay below 10. Together with the delay check this keeps delay + length
                // < 10 whichever of the two is edited last.
                float tdd_gl;
                try {
                    tdd_gl = Float.valueOf(newvalue.toString().trim());
                } catch (Exception e) {
                    Toast.makeText(preference.getContext(),R.string.settings_value_err, Toast.LENGTH_LONG).show();
                    return false;
                }
                if((tdd_gl >= 10) || (tdd_gl < 0)){
                    Log.d(TAG, tdd_gl + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.tdd_settings_GL_err,Toast.LENGTH_LONG).show();
                    return false;
                }

                stringValue = calStr(stringValue,2);
                Log.d(TAG, "#tdd value is " + tdd_gl);
                Log.d(TAG, "#tdd stringValue is " + stringValue);

                float tdd_lte_delay = Float.parseFloat(preference.getSharedPreferences().getString("tdd_lte_gate_delay", "1.3"));
                if( (tdd_gl + tdd_lte_delay ) >= 10.0f){
                    Log.d(TAG, tdd_gl + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.tdd_settings_GL_err2,Toast.LENGTH_LONG).show();
                    return false;
                }
            }

            // WiMAX gate length: the same rule against the stored WiMAX gate delay.
            if (key.equals("tdd_wimax_gate_length") ) {
                float tdd_gl;
                try {
                    tdd_gl = Float.valueOf(newvalue.toString().trim());
                } catch (Exception e) {
                    Toast.makeText(preference.getContext(),R.string.settings_value_err, Toast.LENGTH_LONG).show();
                    return false;
                }
                if((tdd_gl >= 10) || (tdd_gl < 0)){
                    Log.d(TAG, tdd_gl + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.tdd_settings_GL_err,Toast.LENGTH_LONG).show();
                    return false;
                }

                stringValue = calStr(stringValue,2);
                Log.d(TAG, "#tdd value is " + tdd_gl);
                Log.d(TAG, "#tdd stringValue is " + stringValue);

                float tdd_wimax_delay = Float.parseFloat(preference.getSharedPreferences().getString("tdd_wimax_gate_delay", "1.3"));
                if( (tdd_gl + tdd_wimax_delay ) >= 10.0f){
                    Log.d(TAG, tdd_gl + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.tdd_settings_GL_err2,Toast.LENGTH_LONG).show();
                    return false;
                }
            }


/*
            //TDD_5GNR RBW & VBW value
            RBW could not be smaller than VBW, but equal is acceptable. (RBW >= VBW)
*/
            if (key.equals("tdd_5gnr_rbw")) {

                // 5G NR RBW against the stored 5G NR VBW. Here the VBW default is 3, so when no
                // VBW was saved any RBW of at least 3 passes.
                float tdd_rbw;
                try {
                    tdd_rbw = Float.valueOf(newvalue.toString().trim());
                } catch (Exception e) {
                    Toast.makeText(preference.getContext(),R.string.settings_value_err, Toast.LENGTH_LONG).show();
                    return false;
                }

                float tdd_5gnr_vbw = Float.parseFloat(preference.getSharedPreferences().getString("tdd_5gnr_vbw", "3"));;
                if(tdd_rbw < tdd_5gnr_vbw){
                    Log.d(TAG, tdd_rbw + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.settings_value_tdd_err,Toast.LENGTH_LONG).show();
                    return false;
                }
            }

            // 5G NR VBW against the stored 5G NR RBW, which defaults to 100.
            if (key.equals("tdd_5gnr_vbw")) {
                float tdd_vbw;
                try {
                    tdd_vbw = Float.valueOf(newvalue.toString().trim());
                } catch (Exception e) {
                    Toast.makeText(preference.getContext(),R.string.settings_value_err, Toast.LENGTH_LONG).show();
                    return false;
                }

                float tdd_5gnr_rbw = Float.parseFloat(preference.getSharedPreferences().getString("tdd_5gnr_rbw", "100"));
                if(tdd_vbw > tdd_5gnr_rbw){
                    Log.d(TAG, tdd_vbw + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.settings_value_tdd_err,Toast.LENGTH_LONG).show();
                    return false;
                }
            }



/*
            //TDD_5GNR Gate Delay value
*/
            if (key.equals("tdd_5gnr_gate_delay") ) {
                // 5G NR gate delay: the same [0, 10) bound, with the stored gate length defaulting
                // to 1.2. For example, 8.8 + 1.2 = 10.0 is rejected because the test is >= 10.
                float tdd_gd;
                try {
                    tdd_gd = Float.valueOf(newvalue.toString().trim());
                } catch (Exception e) {
                    Toast.makeText(preference.getContext(),R.string.settings_value_err, Toast.LENGTH_LONG).show();
                    return false;
                }
                if((tdd_gd >= 10) || (tdd_gd < 0.0f)){
                    Log.d(TAG, tdd_gd + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.tdd_settings_GD_err,Toast.LENGTH_LONG).show();
                    return false;
                }

                stringValue = calStr(stringValue,2);
                Log.d(TAG, "#tdd value is " + tdd_gd);
                Log.d(TAG, "#tdd stringValue is " + stringValue);

                float tdd_5gnr_gate_length = Float.parseFloat(preference.getSharedPreferences().getString("tdd_5gnr_gate_length", "1.2"));
                if( (tdd_gd + tdd_5gnr_gate_length ) >= 10.0f){
                    Toast.makeText(preference.getContext(),R.string.tdd_settings_GL_err2,Toast.LENGTH_LONG).show();
                    return false;
                }
            }

/*
            //TDD_5GNR Gate length value
*/
            if (key.equals("tdd_5gnr_gate_length") ) {
                // 5G NR gate length: the same bound, with the stored gate delay defaulting to 1.8.
                // A length of 8.2 with that default sums to 10.0 and is rejected.
                float tdd_gl;
                try {
                    tdd_gl = Float.valueOf(newvalue.toString().trim());
                } catch (Exception e) {
                    Toast.makeText(preference.getContext(),R.string.settings_value_err, Toast.LENGTH_LONG).show();
                    return false;
                }
                if((tdd_gl >= 10) || (tdd_gl < 0)){
                    Log.d(TAG, tdd_gl + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.tdd_settings_GL_err,Toast.LENGTH_LONG).show();
                    return false;
                }

                stringValue = calStr(stringValue,2);
                Log.d(TAG, "#tdd value is " + tdd_gl);
                Log.d(TAG, "#tdd stringValue is " + stringValue);

                float tdd_5gnr_delay = Float.parseFloat(preference.getSharedPreferences().getString("tdd_5gnr_gate_delay", "1.8"));
                if( (tdd_gl + tdd_5gnr_delay ) >= 10.0f){
                    Log.d(TAG, tdd_gl + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.tdd_settings_GL_err2,Toast.LENGTH_LONG).show();
                    return false;
                }
            }


/*
            //TAGS Settings
*/
            if (key.equals("tags_5gnr_downlinkslot")) {
                // The downlink slot count must be an integer from 0 to 18; a decimal such as 3.5
                // fails Integer.valueOf and is rejected. The change is also refused whenever the
                // stored uplink slot count is exactly 18, whatever the new value is.
                int ntags_downlink_slot;
                try {
                    ntags_downlink_slot = Integer.valueOf(newvalue.toString().trim());
                } catch (Exception e) {
                    Toast.makeText(preference.getContext(),R.string.settings_value_err, Toast.LENGTH_LONG).show();
                    return false;
                }
                if((ntags_downlink_slot > 18) || (ntags_downlink_slot<0))
                {
                    Log.d(TAG, ntags_downlink_slot + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.tdd_settings_GL_err,Toast.LENGTH_LONG).show();
                    return false;
                }

                // An integer string has no dot, so calStr returns it unchanged.
                stringValue = calStr(stringValue,2);
                Log.d(TAG, "#tags value is " + ntags_downlink_slot);
                Log.d(TAG, "#tags stringValue is " + stringValue);

                // The stored uplink count is read as an integer and defaults to 10 when never
                // saved.
                int ntags_uplink_slot = Integer.parseInt(preference.getSharedPreferences().getString("tags_5gnr_uplinkslot", "10"));
                if( ntags_uplink_slot == 18) {
                    Log.d(TAG, ntags_downlink_slot + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.tdd_settings_GL_err2,Toast.LENGTH_LONG).show();
                    return false;
                }
            }

            // Uplink slot count: the same 0 to 18 range, and it is refused while the stored
            // downlink count is exactly 18.
            if (key.equals("tags_5gnr_uplinkslot")) {
                int ntags_uplink_slot;
                try {
                    ntags_uplink_slot = Integer.valueOf(newvalue.toString().trim());
                } catch (Exception e) {
                    Toast.makeText(preference.getContext(),R.string.settings_value_err, Toast.LENGTH_LONG).show();
                    return false;
                }
                if((ntags_uplink_slot > 18) || (ntags_uplink_slot<0))
                {
                    Log.d(TAG, ntags_uplink_slot + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.tdd_settings_GL_err,Toast.LENGTH_LONG).show();
                    return false;
                }

                stringValue = calStr(stringValue,2);
                Log.d(TAG, "#tags value is " + ntags_uplink_slot);
                Log.d(TAG, "#tags stringValue is " + stringValue);

                int ntags_downlink_slot = Integer.parseInt(preference.getSharedPreferences().getString("tags_5gnr_downlinkslot", "10"));
                if( ntags_downlink_slot == 18) {
                    Log.d(TAG, ntags_uplink_slot + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.tdd_settings_GL_err2,Toast.LENGTH_LONG).show();
                    return false;
                }
            }

            // Downlink symbol count: an integer from 0 to 12, refused while the stored uplink
            // symbol count (default 10) is exactly 12.
            if (key.equals("tags_5gnr_downlinksymbol")) {
                int ntags_downlink_symbol;
                try {
                    ntags_downlink_symbol = Integer.valueOf(newvalue.toString().trim());
                } catch (Exception e) {
                    Toast.makeText(preference.getContext(),R.string.settings_value_err, Toast.LENGTH_LONG).show();
                    return false;
                }
                if((ntags_downlink_symbol > 12) || (ntags_downlink_symbol<0))
                {
                    Log.d(TAG, ntags_downlink_symbol + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.tdd_settings_GL_err,Toast.LENGTH_LONG).show();
                    return false;
                }

                stringValue = calStr(stringValue,2);
                Log.d(TAG, "#tags value is " + ntags_downlink_symbol);
                Log.d(TAG, "#tags stringValue is " + stringValue);

                int ntags_uplink_symbol = Integer.parseInt(preference.getSharedPreferences().getString("tags_5gnr_uplinksymbol", "10"));
                if( ntags_uplink_symbol == 12) {
                    Log.d(TAG, ntags_uplink_symbol + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.tdd_settings_GL_err2,Toast.LENGTH_LONG).show();
                    return false;
                }
            }

            // Uplink symbol count: the same 0 to 12 range, refused while the stored downlink
            // symbol count is exactly 12.
            if (key.equals("tags_5gnr_uplinksymbol")) {
                int ntags_uplink_symbol;
                try {
                    ntags_uplink_symbol = Integer.valueOf(newvalue.toString().trim());
                } catch (Exception e) {
                    Toast.makeText(preference.getContext(),R.string.settings_value_err, Toast.LENGTH_LONG).show();
                    return false;
                }
                if((ntags_uplink_symbol > 12) || (ntags_uplink_symbol<0))
                {
                    Log.d(TAG, ntags_uplink_symbol + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.tdd_settings_GL_err,Toast.LENGTH_LONG).show();
                    return false;
                }

                stringValue = calStr(stringValue,2);
                Log.d(TAG, "#tags value is " + ntags_uplink_symbol);
                Log.d(TAG, "#tags stringValue is " + stringValue);

                int ntags_downlink_symbol = Integer.parseInt(preference.getSharedPreferences().getString("tags_5gnr_downlinksymbol", "10"));
                if( ntags_downlink_symbol == 12) {
                    Log.d(TAG, ntags_downlink_symbol + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.tdd_settings_GL_err2,Toast.LENGTH_LONG).show();
                    return false;
                }
            }

/*
            //TAGS_5GNR Slotno value
*/
            if (key.equals("tags_5gnr_slotno")) {
                // Slot number must be an integer from 0 to 19; there is no cross check with other
                // keys.
                int ntags_slotno;
                try {
                    ntags_slotno = Integer.valueOf(newvalue.toString().trim());
                } catch (Exception e) {
                    Toast.makeText(preference.getContext(),R.string.settings_value_err, Toast.LENGTH_LONG).show();
                    return false;
                }
                if((ntags_slotno > 19) || (ntags_slotno < 0)){
                    Log.d(TAG, ntags_slotno + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.tdd_settings_GL_err,Toast.LENGTH_LONG).show();
                    return false;
                }

                stringValue = calStr(stringValue,2);
                Log.d(TAG, "#tags value is " + ntags_slotno);
                Log.d(TAG, "#tags stringValue is " + stringValue);
            }

/*
            //TAGS_5GNR Starting Symbol no value
*/
            if (key.equals("tags_5gnr_startsymbolno")) {
                // The start symbol is parsed as a float and checked against the stored symbol
                // width (default 10) so that start + width fits within 14 symbols. For example,
                // start 4 with width 3 ends at 7 and passes; start 12 with width 3 gives 15 > 14
                // and is rejected.
                float ftags_start_symbolno;
                try {
                    ftags_start_symbolno = Float.valueOf(newvalue.toString().trim());
                } catch (Exception e) {
                    Toast.makeText(preference.getContext(),R.string.settings_value_err, Toast.LENGTH_LONG).show();
                    return false;
                }

                // The stored width is parsed as an int, then widened to float for the sums below.
                float ftags_symbolwidth = Integer.parseInt(preference.getSharedPreferences().getString("tags_5gnr_symbolwidth", "10"));
                // A full width of 14 forces the start to 0 for these checks, so any typed start
                // passes and is saved as typed.
                if(ftags_symbolwidth == 14.0f)
                    ftags_start_symbolno = 0;

                if(  ftags_start_symbolno + ftags_symbolwidth >14.0f)
                {
                    Log.d(TAG, ftags_start_symbolno + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.tdd_settings_GL_err,Toast.LENGTH_LONG).show();
                    ftags_start_symbolno = 14 - ftags_symbolwidth;
                    return false;
                }

                // Negative starts are rejected; otherwise the summary is the text truncated to two
                // decimals.
                if( (ftags_start_symbolno < 0) )
                {
                    Log.d(TAG, ftags_start_symbolno + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.tdd_settings_GL_err,Toast.LENGTH_LONG).show();
                    return false;
                }
                else
                {
                    stringValue = calStr(stringValue,2);
                    Log.d(TAG, "#tags value is " + ftags_start_symbolno);
                    Log.d(TAG, "#tags stringValue is " + stringValue);
                }
            }



/*
            //TAGS_5GNR Symbol Width value
*/
            if (key.equals("tags_5gnr_symbolwidth")) {
                // The width check mirrors the start check, using the stored start (default 10).
                // With no saved start, any width above 4 exceeds 14 and is rejected, while a width
                // of exactly 14 zeroes the start and always passes.
                float ftags_symbolwidth;
                try {
                    ftags_symbolwidth = Float.valueOf(newvalue.toString().trim());
                } catch (Exception e) {
                    Toast.makeText(preference.getContext(),R.string.settings_value_err, Toast.LENGTH_LONG).show();
                    return false;
                }

                // Here the stored start is parsed as a float, while the start check above parses
                // the stored width as an integer.
                float ftags_start_symbolno = Float.parseFloat(preference.getSharedPreferences().getString("tags_5gnr_startsymbolno", "10"));
                if(ftags_symbolwidth == 14.0f)
                    ftags_start_symbolno = 0;

                if(  ftags_start_symbolno + ftags_symbolwidth >14.0f)
                {
                    Log.d(TAG, ftags_symbolwidth + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.tdd_settings_GL_err,Toast.LENGTH_LONG).show();
                    ftags_symbolwidth = 14 - ftags_start_symbolno;
                    return false;
                }

                if( (ftags_symbolwidth < 0) )
                {
                    Log.d(TAG, ftags_start_symbolno + "is invalid value.");
                    Toast.makeText(preference.getContext(),R.string.tdd_settings_GL_err,Toast.LENGTH_LONG).show();
                    return false;
                }
                else
                {
                    stringValue = calStr(stringValue,2);
                    Log.d(TAG, "#tags value is " + ftags_start_symbolno);
                    Log.d(TAG, "#tags stringValue is " + stringValue);
                }
            }





            // List preferences show the label of the chosen entry. A value that is not among the
            // entry values gives index -1 and clears the summary.
            if (preference instanceof ListPreference) {
                // For list preferences, 根据列表中的条目项目和设置条目的值，生成相应的summary含义
                ListPreference listPreference = (ListPreference) preference;

                // Set the summary to reflect the new value.
                int index = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            }
            else {
                // Other preferences show stringValue, which is the formatted or truncated form set
                // above, or true or false for switches.
                preference.setSummary(stringValue);
            }

            // Returning true lets the preference persist the raw new value, not the formatted
            // summary text.
            return true;
        }
    };

    /**
     * Attaches the shared listener and calls it once with the currently stored value, so summaries
     * and dependent enable states are correct when the fragment opens. Switches and checkboxes are
     * read as booleans (default false); everything else is read as a string (default empty). The
     * initial call goes through the same validation, and its return value is ignored: a stored
     * value that fails leaves the summary unchanged.
     */
    private static void bindPreferenceSummaryToValue(Preference preference)
    {
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // The boolean branch has to come first because reading a boolean preference with getString
        // throws a ClassCastException.
        if ((preference instanceof SwitchPreference) ||(preference instanceof CheckBoxPreference))
        {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(
                    preference,
                    PreferenceManager.getDefaultSharedPreferences(
                            preference.getContext()).getBoolean(
                            preference.getKey(), false));
        }
        else
        {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(
                    preference,
                    PreferenceManager.getDefaultSharedPreferences(
                            preference.getContext()).getString(
                            preference.getKey(), ""));
        }

    }

    /**
     * Returns RESULT_OK together with the launching intent, unchanged, on every exit, including a
     * tap on the back area in the action bar.
     */
    @Override
    public void finish() {
        Log.d(TAG, "finish() ");
        Intent intent = getIntent();
        setResult(RESULT_OK, intent);
        super.finish();
    }





    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "onResume() ");

        // Preferences are re-read on each resume so that changes made in the fragments (developer
        // mode, connection type, map type) take effect when the user returns here.
        SharedPreferences SP = PreferenceManager
                .getDefaultSharedPreferences(getBaseContext());
        isDevMode = SP.getBoolean("dev_mode", false);
        conType = SP.getString("ConType", "wifi");
        // changeMapsType stores the map type as text, so it is parsed back here; the default 0
        // applies before any choice has been made.
        mCurMapType = Integer.parseInt(SP.getString("maptype", "0"));

        Locale systemLocale;
        systemLocale = getApplicationContext().getResources().getConfiguration().locale;

        // A Chinese system locale overrides the stored map type with 1 and sets isChn, which the
        // maps fragment reads to hide the type-0 row.
        if(systemLocale.getLanguage().equals("zh")) {
            mCurMapType = 1;
            isChn = true;
        }else {
            isChn = false;
        }

        Log.d(TAG, "dev_mode >> " + isDevMode);
        Log.d(TAG, "mCurMapType >> " + mCurMapType);


        // When headers were restored from a saved state, this re-opens the header whose fragment
        // matches the EXTRA_SHOW_FRAGMENT name in the intent; the first match wins.
        String displayedFragment = null;
        List<Header> headers_2;
        if(getHeaders_2() != null){
            displayedFragment = getIntent().getStringExtra(EXTRA_SHOW_FRAGMENT);
            if (displayedFragment != null) {
                headers_2 = getHeaders_2();
                for(Header header : headers_2){
                    if(displayedFragment.equals(header.fragment)){
                        Log.d(TAG,"switchToHeader >> header.fragment = " + header.fragment);
                        switchToHeader(header);
                        break;
                    }
                }
            }
        }


        // USB events are watched only in usb mode. The pending intent is created immutable, since
        // recent platform versions require an explicit mutability flag.
        if(conType.equals("usb")){
            mUsbManager = (UsbManager) getSystemService(USB_SERVICE);
            mPermissionIntent = PendingIntent.getBroadcast(this, 0,
                    new Intent(ACTION_USB_PERMISSION),
                    PendingIntent.FLAG_IMMUTABLE);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            // Registered in onResume and unregistered in onPause, so the receiver is live only
            // while the activity is in the foreground.
            registerReceiver(mUsbReceiver, filter);
            Log.d(TAG, "**# [USB Receiver] registerReceiver.");
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
    }


    @Override
    protected void onPause() {
        Log.d(TAG, "onPause() ");

        super.onPause();

        // The unregister call is wrapped because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered; the error is only
        // logged.
        if(conType.equals("usb")) {
            try {
                unregisterReceiver(mUsbReceiver);
                Log.d(TAG, "**# [USB Receiver] unregisterReceiver.");
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the list held in headers, which only setHeaders assigns, from a restored state. On
        // a first run the field is null, so null is saved, and the next onCreate finds the key and
        // restores null.
        outState.putSerializable("headers", (ArrayList<Header>) headers);

        super.onSaveInstanceState(outState);
    }

    /**
     * Header list restored from the saved state; onResume reads it through getHeaders_2 to decide
     * whether to re-select a header.
     */
    private List<Header> headers;
    private void setHeaders(List<Header> headers) {
        this.headers = headers;
    }

    private List<Header> getHeaders_2(){
        return headers;
    }

    /**
     * General page: GPS source, GPS notation and the two alarm sound choices; the GPS source entry
     * is locked during a gated sweep.
     */
    public static class GeneralPreferenceFragment extends PreferenceFragment {

        SharedPreferences mPref;
        String mOperationMode = "";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.d(TAG, "GeneralPreferenceFragment ");
            addPreferencesFromResource(R.xml.pref_general);
            // Looked up and stored statically before binding; here only the gated-sweep check uses
            // it.
            pGPSSource = getPreferenceManager().findPreference("GPSSource");


            if(isGatedsweep==true)
            {
                pGPSSource.setEnabled(false);
            }

            bindPreferenceSummaryToValue(findPreference("GPSSource"));
            bindPreferenceSummaryToValue(findPreference("GPSNotation"));
            bindPreferenceSummaryToValue(findPreference("alarmsound_map"));
            bindPreferenceSummaryToValue(findPreference("alarmsound_spectrum"));

            mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }

        @Override
        public void onResume() {
            super.onResume();
            updateSummary();
        }

        private void updateSummary(){

        }

    }


    /**
     * Map source page with a custom layout: two selectable map types, a warning shown after a
     * switch, and a button that opens the offline map downloader activity.
     */
    public static class MapsPreferenceFragment extends PreferenceFragment {

        LinearLayout ll_mapsel_warning;
        ImageView iv_gmap, iv_omap, iv_omap_down;
        TextView tv_gmap, tv_omap,tv_down_warning, tv_omap_down;
        Typeface robo_regular;
        SharedPreferences mPref;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_mapsource);
            robo_regular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
            mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }

        /**
         * Returns the settings_mapsource layout instead of the preference list view; the
         * preferences loaded in onCreate are not part of the returned view.
         */
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            View v = inflater.inflate(R.layout.settings_mapsource, container, false);

            RelativeLayout rl_gmap_on = (RelativeLayout)v.findViewById(R.id.rl_gmap_on);
            iv_gmap = (ImageView)v.findViewById(R.id.iv_gmap_on);
            iv_omap = (ImageView)v.findViewById(R.id.iv_omap_on);
            iv_omap_down = (ImageView)v.findViewById(R.id.iv_omap_down);

            tv_gmap = (TextView)v.findViewById(R.id.tv_gmap);
            tv_omap = (TextView)v.findViewById(R.id.tv_omap);
            tv_down_warning = (TextView)v.findViewById(R.id.tv_map_select_warning);
            tv_omap_down = (TextView)v.findViewById(R.id.tv_omap_down);
            ll_mapsel_warning = (LinearLayout)v.findViewById(R.id.ll_mapsel_warning);

            tv_gmap.setTypeface(robo_regular);
            tv_omap.setTypeface(robo_regular);
            tv_down_warning.setTypeface(robo_regular);
            tv_gmap.setTextColor(Color.parseColor("#b3000000"));
            tv_omap.setTextColor(Color.parseColor("#b3000000"));
            tv_omap_down.setTypeface(robo_regular);

            Log.d(TAG, "isChn =" + isChn);
            Log.d(TAG, "mCurMapType =" + mCurMapType);

            // In the Chinese locale the type-0 row is hidden and type 1 is forced; the
            // changeMapsType call below then writes that choice to preferences.
            if(isChn) {
                mCurMapType = 1;
                rl_gmap_on.setVisibility(View.GONE);
            }else
                rl_gmap_on.setVisibility(View.VISIBLE);

            // Applies the current type to the images and writes it back to the maptype preference,
            // even when nothing has changed.
            changeMapsType(mCurMapType);

            iv_gmap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting type 0 acts only while type 1 is current; the warning becomes
                    // visible after any real switch and stays visible.
                    if (mCurMapType == 1) {
                        ll_mapsel_warning.setVisibility(View.VISIBLE);
                        changeMapsType(0);
                    }
                }
            });

            iv_omap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCurMapType == 0) {
                        ll_mapsel_warning.setVisibility(View.VISIBLE);
                        changeMapsType(1);
                    }
                }
            });

            iv_omap_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The downloader opens only while type 1 is selected. In type 0,
                    // changeMapsType also makes the button non-clickable, and this return covers
                    // any click that still arrives.
                    if (mCurMapType == 0)
                        return;
                    Intent intent = new Intent(getActivity(), OsmDownloaderActivity.class);
                    startActivity(intent);
                }
            });

            return v;
        }

        /**
         * Sets the selected and unselected images and the downloader button state for the given
         * type, updates the static mCurMapType, and saves the type as text under maptype with
         * apply, which writes asynchronously. Any value other than 0 gets the type-1 visuals but
         * is stored as given.
         */
        void changeMapsType(int maptype) {
            if (maptype == 0) {
                iv_gmap.setImageResource(R.drawable.setting_mapsource_googlemap_down);
                iv_omap.setImageResource(R.drawable.setting_mapsource_openstreetmap_up);
                iv_omap_down.setImageResource(R.drawable.setting_mapsource_openstreetmap_button_downloader_inactive);
                iv_omap_down.setClickable(false);
                tv_omap_down.setTextColor(Color.parseColor("#26000000"));
            } else {
                iv_gmap.setImageResource(R.drawable.setting_mapsource_googlemap_up);
                iv_omap.setImageResource(R.drawable.setting_mapsource_openstreetmap_down);
                iv_omap_down.setImageResource(R.drawable.btn_settings_offmapdown);
                iv_omap_down.setClickable(true);
                tv_omap_down.setTextColor(Color.parseColor("#00A9E0"));
            }

            mCurMapType = maptype;

            SharedPreferences.Editor editor = mPref.edit();
            editor.putString("maptype", String.valueOf(mCurMapType));
            editor.apply();
        }
    }

    /**
     * Autosave page: binds the trace and screen autosave entries; neither key has a specific check
     * in the listener.
     */
    public static class AutosavePreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_autosave);

            // Bind the summaries of EditText/List/Dialog/Ringtone preferences to
            // their values. When their values change, their summaries are updated
            // to reflect the new value, per the Android Design guidelines.
            //绑定所有选项的值到summary的值并修改summary显示
            bindPreferenceSummaryToValue(findPreference("autosavetrace"));
            bindPreferenceSummaryToValue(findPreference("autosavescreen"));
        }
    }

    /**
     * Trace page. Of its keys, only traceRefreshTime has a listener rule (non-empty and at most
     * 1000); the min and max trace entries are shown as typed.
     */
    public static class TracePreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_trace);

            // Bind the summaries of EditText/List/Dialog/Ringtone preferences to
            // their values. When their values change, their summaries are updated
            // to reflect the new value, per the Android Design guidelines.
            //绑定所有选项的值到summary的值并修改summary显示
            bindPreferenceSummaryToValue(findPreference("min_trace"));
            bindPreferenceSummaryToValue(findPreference("max_trace"));
            bindPreferenceSummaryToValue(findPreference("traceRefreshTime"));
        }
    }

    /**
     * Limit-line page. All six preferences are stored statically before binding, because the
     * listener's handling of each enable switch enables or disables the matching value entry
     * through those fields, and binding runs that handling at once.
     */
    public static class LimitlinesPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_limits);

            pLimit_rssi = getPreferenceManager().findPreference("limitline_rssi_enable");
            pLimit_rssi_v = getPreferenceManager().findPreference("limitline_rssi_value");
            pLimit_chp = getPreferenceManager().findPreference("limitline_chp_enable");
            pLimit_chp_v = getPreferenceManager().findPreference("limitline_chp_value");
            pLimit_peak = getPreferenceManager().findPreference("limitline_peak_enable");
            pLimit_peak_v = getPreferenceManager().findPreference("limitline_peak_value");

            // Bind the summaries of EditText/List/Dialog/Ringtone preferences to
            // their values. When their values change, their summaries are updated
            // to reflect the new value, per the Android Design guidelines.
            //绑定所有选项的值到summary的值并修改summary显示
            bindPreferenceSummaryToValue(findPreference("limitline_rssi_enable"));
            bindPreferenceSummaryToValue(findPreference("limitline_rssi_value"));
            bindPreferenceSummaryToValue(findPreference("limitline_chp_enable"));
            bindPreferenceSummaryToValue(findPreference("limitline_chp_value"));
            bindPreferenceSummaryToValue(findPreference("limitline_peak_enable"));
            bindPreferenceSummaryToValue(findPreference("limitline_peak_value"));
        }
    }

    /**
     * Spectrum page. measuremode and masureBW are looked up first so that the playing check and
     * the bind of measuremode, which sets pMeasurebw's enabled state, have non-null targets.
     */
    public static class SpectrumPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.d(TAG, "SpectrumPreferenceFragment ");
            addPreferencesFromResource(R.xml.pref_spectrum);
            Log.d(TAG, "SpectrumPreferenceFragment onCreate~");

            pMeasuremode = getPreferenceManager().findPreference("measuremode");
            pMeasurebw = getPreferenceManager().findPreference("masureBW");
            pSensitivityMode = getPreferenceManager().findPreference("sensitivitymode");
            // The bind order matters while playing: binding measuremode with a non-zero mode
            // re-enables the bandwidth entry, and the masureBW bind that follows disables it again
            // through the listener's playing check.
            if(isPlaying==true)
            {
                pMeasuremode.setEnabled(false);
                pMeasurebw.setEnabled(false);
            }



            // Bind the summaries of EditText/List/Dialog/Ringtone preferences to
            // their values. When their values change, their summaries are updated
            // to reflect the new value, per the Android Design guidelines.
            //绑定所有选项的值到summary的值并修改summary显示
            bindPreferenceSummaryToValue(findPreference("spectrumtheme"));
            bindPreferenceSummaryToValue(findPreference("measuremode"));
            bindPreferenceSummaryToValue(findPreference("masureBW"));
            bindPreferenceSummaryToValue(findPreference("sensitivitymode"));
            Log.d(TAG, "settings masureBW = " + pMeasurebw.toString());

        }
    }

    /**
     * Algorithm debug page; reachable only when its header survives the developer-mode filter in
     * onBuildHeaders.
     */
    public static class AlgorithmPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_algorithm);

            // Bind the summaries of EditText/List/Dialog/Ringtone preferences to
            // their values. When their values change, their summaries are updated
            // to reflect the new value, per the Android Design guidelines.
            //绑定所有选项的值到summary的值并修改summary显示
            bindPreferenceSummaryToValue(findPreference("dev_mode"));
            bindPreferenceSummaryToValue(findPreference("alg_isdebug"));
            bindPreferenceSummaryToValue(findPreference("alg_com"));
            bindPreferenceSummaryToValue(findPreference("alg_interval"));
            bindPreferenceSummaryToValue(findPreference("alg_gridratio"));
            bindPreferenceSummaryToValue(findPreference("alg_gridcount"));
            bindPreferenceSummaryToValue(findPreference("alg_gridcount_resnlls"));
            bindPreferenceSummaryToValue(findPreference("alg_powerlimit"));
            bindPreferenceSummaryToValue(findPreference("alg_comweight"));
            bindPreferenceSummaryToValue(findPreference("zoomlevel"));
            bindPreferenceSummaryToValue(findPreference("alg_makepointmode"));
            bindPreferenceSummaryToValue(findPreference("alg_source_lat"));
            bindPreferenceSummaryToValue(findPreference("alg_source_lng"));
        }
    }

    /**
     * TDD page; it only loads its XML and binds no summaries.
     */
    public static class TDDPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_tdd);
        }
    }

    /**
     * TDD LTE page: binds summaries for span, RBW, VBW and gate timing, and offers a restore entry
     * that writes fixed defaults.
     */
    public static class LTEPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_tdd_lte);

            tdd_lte_rbw = getPreferenceManager().findPreference("tdd_lte_rbw");

            // Bind the summaries of EditText/List/Dialog/Ringtone preferences to
            // their values. When their values change, their summaries are updated
            // to reflect the new value, per the Android Design guidelines.
            bindPreferenceSummaryToValue(findPreference("tdd_lte_span"));
            bindPreferenceSummaryToValue(findPreference("tdd_lte_rbw"));
            bindPreferenceSummaryToValue(findPreference("tdd_lte_vbw"));
            bindPreferenceSummaryToValue(findPreference("tdd_lte_gate_delay"));
            bindPreferenceSummaryToValue(findPreference("tdd_lte_gate_delay2nd"));
            bindPreferenceSummaryToValue(findPreference("tdd_lte_gate_length"));

            final EditTextPreference tddlte_span_preference = (EditTextPreference) findPreference("tdd_lte_span");
            final EditTextPreference tddlte_gatedelay_preference = (EditTextPreference) findPreference("tdd_lte_gate_delay");
            final EditTextPreference tddlte_gatedelay2nd_preference = (EditTextPreference) findPreference("tdd_lte_gate_delay2nd");
            final EditTextPreference tddlte_gatelength_preference = (EditTextPreference) findPreference("tdd_lte_gate_length");
            final ListPreference tddlte_rbw_preference = (ListPreference) findPreference("tdd_lte_rbw");
            final ListPreference tddlte_vbw_preference = (ListPreference) findPreference("tdd_lte_vbw");

            // The restore entry sets text and list values directly. setText and setValueIndex
            // persist without calling the change listener, so the cross checks are skipped for
            // these writes. The binds afterwards refresh the summaries and run the checks against
            // the new values, whose results are ignored.
            Preference pref = findPreference("tdd_lte_restore");
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference arg0) {
                    tddlte_span_preference.setText("30");
                    tddlte_gatedelay_preference.setText("1.3");
                    tddlte_gatedelay2nd_preference.setText("1.0");
                    tddlte_gatelength_preference.setText("0.7");
                    // Index 4 selects the fifth value of each list's array as defined in XML, for
                    // both RBW and VBW, so the RBW >= VBW rule depends on the two arrays lining up
                    // at that index.
                    tddlte_rbw_preference.setValueIndex(4);
                    tddlte_vbw_preference.setValueIndex(4);
                    bindPreferenceSummaryToValue(findPreference("tdd_lte_span"));
                    bindPreferenceSummaryToValue(findPreference("tdd_lte_rbw"));
                    bindPreferenceSummaryToValue(findPreference("tdd_lte_vbw"));
                    bindPreferenceSummaryToValue(findPreference("tdd_lte_gate_delay"));
                    bindPreferenceSummaryToValue(findPreference("tdd_lte_gate_delay2nd"));
                    bindPreferenceSummaryToValue(findPreference("tdd_lte_gate_length"));
					return true;
				}
			});
            
            
        }
    }

    /**
     * TDD WiMAX page with the same structure as the LTE page and its own keys.
     */
    public static class WiMaxPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_tdd_wimax);

            // Bind the summaries of EditText/List/Dialog/Ringtone preferences to
            // their values. When their values change, their summaries are updated
            // to reflect the new value, per the Android Design guidelines.
            bindPreferenceSummaryToValue(findPreference("tdd_wimax_span"));
            bindPreferenceSummaryToValue(findPreference("tdd_wimax_rbw"));
            bindPreferenceSummaryToValue(findPreference("tdd_wimax_vbw"));
            bindPreferenceSummaryToValue(findPreference("tdd_wimax_gate_delay"));
            bindPreferenceSummaryToValue(findPreference("tdd_wimax_gate_delay2nd"));
            bindPreferenceSummaryToValue(findPreference("tdd_wimax_gate_length"));

			final EditTextPreference tddwimax_span_preference = (EditTextPreference) findPreference("tdd_wimax_span");
			final EditTextPreference tddwimax_gatedelay_preference = (EditTextPreference) findPreference("tdd_wimax_gate_delay");
			final EditTextPreference tddwimax_gatedelay2nd_preference = (EditTextPreference) findPreference("tdd_wimax_gate_delay2nd");
			final EditTextPreference tddwimax_gatelength_preference = (EditTextPreference) findPreference("tdd_wimax_gate_length");
            final ListPreference tddwimax_rbw_preference = (ListPreference) findPreference("tdd_wimax_rbw");
            final ListPreference tddwimax_vbw_preference = (ListPreference) findPreference("tdd_wimax_vbw");

			// The WiMAX defaults differ from LTE in gate delay (3.8) and gate length (0.5); their
			// sum, 4.3, stays below the limit of 10.
			Preference pref = findPreference("tdd_wimax_restore");
			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference arg0) {
					tddwimax_span_preference.setText("30");
					tddwimax_gatedelay_preference.setText("3.8");
					tddwimax_gatedelay2nd_preference.setText("1.0");	
					tddwimax_gatelength_preference.setText("0.5");
                    tddwimax_rbw_preference.setValueIndex(4);
                    tddwimax_vbw_preference.setValueIndex(4);
					bindPreferenceSummaryToValue(findPreference("tdd_wimax_span"));
					bindPreferenceSummaryToValue(findPreference("tdd_wimax_rbw"));
					bindPreferenceSummaryToValue(findPreference("tdd_wimax_vbw"));
					bindPreferenceSummaryToValue(findPreference("tdd_wimax_gate_delay"));
					bindPreferenceSummaryToValue(findPreference("tdd_wimax_gate_delay2nd"));
					bindPreferenceSummaryToValue(findPreference("tdd_wimax_gate_length"));
					return true;
				}
			});
            
            
        }
    }

    /**
     * TDD 5G NR page with the same structure and its own keys.
     */
    public static class _5GNRPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_tdd_5gnr);

            // Bind the summaries of EditText/List/Dialog/Ringtone preferences to
            // their values. When their values change, their summaries are updated
            // to reflect the new value, per the Android Design guidelines.
            bindPreferenceSummaryToValue(findPreference("tdd_5gnr_span"));
            bindPreferenceSummaryToValue(findPreference("tdd_5gnr_rbw"));
            bindPreferenceSummaryToValue(findPreference("tdd_5gnr_vbw"));
            bindPreferenceSummaryToValue(findPreference("tdd_5gnr_gate_delay"));
            bindPreferenceSummaryToValue(findPreference("tdd_5gnr_gate_delay2nd"));
            bindPreferenceSummaryToValue(findPreference("tdd_5gnr_gate_length"));


			final EditTextPreference tdd5gnr_span_preference = (EditTextPreference) findPreference("tdd_5gnr_span");
			final EditTextPreference tdd5gnr_gatedelay_preference = (EditTextPreference) findPreference("tdd_5gnr_gate_delay");
            final EditTextPreference tdd5gnr_gatedelay2nd_preference = (EditTextPreference) findPreference("tdd_5gnr_gate_delay2nd");
            final EditTextPreference tdd5gnr_gatelength_preference = (EditTextPreference) findPreference("tdd_5gnr_gate_length");
            final ListPreference tdd5gnr_rbw_preference = (ListPreference) findPreference("tdd_5gnr_rbw");
            final ListPreference tdd5gnr_vbw_preference = (ListPreference) findPreference("tdd_5gnr_vbw");


			Preference pref = findPreference("tdd_5gnr_restore");
			pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference arg0) {
                    tdd5gnr_span_preference.setText("100");
                    tdd5gnr_gatedelay_preference.setText("1.8");
                    tdd5gnr_gatedelay2nd_preference.setText("3.6");
                    tdd5gnr_gatelength_preference.setText("1.2");
                    // Index 1 selects the second value of each list for both RBW and VBW; the
                    // defaults delay 1.8 and length 1.2 sum to 3.0, within the limit.
                    tdd5gnr_rbw_preference.setValueIndex(1);
                    tdd5gnr_vbw_preference.setValueIndex(1);
                    bindPreferenceSummaryToValue(findPreference("tdd_5gnr_span"));
                    bindPreferenceSummaryToValue(findPreference("tdd_5gnr_rbw"));
                    bindPreferenceSummaryToValue(findPreference("tdd_5gnr_vbw"));
                    bindPreferenceSummaryToValue(findPreference("tdd_5gnr_gate_delay"));
                    bindPreferenceSummaryToValue(findPreference("tdd_5gnr_gate_delay2nd"));
                    bindPreferenceSummaryToValue(findPreference("tdd_5gnr_gate_length"));
					return true;
				}
			});         
            
        }
    }
    
    /**
     * TAGS page; it only loads its XML.
     */
    public static class TAGSPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_tags);
        }
    }

    /**
     * TAGS LTE page. The listener has no rule for the LTE keys, so any text is accepted and shown
     * as typed.
     */
    public static class TAGS_LTEPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_tags_lte);


            // Bind the summaries of EditText/List/Dialog/Ringtone preferences to
            // their values. When their values change, their summaries are updated
            // to reflect the new value, per the Android Design guidelines.
            bindPreferenceSummaryToValue(findPreference("tags_lte_updownconfig"));
            bindPreferenceSummaryToValue(findPreference("tags_lte_slotno"));
            bindPreferenceSummaryToValue(findPreference("tags_lte_startsymbolno"));
            bindPreferenceSummaryToValue(findPreference("tags_lte_symbolwidth"));


            final EditTextPreference tags_lte_updownconfig = (EditTextPreference) findPreference("tags_lte_updownconfig");
            final EditTextPreference tags_lte_slotno = (EditTextPreference) findPreference("tags_lte_slotno");
            final EditTextPreference tags_lte_startsymbolno =(EditTextPreference) findPreference("tags_lte_startsymbolno");
            final EditTextPreference tags_lte_symbolwidth = (EditTextPreference) findPreference("tags_lte_symbolwidth");

            Preference pref = findPreference("tags_lte_restore");
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    tags_lte_updownconfig.setText("1");
                    tags_lte_slotno.setText("3");
                    tags_lte_startsymbolno.setText("4");
                    tags_lte_symbolwidth.setText("3");
                    bindPreferenceSummaryToValue(findPreference("tags_lte_updownconfig"));
                    bindPreferenceSummaryToValue(findPreference("tags_lte_slotno"));
                    bindPreferenceSummaryToValue(findPreference("tags_lte_startsymbolno"));
                    bindPreferenceSummaryToValue(findPreference("tags_lte_symbolwidth"));
                    return true;
                }
            });


        }
    }


    /**
     * TAGS 5G NR page: binds the seven keys that the listener range-checks, and offers a restore
     * entry.
     */
    public static class TAGS_5GNRPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_tags_5gnr);


            // Bind the summaries of EditText/List/Dialog/Ringtone preferences to
            // their values. When their values change, their summaries are updated
            // to reflect the new value, per the Android Design guidelines.
            bindPreferenceSummaryToValue(findPreference("tags_5gnr_downlinkslot"));
            bindPreferenceSummaryToValue(findPreference("tags_5gnr_uplinkslot"));
            bindPreferenceSummaryToValue(findPreference("tags_5gnr_downlinksymbol"));
            bindPreferenceSummaryToValue(findPreference("tags_5gnr_uplinksymbol"));
            bindPreferenceSummaryToValue(findPreference("tags_5gnr_slotno"));
            bindPreferenceSummaryToValue(findPreference("tags_5gnr_startsymbolno"));
            bindPreferenceSummaryToValue(findPreference("tags_5gnr_symbolwidth"));


            final EditTextPreference tags_5gnr_downlinkslot = (EditTextPreference) findPreference("tags_5gnr_downlinkslot");
            final EditTextPreference tags_5gnr_uplinkslot = (EditTextPreference) findPreference("tags_5gnr_uplinkslot");
            final EditTextPreference tags_5gnr_downlinksymbol = (EditTextPreference) findPreference("tags_5gnr_downlinksymbol");
            final EditTextPreference tags_5gnr_uplinksymbol = (EditTextPreference) findPreference("tags_5gnr_uplinksymbol");
            final EditTextPreference tags_5gnr_slotno = (EditTextPreference) findPreference("tags_5gnr_slotno");
            final EditTextPreference tags_5gnr_startsymbolno =(EditTextPreference) findPreference("tags_5gnr_startsymbolno");
            final EditTextPreference tags_5gnr_symbolwidth = (EditTextPreference) findPreference("tags_5gnr_symbolwidth");

            Preference pref = findPreference("tags_5gnr_restore");
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    // The restore values keep the cross checks satisfied: start 4 plus width 3 is
                    // 7, within 14, and the slot and symbol counts stay below 18 and 12, so later
                    // edits are not blocked.
                    tags_5gnr_downlinkslot.setText("1");
                    tags_5gnr_uplinkslot.setText("10");
                    tags_5gnr_downlinksymbol.setText("1");
                    tags_5gnr_uplinksymbol.setText("10");
                    tags_5gnr_slotno.setText("3");
                    tags_5gnr_startsymbolno.setText("4");
                    tags_5gnr_symbolwidth.setText("3");
                    bindPreferenceSummaryToValue(findPreference("tags_5gnr_downlinkslot"));
                    bindPreferenceSummaryToValue(findPreference("tags_5gnr_uplinkslot"));
                    bindPreferenceSummaryToValue(findPreference("tags_5gnr_downlinksymbol"));
                    bindPreferenceSummaryToValue(findPreference("tags_5gnr_uplinksymbol"));
                    bindPreferenceSummaryToValue(findPreference("tags_5gnr_slotno"));
                    bindPreferenceSummaryToValue(findPreference("tags_5gnr_startsymbolno"));
                    bindPreferenceSummaryToValue(findPreference("tags_5gnr_symbolwidth"));
                    return true;
                }
            });


        }
    }


    /**
     * About page: shows the version and the license notice, runs the SFTP update check and
     * download, and opens the help PDF after copying it from assets.
     */
    public static class AboutPreferenceFragment extends PreferenceFragment {

        ImageView iv_swupdate, iv_newversion;
        ImageView iv_open_license;
        ImageView iv_apphelp;

        AlertDialog mAlertDialog;

        TextView tv_about_pname, tv_about_pname_detail,
                tv_about_version, tv_about_version2,tv_about_license,tv_about_license2,
                tv_about_lastupdate,tv_settings_sw_update;

        SoundEffect mSound;

        SharedPreferences mPref;
        Typeface robo_regular, robo_light, robo_medium, robo_bold;

        /**
         * Spinner shown while the SFTP check runs; the timeout handler or mRemoteHandler dismisses
         * it.
         */
        private ProgressDialog updateCheckDialog;
        /**
         * Set by checkNewVersionFunc when the server version is not newer. The result code uses it
         * to choose between the up-to-date toast and the failure toast.
         */
        private boolean isLatestVersionSftp = false;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_about);
            robo_regular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
            robo_bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");
            robo_light = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
            mSound = new SoundEffect(getActivity());
        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            // The preferences loaded from XML are replaced by the settings_about layout returned
            // below.
            super.onCreateView(inflater, container, savedInstanceState);
            View v = inflater.inflate(R.layout.settings_about, container, false);


            tv_about_pname = (TextView)v.findViewById(R.id.tv_about_pname);
            tv_about_pname_detail = (TextView)v.findViewById(R.id.tv_about_pname_detail);
            tv_about_version = (TextView)v.findViewById(R.id.tv_about_version);
            tv_about_version2 = (TextView)v.findViewById(R.id.tv_about_version2);
            tv_about_license = (TextView)v.findViewById(R.id.tv_about_license);
            tv_about_license2 = (TextView)v.findViewById(R.id.tv_about_license2);
            tv_about_lastupdate = (TextView)v.findViewById(R.id.tv_about_lastupdate);
            tv_settings_sw_update = (TextView)v.findViewById(R.id.tv_settings_sw_update);

            tv_about_pname.setTypeface(robo_bold);
            tv_about_pname_detail.setTypeface(robo_regular);
            tv_about_version.setTypeface(robo_regular);
            tv_about_version2.setTypeface(robo_regular);
            tv_about_license.setTypeface(robo_regular);
            tv_about_license2.setTypeface(robo_regular);
            tv_about_lastupdate.setTypeface(robo_light);
            tv_settings_sw_update.setTypeface(robo_bold);

            // The last-check line is hidden, although its text is still filled from preferences
            // and updated after a check.
            tv_about_lastupdate.setVisibility(View.GONE);

            iv_swupdate = (ImageView)v.findViewById(R.id.iv_about_update);
            iv_newversion = (ImageView)v.findViewById(R.id.iv_newversion);

            iv_open_license = (ImageView)v.findViewById(R.id.iv_about_open_source_licenses);
            iv_apphelp = (ImageView)v.findViewById(R.id.iv_about_help);

            // The version shown here is this fixed string, the same string used for the help
            // marker file and the update comparison.
            String versionName = "1.6.4";
            tv_about_version2.setText(versionName);

            // Both the license text and its icon open the same license dialog.
            tv_about_license2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayLicensesAlertDialog();
                }
            });
            iv_open_license.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayLicensesAlertDialog();
                }
            });

            // lastupdate and update_avail are written after a check. update_avail drives the
            // new-version badge here and is cleared once installAPK launches the installer.
            mPref = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());

            // last update
            String callValue = mPref.getString("lastupdate", "");

            // update available
            boolean updateavail = mPref.getBoolean("update_avail", false);
            tv_about_lastupdate.setText(callValue);

            if (updateavail == true) {
                iv_newversion.setVisibility(View.VISIBLE);
            } else {
                iv_newversion.setVisibility(View.GONE);
            }

            // The update check starts only when EagleeyeUtils.isOnline reports a connection. The
            // sleep that follows blocks the UI thread for 200 ms after the check has started on
            // its own thread.
            iv_swupdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(EagleeyeUtils.isOnline(getActivity())) {
                        checkStartUpdate();
                        try{
                        Thread.sleep(200);
                        } catch (Exception ex) {
                            ex.toString();
                        }
                    }
                    else {
                        Toast.makeText(getActivity(),R.string.about_update_NetworkFail,Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Help: if the copied help folder exists and contains a marker file named after the
            // app version, the PDF opens directly. Otherwise the folder is removed and the assets
            // are copied again, and the copy task opens the PDF when it is done.
            iv_apphelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //HELP button

                    File dir;
                    dir = new File(EagleeyeUtils.PATH_EAGLE_HELP + assets_path);
                    Log.d(TAG,"#HELP dir = " + dir.getAbsolutePath());

                    if(dir.exists()) {
                        try {
                            String versionName = "1.6.4";      // APP version info
                            File helpversion = new File(EagleeyeUtils.PATH_EAGLE_HELP + assets_path + "/"+ versionName + ".txt");
                            Log.d(TAG, "#HELP helpversion = " + helpversion.getAbsolutePath());

                            if (helpversion.exists()) {
                                //open pdf
                                Log.d(TAG, "#HELP showHelpOnBrowser()");
                                showHelpOnBrowser();
                            } else {
                                // The copy starts only when deleteFiles reports that the rm
                                // command was launched; if it was not launched, nothing else
                                // happens.
                                if (deleteFiles(dir)) {
                                    //folder is deleted
                                    Log.d(TAG, "#HELP Delete dir OK.");
                                    Log.d(TAG, "#HELP CopyAsset");
                                    DownloadFileAsync copyAssets = new DownloadFileAsync();
                                    copyAssets.execute();
                                }
                            }
                        } catch (Exception e) {
                        }

                    } else {

                        //help folder doesn't exist
                        Log.d(TAG,"#HELP dir is not exists. CopyAsset");
                        DownloadFileAsync copyAssets = new DownloadFileAsync();
                        copyAssets.execute();

                    }
                }
            });
            return v;
        }

        /**
         * Loads the license HTML bundled in the app's assets into a WebView and shows it in a
         * dialog with a single OK button; the dialog is kept in mAlertDialog.
         */
        private void displayLicensesAlertDialog() {
            WebView view = (WebView) LayoutInflater.from(getActivity()).inflate(
                    R.layout.dialog_licenses, null);
            view.loadUrl("file:///android_asset/open_source_licenses.html");
            mAlertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(R.string.about_oss_notice)
                    .setView(view)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }

        /**
         * Starts the SFTP update check: shows a non-cancelable spinner, arms a 10 second timeout
         * message, clears m_updateChecked, then connects on a worker thread. When connect returns,
         * it signals handler to start the connection watchdog.
         */
        private void checkStartUpdate() {
            updateCheckDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            updateCheckDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            updateCheckDialog.setCancelable(false);
            updateCheckDialog.setMessage(getResources().getString(R.string.about_update_checkUpdate));
            updateCheckDialog.show();
            // The message code is TIME_OUT and the delay is 10 * 1000 ms. If the check has not
            // finished by then, the timeout handler dismisses the spinner and reports failure.
            mHandler_updateCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT, 10*1000);
            m_updateChecked = false;

            new Thread(new Runnable() {
                public void run() {
                    // sftp_connect runs on the worker thread, and the signal to handler is sent
                    // only after it returns.
                    sftp_connect();
                    handler.sendEmptyMessage(0);
                }
            }).start();

        }

        // Compares the version in the server file name with the app version.
        private boolean checkNewVersionFunc(String serverFilename) {
            // The server name is split on dots, and its fields 1 to 3 are compared with the app's
            // major, minor and patch numbers, so the name must have one dot-free prefix before the
            // version. With app 1.6.4, a name splitting into pkg, 1, 7, 0, apk gives 1 = 1 and
            // then 7 > 6, so it returns true. pkg, 1, 6, 4, apk matches all three fields and has
            // only five parts, so it ends as up to date.
            try {

                String[] Server_ver = serverFilename.split("[.]");
                for (int i = 0; i < Server_ver.length; i++)
                    Log.d(TAG, "Server_ver[" + i + "] = " + Server_ver[i]);

                String versionName = "1.6.4";
                String[] Tablet_ver = versionName.split("[.]");
                for (int i = 0; i < Tablet_ver.length; i++)
                    Log.d(TAG, "Tablet_ver[" + i + "] = " + Tablet_ver[i]);

                if (Integer.parseInt(Server_ver[1]) > Integer.parseInt(Tablet_ver[0]))
                    return true;
                else if (Integer.parseInt(Server_ver[1]) < Integer.parseInt(Tablet_ver[0])) {
                    isLatestVersionSftp = true;
                    return false;
                }
                else if (Integer.parseInt(Server_ver[2]) > Integer.parseInt(Tablet_ver[1]))
                    return true;
                else if (Integer.parseInt(Server_ver[2]) < Integer.parseInt(Tablet_ver[1])) {
                    isLatestVersionSftp = true;
                    return false;
                }
                else if (Integer.parseInt(Server_ver[3]) > Integer.parseInt(Tablet_ver[2]))
                    return true;
                else if (Integer.parseInt(Server_ver[3]) < Integer.parseInt(Tablet_ver[2])) {
                    isLatestVersionSftp = true;
                    return false;
                }
                else if (Server_ver.length > 5) {
                    Log.d(TAG, "For QA Release");
                    Log.d(TAG, "Server version = " + serverFilename);
                    Log.d(TAG, "Tablet version = " + versionName);
                    // Reached when the first three fields match and the name has more than five
                    // parts. The extra field 4 is a build number, compared with the app's fourth
                    // field or with 0 when the app has none. For example, pkg, 1, 6, 4, 2, apk has
                    // 2 > 0 and reports an update.
                    int betaver = 0;
                    if (Tablet_ver.length > 3)
                        betaver = Integer.parseInt(Tablet_ver[3]);
                    Log.d(TAG, "Tablet betaver = " + betaver);
                    if (Integer.parseInt(Server_ver[4]) > betaver)
                        return true;
                }
            } catch (Exception e) {
                // Any parse error or missing field returns false without setting
                // isLatestVersionSftp, which leads to the failure toast rather than the up-to-date
                // one.
                e.getStackTrace();
                return false;
            }
            // Equal versions, or a QA build number that is not higher, count as already latest.
            isLatestVersionSftp = true;
            return false;
        }

        /**
         * Converts a byte count to thousands with integer division first, so the two-decimal
         * rounding never adds a fraction: 123456 becomes 123 and is returned as 123.0.
         */
        private double getRound(long value) {
            long lvalue = value/1000/1;
            return Math.round(lvalue *100.0)/100.0;
        }

        /**
         * Confirms that the file name stays inside the APK folder and that the file exists, then
         * launches the system installer and clears update_avail. From N onward the file is shared
         * through a FileProvider content URI with read permission, since file URIs cannot leave
         * the app there; older releases use a plain file URI.
         */
        private void installAPK(String filename) {
            Log.v("FTPTask", "installAPK > filename = " + filename);
            File apkfile;
            String TARGETPATH = EagleeyeUtils.PATH_EAGLE_APK;

            // A null name, such as the result of a failed FTP download, also ends here, because
            // isInApkDir returns false for null.
            if (!isInApkDir(filename)) {
                Log.v("FTPTask", "apkfile is not in apk folder");
                Toast.makeText(getActivity(), R.string.main_toast_download_fail,
                        Toast.LENGTH_LONG).show();
                return;
            }

            apkfile = new File(TARGETPATH + filename);

            if (apkfile.exists() == false) {
                Log.v("FTPTask", "apkfile is not exist");
                Toast.makeText(getActivity(), R.string.main_toast_download_fail,
                        Toast.LENGTH_LONG).show();
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority string must match a FileProvider authority configured for the app,
                // and the file must lie under a path that provider exposes, or getUriForFile
                // throws.
                Uri apkUri = FileProvider.getUriForFile(getContext(),"soltetec.viavi.com.soltetec.provider", apkfile);
                Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setData(apkUri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } else {
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
                startActivity(installIntent);
            }

            // update_avail is cleared as soon as the installer starts, whether or not the user
            // completes the install; commit writes synchronously.
            SharedPreferences.Editor editor = mPref.edit();
            editor.putBoolean("update_avail", false);
            editor.commit();
        }

        /**
         * Resolves the APK folder, and the folder path with the name appended, to canonical paths,
         * and requires the target to lie strictly below the folder. A name that climbs out with
         * ../ no longer starts with the folder path and returns false. An empty name resolves to
         * the folder itself and also fails, because a trailing separator is required.
         */
        private boolean isInApkDir(String name) {
            if (name == null) {
                return false;
            }
            try {
                String base = new File(EagleeyeUtils.PATH_EAGLE_APK).getCanonicalPath();
                String target = new File(EagleeyeUtils.PATH_EAGLE_APK + name).getCanonicalPath();
                return target.startsWith(base + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Message code for the SFTP check timeout, sent with a delay by checkStartUpdate.
         */
        private static int TIME_OUT = 1001;
        /**
         * Runs on the main looper. If the check is still open when the timeout fires, it marks the
         * check done (which also ends the watchdog loop), dismisses the spinner, plays a sound and
         * shows a failure toast.
         */
        Handler mHandler_updateCheckProgressDialog = new Handler(Looper.getMainLooper()) {
            public void handleMessage(android.os.Message msg) {
                if (msg.what == TIME_OUT) {
                    // A listing result or the Later button sets m_updateChecked first, which turns
                    // this timeout into a no-op.
                    if (m_updateChecked == false) {
                        m_updateChecked = true;
                        if (updateCheckDialog != null) {
                            updateCheckDialog.dismiss();
                        }
                        mSound.PlaySound(0, 2);
                        Toast.makeText(getContext(), R.string.main_toast_checkupdate_fail,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            };
        };

        /**
         *
         * Check watch dog.
         *
         * */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each message starts a watchdog thread that polls every 3 seconds until the check
                // is marked done, or the session reports connected, in which case it posts to
                // mRemoteHandler so the remote folder gets listed. The 10 second timeout sets
                // m_updateChecked, which ends the loop if no connection ever appears.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        while (true)
                        {
                            try {
                                Thread.sleep(3000);
                                if (m_updateChecked) break;
                                if(mSessionController.getSessionConnected())
                                {
                                    Log.d(TAG, "session connected 1");
                                    // sendEmptyMessage leaves obj null and arg1 0, which is
                                    // exactly the case that mRemoteHandler acts on.
                                    mRemoteHandler.sendEmptyMessage(0);
                                    break;
                                } else {
                                    Log.d(TAG, "sesson not connected 1");

                                }

                            } catch(InterruptedException ex) {

                            }

                        }

                    }
                }).start();
            }
        };

        /**
         * Builds session credentials from SFTPUtill for port 22 and connects through the shared
         * SessionController, with mDownloadHandler as its event handler. The first call obtains
         * the controller and records the external storage root; later calls reuse it with fresh
         * user info. The remote path is then set to empty.
         */
        private void sftp_connect() {
            SFTPUtill sftp = new SFTPUtill("/upgrade/Eagleeye/");

            mSUI= new SessionUserInfo(sftp.user, sftp.host, sftp.password, 22);
            if(mSessionController==null)
            {
                mSessionController = SessionController.getSessionController();
                Log.d(TAG, "sftp session " + sftp.user + " / " + sftp.host + " / ");
                mSessionController.setUserInfo(mSUI);
                mSessionController.setHanlder(mDownloadHandler);
                mSessionController.connect();
                mRootFile = Environment.getExternalStorageDirectory();
            } else {
                mSessionController.setUserInfo(mSUI);
                mSessionController.setHanlder(mDownloadHandler);
                mSessionController.connect();
            }

            /// file path
            mSessionController.setPath("");
        }

        /**
         * Created without a looper argument, so it is bound to the thread that constructs the
         * fragment, normally the main thread. It acts only on messages with a null obj and arg1 0:
         * when the session is connected it lists the update folder, sleeps 2 seconds and dismisses
         * the check spinner.
         */
        Handler mRemoteHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.obj == null) {
                    switch(msg.arg1) {

                        case 0:
                            Log.d(TAG, "handler session connected = " + mSessionController.getSessionConnected());
                            if(mSessionController.getSessionConnected()) {
                                //update file list
                                showRemoteFiles("/upgrade/Eagleeye/");
                                // The 2 second sleep blocks the UI thread before the spinner is
                                // dismissed.
                                try{
                                    Thread.sleep(2000);
                                   }catch(Exception ex) {
                                    ex.toString();
                                }
                                updateCheckDialog.dismiss();

                            } else {
                                Log.d(TAG, "session not connected 2");
                            }
                            break;

                        default:
                            break;
                    }

                }
            }
        };

        /**
         * Handed to the session controller in sftp_connect. On a message with a null obj and arg1
         * 0, it installs mTargetFile once the controller reports the download complete.
         */
        Handler mDownloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.obj == null) {
                    switch(msg.arg1) {

                        case 0:
                            Log.d(TAG, "handler session download completed");
                            // The controller's completion flag must be set before installAPK runs;
                            // otherwise the message is only logged.
                            if(mSessionController.getFileDownloadComplete()) {
                                //install
                                Toast.makeText(getActivity(),"sftp Yooo Yaaa Hooo",Toast.LENGTH_SHORT).show();
                                Log.d(TAG, "sftp downloaded file = " + mTargetFile);
                                installAPK( mTargetFile );

                            } else {
                                Log.d(TAG, "session not connected 2");
                            }

                            break;

                        default:
                            break;
                    }

                }
            }
        };

        /**
         *
         * Show remote files (GUI).
         *
         * */
        private void showRemoteFiles(final String path) {
            // Lists the remote folder through the session controller. The callback keeps the
            // listing in files, takes the first entry's name as the update file and compares it
            // with the app version. A newer version goes to checkInstallFile; otherwise the badge
            // is hidden and the up-to-date or failure toast is shown. m_updateChecked is set once
            // the result is known, which silences the timeout.
            final ProgressDialog progressDialog = new
                    ProgressDialog(getActivity(), 0);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);

            // A one-element array lets the anonymous callback write the result, since captured
            // local variables must be effectively final.
            Boolean[] bRet = {false};

            try {
                mSessionController.listRemoteFiles
                        (new TaskCallbackHandler() {
                            public void OnBegin() {
                                progressDialog.show();
                            }

                            public void onFail() {
                                Log.e(TAG,"sftp Fail listing remote " +
                                        "files");
                                progressDialog.dismiss();
                            }

                            public void
                            onTaskFinished(Vector<ChannelSftp.LsEntry>
                                               files) {
                                SettingsActivity.AboutPreferenceFragment.this.files = files;
                                Log.d(TAG, "sftp remote files = " + SettingsActivity.AboutPreferenceFragment.this.files.size());
                                progressDialog.dismiss();

                                if (SettingsActivity.AboutPreferenceFragment.this.files != null) {
                                    // The listing is read at index 0 and index 1, so at least two
                                    // entries must be present; the name at index 0 is taken as the
                                    // update package.
                                    Log.d(TAG, "session sftp file list = " + String.valueOf(SettingsActivity.AboutPreferenceFragment.this.files.get(0)));
                                    Log.d(TAG, "session sftp file list = " + String.valueOf(SettingsActivity.AboutPreferenceFragment.this.files.get(1)));
                                    String tmpFile = SettingsActivity.AboutPreferenceFragment.this.files.get(0).getFilename();
                                    mTargetFile = tmpFile;

                                    SettingsActivity.AboutPreferenceFragment.this.files.get(0).getAttrs().getSize();

                                    Log.d(TAG, "session sftp file name  = " + tmpFile);
                                }

                                Log.d(TAG, "session sftp check file = " + mTargetFile);
                                bRet[0] = checkNewVersionFunc(mTargetFile);
                                Log.d(TAG, "session sftp check new version ready!! = " + String.valueOf(bRet[0]));
                                m_updateChecked = true;

                                if(bRet[0]) { //yes, new version
                                    checkInstallFile(bRet[0]);

                                } else { //No, old version.
                                    iv_newversion.setVisibility(View.GONE);
                                    if ( isLatestVersionSftp ){ // already having latest version
                                        Toast.makeText(getActivity(), R.string.about_update_isLastest,Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getActivity(), R.string.main_toast_checkupdate_fail,Toast.LENGTH_LONG).show();
                                    }
                                }

                            }
                        },path);


            } catch (JSchException j) {
                // A listing error only dismisses this spinner; m_updateChecked stays false, so the
                // 10 second timeout later reports the failure.
                Log.e(TAG, "ShowRemoteFiles exception " + j.getMessage());
                progressDialog.dismiss();
            } catch (SftpException s) {
                Log.e(TAG, "ShowRemoteFiles exception " + s.getMessage());
                progressDialog.dismiss();
            }

        }


        /**
         * Saves the result as update_avail, along with a last-check label carrying today's date as
         * yyyy/MM/dd, then either reports that there is no update or asks whether to download now.
         * Its only caller, showRemoteFiles, passes true.
         */
        private void checkInstallFile(boolean result){
            SharedPreferences SP = PreferenceManager
                    .getDefaultSharedPreferences(getActivity().getBaseContext());
            SharedPreferences.Editor editor = SP.edit();
            boolean updateavail = result;

            editor.putBoolean("update_avail", updateavail);
            editor.commit();

            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy/MM/dd");
            String strDate = getResources().getString(R.string.about_update_lastcheckon)
                    + " " + sdf.format(c.getTime());

            Log.d(TAG, "settings last update = " + strDate);
            tv_about_lastupdate.setText(strDate);

            editor.putString("lastupdate", strDate);
            editor.commit();

            if (!result) {
                iv_newversion.setVisibility(View.GONE);
                if ( isLatestVersionSftp ) { // already having latest version
                    Toast.makeText(getActivity(), R.string.about_update_isLastest,Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getActivity(), R.string.main_toast_checkupdate_fail,Toast.LENGTH_LONG).show();
                }

            } else {

                iv_newversion.setVisibility(View.VISIBLE);
                // OK starts sftp_downloadFile; Later only marks the check as done.
                new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setMessage(R.string.about_update_newversionAvail)
                        .setPositiveButton(R.string.about_update_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                Log.d(TAG,"session - start to sftp download");
                                sftp_downloadFile();

                            }
                        })
                        .setNegativeButton(R.string.about_update_later, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                m_updateChecked = true;
                            }
                        })
                        .show();
            }
        }

        /**
         * The latest remote listing, set by showRemoteFiles and read by sftp_downloadFile for the
         * file name.
         */
        private Vector<ChannelSftp.LsEntry> files;
        /**
         * Downloads the first listed file into the APK folder behind a horizontal progress dialog.
         * The name is checked with isInApkDir before the local path is built, and a missing local
         * folder is created with mkdir, which makes only one level. Completion is reported to
         * mDownloadHandler, which installs the file.
         */
        private void sftp_downloadFile () {
            String fout = "";

            if (mSessionController != null) {
                final SftpProgressDialog progressDialog = new
                        SftpProgressDialog(getActivity(), 0);
                progressDialog.setIndeterminate(false);
                progressDialog.setMessage(getResources().getString(R.string.about_update_downloading));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.show();

                String name = "";
                try {
                    if(files!=null) {
                        name = files.get(0).getFilename();

                        Log.d(TAG, "session remote file name = " + name);
                        // rname is only logged; downloadFile receives the bare name.
                        String rname = "/upgrade/Eagleeye/upgrade_test/" + name;
                        Log.d(TAG, "session remote file rname = " + rname);

                        if (!isInApkDir(name)) {
                            Log.e(TAG, "session remote file name is not in apk folder = " + name);
                            progressDialog.dismiss();
                            return;
                        }

                        File localDir = new File(EagleeyeUtils.PATH_EAGLE_APK);
                        if(!localDir.exists()) {
                            Log.e(TAG, "error = " + localDir.getPath());
                            localDir.mkdir();
                        }
                        fout = EagleeyeUtils.PATH_EAGLE_APK + name;
                        Log.d(TAG, "session local file name = " + fout);

                    }

                    // When no listing is held, name and fout are still empty strings and are
                    // passed on as they are.
                    boolean bRet = mSessionController.downloadFile(name, fout, progressDialog);
                    Log.d(TAG, "session sftp_download2 = " + bRet);

                } catch (JSchException je) {
                    Log.d(TAG, "JschException " + je.getMessage());
                } catch (SftpException se) {
                    Log.d(TAG, "SftpException " + se.getMessage());
                }


            }
        }

        /**
         * Removes a directory tree by launching rm -r through Runtime.exec. A true result means
         * the command was started; the call does not wait for the process, so deletion may still
         * be running when the method returns. A path that does not exist returns false.
         */
        private boolean deleteFiles(File file) {

            if (file.exists()) {
                String deleteCmd = "rm -r " + file.getAbsolutePath();
                Runtime runtime = Runtime.getRuntime();
                try {
                    runtime.exec(deleteCmd);
                    return true;
                } catch (IOException e) {
                }
                return false;
            } else {
                return false;
            }
        }


        /**
         * Name of the remote update file chosen from the listing; used for the version check and,
         * after the download, by installAPK.
         */
        private String mTargetFile;
        private ArrayList<File> mFilenames = new ArrayList<File>();


        private Handler mhandler = new Handler();



        private SessionUserInfo mSUI;
        /**
         * Obtained once from SessionController.getSessionController in sftp_connect and reused
         * across later checks.
         */
        private SessionController mSessionController;
        private File mRootFile;

        /**
         * Marks the current update check as finished. checkStartUpdate clears it; the timeout, the
         * listing result and the Later button set it; the watchdog thread reads it to stop
         * polling.
         */
        private boolean m_updateChecked = false;


        /**
         * FTP download path: lists the update folder, downloads the third entry into the APK
         * folder with a progress bar in kilobytes, and installs the file from onPostExecute on the
         * main thread.
         */
        private class DownloadApplication extends AsyncTask<String, Integer, String> {
            private ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(getActivity());
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                dialog.setMessage(getResources().getString(R.string.about_update_downloading));
                dialog.setIndeterminate(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setProgress(0);
                dialog.setCancelable(false);
                // Progress figures are kilobytes computed as bytes / 1000, both for the maximum
                // and for the running total.
                dialog.setProgressNumberFormat("%1dKB / %2dKB");
                dialog.show();
            }

            @Override
            protected String doInBackground(String... args) {
                FTPUtill ftp = new FTPUtill("/upgrade/Eagleeye/");

                FTPFile[] files = null;
                FTPFile targetFile = null;

                try {

                    ftp.connect();
                    ftp.login();
                    ftp.cd();

                    files = ftp.list();

                    // Index 2 is taken as the package; a listing with fewer than three entries
                    // throws, and the task returns null.
                    targetFile = files[2];

                } catch (Exception e) {
                    e.getStackTrace();
                    return null;
                }



                String TARGETPATH = EagleeyeUtils.PATH_EAGLE_APK;
                // The remote name must stay inside the APK folder, and any old file with the same
                // name is deleted before the download.
                if (!isInApkDir(targetFile.getName())) {
                    Log.d("FTPTask", "apkfile is not in apk folder");
                    return null;
                }
                File apkfile = new File(TARGETPATH + targetFile.getName());

                Log.d("FTPTask", "apkfile = " + apkfile.toString());

                if (apkfile.exists()) {
                    Log.d("FTPTask", "apkfile exists >> delete file");
                    apkfile.delete();
                }

                // For example, a 12,345,678 byte file gives a maximum of 12345, and the progress
                // climbs to the same figure.
                int maxsize = (int) (targetFile.getSize() / 1000);
                Log.d("FTPTask", "maxsize = " + maxsize);

                dialog.setMax(maxsize);

                // The FTP client calls this as bytes move; publishProgress forwards the running
                // total in KB to onProgressUpdate on the main thread.
                CopyStreamAdapter streamListener = new CopyStreamAdapter() {
                    @Override
                    public void bytesTransferred(long totalBytesTransferred, int bytesTransferred,
                                                 long streamSize) {
                        //this method will be called everytime some bytes are transferred

                        int ressize = (int) (totalBytesTransferred / 1000);
                        Log.d("FTPTask", "percent = " + ressize);
                        publishProgress(ressize);
                    }
                };

                ftp.ftpClient.setCopyStreamListener(streamListener);

                boolean bret = false;
                try {
                    bret = ftp.DownloadContents(targetFile);
                    if (bret == true) {
                        // Only a successful download returns the name; every other path returns
                        // null.
                        return targetFile.getName();
                    }

                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.main_toast_download_fail,
                            Toast.LENGTH_LONG).show();
                    return null;
                }

                Log.d("FTPTask", "FTP File list complete = " + files.length);

                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                dialog.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(String strs) {
                super.onPostExecute(strs);
                Log.v("FTPTask", "FTP connection complete");
                Log.v("FTPTask", "strs = " + strs);
                // A null result reaches installAPK, which shows the download-failure toast for it.
                installAPK(strs);
                dialog.dismiss();
            }
        }

        /**
         * FTP-based update check: lists the folder, compares the third entry's name with the app
         * version, and on a newer version offers to run DownloadApplication. It has its own 10
         * second timeout handler and its own flags.
         */
        private class CheckNewVersion extends AsyncTask<Void, Integer, Boolean> {
            FTPUtill ftp;
            FTPFile targetFile;
            /**
             * Built when the task object is created, so the task must be constructed while the
             * fragment is attached to an activity.
             */
            ProgressDialog asyncDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            AlertDialog alertbox;

            /**
             * Message code 10 for this task's own timeout, separate from the fragment's TIME_OUT.
             */
            int TIME_OUT = 10;
            boolean isChecked = false;
            boolean isLatestVersion = false;
            /**
             * If onPostExecute has not set isChecked within 10 seconds, this dismisses the
             * spinner, plays a sound and shows the failure toast.
             */
            Handler mHandler_updateCheckProgressDialog = new Handler(Looper.getMainLooper()) {
                public void handleMessage(android.os.Message msg) {
                    if (msg.what == TIME_OUT) {
                        if (isChecked == false) {
                            asyncDialog.dismiss();
                            mSound.PlaySound(0, 2);
                            Toast.makeText(getActivity(), R.string.main_toast_checkupdate_fail,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                };
            };

            @Override
            protected void onPreExecute() {
                asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                asyncDialog.setCancelable(false);
                asyncDialog.setMessage(getResources().getString(R.string.about_update_checkUpdate));
                asyncDialog.show();

                mHandler_updateCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT, 10*1000);
                isChecked = false;
                Log.d(TAG, "CheckNewVersion onPreExecute~");
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Log.d(TAG, "CheckNewVersion doInBackground~");
                    // A connection left over from an earlier run of this task object is closed
                    // first.
                    if (ftp != null) {
                        ftp.disconnect();
                        ftp = null;
                    }

                    ftp = new FTPUtill("/upgrade/Eagleeye/");

                    ftp.connect();
                    ftp.login();
                    ftp.cd();

                    FTPFile[] files = ftp.list();
                    // The third listed entry is the candidate. A null or short listing ends in the
                    // catch block, and the check returns false.
                    if (files != null)
                        targetFile = files[2];

                    // The session is closed before the comparison, which needs only the name.
                    ftp.logout();
                    ftp.disconnect();
                    if (checkNewVersion(targetFile.getName()))
                        return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }

            /**
             * The same comparison as checkNewVersionFunc, but it records an older or equal server
             * version in isLatestVersion.
             */
            private boolean checkNewVersion(String serverFilename) {
                try {

                    String[] Server_ver = serverFilename.split("[.]");
                    for (int i = 0; i < Server_ver.length; i++)
                        Log.d(TAG, "Server_ver[" + i + "] = " + Server_ver[i]);

                    String versionName = "1.6.4";
                    String[] Tablet_ver = versionName.split("[.]");
                    for (int i = 0; i < Tablet_ver.length; i++)
                        Log.d(TAG, "Tablet_ver[" + i + "] = " + Tablet_ver[i]);

                    if (Integer.parseInt(Server_ver[1]) > Integer.parseInt(Tablet_ver[0]))
                        return true;
                    else if (Integer.parseInt(Server_ver[1]) < Integer.parseInt(Tablet_ver[0])) {
                        isLatestVersion = true;
                        return false;
                    }
                    else if (Integer.parseInt(Server_ver[2]) > Integer.parseInt(Tablet_ver[1]))
                        return true;
                    else if (Integer.parseInt(Server_ver[2]) < Integer.parseInt(Tablet_ver[1])) {
                        isLatestVersion = true;
                        return false;
                    }
                    else if (Integer.parseInt(Server_ver[3]) > Integer.parseInt(Tablet_ver[2]))
                        return true;
                    else if (Integer.parseInt(Server_ver[3]) < Integer.parseInt(Tablet_ver[2])) {
                        isLatestVersion = true;
                        return false;
                    }
                    else if (Server_ver.length > 5) {
                        Log.d(TAG, "For QA Release");
                        Log.d(TAG, "Server version = " + serverFilename);
                        Log.d(TAG, "Tablet version = " + versionName);
                        int betaver = 0;
                        if (Tablet_ver.length > 3)
                            betaver = Integer.parseInt(Tablet_ver[3]);
                        Log.d(TAG, "Tablet betaver = " + betaver);
                        if (Integer.parseInt(Server_ver[4]) > betaver)
                            return true;
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                    return false;
                }
                isLatestVersion = true;
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                Log.d(TAG, "CheckNewVersion onPostExecute~");
                asyncDialog.dismiss();
                // Setting isChecked turns the pending timeout message into a no-op.
                isChecked = true;

                // The result and a check-date label are saved. Unlike checkInstallFile, no space
                // separates the label from the date here.
                SharedPreferences.Editor editor = mPref.edit();
                editor.putBoolean("update_avail", result);
                editor.commit();

                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy/MM/dd");
                String strDate = getResources().getString(R.string.about_update_lastcheckon)
                        + sdf.format(c.getTime());

                tv_about_lastupdate.setText(strDate);
                editor = mPref.edit();
                editor.putString("lastupdate", strDate);
                editor.commit();

                if (!result) {
                    iv_newversion.setVisibility(View.GONE);
                    if ( isLatestVersion )// already having latest version
                        Toast.makeText(getActivity(), R.string.about_update_isLastest,
                                Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(getActivity(), R.string.main_toast_checkupdate_fail,
                                Toast.LENGTH_LONG).show();

                } else {

                    iv_newversion.setVisibility(View.VISIBLE);
                    alertbox = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setMessage(R.string.about_update_newversionAvail)
                            .setPositiveButton(R.string.about_update_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // OK starts the FTP download task; Later does nothing.
                                    DownloadApplication task2 = new DownloadApplication();
                                    task2.execute();
                                }
                            })
                            .setNegativeButton(R.string.about_update_later, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            })
                            .show();
                }
                super.onPostExecute(result);
            }

        }

        /**
         * Opens the help PDF with ACTION_VIEW, choosing the Chinese file or the default one by the
         * current default locale, from the copied help folder. From N onward a FileProvider URI is
         * used, and read and write access is granted to every activity that can handle the intent;
         * older releases use a file URI. startActivity throws if no installed app can view PDFs.
         */
        public void showHelpOnBrowser() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String pdfpath;
            if (Locale.getDefault().getLanguage().equals("zh")) {
                pdfpath = assets_path + "/EagleEye_Help_Ch.pdf";
            } else {
                pdfpath = assets_path + "/EagleEye_Help.pdf";
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority is the package name plus .provider, and the PDF path must fall
                // under a path that this provider exposes.
                Uri fileURI = FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".provider", new File(TARGET_BASE_PATH + pdfpath));
                intent.setDataAndType(fileURI, "application/pdf");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for(ResolveInfo resolveInfo: resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    Log.d(TAG, "showHelpOnBrowser packageName > " + packageName);
                    getActivity().grantUriPermission(packageName, fileURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } else {
                Uri fileURI = Uri.fromFile(new File(TARGET_BASE_PATH + pdfpath));
                intent.setDataAndType(fileURI, "application/pdf");

            }

            startActivity(intent);

        }
        /**
         * Root folder under which the help assets are copied. assets_path names both the asset
         * subfolder and the local subfolder created beneath this root.
         */
        private static String TARGET_BASE_PATH = EagleeyeUtils.PATH_EAGLE_HELP;
        private static String assets_path = "eagleeye_help";

        /**
         * Copies the bundled help assets to local storage in the background behind a
         * non-cancelable dialog, then opens the PDF. Copy errors are swallowed, so the viewer is
         * launched even after a failed copy.
         */
        private class DownloadFileAsync extends AsyncTask<String, String, String> {
            private ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                mProgressDialog = new ProgressDialog(getContext());
                mProgressDialog.setTitle(R.string.help_copy_title);
                mProgressDialog.setMessage("Initializing the online help...");
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }

            @Override
            protected String doInBackground(String... aurl) {
                try {
                    Log.d(TAG,"copyFileOrDir > TARGET_BASE_PATH =  " + TARGET_BASE_PATH);
                    Log.d(TAG,"copyFileOrDir > assets_path =  " + assets_path);
                    copyFileOrDir(TARGET_BASE_PATH, assets_path);
                } catch (Exception e) {
                    e.getStackTrace();
                }

                return null;
            }


            protected void onPostExecute(String unused) {
                mProgressDialog.dismiss();
                showHelpOnBrowser();
            }

        }

        /**
         * Copies an asset path recursively. AssetManager.list returns no children for a file, so
         * such a path is copied as a file; otherwise the matching local folder is created and each
         * child is copied in turn. For example, eagleeye_help with children a.pdf and b.txt
         * creates the eagleeye_help folder under the base and copies eagleeye_help/a.pdf and
         * eagleeye_help/b.txt.
         */
        private void copyFileOrDir(String TARGET_BASE_PATH, String path) {
            AssetManager assetManager = this.getContext().getAssets();
            String assets[] = null;
            try {
                Log.i(TAG, "copyFileOrDir() " + path);
                assets = assetManager.list(path);
                if (assets.length == 0) {
                    copyFile(TARGET_BASE_PATH, path);
                } else {
                    String fullPath = TARGET_BASE_PATH + path;
                    Log.i(TAG, "path=" + fullPath);
                    File dir = new File(fullPath);
                    // mkdirs also returns false when the folder already exists, so this message
                    // does not stop the copy.
                    if (!dir.mkdirs())
                        Log.i(TAG, "could not create dir " + fullPath);
                    for (int i = 0; i < assets.length; ++i) {
                        String p;
                        // An empty path stands for the asset root, whose children need no slash
                        // prefix.
                        if (path.equals(""))
                            p = "";
                        else
                            p = path + "/";

                        copyFileOrDir(TARGET_BASE_PATH, p + assets[i]);
                    }
                }
            } catch (IOException ex) {
                Log.e(TAG, "I/O Exception", ex);
            }
        }

        /**
         * Copies one asset to TARGET_BASE_PATH + filename in 1 KB chunks. The target folder must
         * already exist, which copyFileOrDir ensures; errors are logged with the file name.
         */
        private void copyFile(String TARGET_BASE_PATH, String filename) {
            AssetManager assetManager = this.getContext().getAssets();

            InputStream in = null;
            OutputStream out = null;
            String newFileName = null;
            try {
                Log.i("tag", "copyFile() " + filename);
                in = assetManager.open(filename);
                newFileName = TARGET_BASE_PATH + filename;
                out = new FileOutputStream(newFileName);

                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 at the end of the stream, and only the bytes actually read are
                // written on each pass.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;
            } catch (Exception e) {
                Log.e("tag", "Exception in copyFile() of " + newFileName);
                Log.e("tag", "Exception in copyFile() " + e.toString());
            }
        }
    }

}
