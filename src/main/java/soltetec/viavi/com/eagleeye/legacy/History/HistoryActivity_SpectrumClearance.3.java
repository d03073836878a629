package soltetec.viavi.com.eagleeye.legacy.History;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.legacy.GoTest.CellSiteData;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_history;
import soltetec.viavi.com.eagleeye.legacy.Maps.IMap;
import soltetec.viavi.com.eagleeye.legacy.report.CreateReportActivity;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.osmdroid.tileprovider.modules.ArchiveFileFactory;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.tilesource.FileBasedTileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;

/**
 * Shows one saved history file on a map: one colored marker per trace and cell-site azimuth
 * markers. In "Clearing" mode it also shows the spectrum chart and the total and failed counts.
 */
public class HistoryActivity_SpectrumClearance extends FragmentActivity
		implements GoogleMap.OnMarkerClickListener {
	/**
	 * Markers get their bitmap icon set on the MarkerOptions only when mGPSLocationSource equals
	 * this value.
	 */
	public static int LOC_SOURCE_GOOGLEAPI = 1;

	EditText et_color_excellent;
	EditText et_color_poor;

	private String TAG = "HistoryActivity_SC";
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ChartService_history mService;
	private String mRoot = "";

	ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
	private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<MarkerOptions>();

	private ArrayList<ArrayList<String>> mTraceArray_forClearance = new ArrayList<ArrayList<String>>();

	private FloatingActionButton fab6_filter, fab7_cellsite;

	private MarkerOptions mAzimuthMarker;
	private MarkerOptions mMarker;

	private int measuremode = 0;

	final Context mContext = this;

	private String mScale = "10";
	private String mRefLevel = "0";

	private IMap mMap;
	private String conType = "wifi";

	private TextView tv_chartFrequency;


	private TextView tv_total_count_v, tv_failed_count_v;
	private ImageView iv_minispec_full, iv_minispec_fold;
	private RelativeLayout rl_map_minispec_specview, rl_map_minispec_control, rl_history_count;
	private LatLng mFirstCoordinate;

	private org.osmdroid.views.MapView oMapVIew;

	private int mMapType;

	//offline map
	private String mOffMapRoot;

	public int mGPSLocationSource;

	private double mMeasureBW;

	private int mMeasureMode;

	private String mPoor;
	private String mExcellent;
	private String mLimit;
	private String strMeasureBW;

	private String mCenterFreq;

	private String mSpan;

	private boolean isPowerLimit_line_current;
	private int mPowerLimit_current;


	private int m_nMarkerNo;

	private int m_nMarkerPos;
	private String mOperationMode;
	private int m_nTotalCount;
	private int m_nFailedCount;

	private String m_strSelectedFilename;

	private String rpt_address;
	private String rpt_location;
	private String rpt_imagePath;
	private String rpt_remark;

	private Menu mMenu;

	ArrayList<CellSiteData> mCellSiteArray;
	private ArrayList<MarkerOptions> mCellSiteMarkerArray;
	private ArrayList<MarkerOptions> mAzimuthMarkerArray;
	Bitmap bm_cellsite;
	Bitmap bm_eNB;
	BroadcastReceiver mUsbReceiver;

	private void updateMenuTitles(String title) {
		MenuItem moreMenu = mMenu.findItem(R.id.menu_search);
		moreMenu.setTitle(title);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Log.d(TAG, "#onOptionsItemSelected >> " + item.getItemId());

		switch (item.getItemId()) {
		case android.R.id.home:
			if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
				exitByBackKey();
			} else {
				mDrawerLayout.closeDrawer(mDrawerList);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void exitByBackKey() {
		Log.d(TAG, "#exitByBackKey >>");
		finish();
	}

	/**
	 * The launching intent is always returned with RESULT_OK, whether the screen closes from the
	 * home button or otherwise.
	 */
	public void finish() {
		Intent intent = getIntent();
		setResult(RESULT_OK, intent);
		super.finish();
	}

	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "#onDestroy");
	}

	/**
	 * The USB receiver is unregistered only when conType is "usb". Android throws if the receiver
	 * was never registered, so that exception is logged and ignored.
	 */
	protected void onPause() {
		super.onPause();
		if (conType.equals("usb")) {
			try {
				unregisterReceiver(mUsbReceiver);
				Log.d(TAG, "**# [USB Receiver] unregisterReceiver.");
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	}


	/**
	 * Files are sorted newest first and every .sqlite file is applied in turn. Each call replaces
	 * the tile provider, so the oldest map file ends up active.
	 */
	private void loadingOSMmaps() {		
		File mapfolder = new File(mOffMapRoot);
		
		if (!mapfolder.exists()) {
			mapfolder.mkdirs();
		}
		File[] mapfilelist = mapfolder.listFiles();

		Arrays.sort(mapfilelist, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

		Log.d(TAG, "mapfilelist.length = "+mapfilelist.length);

		for (File eachfile : mapfilelist) {

			String filename = eachfile.getName();
			if (filename.toLowerCase().endsWith(".sqlite")) {
				
				selectMapFile(filename);
				oMapVIew.invalidate();
			}

		}
	}

	/**
	 * A missing file or an empty name leaves the map unchanged. Only a registered archive
	 * extension of "sqlite" installs a provider.
	 */
	public void selectMapFile(String selectedFileName) {
		File selectedFile = new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP + selectedFileName);
		Log.d(TAG, "selected file name : " + selectedFile.getName());
		String fileExtension = getExtension(selectedFileName);

		if (!selectedFile.exists()) {
		} else if (selectedFileName.length() == 0) {

		} else if (ArchiveFileFactory.isFileExtensionRegistered(selectedFileName)) {
			if (fileExtension.equals("sqlite")) {
				try {
					OfflineTileProvider tileProvider = new OfflineTileProvider(
							new SimpleRegisterReceiver(mContext), new File[] { selectedFile });
					oMapVIew.setTileProvider(tileProvider);
					IArchiveFile[] archiveFiles = tileProvider.getArchives();
					if (archiveFiles.length > 0) {
						// Create a custom tile source
						Set<String> tileSources = archiveFiles[0].getTileSources();
						if (!tileSources.isEmpty()) {
							String source = tileSources.iterator().next();
							oMapVIew.setTileSource(FileBasedTileSource.getSource(source));
						} else {
							oMapVIew.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
						}
					} else {
						oMapVIew.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
					}
					oMapVIew.invalidate();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Call this after refreshHistory has loaded at least one trace, because mCenterFreq and
	 * mOperationMode come from it.
	 */
	public void createReport() {
		
		String imageFullFilePath1;
		Intent intent = new Intent(this, CreateReportActivity.class);
		intent.putExtra("address", rpt_address);
		intent.putExtra("location", rpt_location);
		if (mMeasureMode == 2) {
			intent.putExtra("frequency", EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq),
					true));
		} else {
			intent.putExtra("frequency", EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq),
					true));
		}
		Log.d(TAG, "rpt frequency = " + mCenterFreq);
		intent.putExtra("filename", "0");

		if (mOperationMode.equals("Clearing")) {
			imageFullFilePath1 = rpt_imagePath;
			intent.putExtra("image1", imageFullFilePath1);
			Log.d(TAG, "rpt image path = " + imageFullFilePath1);
			// Example remark: "Total: 12 / Failed: 3".
			rpt_remark = "Total: " + m_nTotalCount + " / Failed: " + m_nFailedCount;
		} else {
			rpt_remark = "";
		}

		intent.putExtra("remark", rpt_remark);
		Log.d(TAG, "go Report FS_address = " + rpt_address);
		Log.d(TAG, "go Report FS_location = " + rpt_location);
		Log.d(TAG, "go Report frequency = "
				+ EagleeyeConvert.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));

		startActivityForResult(intent, 0);

	}

	/**
	 * Returns the text after the last dot, e.g. "city.sqlite" gives "sqlite". A name ending in a
	 * dot gives null, and a name with no dot returns the whole string.
	 */
	public static String getExtension(String uri) {
		String file = uri.substring((uri.lastIndexOf(".") + 1), uri.length());
		return (!TextUtils.isEmpty(file)) ? file : null;
	}

	/**
	 * For "/maps/city.sqlite", true gives "/city" (the leading slash is kept) and false gives
	 * "city.sqlite".
	 */
	public static String getFileName(final String pathandFile, final boolean removeFileExtension) {
		int indexStart = pathandFile.lastIndexOf("/");
		int indexEnd = pathandFile.lastIndexOf(".");
		String result;
		if (removeFileExtension) {
			result = pathandFile.substring(indexStart, indexEnd);
		} else {
			result = pathandFile.substring(indexStart + 1);
		}
		return result;
	}

	/**
	 * The circle is drawn at the center of a 50x50 canvas. A radius of 25 fills the full width
	 * when mMapType is 1; otherwise it is 15.
	 */
	private Bitmap getCircleBitmap(int argb) {

		int radius = (mMapType == 1) ? 25 : 15;

		Bitmap circle = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		// The mutable copy is what the Canvas draws on and what is returned.
		Bitmap copy = circle.copy(circle.getConfig(), true);
		Canvas canvas = new Canvas(copy);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(argb);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2);
		canvas.drawCircle((50 / 2), (50 / 2), radius, paint);
		return copy;
	}

	/**
	 * This parses the whole file only to read its operation mode.
	 */
	public String getOperationMode(String mPathnFileName) {
		String opmode = "";
		HistoryParser parser = new HistoryParser();
		parser.parsing(mRoot + "/" + mPathnFileName);
		opmode = parser.getOperationMode();
		Log.d(TAG, "Peek operation mode = " + opmode);
		return opmode;

	}

	/**
	 * Any previous file's markers, lists and counters are cleared before parsing, so nothing
	 * carries over. mCellSiteArray must be non-null before the first call.
	 */
	public void refreshHistory(String mPathnFileName) {
		mMap.clear();

		boolean isEnB = false;

		if (mTraceArray.size() > 0) {
			mTraceArray.clear();
		}

		if (mTraceArray_forClearance.size() > 0) {
			mTraceArray_forClearance.clear();
		}

		if (mCellSiteArray.size() > 0) {
			mCellSiteArray.clear();
			mCellSiteMarkerArray.clear();
			mAzimuthMarkerArray.clear();
		}

		mMarkerArray.clear();

		m_nTotalCount = 0;
		m_nFailedCount = 0;

		Log.d(TAG, "refreshHistory > pathNfilename = " + mRoot + "/" + mPathnFileName);
		m_strSelectedFilename = mPathnFileName;
		HistoryParser parser = new HistoryParser();
		mTraceArray = parser.parsing(mRoot + "/" + mPathnFileName);
		mCellSiteArray = parser.getCellSiteArray();

		if (mCellSiteArray.size() > 0) {
			fab7_cellsite.setVisibility(View.VISIBLE);
			isEnB = false;
			displayCellsiteMarker(isEnB);
		} else {
			displayCellsiteMarker(true);
			fab7_cellsite.setVisibility(View.GONE);
		}

		// Parser-level marker number and position are read here, but the trace loop below
		// overwrites them when the file has traces.
		mOperationMode = parser.getOperationMode();
		measuremode = parser.getMeasureMode();
		mMeasureMode = measuremode;
		mRefLevel = String.valueOf(parser.getRefLevel());
		mScale = String.valueOf(parser.getScale());
		float fPoor = parser.getPoor();
		mPoor = String.valueOf(fPoor);
		float fExcellent = parser.getExcellent();

		Log.d(TAG, "refreshHistory > fPoor = " + fPoor + " / fExcellent = " + fExcellent);

		mExcellent = String.valueOf(fExcellent);
		int powerLimit = parser.getLimit();
		mLimit = String.valueOf(powerLimit);
		mMeasureBW = parser.getMeasureBW();
		strMeasureBW = String.valueOf(mMeasureBW);

		mPowerLimit_current = powerLimit;
		m_nMarkerNo = parser.getMarkerNo();
		m_nMarkerPos = parser.getMarkerPosition();

		Log.d(TAG, "refreshHistory > mPoor = " + mPoor + " / mExcellent = " + mExcellent);
		Log.d(TAG, "refreshHistory > mRefLevel = " + mRefLevel + " / mScale = " + mScale);

		if (mOperationMode.equals("Clearing")) {
			mService.clearChart();

			rl_history_count.setVisibility(View.VISIBLE);

			// In Clearing mode the graph is refreshed twice. This first call runs before the trace
			// loop sets mCenterFreq and mSpan.
			RefreshSpectrumGraph();

			fab6_filter.setVisibility(View.VISIBLE);
		} else {
			fab6_filter.setVisibility(View.GONE);
		}

		Log.d(TAG, "refreshHistory > mCellSiteArray = "+mCellSiteArray.size()+ "/ mTraceArray = "+mTraceArray.size());
		
		// A non-numeric latitude, longitude or azimuth stops the loop at that site. Sites already
		// added stay on the map.
		try {
			if (mCellSiteArray.size() != 0) {
				for (int i = 0; i < mCellSiteArray.size(); i++) {
					String strEnbCi = mCellSiteArray.get(i).getID();

					double lat = Double.valueOf(mCellSiteArray.get(i).getLatitude());
					double lng = Double.valueOf(mCellSiteArray.get(i).getLongitude());
					double setBearing = Double.valueOf(mCellSiteArray.get(i).getAzimuth());
					LatLng coor = new LatLng(lat, lng);
					MarkerOptions options = new MarkerOptions().position(coor).title(String.valueOf(setBearing))
							.flat(true).anchor(0.5f, 0.5f)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.azimuth_cell_site_64)).zIndex(0.0f)
							.snippet("0,,,,0," + strEnbCi + ",CellSite");

					MarkerOptions azimuthMarker = new MarkerOptions().position(coor).title(String.valueOf(setBearing))
							.flat(true).anchor(0.5f, 0.5f)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.azimuth_128)).zIndex(0.0f)
							.rotation(((float) setBearing) + 180)
							.snippet("0,,,,0," + strEnbCi + ",CellSite");

					if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI) {
						options.icon(BitmapDescriptorFactory.fromBitmap(bm_cellsite));
					}

					mAzimuthMarker = mMap.addAzimuthMarker(azimuthMarker, bm_eNB);
					mAzimuthMarkerArray.add(mAzimuthMarker);
				}

			}
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}

		// m_nTotalCount is the number of traces in the file.
		if (mTraceArray.size() != 0) {
			m_nTotalCount = mTraceArray.size();

			for (int i = 0; i < mTraceArray.size(); i++) {
				double lat = mTraceArray.get(i).getLatitude();
				double lng = mTraceArray.get(i).getLongitude();
				mTraceArray.get(i).setLatLng(new LatLng(lat, lng));
			}
			int cnt = mTraceArray.size();

			// mCenterFreq, mSpan, m_nMarkerNo and m_nMarkerPos are overwritten on every pass, so
			// after the loop they hold the last trace's values.
			for (int i = 0; i < cnt; i++) {
				float timestamp = mTraceArray.get(i).getFrequency();
				mCenterFreq = String.valueOf(mTraceArray.get(i).getCenterFreq());

				float rssi = mTraceArray.get(i).getmMaxTraceData();
				mSpan = String.valueOf(mTraceArray.get(i).getSpan());


				m_nMarkerNo = mTraceArray.get(i).getMarkerNo();
				m_nMarkerPos = mTraceArray.get(i).getMarkerPos();

				// This groups digits without decimals, e.g. 1850000000 gives "1,850,000,000".
				NumberFormat converter = new DecimalFormat("###,###,###,###");
				String freqStr = converter.format(timestamp);

				String alphacolor = "";
				if (mOperationMode.equals("Clearing")) {
					alphacolor = getColor_clearance(rssi);
				} else {
					alphacolor = getColor_clearance(rssi);
				}

				// Color.parseColor throws if the returned string is not a valid color.
				Bitmap bmp = getCircleBitmap(Color.parseColor(alphacolor));
				Log.d(TAG, "history color rssi = "+rssi+ " / alphacolor = "+alphacolor);

				MarkerOptions mMarkeOption = new MarkerOptions()
						.position(mTraceArray.get(i).getLatLng())
						.title(String.valueOf(Math.round(rssi * 100.0) / 100.0))
						.snippet(i + "," + measuremode + "," + (long) timestamp + ","
								+ mTraceArray.get(i).getTimestamp()  + "," + i + ","
								+ mTraceArray.get(i).getTrace() + ","
								+ m_nMarkerNo  + "," + m_nMarkerPos)
						.flat(true).anchor(0.5f, 0.5f);

			

				if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI) {

					mMarkeOption.icon(BitmapDescriptorFactory.fromBitmap(bmp));
				}

				mMap.addMarker(mMarkeOption, bmp);

				Trace traceObj = new Trace();
				traceObj = mTraceArray.get(i);

				int cntmData = mTraceArray.get(i).getTdata().size();
				ArrayList<String> metaData = new ArrayList<String>(mTraceArray.get(i).getTdata());
				mTraceArray_forClearance.add(metaData);
				mMarker = mMap.addMarker(mMarkeOption, bmp);

				mMarkerArray.add(mMarker);

				LatLng mLatLng = mTraceArray.get(i).getLatLng();
				// A trace counts as failed only when the limit line is on and rssi is strictly
				// above the limit. A value equal to the limit does not count.
				if ((isPowerLimit_line_current)) {

					if (rssi > mPowerLimit_current) {
						mMap.addCircle(new CircleOptions().center(mLatLng).radius(10)
								.fillColor(Color.parseColor(alphacolor))
								.strokeColor(Color.parseColor(alphacolor)).strokeWidth(7)
								.strokeColor(Color.parseColor("#80bf1e06"))).zIndex(4.0f);
						m_nFailedCount++;
					}
				}
			}

			Log.d(TAG, "refreshHistory > m_nMarkerNo " + m_nMarkerNo + " / m_nMarkerPos = " + m_nMarkerPos);

			// A negative marker number leaves the chart's active marker unset.
			if (m_nMarkerNo >= 0) {
				Log.d(TAG, "refreshHistory > m_nMarkerNo " + m_nMarkerNo + " / m_nMarkerPos = " + m_nMarkerPos);

				mService.setActiveMarker(m_nMarkerNo);
				mService.setActiveMarkerXvalue(m_nMarkerNo, m_nMarkerPos);
			}

			tv_chartFrequency.setText("Center Freq: " + EagleeyeConvert
					.convertToStringRepresentation(Double.parseDouble(mCenterFreq), true));


			// The camera centers on the first trace at zoom 16.
			mMap.animateCameraWithZoom(mTraceArray.get(0).getLatLng(), 16);

			mFirstCoordinate = mTraceArray.get(0).getLatLng();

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

		if (mOperationMode.equals("Clearing")) {

			Log.d(TAG, "refreshHistory > mSpan " + mSpan + " / measureBw = " + mMeasureBW);
			// This second refresh runs with the center frequency and span from the last trace.
			RefreshSpectrumGraph();

			tv_total_count_v.setText(String.valueOf(m_nTotalCount));
			tv_failed_count_v.setText(String.valueOf(m_nFailedCount));

		}

		Log.d(TAG, "refresh history poor = " + mPoor + " / " + mExcellent);
		// Poor and excellent thresholds from the file are shown as hints, not as entered text.
		et_color_poor.setHint(mPoor);
		et_color_excellent.setHint(mExcellent);

	}

}
