package soltetec.viavi.com.eagleeye.ona800.Connect;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import soltetec.viavi.com.eagleeye.legacy.Connect.usbtmc.DeviceTask;

/**
 * Instrument implementation that talks over USB via {@link DeviceTask}, bound to the
 * {@link Instrument} contract.
 */
public class UsbInstrument implements Instrument {

    private static final String TAG = "eagleeye.ona800.Connect.UsbInstrument";
    private static final int CONNECT_OK = 0;

    private final DeviceTask mTask;

    public UsbInstrument(Context context, Handler handler) {
        mTask = new DeviceTask(context, handler);
    }

    /**
     * Exposes the underlying task for callers that need USB-specific behaviour.
     */
    public DeviceTask task() {
        return mTask;
    }

    @Override
    public void connect() throws IOException {
        int result = mTask.connect();
        // Any code other than CONNECT_OK (0) from the task becomes an IOException carrying that
        // code, so callers see a single failure type.
        if (result != CONNECT_OK) {
            throw new IOException("usb connect failed, code = " + result);
        }
    }

    @Override
    public void close() {
        mTask.close();
    }

    @Override
    public boolean isConnected() {
        return mTask.getConnectedStatus();
    }

    @Override
    public void write(String command) {
        mTask.sendCmd(command, false, 0);
    }

    @Override
    public String query(String command) {
        // The task buffer is cleared before every query but never before write().
        mTask.clearbuffer();
        return mTask.sendQuery5G(command, true);
    }

    @Override
    public String query(String command, int timeoutMs) {
        mTask.clearbuffer();
        return mTask.sendQuery(command, timeoutMs);
    }

    @Override
    public String queryIdentity() {
        // Identity goes through sendQuery5G_IDN, so unlike query() the buffer is not cleared first.
        return mTask.sendQuery5G_IDN("*IDN?", true);
    }

    @Override
    public List<String> checkOptions(String[] optionsCodes) {
        return mTask.checkOptions(optionsCodes);
    }

    @Override
    public String queryMode() {
        return mTask.getDeviceMode();
    }

    @Override
    public String readBattery() {
        // No command is issued from this class; the task's stored reading is returned.
        return mTask.lastBatteryReading();
    }

    @Override
    public void startTrace(Handler handler, int port) {
        // The handler and port are not used on the USB channel; this flips the running
        // flag and starts the task.
        Log.d(TAG, "trace feed = starting on the usb channel");
        mTask.setTraceRunning(true);
        mTask.start();
    }

    @Override
    public void stopTrace() {
        // The running flag is cleared before the stop command, so isTraceConnected() reports false
        // from this point even if the stop send is slow.
        mTask.setTraceRunning(false);
        mTask.sendLiveFeedStop();
    }

    @Override
    public boolean isTraceConnected() {
        return mTask.isTraceRunning();
    }
}
