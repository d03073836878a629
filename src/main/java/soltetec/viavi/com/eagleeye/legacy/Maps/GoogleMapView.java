/*
 * Draws and manages app layers on a Google Maps map behind the IMap interface: measurement,
 * cell-site, azimuth and spectrum-net markers, the user's position, a route, an algorithm circle
 * and line, and a heat map. The constructor asks the fragment for the map asynchronously.
 * onMapReady stores the map, sets its UI options and installs the click and info-window handlers,
 * so most other methods need that callback to have run first. Markers whose snippet is longer than
 * one character are kept in per-category lists, so they can later be shown, hidden, removed or
 * opened by index. Snippets are comma-separated records whose fields drive the custom info windows
 * and the rewind callbacks. The snapshot methods capture the map asynchronously, merge it with
 * caller bitmaps into a saved image, and ask the media scanner to index it.
 */
package soltetec.viavi.com.eagleeye.legacy.Maps;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.heatmaps.Gradient;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.google.maps.android.heatmaps.WeightedLatLng;

import java.util.ArrayList;
import java.util.List;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeImage;

import org.osmdroid.api.IProjection;

/**
 * Implements both IMap, the map contract the app calls, and OnMapReadyCallback, so this object
 * itself receives the map it requested in its constructor.
 */
public class GoogleMapView implements IMap, OnMapReadyCallback{
    private static final String TAG = "GMapsWrapper";

    /**
     * Used to inflate the info-window layouts, read string resources for marker titles, load
     * fonts, show toasts, send media-scan broadcasts and start the Play Store activity.
     */
    private Context             mContext;
    /**
     * Null until onMapReady runs. clear() checks for that, but most other methods use it directly
     * and need the map to be ready.
     */
    private GoogleMap           mGoogleMap=null;
    /**
     * Created by the first setMyLocation call and moved on later calls. clear() resets it to null,
     * so the next call creates it again and re-centres the camera.
     */
    private Marker              myPositionMarker=null;
    /**
     * Start and stop markers of the route drawn by DIREC_create, plus the single end marker
     * handled by create_Final_Circle and remove_Final_Circle.
     */
    private Marker              startMarker, stopMarker, stopMarker_offline;
    /**
     * newPolyline is the route line from DIREC_create; mPolyLine_alg is the line handled by
     * addPolylineAlg and removePolylineAlg.
     */
    private Polyline            newPolyline, mPolyLine_alg=null;
    /**
     * Circle handled by the ALGCL_ methods and moved by animateCircle. ALGCL_isEnabled reports
     * whether it is non-null.
     */
    private Circle              mCircle_alg_nlls1=null;

    Typeface                    robo_bold, robo_reqular, robo_light, robo_medium;

    /**
     * True while the map is locked, and then the marker click listener consumes every click and
     * hides the info window. setScreenLock stores the inverse of its argument here.
     */
    boolean                     mScreenLock=false;

    /**
     * Receives rewind-mode marker clicks and info-window snippet fields. It is set by
     * onRewindmodeCallback and only called while isRewindMode is true.
     */
    private IRewindmodeCallback mOnRewindmodeCallback=null;
    private boolean             isRewindMode=false;
    /**
     * 0 shows coordinates as decimal degrees with seven places; any other value shows degrees,
     * minutes and seconds via Location.convert.
     */
    private int                 mGPSNotation=0;
    /**
     * Measurement markers that addMarker tracked, in the order they were added.
     * setRewindmode_showMarkerinfo indexes into this list and closeAllInfoWindow walks it.
     */
    private ArrayList<Marker>   mArrayMarker = new ArrayList<Marker>();
    private int                 m_nZoomLevel=0;
    /**
     * Must be set through setOnZoomListener before setZoomLevel runs, because setZoomLevel
     * forwards to it without a null check.
     */
    private ISetZoomLevelListener mZoomLevelListener=null;
    /**
     * Name of the last image saved by snapshot_sc or snapshot_history, or a value set through
     * setScreenFilename; getScreenFilename returns it.
     */
    private String              mFilename = "";

    /**
     * Single marker placed and moved by setCellsiteLocation, separate from the cell-site markers
     * kept in the list below.
     */
    private Marker              cellsiteMarker=null;
    /**
     * Filled by addCellSiteMarker, with the azimuth list filled by addAzimuthMarker.
     * showCellSiteMarker and hideCellSiteMarker index both lists by the azimuth list's size, so
     * this list must hold at least as many markers as the azimuth list.
     */
    private ArrayList<Marker>   mCellsiteArrayMarker = new ArrayList<Marker>();
    private int                 m_nMarkerType = 0;
    private Marker              azimuthMarker=null;
    private ArrayList<Marker>   mAzimuthArrayMarker = new ArrayList<Marker>();

    /**
     * Spectrum-net markers tracked for the show, hide and clear spectrum-net methods.
     */
    private ArrayList<Marker>   mSpectrumNetArrayMarker = new ArrayList<Marker>();
    private ArrayList<double[]>  mHeatmapArray = new ArrayList<>();
    /**
     * Provider and overlay from the most recent displayHeatMap call. Earlier overlays are no
     * longer referenced, so showHeatmap, hideHeatmap and clearHeatmap act only on the latest one.
     */
    private HeatmapTileProvider mProvider;
    private TileOverlay         mHeatmapOverlay;

    /**
     * getMapAsync returns at once and calls onMapReady later on the main thread, so the map is not
     * usable when the constructor returns. The two fonts are loaded from the app's assets for
     * info-window text.
     */
    public GoogleMapView(Context context, SupportMapFragment fragment) {
        mContext = context;
        fragment.getMapAsync(this);

        robo_light = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
        robo_medium = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf");

    }

    /**
     * GoogleMap.clear runs first and removes every marker, shape and overlay. The references and
     * tracked lists are then dropped, so later calls start from empty and rewind-mode marker
     * indexes restart at 0.
     */
    @Override
    public void clear() {
        Log.d(TAG, "mMap@ mGoogleMap.clear()");

        if(mGoogleMap!=null)  mGoogleMap.clear();

        if ( myPositionMarker != null)
        {
            Log.d(TAG, "mMap@ myPositionMarker.remove()");
            myPositionMarker.remove();
        }

        // With these nulled, setMyLocation, setCellsiteLocation and the ALGCL_ and algorithm-line
        // methods treat the objects as absent and create new ones instead of updating removed
        // ones.
        myPositionMarker=null;
        cellsiteMarker=null;
        mPolyLine_alg=null;
        mCircle_alg_nlls1=null;

        mArrayMarker.clear();

        mCellsiteArrayMarker.clear();
        mAzimuthArrayMarker.clear();

        mSpectrumNetArrayMarker.clear();
    }

    /**
     * 1 zooms in and 2 zooms out, one level each, with animation; any other index does nothing.
     */
    @Override
    public void animateCamera(int nIndex) {
        switch(nIndex)
        {
            case 1:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;
            case 2:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
                break;
        }
    }

    @Override
    public void animateCamera(LatLng latlng) {
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latlng));
    }


    @Override
    public void animateCameraWithZoom(LatLng latlng, float fZoomLevel) {
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, fZoomLevel));
    }

    /**
     * Builds bounds from the two corners. left and top are passed as the width and height in
     * pixels, and offset as the padding, of CameraUpdateFactory.newLatLngBounds.
     */
    @Override
    public void animateCamera(LatLng southwest,
                              LatLng northeast, int left, int top, int offset) {
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                createLatLngBoundsObject(southwest, northeast),
                left, top, offset));
    }

    /**
     * Reads the live camera zoom as a float, which can be fractional after pinch gestures.
     * setZoomLevel does not move the camera, so the two values can differ.
     */
    @Override
    public float getZoomLevel() {
        return mGoogleMap.getCameraPosition().zoom;
    }

    /**
     * Only records the level and notifies the zoom listener; the camera is not moved here.
     */
    @Override
    public void setZoomLevel(int nZoomLevel) {
        m_nZoomLevel = nZoomLevel;
        mZoomLevelListener.setZoomLevel(nZoomLevel);
    }

    /**
     * A snippet longer than one character puts the new marker in mArrayMarker for rewind and
     * info-window handling, and a shorter one leaves it drawn but untracked. The options must
     * carry a snippet, because its length is read directly.
     */
    @Override
    public MarkerOptions addMarker(MarkerOptions options, Bitmap bitmap) {
        if (options.getSnippet().length() > 1) {
            mArrayMarker.add(mGoogleMap.addMarker(options));
        }
        else {
            mGoogleMap.addMarker(options);
        }
        return options;
    }

    /**
     * The drawn circle is not kept, so only clear() removes it. The options are returned as given.
     */
    @Override
    public CircleOptions addCircle(CircleOptions options) {
        mGoogleMap.addCircle(options);
        return options;
    }

    /**
     * The drawn line is not kept, so only clear() removes it; the return value is always null.
     */
    @Override
    public PolylineOptions addPolyline(PolylineOptions options) {
        mGoogleMap.addPolyline(options);
        return null;
    }

    /**
     * Same tracking rule as addMarker, but the marker goes into the cell-site list used by the
     * cell-site show, hide and clear methods.
     */
    @Override
    public MarkerOptions addCellSiteMarker(MarkerOptions options, Bitmap bitmap) {
        if(options.getSnippet().length()>1) {
            mCellsiteArrayMarker.add(mGoogleMap.addMarker(options));
        }
        else {
            mGoogleMap.addMarker(options);
        }
        return options;
    }

    /**
     * Same tracking rule, using the azimuth list. Its size sets the loop count in
     * showCellSiteMarker and hideCellSiteMarker and in the first loop of clearCellSiteMarker.
     */
    @Override
    public MarkerOptions addAzimuthMarker(MarkerOptions options, Bitmap bitmap) {
        if(options.getSnippet().length()>1) {
            mAzimuthArrayMarker.add(mGoogleMap.addMarker(options));
        }
        else {
            mGoogleMap.addMarker(options);
        }
        return options;
    }

    /**
     * Same tracking rule, using the spectrum-net list.
     */
    @Override
    public MarkerOptions addSpectrumNetMarker(MarkerOptions options, Bitmap bitmap) {
        if(options.getSnippet().length()>1) {
            mSpectrumNetArrayMarker.add(mGoogleMap.addMarker(options));
        }
        else {
            mGoogleMap.addMarker(options);
        }
        return options;
    }


    /**
     * Passed straight to GoogleMap.setMapType, so nMapType takes that API's MAP_TYPE_ constants,
     * for example 1 for normal and 4 for hybrid.
     */
    @Override
    public void setMapType(int nMapType) {
        mGoogleMap.setMapType(nMapType);
    }

    /**
     * Keeps the map and clears anything already on it. It turns off buildings, traffic, indoor
     * maps and the built-in buttons, leaves gestures on, then installs the click listeners and the
     * custom info-window adapter that the rest of the class relies on.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        Log.i(TAG, "mMap@ onMapReady!");

        mGoogleMap = googleMap;
        mGoogleMap.clear();

        // setMyLocationEnabled needs fine or coarse location, so it is called only when one is
        // granted. The UI settings, click listeners and info window adapter are installed either way.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mGoogleMap.setMyLocationEnabled(false);
        }

        mGoogleMap.setBuildingsEnabled(false);
        mGoogleMap.setTrafficEnabled(false);
        mGoogleMap.setIndoorEnabled(false);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        mGoogleMap.getUiSettings().setCompassEnabled(false);
        mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);


        // Any exception while installing the listeners shows a toast about Play services and opens
        // the Play services store page. The market scheme is tried first, and the web address is
        // used when no app handles it.
        try {
            // Map taps are only logged; they move nothing and change no selection.
            mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng point) {
                    Log.d(TAG, "onMapClick");
                }
            });
            // Returning true consumes the click, so the map neither centres on the marker nor
            // opens its window. Returning false lets the map do both.
            mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker) {
                    // While locked, every marker click is consumed and any open window is hidden.
                    if(mScreenLock)
                    {
                        marker.hideInfoWindow();
                        return true;
                    }
                    else if(!marker.getTitle().equals(mContext.getString(R.string.mylocation)) &&
                            !marker.getTitle().equals(mContext.getString(R.string.startlocation)) &&
                            !marker.getTitle().equals(mContext.getString(R.string.stoplocation)) &&
                            !marker.getTitle().equals("NLLS"))
                    {
                        if (!marker.getTitle().equals(mContext.getString(R.string.mylocation)))
                        {
                            Log.d(TAG, "onMarkerClick");
                            marker.showInfoWindow();
                            // In rewind mode the first snippet field is the measurement index: for
                            // a snippet starting "12,0," the callback gets 12. An empty first
                            // field skips the callback, and Integer.parseInt throws
                            // NumberFormatException on a non-numeric one.
                            if(isRewindMode)
                            {
                                String[] arrSnippet;
                                arrSnippet = marker.getSnippet().split(",");
                                if(arrSnippet[0].length()>0) {
                                    mOnRewindmodeCallback.onRewindMarkerClick_index(Integer.parseInt(arrSnippet[0]));
                                }
                            }
                        }
                        else
                        {
                            Log.d(TAG, "onMarkerClick . MYLOCATION");
                            marker.hideInfoWindow();
                        }
                        return false;
                    }
                    return true;
                }
            });
            // Tapping an open window simply closes it.
            mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker arg0) {
                    arg0.hideInfoWindow();
                }
            });

            // A view returned from getInfoWindow replaces the whole window frame. Null falls back
            // to getInfoContents and then to the default title-and-snippet window.
            mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoWindow(Marker arg0) {
                    Log.d(TAG, "arg0 = " + arg0.getTitle());
                    View popup=null;
                    String[] arrSnippet;
                    // A marker without a snippet always gets the default window.
                    if (arg0.getSnippet() == null) {
                        return null;
                    }
                    arrSnippet = arg0.getSnippet().split(",");
                    // Field 6 picks the layout: "CellSite" and "Impacted" get the cell-site popup,
                    // anything else gets the measurement popup. A snippet with fewer than seven
                    // comma-separated fields gets the default window. String.split drops trailing
                    // empty fields, so field 6 must be non-empty.
                    if (arrSnippet.length < 7) {
                        return null;
                    }
                    // Cell-site popup: field 5 is shown as the identifier, and the marker title is
                    // shown in the azimuth row.
                    if(arrSnippet[6].equals("CellSite")) {
                        popup = ((LayoutInflater) mContext.getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.map_cellsiteinfo, null);

                        LatLng ll = arg0.getPosition();
                        TextView tv_cellsiteinfo_id,tv_cellsiteinfo_lat,tv_cellsiteinfo_lng,tv_cellsiteinfo_azi;

                        tv_cellsiteinfo_id = (TextView)popup.findViewById(R.id.tv_map_cellsiteinfo_id_value);
                        tv_cellsiteinfo_lat = (TextView)popup.findViewById(R.id.tv_map_cellsiteinfo_lat_value);
                        tv_cellsiteinfo_lng = (TextView)popup.findViewById(R.id.tv_map_cellsiteinfo_lng_value);
                        tv_cellsiteinfo_azi = (TextView)popup.findViewById(R.id.tv_map_cellsiteinfo_azi_value);

                        tv_cellsiteinfo_id.setTypeface(robo_medium);
                        tv_cellsiteinfo_lat.setTypeface(robo_medium);
                        tv_cellsiteinfo_lng.setTypeface(robo_medium);
                        tv_cellsiteinfo_azi.setTypeface(robo_medium);

                        tv_cellsiteinfo_id.setText(arrSnippet[5]);

                        // With notation 0, a latitude of 37.5 prints as 37.5000000. Otherwise
                        // Location.convert gives degrees, minutes and seconds separated by colons.
                        if (mGPSNotation==0) {
                            String strLat = String.format("%.7f", ll.latitude);
                            tv_cellsiteinfo_lng.setText(String.format("%.7f", ll.longitude));
                            tv_cellsiteinfo_lat.setText(strLat);
                        } else {
                            tv_cellsiteinfo_lng.setText(Location.convert(ll.longitude,Location.FORMAT_SECONDS));
                            tv_cellsiteinfo_lat.setText(Location.convert(ll.latitude,Location.FORMAT_SECONDS));
                        }
                        tv_cellsiteinfo_azi.setText(arg0.getTitle());
                    }
                    else   if(arrSnippet[6].equals("Impacted")) {
                        popup = ((LayoutInflater) mContext.getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.map_cellsiteinfo, null);

                        LatLng ll = arg0.getPosition();
                        TextView tv_cellsiteinfo_id,tv_cellsiteinfo_lat,tv_cellsiteinfo_lng,tv_cellsiteinfo_azi;

                        tv_cellsiteinfo_id = (TextView)popup.findViewById(R.id.tv_map_cellsiteinfo_id_value);
                        tv_cellsiteinfo_lat = (TextView)popup.findViewById(R.id.tv_map_cellsiteinfo_lat_value);
                        tv_cellsiteinfo_lng = (TextView)popup.findViewById(R.id.tv_map_cellsiteinfo_lng_value);
                        tv_cellsiteinfo_azi = (TextView)popup.findViewById(R.id.tv_map_cellsiteinfo_azi_value);

                        tv_cellsiteinfo_id.setTypeface(robo_medium);
                        tv_cellsiteinfo_lat.setTypeface(robo_medium);
                        tv_cellsiteinfo_lng.setTypeface(robo_medium);
                        tv_cellsiteinfo_azi.setTypeface(robo_medium);

                        tv_cellsiteinfo_id.setText(arrSnippet[5]);

                        if (mGPSNotation==0) {
                            String strLat = String.format("%.7f", ll.latitude);
                            tv_cellsiteinfo_lng.setText(String.format("%.7f", ll.longitude));
                            tv_cellsiteinfo_lat.setText(strLat);
                        } else {
                            tv_cellsiteinfo_lng.setText(Location.convert(ll.longitude,Location.FORMAT_SECONDS));
                            tv_cellsiteinfo_lat.setText(Location.convert(ll.latitude,Location.FORMAT_SECONDS));
                        }
                        tv_cellsiteinfo_azi.setText(arg0.getTitle());
                    }
                    else {
                        // Measurement popup: the title is the level, field 1 picks the
                        // measure-mode icon, field 2 is a frequency and field 3 a timestamp.
                        popup = ((LayoutInflater) mContext.getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.map_markerinfo, null);

                        LatLng ll = arg0.getPosition();

                        TextView tv_markerinfo_level, tv_markerinfo_gps, tv_markerinfo_levelfreq, tv_markerinfo_timestamp;
                        ImageView iv_markerinfo_measuremode;

                        tv_markerinfo_level = (TextView) popup.findViewById(R.id.tv_map_markerinfo_level);
                        tv_markerinfo_gps = (TextView) popup.findViewById(R.id.tv_map_markerinfo_gps);
                        tv_markerinfo_levelfreq = (TextView) popup.findViewById(R.id.tv_map_markerinfo_levelfreq);
                        tv_markerinfo_timestamp =(TextView) popup.findViewById(R.id.tv_map_markerinfo_timestamp);
                        iv_markerinfo_measuremode=(ImageView)popup.findViewById(R.id.iv_map_markerinfo_measuremode);

                        tv_markerinfo_level.setTypeface(robo_medium);
                        tv_markerinfo_gps.setTypeface(robo_light);
                        tv_markerinfo_levelfreq.setTypeface(robo_light);
                        tv_markerinfo_timestamp.setTypeface(robo_light);

                        // "0", "1" and "2" select the three measure-mode icons; any other value
                        // leaves the layout's own image.
                        switch(arrSnippet[1])
                        {
                            case "0":
                                iv_markerinfo_measuremode.setImageResource(R.drawable.map_pinmarker_info_rssi);
                                break;

                            case "1":
                                iv_markerinfo_measuremode.setImageResource(R.drawable.map_pinmarker_info_chp);
                                break;

                            case "2":
                                iv_markerinfo_measuremode.setImageResource(R.drawable.map_pinmarker_info_peak);
                                break;
                        }
                        tv_markerinfo_level.setText(arg0.getTitle());
                        // The measurement popup puts latitude and longitude on one line, in the
                        // same two notations as the cell-site popup.
                        if (mGPSNotation==0) {
                            tv_markerinfo_gps.setText(String.format("%.7f", ll.latitude)+" "+String.format("%.7f", ll.longitude));
                        } else {
                            tv_markerinfo_gps.setText(Location.convert(ll.latitude,Location.FORMAT_SECONDS) +"  "+  Location.convert(ll.longitude,Location.FORMAT_SECONDS));
                        }
                        // Field 2 is parsed as a long and passed to converToStringComma for
                        // display. An empty field leaves the layout's default text, and
                        // Long.valueOf throws on a non-integer value.
                        if(arrSnippet[2].length()>0) {
                            tv_markerinfo_levelfreq.setText(EagleeyeConvert.converToStringComma(Long.valueOf(arrSnippet[2]).longValue()));
                        }
                        if(!arrSnippet[3].equals(""))
                        {
                            tv_markerinfo_timestamp.setText(arrSnippet[3]);
                        }
                    }
                    // In rewind mode, every popup build sends the full split snippet to the rewind
                    // callback. This includes windows opened from code through
                    // setRewindmode_showMarkerinfo.
                    if(isRewindMode)
                    {
                        mOnRewindmodeCallback.onRewindMarkerClick(arrSnippet);
                    }
                    return popup;

                }

                @Override
                public View getInfoContents(Marker arg0) {
                    // Returning null here matters only when getInfoWindow returns null, as it does
                    // for a marker without a seven-field snippet.
                    return null;
                }
            });
        } catch (Exception e) {
            Toast.makeText(mContext,
                    "Google Play Service is out of data. Get the latest version from Play Store.", Toast.LENGTH_LONG)
                    .show();

            try {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(("market://details?id=" + "com.google.android.gms"))));
            } catch (ActivityNotFoundException anfe) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(("https://play.google.com/store/apps/details?id=" +
                                "com.google.android.gms"))));
            }
        }
    }


    /**
     * Wraps the current Google projection in the app's Projection class, so callers can work
     * through the osmdroid IProjection interface.
     */
    @Override
    public IProjection getProjection() {
        return new Projection(mGoogleMap.getProjection());
    }



    /**
     * true unlocks: all gesture groups are enabled and mScreenLock becomes false. false disables
     * them, and the marker listener then consumes clicks. setAllGesturesEnabled already covers the
     * scroll, rotate and tilt settings set after it.
     */
    @Override
    public void setScreenLock(boolean status) {
        Log.i(TAG, "[Screenlock] setScreenLock "+" status = "+status);

        mGoogleMap.getUiSettings().setAllGesturesEnabled(status);
        mGoogleMap.getUiSettings().setScrollGesturesEnabled(status);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(status);
        mGoogleMap.getUiSettings().setTiltGesturesEnabled(status);

        mScreenLock=(status == false)? true : false;
    }


    /**
     * The first call creates a flat marker centred on the point with z-index 4 and animates the
     * camera there at zoom 15; later calls only move it. Exceptions, including those from a call
     * before the map is ready, are discarded.
     */
    @Override
    public void setMyLocation(LatLng latlng, float orientationAngle) {
        try {

            if (myPositionMarker == null) {
                myPositionMarker = mGoogleMap.addMarker(
                        new MarkerOptions()
                                .flat(true)
                                .title("MYLOCATION")
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mylocation_new_64px))
                                .anchor(0.5f, 0.5f)
                                .position(latlng)
                                .zIndex(4)
                );


                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));

            } else {
                myPositionMarker.setPosition(latlng);
                // The exact angles 90, 180, 270 and 360 are skipped and the previous rotation is
                // kept. An angle of 45 turns the flat marker 45 degrees clockwise.
                if ((orientationAngle != 90) && (orientationAngle != 180) && (orientationAngle != 270)
                        && (orientationAngle != 360)) {
                    myPositionMarker.setRotation(orientationAngle);
                }
            }
        }
        catch (Exception e)
        {

        }
    }


    /**
     * Removes the line and clears the reference, so a second call, or a call before
     * addPolylineAlg, does nothing.
     */
    @Override
    public void removePolylineAlg() {
        if(mPolyLine_alg != null) {
            mPolyLine_alg.remove();
            mPolyLine_alg = null;
        }
    }


    /**
     * Only the latest line is held, so removePolylineAlg can remove only that one.
     */
    @Override
    public void addPolylineAlg(PolylineOptions plo) {
        mPolyLine_alg = mGoogleMap.addPolyline(plo);
    }

    /**
     * Creates the circle the other ALGCL_ methods act on. The setters, the getter and
     * animateCircle need it to exist; ALGCL_remove and ALGCL_isEnabled also work when it does not.
     */
    @Override
    public void ALGCL_create(CircleOptions co) {
        mCircle_alg_nlls1 = mGoogleMap.addCircle(co);
    }

    @Override
    public void ALGCL_remove() {
        if(mCircle_alg_nlls1!=null)
        {
            mCircle_alg_nlls1.remove();
            mCircle_alg_nlls1=null;
        }
    }

    /**
     * True while a circle made by ALGCL_create has not yet been removed by ALGCL_remove or dropped
     * by clear().
     */
    @Override
    public boolean ALGCL_isEnabled() {
        return (mCircle_alg_nlls1!=null) ? true : false;
    }

    @Override
    public void ALGCL_setFillColor(int color) {
        mCircle_alg_nlls1.setFillColor(color);
    }

    @Override
    public void ALGCL_setRadius(double radius) {
        mCircle_alg_nlls1.setRadius(radius);
    }

    @Override
    public LatLng ALGCL_getCenter() {
        return mCircle_alg_nlls1.getCenter();
    }

    /**
     * Slides the ALGCL_ circle from its current centre to tolocation over 500 ms, posting a frame
     * about every 16 ms, then makes it visible. The Handler binds to the calling thread's looper,
     * so the caller must be on a thread that has one, such as the main thread.
     */
    @Override
    public void animateCircle(final LatLng tolocation) {

        try {
            Log.d(TAG, "[animateCircle]");
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();

            final com.google.android.gms.maps.Projection projection = mGoogleMap.getProjection();
            // The start point is the circle's centre after a round trip through screen pixels in
            // the current projection.
            final LatLng startLatLng = projection.fromScreenLocation(projection.toScreenLocation(mCircle_alg_nlls1.getCenter()));
            final long duration = 500;

            final Interpolator interpolator = new LinearInterpolator();

            handler.post(new Runnable() {
                @Override
                public void run() {

                    try {

                        long elapsed = SystemClock.uptimeMillis() - start;
                        // Linear blend: t is elapsed time over 500 ms, so at 250 ms t is 0.5 and
                        // the centre sits midway between start and target in both latitude and
                        // longitude.
                        float t = interpolator.getInterpolation((float) elapsed / duration);
                        double lng = t * tolocation.longitude + (1 - t) * startLatLng.longitude;
                        double lat = t * tolocation.latitude + (1 - t) * startLatLng.latitude;
                        mCircle_alg_nlls1.setCenter(new LatLng(lat, lng));

                        // Frames continue until t reaches 1, about 31 frames of 16 ms each; that
                        // last frame also sets the circle visible.
                        if (t < 1.0) {
                            // Post again 16ms later.
                            handler.postDelayed(this, 16);
                        } else {
                            mCircle_alg_nlls1.setVisible(true);
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Any previous route line and start and stop markers are removed before the new ones are
     * added, so this method keeps at most one route on the map.
     */
    @Override
    public void DIREC_create(MarkerOptions startOption, MarkerOptions stopOption,
                             PolylineOptions newPolylineOption) {
        if (newPolyline != null) {
            newPolyline.remove();
        }
        if (startMarker != null) {
            startMarker.remove();
        }
        if (stopMarker != null) {
            stopMarker.remove();
        }


        startMarker = mGoogleMap.addMarker(startOption);
        stopMarker = mGoogleMap.addMarker(stopOption);
        newPolyline = mGoogleMap.addPolyline(newPolylineOption);
    }

    /**
     * DIREC_create must have run first, because all three route objects are used without null
     * checks.
     */
    @Override
    public void DIREC_enable(boolean isChecked) {
        if (isChecked) {
            newPolyline.setVisible(true);
            startMarker.setVisible(true);
            stopMarker.setVisible(true);
        } else {
            newPolyline.setVisible(false);
            startMarker.setVisible(false);
            stopMarker.setVisible(false);
        }
    }


    /**
     * Keeps a single end marker by removing any existing one before adding the new one.
     */
    @Override
    public void create_Final_Circle(MarkerOptions stopOption_offline) {
        if(stopMarker_offline!=null)
            stopMarker_offline.remove();
        stopMarker_offline = mGoogleMap.addMarker(stopOption_offline);
    }

    /**
     * Works when no marker exists, and the reference is reset either way.
     */
    @Override
    public void remove_Final_Circle() {
        if(stopMarker_offline!=null)
            stopMarker_offline.remove();
        stopMarker_offline=null;
    }


    /**
     * The map bitmap arrives later in the callback and is merged with the header and spectrum
     * bitmaps, through combineImagesFull when bScreenSC is true and combineImagesNew otherwise.
     * Both caller bitmaps are read in the callback, so they must be non-null.
     */
    @Override
    public void snapshot(final Bitmap bitmapHeader,
                         final Bitmap bitmapSpectrum,
                         final int nFoldType,
                         final boolean bExpandMiniSpectrumView,
                         final boolean bSCClicked,
                         final boolean bScreenSC){
        mGoogleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {

            @Override
            public void onSnapshotReady(Bitmap arg0) {
                Log.d(TAG, "iv_mapcontrol_screenshot  = "
                        + bitmapHeader.getHeight() + " / "
                        + bitmapSpectrum.getHeight() + " / "
                        + nFoldType + " / "
                        + bExpandMiniSpectrumView + " / "
                        + bScreenSC);
                String m_strFileName;
                if(!bScreenSC) {
                    m_strFileName = EagleeyeImage.combineImagesNew(bitmapHeader, arg0,
                            bitmapSpectrum, nFoldType, bExpandMiniSpectrumView, bSCClicked);
                }
                else
                {
                    m_strFileName = EagleeyeImage.combineImagesFull(bitmapHeader, arg0,
                            bitmapSpectrum, nFoldType, bExpandMiniSpectrumView, bSCClicked);
                }

                Log.d(TAG, "iv_mapcontrol_screenshot  filename = "+m_strFileName);

                // A returned name of "0" gets the failure toast. Any other name is sent to the
                // media scanner with the Autosave_ prefix, and bSCClicked chooses between the two
                // success toasts.
                if (m_strFileName.equals("0")){
                    Toast.makeText(mContext, R.string.mapsactivity_sc_saved_fail, Toast.LENGTH_SHORT).show();
                }	else {
                    mContext.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                            Uri.parse("file://Autosave_" + m_strFileName)));
                    if (bSCClicked) {
                        Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok_auto, Toast.LENGTH_SHORT).show();
                    }	else {
                        Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok, Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });
    }


    /**
     * Works like snapshot but always uses combineImagesNew, stores the resulting name in mFilename
     * and broadcasts with the Clearing_ prefix. mFilename changes only when the callback runs, so
     * reading it straight after this call still gives the previous name.
     */
    @Override
    public void snapshot_sc(final Bitmap bitmapMap, final Bitmap bitmapSpectrum, final int nFoldType, final boolean bExpandMiniSpectrumView, final boolean bSCClicked) {
        mGoogleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {

            @Override
            public void onSnapshotReady(Bitmap arg0) {

                String m_strFileName;
                m_strFileName = EagleeyeImage.combineImagesNew(bitmapMap,arg0, bitmapSpectrum, nFoldType, bExpandMiniSpectrumView, bSCClicked);

                mFilename=m_strFileName;

                Log.d(TAG, "rpt snap filename = "+m_strFileName);

                if (m_strFileName.equals("0")){
                    Toast.makeText(mContext, R.string.mapsactivity_sc_saved_fail, Toast.LENGTH_SHORT).show();
                }	else {
                    mContext.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                            Uri.parse("file://Clearing_" +m_strFileName)));
                    if (bSCClicked) {
                        Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok_auto, Toast.LENGTH_SHORT).show();
                    }	else {
                        Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok, Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });
    }


    /**
     * Same flow as snapshot_sc, merging through combineImagesHistory; mFilename is updated in the
     * callback in the same way.
     */
    @Override
    public void snapshot_history(final Bitmap bitmapMap, final Bitmap bitmapSpectrum, final int nFoldType, final boolean bExpandMiniSpectrumView, final boolean bSCClicked) {
        mGoogleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {

            @Override
            public void onSnapshotReady(Bitmap arg0) {

                String m_strFileName;
                m_strFileName = EagleeyeImage.combineImagesHistory(bitmapMap,arg0, bitmapSpectrum, nFoldType, bExpandMiniSpectrumView, bSCClicked);


                mFilename=m_strFileName;

                Log.d(TAG, "rpt snap filename = "+m_strFileName);

                if (m_strFileName.equals("0")){
                    Toast.makeText(mContext, R.string.mapsactivity_sc_saved_fail, Toast.LENGTH_SHORT).show();
                }	else {
                    mContext.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                            Uri.parse("file://Clearing_" +m_strFileName)));
                    if (bSCClicked) {
                        Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok_auto, Toast.LENGTH_SHORT).show();
                    }	else {
                        Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok, Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });
    }


    /**
     * The click listener and the info-window adapter call this callback without a null check, so
     * it must be set before rewind mode is turned on.
     */
    @Override
    public void onRewindmodeCallback(IRewindmodeCallback listener) {
        mOnRewindmodeCallback = listener;
    }

    /**
     * Turns the rewind callbacks in the click listener and the info-window adapter on or off.
     */
    @Override
    public void setRewindmode(boolean bEnable) {
        isRewindMode = bEnable;
    }

    /**
     * Opens the window of the nIndex-th tracked measurement marker, counting from 0 in the order
     * addMarker tracked them since the last clear(). An index outside the list throws
     * IndexOutOfBoundsException.
     */
    @Override
    public void setRewindmode_showMarkerinfo(int nIndex) {
        mArrayMarker.get(nIndex).showInfoWindow();
    }

    /**
     * Takes effect the next time an info window is built; windows already open keep their text.
     */
    @Override
    public void setGPSNotation(int m_nFormat) {
        mGPSNotation=m_nFormat;
    }

    /**
     * Hides windows only for markers in mArrayMarker; cell-site, azimuth and spectrum-net windows
     * are left as they are.
     */
    @Override
    public void closeAllInfoWindow() {
        if(mArrayMarker.size()>0) {
            for (int i = 0; i < mArrayMarker.size(); i++) {
                mArrayMarker.get(i).hideInfoWindow();
            }
        }
    }

    @Override
    public void setOnZoomListener(ISetZoomLevelListener listener) {
        mZoomLevelListener = listener;
    }

    /**
     * The builder makes the smallest box that contains both points, so the corners can be given in
     * either order. If either point is null, the result is null.
     */
    private LatLngBounds createLatLngBoundsObject(LatLng firstLocation, LatLng secondLocation) {
        if (firstLocation != null && secondLocation != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(firstLocation).include(secondLocation);

            return builder.build();
        }
        return null;
    }

    @Override
    public String getScreenFilename(){
        return mFilename;
    }
    @Override
    public void setScreenFilename(String strFilename){
        mFilename=strFilename;
    }

    /**
     * Mirrors setMyLocation for a separate marker with the pin icon. The first call creates it and
     * zooms to 15, and later calls move it and rotate it except at 90, 180, 270 and 360. Its title
     * is the literal MYLOCATION, and exceptions are discarded.
     */
    @Override
    public void setCellsiteLocation(LatLng latlng, float orientationAngle) {
        try {

            if (cellsiteMarker == null) {
                cellsiteMarker = mGoogleMap.addMarker(
                        new MarkerOptions()
                                .flat(true)
                                .title("MYLOCATION")
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pinmarker_up))
                                .anchor(0.5f, 0.5f)
                                .position(latlng)
                                .zIndex(4)
                );


                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));

            } else {
                cellsiteMarker.setPosition(latlng);
                if ((orientationAngle != 90) && (orientationAngle != 180) && (orientationAngle != 270)
                        && (orientationAngle != 360)) {
                    cellsiteMarker.setRotation(orientationAngle);
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Walks the azimuth list and shows the cell-site marker at the same index, so the two lists
     * are paired by position.
     */
    @Override
    public void showCellSiteMarker() {
        for(int i=0;i<mAzimuthArrayMarker.size();i++) {
            mAzimuthArrayMarker.get(i).setVisible(true);
            mCellsiteArrayMarker.get(i).setVisible(true);
        }
    }

    /**
     * Hides the same position-paired markers that showCellSiteMarker shows.
     */
    @Override
    public void hideCellSiteMarker() {
        for(int i=0;i<mAzimuthArrayMarker.size();i++) {
            mAzimuthArrayMarker.get(i).setVisible(false);
            mCellsiteArrayMarker.get(i).setVisible(false);
        }
    }

    /**
     * Removes every marker in both lists from the map, each loop running over its own list's size,
     * then empties both lists.
     */
    @Override
    public void clearCellSiteMarker() {
        Log.d(TAG, "cellsite clear size = "+mAzimuthArrayMarker.size());
        for(int i=0;i<mAzimuthArrayMarker.size();i++) {
            mAzimuthArrayMarker.get(i).remove();
        }
        for(int i=0;i<mCellsiteArrayMarker.size();i++) {
            mCellsiteArrayMarker.get(i).remove();
        }
        mAzimuthArrayMarker.clear();
        mCellsiteArrayMarker.clear();
    }

    @Override
    public void showSpectrumNetMarker() {
        for(int i=0;i<mSpectrumNetArrayMarker.size();i++) {
            mSpectrumNetArrayMarker.get(i).setVisible(true);
        }
    }

    @Override
    public void hideSpectrumNetMarker() {
        Log.d(TAG, "spectrumnet marker size = "+mSpectrumNetArrayMarker.size());
        for(int i=0;i<mSpectrumNetArrayMarker.size();i++) {
            mSpectrumNetArrayMarker.get(i).setVisible(false);
        }
    }

    /**
     * Removes every tracked spectrum-net marker from the map; the list entries stay in place.
     */
    @Override
    public void clearSpectrumNetMarker() {
        Log.d(TAG, "spectrumnet clear size = "+mSpectrumNetArrayMarker.size());
        for(int i=0;i<mSpectrumNetArrayMarker.size();i++) {
            mSpectrumNetArrayMarker.get(i).remove();
        }
    }

    /**
     * Each row is {latitude, longitude, weight}, so a row {37.5, 127.0, 3.0} weighs three times as
     * much as one with weight 1.0. Rows need at least three values. Each call builds a new
     * provider and adds a new overlay on top of any earlier one.
     */
    @Override
    public void displayHeatMap(ArrayList<double[]> mHeatmapArray) {
        List<WeightedLatLng> list = new ArrayList<>();

        // Ten colours run from pale yellow to dark red, paired one to one with the ten start
        // points; Gradient needs equal counts and ascending start points.
        int[] colors = {Color.rgb(255, 255, 178),
                Color.rgb(254, 232, 154),
                Color.rgb(254, 204, 92),
                Color.rgb(253, 187, 63),
                Color.rgb(253, 141, 60),
                Color.rgb(252, 78, 42),
                Color.rgb(240, 59, 32),
                Color.rgb(227, 26, 28),
                Color.rgb(189, 0, 38),
                Color.rgb(128, 0, 38)};

        // Start points are fractions of the maximum intensity: 0.1 takes the palest colour and 1.0
        // the darkest.
        float[] startPoints = {
                (float) 0.1,
                (float) 0.2,
                (float) 0.3,
                (float) 0.4,
                (float) 0.5,
                (float) 0.6,
                (float) 0.7,
                (float) 0.8,
                (float) 0.9,
                (float) 1.0,
        };
        Gradient gradient = new Gradient(colors, startPoints);
        for(double[] data : mHeatmapArray)
        {
            WeightedLatLng latLng = new WeightedLatLng(new LatLng(data[0],data[1]),data[2]);
            list.add(latLng);
            Log.d(TAG, "heatmap data = "+data[2]);

        }
        mProvider = new HeatmapTileProvider.Builder()
                .weightedData(list)
                .gradient(gradient)
                .build();

// Add a tile overlay to the map, using the heat map tile provider.
        mHeatmapOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions().tileProvider(mProvider));
    }
    /**
     * showHeatmap and hideHeatmap do nothing until displayHeatMap has run.
     */
    @Override
    public void showHeatmap () {
        if(mHeatmapOverlay!=null) {
            mHeatmapOverlay.setVisible(true);
        }
    }

    @Override
    public void hideHeatmap () {
        if(mHeatmapOverlay!=null) {
            mHeatmapOverlay.setVisible(false);
        }
    }

    /**
     * Removes only the overlay from the most recent displayHeatMap call; the reference itself is
     * kept.
     */
    @Override
    public void clearHeatmap () {
        if(mHeatmapOverlay!=null) {
            mHeatmapOverlay.remove();
        }
    }
}
