/*
 * Tests write results with WriteXml, WriteCSV, WriteJson and ParseKml into the save folder, then
 * read them back with the history parser, OpenCSV, org.json and dom4j. points() and site() supply
 * shared input data that MapsActivityTest also uses for its save test. The cell-site parser is
 * checked against a file that includes a malformed row.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.maps.model.LatLng;
import com.opencsv.CSVReader;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import soltetec.viavi.com.eagleeye.common.GoTest.Tracelog;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.common.Utils.ParseKml;
import soltetec.viavi.com.eagleeye.legacy.History.HistoryParser;

/** Each saved result reads back: XML through the history parser, CSV, JSON, KML; and the cell-site CSV loads. */
@RunWith(RobolectricTestRunner.class)
public class SaveAndLoadTest {
    /**
     * Three points moving north-west, with peaks -60, -65 and -70 and decisions Fail, Pass, Pass,
     * so each reader can be checked against the last point.
     */
    static List<Tracelog> points() {
        List<Tracelog> l = new ArrayList<>();
        // The LatLng and the separate latitude and longitude setters are both filled, so each
        // writer finds the position whichever form it reads.
        double[] lat = {37.4, 37.401, 37.402}, lng = {127.1, 127.099, 127.098};
        for (int i = 0; i < 3; i++) {
            Tracelog t = new Tracelog();
            t.setLatLng(new LatLng(lat[i], lng[i]));
            t.setLatitude(lat[i]);
            t.setLongitude(lng[i]);
            t.setFrequency(1850000000L);
            t.setCenterFreq(1850000000L);
            t.setSpan(10000000L);
            t.setmMaxTraceData(-60 - i * 5);
            t.setTimestamp("2026/12/15 02:0" + i + ":00");
            t.setDecision(i == 0 ? "Fail" : "Pass");
            l.add(t);
        }
        return l;
    }

    static CellSiteData site() {
        CellSiteData c = new CellSiteData();
        c.setID("A12");
        c.setLatitude("37.401");
        c.setLongitude("127.101");
        c.setAzimuth("120");
        return c;
    }

    @Test
    public void xmlReadsBackThroughHistoryParser() {
        WriteXml w = new WriteXml("hunt", 0);
        w.setSuspectedLocation(new LatLng(37.405, 127.105));
        // The same points and one site go in; the history parser must return the points in order
        // and the site list.
        assertTrue(w.writeToXml_new(points(), Arrays.asList(site()), 0, "-20", "10", "-90", "-40"));
        HistoryParser p = new HistoryParser();
        List<Trace> back = p.parsing(EagleeyeUtils.PATH_EAGLE_SAVE + "hunt.xml");
        assertEquals(3, back.size());
        assertEquals(37.402, back.get(2).getLatitude(), 1e-9);
        assertEquals(127.098, back.get(2).getLongitude(), 1e-9);
        // Index 2 is the third point, so -60 - 2 * 5 = -70.
        assertEquals(-70f, back.get(2).getmMaxTraceData(), 1e-3);
        assertEquals("A12", p.getCellSiteArray().get(0).getID());
    }

    @Test
    public void csvReadsBack() throws Exception {
        WriteCSV w = new WriteCSV("clear", 0);
        assertTrue(w.writeToCsv(points(), 1, "-50"));
        // The CSV writer appends "_Results.csv" to the given name.
        try (CSVReader r = new CSVReader(new FileReader(EagleeyeUtils.PATH_EAGLE_SAVE + "clear_Results.csv"))) {
            List<String[]> rows = r.readAll();
            String[] last = rows.get(rows.size() - 1);
            // Eight rows come before the three point rows.
            assertEquals(8 + 3, rows.size());
            // The first column counts from 0, so the third point is "2".
            assertEquals("2", last[0]);
            assertEquals("37.402", last[3]);
            assertEquals("-70.0", last[6]);
        }
    }

    @Test
    public void jsonReadsBack() throws Exception {
        WriteJson w = new WriteJson("hunt", 0);
        assertTrue(w.writeToJSON(points(), Arrays.asList(site()), 0, "-20", "10"));
        // Takes the first .json file that listFiles returns, so this relies on the save folder
        // holding just this one.
        File f = new File(EagleeyeUtils.PATH_EAGLE_SAVE).listFiles((d, n) -> n.endsWith(".json"))[0];
        // The whole JSON object is written on one line, and TraceResult holds one entry per point.
        JSONArray a = new JSONObject(Files.readAllLines(f.toPath()).get(0)).getJSONArray("TraceResult");
        assertEquals(3, a.length());
        // RSSI is written as a string of the float peak, so -60 becomes "-60.0".
        assertEquals("-60.0", a.getJSONObject(0).getJSONObject("Result").getString("RSSI"));
        JSONObject o = a.getJSONObject(2).getJSONObject("Result");
        assertEquals("-70.0", o.getString("RSSI"));
        assertEquals("37.402", o.getString("Lat"));
    }

    @Test
    public void huntingKmlReadsBack() throws Exception {
        ParseKml kml = new ParseKml(RuntimeEnvironment.getApplication(), "hunt", "-90", "-40");
        assertTrue(kml.setResultsKml_hunting_new(points(), "-20", "10", "-40", "-90"));
        Document d = new SAXReader().read(new File(EagleeyeUtils.PATH_EAGLE_SAVE, "hunt_1.kml"));
        List<String> coords = new ArrayList<>();
        // Walks Document, then Folder, then each Placemark's Point.
        for (Iterator<Element> it = d.getRootElement().element("Document").element("Folder").elementIterator("Placemark"); it.hasNext(); ) {
            coords.add(it.next().element("Point").elementText("coordinates"));
        }
        // KML writes longitude before latitude, so 37.4 and 127.1 become "127.1,37.4".
        assertEquals(Arrays.asList("127.1,37.4", "127.099,37.401", "127.098,37.402"), coords);
    }

    @Test
    public void cellSiteCsvLoads() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sites.csv");
        try (FileWriter w = new FileWriter(f)) {
            // The trailing "bad" line has no fields after the ID, and the parser must skip it
            // rather than fail or add it.
            w.write("Cell sites\nID,Latitude,Longitude,Azimuth\nA12,37.401,127.101,120\nB7,37.402,127.102,240\nbad\n");
        }
        List<CellSiteData> sites = new CellSiteParser().parsings(f.getPath());
        assertEquals(2, sites.size());
        assertEquals("B7", sites.get(1).getID());
        assertEquals("240", sites.get(1).getAzimuth());
    }
}
