/*
 * Holds one measurement point as mutable fields: position in three forms (LatLng, decimal doubles,
 * and degree/minute/second strings with hemisphere flags), sweep settings (center frequency, span,
 * RBW/VBW, bandwidth, mode), the peak and minimum trace levels with the peak's index, and a list
 * of trace sample strings. Each field is set through its own setter, and nothing keeps the forms
 * in step, so latitude, latlng and the degree strings can disagree. printTrace logs a subset of
 * the fields and needs latlng to be set first.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Trace5G {

    private String TAG = "EAGLEEYE_Trace5G";
    private int index = 0;
    private LatLng latlng;
    private int measuremode = 0;
    private long measureBW = 0;
    private String datetime = null;
    private double latitude;
    private double longitude;
    private String strLatitude = null;
    private String strLongitude = null;
    private long frequency = 0;
    private long CenterFreq = 0;
    private long Span = 0;
    /**
     * Stored as double, but setmRBW and setmVBW take float, so the value read back is the widened
     * float.
     */
    private double mRBW = 0;
    private double mVBW = 0;

    private float mMaxTraceData = 0;
    private float mMinTraceData = 0;

    private int mMaxTraceDataIndex = 0;

    private String LatDeg = null;
    private String LatMin = null;
    private String LatSec = null;
    private String LonDeg = null;
    private String LonMin = null;
    private String LonSec = null;
    /**
     * NS and EW read "F" until setNS or setEW is called.
     */
    private String NS = "F";
    private String EW = "F";
    private String Hold = null;
    private String Timestamp = null;

    /**
     * Starts empty and is appended to in call order by addTdata.
     */
    private List<String> tdata = new ArrayList<>();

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
     * The float is widened to double, so 0.1f reads back from getmRBW as 0.10000000149011612, not
     * 0.1.
     */
    public void setmRBW(float f) {
        this.mRBW = f;
    }

    public double getmVBW() {
        return mVBW;
    }

    public void setmVBW(float f) {
        this.mVBW = f;
    }

    public void setMeasuremode(int mode) {
        measuremode = mode;
    }

    public int getMeasuremode() {
        return measuremode;
    }

    public void setMeasureBW(long bw) {
        measureBW = bw;
    }

    public long getMeasureBW() {
        return measureBW;
    }

    public int getmMaxTraceDataIndex() {
        return mMaxTraceDataIndex;
    }

    public void setmMaxTraceDataIndex(int mMaxTraceDataIndex) {
        this.mMaxTraceDataIndex = mMaxTraceDataIndex;
    }

    /**
     * Returns the geographic longitude of this Trace value.
     */
    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns the geographic latitude of this Trace value.
     */
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Returns the live list, not a copy, so a caller's edits change this trace.
     */
    public List<String> getTdata() {
        return tdata;
    }

    /**
     * Replaces the list reference, so later addTdata calls append to the caller's list.
     */
    public void setTdata(List<String> tdata) {
        this.tdata = tdata;
    }

    public void addTdata(String data) {
        tdata.add(data);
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

    /**
     * The long is widened to float, which keeps only 24 significant bits: 3500000001 comes back as
     * 3.5E9, because floats near that size are spaced 256 apart.
     */
    public float getCenterFreq() {
        return CenterFreq;
    }

    public void setCenterFreq(long centerFreq) {
        this.CenterFreq = centerFreq;
    }

    /**
     * Same long-to-float widening as getCenterFreq, so large spans lose their low digits.
     */
    public float getSpan() {
        return Span;
    }

    public void setSpan(long span) {
        this.Span = span;
    }

    public String getLatDeg() {
        return LatDeg;
    }

    public void setLatDeg(String latDeg) {
        this.LatDeg = latDeg;
    }

    public String getLatMin() {
        return LatMin;
    }

    public void setLatMin(String latMin) {
        this.LatMin = latMin;
    }

    public String getLatSec() {
        return LatSec;
    }

    public void setLatSec(String latSec) { this.LatSec = latSec; }

    public String getLonDeg() {
        return LonDeg;
    }

    public void setLonDeg(String lonDeg) {
        this.LonDeg = lonDeg;
    }

    public String getLonMin() {
        return LonMin;
    }

    public void setLonMin(String lonMin) {
        this.LonMin = lonMin;
    }

    public String getLonSec() {
        return LonSec;
    }

    public void setLonSec(String lonSec) {
        this.LonSec = lonSec;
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

    /**
     * latlng must be set before this is called, or the second log line throws
     * NullPointerException.
     */
    public void printTrace() {
        // Logs under the literal tag "Trace", not the TAG field.
        Log.d("Trace", "int index = " + index);
        Log.d("Trace", "LatLng latlng = " + latlng.latitude + " , " + latlng.longitude);
        Log.d("Trace", "double latitude = " + latitude);
        Log.d("Trace", "double longitude = " + longitude);
        Log.d("Trace", "long frequency = " + frequency);
        Log.d("Trace", "long CenterFreq = " + CenterFreq);
        // The list is printed through List.toString, as "[a, b, ...]".
        Log.d("Trace", "List<String> tdata = " + tdata);
    }
}
