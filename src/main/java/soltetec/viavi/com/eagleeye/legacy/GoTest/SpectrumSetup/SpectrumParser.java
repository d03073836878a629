/*
 * Turns an XML reply into a SpectrumSetupData by walking it with a pull parser. For each start tag
 * whose name is one of the known setting names, it stores that tag's DValue attribute through the
 * matching setter. Tags may sit at any depth and in any order, tags with other names are skipped,
 * and a repeated tag overwrites the earlier value. As in the JSON parser, the result object is a
 * field shared by all calls on one parser. Any exception ends the walk and is logged, and the
 * fields read so far stay in place.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

import android.util.Log;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SpectrumParser {
    /**
     * Shared across calls, so a second parse on the same parser starts from the values the first
     * one left, not from the defaults.
     */
    SpectrumSetupData spectrumSetupData = new SpectrumSetupData();

    XmlPullParserFactory factory;
    XmlPullParser xpp;
    String TAG = "EAGLEEYE";
    public SpectrumParser() {

    }

    /**
     * Example: for <liSpan DValue="20000000"/> the loop sees a START_TAG named liSpan and stores
     * "20000000". A matching tag with no DValue attribute stores null, because getAttributeValue
     * returns null for an absent attribute.
     */
    public SpectrumSetupData parsing(String xml) {
        try {
            // Each call builds its own factory and parser in local variables that have the same
            // names as the fields above.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser xpp = factory.newPullParser();
            // Trimming removes whitespace in front of an XML declaration, which the parser rejects
            // if anything precedes it. A null argument throws here and is caught below.
            xpp.setInput(new StringReader(xml.trim()));

            // The first event is START_DOCUMENT. Only START_TAG events are examined, so text, end
            // tags and the document start pass straight to next().
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {
                    // Each name has its own if rather than an else-if, so every start tag is
                    // tested against all names. Matching is case-sensitive, and this parser
                    // expects strChStdTech and strChStdBand with a lowercase s.
                    if (xpp.getName().equals("liCenterFreq")) {
                        spectrumSetupData.setLiCenterFreq(xpp.getAttributeValue(null, "DValue"));
                    }
                    if (xpp.getName().equals("liStartFreq"))
                        spectrumSetupData.setLiStartFreq(xpp.getAttributeValue(null, "DValue"));
                    if (xpp.getName().equals("liStopFreq"))
                        spectrumSetupData.setLiStopFreq(xpp.getAttributeValue(null, "DValue"));
                    if (xpp.getName().equals("liSpan"))
                        spectrumSetupData.setLiSpan(xpp.getAttributeValue(null, "DValue"));

                    if (xpp.getName().equals("nChannelNo"))
                        spectrumSetupData.setnChannelNo(xpp.getAttributeValue(null, "DValue"));
                    if (xpp.getName().equals("strChStdTech"))
                        spectrumSetupData.setStrChStdTech(xpp.getAttributeValue(null, "DValue"));
                    if (xpp.getName().equals("strChStdBand"))
                        spectrumSetupData.setStrChStdBand(xpp.getAttributeValue(null, "DValue"));
                    if (xpp.getName().equals("nChannelDirection"))
                        spectrumSetupData.setnChannelDirection(xpp.getAttributeValue(null, "DValue"));

                    if (xpp.getName().equals("fRefLevel"))
                        spectrumSetupData.setfRefLevel(xpp.getAttributeValue(null, "DValue"));

                    if (xpp.getName().equals("nScaleDiv")) {
                        spectrumSetupData.setnScaleDiv(xpp.getAttributeValue(null, "DValue"));
                    }
                    if (xpp.getName().equals("nAttenuation"))
                        spectrumSetupData.setnAttenuation(xpp.getAttributeValue(null, "DValue"));
                    if (xpp.getName().equals("nAttenuationMode"))
                        spectrumSetupData.setnAttenuationMode(xpp.getAttributeValue(null, "DValue"));
                    if (xpp.getName().equals("nPreampMode"))
                        spectrumSetupData.setnPreampMode(xpp.getAttributeValue(null, "DValue"));

                    if (xpp.getName().equals("fExternalOffset"))
                        spectrumSetupData.setfExternalOffset(xpp.getAttributeValue(null, "DValue"));
                    if (xpp.getName().equals("nExternalOffsetMode"))
                        spectrumSetupData.setnExternalOffsetMode(xpp.getAttributeValue(null, "DValue"));
                    if (xpp.getName().equals("nRBW"))
                        spectrumSetupData.setnRBW(xpp.getAttributeValue(null, "DValue"));
                    if (xpp.getName().equals("nRBWMode"))
                        spectrumSetupData.setnRBWMode(xpp.getAttributeValue(null, "DValue"));

                    if (xpp.getName().equals("nVBW"))
                        spectrumSetupData.setnVBW(xpp.getAttributeValue(null, "DValue"));
                    if (xpp.getName().equals("nVBWMode"))
                        spectrumSetupData.setnVBWMode(xpp.getAttributeValue(null, "DValue"));
                    // Tag nRBWVBW fills the field that the data class calls nVBWRBW.
                    if (xpp.getName().equals("nRBWVBW"))
                        spectrumSetupData.setnVBWRBW(xpp.getAttributeValue(null, "DValue"));
                    if (xpp.getName().equals("nDetectMode"))
                        spectrumSetupData.setnDetectMode(xpp.getAttributeValue(null, "DValue"));

                    if (xpp.getName().equals("nAverage"))
                        spectrumSetupData.setnAverage(xpp.getAttributeValue(null, "DValue"));
                    if (xpp.getName().equals("nSweepMode")) {
                        spectrumSetupData.setnSweepMode(xpp.getAttributeValue(null, "DValue"));
                    }
                    if (xpp.getName().equals("liBandFrequency"))
                        spectrumSetupData.setLiBandFrequency(xpp.getAttributeValue(null, "DValue"));
                    if (xpp.getName().equals("liBandwidth"))
                        spectrumSetupData.setLiBandwidth(xpp.getAttributeValue(null, "DValue"));

                    // The nGlobalHold tag is stored through setnHold.
                    if (xpp.getName().equals("nGlobalHold"))
                        spectrumSetupData.setnHold(xpp.getAttributeValue(null, "DValue"));
                    if (xpp.getName().equals("nGatedSweepMode")) {
                        Log.d(TAG, "nGatedSweepMode = "+xpp.getAttributeValue(null, "DValue"));
                        spectrumSetupData.setnGatedSweepMode(xpp.getAttributeValue(null, "DValue"));
                    }
                }

                // next() advances to the following event and throws on malformed XML, which leaves
                // the loop through the catch below.
                eventType = xpp.next();

            }
        } catch (Exception e) {
            // Catches any Exception, including XmlPullParserException and NullPointerException, so
            // on such failures the caller still gets the shared object back.
            Log.e(TAG, e.toString());
        }
        return spectrumSetupData;
    }
}
