/*
 * Implements IMap on an osmdroid MapView, turning Google Maps option objects (MarkerOptions,
 * CircleOptions, PolylineOptions, LatLng) into osmdroid markers, polygons and polylines added to
 * the map's overlay list. Several overlays are kept in fields so later calls can replace, hide or
 * rebuild them: the current-position marker, the route markers and line, a single polyline, a
 * single circle whose options are remembered for resizing and moving, and a folder of heatmap
 * squares. Marker lists grouped by kind let callers show, hide or remove them together, and rewind
 * mode indexes addMarker's list to open a chosen marker's info window. mScreenLock, set through
 * setScreenLock, makes map touches and marker clicks be consumed without effect. Each info window
 * is filled by CustomInfoWindow from the marker's comma-separated snippet.
 */
package soltetec.viavi.com.eagleeye.Maps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

import org.osmdroid.api.IMapController;
import org.osmdroid.api.IProjection;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayWithIW;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;
import org.osmdroid.views.overlay.infowindow.BasicInfoWindow;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

/**
 * Also acts as the MapEventsReceiver for the MapEventsOverlay added in the constructor and in
 * clear(), so it receives taps and long presses on empty map area.
 */
public class OsmMapView implements IMap, MapEventsReceiver{
    public static final String TAG = "OsmMapView";
    /**
     * Replaced, not moved, on every setMyLocation call; null only before the first call, which is
     * how setMyLocation decides whether to recenter. clear() does not reset it.
     */
    private Marker myPositionMarker = null;
    private Marker startMarker;
    private Marker stopMarker;
    /**
     * Marker managed by create_Final_Circle and remove_Final_Circle; null when none has been
     * created or after removal.
     */
    private Marker stopMarker_offline = null;
    private Context mContext = null;
    private Polyline newPolyline;
    private MapView mMap;
    /**
     * At most one such polyline is tracked; addPolylineAlg removes the previous one before adding
     * its replacement.
     */
    private Polyline mPolyLine_alg = null;
    private final int ALGPOLYCNT = 1372;
    /**
     * The one circle drawn by the ALGCL_ methods and animateCircle; null after ALGCL_remove or
     * clear(), which is what ALGCL_isEnabled tests.
     */
    private Polygon mCircle_alg_nlls1 = null;
    /**
     * Options given to ALGCL_create, kept across removals and clear() and updated in place by
     * ALGCL_setRadius and animateCircle so the circle can be rebuilt; null until ALGCL_create has
     * run.
     */
    private CircleOptions mCircleOp_alg_nlls1 = null;
    /**
     * True means interaction is off: the touch listener consumes every event and marker clicks
     * only close their window. Always set to the inverse of setScreenLock's argument.
     */
    boolean mScreenLock = false;
    private IRewindmodeCallback mOnRewindmodeCallback = null;
    /**
     * When true, clicking a marker from one of the add*Marker methods reports the first snippet
     * field to mOnRewindmodeCallback as an int.
     */
    private boolean isRewindMode = false;
    /**
     * 0 shows info-window coordinates as decimal degrees with seven places; any other value uses
     * degrees, minutes and seconds.
     */
    private int mGPSNotation = 0;
    /**
     * Markers from addMarker whose snippet is longer than one character, in insertion order;
     * setRewindmode_showMarkerinfo indexes into it and clear() empties it.
     */
    private ArrayList<Marker> mArrayMarker = new ArrayList<>();
    private int m_nZoomLevel = 0;
    private ISetZoomLevelListener mZoomLevelListener = null;
    private String mFilename = "";
    Typeface robo_bold;
    Typeface robo_reqular;
    Typeface robo_light;
    Typeface robo_medium;
    private Marker cellsiteMarker = null;
    /**
     * Cell site and azimuth markers go into separate lists but are shown, hidden and removed
     * together, position by position.
     */
    private ArrayList<Marker> mCellsiteArrayMarker = new ArrayList<>();
    private int m_nMarkerType = 0;
    private Marker azimuthMarker = null;
    private ArrayList<Marker> mAzimuthArrayMarker = new ArrayList<>();
    /**
     * Markers from addSpectrumNetMarker with a snippet longer than one character, for the show,
     * hide and clear SpectrumNet methods.
     */
    private ArrayList<Marker> mSpectrumNetArrayMarker = new ArrayList<>();

    private ArrayList<double[]> mHeatmapArray = new ArrayList<>();
    /**
     * The same folder object for the life of this view; drawHeatmap rebuilds its contents while
     * showHeatmap, hideHeatmap, clearHeatmap and clear() put it on or take it off the map.
     */
    private FolderOverlay mHeatmapOverlay = null;
    private List<GeoPoint> dataPoints;
    /**
     * Values are stored multiplied by 1000000 in displayHeatMap and divided back in drawHeatmap.
     */
    private Map<GeoPoint, Double> dataValues; // heatmap cell positions and their scaled values
    /**
     * Eighteen colors ordered from pale yellow to dark red; getColorForHeatmap picks one by where
     * a value falls in equal bands.
     */
    private static final String[] heatmapColors = {
            "#FFFFCC", "#FFF6B7", "#FFEEA2", "#FEE48E", "#FEDB7A", "#FECB67",
            "#FEB853", "#FDA747", "#FD953F", "#FC7E37", "#FC602F", "#F74427",
            "#EB2C20", "#DE161D", "#CC0A21", "#B90026", "#9C0026", "#7F0026"
    };

    int cellSizeInDp = 20;

    private RotationGestureOverlay mRotationGestureOverlay;

    /**
     * Configures osmdroid storage and the map's tiles, zoom and gestures, installs the events
     * overlay, the heatmap folder and the touch filter, then calls clear().
     */
    public OsmMapView(MapView aOsmMap, Context context) {
        super();
        mMap = aOsmMap;
        mContext = context;
        // Configuration is a process-wide osmdroid singleton, so these directories apply to every
        // osmdroid map in the app, not only mMap.
        Configuration.getInstance().setOsmdroidBasePath(new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP));
        Configuration.getInstance().setOsmdroidTileCache(new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP_CACHES));
        Log.d(TAG, "dir = " + Environment.getExternalStorageDirectory());
        File discoveredBasePath = Configuration.getInstance().getOsmdroidBasePath();
        File discoveredCachePath = Configuration.getInstance().getOsmdroidTileCache();
        Log.d(TAG, "changed cache base path = " + discoveredBasePath.getPath());
        Log.d(TAG, "changed cache cache path = " + discoveredCachePath.getPath());

        // Starts on standard OpenStreetMap tiles; setMapType can switch to satellite later.
        mMap.setTileSource(TileSourceFactory.MAPNIK);

        // Pinch zoom stays on while the on-screen zoom buttons are hidden; code-driven zoom goes
        // through animateCamera(int) and animateCameraWithZoom.
        mMap.setMultiTouchControls(true);
        mMap.setBuiltInZoomControls(false);

        // Only the light and medium faces are loaded, and they are the two CustomInfoWindow
        // applies.
        robo_light = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
        robo_medium = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf");

        // Starting zoom level 12 until a location call recenters the map.
        mapController = mMap.getController();
        mapController.setZoom(12.0);

        mMap.invalidate();

        MapEventsOverlay mapEventsOverlay = new MapEventsOverlay(mContext, this);
        // Index 0 puts the events overlay first in the list, so it draws beneath other overlays.
        mMap.getOverlays().add(0, mapEventsOverlay);

        // Heatmap overlay
        mHeatmapOverlay = new FolderOverlay();
        // Also inserted at index 0, pushing the events overlay to index 1, so heatmap squares
        // would draw beneath every marker and line added later.
        mMap.getOverlays().add(0, mHeatmapOverlay);

        // Returning true consumes the event before the MapView sees it, freezing panning and
        // zooming while mScreenLock is set; returning false lets the map handle it normally.
        mMap.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "#mMap###### onTouch> mScreenLock = " + mScreenLock);
                if (mScreenLock) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        Log.d(TAG, "#mMap###### OsmMapView Start!!!");
        // clear() wipes the overlay list just built and re-adds only a new events overlay, so
        // after construction the heatmap folder stays off the map until showHeatmap or
        // displayHeatMap adds it.
        clear();
    }

    /**
     * Fields such as myPositionMarker, startMarker, cellsiteMarker and the cell-site and spectrum
     * lists keep their references, so for example the next setMyLocation takes its replace branch
     * and does not recenter.
     */
    @Override
    public void clear() {
        Log.d(TAG, "mMap@ mGoogleMap.clear()");
        if(myPositionMarker != null ) {
            Log.d(TAG, "mMap@ mMap.getOverlays().remove(myPositionMarker) ;");
            mMap.getOverlays().remove(myPositionMarker);
        }
        // Removes every overlay on the map, not only the ones tracked here, then restores the map
        // events overlay. The heatmap folder returns only through showHeatmap or displayHeatMap.
        mMap.getOverlays().clear();
        mMap.getOverlays().add(0, new MapEventsOverlay(mContext, this));
        mMap.invalidate();

        // Nulling these keeps ALGCL_isEnabled false and spares addPolylineAlg and ALGCL_remove
        // from removing overlays already gone. mCircleOp_alg_nlls1 is kept, so ALGCL_setRadius and
        // animateCircle can still redraw the circle.
        mPolyLine_alg = null;
        mCircle_alg_nlls1 = null;

        mArrayMarker.clear();
    }

    /**
     * 1 zooms in one level, 2 zooms out one level, and any other value does nothing.
     */
    @Override
    public void animateCamera (int zoomType) {
        switch (zoomType) {
            case 1:
                mMap.getController().zoomIn();
                break;
            case 2:
                mMap.getController().zoomOut();
                break;
        }
    }

    @Override
    public void animateCamera(LatLng latLng) {
        // animateTo pans with animation to the point, whose coordinates changeLatngToGeopoint has
        // cut to six decimals.
        mMap.getController().animateTo(changeLatngToGeopoint(latLng));
        mMap.invalidate();
    }

    /**
     * The zoom is truncated to an int first, so 15.7 becomes 15, and it is applied before the pan
     * so the pan happens at the new level.
     */
    @Override
    public void animateCameraWithZoom(LatLng latLng, float zoomLevel) {
        Log.d(TAG, "#mMap###### changeMainView animateCamera latLng+zoomLevel! >> "
                + latLng.latitude+", "+latLng.longitude + "  / " + zoomLevel);
        mMap.getController().setZoom((int)zoomLevel);
        mMap.invalidate();
        mMap.getController().animateTo(changeLatngToGeopoint(latLng));
        mMap.invalidate();
    }

    /**
     * Uses the integer microdegree constructor. For example, 37.1234567 becomes 37123456 and then
     * 37.123456, so digits past the sixth decimal are dropped rather than rounded.
     */
    private GeoPoint changeLatngToGeopoint (LatLng latlng) {
        GeoPoint gp = new GeoPoint((int) (latlng.latitude*1000000), (int) (latlng.longitude*1000000));
        Log.d(TAG, "changeLatngToGeopoint changeMainView >> "
                + gp.getLatitude()+", "+gp.getLongitude());
        return gp;
    }

    /**
     * Fits a box around the two points, then steps two levels further out from the fitted level; a
     * fit at 14 ends at 12.
     */
    @Override
    public void animateCamera(LatLng latLng1, LatLng latLng2, int paddingPixel, int durationTimeSec, int minZoomLevel) {
        ArrayList<GeoPoint> waypoints = new ArrayList<GeoPoint>();
        waypoints.add(new GeoPoint(latLng1.latitude, latLng1.longitude));
        waypoints.add(new GeoPoint(latLng2.latitude, latLng2.longitude));
        BoundingBox boundingBox = BoundingBox.fromGeoPoints(waypoints);
        mMap.zoomToBoundingBox(boundingBox, true);
        mMap.getController().setZoom(mMap.getZoomLevel() - 2);
        mMap.invalidate();
    }

    /**
     * osmdroid's getZoomLevel returns a whole number, so the float carries no fractional zoom.
     */
    @Override
    public float getZoomLevel () {
        return (float)mMap.getZoomLevel();
    }

    /**
     * Stores the level and forwards it to the listener. setOnZoomListener must have been called
     * first, since mZoomLevelListener starts null.
     */
    @Override
    public void setZoomLevel (int nZoomLevel) {
        m_nZoomLevel = nZoomLevel;
        mZoomLevelListener.setZoomLevel(nZoomLevel);
    }

    /**
     * Copies title, position, flatness, anchor and snippet from the Google options onto an
     * osmdroid marker with the map_markerinfo window. It returns the same options object it was
     * given.
     */
    @Override
    public MarkerOptions addMarker(MarkerOptions markerOptions, Bitmap bitmap) {
        Marker marker = new Marker(mMap);
        Drawable drawable = new BitmapDrawable(bitmap);
        marker.setTitle(markerOptions.getTitle());
        marker.setIcon(drawable);
        marker.setPosition(new GeoPoint(markerOptions.getPosition().latitude, markerOptions.getPosition().longitude));
        marker.setFlat(markerOptions.isFlat());
        marker.setAnchor(markerOptions.getAnchorU(), markerOptions.getAnchorV());
        marker.setSnippet(markerOptions.getSnippet());
        InfoWindow infoWindow = new CustomInfoWindow(R.layout.map_markerinfo, mMap);
        marker.setInfoWindow(infoWindow);

        // Every branch returns true, so the click never passes to the map or to overlays beneath.
        marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker, MapView mapView) {
                Log.d(TAG, "onMarkerClick>> mScreenLock = " + mScreenLock);
                // While locked, a click only closes this marker's window.
                if(mScreenLock) {
                    marker.closeInfoWindow();
                    return true;
                }
                Log.d(TAG, "onMarkerClick>> title = " + marker.getTitle());
                // Markers titled with the user-location, start or stop strings, or NLLS, never
                // open a window.
                if(marker.getTitle().equals(mContext.getString(R.string.mylocation)) == false
                    && marker.getTitle().equals(mContext.getString(R.string.startlocation)) == false
                    && marker.getTitle().equals(mContext.getString(R.string.stoplocation)) == false
                    && marker.getTitle().equals("NLLS") == false)
                {
                    if(marker.getTitle().equals(mContext.getString(R.string.mylocation)) == false) {
                        Log.d(TAG, "onMarkerClick");
                        // Closes open windows on every overlay first, so after the click this
                        // marker's window is the only one this handler left open.
                        for (Overlay overlay : mMap.getOverlayManager()) {
                            if (overlay instanceof FolderOverlay) {
                                ((FolderOverlay) overlay).closeAllInfoWindows();
                            } else if (overlay instanceof OverlayWithIW) {
                                ((OverlayWithIW) overlay).closeInfoWindow();
                            }
                        }
                        marker.showInfoWindow();
                        if (isRewindMode) {
                            // In rewind mode the snippet's first comma-separated field must parse
                            // as an int. A snippet starting "12," reports 12 to the callback, and
                            // mOnRewindmodeCallback must be set.
                            String[] info = marker.getSnippet().split(",");
                            mOnRewindmodeCallback.onRewindMarkerClick_index(Integer.parseInt(info[0]));
                        }
                    }
                    else {
                        Log.d(TAG, "onMarkerClick . MYLOCATION");
                        marker.closeInfoWindow();
                    }
                }
                else {
                    marker.closeInfoWindow();
                }
                return true;
            }
        });

        // Only markers with a snippet longer than one character join mArrayMarker, so rewind
        // indices count only those. Every marker is still drawn.
        if (markerOptions.getSnippet().length() > 1)
            mArrayMarker.add(marker);
        mMap.getOverlays().add(marker);
        mMap.invalidate();

        return markerOptions;
    }

    /**
     * Approximates the circle as a polygon through Polygon.pointsAsCircle, using the options'
     * radius in meters. The polygon is not kept in a field, so only clear() removes it.
     */
    @Override
    public CircleOptions addCircle(CircleOptions circleOptions) {
        Polygon circle = new Polygon(mMap);
        circle.setPoints(Polygon.pointsAsCircle(new GeoPoint(circleOptions.getCenter().latitude, circleOptions.getCenter().longitude), circleOptions.getRadius()));
        circle.setFillColor(circleOptions.getFillColor());
        circle.setStrokeColor(circleOptions.getStrokeColor());
        circle.setStrokeWidth(circleOptions.getStrokeWidth());
        // With a null info window, taps on the circle show nothing.
        circle.setInfoWindow(null);
        mMap.getOverlays().add(circle);
        mMap.invalidate();

        return circleOptions;
    }

    /**
     * Not tracked in a field. Unlike addPolylineAlg, each call adds another line and only clear()
     * removes them.
     */
    @Override
    public PolylineOptions addPolyline(PolylineOptions polylineOptions) {
        ArrayList<GeoPoint> waypoints = new ArrayList<GeoPoint>();
        for (int i = 0; i < polylineOptions.getPoints().size(); i++) {
            waypoints.add(new GeoPoint(polylineOptions.getPoints().get(i).latitude, polylineOptions.getPoints().get(i).longitude));
        }
        Polyline polyline = new Polyline();
        polyline.setPoints(waypoints);
        polyline.setWidth(polylineOptions.getWidth());
        polyline.setColor(polylineOptions.getColor());
        mMap.getOverlays().add(polyline);
        mMap.invalidate();

        return polylineOptions;
    }

    /**
     * Built like addMarker but with the map_cellsiteinfo window. Markers that qualify go to
     * mCellsiteArrayMarker instead of mArrayMarker.
     */
    @Override
    public MarkerOptions addCellSiteMarker(MarkerOptions markerOptions, Bitmap bitmap) {
        Marker marker = new Marker(mMap);
        Drawable drawable = new BitmapDrawable(bitmap);
        marker.setTitle(markerOptions.getTitle());
        marker.setIcon(drawable);
        marker.setPosition(new GeoPoint(markerOptions.getPosition().latitude, markerOptions.getPosition().longitude));
        marker.setFlat(markerOptions.isFlat());
        marker.setAnchor(markerOptions.getAnchorU(), markerOptions.getAnchorV());
        marker.setSnippet(markerOptions.getSnippet());
        InfoWindow infoWindow = new CustomInfoWindow(R.layout.map_cellsiteinfo, mMap);
        marker.setInfoWindow(infoWindow);

        marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker, MapView mapView) {
                Log.d(TAG, "onMarkerClick>> mScreenLock = " + mScreenLock);
                if(mScreenLock) {
                    marker.closeInfoWindow();
                    return true;
                }
                Log.d(TAG, "onMarkerClick>> title = " + marker.getTitle());
                if(marker.getTitle().equals(mContext.getString(R.string.mylocation)) == false
                        && marker.getTitle().equals(mContext.getString(R.string.startlocation)) == false
                        && marker.getTitle().equals(mContext.getString(R.string.stoplocation)) == false
                        && marker.getTitle().equals("NLLS") == false)
                {
                    // Split before the window logic so the rewind index is at hand. As in
                    // addMarker, the first field must parse as an int when rewind mode is on.
                    String[] info = marker.getSnippet().split(",");
                    if(marker.getTitle().equals(mContext.getString(R.string.mylocation)) == false) {
                        Log.d(TAG, "onMarkerClick");
                        for(Overlay overlay : mMap.getOverlayManager()) {
                            if(overlay instanceof FolderOverlay) {
                                ((FolderOverlay) overlay).closeAllInfoWindows();
                            } else if (overlay instanceof OverlayWithIW) {
                                ((OverlayWithIW) overlay).closeInfoWindow();
                            }
                        }


                        marker.showInfoWindow();


                        if(isRewindMode)
                            mOnRewindmodeCallback.onRewindMarkerClick_index(Integer.parseInt(info[0]));
                    }
                    else {
                        Log.d(TAG, "onMarkerClick . MYLOCATION");
                        marker.closeInfoWindow();
                    }
                }
                else {
                    marker.closeInfoWindow();
                }
                return true;
            }
        });


        // Same snippet-length rule as addMarker, so cell-site list positions line up with
        // mAzimuthArrayMarker only when both kinds are added in matching pairs.
        if (markerOptions.getSnippet().length() > 1)
            mCellsiteArrayMarker.add(marker);
        mMap.getOverlays().add(marker);
        mMap.invalidate();
        return markerOptions;
    }

    /**
     * The title must be a decimal number because it is parsed as the azimuth in degrees. A
     * non-numeric title throws NumberFormatException before the marker reaches the map.
     */
    @Override
    public MarkerOptions addAzimuthMarker(MarkerOptions markerOptions, Bitmap bitmap) {
        Marker marker = new Marker(mMap);
        Drawable drawable = new BitmapDrawable(bitmap);
        marker.setTitle(markerOptions.getTitle());
        marker.setIcon(drawable);
        marker.setPosition(new GeoPoint(markerOptions.getPosition().latitude, markerOptions.getPosition().longitude));
        marker.setFlat(markerOptions.isFlat());
        marker.setAnchor(markerOptions.getAnchorU(), markerOptions.getAnchorV());
        marker.setSnippet(markerOptions.getSnippet());

        float fAzimuth = Float.parseFloat(markerOptions.getTitle());
        Log.d(TAG, "cellsite azimuth = " + fAzimuth + " / " + (fAzimuth - 180));
        // The icon is rotated by azimuth minus 180, so 90 gives -90 and 0 gives -180.
        marker.setRotation(fAzimuth - 180);

        // Uses the cell-site layout, so the snippet's seventh field decides how CustomInfoWindow
        // fills it.
        InfoWindow infoWindow = new CustomInfoWindow(R.layout.map_cellsiteinfo, mMap);
        marker.setInfoWindow(infoWindow);

        marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker, MapView mapView) {
                Log.d(TAG, "onMarkerClick>> mScreenLock = " + mScreenLock);
                if(mScreenLock) {
                    marker.closeInfoWindow();
                    return true;
                }
                Log.d(TAG, "onMarkerClick>> title = " + marker.getTitle());
                if(marker.getTitle().equals(mContext.getString(R.string.mylocation)) == false
                        && marker.getTitle().equals(mContext.getString(R.string.startlocation)) == false
                        && marker.getTitle().equals(mContext.getString(R.string.stoplocation)) == false
                        && marker.getTitle().equals("NLLS") == false)
                {
                    String[] info = marker.getSnippet().split(",");
                    if(marker.getTitle().equals(mContext.getString(R.string.mylocation)) == false) {
                        Log.d(TAG, "onMarkerClick");
                        for(Overlay overlay : mMap.getOverlayManager()) {
                            if(overlay instanceof FolderOverlay) {
                                ((FolderOverlay) overlay).closeAllInfoWindows();
                            } else if (overlay instanceof OverlayWithIW) {
                                ((OverlayWithIW) overlay).closeInfoWindow();
                            }
                        }

                        marker.showInfoWindow();
                        if(isRewindMode)
                            mOnRewindmodeCallback.onRewindMarkerClick_index(Integer.parseInt(info[0]));
                    } else {
                        Log.d(TAG, "onMarkerClick . MYLOCATION");
                        marker.closeInfoWindow();
                    }
                }
                else {
                    marker.closeInfoWindow();
                }
                return true;
            }
        });
        // Markers that qualify go to mAzimuthArrayMarker, the list whose size drives the show,
        // hide and clear CellSite methods.
        if (markerOptions.getSnippet().length() > 1)
            mAzimuthArrayMarker.add(marker);
        mMap.getOverlays().add(marker);
        mMap.invalidate();
        return markerOptions;
    }

    /**
     * Built like addCellSiteMarker, with markers that qualify kept in mSpectrumNetArrayMarker.
     */
    @Override
    public MarkerOptions addSpectrumNetMarker(MarkerOptions markerOptions, Bitmap bitmap) {
        Marker marker = new Marker(mMap);
        Drawable drawable = new BitmapDrawable(bitmap);
        marker.setTitle(markerOptions.getTitle());
        marker.setIcon(drawable);
        marker.setPosition(new GeoPoint(markerOptions.getPosition().latitude, markerOptions.getPosition().longitude));
        marker.setFlat(markerOptions.isFlat());
        marker.setAnchor(markerOptions.getAnchorU(), markerOptions.getAnchorV());
        marker.setSnippet(markerOptions.getSnippet());
        Log.d(TAG, "spectrumnet title(osm) = " + markerOptions.getTitle());

        InfoWindow infoWindow = new CustomInfoWindow(R.layout.map_cellsiteinfo, mMap);
        marker.setInfoWindow(infoWindow);

        marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker, MapView mapView) {
                Log.d(TAG, "onMarkerClick>> mScreenLock = " + mScreenLock);
                if(mScreenLock) {
                    marker.closeInfoWindow();
                    return true;
                }
                Log.d(TAG, "onMarkerClick>> title = " + marker.getTitle());
                if(marker.getTitle().equals(mContext.getString(R.string.mylocation)) == false
                        && marker.getTitle().equals(mContext.getString(R.string.startlocation)) == false
                        && marker.getTitle().equals(mContext.getString(R.string.stoplocation)) == false
                        && marker.getTitle().equals("NLLS") == false)
                {
                    String[] info = marker.getSnippet().split(",");
                    if(marker.getTitle().equals(mContext.getString(R.string.mylocation)) == false) {
                        Log.d(TAG, "onMarkerClick");
                        for(Overlay overlay : mMap.getOverlayManager()) {
                            if(overlay instanceof FolderOverlay) {
                                ((FolderOverlay) overlay).closeAllInfoWindows();
                            } else if (overlay instanceof OverlayWithIW) {
                                ((OverlayWithIW) overlay).closeInfoWindow();
                            }
                        }

                        marker.showInfoWindow();
                        if(isRewindMode)
                            mOnRewindmodeCallback.onRewindMarkerClick_index(Integer.parseInt(info[0]));
                    } else {
                        Log.d(TAG, "onMarkerClick . MYLOCATION");
                        marker.closeInfoWindow();
                    }
                }
                else {
                    marker.closeInfoWindow();
                }
                return true;
            }
        });

        if (markerOptions.getSnippet().length() > 1)
            mSpectrumNetArrayMarker.add(marker);
        mMap.getOverlays().add(marker);
        mMap.invalidate();
        return markerOptions;
    }

    /**
     * 2 selects USGS satellite imagery; every other value returns to standard OpenStreetMap tiles.
     */
    @Override
    public void setMapType(int mapType) {
        if(mapType == 2) {
            try {
                ITileSource tileSource = TileSourceFactory.USGS_SAT;
                mMap.setTileSource(tileSource);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mMap.setTileSource(TileSourceFactory.MAPNIK);
        }
    }

    @Override
    public IProjection getProjection() {
        return mMap.getProjection();
    }

    /**
     * The argument means "interaction allowed". true turns fling and multi-touch on and sets
     * mScreenLock false. false turns them off and sets mScreenLock true, after which the touch
     * listener and marker handlers ignore input.
     */
    @Override
    public void setScreenLock(boolean status) {
        mMap.setFlingEnabled(status);
        mMap.setMultiTouchControls(status);
        mMap.setFilterTouchesWhenObscured(status);
        mMap.invalidate();

        mScreenLock = !status;
    }

    /**
     * Builds a new marker on each call rather than moving the old one. Only when no marker exists
     * yet does it recenter at zoom 15; later updates leave the camera alone.
     */
    @Override
    public void setMyLocation(LatLng newlarlng, float bearing) {
        try {
            GeoPoint newposition = new GeoPoint(newlarlng.latitude, newlarlng.longitude);

            if(myPositionMarker != null) {
                mMap.getOverlays().remove(myPositionMarker);
            } else {
                animateCameraWithZoom(newlarlng, 15);
            }

            myPositionMarker = new Marker(mMap);
            myPositionMarker.setFlat(true);
            // The centered anchor puts the icon's middle on the point, so rotating by bearing
            // turns it in place.
            myPositionMarker.setIcon(mContext.getResources().getDrawable(R.drawable.map_mylocation_new_64px));
            myPositionMarker.setAnchor(0.5f, 0.5f);
            myPositionMarker.setPosition(newposition);
            myPositionMarker.setRotation(bearing);
            // With a null info window, taps on the position marker show nothing.
            myPositionMarker.setInfoWindow(null);
            myPositionMarker.closeInfoWindow();
            mMap.getOverlays().add(myPositionMarker);

            mMap.invalidate();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Hides the line rather than removing it; it stays in the overlay list until addPolylineAlg
     * replaces it or clear() runs.
     */
    @Override
    public void removePolylineAlg() {
        if(mPolyLine_alg != null) {
            mPolyLine_alg.setVisible(false);
            mMap.invalidate();
        }
    }

    @Override
    public void addPolylineAlg(PolylineOptions polylineOptions) {
        ArrayList<GeoPoint> waypoints = new ArrayList<GeoPoint>();
        for (int i = 0; i < polylineOptions.getPoints().size(); i++) {
            waypoints.add(new GeoPoint(polylineOptions.getPoints().get(i).latitude, polylineOptions.getPoints().get(i).longitude));
        }
        // Removing the previous line first keeps a single tracked polyline on the map.
        if(mPolyLine_alg != null)
            mMap.getOverlays().remove(mPolyLine_alg);

        mPolyLine_alg = new Polyline();
        mPolyLine_alg.setPoints(waypoints);
        mPolyLine_alg.setWidth(polylineOptions.getWidth());
        mPolyLine_alg.setColor(polylineOptions.getColor());
        mMap.getOverlays().add(mPolyLine_alg);

        mMap.invalidate();
    }

    /**
     * Replaces any existing circle and keeps a reference to circleOptions itself, which
     * ALGCL_setRadius and animateCircle later change in place.
     */
    @Override
    public void ALGCL_create(CircleOptions circleOptions) {
        Log.d(TAG, "#mMap###### ALGCL_create!!!");
        ALGCL_remove();
        mCircle_alg_nlls1 = new Polygon(mMap);
        mCircle_alg_nlls1.setPoints(Polygon.pointsAsCircle(new GeoPoint(circleOptions.getCenter().latitude,
                circleOptions.getCenter().longitude), circleOptions.getRadius()));
        mCircle_alg_nlls1.setFillColor(circleOptions.getFillColor());
        mCircle_alg_nlls1.setStrokeColor(circleOptions.getStrokeColor());
        mCircle_alg_nlls1.setStrokeWidth(circleOptions.getStrokeWidth());
        mCircle_alg_nlls1.setInfoWindow(null);
        mMap.getOverlays().add(mCircle_alg_nlls1);
        mMap.invalidate();
        mCircleOp_alg_nlls1 = circleOptions;
    }

    @Override
    public void ALGCL_remove() {
        Log.d(TAG, "#mMap###### ALGCL_remove!!!");
        if(mCircle_alg_nlls1 != null) {
            mMap.getOverlays().remove(mCircle_alg_nlls1);
            mMap.invalidate();
            mCircle_alg_nlls1 = null;
        }
    }

    /**
     * True from ALGCL_create, ALGCL_setRadius or animateCircle until ALGCL_remove or clear().
     */
    @Override
    public boolean ALGCL_isEnabled() {
        boolean bRet = false;
        if(mCircle_alg_nlls1 != null) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * A circle must exist, because mCircle_alg_nlls1 is null before ALGCL_create and after
     * ALGCL_remove or clear(). The stored options keep their old fill color, so a later rebuild by
     * ALGCL_setRadius or animateCircle uses that older color.
     */
    @Override
    public void ALGCL_setFillColor(int color) {
        mCircle_alg_nlls1.setFillColor(color);
        mMap.invalidate();
    }

    /**
     * Rebuilds the circle at the stored center with the new radius. ALGCL_create must have run,
     * because mCircleOp_alg_nlls1 supplies the center and colors.
     */
    @Override
    public void ALGCL_setRadius(double radius) {
        Log.d(TAG, "#mMap###### ALGCL_setRadius!!!");
        ALGCL_remove();
        mCircle_alg_nlls1 = new Polygon(mMap);
        mCircle_alg_nlls1.setPoints(Polygon.pointsAsCircle(new GeoPoint(mCircleOp_alg_nlls1.getCenter().latitude,
                mCircleOp_alg_nlls1.getCenter().longitude), (double)radius));
        mCircle_alg_nlls1.setFillColor(mCircleOp_alg_nlls1.getFillColor());
        mCircle_alg_nlls1.setStrokeColor(mCircleOp_alg_nlls1.getStrokeColor());
        mCircle_alg_nlls1.setStrokeWidth(mCircleOp_alg_nlls1.getStrokeWidth());
        mCircle_alg_nlls1.setInfoWindow(null);
        mMap.getOverlays().add(mCircle_alg_nlls1);
        mMap.invalidate();
        // Writing the radius into the stored options lets a later animateCircle keep the new size.
        mCircleOp_alg_nlls1.radius(radius);
    }

    /**
     * Returns the stored center, which animateCircle updates, so it gives the last position even
     * after the circle was removed.
     */
    @Override
    public LatLng ALGCL_getCenter() {
        Log.d(TAG, "#mMap###### ALGCL_getCenter!!!" + mCircleOp_alg_nlls1.getCenter());
        return mCircleOp_alg_nlls1.getCenter();
    }

    /**
     * Moves the circle by rebuilding it at latLng with the stored radius and colors; nothing is
     * animated. The stored center is updated for ALGCL_getCenter.
     */
    @Override
    public void animateCircle(LatLng latLng) {
        ALGCL_remove();
        mCircle_alg_nlls1 = new Polygon(mMap);
        mCircle_alg_nlls1.setPoints(Polygon.pointsAsCircle(new GeoPoint(latLng.latitude,
                latLng.longitude), (double)mCircleOp_alg_nlls1.getRadius()));
        mCircle_alg_nlls1.setFillColor(mCircleOp_alg_nlls1.getFillColor());
        mCircle_alg_nlls1.setStrokeColor(mCircleOp_alg_nlls1.getStrokeColor());
        mCircle_alg_nlls1.setStrokeWidth(mCircleOp_alg_nlls1.getStrokeWidth());
        mCircle_alg_nlls1.setInfoWindow(null);
        mMap.getOverlays().add(mCircle_alg_nlls1);
        mMap.invalidate();
        mCircleOp_alg_nlls1.center(latLng);
    }

    /**
     * Replaces any previous route: the old start marker, stop marker and line leave the map before
     * the new ones are added. Icons come from drawables, and only titles and positions come from
     * the options.
     */
    @Override
    public void DIREC_create(MarkerOptions start, MarkerOptions stop, PolylineOptions route) {
        if(newPolyline != null) {
            mMap.getOverlays().remove(newPolyline);
        }

        if(startMarker != null) {
            mMap.getOverlays().remove(startMarker);
        }

        if(stopMarker != null) {
            mMap.getOverlays().remove(stopMarker);
        }

        startMarker = new Marker(mMap);
        startMarker.setFlat(true);
        startMarker.setTitle(start.getTitle());
        startMarker.setIcon(mContext.getResources().getDrawable(R.drawable.map_direction_startcircle));
        startMarker.setPosition(new GeoPoint(start.getPosition().latitude, start.getPosition().longitude));
        // With a null info window, the route endpoints open nothing when tapped.
        startMarker.setInfoWindow(null);
        mMap.getOverlays().add(startMarker);

        stopMarker = new Marker(mMap);
        stopMarker.setFlat(true);
        stopMarker.setTitle(stop.getTitle());
        stopMarker.setIcon(mContext.getResources().getDrawable(R.drawable.map_direction_arrivelocation));
        stopMarker.setPosition(new GeoPoint(stop.getPosition().latitude, stop.getPosition().longitude));
        stopMarker.setInfoWindow(null);
        mMap.getOverlays().add(stopMarker);

        ArrayList<GeoPoint> waypoints = new ArrayList<GeoPoint>();
        for (int i = 0; i < route.getPoints().size(); i++) {
            waypoints.add(new GeoPoint(route.getPoints().get(i).latitude, route.getPoints().get(i).longitude));
        }

        newPolyline = new Polyline();
        newPolyline.setPoints(waypoints);
        newPolyline.setWidth(route.getWidth());
        newPolyline.setColor(route.getColor());
        mMap.getOverlays().add(newPolyline);

        mMap.invalidate();
    }

    /**
     * DIREC_create must run first, since all three fields start null. The line is hidden through
     * visibility and the markers through setEnabled.
     */
    @Override
    public void DIREC_enable(boolean isShowing) {
        newPolyline.setVisible(isShowing);
        startMarker.setEnabled(isShowing);
        stopMarker.setEnabled(isShowing);
        mMap.invalidate();
    }

    /**
     * Keeps one arrival marker in stopMarker_offline and replaces any earlier one. Unlike
     * DIREC_create, it does not null the marker's info window.
     */
    @Override
    public void create_Final_Circle(MarkerOptions stop) {
        if(stopMarker_offline != null) {
            mMap.getOverlays().remove(stopMarker_offline);
        }

        stopMarker_offline = new Marker(mMap);
        stopMarker_offline.setFlat(true);
        stopMarker_offline.setTitle(stop.getTitle());
        stopMarker_offline.setIcon(mContext.getResources().getDrawable(R.drawable.map_direction_arrivelocation));
        stopMarker_offline.setPosition(new GeoPoint(stop.getPosition().latitude, stop.getPosition().longitude));
        mMap.getOverlays().add(stopMarker_offline);
        mMap.invalidate();
    }

    /**
     * List.remove with a null field changes nothing, so this can run when no marker was created.
     */
    @Override
    public void remove_Final_Circle() {
        mMap.getOverlays().remove(stopMarker_offline);
        mMap.invalidate();
        stopMarker_offline = null;
    }

    /**
     * isSpectroFull selects combineImagesFull over combineImagesNew. A returned name of "0" counts
     * as failure; any other name triggers a media-scanner broadcast and a success toast, worded
     * differently when isAuto. Unlike snapshot_sc and snapshot_history, this does not record the
     * name in mFilename.
     */
    @Override
    public void snapshot(Bitmap rootView, Bitmap spectroView, int mMainViewType, boolean isMinispectrumFolded, boolean isAuto, boolean isSpectroFull) {
        String filename = "";
        if(isSpectroFull == false) {
            filename = EagleeyeUtils.combineImagesNew(rootView, null, spectroView, mMainViewType,
                    isMinispectrumFolded, isAuto);
        }
        else {
            filename = EagleeyeUtils.combineImagesFull(rootView, null, spectroView, mMainViewType,
                    isMinispectrumFolded, isAuto);
        }
        if(filename.equals("0")) {
            Toast.makeText(mContext, R.string.mapsactivity_sc_saved_fail, Toast.LENGTH_SHORT).show();
        }
        else {
            mContext.sendBroadcast(
                    new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                            Uri.parse("file://Autosave_" + filename)));
            if(isAuto) {
                Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok_auto, Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Records the returned name in mFilename even when it is "0", so getScreenFilename reports the
     * latest attempt.
     */
    @Override
    public void snapshot_sc(Bitmap rootView, Bitmap spectroView, int mMainViewType, boolean isMinispectrumFolded, boolean isAuto) {
        String filename = EagleeyeUtils.combineImagesNew(rootView, null, spectroView, mMainViewType,
                isMinispectrumFolded, isAuto);
        mFilename = filename;
        if(filename.equals("0")) {
            Toast.makeText(mContext, R.string.mapsactivity_sc_saved_fail, Toast.LENGTH_SHORT).show();
        }
        else {
            mContext.sendBroadcast(
                    new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                            Uri.parse("file://Clearing_" + filename)));
            if(isAuto) {
                Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok_auto, Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same flow as snapshot_sc, but the image is built by combineImagesHistory.
     */
    @Override
    public void snapshot_history(Bitmap rootView, Bitmap spectroView, int mMainViewType, boolean isMinispectrumFolded, boolean isAuto) {
        String filename = EagleeyeUtils.combineImagesHistory(rootView, null, spectroView, mMainViewType,
                isMinispectrumFolded, isAuto);
        mFilename = filename;
        if(filename.equals("0")) {
            Toast.makeText(mContext, R.string.mapsactivity_sc_saved_fail, Toast.LENGTH_SHORT).show();
        }
        else {
            mContext.sendBroadcast(
                    new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                            Uri.parse("file://Clearing_" + filename)));
            if(isAuto) {
                Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok_auto, Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRewindmodeCallback(IRewindmodeCallback callback) {
        mOnRewindmodeCallback = callback;
    }

    /**
     * Turning rewind mode off also closes every open info window on the map.
     */
    @Override
    public void setRewindmode(boolean mode) {
        isRewindMode = mode;
        if(!mode) {
            InfoWindow.closeAllInfoWindowsOn(mMap);
        }
    }
    /**
     * The index counts markers in mArrayMarker, that is, addMarker calls with a snippet longer
     * than one character since the last clear(). An index outside that range throws
     * IndexOutOfBoundsException.
     */
    @Override
    public void setRewindmode_showMarkerinfo(int index) {
        InfoWindow.closeAllInfoWindowsOn(mMap);
        mArrayMarker.get(index).showInfoWindow();
    }

    @Override
    public void setGPSNotation(int nValue) {
        mGPSNotation = nValue;
    }

    /**
     * A tap on empty map closes all info windows. Returning false leaves the tap unclaimed for
     * other overlays.
     */
    @Override
    public boolean singleTapConfirmedHelper(GeoPoint p) {
        InfoWindow.closeAllInfoWindowsOn(mMap);
        return false;
    }

    /**
     * Long presses are left unclaimed.
     */
    @Override
    public boolean longPressHelper(GeoPoint p) {
        return false;
    }

    @Override
    public void closeAllInfoWindow() {
        InfoWindow.closeAllInfoWindowsOn(mMap);
    }
    /**
     * Set in the constructor, which zooms through it; other methods call mMap.getController()
     * directly.
     */
    private IMapController mapController;

    /**
     * Fills its layout from the marker's comma-separated snippet each time it opens, using the
     * current mGPSNotation and the typefaces loaded in the constructor.
     */
    private class CustomInfoWindow extends BasicInfoWindow {

        CustomInfoWindow(int layoutResId, MapView mapView) {
            super(layoutResId, mapView);
        }

        @Override
        public void onOpen(Object item) {
            String strLat, strLng;
            Marker marker = (Marker) item;
            // The seventh field, info[6], is read first for every marker, so each snippet must
            // split into at least seven fields. String.split drops trailing empty strings, so that
            // field cannot be empty.
            String[] info = marker.getSnippet().split(",");
            GeoPoint latLng = marker.getPosition();
            // CellSite shows the sixth field as the ID, the marker position, and the title as the
            // azimuth.
            if(info[6].equals("CellSite")) {
                TextView tv_id = mView.findViewById(R.id.tv_map_cellsiteinfo_id_value);
                TextView tv_latitude = mView.findViewById(R.id.tv_map_cellsiteinfo_lat_value);
                TextView tv_longitude = mView.findViewById(R.id.tv_map_cellsiteinfo_lng_value);
                TextView tv_azimuth = mView.findViewById(R.id.tv_map_cellsiteinfo_azi_value);

                tv_id.setTypeface(robo_medium);
                tv_latitude.setTypeface(robo_medium);
                tv_longitude.setTypeface(robo_medium);
                tv_azimuth.setTypeface(robo_medium);

                tv_id.setText(info[5]);
                if (mGPSNotation == 0) {
                    strLat = String.format("%.7f", latLng.getLatitude());
                    strLng = String.format("%.7f", latLng.getLongitude());
                    tv_longitude.setText(strLng);
                    tv_latitude.setText(strLat);
                } else {
                    tv_longitude.setText(Location.convert(latLng.getLongitude(), Location.FORMAT_SECONDS));
                    tv_latitude.setText(Location.convert(latLng.getLatitude(), Location.FORMAT_SECONDS));
                }
                tv_azimuth.setText(marker.getTitle());
            }
            else if(info[6].equals("Impacted")) {

                // Impacted markers fill the cell-site layout the same way.
                TextView tv_id = mView.findViewById(R.id.tv_map_cellsiteinfo_id_value);
                TextView tv_latitude = mView.findViewById(R.id.tv_map_cellsiteinfo_lat_value);
                TextView tv_longitude = mView.findViewById(R.id.tv_map_cellsiteinfo_lng_value);
                TextView tv_azimuth = mView.findViewById(R.id.tv_map_cellsiteinfo_azi_value);

                tv_id.setTypeface(robo_medium);
                tv_latitude.setTypeface(robo_medium);
                tv_longitude.setTypeface(robo_medium);
                tv_azimuth.setTypeface(robo_medium);

                tv_id.setText(info[5]);
                if (mGPSNotation == 0) {
                    strLat = String.format("%.7f", latLng.getLatitude());
                    strLng = String.format("%.7f", latLng.getLongitude());
                    tv_longitude.setText(strLng);
                    tv_latitude.setText(strLat);
                } else {
                    tv_longitude.setText(Location.convert(latLng.getLongitude(), Location.FORMAT_SECONDS));
                    tv_latitude.setText(Location.convert(latLng.getLatitude(), Location.FORMAT_SECONDS));
                }
                tv_azimuth.setText(marker.getTitle());
            }
            else {
                // Any other type is treated as a measurement marker: the title shows as the level,
                // and snippet fields 1 to 3 give the mode, frequency and timestamp.
                TextView tv_power = mView.findViewById(R.id.tv_map_markerinfo_level);
                TextView tv_gps = mView.findViewById(R.id.tv_map_markerinfo_gps);
                TextView tv_freq = mView.findViewById(R.id.tv_map_markerinfo_levelfreq);
                ImageView iv_measure = mView.findViewById(R.id.iv_map_markerinfo_measuremode);
                TextView tv_timestamp = mView.findViewById(R.id.tv_map_markerinfo_timestamp);

                tv_power.setTypeface(robo_medium);
                tv_gps.setTypeface(robo_light);
                tv_freq.setTypeface(robo_light);
                tv_timestamp.setTypeface(robo_light);

                Log.d(TAG, "### info[0] = " + info[0].toString());
                Log.d(TAG, "### info[1] = " + info[1].toString());
                Log.d(TAG, "### info[2] = " + info[2].toString());
                Log.d(TAG, "### info[3] = " + info[3].toString());

                // "0", "1" and "2" pick the rssi, chp and peak icons. Any other code leaves the
                // image as the layout or an earlier opening set it.
                switch (info[1]) {
                    case "0":
                        iv_measure.setImageResource(R.drawable.map_pinmarker_info_rssi);
                        break;
                    case "1":
                        iv_measure.setImageResource(R.drawable.map_pinmarker_info_chp);
                        break;
                    case "2":
                        iv_measure.setImageResource(R.drawable.map_pinmarker_info_peak);
                        break;
                }

                tv_power.setText(marker.getTitle());

                // Notation 0 gives decimal degrees such as "37.5000000 127.0000000". Otherwise
                // Location.convert in seconds format gives degrees:minutes:seconds for each
                // coordinate.
                if (mGPSNotation == 0) {
                    strLat = String.format("%.7f", latLng.getLatitude());
                    strLng = String.format("%.7f", latLng.getLongitude());
                    tv_gps.setText(strLat + " " + strLng);
                } else {
                    tv_gps.setText(Location.convert(latLng.getLatitude(), Location.FORMAT_SECONDS)
                            + "  " + Location.convert(latLng.getLongitude(), Location.FORMAT_SECONDS));
                }
                // An empty third field leaves the frequency text unchanged. Otherwise the field
                // must parse as a long before it is formatted by converToStringComma.
                if (info[2].length() > 0)
                    tv_freq.setText(EagleeyeUtils.converToStringComma(Long.valueOf(info[2])));
                if (!info[3].equals(""))
                    tv_timestamp.setText(info[3]);
            }
        }

        @Override
        public void onClose() {

        }

    }

    @Override
    public void setOnZoomListener(ISetZoomLevelListener listener) {
        mZoomLevelListener = listener;
    }

    @Override
    public String getScreenFilename () {
        return mFilename;
    }
    @Override
    public void setScreenFilename (String strValue) {
        mFilename = strValue;
    }


    /**
     * Mirrors setMyLocation with its own cellsiteMarker field: the first call recenters at zoom 15
     * and later calls only replace the marker. This marker is not in mCellsiteArrayMarker, so the
     * list-based cell-site methods leave it alone.
     */
    @Override
    public void setCellsiteLocation(LatLng newlarlng, float bearing) {
        try {
            GeoPoint newposition = new GeoPoint(newlarlng.latitude, newlarlng.longitude);

            if(cellsiteMarker != null) {
                mMap.getOverlays().remove(cellsiteMarker);
            } else {
                animateCameraWithZoom(newlarlng, 15);
            }

            cellsiteMarker = new Marker(mMap);
            cellsiteMarker.setFlat(true);
            cellsiteMarker.setIcon(mContext.getResources().getDrawable(R.drawable.map_mylocation_new_64px));
            cellsiteMarker.setAnchor(0.5f, 0.5f);
            cellsiteMarker.setPosition(newposition);
            cellsiteMarker.setRotation(bearing);
            cellsiteMarker.setInfoWindow(null);
            cellsiteMarker.closeInfoWindow();
            mMap.getOverlays().add(cellsiteMarker);

            mMap.invalidate();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Walks both lists by mAzimuthArrayMarker's size, so mCellsiteArrayMarker must hold at least
     * as many entries or the loop throws.
     */
    @Override
    public void showCellSiteMarker() {
        for (int i=0; i<mAzimuthArrayMarker.size(); i++) {
            mAzimuthArrayMarker.get(i).setVisible(true);
            mCellsiteArrayMarker.get(i).setVisible(true);
        }
    }

    @Override
    public void hideCellSiteMarker() {
        for (int i=0; i<mAzimuthArrayMarker.size(); i++) {
            mAzimuthArrayMarker.get(i).setVisible(false);
            mCellsiteArrayMarker.get(i).setVisible(false);
        }
    }

    /**
     * Takes the markers off the map but leaves both lists filled, so later show or hide calls
     * still reach these same markers.
     */
    @Override
    public void clearCellSiteMarker() {
        for (int i=0; i<mAzimuthArrayMarker.size(); i++) {
            mAzimuthArrayMarker.get(i).remove(mMap);
            mCellsiteArrayMarker.get(i).remove(mMap);
        }
        mMap.invalidate();
    }

    @Override
    public void showSpectrumNetMarker() {
        for (int i=0; i<mSpectrumNetArrayMarker.size(); i++)
            mSpectrumNetArrayMarker.get(i).setVisible(true);
    }

    @Override
    public void hideSpectrumNetMarker() {
        for (int i=0; i<mSpectrumNetArrayMarker.size(); i++)
            mSpectrumNetArrayMarker.get(i).setVisible(false);
    }

    /**
     * Removes the markers from the map while mSpectrumNetArrayMarker keeps its entries.
     */
    @Override
    public void clearSpectrumNetMarker() {
        for (int i=0; i<mSpectrumNetArrayMarker.size(); i++)
            mSpectrumNetArrayMarker.get(i).remove(mMap);
        mMap.invalidate();
    }

    /**
     * Empties the heatmap folder, builds one filled square per entry in dataValues inside it, then
     * puts the folder on the map.
     */
    private void drawHeatmap() {
        Log.d(TAG, "datavalue size = " + dataValues.size());
        // Emptying the folder first means each draw fully replaces the previous cells.
        mHeatmapOverlay.getItems().clear();
        // One filled square per data point, colored by its value
        for (Map.Entry<GeoPoint, Double> entry : dataValues.entrySet()) {
            GeoPoint point = entry.getKey();
            // Undoes the scaling from displayHeatMap, giving back the caller's array[2].
            double value = entry.getValue() / 1000000.;

            int color = getColorForHeatmap(value);

            Log.d(TAG, "datavalue value to color = " + value + " / " + color);

            Polygon polygon = new Polygon(mMap);
            polygon.setPoints(getPolygonPoints(point));
            polygon.setStrokeWidth(1);
            polygon.setFillColor(color);
            mHeatmapOverlay.add(polygon);
        }

        // The folder is added to the overlay list only if it is not already there.
        if (!mMap.getOverlays().contains(mHeatmapOverlay))
            mMap.getOverlays().add(mHeatmapOverlay);
        mMap.invalidate();
    }

    // Maps a value to one of the heatmap palette colors
    private int getColorForHeatmap(double fValue) {
        // Rescales so 0.00390625 maps to 0 and 1.0 to 100, then splits 0..100 into 18 equal bands
        // of about 5.556. For example, 0.5 gives 49.80, band 8, "#FD953F"; 1.0 gives 100, index
        // 18, clamped to 17.
        double normalizedValue = ((fValue - 0.00390625) / (1.-0.00390625)) * 100.0;
        double fRange = 100.0 / heatmapColors.length;
        // The cast truncates toward zero, so an input of 0 (normalized about -0.39) still lands on
        // index 0. Only the upper end is clamped, so inputs must not fall so far below 0.00390625
        // that the quotient reaches -1.
        int index = (int)(normalizedValue / fRange);
        if (index >= heatmapColors.length)
            index = heatmapColors.length - 1;

        String strColor = heatmapColors[index];
        int nColor = Color.parseColor(strColor);
        Log.d(TAG, "color value = " + fValue + " / " + index + " / " + strColor + " / " + nColor);
        return nColor;
    }

    private int getColorForValue(double value) {
        double normalizedValue = value / 1000000.0;
        int index = (int) Math.floor(normalizedValue * 255);
        int[] colors = {
                Color.rgb(255, 255, 178),
                Color.rgb(254, 204, 92),
                Color.rgb(253, 141, 60),
                Color.rgb(240, 59, 32),
                Color.rgb(189, 0, 38)
        };
        int color = colors[index % colors.length];
        return color;
    }

    // Square cell around the given point
    private List<GeoPoint> getPolygonPoints(GeoPoint center) {
        // Half-width in degrees, giving a square 0.003 degrees per side. A center at (37.0, 127.0)
        // spans latitude 36.9985 to 37.0015 and longitude 126.9985 to 127.0015. Because the size
        // is in degrees, the east-west width in meters shrinks as latitude grows.
        double halfSize = 0.0015;

        List<GeoPoint> points = new ArrayList<>();
        // Corners run south-west, south-east, north-east, north-west, one consistent winding
        // around the square.
        points.add(new GeoPoint(center.getLatitude() - halfSize, center.getLongitude() - halfSize));
        points.add(new GeoPoint(center.getLatitude() - halfSize, center.getLongitude() + halfSize));
        points.add(new GeoPoint(center.getLatitude() + halfSize, center.getLongitude() + halfSize));
        points.add(new GeoPoint(center.getLatitude() + halfSize, center.getLongitude() - halfSize));
        points.add(points.get(0)); // repeat the first point to close the polygon

        return points;
    }

    /**
     * Each array is read as latitude, longitude and value at indices 0, 1 and 2, so each needs at
     * least three elements.
     */
    @Override
    public void displayHeatMap(ArrayList<double[]> heatMap) {
        List<GeoPoint> geoPoints = new ArrayList<>();

        // Each call replaces dataPoints and dataValues, and drawHeatmap replaces the polygons of
        // earlier calls in mHeatmapOverlay.
        dataPoints = new ArrayList<>();
        dataValues = new HashMap<>();

        Log.d(TAG, ">>> spnet datavalue heatmap = " + heatMap.size());
        for (double[] array : heatMap) {
            GeoPoint point = new GeoPoint(array[0], array[1]);

            geoPoints.add(new GeoPoint(array[0], array[1]));
            Log.d(TAG, ">>> spnet datavalue heatmap = " + array[0] + " / " + array[1] + " / " + array[2]);
            Log.d(TAG, "datavalue value to color input = " + array[2]);

            dataPoints.add(point);
            // Stored scaled by 1000000 and divided back in drawHeatmap, so colors depend only on
            // array[2].
            double value = array[2] * 1000000;
            Log.d(TAG, "datavalue value to color input #2= " + value);
            dataValues.put(point, value);
        }

        List<LatLng> latLngs = new ArrayList<>();
        for (GeoPoint geoPoint : geoPoints) {
            latLngs.add(new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));
        }

        // drawHeatmap also puts the folder back on the map if hideHeatmap, clearHeatmap or clear()
        // removed it, so new data is always displayed.
        drawHeatmap();
        mMap.invalidate();
    }

    private Bitmap createHeatmapBitmap(List<GeoPoint> geoPoints) {
        int width = 256;
        int height = 256;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        for (GeoPoint geoPoint : geoPoints) {
            // Equirectangular projection of the point onto the canvas
            float x = (float) ((geoPoint.getLongitude() + 180) / 360 * width);
            float y = (float) ((geoPoint.getLatitude() + 90) / 180 * height);

            paint.setColor(Color.argb(100, 255, 0, 0)); // ALPHA, RED, GREEN, BLUE
            canvas.drawOval(new RectF(x - 10, y - 10, x + 10, y + 10), paint);
        }

        return bitmap;
    }

    /**
     * Re-adds the folder with whatever squares it last held; the contains check keeps it from
     * being added twice.
     */
    @Override
    public void showHeatmap () {
        if (!mMap.getOverlays().contains(mHeatmapOverlay))
            mMap.getOverlays().add(mHeatmapOverlay);
        mMap.invalidate();
    }

    /**
     * Removes the folder but keeps its squares, so showHeatmap restores the same picture.
     */
    @Override
    public void hideHeatmap () {
        mMap.getOverlays().remove(mHeatmapOverlay);
        mMap.invalidate();
    }

    /**
     * On the map this has the same effect as hideHeatmap. The squares stay in the folder and
     * dataValues is kept, so showHeatmap brings them back until the next displayHeatMap.
     */
    @Override
    public void clearHeatmap () {
        if(mHeatmapOverlay != null) {
            mMap.getOverlays().remove(mHeatmapOverlay);
        }
        mMap.invalidate();
    }
}
