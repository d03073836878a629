/*
 * Fetches spectrum setup from a device at mIPAddr over a socket on port 66 and hands the parsed
 * result back to the caller's handler. goConnection builds a main-looper handler, then starts a
 * background thread that creates and starts the SocketClient with that handler and command byte
 * 0x82. A message with what 0 makes the handler send 0x82. A message with what 1 carries the reply
 * text, which SpectrumParser turns into sdata before the caller is told and the socket is closed.
 * Call getSdata only after the caller's handler gets that notice.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient;

public class GetSpectrumDataThread {

    public static final int DEVICE_CONNECTION_STRAT = 0;
    public static final int DEVICE_CONNECTION_FINISH = 1;
    private String TAG = "EAGLEEYE_GetSpectrumDataThread";
    private Context mContext;
    private SocketClient ssocket =null;
    private boolean isRefreshEND = false;
    public static int TIME_OUT = 1001;
    private Handler mHandler_socket = null;
    private Handler mHandler_spectrum = null;
    private String mIPAddr;
    private SpectrumSetupData sdata;


    /**
     * Null until a reply with what 1 has been parsed on the main thread.
     */
    public SpectrumSetupData getSdata() {
        return sdata;
    }

    public GetSpectrumDataThread(Context mctx, String ipaddr, Handler mHandler) {
        mContext = mctx;
        mIPAddr = ipaddr;
        mHandler_spectrum = mHandler;
    }

    public enum MessageType {
        DEVICE_CONNECTION_STRAT, DEVICE_CONNECTION_FINISH
    }

    protected Context ctxt;

    private void makeMessage(Object obj) {
        Message msg = Message.obtain();
        // The ordinal of DEVICE_CONNECTION_FINISH is 1, matching the int constant of the same
        // name, so the caller can switch on either.
        msg.what = MessageType.DEVICE_CONNECTION_FINISH.ordinal();
        msg.obj = obj;
        mHandler_spectrum.sendMessage(msg);
    }

    public void goConnection() {
        mHandler_socket = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message inputMessage) {
                switch (inputMessage.what) {

                    case DEVICE_CONNECTION_STRAT:
                        ssocket.sendString((byte) 0x82, null);
                        break;
                    case DEVICE_CONNECTION_FINISH: {
                        String msg = (String) inputMessage.obj;
                        Log.i(TAG, msg);
                        SpectrumParser spectrumparser = new SpectrumParser();
                        sdata = spectrumparser.parsing(msg);
                        // Must come before CheckDeviceFinished, which sets mHandler_spectrum to
                        // null; in the other order makeMessage would have no handler to send to.
                        makeMessage("spectrum parser finished");
                        CheckDeviceFinished();
                    }
                    break;
                }
            }
        };

        // The handler is built first because requestData passes it to the socket client on another
        // thread.
        requestData();
    }

    private void requestData() {
        isRefreshEND = false;
        new Thread(new Runnable() {
            public void run() {
                try{
                    ssocket = new SocketClient(mIPAddr, 66, mHandler_socket, (byte) 0x82);
                    ssocket.start();
                }catch (Exception e){
                }
            }
        }).start();
    }

    private void CheckDeviceFinished() {
        try {
            Log.d(TAG, "### CheckDeviceFinished");
            isRefreshEND = true;
            ssocket.closeSocket();
            mHandler_spectrum = null;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
