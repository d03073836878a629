/*
 * Holds one spectrum setup as mutable String properties, each starting at a default and replaced
 * only by its setter. SpectrumParser fills an instance from DValue attributes and
 * SpectrumSetupParser fills one from element text, and each returns it. Values stay as text, so
 * any numeric use needs the caller to convert them. Setters store whatever they receive, null
 * included, and no setter changes any other field, so related values such as center, span, start
 * and stop are not kept in step.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

public class SpectrumSetupData {

    /**
     * The frequency defaults agree with each other: start = center - span/2 = 2020000000 -
     * 10000000 = 2010000000, and stop = center + span/2 = 2030000000. Once any one of them is set
     * on its own, that agreement is no longer guaranteed.
     */
    private String liCenterFreq = "2020000000";
    private String liStartFreq ="2010000000";
    private String liStopFreq = "2030000000";
    private String liSpan = "20000000";
    private String nChannelNo = "-1";
    private String nChannelDirection = "0";
    private String strChStdTech = "CDMA";
    private String strChStdBand = "Band 0 (800)";
    /**
     * Float-style defaults such as this one and fExternalOffset are kept as text with two
     * decimals, 0.00.
     */
    private String fRefLevel = "0.00";
    private String nScaleDiv = "10";
    private String nAttenuation = "0";
    private String nAttenuationMode = "0";
    private String nPreampMode = "0";
    /**
     * Only SpectrumSetupParser writes nPreamp2Mode, from its Preamp2 element. SpectrumParser has
     * no tag for it.
     */
    private String nPreamp2Mode = "0";
    private String fExternalOffset = "0.00";
    private String nExternalOffsetMode = "1";
    private String nRBW = "100000";
    private String nRBWMode = "0";
    private String nVBW = "100000";
    private String nVBWMode = "0";
    /**
     * SpectrumParser fills this from the element named nRBWVBW.
     */
    private String nVBWRBW = "0";
    private String nDetectMode = "2";
    private String nAverage = "1";
    private String nSweepMode = "0";
    private String liBandFrequency = "1000000000";
    private String liBandwidth = "10000000";
    /**
     * Read and written through getnHold and setnHold, not through accessors named after the field.
     */
    private String nGlobalHold = "0";
    private String nGatedSweepMode = "1";
    /**
     * Unlike the numeric-text defaults around it, this defaults to the word On.
     * SpectrumSetupParser replaces it with the AutoPreamp element text as it stands.
     */
    private String nAutoPreampMode = "On";
    private String liSpanGate = "0";
    /**
     * strMeasureMode is written by SpectrumSetupParser from its MeasureMode element. strLimit is
     * not written by it, because that parser keeps its Limit value in its own field.
     */
    private String strMeasureMode = "0";
    private String strLimit = "0";
    private String nTAGSTechnology = "NR";
    /**
     * Neither SpectrumParser nor SpectrumSetupParser writes this field or any field after it, so
     * they hold their defaults unless a caller uses the setters directly.
     */
    private String fSSBFrequency = "0";
    private String nGSCN = "0";
    private String nDownlinkSlot = "1";
    private String nUplinkSlot = "1";
    private String nDownlinkSymbol = "1";
    private String nUplinkSymbol = "1";
    private String nPattern2Slot = "1";

    private String nSlotNo = "1";
    /**
     * Read and written through getStartSymbolNo and setStartSymbolNo.
     */
    private String nStartSymbolWidth = "5";
    private String nSymbolWidth = "2";
    private String strTechMode = "0";
    private String strSib1Mode = "0";
    /**
     * These four default to empty strings rather than numeric text.
     */
    private String strLTESubFrame = "";
    private String strLTESpecialSubFrame = "";
    private String strLTEBandwidth = "";
    private String strTAGSSyncStatus = "";

    public String getLiCenterFreq() {
        return liCenterFreq;
    }
    /**
     * Like every setter here, stores the reference as given, with no check for null or format.
     */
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

    public void setLiSpan(String liSpan) {
        this.liSpan = liSpan;
    }

    public String getnChannelNo() {
        return nChannelNo;
    }

    public void setnChannelNo(String nChannelNo) {
        this.nChannelNo = nChannelNo;
    }

    public String getStrChStdTech() {
        return strChStdTech;
    }

    public void setStrChStdTech(String strChStdTech) {
        this.strChStdTech = strChStdTech;
    }

    public String getStrChStdBand() {
        return strChStdBand;
    }

    public void setStrChStdBand(String strChStdBand) {
        this.strChStdBand = strChStdBand;
    }

    public String getnChannelDirection() {
        return nChannelDirection;
    }

    public void setnChannelDirection(String nChannelDirection) {
        this.nChannelDirection = nChannelDirection;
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

    public String getnPreamp2Mode() { return nPreamp2Mode; }

    /**
     * The parameter is named nPreampMode, but only nPreamp2Mode changes; nPreampMode keeps its
     * value.
     */
    public void setnPreamp2Mode(String nPreampMode) { nPreamp2Mode = nPreampMode; }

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

    /**
     * Both parsers fill this: SpectrumParser from the nRBW DValue attribute and
     * SpectrumSetupParser from the RBW element text.
     */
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

    public String getnDetectMode() {
        return nDetectMode;
    }

    public void setnDetectMode(String nDetectMode) {
        this.nDetectMode = nDetectMode;
    }

    public String getnAverage() {
        return nAverage;
    }

    public void setnAverage(String nAverage) {
        this.nAverage = nAverage;
    }

    /**
     * SpectrumParser sets this from nSweepMode. SpectrumSetupParser keeps its SweepMode value in
     * its own field and does not call setnSweepMode.
     */
    public String getnSweepMode() {
        return nSweepMode;
    }

    public void setnSweepMode(String nSweepMode) {
        this.nSweepMode = nSweepMode;
    }

    public String getLiBandFrequency() {
        return liBandFrequency;
    }

    public void setLiBandFrequency(String liBandFrequency) {
        this.liBandFrequency = liBandFrequency;
    }

    public String getLiBandwidth() {
        return liBandwidth;
    }

    public void setLiBandwidth(String liBandwidth) {
        this.liBandwidth = liBandwidth;
    }

    public String getnHold() {
        return nGlobalHold;
    }

    public void setnHold(String nHold) {
        nGlobalHold = nHold;
    }

    public String getnGatedSweepMode() {
        return nGatedSweepMode;
    }

    /**
     * SpectrumParser logs this value just before calling here.
     */
    public void setnGatedSweepMode(String ngatedsweepmode) {
        nGatedSweepMode = ngatedsweepmode;
    }

    /**
     * The getter is named getnAutoPreamp, while its setter is setnAutoPreampMode.
     */
    public String getnAutoPreamp() {
        return nAutoPreampMode;
    }

    public void setnAutoPreampMode(String nMode) {
        nAutoPreampMode = nMode;
    }

    public String getLiSpanGate() {
        return liSpanGate;
    }

    /**
     * Writes liSpanGate only. Despite the parameter name liSpan, the liSpan field is not touched.
     */
    public void setLiSpanGate(String liSpan)
    {
        liSpanGate = liSpan;
    }

    public String getMeasureMode() {
        return strMeasureMode;
    }

    /**
     * SpectrumSetupParser calls this when its MeasureMode element closes.
     */
    public void setMeasureMode(String strValue)
    {
        strMeasureMode = strValue;
    }

    public String getLimit() {
        return strLimit;
    }

    public void setLimit(String strValue)
    {
        strLimit = strValue;
    }

    public void setSSBFrequency(String strFreq) {
        fSSBFrequency = strFreq;
    }

    public String getSSBFrequency() {
        return fSSBFrequency;
    }

    public void setGSCN(String strValue) {
        nGSCN = strValue;
    }

    public String getGSCN() {
        return nGSCN;
    }

    public void setDownlinkSlot(String strValue) {
        nDownlinkSlot = strValue;
    }

    public String getDownlinkSlot() {
        return nDownlinkSlot;
    }

    public void setUplinkSlot(String strValue) {
        nUplinkSlot = strValue;
    }

    public String getUplinkSlot() {
        return nUplinkSlot;
    }

    public void setDownlinkSymbol(String strValue) {
        nDownlinkSymbol = strValue;
    }

    public String getDownlinkSymbol() {
        return nDownlinkSymbol;
    }

    public void setUplinkSymbol(String strValue) {
        nUplinkSymbol = strValue;
    }

    public String getUplinkSymbol() {
        return nUplinkSymbol;
    }

    public void setPattern2Slot(String strValue) {
        nPattern2Slot = strValue;
    }

    /**
     * Spelled getPattern2SLot with a capital L, while the setter is setPattern2Slot.
     */
    public String getPattern2SLot() {
        return nPattern2Slot;
    }

    public void setSlotNo(String strValue) {
        nSlotNo = strValue;
    }

    public String getSlotNo() {
        return nSlotNo;
    }

    /**
     * Writes nStartSymbolWidth, although the accessor names say SymbolNo.
     */
    public void setStartSymbolNo(String strValue) {
        nStartSymbolWidth = strValue;
    }

    public String getStartSymbolNo() {
        return nStartSymbolWidth;
    }

    public void setSymbolWidth(String strValue) {
        nSymbolWidth = strValue;
    }

    public String getSymbolWidth() {
        return nSymbolWidth;
    }

    public void setTechMode(String strValue) {
        strTechMode = strValue;
    }

    public String getTechMode() {
        return strTechMode;
    }

    public void setSib1Mode(String strValue) {
        strSib1Mode = strValue;
    }

    public String getSib1Mode() {
        return strSib1Mode;
    }

    public void setLTESubFrame(String strValue) {
        strLTESubFrame = strValue;
    }

    public String getLTESubFrame() {
        return strLTESubFrame;
    }

    public void setLTESpecialSubFrame(String strValue) {
        strLTESpecialSubFrame = strValue;
    }

    public String getLTESpecialSubFrame() {
        return strLTESpecialSubFrame;
    }

    public void setLTEBandwidth(String strValue) {
        strLTEBandwidth = strValue;
    }

    public String getLTEBandwidth() {
        return strLTEBandwidth;
    }

    /**
     * Last property. Like the LTE values above it, it starts as an empty string.
     */
    public void setTAGSSyncStatus(String strValue) {
        strTAGSSyncStatus = strValue;
    }

    public String getTAGSSyncStatus() {
        return strTAGSSyncStatus;
    }

}
