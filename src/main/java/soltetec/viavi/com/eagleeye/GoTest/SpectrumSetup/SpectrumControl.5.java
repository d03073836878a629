/*
 * Steps TDD gate timing on a zero-span chart one hundredth of a millisecond at a time and pushes
 * the resulting marker positions to mService. The step methods parse the current gate values from
 * the mTDD_ strings and work on integer hundredths in the mGate fields. They clamp a
 * delay-plus-length sum to 999, write the new value back as a string, and then either set a
 * TextView or post message 1 to a handler. Marker positions sent to mService are cumulative: a
 * gate end is its delay plus length, and the second gate starts after the first delay, the first
 * length and the second delay. nDir 0 steps down; any other value steps up.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.util.Log;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;

/**
 * Activity whose fields carry gate state between steps; the string and integer forms must stay in
 * agreement, because each method reads one form and writes the other.
 */
public class SpectrumControl extends AppCompatActivity {

    /**
     * Chart that receives the gate markers; every step method except setGateLength_longtouch ends
     * with refreshChart on it.
     */
    private ChartService_spectrum_control mService;

    TextView tv_tdd_gatedelay_value_rev;
    TextView tv_tdd_gatelength_value_rev;
    TextView tv_tdd_gatelength_value;

    /**
     * Scale passed to every ratio-based setter; a value of 0 is replaced by 1, and kept, before
     * the first such call.
     */
    private double m_fZeroSpanRangeRatio;

    /**
     * Non-"CA4G" targets use the _rev text views, and setGateLengthMove only moves second-gate
     * markers for them.
     */
    private  String mTargetType="CA4G";


    /**
     * Gate values in milliseconds as text; the step methods run them through Double.parseDouble,
     * so each must hold a number, or a NumberFormatException is thrown before any field changes.
     */
    private String mTDD_GateDelay;
    private String mTDD_GateDelay2nd;
    private String mTDD_GateLength;
    private String mTDD_GateLength2nd;

    /**
     * Compared against 2; the length-step methods switch the standard signal to 2 whenever it
     * differs.
     */
    private int mTDD_StdSignal;

    //Gate
    private boolean m_bDualGate;
    /**
     * Integer gate values in hundredths of a millisecond. In the length and second-delay methods,
     * 0 means not yet seeded, so the value is refilled from the strings before stepping. A nonzero
     * m_nGateDelaySelection lets the second-delay methods step mGateDelay2nd.
     */
    private int m_nGateDelaySelection,mGateDelay,mGateDelay2nd,mGateLength,mGateLength2nd;



    /**
     * Each handler receives empty message 1 from the long-touch methods in place of a direct
     * TextView update.
     */
    private final GateDelayTextHandler gatedelayHandler;
    private final GateLengthTextHandler gatelengthHandler;




    /**
     * Steps the first gate length and republishes both gates. Fields are seeded from the strings
     * with a truncating cast, but only when they are zero; the second length moves in step with
     * the first.
     */
    private void setGateLengthMove(int nDir) {

        Log.d("SpectrumControl","Gate setGateLengthMove = " + nDir);

        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        double m_fGateLength = Double.parseDouble(mTDD_GateLength);
        double m_fGateDelay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        double m_fGateLength2nd = Double.parseDouble(mTDD_GateLength2nd);
        double m_fGateTotal =  (m_fGateDelay + m_fGateLength + m_fGateDelay2nd);


        if( mGateDelay == 0){
            mGateDelay = (int)(m_fGateDelay * 100);
            mGateDelay2nd = (int)(m_fGateDelay2nd * 100);
        }

        if(mGateLength == 0){
            mGateLength = (int)(m_fGateLength * 100);
            mGateLength2nd = (int)(m_fGateLength2nd * 100);
        }



        if (nDir == 0)
        {
            mGateLength--;
            mGateLength2nd--;
        }
        else
        {
            mGateLength++;
            mGateLength2nd++;
        }

        /* gate values are kept in 0.01 ms steps; gate delay + gate length => max 9.99ms */
        if ((mGateDelay + mGateLength) >= (999 )) {
            // Example: delay 500 with length stepped from 499 to 500 gives 1000, so length goes
            // back to 499 and the sum holds at 999. Only mGateLength is clamped; mGateLength2nd
            // keeps the unclamped step.
            mGateLength = (999 ) - mGateDelay;
        }
        if (mGateLength < 0)
        {
            mGateLength = 0;
        }

        // The delay does not change here, but it is re-sent so the service holds the seeded value.
        m_fGateDelay = mGateDelay * 0.01;
        mService.setGateDelay( m_fGateDelay, true);

        m_fGateDelay2nd = mGateDelay2nd * 0.01;
        // Start of the second gate; this sum adds the length parsed on entry, not the stepped
        // mGateLength.
        m_fGateTotal = ( m_fGateDelay +  m_fGateLength +  m_fGateDelay2nd);

        if(!mTargetType.equals("CA4G")){
            if (m_bDualGate) {
                mService.setGateDelay2nd(m_fGateTotal, true);
            }
        }


        int nTmp_Gatelength = (mGateDelay + mGateLength);
        // These are positions, not widths: first end = delay + length, and second end = delay2nd +
        // first end + length. Example: delay 100, length 200 and delay2nd 50 give 300 and 550,
        // sent as 3.00 and 5.50 ms.
        int nTmp_GateDelay = (int)(mGateDelay2nd  + nTmp_Gatelength + mGateLength);

        m_fGateLength =  nTmp_Gatelength * 0.01;
        m_fGateLength2nd =  nTmp_GateDelay * 0.01;


        mService.setGateLength(m_fGateLength, true);


        Log.d("SpectrumControl","Gate Length value ------> " + m_fGateLength + " / " + m_fGateLength2nd);
        // Only the width, not the end position, goes back into the string and the display, via
        // calStr with 2.
        mTDD_GateLength = calStr(String.valueOf( mGateLength * 0.01),2);

        if(!mTargetType.equals("CA4G")){
            if (m_bDualGate) {
                mService.setGateLength2nd(m_fGateLength2nd, true);
            }
            mTDD_GateLength2nd = calStr(String.valueOf( mGateLength2nd * 0.01),2);
        }


        // CA4G uses the non-rev length view and setStdSignal; other targets use the _rev view and
        // setStdSignal_Rev.
        if(mTargetType.equals("CA4G")){
            tv_tdd_gatelength_value.setText(mTDD_GateLength + " ms");
            if (mTDD_StdSignal != 2)
            {
                setStdSignal(2);
            }
        }else{
            tv_tdd_gatelength_value_rev.setText(mTDD_GateLength + " ms");
            if (mTDD_StdSignal != 2)
            {
                setStdSignal_Rev(2);
            }
        }


        mService.refreshChart();
    }


    /**
     * Long-press version of setGateLengthMove with the same seeding, step and clamp. It sets the
     * second gate markers regardless of target and dual-gate mode, leaves mTDD_GateLength2nd
     * untouched, and defers the display to gatelengthHandler without refreshing the chart.
     */
    private void setGateLength_longtouch(int nDir){



        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        double m_fGateLength = Double.parseDouble(mTDD_GateLength);
        double m_fGateDelay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        double m_fGateLength2nd = Double.parseDouble(mTDD_GateLength2nd);
        double m_fGateTotal =  (m_fGateDelay + m_fGateLength + m_fGateDelay2nd);


        if( mGateDelay == 0){
            mGateDelay = (int)(m_fGateDelay * 100);
            mGateDelay2nd = (int)(m_fGateDelay2nd * 100);
        }

        if(mGateLength == 0){
            mGateLength = (int)(m_fGateLength * 100);
            mGateLength2nd = (int)(m_fGateLength2nd * 100);
        }



        if (nDir == 0)
        {
            mGateLength--;
            mGateLength2nd--;
        }
        else
        {
            mGateLength++;
            mGateLength2nd++;
        }

        /* gate values are kept in 0.01 ms steps; gate delay + gate length => max 9.99ms */
        if ((mGateDelay + mGateLength) >= 999) {
            mGateLength = 999 - mGateDelay;
        }
        if (mGateLength < 0)
        {
            mGateLength = 0;
        }

        m_fGateDelay = mGateDelay * 0.01;
        mService.setGateDelay( m_fGateDelay, true);

        m_fGateDelay2nd = mGateDelay2nd * 0.01;
        m_fGateTotal = ( m_fGateDelay +  m_fGateLength +  m_fGateDelay2nd);


        mService.setGateDelay2nd(m_fGateTotal, true);

        int nTmp_Gatelength = (mGateDelay + mGateLength);
        // The second end is the second start (m_fGateTotal) + length2nd.
        int nTmp_GateDelay = mGateLength2nd;

        m_fGateLength =  nTmp_Gatelength * 0.01;
        // Example: a second start of 3.50 ms and mGateLength2nd 200 give a second end of 5.50 ms.
        m_fGateLength2nd =  m_fGateTotal + nTmp_GateDelay * 0.01;


        mService.setGateLength(m_fGateLength, true);
        mService.setGateLength2nd(m_fGateLength2nd, true);



        Log.d("SpectrumControl","Gate Length value ------> " + mGateLength);
        mTDD_GateLength = calStr(String.valueOf( mGateLength * 0.01),2);


        gatelengthHandler.sendEmptyMessage(1);

    }



    /**
     * Steps the first gate delay and moves the first gate end with it, so the width is kept.
     * Unlike the length methods, it rebuilds mGateDelay and mGateLength from the strings on every
     * call, which discards their earlier field values.
     */
    private void setGateDelayMove_Rev(int nDir){


        double  m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        m_fGateDelay = Math.round((m_fGateDelay * 100))/100.0;
        Log.d("SpectrumControl","#tdd delaymove init m_fGateDelay = " + m_fGateDelay + " / " +  mTDD_GateDelay);
        double  m_fGateLength = Double.parseDouble(mTDD_GateLength);
        m_fGateLength = Math.round((m_fGateLength * 100))/100.0;

        // Rounding rather than truncation, so a parsed value a hair under a whole hundredth still
        // maps to that hundredth.
        mGateDelay = (int)Math.round((m_fGateDelay*100));
        mGateLength = (int)Math.round((m_fGateLength * 100));

        Log.d("SpectrumControl","#tddf m_fGateDelay = " + m_fGateDelay);
        Log.d("SpectrumControl","#tddf m_fGateLength = " + m_fGateLength);
        Log.d("SpectrumControl","#tddf mGateDelay = " + mGateDelay);

        Log.d("SpectrumControl","#tdd delaymove mGateDelay #1 = " + nDir + " / " + mGateDelay + " / " +  mTDD_GateDelay );




        if( mGateDelay == 0){
            mGateDelay = (int)(m_fGateDelay * 100);
        }

        if (nDir == 0) {
            mGateDelay--;
        } else {
            mGateDelay++;
        }

        // Here the delay yields instead: length 200 with the delay stepped to 800 gives 1000, so
        // the delay becomes 799.
        if ((mGateDelay + mGateLength) >= 999) {
            mGateDelay = 999  - mGateLength;
        }
        if (mGateDelay < 0) {
            mGateDelay = 0;
        }


        m_fGateDelay = (mGateDelay * 0.01);

        m_fGateDelay = Math.round((m_fGateDelay * 100))/100.0;
        Log.d("SpectrumControl","#tdd delaymove m_fGateDelay  = " + m_fGateDelay + " / " + "Length = " + m_fGateLength);

        // End of the first gate. Example: delay 1.24 and length 2.00 give 3.24 ms.
        double m_fGateTotal =  (m_fGateDelay +  m_fGateLength);
        m_fGateTotal = Math.round((m_fGateTotal * 100))/100.0;
        Log.d("SpectrumControl","#tdd delaymove m_fGateLength = " + m_fGateTotal + " / " + mService.isGateLengthOn());

        if (m_fZeroSpanRangeRatio == 0) {
            m_fZeroSpanRangeRatio = 1;
        }
        mService.setGateDelayRatio(m_fGateDelay, m_fZeroSpanRangeRatio, true);


        // The end marker moves only while gate length is enabled on the service.
        if (mService.isGateLengthOn()) {
            mService.setGateLengthRatio(m_fGateTotal, m_fZeroSpanRangeRatio, true);
        }

        mTDD_GateDelay = calStr(String.valueOf(m_fGateDelay),2);

        Log.d("SpectrumControl","#tdd delaymove mGateDelay #2 = " + nDir + " / " + mGateDelay + " / " +  mTDD_GateDelay );
        tv_tdd_gatedelay_value_rev.setText(mTDD_GateDelay + " ms");

        Log.d("SpectrumControl","#tdd delaymove final m_fGateDelay = " + m_fGateDelay + " / " + mTDD_GateDelay);

        Log.d("SpectrumControl","#tdd delaymove --------------------------------");



        mService.refreshChart();
    }


    /**
     * Long-press counterpart of setGateDelayMove_Rev with the same arithmetic; the display update
     * goes through gatedelayHandler, then the chart is refreshed.
     */
    private void setGatedDelay_longtouch_Rev(int nDir){
        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        m_fGateDelay = Math.round((m_fGateDelay * 100))/100.0;

        double m_fGateLength = Double.parseDouble(mTDD_GateLength);
        m_fGateLength = Math.round((m_fGateLength * 100))/100.0;

        mGateDelay = (int)Math.round((m_fGateDelay*100));
        mGateLength = (int)Math.round((m_fGateLength * 100));


        if( mGateDelay == 0){
            mGateDelay = (int)(m_fGateDelay * 100);
        }

        if (nDir == 0) {
            mGateDelay--;
        } else {
            mGateDelay++;
        }

        if ((mGateDelay + mGateLength) >= 999) {
            mGateDelay = 999 - mGateLength;
        }
        if (mGateDelay < 0) {
            mGateDelay = 0;
        }

        if (m_fZeroSpanRangeRatio == 0) {
            m_fZeroSpanRangeRatio = 1;
        }

        m_fGateDelay = mGateDelay * 0.01;

        m_fGateDelay = Math.round((m_fGateDelay * 100))/100.0;
        mService.setGateDelayRatio(m_fGateDelay, m_fZeroSpanRangeRatio, true);
        double m_fGateTotal =  (m_fGateDelay +  m_fGateLength);
        m_fGateTotal = Math.round((m_fGateTotal * 100))/100.0;

        Log.d("SpectrumControl","Gate Delay value ------> " +  m_fGateDelay);

        if (mService.isGateLengthOn()) {
            mService.setGateLengthRatio(m_fGateTotal, m_fZeroSpanRangeRatio, true);
        }
        mTDD_GateDelay = calStr(String.valueOf(m_fGateDelay),2);

        gatedelayHandler.sendEmptyMessage(1);

        mService.refreshChart();
    }




    /**
     * Steps the second gate delay, but only when m_nGateDelaySelection is nonzero; with 0 it still
     * republishes the second gate from the current values.
     */
    private void setGateDelay2ndMove(int nDir){

        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        m_fGateDelay = Math.round((m_fGateDelay * 100))/100.0;
        double m_fGateDelay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        m_fGateDelay2nd = Math.round((m_fGateDelay2nd * 100))/100.0;
        double m_fGateLength = Double.parseDouble(mTDD_GateLength);
        m_fGateLength = Math.round((m_fGateLength * 100))/100.0;
        double m_fGateTotal =  (m_fGateDelay + m_fGateLength + m_fGateDelay2nd);
        m_fGateTotal = Math.round((m_fGateTotal * 100))/100.0;

        Log.d("SpectrumControl","#tddf 2nd m_fGateDelay = " + m_fGateDelay2nd);
        Log.d("SpectrumControl","#tddf 2nd m_fGateLength = " + m_fGateLength);
        Log.d("SpectrumControl","#tddf 2nd mGateDelay = " + mGateDelay2nd);

        if( mGateDelay2nd == 0){
            mGateDelay2nd = (int)Math.round((m_fGateDelay2nd*100));
        }

        if(m_nGateDelaySelection != 0){

            if (nDir == 0) {
                mGateDelay2nd--;
            } else {
                mGateDelay2nd++;
            }

            Log.d("SpectrumControl","#tddf moved mGateDelay2nd = " + nDir + " / " + mGateDelay2nd);

            // The clamp uses the mGateLength field, not the length parsed here, and leaves the
            // first delay out of the sum.
            if ((mGateDelay2nd + mGateLength) >= 999) {
                mGateDelay2nd = 999 - mGateLength;
            }
            if (mGateDelay2nd < 0) {
                mGateDelay2nd = 0;
            }

        }


        m_fGateDelay2nd = (mGateDelay2nd * 0.01);

        Log.d("SpectrumControl","#tddf moved m_fGateDelay2nd = " + m_fGateDelay2nd);

        // Second gate start = first delay + first length + second delay. Example: 1.00 + 2.00 +
        // 0.50 = 3.50 ms.
        m_fGateTotal =  (m_fGateDelay +  m_fGateLength +  m_fGateDelay2nd);
        m_fGateTotal = Math.round((m_fGateTotal * 100))/100.0;

        if (m_fZeroSpanRangeRatio == 0) {
            m_fZeroSpanRangeRatio = 1;
        }

        mService.setGateDelay2ndRatio(m_fGateTotal, m_fZeroSpanRangeRatio, true);

        // The second gate end reuses the first gate's length as its width: 3.50 + 2.00 = 5.50 ms.
        m_fGateTotal =  (m_fGateTotal + m_fGateLength);
        m_fGateTotal = Math.round((m_fGateTotal * 100))/100.0;


        if (mService.isGateLengthOn()) {
            mService.setGateLength2ndRatio(m_fGateTotal, m_fZeroSpanRangeRatio, true);
        }
        mTDD_GateDelay2nd = calStr(String.valueOf(m_fGateDelay2nd),2);

        // With two gates, the single _rev delay view shows whichever delay is selected.
        if(m_bDualGate){
            if(m_nGateDelaySelection == 0){
                tv_tdd_gatedelay_value_rev.setText(mTDD_GateDelay + " ms" );
            }else{
                tv_tdd_gatedelay_value_rev.setText(mTDD_GateDelay2nd + " ms" );
            }
        }

        mService.refreshChart();
    }


    /**
     * Long-press counterpart of setGateDelay2ndMove; the display goes through gatedelayHandler
     * instead of the _rev view, followed by a chart refresh.
     */
    private void setGatedDelay2nd_longtouch(int nDir){

        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        m_fGateDelay = Math.round((m_fGateDelay * 100))/100.0;
        double m_fGateDelay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        m_fGateDelay2nd = Math.round((m_fGateDelay2nd * 100))/100.0;
        double m_fGateLength = Double.parseDouble(mTDD_GateLength);
        m_fGateLength = Math.round((m_fGateLength * 100))/100.0;
        double m_fGateTotal =  (m_fGateDelay + m_fGateLength + m_fGateDelay2nd);
        m_fGateTotal = Math.round((m_fGateTotal * 100))/100.0;
        if( mGateDelay2nd == 0){
            mGateDelay2nd = (int)Math.round((m_fGateDelay2nd*100));
        }

        if(m_nGateDelaySelection != 0){

            if (nDir == 0) {
                mGateDelay2nd--;
            } else {
                mGateDelay2nd++;
            }

            if ((mGateDelay2nd + mGateLength) >= 999) {
                mGateDelay2nd = 999 - mGateLength;
            }
            if (mGateDelay2nd < 0) {
                mGateDelay2nd = 0;
            }

        }

        m_fGateDelay2nd = (mGateDelay2nd * 0.01);
        m_fGateTotal =  (m_fGateDelay +  m_fGateLength +  m_fGateDelay2nd);
        m_fGateTotal = Math.round((m_fGateTotal * 100))/100.0;
        if (m_fZeroSpanRangeRatio == 0) {
            m_fZeroSpanRangeRatio = 1;
        }

        mService.setGateDelay2ndRatio(m_fGateTotal, m_fZeroSpanRangeRatio, true);

        Log.d("SpectrumControl","Gate Delay 2nd value ------> " + m_fGateTotal);

        m_fGateTotal =  (m_fGateTotal + m_fGateLength);
        m_fGateTotal = Math.round((m_fGateTotal * 100))/100.0;

        if (mService.isGateLengthOn()) {
            mService.setGateLength2ndRatio(m_fGateTotal, m_fZeroSpanRangeRatio, true);
        }

        mTDD_GateDelay2nd = calStr(String.valueOf(m_fGateDelay2nd),2);

        gatedelayHandler.sendEmptyMessage(1);
        mService.refreshChart();
    }


    /**
     * Variant of setGateLengthMove that seeds with Math.round and rounds the second start to
     * hundredths. It moves the second gate markers whenever m_bDualGate is set, regardless of
     * target type, and always updates mTDD_GateLength2nd.
     */
    private void setGateLengthMove_Rev(int nDir) {

        Log.d("SpectrumControl","Gate setGateLengthMove = " + nDir);

        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        double m_fGateLength = Double.parseDouble(mTDD_GateLength);
        double m_fGateDelay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        double m_fGateLength2nd = Double.parseDouble(mTDD_GateLength2nd);
        double m_fGateTotal = Math.round((((m_fGateDelay + m_fGateLength + m_fGateDelay2nd))*100))/100.0;


        if( mGateDelay == 0){
            mGateDelay = (int)Math.round((m_fGateDelay*100));
            mGateDelay2nd = (int)Math.round((m_fGateDelay2nd*100));
        }

        if(mGateLength == 0){
            mGateLength = (int)Math.round((m_fGateLength*100));
            mGateLength2nd = (int)Math.round((m_fGateLength2nd*100));
        }



        if (nDir == 0)
        {
            mGateLength--;
            mGateLength2nd--;
        }
        else
        {
            mGateLength++;
            mGateLength2nd++;
        }

        /* gate values are kept in 0.01 ms steps; gate delay + gate length => max 9.99ms */
        if ((mGateDelay + mGateLength) >= (999)) {
            mGateLength = (999 ) - mGateDelay;
        }
        if (mGateLength < 0)
        {
            mGateLength = 0;
        }

        m_fGateDelay = mGateDelay * 0.01;
        mService.setGateDelay( m_fGateDelay, true);

        m_fGateDelay2nd = mGateDelay2nd * 0.01;


        m_fGateTotal = Math.round((( m_fGateDelay +  m_fGateLength +  m_fGateDelay2nd)*100))/100.0;


        if(m_bDualGate) {
            mService.setGateDelay2nd(m_fGateTotal, true);
        }

        int nTmp_Gatelength = (mGateDelay + mGateLength);
        // Same cumulative positions as setGateLengthMove: first end = delay + length, and second
        // end = delay2nd + first end + length.
        int nTmp_GateDelay = (int)(mGateDelay2nd  + nTmp_Gatelength + mGateLength);

        m_fGateLength =  nTmp_Gatelength * 0.01;
        m_fGateLength2nd =  nTmp_GateDelay * 0.01;


        mService.setGateLength(m_fGateLength, true);

        if(m_bDualGate){
            mService.setGateLength2nd(m_fGateLength2nd, true);
        }
        Log.d("SpectrumControl","Gate Length value ------> " + m_fGateLength + " / " + m_fGateLength2nd);
        mTDD_GateLength = calStr(String.valueOf( mGateLength * 0.01),2);
        mTDD_GateLength2nd = calStr(String.valueOf( mGateLength2nd * 0.01),2);

        if(mTargetType.equals("CA4G")) {
            tv_tdd_gatelength_value.setText(mTDD_GateLength + " ms");
            if (mTDD_StdSignal != 2) {
                setStdSignal(2);
            }
        }else{
            tv_tdd_gatelength_value_rev.setText(mTDD_GateLength + " ms");
            if (mTDD_StdSignal != 2) {
                setStdSignal_Rev(2);
            }
        }

        mService.refreshChart();
    }

}
