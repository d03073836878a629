/*
 * Shows spectrum traces in an activity and keeps its setup readouts and marker labels in line with
 * the incoming data. chart_handleMessage takes one Trace from q_TraceDataQ, passes it to the chart
 * service and rewrites the six marker labels. For CA5G and ONA targets, every second trace also
 * has its setup values copied into m_specData, and the spectrum and TAGS views are refreshed from
 * it. The marker helpers turn a chart x index into a frequency from mStartFreq and mSpan, and into
 * an RSSI from the current, min or max trace. m_nUpdateCnt and mTDD_isGatedSweepMode are shared
 * state that both update paths read and change.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.text.DecimalFormat;
import java.util.concurrent.ArrayBlockingQueue;
import soltetec.viavi.com.eagleeye.GoTest.Trace;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

public class SpectrumControl extends AppCompatActivity {
    private ChartService_spectrum_control mService;
    TextView tv_specCtl_chp;
    TextView tv_tdd_tagssync;
    /**
     * Frequency settings are kept as strings and parsed on each use, so they must hold plain
     * integer text or getFreq and getFreqtolong throw NumberFormatException.
     */
    private String mStartFreq = "9900000";
    private String mStopFreq = "11000000";
    private String mSpan = "1000000";
    private String mRefLevel = "0";
    /**
     * mAutoPreamp and mRefLevel are overwritten whenever a processed trace carries these values.
     */
    private String mAutoPreamp = "On";
    /**
     * Selects the behaviour in this code: CA4G prints raw RSSI doubles, CA5G and ONA enable
     * trace-driven setup updates, and only CA5G can switch on gated sweep mode.
     */
    private String mTargetType = "CA4G";
    SpectrumSetupData m_specData = new SpectrumSetupData();
    ArrayBlockingQueue<Trace> q_TraceDataQ;
    Trace tracedata_forMarker;
    /**
     * These three arrays are indexed 0 to 5 by updateMarkerInfoTxt, so each needs at least six
     * entries. isMarkerOnGraph picks the RSSI source for a marker: 0 current trace, 1 min data, 2
     * max data.
     */
    public boolean[] isMarkerEnable;
    public boolean[] isMarkerAlwaysPeak;
    public int[] isMarkerOnGraph;
    TextView[] tv_specCtl_info_marker;
    /**
     * Becomes true once a CA5G trace carries a gate span, and nothing in this code sets it back to
     * false.
     */
    private boolean mTDD_isGatedSweepMode;
    /**
     * Toggles between 0 and 1. A skipped trace raises it to 1, and a processed trace resets it to
     * 0.
     */
    private int m_nUpdateCnt;

    private void chart_handleMessage(Message msg) {
        // poll returns null when the queue is empty, and the null is still passed to updateChart.
        // The setup block below is skipped in that case.
        Trace tracedata = this.q_TraceDataQ.poll();
        this.mService.updateChart(tracedata);
        Log.d("SpectrumControl", "~~! @#@# trace5G chartHandler is running! = " + this.q_TraceDataQ.size() + " / " + tracedata);
        updateMarkerInfoTxt();
        if (tracedata != null && (this.mTargetType.equals("CA5G") || this.mTargetType.equals("ONA"))) {
            // Setup values are taken from every second trace only
            if (this.m_nUpdateCnt == 1) {
                int attenuation = tracedata.getAttenuation();
                String strPreamp = tracedata.getPreamp();
                String strRBW = tracedata.getRBW();
                String strVBW = tracedata.getVBW();
                String strVBWRBW = tracedata.getVBWRBW();
                String strCenterFreqStr = tracedata.getCenterFreqStr();
                String strSpanStr = tracedata.getSpanStr();
                String strStartFreqStr = tracedata.getStartFreqStr();
                String strStopFreqStr = tracedata.getStopFreqStr();
                String strAutoPreamp = tracedata.getAutoPreamp();
                String strSpanGate = tracedata.getSpanGate();
                String strRefLevel = tracedata.getReferenceLevel();
                String strPreamp2 = tracedata.getPreampSecond();
                String strSSBFrequency = tracedata.getSSBFrequency();
                String strGSCN = tracedata.getSyncGSCN();
                String strBandwidth = tracedata.getBandwidth();
                String strDownlinkSlot = tracedata.getDlSlot();
                String strUplinkSlot = tracedata.getUlSlot();
                String strDownlinkSymbol = tracedata.getDlSymbol();
                String strUplinkSymbol = tracedata.getUlSymbol();
                String strPattern2Slot = tracedata.getPattern2Slot();
                String strSlotNo = tracedata.getSlotNo();
                String strStartSymbolNo = tracedata.getStartSymbolNo();
                String strSymbolWidth = tracedata.getSymbolWidth();
                String strTechMode = tracedata.getTechMode();
                String strLTESubFrame = tracedata.getSubFrameAssignment();
                String strLTESpecialSubFrame = tracedata.getSpecialSubFrameAssignment();
                String strSyncStatus = tracedata.getSyncStatus();
                try {
                    Log.d("SpectrumControl", "refresh gate span = " + strSpanGate + " / " + this.mTDD_isGatedSweepMode);
                    // Switching the mode on before the branch below means the very trace that
                    // first reports a gate span already stores it.
                    if (this.mTargetType.equals("CA5G") && strSpanGate != null) {
                        this.mTDD_isGatedSweepMode = true;
                    }
                    if (this.mTDD_isGatedSweepMode) {
                        if (strSpanGate != null) {
                            this.m_specData.setLiSpanGate(strSpanGate);
                        } else {
                            this.m_specData.setLiSpan(strSpanStr);
                        }
                    } else {
                        this.m_specData.setLiSpan(strSpanStr);
                    }
                    if (strCenterFreqStr != null) {
                        this.m_specData.setLiCenterFreq(strCenterFreqStr);
                    }
                    if (strStartFreqStr != null) {
                        this.m_specData.setLiStartFreq(strStartFreqStr);
                    }
                    if (strStopFreqStr != null) {
                        this.m_specData.setLiStopFreq(strStopFreqStr);
                    }
                    Log.d("SpectrumControl", "refresh atten = " + attenuation + " /  preamp = " + strPreamp + " / " + strRBW + " / " + strVBW + " / " + strVBWRBW);
                    Log.d("SpectrumControl", "refresh autopreamp = " + strAutoPreamp + " / preamp1 = " + strPreamp + " / preamp2 =" + strPreamp2);
                    // A negative attenuation is not stored, and it also prevents the view refresh
                    // further down.
                    if (attenuation >= 0) {
                        this.m_specData.setnAttenuation(String.valueOf(tracedata.getAttenuation()));
                    }
                    if (strPreamp != null) {
                        this.m_specData.setnPreampMode(strPreamp);
                    }
                    if (strPreamp2 != null) {
                        this.m_specData.setnPreamp2Mode(strPreamp2);
                    }
                    if (strRBW != null) {
                        this.m_specData.setnRBW(strRBW);
                    }
                    if (strVBW != null) {
                        this.m_specData.setnVBW(strVBW);
                    }
                    if (strVBWRBW != null) {
                        this.m_specData.setnVBWRBW(strVBWRBW);
                    }
                    if (strAutoPreamp != null) {
                        this.mAutoPreamp = strAutoPreamp;
                        this.m_specData.setnAutoPreampMode(strAutoPreamp);
                    }
                    if (strRefLevel != null) {
                        this.mRefLevel = strRefLevel;
                        this.m_specData.setfRefLevel(strRefLevel);
                    }
                    // The SSB frequency acts as the marker for a 5G TDD payload. When it is
                    // present, all the TDD fields are copied, even those that are null.
                    if (strSSBFrequency != null) {
                        this.m_specData.setSSBFrequency(strSSBFrequency);
                        this.m_specData.setGSCN(strGSCN);
                        this.m_specData.setDownlinkSlot(strDownlinkSlot);
                        this.m_specData.setUplinkSlot(strUplinkSlot);
                        this.m_specData.setDownlinkSymbol(strDownlinkSymbol);
                        this.m_specData.setUplinkSymbol(strUplinkSymbol);
                        this.m_specData.setPattern2Slot(strPattern2Slot);
                        this.m_specData.setSlotNo(strSlotNo);
                        this.m_specData.setStartSymbolNo(strStartSymbolNo);
                        this.m_specData.setSymbolWidth(strSymbolWidth);
                        this.m_specData.setTechMode(strTechMode);
                        this.m_specData.setTAGSSyncStatus(strSyncStatus);
                    }
                    // The LTE subframe works the same way, gating the special subframe and
                    // bandwidth fields.
                    if (strLTESubFrame != null) {
                        this.m_specData.setLTESubFrame(strLTESubFrame);
                        this.m_specData.setLTESpecialSubFrame(strLTESpecialSubFrame);
                        this.m_specData.setLTEBandwidth(strBandwidth);
                    }
                    // The views are redrawn only when attenuation, preamp, RBW and VBW are all
                    // present. Fields stored above still wait in m_specData for a later complete
                    // trace.
                    if (attenuation >= 0 && strPreamp != null && strRBW != null && strVBW != null) {
                        refreshSpectrumValue(this.m_specData);
                        refreshSpectrumValue_TAGS(this.m_specData);
                        setChpBarWidth();
                    }
                    // If any setter or refresh throws, this reset is skipped. The counter then
                    // stays at 1, so the next trace is processed as well.
                    this.m_nUpdateCnt = 0;
                } catch (Exception e) {
                    Log.d("SpectrumControl", "Err = " + e.getMessage());
                }
            } else {
                this.m_nUpdateCnt++;
            }
        }
    }

    /**
     * Applies a subset of the setup update to the given trace and shares m_nUpdateCnt with
     * chart_handleMessage. It runs only when the queue is non-empty, not when tracedata is
     * non-null, and it never switches gated sweep mode on or refreshes the TAGS view.
     */
    private void updateTraceData(Trace tracedata) {
        if (this.q_TraceDataQ.size() != 0 && (this.mTargetType.equals("CA5G") || this.mTargetType.equals("ONA"))) {
            if (this.m_nUpdateCnt == 1) {
                int attenuation = tracedata.getAttenuation();
                String strPreamp = tracedata.getPreamp();
                String strRBW = tracedata.getRBW();
                String strVBW = tracedata.getVBW();
                String strCenterFreqStr = tracedata.getCenterFreqStr();
                String strSpanStr = tracedata.getSpanStr();
                String strStartFreqStr = tracedata.getStartFreqStr();
                String strStopFreqStr = tracedata.getStopFreqStr();
                String strAutoPreamp = tracedata.getAutoPreamp();
                String strSpanGate = tracedata.getSpanGate();
                String strRefLevel = tracedata.getReferenceLevel();
                if (this.mTDD_isGatedSweepMode) {
                    if (strSpanGate != null) {
                        this.m_specData.setLiSpanGate(strSpanGate);
                    } else {
                        this.m_specData.setLiSpan(strSpanStr);
                    }
                } else {
                    this.m_specData.setLiSpan(strSpanStr);
                }
                if (strCenterFreqStr != null) {
                    Log.d("SpectrumControl", "refresh center = " + strCenterFreqStr);
                    this.m_specData.setLiCenterFreq(strCenterFreqStr);
                }
                if (strStartFreqStr != null) {
                    this.m_specData.setLiStartFreq(strStartFreqStr);
                }
                if (strStopFreqStr != null) {
                    this.m_specData.setLiStopFreq(strStopFreqStr);
                }
                Log.d("SpectrumControl", "refresh atten = " + attenuation + " /  preamp = " + strPreamp + " / " + strRBW + " / " + strVBW);
                if (attenuation >= 0) {
                    this.m_specData.setnAttenuation(String.valueOf(tracedata.getAttenuation()));
                }
                if (strPreamp != null) {
                    this.m_specData.setnPreampMode(strPreamp);
                }
                if (strRBW != null) {
                    this.m_specData.setnRBW(strRBW);
                }
                if (strVBW != null) {
                    this.m_specData.setnVBW(strVBW);
                }
                if (strAutoPreamp != null) {
                    this.mAutoPreamp = strAutoPreamp;
                    this.m_specData.setnAutoPreampMode(strAutoPreamp);
                }
                if (strRefLevel != null) {
                    this.mRefLevel = strRefLevel;
                    this.m_specData.setfRefLevel(strRefLevel);
                }
                // This path refreshes only the spectrum values and leaves the channel power bar
                // width alone.
                if (attenuation >= 0 && strPreamp != null && strRBW != null) {
                    if (strVBW != null) {
                        refreshSpectrumValue(this.m_specData);
                    }
                }
                this.m_nUpdateCnt = 0;
                return;
            }
            this.m_nUpdateCnt++;
        }
    }

    /**
     * Rebuilds the label of every enabled marker as "M<n> : <freq> / <rssi> dBm", then shows the
     * maximum of tracedata_forMarker as channel power.
     */
    private void updateMarkerInfoTxt() {
        DecimalFormat format = new DecimalFormat("#.##");
        for (int i = 0; i < 6; i++) {
            if (this.isMarkerEnable[i]) {
                if (this.isMarkerAlwaysPeak[i]) {
                    // In always-peak mode the frequency comes from the peak index of the marker's
                    // graph, but the RSSI is still read at the active marker's x value.
                    int pXval_activeMarker = this.mService.getPeakData_eachChart(this.isMarkerOnGraph[i]);
                    if (this.mTargetType.equals("CA4G")) {
                        TextView[] textViewArr = this.tv_specCtl_info_marker;
                        textViewArr[i].setText("M" + (i + 1) + " : " + getFreq(pXval_activeMarker) + " / " + getRssi(this.mService.getActiveMarkerXvalue(i), this.isMarkerOnGraph[i]) + " dBm");
                    } else {
                        TextView[] textViewArr2 = this.tv_specCtl_info_marker;
                        StringBuilder sb = new StringBuilder();
                        sb.append("M");
                        sb.append(i + 1);
                        sb.append(" : ");
                        sb.append(getFreq(pXval_activeMarker));
                        sb.append(" / ");
                        // Outside CA4G the RSSI is formatted with up to two decimals, so -45.678
                        // becomes "-45.68" and -45.0 becomes "-45".
                        sb.append(format.format(getRssi(this.mService.getActiveMarkerXvalue(i), this.isMarkerOnGraph[i])));
                        sb.append(" dBm");
                        textViewArr2[i].setText(sb.toString());
                    }
                } else if (this.mTargetType.equals("CA4G")) {
                    TextView[] textViewArr3 = this.tv_specCtl_info_marker;
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("M");
                    sb2.append(i + 1);
                    sb2.append(" : ");
                    sb2.append(getFreq(this.mService.getActiveMarkerXvalue(i)));
                    sb2.append(" / ");
                    sb2.append(getRssi(this.mService.getActiveMarkerXvalue(i), this.isMarkerOnGraph[i]));
                    sb2.append(" dBm");
                    textViewArr3[i].setText(sb2.toString());
                } else {
                    TextView[] textViewArr4 = this.tv_specCtl_info_marker;
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("M");
                    sb3.append(i + 1);
                    sb3.append(" : ");
                    sb3.append(getFreq(this.mService.getActiveMarkerXvalue(i)));
                    sb3.append(" / ");
                    sb3.append(format.format(getRssi(this.mService.getActiveMarkerXvalue(i), this.isMarkerOnGraph[i])));
                    sb3.append(" dBm");
                    textViewArr4[i].setText(sb3.toString());
                }
            }
        }
        if (this.tracedata_forMarker != null) {
            // Rounds to two decimals by hand: -23.456 becomes round(-2345.6) = -2346, which
            // divides back to -23.46.
            this.tv_specCtl_chp.setText(String.valueOf(((double) Math.round(((double) this.tracedata_forMarker.getmMaxTraceData()) * 100.0d)) / 100.0d) + " dBm");
        }
    }

    /**
     * Recolours the TAGS sync view. Status "1" selects the first colour, any other non-null status
     * selects the second, and null leaves the view unchanged.
     */
    public void updateSyncStatus(String status) {
        if (status != null) {
            Log.d("SpectrumControl", ">>> TAGS updateSyncStatus = " + status);
            if (status.equals("1")) {
                this.tv_tdd_tagssync.setBackgroundColor(Color.parseColor("#2CB34A"));
            } else {
                this.tv_tdd_tagssync.setBackgroundColor(Color.parseColor("#D50032"));
            }
        }
    }

    /**
     * Maps an x index to a frequency by splitting mSpan into 500 steps from mStartFreq. With the
     * defaults the step is 1000000 / 500 = 2000, so index 250 gives 9900000 + 500000 = 10400000
     * before string conversion.
     */
    private String getFreq(int pXval_activeMarker) {
        return EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(this.mStartFreq) + ((Double.parseDouble(this.mSpan) / 500.0d) * ((double) pXval_activeMarker)), true);
    }

    /**
     * Derives the step from stop minus start instead of mSpan, using integer division. With the
     * defaults, (11000000 - 9900000) / 500 = 2200, so index 250 gives 9900000 + 550000 = 10450000.
     * The product is widened to long because range is long.
     */
    private long getFreqtolong(int pXval_activeMarker) {
        long startFreq = Long.parseLong(this.mStartFreq);
        long stopFreq = Long.parseLong(this.mStopFreq);
        long range = (stopFreq - startFreq) / 500L;
        long freq = Long.parseLong(this.mStartFreq) + pXval_activeMarker * range;
        return freq;
    }

    /**
     * Reads the level at pXValue from the trace chosen by mEachMarker_traceNo. Any other trace
     * number returns 0.0, and a failure such as a null trace, an index out of range or an
     * unparsable value is logged and also returns 0.0.
     */
    private double getRssi(int pXValue, int mEachMarker_traceNo) {
        double rssi = 0.0d;
        switch (mEachMarker_traceNo) {
            case 0:
                try {
                    // Case 0 reads tracedata_forMarker, the same trace whose maximum is shown as
                    // channel power.
                    rssi = Double.parseDouble(this.tracedata_forMarker.getTdata().get(pXValue).toString());
                    break;
                } catch (Exception e) {
                    Log.e("SpectrumControl", e.toString());
                    break;
                }
            case 1:
                try {
                    // Cases 1 and 2 index the chart service's min and max arrays directly, so
                    // pXValue must be within their length.
                    rssi = Double.parseDouble(this.mService.getMinData()[pXValue].toString());
                    break;
                } catch (Exception e) {
                    Log.e("SpectrumControl", e.toString());
                    break;
                }
            case 2:
                try {
                    rssi = Double.parseDouble(this.mService.getMaxData()[pXValue].toString());
                    break;
                } catch (Exception e) {
                    Log.e("SpectrumControl", e.toString());
                    break;
                }
        }
        return rssi;
    }
}
