/*
 * Declares every operation the map screens perform on a map, so a screen holds one IMap and never
 * depends on which engine is behind it. Shapes are passed as Google's MarkerOptions, CircleOptions
 * and PolylineOptions, and positions as Google's LatLng. The projection, by contrast, comes back
 * as osmdroid's IProjection, which the Projection class supplies for Google's map. Cell-site
 * markers, spectrum-net markers and the heat map each have their own show, hide and clear methods.
 * The ALGCL_ and DIREC_ methods act on shapes made by their own create calls.
 */
package soltetec.viavi.com.eagleeye.legacy.Maps;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.osmdroid.api.IProjection;

import java.util.ArrayList;

/**
 * The map the screens draw on, whichever engine the settings choose: GoogleMapView (Google's map)
 * or OsmMapView (osmdroid). Markers, circles and lines are given as Google's option objects; the
 * OSM side converts them.
 */
public interface IMap {
    void clear();
    void animateCamera(int nIndex);
    void animateCamera(LatLng latlng);
    void animateCameraWithZoom(LatLng latlng, float fZoomLevel);
    void animateCamera(LatLng southwest, LatLng northeast, int left, int top, int offset);
    float getZoomLevel();
    void setZoomLevel(int nZoomLevel);
    MarkerOptions addMarker(MarkerOptions options, Bitmap bitmap);
    CircleOptions addCircle(CircleOptions options);
    PolylineOptions addPolyline(PolylineOptions options);
    MarkerOptions addCellSiteMarker(MarkerOptions options, Bitmap bitmap);
    MarkerOptions addAzimuthMarker(MarkerOptions options, Bitmap bitmap);
    MarkerOptions addSpectrumNetMarker(MarkerOptions options, Bitmap bitmap);
    void setMapType(int nMapType);
    /**
     * Both engines answer with osmdroid's type. On Google's map, the Projection class in this
     * package wraps Google's projection to give that answer.
     */
    IProjection getProjection();
    void setScreenLock(boolean status);
    void setMyLocation(LatLng latlng, float orientationAngle);
    void removePolylineAlg();
    void addPolylineAlg(PolylineOptions plo);
    void ALGCL_create(CircleOptions co);
    void ALGCL_remove();
    boolean ALGCL_isEnabled();
    void ALGCL_setFillColor(int color);
    void ALGCL_setRadius(double radius);
    LatLng ALGCL_getCenter();
    void animateCircle(LatLng tolocation);
    void DIREC_create(MarkerOptions startOption, MarkerOptions stopOption, PolylineOptions newPolylineOption);
    void DIREC_enable(boolean isChecked);
    void create_Final_Circle(MarkerOptions stopOption_offline);
    void remove_Final_Circle();
    void snapshot(Bitmap bitmapHeader, Bitmap bitmapSpectrum, int nFoldType, boolean bExpandMiniSpectrumView, boolean bSCClicked, boolean bScreenSC);
    void snapshot_sc(Bitmap bitmapMap, Bitmap bitmapSpectrum, int nFoldType, boolean bExpandMiniSpectrumView, boolean bSCClicked);
    void snapshot_history(Bitmap bitmapMap, Bitmap bitmapSpectrum, int nFoldType, boolean bExpandMiniSpectrumView, boolean bSCClicked);
    void onRewindmodeCallback(IRewindmodeCallback listener);
    void setRewindmode(boolean bEnable);
    void setRewindmode_showMarkerinfo(int nIndex);
    void setGPSNotation(int m_nFormat);
    void closeAllInfoWindow();
    void setOnZoomListener(ISetZoomLevelListener listener);
    String getScreenFilename();
    void setScreenFilename(String strFilename);
    void setCellsiteLocation(LatLng latlng, float orientationAngle);
    void showCellSiteMarker();
    void hideCellSiteMarker();
    void clearCellSiteMarker();
    void showSpectrumNetMarker();
    void hideSpectrumNetMarker();
    void clearSpectrumNetMarker();
    void displayHeatMap(ArrayList<double[]> mHeatmapArray);
    void showHeatmap();
    void hideHeatmap();
    void clearHeatmap();
}
