package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum_control;

/**
 * Activity part that steps the TDD gate delay and length values. Each value is kept twice: as
 * millisecond text in the mTDD_* strings, and as whole hundredths of a millisecond in the mGate*
 * ints. One button step changes the int by 1, which is 0.01 ms.
 */
public class SpectrumControl extends AppCompatActivity {

    // TDD
    private int mTrackingPos = 250;
    private String mTrackingPosFreq = "";
    private String mTargetType = "CA4G";
    /**
     * Every gate method parses these strings with Double.parseDouble. They must hold numeric text
     * before any of them runs, because parseDouble throws on null or non-numeric input.
     */
    private String mTDD_GateDelay, mTDD_GateDelay2nd;
    private String mTDD_GateLength, mTDD_GateLength2nd;
    private int mTDD_StdSignal;

    /**
     * Hundredths of a millisecond, so 1.25 ms is stored as 125. The length methods treat 0 as not
     * yet loaded and reload both pairs from the strings.
     */
    private int mGateDelay, mGateDelay2nd;
    private int mGateLength, mGateLength2nd;

    /**
     * A value of 0.0 counts as unset. The delay methods replace it with 1.0 before passing it on,
     * and the field then keeps the 1.0.
     */
    private double m_fZeroSpanRangeRatio;

    // TDD Layout
    TextView tv_tdd_gatedelay_value, tv_tdd_gatedelay_value_rev;
    TextView tv_tdd_gatelength_value, tv_tdd_gatelength_value_rev;
    /**
     * Selects which delay the delay buttons act on: 0 is the first delay, any other value the
     * second.
     */
    private int m_nGateDelaySelection;
    private boolean m_bDualGate;
    // Measurement Layout
    TextView tv_measure_tracking_value;

    private ChartService_spectrum_control mService;

    private final GateLengthTextHandler gatelengthHandler;
    private final GateDelayTextHandler gatedelayHandler;

    /**
     * PlusMinus 0 shortens the gate by one step and any other value lengthens it. Both lengths
     * move together, but only the first length is clamped to the 0..999 window.
     */
    private void setGateLengthMove(int PlusMinus) {
        double fCurrentDelay2nd;
        double fCurrentLength;

        Log.d("SpectrumControl", "Gate setGateLengthMove = " + PlusMinus);

        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        double m_fGateLength = Double.parseDouble(mTDD_GateLength);
        double m_fGateDelay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        double m_fGateLength2nd = Double.parseDouble(mTDD_GateLength2nd);

        if (mGateDelay == 0) {
            mGateDelay = (int) (m_fGateDelay * 100.0);
            mGateDelay2nd = (int) (m_fGateDelay2nd * 100.0);
        }

        if (mGateLength == 0) {
            mGateLength = (int) (m_fGateLength * 100.0);
            mGateLength2nd = (int) (m_fGateLength2nd * 100.0);
        }

        if (PlusMinus == 0) {
            mGateLength--;
            mGateLength2nd--;
        } else {
            mGateLength++;
            mGateLength2nd++;
        }
        // Delay plus length may not pass 999 (9.99 ms). For example, delay 300 and length 700 give
        // a length of 699.
        if ((mGateDelay + mGateLength) >= 999)
            mGateLength = 999 - mGateDelay;

        // This runs after the upper clamp, so a delay above 999 leaves the length at 0 rather than
        // negative.
        if (mGateLength < 0)
            mGateLength = 0;

        fCurrentDelay2nd = 0.01 * mGateDelay;
        mService.setGateDelay(fCurrentDelay2nd, true);
        fCurrentLength = fCurrentDelay2nd + m_fGateLength + (0.01 * mGateDelay2nd);
        // A CA4G target never has a second gate sent to the service.
        if (!mTargetType.equals("CA4G")) {
            if (m_bDualGate)
                mService.setGateDelay2nd(fCurrentLength, true);
        }

        double m_dbMinus;
        double dbPlus;

        m_dbMinus = ((mGateDelay + mGateLength) * 0.01);
        dbPlus = ((mGateDelay2nd + mGateDelay + mGateLength + mGateLength) * 0.01);

        mService.setGateLength(m_dbMinus, true);
        Log.d("SpectrumControl", "Gate Length value ------> " + m_dbMinus + " / " + dbPlus);
        double temp = (mGateLength * 0.01);
        mTDD_GateLength = calStr(String.valueOf(temp), 2);
        if (!mTargetType.equals("CA4G")) {
            if (m_bDualGate)
                mService.setGateLength2nd(dbPlus, true);
            temp = (mGateLength2nd * 0.01);
            mTDD_GateLength2nd = calStr(String.valueOf(temp), 2);
        }
        if (mTargetType.equals("CA4G")) {
            tv_tdd_gatelength_value.setText(mTDD_GateLength + " ms");
            // Editing a gate moves the standard-signal selection to 2 unless it already is 2.
            if (mTDD_StdSignal != 2)
                setStdSignal(2);
        } else {
            tv_tdd_gatelength_value_rev.setText(mTDD_GateLength + " ms");
            if (mTDD_StdSignal != 2)
                setStdSignal_Rev(2);
        }
        mService.refreshChart();
    }

    /**
     * Long-touch variant. It always sends the second gate's delay and length, whatever the target
     * type or dual-gate flag. It sets no label itself.
     */
    private void setGateLength_longtouch(int PlusMinus) {
        double fCurrentDelay2nd;
        double fCurrentLength;

        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        double m_fGateLength = Double.parseDouble(mTDD_GateLength);
        double m_fGateDelay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        double m_fGateLength2nd = Double.parseDouble(mTDD_GateLength2nd);

        if (mGateDelay == 0) {
            mGateDelay = (int) (m_fGateDelay * 100.0);
            mGateDelay2nd = (int) (m_fGateDelay2nd * 100.0);
        }

        if (mGateLength == 0) {
            mGateLength = (int) (m_fGateLength * 100.0);
            mGateLength2nd = (int) (m_fGateLength2nd * 100.0);
        }

        if (PlusMinus == 0) {
            mGateLength--;
            mGateLength2nd--;
        } else {
            mGateLength++;
            mGateLength2nd++;
        }
        if ((mGateDelay + mGateLength) >= 999)
            mGateLength = 999 - mGateDelay;

        if (mGateLength < 0)
            mGateLength = 0;

        fCurrentDelay2nd = 0.01 * mGateDelay;
        mService.setGateDelay(fCurrentDelay2nd, true);
        fCurrentLength = fCurrentDelay2nd + m_fGateLength + (0.01 * mGateDelay2nd);
        mService.setGateDelay2nd(fCurrentLength, true);

        double dbMinus;
        double dbPlus;
        dbMinus = ((mGateDelay + mGateLength) * 0.01);
        dbPlus = ((mGateDelay2nd + mGateLength2nd) * 0.01);
        mService.setGateLength(dbMinus, true);
        mService.setGateLength2nd(dbPlus, true);
        Log.d("SpectrumControl", "Gate Length value ------> " + mGateLength);
        double temp = (mGateLength * 0.01);
        mTDD_GateLength = calStr(String.valueOf(temp), 2);
        // The label is refreshed by gatelengthHandler on message 1, not here.
        gatelengthHandler.sendEmptyMessage(1);
    }

    private void setGateDelayMove_Rev(int PlusMinus) {

        // Values are rounded to 0.01 before scaling. Without Math.round, 0.29 * 100 is
        // 28.999999999999996, and an int cast of that gives 28 instead of 29.
        double m_fGateDelay = Math.round(Double.parseDouble(mTDD_GateDelay) * 100) / 100.0;
        Log.d("SpectrumControl", "#tdd delaymove init m_fGateDelay = " + m_fGateDelay + " / " + mTDD_GateDelay);
        double m_fGateLength = Math.round(Double.parseDouble(mTDD_GateLength) * 100) / 100.0;

        // Unlike the length methods, this reloads both ints from the strings on every call. The
        // step therefore always starts from the displayed text.
        mGateDelay = (int) Math.round(m_fGateDelay * 100);
        mGateLength = (int) Math.round(m_fGateLength * 100);
        Log.d("SpectrumControl", "#tddf m_fGateDelay = " + m_fGateDelay);
        Log.d("SpectrumControl", "#tddf m_fGateLength = " + m_fGateLength);
        Log.d("SpectrumControl", "#tddf mGateDelay = " + mGateDelay);
        Log.d("SpectrumControl", "#tdd delaymove mGateDelay #1 = " + PlusMinus + " / " + mGateDelay + " / " + mTDD_GateDelay);
        if (mGateDelay == 0)
            mGateDelay = (int) (m_fGateDelay * 100.0);

        if (PlusMinus == 0) {
            mGateDelay--;
        } else {
            mGateDelay++;
        }
        // Here the delay is clipped instead of the length. For example, length 700 and delay 300
        // give a delay of 299.
        if ((mGateDelay + mGateLength) >= 999)
            mGateDelay = 999 - mGateLength;
        if (mGateDelay < 0)
            mGateDelay = 0;

        m_fGateDelay = (Math.round(mGateDelay * 0.01 * 100)) / 100.0;
        Log.d("SpectrumControl", "#tdd delaymove m_fGateDelay  = " + m_fGateDelay + " / Length = " + m_fGateLength);

        double dGateLength = (Math.round((m_fGateDelay + m_fGateLength) * 100)) / 100.0;
        Log.d("SpectrumControl", "#tdd delaymove m_fGateLength = " + dGateLength + " / " + mService.isGateLengthOn());
        // Keeps a zero ratio from reaching the service.
        if (m_fZeroSpanRangeRatio == 0.0)
            m_fZeroSpanRangeRatio = 1.0;
        mService.setGateDelayRatio(m_fGateDelay, m_fZeroSpanRangeRatio, true);
        // The gate end is sent as an absolute time, delay plus length, for example 1.25 + 2.50 =
        // 3.75 ms. It is sent only when the service reports the gate length as on.
        if (mService.isGateLengthOn())
            mService.setGateLengthRatio(dGateLength, m_fZeroSpanRangeRatio, true);

        mTDD_GateDelay = calStr(String.valueOf(m_fGateDelay), 2);
        Log.d("SpectrumControl", "#tdd delaymove mGateDelay #2 = " + PlusMinus + " / " + mGateDelay + " / " + mTDD_GateDelay);

        tv_tdd_gatedelay_value_rev.setText(mTDD_GateDelay + " ms");

        Log.d("SpectrumControl", "#tdd delaymove final m_fGateDelay = " + m_fGateDelay + " / " + mTDD_GateDelay);
        Log.d("SpectrumControl", "#tdd delaymove --------------------------------");
        mService.refreshChart();
    }

    /**
     * Long-touch version of the delay step. It follows the same rules as above, but the label goes
     * through gatedelayHandler.
     */
    private void setGatedDelay_longtouch_Rev(int PlusMinus) {

        double m_fGateDelay = Math.round(Double.parseDouble(mTDD_GateDelay) * 100) / 100.0;
        double m_fGateLength = Math.round(Double.parseDouble(mTDD_GateLength) * 100) / 100.0;

        mGateDelay = (int) Math.round(m_fGateDelay * 100);
        mGateLength = (int) Math.round(m_fGateLength * 100);

        if (mGateDelay == 0)
            mGateDelay = (int) (m_fGateDelay * 100.0);

        if (PlusMinus == 0) {
            mGateDelay--;
        } else {
            mGateDelay++;
        }
        if ((mGateDelay + mGateLength) >= 999)
            mGateDelay = 999 - mGateLength;
        if (mGateDelay < 0)
            mGateDelay = 0;

        if (m_fZeroSpanRangeRatio == 0.0)
            m_fZeroSpanRangeRatio = 1.0;
        double m_fRes = (Math.round(mGateDelay * 0.01 * 100)) / 100.0;
        mService.setGateDelayRatio(m_fRes, m_fZeroSpanRangeRatio, true);
        double dGateLength = (Math.round((m_fRes + m_fGateLength) * 100)) / 100.0;

        Log.d("SpectrumControl", "Gate Delay value ------> " + m_fRes);

        if (mService.isGateLengthOn())
            mService.setGateLengthRatio(dGateLength, m_fZeroSpanRangeRatio, true);
        double temp = Math.round((mGateDelay) * 0.01 * 100.0) / 100.0;
        mTDD_GateDelay = calStr(String.valueOf(temp), 2);
        gatedelayHandler.sendEmptyMessage(1);
        mService.refreshChart();
    }

    /**
     * The second delay is counted from the end of the first gate. When m_nGateDelaySelection is 0
     * nothing is stepped, but the second gate's position is still recomputed and sent.
     */
    private void setGateDelay2ndMove(int PlusMinus) {

        double dGateLength;

        double m_fGateDelay = Math.round(Double.parseDouble(mTDD_GateDelay) * 100) / 100.0;
        double m_fGateDelay2nd = Math.round(Double.parseDouble(mTDD_GateDelay2nd) * 100) / 100.0;
        double m_fGateLength = Math.round(Double.parseDouble(mTDD_GateLength) * 100) / 100.0;

        double fTotalLength = m_fGateDelay + m_fGateLength;

        double fLenght2nd = (Math.round((fTotalLength + m_fGateDelay2nd) * 100)) / 100.0;

        Log.d("SpectrumControl", "#tddf 2nd m_fGateDelay = " + m_fGateDelay2nd);
        Log.d("SpectrumControl", "#tddf 2nd m_fGateLength = " + m_fGateLength);
        Log.d("SpectrumControl", "#tddf 2nd mGateDelay = " + mGateDelay2nd);

        if (mGateDelay2nd == 0)
            mGateDelay2nd = (int) (Math.round(m_fGateDelay2nd * 100.0));

        // Only a selected second delay is stepped. The clamp pairs it with the first gate's
        // length.
        if (m_nGateDelaySelection != 0) {
            if (PlusMinus == 0) {
                mGateDelay2nd--;
            } else {
                mGateDelay2nd++;
            }
            Log.d("SpectrumControl", "#tddf moved mGateDelay2nd = " + PlusMinus + " / " + mGateDelay2nd);
            if ((mGateDelay2nd + mGateLength) >= 999)
                mGateDelay2nd = 999 - mGateLength;
            if (mGateDelay2nd < 0)
                mGateDelay2nd = 0;
        }

        double m_fRes = 0.01 * mGateDelay2nd;
        Log.d("SpectrumControl", "#tddf moved m_fGateDelay2nd = " + m_fRes);
        // Absolute start of the second gate. For example, delay 1.00 + length 2.50 + second delay
        // 0.50 gives 4.00 ms.
        dGateLength = (Math.round((fTotalLength + m_fRes) * 100) / 100.0);
        if (m_fZeroSpanRangeRatio == 0.0)
            m_fZeroSpanRangeRatio = 1.0;
        mService.setGateDelay2ndRatio(dGateLength, m_fZeroSpanRangeRatio, true);
        // The second gate's end reuses the first gate's length, so 4.00 + 2.50 = 6.50 ms.
        fLenght2nd = (Math.round((dGateLength + m_fGateLength) * 100)) / 100.0;
        if (mService.isGateLengthOn())
            mService.setGateLength2ndRatio(fLenght2nd, m_fZeroSpanRangeRatio, true);

        mTDD_GateDelay2nd = calStr(String.valueOf(m_fRes), 2);

        // The reversed delay label shows whichever delay is selected, and only in dual-gate mode.
        if (m_bDualGate) {
            if (m_nGateDelaySelection == 0)
                tv_tdd_gatedelay_value_rev.setText(mTDD_GateDelay + " ms");
            else
                tv_tdd_gatedelay_value_rev.setText(mTDD_GateDelay2nd + " ms");
        }

        mService.refreshChart();
    }

    /**
     * Long-touch version of the second-delay step. The label is updated through gatedelayHandler.
     */
    private void setGatedDelay2nd_longtouch(int PlusMinus) {

        double dGateLength;

        double m_fGateDelay = Math.round(Double.parseDouble(mTDD_GateDelay) * 100) / 100.0;
        double m_fGateDelay2nd = Math.round(Double.parseDouble(mTDD_GateDelay2nd) * 100) / 100.0;
        double m_fGateLength = Math.round(Double.parseDouble(mTDD_GateLength) * 100) / 100.0;

        double fTotalLength = m_fGateDelay + m_fGateLength;

        double fLenght2nd = (Math.round((fTotalLength + m_fGateDelay2nd) * 100)) / 100.0;
        if (mGateDelay2nd == 0)
            mGateDelay2nd = (int) (Math.round(m_fGateDelay2nd * 100.0));

        if (m_nGateDelaySelection != 0) {

            if (PlusMinus == 0)
                mGateDelay2nd--;
            else
                mGateDelay2nd++;
            if ((mGateDelay2nd + mGateLength) >= 999)
                mGateDelay2nd = 999 - mGateLength;
            if (mGateDelay2nd < 0)
                mGateDelay2nd = 0;
        }
        double m_fRes = 0.01 * mGateDelay2nd;
        dGateLength = (Math.round((fTotalLength + m_fRes) * 100)) / 100.0;

        if (m_fZeroSpanRangeRatio == 0.0)
            m_fZeroSpanRangeRatio = 1.0;
        mService.setGateDelay2ndRatio(dGateLength, m_fZeroSpanRangeRatio, true);
        Log.d("SpectrumControl", "Gate Delay 2nd value ------> " + dGateLength);
        fLenght2nd = (Math.round((dGateLength + m_fGateLength) * 100)) / 100.0;
        if (mService.isGateLengthOn())
            mService.setGateLength2ndRatio(fLenght2nd, m_fZeroSpanRangeRatio, true);
        mTDD_GateDelay2nd = calStr(String.valueOf(m_fRes), 2);
        gatedelayHandler.sendEmptyMessage(1);
        mService.refreshChart();
    }

    /**
     * Same stepping as setGateLengthMove, but the ints are loaded with Math.round. The second gate
     * is sent whenever dual gate is on, without a CA4G check.
     */
    private void setGateLengthMove_Rev(int PlusMinus) {

        double fCurrentDelay2nd;
        double fCurrentLength;

        Log.d("SpectrumControl", "Gate setGateLengthMove = " + PlusMinus);

        double m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        double m_fGateLength = Double.parseDouble(mTDD_GateLength);
        double m_fGateDelay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        double m_fGateLength2nd = Double.parseDouble(mTDD_GateLength2nd);

        double fTotalLength = Math.round((m_fGateDelay + m_fGateLength + m_fGateDelay2nd) * 100);
        if (mGateDelay == 0) {
            mGateDelay = (int) (Math.round(m_fGateDelay * 100.0));
            mGateDelay2nd = (int) (Math.round(m_fGateDelay2nd * 100.0));
        }

        if (mGateLength == 0) {
            mGateLength = (int) (Math.round(m_fGateLength * 100.0));
            mGateLength2nd = (int) (Math.round(m_fGateLength2nd * 100.0));
        }

        if (PlusMinus == 0) {
            mGateLength--;
            mGateLength2nd--;
        } else {
            mGateLength++;
            mGateLength2nd++;
        }
        if ((mGateDelay + mGateLength) >= 999)
            mGateLength = 999 - mGateDelay;

        if (mGateLength < 0)
            mGateLength = 0;

        fCurrentDelay2nd = 0.01 * mGateDelay;
        mService.setGateDelay(fCurrentDelay2nd, true);
        fCurrentLength = fCurrentDelay2nd + m_fGateLength + (0.01 * mGateDelay2nd);
        // Rounded to 0.01 ms, so float noise from 0.01 * n is not sent to the service.
        fCurrentLength = Math.round(fCurrentLength * 100) / 100.0;

        if (m_bDualGate)
            mService.setGateDelay2nd(fCurrentLength, true);

        double dbMinus;
        double dbPlus;

        dbMinus = ((mGateDelay + mGateLength) * 0.01);
        dbPlus = ((mGateDelay2nd + mGateDelay + mGateLength + mGateLength) * 0.01);

        mService.setGateLength(dbMinus, true);
        if (m_bDualGate)
            mService.setGateLength2nd(dbPlus, true);
        Log.d("SpectrumControl", "Gate Length value ------> " + dbMinus + " / " + dbPlus);
        mTDD_GateLength = calStr(String.valueOf(mGateLength * 0.01), 2);
        mTDD_GateLength2nd = calStr(String.valueOf(mGateLength2nd * 0.01), 2);

        if (mTargetType.equals("CA4G")) {
            tv_tdd_gatelength_value.setText(mTDD_GateLength + " ms");
            if (mTDD_StdSignal != 2)
                setStdSignal(2);
        } else {
            tv_tdd_gatelength_value_rev.setText(mTDD_GateLength + " ms");
            if (mTDD_StdSignal != 2)
                setStdSignal_Rev(2);
        }
        mService.refreshChart();
    }

    /**
     * Long-touch version of the reversed length step. Both length strings are updated, and the
     * label goes through gatelengthHandler.
     */
    private void setGateLength_longtouch_Rev(int PlusMinus) {

        double m_fGateDelay;
        double m_fGateLength;
        double m_fGateDelay2nd;
        double m_fGateLength2nd;

        m_fGateDelay = Double.parseDouble(mTDD_GateDelay);
        m_fGateLength = Double.parseDouble(mTDD_GateLength);
        m_fGateDelay2nd = Double.parseDouble(mTDD_GateDelay2nd);
        m_fGateLength2nd = Double.parseDouble(mTDD_GateLength2nd);
        double fTotalLength = Math.round((m_fGateDelay + m_fGateLength + m_fGateDelay2nd) * 100);
        if (mGateDelay == 0) {
            mGateDelay = (int) (Math.round(m_fGateDelay * 100.0));
            mGateDelay2nd = (int) (Math.round(m_fGateDelay2nd * 100.0));
        }

        if (mGateLength == 0) {
            mGateLength = (int) (Math.round(m_fGateLength * 100.0));
            mGateLength2nd = (int) (Math.round(m_fGateLength2nd * 100.0));
        }

        if (PlusMinus == 0) {
            mGateLength--;
            mGateLength2nd--;
        } else {
            mGateLength++;
            mGateLength2nd++;
        }
        if ((mGateDelay + mGateLength) >= 999)
            mGateLength = 999 - mGateDelay;

        if (mGateLength < 0)
            mGateLength = 0;

        double fCurrentDelay2nd;
        double fCurrentLength;
        fCurrentDelay2nd = 0.01 * mGateDelay;
        mService.setGateDelay(fCurrentDelay2nd, true);
        fCurrentLength = fCurrentDelay2nd + m_fGateLength + (0.01 * mGateDelay2nd);
        fCurrentLength = Math.round(fCurrentLength * 100) / 100.0;

        if (m_bDualGate)
            mService.setGateDelay2nd(fCurrentLength, true);

        double dbMinus;
        double dbPlus;

        dbPlus = ((mGateDelay2nd + mGateDelay + mGateLength + mGateLength) * 0.01);
        // Only the first gate end is rounded to 0.01 here.
        dbMinus = Math.round((mGateDelay + mGateLength) * 0.01 * 100.0) / 100.0;

        mService.setGateLength(dbMinus, true);
        if (m_bDualGate)
            mService.setGateLength2nd(dbPlus, true);
        Log.d("SpectrumControl", "Gate Length value ------> " + dbMinus + " / " + dbPlus);
        double temp = (mGateLength * 0.01);
        mTDD_GateLength = calStr(String.valueOf(temp), 2);
        temp = (mGateLength2nd * 0.01);
        mTDD_GateLength2nd = calStr(String.valueOf(temp), 2);
        gatelengthHandler.sendEmptyMessage(1);
    }

    /**
     * Selection 0 sends the first delay and any other value sends the SECond delay. The stored
     * text is sent with "ms" appended, so it must already be in milliseconds.
     */
    private void sendGateDelay5G(int selection) {
        if (selection == 0) {
            sendEquip5GSetupSCPI("SPECtrum:GATEd:DELAy " + mTDD_GateDelay + "ms", false);
        } else {
            sendEquip5GSetupSCPI("SPECtrum:GATEd:DELAy:SECond " + mTDD_GateDelay2nd + "ms", false);
        }
    }

    private void sendGateLength5G() {
        sendEquip5GSetupSCPI("SPECtrum:GATEd:LENGth " + mTDD_GateLength + "ms", false);
    }

    /**
     * Dual-window mode is switched on the instrument side by a single SCPI command.
     */
    private void sendDualGateOnOff(boolean bOnOff) {
        String sSCPI;
        if (bOnOff) {
            sSCPI = "SPECtrum:GATEd:DUAL:WINdow:MODE On";

        } else {
            sSCPI = "SPECtrum:GATEd:DUAL:WINdow:MODE Off";
        }
        sendEquip5GSetupSCPI(sSCPI, false);
    }

    /**
     * Handler callback for the delay label. Like the setters, it forces standard signal 2 before
     * showing the value.
     */
    private void setGateDelayText(Message msg) {

        if (mTDD_StdSignal != 2)
            setStdSignal(2);

        tv_tdd_gatedelay_value.setText(mTDD_GateDelay + " ms");

        refreshMeasureMode();
    }

    /**
     * Shows whichever delay m_nGateDelaySelection picks, matching setGateDelay2ndMove.
     */
    private void setGateDelay2ndText(Message msg) {

        if (mTDD_StdSignal != 2)
            setStdSignal(2);

        if (m_nGateDelaySelection == 0)
            tv_tdd_gatedelay_value_rev.setText(mTDD_GateDelay + " ms");
        else
            tv_tdd_gatedelay_value_rev.setText(mTDD_GateDelay2nd + " ms");
        refreshMeasureMode();

    }

    private void setGateLengthText(Message msg) {

        if (mTDD_StdSignal != 2)
            setStdSignal(2);

        tv_tdd_gatelength_value.setText(mTDD_GateLength + " ms");

        refreshMeasureMode();
    }

    private void setGateLength2ndText(Message msg) {

        if (mTDD_StdSignal != 2)
            setStdSignal(2);

        tv_tdd_gatelength_value_rev.setText(mTDD_GateLength2nd + " ms");

        refreshMeasureMode();
    }

    /**
     * The label shows mTrackingPosFreq, which must parse as a double. The position is then clamped
     * to 0..500, and the default of 250 is the midpoint. The clamp does not change the text just
     * set.
     */
    private void trackingSetText(Message msg) {
        tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(String.valueOf(mTrackingPosFreq)), true));
        if (mTrackingPos <= 0)
            mTrackingPos = 0;

        if (mTrackingPos >= 500)
            mTrackingPos = 500;

        refreshMeasureMode();
    }

}
