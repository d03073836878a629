/*
 * Activity code for a spectrum chart's control panel. It covers two jobs: choosing the TDD
 * gated-sweep standard signal, and handling up to six markers (switching them on and off, picking
 * the trace each sits on, and moving the active one by peak search). Marker state lives in
 * parallel arrays indexed by marker number, together with activeMarkerCnt and activeMarkerNo,
 * where 7 is the value used when no marker is active. Each change updates the marker buttons and
 * info boxes, then is pushed to the ChartService_spectrum_control. OnmarkerEnable either disables
 * a marker or, when more than one trace is shown, opens a trace-choice popup; the marker then
 * stays pending until enableMarker or disableMarkerReady runs.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import soltetec.viavi.com.eagleeye.GoTest.Trace;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;

public class SpectrumControl_backup extends Activity{
    // UI
    RelativeLayout rl_marker_popup;
    TextView tv_tdd_gatedelay_value;
    TextView tv_tdd_gatelength_value;
    TextView tv_tdd_gateperiod_value;
    TextView tv_marker_popup_cw, tv_marker_popup_min, tv_marker_popup_max;
    ImageView iv_marker_popup_cw, iv_marker_popup_min, iv_marker_popup_max;
    TextView tv_tdd_stdsignal_value;
    ImageView iv_tdd_stdsignal_switch;
    ImageView iv_tdd_period_auto;
    ImageView iv_peak_always;

    /**
     * Gate timing kept as text in milliseconds; setStdSignal shows these strings as they are and
     * parses them with Double.parseDouble, so they must hold numeric text by then.
     */
    private String mTDD_GatePeriod;
    private String mTDD_GateDelay;
    private String mTDD_GateLength;


    // Marker
    RelativeLayout[] rl_specCtl_info_marker, rl_marker_m;
    TextView[] tv_marker_m, tv_marker_m_t;
    String TRACE_CW, TRACE_MIN, TRACE_MAX;
    /**
     * Which traces are drawn; OnmarkerEnable counts these to decide between enabling a marker
     * directly and showing the trace popup. By default only the CW trace is on.
     */
    private boolean mCW_graph = true, mMin_graph = false, mMax_graph = false;
    Trace tracedata_forMarker;

    /**
     * Marker that opened the trace popup; it is only meaningful while isselectedMarker is true.
     */
    public int selectedMarker;
    public boolean isselectedMarker;
    public int activeMarkerCnt;
    /**
     * Index of the marker that peak search moves; 7 stands for none, and peakSearch returns early
     * on it.
     */
    public int activeMarkerNo;
    /**
     * The per-marker arrays below are indexed 0 to 5, matching the six-iteration loops in
     * downothers and markerAllOff.
     */
    public boolean[] isMarkerEnable;
    public boolean[] isMarkerActive;
    public boolean[] isMarkerAlwaysPeak;
    public int[] isMarkerPosition;
    /**
     * Trace index a marker was enabled on: 0 CW, 1 min, 2 max, as passed to enableMarker.
     */
    public int[] isMarkerOnGraph;
    /**
     * Index read later by animation end listeners, so it must still hold the right marker when an
     * animation finishes.
     */
    public int priv_marker;
    public int down_marker;


    /**
     * One layout params object that is reused; only its leftMargin changes each time the popup
     * moves.
     */
    private RelativeLayout.LayoutParams rl_marker_popup_layparam;
    private int mTDD_StdSignal;



    private ChartService_spectrum_control mService;


    /**
     * Mode 0 shows the LTE switch image, 1 the WiMAX image, and 2 a "Custom" text label with the
     * manual period icon; any other value skips the switch but still runs the rest.
     */
    public void setStdSignal(int std) {
        mTDD_StdSignal = std;
        Log.d("SpectrumControl", "#tdd >>> mTDD_StdSignal = " + mTDD_StdSignal);

        switch(mTDD_StdSignal) {
            case 0: // LTE
                iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
                tv_tdd_stdsignal_value.setVisibility(View.GONE);
                iv_tdd_stdsignal_switch.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_lte);
                iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
                break;
            case 1: // WiMAX
                iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
                tv_tdd_stdsignal_value.setVisibility(View.GONE);
                iv_tdd_stdsignal_switch.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_wimax);
                iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
                break;
            case 2: // Custom
                iv_tdd_stdsignal_switch.setVisibility(View.GONE);
                tv_tdd_stdsignal_value.setVisibility(View.VISIBLE);
                tv_tdd_stdsignal_value.setText("Custom");
                iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_manual);
                break;
        }

        // Runs before the labels are written and the values parsed below, so the text shown and
        // the gate sent to the chart come from whatever this call leaves in the three gate
        // strings.
        SetGatedSweepDefault(std);

        tv_tdd_gateperiod_value.setText(mTDD_GatePeriod + " ms");
        tv_tdd_gatedelay_value.setText(mTDD_GateDelay + " ms");
        tv_tdd_gatelength_value.setText(mTDD_GateLength + " ms");

        setTDD_GatedLength();
        Log.d("SpectrumControl", "setStdSignal delay = " + mTDD_GateDelay + " / " + mTDD_GateLength);
        // Double.parseDouble throws if either string is null or not numeric, so the chart update
        // below would then not happen.
        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        double m_fGateLength = Double.parseDouble(mTDD_GateLength);
        // The chart gets the end of the gate, delay plus length; for example, a delay of 0.5 and a
        // length of 1.2 send 1.7.
        mService.setGateLength(m_fGateDelay + m_fGateLength, true);
        mService.refreshChart();



    }

    /**
     * peaknum picks the move: 0 highest peak, 1 next peak below the current level, 2 highest peak
     * to the right, 3 highest peak to the left, 4 lowest peak, 5 always-peak indicator only. The
     * trace comes from the chart's trace number for the active marker.
     */
    public void peakSearch(int peaknum){ // next peak marker move(Search)

        if (activeMarkerCnt == 0) return;
        if (activeMarkerNo == 7) return;

        // Trace number 0 reads the stored CW trace, 1 the min trace and 2 the max trace. Any other
        // number leaves the list empty, so the read of sample 0 below fails and the search ends.
        int tra_w = mService.getTraceno(activeMarkerNo);

        Log.d("SpectrumControl", ">>> peakSearch >  activeMarkerNo = " + activeMarkerNo);
        Log.d("SpectrumControl", ">>> peakSearch >  trace no = " + tra_w);

        List tracedata = new ArrayList();

        {
            switch (tra_w) {
                case 0:
                    try {
                        tracedata = tracedata_forMarker.getTdata();
                    } catch (Exception e) {
                        Log.e("SpectrumControl", e.toString());
                        return;
                    }
                    break;

                case 1:
                    try {
                        tracedata = mService.getMintrace();
                    } catch (Exception e) {
                        Log.e("SpectrumControl", e.toString());
                        return;
                    }
                    break;

                case 2:
                    try {
                        tracedata = mService.getMaxtrace();
                    } catch (Exception e) {
                        Log.e("SpectrumControl", e.toString());
                        return;
                    }
                    break;
            }
        }

        // Runs only after a trace was loaded, so a failed trace fetch returns before the indicator
        // is turned on; isMarkerAlwaysPeak and the service are not changed here.
        if (peaknum == 5 ) {// always-peak: only the indicator is switched on
            iv_peak_always.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
            return;
        }
        Log.d("onFling", "peakSearch > setMarkerAlwaysP false activeMarkerNo = " + activeMarkerNo);
        // Every real search first cancels always-peak for the active marker, in the service, in
        // the array and on the indicator.
        mService.setMarkerAlwaysP(activeMarkerNo, false);
        isMarkerAlwaysPeak[activeMarkerNo] = false;
        iv_peak_always.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);

        int Max_Position = 0, Min_Position = 0;
        double dLeftData=0.0;
        double dCurData=0.0;

        double []  peak_data = new double[501];
        int []  peak_position = new int [501];
        int peakcnt=0;
        boolean isUp = false;

        try {
            // Checks that the trace has a numeric first sample; an empty or non-numeric trace ends
            // the search with no marker change.
            dLeftData=Double.parseDouble(tracedata.get(0).toString());
            dLeftData=Double.parseDouble(tracedata.get(0).toString());

        }catch (Exception e){

            return;
        }

        int cur_position;
        double cur_data;
        try {
            // Reads the marker's current index and its level; an index outside the trace throws
            // and ends the search.
            cur_position = mService.getActiveMarkerXvalue(activeMarkerNo);
            Log.d("SpectrumControl", ">>>> cur_position = " + cur_position);
            cur_data = Double.parseDouble(tracedata.get(cur_position).toString());
            Log.d("SpectrumControl", ">>>> cur_data = " + cur_data);
            dLeftData=Double.parseDouble(tracedata.get(0).toString());
            Log.d("SpectrumControl", ">>>> privdata = " + dLeftData);
        }catch (Exception e){
            e.getStackTrace();

         return;
        }
        // Finds local maxima by comparing each sample with the previous good one. A rise sets
        // isUp, and the first non-rise after it records the previous index as a peak. For example,
        // [1,3,2,5,4] gives peaks at index 1 (value 3) and index 3 (value 5).
        for (int i = 1; i < tracedata.size() ; i++) {
            try {
                dCurData=Double.parseDouble(tracedata.get(i).toString());
                // If sample 0 is above sample 1, isUp is forced so the else branch records index 0
                // as a peak.
                if( i==1&& (dLeftData > dCurData) ) isUp = true;
                if (dLeftData < dCurData) {
                    isUp = true;
                    // A rise that lasts to the last sample records the last index, since no later
                    // fall would record it.
                    if(i==tracedata.size()-1){
                        peak_position[peakcnt]=i;
                        peak_data[peakcnt++]=dCurData;
                    }

                } else {
                    // Equal neighbours also take this branch, so a flat top is recorded at its
                    // first index.
                    if(isUp){
                        peak_position[peakcnt]=i-1;
                        peak_data[peakcnt++]=dLeftData;
                        isUp=false;
                    }
                }
                // Only reached when the sample parsed, so after a bad sample the next comparison
                // still uses the last good value.
                dLeftData = Double.parseDouble(tracedata.get(i).toString());
            } catch (Exception e) {
                // a bad sample is skipped, the search goes on
                Log.d("SpectrumControl", " > " + e.toString());
                e.printStackTrace();
            }
        }
        /////////////
        Log.d("SpectrumControl", ">>>> peak Count = " + peakcnt);


        // The starting bounds mean peaks at or below -1000 can never win a max search, and peaks
        // at or above 1000 can never win the min search. If nothing wins, the position stays 0.
        double Max_data = -1000.0, Min_data = 1000.0;
        switch(peaknum){
            case 0:
                for(int i = 0; i < peakcnt; i++) {
                    if (Max_data < peak_data[i]) {
                        Max_data = peak_data[i];
                        Max_Position = peak_position[i];
                    }
                }
                Log.d("SpectrumControl", ">>>> Max_Position = " + Max_Position);
                mService.setActiveMarkerXvalue(activeMarkerNo, Max_Position);
                isMarkerPosition[activeMarkerNo] = Max_Position;
                break;
            case 1:
                for(int i = 0; i < peakcnt; i++) {
                    // Skips peaks at or above the marker's current level, so the marker steps
                    // down. For example, with peaks 5, 3 and 1 and the marker on 5, it moves to 3.
                    if(peak_data[i]>=cur_data)continue;
                    if (Max_data < peak_data[i]) {
                        Max_data = peak_data[i];
                        Max_Position = peak_position[i];
                    }
                }
                Log.d("SpectrumControl", ">>>> Max_Position = " + Max_Position);
                mService.setActiveMarkerXvalue(activeMarkerNo, Max_Position);
                isMarkerPosition[activeMarkerNo] = Max_Position;

                break;
            case 2:
                // Default when no peak lies to the right: the last recorded peak, or the current
                // position if there are no peaks at all.
                Max_Position = (peakcnt > 0) ? peak_position[peakcnt-1] : cur_position;
                for(int i = 0; i < peakcnt; i++) {
                    if(peak_position[i]>cur_position){
                    if (Max_data < peak_data[i]) {
                        Max_data = peak_data[i];
                        Max_Position = peak_position[i];
                    }
                        Log.d("SpectrumControl", ">>>> Max_data = " + Max_data+" / Max_Position = " + Max_Position);
                }
                }
                if (peakcnt >= 2)
                    Log.d("SpectrumControl", ">>>> peak_position[peakcnt-2] = " + peak_position[peakcnt-2]);
                // The service is called only when the position changes, but isMarkerPosition is
                // written in both cases.
                if(Max_Position!=cur_position){
                    Log.d("SpectrumControl", ">>>> Max_Position = " + Max_Position);
                    mService.setActiveMarkerXvalue(activeMarkerNo, Max_Position);
                }else{
                    Log.d("SpectrumControl", ">>>> Last_Position = " + Max_Position);
                }

                isMarkerPosition[activeMarkerNo] = Max_Position;

                break;
            case 3:
                // With no peaks this reads the array's zero default, so the marker goes to index 0
                // unless it is already there.
                Max_Position=peak_position[0];
                for(int i = 0; i < peakcnt; i++) {
                    if(peak_position[i]<cur_position){
                        if (Max_data < peak_data[i]) {
                            Max_data = peak_data[i];
                            Max_Position = peak_position[i];
                        }
                    }
                }
                if(Max_Position!=cur_position){
                    Log.d("SpectrumControl", ">>>> Max_Position = " + Max_Position);
                    mService.setActiveMarkerXvalue(activeMarkerNo, Max_Position);
                }else{
                    Log.d("SpectrumControl", ">>>> First_Position = " + Max_Position);
                }

                isMarkerPosition[activeMarkerNo] = Max_Position;

                break;
            case 4:
                for (int i = 0; i < peakcnt; i++) {
                    if (Min_data > peak_data[i]) {
                        Min_data = peak_data[i];
                        Min_Position = peak_position[i];
                    }
                }
                Log.d("SpectrumControl", ">>>> Min_Position = " + Min_Position);
                mService.setActiveMarkerXvalue(activeMarkerNo, Min_Position);
                isMarkerPosition[activeMarkerNo] = Min_Position;
                break;
        }
    }


    /**
     * Pressing an enabled marker turns it off. Pressing a disabled one either enables it at once,
     * when exactly one trace is drawn, or opens the trace popup beside its button.
     */
    public void OnmarkerEnable(int mynum){   // marker enable button click
        rl_marker_popup.setVisibility(View.GONE);// trace item choice rlayout
        // Clears any earlier pending marker so that only one button shows the ready look.
        disableMarkerReady();

        selectedMarker = mynum;
        Log.d("onFling", "OnmarkerEnable > selectedMarker = " + mynum);

        if (isMarkerEnable[mynum]) {
            Log.d("onFling", "ENABLE > OFF!!  no = " + mynum);
            // An active marker also leaves the active count and slides its button down.
            // down_marker tells the listener which button to restyle when the slide ends.
            if (isMarkerActive[mynum]) {
                isMarkerActive[mynum] = false;
                activeMarkerCnt--;
                Log.d("onFling", "activeMarkerCnt--  = " + activeMarkerCnt);
                down_marker = mynum;
                Animation mAni_right = AnimationUtils.loadAnimation(SpectrumControl_backup.this, R.anim.slide_bottom_marker);
                mAni_right.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rl_marker_m[down_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
                        tv_marker_m[down_marker].setTextColor(Color.parseColor("#30FFFFFF"));
                        tv_marker_m_t[down_marker].setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                rl_marker_m[down_marker].startAnimation(mAni_right);
            }
            rl_marker_m[mynum].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
            tv_marker_m[mynum].setTextColor(Color.parseColor("#30FFFFFF"));
            tv_marker_m_t[mynum].setVisibility(View.GONE);
            isMarkerEnable[mynum] = false;
            isMarkerAlwaysPeak[mynum] = false;
            Log.d("onFling", "OnmarkerEnable > setMarkerAlwaysP false my = " + mynum);
            mService.setMarkerAlwaysP(mynum, false);

            // With no active marker left, goFirstMarkerActive(7) is tried; if it returns false,
            // activeMarkerNo falls back to 7.
            if (activeMarkerCnt == 0){
                if (!goFirstMarkerActive(7))
                    activeMarkerNo = 7;
                checkNSetAlwaysPeakOnMarkerview();
            }
            mService.setMarkerEnable(mynum, false, 3);
            rl_specCtl_info_marker[mynum].setVisibility(View.GONE);
        } else {             // trace item choice rlayout visible

            DisplayMetrics dm = getResources().getDisplayMetrics();

            // Base margin by screen density: 48 at density 2, 156 at density 2.25, and 0
            // otherwise, scaled by density. For example, marker 2 at density 2 gives 2*188 + 96 =
            // 472.
            int nMarginBase = 0;
            if(dm.density == 2)
                nMarginBase = 48;
            else if(dm.density == 2.25)
                nMarginBase = 156;
            int nMargin = Math.round(dm.density * nMarginBase);

            int left = mynum * 188 + 96;

            Log.d("SpectrumControl", "OnmarkerEnable left margin value = " + nMargin + " / " + dm.density + " / " + mynum );

            rl_marker_popup_layparam.leftMargin = mynum * 188 + nMargin;
            rl_marker_popup.setLayoutParams(rl_marker_popup_layparam);

            // Counts the drawn traces and greys out popup entries for traces that are not drawn.
            int tracecnt = 0;
            if(mCW_graph){
                tracecnt ++;
                tv_marker_popup_cw.setTextColor(Color.parseColor("#FFFFFFFF"));
                iv_marker_popup_cw.setEnabled(true);
            }else{
                tv_marker_popup_cw.setTextColor(Color.parseColor("#30FFFFFF"));
                iv_marker_popup_cw.setEnabled(false);
            }

            if(mMin_graph){
                tracecnt ++;
                tv_marker_popup_min.setTextColor(Color.parseColor("#FFFFFFFF"));
                iv_marker_popup_min.setEnabled(true);
            }else{
                tv_marker_popup_min.setTextColor(Color.parseColor("#30FFFFFF"));
                iv_marker_popup_min.setEnabled(false);
            }
            if(mMax_graph){
                tracecnt ++;
                tv_marker_popup_max.setTextColor(Color.parseColor("#FFFFFFFF"));
                iv_marker_popup_max.setEnabled(true);
            }else{
                tv_marker_popup_max.setTextColor(Color.parseColor("#30FFFFFF"));
                iv_marker_popup_max.setEnabled(false);
            }


            // With no trace drawn, nothing happens and the marker stays off.
            if(tracecnt==0){
                //no trace set
            }else if(tracecnt==1){ // only one trace shown: enable the marker on it directly
                if(mCW_graph)         enableMarker(selectedMarker, 0);
                else if(mMin_graph) enableMarker(selectedMarker, 1);
                else if(mMax_graph) enableMarker(selectedMarker, 2);
            }else{                             // popup trace choice
                rl_marker_popup.setVisibility(View.VISIBLE);
                rl_marker_m[mynum].setBackgroundResource(R.drawable.map_spectrum_control_marker_ready);
                // Marks the popup as pending so disableMarkerReady can put this button back to the
                // off look if the choice is abandoned.
                isselectedMarker = true;
            }

        }
    }

    /**
     * Puts the pending marker's button back to the off look and ends the pending state; it does
     * nothing when no popup choice is pending.
     */
    public void disableMarkerReady() {
        if (isselectedMarker ) {
            rl_marker_m[selectedMarker].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
            isselectedMarker = false;
        }
    }

    /**
     * Completes enabling on the given trace (0 CW, 1 min, 2 max). It sets the on look and the
     * trace label, records the trace, tells the service, shows the info box and resets the
     * position to 250, the same value markerAllOff uses.
     */
    public void enableMarker(int mynum, int trace_graph){
        Log.d("onFling", "ENABLE > ON!!  no = " + mynum);
        disableMarkerReady();

        rl_marker_m[mynum].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
        tv_marker_m[mynum].setTextColor(Color.parseColor("#FF500778"));
        tv_marker_m_t[mynum].setVisibility(View.VISIBLE);
        switch (trace_graph){
            case 0:
                tv_marker_m_t[mynum].setText(TRACE_CW);
                break;
            case 1:
                tv_marker_m_t[mynum].setText(TRACE_MIN);
                break;
            case 2:
                tv_marker_m_t[mynum].setText(TRACE_MAX);
                break;
        }

        isMarkerEnable[mynum]=true;
        isMarkerOnGraph[mynum]=trace_graph;
        mService.setMarkerEnable(mynum, true, trace_graph);
        rl_specCtl_info_marker[mynum].setVisibility(View.VISIBLE);
        isMarkerPosition[mynum]=250;
        // The first enabled marker, with none active yet, is handed to onmSwipeUp.
        if(activeMarkerCnt==0)	onmSwipeUp(mynum);
        rl_marker_popup.setVisibility(View.GONE);

    }

    /**
     * Resets the info box look for markers before the first other active marker found. It then
     * slides that marker down and stops, so at most one marker other than mynum is deactivated per
     * call.
     */
    public void downothers(int mynum){
        for (int i = 0; i < 6; i++) {
            if (i == mynum) continue; // if selected cancle.. pass
            // priv_marker holds the index the end listener reads; the break right after the
            // animation starts keeps it pointing at this marker.
            priv_marker = i;
            rl_specCtl_info_marker[i].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_on);
            if (isMarkerActive[i]) {
                Animation mAni_right = AnimationUtils.loadAnimation(SpectrumControl_backup.this, R.anim.slide_bottom_marker);
                mAni_right.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rl_marker_m[priv_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                        tv_marker_m[priv_marker].setTextColor(Color.parseColor("#FF500778"));
                        tv_marker_m_t[priv_marker].setVisibility(View.VISIBLE);
                        isMarkerActive[priv_marker] = false;
                        // The count drops only when the animation ends, so the log line below
                        // still shows the old count.
                        activeMarkerCnt--;

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                rl_marker_m[priv_marker].startAnimation(mAni_right);
                Log.d("onFling", "activeMarkerCnt--  = " + activeMarkerCnt);
                break;
            }
        }
    }

    /**
     * Resets every marker's position to 250 and fully disables each enabled marker, in the UI, the
     * arrays and the service.
     */
    public void markerAllOff() {

        Log.d("SpectrumControl", "markerAllOff~");
        for (int i = 0; i < 6; i++) {

            priv_marker = i;
            Log.d("SpectrumControl", "isMarkerEnable[" + i + "] = " + isMarkerEnable[i]);
            isMarkerPosition[priv_marker] = 250;
            if (isMarkerEnable[i]) {
                Animation mAni_right = AnimationUtils.loadAnimation(SpectrumControl_backup.this, R.anim.slide_bottom_marker);
                mAni_right.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The listener does nothing, and the off look is applied straight away rather than
                // when the slide ends.
                rl_marker_m[i].startAnimation(mAni_right);

                rl_marker_m[priv_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
                tv_marker_m[priv_marker].setTextColor(Color.parseColor("#30FFFFFF"));
                tv_marker_m_t[priv_marker].setVisibility(View.GONE);
                isMarkerActive[priv_marker] = false;
                isMarkerEnable[priv_marker] = false;
                isMarkerAlwaysPeak[priv_marker] = false;
                Log.d("onFling", "markerAllOff > setMarkerAlwaysP false activeMarkerNo = " + activeMarkerNo);
                mService.setMarkerAlwaysP(priv_marker, false);


                mService.setMarkerEnable(priv_marker, false, 3);
                rl_specCtl_info_marker[priv_marker].setVisibility(View.GONE);
                rl_specCtl_info_marker[priv_marker].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_on);
            }
            // Runs inside the loop, so it repeats six times. The end state is still no active
            // marker, shown by activeMarkerNo 7 and a count of 0.
            mService.setActiveMarker(7); // all off~ ~
            activeMarkerNo = 7;
            activeMarkerCnt = 0;
        }


    }

}
