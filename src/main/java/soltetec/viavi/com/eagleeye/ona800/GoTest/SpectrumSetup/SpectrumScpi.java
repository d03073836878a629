/*
 * Builds and sends SCPI text commands that change and read spectrum display settings on an
 * instrument reached through a MapsInstrument transport. Most setters and single-value queries go
 * through forActiveMode, which reads the current mode from the Host and picks one of four command
 * prefixes. An empty prefix means that setting does not exist in the active mode, and the call
 * returns without any traffic. The read methods send fixed, ordered query lists and decode the
 * replies by position into a SpectrumSetupData, converting frequency and bandwidth fields from MHz
 * to Hz. The class holds no mutable state of its own, so every call follows whatever mode the Host
 * reports at that moment.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import android.util.Log;

import java.text.NumberFormat;
import java.util.ArrayList;

import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsInstrument;

/**
 * Centralizes the SCPI writes that configure spectrum settings for the *active mode*
 * (Interference / TAGS / RAN / Gated Sweep).
 *
 * <p>The {@code host} callback exposes just the state this class needs to pick the right
 * SCPI namespace.
 */
final class SpectrumScpi {
    private static final String TAG = "eagleeye.ona800.GoTest.SpectrumSetup.SpectrumScpi";

    /**
     * State used to select the SCPI namespace.
     */
    interface Host {
        boolean isNetwork();

        boolean isGatedSweepMode();

        boolean isTagsMode();

        boolean isRanTags();
    }

    /**
     * Mode source. It is consulted at each dispatch, not once at construction.
     */
    private final Host host;
    /**
     * Carries all SCPI traffic. write() is used for settings commands, and query() for commands
     * ending in "?", whose reply text is returned to the caller.
     */
    private final MapsInstrument transport;

    SpectrumScpi(Host host, MapsInstrument transport) {
        this.host = host;
        this.transport = transport;
    }

    // Dispatch => SCPI namespace selection

    String forActiveMode(String gatedSweep, String spectrumAnalysis, String tags, String ran) {
        if (host.isGatedSweepMode()) {
            return gatedSweep;
        }
        if (!host.isTagsMode()) {
            return spectrumAnalysis;
        }
        return host.isRanTags() ? ran : tags;
    }

    // Setters => SCPI writes

    /**
     * Query the SSB auto search state.
     */
    String querySSBAutoSearchState() {
        String cmd;
        // Only TAGS and RAN define this query. In gated sweep or interference mode the empty
        // result returns "" without contacting the instrument.
        cmd = forActiveMode("", "", "TAGS:SSB:MODE?", "RAN:SSB:MODE?");
        if (cmd.isEmpty()) {
            return "";
        }
        String ret = transport.query(cmd);
        // Removes every CR-LF pair so callers see the bare value. A lone "\r" or "\n" would stay
        // in the result.
        return ret.replace("\r\n", "");
    }

    /**
     * Query the SIB1 (LTE) search state.
     */
    String queryLTESearchState() {
        String cmd;
        // Only TAGS and RAN have a SIB1 mode query, so the other modes return "" with no traffic.
        cmd = forActiveMode("", "", "TAGS:SIB1:MODE?", "RAN:SIB1:MODE?");
        if (cmd.isEmpty()) {
            return "";
        }
        String ret = transport.query(cmd);
        return ret.replace("\r\n", "");
    }

    /**
     * Set the center frequency of the spectrum window in MHz unit.
     */
    void setCenterFrequency(String sFrequency) {
        // The value is sent exactly as given, with no parsing or unit conversion, so the caller
        // must supply MHz text.
        Log.d(TAG, "centre frequency = " + sFrequency + " MHz");
        String cmd;
        // Each prefix ends in a space so the value can be appended directly. For example
        // "TAGS:FREQuency:CENTer " + "3500" sends "TAGS:FREQuency:CENTer 3500".
        cmd = forActiveMode("SPECtrum:FREQuency:CENTer ", "INTERference:FREQuency:CENTer ", "TAGS:FREQuency:CENTer ", "RAN:FREQuency:CENTer ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + sFrequency);
    }

    /**
     * Query center freq
     */
    String queryCenterFrequency() {
        String cmd;
        cmd = forActiveMode("SPECtrum:FREQuency:CENTer", "INTERference:FREQuency:CENTer", "TAGS:FREQuency:CENTer", "RAN:FREQuency:CENTer");
        if (cmd.isEmpty()) {
            return "";
        }
        // These prefixes have no trailing space; trim() keeps the query well formed either way.
        // The reply is trimmed to drop terminators or padding, unlike querySweepTime, queryPreamp
        // and the other short queries further down, which return the raw reply.
        return transport.query(cmd.trim() + "?").trim();
    }

    /**
     * Set the start frequency of the spectrum window in MHz unit.
     */
    void setStartFrequency(String sFrequency) {
        Log.d(TAG, "start frequency = " + sFrequency + " MHz");
        String cmd;
        cmd = forActiveMode("SPECtrum:FREQuency:STARt ", "INTERference:FREQuency:STARt ", "TAGS:FREQuency:STARt ", "RAN:FREQuency:STARt ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + sFrequency);
    }

    /**
     * Set the stop frequency of the spectrum window in MHz unit.
     */
    void setStopFrequency(String sFrequency) {
        Log.d(TAG, "stop frequency = " + sFrequency + " MHz");
        String cmd;
        cmd = forActiveMode("SPECtrum:FREQuency:STOP ", "INTERference:FREQuency:STOP ", "TAGS:FREQuency:STOP ", "RAN:FREQuency:STOP ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + sFrequency);
    }

    /**
     * Set the span of the spectrum window in MHz unit.
     */
    void setSpan(String sSpan) {
        Log.d(TAG, "span = " + sSpan + " MHz");
        String cmd;
        // RAN writes the span through the TSPE command, the same one RAN_SETUP_QUERIES reads back
        // at [3], so a RAN span that is written can be read back.
        cmd = forActiveMode("SPECtrum:GATE:FREQuency:SPAN ", "INTERference:FREQuency:SPAN ", "TAGS:FREQuency:SPAN ", "RAN:TSPE:FREQuency:SPAN ");  // For RAN, span is TSPE:SPAN
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + sSpan);
    }

    /**
     * Set SA with IA instrument settings.
     */
    void syncupSAwithIA(String sSpan, String sRBW, String sRBWMode, String sVBW, String sVBWMode, String sAverage, String sVBWRBW, String sCenterFreq, String sRefLevel, String sScaleDiv, String sPreamp, String sAttenuation, String sExternalOffset, String sExternalOffsetMode) {
        // Writes the given values into the SPECtrum namespace whatever mode the host reports;
        // forActiveMode is not consulted. Values are expected already in the instrument's text
        // form.
        Log.d(TAG, "sync SA with IA: span = " + sSpan + " MHz, rbw = " + sRBW + " MHz, rbw mode = " + sRBWMode + ", vbw = " + sVBW + " MHz, vbw mode = " + sVBWMode + ", average = " + sAverage + ", vbw/rbw = " + sVBWRBW + ", center freq = " + sCenterFreq + " MHz, ref level = " + sRefLevel + ", scale = " + sScaleDiv + ", preamp = " + sPreamp + ", atten = " + sAttenuation + ", ext off = " + sExternalOffset + ", ext off mode = " + sExternalOffsetMode);
        String cmd;
        cmd = "SPECtrum:FREQuency:CENTer ";
        transport.write(cmd + sCenterFreq);
        cmd = "SPECtrum:GATE:FREQuency:SPAN ";
        transport.write(cmd + sSpan);
        // Both bandwidth modes are forced to Manual before the ratio, RBW and VBW are written. The
        // caller's own modes are applied only after those values. Moving the mode writes earlier
        // would change which mode is active when the explicit RBW and VBW arrive.
        cmd = "SPECtrum:RBW:MODE Manual";
        transport.write(cmd);
        cmd = "SPECtrum:VBW:MODE Manual";
        transport.write(cmd);
        cmd = "SPECtrum:VBW:RBW ";
        transport.write(cmd + sVBWRBW);
        cmd = "SPECtrum:RBW ";
        transport.write(cmd + sRBW);
        cmd = "SPECtrum:VBW ";
        transport.write(cmd + sVBW);
        cmd = "SPECtrum:RBW:MODE ";
        transport.write(cmd + sRBWMode);
        cmd = "SPECtrum:VBW:MODE ";
        transport.write(cmd + sVBWMode);
        cmd = "SPECtrum:AVERage ";
        transport.write(cmd + sAverage);
        cmd = "SPECtrum:AMPlitude:REFerence ";
        transport.write(cmd + sRefLevel);
        cmd = "SPECtrum:AMPlitude:SCALe ";
        transport.write(cmd + sScaleDiv);
        cmd = "SPECtrum:AMPlitude:PREAmp:FIRSt ";
        transport.write(cmd + sPreamp);
        cmd = "SPECtrum:AMPlitude:ATTenuation ";
        transport.write(cmd + sAttenuation);
        cmd = "SPECtrum:AMPlitude:EXTernal ";
        transport.write(cmd + sExternalOffset);
        cmd = "SPECtrum:AMPlitude:EXTernal:MODE ";
        transport.write(cmd + sExternalOffsetMode);
    }

    /**
     * Set IA with SA instrument settings.
     */
    void syncupIAwithSA(String sSpan, String sRBW, String sRBWMode, String sVBW, String sVBWMode, String sAverage, String sVBWRBW, String sCenterFreq, String sRefLevel, String sScaleDiv, String sPreamp, String sAttenuation, String sExternalOffset, String sExternalOffsetMode) {
        // Mirrors syncupSAwithIA in the INTERference namespace, with the same write order. The
        // span goes to INTERference:FREQuency:SPAN rather than a GATE variant.
        Log.d(TAG, "sync IA with SA: span = " + sSpan + " MHz, rbw = " + sRBW + " MHz, rbw mode = " + sRBWMode + ", vbw = " + sVBW + " MHz, vbw mode = " + sVBWMode + ", average = " + sAverage + ", vbw/rbw = " + sVBWRBW + ", center freq = " + sCenterFreq + " MHz, ref level = " + sRefLevel + ", scale = " + sScaleDiv + ", preamp = " + sPreamp + ", atten = " + sAttenuation + ", ext off = " + sExternalOffset + ", ext off mode = " + sExternalOffsetMode);
        String cmd;
        cmd = "INTERference:FREQuency:CENTer ";
        transport.write(cmd + sCenterFreq);
        cmd = "INTERference:FREQuency:SPAN ";
        transport.write(cmd + sSpan);
        // Same Manual-first order as in syncupSAwithIA. The caller's RBW and VBW modes are written
        // only after the explicit values.
        cmd = "INTERference:RBW:MODE Manual";
        transport.write(cmd);
        cmd = "INTERference:VBW:MODE Manual";
        transport.write(cmd);
        cmd = "INTERference:VBW:RBW ";
        transport.write(cmd + sVBWRBW);
        cmd = "INTERference:RBW ";
        transport.write(cmd + sRBW);
        cmd = "INTERference:VBW ";
        transport.write(cmd + sVBW);
        cmd = "INTERference:RBW:MODE ";
        transport.write(cmd + sRBWMode);
        cmd = "INTERference:VBW:MODE ";
        transport.write(cmd + sVBWMode);
        cmd = "INTERference:AVERage ";
        transport.write(cmd + sAverage);
        cmd = "INTERference:AMPlitude:REFerence ";
        transport.write(cmd + sRefLevel);
        cmd = "INTERference:AMPlitude:SCALe ";
        transport.write(cmd + sScaleDiv);
        cmd = "INTERference:AMPlitude:PREAmp:FIRSt ";
        transport.write(cmd + sPreamp);
        cmd = "INTERference:AMPlitude:ATTenuation ";
        transport.write(cmd + sAttenuation);
        cmd = "INTERference:AMPlitude:EXTernal ";
        transport.write(cmd + sExternalOffset);
        cmd = "INTERference:AMPlitude:EXTernal:MODE ";
        transport.write(cmd + sExternalOffsetMode);
    }

    /**
     * Reference level in dBm, sent unparsed.
     */
    void setReferenceLevel(String referenceLevel) {
        Log.d(TAG, "reference level = " + referenceLevel + " dBm");
        String cmd;
        // This method appends its own space separator, so the SA and IA prefixes here omit the
        // trailing space that the other setters rely on.
        cmd = forActiveMode("SPECtrum:AMPlitude:REFerence", "INTERference:AMPlitude:REFerence", "TAGS:AMPlitude:REFerence ", "RAN:AMPlitude:REFerence ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + " " + referenceLevel);
    }

    void setScaleDiv(String sScaleDiv) {
        Log.d(TAG, "scale/div = " + sScaleDiv + " dB");
        String cmd;
        cmd = forActiveMode("SPECtrum:AMPlitude:SCALe ", "INTERference:AMPlitude:SCALe ", "TAGS:AMPlitude:SCALe ", "RAN:AMPlitude:SCALe ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + sScaleDiv);
    }

    /**
     * Auto scale has no TAGS or RAN form, so nothing is sent in those modes. The command carries
     * no argument.
     */
    void setAutoScale() {
        Log.d(TAG, "auto scale");
        String cmd;
        cmd = forActiveMode("SPECtrum:SCALe:AUTO", "INTERference:SCALe:AUTO", "", "") ;
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd);
    }

    /**
     * Attenuation text in dB is sent unchanged; no range check is made here.
     */
    void setAttenuation(String attenuation) {
        Log.d(TAG, "attenuation = " + attenuation + " dB");
        String cmd;
        cmd = forActiveMode("SPECtrum:AMPlitude:ATTenuation ", "INTERference:AMPlitude:ATTenuation ", "TAGS:AMPlitude:ATTenuation ", "RAN:AMPlitude:ATTenuation ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + attenuation);
    }

    /**
     * Set external offset in dB unit.
     */
    void setExternalOffset(String sOffset) {
        Log.d(TAG, "external offset = " + sOffset + " dB");
        String cmd;
        cmd = forActiveMode("SPECtrum:AMPlitude:EXTernal ", "INTERference:AMPlitude:EXTernal ", "TAGS:AMPlitude:EXTernal ", "RAN:AMPlitude:EXTernal ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + sOffset);
    }

    /**
     * Set external offset mode.
     */
    void setExternalOffsetMode(String sMode) {
        Log.d(TAG, "external offset mode = " + sMode);
        String cmd;
        cmd = forActiveMode("SPECtrum:AMPlitude:EXTernal:MODE ", "INTERference:AMPlitude:EXTernal:MODE ", "TAGS:AMPlitude:EXTernal:MODE ", "RAN:AMPlitude:EXTernal:MODE ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + sMode);
    }

    /**
     * Average setting text is sent unchanged in all four modes.
     */
    void setAverage(String sAverage) {
        Log.d(TAG, "average = " + sAverage);
        String cmd;
        cmd = forActiveMode("SPECtrum:AVERage ", "INTERference:AVERage ", "TAGS:AVERage ", "RAN:AVERage ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + sAverage);
    }

    /**
     * Set RBW mode manual/auto by user.
     */
    void setRbwAuto() {
        Log.d(TAG, "RBW mode = Auto");
        String cmd;
        cmd = forActiveMode("SPECtrum:RBW:MODE ", "INTERference:RBW:MODE ", "TAGS:RBW:MODE ", "RAN:RBW:MODE ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + "Auto");
    }

    /**
     * Set RBW mode manual/auto by user.
     */
    void setRbwManual() {
        Log.d(TAG, "RBW mode = Manual");
        String cmd;
        cmd = forActiveMode("SPECtrum:RBW:MODE ", "INTERference:RBW:MODE ", "TAGS:RBW:MODE ", "RAN:RBW:MODE ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + "Manual");
    }

    /**
     * Set RBW in MHz unit
     */
    void setRbw(String sRBW) {
        // RBW text is sent as given; the read path converts RBW replies from MHz to Hz, but this
        // setter does no conversion.
        Log.d(TAG, "RBW = " + sRBW);
        String cmd;
        cmd = forActiveMode("SPECtrum:RBW ", "INTERference:RBW ", "TAGS:RBW ", "RAN:RBW ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + sRBW);
    }

    /**
     * Set VBW mode manual/auto by user.
     */
    void setVbwAuto() {
        Log.d(TAG, "VBW mode = Auto");
        // VBW commands exist only for gated sweep and interference. TAGS and RAN pass "", which
        // matches the fixed "0" entries at [11]–[13] in the TAGS and RAN read lists.
        String cmd = forActiveMode("SPECtrum:VBW:MODE ", "INTERference:VBW:MODE ", "", "");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + "Auto");
    }

    /**
     * Set VBW mode manual/auto by user.
     */
    void setVbwManual() {
        Log.d(TAG, "VBW mode = Manual");
        String cmd;
        cmd = forActiveMode("SPECtrum:VBW:MODE ", "INTERference:VBW:MODE ", "", "");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + "Manual");
    }

    /**
     * Set VBW in MHz unit
     */
    void setVbw(String sVBW) {
        Log.d(TAG, "VBW = " + sVBW);
        String cmd;
        cmd = forActiveMode("SPECtrum:VBW ", "INTERference:VBW ", "", "");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + sVBW);
    }

    /**
     * Set VBW/RBW ratio
     */
    void setVbwRbw(String sRatio) {
        Log.d(TAG, "VBW/RBW ratio = " + sRatio);
        String cmd;
        // VBW/RBW ratio exists only in gated sweep and interference modes; TAGS and RAN send
        // nothing.
        cmd = forActiveMode("SPECtrum:VBW:RBW ", "INTERference:VBW:RBW ", "", "");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + sRatio);
    }

    /**
     * Set TAGs SSB Frequency
     */
    void setTagsSsbFrequency(String sFreq) {
        Log.d(TAG, "SSB centre frequency = " + sFreq + " MHz");
        String cmd;
        // SSB settings exist only for TAGS and RAN. Because forActiveMode checks gated sweep
        // first, gated sweep mode suppresses these writes even if the host also reports TAGS mode.
        cmd = forActiveMode("", "", "TAGS:SSB:CENTer ", "RAN:SSB:CENTer ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + sFreq);
    }

    /**
     * Set TAGs SSB Type
     */
    void setTagsSsbType(String sType) {
        Log.d(TAG, "SSB type = " + sType);
        String cmd;
        cmd = forActiveMode("", "", "TAGS:SSB:TYPE ", "RAN:SSB:TYPE ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + sType);
    }

    /**
     * Set TAGs Technology Type
     */
    void setTagsTechnology(String sType) {
        Log.d(TAG, "tags technology = " + sType);
        String cmd;
        cmd = forActiveMode("", "", "TAGS:TECHnology ", "RAN:TECHnology ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + sType);
    }

    /**
     * Set TAGs LTE Bandwidth
     */
    void setTagsLteBandwidth(String sBandwidth) {
        String cmd;
        // Unlike the GSCN, slot, symbol and subframe setters below, this write is not preceded by
        // pause().
        cmd = forActiveMode("", "", "TAGS:LTE:BANDwidth ", "RAN:LTE:BANDwidth ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + sBandwidth);
    }

    /**
     * Set TAGs LTE/5G GSCN
     */
    void setTagsGscn(String sGSCN) {
        // pause() runs before the mode check, so the calling thread waits 100 ms even when
        // forActiveMode returns "" and nothing is written.
        pause();

        String cmd;
        cmd = forActiveMode("", "", "TAGS:GSCN ", "RAN:GSCN ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + sGSCN);
    }

    /**
     * Set TAGs LTE DownLink Slot
     */
    void setTagsDownlinkSlot(String sSlot) {
        // Same 100 ms wait as setTagsGscn, taken before the mode check.
        pause();

        String cmd;
        cmd = forActiveMode("", "", "TAGS:SLOT:DL ", "RAN:SLOT:DL ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + sSlot);
    }

    /**
     * Set TAGs LTE UpLink Slot
     */
    void setTagsUplinkSlot(String sSlot) {
        // Waits 100 ms before the TAGS/RAN slot write, even in modes where no command is sent.
        pause();

        String cmd;
        cmd = forActiveMode("", "", "TAGS:SLOT:UL ", "RAN:SLOT:UL ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + sSlot);
    }

    /**
     * Set TAGs LTE Downlink Symbol No
     */
    void setTagsDownlinkSymbol(String sSymbol) {
        pause();

        String cmd;
        cmd = forActiveMode("", "", "TAGS:SYMBol:DL ", "RAN:SYMBol:DL ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + sSymbol);
    }

    /**
     * Set TAGs LTE Uplink Symbol No
     */
    void setTagsUplinkSymbol(String sSymbol) {
        pause();

        String cmd;
        cmd = forActiveMode("", "", "TAGS:SYMBol:UL ", "RAN:SYMBol:UL ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + sSymbol);
    }

    /**
     * Set TAGs LTE LTE 5G Pattern 2 Slot On
     */
    void setTagsPattern2Slot(String sOn) {
        // The on/off value is forwarded as text; no mapping from a boolean is done here, unlike
        // setDualGate.
        pause();

        String cmd;
        cmd = forActiveMode("", "", "TAGS:SLOT:PATT ", "RAN:SLOT:PATT ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + sOn);
    }

    /**
     * Set TAGs LTE Slot No
     */
    void setTagsSlotNumber(String sNumber) {
        // Waits 100 ms, then writes the slot number in TAGS or RAN mode only.
        pause();

        String cmd;
        cmd = forActiveMode("", "", "TAGS:SLOT ", "RAN:SLOT ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + sNumber);
    }

    /**
     * Set TAGs LTE Start Symbol No
     */
    void setTagsStartSymbolNo(String sNumber) {
        pause();

        String cmd;
        cmd = forActiveMode("", "", "TAGS:SYMBol:STARt ", "RAN:SYMBol:STARt ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + sNumber);
    }

    /**
     * Set TAGs LTE Symbol Width
     */
    void setTagsSymbolWidth(String sWidth) {
        pause();

        String cmd;
        cmd = forActiveMode("", "", "TAGS:SYMBol:WIDTH ", "RAN:SYMBol:WIDTH ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + sWidth);
    }

    /**
     * Set TAGs LTE LTE SubFrame
     */
    void setTagsLteSubframe(String sSubframe) {
        pause();

        String cmd;
        cmd = forActiveMode("", "", "TAGS:LTE:SUBFrame ", "RAN:LTE:SUBFrame ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + sSubframe);
    }

    /**
     * Set TAGs LTE LTE Special Subframe
     */
    void setTagsLteSpecialSubframe(String sSubframe) {
        pause();

        String cmd;
        cmd = forActiveMode("", "", "TAGS:LTE:SPECial ", "RAN:LTE:SPECial ");
        if (cmd.isEmpty()) {
            return;
        }
        transport.write(cmd + sSubframe);
    }

    /**
     * Set gate period in millisecond unit but send in microseconds to instrument.
     */
    void setGatePeriod(String sPeriod) {
        String cmd;
        // Only gated sweep mode has gate commands, so every other mode returns here before the
        // value is parsed.
        cmd = forActiveMode("SPECtrum:GATEd:PERIod ", "", "", "");
        if (cmd.isEmpty()) {
            return;
        }
        // Millisecond text becomes whole microseconds, rounded to the nearest integer: "2.5" gives
        // 2500 and "0.0004" gives 0. Non-numeric text makes Double.parseDouble throw
        // NumberFormatException, and null throws NullPointerException. Neither is caught here, and
        // no write happens in that case.
        long nPeriod = Math.round(Double.parseDouble(sPeriod) * 1000);
        Log.d(TAG, "gate period = " + nPeriod + " us");
        transport.write(cmd + nPeriod);
    }

    /**
     * Set gate period mode: Standard/Manual.
     */
    void setGatePeriodMode(boolean bManual) {
        String cmd;
        cmd = forActiveMode("SPECtrum:GATEd:PERIod:TYPE ", "", "", "");
        if (cmd.isEmpty()) {
            return;
        }
        // true maps to the "Manual" keyword and false to "Standard".
        String sMode = bManual ? "Manual" : "Standard";
        Log.d(TAG, "gate period mode = " + sMode);
        transport.write(cmd + sMode);
    }

    /**
     * Set 1st gate delay in millisecond unit but send in microseconds to instrument.
     */
    void setGateDelay1st(String sDelay) {
        String cmd;
        cmd = forActiveMode("SPECtrum:GATEd:DELAy ", "", "", "");
        if (cmd.isEmpty()) {
            return;
        }
        // Same ms-to-µs rounding as setGatePeriod; "1.25" becomes 1250. The same parse exceptions
        // reach the caller.
        long nDelay = Math.round(Double.parseDouble(sDelay) * 1000);
        Log.d(TAG, "gate delay = " + nDelay + " us");
        transport.write(cmd + nDelay);
    }

    /**
     * Set gate length in millisecond unit but send in microseconds to instrument.
     */
    void setGateLength(String sLength) {
        String cmd;
        cmd = forActiveMode("SPECtrum:GATEd:LENGth ", "", "", "");
        if (cmd.isEmpty()) {
            return;
        }
        // Same conversion, e.g. "0.5" becomes 500. This one is not logged.
        long nLength = Math.round(Double.parseDouble(sLength) * 1000);
        transport.write(cmd + nLength);
    }

    /**
     * Set 2nd gate delay in millisecond unit but send in microseconds to instrument.
     */
    void setGateDelay2nd(String sDelay) {
        String cmd;
        cmd = forActiveMode("SPECtrum:GATEd:DELAy:SECond ", "", "", "");
        if (cmd.isEmpty()) {
            return;
        }
        // Same ms-to-µs rounding and exception behaviour as the first gate delay.
        long nDelay = Math.round(Double.parseDouble(sDelay) * 1000);
        transport.write(cmd + nDelay);
    }

    /**
     * Set gate measurement time in millisecond unit but send in microseconds to instrument.
     */
    void setGateZeroSpanTime(String sTime) {
        String cmd;
        cmd = forActiveMode("SPECtrum:GATEd:SPAN:TIME ", "", "", "");
        if (cmd.isEmpty()) {
            return;
        }
        // Same conversion: "10" ms is sent as 10000.
        long nTime = Math.round(Double.parseDouble(sTime) * 1000);
        transport.write(cmd + nTime);
    }

    /**
     * Set dual gate On/Off.
     */
    void setDualGate(boolean bDual) {
        String cmd;
        cmd = forActiveMode("SPECtrum:GATEd:DUAL:WINdow:MODE ", "", "", "");
        if (cmd.isEmpty()) {
            return;
        }
        // true sends "On" and false sends "Off".
        String sOnOff = bDual ? "On" : "Off";
        Log.d(TAG, "dual gate = " + sOnOff);
        transport.write(cmd + sOnOff);
    }

    /**
     * Set gated sweep mode On/Off.
     */
    void setGatedSweep(boolean bSweep) {
        String cmd;
        cmd = forActiveMode("SPECtrum:GATEd:SWEEp:MODE ", "", "", "");
        if (cmd.isEmpty()) {
            return;
        }
        String sOnOff = bSweep ? "On" : "Off";
        Log.d(TAG, "gated sweep = " + sOnOff);
        transport.write(cmd + sOnOff);
    }

    /**
     * Set gated sweep measure sweep or measure zero.
     */
    void setGatedSweepMeasureSelect(boolean bMeasureSweep) {
        String cmd;
        // This prefix has no trailing space, so the separator is carried at the start of each
        // keyword instead.
        cmd = forActiveMode("SPECtrum:GATEd:SWEEp:MEASure:SELect", "", "", "");
        if (cmd.isEmpty()) {
            return;
        }
        String sMeasure = bMeasureSweep ? " MeasureSweep" : " MeasureZero";
        Log.d(TAG, "gated sweep measure select = " + sMeasure);
        transport.write(cmd + sMeasure);
    }

    /**
     * Set the type of gated signal.
     */
    void setGatedSignalType(String sSignal) {
        String cmd;
        cmd = forActiveMode("SPECtrum:GATEd:SIGNal ", "", "", "");
        if (cmd.isEmpty()) {
            return;
        }
        Log.d(TAG, "gated signal type = " + sSignal);
        transport.write(cmd + sSignal);
    }

    // Reading => field extraction

    /**
     * Read the entire spectrum settings for the active mode.
     */
    SpectrumSetupData readSpectrumSetting() {
        // Uses the same priority as forActiveMode: gated sweep reads the SPECtrum list, any
        // non-TAGS mode reads INTERference, and TAGS mode reads RAN or TAGS by isRanTags.
        if (host.isGatedSweepMode()) {
            return readSASetting();
        }
        if (!host.isTagsMode()) {
            return readIASetting();
        }
        return host.isRanTags() ? readRANSetting() : readTAGSSetting();
    }

    /**
     * Read the entire IA (INTERference) spectrum settings.
     * Entries without ':' are used as fixed values instead of being queried.
     * Reply order:
     * [0]: center frequency
     * [1]: start freq
     * [2]: stop freq
     * [3]: span
     * [4]: ref level
     * [5]: scale/div
     * [6]: preamp mode
     * [7]: external offset
     * [8]: external offset mode
     * [9]: RBW
     * [10]: RBW Mode
     * [11]: VBW
     * [12]: VBW Mode
     * [13]: VBW/RBW
     * [14]: average
     * [15]: sweep mode
     * [16]: hold
     * [17]: attenuation
     * [18]: attenuation mode
     * [19]: gated sweep mode (fixed value)
     */
    SpectrumSetupData readIASetting() {
        // Any exception, whether from the transport or from number parsing in toSetupData, is
        // logged and produces a freshly constructed SpectrumSetupData instead of propagating.
        try {
            String boolenQueryAppend = "?";
            ArrayList<String> replies = new ArrayList<String>();
            for (String q : IA_SETUP_QUERIES) {
                String reply = q;
                // An entry without ':' is a literal copied into the reply list without a query,
                // which keeps every position aligned with toSetupData. The "1" at [19] is such a
                // literal.
                if (q.contains(":")) {
                    // "?" is appended after trimming, so "INTERference:RBW" is sent as
                    // "INTERference:RBW?".
                    reply = transport.query(q.trim() + boolenQueryAppend);
                }
                replies.add(reply);
            }
            return toSetupData(replies);
        } catch (Exception ex) {
            Log.e(TAG, "IA setup replies not parsed", ex);
        }
        return new SpectrumSetupData();
    }

    /**
     * Position defines meaning: entry i becomes reply i in toSetupData, so inserting or removing
     * an entry shifts every later field. toSetupData reads indexes 0–19, so a shorter list throws
     * IndexOutOfBoundsException, which readIASetting turns into an empty result.
     */
    private static final String[] IA_SETUP_QUERIES = {"INTERference:FREQuency:CENTer", "INTERference:FREQuency:STARt", "INTERference:FREQuency:STOP", "INTERference:FREQuency:SPAN", "INTERference:AMPlitude:REFerence", "INTERference:AMPlitude:SCALe", "INTERference:AMPlitude:PREAmp:FIRSt", "INTERference:AMPlitude:EXTernal", "INTERference:AMPlitude:EXTernal:MODE", "INTERference:RBW", "INTERference:RBW:MODE", "INTERference:VBW", "INTERference:VBW:MODE", "INTERference:VBW:RBW", "INTERference:AVERage", "INTERference:SWEEp:TYPE", "INTERference:SWEEp:HOLD", "INTERference:AMPlitude:ATTenuation", "INTERference:AMPlitude:MODE", "1"};

    /**
     * Read the entire Spectrum Analysis spectrum settings.
     * Reply order is the same as for {@link #readIASetting()}; [19] is the gated sweep measure select.
     */
    SpectrumSetupData readSASetting() {
        try {
            String boolenQueryAppend = "?";
            ArrayList<String> replies = new ArrayList<String>();
            for (String q : SA_SETUP_QUERIES) {
                // There is no literal check here: every SA entry contains ':' and is queried,
                // including [19].
                replies.add(transport.query(q.trim() + boolenQueryAppend));
            }
            return toSetupData(replies);
        } catch (Exception ex) {
            Log.e(TAG, "SA setup replies not parsed", ex);
        }
        return new SpectrumSetupData();
    }

    /**
     * [15] reads SWEEp:MODE here, while the IA list reads SWEEp:TYPE. This matches the command
     * setSweepMode writes in each mode.
     */
    private static final String[] SA_SETUP_QUERIES = {"SPECtrum:FREQuency:CENTer", "SPECtrum:FREQuency:STARt", "SPECtrum:FREQuency:STOP", "SPECtrum:FREQuency:SPAN", "SPECtrum:AMPlitude:REFerence", "SPECtrum:AMPlitude:SCALe", "SPECtrum:AMPlitude:PREAmp:FIRSt", "SPECtrum:AMPlitude:EXTernal", "SPECtrum:AMPlitude:EXTernal:MODE", "SPECtrum:RBW", "SPECtrum:RBW:MODE", "SPECtrum:VBW", "SPECtrum:VBW:MODE", "SPECtrum:VBW:RBW", "SPECtrum:AVERage", "SPECtrum:SWEEp:MODE", "SPECtrum:SWEEp:HOLD", "SPECtrum:AMPlitude:ATTenuation", "SPECtrum:AMPlitude:MODE", "SPECtrum:GATEd:SWEEp:MEASure:SELect"};

    /**
     * Read the entire TAGS spectrum settings.
     * Reply order is the same as for {@link #readIASetting()}; VBW entries and [19] are fixed values.
     */
    SpectrumSetupData readTAGSSetting() {
        try {
            String boolenQueryAppend = "?";
            ArrayList<String> replies = new ArrayList<String>();
            // Same literal-or-query rule as readIASetting, so the "0" and "1" entries are copied
            // without traffic.
            for (String q : TAGS_SETUP_QUERIES) {
                String reply = q;
                if (q.contains(":")) {
                    reply = transport.query(q.trim() + boolenQueryAppend);
                }
                replies.add(reply);
            }
            return toSetupData(replies);
        } catch (Exception ex) {
            Log.e(TAG, "TAGS setup replies not parsed", ex);
        }
        return new SpectrumSetupData();
    }

    /**
     * Fixed "0" fills [11]–[13] for VBW, VBW mode and VBW/RBW. [11] still goes through mhzToHz and
     * becomes "0".
     */
    private static final String[] TAGS_SETUP_QUERIES = {"TAGS:FREQuency:CENTer", "TAGS:FREQuency:STARt", "TAGS:FREQuency:STOP", "TAGS:FREQuency:SPAN", "TAGS:AMPlitude:REFerence", "TAGS:AMPlitude:SCALe", "TAGS:AMPlitude:PREAmp:FIRSt", "TAGS:AMPlitude:EXTernal", "TAGS:AMPlitude:EXTernal:MODE", "TAGS:RBW", "TAGS:RBW:MODE", "0", "0", "0", "TAGS:AVERage", "TAGS:SWEEp:MODE", "TAGS:SWEEp:HOLD", "TAGS:AMPlitude:ATTenuation", "TAGS:AMPlitude:MODE", "1"};

    /**
     * Read the entire RAN spectrum settings.
     * Reply order is the same as for {@link #readIASetting()}; VBW entries and [19] are fixed values.
     */
    SpectrumSetupData readRANSetting() {
        try {
            String boolenQueryAppend = "?";
            ArrayList<String> replies = new ArrayList<String>();
            // Same literal-or-query rule as readIASetting; failures are logged and an empty
            // SpectrumSetupData is returned.
            for (String q : RAN_SETUP_QUERIES) {
                String reply = q;
                if (q.contains(":")) {
                    reply = transport.query(q.trim() + boolenQueryAppend);
                }
                replies.add(reply);
            }
            return toSetupData(replies);
        } catch (Exception ex) {
            Log.e(TAG, "RAN setup replies not parsed", ex);
        }
        return new SpectrumSetupData();
    }

    /**
     * [3] reads the TSPE span, the same command setSpan writes in RAN mode.
     */
    private static final String[] RAN_SETUP_QUERIES = {"RAN:FREQuency:CENTer", "RAN:FREQuency:STARt", "RAN:FREQuency:STOP", "RAN:TSPE:FREQuency:SPAN", "RAN:AMPlitude:REFerence", "RAN:AMPlitude:SCALe", "RAN:AMPlitude:PREAmp:FIRSt", "RAN:AMPlitude:EXTernal", "RAN:AMPlitude:EXTernal:MODE", "RAN:RBW", "RAN:RBW:MODE", "0", "0", "0", "RAN:AVERage", "RAN:SWEEp:MODE", "RAN:SWEEp:HOLD", "RAN:AMPlitude:ATTenuation", "RAN:AMPlitude:MODE", "1"};

    /**
     * Decodes the ordered mapper reply used by the IA / SA / TAGS / RAN queries.
     */
    private static SpectrumSetupData toSetupData(ArrayList<String> r) {
        // Fields 0–3, 9 and 11 are parsed as MHz and stored as Hz strings. All other fields are
        // stored as the reply text exactly as returned.
        SpectrumSetupData setupData = new SpectrumSetupData();
        // For example, reply "3500.5" is stored as "3500500000". A non-numeric reply throws
        // NumberFormatException here, which the calling read method catches.
        setupData.setLiCenterFreq(mhzToHz(r.get(0)));
        setupData.setLiStartFreq(mhzToHz(r.get(1)));
        setupData.setLiStopFreq(mhzToHz(r.get(2)));
        setupData.setLiSpan(mhzToHz(r.get(3)));
        setupData.setfRefLevel(r.get(4));
        setupData.setnScaleDiv(r.get(5));
        setupData.setnPreampMode(r.get(6));
        setupData.setfExternalOffset(r.get(7));
        setupData.setnExternalOffsetMode(r.get(8));
        setupData.setnRBW(mhzToHz(r.get(9)));
        setupData.setnRBWMode(r.get(10));
        setupData.setnVBW(mhzToHz(r.get(11)));
        setupData.setnVBWMode(r.get(12));
        setupData.setnVBWRBW(r.get(13));
        setupData.setnAverage(r.get(14));
        setupData.setnSweepMode(r.get(15));
        setupData.setnHold(r.get(16));
        setupData.setnAttenuation(r.get(17));
        setupData.setnAttenuationMode(r.get(18));
        setupData.setnGatedSweepMode(r.get(19));
        return setupData;
    }

    /**
     * Converts a MHz value to a Hz string without digit grouping.
     */
    private static String mhzToHz(String mhzValue) {
        // A new NumberFormat is built on each call, since NumberFormat instances are not
        // thread-safe. getInstance() follows the default locale, so the decimal separator depends
        // on it, and at most three fraction digits are kept.
        NumberFormat nf = NumberFormat.getInstance();
        // Grouping is off, so 2400 MHz prints as "2400000000" rather than "2,400,000,000" in an
        // English locale.
        nf.setGroupingUsed(false);
        // Double.parseDouble ignores leading and trailing whitespace, so a reply ending in CR-LF
        // still parses.
        return nf.format(Double.parseDouble(mhzValue) * 1000000D);
    }

    /**
     * Read the entire Gated Sweep settings.
     */
    SpectrumSetupData readGatedSweepSetting() {
        // Always queries the SPECtrum gate commands, whatever the host mode. With no try/catch
        // here, transport failures reach the caller.
        String boolenQueryAppend = "?";
        ArrayList<String> replies = new ArrayList<String>();
        for (String q : GATED_SWEEP_SETUP_QUERIES) {
            replies.add(transport.query(q.trim() + boolenQueryAppend));
        }
        SpectrumSetupData setupData = new SpectrumSetupData();
        // Replies are stored as returned. They are not converted back from the microseconds the
        // setters send.
        setupData.setfGatePeriod(replies.get(0));
        setupData.setnGatePeriodMode(replies.get(1));
        setupData.setnGatedSignalType(replies.get(2));
        setupData.setfGateZeroSpanTime(replies.get(3));
        setupData.setnDualGate(replies.get(4));
        setupData.setfGateDelay(replies.get(5));
        setupData.setfGateLength(replies.get(6));
        setupData.setfGateDelay2nd(replies.get(7));
        return setupData;
    }

    /**
     * Eight entries, read back by replies.get(0) through get(7). The order differs from the setter
     * order, so the indexes follow this array only.
     */
    private static final String[] GATED_SWEEP_SETUP_QUERIES = {"SPECtrum:GATEd:PERIod", "SPECtrum:GATEd:PERIod:TYPE", "SPECtrum:GATEd:SIGNal", "SPECtrum:GATEd:SPAN:TIME", "SPECtrum:GATEd:DUAL:WINdow:MODE", "SPECtrum:GATEd:DELAy", "SPECtrum:GATEd:LENGth", "SPECtrum:GATEd:DELAy:SECond"};

    /**
     * Read the entire TAGS Gated Sweep settings.
     */
    SpectrumSetupData readTAGSGatedSweepSetting() {
        // Always uses the TAGS namespace regardless of isRanTags. Exceptions from the transport
        // propagate to the caller.
        String boolenQueryAppend = "?";
        ArrayList<String> replies = new ArrayList<String>();
        for (String q : TAGS_GATED_SWEEP_QUERIES) {
            replies.add(transport.query(q.trim() + boolenQueryAppend));
        }

        return toTagsGatedSweepSetupData(replies);
    }

    /**
     * Twelve entries, decoded by index 0–11 in toTagsGatedSweepSetupData.
     */
    private static final String[] TAGS_GATED_SWEEP_QUERIES = {"TAGS:SSB:CENTer", "TAGS:GSCN", "TAGS:SLOT:DL", "TAGS:SLOT:UL", "TAGS:SYMBol:DL", "TAGS:SYMBol:UL", "TAGS:SLOT:PATT", "TAGS:SLOT", "TAGS:SYMBol:STARt", "TAGS:SYMBol:WIDTH", "TAGS:LTE:SUBFrame", "TAGS:LTE:SPECial"};

    /**
     * Read the entire RAN Gated Sweep settings.
     */
    SpectrumSetupData readRANGatedSweepSetting() {
        // RAN counterpart of readTAGSGatedSweepSetting, with the same propagation of exceptions
        // and the same decoder.
        String boolenQueryAppend = "?";
        ArrayList<String> replies = new ArrayList<String>();
        for (String q : RAN_GATED_SWEEP_QUERIES) {
            replies.add(transport.query(q.trim() + boolenQueryAppend));
        }

        return toTagsGatedSweepSetupData(replies);
    }

    /**
     * Must keep the same order as TAGS_GATED_SWEEP_QUERIES, because both lists share one
     * positional decoder.
     */
    private static final String[] RAN_GATED_SWEEP_QUERIES = {"RAN:SSB:CENTer", "RAN:GSCN", "RAN:SLOT:DL", "RAN:SLOT:UL", "RAN:SYMBol:DL", "RAN:SYMBol:UL", "RAN:SLOT:PATT", "RAN:SLOT", "RAN:SYMBol:STARt", "RAN:SYMBol:WIDTH", "RAN:LTE:SUBFrame", "RAN:LTE:SPECial"};

    /**
     * Decodes the ordered mapper reply used by the TAGS / RAN gated sweep queries.
     */
    private static SpectrumSetupData toTagsGatedSweepSetupData(ArrayList<String> r) {
        // Shared by the TAGS and RAN gated sweep reads. Every value is stored as the raw reply,
        // with no number parsing, so no exception arises here unless the list has fewer than 12
        // entries.
        SpectrumSetupData setupData = new SpectrumSetupData();
        setupData.setSSBFrequency(r.get(0));
        setupData.setGSCN(r.get(1));
        setupData.setDownlinkSlot(r.get(2));
        setupData.setUplinkSlot(r.get(3));
        setupData.setDownlinkSymbol(r.get(4));
        setupData.setUplinkSymbol(r.get(5));
        setupData.setPattern2Slot(r.get(6));
        setupData.setSlotNo(r.get(7));
        setupData.setStartSymbolNo(r.get(8));
        setupData.setSymbolWidth(r.get(9));
        setupData.setLTESubFrame(r.get(10));
        setupData.setLTESpecialSubFrame(r.get(11));
        return setupData;
    }

    // Small helpers shared across the public methods

    /**
     * Waits briefly before a TAGS/RAN write.
     */
    private void pause() {
        // Blocks the calling thread for 100 ms before a TAGS/RAN write.
        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
            // An interruption is only logged; the caller then goes on to its write.
            Log.e(TAG, "interrupted before TAGS/RAN send", ex);
        }
    }

    void setPreamp(String value) {
        // Preamp value text is sent unchanged in all four modes.
        String cmd = forActiveMode("SPECtrum:AMPlitude:PREAmp:FIRSt ", "INTERference:AMPlitude:PREAmp:FIRSt ", "TAGS:AMPlitude:PREAmp:FIRSt ", "RAN:AMPlitude:PREAmp:FIRSt ");
        if (cmd.isEmpty()) return ;
        transport.write(cmd + value);
    }

    void setAutoPreamp(String value) {
        // Auto preamp value text is sent unchanged in all four modes.
        String cmd = forActiveMode("SPECtrum:AMPLitude:PREAmp:AUTO ", "INTERference:AMPLitude:PREAmp:AUTO ", "TAGS:AMPLitude:PREAmp:AUTO ", "RAN:AMPLitude:PREAmp:AUTO ");
        if (cmd.isEmpty()) return;
        transport.write(cmd + value);
    }

    void setSweepMode(String value) {
        // Interference mode writes SWEEp:TYPE here too. So setSweepMode and setSweepType send the
        // same command in interference mode and differ only in gated sweep mode, where MODE and
        // TYPE are used.
        String cmd = forActiveMode("SPECtrum:SWEEp:MODE ", "INTERference:SWEEp:TYPE ", "TAGS:SWEEp:MODE ", "RAN:SWEEp:MODE ");
        if (cmd.isEmpty()) return;
        transport.write(cmd + value);
    }

    void setSweepType(String value) {
        String cmd = forActiveMode("SPECtrum:SWEEp:TYPE ", "INTERference:SWEEp:TYPE ", "TAGS:SWEEp:MODE ", "RAN:SWEEp:MODE ");
        if (cmd.isEmpty()) return;
        transport.write(cmd + value);
    }

    String querySweepTime() {
        // Unlike queryCenterFrequency, this and the next three queries return the reply untrimmed.
        // Callers that need the bare value must strip terminators themselves.
        String cmd = forActiveMode("SPECtrum:SWEEp:TIME", "INTERference:SWEEp:TIME", "TAGS:SWEEp:TIME", "RAN:SWEEp:TIME");
        if (cmd.isEmpty()) return "";
        return transport.query(cmd + "?");
    }

    String queryPreamp() {
        String cmd = forActiveMode("SPECtrum:AMPlitude:PREAmp:FIRSt", "INTERference:AMPlitude:PREAmp:FIRSt", "TAGS:AMPlitude:PREAmp:FIRSt", "RAN:AMPlitude:PREAmp:FIRSt");
        if (cmd.isEmpty()) return "";
        return transport.query(cmd + "?");
    }

    String queryAttenuation() {
        String cmd = forActiveMode("SPECtrum:AMPlitude:ATTenuation", "INTERference:AMPlitude:ATTenuation", "TAGS:AMPlitude:ATTenuation", "RAN:AMPlitude:ATTenuation");
        if (cmd.isEmpty()) return "";
        return transport.query(cmd + "?");
    }

    String queryReferenceLevel() {
        String cmd = forActiveMode("SPECtrum:AMPlitude:REFerence", "INTERference:AMPlitude:REFerence", "TAGS:AMPlitude:REFerence", "RAN:AMPlitude:REFerence");
        if (cmd.isEmpty()) return "";
        return transport.query(cmd + "?");
    }

    void setHold(String value) {
        // Hold value text is sent unchanged in all four modes.
        String cmd = forActiveMode("SPECtrum:SWEEp:HOLD ", "INTERference:SWEEp:HOLD ", "TAGS:SWEEp:HOLD ", "RAN:SWEEp:HOLD ");
        if (cmd.isEmpty()) return;
        transport.write(cmd + value);
    }

}
