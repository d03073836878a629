/*
 * Turns text commands into USBTMC bulk messages and exchanges them with an instrument over the
 * bulk OUT and IN endpoints of one USB interface. The fire* methods build one buffer holding a
 * DEV_DEP_MSG_OUT header and payload, padded to four bytes, followed by a 12-byte
 * REQUEST_DEV_DEP_MSG_IN header. Each then passes that buffer to a matching send* method, which
 * writes it and reads the reply. The write* methods send only the OUT message. readData,
 * readCommand5G and the multi-block readers collect replies, and the multi-block ones send the
 * 12-byte request from getEmptyCommand before each further read until a read returns nothing.
 * Every method uses the connection and the two endpoints fixed in the constructor, and reply bytes
 * become text one char per byte.
 */
package soltetec.viavi.com.eagleeye.Connect.usbtmc;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import java.util.Arrays;

import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

public class TmcTask {
    private String TAG = EagleeyeUtils.TAG_USBTMC;

    /**
     * Used by every transfer; most send methods check it for null, though the constructor already
     * dereferences it.
     */
    private UsbDeviceConnection mDeviceConnection;
    private UsbEndpoint mEndpointOut; // to bulk device
    private UsbEndpoint mEndpointIn; // to bulk device

    private String mSerial;
    /**
     * Set to true only while fireCommandT or fireCommandS is running, and reset after their send
     * call returns.
     */
    private boolean isTracing = false;

    /**
     * Picks the bulk endpoints from the given interface. If a direction has more than one bulk
     * endpoint, the last one in interface order wins; interrupt and other non-bulk endpoints are
     * ignored.
     */
    public TmcTask(UsbDeviceConnection mDeviceConnection, UsbInterface usbTmcIfce) {
        Log.d(TAG, "TmcTask Const");
        this.mDeviceConnection = mDeviceConnection;
        // A null connection fails here with a NullPointerException before any endpoint search.
        this.mSerial = mDeviceConnection.getSerial();

        UsbEndpoint epOut = null;
        UsbEndpoint epIn = null;
        for (int i = 0; i < usbTmcIfce.getEndpointCount(); i++) {
            UsbEndpoint ep = usbTmcIfce.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    epOut = ep;
                } else {
                    epIn = ep;
                }
            }
        }
        // Both directions are required because every exchange writes on OUT and most also read on
        // IN. The exception leaves no half-built object behind.
        if (epOut == null || epIn == null) {
            throw new IllegalArgumentException("not all endpoints found");
        }
        this.mEndpointOut = epOut;
        this.mEndpointIn = epIn;
    }

    /**
     * Sends the command with an LF in one combined buffer (OUT message, then read request) and
     * returns sendCommand's text, or null when returnMsg is false. Nothing here catches
     * exceptions.
     */
    public String fireCommand(String command, boolean returnMsg) {
        Log.d(TAG,"TmcTask fireCommand > " + command + " / isRead = " + returnMsg);
        String returnValue ;
        String comMsg = command + "\n"; // Line separator
        // getBytes uses the platform default charset, so payloadLength counts encoded bytes, not
        // chars. A payload over 2036 bytes does not fit after the 12-byte header, and the
        // arraycopy then throws IndexOutOfBoundsException.
        byte[] payload = comMsg.getBytes();
        int payloadLength = payload.length;

        byte[] bulkOutPacket = new byte[2048];
        // bTag stays 0 on every call, so bTagInverse is ~0 masked to 8 bits, which is 0xFF.
        int btag_Idx = 0;
        bulkOutPacket[0] = 1; // MsgID == DEV_DEP_MSG_OUT 0x01
        bulkOutPacket[1] = (byte) (btag_Idx & 0xFF); // bTag
        bulkOutPacket[2] = (byte) (~btag_Idx & 0xFF); // bTagInverse
        bulkOutPacket[3] = 0; // Reserved == 0x00
        // TransferSize is little-endian and counts only the payload, not the header or padding; a
        // 6-byte payload gives 06 00 00 00.
        bulkOutPacket[4] = (byte) (payloadLength & 0xFF); // TransferSize:
        bulkOutPacket[5] = (byte) ((payloadLength >> 8) & 0xFF);
        bulkOutPacket[6] = (byte) ((payloadLength >> 16) & 0xFF);
        bulkOutPacket[7] = (byte) ((payloadLength >> 24) & 0xFF);
        // 1 sets the end-of-message bit of the USBTMC attributes, so this transfer holds the whole
        // command.
        bulkOutPacket[8] = 1; // bmTransferAttributes
        bulkOutPacket[9] = 0; // Reserved
        bulkOutPacket[10] = 0; // Reserved
        bulkOutPacket[11] = 0; // Reserved

        System.arraycopy(payload, 0, bulkOutPacket, 12, payloadLength);
        // Worked example for "*IDN?": 5 chars plus LF is 6 bytes, and 12 + 6 = 18. Since 18 % 4 =
        // 2, the length is padded to 20, and the pad bytes are zero because the array is new.
        int packetLength = 12 + payloadLength;
        /*
		 * Align to four byte boundaries
		 */
        if(packetLength % 4!=0) {
            packetLength += (4-packetLength % 4);
        }

        // The combined buffer is the padded OUT message plus 12 bytes for the read request (20 +
        // 12 = 32 in the example), sent in one bulkTransfer.
        byte[] bulkInPacket = new byte[packetLength+12];
        // This copy must come before the header bytes are overwritten below, because the first 12
        // bytes of bulkOutPacket are reused for the read request.
        System.arraycopy(bulkOutPacket, 0, bulkInPacket, 0, packetLength);

        // append read request header
        bulkOutPacket[0] = 2; // MsgID == REQUEST_DEV_DEP_MSG_IN 0x02
        bulkOutPacket[1] = (byte) (btag_Idx & 0xFF); // bTag
        bulkOutPacket[2] = (byte) (~btag_Idx & 0xFF); // bTagInverse
        bulkOutPacket[3] = 0; // Reserved == 0x00
        bulkOutPacket[4] = 0; // TransferSize: 0x0004B000
        // The bytes 00 B0 04 00 read little-endian give 0x0004B000 = 307200, the most bytes the
        // device may return for this request.
        bulkOutPacket[5] = (byte)0xb0;
        bulkOutPacket[6] = 0x04;
        bulkOutPacket[7] = 0x00;
        // 2 is the TermCharEnabled bit, which lets the device end its reply at the TermChar byte
        // given in the next field.
        bulkOutPacket[8] = 2; // bmTransferAttributes
        bulkOutPacket[9] = 0x0d; // TermChar
        bulkOutPacket[10]= 0x00; // Reserved
        bulkOutPacket[11]= 0x00; // Reserved

        // The request header starts right after the padding, at offset packetLength (20 in the
        // example).
        System.arraycopy(bulkOutPacket, 0, bulkInPacket, packetLength, 12);
        returnValue = sendCommand(bulkInPacket, returnMsg);
        Log.d(TAG, "fireCommand > returnMsg =  " + returnValue);
        return returnValue;
    }

    /**
     * Builds the same buffer as fireCommand and sends it through sendCommand5G2 (500 ms write, 800
     * ms read). Any exception is logged and "" returned, so an oversize payload yields "" instead
     * of throwing.
     */
    public String fireCommand5G2(String command, boolean returnMsg) {
        Log.d(TAG,"TmcTask fireCommand5G > " + command + " / isRead = " + returnMsg);
        String returnValue = "";
        try {
            String comMsg = command + "\n"; // Line separator
            byte[] payload = comMsg.getBytes();
            int payloadLength = payload.length;

            byte[] bulkOutPacket = new byte[2048];
            int btag_Idx = 0;

            bulkOutPacket[0] = 1; // MsgID == DEV_DEP_MSG_OUT 0x01
            bulkOutPacket[1] = (byte) (btag_Idx & 0xFF); // bTag
            bulkOutPacket[2] = (byte) (~btag_Idx & 0xFF); // bTagInverse
            bulkOutPacket[3] = 0; // Reserved == 0x00
            bulkOutPacket[4] = (byte) (payloadLength & 0xFF); // TransferSize:
            bulkOutPacket[5] = (byte) ((payloadLength >> 8) & 0xFF);
            bulkOutPacket[6] = (byte) ((payloadLength >> 16) & 0xFF);
            bulkOutPacket[7] = (byte) ((payloadLength >> 24) & 0xFF);
            bulkOutPacket[8] = 1; // bmTransferAttributes
            bulkOutPacket[9] = 0; // Reserved
            bulkOutPacket[10] = 0; // Reserved
            bulkOutPacket[11] = 0; // Reserved

            System.arraycopy(payload, 0, bulkOutPacket, 12, payloadLength);
            int packetLength = 12 + payloadLength;
            /*
             * Align to four byte boundaries
             */
            if (packetLength % 4 != 0) {
                packetLength += (4 - packetLength % 4);
            }

            byte[] bulkInPacket = new byte[packetLength + 12];
            System.arraycopy(bulkOutPacket, 0, bulkInPacket, 0, packetLength);

            // append read request header
            bulkOutPacket[0] = 2; // MsgID == REQUEST_DEV_DEP_MSG_IN 0x02
            bulkOutPacket[1] = (byte) (btag_Idx & 0xFF); // bTag
            bulkOutPacket[2] = (byte) (~btag_Idx & 0xFF); // bTagInverse
            bulkOutPacket[3] = 0; // Reserved == 0x00
            bulkOutPacket[4] = 0; // TransferSize: 0x0004B000
            bulkOutPacket[5] = (byte) 0xb0;
            bulkOutPacket[6] = 0x04;
            bulkOutPacket[7] = 0x00;
            bulkOutPacket[8] = 2; // bmTransferAttributes
            bulkOutPacket[9] = 0x0d; // TermChar
            bulkOutPacket[10] = 0x00; // Reserved
            bulkOutPacket[11] = 0x00; // Reserved

            System.arraycopy(bulkOutPacket, 0, bulkInPacket, packetLength, 12);
            returnValue = sendCommand5G2(bulkInPacket, returnMsg);
            Log.d(TAG, "TmcTask fireCommand5G > returnMsg =  " + returnValue);
        } catch (Exception ns) {
            Log.d(TAG, ns.getMessage());
        }
        return returnValue;
    }

    /**
     * Same packet and error handling as fireCommand5G2, but sent through sendCommand5G with a 200
     * ms write and a 1300 ms read timeout.
     */
    public String fireCommand5G(String command, boolean returnMsg) {
        Log.d(TAG,"TmcTask fireCommand5G > " + command + " / isRead = " + returnMsg);
        String returnValue = "";
        try {
            String comMsg = command + "\n"; // Line separator
            byte[] payload = comMsg.getBytes();
            int payloadLength = payload.length;

            byte[] bulkOutPacket = new byte[2048];
            int btag_Idx = 0;

            bulkOutPacket[0] = 1; // MsgID == DEV_DEP_MSG_OUT 0x01
            bulkOutPacket[1] = (byte) (btag_Idx & 0xFF); // bTag
            bulkOutPacket[2] = (byte) (~btag_Idx & 0xFF); // bTagInverse
            bulkOutPacket[3] = 0; // Reserved == 0x00
            bulkOutPacket[4] = (byte) (payloadLength & 0xFF); // TransferSize:
            bulkOutPacket[5] = (byte) ((payloadLength >> 8) & 0xFF);
            bulkOutPacket[6] = (byte) ((payloadLength >> 16) & 0xFF);
            bulkOutPacket[7] = (byte) ((payloadLength >> 24) & 0xFF);
            bulkOutPacket[8] = 1; // bmTransferAttributes
            bulkOutPacket[9] = 0; // Reserved
            bulkOutPacket[10] = 0; // Reserved
            bulkOutPacket[11] = 0; // Reserved

            System.arraycopy(payload, 0, bulkOutPacket, 12, payloadLength);
            int packetLength = 12 + payloadLength;
            /*
             * Align to four byte boundaries
             */
            if (packetLength % 4 != 0) {
                packetLength += (4 - packetLength % 4);
            }

            byte[] bulkInPacket = new byte[packetLength + 12];
            System.arraycopy(bulkOutPacket, 0, bulkInPacket, 0, packetLength);

            // append read request header
            bulkOutPacket[0] = 2; // MsgID == REQUEST_DEV_DEP_MSG_IN 0x02
            bulkOutPacket[1] = (byte) (btag_Idx & 0xFF); // bTag
            bulkOutPacket[2] = (byte) (~btag_Idx & 0xFF); // bTagInverse
            bulkOutPacket[3] = 0; // Reserved == 0x00
            bulkOutPacket[4] = 0; // TransferSize: 0x0004B000
            bulkOutPacket[5] = (byte) 0xb0;
            bulkOutPacket[6] = 0x04;
            bulkOutPacket[7] = 0x00;
            bulkOutPacket[8] = 2; // bmTransferAttributes
            bulkOutPacket[9] = 0x0d; // TermChar
            bulkOutPacket[10] = 0x00; // Reserved
            bulkOutPacket[11] = 0x00; // Reserved

            System.arraycopy(bulkOutPacket, 0, bulkInPacket, packetLength, 12);
            returnValue = sendCommand5G(bulkInPacket, returnMsg);
            Log.d(TAG, "TmcTask fireCommand5G > returnMsg =  " + returnValue);
        }catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        return returnValue;
    }

    /**
     * Builds the same buffer as fireCommand5G and takes the same sendCommand5G path; its log lines
     * carry the fireCommand5G text.
     */
    public String fireCommandONA(String command, boolean returnMsg) {
        Log.d(TAG,"TmcTask fireCommand5G > " + command + " / isRead = " + returnMsg);
        String returnValue = "";
        try {
            String comMsg = command + "\n"; // Line separator
            byte[] payload = comMsg.getBytes();
            int payloadLength = payload.length;

            byte[] bulkOutPacket = new byte[2048];
            int btag_Idx = 0;

            bulkOutPacket[0] = 1; // MsgID == DEV_DEP_MSG_OUT 0x01
            bulkOutPacket[1] = (byte) (btag_Idx & 0xFF); // bTag
            bulkOutPacket[2] = (byte) (~btag_Idx & 0xFF); // bTagInverse
            bulkOutPacket[3] = 0; // Reserved == 0x00
            bulkOutPacket[4] = (byte) (payloadLength & 0xFF); // TransferSize:
            bulkOutPacket[5] = (byte) ((payloadLength >> 8) & 0xFF);
            bulkOutPacket[6] = (byte) ((payloadLength >> 16) & 0xFF);
            bulkOutPacket[7] = (byte) ((payloadLength >> 24) & 0xFF);
            bulkOutPacket[8] = 1; // bmTransferAttributes
            bulkOutPacket[9] = 0; // Reserved
            bulkOutPacket[10] = 0; // Reserved
            bulkOutPacket[11] = 0; // Reserved

            System.arraycopy(payload, 0, bulkOutPacket, 12, payloadLength);
            int packetLength = 12 + payloadLength;
            /*
             * Align to four byte boundaries
             */
            if (packetLength % 4 != 0) {
                packetLength += (4 - packetLength % 4);
            }

            byte[] bulkInPacket = new byte[packetLength + 12];
            System.arraycopy(bulkOutPacket, 0, bulkInPacket, 0, packetLength);

            // append read request header
            bulkOutPacket[0] = 2; // MsgID == REQUEST_DEV_DEP_MSG_IN 0x02
            bulkOutPacket[1] = (byte) (btag_Idx & 0xFF); // bTag
            bulkOutPacket[2] = (byte) (~btag_Idx & 0xFF); // bTagInverse
            bulkOutPacket[3] = 0; // Reserved == 0x00
            bulkOutPacket[4] = 0; // TransferSize: 0x0004B000
            bulkOutPacket[5] = (byte) 0xb0;
            bulkOutPacket[6] = 0x04;
            bulkOutPacket[7] = 0x00;
            bulkOutPacket[8] = 2; // bmTransferAttributes
            bulkOutPacket[9] = 0x0d; // TermChar
            bulkOutPacket[10] = 0x00; // Reserved
            bulkOutPacket[11] = 0x00; // Reserved

            System.arraycopy(bulkOutPacket, 0, bulkInPacket, packetLength, 12);
            returnValue = sendCommand5G(bulkInPacket, returnMsg);
            Log.d(TAG, "TmcTask fireCommand5G > returnMsg =  " + returnValue);
        }catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        return returnValue;
    }

    /**
     * Terminates the command with CR LF and uses a 4096-byte buffer, so payloads of up to 4084
     * bytes fit. The reply may span many transfers and is collected by sendCommandT.
     */
    public String fireCommandT(String command, boolean returnMsg) {
        isTracing = true;
        String returnValue ;
        String comMsg = command + "\r\n"; // Line separator
        byte[] payload = comMsg.getBytes();
        int payloadLength = payload.length;

        // Unlike the other builders, this buffer is 4096 bytes.
        byte[] bulkOutPacket = new byte[4096];
        int btag_Idx = 0;

        bulkOutPacket[0] = 1; // MsgID == DEV_DEP_MSG_OUT 0x01
        bulkOutPacket[1] = (byte) (btag_Idx & 0xFF); // bTag
        bulkOutPacket[2] = (byte) (~btag_Idx & 0xFF); // bTagInverse
        bulkOutPacket[3] = 0; // Reserved == 0x00
        bulkOutPacket[4] = (byte) (payloadLength & 0xFF); // TransferSize:
        bulkOutPacket[5] = (byte) ((payloadLength >> 8) & 0xFF);
        bulkOutPacket[6] = (byte) ((payloadLength >> 16) & 0xFF);
        bulkOutPacket[7] = (byte) ((payloadLength >> 24) & 0xFF);
        bulkOutPacket[8] = 1; // bmTransferAttributes
        bulkOutPacket[9] = 0; // Reserved
        bulkOutPacket[10] = 0; // Reserved
        bulkOutPacket[11] = 0; // Reserved

        System.arraycopy(payload, 0, bulkOutPacket, 12, payloadLength);
        int packetLength = 12 + payloadLength;
        /*
		 * Align to four byte boundaries
		 */
        if(packetLength % 4!=0) {
            packetLength += (4-packetLength % 4);
        }

        byte[] bulkInPacket = new byte[packetLength+12];
        System.arraycopy(bulkOutPacket, 0, bulkInPacket, 0, packetLength);

        // append read request header
        bulkOutPacket[0] = 2; // MsgID == REQUEST_DEV_DEP_MSG_IN 0x02
        bulkOutPacket[1] = (byte) (btag_Idx & 0xFF); // bTag
        bulkOutPacket[2] = (byte) (~btag_Idx & 0xFF); // bTagInverse
        bulkOutPacket[3] = 0; // Reserved == 0x00
        bulkOutPacket[4] = 0; // TransferSize: 0x0004B000
        bulkOutPacket[5] = (byte)0xb0;
        bulkOutPacket[6] = 0x04;
        bulkOutPacket[7] = 0x00;
        bulkOutPacket[8] = 2; // bmTransferAttributes
        bulkOutPacket[9] = 0x0d; // TermChar
        bulkOutPacket[10]= 0x00; // Reserved
        bulkOutPacket[11]= 0x00; // Reserved

        System.arraycopy(bulkOutPacket, 0, bulkInPacket, packetLength, 12);
        returnValue = sendCommandT(bulkInPacket, returnMsg);
        isTracing = false;
        return returnValue;
    }

    /**
     * Same CR LF packet as fireCommandT but in a 2048-byte buffer, sent through the two-read
     * exchange of sendCommandS.
     */
    public String fireCommandS(String command, boolean returnMsg) {
        isTracing = true;
        Log.d(TAG, "isTracing true");
        String returnValue ;
        String comMsg = command + "\r\n"; // Line separator
        byte[] payload = comMsg.getBytes();
        int payloadLength = payload.length;

        byte[] bulkOutPacket = new byte[2048];
        int btag_Idx = 0;

        bulkOutPacket[0] = 1; // MsgID == DEV_DEP_MSG_OUT 0x01
        bulkOutPacket[1] = (byte) (btag_Idx & 0xFF); // bTag
        bulkOutPacket[2] = (byte) (~btag_Idx & 0xFF); // bTagInverse
        bulkOutPacket[3] = 0; // Reserved == 0x00
        bulkOutPacket[4] = (byte) (payloadLength & 0xFF); // TransferSize:
        bulkOutPacket[5] = (byte) ((payloadLength >> 8) & 0xFF);
        bulkOutPacket[6] = (byte) ((payloadLength >> 16) & 0xFF);
        bulkOutPacket[7] = (byte) ((payloadLength >> 24) & 0xFF);
        bulkOutPacket[8] = 1; // bmTransferAttributes
        bulkOutPacket[9] = 0; // Reserved
        bulkOutPacket[10] = 0; // Reserved
        bulkOutPacket[11] = 0; // Reserved

        System.arraycopy(payload, 0, bulkOutPacket, 12, payloadLength);
        int packetLength = 12 + payloadLength;
        /*
		 * Align to four byte boundaries
		 */
        if(packetLength % 4!=0) {
            packetLength += (4-packetLength % 4);
        }

        byte[] bulkInPacket = new byte[packetLength+12];
        System.arraycopy(bulkOutPacket, 0, bulkInPacket, 0, packetLength);

        // append read request header
        bulkOutPacket[0] = 2; // MsgID == REQUEST_DEV_DEP_MSG_IN 0x02
        bulkOutPacket[1] = (byte) (btag_Idx & 0xFF); // bTag
        bulkOutPacket[2] = (byte) (~btag_Idx & 0xFF); // bTagInverse
        bulkOutPacket[3] = 0; // Reserved == 0x00
        bulkOutPacket[4] = 0; // TransferSize: 0x0004B000
        bulkOutPacket[5] = (byte)0xb0;
        bulkOutPacket[6] = 0x04;
        bulkOutPacket[7] = 0x00;
        bulkOutPacket[8] = 2; // bmTransferAttributes
        bulkOutPacket[9] = 0x0d; // TermChar
        bulkOutPacket[10]= 0x00; // Reserved
        bulkOutPacket[11]= 0x00; // Reserved

        System.arraycopy(bulkOutPacket, 0, bulkInPacket, packetLength, 12);
        returnValue = sendCommandS(bulkInPacket, returnMsg);
        isTracing = false;
        Log.d(TAG, "isTracing false");
        return returnValue;
    }

    /**
     * Writes the whole buffer with a 3 s timeout, then reads once, up to 8 KB, with a 1 s timeout.
     * Neither transfer count is checked, so a failed read leaves the buffer zero and yields "".
     */
    public String sendCommand(byte[] command, boolean returnMsg) {
        String returnValue = "";
        StringBuilder byStr = new StringBuilder();

        if (mDeviceConnection != null) {
            mDeviceConnection.bulkTransfer(mEndpointOut, command, command.length, 3000);
            if (returnMsg == false) {
                // Returns null, not "", when no reply is wanted, so callers must handle null.
                return null;
            }

            byte[] buffer = new byte[8*1024];
            mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 1*1000);
            // skip the 12-byte response header
            for (int j = 12; j < buffer.length; j++) {
                if (buffer[j] != 0 ) {
                    byStr.append((char)buffer[j]);
                }
            }

            returnValue = byStr.toString();
        } else {
            // Returned as ordinary text when there is no connection, so it reaches callers the
            // same way a reply would.
            returnValue = "오류" ;
        }

        Log.d(TAG, "sendCommand result = " + returnValue);
        return returnValue;
    }

    /**
     * Same flow as sendCommand with 500 ms write and 800 ms read timeouts. A read result of -1
     * returns "", exceptions are logged and give "", and a null connection gives "Error".
     */
    public String sendCommand5G2(byte[] command, boolean returnMsg) {
        String returnValue = "";
        StringBuilder byStr = new StringBuilder();

        if (mDeviceConnection != null) {
            try {
                mDeviceConnection.bulkTransfer(mEndpointOut, command, command.length, 500);
                if (returnMsg == false) {
                    return null;
                }

                byte[] buffer = new byte[8 * 1024];
                int r = mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 800);
                // Android's bulkTransfer returns -1 on failure or timeout, so this catches a
                // device that did not answer in time.
                if (r == -1) {
                    return "";
                }
                for (int j = 12; j < buffer.length; j++) {
                    if (buffer[j] != 0) {
                        byStr.append((char) buffer[j]);
                    }
                }

                returnValue = byStr.toString();
                Log.d(TAG, "TmcTask read buffer = " + returnValue + " / " + r);
            } catch (Exception e) {
                Log.d(TAG, "sendCommand5G error : " + e.getMessage());
            }
        } else {
            returnValue = "Error";
        }
        return returnValue;
    }

    /**
     * Same as sendCommand5G2 apart from its 200 ms write and 1300 ms read timeouts.
     */
    public String sendCommand5G(byte[] command, boolean returnMsg) {
        int r;
        String returnValue = "";
        StringBuilder byStr = new StringBuilder();

        if (mDeviceConnection != null) {
            try {
                mDeviceConnection.bulkTransfer(mEndpointOut, command, command.length, 200);
                if (returnMsg == false) {
                    return null;
                }
                byte[] buffer = new byte[8 * 1024];
                r = mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 1300);
                if (r == -1) {
                    return "";
                }
                for (int j = 12; j < buffer.length; j++) {
                    if (buffer[j] != 0) {
                        byStr.append((char) buffer[j]);
                    }
                }

                returnValue = byStr.toString();

                Log.d(TAG, "TmcTask read buffer = " + returnValue + " / " + r);
            } catch (Exception e) {
                Log.d(TAG, "sendCommand5G error : " + e.getMessage());
            }
        } else {
            returnValue = "Error";
        }

        return returnValue;
    }

    /**
     * Collects a reply that may span many transfers. It reads once after the command, then loops,
     * sending a fresh read request before each further read, and stops at the first read that
     * returns 0 or less.
     */
    public String sendCommandT(byte[] command, boolean returnMsg) {
        StringBuilder byStr = new StringBuilder();

        String returnValue_new = "";
        try {
            if (mDeviceConnection != null) {
                // The write count is not checked; the timeout is 100 ms.
                mDeviceConnection.bulkTransfer(mEndpointOut, command, command.length, 100);

                int nCount = 0;
                int r;
                int numBytesRead = 0;
                int total_r = 0;
                byte[] buffer = new byte[16*1024];
                byte[] totalbuf = new byte[16*1024];
                Arrays.fill(buffer, (byte) 0);
                Arrays.fill(totalbuf, (byte) 0);

                // read the first response block
                r = mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 100);
                // If this first read fails, r is -1, the loop below appends nothing and total_r
                // becomes -1; the method still goes on to the request loop.
                total_r += r;
                int j = 0;
                // form feed bytes (0x0C) are counted and dropped
                for(int i=12; i<r ; i++){
                    // Byte value 12 is form feed (0x0C). j counts form feeds, which are left out
                    // of the text; only this first block skips the 12 header bytes.
                    if(buffer[i] == 12){
                        j++;
                    } else {
                        byStr.append((char) buffer[i]);
                    }
                }

                // This check comes only after the first read, so with returnMsg false the reply is
                // still read once before null is returned.
                if (returnMsg == false) {
                    return null;
                }
                // The whole buffer is zeroed again, although only the first r bytes are read
                // below.
                Arrays.fill(buffer, (byte) 0);

                // send packet to read trace data
                while (true) {
                    // In USBTMC the device sends bulk-IN data only in answer to a request. Each
                    // pass therefore asks again, for up to 307200 bytes and without TermChar.
                    byte[] command_empty = getEmptyCommand();
                    mDeviceConnection.bulkTransfer(mEndpointOut, command_empty, command_empty.length, 50);
                    r = mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 100);
                    // With a 100 ms timeout, any pause in the device's output longer than that
                    // ends the collection, as does a zero-length read.
                    if (r <= 0) {
                        break;
                    }
                    total_r += r;
                    numBytesRead += r;
                    Log.d(TAG, "TmcTask trace read buffer length T = " + r + " / " + total_r + " / " + nCount);
                    // Continuation blocks are appended from index 0, so any header bytes they
                    // carry stay in the text, subject to the filter below.
                    for(int i=0; i<r ; i++){
                        if(buffer[i] == 12){
                            j++;
                        } else {
                            byStr.append((char) buffer[i]);
                        }
                    }
                    nCount++;
                    // An InterruptedException from sleep is caught below, and the method returns
                    // "" because returnValue_new is only set after the loop.
                    Thread.sleep(5);
                }

                returnValue_new = byStr.toString();
                Log.d(TAG, "TmcTask trace send UI = " + returnValue_new.length());
                // Removes every char outside the listed set: ASCII letters and digits, a Hangul
                // syllable range, whitespace, form feed, and the symbols {}[]-:,.#". Chars built
                // from bytes 0x80 and up (U+FF80 and above) fall outside the set and are removed.
                String pattern = "[^가-힣xfe0-9a-zA-Z{}\\[\\]\\-\f:,.#\"\\s]";
                returnValue_new = returnValue_new.replaceAll(pattern, "");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return returnValue_new;
    }

    /**
     * Reads until a transfer returns 2 bytes or fewer. The received bytes are appended, past the
     * 12-byte header in the first transfer. There is no null check on the connection.
     */
    public String sendCommandT5(byte[] command, boolean returnMsg) {
        StringBuilder byStr = new StringBuilder();

        mDeviceConnection.bulkTransfer(mEndpointOut, command, command.length, 50);

        byte[] buffer = new byte[8 * 1024];
        int r, skip = 12;
        // Reads with a 100 ms timeout and stops at the first result of 2 or less, which includes
        // -1 on timeout. No further read request is sent between reads, and zero bytes are kept.
        while ((r = mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 100)) > 2) {
            // On the first transfer, results of 3 to 12 bytes append nothing because of the
            // 12-byte skip.
            for (int b=skip; b<r ; b++) {
                byStr.append((char) buffer[b]);
            }
            skip = 0;
        }
        return byStr.toString();
    }

    /**
     * Writes the command and returns null at once when returnMsg is false. Otherwise it loops
     * request-and-read like sendCommandT, takes every byte from index 0 (including the first
     * block's header), and applies the same filter.
     */
    public String sendCommandT4(byte[] command, boolean returnMsg) {
        StringBuilder byStr = new StringBuilder();
        String returnValue = "";

        Log.d(TAG, "sendCommand ");
        if (mDeviceConnection != null) {
            mDeviceConnection.bulkTransfer(mEndpointOut, command, command.length, 50);
            if (returnMsg == false) {
                return null;
            }

            int nCount = 0;
            int r;
            int total_r = 0;

            byte[] buffer = new byte[8 * 1024];
            while (true) {
                byte[] command_empty = getEmptyCommand();
                // A timeout of 0 means no time limit for Android's bulkTransfer, so this write
                // waits until the host accepts it.
                mDeviceConnection.bulkTransfer(mEndpointOut, command_empty, command_empty.length, 0);
                // Each read waits only 30 ms, so a gap longer than that ends the loop.
                r = mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 30);
                if (r <= 0) {
                    break;
                }
                total_r += r;
                // j is reset on every block, so it counts form feeds in the current block only.
                int j = 0;
                for(int i=0; i<r ; i++){
                    if(buffer[i] == 12){
                        j++;
                    } else {
                        byStr.append((char) buffer[i]);
                    }
                }
                nCount++;
                try {
                    Thread.sleep(10);
                }catch(Exception e) {}
            }
            // drain any remaining data
            for(int i=0; i<5; i++){
                // Results are discarded; each of these 5 reads waits up to 30 ms, adding up to 150
                // ms when the endpoint is empty.
                r = mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 30);
            }
            returnValue = byStr.toString();
        } else {
            returnValue = "오류" ;
        }


        Log.d(TAG, "TmcTask trace send UI = " + returnValue.length());
        // Also runs on the no-connection marker, exactly as it does on a reply.
        String pattern = "[^가-힣xfe0-9a-zA-Z{}\\[\\]\\-\f:,.#\"\\s]";
        returnValue = returnValue.replaceAll(pattern, "");
        return returnValue;
    }

    /**
     * Same flow as sendCommandT with 30 ms reads. It also copies every received byte into
     * totalbuf, which starts at 4096*3 + 512 = 12800 bytes and grows when a reply exceeds it.
     */
    public String sendCommandT3(byte[] command, boolean returnMsg) {
        StringBuilder byStr = new StringBuilder();

        String returnValue_new = "";
        try {
            if (mDeviceConnection != null) {
                mDeviceConnection.bulkTransfer(mEndpointOut, command, command.length, 100);

                int nCount = 0;
                int r;
                int numBytesRead = 0;
                int total_r = 0;
                // 4096*3 + 512 = 12800 bytes, for both the read buffer and the start of totalbuf.
                byte[] buffer = new byte[4096*3 + 512];
                byte[] totalbuf = new byte[4096*3 + 512];
                Arrays.fill(buffer, (byte) 0);
                Arrays.fill(totalbuf, (byte) 0);

                // read the first response block
                r = mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 30);
                // Here the first block is taken from index 0, header included, and a -1 result
                // skips the loop below.
                total_r += r;
                int j = 0;
                for(int i=0; i<r ; i++){
                    if(buffer[i] == 12){
                        // Form feeds are stored in totalbuf but not in the text; both branches
                        // advance j, so j always equals the number of bytes stored.
                        totalbuf[j] = buffer[i];
                        j++;
                    }else{
                        byStr.append((char) buffer[i]);
                        totalbuf[j] = buffer[i];
                        j++;
                    }
                }

                if (returnMsg == false) {
                    return null;
                }
                Arrays.fill(buffer, (byte) 0);

                // send packet to read trace data
                while (true) {
                    byte[] command_empty = getEmptyCommand();
                    mDeviceConnection.bulkTransfer(mEndpointOut, command_empty, command_empty.length, 50);
                    r = mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 30);
                    if (r <= 0) {
                        break;
                    }
                    total_r += r;
                    numBytesRead += r;
                    Log.d(TAG, "TmcTask trace read buffer length = " + r + " / " + total_r + " / " + nCount);
                    // Growth example: with a length of 12800, j = 12000 and r = 1000, the 13000
                    // bytes needed exceed 12800, so the new length is max(25600, 13000) = 25600.
                    // The first read cannot overflow because buffer and totalbuf start at the same
                    // size.
                    if (j + r > totalbuf.length) {
                        totalbuf = Arrays.copyOf(totalbuf, Math.max(totalbuf.length * 2, j + r));
                    }
                    for(int i=0; i<r ; i++){
                        if(buffer[i] == 12){
                            totalbuf[j] = buffer[i];
                            j++;
                        }else{
                            byStr.append((char) buffer[i]);
                            totalbuf[j] = buffer[i];
                            j++;
                        }
                    }
                    nCount++;
                    // An InterruptedException here is caught below and leaves "" as the result.
                    Thread.sleep(1);
                }

                returnValue_new = byStr.toString();
                Log.d(TAG, "TmcTask trace send UI = " + returnValue_new.length());
                String pattern = "[^가-힣xfe0-9a-zA-Z{}\\[\\]\\-\f:,.#\"\\s]";
                returnValue_new = returnValue_new.replaceAll(pattern, "");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return returnValue_new;
    }

    /**
     * Copies every block as raw bytes into a fixed 16 KB totalbuf and turns them into text only at
     * the end. Header bytes, form feeds and zero bytes inside blocks are all kept until the filter
     * runs.
     */
    public String sendCommandT2(byte[] command, boolean returnMsg) {
        StringBuilder byStr = new StringBuilder();

        String returnValue_new = "";
        try {
            if (mDeviceConnection != null) {
                mDeviceConnection.bulkTransfer(mEndpointOut, command, command.length, 100);

                int nCount = 0;
                int r;
                int numBytesRead = 0;
                int total_r = 0;
                byte[] buffer = new byte[16*1024];
                byte[] totalbuf = new byte[16*1024];
                Arrays.fill(buffer, (byte) 0);
                Arrays.fill(totalbuf, (byte) 0);

                // read the first response block
                r = mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 30);
                total_r += r;
                // If the first read returns -1, arraycopy throws on the negative length; the catch
                // below prints it and "" is returned.
                System.arraycopy(buffer, 0, totalbuf, numBytesRead, r);
                numBytesRead += r;

                if (returnMsg == false) {
                    return null;
                }

                // send packet to read trace data
                while (true) {
                    byte[] command_empty = getEmptyCommand();
                    mDeviceConnection.bulkTransfer(mEndpointOut, command_empty, command_empty.length, 50);
                    // Zeroed before each read so that stale bytes from a longer earlier block are
                    // not mistaken for data.
                    Arrays.fill(buffer, (byte) 0);
                    r = mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 30);
                    if (r <= 0) {
                        break;
                    }
                    total_r += r;
                    // Once the total would pass 16384 bytes, arraycopy throws
                    // IndexOutOfBoundsException, and the method returns "", dropping everything
                    // read so far.
                    System.arraycopy(buffer, 0, totalbuf, numBytesRead, r);
                    numBytesRead += r;
                    Log.d(TAG, "TmcTask trace read buffer length = " + r + " / " + numBytesRead + " / " + nCount);
                    nCount++;
                    Thread.sleep(5);
                }

                // Only the numBytesRead bytes actually received are converted, one char per byte.
                for(int i=0; i<numBytesRead ; i++){
                        byStr.append((char)totalbuf[i]);
                }

                returnValue_new = byStr.toString();
                Log.d(TAG, "TmcTask trace send UI = " + returnValue_new.length());
                String pattern = "[^가-힣xfe0-9a-zA-Z{}\\[\\]\\-\f:,.#\"\\s]";
                returnValue_new = returnValue_new.replaceAll(pattern, "");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return returnValue_new;
    }

    /**
     * Two reads: the reply to the request packed into the command, then one more after a fresh
     * read request. The first read uses timeout 0, so it blocks until the device sends something;
     * the second waits up to 30 ms, and when nothing more comes the first block is returned alone.
     */
    public String sendCommandS(byte[] command, boolean returnMsg) {
        int r;
        String returnValue = "";
        StringBuilder byStr = new StringBuilder();

        if (mDeviceConnection != null) {
            try {
                // 10 ms write timeout; the write count is not checked.
                mDeviceConnection.bulkTransfer(mEndpointOut, command, command.length, 10);
                if (returnMsg == false) {
                    return null;
                }

                byte[] b_r = new byte[8*1024];
                // Non-zero received bytes are appended, past the 12-byte header of the first block.
                r = mDeviceConnection.bulkTransfer(mEndpointIn, b_r, b_r.length, 0);
                // This 10 ms pause happens even when the read failed.
                Thread.sleep(10);
                if (r == -1) {
                    return "";
                }
                // The loop runs up to r rather than the buffer length, so a first block of 12
                // bytes or fewer adds nothing.
                for (int j = 12; j < r; j++) {
                    if (b_r[j] != 0) {
                        byStr.append((char) b_r[j]);
                    }
                }

                byte[] command_empty = getEmptyCommand();

                // The request is written with no time limit (timeout 0).
                mDeviceConnection.bulkTransfer(mEndpointOut, command_empty, command_empty.length, 0);
                r = mDeviceConnection.bulkTransfer(mEndpointIn, b_r, b_r.length, 30);
                if (r == -1) {
                    // On a failed second read, the text from the first block is returned on its
                    // own.
                    return byStr.toString();
                }
                // The second block is taken from index 0 with zero bytes dropped, so any header it
                // carries becomes part of the text.
                for (int j = 0; j < r; j++) {
                    if (b_r[j] != 0) {
                        byStr.append((char) b_r[j]);
                    }
                }

                returnValue = byStr.toString();
                Log.d(TAG, "TmcTask read buffer = " + returnValue + " / " + returnValue.length());
            } catch (Exception e) {
                Log.d(TAG, "sendCommand5G error : " + e.getMessage());
            }
        } else {
            returnValue = "Error";
        }

        return returnValue;
    }

    /**
     * Decodes the first len bytes of packet with the platform default charset. j always equals i,
     * so this is a plain prefix copy. A len of 0 gives "", a len beyond packet.length throws
     * ArrayIndexOutOfBoundsException, and a negative len throws NegativeArraySizeException.
     */
    public String packetParsing5G(byte[] packet, int len) {
        int i,j;
        byte[] cByte = new byte[len];
        for(i=0,j=0;i<len;i++){
            cByte[j++] = packet[i];
        }
        String cmd = new String(cByte,0,j);
        return cmd;
    }

    /**
     * Sends one read request (up to 307200 bytes, no TermChar) and reads once with an 80 ms
     * timeout, returning the non-zero bytes after the 12-byte header. It returns "err" when there
     * is no connection or on any exception.
     */
    public String readData() {
        String returnValue ;
        StringBuilder byStr = new StringBuilder();

        try{
            if (mDeviceConnection != null) {
                byte[] command_empty = getEmptyCommand();

                mDeviceConnection.bulkTransfer(mEndpointOut, command_empty, command_empty.length, 50);

                byte[] buffer = new byte[8 * 1024];
                Log.d(TAG,"mEndpointIn maxPacketSize : " + mEndpointIn.getMaxPacketSize());
                // The read count is ignored; a timeout leaves the buffer zero and gives "".
                mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 80);
                for (int j = 12; j < buffer.length; j++) {
                    if (buffer[j] != 0 ) {
                        byStr.append((char)buffer[j]);
                    }
                }

                returnValue = byStr.toString();
                // The size is logged at error level under the "USBTMC" tag for any non-empty text.
                if(returnValue.length()>0) {
                    Log.e("USBTMC", "readData size = " + returnValue.length());
                }
                // Content is logged only under 250 chars, so an empty result logs "readData = " on
                // its own.
                if(returnValue.length()<250) {
                    Log.e("USBTMC", "readData = " + returnValue);
                }
            } else {
                returnValue = "err" ;
            }
        } catch(Exception e){
            e.printStackTrace();
            returnValue = "err" ;
        }

        return returnValue;
    }

    /**
     * Reads once (100 ms) without sending a read request first, so it gets data only when an
     * earlier request has left the device with something to send. Otherwise it parses and returns
     * the same way as readData.
     */
    public String readCommand5G() {
        String returnValue ;
        StringBuilder byStr = new StringBuilder();

        try{
            if (mDeviceConnection != null) {
                byte[] buffer = new byte[8*1024];

                int r = mDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 100);
                // The first number is always 8192 (the buffer size); r is the actual count or -1.
                Log.d(TAG, "TmcTask readCommand5G() read buffer length = " + buffer.length + " / " + r);
                for (int j = 12; j < buffer.length; j++) {
                    if (buffer[j] != 0) {
                        byStr.append((char) buffer[j]);
                    }
                }
                returnValue = byStr.toString();
                if(returnValue.length()>0) {
                    Log.e("USBTMC", "readData size = " + returnValue.length());
                }
                if(returnValue.length()<250) {
                    Log.e("USBTMC", "readData = " + returnValue);
                }
            } else {
                returnValue = "err" ;
            }
        } catch(Exception e){
            e.printStackTrace();
            returnValue = "err" ;
        }

        return returnValue;
    }

    /**
     * Sends only the OUT message, with an LF terminator and bTag 1 (inverse 0xFE), and reads no
     * reply.
     */
    public void writeCommand(String command) {
        Log.d(TAG,"TmcTask writeCommand > " + command);
        String comMsg = command + "\n"; // LF
        byte[] payload = comMsg.getBytes();
        int payloadLength = payload.length;

        byte[] bulkOutPacket = new byte[2048];
        int btag_Idx = 0;

        bulkOutPacket[0] = 1; // MsgID == DEV_DEP_MSG_OUT 0x01
        bulkOutPacket[1] = (byte) ((btag_Idx + 1) & 0xFF); // bTag
        bulkOutPacket[2] = (byte) (~(btag_Idx + 1) & 0xFF); // bTagInverse
        bulkOutPacket[3] = 0; // Reserved == 0x00
        bulkOutPacket[4] = (byte) (payloadLength & 0xFF); // TransferSize:
        bulkOutPacket[5] = (byte) ((payloadLength >> 8) & 0xFF);
        bulkOutPacket[6] = (byte) ((payloadLength >> 16) & 0xFF);
        bulkOutPacket[7] = (byte) ((payloadLength >> 24) & 0xFF);
        bulkOutPacket[8] = 1; // bmTransferAttributes
        bulkOutPacket[9] = 0; // Reserved
        bulkOutPacket[10] = 0; // Reserved
        bulkOutPacket[11] = 0; // Reserved

        System.arraycopy(payload, 0, bulkOutPacket, 12, payloadLength);
        int packetLength = 12 + payloadLength;
        /*
         * Align to four byte boundaries
         */
        if (packetLength % 4 != 0) {
            packetLength += (4 - packetLength % 4);
        }

        // Sized exactly to the padded length, e.g. 20 bytes for a 6-byte payload, with no read
        // request appended.
        byte[] bulkInPacket = new byte[packetLength];
        System.arraycopy(bulkOutPacket, 0, bulkInPacket, 0, packetLength);

        // Resolves to the private one-argument overload (3 s write), not the public
        // sendCommand(byte[], boolean).
        sendCommand(bulkInPacket);
    }

    /**
     * Same as writeCommand but ends with CR LF and writes through the private sendCommand5G, which
     * logs the write result.
     */
    public void writeCommand5G(String command) {
        Log.d(TAG,"TmcTask writeCommand5G > " + command);
        String comMsg = command + "\r\n"; // Line separator
        byte[] payload = comMsg.getBytes();
        int payloadLength = payload.length;

        byte[] bulkOutPacket = new byte[2048];
        int btag_Idx = 0;

        bulkOutPacket[0] = 1; // MsgID == DEV_DEP_MSG_OUT 0x01
        bulkOutPacket[1] = (byte) ((btag_Idx + 1) & 0xFF); // bTag
        bulkOutPacket[2] = (byte) (~(btag_Idx + 1) & 0xFF); // bTagInverse
        bulkOutPacket[3] = 0; // Reserved == 0x00
        bulkOutPacket[4] = (byte) (payloadLength & 0xFF); // TransferSize:
        bulkOutPacket[5] = (byte) ((payloadLength >> 8) & 0xFF);
        bulkOutPacket[6] = (byte) ((payloadLength >> 16) & 0xFF);
        bulkOutPacket[7] = (byte) ((payloadLength >> 24) & 0xFF);
        bulkOutPacket[8] = 1; // bmTransferAttributes
        bulkOutPacket[9] = 0; // Reserved
        bulkOutPacket[10] = 0; // Reserved
        bulkOutPacket[11] = 0; // Reserved

        System.arraycopy(payload, 0, bulkOutPacket, 12, payloadLength);
        int packetLength = 12 + payloadLength;
        /*
         * Align to four byte boundaries
         */
        if (packetLength % 4 != 0) {
            packetLength += (4 - packetLength % 4);
        }

        byte[] bulkInPacket = new byte[packetLength];
        System.arraycopy(bulkOutPacket, 0, bulkInPacket, 0, packetLength);

        sendCommand5G(bulkInPacket);
    }

    /**
     * No null check here, so a null connection throws NullPointerException; the write count is
     * ignored.
     */
    private void sendCommand(byte[] command) {
        mDeviceConnection.bulkTransfer(mEndpointOut, command, command.length, 3000);
    }

    private void sendCommand5G(byte[] command) {
        int w;
        w = mDeviceConnection.bulkTransfer(mEndpointOut, command, command.length, 3000);
        // bulkTransfer returns -1 on failure; a result of 0 is logged as an error as well.
        if(w<=0) {
            Log.d(TAG,"Error writing " + w
                    + " bytes and  length=" + command.length);
        }
        Log.d(TAG, "sendCommand5G write length = " + w);
    }

    /**
     * Builds a standalone 12-byte REQUEST_DEV_DEP_MSG_IN on each call, with bTag 0 (inverse 0xFF)
     * and TransferSize 307200. Its attributes are 0, so unlike the request packed by the fire*
     * methods it enables no TermChar.
     */
    private byte[] getEmptyCommand() {
        int btag_Idx = 0;
        byte[] command_empty = new byte[12];
        command_empty[0] = 2; // MsgID == REQUEST_DEV_DEP_MSG_IN 0x02
        command_empty[1] = (byte) (btag_Idx & 0xFF); // bTag
        command_empty[2] = (byte) (~btag_Idx & 0xFF); // bTagInverse
        command_empty[3] = 0; // Reserved == 0x00
        command_empty[4] = 0; // TransferSize: 0x0004B000

        command_empty[5] = (byte)0xb0;
        command_empty[6] = 0x04;
        command_empty[7] = 0x00;
        command_empty[8] = 0x00; // bmTransferAttributes

        command_empty[9] = 0; // Reserved
        command_empty[10]= 0; // Reserved
        command_empty[11]= 0; // Reserved
        return command_empty;
    }
}
