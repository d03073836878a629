/*
 * Reads a sensitivity XML file into a list of Sensitivity entries with a pull parser. Each Normal
 * or High start tag opens a fresh entry, and the text of each setting tag closed inside it is
 * stored on that entry. The closing Normal or High tag appends the entry to the list. The Mode
 * text goes to the parser's own mSensitivityMode. State is carried from one event to the next in
 * the sens and text fields.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SensitivityParser {
    String TAG = "EAGLEEYE_SensitivityParser";
    XmlPullParserFactory factory;
    XmlPullParser xpp;
    int eventType;
    String tagName = null;

    /**
     * Created once per parser, so a second parsing call on the same instance appends to the same
     * list and returns it.
     */
    private ArrayList<Sensitivity> mSensitivityArray = new ArrayList<Sensitivity>();

    private String mSensitivityMode;
    private String mSpan;
    private String mRbw;
    private String mRbwMode;
    private String mAtten;
    private String mAttenMode;
    private String mPreamp;
    private String mSweepMode;

    private Sensitivity sens;
    /**
     * Last TEXT event seen; an END_TAG uses it as that element's value, so an empty Span element
     * takes whatever text came before it.
     */
    private String text;
    public void setSensitivityMode(String value){
        mSensitivityMode = value;
    }
    public String getSensitivityMode(){
        return mSensitivityMode;
    }

    public ArrayList<Sensitivity> parsing(String filePathnName) {
        String data=null;
        Log.d(TAG, "Sensitivity Parser Start. Filename = "+filePathnName);
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            factory.setNamespaceAware(true);


            try {
                File file = new File(filePathnName);
                FileInputStream fis = new FileInputStream(file.getPath());
                InputStreamReader isr = new InputStreamReader(fis);
                // The whole file is read in one call into a buffer sized by available(), and the
                // parser is fed that string; if any of this throws, only the stack trace is
                // printed here.
                char[] InputBuffer = new char[fis.available()];
                isr.read(InputBuffer);
                data = new String(InputBuffer);
                isr.close();
                fis.close();
                xpp.setInput(new StringReader(data));
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d(TAG, "Sensitivity Parser. Data = "+data);
            int eventType = xpp.getEventType();
            // Example: a Normal block holding Span 10 gives START Normal (new entry), TEXT 10, END
            // Span (setSpan of 10), END Normal (entry added).
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (xpp.getName().equals("SensitivityMode")) {
                        } else if (xpp.getName().equals("Normal")) {

                            sens = new Sensitivity();
                        }
                        else if(xpp.getName().equals("High")) {
                            sens = new Sensitivity();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (xpp.getName().equals("Mode")) {
                            setSensitivityMode(text);
                        } else if (xpp.getName().equals("Normal")) {
                            mSensitivityArray.add(sens);
                        }  else if (xpp.getName().equals("High")) {
                            mSensitivityArray.add(sens);
                        } else if (xpp.getName().equals("Span")) {
                            // Setting tags write to the current sens; one that appears before any
                            // Normal or High in the file finds sens null, and the exception is
                            // caught below, ending the loop with the entries gathered so far.
                            sens.setSpan(text);
                        } else if (xpp.getName().equals("Rbw")) {
                            sens.setRbw(text);
                        } else if (xpp.getName().equals("RbwMode")) {
                            sens.setRbwMode(text);
                        } else if (xpp.getName().equals("Attenuation")) {
                            sens.setAtten(text);
                        } else if (xpp.getName().equals("AttenuationMode")) {
                            sens.setAttenMode(text);
                        } else if (xpp.getName().equals("PreampMode")) {
                            sens.setPreamp(text);
                        } else if (xpp.getName().equals("SweepMode")) {
                            sens.setSweepMode(text);
                        }

                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        // Also returned, possibly partial, when an exception cut parsing short.
        return mSensitivityArray;
    }
}
