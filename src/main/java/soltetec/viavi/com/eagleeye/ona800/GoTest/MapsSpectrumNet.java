package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.GoTest.ColorBar;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeImage;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.legacy.Maps.IMap;

/**
 * Loads, draws and clears a SpectrumNet JSON report on the map.
 * <p>
 * A report is drawn as a heatmap plus one marker per impacted site. The pieces of
 * the map view this class needs are reached through {@link Host}.
 */
final class MapsSpectrumNet {

    /**
     * Tag is longer than 23 characters, which is accepted by Log on API 26 and later.
     */
    private static final String TAG = "eagleeye.ona800.GoTest.MapsSpectrumNet";

    /** Heatmap cells at or below this level are not painted. */
    private static final double HEATMAP_THRESHOLD = 0.00390625;

    /** Zoom used to fit a freshly loaded report. */
    private static final float REPORT_ZOOM = 16f;

    /**
     * Every sector is drawn as a wedge of this fixed width, whatever beam width the report gives.
     */
    private static final int SECTOR_SWEEP_DEG = 30;

    /** Default marker size, also the size of the baked marker bitmap. */
    private static final int MARKER_PX = 128;
    /**
     * Used only when the screen width equals PANEL_WIDTH_S5E_S7FE exactly.
     */
    private static final int MARKER_PX_S5E_S7FE = 136;
    /**
     * Used only when the screen width equals PANEL_WIDTH_S9FE exactly.
     */
    private static final int MARKER_PX_S9FE = 160;
    private static final int PANEL_WIDTH_S9FE = 2304;
    private static final int PANEL_WIDTH_S5E_S7FE = 2560;

    private final Host host;

    private final ObjectMapper objectMapper = new ObjectMapper();
    /**
     * One entry per drawn site; hide() treats an empty list as nothing to hide.
     */
    private final List<Integer> markerIndices = new ArrayList<>();
    /**
     * Emptied only by reload() and clear(), so successive load() calls keep adding to it.
     */
    private final ArrayList<Bitmap> markerBitmaps = new ArrayList<>();
    /**
     * Empty until a read succeeds; a failed load keeps the previous name although the map is
     * already cleared.
     */
    private String loadedFileName = "";

    MapsSpectrumNet(Host host) {
        this.host = host;
    }

    String loadedFileName() {
        return loadedFileName;
    }

    /** Drops the baked marker bitmaps and loads the current report again. */
    void reload() {
        markerBitmaps.clear();
        load(loadedFileName);
    }

    /** @return true when the report was read and drawn. */
    boolean load(String fileName) {
        Log.d(TAG, "loading " + fileName);

        // Cleared before the read so a failed read leaves an empty map, not the previous report.
        markerIndices.clear();
        host.map().clearSpectrumNetMarker();
        host.map().clearHeatmap();

        final SpectrumNetData report;
        try {
            // Unknown JSON keys in nested types such as StartingPoint are ignored too, not only
            // those in SpectrumNetData.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // Only IOException is caught here; a NumberFormatException from the colour bounds in
            // addMarker leaves load().
            report = objectMapper.readValue(new File(fileName), SpectrumNetData.class);
        } catch (IOException e) {
            Log.e(TAG, "could not read the report " + fileName, e);
            return false;
        }

        // Tune to the event's uplink channel.
        host.tuneTo(report.getUlChannelCenterFreqMHz(), report.getUlChannelBwMHz());

        drawHeatmap(report);
        final LatLng fitTarget = drawImpactedSites(report);

        // Set only after the read succeeded, so reload() re-reads the last good report.
        loadedFileName = fileName;

        // Null when the report lists no impacted cells; the camera then stays where it is.
        if (fitTarget != null) {
            host.map().animateCameraWithZoom(fitTarget, REPORT_ZOOM);
        }

        host.onLoaded();
        return true;
    }

    /** Show a loaded report again. */
    void show() {
        host.map().showSpectrumNetMarker();
        host.map().showHeatmap();
        host.onLoaded();
    }

    void hide() {
        // With no site markers this returns early, leaving the heatmap as it is.
        if (markerIndices.isEmpty()) {
            return;
        }
        host.map().hideSpectrumNetMarker();
        host.map().hideHeatmap();
    }

    void clear() {
        markerIndices.clear();
        markerBitmaps.clear();
        loadedFileName = "";
        host.map().clearSpectrumNetMarker();
        host.map().clearHeatmap();
    }

    private void drawHeatmap(SpectrumNetData report) {
        final java.util.ArrayList<double[]> cells = new java.util.ArrayList<>();
        // Arrays with fewer than three values are skipped rather than indexed past their end.
        for (final double[] cell : report.heatmap) {
            // paint only cells whose third value is above the threshold
            if (cell.length > 2 && cell[2] > HEATMAP_THRESHOLD) {
                cells.add(cell);
            }
        }

        Log.d(TAG, "heatmap " + cells.size() + " of " + report.heatmap.size() + " cells");

        // An empty list is never passed to the map.
        if (!cells.isEmpty()) {
            host.map().displayHeatMap(cells);
        }
    }

    /**
     * @return the position to fit the camera to, or null when the report is empty
     */
    private LatLng drawImpactedSites(SpectrumNetData report) {
        // group sectors by site location
        final java.util.HashMap<String, ImpactedRealCell> sitesByKey = new java.util.HashMap<>();
        for (final ImpactedCell cell : report.cellList) {
            // Exact text match of both coordinates: sectors at 51.5,-0.1 share one site,
            // 51.50001,-0.1 becomes another.
            final String key = cell.getLatitude() + "," + cell.getLongitude();
            ImpactedRealCell site = sitesByKey.get(key);
            if (site == null) {
                site = new ImpactedRealCell();
                site.setLatitude(cell.getLatitude());
                site.setLongitude(cell.getLongitude());
                sitesByKey.put(key, site);
            }
            // The four lists are parallel: index i in each belongs to the same sector.
            site.addAntennaAzimuth(cell.getAntennaAzimuth());
            site.addAntennaHorizBwDeg(cell.getAntennaHorizBwDeg());
            site.addInterfPwrDbm(cell.getInterfPwrDbm());
            site.addInterfPwrMeasBwKHz(cell.getInterfPwrMeasBwKHz());
        }

        Log.d(TAG, report.cellList.size() + " sectors over " + sitesByKey.size() + " sites");

        LatLng fitTarget = null;
        int markerIndex = 0;

        // HashMap order is unspecified, so marker indices and the fit target need not follow
        // report order.
        for (final ImpactedRealCell realCell : sitesByKey.values()) {
            // Ends as the last site visited, which is the point the camera moves to.
            fitTarget = new LatLng(realCell.getLatitude(), realCell.getLongitude());

            addMarker(markerIndex, fitTarget, realCell.getAntennaAzimuth(), realCell.getInterfPwrDbm());
            // Recorded even when addMarker logged a failure for this site.
            markerIndices.add(markerIndex);
            markerIndex++;
        }

        return fitTarget;
    }

    private void addMarker(int index, LatLng position, List<Integer> azimuths, List<Integer> powers) {
        final int px = markerSizePx();

        // Base circle scaled to the marker size.
        final Bitmap baseBitmap = MapsGraphics.resize(
                BitmapFactory.decodeResource(host.activity().getResources(), R.drawable.map_cell_site_circle),
                px, px);

        // Non-numeric bounds throw NumberFormatException here.
        final double rsrpPoor = Double.parseDouble(host.colourPoor());
        final double rsrpExcellent = Double.parseDouble(host.colourExcellent());
        // One tenth of the ramp: poor -120 and excellent -80 give a gap of 4.
        final double gap = (rsrpExcellent - rsrpPoor) / 10.0;

        final ArrayList<Bitmap> iconBitmaps = new ArrayList<>();
        // powers drives the loop, so azimuths must be at least as long; both get one entry per
        // sector.
        for (int i = 0; i < powers.size(); i++) {
            final int colorCode = host.colourBar().getColorCode(powers.get(i).floatValue(),
                    (float) rsrpExcellent, (float) gap);

            // the base circle followed by the coloured sector, once per sector
            iconBitmaps.add(baseBitmap);
            iconBitmaps.add(MapsGraphics.sector(colorCode, azimuths.get(i), SECTOR_SWEEP_DEG));
        }

        final MarkerOptions options = new MarkerOptions()
                .position(position)
                .icon(MapsGraphics.combine(iconBitmaps))
                .title(String.valueOf(azimuths))
                .snippet(snippetFor(index));

        try {
            // Always baked at 128 px, whatever size markerSizePx() chose for the icon.
            final Bitmap baked = EagleeyeImage.combineBitmaps(iconBitmaps, MARKER_PX, MARKER_PX);
            markerBitmaps.add(baked);
            // On a Google map only the options are used; other maps also receive the baked bitmap.
            host.map().addSpectrumNetMarker(options, host.isGoogleMap() ? null : baked);
        } catch (Exception e) {
            // A failed marker is logged and the remaining sites are still drawn.
            Log.e(TAG, "could not add the marker for site " + index, e);
        }
    }

    /** Comma-separated marker snippet carrying the site index. */
    private static String snippetFor(int index) {
        // Index 3 gives "3,0,0,,0,3,Impacted,".
        return index + ",0,0,,0," + index + ",Impacted,";
    }

    /** Marker size for the current screen width. */
    private int markerSizePx() {
        final Point screen = EagleeyeUtils.getScreenResolution(host.activity());
        // Any other width, including the same panel rotated, falls back to MARKER_PX.
        if (screen.x == PANEL_WIDTH_S5E_S7FE) {
            return MARKER_PX_S5E_S7FE;
        }
        if (screen.x == PANEL_WIDTH_S9FE) {
            return MARKER_PX_S9FE;
        }
        return MARKER_PX;
    }

    /** The map view state the helper draws a report onto. */
    interface Host {

        IMap map();

        Activity activity();

        /** When false, the baked marker bitmap is passed along with the marker options. */
        boolean isGoogleMap();

        ColorBar colourBar();

        /** The colour ramp bounds, as numeric strings. */
        String colourPoor();

        String colourExcellent();

        /**
         * Receives the report's uplink channel values in MHz.
         */
        void tuneTo(int centerFreqMHz, int bwMHz);

        /**
         * Called after every successful load and on every show().
         */
        void onLoaded();
    }
}
