package soltetec.viavi.com.eagleeye.ona800.Connect;

import android.os.Handler;

import java.io.IOException;
import java.util.List;

/**
 * A portion of the instrument driver layer: a SCPI based conversation
 * with an ONA-800, used to probe what the instrument says about itself.
 */
public interface Instrument {

    /**
     * Callers connect first and always call close in finally, even when connect throws.
     */
    void connect() throws IOException;

    /**
     * Drops the connection and releases anything that needs releasing.
     */
    void close();

    /**
     * @return true while the SCPI conversation is open
     */
    boolean isConnected();

    /**
     * Sends a SCPI command.
     */
    void write(String pCmd) throws IOException;

    /**
     * @param pQuery    the query string
     * @return          the response
     */
    String query(String pQuery) throws IOException;

    /**
     * @param pQuery    the query string
     * @param pTimeout  the read timeout in milliseconds
     * @return          the response
     */
    String query(String pQuery, int pTimeout) throws IOException;

    /**
     * @return the instrument identity string
     */
    String queryIdentity() throws IOException;

    /**
     * Checks option activation status.
     * @param pOptions   the options to check
     * @return           the activation status of each option, in order
     */
    List<String> checkOptions(String[] pOptions) throws IOException;

    /**
     * @return the instrument operating mode (MODE?)
     */
    String queryMode() throws IOException;

    /**
     * @return the battery status
     */
    String readBattery() throws IOException;

    /**
     * pPort is the local port the instrument is told to push the trace to; received records go to
     * pTraceHandler.
     */
    void startTrace(Handler pTraceHandler, int pPort) throws IOException;

    void stopTrace();

    /**
     * @return true while the trace connection is up
     */
    boolean isTraceConnected();

}
