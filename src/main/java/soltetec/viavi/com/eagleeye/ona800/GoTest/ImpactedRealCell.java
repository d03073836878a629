/*
 * Holds one position with four growable lists of integers, the list form of ImpactedCell's values.
 * Each list is filled wholesale from an int array through its setter, or one value at a time
 * through its add method. The getters hand out the live lists, so changes made through them show
 * up here. Nothing ties the four lists to the same length.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest;

import java.util.ArrayList;
import java.util.List;

public class ImpactedRealCell {
    private double latitude;
    private double longitude;
    /**
     * The lists are final and refilled in place, so a list obtained from a getter stays the one
     * this object uses.
     */
    private final List<Integer> antennaAzimuth = new ArrayList<>();
    private final List<Integer> antennaHorizBwDeg = new ArrayList<>();
    private final List<Integer> interfPwrDbm = new ArrayList<>();
    private final List<Integer> interfPwrMeasBwKHz = new ArrayList<>();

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

    public List<Integer> getAntennaAzimuth() {
        return antennaAzimuth;
    }

    /**
     * Replaces the contents; e.g. after addAntennaAzimuth(30), setAntennaAzimuth(new int[]{120,
     * 240}) leaves [120, 240].
     */
    public void setAntennaAzimuth(int[] antennaAzimuth) {
        replace(this.antennaAzimuth, antennaAzimuth);
    }

    public void addAntennaAzimuth(int antennaAzimuth) {
        this.antennaAzimuth.add(antennaAzimuth);
    }

    public List<Integer> getAntennaHorizBwDeg() {
        return antennaHorizBwDeg;
    }

    public void setAntennaHorizBwDeg(int[] antennaHorizBwDeg) {
        replace(this.antennaHorizBwDeg, antennaHorizBwDeg);
    }

    public void addAntennaHorizBwDeg(int antennaHorizBwDeg) {
        this.antennaHorizBwDeg.add(antennaHorizBwDeg);
    }

    public List<Integer> getInterfPwrDbm() {
        return interfPwrDbm;
    }

    public void setInterfPwrDbm(int[] interfPwrDbm) {
        replace(this.interfPwrDbm, interfPwrDbm);
    }

    public void addInterfPwrDbm(int interfPwrDbm) {
        this.interfPwrDbm.add(interfPwrDbm);
    }

    public List<Integer> getInterfPwrMeasBwKHz() {
        return interfPwrMeasBwKHz;
    }

    public void setInterfPwrMeasBwKHz(int[] interfPwrMeasBwKHz) {
        replace(this.interfPwrMeasBwKHz, interfPwrMeasBwKHz);
    }

    public void addInterfPwrMeasBwKHz(int interfPwrMeasBwKHz) {
        this.interfPwrMeasBwKHz.add(interfPwrMeasBwKHz);
    }

    /**
     * Clears first, so a null array throws from the loop with target already emptied; duplicate
     * values are kept.
     */
    private static void replace(List<Integer> target, int[] values) {
        target.clear();
        for (int value : values) {
            target.add(value);
        }
    }

    @Override
    public String toString() {
        return "ImpactedRealCell{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", antennaAzimuth=" + antennaAzimuth +
                ", antennaHorizBwDeg=" + antennaHorizBwDeg +
                ", interfPwrDbm=" + interfPwrDbm +
                ", interfPwrMeasBwKHz=" + interfPwrMeasBwKHz +
                '}';
    }
}
