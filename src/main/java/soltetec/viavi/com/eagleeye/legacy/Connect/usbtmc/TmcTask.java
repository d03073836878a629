/*
 * Exchanges USBTMC bulk messages with an instrument over an Android USB connection. Each text
 * command goes into a 12-byte DEV_DEP_MSG_OUT header and is padded to a multiple of 4 bytes. The
 * fire* methods also append a 12-byte REQUEST_DEV_DEP_MSG_IN header to the same transfer, then
 * pass the packet to a matching send* method. That method writes it and, when isRead is true,
 * reads the reply and turns each byte into a char. The trace-style senders keep sending read
 * requests until a read returns nothing, then filter the text. The writeCommand methods only
 * write, and readData and readCommand5G only read, all through the two endpoints chosen once by
 * the constructor.
 */
package soltetec.viavi.com.eagleeye.legacy.Connect.usbtmc;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import java.util.Arrays;

import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;

public class TmcTask {

    /**
     * Most log lines use this tag; readData and readCommand5G log under the literal tag "USBTMC"
     * instead.
     */
    private String TAG = EagleeyeUtils.TAG_USBTMC;
    /**
     * Set to true only while fireCommandT or fireCommandS is running, and set back to false after
     * the send returns.
     */
    private boolean isTracing = false;

    /**
     * The constructor calls getSerial on this connection, so passing null fails there with a
     * NullPointerException before any field is set.
     */
    private UsbDeviceConnection mDeviceConnection;
    /**
     * Bulk OUT endpoint used for every write, including the read-request headers sent by the trace
     * and read methods.
     */
    private UsbEndpoint mEndpointOut;
    /**
     * Bulk IN endpoint; every reply and every drain read comes through here.
     */
    private UsbEndpoint mEndpointIn;

    /**
     * Serial string reported by the connection when the instance was built.
     */
    private String mSerial;

    public TmcTask(final UsbDeviceConnection deviceConnection, UsbInterface usbInterface) {
        Log.d(TAG,"TmcTask Const");
        mDeviceConnection = deviceConnection;
        mSerial = deviceConnection.getSerial();

        UsbEndpoint epIn = null;
        UsbEndpoint epOut = null;
        UsbEndpoint usbEndpoint;

        // Only bulk endpoints are considered, sorted by direction; interrupt and isochronous
        // endpoints are skipped. If the interface has two bulk endpoints of one direction, the
        // later one in the list replaces the earlier.
        for(byte index = 0; index < usbInterface.getEndpointCount(); index++)
        {
            usbEndpoint = usbInterface.getEndpoint(index);
            if(usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)
            {
                if(usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT)
                {
                    epOut = usbEndpoint;
                }else
                {
                    epIn = usbEndpoint;
                }
            }
        }
        // Both directions are required: an interface with only a bulk IN endpoint, for example,
        // makes construction throw IllegalArgumentException, so every built instance has both
        // endpoints set.
        if ((epIn == null) || (epOut == null)) {
            throw new IllegalArgumentException("not all endpoints found");
        }

        mEndpointOut = epOut;
        mEndpointIn = epIn;
    }

    ////////////////////////////////////////////////////////////////////////
    public String fireCommand(String cmd, boolean isRead) {
        // Builds one transfer holding the command message followed by a read request, and returns
        // what sendCommand gives back. That is the reply text, null when isRead is false, or the
        // fixed text for a null connection. Exceptions from packet building are not caught here.
        Log.d(TAG, "TmcTask fireCommand > " + cmd + " / isRead = " + isRead);
        String returnMsg;

        // The newline is appended before measuring, so it counts in the length field; the bytes
        // come from the platform default charset.
        byte[] mybuf2 = (cmd+"\n").getBytes();
        int msgLen = mybuf2.length;
        // Room for the 12-byte header plus the command; a command whose bytes with the newline
        // exceed 2036 makes the arraycopy below throw ArrayIndexOutOfBoundsException.
        byte[] mybuf = new byte[2048];

        mybuf[0] = (byte)0x01;	//DEV_DEP_MSG_OUT
        mybuf[1] = (byte)0x00;	//tag
        mybuf[2] = (byte)0xff;	//invert tag
        mybuf[3] = (byte)0x00;	//reserved

        // Payload length stored little-endian in bytes 4 to 7; for example 300 bytes (0x12C) gives
        // 0x2C, 0x01, 0x00, 0x00.
        mybuf[4] = (byte)(msgLen & 255);
        mybuf[5] = (byte)((msgLen >> 8) & 255);
        mybuf[6] = (byte)((msgLen >> 16) & 255);
        mybuf[7] = (byte)((msgLen >> 24) & 255);

        // Byte 8 is 0x01, the flag writeCommand labels EOM, marking this message as the whole
        // command; bytes 9 to 11 stay zero.
        mybuf[8] = (byte)0x01;
        mybuf[9] = (byte)0x00;
        mybuf[10] = (byte)0x00;
        mybuf[11] = (byte)0x00;

        System.arraycopy( mybuf2, 0, mybuf, 12, msgLen);

        // Pads header plus payload up to a multiple of 4. Worked example: "*IDN?" plus newline is
        // 6 bytes, 6 + 12 = 18, 18 % 4 = 2, so msgLen becomes 18 + 4 - 2 = 20 with two zero pad
        // bytes.
        int asdf = (msgLen + 12) % 4;
        if(asdf != 0) {
            int jj = 0;
            // The pad bytes come from mybuf past the command, which are still zero from
            // allocation. From here on msgLen means the padded message size, not the payload
            // length.
            msgLen = (msgLen + 12) + 4 - asdf;
            byte[] miraclebuf = new byte[msgLen];
            for(jj=0; jj<msgLen; jj++)
            {
                miraclebuf[jj*1] = mybuf[jj*1];
            }
            mybuf = miraclebuf;
        }else
        {
            // Already aligned: for example a 4-byte payload gives 16 bytes, copied without
            // padding.
            int jj = 0;
            msgLen = (msgLen + 12);
            byte[] miraclebuf = new byte[msgLen];
            for(jj=0; jj<msgLen; jj++)
            {
                miraclebuf[jj*1] = mybuf[jj*1];
            }
            mybuf = miraclebuf;
        }

        // Leaves 12 bytes after the padded message for the read-request header; in the "*IDN?"
        // example the transfer is 32 bytes.
        byte[] miraclebuf2 = new byte[msgLen + 12];

        // The message must be copied out before the next lines overwrite the first 12 bytes of
        // mybuf, which is reused as scratch for the second header.
        System.arraycopy( mybuf, 0, miraclebuf2, 0, msgLen);

        mybuf[0] = (byte)0x02;	//REQUEST_DEV_DEP_MSG_IN
        mybuf[1] = (byte)0x00;	//tag
        mybuf[2] = (byte)0xff;	//invert tag
        mybuf[3] = (byte)0x00;	//reserved

        // Requested transfer size in the same little-endian layout as the OUT length: 0x0004B000,
        // which is 4 * 65536 + 0xB0 * 256 = 307200 bytes.
        mybuf[4] = (byte)0x00;
        mybuf[5] = (byte)0xB0;
        mybuf[6] = (byte)0x04;
        mybuf[7] = (byte)0x00;

        // Bytes 8 and 9 are set here, whereas the header from getEmptyCommand leaves both at zero.
        mybuf[8] = (byte)0x02;
        mybuf[9] = (byte)0x0D;
        mybuf[10] = (byte)0x00;
        mybuf[11] = (byte)0x00;

        // The read header lands directly after the padding, at offsets 20 to 31 in the "*IDN?"
        // example, so one bulk write carries both messages.
        System.arraycopy( mybuf, 0, miraclebuf2, (msgLen), 12);

        returnMsg = sendCommand(miraclebuf2, isRead);
        Log.d(TAG, "fireCommand > returnMsg =  " + returnMsg);
        return returnMsg;
    }

    ////////////////////////////////////////////////////////////////////////
    public String fireCommand5G2(String cmd, boolean isRead) {
        // Builds the same packet as fireCommand, but any exception, such as an over-long command,
        // is caught and logged, and "" is returned. The packet goes to sendCommand5G2, which uses
        // 500 ms for the write and 800 ms for the read.
        String returnMsg = "";
        Log.d(TAG, "TmcTask fireCommand5G > " + cmd + " / isRead = " + isRead);

        try {
            // add \n
            byte[] mybuf2 = (cmd + "\n").getBytes();
            int msgLen = mybuf2.length;
            byte[] mybuf = new byte[2048]; // transaction_header

            mybuf[0] = (byte) 0x01;    //DEV_DEP_MSG_OUT
            mybuf[1] = (byte) 0x00;    //tag
            mybuf[2] = (byte) 0xff;    //invert tag
            mybuf[3] = (byte) 0x00;    //reserved

            mybuf[4] = (byte) (msgLen & 255);
            mybuf[5] = (byte) ((msgLen >> 8) & 255);
            mybuf[6] = (byte) ((msgLen >> 16) & 255);
            mybuf[7] = (byte) ((msgLen >> 24) & 255);

            mybuf[8] = (byte) 0x01;
            mybuf[9] = (byte) 0x00;
            mybuf[10] = (byte) 0x00;
            mybuf[11] = (byte) 0x00;

            System.arraycopy(mybuf2, 0, mybuf, 12, msgLen);

            int asdf = (msgLen + 12) % 4;
            if (asdf != 0) {
                int jj = 0;
                msgLen = (msgLen + 12) + 4 - asdf;
                byte[] miraclebuf = new byte[msgLen];
                for (jj = 0; jj < msgLen; jj++) {
                    miraclebuf[jj * 1] = mybuf[jj * 1];
                }
                mybuf = miraclebuf;
            } else {
                int jj = 0;
                msgLen = (msgLen + 12);
                byte[] miraclebuf = new byte[msgLen];
                for (jj = 0; jj < msgLen; jj++) {
                    miraclebuf[jj * 1] = mybuf[jj * 1];
                }
                mybuf = miraclebuf;
            }
            byte[] miraclebuf2 = new byte[msgLen + 12];
            System.arraycopy(mybuf, 0, miraclebuf2, 0, msgLen);

            // append the read request header
            mybuf[0] = (byte) 0x02;    //REQUEST_DEV_DEP_MSG_IN
            mybuf[1] = (byte) 0x00;    //tag
            mybuf[2] = (byte) 0xff;    //invert tag
            mybuf[3] = (byte) 0x00;    //reserved

            mybuf[4] = (byte) 0x00;
            mybuf[5] = (byte) 0xB0;
            mybuf[6] = (byte) 0x04;
            mybuf[7] = (byte) 0x00;

            mybuf[8] = (byte) 0x02;
            mybuf[9] = (byte) 0x0D;
            mybuf[10] = (byte) 0x00;
            mybuf[11] = (byte) 0x00;

            System.arraycopy(mybuf, 0, miraclebuf2, (msgLen), 12);

            returnMsg = sendCommand5G2(miraclebuf2, isRead);
            Log.d(TAG, "TmcTask fireCommand5G > returnMsg =  " + returnMsg);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        return returnMsg;
    }

    ////////////////////////////////////////////////////////////////////////
    public String fireCommand5G(String cmd, boolean isRead) {
        // Same packet as fireCommand, sent through sendCommand5G with a 200 ms write and 1300 ms
        // read; exceptions are caught and give "".
        String returnMsg = "";
        Log.d(TAG, "TmcTask fireCommand5G > " + cmd + " / isRead = " + isRead);

        try {
            // add \n
            byte[] mybuf2 = (cmd + "\n").getBytes();
            int msgLen = mybuf2.length;
            byte[] mybuf = new byte[2048]; // transaction_header

            mybuf[0] = (byte) 0x01;    //DEV_DEP_MSG_OUT
            mybuf[1] = (byte) 0x00;    //tag
            mybuf[2] = (byte) 0xff;    //invert tag
            mybuf[3] = (byte) 0x00;    //reserved

            mybuf[4] = (byte) (msgLen & 255);
            mybuf[5] = (byte) ((msgLen >> 8) & 255);
            mybuf[6] = (byte) ((msgLen >> 16) & 255);
            mybuf[7] = (byte) ((msgLen >> 24) & 255);

            mybuf[8] = (byte) 0x01;
            mybuf[9] = (byte) 0x00;
            mybuf[10] = (byte) 0x00;
            mybuf[11] = (byte) 0x00;

            System.arraycopy(mybuf2, 0, mybuf, 12, msgLen);

            int asdf = (msgLen + 12) % 4;
            if (asdf != 0) {
                int jj = 0;
                msgLen = (msgLen + 12) + 4 - asdf;
                byte[] miraclebuf = new byte[msgLen];
                for (jj = 0; jj < msgLen; jj++) {
                    miraclebuf[jj * 1] = mybuf[jj * 1];
                }
                mybuf = miraclebuf;
            } else {
                int jj = 0;
                msgLen = (msgLen + 12);
                byte[] miraclebuf = new byte[msgLen];
                for (jj = 0; jj < msgLen; jj++) {
                    miraclebuf[jj * 1] = mybuf[jj * 1];
                }
                mybuf = miraclebuf;
            }
            byte[] miraclebuf2 = new byte[msgLen + 12];
            System.arraycopy(mybuf, 0, miraclebuf2, 0, msgLen);

            // append the read request header
            mybuf[0] = (byte) 0x02;    //REQUEST_DEV_DEP_MSG_IN
            mybuf[1] = (byte) 0x00;    //tag
            mybuf[2] = (byte) 0xff;    //invert tag
            mybuf[3] = (byte) 0x00;    //reserved

            mybuf[4] = (byte) 0x00;
            mybuf[5] = (byte) 0xB0;
            mybuf[6] = (byte) 0x04;
            mybuf[7] = (byte) 0x00;

            mybuf[8] = (byte) 0x02;
            mybuf[9] = (byte) 0x0D;
            mybuf[10] = (byte) 0x00;
            mybuf[11] = (byte) 0x00;

            System.arraycopy(mybuf, 0, miraclebuf2, (msgLen), 12);

            returnMsg = sendCommand5G(miraclebuf2, isRead);
            Log.d(TAG, "TmcTask fireCommand5G > returnMsg =  " + returnMsg);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        return returnMsg;
    }

    ////////////////////////////////////////////////////////////////////////
    public String fireCommandONA(String cmd, boolean isRead) {
        // The body matches fireCommand5G line for line, including its log text, so its log lines
        // read as fireCommand5G's.
        String returnMsg = "";
        Log.d(TAG, "TmcTask fireCommand5G > " + cmd + " / isRead = " + isRead);

        try {
            byte[] mybuf2 = (cmd + "\n").getBytes();
            int msgLen = mybuf2.length;
            byte[] mybuf = new byte[2048];

            mybuf[0] = (byte) 0x01;    //DEV_DEP_MSG_OUT
            mybuf[1] = (byte) 0x00;    //tag
            mybuf[2] = (byte) 0xff;    //invert tag
            mybuf[3] = (byte) 0x00;    //reserved

            mybuf[4] = (byte) (msgLen & 255);
            mybuf[5] = (byte) ((msgLen >> 8) & 255);
            mybuf[6] = (byte) ((msgLen >> 16) & 255);
            mybuf[7] = (byte) ((msgLen >> 24) & 255);

            mybuf[8] = (byte) 0x01;
            mybuf[9] = (byte) 0x00;
            mybuf[10] = (byte) 0x00;
            mybuf[11] = (byte) 0x00;

            System.arraycopy(mybuf2, 0, mybuf, 12, msgLen);

            int asdf = (msgLen + 12) % 4;
            if (asdf != 0) {
                int jj = 0;
                msgLen = (msgLen + 12) + 4 - asdf;
                byte[] miraclebuf = new byte[msgLen];
                for (jj = 0; jj < msgLen; jj++) {
                    miraclebuf[jj * 1] = mybuf[jj * 1];
                }
                mybuf = miraclebuf;
            } else {
                int jj = 0;
                msgLen = (msgLen + 12);
                byte[] miraclebuf = new byte[msgLen];
                for (jj = 0; jj < msgLen; jj++) {
                    miraclebuf[jj * 1] = mybuf[jj * 1];
                }
                mybuf = miraclebuf;
            }
            byte[] miraclebuf2 = new byte[msgLen + 12];
            System.arraycopy(mybuf, 0, miraclebuf2, 0, msgLen);

            mybuf[0] = (byte) 0x02;    //REQUEST_DEV_DEP_MSG_IN
            mybuf[1] = (byte) 0x00;    //tag
            mybuf[2] = (byte) 0xff;    //invert tag
            mybuf[3] = (byte) 0x00;    //reserved

            mybuf[4] = (byte) 0x00;
            mybuf[5] = (byte) 0xB0;
            mybuf[6] = (byte) 0x04;
            mybuf[7] = (byte) 0x00;

            mybuf[8] = (byte) 0x02;
            mybuf[9] = (byte) 0x0D;
            mybuf[10] = (byte) 0x00;
            mybuf[11] = (byte) 0x00;

            System.arraycopy(mybuf, 0, miraclebuf2, (msgLen), 12);

            returnMsg = sendCommand5G(miraclebuf2, isRead);
            Log.d(TAG, "TmcTask fireCommand5G > returnMsg =  " + returnMsg);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        return returnMsg;
    }

    ////////////////////////////////////////////////////////////////////////
    public String fireCommandT(String cmd, boolean isRead) {
        // Flag raised only around the send below; the packet itself is built as in fireCommand.
        isTracing = true;

        // Terminated with carriage return plus newline, so "*IDN?" becomes 7 bytes: 7 + 12 = 19,
        // which pads to 20.
        byte[] mybuf2 = (cmd+"\r\n").getBytes();
        int msgLen = mybuf2.length;
        // A larger scratch buffer than the other builders, allowing command bytes up to 4084
        // before the arraycopy overflows.
        byte[] mybuf = new byte[4096];

        mybuf[0] = (byte)0x01;	//DEV_DEP_MSG_OUT
        mybuf[1] = (byte)0x00;	//tag
        mybuf[2] = (byte)0xff;	//invert tag
        mybuf[3] = (byte)0x00;	//reserved

        mybuf[4] = (byte)(msgLen & 255);
        mybuf[5] = (byte)((msgLen >> 8) & 255);
        mybuf[6] = (byte)((msgLen >> 16) & 255);
        mybuf[7] = (byte)((msgLen >> 24) & 255);

        mybuf[8] = (byte)0x01;
        mybuf[9] = (byte)0x00;
        mybuf[10] = (byte)0x00;
        mybuf[11] = (byte)0x00;

        System.arraycopy( mybuf2, 0, mybuf, 12, msgLen);

        int asdf = (msgLen + 12) % 4;
        if(asdf != 0) {
            int jj = 0;
            msgLen = (msgLen + 12) + 4 - asdf;
            byte[] miraclebuf = new byte[msgLen];
            for(jj=0; jj<msgLen; jj++)
            {
                miraclebuf[jj*1] = mybuf[jj*1];
            }
            mybuf = miraclebuf;
        }else
        {
            int jj = 0;
            msgLen = (msgLen + 12);
            byte[] miraclebuf = new byte[msgLen];
            for(jj=0; jj<msgLen; jj++)
            {
                miraclebuf[jj*1] = mybuf[jj*1];
            }
            mybuf = miraclebuf;
        }

        byte[] miraclebuf2 = new byte[msgLen + 12];

        System.arraycopy( mybuf, 0, miraclebuf2, 0, msgLen);

        mybuf[0] = (byte)0x02;	//REQUEST_DEV_DEP_MSG_IN
        mybuf[1] = (byte)0x00;	//tag
        mybuf[2] = (byte)0xff;	//invert tag
        mybuf[3] = (byte)0x00;	//reserved

        mybuf[4] = (byte)0x00;
        mybuf[5] = (byte)0xB0;
        mybuf[6] = (byte)0x04;
        mybuf[7] = (byte)0x00;

        mybuf[8] = (byte)0x02;
        mybuf[9] = (byte)0x0D;
        mybuf[10] = (byte)0x00;
        mybuf[11] = (byte)0x00;

        System.arraycopy( mybuf, 0, miraclebuf2, (msgLen), 12);

        // Null when isRead is false, since sendCommandT returns null in that case.
        String returnMsg = sendCommandT(miraclebuf2, isRead);

        isTracing = false;
        return returnMsg;
    }

    ////////////////////////////////////////////////////////////////////////
    public String fireCommandS(String cmd, boolean isRead) {
        // Same framing as fireCommandT but with a 2048-byte buffer, so commands are limited to
        // 2036 bytes; the reply comes from sendCommandS.
        isTracing = true;
        Log.d(TAG, "isTracing true");
        byte[] mybuf2 = (cmd+"\r\n").getBytes();
        int msgLen = mybuf2.length;
        byte[] mybuf = new byte[2048];

        mybuf[0] = (byte)0x01;	//DEV_DEP_MSG_OUT
        mybuf[1] = (byte)0x00;	//tag
        mybuf[2] = (byte)0xff;	//invert tag
        mybuf[3] = (byte)0x00;	//reserved

        mybuf[4] = (byte)(msgLen & 255);
        mybuf[5] = (byte)((msgLen >> 8) & 255);
        mybuf[6] = (byte)((msgLen >> 16) & 255);
        mybuf[7] = (byte)((msgLen >> 24) & 255);

        mybuf[8] = (byte)0x01;
        mybuf[9] = (byte)0x00;
        mybuf[10] = (byte)0x00;
        mybuf[11] = (byte)0x00;

        System.arraycopy( mybuf2, 0, mybuf, 12, msgLen);

        int asdf = (msgLen + 12) % 4;
        if(asdf != 0) {
            int jj = 0;
            msgLen = (msgLen + 12) + 4 - asdf;
            byte[] miraclebuf = new byte[msgLen];
            for(jj=0; jj<msgLen; jj++)
            {
                miraclebuf[jj*1] = mybuf[jj*1];
            }
            mybuf = miraclebuf;
        }else
        {
            int jj = 0;
            msgLen = (msgLen + 12);
            byte[] miraclebuf = new byte[msgLen];
            for(jj=0; jj<msgLen; jj++)
            {
                miraclebuf[jj*1] = mybuf[jj*1];
            }
            mybuf = miraclebuf;
        }

        byte[] miraclebuf2 = new byte[msgLen + 12];

        System.arraycopy( mybuf, 0, miraclebuf2, 0, msgLen);

        mybuf[0] = (byte)0x02;	//REQUEST_DEV_DEP_MSG_IN
        mybuf[1] = (byte)0x00;	//tag
        mybuf[2] = (byte)0xff;	//invert tag
        mybuf[3] = (byte)0x00;	//reserved

        mybuf[4] = (byte)0x00;
        mybuf[5] = (byte)0xB0;
        mybuf[6] = (byte)0x04;
        mybuf[7] = (byte)0x00;

        mybuf[8] = (byte)0x02;
        mybuf[9] = (byte)0x0D;
        mybuf[10] = (byte)0x00;
        mybuf[11] = (byte)0x00;

        System.arraycopy( mybuf, 0, miraclebuf2, (msgLen), 12);

        String returnMsg = sendCommandS(miraclebuf2, isRead);
        isTracing = false;
        Log.d(TAG, "isTracing false");
        return returnMsg;
    }


    ////////////////////////////////////////////////////////////////////////
    public String sendCommand(byte[] cmd, boolean isRead) {
        // Writes the packet with a 3000 ms limit and, when isRead is true, makes one read of up to
        // 8192 bytes within 1000 ms. Only that one read is collected, however much the device has
        // queued.
        String result = new String();
        StringBuilder bufferStr = new StringBuilder();
        if(mDeviceConnection != null) {
            // The write's return value is ignored, so a failed write still goes on to the read.
            mDeviceConnection.bulkTransfer(mEndpointOut, cmd, cmd.length, 3000);

            // Write-only calls return null, not an empty string.
            if(!isRead){
                return null;
            }

            byte[] buffer = new byte[8192];
            // The received count is not kept; an empty or failed read leaves the buffer all zero
            // and the result empty.
            mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 1000);

            // Skips the 12-byte response header and drops every zero byte. The whole buffer is
            // scanned, and unused tail bytes are zero from allocation, so they add nothing. Each
            // byte is cast on its own, so bytes above 0x7F become chars 0xFF80 to 0xFFFF rather
            // than decoded text.
            for(int i = 12; i < buffer.length; i++) {
                if(buffer[i] == 0x00) continue;
                bufferStr.append((char)buffer[i]);
            }

            result = bufferStr.toString();
        }else{
            // Fixed text returned when there is no connection.
            result = "오류";
        }

        Log.d(TAG, "sendCommand result = " + result);
        return result;
    }

    ////////////////////////////////////////////////////////////////////////
    public String sendCommand5G2(byte[] cmd, boolean isRead) {
        // Returns the reply with header and zero bytes removed, null for write-only calls, "" when
        // the read fails or an exception is caught, and "Error" without a connection.
        String result = new String();
        StringBuilder bufferStr = new StringBuilder();

        if(mDeviceConnection != null) {
            try{
                byte[] buffer;
                int rlen = 0;
                mDeviceConnection.bulkTransfer(mEndpointOut, cmd, cmd.length, 500);

                if(!isRead){
                    return null;
                }

                buffer = new byte[8192];
                // rlen is the byte count, or -1 when the read fails or times out within 800 ms.
                rlen = mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 800);

                // Returns "" rather than "Error", so callers can tell a failed read from a missing
                // connection.
                if(rlen == -1) return "";

                for(int i = 12; i < buffer.length; i++) {
                    if(buffer[i] == 0x00) continue;
                    bufferStr.append((char)buffer[i]);
                }

                result = bufferStr.toString();
                Log.d(TAG, "TmcTask read buffer = " + result + " / " + rlen);

            } catch (Exception e) {
                Log.d(TAG, "sendCommand5G error : " + e.getMessage());
            }
        }else{
            result = "Error";
        }

        return result;
    }

    ////////////////////////////////////////////////////////////////////////
    public String sendCommand5G(byte[] cmd, boolean isRead) {
        // Same steps and results as sendCommand5G2, with a 200 ms write limit and a 1300 ms read
        // limit.
        String result = new String();
        StringBuilder bufferStr = new StringBuilder();

        if(mDeviceConnection != null) {
            try{
                byte[] buffer;
                int rlen = 0;
                mDeviceConnection.bulkTransfer(mEndpointOut, cmd, cmd.length, 200);

                if(!isRead){
                    return null;
                }

                buffer = new byte[8192];

                rlen = mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 1300);

                if(rlen == -1) return "";

                for(int i = 12; i < buffer.length; i++) {
                    if(buffer[i] == 0x00) continue;
                    bufferStr.append((char)buffer[i]);
                }

                result = bufferStr.toString();
                Log.d(TAG, "TmcTask read buffer = " + result + " / " + rlen);

            } catch (Exception e) {
                Log.d(TAG, "sendCommand5G error : " + e.getMessage());
            }
        }else{
            result = "Error";
        }

        return result;
    }

    ////////////////////////////////////////////////////////////////////////
    public String sendCommandT(byte[] cmd, boolean isRead) {
        // Collects a long reply in pieces. After the first read it keeps sending
        // REQUEST_DEV_DEP_MSG_IN and reading until a read returns no bytes. It returns the
        // filtered text, null for write-only calls, and "" when there is no connection or an
        // exception occurs.
        String result = "";
        StringBuilder bufferStr = new StringBuilder();

        try{

            if(mDeviceConnection != null) {
                // 16384 bytes per read, twice the size used by the single-read senders.
                byte[] buffer = new byte[16384];
                byte[] tmpbuffer = new byte[16384];
                Arrays.fill(buffer, (byte) 0); // buffer[] buffer clear
                Arrays.fill(tmpbuffer, (byte) 0); // tmpbuffer[] buffer clear

                // Write result ignored; the first read follows whether or not the write succeeded.
                mDeviceConnection.bulkTransfer(mEndpointOut, cmd, cmd.length, 100);
                int totalRlen = 0;
                int oneRlen = 0;

                oneRlen = mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 100);
                totalRlen += oneRlen;
                // This first chunk is taken past its 12-byte response header, and only form-feed
                // (0x0C) bytes are dropped. Only the received count is used, not the whole buffer.
                for (int i = 12; i < oneRlen; i++) {
                    if (buffer[i] == 0x0c) continue;
                    bufferStr.append((char) buffer[i]);
                }


                // Checked only after the first read, so a write-only call still consumes one reply
                // block before returning null.
                if (!isRead) {
                    return null;
                }

                // Cleared so that no bytes from the first chunk remain in the buffer for the next
                // read.
                Arrays.fill(buffer, (byte) 0);
                int count = 0;
                // keep requesting until the device has no more data
                while (true) {
                    // A fresh read-request header for each round, written with a 50 ms limit.
                    byte[] tmp = getEmptyCommand();
                    mDeviceConnection.bulkTransfer(mEndpointOut, tmp, tmp.length, 50);
                    oneRlen = mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 100);

                    // The loop ends on 0 (nothing more) or -1 (failure or 100 ms timeout), so a
                    // reply arriving more slowly than that between chunks ends the collection
                    // early.
                    if (oneRlen > 0) {
                        totalRlen += oneRlen;
                        Log.d(TAG, "TmcTask trace read buffer length T = " + oneRlen + " / " + totalRlen + " / " + count );
                        // Later chunks are taken from offset 0, so any header bytes they carry
                        // pass into the text unless the filter below drops them.
                        for (int i = 0; i < oneRlen; i++) {
                            if (buffer[i] == 0x0c) continue;
                            bufferStr.append((char) buffer[i]);
                        }
                        count++;
                        // A 5 ms pause between rounds; an interrupt lands in the catch below and
                        // the method returns "".
                        Thread.sleep(5);
                        continue;
                    }else{
                        break;
                    }
                }

                result = bufferStr.toString();
                Log.d(TAG, "TmcTask trace send UI = " + result.length());

                // Removes every char that is not Hangul, an ASCII letter or digit, whitespace, or
                // one of { } [ ] - : , . # " (x, f and e are already covered by a-zA-Z).
                String regNotContain = "[^가-힣xfe0-9a-zA-Z{}\\[\\]\\-\f:,.#\"\\s]";
                // Each char came from one byte, so it lies in 0x00 to 0x7F or 0xFF80 to 0xFFFF.
                // The Hangul range therefore never matches here, and every byte above 0x7F is
                // removed: a 0xB0 byte, cast to 0xFFB0, is dropped, while 'V' stays.
                String returnResult = result.replaceAll(regNotContain, "");

                return returnResult;
            }
        }catch (Exception e)
        {
            // result is assigned only after the loop, so an exception at any earlier step leaves
            // it as "".
            e.printStackTrace();
        }

        return result;
    }

    ////////////////////////////////////////////////////////////////////////
    // T command
    public String sendCommandT5(byte[] cmd, boolean isRead){
        // This needs a non-null connection, since there is no null check, and it never sends a
        // read request of its own. It reads until a read returns 2 bytes or fewer. Each round
        // appends the bytes received from offset 2 on, zero bytes included.
        StringBuilder stringBuilder = new StringBuilder();

        byte[] buffer = new byte[8192];
        // Write result ignored; the loop starts reading at once.
        mDeviceConnection.bulkTransfer(mEndpointOut, cmd, cmd.length, 50);


        while(true){
            int rlen = mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 100);
            // Stops on 0 bytes, -1, or a 1- or 2-byte read. With no pause between reads, the loop
            // runs as long as the device keeps answering within 100 ms.
            if(rlen <= 2) break;

            for(int i = 2; i < rlen; i++) {
                stringBuilder.append((char)buffer[i]);
            }
        }

        return stringBuilder.toString();
    }

    ////////////////////////////////////////////////////////////////////////
    public String sendCommandT4(byte[] cmd, boolean isRead) {
        // Sends the packet, then alternates read requests and reads until one read yields nothing.
        // It then makes five more reads, discarding them, and returns the filtered text. Null
        // comes back for write-only calls.
        Log.d(TAG, "sendCommand ");
        String result = new String();
        StringBuilder bufferStr = new StringBuilder();

        if(mDeviceConnection != null) {

            int oneRlen = 0;

            mDeviceConnection.bulkTransfer(mEndpointOut, cmd, cmd.length, 50);

            if(!isRead){
                return null;
            }

            byte[] buffer = new byte[8192];
            while(true){
                byte[] tmp = getEmptyCommand();
                // Timeout 0 means the request write waits with no limit.
                mDeviceConnection.bulkTransfer(mEndpointOut, tmp, tmp.length,0);
                // Only 30 ms per read, so a pause longer than that in the device's output ends the
                // loop.
                oneRlen = mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length,30);

                if(oneRlen > 0){
                    for (int i = 0; i < oneRlen; i++){
                        if(buffer[i] == 0x0c) continue;
                        bufferStr.append((char)buffer[i]);
                    }
                    try {
                        // A 10 ms pause between rounds; an interrupt is swallowed and the loop
                        // continues.
                        Thread.sleep(10);
                    }catch (Exception e)
                    {}
                }else{
                    break;
                }
            }

            // drain any remaining input
            for(int i = 0; i < 5; i++){
                // Reads made without sending a request; each waits up to 30 ms, and whatever they
                // return is thrown away.
                mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length,30);
            }

            result = bufferStr.toString();
        }else{
            // This fixed text is all Hangul, which the filter keeps, so it reaches the caller
            // unchanged.
            result = "오류";
        }
        Log.d(TAG, "TmcTask trace send UI = " + result.length());

        String regNotContain = "[^가-힣xfe0-9a-zA-Z{}\\[\\]\\-\f:,.#\"\\s]";
        String returnResult = result.replaceAll(regNotContain,"");
        return returnResult;
    }


    ////////////////////////////////////////////////////////////////////////
    public String sendCommandT3(byte[] cmd, boolean isRead) {
        // Same loop as sendCommandT, but every read, the first included, is taken from offset 0,
        // with 30 ms read limits and a 1 ms pause. The buffers are 12800 bytes.
        String result = "";
        StringBuilder bufferStr = new StringBuilder();

        try{

            if(mDeviceConnection != null) {
                byte[] buffer = new byte[12800];
                byte[] tmpbuffer = new byte[12800];
                Arrays.fill(buffer, (byte) 0); // buffer[] buffer clear
                Arrays.fill(tmpbuffer, (byte) 0); // tmpbuffer[] buffer clear

                mDeviceConnection.bulkTransfer(mEndpointOut, cmd, cmd.length, 100);
                int totalRlen = 0;
                int oneRlen = 0;

                int index = 0;

                oneRlen = mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 30);
                totalRlen += oneRlen;
                // The first chunk is not skipped past its 12-byte header, so nonzero header bytes
                // enter the text; only 0x0C is dropped.
                for (int i = 0; i < oneRlen; i++) {
                    if (buffer[i] == 0x0c) {
                        // Every received byte, 0x0C included, is also stored in tmpbuffer at
                        // index. Once more than 12800 bytes arrive in total, the index runs past
                        // the end; the exception is caught below, and the method returns "".
                        tmpbuffer[index] = buffer[i];
                    } else {

                        bufferStr.append((char) buffer[i]);
                        tmpbuffer[index] = buffer[i];
                    }
                    index++;
                }


                if (!isRead) {
                    return null;
                }

                Arrays.fill(buffer, (byte) 0);
                int count = 0;
                while (true) {
                    byte[] tmp = getEmptyCommand();
                    mDeviceConnection.bulkTransfer(mEndpointOut, tmp, tmp.length, 50);
                    oneRlen = mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 30);

                    if (oneRlen > 0) {
                        totalRlen += oneRlen;
                        Log.d(TAG, "TmcTask trace read buffer length = " + oneRlen + " / " + totalRlen + " / " + count );
                        for (int i = 0; i < oneRlen; i++) {
                            if (buffer[i] == 0x0c) {
                                tmpbuffer[index] = buffer[i];
                            } else {

                                bufferStr.append((char) buffer[i]);
                                tmpbuffer[index] = buffer[i];
                            }
                            index++;
                        }
                        count++;
                        // An interrupt during this pause also ends in the catch and gives "".
                        Thread.sleep(1);
                        continue;
                    }else{
                        break;
                    }
                }

                result = bufferStr.toString();
                Log.d(TAG, "TmcTask trace send UI = " + result.length());
                String regNotContain = "[^가-힣xfe0-9a-zA-Z{}\\[\\]\\-\f:,.#\"\\s]";
                String returnResult = result.replaceAll(regNotContain, "");

                return returnResult;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }


    ////////////////////////////////////////////////////////////////////////
    public String sendCommandT2(byte[] cmd, boolean isRead) {
        // Gathers the raw bytes of every chunk into tmpbuffer first and converts them to chars
        // only once the reads stop. It then applies the same filter as the other trace senders.
        String result = "";
        StringBuilder bufferStr = new StringBuilder();

        try{

            if(mDeviceConnection != null) {
                byte[] buffer = new byte[16384];
                byte[] tmpbuffer = new byte[16384];
                Arrays.fill(buffer, (byte) 0); // buffer[] buffer clear
                Arrays.fill(tmpbuffer, (byte) 0); // tmpbuffer[] buffer clear

                mDeviceConnection.bulkTransfer(mEndpointOut, cmd, cmd.length, 100);
                int totalRlen = 0;
                int oneRlen = 0;

                oneRlen = mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 30);
                // If the first read returns -1, this arraycopy throws on the negative length, and
                // the method returns "". A total above 16384 bytes also throws at the later copy.
                System.arraycopy(buffer, 0, tmpbuffer, totalRlen, oneRlen);
                totalRlen += oneRlen;

                if (!isRead) {
                    return null;
                }

                int count = 0;
                while (true) {
                    byte[] tmp = getEmptyCommand();
                    mDeviceConnection.bulkTransfer(mEndpointOut, tmp, tmp.length, 50);
                    // Cleared before each read, though only the first oneRlen bytes are copied
                    // out.
                    Arrays.fill(buffer, (byte) 0);
                    oneRlen = mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 30);

                    if (oneRlen > 0) {
                        System.arraycopy(buffer, 0, tmpbuffer, totalRlen, oneRlen);
                        totalRlen += oneRlen;
                        Log.d(TAG, "TmcTask trace read buffer length = " + oneRlen + " / " + totalRlen + " / " + count );
                        count++;
                        Thread.sleep(5);
                        continue;
                    }else{
                        break;
                    }
                }


                // Every byte is converted, including the 0x0C and zero bytes that other senders
                // skip. The filter then drops the zero bytes but keeps 0x0C, since \f is in its
                // allowed set.
                for (int i = 0; i < totalRlen; i++) {
                    bufferStr.append((char) tmpbuffer[i]);
                }

                result = bufferStr.toString();
                Log.d(TAG, "TmcTask trace send UI = " + result.length());

                String regNotContain = "[^가-힣xfe0-9a-zA-Z{}\\[\\]\\-\f:,.#\"\\s]";
                String returnResult = result.replaceAll(regNotContain, "");

                return returnResult;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }
    ////////////////////////////////////////////////////////////////////////
    public String sendCommandS(byte[] cmd, boolean isRead) {
        // The first read uses timeout 0, which Android treats as no limit, so it waits for data
        // indefinitely; it failing gives "". A second REQUEST_DEV_DEP_MSG_IN then fetches more for
        // up to 30 ms; when nothing more comes the first block is returned alone. Both reads scan
        // from offset 0, so nonzero header bytes are kept.
        String result = "";
        StringBuilder bufferStr = new StringBuilder();
        if(mDeviceConnection != null) {

            try{
                // Only a 10 ms limit for the command write, and its result is ignored.
                mDeviceConnection.bulkTransfer(mEndpointOut, cmd, cmd.length, 10);

                if(!isRead){
                    return null;
                }

                byte[] buffer = new byte[8192];
                int oneRlen = mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length,0);
                Thread.sleep(10);

                if(oneRlen != -1) {
                    // The whole buffer is scanned; bytes past the reply are zero from allocation
                    // and are skipped.
                    for (int i = 0; i < buffer.length; i++) {
                        if (buffer[i] == 0x00) continue;
                        bufferStr.append((char) buffer[i]);
                    }
                    byte[] endcommand = getEmptyCommand();
                    // Read-request header written with no time limit.
                    mDeviceConnection.bulkTransfer(mEndpointOut, endcommand, endcommand.length, 0);
                    // The buffer is reused without clearing, but only the new count is scanned, so
                    // old bytes from the first block are not appended twice.
                    oneRlen = mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length,30);

                    if(oneRlen != -1) {
                        for (int i = 0; i < oneRlen; i++) {
                            if (buffer[i] == 0x00) continue;
                            bufferStr.append((char) buffer[i]);
                        }
                        result = bufferStr.toString();
                        Log.d(TAG, "TmcTask read buffer = " + result + " / " + result.length());
                    }else
                    {
                        result = bufferStr.toString();
                    }

                }else
                {
                    return "";
                }
            } catch (Exception e) {
                // On an exception the result is "", or whatever it held before the failing step.
                Log.d(TAG, "sendCommand5G error : " + e.getMessage());
            }
        }else{
            // Only the missing-connection case yields "Error".
            result = "Error";
        }

        return result;
    }

    /**
     * Copies the first rlen bytes and decodes them with the platform default charset. i and j
     * advance together, so i equals rlen when the string is built. A negative rlen throws
     * NegativeArraySizeException, and rlen above buffer.length throws
     * ArrayIndexOutOfBoundsException.
     */
    public String packetParsing5G(byte[] buffer, int rlen)
    {
        int i = 0;
        byte[] packetBuffer = new byte[rlen];
        for(int j = 0; i < rlen; i++, j++)
        {
            packetBuffer[j] = buffer[i];
        }
        String packet = new String(packetBuffer, 0, i);

        return packet;
    }

    /**
     * Asks the device for its next response, then reads once. It returns "err" without a
     * connection or when an exception hits before the result is set, and "" when the read brings
     * nothing.
     */
    public String readData() {
        String result = "err";
        StringBuilder bufferStr = new StringBuilder();
        try {
            if(mDeviceConnection != null) {

                // The request goes out first, so this works without a preceding fire* call having
                // asked for a reply.
                byte[] tmp = getEmptyCommand();

                mDeviceConnection.bulkTransfer(mEndpointOut, tmp, tmp.length, 50);
                byte[] buffer = new byte[8192];
                Log.d(TAG, "mEndpointIn maxPacketSize : " + mEndpointIn.getMaxPacketSize());

                // Read limited to 80 ms; the count is ignored, and the zero-filled buffer covers a
                // short or failed read.
                mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 80);

                for(int i = 12; i < buffer.length; i++) {
                    if(buffer[i] == 0x00) continue;
                    bufferStr.append((char)buffer[i]);
                }
                result = bufferStr.toString();

                // Logs the size whenever there is text, and the text itself when it is under 250
                // chars, including the empty case.
                if(result.length() > 0) {
                    Log.e("USBTMC", "readData size = " + result.length());
                }
                if(result.length() < 250) {
                    Log.e("USBTMC", "readData = " + result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    ////////////////////////////////////////////////////////////////////////
    public String readCommand5G() {
        // Reads once without sending any request, so it only gets data when a response is already
        // waiting on the IN endpoint. It uses the same header and zero skipping as sendCommand,
        // and the same "err" results as readData.
        String result = "err";
        StringBuilder bufferStr = new StringBuilder();
        try {
            if(mDeviceConnection != null) {
                byte[] buffer = new byte[8192];

                // rlen is only logged; the text is built from the whole zero-filled buffer either
                // way.
                int rlen = mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 100);
                Log.d(TAG, "TmcTask readCommand5G() read buffer length = 8192" + " / " + rlen);
                for(int i = 12; i < buffer.length; i++) {
                    if(buffer[i] == 0x00) continue;
                    bufferStr.append((char)buffer[i]);
                }
                result = bufferStr.toString();

                if(result.length() > 0) {
                    Log.e("USBTMC", "readData size = " + result.length());
                }
                if(result.length() < 250) {
                    Log.e("USBTMC", "readData = " + result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    ////////////////////////////////////////////////////////////////////////
    /**
     * @param cmd : command
     */
    public void writeCommand(String cmd) {
        // Sends only the DEV_DEP_MSG_OUT message, with no read-request header, so no reply is
        // requested or read. Unlike the fire* builders it uses tag 1 with inverse 0xFE. The write
        // goes through the private one-argument sendCommand, and its outcome is not reported to
        // the caller.
        Log.d(TAG, "TmcTask writeCommand > " + cmd);

        byte[] upkt;
        byte[] mybuf2 = (cmd+"\n").getBytes();
        int msgLen = mybuf2.length;
        byte[] buffer = new byte[2048];
        buffer[0] = (byte) 0x01;        //DEV_DEP_MSG_OUT
        buffer[1] = (byte) 0x01;        //tag
        buffer[2] = (byte) 0xFE;        //inverse tag
        buffer[3] = (byte) 0x00;        //reserved
        buffer[4] = (byte) (msgLen & 0xFF);        //length 4bytes
        // Casting to byte before masking keeps the same low 8 bits as the fire* form; for msgLen
        // 300, (byte)(300 >> 8) is 1 and 1 & 0xFF is 1.
        buffer[5] = (byte) ((byte)(msgLen >> 8) & 0xFF);
        buffer[6] = (byte) ((byte)(msgLen >> 16) & 0xFF);
        buffer[7] = (byte) ((byte)(msgLen >> 24) & 0xFF);
        buffer[8] = (byte) 0x01;		//EOM command
        buffer[9] = (byte) 0x00;	//reserved
        buffer[10] = (byte) 0x00;	//reserved
        buffer[11] = (byte) 0x00;	//reserved

// Command 부분 복사
        System.arraycopy( mybuf2, 0, buffer, 12, msgLen);
// 4byte align

        int asdf = (msgLen + 12) % 4;
        // Same 4-byte padding as the fire* methods; "*IDN?" plus newline pads from 18 to 20 bytes.
        if (asdf != 0){
            int jj = 0;
            msgLen = (msgLen + 12) + 4 - asdf;
            byte[] miraclebuf = new byte[msgLen];
            for(jj=0; jj<msgLen; jj++) {
                miraclebuf[jj] = buffer[jj];
            }
            buffer = miraclebuf;
        }else
        {
            int jj = 0;
            msgLen = (msgLen + 12);
            byte[] miraclebuf = new byte[msgLen];
            for(jj=0; jj<msgLen; jj++) {
                miraclebuf[jj] = buffer[jj];
            }
            buffer = miraclebuf;
        }
        // buffer already has exactly msgLen bytes here, so upkt is an identical copy.
        upkt = new byte[msgLen];
        System.arraycopy( buffer, 0, upkt, 0, msgLen);

        // The single-argument call resolves to the private sendCommand(byte[]), not the public
        // two-argument version, so no read happens.
        sendCommand(upkt);
    }

    ////////////////////////////////////////////////////////////////////////
    public void writeCommand5G(String cmd) {
        // Same as writeCommand but terminated with carriage return plus newline, and sent through
        // sendCommand5G(byte[]), which logs failed writes.
        Log.d(TAG, "TmcTask writeCommand5G > " + cmd);

        byte[] upkt;
        byte[] mybuf2 = (cmd+"\r\n").getBytes();
        int msgLen = mybuf2.length;
        byte[] buffer = new byte[2048];
        buffer[0] = (byte) 0x01;        //DEV_DEP_MSG_OUT
        buffer[1] = (byte) 0x01;        //tag
        buffer[2] = (byte) 0xFE;        //inverse tag
        buffer[3] = (byte) 0x00;        //reserved
        buffer[4] = (byte) (msgLen & 0xFF);        //length 4bytes
        buffer[5] = (byte) ((byte)(msgLen >> 8) & 0xFF);
        buffer[6] = (byte) ((byte)(msgLen >> 16) & 0xFF);
        buffer[7] = (byte) ((byte)(msgLen >> 24) & 0xFF);
        buffer[8] = (byte) 0x01;		//EOM command
        buffer[9] = (byte) 0x00;	//reserved
        buffer[10] = (byte) 0x00;	//reserved
        buffer[11] = (byte) 0x00;	//reserved

// Command 부분 복사
        System.arraycopy( mybuf2, 0, buffer, 12, msgLen);
// 4byte align

        int asdf = (msgLen + 12) % 4;
        if (asdf != 0){
            int jj = 0;
            msgLen = (msgLen + 12) + 4 - asdf;
            byte[] miraclebuf = new byte[msgLen];
            for(jj=0; jj<msgLen; jj++) {
                miraclebuf[jj] = buffer[jj];
            }
            buffer = miraclebuf;
        }else
        {
            int jj = 0;
            msgLen = (msgLen + 12);
            byte[] miraclebuf = new byte[msgLen];
            for(jj=0; jj<msgLen; jj++) {
                miraclebuf[jj] = buffer[jj];
            }
            buffer = miraclebuf;
        }
        upkt = new byte[msgLen];
        System.arraycopy( buffer, 0, upkt, 0, msgLen);

        sendCommand5G(upkt);
    }
    ////////////////////////////////////////////////////////////////////////
    private void sendCommand(byte[] cmd)
    {
        // 3000 ms limit; the transferred count is discarded.
        mDeviceConnection.bulkTransfer(mEndpointOut, cmd, cmd.length, 3000);
    }

    private void sendCommand5G(byte[] cmd)
    {
        // rCode is the number of bytes written, or a negative value on failure.
        int rCode = mDeviceConnection.bulkTransfer(mEndpointOut, cmd, cmd.length, 3000);
        // Zero bytes and failures are both logged as errors, but neither is passed to the caller.
        if(rCode <= 0) {
            Log.d(TAG,"Error writing "+rCode+" bytes and  length="+cmd.length);
        }
        Log.d(TAG, "sendCommand5G write length = " + rCode);
    }

    // REQUEST_DEV_DEP_MSG_IN header asking the device for its next response
    private byte[] getEmptyCommand()
    {
        // Each call returns a new array, so callers that write it never share one. Tag 0 with
        // inverse 0xFF; bytes 4 to 7 ask for the same 307200 bytes as the fire* read header, while
        // bytes 8 and 9 stay zero.
        byte[] tmp = new byte[]{0x02,(byte)0x00,(byte)0xFF,0x00,0x00,(byte)0xB0,0x04,0x00,0x00,0x00,0x00,0x00};
        return tmp;
    }
}
