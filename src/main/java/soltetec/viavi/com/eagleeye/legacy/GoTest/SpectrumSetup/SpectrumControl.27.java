package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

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
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketClient;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketServerService;
import soltetec.viavi.com.eagleeye.legacy.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.legacy.GoTest.WriteXml;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum_control;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

/**
 * Activity that holds the spectrum settings, mostly as strings. It persists them to the default
 * shared preferences on pause and saves or loads them as setup XML files.
 */
public class SpectrumControl extends AppCompatActivity {

    private ChartService_spectrum_control mService;
    Typeface robo_bold;
    Typeface robo_medium;
    private Thread specThread;
    TextView tv_limit_value;
    final Context mContext = this;

    private int mPowerLimit_current = -50;
    private int mPowerLimit_rssi = 0;
    private int mPowerLimit_chp = 0;
    private int mPowerLimit_peak = 0;
    private int mMeasureMode = 0;

    private float mMeasureBW = 1f;
    private boolean isPowerLimit_line_rssi = true;
    private boolean isPowerLimit_line_chp = true;
    private boolean isPowerLimit_line_peak = true;

    private int mSweepMode = 0;   //0:normal / 1:Fast

    private int mTrackingPos = 250;
    private String mTrackingPosFreq = "";
    private boolean mMin_graph = false;
    private boolean mMax_graph = false;
    private int mMinMax_interval = 10;

    /**
     * Kept as strings. mRBW and mVBW must parse as doubles because savexml_setup divides them.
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
    private String mSweep = "0";

    private SocketClient ssocket = null;

    private String mTargetType = "CA4G";   //default target type

    private SocketClient5G ssocket5G = null;
    private SocketServerService m_sockserver5G = null;

    private Timer timer_spec;
    private Timer timer_minmax;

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

    private String mConType;
    private DeviceTask deviceTask;
    private boolean isRetrying;
    private String mSetupFilename;
    private String mRoot;
    private String mLoadFilename;
    ArrayList<FileItem> mFileArray;
    BroadcastReceiver mUsbReceiver;

    /**
     * Name and formatted modification date of one setup file in the load list.
     */
    private class FileItem{
        private String name;
        private String date;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
        public FileItem(String f_name, String f_date) {
            this.name = f_name;
            this.date = f_date;
        }
    }

    /**
     * Closes the USB connection, or the CA5G and ONA sockets, then writes the current settings to
     * preferences.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("SpectrumControl", "# onPause()");

        // All USB teardown steps share one try block. An exception in any step skips the remaining
        // steps and is only logged.
        if (mConType.equals("usb")) {
            try {
                Log.d("SpectrumControl", "#tmc onpause close");
                deviceTask.close();
                deviceTask = null;
                specThread.interrupt();
                unregisterReceiver(mUsbReceiver);
                Log.d("SpectrumControl", "[USB Receiver] unregisterReceiver.");

            } catch (Exception e) {
                Log.e("SpectrumControl", e.toString());
            }

        } else {

            if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {
                isConnected = false;
                if (ssocket5G != null) {
                    try {
                        // Short pause before checking the 5G client, and an interrupt during it is
                        // ignored. The client is closed and cleared only while it is alive;
                        // otherwise the reference is kept.
                        Thread.sleep(100);
                    }catch(Exception e){}
                    if (ssocket5G.isAlive())
                    {
                        Log.d("SpectrumControl", "socket ssocket5G close socket! - onPause()");
                        ssocket5G.setConnected(false);
                        ssocket5G.closeSocket();
                        ssocket5G = null;
                    }
                }
                // The 5G server socket is closed whenever it exists, whether or not the client was
                // alive.
                if (m_sockserver5G != null) {
                    m_sockserver5G.closeSocket();
                    m_sockserver5G = null;
                    Log.d("SpectrumControl", "m_sockserver5G close socket!");
                }
            }
        }


        // Stored scaled down by 1,000,000, rounded to six decimals and floored at 0.001. With the
        // default mMeasureBW of 1 the result is 0.000001, so 0.001 is saved; 5,000,000 is saved as
        // 5.0.
        float measbw_pause = mMeasureBW/1000000.0f;
        Log.d("SpectrumControl", "onPause measure mMeasureBW_pause = " + measbw_pause + " / " + mMeasureBW);
        measbw_pause = (float)Math.round(measbw_pause*1000000.0f)/1000000.0f;
        if (measbw_pause < 0.001f)
            measbw_pause = 0.001f;

        SharedPreferences sp_pause;
        sp_pause = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        SharedPreferences.Editor editor_pause = sp_pause.edit();

        editor_pause.putString("measuremode",String.valueOf(mMeasureMode));
        Log.d("SpectrumControl", "onPause mMeasureBW_pause = " + measbw_pause);
        // The key is "masureBW" as written. Anything reading this value back must use the same
        // spelling.
        editor_pause.putString("masureBW",String.valueOf(measbw_pause));

        editor_pause.putBoolean("limitline_rssi_enable",isPowerLimit_line_rssi);
        editor_pause.putBoolean("limitline_chp_enable",isPowerLimit_line_chp);
        editor_pause.putBoolean("limitline_peak_enable",isPowerLimit_line_peak);
        editor_pause.putString("limitline_rssi_value",String.valueOf(mPowerLimit_rssi));
        editor_pause.putString("limitline_chp_value",String.valueOf(mPowerLimit_chp));
        editor_pause.putString("limitline_peak_value",String.valueOf(mPowerLimit_peak));

        editor_pause.putBoolean("min_trace",mMin_graph);
        editor_pause.putBoolean("max_trace",mMax_graph);
        editor_pause.putString("traceRefreshTime",String.valueOf(mMinMax_interval));

        editor_pause.putString("sweepmode",String.valueOf(mSweepMode));
        editor_pause.putString("trackingpos",String.valueOf(mTrackingPos));
        editor_pause.putString("trackingposFreq", mTrackingPosFreq);
        Log.d("SpectrumControl", "onPause trackingposFreq = " + mTrackingPosFreq);

        //tdd param
        editor_pause.putString("tdd_stdsignal", String.valueOf(mTDD_StdSignal));
        editor_pause.putString("tdd_span", mTDD_Span);
        editor_pause.putString("tdd_gate_delay", mTDD_GateDelay);
        editor_pause.putString("tdd_gate_length", mTDD_GateLength);
        editor_pause.putString("tdd_gate_period", mTDD_GatePeriod);
        editor_pause.putBoolean("tdd_seq_enable", mTDD_SeqPopEnabled);
        editor_pause.putBoolean("tdd_gatedsweep", mTDD_isGatedSweepOn);
        Log.d("SpectrumControl", "onPause mTDD_Span = " + mTDD_Span);
        Log.d("SpectrumControl", "onPause mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);

        editor_pause.putString("mRefLevel", mRefLevel);
        editor_pause.putString("mScale", mScale);
        editor_pause.putString("mCenterFreq",mCenterFreq);
        editor_pause.putString("mStartFreq",mStartFreq);
        editor_pause.putString("mStopFreq",mStopFreq);
        editor_pause.putString("mSpan", mSpan);
        Log.d("SpectrumControl", "onPause mSpan = " + mSpan);

        editor_pause.putString("mRBW", mRBW);
        editor_pause.putString("mVBW", mVBW);

        editor_pause.putString("mPreamp", mPreamp);
        editor_pause.putString("mAtten", mAtten);
        // mSweep is refreshed only here, so savexml_setup writes the sweep mode as of the last
        // pause, or "0" if no pause has happened yet.
        mSweep = String.valueOf(mSweepMode);
        editor_pause.putString("mSweepMode", mSweep);

        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor_pause.apply();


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

        // Only the min/max timer is stopped on pause. timer_spec is cancelled in onStop, and only
        // for the Wi-Fi CA4G case.
        if (timer_minmax != null) {
            timer_minmax.cancel();
            timer_minmax = null;
        }
    }

    /**
     * Clears isRetrying. For a Wi-Fi CA4G target it also stops the spectrum timer and closes the
     * socket.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d("SpectrumControl", "### SpectrumControl onStop()~");
        isRetrying = false;

        try{
            if(mConType.equals("wifi")) {
                isConnected = false;

                if(mTargetType.equals("CA4G")) {

                    if(timer_spec != null) {
                        timer_spec.cancel();
                        timer_spec = null;
                    }

                    if(ssocket != null) {
                        if (ssocket.isAlive()) {
                            // Sends the one-byte command 0x85 with no payload before closing.
                            // Aliveness is checked again before closeSocket. The reference is
                            // dropped even if the socket was already dead.
                            ssocket.sendString((byte) 0x85, null);

                            if (ssocket.isAlive()) {
                                ssocket.closeSocket();
                            }
                        }
                        ssocket = null;
                    }
                }
            }

            // For every target other than CA4G, the spec list is emptied and m_specData becomes
            // null, whatever the connection type.
            if(!mTargetType.equals("CA4G")) {
                mSpectrumSpec.clear();
                m_specData = null;
            }

        }
        catch(Exception e){
            Log.e("SpectrumControl", "onStop() Exception");
            Log.e("SpectrumControl", e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("SpectrumControl", "### SpectrumControl onDestroy~");
    }

    /**
     * Only dashes separate the fields, so the result can sit inside a file name. It follows
     * "Setup_" in the default save name.
     */
    private String getCurrentTime()
    {
        Long current = System.currentTimeMillis();
        CharSequence cs = DateFormat.format("yyyy-MM-dd-HH-mm-ss", current);
        String cur = cs.toString();
        return cur;
    }

    /**
     * Captures the current settings into a SpectrumSetupData, then asks for a file name and writes
     * them as setup XML once confirmed. The snapshot is taken before the dialog opens, so later
     * changes are not included.
     */
    private boolean savexml_setup()
    {
        // Grouping is off, so large values carry no thousands separator.
        NumberFormat f = NumberFormat.getInstance();
        f.setGroupingUsed(false);

        Log.d("SpectrumControl", "(save) mTraceVertexArray size =  ");

        SpectrumSetupData tmpData_s = new SpectrumSetupData();
        List<String> savearray_s = new ArrayList<String>();
        tmpData_s.setMeasureMode(String.valueOf(mMeasureMode));
        savearray_s.add(String.valueOf(mMeasureMode));

        tmpData_s.setLiCenterFreq(mCenterFreq);
        savearray_s.add(mCenterFreq);
        tmpData_s.setLiSpan(mSpan);
        savearray_s.add(mSpan);
        tmpData_s.setfRefLevel(mRefLevel);
        savearray_s.add(mRefLevel);
        tmpData_s.setnScaleDiv(mScale);
        savearray_s.add(mScale);
        tmpData_s.setnAutoPreampMode(mAutoPreamp);
        savearray_s.add(mAutoPreamp);
        tmpData_s.setnPreampMode(mPreamp);
        savearray_s.add(mPreamp);
        tmpData_s.setnPreamp2Mode(mPreamp2);
        tmpData_s.setnAttenuation(mAtten);
        savearray_s.add(mAtten);
        tmpData_s.setfExternalOffset(mExoff);
        savearray_s.add(mExoff);
        tmpData_s.setnSweepMode(mSweep);
        savearray_s.add(mSweep);
        Log.d("SpectrumControl", "savexml_setup sweep mode = " + mSweep);

        // RBW and VBW are saved divided by 1,000,000. By default the formatter keeps at most three
        // fraction digits, so "100000" becomes "0.1" but "100" becomes "0". It also follows the
        // default locale, which decides the decimal separator.
        String m_rbw = f.format(Double.parseDouble(mRBW)/1000000);
        savearray_s.add(m_rbw);
        tmpData_s.setnRBW(m_rbw);
        String m_vbw = f.format(Double.parseDouble(mVBW)/1000000);
        savearray_s.add(m_vbw);
        tmpData_s.setnVBW(m_vbw);
        Log.d("SpectrumControl", "savexml(after) mAtten = " + mAtten + " / mExtOff = " + mExoff + " / mRBW = " + m_rbw + " / mVBW = " + m_vbw);
        savearray_s.add(String.valueOf(mPowerLimit_current));
        tmpData_s.setLimit(String.valueOf(mPowerLimit_current));

        if( mTargetType.equals("CA5G") ){
            savearray_s.add(mPreamp2);
            tmpData_s.setnPreamp2Mode(mPreamp2);
        }

        LayoutInflater li_s = LayoutInflater.from(mContext);
        View promptsView_s = li_s.inflate(R.layout.savedialog, null);

        //set AlertDialog
        AlertDialog.Builder alertDialogBuilder_s =
                new AlertDialog.Builder(mContext,5);

        alertDialogBuilder_s.setView(promptsView_s);

        TextView title_s = (TextView) promptsView_s.findViewById(R.id.tv_savedlgTitle);
        title_s.setTypeface(robo_bold);

        final EditText userInput_s = (EditText) promptsView_s.findViewById(R.id.editTextDialogUserInput);
        userInput_s.setTypeface(robo_medium);
        userInput_s.setText("Setup_" + getCurrentTime());

        // The dialog is not cancelable and closes only through its buttons.
        alertDialogBuilder_s.setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String newFilename = userInput_s.getText().toString();
                        // mSetupFilename is set before validation, so it also holds rejected
                        // names.
                        mSetupFilename = newFilename;
                        if(newFilename != null && !newFilename.equals("")) {
                            if(newFilename.contains("/") == true) {
                                Toast.makeText(SpectrumControl.this, R.string.mapsactivity_toast_save_filenameErr, Toast.LENGTH_SHORT).show();
                            } else {
                                WriteXml m_wrxml_s = new WriteXml(newFilename,1);
                                Log.d("SpectrumControl", "sc result poor = ");
                                boolean rsts = m_wrxml_s.writeToXml_Setup(tmpData_s);
                                if(rsts) {
                                    Toast.makeText(SpectrumControl.this, R.string.filesaveok, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(SpectrumControl.this, R.string.filesaveFail, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(SpectrumControl.this, R.string.mapsactivity_toast_save_filenameNull, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.dlg_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        final AlertDialog alertDialog_s = alertDialogBuilder_s.create();

        userInput_s.addTextChangedListener(new TextWatcher() {
            String input_Text;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {
                input_Text = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This only warns: the text is not cut, and the toast repeats on every change
                // while the name has 30 or more characters.
                if(s.toString().length() >= 30) {
                    Toast.makeText(mContext, R.string.mapdowndialog_filenamelimit, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // the save button is only enabled while a file name is entered
                Button button_s = alertDialog_s.getButton(DialogInterface.BUTTON_POSITIVE);

                // The listener runs only on edits. The button therefore starts enabled, because
                // the field is prefilled with a default name.
                if (userInput_s.getText().toString().length() <= 0) {
                    button_s.setEnabled(false);
                } else {
                    button_s.setEnabled(true);
                }
            }
        });

        // show it
        alertDialog_s.show();

        // Always returns true. The outcome of the save is reported later by toast.
        return true;
    }

    /**
     * Lists the setup XML files in the config directory and previews the chosen one. On Ok, it
     * applies that file to the connected target.
     */
    private boolean loadxml_setup()
    {
        ContextThemeWrapper themedContext_s;
        themedContext_s = new ContextThemeWrapper(this, R.style.AlertDialogTheme);
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(themedContext_s);
        builderSingle.setTitle("Select setup file:");

        // The list is rebuilt on every call, so a reopened dialog reflects the current directory.
        mFileArray.clear();

        mRoot = EagleeyeUtils.PATH_EAGLE_CONFIG;
        try {
            Log.d("SpectrumControl", "mRoot = " + mRoot);
            File fileRoot = new File(mRoot);

            if (!fileRoot.exists()){
                fileRoot.mkdirs();
            }

            // listFiles returns null if the path is not a readable directory. Arrays.sort then
            // throws, the catch swallows it, and the dialog shows an empty list. On any other
            // exception the list keeps whatever was added before it.
            File[] fileArray = fileRoot.listFiles();
            // Newest files come first, and this order carries into the dialog list.
            Arrays.sort(fileArray, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            Log.d("SpectrumControl", "fileArray.length = " + fileArray.length);

            SimpleDateFormat t = new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");
            for(File file : fileArray) {
                String f_name = file.getName();
                String f_date = t.format(new Date(file.lastModified()));
                // Only files with the xml extension are listed.
                if(EagleeyeUtils.getExtension(file.getName()).equals("xml"))
                {
                    SpectrumControl.FileItem item = new SpectrumControl.FileItem(f_name, f_date);
                    mFileArray.add(item);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);

        for(int i=0; i < mFileArray.size(); i++) {
            arrayAdapter.add(mFileArray.get(i).getName());
        }

        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The adapter was filled in mFileArray order, so which indexes both.
                final String strSelectedFilename  = arrayAdapter.getItem(which);
                mLoadFilename = strSelectedFilename;
                String value = "";

                SpectrumSetupParser m_parser = new SpectrumSetupParser();
                // The file is parsed here only for the preview text. It is parsed again when Ok is
                // pressed.
                SpectrumSetupData mSetup_data = m_parser.parsing(mRoot+"/"+mLoadFilename);

                value += "\n Frequency: "+mSetup_data.getLiCenterFreq()+"\n";
                value += " Span: "+mSetup_data.getLiSpan()+"\n";
                value += " Reference Level: "+mSetup_data.getfRefLevel()+"\n";
                value += " Scale: "+mSetup_data.getnScaleDiv()+"\n";
                if(!mTargetType.equals("CA4G"))
                    value += " Auto Preamp: "+mSetup_data.getnAutoPreamp()+"\n";
                if(mTargetType.equals("CA5G"))
                    value += " Preamp 1: "+mSetup_data.getnPreampMode()+"\n";
                else
                    value += " Preamp: "+mSetup_data.getnPreampMode()+"\n";
                if(mTargetType.equals("CA5G"))
                    value += " Preamp 2: "+mSetup_data.getnPreamp2Mode()+"\n";
                value += " Attenuation: "+mSetup_data.getnAttenuationMode()+"\n";
                value += " RBW: "+mSetup_data.getnRBW()+"\n";
                value += " VBW: "+mSetup_data.getnVBW()+"\n";
                if(m_parser.getLimit() != null)
                    value += " Limit: "+m_parser.getLimit()+"\n";
                else
                    value += " Limit: N/A\n";
                // A sweep mode other than "0" or "1" adds no line at all.
                if(m_parser.getSweepMode() != null) {
                    if (m_parser.getSweepMode().equals("0"))
                        value  += " Sweep Speed: Normal\n";
                    else if (m_parser.getSweepMode().equals("1"))
                        value += " Sweep Speed: Fast\n";
                }
                else
                    value += " Sweep Speed: N/A\n";

                AlertDialog.Builder builderInner = new AlertDialog.Builder(SpectrumControl.this);
                builderInner.setTitle("Select setup file: ");
                builderInner.setMessage(strSelectedFilename + value);
                Log.d("SpectrumControl", "load set values = " + value);

                builderInner.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // CA5G and ONA targets apply the saved limit locally and then run
                        // LoadSetupTask. Every other target gets the values sent through
                        // sendCA4GSetupPacket.
                        if( mTargetType.equals("CA5G") || mTargetType.equals("ONA") ) {
                            // apply the saved limit line, if any
                            SpectrumSetupParser tgtLoad = new SpectrumSetupParser();
                            tgtLoad.parsing(mRoot+"/"+mLoadFilename);

                            String limitline = tgtLoad.getLimit();
                            if(limitline != null)
                            {
                                setLimitline_enable(true);
                                // The stored limit must be an integer string, because
                                // Integer.parseInt throws otherwise.
                                mPowerLimit_current = Integer.parseInt(limitline);
                                setLimitlineValue(Integer.parseInt(limitline));
                                tv_limit_value.setText(String.valueOf(mPowerLimit_current));
                                mService.setLimitline(mPowerLimit_current);
                                setRefreshLimitLine();
                                mService.refreshChart();
                            }
                            LoadSetupTask load_ = new LoadSetupTask();
                            load_.execute();
                        } else {
                            SpectrumSetupParser m_parser = new SpectrumSetupParser();
                            m_parser.parsing(mRoot + "/" + mLoadFilename);

                            Log.d("SpectrumControl", "send setup filename = " + mRoot + "/" + mLoadFilename);

                            // The position of each value is what sendCA4GSetupPacket receives, so
                            // keep this order. RBW and VBW are scaled back up by 1,000,000,
                            // undoing the division done on save: a stored "0.1" becomes
                            // "100000.0".
                            String setValue[] = {m_parser.getCenterFreq(),
                                    m_parser.getSpan(),
                                    m_parser.getRefLevel(),
                                    m_parser.getScale(),
                                    m_parser.getAutoPreamp(),
                                    m_parser.getPreamp1(),
                                    m_parser.getAtten(),
                                    m_parser.getExtOffset(),
                                    String.valueOf(Double.parseDouble(m_parser.getRBW()) * 1000000.0),
                                    String.valueOf(Double.parseDouble(m_parser.getVBW()) * 1000000.0)};

                            sendCA4GSetupPacket(setValue);
                        }

                    }
                });
                builderInner.show();
            }
        });
        builderSingle.show();

        return true;
    }
}
