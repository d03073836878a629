/*
 * Maps a positional list of strings onto a SpectrumSetupData object. Indexes 0 to 16 are required
 * and 17 to 19 are optional. The values at 0 to 3 (center, start, stop, span) and at 9 and 11
 * (RBW, VBW) are multiplied by 1,000,000 and reformatted; every other entry is copied as its
 * original text. On any error the object is returned as filled so far.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

import android.util.Log;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Spectrum5GParser {

    XmlPullParserFactory factory;
    XmlPullParser xpp;

    /**
     * Created once per parser, so repeated calls overwrite fields on the same returned object
     * rather than making a new one.
     */
    SpectrumSetupData spectrumSetupData = new SpectrumSetupData();
    String TAG = "Spectrum5GParser";

    public SpectrumSetupData parsing(ArrayList<String> strArray) {

        // Grouping is turned off so scaled numbers carry no thousands separators. The format still
        // follows the default locale and keeps at most three fraction digits.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);

        Log.d(TAG, "Spectrum5GParser length = " + strArray.size());

        try {
            String data1 = strArray.get(0);
            // For example, "3500.5" becomes 3500500000.0, which is formatted as "3500500000".
            Double value = Double.parseDouble(data1) * 1000000;
            String strVal = nf.format(value);

            spectrumSetupData.setLiCenterFreq(strVal);
            Log.d(TAG, "Spectrum5GParser center = "+strVal);

            data1 = strArray.get(1);
            value = Double.parseDouble(data1) * 1000000;
            strVal = nf.format(value);
            spectrumSetupData.setLiStartFreq(strVal);

            data1 = strArray.get(2);
            value = Double.parseDouble(data1) * 1000000;
            strVal = nf.format(value);
            spectrumSetupData.setLiStopFreq(strVal);

            data1 = strArray.get(3);
            value = Double.parseDouble(data1) * 1000000;
            strVal = nf.format(value);
            spectrumSetupData.setLiSpan(strVal);

            data1 = strArray.get(4);
            spectrumSetupData.setfRefLevel(data1);

            data1 = strArray.get(5);
            spectrumSetupData.setnScaleDiv(data1);

            data1 = strArray.get(6);
            spectrumSetupData.setnPreampMode(data1);

            data1 = strArray.get(7);
            spectrumSetupData.setfExternalOffset(data1);

            data1 = strArray.get(8);
            spectrumSetupData.setnExternalOffsetMode(data1);

            data1 = strArray.get(9);
            value = Double.parseDouble(data1) * 1000000;
            strVal = nf.format(value);
            spectrumSetupData.setnRBW(strVal);

            data1 = strArray.get(10);
            spectrumSetupData.setnRBWMode(data1);

            data1 = strArray.get(11);
            value = Double.parseDouble(data1) * 1000000;
            strVal = nf.format(value);
            spectrumSetupData.setnVBW(strVal);

            data1 = strArray.get(12);
            spectrumSetupData.setnVBWMode(data1);

            data1 = strArray.get(13);
            spectrumSetupData.setnVBWRBW(data1);

            data1 = strArray.get(14);
            spectrumSetupData.setnAverage(data1);

            data1 = strArray.get(15);
            spectrumSetupData.setnSweepMode(data1);

            data1 = strArray.get(16);
            spectrumSetupData.setnHold(data1);

            // More than 17 entries means all three optional ones are expected. A list of 18 or 19
            // throws at the missing index, and the catch returns the object with the attenuation
            // fields partly set.
            if (strArray.size() > 17) {

                data1 = strArray.get(17);
                spectrumSetupData.setnAttenuation(data1);

                data1 = strArray.get(18);
                spectrumSetupData.setnAttenuationMode(data1);

                data1 = strArray.get(19);
                Log.d(TAG, "Spectrum5GParser value = " + data1);
                spectrumSetupData.setnGatedSweepMode(data1);
            }

        } catch (Exception e) {
            // A non-numeric entry or a short list ends parsing here. Fields at and after the
            // failing index keep whatever values they held before.
            Log.e(TAG, e.toString());
            return spectrumSetupData;

        }

        return spectrumSetupData;
    }
}
