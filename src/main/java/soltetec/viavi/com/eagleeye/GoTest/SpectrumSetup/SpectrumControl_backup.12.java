/*
 * Drives a spectrum-control screen with three jobs. It raises and lowers markers with swipe
 * animations, keeping per-marker flags and a count in step with the chart service. It runs a
 * repeating timer that resets the min/max traces. It also feeds a numeric keypad page whose
 * buttons depend on a keypad type. showKeypad must run before addvalue and delvalue, because it
 * seeds the displayed value and the first-key flag they read. The view fields and marker arrays
 * must be assigned before any method here runs, since every method dereferences them directly.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

public class SpectrumControl_backup extends Activity {

    /**
     * Child 1 is the keypad page, which showKeypad selects; refreshViewPage selects any child by
     * page number and fills child 2's frequency labels first.
     */
    private ViewFlipper btmFlipper;
    private ChartService_spectrum_control mService;

    ImageView iv_keypad_dot;
    ImageView iv_keypad_ghz;
    ImageView iv_keypad_hz;
    ImageView iv_keypad_khz;
    ImageView iv_keypad_mhz;
    ImageView iv_keypad_minus;
    TextView tv_keypad_title;
    TextView tv_keypad_unit;
    TextView tv_keypad_value;

    /**
     * Every marker array here is indexed by the same marker number that the swipe handlers
     * receive.
     */
    RelativeLayout[] rl_marker_m;
    TextView[] tv_marker_m;
    TextView[] tv_marker_m_t;
    RelativeLayout[] rl_specCtl_info_marker;
    TextView tv_start1, tv_stop1, tv_center1, tv_span1;


    /**
     * holdtimer starts the reset timer only while at least one of these two flags is true.
     */
    private boolean mMin_graph=false;
    private boolean mMax_graph=false;
    private Timer timer_minmax;
    private int mMinMax_interval = 10;     // hold min/max timer interval (seconds)

    /**
     * Set by showKeypad; keypayisFirstShow makes the next addvalue call replace the shown value
     * instead of appending to it.
     */
    public int keypayCallViewno;
    public int keypayType;
    public String keypadTitle;
    public boolean keypayisFirstShow;

    /**
     * activeMarkerCnt goes up by one per successful swipe up and down by one per successful swipe
     * down; onmSwipeDown relies on it reaching 0 to reactivate another marker.
     */
    public int activeMarkerCnt;
    public int activeMarkerNo;
    public boolean[] isMarkerEnable;
    public boolean[] isMarkerActive;
    public boolean[] isMarkerAlwaysPeak;
    /**
     * The animation listeners read these fields when the animation ends, not when it starts, so
     * they style whichever marker the latest swipe stored.
     */
    public int up_marker;
    public int down_marker;

    /**
     * Kept as plain number strings so refreshViewPage can parse them with Double.parseDouble;
     * while one is still "", that parse throws and the labels are not filled.
     */
    private String mCenterFreq = "";
    private String mStartFreq = "";
    private String mStopFreq = "";
    private String mSpan = "";
    private String mTDD_Span;




    public void checkNSetAlwaysPeakOnMarkerview(){
        Log.d("SpectrumControl","checkNSetAlwaysPeakOnMarkerview  > activeMarkerNo = "+activeMarkerNo);

        // Index 7 is checked before the array lookup so that isMarkerAlwaysPeak is not read for
        // it.
        if( activeMarkerNo == 7) return;

        Log.d("SpectrumControl","isMarkerAlwaysPeak  > activeMarkerNo = "+isMarkerAlwaysPeak[activeMarkerNo]);
    }

    public void onmSwipeUp(int my){
        Log.d("onFling", "UP!!  no = "+my);

        // Only an enabled marker that is not yet active is raised; any other case falls through to
        // the log line and changes nothing.
        if(isMarkerEnable[my]) {

            if (!isMarkerActive[my]) {

                isMarkerActive[my] = true;
                activeMarkerCnt++;
                activeMarkerNo=my;
                Log.d("onFling", "activeMarkerCnt++  = "+activeMarkerCnt);
                Log.d("onFling", "activeMarkerNo  = "+activeMarkerNo);

                // The bookkeeping runs before the animation starts, so the service and the info
                // box switch at once while the marker's own styling waits for onAnimationEnd.
                up_marker=my;
                downothers(my);
                mService.setActiveMarker(my);

                rl_specCtl_info_marker[my].setVisibility(View.VISIBLE);
                rl_specCtl_info_marker[my].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_active);

                final Animation mAni_right = AnimationUtils.loadAnimation(SpectrumControl_backup.this, R.anim.slide_top_marker);

                mAni_right.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rl_marker_m[up_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_active);
                        tv_marker_m[up_marker].setTextColor(Color.parseColor("#FFFFFFFF"));
                        tv_marker_m_t[up_marker].setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // The marker slides up first, and onAnimationEnd then sets the active background,
                // white text and the visible subtitle.
                rl_marker_m[up_marker].startAnimation(mAni_right);

                checkNSetAlwaysPeakOnMarkerview();
                return;
            }
        }
        Log.d("onFling", my+" isMarkerEnable is = "+ isMarkerEnable[my]+" / isMarkerActive = "+ isMarkerActive[my]);
    }

    /**
     * Mirrors onmSwipeUp and acts only on a marker that is both enabled and active, but it does
     * not change activeMarkerNo itself.
     */
    public void onmSwipeDown(int my){
        Log.d("onFling", "Down!!  no = "+my);

        if(isMarkerEnable[my]) {

            if (isMarkerActive[my]) {

                isMarkerActive[my] = false;
                activeMarkerCnt--;

                Log.d("onFling", "activeMarkerCnt--  = "+activeMarkerCnt);
                // When the last active marker is lowered, goFirstMarkerActive raises the first
                // other enabled marker. Example: if marker 0 is the only active one and marker 1
                // is enabled, swiping 0 down raises 1, so the count ends back at 1.
                if(activeMarkerCnt == 0){
                    goFirstMarkerActive(my);
                }
                // This is assigned after goFirstMarkerActive, which can trigger its own swipe-up
                // animation on another marker.
                down_marker = my;

                // 애니메션 객체 로드하기
                final Animation mAni_right = AnimationUtils.loadAnimation(SpectrumControl_backup.this, R.anim.slide_bottom_marker);

                mAni_right.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // At the end of the slide-down, the marker gets the inactive "on"
                        // background and purple text; the subtitle stays visible.
                        rl_marker_m[down_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                        tv_marker_m[down_marker].setTextColor(Color.parseColor("#FF500778"));
                        tv_marker_m_t[down_marker].setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                rl_marker_m[down_marker].startAnimation(mAni_right);

                checkNSetAlwaysPeakOnMarkerview();
                return;
            }
        }
        Log.d("onFling", my+" isMarkerEnable is = "+ isMarkerEnable[my]+" / isMarkerActive = "+ isMarkerActive[my]);
    }


    /**
     * Only indices 0 to 5 are scanned, so a higher-numbered marker is never chosen here; it
     * returns on the first enabled index found.
     */
    public boolean goFirstMarkerActive(int my){
        // activates the first other enabled marker among the first six
        for (int i=0; i< 6;i++){
            if(i != my) {
                if (isMarkerEnable[i]) {
                    onmSwipeUp(i);
                    return true;    //first marker active
                }
            }
        }
        return false; // there is no other enabled marker.
    }

    // marker min/max timer
    public void holdtimer(boolean enable){
        Log.d("SpectrumControl", "holdtimer  enable = "+enable);
        Log.d("SpectrumControl", "holdtimer  mMinMax_interval = "+mMinMax_interval);
        Log.d("SpectrumControl", "holdtimer  mMax_graph = "+mMax_graph);
        Log.d("SpectrumControl", "holdtimer  mMin_graph = "+ mMin_graph);
        if( enable && (mMax_graph || mMin_graph)){
            // An interval of 0 returns here, before the cancel below, so any timer already running
            // keeps going.
            if (mMinMax_interval == 0) return;

            // Any earlier timer is cancelled before a new one is made, so at most one reset task
            // runs from this field.
            if(timer_minmax!=null){
                timer_minmax.cancel();
                timer_minmax=null;
            }
            timer_minmax = new Timer();

            //  Timer 실행
            timer_minmax.schedule(new TimerTask() {
                public void run() {
                    mService.setMin_reset();
                    mService.setMax_reset();
                }
            },10, mMinMax_interval*1000);
        }else{
            // Disabling, or having neither min nor max graph on, cancels and drops the timer.
            if(timer_minmax!=null){
                timer_minmax.cancel();
                timer_minmax=null;
            }
        }
    }

    public void showKeypad(int fromViewPageNo, String title, String unit, int keypadtype, String keypadSendString, String value){
        Log.d("SpectrumControl", "showKeypad  > "+title);
        // value must be a plain decimal string; BigDecimal throws NumberFormatException on
        // anything else before any view is touched.
        BigDecimal bValue = new BigDecimal(value);
        BigDecimal bDivide = new BigDecimal("1000000");

        Log.d("SpectrumControl", "showKeypad bValue = "+bValue);

        //  set title & value
        tv_keypad_title.setText(title);
        tv_keypad_value.setText(bValue.toPlainString());
        tv_keypad_unit.setText(unit);

        //  set btn resource
        iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_up);
        iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_up);
        iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_down);
        iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_up);

        //  set btn related to keypadtype
        iv_keypad_dot.setEnabled(true);



        // show the keypad page
        btmFlipper.setDisplayedChild(1);

        keypayCallViewno = fromViewPageNo;
        keypayisFirstShow=true;
        keypayType = keypadtype;
        keypadTitle = keypadSendString;

        Log.d("SpectrumControl", "showKeypad type = "+keypadtype);
        // Cases that call setDisableHzUnit grey out all four unit buttons. The others divide by
        // 1,000,000 to show MHz, for example "1850000000" becomes "1850" and "1500000" becomes
        // "1.5". That division always ends, so BigDecimal never throws for it.
        switch (keypadtype){
            case 0:
            case 17:
                tv_keypad_value.setText(bValue.divide(bDivide).toPlainString());
                iv_keypad_minus.setEnabled(false);
                iv_keypad_hz.setEnabled(true);
                iv_keypad_khz.setEnabled(true);
                iv_keypad_mhz.setEnabled(true);
                iv_keypad_ghz.setEnabled(true);
                break;
            case 1:
            case 14:
            case 19:
                tv_keypad_value.setText(bValue.divide(bDivide).toPlainString());
                iv_keypad_minus.setEnabled(false);
                iv_keypad_hz.setEnabled(true);
                iv_keypad_khz.setEnabled(true);
                iv_keypad_mhz.setEnabled(true);
                iv_keypad_ghz.setEnabled(true);
                break;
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
            case 6:
                tv_keypad_value.setText(bValue.divide(bDivide).toPlainString());
                iv_keypad_minus.setEnabled(false);
                iv_keypad_hz.setEnabled(true);
                iv_keypad_khz.setEnabled(true);
                iv_keypad_mhz.setEnabled(true);
                // Type 6 enables three units but disables GHz, while the GHz image keeps its "up"
                // look from the reset above.
                iv_keypad_ghz.setEnabled(false);
                break;
            case 7:
                setDisableHzUnit();
                iv_keypad_minus.setEnabled(false);
                iv_keypad_dot.setEnabled(false);
                break;

            case 8:
                iv_keypad_minus.setEnabled(false);
                setDisableHzUnit();
                iv_keypad_dot.setEnabled(false);
                break;
            case 9:
                setDisableHzUnit();
                iv_keypad_minus.setEnabled(true);
                iv_keypad_dot.setEnabled(false);
                break;
            case 10:
                Log.d("SpectrumControl", "showKeypad KEYPAD_TYPE_MEASURE = "+bValue.divide(bDivide).toPlainString());
                tv_keypad_value.setText(bValue.divide(bDivide).toPlainString());
                iv_keypad_minus.setEnabled(true);
                iv_keypad_hz.setEnabled(true);
                iv_keypad_khz.setEnabled(true);
                iv_keypad_mhz.setEnabled(true);
                iv_keypad_ghz.setEnabled(true);
                iv_keypad_dot.setEnabled(true);
                break;
            case 11:
                tv_keypad_value.setText(bValue.divide(bDivide).toPlainString());
                iv_keypad_minus.setEnabled(false);
                iv_keypad_hz.setEnabled(true);
                iv_keypad_khz.setEnabled(true);
                iv_keypad_mhz.setEnabled(true);
                iv_keypad_ghz.setEnabled(true);
                break;
            case 12:
                tv_keypad_value.setText(bValue.divide(bDivide).toPlainString());
                iv_keypad_minus.setEnabled(false);
                iv_keypad_hz.setEnabled(true);
                iv_keypad_khz.setEnabled(true);
                iv_keypad_mhz.setEnabled(true);
                iv_keypad_ghz.setEnabled(true);
                break;
            case 13:
                tv_keypad_value.setText(bValue.divide(bDivide).toPlainString());
                iv_keypad_minus.setEnabled(false);
                iv_keypad_hz.setEnabled(true);
                iv_keypad_khz.setEnabled(true);
                iv_keypad_mhz.setEnabled(true);
                iv_keypad_ghz.setEnabled(true);
                break;
            case 18:
                tv_keypad_value.setText(bValue.divide(bDivide).toPlainString());
                iv_keypad_minus.setEnabled(true);
                iv_keypad_hz.setEnabled(true);
                iv_keypad_khz.setEnabled(true);
                iv_keypad_mhz.setEnabled(true);
                iv_keypad_ghz.setEnabled(true);
                break;
            case 21:
            case 22:
            case 23:
                setDisableHzUnit();
                iv_keypad_minus.setEnabled(false);
                iv_keypad_dot.setEnabled(true);
                break;
            // Unlisted types change nothing more, so the minus button and the unit buttons keep
            // whatever enabled state an earlier call left; only the dot button was reset to
            // enabled.
            default:
        }
    }



    /**
     * Both the images and the enabled state change, so inactive units look and act disabled until
     * a later showKeypad call enables them again.
     */
    public  void setDisableHzUnit(){
        iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_inactive);
        iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_inactive);
        iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_inactive);
        iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_inactive);
        iv_keypad_hz.setEnabled(false);
        iv_keypad_khz.setEnabled(false);
        iv_keypad_mhz.setEnabled(false);
        iv_keypad_ghz.setEnabled(false);
    }


    public void addvalue(int value){
        String orivalue;
        orivalue = tv_keypad_value.getText().toString();
        // " " is the placeholder that delvalue writes after the last character is removed, so it
        // counts as empty here.
        if(orivalue.equals(" ")) orivalue="";

        // The first key after showKeypad discards the preset value. Example: with "1850" shown,
        // pressing 7 gives "7", not "18507".
        if( keypayisFirstShow){

            orivalue="";
            keypayisFirstShow=false;
        }

        switch(value){
            // A dot is refused on an empty entry or when one is already present, so "7" then dot
            // then dot gives "7.".
            case 10:    // dot
                if(orivalue.equals("")) return;
                if(orivalue.contains(".") ) return;
                tv_keypad_value.setText(orivalue + ".");
                break;
            // The minus key toggles a leading sign. On an empty entry it writes "-" alone; "7."
            // becomes "-7.", and pressing again gives "7." back.
            case 11:    // minus

                if(orivalue.equals("")) {
                    tv_keypad_value.setText("-"+orivalue);
                    return;
                }
                if(orivalue.substring(0,1).equals("-")){
                    tv_keypad_value.setText(orivalue.substring(1,orivalue.length()));
                }else{
                    tv_keypad_value.setText("-"+orivalue);
                }
                break;
            // Any other code is appended as its decimal text, so the caller is expected to pass
            // single digits 0 to 9.
            default:
                tv_keypad_value.setText(orivalue + String.valueOf(value));
                break;
        }

    }

    /**
     * This does not clear keypayisFirstShow. Deleting right after showKeypad trims "1850" to
     * "185", but the next digit still replaces the whole entry.
     */
    public void delvalue() {
        String orivalue = tv_keypad_value.getText().toString();
        Log.d("SpectrumControl", "delvalue > orivalue = " + orivalue);

        if ((orivalue.length() == 0) || orivalue.equals(" ")) {
            Log.d("SpectrumControl", "delvalue > return = ");
        } else {

            // A lone character becomes the " " placeholder, which addvalue and this method both
            // treat as empty.
            if (orivalue.length() == 1) {
                tv_keypad_value.setText(" ");
                Log.d("SpectrumControl", "delvalue > null ");
            } else {
                String mvalue = String.valueOf(orivalue.substring(0, orivalue.length() - 1));
                tv_keypad_value.setText(mvalue);
                Log.d("SpectrumControl", "delvalue > mvalue = "+mvalue);
            }
        }
    }


    public void refreshViewPage(int pageno){

        // page 2 shows the center/span/start/stop list
        if(pageno == 2){
            Log.d("SpectrumControl", "refreshViewPage span = "+mSpan+" / "+mTDD_Span);
            // The four labels are set in order center, span, start, stop, so the first value that
            // fails to parse stops the remaining labels from updating.
            try{
                tv_center1.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mCenterFreq),true));
                tv_span1.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mSpan),true));
                tv_start1.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mStartFreq),true));
                tv_stop1.setText(EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mStopFreq),true));
            }catch(NumberFormatException e){
                Log.d("SpectrumControl", "refreshViewPage Err# "+e.getMessage());
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The page switches whether or not the labels were filled.
        btmFlipper.setDisplayedChild(pageno);
    }


     /*
    *   freq value includes freq Unit
    * */
    public String getUnit(String value){
        String res="Hz";

        int size = value.length();

        // The unit letter is read as the third character from the end, for example "100KHz" gives
        // "kHz" and "10Hz" reads '0' and gives "Hz". The match is case-sensitive, and a string
        // shorter than three characters throws StringIndexOutOfBoundsException.
        String unit = value.substring(size-3,size-2);

        Log.d("SpectrumControl", "getUnit > unit = " + unit);

        switch(unit){
            case "K":
                res = "kHz";
                break;
            case "M":
                res = "MHz";
                break;
            case "G":
                res = "GHz";
                break;

            default:
                res = "Hz";
        }

        Log.d("SpectrumControl", "getUnit > res = " + res);

        return res;
    }

    /*
    value : value
    from_unit : from unit
    to_unit : to unit
     */
    public String convertTofreq(String value, String from_unit, String to_unit){
        // Long.valueOf accepts only whole numbers, so an input such as "1.5" throws
        // NumberFormatException before any conversion.
        long dvalue = Long.valueOf(value);

        long res1 =0;
        double res2 =0;

        Log.d("SpectrumControl", "convertToHz > from_unit = " + from_unit);
        Log.d("SpectrumControl", "convertToHz > to_unit = " + to_unit);
        // The value is first scaled to Hz in long arithmetic; an unrecognised from_unit is taken
        // as Hz already.
        switch(from_unit){
            case "GHz":
                res1 = dvalue * 1000000000 ;
                break;
            case "MHz":
                res1 = dvalue * 1000000 ;
                break;
            case "kHz":
                res1 = dvalue * 1000 ;
                break;
            default:
                res1 = dvalue ;
        }
        Log.d("SpectrumControl", "convertToHz > res1 = " + res1);

        // Grouping is off, so large results print without thousands separators, for example "2" in
        // GHz converted to kHz gives "2000000.000".
        DecimalFormat formatter = new DecimalFormat();
        formatter.setGroupingUsed(false);


        switch(to_unit){
            case "GHz":
                // The remainder is kept in the fraction digits. Example: "1500" kHz becomes
                // 1,500,000 Hz, which is returned as "1.500000" in MHz.
                res2 = res1 / 1000000000.0 ;
                formatter.setMaximumFractionDigits(9);
                formatter.setMinimumFractionDigits(9);
                break;
            case "MHz":
                res2 = res1 / 1000000.0 ;
                formatter.setMaximumFractionDigits(6);
                formatter.setMinimumFractionDigits(6);
                break;
            case "kHz":
                res2 = res1 / 1000.0 ;
                formatter.setMaximumFractionDigits(3);
                formatter.setMinimumFractionDigits(3);
                break;
            // For Hz or any unrecognised to_unit, no fraction digits are fixed; res2 is then a
            // whole number, so "1500" kHz prints as "1500000".
            default:
                res2 = res1 ;
        }
        Log.d("SpectrumControl", "convertToHz > res2 = " + String.valueOf(res2));


        return formatter.format(res2);
    }

}
