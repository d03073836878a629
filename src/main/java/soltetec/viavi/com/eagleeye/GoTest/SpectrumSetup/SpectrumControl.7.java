/*
 * Android activity that drives a spectrum analyzer target over a "wifi" or "usb" connection and
 * handles target types "CA4G", "CA5G" and "ONA". onResume registers the USB receiver, requests
 * setup, reloads shared preferences for TAGS mode, gated sweep and TDD parameters, computes the
 * tracking frequency and sets which amplifier and bandwidth controls are visible. The back key
 * walks the bottom ViewFlipper back to panel 0, and only from there closes the sockets and
 * finishes with a result. setBWValue turns a chosen RBW or VBW into a setup packet for CA4G, or
 * into text commands for the other targets. mConType, mTargetType and the view fields must be
 * assigned before onResume runs.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import java.util.Timer;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketServerService;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

public class SpectrumControl extends AppCompatActivity {
	final Context mContext = this;	
	/**
	 * Mode 2 is the case exitByBackKey checks when panel 7 has the marker popup open.
	 */
	private int mMeasureMode = 0;
	/**
	 * Measurement bandwidth in Hz. onResume reads it from the "masureBW" preference, given in MHz,
	 * and multiplies by 1e6.
	 */
	private float mMeasureBW = 1.0f;
	private float mMeasureBW_banCnt = 1f;
	/**
	 * Position as one of 500 steps across the span, with 250 as the centre; onResume turns it into
	 * mTrackingPosFreq.
	 */
	private int mTrackingPos = 250;
	private String mTrackingPosFreq = "";
	private int mMarkerPos = 0;

	/**
	 * Frequencies are held as decimal strings in Hz and parsed with Long.parseLong when the
	 * tracking frequency is computed.
	 */
	private String mCenterFreq = "100000000";
	private String mStartFreq = "9900000";
	private String mSpan = "1000000";
	private String mRBW = "100000";

	/**
	 * Inverted flag: "0" when the tdd_gatedsweep preference is on, "1" when it is off.
	 */
	private String mGatedSweepMode = "1";

	/**
	 * While true, the back key on CA5G or ONA is refused with a toast.
	 */
	private boolean isHold = false;
	
	/**
	 * Chooses the command path: CA4G uses sendEquipSetupPacket, the other targets send text
	 * commands through sendEquip5GPacket.
	 */
	private String mTargetType = "CA4G";
	
	private SocketClient5G ssocket5G = null;
	private SocketServerService m_sockserver5G = null;
	SpectrumSetupData m_specData = new SpectrumSetupData();
	
	ImageView iv_amp_atten;
	RelativeLayout rl_amp_autopreamp, rl_amp_preamp2, rl_btminfo6_autopreamp, rl_btminfo8_preamp2; 
	TextView tv_measure_tracking_value;
	
	private ViewFlipper btmFlipper;
	
	/**
	 * Values 21 to 23 on panel 1 make the back key return to the TDD panel.
	 */
	public int keypayType;

	public int activeMarkerCnt;
	public int activeMarkerNo;
	/**
	 * Indexed by activeMarkerNo and read only when activeMarkerCnt is above zero.
	 */
	public int[] isMarkerPosition;
	
	/**
	 * Selects the branch in setBWValue: 0 sets RBW, 1 sets VBW, any other value only switches the
	 * panel.
	 */
	public int mBWValue;
	private int watchdog_cnt;
	/**
	 * Decides whether exitByBackKey returns RESULT_OK or RESULT_CANCELED.
	 */
	boolean isConnected;
	boolean callSpecCtrl;
	
	private ProgressDialog USBDeviceConnectProgressDialog;
	private Timer timer;
	private int retryCnt;
 
	String STR_RBW;
	String STR_VBW;
	String STR_RBWMODE;
	String STR_VBWMODE;	
	
	private Timer timer_spec;
	private String mTDD_Span, mTDD_GateDelay, mTDD_GateLength, mTDD_GatePeriod;
	private boolean mTDD_isGatedSweepOn;
	private int mTDD_StdSignal;
	private String mConType;

	/**
	 * The first USB resume sends the setup request and sets this; later USB resumes show a spinner
	 * and return early.
	 */
	private boolean isRetrying;

	private String strCmd;
	
	private String mCA5GVer;
	
	/**
	 * Left unchanged when OperationMode is neither "0" nor "1".
	 */
	private boolean m_bSpectrumClearanceMode;
	private String mOperationMode;
	private boolean m_bTAGSMode;
	private boolean m_isTAGSModeOn;
	private String mTAGSMode;
	
	private boolean m_bRANTAGSEnable;
	private String mRANTAGSMode;
	
	private boolean m_bSSBAutoSearchRunning, m_bTAGSSearchRunning;
	ImageView iv_tags_ssbautosearch_progress, iv_tags_lte_search_progress, iv_tags_search_progress;
	RelativeLayout rl_tags_ssb_autosearch_stop, rl_bwV_tags_240k, rl_bwV_tags_120k, rl_bwV_tags_60k;
	RelativeLayout rl_tags_lte_search_stop, rl_tags_search_stop;
	TextView tv_tdd_tagssync;
	RelativeLayout rl_sepcCtl_info_markerarea;
	RelativeLayout rl_marker_popup;
	RelativeLayout rl_bwV_auto, rl_bwV_3m, rl_bwV_300k, rl_bwV_10k, rl_bwV_3k, rl_bwV_1k;

	BroadcastReceiver mUsbReceiver;

	@Override
	protected void onResume() {
		super.onResume(); 
		Log.d("SpectrumControl", "####### onResume! ");	

		// The USB receiver is registered only for USB connections; a failed registration is logged
		// and onResume goes on.
		if (mConType.equals("usb")) {
			IntentFilter filter = new IntentFilter();
	        filter.addAction("com.android.example.USB_PERMISSION");
	        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
	        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

			try {
				registerReceiver(mUsbReceiver, filter);
			} catch (Exception e) {
				Log.e("SpectrumControl", e.toString());
			}

			Log.d("SpectrumControl", "**# [USB Receiver] registerReceiver.");
		}
		
		// Over wifi the setup request goes out on every resume; over USB only while isRetrying is
		// still false.
		if (mConType.equals("wifi")) {			
			request_SpectrumSetup();
			
		} else {	
			Log.d("SpectrumControl", "#[USB]#  isRetrying = " + isRetrying);
			if (isRetrying) {
				// A cancelable progress dialog is shown, and the return skips all preference and
				// layout setup below on this resume.
				USBDeviceConnectProgressDialog = ProgressDialog.show(this, null, null, true, true);
				USBDeviceConnectProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		    	USBDeviceConnectProgressDialog.setContentView(R.layout.progress_layout);
		    	USBDeviceConnectProgressDialog.setCancelable(true);

		    	Log.d("SpectrumControl", "#[USB]#  return onResume()");	
		    	return;
		    } else {				    	
		    	Log.d("SpectrumControl", "onResume usbtmc connect");

				request_SpectrumSetup();
				isRetrying = true;
		    }
		}

		if (m_specData == null)
			m_specData = new SpectrumSetupData();

		// Connection counters and flags are reset on each resume that gets this far.
		retryCnt = 3;
		watchdog_cnt = 0;
		isConnected = false;
		callSpecCtrl = false;
		
		changeTDDLayout();

		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		mOperationMode = SP.getString("OperationMode", "0");
		Log.d("SpectrumControl", "onResume operation mode = " + mOperationMode);
		
		if (mOperationMode.equals("0")) {
			m_bSpectrumClearanceMode = false;
		} else if (mOperationMode.equals("1")) {
			m_bSpectrumClearanceMode = true;
		}
				
		mTAGSMode = SP.getString("ih_mode", "0");
		Log.d("SpectrumControl", "onResume ih mode = " + mTAGSMode);
		
		mRANTAGSMode = SP.getString("RANTAGSEnable", "true");
		if (mRANTAGSMode.equals("true")) {
			m_bRANTAGSEnable = true;
		} else {
			m_bRANTAGSEnable = false;	
		}
		Log.d("SpectrumControl", "onResume ran tags = " + mRANTAGSMode + " / " + m_bRANTAGSEnable);		
		
		// The marker area is 520 by 500. Only the TAGS branch applies these params: it aligns
		// right with margins 146 top and 106 right, and hides the generic VBW buttons. The other
		// branch hides the TAGS-only 240k, 120k and 60k buttons.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(520, 500);
		if (mTAGSMode.equals("1")) {			
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.setMargins(0, 146, 106, 0);
			
			
			m_bTAGSMode = true;
			m_isTAGSModeOn = true;
			tv_tdd_tagssync.setVisibility(View.VISIBLE);
			
			rl_bwV_auto.setVisibility(View.GONE);
			rl_bwV_3m.setVisibility(View.GONE);
			rl_bwV_300k.setVisibility(View.GONE);
			rl_bwV_10k.setVisibility(View.GONE);
			rl_bwV_3k.setVisibility(View.GONE);
			rl_bwV_1k.setVisibility(View.GONE);			
			
			rl_sepcCtl_info_markerarea.setLayoutParams(params);	
			
		} else {
			params.setMargins(0, 156, 24, 0);		
			
			
			m_bTAGSMode = false;
			m_isTAGSModeOn = false;
			tv_tdd_tagssync.setVisibility(View.GONE); 
			
			rl_bwV_tags_240k.setVisibility(View.GONE);
			rl_bwV_tags_120k.setVisibility(View.GONE);
			rl_bwV_tags_60k.setVisibility(View.GONE);		
		}

		// Every search progress icon and stop button starts hidden, whatever the mode.
		iv_tags_ssbautosearch_progress.setVisibility(View.GONE);
		rl_tags_ssb_autosearch_stop.setVisibility(View.GONE);
		rl_tags_lte_search_stop.setVisibility(View.GONE);
		iv_tags_search_progress.setVisibility(View.GONE);
		iv_tags_lte_search_progress.setVisibility(View.GONE);
		rl_tags_search_stop.setVisibility(View.GONE);
		
		// For example, a stored "1" gives 1,000,000 Hz.
		mMeasureBW = (float) (Double.parseDouble(SP.getString("masureBW","1"))*(1e6f));
		if(mSpan != null)mMeasureBW_banCnt = calTrackingBwban(mTrackingPos);	
		
		Log.d("SpectrumControl", "onResume! ----> mMeasureBW " + mMeasureBW);
		
		mTDD_isGatedSweepOn = SP.getBoolean("tdd_gatedsweep", false);
		if(mTDD_isGatedSweepOn == true) mGatedSweepMode = "0";
		else mGatedSweepMode = "1";
		
		Log.d("SpectrumControl", "tdd_gatedsweep = " + mTDD_isGatedSweepOn + " / " + mGatedSweepMode);
				
		mTDD_StdSignal = Integer.parseInt(SP.getString("tdd_stdsignal","0"));
		mTDD_GateDelay = SP.getString("tdd_gate_delay","1.3");
		mTDD_GateLength =  SP.getString("tdd_gate_length","0.7");
		mTDD_GatePeriod =  SP.getString("tdd_gate_period","10");
		
		// The default span depends on the target: "30" for CA4G and "30000000" otherwise. The
		// gated-sweep branch below works out the unit from the string's form.
		if (mTargetType.equals("CA4G"))
			mTDD_Span = SP.getString("tdd_span","30");
		else
			mTDD_Span =  SP.getString("tdd_span","30000000");
		mCA5GVer = SP.getString("FWVer", null);
		
		Log.d("SpectrumControl", "onResume! ----> GatedSweepOn " + mTDD_isGatedSweepOn);
		Log.d("SpectrumControl", "onResume! ----> mTDD_Span " + mTDD_Span);
		Log.d("SpectrumControl", "onResume! ----> mTDD_StdSignal " + mTDD_StdSignal);
		Log.d("SpectrumControl", "onResume! ----> mTDD_GateDelay " + mTDD_GateDelay);
		Log.d("SpectrumControl", "onResume! ----> mTDD_GateLength " + mTDD_GateLength);
		Log.d("SpectrumControl", "onResume! ----> mTDD_GatePeriod " + mTDD_GatePeriod);
		Log.d("SpectrumControl", "onResume! ----> mSpan " + mSpan);
		
		mTrackingPos = Integer.parseInt(SP.getString("trackingpos","250"));

		if (mTargetType.equals("CA4G")) {
			// Start plus one step of span/500 per position. For example, start 9,900,000 and span
			// 1,000,000 give a step of 2,000, so position 250 maps to 10,400,000.
			long nTrackingPos = Long.parseLong(mStartFreq) + (Long.parseLong(mSpan)/500) * mTrackingPos;
			mTrackingPosFreq = String.valueOf(nTrackingPos);
		} else {
			if (mTDD_isGatedSweepOn) {			
				long nRealVal = 0;
				
				// short span values are in MHz, longer ones already in Hz
				if (mTDD_Span.contains(".")) {
					// Examples: "30" has length 2, so it becomes 30,000,000; "30000000" has length
					// 8 and is used as is; "1.5" becomes 1,500,000; a decimal string longer than 6
					// characters is truncated and used as Hz.
					double fVal = Double.parseDouble(mTDD_Span);

					if (mTDD_Span.length() > 6) {
						nRealVal = (long) (fVal * 1);
					} else {
						nRealVal = (long) (fVal * 1000000);
					}
				} else {
					if (mTDD_Span.length() > 4) {
						nRealVal = (Long.parseLong(mTDD_Span) * 1);
					} else {
						nRealVal = (Long.parseLong(mTDD_Span) * 1000000);
					}					
				}
				
				String strTmp = String.valueOf(nRealVal);
				 
				// Gated sweep measures from the centre instead of the start. With centre
				// 100,000,000, span 30,000,000 (step 60,000) and position 300, the offset is -50,
				// so the result is 103,000,000.
				int nPosOffset = 250 - mTrackingPos;			
				long nTrackingPos = Long.parseLong(mCenterFreq) - (Long.parseLong(strTmp)/500) * nPosOffset;
				 
				Log.d("SpectrumControl", "onResume ----> mTracking Pos : " + mTrackingPos + " / mTrackingPosFreq 1" + nTrackingPos);
				mTrackingPosFreq = String.valueOf(nTrackingPos);		
			} else {
				long nTrackingPos = Long.parseLong(mStartFreq) + (Long.parseLong(mSpan)/500) * mTrackingPos;
				mTrackingPosFreq = String.valueOf(nTrackingPos);
			}
		}		

		Log.d("SpectrumControl", "onResume ----> mTracking Pos : " + mTrackingPos + " / mTrackingPosFreq 2" + mTrackingPosFreq);
		
		// Shown through EagleeyeUtils.convertToStringRepresentation, which receives the Hz value
		// as a double.
		tv_measure_tracking_value.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mTrackingPosFreq), true));
		
		Log.d("SpectrumControl", "firmware version = " + mCA5GVer);
		// For CA5G, the amplifier controls depend on EagleeyeUtils.checkCA5GFirmwareVer applied to
		// the FWVer preference. ONA always shows auto preamp and hides attenuation. Other targets
		// hide the auto preamp and preamp2 panels.
		if (mTargetType.equals("CA5G")) {
			if (EagleeyeUtils.checkCA5GFirmwareVer(mCA5GVer)) {
				rl_amp_autopreamp.setVisibility(View.VISIBLE);
				iv_amp_atten.setVisibility(View.GONE);
				rl_btminfo6_autopreamp.setVisibility(View.GONE);				
			} else {
				rl_amp_autopreamp.setVisibility(View.GONE);
				iv_amp_atten.setVisibility(View.VISIBLE);
				rl_btminfo6_autopreamp.setVisibility(View.GONE);				
			}			
		} else if (mTargetType.equals("ONA")) {
			rl_amp_autopreamp.setVisibility(View.VISIBLE);
			rl_btminfo6_autopreamp.setVisibility(View.GONE);
			iv_amp_atten.setVisibility(View.GONE);	
			rl_amp_preamp2.setVisibility(View.GONE);
			rl_btminfo8_preamp2.setVisibility(View.GONE);
		} else {
			rl_amp_autopreamp.setVisibility(View.GONE);
			rl_btminfo6_autopreamp.setVisibility(View.GONE);
			rl_amp_preamp2.setVisibility(View.GONE);
			rl_btminfo8_preamp2.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, so the default finish behaviour never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			callSpecCtrl = true;		
			exitByBackKey();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void exitByBackKey() {
		Log.d("SpectrumControl", "exitByBackKey pressed");
		
		// CA5G and ONA refuse to leave while on hold or while a TAGS search is running. Other
		// targets cancel their periodic timer_spec first, even if a later panel check keeps the
		// activity open.
		if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {
			Log.d("SpectrumControl", "exitByBackKey mTrackingPosFreq = " + mTrackingPosFreq + " / " + mTrackingPos);
			
			if (isHold) {
				Toast.makeText(SpectrumControl.this, R.string.specCtrl_toast_err_ca5g_hold, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (m_isTAGSModeOn == true) {
				if (m_bSSBAutoSearchRunning == true) {
					Toast.makeText(mContext, R.string.specCtrl_toast_ssbautosearch_running, Toast.LENGTH_SHORT).show();
					return;
				} else if (m_bTAGSSearchRunning == true) {
					Toast.makeText(mContext, R.string.specCtrl_toast_tagssearch_running, Toast.LENGTH_SHORT).show();
					return;
				}
			}
		} else {
			// stop timer
	    	if (timer_spec !=null) {
	    		timer_spec.cancel();
	    		timer_spec = null;
	    	}
		}
		
		// On panel 1, keypad types 21 to 23 go back to the TDD panel: 15 for CA5G and ONA, 14
		// otherwise.
		if (btmFlipper.getDisplayedChild() == 1) {
			if (keypayType == 21 || keypayType == 21 || keypayType == 22 || keypayType == 23) {
				if (mTargetType.equals("CA5G") || mTargetType.equals("ONA"))
					btmFlipper.setDisplayedChild(15);		
				else 
					btmFlipper.setDisplayedChild(14);
				return;
			}
		}

		// The TDD panels hand off to their own exit handlers and do not finish the activity.
		if (btmFlipper.getDisplayedChild() == 14) {
			setTDD_Exit_SCPI();
			return ;

		} else if (btmFlipper.getDisplayedChild() == 15) {
			setTDD_Exit_SCPI_Rev();
			return ;
		}
		else if( btmFlipper.getDisplayedChild()==7  ){
			// Closing the marker popup in mode 2 copies the active marker's position into
			// mMarkerPos before refreshing and returning to the main panel.
			if(mMeasureMode == 2){
				rl_marker_popup.setVisibility(View.GONE);

				disableMarkerReady();

				if (activeMarkerCnt > 0) {
					mMarkerPos = isMarkerPosition[activeMarkerNo];
				}
				
				refreshMeasureMode();
				btmFlipper.setDisplayedChild(0);
				return ;
			}
		}

		// Any other non-main panel just returns to panel 0; only a back press on panel 0 closes
		// the activity.
		if (btmFlipper.getDisplayedChild() != 0) {
			btmFlipper.setDisplayedChild(0);
			return ;
		}

		callSpecCtrl = true;		
		
		// Shutdown order: stop the live feed, cancel the timer, close the client socket, wait,
		// then close the server socket. The sleeps block the calling thread for 2 seconds without
		// a socket and about 3.4 to 3.5 seconds with one.
		if ( mTargetType.equals("CA5G") || mTargetType.equals("ONA") ) {
			isConnected = false;

			if (ssocket5G != null) {
				sendLiveFeedStopCmd();
				
				if (timer !=null) {
			    	timer.cancel();
			    	timer = null;
				}
				
				if (ssocket5G.isAlive()){
					ssocket5G.setConnected(false);				
					try {
						Thread.sleep(100);
					} catch (Exception e) {}
					ssocket5G.closeSocket();	
					ssocket5G = null;
				}
								
				try {
					Thread.sleep(1200);
				} catch (Exception e) {} 
								
				if (m_sockserver5G != null) {
					m_sockserver5G.closeSocket();	
					m_sockserver5G = null;
					Log.d("SpectrumControl", "m_sockserver5G close socket!");					
				}
	
				try {
					Thread.sleep(100);
				} catch (Exception e) {}   
	
				// This second close runs only when the socket was not alive at the first check,
				// because the alive path has already set it to null.
				if (ssocket5G != null) {
					ssocket5G.setConnected(false);					
					try {
						Thread.sleep(200);
					} catch (Exception e) {}
					ssocket5G.closeSocket();
					ssocket5G = null;
				}
			}

			try {
				Thread.sleep(2000);
			} catch (Exception e) {}			
		}
		
		// USB connections send the stop command and count as connected, so the caller gets
		// RESULT_OK. Other cases keep isConnected false and get RESULT_CANCELED.
		if (mConType.equals("usb")) {
			isConnected = true;
			sendLiveFeedStopCmd();
		}

		Intent intent = getIntent();

		if (isConnected)
			setResult(RESULT_OK, intent);
		else
			setResult(RESULT_CANCELED, intent);
		finish();
	}

	public String getBWRatio(String bwStr) {
		// Maps an index string "0" to "5" to a ratio string, for example "2" gives "0.1". Any
		// other input gives an empty string.
		String retVal = "";

		if( bwStr.equals("0") ){
			retVal = "1";
		}
		else if( bwStr.equals("1") ){
			retVal = "0.3";
		}
		else if( bwStr.equals("2") ){
			retVal = "0.1";
		}
		else if( bwStr.equals("3") ){
			retVal = "0.03";
		}
		else if( bwStr.equals("4") ){
			retVal = "0.01";
		}
		else if( bwStr.equals("5") ){
			retVal = "0.003";
		}
		return retVal;
	}
	
	public String getBWValue(String bwStr){		
		// Turns a Hz string into a label with units for text commands, for example "100000" gives
		// "100 kHz". Unlisted values give an empty string.
		String retVal = "";
		if( bwStr.equals("1000") ) retVal = "1 kHz";
		else if( bwStr.equals("3000") ) retVal = "3 kHz";
		else if( bwStr.equals("10000") ) retVal = "10 kHz";
		else if( bwStr.equals("30000") ) retVal = "30 kHz";
		else if( bwStr.equals("100000") ) retVal = "100 kHz";
		else if( bwStr.equals("300000") ) retVal = "300 kHz";
		else if( bwStr.equals("1000000") ) retVal = "1 MHz";
		else if( bwStr.equals("3000000") ) retVal = "3 MHz";
		else if( bwStr.equals("1") ) retVal = "1 Hz";
		else if( bwStr.equals("3") ) retVal = "3 Hz";
		else if( bwStr.equals("10") ) retVal = "10 Hz";
		else if( bwStr.equals("30") ) retVal = "30 Hz";
		else if( bwStr.equals("100") ) retVal = "100 Hz";
		else if( bwStr.equals("300") ) retVal = "300 Hz";
		else if( bwStr.equals("240000") ) retVal = "240 kHz";
		else if( bwStr.equals("120000") ) retVal = "120 kHz";
		else if( bwStr.equals("60000") ) retVal = "60 kHz";
		
		return retVal;
	}
	
	public void setBWValue(String value) {
		String bwValue = "";		
		switch (mBWValue) {
		case 0:		
			Log.d("SpectrumControl", "rbw m_isTAGSModeOn " + m_isTAGSModeOn + " / " + mTAGSMode + " / " + mBWValue);
			
			// "auto" sends mode "0" in a setup packet for CA4G; the other targets send text
			// commands and record "Auto" locally.
			if (value.equals("auto")) {
				if( mTargetType.equals("CA4G") ) {
					sendEquipSetupPacket("nRBWMode", "0", null);					
				} else {
					bwValue = "Auto";
					// In TAGS mode one command goes out, prefixed TAGS or RAN depending on
					// m_bRANTAGSEnable. Otherwise the same setting is sent to both the
					// INTERference and SPECtrum measurements.
					if (m_isTAGSModeOn == true) {
						if (m_bRANTAGSEnable == false) {
							strCmd = "TAGS:RBW:MODE Auto";
						} else {
							strCmd = "RAN:RBW:MODE Auto";
						}
						
						sendEquip5GPacket("nRBWMode", strCmd, 2, null);						
					} else {					
						strCmd = "INTERference:RBW:MODE Auto";
						sendEquip5GPacket("nRBWMode", "INTERference:RBW:MODE Auto", 2, null);
						strCmd = "SPECtrum:RBW:MODE Auto";
						sendEquip5GPacket("nRBWMode", "SPECtrum:RBW:MODE Auto", 2, null);
					}	
					updateSpectrumValue(STR_RBWMODE, bwValue);	
				}
			} else {
				if( mTargetType.equals("CA4G") ) {
					sendEquipSetupPacket("nRBW", value, "Hz");	
				} else {
					// For example, value "240000" in RAN TAGS mode sends "RAN:RBW 240 kHz".
					bwValue = getBWValue(value);
					if (m_isTAGSModeOn == true) {
						if (m_bRANTAGSEnable == false) {
							strCmd = "TAGS:RBW " + bwValue;
						} else {
							strCmd = "RAN:RBW " + bwValue;
						}						
						sendEquip5GPacket("nRBW", strCmd, 2, null);						
					} else {					
						strCmd = "INTERference:RBW " + bwValue;
						sendEquip5GPacket("nRBW", strCmd, 2, null);
						
						strCmd = "SPECtrum:RBW " + bwValue;
						sendEquip5GPacket("nRBW", strCmd, 2, null);
					}
					// The local state records manual mode and the raw Hz string, not the label
					// that was sent.
					bwValue = "Manual";
					updateSpectrumValue(STR_RBWMODE, bwValue);
					updateSpectrumValue(STR_RBW, value);
				}
			}
	
			break;
			
		case 1:
			if (value.equals("auto")) {
				if( mTargetType.equals("CA4G") ) {
					sendEquipSetupPacket("nVBWMode", "0", null);
				} else {
					strCmd = "INTERference:VBW:MODE Auto";
					bwValue = "Auto";
					sendEquip5GPacket("nVBWMode", "INTERference:VBW:MODE Auto", 2, null);			

					strCmd = "SPECtrum:VBW:MODE Auto";
					sendEquip5GPacket("nVBWMode", "SPECtrum:VBW:MODE Auto", 2, null);
					updateSpectrumValue(STR_VBWMODE, bwValue);	
				}
			} else {
				Log.d("SpectrumControl", "set BW Value = " + mRBW + " / " + value);
				if( mTargetType.equals("CA4G") ) {
					// VBW may not exceed the current RBW. With mRBW "100000", a value of "300000"
					// shows a toast and returns before the panel switch. CA4G compares integers,
					// the other targets compare floats.
					if (Integer.parseInt(mRBW) < Integer.parseInt(value) ) {
						Toast.makeText(SpectrumControl.this, R.string.specCtrl_toast_err_invalid_vbw, Toast.LENGTH_SHORT).show();
						return ;
					}
				} else {
					if (Float.parseFloat(mRBW) < Float.parseFloat(value) ) {
						Toast.makeText(SpectrumControl.this, R.string.specCtrl_toast_err_invalid_vbw, Toast.LENGTH_SHORT).show();
						return ;
					}
				}
		
				if( mTargetType.equals("CA4G") ) {
					sendEquipSetupPacket("nVBW", value, "Hz");	
				} else {
					// VBW commands always go to both measurements; TAGS mode has no separate VBW
					// branch here.
					bwValue = getBWValue(value);
					
					strCmd = "INTERference:VBW " + bwValue;
					sendEquip5GPacket("nVBW", strCmd, 2, null);
					strCmd = "SPECtrum:VBW " + bwValue;
					sendEquip5GPacket("nVBW", strCmd, 2, null);
					bwValue = "Manual";
					updateSpectrumValue(STR_VBWMODE, bwValue);	
					updateSpectrumValue(STR_VBW, value);	
				}				
			}
			break;
		}
		// After any accepted RBW or VBW change, or any other mBWValue, the bottom flipper shows
		// panel 4.
		btmFlipper.setDisplayedChild(4);
	}

}
