package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import java.text.NumberFormat;
import soltetec.viavi.com.eagleeye.common.GoTest.ColorBar;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Spectrogram.SpectroSurfaceMini;
import soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup.SpectrumSetupData;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_rssi;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum;

/**
 * Hosts the spectrum chart, the rssi chart, the mini spectrogram and the bottom info strip. The
 * instrument setup is mirrored in string fields.
 */
public class MapsActivity extends FragmentActivity  implements
GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener,
LocationListener {
	
    private ChartService_spectrum mSpectrumChartService;
    private ChartService_rssi 	mService_rssi;
    private boolean mStatusFullSpec = false;
    private boolean mStatusRewindMode = false ;
    private boolean mStatusRetrying = false ;
    private boolean mStatusHold =false ;
    private boolean mIsTagsMode = false ;
    private boolean mStatusSpectroFull = false ;
    /**
     * Power limit for the rssi limit line, using the same units as the ref level.
     */
    private int mPowerLimit_current = -50 ;

	private int mSweepMode = 0;		//store current Sweep mode
    
	private int mSpectrumGraphTheme = 0;
	
	private int mMeasureMode = 0;
	
	private int mMarker_activeNo = 0;
	private int mMarker_xPos = 0 ;
	private int mMarker_traceNo = 0 ;
	
	/**
	 * 250 is the middle of the 500 x steps used to turn a position into a frequency.
	 */
	private int mTrackingPos = 250 ;

	private float mMeasureBW = 1;

	private String mOperationMode = "";
	/**
	 * Frequencies, span and bandwidths are Hz values kept as strings and parsed where used.
	 */
	private String mCenterFreq = "2020000000";
    private String mStartFreq = "2020000000";
    private String mStopFreq = "2020000000";
    private String mSpan = "20000";
    private String mRBW = "100000";
    private String mVBW = "100000";
    private String mRefLevel = "0";
    private String mScale = "10";
    private String mPreamp ="On";
    private String mAtten = "0";
    private String mAttenMode = "Auto";
    private String mExtOff = "0";
    private String mExtOffMode = "On";
    private String mRBWMode = "Auto";
    private String mVBWMode = "Auto";
    private String mVBWRBW = "1";
    private String mAverage = "1";
    private String mHold = "0";
    private String mGatedSweepMode = "1";
    
    private String mTAGS_Technology = "";
    private String mTAGS_SSBFrequency = "";
    private String mTAGS_GSCN = "";
    private String mTAGSSyncStatus = "";
    
    private String mSweepTimeMode = "Normal";
    
    
    private String mMarker_freq = "";
    
    private SpectrumSetupData mSetupData = new SpectrumSetupData();
    
    
    private RelativeLayout mMainCurveLayout ;
    private RelativeLayout mbottomCurveLayout ;
    
	private RelativeLayout rl_bottom_startfreq;
	private RelativeLayout rl_bottom_centerfreq;
	private RelativeLayout rl_bottom_stopfreq;
	private RelativeLayout rl_bottom_span;
	private RelativeLayout rl_bottom_rbw;
	private RelativeLayout rl_bottom_atten;
	private RelativeLayout rl_bottom_preamp;
	private RelativeLayout rl_bottom_preamp2;
	
	private RelativeLayout rl_fullspec_info_marker ;
	
	private TextView tv_bottomInfo_span_v ;
	private TextView tv_bottomInfo_freq_v ;
	
	private TextView tv_bottomInfo_rbw_v ;
	private TextView tv_bottomInfo_vbw_v ;
	private TextView tv_bottomInfo_preamp_v ;
	private TextView tv_bottomInfo_atten_v ;
	private SpectroSurfaceMini SpectroMiniSurfaceView ;
	
	private TextView tv_bottomInfo_ssbfrequency ;
	private TextView tv_bottomInfo_gscn ;
	private TextView tv_bottomInfo_ssbfrequency_v ;
	private TextView tv_bottomInfo_gscn_v ;
	
    private TextView tv_chartFrequency ;
    private TextView tv_fullspec_info_marker ;
    
    private TextView tv_chartStart   ;
	private TextView tv_chartCenter  ;
	private TextView tv_chartStop  ;
	private TextView tv_chartSpan  ;
	private TextView tv_chartRbw  ;
	private TextView tv_chartAtten  ;
	private TextView tv_chartPreamp  ;
	private TextView tv_chartPreamp2 ;
	
	
	private TextView tv_chartStart_v   ;
	private TextView tv_chartCenter_v  ;
	private TextView tv_chartStop_v  ;
	private TextView tv_chartSpan_v  ;
	private TextView tv_chartRbw_v  ;
	private TextView tv_chartAtten_v  ;
	private TextView tv_chartPreamp_v  ;
	private TextView tv_chartPreamp2_v ;
	

	
    private ColorBar cb ;

	
    
    private void applySpectrumGraphTheme() {
    	
    	// Theme 0 is dark. Every other value is light, while the chart service receives the raw
    	// value.
    	int theme = mSpectrumGraphTheme ;
    	boolean isDark = false ;
    	if ( theme == 0)
    	{
    		isDark = true;
    	}
    	
    	Log.d("eagleeye.ona800.GoTest.MapsActivity","graph theme = " + mSpectrumGraphTheme ) ;
    	
    	int backgroundColor_new = Color.WHITE ;
    	int subShadeColor_new = Color.WHITE ;
    	int objectColor = Color.BLACK ;
    	
    	if ( isDark )
    	{
    		backgroundColor_new = Color.BLACK ;
    		subShadeColor_new = Color.DKGRAY ;
        	objectColor = Color.WHITE ;
    	}
    	
    	mMainCurveLayout.setBackgroundColor(backgroundColor_new);
    	mbottomCurveLayout.setBackgroundColor(backgroundColor_new);
    	
    	rl_bottom_startfreq.setBackgroundColor(subShadeColor_new);
    	rl_bottom_centerfreq.setBackgroundColor(subShadeColor_new);
    	rl_bottom_stopfreq.setBackgroundColor(subShadeColor_new);
    	rl_bottom_span.setBackgroundColor(subShadeColor_new);
    	rl_bottom_rbw.setBackgroundColor(subShadeColor_new);
    	rl_bottom_atten.setBackgroundColor(subShadeColor_new);
    	rl_bottom_preamp.setBackgroundColor(subShadeColor_new);
    	rl_bottom_preamp2.setBackgroundColor(subShadeColor_new);
    	
    	tv_chartFrequency.setTextColor(objectColor);
    	tv_fullspec_info_marker.setTextColor(objectColor);
    	
    	
    	tv_chartStart.setTextColor(objectColor);
    	tv_chartCenter.setTextColor(objectColor);
    	tv_chartStop.setTextColor(objectColor);
    	tv_chartSpan.setTextColor(objectColor);
    	tv_chartRbw.setTextColor(objectColor);
    	tv_chartAtten.setTextColor(objectColor);
    	tv_chartPreamp.setTextColor(objectColor);
    	tv_chartPreamp2.setTextColor(objectColor);
    	
    	tv_chartStart_v.setTextColor(objectColor);
    	tv_chartCenter_v.setTextColor(objectColor);
    	tv_chartStop_v.setTextColor(objectColor);
    	tv_chartSpan_v.setTextColor(objectColor);
    	tv_chartRbw_v.setTextColor(objectColor);
    	tv_chartAtten_v.setTextColor(objectColor);
    	tv_chartPreamp_v.setTextColor(objectColor);
    	tv_chartPreamp2_v.setTextColor(objectColor);
    	
    	mSpectrumChartService.set_theme(mSpectrumGraphTheme);
    	
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    	Log.d("eagleeye.ona800.GoTest.MapsActivity","activity result, request = " + requestCode + ", result = " + resultCode) ;
    	
    	mStatusRetrying = false ;
    	// Only request 0 with result 2 carries marker extras. Every other result only clears the
    	// retrying flag above.
    	if ( requestCode == 0 && resultCode == 2)  // marker
    	{
    		mMarker_activeNo = intent.getIntExtra("activemarker", 0);
    		mMarker_traceNo = intent.getIntExtra("markertrace", 0);
    		mMarker_xPos = intent.getIntExtra("markerxvalue", 0);
    		mTrackingPos = intent.getIntExtra("trackingpos", 250);
    		
    		// The marker frequency is start + span / 500 * x, so the chart has 500 x steps across
    		// the span. For example, start 2020000000 and span 20000 give 40 Hz per step, and x
    		// 250 gives 2020010000.
    		double marker_freq = Long.parseLong(mStartFreq) ;
    		double span = Long.parseLong(mSpan) ;
			double hz = span / 500 ;
			
    		double hz_marker_freq = hz * mMarker_xPos;
    				
    		marker_freq += hz_marker_freq ;
			// String.valueOf on a double of this size gives exponent notation, for example
			// "2.02001E9", not a plain digit string.
			mMarker_freq = String.valueOf(marker_freq) ;
			
    		
    		Log.d("eagleeye.ona800.GoTest.MapsActivity","active marker = " + mMarker_activeNo + ", marker trace = " + mMarker_traceNo + ", marker x = " + mMarker_xPos + ", tracking pos = " + mTrackingPos 
    				+ ", start freq = " + (double) Long.parseLong(mStartFreq) + ", marker freq = " + mMarker_freq + ", tracking freq = " + (Long.parseLong(mStartFreq) + hz * mTrackingPos ));
    		
    		if ( mMarker_activeNo > 0 )
    		{
            	mSpectrumChartService.setActiveMarker(mMarker_activeNo);  // set active marker...
            	mSpectrumChartService.setIsActivedMarkerTraceNo(mMarker_traceNo);
            	mSpectrumChartService.setActiveMarkerXvalue(mMarker_activeNo, mMarker_xPos );
            	mSpectrumChartService.setTrackingPos(mTrackingPos);
            	
            	
            	if ( mStatusFullSpec )
            		rl_fullspec_info_marker.setVisibility(View.VISIBLE);
            	
            	
            	updateMarkerInfoTxt();
            	
    		}
    		else
    		{
            	mSpectrumChartService.setTrackingPos(mTrackingPos);
            	
            	mSpectrumChartService.setActiveMarker(0);
            	// With no active marker, marker 1 is parked at x 250, the middle of the 500 steps,
            	// which matches the default tracking position.
            	mSpectrumChartService.setActiveMarkerXvalue(1, 250 );
    			
    			rl_fullspec_info_marker.setVisibility(View.GONE);
            	
    		}
			
    		
    	}
    }
    
    
    private void refreshSpectrumSetupData ()
    {
        // Only the centre frequency is trimmed. The other values are stored as the setup returns
        // them.
        mCenterFreq = mSetupData.getLiCenterFreq().trim();
        mStartFreq = mSetupData.getLiStartFreq();
        mStopFreq = mSetupData.getLiStopFreq();
        mSpan = mSetupData.getLiSpan();
        mScale = mSetupData.getnScaleDiv();
        mRefLevel = mSetupData.getfRefLevel();
        mAtten = mSetupData.getnAttenuation();
        mAttenMode = mSetupData.getnAttenuationMode();
        mPreamp =mSetupData.getnPreampMode();
        mExtOff = mSetupData.getfExternalOffset();
        mExtOffMode = mSetupData.getnExternalOffsetMode();
        mHold = mSetupData.getnHold(); 
        mGatedSweepMode = mSetupData.getnGatedSweepMode();
        mRBW = mSetupData.getnRBW();
        mVBW = mSetupData.getnVBW();
        mRBWMode = mSetupData.getnRBWMode();
        mVBWMode = mSetupData.getnVBWMode();
        mVBWRBW = mSetupData.getnVBWRBW();
        mAverage = mSetupData.getnAverage();

        // sweep time mode sync
        mSweepTimeMode = mSetupData.getnSweepMode();
        // Only "Normal" and "Fast" map to a sweep mode. Any other value leaves mSweepMode
        // unchanged.
        if ( "Normal".equals( mSweepTimeMode   )  )  {
			mSweepMode = 0;
        }else  if ( "Fast".equals( mSweepTimeMode ) ){
        	 mSweepMode = 1 ;
        }
        
        Log.d("eagleeye.ona800.GoTest.MapsActivity","setup refreshed, scale = " + mScale + ", sweep time = " + mSweepTimeMode) ;

       
    }
    
    
    private void refreshBottomInfo(SpectrumSetupData setup) {
    	
    	mRefLevel = setup.getfRefLevel();
        mScale = setup.getnScaleDiv();
        
        mAtten = setup.getnAttenuation();
        mPreamp =setup.getnPreampMode();
        
        mRBW = setup.getnRBW();
        mVBW = setup.getnVBW();
        mVBWRBW = setup.getnVBWRBW() ;
        mAverage = setup.getnAverage();
        
        mCenterFreq = setup.getLiCenterFreq();
        mStartFreq = setup.getLiStartFreq();
        mStopFreq = setup.getLiStopFreq();
        
        mSpan = setup.getLiSpan();
        
        if ( mIsTagsMode )
        {
        	mTAGS_Technology = setup.getTechMode() ;
        	mTAGS_SSBFrequency = setup.getSSBFrequency() ;
        	mTAGS_GSCN = setup.getGSCN() ;
        	
        	mTAGSSyncStatus = setup.getTAGSSyncStatus() ;
        	
        }
    	
    	// Everything below shares one try. The first parse failure logs and skips the remaining
    	// label and axis updates, so those keep their old values.
    	try {
    		
    		
    		tv_chartSpan_v.setText(freqText(mSpan));
        	tv_bottomInfo_span_v.setText(freqText(mSpan));
        	
        	tv_chartCenter_v.setText(freqText(mCenterFreq));
    		tv_bottomInfo_freq_v.setText(freqText(mCenterFreq));
    		refreshTrackingFreqLabel();
    		
    		tv_chartStart_v.setText(freqText(mStartFreq));
    		tv_chartStop_v.setText(freqText(mStopFreq));
    		
    		tv_chartAtten_v.setText(mAtten + " dB");
    		tv_bottomInfo_atten_v.setText(mAtten + " dB");
    		
    		if ( mIsTagsMode )
    		{
    			
    			// The SSB frequency and GSCN rows are shown only for NR and hidden for any other
    			// technology.
    			boolean isNR = mTAGS_Technology.equals("NR");
    			
    			int vis = View.GONE ;
    			if ( isNR )
    				vis = View.VISIBLE ;
    			
    			tv_bottomInfo_ssbfrequency.setVisibility(vis);
    			tv_bottomInfo_ssbfrequency_v.setVisibility(vis);
    			tv_bottomInfo_gscn.setVisibility(vis);
    			tv_bottomInfo_gscn_v.setVisibility(vis);
    			
    			
    			if (isNR) {
    				tv_bottomInfo_ssbfrequency_v.setText(freqText(mTAGS_SSBFrequency));
    				
    				// A GSCN of "-999" is shown as "---", and that replacement is kept in the
    				// field.
    				if (mTAGS_GSCN.equals("-999")) mTAGS_GSCN = "---";
    				tv_bottomInfo_gscn_v.setText(mTAGS_GSCN);
    				
    			}
    			
    			updateSyncStatus(mTAGSSyncStatus) ;
    			
    		}
    		
    		String preamp_v = null ;
    		// Both the raw "On"/"Off" form and the normalised "1"/"0" form are accepted. Any other
    		// value leaves the preamp labels unchanged.
    		if ( mPreamp.equals("1") || mPreamp.equals("On") )
    		{
    			preamp_v =  "On" ;
    		}
    		else if ( mPreamp.equals("0") || mPreamp.equals("Off") )
    		{
    			preamp_v =  "Off" ;
    		}
    		if ( preamp_v != null )
    		{
    			tv_chartPreamp_v.setText(preamp_v);
    			tv_bottomInfo_preamp_v.setText(preamp_v);
    		}
    		
    		
    		tv_bottomInfo_rbw_v.setText(freqText(mRBW));
    		String freq_vbw = freqText(mVBW) ;
    		
    		// VBW is shown as "--" only when both operation mode "0" and tags mode apply.
    		if ( mOperationMode.equals("0") && mIsTagsMode) {
    			freq_vbw = "--";
    		}
    		tv_bottomInfo_vbw_v.setText(freq_vbw);
    		tv_chartRbw_v.setText(freqText(mRBW));
    		
    		
    		
    				
    		// The y axis and colour scale are only refreshed when a ref level is present.
    		if ( mRefLevel != null )
    		{
    			// A non-integer scale throws here and is caught below. Only the stored string is
    			// clamped: above 20 it becomes 10 and below 1 it becomes 1.
    			int scale = Integer.parseInt(mScale);
    			
    			if ( scale > 20)
    			{
    				mScale = "10";
    			}
    			else if ( scale < 1 )
    			{
    				scale = 1;
    				mScale = String.valueOf(scale);
    			}
    			
    			mSpectrumChartService.setYAxis(Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
                
                
    			refreshColourScale() ;
    		}
        	
    	}catch (Exception e)
    	{
    		Log.e("eagleeye.ona800.GoTest.MapsActivity","could not refresh the bottom info strip",e) ;
    	}
    	
	}


    /**
     * Returns "---" for null or non-numeric input, so callers can pass setup strings without
     * checking them first.
     */
    private static String freqText(String hz) {
		if (hz != null && EagleeyeConvert.isNumericDouble(hz)) {
			return EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(hz), true);
		}
		return "---";
	}


    /**
     * Converts MHz to Hz without grouping separators, for example "2020.5" gives "2020500000". The
     * default NumberFormat keeps at most three fraction digits and uses the locale's decimal
     * separator. Non-numeric input throws.
     */
    private static String mhzText(String mhz) {
		NumberFormat format = NumberFormat.getInstance();
		format.setGroupingUsed(false);
		return format.format(Double.parseDouble(mhz) * 1_000_000d);
	}
   

    private void setSpectrumSetupData(SpectrumSetupData setup)
    {
    	// basic info
        mCenterFreq = setup.getLiCenterFreq();
        mStartFreq = setup.getLiStartFreq();
        mStopFreq = setup.getLiStopFreq();
        mSpan = setup.getLiSpan();
        mRBW = setup.getnRBW();
       mVBW = setup.getnVBW();
        
        mRefLevel = setup.getfRefLevel();
        mAtten = setup.getnAttenuation();
        
        
        mSweepTimeMode = setup.getnSweepMode();
        mGatedSweepMode = setup.getnGatedSweepMode();
        // Preamp is normalised to "1" or "0". Anything other than "On", including null, counts as
        // off.
        mPreamp = "On".equals(setup.getnPreampMode()) ? "1":"0" ;
        mStatusHold = "On".equals(setup.getnHold()) ;
        
        mHold = mStatusHold ? "1":"0" ;
        
        mScale = setup.getnScaleDiv();
        // isNumeric is checked first so parseInt never sees a non-numeric string. A scale of zero
        // or below falls back to 10, which keeps the y axis and colour scale from getting a zero
        // or negative division.
        if ( EagleeyeConvert.isNumeric(mScale) == false || Integer.parseInt(mScale) <=0)
        {
        	Log.d("eagleeye.ona800.GoTest.MapsActivity","unusable scale from the instrument = " + mScale + ", using = 10"  ) ;
        	mScale = "10" ;
        }
        
        
        // The ref level and span are parsed without a guard, so a non-numeric or null value throws
        // here and nothing below this line runs.
        float ref = Float.parseFloat(mRefLevel);
        float scale = Float.parseFloat(mScale);
        float span = Float.parseFloat(mSpan);
        
        
        mSpectrumChartService.setYAxis(ref, scale );
        mSpectrumChartService.setSpan(span);
        mSpectrumChartService.setHold(mStatusHold);
        
        applyMeasureMode();
        
        
        
        
        // limit line
        int color = cb.getColorCode(mPowerLimit_current, ref , scale) ;
    	mService_rssi.setLimitline( mPowerLimit_current , ref, scale, color);
        mService_rssi.setYAxis(ref, scale);
		

        refreshColourScale() ;
        
        
        String freq_atten = mAtten + " dB";
        String freq_preamp = mPreamp.equals("1") ? "On" : "Off";
        String freq_freq = freqText(mCenterFreq);
        String freq_span =freqText(mSpan);
        String freq_rbw = freqText(mRBW);
        
        tv_chartCenter_v.setText(freq_freq);
        tv_chartStart_v.setText(freqText(mStartFreq));
        tv_chartStop_v.setText(freqText(mStopFreq));
        tv_chartSpan_v.setText(freq_span);
        tv_chartRbw_v.setText(freq_rbw);
        tv_chartAtten_v.setText(freq_atten);
        tv_chartPreamp_v.setText(freq_preamp);
        
        // In rewind mode the tracking frequency label is left as it is.
        if ( mStatusRewindMode == false )
        	refreshTrackingFreqLabel();
        
        Log.d("eagleeye.ona800.GoTest.MapsActivity","measure bw = " + mMeasureBW + ", span = " + mSpan ) ;
        
        
        setChpBarWidth() ;
        
        tv_bottomInfo_freq_v.setText(freq_freq);
        tv_bottomInfo_span_v.setText(freq_span);
        tv_bottomInfo_rbw_v.setText(freq_rbw);
        
        tv_bottomInfo_vbw_v.setText(freqText(mVBW));
		
		tv_bottomInfo_preamp_v.setText(freq_preamp);
		tv_bottomInfo_atten_v.setText(freq_atten);
		
		
		// Gated sweep is applied only in operation mode "0", and it is active when the setup
		// reports mode "0".
		if ( mOperationMode.equals("0"))
		{
			Log.d("eagleeye.ona800.GoTest.MapsActivity","gated sweep mode = " + mGatedSweepMode) ;
			setGatedSweepActive(mGatedSweepMode.equals("0")) ;
			
		}
		
		// The setup is stored last. If any parse above throws, mSetupData keeps the previous setup
		// while some fields and labels already hold the new values.
		mSetupData = setup ;
		
    }
	

	/**
	 * Fills the parent, with the left margin set per call and a fixed 16 px right margin.
	 */
	private static RelativeLayout.LayoutParams chpBarParams(int leftMarginPx) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.leftMargin = leftMarginPx;
		params.rightMargin = 16;
		return params;
	}


	private static RelativeLayout.LayoutParams bottomStripParams(int heightPx) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, heightPx);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		return params;
	}


	/**
	 * Margins are in pixels. The right-aligned variant sits lower than the left one.
	 */
	private static RelativeLayout.LayoutParams holdLabelParams(boolean rightAligned) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (rightAligned) {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.topMargin = 72;
			params.rightMargin = 524;
		} else {
			params.topMargin = 32;
			params.leftMargin = 48;
		}
		return params;
	}


	private static RelativeLayout.LayoutParams fullViewParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		return params;
	}


	private static RelativeLayout.LayoutParams smallViewParams(int widthPx, int heightPx,
			int topPx, int rightPx) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthPx, heightPx);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.topMargin = topPx;
		params.rightMargin = rightPx;
		return params;
	}


	private static RelativeLayout.LayoutParams colorBarParams(int widthPx) {
		return new RelativeLayout.LayoutParams(
				widthPx, RelativeLayout.LayoutParams.WRAP_CONTENT);
	}


	/**
	 * invalidate follows bringToFront so the new drawing order is redrawn.
	 */
	private static void raise(View view) {
		view.bringToFront();
		view.invalidate();
	}


    /**
     * With no active marker the panel is always hidden. Otherwise it is shown only in full
     * spectrum.
     */
    private void updateFullSpecMarkerPanel() {
    	if ( mMarker_activeNo == 0 )
    	{
    		rl_fullspec_info_marker.setVisibility(View.GONE);
    	}
    	else
    	{
    		rl_fullspec_info_marker.setVisibility( mStatusFullSpec ? View.VISIBLE : View.GONE);
    		updateMarkerInfoTxt() ;
    		
    	}
	}


    /**
     * In full view with no active marker, the panel is shown only in measure mode 2.
     */
    private void updateFullSpecMarkerPanelFullView() {
    	if ( mMarker_activeNo == 0 ) {
    		int vis =  View.GONE ;
    		if ( mMeasureMode == 2 )
    			vis = View.VISIBLE ;
    		rl_fullspec_info_marker.setVisibility(vis);
    	}
    	else
    	{
    		int vis =  View.GONE ;
    		if ( mStatusFullSpec )
    			vis = View.VISIBLE ;
    		rl_fullspec_info_marker.setVisibility( vis );
    		updateMarkerInfoTxt() ;
    		
    	}
	}

	/**
	 * The canvas is resized only when the state actually changes. The field and the shared flag
	 * are written on every call.
	 */
	private void changeMainSpectroFull(boolean isFullSpectro) {
        if (isFullSpectro != mStatusSpectroFull) {
            changeMainSpectroCanvas(isFullSpectro);
        }
        mStatusSpectroFull = isFullSpectro ;
		EagleeyeUtils.setSpectroFull(isFullSpectro);
	}

    private void changeMainSpectroCanvas(boolean isFullSpectro) {
    	SpectroMiniSurfaceView.setCanvasSize(isFullSpectro);
    	SpectroMiniSurfaceView.invalidate();
    }
}
