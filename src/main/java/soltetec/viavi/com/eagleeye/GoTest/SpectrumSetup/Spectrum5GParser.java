/*
 * Turns a positional list of strings into SpectrumSetupData, reading each value by a running index
 * in a fixed order. Center, start, stop, span, RBW and VBW are multiplied by 1,000,000 and
 * formatted without digit grouping; the other values are copied as given. The first 17 entries are
 * always read, and three more only when the list is longer.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.util.Log;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Spectrum5GParser {
    String TAG = "Spectrum5GParser";
    XmlPullParserFactory factory;
    XmlPullParser xpp;

    /**
     * One instance per parser, so repeated calls overwrite fields on the same object and return it
     * again.
     */
    SpectrumSetupData spectrumSetupData = new SpectrumSetupData();

    public SpectrumSetupData parsing(ArrayList<String> spec) {

        NumberFormat f = NumberFormat.getInstance();
        // With grouping off, 2412.5 becomes 2412500000 rather than 2,412,500,000; NumberFormat
        // follows the default locale for the decimal mark and keeps at most three fraction digits.
        f.setGroupingUsed(false);

        int nIndex = 0;
        Log.d(TAG, "Spectrum5GParser length = "+spec.size());
        try {

            String strTmp;

            double fVal = Double.parseDouble(spec.get(nIndex++));
            fVal = fVal*1000000;
            strTmp = f.format(fVal);
            spectrumSetupData.setLiCenterFreq(strTmp);
            Log.d(TAG, "Spectrum5GParser center = "+strTmp);

            fVal = Double.parseDouble(spec.get(nIndex++));
            fVal = fVal*1000000;
            strTmp = f.format(fVal);
            spectrumSetupData.setLiStartFreq(strTmp);

            fVal = Double.parseDouble(spec.get(nIndex++));
            fVal = fVal*1000000;
            strTmp = f.format(fVal);
            spectrumSetupData.setLiStopFreq(strTmp);

            fVal = Double.parseDouble(spec.get(nIndex++));
            fVal = fVal*1000000;
            strTmp = f.format(fVal);
            spectrumSetupData.setLiSpan(strTmp);

            spectrumSetupData.setfRefLevel(spec.get(nIndex++));
            spectrumSetupData.setnScaleDiv(spec.get(nIndex++));
            spectrumSetupData.setnPreampMode(spec.get(nIndex++));
            spectrumSetupData.setfExternalOffset(spec.get(nIndex++));
            spectrumSetupData.setnExternalOffsetMode(spec.get(nIndex++));

            fVal = Double.parseDouble(spec.get(nIndex++));
            fVal =fVal*1000000;
            strTmp = f.format(fVal);
            spectrumSetupData.setnRBW(strTmp);

            spectrumSetupData.setnRBWMode(spec.get(nIndex++));

            fVal = Double.parseDouble(spec.get(nIndex++));
            fVal =fVal*1000000;
            strTmp = f.format(fVal);
            spectrumSetupData.setnVBW(strTmp);

            spectrumSetupData.setnVBWMode(spec.get(nIndex++));
            spectrumSetupData.setnVBWRBW(spec.get(nIndex++));
            spectrumSetupData.setnAverage(spec.get(nIndex++));
            spectrumSetupData.setnSweepMode(spec.get(nIndex++));

            spectrumSetupData.setnHold(spec.get(nIndex++));

            // Attenuation and gated sweep fields are only present in the longer format
            if(spec.size() > 17) {
                // Reads indexes 17 to 19; a list of 18 or 19 entries throws an out-of-range
                // exception before the gated sweep value is read.
                spectrumSetupData.setnAttenuation(spec.get(nIndex++));
                spectrumSetupData.setnAttenuationMode(spec.get(nIndex++));
                Log.d(TAG, "Spectrum5GParser value = " + spec.get(nIndex));
                spectrumSetupData.setnGatedSweepMode(spec.get(nIndex++));
            }
        }
        catch(Exception e)
        {
            // A bad number or a short list ends up here; fields read before the failure stay set
            // on the returned object.
            Log.e(TAG, e.toString());
        }

        return spectrumSetupData;
    }
}
