/*
 * Loads a CSV file into memory as one string array per record, after skipping a two-line header.
 * Read errors are logged rather than thrown, so callers always get a list: empty if the file is
 * missing, or holding the rows read before a failure.
 */
package soltetec.viavi.com.eagleeye.common.Utils;

import android.util.Log;

import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.exceptions.CsvValidationException;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CSVRead {
    private static final String TAG = "eagleeye.common.Utils.CSVRead";
    /**
     * The reader drops these lines before parsing, so a three-line file yields one row.
     */
    private static final int HEADER_LINES = 2;

    public List<String[]> readCsv(String f) {
        List<String[]> result = new ArrayList<>();
        try (CSVReader reader = new CSVReaderBuilder(new FileReader(f))
                .withSkipLines(HEADER_LINES)
                .build()) {
            String[] line;
            while ((line = reader.readNext()) != null) {
                result.add(line);
            }
            Log.d(TAG, "Read " + result.size() + " cell-site rows from " + f);
        } catch (FileNotFoundException ex) {
            Log.e(TAG, "Cell-site CSV not found: " + f, ex);
        } catch (IOException | CsvValidationException ex) {
            Log.e(TAG, "Could not read cell-site CSV " + f, ex);
        }
        return result;
    }
}
