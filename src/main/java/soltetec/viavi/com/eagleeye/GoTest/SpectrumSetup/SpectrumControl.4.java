/*
 * Drives a spectrum-control screen that turns menu taps and step presses into settings on a shared
 * chart service (mService). Marker, tracking and keypad positions live on a 501-point sweep grid
 * (0..500). Index 250 is the centre, and each grid point is span/500 Hz wide. Gate delay and gate
 * length are kept as ms strings plus an int in hundredths of a ms. Each step method has a
 * long-touch twin with the same arithmetic; it shows no toasts and updates its label through a
 * handler message instead of setting the text directly.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

public class SpectrumControl extends AppCompatActivity {

    final Context mContext = this;

    private ChartService_spectrum_control mService;
    ImageView iv_peak_always;
    LinearLayout ll_specctl_ampscale;

    RelativeLayout rl_specctrl_tdd_exit_rev;
    RelativeLayout rl_tdd_delaylength_area_rev;
    HorizontalScrollView hscrollview_tdd_rev;
    RelativeLayout rl_tdd_blankarea_rev;
    RelativeLayout rl_tdd_blankarea1_rev;

    private ViewFlipper btmFlipper;

    /**
     * Zero means no block measurement; any value above zero turns on the band-fits-the-grid check
     * in both tracking-move methods.
     */
    private int mMeasureMode = 0;
    /**
     * Halved in calTrackingBwban and divided by the Hz per grid point, so it must use the same
     * unit as the span.
     */
    private float mMeasureBW = 1.0f;
    /**
     * Count of grid points the measured band reaches on each side of mTrackingPos; the band
     * pos±count must stay inside 0..500.
     */
    private float mMeasureBW_banCnt = 1.0f;

    /**
     * 250 is the centre of the 0..500 grid, so at this index the tracking frequency equals
     * mCenterFreq.
     */
    private int mTrackingPos = 250;
    /**
     * Empty until the first tracking move; while empty, the move methods start from mCenterFreq.
     */
    private String mTrackingPosFreq = "";

    /**
     * Frequencies are plain Hz digit strings because they are read back with Long.parseLong, so
     * they must not carry a fraction or exponent.
     */
    private String mCenterFreq = "100000000";
    private String mStartFreq = "9900000";

    /**
     * Divided by 500 for the grid step: 1000000 / 500 gives 2000 Hz per point.
     */
    private String mSpan = "1000000";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_spectrumcontrol, menu);
        for (int j = 0; j < menu.size(); j++) {
            Drawable drawable = menu.getItem(j).getIcon();
            if (drawable != null) {
                // mutate() gives the icon its own drawable state, so the half-black tint does not
                // spread to other users of the same resource.
                drawable.mutate();
                drawable.setColorFilter(getResources().getColor(R.color.half_black), PorterDuff.Mode.SRC_ATOP);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                exitByBackKey();
                return true;

            case R.id.menu_load:
                // While gated sweep is on, load and save only show a toast, and returning true
                // consumes the tap without calling super.
                if (mTDD_isGatedSweepOn == true) {
                    Toast.makeText(mContext, R.string.toast_notsupported, Toast.LENGTH_SHORT).show();
                    return true;
                }
                loadxml_setup();
                break;
            case R.id.menu_save:
                if (mTDD_isGatedSweepOn == true) {
                    Toast.makeText(mContext, R.string.toast_notsupported, Toast.LENGTH_SHORT).show();
                    return true;
                }
                savexml_setup();
                break;
        }
        // Home returns early, so only load and save reach the superclass call.
        return super.onOptionsItemSelected(item);
    }

    private void changeLayoutsize() {
        float fontScale = this.getResources().getConfiguration().fontScale;
        float density = this.getResources().getDisplayMetrics().density;
        float densityDpi = this.getResources().getDisplayMetrics().densityDpi;
        float scaledDensity = this.getResources().getDisplayMetrics().scaledDensity;

        int width = this.getResources().getDisplayMetrics().widthPixels;
        int height = this.getResources().getDisplayMetrics().heightPixels;

        // Height is fixed at 224 px. Width is 1800 px at exactly 2048 px screens and scales with
        // width above that; narrower screens keep the layout's own width.
        ViewGroup.LayoutParams layoutparams = ll_specctl_ampscale.getLayoutParams();
        layoutparams.height = 224;

        if (width == 2048) {
            layoutparams.width = 1800;
        }

        if (width > 2048) {
            int ivW = 0;
            double ratio = 0.0f;

            // Example: a 2560 px screen gives ratio 1.25, so the width is 1800 × 1.25 = 2250 px.
            ratio = width / 2048.0;
            ivW = 1800;
            layoutparams.width = (int) (ivW * ratio);
            Log.d("SpectrumControl", "setting width = " + (int) (ivW * ratio));
        }

        ll_specctl_ampscale.setLayoutParams(layoutparams);
    }


    private void changeTDDLayout() {
        Point p = getResolution();
        Log.d("SpectrumControl", "actual size width = " + p.x + " / height = " + p.y);
        int width = p.x;

        HorizontalScrollView hs = (HorizontalScrollView) findViewById(R.id.hscrollview_tdd_rev);
        ViewGroup.LayoutParams layoutparams = hs.getLayoutParams();

        // Only widths 2560 and 2048 are handled: 2560 adds left margins and shows the two blank
        // areas, 2048 clears the margins and hides them. Any other width leaves the TDD row as it
        // is.
        if (width == 2560) {
            layoutparams.height = 224;
            layoutparams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            hs.setLayoutParams(layoutparams);

            setMargins(rl_tdd_delaylength_area_rev, 35, 0, 0, 0);
            setMargins(hscrollview_tdd_rev, 80, 0, 0, 0);
            setMargins(rl_specctrl_tdd_exit_rev, 70, 0, 0, 0);
            rl_tdd_blankarea_rev.setVisibility(View.VISIBLE);
            rl_tdd_blankarea1_rev.setVisibility(View.VISIBLE);
        } else if (width == 2048) {
            layoutparams.height = 224;
            layoutparams.width = 1600;

            hs.setLayoutParams(layoutparams);

            setMargins(rl_tdd_delaylength_area_rev, 0, 0, 0, 0);
            setMargins(hscrollview_tdd_rev, 0, 0, 0, 0);
            setMargins(rl_specctrl_tdd_exit_rev, 0, 0, 0, 0);
            rl_tdd_blankarea_rev.setVisibility(View.GONE);
            rl_tdd_blankarea1_rev.setVisibility(View.GONE);
        }


    }

    private boolean blockBottomMenu() {
        // Returns true to block the caller while the flipper is on child 14 or child 1. On the
        // keypad page, the toast appears only for keypad types 21, 22, 23 and 25, but every keypad
        // type still blocks. The measure mode is refreshed only when nothing blocks.
        if (btmFlipper.getDisplayedChild() == 14) //Gated sweep
        {
            Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
            return true;
        } else if (btmFlipper.getDisplayedChild() == 1) //keypad
        {
            if (keypayType == 21 ||
                    keypayType == 25 ||
                    keypayType == 22 ||
                    keypayType == 23)
            {
                Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
            }
            return true;

        }

        refreshMeasureMode();
        return false;
    }

    private void markerTableClick(int mindex) {
        if (btmFlipper.getDisplayedChild() == 14) //Gated sweep
        {
            Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
            return;

        } else {
            // The child-14 case is handled above, so here blockBottomMenu can only block on the
            // keypad page; otherwise the flipper moves to child 7.
            if (blockBottomMenu()) return;

            if (btmFlipper.getDisplayedChild() != 7) {
                btmFlipper.setDisplayedChild(7);
            }
        }

        // The marker is activated through onmSwipeUp before its keypad opens, and only when it is
        // not already the active one.
        if (activeMarkerNo != mindex) {
            onmSwipeUp(mindex);
        }

        showMarkerKeypad(mindex);
    }

    private void setMarkerMove(int moveType) {
        // With no active markers there is nothing to move.
        if (activeMarkerCnt == 0) return;
        // Manual stepping turns always-peak off for the active marker in three places, keeping
        // them in step: the icon, the local flag and the service.
        if (isMarkerAlwaysPeak[activeMarkerNo]) {

            iv_peak_always.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
            isMarkerAlwaysPeak[activeMarkerNo] = false;
            mService.setMarkerAlwaysP(activeMarkerNo, false);
        }
        int mPosition = mService.getActiveMarkerXvalue(activeMarkerNo);

        if (moveType == 0) {
            mPosition--;
        } else {
            mPosition++;
        }
        Log.d("SpectrumControl", "~~! setMarkerMove > activeMarkerNo = " + activeMarkerNo);
        Log.d("SpectrumControl", "~~! setMarkerMove > mPosition = " + mPosition);
        // Clamps to the grid: -1 becomes 0 and 501 becomes 500.
        if (mPosition <= 0) {
            mPosition = 0;
        }
        if (mPosition >= 501) {
            mPosition = 500;
        }

        // The local copy changes only after the service accepts the value; if the call throws, the
        // exception is swallowed and both keep their old value.
        try {
            mService.setActiveMarkerXvalue(activeMarkerNo, mPosition);
            isMarkerPosition[activeMarkerNo] = mPosition;
        } catch (Exception e) {

        }

    }

    /**
     * Same step and clamp as setMarkerMove, but there is no zero-marker check and always-peak is
     * left as it is.
     */
    private void setMarkerMove_longtouch(int moveType) {
        int mPosition = mService.getActiveMarkerXvalue(activeMarkerNo);

        if (moveType == 0) {
            mPosition--;
        } else {
            mPosition++;
        }
        Log.d("SpectrumControl", "~~! setMarkerMove > activeMarkerNo = " + activeMarkerNo);
        Log.d("SpectrumControl", "~~! setMarkerMove > mPosition = " + mPosition);
        if (mPosition <= 0) {
            mPosition = 0;
        }
        if (mPosition >= 501) {
            mPosition = 500;
        }

        try {
            mService.setActiveMarkerXvalue(activeMarkerNo, mPosition);
            isMarkerPosition[activeMarkerNo] = mPosition;
        } catch (Exception e) {

        }

    }

    public void setKeypadupdownvalue(boolean isUp) {
        long ffreq;

        // In marker mode, the grid index is stepped and turned into a frequency as start +
        // (span/500) × index. Example: start 9900000, span 1000000 and index 10 give 9900000 +
        // 2000 × 10 = 9920000. The integer division drops any fractional Hz per step.
        if (isMarkerSetMode) {
            int nValue = isMarkerPosition[activeMarkerNo];
            Log.d("SpectrumControl", "~~! isMarkerPosition[activeMarkerNo] = " + nValue);
            if (isUp) {
                // Index 500 cannot go up and 0 cannot go down; the method then returns and leaves
                // the keypad text unchanged.
                if (nValue > 499) {
                    return;
                }
                mService.setActiveMarkerXvalue(activeMarkerNo, (nValue + 1));
                isMarkerPosition[activeMarkerNo]++;
            } else {
                if (nValue < 1) {
                    return;
                }
                mService.setActiveMarkerXvalue(activeMarkerNo, (nValue - 1));
                isMarkerPosition[activeMarkerNo]--;
            }
            ffreq = (Long.parseLong(mStartFreq) + (Long.parseLong(mSpan) / 500) * (isMarkerPosition[activeMarkerNo]));
        } else //SETTING MODE //just freq
        {
            // Spaces are stripped in case the shown value still groups digits with them. The
            // fraction is dropped and the value steps by 1.
            String value = tv_keypad_value.getText().toString().replace(" ", "").trim();
            double orivalue = Double.valueOf(value);
            long ori2val = (long) orivalue;
            if (isUp) {
                ffreq = ori2val + 1;
            } else {
                ffreq = ori2val - 1;
            }
        }

        // Formats without grouping or decimals, for example 10400000 stays "10400000", so the
        // keypad's enter reads it back.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        DecimalFormat df = new DecimalFormat("0", symbols);
        String res = df.format(ffreq);

        // Posting to the main looper puts the TextView update on the UI thread whatever thread
        // called in.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                tv_keypad_value.setText(res);
            }
        });
        // The first step clears the first-show flag, so later keypad input is treated as not
        // first.
        if (keypayisFirstShow) {
            keypayisFirstShow = false;
        }
    }


    ///////////////////////////////////////////Tracking BW  ~Block Measurement
    private int calTrackingBwban(int mTP) {
        double pointFreq = 0;
        String strTmp = "";

        // For CA5G, a span string longer than 4 characters is read as Hz, and a shorter one as MHz
        // ("100" becomes 100000000). With gated sweep on, mTDD_Span replaces mSpan and may hold a
        // decimal point. Other targets always read mSpan as Hz.
        if (mTargetType.equals("CA5G")) {
            long nVal = 0L;
            Log.d("SpectrumControl", "REs cal>> span  = " + mSpan + " / mTDD_Span = " + mTDD_Span);

            if (mSpan.length() > 4) {
                nVal = Long.parseLong(mSpan) * 1L;
            } else {
                nVal = Long.parseLong(mSpan) * 1000000L;
            }
            strTmp = String.valueOf(nVal);

            if (mTDD_isGatedSweepOn) {
                if (mTDD_Span.contains(".")) {
                    if (mTDD_Span.length() > 4) {
                        nVal = (long) (Double.parseDouble(mTDD_Span) * 1.0);
                    } else {
                        nVal = (long) (Double.parseDouble(mTDD_Span) * 1000000.0);
                    }

                } else {
                    if (mTDD_Span.length() > 4) {
                        nVal = Long.parseLong(mTDD_Span) * 1L;
                    } else {
                        nVal = Long.parseLong(mTDD_Span) * 1000000L;
                    }
                }
                strTmp = String.valueOf(nVal);
                Log.d("SpectrumControl", "REs cal>> span  = " + mSpan + " / mTDD_Span2 = " + strTmp);
                pointFreq = Double.parseDouble(strTmp) / 500;
            } else {
                pointFreq = Double.parseDouble(strTmp) / 500;
            }
        } else {
            pointFreq = Double.parseDouble(mSpan) / 500;
        }

        Log.d("SpectrumControl", "REs cal>> pointFreq = " + pointFreq);

        // Example: span 1000000 gives 2000 Hz per point; mMeasureBW 1000000 gives a half band of
        // 500000, so the result is 250 points. The int cast truncates.
        double banBW = mMeasureBW / 2.0;

        Log.d("SpectrumControl", "REs cal>> banBW = " + banBW);
        Log.d("SpectrumControl", "REs cal>> (int)(banBW / pointFreq) = " + (int) (banBW / pointFreq));
        return (int) (banBW / pointFreq);
    }

    private void setTrackingPosMove(int moveType) {
        BigDecimal bvalue = null;
        if (mTrackingPosFreq.equals("")) {
            // Frequencies saved from String.valueOf(double) can look like "1.00002E8"; BigDecimal
            // accepts that form, and toPlainString turns it back into "100002000".
            bvalue = new BigDecimal(mCenterFreq);
        } else {
            bvalue = new BigDecimal(mTrackingPosFreq);
        }

        String resStr = bvalue.toPlainString();
        double fvalue = Double.valueOf(Double.parseDouble(resStr));

        long nFreqStep = Long.parseLong(mSpan) / 500;
        long nCenterFreq = Long.parseLong(mCenterFreq);
        double nCalFreq = Double.valueOf(Double.parseDouble(resStr));
        if (moveType == 0) {
            mTrackingPos--;
        } else {
            mTrackingPos++;
        }

        // Stepping past either end shows a toast, pulls the index back to 0 or 500, and returns
        // before any frequency is stored.
        if (mTrackingPos == -1) {
            Toast.makeText(this, R.string.specCtrl_toast_err_invalid_tracking, Toast.LENGTH_LONG).show();
            mTrackingPos = 0;
            return;
        } else if (mTrackingPos == 501) {
            Toast.makeText(this, R.string.specCtrl_toast_err_invalid_tracking, Toast.LENGTH_LONG).show();
            mTrackingPos = 500;
            return;
        }

        // The frequency is rebuilt from the centre rather than added to the previous value, so
        // rounding never builds up. Example: centre 100000000, step 2000 and position 251 give
        // 100000000 − (−1 × 2000) = 100002000.
        nCalFreq = nCenterFreq - ((250 - mTrackingPos) * nFreqStep);

        Log.d("SpectrumControl", "RE>> mTrackingPos = " + mTrackingPos);
        Log.d("SpectrumControl", "RE>> mMeasureBW_banCnt  = " + mMeasureBW_banCnt);

        ////////////////////////////////////
        //Tracking Position 범위 검사  ~BlockBW
        ////////////////////////////////////
        if (mMeasureMode > 0)
        {
            // The step is undone when the band no longer fits. Example: with a count of 250,
            // stepping down to 249 gives 249 − 250 < 0, so the index returns to 250.
            if (mTrackingPos - mMeasureBW_banCnt < 0 || mTrackingPos + mMeasureBW_banCnt > 500)
            {
                Toast.makeText(this, R.string.specCtrl_toast_err_invalid_tracking, Toast.LENGTH_LONG).show();
                if (moveType == 0) {
                    mTrackingPos++;
                } else {
                    mTrackingPos--;
                }
                return;
            }
        }

        // String.valueOf(double) may give scientific notation here; the BigDecimal path at the top
        // of the method reads it back on the next step.
        resStr = String.valueOf(nCalFreq);
        mTrackingPosFreq = resStr;
        Log.d("SpectrumControl", ">>> Tracking Pos : " + mTrackingPos + " / Freq : " + mTrackingPosFreq);
        tv_measure_tracking_value.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(resStr), true));
        moveTrackingPosition();
        refreshMeasureMode();

    }

    /**
     * Long-touch twin: the range checks fail without a toast, the position goes straight to the
     * service with the mode, and the label is updated through trackingHandler message 1.
     */
    private void setTrackingPosMove_longtouch(int moveType) {
        BigDecimal bvalue = null;
        if (mTrackingPosFreq.equals("")) {
            bvalue = new BigDecimal(mCenterFreq);
        } else {
            bvalue = new BigDecimal(mTrackingPosFreq);
        }

        String resStr = bvalue.toPlainString();
        Log.d("SpectrumControl", "Longtouch ---->" + resStr + " / " + mTrackingPos);

        double fvalue = Double.valueOf(Double.parseDouble(resStr));

        long nFreqStep = Long.parseLong(mSpan) / 500;
        long nCenterFreq = Long.parseLong(mCenterFreq);
        double nCalFreq = Double.valueOf(Double.parseDouble(resStr));
        if (moveType == 0) {
            mTrackingPos--;
        } else {
            mTrackingPos++;
        }

        if (mTrackingPos == -1) {
            mTrackingPos = 0;
            return;
        } else if (mTrackingPos == 501) {
            mTrackingPos = 500;
            return;
        }

        nCalFreq = nCenterFreq - ((250 - mTrackingPos) * nFreqStep);

        Log.d("SpectrumControl", "RE>> mTrackingPos = " + mTrackingPos);
        Log.d("SpectrumControl", "RE>> mMeasureBW_banCnt  = " + mMeasureBW_banCnt);

        ////////////////////////////////////
        //Tracking Position 범위 검사  ~BlockBW
        ////////////////////////////////////
        if (mMeasureMode > 0) {
            if (mTrackingPos - mMeasureBW_banCnt < 0 || mTrackingPos + mMeasureBW_banCnt > 500) {
                if (moveType == 0) {
                    mTrackingPos++;
                } else {
                    mTrackingPos--;
                }
                return;
            }
        }

        resStr = String.valueOf(nCalFreq);
        mTrackingPosFreq = resStr;
        Log.d("SpectrumControl", ">>> Tracking Pos : " + mTrackingPos + " / Freq : " + mTrackingPosFreq);
        mService.setmMeasureMode(mMeasureMode, mTrackingPos);
        trackingHandler.sendEmptyMessage(1);

    }

    private void setGateDelayMove(int moveType) {
        Log.d("SpectrumControl", "Gate setGateDelayMove");
        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay) ;
        double m_fGateLength = Double.parseDouble(mTDD_GateLength) ;
        // Gate values are worked in integer hundredths of a ms: a length of "3.00" becomes 300.
        // Math.round guards against values like 2.9999 from the double.
        mGateLength = (int) Math.round(m_fGateLength * 100);

        Log.d("SpectrumControl", "#tddf m_fGateDelay = " + m_fGateDelay);
        Log.d("SpectrumControl", "#tddf m_fGateLength = " + m_fGateLength);
        Log.d("SpectrumControl", "#tddf mGateDelay before = " + mGateDelay);

        // Zero is treated as not yet loaded, so the delay is taken from mTDD_GateDelay; a true
        // zero reloads from "0.00" and stays the same.
        if (mGateDelay == 0) {
            mGateDelay = (int) (m_fGateDelay * 100);
        }
        if (moveType == 0) {
            mGateDelay -= 1;
        } else {
            mGateDelay += 1;
        }

        Log.d("SpectrumControl", "#tddf moved mGateDelay = " + mGateDelay);

        // Keeps delay + length at most 999 hundredths. Example: length 300 and delay 700 give a
        // sum of 1000, so the delay becomes 699.
        if ((mGateDelay + mGateLength) >= 999) {
            mGateDelay = 999 - mGateLength;
        }

        if (mGateDelay < 0) {
            mGateDelay = 0;
        }

        // Back to ms: 699 becomes 6.99.
        m_fGateDelay = mGateDelay * 0.01;
        Log.d("SpectrumControl", "#tddf moved m_fGateDelay = " + m_fGateDelay);
        mService.setGateDelay(m_fGateDelay, true);

        Log.d("SpectrumControl", "Gate Delay value ------> " + m_fGateDelay);
        // With gate length on, the service gets the gate end, delay + length, not the length
        // itself. Example: 6.99 + 3.00 = 9.99.
        if (mService.isGateLengthOn()) {
            mService.setGateLength(m_fGateDelay + m_fGateLength, true);
        }

        // Stored as a 2-decimal string through calStr, because the next step parses this string
        // again.
        mTDD_GateDelay = calStr(String.valueOf(m_fGateDelay), 2);

        tv_tdd_gatedelay_value.setText(mTDD_GateDelay + " ms");

        // Any manual delay step sets the standard signal to 2 if it is not already 2.
        if (mTDD_StdSignal != 2) {
            setStdSignal(2);
        }

        mService.refreshChart();

    }

    /**
     * Same hundredths arithmetic as setGateDelayMove; the label goes through gatedelayHandler, and
     * the standard signal is not changed.
     */
    private void setGatedDelay_longtouch(int moveType) {
        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay) ;
        double m_fGateLength = Double.parseDouble(mTDD_GateLength);
        mGateLength = (int) Math.round(m_fGateLength * 100);

        if (mGateDelay == 0) {
            mGateDelay = (int) (m_fGateDelay * 100);
        }
        if (moveType == 0) {
            mGateDelay -= 1;
        } else {
            mGateDelay += 1;
        }
        if ((mGateDelay + mGateLength) >= 999) {
            mGateDelay = 999 - mGateLength;
        }

        if (mGateDelay < 0) {
            mGateDelay = 0;
        }

        m_fGateDelay = mGateDelay * 0.01;
        mService.setGateDelay(m_fGateDelay, true);

        Log.d("SpectrumControl", "Gate Delay value ------> " + m_fGateDelay);
        if (mService.isGateLengthOn()) {
            mService.setGateLength(m_fGateDelay + m_fGateLength, true);
        }

        mTDD_GateDelay = calStr(String.valueOf(m_fGateDelay), 2);
        gatedelayHandler.sendEmptyMessage(1);
        mService.refreshChart();
    }

    /**
     * Chooses what the keypad up/down steps: the active marker's grid index when true, otherwise
     * the shown value by 1.
     */
    private boolean isMarkerSetMode = false;
    /**
     * Keypad types 21, 22, 23 and 25 make blockBottomMenu show the gated-sweep toast.
     */
    public int keypayType;
    public boolean keypayisFirstShow;
    public int activeMarkerCnt;
    public int activeMarkerNo;
    /**
     * Both arrays are indexed by activeMarkerNo; isMarkerPosition mirrors the service's marker X
     * as a grid index in 0..500.
     */
    public boolean[] isMarkerAlwaysPeak;
    public int[] isMarkerPosition;

    TextView tv_measure_tracking_value;
    TextView tv_tdd_gatedelay_value;
    TextView tv_keypad_value;
    private String mTDD_GateLength;
    private String mTDD_GateDelay;
    private String mTDD_Span;
    /**
     * When true, load and save are refused and calTrackingBwban uses mTDD_Span instead of mSpan.
     */
    private boolean mTDD_isGatedSweepOn;
    /**
     * Gate delay in hundredths of a ms; zero makes the delay-step methods reload it from
     * mTDD_GateDelay.
     */
    private int mGateDelay;
    private int mGateLength;
    private int mTDD_StdSignal;
    /**
     * Receives message 1 from the long-touch tracking move.
     */
    private final TrackingSetTextHandler trackingHandler;
    /**
     * Receives message 1 from the long-touch gate-delay move.
     */
    private final GateDelayTextHandler gatedelayHandler;
    /**
     * "CA5G" switches calTrackingBwban to the Hz/MHz span parsing; any other value reads mSpan as
     * Hz.
     */
    private String mTargetType = "CA4G";
}
