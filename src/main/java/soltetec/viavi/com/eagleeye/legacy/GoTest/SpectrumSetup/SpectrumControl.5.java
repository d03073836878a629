package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;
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

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum_control;

/**
 * Spectrum control screen. It moves the markers, the tracking position and the TDD gate delay on a
 * 501-point trace (0..500), and sends every change to the chart service.
 */
public class SpectrumControl extends AppCompatActivity {
    final Context mContext = this;

    LinearLayout ll_specctl_ampscale;

    RelativeLayout rl_specctrl_tdd_exit_rev;
    RelativeLayout rl_tdd_blankarea_rev;
    RelativeLayout rl_tdd_blankarea1_rev;
    RelativeLayout rl_tdd_delaylength_area_rev;
    HorizontalScrollView hscrollview_tdd_rev;

    private ChartService_spectrum_control mService;
    private ViewFlipper btmFlipper;

    private int mMeasureMode = 0;
    private float mMeasureBW = 1;
    private float mMeasureBW_banCnt = 1;

    /**
     * Tracking position on the 0..500 point grid, where 250 is the centre frequency.
     */
    private int mTrackingPos = 250;
    private String mTrackingPosFreq = "";

    /**
     * Frequencies and span are held as strings in Hz and parsed as long wherever they are used.
     */
    private String mCenterFreq = "100000000";
    private String mStartFreq = "9900000";
    private String mSpan = "1000000";

    ImageView iv_peak_always;

    private String mTargetType = "CA4G";
    private String mTDD_GateDelay, mTDD_GateLength, mTDD_Span;
    private boolean mTDD_isGatedSweepOn = false;

    TextView tv_measure_tracking_value;
    TextView tv_tdd_gatedelay_value;

    public int keypayType;
    TextView tv_keypad_value;
    public boolean keypayisFirstShow;
    public int activeMarkerCnt, activeMarkerNo;
    public boolean[] isMarkerAlwaysPeak;
    public int[] isMarkerPosition;

    //keypad setting
    private boolean isMarkerSetMode;

    /**
     * Gate delay and gate length in hundredths of a millisecond.
     */
    private int mGateDelay, mGateLength;

    private int mTDD_StdSignal;
    private final TrackingSetTextHandler trackingHandler;
    private final GateDelayTextHandler gatedelayHandler;

    private void changeTDDLayout(){
        Point actual = this.getResolution();
        Log.d("SpectrumControl", "actual size width = " + actual.x + " / height = " + actual.y);
        int width = actual.x;
        HorizontalScrollView hscrollview = findViewById(R.id.hscrollview_tdd_rev);
        ViewGroup.LayoutParams params = hscrollview.getLayoutParams();
        // Only widths of exactly 2560 and 2048 px are handled, and any other width keeps the
        // layout from XML. -2 is WRAP_CONTENT. The blank areas are shown only on the wider screen.
        if(width == 2560){
            int margin_left_tdd_exit_rev = 70;
            int margin_left_tdd_hscrollview_rev = 80;
            int margin_left_tdd_delaylength_area_rev = 35;

            params.height = 224;
            params.width = -2;
            hscrollview.setLayoutParams(params);

            setMargins(rl_tdd_delaylength_area_rev, margin_left_tdd_delaylength_area_rev, 0, 0, 0);
            setMargins(hscrollview_tdd_rev, margin_left_tdd_hscrollview_rev, 0, 0, 0);
            setMargins(rl_specctrl_tdd_exit_rev, margin_left_tdd_exit_rev, 0, 0, 0);
            rl_tdd_blankarea_rev.setVisibility(View.VISIBLE);
            rl_tdd_blankarea1_rev.setVisibility(View.VISIBLE);
        }else if(width == 2048 ){
            int margin_left_tdd_exit_rev = 0;
            int margin_left_tdd_hscrollview_rev = 0;
            int margin_left_tdd_stdsignal_rev = 0;

            params.height = 224;
            params.width = 1600;
            hscrollview.setLayoutParams(params);

            setMargins(rl_tdd_delaylength_area_rev, margin_left_tdd_stdsignal_rev,0,0,0);
            setMargins(hscrollview_tdd_rev, margin_left_tdd_hscrollview_rev, 0, 0, 0);
            setMargins(rl_specctrl_tdd_exit_rev, margin_left_tdd_exit_rev, 0, 0, 0);
            rl_tdd_blankarea_rev.setVisibility(View.GONE);
            rl_tdd_blankarea1_rev.setVisibility(View.GONE);

        }
    }

    private void changeLayoutsize(){
        float fontScale = getResources().getConfiguration().fontScale;
        float density = getResources().getDisplayMetrics().density;
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        ViewGroup.LayoutParams params = ll_specctl_ampscale.getLayoutParams();

        params.height = 224;

        if(width == 2048){
            params.width = 1800;
        }

        // Scales the 1800 px width used at 2048 in proportion, so 2560 gives 2250. Narrower
        // screens keep the XML width, and the height is fixed at 224 px.
        if(width > 2048){
            params.width = (int)((width/2048.)*1800);
            Log.d("SpectrumControl", "setting width = "+params.width);
        }

        ll_specctl_ampscale.setLayoutParams(params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_spectrumcontrol, menu);

        //Icon Color
        for(int i = 0 ; i < menu.size() ; i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                // Mutating first keeps the tint on this menu's icon instead of on the drawable
                // state shared with other users of the resource.
                icon.mutate();
                icon.setColorFilter(getResources().getColor(R.color.half_black), PorterDuff.Mode.SRC_ATOP);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                exitByBackKey();
                return true;
            }
            case R.id.menu_load: {
                // Load and save are refused while gated sweep is on. Returning true consumes the
                // item.
                if(mTDD_isGatedSweepOn) {
                    Toast.makeText(mContext, R.string.toast_notsupported, Toast.LENGTH_SHORT).show();
                    return true;
                }
                loadxml_setup();
                break;
            }
            case R.id.menu_save: {
                if(mTDD_isGatedSweepOn) {
                    Toast.makeText(mContext, R.string.toast_notsupported, Toast.LENGTH_SHORT).show();
                    return true;
                }
                savexml_setup();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean blockBottomMenu(){
        // Child 14 is the gated sweep panel, and every bottom menu is refused while it shows.
        // Child 1 is always refused, but a toast appears only for keypad types 21, 22, 23 and 25.
        // Any other child refreshes the measure mode and lets the caller go on.
        if(btmFlipper.getDisplayedChild() == 14) {
            Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
            return true;
        } else if(btmFlipper.getDisplayedChild() == 1) {
            if(keypayType == 21 || keypayType == 25 || keypayType == 22 || keypayType == 23)
                Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
            return true;
        } else {
            refreshMeasureMode();
        }
        return false;
    }

    private void markerTableClick(int markerNo){
        if(btmFlipper.getDisplayedChild() == 14) {
            Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
            return;
        } else {
            if(blockBottomMenu()) return;

            // Switches to panel 7 and selects the clicked marker before opening its keypad.
            if (btmFlipper.getDisplayedChild() != 7)
                btmFlipper.setDisplayedChild(7);
            if (activeMarkerNo != markerNo)
                onmSwipeUp(markerNo);
        }
        showMarkerKeypad(markerNo);
    }

    private void setMarkerMove(int direction){
        int mPosition =0;
        if(activeMarkerCnt != 0){
            // A marker held on always-peak is released before it is moved by hand. The icon, the
            // local flag and the service are kept in step.
            boolean isMarkerAlwaysPeak = this.isMarkerAlwaysPeak[activeMarkerNo];
            if(isMarkerAlwaysPeak){
                iv_peak_always.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
                this.isMarkerAlwaysPeak[activeMarkerNo] = false;
                mService.setMarkerAlwaysP(activeMarkerNo, false);
            }
            mPosition = mService.getActiveMarkerXvalue(activeMarkerNo);
            if(direction == 0) mPosition--;
            else mPosition++;

            Log.d("SpectrumControl", "~~! setMarkerMove > activeMarkerNo = " + activeMarkerNo);
            Log.d("SpectrumControl", "~~! setMarkerMove > mPosition = " + mPosition);

            // Marker positions are kept within 0..500, the same 501-point grid as the tracking
            // position.
            if(mPosition <= 0) mPosition = 0;
            if(mPosition >= 501) mPosition = 500;
            // isMarkerPosition is only updated when the service call does not throw, and a failure
            // is silently dropped.
            try {
                mService.setActiveMarkerXvalue(activeMarkerNo, (int) mPosition);
                isMarkerPosition[activeMarkerNo] = (int) mPosition;
            }catch (Exception e){}
        }
    }

    private void setMarkerMove_longtouch(int direction){
        // Unlike setMarkerMove, this does not check activeMarkerCnt and does not release
        // always-peak.
        int mPosition = mService.getActiveMarkerXvalue(activeMarkerNo);
        if(direction == 0) mPosition--;
        else mPosition++;

        Log.d("SpectrumControl", "~~! setMarkerMove > activeMarkerNo = " + activeMarkerNo);
        Log.d("SpectrumControl", "~~! setMarkerMove > mPosition = " + mPosition);

        if(mPosition <= 0) mPosition = 0;
        if(mPosition >= 501) mPosition = 500;
        try {
            mService.setActiveMarkerXvalue(activeMarkerNo, (int) mPosition);
            isMarkerPosition[activeMarkerNo] = (int) mPosition;
        }catch (Exception e){}
    }

    public void setKeypadupdownvalue(boolean up){
        long value;
        DecimalFormatSymbols symbols;
        if(isMarkerSetMode){
            int position = isMarkerPosition[activeMarkerNo];
            Log.d("SpectrumControl", "~~! isMarkerPosition[activeMarkerNo] = " + position);
            if(up){
                // Stops at 500 going up and 0 going down, leaving both the service and the keypad
                // text unchanged.
                if(position > 499) return;
                mService.setActiveMarkerXvalue(activeMarkerNo, position + 1);
                isMarkerPosition[activeMarkerNo] +=1;
            }
            else{
                if(position < 1) return;
                mService.setActiveMarkerXvalue(activeMarkerNo, position - 1);
                isMarkerPosition[activeMarkerNo] -=1;
            }
            // Frequency of the marker point. Example: start 9900000, span 1000000, position 10
            // gives 9900000 + 2000*10 = 9920000.
            value = Long.parseLong(mStartFreq) + ((Long.parseLong(mSpan)/500) * isMarkerPosition[activeMarkerNo]);
        }
        else {
            // Spaces are the grouping separator of the format below, so they are removed before
            // parsing. The value is truncated to whole units before stepping by 1.
            value = (int) Float.valueOf(tv_keypad_value.getText().toString().replace(" ", "").trim()).floatValue();
            if (up)
                value += 1;
            else
                value -= 1;
        }

        symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        // With a space as the grouping character, 9920000 shows as "9 920 000.00".
        DecimalFormat df = new DecimalFormat("#,###.00", symbols);
        final String result = df.format(value);

        // The text update is posted to the main looper.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                tv_keypad_value.setText(result);
            }
        });

        if(keypayisFirstShow){
            keypayisFirstShow = false;
        }
    }

    /**
     * Returns how many trace points half the measure bandwidth spans. The 5G span is normalised to
     * Hz first; the gated span comes from mTDD_Span, where a decimal value of four characters or
     * fewer is taken as MHz ("5.5" gives 5500000) and a longer one as Hz. Example: span 1000000
     * and mMeasureBW 100000 give 1000000/500 = 2000 Hz per point, so 50000/2000 = 25 points. The
     * cast truncates toward zero.
     */
    private int calTrackingBwban(int MeasureBW_banCnt){

        double calAfterSpan;
        double PointFreq;
        double MeasureBW;
        int ban;
        String REs_Span;

        if(mTargetType.equals("CA5G")){
            Log.d("SpectrumControl","REs cal>> span  = " + mSpan + " / mTDD_Span = " + mTDD_Span);

            // values of more than 4 characters are taken as Hz, shorter ones as MHz
            if(mSpan.length() > 4){
                REs_Span = String.valueOf(1L * Long.parseLong(mSpan));
            }else{
                REs_Span = String.valueOf(Long.parseLong(mSpan) * 1000000L);
            }

            if (mTDD_isGatedSweepOn){

                long Re_factor;
                String Re_mTDD_Span;
                if (mTDD_Span.contains("."))
                {
                    if (mTDD_Span.length() > 4)
                    {
                        Re_factor = (long)(1 * (Double.parseDouble(mTDD_Span)));
                    }
                    else
                    {
                        Re_factor = (long)(1000000 * (Double.parseDouble(mTDD_Span)));
                    }
                }else{

                    if(mTDD_Span.length() > 4){
                        Re_factor = 1 * Long.parseLong(mTDD_Span);
                    }else{
                        Re_factor = Long.parseLong(mTDD_Span) * 1000000L;
                    }
                }
                Re_mTDD_Span = String.valueOf(Re_factor);
                Log.d("SpectrumControl","REs cal>> span  = " + mSpan + " / mTDD_Span2 = " + Re_mTDD_Span);

                calAfterSpan = Double.parseDouble(Re_mTDD_Span);
            }else {
                calAfterSpan = Double.parseDouble(REs_Span);
            }
        }else{
            calAfterSpan = Double.parseDouble(mSpan);
        }

        PointFreq = calAfterSpan / 500;
        Log.d("SpectrumControl","REs cal>> pointFreq = " + PointFreq);

        MeasureBW = mMeasureBW/2.0;
        ban = (int)(MeasureBW / PointFreq);
        Log.d("SpectrumControl","REs cal>> banBW = " + MeasureBW);
        Log.d("SpectrumControl","REs cal>> (int)(banBW / pointFreq) = " + ban);

        return ban;
    }
    private void setTrackingPosMove(int direction){
        BigDecimal bigCenterFreq;

        if(mTrackingPosFreq.equals("")) {
            bigCenterFreq = new BigDecimal(mCenterFreq);
        } else {
            bigCenterFreq = new BigDecimal(mTrackingPosFreq);
        }

        String bigCenterFreqStr = bigCenterFreq.toPlainString();

        double doubleCenterFreq = Double.parseDouble(bigCenterFreqStr);

        long caculMid = Long.parseLong(mSpan) / 500L;
        long nPointFreq =  caculMid;
        long targetMFreq = Long.parseLong(mCenterFreq);
        double nCenterFreq = Double.parseDouble(bigCenterFreqStr);

        String strFreq = "";

        if(direction == 0) mTrackingPos--;
        else mTrackingPos++;

        // Positions move by one, so only -1 and 501 can fall outside 0..500. They are pulled back,
        // and nothing else changes.
        if(mTrackingPos == -1) {
            Toast.makeText(this, R.string.specCtrl_toast_err_invalid_tracking, Toast.LENGTH_LONG).show();
            mTrackingPos = 0;
            return;
        } else if(mTrackingPos == 501) {
            Toast.makeText(this, R.string.specCtrl_toast_err_invalid_tracking, Toast.LENGTH_LONG).show();
            mTrackingPos = 500;
            return;
        }

        // Offsets from mCenterFreq, not from the previous tracking frequency, with point 250 as
        // the centre. Example: centre 100000000, span 1000000 gives 2000 Hz per point, so position
        // 251 yields 100002000. The span/500 division is integer, so a span of 1000001 still steps
        // 2000.
        double freq = targetMFreq - (Long) (nPointFreq * (250 - mTrackingPos));

        Log.d("SpectrumControl", "RE>> mTrackingPos = " + mTrackingPos);
        Log.d("SpectrumControl", "RE>> mMeasureBW_banCnt  = " + mMeasureBW_banCnt);

        if(mMeasureMode > 0) {
            // In a measure mode the band of plus or minus mMeasureBW_banCnt points around the
            // tracking position must stay within 0..500. Otherwise the step is undone, and
            // mTrackingPosFreq and the label keep their old values.
            if (mTrackingPos - mMeasureBW_banCnt < 0 || mTrackingPos + mMeasureBW_banCnt > 500) {
                Toast.makeText(this, R.string.specCtrl_toast_err_invalid_tracking, Toast.LENGTH_LONG).show();
                if (direction == 0) mTrackingPos++;
                else mTrackingPos--;
                return;
            }
        }

        mTrackingPosFreq = strFreq = String.valueOf(freq);
        Log.d("SpectrumControl", ">>> Tracking Pos : " + mTrackingPos+" / Freq : "+mTrackingPosFreq);
        tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(strFreq), true));

        moveTrackingPosition();

        refreshMeasureMode();
    }

    private void setTrackingPosMove_longtouch(int direction){
        BigDecimal bigCenterFreq;

        if(mTrackingPosFreq.equals("")) {
            bigCenterFreq = new BigDecimal(mCenterFreq);
        } else {
            bigCenterFreq = new BigDecimal(mTrackingPosFreq);
        }

        String bigCenterFreqStr = bigCenterFreq.toPlainString();

        Log.d("SpectrumControl", "Longtouch ---->"+bigCenterFreqStr+" / "+mTrackingPos);

        double doubleCenterFreq = Double.parseDouble(bigCenterFreqStr);

        long caculMid = Long.parseLong(mSpan) / 500L;
        long nPointFreq =  caculMid;
        long targetMFreq = Long.parseLong(mCenterFreq);
        double nCenterFreq = Double.parseDouble(bigCenterFreqStr);

        if(direction == 0) mTrackingPos--;
        else mTrackingPos++;

        // Same bounds as the single-step move, but without toasts.
        if(mTrackingPos == -1) {
            mTrackingPos = 0;
            return;
        } else if(mTrackingPos == 501) {
            mTrackingPos = 500;
            return;
        }

        double freq = targetMFreq - (Long) (nPointFreq * (250 - mTrackingPos));

        Log.d("SpectrumControl", "RE>> mTrackingPos = " + mTrackingPos);
        Log.d("SpectrumControl", "RE>> mMeasureBW_banCnt  = " + mMeasureBW_banCnt);

        if(mMeasureMode > 0) {
            if (mTrackingPos - mMeasureBW_banCnt < 0 || mTrackingPos + mMeasureBW_banCnt > 500) {
                if (direction == 0) mTrackingPos++;
                else mTrackingPos--;
                return;
            }
        }

        mTrackingPosFreq = String.valueOf(freq);
        Log.d("SpectrumControl", ">>> Tracking Pos : " + mTrackingPos+" / Freq : "+mTrackingPosFreq);

        // Unlike the single-step move, this pushes the position straight to mService and leaves
        // the label to trackingHandler.
        mService.setmMeasureMode(mMeasureMode, mTrackingPos);

        trackingHandler.sendEmptyMessage(1);
    }

    private void setGateDelayMove(int direction){
        Log.d("SpectrumControl","Gate setGateDelayMove");

        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        double m_fGateLength = Double.parseDouble(mTDD_GateLength);

        Log.d("SpectrumControl", "#tddf m_fGateDelay = " + m_fGateDelay);
        Log.d("SpectrumControl", "#tddf m_fGateLength = " + m_fGateLength);

        int nGateDelay;
        int nGateLength;

        Log.d("SpectrumControl", "#tddf mGateDelay before = " + mGateDelay);
        // A zero counts as not yet loaded and is reseeded from the text in hundredths of a
        // millisecond ("1.25" gives 125). The text of a delay stepped to 0 is "0.00", so reseeding
        // yields 0 again.
        if(mGateDelay == 0) {
            mGateDelay = (int) (m_fGateDelay * 100);
        }
        if(direction == 0) mGateDelay--;
        else mGateDelay++;

        Log.d("SpectrumControl", "#tddf moved mGateDelay = " + mGateDelay);

        nGateDelay = mGateDelay;
        nGateLength = mGateLength;

        // The delay plus the gate length may not reach 999 hundredths. Example: length 500 and
        // delay 499 stepped up to 500 sum to 1000, so the delay goes back to 499. The lower clamp
        // runs second, so a length over 999 ends in a delay of 0.
        if(nGateDelay + nGateLength >= 999) {
            nGateDelay = 999 - nGateLength;
            mGateDelay = nGateDelay;
        }
        if(nGateDelay < 0) {
            nGateDelay = 0;
            mGateDelay = nGateDelay;
        }
        m_fGateDelay = (double) (nGateDelay * 0.01);

        Log.d("SpectrumControl", "#tddf moved m_fGateDelay = " + m_fGateDelay);

        mService.setGateDelay(m_fGateDelay, true);


        Log.d("SpectrumControl","Gate Delay value ------> "+m_fGateDelay);

        if(mService.isGateLengthOn()){
            // The gate length is sent as the gate end (length plus delay), so the end moves with
            // the delay.
            mService.setGateLength(m_fGateLength+m_fGateDelay, true);
        }

        mTDD_GateDelay = calStr(String.valueOf(m_fGateDelay), 2);
        tv_tdd_gatedelay_value.setText(mTDD_GateDelay+" ms");

        // Any manual delay change switches the standard signal selection to 2.
        if(mTDD_StdSignal != 2){
            setStdSignal(2);
        }
        // Redrawn last, once the delay, gate end and label are all set.
        mService.refreshChart();
    }

    private void setGatedDelay_longtouch(int direction){
        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        double m_fGateLength = Double.parseDouble(mTDD_GateLength);
        int nGateDelay;
        int nGateLength;

        if(mGateDelay == 0) {
            mGateDelay = (int) (m_fGateDelay * 100);
        }
        if(direction == 0) mGateDelay--;
        else mGateDelay++;

        nGateDelay = mGateDelay;
        nGateLength = mGateLength;

        if(nGateDelay + nGateLength >= 999) {
            nGateDelay = 999 - nGateLength;
            mGateDelay = nGateDelay;
        }
        if(nGateDelay < 0) {
            nGateDelay = 0;
            mGateDelay = nGateDelay;
        }
        m_fGateDelay = (double) (nGateDelay * 0.01);

        mService.setGateDelay(m_fGateDelay, true);

        Log.d("SpectrumControl","Gate Delay value ------> "+m_fGateDelay);

        if(mService.isGateLengthOn()){
            mService.setGateLength(m_fGateLength+m_fGateDelay, true);
        }

        mTDD_GateDelay = calStr(String.valueOf(m_fGateDelay), 2);
        gatedelayHandler.sendEmptyMessage(1);

        mService.refreshChart();
    }
}
