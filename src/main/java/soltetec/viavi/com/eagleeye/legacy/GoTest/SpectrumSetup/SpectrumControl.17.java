package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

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

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum_control;

/**
 * Spectrum control screen logic: enabling markers 0 to 5 on the CW, min or max trace, choosing
 * which marker is active, and moving the active one by peak search. activeMarkerNo 7 means no
 * marker is active.
 */
public class SpectrumControl extends AppCompatActivity {

    /**
     *   Change marker position to Peak value
     *   0 : maximum peak value
     *   1 : next maximum peak value
     *   2 : next maximum peak value - right
     *   3 : next maximum peak value - left
     *   4 : minimum peak value
     *   5 : always peak on
     */
    public void peakSearch(int type) {
        if(activeMarkerCnt == 0){
            return;
        }

        // 7 marks "no active marker"; markerAllOff sets it together with a count of 0.
        if(activeMarkerNo == 7){
            return;
        }

        // 501 entries bound how many peaks can be recorded.
        int peak_position[] = new int[501];
        double peak_data[] = new double[501];
        int peakcnt = 0;
        double datainp;
        double privdata;
        // Floor for the max search. A peak at or below -1000 is never chosen, and the position
        // then stays 0, as it also does when no peak was found.
        double maxdata = -1000;
        int cur_position;
        double cur_data;
        int Max_Position = 0;
        int Min_Position = 0;
        List dataarray = new ArrayList<>();
        int trace_no = mService.getTraceno(activeMarkerNo);

        Log.d("SpectrumControl", ">>> peakSearch >  activeMarkerNo = " + activeMarkerNo);
        Log.d("SpectrumControl", ">>> peakSearch >  trace no = " + trace_no);

        // Trace 0 is the current trace, 1 the min trace and 2 the max trace, matching the labels
        // set in enableMarker. Any other value leaves the list empty, and the parse check below
        // returns.
        switch (trace_no){
            case 0 :
                try{
                    dataarray = tracedata_forMarker.getTdata();
                }catch (Exception e){
                    Log.e("SpectrumControl", e.toString());
                    return;
                }
                break;

            case 1 :
                try{
                    dataarray = mService.getMintrace();
                }catch (Exception e){
                    Log.e("SpectrumControl", e.toString());
                    return;
                }
                break;

            case 2 :
                try{
                    dataarray = mService.getMaxtrace();
                }catch (Exception e){
                    Log.e("SpectrumControl", e.toString());
                    return;
                }
                break;
        }

        // Type 5 only turns the switch image on and returns; it does not call setMarkerAlwaysP.
        // The trace is fetched first, so a fetch failure returns before the image changes.
        if(type == 5){
            iv_peak_always.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
            return;
        }
        Log.d("onFling", "peakSearch > setMarkerAlwaysP false activeMarkerNo = " + activeMarkerNo);
        // Any other search type turns always-peak off for the active marker, even when the search
        // then finds no data and returns.
        mService.setMarkerAlwaysP(activeMarkerNo, false);
        isMarkerAlwaysPeak[activeMarkerNo] = false;
        iv_peak_always.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);

        boolean check_edgeDown = false;

        // stop if the trace holds no parsable data
        try {
            // An empty list throws here, which ends the search.
            Double.parseDouble(dataarray.get(0).toString());
            Double.parseDouble(dataarray.get(0).toString());
        } catch (Exception e) {
            return;
        }

        // peak position 찾기
        try {
            cur_position = mService.getActiveMarkerXvalue(activeMarkerNo);
            Log.d("SpectrumControl", ">>>> cur_position = " + cur_position);
            // A marker position outside the list throws and ends the search without moving the
            // marker.
            cur_data = Double.parseDouble(dataarray.get(cur_position).toString());
            Log.d("SpectrumControl", ">>>> cur_data = " + cur_data);
            privdata = Double.parseDouble(dataarray.get(0).toString());
            Log.d("SpectrumControl", ">>>> privdata = " + privdata);
            // Peak rule: a sample counts as a peak when the step into it rose and the next step
            // does not rise. Sample 0 counts when it is above sample 1, and a rise into the last
            // sample counts too. On a flat top only the leftmost sample is recorded. Example: [1,
            // 3, 2, 5] gives peaks at position 1 (value 3) and position 3 (value 5).
            for (int i = 1; i < dataarray.size(); i++) {
                try {
                    datainp = Double.parseDouble(dataarray.get(i).toString());
                    if (i == 1) {
                        if (privdata > datainp) {
                            check_edgeDown = true;
                        } else {
                            check_edgeDown = false;
                        }
                    }
                    if (!(privdata < datainp)) {//하강구간
                        if(check_edgeDown == true){
                            peak_position[peakcnt] = i - 1;
                            peak_data[peakcnt] = privdata;
                            peakcnt++;
                            check_edgeDown = false;
                        }
                    }else {  //상승구간
                        check_edgeDown = true;
                        if(i == dataarray.size()-1){
                            peak_position[peakcnt] = i;
                            peak_data[peakcnt] = datainp;
                            peakcnt++;
                        }
                    }
                    // Reached only when this sample parsed, so a bad sample is skipped and the
                    // next one is compared with the last good value.
                    privdata = Double.parseDouble(dataarray.get(i).toString());
                } catch (Exception e) {
                    Log.d("SpectrumControl", " > " + e.toString());
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.getStackTrace();
            return;
        }

        Log.d("SpectrumControl", ">>>> peak Count = " + peakcnt);

        switch (type){
            case 0 :
                // The strict comparison keeps the leftmost of equal peaks.
                for (int i = 0; i < peakcnt; i++) {
                    if(maxdata < peak_data[i]){
                        maxdata = peak_data[i];
                        Max_Position = peak_position[i];
                    }
                }
                Log.d("SpectrumControl", ">>>> Max_Position = " + Max_Position);
                mService.setActiveMarkerXvalue(activeMarkerNo, Max_Position);
                isMarkerPosition[activeMarkerNo] = Max_Position;
                break;

            case 1 :
                for (int i = 0; i < peakcnt; i++) {
                    if(maxdata < peak_data[i]){
                        // Next peak down: the highest peak strictly below the marker's current
                        // level. If none qualifies, the marker goes to position 0.
                        if(cur_data > peak_data[i]){
                            maxdata = peak_data[i];
                            Max_Position = peak_position[i];
                        }
                    }
                }
                Log.d("SpectrumControl", ">>>> Max_Position = " + Max_Position);
                mService.setActiveMarkerXvalue(activeMarkerNo, Max_Position);
                isMarkerPosition[activeMarkerNo] = Max_Position;
                break;

            case 2 :
                // Defaults to the last peak, so with no peak right of the marker the marker goes
                // to the rightmost peak.
                Max_Position = peak_position[peakcnt-1];
                for (int i = 0; i < peakcnt; i++) {
                    if(peak_position[i] > cur_position){
                        if(maxdata < peak_data[i]){
                            maxdata = peak_data[i];
                            Max_Position = peak_position[i];
                        }
                        Log.d("SpectrumControl", ">>>> Max_data = " + maxdata + " / Max_Position = " + Max_Position);
                    }
                }
                if(peakcnt > 1){
                    Log.d("SpectrumControl", ">>>> peak_position[peakcnt-2] = " + peak_position[peakcnt-2]);
                }
                // The marker service is told only when the marker moves; isMarkerPosition is
                // written either way.
                if(Max_Position != cur_position){
                    Log.d("SpectrumControl", ">>>> Max_Position = " + Max_Position);
                    mService.setActiveMarkerXvalue(activeMarkerNo, Max_Position);
                }else{
                    Log.d("SpectrumControl", ">>>> Last_Position = " + Max_Position);

                }
                isMarkerPosition[activeMarkerNo] = Max_Position;
                break;

            case 3 :
                // Defaults to the first peak. With no peaks recorded, this reads 0 from the
                // freshly allocated array.
                Max_Position = peak_position[0];
                for (int i = 0; i < peakcnt; i++) {
                    if(peak_position[i] < cur_position && maxdata < peak_data[i]){
                        maxdata = peak_data[i];
                        Max_Position = peak_position[i];
                    }
                }
                if(Max_Position != cur_position){
                    Log.d("SpectrumControl", ">>>> Max_Position = " + Max_Position);
                    mService.setActiveMarkerXvalue(activeMarkerNo, Max_Position);
                }else{
                    Log.d("SpectrumControl", ">>>> First_Position = " + Max_Position);
                }
                isMarkerPosition[activeMarkerNo] = Max_Position;
                break;

            case 4 :
                // Ceiling for the search. This picks the lowest of the local peaks, not the lowest
                // sample of the trace.
                double mindata = 1000;
                for (int i = 0; i < peakcnt; i++) {
                    if(mindata > peak_data[i]){
                        mindata = peak_data[i];
                        Min_Position = peak_position[i];
                    }
                }
                Log.d("SpectrumControl", ">>>> Min_Position = " + Min_Position);
                mService.setActiveMarkerXvalue(activeMarkerNo, Min_Position);
                isMarkerPosition[activeMarkerNo] = Min_Position;
                break;
        }
    }

    public boolean[] isMarkerEnable;
    public int selectedMarker;
    public int priv_marker, down_marker;
    public boolean isselectedMarker;
    private RelativeLayout.LayoutParams rl_marker_popup_layparam;

    public void markerAllOff(){
        Log.d("SpectrumControl", "markerAllOff~");
        // Resets all six markers, and position 250 is set even for disabled ones. After the loop
        // the active marker is 7 and the count is 0.
        for(int i = 0; i < 6; i++){
            priv_marker = i;
            Log.d("SpectrumControl", "isMarkerEnable[" + priv_marker + "] = " + isMarkerEnable[priv_marker]);
            isMarkerPosition[priv_marker] = 250;
            if(isMarkerEnable[priv_marker] == true){

                // The listener is empty, so the off look is applied right away rather than when
                // the animation ends.
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_marker);
                animation.setAnimationListener(new Animation.AnimationListener() {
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
                rl_marker_m[priv_marker].startAnimation(animation);
                rl_marker_m[priv_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
                tv_marker_m[priv_marker].setTextColor(Color.parseColor("#30FFFFFF"));
                tv_marker_m_t[priv_marker].setVisibility(View.GONE);
                isMarkerActive[priv_marker] = false;
                isMarkerEnable[priv_marker] = false;
                isMarkerAlwaysPeak[priv_marker] = false;
                Log.d("onFling", "markerAllOff > setMarkerAlwaysP false activeMarkerNo = " + activeMarkerNo);
                mService.setMarkerAlwaysP(priv_marker, false);
                // Trace argument 3 is passed whenever a marker is disabled.
                mService.setMarkerEnable(priv_marker, false, 3);
                rl_specCtl_info_marker[priv_marker].setVisibility(View.GONE);
                rl_specCtl_info_marker[priv_marker].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_on);
            }
            mService.setActiveMarker(7);
            activeMarkerNo= 7;
            activeMarkerCnt = 0;
        }
    }

    public  void  OnmarkerEnable(int my) {
        rl_marker_popup.setVisibility(View.GONE);
        disableMarkerReady();
        selectedMarker = my;
        Log.d("onFling", "OnmarkerEnable > selectedMarker = " + selectedMarker);
        Log.d("SpectrumControl", "isMarkerEnable[0] = " + isMarkerEnable[0] + " / my = " + my);
        Log.d("SpectrumControl", "isMarkerEnable[1] = " + isMarkerEnable[1] + " / my = " + my);
        Log.d("SpectrumControl", "isMarkerEnable[2] = " + isMarkerEnable[2] + " / my = " + my);
        Log.d("SpectrumControl", "isMarkerEnable[3] = " + isMarkerEnable[3] + " / my = " + my);
        Log.d("SpectrumControl", "isMarkerEnable[4] = " + isMarkerEnable[4] + " / my = " + my);
        Log.d("SpectrumControl", "isMarkerEnable[5] = " + isMarkerEnable[5] + " / my = " + my);
        if(isMarkerEnable[my] == true){
            Animation animation;
            Log.d("onFling", "ENABLE > OFF!!  no = " + my);
            if(isMarkerActive[my] == true){

                isMarkerActive[my] = false;
                // The count is lowered only for a marker that was active; an enabled but inactive
                // marker just loses its enabled state.
                activeMarkerCnt--;

                Log.d("onFling", "activeMarkerCnt--  = " + activeMarkerCnt);
                down_marker = my;

                animation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_marker);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    // down_marker is read when the animation ends, so this styles the marker
                    // stored in the field at that time.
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
                rl_marker_m[down_marker].startAnimation(animation);

            }
            rl_marker_m[my].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
            tv_marker_m[my].setTextColor(Color.parseColor("#30FFFFFF"));
            tv_marker_m_t[my].setVisibility(View.GONE);

            isMarkerEnable[my] = false;
            isMarkerAlwaysPeak[my] = false;
            Log.d("onFling", "OnmarkerEnable > setMarkerAlwaysP false my = " + my);
            mService.setMarkerAlwaysP(my, false);
            // When the last active marker is gone, goFirstMarkerActive(7) decides the next active
            // one. A false result leaves 7, meaning none.
            if(activeMarkerCnt == 0) {
                if(goFirstMarkerActive(7) == false){
                    activeMarkerNo = 7;
                }
                checkNSetAlwaysPeakOnMarkerview();
            }
            mService.setMarkerEnable(my, false, 3);

            rl_specCtl_info_marker[my].setVisibility(View.GONE);

        }else{
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int left_margin = 0;
            double metric_density = metrics.density;
            if(metric_density == 2.0){
                left_margin = 48;
            }else if(metric_density == 2.25){
                left_margin = 156;
            }
            // Density 2.0 gives 48 × 2 = 96 px, density 2.25 gives 156 × 2.25 = 351 px, and any
            // other density gives 0. Each marker slot then shifts the popup 188 px, so marker 2 at
            // density 2.0 sits at 96 + 376 = 472 px.
            left_margin = Math.round(left_margin * metrics.density);
            Log.d("SpectrumControl", "OnmarkerEnable left margin value = " + left_margin + " / " + metrics.density + " / " + my);
            rl_marker_popup_layparam.leftMargin = left_margin + (my*188);
            rl_marker_popup.setLayoutParams(rl_marker_popup_layparam);


            int cnt_trace = 0;
            if(mCW_graph == true){
                cnt_trace++;
                tv_marker_popup_cw.setTextColor(Color.parseColor("#FFFFFFFF"));
                iv_marker_popup_cw.setEnabled(true);
            }else{
                tv_marker_popup_cw.setTextColor(Color.parseColor("#30FFFFFF"));
                iv_marker_popup_cw.setEnabled(false);
            }
            if(mMin_graph == true){
                cnt_trace++;
                tv_marker_popup_min.setTextColor(Color.parseColor("#FFFFFFFF"));
                iv_marker_popup_min.setEnabled(true);
            }else{
                tv_marker_popup_min.setTextColor(Color.parseColor("#30FFFFFF"));
                iv_marker_popup_min.setEnabled(false);
            }
            if(mMax_graph == true){
                cnt_trace++;
                tv_marker_popup_max.setTextColor(Color.parseColor("#FFFFFFFF"));
                iv_marker_popup_max.setEnabled(true);
            }else{
                tv_marker_popup_max.setTextColor(Color.parseColor("#30FFFFFF"));
                iv_marker_popup_max.setEnabled(false);
            }
            // One trace shown: the marker is enabled on it directly. Several: the picker is shown
            // and the marker gets the "ready" look, which disableMarkerReady can revert. None:
            // nothing happens.
            switch (cnt_trace){
                case 0 :
                    break;
                case 1 :
                    if(mCW_graph == true){
                        enableMarker(selectedMarker, 0);
                    }else if(mMin_graph == true){
                        enableMarker(selectedMarker, 1);
                    }else if(mMax_graph == true){
                        enableMarker(selectedMarker, 2);
                    }
                    break;
                default:
                    rl_marker_popup.setVisibility(View.VISIBLE);
                    rl_marker_m[my].setBackgroundResource(R.drawable.map_spectrum_control_marker_ready);
                    isselectedMarker = true;
                    break;
            }
        }

    }

    /**
     * Undoes the "ready" look that OnmarkerEnable leaves when several traces were offered.
     */
    public void disableMarkerReady(){
        if(isselectedMarker == true){
            rl_marker_m[selectedMarker].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
            isselectedMarker = false;
        }
    }

    public void enableMarker(int my, int traceno){
        Log.d("onFling", "ENABLE > ON!!  no = " + my);
        disableMarkerReady();
        rl_marker_m[my].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
        tv_marker_m[my].setTextColor(Color.parseColor("#FF500778"));
        tv_marker_m_t[my].setVisibility(View.VISIBLE);

        switch (traceno){
            case 0 :
                tv_marker_m_t[my].setText(TRACE_CW);
                break;
            case 1 :
                tv_marker_m_t[my].setText(TRACE_MIN);
                break;
            case 2 :
                tv_marker_m_t[my].setText(TRACE_MAX);
                break;
        }
        isMarkerEnable[my] = true;
        isMarkerOnGraph[my] = traceno;
        mService.setMarkerEnable(my, true, traceno);
        rl_specCtl_info_marker[my].setVisibility(View.VISIBLE);
        // The position resets to 250 on every enable.
        isMarkerPosition[my] = 250;
        if(activeMarkerCnt == 0) {// no marker active yet: make this one the active marker
            onmSwipeUp(my);
        }

        rl_marker_popup.setVisibility(View.GONE);
    }

    String TRACE_CW;
    String TRACE_MIN;
    String TRACE_MAX;

    public boolean isMarkerActive[];
    public int activeMarkerNo, activeMarkerCnt;
    public boolean[] isMarkerAlwaysPeak;
    public int isMarkerPosition[];
    public int isMarkerOnGraph[];

    RelativeLayout rl_marker_m[];
    TextView tv_marker_m[];
    TextView tv_marker_m_t[];
    RelativeLayout rl_specCtl_info_marker[];
    RelativeLayout rl_marker_popup;
    private ChartService_spectrum_control mService;
    private boolean mCW_graph = true;
    ImageView iv_marker_popup_cw, iv_marker_popup_min, iv_marker_popup_max, iv_peak_always;
    TextView tv_marker_popup_cw, tv_marker_popup_min, tv_marker_popup_max;
    private boolean mMin_graph = false, mMax_graph = false;
    Trace tracedata_forMarker;

    /**
     * Takes down at most one marker: the first active one other than num, then returns. Box
     * backgrounds are reset for each index other than num up to and including that one.
     */
    public void downothers(int num){
        for(int i = 0; i < 6; i++){
            if(i != num) {
                priv_marker = i;
                rl_specCtl_info_marker[priv_marker].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_on);
                if(isMarkerActive[priv_marker] == true) {

                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_marker);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        // The listener reads the priv_marker field when the animation ends, not
                        // when it starts, so it acts on whatever index the field holds then.
                        // activeMarkerCnt is lowered only at that point, so the log below still
                        // shows the count before the decrement.
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            rl_marker_m[priv_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                            tv_marker_m[priv_marker].setTextColor(Color.parseColor("#FF500778"));
                            tv_marker_m_t[priv_marker].setVisibility(View.VISIBLE);

                            isMarkerActive[priv_marker] = false;
                            activeMarkerCnt--;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                        rl_marker_m[priv_marker].startAnimation(animation);

                    Log.d("onFling", "activeMarkerCnt--  = " + activeMarkerCnt);
                    return;
                }
            }
        }
    }

    public void checkNSetAlwaysPeakOnMarkerview() {
        Log.d("SpectrumControl", "checkNSetAlwaysPeakOnMarkerview  > activeMarkerNo = " + activeMarkerNo);
        // 7 means no active marker, so it is not used as an index.
        if(activeMarkerNo == 7){
            return;
        }else{
            Log.d("SpectrumControl", "isMarkerAlwaysPeak  > activeMarkerNo = " + isMarkerAlwaysPeak[activeMarkerNo]);
        }
    }
}
