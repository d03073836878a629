/*
 * Holds the name, serial, firmware version and licence data of one device; the licence is
 * normalised when it is set, and the 5G licence list is shared by reference with callers.
 */
package soltetec.viavi.com.eagleeye.ona800.Connect.network;

import java.util.ArrayList;

public class DeviceInfo {
    private static final String TAG = "eagleeye.ona800.Connect.network.DeviceInfo";

    private String deviceName = null;
    private String deviceSerial = null;
    private String deviceFWVersion = null;
    private String deviceLicense = null;
    private ArrayList<String> device5GLicenses =  new ArrayList<String>();


    public String getDeviceName() {
        return deviceName;
    }
    public void setDeviceName(String name) {
        deviceName = name;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String serial) {
        deviceSerial = serial;
    }

    public String getDeviceFWVersion() {
        return deviceFWVersion;
    }

    public void setDeviceFWVersion(String fwversion) {
        deviceFWVersion = fwversion;
    }

    public ArrayList<String> getDevice5GLicense() {
        return device5GLicenses;
    }

    /**
     * Stores the caller's list itself, not a copy, so clearDevice5GLicenses then empties that same
     * list.
     */
    public void setDevice5GLicenses(ArrayList<String> license) {
        device5GLicenses = license;
    }

    public void clearDevice5GLicenses() {
        device5GLicenses.clear();
    }

    public String getDeviceLicense() {
        return deviceLicense;
    }

    public void setDeviceLicense(String license) {
        deviceLicense = license;

        // Only short strings are converted, so a licence already in the expanded form passes
        // through unchanged; the licence must not be null.
        if(deviceLicense.length()<20)
        {
            convertLicenseMessage();
        }
    }

    private void convertLicenseMessage() {
        String[] lic = deviceLicense.split("[,]");
        // Needs at least five comma-separated fields; "1" becomes "enable" and anything else
        // "disable", so "1,0,1,1,0" becomes
        // "10,enable,11,disable,16,enable,180,enable,181,disable".
        for(int i=0;i<5;i++){
            lic[i] = lic[i].equals("1")?"enable":"disable";
        }
        deviceLicense = "10,"+lic[0] + ",11,"+lic[1] +",16,"+lic[2]+",180,"+lic[3]+",181,"+lic[4];
    }
}
