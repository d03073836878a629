/*
 * Reads an XML file from disk and turns each Normal or High element into a Sensitivity object,
 * returning them in document order. It loads the whole file into a string, then walks it with an
 * XmlPullParser. A Normal or High start tag begins a new object, the text of each child element is
 * applied to that object when the child's end tag arrives, and the Normal or High end tag adds the
 * object to the list. The text of a Mode element is stored on the parser itself, where
 * getSensitivityMode can read it.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SensitivityParser {

    XmlPullParserFactory factory;
    XmlPullParser xpp;

    int eventType;
    String TAG = "EAGLEEYE_" + "SensitivityParser";

    private Sensitivity sens;
    private String mSensitivityMode;
    private String mSpan;
    private String mRbw;
    private String mRbwMode;
    private String mAtten;
    private String mAttenMode;
    private String mPreamp;
    private String mSweepMode;

    String tagName = null;
    private String text;

    /**
     * Lives on the instance, so a second parsing call on the same object appends to the list
     * returned by the first.
     */
    private ArrayList<Sensitivity> mSensitivityArray = new ArrayList<Sensitivity>();


    public void setSensitivityMode(String mSensitivityMode) {
        this.mSensitivityMode = mSensitivityMode;
    }

    public String getSensitivityMode() {
        return mSensitivityMode;
    }

    public ArrayList<Sensitivity> parsing(String fileName) {
        Log.d(TAG, "Sensitivity Parser Start. Filename = " + fileName);
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            factory.setNamespaceAware(true);

            StringBuilder sb = null;

            try {
                File originalFile = new File(fileName);
                FileInputStream fis = new FileInputStream(originalFile.getPath());

                final InputStreamReader reader = new InputStreamReader(fis);
                // Sizes the char buffer from the byte count the stream reports as available and
                // fills it with a single read call.
                final char[] inputBuffer = new char[fis.available()];

                reader.read(inputBuffer);
                sb = new StringBuilder(new String(inputBuffer));

                reader.close();
                fis.close();

                parser.setInput(new StringReader(sb.toString()));

            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "Sensitivity Parser. Data = " + sb);

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:

                        if(!parser.getName().equals("SensitivityMode")) {
                            if (parser.getName().equals("Normal")) {
                                sens = new Sensitivity();
                            } else if (parser.getName().equals("High")) {
                                sens = new Sensitivity();
                            }
                        }
                        break;

                    // Keeps only the latest text event, which includes the whitespace between
                    // tags. Each end tag below uses it, so an element with no text of its own
                    // takes whatever text came before it.
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        // Child tags such as Span must sit inside a Normal or High element. Before
                        // the first of these, sens is null, the setter throws, and the outer catch
                        // ends parsing with the list gathered so far.
                        if (parser.getName().equals("Mode")) {
                            setSensitivityMode(text);
                        } else if (parser.getName().equals("Normal")) {
                            // Normal and High are added in the same way, so the list does not
                            // record which kind each entry was; only their order tells them apart.
                            mSensitivityArray.add(sens);
                        } else if (parser.getName().equals("High")) {
                            mSensitivityArray.add(sens);
                        } else if (parser.getName().equals("Span")) {
                            sens.setSpan(text);
                        } else if (parser.getName().equals("Rbw")) {
                            sens.setRbw(text);
                        } else if (parser.getName().equals("RbwMode")) {
                            sens.setRbwMode(text);
                        } else if (parser.getName().equals("Attenuation")) {
                            sens.setAtten(text);
                        } else if (parser.getName().equals("AttenuationMode")) {
                            sens.setAttenMode(text);
                        } else if (parser.getName().equals("PreampMode")) {
                            sens.setPreamp(text);
                        } else if (parser.getName().equals("SweepMode")) {
                            sens.setSweepMode(text);
                        }
                        break;

                }
                eventType = parser.next();
            }// while
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return mSensitivityArray;
    }
}
