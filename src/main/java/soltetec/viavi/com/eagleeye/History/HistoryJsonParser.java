package soltetec.viavi.com.eagleeye.History;

import android.util.Log;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryJsonParser {

    private String TAG = HistoryJsonParser.class.getSimpleName();

    private String strinteferenceEventName;
    private String strfirmwareVersion;
    private String strLatitude;
    private String strLongitude;
    private String strTimestamp;
    private String strUlChannelCenterFreq;
    private String strUlChannelBW;
    private String strLowestFrequency;

    public boolean parse(String filePathnName)
    {
        boolean parsing_result = true;
        return parsing_result;
    }

    public boolean parsing(String tv) {

        JSONObject jsonObj = null;

        StringBuffer TraceData = new StringBuffer();

        if(tv.contains("\\n"))
        {
            int startpoint = tv.indexOf("\\n");
            tv.matches(".*\\n");
            tv = tv.replace("\\n", "");
        }
        try {
            jsonObj = new JSONObject(tv);

            if(jsonObj.has("interference_event_name"))
                strinteferenceEventName = jsonObj.getString("interference_event_name");

            Log.d(TAG, "json ien = "+strinteferenceEventName);

            if(jsonObj.has("ul_channel_center_freq_MHz"))
                strfirmwareVersion = jsonObj.getString("ul_channel_center_freq_MHz");

            strLatitude = jsonObj.optString("latitude", "null");
            strLongitude = jsonObj.optString("longitude", "null");

            Log.d(TAG, "parsing result >> strLatitude : " + strLatitude);
            Log.d(TAG, "parsing result >> strLongitude : " + strLongitude);

            //Time stamp
            strTimestamp = jsonObj.getString("timestamp");

            //information
            JSONObject json_info = jsonObj.getJSONObject("config");

        } catch (JSONException e){
            Log.e("TraceJSONParser", "json config err = "+e.getMessage());
            if (jsonObj == null)
                return false;
        }

        try {
            String strnum = "";
            JSONArray traceResult = jsonObj.getJSONArray("results");

            // Traces
            JSONObject json_resultValue = traceResult.getJSONObject(0);
            if(json_resultValue.has("length"))
                strnum = json_resultValue.getString("length");

            Log.d(TAG, "trace length = "+strnum);
            String strTime = json_resultValue.getString("time");
            String strUnit = json_resultValue.getString("unit");
            JSONArray mArray = json_resultValue.getJSONArray("value");
            Log.d(TAG, "trace length2 = "+mArray.length());

            if(strnum.equals(""))
            {
                Log.e(TAG, "json strnum exception = "+strnum);
                return false;
            }
            else if (Integer.parseInt(strnum) != mArray.length())
            {
                Log.d(TAG, "trace length result = "+mArray.length());
                return false;
            }
            else {
                // Check the first 501 trace points; stop at the first unreadable one
                for (int j = 0; j < 501; j++)
                {
                    try {
                        String datastr = mArray.getString(j);

                        datastr = getOnlyDigits(datastr);

                        try {
                            if(datastr.contains("\n") || datastr.contains("\r") || datastr.contains("#"))
                            {
                                Log.d(TAG, "wrong data = "+ datastr);
                                datastr = getOnlyDigits(datastr);
                                datastr = datastr.replaceAll(" ", "");
                                datastr = datastr.replaceAll("#", "");
                                datastr = datastr.replace("\u000B", ""); //Vertical tab
                                datastr = datastr.replace("\t", "");
                                Log.d(TAG, "fixed data = "+ datastr);
                            }

                            datastr = datastr.replace("\u000B", ""); //Vertical tab
                            datastr.replace("\t", "");
                        }catch (Exception e){
                            Log.d(TAG, "parsing error = "+ datastr+" / "+e.getMessage());
                        }
                    }catch(JSONException e)
                    {
                        Log.e("TraceJSONParser", "result exception = "+ e.toString()+" / "+e.getMessage());
                        break;
                    }
                }
            }
        } catch (JSONException e)
        {
            Log.e("TraceJSONParser", "json err = "+e.getMessage());
            return false;
        }

        return true;
    }

    private static String getOnlyDigits(String s) {
        Pattern pattern = Pattern.compile("[^0-9-.]");
        String number = pattern.matcher(s).replaceAll("");
        return number;
    }

    private static String getOnlyStrings(String s) {
        Pattern pattern = Pattern.compile("[^a-z A-Z]");
        String number = pattern.matcher(s).replaceAll("");
        return number;
    }

    public String removeSpecialCharacter(String s)
    {
        String str ="";
        if(s.contains("#"))
        {
             str = s.replaceAll("#", "");
        }
        else
            str = s;

       return str;
    }
}
