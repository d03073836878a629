package soltetec.viavi.com.eagleeye.ona800.Connect.socket;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Plain TCP/SCPI client for the network instrument path. Each SCPI command is an ASCII
 * string terminated with carriage return/line feed. Reads are accumulated chunk by chunk
 * until a chunk ends with a line feed.
 * <p>
 * All public methods that touch the socket are {@code synchronized} so only one
 * command/response exchange can be in flight at a time.
 */
public class ScpiClient implements Closeable {

    private static final String TAG = "eagleeye.ona800.Connect.socket.ScpiClient";

    public static final int DEFAULT_PORT = 5600;
    public static final int DEFAULT_TIMEOUT_MS = 5000;

    private static final String TERMINATOR = "\r\n";
    private static final char CARRIAGE_RETURN = '\r';
    private static final char LINE_FEED = '\n';
    private static final int READ_CHUNK = 4096;

    /**
     * Pause between writing a command and reading the response, giving the instrument
     * time to start producing the reply.
     */
    private static final long QUERY_PAUSE_MS = 100;
    private static final long MODE_CHANGE_PAUSE_MS = 200;

    private static final String MEASURE_SPECTRUM = "spectrum";

    private final String mHost;
    private final int mPort;
    private final int mConnectTimeoutMs;
    private final int mReadTimeoutMs;

    private Socket mSocket;
    private InputStream mInput;
    private OutputStream mOutput;

    public ScpiClient(String host) {
        this(host, DEFAULT_PORT, DEFAULT_TIMEOUT_MS, DEFAULT_TIMEOUT_MS);
    }

    public ScpiClient(String host, int port) {
        this(host, port, DEFAULT_TIMEOUT_MS, DEFAULT_TIMEOUT_MS);
    }

    public ScpiClient(String host, int port, int connectTimeoutMs, int readTimeoutMs) {
        mHost = host;
        mPort = port;
        mConnectTimeoutMs = connectTimeoutMs;
        mReadTimeoutMs = readTimeoutMs;
    }

    public synchronized void connect() throws IOException {
        mSocket = new Socket();
        mSocket.connect(new InetSocketAddress(mHost, mPort), mConnectTimeoutMs);
        // This SO_TIMEOUT bounds every read(); query(command, timeoutMs) only swaps it for one
        // exchange.
        mSocket.setSoTimeout(mReadTimeoutMs);
        mInput = mSocket.getInputStream();
        mOutput = mSocket.getOutputStream();
        Log.d(TAG, "connected, host = " + mHost + ", port = " + mPort);
    }

    public synchronized boolean isConnected() {
        // This reflects local socket state only. A peer close shows up as -1 or an exception on
        // read.
        return mSocket != null && mSocket.isConnected() && !mSocket.isClosed();
    }

    /**
     * Sends a command string. The terminator is appended for the caller when not already
     * present, so callers can pass either "*IDN?" or "*IDN?\r\n".
     */
    public synchronized void write(String command) throws IOException {
        if (mOutput == null) {
            throw new IOException("not connected, host = " + mHost);
        }
        // The match is on the exact "\r\n", so a command ending in "\n" alone still gets "\r\n"
        // appended.
        String toWrite = command.endsWith(TERMINATOR) ? command : command + TERMINATOR;
        // Characters outside US-ASCII are sent as '?'.
        mOutput.write(toWrite.getBytes(StandardCharsets.US_ASCII));
        mOutput.flush();
        Log.d(TAG, "network sent : " + command);
    }

    /**
     * Reads one chunk at a time until a chunk ends with a line feed or the stream is
     * closed, then returns the answer as a trimmed ASCII string.
     */
    public synchronized String read() throws IOException {
        if (mInput == null) {
            throw new IOException("not connected, host = " + mHost);
        }
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        byte[] chunk = new byte[READ_CHUNK];

        while (true) {
            int n = mInput.read(chunk);
            if (n == -1) {
                break;
            }
            msg.write(chunk, 0, n);
            // The read stops only when a chunk's last byte is a line feed. A line feed inside a
            // chunk does not end it, and a reply split so that a chunk ends in a line feed stops
            // early. A read timeout surfaces as SocketTimeoutException.
            if (n > 0 && chunk[n - 1] == '\n') {
                break;
            }
        }

        // trim() strips the trailing CR/LF. End of stream with nothing read yields "".
        String result = new String(msg.toByteArray(), StandardCharsets.US_ASCII).trim();
        Log.d(TAG, "network recv : " + result);
        return result;
    }

    /**
     * Sends the command and reads the response, holding this client's monitor for the
     * whole exchange.
     */
    public synchronized String query(String command) throws IOException {
        write(command);
        // Every query costs at least 100 ms, so checkOptions with 5 codes takes at least 500 ms.
        pause(QUERY_PAUSE_MS);
        return read();
    }

    /**
     * Runs a query with a temporary read timeout. The previous SO_TIMEOUT is restored
     * before the method returns.
     */
    public synchronized String query(String command, int timeoutMs) throws IOException {
        if (mSocket == null) {
            throw new IOException("not connected, host = " + mHost);
        }
        int previous = mSocket.getSoTimeout();
        // A timeoutMs of 0 makes reads wait indefinitely.
        mSocket.setSoTimeout(timeoutMs);
        try {
            // The call re-enters this object's monitor, which Java allows, so the whole exchange
            // stays under one lock.
            return query(command);
        } finally {
            mSocket.setSoTimeout(previous);
        }
    }

    public synchronized String queryIdentity() throws IOException {
        return query("*IDN?");
    }

    public synchronized ArrayList<String> checkOptions(String[] optionsCodes) throws IOException {
        ArrayList<String> results = new ArrayList<>();
        for (String code : optionsCodes) {
            String resp = query("SYSTem:OPTion:ENAable:STATus? " + code);
            Log.d(TAG, "licence = " + resp);
            // Empty replies are skipped, so results can be shorter than optionsCodes and positions
            // need not line up.
            if (!resp.isEmpty()) {
                results.add(resp);
            }
        }
        return results;
    }

    /**
     * Two-step mode change: the mode is sent first, then a pause, then the spectrum
     * measurement for that mode.
     */
    public synchronized void sendSetIAMode() throws IOException {
        write("MODE interferenceAnalyzer");
        pause(MODE_CHANGE_PAUSE_MS);
        write("INTERference:MODE spectrum");
    }

    public synchronized void sendSetTAGSMode(int mode) throws IOException {
        // Only mode 0 selects TAGS; any other value, such as 1 or 2, selects RAN.
        String measure = (mode == 0) ? "TAGS:MODE " : "RAN:MODE ";
        String modeName = (mode == 0) ? "MODE AGPGSAnalyzer" : "MODE RANAnalyzer";
        write(modeName);
        pause(MODE_CHANGE_PAUSE_MS);
        write(measure + MEASURE_SPECTRUM);
    }

    /**
     * Issues the battery query and returns the reply, or an empty string when it is not
     * a number between 0 and 100.
     */
    public synchronized String sendBatteryStatus() throws IOException {
        String resp  = query("SYSTem:BATTery:REMAIN?");
        String power_battery = resp;
        try {
            // "85" is returned; "101", "-1" or "85%" give "".
            int i_batt = Integer.parseInt(power_battery.trim());
            if (i_batt < 0 || i_batt > 100) {
                power_battery = "";
            }
        } catch (NumberFormatException ex) {
            power_battery = "";
        }

        return power_battery;
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller can see it. The pause ends early, and
            // the following read still runs.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public synchronized void close() {
        // If one close throws, the later closes are skipped, but all fields are still nulled
        // below.
        try {
            if (mInput != null) {
                mInput.close();
            }
            if (mOutput != null) {
                mOutput.close();
            }
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "close failed: " + e);
        }
        mInput = null;
        mOutput = null;
        mSocket = null;
    }
}
