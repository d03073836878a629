/*
 * Writes a list of Tracelog measurement points to two CSV files that share a seven-row header. The
 * results file gets one row per point with index, date, time, position, frequency, max power and
 * decision. The trace file gets position, frequency, max power and 501 trace samples per point.
 * The constructor chooses the folder by measuremode, creates it, and creates both files. The write
 * methods then rewrite those files through the File fields. The first record supplies the header's
 * center frequency and span, so an empty list lands in the catch and returns false.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest;

import android.util.Log;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import soltetec.viavi.com.eagleeye.common.GoTest.Tracelog;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;

/*
 * To store measurement result into CSV
 */

public class WriteCSV {

    private String TAG = "EAGLEEYE_WriteCsv";

    FileOutputStream fileos;
    File newcsvfile;
    File newcsvfile_trace; //trace csv file
    String FileName;

    public WriteCSV(String FN, int measuremode) {

        try{

            Log.d("EAGLEEYE_WriteCsv", "Write XML");

            FileName = FN;
            String path = "";

            // Mode 0 writes to the save folder and mode 1 to the config folder; any other value
            // leaves path empty, so the files go to a path relative to the working directory.
            if (measuremode == 0) { //after measure
                path = EagleeyeUtils.PATH_EAGLE_SAVE;
            } else if (measuremode == 1) { //config

                path = EagleeyeUtils.PATH_EAGLE_CONFIG;
            }

            Log.d(TAG, "PATH = " + path);
            File dir2 = new File(path);
            if( !dir2.exists()) {
                dir2.mkdirs();
            }

            // No separator is inserted, so the folder constant must end with its own separator.
            newcsvfile  = new File(path +  FileName + "_Results" + ".csv");
            newcsvfile_trace  = new File(path +  FileName + "_Trace" + ".csv");
            // createNewFile leaves an existing file untouched; the write methods truncate it
            // later.
            newcsvfile.createNewFile();
            newcsvfile_trace.createNewFile();

        } catch (IOException e){
            // Failure is only logged, and the constructor still returns normally.
            Log.e("IOException", "exception in createNewFile() method");
        }
    }

    public boolean writeToCsv(List<Tracelog> traceLogs, int failedDots, String limit) {

        Log.d(TAG, "writeToCSV>>>>>>>>> CSV >> " + traceLogs.size());

        fileos = null;
        try {
            fileos = new FileOutputStream(newcsvfile);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "can't create FileOutputStream");
        }

        try{
            String csvFile = newcsvfile.toString();
            // FileWriter without the append flag truncates, so each call rewrites the whole
            // results file.
            CSVWriter csvtracewriter = new CSVWriter(new FileWriter(csvFile));

            // split drops the trailing empty string, so this row is the single cell "<Result>".
            csvtracewriter.writeNext("<Result> ".split(" "));
            csvtracewriter.writeNext("Spectrum Clearing".split(","));

            // get(0) on an empty list throws IndexOutOfBoundsException, which the catch below
            // turns into false.
            csvtracewriter.writeNext(("Center Frequency," + EagleeyeConvert.convertToStringRepresentation(traceLogs.get(0).getCenterFreq(), true)).split(","));
            csvtracewriter.writeNext(("Span Frequency," + EagleeyeConvert.convertToStringRepresentation(traceLogs.get(0).getSpan(), true)).split(","));
            csvtracewriter.writeNext(("Limit," + limit).split(","));
            csvtracewriter.writeNext(("Total Dots," + traceLogs.size()).split(","));
            csvtracewriter.writeNext(("Failed Dots," + failedDots).split(","));
            csvtracewriter.writeNext("Dot No.,Date,Time,Latitude,Longitude,Frequency,Max Power,Pass/Fail".split(","));

            String StrTmpTime[];

            // Each timestamp must hold a space: "day time" splits into ["day", "time"], while a
            // value with no space makes StrTmpTime[1] throw, and the whole call returns false.
            for (int i = 0; i < traceLogs.size() ; i++) {
                // timestamp is "date time"
                StrTmpTime = traceLogs.get(i).getTimestamp().split(" ");

                // The row is built as one comma string and then split, so the trailing comma adds
                // no empty cell, but a comma inside any value would shift the columns.
                csvtracewriter.writeNext((i + "," +
                        StrTmpTime[0] + "," +
                        StrTmpTime[1] + "," +
                        traceLogs.get(i).getLatitude() + "," +
                        traceLogs.get(i).getLongitude() + "," +
                        traceLogs.get(i).getFrequency() + "," +
                        traceLogs.get(i).getmMaxTraceData() + "," +
                        traceLogs.get(i).getDecision() + ","
                ).split(","));
            }

            csvtracewriter.close();

            return true;
        } catch (Exception e) {
            Log.e(TAG, "error occurred while creating csv file");
            Log.e(TAG, e.toString());
            return false;
        }
    }

    public boolean writeToTraceCsv(List<Tracelog> traceLogs, int failedDots, String limit) {

        Log.d(TAG, "writeToCSV>>>>>>>>> CSV >> " + traceLogs.size());

        fileos = null;
        String tmp = "";
        // Builds "1,2,...,501,", whose trailing comma split drops, giving 501 sample column names.
        for (int i = 1; i <= 501; i ++) {
            tmp += i + ",";
        }
        try {
            fileos = new FileOutputStream(newcsvfile_trace);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "can't create FileOutputStream");
        }

        try{
            String csvFileTrace = newcsvfile_trace.toString();
            CSVWriter csvtracewriter = new CSVWriter(new FileWriter(csvFileTrace));

            csvtracewriter.writeNext("<Result> ".split(" "));
            csvtracewriter.writeNext("Spectrum Clearing".split(","));

            csvtracewriter.writeNext(("Center Frequency," + EagleeyeConvert.convertToStringRepresentation(traceLogs.get(0).getCenterFreq(), true)).split(","));
            csvtracewriter.writeNext(("Span Frequency," + EagleeyeConvert.convertToStringRepresentation(traceLogs.get(0).getSpan(), true)).split(","));
            csvtracewriter.writeNext(("Limit," + limit).split(","));
            csvtracewriter.writeNext(("Total Dots," + traceLogs.size()).split(","));
            csvtracewriter.writeNext(("Failed Dots," + failedDots).split(","));
            csvtracewriter.writeNext(("Dot No.,Latitude,Longitude,Frequency,Max Power,"+ tmp).split(","));

            for (int i = 0; i < traceLogs.size() ; i++) {
                // Copies the record's list so the bracket stripping below leaves the record's data
                // unchanged.
                List<String> tracetmp = new ArrayList<>(traceLogs.get(i).getTdata());;
                tracetmp.set(0, tracetmp.get(0).replace("[","")); //remove first [
                String tracetmp_last = tracetmp.get(tracetmp.size()-1).replace("]","");
                tracetmp.set(tracetmp.size()-1, tracetmp_last); //remove last ]
                // get(500) requires at least 501 samples; a shorter list throws, and the call
                // returns false.
                Log.d(TAG, "trace 0 = " + tracetmp.get(0) + " / 501 = " + tracetmp.get(500));
                // toString joins with ", ", so after splitting on commas every sample but the
                // first keeps a leading space: [a, b] becomes cells "a" and " b".
                String tdata = tracetmp.toString();
                tdata = tdata.replace("[","");
                tdata = tdata.replace("]","");

                csvtracewriter.writeNext((i + "," +
                        traceLogs.get(i).getLatitude() + "," +
                        traceLogs.get(i).getLongitude() + "," +
                        traceLogs.get(i).getFrequency() + "," +
                        traceLogs.get(i).getmMaxTraceData() + "," +
                        tdata
                ).split(","));
            }

            csvtracewriter.close();

            return true;
        } catch (Exception e) {
            Log.e(TAG, "error occurred while creating csv file");
            Log.e(TAG, e.toString());
            return false;
        }
    }
}
