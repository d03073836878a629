/*
 * Holds one set of spectrum sensitivity settings as text, one object for each Normal or High entry
 * that SensitivityParser reads.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

public class Sensitivity {
	/**
	 * Every value is kept as the raw string read from the file, with no conversion or checking,
	 * and a setting never set stays null. The fields are public, so they can be read directly as
	 * well as through the getters.
	 */
	public String mSensitivityMode;
	public String mSpan;
	public String mRbw;
	public String mRbwMode;
	public String mAtten;
	public String mAttenMode;
	public String mPreamp;
	public String mSweepMode;
		
	String TAG = "EAGLEEYE_" + "Sensitivity";

    String tagName = null;

    public void setSensitivityMode(String mSensitivityMode) {
        this.mSensitivityMode = mSensitivityMode;
    }

    public String getSensitivityMode() { return mSensitivityMode; }
	
	public void setSpan(String mSpan) {
		this.mSpan = mSpan;
	}
	
	public String getSpan() {
		return mSpan;
	}
	
	public void setRbw(String mRbw) {
		this.mRbw = mRbw;
	}
	
	public String getRbw() {
		return mRbw;
	}
	
	public void setRbwMode(String mRbwMode) {
		this.mRbwMode = mRbwMode;
	}
	
	public String getRbwMode() {
		return mRbwMode;
	}
	
	public void setAtten(String mAtten) {
		this.mAtten = mAtten;
	}

	public String getAtten() {
		return mAtten;
	}
	
	public void setAttenMode(String mAttenMode) {
		this.mAttenMode = mAttenMode;
	}
	
	public String getAttenMode() {
		return mAttenMode;
	}
	
	public void setPreamp(String mPreamp) {
		this.mPreamp = mPreamp;
	}
	
	public String getPreamp() {
		return mPreamp;
	}
	
	public void setSweepMode(String mSweepMode) {
		this.mSweepMode = mSweepMode;
	}
	
	public String getSweepMode() {
		return mSweepMode;
	}
		
}
