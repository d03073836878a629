/*
 * Loads cell site records from a file and draws each one on the map as a rotated azimuth marker
 * plus a text label, then moves the camera to show them. The Host supplies the map, activity and
 * bitmaps, and onLoadedChanged tells it when the loaded state changes. Callers run load before
 * showMarkers. Both load and clear wipe the markers and the list first.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import soltetec.viavi.com.eagleeye.legacy.Maps.IMap;
import soltetec.viavi.com.eagleeye.legacy.GoTest.CellSiteData;
import soltetec.viavi.com.eagleeye.legacy.GoTest.CellSiteParser;

final class MapsCellSites {
    private static final String TAG = "eagleeye.ona800.GoTest.MapsCellSites";

    private static final int SITES_PADDING_PX = 150;
    private static final float SITES_ZOOM = 16.0F;
    /**
     * Labels sit this many degrees south of their site, e.g. a site at latitude 40.0 gets its
     * label at 39.9992.
     */
    private static final double LABEL_OFFSET_DEG = 0.0008;
    /**
     * Added to the parsed azimuth, so a 90-degree azimuth rotates the icon to 270.
     */
    private static final float AZIMUTH_ICON_ROTATION_DEG = 180.0F;

    interface Host {
        IMap map();
        Activity activity();
        Bitmap cellSiteIcon();
        Bitmap azimuthIcon();
        Bitmap azimuthIconOsm();
        boolean usingGoogleLocationSource();
        void onLoadedChanged(boolean loaded);
    }

    private final Host host;

    /**
     * Replaced rather than changed in place, so a view from sites() keeps showing the list that
     * was current when it was taken.
     */
    private List<CellSiteData> sites = new ArrayList<>();

    MapsCellSites(Host host) {
        this.host = host;
    }

    List<CellSiteData> sites() {
        return Collections.unmodifiableList(sites);
    }

    /**
     * Returns true when the parser produced any sites; it draws nothing, so showMarkers must
     * follow.
     */
    boolean load(String ircmFileName) {
        Log.d(TAG, "loading cell sites from " + ircmFileName);
        clear();
        sites = new CellSiteParser().parsings(ircmFileName);
        Log.d(TAG, "cell site count = " + sites.size());
        return !sites.isEmpty();
    }

    /**
     * A site whose coordinates or azimuth fail to parse is logged and skipped, so points may be
     * shorter than sites. The host is still told loaded=true.
     */
    void showMarkers() {
        if (sites.isEmpty()) {
            Log.d(TAG, "no cell sites to draw");
            host.onLoadedChanged(false);
            return;
        }

        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i < sites.size(); ++i) {
            CellSiteData site = sites.get(i);
            try {
                points.add(addMarkersFor(site));
            } catch (Exception e) {
                Log.e(TAG, "could not draw cell site " + site.getID(), e);
            }
        }

        showAll(points);
        host.onLoadedChanged(true);
    }

    private void showAll(List<LatLng> points) {
        if (points.isEmpty()) {
            return;
        }
        try {
            // A single point gives a zero-size box, so the camera centres on it at SITES_ZOOM
            // instead.
            if (points.size() == 1) {
                LatLng softCenter = points.get(0);
                Log.d(TAG, "centring on "
                        + softCenter.latitude + ", " + softCenter.longitude);
                host.map().animateCameraWithZoom(softCenter, SITES_ZOOM);
                return;
            }
            // Seeding from the first point makes the min/max scan work for any sign; e.g. points
            // (10, 20) and (12, 18) give south 10, west 18, north 12, east 20.
            double softSouth = points.get(0).latitude;
            double softWest = points.get(0).longitude;
            double softNorth = softSouth;
            double softEast = softWest;
            for (LatLng point : points) {
                softSouth = Math.min(softSouth, point.latitude);
                softNorth = Math.max(softNorth, point.latitude);
                softWest = Math.min(softWest, point.longitude);
                softEast = Math.max(softEast, point.longitude);
            }
            DisplayMetrics metrics = host.activity().getResources()
                    .getDisplayMetrics();
            Log.d(TAG, "fitting " + points.size() + " sites in "
                    + softSouth + ", " + softWest + " to "
                    + softNorth + ", " + softEast);
            // The screen size in pixels and SITES_PADDING_PX let the map fit the box with a
            // margin; a failure here is only logged.
            host.map().animateCamera(
                    new LatLng(softSouth, softWest),
                    new LatLng(softNorth, softEast),
                    metrics.widthPixels, metrics.heightPixels,
                    SITES_PADDING_PX);
        } catch (Exception e) {
            Log.e(TAG, "could not move the map to the cell sites", e);
        }
    }

    /**
     * Returns the site's own position, not the label's; parse errors propagate to showMarkers.
     */
    private LatLng addMarkersFor(CellSiteData site) {
        double scaleLatitude = Double.parseDouble(site.getLatitude());
        double scaleLongitude = Double.parseDouble(site.getLongitude());
        double value_double = Double.parseDouble(site.getAzimuth());

        LatLng latLng = new LatLng(scaleLatitude, scaleLongitude);
        LatLng centre_latLng = new LatLng(
                scaleLatitude - LABEL_OFFSET_DEG, scaleLongitude);

        Bitmap textImage = MapsGraphics.textLabel(host.activity(), site.getID());

        BitmapDescriptor text_bd = BitmapDescriptorFactory.fromBitmap(textImage);
        MarkerOptions textLabel = new MarkerOptions()
                .position(centre_latLng)
                .title(String.valueOf(value_double))
                .flat(true)
                .anchor(0.5F, 0.5F)
                .icon(text_bd)
                .zIndex(0)
                .snippet(snippetFor(site.getID()));

        BitmapDescriptor dot_small_bd = BitmapDescriptorFactory.fromBitmap(host.azimuthIcon());
        MarkerOptions marker = new MarkerOptions()
                .position(latLng)
                .title(String.valueOf(value_double))
                .flat(true)
                .anchor(0.5F, 0.5F)
                .icon(dot_small_bd)
                .zIndex(0)
                .rotation((float) value_double + AZIMUTH_ICON_ROTATION_DEG)
                .snippet(snippetFor(site.getID()));

        // The azimuth marker is added only when the host reports the Google location source; the
        // text label is always added.
        if (host.usingGoogleLocationSource()) {
            host.map().addAzimuthMarker(marker, host.azimuthIconOsm());
        }
        host.map().addCellSiteMarker(textLabel, host.cellSiteIcon());
        return latLng;
    }

    void hide() {
        if (sites.isEmpty()) {
            return;
        }
        host.map().hideCellSiteMarker();
    }

    /**
     * Resets the list before reporting not loaded, so the host never sees loaded=false while old
     * sites remain in sites().
     */
    void clear() {
        sites = new ArrayList<>();
        host.onLoadedChanged(false);
        host.map().clearCellSiteMarker();
    }

    private static String snippetFor(String id) {
        // E.g. id A12 gives ",,,,,A12,CellSite": five empty comma-separated fields, the ID, then
        // the CellSite tag.
        return ",,,,," + id + ",CellSite";
    }
}
