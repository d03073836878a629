/*
 * Turns a cell-site CSV into CellSiteData objects by reading the raw rows through CSVRead and
 * mapping the first four fields of each row.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest;

import java.util.ArrayList;
import java.util.List;

import soltetec.viavi.com.eagleeye.common.Utils.CSVRead;

/**
 * Reads a cell-site CSV (two header lines, then one site a row: ID, Latitude, Longitude, Azimuth).
 */
public class CellSiteParser {
    private List<String[]> mRows = new ArrayList<>();

    /** Reads the file's rows as they stand. */
    public List<String[]> parsing(String path) {
        // Each call replaces the stored rows.
        mRows = new CSVRead().readCsv(path);
        return mRows;
    }

    /** The file's sites; rows with fewer than four fields are skipped. */
    public List<CellSiteData> parsings(String path) {
        List<CellSiteData> sites = new ArrayList<>();
        for (String[] row : parsing(path)) {
            // Rows too short to fill all four fields are dropped instead of failing. Each field is
            // trimmed of surrounding spaces.
            if (row.length < 4) continue;
            CellSiteData site = new CellSiteData();
            site.setID(row[0].trim());
            site.setLatitude(row[1].trim());
            site.setLongitude(row[2].trim());
            site.setAzimuth(row[3].trim());
            sites.add(site);
        }
        return sites;
    }
}
