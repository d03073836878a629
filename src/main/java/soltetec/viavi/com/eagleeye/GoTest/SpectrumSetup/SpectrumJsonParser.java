/*
 * Parses JSON text whose results object carries named spectrum settings, and copies each one as a
 * string into SpectrumSetupData through the matching setter. Keys are read one by one in a fixed
 * order. getString throws JSONException for an absent key, which ends the copy at that point.
 * Unlike Spectrum5GParser, it fills channel, standard, direction, detect mode, band frequency and
 * bandwidth. It does no unit scaling, so frequencies keep whatever units the JSON gives.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.util.Log;

import soltetec.viavi.com.eagleeye.GoTest.Trace;

import org.json.JSONException;
import org.json.JSONObject;

public class SpectrumJsonParser
{
    String TAG = "EAGLEEYE";
    /**
     * One object for the parser's lifetime: a second parsing call updates and returns the same
     * object, so fields after a failing key keep values from the earlier call.
     */
    SpectrumSetupData spectrumSetupData = new SpectrumSetupData();

    public SpectrumSetupData parsing(String tv)
    {
        new StringBuffer();
        new Trace();

        // Invalid JSON or a results object that is not present throws here, and the object is
        // returned with no new fields set.
        try { JSONObject json = new JSONObject(tv);

            JSONObject json_results = json.getJSONObject("results");

            String strCenterFreq = json_results.getString("liCenterFreq");
            spectrumSetupData.setLiCenterFreq(strCenterFreq);

            String strStartFreq = json_results.getString("liStartFreq");
            spectrumSetupData.setLiStartFreq(strStartFreq);

            String strStopFreq = json_results.getString("liStopFreq");
            spectrumSetupData.setLiStopFreq(strStopFreq);

            String strSpan = json_results.getString("liSpan");
            spectrumSetupData.setLiSpan(strSpan);
            Log.d(TAG, "spectrumjsonparser span = "+strSpan);

            String strChannelNo = json_results.getString("nChannelNo");
            spectrumSetupData.setnChannelNo(strChannelNo);

            // This key starts with a capital S, as does StrChStdBand, and lookups are
            // case-sensitive.
            String strChStdTech = json_results.getString("StrChStdTech");
            spectrumSetupData.setStrChStdTech(strChStdTech);

            String strChStdBand = json_results.getString("StrChStdBand");
            spectrumSetupData.setStrChStdBand(strChStdBand);

            String strChannelDirection = json_results.getString("nChannelDirection");
            spectrumSetupData.setnChannelDirection(strChannelDirection);

            String strRefLevel = json_results.getString("fRefLevel");
            spectrumSetupData.setfRefLevel(strRefLevel);

            String strScaleDiv = json_results.getString("nScaleDiv");
            spectrumSetupData.setnScaleDiv(strScaleDiv);

            String strAttenuation = json_results.getString("nAttenuation");
            spectrumSetupData.setnAttenuation(strAttenuation);

            String strAttenuationMode = json_results.getString("nAttenuationMode");
            spectrumSetupData.setnAttenuationMode(strAttenuationMode);

            String strPreampMode = json_results.getString("nPreampMode");
            spectrumSetupData.setnPreampMode(strPreampMode);

            String strExternalOffset = json_results.getString("fExternalOffset");
            spectrumSetupData.setfExternalOffset(strExternalOffset);
            String strExternalOffsetMode = json_results.getString("nExternalOffsetMode");
            spectrumSetupData.setnExternalOffsetMode(strExternalOffsetMode);
            String strRBW = json_results.getString("nRBW");
            spectrumSetupData.setnRBW(strRBW);
            String strRBWMode = json_results.getString("nRBWMode");
            spectrumSetupData.setnRBWMode(strRBWMode);
            String strVBW = json_results.getString("nVBW");
            spectrumSetupData.setnVBW(strVBW);
            String strVBWMode = json_results.getString("nVBWMode");
            spectrumSetupData.setnVBWMode(strVBWMode);
            // The JSON key nRBWVBW feeds setnVBWRBW, the same field that Spectrum5GParser fills
            // from index 13.
            String strRBWVBW = json_results.getString("nRBWVBW");
            spectrumSetupData.setnVBWRBW(strRBWVBW);
            Log.d(TAG, "spectrumjsonparser vbwrbw = "+strRBWVBW);
            String strDetectMode = json_results.getString("nDetectMode");
            spectrumSetupData.setnDetectMode(strDetectMode);
            String strAverage = json_results.getString("nAverage");
            spectrumSetupData.setnAverage(strAverage);
            String strSweepMode = json_results.getString("nSweepMode");
            spectrumSetupData.setnSweepMode(strSweepMode);

            String strBandFrequency = json_results.getString("liBandFrequency");
            spectrumSetupData.setLiBandFrequency(strBandFrequency);
            String strBandwidth = json_results.getString("liBandwidth");
            spectrumSetupData.setLiBandwidth(strBandwidth);

            // nGlobalHold goes into the nHold field.
            String strGlobalHold = json_results.getString("nGlobalHold");
            spectrumSetupData.setnHold(strGlobalHold);
            String strGatedSweepMode = json_results.getString("nGatedSweepMode");
            spectrumSetupData.setnGatedSweepMode(strGatedSweepMode);

        }
        catch(JSONException e)
        {
            // Only the message is logged; the partly filled object is still returned below.
            Log.e("SpectrumJsonParser", e.toString());
        }

        return spectrumSetupData;
    }
}
