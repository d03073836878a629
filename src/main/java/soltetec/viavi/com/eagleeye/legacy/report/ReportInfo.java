/*
 * Mutable holder for one report's form fields as strings, plus two picture lists, image and
 * imagename. Setters replace whole fields or whole lists. The list getters return the held lists
 * themselves, so a caller adding to a returned list changes this object.
 */
package soltetec.viavi.com.eagleeye.legacy.report;

import java.util.ArrayList;

/**
 * What CreateReportActivity collects from its form for one PDF report: the texts typed in and
 * the paths and names of the pictures to put in it.
 */
public class ReportInfo {
    private String title, date, engineerName, siteInfo, address, location, frequency, remark;
    /**
     * Both lists start empty, so callers can add pictures without first calling a setter.
     */
    private ArrayList<String> image = new ArrayList<String>();
    private ArrayList<String> imagename = new ArrayList<String>();

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getEngineerName() { return engineerName; }
    public void setEngineerName(String engineerName) { this.engineerName = engineerName; }
    public String getSiteInfo() { return siteInfo; }
    public void setSiteInfo(String siteInfo) { this.siteInfo = siteInfo; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getFrequency() { return frequency; }
    public void setFrequency(String frequency) { this.frequency = frequency; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public ArrayList<String> getImage() { return image; }
    public void setImage(ArrayList<String> image) { this.image = image; }
    public ArrayList<String> getImagename() { return imagename; }
    public void setImagename(ArrayList<String> imagename) { this.imagename = imagename; }
}
