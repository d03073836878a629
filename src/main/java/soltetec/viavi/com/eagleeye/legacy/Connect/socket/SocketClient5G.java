/*
 * Runs one TCP connection to a measurement device on its own thread and reports connection state
 * and received data to an Android Handler. The constructor's connection-type byte picks one
 * receive loop in run. Some loops strip or unescape frames that open with 0x7f and close with
 * 0x7e; others read text lines or pass raw query replies through. Outgoing data goes out in three
 * forms: checksummed frames (sendString), CR LF terminated text (sendString5G) or raw bytes
 * (sendCmdString). Each send starts a short-lived thread that writes to the output stream run
 * creates, so the thread must have started and connected before any send. Every path out of a
 * connected run ends with SIMSOCK_DISCONNECTED and closeSocket.
 */
package soltetec.viavi.com.eagleeye.legacy.Connect.socket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;

public class SocketClient5G extends Thread {
	
	/**
	 * Created in connect and closed and nulled in closeSocket, so it is null after shutdown.
	 */
	private Socket mSocket;
	private DataInputStream buffRecv;
	private DataOutputStream buffSend;
	private String TAG = "EAGLEEYE_SocketClient5G";
	private String mAddr = null;
	private byte mConType;
	private int mPort = 5600;
	private boolean mConnected = false;
	private Handler mHandler = null;
	private boolean sendpRunning = false;
	private boolean isRunning = false;
	private int m_nMessageType = 0;
	private int m_nErrorCnt = 0;
	private Thread sendThread = null;
	private String strErrorMessage="";
	/**
	 * Lock held by closeSocket while it closes the streams and socket and resets the flags.
	 */
	private final Object mobj = new Object();

	/**
	 * Holds the exception text from a failed connect; run checks it for EHOSTUNREACH and
	 * getErrorMessage returns it.
	 */
	private String m_socketErrorMessage = "";
	/**
	 * Connection_Type 
	 */
	
	///////////////
	//5G command
	///////////////
	public static final byte CONNECTION_TYPE_QUERY_5G_MODE = (byte) 0x95;
	public static final byte CONNECTION_TYPE_QUERY_5G_SSBAUTOSEARCH = (byte) 0x96;
	public static final byte CONNECTION_TYPE_QUERY_5G_TAGSSEARCH = (byte) 0x97;
	public static final byte CONNECTION_TYPE_QUERY_5G_SSBSEARCHSTATUS = (byte) 0x98;
	public static final byte CONNECTION_TYPE_QUERY_5G_SEARCHSTATUS= (byte) 0x99;
	public static final byte CONNECTION_TYPE_QUERY_5G_CMD = (byte) 0x94;
	public static final byte CONNECTION_TYPE_REQ_5G_CMD = (byte) 0x93;
	public static final byte CONNECTION_TYPE_QUERY_5G_SYNCSTATUS = (byte) 0xA2;
	public static final byte CONNECTION_TYPE_QUERY_5G_LTESEARCH = (byte) 0xA0;
	public static final byte CONNECTION_TYPE_QUERY_5G_LTESEARCH_STATUS =(byte) 0xA1;

	/**
	 * These codes, like the 5G ones above, serve both as the mConType that picks the receive loop
	 * in run and as the type byte sendString writes at offset 2 of a frame.
	 */
	public static final byte CONNECTION_TYPE_REQ_EQUIP_CHECK = (byte) 0x50;
	public static final byte CONNECTION_TYPE_REQ_CMD = (byte) 0x61;
	public static final byte CONNECTION_TYPE_REQ_EQUIP_IDN = (byte) 0x90;
	
	public static final byte CONNECTION_TYPE_HEARTBEAT = (byte) 0x8C;
	
	public static final byte CONNECTION_TYPE_QUERY_BATTERY_STATUS = (byte) 0xD1;
	
	public static final byte CONNECTION_TYPE_REQ_LOGGING_START = (byte) 0x84;
	public static final byte CONNECTION_TYPE_REQ_LOGGING_STOP = (byte) 0x85;

	public static final byte CONNECTION_TYPE_REQ_SETUP_SPEC = (byte) 0x82; //spec
	public static final byte CONNECTION_TYPE_REQ_TRACE_DATA = (byte) 0x83;
	public static final byte CONNECTION_TYPE_REQ_RF_OPTION = (byte) 0x91;
	public static final byte CONNECTION_TYPE_REQ_SW_LICENSE = (byte) 0x92;
	
	public static final byte CONNECTION_TYPE_UP_SETUP_SPEC = (byte) 0x81; //spec
	public static final byte CONNECTION_TYPE_LIVE_FEED_START = (byte) 0xC1; //spec
	public static final byte CONNECTION_TYPE_LIVE_FEED_SPEC = (byte) 0xC2; //spec

	public SocketClient5G(String addr, int port, Handler h, byte conType) {
		mAddr = addr;
		mPort = port;
		mHandler = h;
		mConType = conType;
	}

	/**
	 * what carries the enum ordinal, so the receiving Handler must map ordinals back to
	 * MessageType, and reordering the enum changes every value sent; mHandler must be non-null.
	 */
	private void makeMessage(EagleeyeUtils.MessageType messageType, Object obj) {
		Message msg = Message.obtain();
		msg.what = messageType.ordinal();
		msg.obj = obj;

		mHandler.sendMessage(msg);
	}

	/**
	 * Blocks for up to 10 seconds; on any failure the exception text is kept in
	 * m_socketErrorMessage and false is returned, leaving mSocket unconnected but non-null.
	 */
	private boolean connect(String addr, int port) {
		InetSocketAddress sockaddr = null;
		boolean result = false;
		try {
			sockaddr = new InetSocketAddress(InetAddress.getByName(addr), port);
			mSocket = new Socket();
			mSocket.connect(sockaddr, 10000);
			result = true;
		} catch (Exception e) {
			result = false;
			Log.d(TAG, "socket connect error = "+e.getMessage());
			m_socketErrorMessage = e.getMessage();
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void run() {
		Log.d(TAG, "connect = " + mAddr + " / " + mPort);

		// A failed connect only reaches the Handler when the error names EHOSTUNREACH; other
		// failures end the thread silently apart from the log.
		if (!connect(mAddr, mPort)) {
			if (m_socketErrorMessage.contains("EHOSTUNREACH")) {
				makeMessage(EagleeyeUtils.MessageType.SIMSOCK_ERROR, m_socketErrorMessage);
			}

			closeSocket();
			return;
		}

		if (mSocket == null) {
			return;
		}

		try {
			buffSend = new DataOutputStream(mSocket.getOutputStream());
			buffRecv = new DataInputStream(mSocket.getInputStream());

		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "<BREAK> buffRecv status "+buffRecv);
		}
		// Set even if opening the streams failed, in which case the first read in the chosen loop
		// throws and ends that loop.
		mConnected = true;
		Log.d(TAG, "ssocket5g connected flag 1 = " + mConnected);
		Log.d(TAG, "ssocket5g ih mode flag 1 = " + mConnected);
		
		makeMessage(EagleeyeUtils.MessageType.SIMSOCK_CONNECTED, ""); 
		
		Log.d(TAG, "@#@# makeMessage(MessageType.SIMSOCK_CONNECTED,");
		Log.d(TAG, "socket_thread loop started");

		// A type with no case here drops straight to the disconnect and close steps at the end of
		// run.
		switch (mConType) {
		case CONNECTION_TYPE_REQ_EQUIP_CHECK:
		{
			// Each read is treated as one whole frame.
			byte[] a_byteRecv = null;

			while (mConnected) {
				try {
					a_byteRecv = new byte[10240];
					int ac = buffRecv.read(a_byteRecv, 0, 10240);
					if (ac == -1) {
						Log.d(TAG, "<BREAK> ac == -1 : CONNECTION_TYPE_REQ_EQUIP_CHECK");
						break;
					}
					String str = new String(a_byteRecv, 0, ac);
					// Drops the 5-byte header and the trailing checksum and 0x7e. A read shorter
					// than 7 bytes makes substring throw, which ends the loop. The offsets count
					// chars, so they match bytes only when each byte decodes to one char.
					String s2 = str.substring(5, ac - 2);
					makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, s2);
					Log.d(TAG, "RECEIVED >> ac = " + ac);
					Log.d(TAG, "## DATA >> " + s2);
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG, e.toString());
					mConnected = false;
					break;
				} catch (Exception e) {
					e.printStackTrace();
					mConnected = false;
					Log.e(TAG, e.toString());
					break;
				}
			}

			break;
		}

		case CONNECTION_TYPE_REQ_SETUP_SPEC:
		{
			int ac = 0;
			int rcv_cnt = 0;
			byte[] a_byteRecv = null;
			String s2 = "";

			while (mConnected) {
				try {
					
					a_byteRecv = new byte[102400];
					ac = buffRecv.read(a_byteRecv, 0, 102400);
					if (ac == -1) {
						Log.d(TAG, "~~! <BREAK> ac == -1 : CONNECTION_TYPE_REQ_SETUP_SPEC");
						break;
					} 
					
					String str = new String(a_byteRecv, 0, ac);
					// append the payload of each frame until the closing frame arrives
					s2 = s2 + str.substring(5, ac-2);
					
					// The reply is complete when header byte 3 is one more than byte 4 and the
					// read ends in 0x7e; for example bytes 3 and 4 of 0x02 and 0x01. The joined
					// payload is sent once and the loop ends.
					if ((a_byteRecv[3] == (a_byteRecv[4] + 1)) && (a_byteRecv[ac - 1] == 0x7e)) {
						Log.d(TAG, "<res_data> " + s2);
						makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, s2);
						break;
					} else {						
						Log.d(TAG, "RECEIVED >> ac = " + rcv_cnt);
						Log.d(TAG, "## DATA >> " + s2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.toString());
					break; // break the loop
				}
			} //while-loop end

			break;
		} // case-end

		case CONNECTION_TYPE_REQ_TRACE_DATA:
		{
			int total_ac = 0;
			byte[] recvBuf = null;
			byte[] totalBuf = new byte[100000];
			while (mConnected) {
				try {
					recvBuf = new byte[100000];
					int ac = buffRecv.read(recvBuf, 0, 100000);
					if(ac == -1) {
						Log.d(TAG, "<BREAK> ac == -1 : CONNECTION_TYPE_REQ_TRACE_DATA");
						break;
					}
					// collect the chunks until a packet ending with 0x7e is complete
					if (total_ac + ac > totalBuf.length) {
						Log.d(TAG, "trace packet exceeds buffer, dropping " + total_ac + " bytes");
						total_ac = 0;
					}
					System.arraycopy(recvBuf, 0, totalBuf, total_ac, ac);
					total_ac += ac;
					// Completion is judged only by the last byte of the latest read, so a 0x7e
					// that ends mid-read does not close the packet.
					if(recvBuf[ac-1] != (byte)0x7e) {
						continue;
					} else {
						Log.d(TAG, "RECEIVED >> ac = " + ac);
						String str = packaetParsing(totalBuf, total_ac);
						
						makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA, str);
						total_ac = 0;
					}
						
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG, e.toString());
					strErrorMessage = e.toString();
					break; // break the loop
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
					Log.e(TAG, e.toString());
					continue; // continue the loop
				}
			}
			break;
		}
		
		case CONNECTION_TYPE_REQ_LOGGING_START:
		case CONNECTION_TYPE_LIVE_FEED_START:
		{
			Log.d(TAG, "##[socket]### @RECEIVE!! CONNECTION_TYPE_REQ_LOGGING_START! = "+mConnected);
			isRunning = true;
			String rcvMsgBuf = "";

			try {
				while (mConnected) {
					try {
						// Line-based text: readLine returns null at end of stream, which ends the
						// loop; a read exception is logged and the next line is tried.
						rcvMsgBuf = buffRecv.readLine();
						if (rcvMsgBuf == null) {
							break;
						}
					} catch (Exception e) {
						Log.d(TAG, "rcv data = " + rcvMsgBuf + " / " + e.getMessage());
						continue;
					}
					Log.d(TAG, "rcv data = " + rcvMsgBuf);
					String rcvOrgMsgBuf = "" + rcvMsgBuf;
					Log.d(TAG, "## socket (scpi) received msg = " + rcvOrgMsgBuf);
					makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DATA_SPEC, rcvOrgMsgBuf);
					rcvMsgBuf = "";
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}

			break;
		}
		
		case CONNECTION_TYPE_QUERY_BATTERY_STATUS:
		case CONNECTION_TYPE_QUERY_5G_MODE:
		case CONNECTION_TYPE_QUERY_5G_SSBAUTOSEARCH:
		case CONNECTION_TYPE_QUERY_5G_TAGSSEARCH:
		case CONNECTION_TYPE_QUERY_5G_SSBSEARCHSTATUS:
		case CONNECTION_TYPE_QUERY_5G_SEARCHSTATUS:
		case CONNECTION_TYPE_QUERY_5G_LTESEARCH:
		case CONNECTION_TYPE_QUERY_5G_LTESEARCH_STATUS:
		case CONNECTION_TYPE_QUERY_5G_SYNCSTATUS:
		{
			int total_ac = 0;
			byte[] recvBuf = null;
			byte[] totalBuf = new byte[100000];
			
			while (mConnected) {
				try {
					// Each read is handled as one complete reply, and total_ac goes back to 0
					// afterwards, so totalBuf only ever holds the current read.
					recvBuf = new byte[20480];
					int ac = buffRecv.read(recvBuf, 0, 20480);

					if (ac == -1) {
						Log.d(TAG, "<BREAK> ac == -1 : CONNECTION_TYPE_REQ_EQUIP_IDN");
						
						m_nErrorCnt = (m_nErrorCnt+1);
						// The count is at least 1 here, so the disconnect message is always sent
						// and the count reset. The Handler then gets a second
						// SIMSOCK_DISCONNECTED, with an empty message, from the end of run.
						if(m_nErrorCnt >=-1){
							strErrorMessage = "BREAK";
							Log.d(TAG, "ssocket5g <BREAK> ac == -1 : "+m_nErrorCnt);
							makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DISCONNECTED, strErrorMessage);
							m_nErrorCnt = 0;
							strErrorMessage = "";
						}
						buffRecv.close();
						buffRecv = null;
						break;
						
					} else if(ac != -1) {
						System.arraycopy(recvBuf, 0, totalBuf, total_ac, ac);
						total_ac += ac;
								
						String str = packetParsing5G(totalBuf, total_ac);
						Log.d(TAG, "received >> socket5G query = " + str + " " + total_ac);
						Log.d(TAG, "received >> socket5G messageType = " + m_nMessageType);
						
						// Replies containing the identification marker go to SIMSOCK_QUERY_IDN;
						// all others go to SIMSOCK_QUERY_CMD.
						if(str.contains("VIAVI")) {
							makeMessage(EagleeyeUtils.MessageType.SIMSOCK_QUERY_IDN, str);
						} else {
							makeMessage(EagleeyeUtils.MessageType.SIMSOCK_QUERY_CMD, str);
						}
						total_ac = 0;
					}
				}catch (Exception e) {
					strErrorMessage = e.getMessage();
					break;
				}
			}
			
			break;
		}

		case CONNECTION_TYPE_REQ_EQUIP_IDN:
		case CONNECTION_TYPE_QUERY_5G_CMD:
		{
			Log.d(TAG, "##[socket]### @RECEIVE!! CONNECTION_TYPE_QUERY_5G_CMD!  ");
			isRunning = true;
			int total_ac = 0;
			byte[] recvBuf = null;
			byte[] totalBuf = new byte[100000];
			int count=0;
			try {
				while (mConnected) {
					// On the first pass this sends SIMSOCK_CONNECTED again, so the Handler sees it
					// twice for these types.
					if(mConnected && (count ==0)){
						makeMessage(EagleeyeUtils.MessageType.SIMSOCK_CONNECTED, ""); 
						count++;
					}
					
					try {
						recvBuf = new byte[20480];
						int ac = buffRecv.read(recvBuf, 0, 20480);
						if(ac == -1) {
							Log.d(TAG, "<BREAK> ac == -1 : CONNECTION_TYPE_REQ_EQUIP_IDN");
							m_nErrorCnt = (m_nErrorCnt+1);
							if(m_nErrorCnt >=-1){
								strErrorMessage = "BREAK";
								Log.d(TAG, "ssocket5g <BREAK> ac == -1 : "+m_nErrorCnt);
								makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DISCONNECTED, strErrorMessage);
								m_nErrorCnt = 0;
								strErrorMessage = "";
							}
							buffRecv.close();
							buffRecv = null;
							break;
						} else if(ac != -1) {
							System.arraycopy(recvBuf, 0, totalBuf, total_ac, ac);
							total_ac += ac;
									
							String str = packetParsing5G(totalBuf, total_ac);
							Log.d(TAG, "received >> socket5G query = " + str + " " + total_ac);
							Log.d(TAG, "received >> socket5G messageType = " + m_nMessageType);
									
							if(str.contains("VIAVI")) {
								makeMessage(EagleeyeUtils.MessageType.SIMSOCK_QUERY_IDN, str);
							} else {
								makeMessage(EagleeyeUtils.MessageType.SIMSOCK_QUERY_CMD, str);
							}
							
							total_ac = 0;
						}
					} catch (Exception e) {
						strErrorMessage = e.getMessage();
						break;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				this.mConnected = false;
				Log.e(TAG, e.toString());
				strErrorMessage = e.toString();
			}

			break;
		}
		}

		Log.d(TAG, "~~! socket socket_thread loop terminated >> = "+mConType+" / mConnected = "+mConnected);
		// Carries whatever error text the loop left behind, which is empty after an orderly end of
		// stream.
		makeMessage(EagleeyeUtils.MessageType.SIMSOCK_DISCONNECTED, strErrorMessage);
		closeSocket();
		mConnected = false;
		Log.d(TAG, "ssocket5g connected flag 2 = " + mConnected);

	}

	public synchronized boolean isConnected() {
		return mConnected;
	}

	public synchronized void setConnected(boolean mConnected) {
		this.mConnected = mConnected;
	}

	/**
	 * Copies the first ac bytes into a new String with no filtering, one byte at a time.
	 */
	public String packetParsing5G(byte[] paarret_byte, int ac) {

		int ac2 = 0;
		byte[] recvBuf = new byte[ac];

		for (int i = 0; ; i++) {
			recvBuf[ac2++] = paarret_byte[i];
			if (i + 1 == ac)
				break;
		}
		return new String(recvBuf, 0, ac2);

	}

	/**
	 * Copies only payload bytes. After each 0x7f it skips the five header bytes, and it stops
	 * copying at the byte just before a 0x7e, which is the checksum. Example: 7f 43 83 01 00 41 42
	 * cs 7e yields the bytes 41 42. The result is then unescaped by stripChar.
	 */
	public String packaetParsing(byte[] paarret_byte, int ac)
	{

		int ac2 = 0;
		byte[] recvBuf = new byte[ac];
		int start_flag = 0;
		int i = 0;
		
		// copy the payload after each 0x7f header up to the next 0x7e trailer
		while (i < ac)
		{
			if (paarret_byte[i] == (byte) 0x7f) 
			{
				i += 5;
				start_flag = 1;
				if (i >= ac)
				{
					break;
				}
			}
			
			if (i + 1 < ac && paarret_byte[i+1] == (byte) 0x7e) 
			{
				start_flag = 0;
			}
			
			if (start_flag == 1)
			{
				recvBuf[ac2] = paarret_byte[i];
				ac2++;
			}
			
			if (i + 1 == ac) 
			{
				break;
			}
			i++;
		}

		recvBuf = stripChar(recvBuf,ac2);

		// The cap guards against stripChar returning fewer bytes than ac2 once escape bytes are
		// removed.
		return new String(recvBuf, 0, Math.min(ac2, recvBuf.length));

	}

	/**
	 * Copies the first byte unchanged, then drops every 0x7d and adds 0x20 to the byte after it in
	 * place; for example 7d 5e becomes 7e. The output is capped at 100000 bytes.
	 */
	private byte[] stripChar(byte[] str, int num) 
	{
		byte[] NumBuf = new byte[100000];
		int cnt = 0;
		
		NumBuf[cnt]= str[cnt];
		cnt++;

		
		for (int i = 1; i < num; i++) 
		{
			if (str[i] != (byte) 0x7d) 
			{
				NumBuf[cnt] = str[i];
				cnt++;

			} else { // 0x7d escapes the next byte
				if (i + 1 < num) {
					byte tmp = str[i + 1];
					str[i + 1] = (byte)(tmp + 0x20);
				}
				continue;
			}
		}

		return Arrays.copyOf(NumBuf, cnt);
	}

	public void closeSocket() {
		try {
			Log.d(TAG, "~~! ssocket5g close socket >> = "+	Integer.toHexString(mConType));
			// Sets mConnected to false, which ends whichever receive loop is still checking it,
			// and sets sendpRunning to false, which stops the heartbeat loop after its current
			// sleep.
			synchronized (mobj) {
				if (mSocket != null) {
					if (buffRecv != null) {
						buffRecv.close();
					}
					if (buffSend != null) {
						buffSend.close();
					}
					buffRecv = null;
					buffSend = null;
				}
				
				sendpRunning = false;
				mConnected = false;
				Log.d(TAG, "ssocket5g connected flag 3 = " + mConnected);
				
				mSocket.close();
				mSocket = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "close socket socket5g exception = "+e.getMessage());
		}
	}
	
	/**
	 * Builds a frame of 0x7f, 0x43, type, 0x01, 0x00, the data bytes, a CR (only when data is
	 * non-empty), the checksum and 0x7e. The buffer has one spare byte for a replacement checksum.
	 */
	public void sendString(final byte type, final String mData) {

		Log.d(TAG, "~~! sendString mConType = " + (int) type);
		Log.d(TAG, "@#@# sendString mData = " + mData);

		Thread thr = new Thread() {
			@Override
			public void run() {
				int length = 0;
				if (mData != null) {
					length = mData.length();
				}
				byte[] mBuf = new byte[9 + length];
				mBuf[0] = (byte) 0x7f;
				mBuf[1] = (byte) 0x43;
				mBuf[2] = type;
				mBuf[3] = (byte) 0x01;
				mBuf[4] = (byte) 0x00;
				int j = 5;

				if (length > 0) {
					for (int i = 0; i < mData.length(); i++) {
						// Only the low 8 bits of each char are kept, so characters above 0xFF are
						// truncated.
						mBuf[j++] = (byte) mData.charAt(i);
					}
					mBuf[j++] = (byte)0x0D; // <CR>
				}

				byte checksum = (byte) 0x00;

				// The checksum is the byte-truncated sum from index 1 to just before the checksum.
				// For a heartbeat with null data it is 0x43+0x8c+0x01+0x00 = 0xd0, giving the
				// 7-byte frame 7f 43 8c 01 00 d0 7e.
				for (int i = 1; i < j; i++) {
					checksum += mBuf[i];
				}

				mBuf[j++] = checksum;
				mBuf[j] = (byte) 0x7e;

				Log.d(TAG, "checksum = " + checksum);

				if (checksum == (byte) 0x7d || checksum == (byte) 0x7e
						|| checksum == (byte) 0x7f)
					// the checksum collides with a frame marker: replace it with 0x05 and append a new checksum
				{
					// j points at the trailing 0x7e, so j - 1 is the old checksum slot. The 0x05
					// is added into the new sum, which uses the spare byte, and the new sum is not
					// checked again.
					mBuf[j - 1] = (byte) 0x05;
					checksum = 0;
					for (int i = 1; i < j; i++) {
						checksum += mBuf[i];
					}
					mBuf[j++] = checksum;
					mBuf[j] = (byte) 0x7e;
					Log.d(TAG, "new_checksum = " + checksum);
				}

				try {

					Log.d(TAG, byteArrayToHexString(mBuf));
					// Writes j + 1 bytes because j indexes the final 0x7e. Each call writes from
					// its own thread, so the order of writes from separate calls is not fixed by
					// this code.
					buffSend.write(mBuf, 0, j + 1);			
	
				} catch (Exception e) {
					    Log.e(TAG, e.toString());
				}
			}
		};
		thr.start();
	}

	/**
	 * Sends unframed text followed by CR LF. With null or empty data the buffer is still two bytes
	 * long, so two zero bytes are written. The synchronized keyword covers only starting the
	 * thread, not the write.
	 */
	public synchronized void sendString5G(final byte type, final String mData)
	{

		Log.d(TAG, "@#@# sock5G sendString5G mData = " + mData);

		Thread thr = new Thread() {
			@Override
			public void run() {
				int length = 0; 
				if (mData != null) {
					length = mData.length();
				}
				byte[] mBuf = new byte[2 + length];
				int j = 0;

				if (length > 0) {
					for (int i = 0; i < mData.length(); i++) {
						mBuf[j++] = (byte) mData.charAt(i);
					}
					mBuf[j++] = 0x0d;
					mBuf[j] = 0x0a;
				}

				try {
					if (buffSend != null) {
						buffSend.write(mBuf);
					}	
	
				} catch (Exception e) {
					Log.e(TAG, " ##Err "+mData+ " / "+e.toString());
					// A broken pipe marks the link as down and asks the Handler to reconnect;
					// other write errors are only logged.
					if (e.toString().contains("Broken pipe")) {
						mConnected = false;
						makeMessage(EagleeyeUtils.MessageType.SIMSOCK_RECONNECT, "");
					}
				}
			}
		};
		thr.start();
	}
	
	// send string with no header command
	public void sendCmdString(final String mData) {

		Log.d(TAG, "~~! sendCmdString mConType = " + (int) mConType);
		Log.d(TAG, "@#@# sendCmdString mData = " + mData);

		Thread thr = new Thread() {
			@Override
			public void run() {
				int length = 0;
				if (mData != null) {
					length = mData.length();
				}
				// Sends the raw low bytes of each char with no header, terminator or checksum.
				// Null data writes an empty array, and a null stream throws inside the thread,
				// where the exception is logged.
				byte[] mBuf = new byte[length];

				int j = 0;

				if (length > 0) {
					for (int i = 0; i < mData.length(); i++) {
						mBuf[j++] = (byte) mData.charAt(i);
					}
				}

				try {

					Log.d(TAG, byteArrayToHexString(mBuf));
					buffSend.write(mBuf);			
	
				} catch (Exception e) {
					    Log.e(TAG, e.toString());
				}
			}
		};
		
		thr.start();
		
	}

	public void setMessageType(int messageType) {
		m_nMessageType = messageType;
	}
	
	public int getMessageType() {
		return m_nMessageType;
	}

	public String getErrorMessage() {
		return m_socketErrorMessage;
	}

	/**
	 * Each byte becomes two lowercase hex digits and a space, so 0x0a gives "0a " and 0xd0 gives
	 * "d0 ", with a trailing space after the last one.
	 */
	public static String byteArrayToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for(byte b : bytes){
			// pad single-digit values with a leading zero
			if((b&0xff) < 0x10) {
				sb.append("0");
			}
			
			sb.append(Integer.toHexString(b&0xff));
			sb.append(" ");
		}
		return sb.toString();
	}
	
	/**
	 * Builds uppercase hex by repeated division by 16, so 255 gives "FF". Zero gives an empty
	 * string, and the argument must not be negative for the remainder to be a valid index.
	 */
	public String DecToHex(int a) {

		 char HEX_ARRAY[] = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

		 String temp = "";

		 while(a != 0){
			 temp  = HEX_ARRAY[a%16] + temp;
			 a = a / 16;
		 }

		 return temp;
	}

	/**
	 * Sends a heartbeat frame through sendString every 15 seconds for as long as sendpRunning is
	 * true. The flag is checked only after each sleep and send, so the loop can run one more round
	 * after closeSocket clears it.
	 */
	class sendPacketAuto extends Thread {

		@Override
		public void run() {
			super.run();
			while (sendpRunning) {
				try {
					Thread.sleep(15000);
					sendString(CONNECTION_TYPE_HEARTBEAT, null);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
