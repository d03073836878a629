/*
 * Holds one cell site as four strings. Nothing is converted or checked here.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest;

/**
 * One cell site as read from a cell-site CSV or a saved result: its id, position in decimal
 * degrees and antenna azimuth in degrees, kept as the text they were read as.
 */
public class CellSiteData {
    private String ID;
    /**
     * Values stay text, so a malformed number fails only where a caller parses it.
     */
    private String Latitude;
    private String Longitude;
    private String Azimuth;

    public String getID() { return ID; }
    public void setID(String ID) { this.ID = ID; }
    public String getLatitude() { return Latitude; }
    public void setLatitude(String latitude) { Latitude = latitude; }
    public String getLongitude() { return Longitude; }
    public void setLongitude(String longitude) { Longitude = longitude; }
    public String getAzimuth() { return Azimuth; }
    public void setAzimuth(String azimuth) { Azimuth = azimuth; }
}
