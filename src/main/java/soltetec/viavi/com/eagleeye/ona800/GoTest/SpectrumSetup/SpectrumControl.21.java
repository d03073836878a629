package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import android.app.ProgressDialog;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import java.text.NumberFormat;
import java.util.concurrent.ArrayBlockingQueue;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsFPS;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsInstrument;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;
import soltetec.viavi.com.eagleeye.ona800.GoTest.TraceJSONParser;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum_control;

/**
 * Spectrum control screen. It turns incoming trace frames and setup replies into chart data, gated
 * sweep state and setting labels.
 */
public class SpectrumControl extends AppCompatActivity {

    /**
     * Consecutive trace frames that failed to parse. It is reset on a good frame and on reconnect.
     */
    private int mTraceParseErrorCount = 0;

    TraceJSONParser mTraceParser = new TraceJSONParser();
    ArrayBlockingQueue<Trace> mTraceDataQueue = null;

    SpectrumSetupData mSpectrumSetupData = new SpectrumSetupData();

    Trace mTraceForMarker = null;

    private ViewFlipper btmFlipper;
    private MapsFPS mPeakDebugFps;

    private TextView tv_specCtl_info_span_v;
    private TextView tv_specCtl_info_center_v;
    private TextView tv_specCtl_info_start_v;
    private TextView tv_specCtl_info_stop_v;
    private TextView tv_specCtl_info_rbw_v;
    private TextView tv_specCtl_info_atten_v;
    private TextView tv_spectrumhold;

    private TextView tv_amp_ref1;
    private TextView tv_amp_atten1;
    private ImageView iv_amp_preamp;
    private ImageView iv_amp_preamp2;
    private TextView tv_specCtrl_preamp_v;
    private TextView tv_specCtrl_preamp2_v;

    private ImageView iv_amp_exoff;
    private TextView tv_amp_exoff1;

    private TextView tv_span1;
    private TextView tv_center1;
    private TextView tv_start1;
    private TextView tv_stop1;

    private ImageView iv_rbw_auto;
    private TextView tv_bw_rbw2;
    private ImageView iv_vbw_auto;
    private TextView tv_bw_vbw2;

    private TextView tv_bw_rbwvbw1;
    private TextView tv_bw_avg1;

    private int mMeasureMode = 0;
    private float mMeasureBW = 1.0F;
    private int mGPSSource = 1;
    private int mSweepMode = 0;
    private int mTrackingPos = 250;

    private String mCenterFreq = "100000000";// in Hz
    private String mStartFreq  = "9900000";
    private String mStopFreq   = "11000000";
    private String mSpan       = "1000000";
    private String mRBW        = "100000";
    private String mVBW        = "0";
    private String mRefLevel   = "0";
    private String mScale      = "10";
    private String mAutoPreamp = "On";
    private String mPreamp     = "Off";
    private String mPreamp2    = "Off";
    private String mAtten      = "0";
    private String mAttenMode  = "0";
    private String mExtOff     = "0";
    private String mExtOffMode = "Off";
    private String mRBWMode    = "0";
    private String mVBWMode    = "0";
    private String mVBWRBW     = "1";
    private String mAverage    = "0";
    private String mHold       = "0";

    private String mGatedSweepMode = "1";
    private ProgressDialog mGatedSweepToggleDialog;
    private String mTDD_GateDelay1st   = "1.3";
    private String mTDD_GateDelay2nd   = "1.0";
    private String mTDD_GateLength     = "0.7";
    private String mTDD_ZeroSpanTime   = "10";
    private boolean mTDD_GpsLock       = false;
    private boolean mTDD_GatedSweepActive  = false;
    private boolean mTDD_DualGated     = true;
    private boolean mTAGS_ModeActive   = false;
    private RelativeLayout rl_tdd_gatedsweep_status;
    private ImageView iv_tdd_switch;


    private ChartService_spectrum_control mSpectrumChartService;

    private boolean mStatusHold = false;

    // the instrument connection counts as a network connection when it runs over wifi
    private final MapsInstrument mInstrument = new MapsInstrument(new MapsInstrument.Host() {
        @Override
        public boolean isNetwork() {
            return SpectrumControl.this.mInstrumentConnectionType.equals("wifi");
        }
    });


	private void onTraceReceived(Object obj) {


	    if (null != mPeakDebugFps) {
	        mPeakDebugFps.onTraceReceived();
        }

		// obj must be a String. This cast sits outside the try, so anything else throws out of
		// this method.
		String singlerecvTrace = (String)obj;

		// An empty frame is ignored and does not count as a parse error.
		if(singlerecvTrace.length() == 0) {
			return;
		}

		// too many unparsable frames in a row: reconnect and request the setup again
		if (mTraceParseErrorCount > 30) {
            // The count is cleared first so the new connection gets a full 31 failures before the
            // next reconnect.
            mTraceParseErrorCount = 0;

		    mInstrument.close();


            settle(100);
            request_SpectrumSetup();

            return;
        }

        Trace refinedTrace = mTraceParser.parsing(singlerecvTrace);

		if (null == refinedTrace) {
		    mTraceParseErrorCount++;

		    Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl",
                    "trace frame not parsed, errors = " + mTraceParseErrorCount);

            return;
        }

        // Only consecutive failures count, so a good frame starts the count again.
        mTraceParseErrorCount = 0;

        refinedTrace.setReceivedAtMs( SystemClock.elapsedRealtime() );

        // GPS lock means the latitude degrees are not the literal text "null".
        mTDD_GpsLock = !"null".equals(refinedTrace.getLatDeg());


        if(null != mPeakDebugFps) {
            if (mTDD_GpsLock && !"null".equals(refinedTrace.getLatDeg())) {
                double lati = EagleeyeConvert.ConvertDMSToDegree_5G(
                        refinedTrace.getLatDeg(), refinedTrace.getLatMin(), refinedTrace.getLatSec(),
                        refinedTrace.getNS());
                double lax = EagleeyeConvert.ConvertDMSToDegree_5G(
                        refinedTrace.getLonDeg(), refinedTrace.getLonMin(), refinedTrace.getLonSec(),
                        refinedTrace.getEW());

                mPeakDebugFps.setGpsInfo("lat = " + lati + ", lon = " + lax +
                        ", gps source = " + mGPSSource);
            }
        }





        // Any exception here drops the whole frame. It is not queued, the marker trace stays on
        // the previous one, and views changed so far keep their new state.
        try {

            updateSweepMode(mSweepMode);

            refinedTrace.setMasuremode(mMeasureMode);
            // The cast drops any fraction, so a bandwidth of 1.5 is stored as 1.
            refinedTrace.setMasureBW((long) mMeasureBW);
            refinedTrace.setSpan(parseLongSafe(mSpan));
            // mRBW must hold a plain number. refreshSpectrumValue keeps it in Hz without grouping
            // separators.
            refinedTrace.setmRBW(Float.parseFloat(mRBW));

            float maxOfSweep = (float)refinedTrace.getMaxT(mTrackingPos);
            refinedTrace.setmMaxTraceData(maxOfSweep);


            if (mMeasureMode == 2) {
                if (null != mPeakDebugFps) {
                    mPeakDebugFps.setPeakPowerInfo("peak power span = " + mSpan +
                            ", bandwidth = " + mMeasureBW +
                            ", window = " + refinedTrace.getmPeakWindowStart() + ".." + refinedTrace.getmPeakWindowStop() +
                            ", peak at " + refinedTrace.getmMaxTraceDataIndex());
                }
            }

            refinedTrace.setmMinTraceData((float)(refinedTrace.getMinT()));

            refinedTrace.setCenterFreq(parseLongSafe(mCenterFreq));

            refinedTrace.setFrequency(getFreqtolong(refinedTrace.getmMaxTraceDataIndex()));

            // A frame without a hold field leaves the hold state and its label as they were.
            mHold = refinedTrace.getHold();
            if(mHold != null){
                mStatusHold = mHold.equals("1");
                mSpectrumChartService.setSpectrumHold(mStatusHold);
                tv_spectrumhold.setVisibility(mStatusHold ? View.VISIBLE : View.GONE);
            }


            // gated sweep
            String gatedSweepMode = refinedTrace.getGatedSweepMode();
            // Both previous states are captured before the gated sweep fields are overwritten
            // below.
            boolean tdd_GatedSweepWasActive = mTDD_GatedSweepActive;
            // Dialog closing compares the status pane's visibility before this frame with the new
            // active state, not the previous flag.
            boolean wasGatedSweepSerialVisible = rl_tdd_gatedsweep_status.getVisibility() == View.VISIBLE;

            // A frame without a gated sweep mode counts as inactive and closes any pending toggle
            // dialog. mGatedSweepMode keeps its last value.
            if (null == gatedSweepMode) {
                    Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl",
                            "gatedSweepMode == null, statusWasVisible = " + wasGatedSweepSerialVisible +
                                ", dialog pending = " + (mGatedSweepToggleDialog != null) );
                mTDD_GatedSweepActive = false;
                rl_tdd_gatedsweep_status.setVisibility(View.GONE);

                if (null != mGatedSweepToggleDialog) {
                    mGatedSweepToggleDialog.dismiss();
                    mGatedSweepToggleDialog = null;
                }
            }
            else {
                if (gatedSweepMode.equals("Off")) {
                    mTDD_GatedSweepActive = false;
                }
                else {
                    // Any mode other than "Off" is active only when the selected gated mode is
                    // "MeasureSweep".
                    mTDD_GatedSweepActive = "MeasureSweep".equals (
                                            refinedTrace.getselectModeGatedSweep() );
                }

                rl_tdd_gatedsweep_status.setVisibility(
                        mTDD_GatedSweepActive ? View.VISIBLE : View.GONE);

                iv_tdd_switch.setImageResource( mTDD_GatedSweepActive ?
                        R.drawable.map_spectrum_control_tdd_switch_on :
                        R.drawable.map_spectrum_control_tdd_switch_off);

                mGatedSweepMode = mTDD_GatedSweepActive ? "MeasureSweep" : "MeasureZero";
            }

            // the toggle dialog is closed once the gated sweep state has changed
            if ((null != mGatedSweepToggleDialog) && (wasGatedSweepSerialVisible != mTDD_GatedSweepActive)) {
                mGatedSweepToggleDialog.dismiss();
                mGatedSweepToggleDialog = null;
            }

            // redraw the gate series when the gated sweep state changed while the TDD pane is shown
            boolean paramsChanged = (15 == btmFlipper.getDisplayedChild()) &&
                                            (tdd_GatedSweepWasActive != mTDD_GatedSweepActive);
            if (paramsChanged) {

                if (mTDD_GatedSweepActive) {
                    mSpectrumChartService.clearAllGateSeries();
                }
                else {
                    // A non-numeric gate value skips the rest of the gate setup, but the chart is
                    // still refreshed below.
                    try {
                        double delay1 = Double.parseDouble(mTDD_GateDelay1st);
                        double length1 = Double.parseDouble(mTDD_GateLength);

                        mSpectrumChartService.setZeroSpanTime( Double.parseDouble(mTDD_ZeroSpanTime) );
                        mSpectrumChartService.setDualGateOnOff( mTDD_DualGated );

                        // The chart takes end positions, not lengths. With the defaults 1.3 and
                        // 0.7, the first gate spans 1.3 to 2.0.
                        mSpectrumChartService.setGateDelay1st(delay1, true);
                        mSpectrumChartService.setGateLength(delay1 + length1, true);

                        if (mTDD_DualGated) {
                            // The second gate starts after the first ends plus the second delay.
                            // With 1.3 + 0.7 + 1.0 it starts at 3.0, and with length 0.7 it ends
                            // at 3.7.
                            double delay2 = delay1 + length1 + Double.parseDouble(mTDD_GateDelay2nd);

                            mSpectrumChartService.setGateDelay2nd(delay2, true);
                            mSpectrumChartService.setGateLength2nd(delay2 + Double.parseDouble(mTDD_GateLength), true);
                        }
                        else {
                            mSpectrumChartService.clearGateDelay2nd();
                        }
                    } catch (NumberFormatException nex) {
                        Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl",
                                "gate value not numeric, delay = " + mTDD_GateDelay1st +
                            ", length = " + mTDD_GateLength, nex);
                    }
                }

                mSpectrumChartService.refreshChart();
            }


            // keep at most the last 10 traces
            if (mTraceDataQueue.size()>9) {
                mTraceDataQueue.poll();
            }

            mTraceDataQueue.add(refinedTrace);

            // The marker trace is replaced only after the trace was queued.
            mTraceForMarker = refinedTrace;
        }
        catch (Exception e) {
            Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "trace frame not applied", e);
        }
	}

    /**
     * Applies a setup reply to the fields and views. Frequencies and bandwidths arrive in MHz and
     * are stored as Hz strings.
     */
    private void refreshSpectrumValue(SpectrumSetupData setupData) {

		NumberFormat formatter = NumberFormat.getInstance();
		// Without grouping, the Hz strings parse back as plain numbers. The default formatter
		// keeps at most three fraction digits, so 1.5 MHz becomes "1500000".
		formatter.setGroupingUsed(false);

		try {

            mPreamp      = setupData.getnPreampMode();
            mAtten       = setupData.getnAttenuation();

            mRBW         = setupData.getnRBW();
			mVBW         = setupData.getnVBW();
			// A null value from the setup still replaces the stored one. The null checks below
			// only skip the conversion and display.
			mCenterFreq  = setupData.getLiCenterFreq();
			mStartFreq   = setupData.getLiStartFreq();
			mStopFreq    = setupData.getLiStopFreq();
			mRefLevel    = setupData.getfRefLevel();
			mScale       = setupData.getnScaleDiv();
			mExtOff      = setupData.getfExternalOffset();
			mExtOffMode  = setupData.getnExternalOffsetMode();
			mAutoPreamp  = setupData.getnAutoPreamp();
			mPreamp2     = setupData.getnPreamp2Mode();

			// frequencies come in MHz and are kept in Hz
			if(setupData.getLiSpan() != null) {
			    mSpan = formatter.format(Double.parseDouble(setupData.getLiSpan()) * 1e+6);
				mSpectrumSetupData.setLiSpan(mSpan);

				String human = EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan), true);
				tv_specCtl_info_span_v.setText(human);
				tv_span1.setText(human);
			}
			
			if(mCenterFreq != null) {
				mCenterFreq = formatter.format(Double.parseDouble(mCenterFreq) * 1e+6);
				mSpectrumSetupData.setLiCenterFreq(mCenterFreq);

				String human = EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true);
				tv_specCtl_info_center_v.setText(human);
				tv_center1.setText(human);
				
			}

			if(mStartFreq != null) {
				mStartFreq = formatter.format(Double.parseDouble(mStartFreq) * 1e+6);
				mSpectrumSetupData.setLiStartFreq(mStartFreq);

                String human = EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStartFreq), true);
                tv_specCtl_info_start_v.setText(human);
                tv_start1.setText(human);
                
			}

			if(mStopFreq != null) {
				mStopFreq = formatter.format(Double.parseDouble(mStopFreq) * 1e+6);
				mSpectrumSetupData.setLiStopFreq(mStopFreq);

                String human = EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStopFreq), true);
                tv_specCtl_info_stop_v.setText(human);
                tv_stop1.setText(human);
                
			}
			
			if(mPreamp != null) {
				
				boolean preampOff = mPreamp.equals("Off");
				iv_amp_preamp.setImageResource(preampOff ?
								R.drawable.map_spectrum_control_ampscale_pream_switch_off : R.drawable.map_spectrum_control_ampscale_pream_switch_on);
				tv_specCtrl_preamp_v.setText(preampOff ? R.string.set_off : R.string.set_on);
			}

			if(mPreamp2 != null) {
				
				boolean preamp2Off = mPreamp2.equals("Off");
				iv_amp_preamp2.setImageResource(preamp2Off ?
								R.drawable.map_spectrum_control_ampscale_pream_switch_off : R.drawable.map_spectrum_control_ampscale_pream_switch_on);
				tv_specCtrl_preamp2_v.setText(preamp2Off ? R.string.set_off : R.string.set_on);
			}
			
			tv_amp_atten1.setText(mAtten + " dB");
			// The info bar shows attenuation only while a mode is set. Otherwise the mode falls
			// back to "Auto".
			if(mAttenMode != null) {
				tv_specCtl_info_atten_v.setText(mAtten + " dB");
			}
			else{
				mAttenMode = "Auto";
			}	
			
			if(mExtOff != null) {
				iv_amp_exoff.setImageResource("Off".equals(mExtOffMode)
                		? R.drawable.map_spectrum_control_ampscale_externaloffset_switch_off : R.drawable.map_spectrum_control_ampscale_externaloffset_switch_on);
				tv_amp_exoff1.setText(mExtOff + " dB");
			}
			
			// An empty RBW is skipped, so parsing never sees an empty string.
			if(mRBW != null && !mRBW.isEmpty()) {
				mRBW = formatter.format(Double.parseDouble(mRBW) * 1e+6);
				tv_bw_rbw2.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mRBW), false));
				tv_specCtl_info_rbw_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mRBW), true));
			}

			mRBWMode = setupData.getnRBWMode();
			if(mRBWMode != null) {
				iv_rbw_auto.setVisibility("Auto".equals(mRBWMode) ?
						View.VISIBLE : View.GONE);
			
			}
			
			if(mVBW != null && !mVBW.isEmpty()) {
				mVBW = formatter.format(Double.parseDouble(mVBW) * 1e+6);
				// In TAGS mode the VBW value is replaced by "---".
				tv_bw_vbw2.setText(mTAGS_ModeActive ? "---" :
                	EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mVBW), false));
			}
			
			mVBWMode = setupData.getnVBWMode();
			if(mVBWMode != null) {				
				iv_vbw_auto.setVisibility("Auto".equals(mVBWMode) ?
							View.VISIBLE : View.GONE);
			}
			
			mVBWRBW = setupData.getnVBWRBW();
			if(mVBWRBW != null && !mVBWRBW.isEmpty()) {
				tv_bw_rbwvbw1.setText(mVBWRBW);
			}
			
			mAverage = setupData.getnAverage();
			if(mAverage != null && !mAverage.isEmpty()) {
				tv_bw_avg1.setText(mAverage);
			}
			
		
			if(mRefLevel != null) {
				// mScale must also be numeric. If it is not, the reference label below stays
				// unchanged.
				mSpectrumChartService.setYAxis(Float.parseFloat(mRefLevel), Float.parseFloat(mScale));

				tv_amp_ref1.setText(mRefLevel + " dBm");

			}
			
				
		} catch (Exception e) {
			// Fields and views updated before a failure keep their new values. Later ones may
			// still hold unconverted MHz values or old text.
			Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "spectrum values not applied = " + e);
		}

	}


}
