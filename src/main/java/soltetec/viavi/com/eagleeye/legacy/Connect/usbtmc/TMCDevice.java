package soltetec.viavi.com.eagleeye.legacy.Connect.usbtmc;

import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;

/**
 * Talks USBTMC over the interface's bulk OUT and bulk IN endpoints.
 */
public class TMCDevice {
	public static final String ACTION_USB_PERMISSION 	= "com.android.example.USB_PERMISSION";

	private final UsbDeviceConnection mDeviceConnection;
	private final UsbEndpoint mEndpointOut;
	private final UsbEndpoint mEndpointIn;
	private final LinkedList<UsbRequest> mInRequestPool = new LinkedList<UsbRequest>();
	private String mSerial;

	public TMCDevice(UsbDeviceConnection connection, UsbInterface intf)
	{
		mDeviceConnection = connection;
		mSerial = connection.getSerial();

		UsbEndpoint epOut = null;
		UsbEndpoint epIn = null;

		// Only bulk endpoints count. If several share a direction, the last one wins. If a
		// direction is missing, the constructor throws.
		for (int i = 0; i < intf.getEndpointCount(); i++) {
			UsbEndpoint endPoint = intf.getEndpoint(i);

			if (endPoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
				if (endPoint.getDirection() == UsbConstants.USB_DIR_OUT) {
					epOut = endPoint;

				} else {
					epIn = endPoint;
				}
			}
		}
		if (epOut == null || epIn == null) {
			throw new IllegalArgumentException("not all endpoints found");
		}
		mEndpointOut = epOut;
		mEndpointIn = epIn;

	}

	private void connect()
	{

	}

	public void start()
	{
		final IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(ACTION_USB_PERMISSION);
		
		
		Intent mPermissionIntent = new Intent(ACTION_USB_PERMISSION);
	}

	public void stop()
	{

	}

	class waiterHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			byte[] inData;
			inData = new byte[4096];

			// A timeout of 0 blocks until data arrives.
			mDeviceConnection.bulkTransfer(mEndpointIn, inData, 4096, 0);

			for(int i=12; i<4096; i++){
				byte b = inData[i];
			}
			super.handleMessage(msg);
		}
	}

	private class WaiterThread extends Thread{
		public boolean mStop;
		Handler myHandler = new waiterHandler();

		@Override
		public void run() {
			// handleMessage is called directly, so the blocking read runs on this thread rather
			// than through the handler's queue.
			myHandler.handleMessage(new Message());

		}

	}

	/**
	 * Puts a 12-byte header plus the command, padded to a multiple of 4, into one buffer, followed
	 * by a 12-byte return request. Example: "*IDN?" is 6 bytes with "\n" and 18 with the header,
	 * padded to 20. sendMessage is then 32 bytes, with the request at offset 20.
	 */
	public String fireCommand(String command)//일단 미완성
	{
		String res;
		int length;
		// buf holds at least 64 bytes and grows with the command, header and padding.
		// Padding bytes stay zero because buf starts zeroed.
		byte[] buf = new byte[Math.max(64, (command+"\n").getBytes().length + 15)];
		int bufSize;

		String cmd = command+"\n";

		byte[] sendBuffer = cmd.getBytes();
		length = sendBuffer.length;

		//outgoing message
		buf[0] = 1;//bular data out encoding
		buf[1] = 0;//bulk Tag
		// ~0 gives 0xFF.
		buf[2] = (byte)~buf[1];//inverse of the tag;
		buf[3] = 0;//reserved

		//Length does not include the 12 byte header
		buf[4] = (byte)(length & 0x000000ff);
		buf[5] = (byte)((length >> 8) & 0x000000ff);
		buf[6] = (byte)((length >> 16) & 0x000000ff);
		buf[7] = (byte)((length >> 24) & 0x000000ff);

		//Transfer attributes
		//Bitfield - Bit 0 = EOM
		// Bit 3:1 = Number of Alignment bytes
		// Bits 31:4 reserved
		//Bit 0 set to 1 indicates final transaction of the message.
		//A zero indicates more bytes will follow.
		buf[8] = 1;//EOM
		buf[9] = 0;
		buf[10] = 0;
		buf[11] = 0;

		System.arraycopy(sendBuffer, 0, buf, 12, length);

		bufSize = length+12;
		if((bufSize % 4) != 0)
			bufSize = bufSize+(4-(bufSize%4));
		byte[] sendMessage = new byte[bufSize+12];
		System.arraycopy(buf, 0, sendMessage, 0, bufSize);

		//return request
		buf[0] = 2;//bulk data in encoding
		buf[1] = 0;//bulk Tag
		buf[2] = (byte)~buf[1];//inverse of the tag;
		buf[3] = 0;//reserved
		buf[4] = 0;
		buf[5] = (byte)0xB0;
		buf[6] = 4;
		buf[7] = 0;
		buf[8] = 2;
		buf[9] = 13;
		buf[10] = 0;
		buf[11] = 0;

		System.arraycopy(buf, 0, sendMessage, bufSize, 12);

		res = sendCommand(sendMessage);

		return res;
	}

	public String sendCommand(byte[] command)
	{
		//Receive Data
		int i, n;
		String mRes;
		StringBuilder mRstr;

		mRstr = new StringBuilder();
		if(mDeviceConnection!=null) {
			mDeviceConnection.bulkTransfer(mEndpointOut, command, command.length, 3000); //최대 3초 대기
			byte[] readbuf = new byte[4096];
			// Keeps reading while a transfer returns more than 2 bytes. A short read, a failure
			// (-1) or a 1-second timeout ends the loop.
			while((n = mDeviceConnection.bulkTransfer(mEndpointIn, readbuf, 4096, 1000))>2){

				// Skips each reply's 12-byte header and keeps only non-zero bytes, one char per
				// byte.
				for(i=12; i < n; i++){
					if(readbuf[i]!= 0) mRstr.append((char)readbuf[i]);
				}
			}
			mRes = mRstr.toString();
		}
		else mRes = "오류";
		return mRes;
	}

	/**
	 * Reuses a pooled IN request when one is available, otherwise creates one bound to the IN
	 * endpoint. The pool's own monitor guards both paths.
	 */
	public UsbRequest getInRequest()
	{
		synchronized (mInRequestPool) {
			if (mInRequestPool.isEmpty()) {
				UsbRequest request = new UsbRequest();
				request.initialize(mDeviceConnection, mEndpointIn);
				return request;
			} else {
				return mInRequestPool.removeFirst();
			}
		}
	}

}
