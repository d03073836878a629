package soltetec.viavi.com.eagleeye.ona800.Maps;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import org.osmdroid.api.IProjection;

/**
 * The map the screens draw on, whichever map (Google or OSM) the settings chose. Positions and
 * shapes are given as Google Maps model objects.
 */
public interface IMap {
    void clear();

    void animateCamera(int zoomlevel);
    void animateCamera(LatLng latlng);
    void animateCameraWithZoom(LatLng latlng, float zoom);
    void animateCamera(LatLng southwest, LatLng northeast, int width, int height, int padding);
    float getZoomLevel();
    void setZoomLevel(int level);
    void setMapType(int type);
    IProjection getProjection();
    void setScreenLock(boolean flag);
    void setMyLocation(LatLng position, float angle);

    MarkerOptions addMarker(MarkerOptions marker, Bitmap image);
    CircleOptions addCircle(CircleOptions circle);
    PolylineOptions addPolyline(PolylineOptions polyline);
    MarkerOptions addCellSiteMarker(MarkerOptions marker, Bitmap image);
    MarkerOptions addAzimuthMarker(MarkerOptions marker, Bitmap image);
    MarkerOptions addSpectrumNetMarker(MarkerOptions marker, Bitmap image);

    void removePolylineAlg();
    void addPolylineAlg(PolylineOptions polyline);
    void ALGCL_create(CircleOptions circleOptions);
    void ALGCL_remove();
    boolean ALGCL_isEnabled();
    void ALGCL_setFillColor(int color);
    void ALGCL_setRadius(double radius);
    LatLng ALGCL_getCenter();
    void animateCircle(LatLng tolocation);
    void DIREC_create(MarkerOptions startMarkerOptions, MarkerOptions stopMarkerOptions, PolylineOptions polyline);
    void DIREC_enable(boolean enable);
    void create_Final_Circle(MarkerOptions options);
    void remove_Final_Circle();

    void snapshot(Bitmap map_screenshot, Bitmap spectro_screenshot, int mMainViewType, boolean isMinispectrumFolded, boolean isAuto, boolean isSpectroFull);
    void snapshot_sc(Bitmap map_screenshot, Bitmap spectro_screenshot, int mMainViewType, boolean isMinispectrumFolded, boolean isAuto);
    void snapshot_history(Bitmap map_screenshot, Bitmap spectro_screenshot, int mMainViewType, boolean isMinispectrumFolded, boolean isAuto);
    String getScreenFilename();
    void setScreenFilename(String filename);

    void onRewindmodeCallback(IRewindmodeCallback callback);
    void setRewindmode(boolean value);
    void setRewindmode_showMarkerinfo(int marker_index);
    void setGPSNotation(int mGPSNotation);
    void closeAllInfoWindow();
    void setOnZoomListener(ISetZoomLevelListener zoomLevelListener);

    void setCellsiteLocation(LatLng position, float aziDirection);
    void showCellSiteMarker();
    void hideCellSiteMarker();
    void clearCellSiteMarker();
    void showSpectrumNetMarker();
    void hideSpectrumNetMarker();
    void clearSpectrumNetMarker();
    void displayHeatMap(ArrayList<double[]> heatmapDataArray);
    void showHeatmap();
    void hideHeatmap();
    void clearHeatmap();
}
