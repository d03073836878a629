/*
 * Adapts a GoogleMap from the Maps SDK to the app's IMap interface. Through it the app draws
 * measurement, cell-site, azimuth and spectrum-net markers, an algorithm polyline and circle, a
 * start/stop route, a heatmap and position markers, and saves combined screenshots. The
 * constructor only requests the map; mGoogleMap stays null until onMapReady stores it and installs
 * the UI settings, marker-click rule and info-window adapter, so most methods must wait for that
 * callback. Markers whose snippet is longer than one character are kept in per-kind lists, which
 * later show, hide, remove or reopen them by index. Flags set through setters (screen lock, rewind
 * mode, GPS notation) change how later taps and info windows behave.
 */
package soltetec.viavi.com.eagleeye.ona800.Maps;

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
import com.google.android.gms.maps.model.CameraPosition;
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
import soltetec.viavi.com.eagleeye.legacy.Maps.IMap;
import soltetec.viavi.com.eagleeye.legacy.Maps.IRewindmodeCallback;
import soltetec.viavi.com.eagleeye.legacy.Maps.ISetZoomLevelListener;
import soltetec.viavi.com.eagleeye.legacy.Maps.Projection;

import org.osmdroid.api.IProjection;

/**
 * Implements OnMapReadyCallback so the SupportMapFragment passed to the constructor can hand the
 * finished map back to this object.
 */
public class GoogleMapView implements IMap, OnMapReadyCallback {
    private static final String TAG = "GMapsWrapper";
    /**
     * Null until onMapReady runs. Methods such as animateCamera, addMarker and setScreenLock use
     * it without a null check, so calling them earlier throws NullPointerException.
     */
    private GoogleMap mGoogleMap;

    /**
     * robo_medium and robo_light are loaded in the constructor and applied to the info-window text
     * views: medium for values and the level line, light for the secondary lines.
     */
    Typeface robo_medium;
    Typeface robo_light;
    Typeface robo_reqular;
    private Context mContext;

    /**
     * Created on the first setMyLocation call and reset to null by clear, so the next call adds a
     * fresh marker and re-centers the camera.
     */
    private  Marker    myPositionMarker        = null;
    /**
     * Holds the single marker managed by create_Final_Circle and remove_Final_Circle.
     */
    private  Marker    stopMarker_offline      = null;

    /**
     * Handle of the most recent addPolylineAlg line, kept so removePolylineAlg can remove exactly
     * that line.
     */
    private  Polyline  mPolyLine_alg           = null;

    /**
     * Handle of the circle from ALGCL_create. The ALGCL setters, the getter and animateCircle
     * dereference it, so they need a circle to exist; ALGCL_isEnabled reports that.
     */
    private  Circle    mCircle_alg_nlls1       = null;

    /**
     * Set to the inverse of setScreenLock's argument. While true, marker taps close the info
     * window and are consumed.
     */
    boolean mScreenLock = false;

    /**
     * Required before rewind mode is switched on, because the marker-click and info-window paths
     * call it without a null check.
     */
    private  IRewindmodeCallback mOnRewindmodeCallback = null;
    private boolean isRewindMode = false;
    /**
     * 0 selects decimal degrees with seven digits in info windows; any other value selects the
     * degrees:minutes:seconds form from Location.convert.
     */
    private  int mGPSNotation = 0;
    /**
     * Only markers from addMarker whose snippet is longer than one character are stored here.
     * setRewindmode_showMarkerinfo indexes this list in insertion order.
     */
    private ArrayList<Marker> mArrayMarker = new ArrayList<Marker>();   // markerinto 정보창 보여줘야하는 마커.

    /**
     * Written by setZoomLevel and not read back; getZoomLevel reads the live camera instead.
     */
    private  int m_nZoomLevel = 0;  // 저장해놓는용도.
    private ISetZoomLevelListener mZoomLevelListener = null;

    /**
     * Starts empty. It is set by setScreenFilename or by the snapshot_sc and snapshot_history
     * callbacks, and returned by getScreenFilename.
     */
    private String mFilename = "";

    /**
     * getMapAsync returns at once and onMapReady is called later, so the map is not usable when
     * the constructor returns. The font assets are loaded after the request is made.
     */
    public GoogleMapView(Context context, SupportMapFragment mapFragment) {
        mContext = context;
        mapFragment.getMapAsync(this);

        this.robo_light = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
        this.robo_medium = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf");

    }
    @Override
    public void clear() {
        Log.d(TAG, "mMap@ mGoogleMap.clear()");

        if ( mGoogleMap != null ) mGoogleMap.clear();
        // Removing the position marker and nulling it makes the next setMyLocation add a new
        // marker and animate the camera to zoom 15 again.
        if ( myPositionMarker != null ) {
            Log.d(TAG, "mMap@ myPositionMarker.remove()");
            myPositionMarker.remove();
        }
        myPositionMarker = null;
        cellsiteMarker = null;

        mPolyLine_alg = null;
        mCircle_alg_nlls1 = null;
        mArrayMarker.clear();

        mCellsiteArrayMarker.clear();
        mAzimuthArrayMarker.clear();
        mSpectrumNetArrayMarker.clear();
    }
    @Override
    public void animateCamera(int cameraAction) {
        // 1 : zoom in, 2 : zoom out
        if ( cameraAction == 1) mGoogleMap.animateCamera(CameraUpdateFactory.zoomIn());
        else if ( cameraAction == 2) mGoogleMap.animateCamera(CameraUpdateFactory.zoomOut());
    }

    @Override
    public void animateCamera(LatLng latlng) {
        // Moves only the camera center; the current zoom, bearing and tilt are kept.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latlng));
    }
    @Override
    public void animateCameraWithZoom(LatLng latlng, float zoom) {
        // Moves the center and sets the zoom level in one animation, for example zoom 15.0f for a
        // street-level view.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoom));
    }

    @Override
    public void animateCamera(LatLng southwest, LatLng northeast, int width, int height, int padding) {
        // The two corners are first combined into bounds; createLatLngBoundsObject returns null if
        // either corner is null. width and height are the view size in pixels and padding is kept
        // clear at the edges.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(createLatLngBoundsObject(southwest, northeast), width, height, padding));
    }

    @Override
    public float getZoomLevel() {
        // Reads the zoom from the live camera, so it reflects user pinches and animations rather
        // than the last setZoomLevel value.
        CameraPosition cameraPos = mGoogleMap.getCameraPosition();
        return cameraPos.zoom;
    }

    @Override
    public void setZoomLevel(int level) {
        // Does not move the camera. It stores the level and forwards it to the listener, which
        // must be registered with setOnZoomListener first.
        m_nZoomLevel = level;
        mZoomLevelListener.setZoomLevel(level);
    }

    @Override
    public MarkerOptions addMarker(MarkerOptions marker, Bitmap image) {
        // The snippet length decides tracking. A snippet such as "12,0,..." puts the new Marker in
        // mArrayMarker for rewind and close-all handling; "" or a single character is drawn but
        // not tracked. A null snippet throws. The options object is returned, not the Marker.
        if ( marker.getSnippet().length() > 1 ) {
            mArrayMarker.add(mGoogleMap.addMarker(marker));
        }
        else mGoogleMap.addMarker(marker);

        return marker;
    }

    @Override
    public CircleOptions addCircle(CircleOptions circle) {
        // The Circle handle is not kept, so only clear can take this circle off the map.
        mGoogleMap.addCircle(circle);
        return circle;
    }
    @Override
    public PolylineOptions addPolyline(PolylineOptions polyline) {
        // Callers get null back. The Polyline handle is not kept, so only clear removes this line.
        mGoogleMap.addPolyline(polyline);
        return null;
    }

    @Override
    public MarkerOptions addCellSiteMarker(MarkerOptions marker, Bitmap image) {
        // Same tracking rule as addMarker, but tracked markers go into mCellsiteArrayMarker, which
        // the cell-site show, hide and clear methods walk.
        if ( marker.getSnippet().length() > 1 ) {
            mCellsiteArrayMarker.add(mGoogleMap.addMarker(marker));
        }
        else mGoogleMap.addMarker(marker);

        return marker;
    }

    @Override
    public MarkerOptions addAzimuthMarker(MarkerOptions marker, Bitmap image) {
        // Tracked azimuth markers go into mAzimuthArrayMarker. showCellSiteMarker pairs them by
        // index with the cell-site list.
        if ( marker.getSnippet().length() > 1 ) {
            mAzimuthArrayMarker.add(mGoogleMap.addMarker(marker));
        }
        else mGoogleMap.addMarker(marker);
        return marker;
    }

    @Override
    public MarkerOptions addSpectrumNetMarker(MarkerOptions marker, Bitmap image) {
        // Tracked markers go into mSpectrumNetArrayMarker for the spectrum-net show, hide and
        // clear methods.
        if ( marker.getSnippet().length() > 1 ) {
            mSpectrumNetArrayMarker.add(mGoogleMap.addMarker(marker));
        }
        else mGoogleMap.addMarker(marker);
        return marker;
    }

    @Override
    public void setMapType(int type) {
        // type is passed straight through, so it must be one of the GoogleMap MAP_TYPE_*
        // constants.
        mGoogleMap.setMapType(type);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        Log.i(TAG, "mMap@ onMapReady!");
        mGoogleMap = map;
        mGoogleMap.clear();
        // setMyLocationEnabled needs one of these permissions, so it is called only when one is
        // granted. The other settings and listeners are installed either way.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The built-in location dot stays off; this class draws its own position marker in
            // setMyLocation.
            mGoogleMap.setMyLocationEnabled(false);
        }
        // Buildings, traffic, indoor maps, zoom buttons, compass, toolbar and location button are
        // all disabled. All gestures start enabled, and setScreenLock can turn them off later.
        mGoogleMap.setBuildingsEnabled(false);
        mGoogleMap.setTrafficEnabled(false);
        mGoogleMap.setIndoorEnabled(false);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        mGoogleMap.getUiSettings().setCompassEnabled(false);
        mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);

        // An exception while installing the listeners shows a toast and opens the store page for
        // Google Play services.
        try {
            mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng arg0) {
                    // Map taps are only logged; they do not close info windows or change state.
                    Log.d(TAG, "onMapClick");
                }
            });


            mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) { // return false,  showing info window.

                    // When the screen is locked, any window the map would open is hidden and the
                    // tap is consumed.
                    if ( mScreenLock == true) {
                        marker.hideInfoWindow();    // 강제 히이드.
                        return true;
                    }
                    else if ( marker.getTitle().equals(mContext.getString(R.string.mylocation))
                            || marker.getTitle().equals(mContext.getString(R.string.startlocation))
                            || marker.getTitle().equals(mContext.getString(R.string.stoplocation))
                            || marker.getTitle().equals("NLLS")
                            ) {
                        // Position, start, stop and "NLLS" markers, matched by title, ignore taps
                        // and never open a window.
                        return true;
                    }
                    else if (!marker.getTitle().equals(mContext.getString(R.string.mylocation))) {
                        Log.d(TAG, "onMarkerClick");
                        // Any other marker opens its window explicitly, which calls the adapter's
                        // getInfoWindow below.
                        marker.showInfoWindow();
                    }
                    else {
                        Log.d(TAG, "onMarkerClick . MYLOCATION");
                        marker.hideInfoWindow();
                        return false;
                    }

                    // In rewind mode the first snippet field is parsed as an index and sent to the
                    // callback. For example, snippet "42,0,..." calls
                    // onRewindMarkerClick_index(42); an empty first field skips the call.
                    if ( isRewindMode == true) {
                        String markerStr_rewind = marker.getSnippet();
                        String[] strArray = markerStr_rewind.split(",");
                        if ( strArray[0].length() > 0 ) {
                            mOnRewindmodeCallback.onRewindMarkerClick_index(Integer.parseInt(strArray[0]));
                        }
                    }
                    return false;
                }
            });


            mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Tapping an open info window just closes it.
                    marker.hideInfoWindow();
                }
            });

            /**
             * custom info window, chosen by the kind field of the marker snippet.
             * */
            mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {

                    String markerStr = marker.getSnippet();
                    // Markers without a snippet get the default window.
                    if (markerStr == null) {
                        return null;
                    }
                    // The snippet is a comma-separated record: field 1 is the measure mode, 2 the
                    // frequency, 3 the timestamp, 5 the id and 6 the kind. split drops trailing
                    // empty fields, so an empty kind leaves fewer than seven entries.
                    String[] strArray = markerStr.split(",");

                    Log.d(TAG, "info window, title = " + marker.getTitle() + " / fields = " + strArray.length + " / kind = " + (strArray.length > 6 ? strArray[6] : "<none>"));

                    // With six or fewer fields there is no kind to choose a layout from, so the
                    // default window is used. For example, "3,1,1850000000,12:00:01,a,b,Meas" has
                    // seven fields and passes.
                    if (strArray.length <= 6) {
                        Log.e(TAG, "snippet has no kind field: \"" + marker.getSnippet() + "\"");
                        return null;
                    }

                    View v;

                    // Cell-site markers show the id from field 5, the marker position, and the
                    // marker title in the azimuth field.
                    if ( strArray[6].equals("CellSite")) {  // kind
                        v = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.map_cellsiteinfo, null);
                        // ==== make & set the new info window.

                        LatLng latlng = marker.getPosition();

                        TextView id = (TextView) v.findViewById(R.id.tv_map_cellsiteinfo_id_value);
                        TextView lat = (TextView) v.findViewById(R.id.tv_map_cellsiteinfo_lat_value);
                        TextView lng = (TextView) v.findViewById(R.id.tv_map_cellsiteinfo_lng_value);
                        TextView azi = (TextView) v.findViewById(R.id.tv_map_cellsiteinfo_azi_value);

                        id.setTypeface(robo_medium);
                        lat.setTypeface(robo_medium);
                        lng.setTypeface(robo_medium);
                        azi.setTypeface(robo_medium);

                        id.setText(strArray[5]);
                        // In decimal mode a latitude of 37.566535 prints as "37.5665350". In the
                        // other mode Location.convert gives degrees:minutes:seconds, for example
                        // "37:33:59.526".
                        if ( mGPSNotation == 0 ) {
                            String latstr = String.format("%.7f", latlng.latitude);
                            String lngstr = String.format("%.7f", latlng.longitude);
                            lng.setText(lngstr);
                            lat.setText(latstr);
                        }
                        else {
                            String latstr = Location.convert(latlng.latitude, Location.FORMAT_SECONDS);
                            String lngstr = Location.convert(latlng.longitude, Location.FORMAT_SECONDS);
                            lng.setText(lngstr);
                            lat.setText(latstr);
                        }
                        azi.setText(marker.getTitle()); // azimuth
                    }
                    else if ( strArray[6].equals("Impacted")) {
                        // "Impacted" markers use the same cell-site layout and the same field
                        // mapping as "CellSite".
                        v = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.map_cellsiteinfo, null);
                        // ==== make & set the new info window.
                        LatLng latlng = marker.getPosition();

                        TextView id = (TextView) v.findViewById(R.id.tv_map_cellsiteinfo_id_value);
                        TextView lat = (TextView) v.findViewById(R.id.tv_map_cellsiteinfo_lat_value);
                        TextView lng = (TextView) v.findViewById(R.id.tv_map_cellsiteinfo_lng_value);
                        TextView azi = (TextView) v.findViewById(R.id.tv_map_cellsiteinfo_azi_value);

                        id.setTypeface(robo_medium);
                        lat.setTypeface(robo_medium);
                        lng.setTypeface(robo_medium);
                        azi.setTypeface(robo_medium);

                        id.setText(strArray[5]);
                        if ( mGPSNotation == 0 ) {
                            String latstr = String.format("%.7f", latlng.latitude);
                            String lngstr = String.format("%.7f", latlng.longitude);
                            lng.setText(lngstr);
                            lat.setText(latstr);
                        }
                        else {
                            String latstr = Location.convert(latlng.latitude, Location.FORMAT_SECONDS);
                            String lngstr = Location.convert(latlng.longitude, Location.FORMAT_SECONDS);
                            lng.setText(lngstr);
                            lat.setText(latstr);
                        }
                        azi.setText(marker.getTitle());

                    }
                    else {
                        // Any other kind is treated as a measurement point: level from the title,
                        // mode icon, position, frequency and timestamp.
                        v = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.map_markerinfo, null);
                        // ==== make & set the new info window.
                        LatLng latlng = marker.getPosition();

                        TextView level = (TextView) v.findViewById(R.id.tv_map_markerinfo_level);
                        TextView gps = (TextView) v.findViewById(R.id.tv_map_markerinfo_gps);
                        TextView levelFreq = (TextView) v.findViewById(R.id.tv_map_markerinfo_levelfreq);
                        TextView timestamp = (TextView) v.findViewById(R.id.tv_map_markerinfo_timestamp);
                        ImageView measuremode = (ImageView) v.findViewById(R.id.iv_map_markerinfo_measuremode);

                        level.setTypeface(robo_medium);
                        gps.setTypeface(robo_light);
                        levelFreq.setTypeface(robo_light);
                        timestamp.setTypeface(robo_light);

                        // Mode "0", "1" and "2" choose the rssi, chp and peak icons. Any other
                        // value leaves the layout's default image.
                        switch (strArray[1]) {
                            case "0" :     // rssi
                                measuremode.setImageResource(R.drawable.map_pinmarker_info_rssi);
                                break;
                            case "1" :
                                measuremode.setImageResource(R.drawable.map_pinmarker_info_chp);
                                break;
                            case "2" :
                                measuremode.setImageResource(R.drawable.map_pinmarker_info_peak);
                                break;
                            default: break;
                        }
                        level.setText(marker.getTitle());  // level
                        if ( mGPSNotation == 0 ) {
                            String latstr = String.format("%.7f", latlng.latitude);
                            String lngstr = String.format("%.7f", latlng.longitude);
                            // Both coordinates share one line, separated by one space in decimal
                            // mode and two spaces in seconds mode.
                            gps.setText(latstr + " " + lngstr);
                        }
                        else {
                            String latstr = Location.convert(latlng.latitude, Location.FORMAT_SECONDS);
                            String lngstr = Location.convert(latlng.longitude, Location.FORMAT_SECONDS);
                            gps.setText(latstr + "  " + lngstr);
                        }
                        // An empty frequency field is skipped. A non-empty one is parsed as a
                        // long, so a non-numeric value throws NumberFormatException, and is then
                        // formatted by EagleeyeConvert.converToStringComma.
                        if ( strArray[2].length() > 0 ) levelFreq.setText(EagleeyeConvert.converToStringComma(Long.valueOf(strArray[2])));
                        if ( !strArray[3].equals("")) timestamp.setText(strArray[3]);
                    }

                    // This runs each time a window is built, including windows opened through
                    // setRewindmode_showMarkerinfo, so the callback receives all snippet fields
                    // for those too.
                    if ( isRewindMode == true) {
                        mOnRewindmodeCallback.onRewindMarkerClick( strArray );
                    }
                    return v;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    // Reached only when getInfoWindow returns null; returning null here keeps the
                    // default window contents.
                    return null;
                }
            });
        }
        catch (Exception e) {
            // The market: link is tried first; if no activity handles it, the same listing is
            // opened through the https link.
            Toast.makeText(mContext, "Google Play Service is out of data. Get the latest version from Play Store.",Toast.LENGTH_LONG).show();
            try {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + "com.google.android.gms")));
            } catch (ActivityNotFoundException anfe) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.gms")));
            }
        }
    }
    @Override
    public IProjection getProjection() {
        // Wraps the GoogleMap projection in the app's Projection class so callers get the
        // IProjection type used elsewhere.
        return new Projection(mGoogleMap.getProjection());
    }

    /**
     *
     * @param flag false : lock the all , otherwise unlock.
     */
    @Override
    public void setScreenLock(boolean flag) {
        // setAllGesturesEnabled already covers scroll, rotate and tilt; the three explicit setters
        // apply the same flag again.
        Log.i(TAG, "[Screenlock] setScreenLock  status = " + flag);
        mGoogleMap.getUiSettings().setAllGesturesEnabled(flag);
        mGoogleMap.getUiSettings().setScrollGesturesEnabled(flag);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(flag);
        mGoogleMap.getUiSettings().setTiltGesturesEnabled(flag);
        // Inverted: setScreenLock(false) disables gestures and sets mScreenLock to true, which
        // makes marker taps hide windows.
        mScreenLock = !flag;
    }

    @Override
    public void setMyLocation(LatLng position, float tvRssiCompCHNNo) {
        // The first call adds a flat, center-anchored marker with zIndex 4 at the position and
        // animates the camera there at zoom 15. Later calls only move and rotate the marker; the
        // camera stays put. Any exception is swallowed.
        try {
            if ( myPositionMarker == null ) {
                myPositionMarker = mGoogleMap.addMarker(new MarkerOptions()
                        .flat(true)
                        .title("MYLOCATION")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mylocation_new_64px))
                        .anchor(0.5f, 0.5f)
                        .position(position)
                        .zIndex(4.0f)
                );
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 15.0f));
            }
            else {
                myPositionMarker.setPosition(position);
                // The rotation is applied unless the value is exactly 90, 180, 270 or 360; those
                // keep the previous rotation. For example, 45.5 rotates the marker and 0 sets it
                // upright.
                if (tvRssiCompCHNNo == 90 || tvRssiCompCHNNo == 180 || tvRssiCompCHNNo == 270 || tvRssiCompCHNNo == 360) {
                } else myPositionMarker.setRotation(tvRssiCompCHNNo);
            }
        } catch (Exception e) { }
    }

    /**
     * remove the algorithm polyline from the mapview.
     */
    @Override
    public void removePolylineAlg() {
        // The handle is nulled after removal, so calling this again does nothing.
        if ( mPolyLine_alg != null  ) {
            mPolyLine_alg.remove();
            mPolyLine_alg = null;
        }
    }
    @Override
    public void addPolylineAlg(PolylineOptions mPolyLine_options) {
        // Only the newest handle is kept, so callers replace the line by calling removePolylineAlg
        // before adding another.
        mPolyLine_alg = mGoogleMap.addPolyline(mPolyLine_options);   // which was added after was drawn at top.
    }

    @Override
    public void ALGCL_create(CircleOptions circleOptions) {
        // Only the newest circle handle is kept; ALGCL_remove before creating another keeps a
        // single circle on the map.
        mCircle_alg_nlls1 = mGoogleMap.addCircle(circleOptions);
    }
    @Override
    public void ALGCL_remove() {
        // Nulling the handle makes ALGCL_isEnabled return false and turns repeat calls into
        // no-ops.
        if ( mCircle_alg_nlls1 != null  ) {
            mCircle_alg_nlls1.remove();
            mCircle_alg_nlls1 = null;
        }
    }
    @Override
    public boolean ALGCL_isEnabled() {
        // True from ALGCL_create until ALGCL_remove or clear, so callers can check it before using
        // the setters below.
        return (mCircle_alg_nlls1 != null);
    }
    @Override
    public void ALGCL_setFillColor(int color) {
        // Requires a circle from ALGCL_create; otherwise this throws NullPointerException.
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

    @Override
    public void animateCircle(final LatLng tolocation) {
        // Moves the circle center linearly from its current spot to tolocation over 500 ms. Each
        // step is re-posted every 16 ms on a Handler bound to the calling thread's Looper. For
        // example, at 250 ms t is 0.5 and the center sits halfway. Exceptions stop the animation
        // silently.
        try {
            Log.d(TAG, "[animateCircle]");
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            final com.google.android.gms.maps.Projection proj = mGoogleMap.getProjection();
            // The start point is the circle's current center, sent through the map projection to
            // the screen and back again.
            final LatLng startLatLng = proj.fromScreenLocation(proj.toScreenLocation(mCircle_alg_nlls1.getCenter()));
            final long duration = 500;
            final Interpolator interpolator = new LinearInterpolator();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        long elapsed = SystemClock.uptimeMillis() - start;
                        float t = interpolator.getInterpolation((float) elapsed
                                / duration);
                        double lng = t * tolocation.longitude + (1 - t)
                                * startLatLng.longitude;
                        double lat = t * tolocation.latitude + (1 - t)
                                * startLatLng.latitude;

                        mCircle_alg_nlls1.setCenter(new LatLng(lat, lng));
                        if (t < 1.0) {
                            // A delay of 16 ms gives about 60 steps per second until the 500 ms
                            // duration has passed.
                            handler.postDelayed(this, 16);
                        } else {
                            // The circle is made visible only on the final step.
                            mCircle_alg_nlls1.setVisible(true);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Route markers and line from DIREC_create, kept so the next call or DIREC_enable can reach
     * them.
     */
    private Marker startMarker;
    private  Marker stopMarker;
    private Polyline newPolyline;

    /**
     *
     * @param startMarkerOptions
     * @param stopMarkerOptions
     * @param m_polyline
     */
    @Override
    public void DIREC_create(MarkerOptions startMarkerOptions, com.google.android.gms.maps.model.MarkerOptions stopMarkerOptions, PolylineOptions m_polyline) {
        // The previous route is removed first, so repeated calls leave at most one route drawn by
        // this method.
        if ( newPolyline != null ) newPolyline.remove();
        if ( startMarker != null ) startMarker.remove();
        if ( stopMarker != null ) stopMarker.remove();

        startMarker =  mGoogleMap.addMarker( startMarkerOptions);
        stopMarker =  mGoogleMap.addMarker( stopMarkerOptions);
        newPolyline = mGoogleMap.addPolyline(m_polyline);
    }

    @Override
    public void DIREC_enable(boolean enable) {
        // Requires an earlier DIREC_create; otherwise these handles are null and this throws.
        newPolyline.setVisible(enable);
        startMarker.setVisible(enable);
        stopMarker.setVisible(enable);
    }

    /** create the final marker, replacing the previous one.
     */
    @Override
    public void create_Final_Circle(MarkerOptions options) {
        // Only one such marker exists at a time, held in stopMarker_offline.
        if ( stopMarker_offline != null ) stopMarker_offline.remove();
        stopMarker_offline = mGoogleMap.addMarker( options );
    }

    @Override
    public void remove_Final_Circle() {
        // Nulling the handle turns a second call into a no-op.
        if ( stopMarker_offline != null ) stopMarker_offline.remove();
        stopMarker_offline = null;
    }


    /**
     * @param google_screenshot
     * @param spectro_screenshot 스크린샷에 담길 스펙트럼이미지
     * @param mMainViewType
     * @param isMinispectrumFolded
     * @param isAuto
     * @param isSpectroFull
     */
    @Override
    public void snapshot( final Bitmap google_screenshot, final Bitmap spectro_screenshot,
                          final int mMainViewType, final boolean isMinispectrumFolded , final boolean isAuto, final boolean isSpectroFull) {
        // Snapshotting is asynchronous; the rendered map bitmap arrives in the callback. It is
        // combined there with the two given bitmaps, using the full layout when isSpectroFull is
        // true. Unlike snapshot_sc, this does not update mFilename.
        mGoogleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                // Both input bitmaps must be non-null, because this log line reads their heights.
                Log.d(TAG, "iv_mapcontrol_screenshot  = " + google_screenshot.getHeight() + " / " + spectro_screenshot.getHeight() + " / " + mMainViewType + " / " + isMinispectrumFolded + " / " + isSpectroFull);
                String filename = "";
                if ( !isSpectroFull) filename = EagleeyeImage.combineImagesNew( google_screenshot,bitmap, spectro_screenshot, mMainViewType, isMinispectrumFolded, isAuto);
                else filename = EagleeyeImage.combineImagesFull(google_screenshot,bitmap, spectro_screenshot, mMainViewType, isMinispectrumFolded, isAuto);
                Log.d(TAG, "iv_mapcontrol_screenshot  filename = " + filename);
                // EagleeyeImage reports failure by returning "0". Any other value is treated as a
                // saved file and announced to the media scanner with an "Autosave_" prefix.
                if ( filename.equals("0") ) Toast.makeText(mContext, R.string.mapsactivity_sc_saved_fail, Toast.LENGTH_SHORT).show();
                else {
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + "Autosave_" + filename)));
                    if ( isAuto ) Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok_auto, Toast.LENGTH_SHORT).show();
                    else Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** make the report map snapshot
     *
     * @param google_screenshot
     * @param spectro_screenshot
     * @param mMainViewType
     * @param isMinispectrumFolded
     * @param isAuto
     */
    @Override
    public void snapshot_sc( final Bitmap google_screenshot, final Bitmap spectro_screenshot,
                          final int mMainViewType, final boolean isMinispectrumFolded , final boolean isAuto) {
        // Always uses combineImagesNew and stores the result in mFilename. The store happens
        // inside the callback, so getScreenFilename called right after this returns the previous
        // value.
        mGoogleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                String filename = EagleeyeImage.combineImagesNew( google_screenshot,bitmap, spectro_screenshot, mMainViewType, isMinispectrumFolded, isAuto);
                mFilename = filename;
                Log.d(TAG, "rpt snap filename = " + filename);
                if ( filename.equals("0") ) Toast.makeText(mContext, R.string.mapsactivity_sc_saved_fail, Toast.LENGTH_SHORT).show();
                else {
                    // Success is announced to the media scanner with a "Clearing_" prefix; the
                    // toast depends on isAuto.
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + "Clearing_" + filename)));
                    if ( isAuto ) Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok_auto, Toast.LENGTH_SHORT).show();
                    else Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void snapshot_history( final Bitmap google_screenshot, final Bitmap spectro_screenshot,
                            final int mMainViewType, final boolean isMinispectrumFolded , final boolean isAuto) {
        // Same flow as snapshot_sc, but combines the images with combineImagesHistory; mFilename
        // is likewise set only when the callback runs.
        mGoogleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                String filename = EagleeyeImage.combineImagesHistory( google_screenshot,bitmap, spectro_screenshot, mMainViewType, isMinispectrumFolded, isAuto);
                mFilename = filename;
                Log.d(TAG, "rpt snap filename = " + filename);
                if ( filename.equals("0") ) Toast.makeText(mContext, R.string.mapsactivity_sc_saved_fail, Toast.LENGTH_SHORT).show();
                else {
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + "Clearing_" + filename)));
                    if ( isAuto ) Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok_auto, Toast.LENGTH_SHORT).show();
                    else Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    public void onRewindmodeCallback(IRewindmodeCallback callback) {
        // Stores the callback used by the marker-click and info-window paths while rewind mode is
        // on.
        mOnRewindmodeCallback = callback;
    }

    /**
     * @param value true :  enabling rewind mode. or false
     */
    @Override
    public void setRewindmode(boolean value) {
        // Affects only later taps and later info windows; nothing already on the map changes.
        isRewindMode = value;
    }
    @Override
    public void setRewindmode_showMarkerinfo(int marker_index) {
        // Indexes mArrayMarker in insertion order, so an index outside its size throws
        // IndexOutOfBoundsException. Opening the window runs getInfoWindow, which in rewind mode
        // also fires onRewindMarkerClick.
        mArrayMarker.get(marker_index).showInfoWindow();
    }

    /**
     * markerinfo lat/lng 표기 방식: 0 은 DECIMAL DEGREES, 그 외는 DMS.
     * @param mGPSNotation
     */
    @Override
    public void setGPSNotation(int mGPSNotation) {
        // Affects only info windows built after this call.
        this.mGPSNotation = mGPSNotation;
    }

    @Override
    public void closeAllInfoWindow() {
        // Closes windows only for markers tracked in mArrayMarker; cell-site, azimuth and
        // spectrum-net markers are not touched.
        if ( mArrayMarker.size() > 0 ) {
            for (int i = 0; i < mArrayMarker.size(); i++) {
                mArrayMarker.get(i).hideInfoWindow();
            }
        }
    }

    @Override
    public void setOnZoomListener(ISetZoomLevelListener zoomLevelListener) {
        // setZoomLevel needs this listener; it is replaced on each call.
        mZoomLevelListener = zoomLevelListener;
    }

    /**
     *
     * @param firstLocation first corner.
     * @param secondLocation second corner.
     * @return the bounds including both points, or null if either is null.
     */
    private LatLngBounds createLatLngBoundsObject(LatLng firstLocation, LatLng secondLocation)
    {
        // The builder produces the smallest box holding both points, so their order does not
        // matter. For example, (10, 20) and (5, 30) give southwest (5, 20) and northeast (10, 30).
        if (firstLocation != null && secondLocation != null)
        {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(firstLocation).include(secondLocation);

            return builder.build();
        }

        return null;
    }

    @Override
    public String getScreenFilename() {
        // Returns "" until a report or history snapshot finishes or setScreenFilename is called.
        return mFilename;
    }

    @Override
    public void setScreenFilename(String filename) {
        mFilename = filename;
    }
    /**
     * Single marker moved by setCellsiteLocation; clear resets it to null.
     */
    private  Marker    cellsiteMarker        = null;
    /**
     * Marker 는 flat(true)를 설정하여 지도가 회전 혹은 기울어질 때 marker 이미지 방향이 맞게 회전한다. (기본값은 false이다.)
     * @param position
     */
    @Override
    public void setCellsiteLocation(LatLng position, float aziDirection) {
        // Works like setMyLocation with a pin icon. The first call adds the marker and animates
        // the camera to zoom 15; later calls move it and apply aziDirection as rotation.
        // Exceptions are swallowed.
        try {
            if ( cellsiteMarker == null ) {
                cellsiteMarker =   mGoogleMap.addMarker(new MarkerOptions()
                        .flat(true)
                        .title("MYLOCATION")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pinmarker_up))
                        .anchor(0.5f, 0.5f)
                        .position(position)
                        .zIndex(4.0f)
                );
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 15.0f));
            }
            else {
                cellsiteMarker.setPosition(position);
                // Exactly 90, 180, 270 or 360 keeps the previous rotation; any other value,
                // including 0, is applied.
                if (aziDirection == 90 || aziDirection == 180 || aziDirection == 270 || aziDirection == 360) {
                } else cellsiteMarker.setRotation(aziDirection);
            }
        } catch (Exception e) { }
    }
    /**
     * Filled by addCellSiteMarker; emptied by clearCellSiteMarker and clear.
     */
    private ArrayList<Marker>    mCellsiteArrayMarker        = new ArrayList<Marker>();

    private  int m_nMarkerType = 0;
    private  Marker    azimuthMarker        = null;
    /**
     * Filled by addAzimuthMarker; walked by index together with the cell-site list.
     */
    private ArrayList<Marker>    mAzimuthArrayMarker        = new ArrayList<Marker>();

    /**
     * show the cell site markers.
     */
    @Override
    public void showCellSiteMarker() {
        // The loop runs over the azimuth list's size and shows the cell-site marker at the same
        // index. The cell-site list must therefore hold at least as many markers, or get throws.
        for ( int i = 0; i < mAzimuthArrayMarker.size(); i++ ) {
            mAzimuthArrayMarker.get(i).setVisible(true);
            mCellsiteArrayMarker.get(i).setVisible(true);
        }
    }
    /**
     * hide the cell site markers.
     */
    @Override
    public void hideCellSiteMarker() {
        // Hides both lists, each with its own loop, so their sizes need not match.
        hide(mAzimuthArrayMarker);
        hide(mCellsiteArrayMarker);
    }

    private void hide(List<Marker> markers) {
        for (Marker marker : markers) {
            // Any open info window is closed before the marker is hidden.
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            }
            marker.setVisible(false);
        }
    }

    @Override
    public void clearCellSiteMarker() {
        // Removes the markers from the map and empties both lists, so later show or hide calls
        // have nothing to act on.
        Log.d(TAG,"cellsite clear, azimuth = " + mAzimuthArrayMarker.size() + " / label = " + mCellsiteArrayMarker.size());
        remove(mAzimuthArrayMarker);
        remove(mCellsiteArrayMarker);
    }

    private void remove(List<Marker> markers) {
        for ( final Marker marker : markers ) {
            marker.remove();
        }
        // Clearing the list after removal keeps it from holding markers that are no longer on the
        // map.
        markers.clear();
    }

    /**
     * Filled by addSpectrumNetMarker; emptied by clear.
     */
    private ArrayList<Marker> mSpectrumNetArrayMarker      = new ArrayList<Marker>();
    @Override
    public void showSpectrumNetMarker() {
        for ( int i = 0; i < mSpectrumNetArrayMarker.size(); i++ ) mSpectrumNetArrayMarker.get(i).setVisible(true);
    }

    @Override
    public void hideSpectrumNetMarker() {
        Log.d(TAG,"spectrumnet marker size = " + mSpectrumNetArrayMarker.size());
        for ( int i = 0; i < mSpectrumNetArrayMarker.size(); i++ ) mSpectrumNetArrayMarker.get(i).setVisible(false);
    }
    @Override
    public void clearSpectrumNetMarker() {
        Log.d(TAG,"spectrumnet clear size = " + mSpectrumNetArrayMarker.size());
        // Removes each spectrum-net marker from the map.
        for ( int i = 0; i < mSpectrumNetArrayMarker.size(); i++ ) mSpectrumNetArrayMarker.get(i).remove();
    }

    /**
     * Provider and overlay from the latest displayHeatMap call; the show, hide and clear methods
     * act on this overlay.
     */
    private HeatmapTileProvider mProvider;
    private TileOverlay mHeatmapOverlay;
    private ArrayList<double[]> mHeatmapArray = new ArrayList<double[]>();
    @Override
    public void displayHeatMap(ArrayList<double[]> heatmapDataArray) {
        // Each item is {latitude, longitude, weight}, so it needs at least three entries. For
        // example, {37.5, 127.0, 3.0} adds a point with weight 3. Each call adds a new overlay and
        // keeps only its handle, so clearHeatmap first to replace one.
        List<WeightedLatLng> list = new ArrayList<WeightedLatLng>();
        int[] colors = {Color.rgb(255, 255, 178),Color.rgb(254, 232, 154),Color.rgb(254, 204, 92),Color.rgb(253, 187, 63),Color.rgb(253, 141, 60),Color.rgb(252, 78, 42),Color.rgb(240, 59, 32),Color.rgb(227, 26, 28), Color.rgb(189, 0, 38),Color.rgb(128, 0, 38)};
        // Ten start points from 0.1 to 1.0 map rising intensity onto the ten colors, from pale
        // yellow to dark red.
        float[] startPoints = { 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f,0.7f,0.8f,0.9f,1.0f};
        Gradient gradient = new Gradient(colors, startPoints);

        for (double[] dataItem: heatmapDataArray ) {
            list.add(new WeightedLatLng(new LatLng(dataItem[0], dataItem[1]),dataItem[2]));
            Log.d(TAG,"heatmap data = " + dataItem[2]);
        }

        mProvider = new HeatmapTileProvider.Builder()
                .weightedData(list)
                .gradient(gradient)
                .build();

        mHeatmapOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions().tileProvider(mProvider));
    }

    @Override
    public void showHeatmap() {
        // Does nothing before the first displayHeatMap, when the overlay is still null.
        if (mHeatmapOverlay != null)
            mHeatmapOverlay.setVisible(true);
    }

    @Override
    public void hideHeatmap() {
        if (mHeatmapOverlay != null)
            mHeatmapOverlay.setVisible(false);
    }

    @Override
    public void clearHeatmap() {
        // Removes the overlay from the map; does nothing before the first displayHeatMap.
        if (mHeatmapOverlay != null)
            mHeatmapOverlay.remove();
    }
}
