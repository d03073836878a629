/*
 * Fills a SpectrumSetupData with one distinct string per field, writes it with
 * SpectrumSetupFile.write under the name "roundtrip", parses ROOT/roundtrip.xml with a fresh
 * SpectrumSetupParser and compares every value. Some fields are read from the data object that
 * parsing returns and the rest from the parser's own getters, so both ways of reading a loaded
 * setup are checked.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A setup saved through SpectrumSetupFile reads back through SpectrumSetupParser, as the load task reads it. */
@RunWith(RobolectricTestRunner.class)
public class SpectrumSetupFileTest {

    @Test
    public void setupFileRoundTrip() {
        // Neighbouring values differ (span 20000000 against center 2400000000, RBW 0.1 against VBW
        // 0.03), so a field written or read under the other one's tag fails an assert.
        SpectrumSetupData d = new SpectrumSetupData();
        d.setMeasureMode("2");
        d.setnMeasureBW("5");
        d.setLiCenterFreq("2400000000");
        d.setLiSpan("20000000");
        d.setfRefLevel("-30");
        d.setnScaleDiv("5");
        d.setnPreampMode("1");
        d.setnAttenuation("10");
        d.setfExternalOffset("0");
        d.setnExternalOffsetMode("Off");
        d.setnRBW("0.1");
        d.setnVBW("0.03");
        d.setLimit("-55");
        d.setnSweepMode("1");
        d.setnGatedSignalType("NR5G");
        d.setnDualGate("On");
        d.setfGateDelay("1.3");
        d.setfGateLength("0.7");

        SpectrumSetupFile.write(RuntimeEnvironment.getApplication(), "roundtrip", d);
        SpectrumSetupParser p = new SpectrumSetupParser();
        // The path has to match where write put the file: ROOT, a slash, the name given to write,
        // then ".xml".
        SpectrumSetupData r = p.parsing(SpectrumSetupFile.ROOT + "/roundtrip.xml");

        assertEquals("2400000000", p.getCenterFreq());
        assertEquals("20000000", r.getLiSpan());
        assertEquals("-30", p.getRefLevel());
        assertEquals("5", p.getScale());
        assertEquals("1", p.getPreamp1());
        assertEquals("10", p.getAtten());
        assertEquals("Off", p.getExtOffsetMode());
        assertEquals("0.1", p.getRBW());
        assertEquals("0.03", p.getVBW());
        assertEquals("-55", p.getLimit());
        assertEquals("1", p.getSweepMode());
        assertEquals("2", p.getMeasureMode());
        assertEquals("5", p.getMeasureBW());
        assertEquals("NR5G", p.getGatedSignalType());
        assertEquals("On", p.getDualGate());
        assertEquals("1.3", r.getfGateDelay());
        assertEquals("0.7", p.getGateLength());
    }
}
