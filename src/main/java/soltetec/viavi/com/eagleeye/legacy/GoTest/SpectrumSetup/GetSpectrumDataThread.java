/*
 * Fetches spectrum setup data from a device at a given IP address through a SocketClient on port
 * 66, parses the reply and tells the caller's handler when this is done. goConnection builds a
 * main-looper handler for socket events, then starts a background thread that opens the socket. A
 * message with what 0 sends the request command; what 1 carries the reply string, which is parsed
 * into sdata, after which the caller is notified and the socket is closed. sdata stays null until
 * that reply has been parsed.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketClient;

public class GetSpectrumDataThread {

    public enum MessageType {
        DEVICE_CONNECTION_STRAT,
        DEVICE_CONNECTION_FINISH
    ;}

    public static final int DEVICE_CONNECTION_STRAT = 0;
    public static final int DEVICE_CONNECTION_FINISH = 1;

    public static int TIME_OUT = 1001;

    protected Context ctxt;
    private Context mContext;

    private String mIPAddr;
    private String TAG = "EAGLEEYE_" + "GetSpectrumDataThread";

    private SocketClient ssocket = null;
    private boolean isRefreshEND = false;

    private SpectrumSetupData sdata;


    private Handler mHandler_socket = null;
    private Handler mHandler_spectrum;


    public GetSpectrumDataThread(Context context, String ipaddr, Handler handler) {
        mContext = context;
        mIPAddr = ipaddr;
        mHandler_spectrum = handler;

    }

    /**
     * Posts with what set to the FINISH ordinal, 1, which equals the int constant
     * DEVICE_CONNECTION_FINISH, so callers may switch on either.
     */
    private void makeMessage(Object strMessage) {
        Message msg = Message.obtain();
        msg.what = MessageType.DEVICE_CONNECTION_FINISH.ordinal();
        msg.obj = strMessage;
        mHandler_spectrum.sendMessage(msg);
    }


    public SpectrumSetupData getSdata() {
        return sdata;

    }

    /**
     * The handler must exist before requestData runs, because the background thread hands it to
     * the SocketClient. Its callbacks run on the main thread, so parsing happens there.
     */
    public void goConnection() {
        mHandler_socket = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        ssocket.sendString((byte) 0x82, null);
                        break;
                    }
                    case 1: {
                        String recStr = (String) msg.obj;

                        Log.i(TAG, recStr);

                        SpectrumParser tparser;
                        tparser = new SpectrumParser();

                        sdata = tparser.parsing(recStr);
                        makeMessage("spectrum parser finished");

                        CheckDeviceFinished();
                        break;
                    }
                }
            }
        };

        requestData();
    }

    private void requestData() {
        isRefreshEND = false;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses the same command byte that case 0 sends, so both places must change
                    // together.
                    ssocket = new SocketClient(mIPAddr, 66, mHandler_socket, (byte) 0x82);
                    ssocket.start();
                    } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
        thread.start();
    }

    /**
     * Closes the socket and drops the caller's handler, so no further messages reach the caller
     * after this point.
     */
    private void CheckDeviceFinished() {
        try {
            Log.d(TAG, "### CheckDeviceFinished");

            isRefreshEND = true;
            ssocket.closeSocket();

            mHandler_spectrum = null;
        } catch(Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
