/*
 * Saves a run of Tracelog points as two CSV files in a directory chosen by the save type. The
 * constructor resolves and creates that directory and builds the file names. writeToCsv and
 * writeToTraceCsv each open their own file, write the same summary block through writeSummary,
 * then a header row and one row per point. If the constructor returned early, both files stay
 * null. openWriter then throws, and each write method catches it and returns false.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.util.Log;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import soltetec.viavi.com.eagleeye.common.GoTest.Tracelog;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;

/**
 * Writes a finished Spectrum Clearing measurement to two CSV files: a one-row-per-point
 * Results file and a one-row-per-point Trace file holding every captured trace sample.
 */
public class WriteCSV
{
    private static final String TAG = "eagleeye.ona800.GoTest.WriteCSV";

    /**
     * Only these two values are accepted by pathFor; any other type leaves both output files null.
     */
    public static final int TYPE_SAVE = 0;
    public static final int TYPE_CONFIG = 1;

    /**
     * Both files stay null when the constructor returns early; openWriter turns that into an
     * IOException.
     */
    private File newcsvfile;        /* results: one row per point */
    private File newcsvfile_trace;  /* trace: one row per point, one column per sample */

    public WriteCSV(String filename, int type)
    {
        String path = pathFor(type);
        if (path == null)
        {
            Log.e(TAG, "unknown save type " + type + ", nothing will be written");
            return;
        }

        File directory = new File(path);
        // The exists check comes first because mkdirs returns false for a directory that is
        // already there, which would otherwise be logged as a failure.
        if (!directory.exists() && !directory.mkdirs())
        {
            Log.e(TAG, "could not create " + path);
            return;
        }

        // For example, filename "run1" yields run1_Results.csv and run1_Trace.csv side by side in
        // the same directory.
        newcsvfile = new File(directory, filename + "_Results.csv");
        newcsvfile_trace = new File(directory, filename + "_Trace.csv");
        Log.d(TAG, "writing to " + newcsvfile + " and " + newcsvfile_trace);
    }

    /*
     * Directory for a save type; null for anything else.
     */
    private static String pathFor(int type)
    {
        switch (type)
        {
            case TYPE_SAVE:
                return EagleeyeUtils.PATH_EAGLE_SAVE;

            case TYPE_CONFIG:
                return EagleeyeUtils.PATH_EAGLE_CONFIG;

            default:
                return null;
        }
    }

    /**
     * Returns true only after every row is written and the file is closed. It returns false for an
     * empty list or any exception. measurement must not be null, since isEmpty is called before
     * the try.
     */
    public boolean writeToCsv(List<Tracelog> measurement, int nFailedDotNumber,
                              String strLimit)
    {
        // This check is needed because writeSummary reads element 0 unconditionally.
        if (measurement.isEmpty())
        {
            Log.e(TAG, "nothing to write, the measurement is empty");
            return false;
        }

        /*
         * The writer is closed on every exit path.
         */
        try (CSVWriter writer = openWriter(newcsvfile))
        {
            // The seven summary rows come before the column header, so anyone reading the file
            // must skip them to reach the table.
            writeSummary(writer, measurement, nFailedDotNumber, strLimit);

            writer.writeNext(new String[]{
                    "Dot No.", "Date", "Time", "Latitude", "Longitude", "Frequency",
                    "Max Power", "Pass/Fail"});

            // Dot No. is the zero-based list index, so the third point is written as "2".
            for (int nIndex = 0; nIndex < measurement.size(); nIndex++)
            {
                Tracelog log = measurement.get(nIndex);

                /* the timestamp is split into the Date and Time columns */
                String[] dateTime = splitTimestamp(log.getTimestamp());

                writer.writeNext(new String[]{
                        String.valueOf(nIndex), dateTime[0], dateTime[1],
                        String.valueOf(log.getLatitude()), String.valueOf(log.getLongitude()),
                        String.valueOf(log.getFrequency()),
                        String.valueOf(log.getmMaxTraceData()), log.getDecision()});
            }

            Log.d(TAG, "wrote " + measurement.size() + " points to " + newcsvfile);
            // The writer closes before this value is returned; an exception thrown while closing
            // reaches the catch and makes the result false.
            return true;
        }
        catch (Exception e)
        {
            Log.e(TAG, "could not write " + newcsvfile, e);
            return false;
        }
    }

    /**
     * Same contract as writeToCsv, but each row carries the raw trace samples instead of date,
     * time and decision.
     */
    public boolean writeToTraceCsv(List<Tracelog> measurement, int nFailedDotNumber,
                                   String strLimit)
    {
        if (measurement.isEmpty())
        {
            Log.e(TAG, "nothing to write, the measurement is empty");
            return false;
        }

        try (CSVWriter writer = openWriter(newcsvfile_trace))
        {
            writeSummary(writer, measurement, nFailedDotNumber, strLimit);

            /* one column per trace sample, as many as the first point carries */
            int nNumberOfColumn = measurement.get(0).getTdata().size();

            // Five fixed columns are followed by numbered sample columns; with three samples the
            // header ends in "Max Power", "1", "2", "3".
            List<String> strArrData = new ArrayList<>(Arrays.asList(
                    "Dot No.", "Latitude", "Longitude", "Frequency", "Max Power"));
            for (int nIndex = 1; nIndex <= nNumberOfColumn; nIndex++)
            {
                strArrData.add(String.valueOf(nIndex));
            }
            writer.writeNext(strArrData.toArray(new String[0]));

            for (int nIndex = 0; nIndex < measurement.size(); nIndex++)
            {
                Tracelog log = measurement.get(nIndex);

                // Each row holds five fixed cells plus this point's own sample count, so its width
                // matches the header only when that count equals the first point's.
                strArrData = new ArrayList<>(Arrays.asList(String.valueOf(nIndex),
                        String.valueOf(log.getLatitude()), String.valueOf(log.getLongitude()),
                        String.valueOf(log.getFrequency()),
                        String.valueOf(log.getmMaxTraceData())));

                /* each sample is written without brackets and surrounding whitespace */
                for (String strData : log.getTdata())
                {
                    // For example, " [-87.5" becomes "-87.5"; brackets are removed wherever they
                    // appear in the sample.
                    strArrData.add(strData.replace("[", "").replace("]", "").trim());
                }

                writer.writeNext(strArrData.toArray(new String[0]));
            }

            Log.d(TAG, "wrote " + measurement.size() + " points of " + nNumberOfColumn +
                    " samples to " + newcsvfile_trace);
            return true;
        }
        catch (Exception e)
        {
            Log.e(TAG, "could not write " + newcsvfile_trace, e);
            return false;
        }
    }

    /* the settings that are the same for every point of the run */
    private void writeSummary(CSVWriter writer, List<Tracelog> measurement,
                              int nFailedDotNumber, String strLimit)
    {
        // Center frequency and span are taken from the first point alone and stand for the whole
        // run.
        Tracelog log = measurement.get(0);

        writer.writeNext(new String[]{"<Result>"});
        writer.writeNext(new String[]{"Spectrum Clearing"});
        writer.writeNext(new String[]{"Center Frequency",
                EagleeyeConvert.convertToStringRepresentation(log.getCenterFreq(), true)});
        writer.writeNext(new String[]{"Span Frequency",
                EagleeyeConvert.convertToStringRepresentation(log.getSpan(), true)});
        writer.writeNext(new String[]{"Limit", strLimit});
        writer.writeNext(new String[]{"Total Dots", String.valueOf(measurement.size())});
        writer.writeNext(new String[]{"Failed Dots", String.valueOf(nFailedDotNumber)});
    }

    /**
     * A null file is reported as an IOException so that callers handle it in the same catch as a
     * real I/O failure; FileWriter without append replaces any existing file.
     */
    private CSVWriter openWriter(File file) throws IOException
    {
        if (file == null)
        {
            throw new IOException("no output file, the constructor did not get one ready");
        }

        return new CSVWriter(new FileWriter(file));
    }

    /* date and time separated by a space; a null or truncated timestamp leaves the
     * affected column empty */
    private static String[] splitTimestamp(String timestamp)
    {
        // split(" ") keeps only the first two fields: "A B C" gives "A" and "B", "A" gives "A" and
        // "", null gives two empty strings, and "A  B" (two spaces) gives "A" and "".
        String[] parts = (timestamp == null) ? new String[0] : timestamp.split(" ");

        return new String[]{
                (parts.length > 0) ? parts[0] : "",
                (parts.length > 1) ? parts[1] : ""};
    }
}
