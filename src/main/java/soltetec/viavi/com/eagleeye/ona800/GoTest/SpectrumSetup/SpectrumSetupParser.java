/*
 * Reads a setup XML file into a SpectrumSetupData and keeps the raw text of each known element in
 * a string field for the getters. parsing reads the whole file into memory, walks it with an
 * XmlPullParser, and at each end tag stores the most recent text under that tag name through
 * store. The data object and the fields belong to the instance and are filled in place, so a
 * second parsing call on one parser mixes in the values of the first. Getters return null for tags
 * absent from the file, except the version, which falls back to VERSION_DEFAULT.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SpectrumSetupParser {
    private static final String TAG = "eagleeye.ona800.GoTest.SpectrumSetup.SpectrumSetupParser";
    /**
     * Reported by getVersion when the file has no Version element.
     */
    private static final String VERSION_DEFAULT = "0.0.1";
    /**
     * The single object that every parsing call fills in place and returns.
     */
    private final SpectrumSetupData spectrumSetupData = new SpectrumSetupData();

    private String strVersion = VERSION_DEFAULT;
    private String strMeasureMode;
    private String strMeasureBW;
    private String strCenterFreq;
    private String strSpan;
    private String strRefLevel;
    private String strScale;
    private String strAutoPreamp;
    private String strPreamp;
    private String strPreamp2;
    private String strAtten;
    private String strExtOffset;
    private String strExtOffsetMode;
    private String strRBW;
    private String strVBW;
    private String strLimit;
    private String strSweepMode;
    private String strVBWRBW;
    private String strAverage;

    /**
     * Gate settings, kept both here and in the data object.
     */
    private String strGatedSignalType;
    private String strDualGate;
    private String strGatePeriod;
    private String strGatePeriodMode;
    private String strGateZeroSpanTime;
    private String strGateDelay;
    private String strGateDelay2nd;
    private String strGateLength;

    public String getVersion() {
        return strVersion;
    }

    public String getMeasureMode() {
        return strMeasureMode;
    }

    public String getMeasureBW() {
        return strMeasureBW;
    }

    public String getCenterFreq() {
        return strCenterFreq;
    }

    public String getSpan() {
        return strSpan;
    }

    public String getRefLevel() {
        return strRefLevel;
    }

    public String getScale() {
        return strScale;
    }

    public String getAutoPreamp() {
        return strAutoPreamp;
    }

    public String getPreamp1() {
        return strPreamp;
    }

    public String getPreamp2() {
        return strPreamp2;
    }

    public String getAtten() {
        return strAtten;
    }

    public String getExtOffset() {
        return strExtOffset;
    }

    public String getExtOffsetMode() {
        return strExtOffsetMode;
    }

    public String getRBW() {
        return strRBW;
    }

    public String getVBW() {
        return strVBW;
    }

    public String getLimit() {
        return strLimit;
    }

    public String getSweepMode() {
        return strSweepMode;
    }

    public String getVBWRBW() {
        return strVBWRBW;
    }

    public String getAverage() {
        return strAverage;
    }

    public String getGatedSignalType() {
        return strGatedSignalType;
    }

    public String getDualGate() {
        return strDualGate;
    }

    public String getGatePeriod() {
        return strGatePeriod;
    }

    public String getGatePeriodMode() {
        return strGatePeriodMode;
    }

    public String getGateZeroSpanTime() {
        return strGateZeroSpanTime;
    }

    public String getGateDelay() {
        return strGateDelay;
    }

    public String getGateDelay2nd() {
        return strGateDelay2nd;
    }

    public String getGateLength() {
        return strGateLength;
    }

    /**
     * The returned object is the same instance each time. After a failed read it is unchanged, and
     * after a parse error it holds whatever was stored before the error.
     */
    public SpectrumSetupData parsing(String setup) {
        Log.d(TAG, "reading setup file "+setup);
        String xml = read(setup);
        // A read failure skips parsing entirely.
        if (xml == null)
            return spectrumSetupData;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, getName gives the local element name, which is what the
            // switch in store matches.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            // text holds the last TEXT event and is not cleared at start tags. An element with no
            // text of its own therefore gets whatever text came before it, such as the whitespace
            // between tags. Container elements reach store too, and unknown names are ignored
            // there.
            String text = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.TEXT) text = parser.getText();
                else if (eventType == XmlPullParser.END_TAG) store(parser.getName(), text);
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "could not parse setup file "+setup, e);
        }
        return spectrumSetupData;
    }

    /** @return the file content, or null on failure (file not found / not readable). */
    private String read(String setup) {
        // The whole file is loaded before parsing so that read errors and parse errors are handled
        // apart.
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(setup)))) {
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) != -1) sb.append(buffer, 0, n);
        } catch (Exception e) {
            Log.e(TAG, "could not read setup file "+setup, e);
            // A null result tells parsing to return the data object as it stands.
            return null;
        }
        Log.d(TAG, "setup file is "+sb.length()+" chars");
        return sb.toString();
    }

    /**
     * Each known tag writes the text to its string field and, for most tags, to the matching
     * setter. A repeated tag overwrites the earlier value, so the last one in the file wins.
     */
    private void store(String tag, String text) {
        switch (tag) {
            // Version is kept only as a string and is not copied into the data object.
            case "Version":
                strVersion = text;
                break;
            case "MeasureMode":
                spectrumSetupData.setMeasureMode(text);
                strMeasureMode = text;
                break;
            case "MeasureBW":
                spectrumSetupData.setnMeasureBW(text);
                strMeasureBW = text;
                break;
            case "CenterFrequency":
                spectrumSetupData.setLiCenterFreq(text);
                strCenterFreq = text;
                break;
            case "Span":
                spectrumSetupData.setLiSpan(text);
                strSpan = text;
                break;
            case "RefLevel":
                spectrumSetupData.setfRefLevel(text);
                strRefLevel = text;
                break;
            case "Scale":
                spectrumSetupData.setnScaleDiv(text);
                strScale = text;
                break;
            case "AutoPreamp":
                spectrumSetupData.setnAutoPreampMode(text);
                strAutoPreamp = text;
                break;
            case "Preamp1":
                spectrumSetupData.setnPreampMode(text);
                strPreamp = text;
                break;
            case "Preamp2":
                spectrumSetupData.setnPreamp2Mode(text);
                strPreamp2 = text;
                break;
            case "Attenuation":
                spectrumSetupData.setnAttenuation(text);
                strAtten = text;
                break;
            case "ExternalOffset":
                spectrumSetupData.setfExternalOffset(text);
                strExtOffset = text;
                break;
            case "ExternalOffsetMode":
                spectrumSetupData.setnExternalOffsetMode(text);
                strExtOffsetMode = text;
                break;
            case "RBW":
                spectrumSetupData.setnRBW(text);
                strRBW = text;
                break;
            case "VBW":
                spectrumSetupData.setnVBW(text);
                strVBW = text;
                break;
            // Limit and SweepMode are kept only for the getters and are not set on the data
            // object.
            case "Limit":
                strLimit = text;
                break;
            case "SweepMode":
                strSweepMode = text;
                break;
            case "VBWRBW":
                spectrumSetupData.setnVBWRBW(text);
                strVBWRBW = text;
                break;
            case "Average":
                spectrumSetupData.setnAverage(text);
                strAverage = text;
                break;
            case "GatedSignalType":
                spectrumSetupData.setnGatedSignalType(text);
                strGatedSignalType = text;
                break;
            case "DualGate":
                spectrumSetupData.setnDualGate(text);
                strDualGate = text;
                break;
            case "GatePeriod":
                spectrumSetupData.setfGatePeriod(text);
                strGatePeriod = text;
                break;
            case "GatePeriodMode":
                spectrumSetupData.setnGatePeriodMode(text);
                strGatePeriodMode = text;
                break;
            case "GateZeroSpanTime":
                spectrumSetupData.setfGateZeroSpanTime(text);
                strGateZeroSpanTime = text;
                break;
            case "GateDelay":
                spectrumSetupData.setfGateDelay(text);
                strGateDelay = text;
                break;
            case "GateDelay2nd":
                spectrumSetupData.setfGateDelay2nd(text);
                strGateDelay2nd = text;
                break;
            case "GateLength":
                spectrumSetupData.setfGateLength(text);
                strGateLength = text;
                break;
        }
    }
}
