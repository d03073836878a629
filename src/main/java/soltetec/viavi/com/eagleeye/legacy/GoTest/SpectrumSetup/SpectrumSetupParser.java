/*
 * Reads a spectrum setup XML file into a string, walks it with a pull parser, and copies the text
 * of known elements into a SpectrumSetupData object and into this parser's own string fields.
 * parsing is the only method that fills anything, so the getters return what the last parsing call
 * left behind and should be read after it. Limit and SweepMode are stored only in the fields and
 * are not passed to the returned data object.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SpectrumSetupParser {

    String TAG = "EAGLEEYE";
    XmlPullParser xpp;
    XmlPullParserFactory factory;
    /**
     * Holds the text of the most recent TEXT event, and every END_TAG branch reads it. An
     * element's value is therefore whatever text came just before its closing tag; for an empty
     * element that is the whitespace or text that preceded it.
     */
    private String text;
    private String strMeasureMode;
    //Spectrum branch value
    private String strCenterFreq;
    private String strSpan;
    private String strRefLevel;
    private String strScale;
    private String strAutoPreamp;
    private String strPreamp;
    private String strPreamp2;
    private String strAtten;
    private String strExtOffset;
    private String strRBW;
    private String strVBW;
    /**
     * Stays null until a SweepMode element is parsed. Limit, unlike the other values, can also be
     * set from outside through setLimit.
     */
    private String strSweepMode=null ;
    private String strLimit;

    /**
     * Created once with the parser and reused. A second parsing call writes into the same instance
     * it returned before, and it keeps old values for tags the new file lacks.
     */
    SpectrumSetupData spectrumSetupData = new SpectrumSetupData();


    public String getMeasureMode() {
        return strMeasureMode;
    }
    public void setMeasureMode(String strMeasureMode) {
        this.strMeasureMode = strMeasureMode;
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
    public String getRBW() {
        return strRBW;
    }
    public String getVBW() { return strVBW; }
    public String getLimit() { return strLimit;}
    public String getSweepMode() { return strSweepMode;}
    public void setLimit(String strLimit) {this.strLimit = strLimit;}

    /**
     * Returns the shared spectrumSetupData. Any exception while parsing is logged, and the object
     * comes back with whatever had been filled before the failure.
     */
    public SpectrumSetupData parsing(String filename) {

        Log.d(TAG, "setup parser Start. Filename = " + filename);
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            factory.setNamespaceAware(true);
            String data = null;
            try {
                File file = new File(filename);
                FileInputStream fis = new FileInputStream(file.getPath());
                InputStreamReader is = new InputStreamReader(fis);

                //available파일 사이즈를 읽어 버퍼공간에 저장한다.
                char[] buffer = new char[fis.available()];

                //버퍼공간의 데이터만큼 읽고나서 문자열을 읽어 String에 저장한다.
                is.read(buffer);
                // The whole file is held as one string so it can be logged below and then given to
                // the parser through a StringReader.
                String temp = new String(buffer);
                data = temp;
                is.close();
                fis.close();

                xpp.setInput(new StringReader(data)); //파싱할 문서를 직접 설정

            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d(TAG, "setup Parser. Data = " + data);
            int eventType = xpp.getEventType();
            // Collects the values in tag order as a comma-separated string, restarted whenever
            // MeasureMode closes. For example, MeasureMode "Spectrum" followed by Span "20" gives
            // "Spectrum,20".
            String value ="";
// parsing
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {

                    // Values are taken at the closing tag because only then has the element's text
                    // event been seen.
                    case XmlPullParser.END_TAG:

                        // Names are matched case-sensitively against the local name, and unknown
                        // tags fall through without changing anything.
                        if (xpp.getName().equals("MeasureMode")) {
                            spectrumSetupData.setMeasureMode(text);
                            strMeasureMode = text;
                            value = strMeasureMode;
                        }
                        //spectrum measurement tag
                        else if (xpp.getName().equals("CenterFrequency")) {
                            spectrumSetupData.setLiCenterFreq(text);
                            strCenterFreq = text;
                            value += "," + strCenterFreq;
                        }else if (xpp.getName().equals("Span")) {
                            spectrumSetupData.setLiSpan(text);
                            strSpan = text;
                            value += "," + strSpan;
                        }else if (xpp.getName().equals("RefLevel")) {
                            spectrumSetupData.setfRefLevel(text);
                            strRefLevel = text;
                            value += "," + strRefLevel;
                        } else if (xpp.getName().equals("Scale")) {
                            spectrumSetupData.setnScaleDiv(text);
                            strScale = text;
                            value += "," + strScale;
                        } else if (xpp.getName().equals("AutoPreamp")) {
                            spectrumSetupData.setnAutoPreampMode(text);
                            strAutoPreamp = text;
                            value += "," + strAutoPreamp;
                        } else if (xpp.getName().equals("Preamp1")) {
                            spectrumSetupData.setnPreampMode(text);
                            strPreamp = text;
                            value += "," + strPreamp;
                        } else if (xpp.getName().equals("Preamp2")) {
                            spectrumSetupData.setnPreamp2Mode(text);
                            strPreamp2 = text;
                            value += "," + strPreamp2;
                        } else if (xpp.getName().equals("Attenuation")) {
                            spectrumSetupData.setnAttenuation(text);
                            strAtten = text;
                            value += "," + strAtten;
                        }else if (xpp.getName().equals("ExternalOffset")) {
                            spectrumSetupData.setfExternalOffset(text);
                            strExtOffset = text;
                            value += "," + strExtOffset;
                        }else if (xpp.getName().equals("RBW")) {
                            spectrumSetupData.setnRBW(text);
                            strRBW = text;
                            value += "," + strRBW;
                        }else if (xpp.getName().equals("VBW")) {
                            spectrumSetupData.setnVBW(text);
                            Log.d(TAG, "setup vbw value = " + text);
                            strVBW = text;
                            value += "," + strVBW;
                        } else if(xpp.getName().equals("Limit")) {
                            strLimit = text;
                            Log.d(TAG,"setup limit value = " + text);
                            value += "," + strLimit;
                        }else if(xpp.getName().equals("SweepMode")) {
                            strSweepMode = text;
                            Log.d(TAG,"setup sweep type = " + text);
                            value += "," + strSweepMode;
                        }

                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;


                }

                // Advances to the next event; the loop stops only at END_DOCUMENT or when an
                // exception leaves it.
                eventType = xpp.next();
            }
        } catch (Exception e) {
            Log.e(TAG,e.toString());
        }
        return spectrumSetupData;
    }

}
