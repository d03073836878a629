/*
 * Holds one trace record: a position given both as a LatLng and as separate latitude and
 * longitude, the measurement settings, the peak power and its index, a timestamp, a decision
 * string and a list of text samples. The two coordinate forms are stored independently, so setting
 * one does not update the other.
 */
package soltetec.viavi.com.eagleeye.common.GoTest;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Traclog contains trace log information
 */
public class Tracelog {
	private String TAG = "EAGLEEYE_Trace";
	private LatLng latlng;

	private int index = 0;
	private int masuremode = 0;
	private double longitude;
	private double latitude;

	private long frequency = 0;
	private float mMaxTraceData = 0;
	private long CenterFreq = 0;
	private long Span = 0;
	private int mMaxTraceDataIndex = 0; // index of maximum power spectrum array
	private String timestamp;
	/**
	 * Starts as an empty list, so addTdata works before any setTdata call.
	 */
	private List<String> tdata = new ArrayList<String>();

	private String decision;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setMasuremode(int masuremode) {
		this.masuremode = masuremode;
	}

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

	public void setmMaxTraceData(float f) {
		mMaxTraceData = f;
	}

	public int getmMaxTraceDataIndex() {
		return mMaxTraceDataIndex;
	}

	public void setmMaxTraceDataIndex(int i) {
		mMaxTraceDataIndex = i;
	}

	/**
	 * The stored long is widened to float on return, as is Span in getSpan.
	 */
	public float getCenterFreq() {
		return CenterFreq;
	}

	public void setCenterFreq(long CenterFreq) {
		this.CenterFreq = CenterFreq;
	}

	public float getSpan() {
		return Span;
	}

	public void setSpan(long Span) {
		this.Span = Span;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getDecision() {
		return decision;
	}

	public void setDecision(String decision) {
		this.decision = decision;
	}

	public List<String> getTdata() {
		return tdata;
	}

	/**
	 * Stores the given list itself, so later addTdata calls append to the caller's list; passing
	 * null makes the next addTdata throw.
	 */
	public void setTdata(List<String> t) {
		this.tdata = t;
	}

	public void addTdata(String t) {
		tdata.add(t);
	}
}
