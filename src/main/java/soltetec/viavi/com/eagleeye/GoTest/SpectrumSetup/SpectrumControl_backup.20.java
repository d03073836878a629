/*
 * Holds a spectrum analyzer's setup values (frequencies, levels, preamp, TDD gating, limit lines,
 * min/max traces) and the links to the instrument, which is reached over USB through a DeviceTask
 * or over sockets chosen by mTargetType. On pause it closes the USB task or the CA5G/ONA sockets,
 * writes every setup value to the default shared preferences and cancels the min/max timer. On
 * stop it closes the CA4G wifi socket after sending it a 0x85 packet. savexml_setup copies the
 * current values into a SpectrumSetupData and writes it through WriteXml under a name the user
 * types. loadxml_setup lists the xml files in the config directory, shows the parsed values of the
 * chosen one, and on confirm over wifi applies it with a LoadSetupTask for CA5G/ONA or a ten-field
 * array for CA4G.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.app.Activity;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketServerService;
import soltetec.viavi.com.eagleeye.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.GoTest.WriteXml;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class SpectrumControl_backup extends Activity {
	final Context mContext = this;
	private Timer timer_minmax;
	private Timer timer_spec;

	/**** Spectrum Setup Value *****/
	private int mPowerLimit_current = -50;
	/**
	 * The three per-measurement limits and their enable flags below go to preferences under the
	 * limitline_* keys, with values stored as strings.
	 */
	private int mPowerLimit_rssi = 0;
	private int mPowerLimit_chp = 0;
	private int mPowerLimit_peak = 0;
	/**
	 * Stored as the string "measuremode" and also the first value put into the setup list on save.
	 */
	private int mMeasureMode = 0;
	/**
	 * Held in Hz: onPause divides by 1,000,000 before saving, so the default 1.0f becomes 0.000001
	 * MHz, which the 0.001 floor then raises to 0.001.
	 */
	private float mMeasureBW = 1.0f;

	private boolean isPowerLimit_line_rssi = true;
	private boolean isPowerLimit_line_chp = true;
	private boolean isPowerLimit_line_peak = true;

	/**
	 * Saved under "sweepmode", and copied into mSweep on pause for the "mSweepMode" key.
	 */
	private int mSweepMode = 0;

	/**
	 * Saved as "trackingpos" together with its frequency string mTrackingPosFreq.
	 */
	private int mTrackingPos = 250;
	private String mTrackingPosFreq = "";
	private boolean mMin_graph = false;
	private boolean mMax_graph = false;
	/**
	 * Saved as the "traceRefreshTime" preference.
	 */
	private int mMinMax_interval = 10;
	
	/**
	 * The frequency strings are saved to preferences as they are; only mCenterFreq and mSpan also
	 * go into setup files.
	 */
	private String mCenterFreq = "";
	private String mStartFreq = "";
	private String mStopFreq = "";
	private String mSpan = "";
	/**
	 * A numeric string in Hz: savexml_setup parses it with Double.parseDouble, so the default
	 * "100000" is written as 0.1.
	 */
	private String mRBW = "100000";
	private String mRefLevel = "0";
	private String mScale = "10";
	private String mAutoPreamp = "On";//On or Off
	private String mPreamp = "0";
	private String mPreamp2 = "0";
	private String mAtten = "0";
	private String mExoff = "0";//external offset
	private String mVBW = "0";
	private String mSweep = "0";

	/**
	 * Used only when the target is CA4G over wifi; onStop sends it 0x85 and closes it.
	 */
	private SocketClient ssocket = null;
	private String mTargetType = "CA4G";
	/**
	 * The 5G client and server sockets serve the CA5G and ONA targets and are closed in onPause.
	 */
	private SocketClient5G ssocket5G = null;
	private SocketServerService m_sockserver5G = null;

	/**
	 * Set to null in onStop for every target other than CA4G.
	 */
	SpectrumSetupData m_specData = new SpectrumSetupData();//spectrum data setting
	private ArrayList<String> mSpectrumSpec;
	/**
	 * Cleared in onPause for CA5G/ONA and in onStop for wifi links.
	 */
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
	/**
	 * Cleared in onStop.
	 */
	private boolean isRetrying;
	
	private String mSetupFilename;
	/**
	 * Pairs a setup file's name with its formatted last-modified time; the load dialog shows only
	 * the name.
	 */
	private class FileItem {
		private String name;
		private String date;
		
		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDate() {
			return this.date;
		}

		public void setDate(String date) {
			this.date = date;
		}
		
		public FileItem(String name, String date) {
			this.name = name;
			this.date = date;
		}
		
	}
	private String mRoot;
	private String mLoadFilename;
	/**
	 * Emptied and refilled by each loadxml_setup call, newest file first.
	 */
	ArrayList<FileItem> mFileArray;
	
	Typeface robo_bold = null;
	Typeface robo_medium = null;

	BroadcastReceiver mUsbReceiver;

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("SpectrumControl", "# onPause()");
		// An unset mConType is treated as a non-usb connection.
		if("usb".equals(mConType)){
			// The close, the null reset and the unregister run in one try, so an exception from
			// close skips the unregister and is only logged.
			try{
				deviceTask.close();
				deviceTask = null;
				unregisterReceiver(mUsbReceiver);
				Log.d("SpectrumControl", "[USB Receiver] unregisterReceiver.");
			}catch(Exception e){
				Log.e("SpectrumControl", e.toString());
			}
		}else{
			// The 5G sockets are closed for CA5G and ONA targets only; a CA4G socket stays open
			// until onStop.
			if(mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
				isConnected = false;
				if(ssocket5G!=null){
					Log.d("SpectrumControl","socket ssocket5G stop - onPause()");
					try {
						// Waits 100 ms before the liveness check; the client socket is closed and
						// dropped only if it is still alive, otherwise the reference is kept.
						Thread.sleep(100);
					} catch (Exception e) {
					}
					if(ssocket5G.isAlive()){
						Log.d("SpectrumControl","socket ssocket5G close socket! - onPause()");
						ssocket5G.setConnected(false);
						ssocket5G.closeSocket();
						ssocket5G=null;
					}
				}
				// The server socket is closed whenever it exists, whether or not the client was
				// alive.
				if(m_sockserver5G!=null){
					m_sockserver5G.closeSocket();
					m_sockserver5G = null;
					Log.d("SpectrumControl","m_sockserver5G close socket!");
				}
			}
		}

		// save to shared preference
		float mMeasureBW_pause = (float) mMeasureBW / 1000000.0f;
		Log.d("SpectrumControl", "onPause measure mMeasureBW_pause = " + mMeasureBW_pause + " / " + mMeasureBW);
		// Rounds to six decimals, e.g. 5,000,000 Hz becomes 5.0 MHz and 1,234,567 Hz becomes
		// 1.234567 MHz.
		mMeasureBW_pause = Math.round(mMeasureBW_pause * 1000000.0f)/1000000.0f;
		// Any value under 0.001 MHz, including zero or a negative width, is saved as 0.001.
		if(mMeasureBW_pause<0.001f)	mMeasureBW_pause = 0.001f;

		
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor mEdit1 = SP.edit();
		mEdit1.putString("measuremode", String.valueOf(mMeasureMode));
		Log.d("SpectrumControl", "onPause mMeasureBW_pause = " + mMeasureBW_pause);
		// The key is spelled masureBW; anything reading this value must use that exact key.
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
		// mSweep is overwritten from the sweep mode, so "mSweepMode" and "sweepmode" always hold
		// the same number.
		mSweep = String.valueOf(mSweepMode);
		mEdit1.putString("mSweepMode", mSweep);
		// apply() writes in the background, so the values are committed to disk after onPause
		// returns.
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
		Log.d("SpectrumControl", "#tdd onPause mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);

		// The min/max timer is stopped only after the preferences are written, and nulled so a
		// later start makes a new one.
		if(timer_minmax!=null){
			timer_minmax.cancel();
			timer_minmax = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("SpectrumControl", "### SpectrumControl onStop()~");
		// Cleared first, before any socket work that might throw.
		isRetrying = false;
		/* close socket */
		try{
			// A null mConType throws here; the catch only logs it, and the target-type cleanup
			// below is then skipped too.
			if(mConType.equals("wifi")){
				isConnected = false;
				if(mTargetType.equals("CA4G")){
					if(timer_spec!=null){
						timer_spec.cancel();
						timer_spec = null;
					}
					if (ssocket != null) {
						if(ssocket.isAlive()){
							// Sends command 0x85 with no payload before closing, then closes only
							// if the socket survived the send.
							ssocket.sendString((byte)0x85, null);
							if(ssocket.isAlive())	ssocket.closeSocket();
						}
						ssocket = null;
					}
				}
			}
			// For CA5G/ONA targets the spectrum list is emptied and the setup data dropped, so a
			// restart must rebuild them.
			if(!mTargetType.equals("CA4G")){
				mSpectrumSpec.clear();
				m_specData = null;
			}
		}catch(Exception ex){
			Log.e("SpectrumControl", "onStop() Exception");
			Log.e("SpectrumControl", ex.toString());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("SpectrumControl", "### SpectrumControl onDestroy~");
	}

	/**
	 * Yields year-month-day-hour-minute-second joined by dashes; it has no slash, so the default
	 * name passes the save dialog's "/" check.
	 */
	private String getCurrentTime(){
		return DateFormat.format("yyyy-MM-dd-HH-mm-ss", System.currentTimeMillis()).toString();
	}
	

	/**
	 * Builds two parallel copies of the current setup: the SpectrumSetupData tmpSetup, which
	 * writeToXml_Setup receives, and the string list listsetup in the same field order.
	 */
	private boolean savexml_setup() {
		NumberFormat f = NumberFormat.getInstance(Locale.US);
		f.setGroupingUsed(false);
		f.setMaximumFractionDigits(6);
        Log.d("SpectrumControl", "(save) mTraceVertexArray size =  ");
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
		final List<String> listsetup = new ArrayList<String>();
		listsetup.add(String.valueOf(mMeasureMode));
		listsetup.add(mCenterFreq);
		listsetup.add(mSpan);
		listsetup.add(mRefLevel);
		listsetup.add(mScale);
		listsetup.add(mAutoPreamp);
		listsetup.add(mPreamp);
		listsetup.add(mAtten);
		listsetup.add(mExoff);
		
		// Converts Hz to MHz for the file, so "100000" becomes "0.1". Grouping is off so large
		// values get no separators. The US-locale NumberFormat writes a dot and keeps up to six
		// fractions, so 1 Hz is kept. A non-numeric mRBW or mVBW throws NumberFormatException.
		double fVal = Double.parseDouble(mRBW) / 1000000;
		String strTmp = f.format(fVal);
		listsetup.add(strTmp);
		tmpSetup.setnRBW(strTmp);
		
		fVal = Double.parseDouble(mVBW) / 1000000;
		String strTmp1 = f.format(fVal);
		listsetup.add(strTmp1);
		tmpSetup.setnVBW(strTmp1);
		Log.d("SpectrumControl", "savexml(after) mAtten = " + mAtten + " / mExtOff = " + mExoff + " / mRBW = "
				+ strTmp + " / mVBW = " + strTmp1);
		// The limit is stored as a string such as "-50".
		listsetup.add(String.valueOf(mPowerLimit_current));
		tmpSetup.setLimit(String.valueOf(mPowerLimit_current));
		// Preamp2 is added to the list only for CA5G, while tmpSetup already received it above for
		// every target.
		if(mTargetType.equals("CA5G")){
			listsetup.add(mPreamp2);
			tmpSetup.setnPreamp2Mode(mPreamp2);
		}

		LayoutInflater li = LayoutInflater.from(mContext);
		View promptsView = li.inflate(R.layout.savedialog, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mContext,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		alertDialogBuilder.setView(promptsView);
		
		TextView tv_savetitle = (TextView)promptsView.findViewById(R.id.tv_savedlgTitle);
		tv_savetitle.setTypeface(robo_bold);
		
		final EditText et_save = (EditText) promptsView
				.findViewById(R.id.editTextDialogUserInput);
		et_save.setTypeface(robo_medium);
		// Prefills a name like Setup_ followed by the current time, so OK is enabled from the
		// start.
		et_save.setText("Setup_" + getCurrentTime());
		  
		alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String filename = et_save.getText().toString();
						// Stored before validation, so a rejected name is kept in mSetupFilename
						// as well.
						mSetupFilename = filename;
						// An empty name only shows a toast; the dialog still closes, as
						// AlertDialog buttons dismiss after their click.
						if(filename==null || filename.equals("")){
				        	Toast.makeText(SpectrumControl_backup.this, R.string.mapsactivity_toast_save_filenameNull, Toast.LENGTH_SHORT).show();
						}else{
							// A name containing "/" is refused, which keeps the file inside
							// WriteXml's target folder rather than in a subpath.
							if(filename.contains("/")){
					        	Toast.makeText(SpectrumControl_backup.this, R.string.mapsactivity_toast_save_filenameErr, Toast.LENGTH_SHORT).show();
								return;
							}else{
								WriteXml writexml = new WriteXml(filename, 1);
								Log.d("SpectrumControl", "sc result poor = ");
								// Mode 1 in WriteXml together with writeToXml_Setup writes
								// tmpSetup; the returned flag chooses the success or failure
								// toast.
								boolean savefile = writexml.writeToXml_Setup(tmpSetup);
								if(savefile){
									Toast.makeText(SpectrumControl_backup.this,R.string.filesaveok,Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(SpectrumControl_backup.this,R.string.filesaveFail,Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}).setNegativeButton(R.string.dlg_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

		// create alert dialog
		final AlertDialog alertDialog = alertDialogBuilder.create();
		et_save.addTextChangedListener(new TextWatcher(){
			String input_Text;
			  public void onTextChanged(CharSequence s, int start, int before, int count) {
			    // From 30 characters onward a toast appears on every edit, but the text is not
			    // cut.
			    if(s.toString().length()>=30){
					Toast.makeText(mContext,R.string.mapdowndialog_filenamelimit,Toast.LENGTH_LONG).show();
			    }
			  }
			  public void afterTextChanged(Editable arg0) {
		         // getButton returns the button only after show(); the watcher fires on user edits
		         // after show(), so the lookup works then.
		         Button button = (((AlertDialog) alertDialog).getButton(DialogInterface.BUTTON_POSITIVE));
		         String s = et_save.getText().toString();
		         // OK is disabled while the field is empty, which backs up the empty-name check in
		         // onClick.
		         if (s.length() > 0)
		         {
		             button.setEnabled(true);
		         }
		         else
		         {
		             button.setEnabled(false);
		         }
			  }
			  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		          input_Text = s.toString();
			  }
		});
		// show it
		alertDialog.show();

	    // Returns true as soon as the dialog is shown; the save result is reported only through
	    // toasts.
	    return true;
	}
	private boolean loadxml_setup() {// used for spectrum load
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
	    builderSingle.setTitle("Select One Name:-");
        // Cleared first so repeated loads do not list the same file twice.
        mFileArray.clear();
        mRoot = EagleeyeUtils.PATH_EAGLE_CONFIG;
		try {
			Log.d("SpectrumControl", "mRoot = " + mRoot);
			File directory = new File(mRoot);
			// Creates the config directory if needed, so a first load finds an empty list instead
			// of a missing folder.
			if (!directory.exists()) {
				directory.mkdirs();
			}
			File[] fileArray = directory.listFiles();
			// Sorts by last-modified time, newest first, and the list order follows.
			Arrays.sort(fileArray, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
			Log.d("SpectrumControl", "fileArray.length = " + fileArray.length);
			java.text.DateFormat df = new SimpleDateFormat("EEE, MMM d, yyyy HH:mm:ss");
			for (File aFlist : fileArray) {
			    String filename = aFlist.getName();
			    String file_date = df.format(new Date(aFlist.lastModified()));
			    // Only files with the xml extension are listed; other files in the folder are
			    // ignored.
			    if(EagleeyeUtils.getExtension(aFlist.getName()).equals("xml")){
					FileItem fileitem = new FileItem(filename, file_date);
				    mFileArray.add(fileitem);	    	
			    }
			}
		} catch (Exception e) {
			e.getStackTrace();
		}			
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
	            this,
	            android.R.layout.select_dialog_singlechoice);
	    // Adapter positions match mFileArray positions, so a clicked index maps back to its
	    // FileItem.
	    for(int i=0;i<mFileArray.size();i++){
	    	 arrayAdapter.add(mFileArray.get(i).getName());
	    }
	    builderSingle.setNegativeButton("cancel",
	            new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            });

	    builderSingle.setAdapter(arrayAdapter,
	            new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {
						final String strName = arrayAdapter.getItem(which);
						mLoadFilename = strName;
						SpectrumSetupParser specSetupParser = new SpectrumSetupParser();
						// Parsed here only to build the preview text; nothing is applied until the
						// inner OK is pressed.
						SpectrumSetupData tmpSpecData = specSetupParser.parsing(mRoot + "/" + mLoadFilename);
						String value = "\n Frequency: "+tmpSpecData.getLiCenterFreq()+"\n";
						value += " Span: "+tmpSpecData.getLiSpan()+"\n";
						value += " Reference Level: "+tmpSpecData.getfRefLevel()+"\n";
						value += " Scale: "+tmpSpecData.getnScaleDiv()+"\n";
						// The auto preamp line is shown only for non-CA4G targets.
						if(!mTargetType.equals("CA4G"))	value += " Auto Preamp: "+tmpSpecData.getnAutoPreamp()+"\n";
						value += " Preamp1: "+tmpSpecData.getnPreampMode()+"\n";
						value += " Attenuation: "+tmpSpecData.getnAttenuationMode()+"\n";
						value += " RBW: "+tmpSpecData.getnRBW()+"\n";
						value += " VBW: "+tmpSpecData.getnVBW()+"\n";
						AlertDialog.Builder builderInner = new AlertDialog.Builder(SpectrumControl_backup.this);
		                builderInner.setTitle("Selected setup file: ");
		                builderInner.setMessage(strName + value);
		                builderInner.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
		                	@Override
		                    public void onClick(DialogInterface dialog,int which) {
		                        dialog.dismiss();
		        				// Only wifi connections apply the file; on any other link OK just
		        				// closes the dialog.
		        				if(mConType.equals("wifi")){
		        					if(mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
		        						LoadSetupTask lTask = new LoadSetupTask();
		    							lTask.execute();
		        					}else{
		        						// For CA4G the file is parsed again with a fresh parser,
		        						// whose getters supply the values to send.
		        						SpectrumSetupParser specSetupParser = new SpectrumSetupParser();
		                				specSetupParser.parsing(mRoot + "/" + mLoadFilename);
		                				Log.d("SpectrumControl","send setup filename = " + mRoot + "/" + mLoadFilename);
		                				String strFreq = specSetupParser.getCenterFreq();
		                				String strSpan = specSetupParser.getSpan();
		                				String strRefLevel = specSetupParser.getRefLevel();
		                				String strScale = specSetupParser.getScale();
		                				String strAutoPreamp = specSetupParser.getAutoPreamp();
		                				String strPreamp = specSetupParser.getPreamp1();
										String strAtten = specSetupParser.getAtten();
										String strExtOffset = specSetupParser.getExtOffset();
		                				// The file holds RBW and VBW in MHz; multiplying by
		                				// 1,000,000 turns "0.1" into 100000, and String.valueOf
		                				// renders it with a decimal point, as "100000.0".
		                				double fTmp = Double.parseDouble(specSetupParser.getRBW()) * 1000000;
		                				String strRBW = String.valueOf(fTmp);
		                				fTmp = Double.parseDouble(specSetupParser.getVBW()) * 1000000;
		                				String strVBW = String.valueOf(fTmp);
		                				// The packet fields follow this order: frequency, span,
		                				// reference level, scale, auto preamp, preamp,
		                				// attenuation, external offset, RBW, VBW.
		                				String[] strCmdArray = {strFreq, strSpan, strRefLevel, strScale,
		                						strAutoPreamp, strPreamp, strAtten, strExtOffset, strRBW, strVBW};
		                				sendCA4GSetupPacket(strCmdArray);
		        					}
		            			}
		                    }
		                });
		                builderInner.show();
	                }
	            });
	    builderSingle.show();
	    return true;
	}/* Load Setup */
}
