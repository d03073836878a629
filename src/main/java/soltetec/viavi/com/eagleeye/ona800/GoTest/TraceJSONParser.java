/*
 * Turns a JSON sweep payload into a Trace, or returns null when the payload is not JSON or its
 * sample block cannot be used. parsing first runs readInformation, which copies the location
 * fields, reads the optional config block and returns the data version. readSamples then uses that
 * version to pick the results layout, reads older-layout settings from the sweep itself, checks
 * the declared length and stores the samples as floats. Every setting goes through copy, which
 * maps one JSON key to one Trace setter through the Setter enum and skips absent keys.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TraceJSONParser {

    /**
     * Used as the version assumed when "dataVersion" is absent, and as the exact string that
     * selects the older layout in readSamples, where "results" is an array and settings sit on the
     * sweep itself.
     */
    private static final String DATA_VERSION_DEFAULT = "1.0";

    private static final String TAG = "eagleeye.ona800.GoTest.TraceJSONParser";

    /**
     * Stored in place of any sample that cannot be read as a number, so the float array keeps one
     * slot per reported point.
     */
    private static final float UNREADABLE_SAMPLE_DBM = -999.0f;

    /**
     * Payloads whose numeric version is at least this carry a separate "config" object; for
     * example "1.1" or "2.0" read it and "1.0" does not.
     */
    private static final float DATA_VERSION_WITH_CONFIG = 1.1f;

    /*
     * parsing function
     */
    public Trace parsing(String jsonString) {
        // Returns null only when the text is not JSON or readSamples rejects the sweep; a failure
        // inside readInformation is logged and the trace is still returned with whatever fields
        // were set before it.
        final JSONObject root;

        try {
            root = new JSONObject(jsonString);
        } catch (JSONException e) {
            Log.e(TAG, "payload is not JSON", e);
            return null;
        }

        Trace trace = new Trace();

        // Must run before readSamples, because the returned version decides which results layout
        // readSamples expects; it is "" if the information block could not be read, which sends
        // readSamples down the newer "results.data" path.
        String dataVersion = readInformation(root, trace);
        if (!readSamples(root, trace, dataVersion)) {
            return null;
        }

        return trace;
    }

    /**
     * Copies the eight location fields into trace, each defaulting to the string "null" when
     * absent, which isMissing treats as missing, then reads the config block when the version
     * calls for it. Any JSONException, such as a missing "information" or "config" object, stops
     * the work at that point and is only logged.
     */
    private String readInformation(JSONObject root, Trace trace) {
        String dataVersion = "";
        try {
            JSONObject information = root.getJSONObject("information");
            // The text is kept exactly as sent, and readSamples compares it as a string: "1.00"
            // parses as 1.0 here and so skips config, yet it still takes the newer results layout
            // there.
            dataVersion =
                    information.has("dataVersion")
                            ? information.getString("dataVersion")
                            : DATA_VERSION_DEFAULT;
            trace.setNS(information.optString("latAzimuth", "null"));
            trace.setLatDeg(information.optString("latDeg", "null"));
            trace.setLatMin(information.optString("latMin", "null"));
            trace.setLatSec(information.optString("latSec", "null"));

            trace.setEW(information.optString("lonAzimuth", "null"));
            trace.setLonDeg(information.optString("lonDeg", "null"));
            trace.setLonMin(information.optString("lonMin", "null"));
            trace.setLonSec(information.optString("lonSec", "null"));

            // If the version reaches 1.1 but "config" is absent, getJSONObject throws and the
            // catch below skips all settings, while the location fields already set stay.
            if (parseVersion(dataVersion) >= DATA_VERSION_WITH_CONFIG) {
                readSettings(root.getJSONObject("config"), trace);
            }
        } catch (JSONException e) {
            Log.e(TAG, "could not read the information block", e);
        }
        return dataVersion;
    }

    /**
     * Falls back to 1.0 for text that is not a number, so such payloads are treated as having no
     * config block.
     */
    private static float parseVersion(String dataVersion) {
        try {
            return Float.parseFloat(dataVersion);
        } catch (NumberFormatException e) {
            Log.e(TAG, "unreadable dataVersion = " + dataVersion);
            return 1.0f;
        }
    }

    /**
     * Reads the settings of a config-style payload. The copy calls must come before
     * fillMissingSpan, which needs start, stop and span already set. The span-gate fallback must
     * come after it, so that a derived span is also used as the gate span.
     */
    private void readSettings(JSONObject config, Trace trace) throws JSONException {
        copy(config, "centerFrequency", trace, Setter.CENTER_FREQ);
        copy(config, "startFrequency", trace, Setter.START_FREQ);
        copy(config, "stopFrequency", trace, Setter.STOP_FREQ);
        copy(config, "spanFrequency", trace, Setter.SPAN);
        copy(config, "referenceLevel", trace, Setter.REFERENCE_LEVEL);
        copy(config, "scaleDivision", trace, Setter.SCALE);
        copy(config, "externalOffset", trace, Setter.EXTERNAL_OFFSET);
        copy(config, "externalOffsetMode", trace, Setter.EXTERNAL_OFFSET_MODE);
        copy(config, "firstAmp", trace, Setter.PREAMP);
        copy(config, "secondAmp", trace, Setter.PREAMP_SECOND);
        copy(config, "resolutionBandwidth", trace, Setter.RBW);
        copy(config, "resolutionBandwidthMode", trace, Setter.RBW_MODE);
        copy(config, "videoBandwidth", trace, Setter.VBW);
        copy(config, "videoBandwidthMode", trace, Setter.VBW_MODE);
        copy(config, "videoPerResolutionBandwidth", trace, Setter.VBW_RBW);
        copy(config, "average", trace, Setter.AVERAGE);
        copy(config, "modeGatedSweep", trace, Setter.GATED_SWEEP_MODE);
        copy(config, "selectModeGatedSweep", trace, Setter.GATED_SWEEP_SELECT);
        copy(config, "autoPreampMode", trace, Setter.AUTO_PREAMP);
        copy(config, "spanFrequencyGATE", trace, Setter.SPAN_GATE);

        // Attenuation is read as an int rather than through copy, which handles only string
        // values.
        if (config.has("attenuationValue")) {
            trace.setAttenuation(config.getInt("attenuationValue"));
        }

        fillMissingSpan(trace);
        // When no gate span was given, the gate span takes the span, whether that span was sent or
        // just derived from start and stop.
        if (isMissing(trace.getSpanGate()) && !isMissing(trace.getSpanStr())) {
            trace.setSpanGate(trace.getSpanStr());
        }
        readTagsSettings(config, trace);
    }

    /**
     * Settings for the "1.0" layout, read from the first sweep object rather than from a config
     * block. Only the frequency, span, first preamp, bandwidth and attenuation keys are looked at,
     * so gated-sweep and tag settings stay unset. A missing span is filled from start and stop,
     * but no span-gate fallback is applied.
     */
    private void readSettingsV10(JSONObject sweep, Trace trace) throws JSONException {
        copy(sweep, "centerFrequency", trace, Setter.CENTER_FREQ);
        copy(sweep, "startFrequency", trace, Setter.START_FREQ);
        copy(sweep, "stopFrequency", trace, Setter.STOP_FREQ);
        copy(sweep, "spanFrequency", trace, Setter.SPAN);
        copy(sweep, "firstAmp", trace, Setter.PREAMP);
        copy(sweep, "resolutionBandwidth", trace, Setter.RBW);
        copy(sweep, "videoBandwidth", trace, Setter.VBW);
        if (sweep.has("attenuationValue")) {
            trace.setAttenuation(sweep.getInt("attenuationValue"));
        }
        fillMissingSpan(trace);
    }

    /**
     * Copies the SSB, TDD and LTE tag settings. It is reached only from readSettings, so "1.0"
     * payloads never set them. Absent keys leave the matching Trace fields untouched.
     */
    private void readTagsSettings(JSONObject config, Trace trace) throws JSONException {
        // SSB tags
        copy(config, "ssbBlockPattern", trace, Setter.SSB_BLOCK_PATTERN);
        copy(config, "periodicity", trace, Setter.SSB_PERIODICITY);
        copy(config, "syncSSBCenterFreq", trace, Setter.SSB_FREQUENCY);
        copy(config, "pciMode", trace, Setter.PCI_MODE);
        copy(config, "pciValue", trace, Setter.PCI_VALUE);
        copy(config, "bandwidth", trace, Setter.BANDWIDTH);
        copy(config, "syncGSCN", trace, Setter.SYNC_GSCN);
        copy(config, "ssbSCS", trace, Setter.SSB_SCS);
        copy(config, "freqRange", trace, Setter.FREQUENCY_RANGE);
        // TDD tags
        copy(config, "slotNo", trace, Setter.SLOT_NO);
        copy(config, "startSymbolNo", trace, Setter.START_SYMBOL_NO);
        copy(config, "symbolWidth", trace, Setter.SYMBOL_WIDTH);
        copy(config, "dlSymbol", trace, Setter.DL_SYMBOL);
        copy(config, "ulSymbol", trace, Setter.UL_SYMBOL);
        copy(config, "dlSlot", trace, Setter.DL_SLOT);
        copy(config, "ulSlot", trace, Setter.UL_SLOT);
        copy(config, "selectSymbolPhaseComp", trace, Setter.SELECT_SYMBOL_COMP);
        copy(config, "usedNTypePort", trace, Setter.USED_N_TYPE_PORT);
        copy(config, "radioFrequency", trace, Setter.RADIO_FREQUENCY);
        copy(config, "pattern2Slot", trace, Setter.PATTERN2_SLOT);
        // LTE tags
        copy(config, "techMode", trace, Setter.TECH_MODE);
        copy(config, "sib1Mode", trace, Setter.SIB1_MODE);
        copy(config, "lteSpecialSubFrameAssignment", trace, Setter.SPECIAL_SUBFRAME);
        copy(config, "lteSubFrameAssignment", trace, Setter.SUBFRAME);
        copy(config, "ltebandwidthEnum", trace, Setter.LTE_BANDWIDTH);
        copy(config, "syncStatus", trace, Setter.SYNC_STATUS);
    }

    /**
     * Returns false after logging when the sweep cannot be found, lacks "time", "unit" or
     * "length", has no "value" array, or reports a length that disagrees with the array size. On
     * success it stores one float per sample in trace. Only the first sweep object in results is
     * used.
     */
    private boolean readSamples(JSONObject root, Trace trace, String dataVersion) {
        final JSONArray values;
        final String commaSepString;
        final JSONObject sweep;
        try {
            // For "1.0", results is an array of sweeps; for any other version it is an object
            // whose "data" array holds them. An empty array throws here and is reported as an
            // unreadable sweep.
            sweep =
                    DATA_VERSION_DEFAULT.equals(dataVersion)
                            ? root.getJSONArray("results").getJSONObject(0)
                            : root.getJSONObject("results")
                                    .getJSONArray("data")
                                    .getJSONObject(0);
            if (DATA_VERSION_DEFAULT.equals(dataVersion)) {
                readSettingsV10(sweep, trace);
            }

            // Only the presence of time and unit is checked; their values are not read.
            if (!sweep.has("time") || !sweep.has("unit")) {
                Log.e(TAG, "sweep is missing its time or unit");
                return false;
            }

            // get string values of response length.
            commaSepString = sweep.has("length") ? sweep.getString("length") : "";
            if (commaSepString.isEmpty()) {
                Log.e(TAG, "sweep did not report a length");
                return false;
            }
            values = readValueArray(sweep);
            if (values == null) {
                return false;
            }
        } catch (JSONException e) {
            Log.e(TAG, "could not read the sweep", e);
            return false;
        }

        // check if length match and transform into array of float.
        if (parseLength(commaSepString) != values.length()) {
            Log.e(
                    TAG,
                    "sweep reported "
                            + commaSepString
                            + " points but carried "
                            + values.length());
            return false;
        }
        int totalCount = values.length();
        float[] tmpArray = new float[totalCount];
        // An element getDouble cannot read as a number does not fail the sweep. For example,
        // values [-70.5, "abc", -80] give [-70.5, -999.0, -80.0].
        for (int i = 0; i < totalCount; i++) {
            try {
                tmpArray[i] = (float) values.getDouble(i);
            } catch (JSONException e) {
                tmpArray[i] = UNREADABLE_SAMPLE_DBM;
            }
        }
        trace.setFloatData(tmpArray);
        return true;
    }

    /**
     * Treats null, blank text and the word "null" in any case, ignoring surrounding spaces, as
     * missing; this matches the "null" default that readInformation passes to optString.
     */
    private static boolean isMissing(String value) {
        return value == null || value.trim().isEmpty() || "null".equalsIgnoreCase(value.trim());
    }

    /**
     * Falls back to deriving the span from the start/stop frequency when spanFrequency is
     * missing.
     */
    private static void fillMissingSpan(Trace trace) {
        if (!isMissing(trace.getSpanStr())) {
            return;
        }
        // This line is logged whenever span is missing, even when start or stop is also missing
        // and nothing can be derived.
        Log.e(
                TAG,
                "spanFrequency is null or empty = "
                        + trace.getSpanStr()
                        + ", deriving it from start/stop frequency instead");
        if (isMissing(trace.getStartFreqStr()) || isMissing(trace.getStopFreqStr())) {
            return;
        }
        try {
            // For example, start "100" and stop "300" give span "200.0", while start "100000000"
            // and stop "300000000" give "2.0E8". A stop below start gives a negative span, and
            // text that is not a number leaves span as it was.
            double span =
                    Double.parseDouble(trace.getStopFreqStr())
                            - Double.parseDouble(trace.getStartFreqStr());
            trace.setSpanStr(String.valueOf(span));
        } catch (NumberFormatException e) {
            Log.e(TAG, "could not derive span from start/stop frequency", e);
        }
    }

    /**
     * Returns -1 for text Integer.parseInt rejects, such as "500.0" or "", so the caller's size
     * check fails.
     */
    private static int parseLength(String rawSweepLength) {
        try {
            return Integer.parseInt(rawSweepLength);
        } catch (NumberFormatException e) {
            Log.e(TAG, "unreadable sweep length = " + rawSweepLength);
            return -1;
        }
    }

    /**
     * Returns the sweep samples, or null when "value" is not a JSON array.
     */
    private static JSONArray readValueArray(JSONObject sweep) {
        try {
            // A missing "value" key also throws here, so that case returns null as well.
            return sweep.getJSONArray("value");
        } catch (JSONException e) {
            Log.e(TAG, "sweep samples are not a JSON array, this payload shape is not supported");
            return null;
        }
    }

    /**
     * Copies one key's value as a string into the Trace field chosen by setter. An absent key
     * leaves that field as it was, so a later fallback such as fillMissingSpan can still apply.
     * Because the switch has no default, a Setter without a case is read and then dropped.
     */
    private void copy(JSONObject config, String key, Trace trace, Setter setter)
            throws JSONException {
        if (!config.has(key)) {
            return;
        }
        String value = config.getString(key);
        switch (setter) {
            case CENTER_FREQ:
                trace.setCenterFreqStr(value);
                break;
            case START_FREQ:
                trace.setStartFreqStr(value);
                break;
            case STOP_FREQ:
                trace.setStopFreqStr(value);
                break;
            case SPAN:
                trace.setSpanStr(value);
                break;
            case REFERENCE_LEVEL:
                trace.setReferenceLevel(value);
                break;
            case EXTERNAL_OFFSET:
                trace.setExternalOffset(value);
                break;
            case EXTERNAL_OFFSET_MODE:
                trace.setExternalOffsetMode(value);
                break;
            case SCALE:
                trace.setScale(value);
                break;
            case PREAMP:
                trace.setPreamp(value);
                break;
            case PREAMP_SECOND:
                trace.setPreampSecond(value);
                break;
            case RBW:
                trace.setRBW(value);
                break;
            case RBW_MODE:
                trace.setRBWMode(value);
                break;
            case VBW:
                trace.setVBW(value);
                break;
            case VBW_MODE:
                trace.setVBWMode(value);
                break;
            case VBW_RBW:
                trace.setVBWRBW(value);
                break;
            case AVERAGE:
                trace.setAverage(value);
                break;
            case GATED_SWEEP_MODE:
                trace.setGatedSweepMode(value);
                break;
            case GATED_SWEEP_SELECT:
                trace.setselectModeGatedSweep(value);
                break;
            case AUTO_PREAMP:
                trace.setAutoPreamp(value);
                break;
            case SPAN_GATE:
                trace.setSpanGate(value);
                break;
            case SSB_BLOCK_PATTERN:
                trace.setSSBBlockPattern(value);
                break;
            case SSB_PERIODICITY:
                trace.setSSBPeriodicity(value);
                break;
            case SSB_FREQUENCY:
                trace.setSSBFrequency(value);
                break;
            case PCI_MODE:
                trace.setPCIMode(value);
                break;
            case PCI_VALUE:
                trace.setPCIValue(value);
                break;
            case BANDWIDTH:
                trace.setBandwidth(value);
                break;
            case SYNC_GSCN:
                trace.setSyncGSCN(value);
                break;
            case SSB_SCS:
                trace.setSSBSCS(value);
                break;
            case FREQUENCY_RANGE:
                trace.setFrequencyRange(value);
                break;
            case SLOT_NO:
                trace.setSlotNo(value);
                break;
            case START_SYMBOL_NO:
                trace.setStartSymbolNo(value);
                break;
            case SYMBOL_WIDTH:
                trace.setSymbolWidth(value);
                break;
            case DL_SYMBOL:
                trace.setDlSymbol(value);
                break;
            case UL_SYMBOL:
                trace.setUlSymbol(value);
                break;
            case DL_SLOT:
                trace.setDlSlot(value);
                break;
            case UL_SLOT:
                trace.setUlSlot(value);
                break;
            case SELECT_SYMBOL_COMP:
                trace.setSelectSymbolComp(value);
                break;
            case USED_N_TYPE_PORT:
                trace.setUsedNTypePort(value);
                break;
            case RADIO_FREQUENCY:
                trace.setRadioFrequency(value);
                break;
            case PATTERN2_SLOT:
                trace.setPattern2Slot(value);
                break;
            case TECH_MODE:
                trace.setTechMode(value);
                break;
            case SIB1_MODE:
                trace.setSib1Mode(value);
                break;
            case SPECIAL_SUBFRAME:
                trace.setSpecialSubFrameAssignment(value);
                break;
            case SUBFRAME:
                trace.setSubFrameAssignment(value);
                break;
            case LTE_BANDWIDTH:
                trace.setLTEBandwidth(value);
                break;
            case SYNC_STATUS:
                trace.setSyncStatus(value);
                break;
        }
    }

    /**
     * Names the Trace setter that copy calls. Each constant has a matching case in copy's switch,
     * so supporting a new key needs both a constant and a case.
     */
    private enum Setter {
        CENTER_FREQ,
        START_FREQ,
        STOP_FREQ,
        SPAN,
        REFERENCE_LEVEL,
        SCALE,
        EXTERNAL_OFFSET,
        EXTERNAL_OFFSET_MODE,
        PREAMP,
        PREAMP_SECOND,
        RBW,
        RBW_MODE,
        VBW,
        VBW_MODE,
        VBW_RBW,
        AVERAGE,
        GATED_SWEEP_MODE,
        GATED_SWEEP_SELECT,
        AUTO_PREAMP,
        SPAN_GATE,
        SSB_BLOCK_PATTERN,
        SSB_PERIODICITY,
        SSB_FREQUENCY,
        PCI_MODE,
        PCI_VALUE,
        BANDWIDTH,
        SYNC_GSCN,
        SSB_SCS,
        FREQUENCY_RANGE,
        SLOT_NO,
        START_SYMBOL_NO,
        SYMBOL_WIDTH,
        DL_SYMBOL,
        UL_SYMBOL,
        DL_SLOT,
        UL_SLOT,
        SELECT_SYMBOL_COMP,
        USED_N_TYPE_PORT,
        RADIO_FREQUENCY,
        PATTERN2_SLOT,
        TECH_MODE,
        SIB1_MODE,
        SPECIAL_SUBFRAME,
        SUBFRAME,
        LTE_BANDWIDTH,
        SYNC_STATUS,
    }
}
