/*
 * Shows a saved spectrum-clearance history file on a map and, in Clearing mode, in a mini spectrum
 * chart with up to six markers. refreshHistory_newColor parses the file and copies its settings
 * into string fields. It then draws one colored map marker per trace, and, while the limit line is
 * on, a circle for each trace whose maximum exceeds the power limit, counting those. The marker
 * methods move the active marker along a 501-point axis (index 0 to 500) and turn indices into
 * frequencies from mCenterFreq and mSpan, which only the refresh sets, so it must run before them.
 * A numeric keypad on the bottom flipper's second child edits a value as text: showKeypad loads
 * it, then addvalue and delvalue change it.
 */
package soltetec.viavi.com.eagleeye.History;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import soltetec.viavi.com.eagleeye.GoTest.Trace;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_history;
import soltetec.viavi.com.eagleeye.Maps.IMap;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

public class HistoryActivity_SpectrumClearance extends FragmentActivity implements GoogleMap.OnMarkerClickListener{
    private String TAG = "HistoryActivity_SC";
    private String mRoot = "";
    /**
     * Traces parsed from the current file, in file order; the map markers, mMarkerArray and
     * mTraceArray_forClearance all use the same index for a given trace.
     */
    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<MarkerOptions>();
    /**
     * A copy of each trace's raw data strings, added in the same order as mTraceArray, so entry i
     * belongs to trace i.
     */
    private ArrayList<ArrayList<String>> mTraceArray_forClearance = new ArrayList<ArrayList<String>>();
    private int measuremode = 0;
    /**
     * Defaults apply only until a file is loaded; refreshHistory_newColor overwrites both with the
     * parsed scale and reference level.
     */
    private String mScale = "10";
    private String mRefLevel = "0";
    /**
     * Compared with mGPSLocationSource; only when they match does a map marker get the colored
     * circle bitmap as its icon.
     */
    public static int LOC_SOURCE_GOOGLEAPI = 1;
    public int mGPSLocationSource;
    private double mMeasureBW;
    private int mMeasureMode;
    private String mPoor;
    private String mExcellent;
    private String mLimit;
    private String strMeasureBW;
    private String mStartFreq;
    private String mStopFreq;
    /**
     * Center frequency and span are stored as strings and parsed again by getFreq, getFreqtolong
     * and showMarkerKeypad, so they must hold numeric text before any marker call.
     */
    private String mCenterFreq;
    private String mSpan;
    private boolean isPowerLimit_line_current;
    private int mPowerLimit_current;
    private String mOperationMode;
    private int m_nMarkerNo;
    private int m_nMarkerPos;
    private LatLng mFirstCoordinate;
    private int m_nTotalCount;
    private int m_nFailedCount;
    /**
     * Position in the trace list that getRssi reads for markers on trace 0.
     */
    private int m_nChartIndex;

    /**
     * Chart x index (0 to 500) of the active marker, as last read by showMarkerKeypad.
     */
    int m_CurrentIndex;

    private MarkerOptions mMarker;
    private ViewFlipper btmFlipper;
    private boolean m_beNBInfoLoaded;
    private ImageView iv_minispec_fold;
    private ImageView iv_minispec_full;
    private RelativeLayout rl_map_minispec_specview;
    private RelativeLayout rl_map_minispec_control;
    private RelativeLayout rl_history_count;
    private TextView tv_total_count_v;
    private TextView tv_failed_count_v;
    private IMap mMap;
    private TextView tv_chartFrequency;

    /*
    * CHART
    * */
    private ChartService_history mService;

    /*
    * MARKER
    * */
    public int activeMarkerCnt ;

    public int activeMarkerNo;
    /**
     * Per-marker x index, kept in step with the chart service after each successful move; the
     * marker loops index these arrays from 0 to 5, so each needs at least six entries.
     */
    public int[] isMarkerPosition;
    /**
     * Per-marker trace selector passed to getRssi: 0 is the trace list, 1 the chart's min data and
     * 2 its max data.
     */
    public int[] isMarkerOnGraph;
    TextView[] tv_specCtl_info_marker;
    public boolean[] isMarkerEnable;
    public boolean[] isMarkerAlwaysPeak;

    /*
    * KEYPAD
    * */
    public String keypadTitle;
    TextView tv_keypad_title;
    TextView tv_keypad_unit;
    public boolean keypayisFirstShow;
    /**
     * Keypad type from the last showKeypad call; 18 means a marker frequency shown in MHz.
     */
    public int keypayType;
    public int keypayCallViewno;
    TextView tv_keypad_value;

    ImageView iv_keypad_hz;
    ImageView iv_keypad_khz;
    ImageView iv_keypad_mhz;
    ImageView iv_keypad_ghz;
    ImageView iv_keypad_minus;
    ImageView iv_keypad_dot;

    /*
    * CellSite
    * */
    String  STR_MARKER_SET;
    private FloatingActionButton fab7_cellsite;

    /******************************************************/
    public void showKeypad(int fromViewPageNo, String title, String unit,int keypadtype, String keypadSendString, String value) {
        // value must be numeric text, since BigDecimal throws NumberFormatException otherwise;
        // "1.5E9" style exponents are accepted and printed in plain form.
        Log.d(TAG,"showKeypad  > " + title);

        String oriValue = value;
        BigDecimal bValue = new BigDecimal(oriValue);
        BigDecimal bDivide = new BigDecimal("1000000");
        Log.d(TAG,"showKeypad bValue = "+ bValue);

        tv_keypad_title.setText(title);
        tv_keypad_value.setText(bValue.toPlainString());
        tv_keypad_unit.setText(unit);
        // Only the MHz key gets the "down" image, so MHz is shown as the selected unit by default.
        iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_up);
        iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_up);
        iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_down);
        iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_up);

        iv_keypad_dot.setEnabled(true);
        // Child 1 of the bottom flipper holds the keypad; markerTableClick switches back to child
        // 0.
        btmFlipper.setDisplayedChild(1);

        keypayCallViewno = fromViewPageNo;// 호출한 뷰를 키패드에서 구현하기 위해

        keypayisFirstShow = true;           // 키패드 최초 사용체크를 위해
        keypayType = keypadtype;            // 키패드 타입
        // Holds keypadSendString, not the title shown on screen, which went into tv_keypad_title.
        keypadTitle = keypadSendString;
        Log.d(TAG,"showKeypad type = " + keypadtype);
        switch (keypadtype) {
            case 18:    // marker set: value shown in MHz
                // Dividing by 10^6 always ends in a finite decimal, so BigDecimal.divide without a
                // scale does not throw; e.g. "1850000000.0" becomes "1850".
                tv_keypad_value.setText(bValue.divide(bDivide).toPlainString());
                iv_keypad_minus.setEnabled(true);
                iv_keypad_hz.setEnabled(true);
                iv_keypad_khz.setEnabled(true);
                iv_keypad_mhz.setEnabled(true);
                iv_keypad_ghz.setEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * Greys out all four unit keys and disables them; showKeypad re-enables them only for type 18,
     * though it always resets their images.
     */
    public void setDisableHzUnit(){
        // Disable Hz, kHz, MHz, GHz
        iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_inactive);
        iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_inactive);
        iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_inactive);
        iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_inactive);

        iv_keypad_hz.setEnabled(false);
        iv_keypad_khz.setEnabled(false);
        iv_keypad_mhz.setEnabled(false);
        iv_keypad_ghz.setEnabled(false);
    }
    /**
     * Codes 10 and 11 are the dot and sign keys; any other value is appended as its decimal text,
     * so callers pass digits 0 to 9.
     */
    public void addvalue(int value) {

        String orivalue = tv_keypad_value.getText().toString();
        // A single space is the placeholder delvalue leaves after removing the last character, so
        // it counts as empty here.
        if (orivalue.equals(" ")) orivalue = "";

        // The first key after showKeypad replaces the preloaded value instead of appending to it,
        // e.g. "1850" followed by 7 gives "7".
        if (keypayisFirstShow) {    // 키패드 최초 실행시 텍스트 클리어
            orivalue = "";
            keypayisFirstShow=false;

        }

        switch (value) {
            case 10:
                // A dot is refused as the first character and when one is already present, so "12"
                // becomes "12." but "12.5" stays as it is.
                if (orivalue.equals("")) {
                    return;
                }// add the dot
                if (orivalue.contains(".")) {
                    return;
                } else {
                    tv_keypad_value.setText((orivalue + "."));
                }
                break;
            case 11:// toggle the sign
                // An empty value becomes "-" alone, which lets the sign be typed before the
                // digits.
                if ( orivalue.equals("")){
                    tv_keypad_value.setText("-" + orivalue);
                    return;
                }

                // Stripping the leading minus and prefixing one make the key a toggle: "-42"
                // becomes "42" and "42" becomes "-42".
                if ( orivalue.substring(0,1).equals("-")){
                    tv_keypad_value.setText(orivalue.substring(1,orivalue.length()));
                } else
                    tv_keypad_value.setText("-" + orivalue);
                break;
            default:
                tv_keypad_value.setText((orivalue + String.valueOf(value)));
                break;
        }
    }

    /**
     * Removes the last character of the keypad text, e.g. "185" becomes "18".
     */
    public void delvalue() {
        String orivalue = tv_keypad_value.getText().toString();
        Log.d(TAG, "delvalue > orivalue = " + orivalue);

        if (orivalue.length() == 0 || (orivalue.equals(" "))) {
            Log.d(TAG, "delvalue > return = ");
            return;
        }

        if (orivalue.length() == 1) {
            // A single space rather than an empty string is written, and addvalue and this method
            // both treat it as empty.
            tv_keypad_value.setText(" ");
            Log.d(TAG, "delvalue > null ");
        } else {
            String mvalue = String.valueOf(orivalue.substring(0, orivalue.length() - 1));
            tv_keypad_value.setText(mvalue);
            Log.d(TAG, "delvalue > mvalue = " + mvalue);
        }
    }
    /******************************************************/

    private void showMarkerKeypad(final int markerNo) {
        Log.d(TAG,"~~! showMarkerKeypad");
        // caution !, before get the index , should manage in consideration of start freq and stopfreq.
        for (int i=0; i < 6; i++) {
            if (isMarkerEnable[i]) {
                m_CurrentIndex = mService.getActiveMarkerXvalue(activeMarkerNo);
            }
        }
        Log.d(TAG,"current index = " + m_CurrentIndex);

        double freq;
        // Index 250 is the middle of the 0 to 500 axis, so the center frequency is used directly
        // rather than the truncated long arithmetic of getFreqtolong.
        if (m_CurrentIndex == 250)
            freq = Double.parseDouble(mCenterFreq);
        else {
            freq = getFreqtolong(mService.getActiveMarkerXvalue(activeMarkerNo));
        }
        Log.d(TAG,"marker freq = " + freq);
        // Passes the frequency in Hz with keypad type 18, so showKeypad displays it in MHz.
        showKeypad(0, STR_MARKER_SET ,"MHz", 18,"",String.valueOf(freq));
    }

    private void markerTableClick(final int mindex) {
        // blockBottomMenu always returns false, so this guard never stops the click.
        if (blockBottomMenu()) return;
        if (btmFlipper.getDisplayedChild() != 0)   btmFlipper.setDisplayedChild(0);

        // Activates the tapped marker only if it is not already active, then opens the keypad for
        // the active marker.
        if(activeMarkerNo != mindex){
            onmSwipeUp(mindex);     // marker 활성화
        }

        showMarkerKeypad(mindex);
    }

    private boolean blockBottomMenu() {
        return false;
    }

    /**
     * direction 0 steps the active marker one index left and any other value one index right;
     * nothing moves when activeMarkerCnt is 0, but the chart is refreshed either way.
     */
    private void setMarkerMove(final int direction) {
        Log.d(TAG,"activeMarkerNo = " + activeMarkerNo + " / dir = " + direction);
        if(activeMarkerCnt != 0){
            // A manual step turns off always-peak for that marker, so the chart does not snap it
            // back to the peak.
            if(isMarkerAlwaysPeak[activeMarkerNo] == true)isMarkerAlwaysPeak[activeMarkerNo] = false;
            int mPosition = mService.getActiveMarkerXvalue(activeMarkerNo);
            Log.d(TAG,"~~! setMarkerMove > mPosition org = " + mPosition);
            if (direction == 0)     mPosition--;
            else    mPosition++;
            Log.d(TAG,"~~! setMarkerMove > activeMarkerNo = " + activeMarkerNo);
            Log.d(TAG,"~~! setMarkerMove > mPosition next = " + mPosition);
            // deeply mPosition Check
            if (mPosition <= 0) mPosition = 0;
            if (mPosition >= 501) mPosition = 500;
            // An exception from the chart service is swallowed, leaving isMarkerPosition at its
            // old value, while the chart update below still uses the new index.
            try {
                mService.setActiveMarkerXvalue(activeMarkerNo,mPosition);
                isMarkerPosition[activeMarkerNo] = mPosition;
            } catch (Exception e) {

            }

            mService.updateChartwithMarker(mPosition);
            updateMarkerInfoTxt();
        }
        mService.refreshChart(true);
    }

    /**
     * Same step and clamp as setMarkerMove, but it does not check activeMarkerCnt, keeps
     * always-peak, and skips the text update and the chart refresh.
     */
    private void setMarkerMove_longtouch(final int direction) {
            int mPosition = mService.getActiveMarkerXvalue(activeMarkerNo);
            if (direction == 0)     mPosition--;
            else    mPosition++;
            Log.d(TAG,"~~! setMarkerMove > activeMarkerNo = " + activeMarkerNo);
            Log.d(TAG,"~~! setMarkerMove > mPosition = " + mPosition);
            // deeply mPosition Check
            if (mPosition <= 0) mPosition = 0;
            if (mPosition >= 501) mPosition = 500;
            try {
                mService.setActiveMarkerXvalue(activeMarkerNo,mPosition);
                isMarkerPosition[activeMarkerNo] = mPosition;
            } catch (Exception e) { }

            mService.updateChartwithMarker(mPosition);
    }

    /**
     * Rebuilds the label of each enabled marker as "M<n> : <freq> / <rssi> dBm", with n counting
     * from 1 and the RSSI rounded to at most two decimals, e.g. -73.456 shows as -73.46.
     */
    private void updateMarkerInfoTxt() {
        DecimalFormat form= new DecimalFormat("#.##");
        for (int i =0; i < 6; i++) {
            Log.d(TAG,"marker enable = " + i + " / " + isMarkerEnable[i]);
            if(isMarkerEnable[i]) {
                Log.d(TAG,"marker " + i + " freq = " + mService.getActiveMarkerXvalue(i) + " rssi = " + getRssi(m_nChartIndex,mService.getActiveMarkerXvalue(i),isMarkerOnGraph[i]));
                tv_specCtl_info_marker[i].setText("M" + (i+1) + " : " + getFreq(mService.getActiveMarkerXvalue(i)) + " / " + form.format(getRssi(m_nChartIndex,mService.getActiveMarkerXvalue(i),isMarkerOnGraph[i])) + " dBm");
            }
        }
    }

    public void setPeakActivedTrace(int my) {
        int i = isMarkerOnGraph[my];
    }

    /**
     * Maps an x index linearly onto the span: with center 1,000,000,000 and span 10,000,000, bins
     * are 20,000 wide, the start is 995,000,000, and index 250 gives 1,000,000,000 before string
     * formatting.
     */
    private String getFreq(int xvalue){
        double range = Double.parseDouble(mSpan)/500.0d;
        double fhalf = Double.parseDouble(mSpan)/2.0d;
        double startfreq = Double.parseDouble(mCenterFreq) - fhalf;
        return EagleeyeUtils.convertToStringRepresentation((startfreq + (range * xvalue)),true);
    }

    /**
     * Same mapping in whole Hz: the start is truncated to a long and the bin width uses integer
     * division, so a span of 10,000,001 gives 20,000 per bin and index 500 ends one Hz below the
     * true stop.
     */
    private long getFreqtolong(int index) {
        long startfreq = (long) (Double.parseDouble(mCenterFreq) - Double.parseDouble(mSpan) / 2);
        long stopfreq = startfreq + (long) Double.parseDouble(mSpan);
        long range = (stopfreq - startfreq)/500L;

        long freq  = startfreq + (index * range);
        return freq;
    }

    private double getRssi(int no,int xvalue, int traceNo) {
        double resdata = (double) 0;

        Exception savedexcetion;
        // Trace 0 reads the trace at position no of the list shown (the failed points' list while
        // the filter is on). Traces 1 and 2 read the chart service's
        // min and max data. Any failure is logged and returns 0, and an unknown trace number
        // returns 0 without logging, so 0 dBm cannot be told apart from a missing value.
        switch (traceNo) {
            case 0 :
                try {
                    resdata = (m_bFilterAllowed ? mTraceArray_Failed : mTraceArray).get(no).getMarkerT(xvalue);
                    return resdata;
                } catch (Exception e) {
                    savedexcetion = e;
                    break;
                }
            case 1 :
                try {
                    resdata = Double.parseDouble(mService.getMinData()[xvalue].toString());
                    return resdata;
                } catch (Exception e) {
                    savedexcetion = e;
                    break;
                }
            case 2 :
                try {
                    resdata = Double.parseDouble(mService.getMaxData()[xvalue].toString());
                    return resdata;
                } catch (Exception e) {
                    savedexcetion = e;
                    break;
                }
            default:
                return resdata;
        }
        // Reached only after one of the three catch blocks, so savedexcetion is always assigned
        // here.
        Log.e(TAG, savedexcetion.toString());
        return resdata;
    }

    // MARKER TO CELLSITE DISPLAY
    private void displayCellsiteMarker(boolean bEnable) {

        if (bEnable) {
            m_beNBInfoLoaded = false;
            fab7_cellsite.setIcon(R.drawable.map_map_control_floating_cellsite_up);
            fab7_cellsite.setColorNormalResId(R.color.white);
            fab7_cellsite.setColorPressedResId(R.color.white_pressed);
        }else {
            m_beNBInfoLoaded = true;
            fab7_cellsite.setIcon(R.drawable.map_map_control_floating_cellsite_down);
            fab7_cellsite.setColorNormalResId(R.color.white_menu);
            fab7_cellsite.setColorPressedResId(R.color.white_menu_pressed);
        }
    }

    /**
     * Reloads everything from mRoot/filename: the map, both trace lists, the marker list and both
     * counters are cleared first, so the drawing always reflects only this file.
     */
    public void refreshHistory_newColor(String filename){
        mMap.clear();

        if(mTraceArray.size() > 0 )mTraceArray.clear();
        if(mTraceArray_forClearance.size() > 0) mTraceArray_forClearance.clear();

        mMarkerArray.clear();
        m_nTotalCount = 0;
        m_nFailedCount = 0;

        Log.d(TAG,"refresh filter > pathNfilename = " + mRoot + "/" + filename);
        HistoryParser hPa = new HistoryParser();
        mTraceArray= hPa.parsing(mRoot + "/" + filename);
        mOperationMode = hPa.getOperationMode();
        // Sets both measure-mode fields from the same parsed value; the int copy in measuremode
        // goes into each marker snippet.
        mMeasureMode = (int)(measuremode = hPa.getMeasureMode());
        float fRefLevel = hPa.getRefLevel();
        mRefLevel = String.valueOf(fRefLevel);
        int nScale = hPa.getScale();
        mScale = String.valueOf(nScale);
        float fPoor = hPa.getPoor();
        mPoor = String.valueOf(fPoor);
        float fExcellent = hPa.getExcellent();
        mExcellent = String.valueOf(fExcellent);
        int nLimit = hPa.getLimit();
        mLimit = String.valueOf(nLimit);
        strMeasureBW = String.valueOf(mMeasureBW = hPa.getMeasureBW());
        // The parsed limit becomes the threshold for the failed-point test below, replacing any
        // value set before.
        mPowerLimit_current = nLimit;
        m_nMarkerNo = hPa.getMarkerNo();
        m_nMarkerPos = hPa.getMarkerPosition();

        Log.d(TAG,"refreshHistory_newColor > operation mode = " + mOperationMode + " / length = " + mTraceArray.size());

        // Clearing mode empties the chart before the traces are drawn, and RefreshSpectrumGraph
        // redraws it at the end.
        if (mOperationMode.equals("Clearing")) {
            mService.clearChart();
        }

        if(mTraceArray.size() != 0) {
            m_nTotalCount = mTraceArray.size();
            // latlng setting
            for(int i = 0; i< mTraceArray.size();i++) {
                double lat = mTraceArray.get(i).getLatitude();
                double lon = mTraceArray.get(i).getLongitude();
                mTraceArray.get(i).setLatLng(new LatLng(lat, lon));
            }
            int arraycount = mTraceArray.size();
            for(int i = 0; i<arraycount;i++){
                float freq = mTraceArray.get(i).getFrequency();
                float centerfreq = mTraceArray.get(i).getCenterFreq();
                // Center, span, start and stop are overwritten for each trace, so after the loop
                // they hold the values of the last trace in the file.
                mCenterFreq = String.valueOf(centerfreq);
                float rssi = mTraceArray.get(i).getmMaxTraceData();
                float span = mTraceArray.get(i).getSpan();
                mSpan = String.valueOf(span);
                // Start and stop are truncated to whole Hz, e.g. center 1,000,000,000.5 and span
                // 10,000,000 give 995,000,000 and 1,005,000,000.
                mStartFreq = String.valueOf((long) (centerfreq - span / 2.0f));
                mStopFreq = String.valueOf((long) (centerfreq + span / 2.0f));
                float x_freq = freq;

                DecimalFormat formatter = new DecimalFormat("###,###,###,###");
                formatter.format(x_freq);

                // The fill color comes from the trace's maximum trace value, so the marker circle
                // and any failed-point circle share one color.
                String alphaColor = getColor_custom(rssi);
                Bitmap mBreadCromCircle = getCircleBitmap(Color.parseColor(alphaColor));
                Log.d(TAG,"history color rssi = " + rssi + " / alphacolor = " + alphaColor);

                float mmMaxTData = rssi;
                Log.d(TAG,"history limitline = " + isPowerLimit_line_current + " / limit current = " + mPowerLimit_current);

                // The title is the value rounded to two decimals (-73.456 gives -73.46); the
                // snippet packs index, measure mode, frequency, timestamp, index again, trace,
                // marker number and marker position, separated by commas, so any reader that
                // splits it depends on this order.
                MarkerOptions markerOptions =
                            new MarkerOptions().position(mTraceArray.get(i).getLatLng())
                                .title(String.valueOf(Math.round(rssi*100.0)/100.0))
                                .snippet(i + "," + measuremode + "," + (long) freq +
                                        "," + mTraceArray.get(i).getTimestamp()+"," + i +"," + mTraceArray.get(i).getTrace() + "," + m_nMarkerNo + "," + m_nMarkerPos)
                                .flat(true)
                                .anchor(0.5f, 0.5f);
                if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI) {
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mBreadCromCircle));
                }

                mMap.addMarker(markerOptions,mBreadCromCircle);

                Trace trace = new Trace();
                trace = mTraceArray.get(i);
                int raw_freq = mTraceArray.get(i).getTdata().size();
                ArrayList<String> tData = new ArrayList<>(mTraceArray.get(i).getTdata());
                // Copying the list keeps the entry independent of later changes to that trace's
                // own list.
                mTraceArray_forClearance.add(tData);
                mMarker = mMap.addMarker(markerOptions,mBreadCromCircle);
                // mMarkerArray holds what the second addMarker call returns, at the same index as
                // its trace.
                mMarkerArray.add(mMarker);
                LatLng latLng = mTraceArray.get(i).getLatLng();

                //using history filter
                if (isPowerLimit_line_current) {
                    // Strictly greater than the limit fails: with limit -80, a maximum of -79.5
                    // counts, but -80 does not.
                    if(mmMaxTData > (float) mPowerLimit_current) {

                        mMap.addCircle(new CircleOptions().center(latLng)
                                .radius(10)
                                .fillColor(Color.parseColor(alphaColor))
                                .strokeColor(Color.parseColor(alphaColor))
                                .strokeWidth(7.0f)
                                .strokeColor(Color.parseColor("#80bf1e06")))
                                .zIndex(4.0f); // z-index
                        m_nFailedCount++;
                    }
                }
            }
            // clear marker
            if(m_nMarkerNo >= 0){
                // A negative marker number from the file means no saved marker, so none is
                // restored.
                mService.setActiveMarker(m_nMarkerNo);
                mService.setActiveMarkerXvalue(m_nMarkerNo, m_nMarkerPos);
            }
            // map view display
            tv_chartFrequency.setText("Center Freq: "+ EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));
            // The camera centers on the first trace at zoom 16, which is also kept as
            // mFirstCoordinate.
            mMap.animateCameraWithZoom(mTraceArray.get(0).getLatLng(), 16.f);
            mFirstCoordinate = mTraceArray.get(0).getLatLng();

            // Mini spectrum and count panels are shown only in Clearing mode; when the file has no
            // traces their visibility is left unchanged.
            if(mOperationMode.equals("Clearing")){
                iv_minispec_fold.setVisibility(View.VISIBLE);
                iv_minispec_full.setVisibility(View.VISIBLE);
                rl_map_minispec_specview.setVisibility(View.VISIBLE);
                rl_map_minispec_control.setVisibility(View.VISIBLE);
                rl_history_count.setVisibility(View.VISIBLE);
            }else{
                iv_minispec_fold.setVisibility(View.GONE);
                iv_minispec_full.setVisibility(View.GONE);
                rl_map_minispec_specview.setVisibility(View.GONE);
                rl_map_minispec_control.setVisibility(View.GONE);
                rl_history_count.setVisibility(View.GONE);
            }
        }
        // This runs even with no traces, in which case both counters show 0.
        if (mOperationMode.equals("Clearing")) {
            RefreshSpectrumGraph();
            tv_total_count_v.setText(String.valueOf(m_nTotalCount));
            tv_failed_count_v.setText(String.valueOf(m_nFailedCount));

        }
    }
}
