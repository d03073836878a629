/*
 * Writes a list of Tracelog points to two CSV files in a directory chosen at construction. The
 * results file gets one summary row per point and the trace file gets each point's full sample
 * list. Both writers emit the same seven header rows, taking center frequency and span from the
 * first point, then a heading row and one row per point numbered from 0. Each row is built as a
 * comma-joined string and split back into cells, so a value containing a comma spreads over
 * several cells. Each method returns true on success and false after logging any exception.
 */
package soltetec.viavi.com.eagleeye.GoTest;

import android.util.Log;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

public class WriteCSV {

    private String TAG = "EAGLEEYE_WriteCsv";

    /**
     * Both File objects are built before createNewFile runs, so they stay set even when creation
     * throws, and the write methods still try to open them.
     */
    File newcsvfile;
    File newcsvfile_trace;
    FileOutputStream fileos ;
    String FileName;


public WriteCSV(String filename, int nType) {


        try
        {
            Log.d(TAG,"Write XML");
            FileName = filename;
            String path = "";
            // nType 0 selects the save directory and 1 the config directory. Any other value
            // leaves the path empty, so the file names are used on their own.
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


           newcsvfile =  new File (path + FileName + "_Results.csv");
           newcsvfile_trace =  new File (path + FileName + "_Trace.csv");

            newcsvfile.createNewFile();
            newcsvfile_trace.createNewFile();
        }
        catch (IOException e)
        {
            Log.e("IOException", "exception in createNewFile() method");
        }

}

public boolean writeToCsv(List<Tracelog> TraArrays, int nFailCount, String limitlevel) {
            Log.d(TAG,"writeToCSV>>>>>>>>> CSV >> " + TraArrays.size());
            fileos = null;
            try
            {
                // Opening this stream truncates the results file. The rows are then written
                // through a separate FileWriter opened on the same path.
                fileos = new FileOutputStream(newcsvfile);

            }
            catch (FileNotFoundException e)
            {
                Log.e(TAG,"can't create FileOutputStream");
            }

            try {
                String csv = newcsvfile.toString();
                CSVWriter writer = new CSVWriter(new FileWriter(csv));

                /*
                CHECK !!! writer needs String array!!
                 */
                String strValue;
                String[] entries;
                String[] strDateTime;

                entries = "<Result> ".split(" ");
                writer.writeNext(entries);

                entries = "Spectrum Clearing".split(",");
                writer.writeNext(entries);

                // An empty list throws here; the exception is caught below and the method returns
                // false.
                strValue = EagleeyeUtils.convertToStringRepresentation(TraArrays.get(0).getCenterFreq(), true);
                entries = ("Center Frequency," + strValue).split(",");
                writer.writeNext(entries);

                strValue = EagleeyeUtils.convertToStringRepresentation(TraArrays.get(0).getSpan(), true);
                entries = ("Span Frequency," + strValue).split(",");
                writer.writeNext(entries);

                entries = ("Limit," + limitlevel).split(",");
                writer.writeNext(entries);

                entries = ("Total Dots," + TraArrays.size()).split(",");
                writer.writeNext(entries);

                entries = ("Failed Dots," + nFailCount).split(",");
                writer.writeNext(entries);

                entries = "Dot No.,Date,Time,Latitude,Longitude,Frequency,Max Power,Pass/Fail".split(",");
                writer.writeNext(entries);

                for(int i=0;i<TraArrays.size();i++) {

                    // A timestamp without a space makes strDateTime[1] throw, and the method
                    // returns false.
                    strDateTime = TraArrays.get(i).getTimestamp().split(" ");

                    // The trailing comma adds no cell because split drops trailing empty strings.
                    // Without commas inside the values, each row has eight cells matching the
                    // heading. A null decision is written as the text "null".
                    entries = (i + "," + strDateTime[0] + "," + strDateTime[1] +"," + TraArrays.get(i).getLatitude() + "," + TraArrays.get(i).getLongitude() + "," + TraArrays.get(i).getFrequency() + "," + TraArrays.get(i).getmMaxTraceData() + "," + TraArrays.get(i).getDecision() +  ",").split(",");
                    writer.writeNext(entries);
                }

                writer.close();
                return true;
            } catch (Exception e) {
                Log.e(TAG,"error occurred while creating csv file");
                Log.e(TAG,e.toString());
            }
        return false;
}


public boolean writeToTraceCsv(List<Tracelog> TraArrays, int nFailCount, String limitlevel) {
        Log.d(TAG,"writeToCSV>>>>>>>>> CSV >> " + TraArrays.size());
        fileos = null;

        String strTracePoint = "";
        // Builds "1,2,...,501," for the heading. After the split the trailing empty cell is
        // dropped, giving 5 fixed plus 501 numbered columns, 506 in all.
        for (int i=1; i<=501; i++) {
            strTracePoint = strTracePoint + i + ",";
        }

        try
        {
            fileos = new FileOutputStream(newcsvfile_trace);

        }
        catch (FileNotFoundException e)
        {
            Log.e(TAG,"can't create FileOutputStream");
        }

        try {
        String csv = newcsvfile_trace.toString();
        CSVWriter writer = new CSVWriter(new FileWriter(csv));

        String strValue;
        String[] entries;

        entries = "<Result> ".split(" ");
        writer.writeNext(entries);

        entries = "Spectrum Clearing".split(",");
        writer.writeNext(entries);

        strValue = EagleeyeUtils.convertToStringRepresentation(TraArrays.get(0).getCenterFreq(), true);
        entries = ("Center Frequency," + strValue).split(",");
        writer.writeNext(entries);

        strValue = EagleeyeUtils.convertToStringRepresentation(TraArrays.get(0).getSpan(), true);
        entries = ("Span Frequency," + strValue).split(",");
        writer.writeNext(entries);

        entries = ("Limit," + limitlevel).split(",");
        writer.writeNext(entries);

        entries = ("Total Dots," + TraArrays.size()).split(",");
        writer.writeNext(entries);

        entries = ("Failed Dots," + nFailCount).split(",");
        writer.writeNext(entries);

        entries = ("Dot No.,Latitude,Longitude,Frequency,Max Power," + strTracePoint).split(",");
        writer.writeNext(entries);


        for(int i=0;i<TraArrays.size();i++) {

            ArrayList<String> tData = new ArrayList<String>(TraArrays.get(i).getTdata());

            // Removes any "[" from the first sample and any "]" from the last before the list is
            // joined. An empty sample list, or a null first or last entry, throws here.
            String strTmp = tData.get(0);
            String strTraceTop = strTmp.replace("[","");
            tData.set(0, strTraceTop);
            strTmp = tData.get(tData.size() - 1);
            String strTraceBottom = strTmp.replace("]","");
            tData.set(tData.size() - 1, strTraceBottom);

            // tData.get(500) needs at least 501 samples; a shorter list throws and the method
            // returns false.
            Log.d(TAG,"trace 0 = " + tData.get(0) + " / 501 = " + tData.get(500));

            // ArrayList.toString joins the samples with ", " inside brackets, and the brackets are
            // stripped next. Because the row is then split on ",", every sample after the first
            // keeps a leading space; for example -80 and -81 become the cells "-80" and " -81".
            String strTrace = tData.toString();

            strTrace = strTrace.replace("[","");
            String strTraceData = strTrace.replace("]","");


            entries = (i + "," + TraArrays.get(i).getLatitude() + "," + TraArrays.get(i).getLongitude() + "," + TraArrays.get(i).getFrequency() + "," + TraArrays.get(i).getmMaxTraceData() + "," + strTraceData).split(",");
            writer.writeNext(entries);
        }

        writer.close();
        return true;
    } catch (Exception e) {
        Log.e(TAG,"error occurred while creating csv file");
        Log.e(TAG,e.toString());
    }
    return false;
}



}
