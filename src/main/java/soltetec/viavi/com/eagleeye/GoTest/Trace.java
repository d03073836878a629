/*
 * Holds one captured spectrum trace with the instrument settings and position it was taken with,
 * and computes power figures from its points. The points live in tdata as decimal strings and are
 * parsed with Float.parseFloat on every computation, so the list's order is the trace's point
 * order. The window logic is built around point 250 as the centre and 501 as the upper index
 * bound. Both getMaxT overloads branch on measuremode: mode 0 reads one point, mode 1 sums linear
 * power over a window and scales it by point spacing over RBW, and mode 2 searches a window for
 * its peak. Most computations also write mMaxTraceDataIndex, so its getter reflects whichever call
 * ran last.
 */
package soltetec.viavi.com.eagleeye.GoTest;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Trace {
    /**
     * Tag for the Log.e calls in the computing methods; printTrace logs under the literal tag
     * "Trace" instead.
     */
    private String TAG = "EAGLEEYE_Trace";
    private int index = 0;
    /**
     * Chooses the branch in both getMaxT overloads: 0, 1 or 2. Any other value makes either
     * overload return 0 without reading the trace.
     */
    private int measuremode = 0;
    /**
     * Window width, used in the same unit as Span: it is compared with Span for equality and
     * divided by it to size the search or sum window.
     */
    private long measureBW = 0;
    /**
     * printTrace dereferences this without a null check, so it must be set before printTrace is
     * called.
     */
    private LatLng latlng;
    private double longitude;
    private double latitude;
    private long frequency = 0;
    private long CenterFreq = 0;
    /**
     * The divisor for every window calculation; getMaxT mode 1 returns 0 when it is zero. Its
     * getter returns it as a float.
     */
    private long Span = 0;
    /**
     * Resolution bandwidth, the denominator of the mode 1 correction term fStep / mRBW. It is
     * stored as a double but set through a float parameter.
     */
    private double mRBW = 0;
    private double mVBW = 0;

    private float mMaxTraceData = 0f;
    private float mMinTraceData = 0f;
    /**
     * Written as a side effect by both getMaxT overloads and by calculateMaxCenterT, then read
     * back through its getter.
     */
    private int mMaxTraceDataIndex = 0;

    private String LatDeg = null;
    private String LatMin = null;
    private String LatSec = null;
    private String LonDeg = null;
    private String LonMin = null;
    private String LonSec = null;
    /**
     * Holds "F" until a caller sets it, as does EW below.
     */
    private String NS = "F";
    private String EW = "F";
    private String Hold = null;
    private String Timestamp = null;
    private String strFirmwareVer = null;
    private String strCenterFreq = null;
    private String strStartFreq = null;
    private String strStopFreq = null;
    private String strSpan = null;
    private String strGatedSweep = null;
    private String strSelectGatedSweep = null;
    private String strSpanGate = null;
    private String strReferenceLevel = null;
    private String strScale = null;
    private String strAutoPreamp = null;
    /**
     * Stays at -1 until setAttenuation is called.
     */
    private int nAttenuation = -1;
    private String strPreamp = null;
    private String strPreamp2 = null;
    private String strRBW = null;
    private String strVBW = null;
    private String strVBWRBW = null;
    private String strDecision = null;
    private String strColorPoor = null;
    private String strColorExcellent = null;
    private String strLimit = null;
    private String strTrace = null;
    /**
     * Besides its setter, getMarkerT overwrites this with the index it was asked to read.
     */
    private int m_nMarkerNo = 0;
    private int m_nMarkerPos = 0;
    private String strSSBlockPattern = null;
    private String strSSBPeriodicity = null;
    private String strSSBFrequency = null;
    private String strPciMode = null;
    private String strPciValue = null;
    private String strBandwidth = null;
    private String strSyncGSCN = null;
    private String strSSBSCS = null;
    private String strFreqRange = null;
    private String strSlotNo = null;
    private String strStartSymbolNo = null;
    private String strSymbolWidth = null;
    private String strDlSymbol = null;
    private String strUlSymbol = null;
    private String strDlSlot = null;
    private String strUlSlot = null;
    private String strPattern2Slot = null;
    private String strSelectSymbolComp = null;
    private String strUsedNTypePort = null;
    private String strRadioFrequency = null;
    private String strTechMode = null;
    private String strSib1Mode = null;
    private String strSubFrameAssignment = null;
    private String strSpecialSubFrameAssignment = null;
    private String strLTEBandwidth = null;
    private String strSyncStatus = null;


    /**
     * One entry per trace point, each a decimal string. setTdata replaces the reference itself,
     * and getTdata hands out this same list, so edits a caller makes through either one change
     * later results.
     */
    private List<String> tdata = new ArrayList<String>();

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public double getmRBW() {
        return mRBW;
    }

    /**
     * The float argument is widened into the double field.
     */
    public void setmRBW(float mRBW) {
        this.mRBW = mRBW;
    }

    public double getmVBW() {
        return mVBW;
    }

    public void setmVBW(float mVBW) {
        this.mVBW = mVBW;
    }

    /**
     * Stores the mode that both getMaxT overloads switch on; the spelling "Masure" is kept in this
     * getter and setter pair.
     */
    public void setMasuremode(int masuremode) {
        this.measuremode = masuremode;
    }

    public int getMasuremode() {
        return measuremode;
    }

    public void setMasureBW(long masurebw) {
        this.measureBW = masurebw;
    }

    public long getMasureBW() {
        return measureBW;
    }

    public int getmMaxTraceDataIndex() {
        return mMaxTraceDataIndex;
    }

    public void setmMaxTraceDataIndex(int mMaxTraceDataIndex) {
        this.mMaxTraceDataIndex = mMaxTraceDataIndex;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public List<String> getTdata() {
        return tdata;
    }

    public void setTdata(List<String> tdata) {
        this.tdata = tdata;
    }

    /**
     * Appends at the end, so points must be added in trace order for the index-based windows to
     * line up.
     */
    public void addTdata(String data) {
        this.tdata.add(data);
    }

    public LatLng getLatLng() {
        return latlng;
    }

    public void setLatLng(LatLng mlatlng) {
        latlng = mlatlng;
    }

    public long getFrequency() {
        return frequency;
    }

    public void setFrequency(long frequency) {
        this.frequency = frequency;
    }

    public float getmMaxTraceData() {
        return mMaxTraceData;
    }

    public void setmMaxTraceData(float mMaxTraceData) {
        this.mMaxTraceData = mMaxTraceData;
    }


    public float getmMinTraceData() {
        return mMinTraceData;
    }

    public void setmMinTraceData(float mMinTraceData) {
        this.mMinTraceData = mMinTraceData;
    }

    public String getLatDeg() {
        return LatDeg;
    }

    public void setLatDeg(String LatDeg) {
        this.LatDeg = LatDeg;
    }

    public String getLatMin() {
        return LatMin;
    }

    public void setLatMin(String LatMin) {
        this.LatMin = LatMin;
    }

    public String getLatSec() {
        return LatSec;
    }

    public void setLatSec(String LatSec) {
        this.LatSec = LatSec;
    }

    public String getLonDeg() {
        return LonDeg;
    }

    public void setLonDeg(String LonDeg) {
        this.LonDeg = LonDeg;
    }

    public String getLonMin() {
        return LonMin;
    }

    public void setLonMin(String LonMin) {
        this.LonMin = LonMin;
    }

    public String getLonSec() {
        return LonSec;
    }

    public void setLonSec(String LonSec) {
        this.LonSec = LonSec;
    }

    public String getNS() {
        return NS;
    }

    public void setNS(String NS) {
        this.NS = NS;
    }

    public String getEW() {
        return EW;
    }

    public void setEW(String EW) {
        this.EW = EW;
    }

    public String getHold() {
        return Hold;
    }

    public void setHold(String Hold) {
        this.Hold = Hold;
    }

    public String getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(String Time) {
        this.Timestamp = Time;
    }

    /**
     * Returns the long field as a float.
     */
    public float getCenterFreq() {
        return this.CenterFreq;
    }

    public void setCenterFreq(long CenterFreq) {
        this.CenterFreq = CenterFreq;
    }

    /**
     * Returns the long field as a float. The window code divides by this value.
     */
    public float getSpan() {
        return Span;
    }

    public void setSpan(long Span) {
        this.Span = Span;
    }


    public String getCenterFreqStr() {
        return this.strCenterFreq;
    }

    public void setCenterFreqStr(String value) {
        this.strCenterFreq = value;
    }

    public String getStartFreqStr() {
        return this.strStartFreq;
    }

    public void setStartFreqStr(String value) {
        this.strStartFreq = value;
    }

    public String getStopFreqStr() {
        return this.strStopFreq;
    }

    public void setStopFreqStr(String value) {
        this.strStopFreq = value;
    }

    public String getSpanStr() {
        return this.strSpan;
    }

    public void setSpanStr(String value) {
        this.strSpan = value;
    }

    public String getReferenceLevel() {
        return this.strReferenceLevel;
    }

    public void setReferenceLevel(String value) {
        this.strReferenceLevel = value;
    }

    public String getScale() {
        return this.strScale;
    }

    public void setScale(String value) {
        this.strScale = value;
    }

    public String getGatedSweepMode() {
        return this.strGatedSweep;
    }

    public void setGatedSweepMode(String value) {
        this.strGatedSweep = value;
    }

    public String getselectModeGatedSweep() {
        return this.strSelectGatedSweep;
    }

    public void setselectModeGatedSweep(String value) {
        this.strSelectGatedSweep = value;
    }

    public String getSpanGate() {
        return this.strSpanGate;
    }

    public void setSpanGate(String value) {
        this.strSpanGate = value;
    }

    public String getAutoPreamp() {
        return this.strAutoPreamp;
    }

    public void setAutoPreamp(String value) {
        this.strAutoPreamp = value;
    }

    public int getAttenuation() {
        return this.nAttenuation;
    }

    public void setAttenuation(int value) {
        this.nAttenuation = value;
    }

    public String getPreamp() {
        return this.strPreamp;
    }

    public void setPreamp(String value) {
        this.strPreamp = value;
    }

    public String getRBW() {
        return this.strRBW;
    }

    public void setRBW(String value) {
        this.strRBW = value;
    }

    public String getVBW() {
        return this.strVBW;
    }

    public void setVBW(String value) {
        this.strVBW = value;
    }

    public String getVBWRBW() {
        return this.strVBWRBW;
    }

    public void setVBWRBW(String value) {
        this.strVBWRBW = value;
    }

    public String getFirmwareVersion() {
        return this.strFirmwareVer;
    }

    public void setFirmwareVersion(String value) {
        this.strFirmwareVer = value;
    }

    public String getDecision() {
        return this.strDecision;
    }

    public void setDecision(String value) {
        this.strDecision = value;
    }

    public String getColorPoor() {
        return this.strColorPoor;
    }

    public void setColorPoor(String value) {
        this.strColorPoor = value;
    }

    public String getColorExcellent() {
        return this.strColorExcellent;
    }

    public void setColorExcellent(String value) {
        this.strColorExcellent = value;
    }

    public String getTrace() {
        return this.strTrace;
    }

    public void setTrace(String value) {
        this.strTrace = value;
    }

    public String getLimit() {
        return this.strLimit;
    }

    public void setLimit(String value) {
        this.strLimit = value;
    }

    public String getPreampSecond() {
        return this.strPreamp2;
    }

    public void setPreampSecond(String value) {
        this.strPreamp2 = value;
    }

    public void setMarkerNo(int value) {
        this.m_nMarkerNo = value;
    }

    public int getMarkerNo() {
        return this.m_nMarkerNo;
    }

    public void setMarkerPos(int value) {
        this.m_nMarkerPos = value;
    }

    public int getMarkerPos() {
        return this.m_nMarkerPos;
    }

    public void setSSBBlockPattern(String value) {
        this.strSSBlockPattern = value;
    }

    public String getSSBBlockPattern() {
        return this.strSSBlockPattern;
    }

    public void setSSBPeriodicity(String value) {
        this.strSSBPeriodicity = value;
    }

    public String getSSBPeriodicity() {
        return this.strSSBPeriodicity;
    }

    public void setSSBFrequency(String value) {
        this.strSSBFrequency = value;
    }

    public String getSSBFrequency() {
        return this.strSSBFrequency;
    }

    public void setPCIMode(String value) {
        this.strPciMode = value;
    }

    public String getPCIMode() {
        return this.strPciMode;
    }

    public void setPCIValue(String value) {
        this.strPciValue = value;
    }

    public String getPCIValue() {
        return this.strPciValue;
    }

    public void setBandwidth(String value) {
        this.strBandwidth = value;
    }

    public String getBandwidth() {
        return this.strBandwidth;
    }

    public void setSyncGSCN(String value) {
        this.strSyncGSCN = value;
    }

    public String getSyncGSCN() {
        return this.strSyncGSCN;
    }

    public void setSSBSCS(String value) {
        this.strSSBSCS = value;
    }

    public String getSSBSCS() {
        return this.strSSBSCS;
    }

    public void setFrequencyRange(String value) {
        this.strFreqRange = value;
    }

    public String getFrequencyRange() {
        return this.strFreqRange;
    }

    public void setSlotNo(String value) {
        this.strSlotNo = value;
    }

    public String getSlotNo() {
        return this.strSlotNo;
    }

    public void setStartSymbolNo(String value) {
        this.strStartSymbolNo = value;
    }

    public String getStartSymbolNo() {
        return this.strStartSymbolNo;
    }

    public void setSymbolWidth(String value) {
        this.strSymbolWidth = value;
    }

    public String getSymbolWidth() {
        return this.strSymbolWidth;
    }

    public void setDlSymbol(String value) {
        this.strDlSymbol = value;
    }

    public String getDlSymbol() {
        return this.strDlSymbol;
    }

    public void setUlSymbol(String value) {
        this.strUlSymbol = value;
    }

    public String getUlSymbol() {
        return this.strUlSymbol;
    }

    public void setDlSlot(String value) {
        this.strDlSlot = value;
    }

    public String getDlSlot() {
        return this.strDlSlot;
    }

    public void setUlSlot(String value) {
        this.strUlSlot = value;
    }

    public String getUlSlot() {
        return this.strUlSlot;
    }

    public void setPattern2Slot(String value) {
        this.strPattern2Slot = value;
    }

    public String getPattern2Slot() {
        return this.strPattern2Slot;
    }

    public void setSelectSymbolComp(String value) {
        this.strSelectSymbolComp = value;
    }

    public String getSelectSymbolComp() {
        return this.strSelectSymbolComp;
    }

    public void setUsedNTypePort(String value) {
        this.strUsedNTypePort = value;
    }

    public String getUsedNTypePort() {
        return this.strUsedNTypePort;
    }

    public void setRadioFrequency(String value) {
        this.strRadioFrequency = value;
    }

    public String getRadioFrequency() {
        return this.strRadioFrequency;
    }

    public void setTechMode(String value) {
        this.strTechMode = value;
    }

    public String getTechMode() {
        return this.strTechMode;
    }

    public void setSib1Mode(String value) {
        this.strSib1Mode = value;
    }

    public String getSib1Mode() {
        return this.strSib1Mode;
    }

    public void setSubFrameAssignment(String value) {
        this.strSubFrameAssignment = value;
    }

    public String getSubFrameAssignment() {
        return this.strSubFrameAssignment;
    }

    public void setSpecialSubFrameAssignment(String value) {
        this.strSpecialSubFrameAssignment = value;
    }

    public String getSpecialSubFrameAssignment() {
        return this.strSpecialSubFrameAssignment;
    }

    public void setLTEBandwidth(String value) {
        this.strLTEBandwidth = value;
    }

    public String getLTEBandwidth() {
        return this.strLTEBandwidth;
    }

    public void setSyncStatus(String value) {
        this.strSyncStatus = value;
    }

    public String getSyncStatus() {
        return this.strSyncStatus;
    }

    /**
     * Writes the numeric fields, the coordinate strings and the whole point list to the debug log.
     * The settings strings are not logged. latlng must be non-null here.
     */
    public void printTrace() {
        Log.d("Trace", "int index = " + index);
        Log.d("Trace", "int masuremode = " + measuremode);
        Log.d("Trace", "long masureBW = " + measureBW);
        Log.d("Trace", "LatLng latlng = " + latlng.latitude + " , " + latlng.longitude);
        Log.d("Trace", "double latitude = " + latitude);
        Log.d("Trace", "double longitude = " + longitude);

        Log.d("Trace", "long frequency = " + frequency);
        Log.d("Trace", "long CenterFreq = " + CenterFreq);
        Log.d("Trace", "long Span = " + Span);
        Log.d("Trace", "double mRBW = " + mRBW);
        Log.d("Trace", "double mVBW = " + mVBW);

        Log.d("Trace", "float mMaxTraceData = " + mMaxTraceData);
        Log.d("Trace", "float mMinTraceData = " + mMinTraceData);
        Log.d("Trace", "int mMaxTraceDataIndex = " + mMaxTraceDataIndex);


        Log.d("Trace", "String LatDeg = " + LatDeg);
        Log.d("Trace", "String LatMin = " + LatMin);
        Log.d("Trace", "String LatSec = " + LatSec);
        Log.d("Trace", "String LonDeg = " + LonDeg);
        Log.d("Trace", "String LonMin = " + LonMin);
        Log.d("Trace", "String LonSec = " + LonSec);
        Log.d("Trace", "String NS = " + NS);
        Log.d("Trace", "String EW = " + EW);
        Log.d("Trace", "List<String> tdata = " + tdata);
    }

    /**
     * Seeds the minimum with point 0, then scans every point, so point 0 is compared twice to no
     * effect. An empty list throws on get(0), which is caught and gives 0. An unparsable entry
     * stops the scan and returns the minimum found up to that point.
     */
    public double getMinT() {
        double ResMinPower = 0;
        try {
            ResMinPower = Float.parseFloat(this.tdata.get(0).toString());
            float temp = 0;
            for (int j = 0; j < this.tdata.size(); j++) {
                temp = Float.parseFloat(this.tdata.get(j).toString());
                if (ResMinPower > temp) {
                    ResMinPower = temp;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return ResMinPower;
    }


    /**
     * Measures around the trace centre. Mode 0 reads point 250, mode 1 gives integrated power over
     * a measureBW-wide window centred on the span, and mode 2 finds the peak in such a window. If
     * an error occurs in mode 1 or 2 it is logged rather than thrown.
     */
    public double getMaxT() {
        double ResPower = 0;
        double fTemp = 0;
        int Max_Com = 0;
        int startIndex = 0;
        int stoptIndex = 0;
        switch (this.getMasuremode()) {
            // Mode 0 sits outside any try block, so a list shorter than 251 points, or an
            // unparsable point 250, throws to the caller.
            case 0:
                mMaxTraceDataIndex = 250;
                ResPower = Float.parseFloat(this.tdata.get(250).toString());
                return ResPower;
            // Mode 1 converts each dB point to linear with 10^(x/10), sums, converts back to dB,
            // then adds 10*log10(fStep / mRBW) to scale from per-RBW readings to per-point bins.
            case 1:
                try {
                    float mSpan = this.getSpan();
                    if (mSpan == 0) {
                        return 0;
                    }

                    double fDispStep = 500.0 / mSpan; // trace points per Hz
                    double fStep = mSpan / 500.0; // Hz per trace point

                    // The window is measureBW centred on Span/2, mapped to points. Example: Span
                    // 10 MHz and measureBW 2 MHz give (5e6 - 1e6) * 500 / 1e7 = 200 and (5e6 +
                    // 1e6) * 5e-5 = 300, so points 200 to 299 are summed.
                    startIndex = (int) ((mSpan / 2 - this.measureBW / 2.0) * fDispStep);
                    stoptIndex = (int) ((mSpan / 2 + this.measureBW / 2.0) * fDispStep);

                    // When measureBW is narrower than one point spacing, both ends truncate to the
                    // same index. Widening by one keeps the sum from being empty, which would make
                    // log10(0) give negative infinity.
                    if (startIndex == stoptIndex) {
                        stoptIndex++;
                    }

                    double sumData = 0;
                    // Mode 1 always reports 250 as the index, whichever points fell in the window.
                    mMaxTraceDataIndex = 250;
                    for (int j = startIndex; j < stoptIndex; j++) {
                        fTemp = Float.parseFloat(this.tdata.get(j).toString());
                        sumData += Math.pow(10, fTemp / 10);
                    }
                    // Worked example: 100 points at -50 dBm sum to 100 * 1e-5 = 1e-3, which is -30
                    // dB. With Span 10 MHz, fStep is 20 kHz, and with mRBW 100 kHz the term
                    // 10*log10(0.2) adds about -6.99, giving about -36.99.
                    ResPower = 10 * Math.log10(sumData) + 10 * Math.log10(fStep / mRBW);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                break;
            // Mode 2 is a peak search. Its window is built as shown below, and it also records
            // where the peak lies in mMaxTraceDataIndex.
            case 2:
                try {
                    // Point 0 is read first; the seed is replaced by the window's first point below.
                    ResPower = Float.parseFloat(this.tdata.get(0).toString());
                    float mSpan = this.getSpan();
                    // Equal span and measureBW search the whole trace, points 0 to 500.
                    if (mSpan == this.measureBW) {
                        startIndex = 0;
                        stoptIndex = 501;
                    } else {

                        // This is half of measureBW in points on a 501-point trace. Example: span
                        // 10 MHz and measureBW 2 MHz give 0.2*501/2 = 50.1, truncated to 50, so
                        // points 200 to 299 are searched (stop is exclusive). If Max_Com is 0 the
                        // loop searches nothing and point 250 is returned.
                        Max_Com = (int) (((double) this.measureBW / mSpan * 501) / 2);
                        startIndex = 250 - Max_Com;
                        stoptIndex = Max_Com + 250;
                    }
                    // Seeds with the window's own first point, so the result is always a value
                    // from inside the window.
                    ResPower = Float.parseFloat(this.tdata.get(startIndex).toString());
                    mMaxTraceDataIndex = startIndex;
                    // The strict comparison keeps the earliest index when several points share the
                    // peak value.
                    for (int j = startIndex; j < stoptIndex; j++) {
                        fTemp = Float.parseFloat(this.tdata.get(j).toString());
                        if (ResPower < fTemp) {
                            ResPower = fTemp;
                            mMaxTraceDataIndex = j;
                        }
                    }

                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                break;
            default:
                break;
        }
        return ResPower;
    }



    /**
     * Works like getMaxT, but centres the window on nIndex instead of point 250. Both window ends
     * are clamped to the range 0 to 501, so near the edges the window shrinks on one side. Mode 0
     * reads just nIndex.
     */
    public double getMaxT(int nIndex) {
        double ResPower = 0;
        double fTemp = 0;
        int Max_Com = 0;
        int startIndex = 0;
        int stopIndex = 0;
        switch (this.getMasuremode()) {
            case 0:
                // The index is recorded before the read, so it holds nIndex even when the read
                // fails and -100 is returned.
                mMaxTraceDataIndex = nIndex;
                try {
                    ResPower = Float.parseFloat(this.tdata.get(nIndex).toString());
                } catch (Exception e) {
                    e.getStackTrace();
                    ResPower = -100;
                }
                return ResPower;
            case 1:
                try {
                    float mSpan = this.getSpan();
                    if (mSpan == this.measureBW) {
                        startIndex = 0;
                        stopIndex = 501;
                    } else {
                        // This is half of measureBW in points. The window runs from nIndex -
                        // Max_Com up to, but not including, nIndex + Max_Com. Example: nIndex 10
                        // and Max_Com 50 give -40, clamped to 0, and 60, so only 60 points are
                        // summed instead of 100.
                        Max_Com = (int) (((double) this.measureBW / mSpan * 501) / 2);
                        startIndex = nIndex -Max_Com;
                        stopIndex = nIndex + Max_Com;
                        if (startIndex < 0) {
                            startIndex = 0;
                        }
                        if (stopIndex > 501) {
                            stopIndex = 501;
                        }
                    }

                    double fimepertrace = 500/(double)mSpan;
                    double fStep = mSpan / 500.0; // Hz per trace point

                    // Covers Max_Com truncating to 0, where start and stop are both nIndex; the
                    // window then becomes the single point nIndex.
                    if (startIndex == stopIndex) {
                        stopIndex++;
                    }
                    double sumData = 0;
                    // Mode 1 reports nIndex itself as the index, not the position of any peak.
                    mMaxTraceDataIndex = nIndex;
                    for (int j = startIndex; j < stopIndex; j++) {
                        fTemp = Float.parseFloat(this.tdata.get(j).toString());
                        sumData += Math.pow(10, fTemp / 10);
                    }
                    // Uses the same dB-to-linear sum and fStep / mRBW correction as getMaxT mode
                    // 1. This return sits inside the try block. A failure instead falls through to
                    // the break and returns 0.
                    ResPower = 10 * Math.log10(sumData) + 10 * Math.log10(fStep / mRBW);
                    return ResPower;
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                break;
            // Mode 2 is a peak search inside the clamped window around nIndex. It records the
            // first position holding the maximum.
            case 2:
                try {
                    float mSpan = this.getSpan();
                    if (mSpan == this.measureBW) {
                        startIndex = 0;
                        stopIndex = 501;
                    } else {
                        Max_Com = (int) (((double) this.measureBW / mSpan * 501) / 2);
                        startIndex = nIndex -Max_Com;
                        stopIndex = nIndex + Max_Com;
                        if (startIndex < 0) {
                            startIndex = 0;
                        }
                        if (stopIndex > 501) {
                            stopIndex = 501;
                        }
                    }
                    // Seeds with the window's first point, as in getMaxT mode 2, so the result
                    // comes from inside the window.
                    ResPower = Float.parseFloat(this.tdata.get(startIndex).toString());
                    fTemp = Float.parseFloat(this.tdata.get(startIndex).toString());
                    mMaxTraceDataIndex = startIndex;
                    for (int j = startIndex; j < stopIndex; j++) {
                        fTemp = Float.parseFloat(this.tdata.get(j).toString());
                        if (ResPower < fTemp) {
                            ResPower = fTemp;
                            mMaxTraceDataIndex = j;
                        }
                    }
                    // Logs the span, the width and the resolved window so a peak result can be
                    // traced back to the points that were searched.
                    Log.d(TAG, "PEAK_P mSpan = " + mSpan + " / masureBW = " + this.measureBW + " / bwIndex = "+ Max_Com +" / startIndex = " + startIndex + " / stopIndex = " + stopIndex + " / mMaxTraceDataIndex = " + mMaxTraceDataIndex);

                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                // If the seed read fails this returns 0. A failure partway through the scan
                // returns the peak found so far.
                return ResPower;
        }
        return ResPower;
    }
    /**
     * Reads a single point for a marker and stores the requested index in m_nMarkerNo, not in
     * m_nMarkerPos. An out-of-range index or an unparsable entry gives -150, which differs from
     * the -100 that getMaxT(int) mode 0 returns on failure.
     */
    public double getMarkerT(int nIndex) {
        double ResPower = 0;
        this.m_nMarkerNo = nIndex;
        try {
            ResPower = Float.parseFloat(this.tdata.get(nIndex).toString());
        } catch (Exception e) {
            e.getStackTrace();
            ResPower = -150;
        }
        return ResPower;
    }


    /**
     * Returns point 250 as a float and sets mMaxTraceDataIndex to 250, as getMaxT mode 0 does.
     * There is no try block, so a short list or a bad entry throws to the caller.
     */
    public float calculateMaxCenterT() {
        int i = 0;
        float sumData = 0;
        float fTemp = 0;

        i = 250;
        mMaxTraceDataIndex = i;
        fTemp = Float.parseFloat(this.tdata.get(i).toString());
        sumData = fTemp;
        return sumData;
    }

    /**
     * Scans every point and returns the first index holding the largest value. It returns 0 for an
     * empty list or when point 0 is the maximum. A parse failure returns the best index found so
     * far. Unlike the getMaxT methods, it does not update mMaxTraceDataIndex.
     */
    public int getMaxIndexForALL() {
        // This local shadows the index field; the field is not changed here.
        int index = 0;
        try {
            double ResPower = Float.parseFloat(this.tdata.get(0).toString());
            float temp = 0;
            for (int j = 0; j < this.tdata.size(); j++) {
                temp = Float.parseFloat(this.tdata.get(j).toString());
                if (ResPower < temp) {
                    ResPower = temp;
                    index = j;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return index;
    }
}
