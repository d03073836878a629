package soltetec.viavi.com.eagleeye.GoTest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;
import soltetec.viavi.com.eagleeye.GoTest.Algorithm.InterferenceFinding;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_rssi;
import soltetec.viavi.com.eagleeye.Maps.IMap;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.Utils.ParseKml;
import soltetec.viavi.com.eagleeye.Utils.SoundEffect;

/**
 * Map screen that turns each accepted location fix into a breadcrumb marker coloured by the
 * strongest trace value, judges it against the power limit in clearance mode, and saves the
 * collected breadcrumbs as XML, CSV, KML and HTML.
 */
public class MapsActivity extends FragmentActivity  implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private IMap mMap;
    private MarkerOptions mMarker;

    private Location mPreLocation;    // previous device location
    private int mDistance; //distance to move
    private int mZoomlevel; //map zoom level
    private int mMapType;
	private int mMeasureMode; //measure mode on spectrum monitor
    private float mMeasureBW; //measure BW on spectrum monitor
    private String mScale;
    private String mRefLevel;
    private int mPowerLimit_current; //current power limit
    private int mPowerLimit_peak;
    private boolean isPowerLimit_line_current;
    private boolean mAutoSaveScreen;
	private float mMaxTData; //Max value of trace data

    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<MarkerOptions>();
    private LatLng des_latlng; //suspected interference position
    private List<Tracelog> mTraceVertexArray = new ArrayList<Tracelog>();
    private ArrayList<ArrayList<String>> mTraceSpectroArray = new ArrayList<ArrayList<String>>();
    private ArrayList<Double> mMaxTraceData = new ArrayList<Double>();
	
	Typeface robo_medium, robo_bold;

    private String mResultFilename;

    private int zoomCnt = 0;        //check the camera move trigger
    private int mMovingwathchdog = 0;        //check for not updating current camera position
    private int mAutosaveScreenCnt = 0;        //counter for auto save screenshot

    private ImageView iv_mapview_sc_notibox;

    private int mMainViewType =-1;

    private ChartService_rssi mService_rssi;  //chart for RSSI

    final Context mContext = this;

    private TextView tv_mapview_sc_notibox;

    private String mOperationMode;
    private int mSpectroCnt = 0;
    private int moveToCurrentLocationCnt=0;
    private boolean isMinispectrumFolded = false;

    private RelativeLayout rl_map_rootview;
    private RelativeLayout rl_notibox;
    public int mGPSLocationSource = -1;
    /**
     * Compared against mGPSLocationSource, which starts at -1 and so matches no source until it is
     * set.
     */
    public static int LOC_SOURCE_GOOGLEAPI = 1;

    // for Interference Finding
    private InterferenceFinding findingAlg;

    private boolean m_bSpectrumClearanceMode;
    private ColorBar cb;
    private String m_strColorPoor, m_strColorExcellent;
    private int m_nActiveMarkerNo;
    private int m_nMarkerXPos;
    private int m_nFailCount;
    private List<CellSiteData> mCellSiteArray = new ArrayList<CellSiteData>();

    // For Sound Effect
    SoundEffect mSound;

    private String m_strVersion;

    private boolean m_bIAHuntingCompleted = false;

    /**
     * Asks for a file name, prefilled with the current time, then writes the XML, CSV and KML
     * results under that name. Does nothing but toast when no breadcrumbs exist.
     */
    private boolean savexml_clearance() {
        Log.d("MapsActivity", "(save) mTraceVertexArray size =  " + mTraceVertexArray.size());

		if (mTraceVertexArray.size() > 0) {

			LayoutInflater li = LayoutInflater.from(mContext);
			View promptsView = li.inflate(R.layout.savedialog, null);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					mContext, 5);

			alertDialogBuilder.setView(promptsView);

			TextView tv_savetitle = (TextView) promptsView.findViewById(R.id.tv_savedlgTitle);
			tv_savetitle.setTypeface(robo_bold);
			final EditText et_save = (EditText) promptsView
					.findViewById(R.id.editTextDialogUserInput);
			et_save.setTypeface(robo_medium);
			et_save.setText(getCurrentTime());

			alertDialogBuilder
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									// get user input as the result file name
									String filename = et_save.getText().toString();
									// Stored before validation, so a rejected name still replaces
									// the previous one. savecsv_clearance and savekml read it from
									// here.
									mResultFilename = filename;

									if(filename == null || filename.equals("")){
										Toast.makeText(MapsActivity.this, R.string.mapsactivity_toast_save_filenameNull, Toast.LENGTH_SHORT).show();
									}else{
										// A name containing a slash is refused, so the name stays
										// a single path segment.
										if(filename.contains("/")){
											Toast.makeText(MapsActivity.this, R.string.mapsactivity_toast_save_filenameErr, Toast.LENGTH_SHORT).show();
										}else{
										//input the file name and save the table data
                                            WriteXml writexml = new WriteXml(filename, 0);
                                            if(des_latlng != null) {
                                                Log.d("MapsActivity", "dest location : "+des_latlng.latitude+" / "+des_latlng.longitude);
                                                writexml.setSuspectedLocation(des_latlng);
                                            }else{
                                                // A missing suspected position is written as 0,0 and
                                                // kept, so later saves also write 0,0.
                                                LatLng temp_latlng = new LatLng(0, 0);
                                                des_latlng = temp_latlng;
                                                writexml.setSuspectedLocation(des_latlng);
                                            }
                                            if(m_strVersion != "") {
                                                writexml.setApkVersion(m_strVersion);
                                            }

                                            Log.d("MapsActivity", "sc result poor = " + m_strColorPoor +" / excellent = "+m_strColorExcellent+" / limit = "+mPowerLimit_current);
											Log.d("MapsActivity", "sc total breadcrumbs is = " + mTraceVertexArray.size() + " / fail index = " + m_nFailCount);
											Log.d("MapsActivity", "sc active marker = " + m_nActiveMarkerNo + " / pos = " + m_nMarkerXPos);

                                            boolean savefile = false;
                                            // Passes null rather than an empty list when no cell
                                            // sites exist.
                                            if (mCellSiteArray.size() > 0) {
                                                savefile = writexml.writeToXml_Clearance(mTraceVertexArray, mCellSiteArray,
                                                        mMeasureMode, String.valueOf(mMeasureBW),
                                                        mRefLevel, mScale, m_strColorPoor, m_strColorExcellent, String.valueOf(mPowerLimit_current), m_nActiveMarkerNo, m_nMarkerXPos);
                                            } else {
                                                savefile = writexml.writeToXml_Clearance(mTraceVertexArray, null,
                                                        mMeasureMode, String.valueOf(mMeasureBW),
                                                        mRefLevel, mScale, m_strColorPoor, m_strColorExcellent, String.valueOf(mPowerLimit_current), m_nActiveMarkerNo, m_nMarkerXPos);
                                            }

											// save CSV
											savecsv_clearance();
											// save KML
											savekml();

											if (savefile) {
												Toast.makeText(MapsActivity.this,
														R.string.filesaveok,
														Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(MapsActivity.this,
														R.string.filesaveFail,
														Toast.LENGTH_SHORT).show();
											}
											// Recording stops and the fail count resets whether or
											// not the XML save succeeded. The CSV has already used
											// the count by this point.
											recordingStop();
											m_nFailCount=0;
										}
									}
								}
							})
					.setNegativeButton(R.string.dlg_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});


			final AlertDialog alertDialog = alertDialogBuilder.create();
			et_save.addTextChangedListener(new TextWatcher() {
				String input_Text;
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Only warns at 30 characters or more and does not truncate the name.
					if(s.toString().length()>=30) {
						Toast.makeText(mContext, R.string.mapdowndialog_filenamelimit, Toast.LENGTH_LONG).show();
					}
				}

			@Override
			public void afterTextChanged(Editable arg0) {
				// OK is enabled only while the name is non-empty. The preset time text is set
				// before this listener is attached, so OK starts enabled.
				Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				String s = et_save.getText().toString();
				if (s.length() > 0){
					b.setEnabled(true);
				}
				else {
					b.setEnabled(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				input_Text = s.toString();
				}
			});
			alertDialog.show();

        } else {
            Toast.makeText(this, R.string.mapsactivity_toast_save_notestdata, Toast.LENGTH_SHORT).show();
        }
        // Returns true even when there is no data and no dialog is shown.
        return true;
    }
    /**
     * Writes two CSV files from the same breadcrumbs. Returns false only when there are none.
     * Write exceptions are logged and still return true.
     */
    private boolean savecsv_clearance() {
        String filename;
        if (mTraceVertexArray.size() > 0) {
			filename = mResultFilename;
			WriteCSV writecsv = new WriteCSV(filename, 0);
			try {

                Log.d("MapsActivity", "csv save freq = "+mTraceVertexArray.get(0).getFrequency());
                Log.d("MapsActivity", "csv save limit = "+mPowerLimit_current);
                Log.d("MapsActivity", "csv save vertex size = "+mTraceVertexArray.size());
                writecsv.writeToCsv(mTraceVertexArray, m_nFailCount, String.valueOf(mPowerLimit_current));
				writecsv.writeToTraceCsv(mTraceVertexArray, m_nFailCount, String.valueOf(mPowerLimit_current));
            } catch (Exception e) {			
				Log.e("MapsActivity", e.getMessage());
            }
        } else {
            return false;

        }

        return true;
    }

    /**
     * Hunting mode writes the hunting KML but produces its HTML through the clearance routine with
     * flag 1. Clearance mode uses flag 0 for both.
     */
    private boolean savekml() {
	    ParseKml kml = new ParseKml(MapsActivity.this, mResultFilename, m_strColorPoor, m_strColorExcellent);

        Log.d("MapsActivity", ">>>> savekml - "+m_bSpectrumClearanceMode);
        if(!m_bSpectrumClearanceMode) {
            kml.setResultsKml_hunting_new(mTraceVertexArray, mRefLevel, mScale, m_strColorExcellent, m_strColorPoor);
            kml.setResultsHtml_clearance(mTraceVertexArray, 1, mRefLevel, mScale);
        }
        else
        {
            kml.setResultsKml_clearance(mTraceVertexArray, 0, mRefLevel, mScale);
            kml.setResultsHtml_clearance(mTraceVertexArray, 0, mRefLevel, mScale);
        }
        return true;
    }

    /**
     * Draws a filled circle centred in a 50 by 50 bitmap. The radius is 15, or 25 for map type 1,
     * which spans the full width.
     */
    private Bitmap getCircleBitmap(int overlayColor) {
        int nRadius = 15;

        //Draw Bitmap
		if(mMapType == 1)
			nRadius = 25;
        final Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        Bitmap immutableBpm = bitmap.copy(bitmap.getConfig(), true);

		final Canvas canvas = new Canvas(immutableBpm);
		final Paint paint = new Paint();


        paint.setAntiAlias(true);
        paint.setColor(overlayColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        canvas.drawCircle(25, 25, nRadius, paint);

        return immutableBpm;
    }

    /**
     * Turns a location fix into a breadcrumb unless it is too close to the last kept one. If the
     * maximum trace cannot be read, the fix is dropped and the reference point is left unchanged.
     */
    private void handleNewLocation(Location location) {

        try {
			float fDistance = location.distanceTo(mPreLocation);
			Log.d("MapsActivity", "handleNewLocation - mPreLocation distance : "+fDistance);
            // Short moves are skipped only after the first breadcrumb is placed (zoomCnt above 0),
            // so the first fix is always logged.
            if ((fDistance < mDistance)) {
                if(zoomCnt != 0) {
                    Log.d("MapsActivity", "Return handleNewLocation // Distance = " + fDistance + "  / mMovingwathchdog =" + mMovingwathchdog);
                    // Counts consecutive fixes skipped for being too close. It is reset once the
                    // device moves far enough.
                    mMovingwathchdog++;
                    return;
                }
            }else{
                mMovingwathchdog = 0; //device has moved far enough
            }
        } catch(Exception e){
			// If the distance check throws, this fix only becomes the reference point and is not
			// logged or drawn.
			mPreLocation = location;
			e.printStackTrace();
			return;
		}

        new Trace();
        Tracelog lData = new Tracelog();
        float mmMaxTData;
        Trace mmMaxTraceData;

        try {
            mmMaxTraceData = getMaxData();
        } catch(Exception e){
            Log.e("MapsActivity", "getMaxData() Exception > "+e.toString());
            return;
        }

        try {
            mmMaxTData = mmMaxTraceData.getmMaxTraceData();
			
        } catch (Exception e){
            Log.d("MapsActivity", e.toString());
            return;
        }

        final double mLatitude = location.getLatitude();
        final double mLongitude = location.getLongitude();

        final LatLng latLng = new LatLng(mLatitude, mLongitude);

        Log.d("MapsActivity", " current location >>  " + mLatitude + " / " + mLongitude);

        Bitmap mBreadCromCircle = null;	// breadcrumb circle
        // One tenth of the span between the two thresholds. For example, excellent -40 and poor
        // -90 give a step of 5. Both strings must parse as numbers, or this throws.
        double fColorScale = (Double.parseDouble(m_strColorExcellent) -
                Double.parseDouble(m_strColorPoor)) / 10;
        int circleColor = (int) cb.getColorCode(mmMaxTData, Float.parseFloat(m_strColorExcellent), (float) fColorScale);

        Log.d("MapsActivity", "color code poor = " + m_strColorPoor+" / excell = " + m_strColorExcellent + " / mode = " + mOperationMode);

        String alphaHexCode = "F0";
        String mHexCode = Integer.toHexString(circleColor)
                .toUpperCase();
        // Keeps RRGGBB and forces the alpha to F0. For example, 0xFF00FF00 gives "FF00FF00", then
        // "00FF00", then "#F000FF00". This needs eight hex digits, so the colour's alpha must be
        // at least 0x10, or substring throws.
        String mAlphaHexColor = "#" + alphaHexCode
                + mHexCode.substring(2, 8);

        Log.d("MapsActivity", "color code fScale = " + fColorScale + " / color = "+circleColor+ " / alphaColor = "+mAlphaHexColor);
        
        // Read before the add below, so it equals the position the new marker takes in
        // mMarkerArray.
        int mMarkerIndex = mMarkerArray.size();

        mTraceSpectroArray.size();

        mMaxTraceData.add((double)mmMaxTData);

        mmMaxTraceData.setLatLng(latLng);
        mmMaxTraceData.setLatitude(mLatitude);
        mmMaxTraceData.setLongitude(mLongitude);
        mmMaxTraceData.setIndex(mMarkerArray.size());
        mmMaxTraceData.setTimestamp(getCurrentTimestamp());

        // MapsActivity vertex data
        lData.setmMaxTraceData(mmMaxTData);
        lData.setMasuremode(mmMaxTraceData.getMasuremode());
        lData.setFrequency(mmMaxTraceData.getFrequency());
        lData.setCenterFreq((long) mmMaxTraceData.getCenterFreq());
        lData.setSpan((long)mmMaxTraceData.getSpan());
        lData.setLatLng(latLng);
        lData.setLatitude(mLatitude);
        lData.setLongitude(mLongitude);
        lData.setIndex(mMarkerArray.size());
        lData.setTdata(mmMaxTraceData.getTdata());
        lData.setTimestamp(getCurrentTimestamp());
        Log.d("MapsActivity","mTraceVertexArray size =  " + mTraceVertexArray.size());

			mBreadCromCircle = getCircleBitmap(Color.parseColor(mAlphaHexColor));
		MarkerOptions markerOptions = new MarkerOptions()
			.position(latLng)
			.title(String.valueOf(Math.round(mmMaxTData * 100.0) / 100.0))
			.flat(true)
			.anchor(0.5f, 0.5f)
			.zIndex(0.0f)
			.snippet(
					// index,measuremode,frequency,timestamp,spectrumindex
					mMarkerIndex + ","+
							mmMaxTraceData.getMasuremode()+","+mmMaxTraceData.getFrequency()+ "," + mmMaxTraceData.getTimestamp()+","+(mSpectroCnt-1)+", , ");

			// Only this source gets the bitmap as the marker icon. Otherwise the bitmap goes only
			// to addMarker.
			if (mGPSLocationSource == LOC_SOURCE_GOOGLEAPI) {
				markerOptions.icon(BitmapDescriptorFactory
					.fromBitmap(mBreadCromCircle));
			}

		mMarker = mMap.addMarker(markerOptions, mBreadCromCircle);
		mMarkerArray.add(mMarker);

        if (mOperationMode.equals("1")) { //Spectrum Clearance
            //get current max power

            String fail = "FAIL";
            String pass = "PASS";
            String currentfrequency = "";

            if (isPowerLimit_line_current){
                rl_notibox.setVisibility(View.VISIBLE);
            } else {
                rl_notibox.setVisibility(View.GONE);
            }

            // check for limit level

            if (mmMaxTData > mPowerLimit_current) {	// FAIL
                m_nFailCount++;
                iv_mapview_sc_notibox.setImageResource(R.drawable.map_notibox_fail);
                tv_mapview_sc_notibox.setText(R.string.clearance_result_fail);

                currentfrequency = fail;
            } else {
                iv_mapview_sc_notibox.setImageResource(R.drawable.map_notibox_pass);
                tv_mapview_sc_notibox.setText(R.string.clearance_result_pass);

                currentfrequency = pass;
            }
            lData.setDecision(currentfrequency);
            lData.setmMaxTraceDataIndex(mmMaxTraceData.getmMaxTraceDataIndex());

            Log.d("MapsActivity", "current power = " + mMaxTData + "/ " + mmMaxTData + " / limit level = " + mPowerLimit_peak + " / " +mPowerLimit_current);
        }

        // Added before the sound check below, so the size already counts this fix.
        mTraceVertexArray.add(lData);

        if (isPowerLimit_line_current)
        {
            if (mmMaxTData > mPowerLimit_current) {

                if(mTraceVertexArray.size() < 1200){		//< Limited SoundEffect for Spectrum Clearance test
                    mSound.PlaySound(0, 1);
                }

                mMap.addCircle(new CircleOptions().center(latLng)
                        .radius(10)
                        .fillColor(Color.parseColor(mAlphaHexColor))
                        .strokeColor(Color.parseColor(mAlphaHexColor))
                        .strokeWidth(7)
                        .strokeColor(Color.parseColor("#80500778"))
                ).zIndex(4.0f);

                // The counter advances on every fix, not just failing ones. A screenshot is taken
                // only when a multiple-of-20 fix also exceeds the limit and fewer than 1000
                // breadcrumbs exist.
                if((mAutosaveScreenCnt % 20) == 0) {	// auto save screenshot on every 20th location
                    Log.d("MapsActivity", "mAutosaveScreenCnt = " + mAutosaveScreenCnt);
                    if(mAutoSaveScreen && mTraceVertexArray.size() < 1000) {    // Save Max(1000) files.
                        Log.d("MapsActivity", "mAutoSaveScreen = " + mAutoSaveScreen + " / " + mTraceVertexArray.size());
                        Log.d("MapsActivity", "mAutoSaveScreen Shot! > case #1 limit!");
                        mMap.snapshot(EagleeyeUtils.captureScreen(rl_map_rootview), getCurrentSpectro(), mMainViewType, isMinispectrumFolded, true, false);
                    }
                }
            }

        }

        mAutosaveScreenCnt ++;

        // The first three kept fixes zoom to mZoomlevel. After that the camera only pans, on every
        // fifth fix.
        if (zoomCnt < 3) {
            mMap.animateCameraWithZoom(latLng, mZoomlevel);
            zoomCnt++;
            // Limit max zoom count
            if(zoomCnt > 100000){
                zoomCnt = zoomCnt-1000;
            }
        } else {
            if( moveToCurrentLocationCnt % 5 == 0) {
                mMap.animateCamera(latLng);
            }
        }
        moveToCurrentLocationCnt++;

        // The whole per-fix maximum list is redrawn each time, and it grows by one entry per kept
        // fix.
        mService_rssi.updateChart(mMaxTraceData, Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        // The reference is updated only for fixes that were kept. Distance is therefore measured
        // from the last breadcrumb, so small drifts add up until they reach mDistance.
        mPreLocation = location;

        //Algorithm polyline (current location <-> algorithm center)
        mMap.removePolylineAlg();

        if(mMap.ALGCL_isEnabled()) {

            mMap.addPolylineAlg(new PolylineOptions()
                            .add(latLng)
                            .add(mMap.ALGCL_getCenter())
                            .color(Color.parseColor("#80500778"))
                            .width(4)
            );
        }

        /** Interference Finding: pass the trace data to the finding algorithm **/
		if(!m_bSpectrumClearanceMode) {
            Log.d("MapsActivity", "IA Hunting completed - direction = "+ m_bIAHuntingCompleted );
			if(!m_bIAHuntingCompleted){
                if(findingAlg != null) {
                    findingAlg.addVertex(mmMaxTraceData);
                }
			}
		}
	}
   
}
