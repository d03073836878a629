/*
 * Holds one impacted cell record that Jackson binds from JSON: a position plus four integer
 * antenna and interference values, with plain getters and setters.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ImpactedCell {
    @JsonProperty("latitude")
    private double latitude;
    @JsonProperty("longitude")
    private double longitude;
    @JsonProperty("antenna_azimuth")
    private int antennaAzimuth;
    @JsonProperty("antenna_horiz_bw_deg")
    private int antennaHorizBwDeg;
    @JsonProperty("interf_pwr_dbm")
    private int interfPwrDbm;
    @JsonProperty("interf_pwr_meas_bw_kHz")
    private int interfPwrMeasBwKHz;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getAntennaAzimuth() {
        return antennaAzimuth;
    }

    public void setAntennaAzimuth(int antennaAzimuth) {
        this.antennaAzimuth = antennaAzimuth;
    }

    public int getAntennaHorizBwDeg() {
        return antennaHorizBwDeg;
    }

    public void setAntennaHorizBwDeg(int antennaHorizBwDeg) {
        this.antennaHorizBwDeg = antennaHorizBwDeg;
    }

    public int getInterfPwrDbm() {
        return interfPwrDbm;
    }

    public void setInterfPwrDbm(int interfPwrDbm) {
        this.interfPwrDbm = interfPwrDbm;
    }

    public int getInterfPwrMeasBwKHz() {
        return interfPwrMeasBwKHz;
    }

    public void setInterfPwrMeasBwKHz(int interfPwrMeasBwKHz) {
        this.interfPwrMeasBwKHz = interfPwrMeasBwKHz;
    }

    @Override
    public String toString() {
        return "ImpactedCell{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", antennaAzimuth=" + antennaAzimuth +
                ", antennaHorizBwDeg=" + antennaHorizBwDeg +
                ", interfPwrDbm=" + interfPwrDbm +
                ", interfPwrMeasBwKHz=" + interfPwrMeasBwKHz +
                '}';
    }
}
