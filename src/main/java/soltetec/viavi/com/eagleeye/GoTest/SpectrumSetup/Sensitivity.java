/*
 * Holds one block of sensitivity settings as raw strings, one instance for each Normal or High
 * element that SensitivityParser reads; each getter returns what its setter stored, or null if it
 * was never set.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

public class Sensitivity {

    String TAG = "EAGLEEYE_Sensitivity";

    /**
     * SensitivityParser never calls setSensitivityMode and keeps the Mode text on itself instead,
     * so this stays null on the entries it builds.
     */
    public String mSensitivityMode;
    public String mSpan;
    public String mRbw;
    public String mRbwMode;
    public String mAtten;
    public String mAttenMode;
    public String mPreamp;
    public String mSweepMode;

    String tagName = null;

    public void setSensitivityMode(String strMode) {
        mSensitivityMode = strMode;
    }

    public String getSensitivityMode() {
        return mSensitivityMode;
    }

    public void setSpan(String strSpan) {
        mSpan = strSpan;
    }

    public String getSpan() {
        return mSpan;
    }

    public void setRbw(String strRbw) {
        mRbw = strRbw;
    }

    public String getRbw() {
        return mRbw;
    }

    public void setRbwMode(String strMode) {
        mRbwMode = strMode;
    }

    public String getRbwMode() {
        return mRbwMode;
    }

    public void setAtten(String strAtten) {
        mAtten = strAtten;
    }

    public String getAtten() {
        return mAtten;
    }

    public void setAttenMode(String strMode) {
        mAttenMode = strMode;
    }

    public String getAttenMode() {
        return mAttenMode;
    }

    public void setPreamp(String strMode) {
        mPreamp = strMode;
    }

    public String getPreamp() {
        return mPreamp;
    }

    public void setSweepMode(String strMode) {
        mSweepMode = strMode;
    }

    public String getSweepMode() {
        return mSweepMode;
    }
}
