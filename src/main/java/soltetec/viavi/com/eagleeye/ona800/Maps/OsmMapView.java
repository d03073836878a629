/*
 * Adapts an osmdroid MapView to the app's IMap interface, turning Google Maps model objects
 * (LatLng, MarkerOptions, CircleOptions, PolylineOptions) into osmdroid markers, polygons and
 * polylines appended to the map's overlay list. Measurement, cell-site, azimuth and spectrum
 * markers carry comma-separated snippets; the shared CustomInfoWindow reads them, and in rewind
 * mode the click handlers send the snippet's first field to the rewind callback. Markers with
 * snippets longer than one character are kept in per-kind lists for later show, hide, clear or
 * lookup by position. Single-instance overlays (own position, ALG polyline and circle, direction
 * route, offline stop marker) live in fields and are replaced on each call. mScreenLock, set
 * through setScreenLock, is read both by the view's touch listener and by the marker click
 * handlers.
 */
package soltetec.viavi.com.eagleeye.ona800.Maps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeImage;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.legacy.Maps.IMap;
import soltetec.viavi.com.eagleeye.legacy.Maps.IRewindmodeCallback;
import soltetec.viavi.com.eagleeye.legacy.Maps.ISetZoomLevelListener;

import org.osmdroid.api.IMapController;
import org.osmdroid.api.IProjection;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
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
 * Implements MapEventsReceiver so the MapEventsOverlay it places at index 0 delivers confirmed
 * taps and long presses to singleTapConfirmedHelper and longPressHelper.
 */
public class OsmMapView implements IMap, MapEventsReceiver {
    public static final String TAG = "OsmMapView";

    private MapView mMap;

    private Context mContext;

    Typeface robo_light, robo_medium, robo_bold, robo_reqular;

    private IMapController mapController;
    /**
     * Own-position marker. It is null only until the first setMyLocation or setCellsiteLocation
     * call, and that null is what makes the first call move the camera; clear() takes it off the
     * map but keeps the reference.
     */
    private Marker myPositionMarker = null;

    /**
     * Marker managed by create_Final_Circle and remove_Final_Circle; null while none is shown.
     */
    private Marker stopMarker_offline = null;

    // ALG circle 만들기
    private Polyline mPolyLine_alg = null;
    private final int ALGPOLYCNT = 1372;


    private Polygon mCircle_alg_nlls1 = null;
    /**
     * Options of the last ALG circle. ALGCL_setRadius, ALGCL_getCenter and animateCircle take
     * their center, radius and colours from here, so ALGCL_create must run first; clear() nulls
     * the polygon but leaves these options in place.
     */
    private CircleOptions mCircleOp_alg_nlls1 = null;

    private Polyline newPolyline; // 방향찾기 gpsline
    private Marker startMarker;  // 방향찾기 gps시작지점
    private Marker stopMarker;   // 방향찾기 gps도착지점

    /**
     * True blocks map interaction: the touch listener returns it to consume touches, and the
     * marker click handlers close their window and stop when it is set. setScreenLock stores the
     * inverse of its argument here.
     */
    boolean mScreenLock = false;



    private IRewindmodeCallback mOnRewindmodeCallback = null;

    /**
     * While true, clicking an accepted marker passes the integer in its snippet's first field to
     * mOnRewindmodeCallback.
     */
    private boolean isRewindMode = false;

    /**
     * 0 shows info-window coordinates as decimal degrees with seven places; any other value uses
     * Location.FORMAT_SECONDS text.
     */
    private int mGPSNotation = 0;

    /**
     * Markers from addMarker whose snippet is longer than one character, in insertion order.
     * setRewindmode_showMarkerinfo looks markers up by position in this list, and clear() empties
     * it.
     */
    private ArrayList<Marker> mArrayMarker = new ArrayList<>();

    private int m_nZoomLevel = 0;
    private ISetZoomLevelListener mZoomLevelListener = null;

    /**
     * Name stored by the last snapshot_sc or snapshot_history call, or by setScreenFilename;
     * snapshot does not touch it.
     */
    private String mFilename = "";



    // cellsite marker
    private Marker cellsiteMarker;
    /**
     * Cell-site markers paired by index with mAzimuthArrayMarker: the show, hide and clear methods
     * walk both lists using the azimuth list's length, so the two lists must hold the same number
     * of markers.
     */
    private ArrayList<Marker> mCellsiteArrayMarker = new ArrayList<>();
    private int m_nMarkerType = 0;
    private Marker azimuthMarker;
    private ArrayList<Marker> mAzimuthArrayMarker = new ArrayList<>();

    // spectrum net marker
    private ArrayList<Marker> mSpectrumNetArrayMarker = new ArrayList<>();

    //heatmap
    private ArrayList<double[]> mHeatmapArray = new ArrayList<>();
    /**
     * Folder holding one coloured square per heatmap point. drawHeatmap refills it, while
     * showHeatmap, hideHeatmap and clearHeatmap only add it to or remove it from the map's
     * overlays, so its squares survive until the next drawHeatmap.
     */
    private FolderOverlay mHeatmapOverlay = null;
    private List<GeoPoint> dataPoints;
    /**
     * Heatmap input keyed by point; displayHeatMap stores each value multiplied by 1,000,000 and
     * drawHeatmap divides it back. Null until displayHeatMap runs.
     */
    private Map<GeoPoint, Double> dataValues;
    int cellSizeInDp = 20;

    /**
     * Eighteen colours ordered from lightest to darkest and indexed by getColorForHeatmap. The
     * literal split across two lines is joined by string concatenation into a single entry, so the
     * count stays 18.
     */
    private static final String[] heatmapColors = {
            "#FFFFCC", "#FFF6B7", "#FFEEA2", "#FEE48E", "#FEDB7A",
            "#FECB67", "#FEB853", "#FDA747", "#FD953F", "#F" +
            "C7E37",
            "#FC602F", "#F74427", "#EB2C20", "#DE161D", "#CC0A21",
            "#B90026", "#9C0026", "#7F0026"
    };

    private RotationGestureOverlay mRotationGestureOverlay;

    /**
     * Drops every overlay, including the heatmap folder, and puts a new MapEventsOverlay back at
     * index 0 so taps still reach singleTapConfirmedHelper. The ALG polyline and circle fields are
     * nulled and mArrayMarker emptied; the cell-site, azimuth and spectrum lists and the direction
     * and offline-stop fields keep their references.
     */
    public void clear() {
        Log.d(TAG, "mMap@ mGoogleMap.clear()");

        // myPositionMarker keeps its reference after this, so the next setMyLocation takes its
        // remove branch and does not re-centre the camera.
        if (myPositionMarker != null) {
            Log.d(TAG, "mMap@ mMap.getOverlays().remove(myPositionMarker) ;");
            mMap.getOverlays().remove(myPositionMarker);
        }

        mMap.getOverlays().clear();
        mMap.getOverlays().add(0, new MapEventsOverlay(mContext, this));
        mMap.invalidate();
        mPolyLine_alg=null;
        mCircle_alg_nlls1 = null;

        mArrayMarker.clear();
    }

    /**
     * Takes an already created MapView and configures it; the context supplies assets, drawables,
     * strings, toasts and broadcasts for all later calls.
     */
    public OsmMapView(MapView mapview, Context context) {
        mMap = mapview;
        mContext = context;

        // Points osmdroid's base and tile-cache folders at the app's offline-map paths before any
        // tile source is set on the view.
        Configuration.getInstance().setOsmdroidBasePath(new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP));
        Configuration.getInstance().setOsmdroidTileCache(new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP_CACHES));

        Log.d(TAG, "dir = " + Environment.getExternalStorageDirectory());

        File baseDir = Configuration.getInstance().getOsmdroidBasePath();
        File cacheDir = Configuration.getInstance().getOsmdroidTileCache();
        Log.d(TAG, "changed cache base path = " + baseDir.getPath());
        Log.d(TAG, "changed cache cache path = " + cacheDir.getPath());

        // Street tiles by default, which setMapType can switch later. Multi-touch is on and the
        // built-in zoom buttons are off, so zoom comes from gestures or the animateCamera methods.
        mMap.setTileSource(TileSourceFactory.MAPNIK);
        mMap.setMultiTouchControls(true);
        mMap.setBuiltInZoomControls(false);

        // Only the light and medium faces are loaded here; the info window uses these two.
        robo_light = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
        robo_medium = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf");

        mapController = mMap.getController();
        // Initial zoom is 12; the first setMyLocation or setCellsiteLocation later jumps to 15.
        mapController.setZoom(12.0);
        mMap.invalidate();


        // 지도를 터치했을 때 infowindow 닫기
        MapEventsOverlay eventsOverlay = new MapEventsOverlay(mContext, this);
        // The events overlay and then the heatmap folder are both inserted at index 0, but the
        // clear() call at the end of the constructor removes them and re-adds only an events
        // overlay, so the heatmap folder is off the map until drawHeatmap or showHeatmap adds it.
        mMap.getOverlays().add(0, eventsOverlay);

        // heatmap 그리기
        mHeatmapOverlay = new FolderOverlay();
        mMap.getOverlays().add(0, mHeatmapOverlay);

        // 맵 터치 막기
        mMap.setOnTouchListener(new View.OnTouchListener() {
            // Returning mScreenLock consumes each touch while the lock is set, so the MapView
            // never receives it; when false the view handles gestures itself. ACTION_DOWN is
            // logged only for tracing.
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d(TAG, "map touched, screen lock = " + mScreenLock);
                }

                return mScreenLock;
            }
        });


        Log.d(TAG, "#mMap###### OsmMapView Start!!!");
        clear();
    }

    /**
     * Steps the zoom by one level: 1 zooms in, 2 zooms out, any other value does nothing.
     */
    @Override
    public void animateCamera(int zoomlevel) {
        switch (zoomlevel){
            case 1: // zoom in
                mMap.getController().zoomIn();
                break;
            case 2: // zoom out
                mMap.getController().zoomOut();
                break;
        }
    }

    /**
     * Animated pan to the point. The coordinate passes through changeLatngToGeopoint, so it is cut
     * to a millionth of a degree.
     */
    @Override
    public void animateCamera(LatLng latLng) {
        GeoPoint geoPoint = changeLatngToGeopoint(latLng);
        mMap.getController().animateTo(geoPoint);
        mMap.invalidate();
    }

    /**
     * Sets the zoom before starting the pan. The float level is truncated, so 15.7 becomes 15.
     */
    @Override
    public void animateCameraWithZoom(LatLng latLng, float zoomlevel) {
        Log.d(TAG, "#mMap###### changeMainView animateCamera latLng+zoomLevel! >> " + latLng.latitude + ", " + latLng.longitude + "  / " + zoomlevel);

        mMap.getController().setZoom((int) zoomlevel);
        mMap.invalidate();
        mMap.getController().animateTo(changeLatngToGeopoint(latLng));
        mMap.invalidate();
    }

    /**
     * Builds the GeoPoint from integer microdegrees: 37.1234567 becomes 37123456, so digits past
     * the sixth decimal are dropped, truncating toward zero for negative coordinates as well.
     */
    private GeoPoint changeLatngToGeopoint(LatLng latLng) {
        GeoPoint point = new GeoPoint((int) (latLng.latitude*1000000), (int) (latLng.longitude*1000000));

        Log.d(TAG, "changeLatngToGeopoint changeMainView >> " + point.getLatitude() + ", " + point.getLongitude());

        return point;
    }
    /**
     * Fits both points with an animated zoom to their bounding box, then sets the zoom two levels
     * below the view's current level so extra area shows around them.
     */
    @Override
    public void animateCamera(LatLng latLng1, LatLng latLng2, int width, int twitWidth, int offset) {
        List<GeoPoint> geoPoints = new ArrayList<>();
        geoPoints.add(new GeoPoint(latLng1.latitude, latLng1.longitude));
        geoPoints.add(new GeoPoint(latLng2.latitude, latLng2.longitude));

        BoundingBox bb = BoundingBox.fromGeoPoints(geoPoints);

        mMap.zoomToBoundingBox(bb, true);
        mMap.getController().setZoom(mMap.getZoomLevel() - 2);
        mMap.invalidate();
    }

    /**
     * Returns the view's integer zoom level widened to float.
     */
    @Override
    public float getZoomLevel() {
        return mMap.getZoomLevel();
    }

    /**
     * Stores the level and forwards it to the listener from setOnZoomListener, which must be
     * registered first; the view's own zoom is not changed.
     */
    @Override
    public void setZoomLevel(int level) {
        m_nZoomLevel = level;
        mZoomLevelListener.setZoomLevel(m_nZoomLevel);
    }


    /**
     * Copies title, icon, position, flat flag, anchor and snippet from the options into a new
     * osmdroid marker using the marker-info layout, adds it on top of the overlays, and returns
     * the same options object it received rather than a handle to the marker.
     */
    @Override
    public MarkerOptions addMarker(MarkerOptions markerOptions, Bitmap icon) {
        Marker osmMarker = new Marker(mMap);
        BitmapDrawable markerDrawable = new BitmapDrawable(icon);

        osmMarker.setTitle(markerOptions.getTitle());
        osmMarker.setIcon(markerDrawable);
        osmMarker.setPosition(new GeoPoint(markerOptions.getPosition().latitude, markerOptions.getPosition().longitude));
        osmMarker.setFlat(markerOptions.isFlat());
        osmMarker.setAnchor(markerOptions.getAnchorU(), markerOptions.getAnchorV());
        osmMarker.setSnippet(markerOptions.getSnippet());

        osmMarker.setInfoWindow(new CustomInfoWindow(R.layout.map_markerinfo, mMap));

        // While mScreenLock is set, or when the title equals the own-location, start or stop
        // string or "NLLS", the handler only closes this marker's window. Each path returns true,
        // which consumes the click.
        osmMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker, MapView mapView) {
                Log.d(TAG, "onMarkerClick>> mScreenLock = "+mScreenLock);
                // Map gesture가 가능 상태일 때만 화면전환, 그렇지 않은 경우에는 무시
                if (mScreenLock) {
                    marker.closeInfoWindow();
                    return true;
                }

                Log.d(TAG, "onMarkerClick>> title = "+marker.getTitle());
                if (!marker.getTitle().equals(mContext.getString(R.string.mylocation)) && !marker.getTitle().equals(mContext.getString(R.string.startlocation)) && !marker.getTitle().equals(mContext.getString(R.string.stoplocation)) && !marker.getTitle().equals("NLLS")) {
                    // 내 위치 아닌 경우에만 info window 열기
                    if (!marker.getTitle().equals(mContext.getString(R.string.mylocation))) {

                        Log.d(TAG, "onMarkerClick");

                        // 폴더 오버레이 안의 창을 포함해 열린 info window 모두 닫기
                        for (Overlay itemOverlay : mMap.getOverlayManager()) {
                            // Folders close the windows of all their children; other overlays that
                            // own a window close just that one, so only the clicked marker's
                            // window stays open.
                            if (itemOverlay instanceof FolderOverlay) {
                                FolderOverlay fo = (FolderOverlay) itemOverlay;
                                fo.closeAllInfoWindows();
                            } else if (itemOverlay instanceof OverlayWithIW) {
                                OverlayWithIW owiw = (OverlayWithIW) itemOverlay;
                                owiw.closeInfoWindow();
                            }

                        }

                        marker.showInfoWindow();

                        // 리와인드 중에는 마커 클릭으로 리와인드 진행
                        if (isRewindMode) {
                            // The snippet's first field must parse as an int, e.g. a snippet
                            // starting "12," sends 12. mOnRewindmodeCallback must have been set
                            // through onRewindmodeCallback before rewind mode is turned on.
                            String[] info = marker.getSnippet().split(",");
                            mOnRewindmodeCallback.onRewindMarkerClick_index(Integer.parseInt(info[0]));
                        }


                    } else {
                        Log.d(TAG, "onMarkerClick . MYLOCATION");
                        marker.closeInfoWindow();
                    }
                    // true = do not move the map
                    return true;
                } else {
                    marker.closeInfoWindow();

                    return true;
                }
            }
        });


        // Only snippets longer than one character are tracked, so a marker with an empty or
        // one-character snippet is drawn but is not reachable through
        // setRewindmode_showMarkerinfo. The options must carry a snippet for this check.
        if(markerOptions.getSnippet().length() >1) {
            mArrayMarker.add(osmMarker);
        }

        mMap.getOverlays().add(osmMarker);
        mMap.invalidate();

        return markerOptions;
    }

    /**
     * Approximates the circle with osmdroid's pointsAsCircle polygon around the center (radius in
     * meters) and copies fill colour, stroke colour and width. The null info window means tapping
     * it opens nothing. No field keeps the polygon, so only clear() removes it.
     */
    @Override
    public CircleOptions addCircle(CircleOptions marker) {
        Polygon polygon = new Polygon(mMap);
        polygon.setPoints(Polygon.pointsAsCircle(new GeoPoint(marker.getCenter().latitude, marker.getCenter().longitude), marker.getRadius()));
        polygon.setFillColor(marker.getFillColor());
        polygon.setStrokeColor(marker.getStrokeColor());
        polygon.setStrokeWidth(marker.getStrokeWidth());
        polygon.setInfoWindow(null);
        mMap.getOverlays().add(polygon);
        mMap.invalidate();

        return marker;
    }

    /**
     * Copies each LatLng into a GeoPoint in the same order and draws the line with the given width
     * and colour; no field keeps this polyline either.
     */
    @Override
    public PolylineOptions addPolyline(PolylineOptions polyline) {
        ArrayList<GeoPoint> pathArray = new ArrayList<>();
        for(int i=0; i<polyline.getPoints().size(); i++){
            pathArray.add(new GeoPoint(polyline.getPoints().get(i).latitude, polyline.getPoints().get(i).longitude));
        }

        Polyline osmPolyline = new Polyline();

        osmPolyline.setPoints(pathArray);
        osmPolyline.setWidth(polyline.getWidth());
        osmPolyline.setColor(polyline.getColor());

        mMap.getOverlays().add(osmPolyline);
        mMap.invalidate();

        return polyline;
    }

    /**
     * Built like addMarker but with the cell-site info layout and tracked in mCellsiteArrayMarker.
     */
    @Override
    public MarkerOptions addCellSiteMarker(MarkerOptions markerOptions, Bitmap icon1) {
        Marker osmMarker = new Marker(mMap);
        BitmapDrawable markerDrawable = new BitmapDrawable(icon1);

        osmMarker.setTitle(markerOptions.getTitle());
        osmMarker.setIcon(markerDrawable);
        osmMarker.setPosition(new GeoPoint(markerOptions.getPosition().latitude, markerOptions.getPosition().longitude));
        osmMarker.setFlat(markerOptions.isFlat());
        osmMarker.setAnchor(markerOptions.getAnchorU(), markerOptions.getAnchorV());
        osmMarker.setSnippet(markerOptions.getSnippet());

        osmMarker.setInfoWindow(new CustomInfoWindow(R.layout.map_cellsiteinfo, mMap));

        osmMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker, MapView mapView) {
                Log.d(TAG, "onMarkerClick>> mScreenLock = "+mScreenLock);
                // Map gesture가 가능 상태일 때만 화면전환, 그렇지 않은 경우에는 무시
                if (mScreenLock) {
                    marker.closeInfoWindow();
                    return true;
                }

                Log.d(TAG, "onMarkerClick>> title = "+marker.getTitle());
                if (!marker.getTitle().equals(mContext.getString(R.string.mylocation)) && !marker.getTitle().equals(mContext.getString(R.string.startlocation)) && !marker.getTitle().equals(mContext.getString(R.string.stoplocation)) && !marker.getTitle().equals("NLLS")) {
                    String[] info = marker.getSnippet().split(",");
                    // 내 위치 아닌 경우에만 info window 열기
                    if (!marker.getTitle().equals(mContext.getString(R.string.mylocation))) {

                        Log.d(TAG, "onMarkerClick");

                        // 폴더 오버레이 안의 창을 포함해 열린 info window 모두 닫기
                        for (Overlay itemOverlay : mMap.getOverlayManager()) {
                            if (itemOverlay instanceof FolderOverlay) {
                                FolderOverlay fo = (FolderOverlay) itemOverlay;
                                fo.closeAllInfoWindows();
                            } else if (itemOverlay instanceof OverlayWithIW) {
                                OverlayWithIW owiw = (OverlayWithIW) itemOverlay;
                                owiw.closeInfoWindow();
                            }

                        }

                        marker.showInfoWindow();

                        // 리와인드 중에는 마커 클릭으로 리와인드 진행
                        if (isRewindMode) {
                            mOnRewindmodeCallback.onRewindMarkerClick_index(Integer.parseInt(info[0]));
                        }


                    } else {
                        Log.d(TAG, "onMarkerClick . MYLOCATION");
                        marker.closeInfoWindow();
                    }
                    // true = do not move the map
                    return true;
                } else {
                    marker.closeInfoWindow();

                    return true;
                }
            }
        });


        // These entries pair by index with those from addAzimuthMarker, because showCellSiteMarker
        // and the related methods read both lists at the same position.
        if(markerOptions.getSnippet().length() >1) {
            mCellsiteArrayMarker.add(osmMarker);
        }

        mMap.getOverlays().add(osmMarker);
        mMap.invalidate();

        return markerOptions;
    }

    /**
     * Built like addCellSiteMarker, with the title also used as the icon's rotation, and tracked
     * in mAzimuthArrayMarker.
     */
    @Override
    public MarkerOptions addAzimuthMarker(MarkerOptions markerOptions, Bitmap icon) {
        Marker osmMarker = new Marker(mMap);
        BitmapDrawable markerDrawable = new BitmapDrawable(icon);

        osmMarker.setTitle(markerOptions.getTitle());
        osmMarker.setIcon(markerDrawable);
        osmMarker.setPosition(new GeoPoint(markerOptions.getPosition().latitude, markerOptions.getPosition().longitude));
        osmMarker.setFlat(markerOptions.isFlat());
        osmMarker.setAnchor(markerOptions.getAnchorU(), markerOptions.getAnchorV());
        osmMarker.setSnippet(markerOptions.getSnippet());
        // The title must be a numeric angle in degrees; the icon turns by that angle minus 180,
        // e.g. a title of "30" gives a rotation of -150. The same title text later appears in the
        // info window's azimuth field.
        float angle_native = Float.parseFloat(markerOptions.getTitle());
        float angle = angle_native - 180;
        Log.d(TAG, "cellsite azimuth = " + angle_native + " / " + angle);
        osmMarker.setRotation(angle);

        osmMarker.setInfoWindow(new CustomInfoWindow(R.layout.map_cellsiteinfo, mMap));

        osmMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker, MapView mapView) {
                Log.d(TAG, "onMarkerClick>> mScreenLock = "+mScreenLock);
                // Map gesture가 가능 상태일 때만 화면전환, 그렇지 않은 경우에는 무시
                if (mScreenLock) {
                    marker.closeInfoWindow();
                    return true;
                }

                Log.d(TAG, "onMarkerClick>> title = "+marker.getTitle());
                if (!marker.getTitle().equals(mContext.getString(R.string.mylocation)) && !marker.getTitle().equals(mContext.getString(R.string.startlocation)) && !marker.getTitle().equals(mContext.getString(R.string.stoplocation)) && !marker.getTitle().equals("NLLS")) {
                    String[] info = marker.getSnippet().split(",");
                    // 내 위치 아닌 경우에만 info window 열기
                    if (!marker.getTitle().equals(mContext.getString(R.string.mylocation))) {

                        Log.d(TAG, "onMarkerClick");

                        // 폴더 오버레이 안의 창을 포함해 열린 info window 모두 닫기
                        for (Overlay itemOverlay : mMap.getOverlayManager()) {
                            if (itemOverlay instanceof FolderOverlay) {
                                FolderOverlay fo = (FolderOverlay) itemOverlay;
                                fo.closeAllInfoWindows();
                            } else if (itemOverlay instanceof OverlayWithIW) {
                                OverlayWithIW owiw = (OverlayWithIW) itemOverlay;
                                owiw.closeInfoWindow();
                            }

                        }

                        marker.showInfoWindow();

                        // 리와인드 중에는 마커 클릭으로 리와인드 진행
                        if (isRewindMode) {
                            mOnRewindmodeCallback.onRewindMarkerClick_index(Integer.parseInt(info[0]));
                        }


                    } else {
                        Log.d(TAG, "onMarkerClick . MYLOCATION");
                        marker.closeInfoWindow();
                    }
                    // true = do not move the map
                    return true;
                } else {
                    marker.closeInfoWindow();

                    return true;
                }
            }
        });


        // Kept in the list that sets the length for showCellSiteMarker, hideCellSiteMarker and
        // clearCellSiteMarker.
        if(markerOptions.getSnippet().length() >1) {
            mAzimuthArrayMarker.add(osmMarker);
        }

        mMap.getOverlays().add(osmMarker);
        mMap.invalidate();

        return markerOptions;
    }

    /**
     * Built like addCellSiteMarker, with the cell-site layout, and tracked in
     * mSpectrumNetArrayMarker for the show, hide and clear spectrum methods.
     */
    @Override
    public MarkerOptions addSpectrumNetMarker(MarkerOptions markerOptions, Bitmap icon1) {
        Marker osmMarker = new Marker(mMap);
        BitmapDrawable markerDrawable = new BitmapDrawable(icon1);

        osmMarker.setTitle(markerOptions.getTitle());
        osmMarker.setIcon(markerDrawable);
        osmMarker.setPosition(new GeoPoint(markerOptions.getPosition().latitude, markerOptions.getPosition().longitude));
        osmMarker.setFlat(markerOptions.isFlat());
        osmMarker.setAnchor(markerOptions.getAnchorU(), markerOptions.getAnchorV());
        osmMarker.setSnippet(markerOptions.getSnippet());
        Log.d(TAG, "spectrumnet title(osm) = " + markerOptions.getTitle());

        osmMarker.setInfoWindow(new CustomInfoWindow(R.layout.map_cellsiteinfo, mMap));

        osmMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker, MapView mapView) {
                Log.d(TAG, "onMarkerClick>> mScreenLock = "+mScreenLock);
                // Map gesture가 가능 상태일 때만 화면전환, 그렇지 않은 경우에는 무시
                if (mScreenLock) {
                    marker.closeInfoWindow();
                    return true;
                }

                Log.d(TAG, "onMarkerClick>> title = "+marker.getTitle());
                if (!marker.getTitle().equals(mContext.getString(R.string.mylocation)) && !marker.getTitle().equals(mContext.getString(R.string.startlocation)) && !marker.getTitle().equals(mContext.getString(R.string.stoplocation)) && !marker.getTitle().equals("NLLS")) {
                    String[] info = marker.getSnippet().split(",");
                    // 내 위치 아닌 경우에만 info window 열기
                    if (!marker.getTitle().equals(mContext.getString(R.string.mylocation))) {

                        Log.d(TAG, "onMarkerClick");

                        // 폴더 오버레이 안의 창을 포함해 열린 info window 모두 닫기
                        for (Overlay itemOverlay : mMap.getOverlayManager()) {
                            if (itemOverlay instanceof FolderOverlay) {
                                FolderOverlay fo = (FolderOverlay) itemOverlay;
                                fo.closeAllInfoWindows();
                            } else if (itemOverlay instanceof OverlayWithIW) {
                                OverlayWithIW owiw = (OverlayWithIW) itemOverlay;
                                owiw.closeInfoWindow();
                            }

                        }

                        marker.showInfoWindow();

                        // 리와인드 중에는 마커 클릭으로 리와인드 진행
                        if (isRewindMode) {
                            mOnRewindmodeCallback.onRewindMarkerClick_index(Integer.parseInt(info[0]));
                        }


                    } else {
                        Log.d(TAG, "onMarkerClick . MYLOCATION");
                        marker.closeInfoWindow();
                    }
                    // true = do not move the map
                    return true;
                } else {
                    marker.closeInfoWindow();

                    return true;
                }
            }
        });


        // Same rule as the other marker kinds: snippets of one character or less are drawn but not
        // tracked.
        if(markerOptions.getSnippet().length() >1) {
            mSpectrumNetArrayMarker.add(osmMarker);
        }

        mMap.getOverlays().add(osmMarker);
        mMap.invalidate();

        return markerOptions;
    }

    @Override
    public void snapshot(Bitmap bitmap, Bitmap bm, int layout, boolean legend, boolean absolute, boolean measured) {
        String screenshotName = "";
        if(measured == false){
            screenshotName = EagleeyeImage.combineImagesNew(bitmap, null, bm, layout, legend, absolute);
        }
        else{
            screenshotName = EagleeyeImage.combineImagesFull(bitmap, null, bm, layout, legend, absolute);
        }

        if(screenshotName.equals("0")){
            Toast.makeText(mContext, R.string.mapsactivity_sc_saved_fail, Toast.LENGTH_SHORT).show();
        }else {
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://Autosave_"+screenshotName)));

            if(absolute){
                Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok_auto,
                        Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same flow as snapshot but always through combineImagesNew and with the Clearing_ prefix. The
     * returned name is stored in mFilename before the failure check, so a "0" result is stored
     * too.
     */
    @Override
    public void snapshot_sc(Bitmap bitmap, Bitmap bm, int layout, boolean legend, boolean absolute) {
        String screenshotName = "";

        screenshotName = EagleeyeImage.combineImagesNew(bitmap, null, bm, layout, legend, absolute);
        mFilename = screenshotName;

        if(screenshotName.equals("0")){
            Toast.makeText(mContext, R.string.mapsactivity_sc_saved_fail, Toast.LENGTH_SHORT).show();
        }else {
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://Clearing_"+screenshotName)));

            if(absolute){
                Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok_auto,
                        Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same flow as snapshot_sc through combineImagesHistory; the returned name, including a "0"
     * failure, ends up in mFilename.
     */
    @Override
    public void snapshot_history(Bitmap bitmap, Bitmap bm, int layout, boolean legend, boolean absolute) {
        String screenshotName = "";

        screenshotName = EagleeyeImage.combineImagesHistory(bitmap, null, bm, layout, legend, absolute);
        mFilename = screenshotName;

        if(screenshotName.equals("0")){
            Toast.makeText(mContext, R.string.mapsactivity_sc_saved_fail, Toast.LENGTH_SHORT).show();
        }else {
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://Clearing_"+screenshotName)));

            if(absolute){
                Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok_auto,
                        Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 2 selects the USGS satellite tiles and any other value the default street tiles. An
     * exception while switching to satellite is printed and the previous source stays in use.
     */
    @Override
    public void setMapType(int type) {
        switch (type){
            case 2: // sat.
                try {
                    OnlineTileSourceBase satSource = TileSourceFactory.USGS_SAT;

                    mMap.setTileSource(satSource);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                mMap.setTileSource(TileSourceFactory.MAPNIK);
                break;
        }
    }


    /**
     * Exposes osmdroid's projection, which converts between screen pixels and geo points.
     */
    @Override
    public IProjection getProjection() {
        return mMap.getProjection();
    }

    /**
     * A true argument enables fling, multi-touch zoom and touch filtering while the window is
     * obscured, and clears mScreenLock so the touch listener and marker handlers let events
     * through; false disables these settings and sets mScreenLock.
     */
    @Override
    public void setScreenLock(boolean lock) {
        mMap.setFlingEnabled(lock);
        mMap.setMultiTouchControls(lock);
        mMap.setFilterTouchesWhenObscured(lock);
        mMap.invalidate();

        mScreenLock = !lock;
    }



    /**
     * Replaces the own-position marker: the old one is taken off the overlays, or on the first
     * call, when none exists yet, the camera jumps to the location at zoom 15. The new marker is
     * flat, centred on its icon, rotated by angle degrees and has no info window. Any exception is
     * caught and dropped.
     */
    @Override
    public void setMyLocation(LatLng location, float angle) {
        try {
            GeoPoint geoPoint = new GeoPoint(location.latitude, location.longitude);
            if (myPositionMarker != null) {
                mMap.getOverlays().remove(myPositionMarker);
            } else {
                animateCameraWithZoom(location, 15);
            }

            myPositionMarker = new Marker(mMap);
            myPositionMarker.setFlat(true);
            myPositionMarker.setIcon(mContext.getResources().getDrawable(R.drawable.map_mylocation_new_64px));
            myPositionMarker.setAnchor(0.5f,0.5f);
            myPositionMarker.setPosition(geoPoint);
            myPositionMarker.setRotation(angle);
            myPositionMarker.setInfoWindow(null);
            myPositionMarker.closeInfoWindow();
            mMap.getOverlays().add(myPositionMarker);
            mMap.invalidate();

        } catch (Exception e) {
            e.getStackTrace();

        }
    }

    /**
     * Hides the ALG polyline without removing it, so it stays in the overlay list until
     * addPolylineAlg replaces it or clear() runs; does nothing when none has been drawn.
     */
    @Override
    public void removePolylineAlg() {
        if (mPolyLine_alg != null) {
            mPolyLine_alg.setVisible(false);
            mMap.invalidate();
        }
    }

    /**
     * Keeps at most one ALG polyline: the previous one leaves the overlays before the new line,
     * built from the given points, width and colour, is stored and added.
     */
    @Override
    public void addPolylineAlg(PolylineOptions polyline) {
        ArrayList<GeoPoint> pathArray = new ArrayList<>();
        for(int i=0; i<polyline.getPoints().size(); i++){
            pathArray.add(new GeoPoint(polyline.getPoints().get(i).latitude, polyline.getPoints().get(i).longitude));
        }

        if (mPolyLine_alg != null) {
            mMap.getOverlays().remove(mPolyLine_alg);
        }

        mPolyLine_alg = new Polyline();

        mPolyLine_alg.setPoints(pathArray);
        mPolyLine_alg.setWidth(polyline.getWidth());
        mPolyLine_alg.setColor(polyline.getColor());

        mMap.getOverlays().add(mPolyLine_alg);
        mMap.invalidate();
    }

    // ALG circle
    @Override
    public void ALGCL_create(CircleOptions marker) {
        // ALGCL_remove runs first so only one ALG circle exists; the circle is then drawn like
        // addCircle, and the options are stored for ALGCL_setRadius, ALGCL_getCenter and
        // animateCircle.
        Log.d(TAG, "#mMap###### ALGCL_create!!!");

        ALGCL_remove();
        mCircle_alg_nlls1 = new Polygon(mMap);
        mCircle_alg_nlls1.setPoints(Polygon.pointsAsCircle(new GeoPoint(marker.getCenter().latitude, marker.getCenter().longitude), marker.getRadius()));
        mCircle_alg_nlls1.setFillColor(marker.getFillColor());
        mCircle_alg_nlls1.setStrokeColor(marker.getStrokeColor());
        mCircle_alg_nlls1.setStrokeWidth(marker.getStrokeWidth());
        mCircle_alg_nlls1.setInfoWindow(null);
        mMap.getOverlays().add(mCircle_alg_nlls1);
        mMap.invalidate();

        mCircleOp_alg_nlls1 = marker;
    }

    /**
     * Does nothing when no circle exists; otherwise takes the polygon off the map and nulls the
     * field, which ALGCL_isEnabled then reports as false. The stored options are kept.
     */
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
     * True exactly while a circle polygon is held, that is after ALGCL_create, ALGCL_setRadius or
     * animateCircle and before the next ALGCL_remove or clear().
     */
    @Override
    public boolean ALGCL_isEnabled() {
        if (mCircle_alg_nlls1 == null) {
            return false;
        }

        return true;
    }

    /**
     * Recolours the existing polygon in place. A circle must exist; ALGCL_isEnabled tells whether
     * one does.
     */
    @Override
    public void ALGCL_setFillColor(int color) {
        mCircle_alg_nlls1.setFillColor(color);
        mMap.invalidate();
    }

    /**
     * Rebuilds the polygon instead of resizing it: the old one is removed and a new circle is
     * drawn at the stored center with the stored colours and the new radius in meters.
     */
    @Override
    public void ALGCL_setRadius(double radius) {
        Log.d(TAG, "#mMap###### ALGCL_setRadius!!!");
        // The new radius is also stored in mCircleOp_alg_nlls1, which animateCircle reuses.
        ALGCL_remove();

        mCircle_alg_nlls1 = new Polygon(mMap);
        mCircle_alg_nlls1.setPoints(Polygon.pointsAsCircle(new GeoPoint(mCircleOp_alg_nlls1.getCenter().latitude, mCircleOp_alg_nlls1.getCenter().longitude), radius));
        mCircle_alg_nlls1.setFillColor(mCircleOp_alg_nlls1.getFillColor());
        mCircle_alg_nlls1.setStrokeColor(mCircleOp_alg_nlls1.getStrokeColor());
        mCircle_alg_nlls1.setStrokeWidth(mCircleOp_alg_nlls1.getStrokeWidth());
        mCircle_alg_nlls1.setInfoWindow(null);
        mMap.getOverlays().add(mCircle_alg_nlls1);
        mMap.invalidate();
        mCircleOp_alg_nlls1.radius(radius);
    }

    /**
     * Returns the stored center, which animateCircle keeps updated, so it gives the last position
     * even after clear(). ALGCL_create must have run first.
     */
    @Override
    public LatLng ALGCL_getCenter() {
        Log.d(TAG, "#mMap###### ALGCL_getCenter!!!" + mCircleOp_alg_nlls1.getCenter());
        return mCircleOp_alg_nlls1.getCenter();
    }

    /**
     * Moves the circle by rebuilding it at the new center with the stored radius and colours, with
     * no animation, then writes the center back into the stored options so later calls start from
     * it.
     */
    @Override
    public void animateCircle(LatLng center) {
        ALGCL_remove();

        mCircle_alg_nlls1 = new Polygon(mMap);
        mCircle_alg_nlls1.setPoints(Polygon.pointsAsCircle(new GeoPoint(center.latitude, center.longitude), mCircleOp_alg_nlls1.getRadius()));
        mCircle_alg_nlls1.setFillColor(mCircleOp_alg_nlls1.getFillColor());
        mCircle_alg_nlls1.setStrokeColor(mCircleOp_alg_nlls1.getStrokeColor());
        mCircle_alg_nlls1.setStrokeWidth(mCircleOp_alg_nlls1.getStrokeWidth());
        mCircle_alg_nlls1.setInfoWindow(null);
        mMap.getOverlays().add(mCircle_alg_nlls1);
        mMap.invalidate();

        mCircleOp_alg_nlls1.center(center);
    }

    /**
     * Replaces the direction overlay set: any previous route line and start and stop markers are
     * removed, then two flat markers with fixed icons and no info window are added, followed by
     * the route polyline, which is drawn above them because it comes later in the overlay list.
     */
    @Override
    public void DIREC_create(MarkerOptions startMarkerOption, MarkerOptions stopMarkerOption, PolylineOptions polyline) {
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
        startMarker.setTitle(startMarkerOption.getTitle());
        startMarker.setIcon(mContext.getResources().getDrawable(R.drawable.map_direction_startcircle));
        startMarker.setPosition(new GeoPoint(startMarkerOption.getPosition().latitude, startMarkerOption.getPosition().longitude));
        startMarker.setInfoWindow(null);
        mMap.getOverlays().add(startMarker);

        stopMarker = new Marker(mMap);
        stopMarker.setFlat(true);
        stopMarker.setTitle(stopMarkerOption.getTitle());
        stopMarker.setIcon(mContext.getResources().getDrawable(R.drawable.map_direction_arrivelocation));
        stopMarker.setPosition(new GeoPoint(stopMarkerOption.getPosition().latitude, stopMarkerOption.getPosition().longitude));
        stopMarker.setInfoWindow(null);
        mMap.getOverlays().add(stopMarker);

        ArrayList<GeoPoint> pathArray = new ArrayList<>();
        for(int i=0; i<polyline.getPoints().size(); i++){
            pathArray.add(new GeoPoint(polyline.getPoints().get(i).latitude, polyline.getPoints().get(i).longitude));
        }

        newPolyline = new Polyline();

        newPolyline.setPoints(pathArray);
        newPolyline.setWidth(polyline.getWidth());
        newPolyline.setColor(polyline.getColor());

        mMap.getOverlays().add(newPolyline);
        mMap.invalidate();
    }

    /**
     * Shows or hides the route: the polyline through its visibility flag and both markers through
     * setEnabled. DIREC_create must have run first.
     */
    @Override
    public void DIREC_enable(boolean isEnabled) {
        newPolyline.setVisible(isEnabled);
        startMarker.setEnabled(isEnabled);
        stopMarker.setEnabled(isEnabled);
        mMap.invalidate();
    }

    /**
     * Keeps one offline stop marker: the previous one is removed, then a flat marker with the
     * arrival icon is added at the given position. Unlike the direction markers, its info window
     * is not nulled.
     */
    @Override
    public void create_Final_Circle(MarkerOptions stopMarkerOption) {
        if(stopMarker_offline != null) {
            mMap.getOverlays().remove(stopMarker_offline);
        }
        stopMarker_offline = new Marker(mMap);
        stopMarker_offline.setFlat(true);
        stopMarker_offline.setTitle(stopMarkerOption.getTitle());
        stopMarker_offline.setIcon(mContext.getResources().getDrawable(R.drawable.map_direction_arrivelocation));
        stopMarker_offline.setPosition(new GeoPoint(stopMarkerOption.getPosition().latitude, stopMarkerOption.getPosition().longitude));
        mMap.getOverlays().add(stopMarker_offline);
        mMap.invalidate();
    }

    /**
     * Removes and forgets the offline stop marker; with none present the remove finds nothing and
     * the field stays null.
     */
    @Override
    public void remove_Final_Circle() {
        mMap.getOverlays().remove(stopMarker_offline);
        mMap.invalidate();
        stopMarker_offline = null;
    }


    /**
     * Info window shared by all four marker kinds. It splits the marker's snippet on commas to
     * pick a branch and fill the views from the layout id passed at construction.
     */
    private class CustomInfoWindow extends BasicInfoWindow {
        CustomInfoWindow(int layoutResId, MapView mapView) {
            super(layoutResId, mapView);
        }

        // infowindow 화면 on 될 때
        @Override
        public void onOpen(Object item) {
            Marker marker = (Marker) item;
            String[] info = marker.getSnippet().split(",");

            GeoPoint gp = marker.getPosition();

            String kind = "<none>";
            if (info.length > 6) {
                kind = info[6];
            }

            String id = "<none>";
            if (info.length > 5) {
                id = info[5];
            }

            String has_view = "null";
            if (mView != null) {
                has_view = "ok";
            }

            Log.d(TAG, "info window(osm), title = " + marker.getTitle() + " / fields = " + info.length + " / kind = " + kind + " / id = " + id + " / view = " + has_view);
            // The branches below read up to info[6], so a snippet with fewer than seven fields
            // logs the error and returns without filling any view.
            if (info.length <= 6) {
                Log.e(TAG, "snippet has no kind field: \"" + marker.getSnippet() + "\"");
                return;
            }

            // CellSite and Impacted fill the same cell-site views; the azimuth field shows the
            // marker title, which for azimuth markers is the angle text.
            if (info[6].equals("CellSite")) {
                TextView id_value = (TextView) mView.findViewById(R.id.tv_map_cellsiteinfo_id_value);
                TextView lng_value = (TextView) mView.findViewById(R.id.tv_map_cellsiteinfo_lng_value);
                TextView lat_value = (TextView) mView.findViewById(R.id.tv_map_cellsiteinfo_lat_value);
                TextView azi_value = (TextView) mView.findViewById(R.id.tv_map_cellsiteinfo_azi_value);

                id_value.setTypeface(robo_medium);
                lat_value.setTypeface(robo_medium);
                lng_value.setTypeface(robo_medium);
                azi_value.setTypeface(robo_medium);

                id_value.setText(info[5]);
                // Notation 0 prints seven decimals with String.format, whose decimal separator
                // follows the device's default locale; other values give Location.convert's
                // degrees:minutes:seconds text.
                if (mGPSNotation == 0) {
                    lat_value.setText(String.format("%.7f", gp.getLatitude()));
                    lng_value.setText(String.format("%.7f", gp.getLongitude()));

                } else {
                    lat_value.setText(Location.convert(gp.getLatitude(), Location.FORMAT_SECONDS));
                    lng_value.setText(Location.convert(gp.getLongitude(), Location.FORMAT_SECONDS));
                }

                azi_value.setText(marker.getTitle());
            }
            else if (info[6].equals("Impacted")) {
                TextView id_value = (TextView) mView.findViewById(R.id.tv_map_cellsiteinfo_id_value);
                TextView lng_value = (TextView) mView.findViewById(R.id.tv_map_cellsiteinfo_lng_value);
                TextView lat_value = (TextView) mView.findViewById(R.id.tv_map_cellsiteinfo_lat_value);
                TextView azi_value = (TextView) mView.findViewById(R.id.tv_map_cellsiteinfo_azi_value);

                id_value.setTypeface(robo_medium);
                lat_value.setTypeface(robo_medium);
                lng_value.setTypeface(robo_medium);
                azi_value.setTypeface(robo_medium);

                id_value.setText(info[5]);
                if (mGPSNotation == 0) {
                    lat_value.setText(String.format("%.7f", gp.getLatitude()));
                    lng_value.setText(String.format("%.7f", gp.getLongitude()));

                } else {
                    lat_value.setText(Location.convert(gp.getLatitude(), Location.FORMAT_SECONDS));
                    lng_value.setText(Location.convert(gp.getLongitude(), Location.FORMAT_SECONDS));
                }

                azi_value.setText(marker.getTitle());
            } else {
                // Measurement branch: reads the marker-info layout's views, and the marker title
                // becomes the level text.
                TextView level = (TextView) mView.findViewById(R.id.tv_map_markerinfo_level);
                TextView gps = (TextView) mView.findViewById(R.id.tv_map_markerinfo_gps);
                TextView levelfreq = (TextView) mView.findViewById(R.id.tv_map_markerinfo_levelfreq);
                ImageView imagemode = (ImageView) mView.findViewById(R.id.iv_map_markerinfo_measuremode);
                TextView timestamp = (TextView) mView.findViewById(R.id.tv_map_markerinfo_timestamp);

                level.setTypeface(robo_medium);
                gps.setTypeface(robo_light);

                levelfreq.setTypeface(robo_light);
                timestamp.setTypeface(robo_light);

                Log.d(TAG, "### info[0] = " + info[0].toString());
                Log.d(TAG, "### info[1] = " + info[1].toString());
                Log.d(TAG, "### info[2] = " + info[2].toString());
                Log.d(TAG, "### info[3] = " + info[3].toString());

                // Field 1 picks the mode icon for "0", "1" or "2"; any other value leaves the
                // image view as it is.
                switch (info[1]) {
                    case "0":
                        imagemode.setImageResource(R.drawable.map_pinmarker_info_rssi);
                        break;
                    case "1":
                        imagemode.setImageResource(R.drawable.map_pinmarker_info_chp);
                        break;
                    case "2":
                        imagemode.setImageResource(R.drawable.map_pinmarker_info_peak);
                        break;
                }

                level.setText(marker.getTitle());
                if (mGPSNotation == 0) {
                    gps.setText(String.format("%.7f", gp.getLatitude()) + " " + String.format("%.7f", gp.getLongitude()));
                } else {
                    gps.setText(Location.convert(gp.getLatitude(), Location.FORMAT_SECONDS) + "  " + Location.convert(gp.getLongitude(), Location.FORMAT_SECONDS));
                }

                // Field 2 is parsed only when non-empty, e.g. "1234567" becomes 1234567 before
                // formatting; text that is not a whole number throws NumberFormatException.
                if (info[2].length() > 0) {
                    levelfreq.setText(EagleeyeConvert.converToStringComma(Long.valueOf(info[2])));
                }

                // An empty timestamp field leaves the view's existing text.
                if (!info[3].equals("")) {
                    timestamp.setText(info[3]);
                }
            }
        }

        @Override
        public void onClose() {
        }
    }

    /**
     * A confirmed tap on the map closes all open info windows; returning false leaves the tap
     * unconsumed.
     */
    @Override
    public boolean singleTapConfirmedHelper(GeoPoint geoPoint) {
        InfoWindow.closeAllInfoWindowsOn(mMap);
        return false;
    }

    /**
     * Long presses are ignored and not consumed.
     */
    @Override
    public boolean longPressHelper(GeoPoint geoPoint) {
        return false;
    }

    /**
     * Stores the listener that accepted marker clicks call with the snippet index while rewind
     * mode is on.
     */
    @Override
    public void onRewindmodeCallback(IRewindmodeCallback listener) {
        mOnRewindmodeCallback = listener;
    }

    /**
     * Leaving rewind mode also closes all info windows; entering it changes nothing on screen.
     */
    @Override
    public void setRewindmode(boolean mode) {
        isRewindMode = mode;
        if(!mode){
            InfoWindow.closeAllInfoWindowsOn(mMap);
        }
    }

    @Override
    public void setGPSNotation(int notation) {
        mGPSNotation = notation;
    }

    /**
     * Opens the window of the index-th tracked marker after closing all others. The index counts
     * only markers kept in mArrayMarker, and an index at or past its size throws
     * IndexOutOfBoundsException.
     */
    @Override
    public void setRewindmode_showMarkerinfo(int index) {
        InfoWindow.closeAllInfoWindowsOn(mMap);
        mArrayMarker.get(index).showInfoWindow();
    }

    @Override
    public void closeAllInfoWindow() {
        InfoWindow.closeAllInfoWindowsOn(mMap);
    }


    /**
     * Listener that setZoomLevel forwards to.
     */
    @Override
    public void setOnZoomListener(ISetZoomLevelListener listener) {
        mZoomLevelListener = listener;
    }

    @Override
    public String getScreenFilename() {
        return mFilename;
    }

    /**
     * Lets callers replace the name the snapshot methods stored.
     */
    @Override
    public void setScreenFilename(String filename) {
        mFilename = filename;
    }

    /**
     * Same steps as setMyLocation, with cellsiteMarker deciding between removing the old marker
     * and the first-call zoom to 15. The new marker is also stored in myPositionMarker, so both
     * fields refer to it and a later setMyLocation removes this marker before drawing its own.
     */
    @Override
    public void setCellsiteLocation(LatLng location, float angle) {
        try {
            GeoPoint geoPoint = new GeoPoint(location.latitude, location.longitude);
            if (cellsiteMarker != null) {
                mMap.getOverlays().remove(cellsiteMarker);
            } else {
                animateCameraWithZoom(location, 15);
            }

            myPositionMarker = new Marker(mMap);
            cellsiteMarker = myPositionMarker;
            myPositionMarker.setFlat(true);
            myPositionMarker.setIcon(mContext.getResources().getDrawable(R.drawable.map_mylocation_new_64px));
            myPositionMarker.setAnchor(0.5f,0.5f);
            myPositionMarker.setPosition(geoPoint);
            myPositionMarker.setRotation(angle);
            myPositionMarker.setInfoWindow(null);
            myPositionMarker.closeInfoWindow();
            mMap.getOverlays().add(myPositionMarker);
            mMap.invalidate();

        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Walks both cell-site lists using the azimuth list's length, so an index missing from
     * mCellsiteArrayMarker throws.
     */
    @Override
    public void showCellSiteMarker() {
        for(int i=0; i<mAzimuthArrayMarker.size(); i++){
            mAzimuthArrayMarker.get(i).setVisible(true);
            mCellsiteArrayMarker.get(i).setVisible(true);
        }
    }

    @Override
    public void hideCellSiteMarker() {
        for(int i=0; i<mAzimuthArrayMarker.size(); i++){
            mAzimuthArrayMarker.get(i).setVisible(false);
            mCellsiteArrayMarker.get(i).setVisible(false);
        }
    }

    /**
     * Removes each paired marker from the map. The lists are not emptied, so later show or hide
     * calls still act on these detached markers and new markers are appended after them.
     */
    @Override
    public void clearCellSiteMarker() {
        for(int i=0; i<mAzimuthArrayMarker.size(); i++){
            mAzimuthArrayMarker.get(i).remove(mMap);
            mCellsiteArrayMarker.get(i).remove(mMap);
        }

        mMap.invalidate();
    }

    /**
     * Sets the visibility flag on every tracked spectrum marker; nothing is added or removed.
     */
    @Override
    public void showSpectrumNetMarker() {
        for(int i=0; i<mSpectrumNetArrayMarker.size(); i++){
            mSpectrumNetArrayMarker.get(i).setVisible(true);
        }
    }

    @Override
    public void hideSpectrumNetMarker() {
        for(int i=0; i<mSpectrumNetArrayMarker.size(); i++){
            mSpectrumNetArrayMarker.get(i).setVisible(false);
        }
    }

    /**
     * Takes each tracked spectrum marker off the map but keeps the list, so later show or hide
     * calls still reach those markers.
     */
    @Override
    public void clearSpectrumNetMarker() {
        for(int i=0; i<mSpectrumNetArrayMarker.size(); i++){
            mSpectrumNetArrayMarker.get(i).remove(mMap);
        }

        mMap.invalidate();
    }

    /**
     * Needs dataValues from displayHeatMap. Empties the folder, then for each entry picks a colour
     * from the scaled value and adds a 0.003-degree square with a 1-pixel stroke and no info
     * window; the folder is added again if clear() or hideHeatmap took it off.
     */
    private void drawHeatmap() {
        Log.d(TAG, "datavalue size = "+dataValues.size());
        mHeatmapOverlay.getItems().clear();
        for (Map.Entry<GeoPoint, Double> entry : dataValues.entrySet()) {
            GeoPoint point = entry.getKey();
            double value = entry.getValue();
            // Undoes the scaling done in displayHeatMap, e.g. 250000.0 becomes 0.25 before
            // colouring.
            value = value / 1000000;
            int color = getColorForHeatmap(value);
            Log.d(TAG, "datavalue value to color = " + value + " / " + color);

            Polygon polygon = new Polygon(mMap);

            polygon.setPoints(getPolygonPoints(point));
            polygon.setStrokeWidth(1f);
            polygon.setFillColor(color);
            polygon.setInfoWindow(null);
            mHeatmapOverlay.add(polygon);
        }

        if (!mMap.getOverlays().contains(mHeatmapOverlay))
            mMap.getOverlays().add(mHeatmapOverlay);
        mMap.invalidate();
    }

    private int getColorForHeatmap(double value) {
        // The scale runs from 0.00390625 up to 1; the position becomes a percent of that span,
        // which is split into 18 equal buckets of about 5.56 percent each.
        double range = 1 - 0.00390625;
        double position = value - 0.00390625;
        double positionInPercent = 100 * position / range;
        // Example: value 0.5 gives position 0.49609375, 49.80 percent and 49.80 / 5.56 = 8.96, so
        // index 8. Truncation toward zero also maps value 0, about -0.39 percent, to index 0.
        int colorIndex = (int) (positionInPercent / (100.0 / (heatmapColors.length)));
        // Value 1.0 gives exactly 100 percent and index 18, one past the end, so it is clamped to
        // 17; larger values are clamped the same way.
        colorIndex = colorIndex >= heatmapColors.length ? heatmapColors.length - 1 : colorIndex;
        String colorAsHex = heatmapColors[colorIndex];
        int colorAsInt = Color.parseColor(colorAsHex);
        Log.d(TAG, "color value = " + value + " / " + colorIndex + " / " + colorAsHex + " / " + colorAsInt);
        return colorAsInt;
    }

    /**
     * Divides by 1,000,000, floors value times 255 into a degree, then cycles through five colours
     * by degree modulo 5. Example: 500000 gives 0.5, degree 127, and 127 % 5 = 2, the third
     * colour; neighbouring degrees therefore get different colours rather than a gradient.
     */
    private int getColorForValue(double value) {
        value = value / 1000000;

        int degree = (int) Math.floor(value * 255);

        int[] colors = {
                Color.rgb(255, 255, 178), // 연한 노란색
                Color.rgb(254, 204, 92), // 연한 주황색
                Color.rgb(253, 141, 60), // 주황색
                Color.rgb(240, 59, 32), // 빨간색
                Color.rgb(189, 0, 38) // 진한 빨간색
        };

        return colors[degree % colors.length];
    }

    /**
     * Returns a square 0.003 degrees on a side centred on the point, with corners southwest,
     * southeast, northeast and northwest, and closes the ring by repeating the first corner.
     * Example: a center at 10.0, 20.0 spans 9.9985 to 10.0015 and 19.9985 to 20.0015.
     */
    private List<GeoPoint> getPolygonPoints(GeoPoint center) {
        List<GeoPoint> points = new ArrayList<>();
        double spacing = 0.003;

        points.add(new GeoPoint(center.getLatitude() - spacing / 2, center.getLongitude() - spacing / 2));
        points.add(new GeoPoint(center.getLatitude() - spacing / 2, center.getLongitude() + spacing / 2));
        points.add(new GeoPoint(center.getLatitude() + spacing / 2, center.getLongitude() + spacing / 2));
        points.add(new GeoPoint(center.getLatitude() + spacing / 2, center.getLongitude() - spacing / 2));
        points.add(points.get(0));

        return points;
    }

    /**
     * Each row must hold at least three doubles: latitude, longitude and value. Values are stored
     * multiplied by 1,000,000 under a new GeoPoint key, e.g. 0.25 becomes 250000.0, and
     * drawHeatmap divides them back; the previous dataPoints and dataValues are replaced, not
     * merged.
     */
    @Override
    public void displayHeatMap(ArrayList<double[]> datavalue) {
        List<GeoPoint> points = new ArrayList<>();
        dataPoints = new ArrayList<>();
        dataValues = new HashMap<>();
        Log.d(TAG, ">>> spnet datavalue heatmap = "+datavalue.size());
        for (double[] data : datavalue) {
            GeoPoint geoPoint = new GeoPoint(data[0], data[1]);
            points.add(new GeoPoint(data[0], data[1]));
            Log.d(TAG, ">>> spnet datavalue heatmap = "+data[0]+" / "+data[1]+" / "+data[2]);
            Log.d(TAG, "datavalue value to color input = " + data[2]);
            dataPoints.add(geoPoint);
            double value = data[2] * 1000000;
            Log.d(TAG, "datavalue value to color input #2= " + value);
            dataValues.put(geoPoint, value);
        }

        List<LatLng> latlngList = new ArrayList<>();

        for (GeoPoint geoPoint:points) {
            LatLng latlng;
            latlng = new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude());
            latlngList.add(latlng);
        }

        // drawHeatmap rebuilds the folder from the new dataValues and puts it on the map if it is
        // absent.
        drawHeatmap();
        mMap.invalidate();
    }

    /**
     * Draws each point as a red circle with alpha 100 and a 20-pixel diameter on a 256-by-256
     * bitmap that covers the globe linearly: longitude -180..180 maps to x 0..256 and latitude
     * -90..90 to y 0..256, so south is at the top. Example: 0, 0 lands at 128, 128 and spans 118
     * to 138 on each axis.
     */
    private Bitmap createHeatmapBitmap(List<GeoPoint> dataPoints) {
        int bitmapSize = 256;
        int cellSize = 20;

        Bitmap bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        for (GeoPoint point : dataPoints) {
            double latitude = point.getLatitude();
            double longitude = point.getLongitude();

            double adjustedLongitude = (longitude + 180) / 360;
            double adjustedLatitude = (latitude + 90) / 180;

            float x = (float) (adjustedLongitude * bitmapSize);
            float y = (float) (adjustedLatitude * bitmapSize);

            paint.setColor(Color.argb(100, 255, 0, 0));
            canvas.drawOval(new RectF(x - cellSize / 2, y - cellSize / 2, x + cellSize / 2, y + cellSize / 2), paint);
        }

        return bitmap;
    }

    /**
     * Adds the folder only when absent, so repeated calls never add it twice; it shows whatever
     * drawHeatmap last built.
     */
    @Override
    public void showHeatmap() {
        if (!mMap.getOverlays().contains(mHeatmapOverlay))
            mMap.getOverlays().add(mHeatmapOverlay);
        mMap.invalidate();
    }

    /**
     * Takes the folder off the map but keeps its squares for a later showHeatmap.
     */
    @Override
    public void hideHeatmap() {
        mMap.getOverlays().remove(mHeatmapOverlay);
        mMap.invalidate();
    }

    /**
     * Performs the same removal as hideHeatmap; the squares stay in the folder, so a later
     * showHeatmap brings the same cells back.
     */
    @Override
    public void clearHeatmap() {
        if(mHeatmapOverlay != null) {
            mMap.getOverlays().remove(mHeatmapOverlay);
        }

        mMap.invalidate();
    }
}
