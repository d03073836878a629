/*
 * Exports measurement points to one file, named from the given base name plus .json, in the save
 * or config directory chosen at construction. writeToJSON appends a single line holding a JSON
 * object with a TraceResult array built from Tracelog points. writeToFullXml truncates the same
 * file and writes Trace points as an indented XML document. Both methods read every point's
 * LatLng, so it must be set on each element, and both return true on success and false after
 * logging the failure.
 */
package soltetec.viavi.com.eagleeye.GoTest;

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

import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class WriteJson {

    private String TAG = "EAGLEEYE_WriteJson";

    File newfile;
    FileOutputStream fileos ;
    String FileName;

    private LatLng mSuspectedAreaLocation;

    public WriteJson(String filename, int nType)
{
        try
        {
            Log.d(TAG,"Write JSON");
            FileName = filename;
            String path = "";
            if (nType == 0) {
                path = EagleeyeUtils.PATH_EAGLE_SAVE;
            } else if (nType == 1) {
                path = EagleeyeUtils.PATH_EAGLE_CONFIG;
            }

            Log.d(TAG,"PATH = " + path);
            File dir = new File (path);
            if (!dir.exists())
            {
                dir.mkdirs();
            }


           // The File object exists before createNewFile runs, so the write methods can still use
           // it when creation throws.
           newfile =  new File (path + FileName + ".json");

            newfile.createNewFile();
        }
        catch (IOException e)
        {
            Log.e("IOException", "exception in createNewFile() method");
        }

}
    public void setSuspectedLocation(LatLng mLoc)
    {
        mSuspectedAreaLocation = mLoc;
    }

    public boolean writeToJSON(List<Tracelog> TraArrays, List<CellSiteData> cellSiteArray, int measuremode, String reflevel, String scale) {
        Log.d(TAG,"writeToJSON>>>>>>>>> JSON >> " + TraArrays.size());

        fileos = null;
        BufferedWriter  jsonWriter = null;
        try
        {
            // The FileWriter opens in append mode, so each call adds one more line instead of
            // replacing the file. A file written by several calls therefore holds one JSON object
            // per line rather than a single JSON document.
            jsonWriter = new BufferedWriter(new FileWriter(newfile, true));

        }
        catch (FileNotFoundException e)
        {
            Log.e(TAG,"can't create FileOutputStream");
        } catch (IOException e) {
            Log.e(TAG,"can't create BufferedWriter");
        }
        // Either catch above leaves jsonWriter null; returning here keeps the write below from
        // dereferencing it.
        if (jsonWriter == null) {
            return false;
        }
        try
        {

            JSONObject jObject = new JSONObject();
            JSONObject tArray = new JSONObject();
            JSONObject cArray = new JSONObject();
            JSONObject result = new JSONObject();
            JSONArray jArray = new JSONArray();


            for(int i=0; i<10;i++) {
            }


            for (int i = 0; i < TraArrays.size(); i++) {
                // Each point becomes {"Result":{...}} with every value turned into a string. A
                // frequency of 3500 is stored as "3500", but center frequency and span pass
                // through float first, so 3500 appears as "3500.0". A null timestamp becomes
                // "null".
                result = new JSONObject();
                jObject = new JSONObject();
                result.put("Lat", String.valueOf(TraArrays.get(i).getLatLng().latitude));
                result.put("Lon", String.valueOf(TraArrays.get(i).getLatLng().longitude));
                result.put("Frequency", String.valueOf(TraArrays.get(i).getFrequency()));
                result.put("RSSI", String.valueOf(TraArrays.get(i).getmMaxTraceData()));
                result.put("CenterFreq", String.valueOf(TraArrays.get(i).getCenterFreq()));
                result.put("Span", String.valueOf(TraArrays.get(i).getSpan()));
                result.put("Time", String.valueOf(TraArrays.get(i).getTimestamp()));

                jObject.put("Result",result);
                jArray.put(jObject);


            }

            // The whole array goes out on one line followed by a newline, and closing the writer
            // flushes it to the file.
            tArray.put("TraceResult", jArray);
            jsonWriter.write(tArray.toString());
            jsonWriter.newLine();
            jsonWriter.close();

            return true;
        }
        catch (JSONException e) {
            Log.d(TAG,"json error = " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG,"can't create BufferedWriter");
        }
            return false;
}


    public boolean writeToFullXml(List<Trace> TraArrays, int measuremode, String reflevel, String scale) {
        Log.d(TAG, "writeToXml>>>>>>>>> XML >> " + TraArrays.size());

        fileos = null;
        try {
            // Opening the stream without append truncates the .json file, replacing anything that
            // earlier writeToJSON calls appended.
            fileos = new FileOutputStream(newfile);

        } catch (FileNotFoundException e) {
            Log.e(TAG, "can't create FileOutputStream");
        }

        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(fileos, "UTF-8");
            // The second argument marks the document standalone in the XML declaration.
            // Indentation is switched on straight after, before the first tag is written.
            serializer.startDocument(null, Boolean.valueOf(true));
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "TraceResult");

            serializer.startTag(null, "MeasureMode");
            serializer.text(String.valueOf(measuremode));
            serializer.endTag(null, "MeasureMode");

            serializer.startTag(null, "RefLevel");
            serializer.text(reflevel);
            serializer.endTag(null, "RefLevel");

            serializer.startTag(null, "Scale");
            serializer.text(scale);
            serializer.endTag(null, "Scale");

            for (int i = 0; i < TraArrays.size(); i++) {
                serializer.startTag(null, "Result");

                serializer.startTag(null, "Lat");
                serializer.text(String.valueOf(TraArrays.get(i).getLatLng().latitude));
                serializer.endTag(null, "Lat");

                serializer.startTag(null, "Lon");
                serializer.text(String.valueOf(TraArrays.get(i).getLatLng().longitude));
                serializer.endTag(null, "Lon");

                serializer.startTag(null, "Frequency");
                serializer.text(String.valueOf(TraArrays.get(i).getFrequency()));
                serializer.endTag(null, "Frequency");

                serializer.startTag(null, "RSSI");
                serializer.text(String.valueOf(TraArrays.get(i).getmMaxTraceData()));
                serializer.endTag(null, "RSSI");

                serializer.startTag(null, "TraData");
                // The sample collection is written through String.valueOf as a single text node,
                // not as one element per sample.
                serializer.text(String.valueOf(TraArrays.get(i).getTdata()));
                serializer.endTag(null, "TraData");

                serializer.startTag(null, "CenterFreq");
                serializer.text(String.valueOf(TraArrays.get(i).getCenterFreq()));
                serializer.endTag(null, "CenterFreq");

                serializer.startTag(null, "Span");
                serializer.text(String.valueOf(TraArrays.get(i).getSpan()));
                serializer.endTag(null, "Span");

                serializer.startTag(null, "Time");
                serializer.text(String.valueOf(TraArrays.get(i).getTimestamp()));
                serializer.endTag(null, "Time");

                serializer.endTag(null, "Result");
                Log.d(TAG,"writee #2 >> [" + (i + 1) + "] " + String.valueOf(TraArrays.get(i).getLatLng().latitude) + "\t / " +String.valueOf(TraArrays.get(i).getLatLng().longitude) + "\t , " + String.valueOf(TraArrays.get(i).getmMaxTraceData()));

            }

            serializer.endTag(null, "TraceResult");
            serializer.endDocument();

            // flush pushes the serializer's buffered output into fileos; without it, closing the
            // stream could leave the end of the document unwritten.
            serializer.flush();

            fileos.close();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "error occurred while creating xml file");
            Log.e(TAG, e.toString());
        }

        return false;
    }


}
