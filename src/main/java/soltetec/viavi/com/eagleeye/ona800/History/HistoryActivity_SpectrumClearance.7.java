package soltetec.viavi.com.eagleeye.ona800.History;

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
import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_history;

/**
 * Marker and numeric-keypad handling for the spectrum clearance history screen. The per-marker
 * arrays are indexed by marker number, and isMarkerPosition holds each marker's point index in the
 * trace.
 */
public class HistoryActivity_SpectrumClearance extends FragmentActivity implements GoogleMap.OnMarkerClickListener {
    private String TAG = "HistoryActivity_SC";

    public int activeMarkerNo;
    public int activeMarkerCnt;

    public boolean[] isMarkerActive;
    public boolean[] isMarkerEnable;
    public boolean[] isMarkerAlwaysPeak;
    public int[] isMarkerPosition;
    public int[] isMarkerOnGraph;

    RelativeLayout[] rl_marker_m;
    RelativeLayout[] rl_specCtl_info_marker;
    TextView[] tv_marker_m;
    TextView[] tv_marker_m_t;

    private RelativeLayout.LayoutParams rl_marker_popup_layparam;

    public int keypayType;

    private ViewFlipper btmFlipper;
    ImageView iv_keypad_hz, iv_keypad_khz, iv_keypad_mhz, iv_keypad_ghz, iv_keypad_minus, iv_keypad_dot;
    TextView tv_keypad_title, tv_keypad_value, tv_keypad_unit, tv_marker_popup_cw;
    public String keypadTitle;

    RelativeLayout rl_marker_popup;
    ImageView iv_marker_popup_cw;

    private ChartService_history mService;

    Trace tracedata_forMarker;

    public boolean isselectedMarker;
    public int selectedMarker;
    public int down_marker;
    public int priv_marker;

    private boolean mCW_graph;

    public boolean keypayisFirstShow;

    public int keypayCallViewno;

    String TRACE_CW;

    int m_PeakPosition;

    /**
     * Moves the active marker by peaktype: 0 highest peak, 1 next lower peak, 2 next peak to the
     * right, 3 next peak to the left, 4 lowest point. Any other value leaves the marker where it
     * is.
     */
    public void peakSearch(int peaktype) {

        // Nothing to move when no marker is active. activeMarkerNo 7 is the value OnmarkerEnable
        // stores when no marker is left.
        if (activeMarkerCnt == 0) {
            return;
        }
        if (activeMarkerNo == 7) {
            return;
        }


        int trace_num = mService.getTraceno(activeMarkerNo);

        Log.d(TAG, ">>> peakSearch > " + " activeMarkerNo = " + activeMarkerNo);
        Log.d(TAG, ">>> peakSearch > " + " trace no = " + trace_num);

        int max_position = 0;
        int min_position = 0;
        // Peak and value buffers hold 501 entries, so traces are expected to have at most 501
        // points (indices 0 to 500).
        int peak_position[] = new int[501];

        // Peaks at or below -1000 are never picked because max_data starts there. In the same way,
        // the minimum search only finds values below 1000.
        double max_data = -1000;
        double min_data = 1000;
        double peak_data[] = new double[501];
        double privdata = 0, cur_data;

        List<?> tdata = new ArrayList<>();

        // tdata is only loaded for trace 0. For any other trace it stays empty, get(0) below
        // throws, and the search returns without moving the marker.
        if (trace_num == 0) {
            try {
                tdata = tracedata_forMarker.getTdata();
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
                return;
            }
        }

        Log.d("onFling", "peakSearch > setMarkerAlwaysP false" + " activeMarkerNo = " + activeMarkerNo);

        double y_data[] = new double[501];
        // Give up when the trace has no readable first point
        try {
            Double.parseDouble(tdata.get(0).toString());
            privdata = Double.parseDouble(tdata.get(0).toString());
        } catch (Exception ex) {
            return;
        }

        int cur_position;
        try {

            cur_position = mService.getActiveMarkerXvalue(activeMarkerNo);
            Log.d(TAG, ">>>> cur_position = " + cur_position);

            cur_data = Double.parseDouble(tdata.get(cur_position).toString());
            Log.d(TAG, ">>>> cur_data = " + cur_data);
            privdata = Double.parseDouble(tdata.get(0).toString());
            Log.d(TAG, ">>>> privdata = " + privdata);
        } catch (Exception ex) {
            ex.getStackTrace();
            return;
        }

        double mdata;
        boolean up = false;
        int peakcnt = 0;
        // Collect local maxima: a point is a peak when the trace stops rising after it,
        // and the last point counts as a peak when the trace is still rising there
        for (int i = 1; i < tdata.size(); i++) {
            try {
                mdata = Double.parseDouble(tdata.get(i).toString());
                y_data[i] = Double.parseDouble(tdata.get(i).toString());
                // A trace that falls from its first point sets up here, so the branch below
                // records point 0 as a peak in this same pass. For example, [5, 3, 4, 2] gives
                // peaks (0, 5) and (2, 4). On a flat run, the first point of the run is the peak.
                if ((i == 1) && (privdata > mdata)) {
                    up = true;
                }

                if (privdata < mdata) {
                    if (i == tdata.size() - 1) {
                        peak_position[peakcnt] = i;
                        peak_data[peakcnt++] = mdata;
                    }
                    up = true;
                } else if (up) {
                    peak_position[peakcnt] = i - 1;
                    peak_data[peakcnt++] = privdata;
                    up = false;
                }
                privdata = mdata;

            } catch (Exception ex) {
                // A point that fails to parse is skipped without updating privdata, so the next
                // point is compared with the last good one.
                Log.d(TAG, " > " + ex.toString());
                ex.printStackTrace();
                continue;
            }
        }

        Log.d(TAG, ">>>> peak Count = " + peakcnt);

        switch (peaktype) {
            case 0:
                for (int i = 0; i < peakcnt; i++) {
                    if (peak_data[i] > max_data) {
                        max_position = peak_position[i];
                        max_data = peak_data[i];
                    }
                }
                Log.d(TAG, ">>>> Max_Position = " + max_position);
                mService.setActiveMarkerXvalue(activeMarkerNo, max_position);
                isMarkerPosition[activeMarkerNo] = max_position;
                break;
            // Next lower: the highest peak strictly below the level at the marker. If none exists,
            // max_position stays 0 and the marker jumps to point 0.
            case 1:
                for (int i = 0; i < peakcnt; i++) {
                    if (peak_data[i] < cur_data) {
                        if (peak_data[i] > max_data) {
                            max_position = peak_position[i];
                            max_data = peak_data[i];
                        }
                    }
                }
                Log.d(TAG, ">>>> Max_Position = " + max_position);
                mService.setActiveMarkerXvalue(activeMarkerNo, max_position);
                isMarkerPosition[activeMarkerNo] = max_position;
                break;
            case 2:
                // Next right: the highest peak to the right of the marker. If none is right of it,
                // the last peak is used; with no peaks at all, point 0 is used. The chart is only
                // updated when the position actually changes.
                max_position = peakcnt > 0 ? peak_position[peakcnt - 1] : 0;
                for (int i = 0; i < peakcnt; i++) {
                    if (peak_position[i] > cur_position) {
                        if (peak_data[i] > max_data) {
                            max_position = peak_position[i];
                            max_data = peak_data[i];
                        }
                        Log.d(TAG, ">>>> Max_data = " + max_data + " / Max_Position = " + max_position);
                    }
                }
                if (peakcnt >= 2) {
                    Log.d(TAG, ">>>> peak_position[peakcnt-2] = " + peak_position[peakcnt - 2]);
                }
                if (max_position != cur_position) {
                    Log.d(TAG, ">>>> Max_Position = " + max_position);
                    mService.setActiveMarkerXvalue(activeMarkerNo, max_position);
                } else {
                    Log.d(TAG, ">>>> Last_Position = " + max_position);
                }
                isMarkerPosition[activeMarkerNo] = max_position;
                break;
            case 3:
                // Next left: mirrors case 2. With no peaks, peak_position[0] is still 0 from array
                // creation, so the fallback is point 0.
                max_position = peak_position[0];
                for (int i = 0; i < peakcnt; i++) {
                    if (peak_position[i] < cur_position) {
                        if (peak_data[i] > max_data) {
                            max_position = peak_position[i];
                            max_data = peak_data[i];
                        }
                    }
                }
                if (max_position != cur_position) {
                    Log.d(TAG, ">>>> Max_Position = " + max_position);
                    mService.setActiveMarkerXvalue(activeMarkerNo, max_position);
                } else {
                    Log.d(TAG, ">>>> First_Position = " + max_position);
                }
                isMarkerPosition[activeMarkerNo] = max_position;
                break;
            case 4:
                Log.d(TAG, "peakcnt = " + peakcnt);
                for (int i = 0; i < tdata.size(); i++) {
                    if (y_data[i] < min_data) {
                        min_position = i;
                        min_data = y_data[i];
                    }
                }
                Log.d(TAG, ">>>> Min_data = " + min_data + " / Min_Position = " + min_position);
                mService.setActiveMarkerXvalue(activeMarkerNo, min_position);
                isMarkerPosition[activeMarkerNo] = min_position;
                break;
        }

        // After a minimum search (case 4), max_position is untouched, so this stores 0.
        m_PeakPosition = max_position;
    }

    /**
     * Toggles marker_no. An enabled marker is switched off and lowered if it was active. A
     * disabled one is positioned and enabled through the popup logic below.
     */
    public void OnmarkerEnable(int marker_no) {
        rl_marker_popup.setVisibility(View.GONE);
        disableMarkerReady();

        selectedMarker = marker_no;

        Log.d("onFling", "OnmarkerEnable > selectedMarker = " + marker_no);

        if (isMarkerEnable[marker_no]) {// Marker On
            Log.d("onFling", "OnmarkerEnable (>> off)  no = " + marker_no);

            if (isMarkerActive[marker_no]) {
                isMarkerActive[marker_no] = false;
                activeMarkerCnt--;
                Log.d("onFling", "activeMarkerCnt--  = " + activeMarkerCnt);

                // Kept in a field because the animation listener reads it when the slide ends.
                down_marker = marker_no;

                Animation slide = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance.this, R.anim.slide_bottom_marker);
                slide.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rl_marker_m[down_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
                        tv_marker_m[down_marker].setTextColor(Color.parseColor("#30FFFFFF"));
                        tv_marker_m_t[down_marker].setVisibility(View.GONE);
                    }
                });

                rl_marker_m[down_marker].startAnimation(slide);
            }

            rl_marker_m[marker_no].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
            tv_marker_m[marker_no].setTextColor(Color.parseColor("#30FFFFFF"));
            tv_marker_m_t[marker_no].setVisibility(View.GONE);

            isMarkerEnable[marker_no] = false;
            isMarkerAlwaysPeak[marker_no] = false;

            // When the last active marker goes down, another one is activated if possible.
            // Otherwise 7 marks that none is active.
            if (activeMarkerCnt == 0) {
                if (!goFirstMarkerActive(7)) {
                    activeMarkerNo = 7;
                }
            }

            mService.setMarkerEnable(marker_no, false, 0);
            disableMarker(selectedMarker, 0);
            rl_specCtl_info_marker[marker_no].setVisibility(View.GONE);
        } else {// Marker OFF

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int iad_ad_ll_size = 0;

            if (metrics.density == 2.0) {
                iad_ad_ll_size = 48;
            } else if (metrics.density == 2.25) {
                iad_ad_ll_size = 156;
            } else {
                iad_ad_ll_size = 0;
            }


            // The popup is shifted 188 px per marker, plus a density-dependent offset. For
            // example, marker 2 at density 2.0 gives round(48*2.0) + 2*188 = 472. At density 2.25,
            // the offset is round(156*2.25) = 351.
            int left = Math.round(iad_ad_ll_size * metrics.density) + (marker_no * 188);
            rl_marker_popup_layparam.leftMargin = left;
            rl_marker_popup.setLayoutParams(rl_marker_popup_layparam);


            int cnt = 0;
            if (mCW_graph) {
                tv_marker_popup_cw.setTextColor(Color.parseColor("#FFFFFFFF"));
                iv_marker_popup_cw.setEnabled(true);
                cnt = 1;
            } else {
                tv_marker_popup_cw.setTextColor(Color.parseColor("#30FFFFFF"));
                iv_marker_popup_cw.setEnabled(false);
                cnt = 0;
            }

            Log.d("onFling", "OnmarkerEnable (>> on)  no = " + marker_no + " / cnt = " + cnt);
            // Without a CW graph, nothing is enabled here and only the chart is refreshed. With
            // one, the marker is enabled on the CW trace (isgraph 0).
            if (cnt == 0) {
            } else if (cnt == 1) {
                if (mCW_graph) {
                    enableMarker(selectedMarker, 0);
                }
            } else {
                rl_marker_popup.setVisibility(View.VISIBLE);
                rl_marker_m[marker_no].setBackgroundResource(R.drawable.map_spectrum_control_marker_ready);
                isselectedMarker = true;
            }
        }

        mService.refreshChart(true);
    }

    public void enableMarker(int marker_no, int isgraph) {
        Log.d("onFling", "enableMarker > ON!! " + " no = " + marker_no);
        disableMarkerReady();

        rl_marker_m[marker_no].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
        tv_marker_m[marker_no].setTextColor(Color.parseColor("#FF500778"));

        tv_marker_m_t[marker_no].setVisibility(View.VISIBLE);
        if (isgraph == 0) tv_marker_m_t[marker_no].setText(TRACE_CW);
        isMarkerEnable[marker_no] = true;
        isMarkerOnGraph[marker_no] = isgraph;

        mService.setMarkerEnable(marker_no, true, isgraph);
        rl_specCtl_info_marker[marker_no].setVisibility(View.VISIBLE);

        // New markers start at point 250, the middle of a 501-point trace.
        isMarkerPosition[marker_no] = 250;

        if (activeMarkerCnt == 0) {
            onmSwipeUp(marker_no);
        }

        mService.updateChartwithMarker(isMarkerPosition[marker_no]);
        updateMarkerInfoTxt();

        rl_marker_popup.setVisibility(View.GONE);
    }

    public void disableMarker(int marker_no, int isgraph) {
        Log.d("onFling", "disable enableMarker > OFF!! " + " no = " + marker_no + " cnt = " + activeMarkerCnt);
        disableMarkerReady();

        rl_marker_m[marker_no].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
        tv_marker_m[marker_no].setTextColor(Color.parseColor("#30FFFFFF"));

        tv_marker_m_t[marker_no].setVisibility(View.VISIBLE);
        if (isgraph == 0) tv_marker_m_t[marker_no].setText(TRACE_CW);
        isMarkerEnable[marker_no] = false;
        isMarkerOnGraph[marker_no] = isgraph;


        mService.setMarkerEnable(marker_no, false, isgraph);
        rl_specCtl_info_marker[marker_no].setVisibility(View.GONE);


        // A disabled marker's position is reset to the same middle point used by enableMarker.
        isMarkerPosition[marker_no] = 250;
        if (activeMarkerCnt == 0) {
            onmSwipeUp(marker_no);
        }

        mService.clearMarker(marker_no);
        mService.refreshChart(true);


        rl_marker_popup.setVisibility(View.GONE);
    }

    /**
     * Lowers only the first active marker among 0 to 5 other than marker_no. Every box visited up
     * to that point gets the "on" background.
     */
    public void downothers(int marker_no) {
        for (int i = 0; i < 6; i++) {
            if (i != marker_no) {
                priv_marker = i;
                rl_specCtl_info_marker[i].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_on);
                if (isMarkerActive[i]) {
                    Animation slide = AnimationUtils.loadAnimation(HistoryActivity_SpectrumClearance.this, R.anim.slide_bottom_marker);
                    slide.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The listener runs after the loop has finished, so it reads
                            // priv_marker from the field. The loop breaks right after starting the
                            // animation, which keeps priv_marker on the marker being lowered.
                            isMarkerActive[priv_marker] = false;
                            rl_marker_m[priv_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                            tv_marker_m[priv_marker].setTextColor(Color.parseColor("#FF500778"));
                            tv_marker_m_t[priv_marker].setVisibility(View.VISIBLE);
                            activeMarkerCnt--;
                        }
                    });
                    rl_marker_m[priv_marker].startAnimation(slide);
                    // activeMarkerCnt is only decremented when the animation ends, so this logs
                    // the count from before the change.
                    Log.d("onFling", "activeMarkerCnt--  = " + activeMarkerCnt);
                    break;
                }
            }
        }
    }

    public void showKeypad(int no, String title, String unit, int type, String keypadTitle, String Currentvalue) {
        BigDecimal mValue = null;
        BigDecimal mKhz = new BigDecimal("1000000");

        Log.d(TAG, "showKeypad  > " + title);

        // Currentvalue must be a plain decimal string. Anything else makes the BigDecimal
        // constructor throw before the keypad is shown.
        mValue = new BigDecimal(Currentvalue);

        Log.d(TAG, "showKeypad bValue = " + mValue);

        tv_keypad_title.setText(title);
        tv_keypad_value.setText(mValue.toPlainString());
        tv_keypad_unit.setText(unit);

        iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_up);
        iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_up);
        iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_down);
        iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_up);

        iv_keypad_dot.setEnabled(true);
        btmFlipper.setDisplayedChild(1);

        keypayCallViewno = no;
        keypayisFirstShow = true;
        keypayType = type;
        this.keypadTitle = keypadTitle;

        Log.d(TAG, "showKeypad type = " + type);
        // Type 18 shows the value divided by 1,000,000, e.g. "2450000000" is shown as "2450".
        // Division by a power of ten always terminates, so divide without a scale cannot throw.
        // Only this type enables the minus and unit keys here.
        if (type == 18) {
            tv_keypad_value.setText(mValue.divide(mKhz).toPlainString());
            iv_keypad_minus.setEnabled(true);
            iv_keypad_hz.setEnabled(true);
            iv_keypad_khz.setEnabled(true);
            iv_keypad_mhz.setEnabled(true);
            iv_keypad_ghz.setEnabled(true);
        }
    }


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

    public void addvalue(int keyno) {
        String mvalue = tv_keypad_value.getText().toString();

        // A single space is the placeholder delvalue leaves for an empty field.
        if (mvalue.equals(" ")) mvalue = "";

        // The first key pressed after showKeypad replaces the shown value instead of appending to
        // it.
        if (keypayisFirstShow) {
            keypayisFirstShow = false;
            mvalue = "";
        }

        switch (keyno) {
            case 10:
                // A dot pressed first is ignored, but the first-press flag is already cleared. The
                // next digit is then appended to the old value still on screen.
                if (mvalue.equals("")) return;
                else {
                    if (mvalue.contains(".")) return;
                    else {
                        mvalue = mvalue + ".";
                        tv_keypad_value.setText(mvalue);
                    }
                }

                break;
            case 11:
                // On an empty field, minus gives "-". On the first press after showKeypad, the old
                // value is dropped and "-" is shown.
                if (mvalue.equals("")) tv_keypad_value.setText("-" + mvalue);
                else {
                    // Minus toggles a leading sign: it is removed if present, otherwise added.
                    if (mvalue.substring(0, 1).equals("-"))
                        tv_keypad_value.setText(mvalue.substring(1, mvalue.length()));
                    else tv_keypad_value.setText("-" + mvalue);
                }
                break;
            default:
                mvalue += String.valueOf(keyno);
                tv_keypad_value.setText(mvalue);
                break;
        }

    }

    public void delvalue() {
        String orivalue = tv_keypad_value.getText().toString();
        Log.d(TAG, "delvalue > orivalue = " + orivalue);
        if ((orivalue.length() == 0) || (orivalue.equals(" "))) {
            Log.d(TAG, "delvalue > return = ");
            return;
        }
        // The last character is replaced by the " " placeholder rather than an empty string.
        // addvalue treats that placeholder as empty.
        if (orivalue.length() == 1) {
            tv_keypad_value.setText(" ");
            Log.d(TAG, "delvalue > null ");
        } else {
            String mvalue = String.valueOf(orivalue.substring(0, orivalue.length() - 1));
            tv_keypad_value.setText(mvalue);
            Log.d(TAG, "delvalue > mvalue = " + mvalue);
        }
    }

}
