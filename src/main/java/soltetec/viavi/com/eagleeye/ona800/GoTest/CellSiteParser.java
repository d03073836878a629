package soltetec.viavi.com.eagleeye.ona800.GoTest;

import java.util.ArrayList;
import java.util.List;

import soltetec.viavi.com.eagleeye.common.Utils.CSVRead;

/**
 * Reads a cell-site CSV (two header lines, then one site a row: ID, Latitude, Longitude, Azimuth).
 */
public class CellSiteParser {
    /** The file's sites; rows with fewer than four fields are skipped. */
    public List<CellSiteData> parsings(String path) {
        List<CellSiteData> sites = new ArrayList<>();
        for (String[] row : new CSVRead().readCsv(path)) {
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
