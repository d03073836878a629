/*
 * Builds a Trace from an XML sweep by walking every start tag with a pull parser and dispatching
 * on the tag name. Location tags and the hold tag pass their DValue attribute to Trace setters,
 * and TraceData contributes its numbered P attributes as sample strings. Any exception, including
 * a null input, returns null and logs the whole payload in chunks.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.util.Log;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TraceParser {

    private static final String TAG = "eagleeye.ona800.GoTest.TraceParser";

    /**
     * Upper bound on the P attributes read from one TraceData element.
     */
    private static final int MAX_TRACE_POINTS = 4096;

    private static final int LOG_CHUNK = 2000;
    /*
     * parsing function
     */
    public Trace parsing(String xmlString) {
        Trace trace = new Trace();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            // A null xmlString throws here and lands in the catch, where logPayload reports it as
            // null.
            parser.setInput(new StringReader(xmlString.trim()));
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // readElement sees every start tag, nested or not, and skips tags it does not
                    // know.
                    readElement(parser, trace);
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "could not parse the sweep", e);
            logPayload(xmlString);
            return null;
        }
        return trace;
    }

    private void readElement(XmlPullParser parser, Trace trace) {
        // DValue is fetched for every tag; a known tag without it hands null to its setter.
        String dValue = parser.getAttributeValue(null, "DValue");
        switch (parser.getName()) {
            case "NS":
                trace.setNS(dValue);
                break;
            case "fLatDeg":
                trace.setLatDeg(dValue);
                break;
            case "fLatMin":
                trace.setLatMin(dValue);
                break;
            case "fLatSec":
                trace.setLatSec(dValue);
                break;
            case "EW":
                trace.setEW(dValue);
                break;
            case "fLonDeg":
                trace.setLonDeg(dValue);
                break;
            case "fLonMin":
                trace.setLonMin(dValue);
                break;
            case "fLonSec":
                trace.setLonSec(dValue);
                break;
            case "TraceData":
                readTraceData(parser, trace);
                break;
            case "nGlobalHold":
                trace.setHold(dValue);
                break;
        }
    }

    /**
     * Reads P1, P2 and so on in order, stopping at the first missing one or at MAX_TRACE_POINTS.
     * For example, P1, P2 and P4 give two points and P4 is ignored. Each point goes to addTdata as
     * raw text, and a second TraceData element calls addTdata again.
     */
    private void readTraceData(XmlPullParser parser, Trace trace) {
        int pointCount = 0;

        while (pointCount < MAX_TRACE_POINTS) {
            String point = parser.getAttributeValue(null, "P" + (pointCount + 1));
            if (point == null) {
                break;
            }
            trace.addTdata(point);
            pointCount++;
        }
        if (pointCount == 0) {
            Log.e(TAG, "TraceData carried no sample attributes");
        }
    }

    private static void logPayload(String xmlString) {
        if (xmlString == null) {
            Log.e(TAG, "payload = null");
            return;
        }
        Log.e(TAG, "payload length = " + xmlString.length());
        // For example, a 4500-character payload logs [0..2000), [2000..4000) and [4000..4500).
        for (int start = 0; start < xmlString.length(); start += LOG_CHUNK) {
            int end = Math.min(start + LOG_CHUNK, xmlString.length());
            Log.e(TAG, "payload [" + start + ".." + end + ") = " + xmlString.substring(start, end));
        }
    }
}
