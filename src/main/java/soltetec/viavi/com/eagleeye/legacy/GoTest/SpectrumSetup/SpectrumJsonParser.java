/*
 * Turns a JSON reply into a SpectrumSetupData. It reads the nested "results" object and copies
 * each expected key's value, as text, through the matching setter. The target object is a field
 * created with the parser, so every call on one parser fills and returns that same instance rather
 * than a new one. Parsing stops at the first JSONException, whether from malformed text, a missing
 * "results" object or any missing key. Fields already copied keep their new values, the rest keep
 * what they held before, and the object is returned anyway.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

import android.util.Log;

import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;

import org.json.JSONException;
import org.json.JSONObject;

public class SpectrumJsonParser {

    /**
     * Created once per parser and returned by every call, so values written by an earlier call
     * survive wherever a later call stops before reaching them.
     */
    SpectrumSetupData spectrumSetupData = new SpectrumSetupData();
    String TAG = "EAGLEEYE";

    public SpectrumJsonParser(){

    }

    /**
     * Keys are read in a fixed order and getString throws on the first absent key. A reply that
     * lacks, for instance, "liSpan" therefore leaves liSpan and every key after it untouched,
     * while the three frequency keys before it are still stored.
     */
    public SpectrumSetupData parsing(String jsonText ) {

        Trace tr = new Trace();


        try {
            JSONObject temp1 = null;
            // Either line throws if the text is not JSON or if "results" is absent or not an
            // object, and then no field is changed at all.
            JSONObject jsonObj = new JSONObject(jsonText);
            temp1 = jsonObj.getJSONObject("results");

            String liCenterFreq;
            String liStartFreq;
            String liStopFreq;
            String liSpan;

            String nChannelNo;
            String strChStdTech;
            String strChStdBand;
            String nChannelDirection;
            String fRefLevel;

            String nScaleDiv;
            String nAttenuation;
            String nAttenuationMode;
            String nPreampMode;
            String fExternalOffset;
            String nExternalOffsetMode;

            String nRBW;
            String nRBWMode;
            String nVBW;
            String nVBWMode;
            String nVBWRBW;

            String nDetectMode;
            String nAverage;
            String nSweepMode;

            String liBandFrequency;
            String liBandwidth;
            String nGlobalHold;
            String nGatedSweepMode;

            // getString returns numbers and booleans in their text form, so a numeric value such
            // as 2020000000 is stored as the string "2020000000".
            liCenterFreq = temp1.getString("liCenterFreq");
            spectrumSetupData.setLiCenterFreq(liCenterFreq);

            liStartFreq = temp1.getString("liStartFreq");
            spectrumSetupData.setLiStartFreq(liStartFreq);

            liStopFreq = temp1.getString("liStopFreq");
            spectrumSetupData.setLiStopFreq(liStopFreq);

            liSpan = temp1.getString("liSpan");
            spectrumSetupData.setLiSpan(liSpan);
            Log.d(TAG, "spectrumjsonparser span = "+liSpan);
            nChannelNo = temp1.getString("nChannelNo");
            spectrumSetupData.setnChannelNo(nChannelNo);

            // These two keys start with a capital S in the reply, and JSON keys match
            // case-sensitively, so a reply using "strChStdTech" would throw here and stop the
            // parse.
            strChStdTech = temp1.getString("StrChStdTech");
            spectrumSetupData.setStrChStdTech(strChStdTech);
            strChStdBand = temp1.getString("StrChStdBand");
            spectrumSetupData.setStrChStdBand(strChStdBand);
            nChannelDirection = temp1.getString("nChannelDirection");
            spectrumSetupData.setnChannelDirection(nChannelDirection);

            fRefLevel = temp1.getString("fRefLevel");
            spectrumSetupData.setfRefLevel(fRefLevel);

            nScaleDiv = temp1.getString("nScaleDiv");
            spectrumSetupData.setnScaleDiv(nScaleDiv);

            nAttenuation = temp1.getString("nAttenuation");
            spectrumSetupData.setnAttenuation(nAttenuation);

            nAttenuationMode = temp1.getString("nAttenuationMode");
            spectrumSetupData.setnAttenuationMode(nAttenuationMode);

            nPreampMode = temp1.getString("nPreampMode");
            spectrumSetupData.setnPreampMode(nPreampMode);

            fExternalOffset = temp1.getString("fExternalOffset");
            spectrumSetupData.setfExternalOffset(fExternalOffset);

            nExternalOffsetMode = temp1.getString("nExternalOffsetMode");
            spectrumSetupData.setnExternalOffsetMode(nExternalOffsetMode);

            nRBW = temp1.getString("nRBW");
            spectrumSetupData.setnRBW(nRBW);

            nRBWMode = temp1.getString("nRBWMode");
            spectrumSetupData.setnRBWMode(nRBWMode);

            nVBW = temp1.getString("nVBW");
            spectrumSetupData.setnVBW(nVBW);

            nVBWMode = temp1.getString("nVBWMode");
            spectrumSetupData.setnVBWMode(nVBWMode);

            // The reply key is nRBWVBW while the target field is nVBWRBW, with the two words
            // swapped between them.
            nVBWRBW = temp1.getString("nRBWVBW");
            spectrumSetupData.setnVBWRBW(nVBWRBW);
            Log.d(TAG, "spectrumjsonparser vbwrbw = "+nVBWRBW);
            nDetectMode = temp1.getString("nDetectMode");
            spectrumSetupData.setnDetectMode(nDetectMode);

            nAverage = temp1.getString("nAverage");
            spectrumSetupData.setnAverage(nAverage);

            nSweepMode = temp1.getString("nSweepMode");
            spectrumSetupData.setnSweepMode(nSweepMode);

            liBandFrequency = temp1.getString("liBandFrequency");
            spectrumSetupData.setLiBandFrequency(liBandFrequency);

            liBandwidth = temp1.getString("liBandwidth");
            spectrumSetupData.setLiBandwidth(liBandwidth);

            // The nGlobalHold value is stored through setnHold, which is the data class's accessor
            // for that field.
            nGlobalHold = temp1.getString("nGlobalHold");
            spectrumSetupData.setnHold(nGlobalHold);

            nGatedSweepMode = temp1.getString("nGatedSweepMode");
            spectrumSetupData.setnGatedSweepMode(nGatedSweepMode);



        } catch (JSONException e) {
            // The exception is logged and not rethrown, so a caller can tell a partial parse from
            // a full one only by the values it gets back.
            Log.e("SpectrumJsonParser", e.toString());
        }
        return spectrumSetupData;
    }
}
