/*
 * Holds one device's identity and license data: name, serial, firmware version, a license string,
 * and 5G option arrays and lists. Most setters just store the given value, while setDeviceLicense
 * also rewrites short license strings into labelled enable/disable pairs. The 6G, 40G and 18G
 * values are read back through no-argument overloads named setDevice6GOption, setDevice40GOption
 * and setDevice18GOption.
 */
package soltetec.viavi.com.eagleeye.legacy.Connect.network;

import java.util.ArrayList;

public class DeviceInfo {

    private final String TAG = "EAGLEEYE_DeviceInfo";

    private String deviceName = null;
    private String deviceSerial= null;
    private String deviceFWVersion = null;
    private String deviceLicense = null;

    // 5G extra
    private String[] device5G_Options = new String[3];
    /**
     * Both lists start empty, not null, so their getters and get5GLicenseLength work before any
     * setter runs.
     */
    private ArrayList<String> device5G_Option = new ArrayList<String>();
    private ArrayList<String> device5G_License = new ArrayList<String>();

    private String device5G_6GOption = null;
    private String device5G_40GOption = null;
    private String device5G_18GOption = null;

    public DeviceInfo() {
    }

    public String getDeviceName(){
        return deviceName;
    }

    public void setDeviceName(String name){
        deviceName = name;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String serial) {
        deviceSerial= serial;
    }

    public String getDeviceFWVersion() {
        return deviceFWVersion;
    }

    public void setDeviceFWVersion(String version) {
        deviceFWVersion = version;
    }

    public void setDevice5GOption(ArrayList<String> option) { device5G_Option = option; }
    public ArrayList<String> getDevice5GOption() { return device5G_Option; }

    public void setDevice5GLicenses(ArrayList<String> option) {
        // The old list object is emptied before the new one is stored by reference, so a list
        // obtained earlier from getDevice5GLicense becomes empty.
        device5G_License.clear();
        device5G_License = option;
    }
    public ArrayList<String> getDevice5GLicense() { return device5G_License; }

    public int get5GLicenseLength() {
        return device5G_License.size();
    }

    public void clearDevice5GLicenses() { device5G_License.clear(); }

    public void setDevice5GOptions(String[] s) { device5G_Options = s; }
    public String[] getDevice5GOptions() { return device5G_Options; }

    public void setDevice6GOption(String s) { device5G_6GOption = s; }
    public String setDevice6GOption() { return device5G_6GOption; }

    public void setDevice40GOption(String s) { device5G_40GOption = s; }
    public String setDevice40GOption() { return device5G_40GOption; }

    public void setDevice18GOption(String s) { device5G_18GOption = s; }
    public String setDevice18GOption() { return device5G_18GOption; }

    public String getDeviceLicense() {
        return deviceLicense;
    }

    public void setDeviceLicense(String license) {
        deviceLicense = license;
        // Only strings under 20 characters are converted; longer ones are kept as given, and a
        // null license throws here.
        if(deviceLicense.length()<20)
            convertLicMsg();

    }

    private void convertLicMsg() {
        // Needs at least five comma-separated fields; a field becomes enable only if it is exactly
        // "1", so "1,0,1,1,0" becomes "10,enable,11,disable,16,enable,180,enable,181,disable".
        String[] ls = deviceLicense.split("[,]");
        for(int i=0; i<5; i++)
            if(ls[i].equals("1")) {
                ls[i] = "enable";
            } else {
                ls[i] = "disable";
            }
        deviceLicense = "10," + ls[0] + ",11," + ls[1]
                + ",16," + ls[2] + ",180," + ls[3] + ",181," + ls[4];
    }
}
