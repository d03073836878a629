package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.concurrent.ArrayBlockingQueue;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum_control;

/**
 * Activity that shows spectrum analyzer settings and marker readouts. Settings are refreshed from
 * incoming Trace objects, but only for the CA5G and ONA target types.
 */
public class SpectrumControl extends AppCompatActivity {

    private static final String TAG = "SpectrumControl";


    /**
     * Settings are kept as strings. Frequencies, span and bandwidths are parsed as numbers later,
     * and refreshSpectrumValue replaces them with ungrouped Hz strings. Some are read with
     * Long.parseLong, so they must stay whole numbers.
     */
    private String mCenterFreq = "100000000";
    private String mSpan = "1000000";
    private String mRBW = "100000";
    private String mRefLevel = "0";
    private String mScale = "10";
    private String mAutoPreamp = "On";
    private String mPreamp = "0";
    private String mPreamp2 = "Off";
    private String mAtten = "0";
    /**
     * "0" selects the auto attenuation icon; any other value selects the manual icon.
     */
    private String mAttenMode = "0";
    private String mVBW = "0";
    private String mTargetType = "CA4G";
    private String mTDD_Span;
    /**
     * Set to true by chart_handleMessage for CA5G when a trace carries a gate span. Nothing in
     * this class sets it back to false.
     */
    private boolean mTDD_isGatedSweepMode;



    TextView tv_bw_rbw2, tv_bw_vbw2;
    TextView tv_amp_atten1, tv_amp_ref1;
    TextView tv_center1, tv_span1, tv_start1, tv_stop1;
    ImageView iv_amp_preamp2;
    ImageView iv_amp_autopreamp, iv_amp_preamp, iv_amp_atten;

    TextView tv_specCtl_chp;

    private ChartService_spectrum_control mService;

    /**
     * These arrays are indexed 0..5 by updateMarkerInfoTxt, so each needs at least six entries.
     * isMarkerOnGraph holds the cType that getRssi reads.
     */
    public boolean[] isMarkerEnable;
    public boolean[] isMarkerAlwaysPeak;
    public int[] isMarkerOnGraph;
    Trace tracedata_forMarker;

    /**
     * Shared throttle for both update paths. Starting from 0, one message raises it to 1 and the
     * next one refreshes the settings and resets it. So settings refresh on every second trace.
     */
    private int m_nUpdateCnt;
    private boolean m_isTAGSModeOn;
    private boolean m_bAutoPreamp;


    /**
     * chart_handleMessage takes one trace per message. poll returns null when the queue is empty.
     */
    ArrayBlockingQueue<Trace> q_TraceDataQ;




    // UI
    TextView tv_specCtl_info_span_v;
    TextView tv_specCtl_info_center_v;
    TextView tv_specCtl_info_start_v;
    TextView tv_specCtl_info_stop_v;
    TextView tv_specCtl_info_atten_v;

    TextView tv_specCtl_info_rbw_v;
    TextView tv_specCtrl_preamp_v;
    TextView tv_specCtrl_preamp2_v;

    SpectrumSetupData m_specData = new SpectrumSetupData();
    private String mStartFreq = "9900000";
    private String mStopFreq = "11000000";




    TextView tv_tdd_tagssync;


    TextView[] tv_specCtl_info_marker;

    /////////////////////////////////////////////////////////////////////

    private void chart_handleMessage(Message msg) {

        // May be null. The chart is still updated, but the settings refresh below is skipped for a
        // null trace.
        Trace tdata = q_TraceDataQ.poll();

        mService.updateChart(tdata);

        Log.d(TAG, "~~! @#@# trace5G chartHandler is running! = " + q_TraceDataQ.size() + " / " + tdata);


        updateMarkerInfoTxt();


        // Auto Refresh Setting Infor
        if (tdata != null && (mTargetType.equals("CA5G") || mTargetType.equals("ONA"))){

            // Throttled refresh, see m_nUpdateCnt.
            if (m_nUpdateCnt == 1) {
                // Atten
                int attenuation = tdata.getAttenuation();

                // Preamp1
                String preamplifier = tdata.getPreamp();

                // RBW
                String r_bw = tdata.getRBW();

                // VBW
                String v_bw = tdata.getVBW();

                // VBWRBW
                String vbwrbw = tdata.getVBWRBW();

                // Center Frequency
                String center = tdata.getCenterFreqStr();

                // Span
                String span = tdata.getSpanStr();

                // Start Frequency
                String start = tdata.getStartFreqStr();

                // Stop Frequency
                String stop = tdata.getStopFreqStr();

                // Auto Preamp Mode
                String autopreamp = tdata.getAutoPreamp();

                String spanGate = tdata.getSpanGate();

                // Ref Level
                String refLevel = tdata.getReferenceLevel();

                // Preamp2
                String preamp2 = tdata.getPreampSecond();

                // TAGS
                String c_ssb_freq = tdata.getSSBFrequency();
                String c_gscn = tdata.getSyncGSCN();
                String c_bandwidth = tdata.getBandwidth();
                String c_dl_slot = tdata.getDlSlot();
                String c_ul_slot = tdata.getUlSlot();
                String c_dl_symbol = tdata.getDlSymbol();
                String c_ul_symbol = tdata.getUlSymbol();
                String c_pattern2_slot = tdata.getPattern2Slot();
                String c_slot_no = tdata.getSlotNo();
                String c_start_symbol_no = tdata.getStartSymbolNo();
                String c_symbol_width = tdata.getSymbolWidth();
                String c_tech_mode = tdata.getTechMode();
                String c_subframe = tdata.getSubFrameAssignment();
                String c_special_subframe = tdata.getSpecialSubFrameAssignment();
                String c_tags_syncstatus = tdata.getSyncStatus();


                // Gated sweep span is used when present
                try {

                    Log.d(TAG, "refresh gate span = " + spanGate + " / " + mTDD_isGatedSweepMode);

                    // Once a CA5G trace carries a gate span, gated mode latches on for every later
                    // trace.
                    if (mTargetType.equals("CA5G") && spanGate != null){
                        mTDD_isGatedSweepMode = true;
                    }
                    // In gated mode the gate span wins. Without a gate span the normal span is
                    // stored.
                    if (mTDD_isGatedSweepMode){
                        if (spanGate != null){
                            m_specData.setLiSpanGate(spanGate);
                        } else {
                            m_specData.setLiSpan(span);
                        }
                    } else {
                        m_specData.setLiSpan(span);
                    }

                    // Each value is stored only when the trace carries it, so a missing value
                    // keeps the previous one.
                    if (center != null) {
                        m_specData.setLiCenterFreq(center);
                    }

                    if (start != null) {
                        m_specData.setLiStartFreq(start);
                    }

                    if (stop != null) {
                        m_specData.setLiStopFreq(stop);
                    }

                    Log.d(TAG, "refresh atten = " + attenuation + " /  preamp = " + preamplifier + " / " + r_bw + " / " + v_bw + " / " + vbwrbw);
                    Log.d(TAG, "refresh autopreamp = " + autopreamp + " / preamp1 = " + preamplifier + " / preamp2 =" + preamp2);

                    // A negative attenuation counts as absent.
                    if (attenuation >= 0) {
                        m_specData.setnAttenuation(String.valueOf(tdata.getAttenuation()));
                    }

                    if (preamplifier != null) {
                        m_specData.setnPreampMode(preamplifier);
                    }

                    if (preamp2 != null) {
                        m_specData.setnPreamp2Mode(preamp2);
                    }

                    if (r_bw != null) {
                        m_specData.setnRBW(r_bw);
                    }

                    if (v_bw != null) {
                        m_specData.setnVBW(v_bw);
                    }

                    if (vbwrbw != null) {
                        m_specData.setnVBWRBW(vbwrbw);
                    }

                    if (autopreamp != null) {
                        mAutoPreamp = autopreamp;
                        m_specData.setnAutoPreampMode(autopreamp);
                    }

                    if (refLevel != null) {
                        mRefLevel = refLevel;
                        m_specData.setfRefLevel(refLevel);
                    }

                    // The TAGS values are stored only when an SSB frequency is present. The other
                    // TAGS values are then copied even if they are null.
                    if (c_ssb_freq != null) {
                        m_specData.setSSBFrequency(c_ssb_freq);
                        m_specData.setGSCN(c_gscn);
                        m_specData.setDownlinkSlot(c_dl_slot);
                        m_specData.setUplinkSlot(c_ul_slot);
                        m_specData.setDownlinkSymbol(c_dl_symbol);
                        m_specData.setUplinkSymbol(c_ul_symbol);
                        m_specData.setPattern2Slot(c_pattern2_slot);
                        m_specData.setSlotNo(c_slot_no);
                        m_specData.setStartSymbolNo(c_start_symbol_no);
                        m_specData.setSymbolWidth(c_symbol_width);
                        m_specData.setTechMode(c_tech_mode);
                        m_specData.setTAGSSyncStatus(c_tags_syncstatus);

                    }

                    // LTE subframe data is keyed on the subframe assignment being present.
                    if (c_subframe != null) {
                        m_specData.setLTESubFrame(c_subframe);
                        m_specData.setLTESpecialSubFrame(c_special_subframe);
                        m_specData.setLTEBandwidth(c_bandwidth);
                    }

                    // The display is redrawn only when attenuation, preamp, RBW and VBW are all
                    // present. The counter is reset either way.
                    if (attenuation >= 0 && (preamplifier != null && r_bw != null && v_bw != null)) {
                        refreshSpectrumValue(m_specData);
                        refreshSpectrumValue_TAGS(m_specData);
                        setChpBarWidth();
                    }
                    // If anything above throws, this reset is skipped. The counter stays at 1 and
                    // the next message retries the refresh.
                    m_nUpdateCnt = 0;
                } catch (Exception e) {
                    Log.d(TAG, "Err = " + e.getMessage());
                }
            } else {
                m_nUpdateCnt++;
            }

            //------------------------------------------------------------------
        }
    }


    private void updateTraceData(Trace tdata) {

        // This tests whether the queue has entries, but it reads the tdata argument. Unlike
        // chart_handleMessage, it never latches gated mode and does not update preamp2, VBW/RBW
        // ratio or TAGS values.
        if (q_TraceDataQ.size() != 0 && (mTargetType.equals("CA5G") || mTargetType.equals("ONA"))){

            if (m_nUpdateCnt == 1) {
                // Atten
                int attenuation = tdata.getAttenuation();

                // Preamp
                String preamplifier = tdata.getPreamp();

                // RBW
                String r_bw = tdata.getRBW();

                // VBW
                String v_bw = tdata.getVBW();

                // Center Frequency
                String center = tdata.getCenterFreqStr();

                // Span
                String span = tdata.getSpanStr();

                // Start Frequency
                String start = tdata.getStartFreqStr();

                // Stop Frequency
                String stop = tdata.getStopFreqStr();

                // Auto preamp mode
                String autopreamp = tdata.getAutoPreamp();

                String spanGate = tdata.getSpanGate();

                // Ref Level
                String refLevel = tdata.getReferenceLevel();

                // Gated sweep span is used when present
                if (mTDD_isGatedSweepMode){
                    if (spanGate != null){
                        m_specData.setLiSpanGate(spanGate);
                    } else {
                        m_specData.setLiSpan(span);
                    }
                } else {
                    m_specData.setLiSpan(span);
                }

                if (center != null) {
                    Log.d(TAG, "refresh center = " + center);
                    m_specData.setLiCenterFreq(center);
                }

                if (start != null) {
                    m_specData.setLiStartFreq(start);
                }

                if (stop != null) {
                    m_specData.setLiStopFreq(stop);
                }

                Log.d(TAG, "refresh atten = " + attenuation + " /  preamp = " + preamplifier + " / " + r_bw + " / " + v_bw);

                if (attenuation >= 0) {
                    m_specData.setnAttenuation(String.valueOf(tdata.getAttenuation()));
                }

                if (preamplifier != null) {
                    m_specData.setnPreampMode(preamplifier);
                }

                if (r_bw != null) {
                    m_specData.setnRBW(r_bw);
                }

                if (v_bw != null) {
                    m_specData.setnVBW(v_bw);
                }

                if (autopreamp != null) {
                    mAutoPreamp = autopreamp;
                    m_specData.setnAutoPreampMode(autopreamp);
                }

                if (refLevel != null) {
                    mRefLevel = refLevel;
                    m_specData.setfRefLevel(refLevel);
                }

                if (attenuation >= 0 && (preamplifier != null && r_bw != null && v_bw != null)) {
                    refreshSpectrumValue(m_specData);
                }
                m_nUpdateCnt = 0;
            } else {
                m_nUpdateCnt++;
            }
        }
    }


    /**
     * Rewrites the text of each enabled marker (M1..M6) and the channel power line.
     */
    private void updateMarkerInfoTxt(){
        DecimalFormat format = new DecimalFormat("#.##");

        for (int i = 0; i < 6; i++) {
            if (isMarkerEnable[i]) {

                if (isMarkerAlwaysPeak[i]) {

                    // In always-peak mode the frequency comes from the peak index of the marker's
                    // chart. The level still comes from the active marker position.
                    int peakAreaElement = mService.getPeakData_eachChart(isMarkerOnGraph[i]); // Get Peak Area, Index


                    // CA4G prints the raw double. Other types round to two decimals with "#.##",
                    // so -45.678 prints as "-45.68".
                    if (mTargetType.equals("CA4G")) {
                        tv_specCtl_info_marker[i].setText("M" + (i + 1) + " : " + getFreq(peakAreaElement) + " / " +
                                getRssi(mService.getActiveMarkerXvalue(i), isMarkerOnGraph[i]) + " dBm");
                    } else {
                        tv_specCtl_info_marker[i].setText("M" + (i + 1) + " : " + getFreq(peakAreaElement) + " / " +
                                format.format(getRssi(mService.getActiveMarkerXvalue(i), isMarkerOnGraph[i])) + " dBm");
                    }
                } else {
                    if (mTargetType.equals("CA4G")) {
                        tv_specCtl_info_marker[i].setText("M" + (i + 1) + " : " + getFreq(mService.getActiveMarkerXvalue(i)) + " / " +
                                getRssi(mService.getActiveMarkerXvalue(i), isMarkerOnGraph[i]) + " dBm");
                    } else {
                        tv_specCtl_info_marker[i].setText("M" + (i + 1) + " : " + getFreq(mService.getActiveMarkerXvalue(i)) + " / " +
                                format.format(getRssi(mService.getActiveMarkerXvalue(i), isMarkerOnGraph[i])) + " dBm");
                    }
                }
            }
        }

        // for CHP
        if (tracedata_forMarker != null) {
            // Rounds to two decimals, so -12.3456 prints as "-12.35 dBm".
            tv_specCtl_chp.setText(String.valueOf(Math.round(tracedata_forMarker.getmMaxTraceData() * 100.0) / 100.0) + " dBm");
        }
    }

    /**
     * "1" selects one background color and any other value selects the other. A null status leaves
     * the color unchanged.
     */
    public void updateSyncStatus(String status){
        if (status != null) {
            Log.d(TAG, ">>> TAGS updateSyncStatus = " + status);
            if (status.equals("1")) {
                tv_tdd_tagssync.setBackgroundColor(Color.parseColor("#2CB34A"));
            } else {
                tv_tdd_tagssync.setBackgroundColor(Color.parseColor("#D50032"));
            }
        }
    }

    /**
     * Maps a point index to a frequency, with 500 steps across the span. With start 9,900,000 and
     * span 1,000,000 the step is 2,000, so x = 250 gives 10,400,000. Both strings must parse as
     * numbers in Hz.
     */
    private String getFreq(int x) {
        double FeqValue = Double.parseDouble(mStartFreq);
        double SpanValue = Double.parseDouble(mSpan);
        double StartF = SpanValue / 500;
        double CalFeq = FeqValue + (StartF * x);
        return EagleeyeConvert.convertToStringRepresentation(CalFeq, true);
    }

    /**
     * The span here comes from stop minus start, and the step is truncated by integer division.
     * With start 9,900,000 and stop 11,000,000 the step is 2,200, so x = 10 gives 9,922,000.
     * Strings with a fraction throw NumberFormatException.
     */
    private long getFreqtolong(int x) {
        long FeqValue = Long.parseLong(mStartFreq);
        long StopFeqValue = Long.parseLong(mStopFreq);
        long SpanValue = StopFeqValue - FeqValue;

        long StartF = SpanValue / 500;
        long CalFeq = Long.parseLong(mStartFreq) + (StartF * x);
        return CalFeq;
    }

    /**
     * cType 0 reads the current trace, 1 the min-hold data and 2 the max-hold data. Any other
     * cType, a null trace or an index out of range returns 0.0 after logging.
     */
    private double getRssi(int x, int cType) {
        double ret = 0.0d;

        try {
            if (cType == 0) {
                ret = Double.parseDouble((tracedata_forMarker.getTdata().get(x)).toString());
            } else if (cType == 1) {
                ret = Double.parseDouble(mService.getMinData()[x].toString());
            } else if (cType == 2) {
                ret = Double.parseDouble(mService.getMaxData()[x].toString());
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return ret;
    }

    /**
     * Reads the settings as MHz, converts them to Hz and writes the Hz strings back into both the
     * fields and m_specData. The callers pass m_specData and refill it in MHz from a trace before
     * each call.
     */
    private void refreshSpectrumValue(SpectrumSetupData t) {

        NumberFormat nf = NumberFormat.getInstance();
        // Grouping is off so the formatted strings can be read back by Double.parseDouble and
        // Long.parseLong.
        nf.setGroupingUsed(false);

        try {

            mPreamp = t.getnPreampMode();
            mAtten = t.getnAttenuation();
            mRBW = t.getnRBW();
            mVBW = t.getnVBW();

            mCenterFreq = t.getLiCenterFreq();
            mStartFreq = t.getLiStartFreq();
            mStopFreq = t.getLiStopFreq();

            mSpan = t.getLiSpan();
            mRefLevel = t.getfRefLevel();
            String spanGate = t.getLiSpanGate();
            mAutoPreamp = t.getnAutoPreamp();
            mPreamp2 = t.getnPreamp2Mode();

            if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")) {

                if (mTDD_isGatedSweepMode) {

                    // spanGate must be non-null here. An empty gate span gives 0.
                    double d_spanGate = 0, d_span = 0;

                    if (!spanGate.equals("")){
                        d_spanGate = Double.parseDouble(spanGate);
                    }

                    // values of up to 4 characters are scaled by 1E06
                    if (spanGate.length() > 4) {
                        d_spanGate *= 1.0;
                    } else {
                        d_spanGate *= 1000000.0;
                    }

                    mTDD_Span = nf.format(d_spanGate);
                    m_specData.setLiSpanGate(mTDD_Span);
                    tv_specCtl_info_span_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mTDD_Span), true));
                    tv_span1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mTDD_Span), true));


                    d_span = Double.parseDouble(mSpan);
                    if(mSpan.length() > 4) {
                        d_span *= 1.0;
                    } else {
                        d_span *= 1000000.0;
                    }

                    mSpan = nf.format(d_span);
                    m_specData.setLiSpan(mSpan);


                } else {  // General Mode

                    // The non-gated CA5G/ONA span is always scaled, with no length check.
                    double d_mSpan = Double.parseDouble(mSpan) * 1000000.0;
                    mSpan = nf.format(d_mSpan);
                    m_specData.setLiSpan(mSpan);

                    tv_specCtl_info_span_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan), true));
                    tv_span1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan), true));
                }


            } else {
                double out = Double.parseDouble(mSpan);
                if(mSpan.length() > 4) {
                    out *= 1.0;
                } else {
                    out *= 1000000.0;
                }

                mSpan = nf.format(out);
                m_specData.setLiSpan(mSpan);
                tv_specCtl_info_span_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan), true));
                tv_span1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan), true));
            }

            // Center, start and stop are always scaled from MHz. "100" becomes 100,000,000.
            if (mCenterFreq != null) {
                double out = Double.parseDouble(mCenterFreq);
                out *= 1000000.0;
                mCenterFreq = nf.format(out);
                m_specData.setLiCenterFreq(mCenterFreq);
                tv_specCtl_info_center_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
                tv_center1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
            }

            if (mStartFreq != null) {
                double out = Double.parseDouble(mStartFreq);
                out *= 1000000.0;
                mStartFreq = nf.format(out);
                m_specData.setLiStartFreq(mStartFreq);
                tv_specCtl_info_start_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStartFreq), true));
                tv_start1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStartFreq), true));
            }

            if (mStopFreq != null) {
                double out = Double.parseDouble(mStopFreq);
                out *= 1000000.0;
                mStopFreq = nf.format(out);
                m_specData.setLiStopFreq(mStopFreq);
                tv_specCtl_info_stop_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStopFreq), true));
                tv_stop1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStopFreq), true));
            }

            if (mAutoPreamp != null) {
                // Any value other than "Off" counts as on.
                if (mAutoPreamp.equals("Off")) {
                    m_bAutoPreamp = false;
                    iv_amp_autopreamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
                } else {
                    m_bAutoPreamp = true;
                    iv_amp_autopreamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
                }
            }

            if (mPreamp != null) {
                if (mPreamp.equals("Off")) {
                    iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
                    tv_specCtrl_preamp_v.setText(R.string.set_off);
                } else {
                    iv_amp_preamp.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
                    tv_specCtrl_preamp_v.setText(R.string.set_on);
                }
            }

            if (mPreamp2 != null) {
                if (mPreamp2.equals("Off")) {
                    iv_amp_preamp2.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
                    tv_specCtrl_preamp2_v.setText(R.string.set_off);
                } else {
                    iv_amp_preamp2.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
                    tv_specCtrl_preamp2_v.setText(R.string.set_on);
                }
            }

            if (mAttenMode != null) {
                if (mAttenMode.equals("0")) {
                    iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
                    tv_amp_atten1.setText(mAtten + " dB");
                } else {
                    iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_manual);
                    tv_amp_atten1.setText(mAtten + " dB");
                }
                tv_specCtl_info_atten_v.setText(mAtten + " dB");
            } else {
                mAttenMode = "Auto";
                iv_amp_atten.setImageResource(R.drawable.map_spectrum_control_ampscale_attenuation_switch_auto);
                tv_amp_atten1.setText(mAtten + " dB");
            }
            // An empty RBW or VBW string is skipped and keeps its previous display.
            if (mRBW != null && !mRBW.equals("")) {
                double out = Double.parseDouble(mRBW);
                out *= 1000000.0;
                mRBW = nf.format(out);

                tv_bw_rbw2.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mRBW), false));
                tv_specCtl_info_rbw_v.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mRBW), true));

            }

            if (mVBW != null && !mVBW.equals("")) {
                double out = Double.parseDouble(mVBW);
                out *= 1000000.0;
                Log.d(TAG, "refreshSpectrumValue VBW = " + mVBW + " / " + nf.format(out));
                mVBW = nf.format(out);

                // In TAGS mode the VBW is hidden and shown as "---".
                if (m_isTAGSModeOn) {
                    tv_bw_vbw2.setText("---");
                } else {
                    tv_bw_vbw2.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mVBW), false));
                }
            }

            if (mRefLevel != null) {
                // The reference level and the mScale value set the chart's Y axis. Both must parse
                // as floats.
                mService.setYAxis(Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
                tv_amp_ref1.setText(mRefLevel + " dBm");
            }
        } catch (Exception ex) {
        	Log.e(TAG, ex.getMessage());
        }
    }   
}
