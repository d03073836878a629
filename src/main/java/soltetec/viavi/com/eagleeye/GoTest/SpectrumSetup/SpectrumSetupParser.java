/*
 * Loads a spectrum setup XML file from a path and applies the text of each recognized element to a
 * SpectrumSetupData, which parsing returns. The file is read whole into a string, and a pull
 * parser then walks it, remembering the latest text event and acting when a known element closes.
 * Most values are stored twice: in the SpectrumSetupData and in this parser's own string field,
 * which its getters read. Limit and SweepMode go only to the parser's fields, and both the result
 * object and those fields persist across calls on one instance.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SpectrumSetupParser {

    String TAG = "EAGLEEYE";
    XmlPullParserFactory factory;
    XmlPullParser xpp;
    /**
     * These stay null until parsing meets the matching element. text keeps the last TEXT event
     * seen, even one from an earlier call.
     */
    private String text, strCenterFreq, strSpan, strRefLevel, strScale, strAutoPreamp, strPreamp, strPreamp2, strAtten, strExtOffset,
                    strRBW, strVBW;
    private String strMeasureMode, strLimit, strSweepMode = null;

    SpectrumSetupData spectrumSetupData = new SpectrumSetupData();

    /**
     * Returns only what setMeasureMode stored, because parsing sends the MeasureMode element to
     * spectrumSetupData instead.
     */
    public String getMeasureMode() {
        return strMeasureMode;
    }

    public void setMeasureMode(String value)
    {
        strMeasureMode = value;
    }

    public String getCenterFreq() {
        return strCenterFreq;
    }

    public String  getSpan() {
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

    public String getRBW() {
        return strRBW;
    }

    public String getVBW() {
        return strVBW;
    }

    public String getLimit(){
        return strLimit;
    }

    public String getSweepMode() {
        return strSweepMode;
    }

    /**
     * parsing overwrites the value set here whenever the file has a Limit element.
     */
    public void setLimit(String value){
        strLimit = value;
    }

    /**
     * Reads the XML file at filePathnName and returns the filled SpectrumSetupData. Read and parse
     * failures are printed or logged, never thrown, and the object comes back with whatever was
     * set before the failure.
     */
    public SpectrumSetupData parsing(String filePathnName) {

        int eventType = 0;
        String strRet = "";
        Log.d(TAG, "setup parser Start. Filename = " + filePathnName);

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            String data = null;
            factory.setNamespaceAware(true);
            try {
                File file = new File(filePathnName);
                // The buffer is sized from the stream's available() byte count and filled by one
                // read, which decodes with the platform default charset.
                FileInputStream fisTargetFile = new FileInputStream(file.getPath());
                InputStreamReader targetStreamReader = new InputStreamReader(fisTargetFile);
                char[] inputBuffer = new char[fisTargetFile.available()];
                targetStreamReader.read(inputBuffer);

                data = new String(inputBuffer);

                targetStreamReader.close();
                fisTargetFile.close();

                xpp.setInput(new StringReader(data));


            } catch (Exception e) {
                // A failed read only prints the stack trace. data stays null and setInput is
                // skipped, so the code below runs on a parser that was given no input.
                e.printStackTrace();
            }

            Log.d(TAG, "setup Parser. Data = " + data);
            eventType = xpp.getEventType();
            // Nesting is ignored: a known element name acts wherever it closes, and a repeated
            // element overwrites the earlier value.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Element text is kept and applied when the element closes
                switch (eventType) {
                    case XmlPullParser.START_TAG:

                        break;
                    // Whitespace between tags also arrives as a TEXT event. For example, if
                    // <Span></Span> follows a newline, no TEXT event falls between its tags, so
                    // text still holds that newline when Span closes and the newline is stored.
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // An else chain: each END_TAG name is tested in turn until one matches.
                        // Names not listed, such as wrapping elements, fall through with no
                        // change.
                        if (xpp.getName().equals("MeasureMode")) {
                            spectrumSetupData.setMeasureMode(text);
                            strRet = strMeasureMode;
                        }
                        else if (xpp.getName().equals("CenterFrequency")) {
                            // For <CenterFrequency>2020000000</CenterFrequency>, the TEXT event
                            // sets text to 2020000000, and this close stores it both on the data
                            // object and in strCenterFreq.
                            spectrumSetupData.setLiCenterFreq(text);
                            strCenterFreq = text;
                            strRet = strRet + "," + strCenterFreq;
                        }
                        else if (xpp.getName().equals("Span")) {
                            spectrumSetupData.setLiSpan(text);
                            strSpan = text;
                            strRet = strRet + "," + strSpan;
                        }
                        else if(xpp.getName().equals("RefLevel")) {
                            spectrumSetupData.setfRefLevel(text);
                            strRefLevel = text;
                            strRet = strRet + "," + strRefLevel;
                        }
                        else if(xpp.getName().equals("Scale")) {
                            spectrumSetupData.setnScaleDiv(text);
                            strScale = text;
                            strRet = strRet + "," + strScale;
                        }
                        else if(xpp.getName().equals("AutoPreamp")) {
                            // AutoPreamp goes to nAutoPreampMode, replacing its default On with
                            // the element text.
                            spectrumSetupData.setnAutoPreampMode(text);
                            strAutoPreamp = text;
                            strRet = strRet + "," + strAutoPreamp;
                        }
                        else if(xpp.getName().equals("Preamp1")) {
                            // Preamp1 and Preamp2 map to separate properties, nPreampMode and
                            // nPreamp2Mode.
                            spectrumSetupData.setnPreampMode(text);
                            strPreamp  = text;
                            strRet = strRet + "," + strPreamp ;
                        }
                        else if(xpp.getName().equals("Preamp2")) {
                            spectrumSetupData.setnPreamp2Mode(text);
                            strPreamp2  = text;
                            strRet = strRet + "," + strPreamp2 ;
                        }
                        else if(xpp.getName().equals("Attenuation")) {
                            spectrumSetupData.setnAttenuation(text);
                            strAtten = text;
                            strRet = strRet + "," + strAtten;
                        }
                        else if(xpp.getName().equals("ExternalOffset")) {
                            spectrumSetupData.setfExternalOffset(text);
                            strExtOffset = text;
                            strRet = strRet + "," + strExtOffset;
                        }
                        else if(xpp.getName().equals("RBW")) {
                            spectrumSetupData.setnRBW(text);
                            strRBW = text;
                            strRet = strRet + "," + strRBW;
                        }
                        else if(xpp.getName().equals("VBW")) {
                            spectrumSetupData.setnVBW(text);
                            Log.d(TAG, "setup vbw value = " + text);

                            strVBW = text;
                            strRet = strRet + "," + strVBW;
                        }
                        else if(xpp.getName().equals("Limit")) {
                            // Limit and SweepMode are kept only in this parser's fields, read
                            // through getLimit and getSweepMode; spectrumSetupData is not changed
                            // for them.
                            strLimit = text;
                            Log.d(TAG, "setup limit value = " + text);
                            strRet = strRet + "," + strLimit;
                        }
                        else if(xpp.getName().equals("SweepMode")) {
                            strSweepMode = text;
                            Log.d(TAG, "setup sweep type = " + text);
                            strRet = strRet + "," + strSweepMode;
                        }
                }
                eventType = xpp.next();
            }

        } catch (Exception e) {
            // Parse errors are logged with only their toString, without a stack trace.
            Log.e(TAG, e.toString());
        }
        // The same field object is returned on every call, so elements missing from a second file
        // leave the first file's values in place.
        return spectrumSetupData;
    }
}
