/*
 * Holds one measured sweep, the GPS fix and instrument and scanner settings stored with it, and
 * derives a single level from the sweep points. The points arrive as strings through setTdata or
 * addTdata and are parsed on demand into a cached float array by getFloatData, which getMinT,
 * getMaxT and getMarkerT all read; getTdata can rebuild the strings from that cache when the list
 * is empty. getMaxT picks its method from measuremode using Span, measureBW and mRBW, and records
 * the point it reports in mMaxTraceDataIndex (the indexed peak search also records its window), so
 * those getters are meaningful only after a getMaxT call. The remaining fields are stored and
 * returned as given.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

 public class  Trace implements Cloneable {
    private static final String TAG = "eagleeye.ona800.GoTest.Trace";
    /**
     * Values of measuremode that getMaxT switches on; they are private, so setMasuremode callers
     * pass the raw numbers 0, 1 or 2, and for a non-empty sweep any other value makes getMaxT
     * return 0.0.
     */
    private static final int MODE_RSSI = 0;
    private static final int MODE_CHANNEL_POWER = 1;
    private static final int MODE_PEAK_POWER = 2;
    private int index = 0;
    private int measuremode = MODE_RSSI;
    /**
     * Width of the measured band, in the same unit as Span since getMaxT uses their ratio; 0
     * narrows every window to a single point.
     */
    private long measureBW = 0;
    /**
     * Sweep points as text, one per point in sweep order.
     */
    private List<String> tdata;
    /**
     * Parsed copy of tdata built lazily by getFloatData; null means the next read parses tdata
     * again.
     */
    private float[] cachedFloatData = null;
    private long frequency;
    private LatLng latlng;
    private long CenterFreq = 0;
     private long Span = 0 ;
     /**
      * Resolution bandwidth in the same unit as Span; channel power divides hz per sample by it.
      */
     private double mRBW = 0;
     private double mVBW = 0;
     /**
      * Filled only through their setters; getMaxT and getMinT neither read nor write them.
      */
     private float mMaxTraceData = 0;
     private float mMinTraceData = 0;
//GPS Data
    private String LatDeg = null;
    private String LatMin = null;
    private String LatSec = null;
    private String LonDeg = null;
    private String LonMin = null;
    private String LonSec = null;
    /**
     * NS and EW start as "F" rather than null; like the other GPS text they are stored as given.
     */
    private String NS = "F";
    private String EW = "F";
    private String Hold= null;
    private String Timestamp = null;
    private long ReceivedAtMs = 0;
    //Set Function Command
     private  String strCenterFreq = null;
     private  String strStartFreq = null;
     private  String strStopFreq = null;
     private  String strSpan = null;
     private  String strGatedSweep = null;
     private  String strSelectGatedSweep = null;
     private  String strSpanGate = null;
     private  String strReferenceLevel = null;
     private  String strScale = null;                   //Scale
     private  String strAutoPreamp = null;
     private  String strExternalOffset = null;          //ExternalOffset
     private  String strExternalOffsetMode = null;           //ExternalOffsetMode
     /**
      * Stays -1 until setAttenuation is called.
      */
     private  int nAttenuation = -1;
     private  String strPreamp = null;
     private  String strPreamp2 = null;
     private  String strRBW = null;
     private  String strRBWMode = null;
     private  String strVBW = null;
     private  String strVBWMode = null;
     private  String strVBWRBW = null;
     private  String strAverage = null;
     private  String strDecision = null;
     private String strLimit = null;

     /**
      * Last marker number passed to setMarkerNo or getMarkerT; getMarkerT stores it before its
      * range check, so it can hold an out-of-range value.
      */
     private  int m_nMarkerNo = 0;
     private  int m_nMarkerPos = 0;
     /**
      * Sweep index of the point the last getMaxT call reported, written by both getMaxT variants
      * for the three known modes.
      */
     private int mMaxTraceDataIndex = 0;
     /**
      * Start (inclusive) and stop (exclusive) of the window last searched by getMaxT(int) in peak
      * mode; no other path updates them.
      */
     private int mPeakWindowStart = 0;
     private int mPeakWindowStop = 0;
     //SSB Scanner
     private  String strSSBlockPattern = null;
     private  String strSSBPeriodicity = null;
     private  String strSSBFrequency = null;
     private  String strPciMode = null;
     private  String strPciValue = null;
     private  String strBandwidth = null;
     private  String strSyncGSCN = null;
     private  String strSSBSCS = null;
     private  String strFreqRange = null;
     private  String strSlotNo = null;
     private  String strStartSymbolNo = null;
     private  String strSymbolWidth = null;
     private  String strDlSymbol = null;
     private  String strUlSymbol = null;
     private  String strDlSlot = null;
     private  String strUlSlot = null;
     private  String strPattern2Slot = null;
     private  String strSelectSymbolComp = null;
     private  String strUsedNTypePort = null;
     private  String strRadioFrequency =  null;
     private  String strTechMode =  null;
     private  String strTrace =  null;
     private  String strSib1Mode =  null;
     private  String strSubFrameAssignment =  null;
     private  String strSpecialSubFrameAssignment =  null;
     private  String strLTEBandwidth =  null;
     private  String strSyncStatus =  null;

    public Trace() {
        // Starts with an empty list so addTdata can append at once.
        tdata = new ArrayList<>();
    }

    /** A copy of this sweep that shares its trace points, for a value derived from it (as the averaged level). */
    @Override
    public Trace clone() {
        // super.clone copies fields only, so both objects hold the same tdata list and float
        // array; addTdata on one appends to the other's list too, though only the caller's cache
        // is cleared.
        try { return (Trace) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
    /**
     * Widened to double for the channel-power correction in getMaxT.
     */
    public void setmRBW(float fRBW) {
        mRBW = fRBW;
    }
    public void setmVBW(float fVBW) {
        mVBW = fVBW;
    }
    public void setMasuremode(int fMeasuremode){ measuremode = fMeasuremode;}
    public int getMasuremode(){return measuremode;}
    public  void setMasureBW(long fMeasureBW) {measureBW = fMeasureBW;}

    public int getmMaxTraceDataIndex() {
        return mMaxTraceDataIndex;
    }

    public int getmPeakWindowStart() {
        return mPeakWindowStart;
    }

    public int getmPeakWindowStop() {
        return mPeakWindowStop;
    }


    public void setmMaxTraceDataIndex(int mDataIndex) {
         mMaxTraceDataIndex = mDataIndex;
    }

    /**
     * Plain coordinates kept apart from latlng and the GPS text fields; no method here derives one
     * from another.
     */
    private double longitude;

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    private double latitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }


    /**
     * When the list is null or empty but floats are cached (as after setFloatData), rebuilds the
     * strings with String.valueOf and keeps them, so later calls return that same list.
     */
    public List<String> getTdata() {
        if (tdata==null || tdata.isEmpty()) {
            if (null != cachedFloatData) {
                List<String> newdata = new ArrayList<>(cachedFloatData.length);
                for (float trace : cachedFloatData) {
                    newdata.add(String.valueOf(trace));
                }
                tdata = newdata;
            }
        }
        return tdata;
    }

    /**
     * Keeps the given list itself. Only a non-empty list clears the float cache; null or an empty
     * list leaves the cache, which getTdata then turns back into strings.
     */
    public void setTdata(List<String> tdata) {
        this.tdata = tdata;
        if (null != tdata && !tdata.isEmpty()) {
            cachedFloatData = null;
        }
    }

    /**
     * Needs a non-null list (the constructor provides one); each append drops the cache so the
     * next getFloatData re-parses every point.
     */
    public void addTdata(String st) {
        tdata.add(st);
        cachedFloatData = null;
    }

    /**
     * Parses once and hands back the cached array itself, so writes into it change what later
     * calls see. A point that fails to parse becomes 0.0f, e.g. "abc" reads as 0.0 and the other
     * points still parse.
     */
    public float[] getFloatData() {
        if (null == cachedFloatData) {
            cachedFloatData = new float[tdata.size()];
            for (int index = 0; index < tdata.size(); index++) {
                try {
                    cachedFloatData[index] = Float.parseFloat(tdata.get(index));
                } catch (Exception e) {
                    cachedFloatData[index] = 0.0f;
                }
            }
        }
        return cachedFloatData;
    }

    /**
     * Replaces the cache without touching tdata; if tdata already holds points, getTdata keeps
     * returning those strings while getFloatData returns the new floats.
     */
    public void setFloatData(float[] newFloatData) {
        this.cachedFloatData = newFloatData;
    }

    public LatLng getLatLng() {
        return latlng;
    }

    public void setLatLng(LatLng latlng) {
        this.latlng = latlng;
    }

    public long getFrequency() {
        return frequency;
    }

    public void setFrequency(long frequency) {
        this.frequency = frequency;
    }
    public float getmMaxTraceData() {return mMaxTraceData;   }
    public void setmMaxTraceData(float mMaxTraceData) {this.mMaxTraceData = mMaxTraceData; }
    public void setmMinTraceData(float mMinTraceData) {this.mMinTraceData = mMinTraceData; }

    //GPS
    //Latitude
    public String getLatDeg() {return LatDeg; }
    public void setLatDeg(String data) {this.LatDeg = data;}
    public String getLatMin() {return LatMin; }
    public void setLatMin(String data) { this.LatMin = data;}
    public String getLatSec() {return LatSec; }
    public void setLatSec(String data) {this.LatSec = data;}
    //Longitude
    public String getLonDeg() { return LonDeg; }
    public void setLonDeg(String data) { this.LonDeg = data; }
    public  String getLonMin() {return LonMin; }
    public void setLonMin(String data) {this.LonMin =data; }
    public String getLonSec() {return LonSec; }
    public void setLonSec(String data) {this.LonSec = data; }
    public String getNS() { return NS; }
    public void setNS(String data) {this.NS = data; }
    public String getEW() { return EW; }
    public void setEW(String data) {this.EW = data; }
    public String getHold() { return Hold; }
    public void setHold(String data) {this.Hold = data; }
    public String getTimestamp() { return Timestamp; }
    public void setTimestamp(String data) {this.Timestamp = data; }

    //Graph Data
    public  long getReceivedAtMs(){ return ReceivedAtMs; }
    public void setReceivedAtMs(long data) {this.ReceivedAtMs = data; }

    public  long getCenterFreq() {return CenterFreq;    }
    public void setCenterFreq(long fCenterFreq) { this.CenterFreq = fCenterFreq;    }
    public  long getSpan() {return Span;    }
    public void setSpan(long fSpan) {this.Span = fSpan;    }

    public  String getCenterFreqStr() {return strCenterFreq;    }
    public void setCenterFreqStr(String fCenterFreq) { this.strCenterFreq = fCenterFreq;    }
    public  String getStartFreqStr() {return strStartFreq;    }
    public void setStartFreqStr(String fStartFreq) { this.strStartFreq = fStartFreq;    }
    public  String getStopFreqStr() {return strStopFreq;    }
    public void setStopFreqStr(String fStopFreq) { this.strStopFreq = fStopFreq;    }
    public  String getSpanStr() {return strSpan;    }
    public void setSpanStr(String fSpan) {this.strSpan = fSpan;    }

    public  String getReferenceLevel() {return strReferenceLevel;    }
    public void setReferenceLevel(String fReferenceLevel) { this.strReferenceLevel = fReferenceLevel;    }
    public  String getScale() {return strScale;    }
    public void setScale(String fScale) { this.strScale = fScale;    }
    public  String getExternalOffset() {return strExternalOffset;    }
    public void setExternalOffset(String fExternalOffset) { this.strExternalOffset = fExternalOffset;    }
    public  String getExternalOffsetMode() {return strExternalOffsetMode;    }
    public void setExternalOffsetMode(String fExternalOffsetMode) { this.strExternalOffsetMode = fExternalOffsetMode;    }

    public  String getGatedSweepMode() {return strGatedSweep;    }
    public void setGatedSweepMode(String fGatedSweep) { this.strGatedSweep = fGatedSweep;    }
    public  String getselectModeGatedSweep() {return strSelectGatedSweep;    }
    public void setselectModeGatedSweep(String fSelectGatedSweep) { this.strSelectGatedSweep = fSelectGatedSweep;    }
    public  String getSpanGate() {return strSpanGate;    }
    public void setSpanGate(String fStrSpanGate) {this.strSpanGate = fStrSpanGate;    }
    public  String getAutoPreamp() {return strAutoPreamp;    }
    public void setAutoPreamp(String fStrAutoPreamp) {this.strAutoPreamp= fStrAutoPreamp;    }
    public  int  getAttenuation() {return nAttenuation;    }
    public void setAttenuation(int fnAttenuation) {this.nAttenuation= fnAttenuation;    }
    public  String getPreamp() {return strPreamp;    }
    public void setPreamp(String fStrPreamp) {this.strPreamp= fStrPreamp;   }
    public  String getRBW() {return strRBW;    }
    public void setRBW(String fStrRBW) {this.strRBW= fStrRBW;    }
    public  String getRBWMode() {return strRBWMode;    }
    public void setRBWMode(String fStrRBWMode) {this.strRBWMode= fStrRBWMode;       }
    public  String getVBW() {return strVBW;    }
    public void setVBW(String fStrVBW) {this.strVBW= fStrVBW;    }
    public  String getVBWMode() {return strVBWMode;    }
    public void setVBWMode(String fStrVBWMode) {this.strVBWMode= fStrVBWMode;       }
    public  String getVBWRBW() {return strVBWRBW;    }
    public void setVBWRBW(String fStrVBWRBW) {this.strVBWRBW= fStrVBWRBW;       }
    public  String getAverage() {return strAverage;    }
    public void setAverage(String fStrAverage) {this.strAverage= fStrAverage;       }

    public  String getDecision() {return strDecision;    }
    public void setDecision(String fStrDecision) {this.strDecision= fStrDecision;       }

    public String getTrace() { return strTrace;    }
    public void setTrace(String fStrTrace) { this.strTrace = fStrTrace;       }
    public String getLimit() { return strLimit;    }
    public void setLimit(String fStrLimit) { this.strLimit = fStrLimit;       }

     public  String getPreampSecond() {return strPreamp2;    }
     public void setPreampSecond(String fStrPreamp2) {this.strPreamp2= fStrPreamp2;    }

    public void setMarkerNo(int fnMarkerNo) { this.m_nMarkerNo = fnMarkerNo;  }
    public int getMarkerNo() { return   m_nMarkerNo;  }
    public void setMarkerPos(int fnMarkerPos) { this.m_nMarkerPos = fnMarkerPos;    }
    public int getMarkerPos() { return m_nMarkerPos; }

    public void setSSBBlockPattern(String fStrSSBlockpattern) {this.strSSBlockPattern = fStrSSBlockpattern;    }
    public void setSSBPeriodicity(String fStrSSBPeriodicity) {this.strSSBPeriodicity = fStrSSBPeriodicity;    }
    public void setSSBFrequency(String fStrSSBFrequency){this.strSSBFrequency = fStrSSBFrequency;   }
    public String getSSBFrequency(){return this.strSSBFrequency;    }
    public void setPCIMode(String fStrPciMode) {this.strPciMode= fStrPciMode;    }
     public void setPCIValue(String fStrPciValue) {this.strPciValue = fStrPciValue;    }
     public void setBandwidth(String fStrBandwidth) {this.strBandwidth = fStrBandwidth;    }
     public String getBandwidth() {return this.strBandwidth;    }
    public void setSyncGSCN(String fStrSyncGSCN) {this.strSyncGSCN= fStrSyncGSCN;    }
        public String getSyncGSCN() {return this.strSyncGSCN;    }
    public void setSSBSCS(String fStrSSBSCS)  {this.strSSBSCS = fStrSSBSCS;    }
    public void setFrequencyRange(String fStrFreqRange)  {this.strFreqRange = fStrFreqRange;    }
    public void setSlotNo(String fStrSlotNo) {this.strSlotNo = fStrSlotNo;    }
    public String getSlotNo() {return this.strSlotNo;    }
    public void setStartSymbolNo(String fStrStartSymbolNo){this.strStartSymbolNo = fStrStartSymbolNo;    }
    public String  getStartSymbolNo(){return this.strStartSymbolNo;    }
    public void setSymbolWidth(String fStrSymbolWidth) {this.strSymbolWidth = fStrSymbolWidth;    }
    public String getSymbolWidth() {return this.strSymbolWidth;    }
    public void setDlSymbol(String fStrDlSymbol) {this.strDlSymbol = fStrDlSymbol;    }
    public String getDlSymbol() {return this.strDlSymbol;    }
    public void setUlSymbol(String fStrUlSymbol){this.strUlSymbol = fStrUlSymbol;    }
    public String getUlSymbol(){return this.strUlSymbol;    }
    public void setDlSlot(String fStrDlSlot) {this.strDlSlot = fStrDlSlot;    }
    public String getDlSlot() {return this.strDlSlot;    }
    public void setUlSlot(String fStrUlSlot) {this.strUlSlot = fStrUlSlot;    }
    public String getUlSlot() {return this.strUlSlot;    }
    public void setPattern2Slot(String fStrPattern2Slot) {this.strPattern2Slot = fStrPattern2Slot;    }
        public String getPattern2Slot() {return this.strPattern2Slot;    }
    public void setSelectSymbolComp(String fStrSelectSymbolComp) {this.strSelectSymbolComp = fStrSelectSymbolComp;    }
    public void setUsedNTypePort(String fStrUsedNTypePort) {this.strUsedNTypePort = fStrUsedNTypePort;    }
    public void setRadioFrequency(String fStrRadioFrequency) {this.strRadioFrequency = fStrRadioFrequency;    }
    public void setTechMode(String fStrTechMode){this.strTechMode = fStrTechMode;    }
    public String getTechMode(){return strTechMode;    }
    public void setSib1Mode(String fStrSib1Mode){this.strSib1Mode = fStrSib1Mode;    }
    public void setSubFrameAssignment(String fStrSubFrame) {this.strSubFrameAssignment = fStrSubFrame;    }
    public String getSubFrameAssignment() {return this.strSubFrameAssignment ;    }
    public void setSpecialSubFrameAssignment(String fStrSSubFrame) {this.strSpecialSubFrameAssignment = fStrSSubFrame;    }
    public String getSpecialSubFrameAssignment() {return this.strSpecialSubFrameAssignment ;    }
    public void setLTEBandwidth(String fStrLTEBandwidth) {this.strLTEBandwidth = fStrLTEBandwidth;    }
    public String getLTEBandwidth() {return this.strLTEBandwidth;    }
    public void setSyncStatus(String fStrSyncStatus) {this.strSyncStatus = fStrSyncStatus;    }
    public String getSyncStatus() {return this.strSyncStatus;    }
    /**
     * Index of the centre sweep point.
     *
     * @return center sweep point index
     */
    private int centreIndex(float tdata[]) {
        // Integer halving: 501 points give 250, the true middle; 500 points give 250, the upper of
        // the two middle points.
        return tdata.length / 2;
    }

    /**
     * An empty sweep is logged and yields -100; otherwise a linear scan keeps the smallest point.
     */
    public double getMinT() {
        float tdata[] = getFloatData();
        if (tdata.length == 0) {
            Log.e(TAG, "no trace data, cannot take a minimum");
            return -100;
        }
        float min = tdata[0];
        for(float power : tdata) {
            if(min > power) {
                min = power;
            }
        }
        return min;
    }
    /**
     * RSSI takes the centre point, channel power integrates measureBW around the centre, peak
     * power takes the highest point in that band; an empty sweep gives -100 after logging.
     */
    public double getMaxT() {
        float tdata[] = getFloatData();
        if (tdata.length == 0) {
            Log.e(TAG, "no trace data, cannot take a maximum");
            return -100;
        }
        int e = 0;
        switch (getMasuremode()) {
            case MODE_RSSI:
                e = centreIndex(tdata);
                mMaxTraceDataIndex = e;
                return tdata[e];
            case MODE_CHANNEL_POWER: {
                // sum of linear power over the measured bandwidth around the centre, corrected for RBW
                if (getSpan() == 0) return 0;
                // Intervals between points, not points: 501 points over a 10 MHz Span give 500
                // intervals, 5e-5 samples per Hz and 20 kHz per sample.
                double numSamples = (tdata.length-1) * 1.0;
                double samplesPerUnitFreq = numSamples / getSpan();
                double hzPerSample = getSpan() / numSamples;
                // Band edges as indexes from the left edge: with those numbers and measureBW 2
                // MHz, offset = (5e6 - 1e6) * 5e-5 = 200 and end = 300, so points 200..299 are
                // summed.
                int offsetIndex = (int) ((getSpan() / 2.0 - measureBW / 2.0) * samplesPerUnitFreq);
                int endIndex = (int) ((getSpan() / 2.0 + measureBW / 2.0) * samplesPerUnitFreq);
                // A band narrower than one interval truncates both edges to the same index;
                // widening by one keeps at least one point in the sum.
                if (offsetIndex == endIndex) {
                    ++endIndex;
                }
                // A measureBW wider than Span makes the start negative and the end past the last
                // point; clamping keeps both within 0..length.
                offsetIndex = clamp(offsetIndex, tdata.length);
                endIndex = clamp(endIndex, tdata.length);
                mMaxTraceDataIndex =  centreIndex(tdata);
                double total = 0.0;
                for (int ii = offsetIndex; ii < endIndex; ++ii) {
                    // Each point goes from dB to linear with 10^(x/10) before summing and back
                    // with 10*log10 after: 100 points at -50 sum to 1e-3, which gives -30.
                    total += Math.pow(10.0, tdata[ii] / 10.0);
                }
                // The second term scales by hz per sample over RBW; with 20 kHz per sample and
                // mRBW 20000 it adds 0.
                return 10 * Math.log10(total) + 10 * Math.log10(hzPerSample/mRBW);
            }

            case MODE_PEAK_POWER: {
                int offsetIndex;
                int endIndex;
                // A band exactly as wide as Span searches every point; otherwise the window is
                // measureBW's share of the points, split either side of the centre.
                if (getSpan() == measureBW) {
                    offsetIndex = 0;
                    endIndex = tdata.length;
                } else {
                    // With 501 points, Span 10 MHz and measureBW 2 MHz, halfSampWidth = 501 * 0.2
                    // / 2 = 50, so points 200..299 around centre 250 are searched.
                    int halfSampWidth = halfBandwidthInSamples(tdata);
                    // The start is clamped to length-1 rather than length so tdata[offsetIndex]
                    // below always names a real point.
                    offsetIndex = clamp(centreIndex(tdata) - halfSampWidth, tdata.length-1);
                    endIndex = clamp(centreIndex(tdata) + halfSampWidth, tdata.length);

                }
                double pp = tdata[offsetIndex];
                mMaxTraceDataIndex = offsetIndex;
                // Strict comparison keeps the first of equal maxima as the reported index.
                for (int jj = offsetIndex; jj < endIndex; ++jj) {
                    if (pp < tdata[jj]) {
                        pp = tdata[jj];
                        mMaxTraceDataIndex = jj;
                    }
                }
                return pp;
            }

        }
        return 0.0;
    }

    /**
     * Half the band in points, truncated; 0 when Span or measureBW is 0, which shrinks the window
     * to its centre. It counts points (length), unlike the interval count in getMaxT()'s
     * channel-power branch.
     */
    private int halfBandwidthInSamples(float tdata[]) {
        if (getSpan() == 0) {
            return 0;
        }
        return (int) (tdata.length * (measureBW / (double) getSpan()) / 2.0);
    }

    /**
     * Pins index into 0..top inclusive; callers pass length for exclusive ends and length-1 for
     * starts that must index a point.
     */
    private static int clamp(int index, int top) {
        if (index < 0)   return 0;
        return Math.min(index, top);
    }
    /**
     * Results returned, after logging, when a level or marker cannot be read from the sweep.
     */
    private static final double POWER_UNAVAILABLE = -100.0;
    private static final double MARKER_UNAVAILABLE = -150.0;
    /**
     * Same three measurements as getMaxT(), centred on offset_index instead of the middle point;
     * here the channel-power window also uses halfBandwidthInSamples.
     */
    public double getMaxT(int offset_index) {
        float tdata[] = getFloatData();
        if (tdata.length == 0) {
            Log.e(TAG, "no trace data, cannot take a maximum at " + offset_index);
            return POWER_UNAVAILABLE;
        }

        int offsetIndex = 0;
        int endIndex = 0;
        double pp = 0;
        switch (getMasuremode()) {
            case MODE_RSSI:
                // Set before the range check, so it holds the requested index even when -100 comes
                // back.
                mMaxTraceDataIndex = offset_index;
                // take the power at the requested index
                if(offset_index < 0 || offset_index >= tdata.length){
                    Log.e(TAG, "index " + offset_index + " is outside a " + tdata.length + " point sweep");
                    return POWER_UNAVAILABLE;
                }
                else{
                    pp = tdata[offset_index];
                }
                return pp;
            case MODE_CHANNEL_POWER:
                // sum of linear power over the measured bandwidth around the index, corrected for RBW
                if (getSpan() == 0) return 0;
                // Window around the index, cut short near an edge: index 10 with halfSampWidth 50
                // sums only points 0..59.
                if (getSpan() == measureBW) {
                    offsetIndex = 0;
                    endIndex = tdata.length;
                } else {
                    int halfSampWidth = halfBandwidthInSamples(tdata);
                    offsetIndex = clamp(offset_index - halfSampWidth, tdata.length-1);
                    endIndex = clamp(halfSampWidth + offset_index, tdata.length);
                }
                // When halfSampWidth is 0 both ends equal the index (or 0 for a negative index);
                // widening by one keeps one point in the sum.
                if (offsetIndex == endIndex) {
                    ++endIndex;
                }
                endIndex = clamp(endIndex, tdata.length);
                // Interval count is length-1 as in getMaxT(): 501 points over 10 MHz again give 20
                // kHz per sample.
                double hzPerSample = (double) getSpan() / (tdata.length - 1);
                mMaxTraceDataIndex = offset_index;
                for (int jj = offsetIndex; jj < endIndex; ++jj) {
                    pp += Math.pow(10.0, tdata[jj] / 10.0);
                }
                return 10 * Math.log10(pp) + 10 * Math.log10(hzPerSample/mRBW);
            case MODE_PEAK_POWER:
                if (getSpan() == measureBW) {
                    offsetIndex = 0;
                    endIndex = tdata.length;
                } else {
                    int halfSampWidth = halfBandwidthInSamples(tdata);
                    offsetIndex = clamp(offset_index - halfSampWidth, tdata.length-1);
                    endIndex = clamp(offset_index + halfSampWidth, tdata.length);
                }
                // The start is a valid point because of its length-1 clamp; the window's start and
                // exclusive stop are stored for getmPeakWindowStart and getmPeakWindowStop before
                // the search keeps the first highest point.
                pp = tdata[offsetIndex];
                mMaxTraceDataIndex = offsetIndex;
                mPeakWindowStart = offsetIndex;
                mPeakWindowStop = endIndex;
                for (int jj = offsetIndex; jj < endIndex; ++jj) {
                    if (pp < tdata[jj]) {
                        pp = tdata[jj];
                        mMaxTraceDataIndex = jj;
                    }
                }
                return pp;
        }
        return 0.0;
    }
    /**
     * Uses the marker number directly as a sweep index; out of range, including any number on an
     * empty sweep, it logs and returns -150 while still storing the number in m_nMarkerNo.
     */
    public double getMarkerT(int nMarkerno) {
        m_nMarkerNo = nMarkerno;
        float tdata[] = getFloatData();
        if(nMarkerno < 0 || nMarkerno >= tdata.length){
            Log.e(TAG, "marker " + nMarkerno + " is outside a " + tdata.length + " point sweep");
            return MARKER_UNAVAILABLE;
        }
        return tdata[m_nMarkerNo];
    }

}
