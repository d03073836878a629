package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum_control;

public class SpectrumControl extends AppCompatActivity {

	private boolean mMin_graph = false;
	private boolean mMax_graph = false;
	private Timer timer_minmax;
	/**
	 * Seconds between min/max resets in holdtimer.
	 */
	private int mMinMax_interval = 10;
	/**
	 * Frequencies are kept as strings in Hz and parsed when shown.
	 */
	private String mCenterFreq = "100000000";
	private String mStartFreq = "9900000";
	private String mStopFreq = "11000000";
	private String mSpan = "1000000";
	private ChartService_spectrum_control mService;

	//numeric keypad
	public int keypayCallViewno;
	public int keypayType;
	public String keypadTitle;
	public boolean keypayisFirstShow;

	//marker
	public int activeMarkerCnt;//for active(with marker table) count
	public int activeMarkerNo;
	public boolean isMarkerEnable[];
	public boolean isMarkerActive[];
	public int up_marker;
	public int down_marker;

	private ViewFlipper btmFlipper;

	//Bottom Keypad Value Text
	TextView tv_keypad_title,
			tv_keypad_value,
			tv_keypad_unit;

	ImageView  iv_keypad_hz,
			iv_keypad_khz,
			iv_keypad_mhz,
			iv_keypad_ghz,
			iv_keypad_minus,
			iv_keypad_dot;

	TextView tv_center1,
			tv_start1,
			tv_span1,
			tv_stop1;

	RelativeLayout[] rl_marker_m;
	TextView[] tv_marker_m;
	TextView[] tv_marker_m_t;
	RelativeLayout[] rl_specCtl_info_marker;

	private String mTDD_Span;



	public void onmSwipeUp(int no){
		android.util.Log.d("onFling", "UP!!  no = "+no);

		// Only an enabled, inactive marker is raised, so activeMarkerCnt counts each marker once.
		if(isMarkerEnable[no] && !isMarkerActive[no]){
			isMarkerActive[no] = true;
			activeMarkerCnt++;
			activeMarkerNo = no;

			android.util.Log.d("onFling", "activeMarkerCnt++  = "+activeMarkerCnt);
			android.util.Log.d("onFling", "activeMarkerNo  = "+activeMarkerNo);
			up_marker = no;
			downothers(no);
			mService.setActiveMarker(no);
			rl_specCtl_info_marker[no].setVisibility(View.VISIBLE);
			rl_specCtl_info_marker[no].setBackgroundResource(R.drawable.map_spectrum_control_markerbox_active);
			Animation anim_up = AnimationUtils.loadAnimation(this, R.anim.slide_top_marker);

			// The listener reads up_marker when the animation ends, not when it was started.
			anim_up.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {}

				@Override
				public void onAnimationEnd(Animation arg0){
					rl_marker_m[up_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_active);
					tv_marker_m[up_marker].setTextColor(Color.parseColor("#FFFFFFFF"));
					tv_marker_m_t[up_marker].setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {}
			});
			rl_marker_m[up_marker].startAnimation(anim_up);

			checkNSetAlwaysPeakOnMarkerview();
		}else{
			android.util.Log.d("onFling", no+" isMarkerEnable is = "+isMarkerEnable[no] + " / isMarkerActive = "+isMarkerActive[no]);
		}
	}

	public void onmSwipeDown(int no){
		android.util.Log.d("onFling", "Down!!  no = "+no);

		//change marker status (Active -> Deactive)
		if(isMarkerEnable[no] && isMarkerActive[no]){

			isMarkerActive[no] = false;
			activeMarkerCnt--;
			android.util.Log.d("onFling", "activeMarkerCnt--  = "+activeMarkerCnt);
			// When the last active marker goes down, another enabled marker is raised through
			// onmSwipeUp, which brings activeMarkerCnt back to 1. If no other marker is enabled,
			// the count stays 0.
			if(activeMarkerCnt == 0)
				this.goFirstMarkerActive(no);
			down_marker = no;
			Animation anim_down = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_marker);
			anim_down.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {}

				@Override
				public void onAnimationEnd(Animation arg0){
					rl_marker_m[down_marker].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
					tv_marker_m[down_marker].setTextColor(Color.parseColor("#FF500778"));
					tv_marker_m_t[down_marker].setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {}
			});

			rl_marker_m[down_marker].startAnimation(anim_down);

			checkNSetAlwaysPeakOnMarkerview();
		}else{
			android.util.Log.d("onFling", no+" isMarkerEnable is = "+isMarkerEnable[no] + " / isMarkerActive = "+isMarkerActive[no]);
		}
	}

	/**
	 * Only indices 0 to 5 are scanned, so the marker arrays need at least 6 entries. Returns false
	 * when no other marker is enabled.
	 */
	public boolean goFirstMarkerActive(int except_no){
		for(int n = 0 ; n < 6 ; n++){
			if(n != except_no){
				if(isMarkerEnable[n]){
					onmSwipeUp(n);
					return true;
				}
			}
		}
		return false;
	}

	public void holdtimer(boolean isStart){
		android.util.Log.d("SpectrumControl", "holdtimer  enable = "+isStart);
		android.util.Log.d("SpectrumControl", "holdtimer  mMinMax_interval = "+mMinMax_interval);
		android.util.Log.d("SpectrumControl", "holdtimer  mMax_graph = "+mMax_graph);
		android.util.Log.d("SpectrumControl", "holdtimer  mMin_graph = "+mMin_graph);
		// Reset runs only while a min or max graph is shown.
		if(isStart && (mMax_graph || mMin_graph)){
			//timer start
			if(mMinMax_interval == 0) return;
			// Cancel any earlier timer so only one reset schedule exists.
			if( timer_minmax != null)  {
				timer_minmax.cancel();
				timer_minmax = null;
			}
			timer_minmax = new Timer();
			// First reset after 10 ms, then every mMinMax_interval seconds, e.g. 10 gives 10000
			// ms. It runs on the Timer thread, not the UI thread.
			timer_minmax.schedule(new TimerTask(){
				@Override
				public void run() {
					mService.setMin_reset();
					mService.setMax_reset();
				}
			}, 10, mMinMax_interval * 1000);
		}else{
			//timer destroy
			if( timer_minmax != null)  {
				timer_minmax.cancel();
				timer_minmax = null;
			}
		}
	}

	/**
	 * f_Freq must parse as a BigDecimal, or this throws NumberFormatException. Frequency types
	 * show it in MHz, e.g. "9900000" / 1000000 = 9.9. Dividing by a power of ten always
	 * terminates, so divide() needs no scale here.
	 */
	public void showKeypad(int viewno, String titlestr, String hintstr, int type, String keypadTitle, String f_Freq){//default MHz
		android.util.Log.d("SpectrumControl", "showKeypad  > "+titlestr);
		BigDecimal bValue = new BigDecimal(f_Freq);
		BigDecimal bUnit = new BigDecimal("1000000");
		android.util.Log.d("SpectrumControl", "showKeypad bValue = "+bValue);
		tv_keypad_title.setText(titlestr);
		tv_keypad_value.setText(bValue.toPlainString());
		tv_keypad_unit.setText(hintstr);

		// Unit images, MHz highlight and the dot key are reset before the switch so a type can
		// override them. setEnableHzUnit only restores visibility, so it relies on this reset.
		iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_up);
		iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_up);
		iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_down);
		iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_up);
		iv_keypad_dot.setEnabled(true);
		btmFlipper.setDisplayedChild(1);
		keypayCallViewno = viewno;
		keypayisFirstShow = true;

		keypayType = type;
		this.keypadTitle = keypadTitle;
		android.util.Log.d("SpectrumControl", "showKeypad type = "+type);
		// Types not listed keep the raw value text and leave the unit and minus keys as the
		// previous call set them.
		switch(type){
			case 0:
			case 17:
				tv_keypad_value.setText(bValue.divide(bUnit).toPlainString());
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
				tv_keypad_value.setText(bValue.divide(bUnit).toPlainString());
				iv_keypad_minus.setEnabled(false);
				setEnableHzUnit();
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
				tv_keypad_value.setText(bValue.divide(bUnit).toPlainString());
				iv_keypad_minus.setEnabled(false);
				setEnableHzUnit();
				iv_keypad_hz.setEnabled(true);
				iv_keypad_khz.setEnabled(true);
				iv_keypad_mhz.setEnabled(true);
				// Same as the MHz types, except GHz cannot be picked.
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
			case 10:			// measure

				android.util.Log.d("SpectrumControl", "showKeypad KEYPAD_TYPE_MEASURE = "+bValue.divide(bUnit).toPlainString());
				tv_keypad_value.setText(bValue.divide(bUnit).toPlainString());
				iv_keypad_minus.setEnabled(true);
				setEnableHzUnit();
				iv_keypad_hz.setEnabled(true);
				iv_keypad_khz.setEnabled(true);
				iv_keypad_mhz.setEnabled(true);
				iv_keypad_ghz.setEnabled(true);
				iv_keypad_dot.setEnabled(true);
				break;
			case 11:
				tv_keypad_value.setText(bValue.divide(bUnit).toPlainString());
				iv_keypad_minus.setEnabled(false);
				setEnableHzUnit();
				iv_keypad_hz.setEnabled(true);
				iv_keypad_khz.setEnabled(true);
				iv_keypad_mhz.setEnabled(true);
				iv_keypad_ghz.setEnabled(true);
				break;
			case 12:
				tv_keypad_value.setText(bValue.divide(bUnit).toPlainString());
				iv_keypad_minus.setEnabled(false);
				setEnableHzUnit();
				iv_keypad_hz.setEnabled(true);
				iv_keypad_khz.setEnabled(true);
				iv_keypad_mhz.setEnabled(true);
				iv_keypad_ghz.setEnabled(true);
				break;
			case 13:
				tv_keypad_value.setText(bValue.divide(bUnit).toPlainString());
				iv_keypad_minus.setEnabled(false);
				setEnableHzUnit();
				iv_keypad_hz.setEnabled(true);
				iv_keypad_khz.setEnabled(true);
				iv_keypad_mhz.setEnabled(true);
				iv_keypad_ghz.setEnabled(true);
				break;
			case 18:
				tv_keypad_value.setText(bValue.divide(bUnit).toPlainString());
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
		}
	}

	public void setEnableHzUnit(){
		iv_keypad_hz.setVisibility(View.VISIBLE);
		iv_keypad_khz.setVisibility(View.VISIBLE);
		iv_keypad_mhz.setVisibility(View.VISIBLE);
		iv_keypad_ghz.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides and disables all unit keys for types entered without a unit.
	 */
	public void setDisableHzUnit(){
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
	 * 0 to 9 append a digit, 10 adds a dot, 11 toggles a leading minus.
	 */
	public void addvalue(int value){
		String oriTxt = tv_keypad_value.getText().toString();
		// A single space is the empty value that delvalue leaves behind.
		if(oriTxt.equals(" ")) oriTxt = "";
		// The first key after showKeypad replaces the preset value instead of appending to it.
		if(keypayisFirstShow){
			keypayisFirstShow =false;
			oriTxt = "";
		}
		String modTxt = null;

		switch(value){
			default: //digit
				modTxt = oriTxt+String.valueOf(value);
				tv_keypad_value.setText(modTxt);
				break;
			case 10: //.
				// A dot is refused on an empty value or when one is already present.
				if(oriTxt.equals("")) return;
				if(oriTxt.contains(".")) return;
				modTxt = oriTxt+".";
				tv_keypad_value.setText(modTxt);
				break;
			case 11: //-
				// Minus on an empty value starts it with "-".
				if(oriTxt.equals("")){
					modTxt = "-"+oriTxt;
					tv_keypad_value.setText(modTxt);
				}else{
					String sign = oriTxt.substring(0, 1);
					if(sign.equals("-")){
						modTxt = oriTxt.substring(1, oriTxt.length());
						tv_keypad_value.setText(modTxt);
					}else{
						modTxt = "-"+oriTxt;
						tv_keypad_value.setText(modTxt);
					}
				}
				break;
		}
	}

	public void delvalue(){
		String orivalue = tv_keypad_value.getText().toString();
		android.util.Log.d("SpectrumControl", "delvalue > orivalue = "+orivalue);
		String mvalue;
		if(orivalue.length() == 0 || orivalue.equals(" ")){
			android.util.Log.d("SpectrumControl", "delvalue > return = ");
			return;
		}else if(orivalue.length() == 1){
			// Writes a space rather than an empty string, which addvalue treats as empty.
			tv_keypad_value.setText(" ");
			android.util.Log.d("SpectrumControl", "delvalue > null ");
		}else {
			mvalue = String.valueOf(orivalue.substring(0, orivalue.length()-1));
			tv_keypad_value.setText(mvalue);
			android.util.Log.d("SpectrumControl", "delvalue > mvalue = "+mvalue);
		}
	}

	public void refreshViewPage(int page){
		// Page 2 shows the frequency labels, so they are refreshed before it is displayed. A parse
		// failure is logged and the page is still flipped.
		if(page == 2){
			android.util.Log.d("SpectrumControl", "refreshViewPage span = "+mSpan+" / "+mTDD_Span);
			try {
				tv_center1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
				tv_span1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mSpan), true));
				tv_start1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStartFreq),true));
				tv_stop1.setText(EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mStopFreq),true));
			} catch (NumberFormatException e) {
				android.util.Log.d("SpectrumControl", "refreshViewPage Err# " + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		btmFlipper.setDisplayedChild(page);
	}

	/**
	 * Reads the single character three places from the end, e.g. "1.5KHz" gives "K" and so "kHz".
	 * Only upper case K, M and G match; anything else is Hz. A value shorter than 3 characters
	 * throws StringIndexOutOfBoundsException.
	 */
	public String getUnit(String value){
		String unit_tmp = value.substring(value.length()-3, value.length()-2);
		android.util.Log.d("SpectrumControl", "getUnit > unit = "+unit_tmp);
		String res_unit = "";
		switch(unit_tmp){
			case "K":
				res_unit = "kHz";
				break;
			case "M":
				res_unit = "MHz";
				break;
			case "G":
				res_unit = "GHz";
				break;
			default:
				res_unit = "Hz";
				break;
		}
		android.util.Log.d("SpectrumControl", "getUnit > res = "+res_unit);
		return res_unit;
	}

	/**
	 * data_value must be a whole number, since Long.valueOf throws NumberFormatException on "1.5".
	 * An unknown from_unit is taken as Hz.
	 */
	public String convertTofreq(String data_value, String from_unit, String to_unit){
		long res1 = Long.valueOf(data_value);
		long res2 = 0;
		String res_string = data_value;
		android.util.Log.d("SpectrumControl", "convertToHz > from_unit = "+from_unit);
		android.util.Log.d("SpectrumControl", "convertToHz > to_unit = "+to_unit);
		switch(from_unit){
			case "kHz":
				res1 *= 1000;
				break;
			case "MHz":
				res1 *= 1000000;
				break;
			case "GHz":
				res1 *= 1000000000;
				break;
		}
		android.util.Log.d("SpectrumControl", "convertToHz > res1 = "+res1);
		java.text.DecimalFormat mFormat = new java.text.DecimalFormat();
		// Integer division drops any remainder, e.g. 2 MHz to kHz: 2000000 / 1000 = 2000, but 1500
		// Hz to kHz gives 1. The result is built with String.valueOf, so it never carries
		// decimals.
		switch(to_unit){
			case "kHz":
				res2 = res1/1000;
				mFormat.setMaximumFractionDigits(3);
				mFormat.setMinimumFractionDigits(3);
				break;
			case "MHz":
				res2 = res1/1000000;
				mFormat.setMaximumFractionDigits(6);
				mFormat.setMinimumFractionDigits(6); //default is 0...
				break;
			case "GHz":
				res2 = res1/1000000000;
				mFormat.setMaximumFractionDigits(9);
				mFormat.setMinimumFractionDigits(9);
				break;
			default:
				res2 = res1;
				break;
		}
		android.util.Log.d("SpectrumControl", "convertToHz > res2 = "+String.valueOf(res2));
		res_string = String.valueOf(res2);
		return res_string;
	}

}
