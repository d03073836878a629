package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum_control;

/**
 * Spectrum control screen with six markers (indices 0 to 5). An mMarkerActiveNo of 7 means no
 * marker is active, so 7 must stay outside the valid marker range.
 */
public class SpectrumControl extends AppCompatActivity {
    private ViewFlipper btmFlipper;
    private ImageView iv_peak_always;
    private ChartService_spectrum_control mSpectrumChartService;

    private RelativeLayout[] rl_specCtl_info_marker = new RelativeLayout[6];
    private RelativeLayout[] rl_marker_m = new RelativeLayout[6];
    private TextView[] tv_specCtl_info_marker = new TextView[6];
    private TextView[] tv_marker_m = new TextView[6];
    private TextView[] tv_marker_m_t = new TextView[6];
    private RelativeLayout rl_marker_popup;
    private RelativeLayout.LayoutParams rl_marker_popup_layparam;
    private TextView tv_marker_popup_cw;
    private TextView tv_marker_popup_max;
    private TextView tv_marker_popup_min;
    private ImageView iv_marker_popup_cw;
    private ImageView iv_marker_popup_max;
    private ImageView iv_marker_popup_min;

    private TextView tv_specCtl_chp;

    final Context mContext = this;

    Trace mTraceForMarker = null;

    private boolean mCW_graph = true;
    private boolean mMin_graph = false;
    private boolean mMax_graph = false;

    private int mMarkerActiveCnt = 0;
    private int mMarkerActiveNo = 0;
    public int mMarkerSelected = 0;
    public boolean mMarkerSelectionActive = false;
    private boolean[] mMarkerEnable = new boolean[6];
    private boolean[] mMarkerActive = new boolean[6];
    private boolean[] mMarkerAlwaysPeak = new boolean[6];
    private int[] mMarkerPosition = new int[6];
    private int[] mMarkerOnGraph = new int[6];
    public int mBWTarget = 0;

    String STR_RBWMODE;
    String STR_RBW;

    String TRACE_CW;
    String TRACE_MIN;
    String TRACE_MAX;

    private String mTAGS_StartSymbolNo = "1";
    private String mTAGS_SymbolWidth = "1";
    private String mTAGS_LTESubFrame = "1";
    private String mTAGS_LTESpecialSubFrame = "1";
    private boolean[] mTAGS_LTE_FieldUpdated = new boolean[3];

    /**
     * Each TAGS setter keeps the local copy and forwards the same string to mScpi, so the two
     * always match after a call.
     */
    public void setTAGS_StartSymbolNo(String mTAGS_StartSymbolNo) {
        this.mTAGS_StartSymbolNo = mTAGS_StartSymbolNo;

        mScpi.setTagsStartSymbolNo(mTAGS_StartSymbolNo);
    }

    public void setTAGS_SymbolWidth(String mTAGS_SymbolWidth) {
        this.mTAGS_SymbolWidth = mTAGS_SymbolWidth;

        mScpi.setTagsSymbolWidth(mTAGS_SymbolWidth);
    }

    public void setTAGS_LTESubframe(String mTAGS_LTESubFrame) {
        this.mTAGS_LTESubFrame = mTAGS_LTESubFrame;

        mScpi.setTagsLteSubframe(mTAGS_LTESubFrame);
    }

    public void setTAGS_LTESpecialSubframe(String mTAGS_LTESpecialSubFrame) {
        this.mTAGS_LTESpecialSubFrame = mTAGS_LTESpecialSubFrame;

        mScpi.setTagsLteSpecialSubframe(mTAGS_LTESpecialSubFrame);
    }

    public void setTAGS_BWValue(String valueStr) {
        // Only mBWTarget 0 applies the value as RBW, which also forces RBW mode to Manual. The
        // flipper returns to child 4 whatever the target.
        if(mBWTarget == 0) {
            mScpi.setRbw(convertBwValueToLabel(valueStr));
            updateSpectrumValue(STR_RBWMODE, "Manual");
            updateSpectrumValue(STR_RBW, valueStr);
        }
        btmFlipper.setDisplayedChild(4);
    }

    public void setTAGS_LTEBandwidthValue(int value) {
        String valueStr = getTAGS_LTEBandwidth(value);
        mScpi.setTagsLteBandwidth(valueStr);

        // Index 2 of mTAGS_LTE_FieldUpdated records that the LTE bandwidth was set.
        mTAGS_LTE_FieldUpdated[2] = true;
        btmFlipper.setDisplayedChild(16);
    }

    /**
     * Moves the active marker to a peak chosen by searchType: 0 highest, 1 next lower, 2 right, 3
     * left, 4 lowest. 5 only switches the always-peak icon on.
     */
    public void markerPeakSearch(int searchType)  {
        if(mMarkerActiveCnt == 0) {
            return;
        }
        // 7 means no marker is active, so there is nothing to move.
        if(mMarkerActiveNo == 7) {
            return;
        }

        // Trace 0 is the live trace from mTraceForMarker, 1 the min hold, 2 the max hold. Any
        // other number leaves the list empty and returns at the empty check.
        int traceNo = mSpectrumChartService.getTraceno(mMarkerActiveNo);
        if((traceNo == 0) && (mTraceForMarker == null)) {
            return;
        }

        List<String> trace = new ArrayList<String>();
        switch (traceNo) {
            case 0: {
                 try {
                     trace = mTraceForMarker.getTdata();
                } catch (Exception e) {
                    Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "peak search, trace not ready = " + e);
                    return;
                }
                break;
            }
            case 1: {
                 try {
                    trace = mSpectrumChartService.getMintrace();
                } catch (Exception e) {
                    Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "peak search, trace not ready = " + e);
                    return;
                }
                break;
            }
            case 2: {
                try {
                    trace = mSpectrumChartService.getMaxtrace();
                } catch (Exception e) {
                    Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "peak search, trace not ready = " + e);
                    return;
                }
                break;
            }
        }

        // This returns before any search and does not set mMarkerAlwaysPeak. Every other search
        // type turns always-peak off for the active marker.
        if(searchType == 5) {
            iv_peak_always.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_on);
            return;
        }
        else {
            mSpectrumChartService.setMarkerAlwaysP(mMarkerActiveNo, false);
            mMarkerAlwaysPeak[mMarkerActiveNo] = false;
            iv_peak_always.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
        }

        if((trace == null) || (trace.isEmpty())) {
            return;
        }

        int currentPositionIndex = mSpectrumChartService.getActiveMarkerXvalue(mMarkerActiveNo);
        // The chart index must address a sample of the chosen trace, or no search is done.
        if((currentPositionIndex < 0) || (currentPositionIndex >= trace.size())) {
            return;
        }

        double currentLevel;
        double lastValue;
        try {
            currentLevel = Double.parseDouble(trace.get(currentPositionIndex));
            lastValue = Double.parseDouble(trace.get(0));
        } catch (Exception e) {
            Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "peak search, trace value not numeric = " + e);
            return;
        }

        double value;
        int peaks = 0;
        // Holds at most 501 peaks.
        int[] positions = new int[501];
        double[] peakLevels = new double[501];
        boolean raising = false;
        for(int i= 1; i < trace.size(); i++) {
            try {
                value = Double.parseDouble(trace.get(i));

                // If the first sample is above the second, index 0 counts as a peak. Example:
                // trace 5,3,4,2 gives peaks at index 0 (level 5) and index 2 (level 4).
                if (i == 1) {
                    if (lastValue > value) {
                        raising = true;
                    }
                }

                // Equal samples count as falling, so a flat top is reported at its first sample.
                if (!(lastValue < value)) {
                    // falling or stable, looking for peak
                    if (raising == true) {
                        // found peak
                        positions[peaks] = i - 1;
                        peakLevels[peaks] = lastValue;
                        peaks++;
                        raising = false;
                    }
                } else {
                    // raising, looking for peak
                    raising = true;
                    // A trace still rising at its last sample counts that sample as a peak.
                    if (i == trace.size() - 1) {
                        // found peak
                        positions[peaks] = i;
                        peakLevels[peaks] = value;
                        peaks++;
                    }
                }
            } catch (Exception e) {
                Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "peak search, trace value not numeric = " + e);
                // A non-numeric sample is skipped without updating lastValue, so the next sample
                // is compared with the last numeric one.
                continue;
            }

            lastValue = value;
        }

        int foundPosition = 0;
        double foundLevel;
        switch (searchType) {
            case 0: {               // Auto peak
                // -1000 is the starting level, so only peaks above it can be chosen.
                foundLevel = -1000.0;
                for(int i = 0; i < peaks; i++) {
                    if(foundLevel < peakLevels[i]) {
                        foundLevel = peakLevels[i];
                        foundPosition = positions[i];
                    }
                }
                break;
            }
            case 2: {               // Peak to right
                foundLevel = -1000.0;
                // Starts from the rightmost peak, so it falls back to that peak if no peak lies
                // right of the marker.
                foundPosition = positions[peaks - 1];

                for(int i = 0; i < peaks; i++) {
                    if(positions[i] > currentPositionIndex) {
                        if(foundLevel < peakLevels[i]) {
                            foundLevel = peakLevels[i];
                            foundPosition = positions[i];
                        }
                    }
                }
                break;
            }
            case 3: {               // Peak to left
                foundLevel = -1000.0;
                // Starts from the leftmost peak, so it falls back to that peak if no peak lies
                // left of the marker.
                foundPosition = positions[0];

                for(int i = 0; i < peaks; i++) {
                    if(positions[i] < currentPositionIndex) {
                        if(foundLevel < peakLevels[i]) {
                            foundLevel = peakLevels[i];
                            foundPosition = positions[i];
                        }
                    }
                }
                break;
            }
            case 1: {               // Next peak
                foundLevel = -1000.0;
                foundPosition = 0;
                for(int i = 0; i < peaks; i++) {
                    // Picks the highest peak strictly below the marker's current level. If there
                    // is none, the position stays 0.
                    if((peakLevels[i] < currentLevel) && (foundLevel < peakLevels[i])) {
                        foundPosition = positions[i];
                        foundLevel = peakLevels[i];
                    }
                }
                break;
            }
            case 4: {               // Minimum peak
                // Picks the lowest local peak, not the lowest sample of the trace.
                foundLevel = 1000.0;
                foundPosition = 0;
                for(int i = 0; i < peaks; i++) {
                    if(foundLevel > peakLevels[i]) {
                        foundPosition = positions[i];
                        foundLevel = peakLevels[i];
                    }
                }
                break;
            }
            default: {
                return;
            }
        }

        if(((searchType == 2) || (searchType == 3))) {
            // marker is only moved if a different peak was found
            if(foundPosition != currentPositionIndex) {
                mSpectrumChartService.setActiveMarkerXvalue(mMarkerActiveNo, foundPosition);
            }
        }
        else {
            mSpectrumChartService.setActiveMarkerXvalue(mMarkerActiveNo, foundPosition);
        }
        // The stored position is updated even when the left or right search leaves the chart
        // marker where it was.
        mMarkerPosition[mMarkerActiveNo] = foundPosition;
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "peak search, action = " + searchType + ", peaks = " + peaks + ", position = " + foundPosition);
    }

    // Marker
    public void markerToggle(final int markerNo) {
        // Tapping a marker button first closes the popup and drops any pending ready state.
        rl_marker_popup.setVisibility(View.GONE);

        markerClearReady();

        mMarkerSelected = markerNo;

        Animation anim;
        // An enabled marker is switched off. If it was also active, the active count drops and the
        // button slides down.
        if(mMarkerEnable[markerNo]) {
            if(mMarkerActive[markerNo]) {
                mMarkerActive[markerNo] = false;
                mMarkerActiveCnt--;

                anim = AnimationUtils.loadAnimation(SpectrumControl.this, R.anim.slide_bottom_marker);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rl_marker_m[markerNo].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
                        tv_marker_m[markerNo].setTextColor(Color.parseColor("#30FFFFFF"));
                        tv_marker_m_t[markerNo].setVisibility(View.GONE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                rl_marker_m[markerNo].startAnimation(anim);
            }
            rl_marker_m[markerNo].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
            tv_marker_m[markerNo].setTextColor(Color.parseColor("#30FFFFFF"));
            tv_marker_m_t[markerNo].setVisibility(View.GONE);

            mMarkerEnable[markerNo] = false;
            mMarkerAlwaysPeak[markerNo] = false;
            mSpectrumChartService.setMarkerAlwaysP(markerNo, false);

            // If no marker is left active, the lowest-index enabled marker takes over. Passing 7
            // lets every marker be considered. With none left, 7 marks no active marker.
            if(mMarkerActiveCnt == 0) {
                if(markerActivateFirst(7) != true) {
                    // turn off active marker
                    mMarkerActiveNo = 7;
                }
            }
            // Graph number 3 is what the disable paths pass here.
            mSpectrumChartService.setMarkerEnable(markerNo, false, 3);
            rl_specCtl_info_marker[markerNo].setVisibility(View.GONE);
            return;
        }
        else {
            // get xy location of button (ready for popup placement)
            int [] btmMarkerLocation = new int[2];
            rl_marker_m[markerNo].getLocationOnScreen(btmMarkerLocation);

            int [] btmAppLocation = new int[2];
            ((View) rl_marker_popup.getParent()).getLocationOnScreen(btmAppLocation);
            // Centers the popup over the button, in the coordinates of the popup's parent.
            // Example: button at x 300 and width 80, parent at x 20, popup width 200 give a center
            // of 320 and a leftMargin of 220.
            int popupXLocation = btmMarkerLocation[0] - btmAppLocation[0] + (rl_marker_m[markerNo].getWidth() / 2);
            rl_marker_popup_layparam.leftMargin = popupXLocation - (rl_marker_popup_layparam.width / 2);
            rl_marker_popup.setLayoutParams(rl_marker_popup_layparam);

            // enable/disable popup options based on chart settings (Cw/Max/Min hold) and set current state
            tv_marker_popup_cw.setTextColor(mCW_graph ? Color.parseColor("#FFFFFFFF") : Color.parseColor("#30FFFFFF"));
            iv_marker_popup_cw.setEnabled(mCW_graph);

            tv_marker_popup_min.setTextColor(mMin_graph ? Color.parseColor("#FFFFFFFF") : Color.parseColor("#30FFFFFF"));
            iv_marker_popup_min.setEnabled(mMin_graph);

            tv_marker_popup_max.setTextColor(mMax_graph ? Color.parseColor("#FFFFFFFF") : Color.parseColor("#30FFFFFF"));
            iv_marker_popup_max.setEnabled(mMax_graph);

            // Counts the traces shown. With none, nothing happens. With one, the marker goes
            // straight onto it without a popup. With two or more, the popup asks which trace to
            // use.
            int options = mCW_graph ? 1 : 0;
            options += mMin_graph ? 1 :0;
            options += mMax_graph ? 1 : 0;
            if(options == 0) {
                return;
            }

            if(options == 1) {
                if(mCW_graph) {
                    markerEnable(mMarkerSelected, 0);
                }
                else if(mMin_graph) {
                    markerEnable(mMarkerSelected, 1);
                }
                else {
                    markerEnable(mMarkerSelected, 2);
                }
                return;
            }

            // show popup
            rl_marker_popup.setVisibility(View.VISIBLE);
            rl_marker_m[markerNo].setBackgroundResource(R.drawable.map_spectrum_control_marker_ready);
            // Records the ready state so markerClearReady can turn this button back off.
            mMarkerSelectionActive = true;
        }
    }

    /**
     * Undoes only the ready highlight set by markerToggle. It does nothing when no selection is
     * pending.
     */
    public void markerClearReady() {
        if(!mMarkerSelectionActive) {
            return;
        }

        rl_marker_m[mMarkerSelected].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
        mMarkerSelectionActive = false;
    }

    public void markerEnable(final int markerNo, int graphNo) {
        markerClearReady();

        rl_marker_m[markerNo].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
        tv_marker_m[markerNo].setTextColor(Color.parseColor("#FF500778"));
        tv_marker_m_t[markerNo].setVisibility(View.VISIBLE);
        switch (graphNo) {
            case 0: {
                tv_marker_m_t[markerNo].setText(TRACE_CW);
                break;
            }
            case 1: {
                tv_marker_m_t[markerNo].setText(TRACE_MIN);
                break;
            }
            case 2: {
                tv_marker_m_t[markerNo].setText(TRACE_MAX);
                break;
            }
        }
        mMarkerEnable[markerNo] = true;
        mMarkerOnGraph[markerNo] = graphNo;
        // Each newly enabled marker starts at chart index 250.
        mMarkerPosition[markerNo] = 250;            // initial marker position
        mSpectrumChartService.setMarkerEnable(markerNo, true, graphNo);
        rl_specCtl_info_marker[markerNo].setVisibility(View.VISIBLE);
        // Only the first marker enabled while none is active becomes active. Later ones stay
        // inactive.
        if(mMarkerActiveCnt == 0) {
            markerActivate(markerNo);
        }
        rl_marker_popup.setVisibility(View.GONE);
    }

    /**
     * Resets every other info box to the inactive look, but animates only the first other active
     * marker it finds.
     */
    public void markerDeactivateOthers(final int markerNo) {
        Animation anim;
        for (int i=0; i<6; i++) {
            if(i != markerNo) {
                rl_specCtl_info_marker[i].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_on);
                if (mMarkerActive[i]) {
                    final int markerNo2 = i;
                    anim = AnimationUtils.loadAnimation(SpectrumControl.this, R.anim.slide_bottom_marker);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            rl_marker_m[markerNo2].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                            tv_marker_m[markerNo2].setTextColor(Color.parseColor("#FF500778"));
                            tv_marker_m_t[markerNo2].setVisibility(View.VISIBLE);
                            mMarkerActive[markerNo2] = false;
                            // The count drops only when the animation ends. Until then
                            // mMarkerActiveCnt still includes the marker being replaced.
                            mMarkerActiveCnt--;
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    rl_marker_m[markerNo2].startAnimation(anim);
                    break;
                }
            }
        }
    }

    public void markerClearAll() {
        Animation anim;

        for (int i=0; i<6; i++) {
            // Positions are reset for all six markers, including disabled ones.
            mMarkerPosition[i] = 250;
            if(mMarkerEnable[i]) {
                anim = AnimationUtils.loadAnimation(SpectrumControl.this, R.anim.slide_bottom_marker);
                rl_marker_m[i].startAnimation(anim);
                rl_marker_m[i].setBackgroundResource(R.drawable.map_spectrum_control_marker_off);
                tv_marker_m[i].setTextColor(Color.parseColor("#30FFFFFF"));
                tv_marker_m_t[i].setVisibility(View.GONE);

                mMarkerActive[i] = false;
                mMarkerEnable[i] = false;
                mMarkerAlwaysPeak[i] = false;
                mSpectrumChartService.setMarkerAlwaysP(i, false);
                mSpectrumChartService.setMarkerEnable(i, false, 3);
                rl_specCtl_info_marker[i].setVisibility(View.GONE);
                rl_specCtl_info_marker[i].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_on);
            }
        }
        // Leaves the chart and this screen both at 7, with no marker active.
        mSpectrumChartService.setActiveMarker(7);
        mMarkerActiveNo = 7;

        mMarkerActiveCnt = 0;
    }

    public void markerActivate(final int markerNo) {
        // Only an enabled, not yet active marker can be activated. It becomes mMarkerActiveNo and
        // the previously active one slides down.
        if(mMarkerEnable[markerNo]) {
            if (!mMarkerActive[markerNo]) {
                mMarkerActive[markerNo] = true;
                // The count is raised before the others are deactivated. Their decrement arrives
                // later, when their animation ends.
                mMarkerActiveCnt++;
                mMarkerActiveNo = markerNo;
                markerDeactivateOthers(markerNo);
                mSpectrumChartService.setActiveMarker(markerNo);
                rl_specCtl_info_marker[markerNo].setVisibility(View.VISIBLE);
                rl_specCtl_info_marker[markerNo].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_active);

                Animation anim;
                anim = AnimationUtils.loadAnimation(SpectrumControl.this, R.anim.slide_top_marker);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rl_marker_m[markerNo].setBackgroundResource(R.drawable.map_spectrum_control_marker_active);
                        tv_marker_m[markerNo].setTextColor(Color.parseColor("#FFFFFFFF"));
                        tv_marker_m_t[markerNo].setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                rl_marker_m[markerNo].startAnimation(anim);
            }
        }
    }
    public void markerDeactivate(final int markerNo) {
        if(mMarkerEnable[markerNo]) {
            if (mMarkerActive[markerNo]) {
                mMarkerActive[markerNo] = false;
                mMarkerActiveCnt--;
                // When the last active marker is deactivated, another enabled marker is activated.
                // If there is none, mMarkerActiveNo keeps this marker's number.
                if (mMarkerActiveCnt == 0) {
                    markerActivateFirst(markerNo);
                }

                Animation anim;
                anim = AnimationUtils.loadAnimation(SpectrumControl.this, R.anim.slide_bottom_marker);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rl_marker_m[markerNo].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                        tv_marker_m[markerNo].setTextColor(Color.parseColor("#FF500778"));
                        tv_marker_m_t[markerNo].setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                rl_marker_m[markerNo].startAnimation(anim);
            }
        }
    }

    /**
     * Activates the lowest-index enabled marker other than currentMarker. Returns false if there
     * is none.
     */
    public boolean markerActivateFirst(int currentMarker) {
        for (int i=0; i<6; i++) {
            if(i != currentMarker) {
                if(mMarkerEnable[i]) {
                    markerActivate(i);
                    return true;
                }
            }
        }
        return false;
    }

    // update marker info panels
    private void markerUpdateInfo() {
        DecimalFormat df = new DecimalFormat("#.##");
        for (int i=0; i<6; i++) {
            if(mMarkerEnable[i]) {
                int xValue = mSpectrumChartService.getActiveMarkerXvalue(i);

                int peakIndex;
                peakIndex = xValue;
                if(mMarkerAlwaysPeak[i]) {
                    // With always-peak on, the frequency comes from the chart's peak index. The
                    // level is still read at the marker's own x value.
                    peakIndex = mSpectrumChartService.getPeakData_eachChart(mMarkerOnGraph[i]);
                }

                tv_specCtl_info_marker[i].setText("M" + (i + 1) + " : " + getFreq(peakIndex) + " / " + df.format(markerReadLevel(xValue, mMarkerOnGraph[i])) + " dBm");
            }
        }
        if(mTraceForMarker != null) {
            // Rounds to two decimals. Example: -45.678 becomes -4567.8, rounds to -4568 and ends
            // as -45.68.
            tv_specCtl_chp.setText(Math.round(mTraceForMarker.getmMaxTraceData() * 100.0) / 100.0 + " dBm");
        }
    }

    // marker table cell click actions
    private void markerTableClick(int markerNo) {
        // Child 15 is the gated sweep view, where marker editing is refused.
        if(btmFlipper.getDisplayedChild() == 15) {
            // Disable while Gated Sweep
            Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
            return;
        }

        if(blockBottomMenu()) {
            return;
        }

        if(btmFlipper.getDisplayedChild() != 7) {
            btmFlipper.setDisplayedChild(7);
        }

        // Activates the tapped marker before its keypad opens, so the keypad acts on the active
        // marker.
        if(mMarkerActiveNo != markerNo) {
            markerActivate(markerNo);
        }

        showMarkerKeypad(markerNo);
    }

}
