package soltetec.viavi.com.eagleeye.ona800.GoTest;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The search point a SpectrumNet report was started from.
 */
class StartingPoint {

    /**
     * JSON keys differ from the field names; both stay 0.0 when absent.
     */
    @JsonProperty("latitude")
    public double startingLatitude;

    @JsonProperty("longitude")
    public double startingLongitude;
}
