package soltetec.viavi.com.eagleeye.legacy.GoTest;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TraceJSONParser {
    private String debugTrace = null;
    private String TAG = "TraceJSONParser";
    private String str = "[]";
    private String timestamp;
    private String time;
    private String unit;

    private String latitude;
    private String longitude;
    private String datetime;
    private String length;

    private String strBandwidth;
    private String strSyncGSCN;
    private String strSSBSCS;
    private String strFreqRange;
    private String strSlotNo;
    private String strStartSymbolNo;
    private String strSymbolWidth;
    private String ssbBlockPattern;
    private String strDlSymbol;
    private String strUlSymbol;
    private String strDlSlot;
    private String strUlSlot;
    private String strSelectSymbolComp;
    private String strPattern2Slot;
    private String strRadioFrequency;
    private String strSSBPeriodicity;
    private String strSSBFrequency;
    private String strUsedNTypePort;

    private String strTechMode;
    private String strSib1Mode;
    private String strLTESpecialSubFrameAssignment;
    private String strLTESubFrameAssignment;
    private String strLTEBandwidth;
    private String strSyncStatus;

    private String strPciMode;
    private String strPciValue;
    private int nAttenuation = -1;

    private String strLatitude;
    private String strLongitude;
    private String latAzimuth;
    private String latDeg;
    private String latMin;
    private String latSec;
    private String lonAzimuth;
    private String lonDeg;
    private String lonMin;
    private String lonSec;

    private String strAttenMode;

    private String strfirmwareVersion;
    private String strDateTime;

    private String strCenterFreq;
    private String strStartFreq;
    private String strStopFreq;
    private String strSpan;
    private String strRefLevel;
    private String strScaleDiv;
    private String strPreamp1;
    private String strPreamp2;
    private String strExtOffsetMode;
    private String strRBWMode;

    private String strRBW;
    private String strVBW;
    private String strVBWMode;

    private String strHold;

    private String strVBWRBW;

    private String strAutoPreamp;
    private String strSpanGate;

    private String strGatedSweep;
    private String strSelectGatedSweep;

    private String strAverage;

    private String strTimestamp;

    private String strSweepType;

    private String strExtOffset;

    private int m_nErrorCount = 0;

    public Trace parsing(String jsonObjRecv) {
        JSONObject jsonObj = null;

        Trace trace = new Trace();

        if (jsonObjRecv.contains("\\n") == true) {  // strip newlines embedded in the received text
            int idx = jsonObjRecv.indexOf("\\n");
            jsonObjRecv.matches(".*\\n");
            jsonObjRecv = jsonObjRecv.replaceAll("\\n", "");
        }

        String dataVersion = "";
        try{
            jsonObj = new JSONObject(jsonObjRecv);

            JSONObject jsonObj_inform = jsonObj.getJSONObject("information");
            strDateTime = jsonObj_inform.getString("datetime");
            if (jsonObj_inform.has("firmwareVersion"))  strfirmwareVersion = jsonObj_inform.getString("firmwareVersion");
            if (jsonObj_inform.has("dataVersion"))  dataVersion = jsonObj_inform.getString("dataVersion");
            else dataVersion = "1.0";

            float dataVersionValue = Float.parseFloat(dataVersion);

            strLatitude = jsonObj_inform.optString("latitude", "null");
            strLongitude = jsonObj_inform.optString("longitude", "null");
            trace.setNS(jsonObj_inform.optString("latAzimuth", "null"));
            trace.setLatDeg(jsonObj_inform.optString("latDeg", "null"));
            trace.setLatMin(jsonObj_inform.optString("latMin", "null"));
            trace.setLatSec(jsonObj_inform.optString("latSec", "null"));
            trace.setEW(jsonObj_inform.optString("lonAzimuth", "null"));
            trace.setLonDeg(jsonObj_inform.optString("lonDeg", "null"));
            trace.setLonMin(jsonObj_inform.optString("lonMin", "null"));
            trace.setLonSec(jsonObj_inform.optString("lonSec", "null"));
            strTimestamp = jsonObj_inform.getString("timestamp");

            if (dataVersionValue >= 1.1) {
                JSONObject jsonObj_config = jsonObj.getJSONObject("config");

                if (jsonObj_config.has("centerFrequency"))  trace.setCenterFreqStr(strCenterFreq = jsonObj_config.getString("centerFrequency"));
                if (jsonObj_config.has("startFrequency"))  trace.setStartFreqStr(strStartFreq = jsonObj_config.getString("startFrequency"));
                if (jsonObj_config.has("stopFrequency"))  trace.setStopFreqStr(strStopFreq = jsonObj_config.getString("stopFrequency"));
                if (jsonObj_config.has("spanFrequency"))  trace.setSpanStr(strSpan = jsonObj_config.getString("spanFrequency"));
                if (jsonObj_config.has("referenceLevel"))  trace.setReferenceLevel(strRefLevel= jsonObj_config.getString("referenceLevel"));
                if (jsonObj_config.has("scaleDivision"))  trace.setScale(strScaleDiv = jsonObj_config.getString("scaleDivision"));
                if (jsonObj_config.has("attenuationValue"))  trace.setAttenuation(nAttenuation = jsonObj_config.getInt("attenuationValue"));
                if (jsonObj_config.has("attenuationMode"))  strAttenMode = jsonObj_config.getString("attenuationMode");
                if (jsonObj_config.has("firstAmp"))  trace.setPreamp(strPreamp1= jsonObj_config.getString("firstAmp"));
                if (jsonObj_config.has("secondAmp"))  trace.setPreampSecond(strPreamp2 = jsonObj_config.getString("secondAmp"));
                if (jsonObj_config.has("externalOffset"))  strExtOffset = jsonObj_config.getString("externalOffset");
                if (jsonObj_config.has("externalOffsetMode"))  strExtOffsetMode = jsonObj_config.getString("externalOffsetMode");

                if (jsonObj_config.has("resolutionBandwidth"))  trace.setRBW(strRBW= jsonObj_config.getString("resolutionBandwidth"));
                if (jsonObj_config.has("videoBandwidth"))  trace.setVBW(strVBW = jsonObj_config.getString("videoBandwidth"));
                if (jsonObj_config.has("resolutionBandwidthMode"))  strRBWMode = jsonObj_config.getString("resolutionBandwidthMode");
                if (jsonObj_config.has("videoBandwidthMode"))  strVBWMode = jsonObj_config.getString("videoBandwidthMode");
                if (jsonObj_config.has("videoPerResolutionBandwidth"))  trace.setVBWRBW(strVBWRBW = jsonObj_config.getString("videoPerResolutionBandwidth"));
                if (jsonObj_config.has("average"))  strAverage = jsonObj_config.getString("average");
                if (jsonObj_config.has("typeSweepMode"))  strSweepType = jsonObj_config.getString("typeSweepMode");
                if (jsonObj_config.has("holdMeasure"))  strHold = jsonObj_config.getString("holdMeasure");
                if (jsonObj_config.has("modeGatedSweep"))  trace.setGatedSweepMode(strGatedSweep = jsonObj_config.getString("modeGatedSweep"));
                if (jsonObj_config.has("selectModeGatedSweep"))  trace.setselectModeGatedSweep(strSelectGatedSweep = jsonObj_config.getString("selectModeGatedSweep"));
                if (jsonObj_config.has("autoPreampMode"))  trace.setAutoPreamp(strAutoPreamp = jsonObj_config.getString("autoPreampMode"));
                if (jsonObj_config.has("spanFrequencyGATE"))  trace.setSpanGate(strSpanGate = jsonObj_config.getString("spanFrequencyGATE"));

                if (jsonObj_config.has("ssbBlockPattern"))  trace.setSSBBlockPattern(ssbBlockPattern = jsonObj_config.getString("ssbBlockPattern"));
                if (jsonObj_config.has("periodicity"))  trace.setSSBPeriodicity(strSSBPeriodicity = jsonObj_config.getString("periodicity"));
                if (jsonObj_config.has("syncSSBCenterFreq"))  trace.setSSBFrequency(strSSBFrequency = jsonObj_config.getString("syncSSBCenterFreq"));

                if (jsonObj_config.has("pciMode"))  trace.setPCIMode(strPciMode = jsonObj_config.getString("pciMode"));
                if (jsonObj_config.has("pciValue"))  trace.setPCIValue(strPciValue = jsonObj_config.getString("pciValue"));

                if (jsonObj_config.has("bandwidth"))  trace.setBandwidth(strBandwidth = jsonObj_config.getString("bandwidth"));
                if (jsonObj_config.has("syncGSCN"))  trace.setSyncGSCN(strSyncGSCN = jsonObj_config.getString("syncGSCN"));
                if (jsonObj_config.has("ssbSCS"))  trace.setSSBSCS(strSSBSCS = jsonObj_config.getString("ssbSCS"));
                if (jsonObj_config.has("freqRange"))  trace.setFrequencyRange(strFreqRange = jsonObj_config.getString("freqRange"));
                if (jsonObj_config.has("slotNo"))  trace.setSlotNo(strSlotNo = jsonObj_config.getString("slotNo"));
                if (jsonObj_config.has("startSymbolNo"))  trace.setStartSymbolNo(strStartSymbolNo = jsonObj_config.getString("startSymbolNo"));
                if (jsonObj_config.has("symbolWidth"))  trace.setSymbolWidth(strSymbolWidth = jsonObj_config.getString("symbolWidth"));
                if (jsonObj_config.has("dlSymbol"))  trace.setDlSymbol(strDlSymbol = jsonObj_config.getString("dlSymbol"));
                if (jsonObj_config.has("ulSymbol"))  trace.setUlSymbol(strUlSymbol = jsonObj_config.getString("ulSymbol"));
                if (jsonObj_config.has("dlSlot"))  trace.setDlSlot(strDlSlot = jsonObj_config.getString("dlSlot"));
                if (jsonObj_config.has("ulSlot"))  trace.setUlSlot(strUlSlot = jsonObj_config.getString("ulSlot"));
                if (jsonObj_config.has("selectSymbolPhaseComp"))  trace.setSelectSymbolComp(strSelectSymbolComp = jsonObj_config.getString("selectSymbolPhaseComp"));
                if (jsonObj_config.has("usedNTypePort"))  trace.setUsedNTypePort(strUsedNTypePort = jsonObj_config.getString("usedNTypePort"));
                if (jsonObj_config.has("radioFrequency"))  trace.setRadioFrequency(strRadioFrequency = jsonObj_config.getString("radioFrequency"));
                if (jsonObj_config.has("pattern2Slot"))  trace.setPattern2Slot(strPattern2Slot = jsonObj_config.getString("pattern2Slot"));
                if(jsonObj_config.has("techMode")) {
                    strTechMode = jsonObj_config.getString("techMode");
                    Log.d(TAG, "dataversion techMode = " + strTechMode);
                    trace.setTechMode(strTechMode);
                }

                if (jsonObj_config.has("sib1Mode"))  trace.setSib1Mode(strSib1Mode = jsonObj_config.getString("sib1Mode"));
                if (jsonObj_config.has("lteSpecialSubFrameAssignment"))  trace.setSpecialSubFrameAssignment(strLTESpecialSubFrameAssignment = jsonObj_config.getString("lteSpecialSubFrameAssignment"));
                if (jsonObj_config.has("lteSubFrameAssignment"))  trace.setSubFrameAssignment(strLTESubFrameAssignment = jsonObj_config.getString("lteSubFrameAssignment"));

                if (jsonObj_config.has("ltebandwidthEnum"))  {
                    strLTEBandwidth = jsonObj_config.getString("ltebandwidthEnum");
                    Log.d(TAG, "dataversion ltebandwidthEnum = " + strLTEBandwidth);
                    trace.setLTEBandwidth(strLTEBandwidth);
                }

                if (jsonObj_config.has("syncStatus"))  {
                    strSyncStatus = jsonObj_config.getString("syncStatus");
                    Log.d(TAG, "dataversion syncStatus = " + strSyncStatus);
                    trace.setSyncStatus(strSyncStatus);
                }
            }
        }
        catch(JSONException e) {
            Log.e("TraceJSONParser", "json config err = " + e.getMessage());
        }


        JSONArray ja = null;
        String strnum = "";
        try {
            if (dataVersion.equals("1.0")) {
                JSONObject jsonObj_results = jsonObj.getJSONArray("results").getJSONObject(0);

                if (jsonObj_results.has("centerFrequency"))  trace.setCenterFreqStr(strCenterFreq = jsonObj_results.getString("centerFrequency"));
                if (jsonObj_results.has("startFrequency"))  trace.setStartFreqStr(strStartFreq = jsonObj_results.getString("startFrequency"));
                if (jsonObj_results.has("stopFrequency"))  trace.setStopFreqStr(strStopFreq = jsonObj_results.getString("stopFrequency"));
                if (jsonObj_results.has("spanFrequency"))  trace.setSpanStr(strSpan = jsonObj_results.getString("spanFrequency"));
                if (jsonObj_results.has("referenceLevel"))  strRefLevel = jsonObj_results.getString("referenceLevel");
                if (jsonObj_results.has("scaleDivision"))  strScaleDiv = jsonObj_results.getString("scaleDivision");
                if (jsonObj_results.has("attenuationValue"))  trace.setAttenuation(nAttenuation = jsonObj_results.getInt("attenuationValue"));
                if (jsonObj_results.has("attenuationMode"))  strAttenMode = jsonObj_results.getString("attenuationMode");
                if (jsonObj_results.has("firstAmp"))  trace.setPreamp(strPreamp1 = jsonObj_results.getString("firstAmp"));
                if (jsonObj_results.has("externalOffset"))  strExtOffset = jsonObj_results.getString("externalOffset");
                if (jsonObj_results.has("externalOffsetMode") && jsonObj_results.has("resolutionBandwidth"))  trace.setRBW(strRBW= jsonObj_results.getString("resolutionBandwidth"));
                if (jsonObj_results.has("videoBandwidth"))  trace.setVBW(strVBW = jsonObj_results.getString("videoBandwidth"));
                if (jsonObj_results.has("resolutionBandwidthMode"))  strRBWMode = jsonObj_results.getString("resolutionBandwidthMode");
                if (jsonObj_results.has("videoBandwidthMode"))  strVBWMode = jsonObj_results.getString("videoBandwidthMode");
                if (jsonObj_results.has("videoPerResolutionBandwidth"))  strVBWRBW = jsonObj_results.getString("videoPerResolutionBandwidth");
                if (jsonObj_results.has("average"))  strAverage = jsonObj_results.getString("average");
                if (jsonObj_results.has("typeSweepMode"))  strSweepType = jsonObj_results.getString("typeSweepMode");
                if (jsonObj_results.has("holdMeasure"))  strHold = jsonObj_results.getString("holdMeasure");
                if (jsonObj_results.has("modeGatedSweep"))  strGatedSweep = jsonObj_results.getString("modeGatedSweep");

                if (jsonObj_results.has("length"))  strnum = jsonObj_results.getString("length");
                else strnum = "";
                Log.d(TAG, "trace length = " + strnum);
                jsonObj_results.getString("time");
                jsonObj_results.getString("unit");
                ja = jsonObj_results.getJSONArray("value");


                Log.d(TAG, "trace length2 = " + ja.length());
            }
            else {
                try {
                    JSONObject jsonObj_results = jsonObj.getJSONObject("results").getJSONArray("data").getJSONObject(0);

                    if (jsonObj_results.has("length"))  strnum = jsonObj_results.getString("length");
                    else strnum = "";
                    jsonObj_results.getString("time");
                    jsonObj_results.getString("unit");
                    try {
                        ja = jsonObj_results.getJSONArray("value");
                    } catch (JSONException e) {
                        // "value" may be sent as a String instead of a JSONArray
                        jsonObj_results.getString("value");
                        Log.e("TraceJSONParser", "json array exception = " + e.getMessage());
                        ja = null;
                    }
                } catch (Exception e) {
                    e.getMessage();
                    ja = null;
                }
            }
        }
        catch (JSONException e) {
            Log.e("TraceJSONParser", "json err = " + e.getMessage());
            return null;
        }

        if (strnum.equals("")) {
            Log.e(TAG, "json strnum exception = " + strnum);
            return null;
        }

        int slength = Integer.parseInt(strnum);

        if (ja == null) {
            Log.e(TAG, "json array is null");
            return null;
        }

        if (slength != ja.length()) {
            Log.d(TAG, "trace length result = " + ja.length());
            return null;
        }

        for (int i = 0; i < 501; i++) {
            try {
                String str = getOnlyDigits(ja.getString(i));
                try {
                    if (str.contains("\n") || str.contains("\r") || str.contains("#")) {
                        Log.d(TAG, "wrong data = " + str);

                        str = getOnlyDigits(str);
                        str = str.replaceAll(" ", "");
                        str = str.replaceAll("#", "");
                        str = str.replace("\u000B", "");
                        str = str.replace("\t", "");
                        Log.d(TAG, "fixed data = " + str);
                    }

                    str = str.replace("\u000B", "");    // ASCII code 11 (vertical tab)
                    str = str.replace("\t", "");


                    trace.addTdata(str);
                } catch (Exception e) {
                    Log.d(TAG, "parsing error = " + str + " / " + e.getMessage());
                }

            } catch (JSONException e) {
                Log.e(TAG, "result exception = " + e.toString() + " / " + e.getMessage());
                break;
            }
        }

        debugTrace = jsonObjRecv;
        return trace;
    }

    private static String getOnlyDigits(String s ) {
        Pattern pattern = Pattern.compile( "[^0-9-.]" );
        Matcher matcher = pattern.matcher( s );
        String number = matcher.replaceAll( "" );
        return number;
    }

    private static String getOnlyStrings(String s ) {
        Pattern pattern = Pattern.compile( "[^a-z A-Z]" );
        Matcher matcher = pattern.matcher( s );
        String number = matcher.replaceAll( "" );
        return number;
    }

    public String removeSpecialCharacter(String s) {
        String specialChar = "";
        if (s.contains("#")) {
            specialChar = s.replaceAll("#", "");
        }
        else    return s;

        return specialChar;
    }
}
