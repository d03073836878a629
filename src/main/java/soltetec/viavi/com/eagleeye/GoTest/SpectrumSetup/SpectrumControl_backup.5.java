/*
 * Runs a spectrum-analyzer control screen, covering the options menu, amplitude-panel sizing,
 * marker and keypad stepping, the measurement tracking point, and TDD gate delay and length.
 * Markers and the tracking point are indices on a 0..500 trace grid, turned into frequency by
 * adding span/500 Hz per point to the start or center frequency. Each stepping action has a tap
 * form, which sets its text view itself, and a long-touch form, which posts message 1 to a handler
 * for the text. Gate delay and length are kept as integer hundredths of a millisecond and pushed
 * to mService as milliseconds. Marker-table clicks first check which bottom ViewFlipper page is
 * showing.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

public class SpectrumControl_backup extends Activity {
    final Context mContext = this;
    LinearLayout ll_specctl_ampscale;
    ImageView iv_peak_always;
    TextView tv_keypad_value;
    TextView tv_measure_tracking_value;
    TextView tv_tdd_gatedelay_value;
    TextView tv_tdd_gatelength_value;

    private ChartService_spectrum_control mService;

    /**
     * Greater than zero means a measurement band is active, and tracking moves must then keep that
     * band inside the grid.
     */
    private int mMeasureMode = 0;
    /**
     * Band width in the same unit as the span, since calTrackingBwban halves it and divides by
     * span/500.
     */
    private float mMeasureBW = 1;
    /**
     * Half the measurement band in trace points, so the tracking index must stay at least this far
     * from 0 and from 500.
     */
    private float mMeasureBW_banCnt = 1;
    /**
     * Index on the 0..500 trace grid; 250 is the center, matching the formula center - (250 - pos)
     * * span/500.
     */
    private int mTrackingPos = 250;
    /**
     * Stays empty until the first tracking step, so tracking starts from mCenterFreq.
     */
    private String mTrackingPosFreq = "";

    /**
     * Frequency strings parsed on each use; Long.parseLong reads mStartFreq, mSpan and
     * mCenterFreq, so a decimal point in them throws NumberFormatException.
     */
    private String mCenterFreq = "";
    private String mStartFreq = "";
    private String mSpan = "";
    /**
     * Only "CA5G" selects the MHz/Hz span handling in calTrackingBwban; any other value uses mSpan
     * as Hz directly.
     */
    private String mTargetType = "CA4G";

    /**
     * When the flipper shows page 1, values 21, 22 and 23 make blockBottomMenu show the
     * gated-sweep toast.
     */
    public int keypayType;
    public boolean keypayisFirstShow;
    /**
     * With zero markers, setMarkerMove returns at once.
     */
    public int activeMarkerCnt;
    public int activeMarkerNo;
    /**
     * Both arrays are indexed by marker number; isMarkerPosition keeps the last index written for
     * each marker, and keypad stepping reads it.
     */
    public boolean[] isMarkerAlwaysPeak;
    public int[] isMarkerPosition;

    /**
     * Gate values in milliseconds as decimal strings, shown and sent with " ms" or "ms" appended.
     */
    private String mTDD_Span;
    private String mTDD_GateDelay;
    private String mTDD_GateLength;
    /**
     * When true, calTrackingBwban takes the span from mTDD_Span.
     */
    private boolean mTDD_isGatedSweepOn;

    /**
     * Zero also means not loaded: whenever one is zero at the start of a gate step, it is re-read
     * from its string, e.g. "0.50" gives 50.
     */
    private int mGateDelay;
    private int mGateLength;

    /**
     * Every gate-delay and gate-length tap step calls setStdSignal(2) if this is not already 2, as
     * does setGateDelayText.
     */
    private int mTDD_StdSignal;

    /**
     * Chooses whether keypad up/down moves the active marker or edits the number typed in
     * tv_keypad_value.
     */
    private boolean isMarkerSetMode;

    //bottom menu ui field
    private ViewFlipper btmFlipper;

    /**
     * The long-touch steps send message 1 to these handlers instead of writing their text views
     * themselves.
     */
    private final TrackingSetTextHandler trackingHandler;
    private final GateDelayTextHandler gatedelayHandler;
    private final GateLengthTextHandler gatelengthHandler;


    /**
     * Inflates the menu and tints every item icon pink.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_spectrumcontrol, menu);

        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                // mutate() gives this icon its own state, so the color filter does not spread to
                // other drawables loaded from the same resource.
                drawable.mutate();
                drawable.setColorFilter(getResources().getColor(R.color.pink), PorterDuff.Mode.SRC_ATOP);
            }
        }

        return true;
    }

    /**
     * The load item runs loadxml_setup and the save item runs savexml_setup; super still decides
     * the return value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_load:
                Toast.makeText(this, "Search Clicked", Toast.LENGTH_SHORT).show();

                loadxml_setup();
                break;
            case R.id.menu_save:
                Toast.makeText(this, "Refresh Clicked", Toast.LENGTH_SHORT).show();
                savexml_setup();


                break;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Sets the amplitude-scale panel to a fixed 224 px height. Its width is 1800 px on a
     * 2048-px-wide screen and grows in proportion on wider ones, e.g. 2560 px gives 1.25 * 1800 =
     * 2250. Narrower screens keep the width from the layout.
     */
    private void changeLayoutsize() {
        float setfontsize = this.getResources().getConfiguration().fontScale;
        float Appdensity = this.getResources().getDisplayMetrics().density;
        float dpi = this.getResources().getDisplayMetrics().densityDpi;
        float dpiscaledDensity = this.getResources().getDisplayMetrics().scaledDensity;
        int tmpheight = 0;
        int tmpwidth = 0;

        int screenwidth = this.getResources().getDisplayMetrics().widthPixels;
        int screenheight = this.getResources().getDisplayMetrics().heightPixels;
        Log.d("SpectrumControl", "setting font size : " + setfontsize);
        Log.d("SpectrumControl", "setting density : " + Appdensity);
        Log.d("SpectrumControl", "setting densityDpi : " + dpi);
        Log.d("SpectrumControl", "setting scaledDensity : " + dpiscaledDensity);
        Log.d("SpectrumControl", "setting width : " + screenwidth);
        Log.d("SpectrumControl", "setting height : " + screenheight);
        ViewGroup.LayoutParams param;

        // Requires the panel to already have layout params, which it has once the layout is
        // inflated.
        param = ll_specctl_ampscale.getLayoutParams();
        tmpheight = 224;
        param.height = tmpheight;

        if (screenwidth == 2048) {
            tmpwidth = 1800;
            param.width = tmpwidth;

        }
        // scale the width proportionally on screens wider than 2048 px
        if (screenwidth > 2048) {
            double tmpvalue = ((double) screenwidth/ (double) 2048);
            tmpwidth = (int) (tmpvalue * 1800);
            param.width = tmpwidth;
            Log.d("SpectrumControl", "setting width = " + tmpwidth);
        }
        // Setting the params again makes the view request a new layout with the changed size.
        ll_specctl_ampscale.setLayoutParams(param);
    }
    //region Markers Section
    private void markerTableClick(int mindex) {
        if (btmFlipper.getDisplayedChild() == 14) {
            Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
            return;
        }

        if(blockBottomMenu()) return;

        if (btmFlipper.getDisplayedChild() != 7) {
            btmFlipper.setDisplayedChild(7);
        }

        if (activeMarkerNo != mindex) {
            onmSwipeUp(mindex);
        }
        showMarkerKeypad(mindex);
    }

    /**
     * Moves the active marker one trace point left (dir 0) or right (any other dir). A manual move
     * first turns off always-peak for that marker, so the service stops repositioning it. The
     * start position is read from mService, not from isMarkerPosition.
     */
    private void setMarkerMove(int dir){
        if(activeMarkerCnt  == 0) return;

        if(isMarkerAlwaysPeak[activeMarkerNo]){
            iv_peak_always.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
            isMarkerAlwaysPeak[activeMarkerNo] = false;
            mService.setMarkerAlwaysP(activeMarkerNo,false);
        }
        int mPosition = mService.getActiveMarkerXvalue(activeMarkerNo);
        if(dir == 0){
            mPosition--;
        }else{
            mPosition++;
        }
        Log.d("SpectrumControl", "~~! setMarkerMove > activeMarkerNo = " + activeMarkerNo);
        Log.d("SpectrumControl", "~~! setMarkerMove > mPosition = " + mPosition);

        // Clamps to the 0..500 grid, e.g. at 500 a right step gives 501, which is set back to 500.
        if(mPosition <= 0){
            mPosition = 0;
        }
        if(mPosition >= 501){
            mPosition = 500;
        }

        // If the service throws, the exception is swallowed and isMarkerPosition keeps its old
        // value.
        try {
            mService.setActiveMarkerXvalue(activeMarkerNo, mPosition);
            isMarkerPosition[activeMarkerNo] = mPosition;
        }
        catch(Exception e){}
    }
    /**
     * Same stepping and clamping as setMarkerMove, but without the zero-marker check and without
     * turning off always-peak.
     */
    private void setMarkerMove_longtouch(int dir){
        int mPosition = mService.getActiveMarkerXvalue(activeMarkerNo);
        if(dir == 0){
            mPosition--;
        }else{
            mPosition++;
        }
        Log.d("SpectrumControl", "~~! setMarkerMove > activeMarkerNo = " + activeMarkerNo);
        Log.d("SpectrumControl", "~~! setMarkerMove > mPosition = " + mPosition);

        if(mPosition <= 0){
            mPosition = 0;
        }
        if(mPosition >= 501){
            mPosition = 500;
        }

        try {
            mService.setActiveMarkerXvalue(activeMarkerNo, mPosition);
            isMarkerPosition[activeMarkerNo] = mPosition;
        }
        catch(Exception e){}
    }
    //endregion
    //region KeyPad TextView Section
    public void setKeypadupdownvalue(final boolean isUp){
        long ffreq1 = 0;

        if(isMarkerSetMode){
            int mPosition = isMarkerPosition[activeMarkerNo];
            Log.d("SpectrumControl", "~~! isMarkerPosition[activeMarkerNo] = " + mPosition);
            if (isUp){
                // Stops at the grid ends, so the array index stays within 0..500.
                if(mPosition > 499) return;
                mService.setActiveMarkerXvalue(activeMarkerNo,mPosition +1);
                isMarkerPosition[activeMarkerNo] = isMarkerPosition[activeMarkerNo]+1;
            }else{
                if(mPosition < 1) return;
                mService.setActiveMarkerXvalue(activeMarkerNo,mPosition -1);
                isMarkerPosition[activeMarkerNo] = isMarkerPosition[activeMarkerNo]-1;
            }

            // Example: start 1,000,000,000 Hz, span 100,000,000 Hz, index 251 gives 200,000 Hz per
            // point and 1,050,200,000 Hz. The long division drops any remainder of span/500.
            long tmpfreq = Long.parseLong(mStartFreq) + (Long.parseLong(mSpan)/500L * isMarkerPosition[activeMarkerNo]);
            ffreq1 = tmpfreq;
        }else{
            // Spaces are stripped in case the text still carries a grouping separator, and an
            // empty field makes Float.valueOf throw.
            String tmpvalue = tv_keypad_value.getText().toString().replace(" ", "");
            tmpvalue = tmpvalue.trim();

            // An empty or non-numeric field makes Float.valueOf throw here.
            float orifreq = Float.valueOf(tmpvalue);
            int orifreq2 = (int) orifreq;

            if (isUp) {
                ffreq1 = orifreq2 + 1;
            } else {
                ffreq1 = orifreq2 - 1;
            }
        }

        String calHzstr = "";

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        // No grouping and no decimals, so 1234567 stays "1234567" and the keypad's enter reads it
        // back.
        DecimalFormat formatter = new DecimalFormat("0", symbols);
        calHzstr = formatter.format(ffreq1);

        final String res = calHzstr;
        // The text is set through the main looper, so this method can also run off the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                tv_keypad_value.setText(res);
            }
        });
        if (keypayisFirstShow) {
            keypayisFirstShow = false;
        }
    }
    //endregion

    private int calTrackingBwban(int mTP){
        double pointFreq = 0;
        if (mTargetType.equals("CA5G")) {
            Log.d("SpectrumControl", "REs cal>> span  = " + mSpan+" / mTDD_Span = "+mTDD_Span);
            long tmpspan ;
            // In CA5G a span of at most four characters is read as MHz and multiplied by
            // 1,000,000; a longer one is already Hz.
            if(mSpan.length() >4){
                tmpspan = Long.parseLong(mSpan) ;
            }else{
                tmpspan = (long) (Long.parseLong(mSpan)* 1000000);
            }

            String mSpan_gated = String.valueOf(tmpspan);
            // With gated sweep on, mTDD_Span replaces the span by the same length rule, and it may
            // contain a decimal point, e.g. "2.5" gives 2,500,000 Hz.
            if(mTDD_isGatedSweepOn){
                if(mTDD_Span.contains(".")){
                    if(mTDD_Span.length() >4){
                        tmpspan = (long) (Double.parseDouble(mTDD_Span)* 1) ;
                    }else{
                        tmpspan = (long) (Double.parseDouble(mTDD_Span)* 1000000) ;
                    }
                }else{
                    if(mTDD_Span.length() >4){
                        tmpspan = Long.parseLong(mTDD_Span) *1 ;
                    }else{
                        tmpspan = (long) (Long.parseLong(mTDD_Span)* 1000000);
                    }
                }
                mSpan_gated = String.valueOf(tmpspan);
                Log.d("SpectrumControl", "REs cal>> span  = " + mSpan+" / mTDD_Span2 = "+mSpan_gated);
                pointFreq = Double.parseDouble(mSpan_gated) / 500.0;
            }
            else{
                pointFreq = Double.parseDouble(mSpan_gated) / 500.0;

            }
        }else{
            pointFreq = Double.parseDouble(mSpan) / 500.0;

        }
        Log.d("SpectrumControl", "REs cal>> pointFreq = " + pointFreq);

        double banBW =  (double)mMeasureBW/2.0;

        Log.d("SpectrumControl", "REs cal>> banBW = " + banBW);
        Log.d("SpectrumControl", "REs cal>> (int)(banBW / pointFreq) = " + (int)(banBW / pointFreq));

        // The int cast drops the fraction, so 49.9 points becomes 49.
        return (int)(banBW / pointFreq);
    }
    /**
     * Moves the tracking point one index and recomputes its frequency. It refuses, with a toast,
     * any step off the grid, and any step that would push an active measurement band past either
     * end. After an accepted step it updates the text, the chart position and the measure mode.
     */
    private void setTrackingPosMove(int dir) {
        BigDecimal bvalue;
        if(mTrackingPosFreq.equals("")){
            // BigDecimal also accepts the exponent form, such as "9.998E8", that
            // String.valueOf(double) stores in mTrackingPosFreq.
            bvalue = new BigDecimal(mCenterFreq);
        }else{
            bvalue = new BigDecimal(mTrackingPosFreq);
        }
        String resStr = bvalue.toPlainString();
        double tmpfreq = Double.parseDouble(resStr);

        long nFreqStep = Long.parseLong(mSpan) / 500;
        long nCenterFreq = Long.parseLong(mCenterFreq);
        double nCalFreq = Double.parseDouble(resStr);

        if(dir == 0){
            mTrackingPos --;
        }else{
            mTrackingPos ++;
        }
        // One step from a value inside 0..500 can only reach -1 or 501, so these two checks cover
        // leaving the grid.
        if( mTrackingPos == -1 ){
            Toast.makeText(this, R.string.specCtrl_toast_err_invalid_tracking, Toast.LENGTH_LONG).show();
            mTrackingPos = 0;
            return;
        }else if( mTrackingPos == 501 ){
            Toast.makeText(this, R.string.specCtrl_toast_err_invalid_tracking, Toast.LENGTH_LONG).show();
            mTrackingPos = 500;
            return;
        }

        Log.d("SpectrumControl", "RE>> mTrackingPos = "+mTrackingPos);
        Log.d("SpectrumControl", "RE>> mMeasureBW_banCnt  = "+mMeasureBW_banCnt);

        // the measurement band must stay inside the 0..500 trace points
        if(mMeasureMode>0){
            // Example: with mMeasureBW_banCnt 50, stepping down to 49 gives 49 - 50 < 0, so the
            // index is moved back to 50 and nothing else changes.
            if(mTrackingPos - mMeasureBW_banCnt < 0 ||
                    mTrackingPos + mMeasureBW_banCnt > 500){
                Toast.makeText(this, R.string.specCtrl_toast_err_invalid_tracking, Toast.LENGTH_LONG).show();
                if(dir == 0){
                    mTrackingPos ++;
                }else{
                    mTrackingPos --;
                }
                return ;
            }
        }


        // Example: center 1,000,000,000 Hz, span 100,000,000 Hz, index 249 gives 1,000,000,000 - 1
        // * 200,000 = 999,800,000 Hz. The product is computed in long arithmetic before it becomes
        // a double.
        nCalFreq = nCenterFreq - ((250-mTrackingPos)* nFreqStep);
        resStr = String.valueOf(nCalFreq);
        mTrackingPosFreq = resStr;

        Log.d("SpectrumControl", ">>> Tracking Pos : " + mTrackingPos + " / Freq : " + mTrackingPosFreq);
        tv_measure_tracking_value.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(resStr),true));
        moveTrackingPosition();
        refreshMeasureMode();
    }
    /**
     * Same rules as setTrackingPosMove but with no toasts. It sends the new index to mService with
     * the measure mode, and the text update goes to trackingHandler.
     */
    private void setTrackingPosMove_longtouch(int dir) {
        BigDecimal bvalue;
        if(mTrackingPosFreq.equals("")){
            bvalue = new BigDecimal(mCenterFreq);
        }else{
            bvalue = new BigDecimal(mTrackingPosFreq);
        }
        String resStr = bvalue.toPlainString();
        Log.d("SpectrumControl", "Longtouch ---->"+resStr+" / "+mTrackingPos);
        double tmpfreq = Double.parseDouble(resStr);

        long nFreqStep = Long.parseLong(mSpan) / 500;
        long nCenterFreq = Long.parseLong(mCenterFreq);
        double nCalFreq = Double.parseDouble(resStr);


        if(dir == 0){
            mTrackingPos --;
        }else{
            mTrackingPos ++;
        }
        if( mTrackingPos == -1 ){
            mTrackingPos = 0;
            return;
        }else if( mTrackingPos == 501 ){
            mTrackingPos = 500;
            return;
        }

        // The frequency is computed before the band check, but it is stored only if the step is
        // accepted.
        nCalFreq = nCenterFreq - ((250-mTrackingPos)* nFreqStep);

        Log.d("SpectrumControl", "RE>> mTrackingPos = "+mTrackingPos);
        Log.d("SpectrumControl", "RE>> mMeasureBW_banCnt  = "+mMeasureBW_banCnt);

        if(mMeasureMode>0){
            if(mTrackingPos - mMeasureBW_banCnt < 0 ||
                    mTrackingPos + mMeasureBW_banCnt > 500){

                if(dir == 0){
                    mTrackingPos ++;
                }else{
                    mTrackingPos --;
                }
                return ;
            }
        }

        resStr = String.valueOf(nCalFreq);
        mTrackingPosFreq = resStr;
        Log.d("SpectrumControl", ">>> Tracking Pos : " + mTrackingPos + " / Freq : " + mTrackingPosFreq);
        mService.setmMeasureMode(mMeasureMode,mTrackingPos);

        trackingHandler.sendEmptyMessage(1);
    }

    //endregion
    //region Gate Delay Section

    private void setGateDelayMove(int dir) {
        final SpectrumControl_backup target = this;
        Log.d("SpectrumControl", "Gate setGateDelayMove");
        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        double m_fGateLength = Double.parseDouble(mTDD_GateLength);


        Log.d("SpectrumControl", "#tddf m_fGateDelay = " + m_fGateDelay);
        Log.d("SpectrumControl", "#tddf m_fGateLength = " + m_fGateLength);
        Log.d("SpectrumControl", "#tddf mGateDelay = " + mGateDelay);

        if (mGateDelay == 0) {
            mGateDelay = (int)(m_fGateDelay * 100);
        }
        if (mGateLength == 0) {
            mGateLength = (int)(m_fGateLength * 100);
        }

        if (dir == 0) {
            mGateDelay--;
        }
        else {
            mGateDelay++;
        }
        Log.d("SpectrumControl", "#tddf moved mGateDelay = " + mGateDelay);

        // Example: length 900 and delay stepped to 100 give 1000, so the delay is set back to 99.
        if (mGateDelay + mGateLength >= 999) {
            mGateDelay = 999 - mGateLength;
        }
        if (mGateDelay < 0) {
            mGateDelay = 0;
        }

        m_fGateDelay = mGateDelay * 0.01;
        Log.d("SpectrumControl", "#tddf moved m_fGateDelay = " + m_fGateDelay);
        mService.setGateDelay(m_fGateDelay, true);
        Log.d("SpectrumControl", "Gate Delay value ------> " + m_fGateDelay);

        // The end uses the length parsed from mTDD_GateLength, so it follows the new delay.
        if(mService.isGateLengthOn()){
            double m_tmpfGateDelay = m_fGateDelay  ;
            mService.setGateLength(m_tmpfGateDelay + m_fGateLength, true);
        }

        // The shown and stored text is rebuilt from the double through calStr(..., 2), not copied
        // from the raw double.
        mTDD_GateDelay = calStr(String.valueOf(m_fGateDelay),2);

        target.tv_tdd_gatedelay_value.setText(mTDD_GateDelay+" ms");
        if(mTDD_StdSignal != 2) {
            target.setStdSignal(2);
        }
    }
    /**
     * Same stepping, clamping and service calls as setGateDelayMove; the text view is left to
     * gatedelayHandler and the standard signal is not changed.
     */
    private void setGatedDelay_longtouch(int dir){
        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        double m_fGateLength = Double.parseDouble(mTDD_GateLength);

        if (mGateDelay == 0) {
            mGateDelay = (int)(m_fGateDelay * 100);
        }
        if (mGateLength == 0) {
            mGateLength = (int)(m_fGateLength * 100);
        }

        if (dir == 0) {
            mGateDelay--;
        }
        else {
            mGateDelay++;
        }

        if (mGateDelay + mGateLength >= 999) {
            mGateDelay = 999 - mGateLength;
        }
        if (mGateDelay < 0) {
            mGateDelay = 0;
        }

        m_fGateDelay = mGateDelay * 0.01;
        mService.setGateDelay(m_fGateDelay, true);
        Log.d("SpectrumControl", "Gate Delay value ------> " + m_fGateDelay);

        if(mService.isGateLengthOn()){
            double m_tmpfGateDelay = m_fGateDelay  ;
            mService.setGateLength(m_tmpfGateDelay + m_fGateLength, true);
        }

        mTDD_GateDelay = calStr(String.valueOf(m_fGateDelay),2);
        gatedelayHandler.sendEmptyMessage(1);

    }
    /**
     * Steps the gate length by 0.01 ms under the same 999-hundredths cap on delay + length. Each
     * step sends the delay and then the gate end. Example: delay 50 and length 200 stepped up give
     * an end of 2.51 ms and the text "2.01".
     */
    private void setGateLengthMove(int dir) {
        final SpectrumControl_backup target = this;

        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        double m_fGateLength = Double.parseDouble(mTDD_GateLength);


        if (mGateDelay == 0) {
            mGateDelay = (int)(m_fGateDelay * 100);
        }
        if (mGateLength == 0) {
            mGateLength = (int)(m_fGateLength * 100);
        }

        if ( dir == 0) {
            mGateLength--;
        }
        else {
            mGateLength++;
        }

        if (mGateDelay + mGateLength >= 999) {
            mGateLength = 999 - mGateDelay;
        }
        if (mGateLength < 0) {
            mGateLength = 0;
        }

        m_fGateDelay = mGateDelay * 0.01;
        mService.setGateDelay(m_fGateDelay, true);

        // the gate end is sent as delay + length
        m_fGateLength = (mGateDelay + mGateLength) * 0.01;
        mService.setGateLength(m_fGateLength,true);
        Log.d("SpectrumControl", "Gate Length value ------> " + mGateLength);


        mTDD_GateLength = calStr(String.valueOf(mGateLength*0.01), 2);
        tv_tdd_gatelength_value.setText(mTDD_GateLength+" ms");

        if(mTDD_StdSignal != 2 ) {
            target.setStdSignal(2);
        }
    }
    /**
     * Same as setGateLengthMove, but the text view is updated through gatelengthHandler and the
     * standard signal is left unchanged.
     */
    private void setGateLength_longtouch(int dir){

        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        double m_fGateLength = Double.parseDouble(mTDD_GateLength);


        if (mGateDelay == 0) {
            mGateDelay = (int)(m_fGateDelay * 100);
        }
        if (mGateLength == 0) {
            mGateLength = (int)(m_fGateLength * 100);
        }

        if ( dir == 0) {
            mGateLength--;
        }
        else {
            mGateLength++;
        }

        if (mGateDelay + mGateLength >= 999) {
            mGateLength = 999 - mGateDelay;
        }
        if (mGateLength < 0) {
            mGateLength = 0;
        }

        m_fGateDelay = mGateDelay * 0.01;
        mService.setGateDelay(m_fGateDelay, true);

        m_fGateLength = (mGateDelay + mGateLength) * 0.01;
        mService.setGateLength(m_fGateLength,true);

        Log.d("SpectrumControl", "Gate Length value ------> " + mGateLength);

        mTDD_GateLength = calStr(String.valueOf(mGateLength*0.01), 2);
        gatelengthHandler.sendEmptyMessage(1);
    }

    /**
     * Builds SCPI commands from the stored strings as they are, so the strings must already be in
     * their final two-decimal form.
     */
    private void sendGateDelay5G() {
        String cmd = "SPECtrum:GATEd:DELAy " + mTDD_GateDelay + "ms";
        sendEquip5GSetupSCPI(cmd,false);
    }

    private void sendGateLength5G() {
        String cmd = "SPECtrum:GATEd:LENGth " + mTDD_GateLength + "ms";
        sendEquip5GSetupSCPI(cmd,false);
    }


    /**
     * The Message is not read; the method forces standard signal 2 if needed, shows the stored
     * delay text and refreshes the measure mode.
     */
    private void setGateDelayText(Message msg) {

        if(mTDD_StdSignal != 2) {
            setStdSignal(2);
        }
        tv_tdd_gatedelay_value.setText(mTDD_GateDelay + " ms");
        refreshMeasureMode();
    }
    //endregion

    //region bottom section
    private boolean blockBottomMenu(){
        if(btmFlipper.getDisplayedChild() == 14){
            Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
            return true;
        }
        else if(btmFlipper.getDisplayedChild() == 1){
            if(keypayType == 21 |keypayType == 22| keypayType == 23 ) {
                Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
            }
            return true;
        }else{
            refreshMeasureMode();
            return false;
        }
    }
    //endregion

}
