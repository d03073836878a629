/*
 * Plain holder for one weighted location. Latitude and longitude are package-visible fields as
 * well as having accessors, while weight is reachable only through getWeight and setWeight.
 */
package soltetec.viavi.com.eagleeye.legacy.History;

/**
 * One weighted point of a hunt: where a measurement (or a grid cell centre) lies and its weight,
 * the received power in dBm or a weight derived from it.
 */
public class vertex {
    double latitude;
    double longitude;
    private double weight;

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public double getWeight() { return weight; }
    public void setWeight(double weight) { this.weight = weight; }
}
