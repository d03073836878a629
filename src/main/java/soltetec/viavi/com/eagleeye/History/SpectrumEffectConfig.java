/*
 * Groups, as private String fields, the values describing an interference event: name, bandwidths,
 * uplink channel centre and lowest and highest frequencies, and an error text, together with a map
 * starting point, heatmap points and impacted cells.
 */
package soltetec.viavi.com.eagleeye.History;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class SpectrumEffectConfig {

    private String TAG = SpectrumEffectConfig.class.getSimpleName();

    private String interference_event_name;
    private String interference_bandwidth;
    private String ul_channel_bw;
    private String ul_channel_center_freq;
    private String lowest_frequency;
    private String highest_frequency;
    private String error;

    private LatLng starting_search_point;
    private ArrayList<heatmap>heatmapList;
    private ArrayList<ImpactedCell> impactedCellArrayList;

    /**
     * Heatmap points keep coordinates and probability as doubles, while ImpactedCell keeps every
     * value, coordinates included, as strings.
     */
    private class heatmap
    {
        private double latitude;
        private double longitude;
        private double probability;
    }

    private class ImpactedCell
    {
        private String Latitude;
        private String Longitude;

        private String antenna_horiz_bw_deg;
        private String antenna_azimuth;
        private String interf_pwr_dbm;

        private String interf_pwr_meas_bw_kHz;
    }

}
