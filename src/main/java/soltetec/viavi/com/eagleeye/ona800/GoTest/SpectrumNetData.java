/*
 * Holds one SpectrumNet report as Jackson deserializes it: the event name, the uplink channel
 * centre and bandwidth, the frequency range, the starting point, the impacted cells and the
 * heatmap. Each private field and its getter carry the same property name, so Jackson treats them
 * as one property. Because there are no setters, Jackson fills the field directly. A property
 * absent from the JSON keeps its initial value: 0, an empty string or an empty list.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A SpectrumNet JSON report, read back for display.
 * <p>
 * Unknown properties in the report are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpectrumNetData {

    @JsonProperty("interference_event_name")
    private String interferenceEventName = "";

    @JsonProperty("ul_channel_center_freq_MHz")
    private int ulChannelCenterFreqMHz = 0;

    @JsonProperty("ul_channel_bw_MHz")
    private int ulChannelBwMHz = 0;

    @JsonProperty("lowest_frequency_kHz")
    private int lowestFrequencyKHz = 0;

    @JsonProperty("highest_frequency_kHz")
    private int highestFrequencyKHz = 0;

    @JsonProperty("interference_bandwidth_kHz")
    private int interferenceBandwidthKHz = 0;

    @JsonProperty("starting_search_point")
    public StartingPoint spoint = new StartingPoint();

    @JsonProperty("impacted_cells_list")
    public java.util.ArrayList<ImpactedCell> cellList = new java.util.ArrayList<>();

    /**
     * Each entry is a numeric array. MapsSpectrumNet paints only entries with at least three
     * values whose third value exceeds its threshold.
     */
    @JsonProperty("heatmap")
    public java.util.ArrayList<double[]> heatmap = new java.util.ArrayList<>();

    @JsonProperty("interference_event_name")
    public String getInterferenceEventName() {
        return interferenceEventName;
    }

    @JsonProperty("ul_channel_center_freq_MHz")
    public int getUlChannelCenterFreqMHz() {
        return ulChannelCenterFreqMHz;
    }

    @JsonProperty("ul_channel_bw_MHz")
    public int getUlChannelBwMHz() {
        return ulChannelBwMHz;
    }

    @JsonProperty("lowest_frequency_kHz")
    public int getLowestFrequencyKHz() {
        return lowestFrequencyKHz;
    }

    @JsonProperty("highest_frequency_kHz")
    public int getHighestFrequencyKHz() {
        return highestFrequencyKHz;
    }

    @JsonProperty("interference_bandwidth_kHz")
    public int getInterferenceBandwidthKHz() {
        return interferenceBandwidthKHz;
    }
}
