/*
 * Drives six chart markers, each of which can be off, on (enabled) or active, and keeps the flag
 * arrays, activeMarkerCnt and activeMarkerNo in step with the marker views and with mService.
 * Swiping a marker up makes it active and lowers another active marker; swiping down or turning a
 * marker off hands activity to the first other enabled marker through goFirstMarkerActive. Every
 * state change updates the flags and mService at once, but the final view styling is applied only
 * when a slide animation ends. peakSearch reads the active marker's trace, collects its local
 * maxima and moves that marker to a peak or to the minimum chosen by a command code.
 */
package soltetec.viavi.com.eagleeye.History;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import java.util.ArrayList;
import java.util.List;
import soltetec.viavi.com.eagleeye.GoTest.Trace;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_history;
import soltetec.viavi.com.eagleeye.R;

public class HistoryActivity_SpectrumClearance extends FragmentActivity implements GoogleMap.OnMarkerClickListener {

    private String TAG = "HistoryActivity_SC";

    /**
     * Label text put on a marker's trace label when the marker is bound to trace 0.
     */
    String TRACE_CW;
    RelativeLayout rl_marker_popup;
    ImageView iv_marker_popup_cw;
    TextView tv_marker_popup_cw;
    private RelativeLayout.LayoutParams rl_marker_popup_layparam;

    public boolean[] isMarkerEnable;   //marker off / on
    public boolean[] isMarkerActive;   //marker 선택 (가로)
    public boolean[] isMarkerAlwaysPeak; //marker always peak

    /**
     * Set by OnmarkerEnable and passed on to enableMarker or disableMarker.
     */
    public int selectedMarker;  //사용자 선택 marker (팝업에서 선택한거)
    /**
     * 7 lies outside the marker range 0..5 and marks that no marker is active; peakSearch does
     * nothing while it holds.
     */
    public int activeMarkerNo; //active marker no (마지막 선택)
    /**
     * Falling to zero makes onmSwipeDown, OnmarkerEnable and enableMarker promote another marker.
     */
    public int activeMarkerCnt; //active 최대 1
    /**
     * Last index visited by downothers; when it lowers a marker this equals the lowered index.
     */
    public int priv_marker;
    RelativeLayout[] rl_marker_m;
    RelativeLayout[] rl_specCtl_info_marker;
    /**
     * The animation listeners read up_marker and down_marker when the animation ends,
     * not when it starts. A newer swipe before then changes which marker gets styled.
     */
    public int up_marker;
    public int down_marker;
    public boolean isselectedMarker;
    /**
     * Trace index each marker is bound to, as passed to mService.setMarkerEnable.
     */
    public int[] isMarkerOnGraph;
    /**
     * Chart x index per marker: reset to 250 by enableMarker and disableMarker, and overwritten by
     * peakSearch.
     */
    public int[] isMarkerPosition;

    TextView[] tv_marker_m;
    TextView[] tv_marker_m_t;
    
    /**
     * When false no trace is counted in OnmarkerEnable, so turning a marker on leaves it off.
     */
    private boolean mCW_graph;
    /**
     * Receives Max_Position at the end of peakSearch; for cmd 4 or an unknown cmd this is 0.
     */
    int m_PeakPosition;
    private ChartService_history mService;
    /**
     * Only data source peakSearch has, and only for trace 0.
     */
    Trace tracedata_forMarker;


    /**
     * Activates an enabled, inactive marker: flags and mService change now, the marker's own
     * styling and a second refresh follow when its slide-up animation ends.
     */
    public void onmSwipeUp (int markerNo) {
        Log.d("onFling", "UP!!  no = "+markerNo );
        //맨 아래인 경우 또는 이미 눌러진 경우 무시
        if(!isMarkerEnable[markerNo] || isMarkerActive[markerNo]) {
            Log.d("onFling", "onSwipeUp = "+markerNo+" isMarkerEnable is = "+isMarkerEnable[markerNo]+" / isMarkerActive = "+isMarkerActive[markerNo]);
            return;
        }
        // Default x index, applied only when marker 0 goes up.
        int active_position = 250;
        isMarkerActive[markerNo] = true;
        // The count rises before downothers, which subtracts the lowered marker at once.
        activeMarkerCnt++;
        activeMarkerNo = markerNo;

        Log.d("onFling", "onSwipeUp activeMarkerCnt++  = "+activeMarkerCnt);
        Log.d("onFling", "onSwipeUp activeMarkerNo  = "+activeMarkerNo);

        up_marker = markerNo;
        // Must follow the increment above; downothers lowers any other active marker and takes it
        // off the count, so one swipe nets a single active marker.
        downothers(up_marker);
        mService.setActiveMarker(up_marker);

        // downothers has just set other markers' info boxes to the plain on style; this one gets
        // the active style.
        rl_specCtl_info_marker[markerNo].setVisibility(View.VISIBLE);
        rl_specCtl_info_marker[up_marker].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_active);

        Animation mAni_right = AnimationUtils.loadAnimation(this, R.anim.slide_top_marker);
        mAni_right.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rl_marker_m[up_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_active);
                tv_marker_m[up_marker] .setTextColor(Color.parseColor("#FFFFFFFF"));
                tv_marker_m_t[up_marker].setVisibility(View.VISIBLE);

                // The active color and info text are redone once the marker has finished sliding,
                // then the chart is redrawn.
                mService.updateActiveMarkerColor();

                updateMarkerInfoTxt();
                mService.refreshChart(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rl_marker_m[up_marker].startAnimation(mAni_right);

        if(markerNo == 0 ) {
            mService.setActiveMarkerXvalue(markerNo, (int) active_position);
        }
        updateMarkerInfoTxt();

        // The chart is refreshed now and again when the animation ends.
        mService.refreshChart(true);
    }


    /**
     * Lowers an active, enabled marker back to the on state; if it was the last active one,
     * another enabled marker goes up first.
     */
    public void onmSwipeDown (int markerNo) {
        Log.d("onFling", "Down!!  no = "+markerNo );
        //맨 아래인 경우 또는 이미 눌러진 경우 무시
        if(!isMarkerEnable[markerNo] || !isMarkerActive[markerNo]) {
            Log.d("onFling", markerNo+" isMarkerEnable is = "+isMarkerEnable[markerNo]+" / isMarkerActive = "+isMarkerActive[markerNo]);
            return;
        }
        isMarkerActive[markerNo] = false;
        activeMarkerCnt--;

        Log.d("onFling", "activeMarkerCnt--  = "+activeMarkerCnt);
        // Runs before down_marker is set; onmSwipeUp does not touch down_marker, so the listener
        // below still styles this marker. With no other enabled marker the count stays 0.
        if(activeMarkerCnt==0) {
            goFirstMarkerActive(markerNo);
        }

        down_marker = markerNo;

        Animation mAni_right = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_marker);
        mAni_right.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // On style: enabled but not active.
                rl_marker_m[down_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                tv_marker_m[down_marker] .setTextColor(Color.parseColor("#FF500778"));
                tv_marker_m_t[down_marker].setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rl_marker_m[down_marker].startAnimation(mAni_right);
    }

    /**
     * Sends the lowest enabled index other than markerNo up and reports whether one was found;
     * e.g. enabled {0,3} with markerNo 0 activates 3. Passing 7 excludes no index.
     */
    public boolean goFirstMarkerActive (int markerNo) {
        for(int i=0;i<6;i++) {
            if( i!=markerNo && isMarkerEnable[i] ) {
                onmSwipeUp(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the active marker by cmd: 0 highest peak, 1 highest peak below the current level, 2
     * highest peak to the right, 3 highest peak to the left, 4 lowest point.
     */
    public void peakSearch(int cmd){

        if(activeMarkerCnt==0) {
            return;
        }
        if(activeMarkerNo==7) {
            return;
        }

        int tra_w = 0;

        tra_w = mService.getTraceno(activeMarkerNo);

        Log.d(TAG, ">>> peakSearch >  activeMarkerNo = "+activeMarkerNo);
        Log.d(TAG, ">>> peakSearch >  trace no = "+ tra_w);

        List tracedata = new ArrayList<>();

        try {

            // Only trace 0 has a source; any other trace leaves the list empty, so get(0) below
            // throws and the method returns.
            switch (tra_w) {

                case 0:
                    tracedata = tracedata_forMarker.getTdata();
                    break;
            }
        }
        catch(Exception e) {
            Log.e(TAG, e.toString());
            return ;
        }

        Log.d("onFling", "peakSearch > setMarkerAlwaysP false activeMarkerNo = " + activeMarkerNo);
        // Max_data and Min_data start at -1000 and 1000, so a peak at or below -1000 is never
        // picked and, with no qualifying peak, Max_Position stays 0.
        double Max_data = -1000, Min_data = 1000, cur_data = 0, privdata = 0;
        int Max_Position = 0, Last_Position = 0, Min_Position = 0, First_Position = 0, cur_position = 0;
        int[] peak_position = new int[501];
        double[] peak_data = new double[501];
        double[] currdata = new double[501];
        int peakcnt = 0;

        double data = 0;
        boolean isUp = false;

        try {
            // Stops when the first point is missing or not numeric.
            Double.parseDouble(tracedata.get(0).toString());
        } catch (Exception e) {
            return;
        }

        try {

            // cur_position and cur_data are what cmd 1 to 3 compare against.
            cur_position = mService.getActiveMarkerXvalue(activeMarkerNo);
            Log.d(TAG, ">>>> cur_position = " + cur_position);
            cur_data = Double.parseDouble(tracedata.get(cur_position).toString());
            Log.d(TAG, ">>>> cur_data = " + cur_data);
            privdata = Double.parseDouble(tracedata.get(0).toString());
            Log.d(TAG, ">>>> privdata = " + privdata);


        } catch (Exception e) {
            e.getStackTrace();
            return;
        }


        // Records local maxima. For values 1,3,2,5,5,4: i=1 rises, i=2 falls so index 1 (3) is a
        // peak, i=3 rises, i=4 is equal so index 3 (5) is a peak; peaks are (1,3) and (3,5).
        for (int i = 1; i < tracedata.size(); i++) {
            try {
                data = Double.parseDouble(tracedata.get(i).toString());
                currdata[i] = Double.parseDouble(tracedata.get(i).toString());

                // If point 0 is above point 1, isUp is set here and the else branch just below
                // records index 0 as a peak.
                if (i == 1 && privdata > data) {
                    isUp = true;
                }

                if (privdata < data) {
                    isUp = true;


                    if(i == (tracedata.size()-1)) {
                        // still rising at the last point: the last point counts as a peak
                        peak_position[peakcnt] = i;
                        peak_data[peakcnt] = data;
                        peakcnt++;
                    }
                } else if (isUp) {

                    // An equal value also ends a rise, so a flat top is recorded at its first
                    // point.
                    peak_position[peakcnt] = i-1;
                    peak_data[peakcnt] = privdata;
                    peakcnt++;
                    isUp = false;
                }


                // Updated only after the parse above succeeds; a point that fails is logged and
                // skipped, and the previous value carries over.
                privdata = Double.parseDouble(tracedata.get(i).toString());
            }
            catch (Exception e)
            {
                Log.d(TAG, " > "+e.toString());
                e.printStackTrace();
            }

        }

        Log.d(TAG, ">>>> peak Count = " + peakcnt);

        switch (cmd) {
            case 0:
                // With no peaks the marker goes to position 0.
                for(int i=0;i<peakcnt;i++) {
                    if(Max_data < peak_data[i]) {
                        Max_data = peak_data[i];
                        Max_Position = peak_position[i];
                    }
                }
                Log.d(TAG, ">>>> Max_Position = " + Max_Position);
                mService.setActiveMarkerXvalue(activeMarkerNo, (int) Max_Position);
                isMarkerPosition[activeMarkerNo] = Max_Position;
                break;

            case 1:
                // Peaks at or above the current level, including the marker's own, are skipped;
                // peaks (1,3),(3,5),(7,4) with cur_data 5 move the marker to 7.
                for (int i = 0; i < peakcnt; i++) {
                    if (peak_data[i] >= cur_data) {
                        continue;
                    }
                    if (Max_data < peak_data[i]) {
                        Max_data = peak_data[i];
                        Max_Position = peak_position[i];
                    }
                }
                Log.d(TAG, ">>>> Max_Position = " + Max_Position);
                mService.setActiveMarkerXvalue(activeMarkerNo, (int) Max_Position);
                isMarkerPosition[activeMarkerNo] = Max_Position;
                break;

            case 2:
                // Defaults to the last peak, or to the current position when there are none. It
                // picks the highest peak to the right, not the nearest: peaks (1,3),(3,5),(7,4)
                // with cur_position 2 give 3.
                Last_Position = peakcnt > 0 ? peak_position[peakcnt - 1] : cur_position;
                Max_Position = Last_Position;
                for (int i = 0; i < peakcnt; i++) {
                    if (peak_position[i] > cur_position) {
                        //next arrow hunt
                        if (Max_data < peak_data[i]) {
                            Max_data = peak_data[i];
                            Max_Position = peak_position[i];
                        }
                        Log.d(TAG, ">>>> Max_data = " + Max_data + " / Max_Position = " + Max_Position);
                    }
                }
                if (peakcnt >= 2) {
                    Log.d(TAG, ">>>> peak_position[peakcnt-2] = " + peak_position[peakcnt - 2]);
                }
                // When the choice equals the current position nothing is sent to mService, but
                // isMarkerPosition is still written.
                if (Max_Position != cur_position) {
                    Log.d(TAG, ">>>> Max_Position = " + Max_Position);
                    mService.setActiveMarkerXvalue(activeMarkerNo, (int)Max_Position);
                } else {
                    Log.d(TAG, ">>>> Last_Position = " + Max_Position);
                }
                isMarkerPosition[activeMarkerNo] = Max_Position;
                break;

            case 3:
                // With no peaks, peak_position[0] still holds its default 0.
                First_Position = peak_position[0];
                Max_Position = First_Position;
                for (int i = 0; i < peakcnt; i++) {
                    if (peak_position[i] < cur_position) {
                        if (Max_data < peak_data[i]) {
                            Max_data = peak_data[i];
                            Max_Position = peak_position[i];
                        }
                    }
                }
                if (Max_Position != cur_position) {
                    Log.d(TAG, ">>>> Max_Position = " + Max_Position);
                    mService.setActiveMarkerXvalue(activeMarkerNo, (int)Max_Position);
                } else {
                    Log.d(TAG, ">>>> First_Position = " + Max_Position);
                }
                isMarkerPosition[activeMarkerNo] = Max_Position;
                break;


            case 4:
                Log.d(TAG, "peakcnt = " + peakcnt);
                // Scans every point for the minimum; Max_Position is untouched, so m_PeakPosition
                // becomes 0 after this case.
                for (int i = 0; i < tracedata.size(); i++){
                    if (Min_data > currdata[i]) {
                        Min_data = currdata[i];
                        Min_Position = i;
                    }
                }

                Log.d(TAG, ">>>> Min_data = " + Min_data + " / Min_Position = " + Min_Position);
                mService.setActiveMarkerXvalue(activeMarkerNo, (int)Min_Position);
                isMarkerPosition[activeMarkerNo] = Min_Position;
                break;
        }

        m_PeakPosition = Max_Position;

    }

    /**
     * Toggles a marker: an enabled one is turned off at once, a disabled one is positioned for the
     * trace popup and either enabled straight away or shown the popup.
     */
    public void OnmarkerEnable(int markerNo) {

        rl_marker_popup.setVisibility(View.GONE);
        disableMarkerReady();

        selectedMarker = markerNo;
        Log.d("onFling", "OnmarkerEnable > selectedMarker = "+selectedMarker);

        if( isMarkerEnable[markerNo]) {
            //turn off
            Log.d("onFling", "OnmarkerEnable (>> off)  no = "+markerNo);
            // The slide-down listener applies the off style when it ends, after the immediate
            // styling below.
            if(isMarkerActive[markerNo]) {
                isMarkerActive[markerNo] = false;
                activeMarkerCnt--;
                Log.d("onFling", "activeMarkerCnt--  = " + activeMarkerCnt);
                down_marker = markerNo;

                Animation mAni_right = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_marker);
                mAni_right.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rl_marker_m[down_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
                        tv_marker_m[down_marker] .setTextColor(Color.parseColor("#30FFFFFF"));
                        tv_marker_m_t[down_marker].setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                rl_marker_m[down_marker].startAnimation(mAni_right);
            }
            rl_marker_m[markerNo].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
            tv_marker_m[markerNo] .setTextColor(Color.parseColor("#30FFFFFF"));
            tv_marker_m_t[markerNo].setVisibility(View.GONE);
            isMarkerEnable[markerNo] = false;
            isMarkerAlwaysPeak[markerNo] = false;

            // 7 excludes no index, and this marker is already disabled, so only another enabled
            // marker can go up; if none exists the no-marker value is stored.
            if(activeMarkerCnt==0) {
                //첫번째 active
                if(!goFirstMarkerActive(7)) {
                    activeMarkerNo = 7;
                }
            }
            mService.setMarkerEnable(markerNo, false, 0);

            // Repeats the off styling, labels the marker with TRACE_CW and resets its position to
            // 250; its own onmSwipeUp call is rejected because the marker is no longer enabled.
            disableMarker(selectedMarker, 0);

            rl_specCtl_info_marker[markerNo].setVisibility(View.GONE);
            mService.refreshChart(true);
            return;
        }

        //turn on
        int tracecnt = 0;
        int x_margin1 = 0;
        DisplayMetrics dm;

// global ready
        dm = getResources().getDisplayMetrics();
        float density = dm.density;

        // Base margins exist for densities 2.0 and 2.25 only; any other density leaves 0.
        if(density == 2.0) {
            x_margin1 = 48;
        }
        else if(density == 2.25) {
            x_margin1 = 156;
        }

        // Scales to pixels: 48 at density 2.0 becomes 96, 156 at 2.25 becomes 351.
        x_margin1 = Math.round(x_margin1 * density);

// pop up
        int marginTemp = markerNo * 188 + 96;

        // Replaces the value just computed; marker 2 at density 2.0 gets 2*188+96 = 472 pixels.
        marginTemp = markerNo * 188 + x_margin1;
        rl_marker_popup_layparam.leftMargin = marginTemp;
        rl_marker_popup.setLayoutParams(rl_marker_popup_layparam);

        // Counts the traces a marker can bind to; only the CW trace is checked.
        if(mCW_graph) {
            tracecnt++;
            tv_marker_popup_cw.setTextColor(Color.parseColor("#FFFFFFFF"));
            iv_marker_popup_cw.setEnabled(true);
        }
        else {
            tv_marker_popup_cw.setTextColor(Color.parseColor("#30FFFFFF"));
            iv_marker_popup_cw.setEnabled(false);
        }

        Log.d("onFling", "OnmarkerEnable (>> on)  no = "+markerNo+" / cnt = "+tracecnt);
        // No trace leaves the marker off, one trace enables it directly on trace 0, two or more
        // show the popup with the marker in its ready style.
        switch (tracecnt) {
            case 0:
                break;
            case 1:
                if(mCW_graph) {
                    enableMarker(selectedMarker, 0);
                }
                break;
            default:
                // several traces: 팝업 띄어줌
                rl_marker_popup.setVisibility(View.VISIBLE);
                rl_marker_m[markerNo].setBackgroundResource(R.drawable.map_spectrum_control_marker_ready);
                isselectedMarker = true;
                break;
        }
        mService.refreshChart(true);
    }

    public void disableMarkerReady() {
    }

    /**
     * Binds a marker to a trace and shows it in the on style; if no marker is active it also
     * becomes the active one.
     */
    public void enableMarker(int markerNo, int trace) {

        Log.d("onFling", "enableMarker > ON!!  no = "+markerNo);

        disableMarkerReady();

        rl_marker_m[markerNo].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
        tv_marker_m[markerNo].setTextColor(Color.parseColor("#FF500778"));
        tv_marker_m_t[markerNo].setVisibility(View.VISIBLE);
        switch (trace) {
            case 0:
                tv_marker_m_t[markerNo].setText(TRACE_CW);
                break;

            default:
                break;
        }

        isMarkerEnable[markerNo] = true;
        isMarkerOnGraph[markerNo] = trace;
        mService.setMarkerEnable(markerNo, true, trace);

        rl_specCtl_info_marker[markerNo].setVisibility(View.VISIBLE);
        // Every newly enabled marker starts at x index 250.
        isMarkerPosition[markerNo] = 250;
        if(activeMarkerCnt==0) {
            // onmSwipeUp sets marker 0's chart x value to 250 as well.
            onmSwipeUp(markerNo);
        }
        mService.updateChartwithMarker( isMarkerPosition[markerNo]);
        updateMarkerInfoTxt();

        rl_marker_popup.setVisibility(View.GONE);
    }


    /**
     * Shown code always passes trace 0. Unlike the turn-off branch above it leaves the trace label
     * visible, carrying TRACE_CW for trace 0.
     */
    public void disableMarker(int markerNo, int trace) {

        Log.d("onFling", "disable enableMarker > OFF!!  no = "+markerNo+" cnt = "+activeMarkerCnt);
        disableMarkerReady();
        rl_marker_m[markerNo].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
        tv_marker_m[markerNo].setTextColor(Color.parseColor("#30FFFFFF"));
        tv_marker_m_t[markerNo].setVisibility(View.VISIBLE);
        switch (trace) {
            case 0:
                tv_marker_m_t[markerNo].setText(TRACE_CW);
                break;

            default:
                break;
        }

        isMarkerEnable[markerNo] = false;
        isMarkerOnGraph[markerNo] = trace;
        mService.setMarkerEnable(markerNo, false, trace);

        rl_specCtl_info_marker[markerNo].setVisibility(View.GONE);
        isMarkerPosition[markerNo] = 250;



        // isMarkerEnable was cleared above, so onmSwipeUp's guard returns for this marker.
        if(activeMarkerCnt==0) {
            onmSwipeUp(markerNo);
        }
        mService.clearMarker( markerNo);
        mService.refreshChart(true);

        rl_marker_popup.setVisibility(View.GONE);
    }


    /**
     * Lowers the first active marker other than up, then returns. This assumes at most one other
     * marker is active. Its flag and the count change at once; its styling waits for the animation.
     */
    public void downothers(int up) {

        // Each other index up to the lowered one gets the plain on info box; indices after it are
        // not restyled because of the early return.
        for(int i=0;i<6;i++) {

            if(i!=up) {
                priv_marker = i;

                rl_specCtl_info_marker[i].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_on);

                if(isMarkerActive[i]) {
                    // A final local rather than a shared field, so later swipes cannot change
                    // which marker this listener styles.
                    final int lowered = i;
                    isMarkerActive[lowered] = false;
                    activeMarkerCnt--;
                    Animation mAni_right = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_marker);
                    mAni_right.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            rl_marker_m[lowered].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                            tv_marker_m[lowered] .setTextColor(Color.parseColor("#FF500778"));
                            tv_marker_m_t[lowered].setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    rl_marker_m[priv_marker].startAnimation(mAni_right);
                    Log.d("onFling", "activeMarkerCnt--  = " + activeMarkerCnt);

                    return;
                }

            }

        }
    }

    /**
     * Returning false leaves the map's default marker-click handling in place.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

}
