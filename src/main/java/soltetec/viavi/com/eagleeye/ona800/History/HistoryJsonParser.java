package soltetec.viavi.com.eagleeye.ona800.History;

import android.util.Log;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryJsonParser {

    private String TAG = "HistoryJsonParser";

    private String strinteferenceEventName;
    private String strLatitude;
    private String strTimestamp;
    private String strfirmwareVersion;
    private String strLongitude;
    private String strUlChannelBW;
    private String strUlChannelCenterFreq;
    private String strLowestFrequency;

    public boolean parsing(String strData)
    {
        JSONObject jObj = null;
        if( strData.contains("\\n") ) {
            int cluster = strData.indexOf("\\n");
            boolean result = strData.matches(".*\\n");
            strData = strData.replace("\\n", "");
        }
        try {
            jObj = new JSONObject(strData);

            if (jObj.has("interference_event_name")) {
                strinteferenceEventName = jObj.getString("interference_event_name");
            }
            Log.d(TAG, "json ien = " + strinteferenceEventName);
            if (jObj.has("ul_channel_center_freq_MHz")) {
                strfirmwareVersion = jObj.getString("ul_channel_center_freq_MHz");
            }

            String latitude = jObj.optString("latitude", "null");

            return true;
        }
        catch (JSONException e) {
            Log.e("TraceJSONParser", "json config err = " + e.getMessage());
        }
        // the data could not be parsed as a JSON object at all
        if (jObj == null) {
            return false;
        }
        try {
            JSONObject Object = jObj;
            JSONArray jArray = Object.getJSONArray("results");

            JSONObject obj;

            String strnum = "";

            obj = jArray.getJSONObject(0);
            if (obj.has("length")) {
                strnum = obj.getString("length");
            }
            Log.d(TAG, "trace length = " + strnum);
            obj.getString("time");
            obj.getString("unit");
            jArray = obj.getJSONArray("value");

            int maxTraceLength = 501;

            Log.d(TAG, "trace length2 = " + jArray.length());
            if (strnum.equals("")) {
                Log.e(TAG, "json strnum exception = " + strnum);
                return false;
            }

            if ( Integer.parseInt(strnum) != jArray.length() ) {
                Log.d(TAG, "trace length result = " + jArray.length());
                return false;
            }

            for(int i=0; i < maxTraceLength; i++) {
                try {
                    String temp = getOnlyDigits(jArray.getString(i));

                    try {
                        if (temp.contains("\n") || temp.contains("\r") || temp.contains("#")) {
                            Log.d(TAG, "wrong data = " + temp);
                            temp = getOnlyDigits(temp);
                            temp = temp.replaceAll(" ", "");
                            temp = temp.replaceAll("#", "");
                            temp = temp.replace("\u000B", "");
                            temp = temp.replace("\t", "");
                            Log.d(TAG, "fixed data = " + temp);
                        }

                        temp = temp.replace("\u000B", "");
                        temp = temp.replace("\t", "");
                    } catch (Exception e) {
                        Log.d(TAG, "parsing error = " + temp + " / " + e.getMessage());
                    }
                } catch (JSONException err) {
                    Log.e("TraceJSONParser", "result exception = " + err.toString() + " / " + err.getMessage());
                    return true;
                }
            }
        } catch (JSONException err) {
            Log.e("TraceJSONParser", "json err = " + err.getMessage());
            return false;
        }

        return true;
    }

    private static String getOnlyDigits(String s)
    {
        java.util.regex.Pattern pattern = Pattern.compile("[^0-9-.]");
        java.util.regex.Matcher matcher = pattern.matcher(s);
        String number = matcher.replaceAll("");
        return number;
    }

    private static String getOnlyStrings(String s)
    {
        java.util.regex.Pattern pattern = Pattern.compile("[^a-z A-Z]");
        java.util.regex.Matcher matcher = pattern.matcher(s);
        String charString = matcher.replaceAll("");
        return charString;
    }

    public String removeSpecialCharacter(String inputData) {
        String strmessage = "#";
        String modifiedData = inputData;
        if (inputData.contains(strmessage)) {
            modifiedData = inputData.replaceAll("#", "");
        }
        return modifiedData;
    }

    public boolean parse(String value) {

        return true;
    }
}
