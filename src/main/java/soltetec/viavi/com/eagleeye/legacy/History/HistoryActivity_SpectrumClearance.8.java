package soltetec.viavi.com.eagleeye.legacy.History;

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
import java.text.DecimalFormat;
import java.util.ArrayList;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_history;
import soltetec.viavi.com.eagleeye.legacy.Maps.IMap;

public class HistoryActivity_SpectrumClearance extends FragmentActivity implements
		GoogleMap.OnMarkerClickListener {

	private String TAG = "HistoryActivity_SC";
	private String mRoot = ""; // File root path
	private IMap mMap;
	ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
	private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<MarkerOptions>();
	private MarkerOptions mMarker;
	private ArrayList<ArrayList<String>> mTraceArray_forClearance = new ArrayList<ArrayList<String>>();

	private int measuremode = 0;
	private String mScale = "10";
	private String mRefLevel = "0";
    public static int LOC_SOURCE_GOOGLEAPI = 1;
    public int mGPSLocationSource;
	private int mMeasureMode;
	private double mMeasureBW;       // measure bandwidth
	private String mPoor;
	private String mExcellent;
	private String mLimit;           // limit line
	private String strMeasureBW;     // measure bandwidth as text
	private String mStartFreq;
	private String mStopFreq;
	private String mCenterFreq;
	private String mSpan;
	private boolean isPowerLimit_line_current;
	private int mPowerLimit_current;
	private String mOperationMode;

	private int m_nMarkerNo;     // active marker number
	private int m_nMarkerPos;   // marker position - x

	private LatLng mFirstCoordinate;

	private int m_nTotalCount ;
	private int m_nFailedCount;

    // for mini spectrum service
	private ChartService_history mService;
	private int m_nChartIndex;
	private TextView tv_failed_count_v;
	private TextView tv_total_count_v;
	private TextView tv_chartFrequency;

	private ViewFlipper btmFlipper;

	private RelativeLayout rl_map_minispec_control;
	private RelativeLayout rl_map_minispec_specview;
	private ImageView iv_minispec_fold;
	private ImageView iv_minispec_full;
	private RelativeLayout rl_history_count;

	String STR_MARKER_SET;

	TextView []tv_specCtl_info_marker;

	public int activeMarkerCnt ;
	public int activeMarkerNo;
	public boolean[] isMarkerEnable;
	public boolean[] isMarkerAlwaysPeak;
	public int[] isMarkerPosition;  // mPosition = x
	public int[] isMarkerOnGraph;

	private FloatingActionButton fab7_cellsite;
	private boolean m_beNBInfoLoaded;
	
	private void showMarkerKeypad(int markerNo) {
		Log.d(TAG, "~~! showMarkerKeypad");
		for (int i = 0; i < 6; i++) {
			if (isMarkerEnable[i]) {
				m_CurrentIndex = mService.getActiveMarkerXvalue(activeMarkerNo);
			}
		}
		double markerfreq;
		Log.d(TAG, "current index = " + m_CurrentIndex);
		// index 250 is the chart center
		if (m_CurrentIndex == 250) {
			markerfreq = Double.parseDouble(mCenterFreq);		
		} else {
			markerfreq = (double) getFreqtolong(mService.getActiveMarkerXvalue(activeMarkerNo));					
		}
		Log.d(TAG, "marker freq = " + markerfreq);
		showKeypad(0, STR_MARKER_SET, "MHz", 18, "", String.valueOf(markerfreq));
	}

	private void markerTableClick(int clickedMarkerID) {
		// Clicks are ignored while the bottom menu is blocked.
		if(blockBottomMenu())
			return;

		if (btmFlipper.getDisplayedChild() != 0) {
			btmFlipper.setDisplayedChild(0);
		}
		// Changes the active marker only when a different one was clicked.
		if (activeMarkerNo != clickedMarkerID) {
			onmSwipeUp(clickedMarkerID);
		}
		
		showMarkerKeypad(clickedMarkerID);
	}

	private void setMarkerMove(int dir) {
		Log.d(TAG, "activeMarkerNo = " + activeMarkerNo + " / dir = " + dir);
		if (activeMarkerCnt != 0) {
			// A manual step ends always-peak for this marker.
			if (isMarkerAlwaysPeak[activeMarkerNo] == true) {
				isMarkerAlwaysPeak[activeMarkerNo] = false;
			}

			int mPostion = mService.getActiveMarkerXvalue(activeMarkerNo);
			Log.d(TAG, "~~! setMarkerMove > mPosition org = " + mPostion);
			// dir 0 moves left, anything else moves right
			if (dir == 0) {
				mPostion -= 1;
			} else {
				mPostion += 1;
			}
			Log.d(TAG, "~~! setMarkerMove > activeMarkerNo = " + activeMarkerNo);
			Log.d(TAG, "~~! setMarkerMove > mPosition next = " + mPostion);
			// Positions stay within 0..500, the 501 points of the chart.
			if (mPostion <= 0) {
				mPostion = 0;
			}
			if (mPostion >= 501) {
				mPostion = 500;
			}

			// If setting the value throws, isMarkerPosition keeps its old value, but the chart
			// below is still updated with the new position.
			try {
				mService.setActiveMarkerXvalue(activeMarkerNo, (int) mPostion);
				isMarkerPosition[activeMarkerNo] = (int) mPostion;
			} catch (Exception e) {

			}
			mService.updateChartwithMarker(mPostion);

			updateMarkerInfoTxt();
		}

		// The chart is refreshed even when no marker is active.
		mService.refreshChart(true);
	}

	/**
	 * Repeat step for long touch. Unlike setMarkerMove, it leaves always-peak set and does not
	 * refresh the chart or the marker text.
	 */
	private void setMarkerMove_longtouch(int dir) {
		int mPostion = mService.getActiveMarkerXvalue(activeMarkerNo);
		if (dir == 0) {
			mPostion -= 1;
		} else {
			mPostion += 1;
		}
		Log.d(TAG, "~~! setMarkerMove > activeMarkerNo = " + activeMarkerNo);
		Log.d(TAG, "~~! setMarkerMove > mPosition = " + mPostion);
		if (mPostion <= 0) {
			mPostion = 0;
		}
		if (mPostion >= 501) {
			mPostion = 500;
		}

		try {
			mService.setActiveMarkerXvalue(activeMarkerNo, (int) mPostion);
			isMarkerPosition[activeMarkerNo] = (int) mPostion;
		} catch (Exception e) {

		}

		mService.updateChartwithMarker(mPostion);
	}

	private void updateMarkerInfoTxt() {
		// Shows at most two decimals, so -45.678 becomes -45.68.
		DecimalFormat df = new DecimalFormat("#.##");
		for (int i = 0; i < 6; i++) {
			Log.d(TAG, "marker enable = " + i + " / " + isMarkerEnable[i]);
			if (isMarkerEnable[i]) {
				Log.d(TAG,
						"marker " + i + " freq = "
								+ mService.getActiveMarkerXvalue(i) + " rssi = "
								+ getRssi(m_nChartIndex,
										mService.getActiveMarkerXvalue(i),
										isMarkerOnGraph[i]));
				// Labels are 1-based, so index 0 shows as M1.
				tv_specCtl_info_marker[i].setText("M" + (i + 1) + " : "
						+ getFreq(mService.getActiveMarkerXvalue(i)) + " / "
						+ df.format(getRssi(m_nChartIndex, mService.getActiveMarkerXvalue(i), isMarkerOnGraph[i])) + " dBm");
			}
		}
	}

	public void setPeakActivedTrace(int id) {
		int nOnGraphPeak;
		nOnGraphPeak = isMarkerOnGraph[id];
	}

	private String getFreq(int mMarkerXValue) {
		String ret_freq;
		double dFreq;
		double dDiff;
		double span_interval;

		// the chart spans 500 steps
		dDiff = Double.parseDouble(mSpan) / 500.0;
		dFreq = mMarkerXValue * dDiff;

		span_interval = Double.parseDouble(mSpan) / 2.0;

		// The chart runs from center minus half the span to center plus half the span. With center
		// 1000 and span 10, x 0 gives 995, x 250 gives 1000 and x 500 gives 1005.
		ret_freq = EagleeyeConvert.convertToStringRepresentation(
				((Double.parseDouble(mCenterFreq) - span_interval) + dFreq),
				true);
		return ret_freq;
	}

	private long getFreqtolong(int mMarkerXValue) {
        long ret_freq;
        long dFreq;
        long dDiff;

        // Integer division truncates the step. Start 1000000000 and stop 1000010000 give 20 per
        // step, but a span under 500 gives a step of 0, so every position maps to the start.
        dDiff = (Long.parseLong(mStopFreq) - Long.parseLong(mStartFreq)) / 500L;
        // The int index is widened to long before multiplying, so the product cannot overflow int.
        dFreq = mMarkerXValue * dDiff;

        ret_freq = Long.parseLong(mStartFreq) + dFreq;

        return ret_freq;
    }

	int m_CurrentIndex ;

	// nGraph: 0 = current trace, 1 = min hold, 2 = max hold
	private double getRssi(int markerIndex, int t_index, int nGraph) {
		double rd = 0;
		try {
			switch (nGraph) {
			case 0:
				rd = mTraceArray.get(markerIndex).getMarkerT(t_index);
				break;
			case 2:
				rd = Double.parseDouble(mService.getMaxData()[t_index]
						.toString());
				break;
			case 1:
				rd = Double.parseDouble(mService.getMinData()[t_index]
						.toString());
				break;
			}
		} catch (Exception e) {
			rd = 0;
			Log.e(TAG, e.toString());
		}
		return rd;
	}

	private void displayCellsiteMarker(boolean bEnable)
	{
		if(bEnable)
		{
			// The flag is set to the opposite of bEnable.
			m_beNBInfoLoaded = false;
			fab7_cellsite.setIcon(R.drawable.map_map_control_floating_cellsite_up);
			fab7_cellsite.setColorNormalResId(R.color.white);
			fab7_cellsite.setColorPressedResId(R.color.white_pressed);
		}
		else
		{
			m_beNBInfoLoaded = true;
			fab7_cellsite.setIcon(R.drawable.map_map_control_floating_cellsite_down);
			fab7_cellsite.setColorNormalResId(R.color.white_menu);
			fab7_cellsite.setColorPressedResId(R.color.white_menu_pressed);
		}
	}

	public void refreshHistory_newColor(String strFile) {
		// Clears the map, lists and counts first, so nothing from a previously loaded file
		// remains.
		mMap.clear();
		if (mTraceArray.size() > 0)
			mTraceArray.clear();
		if (mTraceArray_forClearance.size() > 0)
			mTraceArray_forClearance.clear();
		mMarkerArray.clear();
		m_nTotalCount = 0;
		m_nFailedCount = 0;
		
		Log.d(TAG, "refresh filter > pathNfilename = " + mRoot + "/"
				+ strFile);

		HistoryParser hParser = new HistoryParser();
		mTraceArray = hParser.parsing(mRoot + "/" + strFile);

		mOperationMode = hParser.getOperationMode();
		mMeasureMode = measuremode = hParser.getMeasureMode();
		mRefLevel = String.valueOf(hParser.getRefLevel());
		mScale = String.valueOf(hParser.getScale());
		mPoor = String.valueOf(hParser.getPoor());
		mExcellent = String.valueOf(hParser.getExcellent());

		int current_limit = hParser.getLimit();
		mLimit = String.valueOf(current_limit);

		mMeasureBW = hParser.getMeasureBW();
		strMeasureBW = String.valueOf(mMeasureBW);
		mPowerLimit_current = current_limit;
		m_nMarkerNo = hParser.getMarkerNo();
		m_nMarkerPos = hParser.getMarkerPosition();
		
		Log.d(TAG,"refreshHistory_newColor > operation mode = " + mOperationMode + " / length = " + mTraceArray.size());
		
		// mOperationMode must not be null here, since equals is called on it.
		if (mOperationMode.equals("Clearing")) {
			mService.clearChart();
		}

		if (mTraceArray.size() != 0) {
			m_nTotalCount = mTraceArray.size();
			for (int j = 0; j < mTraceArray.size(); j++) {
				double lat = mTraceArray.get(j).getLatitude();
				double lng = mTraceArray.get(j).getLongitude();
				mTraceArray.get(j).setLatLng(new LatLng(lat, lng));
			}
			int mTSize = mTraceArray.size();
			for (int i = 0; i < mTSize; i++) {
				float mFreq = mTraceArray.get(i).getFrequency();
				// Overwritten on every pass, so the last trace's center and span are the ones used
				// by getFreq and the center label.
				mCenterFreq = String.valueOf(mTraceArray.get(i).getCenterFreq()); 
				float rssi = mTraceArray.get(i).getmMaxTraceData();
				mSpan = String.valueOf(mTraceArray.get(i).getSpan());
						
				new DecimalFormat("###,###,###,###").format(mFreq);
				String nColor = getColor_custom(rssi);
				
				int colorcode = Color.parseColor(nColor);
				Bitmap clearance_flag = getCircleBitmap(colorcode);
				Log.d(TAG, "history color rssi = " + rssi + " / alphacolor = " + nColor);
				Log.d(TAG, "history limitline = " + isPowerLimit_line_current + " / limit current = " + mPowerLimit_current);
				
				MarkerOptions marker;
				marker = new MarkerOptions()
						.position(mTraceArray.get(i).getLatLng())
						.title(String.valueOf(Math.round((rssi * 100.0)) / 100.0))
						.snippet(i + "," + measuremode + "," + (long) mFreq + ","
								+ mTraceArray.get(i).getTimestamp() + "," + i
								+ "," + mTraceArray.get(i).getTrace() + ","
								+ m_nMarkerNo + "," + m_nMarkerPos)
						.flat(true)
						.anchor(0.5f, 0.5f);
				
				// The custom circle icon is set only when the location source is the Google API.
				if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI) {
					marker.icon(BitmapDescriptorFactory.fromBitmap(clearance_flag));
				}
				
				mMap.addMarker(marker, clearance_flag);
				Trace temp = new Trace();
				temp = mTraceArray.get(i);
				int tSize = mTraceArray.get(i).getTdata().size();
				ArrayList<String> tArray = new ArrayList<String>(mTraceArray.get(i).getTdata());	
				// One copy per trace, kept at the same index as mTraceArray.
				mTraceArray_forClearance.add(tArray);
				mMarker = mMap.addMarker(marker, clearance_flag);

				mMarkerArray.add(mMarker);

				LatLng mCoordinate;

				mCoordinate = mTraceArray.get(i).getLatLng();
				// Limit Line
							
				if (isPowerLimit_line_current) {
					if (rssi > mPowerLimit_current) {
                        // The radius is in meters. The second strokeColor call replaces the first,
                        // so the outline uses the fixed color, not nColor.
                        mMap.addCircle(new CircleOptions()
                                .center(mCoordinate).radius(10)
                                .fillColor(Color.parseColor(nColor))
                                .strokeColor(Color.parseColor(nColor))
                                .strokeWidth((float) 7.0f)
                                .strokeColor(Color.parseColor("#80bf1e06")))
                                .zIndex(4);
						m_nFailedCount++;
					}
				}
			}
			
			// A negative marker number means no marker was saved, so none is restored.
			if (m_nMarkerNo >= 0) {
				mService.setActiveMarker(m_nMarkerNo);
				mService.setActiveMarkerXvalue(m_nMarkerNo, m_nMarkerPos);
				
			}
			
			tv_chartFrequency.setText("Center Freq: "
					+ EagleeyeConvert.convertToStringRepresentation(
							Double.parseDouble(mCenterFreq), true));
			
            // Safe to read index 0 here because the list was checked to be non-empty.
            mMap.animateCameraWithZoom(mTraceArray.get(0).getLatLng(), 16f);

			mFirstCoordinate = mTraceArray.get(0).getLatLng(); // set First
																// Coordinator
			
			if (mOperationMode.equals("Clearing")) {
				iv_minispec_fold.setVisibility(View.VISIBLE);
				iv_minispec_full.setVisibility(View.VISIBLE);
				rl_map_minispec_specview.setVisibility(View.VISIBLE);
				rl_map_minispec_control.setVisibility(View.VISIBLE);
				rl_history_count.setVisibility(View.VISIBLE);
			} else {
				iv_minispec_fold.setVisibility(View.GONE);
				iv_minispec_full.setVisibility(View.GONE);
				rl_map_minispec_specview.setVisibility(View.GONE);
				rl_map_minispec_control.setVisibility(View.GONE);
				rl_history_count.setVisibility(View.GONE);
			}
		}
		
		// Counts and the graph update only in Clearing mode, even when no traces were parsed, in
		// which case both counts show 0.
		if (mOperationMode.equals("Clearing")) {
			RefreshSpectrumGraph();
			tv_total_count_v.setText(String.valueOf(m_nTotalCount));
			tv_failed_count_v.setText(String.valueOf(m_nFailedCount));
		}
	}

}
