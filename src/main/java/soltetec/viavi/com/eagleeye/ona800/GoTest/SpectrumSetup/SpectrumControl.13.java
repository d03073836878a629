package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.ona800.GoTest.ActivityHandler;
import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsInstrument;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum_control;

public class SpectrumControl extends AppCompatActivity {

    private ViewFlipper btmFlipper;
    private HorizontalScrollView hscrollview_tdd_rev;
    private LinearLayout ll_specctl_ampscale;

    private ProgressDialog mConnectDialog;

    private RelativeLayout rl_bwV_1;
    private RelativeLayout rl_bwV_10;
    private RelativeLayout rl_bwV_100;
    private RelativeLayout rl_bwV_3;
    private RelativeLayout rl_bwV_30;
    private RelativeLayout rl_bwV_300;
    private RelativeLayout rl_sensitivity_bwV_1;
    private RelativeLayout rl_sensitivity_bwV_10;
    private RelativeLayout rl_sensitivity_bwV_100;
    private RelativeLayout rl_sensitivity_bwV_10k;
    private RelativeLayout rl_sensitivity_bwV_120k;
    private RelativeLayout rl_sensitivity_bwV_1k;
    private RelativeLayout rl_sensitivity_bwV_240k;
    private RelativeLayout rl_sensitivity_bwV_3;
    private RelativeLayout rl_sensitivity_bwV_30;
    private RelativeLayout rl_sensitivity_bwV_300;
    private RelativeLayout rl_sensitivity_bwV_300k;
    private RelativeLayout rl_sensitivity_bwV_3k;
    private RelativeLayout rl_sensitivity_bwV_3m;
    private RelativeLayout rl_sensitivity_bwV_60k;
    private RelativeLayout rl_sensitivity_bwV_auto;
    private RelativeLayout rl_specctrl_tdd_exit_rev;
    private RelativeLayout rl_tdd_blankarea1_rev;
    private RelativeLayout rl_tdd_blankarea_rev;
    private RelativeLayout rl_tdd_delaylength_area_rev;
    private TextView tv_measure_tracking_value;
    private TextView tv_tdd_gatedelay_value_rev;
    private TextView tv_tdd_gatelength_value_rev;

    /** Dialog shown when the USB connection is lost mid-session.
     *  Tracked separately from mConnectDialog. */
    private AlertDialog mUsbConnectLostDialog = null;

    final Context mContext = this;
    private int mMeasureMode = 0;
    private float mMeasureBW_banCnt = 1.0F;
    /**
     * Cursor index in the 0..500 trace. 250 is the center frequency.
     */
    private int mTrackingPos = 250;
    private String mTrackingPosFreq = "";
    private boolean mAlarmOnOff_spectrum = false;
    public int mKeypayType = 0;

    /** Connection-retry counter checked by onConnectTimedOut; reset on connect. */
    private int mConnectTimeoutRetriesLeft = 3;

    /** True after the trace feed connects, false on disconnect. */
    boolean mStatusConnected = false;
    /** "wifi" for WiFi instrument, anything else for USB. Drives retry behaviour. */
    private String mInstrumentConnectionType = "wifi";

    private ChartService_spectrum_control mSpectrumChartService;

    /**
     * Frequencies are held as strings of Hz and parsed with parseLongSafe.
     */
    private String mCenterFreq = "100000000"; //100M
    private String mSpan = "1000000"; //1MHz

    /**
     * Gate times in hundredths of a ms. In the length and 2nd-delay moves, 0 means "load from the
     * string".
     */
    private int mTDD_GateDelayHundredths = 0;
    private int mTDD_GateDelay2ndHundredths = 0;
    private int mTDD_GateLengthHundredths = 0;
    /**
     * 0 selects the 1st gate delay; any other value selects the 2nd.
     */
    private int mTDD_GateDelaySelection = 0;
    private String mTDD_GateDelay1st = "1.3";
    private String mTDD_GateDelay2nd = "1.0";
    private String mTDD_GateLength = "0.7";
    private String mTDD_ZeroSpanTime = "10";
    private boolean mTDD_GatedSweepActive = false;
    private boolean mTDD_DualGated = true;
    private boolean mTAGS_ModeActive = false;
    private boolean mTAGS_SearchPressed = false;
    private boolean mTAGS_SearchRunning = false;

    private final Handler trackingHandler = new ActivityHandler<SpectrumControl>(this, DISPATCH_TRACKING_SET_TEXT);
    private final Handler gatedelayHandler = new ActivityHandler<SpectrumControl>(this, DISPATCH_GATE_DELAY);
    private final Handler gatelengthHandler = new ActivityHandler<SpectrumControl>(this, DISPATCH_GATE_LENGTH);

    private final MapsInstrument mInstrument = new MapsInstrument(new MapsInstrument.Host() {
        @Override
        public boolean isNetwork() {
            // Read at each call, so a later change of connection type takes effect.
            return mInstrumentConnectionType.equals("wifi");
        }
    });

    private final Handler mConnectionLostHandler = new ActivityHandler<SpectrumControl>(this, DISPATCH_CONNECTION_LOST);


    /** Reshape the amp-scale strip to fit the current screen width. Reads
     *  the live DisplayMetrics. */
    private void changeLayoutsize() {
        final int rev_rl_height = 224;
        final int print_width = 1800;

        final android.util.DisplayMetrics dm = getResources().getDisplayMetrics();
        final int rl_width = dm.widthPixels;

        ViewGroup.LayoutParams p = ll_specctl_ampscale.getLayoutParams();
        p.height = rev_rl_height;
        // 2048 px is the base width for the 1800 px strip. Wider screens scale it, so 2560 gives
        // 1.25 * 1800 = 2250. Narrower screens keep the layout's width, and only the height is
        // forced to 224.
        if (rl_width == 2048) {
            p.width = print_width;
        } else if (rl_width > 2048) {
            // Scale to the actual screen width
            double scale = rl_width / 2048.0;
            p.width = (int) (scale * print_width);
            Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "width = " + p.width);
        }
        ll_specctl_ampscale.setLayoutParams(p);
    }

    private void changeTDDLayout()
    {
        final int rl_height = 224;
        final int rl_width = 1600;

        int print_marginleft = 0;
        int print_marginright = 0;

        final Point rs = getResolution();
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "width = " + rs.x + ", height = " + rs.y);

        // Only 2560 and 2048 px wide screens are adjusted; others keep the layout as inflated.
        // 2560 uses wrap-content, margins of 35/80/70 and visible blank areas. 2048 uses a fixed
        // 1600 width, zero margins and no blank areas.
        if(rs.x ==2560 || rs.x ==2048)
        {
            int rl_width_std = (rs.x ==2560)? 1:0;
            HorizontalScrollView hscrollview_tdd = (HorizontalScrollView)findViewById(R.id.hscrollview_tdd_rev);
            ViewGroup.LayoutParams p = hscrollview_tdd.getLayoutParams();
            p.height =  rl_height;
            p.width = (rl_width_std == 1)? ViewGroup.LayoutParams. WRAP_CONTENT :rl_width;
            hscrollview_tdd.setLayoutParams(p);

            print_marginleft = (rl_width_std == 1)?35:0;
            print_marginright = 0;
            setMargins(rl_tdd_delaylength_area_rev, print_marginleft, print_marginright, 0,0);

            print_marginleft = (rl_width_std == 1)?80:0;
            print_marginright = 0;
            setMargins(hscrollview_tdd_rev, print_marginleft, print_marginright, 0,0);

            print_marginleft = (rl_width_std == 1)?70:0;
            print_marginright = 0;
            setMargins(rl_specctrl_tdd_exit_rev, print_marginleft, print_marginright, 0,0);

            rl_tdd_blankarea_rev.setVisibility((rl_width_std == 1)? View.VISIBLE:View.GONE);
            rl_tdd_blankarea1_rev.setVisibility((rl_width_std == 1)? View.VISIBLE:View.GONE);


        }
    }

    /** Toggle the bandwidth column in the top sweep strip. State=1 shows it, anything else hides it. */
    private void changeBWLayout(final int state)
    {
        if(state == 1)
        {
            rl_bwV_1.setVisibility(View.VISIBLE);
            rl_bwV_3.setVisibility(View.VISIBLE);
            rl_bwV_10.setVisibility(View.VISIBLE);
            rl_bwV_30.setVisibility(View.VISIBLE);
            rl_bwV_100.setVisibility(View.VISIBLE);
            rl_bwV_300.setVisibility(View.VISIBLE);


            rl_sensitivity_bwV_1.setVisibility(View.VISIBLE);
            rl_sensitivity_bwV_3.setVisibility(View.VISIBLE);
            rl_sensitivity_bwV_10.setVisibility(View.VISIBLE);
            rl_sensitivity_bwV_30.setVisibility(View.VISIBLE);
            rl_sensitivity_bwV_100.setVisibility(View.VISIBLE);
            rl_sensitivity_bwV_300.setVisibility(View.VISIBLE);

        }
        else {
            rl_bwV_1.setVisibility(View.GONE);
            rl_bwV_3.setVisibility(View.GONE);
            rl_bwV_10.setVisibility(View.GONE);
            rl_bwV_30.setVisibility(View.GONE);
            rl_bwV_100.setVisibility(View.GONE);
            rl_bwV_300.setVisibility(View.GONE);

            rl_sensitivity_bwV_1.setVisibility(View.GONE);
            rl_sensitivity_bwV_3.setVisibility(View.GONE);
            rl_sensitivity_bwV_10.setVisibility(View.GONE);
            rl_sensitivity_bwV_30.setVisibility(View.GONE);
            rl_sensitivity_bwV_100.setVisibility(View.GONE);
            rl_sensitivity_bwV_300.setVisibility(View.GONE);

            // Outside TAGS mode the three narrow sensitivity entries are hidden. The auto, 3m,
            // 300k, 10k, 3k and 1k entries are left as they are.
            if (mTAGS_ModeActive) {
                rl_sensitivity_bwV_auto.setVisibility(View.GONE);
                rl_sensitivity_bwV_3m.setVisibility(View.GONE);
                rl_sensitivity_bwV_300k.setVisibility(View.GONE);
                rl_sensitivity_bwV_10k.setVisibility(View.GONE);
                rl_sensitivity_bwV_3k.setVisibility(View.GONE);
                rl_sensitivity_bwV_1k.setVisibility(View.GONE);


                rl_sensitivity_bwV_240k.setVisibility(View.VISIBLE);
                rl_sensitivity_bwV_120k.setVisibility(View.VISIBLE);
                rl_sensitivity_bwV_60k.setVisibility(View.VISIBLE);

            } else {
                rl_sensitivity_bwV_240k.setVisibility(View.GONE);
                rl_sensitivity_bwV_120k.setVisibility(View.GONE);
                rl_sensitivity_bwV_60k.setVisibility(View.GONE);
            }

        }

    }

    /** Returns true if the tap should be swallowed. Two reasons to block:
     *  1. Gated-sweep is running (warn the user)
     *  2. The bottom flipper shows child 1
     *  Otherwise: refresh measure-mode UI and let the tap proceed. */
    private boolean blockBottomMenu()
    {
        int curView = btmFlipper.getDisplayedChild();
        boolean bFlag  = false;
        // A running gated sweep blocks every bottom-menu tap before the flipper is looked at.
        if(mTDD_GatedSweepActive == true) {
            Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
            return true;
        }

        // Child 1 always blocks. The toast only appears for key pad types 21, 22, 23 and 25.
        if (curView == 1 )
        {
            bFlag = (mKeypayType == 21 || mKeypayType == 25
                    || mKeypayType == 22 || mKeypayType == 23)? true : false;

            if(bFlag == true)
            {
                Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
            }
            return true;

        }
        refreshMeasureMode();

        return false;
    }

    /** Warns the user and returns true while the auto search is pressed or running. */
    private boolean ssbAutoSearchRunning()
    {
        if(mTAGS_SearchRunning == true || mTAGS_SearchPressed == true) {
            Toast.makeText(mContext, R.string.specCtrl_toast_autosearch_running, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /** Combined gate for press handlers; the OR short-circuits after the first blocking check. */
    private boolean bottomBarBlocked()
    {
        // When blockBottomMenu lets the tap through, it has already refreshed the measure mode,
        // even if the auto-search check then blocks it.
        return (blockBottomMenu() || ssbAutoSearchRunning());
    }

    private void setTrackingPosMove(final int nDir)
    {
        // Cursor steps by one trace point; the position stays within 0..500.
        mTrackingPos = (nDir == 0) ? mTrackingPos - 1 : mTrackingPos + 1;

        // An out-of-range step pins the position to the nearest end and returns before the
        // frequency and the view are updated.
        if (mTrackingPos < 0 || (mTrackingPos >500)) {
            Toast.makeText(this, R.string.specCtrl_toast_err_invalid_tracking, Toast.LENGTH_LONG).show();
            mTrackingPos = (mTrackingPos < 0)? 0 : 500;
            return;
        }

        if(mMeasureMode >0)
        {
            // In a measure mode the band reaches mMeasureBW_banCnt points to each side of the
            // cursor and must stay inside 0..500. If it doesn't, the step is undone rather than
            // clamped.
            if((mTrackingPos - mMeasureBW_banCnt < 0) || ((mTrackingPos + mMeasureBW_banCnt) > 500)) {
                Toast.makeText(this, R.string.specCtrl_toast_err_invalid_tracking, Toast.LENGTH_LONG).show();
                mTrackingPos = (nDir == 0) ? mTrackingPos + 1 : mTrackingPos - 1;
                return;
            }
        }

        // Integer division by the 500 trace points truncates the bin width, so a span that isn't a
        // multiple of 500 loses its remainder.
        final long CHART_WIDTH =parseLongSafe(mSpan) /500; //bin_hz
        final long TRACKING_POS_IDX = 250;
        // The cursor frequency is center minus bin width times the distance from index 250. With
        // span 1000000 the bin is 2000 Hz, so position 251 gives 100002000 and position 0 gives
        // 99500000.
        mTrackingPosFreq = String.valueOf(
                (double) parseLongSafe(mCenterFreq) - ( (CHART_WIDTH * (TRACKING_POS_IDX  - mTrackingPos))));

        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tracking position = " + mTrackingPos + ", frequency = " + mTrackingPosFreq);
        tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mTrackingPosFreq),true));

        moveTrackingPosition();
        refreshMeasureMode();
    }

    private void setTrackingPosMove_longtouch(final int nDir)
    {
        // Same bounds as setTrackingPosMove, but with no toasts. The text is updated through
        // trackingHandler rather than here.
        mTrackingPos = (nDir == 0) ? mTrackingPos - 1 : mTrackingPos + 1;

        if (mTrackingPos < 0 || (mTrackingPos >500)) {
            mTrackingPos = (mTrackingPos < 0)? 0 : 500;
            return;
        }

        if(mMeasureMode >0)
        {
            if((mTrackingPos - mMeasureBW_banCnt < 0) || ((mTrackingPos + mMeasureBW_banCnt) > 500)) {
                mTrackingPos = (nDir == 0) ? mTrackingPos + 1 : mTrackingPos - 1;
                return;
            }
        }

        final long CHART_WIDTH =parseLongSafe(mSpan) /500; //bin_hz
        final long TRACKING_POS_IDX = 250;
        mTrackingPosFreq = String.valueOf(
                (double) parseLongSafe(mCenterFreq) - ( (CHART_WIDTH * (TRACKING_POS_IDX  - mTrackingPos))));
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tracking position = " + mTrackingPos + ", frequency = " + mTrackingPosFreq);
        mSpectrumChartService.setmMeasureMode(mMeasureMode,mTrackingPos);
        trackingHandler.sendEmptyMessage(1);
    }

    private void setTDDGateDelay1stMove(int nDir, final int nStep) {

        double dDelay1st = Math.round(Double.parseDouble(mTDD_GateDelay1st) * 100) / 100.0;
        double dLength1st = Math.round(Double.parseDouble(mTDD_GateLength) * 100) / 100.0;
        mTDD_GateDelayHundredths  = (int)(Math.round(dDelay1st*100));
        mTDD_GateLengthHundredths = (int)(Math.round(dLength1st*100));

        // nStep is signed and carries the direction. nDir is only logged.
        mTDD_GateDelayHundredths += nStep;

        // All gate arithmetic is in integer hundredths of a ms, so repeated steps don't pile up
        // floating-point error. With zero span "10" and length 0.7, the limit is 1000 - 70 = 930.
        // When dual-gated, the second gate's length and delay are also taken off: 930 - (70 + 100)
        // = 760 with a 2nd delay of 1.0.
        int nLimit = (int)(Math.round(Double.parseDouble(mTDD_ZeroSpanTime) * 100)) - mTDD_GateLengthHundredths;
        if(mTDD_DualGated ==true)
            nLimit = nLimit - (mTDD_GateLengthHundredths + mTDD_GateDelay2ndHundredths);

        // The upper clamp runs before the lower one, so a negative limit still leaves the delay at
        // 0.
        if(mTDD_GateDelayHundredths > nLimit)
            mTDD_GateDelayHundredths = nLimit;

        if(mTDD_GateDelayHundredths < 0)
            mTDD_GateDelayHundredths = 0;

        double dDelay1stNew = 0;
        double dLength1stNew = 0;

        dDelay1stNew = mTDD_GateDelayHundredths/100.0;

        // The chart takes the gate length as an absolute end time, delay plus length: 1.3 + 0.7
        // gives 2.0.
        dLength1stNew = (dLength1st+dDelay1stNew);
        dLength1stNew = Math.round(dLength1stNew * 100) / 100.0;

        mSpectrumChartService.setGateDelay1st(dDelay1stNew, true);
        if(mSpectrumChartService.isGateLengthOn() == true)
        {
            mSpectrumChartService.setGateLength(dLength1stNew, true);
        }

        mTDD_GateDelay1st = calStr(String.valueOf(dDelay1stNew), 2);
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gate delay move: direction = " + nDir + ", step = " + nStep + ", delay = " + mTDD_GateDelay1st + " ms");
        gatedelayHandler.sendEmptyMessage(1);
        mSpectrumChartService.refreshChart();
    }

    private void setTDDGateDelay2ndMove(int nDir, final int nStep) {

        double dDelay1st = Math.round(Double.parseDouble(mTDD_GateDelay1st) * 100) / 100.0;
        double dLength = Math.round(Double.parseDouble(mTDD_GateLength) * 100) / 100.0;
        double dDelay2nd = Math.round(Double.parseDouble(mTDD_GateDelay2nd) * 100) / 100.0;

        // A zero count is taken as "not yet loaded" and is re-read from the string. A real delay
        // of 0 reads back as 0 anyway.
        if(mTDD_GateDelay2ndHundredths == 0)
        {
            mTDD_GateDelay2ndHundredths  = (int)(Math.round(dDelay2nd*100));
        }

        // The step only applies while the 2nd delay is selected. Otherwise the chart positions are
        // still recomputed from the current values.
        if(mTDD_GateDelaySelection != 0) { // 0 = 1st gate delay selected
            mTDD_GateDelay2ndHundredths += nStep;

            // The 2nd delay must leave room for two gate lengths after the 1st delay: 1000 - 140 -
            // 130 = 730 with the default values.
            int nLimit = (int)(Math.round(Double.parseDouble(mTDD_ZeroSpanTime) * 100))
                    - (mTDD_GateLengthHundredths * 2) - mTDD_GateDelayHundredths;

            if(mTDD_GateDelay2ndHundredths > nLimit)
                mTDD_GateDelay2ndHundredths = nLimit;

            if(mTDD_GateDelay2ndHundredths < 0)
                mTDD_GateDelay2ndHundredths = 0;
        }

        double dDelay2ndNew = 0;
        dDelay2ndNew  = mTDD_GateDelay2ndHundredths/100.0;

        // 2nd gate start on the chart: 1st delay + gate length + 2nd delay
        double dDelay2ndPos = Math.round((dDelay1st + dLength + dDelay2ndNew) * 100) / 100.0;
        // 2nd gate end on the chart
        double dLength2ndPos = Math.round((dLength + dDelay2ndPos) * 100) / 100.0;

        // A single-gated setup still stores the new 2nd delay text but sends nothing to the chart.
        if(mTDD_DualGated == true) {
            mSpectrumChartService.setGateDelay2nd(dDelay2ndPos, true);
            if (mSpectrumChartService.isGateLengthOn() == true) {
                mSpectrumChartService.setGateLength2nd(dLength2ndPos, true);
            }
        }

        mTDD_GateDelay2nd = calStr(String.valueOf(dDelay2ndNew), 2);
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gate delay 2nd move: direction = " + nDir + ", step = " + nStep + ", delay 2nd = " + mTDD_GateDelay2nd + " ms");
        gatedelayHandler.sendEmptyMessage(1);
        mSpectrumChartService.refreshChart();
    }

    private void setTDDGateLengthMove(int nDir, final int nStep) {

        double dDelay1st = Double.parseDouble(mTDD_GateDelay1st);
        double dDelay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        double dLength = Double.parseDouble(mTDD_GateLength);
        double dZeroSpanTime = Double.parseDouble(mTDD_ZeroSpanTime);
        // Truncates the zero-span time to three decimals before it is used for the limits.
        dZeroSpanTime = Math.floor(dZeroSpanTime*1000)/1000;

        if(mTDD_GateDelayHundredths == 0)
            mTDD_GateDelayHundredths  = (int)(Math.round((dDelay1st*100)));
        if(mTDD_GateDelay2ndHundredths == 0)
            mTDD_GateDelay2ndHundredths  = (int)(Math.round((dDelay2nd*100)));
        if(mTDD_GateLengthHundredths == 0)
            mTDD_GateLengthHundredths  = (int)(Math.round(dLength*100));

        // Minimum gate length: four time steps of the zero-span sweep
        final long timestep =Math.round(dZeroSpanTime*1000) /500;
        double minLength = (double)((timestep*4)/1000.0);
        // Maximum length is the time left after the 1st delay. When dual-gated it is split between
        // two gates after the 2nd delay: (10 - 1.3 - 1.0) / 2 = 3.85 ms.
        double tmp = (dZeroSpanTime - dDelay1st );
        if(mTDD_DualGated == true)
        {
            tmp = (tmp - dDelay2nd )/2;
        }

        // If the delays leave less than the minimum, the range collapses to exactly the minimum.
        double maxLength = (tmp < minLength)? minLength:tmp;

        // 1st, convert the ms to hundredths (integer). double -> int
        final int minLength_round = (int)(Math.round(minLength*100));
        final int maxLength_round = (int)(Math.round(maxLength*100));
        int int_length = mTDD_GateLengthHundredths;

        //2nd, in-crease or de-crease the integer number
        int_length += nStep;

        //3rd, check round value between min-max
        if(int_length < minLength_round || int_length  > maxLength_round){
            String rangeMsg = getString(R.string.specCtrl_toast_err_range_check_decimal_ms,
                    minLength, maxLength);
            // The toast is posted to the UI thread.
            runOnUiThread(() ->
                    Toast.makeText(mContext, rangeMsg, Toast.LENGTH_SHORT).show());
            return;
        }

        //4th, save the new length value
        mTDD_GateLengthHundredths = int_length;

        //5th, config the new length value to spectrum
        double dDelay1stNew = mTDD_GateDelayHundredths/100.0;
        double dDelay2ndPos = Math.round((dLength + dDelay1stNew + mTDD_GateDelay2ndHundredths/100.0) * 100) / 100.0;

        // End of the 2nd gate, in hundredths: delay + length + 2nd delay + length, so 130 + 70 +
        // 100 + 70 = 370 gives 3.7.
        double dDelay2ndNew_wide = (mTDD_GateDelayHundredths + mTDD_GateLengthHundredths + mTDD_GateDelay2ndHundredths + mTDD_GateLengthHundredths)
                / 100.0;

        mSpectrumChartService.setGateDelay1st(dDelay1stNew, true);
        mSpectrumChartService.setGateLength((mTDD_GateDelayHundredths + mTDD_GateLengthHundredths) /100.0, true);
        if(mTDD_DualGated == true) {
            mSpectrumChartService.setGateDelay2nd(dDelay2ndPos, true);
            mSpectrumChartService.setGateLength2nd(dDelay2ndNew_wide, true);
        }

        mTDD_GateLength = calStr(String.valueOf(mTDD_GateLengthHundredths/100.0), 2);
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "gate length move: direction = " + nDir + ", step = " + nStep + ", length = " + mTDD_GateLength + " ms");

        gatelengthHandler.sendEmptyMessage(1);
    }

    private void setGateDelay2ndText(Message msg) {
		// Shows whichever delay is selected, 0 meaning the 1st, to three decimals.
		String sGateDelay = mTDD_GateDelaySelection == 0 ? mTDD_GateDelay1st : mTDD_GateDelay2nd;
		tv_tdd_gatedelay_value_rev.setText(String.format("%.3f", Double.parseDouble(sGateDelay)) + " ms");
        refreshMeasureMode();
    }
    private void setGateLength2ndText(Message msg) {
        tv_tdd_gatelength_value_rev.setText(
                String.format("%.3f", Double.parseDouble(mTDD_GateLength)) + " ms");
        refreshMeasureMode();
    }
    private void trackingSetText(Message msg) {
        double dFreq = Double.parseDouble(mTrackingPosFreq);
        String sFreq = EagleeyeConvert.convertToStringRepresentation(dFreq,true);
        tv_measure_tracking_value.setText(sFreq);
        // Keeps the position within 0..500 after a long-touch update.
        mTrackingPos = Math.max(0, Math.min(mTrackingPos, 500));
        refreshMeasureMode();
    }

    private void trace_handleMessage(Message msg) {
        // Unknown message codes are ignored.
        switch (msg.what) {
            case 0: // connected
                onInstrumentConnected();
                break;
            case 1: // trace received
                onTraceReceived(msg.obj);
                break;
            case 2: // disconnected
                onInstrumentDisconnected();
                break;
        }
    }

    // ================================================================================
    private void onConnectTimedOut() {
        // Does nothing if the feed connected in the meantime or the connect dialog was already
        // closed.
        if (mStatusConnected || mConnectDialog == null || !mConnectDialog.isShowing()) return;

        mConnectDialog.dismiss();

        // USB connections only dismiss the dialog; they never retry.
        if (!mInstrumentConnectionType.equals("wifi")) {
            return;
        }

        // WiFi path: give up once the retries are exhausted, otherwise retry.
        if (mConnectTimeoutRetriesLeft < 0) {
            Toast.makeText(mContext, R.string.mapsactivity_dialog_devInit_fail_detail, Toast.LENGTH_SHORT).show();
            showConnectionLostDialog();
            return;
        }

        mConnectionLostHandler.sendEmptyMessage(1);
        request_SpectrumSetup();
    }

    private void onInstrumentConnected() {
        stopChartSchedule();
        dismissConnectDialog(mConnectDialog, "connect");
        // Also dismiss any stale USB-connection-lost dialog.
        dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");

        startChartSchedule(10, 150);
        mStatusConnected = true;
        mConnectTimeoutRetriesLeft = 3;  // reset for next session
        // Restores the user's alarm setting, which a disconnect forces off without changing
        // mAlarmOnOff_spectrum.
        mSpectrumChartService.setAlarmOnOff(mAlarmOnOff_spectrum);
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "trace feed connected, connection = " + mInstrumentConnectionType);
    }

    private void onInstrumentDisconnected() {
        // Dismiss BOTH connect-in-progress and any USB-connection-lost dialog. Either could
        // be on screen when the close arrives.
        dismissConnectDialog(mConnectDialog, "connect");
        dismissConnectDialog(mUsbConnectLostDialog, "usb connection lost");
        mStatusConnected = false;
        // The chart schedule stops before the instrument is closed.
        stopChartSchedule();
        mInstrument.close();
        showConnectionLostDialog();
        mSpectrumChartService.setAlarmOnOff(false);
        Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "trace feed disconnected");
    }

}
