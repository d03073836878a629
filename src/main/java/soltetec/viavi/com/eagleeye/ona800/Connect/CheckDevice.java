/*
 * Switches an instrument into interference-analyzer, RAN or AGPGS analyzer mode with its view set
 * to spectrum, and reads back the current mode, the DGNSS option status and a fixed list of option
 * statuses. Each public method picks a path from the connection type: the network path runs its
 * work on a new named thread and waits for it for a bounded time, while the USB path runs on the
 * caller's thread. Every path builds a fresh Instrument, connects, works and closes it in a
 * finally block. A mode change always runs isOPC, then writes MODE, then confirmModeChange.
 * Failures are logged, and an unreachable host also shows a toast.
 */
package soltetec.viavi.com.eagleeye.ona800.Connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import soltetec.viavi.com.eagleeye.R;

/*
   Sets the instrument mode and queries the mode and the license options, over the network
   or over usb depending on the connection type.
 */

public class CheckDevice {

    private static final String TAG = "eagleeye.ona800.Connect.CheckDevice";
    private static final String MODE_VIEW_SPECTRUM = "spectrum";
    private static final int INSTRUMENT_PORT = 5600;
    /**
     * Upper bound on how long runOnWorker blocks the caller; after it, the network methods return
     * whatever their result holder contains.
     */
    private static final long WORKER_TIMEOUT_MS = 35_000;
    private static final long SCPI_SETTLE_200_MS = 200;
    /**
     * Fallback wait after a mode write, used when isOPC returned false; it runs inside the worker,
     * so it counts against the 35 s join.
     */
    private static final long MODE_CHANGE_FALLBACK_SLEEP_MS = 20_000;
    /**
     * Read timeout for the *OPC? reply, 5 s shorter than the worker timeout.
     */
    private static final int OPC_TIMEOUT_MS = 30_000;
    /**
     * Substring looked for in an IOException message to decide whether reportSocketError shows the
     * toast.
     */
    private static final String HOST_UNREACHABLE = "EHOSTUNREACH";

    private final Context mContext;
    /**
     * Bound to the main looper so toasts can be posted from worker threads.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by every UsbInstrument this object creates; Handler's no-argument constructor uses
     * the creating thread's looper, so CheckDevice must be constructed on a thread that has one.
     */
    private final USBTMCHandler mUsbDummyHandler = new USBTMCHandler();

    private String mConnectionType;
    private String mIp;

    public CheckDevice(Context pContext, String pConnectionType, String pIp) {
        mContext = pContext;
        mConnectionType = pConnectionType;
        mIp = pIp;
    }

    /**
     * Affects later calls only; the network set-mode paths have already copied the address they
     * use.
     */
    public void updateConnection(String pConnectionType, String pIp) {
        mConnectionType = pConnectionType;
        mIp = pIp;
    }

    private boolean isNetwork() {
        // Only the exact string "wifi" selects the network; any other value, null included, goes
        // to USB.
        return "wifi".equals(mConnectionType);
    }

    /* Every call opens its own connection, does its work and closes it again. */

    public void sendSetIAMode() {
        // The network path blocks up to WORKER_TIMEOUT_MS; the USB path blocks for the whole
        // exchange, including a possible 20 s fallback sleep.
        if (isNetwork()) {
            sendSetIAModeNetwork();
        } else {
            sendSetIAModeUsb();
        }
    }

    private void sendSetIAModeNetwork() {
        // Copied before the worker starts so the worker uses the address current at call time.
        final String ip = mIp;
        runOnWorker("scpi-ia-mode", new Runnable() {
            @Override
            public void run() {
                Instrument instrument = new NetworkInstrument(ip, INSTRUMENT_PORT);
                try {
                    instrument.connect();
                    // The mode is switched only when the reply differs, so *RST from isOPC is sent
                    // only when a switch actually happens.
                    if (!instrument.query("MODE?").trim()
                            .equals("interferenceAnalyzer")) {
                        // Must run before the MODE write, because its result decides how
                        // confirmModeChange waits.
                        boolean isOPC = isOPC(instrument);
                        instrument.write("MODE interferenceAnalyzer");
                        confirmModeChange(instrument, isOPC);
                    }
                    /* Make sure the view mode is spectrum. */
                    if (!instrument.query("INTERference:MODE?").trim().equals(MODE_VIEW_SPECTRUM)) {
                        // Checked even when the mode was already right, so an analyzer left in
                        // another view is set back to spectrum.
                        instrument.write("INTERference:MODE " + MODE_VIEW_SPECTRUM);
                    }
                } catch (IOException e) {
                    reportSocketError("set ia mode failed", e);
                } finally {
                    // Runs whether or not connect succeeded.
                    instrument.close();
                }
            }
        });
    }

    private void sendSetIAModeUsb() {
        // Runs on the caller's thread, so errors are only logged and no toast is posted.
        UsbInstrument usb = new UsbInstrument(mContext, mUsbDummyHandler);
        try {
            usb.connect();
            if (!usb.query("MODE?").trim().equals("interferenceAnalyzer")) {
                boolean isOPC = isOPC(usb);
                usb.write("MODE interferenceAnalyzer");
                confirmModeChange(usb, isOPC);
            }
            /* Make sure the view mode is spectrum. */
            if (!usb.query("INTERference:MODE?").trim().equals(MODE_VIEW_SPECTRUM)) {
                usb.write("INTERference:MODE " + MODE_VIEW_SPECTRUM);
            }
        } catch (IOException e) {
            Log.e(TAG, "could not set ia mode over usb: " + e);
        } finally {
            usb.close();
        }
    }

    /**
     * true targets RANAnalyzer with the RAN:MODE view command; false targets AGPGSAnalyzer with
     * TAGS:MODE.
     */
    public void sendSetTAGSMode(boolean enableTAGSRAN) {
        if (isNetwork()) {
            sendSetTAGSModeNetwork(enableTAGSRAN);
        } else {
            sendSetTAGSModeUsb(enableTAGSRAN);
        }
    }

    private void sendSetTAGSModeNetwork(final boolean enableTAGSRAN) {
        final String ip = mIp;
        runOnWorker("scpi-tags-mode", new Runnable() {
            @Override
            public void run() {
                Instrument instrument = new NetworkInstrument(ip, INSTRUMENT_PORT);
                try {
                    instrument.connect();
                    String targetModeCmd = "MODE ";
                    String targetMode = "";
                    if (enableTAGSRAN) {
                        targetModeCmd += "RANAnalyzer";
                        targetMode = "RANAnalyzer";
                    } else {
                        targetModeCmd += "AGPGSAnalyzer";
                        targetMode = "AGPGSAnalyzer";
                    }
                    if (!instrument.query("MODE?").trim().equals(targetMode)) {
                        boolean isOPC = isOPC(instrument);
                        instrument.write(targetModeCmd);
                        confirmModeChange(instrument, isOPC);
                    }
                    /* Make sure the view mode is spectrum. */
                    String currentCommand = enableTAGSRAN ? "RAN:MODE" : "TAGS:MODE";
                    // For enableTAGSRAN false this sends "TAGS:MODE?" and, unless the reply is
                    // "spectrum", writes "TAGS:MODE spectrum".
                    if (!instrument.query(currentCommand + "?").trim().equals(MODE_VIEW_SPECTRUM)) {
                        instrument.write(currentCommand + " " + MODE_VIEW_SPECTRUM);
                    }
                } catch (IOException e) {
                    reportSocketError("set tags mode failed", e);
                } finally {
                    instrument.close();
                }
            }
        });
    }

    private void sendSetTAGSModeUsb(boolean enableTAGSRAN) {
        UsbInstrument usb = new UsbInstrument(mContext, mUsbDummyHandler);
        try {
            usb.connect();
            // Same targets as the network variant, chosen with ternaries instead of string
            // appends.
            String targetModeCmd = enableTAGSRAN ? "MODE RANAnalyzer" : "MODE AGPGSAnalyzer";
            String targetMode = enableTAGSRAN ? "RANAnalyzer" : "AGPGSAnalyzer";
            if (!usb.query("MODE?").trim().equals(targetMode)) {
                boolean isOPC = isOPC(usb);
                usb.write(targetModeCmd);
                confirmModeChange(usb, isOPC);
            }
            /* Make sure the view mode is spectrum. */
            String currentCommand = enableTAGSRAN ? "RAN:MODE" : "TAGS:MODE";
            if (!usb.query(currentCommand + "?").trim().equals(MODE_VIEW_SPECTRUM)) {
                usb.write(currentCommand + " " + MODE_VIEW_SPECTRUM);
            }
        } catch (IOException e) {
            Log.e(TAG, "could not set tags mode over usb: " + e);
        } finally {
            usb.close();
        }
    }

    public String getCurrentMode() {
        return isNetwork() ? getCurrentModeNetwork() : getCurrentModeUsb();
    }

    private String getCurrentModeNetwork() {
        // A one-slot array lets the anonymous Runnable store the reply; it stays "" if connect or
        // the query fails.
        final String[] current = {""};
        runOnWorker("scpi-mode-query", new Runnable() {
            @Override
            public void run() {
                Instrument instrument = new NetworkInstrument(mIp, INSTRUMENT_PORT);
                try {
                    instrument.connect();
                    current[0] = sanitize(instrument.queryMode());
                    Log.d(TAG, "instrument mode = " + current[0]);
                } catch (IOException e) {
                    reportSocketError("mode query failed", e);
                } finally {
                    instrument.close();
                }
            }
        });
        // Read after runOnWorker returns; if the worker failed or had not stored the reply before
        // the join timed out, this is "".
        return current[0];
    }

    private String getCurrentModeUsb() {
        UsbInstrument usb = new UsbInstrument(mContext, mUsbDummyHandler);
        // Stays "" on any IOException, matching the network variant.
        String current = "";
        try {
            usb.connect();
            current = sanitize(usb.queryMode());
            Log.d(TAG, "current mode = " + current);
        } catch (IOException e) {
            Log.e(TAG, "could not read the usb mode: " + e);
        } finally {
            usb.close();
        }
        return current;
    }

    /**
     * Entries follow the order of the option list in queryLicense(Instrument); the list is empty
     * when the exchange fails.
     */
    public List<String> queryLicense() {
        return isNetwork() ? queryLicenseNetwork() : queryLicenseUsb();
    }

    private List<String> queryLicenseNetwork() {
        // The worker adds the results in one addAll only after every option query succeeded, so an
        // IOException midway leaves this list empty.
        final List<String> license = new ArrayList<>();
        runOnWorker("scpi-license-query", new Runnable() {
            @Override
            public void run() {
                Instrument instrument = new NetworkInstrument(mIp, INSTRUMENT_PORT);
                try {
                    instrument.connect();
                    license.addAll(queryLicense(instrument));
                } catch (IOException e) {
                    reportSocketError("license query failed", e);
                } finally {
                    instrument.close();
                }
            }
        });
        return license;
    }

    private List<String> queryLicenseUsb() {
        UsbInstrument usb = new UsbInstrument(mContext, mUsbDummyHandler);
        List<String> license = new ArrayList<>();
        try {
            usb.connect();
            license.addAll(queryLicense(usb));
        } catch (IOException e) {
            Log.e(TAG, "could not query the license over usb: " + e);
        } finally {
            usb.close();
        }
        return license;
    }

    public List<String> getCurrentModeWithDGNSS() {
        return isNetwork() ? getCurrentModeWithDGNSSNetwork() : getCurrentModeWithDGNSSUsb();
    }

    private List<String> getCurrentModeWithDGNSSNetwork() {
        // Fixed two slots, index 0 for the mode and index 1 for the DGNSS status, each "" until
        // set.
        final List<String> current = new ArrayList<>(Arrays.asList("", ""));
        runOnWorker("scpi-mode-dgnss-query", new Runnable() {
            @Override
            public void run() {
                Instrument instrument = new NetworkInstrument(mIp, INSTRUMENT_PORT);
                try {
                    instrument.connect();
                    // The feed is stopped and given SCPI_SETTLE_200_MS before the queries; nothing
                    // in this method restarts it.
                    instrument.write("SYSTem:FEED:STOP");
                    sleep(SCPI_SETTLE_200_MS);
                    current.set(0, sanitize(instrument.queryMode()));
                    // If the mode query succeeds but this one throws, slot 0 keeps the mode and
                    // slot 1 stays "".
                    current.set(1, sanitize(queryDgnss(instrument)));
                    Log.d(TAG, "instrument mode = " + current.get(0) + ", dgnss = " + current.get(1));
                } catch (IOException e) {
                    reportSocketError("mode+dgnss query failed", e);
                } finally {
                    instrument.close();
                }
            }
        });
        return current;
    }

    private List<String> getCurrentModeWithDGNSSUsb() {
        UsbInstrument usb = new UsbInstrument(mContext, mUsbDummyHandler);
        List<String> current = new ArrayList<>(Arrays.asList("", ""));
        try {
            usb.connect();
            usb.write("SYSTem:FEED:STOP");
            sleep(SCPI_SETTLE_200_MS);
            current.set(0, sanitize(usb.queryMode()));
            current.set(1, sanitize(queryDgnss(usb)));
            Log.d(TAG, "current mode = " + current.get(0) + ", dgnss = " + current.get(1));
        } catch (IOException e) {
            Log.e(TAG, "could not query mode+dgnss over usb: " + e);
        } finally {
            usb.close();
        }
        return current;
    }

    private static String queryDgnss(Instrument instrument) throws IOException {
        // Same option string as the sixth entry of the license list, so this matches index 5 of
        // queryLicense, apart from sanitize versus trim.
        return instrument.query("SYSTem:OPTion:ENAable:STATus? \"ONA_SP_DGNSS\"");
    }

    /* Removes carriage returns, line feeds and tabs from the reply and trims it. */
    private static String sanitize(String pReply) {
        // A null reply becomes "" so callers can compare without a null check; for example
        // "spectrum\r\n" becomes "spectrum", and an inner tab is removed too, so "a\tb" becomes
        // "ab".
        if (pReply == null) {
            return "";
        }
        return pReply.replace("\r", "")
                .replace("\n", "")
                .replace("\t", "")
                .trim();
    }

    /**
     * Queries the licensing state of every option the app is interested in.
     */
    private static List<String> queryLicense(Instrument instrument) throws IOException {
        // Each entry carries its own double quotes because it is appended directly to the SCPI
        // command; the position in this array is the index callers see in the result, so
        // reordering shifts every caller's meaning.
        String[] lists = {
                "\"ONA_SP_INTAN\"",
                "\"ONA_SP_GSS\"",
                "\"ONA_SP_GNSS\"",
                "\"ONA_SP_TAGS\"",
                "\"ONA_SP_5GRAN\"",
                "\"ONA_SP_DGNSS\"",
                "\"RA_IA\"",
                "\"RA_GSS\"",
                "\"RA_GNSS\"",
                "\"RA_TAGS\"",
                "\"RA_5GNR_RAN\"",
                "\"ONA_MF_WIFI\""
        };
        List<String> output = new ArrayList<>(lists.length);
        for (String elem : lists) {
            // One query per option in order; the first IOException stops the loop and propagates,
            // so callers never get a partial list. Replies are only trimmed, not sanitized.
            String result = instrument.query(
                    "SYSTem:OPTion:ENAable:STATus? " + elem).trim();
            Log.d(TAG, "license option " + elem + " -> " + result);
            output.add(result);
        }
        return output;
    }

    private void reportSocketError(String pMessage, IOException pException) {
        Log.e(TAG, pMessage + ": " + pException);
        String msg = pException.getMessage();
        // The null check guards exceptions without a message; errors other than an unreachable
        // host are only logged.
        if (msg != null && msg.contains(HOST_UNREACHABLE)) {
            // Posted to the main looper because this runs on a worker thread and a Toast needs a
            // looper thread.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, R.string.socket_err_EHOSTUNREACH, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /* Run the worker and wait a bounded amount of time for it to finish. */
    private static void runOnWorker(String pName, Runnable pWorker) {
        // A new thread per call, named by pName so the timeout log can tell the jobs apart.
        Thread worker = new Thread(pWorker, pName);
        worker.start();
        try {
            // On timeout the worker is not stopped; it keeps running while the caller returns with
            // whatever the result holder holds at that moment.
            worker.join(WORKER_TIMEOUT_MS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and stops waiting, so the caller returns early with the
            // current result holder.
            Thread.currentThread().interrupt();
        }
        if (worker.isAlive()) {
            Log.e(TAG, "worker still running after timeout, label = " + pName);
        }
    }

    private static void sleep(long pMillis) {
        try {
            // An interrupt ends the wait early and the flag is restored for the caller.
            Thread.sleep(pMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Waits for the instrument to finish pending operations by querying "*OPC?" (Operation Complete).
     */
    private static boolean waitForOpc(Instrument instrument) throws IOException {
        // Uses the 30 s read timeout instead of the default.
        String reply = instrument.query("*OPC?", OPC_TIMEOUT_MS).trim();
        /* Any reply other than "1" is treated as a failure. */
        if (!"1".equals(reply)) {
            Log.e(TAG, "*OPC? -> " + reply);
            return false;
        }
        return true;
    }

    /**
     * Sends *RST, *CLS and INITiate and reports whether SYSTem:ERRor? returns the error code 0.
     */
    /* Send this group of commands and have a peek at whether anything failed. */
    private static boolean isOPC(Instrument instrument) throws IOException {
        // Reset, clear status and initiate are sent before the mode change, then the error queue
        // is read once.
        instrument.write("*RST");
        instrument.write("*CLS");
        instrument.write("INITiate");
        String reply = instrument.query("SYSTem:ERRor?").trim();
        int code;
        try {
            // The reply is split at the first comma only, so "0,\"No error\"" gives code 0 and
            // true, "-113,\"Undefined header\"" gives -113 and false, and an empty reply throws
            // NumberFormatException and also gives false.
            code = Integer.parseInt(reply.split(",", 2)[0].trim());
        } catch (NumberFormatException e) {
            Log.e(TAG, "SYSTem:ERRor? -> " + reply);
            return false;
        }
        if (code != 0) {
            Log.e(TAG, "SYSTem:ERRor? -> " + reply);
            return false;
        }
        return true;
    }

    /**
     * Waits for the mode change: with *OPC? when isOPC succeeded, otherwise with a fixed sleep.
     */
    /* No OPC? Cool, wait it out the old fashioned way. */
    private static void confirmModeChange(Instrument instrument, boolean pIsOPC) throws IOException {
        // true waits on *OPC? for up to 30 s; false sleeps for a fixed 20 s.
        if (pIsOPC) {
            waitForOpc(instrument);
        } else {
            Log.d(TAG, "isOPC() reported an error, sleeping " + MODE_CHANGE_FALLBACK_SLEEP_MS
                    + " ms for the mode change to land");
            sleep(MODE_CHANGE_FALLBACK_SLEEP_MS);
        }
    }

    /**
     * Handler passed to UsbInstrument; its messages are ignored.
     */
    static class USBTMCHandler extends Handler {
        /**
         * Empty on purpose, so any message sent to it by a UsbInstrument is dropped.
         */
        @Override
        public void handleMessage(Message msg) {
            // This is intentionally left blank
        }
    }
    // End of CheckDevice
}
