/*
 * Mutable holder for one device's name, serial, firmware version, license string, and 5G option
 * and license collections. It is filled through setters and read back through getters. Setters
 * store the given reference as is, and getters return the stored field itself, so callers share
 * arrays and lists with this object. setDeviceLicense is the one setter that may rewrite its
 * input: a short comma list of flags is expanded into code and enable/disable pairs.
 */
package soltetec.viavi.com.eagleeye.Connect.network;

import java.util.ArrayList;

public class DeviceInfo {

    private final String TAG = "EAGLEEYE_DeviceInfo";

    private String deviceName = null;
    private String deviceSerial = null;
    private String deviceFWVersion= null;

    private String deviceLicense = null;

    /**
     * Starts as a three-slot array of nulls; setDevice5GOptions replaces it with whatever array is
     * passed, of any length.
     */
    private String[] device5G_Options = new String[3];
    private ArrayList<String> device5G_Option = new ArrayList<>();
    private ArrayList<String> device5G_License = new ArrayList<>();

    private String device5G_6GOption = null;
    private String device5G_40GOption = null;
    private String device5G_18GOption = null;

    // Constructor
    public DeviceInfo(){

    }

    // device Name
    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String mdeviceName) {

        deviceName = mdeviceName;
    }


    //device Serial
    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String mdeviceSerial) {

        deviceSerial = mdeviceSerial;
    }


    //device Firmware Version
    public String getDeviceFWVersion() {

        return deviceFWVersion;
    }

    public void setDeviceFWVersion(String mdeviceFWVersion) {

        deviceFWVersion = mdeviceFWVersion;
    }

    public void setDevice5GOption(ArrayList<String> RF_options) {
        device5G_Option = RF_options;
    }

    public ArrayList<String> getDevice5GOption() {
        return device5G_Option;
    }


    public void setDevice5GLicenses(ArrayList<String> SW_options) {
        // Clearing before reassigning empties the old list for anyone still holding it; if the
        // same list is passed back in, it ends up empty.
        device5G_License.clear();
        device5G_License = SW_options;
    }

    public ArrayList<String> getDevice5GLicense() {
        return device5G_License;
    }

    public int get5GLicenseLength() {
        return device5G_License.size();
    }

    public void clearDevice5GLicenses() {
        device5G_License.clear();
    }

    public void setDevice5GOptions(String[] SW_options) {

        device5G_Options = SW_options ;
    }

    public String[] getDevice5GOptions() {

        return device5G_Options;
    }

    public void setDevice6GOption(String SW_option) {
        device5G_6GOption = SW_option;
    }

    public String setDevice6GOption() {
        return device5G_6GOption;
    }

    public void setDevice40GOption(String SW_option) {
        device5G_40GOption = SW_option;
    }

    public String setDevice40GOption() {
        return device5G_40GOption;
    }

    public void setDevice18GOption(String SW_option) {
        device5G_18GOption = SW_option;
    }

    public String setDevice18GOption() {
        return device5G_18GOption;
    }

    public String getDeviceLicense() {
        return deviceLicense;
    }

    public void setDeviceLicense(String mdeviceLicense) {
        deviceLicense = mdeviceLicense;
        // Only strings shorter than 20 characters are treated as the compact flag form and
        // converted; a null argument throws here.
        if(mdeviceLicense.length() < 20) convertLicMsg();
    }

    private void convertLicMsg()
    {
        // Needs at least five comma-separated fields, otherwise the loop below throws
        // ArrayIndexOutOfBoundsException; fields beyond the fifth are dropped.
        String[] licensename = deviceLicense.split("[,]");

        for (int i=0 ; i<5; i++) {
            if (licensename[i].equals("1")) {
                licensename[i] = "enable";
            } else {
                licensename[i] = "disable";
            }
        }

        // Example: "1,0,1,1,0" becomes "10,enable,11,disable,16,enable,180,enable,181,disable".
        deviceLicense = "10,"+licensename[0]+","+"11,"+licensename[1]+","+"16,"+licensename[2]+","+"180,"+licensename[3]+","+"181,"+licensename[4];

    }

}
