/*
 * Connects to a test instrument over a TCP socket (SocketClient or SocketClient5G) or USB
 * (DeviceTask) and sends it text commands such as *IDN?, option status queries and MODE?, to fill
 * a shared DeviceInfo and report it through ConnectionCallback.onConnected. Replies come back as
 * Messages to mHandler on the main looper or to usbtmcHandler, and m_nTargetType decides both how
 * a connection is opened and how replies are parsed. m_nMessageType records the tag of the last
 * query sent, and case 9 of mHandler uses it to decide what a reply means. setTargetType and
 * setConnectionCallback must be called before a check starts, because the handlers read both
 * without null checks. Most public methods call Thread.sleep between commands, so they block the
 * calling thread.
 */
package soltetec.viavi.com.eagleeye.Connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import soltetec.viavi.com.eagleeye.Connect.network.ConnectionCallback;
import soltetec.viavi.com.eagleeye.Connect.network.DeviceInfo;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.R;

public class CheckDevice {
	private final String TAG = "EAGLEEYE_CheckDevice";


	Context mContext;
	private DeviceInfo host;

	private SocketClient ssocket = null;
	private SocketClient5G ssocket5g = null;
	private ConnectionCallback callback = null;
	private String contype = null;
	private DeviceTask UsbDeviceTask = null;

	/**
	 * 0 selects the SocketClient path and fixed-offset identity parsing; 1 selects ca5gOptions;
	 * any other value is treated like 2 and uses onaOptions.
	 */
	private int m_nTargetType = 0;
	/**
	 * A single field, so a reply is always read under the tag of the most recent query, not of the
	 * query it answers.
	 */
	private int m_nMessageType = 0;
	/**
	 * Counts the license values received so far; it is reset when a 5G check starts and when the
	 * expected count is reached.
	 */
	private int m_nCheckCount = 0;
	private int m_nRfCnt = 3;
	/**
	 * Overwritten in case 9 with the length of the active option array (6 or 11) before it is
	 * compared with m_nCheckCount.
	 */
	private int m_nSwCnt = 6;
	/**
	 * Becomes true once every license value has been counted. It stops case 8 from querying again
	 * and lets case 9 call onConnected; CheckDeviceFinished clears it for nonzero targets.
	 */
	private boolean m_bCheckSWLicenses = false;
	private boolean m_bCheckDone = false;
	/**
	 * Set only by message 0 of mHandler and read by getConnectionStatus.
	 */
	private boolean m_bConnected = false;
	/**
	 * Kept so that checkCurrentMode can reopen a socket without being given an address.
	 */
	private String mIPAddr = "";
	private String m_strCurrentMode = "";
	/**
	 * -1 means any reply other than interferenceAnalyzer (0) or AGPGSAnalyzer (1).
	 */
	private int m_nCurrentMode = -1;

	public static int TIME_OUT  =  1001;

	/**
	 * Collects the license values of one check; they are copied into host when the count is
	 * complete.
	 */
	private ArrayList<String> mRFOptions = new ArrayList<String>();
	private ArrayList<String> mSWOptions = new ArrayList<String>();
	private StringBuilder tmpLicense = new StringBuilder(6);

	private String rfOptions[] = { "\"F001\"", "\"F002\"", "\"F018\""};
	/**
	 * Each quoted entry, quotes included, is appended to the option status query. Its length, 6,
	 * is the expected reply count for target 1.
	 */
	private String ca5gOptions[] = { "\"S013\"", "\"S015\"", "\"S002\"", "\"S021\"", "\"S046\"", "\"S004\""};
	/**
	 * Its 11 entries are queried for any target other than 1, and the length becomes the expected
	 * count.
	 */
	public String onaOptions[] = { "\"ONA_SP_INTAN\"", "\"ONA_SP_GSS\"", "\"ONA_SP_GNSS\"", "\"ONA_SP_TAGS\"", "\"ONA_SP_5GRAN\"",
	                               "\"RA_IA\"", "\"RA_GSS\"", "\"RA_GNSS\"", "\"RA_TAGS\"", "\"RA_5GNR_RAN\"", "\"ONA_MF_WIFI\""};

	/**
	 * The DeviceInfo built here is filled in place by the socket paths, but usbtmc_handleMessage
	 * replaces it with a new one.
	 */
	public CheckDevice(Context ctx) {
		mContext = ctx;
		host = new DeviceInfo();
	}

	public void setConnectionCallback(ConnectionCallback callback) {
		this.callback = callback;
	}

	/**
	 * Target 0 opens port 66, turns web remote off, selects IA mode and then sends tag 80 with no
	 * payload, waiting about 1.6 s in total. Other targets only open port 5600 and send nothing.
	 */
	public void CheckDeviceWIFI_Start(String ipaddr) {
		if(m_nTargetType == 0) {
			ssocket = new SocketClient(ipaddr, 66, mHandler, (byte) 80);
			ssocket.start();

			try{
				// Gives the socket thread time to connect before the first send. An interrupt is
				// swallowed and only shortens the wait.
				Thread.sleep(500);
			}catch(Exception e)

			{
			}

			// IA Remote mode control
			String strCmdRemote = "SYS:WEB:REM OFF";
			Log.d(TAG, "sendString >>>  " + strCmdRemote);
			ssocket.sendString((byte) 97, strCmdRemote);

			try{
				Thread.sleep(800);
			}catch(Exception e)

			{
			}

			String strCmd = "MODE:IA";
			Log.d(TAG, "sendString >>>  " + strCmd + " START");
			ssocket.sendString((byte) 97, strCmd);

			try{
				Thread.sleep(300);
			}catch(Exception e)

			{
			}
			Log.d(TAG, "sendString >>>  " + strCmd + " END");

			ssocket.sendString((byte) 80, null);
		} else {
			ssocket = new SocketClient(ipaddr, 5600, mHandler, (byte) 80);
			ssocket.start();
		}

	}

	/**
	 * After the 800 ms wait, *IDN? is sent only if the socket already reports connected; otherwise
	 * nothing is queried and this method starts no callback. Old license values and the counter
	 * are cleared first, so values from an earlier check are not counted again.
	 */
	public void CheckDevice5GWIFI_Start(String ipaddr) {

		ssocket5g = new SocketClient5G(ipaddr, 5600, mHandler, (byte) -108);
		ssocket5g.start();

		mIPAddr = ipaddr;
		try{
			Thread.sleep(800);
		}catch(Exception e)

		{
		}

		if(mSWOptions.size() > 0) {
			mSWOptions.clear();
			Log.d(TAG, "mSWOptions clear size = " + mSWOptions.size());
		}
		m_nCheckCount = 0;

		if(ssocket5g.isConnected()) {
			Log.d(TAG, "ssocket5G is connected before send IDN");

			// Tag -112 makes case 8 parse the reply as identity fields and then start the license
			// queries.
			m_nMessageType = -112;
			String strCmd = "*IDN?";
			ssocket5g.sendString5G((byte) -112, strCmd);
		}
		try{
			Thread.sleep(10);
		}catch(Exception e)
		{
		}
	}

	/**
	 * An existing socket is reused whatever ipaddr is passed; mIPAddr is still updated to the new
	 * address.
	 */
	public void ConnectDevice5G(String ipaddr) {

		if(ssocket5g == null) {
			ssocket5g = new SocketClient5G(ipaddr, 5600, mHandler, (byte) -107);
			ssocket5g.start();
			Log.d(TAG, "ssocket5g connected flag c2 = " + ssocket5g.isConnected());
		} else {
			Log.d(TAG, "ssocket5g connected flag c2-1 = " + ssocket5g.isConnected());
			Log.d(TAG, "ih mode already connect = " + ssocket5g.isConnected());
		}

		mIPAddr = ipaddr;
		try{
			Thread.sleep(300);
		}catch(Exception e)
		{
		}
		Log.d(TAG, "ih mode new connect = " + ssocket5g.isConnected());
	}

	/**
	 * Sends one status query per ca5gOptions entry, 300 ms apart. It is called from mHandler on
	 * the main looper, so no reply can be handled until the loop ends, and all of them are read
	 * under tag -110.
	 */
	private void checkSWLicenses() {
		for(int i=0;i<ca5gOptions.length;i++) {
			m_nMessageType = -110;
			Log.d(TAG, "socket5g message type = " + m_nMessageType);
			ssocket5g.setMessageType(m_nMessageType);
			String strCmd = "SYSTem:OPTion:ENAable:STATus? " + ca5gOptions[i];
			ssocket5g.sendString5G((byte) -108, strCmd);
			try{
				Thread.sleep(300);
			}catch(Exception e)
			{
			}

		}
	}

	/**
	 * The same loop over the 11 onaOptions entries, so it blocks for about 3.3 s.
	 */
	private void checkSWONALicenses() {
		for(int i=0;i<onaOptions.length;i++) {
			m_nMessageType = -110;
			ssocket5g.setMessageType(m_nMessageType);
			String strCmd = "SYSTem:OPTion:ENAable:STATus? " + onaOptions[i];
			ssocket5g.sendString5G((byte) -108, strCmd);
			try{
				Thread.sleep(300);
			}catch(Exception e)
			{
			}
		}
	}

	/**
	 * nType 0 needs ssocket5g to be non-null. Any other value needs UsbDeviceTask to be already
	 * set, for example by CheckDeviceUSB_Start: it closes that task, opens a new one, sends the
	 * mode once connect returns 0, and closes it again.
	 */
	public void sendSetIAMode(int nType) {

		try{
			Thread.sleep(80);
		}catch(Exception e)
		{
		}

		if(nType == 0) {

			if(ssocket5g.isConnected()) {
				m_nMessageType = -112;
				String strCmd = "MODE interferenceAnalyzer";
				ssocket5g.sendString5G((byte) -112, strCmd);

				if(m_nTargetType == 1) {
					try{
						Thread.sleep(80);
					}catch(Exception e)
					{
					}

					strCmd = "INTERference:MODE spectrum";
					ssocket5g.sendString5G((byte) 97, strCmd);
				}
			}
		} else {
			Log.d(TAG, "Flow#3>> UsbDeviceTask status = " + UsbDeviceTask);
			UsbDeviceTask.close();
			UsbDeviceTask = null;

			UsbDeviceTask = new DeviceTask(mContext, usbtmcHandler);
			int conn = UsbDeviceTask.connect();
			if (conn == 0) {
				UsbDeviceTask.sendSetIAMode();
			}
			UsbDeviceTask.close();
		}
	}

	/**
	 * Sets -107 both here and on the socket, so any reply to the mode command goes through the
	 * -107 branch of case 9.
	 */
	public void sendSetIAModeNew(String ipaddr) {

		Log.d(TAG, "ssocket5g connected flag c1 = " + ssocket5g.isConnected());
		try{
			Thread.sleep(80);
		}catch(Exception e)
		{
		}

		Log.d(TAG, "ih mode sendSetIAMode new status = " + ssocket5g.isConnected() + " / " + m_bConnected);
		if(ssocket5g.isConnected()) {
			m_nMessageType = -107;
			ssocket5g.setMessageType(-107);

			String strCmd = "MODE interferenceAnalyzer";
			ssocket5g.sendString5G((byte) -107, strCmd);

			if(m_nTargetType == 1) {
				try{
					Thread.sleep(80);
				}catch(Exception e)
				{
				}

				ssocket5g.setMessageType(m_nMessageType);
				strCmd = "INTERference:MODE spectrum";
				ssocket5g.sendString5G((byte) 97, strCmd);
			}
		}
		try{
			Thread.sleep(80);
		}catch(Exception e)
		{
		}
	}

	/**
	 * With bMode false, target 1 gets MODE AGPGSAnalyzer and then TAGS:MODE spectrum. With bMode
	 * true, RAN:MODE spectrum is sent, and sent a second time when the target is 1. Any nType
	 * other than 0 follows the same USB reopen-send-close pattern as sendSetIAMode.
	 */
	public void sendSetTAGSMode(int nType, boolean bMode) {
		if(nType == 0) {
			Log.d(TAG, "ssocket5g connected flag c1 = " + ssocket5g.isConnected());
			try{
				Thread.sleep(80);
			}catch(Exception e)
			{
			}

			Log.d(TAG, "ih mode sendSetTAGSMode new status = " + ssocket5g.isConnected() + " / " + m_nTargetType);
			if(ssocket5g.isConnected()) {
				m_nMessageType = -107;
				String strCmd;
				if(!bMode) {
					strCmd = "MODE AGPGSAnalyzer";
					ssocket5g.sendString5G((byte) -107, strCmd);
				} else {
					strCmd = "RAN:MODE spectrum";
					ssocket5g.sendString5G((byte) 97, strCmd);
				}

				if(m_nTargetType == 1) {
					try{
						Thread.sleep(80);
					}catch(Exception e)
					{
					}

					if(!bMode)
						strCmd = "TAGS:MODE spectrum";
					else
						strCmd = "RAN:MODE spectrum";

					ssocket5g.sendString5G((byte) 97, strCmd);
				}
			}
			try{
				Thread.sleep(100);
			}catch(Exception e)
			{
			}
		} else {

			Log.d(TAG, "Flow#3>> UsbDeviceTask status = " + UsbDeviceTask);
			UsbDeviceTask.close();
			UsbDeviceTask = null;

			UsbDeviceTask = new DeviceTask(mContext, usbtmcHandler);
			int conn = UsbDeviceTask.connect();
			Log.d(TAG, "Flow#4-1>> UsbDeviceTask status = " + UsbDeviceTask + " / " + conn);
			if (conn == 0) {
				if(!bMode)
					UsbDeviceTask.sendSetTAGSMode(0);
				else
					UsbDeviceTask.sendSetTAGSMode(1);
			}
			try{
				Thread.sleep(100);
			}catch(Exception e)
			{
			}
			UsbDeviceTask.close();
		}
	}

	public String getCurrentInstrumentModeString() {
		return m_strCurrentMode;
	}

	public void setCurrentInstrumentModeString(String strValue) {
		m_strCurrentMode = strValue;
	}

	public int getCurrentInstrumentMode() {
		return m_nCurrentMode;
	}

	/**
	 * Sends the query only; m_strCurrentMode and m_nCurrentMode change later, when mHandler
	 * handles the reply, so reading them right after this call gives the old values.
	 */
	public void checkCurrentModeString() {

		if(ssocket5g != null) {
			Log.d(TAG, "ssocket5G is connected before send IDN");

			m_nMessageType = -107;
			ssocket5g.setMessageType(m_nMessageType);

			Log.d(TAG, "socket5g message type = " + m_nMessageType);

			String strCmd = "MODE?";
			ssocket5g.sendString5G((byte) -107, strCmd);
		}
	}

	/**
	 * The device is queried only when no UsbDeviceTask exists. Otherwise the cached string is
	 * returned, and it stays unchanged if connect fails.
	 */
	public String checkCurrentModeStringTMC() {

		if(UsbDeviceTask == null) {
			UsbDeviceTask = new DeviceTask(mContext, usbtmcHandler);
			int conn = UsbDeviceTask.connect();

			if (conn == 0) {
				m_strCurrentMode = UsbDeviceTask.getDeviceMode();
				m_strCurrentMode = m_strCurrentMode.replace("\r\n", "");
				Log.d(TAG,"current mode = " + m_strCurrentMode);
			}
		}
		return m_strCurrentMode;
	}

	/**
	 * Opens a new socket to mIPAddr on every call and tags MODE? with -108, so the reply is parsed
	 * by the -108 branch of case 9.
	 */
	public void checkCurrentMode() {
		ssocket5g = new SocketClient5G(mIPAddr, 5600, mHandler, (byte) -108);
		ssocket5g.start();

		try{
			Thread.sleep(800);
		}catch(Exception e)

		{
		}
		m_nMessageType = -108;
		ssocket5g.sendString5G((byte) -108, "MODE?");
	}

	public void setTargetType(int nType) {
		m_nTargetType = nType;
	}

	public int getTargetType() {
		return m_nTargetType;
	}

	public void clearSWLicences5G() {
		host.clearDevice5GLicenses();
	}

	/**
	 * Runs on the main thread. what 0 means connected, 1 and 8 carry identity replies, 2 means
	 * disconnected, 9 carries query replies and 11 carries socket errors.
	 */
	Handler  mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message inputMessage) {

			String rcvMsg = null;

			Log.d(TAG,"MAIN> Handler msg = " + inputMessage.what);

			switch (inputMessage.what) {
				// socket connected
				case 0:
					Log.d(TAG,"ssocket5g Checkdevice ih mode SIMSOCK_CONNECTED");
					m_bConnected = true;
					break;

				// device information received
				case 1:
					if(m_nTargetType == 0) {
						String msg = (String) inputMessage.obj;
						// Fixed offsets: the message must be at least 123 characters long, or
						// substring throws on the main thread.
						host.setDeviceName(msg.substring(0, 6));
						host.setDeviceSerial(msg.substring(20, 30));
						host.setDeviceFWVersion(msg.substring(40, 50));
						host.setDeviceLicense(msg.substring(72, 123));
						Log.d(TAG,"########################################");
						Log.d(TAG," - deviceName : " + host.getDeviceName());
						Log.d(TAG," - deviceSerial : " + host.getDeviceSerial());
						Log.d(TAG," - deviceFWVersion : " + host.getDeviceFWVersion());
						Log.d(TAG," - deviceLicense : " + host.getDeviceLicense());
						Log.d(TAG,"########################################");
						callback.onConnected(host);
						Log.d(TAG,"callback.onConnected(host)");
						// Target 0 closes its socket as soon as the identity has been reported.
						CheckDeviceFinished();
					} else {
						callback.onConnected(host);
						Log.d(TAG,"callback.onConnected(host)");
					}
					break;

				// socket disconnected
				case 2:

					Log.d(TAG,"ssocket5g Checkdevice SIMSOCK_DISCONNECTED = " + inputMessage.obj);
					String err = (String) inputMessage.obj;
					// Only the text "BREAK" is passed on, placed in the device name field; any
					// other disconnect reason is only logged.
					if(err.equals("BREAK")) {
						host.setDeviceName(err);
						callback.onConnected(host);
					}
					break;

				// *IDN? response
				case 8:

					if(m_nTargetType == 1) {
						String msg = (String) inputMessage.obj;

						Log.d(TAG,"RECEIVED >> msg = " + msg + " / " + msg.length() + " / " + m_nMessageType);

						// Fields 1 to 3 are used and field 0 is skipped; for "a,b,c,d" the name is
						// b, the serial c and the firmware d. With fewer than four fields the
						// catch logs the error, and the fields set before the failure stay set.
						String[] tmpValue = msg.split(",");

						try {
							if (m_nMessageType == -112) {
								host.setDeviceName(tmpValue[1]);
								host.setDeviceSerial(tmpValue[2]);
								host.setDeviceFWVersion(tmpValue[3]);
								Log.d(TAG,"########################################");
								Log.d(TAG," - ca5g deviceName : " + host.getDeviceName());
								Log.d(TAG," - ca5g deviceSerial : " + host.getDeviceSerial());
								Log.d(TAG," - ca5g deviceFWVersion : " + host.getDeviceFWVersion());
								Log.d(TAG," - ca5g deviceLicense : " + host.getDeviceLicense());
								Log.d(TAG,"########################################");
							}
						} catch (Exception e) {
							Log.d(TAG,"*IDN? parsing error = " + e.getMessage());

						}
					} else if (m_nTargetType == 2) {
						String retmsg = (String) inputMessage.obj;

						Log.d(TAG, "RECEIVED >> (ONA) msg = " + retmsg + " / " + retmsg.length());

						String[] tmpValue = retmsg.split(",");

						try {
							if (m_nMessageType == -112) {
								host.setDeviceName(tmpValue[1]);
								host.setDeviceSerial(tmpValue[2]);
								host.setDeviceFWVersion(tmpValue[3]);
								Log.d(TAG,"########################################");
								Log.d(TAG," - ona deviceName : " + host.getDeviceName());
								Log.d(TAG," - ona deviceSerial : " + host.getDeviceSerial());
								Log.d(TAG," - ona deviceFWVersion : " + host.getDeviceFWVersion());
								Log.d(TAG," - ona deviceLicense : " + host.getDeviceLicense());
								Log.d(TAG,"########################################");
							}
						} catch (Exception e) {
							Log.d(TAG,"*IDN? parsing error = " + e.getMessage());

						}
					}

					// Target 1 queries ca5gOptions; every other target, 0 included, queries
					// onaOptions through ssocket5g.
					if(!m_bCheckSWLicenses) {

						if(m_nTargetType == 1)
							checkSWLicenses();
						else
							checkSWONALicenses();
					}
					break;

				// socket error message
				case 11:
					String errmsg = (String) inputMessage.obj;
					int msg = 0;
					// Only EHOSTUNREACH is shown to the user; other socket errors are ignored.
					if (errmsg.contains("EHOSTUNREACH")) {
						msg = R.string.socket_err_EHOSTUNREACH;
					}


					if (msg != 0)
						Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();

					break;

				// query response
				case 9:
					rcvMsg = (String) inputMessage.obj;

					// Oversized replies are dropped before any state changes.
					if(rcvMsg.length() > 20000) {
						return;
					}

					if(m_nTargetType != 0) {

						Log.d(TAG, "RECEIVED >> checkdevice message type = " + m_nMessageType);
						Log.d(TAG, "RECEIVED >> checkdevice (query) msg = " + rcvMsg);

						if (m_nMessageType == -110) {

							if(m_nTargetType == 1)
								m_nSwCnt = ca5gOptions.length;
							else if(m_nTargetType == 2)
								m_nSwCnt = onaOptions.length;

							if(!m_bCheckSWLicenses) {

								// A reply longer than 12 characters is split on CRLF, and each
								// part counts as one license value. A shorter reply counts as one
								// value once CRLF is removed.
								if(rcvMsg.length() > 12) {
									Log.d(TAG,"ssocket5g SWLicense rcv = " + rcvMsg + " / " + rcvMsg.length());
									String[] tmpValue =  rcvMsg.split("\r\n");
									for(int i=0;i<tmpValue.length;i++)
									{

										Log.d(TAG, "SWLicense value = "  + tmpValue[i] + " / " + m_nCheckCount + " / " + mSWOptions.size() + " / " + m_nSwCnt);
										mSWOptions.add(tmpValue[i]);
										tmpLicense.append(tmpValue[i]);
										m_nCheckCount++;
									}
								} else {
									String strTmp = rcvMsg.replace("\r\n", "");
									Log.d(TAG, "SWLicense value = "  + strTmp + " / " + m_nCheckCount + " / " + mSWOptions.size() + " / " + m_nSwCnt);
									mSWOptions.add(strTmp);
									tmpLicense.append(strTmp);
									m_nCheckCount++;
								}

								if (m_nCheckCount == m_nSwCnt) {
									Log.d(TAG, "mSWOptions size = " + mSWOptions.size());
									// The clone is handed to host so that clearing mSWOptions next
									// does not empty the host's list.
									ArrayList<String> mTmpArray = (ArrayList<String>) mSWOptions.clone();
									host.setDevice5GLicenses(mTmpArray);
									mSWOptions.clear();
									m_nCheckCount = 0;
									m_bCheckSWLicenses = true;
								}
							}
						}

						if (m_nMessageType == -108) {

							Log.d(TAG, "RECEIVED >> checkdevice (query cmd) msg = " + rcvMsg);
							Log.d(TAG, "RECEIVED cmd >> instrument current mode =  " + rcvMsg);
							String strValue = rcvMsg.replace("\r\n", "");

							// Any string other than these two names is still stored, but the code
							// is set to -1.
							if (strValue.equals("interferenceAnalyzer")) {
								m_strCurrentMode = strValue;
								m_nCurrentMode = 0;
							}
							else if (strValue.equals("AGPGSAnalyzer")) {
								m_strCurrentMode = strValue;
								m_nCurrentMode = 1;
							}
							else if (strValue.equals("AGPGSAnalyzer")) {
								m_strCurrentMode = strValue;
								m_nCurrentMode = 1;
							} else {
								m_strCurrentMode = strValue;
								m_nCurrentMode = -1;
							}
						} else if (m_nMessageType == -107) {

							Log.d(TAG, "RECEIVED >> checkdevice ih mode (query mode) msg = " + rcvMsg);
							Log.d(TAG, "RECEIVED mode >> instrument current mode = " + rcvMsg);
							String strValue = rcvMsg.replace("\r\n", "");
							if (strValue.equals("interferenceAnalyzer")) {
								m_strCurrentMode = strValue;
								m_nCurrentMode = 0;
							}
							else if (strValue.equals("AGPGSAnalyzer")) {
								m_strCurrentMode = strValue;
								m_nCurrentMode = 1;
							} else {
								m_strCurrentMode = strValue;
								m_nCurrentMode = -1;
							}
							Log.d(TAG, "instrument current mode = " + m_strCurrentMode + " / " + m_nCurrentMode);
						}
						// Once licenses are complete, every later query reply, mode replies
						// included, calls onConnected again after a 100 ms main-thread sleep.
						if(m_bCheckSWLicenses) {

							try{
								Thread.sleep(100);
							}catch(Exception e)
							{

							}

							callback.onConnected(host);
							Log.d(TAG, "ssocket5g Checkdevice CheckDeviceFinished");

						} else {
							Log.d(TAG, "ssocket5g Checkdevice failed");
						}

					}

					break;
			}
		}
	};

	/**
	 * The weak reference lets a CheckDevice be collected while messages are still queued. Messages
	 * for a collected instance are dropped. This Handler uses the looper of the thread that
	 * constructs CheckDevice.
	 */
	private final USBTMCHandler usbtmcHandler = new USBTMCHandler(this);
	static class USBTMCHandler extends Handler {
		private final WeakReference<CheckDevice> mActivity;

		USBTMCHandler(CheckDevice activity){
			mActivity = new WeakReference<CheckDevice>(activity);
		}

		@Override
		public void handleMessage(Message msg){
			CheckDevice activity = mActivity.get();
			if(activity != null){
				activity.usbtmc_handleMessage(msg);
			}
		}
	};

	public boolean getConnectionStatus() {

		return m_bConnected;
	}

	/**
	 * Requires UsbDeviceTask to be set; it is null until a USB start or a mode call creates it.
	 */
	public boolean getUSBTMCStatus() {

		boolean bRet = false;

		if(UsbDeviceTask.getConnectedStatus())
			bRet = true;
		else
			bRet = false;

		return bRet;
	}

	/**
	 * Returns connect's result, and only 0 sends the info request. The result arrives later
	 * through usbtmc_handleMessage with what 4.
	 */
	public int CheckDeviceUSB_Start() {

		UsbDeviceTask = new DeviceTask(mContext, usbtmcHandler);
		int conn = UsbDeviceTask.connect();

		if(mSWOptions.size() > 0) {
			mSWOptions.clear();
			Log.d(TAG, "mSWOptions clear size = " + mSWOptions.size());
		}

		if (conn == 0) {

			if(m_nTargetType == 0) {
				UsbDeviceTask.setTargetType(0);
				UsbDeviceTask.sendDeviceinfo();
			}else if(m_nTargetType == 1){
				UsbDeviceTask.setTargetType(1);
				UsbDeviceTask.sendDeviceinfo5G_();
			}else{
				UsbDeviceTask.setTargetType(2);
				UsbDeviceTask.sendDeviceinfo5G_();
			}
		}

		return conn;
	}
	/**
	 * Replaces host with the DeviceInfo built by DeviceTask, so values filled in by the socket
	 * paths are discarded before onConnected.
	 */
	private void usbtmc_handleMessage(Message inputMessage) {

		if(inputMessage.what == 4) {
			host = (DeviceInfo) inputMessage.obj;
			Log.d(TAG,"usbtmc connection close");
			callback.onConnected(host);
			UsbDeviceTask.close();
		}
	}

	/**
	 * Target 0 closes ssocket but keeps the reference. Other targets clear the license flags so
	 * the next check queries again, and null ssocket5g so ConnectDevice5G opens a new socket.
	 * Close errors are logged, not thrown.
	 */
	public void CheckDeviceFinished() {

		if(m_nTargetType == 0) {
			try {
				ssocket.setConnected(false);
				ssocket.closeSocket();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		} else {
			m_bCheckSWLicenses = false;
			m_bCheckDone = false;
			Log.d(TAG,"ca5g CheckDeviceFinished");
			try {
				ssocket5g.setConnected(false);
				ssocket5g.closeSocket();
				ssocket5g = null;
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	/**
	 * If no task exists, the NullPointerException is caught and logged.
	 */
	public void CheckUSBDeviceFinished() {
		try {
			UsbDeviceTask.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

}
