package soltetec.viavi.com.eagleeye.Connect.usbtmc;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import soltetec.viavi.com.eagleeye.Connect.network.DeviceInfo;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

public class DeviceTask extends Thread {

	public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	
	public static final int RTNCODE_OK = 0;
	public static final int RTNCODE_ERR1 = 1;
	public static final int RTNCODE_ERR2 = 2;
	public static final int RTNCODE_ERR3 = 3;
	public static final int RTNCODE_ERR4 = 4;
	public static final int RTNCODE_ERR5 = 5;
	public static final int RTNCODE_ERR6 = 6;
	public static final int RTNCODE_ERR7 = 7;

	public static final int USBTMC_CONNECTED = 0;
	public static final int USBTMC_DISCONNECTED = 1;
	public static final int USBTMC_SCPI_IDN = 2;
	public static final int USBTMC_SCPI_SW_OPT = 3;
	public static final int USBTMC_SCPI_QUERY = 4;
	public static final int USBTMC_SCPI_TRACE = 5;

	public static final int SEND_TYPE_SCPI = 0;
	public static final int SEND_TYPE_XML = 1;
	public static final int SEND_TYPE_JSON = 2;

	public static int m_nTAGSType = 0;
	private String TAG = EagleeyeUtils.TAG_USBTMC;
	private static int m_nSendCnt = 0;

	private Handler mHandler = null;
	private static PendingIntent mPermissionIntent;

	private UsbDevice mDevice = null;
	private UsbDeviceConnection mDeviceConnection = null;
	private UsbInterface mInterface = null;
	private boolean isConnected = false;
	
	private int m_nTargetType = 0;
	private ArrayList<String> mRFOptions = new ArrayList<String>();
	private ArrayList<String> mSWOptions = new ArrayList<String>();

	private DeviceInfo m_dInfo = new DeviceInfo();


	private TmcTask mTmcTask = null;
	private UsbManager usbMng = null;
	private Context mContext = null;

	private String[] rfOptions = { "\"F001\"", "\"F002\"", "\"F018\"" };
	private String[] swOptions = { "\"S013\"",
									"\"S015\"",
									"\"S002\"",
									"\"S021\"",
									"\"S046\"",
									"\"S004\"" };
	private String[] onaOptions = { "\"ONA_SP_INTAN\"", "\"ONA_SP_GSS\"",
			"\"ONA_SP_GNSS\"", "\"ONA_SP_TAGS\"", "\"ONA_SP_5GRAN\"",
			"\"RA_IA\"", "\"RA_GSS\"", "\"RA_GNSS\"", "\"RA_TAGS\"",
			"\"RA_5GNR_RAN\"", "\"ONA_MF_WIFI\"" };

	public DeviceTask(Context ctx, Handler handler) {
		Log.d(TAG, "# DeviceTask()");
		mHandler = handler;
		mContext = ctx;
		usbMng = (UsbManager) ctx
				.getSystemService(Context.USB_SERVICE);
	}

	private void makeMessage(final EagleeyeUtils.MessageType what, final Object obj) {
		android.os.Message msg = android.os.Message.obtain();
		msg.what = what.ordinal();
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	private boolean getDevice() {
		Log.d(TAG, "# Tmc getDevice");

		boolean ress = false;

		HashMap<String, UsbDevice> UsbMap = usbMng
				.getDeviceList();

		Collection<UsbDevice> UsbCollection = UsbMap
				.values();

		for (UsbDevice UsbIf : UsbCollection) {

			Log.d("USBTMC", "# Tmc getDeviceList = " + UsbIf.getVendorId());
			if (UsbIf.getVendorId() == 5518) {
				mDevice = UsbIf;
				mInterface = UsbIf.getInterface(0);
				Log.d("USBTMC", "# Tmc getDevice mDevice vendor = "
						+ mDevice.getVendorId());
				ress = true;
				break;
			} else {
				ress = false;
			}
		}
		return ress;
	}

	public void requestPermission() {
		Log.d(TAG, "# requestPermission");

		mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(
				ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()), PendingIntent.FLAG_MUTABLE);

		usbMng.requestPermission(mDevice, mPermissionIntent);
	}

	public int connect() {

		try {
			isConnected = false;
			Log.d(TAG, "# DeviceTask connect");
			int res = setTMCInterface();
			if (res == RTNCODE_OK) {
				isConnected = true;
			}
			makeMessage(EagleeyeUtils.MessageType.SIMSOCK_CONNECTED,"");
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "# Tmc connection, claimInterface fail Error4");
			return RTNCODE_ERR7;
		}

	}

	public int connect5G() {

		try {
			isConnected = false;
			Log.d(TAG, "# DeviceTask connect");
			int res = setTMCInterface();
			if (res == RTNCODE_OK) {
				isConnected = true;
			}
			makeMessage(EagleeyeUtils.MessageType.SIMSOCK_CONNECTED,"");
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "# Tmc connection, claimInterface fail Error4");
			return RTNCODE_ERR7;
		}

	}

	private int setTMCInterface() {

		Log.d(TAG, "# Tmc setTMCInterface");

		boolean is_dev = getDevice();
		if (is_dev == false) {
			return RTNCODE_ERR1;
		}

		if (mDevice != null && mInterface != null) {

			Log.d(TAG, "# Tmc mDevice OK");

			try {
				Log.d(TAG, "# Tmc Permission = " + usbMng.hasPermission(mDevice));

				if (!usbMng.hasPermission(mDevice)) {
					requestPermission();
					return RTNCODE_ERR6;
				}

				UsbDeviceConnection connection = usbMng.openDevice(mDevice);

				if (connection != null) {

					if (connection.claimInterface(mInterface, false)) {
						mDeviceConnection = connection;

						mTmcTask = new TmcTask(mDeviceConnection, mInterface);

						Log.d(TAG, "# Tmc mDeviceConnection OK");

						return RTNCODE_OK;

					} else {
						Log.e(TAG, "# Tmc connection, claimInterface fail Error3");

						try {

							mDevice = null;
							mInterface = null;
							close();
							connection.close();
							mDeviceConnection.close();

						} catch (Exception e) {
							Log.e(TAG, e.toString());
						}

						return RTNCODE_ERR3;
					}

				} else {
					Log.e(TAG, "# Tmc mDeviceConnection Error2");
					return RTNCODE_ERR2;
				}
			} catch (Exception e) {
				Log.e(TAG, "# Tmc mDeviceConnection Error4");
				Log.e(TAG, e.toString());
				return RTNCODE_ERR4;
			}
		} else {
			return RTNCODE_ERR5;
		}
	}

	public void clearbuffer() {

		int cnt0 = 0;
		String clearbuffer = "";
		while (true) {

			try {
				clearbuffer = mTmcTask.readData();
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			Log.d(TAG, "# Buffer clearing() > " + clearbuffer);
			if (clearbuffer.equals("") || clearbuffer.equals(null)
					|| clearbuffer.length() == 0) {
				break;
			}
			try {
				// Buffer clear
				Thread.sleep(100);
			} catch (Exception e) {

			}
			if (cnt0++ > 100) {
				break;
			}
		}
	}
	
	@Override
	public void run() {
		Log.d(TAG, "# DeviceTask run()");
		int cnt0 = 0;
		String clearbuffer = "";
		
		try {

			while (true) {
				try {
					clearbuffer = mTmcTask.readData();
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				Log.d(TAG, "# Buffer clearing() > " + clearbuffer);
				if (clearbuffer.equals("") || clearbuffer.equals(null)
						|| clearbuffer.length() == 0) {
					break;
				}
				Thread.sleep(100);
				if(cnt0++ > 100)
				{
					break;
				}
			}

			if (m_nTargetType == 0) {
				
				Thread.sleep(1000);
				sendCmd("SYS:WEB:REM OFF", false, SEND_TYPE_SCPI);
				Thread.sleep(500);
				sendCmd("IA:EE:TRA 2", false, SEND_TYPE_SCPI);
				Thread.sleep(300);
				sendCmd("IA:EE:TRA 0", false, SEND_TYPE_SCPI);
				Thread.sleep(800);
				sendCmd("IA:EE:SPEC?", false, SEND_TYPE_SCPI);

			} 
			else
			{
				
				sendCmd5G("SYSTem:FEED:PORT 9999", false, SEND_TYPE_SCPI);
				Thread.sleep(200);
				Log.d(TAG, "send live feed port ");

				
				sendCmd5G("SYSTem:FEED:STARt", false, SEND_TYPE_SCPI);
				Thread.sleep(200);
				Log.d(TAG, "send live feed port ");

				Log.d(TAG, "DeviceTask run()!");
			}
		

		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		if (m_nTargetType == 0) {

			while (isConnected) {

				try {
					String trace = "";

					trace = mTmcTask.readData();

					if (trace != null && trace.length() > 0) {
						String strTrace = trace;
						Log.d(TAG,
								"run() readData = ^" + strTrace.substring(22, 27)
										+ "^");
						if (strTrace.substring(22, 27).equals("<Spec")) {
							Log.d(TAG,
									"# run() readData = ^"
											+ strTrace.substring(22, 27) + "^");
							makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA_SPEC, strTrace.trim());
						} else {
							makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, strTrace.trim());
						}
					}

					Thread.sleep(50);

				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}

		}
		else
		{
			while (isConnected) {
				try {
					if (m_nSendCnt == 0) {
						try {
							Thread.sleep(2);
						} catch (Exception e) {
							e.printStackTrace();
						}
						sendBatteryStatus();
						sendBatteryStatus();
						try {
							Thread.sleep(2);
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (m_nTAGSType != 0) {
							clearbuffer();
							sendTAGSSyncStatus(m_nTAGSType);
							sendTAGSSyncStatus(m_nTAGSType);
						}
					}
					sendLiveFeedData_renew();
					m_nSendCnt++;

				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		}
	}


	public void close() {
		try {
			Log.d(TAG, "# close()");

			isConnected = false;

			if (mDeviceConnection != null) {
				if (mInterface != null) {
					mDeviceConnection.releaseInterface(mInterface);
					mInterface = null;
				}
				mDeviceConnection.close();
				mDevice = null;
				mDeviceConnection = null;
				mInterface = null;

				mTmcTask = null;
				m_nSendCnt = 0;
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	public void setTargetType(int nType)
	{
		m_nTargetType = nType;
	}

	public int getTargetType()
	{
		return m_nTargetType;
	}
	
	public void setConnected(boolean bValue)
	{
		isConnected = bValue;
	}

	public boolean getConnectedStatus()
	{
		return isConnected;
	}
	
	public void sendSetIAMode()
	{
		sendCmd5G("MODE interferenceAnalyzer", false, SEND_TYPE_SCPI);
		try {
			Thread.sleep(200);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendCmd5G("INTERference:MODE spectrum", false, SEND_TYPE_SCPI);
	}

	public void sendSetTAGSMode(int nMode)
	{
		if(nMode == 0)
		{
			sendCmd5G("MODE AGPGSAnalyzer", false, SEND_TYPE_SCPI);
			try {
				Thread.sleep(200);
			} catch (Exception e) {
				e.printStackTrace();
			}
			sendCmd5G("TAGS:MODE spectrum", false, SEND_TYPE_SCPI);
		
		}
		else
		{
			sendCmd5G("MODE RANAnalyzer", false, SEND_TYPE_SCPI);
			try {
				Thread.sleep(200);
			} catch (Exception e) {
				e.printStackTrace();
			}
			sendCmd5G("RAN:MODE spectrum", false, SEND_TYPE_SCPI);
		}
	}
	
	private void sendLiveFeedData() {
		// SYSTem:FEED:DATA?\n
		try {
			Thread.sleep(30);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String msg = "SYSTem:FEED:DATA?";
		String trace = sendCmdTrace(msg);

		if (trace != null) {

			if (trace.length() > 0) {
				String strResult = "";
				String strTrace = trace;

				Log.d(TAG,
						"received trace : " + strTrace.substring(0, 1) + " / end = "
								+ strTrace.indexOf("#") + " / "
								+ strTrace.length());

				if (strTrace.substring(0, 1).equals("{")
						&& strTrace.substring(strTrace.length() - 1)
								.equals("#")) {

					strResult = strTrace.substring(0, strTrace.length() - 2);
					Log.d(TAG, "received trace made : " + strResult.length());
					String regex = "\u000B";
					String regex2 = "\t";
					strResult = strResult.replace(regex, "");
					strResult = strResult.replace(regex2, "");
					makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, strResult.trim());

				}
			}
			try {
				Thread.sleep(50);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	private void sendLiveFeedData_renew() {
		// SYSTem:FEED:DATA?\n
		try {
			Thread.sleep(30);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String msg = "SYSTem:FEED:DATA?";
		
		String trace = sendCmdTrace(msg);

		if (trace != null) {
			if (trace.length() > 0) {
				String strResult = "";
				String strTrace = trace;

				Log.d(TAG, "received trace : " + m_nSendCnt);

				if (strTrace.substring(0, 1).equals("{")
						&& strTrace.substring(strTrace.length() - 1)
								.equals("#")) {

					strResult = strTrace.substring(0, strTrace.length() - 2);
					Log.d(TAG, "received trace made : " + strResult.length());
					String regex = "\u000B";
					String regex2 = "\t";
					strResult = strResult.replace(regex, "");
					strResult = strResult.replace(regex2, "");
					makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, strResult.trim());
					
					if (m_nSendCnt >= 30) {
						try {
							Thread.sleep(2);
						} catch (Exception e) {
							e.printStackTrace();
						}
						sendBatteryStatus();
						sendBatteryStatus();
						try {
							Thread.sleep(2);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (m_nTAGSType != 0) {
							clearbuffer();
							sendTAGSSyncStatus(m_nTAGSType);
							sendTAGSSyncStatus(m_nTAGSType);
						}
						m_nSendCnt = 0;
					}
				}
			}
			try {
				Thread.sleep(50);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void sendBatteryStatus() {
		String msg = "SYSTem:BATTery:REMAIN?";
		try {
			String strRet = sendQuery5G(msg, true);
			Thread.sleep(5);

			Log.d(TAG,
					"received tmc batt : " + strRet.trim() + " / "
							+ strRet.length());
			if (strRet.length() >= 3) {
				makeMessage(EagleeyeUtils.MessageType.SIMSOCK_BATTERY, strRet.trim());
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

	}

	
	public int getTAGSType()
	{
		return m_nTAGSType;
	}
	
	public void setTAGSType(int nValue)
	{
		m_nTAGSType = nValue;
	}
	
	private void sendTAGSSyncStatus(int nType) {
		String msg = "";

		if (nType == 1) {
			msg = "TAGS:SYNC?";
		} else if (nType == 2) {
			msg = "RAN:SYNC?";
		}

		try {
			String strRet = sendQuery5G(msg, true);
			Thread.sleep(5);
			if (strRet.length() >= 5) {
				String strVal = strRet.substring(strRet.length() - 3);
				Log.d(TAG,
						"received tmc sync : " + strVal + " / "
								+ strRet.length());
				makeMessage(EagleeyeUtils.MessageType.SIMSOCK_TAGSSYNC, strVal.trim());
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

	}

	public void sendLiveFeedStart() {

		try {
			Thread.sleep(10);
		} catch (Exception e) {

		}

		sendCmd5G("SYSTem:FEED:STARt", false, SEND_TYPE_SCPI);

	}

	public void sendLiveFeedStop() {

		for (int i = 0; i < 2; i++) {
			try {
				Thread.sleep(10);
			} catch (Exception e) {

			}
			sendCmd5G("SYSTem:FEED:STOP", false, SEND_TYPE_SCPI);
		}
	}

	private String checkRFOptions() {
		
		String strRet ="";
		try {
		for (int i = 0; i < rfOptions.length; i++) {
			// call state check
			String strCmd = "SYSTem:OPTion:ENAable:STATus? " + rfOptions[i];
			sendQuery5G_IDN(strCmd, true);
			
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}

				strCmd = "SYSTem:OPTion:ENAable:STATus? " + rfOptions[i];
				String strRets = sendQuery5G_IDN(strCmd, true);
				Log.d(TAG, "checkRFOptions = " + strRets);
				if(strRets != "")
				{
					strRet += strRets; 
				}
			
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}

		}
		}catch(Exception e)
		{
			Log.d(TAG,"checkRFOptions Err:" + e.getMessage());
		}
		return strRet;

	}

	private String checkSWLicences() {

		String strRet ="";

		for (int i = 0; i < swOptions.length; i++) {
			// call state check
			String strCmd = "SYSTem:OPTion:ENAable:STATus? " + swOptions[i];
			sendQuery5G_IDN(strCmd, true);
			
		
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}

				strCmd = "SYSTem:OPTion:ENAable:STATus? " + swOptions[i];
				String strRets = sendQuery5G_IDN(strCmd, true);
				Log.d(TAG, "checkSWLicences = " + strRets);
				if(strRets != "")
				{
					strRet += strRets; 
				}
		
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}

		}
		return strRet;
	}

	private String checkONASWLicences() {

		String strRet ="";

		for (int i = 0; i < onaOptions.length; i++) {
			// call state check
			String strCmd = "SYSTem:OPTion:ENAable:STATus? " + onaOptions[i];
			sendQuery5G_IDN(strCmd, true);
			
			
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}

				strCmd = "SYSTem:OPTion:ENAable:STATus? " + onaOptions[i];
				String strRets = sendQuery5G_IDN(strCmd, true);
				Log.d(TAG, "checkSWLicences = " + strRets);
				if(strRets != "")
				{
					strRet += strRets; 
				}
			
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}

		}
		return strRet;
	}
	
	private String checkONASWLicences_Rev() {

		String strRet ="";

		for (int i = 0; i < onaOptions.length; i++) {
			// call state check
			String strCmd = "SYSTem:OPTion:ENAable:STATus? " + onaOptions[i];
			sendQuery5G_IDN(strCmd, true);
			
			
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}

				strCmd = "SYSTem:OPTion:ENAable:STATus? " + onaOptions[i];
				String strRets = sendQuery5G_IDN(strCmd, true);
				Log.d(TAG, "checkSWLicences = " + strRets);
				if(strRets != "")
				{
					strRet += strRets; 
				}
			
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}

		}
		return strRet;
	}

	public void sendDeviceinfo() {
		Log.d(TAG, "# sendDeviceinfo()");
		DeviceInfo dinfo = new DeviceInfo();

		try {
			// device info to get
			sendCmd("IA:EE:TRA 1", false, SEND_TYPE_SCPI);
			Thread.sleep(200);

			int cnt0 = 0;
			String clearbuffer = "";
			while (true) {
				clearbuffer = mTmcTask.readData();
				Log.d(TAG, "# Buffer clearing() > " + clearbuffer);
				if (clearbuffer.equals("") || clearbuffer.equals(null)
						|| clearbuffer.length() == 0) {
					break;
				}
				Thread.sleep(100);
				if(cnt0++ > 100)
				{
					break;
				}
			}

			
			dinfo.setDeviceName(mTmcTask.fireCommand("SYS:WEB:REM OFF", true));
			Thread.sleep(500);
			dinfo.setDeviceName(mTmcTask.fireCommand("SYS:INFO:MDEL?", true));
			Thread.sleep(200);
			dinfo.setDeviceName(mTmcTask.fireCommand("SYS:INFO:MDEL?", true));
			Thread.sleep(200);
			dinfo.setDeviceFWVersion(mTmcTask.fireCommand("SYS:INFO:FW:VER?",
					true));
			Thread.sleep(200);
			dinfo.setDeviceLicense(mTmcTask.fireCommand("LIC:GET:EE?", true));
			Thread.sleep(200);

			String cmode = mTmcTask.fireCommand("MODE:TECH?", true);
			Log.d(TAG, "# cmode = [" + cmode + "]");

			Log.d(TAG, "# cmode.substring(0,2) = [" + cmode.substring(0, 2)
					+ "]");
			Thread.sleep(100);
			
			sendCmd("MODE:IA", false, SEND_TYPE_SCPI);
			
			if (cmode.substring(0, 2).equals("In")) {
			}
			else
			{
				Log.d(TAG, "# Wait... change to " + cmode + " mode");
				Thread.sleep(3000);
			}
			Log.d(TAG, "# dinfo.getDeviceName() = " + dinfo.getDeviceName());
			Log.d(TAG, "# dinfo.getDeviceFWVersion() = "
					+ dinfo.getDeviceFWVersion());
			Log.d(TAG,
					"# dinfo.getDeviceLicense() = " + dinfo.getDeviceLicense());

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		Log.d(TAG, "# makeMessage USBTMC_DEVICEINFO ");
		makeMessage(EagleeyeUtils.MessageType.USBTMC_DEVICEINFO, dinfo);
	}

	public void sendDeviceinfo5G() {
		Log.d(TAG, "# sendDeviceinfo5G()");
		try {
			sendLiveFeedStop();
			Thread.sleep(200);
			for (int i = 0; i < 3; i++) {
				String strRet = sendQuery5G_IDN("*IDN?", true);
				Log.d(TAG, "sendDeviceinfo5G getIDN : " + strRet);
				if (strRet.length() > 0) {
					String strModelName = strRet.substring(16, 22);
					String strSerialNum = strRet.substring(23, 31);
					String strDeviceFWVer = strRet.substring(32, 42);

					Log.d(TAG, "sendDeviceinfo5G IDN ModelName : "
							+ strModelName);
					Log.d(TAG, "sendDeviceinfo5G IDN SerialNumber : "
							+ strSerialNum);
					Log.d(TAG, "sendDeviceinfo5G IDN FWVersion : "
							+ strDeviceFWVer);

					m_dInfo.setDeviceName(strModelName);
					m_dInfo.setDeviceFWVersion(strDeviceFWVer);
					m_dInfo.setDeviceSerial(strSerialNum);
					break;
				}
				Thread.sleep(100);
			}
			Thread.sleep(200);
			checkOptions task = new checkOptions();
			task.execute();
			
			Thread.sleep(100);

			do {
				task.getStatus();
				//그저 상태를 받아올 뿐, 등식이 아니다!
				
		        if(task.getStatus() == AsyncTask.Status.PENDING) {
		        } else if(task.getStatus() == AsyncTask.Status.RUNNING) {
		        } 
		        
			 } while(task.getStatus() != AsyncTask.Status.FINISHED);
			
			Log.d(TAG,"AsyncTask is finished!!");
			task.cancel(true);
			Log.d(TAG,"AsyncTask # dinfo.getDeviceName() = " + m_dInfo.getDeviceName());
			Log.d(TAG,"AsyncTask # dinfo.getDeviceFWVersion() = "
					+ m_dInfo.getDeviceFWVersion());
			Log.d(TAG, "usbtmc checkdevice finished");
			makeMessage(EagleeyeUtils.MessageType.USBTMC_DEVICEINFO, m_dInfo);	
			sendCmd5G("MODE interferenceAnalyzer", false, SEND_TYPE_SCPI);
			Thread.sleep(200);
			sendCmd5G("INTERference:MODE spectrum", false, SEND_TYPE_SCPI);

		} catch (Exception e) {
			Log.d(TAG, "sendDeviceInfo5G " + e.getMessage());
		}
		Log.d(TAG, "# makeMessage USBTMC_DEVICEINFO ");
	}
	
	public void sendDeviceinfo5G_() {
		Log.d(TAG, "# sendDeviceinfo5G()");
		clearbuffer();
		try {
			sendLiveFeedStop();
			Thread.sleep(200);
			for (int i = 0; i < 3; i++) {
				String strRet = sendQuery5G_IDN("*IDN?", true);
				Log.d(TAG, "sendDeviceinfo5G getIDN : " + strRet);
				if (strRet.length() > 0) {
					String[] tmpValue = strRet.split(",");
					
					String strModelName = tmpValue[1];
					String strSerialNum = tmpValue[2];
					String strDeviceFWVer = tmpValue[3];

					Log.d(TAG, "sendDeviceinfo5G IDN ModelName : "
							+ strModelName);
					Log.d(TAG, "sendDeviceinfo5G IDN SerialNumber : "
							+ strSerialNum);
					Log.d(TAG, "sendDeviceinfo5G IDN FWVersion : "
							+ strDeviceFWVer);

					m_dInfo.setDeviceName(strModelName);
					m_dInfo.setDeviceFWVersion(strDeviceFWVer);
					m_dInfo.setDeviceSerial(strSerialNum);
					break;
				}
				Thread.sleep(100);
			}
			Thread.sleep(200);
			checkOptions task = new checkOptions();
			task.execute();
			
			Thread.sleep(100);

			do {
				task.getStatus();
				//그저 상태를 받아올 뿐, 등식이 아니다!
				
		        if(task.getStatus() == AsyncTask.Status.PENDING) {
		        } else if(task.getStatus() == AsyncTask.Status.RUNNING) {
		        } 
		        
			} while(task.getStatus() != AsyncTask.Status.FINISHED);
			
			Log.d(TAG,"AsyncTask is finished!!");
			task.cancel(true);
			Log.d(TAG,"AsyncTask # dinfo.getDeviceName() = " + m_dInfo.getDeviceName());
			Log.d(TAG,"AsyncTask # dinfo.getDeviceFWVersion() = "
					+ m_dInfo.getDeviceFWVersion());
			Log.d(TAG, "usbtmc checkdevice finished");
			makeMessage(EagleeyeUtils.MessageType.USBTMC_DEVICEINFO, m_dInfo);	

		} catch (Exception e) {
			Log.d(TAG, "sendDeviceInfo5G " + e.getMessage());
		}
		Log.d(TAG, "# makeMessage USBTMC_DEVICEINFO ");
	}
	
	public String getDeviceMode()
	{
		String strRet = "";
		String strCmd = "MODE?";
		sendQuery5G(strCmd, true);

		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}

		strCmd = "MODE?";
		strRet = sendQuery5G(strCmd, true);
		Log.d(TAG, "check current mode = " + strRet);
	
		try {
			Thread.sleep(200);
		} catch (Exception e) {
		}
		return strRet;
	}
	
	public void sendCmd(String msg, boolean isReturn, int sendType) {
		
		Log.d(TAG, "# sendCmd " + msg);

		try {
			if (sendType == SEND_TYPE_SCPI) {
				if (!isReturn) {
					mTmcTask.writeCommand(msg);
				} else {
					mTmcTask.fireCommand(msg, false);
				}
			} else {
				mTmcTask.writeCommand(msg);
			}

		} catch (Exception e) {
			Log.e(TAG, "# sendCmdException !! > " + msg);
			e.getStackTrace();
		}
	}
	
	public String sendQuery5G(String msg, boolean isReturn) {
		return mTmcTask.fireCommand5G(msg, true);
	}

	public String sendQuery5G_Spec(String msg, boolean isReturn) {
		return mTmcTask.fireCommand5G2(msg, true);
	}
	
	public String sendQuery5G_Mode(String msg, boolean isReturn) {
		return mTmcTask.fireCommand5G(msg, true);
	}
	
	public String sendQuery5G_IDN(String msg, boolean isReturn) {
		return mTmcTask.fireCommand5G2(msg, true);
	}

	public void sendCmd5G(String msg, boolean isReturn, int sendType) {
		Log.d(TAG, "# sendCmd " + msg);

		try {
			if (sendType == SEND_TYPE_SCPI) {
				if (!isReturn) {
					mTmcTask.writeCommand5G(msg);
				} else {
					mTmcTask.fireCommand5G(msg, true);
				}
			} else {
				mTmcTask.writeCommand5G(msg);
			}
			Log.d(TAG, "deviceTask writeCommand5G write = " + msg);
		} catch (Exception e) {
			Log.e(TAG, "# sendCmd5G sendCmdException !! > " + msg + " / mTmcTask = " + mTmcTask + " / " + e.getMessage());
			e.getStackTrace();
		}
	}

	public void sendCmd5G2(String msg, boolean isReturn, int sendType) {
		Log.d(TAG, "# sendCmd " + msg);

		try {
			if (sendType == SEND_TYPE_SCPI) {
				if (!isReturn) {
					mTmcTask.writeCommand5G(msg);
				} else {
					mTmcTask.fireCommand5G2(msg, true);
				}
			} else {
				mTmcTask.writeCommand5G(msg);
			}
			Log.d(TAG, "deviceTask writeCommand5G write = " + msg);
		} catch (Exception e) {
			Log.e(TAG, "# sendCmd5G sendCmdException !! > " + msg);
			e.getStackTrace();
		}
	}
	
	public String sendCmdTrace(String msg) {

		Log.d(TAG, "#TmcTask sendCmdTrace " + msg);
		String strRet = "";

		try {
			strRet = mTmcTask.fireCommandT(msg, true);
			
		} catch (Exception e) {
			Log.e(TAG, "# sendCmdException !! > " + msg);
			e.getStackTrace();
		}
		return strRet;
	}
	
    private class checkOptions extends AsyncTask<Void, Void, Boolean> {

    	@Override 
	      protected void onPreExecute() { 
    		
    	}
    	
    	String strRet = "";
    	ArrayList<String> tmpStr = new ArrayList<String>();
		@Override
		protected Boolean doInBackground(Void... params) {
    		
    		try {
    		
    			if(m_nTargetType == 1)
    			{
    				strRet = checkSWLicences();
    				Log.d(TAG, "license response = " + strRet);
    			}
    			else if(m_nTargetType == 2)
    			{
    				strRet = checkONASWLicences_Rev();
    				
    			}
    			
    			Log.d(TAG, "asynctask SW Licenses = " + strRet);
    			if(strRet.length() > 0)
    			{
    			String[] tmp = strRet.split("\r\n");
    			for(int i = 0 ; i < 11; i++)
    			{
    				Log.d(TAG, "asynctask SW Licenses = " + tmp[i]);
    				tmpStr.add(tmp[i]);
    			}	
    			}
    		}
    		catch(Exception e)
    		{
    			
    		}
    		
    		m_dInfo.setDevice5GLicenses(tmpStr);
  	     
   		  return true; 
    	}

    	@Override 
    	protected void onPostExecute(Boolean result) { 
 	      }

    	@Override 
    	protected void onCancelled(Boolean result) { 
 	      }
    }

}
