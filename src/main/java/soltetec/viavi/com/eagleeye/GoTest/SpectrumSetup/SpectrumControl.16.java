/*
 * Manages six spectrum-chart markers on a screen: enabling or disabling each on the CW, min or max
 * trace, making one the active marker, and moving the active marker to a peak of its trace. Marker
 * state lives in parallel arrays indexed 0 to 5 plus activeMarkerNo and activeMarkerCnt, where 7
 * stands for no active marker, and each change is also sent to the ChartService_spectrum_control
 * in mService. Enabling runs OnmarkerEnable, then a trace-choice popup when needed, then
 * enableMarker, which calls onmSwipeUp when no marker is active. onmSwipeUp calls downothers so a
 * previously active marker is lowered. Slide animations restyle views in listeners that read the
 * marker index from shared fields when the animation ends.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.List;
import soltetec.viavi.com.eagleeye.GoTest.Trace;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;

public class SpectrumControl extends AppCompatActivity {
    TextView tv_marker_popup_cw;
    TextView tv_marker_popup_min;
    TextView tv_marker_popup_max;
    ImageView iv_marker_popup_cw;
    ImageView iv_marker_popup_min;
    ImageView iv_marker_popup_max;
    RelativeLayout rl_marker_popup;
    /**
     * Labels written to a marker's trace label by enableMarker for trace 0, 1 and 2.
     */
    String TRACE_CW, TRACE_MIN, TRACE_MAX;

    /**
     * Which traces are currently shown; OnmarkerEnable counts them to decide whether the
     * trace-choice popup is needed. Initially only the CW trace.
     */
    private boolean mCW_graph=true,mMin_graph=false,mMax_graph=false;
    /**
     * Layout params of the popup; leftMargin is rewritten each time OnmarkerEnable positions the
     * popup under a marker.
     */
    private RelativeLayout.LayoutParams rl_marker_popup_layparam;
    private ChartService_spectrum_control mService;

    // marker varable definition
    public int selectedMarker;
    /**
     * True while a marker shows the ready background waiting for a popup trace choice;
     * selectedMarker then holds its index.
     */
    public boolean isselectedMarker;
    /**
     * Number of markers raised as active; onmSwipeUp increments it at once, while downothers
     * decrements it only when the lowering animation ends.
     */
    public int activeMarkerCnt;
    /**
     * Index of the active marker, or 7 when none is active; peakSearch and
     * checkNSetAlwaysPeakOnMarkerview return early on 7.
     */
    public int activeMarkerNo;
    public boolean isMarkerEnable[];
    public boolean isMarkerActive[];
    public boolean isMarkerAlwaysPeak[];
    /**
     * Local copy of each marker's x index, reset to 250 on enable and on all-off, and set after
     * each peak search.
     */
    public int isMarkerPosition[];
    /**
     * Trace each enabled marker sits on: 0 CW, 1 min, 2 max, as passed to enableMarker.
     */
    public int isMarkerOnGraph[];
    /**
     * These hold a marker index for animation listeners, which read the field when the animation
     * ends, not the value it had when the animation started.
     */
    public int priv_marker;
    public int up_marker;
    public int down_marker;
    /**
     * Per-marker views indexed 0 to 5: info box, marker tab, the tab's text, and the trace label
     * shown on the tab.
     */
    RelativeLayout rl_specCtl_info_marker[];
    RelativeLayout rl_marker_m[];
    TextView tv_marker_m[];
    TextView tv_marker_m_t[];

    /**
     * Always-peak switch icon, shown on by peakSearch cmd 5 and off by any other search command.
     */
    ImageView iv_peak_always;
    /**
     * CW trace data used by peakSearch when the active marker is on trace 0.
     */
    Trace tracedata_forMarker;
    /**
     * Moves the active marker to a peak of its trace, picked by cmd: 0 highest peak, 1 highest
     * peak below the marker level, 2 highest peak right of the marker, 3 highest peak left of it,
     * 4 lowest peak; 5 only turns the always-peak icon on. Any other cmd clears always-peak mode
     * and scans for peaks without moving the marker.
     */
    public void peakSearch(int cmd){

        if(activeMarkerCnt==0) return;
        if(activeMarkerNo==7) return;
        // The trace of the active marker selects the data list; for a value other than 0, 1 or 2
        // the list stays empty and the read of element 0 below ends the method.
        int tra_w=mService.getTraceno(activeMarkerNo);
        Log.d("SpectrumControl",">>> peakSearch >  activeMarkerNo = "+activeMarkerNo);
        Log.d("SpectrumControl",">>> peakSearch >  trace no = "+tra_w);

        List<?> tracedata= new ArrayList<>();
        switch (tra_w){
            case 0:
                // A failure to fetch the trace ends the search without touching the marker or its
                // always-peak state.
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

        // cmd 5 loads the trace only to reach this point, then shows the always-peak switch as on,
        // leaving service state and marker position unchanged.
        if(cmd==5){
            iv_peak_always.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);;
            return;
        }
        else {
            Log.d("onFling","peakSearch > setMarkerAlwaysP false activeMarkerNo = " + activeMarkerNo);

            // An explicit search ends always-peak mode for this marker, both in the service and in
            // the local array.
            mService.setMarkerAlwaysP(activeMarkerNo, false);

            isMarkerAlwaysPeak[activeMarkerNo] = false;

            iv_peak_always.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
        }

        // Peaks go into two parallel fixed arrays of 501 entries; peak_cnt counts the filled ones.
        int peak_max_cnt = 501;
        int peak_cnt = 0;
        boolean max_switchup = false;
        int peak_position[] = new int[peak_max_cnt];
        double peak_data[] = new double[peak_max_cnt];

        double cur_data=0.0;
        double privdata=0.0;
        // Starting extremes: a peak at or below -1000 is never picked as a maximum, and one at or
        // above 1000 never as a minimum.
        double Max_data = -1000.0;
        double Min_data = 1000.0;

        int cur_position=0;
        int Max_Position=0;
        int Min_Position=0;

        double data=0.0;

        try {
            // Reading element 0 first makes an empty or unparsable trace end the method here.
            privdata = Double.parseDouble(tracedata.get(0).toString());
            privdata = Double.parseDouble(tracedata.get(0).toString());
        } catch (Exception e) {
            return;
        }

        try {
            // The marker's current x index and the trace value there are the reference for the
            // next, right and left searches; an index outside the list throws and ends the method.
            cur_position= mService.getActiveMarkerXvalue(activeMarkerNo);
            Log.d("SpectrumControl",">>>> cur_position = "+cur_position);
            cur_data=Double.parseDouble(tracedata.get(cur_position).toString());
            Log.d("SpectrumControl",">>>> cur_data = "+cur_data);
            privdata=Double.parseDouble(tracedata.get(0).toString());
            Log.d("SpectrumControl",">>>> privdata = "+privdata);
        } catch (Exception e) {
            e.getStackTrace();
            return;
        }

        // Peak Search
        for (int i = 1; i < tracedata.size(); i++) {
            try
            {
                data = Double.parseDouble(tracedata.get(i).toString());

                // Raise trend
                if(i==1&& privdata>data ) max_switchup=true;
                if (privdata < data)
                {
                    max_switchup = true;
                    // A rise that reaches the final point records it, since no later fall can
                    // close it.
                    if(i==tracedata.size()-1){
                        peak_position[peak_cnt]=i;
                        peak_data[peak_cnt]=data;
                        peak_cnt++;
                    }

                }

                // Fall trend
                else if (max_switchup == true)
                {
                    // An equal or lower value after a rise closes the peak at the previous point,
                    // so a flat top is recorded at its first point.
                    peak_position[peak_cnt]=i-1;
                    peak_data[peak_cnt]=privdata;
                    peak_cnt++;
                    max_switchup = false;

                }
                // Reached only after a successful parse; a bad point is logged and skipped, and
                // the next comparison uses the last good value.
                privdata=Double.parseDouble(tracedata.get(i).toString());
            }
            catch(Exception e)
            {
                Log.d("SpectrumControl"," > "+e.toString());
                e.printStackTrace();
            }
        }
        Log.d("SpectrumControl",">>>> peak Count = "+peak_cnt);

        switch (cmd){
            //Max. Peak Search, 가장 큰 Peak을 찾아 Marker로 설정
            case 0:
                // With the example peaks the highest is 6 at index 3. With no peaks Max_Position
                // stays 0, so the marker goes to index 0.
                for (int i = 0; i < peak_cnt; i++) {
                    if (Max_data < peak_data[i]) {
                        Max_data = peak_data[i];
                        Max_Position = peak_position[i];
                    }
                }
                Log.d("SpectrumControl",">>>> Max_Position = "+Max_Position);
                mService.setActiveMarkerXvalue(activeMarkerNo, Max_Position);
                isMarkerPosition[activeMarkerNo]=Max_Position;
                break;

            //Peak Search->Next, move to the highest peak below the current marker level
            case 1:
                // Skips peaks at or above the marker's current value; with the marker on the 6 at
                // index 3 in the example it picks 5 at index 1. If no peak is lower, the marker
                // goes to index 0.
                for (int i = 0; i < peak_cnt; i++) {
                    if(peak_data[i]>=cur_data) continue;

                    if (Max_data < peak_data[i]) {
                        Max_data = peak_data[i];
                        Max_Position = peak_position[i];
                    }

                }
                Log.d("SpectrumControl",">>>> Max_Position = "+Max_Position);
                mService.setActiveMarkerXvalue(activeMarkerNo, Max_Position);
                isMarkerPosition[activeMarkerNo]=Max_Position;
                break;
            //Peak Search->Right, move to the highest peak right of the marker
            case 2:
                // Defaults to the rightmost peak, or 0 with none, so when no peak lies right of
                // the marker it moves to the rightmost peak. The service is updated only if the
                // result differs from the current position; isMarkerPosition is always set.
                int Last_Position=peak_cnt>0 ? peak_position[peak_cnt-1] : 0;
                for(int i=0;i<peak_cnt;i++){
                    if(peak_position[i]>cur_position){
                        if (Max_data < peak_data[i]) {
                            Max_data = peak_data[i];
                            Last_Position = peak_position[i];
                        }
                        Log.d("SpectrumControl",">>>> Max_data = "+Max_data +" / Max_Position = "+ Last_Position);
                    }
                }
                if(peak_cnt>=2) Log.d("SpectrumControl",">>>> peak_position[peakcnt-2] = "+peak_position[peak_cnt-2]);
                if(Last_Position!=cur_position) {
                    Log.d("SpectrumControl",">>>> Max_Position = "+Last_Position);
                    mService.setActiveMarkerXvalue(activeMarkerNo, Last_Position);
                }
                else Log.d("SpectrumControl",">>>> Last_Position = "+Last_Position);
                isMarkerPosition[activeMarkerNo]=Last_Position;
                break;
            //Peak Search->Left, move to the highest peak left of the marker
            case 3:
                // Defaults to the leftmost peak, or 0 with none since a new int array is zeroed;
                // with the marker at index 3 in the example the highest peak to its left is at
                // index 1.
                int First_Position=peak_position[0];
                for(int i=0;i<peak_cnt;i++){
                    if(peak_position[i]<cur_position){
                        if (Max_data < peak_data[i]) {
                            Max_data = peak_data[i];
                            First_Position = peak_position[i];
                        }
                    }
                }
                if(First_Position!=cur_position) {
                    Log.d("SpectrumControl",">>>> Max_Position = "+First_Position);
                    mService.setActiveMarkerXvalue(activeMarkerNo, First_Position);
                }
                else Log.d("SpectrumControl",">>>> First_Position = "+First_Position);
                isMarkerPosition[activeMarkerNo]=First_Position;
                break;
            //Min. Peak Search, 가장 낮은 Peak으로 이동
            case 4:
                // Lowest peak, e.g. 5 at index 1 in the example; with no peaks the marker goes to
                // index 0.
                for (int i = 0; i < peak_cnt; i++) {
                    if (Min_data > peak_data[i]) {
                        Min_data = peak_data[i];
                        Min_Position = peak_position[i];
                    }
                }
                Log.d("SpectrumControl",">>>> Min_Position = "+Min_Position);
                mService.setActiveMarkerXvalue(activeMarkerNo, Min_Position);
                isMarkerPosition[activeMarkerNo]=Min_Position;
                break;
        }
    }
    /**
     * Toggles marker my: an enabled marker is lowered if active and switched off. A disabled one
     * goes straight onto the only shown trace, gets the trace-choice popup when two or three
     * traces are shown, and stays off when none is shown.
     */
    public void OnmarkerEnable(int my){
        rl_marker_popup.setVisibility(View.GONE);
        // Clears an earlier ready marker before selectedMarker is overwritten, since
        // disableMarkerReady uses the old index.
        disableMarkerReady();
        selectedMarker=my;

        Log.d("onFling","OnmarkerEnable > selectedMarker = "+my);
        Log.d("SpectrumControl","isMarkerEnable[0] = "+isMarkerEnable[0]+" / my = "+my);
        Log.d("SpectrumControl","isMarkerEnable[1] = "+isMarkerEnable[1]+" / my = "+my);
        Log.d("SpectrumControl","isMarkerEnable[2] = "+isMarkerEnable[2]+" / my = "+my);
        Log.d("SpectrumControl","isMarkerEnable[3] = "+isMarkerEnable[3]+" / my = "+my);
        Log.d("SpectrumControl","isMarkerEnable[4] = "+isMarkerEnable[4]+" / my = "+my);
        Log.d("SpectrumControl","isMarkerEnable[5] = "+isMarkerEnable[5]+" / my = "+my);

        if(isMarkerEnable[my]==true) {Log.d("onFling","ENABLE > OFF!!  no = " + my);
            // The lowering animation restyles the marker at its end through down_marker; the same
            // off style is also applied right away below.
            if(isMarkerActive[my]==true){
                isMarkerActive[my]=false;
                activeMarkerCnt--;
                Log.d("onFling","activeMarkerCnt--  = "+activeMarkerCnt);
                down_marker=my;
                Animation mAni_right = AnimationUtils.loadAnimation(this,R.anim.slide_bottom_marker);
                mAni_right.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation anim) {
                    }
                    @Override public void onAnimationRepeat(Animation anim) {
                    }
                    @Override public void onAnimationEnd(Animation anim) {
                        rl_marker_m[down_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
                        tv_marker_m[down_marker].setTextColor(Color.parseColor("#30FFFFFF"));
                        tv_marker_m_t[down_marker].setVisibility(View.GONE);
                    }
                });
                rl_marker_m[down_marker].startAnimation(mAni_right);
            }
            rl_marker_m[my].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
            tv_marker_m[my].setTextColor(Color.parseColor("#30FFFFFF"));
            tv_marker_m_t[my].setVisibility(View.GONE);
            isMarkerEnable[my]=false;
            isMarkerAlwaysPeak[my]=false;
            Log.d("onFling","OnmarkerEnable > setMarkerAlwaysP false my = " + my);
            mService.setMarkerAlwaysP(my, false);
            // With no marker left active, activeMarkerNo becomes the none value 7 when
            // goFirstMarkerActive(7) returns false.
            if(activeMarkerCnt==0){
                if(!goFirstMarkerActive(7)) activeMarkerNo=7;
                checkNSetAlwaysPeakOnMarkerview();
            }
            // Trace argument 3 is passed on disable, outside the 0 to 2 range enableMarker uses.
            mService.setMarkerEnable(my, false,3);
            rl_specCtl_info_marker[my].setVisibility(View.GONE);
        }
        else {
            int tracecnt=0;
            int nMarginBase=0;
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The popup offset base depends on the exact screen density: 2 gives 48 and 2.25 gives
            // 156; any other density leaves 0.
            if(dm.density==2){
                nMarginBase = 16*3;
            }
            else if(dm.density==2.25){
                nMarginBase = 13*12;
            }

            // Scaled by density, then stepped 188 pixels per marker: at density 2, marker 2 gets
            // 96 + 376 = 472; at density 2.25, marker 0 gets 351.
            int nMargin = Math.round(nMarginBase * dm.density);
            final int basepix=188;
            int markerCenter = basepix*my + 96;
            Log.d("SpectrumControl","OnmarkerEnable left margin value = " + nMargin + " / " + dm.density + " / "+my);
            rl_marker_popup_layparam.leftMargin = nMargin+basepix*my;
            rl_marker_popup.setLayoutParams(rl_marker_popup_layparam);
            // Each shown trace brightens and enables its popup choice and adds to tracecnt; hidden
            // traces are dimmed and disabled.
            if(mCW_graph==true) {tracecnt++;
                tv_marker_popup_cw.setTextColor(Color.parseColor("#FFFFFFFF"));
                iv_marker_popup_cw.setEnabled(true);}
            else {tv_marker_popup_cw.setTextColor(Color.parseColor("#30FFFFFF"));
                iv_marker_popup_cw.setEnabled(false);}
            if(mMin_graph==true) {tracecnt++;
                tv_marker_popup_min.setTextColor(Color.parseColor("#FFFFFFFF"));
                iv_marker_popup_min.setEnabled(true);}
            else {tv_marker_popup_min.setTextColor(Color.parseColor("#30FFFFFF"));
                iv_marker_popup_min.setEnabled(false);}
            if(mMax_graph==true) {tracecnt++;
                tv_marker_popup_max.setTextColor(Color.parseColor("#FFFFFFFF"));
                iv_marker_popup_max.setEnabled(true);}
            else {tv_marker_popup_max.setTextColor(Color.parseColor("#30FFFFFF"));
                iv_marker_popup_max.setEnabled(false);}

            // With one shown trace no choice is needed. With several, the popup waits for a pick
            // and the marker keeps the ready background until enableMarker or disableMarkerReady
            // clears it.
            if(tracecnt==0) return;
            else if(tracecnt==1) {
                if(mCW_graph==true) enableMarker(selectedMarker,0);
                else if(mMin_graph==true) enableMarker(selectedMarker,1);
                else if(mMax_graph==true) enableMarker(selectedMarker,2);
            }
            else {
                rl_marker_popup.setVisibility(View.VISIBLE);
                rl_marker_m[my].setBackgroundResource(R.drawable.map_spectrum_control_marker_ready);
                isselectedMarker=true;
            }
        }
    }
    /**
     * Turns the ready background of selectedMarker back to off when a popup choice was pending,
     * and clears the pending flag.
     */
    public void disableMarkerReady(){
        if(isselectedMarker==true) {rl_marker_m[selectedMarker].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
            isselectedMarker=false;}
    }
    /**
     * Turns marker my on for the given trace (0 CW, 1 min, 2 max) and registers it with the
     * service at x index 250. It becomes active when no marker is active, and the popup is closed.
     */
    public void enableMarker(int my,int trace){
        Log.d("onFling","ENABLE > ON!!  no = " + my);

        disableMarkerReady();
        rl_marker_m[my].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
        tv_marker_m[my].setTextColor(Color.parseColor("#FF500778"));
        tv_marker_m_t[my].setVisibility(View.VISIBLE);
        switch(trace){
            case 0: tv_marker_m_t[my].setText(TRACE_CW);break;
            case 1: tv_marker_m_t[my].setText(TRACE_MIN);break;
            case 2: tv_marker_m_t[my].setText(TRACE_MAX);break;
        }

        isMarkerEnable[my]=true;
        isMarkerOnGraph[my]=trace;
        mService.setMarkerEnable(my, true,trace);
        rl_specCtl_info_marker[my].setVisibility(View.VISIBLE);
        isMarkerPosition[my]=250;
        // The first marker enabled while none is active becomes active; otherwise the current
        // active marker stays.
        if(activeMarkerCnt==0) onmSwipeUp(my);
        rl_marker_popup.setVisibility(View.GONE);
    }
    /**
     * Walks markers 0 to 5 except my, giving each info box the non-active style, until it reaches
     * an active marker; that one is lowered and the walk stops. Its active flag and
     * activeMarkerCnt are cleared only when the slide-down ends, so for a moment the count
     * includes both markers.
     */
    public void downothers(int my){
        for(int i=0;i<6;i++) {
            if(i==my) continue;
            priv_marker = i;
            rl_specCtl_info_marker[i].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_on);
            // 이전에 Active 된 마커가 있으면
            if (isMarkerActive[i] == true) {
                Animation mAni_right = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_marker);
                mAni_right.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation anim) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation anim) {
                    }

                    @Override
                    public void onAnimationEnd(Animation anim) {
                        // priv_marker still holds this marker's index, because the loop returns
                        // right after starting the animation.
                        rl_marker_m[priv_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                        tv_marker_m[priv_marker].setTextColor(Color.parseColor("#FF500778"));
                        tv_marker_m_t[priv_marker].setVisibility(View.VISIBLE);

                        isMarkerActive[priv_marker] = false;
                        activeMarkerCnt--;
                    }
                });
                rl_marker_m[priv_marker].startAnimation(mAni_right);
                Log.d("onFling", "activeMarkerCnt--  = " + activeMarkerCnt);
                return;
            }
        }
    }

    /**
     * Switches every enabled marker off at once: views take the off style right away while a
     * slide-down animation with an empty listener plays, the service drops enable and always-peak
     * for each, and all positions reset to 250. It leaves the service and fields with no active
     * marker (7) and a count of zero.
     */
    public void markerAllOff(){
        Log.d("SpectrumControl","markerAllOff~");
        for(int i=0;i<6;i++) {
            priv_marker = i;
            Log.d("SpectrumControl","isMarkerEnable["+i+"] = "+isMarkerEnable[i]);
            isMarkerPosition[priv_marker]=250;
            if(isMarkerEnable[i]==true) {
                Animation mAni_right = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_marker);
                mAni_right.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation anim) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation anim) {
                    }

                    @Override
                    public void onAnimationEnd(Animation anim) {

                    }
                });
                rl_marker_m[i].startAnimation(mAni_right);
                rl_marker_m[priv_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
                tv_marker_m[priv_marker].setTextColor(Color.parseColor("#30FFFFFF"));
                tv_marker_m_t[priv_marker].setVisibility(View.GONE);
                isMarkerActive[priv_marker]=false;
                isMarkerEnable[priv_marker]=false;
                isMarkerAlwaysPeak[priv_marker]=false;
                Log.d("onFling","markerAllOff > setMarkerAlwaysP false activeMarkerNo = " + activeMarkerNo);
                mService.setMarkerAlwaysP(priv_marker, false);
                mService.setMarkerEnable(priv_marker,false,3);
                rl_specCtl_info_marker[priv_marker].setVisibility(View.GONE);
                rl_specCtl_info_marker[priv_marker].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_on);
            }
            mService.setActiveMarker(7);
            activeMarkerNo=7;
            activeMarkerCnt=0;
        }
    }
    /**
     * Only logs the always-peak flag of the active marker, skipping it when no marker is active
     * (7).
     */
    public void checkNSetAlwaysPeakOnMarkerview(){
        Log.d("SpectrumControl","checkNSetAlwaysPeakOnMarkerview  > activeMarkerNo = " + activeMarkerNo);
        if(activeMarkerNo==7) return;
        Log.d("SpectrumControl","isMarkerAlwaysPeak  > activeMarkerNo = " + isMarkerAlwaysPeak[activeMarkerNo]);
    }

    /**
     * Raises marker my to active, but only if it is enabled and not already active. The count
     * rises at once, downothers lowers any previously active marker, the service and info box
     * switch to active, and a slide-up animation applies the active tab style when it ends.
     */
    public void onmSwipeUp(int my){
        Log.d("onFling","UP!!  no = " + my);
        if(isMarkerEnable[my]==false||isMarkerActive[my]==true) {
            Log.d("onFling",""+my+" isMarkerEnable is = " + isMarkerEnable[my]+" / isMarkerActive = "+isMarkerActive[my]);
            return;
        }
        isMarkerActive[my]=true;
        activeMarkerCnt++;
        activeMarkerNo=my;
        Log.d("onFling","activeMarkerCnt++  = "+activeMarkerCnt);
        Log.d("onFling","activeMarkerNo  = "+activeMarkerNo);
        // up_marker carries the index into the animation listener below.
        up_marker=my;

        downothers(my);
        mService.setActiveMarker(my);
        rl_specCtl_info_marker[my].setVisibility(View.VISIBLE);
        rl_specCtl_info_marker[my].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_active);
        Animation mAni_right = AnimationUtils.loadAnimation(this, R.anim.slide_top_marker);
        mAni_right.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                rl_marker_m[up_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_active);
                tv_marker_m[up_marker].setTextColor(Color.parseColor("#FFFFFFFF"));
                tv_marker_m_t[up_marker].setVisibility(View.VISIBLE);
            }
        });
        rl_marker_m[up_marker].startAnimation(mAni_right);
        checkNSetAlwaysPeakOnMarkerview();

    }


}
