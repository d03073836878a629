/*
 * Adapts the IMap interface to an osmdroid MapView by turning the Google Maps option objects it
 * receives (MarkerOptions, CircleOptions, PolylineOptions, LatLng) into osmdroid overlays on the
 * view's overlay list, then calling invalidate so the view redraws. Single-instance overlays live
 * in fields, and each new call removes or replaces the previous one: the own-position marker, the
 * clearing circle and line, the route pair and the final marker. Generic, cell-site, azimuth and
 * spectrum markers are kept in lists for later show, hide or index lookup. A screen-lock flag set
 * by setScreenLock is read by the touch listener and by each marker click handler.
 * CustomInfoWindow renders popups from each marker's comma-separated snippet.
 */
package soltetec.viavi.com.eagleeye.legacy.Maps;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeImage;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;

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
 * Registering this object as the MapEventsReceiver of the MapEventsOverlay built in the
 * constructor and in clear() routes taps and long presses on empty map space to
 * singleTapConfirmedHelper and longPressHelper.
 */
public class OsmMapView implements IMap , MapEventsReceiver{
    public static final String TAG = "OsmMapView";



    /**
     * Heatmap palette of 18 entries. getColorForHeatmap maps a value to an index into it, using
     * the first entry for the lowest values and the last for values at or above the top of the
     * range.
     */
    private static final String[] heatmapColors = {
            "#FFFFCC", "#FFF6B7", "#FFEEA2", "#FEE48E", "#FEDB7A", "#FECB67", "#FEB853", "#FDA747", "#FD953F", "#FC7E37", "#FC602F", "#F74427", "#EB2C20", "#DE161D", "#CC0A21", "#B90026", "#9C0026", "#7F0026"
    };

    Typeface robo_light ;
    Typeface robo_medium ;
    Typeface robo_bold ;
    Typeface robo_reqular ;

    /**
     * 이동하고 있는 나의 위저
     */
    private Marker myPositionMarker = null;
    /**
     * 주행 종료 지점 표시
     */
    private Marker stopMarker_offline =null;

    /**
     * Clearing
     * ALG poly
     */
    private Polyline mPolyLine_alg = null;
    private final int ALGPOLYCNT = 1372;
    /**
     * Clearing
     * ALG 원 생성
     */
    private Polygon mCircle_alg_nlls1 = null;
    /**
     * Options of the current clearing circle, kept so ALGCL_setRadius, animateCircle and
     * ALGCL_getCenter can rebuild or read the circle. ALGCL_create is the only place that assigns
     * it, so it must run before any of those three. clear() does not reset it, so after a clear
     * animateCircle still redraws with the last radius and colours.
     */
    private CircleOptions mCircleOp_alg_nlls1 = null;

    /** 주행선 새거
     *
     */
    private Polyline newPolyline;
    /**
     * Route start and arrival markers, paired with newPolyline. DIREC_create replaces all three
     * and DIREC_enable needs them to exist. The addXxxMarker methods below declare locals with the
     * same name, and those locals do not touch this field.
     */
    private Marker startMarker;
    private Marker stopMarker;


    /**
     * The osmdroid view supplied by the caller. Every overlay created here goes into its overlay
     * list, and the mutating methods end with invalidate() so the change is drawn.
     */
    private MapView mMap;
    private IMapController mapController;
    private Context mContext;
    /**
     * True while the screen is locked, that is after setScreenLock(false). The touch listener and
     * the four marker click handlers read it to swallow touches and keep info windows closed.
     */
    boolean mScreenLock = false;
    private RotationGestureOverlay mRotationGestureOverlay;

    /**
     * Configures storage and tiles, sets an initial zoom of 12, installs the tap receiver and the
     * lock-aware touch listener, and ends with clear(), so the view starts with a single fresh
     * MapEventsOverlay.
     */
    public OsmMapView(MapView map, Context context) {

        this.mMap = map;
        this.mContext = context;

        // Configuration is a process-wide osmdroid singleton, so these offline-map base and
        // tile-cache paths apply to every MapView in the app, not only to this one.
        Configuration.getInstance().setOsmdroidBasePath(new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP));
        Configuration.getInstance().setOsmdroidTileCache(new File(EagleeyeUtils.PATH_EAGLE_OFFLINEMAP_CACHES));

        Log.d(TAG, "dir = " + Environment.getExternalStorageDirectory());
        File dir = Configuration.getInstance().getOsmdroidBasePath();
        File cacheDir = Configuration.getInstance().getOsmdroidTileCache();
        Log.d(TAG, "changed cache base path = " + dir.getPath());
        Log.d(TAG, "changed cache cache path = " + cacheDir.getPath());

        // Street tiles are the default. setMapType switches to satellite tiles only for type 2.
        mMap.setTileSource(TileSourceFactory.MAPNIK);
        mMap.setMultiTouchControls(true);
        // Multitouch pinch stays on while the on-screen zoom buttons stay off. setScreenLock later
        // toggles the multitouch flag.
        mMap.setBuiltInZoomControls(false);    //Pinch Zoom 사용


        // Only the light and medium fonts are loaded. CustomInfoWindow applies them to the
        // info-window text fields.
        robo_light = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
        robo_medium = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf");

        mapController = mMap.getController();
        mapController.setZoom(12.0);
        mMap.invalidate();


        MapEventsOverlay mapEventsOverlay = new MapEventsOverlay(mContext, this);
        // Inserted at index 0 so it sits beneath every marker and shape. osmdroid hands touch
        // events to the topmost overlays first, so markers handle their own taps and this overlay
        // only sees taps on empty map.
        mMap.getOverlays().add(0, mapEventsOverlay);


        // The heatmap folder is also put at index 0, ahead of the events overlay, but the clear()
        // call at the end of the constructor removes both. drawHeatmap and showHeatmap add the
        // folder back when needed.
        mHeatmapOverlay = new FolderOverlay();
        mMap.getOverlays().add(0, mHeatmapOverlay);

        mMap.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "#mMap###### onTouch> mScreenLock = " + mScreenLock);
                // Returning true consumes the event so the MapView never sees it, which freezes
                // panning and zooming while locked. Returning false lets the map handle the
                // gesture normally.
                if (mScreenLock) return true;
                return false;   // Event Pass!
            }
        });

        Log.d(TAG, "#mMap###### OsmMapView Start!!!");

        // clear() empties the overlay list, so everything added above is dropped from the view
        // except the events overlay, which clear() recreates.
        clear();
    }

    @Override
    public void clear() {
        Log.d(TAG, "mMap@ mGoogleMap.clear()");

        if (myPositionMarker!=null) {
            Log.d(TAG, "mMap@ mMap.getOverlays().remove(myPositionMarker) ;");
            mMap.getOverlays().remove(myPositionMarker);
        }
        // Wipes every overlay, including all markers, shapes and the heatmap folder. The events
        // overlay is then re-created at index 0, because without it taps on empty map would no
        // longer reach singleTapConfirmedHelper to close info windows.
        mMap.getOverlays().clear();
        mMap.getOverlays().add(0, new MapEventsOverlay(mContext, this));
        mMap.invalidate();

        // Only the clearing line and circle references and the generic marker list are reset.
        // myPositionMarker, the route markers, stopMarker_offline, cellsiteMarker and the
        // cell-site, azimuth and spectrum lists keep their now-detached objects. For example,
        // setMyLocation after a clear finds myPositionMarker non-null and skips its first-fix
        // camera move.
        mPolyLine_alg = null;
        this.mCircle_alg_nlls1=null;

        // Emptying this list keeps setRewindmode_showMarkerinfo indices in step with the markers
        // actually on the map.
        mArrayMarker.clear();
    }



    @Override
    public void animateCamera(int ZoomInZoomOut) {
        // 1 zooms in one level and 2 zooms out one level. Any other value does nothing.
        if(ZoomInZoomOut==1)            mMap.getController().zoomIn();
        else if(ZoomInZoomOut==2)       mMap.getController().zoomOut();
    }

    @Override
    public void animateCamera(LatLng mLatLng) {
        // Pans with animation to the point at the current zoom. The conversion goes through
        // integer microdegrees (see changeLatngToGeopoint).
        mMap.getController().animateTo(changeLatngToGeopoint(mLatLng));
        mMap.invalidate();
    }

    @Override
    public void animateCameraWithZoom(LatLng mLatLng,float zoomLevel) {
        Log.d(TAG, "#mMap###### changeMainView animateCamera latLng+zoomLevel! >> "+ mLatLng.latitude + ", " + mLatLng.longitude + "  / " + zoomLevel);
        // The float zoom is cast to int, so a fractional request such as 15.7 sets zoom 15. The
        // zoom is set before the pan so the animation runs at the new scale.
        mMap.getController().setZoom((int)zoomLevel);
        mMap.invalidate();

        mMap.getController().animateTo(changeLatngToGeopoint(mLatLng));
        mMap.invalidate();
    }

    private GeoPoint changeLatngToGeopoint(LatLng mLatLng){
        // Uses the integer microdegree constructor. Each coordinate is multiplied by one million
        // and truncated toward zero, so 37.56654321 becomes 37566543 and anything finer than a
        // millionth of a degree is lost.
        GeoPoint gPt = new GeoPoint((int) (mLatLng.latitude*1e6), (int) (mLatLng.longitude*1e6));
        Log.d(TAG, "changeLatngToGeopoint changeMainView >> "+ gPt.getLatitude() + ", " + gPt.getLongitude());
        return gPt;
    }

    @Override
    public void animateCamera(LatLng mLatLng1, LatLng mLatLng2, int mLatLng2LatNlls1Crd, int idFor_PinMap_count, int idFor_MessageText) {
        List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
        geoPoints.add(new GeoPoint(mLatLng1.latitude, mLatLng1.longitude) ) ;
        geoPoints.add(new GeoPoint(mLatLng2.latitude, mLatLng2.longitude)) ;
        // Builds a box spanning both points, fits the view to it with animation, then steps out
        // two zoom levels so both points sit well inside the edges. For example, if the fit lands
        // on zoom 15, the final zoom is 13.
        BoundingBox mBound = BoundingBox.fromGeoPoints(geoPoints);
        mMap.zoomToBoundingBox(mBound, true);
        mMap.getController().setZoom(mMap.getZoomLevel()-2);
        mMap.invalidate();
    }

    @Override
    public float getZoomLevel() {
        // Widens osmdroid's integer zoom level to float for the interface, so the result is always
        // a whole number.
        return (float)mMap.getZoomLevel() ;
    }

    @Override
    public void setZoomLevel(int nZoomLevel) {
        // Does not change the map zoom. It only records the level and forwards it to the listener
        // from setOnZoomListener, which must be registered first because the field starts as null.
        m_nZoomLevel = nZoomLevel;
        mZoomLevelListener.setZoomLevel(nZoomLevel);
    }



    /** myLocationButton -- 새로운 마커 표시 **/
    private ArrayList<Marker> mArrayMarker =new ArrayList<>();
    private int m_nZoomLevel = 0;
    private ISetZoomLevelListener mZoomLevelListener = null ;

    @Override
    public MarkerOptions addMarker(MarkerOptions mMarkerOp1, Bitmap bmpIcon) {

        // Builds an osmdroid marker that mirrors the Google options: title, icon, position, flat
        // flag, anchor and snippet are copied, and the info window uses the map_markerinfo layout
        // rendered by CustomInfoWindow. The options object itself is returned, so callers get no
        // handle to the created marker.
        Marker startMarker = new Marker(mMap);
        BitmapDrawable mDrb = new BitmapDrawable(bmpIcon);
        startMarker.setTitle(mMarkerOp1.getTitle());
        startMarker.setIcon(mDrb);
        startMarker.setPosition(new GeoPoint(mMarkerOp1.getPosition().latitude, mMarkerOp1.getPosition().longitude));
        startMarker.setFlat(mMarkerOp1.isFlat());
        startMarker.setAnchor(mMarkerOp1.getAnchorU(), mMarkerOp1.getAnchorV());
        startMarker.setSnippet(mMarkerOp1.getSnippet());
        startMarker.setInfoWindow(new CustomInfoWindow(R.layout.map_markerinfo, mMap));

        startMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
            @Override
            // GoogleMap.OnMarkerClickListener => 이 메소드가 true 반환하면 구글지도 기본이벤트(리스너) 실행 되지 않음!!
            public boolean onMarkerClick(Marker marker, MapView mapView)
            {
                Log.d(TAG, "onMarkerClick>> mScreenLock = "+mScreenLock);
                // While locked, the marker's window is closed and true is returned, so nothing
                // opens and the map does not re-centre.
                if(mScreenLock) {   //ScreenLock 상태
                    marker.closeInfoWindow();
                    return true;    //GoogleMap.OnMarkerClickListener / InfoWindow Display & Marker 중앙 이동하지 않음
                }
                else {
                    Log.d(TAG, "onMarkerClick>> title = " + marker.getTitle());
                    // Markers titled with the my-location, start or stop strings, or with the
                    // literal NLLS, never show a popup. Their click is consumed with the window
                    // closed.
                    if (marker.getTitle().equals(mContext.getString(R.string.mylocation)) ||
                            marker.getTitle().equals(mContext.getString(R.string.startlocation)) ||
                            marker.getTitle().equals(mContext.getString(R.string.stoplocation)) ||
                            marker.getTitle().equals("NLLS"))
                    {
                        marker.closeInfoWindow();
                        return true;
                    } else {
                        if(!marker.getTitle().equals(mContext.getString(R.string.mylocation))) {
                            Log.d(TAG, "onMarkerClick");

                            // Before this marker's window opens, every folder overlay closes all
                            // of its children's windows and every other overlay that owns an info
                            // window closes its own, so at most one popup is open at a time.
                            for (Overlay overlay : mMap.getOverlayManager()) {
                                if (overlay instanceof FolderOverlay){
                                    FolderOverlay f=(FolderOverlay)overlay;
                                    f.closeAllInfoWindows();
                                }else if (overlay instanceof OverlayWithIW) {
                                    OverlayWithIW o=(OverlayWithIW)overlay;
                                    o.closeInfoWindow();
                                }
                            }

                            marker.showInfoWindow();

                            if(isRewindMode){
                                // In rewind mode the first comma field of the snippet is the
                                // record index, so a snippet of "12,0,..." makes the callback
                                // receive 12. That field must parse as an int, and the callback
                                // must have been registered through onRewindmodeCallback.
                                String info[] = marker.getSnippet().split(",");
                                mOnRewindmodeCallback.onRewindMarkerClick_index(Integer.parseInt(info[0]));
                            }
                        } else {
                            Log.d(TAG, "onMarkerClick . MYLOCATION");
                            marker.closeInfoWindow();
                        }
                    }
                }

                // Always consuming the click stops osmdroid's default handling, which would
                // otherwise toggle the window and move the map to the marker.
                return true;
            }
        });

        // Only markers whose snippet has at least two characters are tracked for
        // setRewindmode_showMarkerinfo. Markers with shorter snippets still draw but cannot be
        // reached by index, so list positions follow the order of tracked adds only.
        if(mMarkerOp1.getSnippet().length()>1)
            mArrayMarker.add(startMarker);      //Marker 저장
        mMap.getOverlays().add(startMarker);

        mMap.invalidate();
        return mMarkerOp1;
    }


     /** myLocationButton -- 새로운 Circle 표시 **/
     @Override
     public CircleOptions addCircle(CircleOptions cirleOp) {
         // Converts the circle to a polygon approximated by points around the centre, with the
         // radius in metres as in CircleOptions. The shape is not kept in any field, so only
         // clear() removes it.
         Polygon mCircle = new Polygon(mMap);
         mCircle.setPoints(Polygon.pointsAsCircle(new GeoPoint(cirleOp.getCenter().latitude, cirleOp.getCenter().longitude), cirleOp.getRadius()));
         mCircle.setFillColor(cirleOp.getFillColor());
         mCircle.setStrokeColor(cirleOp.getStrokeColor());
         mCircle.setStrokeWidth(cirleOp.getStrokeWidth());
         mCircle.setInfoWindow(null);   //ScreenLock 상태에서 InfoWindow Display 방지!!!
         mMap.getOverlays().add(mCircle);
         mMap.invalidate();
         return cirleOp;
     }

    /** myLocationButton -- 새로운 Polyline 표시 **/
    @Override
    public PolylineOptions addPolyline(PolylineOptions plineOp) {
        // Copies every LatLng into a GeoPoint in the same order. Like the circle from addCircle,
        // the line is not tracked and stays until clear().
        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        for ( int i = 0 ; i < plineOp.getPoints().size() ; i ++)
            geoPoints.add(new GeoPoint(plineOp.getPoints().get(i).latitude,plineOp.getPoints().get(i).longitude));

        Polyline mLine = new Polyline();
        mLine.setPoints(geoPoints);
        mLine.setWidth(plineOp.getWidth());
        mLine.setColor(plineOp.getColor());
        mMap.getOverlays().add(mLine);
        mMap.invalidate();
        return plineOp;
    }


    /** myLocationButton -- 새로운 셀 타워 마커 표시 **/
    private Marker cellsiteMarker =null;
    /**
     * Cell-site and azimuth markers are added in pairs. showCellSiteMarker and hideCellSiteMarker
     * walk both lists with one index sized by the azimuth list, so the two lists must stay the
     * same length and in the same order.
     */
    private ArrayList<Marker> mCellsiteArrayMarker =new ArrayList<>();
    private int m_nMarkerType = 0 ;


    @Override
    public MarkerOptions addCellSiteMarker(MarkerOptions mMarkerOp1, Bitmap bmpIcon) {

        // Same construction as addMarker, except that the info window uses the cell-site layout.
        // CustomInfoWindow picks its cell-site branch when the seventh snippet field is CellSite
        // or Impacted.
        Marker startMarker = new Marker(mMap);
        BitmapDrawable mDrb = new BitmapDrawable(bmpIcon);
        startMarker.setTitle(mMarkerOp1.getTitle());
        startMarker.setIcon(mDrb);
        startMarker.setPosition(new GeoPoint(mMarkerOp1.getPosition().latitude, mMarkerOp1.getPosition().longitude));
        startMarker.setFlat(mMarkerOp1.isFlat());
        startMarker.setAnchor(mMarkerOp1.getAnchorU(), mMarkerOp1.getAnchorV());
        startMarker.setSnippet(mMarkerOp1.getSnippet());
            startMarker.setInfoWindow(new CustomInfoWindow(R.layout.map_cellsiteinfo, mMap));

        startMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
            @Override
            // GoogleMap.OnMarkerClickListener => 이 메소드가 true 반환하면 구글지도 기본이벤트(리스너) 실행 되지 않음!!
            public boolean onMarkerClick(Marker marker, MapView mapView)
            {
                Log.d(TAG, "onMarkerClick>> mScreenLock = "+mScreenLock);
                if(mScreenLock) {   //ScreenLock 상태
                    marker.closeInfoWindow();
                    return true;    //GoogleMap.OnMarkerClickListener / InfoWindow Display & Marker 중앙 이동하지 않음
                }
                else {
                    Log.d(TAG, "onMarkerClick>> title = " + marker.getTitle());
                    if (marker.getTitle().equals(mContext.getString(R.string.mylocation)) ||
                            marker.getTitle().equals(mContext.getString(R.string.startlocation)) ||
                            marker.getTitle().equals(mContext.getString(R.string.stoplocation)) ||
                            marker.getTitle().equals("NLLS"))
                    {
                        marker.closeInfoWindow();
                        return true;
                    } else {
                        // The snippet is split before the branch so the rewind callback can use
                        // field 0 as the index, exactly as in addMarker.
                        String info[] = marker.getSnippet().split(",");
                        if(!marker.getTitle().equals(mContext.getString(R.string.mylocation))) {
                            Log.d(TAG, "onMarkerClick");

                            for (Overlay overlay : mMap.getOverlayManager()) {
                                if (overlay instanceof FolderOverlay){
                                    FolderOverlay f=(FolderOverlay)overlay;
                                    f.closeAllInfoWindows();
                                }else if (overlay instanceof OverlayWithIW) {
                                    OverlayWithIW o=(OverlayWithIW)overlay;
                                    o.closeInfoWindow();
                                }
                            }

                            marker.showInfoWindow();

                            if(isRewindMode){
                                mOnRewindmodeCallback.onRewindMarkerClick_index(Integer.parseInt(info[0]));
                            }
                        } else {
                            Log.d(TAG, "onMarkerClick . MYLOCATION");
                            marker.closeInfoWindow();
                        }
                    }
                }

                return true;
            }
        });

        // Tracked only when the snippet has at least two characters, for showCellSiteMarker,
        // hideCellSiteMarker and clearCellSiteMarker.
        if(mMarkerOp1.getSnippet().length()>1) mCellsiteArrayMarker.add(startMarker);
        mMap.getOverlays().add(startMarker);
        mMap.invalidate();

        return mMarkerOp1;
    }


    /** myLocationButton -- 새로운 제각 마커 표시 **/
    private Marker azimuthMarker =null;
    /**
     * Parallel to mCellsiteArrayMarker. Entries are matched by position in show and hide.
     */
    private ArrayList<Marker> mAzimuthArrayMarker =new ArrayList<>();
    @Override
    public MarkerOptions addAzimuthMarker(MarkerOptions mMarkerOp1, Bitmap bmpIcon) {

        Marker startMarker = new Marker(mMap);
        BitmapDrawable mDrb = new BitmapDrawable(bmpIcon);
        startMarker.setTitle(mMarkerOp1.getTitle());
        startMarker.setIcon(mDrb);
        startMarker.setPosition(new GeoPoint(mMarkerOp1.getPosition().latitude, mMarkerOp1.getPosition().longitude));
        startMarker.setFlat(mMarkerOp1.isFlat());
        startMarker.setAnchor(mMarkerOp1.getAnchorU(), mMarkerOp1.getAnchorV());
        startMarker.setSnippet(mMarkerOp1.getSnippet());

        // The title must hold the azimuth in degrees as a number, or parseFloat throws before the
        // marker is added. The icon is turned by the azimuth minus 180, so a title of 90 rotates
        // it by -90 and a title of 0 by -180.
        float angle = Float.parseFloat(mMarkerOp1.getTitle());
        float newAngle = angle-180 ;

        Log.d(TAG, "cellsite azimuth = " + angle + " / " + newAngle);
        startMarker.setRotation(newAngle);

        // The azimuth title also appears as the azimuth field when this marker's cell-site info
        // window opens.
        startMarker.setInfoWindow(new CustomInfoWindow(R.layout.map_cellsiteinfo, mMap));
        startMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
            @Override
            // GoogleMap.OnMarkerClickListener => 이 메소드가 true 반환하면 구글지도 기본이벤트(리스너) 실행 되지 않음!!
            public boolean onMarkerClick(Marker marker, MapView mapView)
            {
                Log.d(TAG, "onMarkerClick>> mScreenLock = "+mScreenLock);
                if(mScreenLock) {   //ScreenLock 상태
                    marker.closeInfoWindow();
                    return true;    //GoogleMap.OnMarkerClickListener / InfoWindow Display & Marker 중앙 이동하지 않음
                }
                else {
                    Log.d(TAG, "onMarkerClick>> title = " + marker.getTitle());
                    if (marker.getTitle().equals(mContext.getString(R.string.mylocation)) ||
                            marker.getTitle().equals(mContext.getString(R.string.startlocation)) ||
                            marker.getTitle().equals(mContext.getString(R.string.stoplocation)) ||
                            marker.getTitle().equals("NLLS"))
                    {
                        marker.closeInfoWindow();
                        return true;
                    } else {
                        String info[] = marker.getSnippet().split(",");
                        if(!marker.getTitle().equals(mContext.getString(R.string.mylocation))) {
                            Log.d(TAG, "onMarkerClick");

                            for (Overlay overlay : mMap.getOverlayManager()) {
                                if (overlay instanceof FolderOverlay){
                                    FolderOverlay f=(FolderOverlay)overlay;
                                    f.closeAllInfoWindows();
                                }else if (overlay instanceof OverlayWithIW) {
                                    OverlayWithIW o=(OverlayWithIW)overlay;
                                    o.closeInfoWindow();
                                }
                            }

                            marker.showInfoWindow();

                            if(isRewindMode){
                                mOnRewindmodeCallback.onRewindMarkerClick_index(Integer.parseInt(info[0]));
                            }
                        }
                        else {
                            Log.d(TAG, "onMarkerClick . MYLOCATION");
                            marker.closeInfoWindow();
                        }
                    }
                }

                return true;
            }
        });

        // Tracked under the same two-character snippet rule as cell-site markers. The pairing with
        // mCellsiteArrayMarker holds only if both snippets pass the rule.
        if(mMarkerOp1.getSnippet().length()>1) mAzimuthArrayMarker.add(startMarker);
        mMap.getOverlays().add(startMarker);
        mMap.invalidate();

        return mMarkerOp1;
    }


    /** myLocationButton -- 새로운 Spectrum 분석 마커 표시 **/
    private ArrayList<Marker> mSpectrumNetArrayMarker =new ArrayList<>();
    @Override
    public MarkerOptions addSpectrumNetMarker(MarkerOptions mMarkerOp1, Bitmap bmpIcon) {

        // Spectrum markers share the cell-site layout and click behaviour. They are tracked
        // separately for showSpectrumNetMarker, hideSpectrumNetMarker and clearSpectrumNetMarker.
        Marker startMarker = new Marker(mMap);
        BitmapDrawable mDrb = new BitmapDrawable(bmpIcon);
        startMarker.setTitle(mMarkerOp1.getTitle());
        startMarker.setIcon(mDrb);
        startMarker.setPosition(new GeoPoint(mMarkerOp1.getPosition().latitude, mMarkerOp1.getPosition().longitude));
        startMarker.setFlat(mMarkerOp1.isFlat());
        startMarker.setAnchor(mMarkerOp1.getAnchorU(), mMarkerOp1.getAnchorV());
        startMarker.setSnippet(mMarkerOp1.getSnippet());
        Log.d(TAG, "spectrumnet title(osm) = " + mMarkerOp1.getTitle());
        startMarker.setInfoWindow(new CustomInfoWindow(R.layout.map_cellsiteinfo, mMap));
        startMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
            @Override
            // GoogleMap.OnMarkerClickListener => 이 메소드가 true 반환하면 구글지도 기본이벤트(리스너) 실행 되지 않음!!
            public boolean onMarkerClick(Marker marker, MapView mapView)
            {
                Log.d(TAG, "onMarkerClick>> mScreenLock = "+mScreenLock);
                if(mScreenLock) {   //ScreenLock 상태
                    marker.closeInfoWindow();
                    return true;    //GoogleMap.OnMarkerClickListener / InfoWindow Display & Marker 중앙 이동하지 않음
                }
                else {
                    Log.d(TAG, "onMarkerClick>> title = " + marker.getTitle());
                    if (marker.getTitle().equals(mContext.getString(R.string.mylocation)) ||
                            marker.getTitle().equals(mContext.getString(R.string.startlocation)) ||
                            marker.getTitle().equals(mContext.getString(R.string.stoplocation)) ||
                            marker.getTitle().equals("NLLS"))
                    {
                        marker.closeInfoWindow();
                        return true;
                    } else {
                        String info[] = marker.getSnippet().split(",");
                        if(!marker.getTitle().equals(mContext.getString(R.string.mylocation))) {
                            Log.d(TAG, "onMarkerClick");

                            for (Overlay overlay : mMap.getOverlayManager()) {
                                if (overlay instanceof FolderOverlay){
                                    FolderOverlay f=(FolderOverlay)overlay;
                                    f.closeAllInfoWindows();
                                }else if (overlay instanceof OverlayWithIW) {
                                    OverlayWithIW o=(OverlayWithIW)overlay;
                                    o.closeInfoWindow();
                                }
                            }

                            marker.showInfoWindow();

                            if(isRewindMode){
                                mOnRewindmodeCallback.onRewindMarkerClick_index(Integer.parseInt(info[0]));
                            }
                        }
                        else {
                            Log.d(TAG, "onMarkerClick . MYLOCATION");
                            marker.closeInfoWindow();
                        }
                    }
                }

                return true;
            }
        });

        if(mMarkerOp1.getSnippet().length()>1) mSpectrumNetArrayMarker.add(startMarker);
        mMap.getOverlays().add(startMarker);
        mMap.invalidate();

        return mMarkerOp1;
    }


    @Override
    public IProjection getProjection() {
        // Exposes osmdroid's projection for converting between screen pixels and geographic
        // points.
        return mMap.getProjection() ;
    }

    //Clearing ScreenLock
    @Override
    public void setScreenLock(boolean bEnable) {
        // The parameter means unlocked. True turns fling, multitouch zoom and filtering of
        // obscured touches on, false turns them off, and the stored lock state is its inverse. For
        // example, setScreenLock(false) sets mScreenLock to true, which makes the touch listener
        // swallow events.
        mMap.setFlingEnabled(bEnable);  //Scroll
        mMap.setMultiTouchControls(bEnable); //Pinch Zoom 사용
        mMap.setFilterTouchesWhenObscured(bEnable);
        mMap.invalidate();

        mScreenLock = !bEnable;
    }

    @Override
    public void setMapType(int nType) {
        // Type 2 selects the satellite source, and every other value, including unknown ones,
        // falls back to street tiles. If setting the satellite source fails, the error is printed
        // and the current tiles stay.
        if(nType==2)
        {
            try
            {
                OnlineTileSourceBase USGS_SAT = TileSourceFactory.USGS_SAT;
                mMap.setTileSource(USGS_SAT);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else {
            mMap.setTileSource(TileSourceFactory.MAPNIK);
        }
    }

    @Override
    public void setMyLocation(LatLng mLocation, float nAngle) {
        try {

            GeoPoint startPoint = new GeoPoint(mLocation.latitude, mLocation.longitude);
            // The camera moves to zoom 15 only on the first fix, when no position marker exists
            // yet. Later fixes replace the marker but leave the view where the user put it.
            if(myPositionMarker!=null) {
                mMap.getOverlays().remove(myPositionMarker);

            }else{
                animateCameraWithZoom(mLocation, (float)15.0);
            }

            // A new marker is built on every update instead of moving the old one. Its centre
            // anchor makes the rotation pivot on the position, and nAngle is applied as the icon
            // rotation in degrees.
            myPositionMarker = new Marker(mMap);
            myPositionMarker.setFlat(true);//flat
            myPositionMarker.setIcon(mContext.getResources().getDrawable(R.drawable.map_mylocation_new_64px));  //myLocationButton -- 새로운 마커 표시 / myAngle 표시
            myPositionMarker.setAnchor(0.5f, 0.5f);
            myPositionMarker.setPosition(startPoint);
            myPositionMarker.setRotation(nAngle);
            // Without an info window, the own-position marker has no popup to open.
            myPositionMarker.setInfoWindow(null);
            myPositionMarker.closeInfoWindow();
            mMap.getOverlays().add(myPositionMarker);
            mMap.invalidate();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }


    /**
     * Clearing
     * ALG PolyLine 제거
     */
    @Override
    public void removePolylineAlg(){
        // Only hides the line. It stays in the overlay list until addPolylineAlg replaces it or
        // clear() removes it.
        if(this.mPolyLine_alg!=null) {
            this.mPolyLine_alg.setVisible(false);
            this.mMap.invalidate();
        }
    }

    /**
     * Clearing
     * ALG PolyLine 추가
     * @param plineOp
     */
    @Override
    public void addPolylineAlg(PolylineOptions plineOp) {
        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        for (int i = 0; i < plineOp.getPoints().size(); i++)
            geoPoints.add(new GeoPoint(plineOp.getPoints().get(i).latitude, plineOp.getPoints().get(i).longitude));

        // The previous line is removed first, so at most one clearing line is on the map. This
        // also removes a line hidden earlier by removePolylineAlg.
        if (mPolyLine_alg != null) mMap.getOverlays().remove(mPolyLine_alg);
        mPolyLine_alg = new Polyline();
        mPolyLine_alg.setPoints(geoPoints);
        mPolyLine_alg.setWidth(plineOp.getWidth());
        mPolyLine_alg.setColor(plineOp.getColor());
        mMap.getOverlays().add(mPolyLine_alg);
        mMap.invalidate();
    }


    /**
     * Clearing
     * ALG 원 생성
     * @param cirleOp
     */
    @Override
    public void ALGCL_create(CircleOptions cirleOp) {
        Log.d(TAG, "#mMap###### ALGCL_create!!!");
        // Removing first keeps a single clearing circle. The options are stored after drawing, so
        // later radius changes, moves and centre queries reuse its colours, stroke and centre.
        ALGCL_remove();
        mCircle_alg_nlls1 = new Polygon(mMap);
        mCircle_alg_nlls1.setPoints(Polygon.pointsAsCircle(new GeoPoint(cirleOp.getCenter().latitude, cirleOp.getCenter().longitude), cirleOp.getRadius()));
        mCircle_alg_nlls1.setFillColor(cirleOp.getFillColor());
        mCircle_alg_nlls1.setStrokeColor(cirleOp.getStrokeColor());
        mCircle_alg_nlls1.setStrokeWidth(cirleOp.getStrokeWidth());
        mCircle_alg_nlls1.setInfoWindow(null);
        mMap.getOverlays().add(mCircle_alg_nlls1);
        mMap.invalidate();
        mCircleOp_alg_nlls1 = cirleOp;
    }

    @Override
    public void ALGCL_remove() {
        Log.d(TAG, "#mMap###### ALGCL_remove!!!");
        if(mCircle_alg_nlls1!=null) {
            mMap.getOverlays().remove(mCircle_alg_nlls1);
            mMap.invalidate();
            mCircle_alg_nlls1 = null;
        }
    }

    @Override
    public boolean ALGCL_isEnabled() {
        // Reports whether a clearing circle is on the map. It becomes false after ALGCL_remove or
        // clear().
        if(mCircle_alg_nlls1!=null) return true ;
        else                        return false;
    }

    @Override
    public void ALGCL_setFillColor(int nColor) {
        // Changes only the drawn polygon; the stored options keep the old fill, so a later
        // ALGCL_setRadius or animateCircle redraws with the colour from ALGCL_create. Needs an
        // existing circle, as ALGCL_isEnabled reports.
        mCircle_alg_nlls1.setFillColor(nColor);
        mMap.invalidate();
    }

    @Override
    public void ALGCL_setRadius(double nRadius) {
        Log.d(TAG, "#mMap###### ALGCL_setRadius!!!");
        // The circle is rebuilt rather than resized: it is recreated around the stored centre with
        // the new radius in metres, then the stored options are updated so later moves keep the
        // new radius. radius() changes the same CircleOptions object the caller passed to
        // ALGCL_create.
        ALGCL_remove();
        mCircle_alg_nlls1 = new Polygon(mMap);
        mCircle_alg_nlls1.setPoints(Polygon.pointsAsCircle(new GeoPoint(mCircleOp_alg_nlls1.getCenter().latitude, mCircleOp_alg_nlls1.getCenter().longitude), nRadius));
        mCircle_alg_nlls1.setFillColor(mCircleOp_alg_nlls1.getFillColor());
        mCircle_alg_nlls1.setStrokeColor(mCircleOp_alg_nlls1.getStrokeColor());
        mCircle_alg_nlls1.setStrokeWidth(mCircleOp_alg_nlls1.getStrokeWidth());
        mCircle_alg_nlls1.setInfoWindow(null);
        mMap.getOverlays().add(mCircle_alg_nlls1);
        mMap.invalidate();
        mCircleOp_alg_nlls1.radius(nRadius);
    }

    @Override
    public LatLng ALGCL_getCenter() {
        // Returns the centre from the stored options, which animateCircle keeps up to date,
        // instead of reading it from the polygon.
        Log.d(TAG, "#mMap###### ALGCL_getCenter!!!"+mCircleOp_alg_nlls1.getCenter());
        return mCircleOp_alg_nlls1.getCenter();
    }

    /**
     * Clearing
     * LatLng latLng = circle.getCenter() 대체용
     */
    @Override
    public void animateCircle(LatLng nLocation) {
        // Moves the clearing circle by recreating it at the new centre with the stored radius and
        // style. The centre is then recorded in the shared options, so ALGCL_getCenter and
        // ALGCL_setRadius follow the move.
        ALGCL_remove();
        mCircle_alg_nlls1 = new Polygon(mMap);
        mCircle_alg_nlls1.setPoints(Polygon.pointsAsCircle(new GeoPoint(nLocation.latitude, nLocation.longitude), mCircleOp_alg_nlls1.getRadius()));
        mCircle_alg_nlls1.setFillColor(mCircleOp_alg_nlls1.getFillColor());
        mCircle_alg_nlls1.setStrokeColor(mCircleOp_alg_nlls1.getStrokeColor());
        mCircle_alg_nlls1.setStrokeWidth(mCircleOp_alg_nlls1.getStrokeWidth());
        mCircle_alg_nlls1.setInfoWindow(null);
        mMap.getOverlays().add(mCircle_alg_nlls1);
        mMap.invalidate();
        mCircleOp_alg_nlls1.center(nLocation);
    }

    /** - 주행선 **/
    @Override
    public void DIREC_create(MarkerOptions startMarkerOp,
                             MarkerOptions stopMarkerOp,
                             PolylineOptions lineOp) {
        // Any previous route (line, start marker and arrival marker) is removed first so only one
        // route is shown, then each part is replaced by a new object.
        if(newPolyline!=null)
            mMap.getOverlays().remove(newPolyline);
        if(startMarker!=null)
            mMap.getOverlays().remove(startMarker);
        if(stopMarker!=null)
            mMap.getOverlays().remove(stopMarker);

        // Both markers take only title and position from the options. Their icons are fixed
        // drawables.
        startMarker = new Marker(mMap);
        startMarker.setFlat(true);//flat
        startMarker.setTitle(startMarkerOp.getTitle());
        startMarker.setIcon(mContext.getResources().getDrawable(R.drawable.map_direction_startcircle));
        startMarker.setPosition(new GeoPoint(startMarkerOp.getPosition().latitude, startMarkerOp.getPosition().longitude));
        startMarker.setInfoWindow(null);    //ScreenLock 상태에서 InfoWindow Display 방지
        mMap.getOverlays().add(startMarker);

        stopMarker = new Marker(mMap);
        stopMarker.setFlat(true);//flat
        stopMarker.setTitle(stopMarkerOp.getTitle());
        stopMarker.setIcon(mContext.getResources().getDrawable(R.drawable.map_direction_arrivelocation));
        stopMarker.setPosition(new GeoPoint(stopMarkerOp.getPosition().latitude, stopMarkerOp.getPosition().longitude));
        stopMarker.setInfoWindow(null);    //ScreenLock 상태에서 InfoWindow Display 방지
        mMap.getOverlays().add(stopMarker);

        // The route line copies every point in order, with width and colour from the options. It
        // is added last, so it draws above the two markers.
        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        for ( int i = 0 ; i < lineOp.getPoints().size() ; i ++)
            geoPoints.add(new GeoPoint(lineOp.getPoints().get(i).latitude,lineOp.getPoints().get(i).longitude));

        newPolyline = new Polyline();
        newPolyline.setPoints(geoPoints);
        newPolyline.setWidth(lineOp.getWidth());
        newPolyline.setColor(lineOp.getColor());
        mMap.getOverlays().add(newPolyline);
        mMap.invalidate();
    }

    @Override
    public void DIREC_enable(boolean bEnable) {
        // Toggles the route without removing it: the line uses setVisible and the markers use
        // setEnabled, and both stop drawing. DIREC_create must have run first because all three
        // fields start as null.
        newPolyline.setVisible(bEnable);
        startMarker.setEnabled(bEnable);
        stopMarker.setEnabled(bEnable);
        mMap.invalidate();
    }


    /**
     * Clearing
     * 최종 지점 표시 Circle
     */
    @Override
    public void create_Final_Circle(MarkerOptions markerOp) {
        // Replaces any previous final-point marker, so at most one exists. Unlike the route
        // markers, it keeps its default info window.
        if(stopMarker_offline!=null) {
            mMap.getOverlays().remove(stopMarker_offline);
        }
        stopMarker_offline = new Marker(mMap);
        stopMarker_offline.setFlat(true);//flat
        stopMarker_offline.setTitle(markerOp.getTitle());
        stopMarker_offline.setIcon(mContext.getResources().getDrawable(R.drawable.map_direction_arrivelocation));
        stopMarker_offline.setPosition(new GeoPoint(markerOp.getPosition().latitude, markerOp.getPosition().longitude));
        mMap.getOverlays().add(stopMarker_offline);
        mMap.invalidate();
    }
    @Override
    public void remove_Final_Circle() {
        // The field is nulled so the next create_Final_Circle has nothing to remove.
        mMap.getOverlays().remove(stopMarker_offline);
        mMap.invalidate();
        stopMarker_offline= null;
    }



    @Override
    public void snapshot(Bitmap bitmap, Bitmap bitmap2, int numberOfTimesToUseErrorWindows, boolean isPortrait, boolean bAddLogo, boolean bMerge) {


        String filePath_new = "";
        // bMerge chooses the combining routine: false uses combineImagesNew and true uses
        // combineImagesFull. Both receive null as their second image, and the returned string is
        // the saved name, or "0" on failure.
        if (bMerge == false) {
            filePath_new = EagleeyeImage.combineImagesNew(bitmap, null, bitmap2, numberOfTimesToUseErrorWindows, isPortrait, bAddLogo);
        } else {
            filePath_new = EagleeyeImage.combineImagesFull(bitmap, null, bitmap2, numberOfTimesToUseErrorWindows, isPortrait, bAddLogo);
        }

        if (filePath_new.equals("0")) {
            Toast.makeText(mContext, R.string.mapsactivity_sc_saved_fail, Toast.LENGTH_SHORT).show();
        } else {
            // On success, a media-scan broadcast is sent for a file URI built from the returned
            // name. The success toast depends on bAddLogo.
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ "Autosave_" + filePath_new)));
            if(bAddLogo) Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok_auto, Toast.LENGTH_SHORT).show();
            else         Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void snapshot_sc(Bitmap mScView, Bitmap mGMap_sc, int numberOfTimesToUseErrorWindows, boolean isPortrait, boolean bMerge) {
        // Unlike snapshot, this keeps the returned name in mFilename, where getScreenFilename can
        // read it. A failed save stores "0" there too.
        mFilename = EagleeyeImage.combineImagesNew(mScView, null, mGMap_sc, numberOfTimesToUseErrorWindows, isPortrait, bMerge);
        if (mFilename.equals("0")) {
            Toast.makeText(mContext, R.string.mapsactivity_sc_saved_fail, Toast.LENGTH_SHORT).show();
        } else {
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://Clearing_" + mFilename)));
            if(bMerge) Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok_auto, Toast.LENGTH_SHORT).show();
            else       Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void snapshot_history(Bitmap mScView, Bitmap mGMap_sc, int numberOfTimesToUseErrorWindows, boolean isPortrait
            , boolean bMerge) {

        // Same flow as snapshot_sc, but the images are combined with combineImagesHistory. bMerge
        // is passed as the last argument and also picks which success toast is shown.
        mFilename = EagleeyeImage.combineImagesHistory(mScView, null, mGMap_sc, numberOfTimesToUseErrorWindows, isPortrait, bMerge);
        if (mFilename.equals("0")) {
            Toast.makeText(mContext, R.string.mapsactivity_sc_saved_fail, Toast.LENGTH_SHORT).show();
        } else {
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://Clearing_" + mFilename)));
            if(bMerge) Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok_auto, Toast.LENGTH_SHORT).show();
            else       Toast.makeText(mContext, R.string.mapsactivity_sc_saved_ok, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rewind state. The marker click handlers invoke this callback with the snippet index, but
     * only while isRewindMode is true.
     */
    private IRewindmodeCallback mOnRewindmodeCallback=null;
    private boolean isRewindMode=false;
    @Override
    public void onRewindmodeCallback(IRewindmodeCallback mCallbackSet) {
        mOnRewindmodeCallback=mCallbackSet;
    }
    @Override
    public void setRewindmode(boolean mIsSet) {
        isRewindMode=mIsSet;
        // Leaving rewind mode closes every open info window on the map. Entering it leaves them as
        // they are.
        if(!isRewindMode)InfoWindow.closeAllInfoWindowsOn(mMap);
    }
    @Override
    public void setRewindmode_showMarkerinfo(int mMarkerIndex) {
        InfoWindow.closeAllInfoWindowsOn(mMap);
        // The index counts only markers tracked by addMarker since the last clear(), in add order.
        // An index outside that range throws from get.
        mArrayMarker.get(mMarkerIndex).showInfoWindow();
    }

    @Override
    public void setGPSNotation(int mNotation) {
        // CustomInfoWindow reads this each time a window opens, so a change applies to the next
        // popup and not to one already open.
        mGPSNotation=mNotation;
    }

    @Override
    public boolean singleTapConfirmedHelper(GeoPoint p) {
        // A tap on empty map closes all popups. Returning false leaves the tap unconsumed for
        // other overlays.
        InfoWindow.closeAllInfoWindowsOn(mMap);
        return false;
    }
    @Override
    public boolean longPressHelper(GeoPoint p) {
        // Long presses are ignored and not consumed.
        return false;
    }

    @Override
    public void closeAllInfoWindow() {
        InfoWindow.closeAllInfoWindowsOn(mMap);
    }

    @Override
    public void setOnZoomListener(ISetZoomLevelListener mListener) {
        // Must be set before setZoomLevel, which forwards to this listener without a null check.
        mZoomLevelListener=mListener;
    }

    /**
     * Last screenshot name saved by snapshot_sc or snapshot_history, or whatever setScreenFilename
     * stored. Starts empty.
     */
    private String mFilename="";
    @Override
    public String getScreenFilename() {
        return mFilename;
    }
    @Override
    public void setScreenFilename(String mName) {
        mFilename=mName;
    }

    private int mGPSNotation=0;             // 0 : Dec
    /**
     * Cellsite
     * @param mMyLatLng
     * @param mAngle
     */
    @Override
    public void setCellsiteLocation(LatLng mMyLatLng, float mAngle) {
        try {
            // Draws the cell-site position with the same icon and rotation rules as setMyLocation,
            // and moves the camera to zoom 15 only when no cell-site marker exists yet. The new
            // marker is written to myPositionMarker as well as cellsiteMarker, so a later
            // setMyLocation removes this marker before drawing its own.
            GeoPoint startPoint = new GeoPoint(mMyLatLng.latitude, mMyLatLng.longitude);
            if(cellsiteMarker!=null) {
                mMap.getOverlays().remove(cellsiteMarker);
            }
            else {
                animateCameraWithZoom(mMyLatLng, (float) 15.0);
            }

            myPositionMarker = new Marker(mMap);
            myPositionMarker.setFlat(true);//flat
            myPositionMarker.setIcon(mContext.getResources().getDrawable(R.drawable.map_mylocation_new_64px));  //myLocationButton -- 새로운 마커 표시 / myAngle 표시
            myPositionMarker.setAnchor(0.5f, 0.5f);
            myPositionMarker.setPosition(startPoint);
            myPositionMarker.setRotation(mAngle);
            myPositionMarker.setInfoWindow(null);
            myPositionMarker.closeInfoWindow();
            mMap.getOverlays().add(myPositionMarker);
            cellsiteMarker = myPositionMarker;
            mMap.invalidate();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
    @Override
    public void showCellSiteMarker() {
        // Visibility is set pair by pair, index i of the azimuth list together with index i of the
        // cell-site list, for as many entries as the azimuth list holds.
        for( int i = 0 ; i < mAzimuthArrayMarker.size() ; i ++) {
            mAzimuthArrayMarker.get(i).setVisible(true);
            mCellsiteArrayMarker.get(i).setVisible(true);
        }
    }
    @Override
    public void hideCellSiteMarker() {
        for( int i = 0 ; i < mAzimuthArrayMarker.size() ; i ++) {
            mAzimuthArrayMarker.get(i).setVisible(false);
            mCellsiteArrayMarker.get(i).setVisible(false);
        }
    }
    @Override
    public void clearCellSiteMarker() {
        // Each marker removes itself from the map, then both lists are emptied, so later show or
        // hide calls do nothing until new markers are added.
        for( int i = 0 ; i < mAzimuthArrayMarker.size() ; i ++) {
            mAzimuthArrayMarker.get(i).remove(mMap);
        }
        for( int i = 0 ; i < mCellsiteArrayMarker.size() ; i ++) {
            mCellsiteArrayMarker.get(i).remove(mMap);
        }
        mAzimuthArrayMarker.clear();
        mCellsiteArrayMarker.clear();
        mMap.invalidate();
    }


    @Override
    public void showSpectrumNetMarker() {
        // Only markers tracked with a snippet of two or more characters are affected.
        for( int i = 0 ; i < mSpectrumNetArrayMarker.size() ; i ++) {
            mSpectrumNetArrayMarker.get(i).setVisible(true);
        }
    }
    @Override
    public void hideSpectrumNetMarker() {
        for( int i = 0 ; i < mSpectrumNetArrayMarker.size() ; i ++) {
            mSpectrumNetArrayMarker.get(i).setVisible(false);
        }
    }
    @Override
    public void clearSpectrumNetMarker() {
        // Removes each tracked spectrum marker from the map.
        for( int i = 0 ; i < mSpectrumNetArrayMarker.size() ; i ++) {
            mSpectrumNetArrayMarker.get(i).remove(mMap);
        }
        mMap.invalidate();
    }

    /**
     * SpectrumNet
     * Heatmap 표시
     */
    private ArrayList<double[]> mHeatmapArray  = new ArrayList<double[]>();
    /**
     * One folder holds every heatmap cell polygon, so the whole heatmap can be shown, hidden or
     * emptied as a single overlay. It is created in the constructor and never set back to null.
     */
    private FolderOverlay mHeatmapOverlay = null;
    int cellSizeInDp = 20;
    /**
     * Adds one square cell per data point to mHeatmapOverlay. The folder is not emptied here;
     * clearHeatmap empties it.
     */
    private void drawHeatmap() {
        Log.d(TAG, "datavalue size = " + dataValues.size());

        // Walks the value map built by displayHeatMap, which must have run first because
        // dataValues starts as null. The iterator is raw, so keys and values are cast back to
        // GeoPoint and Double.
        Iterator it = dataValues.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            GeoPoint point = (GeoPoint) pair.getKey();
            // Undoes the scaling by one million applied in displayHeatMap, so value is the
            // original third array element again. For example, 0.5 is stored as 500000.0 and comes
            // back as 0.5.
            double value = ((double)((Double) pair.getValue())/1000000);
            int color = getColorForHeatmap(value);
            Log.d(TAG, "datavalue value to color = " + value + " / " + color);

            // Each point becomes a filled square about 0.003 degrees per side, with a 1-pixel
            // outline, coloured by its value.
            Polygon polygon = new Polygon(mMap);
            polygon.setPoints(getPolygonPoints(point));
            polygon.setStrokeWidth(1.0f);
            polygon.setFillColor(color);
            mHeatmapOverlay.add(polygon);
        }
        // The folder is added only if absent, so repeated draws never put it on the map twice.
        // clear() may have taken it off.
        if (!mMap.getOverlays().contains(mHeatmapOverlay))
            mMap.getOverlays().add(mHeatmapOverlay);

        mMap.invalidate();
    }
    /**
     * Maps a value to one of the palette colours by linear binning. With 18 colours each bin is
     * 100/18 ≈ 5.56 percent wide, so the index is effectively normalized × 18. Example: 0.5
     * normalizes to (0.5 − 0.00390625)/0.99609375 ≈ 0.496, which gives 8.93 and index 8. An input
     * of 1.0 gives 18, which is clamped to the last index, 17.
     */
    private int getColorForHeatmap(double value) {
        final int colorCount = heatmapColors.length;
        final double increment = 100.0 / colorCount;

        // Normalize from [1/256, 1] to [0, 1]
        double normalized = (value - 0.00390625)/(1-(0.00390625));

        // The cast truncates toward zero. Only the top end is clamped, so inputs are expected
        // within the range named above; a value far enough below 1/256 to make the product −1 or
        // less yields a negative index.
        int colorIndex = (int) (normalized * 100 / increment);
        if (colorIndex >= colorCount) {
            colorIndex = colorCount - 1;
        }

        String hexColor = heatmapColors[colorIndex];
        int color = Color.parseColor(hexColor);

        Log.d(TAG, "color value = " + value + " / " + colorIndex + " / " + hexColor + " / " + color);

        return color;
    }

    /**
     * Alternative five-colour mapping. The value is scaled from a 0–1000000 range to 0–255 and
     * then wrapped with modulo 5. Example: 500000 gives floor(127.5) = 127, and 127 % 5 = 2
     * selects the third colour. 1000000 gives 255 % 5 = 0, the first colour again.
     */
    private int getColorForValue(double value) {
        int colorIndex = (int) Math.floor(value / 1000000 * (256 - 1));
        int[] colors = {
                Color.rgb(255, 255, 178),
                Color.rgb(254, 204, 92),
                Color.rgb(253, 141, 60),
                Color.rgb(240, 59, 32),
                Color.rgb(189, 0, 38),
        };
        return colors[colorIndex % colors.length];
    }
    /**
     * Returns a closed square ring centred on the point, listed counter-clockwise from the
     * south-west corner.
     */
    private List<GeoPoint> getPolygonPoints(GeoPoint center) {
        List<GeoPoint> points = new ArrayList<>();
        // 0.0015 degrees each way gives sides of 0.003 degrees, about 333 m north to south. The
        // east-west width shrinks with the cosine of the latitude, to about 167 m at 60 degrees.
        double offset = 0.0015; // 정사각형의 반 길이만큼의 오프셋
        points.add(new GeoPoint(center.getLatitude() - offset, center.getLongitude() - offset)); // 좌측 아래
        points.add(new GeoPoint(center.getLatitude() - offset, center.getLongitude() + offset)); // 우측 아래
        points.add(new GeoPoint(center.getLatitude() + offset, center.getLongitude() + offset)); // 우측 위
        points.add(new GeoPoint(center.getLatitude() + offset, center.getLongitude() - offset)); // 좌측 위
        points.add(points.get(0)); // 시작점으로 다시 되돌아가야 폐곡선이 됩니다

        return points;
    }

    private List<GeoPoint> dataPoints;
    /**
     * Keyed by point, so each cell carries one value. displayHeatMap replaces both collections on
     * every call.
     */
    private Map<GeoPoint, Double> dataValues;
    @Override
    public void displayHeatMap(ArrayList<double[]> arr) {
        // Each input row must hold latitude, longitude and value in its first three elements. The
        // value is scaled by one million before it is stored, and drawHeatmap divides it back, so
        // the round trip keeps the original number.
        List<GeoPoint> geoPoints = new ArrayList<>();
        dataPoints = new ArrayList<>();
        dataValues = new HashMap<>();

        Log.d(TAG, ">>> spnet datavalue heatmap = "+arr.size());
        for(double[] a : arr) {
            GeoPoint point = new GeoPoint(a[0], a[1]);
            geoPoints.add(new GeoPoint(a[0], a[1]));
            Log.d(TAG, ">>> spnet datavalue heatmap = "+a[0] + " / " + a[1] + " / " + a[2]);
            Log.d(TAG, "datavalue value to color input = "+a[2]);
            dataPoints.add(point);
            double value = a[2] * 1000000;
            Log.d(TAG, "datavalue value to color input #2= "+value);
            // When two rows have points that compare equal as map keys, only the later value is
            // kept.
            dataValues.put(point, value);
        }

        List<LatLng> mList = new ArrayList<LatLng>();
        for (GeoPoint point : geoPoints) {
            mList.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }

        // Cells are appended to the existing folder contents, so a caller that wants a fresh
        // heatmap calls clearHeatmap first.
        drawHeatmap();
        mMap.invalidate();
    }

    /**
     * Draws each point as a translucent disc of radius 10 on a 256 by 256 bitmap, using a plain
     * equirectangular mapping of the whole globe.
     */
    private Bitmap createHeatmapBitmap(List<GeoPoint> dataPoints) {
        // 비트맵 생성
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        // 데이터 포인트로부터 Heatmap 그리기
        for (GeoPoint point : dataPoints) {
            // 좌표 변환
            double x = (point.getLongitude() + 180.0) / 360.0 * 256;
            // Longitude −180..180 maps to x 0..256 and latitude −90..90 maps to y 0..256, so the
            // point 0,0 lands at 128,128. Because canvas y grows downward, northern points land
            // lower in the bitmap.
            double y = (point.getLatitude() + 90.0) / 180.0 * 256;

            // 색상 설정
            paint.setColor(Color.argb(100, 255, 0, 0)); // 반투명한 붉은색

            // Heatmap 그리기
            float radius = 10; // 원의 반지름 설정
            // Every disc shares one paint with alpha 100 out of 255, so overlapping points build
            // up a stronger red.
            canvas.drawOval(new RectF((float) x - radius, (float) y - radius, (float) x + radius, (float) y + radius), paint);
        }

        return bitmap;
    }

    @Override
    public void showHeatmap() {
        // Re-adds the folder with its current cells if it is not already on the map. The cells are
        // kept while hidden.
        if (!mMap.getOverlays().contains(mHeatmapOverlay))
            mMap.getOverlays().add(mHeatmapOverlay);

        mMap.invalidate();
    }

    @Override
    public void hideHeatmap() {
        // Takes the folder off the map but keeps its cells, so showHeatmap restores the same
        // picture.
        mMap.getOverlays().remove(mHeatmapOverlay);

        mMap.invalidate();
    }



    @Override
    public void clearHeatmap() {
        // Removes the folder and empties its cell list, so the next displayHeatMap starts from no
        // cells.
        if(mHeatmapOverlay!=null) {
            mMap.getOverlays().remove(mHeatmapOverlay);
            mHeatmapOverlay.getItems().clear();
        }
        mMap.invalidate();
    }



    /**
     * Info window shared by the marker-adding methods. Each time it opens, it fills the inflated
     * layout from the marker's title, position and comma-separated snippet, reading mGPSNotation
     * and the fonts from the outer class.
     */
    private class CustomInfoWindow extends BasicInfoWindow {
        CustomInfoWindow(int layoutResId, MapView mapView) {
            super(layoutResId, mapView);
        }

        @Override public void onOpen(Object item) {
            Marker marker = (Marker) item;
            // String.split drops trailing empty fields, so the snippet's seventh field must be
            // non-empty for info[6] to exist. Every marker that opens this window needs that field
            // for the check, and generic markers also need fields 1 to 3 for the branch below.
            String info[] = marker.getSnippet().split(",");
            GeoPoint curGeo = marker.getPosition();
            // CellSite and Impacted snippets fill the same four fields: field 5 as the identifier,
            // the marker position, and the title as the azimuth.
            if (info[6].equals("CellSite")) {
                TextView tv_map_cellsiteinfo_CID = (TextView) mView.findViewById(R.id.tv_map_cellsiteinfo_id_value);
                TextView tv_map_cellsiteinfo_Lat = (TextView) mView.findViewById(R.id.tv_map_cellsiteinfo_lat_value);
                TextView tv_map_cellsiteinfo_Lng = (TextView) mView.findViewById(R.id.tv_map_cellsiteinfo_lng_value);
                TextView tv_map_cellsiteinfo_Azi = (TextView) mView.findViewById(R.id.tv_map_cellsiteinfo_azi_value);

                tv_map_cellsiteinfo_CID.setTypeface(robo_medium);
                tv_map_cellsiteinfo_Lat.setTypeface(robo_medium);
                tv_map_cellsiteinfo_Lng.setTypeface(robo_medium);
                tv_map_cellsiteinfo_Azi.setTypeface(robo_medium);

                tv_map_cellsiteinfo_CID.setText(info[5]);
                // Notation 0 shows decimal degrees with seven places, formatted in the default
                // locale. Any other value uses Location.convert with FORMAT_SECONDS, which gives
                // degrees:minutes:seconds text.
                if (mGPSNotation == 0) {
                    String sLat = String.format("%.7f", curGeo.getLatitude());
                    String sLng = String.format("%.7f", curGeo.getLongitude());
                    tv_map_cellsiteinfo_Lng.setText(sLng);
                    tv_map_cellsiteinfo_Lat.setText(sLat);
                } else {
                    tv_map_cellsiteinfo_Lng.setText(Location.convert(curGeo.getLongitude(), Location.FORMAT_SECONDS));
                    tv_map_cellsiteinfo_Lat.setText(Location.convert(curGeo.getLatitude(), Location.FORMAT_SECONDS));
                }
                tv_map_cellsiteinfo_Azi.setText(marker.getTitle());
            } else if (info[6].equals("Impacted")) {
                TextView tv_map_cellsiteinfo_CID = (TextView) mView.findViewById(R.id.tv_map_cellsiteinfo_id_value);
                TextView tv_map_cellsiteinfo_Lat = (TextView) mView.findViewById(R.id.tv_map_cellsiteinfo_lat_value);
                TextView tv_map_cellsiteinfo_Lng = (TextView) mView.findViewById(R.id.tv_map_cellsiteinfo_lng_value);
                TextView tv_map_cellsiteinfo_Azi = (TextView) mView.findViewById(R.id.tv_map_cellsiteinfo_azi_value);

                tv_map_cellsiteinfo_CID.setTypeface(robo_medium);
                tv_map_cellsiteinfo_Lat.setTypeface(robo_medium);
                tv_map_cellsiteinfo_Lng.setTypeface(robo_medium);
                tv_map_cellsiteinfo_Azi.setTypeface(robo_medium);

                tv_map_cellsiteinfo_CID.setText(info[5]);
                if (mGPSNotation == 0) {
                    String sLat = String.format("%.7f", curGeo.getLatitude());
                    String sLng = String.format("%.7f", curGeo.getLongitude());
                    tv_map_cellsiteinfo_Lng.setText(sLng);
                    tv_map_cellsiteinfo_Lat.setText(sLat);
                } else {
                    tv_map_cellsiteinfo_Lng.setText(Location.convert(curGeo.getLongitude(), Location.FORMAT_SECONDS));
                    tv_map_cellsiteinfo_Lat.setText(Location.convert(curGeo.getLatitude(), Location.FORMAT_SECONDS));
                }
                tv_map_cellsiteinfo_Azi.setText(marker.getTitle());
            } else {
                // Any other type word uses the measurement layout: field 1 picks the mode icon,
                // field 2 the frequency and field 3 the timestamp.
                TextView tv_map_markerinfo_level = (TextView) mView.findViewById(R.id.tv_map_markerinfo_level);
                TextView tv_map_markerinfo_gpsLngLat = (TextView) mView.findViewById(R.id.tv_map_markerinfo_gps);
                TextView tv_map_markerinfo_cf = (TextView) mView.findViewById(R.id.tv_map_markerinfo_levelfreq);
                ImageView iv_map_markerinfo_measuremode = (ImageView) mView.findViewById(R.id.iv_map_markerinfo_measuremode);
                TextView tv_map_markerinfo_time = (TextView) mView.findViewById(R.id.tv_map_markerinfo_timestamp);
                tv_map_markerinfo_level.setTypeface(robo_medium);
                tv_map_markerinfo_gpsLngLat.setTypeface(robo_light);
                tv_map_markerinfo_cf.setTypeface(robo_light);
                tv_map_markerinfo_time.setTypeface(robo_light);

                Log.d(TAG, "### info[0] = " + info[0].toString());
                Log.d(TAG, "### info[1] = " + info[1].toString());    //Type
                Log.d(TAG, "### info[2] = " + info[2].toString());
                Log.d(TAG, "### info[3] = " + info[3].toString());
                // Field 1 selects the mode icon, with 0, 1 and 2 each setting their own drawable.
                // Any other value leaves the image as the layout or an earlier opening left it.
                switch (info[1]) {
                    case "0":
                        iv_map_markerinfo_measuremode.setImageResource(R.drawable.map_pinmarker_info_rssi);
                        break;
                    case "1":
                        iv_map_markerinfo_measuremode.setImageResource(R.drawable.map_pinmarker_info_chp);
                        break;
                    case "2":
                        iv_map_markerinfo_measuremode.setImageResource(R.drawable.map_pinmarker_info_peak);
                        break;
                }


                // The title carries the displayed level text. Latitude and longitude share one
                // field here, latitude first, unlike the cell-site branch, which sets them in
                // separate fields.
                tv_map_markerinfo_level.setText(marker.getTitle());
                if (mGPSNotation == 0) {
                    tv_map_markerinfo_gpsLngLat.setText((String.format("%.7f", curGeo.getLatitude()) + " " + String.format("%.7f", curGeo.getLongitude())));
                } else {
                    tv_map_markerinfo_gpsLngLat.setText((Location.convert(curGeo.getLatitude(), Location.FORMAT_SECONDS)
                            + "  " + Location.convert(curGeo.getLongitude(), Location.FORMAT_SECONDS)));
                }
                // A non-empty field 2 must be all digits for Long.valueOf, and the parsed number
                // is passed to EagleeyeConvert.converToStringComma. An empty field leaves the
                // previous text in place, as does an empty timestamp below.
                if (info[2].length() > 0)
                    tv_map_markerinfo_cf.setText(EagleeyeConvert.converToStringComma(Long.valueOf(info[2])));
                if (!info[3].equals(""))
                    tv_map_markerinfo_time.setText(info[3]);
            }
        }


        /**
         * Nothing is released on close, because the views are refilled on each open.
         */
        @Override public void onClose() {
        }
    }
}
