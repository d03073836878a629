/*
 * Builds instrument records as strings, feeds them to the JSON and XML parsers, and checks the
 * settings and trace points each one returns. A last test checks the peak search in Trace.
 * feedRecord always writes 501 values but writes the declared length as given. That lets one
 * helper build both a record that is accepted and one whose count disagrees.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The instrument's trace records: the CA5G/ONA JSON feed and the CA4G XML trace. */
@RunWith(RobolectricTestRunner.class)
public class TraceParsingTest {

    /**
     * The first value is firstValue; each later value i is -90 + i % 7, so i = 1 gives -89 and i =
     * 7 gives -90.
     */
    private static String feedRecord(int length, String firstValue) {
        StringBuilder v = new StringBuilder("[\"" + firstValue + "\"");
        for (int i = 1; i < 501; i++) v.append(",\"").append(-90 + i % 7).append('"');
        return "{\"information\":{\"datetime\":\"2026-12-15 02:00:00\",\"dataVersion\":\"1.1\",\"timestamp\":\"1\"},"
                + "\"config\":{\"centerFrequency\":\"1842500000\",\"resolutionBandwidth\":\"30000\",\"attenuationValue\":10},"
                + "\"results\":{\"data\":[{\"length\":\"" + length + "\",\"time\":\"0\",\"unit\":\"dBm\",\"value\":" + v + "]}]}}";
    }

    @Test
    public void feedRecordGivesItsSettingsAndCleaned501Points() {
        // The first value carries a '#' and a newline, and the parser is expected to strip both
        // and leave "-50.5".
        Trace t = new TraceJSONParser().parsing(feedRecord(501, "-50.5#\n"));
        assertEquals("1842500000", t.getCenterFreqStr());
        assertEquals("30000", t.getRBW());
        assertEquals(10, t.getAttenuation());
        assertEquals(501, t.getTdata().size());
        assertEquals("-50.5", t.getTdata().get(0));
        assertEquals("-89", t.getTdata().get(1));
    }

    @Test
    public void feedRecordWhoseLengthDisagreesIsDropped() {
        // A declared length of 500 against 501 values gives null, and a cut-off document also
        // gives null rather than an exception.
        assertNull(new TraceJSONParser().parsing(feedRecord(500, "-50")));
        assertNull(new TraceJSONParser().parsing("{\"information\":"));
    }

    @Test
    public void ca4gTraceGivesPositionAndPoints() {
        StringBuilder x = new StringBuilder("<Trace><NS DValue=\"N\"/><fLatDeg DValue=\"37\"/><TraceData");
        // Attributes P1 to P501 each hold -100 + i % 10, so P1 is -99, which is what index 0 must
        // hold.
        for (int i = 1; i <= 501; i++) x.append(" P").append(i).append("=\"").append(-100 + i % 10).append('"');
        Trace t = new TraceParser().parsing(x.append("/></Trace>").toString());
        assertEquals("N", t.getNS());
        assertEquals("37", t.getLatDeg());
        assertEquals(501, t.getTdata().size());
        assertEquals("-99", t.getTdata().get(0));
    }

    @Test
    public void peakPickSearchesOnlyTheMeasuredBandwidth() {
        // span 100 MHz, measured bandwidth 20 MHz: points 200 to 299; a stronger signal at point 0 lies outside
        java.util.List<String> points = new java.util.ArrayList<>();
        // Point 0 at -20 is the strongest in the trace, and point 260 at -50 is the strongest
        // inside the window.
        for (int i = 0; i < 501; i++) points.add(i == 0 ? "-20" : i == 260 ? "-50" : "-90");
        Trace t = new Trace();
        t.setTdata(points);
        t.setMasuremode(2);
        t.setSpan(100000000L);
        t.setMasureBW(20000000L);
        // -50 rather than -20 shows point 0 was skipped, and the index is counted across the whole
        // trace, not from the window's start.
        assertEquals(-50.0, t.getMaxT(), 1e-6);
        assertEquals(260, t.getmMaxTraceDataIndex());
    }
}
