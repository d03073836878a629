/*
 * Turns one XML string into a Trace by walking pull-parser events. Each start tag with a known
 * name has its DValue attribute passed to the matching setter. A TraceData tag instead has its
 * attributes P1 to P501 passed in order to addTdata. Other tags, text and end events are skipped.
 * On any exception the input is logged in three pieces and null is returned, so callers must check
 * for null.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest;

import android.util.Log;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TraceParser {

    /**
     * Keeps the input string so the catch block can log it.
     */
    private String debugTrace = null;
    private String TAG = "TraceParser";

    public Trace parsing(String str) {

        Trace mTmpTrace = new Trace();
        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespaces on, getName returns the local tag name without any prefix.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            // trim drops leading whitespace, which would otherwise sit before an XML declaration,
            // where a parser rejects it.
            parser.setInput(new StringReader(str.trim()));

            int eventType = parser.getEventType();
            String Tag;
            debugTrace = str;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                Tag = null;

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        Tag = parser.getName();
                        // Tag names match case-sensitively, and a name not listed falls through
                        // with no effect.
                        switch (Tag) {
                            case "fLatDeg":
                                // getAttributeValue returns null when DValue is absent, so the
                                // setter receives null.
                                mTmpTrace.setLatDeg(parser.getAttributeValue(null, "DValue"));
                                break;
                            case "fLatMin":
                                mTmpTrace.setLatMin(parser.getAttributeValue(null, "DValue"));
                                break;
                            case "fLatSec":
                                mTmpTrace.setLatSec(parser.getAttributeValue(null, "DValue"));
                                break;

                            case "fLonDeg":
                                mTmpTrace.setLonDeg(parser.getAttributeValue(null, "DValue"));
                                break;
                            case "fLonMin":
                                mTmpTrace.setLonMin(parser.getAttributeValue(null, "DValue"));
                                break;
                            case "fLonSec":
                                mTmpTrace.setLonSec(parser.getAttributeValue(null, "DValue"));
                                break;
                            case "NS":
                                mTmpTrace.setNS(parser.getAttributeValue(null, "DValue"));
                                break;
                            case "EW":
                                mTmpTrace.setEW(parser.getAttributeValue(null, "DValue"));
                                break;
                            case "nGlobalHold":
                                mTmpTrace.setHold(parser.getAttributeValue(null, "DValue"));
                                break;
                            case "TraceData":
                                // Makes exactly 501 addTdata calls per TraceData element, from P1
                                // to P501, passing null for any missing Pn; a second TraceData
                                // element makes another 501 calls.
                                for (int i = 1; i <= 501; i++) {
                                    mTmpTrace.addTdata(
                                            parser.getAttributeValue(null, "P" + i));
                                }
                                break;

                        }
                        break;
                }
                // Advances past text, end tags and any other events the switch ignores.
                eventType = parser.next();
            }

            return mTmpTrace;
        } catch (Exception E) {

            Log.e("EAGLEEYE_TraceParser", E.toString());
            // len3 is the integer third of the length, so a length of 10 gives 3.
            int len = debugTrace.length();
            int len3 = (int) Math.round(len/3);

            Log.e("EAGLEEYE_TraceParser", "[0] >> debugTrace.length() >> " + len);
            Log.e("EAGLEEYE_TraceParser", "[1] >> " + debugTrace.substring(0, len3));
            Log.e("EAGLEEYE_TraceParser", "[2] >> " + debugTrace.substring(len3 + 1, len3 * 2));
            Log.e("EAGLEEYE_TraceParser", "[3] >> " + debugTrace.substring(len3*2 + 1, len));

            // null is the only failure signal; the exception is not rethrown.
            return null;
        }
    }
}
