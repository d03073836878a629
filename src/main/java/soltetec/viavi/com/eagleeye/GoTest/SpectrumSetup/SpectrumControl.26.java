/*
 * Holds the settings of a spectrum measurement screen and saves them when the screen leaves the
 * foreground. onPause closes either the USB device task or the CA5G/ONA sockets, then writes
 * measurement, limit-line, trace, TDD and sweep settings to the default shared preferences. onStop
 * closes the CA4G Wi-Fi socket and drops the spectrum data for other targets, and onDestroy
 * cancels the remaining timers. savexml_setup copies the current fields into a setup object and
 * opens a dialog whose OK button writes that copy to a file under the name entered.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketServerService;
import soltetec.viavi.com.eagleeye.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.GoTest.WriteXml;
import soltetec.viavi.com.eagleeye.R;

// Spectrum control activity: pause and stop lifecycle handling, the destroy hook,
// and the dialog that saves the current setup to a file.
public class SpectrumControl extends AppCompatActivity {

    final Context mContext = this;
    /**
     * Saved as the setup's limit value by savexml_setup; the rssi, chp and peak limits below go
     * only to preferences.
     */
    private int mPowerLimit_current = -50;
    private int mPowerLimit_rssi = 0;
    private int mPowerLimit_chp = 0;
    private int mPowerLimit_peak = 0;
    private int mMeasureMode = 0;
    /**
     * onPause divides this by one million before storing it, and raises the result to at least
     * 0.001, so the default 1.0 is saved as 0.001.
     */
    private float mMeasureBW = (float) 1.0;
    private boolean isPowerLimit_line_rssi = true;
    private boolean isPowerLimit_line_chp = true;
    private boolean isPowerLimit_line_peak = true;
    private int mSweepMode = 0;
    private int mTrackingPos = 250;
    private String mTrackingPosFreq = "";
    private boolean mMin_graph = false;
    private boolean mMax_graph = false;
    private int mMinMax_interval = 10;

    /**
     * These setup strings are written to preferences by onPause and copied into the saved setup
     * file by savexml_setup. mRBW and mVBW must hold numbers, because savexml_setup parses them.
     */
    private String mCenterFreq = "100000000";
    private String mStartFreq = "9900000";
    private String mStopFreq = "11000000";
    private String mSpan = "1000000";
    private String mRBW = "100000";
    private String mRefLevel = "0";
    private String mScale = "10";
    private String mAutoPreamp = "On";
    private String mPreamp = "0";
    private String mPreamp2 = "Off";

    private String mAtten = "0";
    private String mExoff = "0";
    private String mVBW = "0";

    /**
     * Refreshed from mSweepMode in onPause; savexml_setup reads this string, not mSweepMode.
     */
    private String mSweep = "0";

    /**
     * Used only on the Wi-Fi path for a CA4G target, where onStop sends it a final command and
     * then closes it.
     */
    private SocketClient ssocket = null;


    /**
     * Chooses the branches in the lifecycle methods: "CA4G" gets the Wi-Fi socket cleanup in
     * onStop, "CA5G" and "ONA" get the 5G socket cleanup in onPause, and only "CA5G" adds the
     * second preamp to the saved list.
     */
    private String mTargetType = "CA4G";
    private SocketClient5G ssocket5G = null;
    private SocketServerService m_sockserver5G = null;


    /**
     * Set to null in onStop for every target except CA4G, so code that runs after onStop must
     * create it again.
     */
    SpectrumSetupData m_specData = new SpectrumSetupData();
    private ArrayList<String> mSpectrumSpec;

    boolean isConnected;



    private String mTDD_Span;
    private String mTDD_Rbw;
    private String mTDD_Vbw;
    private String mTDD_GateDelay;
    private String mTDD_GateLength;
    private String mTDD_GatePeriod;
    private boolean mTDD_SeqPopEnabled;
    private boolean mTDD_isGatedSweepOn;
    private int mTDD_StdSignal;

    private Timer timer_spec;
    private Timer timer_minmax;
    private Timer timer_livefeed;
    private Thread specThread;

    /**
     * Compared with "usb" in onPause and with "wifi" in onStop.
     */
    private String mConType;
    private DeviceTask deviceTask;
    private boolean isRetrying;

    /**
     * Set to whatever the dialog's OK button receives, including names that are then rejected.
     */
    private String mSetupFilename;

    Typeface robo_bold;
    Typeface robo_medium;

    /**
     * Unregistered on the USB path of onPause.
     */
    BroadcastReceiver mUsbReceiver;

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("SpectrumControl", "# onPause()");

        // mConType may still be unset at the first pause, so the comparison starts from the
        // constant.
        if ("usb".equals(mConType)) {
            // If any step throws, the steps after it are skipped, including unregistering the
            // receiver, and the error is only logged.
            try{
                Log.d("SpectrumControl", "#tmc onpause close");
                deviceTask.close();
                deviceTask = null;
                if (specThread != null) specThread.interrupt();   // a CA4G streams without it
                unregisterReceiver(mUsbReceiver);
                Log.d("SpectrumControl", "[USB Receiver] unregisterReceiver.");

            }catch(Exception e) {
                Log.e("SpectrumControl", e.toString());
            }
        } else if (mTargetType.equals("CA5G")||mTargetType.equals("ONA")) {
            isConnected = false;

            if (ssocket5G != null) {

                try{
                    Thread.sleep(100);
                }catch(Exception e){}

                // The client is closed and cleared only when it reports that it is alive; a client
                // that is not alive stays referenced.
                if(ssocket5G.isAlive()) {
                    Log.d("SpectrumControl", "socket ssocket5G close socket! - onPause()");
                    ssocket5G.setConnected(false);
                    ssocket5G.closeSocket();
                    ssocket5G = null;
                }
            }

            if (m_sockserver5G != null) {
                m_sockserver5G.closeSocket();
                m_sockserver5G = null;
                Log.d("SpectrumControl", "m_sockserver5G close socket!");
            }
        }

        // Example: a value of 20000000 becomes 20.0. The default 1.0 becomes 0.000001, stays there
        // after rounding to six decimals, and is then raised to the 0.001 floor.
        float mMeasureBW_pause = (float)(mMeasureBW/1000000.0f);
        Log.d("SpectrumControl", "onPause measure mMeasureBW_pause = " + mMeasureBW_pause + " / " + mMeasureBW);

        mMeasureBW_pause = (float)(Math.round(1000000.0f*mMeasureBW_pause)/1000000.0f);
        if(mMeasureBW_pause<0.001f) mMeasureBW_pause = 0.001f;

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // apply() below writes in the background, so onPause does not wait for the disk.
        SharedPreferences.Editor mEdit1 = SP.edit();
        mEdit1.putString("measuremode", String.valueOf(mMeasureMode));
        Log.d("SpectrumControl", "onPause mMeasureBW_pause = " + mMeasureBW_pause);
        mEdit1.putString("masureBW", String.valueOf(mMeasureBW_pause));
        mEdit1.putBoolean("limitline_rssi_enable", isPowerLimit_line_rssi);
        mEdit1.putBoolean("limitline_chp_enable", isPowerLimit_line_chp);
        mEdit1.putBoolean("limitline_peak_enable", isPowerLimit_line_peak);
        mEdit1.putString("limitline_rssi_value", String.valueOf(mPowerLimit_rssi));
        mEdit1.putString("limitline_chp_value", String.valueOf(mPowerLimit_chp));
        mEdit1.putString("limitline_peak_value", String.valueOf(mPowerLimit_peak));
        mEdit1.putBoolean("min_trace", mMin_graph);
        mEdit1.putBoolean("max_trace", mMax_graph);
        mEdit1.putString("traceRefreshTime", String.valueOf(mMinMax_interval));
        mEdit1.putString("sweepmode", String.valueOf(mSweepMode));
        mEdit1.putString("trackingpos", String.valueOf(mTrackingPos));
        mEdit1.putString("trackingposFreq", mTrackingPosFreq);
        Log.d("SpectrumControl", "onPause trackingposFreq = " + mTrackingPosFreq);

        mEdit1.putString("tdd_stdsignal", String.valueOf(mTDD_StdSignal));
        mEdit1.putString("tdd_span", mTDD_Span);
        mEdit1.putString("tdd_gate_delay", mTDD_GateDelay);
        mEdit1.putString("tdd_gate_length", mTDD_GateLength);
        mEdit1.putString("tdd_gate_period", mTDD_GatePeriod);
        mEdit1.putBoolean("tdd_seq_enable", mTDD_SeqPopEnabled);
        mEdit1.putBoolean("tdd_gatedsweep", mTDD_isGatedSweepOn);

        Log.d("SpectrumControl", "onPause mTDD_Span = " + mTDD_Span);
        Log.d("SpectrumControl", "onPause mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);


        mEdit1.putString("mRefLevel", mRefLevel);
        mEdit1.putString("mScale", mScale);
        mEdit1.putString("mCenterFreq", mCenterFreq);
        mEdit1.putString("mStartFreq", mStartFreq);
        mEdit1.putString("mStopFreq", mStopFreq);
        mEdit1.putString("mSpan", mSpan);

        Log.d("SpectrumControl", "onPause mSpan = " + mSpan);

        mEdit1.putString("mRBW", mRBW);
        mEdit1.putString("mVBW", mVBW);
        mEdit1.putString("mPreamp", mPreamp);
        mEdit1.putString("mAtten", mAtten);
        // The sweep mode is stored twice, under "sweepmode" and "mSweepMode", and mSweep is kept
        // in step for a later call to savexml_setup.
        mSweep = String.valueOf(mSweepMode);
        mEdit1.putString("mSweepMode", mSweep);
        mEdit1.apply();

        Log.d("SpectrumControl", "mMeasureMode = " + mMeasureMode);
        Log.d("SpectrumControl", "#2 mMeasureBW = " + mMeasureBW);

        Log.d("SpectrumControl", "mMin_graph = " + mMin_graph);
        Log.d("SpectrumControl", "mMax_graph = " + mMax_graph);
        Log.d("SpectrumControl", "mMinMax_interval = " + mMinMax_interval);

        Log.d("SpectrumControl", "#tdd onPause()");
        Log.d("SpectrumControl", "#tdd onPause mTDD_Span = " + mTDD_Span);
        Log.d("SpectrumControl", "#tdd mTDD_Rbw = " + mTDD_Rbw);
        Log.d("SpectrumControl", "#tdd mTDD_Vbw = " + mTDD_Vbw);
        Log.d("SpectrumControl", "#tdd mTDD_GateDelay = " + mTDD_GateDelay);
        Log.d("SpectrumControl", "#tdd mTDD_GateLength = " + mTDD_GateLength);
        Log.d("SpectrumControl", "#tdd mTDD_GatePeriod = " + mTDD_GatePeriod);
        Log.d("SpectrumControl", "#tdd mTDD_SeqPopEnabled = " + mTDD_SeqPopEnabled);

        // A cancelled Timer cannot take new tasks, so the field is cleared and code that restarts
        // min/max tracing must create a new one.
        if (timer_minmax != null) {
            timer_minmax.cancel();
            timer_minmax = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("SpectrumControl", "### SpectrumControl onStop()~");

        isRetrying = false;
        // A failure anywhere in this block is logged, and the rest of the cleanup in the block is
        // skipped.
        try{
            if (mConType.equals("wifi")) {
                isConnected = false;

                if(mTargetType.equals("CA4G")) {
                    if (timer_spec != null) {
                        timer_spec.cancel();
                        timer_spec = null;
                    }

                    if (ssocket != null) {
                        if(ssocket.isAlive()) {
                            // command code sent to the instrument before closing the socket
                            ssocket.sendString((byte) -123, null);
                            // closeSocket is called only if the socket still reports that it is
                            // alive after the send; the reference is cleared either way.
                            if(ssocket.isAlive()) ssocket.closeSocket();
                        }
                        ssocket = null;
                    }
                }
            }
            // Runs for every connection type, while the CA4G branch above runs only over Wi-Fi.
            if(!mTargetType.equals("CA4G")) {
                mSpectrumSpec.clear();
                m_specData = null;
            }

        }catch(Exception e){
            Log.e("SpectrumControl", "onStop() Exception");
            Log.e("SpectrumControl", e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("SpectrumControl", "### SpectrumControl onDestroy~");
        if (timer_livefeed != null) {
            timer_livefeed.cancel();
            timer_livefeed = null;
        }
        // Leaving by Back, or over USB, leaves these running; their threads would outlive the screen.
        if (timer != null) timer.cancel();
        if (timer_spec != null) timer_spec.cancel();
        if (timer_tags_autosearch != null) timer_tags_autosearch.cancel();
        if (timer_tags_search != null) timer_tags_search.cancel();
    }

    /**
     * The pattern gives 19 characters joined only by dashes, with no spaces or colons, and the
     * result becomes part of the default file name in savexml_setup.
     */
    private String getCurrentTime() {
        String strTime = DateFormat.format("yyyy-MM-dd-HH-mm-ss",
                System.currentTimeMillis()).toString();
        return strTime;
    }

    private boolean savexml_setup() {

        // Grouping is off, so 1234.5 prints as "1234.5" and not "1,234.5", and at most six
        // fractional digits are kept.
        NumberFormat f = NumberFormat.getInstance();
        f.setGroupingUsed(false);
        f.setMaximumFractionDigits(6);

        Log.d("SpectrumControl", "(save) mTraceVertexArray size =  ");
        // This object is made when the method runs and is captured by the OK listener, so changing
        // the fields while the dialog is open does not change what gets saved.
        SpectrumSetupData tmpSetup = new SpectrumSetupData();
        tmpSetup.setMeasureMode(String.valueOf(mMeasureMode));
        tmpSetup.setLiCenterFreq(mCenterFreq);
        tmpSetup.setLiSpan(mSpan);
        tmpSetup.setfRefLevel(mRefLevel);
        tmpSetup.setnScaleDiv(mScale);
        tmpSetup.setnAutoPreampMode(mAutoPreamp);
        tmpSetup.setnPreampMode(mPreamp);
        tmpSetup.setnPreamp2Mode(mPreamp2);
        tmpSetup.setnAttenuation(mAtten);
        tmpSetup.setfExternalOffset(mExoff);
        tmpSetup.setnSweepMode(mSweep);

        Log.d("SpectrumControl", "savexml_setup sweep mode = " + mSweep);

        List<String> listsetup = new ArrayList<>();
        listsetup.add(String.valueOf(mMeasureMode));
        listsetup.add(mCenterFreq);
        listsetup.add(mSpan);
        listsetup.add(mRefLevel);
        listsetup.add(mScale);
        listsetup.add(mAutoPreamp);
        listsetup.add(mPreamp);
        listsetup.add(mAtten);
        listsetup.add(mExoff);
        listsetup.add(mSweep);

        // RBW goes from Hz to MHz, so "100000" becomes "0.1". Six decimals are kept, so 100 Hz
        // becomes "0.0001". A non-numeric string throws out of this method.
        double fVal = Double.parseDouble(mRBW) / 1E6;
        String strTmp = f.format(fVal);
        listsetup.add(strTmp);
        tmpSetup.setnRBW(strTmp);

        // Converted the same way as RBW, so the default "0" is written as "0".
        fVal = Double.parseDouble(mVBW) / 1E6;
        String strTmp1 = f.format(fVal);
        listsetup.add(strTmp1);
        tmpSetup.setnVBW(strTmp1);

        Log.d("SpectrumControl", "savexml(after) mAtten = " + mAtten + " / mExtOff = " + mExoff + " / mRBW = " + strTmp + " / mVBW = " + strTmp1);

        listsetup.add(String.valueOf(mPowerLimit_current));
        tmpSetup.setLimit(String.valueOf(mPowerLimit_current));

        // tmpSetup already received the second preamp mode above, so only the list changes for a
        // CA5G target, where it gains one more entry.
        if (mTargetType.equals("CA5G")) {
            listsetup.add(mPreamp2);
            tmpSetup.setnPreamp2Mode(mPreamp2);
        }

        LayoutInflater li = LayoutInflater.from(mContext);
        View promptsView = li.inflate(R.layout.savedialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        alertDialogBuilder.setView(promptsView);

        TextView tv_savetitle = (TextView) promptsView.findViewById(R.id.tv_savedlgTitle);
        tv_savetitle.setTypeface(robo_bold);

        final EditText et_save = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        et_save.setTypeface(robo_medium);
        // "Setup_" plus the 19-character time gives a 25-character default, so typing five more
        // characters reaches the 30-character warning below.
        et_save.setText("Setup_" + getCurrentTime());

        // The dialog cannot be dismissed by touching outside it; it closes only through OK or
        // Cancel.
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                String filename = et_save.getText().toString();

                                // Assigned before the checks, so an empty or rejected name is
                                // still stored in the field.
                                mSetupFilename = filename;


                                // AlertDialog closes after a builder button's listener returns, so
                                // a rejected name shows only the toast and the user has to open
                                // the dialog again.
                                if (filename == null || filename.equals("")) {
                                    Toast.makeText((SpectrumControl) SpectrumControl.this,
                                             R.string.mapsactivity_toast_save_filenameNull,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // A slash would put a directory into the name, so such names are
                                // refused here.
                                if (filename.contains("/")) {
                                    Toast.makeText((SpectrumControl) SpectrumControl.this,
                                            R.string.mapsactivity_toast_save_filenameErr,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                WriteXml writexml = new WriteXml(filename, 1);
                                Log.d("SpectrumControl", "sc result poor = ");
                                // The boolean result only decides which toast is shown.
                                boolean savefile = writexml.writeToXml_Setup(tmpSetup);
                                if (savefile) {
                                    Toast.makeText((SpectrumControl) SpectrumControl.this,
                                            R.string.filesaveok,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText((SpectrumControl) SpectrumControl.this,
                                            R.string.filesaveFail,
                                            Toast.LENGTH_SHORT).show();
                                }

                            }
                        })
                .setNegativeButton(R.string.dlg_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });

        // The watcher is added after the default text is set, so it is not triggered by that text.
        // Edits happen only after show(), when getButton returns the real button.
        final AlertDialog alertDialog = alertDialogBuilder.create();
        et_save.addTextChangedListener(new TextWatcher() {
            String input_Text;

            @Override
            public void afterTextChanged(Editable arg0) {
                Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                String s = et_save.getText().toString();

                // An empty field turns OK off, so the empty-name check in the listener is reached
                // only if text is cleared without this callback firing.
                if (s.length() > 0) {
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                input_Text = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a warning: the text is not cut, and the toast appears again on every change
                // while the length is 30 or more.
                if (s.toString().length() >= 30) {
                    Toast.makeText(mContext, R.string.mapdowndialog_filenamelimit,
                            Toast.LENGTH_LONG).show();
                }
            }

        });
        alertDialog.show();
        // True means the dialog was shown, not that a file was saved; the save result is reported
        // later by toast. A non-numeric RBW or VBW throws before this point, so the dialog is
        // never shown.
        return true;
    }


}
