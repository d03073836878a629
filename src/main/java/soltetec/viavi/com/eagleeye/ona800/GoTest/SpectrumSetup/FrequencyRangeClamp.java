package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

/**
 * Rules for keeping the four frequency fields (center, start, stop, span)
 * mutually consistent and instrument-valid.
 *
 * <p>All values are in Hz and all methods are pure functions.
 *
 * <h3>Instrument limits (ONA-800)</h3>
 * <ul>
 *   <li>Minimum frequency : 9 kHz</li>
 *   <li>Maximum frequency : 6.0 GHz</li>
 *   <li>Minimum span      : 1 kHz</li>
 *   <li>Maximum span      : 5.999991 GHz</li>
 * </ul>
 *
 * <h3>Invariant</h3>
 * After every change: {@code center == (start + stop) / 2}
 */
public final class FrequencyRangeClamp {

    // ── Hardware constants ────────────────────────────────────────────────────

    /** Absolute frequency range of the ONA-800 spectrum analyzer (Hz). */
    private static final double FREQ_MIN_HZ  =       9_000.0; // 9 kHz
    /**
     * CENTER_FREQ_MIN_HZ and CENTER_FREQ_MAX_HZ are these limits moved inward by half the minimum
     * span (500 Hz).
     */
    private static final double FREQ_MAX_HZ  = 6_000_000_000.0; // 6 GHz

    /** Absolute minimum span of the ONA-800 spectrum analyzer (Hz). */
    private static final double MIN_SPAN_HZ  =       1_000.0; // 1 kHz
    /** Minimum span for TAGS (Hz). */
    private static final double TAGS_SPAN_MIN_HZ = 10_000_000.0;   // 10 MHz
    /** Maximum span for TAGS (Hz). */
    private static final double TAGS_SPAN_MAX_HZ = 100_000_000.0;  // 100 MHz

    /**
     * Minimum allowable center frequency (Hz).
     */
    public static final double CENTER_FREQ_MIN_HZ = 9_500.0;      // 9.5 kHz

    /**
     * Maximum allowable center frequency (Hz).
     * Set to 5.9999995 GHz, 500 Hz below the absolute 6.0 GHz limit.
     */
    public static final double CENTER_FREQ_MAX_HZ = 5_999_999_500.0; // 5.9999995 GHz

    /** Half of the absolute minimum span. */
    private static final double HALF_MIN_SPAN_HZ = MIN_SPAN_HZ / 2.0; // 500 Hz

    // ── Output type ───────────────────────────────────────────────────────────

    /** Immutable container for the four coordinated frequency values. */
    static final class FreqRange {
        /**
         * The constructor checks nothing. Only the change handlers guarantee center == (start +
         * stop) / 2 and the limits.
         */
        final double centerHz;
        final double spanHz;
        final double startHz;
        final double stopHz;
        FreqRange(double centerHz, double spanHz, double startHz, double stopHz) {
            this.centerHz = centerHz;
            this.spanHz   = spanHz;
            this.startHz  = startHz;
            this.stopHz   = stopHz;
        }
    }

    // ── Static helpers ────────────────────────────────────────────────────────

    /**
     * Returns the valid span range {@code {minSpanHz, maxSpanHz}} for the given center.
     * The span that keeps the center midpoint: max symmetric span before hitting the edge.
     */
    static double[] spanBoundsForCenter(double centerHz) {
        // Largest span that keeps the center as the midpoint. For a 2.02 GHz center, the low side
        // limits it to (2,020,000,000 - 9,000) * 2 = 4,039,982,000 Hz.
        double maxSpan = Math.min(
                (centerHz - FREQ_MIN_HZ) * 2,
                (FREQ_MAX_HZ - centerHz) * 2);
        // The 5,999,991,000 Hz cap equals FREQ_MAX_HZ - FREQ_MIN_HZ, the widest possible range.
        return new double[] { MIN_SPAN_HZ, Math.min(5_999_991_000.0, maxSpan) };
    }

    /**
     * Returns the valid TAGS span range {@code {tagsMinSpanHz, tagsMaxSpanHz}}.
     * Unlike {@link #spanBoundsForCenter}, this range is fixed and independent of the
     * current center frequency
     * ({@value #TAGS_SPAN_MIN_HZ}–{@value #TAGS_SPAN_MAX_HZ} Hz).
     */
    static double[] spanBoundsForCenterTags() {
        return new double[] { TAGS_SPAN_MIN_HZ, TAGS_SPAN_MAX_HZ };
    }

    /**
     * Returns the center frequency bounds {@code {minCenterHz, maxCenterHz}} for the given span.
     * The center stays within {@value #CENTER_FREQ_MIN_HZ}–{@value #CENTER_FREQ_MAX_HZ} Hz
     * and leaves half the span inside the instrument frequency range on each side.
     */
    static double[] centerBoundsForSpan(double spanHz) {
        double halfSpan = spanHz / 2.0;
        // Example: a 20 MHz span gives a minimum center of 9,000 + 10,000,000 = 10,009,000 Hz and
        // a maximum of 5,990,000,000 Hz. A 1 kHz span gives exactly 9,500 Hz to 5,999,999,500 Hz.
        double minCenter = Math.max(CENTER_FREQ_MIN_HZ, FREQ_MIN_HZ + halfSpan);
        double maxCenter = Math.min(CENTER_FREQ_MAX_HZ, FREQ_MAX_HZ - halfSpan);
        return new double[] { minCenter, maxCenter };
    }

    /**
     * Returns the start frequency bounds {@code {minStartHz, maxStartHz}} for the given stop.
     * Start must be at least {@link #MIN_SPAN_HZ} below stop, and at least {@link #FREQ_MIN_HZ}.
     */
    static double[] startBoundsForStop(double stopHz) {
        return new double[] {
            FREQ_MIN_HZ,
            Math.min(FREQ_MAX_HZ - MIN_SPAN_HZ, stopHz - MIN_SPAN_HZ)
        };
    }

    /**
     * Returns the stop frequency bounds {@code {minStopHz, maxStopHz}} for the given start.
     * Stop must be at least {@link #MIN_SPAN_HZ} above start, and at most {@link #FREQ_MAX_HZ}.
     */
    static double[] stopBoundsForStart(double startHz) {
        return new double[] {
            Math.max(FREQ_MIN_HZ + MIN_SPAN_HZ, startHz + MIN_SPAN_HZ),
            FREQ_MAX_HZ
        };
    }

    // ── Change handlers ───────────────────────────────────────────────────────

    /**
     * Applies a <em>center</em> frequency change; keeps the current span.
     * Returns {@code null} if the center is outside the instrument envelope when the span
     * is applied symmetrically (caller should restore the field to its previous value).
     */
    static FreqRange onCenterChanged(double newCenterHz, double spanHz) {
        // The center itself must stay within the allowed center range
        if (newCenterHz < CENTER_FREQ_MIN_HZ || newCenterHz > CENTER_FREQ_MAX_HZ) return null;
        double halfSpan = spanHz / 2.0;
        // Example: center 2,020,000,000 with span 20,000,000 gives start 2,010,000,000 and stop
        // 2,030,000,000.
        double start    = newCenterHz - halfSpan;
        double stop     = newCenterHz + halfSpan;
        if (start < FREQ_MIN_HZ || stop > FREQ_MAX_HZ) return null;
        return new FreqRange(newCenterHz, spanHz, start, stop);
    }

    /**
     * Applies a <em>span</em> change; keeps the center, shrinks/expands symmetrically.
     * Returns {@code null} if the new span pushes start or stop outside the instrument limits.
     */
    static FreqRange onSpanChanged(double centerHz, double newSpanHz) {
        // Only the span is range-checked here. The center is taken as given, and the edge check
        // below rejects any span that would cross 9 kHz or 6 GHz.
        if (newSpanHz < MIN_SPAN_HZ || newSpanHz > 5_999_991_000.0) return null;
        double halfSpan = newSpanHz / 2.0;
        double start = centerHz - halfSpan;
        double stop  = centerHz + halfSpan;
        if (start < FREQ_MIN_HZ || stop > FREQ_MAX_HZ) return null;
        return new FreqRange(centerHz, newSpanHz, start, stop);
    }

    /**
     * Applies a <em>start</em> frequency change; keeps stop, recalculates span and center.
     * Returns {@code null} if the resulting span would be below the instrument minimum.
     */
    static FreqRange onStartChanged(double newStartHz, double stopHz) {
        if (newStartHz < FREQ_MIN_HZ || newStartHz > FREQ_MAX_HZ - MIN_SPAN_HZ) return null;
        // Start must leave at least 1 kHz below stop. A start exactly 1 kHz below stop is
        // accepted.
        if (newStartHz > stopHz - MIN_SPAN_HZ) return null;
        double span   = stopHz - newStartHz;
        // Same value as (start + stop) / 2, so the center invariant holds.
        double center = newStartHz + span / 2.0;
        return new FreqRange(center, span, newStartHz, stopHz);
    }

    /**
     * Applies a <em>stop</em> frequency change; keeps start, recalculates span and center.
     * Returns {@code null} if the resulting span would be below the instrument minimum.
     */
    static FreqRange onStopChanged(double startHz, double newStopHz) {
        if (newStopHz > FREQ_MAX_HZ) return null;
        // Stop must leave room for the minimum span above the lowest frequency
        if (newStopHz < FREQ_MIN_HZ + MIN_SPAN_HZ) return null;
        // A stop exactly 1 kHz above start is accepted. Anything closer, or a stop below start,
        // returns null.
        if (newStopHz < startHz + MIN_SPAN_HZ) return null;
        double span   = newStopHz - startHz;
        double center = startHz + span / 2.0;
        return new FreqRange(center, span, startHz, newStopHz);
    }
}
