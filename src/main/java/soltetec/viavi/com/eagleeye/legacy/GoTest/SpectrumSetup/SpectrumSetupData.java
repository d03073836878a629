/*
 * Holds one spectrum setup as string fields, each starting from a default and reached through its
 * own getter and setter. The two parsers in this package fill a fixed subset of these fields from
 * a device reply. nPreamp2Mode and the fields declared from nAutoPreampMode onward are written by
 * neither parser. No accessor converts, checks or relates values: numbers stay as decimal text,
 * null is accepted, and changing one field never updates another.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

public class SpectrumSetupData {

    /**
     * The default frequencies agree with each other. Start 2010000000 equals center 2020000000
     * minus half the span of 20000000, and stop 2030000000 equals center plus half the span. A
     * caller that sets one of them must set the others itself to keep that relation.
     */
    private String liCenterFreq = "2020000000";
    private String liStartFreq = "2010000000";
    private String liStopFreq = "2030000000";
    private String liSpan = "20000000";
    /**
     * Unlike the other numeric defaults this one is negative. Both parsers overwrite it with
     * whatever text the reply carries.
     */
    private String nChannelNo = "-1";
    private String nChannelDirection = "0";
    /**
     * Text defaults such as "CDMA" and "Band 0 (800)" are held exactly as written. The JSON parser
     * reads these two from keys StrChStdTech and StrChStdBand, the XML parser from tags
     * strChStdTech and strChStdBand.
     */
    private String strChStdTech = "CDMA";
    private String strChStdBand = "Band 0 (800)";
    /**
     * Decimal defaults carry two fraction digits ("0.00") and integer-like ones carry none.
     * Nothing here reformats a value that arrives in another form.
     */
    private String fRefLevel = "0.00";
    private String nScaleDiv = "10";
    private String nAttenuation = "0";
    private String nAttenuationMode = "0";
    private String nPreampMode = "0";
    /**
     * Neither parser sets this field, so it stays "0" unless setnPreamp2Mode is called.
     */
    private String nPreamp2Mode = "0";
    private String fExternalOffset = "0.00";
    private String nExternalOffsetMode = "1";
    private String nRBW = "100000";
    private String nRBWMode = "0";
    private String nVBW = "100000";
    private String nVBWMode = "0";
    /**
     * Both parsers fill this field from a source named nRBWVBW, with the two words swapped.
     */
    private String nVBWRBW = "0";

    private String nDetectMode = "2";
    private String nAverage = "1";
    private String nSweepMode = "0";
    private String liBandFrequency = "1000000000";
    private String liBandwidth = "10000000";
    /**
     * Exposed as getnHold and setnHold rather than under its own name, and both parsers send their
     * nGlobalHold value there.
     */
    private String nGlobalHold = "0";
    private String nGatedSweepMode = "1";


    /**
     * Unlike its neighbours this defaults to a word, "On", not a digit, so a caller comparing it
     * against numeric text will not match. It is read through getnAutoPreamp.
     */
    private String nAutoPreampMode = "On";
    private String liSpanGate = "0";
    private String strMeasureMode ="0";
    private String strLimit ="0";

    private String nTAGSTechnology = "NR";
    private String fSSBFrequency = "0";
    private String nGSCN = "0";
    private String nDownlinkSlot = "1";
    private String nUplinkSlot = "1";
    private String nDownlinkSymbol = "1";
    private String nUplinkSymbol = "1";
    private String nPattern2Slot = "1";
    private String nSlotNo = "1";
    private String nStartSymbolWidth = "5";
    private String nSymbolWidth = "2";
    private String strTechMode ="0";
    private String strSib1Mode ="0";
    /**
     * These four fields start as empty strings rather than as a number.
     */
    private String strLTESubFrame = "";
    private String strLTESpecialSubFrame ="";
    private String strLTEBandwidth ="";
    private String strTAGSSyncStatus ="";

    /**
     * Every field is initialised where it is declared, so a new instance already carries the full
     * default setup.
     */
    public SpectrumSetupData(){

    }

    public String getLiCenterFreq() {
        return liCenterFreq;
    }
    /**
     * Each setter stores its argument exactly as given, with no trimming or check. The XML parser
     * passes null here when a tag lacks its DValue attribute.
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
    /**
     * Setting the span does not move start or stop. For example, setting "40000000" leaves start
     * at "2010000000" and stop at "2030000000".
     */
    public void setLiSpan(String liSpan) {
        this.liSpan = liSpan;
    }

    public String getnChannelNo () {
        return nChannelNo;
    }
    public void setnChannelNo (String nChannelNo) {
        this.nChannelNo = nChannelNo;
    }

    public String getStrChStdTech () {
        return strChStdTech;
    }
    public void setStrChStdTech (String strChStdTech) {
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

    public String getnPreamp2Mode() {
        return nPreamp2Mode;
    }
    public void setnPreamp2Mode(String nPreamp2Mode) {
        this.nPreamp2Mode = nPreamp2Mode;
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

    public String getnHold() { return nGlobalHold; }
    public void setnHold(String nGlobalHold) {
        this.nGlobalHold = nGlobalHold;
    }

    public String getnGatedSweepMode() {
        return nGatedSweepMode;
    }
    public void setnGatedSweepMode(String nGatedSweepMode) {
        this.nGatedSweepMode = nGatedSweepMode;
    }

    public String getnAutoPreamp() {
        return nAutoPreampMode;
    }
    public void setnAutoPreampMode(String nAutoPreampMode) {
        this.nAutoPreampMode = nAutoPreampMode;
    }

    public String getLiSpanGate() { return liSpanGate; }
    public void setLiSpanGate(String liSpanGate) {
        this.liSpanGate = liSpanGate;
    }

    public String getMeasureMode() { return strMeasureMode; }
    public void setMeasureMode(String strMeasureMode) { this.strMeasureMode = strMeasureMode; }

    public String getLimit() { return strLimit; }
    public void setLimit(String strLimit) { this.strLimit = strLimit; }

    public void setSSBFrequency(String fSSBFrequency) {
        this.fSSBFrequency = fSSBFrequency;
    }
    public String getSSBFrequency() {
        return fSSBFrequency;
    }

    public void setGSCN(String nGSCN) {
        this.nGSCN = nGSCN;
    }
    public String getGSCN() {
        return nGSCN;
    }

    public void setDownlinkSlot(String nDownlinkSlot) {
        this.nDownlinkSlot = nDownlinkSlot;
    }
    public String getDownlinkSlot() {
        return nDownlinkSlot;
    }

    public void setUplinkSlot(String nUplinkSlot) {
        this.nUplinkSlot = nUplinkSlot;
    }
    public String getUplinkSlot() {
        return nUplinkSlot;
    }

    public void setDownlinkSymbol(String nDownlinkSymbol) {
        this.nDownlinkSymbol = nDownlinkSymbol;
    }
    public String getDownlinkSymbol() {
        return nDownlinkSymbol;
    }

    public void setUplinkSymbol(String nUplinkSymbol) {
        this.nUplinkSymbol = nUplinkSymbol;
    }
    public String getUplinkSymbol() {
        return nUplinkSymbol;
    }

    public void setPattern2Slot(String nPattern2Slot) {
        this.nPattern2Slot = nPattern2Slot;
    }
    /**
     * The getter is spelled getPattern2SLot while its setter is setPattern2Slot, and callers must
     * use each spelling exactly.
     */
    public String getPattern2SLot() {
        return nPattern2Slot;
    }

    public void setSlotNo(String nSlotNo) {
        this.nSlotNo = nSlotNo;
    }
    public String getSlotNo() {
        return nSlotNo;
    }

    /**
     * setStartSymbolNo and getStartSymbolNo write and read the field nStartSymbolWidth, whose
     * default is "5".
     */
    public void setStartSymbolNo(String nStartSymbolWidth) {
        this.nStartSymbolWidth = nStartSymbolWidth;
    }
    public String getStartSymbolNo() {
        return nStartSymbolWidth;
    }

    public void setSymbolWidth(String nSymbolWidth) {
        this.nSymbolWidth = nSymbolWidth;
    }
    public String getSymbolWidth() {
        return nSymbolWidth;
    }

    public void setTechMode(String strTechMode) {
        this.strTechMode = strTechMode;
    }
    public String getTechMode() {
        return strTechMode;
    }

    public void setSib1Mode(String strSib1Mode) {
        this.strSib1Mode = strSib1Mode;
    }
    public String getSib1Mode() {
        return strSib1Mode;
    }

    public void setLTESubFrame(String strLTESubFrame) {
        this.strLTESubFrame = strLTESubFrame;
    }
    public String getLTESubFrame() {
        return strLTESubFrame;
    }

    public void setLTESpecialSubFrame(String strLTESpecialSubFrame) {
        this.strLTESpecialSubFrame = strLTESpecialSubFrame;
    }
    public String getLTESpecialSubFrame() {
        return strLTESpecialSubFrame;
    }

    public void setLTEBandwidth(String strLTEBandwidth) {
        this.strLTEBandwidth = strLTEBandwidth;
    }
    public String getLTEBandwidth() {
        return strLTEBandwidth;
    }

    public void setTAGSSyncStatus(String strTAGSSyncStatus) {
        this.strTAGSSyncStatus = strTAGSSyncStatus;
    }
    public String getTAGSSyncStatus() {
        return strTAGSSyncStatus;
    }
}
