/*
 * Checks the static bound helpers of FrequencyRangeClamp, each of which returns {minimum, maximum}
 * in Hz, compared within 1e-3. For a 20 MHz span the centre must stay half a span inside the band:
 * 9,000 + 10,000,000 = 10,009,000 and 6e9 - 10e6 = 5,990,000,000.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The keypad range rules: 9 kHz to 6 GHz, at least 1 kHz of span, TAGS spans 10 to 100 MHz. */
public class FrequencyRangeClampTest {

    @Test
    public void centreKeepsTheWholeSpanInsideTheBand() {
        // a narrow span is bounded by the fixed centre limits, a wide one by half its width
        assertArrayEquals(new double[]{9_500, 5_999_999_500.0}, FrequencyRangeClamp.centerBoundsForSpan(1_000), 1e-3);
        assertArrayEquals(new double[]{10_009_000, 5_990_000_000.0}, FrequencyRangeClamp.centerBoundsForSpan(20_000_000), 1e-3);
    }

    @Test
    public void startAndStopStayOneKilohertzApart() {
        assertArrayEquals(new double[]{9_000, 99_999_000}, FrequencyRangeClamp.startBoundsForStop(100_000_000), 1e-3);
        assertArrayEquals(new double[]{9_000, 5_999_999_000.0}, FrequencyRangeClamp.startBoundsForStop(6_000_000_000.0), 1e-3);
        assertArrayEquals(new double[]{100_001_000, 6_000_000_000.0}, FrequencyRangeClamp.stopBoundsForStart(100_000_000), 1e-3);
        // A start of 0 still gives a stop of at least 9,000 + 1,000 = 10,000.
        assertArrayEquals(new double[]{10_000, 6_000_000_000.0}, FrequencyRangeClamp.stopBoundsForStart(0), 1e-3);
    }

    @Test
    public void spanIsLimitedByTheNearerBandEdge() {
        // At 100 MHz the nearer edge is 9 kHz, 99,991,000 Hz away, so the widest span is twice
        // that: 199,982,000.
        assertArrayEquals(new double[]{1_000, 199_982_000}, FrequencyRangeClamp.spanBoundsForCenter(100_000_000), 1e-3);
        assertArrayEquals(new double[]{1_000, 200_000_000}, FrequencyRangeClamp.spanBoundsForCenter(5_900_000_000.0), 1e-3);
        assertArrayEquals(new double[]{10_000_000, 100_000_000}, FrequencyRangeClamp.spanBoundsForCenterTags(), 1e-3);
    }
}
