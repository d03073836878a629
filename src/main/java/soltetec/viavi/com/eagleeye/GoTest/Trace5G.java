/*
 * Holds one spectrum measurement point. It stores the position twice, as plain doubles and as a
 * LatLng, plus the sweep settings (frequency, center frequency, span, RBW, VBW, measure mode and
 * bandwidth), the peak and minimum trace values with the peak's index, and the trace samples as
 * strings. It also keeps the position as degree, minute and second strings with hemisphere
 * letters. Accessors store and return values with no checks or derived values, so callers fill the
 * object in piece by piece. printTrace needs the LatLng set first.
 */
package soltetec.viavi.com.eagleeye.GoTest;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Trace5G {

    private String TAG = "EAGLEEYE_Trace5G";
    private int index = 0;
    private int measuremode = 0;
    private long measureBW = 0;  //CH BW

    private double latitude;
    private double longitude;
    private long frequency;
    private long CenterFreq;
    private long Span;
    private double mRBW = 0;
    private double mVBW = 0;
    private float mMaxTraceData;
    private float mMinTraceData;
    private int mMaxTraceDataIndex;


    private LatLng latlng;
    /**
     * Trace samples in arrival order, kept as strings. The constructor starts the list empty and
     * addTdata appends to it. setTdata keeps the caller's list itself, so later addTdata calls go
     * into that list.
     */
    private List<String> tdata;


    private String datetime,strLatitude, strLongitude;


    // GPS Strings
    private String LatDeg = "0";
    private String LatMin = "0";
    private String LatSec = "0";
    private String LonDeg = "0";
    private String LonMin = "0";
    private String LonSec = "0";
    /**
     * NS and EW start as "F" here and stay "F" in the constructor, while the other GPS strings are
     * reset to null there, so an unset hemisphere reads as "F" rather than null.
     */
    private String NS = "F";
    private String EW = "F";
    private String Hold = "0";
    private String Timestamp = "0";

    /**
     * Resets the index, sweep and trace fields to zero and starts an empty sample list. The
     * degree, minute, second, hold and timestamp strings are set to null, overriding their "0"
     * initializers, so only NS and EW keep a non-null default.
     */
    public Trace5G() {
        index = 0;
        datetime = null;
        strLatitude = null;
        strLongitude = null;
        frequency = 0;
        CenterFreq = 0;
        Span = 0;
        measuremode = 0;
        measureBW = 0;

        mRBW = 0;
        mVBW = 0;

        mMaxTraceData = mMinTraceData = 0;
        mMaxTraceDataIndex = 0;
        tdata = new ArrayList<>();

        // GPS Strings
        LatDeg = null;
        LatMin = null;
        LatSec = null;
        LonDeg = null;
        LonMin = null;
        LonSec = null;
        NS = "F";
        EW = "F";
        Hold = null;
        Timestamp = null;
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

    /**
     * Takes a float but stores it in a double, so the getter returns the float's exact value
     * widened; for example 0.1f comes back as about 0.10000000149.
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

    public void setMeasuremode(int masuremode) { this.measuremode = masuremode; }

    public int getMeasuremode() {
        return this.measuremode;
    }

    public void setMeasureBW(long masurebw) {this.measureBW = masurebw; }

    public long getMeasureBW() {
        return this.measureBW;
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

    public void setTdata(List<String> tdata) { this.tdata = tdata; }

    public void addTdata(String data) { this.tdata.add(data); }

    public LatLng getLatLng() {return latlng;}

    public void setLatLng(LatLng mlatlng) {this.latlng = mlatlng;}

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
     * The long is returned as a float, which holds integers exactly only up to 16,777,216; for
     * example a center frequency of 3,500,000,001 comes back as 3,500,000,000.
     */
    public float getCenterFreq() {
        return CenterFreq;
    }
    public void setCenterFreq(long centerFreq) {
        this.CenterFreq = centerFreq;
    }
    /**
     * The span goes through the same long-to-float widening as getCenterFreq.
     */
    public float getSpan() {
        return Span;
    }

    public void setSpan(long span) {
        this.Span = span;
    }

    public String getLatDeg() {return LatDeg;}
    public void setLatDeg(String latDeg) { LatDeg = latDeg; }
    public String getLatMin() {return LatMin;}
    public void setLatMin(String latMin) { LatMin = latMin;}

    public String getLatSec() {return LatSec;}
    public void setLatSec(String latSec) {LatSec = latSec;}

    public String getLonDeg() {return LonDeg;}
    public void setLonDeg(String lonDeg) {LonDeg = lonDeg;}

    public String getLonMin() {return LonMin;}
    public void setLonMin(String lonMin) {LonMin = lonMin;}

    public String getLonSec() {return LonSec;}
    public void setLonSec(String lonSec) {LonSec = lonSec;}

    public String getNS() {return NS;}
    public void setNS(String NS) {this.NS = NS;}

    public String getEW() {return EW;}
    public void setEW(String EW) {this.EW = EW;}

    /**
     * Logs the index, both forms of the position, the frequency, the center frequency and the
     * sample list. It reads latlng.latitude directly, so setLatLng must have been called first or
     * this throws NullPointerException.
     */
    public void printTrace() {
        Log.d("Trace","int index = " + index);
        Log.d("Trace","LatLng latlng = " + latlng.latitude + " , " + latlng.longitude);
        Log.d("Trace","double latitude = " + latitude);
        Log.d("Trace","double longitude = " + longitude);
        Log.d("Trace","long frequency = " + frequency);
        Log.d("Trace","long CenterFreq = " + CenterFreq);


        Log.d("Trace","List<String> tdata = " + tdata);
    }
}
