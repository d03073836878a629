package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import androidx.appcompat.app.AppCompatActivity;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketClient;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.legacy.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum_control;

public class SpectrumControl extends AppCompatActivity {

	final Context mContext = this;
	private String mAddr = null;
	private int mPort = 66;
	private int mPort_5G = 5600;
	
	private String mStartFreq = "9900000";
	private String mSpan	  = "1000000";
	
	private int watchdog_cnt = 0;
	private int m_nWatchDogMaxCount;
	
	private String mConType;
	public static int TIME_OUT = 1001;
	
	private SocketClient ssocket = null;
	private String mTargetType = "CA4G"; // default CA4G
	private SocketClient5G ssocket5G = null;
	
	private ChartService_spectrum_control mService;
	private String mTAGSMode;

	private boolean isSetupComplete = false;
	SoundEffect mSound;
	private DeviceTask	deviceTask;
	private boolean	isUSBTMCConnected = false;
	private Handler	 handler;
	boolean		isConnected;
	
	String STR_MARKER_SET;
	
	// Handler
	private final TraceHandler traceHandler;
	private final Trace5GHandler trace5GHandler;
	
	Handler	scpiHandler;
	Handler mHandler_showConlost;
	private Runnable updateResults;
	private AlertDialog		USBDeviceConnectLostDialog;
	Handler	mHandler_deviceCheckProgressDialog;

	private ProgressDialog DeviceConnectProgressDialog;
	private ProgressDialog spectrumSetupDialog;
	
	/**
	 * Prefills keypad 7 with the frequency under marker index. Span is divided by 500 before the
	 * multiply, so any remainder is dropped: with the defaults 9900000 and 1000000 each x step is
	 * 2000, and x = 250 gives 10400000.
	 */
	private void showMarkerKeypad(int index) {
		Log.d("SpectrumControl", "~~! showMarkerKeypad");
		// marker x position (0..500) scaled over the span
		long freq = Long.parseLong(mStartFreq) + (Long.parseLong(mSpan)/500) * mService.getActiveMarkerXvalue(index); 
		
		showKeypad(7,
				STR_MARKER_SET, "MHz", 18, "", String.valueOf(freq));
	}
	
	
	
	private void request_SpectrumSetup(){
		Log.d("SpectrumControl", "~~! request_SpectrumSetup");
		
 		try {
				// The connect dialog is null on the first call, so the NPE is caught and logged.
				// Dismissing first keeps repeated calls from stacking dialogs.
				if (DeviceConnectProgressDialog.isShowing()) {
					DeviceConnectProgressDialog.dismiss();
				}
			} catch (Exception e) {
			Log.e("SpectrumControl", "request_SpectrumSetup exception = " + e.toString());
		}
		
		try {
			DeviceConnectProgressDialog = ProgressDialog.show(SpectrumControl.this, null, null, true, true);
			DeviceConnectProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));	
			DeviceConnectProgressDialog.setContentView(R.layout.progress_layout);
			// Posts TIME_OUT (1001) after 5 seconds; what happens then is up to
			// mHandler_deviceCheckProgressDialog.
			mHandler_deviceCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT, 5000);
		} catch (Exception e) {
			Log.e("SpectrumControl", e.toString());
		}
		
		// CA5G and ONA over usb take the dedicated TMC path. Every other case, including CA4G on
		// either link, goes through request_SpectrumData.
		if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {
			if (mConType.equals("usb")) {
				try {
					spectrumSetupDialog = ProgressDialog.show(mContext, null, null, true, true);
					spectrumSetupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
					spectrumSetupDialog.setContentView(R.layout.progress_layout);
					// Not cancelable, so this dialog goes away only when code dismisses it.
					spectrumSetupDialog.setCancelable(false);
				} catch (Exception e) {
					Log.d("SpectrumControl", "spectrumSetupDialog error =" + e.getMessage());
				}
				request_SpectrumData_tmc();
			} else {
				request_SpectrumData();
				refreshMeasureMode();
			}
		} else {
			// CA4G over wifi or usb
			request_SpectrumData();
		}
	}
	
	private void request_SpectrumData(){
		Log.d("SpectrumControl", "~~! request_SpectrumData");
		
		watchdog_cnt = 0;

		Log.d("SpectrumControl", "~~! ssocket is null >> Create!! new thread.");
		// Any connection type other than "wifi" takes the USBTMC path. mConType must be set before
		// this runs.
		if(mConType.equals("wifi")){
			new Thread(new Runnable(){
				public void run() {
					try{
						Thread.sleep(100);

						if (mTargetType.equals("CA4G")) {
							ssocket = new SocketClient( mAddr, mPort, traceHandler, (byte)0x84 );
							ssocket.start();
						} else {
							Log.d("SpectrumControl", "request_spectrumdata ca5g " + String.valueOf(ssocket5G));
							Log.d("SpectrumControl", "ipaddr = " + mAddr + " / port = " + mPort_5G);
							// The 5G socket uses mPort_5G and scpiHandler, while 4G uses mPort and
							// traceHandler.
							ssocket5G = new SocketClient5G(mAddr, mPort_5G, scpiHandler, (byte)0x84);
							ssocket5G.start();
							
							// The watchdog limit is set only on the 5G wifi path. On other paths
							// it keeps its previous value, which is 0 if it was never set.
							// mTAGSMode must be non-null here.
							if (mTAGSMode.equals("0") == true) {
								m_nWatchDogMaxCount = 100;
							} else {
								m_nWatchDogMaxCount = 1000;
							}
						}
					}catch (Exception e){
						Log.e("SpectrumControl", e.toString());
					}
				}
			}).start();
		}else{
			new Thread(new Runnable(){
				@Override
				public void run() {
					try{
						Thread.sleep(100);
						Log.d("SpectrumControl", "#tmc");
						if (mTargetType.equals("CA4G")) {
							deviceTask = new	DeviceTask(mContext, traceHandler);
							deviceTask.setTargetType(0); // 4G
						} else {
							deviceTask = new	DeviceTask(mContext, trace5GHandler);
							deviceTask.setTargetType(1); // 5G
						}
						
						// Only a return of 0 counts as connected; any other value takes the
						// failure branch.
						if(deviceTask.connect() == 0){ //success
							try{
								// The lost-connection dialog may never have been created, so a
								// null is caught here.
								if (USBDeviceConnectLostDialog.isShowing()){
									USBDeviceConnectLostDialog.dismiss();
								}
							}catch(Exception e){
								e.getStackTrace();
							}
			    			isConnected	= true;
			    			Log.d("SpectrumControl", "Connected OK");
							// 4G streams as soon as the task starts, while 5G first sends the
							// spectrum setup.
							if (mTargetType.equals("CA4G")) {
								deviceTask.start();
							} else {
								Log.d("SpectrumControl", "#tmc Connected OK - deviceTask.start()");
								sendSpectrumSetup_TMC();
							}
			    		}else{ //fail
			    			isConnected	= false;
			    			Log.d("SpectrumControl", "Connected Fail");
			    			Log.d("SpectrumControl", "# Connected Fail");
			    			mSound.PlaySound(1  ,5);
			    			// Message 2 asks mHandler_showConlost to report the lost connection.
			    			mHandler_showConlost.sendEmptyMessage(2);
			    		}
					}catch (Exception e){
						Log.e("USBTMC", e.toString());
					}
				}
			}).start();
		}
	}
	
	/**
	 * Always connects as a 5G target. A fresh task is created on every call.
	 */
	private void request_SpectrumData_tmc(){
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					Thread.sleep(100);
					Log.d("SpectrumControl", "#tmc deviceTask = " + deviceTask);
					deviceTask = new	DeviceTask(mContext, trace5GHandler);
					deviceTask.setTargetType(1); // 5G
					
					if(deviceTask.connect() == 0){ //success
						Log.d("SpectrumControl", "#tmc deviceTask = " + deviceTask.getConnectedStatus());
						Thread.sleep(20);
						try{
							if (USBDeviceConnectLostDialog.isShowing()){
								USBDeviceConnectLostDialog.dismiss();
							}
						}catch(Exception e){
							e.getStackTrace();
							Log.d("SpectrumControl", "#tmc Connected exception = "+e.getMessage());
						}
		    			isConnected	= true;
		    			Log.d("SpectrumControl", "#tmc Connected OK");
		    			try {
		    				// After the first successful setup, a reconnect only reposts
		    				// updateResults instead of sending the setup again.
		    				if (!isSetupComplete) {
		    					sendSpectrumSetup_TMC(); // TMC
		    				} else {
		    					handler.post(updateResults); // TMC
		    				}
		    			} catch ( Exception e) {
		    				Log.d("SpectrumControl", "#tmc send = " + e.getMessage());
		    			}
		    		}else{ //fail
		    			isConnected	= false;
		    			Log.d("SpectrumControl", "#tmc Connected Fail");
		    			mSound.PlaySound(1  ,5);
		    			mHandler_showConlost.sendEmptyMessage(2);
		    		}
				}catch (Exception e){
					Log.e("USBTMC", "#tmc = "+e.toString());
				}
			}
		}).start();
		
	}
	
	/**
	 * Unlike the other connect paths, this one also sets isUSBTMCConnected. It sends the server
	 * socket information between two 300 ms waits and only then starts the device task.
	 */
	private void request_connection_tmc(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					Thread.sleep(100);
					Log.d("SpectrumControl", "#tmc connection = " + deviceTask);
					deviceTask = new	DeviceTask(mContext, trace5GHandler);
					deviceTask.setTargetType(1); // 5G
		    		Log.d("SpectrumControl", "#tmc connection = " + deviceTask);
					if(deviceTask.connect() == 0){ //success
						Thread.sleep(20);
						try{
							if (USBDeviceConnectLostDialog.isShowing()){
								USBDeviceConnectLostDialog.dismiss();
							}
						}catch(Exception e){
							e.getStackTrace();
							Log.d("SpectrumControl", "#tmc Connected exception = "+e.getMessage());
						}
		    			isConnected	= true;
		    			isUSBTMCConnected = true;
		    			Log.d("SpectrumControl", "#tmc Connected OK");
		    			Thread.sleep(300);
		    			sendServerSocketInformation(); // TMC
		    			Thread.sleep(300);
		    			deviceTask.start();
		    		}else{ //fail
		    			isConnected	= false;
		    			Log.d("SpectrumControl", "#tmc Connected Fail");
		    			mSound.PlaySound(1  ,5);
		    			mHandler_showConlost.sendEmptyMessage(2);
		    		}
				}catch (Exception e){
					Log.e("USBTMC", e.toString());
				}
			}
		}).start();
	}
}
