/*
 * Drives the bottom control panel of a spectrum display. A downward swipe deactivates a marker but
 * keeps at least one marker active, and a Timer periodically resets the min/max traces through
 * mService. The numeric keypad is shown as child 1 of btmFlipper, and showKeypad must run before
 * addvalue and delvalue because it loads the preset value and sets the first-press flag. Frequency
 * strings held in Hz feed refreshViewPage, while getUnit and convertTofreq move whole-number
 * values between Hz, kHz, MHz and GHz.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

public class SpectrumControl extends AppCompatActivity {

    /**
     * Set true by showKeypad and cleared by the first addvalue call, so that the first key press
     * replaces the preset value instead of appending to it.
     */
    public boolean keypayisFirstShow;

    TextView tv_center1;

    /**
     * holdtimer schedules resets only while this flag or mMax_graph is true.
     */
    private boolean mMin_graph = false;

    private boolean mMax_graph = false;

    /**
     * Seconds between min/max resets. 0 makes holdtimer return without scheduling, and 10 gives a
     * 10000 ms period.
     */
    private int mMinMax_interval = 10;

    /**
     * At most one Timer is kept here; it is cancelled before a replacement is made, when holding
     * is disabled, and in onDestroy.
     */
    private Timer timer_minmax;


    /**
     * Child 1 is the numeric keypad; refreshViewPage shows whatever child index it is given.
     */
    private ViewFlipper btmFlipper;



    /**
     * Copy of the keypadtype passed to the last showKeypad call.
     */
    public int keypayType;

    /**
     * Acts only when marker my is both enabled and active. It decrements activeMarkerCnt, and if
     * that reaches 0 it activates another marker through goFirstMarkerActive. The marker's views
     * are restyled only when the slide animation ends.
     */
    public void onmSwipeDown(final int my) {
        Log.d("onFling", "Down!!  no = " + my);
        if(isMarkerEnable[my] && isMarkerActive[my] == true) {
            isMarkerActive[my] = false;
            activeMarkerCnt--;
            Log.d("onFling", "activeMarkerCnt--  = " + activeMarkerCnt);
            // keep at least one marker active
            if (activeMarkerCnt == 0) {
                goFirstMarkerActive(my);
            }
            // Stored in a field because the animation listener reads it later, when the animation
            // ends, rather than capturing my.
            down_marker = my;
            Animation mAni_right = AnimationUtils.loadAnimation(SpectrumControl.this, R.anim.slide_bottom_marker);

            mAni_right.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation anim) {

                }

                public void onAnimationRepeat(Animation anim) {

                }

                public void onAnimationEnd(Animation anim) {
                    rl_marker_m[down_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                    tv_marker_m[down_marker].setTextColor(Color.parseColor("#FF500778"));
                    tv_marker_m_t[down_marker].setVisibility(View.VISIBLE);
                }
            });
            rl_marker_m[down_marker].startAnimation(mAni_right);

            checkNSetAlwaysPeakOnMarkerview();

        }else{
            Log.d("onFling",my +" isMarkerEnable is = "+isMarkerEnable[my] +" / isMarkerActive = "+isMarkerActive[my]);
        }
    }


    /**
     * Scans indexes 0 to 5 in order, skips my, and passes the first enabled marker to onmSwipeUp.
     * For example, with my=0 and markers 2 and 4 enabled, it calls onmSwipeUp(2) and returns true.
     * It returns false when no other marker is enabled.
     */
    public  boolean goFirstMarkerActive(int my){
        for(int i=0;i<6;i++) {
            if(i != my && isMarkerEnable[i])
            {
                onmSwipeUp(i);
                return true;
            }
        }
        return false;
    }



    /**
     * Starts the periodic reset only when enable is true and at least one graph flag is set;
     * otherwise it cancels any running timer. When the interval is 0 it returns before cancelling,
     * so a timer that is already scheduled keeps running.
     */
    public void holdtimer(boolean enable){

        Log.d("SpectrumControl","holdtimer  enable = "+enable);
        Log.d("SpectrumControl","holdtimer  mMinMax_interval = "+mMinMax_interval);
        Log.d("SpectrumControl","holdtimer  mMax_graph = "+mMax_graph);
        Log.d("SpectrumControl","holdtimer  mMin_graph = "+mMin_graph);

        if(enable && (mMax_graph || mMin_graph))
        {
            if (mMinMax_interval == 0)
                return;

            // Cancelling first keeps a single periodic task, so repeated calls do not stack
            // resets.
            if (timer_minmax != null) {
                timer_minmax.cancel();
                timer_minmax = null;
            }


            timer_minmax = new Timer();
            // run() executes on the Timer's own thread. The first run comes after 10 ms, then one
            // every mMinMax_interval*1000 ms.
            timer_minmax.schedule(new TimerTask() {
                @Override
                // ms 후에 주기적으로 반복 수행되는 동작을 처리해줌
                public void run() {
                    // Both traces are reset on every tick, whichever of the two flags is set.
                    mService.setMin_reset();
                    mService.setMax_reset();


                }
            }, 10, mMinMax_interval*1000);
        }
        else{
            if (timer_minmax != null) {
                timer_minmax.cancel();
                timer_minmax = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread so it no longer calls mService after the activity is destroyed.
        if (timer_minmax != null) {
            timer_minmax.cancel();
            timer_minmax = null;
        }
        super.onDestroy();
    }

    /**
     * These Hz strings are parsed with Double.parseDouble in refreshViewPage, so they must stay
     * numeric.
     */
    private String mCenterFreq = "100000000"; // Hz Unit
    private String mStartFreq = "9900000"; // Hz Unit
    private String mStopFreq = "11000000"; // Hz Unit
    private String mSpan = "1000000"; // Hz Unit

    /**
     * Only logged in this class.
     */
    private String mTDD_Span;



    /**
     * Page number passed to showKeypad, recorded so the caller page is known.
     */
    public int keypayCallViewno;


    TextView tv_span1;
    TextView tv_start1;
    TextView tv_stop1;

    TextView tv_keypad_value;
    TextView tv_keypad_unit;
    TextView tv_keypad_title;

    ImageView iv_keypad_minus;
    ImageView iv_keypad_dot;
    ImageView iv_keypad_hz;
    ImageView iv_keypad_khz;
    ImageView iv_keypad_mhz;
    ImageView iv_keypad_ghz;


    public String keypadTitle;
    /**
     * Indexed by marker number 0 to 5, matching the scan in goFirstMarkerActive; isMarkerActive
     * pairs with this array.
     */
    public boolean[] isMarkerEnable;
    public boolean[] isMarkerActive;
    /**
     * Count of active markers. onmSwipeDown decrements it and uses 0 as the trigger to activate
     * another marker.
     */
    public int activeMarkerCnt;
    public  int down_marker;
    /**
     * Marker views, indexed in parallel with isMarkerEnable.
     */
    RelativeLayout[] rl_marker_m;
    TextView[] tv_marker_m;
    TextView[] tv_marker_m_t;

    /**
     * Called from the timer thread as well as the UI.
     */
    private ChartService_spectrum_control mService;


    /**
     * input_value must parse as a BigDecimal, or a NumberFormatException is thrown before any view
     * changes. The method resets the unit images with MHz shown pressed, shows keypad child 1 and
     * records the caller state. Frequency types then replace the shown value with Hz divided by
     * 1,000,000, so "1500000" displays as "1.5" and "100000000" as "100". Other types keep the raw
     * value and hide the unit buttons.
     */
    public void showKeypad(int fromViewPageNo, String keypad_title, String keypad_unit, int keypadtype, String send_keypadTitle,String input_value )
    {
        Log.d("SpectrumControl","showKeypad  > "+keypad_title);
        // 전달 받은 문자열 입력값의 정밀도를 유지하고 단위(Hz, kHz, MHz, GHz) 변환한 값을 구하고자 함
        BigDecimal bValue = new BigDecimal(input_value);
        // Dividing by a power of ten always has an exact decimal quotient, so divide() without a
        // scale does not throw here.
        BigDecimal bDivide = new BigDecimal(1000000); // 기본 단위는 MHz 이므로 Hz 를 1,000,000로 나누어 변화해야 함
        Log.d("SpectrumControl","showKeypad bValue = "+bValue);

        tv_keypad_title.setText(keypad_title);
        tv_keypad_value.setText(bValue.toPlainString());
        tv_keypad_unit.setText(keypad_unit);

        iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_up);
        iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_up);
        iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_down);
        iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_up);
        // Types 3, 4, 16, 9, 7, 8 and 29 to 39 (except 36 and 37) disable the dot again below.
        iv_keypad_dot.setEnabled(true); // 필드가 바뀔때 마다 활성화 한다.
        btmFlipper.setDisplayedChild(1);

        keypayCallViewno = fromViewPageNo;
        keypayisFirstShow = true;
        keypayType = keypadtype;
        keypadTitle =send_keypadTitle;
        Log.d("SpectrumControl","showKeypad type = "+keypayType);
        // The cases that divide by bDivide accept frequencies: the value is shown in MHz, all unit
        // buttons are usable, and minus is off except for types 10 and 18.
        switch (keypadtype) {
            case 0:
            case 17:
                tv_keypad_value.setText(bValue.divide(bDivide).toPlainString());
                iv_keypad_minus.setEnabled(false);
                setEnableHzUnit();
                iv_keypad_hz.setEnabled(true);
                iv_keypad_khz.setEnabled(true);
                iv_keypad_mhz.setEnabled(true);
                iv_keypad_ghz.setEnabled(true);
                break;
            case 1:
            case 14:
            case 19:
            case 27:
            case 28:
                tv_keypad_value.setText(bValue.divide(bDivide).toPlainString());
                iv_keypad_minus.setEnabled(false);
                setEnableHzUnit();
                iv_keypad_hz.setEnabled(true);
                iv_keypad_khz.setEnabled(true);
                iv_keypad_mhz.setEnabled(true);
                iv_keypad_ghz.setEnabled(true);
                break;
            // Non-frequency types hide the unit buttons and keep the raw, undivided value; minus
            // is allowed here.
            case 2:
                setDisableHzUnit();
                iv_keypad_minus.setEnabled(true);
                break;
            case 3:
                setDisableHzUnit();
                iv_keypad_dot.setEnabled(false);
                iv_keypad_minus.setEnabled(true);
                break;
            case 4:
            case 16:
                setDisableHzUnit();
                iv_keypad_minus.setEnabled(false);
                iv_keypad_dot.setEnabled(false);
                break;
            case 5:
                setDisableHzUnit();
                iv_keypad_minus.setEnabled(true);
                iv_keypad_dot.setEnabled(true);
                break;
            // Same as the frequency types, but GHz is disabled.
            case 6:

                tv_keypad_value.setText(bValue.divide(bDivide).toPlainString());
                iv_keypad_minus.setEnabled(false);
                setEnableHzUnit();
                iv_keypad_hz.setEnabled(true);
                iv_keypad_khz.setEnabled(true);
                iv_keypad_mhz.setEnabled(true);
                iv_keypad_ghz.setEnabled(false);

                break;
            case 7:
            case 8:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 38:
            case 39:
                setDisableHzUnit();
                iv_keypad_minus.setEnabled(false);
                iv_keypad_dot.setEnabled(false);
                break;
            case 9:
                setDisableHzUnit();
                iv_keypad_minus.setEnabled(true);
                iv_keypad_dot.setEnabled(false);
                break;
            case 10:
                Log.d("SpectrumControl","showKeypad KEYPAD_TYPE_MEASURE = "+bValue.divide(bDivide).toPlainString());
                tv_keypad_value.setText(bValue.divide(bDivide).toPlainString());
                iv_keypad_minus.setEnabled(true);
                setEnableHzUnit();
                iv_keypad_hz.setEnabled(true);
                iv_keypad_khz.setEnabled(true);
                iv_keypad_mhz.setEnabled(true);
                iv_keypad_ghz.setEnabled(true);
                iv_keypad_dot.setEnabled(true);


                break;
            case 11:
                tv_keypad_value.setText(bValue.divide(bDivide).toPlainString());
                iv_keypad_minus.setEnabled(false);
                setEnableHzUnit();
                iv_keypad_hz.setEnabled(true);
                iv_keypad_khz.setEnabled(true);
                iv_keypad_mhz.setEnabled(true);
                iv_keypad_ghz.setEnabled(true);
                break;
            case 12:
                tv_keypad_value.setText(bValue.divide(bDivide).toPlainString());
                iv_keypad_minus.setEnabled(false);
                setEnableHzUnit();
                iv_keypad_hz.setEnabled(true);
                iv_keypad_khz.setEnabled(true);
                iv_keypad_mhz.setEnabled(true);
                iv_keypad_ghz.setEnabled(true);
                break;
            case 13:
                tv_keypad_value.setText(bValue.divide(bDivide).toPlainString());
                iv_keypad_minus.setEnabled(false);
                setEnableHzUnit();
                iv_keypad_hz.setEnabled(true);
                iv_keypad_khz.setEnabled(true);
                iv_keypad_mhz.setEnabled(true);
                iv_keypad_ghz.setEnabled(true);
                break;
            case 18:
                tv_keypad_value.setText(bValue.divide(bDivide).toPlainString());
                iv_keypad_minus.setEnabled(true);
                setEnableHzUnit();
                iv_keypad_hz.setEnabled(true);
                iv_keypad_khz.setEnabled(true);
                iv_keypad_mhz.setEnabled(true);
                iv_keypad_ghz.setEnabled(true);
                break;

            case 21:
            case 22:
            case 23:
            case 25:
            case 26:
                setDisableHzUnit();
                iv_keypad_minus.setEnabled(false);
                iv_keypad_dot.setEnabled(true);
                break;

            case 36:
            case 37:
                setDisableHzUnit();
                iv_keypad_minus.setEnabled(false);
                iv_keypad_dot.setEnabled(true);
                break;

            // Unknown types keep the raw value and the common setup only; unit visibility stays as
            // it was last set.
            default:
                break;
        }

    }
    /**
     * Changes only visibility; the images are reset in showKeypad, and the enabled state is set by
     * the caller.
     */
    public void setEnableHzUnit()
    {
        iv_keypad_hz.setVisibility(View.VISIBLE);
        iv_keypad_khz.setVisibility(View.VISIBLE);
        iv_keypad_mhz.setVisibility(View.VISIBLE);
        iv_keypad_ghz.setVisibility(View.VISIBLE);
    }

    /**
     * The images are inactive, the buttons are disabled and hidden. showKeypad restores the images
     * each time it opens the keypad, so reopening it for a frequency type undoes this.
     */
    public void setDisableHzUnit()
    {
        iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_inactive);
        iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_inactive);
        iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_inactive);
        iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_inactive);
        iv_keypad_hz.setEnabled(false);
        iv_keypad_khz.setEnabled(false);
        iv_keypad_mhz.setEnabled(false);
        iv_keypad_ghz.setEnabled(false);
        iv_keypad_hz.setVisibility(View.GONE);
        iv_keypad_khz.setVisibility(View.GONE);
        iv_keypad_mhz.setVisibility(View.GONE);
        iv_keypad_ghz.setVisibility(View.GONE);

    }



    /**
     * Value 0 to 9 appends that digit, 10 adds a decimal point and 11 toggles the sign. For
     * example, with preset "100" and the flag set, pressing 5 gives "5", then 11 gives "-5", then
     * 11 again gives "5".
     */
    public void addvalue(int value)
    {
        String orivalue = tv_keypad_value.getText().toString();
        // " " marks an empty keypad value
        if(orivalue.equals(" "))
            orivalue = "";

        // the first key press replaces the preset value
        if(keypayisFirstShow == true)
        {
            orivalue = "";
            keypayisFirstShow = false;
        }

        switch (value)
        {
            case 10: // dot
            {
                // A dot is refused on an empty value or when one is already present, so at most
                // one dot appears.
                if(orivalue.equals(""))
                    return;
                if(orivalue.contains("."))
                    return;
                tv_keypad_value.setText(orivalue+".");
                break;
            }
            case 11: // minus
            {
                // On an empty value a lone "-" is shown, and the next digit is appended after it.
                if(orivalue.equals(""))
                {
                    tv_keypad_value.setText("-"+orivalue);
                    return;
                }
                else if(orivalue.substring(0,1).equals("-"))
                {
                    tv_keypad_value.setText(orivalue.substring(1,orivalue.length()));
                }
                else
                {
                    tv_keypad_value.setText("-"+orivalue);
                }
                break;
            }
            default:
                tv_keypad_value.setText(orivalue+String.valueOf(value));
                break;
        }
    }


    /**
     * Removes the last character. A single remaining character is replaced by the " " placeholder
     * that addvalue treats as empty, and an empty or placeholder value is left unchanged. For
     * example, "12.5" becomes "12." then "12", and "1" becomes " ".
     */
    public void delvalue()
    {
        String orivalue = tv_keypad_value.getText().toString();
        Log.d("SpectrumControl","delvalue > orivalue = "+orivalue);
        if(orivalue.length() == 0 || orivalue.equals(" "))
        {
            Log.d("SpectrumControl","delvalue > return = ");
            return;
        }
        else if(orivalue.length() == 1)
        {
            tv_keypad_value.setText(" ");
            Log.d("SpectrumControl","delvalue > null ");
        }
        else
        {
            String mvalue = (String)orivalue.subSequence(0,orivalue.length()-1);
            tv_keypad_value.setText(mvalue);
            Log.d("SpectrumControl","delvalue > mvalue = "+mvalue);
        }
    }


    /**
     * Only page 2 refreshes its texts, formatting the Hz strings through EagleeyeUtils. A parse
     * failure is logged and the remaining texts are skipped, but the requested page is still
     * displayed.
     */
    public void refreshViewPage(int pageno)
    {
        switch (pageno)
        {
            case 2:
                Log.d("SpectrumControl", "refreshViewPage span = " + mSpan +" / "+mTDD_Span);
                try {
                    tv_center1.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
                    tv_span1.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mSpan), true));
                    tv_start1.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mStartFreq), true));
                    tv_stop1.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mStopFreq), true));
                }catch (NumberFormatException e){
                    Log.d("SpectrumControl", "refreshViewPage Err# " +e.getMessage());
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }

        btmFlipper.setDisplayedChild(pageno);
    }



    /**
     * Expects text ending in a two-character suffix, such as "1.5MHz", where the size is 6 and
     * substring(3,4) gives "M". Matching is case-sensitive, and any character other than G, M or
     * K, such as the space in "100 Hz", yields Hz. Text shorter than three characters throws
     * StringIndexOutOfBoundsException.
     */
    public String getUnit(String value){
        int size = value.length();
        // the unit letter is the third character from the end
        String unit = value.substring((size-3), (size-2));
        String res= "";

        Log.d("SpectrumControl","getUnit > unit = "+unit);

        switch (unit){
            case "G" :
                res = "GHz";
                break;
            case "M" :
                res = "MHz";
                break;
            case "K" :
                res = "kHz";
                break;
            default:
                res = "Hz";
                break;
        }
        Log.d("SpectrumControl","getUnit > res = "+res);
        return res;
    }

    public String convertTofreq(String value, String from_unit, String to_unit){

        // value must be a whole number: "1.5" throws NumberFormatException. The multiplications
        // below are in long, so a GHz value above 9223372036 overflows and wraps.
        long dvalue = Long.valueOf(value);
        long res1 = 0;
        double res2 = 0;

        Log.d("SpectrumControl","convertToHz > from_unit = "+from_unit);
        Log.d("SpectrumControl","convertToHz > to_unit = "+to_unit);

        // An unrecognised from_unit is treated as Hz.
        switch (from_unit){
            case "GHz" :
                res1 = dvalue*1000000000;
                break;
            case "MHz" :
                res1 = dvalue*1000000;
                break;
            case "kHz" :
                res1 = dvalue*1000;
                break;
            default:
                res1 = dvalue;
                break;
        }
        Log.d("SpectrumControl","convertToHz > res1 = "+res1);

        // Grouping is off, so large results print without separators, such as "1500000". The
        // decimal separator follows the default locale, and rounding is half-even.
        DecimalFormat formatter = new DecimalFormat();
        formatter.setGroupingUsed(false);
        // The remainder is kept in the fraction digits set below. For example, 1500 kHz becomes
        // 1500000 Hz, then "1.500000" MHz.
        switch (to_unit){
            case "GHz" :
                res2 = res1/1000000000.0;
                formatter.setMaximumFractionDigits(9);
                formatter.setMinimumFractionDigits(9);
                break;
            case "MHz" :
                res2 = res1/1000000.0;
                formatter.setMaximumFractionDigits(6);
                formatter.setMinimumFractionDigits(6);
                break;
            case "kHz" :
                res2 = res1/1000.0;
                formatter.setMaximumFractionDigits(3);
                formatter.setMinimumFractionDigits(3);
                break;
            default:
                res2 = res1;
                break;
        }
        Log.d("SpectrumControl","convertToHz > res2 = "+ String.valueOf(res2));
        // Hz keeps the format's default of up to 3 fraction digits.
        return formatter.format(res2);

    }

}
