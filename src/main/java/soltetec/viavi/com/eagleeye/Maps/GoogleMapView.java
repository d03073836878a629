/*
 * Adapts a Google Maps GoogleMap to the app's IMap interface, so callers can draw markers,
 * circles, polylines, a heat map and a route without using the map API directly. The constructor
 * requests the map asynchronously, and onMapReady stores it, applies fixed UI settings, and
 * installs click listeners and a custom info window adapter. Most other methods use the stored map
 * without a check, so they need onMapReady to have run first. Markers whose snippet is longer than
 * one character are kept in per-category lists so their info windows and visibility can be changed
 * later, and clear() empties the map and every marker list together. The info window layout is
 * chosen from a comma-separated snippet, and in rewind mode marker clicks and info windows report
 * that snippet through the rewind callback.
 */
package soltetec.viavi.com.eagleeye.Maps;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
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
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

import org.osmdroid.api.IProjection;

/**
 * Implements both IMap and OnMapReadyCallback and passes itself to getMapAsync, so the same object
 * receives the ready map.
 */
public class GoogleMapView implements IMap, OnMapReadyCallback {
    private Context mContext;
    private static final String TAG = "GMapsWrapper";
    /**
     * Null until onMapReady runs; every method that uses it without a check assumes the map is
     * ready.
     */
    private GoogleMap mGoogleMap;
    /**
     * The own-position marker, created lazily by setMyLocation and nulled by clear(), so the next
     * position update re-creates it and recentres the camera.
     */
    private Marker myPositionMarker = null;
    /**
     * Start and stop markers of the route drawn by DIREC_create; each call replaces the previous
     * pair.
     */
    private Marker startMarker, stopMarker;

    private Marker stopMarker_offline = null;
    /**
     * Polyline handle kept by addPolylineAlg so that removePolylineAlg can take it off the map;
     * null when none is shown.
     */
    private Polyline mPolyLine_alg = null;
    private Polyline newPolyline;
    /**
     * Circle driven by the ALGCL_ methods and animateCircle. ALGCL_isEnabled reports whether it is
     * non-null, and the other ALGCL_ accessors assume it exists.
     */
    private Circle mCircle_alg_nlls1 = null;

    /**
     * Set by setScreenLock; while true, the marker click listener hides info windows and consumes
     * every click.
     */
    boolean mScreenLock = false;

    private IRewindmodeCallback mOnRewindmodeCallback = null;
    private boolean isRewindMode = false;
    /**
     * 0 shows coordinates as decimal degrees with seven places; any other value uses degrees and
     * decimal minutes through Location.convert.
     */
    private int mGPSNotation = 0;
    /**
     * Markers from addMarker whose snippet is longer than one character, in insertion order;
     * setRewindmode_showMarkerinfo indexes into it and closeAllInfoWindow walks it.
     */
    private ArrayList<Marker> mArrayMarker = new ArrayList<>();
    private int m_nZoomLevel = 0;
    private ISetZoomLevelListener mZoomLevelListener = null;

    // Screenshot filename
    private String mFilename = "";

    // CellSite Map
    private Marker cellsiteMarker = null;
    /**
     * Cell-site markers, paired by index with mAzimuthArrayMarker. The show, hide and clear
     * methods loop over the azimuth list and read this list at the same index, so it must hold at
     * least as many entries.
     */
    private ArrayList<Marker> mCellsiteArrayMarker = new ArrayList<>();
    private int m_nMarkerType = 0;

    // Azimuth Map
    private Marker azimuthMarker = null;
    private ArrayList<Marker> mAzimuthArrayMarker = new ArrayList<>();

    // Spectrum network map
    private ArrayList<Marker> mSpectrumNetArrayMarker = new ArrayList<>();

    // Heatmap
    private TileOverlay mHeatmapOverlay;
    /**
     * Provider built by the most recent displayHeatMap call.
     */
    private HeatmapTileProvider mProvider;
    private ArrayList<double[]> mHeatmapArray = new ArrayList<>();

    // Typeface
    Typeface robo_bold;
    Typeface robo_reqular;
    Typeface robo_medium;
    Typeface robo_light;


    /**
     * getMapAsync returns at once and onMapReady runs later, so the map is not usable when the
     * constructor returns. Only the light and medium Roboto faces are loaded; the info window
     * adapter uses only these two.
     */
    public GoogleMapView(Context context, SupportMapFragment mapFragment) {
        super();

        mContext = context;
        mapFragment.getMapAsync(this);

        // Typeface
        robo_light = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
        robo_medium = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public void clear() {
        Log.d(TAG, "mMap@ mGoogleMap.clear()");
        // Everything drawn is removed first. The handles are then reset so that later calls start
        // fresh: after clear, for example, the next setMyLocation adds a new marker and animates
        // the camera to zoom 15 again.
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }

        if (myPositionMarker != null) {
            Log.d(TAG, "mMap@ myPositionMarker.remove()");
            myPositionMarker.remove();
        }
        // With these handles nulled, setMyLocation, setCellsiteLocation and ALGCL_isEnabled treat
        // their objects as absent.
        myPositionMarker = null;
        cellsiteMarker = null;

        mPolyLine_alg = null;
        mCircle_alg_nlls1 = null;

        // All markers are gone from the map, so drop the tracked ones.
        mArrayMarker.clear();

        // CellSite Map
        mCellsiteArrayMarker.clear();
        mAzimuthArrayMarker.clear();
        mSpectrumNetArrayMarker.clear();
    }

    @Override
    public void animateCamera(int zoomType) {
        // 1 zooms in one level and 2 zooms out one level; any other value does nothing.
        switch (zoomType) {
            case 1:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;
            case 2:
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
                break;
        }
    }

    @Override
    public void animateCamera(LatLng update) {
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(update));
    }

    @Override
    public void animateCameraWithZoom(LatLng update, float zoom) {
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(update, zoom));
    }

    @Override
    public void animateCamera(LatLng location1, LatLng location2, int width, int height, int padding) {
        // Fits the camera to the box spanned by the two points, inside a view of width by height
        // pixels with padding pixels kept clear at each edge.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(createLatLngBoundsObject(location1, location2), width, height, padding));
    }

    @Override
    public float getZoomLevel() {
        // Reads the live camera zoom rather than the value stored by setZoomLevel, so it reflects
        // gestures and animations too.
        return mGoogleMap.getCameraPosition().zoom;
    }

    @Override
    public void setZoomLevel(int nZoomLevel) {
        // Stores the level and forwards it. setOnZoomListener must have been called first, because
        // the listener is used without a null check.
        m_nZoomLevel = nZoomLevel;
        mZoomLevelListener.setZoomLevel(nZoomLevel);
    }

    @Override
    public MarkerOptions addMarker(final MarkerOptions options, Bitmap icon) {

        // Only markers with a snippet are kept, so their info windows can be controlled later.
        if (options.getSnippet().length() > 1) {
            mArrayMarker.add(mGoogleMap.addMarker(options));
        } else {
            mGoogleMap.addMarker(options);
        }
        // The icon argument is not used, since the options carry their own icon, and the same
        // options object is returned.
        return options;
    }

    @Override
    public CircleOptions addCircle(CircleOptions options) {
        // The Circle handle is not kept, so within this class only clear() takes this circle off
        // the map.
        mGoogleMap.addCircle(options);
        return options;
    }

    @Override
    public PolylineOptions addPolyline(PolylineOptions options) {
        mGoogleMap.addPolyline(options);
        // Returns null rather than the options, unlike addCircle. The Polyline handle is
        // discarded, so addPolylineAlg is the method to use when the line must be removed on its
        // own.
        return null;
    }

    // CellSite Map
    @Override
    public MarkerOptions addCellSiteMarker(MarkerOptions options, Bitmap icon) {
        // Same snippet rule as addMarker, but tracked markers go to mCellsiteArrayMarker, which
        // the cell-site show, hide and clear methods pair with the azimuth list.
        if (options.getSnippet().length() > 1) {
            mCellsiteArrayMarker.add(mGoogleMap.addMarker(options));
        } else {
            mGoogleMap.addMarker(options);
        }
        return options;
    }

    @Override
    public MarkerOptions addAzimuthMarker(MarkerOptions options, Bitmap icon) {
        // Tracked azimuth markers set the loop count for the cell-site show, hide and clear
        // methods, so each one needs a cell-site marker added at the same position.
        if (options.getSnippet().length() > 1) {
            mAzimuthArrayMarker.add(mGoogleMap.addMarker(options));
        } else {
            mGoogleMap.addMarker(options);
        }
        return options;
    }

    @Override
    public MarkerOptions addSpectrumNetMarker(MarkerOptions options, Bitmap icon) {
        // Tracked markers feed showSpectrumNetMarker, hideSpectrumNetMarker and
        // clearSpectrumNetMarker.
        if (options.getSnippet().length() > 1) {
            mSpectrumNetArrayMarker.add(mGoogleMap.addMarker(options));
        } else {
            mGoogleMap.addMarker(options);
        }
        return options;
    }

    @Override
    public void setMapType(int maptype) {
        // Takes the GoogleMap.MAP_TYPE_ constants, such as MAP_TYPE_NORMAL or MAP_TYPE_SATELLITE.
        mGoogleMap.setMapType(maptype);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.i(TAG, "mMap@ onMapReady!");
        mGoogleMap = googleMap;
        mGoogleMap.clear();

        // setMyLocationEnabled needs one of these permissions, so it is called only when one is
        // granted. The UI settings, listeners and info window adapter are installed either way.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleMap.setMyLocationEnabled(false);
        }

        // Buildings, traffic, indoor maps and the built-in controls are turned off, leaving only
        // the app's own overlays and controls. All gestures start enabled, which matches
        // mScreenLock starting as false.
        mGoogleMap.setBuildingsEnabled(false);
        mGoogleMap.setTrafficEnabled(false);
        mGoogleMap.setIndoorEnabled(false);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        mGoogleMap.getUiSettings().setCompassEnabled(false);
        mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);

        // Any exception while the listeners and adapter are installed leads to a long toast and an
        // attempt to open the store page for Google Play services.
        try {

            mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng arg0) {

                    Log.d(TAG, "onMapClick");
                }
            });

            mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker arg0) {

                    // A locked screen swallows every marker click, including its info window and
                    // the default camera move.
                    if (mScreenLock) {
                        arg0.hideInfoWindow();
                        return true;
                    }

                    // Clicks on the own-position, start, stop and "NLLS" markers are consumed, so
                    // a click never opens their info window or moves the camera. getTitle() is
                    // dereferenced, so every clickable marker needs a title.
                    if (arg0.getTitle().equals(mContext.getString(R.string.mylocation)) ||
                            arg0.getTitle().equals(mContext.getString(R.string.startlocation)) ||
                            arg0.getTitle().equals(mContext.getString(R.string.stoplocation)) ||
                            arg0.getTitle().equals("NLLS")) {
                        return true;
                    }
                    // Not consumed, so the default marker handling follows.
                    else {
                        if (arg0.getTitle().equals(mContext.getString(R.string.mylocation)))
                        {
                            Log.d(TAG, "onMarkerClick . MYLOCATION");

                            arg0.hideInfoWindow();
                        } else {
                            Log.d(TAG, "onMarkerClick");

                            // The window is shown explicitly, and returning false below also lets
                            // the map apply its default handling, which centres on the marker.
                            arg0.showInfoWindow();
                            if (isRewindMode) {
                                // Field 0 of the snippet is the rewind index, and an empty field
                                // is skipped: "17,1,..." reports 17, while ",1,..." reports
                                // nothing. A non-numeric field makes parseInt throw, and
                                // mOnRewindmodeCallback must be set while rewind mode is on.
                                String[] arrayParams = arg0.getSnippet().split(",");

                                if (arrayParams[0].length() > 0) {
                                    mOnRewindmodeCallback.onRewindMarkerClick_index(Integer.parseInt(arrayParams[0]));
                                }
                            }
                        }

                        return false;
                    }
                }
            });

            mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker arg0) {
                    // Tapping an open info window closes it.
                    arg0.hideInfoWindow();
                }
            });

            mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker arg0) {

                    Log.d(TAG, "arg0 = " + arg0.getTitle());
                    // The snippet is a comma-separated record. Field 0 is the rewind index, 1 the
                    // measure mode, 2 the frequency, 3 the timestamp, 5 the id and 6 the kind.
                    // String.split drops trailing empty fields, so field 6 must be non-empty or
                    // the default window is used. For example, "0,1,2,3,4,5,CellSite" gives 7 elements, but
                    // "0,1,,,,," gives only 2.
                    if (arg0.getSnippet() == null) {
                        return null;
                    }
                    String[] arrayParams = arg0.getSnippet().split(",");
                    if (arrayParams.length < 7) {
                        return null;
                    }
                    String strInfo_lat, strInfo_lng;
                    LatLng latlng;
                    View view;

                    // Cell-site and impacted markers share the cell-site layout and fill it the
                    // same way: field 5 goes into the id field and the marker title into the
                    // azimuth field.
                    if (arrayParams[6].equals("CellSite")) {
                        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = inflater.inflate(R.layout.map_cellsiteinfo, null);

                        latlng = arg0.getPosition();
                        TextView tv_id, tv_latitude, tv_longitude, tv_azimuth;
                        tv_id = (TextView) view.findViewById(R.id.tv_map_cellsiteinfo_id_value);
                        tv_latitude = (TextView) view.findViewById(R.id.tv_map_cellsiteinfo_lat_value);
                        tv_longitude = (TextView) view.findViewById(R.id.tv_map_cellsiteinfo_lng_value);
                        tv_azimuth = (TextView) view.findViewById(R.id.tv_map_cellsiteinfo_azi_value);

                        tv_id.setTypeface(robo_medium);
                        tv_latitude.setTypeface(robo_medium);
                        tv_longitude.setTypeface(robo_medium);
                        tv_azimuth.setTypeface(robo_medium);

                        tv_id.setText(arrayParams[5]);

                        if (mGPSNotation == 0) //decimal
                        {
                            // String.format follows the default locale, so the decimal separator
                            // may be a comma; in an English locale, 37.5 gives 37.5000000.
                            strInfo_lat = String.format("%.7f", latlng.latitude);
                            strInfo_lng = String.format("%.7f", latlng.longitude);
                            tv_longitude.setText(strInfo_lng);
                            tv_latitude.setText(strInfo_lat);
                        } else {
                            // FORMAT_MINUTES writes degrees and decimal minutes separated by a
                            // colon; for example, 37.5 becomes 37:30.
                            tv_longitude.setText(Location.convert(latlng.longitude, Location.FORMAT_MINUTES));
                            tv_latitude.setText(Location.convert(latlng.latitude, Location.FORMAT_MINUTES));
                        }

                        tv_azimuth.setText(arg0.getTitle());
                    } else if (arrayParams[6].equals("Impacted")) {
                        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = inflater.inflate(R.layout.map_cellsiteinfo, null);

                        latlng = arg0.getPosition();
                        TextView tv_id, tv_latitude, tv_longitude, tv_azimuth;
                        tv_id = (TextView) view.findViewById(R.id.tv_map_cellsiteinfo_id_value);
                        tv_latitude = (TextView) view.findViewById(R.id.tv_map_cellsiteinfo_lat_value);
                        tv_longitude = (TextView) view.findViewById(R.id.tv_map_cellsiteinfo_lng_value);
                        tv_azimuth = (TextView) view.findViewById(R.id.tv_map_cellsiteinfo_azi_value);

                        tv_id.setTypeface(robo_medium);
                        tv_latitude.setTypeface(robo_medium);
                        tv_longitude.setTypeface(robo_medium);
                        tv_azimuth.setTypeface(robo_medium);

                        tv_id.setText(arrayParams[5]);

                        if (mGPSNotation == 0) //decimal
                        {
                            strInfo_lat = String.format("%.7f", latlng.latitude);
                            strInfo_lng = String.format("%.7f", latlng.longitude);
                            tv_longitude.setText(strInfo_lng);
                            tv_latitude.setText(strInfo_lat);
                        } else {
                            tv_longitude.setText(Location.convert(latlng.longitude, Location.FORMAT_MINUTES));
                            tv_latitude.setText(Location.convert(latlng.latitude, Location.FORMAT_MINUTES));
                        }

                        tv_azimuth.setText(arg0.getTitle());
                    } else {
                        // Any other kind uses the marker-info layout, with power taken from the
                        // title plus a measure-mode icon, the position, the frequency and the
                        // timestamp.
                        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = inflater.inflate(R.layout.map_markerinfo, null);

                        latlng = arg0.getPosition();
                        TextView tv_power, tv_gps, tv_freq, tv_timestamp;
                        ImageView iv_measuremode;
                        tv_power = (TextView) view.findViewById(R.id.tv_map_markerinfo_level);
                        tv_gps = (TextView) view.findViewById(R.id.tv_map_markerinfo_gps);
                        tv_freq = (TextView) view.findViewById(R.id.tv_map_markerinfo_levelfreq);
                        tv_timestamp = (TextView) view.findViewById(R.id.tv_map_markerinfo_timestamp);
                        iv_measuremode = (ImageView) view.findViewById(R.id.iv_map_markerinfo_measuremode);

                        tv_power.setTypeface(robo_medium);
                        tv_gps.setTypeface(robo_light);
                        tv_freq.setTypeface(robo_light);
                        tv_timestamp.setTypeface(robo_light);

                        // Field 1 picks the icon: "0" the rssi drawable, "1" the chp drawable and
                        // "2" the peak drawable. Any other value leaves the layout's default
                        // image.
                        switch (arrayParams[1]) {
                            case "0":
                                iv_measuremode.setImageResource(R.drawable.map_pinmarker_info_rssi);
                                break;
                            case "1":
                                iv_measuremode.setImageResource(R.drawable.map_pinmarker_info_chp);
                                break;
                            case "2":
                                iv_measuremode.setImageResource(R.drawable.map_pinmarker_info_peak);
                                break;
                            default:
                                break;
                        }

                        tv_power.setText(arg0.getTitle());
                        if (mGPSNotation == 0) //decimal
                        {
                            strInfo_lat = String.format("%.7f", latlng.latitude);
                            strInfo_lng = String.format("%.7f", latlng.longitude);

                            // Both coordinates share one line, separated by one space in decimal
                            // form and by two spaces in minutes form.
                            tv_gps.setText(strInfo_lat + " " + strInfo_lng);
                        } else {
                            tv_gps.setText(Location.convert(latlng.latitude, Location.FORMAT_MINUTES) + "  " +
                                    Location.convert(latlng.longitude, Location.FORMAT_MINUTES));
                        }


                        // A non-empty field 2 must be a whole number, because Long.valueOf throws
                        // otherwise. Empty frequency and timestamp fields leave the layout's
                        // default text.
                        if (arrayParams[2].length() > 0) {
                            tv_freq.setText(EagleeyeUtils.converToStringComma(Long.valueOf(arrayParams[2])));
                        }

                        if (!arrayParams[3].equals("")) {
                            tv_timestamp.setText(arrayParams[3]);
                        }

                    }

                    // In rewind mode, the whole parsed snippet goes to the callback each time this
                    // window is built, after the view is filled. This is separate from the index
                    // the click listener sends.
                    if (isRewindMode) {
                        mOnRewindmodeCallback.onRewindMarkerClick(arrayParams);
                    }

                    return view;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    // When getInfoWindow returns null, the map calls this method, and null here as
                    // well selects the default info window.
                    return null;
                }
            });
        } catch (Exception e) {
            Toast.makeText(mContext, "Google Play Service is out of data. Get the latest version from Play Store.", Toast.LENGTH_LONG).show();
            // if exception, go to the Play Store
            try {
                // The market: scheme needs a store app; without one, ActivityNotFoundException
                // sends the user to the web page instead.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));

            } catch (ActivityNotFoundException anfe) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
            }
        }
    }


    @Override
    public IProjection getProjection() {

        // Wraps the Google projection in the app's Projection class, so callers get the osmdroid
        // IProjection type that this interface method returns.
        return new soltetec.viavi.com.eagleeye.Maps.Projection(mGoogleMap.getProjection());
    }

    @Override
    public void setScreenLock(boolean status) {
        Log.i(TAG, "[Screenlock] setScreenLock  status = " + status);

        // Locking turns off every map gesture and, through mScreenLock, makes the marker listener
        // swallow clicks, so a locked map ignores touches on both the map and its markers.
        mGoogleMap.getUiSettings().setAllGesturesEnabled(status);
        mGoogleMap.getUiSettings().setScrollGesturesEnabled(status);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(status);
        mGoogleMap.getUiSettings().setTiltGesturesEnabled(status);

        // status is true when unlocked, so the lock flag is its inverse.
        mScreenLock = !status;
    }

    //  **********************************************
    //  Marker control
    //  **********************************************
    @Override
    public void setMyLocation(LatLng newposition, float bearing) {
        // Any exception is caught and ignored, so a call made before onMapReady, while mGoogleMap
        // is null, does nothing.
        try {

            if (myPositionMarker == null) {
                // The first call creates a flat marker centred on the position with z-index 4 and
                // animates the camera to zoom 15. Later calls only move the marker, so the camera
                // does not follow.
                myPositionMarker = mGoogleMap.addMarker(new MarkerOptions().flat(true).title("MYLOCATION").icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mylocation_new_64px)).anchor(0.5f, 0.5f).position(newposition)
                        .zIndex(4));

                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newposition, 15));

            } else {
                myPositionMarker.setPosition(newposition);

                // The rotation is left unchanged when bearing is exactly 90, 180, 270 or 360. A
                // bearing of 45 rotates the icon to 45 degrees, 90 keeps the previous angle, and 0
                // is applied.
                if (!(bearing == 90 || bearing == 180 || bearing == 270 || bearing == 360)) {
                    myPositionMarker.setRotation(bearing);
                }
            }

        } catch (Exception e) {
        }
    }


    @Override
    public void removePolylineAlg() {
        if (mPolyLine_alg != null) {
            mPolyLine_alg.remove();
            mPolyLine_alg = null;
        }
    }

    @Override
    public void addPolylineAlg(PolylineOptions options) {
        // Each call overwrites the handle, so a line added earlier and not taken off with
        // removePolylineAlg stays on the map with no handle.
        mPolyLine_alg = mGoogleMap.addPolyline(options);
    }

    @Override
    public void ALGCL_create(CircleOptions options) {


        // Overwrites the handle, so a circle created earlier and not removed with ALGCL_remove
        // stays drawn and can no longer be changed through these methods.
        mCircle_alg_nlls1 = mGoogleMap.addCircle(options);
    }

    @Override
    public void ALGCL_remove() {
        if (mCircle_alg_nlls1 != null) {
            mCircle_alg_nlls1.remove();
            mCircle_alg_nlls1 = null;
        }
    }

    @Override
    public boolean ALGCL_isEnabled() {
        // True exactly while a circle created by ALGCL_create has not been removed by ALGCL_remove
        // or clear().
        return mCircle_alg_nlls1 == null ? false : true;
    }

    @Override
    public void ALGCL_setFillColor(int value) {
        // This accessor and the next two need ALGCL_isEnabled() to be true, because they use the
        // circle without a check.
        mCircle_alg_nlls1.setFillColor(value);
    }

    @Override
    public void ALGCL_setRadius(double value) {
        mCircle_alg_nlls1.setRadius(value);
    }

    @Override
    public LatLng ALGCL_getCenter() {
        return mCircle_alg_nlls1.getCenter();
    }

    @Override
    public void animateCircle(final LatLng tolocation) {
        try {

            Log.d(TAG, "[animateCircle]");

            // The Handler binds to the calling thread's Looper, so this must run on a thread that
            // has one, normally the main thread, where map objects are changed anyway.
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            com.google.android.gms.maps.Projection proj = mGoogleMap.getProjection();
            // The start point is the circle centre converted to screen pixels and back, so it is
            // the centre rounded to a whole pixel of the current view.
            Point startPoint = proj.toScreenLocation(mCircle_alg_nlls1.getCenter());
            final LatLng startLatLng = proj.fromScreenLocation(startPoint);
            final long duration = 500;

            final Interpolator interpolator = new LinearInterpolator();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        // t is the linear fraction of the 500 ms that has elapsed; after 250 ms, t
                        // is 0.5 and the centre sits halfway between start and target.
                        long elapsed = SystemClock.uptimeMillis() - start;
                        float t = interpolator.getInterpolation((float) elapsed / duration);
                        double lng = t * tolocation.longitude + (1 - t) * startLatLng.longitude;
                        double lat = t * tolocation.latitude + (1 - t) * startLatLng.latitude;
                        mCircle_alg_nlls1.setCenter(new LatLng(lat, lng));
                        // Frames repeat until t reaches 1, about 31 frames at 16 ms each. The
                        // circle is made visible only after the last frame, so a circle hidden
                        // before the call appears at the target.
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
        } catch (Exception e) {
        }
    }

    @Override
    public void DIREC_create(MarkerOptions start_moption, MarkerOptions stop_moption, PolylineOptions poption) {
        // Removes the previous route first, so only one start marker, one stop marker and one line
        // are shown at a time.
        if (newPolyline != null)
            newPolyline.remove();
        if (startMarker != null)
            startMarker.remove();
        if (stopMarker != null)
            stopMarker.remove();


        startMarker = mGoogleMap.addMarker(start_moption);
        stopMarker = mGoogleMap.addMarker(stop_moption);
        newPolyline = mGoogleMap.addPolyline(poption);


    }

    @Override
    public void DIREC_enable(boolean isShowing) {
        // Needs DIREC_create to have run first, since all three handles are used without a null
        // check.
        newPolyline.setVisible(isShowing);
        startMarker.setVisible(isShowing);
        stopMarker.setVisible(isShowing);
    }


    //create / remove circle for offline mode
    @Override
    public void create_Final_Circle(MarkerOptions stop_moption) {

        // Replaces the marker from any earlier call, so at most one marker is held in this field.
        if (stopMarker_offline != null)
            stopMarker_offline.remove();

        stopMarker_offline = mGoogleMap.addMarker(stop_moption);
    }

    @Override
    public void remove_Final_Circle() {
        if (stopMarker_offline != null)
            stopMarker_offline.remove();

        stopMarker_offline = null;
    }


    @Override
    public void snapshot(final Bitmap rootView, final Bitmap spectroView, final int mMainViewType, final boolean isMinispectrumFolded, final boolean isAuto, final boolean isSpectroFull) {

        // The map image arrives later on the snapshot callback, so the file is written after this
        // method returns, and the bitmaps passed in must still be valid then.
        mGoogleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {

            String filename = "";

            @Override
            public void onSnapshotReady(Bitmap snapshot) {

                Log.d(TAG, "iv_mapcontrol_screenshot  = " + rootView.getHeight() + " / " + spectroView.getHeight() + " / " +
                        mMainViewType + " / " + isMinispectrumFolded + " / " + isSpectroFull);
                // isSpectroFull picks combineImagesFull, otherwise combineImagesNew; both get the
                // same arguments, with the map snapshot second.
                if (isSpectroFull == false) {
                    filename = EagleeyeUtils.combineImagesNew(rootView, snapshot, spectroView, mMainViewType, isMinispectrumFolded, isAuto);

                } else {
                    filename = EagleeyeUtils.combineImagesFull(rootView, snapshot, spectroView, mMainViewType, isMinispectrumFolded, isAuto);
                }

                Log.d(TAG, "iv_mapcontrol_screenshot  filename = " + filename);
                // A returned name of "0" means the file was not saved. Any other name is announced
                // to the media scanner with an "Autosave_" prefix, and isAuto picks which success
                // toast is shown.
                if (filename.equals("0")) {
                    Toast.makeText(mContext, R.string.mapsactivity_sc_saved_fail, Toast.LENGTH_SHORT).show();
                } else {
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + "Autosave_" + filename)));

                    if (isAuto) {
                        Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok_auto, Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok, Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    @Override
    public void snapshot_sc(final Bitmap rootView, final Bitmap spectroView, final int mMainViewType, final boolean isMinispectrumFolded, final boolean bManualOrAuto) {
        mGoogleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {

            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                // Unlike snapshot, the name is stored in mFilename, so getScreenFilename returns
                // it only after this callback has run; until then it holds the previous value. The
                // scanner URI here uses a "Clearing_" prefix.
                String filename = EagleeyeUtils.combineImagesNew(rootView, snapshot, spectroView, mMainViewType, isMinispectrumFolded, bManualOrAuto);

                mFilename = filename;
                Log.d(TAG, "rpt snap filename = " + filename);

                if (filename.equals("0")) {
                    Toast.makeText(mContext, R.string.mapsactivity_sc_saved_fail, Toast.LENGTH_SHORT).show();
                } else {
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + "Clearing_" + filename)));

                    if (bManualOrAuto) {
                        Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok_auto, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    @Override
    public void snapshot_history(final Bitmap rootView, final Bitmap spectroView, final int mMainViewType, final boolean isMinispectrumFolded, final boolean bManualOrAuto) {
        mGoogleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {

            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                // Same flow as snapshot_sc, but combined by combineImagesHistory. It shares
                // mFilename, so whichever of the two finishes last sets the name.
                String filename = EagleeyeUtils.combineImagesHistory(rootView, snapshot, spectroView, mMainViewType, isMinispectrumFolded, bManualOrAuto);

                mFilename = filename;
                Log.d(TAG, "rpt snap filename = " + filename);

                if (filename.equals("0")) {
                    Toast.makeText(mContext, R.string.mapsactivity_sc_saved_fail, Toast.LENGTH_SHORT).show();
                } else {
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + "Clearing_" + filename)));

                    if (bManualOrAuto) {
                        Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok_auto, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onRewindmodeCallback(IRewindmodeCallback callback) {
        // Must be set before rewind mode is turned on, because the click listener and the info
        // window adapter call it without a null check.
        mOnRewindmodeCallback = callback;
    }

    @Override
    public void setRewindmode(boolean value) {
        isRewindMode = value;
    }

    @Override
    public void setRewindmode_showMarkerinfo(int index) {
        // index counts the markers tracked by addMarker, in insertion order since the last
        // clear(); an index outside 0 to size-1 throws IndexOutOfBoundsException.
        mArrayMarker.get(index).showInfoWindow();
    }

    @Override
    public void setGPSNotation(int value) {
        mGPSNotation = value;
    }

    @Override
    public void closeAllInfoWindow() {
        // Only markers tracked by addMarker are closed; cell-site, azimuth, spectrum-net and
        // untracked markers are not touched.
        if (mArrayMarker.size() > 0) {
            for (int i = 0; i < mArrayMarker.size(); i++) {
                mArrayMarker.get(i).hideInfoWindow();
            }
        }
    }


    @Override
    public void setOnZoomListener(ISetZoomLevelListener listener) {
        mZoomLevelListener = listener;
    }

    private LatLngBounds createLatLngBoundsObject(LatLng firstLocation, LatLng secondLocation) {
        // Returns null unless both points are given. Otherwise the result is the smallest box
        // holding both points: (10, 20) and (12, 18) give south-west (10, 18) and north-east (12,
        // 20).
        if (firstLocation != null && secondLocation != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(firstLocation).include(secondLocation);

            return builder.build();
        }

        return null;
    }


    @Override
    public String getScreenFilename() {
        // Holds the last name set by setScreenFilename, snapshot_sc or snapshot_history, and is
        // empty until one of them runs.
        return mFilename;
    }

    @Override
    public void setScreenFilename(String filename) {
        mFilename = filename;
    }

    /**
     * Mirrors setMyLocation for a single cell-site marker with the up-pin icon: it is created once
     * with a camera move to zoom 15, then moved and rotated by the same bearing rule. This marker
     * is separate from those in mCellsiteArrayMarker.
     */
    @Override
    public void setCellsiteLocation(LatLng newposition, float bearing) {
        try {

            if (cellsiteMarker == null) {
                cellsiteMarker = mGoogleMap.addMarker(new MarkerOptions().flat(true).title("MYLOCATION").icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pinmarker_up)).anchor(0.5f, 0.5f)
                        .position(newposition)
                        .zIndex(4));

                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newposition, 15));
            } else {
                cellsiteMarker.setPosition(newposition);

                if (!(bearing == 90 || bearing == 180 || bearing == 270 || bearing == 360)) {
                    cellsiteMarker.setRotation(bearing);
                }
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void showCellSiteMarker() {
        // Each azimuth marker and its cell-site partner at the same index are shown together.
        for (int i = 0; i < mAzimuthArrayMarker.size(); i++) {
            mAzimuthArrayMarker.get(i).setVisible(true);
            mCellsiteArrayMarker.get(i).setVisible(true);
        }
    }

    @Override
    public void hideCellSiteMarker() {
        for (int i = 0; i < mAzimuthArrayMarker.size(); i++) {
            mAzimuthArrayMarker.get(i).setVisible(false);
            mCellsiteArrayMarker.get(i).setVisible(false);
        }
    }

    @Override
    public void clearCellSiteMarker() {
        Log.d(TAG, "cellsite clear size = " + mAzimuthArrayMarker.size());
        for (int i = 0; i < mAzimuthArrayMarker.size(); i++) {
            // remove() takes the markers off the map, but both lists keep their entries until
            // clear() empties them.
            mAzimuthArrayMarker.get(i).remove();
            mCellsiteArrayMarker.get(i).remove();
        }
    }

    @Override
    public void showSpectrumNetMarker() {
        for (int i = 0; i < mSpectrumNetArrayMarker.size(); i++) {
            mSpectrumNetArrayMarker.get(i).setVisible(true);
        }
    }

    @Override
    public void hideSpectrumNetMarker() {
        Log.d(TAG, "spectrumnet marker size = " + mSpectrumNetArrayMarker.size());
        for (int i = 0; i < mSpectrumNetArrayMarker.size(); i++) {
            mSpectrumNetArrayMarker.get(i).setVisible(false);

        }
    }

    @Override
    public void clearSpectrumNetMarker() {

        Log.d(TAG, "spectrumnet clear size = " + mSpectrumNetArrayMarker.size());
        for (int i = 0; i < mSpectrumNetArrayMarker.size(); i++) {
            // As with cell sites, the list keeps its entries after removal until clear().
            mSpectrumNetArrayMarker.get(i).remove();
        }
    }

    @Override
    public void displayHeatMap(ArrayList<double[]> clientListData) {
        // Weighted points: latitude, longitude, weight.
        List<WeightedLatLng> data = new ArrayList<WeightedLatLng>();

        // Ten colours matched one-to-one with startPoints. A point's intensity, as a fraction of
        // the maximum, falls on this scale: 0.5 maps to the fifth colour and 1.0 to the last, and
        // values between start points blend the neighbouring colours.
        int[] colors = {
                Color.rgb(255, 255, 178),
                Color.rgb(254, 232, 154),
                Color.rgb(254, 204, 92),
                Color.rgb(253, 187, 63),
                Color.rgb(253, 141, 60),
                Color.rgb(252, 78, 42),
                Color.rgb(240, 59, 32),
                Color.rgb(227, 26, 28),
                Color.rgb(189, 0, 38),
                Color.rgb(128, 0, 38)
        };

        float[] startPoints = {
                0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f
        };

        Gradient gradient = new Gradient(colors, startPoints);


        // Each entry needs at least three values, at indexes 0, 1 and 2, or indexing throws. Each
        // call adds a new overlay and points the field at it, so an earlier overlay stays on the
        // map until clear(), while show, hide and clear act only on the newest.
        for (double[] dd : clientListData) {
            data.add(new WeightedLatLng(new LatLng(dd[0], dd[1]), dd[2]));

            Log.d(TAG, "heatmap data = " + dd[2]);
        }

        // Create a heat map tile provider from the weighted points.
        mProvider = new HeatmapTileProvider.Builder().weightedData(data).gradient(gradient).build();
        // Add a tile overlay to the map, using the heat map tile provider.
        mHeatmapOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions().tileProvider(mProvider));

    }

    @Override
    public void showHeatmap() {
        // Showing and hiding do nothing before displayHeatMap has run.
        if (mHeatmapOverlay != null) {
            mHeatmapOverlay.setVisible(true);
        }
    }

    @Override
    public void hideHeatmap() {
        if (mHeatmapOverlay != null) {
            mHeatmapOverlay.setVisible(false);
        }
    }

    @Override
    public void clearHeatmap() {
        // Removes only the overlay from the most recent displayHeatMap call.
        if (mHeatmapOverlay != null) {
            mHeatmapOverlay.remove();
        }
    }
}
