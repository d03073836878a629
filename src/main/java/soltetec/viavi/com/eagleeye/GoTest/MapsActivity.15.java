package soltetec.viavi.com.eagleeye.GoTest;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import java.util.ArrayList;
import soltetec.viavi.com.eagleeye.GoTest.Spectrogram.SpectroSurfaceMini;
import soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup.SpectrumSetupData;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_rssi;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

/**
 * Map screen that also shows spectrum, RSSI and spectrogram views. The shown methods push spectrum
 * setup values into those charts and into the info labels.
 */
public class MapsActivity extends FragmentActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public String m_sTrackingFreq;

    private int mMeasureMode;
    private float mMeasureBW;
    private String mOperationMode;

    private int mPowerLimit_current;

    private TextView tv_mapview_gtsweep_Icon;

    // Spectrogram Icon
    private TextView tv_ColorTableStart;
    private TextView tv_ColorTableEnd;

    // Signal History Icon
    private TextView tv_chartFrequency;
    private TextView tv_chartAtten_v;
    private TextView tv_chartSpan_v;
    private TextView tv_chartCenter_v;
    private TextView tv_chartStart_v;
    private TextView tv_chartStop_v;
    private TextView tv_chartRbw_v;
    private TextView tv_chartPreamp_v;
    private TextView tv_chartPreamp2_v;

    private TextView tv_bottomInfo_atten_v;
    private TextView tv_bottomInfo_freq_v;
    private TextView tv_bottomInfo_gscn;
    private TextView tv_bottomInfo_gscn_v;
    private TextView tv_bottomInfo_preamp_v;
    private TextView tv_bottomInfo_rbw_v;
    private TextView tv_bottomInfo_span_v;
    private TextView tv_bottomInfo_ssbfrequency;
    private TextView tv_bottomInfo_ssbfrequency_v;
    private TextView tv_bottomInfo_vbw_v;

    // Rewind Mode
    private boolean isRewindMode;
    private ColorBar cb;

    // Spectrogram
    SpectroSurfaceMini SpectroMiniSurfaceView;
    private ArrayList<Integer> spectroDataList;
    private TextView tv_ColorTableStart_spectro;
    private TextView tv_ColorTableEnd_spectro;

    private ChartService_spectrum mService;
    private ChartService_rssi mService_rssi;

    // Status Icon
    ImageView iv_gatedsweep;

    private boolean isFullSpec;
    private boolean isHold;

    private String mTargetType;

    SpectrumSetupData m_specData;

    // SPECTRUM
    private String mCenterFreq, mStartFreq, mStopFreq, mSpan, mRBW, mVBW, mScale, mRefLevel, mAtten, mPreamp, mPreamp2, mSweepTimeMode, mHold, mGatedSweepMode;
    private int[] mColorTable;
    private boolean m_bGatedSweep;
    private int m_nTrackingPos;
    private boolean m_bTAGSMode;

    private String mTAGSMode;
    private String mTAGS_Technology;
    private String mTAGS_SSBFrequency;
    private String mTAGS_GSCN;
    private String mTAGS_DownlinkSlot;
    private String mTAGS_UplinkSlot;
    private String mTAGS_DownlinkSymbol;
    private String mTAGS_UplinkSymbol;
    private String mTAGS_Slot;
    private String mTAGS_SlotNo;
    private String mTAGS_StartSymbolNo;
    private String mTAGS_SymbolWidth;
    private String mTAGSSyncStatus;

    /**
     * Copies setup values into the fields and the mini-chart and bottom labels. Any parse or null
     * failure jumps to the catch block and is only logged. Labels after the failing step then keep
     * their previous text.
     */
    private void refreshBottomInfo(SpectrumSetupData spectrumSetupData)
    {
        mRefLevel = spectrumSetupData.getfRefLevel();
        mAtten = spectrumSetupData.getnAttenuation();
        mPreamp = spectrumSetupData.getnPreampMode();
        mRBW = spectrumSetupData.getnRBW();
        mVBW = spectrumSetupData.getnVBW();


        mCenterFreq = spectrumSetupData.getLiCenterFreq();
        mRefLevel = spectrumSetupData.getfRefLevel();

        String mSpanGate = spectrumSetupData.getLiSpanGate();

        mStartFreq = spectrumSetupData.getLiStartFreq();
        mStopFreq = spectrumSetupData.getLiStopFreq();
        mSpan = spectrumSetupData.getLiSpan();
        mPreamp2 = spectrumSetupData.getnPreamp2Mode();


        mTAGS_Technology = spectrumSetupData.getTechMode();
        mTAGS_SSBFrequency = spectrumSetupData.getSSBFrequency();
        mTAGS_GSCN = spectrumSetupData.getGSCN();

        // The sync status is refreshed only in TAGS mode. Otherwise the last received value is
        // kept and is still used below.
        if(m_bTAGSMode == true)
            mTAGSSyncStatus = spectrumSetupData.getTAGSSyncStatus();


        try
        {

            // For CA5G and ONA, a non-zero gate span forces gated mode "0". The span labels then
            // show the gate span instead of the normal span. This write changes the
            // mGatedSweepMode field itself.
            if(mTargetType.equals("CA5G") || mTargetType.equals("ONA") ) {
                if (!mSpanGate.equals("0")){
                    mGatedSweepMode = "0";
                }

                if(mGatedSweepMode.equals("0")) {
                    tv_chartSpan_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mSpanGate), true));
                    tv_bottomInfo_span_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mSpanGate), true));
                }else{
                    tv_chartSpan_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mSpan), true));
                    tv_bottomInfo_span_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mSpan), true));
                }
            }else {
                tv_chartSpan_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mSpan), true));
                tv_bottomInfo_span_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mSpan), true));

            }

            tv_chartCenter_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));

            // The label uses the "center" wording only when the tracking frequency string matches
            // mCenterFreq exactly. Both must be plain integer strings, so "1.0E9" would not match
            // "1000000000".
            long nTrackingFreq = getFreq_TrackingPos(m_nTrackingPos);
            m_sTrackingFreq = String.valueOf(nTrackingFreq);
            String strTemp = "";

            if(mCenterFreq.equals(m_sTrackingFreq)) {
                strTemp = getString(R.string.mapsactivity_minispec_freq_center);
            } else {
                strTemp = getString(R.string.mapsactivity_minispec_freq);
            }

            // set minispec freq
            tv_chartFrequency.setText(strTemp + " " + EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(m_sTrackingFreq), true));
            tv_bottomInfo_freq_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));

            tv_chartStart_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mStartFreq), true));
            tv_chartStop_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mStopFreq), true));

            tv_chartAtten_v.setText(mAtten + " dB");

            tv_bottomInfo_atten_v.setText(mAtten + " dB");

            Log.d("MapsActivity", "refreshBottomInfo tags tech = " + mTAGSSyncStatus + " / mode = " + m_bTAGSMode);
            // In TAGS mode, NR shows the SSB frequency and GSCN, and every other technology hides
            // them.
            if(mTAGSMode.equals("1")){
                if(mTAGS_Technology.equals("NR")) {
                    tv_bottomInfo_ssbfrequency.setVisibility(View.VISIBLE);
                    tv_bottomInfo_ssbfrequency_v.setVisibility(View.VISIBLE);
                    tv_bottomInfo_gscn.setVisibility(View.VISIBLE);
                    tv_bottomInfo_gscn_v.setVisibility(View.VISIBLE);

                    // set ssb frequeny , gscn
                    tv_bottomInfo_ssbfrequency_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mTAGS_SSBFrequency), true));
                    // A GSCN of -999 is displayed as "---". The field itself is overwritten with
                    // that text.
                    if(mTAGS_GSCN.equals("-999")) mTAGS_GSCN = "---";
                    tv_bottomInfo_gscn_v.setText(mTAGS_GSCN);
                } else{
                    tv_bottomInfo_ssbfrequency.setVisibility(View.GONE);
                    tv_bottomInfo_ssbfrequency_v.setVisibility(View.GONE);
                    tv_bottomInfo_gscn.setVisibility(View.GONE);
                    tv_bottomInfo_gscn_v.setVisibility(View.GONE);
                }
                // set tags sync
                if(mTAGSSyncStatus != null) {
                    Log.d("MapsActivity", "update TAGS sync(refreshBottomInfo) = " + mTAGSSyncStatus);
                    updateSyncStatus(mTAGSSyncStatus);
                }
            }

            // Both "1"/"On" and "0"/"Off" are accepted. Any other value leaves the preamp labels
            // unchanged.
            if (mPreamp.equals("1") || mPreamp.equals("On")) {
                tv_chartPreamp_v.setText("On");

                tv_bottomInfo_preamp_v.setText("On");

            }else if (mPreamp.equals("0") || mPreamp.equals("Off")) {
                tv_chartPreamp_v.setText("Off");

                tv_bottomInfo_preamp_v.setText("Off");
            }

            // The second preamp label is updated only for CA5G.
            if(mTargetType.equals("CA5G")) {
                if (mPreamp2.equals("1") || mPreamp2.equals("On")) {
                    tv_chartPreamp2_v.setText("On");

                } else if (mPreamp2.equals("0") || mPreamp2.equals("Off")) {
                    tv_chartPreamp2_v.setText("Off");
                }
            }


            // set bottom Info
            tv_bottomInfo_rbw_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mRBW), true));
            tv_chartRbw_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mRBW), true));

            // VBW is shown as "--" only when operation mode is "0" and TAGS mode is "1".
            if(mOperationMode.equals("0")) {
                if (mTAGSMode.equals("1")){
                    tv_bottomInfo_vbw_v.setText("--");
                } else {
                    tv_bottomInfo_vbw_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mVBW), true));
                }
            } else {
                tv_bottomInfo_vbw_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mVBW), true));
            }

            // reference level setting to main spectrum
            if (mRefLevel != null) {
                // Scale values above 20 are set to "10", and values below 1 are set to "1". mScale
                // must hold an integer string here.
                if (Integer.parseInt(mScale) > 20) mScale = "10";
                else if (Integer.parseInt(mScale) < 1) mScale = "1";
                mService.setYAxis(Float.parseFloat(mRefLevel),  Float.parseFloat(mScale));

                // color table reference level setting

                tv_ColorTableStart.setText(String.valueOf((int)Float.parseFloat(mRefLevel)));
                // The colour table spans ten divisions below the reference level. For example, a
                // reference of -20 with scale 10 gives an end of -120. The int cast truncates
                // toward zero, so -20.7 is shown as -20.
                tv_ColorTableEnd.setText(String.valueOf((int)(Float.parseFloat(mRefLevel) - Float.parseFloat(mScale) * 10)));

                tv_ColorTableStart_spectro.setText(String.valueOf((int) Float.parseFloat(mRefLevel)));
                tv_ColorTableEnd_spectro.setText(String.valueOf((int) (Float.parseFloat(mRefLevel) - Float.parseFloat(mScale) * 10)));

                // color table array setting

                if(mOperationMode.equals("0")){
                    // Index i holds the colour for level i - 200, covering -200 up to 99.
                    // mColorTable must have at least 300 entries.
                    int refLevel  = -200;
                    for (int iIndex = 0; iIndex < 300; iIndex++, refLevel++) {
                        mColorTable[iIndex] = getColor_spectro(refLevel);
                    }

                }
                else {
                    int refLevel  = -200;
                    for (int iIndex = 0; iIndex < 300; iIndex++, refLevel++) {
                        mColorTable[iIndex] = getColor_spectro(refLevel);
                    }

                }

            }

        }
        catch(Exception ex)
        {
            Log.e("MapsActivity", ex.getMessage());
        }

    }


    /**
     * Stores the TAGS slot and symbol values from the setup data and logs a few of them. No view
     * is updated here.
     */
    private void refreshBottomInfo_TAGS(SpectrumSetupData spectrumSetupData)
    {

        mTAGS_SSBFrequency = spectrumSetupData.getSSBFrequency();
        mTAGS_GSCN = spectrumSetupData.getGSCN();
        mTAGS_DownlinkSlot = spectrumSetupData.getDownlinkSlot();
        mTAGS_UplinkSlot = spectrumSetupData.getUplinkSlot();
        mTAGS_DownlinkSymbol = spectrumSetupData.getDownlinkSymbol();
        mTAGS_UplinkSymbol  = spectrumSetupData.getUplinkSymbol();
        mTAGS_Slot = spectrumSetupData.getPattern2SLot();
        mTAGS_SlotNo = spectrumSetupData.getSlotNo();
        mTAGS_StartSymbolNo = spectrumSetupData.getStartSymbolNo();
        mTAGS_SymbolWidth = spectrumSetupData.getSymbolWidth();



        try
        {
            Log.d("MapsActivity", "refreshBottomInfo mTAGS_SSBFrequency = " + mTAGS_SSBFrequency + " / mTAGS_GSCN = " + mTAGS_GSCN);

            Log.d("MapsActivity", "refreshBottomInfo mTAGS_DownlinkSlot = " + mTAGS_DownlinkSlot + " / mTAGS_DownlinkSymbol = " + mTAGS_DownlinkSymbol);

            if(mTargetType.equals("CA5G")) {
            } else if(mTargetType.equals("ONA")) {
            }

        }
        catch(Exception ex)
        {
            Log.e("MapsActivity", ex.getMessage());
        }

    }

    /**
     * Applies a full setup to the charts and labels. Unlike refreshBottomInfo there is no try
     * block, so any value that fails to parse throws out to the caller. When that happens, the
     * labels and chart settings after the failing step keep their old values.
     */
    private void setSpectrumSetupData(SpectrumSetupData spectrumSetupData)
    {
        if(mTargetType.equals("CA4G")) {
            mCenterFreq = spectrumSetupData.getLiCenterFreq();
            mStartFreq = spectrumSetupData.getLiStartFreq();
            mStopFreq = spectrumSetupData.getLiStopFreq();
            mPreamp = spectrumSetupData.getnPreampMode();
            mHold = spectrumSetupData.getnHold();
            mGatedSweepMode = spectrumSetupData.getnGatedSweepMode();
        } else {
            mCenterFreq = spectrumSetupData.getLiCenterFreq();
            mStartFreq = spectrumSetupData.getLiStartFreq();
            mStopFreq = spectrumSetupData.getLiStopFreq();
            mPreamp = spectrumSetupData.getnPreampMode();
            mHold = spectrumSetupData.getnHold();
            mGatedSweepMode = spectrumSetupData.getnGatedSweepMode();

            // For every target except CA4G, preamp and hold are normalised here: "On" becomes "1"
            // and anything else becomes "0". CA4G values are kept as received, so they must
            // already be "1" or "0" for the checks further down to work.
            if (mPreamp.equals("On"))
                mPreamp = "1";
            else mPreamp = "0";

            if (mHold.equals("On"))
                mHold = "1";
            else mHold = "0";
        }

        mSpan = spectrumSetupData.getLiSpan();
        mRBW = spectrumSetupData.getnRBW();
        mVBW = spectrumSetupData.getnVBW();
        mScale = spectrumSetupData.getnScaleDiv();
        // A non-numeric, zero or negative scale falls back to "10" divisions. Integer.parseInt
        // below still throws if the value is numeric but not an integer.
        if(!EagleeyeUtils.isNumeric(mScale)) {
            Log.d("MapsActivity","received mScale value = " + mScale);
            mScale = "10";
        }
        if(mScale.equals("0")) {
            Log.d("MapsActivity", "wrong mScale = " + mScale);
            mScale = "10";
        }
        if(Integer.parseInt(mScale) < 0) {
            Log.d("MapsActivity", "wrong mScale = " + mScale);
            mScale = "10";
        }
        mRefLevel = spectrumSetupData.getfRefLevel();
        mAtten = spectrumSetupData.getnAttenuation();
        mSweepTimeMode = spectrumSetupData.getnSweepMode();

        mService.setYAxis(Float.parseFloat(mRefLevel),  Float.parseFloat(mScale));
        mService.setSpan(Float.parseFloat(mSpan));
        mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
        int refLevel = mPowerLimit_current;
        // The colour bar start index is derived from the current power limit. The same index is
        // passed to the RSSI chart limit line so that both use one colour.
        int cbstartIndex = cb.getColorCode(refLevel, Float.parseFloat(mRefLevel), Float.parseFloat(mScale)); // color bar color
        mService_rssi.setLimitline(refLevel, Float.parseFloat(mRefLevel), Float.parseFloat(mScale),  cbstartIndex);
        mService_rssi.setYAxis(Float.parseFloat(mRefLevel),  Float.parseFloat(mScale));
        mService.setHold(isHold);

        tv_ColorTableStart.setText(String.valueOf((int)Float.parseFloat(mRefLevel)));
        tv_ColorTableEnd.setText(String.valueOf((int)(Float.parseFloat(mRefLevel) - Float.parseFloat(mScale) * 10)));

        Log.d("MapsActivity", "spectrogram max min = " + mRefLevel + " / " + (Float.parseFloat(mRefLevel) - Float.parseFloat(mScale) * 10));
        tv_ColorTableStart_spectro.setText(String.valueOf((int) Float.parseFloat(mRefLevel)));
        tv_ColorTableEnd_spectro.setText(String.valueOf((int) (Float.parseFloat(mRefLevel) - Float.parseFloat(mScale) * 10)));

        tv_chartCenter_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mCenterFreq),true));
        tv_chartStart_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mStartFreq),true));
        tv_chartStop_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mStopFreq),true));
        tv_chartSpan_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mSpan),true));

        // In rewind mode the mini-spectrum frequency label is left unchanged.
        if (!isRewindMode) {

            long nTrackingFreq = getFreq_TrackingPos(m_nTrackingPos);
            m_sTrackingFreq = String.valueOf(nTrackingFreq);
            String strTemp = "";

            if(mCenterFreq.equals(m_sTrackingFreq)) {
                strTemp = getString(R.string.mapsactivity_minispec_freq_center);
            } else {
                strTemp = getString(R.string.mapsactivity_minispec_freq);
            }

            // set minispec freq
            tv_chartFrequency.setText(strTemp + " " + EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(m_sTrackingFreq), true));
        }

        // Only "1" turns hold on. After the normalisation above, any other value turns it off.
        if (mHold.equals("1")) {
            isHold = true;
        }else {
            isHold = false;
        }
        tv_chartRbw_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mRBW),true));

        tv_chartAtten_v.setText(mAtten + " dB");
        if (mPreamp.equals("1")) {
            tv_chartPreamp_v.setText("On");

        }else{
            tv_chartPreamp_v.setText("Off");

        }
        // reset sub_span
        Log.d("MapsActivity", "onActivityResult mMeasureBW = " + mMeasureBW);
        Log.d("MapsActivity", "onActivityResult mSpan = " + mSpan);
        // When the measure bandwidth is wider than the span, it is reset to 3 MHz and saved under
        // "masureBW" in MHz. For example, 3000000 / 1000000 is stored as "3.0".
        if(mMeasureBW > Float.parseFloat(mSpan)) {
            mMeasureBW = Float.parseFloat(mSpan);
            mMeasureBW = 3000000;
            mService.setChbw(3000000f);
            // A tracking position of 250 uses the overload that takes no position.
            if (m_nTrackingPos != 250)
                mService.setmMeasureMode(mMeasureMode, m_nTrackingPos, isFullSpec);
            else mService.setmMeasureMode(mMeasureMode, isFullSpec);

            SharedPreferences SP;
            SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor mEdit1 = SP.edit();
            mEdit1.putString("masureBW", String.valueOf(mMeasureBW/1000000));
            mEdit1.apply();
        }

        // set CPB
        setChpBarWidth();

        // set colorbar array
        int frameIndex = 0;
        // Fills the same 300 entries. Index 0 is level -200 and index 299 is level 99.
        for(int iIndex = -200; iIndex < 100; iIndex++) {
            mColorTable[frameIndex++] = getColor_spectro(iIndex);
        }

        // set bottom Info
        tv_bottomInfo_freq_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
        tv_bottomInfo_span_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mSpan), true));
        tv_bottomInfo_rbw_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mRBW), true));
        tv_bottomInfo_vbw_v.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mVBW), true));

        if (mPreamp.equals("1")) {
            tv_bottomInfo_preamp_v.setText("On");
        } else {
            tv_bottomInfo_preamp_v.setText("Off");
        }

        tv_bottomInfo_atten_v.setText(mAtten + " dB");

        // Gated sweep state is updated only in operation mode "0". Mode "0" means gated sweep is
        // on. In other operation modes, the icon visibility and m_bGatedSweep keep their previous
        // values.
        if(mOperationMode.equals("0")) {

            Log.d("MapsActivity", "setSpectrumSetupData iv_gatedsweep = " + mGatedSweepMode + " / " + mOperationMode);
            if (mGatedSweepMode.equals("0")) {
                iv_gatedsweep.setVisibility(View.VISIBLE);
                tv_mapview_gtsweep_Icon.setVisibility(View.VISIBLE);
                m_bGatedSweep = true;

            } else {
                iv_gatedsweep.setVisibility(View.INVISIBLE);
                tv_mapview_gtsweep_Icon.setVisibility(View.INVISIBLE);
                m_bGatedSweep = false;
            }
        }

        // Keeps a reference to the applied setup data.
        m_specData = spectrumSetupData;

        Log.d("MapsActivity", "onActivityResult modified mMeasureBW = " + mMeasureBW);
    }

    /**
     * Resizes the spectrogram surface and replaces the data list with 50100 black entries. A new
     * list is created, so any holder of the old list keeps the old data. Only the mini-size path
     * invalidates the view first.
     */
    private void changeSpectrogramCanvas(boolean bIsFull) {

        final int size = 50100;
        Integer tempColor = Color.BLACK;


        // resize the spectrogram canvas and reset its data
        if (bIsFull == false) {
            SpectroMiniSurfaceView.invalidate();
            SpectroMiniSurfaceView.setCanvasSize(false);
            spectroDataList = new ArrayList<Integer>(size);
            for( int i=0; i<size; i++ ) spectroDataList.add(tempColor);
        } else {
            SpectroMiniSurfaceView.setCanvasSize(true);
            spectroDataList = new ArrayList<Integer>(size);
            for( int i=0; i<size; i++ ) spectroDataList.add(tempColor);

        }
    }
}
