/*
 * Holds one spectrum setup as text. Every setting is a String field with a default value and a
 * plain getter and setter pair. Nothing here parses, validates or links values, so each setter
 * changes only its own field and stores exactly what it receives, including null or text that is
 * not a number. Callers that change one of the four frequency fields must update the related ones
 * themselves, and callers that need numbers must parse the text.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

public class SpectrumSetupData {
    /**
     * The four frequency defaults agree: center 2020000000 is the midpoint of start 2010000000 and
     * stop 2030000000, and span 20000000 equals stop minus start.
     */
    private String liCenterFreq = "2020000000";
    private String liStartFreq = "2010000000";
    private String liStopFreq = "2030000000";
    private String liSpan = "20000000";
    /**
     * Decimal values keep their text form, so "0.00" comes back as "0.00", not as "0" or "0.0".
     */
    private String fRefLevel = "0.00";
    private String nScaleDiv = "10";
    private String nAttenuation = "0";
    private String nAttenuationMode = "0";
    private String nPreampMode = "0";
    private String nPreamp2Mode = "0";
    /**
     * Some switches default to words and others to digits, and the text is kept exactly as given,
     * including case, as in "On", "Off" and "OFF".
     */
    private String nAutoPreampMode = "On";
    private String fExternalOffset = "0.00";
    private String nExternalOffsetMode = "Off";
    /**
     * nRBW and nVBW both default to "100000" but are independent fields; changing one leaves the
     * other and nVBWRBW unchanged.
     */
    private String nRBW = "100000";
    private String nRBWMode = "0";
    private String nVBW = "100000";
    private String nVBWMode = "0";
    private String nVBWRBW = "0";
    private String nAverage = "1";
    private String nSweepMode = "0";
    private String nGlobalHold = "0";
    private String strMeasureMode = "0";
    private String strLimit = "0";
    private String nMeasureBW = "1";
    private String fSSBFrequency = "0";
    private String nGSCN = "0";
    /**
     * The slot and symbol fields default to "1", except nStartSymbolWidth at "5" and nSymbolWidth
     * at "2".
     */
    private String nDownlinkSlot = "1";
    private String nUplinkSlot = "1";
    private String nDownlinkSymbol = "1";
    private String nUplinkSymbol = "1";
    private String nPattern2Slot = "1";
    private String nSlotNo = "1";
    private String nStartSymbolWidth = "5";
    private String nSymbolWidth = "2";
    private String strTechMode = "0";
    /**
     * These fields default to the empty string rather than null, so their getters return "" until
     * a setter is called; passing null to a setter makes the getter return null.
     */
    private String strBandwidth = "";
    private String strLTESubFrame = "";
    private String strLTESpecialSubFrame = "";
    private String strLTEBandwidth = "";
    private String strTAGSSyncStatus = "";
    private String nGatedSweepMode = "1";
    private String nGatedSweepOn = "OFF";
    private String nGatedSignalType = "";
    /**
     * Gate timings default to decimal text: delay and length are both "1.3" and the second delay
     * is "1.0".
     */
    private String fGateDelay = "1.3";
    private String fGateLength = "1.3";
    private String fGatePeriod = "2.5";
    private String nGatePeriodMode = "0";
    private String fGateDelay2nd = "1.0";
    private String nDualGate = "";
    private String fGatedSweepSpan = "0";
    private String fGateZeroSpanTime = "10000";

    /**
     * Each getter returns the stored reference as it is; because Strings are immutable, callers
     * cannot change the held value through it.
     */
    public String getLiCenterFreq() {
        return liCenterFreq;
    }

    public void setLiCenterFreq(String liCenterFreq) {
        this.liCenterFreq = liCenterFreq;
    }

    public String getLiStartFreq() {
        return liStartFreq;
    }

    public void setLiStartFreq(String liStartFreq) {
        this.liStartFreq = liStartFreq;
    }

    public String getLiStopFreq() {
        return liStopFreq;
    }

    public void setLiStopFreq(String liStopFreq) {
        this.liStopFreq = liStopFreq;
    }

    public String getLiSpan() {
        return liSpan;
    }

    /**
     * Setting the span leaves center, start and stop as they were; for example, a span of 40000000
     * with the other defaults no longer equals stop minus start, which is 20000000.
     */
    public void setLiSpan(String liSpan) {
        this.liSpan = liSpan;
    }

    public String getfRefLevel() {
        return fRefLevel;
    }

    public void setfRefLevel(String fRefLevel) {
        this.fRefLevel = fRefLevel;
    }

    public String getnScaleDiv() {
        return nScaleDiv;
    }

    public void setnScaleDiv(String nScaleDiv) {
        this.nScaleDiv = nScaleDiv;
    }

    public String getnAttenuation() {
        return nAttenuation;
    }

    public void setnAttenuation(String nAttenuation) {
        this.nAttenuation = nAttenuation;
    }

    public String getnAttenuationMode() {
        return nAttenuationMode;
    }

    public void setnAttenuationMode(String nAttenuationMode) {
        this.nAttenuationMode = nAttenuationMode;
    }

    public String getnPreampMode() {
        return nPreampMode;
    }

    public void setnPreampMode(String nPreampMode) {
        this.nPreampMode = nPreampMode;
    }

    public String getnPreamp2Mode() {
        return nPreamp2Mode;
    }

    public void setnPreamp2Mode(String nPreamp2Mode) {
        this.nPreamp2Mode = nPreamp2Mode;
    }

    /**
     * The names differ here: getnAutoPreamp reads the same field that setnAutoPreampMode writes.
     */
    public String getnAutoPreamp() {
        return nAutoPreampMode;
    }

    public void setnAutoPreampMode(String nAutoPreampMode) {
        this.nAutoPreampMode = nAutoPreampMode;
    }

    public String getfExternalOffset() {
        return fExternalOffset;
    }

    public void setfExternalOffset(String fExternalOffset) {
        this.fExternalOffset = fExternalOffset;
    }

    public String getnExternalOffsetMode() {
        return nExternalOffsetMode;
    }

    public void setnExternalOffsetMode(String nExternalOffsetMode) {
        this.nExternalOffsetMode = nExternalOffsetMode;
    }

    public String getnRBW() {
        return nRBW;
    }

    public void setnRBW(String nRBW) {
        this.nRBW = nRBW;
    }

    public String getnRBWMode() {
        return nRBWMode;
    }

    public void setnRBWMode(String nRBWMode) {
        this.nRBWMode = nRBWMode;
    }

    public String getnVBW() {
        return nVBW;
    }

    public void setnVBW(String nVBW) {
        this.nVBW = nVBW;
    }

    public String getnVBWMode() {
        return nVBWMode;
    }

    public void setnVBWMode(String nVBWMode) {
        this.nVBWMode = nVBWMode;
    }


    public String getnVBWRBW() {
        return nVBWRBW;
    }

    public void setnVBWRBW(String nVBWRBW) {
        this.nVBWRBW = nVBWRBW;
    }

    public String getnAverage() {
        return nAverage;
    }

    /**
     * Any text is accepted, so "0" or "-1" is stored as readily as "1".
     */
    public void setnAverage(String nAverage) {
        this.nAverage = nAverage;
    }

    public String getnSweepMode() {
        return nSweepMode;
    }

    public void setnSweepMode(String nSweepMode) {
        this.nSweepMode = nSweepMode;
    }

    /**
     * getnHold and setnHold read and write nGlobalHold.
     */
    public String getnHold() {
        return nGlobalHold;
    }

    public void setnHold(String nGlobalHold) {
        this.nGlobalHold = nGlobalHold;
    }

    /**
     * getMeasureMode reads strMeasureMode; several accessors below, such as getLimit,
     * getSSBFrequency and getGSCN, likewise drop the field's prefix letters.
     */
    public String getMeasureMode() {
        return strMeasureMode;
    }

    public void setMeasureMode(String strMeasureMode) {
        this.strMeasureMode = strMeasureMode;
    }

    public String getnMeasureBW() {
        return nMeasureBW;
    }

    public void setnMeasureBW(String nMeasureBW) {
        this.nMeasureBW = nMeasureBW;
    }

    public String getLimit() {
        return strLimit;
    }

    public void setLimit(String strLimit) {
        this.strLimit = strLimit;
    }

    public String getSSBFrequency() {
        return fSSBFrequency;
    }

    public void setSSBFrequency(String fSSBFrequency) {
        this.fSSBFrequency = fSSBFrequency;
    }

    public String getGSCN() {
        return nGSCN;
    }

    public void setGSCN(String nGSCN) {
        this.nGSCN = nGSCN;
    }

    public String getDownlinkSlot() {
        return nDownlinkSlot;
    }

    public void setDownlinkSlot(String nDownlinkSlot) {
        this.nDownlinkSlot = nDownlinkSlot;
    }

    public String getUplinkSlot() {
        return nUplinkSlot;
    }

    public void setUplinkSlot(String nUplinkSlot) {
        this.nUplinkSlot = nUplinkSlot;
    }

    public String getDownlinkSymbol() {
        return nDownlinkSymbol;
    }

    public void setDownlinkSymbol(String nDownlinkSymbol) {
        this.nDownlinkSymbol = nDownlinkSymbol;
    }

    public String getUplinkSymbol() {
        return nUplinkSymbol;
    }

    public void setUplinkSymbol(String nUplinkSymbol) {
        this.nUplinkSymbol = nUplinkSymbol;
    }

    /**
     * The getter is spelled getPattern2SLot with a capital L, while the setter is setPattern2Slot;
     * both use nPattern2Slot.
     */
    public String getPattern2SLot() {
        return nPattern2Slot;
    }

    public void setPattern2Slot(String nPattern2Slot) {
        this.nPattern2Slot = nPattern2Slot;
    }

    public String getSlotNo() {
        return nSlotNo;
    }

    public void setSlotNo(String nSlotNo) {
        this.nSlotNo = nSlotNo;
    }

    /**
     * getStartSymbolNo and setStartSymbolNo work on nStartSymbolWidth, which is separate from the
     * nSymbolWidth field read by getSymbolWidth.
     */
    public String getStartSymbolNo() {
        return nStartSymbolWidth;
    }

    public void setStartSymbolNo(String nStartSymbolWidth) {
        this.nStartSymbolWidth = nStartSymbolWidth;
    }

    public String getSymbolWidth() {
        return nSymbolWidth;
    }

    public void setSymbolWidth(String nSymbolWidth) {
        this.nSymbolWidth = nSymbolWidth;
    }

    public String getTechMode() {
        return strTechMode;
    }

    public void setTechMode(String strTechMode) {
        this.strTechMode = strTechMode;
    }

    public String getBandwidth() {
        return strBandwidth;
    }

    public void setBandwidth(String strBandwidth) {
        this.strBandwidth = strBandwidth;
    }

    public String getLTESubFrame() {
        return strLTESubFrame;
    }

    public void setLTESubFrame(String strLTESubFrame) {
        this.strLTESubFrame = strLTESubFrame;
    }

    public String getLTESpecialSubFrame() {
        return strLTESpecialSubFrame;
    }

    public void setLTESpecialSubFrame(String strLTESpecialSubFrame) {
        this.strLTESpecialSubFrame = strLTESpecialSubFrame;
    }

    public String getLTEBandwidth() {
        return strLTEBandwidth;
    }

    public void setLTEBandwidth(String strLTEBandwidth) {
        this.strLTEBandwidth = strLTEBandwidth;
    }

    public String getTAGSSyncStatus() {
        return strTAGSSyncStatus;
    }

    public void setTAGSSyncStatus(String strTAGSSyncStatus) {
        this.strTAGSSyncStatus = strTAGSSyncStatus;
    }

    /**
     * nGatedSweepMode defaults to "1" while nGatedSweepOn defaults to the word "OFF"; they are
     * separate fields, and setting one does not change the other.
     */
    public String getnGatedSweepMode() {
        return nGatedSweepMode;
    }

    public void setnGatedSweepMode(String nGatedSweepMode) {
        this.nGatedSweepMode = nGatedSweepMode;
    }

    public String getnGatedSweepOn() {
        return nGatedSweepOn;
    }

    public void setnGatedSweepOn(String nGatedSweepOn) {
        this.nGatedSweepOn = nGatedSweepOn;
    }

    /**
     * Same getter and setter pattern as the rest, written on single lines.
     */
    public String getnGatedSignalType(){ return nGatedSignalType; }

    public void setnGatedSignalType(String nGatedSignalType){ this.nGatedSignalType = nGatedSignalType; }

    public String getfGateDelay() {
        return fGateDelay;
    }

    public void setfGateDelay(String fGateDelay) {
        this.fGateDelay = fGateDelay;
    }

    public String getfGateLength() {
        return fGateLength;
    }

    public void setfGateLength(String fGateLength) {
        this.fGateLength = fGateLength;
    }

    public String getfGatePeriod() {
        return fGatePeriod;
    }

    public void setfGatePeriod(String fGatePeriod) {
        this.fGatePeriod = fGatePeriod;
    }

    public String getnGatePeriodMode() {
        return nGatePeriodMode;
    }

    public void setnGatePeriodMode(String nGatePeriodMode) {
        this.nGatePeriodMode = nGatePeriodMode;
    }

    public String getfGateDelay2nd() {
        return fGateDelay2nd;
    }

    public void setfGateDelay2nd(String fGateDelay2nd) {
        this.fGateDelay2nd = fGateDelay2nd;
    }

    /**
     * nDualGate and nGatedSignalType start empty; the other gate fields start with non-empty text.
     */
    public String getnDualGate() {
        return nDualGate;
    }

    public void setnDualGate(String nDualGate) {
        this.nDualGate = nDualGate;
    }

    /**
     * fGatedSweepSpan is stored apart from liSpan, and neither setter touches the other field.
     */
    public String getfGatedSweepSpan() {
        return fGatedSweepSpan;
    }

    public void setfGatedSweepSpan(String fGatedSweepSpan) {
        this.fGatedSweepSpan = fGatedSweepSpan;
    }

    public String getfGateZeroSpanTime() {
        return fGateZeroSpanTime;
    }

    /**
     * Like every setter here, this stores the text without converting it, so a value such as
     * "10000" stays a string until a caller parses it.
     */
    public void setfGateZeroSpanTime(String fGateZeroSpanTime) {
        this.fGateZeroSpanTime = fGateZeroSpanTime;
    }
}
