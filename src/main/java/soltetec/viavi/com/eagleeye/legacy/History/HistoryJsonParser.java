package soltetec.viavi.com.eagleeye.legacy.History;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryJsonParser {
    private String TAG = "HistoryJsonParser";
    private String strLatitude;
    private String strLongitude;
    private String strLowestFrequency;
    private String strUlChannelCenterFreq;
    private String strUlChannelBW;
    private String strTimestamp;
    private String strinteferenceEventName;
    private String strfirmwareVersion;

    //구현부
    public boolean parsing(String data) {
        JSONObject json = null;
        JSONArray jsonArray;
        if(data.contains("\\n")) {
            int nIndex = data.indexOf("\\n");

            data.matches(".*\\n");
            data = data.replace("\\n", "");
        }

        try {
            json = new JSONObject(data);
            if(json.has("interference_event_name")) {
                strinteferenceEventName = json.getString("interference_event_name");
            }
            Log.d(TAG, "json ien = " + strinteferenceEventName);

            if(json.has("ul_channel_center_freq_MHz")) {
                strfirmwareVersion = json.getString("ul_channel_center_freq_MHz");
            }

            String latitude = json.optString("latitude", "null");
            return true;

        } catch (JSONException e) {
            Log.e("TraceJSONParser", "json config err = " + e.getMessage());
            if (json == null) {
                return false;
            }
            try {
                JSONArray results = json.getJSONArray("results");
                JSONObject jsonObject = results.getJSONObject(0);
                String strnum;
                if(jsonObject.has("length")) {
                    strnum = jsonObject.getString("length");
                } else {
                    strnum = "";
                }
                Log.d(TAG, "trace length = " + strnum);
                String time = jsonObject.getString("time");
                String unit = jsonObject.getString("unit");
                jsonArray = jsonObject.getJSONArray("value");
                Log.d(TAG, "trace length2 = " + jsonArray.length());

                //1. data count(trace[501]).
                if(strnum.equals("")) {
                    Log.e(TAG, "json strnum exception = " + strnum);

                    return false;
                } else {
                    int nNum = Integer.parseInt(strnum);

                    if(nNum != jsonArray.length()) {
                        Log.d(TAG, "trace length result = " + jsonArray.length());
                        return false;
                    }

                }

                //2. jsonArray index 0 ~ 500
                for(int i = 0; i < 501; i++) {
                    try {
                        String retval = jsonArray.getString(i);
                        String fixedval = getOnlyDigits(retval);    //여기서 개행("\n") 문자열이 있나를 질문....

                        try {
                            if (fixedval.contains("\n")
                                    || fixedval.contains("\r")
                                    || fixedval.contains("#")) {
                                Log.d(TAG, "wrong data = " + fixedval);

                                fixedval = getOnlyDigits(fixedval);
                                fixedval = fixedval.replaceAll(" ", "");
                                fixedval = fixedval.replaceAll("#", "");
                                fixedval = fixedval.replace("\u000B", "");    //Vertical tab
                                fixedval = fixedval.replace("\t", "");    //Tab

                                Log.d(TAG, "fixed data = " + fixedval);
                            }

                            fixedval = fixedval.replace("\u000B", "");    //Vertical tab
                            fixedval = fixedval.replace("\t", "");    //Tab

                        } catch (Exception ex) {
                            Log.d(TAG, "parsing error = " + fixedval + " / " + ex.getMessage());
                        }

                    } catch (JSONException ex) {
                        Log.e("TraceJSONParser", "result exception = " + ex.toString() + " / " + ex.getMessage());
                        return true; //500개 이하라 해도 패스
                    }
                }
                return true;
            } catch (JSONException ex) {
                Log.e("TraceJSONParser", "json err = " + ex.getMessage());
                return false;
            }

        }

    }

    private static String getOnlyDigits(String s) {
        Pattern pattern = Pattern.compile("[^0-9-.]");	//소숫점과 음수를 위해 -와 .을 포함한다.
        Matcher matcher = pattern.matcher(s);
        String number = matcher.replaceAll("");
        return number;
    }

    private static String getOnlyStrings(String s) {
        Pattern pattern = Pattern.compile("[^a-z A-Z]");
        Matcher matcher = pattern.matcher(s);
        String number = matcher.replaceAll("");
        return number;
    }

    public String removeSpecialCharacter(String data) {
        String fixedString = data;
        if(data.contains("#")) {
            fixedString = data.replaceAll("#", "");
        }

        return fixedString;
    }

    public boolean parse(String data) {
        return true;
    }
}
