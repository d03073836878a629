package soltetec.viavi.com.eagleeye.legacy.History;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.maps.GoogleMap;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_history;

/**
 * Marker, peak search and numeric keypad handling for the spectrum clearance history chart. Marker
 * state is kept in parallel arrays indexed by marker number.
 */
public class HistoryActivity_SpectrumClearance extends FragmentActivity implements
        GoogleMap.OnMarkerClickListener {
    private String TAG = "HistoryActivity_SC";

    private ChartService_history mService;

    // ui
    private ViewFlipper btmFlipper;
    private RelativeLayout.LayoutParams rl_marker_popup_layparam;
    RelativeLayout rl_marker_popup;
    ImageView iv_marker_popup_cw;
    TextView tv_marker_popup_cw;
    // marker status

    public int activeMarkerCnt;
    /**
     * 7 means no marker is active.
     */
    public int activeMarkerNo;
    public int priv_marker;
    public int down_marker;
    public boolean isselectedMarker;

    public int selectedMarker;// for on/off


    RelativeLayout[] rl_marker_m;
    RelativeLayout[] rl_specCtl_info_marker;
    TextView[] tv_marker_m;
    TextView[] tv_marker_m_t;
    public boolean[] isMarkerEnable;
    public boolean[] isMarkerActive;
    public boolean[] isMarkerAlwaysPeak;
    public int[] isMarkerPosition;
    public int[] isMarkerOnGraph;


    // keypad
    TextView tv_keypad_unit, tv_keypad_value, tv_keypad_title;
    ImageView iv_keypad_hz, iv_keypad_khz, iv_keypad_mhz, iv_keypad_ghz, iv_keypad_minus, iv_keypad_dot;
    // samples
    Trace tracedata_forMarker; // = spectrum array

    String TRACE_CW;
    private boolean mCW_graph;

    int m_PeakPosition;

    public int keypayCallViewno, keypayType;

    public boolean keypayisFirstShow;
    public String keypadTitle;
    /**
     * Peak search
     * @param type 0: max, 1: next lower peak, 2: right, 3: left, 4: min
     */
    public void peakSearch(int type) {
        if (activeMarkerCnt == 0)
            return;
        // 7 means no marker is active.
        if (this.activeMarkerNo == 7)
            return;

        int trace_no = mService.getTraceno(this.activeMarkerNo);
        Log.d(TAG, ">>> peakSearch >  activeMarkerNo = " + this.activeMarkerNo);
        Log.d(TAG, ">>> peakSearch >  trace no = " + trace_no);

        List<?> datas = new ArrayList<String>();
        if (trace_no == 0) {

            try {
                datas = tracedata_forMarker.getTdata();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                return;
            }
        }

        Log.d("onFling", "peakSearch > setMarkerAlwaysP false activeMarkerNo = " + this.activeMarkerNo);

        int Max_Position = 0;
        // Buffers are sized for a 501-point trace, indices 0 to 500. The index 250 used elsewhere
        // is its center.
        int peak_position[] = new int[501];
        double peak_data[] = new double[501];
        double tdata[] = new double[501];
        int peakcnt = 0;
        double Max_data = -1000;
        double Min_data = 1000;
        int isFirst = 0;


        double curData = 0 , privdata = 0;
        int cur_position = 0;
        // An empty list or a non-numeric first sample ends the search without moving the marker.
        // Only trace 0 loads data, so a marker on any other trace always returns here.
        try {
            // make sure the trace holds numeric data
            Double.parseDouble(datas.get(0).toString());
            Double.parseDouble(datas.get(0).toString());
        }catch(Exception e){
            return;
        }
        try {
            // The marker's current index and level. The left, right and next-lower searches
            // compare against these.
            cur_position = mService.getActiveMarkerXvalue(this.activeMarkerNo);
            Log.d(TAG, ">>>> cur_position = " + cur_position);
            curData = Double.parseDouble(datas.get(cur_position).toString());
            Log.d(TAG, ">>>> cur_data = " + curData);
            privdata = Double.parseDouble(datas.get(0).toString());
            Log.d(TAG, ">>>> privdata = " + privdata);
        } catch (Exception e) {
            e.getStackTrace();
            return;
        }

        // A peak is the last point of a rise: index i-1 is recorded when the value stops rising.
        // Index 0 counts when the trace starts by falling, and on a flat top the first point wins.
        // Example: 3,5,5,2,4 gives peaks at 1 (value 5) and 4 (value 4).
        for (int i = 1; i < datas.size(); i++) {
            try {
                double d = Double.parseDouble(datas.get(i).toString());

                tdata[i] = Double.parseDouble(datas.get(i).toString());
                if (i == 1) {
                    if (privdata > d)
                        isFirst = 1;// start and down
                }

                if (privdata >= d) { // up->down
                    if (isFirst == 1) {
                        peak_position[peakcnt] = i - 1;
                        peak_data[peakcnt] = privdata;// 1 prev
                        peakcnt++;
                        isFirst = 0;
                    }
                } else { // up
                    isFirst = 1;
                    // The final point has no successor to fall to, so a trace that ends while
                    // rising records it as a peak here.
                    if (i == datas.size() - 1) { // last point is still rising
                        peak_position[peakcnt] = i;
                        peak_data[peakcnt] = d;
                        peakcnt++;
                    }
                }
                privdata = Double.parseDouble(datas.get(i).toString());

            } catch (Exception e) {
                Log.d(TAG, " > " + e.toString());
                e.printStackTrace();
            }
        }
        Log.d(TAG, ">>>> peak Count = " + peakcnt);


        switch (type) {
            // With no peaks, or only peaks at or below -1000, the marker goes to index 0.
            case 0: // Max search
                for (int tt = 0; tt < peakcnt; tt++) {
                    if (peak_data[tt] > Max_data) {
                        Max_data = peak_data[tt];
                        Max_Position = peak_position[tt];
                    }
                }
                Log.d(TAG, ">>>> Max_Position = " + Max_Position);
                mService.setActiveMarkerXvalue(activeMarkerNo, Max_Position);
                this.isMarkerPosition[this.activeMarkerNo] = Max_Position;
                break;
            case 1: // next lower peak search
                // Picks the highest peak strictly below the current marker's level. With no such
                // peak the marker goes to index 0.
                for (int tt = 0; tt < peakcnt; tt++) {
                    if (peak_data[tt] >= curData)
                        continue;
                    else {
                        if (peak_data[tt] > Max_data) {
                            Max_data = peak_data[tt];
                            Max_Position = peak_position[tt];
                        }
                    }
                }
                Log.d(TAG, ">>>> Max_Position = " + Max_Position);
                mService.setActiveMarkerXvalue(activeMarkerNo, Max_Position);
                this.isMarkerPosition[this.activeMarkerNo] = Max_Position;
                break;
            case 2: // Right search
                // Picks the highest peak to the right of the marker, not the nearest one. With no
                // peak to the right, the last peak found is used.
                Max_Position = peak_position[peakcnt-1];
                for (int tt = 0; tt < peakcnt; tt++) {
                    if (peak_position[tt] > cur_position) {
                        if (peak_data[tt] > Max_data) {
                            Max_data = peak_data[tt];
                            Max_Position = peak_position[tt];
                        }
                        Log.d(TAG, ">>>> Max_data = " + Max_data + " / Max_Position = " + Max_Position);
                    }
                }
                if (peakcnt >= 2)
                    Log.d(TAG, ">>>> peak_position[peakcnt-2] = " + peak_position[peakcnt-2]);
                if (Max_Position != cur_position) {
                    Log.d(TAG, ">>>> Max_Position = " + Max_Position);
                    mService.setActiveMarkerXvalue(this.activeMarkerNo, Max_Position);
                } else  {
                    Log.d(TAG, ">>>> Last_Position = " + Max_Position);
                }
                this.isMarkerPosition[this.activeMarkerNo] = Max_Position;
                break;
            case 3: // Left search
                // Mirror of the right search: the highest peak left of the marker, falling back to
                // the first peak found.
                Max_Position = peak_position[0];
                int temp_position = 0;
                for (temp_position = 0; temp_position < peakcnt; temp_position++) {
                    if (peak_position[temp_position] < cur_position) {
                        if (peak_data[temp_position] > Max_data) {
                            Max_data = peak_data[temp_position];
                            Max_Position = peak_position[temp_position];
                        }
                    }
                }

                if (Max_Position != cur_position) {
                    Log.d(TAG, ">>>> Max_Position = " + Max_Position);
                    mService.setActiveMarkerXvalue(this.activeMarkerNo, Max_Position);
                } else {
                    Log.d(TAG, ">>>> First_Position = " + Max_Position);
                }

                this.isMarkerPosition[this.activeMarkerNo] = Max_Position;
                break;

            case 4: // MIN search
                int min_position = 0;
                Min_data = 1000;
                Log.d(TAG, "peakcnt = " + peakcnt);
                // The minimum search scans every sample in tdata, not only the detected peaks.
                for (int tt = 0; tt < datas.size(); tt++) {
                    double Min_datas = tdata[tt];
                    if (Min_data > Min_datas) {
                        Min_data = Min_datas;
                        min_position = tt;
                    }
                }

                Log.d(TAG, ">>>> Min_data = " + Min_data + " / Min_Position = " + min_position);

                mService.setActiveMarkerXvalue(this.activeMarkerNo, min_position);
                this.isMarkerPosition[this.activeMarkerNo] = min_position;
                break;
        }
        this.m_PeakPosition = Max_Position;
    }

    /**
     * OnMarker enable
     * @param selectedMarker
     */
    public void OnmarkerEnable(int selectedMarker) {
        rl_marker_popup.setVisibility(View.GONE);
        disableMarkerReady();
        this.selectedMarker = selectedMarker;
        Log.d("onFling", "OnmarkerEnable > selectedMarker = " + selectedMarker);
        if (this.isMarkerEnable[selectedMarker]) {
            Log.d("onFling", "OnmarkerEnable (>> off)  no = " + selectedMarker);
            if (isMarkerActive[selectedMarker]) {
                isMarkerActive[selectedMarker] = false;
                activeMarkerCnt--;
                Log.d("onFling", "activeMarkerCnt--  = " + activeMarkerCnt);
                down_marker = selectedMarker;
                // ANIMATION BEGINS
                Animation mAni = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_marker);
                mAni.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rl_marker_m[down_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
                        tv_marker_m[down_marker].setTextColor(Color.parseColor("#30FFFFFF"));
                        tv_marker_m_t[down_marker].setVisibility(View.GONE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationStart(Animation animation) {}
                });
                rl_marker_m[down_marker].startAnimation(mAni);
                // ANIMATION ENDS
            }
            rl_marker_m[selectedMarker].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
            tv_marker_m[selectedMarker].setTextColor(Color.parseColor("#30FFFFFF"));
            tv_marker_m_t[selectedMarker].setVisibility(View.GONE);

            isMarkerEnable[selectedMarker] = false;
            isMarkerAlwaysPeak[selectedMarker] = false;
            if(activeMarkerCnt == 0) {
                // If goFirstMarkerActive(7) reports failure, activeMarkerNo becomes 7, which
                // peakSearch treats as no active marker.
                if (!this.goFirstMarkerActive(7)) {
                    this.activeMarkerNo = 7;
                }
            }

            mService.setMarkerEnable(this.selectedMarker, false, 0);
            disableMarker(this.selectedMarker, 0);
            rl_specCtl_info_marker[selectedMarker].setVisibility(View.GONE);
        } else {
            int optwith, optunit;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Popup offset in pixels: 48dp at density 2 gives 96, 156dp at density 2.25 gives 351,
            // and any other density gives 0. Each marker slot adds 188 pixels, so marker 2 at
            // density 2 sits at 96 + 376 = 472.
            optwith = metrics.density == 2?48:metrics.density == 2.25?156:0;
            optunit = Math.round(optwith* metrics.density);
            rl_marker_popup_layparam.leftMargin = optunit + selectedMarker * 188;
            rl_marker_popup.setLayoutParams(rl_marker_popup_layparam);

            // cnt is 1 only when a CW graph is shown. Without one, nothing is enabled and the
            // marker stays off.
            int cnt = 0;// 0: none selected ,1: cw preset 2: cw
            // 1. checking cnt
            if (mCW_graph) {
                tv_marker_popup_cw.setTextColor(Color.parseColor("#FFFFFFFF"));
                iv_marker_popup_cw.setEnabled(true);
                cnt = 1;
            } else {
                tv_marker_popup_cw.setTextColor(Color.parseColor("#30FFFFFF"));
                iv_marker_popup_cw.setEnabled(false);
                cnt = 0;
            }


            Log.d("onFling", "OnmarkerEnable (>> on)  no = " + selectedMarker + " / cnt = " + cnt);

            switch (cnt) {
                case 0:
                    break;
                case 1: // 1 - cw preset
                    if (mCW_graph) { // check cw preset
                        enableMarker(this.selectedMarker, 0);
                    }
                      break;
                case 2: // 2 - popup
                    rl_marker_popup.setVisibility(View.VISIBLE);
                    rl_marker_m[selectedMarker].setBackgroundResource(R.drawable.map_spectrum_control_marker_ready);
                    this.isselectedMarker = true;
                    break;
            }

        }
        // Both the on and off branches end with a chart refresh.
        mService.refreshChart(true);
    }

    /**
     * enable mark
     *
     */
    public void enableMarker(int markerNo, int type) {
        Log.d("onFling", "enableMarker > ON!!  no = " + markerNo);
        disableMarkerReady();
        rl_marker_m[markerNo].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
        tv_marker_m[markerNo].setTextColor(Color.parseColor("#FF500778"));
        tv_marker_m_t[markerNo].setVisibility(View.VISIBLE);

        if (type == 0)
            tv_marker_m_t[markerNo].setText(TRACE_CW);

        isMarkerEnable[markerNo] = true;
        isMarkerOnGraph[markerNo] = type;
        mService.setMarkerEnable(markerNo, true, isMarkerOnGraph[markerNo]);
        rl_specCtl_info_marker[markerNo].setVisibility(View.VISIBLE);
        // Every enable resets the marker to index 250, the center of a 501-point trace, before the
        // chart is redrawn.
        isMarkerPosition[markerNo] = 250; // chart center

        if (this.activeMarkerCnt == 0)
            this.onmSwipeUp(markerNo);
        mService.updateChartwithMarker(isMarkerPosition[markerNo]); // update when marker position changed.


        this.updateMarkerInfoTxt();
        rl_marker_popup.setVisibility(View.GONE);

    }

    /**
     * disable mark
     *
     */
    public void disableMarker(int markerNo, int type) {
        Log.d("onFling", "disable enableMarker > OFF!!  no = " + markerNo + " cnt = " + activeMarkerCnt);
        disableMarkerReady();
        rl_marker_m[markerNo].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
        tv_marker_m[markerNo].setTextColor(Color.parseColor("#30FFFFFF"));
        tv_marker_m_t[markerNo].setVisibility(View.VISIBLE);

        if (type == 0)
            tv_marker_m_t[markerNo].setText(TRACE_CW);

        isMarkerEnable[markerNo] = false;
        isMarkerOnGraph[markerNo] = type;
        mService.setMarkerEnable(markerNo, false, isMarkerOnGraph[markerNo]);
        rl_specCtl_info_marker[markerNo].setVisibility(View.GONE);
        isMarkerPosition[markerNo] = 250; // chart center

        if (this.activeMarkerCnt == 0)
            this.onmSwipeUp(markerNo);

        mService.clearMarker(markerNo);
        mService.refreshChart(true);
        rl_marker_popup.setVisibility(View.GONE);

    }

    public void downothers(int markerno) {// down other selected markers

        // Six markers, 0 to 5. Every marker other than markerno gets the on box background.
        for (int aaa = 0; aaa < 6; aaa++) {
            if (aaa != markerno) {
                priv_marker = aaa;
                rl_specCtl_info_marker[aaa].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_on);

                // The loop stops at the first other active marker, so at most one marker is
                // lowered per call. This relies on only one marker being active at a time.
                if (isMarkerActive[aaa]) { // only the first active one is brought down
                    // ANIMATION BEGINS
                    Animation mAni = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_marker);
                    mAni.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            rl_marker_m[priv_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                            tv_marker_m[priv_marker].setTextColor(Color.parseColor("#FF500778"));
                            tv_marker_m_t[priv_marker].setVisibility(View.VISIBLE);
                            isMarkerActive[priv_marker] = false;
                            // The count drops only when the animation ends, so activeMarkerCnt
                            // still includes this marker until then.
                            activeMarkerCnt--;
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                        @Override
                        public void onAnimationStart(Animation animation) {}
                    });
                    rl_marker_m[priv_marker].startAnimation(mAni);
                    // ANIMATION ENDS
                    Log.d("onFling", "activeMarkerCnt--  = " + activeMarkerCnt);
                    break;
                }
            }
        }
    }

    /**
     * Shows the numeric keypad
     * @param type
     *
     */
    public void showKeypad(int callViewno, String title, String hintMsg, int type, String tmp_keytitle, String tmp_value) {
        Log.d(TAG, "showKeypad " +
                " > " + title);
        // tmp_value must be a decimal string, or the BigDecimal constructor throws
        // NumberFormatException.
        BigDecimal bValue = new BigDecimal(tmp_value);
        BigDecimal bNum = new BigDecimal("1000000");
        Log.d(TAG, "showKeypad bValue = " + bValue);

        tv_keypad_title.setText(title);
        tv_keypad_value.setText(bValue.toPlainString()); // bigdecimal
        tv_keypad_unit.setText(hintMsg);
        iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_up);
        iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_up);
        // MHz is shown as the selected unit, matching the MHz display for type 18.
        iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_down);
        iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_up);

        iv_keypad_dot.setEnabled(true);
        btmFlipper.setDisplayedChild(1);
        keypayCallViewno = callViewno;
        // The first key press replaces the prefilled value instead of appending to it.
        keypayisFirstShow = true;
        keypayType = type;
        keypadTitle = tmp_keytitle;

        Log.d(TAG, "showKeypad type = " + type);

        if (type == 18) {
            // Type 18 takes the value in Hz and shows it in MHz, so 2412000000 becomes 2412.
            // Dividing by 10^6 always terminates, so this exact divide cannot throw.
            tv_keypad_value.setText(bValue.divide(bNum).toPlainString());// frequency shown in MHz
            iv_keypad_minus.setEnabled(true);
            iv_keypad_hz.setEnabled(true);
            iv_keypad_khz.setEnabled(true);
            iv_keypad_mhz.setEnabled(true);
            iv_keypad_ghz.setEnabled(true);
        }
    }


    /**
     * Greys out and disables all four unit buttons.
     */
    public void setDisableHzUnit() {
        iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_inactive);
        iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_inactive);
        iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_inactive);
        iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_inactive);
        iv_keypad_hz.setEnabled(false);
        iv_keypad_khz.setEnabled(false);
        iv_keypad_mhz.setEnabled(false);
        iv_keypad_ghz.setEnabled(false);
    }

    public void addvalue(int number) {
        String strvalue = tv_keypad_value.getText().toString();
        // A single space is the blank value that delvalue leaves behind, so it is treated as
        // empty.
        if (strvalue.equals(" "))
            strvalue = "";

        if (keypayisFirstShow) {
            strvalue = "";
            keypayisFirstShow = false;
        }

        // 0 to 9 append a digit, 10 adds a decimal point and 11 toggles a leading minus sign.
        switch (number) {
            case 10: // .
                // A dot is refused on an empty value or when one is already present.
                if (strvalue.equals(""))
                    return;
                else if (strvalue.contains("."))
                    return;
                else
                    tv_keypad_value.setText(strvalue + ".");
                break;
            case 11: // -
                // On an empty value the minus key gives just "-".
                if (strvalue.equals(""))
                    tv_keypad_value.setText("-" + strvalue);
                else {
                    String strnegavalue = strvalue.substring(0, 1);
                    if (strnegavalue.equals("-"))
                        tv_keypad_value.setText(strvalue.substring(1,strvalue.length()));
                    else
                        tv_keypad_value.setText("-" + strvalue);
                }
                break;
            default:
                tv_keypad_value.setText(strvalue + String.valueOf(number));
                break;
        }

    }

    public void delvalue() {
        String strvalue = tv_keypad_value.getText().toString();
        Log.d(TAG, "delvalue > orivalue = " + strvalue);
        if (strvalue.length() != 0) {
            if (!strvalue.equals(" ")) {
                int index = strvalue.length();
                // Deleting the last character leaves a single space, not an empty string. Both
                // this method and addvalue treat that space as blank.
                if (strvalue.length() == 1) {
                    tv_keypad_value.setText(" ");
                    Log.d(TAG, "delvalue > null ");
                } else {
                    String mvalue = String.valueOf(strvalue.substring(0, index - 1));
                    tv_keypad_value.setText(mvalue);
                    Log.d(TAG, "delvalue > mvalue = " + mvalue);
                }
            } else { // blank value
                Log.d(TAG, "delvalue > return = ");
                return;

            }
        } else { // 0 values
            Log.d(TAG, "delvalue > return = ");
            return;
        }
    }

}
