/*
 * Turns one XML trace document, given as a string, into a Trace by walking pull-parser events and
 * copying attribute values from recognised elements. Position, hemisphere and hold values come
 * from each element's DValue attribute, and the trace samples come from numbered attributes.
 * Everything is stored as a string with no conversion. On any failure it logs the exception and
 * the input in three pieces, then returns null.
 */
package soltetec.viavi.com.eagleeye.GoTest;

import android.util.Log;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TraceParser {

    /**
     * Holds the input that last reached setInput. Because it is an instance field, if tv.trim()
     * throws, the catch block still sees the string from an earlier call on this parser.
     */
    private String debugTrace = null;

    private String TAG = "TraceParser";

    public Trace parsing(String tv) {
        Trace tra = new Trace();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, getName returns only the local part of a tag, so a
            // prefixed tag still matches its case label.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput( new StringReader(tv.trim())  );
            int eventType = xpp.getEventType();
            debugTrace = tv;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        switch (xpp.getName()) {

                            case "fLatDeg":
                                // getAttributeValue returns null when DValue is absent, and that
                                // null is stored unchanged.
                                tra.setLatDeg(xpp.getAttributeValue(null, "DValue"));
                                break;
                            case "fLatMin":
                                tra.setLatMin(xpp.getAttributeValue(null, "DValue"));
                                break;
                            case "fLatSec":
                                tra.setLatSec(xpp.getAttributeValue(null, "DValue"));
                                break;
                            case "fLonDeg":
                                tra.setLonDeg(xpp.getAttributeValue(null, "DValue"));
                                break;
                            case "fLonMin":
                                tra.setLonMin(xpp.getAttributeValue(null, "DValue"));
                                break;
                            case "fLonSec":
                                tra.setLonSec(xpp.getAttributeValue(null, "DValue"));
                                break;
                            case "NS":
                                tra.setNS(xpp.getAttributeValue(null, "DValue"));
                                break;
                            case "EW":
                                tra.setEW(xpp.getAttributeValue(null, "DValue"));
                                break;
                            case "nGlobalHold":
                                tra.setHold(xpp.getAttributeValue(null, "DValue"));
                                break;

                            case "TraceData":
                                // Reads attributes P1 through P501, appending 501 entries for each
                                // TraceData element. A missing Pn adds null, so positions keep
                                // their numbers, and a second TraceData element appends another
                                // 501 entries.
                                for (int i = 1; i <=501; i++ ) {
                                    String datastr = xpp.getAttributeValue(null, "P"+i);
                                    tra.addTdata(datastr);
                                }
                                break;

                            default:
                                break;
                        }
                        break;
                }
                eventType = xpp.next();
            }
            return tra;
        } catch (Exception e) {
            String TAG = "EAGLEEYE_TraceParser";
            Log.e(TAG, e.toString());
            if (debugTrace == null) {
                return null;
            }
            int end = debugTrace.length();
            // end / 3 is integer division, so the round has nothing to round. For a 10-character
            // input the logged pieces cover 0-3, 3-6 and 6-10, with the last piece taking the
            // remainder.
            int mmm3 = Math.round( end / 3 );
            // 3등분
            Log.e(TAG,"[0] >> debugTrace.length() >> " + end);
            Log.e(TAG,"[1] >> " + debugTrace.substring(0,mmm3));	//	0부터 N 바로 전까지 리턴.
            Log.e(TAG,"[2] >> " + debugTrace.substring(mmm3,	mmm3*2));
            Log.e(TAG,"[3] >> " + debugTrace.substring(mmm3*2, end));

            return null;
        }
    }
}
