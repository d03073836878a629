/*
 * Holds one captured spectrum sweep with the analyzer settings, 5G/LTE parameters and position
 * recorded with it, and reduces the sweep's points to a single level. The points live in tdata as
 * strings and are parsed with Float.parseFloat on every read; the level methods index them as a
 * 501-point trace whose center is point 250. getMaxT and getMaxT(int) pick the reduction from
 * measuremode (center value, summed power over the measurement bandwidth, or peak inside it). They
 * read Span, measureBW and mRBW and write mMaxTraceDataIndex, so those settings must be set before
 * calling them. The remaining members store and return values as given.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Trace implements Cloneable {
    /**
     * Tag for the error logs of the level methods; printTrace logs under the literal tag "Trace"
     * instead.
     */
    private String TAG = "EAGLEEYE_Trace";
    private int index = 0;
    /**
     * Selects the branch taken by getMaxT and getMaxT(int); the value is not checked, and anything
     * other than 0, 1 or 2 makes both return 0.
     */
    private int measuremode = 0;// 0 : Center / 1 : ΣPSD / 2 : Peak Pick
    /**
     * Must share Span's unit, because the ΣPSD and peak modes compare it with Span and divide it
     * by Span.
     */
    private long measureBW = 0;// measurement bandwidth
    private long frequency = 0;

    /**
     * Stored as long, but getCenterFreq and getSpan hand them out widened to float.
     */
    private long CenterFreq = 0;
    private long Span = 0;
    /**
     * Divisor in the ΣPSD correction term; held as double although setmRBW takes a float.
     */
    private double mRBW = 0;
    private double mVBW = 0;

    /**
     * Plain stored values; none of the level methods in this class write them.
     */
    private float mMaxTraceData = 0;
    private float mMinTraceData = 0;
    /**
     * Point the last level came from: getMaxT sets 250 in center and ΣPSD mode, getMaxT(int) sets
     * idx in those modes, and peak mode sets the peak position. calculateMaxCenterT also sets 250,
     * while getMaxIndexForALL leaves it unchanged.
     */
    private int mMaxTraceDataIndex = 0;

    private double longitude;
    private double latitude;
    private String LatDeg  = null;
    private String LatMin  = null;
    private String LatSec  = null;
    private String LonDeg  = null;
    private String LonMin  = null;
    private String LonSec  = null;
    /**
     * Hemisphere letters start as "F" until set; printTrace logs whatever is stored.
     */
    private String NS      = "F";
    private String EW      = "F";
    private String Hold    = null;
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
     * Starts at -1 until setAttenuation is called, while the string settings around it start as
     * null.
     */
    private int    nAttenuation = -1;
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
     * Also overwritten by getMarkerT with the index it reads.
     */
    private int    m_nMarkerNo = 0;
    private int    m_nMarkerPos = 0;
    /**
     * printTrace reads this object's fields directly, so it must be set before that call; it is
     * kept apart from the latitude and longitude doubles, which have their own setters.
     */
    private LatLng latlng;
    /**
     * Trace points as text, one entry per point; setTdata replaces this reference without copying,
     * so the caller's list and this object see each other's changes.
     */
    private List<String> tdata = new ArrayList<String>();

    //Parameter ( 5G )
    private String strSSBlockPattern                = null;
    private String strSSBPeriodicity                = null;
    private String strSSBFrequency                  = null;
    private String strPciMode                       = null;
    private String strPciValue                      = null;
    private String strBandwidth                     = null;
    private String strSyncGSCN                      = null;
    private String strSSBSCS                        = null;
    private String strFreqRange                     = null;

    private String strSlotNo                        = null;
    private String strStartSymbolNo                 = null;
    private String strSymbolWidth                   = null;
    private String strDlSymbol                      = null;
    private String strUlSymbol                      = null;
    private String strDlSlot                        = null;
    private String strUlSlot                        = null;
    private String strPattern2Slot                  = null;
    private String strSelectSymbolComp              = null;
    private String strUsedNTypePort                 = null;

    private String strRadioFrequency                     = null;
    private String strTechMode                   = null;
    private String strSib1Mode                   = null;

    private String strSubFrameAssignment                = null;
    private String strSpecialSubFrameAssignment         = null;
    private String strLTEBandwidth                      = null;
    private String strSyncStatus                        = null;

    /** A copy of this sweep that shares its trace points, for a value derived from it (as the averaged level). */
    @Override
    public Trace clone() {
        // Object.clone copies field by field; the catch exists only for the checked exception,
        // which cannot occur because Trace implements Cloneable.
        try { return (Trace) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public double getmRBW() {
        return mRBW;
    }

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
     * Set this before calling getMaxT or getMaxT(int), since both branch on it at call time.
     */
    public void setMasuremode(int m){
        measuremode = m;
    }
    public int  getMasuremode(){
        return measuremode;
    }

    public void setMasureBW(long m){
        measureBW = m;
    }
    public long  getMasureBW(){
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

    /**
     * Returns the live list, so edits made through it change what the level methods read.
     */
    public List<String> getTdata() {
        return tdata;
    }

    public void setTdata(List<String> tdata) {
        this.tdata = tdata;
    }

    /**
     * Appends to whatever list is current, including one handed in through setTdata.
     */
    public void addTdata(String tdata) {
        this.tdata.add(tdata);
    }

    public LatLng getLatLng() {
        return latlng;
    }

    public void setLatLng(LatLng latlng){
        this.latlng = latlng;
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

    public void setLatDeg(String latDeg) {
        LatDeg = latDeg;
    }

    public String getLatMin() {
        return LatMin;
    }

    public void setLatMin(String latMin) {
        LatMin = latMin;
    }

    public String getLatSec() {
        return LatSec;
    }

    public void setLatSec(String latSec) {
        LatSec = latSec;
    }

    public String getLonDeg() {
        return LonDeg;
    }

    public void setLonDeg(String lonDeg) {
        LonDeg = lonDeg;
    }

    public String getLonMin() {
        return LonMin;
    }

    public void setLonMin(String lonMin) {
        LonMin = lonMin;
    }

    public String getLonSec() {
        return LonSec;
    }

    public void setLonSec(String lonSec) {
        LonSec = lonSec;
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

    public String getHold(){ return Hold; }

    public void setHold(String Hold){ this.Hold = Hold;  }

    public String getTimestamp(){ return Timestamp; }

    public void setTimestamp(String Timestamp){ this.Timestamp = Timestamp;  }

    public float getCenterFreq() {
        return CenterFreq;
    }
    public void setCenterFreq(long CenterFreq) {
        this.CenterFreq = CenterFreq;
    }

    /**
     * The level methods compare this float with getMasureBW after the long is promoted to float,
     * and treat equality as "search the whole trace".
     */
    public float getSpan() {
        return Span;
    }
    public void setSpan(long Span) {
        this.Span = Span;
    }

    public String getCenterFreqStr(){ return strCenterFreq; }

    public void setCenterFreqStr(String CenterFreqStr){ this.strCenterFreq = CenterFreqStr;  }

    public String getStartFreqStr(){ return strStartFreq; }

    public void setStartFreqStr(String startFreqStr){ this.strStartFreq = startFreqStr;  }

    public String getStopFreqStr(){ return strStopFreq; }

    public void setStopFreqStr(String stopFreqStr){ this.strStopFreq = stopFreqStr;  }

    public String getSpanStr(){ return strSpan; }

    public void setSpanStr(String SpanStr){ this.strSpan = SpanStr;  }

    public String getReferenceLevel(){ return strReferenceLevel; }

    public void setReferenceLevel(String refasStr){ this.strReferenceLevel = refasStr;  }

    public String getScale(){ return strScale; }

    public void setScale(String scaleStr){ this.strScale = scaleStr;  }

    public String getGatedSweepMode(){ return strGatedSweep; }

    public void    setGatedSweepMode(String gatedsweepmodeStr){ this.strGatedSweep = gatedsweepmodeStr;  }

    public String getselectModeGatedSweep(){ return strSelectGatedSweep; }

    public void    setselectModeGatedSweep(String selectgatedsweepmodeStr){ this.strSelectGatedSweep = selectgatedsweepmodeStr;  }

    public String getSpanGate(){ return strSpanGate; }

    public void    setSpanGate(String spangateStr){ this.strSpanGate = spangateStr;  }

    public String getAutoPreamp(){ return strAutoPreamp; }

    public void    setAutoPreamp(String autopreampStr){ this.strAutoPreamp = autopreampStr;  }

    public int getAttenuation(){ return nAttenuation; }

    public void    setAttenuation(int attenuationno){ this.nAttenuation = attenuationno;  }

    public String getPreamp(){ return strPreamp; }

    public void    setPreamp(String attenStr){ this.strPreamp = attenStr;  }

    public String getRBW(){ return strRBW; }

    public void    setRBW(String rbwStr){ this.strRBW = rbwStr;  }

    public String getVBW(){ return strVBW; }

    public void    setVBW(String vbwStr){ this.strVBW = vbwStr;  }

    public String getVBWRBW(){ return strVBWRBW; }

    public void    setVBWRBW(String vbwRbwStr){ this.strVBWRBW = vbwRbwStr;  }

    public String getFirmwareVersion(){ return strFirmwareVer; }

    public void    setFirmwareVersion(String firmwareVerStr){ this.strFirmwareVer = firmwareVerStr;  }

    public String getDecision(){ return strDecision; }

    public void    setDecision(String strDecision){ this.strDecision = strDecision;  }

    public String getColorPoor(){ return strColorPoor; }

    public void    setColorPoor(String strColorPoor){ this.strColorPoor = strColorPoor;  }

    public String getColorExcellent(){ return strColorExcellent; }

    public void    setColorExcellent(String strColorExcellent){ this.strColorExcellent = strColorExcellent;  }

    public String getTrace(){ return strTrace; }

    public void    setTrace(String strTrace){ this.strTrace = strTrace;  }

    public String getLimit(){ return strLimit; }

    public void    setLimit(String strLimit){ this.strLimit = strLimit;  }

    public String getPreampSecond(){ return strPreamp2; }

    public void    setPreampSecond(String strPreamp2){ this.strPreamp2 = strPreamp2;  }

    // getter/setter for Marker
    public void     setMarkerNo(int m){    m_nMarkerNo = m;  }

    public int      getMarkerNo(){         return m_nMarkerNo;}

    public void     setMarkerPos(int m){   m_nMarkerPos = m; }

    public int      getMarkerPos(){        return m_nMarkerPos;}

    // Getter/Setter for parameter ( 5G )
    public void     setSSBBlockPattern(String s) {  strSSBlockPattern = s;  }

    public String   getSSBBlockPattern() {  return strSSBlockPattern;   };

    public void     setSSBPeriodicity(String s) {  strSSBPeriodicity = s;  }

    public String   getSSBPeriodicity() {  return strSSBPeriodicity;   };

    public void     setSSBFrequency(String s) {  strSSBFrequency = s;  }

    public String   getSSBFrequency() {  return strSSBFrequency;   };

    public void     setPCIMode(String s) {  strPciMode = s;  }

    public String   getPCIMode() {  return strPciMode;   };

    public void     setPCIValue(String s) {  strPciValue = s;  }

    public String   getPCIValue() {  return strPciValue;   };

    public void     setBandwidth(String s) {  strBandwidth = s;  }

    public String   getBandwidth() {  return strBandwidth;   };

    public void     setSyncGSCN(String s) {  strSyncGSCN = s;  }

    public String   getSyncGSCN() {  return strSyncGSCN;   };

    public void     setSSBSCS(String s) {  strSSBSCS = s;  }

    public String   getSSBSCS() {  return strSSBSCS;   };

    public void     setFrequencyRange(String s) {  strFreqRange = s;  }

    public String   getFrequencyRange() {  return strFreqRange;   };

    public void     setSlotNo(String s) {  strSlotNo = s;  }

    public String   getSlotNo() {  return strSlotNo;   };

    public void     setStartSymbolNo(String s) {  strStartSymbolNo = s;  }

    public String   getStartSymbolNo() {  return strStartSymbolNo;   };

    public void     setSymbolWidth(String s) {  strSymbolWidth = s;  }

    public String   getSymbolWidth() {  return strSymbolWidth;   };

    public void     setDlSymbol(String s) {  strDlSymbol = s;  }

    public String   getDlSymbol() {  return strDlSymbol;   };

    public void     setUlSymbol(String s) {  strUlSymbol = s;  }

    public String   getUlSymbol() {  return strUlSymbol;   };

    public void     setDlSlot(String s) {  strDlSlot = s;  }

    public String   getDlSlot() {  return strDlSlot;   };

    public void     setUlSlot(String s) {  strUlSlot = s;  }

    public String   getUlSlot() {  return strUlSlot;   };

    public void     setPattern2Slot(String s) {  strPattern2Slot = s;  }

    public String   getPattern2Slot() {  return strPattern2Slot;   };

    public void     setSelectSymbolComp(String s) {  strSelectSymbolComp = s;  }

    public String   getSelectSymbolComp() {  return strSelectSymbolComp;   };

    public void     setUsedNTypePort(String s) {  strUsedNTypePort = s;  }

    public String   getUsedNTypePort() {  return strUsedNTypePort;   };

    public void     setRadioFrequency(String s) {  strRadioFrequency = s;  }

    public String   getRadioFrequency() {  return strRadioFrequency;   };

    public void     setTechMode(String s) {  strTechMode = s;  }

    public String   getTechMode() {  return strTechMode;   };

    public void     setSib1Mode(String s) {  strSib1Mode = s;  }

    public String   getSib1Mode() {  return strSib1Mode;   };

    public void     setSubFrameAssignment(String s) {  strSubFrameAssignment = s;  }

    public String   getSubFrameAssignment() {  return strSubFrameAssignment;   };

    public void     setSpecialSubFrameAssignment(String s) {  strSpecialSubFrameAssignment = s;  }

    public String   getSpecialSubFrameAssignment() {  return strSpecialSubFrameAssignment;   };

    public void     setLTEBandwidth(String s) {  strLTEBandwidth = s;  }

    public String   getLTEBandwidth() {  return strLTEBandwidth;   };

    public void     setSyncStatus(String s) {  strSyncStatus = s;  }

    public String   getSyncStatus() {  return strSyncStatus;   };

    /**
     * Dumps the numeric and position fields to the debug log; latlng must be non-null here. The
     * settings strings and 5G parameters are not logged.
     */
    public void printTrace(){
        Log.d("Trace","int index = " + index);

        Log.d("Trace","int masuremode = " + measuremode);
        Log.d("Trace","long masureBW = " + measureBW);

        Log.d("Trace","LatLng latlng = " + latlng.latitude + " , " + latlng.longitude);

        Log.d("Trace","double latitude = " + latitude);
        Log.d("Trace","double longitude = " + longitude);
        Log.d("Trace","long frequency = " + frequency);

        Log.d("Trace","long CenterFreq = " + CenterFreq);
        Log.d("Trace","long Span = " + Span);
        Log.d("Trace","double mRBW = " + mRBW);
        Log.d("Trace","double mVBW = " + mVBW);
        Log.d("Trace","float mMaxTraceData = " + mMaxTraceData);
        Log.d("Trace","float mMinTraceData = " + mMinTraceData);
        Log.d("Trace","int mMaxTraceDataIndex = " + mMaxTraceDataIndex);
        Log.d("Trace","String LatDeg = " + LatDeg);
        Log.d("Trace","String LatMin = " + LatMin);
        Log.d("Trace","String LatSec = " + LatSec);
        Log.d("Trace","String LonDeg = " + LonDeg);
        Log.d("Trace","String LonMin = " + LonMin);
        Log.d("Trace","String LonSec = " + LonSec);
        Log.d("Trace","String NS = " + NS);
        Log.d("Trace","String EW = " + EW);
        Log.d("Trace","List<String> tdata = " + tdata);
    }

    /**
     * Seeds the minimum with point 0 and keeps any smaller parsed value. On an empty list or an
     * unparsable point, the exception is logged and the minimum so far is returned, or 0 if point
     * 0 itself failed. Example: points -70, -82, -65 give -82.
     */
    public double getMinT(){
        double T = 0;

        try {
            float f = Float.parseFloat(tdata.get(0).toString());
            T = f;

            for (int i = 0 ; i < tdata.size(); i++) {
                f = Float.parseFloat(tdata.get(i).toString());
                if( T > f ){
                    T = f;
                }
            }

        }
        catch(Exception e){
            Log.e(TAG, e.toString());
        }
        return T;
    }

    /**
     * Reduces the trace around center point 250 to one level according to measuremode; an unknown
     * mode returns 0 without touching mMaxTraceDataIndex.
     */
    public double getMaxT() {
        double T = 0;
        float f = 0;

        switch(getMasuremode()){
            case 0: // Center
                // Center mode takes point 250 directly. This branch has no try, so a list shorter
                // than 251 points or an unparsable value throws to the caller.
                mMaxTraceDataIndex = 250;
                T = Float.parseFloat(tdata.get(250).toString());
                break;

            case 1: // ΣPSD
                try {
                    float mSpan = (float) getSpan();
                    // With zero span the window cannot be placed; break leaves the switch with T
                    // still 0.
                    if(mSpan == 0){ break; }
                    double mSpan_pre = mSpan;
                    // index_pre converts span units to point positions (500 intervals across the
                    // span), and index_post is the inverse, the width of one interval.
                    double index_pre = 500/mSpan_pre;
                    double index_post = mSpan_pre/500;
                    // The window is measureBW wide and centered on half the span. Example: Span
                    // 1000 and measureBW 200 give index_pre 0.5, start 400×0.5 = 200 and stop
                    // 600×0.5 = 300, so points 200 to 299 are summed.
                    double startMhz = (mSpan_pre/2) - (getMasureBW()/2.0);
                    double startIndex = startMhz * index_pre;
                    double stopMhz = (mSpan_pre/2) + (getMasureBW()/2.0);
                    double stopIndex = stopMhz * index_pre;
                    int start = (int)startIndex;
                    int stop = (int)stopIndex;
                    // Guarantees at least one point when the window is narrower than an interval.
                    // Example: measureBW 0 with Span 1000 makes start and stop both 250, so point
                    // 250 alone is summed.
                    if(start == stop){ stop++; }
                    mMaxTraceDataIndex = 250;

                    double all_pow = 0;
                    for (int i = start; i < stop; i++) {
                        f = Float.parseFloat(tdata.get(i).toString());
                        // Each dB value is turned into linear power before summing, since dB
                        // levels cannot be added directly; the total is turned back into dB below.
                        all_pow += Math.pow(10, f/10);
                    }

                    T = 10 * Math.log10(all_pow);
                    // Scales the sum by interval width over mRBW. Example: 100 points at -50 sum
                    // to 0.001, which is -30, and an interval of 2 with mRBW 1 adds about 3.01,
                    // giving -26.99. An mRBW of 0 makes this term infinite.
                    T += 10 * Math.log10(index_post/getmRBW());
                }
                catch(Exception e){
                    // A read past the list end or a bad point lands here before T is assigned, so
                    // the method returns 0.
                    Log.e(TAG, e.toString());
                }
                break;

            case 2: // Peak Pick
                try {
                    int start        = 0;
                    int stop         = 501;
                    f = Float.parseFloat(tdata.get(0).toString());
                    T = f;

                    // When span equals measureBW, the whole trace (points 0 to 500) is searched;
                    // otherwise the window is centered on 250.
                    if(getSpan()==getMasureBW()){
                    }
                    else {
                        // half of the measurement bandwidth in trace points (501 points over the span)
                        int bwIndex         = (int)((double)getMasureBW() / getSpan() * 501.0 / 2.0);
                        // Example: Span 1000 and measureBW 200 give bwIndex 50 (50.1 truncated),
                        // so points 200 to 299 are searched and the stop point is excluded. If
                        // measureBW exceeds Span, start goes negative and the read below throws,
                        // leaving T at point 0's value.
                        start               = 250 - bwIndex;
                        stop                = 250 + bwIndex;
                    }
                    f = Float.parseFloat(tdata.get(start).toString());
                    T = f;
                    mMaxTraceDataIndex = start;

                    for (int i = start ; i < stop ; i++) {
                        f = Float.parseFloat(tdata.get(i).toString());
                        // Strict comparison keeps the first of several equal peaks.
                        if( T < f ){
                            T = f;
                            mMaxTraceDataIndex = i;
                        }
                    }
                }
                catch(Exception e){
                    Log.e(TAG, e.toString());
                }
                break;

            default:
                break;
        }
        return T;
    }

    /**
     * Performs the same reductions as getMaxT, but centered on point idx instead of 250, with the
     * window clamped to 0..501. mMaxTraceDataIndex is set to idx or to the peak found.
     */
    public double getMaxT(int idx) {
        double T = 0;
        float f = 0;

        switch(getMasuremode()){
            case 0: // Center
                mMaxTraceDataIndex = idx;
                try {
                    T = Float.parseFloat(tdata.get(idx).toString());
                }catch (Exception e)
                {
                    e.getStackTrace();
                    // Any failure reading idx, such as an index outside the list, yields -100
                    // instead of an exception.
                    T = -100;
                    break;
                }
                break;

            case 1: // ΣPSD
                try {
                    float mSpan = (float) getSpan();
                    int start        = 0;
                    int stop         = 501;
                    if(getSpan()==getMasureBW()){
                    }
                    else {
                        // Half-window in points, as in getMaxT. Example: idx 10, Span 1000 and
                        // measureBW 200 give bwIndex 50 and start -40, which is clamped to 0 with
                        // stop 60, so points 0 to 59 are summed.
                        int bwIndex         = (int)((double)getMasureBW() / getSpan() * 501.0 / 2.0);
                        start               = (idx-bwIndex);
                        stop                = (idx+bwIndex);
                        if(start<0) { start = 0; }
                        if(stop>501){ stop  = 501; }
                    }

                    // Interval width for the same correction term as getMaxT: 10·log10 of this
                    // width over mRBW is added to the dB sum.
                    double index_post = mSpan/500.0;
                    // Keeps at least one point in the sum when bwIndex truncates to 0 and the
                    // window collapses to idx.
                    if(start == stop){ stop++; }
                    mMaxTraceDataIndex = idx;

                    double all_pow = 0;
                    for (int i = start; i < stop; i++) {
                        f = Float.parseFloat(tdata.get(i).toString());
                        all_pow += Math.pow(10, f/10);
                    }

                    T = 10 * Math.log10(all_pow);
                    T += 10 * Math.log10(index_post/getmRBW());
                }
                catch(Exception e){
                    Log.e(TAG, e.toString());
                }
            break;

            case 2: // Peak Pick
                try {
                    int start        = 0;
                    int stop         = 501;
                    int bwIndex      = 0;
                    if(getSpan()==getMasureBW()){
                    }
                    else {
                        bwIndex             = (int)((double)getMasureBW() / getSpan() * 501.0 / 2.0);
                        start               = (idx-bwIndex);
                        stop                = (idx+bwIndex);
                        if(start<0) { start = 0; }
                        if(stop>501){ stop  = 501; }
                    }

                    // Seeds the peak with the first point of the clamped window, so the result is
                    // never below it.
                    f = Float.parseFloat(tdata.get(start).toString());
                    T = f;
                    mMaxTraceDataIndex = start;

                    for (int i = start ; i < stop ; i++) {
                        f = Float.parseFloat(tdata.get(i).toString());
                        if( T < f ){
                            T = f;
                            mMaxTraceDataIndex = i;
                        }
                    }

                    float mSpan = (float) getSpan();
                    // Logs the window and the chosen peak on every successful peak search.
                    Log.d(TAG, "PEAK_P mSpan = " + mSpan + " / masureBW = " + getMasureBW() + " / bwIndex = " + bwIndex + " / startIndex = " + start + " / stopIndex = " + stop + " / mMaxTraceDataIndex = " + mMaxTraceDataIndex);
                }
                catch(Exception e){
                    Log.e(TAG, e.toString());
                }
                break;

            default:
                break;
        }
        return T;
    }

    /**
     * Reads point idx as a marker level and stores idx in m_nMarkerNo, not m_nMarkerPos. An index
     * outside the list or an unparsable value returns -150.
     */
    public double getMarkerT(int idx) {
        double T = 0;
        m_nMarkerNo = idx;

        try {
            T = Float.parseFloat(tdata.get(idx).toString());
        } catch (Exception e)
        {
            e.getStackTrace();
            T = -150;
        }

        return T;
    }

    /**
     * Equals getMaxT's center mode but returns a float; with no catch, a short list or bad value
     * throws to the caller.
     */
    public float calculateMaxCenterT() {
        mMaxTraceDataIndex = 250;
        return Float.parseFloat(tdata.get(250).toString());
    }

    /**
     * Returns the index of the first highest point over the whole list. The local
     * mMaxTraceDataIndex hides the field, so the field stays unchanged. An empty list, or a
     * failure at point 0, returns 0, and a later bad value returns the best index so far. Example:
     * -70, -60, -60, -80 returns 1.
     */
    public int getMaxIndexForALL() { // for "ALL" Mode
        int mMaxTraceDataIndex  = 0;
        double pre              = 0;
        double next             = 0;
        float f                 = 0;

        try {
            float x = Float.parseFloat(tdata.get(0).toString());
            pre = x;

            for (int i = 0 ; i < tdata.size(); i++) {
                f = Float.parseFloat(tdata.get(i).toString());
                next = f;
                // Strict comparison keeps the earliest index among equal maxima.
                if(pre < next){
                    mMaxTraceDataIndex = i;
                    pre = next;
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }

        return mMaxTraceDataIndex;
    }
}
