package soltetec.viavi.com.eagleeye.legacy.History;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Field layout of the JSON reply for the user's input values. Every value is a string except the
 * starting point and the heatmap numbers.
 */
public class SpectrumEffectConfig {
    //장비로 부터 사용자 입력 값을 json으로 요청했을 때 회신해야하는 json포맷.
    private String TAG = "SpectrumEffectConfig";

    //1. interference event name
    private String interference_event_name;

    //2. highest frequency
    private String highest_frequency;

    //3. lowest frequency
    private String lowest_frequency;

    //4. ul channel bandwidth
    private String ul_channel_bw;

    //5. ul channel frequency
    private String ul_channel_center_freq;

    //6. starting search point
    private LatLng starting_search_point;

    //7. interference bandwidth
    private String interference_bandwidth;

    private ArrayList<ImpactedCell> impactedCellArrayList;

    private ArrayList<heatmap> heatmapList;

    private String error;

    /**
     * Non-static inner class, so an instance can only be made through an enclosing
     * SpectrumEffectConfig.
     */
    private class ImpactedCell {
        private String antenna_azimuth;
        private String antenna_horiz_bw_deg;
        private String Latitude;
        private String Longitude;
        private String interf_pwr_dbm;
        private String interf_pwr_meas_bw_kHz;
    }

    private class heatmap {
        private double latitude;
        private double longitude;
        private double probability;
    }
}
