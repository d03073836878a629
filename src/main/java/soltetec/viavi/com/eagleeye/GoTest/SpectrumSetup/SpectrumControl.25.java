/*
 * Activity behind a spectrum control screen: it sizes a channel-power bar overlay, builds XML
 * setup packets and SCPI commands and sends them to the instrument, polls sync status on a timer,
 * and returns marker state when it closes. mTargetType picks the command family: "CA4G" uses
 * SocketClient and sendCmd, and any other value uses SocketClient5G and sendCmd5G. mConType picks
 * the transport: "wifi" sends over the socket, and anything else goes through deviceTask. Each
 * sender catches and logs its own exceptions, so a failed send never reaches the caller. finish()
 * stops the timer before tearing down the service and connection.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import java.util.Timer;
import java.util.TimerTask;

import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.GoTest.MapsActivity;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

public class SpectrumControl extends AppCompatActivity {

	// Service Field
	private ChartService_spectrum_control mService;

	// Measurement Chip Bar Field
	private RelativeLayout rl_spc_chp_bar, rl_spc_chp_bar_parent;
	/**
	 * Bandwidth shown by the chip bar, in the same units as the span it is divided by in
	 * setChpBarWidth.
	 */
	private float mMeasureBW = 1.0f;
	/**
	 * Bar position on a 0 to 500 scale. 250 means centred, and any other value places the bar by
	 * margin.
	 */
	private int mTrackingPos = 250;
	/**
	 * Span as a numeric string. CA4G reads it directly as Hz. Other targets read strings of five
	 * or more characters as Hz and shorter ones as MHz.
	 */
	private String mSpan = "1000000";

	// Connection Field
	private SocketClient ssocket = null;
	/**
	 * "CA4G" selects the 4G path, and any other value selects the 5G path, both here and in
	 * finish().
	 */
	private String mTargetType = "CA4G";
	private String mConType;

	private SocketClient5G ssocket5G = null;
	private DeviceTask deviceTask;

	/**
	 * Set to -94 by sendEquipSyncStatusCmd and handed to the 5G socket as its message type.
	 */
	private int m_nMessageType = 0;

	private ViewFlipper btmFlipper;

	// Marker Information Field
	public int activeMarkerCnt;
	/**
	 * Index into both marker arrays. The value 7 means no marker, so finish() skips the array
	 * reads.
	 */
	public int activeMarkerNo;
	public int[] isMarkerPosition;
	public int[] isMarkerOnGraph;

	// Back Button Exit Dialog
	boolean callSpecCtrl;

	// Sensitivity Setup Field
	private String mSensitivity_Span;
	private String mSensitivity_Rbw;
	private String mSensitivity_RbwMode;
	private String mSensitivity_Atten;
	private String mSensitivity_AttenMode;
	private String mSensitivity_Preamp;
	private String mSensitivity_Sweep;

	// TDD Gated Sweep Field
	private String mTDD_Span;
	/**
	 * When true, the bar width for non-CA4G targets uses mTDD_Span instead of mSpan.
	 */
	private boolean mTDD_isGatedSweepOn;

	// Equipment Connection 5G Test Screen
	private boolean m_bTAGSMode, m_bRANTAGSEnable;
	private Timer timer_tags_sync;

	/**
	 * Bar width is the parent width times mMeasureBW divided by the span in Hz, and the parent
	 * must already be laid out. Example: span "20" on a non-CA4G target becomes 20,000,000 Hz;
	 * with mMeasureBW 5,000,000 and a parent of 1000 px, the bar is 250 px wide. (long) truncates
	 * fractions, so "10.5" has four characters and becomes 10,000,000 Hz.
	 */
	public void setChpBarWidth() {
		int chpbar_width, chpwidth;
		float value;
		String strTmp;
		chpwidth = rl_spc_chp_bar_parent.getWidth();

		if(mTargetType.equals("CA4G")) {
			value = mMeasureBW / Float.parseFloat(mSpan);
			chpbar_width = (int) (chpwidth * value);
		} else {
			if (mTDD_isGatedSweepOn) {
				float fVal = Float.parseFloat(mTDD_Span);
				long nVal = 1000000;
				if(mTDD_Span.length() > 4) {
					nVal = (long)fVal * 1;
				} else {
					nVal = (long)fVal * nVal;
				}
				strTmp = String.valueOf(nVal);
				value = mMeasureBW / Float.parseFloat(strTmp);
				chpbar_width = (int) (chpwidth * value);
				Log.d("SpectrumControl", "SPC_chpbar_width mTDD_Span = "+strTmp);
			} else {
				float fVal = Float.parseFloat(mSpan);
				long nVal = 1000000;
				if(mSpan.length() > 4) {
					nVal = (long)fVal * 1;
				} else {
					nVal = (long)fVal * nVal;
				}
				strTmp = String.valueOf(nVal);
				value = mMeasureBW / Float.parseFloat(strTmp);
				chpbar_width = (int) (chpwidth * value);
				Log.d("SpectrumControl", "SPC_chpbar_width mSpan = "+mSpan+" / "+mSpan.length());
			}
		}

		RelativeLayout.LayoutParams params_chpbar = new RelativeLayout.LayoutParams(chpbar_width, RelativeLayout.LayoutParams.MATCH_PARENT);
		params_chpbar.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		// The bar centre maps to trackingPos/500 of the parent width. Example: pos 375, parent
		// 1000 and bar 250 give a start margin of 750 - 125 = 625 px. The horizontal-centre rule
		// is removed so it cannot override the left alignment.
		if(mTrackingPos != 250 ) {
			params_chpbar.removeRule(RelativeLayout.CENTER_HORIZONTAL);
			params_chpbar.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);

			//tracking pos 0-500 pixel
			Log.d("SpectrumControl", "SPC_chpbar_tracking pos = " + mTrackingPos);
			double dVal = (double)mTrackingPos / 500.0;
			double nPos = (double)rl_spc_chp_bar_parent.getWidth() * dVal - (double)chpbar_width / 2.0;
			Log.d("SpectrumControl", "SPC_chpbar_tracking pos(calc) = " + nPos);
			params_chpbar.setMarginStart((int)nPos);
		}
		else {
			params_chpbar.removeRule(RelativeLayout.ALIGN_LEFT);
			params_chpbar.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		}

		rl_spc_chp_bar.setLayoutParams(params_chpbar);
	}

	/**
	 * Sends strShortXML unchanged with type byte -127 over Wi-Fi. Over USB it sends the string
	 * once, or twice 100 ms apart when nSendCnt is above 1.
	 */
	private void sendCA5GSetupPacket(String strFullXML, String strShortXML, int nSendCnt, String strCmdTitle) {
		try {
			String send = strShortXML;
			if(mConType.equals("wifi")) {
				ssocket5G.sendString5G( (byte)-127, send);
			} else {
				if(nSendCnt > 1) {
					deviceTask.sendCmd5G(send, false, 1);
					try { Thread.sleep(100); } catch (Exception e) { }
					deviceTask.sendCmd5G(send, false, 1);
				} else {
					deviceTask.sendCmd5G(send, false, 1);
				}
			}
		} catch(Exception ex) { Log.e("SpectrumControl", ex.toString()); }
	}

	/**
	 * Reads indices 0 to 3 and 5 to 9, so the array needs at least ten elements. A shorter array
	 * throws while the string is being built, before the try block, so the caller sees the
	 * exception. Each value fills both DValue and LValue.
	 */
	private void sendCA4GSetupPacket(String[] value5G) {
		String values[] = value5G;

		String send = "<?xml version=\"1.0\"?>\n" +
				"<SpectrumCommon>\n" +
				"<liCenterFreq DValue=\""+values[0]+"\" Unit=\"Hz\" LValue=\""+values[0]+"\"/>\n" +
				"<liSpan DValue=\""+values[1]+"\" Unit=\"Hz\" LValue=\""+values[1]+"\"/>\n" +
				"<fRefLevel DValue=\""+values[2]+"\" Unit=\"dBm\" LValue=\""+values[2]+"\"/>\n" +
				"<nScaleDiv DValue=\""+values[3]+"\" Unit=\"dB\" LValue=\""+values[3]+"\"/>\n" +
				"<nPreampMode DValue=\""+values[5]+"\" Unit=\"null\" LValue=\""+values[5]+"\"/>\n" +
				"<nAttenuation DValue=\""+values[6]+"\" Unit=\"dB\" LValue=\""+values[6]+"\"/>\n" +
				"<fExternalOffset DValue=\""+values[7]+"\" Unit=\"dB\" LValue=\""+values[7]+"\"/>\n" +
				"<nRBW DValue=\""+values[8]+"\" Unit=\"Hz\" LValue=\""+values[8]+"\"/>\n" +
				"<nVBW DValue=\""+values[9]+"\" Unit=\"Hz\" LValue=\""+values[9]+"\"/>\n" +
				"</SpectrumCommon>";
		Log.d("SpectrumControl", "sendCA4GSetupPacket send XML \n"+send);
		try{
			if(mConType.equals("wifi")) {
				ssocket.sendString( (byte)-127, send);
			} else {
				Log.d("SpectrumControl", "deviceTask sendCmd "+send);
				deviceTask.sendCmd(send, false, 1);
			}
		} catch (Exception ex) {
			Log.e("SpectrumControl", ex.toString());
		}
	}

	/**
	 * Builds a one-element SpectrumCommon packet named strFullXML. For nAttenuation, an
	 * nAttenuationMode element with value 1 is put in front of it.
	 */
	private void sendEquipSetupPacket(String strFullXML, String strShortXML, String strUnit) {
		String send = "<?xml version=\"1.0\"?>\n" +
				"<SpectrumCommon>\n" +
				"<"+strFullXML+" DValue=\""+strShortXML+"\" Unit=\""+strUnit+"\" LValue=\""+strShortXML+"\"/>\n" +
				"</SpectrumCommon>";
		if(strFullXML.equals("nAttenuation")) {
			send = "<?xml version=\"1.0\"?>\n" +
					"<SpectrumCommon>\n" +
					"<nAttenuationMode DValue=\"1\" LValue=\"1\"/>\n" +
					"<"+strFullXML+" DValue=\""+strShortXML+"\" Unit=\""+strUnit+"\" LValue=\""+strShortXML+"\"/>\n" +
					"</SpectrumCommon>";
		}
		Log.d("SpectrumControl", "sendEquipSetupPacket send XML \n"+send);

		try{
			if(mConType.equals("wifi")) {
				ssocket.sendString( (byte)-127, send);
			} else {
				Log.d("SpectrumControl", "deviceTask sendCmd "+send);
				deviceTask.sendCmd(send, false, 1);
			}
		} catch (Exception ex) {
			Log.e("SpectrumControl", ex.toString());
		}
	}

	/**
	 * Sends the seven mSensitivity fields in one packet. A field still null is written as the text
	 * "null" by string concatenation, so all seven should be set first.
	 */
	private void sendEquipSensitiviyPacket() {
		String send = "<?xml version=\"1.0\"?>\n" +
				"<SpectrumCommon>\n" +
				"<liSpan DValue=\""+mSensitivity_Span+"\" Unit=\"Hz\" LValue=\""+mSensitivity_Span+"\"/>\n" +
				"<nAttenuation DValue=\""+mSensitivity_Atten+"\" Unit=\"dB\" LValue=\""+mSensitivity_Atten+"\"/>\n" +
				"<nAttenuationMode DValue=\""+mSensitivity_AttenMode+"\" LValue=\""+mSensitivity_AttenMode+"\"/>\n" +
				"<nPreampMode DValue=\""+mSensitivity_Preamp+"\" LValue=\""+mSensitivity_Preamp+"\"/>\n" +
				"<nRBW DValue=\""+mSensitivity_Rbw+"\" Unit=\"Hz\" LValue=\""+mSensitivity_Rbw+"\"/>\n" +
				"<nRBWMode DValue=\""+mSensitivity_RbwMode+"\" LValue=\""+mSensitivity_RbwMode+"\"/>\n" +
				"<nSweepMode DValue=\""+mSensitivity_Sweep+"\" LValue=\""+mSensitivity_Sweep+"\"/>\n" +
				"</SpectrumCommon>";
		Log.d("SpectrumControl", "send sendEquipSensitiviyPacket() \n"+send);
		try{
			if(mConType.equals("wifi")) {
				ssocket.sendString( (byte)-127, send);
			} else {
				deviceTask.sendCmd(send, false, 1);
			}
		} catch (Exception ex) {
			Log.e("SpectrumControl", ex.toString());
		}
	}

	/**
	 * Sets span, RBW and VBW together in Hz in one packet.
	 */
	private void sendEquipGatedSweepPacket(String strSpan, String strRBW, String strVBW) {
		String send = "<?xml version=\"1.0\"?>\n" +
				"<SpectrumCommon>\n" +
				"<liSpan DValue=\""+strSpan+"\" Unit=\"Hz\" LValue=\""+strSpan+"\"/>\n" +
				"<nRBW DValue=\""+strRBW+"\" Unit=\"Hz\" LValue=\""+strRBW+"\"/>\n" +
				"<nVBW DValue=\""+strVBW+"\" Unit=\"Hz\" LValue=\""+strVBW+"\"/>\n" +
				"</SpectrumCommon>";

		try{
			if(mConType.equals("wifi")) {
				ssocket.sendString( (byte)-127, send);
			} else {
				deviceTask.sendCmd(send, false, 1);
			}
		} catch (Exception ex) {
			Log.e("SpectrumControl", ex.toString());
		}
	}

	/**
	 * Sends raw SCPI, with type byte 0x61 over Wi-Fi and flag 0 over USB. When bRequestTrace is
	 * set, it waits 400 ms and then asks for a trace: byte 0x82 over Wi-Fi, or the IA:EE:SPEC?
	 * query over USB. It always ends with a further 400 ms sleep, so it blocks the caller for 400
	 * or 800 ms.
	 */
	private void sendEquipSetupSCPI(String strCMD, boolean bRequestTrace) {
		Log.d("SpectrumControl", "send SCPI "+strCMD+" / isRefreshSpec = "+bRequestTrace);

		try{
			if(mConType.equals("wifi")) {
				ssocket.sendString( (byte)0x61, strCMD);
			} else {
				deviceTask.sendCmd(strCMD, false, 0);
			}

			if(bRequestTrace){
				Thread.sleep(400);
				if(mConType.equals("wifi")){
					ssocket.sendString((byte)0x82, null);
				} else {
					deviceTask.sendCmd("IA:EE:SPEC?", true, 0);
				}
			}

			Thread.sleep(400);
		} catch (Exception ex) {
			Log.e("SpectrumControl", ex.toString());
		}
	}

	/**
	 * Same flow as sendCA5GSetupPacket: the short string is sent once, or twice 100 ms apart over
	 * USB when nSendCnt is above 1.
	 */
	private void sendEquip5GPacket(String strFullXML, String strShortXML, int nSendCnt, String strUnit) {
		try {
			String send = strShortXML;
			if(mConType.equals("wifi")) {
				ssocket5G.sendString5G( (byte)-127, send);
			} else {
				if(nSendCnt > 1) {
					deviceTask.sendCmd5G(send, false, 1);
					try { Thread.sleep(100); } catch (Exception e) { }
					deviceTask.sendCmd5G(send, false, 1);
				} else {
					deviceTask.sendCmd5G(send, false, 1);
				}
			}
		} catch(Exception ex) { Log.e("SpectrumControl", ex.toString()); }
	}

	/**
	 * 5G form of sendEquipSetupSCPI with 200 ms waits. Over USB, the trace request is the same
	 * command with "?" appended, sent with the read flag set.
	 */
	private void sendEquip5GSetupSCPI(String strCMD, boolean bRequestTrace) {
		Log.d("SpectrumControl", "send 5G SCPI "+strCMD+" / isRefreshSpec = "+bRequestTrace);

		try{
			if(mConType.equals("wifi")) {
				ssocket5G.sendString5G( (byte)0x61, strCMD);
			} else {
				deviceTask.sendCmd5G(strCMD, false, 0);
			}

			if(bRequestTrace) {
				Thread.sleep(200);
				if(mConType.equals("wifi")){
					ssocket5G.sendString5G((byte)0x82, null);
				} else {
					deviceTask.sendCmd5G(strCMD+"?", true, 0);
				}
			}
			Thread.sleep(200);
		} catch (Exception ex) {
			Log.e("SpectrumControl", ex.toString());
		}
	}

	/**
	 * Unlike the setup senders, the USB call passes true as the second argument. Wi-Fi uses the
	 * same 0x61 type as the setup commands, and bRequestTrace is only logged.
	 */
	private void sendEquip5GQuerySCPI(String strCMD, boolean bRequestTrace) {
		Log.d("SpectrumControl", "send 5G SCPI "+strCMD+" / isRefreshSpec = "+bRequestTrace);

		try {
			if(mConType.equals("wifi")) {
				ssocket5G.sendString5G( (byte)0x61, strCMD);
			} else {
				deviceTask.sendCmd5G(strCMD, true, 0);
			}
			Thread.sleep(100);
		} catch (Exception ex) {
			Log.e("SpectrumControl", ex.toString());
		}
	}

	/**
	 * Always goes through deviceTask whatever mConType is, and returns "" if the query throws.
	 */
	private String sendEquip5GQueryTMC(String strCMD, boolean bRequestTrace) {
		String strRet = "";
		try {
			strRet = deviceTask.sendQuery5G(strCMD,true);
			Thread.sleep(100);
		} catch (Exception ex) { Log.e("SpectrumControl", ex.toString()); }
		return strRet;
	}

	/**
	 * Any running timer is cancelled first, so at most one poll runs at a time. A new one starts
	 * only in TAGS mode, with the first run after 10 s and then every 10.319 s. run() executes on
	 * the Timer's background thread, not the UI thread.
	 */
	public void setTAGSSyncTimer(boolean isTimerStart) {
		if(isTimerStart) {
			if(timer_tags_sync != null) {
				timer_tags_sync.cancel();
				timer_tags_sync = null;
			}
			if(m_bTAGSMode) {
				timer_tags_sync = new Timer();
				timer_tags_sync.schedule(new TimerTask() {
					@Override
					public void run() {
						String strRet = sendEquipSyncStatusCmd();
						Log.d("SpectrumControl", "tags sync is running!");
						if(strRet!="") {
							Boolean isNum = EagleeyeUtils.isNumericDouble(strRet);
							if(isNum) {
								// Only numeric replies are forwarded, with CR/LF removed.
								if(strRet!=null) strRet = strRet.replace("\r\n", "");
								updateSyncStatus(strRet);
							}
						}
					}
				}, (10000), (10319));
			}
		} else {
			if(timer_tags_sync != null) {
				timer_tags_sync.cancel();
				timer_tags_sync = null;
			}
			Log.d("SpectrumControl", "tags sync is stopped!");
		}
	}

	/**
	 * Over Wi-Fi it sets the socket message type, sends with type byte -104 and returns "". Over
	 * USB it clears the device buffer, runs a blocking query and returns the reply. Any failure
	 * also yields "".
	 */
	public String sendEquipSyncStatusCmd() {
		String strRet = "";
		String strCMD="";
		m_nMessageType = -94;
		if(!m_bRANTAGSEnable) strCMD = "TAGS:SYNC?";
		else strCMD = "RAN:SYNC?";
		Log.d("SpectrumControl", "send 5G SCPI - "+strCMD);

		try {
			if(mConType.equals("wifi")) {
				ssocket5G.setMessageType((byte)m_nMessageType);
				ssocket5G.sendString5G( (byte)-104, strCMD);
			} else {
				deviceTask.clearbuffer();
				try {
					strRet = deviceTask.sendQuery5G(strCMD, true);
					Thread.sleep(10);
				} catch(Exception ex) { Log.e("SpectrumControl", ex.toString()); }
			}
		} catch (Exception ex) {
		}
		return strRet;
	}

	//request trace (5G targets over USB do not request it here)
	private void requestEquipSetupForRefreshChart() {
		// Wi-Fi sends type byte -126 with no payload for either target, while USB requests a trace
		// only for CA4G.
		try {
			if(mConType.equals("wifi")) {
				ssocket.sendString( (byte)-126, null);
			} else {
				if(mTargetType.equals("CA4G")) {
					deviceTask.sendCmd("IA:EE:SPEC?", true, 0);
				}
			}
		} catch (Exception ex) {
			Log.e("SpectrumControl", ex.toString());
		}
	}

	/**
	 * The sync timer is stopped first so no poll fires while the connection closes. CA4G only
	 * marks its socket as disconnected. Other targets send the live-feed stop, and over Wi-Fi they
	 * also close and drop ssocket5G. Errors in this teardown are logged and do not stop the result
	 * from being returned.
	 */
	@Override
	public void finish() {
		Log.d("SpectrumControl", "### SpectrumControl finish~");
		setTAGSSyncTimer(false);
		try {
			mService.setIsLimitLine(false);
			mService.onFinish();
			if(mTargetType.equals("CA4G")) {
				ssocket.setConnected(false);
			} else {
				if(ssocket5G != null) {
					sendLiveFeedStopCmd();
					if(mConType.equals("wifi")) {
						ssocket5G.setConnected(false);
						ssocket5G.closeSocket();
						ssocket5G = null;
					}
				} else {
					Log.d("SpectrumControl", "execption = "+ssocket5G);
				}
			}
		} catch(Exception ex) { Log.e("SpectrumControl", ex.toString()); }

		// Return the active marker state to MapsActivity
		int activemarker = 0;
		// The marker is reported 1-based, with 0 meaning none. Example: activeMarkerNo 2 with a
		// non-zero count gives 3.
		if(activeMarkerCnt == 0 || activeMarkerNo == 7) {
			activemarker = 0;
		} else {
			activemarker = activeMarkerNo + 1;
		}

		if(activeMarkerCnt != 0 && activeMarkerNo != 7) {
			Log.d("SpectrumControl", "SpectrumControl ----> activemarkerCnt : " + activeMarkerCnt + " / " + activeMarkerNo);
			Log.d("SpectrumControl", "SpectrumControl ----> activemarker : " + activemarker);
			Log.d("SpectrumControl", "SpectrumControl ----> markertrace : " + isMarkerOnGraph[activeMarkerNo]);
			Log.d("SpectrumControl", "SpectrumControl ----> setMarkerVal : " + isMarkerPosition[activeMarkerNo]);
		}

		Intent markerintent = new Intent(SpectrumControl.this, MapsActivity.class);
		markerintent.putExtra("activemarker", activemarker);
		// Marker arrays are read only when activeMarkerNo is not 7, so they must hold that index.
		if(activeMarkerNo != 7) {
			markerintent.putExtra("markertrace", isMarkerOnGraph[activeMarkerNo]);
			markerintent.putExtra("trackingpos", mTrackingPos);
			markerintent.putExtra("markerxvalue", isMarkerPosition[activeMarkerNo]);
		}

		// Result code 2 is set before super.finish() so the caller receives it.
		setResult(2, markerintent);
		super.finish();
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
	}

	/**
	 * Back first returns the bottom flipper to child 0. Only from child 0 does it ask to exit.
	 * callSpecCtrl is true while the dialog is open and resets on No. Yes goes through
	 * super.onBackPressed, which ends in the overridden finish().
	 */
	@Override
	public void onBackPressed() {
		if(btmFlipper.getDisplayedChild() != 0){
			btmFlipper.setDisplayedChild(0);
			return;
		}
		callSpecCtrl = true;
		new AlertDialog.Builder(this, 5)
				.setMessage(R.string.mapsactivity_dialog_exit_title_specctl)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						SpectrumControl.super.onBackPressed();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						callSpecCtrl = false;
					}
				})
				.show();

	}

	// Truncates the number string to pointcnt decimals when it has six or more decimal digits
	private String calStr(String str, int pointcnt) {
		// Only pointcnt 6 or 2 sets a scale. Any other count leaves it at 0, so a truncated result
		// becomes 0.0.
		String result = "";
		result = str;
		double p = 0;
		double n = 0;

		if (pointcnt == 6) {
			p = 1000000;
			n = 1000000;
		} else if (pointcnt == 2) {
			p = 100;
			n = 100;
		}

		int pointindex = result.indexOf(".");
		Log.d("SpectrumControl", "@cal str = "+result);
		Log.d("SpectrumControl", "@cal pointindex = "+pointindex);
		if (pointindex == -1) return result;
		int pointlength = result.length() - pointindex;
		Log.d("SpectrumControl", "@cal pointlength = "+pointlength);
		// pointlength counts the dot, so the test is on six decimal digits whatever pointcnt is.
		// Example: "1.2345678" with pointcnt 6 gives floor(1234567.8)/1e6 = 1.234567. "0.123456"
		// with pointcnt 2 gives 0.12, and "1.2345" is returned unchanged.
		if (pointlength > 6) {
			result = String.valueOf((double) Math.floor(Double.parseDouble(str) * p) / n);
			Log.d("SpectrumControl", "@cal (Math.floor str = "+result);
		}
		return result;
	}
}
