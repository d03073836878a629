package soltetec.viavi.com.eagleeye.legacy.Connect.usbtmc;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils.MessageType;
import soltetec.viavi.com.eagleeye.legacy.Connect.network.DeviceInfo;

//**********************************************************
//
// USBTMC interface.
//
//**********************************************************
public class DeviceTask extends Thread {
	
	public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	private String TAG = EagleeyeUtils.TAG_USBTMC;
	
	public static final int SEND_TYPE_SCPI = 0;
	public static final int SEND_TYPE_XML = 1;
	public static final int SEND_TYPE_JSON = 2;
	public static int m_nTAGSType = 0;
	
	public static final int USBTMC_CONNECTED = 0;
	public static final int USBTMC_DISCONNECTED = 1;
	public static final int USBTMC_SCPI_IDN = 2;
	public static final int USBTMC_SCPI_SW_OPT = 3;
	public static final int USBTMC_SCPI_QUERY = 4;
	public static final int USBTMC_SCPI_TRACE = 5;
	
	private static PendingIntent mPermissionIntent;
	
	private static int m_nSendCnt = 0;

	private Handler mHandler = null;
	private UsbManager usbMng = null;
	private boolean isConnected = false;

	private UsbDevice mDevice;
	private UsbInterface mInterface;
	private UsbDeviceConnection mDeviceConnection;

	private Context mContext;
	private TmcTask mTmcTask;

	private int m_nTargetType = 0;
	private volatile boolean mTraceRunning = false;
	private String mLastBattery = "";
	
	private ArrayList<String> mRFOptions = new ArrayList<>();
	private ArrayList<String> mSWOptions = new ArrayList<>();
	
    private DeviceInfo m_dInfo = new DeviceInfo();
    
    //RF Options check
    private String[] rfOptions = {
            "\"F001\"",
            "\"F002\"",
            "\"F018\""
    };

    //SW Licenses check
    private String[] swOptions = {
    		"\"S013\"",
    		"\"S015\"",
        	"\"S002\"",
    		"\"S021\"",
    		"\"S046\"",
    		"\"S004\"",
    };
    
    private String[] onaOptions = {
    		"\"ONA_SP_INTAN\"",		//RA-spectrum
    		"\"ONA_SP_GSS\"",
    		"\"ONA_SP_GNSS\"",
    		"\"ONA_SP_TAGS\"",
    		"\"ONA_SP_5GRAN\"",
    		"\"RA_IA\"",		//RA-IA
    		"\"RA_GSS\"",
    		"\"RA_GNSS\"",
    		"\"RA_TAGS\"",
    		"\"RA_5GNR_RAN\"",
    		"\"ONA_MF_WIFI\"",
    };

	public static final int RTNCODE_OK = 0;
	public static final int RTNCODE_ERR1 = 1;
	public static final int RTNCODE_ERR2 = 2;
	public static final int RTNCODE_ERR3 = 3;
	public static final int RTNCODE_ERR4 = 4;
	public static final int RTNCODE_ERR5 = 5;
	public static final int RTNCODE_ERR6 = 6;
	public static final int RTNCODE_ERR7 = 7;

	public DeviceTask(Context context, Handler handler) {
		Log.d(TAG,"# DeviceTask()");

		this.mHandler = handler;
		this.mContext = context;

		usbMng = (UsbManager)context.getSystemService(Context.USB_SERVICE);
	}

	private void makeMessage(EagleeyeUtils.MessageType t, Object obj) {
		Message msg = Message.obtain();
		msg.what = t.ordinal();
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	//**********************************************************************
	// # USBTMC > Search Tmc device
	// . Search the TMC instrument (vendor id 5518) in the USB device list.
	//**********************************************************************
	private boolean getDevice() {

		boolean isOK;

		Log.d(TAG,"# Tmc getDevice");

		isOK = false;

		for(UsbDevice device : usbMng.getDeviceList().values()) {

			Log.d("USBTMC", "# Tmc getDeviceList = " + String.valueOf(device.getVendorId()));

			if(device.getVendorId() == 5518) {
				mDevice = device;
				mInterface = mDevice.getInterface(0);
				Log.d("USBTMC", "# Tmc getDevice mDevice vendor = " + String.valueOf(mDevice.getVendorId()));
				isOK = true;
				break;
			}
		}

		return isOK;
	}

	public void requestPermission() {
		Log.d(TAG,"# requestPermission");

		mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()), PendingIntent.FLAG_MUTABLE);
		usbMng.requestPermission(mDevice, mPermissionIntent);
	}

	//**********************************************************************
	// # USBTMC > USB device connection
	// . returnCode:
	//    RTNCODE_ERR1: Cannot find instrument (not connected yet)
	//    RTNCODE_ERR2: mDeviceConnection failed
	//    RTNCODE_ERR3: claimInterface failed
	//    RTNCODE_ERR4: Inner Exception
	//**********************************************************************
	public int connect() {
		try {
			isConnected = false;
			
			Log.d(TAG,"# DeviceTask connect");
			
			int returnCode = setTMCInterface();

			if(returnCode == RTNCODE_OK) {
				isConnected = true;
				makeMessage(MessageType.SIMSOCK_CONNECTED, "");
			}
			
			return returnCode;
		} catch(Exception ie) {
			ie.printStackTrace();
			Log.e(TAG, "# Tmc connection, claimInterface fail Error4");
			return RTNCODE_ERR7;
		}
	}
	
	public int connect5G() {
		try {
			isConnected = false;
			
			Log.d(TAG,"# DeviceTask connect");
			
			int returnCode = setTMCInterface();

			if(returnCode == RTNCODE_OK)
				isConnected = true;

			makeMessage(MessageType.SIMSOCK_CONNECTED, "");
			
			return returnCode;
		} catch(Exception ie) {
			ie.printStackTrace();
			Log.e(TAG, "# Tmc connection, claimInterface fail Error4");
			return RTNCODE_ERR7;
		}
	}

	private int setTMCInterface() {

		Log.d(TAG,"# Tmc setTMCInterface");

		UsbDeviceConnection deviceConnection;

		if(getDevice() == false)
			return RTNCODE_ERR1;

		if(mDevice != null && mInterface != null) {

			Log.d(TAG,"# Tmc mDevice OK");

			try {
				Log.d(TAG, "# Tmc Permission = " + String.valueOf(usbMng.hasPermission(mDevice)));

				if(usbMng.hasPermission(mDevice)) {
					deviceConnection = usbMng.openDevice(mDevice);

					if(deviceConnection != null) {
						if(deviceConnection.claimInterface(mInterface, false)) {

							mDeviceConnection = deviceConnection;
							mTmcTask = new TmcTask(mDeviceConnection, mInterface);

							Log.d(TAG,"# Tmc mDeviceConnection OK");
						}
						else {
							Log.e(TAG, "# Tmc connection, claimInterface fail Error3");

							try {
								mDevice = null;
								mInterface = null;
								close();
								deviceConnection.close();
								mDeviceConnection.close();
							} catch (Exception e) {
								Log.e(TAG, e.toString());
							}

							return RTNCODE_ERR3;
						}
					}
					else {
						Log.e(TAG,"# Tmc mDeviceConnection Error2");
						return RTNCODE_ERR2;
					}
				}
				else {
					requestPermission();
					return RTNCODE_ERR6;
				}

			} catch(Exception e) {
				Log.e(TAG,"# Tmc mDeviceConnection Error4");
				Log.e(TAG, e.toString());
				return RTNCODE_ERR4;
			}

			return RTNCODE_OK;
		}
		else {
			return RTNCODE_ERR5;
		}
	}

	public void clearbuffer()
	{
		int i = 0;
		String clear_buff = "";
		while (true) {
			try {
				clear_buff = mTmcTask.readData();
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			Log.d(TAG, "# Buffer clearing() > " + clear_buff);
			if (clear_buff.equals("") || clear_buff.equals(null) || clear_buff.length() == 0) {
				break;
			}
			else {
				try {
					Thread.sleep(100);
				} catch(Exception ie) {
				}
		    	if (i++ > 100) {
		    		break;
		    	}
			}
		}
	}
	
	@Override
	public void run() {
		Log.d(TAG,"# DeviceTask run()");

		int i = 0;
		String clear_buff = "";
		
		try 
		{
			while (true) {
				try {
					clear_buff = mTmcTask.readData();
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				Log.d(TAG, "# Buffer clearing() > " + clear_buff);
				if (clear_buff.equals("") || clear_buff.equals(null) || clear_buff.length() == 0) {
					break;
				}
				else {
					Thread.sleep(100);
			    	if (i++ > 100) {
			    		break;
			    	}
				}
			}

			if (m_nTargetType == 0)
			{
				Thread.sleep(1000);
				sendCmd("SYS:WEB:REM OFF", false, SEND_TYPE_SCPI);
				Thread.sleep(500);
				sendCmd("IA:EE:TRA 2", false, SEND_TYPE_SCPI);
				Thread.sleep(300);
				sendCmd("IA:EE:TRA 0", false, SEND_TYPE_SCPI);
				Thread.sleep(800);
				sendCmd("IA:EE:SPEC?", false, SEND_TYPE_SCPI);
				
			}
			else //5G RAN
			{
				sendCmd5G("SYSTem:FEED:PORT 9999", false, SEND_TYPE_SCPI);
				Thread.sleep(200);
				Log.d(TAG,"send live feed port ");
				sendCmd5G("SYSTem:FEED:STARt", false, SEND_TYPE_SCPI);
				Thread.sleep(200);
				Log.d(TAG,"send live feed port ");
				Log.d(TAG,"DeviceTask run()!");
			}

		} catch(InterruptedException e) {
			e.printStackTrace();
		}		
		
		if (m_nTargetType == 0) {
			while(isConnected) {
				try {
					String ret = mTmcTask.readData();
		
					if(ret != null && ret.length() > 0) {
						
						Log.d(TAG,"run() readData = ^" + ret.substring(22, 27)   + "^");
						
						if (ret.substring(22, 27).equals("<Spec"))
						{
							Log.d(TAG,"# run() readData = ^" + ret.substring(22, 27)   + "^");
							makeMessage(MessageType.SIMSOCK_DATA_SPEC, ret.trim());
						}
						else
						{
							makeMessage(MessageType.SIMSOCK_DATA, ret.trim());
						}
					}
		
					Thread.sleep(50);
		
				} catch(Exception e) {
					Log.e(TAG,e.toString());
				}
			}
		}
		else
		{
			while(isConnected) {
				try {	
					if (m_nSendCnt == 0) {
						try {
							Thread.sleep(2);
						} catch(Exception ie) {
							ie.printStackTrace();
						}
						sendBatteryStatus();
						sendBatteryStatus();
						try {
							Thread.sleep(2);
						} catch(Exception ie) {
							ie.printStackTrace();
						}
						if (m_nTAGSType != 0) {  // 0=none, 1=TAGS, 2=NR
							clearbuffer();
							sendTAGSSyncStatus(m_nTAGSType);  // 1=TAGS, 2=NR
							sendTAGSSyncStatus(m_nTAGSType);
						}
					}
				   	
				   	sendLiveFeedData_renew();
				   	m_nSendCnt++;
				} catch(Exception e) {
					Log.e(TAG,e.toString());
				}
			}			
		}
	}

	//**********************************************************************
	// # USBTMC > USB device disconnected
	//**********************************************************************
	public void close() {
		try {
			Log.d(TAG,"# close()");

			isConnected = false;

			if(mDeviceConnection != null) {
				if(mInterface != null) {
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
		} catch(Exception e) {
			Log.e(TAG,e.toString());
		}
	}
	
	public void setTargetType(int nDevice) {
		m_nTargetType = nDevice;
	}
	
	public int getTargetType() {
		return m_nTargetType;
	}

	public void setConnected(boolean bConnected) {
		isConnected = bConnected;
	}

	public boolean getConnectedStatus() {
		return isConnected;
	}
	
	public void sendSetIAMode()
	{
			sendCmd5G("MODE interferenceAnalyzer", false, SEND_TYPE_SCPI);
			try {
				Thread.sleep(200);
			} catch(Exception ie) {
				ie.printStackTrace();
			}	
			sendCmd5G("INTERference:MODE spectrum", false, SEND_TYPE_SCPI);
	}
	
	public void sendSetTAGSMode(int type)
	{
		if (type == 0)
		{
				sendCmd5G("MODE AGPGSAnalyzer", false, SEND_TYPE_SCPI);
				try {
					Thread.sleep(200);
				} catch(Exception ie) {
					ie.printStackTrace();
				}	
				sendCmd5G("TAGS:MODE spectrum", false, SEND_TYPE_SCPI);
		}else
		{
				sendCmd5G("MODE RANAnalyzer", false, SEND_TYPE_SCPI);
				try {
					Thread.sleep(200);
				} catch(Exception ie) {
					ie.printStackTrace();
				}	
				sendCmd5G("RAN:MODE spectrum", false, SEND_TYPE_SCPI);
		}
	}

	private void sendLiveFeedData() {
			try {
				Thread.sleep(30);
			} catch(Exception ie) {
				ie.printStackTrace();
			}

	   		String ret = sendCmdTrace("SYSTem:FEED:DATA?");
	   		
	   		if (ret != null) 
	   		{
	   			if (ret.length() > 0) 
	   			{
	   		   		Log.d(TAG, "received trace : " + ret.substring(0, 1) + " / end = " + ret.indexOf("#") + " / " + ret.length());
	   		   		if (ret.substring(0, 1).equals("{") && ret.substring(ret.length()-1).equals("#")) {
	   					ret = ret.substring(0, ret.length()-2);
	   		   		Log.d(TAG, "received trace made : " + ret.length());
	   		   		// strip vertical tabs and tabs
	   		   		ret = ret.replace("\u000b",  "");
		   		   	ret = ret.replace("\t", "");
	   					
	   					makeMessage(MessageType.SIMSOCK_DATA, ret.trim());
	   		   		}
	   			}

	   			try {
	   				Thread.sleep(50);
	   			} catch(Exception ie) {
	   				ie.printStackTrace();
	   			}
	   		}
	}
	
	private void sendLiveFeedData_renew() {
		try {
			Thread.sleep(30);
		} catch(Exception ie) {
			ie.printStackTrace();
		}

		String ret = sendCmdTrace("SYSTem:FEED:DATA?");
   		
		if (ret != null) 
		{
			if (ret.length() > 0) 
			{
				Log.d(TAG, "received trace : " + m_nSendCnt);
		   		if (ret.substring(0, 1).equals("{") && ret.substring(ret.length()-1).equals("#")) {
					ret = ret.substring(0, ret.length()-2);
		   		   	Log.d(TAG, "received trace made : " + ret.length());
		   		   	// strip vertical tabs and tabs
		   		   	ret = ret.replace("\u000b", "");
		   		   	ret = ret.replace("\t", "");
					
		   		   	makeMessage(MessageType.SIMSOCK_DATA, ret.trim());
		   		   	
		   		 	if (m_nSendCnt >= 30) {
						try {
							Thread.sleep(2);
						} catch(Exception ie) {
							ie.printStackTrace();
						}
						sendBatteryStatus();
						sendBatteryStatus();
						try {
							Thread.sleep(2);
						} catch(Exception ie) {
							ie.printStackTrace();
						}
						if (m_nTAGSType != 0) {  // 0=none, 1=TAGS, 2=NR
							clearbuffer();
							sendTAGSSyncStatus(m_nTAGSType);  // 1=TAGS, 2=NR
							sendTAGSSyncStatus(m_nTAGSType);
						}
						
						m_nSendCnt = 0;
					}
		   		}
			}

			try {
				Thread.sleep(50);
			} catch(Exception ie) {
				ie.printStackTrace();
			}
		}
	}
	
	private void sendBatteryStatus() {
		try {
			String ret_temp = sendQuery5G("SYSTem:BATTery:REMAIN?", true);
			Thread.sleep(5);
			Log.d(TAG, "received tmc batt : " + ret_temp.trim() + " / " + ret_temp.length());
			if (ret_temp.length() >= 3) {
				mLastBattery = ret_temp.trim();
				makeMessage(MessageType.SIMSOCK_BATTERY, ret_temp.trim());
			}
		} catch(Exception e) {
			Log.e(TAG,e.toString());
		}
	}
	
	public String lastBatteryReading() {
		return mLastBattery;
	}

	public void setTraceRunning(boolean bRunning) {
		mTraceRunning = bRunning;
	}

	public boolean isTraceRunning() {
		return mTraceRunning;
	}

	public int getTAGSType() {
		return m_nTAGSType;
	}
	
	public void setTAGSType(int nType) {
		m_nTAGSType = nType;
	}
	
	private void sendTAGSSyncStatus(int type) {
		String tmc_cmd = ""; 
		if (type == 1)
		{
			tmc_cmd = "TAGS:SYNC?"; 
		}
		else if (type == 2){
			tmc_cmd = "RAN:SYNC?";
		}
		
		try {
			String ret_temp = sendQuery5G(tmc_cmd, true);
			Thread.sleep(5);
		   		if (ret_temp.length() >= 5) {
		   			String ret_sync = ret_temp.substring(ret_temp.length()-3);
		   		Log.d(TAG, "received tmc sync : " + ret_sync + " / " + ret_temp.length());
					makeMessage(MessageType.SIMSOCK_TAGSSYNC, ret_sync.trim());
		   		}
		} catch(Exception e) {
			Log.e(TAG,e.toString());
		}
	}
	
	public void sendLiveFeedStart() {
		try {
			Thread.sleep(10);
		} catch(Exception ie) {}
		sendCmd5G("SYSTem:FEED:STARt", false, SEND_TYPE_SCPI);
	}
	
	public void sendLiveFeedStop() {
		for(int i = 0 ; i < 2 ; i++) {
			try {
				Thread.sleep(10);
			} catch(Exception ie) {}
			sendCmd5G("SYSTem:FEED:STOP", false, SEND_TYPE_SCPI);
		}
	}

	//    RF Options check routine : ==================================
	private String checkRFOptions() {
		String tmpStr = "";
		String RetVal = "";
		
		try {
			for (int i = 0; i < rfOptions.length; i++) {
				RetVal = sendQuery5G_IDN("SYSTem:OPTion:ENAable:STATus? " + rfOptions[i], true);
				try {
					Thread.sleep(100);
				} catch (Exception ie) {
				}
				RetVal = sendQuery5G_IDN("SYSTem:OPTion:ENAable:STATus? " + rfOptions[i], true);
				Log.d(TAG, "checkRFOptions = " + RetVal);
				if (RetVal != "") {
					tmpStr = tmpStr + RetVal;
				}
				try {
					Thread.sleep(200);
				} catch (Exception ie) {
				}
			} 
		} catch(Exception ee) {
			Log.d(TAG, "checkRFOptions Err:" + ee.getMessage());
		}
		
		return tmpStr;
	}
	
	//    SW Licences check routine : ==================================
	private String checkSWLicences() {
		String tmpStr = "";
		String RetVal = "";
		
		for(int i = 0 ; i < swOptions.length ; i++) {
			RetVal = sendQuery5G_IDN("SYSTem:OPTion:ENAable:STATus? " + swOptions[i], true);
			try {
				Thread.sleep(100);
			} catch(Exception ie) {}
			RetVal = sendQuery5G_IDN("SYSTem:OPTion:ENAable:STATus? " + swOptions[i], true);
			Log.d(TAG, "checkSWLicences = " + RetVal);
			if(RetVal != "") {
				tmpStr = tmpStr + RetVal;
			}
			try {
				Thread.sleep(200);
			} catch(Exception ie) {}		
		}
		return tmpStr;
	}
	
	//    ONA SW Licences check routine : ==================================
	private String checkONASWLicences() {
		String tmpStr = "";
		String RetVal = "";
		
		for(int i = 0 ; i < onaOptions.length ; i++) {
			RetVal = sendQuery5G_IDN("SYSTem:OPTion:ENAable:STATus? " + onaOptions[i], true);
			try {
				Thread.sleep(100);
			} catch(Exception ie) {}
			RetVal = sendQuery5G_IDN("SYSTem:OPTion:ENAable:STATus? " + onaOptions[i], true);
			Log.d(TAG, "checkSWLicences = " + RetVal);
			if(RetVal != "") {
				tmpStr = tmpStr + RetVal;
			}
			try {
				Thread.sleep(200);
			} catch(Exception ie) {}
		}
		return tmpStr;
	}
	
	//    ONA SW Licences check routine : ==================================
	private String checkONASWLicences_Rev() {
		String tmpStr = "";
		String RetVal = "";
		
		for(int i = 0 ; i < onaOptions.length ; i++) {
			RetVal = sendQuery5G_IDN("SYSTem:OPTion:ENAable:STATus? " + onaOptions[i], true);
			try {
				Thread.sleep(100);
			} catch(Exception ie) {}
			RetVal = sendQuery5G_IDN("SYSTem:OPTion:ENAable:STATus? " + onaOptions[i], true);
			Log.d(TAG, "checkSWLicences = " + RetVal);
			if(RetVal != "") {
				tmpStr = tmpStr + RetVal;
			}
			try {
				Thread.sleep(200);
			} catch(Exception ie) {}
		}
		return tmpStr;
	}

	public void sendDeviceinfo()
	{
		Log.d(TAG,"# sendDeviceinfo()");

		String ret = "";
		DeviceInfo dinfo = new DeviceInfo();

		try {

			sendCmd("IA:EE:TRA 1", false, SEND_TYPE_SCPI);
			Thread.sleep(200);

			int i = 0;
			String clear_buff = "";
			while (true) {
				clear_buff = mTmcTask.readData();
				Log.d(TAG, "# Buffer clearing() > " + clear_buff);
				if (clear_buff.equals("") || clear_buff.equals(null) || clear_buff.length() == 0) {
					break;
				}
				else {
					Thread.sleep(100);
			    	if (i++ > 100) {
			    		break;
			    	}
				}
			}

			ret = mTmcTask.fireCommand("SYS:WEB:REM OFF", true);
			dinfo.setDeviceName(ret);
			Thread.sleep(500);

			ret = mTmcTask.fireCommand("SYS:INFO:MDEL?", true);
			dinfo.setDeviceName(ret);
			Thread.sleep(200);
			ret = mTmcTask.fireCommand("SYS:INFO:MDEL?", true);
			dinfo.setDeviceName(ret);
			Thread.sleep(200);

			ret = mTmcTask.fireCommand("SYS:INFO:FW:VER?", true);
			dinfo.setDeviceFWVersion(ret);
			Thread.sleep(200);

			ret = mTmcTask.fireCommand("LIC:GET:EE?", true);
			dinfo.setDeviceLicense(ret);
			Thread.sleep(200);

			String cmode = mTmcTask.fireCommand("MODE:TECH?", true);

			Log.d(TAG,"# cmode = [" + cmode + "]");
			Log.d(TAG,"# cmode.substring(0,2) = [" + cmode.substring(0,2) + "]");
			Thread.sleep(100);
			sendCmd("MODE:IA", false, SEND_TYPE_SCPI);

			if(!cmode.substring(0,2).equals("In")) {

				Log.d(TAG,"# Wait... change to " + cmode + " mode");

				Thread.sleep(3000);
			}

			Log.d(TAG, "# dinfo.getDeviceName() = " + dinfo.getDeviceName());
			Log.d(TAG, "# dinfo.getDeviceFWVersion() = " + dinfo.getDeviceFWVersion());
			Log.d(TAG, "# dinfo.getDeviceLicense() = " + dinfo.getDeviceLicense());

		} catch(Exception e) {
			Log.e(TAG,e.toString());
		}

		Log.d(TAG,"# makeMessage USBTMC_DEVICEINFO ");
		makeMessage(MessageType.USBTMC_DEVICEINFO, dinfo);
	}
	
	//    5G RAN : check device **************************************************************//
	public void sendDeviceinfo5G()
	{
		Log.d(TAG,"# sendDeviceinfo5G()");

		String ret = "";

		try {
			sendLiveFeedStop();
			Thread.sleep(200);
			
			for(int i = 0 ; i < 3 ; i++) {
				ret = sendQuery5G_IDN("*IDN?", true);
				Log.d(TAG, "sendDeviceinfo5G getIDN : " + ret);
				if (ret.length() > 0 && ret.split(",").length >= 4) {
					String[] splitret = ret.split(",");
					String ret_modelname = splitret[1].trim();
					String ret_serialno = splitret[2].trim();
					String ret_fwversion = splitret[3].trim();
					
					Log.d(TAG, "sendDeviceinfo5G IDN ModelName : " + ret_modelname);
					Log.d(TAG, "sendDeviceinfo5G IDN SerialNumber : " + ret_serialno);
					Log.d(TAG, "sendDeviceinfo5G IDN FWVersion : " + ret_fwversion);
					
					m_dInfo.setDeviceName(ret_modelname);
					m_dInfo.setDeviceFWVersion(ret_fwversion);
					m_dInfo.setDeviceSerial(ret_serialno);
					
					break;
				} else {
					Thread.sleep(100);
				}
			}
			
			Thread.sleep(200);
			
			//    5G RAN : check licenses in an AsyncTask **************************************************************//
			checkOptions getToner1 = new checkOptions();
			getToner1.execute();
			
			Thread.sleep(100);
			
			// wait until the license check has finished
			do {
				getToner1.getStatus();
	
			} while (getToner1.getStatus() != AsyncTask.Status.FINISHED);
	
			Log.d(TAG, "AsyncTask is finished!!");
			getToner1.cancel(true);


			Log.d(TAG, "AsyncTask # dinfo.getDeviceName() = " + m_dInfo.getDeviceName());
			Log.d(TAG, "AsyncTask # dinfo.getDeviceFWVersion() = " + m_dInfo.getDeviceFWVersion());

			Log.d(TAG, "usbtmc checkdevice finished");

			makeMessage(MessageType.USBTMC_DEVICEINFO, m_dInfo);

			sendCmd5G("MODE interferenceAnalyzer", false, SEND_TYPE_SCPI);
			Thread.sleep(200);
			sendCmd5G("INTERference:MODE spectrum", false, SEND_TYPE_SCPI);
		} catch(Exception se) {
			Log.d(TAG, "sendDeviceInfo5G " + se.getMessage());
		}

		Log.d(TAG,"# makeMessage USBTMC_DEVICEINFO ");
	}

	public void sendDeviceinfo5G_() {
		Log.d(TAG, "# sendDeviceinfo5G()");

		String ret = "";

		clearbuffer();
		try {
			sendLiveFeedStop();
			Thread.sleep(200);

			for (int i = 0; i < 3; i++) {
				ret = sendQuery5G_IDN("*IDN?", true);
				Log.d(TAG, "sendDeviceinfo5G getIDN : " + ret);
				if (ret.length() > 0) {
					String[] splitret = ret.split(",");
					String ret_modelname = splitret[1];
					String ret_serialno = splitret[2];
					String ret_fwversion = splitret[3];

					Log.d(TAG, "sendDeviceinfo5G IDN ModelName : " + ret_modelname);
					Log.d(TAG, "sendDeviceinfo5G IDN SerialNumber : " + ret_serialno);
					Log.d(TAG, "sendDeviceinfo5G IDN FWVersion : " + ret_fwversion);

					m_dInfo.setDeviceName(ret_modelname);
					m_dInfo.setDeviceFWVersion(ret_fwversion);
					m_dInfo.setDeviceSerial(ret_serialno);

					break;
				} else {
					Thread.sleep(100);
				}
			}

			Thread.sleep(200);

			//    5G RAN : check licenses in an AsyncTask **************************************************************//
			checkOptions getToner1 = new checkOptions();
			getToner1.execute();

			Thread.sleep(100);

			// wait until the license check has finished
			do {
				getToner1.getStatus();

			} while (getToner1.getStatus() != AsyncTask.Status.FINISHED);

			Log.d(TAG, "AsyncTask is finished!!");
			getToner1.cancel(true);


			Log.d(TAG, "AsyncTask # dinfo.getDeviceName() = " + m_dInfo.getDeviceName());
			Log.d(TAG, "AsyncTask # dinfo.getDeviceFWVersion() = " + m_dInfo.getDeviceFWVersion());

			Log.d(TAG, "usbtmc checkdevice finished");

			makeMessage(MessageType.USBTMC_DEVICEINFO, m_dInfo);
		} catch (Exception se) {
			Log.d(TAG, "sendDeviceInfo5G " + se.getMessage());
		}

		Log.d(TAG, "# makeMessage USBTMC_DEVICEINFO ");
	}
	
	private class checkOptions extends AsyncTask<Void, Void, Boolean> {

		String strRet = "";
		ArrayList<String> tmpStr = new ArrayList<>();

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... arg0)
		{
			try 
			{
				if (m_nTargetType == 1)
				{
					strRet = checkSWLicences();
					Log.d(TAG, "license response = " + strRet);				
				}
				else if (m_nTargetType == 2)
				{
					strRet = checkONASWLicences_Rev();
				}
				
				Log.d(TAG, "asynctask SW Licenses = " + strRet);
				if (strRet.length() > 0)
				{
					String ss[] = strRet.split("\r\n");
					for (int i = 0 ; i < 11 ; i++)
					{
						Log.d(TAG, "asynctask SW Licenses = " + ss[i]);
						tmpStr.add(ss[i]);				//  Add strRet to tmpStr.
					}					
				}

				
			} catch(Exception e2) {
				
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
	
	// Option states in the order asked; empty replies are left out.
	public ArrayList<String> checkOptions(String[] pOptions) {
		ArrayList<String> results = new ArrayList<>();
		for (String code : pOptions) {
			String ret = sendQuery5G_IDN("SYSTem:OPTion:ENAable:STATus? " + code, true).trim();
			if (!ret.isEmpty()) {
				results.add(ret);
			}
		}
		return results;
	}

	public String getDeviceMode()
	{
		String ret_mode = sendQuery5G("MODE?", true);
		try {
			Thread.sleep(100);
		} catch(Exception ie) {}	
		ret_mode  = sendQuery5G("MODE?", true);
		Log.d(TAG, "check current mode = " + ret_mode);
		
		try {
			Thread.sleep(200);
		} catch(Exception ie) {}
		
		return ret_mode;
	}
	
	//**********************************************************
	// # USBTMC > Send SCPI
	//**********************************************************
	public void sendCmd(String cmd, boolean fire, int type) {

		Log.d(TAG,"# sendCmd " + cmd);

		try {
			if (type == SEND_TYPE_SCPI) {
				if (!fire)
					mTmcTask.writeCommand(cmd);
				else
					mTmcTask.fireCommand(cmd, false);
			} else {
				mTmcTask.writeCommand(cmd);
			}

		} catch(Exception e) {

			Log.e(TAG,"# sendCmdException !! > " + cmd);
			e.getStackTrace();
		}
	}
	
	//**********************************************************
	// # USBTMC > Send Query
	//**********************************************************
	public String sendQuery5G(String cmd, boolean fire) {

		String ret = "";
		ret = mTmcTask.fireCommand5G(cmd, true);
		return ret;
	}
	
	//**********************************************************
		// # USBTMC > Send Query
		//**********************************************************
		public String sendQuery5G_Spec(String cmd, boolean fire) {

			String ret = "";
			ret = mTmcTask.fireCommand5G2(cmd, true);
			
			return ret;
	}
	
	public String sendQuery5G_Mode(String cmd, boolean fire) {

		String ret = "";
		ret = mTmcTask.fireCommand5G(cmd, true);
		
		return ret;
}
	// A slow reply (e.g. *OPC? after a mode change) is read with further read requests until timeoutMs.
	public String sendQuery(String cmd, int timeoutMs) {
		long deadline = System.currentTimeMillis() + timeoutMs;
		String ret = sendQuery5G(cmd, true);
		while (ret.length() == 0 && System.currentTimeMillis() < deadline) {
			ret = mTmcTask.readData();
		}
		return ret;
	}

	public String sendQuery5G_IDN(String cmd, boolean fire) {      

		String ret = "";
		ret = mTmcTask.fireCommand5G2(cmd, true);
		
		return ret;
	}
	
	//*******************************************************************************************************//
	//**********************************************************
	// # USBTMC > Send SCPI
	//**********************************************************
	public void sendCmd5G(String cmd, boolean fire, int type) {

		Log.d(TAG,"# sendCmd " + cmd);

		try {
			if (type == SEND_TYPE_SCPI) {
				if (!fire) 
				{
					mTmcTask.writeCommand5G(cmd);
				} 
				else 
				{
					mTmcTask.fireCommand5G(cmd, true);
				}
			} 
			else 
			{
				mTmcTask.writeCommand5G(cmd);
			}
			Log.d(TAG, "deviceTask writeCommand5G write = " + cmd);
		} 
		catch (Exception e) {

			Log.e(TAG, "# sendCmd5G sendCmdException !! > " + cmd + " / mTmcTask = " + mTmcTask + " / " + e.getMessage());
			e.getStackTrace();
		}
	}
	
	
	//**********************************************************
			// # USBTMC > Send SCPI
			//**********************************************************
			public void sendCmd5G2(String cmd, boolean fire, int type) {

				Log.d(TAG,"# sendCmd " + cmd);

				try {
					if (type == SEND_TYPE_SCPI) {
						if (!fire)
						{
							mTmcTask.writeCommand5G(cmd);
						}
						else {
							mTmcTask.fireCommand5G2(cmd, true);
						}
					} else {
						mTmcTask.writeCommand5G(cmd);
					}
					Log.d(TAG, "deviceTask writeCommand5G write = " + cmd);

				} catch(Exception e) {

					Log.e(TAG,"# sendCmd5G sendCmdException !! > " + cmd);
					e.getStackTrace();
				}
			}
	//*******************************************************************************************************//
	
	//**********************************************************
	// # USBTMC > Send Trace SCPI
	//**********************************************************
	public String sendCmdTrace(String cmd) {

		Log.d(TAG, "#TmcTask sendCmdTrace " + cmd);
		
		String ret = "";
		
		try {
			ret = mTmcTask.fireCommandT(cmd, true);	
		} catch(Exception e) {

			Log.e(TAG,"# sendCmdException !! > " + cmd);
			e.getStackTrace();
		}

		return ret;
	}

}
