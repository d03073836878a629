/*
 * Writes measurement points to one file, path + FN + ".json", created by the constructor in a
 * folder chosen by measuremode. writeToJSON appends a single-line JSON object holding one Result
 * entry per Tracelog, so repeated calls add one line each. writeToFullXml instead truncates the
 * same file and writes an indented XML document with the mode, reference level, scale and one
 * Result element per Trace, including its sample list. Both methods log failures and return false
 * rather than throwing checked exceptions.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest;

import android.util.Log;
import android.util.Xml;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import soltetec.viavi.com.eagleeye.common.GoTest.Tracelog;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/*
 * To store measurement result into JSON
 */

public class WriteJson {

    private String TAG = "EAGLEEYE_WriteJson";

    FileOutputStream fileos;
    File newfile;
    String FileName;
    private LatLng mSuspectedAreaLocation;

    public WriteJson(String FN, int measuremode) {

        try{

            Log.d("EAGLEEYE_WriteJson", "Write JSON");

            FileName = FN;
            String path = "";

            // Mode 0 selects the save folder and mode 1 the config folder; other values leave path
            // empty.
            if (measuremode == 0) { //after measure
                path = EagleeyeUtils.PATH_EAGLE_SAVE;
            } else if (measuremode == 1) { //config
                path = EagleeyeUtils.PATH_EAGLE_CONFIG;
            }
            Log.d(TAG, "PATH = " + path);
            File dir2 = new File(path);
            if (!dir2.exists()) {
                dir2.mkdirs();
            }

            newfile = new File(path + FileName + ".json");
            // createNewFile leaves an existing file as it is, and the content is kept until a
            // writer truncates it.
            newfile.createNewFile();

        } catch (IOException e){
            Log.e("IOException", "exception in createNewFile() method");
        }
    }

    public void setSuspectedLocation(LatLng latLng) {
        mSuspectedAreaLocation = latLng;
    }

    public boolean writeToJSON(List<Tracelog> traceLogs, List<CellSiteData> cellSiteDataArray, int measuremode, String RefLevel, String Scale) {
        Log.d(TAG, "writeToJSON>>>>>>>>> JSON >> " + traceLogs.size());

        BufferedWriter bufferedWriter = null;
        fileos = null;
        try {
            File test = newfile;
            // Opens in append mode, so earlier content stays and this call adds a line after it.
            bufferedWriter = new BufferedWriter(new FileWriter(test, true));
        } catch (FileNotFoundException e){
            Log.e(TAG, "can't create FileOutputStream");
            return false;
        } catch (IOException e) {
            Log.e(TAG, "can't create BufferedWriter");
            return false;
        }

        try {
            // Output shape: {"TraceResult":[{"Result":{"Lat":"...",...}}, ...]}, with every value
            // stored as a string.
            JSONObject Tracelog = new JSONObject();
            JSONObject Results = new JSONObject();
            JSONObject Results_getMaxResult = new JSONObject();
            JSONObject result = new JSONObject();
            JSONArray trace = new JSONArray();

            for (int i = 0; i < 10; i ++) {
            }

            for (int i = 0; i < traceLogs.size(); i ++) {
                // New objects each pass, so every array element is a separate entry rather than
                // many references to one object.
                result = new JSONObject();
                Tracelog = new JSONObject();
                // Each Tracelog needs a non-null LatLng; a NullPointerException is not one of the
                // caught types, so it reaches the caller.
                result.put("Lat", String.valueOf(traceLogs.get(i).getLatLng().latitude));
                result.put("Lon", String.valueOf(traceLogs.get(i).getLatLng().longitude));
                result.put("Frequency", String.valueOf(traceLogs.get(i).getFrequency()));
                result.put("RSSI", String.valueOf(traceLogs.get(i).getmMaxTraceData()));
                result.put("CenterFreq", String.valueOf(traceLogs.get(i).getCenterFreq()));
                result.put("Span", String.valueOf(traceLogs.get(i).getSpan()));
                result.put("Time", String.valueOf(traceLogs.get(i).getTimestamp()));

                Tracelog.put("Result", result);

                trace.put(Tracelog);
            }

            Results.put("TraceResult", trace);

            // The whole array goes out as one line followed by a newline, so the appended file
            // holds one JSON object per line.
            bufferedWriter.write(Results.toString());
            bufferedWriter.newLine();
            bufferedWriter.close();

            return true;

        } catch (JSONException e) {
            Log.d(TAG,"json error = "+e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "can't create BufferedWriter");
        }

        // Reached only after a JSONException or IOException has been logged.
        return false;
    }

    public boolean writeToFullXml(List<Trace> traces, int measuremode, String RefLevel, String Scale) {
        Log.d(TAG, "writeToXml>>>>>>>>> XML >> " + traces.size());

        fileos = null;
        try {
            // FileOutputStream without append truncates, so this replaces whatever the file held,
            // including earlier JSON lines.
            fileos = new FileOutputStream(newfile);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "can't create FileOutputStream");
        }

        XmlSerializer serializer = Xml.newSerializer();
        try{
            serializer.setOutput(fileos, "UTF-8");
            // Declares UTF-8 encoding and standalone="yes" in the XML prolog.
            serializer.startDocument(null, Boolean.valueOf(true));
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null,"TraceResult");//the root node
            serializer.startTag(null,"MeasureMode");
            serializer.text(String.valueOf(measuremode));
            serializer.endTag(null,"MeasureMode");
            serializer.startTag(null,"RefLevel");
            serializer.text(RefLevel);
            serializer.endTag(null,"RefLevel");
            serializer.startTag(null,"Scale");
            serializer.text(Scale);
            serializer.endTag(null,"Scale");
            for (int i = 0; i < traces.size(); i ++) {
                serializer.startTag(null, "Result");
                serializer.startTag(null, "Lat");
                serializer.text(String.valueOf(traces.get(i).getLatLng().latitude));
                serializer.endTag(null, "Lat");
                serializer.startTag(null, "Lon");
                serializer.text(String.valueOf(traces.get(i).getLatLng().longitude));
                serializer.endTag(null, "Lon");
                serializer.startTag(null, "Frequency");
                serializer.text(String.valueOf(traces.get(i).getFrequency()));
                serializer.endTag(null, "Frequency");
                serializer.startTag(null, "RSSI");
                serializer.text(String.valueOf(traces.get(i).getmMaxTraceData()));
                serializer.endTag(null, "RSSI");
                serializer.startTag(null, "TraData");
                // The sample list is written through List.toString, as "[a, b, ...]".
                serializer.text(String.valueOf(traces.get(i).getTdata()));
                serializer.endTag(null, "TraData");
                serializer.startTag(null, "CenterFreq");
                serializer.text(String.valueOf(traces.get(i).getCenterFreq()));
                serializer.endTag(null, "CenterFreq");
                serializer.startTag(null, "Span");
                serializer.text(String.valueOf(traces.get(i).getSpan()));
                serializer.endTag(null, "Span");
                serializer.startTag(null, "Time");
                serializer.text(String.valueOf(traces.get(i).getTimestamp()));
                serializer.endTag(null, "Time");
                serializer.endTag(null, "Result");

                Log.d(TAG, "writee #2 >> [" + (i + 1) + "] " + String.valueOf(traces.get(i).getLatLng().latitude) + "\t / " + String.valueOf(traces.get(i).getLatLng().longitude) + "\t , " + String.valueOf(traces.get(i).getmMaxTraceData()));
            }
            serializer.endTag(null,"TraceResult");
            serializer.endDocument();
            // flush pushes the serializer's buffered output into fileos before the stream is
            // closed.
            serializer.flush();
            fileos.close();

            return true;

        } catch (Exception e) {
            Log.e(TAG, "error occurred while creating xml file");
            Log.e(TAG, e.toString());
            return false;
        }
    }
}
