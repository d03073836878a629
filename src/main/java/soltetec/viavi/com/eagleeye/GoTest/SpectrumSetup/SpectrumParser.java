/*
 * Turns one XML string of spectrum settings into a SpectrumSetupData object. parsing walks the
 * document with a pull parser and, for each start tag whose name is in its fixed list, copies that
 * tag's DValue attribute into the matching setter. Settings missing from the XML keep whatever the
 * object already held, which starts as the SpectrumSetupData defaults. The result object is a
 * field, so repeated calls on one parser instance update and return the same object.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.util.Log;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SpectrumParser {

    /**
     * Same log tag string that SpectrumSetupParser uses.
     */
    String TAG = "EAGLEEYE";
    XmlPullParserFactory factory;
    XmlPullParser xpp;
    /**
     * Created once per SpectrumParser, and every call to parsing writes into and returns this same
     * instance, so a caller holding an earlier result sees later changes.
     */
    SpectrumSetupData spectrumSetupData = new SpectrumSetupData();

    /**
     * Reads settings from the XML text tv and returns the filled SpectrumSetupData. Any exception
     * is caught and logged, including the NullPointerException from trim when tv is null, and the
     * object is still returned with the values set before the failure.
     */
    public SpectrumSetupData parsing(String tv) {

        int eventType = 0;

        try {
            // Each call builds its own factory and parser, so no parser state carries over between
            // calls.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            // trim removes leading whitespace, which XML does not allow before a declaration, and
            // also removes trailing whitespace.
            xpp.setInput(new StringReader(tv.trim()));
            eventType = xpp.getEventType();
            // Only START_TAG events do anything. Text, end tags and other events just advance the
            // loop, so a value written as element text is ignored.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Each setting is carried in the "DValue" attribute of its start tag
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Every name test runs for each start tag instead of an else chain, and
                        // since the names differ, at most one matches. Nesting is not checked, so
                        // a matching tag anywhere in the document is read, and a later duplicate
                        // overwrites an earlier one. When no DValue attribute is found,
                        // getAttributeValue returns null and that null replaces the stored value.
                        if (xpp.getName().equals("liCenterFreq")) {
                            // For <liCenterFreq DValue="2020000000"/> this stores the string
                            // 2020000000, with no numeric conversion.
                            spectrumSetupData.setLiCenterFreq(xpp.getAttributeValue(null, "DValue"));
                        }
                        if (xpp.getName().equals("liStartFreq")) {
                            spectrumSetupData.setLiStartFreq(xpp.getAttributeValue(null, "DValue"));
                        }
                        if (xpp.getName().equals("liStopFreq")) {
                            spectrumSetupData.setLiStopFreq(xpp.getAttributeValue(null, "DValue"));
                        }
                        if (xpp.getName().equals("liSpan")) {
                            spectrumSetupData.setLiSpan(xpp.getAttributeValue(null,"DValue"));
                        }
                        if(xpp.getName().equals("nChannelNo")) {
                            spectrumSetupData.setnChannelNo(xpp.getAttributeValue(null, "DValue"));
                        }
                        if(xpp.getName().equals("strChStdTech")) {
                            spectrumSetupData.setStrChStdTech(xpp.getAttributeValue(null, "DValue"));
                        }
                        if(xpp.getName().equals("strChStdBand")) {
                            spectrumSetupData.setStrChStdBand(xpp.getAttributeValue(null, "DValue"));
                        }
                        if(xpp.getName().equals("nChannelDirection")) {
                            spectrumSetupData.setnChannelDirection(xpp.getAttributeValue(null, "DValue"));
                        }
                        if(xpp.getName().equals("fRefLevel")) {
                            spectrumSetupData.setfRefLevel(xpp.getAttributeValue(null, "DValue"));
                        }
                        if(xpp.getName().equals("nScaleDiv")) {
                            spectrumSetupData.setnScaleDiv(xpp.getAttributeValue(null, "DValue"));
                        }
                        if(xpp.getName().equals("nAttenuation")) {
                            spectrumSetupData.setnAttenuation(xpp.getAttributeValue(null, "DValue"));
                        }
                        if(xpp.getName().equals("nAttenuationMode")) {
                            spectrumSetupData.setnAttenuationMode(xpp.getAttributeValue(null, "DValue"));
                        }
                        if(xpp.getName().equals("nPreampMode")) {
                            spectrumSetupData.setnPreampMode(xpp.getAttributeValue(null, "DValue"));
                        }
                        if(xpp.getName().equals("fExternalOffset")) {
                            spectrumSetupData.setfExternalOffset(xpp.getAttributeValue(null, "DValue"));
                        }
                        if(xpp.getName().equals("nExternalOffsetMode")) {
                            spectrumSetupData.setnExternalOffsetMode(xpp.getAttributeValue(null, "DValue"));
                        }
                        if(xpp.getName().equals("nRBW")) {
                            spectrumSetupData.setnRBW(xpp.getAttributeValue(null, "DValue"));
                        }
                        if(xpp.getName().equals("nRBWMode")) {
                            spectrumSetupData.setnRBWMode(xpp.getAttributeValue(null, "DValue"));
                        }
                        if(xpp.getName().equals("nVBW")) {
                            spectrumSetupData.setnVBW(xpp.getAttributeValue(null, "DValue"));
                        }
                        if(xpp.getName().equals("nVBWMode")) {
                            spectrumSetupData.setnVBWMode(xpp.getAttributeValue(null, "DValue"));
                        }
                        // The element named nRBWVBW feeds the property named nVBWRBW.
                        if(xpp.getName().equals("nRBWVBW")) {
                            spectrumSetupData.setnVBWRBW(xpp.getAttributeValue(null, "DValue"));
                        }
                        if(xpp.getName().equals("nDetectMode")) {
                            spectrumSetupData.setnDetectMode(xpp.getAttributeValue(null, "DValue"));
                        }
                        if(xpp.getName().equals("nAverage")) {
                            spectrumSetupData.setnAverage(xpp.getAttributeValue(null, "DValue"));
                        }
                        if(xpp.getName().equals("nSweepMode")) {
                            spectrumSetupData.setnSweepMode(xpp.getAttributeValue(null, "DValue"));
                        }
                        if(xpp.getName().equals("liBandFrequency")) {
                            spectrumSetupData.setLiBandFrequency(xpp.getAttributeValue( null, "DValue"));
                        }
                        if(xpp.getName().equals("liBandwidth")) {
                            spectrumSetupData.setLiBandwidth(xpp.getAttributeValue(null, "DValue"));
                        }
                        // The element nGlobalHold is stored through setnHold.
                        if (xpp.getName().equals("nGlobalHold")) {
                            spectrumSetupData.setnHold((xpp.getAttributeValue(null, "DValue")));
                        }
                        if (xpp.getName().equals("nGatedSweepMode")) {
                            // Logs the gated sweep value before storing it, reading the attribute
                            // twice.
                            Log.d(TAG, "nGatedSweepMode = " + xpp.getAttributeValue(null, "DValue"));

                            spectrumSetupData.setnGatedSweepMode((xpp.getAttributeValue(null, "DValue")));
                        }

                        break;

                }
                // next moves to the following event and eventually returns END_DOCUMENT, which
                // ends the loop.
                eventType = xpp.next();
            }

        } catch (Exception e) {
            // Parse errors are only logged. The caller gets no signal apart from settings that may
            // be only partly updated.
            Log.e(TAG, e.toString());
        }
        return spectrumSetupData;
    }
}
