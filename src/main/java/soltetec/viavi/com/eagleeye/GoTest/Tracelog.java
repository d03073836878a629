/*
 * Holds one logged measurement point for the result writers: index, measure mode, position as
 * doubles and as a LatLng, frequency, center frequency, span, peak trace value with its index,
 * trace samples as strings, a timestamp and a pass/fail decision. Accessors store and return
 * values without checks.
 */
package soltetec.viavi.com.eagleeye.GoTest;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Tracelog {

    private String TAG = "EAGLEEYE_Trace";
    private int index = 0;
    private int masuremode = 0;
    private double latitude;
    private double longitude;
    private long frequency = 0;
    private long CenterFreq = 0;
    private long Span = 0;
    private float mMaxTraceData = 0;
    private int mMaxTraceDataIndex = 0;
    private LatLng latlng;
    /**
     * Starts empty from the constructor. setTdata keeps the caller's list itself rather than a
     * copy, so later addTdata calls append to that list.
     */
    private List<String> tdata;
    /**
     * WriteCSV splits this on a space and uses the first two parts as the date and time cells. A
     * value with no space makes that export fail.
     */
    private String timestamp;
    private String decision;

    public Tracelog() {
        index = 0;
        latitude = 0;
        longitude = 0;
        frequency = 0;
        CenterFreq = 0;
        Span = 0;
        masuremode = 0;
        mMaxTraceData = 0;
        mMaxTraceDataIndex = 0;
        tdata = new ArrayList<>();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMasuremode(int masuremode) {this.masuremode = masuremode; }

    public int getMasuremode() {
        return this.masuremode;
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

    public int getmMaxTraceDataIndex() {
        return mMaxTraceDataIndex;
    }

    public void setmMaxTraceDataIndex(int mMaxTraceDataIndex) {
        this.mMaxTraceDataIndex = mMaxTraceDataIndex;
    }

    /**
     * Returns the long as a float, which is exact only up to 16,777,216; larger frequencies come
     * back rounded to the nearest float.
     */
    public float getCenterFreq() {
        return CenterFreq;
    }
    public void setCenterFreq(long centerFreq) {
        this.CenterFreq = centerFreq;
    }
    public float getSpan() {
        return Span;
    }

    public void setSpan(long span) {
        this.Span = span;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String time) {
        this.timestamp = time;
    }


    public String getDecision() {
        return decision;
    }

    public void setDecision(String strValue) {
        this.decision = strValue;
    }
}
