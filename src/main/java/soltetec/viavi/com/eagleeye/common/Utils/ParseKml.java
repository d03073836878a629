/*
 * Builds map reports from a list of Tracelog measurement points and saves them in the
 * EagleeyeUtils.PATH_EAGLE_SAVE directory. The two KML entry points each build a dom4j tree: a
 * Document holding a Folder of Placemarks with HTML description tables, point styles and a
 * trackline. They then hand the tree to writeKmlDocument, which pretty-prints it as UTF-8. The
 * HTML entry point instead builds a Google Maps JavaScript page in the shared StringBuilder and
 * saves it through saveHtmlToFile. Marker colours come from the ColorBar created in the
 * constructor, scaled by the excellent and poor level strings. Frequency labels come from
 * convertToStringRepresentation, which picks a GHz, MHz, kHz or Hz unit.
 */
package soltetec.viavi.com.eagleeye.common.Utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import soltetec.viavi.com.eagleeye.common.GoTest.ColorBar;
import soltetec.viavi.com.eagleeye.common.GoTest.Tracelog;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class ParseKml
{
    private static final String TAG = "eagleeye.common.Utils.ParseKml";
    /**
     * Clearance split point: a level strictly above this gets style msn_dot_0, and a level of
     * exactly -50 or lower gets msn_dot_1.
     */
    private static final double ALARM_LEVEL_DBM = -50d;
    /**
     * Third value of every trackline vertex; addTrackline sets altitudeMode to absolute, so KML
     * viewers read it as metres above sea level.
     */
    private static final int TRACKLINE_ALTITUDE_M = 30;
    private static final String PADDLE_ICON_URL   = "https://maps.google.com/mapfiles/kml/paddle/wht-blank.png";
    private static final String MARKER_ICON_URL   = "http://maps.google.com/mapfiles/kml/shapes/square.png";
    /**
     * Number of parts the excellent-to-poor span is cut into. With inclusive loop bounds, a span
     * that divides evenly yields eleven shared styles, msn_dot_0 to msn_dot_10.
     */
    private static final int COLOUR_SCALE_DIVISIONS = 10;
    /**
     * Kept as int; one billion still fits below Integer.MAX_VALUE. format picks its fraction-digit
     * count by comparing the scale factor for equality with these constants, so callers must pass
     * exactly one of them.
     */
    private static final int HZ_PER_GHZ = (1000 * 1000 * 1000);
    private static final int HZ_PER_MHZ = (1000 * 1000);
    private static final int HZ_PER_KHZ = (1000);

    /**
     * Cleared at the start of each hunting run and then filled with one "#FF" colour string per
     * shared style. The entries follow msn_dot_N order, so entry N is the colour of msn_dot_N.
     */
    private final ArrayList<String> colorList = new ArrayList<String>();
    /**
     * Base name for every report. Clearance KML adds ".kml", hunting KML adds "_1.kml" and the
     * HTML page adds "_1.html".
     */
    private final String mFileName;
    /**
     * mPoor and mExcellent are level strings parsed as numbers on demand. getColorString treats an
     * empty value as "no scale", while setResultsHtml_clearance parses them without that check.
     */
    private final String mPoor;
    private final String mExcellent;
    private final ColorBar cb;

    /**
     * Replaced by a new builder on each setResultsHtml_clearance call, so a page never carries
     * text from an earlier call.
     */
    private StringBuilder builder;
    /**
     * Stores the report name and thresholds, and builds the ColorBar from the Android context
     * before any report is written.
     */
    public ParseKml(Context context, String kmlFileName, String poor, String excellent)
    {
        mFileName = kmlFileName;
        mPoor = poor;
        mExcellent = excellent;
        cb = new ColorBar(context);

        // Ensure the report output directory exists so the KML writer will find it.
        File outputDirectory = new File(EagleeyeUtils.PATH_EAGLE_SAVE);

        // Short-circuit: mkdirs runs only when the directory is missing. A failure is only logged,
        // so later KML writes return false and the HTML save only logs an error.
        if ((!outputDirectory.exists()) && (!outputDirectory.mkdirs()))
        {
            Log.e(TAG, "Could not create the report directory " + outputDirectory.getAbsolutePath());
        }
    }

    /**
     * Writes one Placemark per point and gives it one of two fixed styles by level. It then adds
     * the trackline and both shared styles and saves the tree. The result is true only when
     * writeKmlDocument finished writing.
     */
    public boolean setResultsKml_clearance(List<Tracelog> traceData, int type, String poor, String excellent)
    {
        String LogFileName;
        String SNIPPET = "";

        LogFileName = mFileName;

        String DocName = LogFileName;
        Log.d(TAG, "kml filename = " + LogFileName);

        // The namespaces are added as plain attributes on the root element, so the written root
        // tag carries all four declarations.
        Element root = DocumentHelper.createElement("kml");
        Document Kmldoc = DocumentHelper.createDocument(root);

        root.addAttribute("xmlns", "http://www.opengis.net/kml/2.2")
                .addAttribute("xmlns:gx", "http://www.google.com/kml/ext/2.2")
                .addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance")
                .addAttribute("xsi:schemaLocation", "http://www.opengis.net/kml/2.2 http://schemas.opengis.net/kml/2.2.0/ogckml22.xsd http://www.google.com/kml/ext/2.2 http://code.google.com/apis/kml/schema/kml22gx.xsd");

        Element eleDocument = root.addElement("Document");
        eleDocument.addElement("name").addText(DocName);
        eleDocument.addElement("Snippet").addText(SNIPPET);
        Element folder0 = eleDocument.addElement("Folder").addAttribute("id", "FeatureLayer0");
        folder0.addElement("name").addText("History");
        folder0.addElement("Snippet").addText("Spectrum Clearing result");

        // Placemark ids follow the 0-based list position j, which also appears in the name " index
        // = j".
        for (int j = 0; j < traceData.size(); j++)
        {
            String centerFrequency;
            String markerLevel;
            Element Placemark;
            String timeStamp;
            String location;
            String placemarkName;
            double temp;

            centerFrequency = ParseKml.convertToStringRepresentation(traceData.get(j).getFrequency(),true);
            temp = traceData.get(j).getmMaxTraceData();
            // Keeps four decimals: -47.123456 becomes -471234.56, rounds to -471235, and prints as
            // "-47.1235 dBm".
            temp = (double) Math.round(temp * 10000);
            markerLevel = temp/10000 + " dBm";
            timeStamp = traceData.get(j).getTimestamp();
            // The balloon text shows latitude first, while the Point coordinates further down use
            // KML's longitude,latitude order.
            location = traceData.get(j).getLatitude() + " , " + traceData.get(j).getLongitude();

            placemarkName = " index = " + j;

            String desc = "<table cellspace=1 cellpadding=1>" +
                    "<tr><td>Frequency:</td><td>" + centerFrequency +
                    "</td></tr>" + "<tr><td>Level:</td><td>" + markerLevel +
                    "</td></tr>" + "<tr><td>Time:</td><td>" + timeStamp +
                    "</td></tr>" + "<tr><td>Coordinate:</td><td>" + location +
                    "</td></tr>" + "</table>";

            // A style block is put in front of the table so the balloon draws cell borders.
            // addText stores the whole string as element text, so the XML writer escapes the
            // markup, and a KML viewer turns it back into HTML.
            desc = "<style>" + "\n" +
                    "  table {" + "\n" +
                    "    border-collapse: collapse;" + "\n" +
                    "  }" + "\n" +
                    "  th, td {" + "\n" +
                    "    border: 1px solid orange;" + "\n" +
                    "    padding: 10px;" + "\n" +
                    "    text-align: left;" + "\n" +
                    "  }" + "\n" +
                    "</style>" + desc;

            Placemark = folder0.addElement("Placemark");
            Placemark.addAttribute("id", String.valueOf(j));
            Placemark.addElement("name").addText(placemarkName);
            Placemark.addElement("Snippet").addText(SNIPPET);
            Placemark.addElement("description").addText(desc);

            String styleID;

            // Example: -45.2 is above -50, so the point gets msn_dot_0; -50.0 and -63.1 get
            // msn_dot_1.
            if (traceData.get(j).getmMaxTraceData() > ALARM_LEVEL_DBM)
            {
                styleID = "#msn_dot_0";
            }
            else
            {
                styleID = "#msn_dot_1";
            }

            Placemark.addElement("styleUrl").addText(styleID);
            // KML coordinates are longitude first, then latitude, with no altitude, so the point
            // uses the viewer's default altitude handling.
            Placemark.addElement("Point").addElement("coordinates").addText(traceData.get(j).getLongitude()+","+traceData.get(j).getLatitude());
            Log.d(TAG, "kml coordinate long = " + traceData.get(j).getLongitude() + " / lat = " + traceData.get(j).getLatitude());
        }

        // The trackline refers to #msn_dot_0 by id. KML resolves style references anywhere in the
        // Document, so defining the styles afterwards still works.
        addTrackline(eleDocument, traceData);

        //style
        addPointStyle(eleDocument, "msn_dot_0", "ff00ff70");
        // These two ids must match the "#msn_dot_0" and "#msn_dot_1" URLs given to the placemarks
        // above.
        addPointStyle(eleDocument, "msn_dot_1", "ff0033ff");

        //write xml data
        String filename = DocName + ".kml";
        return writeKmlDocument(Kmldoc, filename);
    }
    /**
     * Adds one shared Style with the square marker icon tinted by the given KML colour string. The
     * label scale is set to zero so only the icon shows. The PolyStyle and LineStyle values are
     * fixed and apply to any geometry that uses this id, such as the trackline.
     */
    private void addPointStyle(Element root, String id, String colourAbgr)
    {
        Element line00 = root.addElement("Style");
        line00.addAttribute("id", id);
        Element st01 = line00.addElement("IconStyle");
        st01.addElement("Icon").addElement("href").addText(MARKER_ICON_URL);
        st01.addElement("scale").addText("0.8");
        st01.addElement("color").addText(colourAbgr);

        Element st02 = line00.addElement("LabelStyle");
        st02.addElement("color").addText("00000000");
        st02.addElement("scale").addText("0.000000");
        Element st03 = line00.addElement("PolyStyle");
        st03.addElement("color").addText("5f00ff00");
        st03.addElement("outline").addText("1");
        Element st04 = line00.addElement("LineStyle");
        st04.addElement("color").addText("7f00ffff");
        st04.addElement("width").addText("4");
    }
    /**
     * Pretty-prints the tree as UTF-8 into the save directory. It returns true only when
     * XMLWriter.write finished without an exception; close problems are logged and do not change
     * the result.
     */
    private boolean writeKmlDocument(Document Kmldoc, String filename)
    {
        boolean result;
        XMLWriter writer = null;
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("utf-8");

        File kmlFile = new File(EagleeyeUtils.PATH_EAGLE_SAVE, filename);

        try
        {
            // FileOutputStream creates the file or truncates an existing one, so each run replaces
            // the previous report of the same name.
            writer = new XMLWriter(new FileOutputStream(kmlFile), format);
            writer.write(Kmldoc);
            result = true;

        }
        catch (FileNotFoundException e)
        {
            // FileNotFoundException and UnsupportedEncodingException are subclasses of
            // IOException. Java requires them to be caught before the IOException handler, which
            // takes every other write failure.
            result = false;
            Log.e(TAG, "Could not open " + kmlFile.getAbsolutePath(), e);
        }
        catch (UnsupportedEncodingException e)
        {
            result = false;
            Log.e(TAG, "Could not open " + kmlFile.getAbsolutePath(), e);
        }
        catch (IOException e)
        {
            result = false;
            Log.e(TAG, "Could not write " + kmlFile.getAbsolutePath(), e);
        }
        finally
        {
            // writer stays null when opening the stream failed, so there is nothing to close.
            // Otherwise close releases the underlying file stream.
            if (null != writer)
            {
                try
                {
                    writer.close();
                }
                catch (IOException e)
                {
                    Log.e(TAG, "Could not close " + kmlFile.getAbsolutePath(), e);
                }
            }
        }

        return (result);
    }
    /**
     * Uses the constructor's excellent and poor strings as the colour scale. poor and max still
     * feed the fallback range used when those strings do not parse.
     */
    public boolean setResultsKml_hunting(List<Tracelog> routeList, String poor, String max)
    {
        return setResultsKml_hunting_new(routeList, poor, max, mExcellent, mPoor);
    }
    /**
     * Same report as setResultsKml_hunting, coloured by the excellent and poor levels given here
     * instead of those given to the constructor.
     */
    public boolean setResultsKml_hunting_new(List<Tracelog> routeList, String poor, String max, String excellentLevel, String poorLevel)
    {
        String LogFileName;
        String SNIPPET = "";
        // Reset here so colorList holds exactly the styles from this run and none from an earlier
        // one.
        colorList.clear();

        LogFileName = mFileName;

        String DocName = LogFileName;
        Log.d(TAG, "kml filename = " + LogFileName);

        Element root = DocumentHelper.createElement("kml");

        Document Kmldoc = DocumentHelper.createDocument(root);

        root.addAttribute("xmlns", "http://www.opengis.net/kml/2.2")
                .addAttribute("xmlns:gx", "http://www.google.com/kml/ext/2.2")
                .addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance")
                .addAttribute("xsi:schemaLocation", "http://www.opengis.net/kml/2.2 http://schemas.opengis.net/kml/2.2.0/ogckml22.xsd http://www.google.com/kml/ext/2.2 http://code.google.com/apis/kml/schema/kml22gx.xsd");

        //folder
        Element eleDocument = root.addElement("Document");
        eleDocument.addElement("name").addText(DocName);
        eleDocument.addElement("Snippet").addText(SNIPPET);
        Element lookAt = eleDocument.addElement("LookAt");
        // The camera starts over the first point, so routeList must hold at least one entry or
        // get(0) throws IndexOutOfBoundsException. The altitude, heading, tilt and range are fixed
        // values.
        lookAt.addElement("longitude").addText(String.valueOf(routeList.get(0).getLongitude()));
        lookAt.addElement("latitude").addText(String.valueOf(routeList.get(0).getLatitude()));
        lookAt.addElement("altitude").addText("10000");
        lookAt.addElement("heading").addText("-0.23");
        lookAt.addElement("tilt").addText("57.81");
        lookAt.addElement("range").addText("550.5");
        Element folder0 = eleDocument.addElement("Folder").addAttribute("id", "FeatureLayer0");
        folder0.addElement("name").addText("History");
        folder0.addElement("Snippet").addText("Interference Hunting result");

        // make styles depend on min max level

        int poorValue = (int) Double.parseDouble(poor);
        // poor and max are parsed outside the try below, so a non-numeric value in either is
        // thrown to the caller. The sign of max is flipped before it widens the fallback range.
        int maxValue = (int) Double.parseDouble(max);
        maxValue *= -1;

        int excelentValue;
        int poorRange;


        // The integer scale limits come from the excellent and poor level strings, cut to int.
        // Only if either fails to parse does the range fall back to poor and max.
        try
        {
            double excTemp = Double.parseDouble(excellentLevel);
            excelentValue = (int) excTemp;

            excTemp = Double.parseDouble(poorLevel);
            poorRange = (int) excTemp;
        }
        catch (NumberFormatException ex)
        {
            // Fallback example: poor "-40", max "-5" gives maxValue 5, so excelentValue is -40 and
            // poorRange is -40 - 50 = -90.
            excelentValue = poorValue;
            poorRange = (poorValue - (maxValue * COLOUR_SCALE_DIVISIONS));
        }

        // Integer division truncates toward zero. Excellent -30 with poor -90 gives -60/10 = -6,
        // and with poor -95 gives -65/10 = -6 as well.
        int step = (poorRange - excelentValue) / COLOUR_SCALE_DIVISIONS;
        int kmlNum = 0;

        // A span smaller than ten, such as -50 to -55, divides to 0. Forcing -1 makes the loop
        // advance one unit per pass, so -50 down to -55 gives six styles.
        if (step == 0)
        {
            Log.w(TAG, "Colour scale collapsed: excellent " + excelentValue + " equals poor " + poorRange + "; using a single step");
            step = -1;
        }

        // The loop runs only while poor lies at or below excellent; if poor is higher, the first
        // test fails and no shared styles are added. Example: -30 down to -90 in steps of -6
        // visits -30, -36 … -90 and adds msn_dot_0 to msn_dot_10.
        for (int index = excelentValue; index >= poorRange; index += step)
        {
            Element e1 = eleDocument.addElement("Style");
            e1.addAttribute("id", "msn_dot_" + kmlNum);

            String kmlColor;
            // The colour is taken from the constructor's thresholds inside getColorString, not
            // from the excellentLevel and poorLevel given to this method. The int level is widened
            // to float.
            String rtn = getColorString(index);
            kmlColor = rtn;
            colorList.add(kmlColor);
            kmlNum++;

            Log.d(TAG, "set kmlcolor value = " + index + " / color = " + kmlColor + " / " + excelentValue + " / " + poorRange + " / " + step);

            Element st001 = e1.addElement("IconStyle");
            st001.addElement("Icon").addElement("href").addText(PADDLE_ICON_URL);
            st001.addElement("scale").addText("0.8");
            st001.addElement("color").addText(kmlColor);

            Element st002 = e1.addElement("LabelStyle");
            st002.addElement("color").addText("00000000");
            st002.addElement("scale").addText("0.000000");
            Element st003 = e1.addElement("PolyStyle");
            st003.addElement("color").addText("5f00ff00");
            st003.addElement("outline").addText("1");
            Element st004 = e1.addElement("LineStyle");
            st004.addElement("color").addText("7f00ffff");
            st004.addElement("width").addText("4");
        }

        for (int j = 0; j < routeList.size(); j++)
        {
            String centerFrequency;
            String markerLevel;
            double temp;
            Element Placemark;
            String timeStamp;
            String location;
            centerFrequency = ParseKml.convertToStringRepresentation(routeList.get(j).getFrequency(),true);

            temp = routeList.get(j).getmMaxTraceData();
            temp = (double) Math.round(temp * 10000);
            markerLevel = temp/10000 + " dBm";
            timeStamp = routeList.get(j).getTimestamp();
            // String.format without a Locale follows the device's default, so the decimal
            // separator in this text may be a comma. The coordinates element below uses Double's
            // own formatting.
            location = String.format("%.7f", routeList.get(j).getLatitude()) + " , " + String.format("%.7f", routeList.get(j).getLongitude());

            String desc = "<table cellspacing=1><tr><td>" +
                    "Index:" +
                    "</td><td>" +
                    j +
                    "</td></tr>" +
                    "<tr><td>" +
                    "Frequency:" +
                    "</td><td>" +
                    centerFrequency +
                    "</td></tr>" +
                    "<tr><td>" +
                    "Level:</td><td>" +
                    markerLevel +
                    "</td></tr>" +
                    "<tr><td>" +
                    "Time:</td><td>" +
                    timeStamp +
                    "</td></tr>" +
                    "<tr><td>" +
                    "Coordinate:</td><td>" +
                    location +
                    "</td></tr>" +
                    "</table>";

            desc = "<style>" + "\n" +
                    "  table {" + "\n" +
                    "    border-collapse: collapse;" + "\n" +
                    "  }" + "\n" +
                    "  th, td {" + "\n" +
                    "    border: 1px solid orange;" + "\n" +
                    "    padding: 10px;" + "\n" +
                    "    text-align: left;" + "\n" +
                    "  }" + "\n" +
                    "</style>" + desc;

            Placemark = folder0.addElement("Placemark");
            Placemark.addAttribute("id", String.valueOf(j));
            // Hunting placemarks have no name element; the 0-based index appears only in the
            // Snippet and in the table's Index row.
            Placemark.addElement("Snippet").addText(" index = " + String.valueOf(j));
            Placemark.addElement("description").addText(desc);

            double excTemp;
            double steppoor;
            // The level strings are parsed again for each point. On failure the integer limits
            // chosen above, including their fallback, are used instead.
            try
            {
                excTemp = Double.parseDouble(excellentLevel);
                steppoor = Double.parseDouble(poorLevel);
            }
            catch (NumberFormatException ex)
            {
                excTemp = excelentValue;
                steppoor = poorRange;
            }
            // Example: excellent -30 and poor -90 give (-30 - -90)/10 = 6.0 level units per colour
            // step.
            double samplestep = (excTemp - steppoor) / COLOUR_SCALE_DIVISIONS;

            // Each placemark carries its own inline Style and no styleUrl, so its icon colour
            // comes from ColorBar and not from the shared msn_dot_N styles.
            Element s0 = Placemark.addElement("Style");
            Element s01 = s0.addElement("IconStyle");
            s01.addElement("Icon").addElement("href").addText(PADDLE_ICON_URL);
            s01.addElement("scale").addText("0.8");

            // The colour depends on the point's level, the excellent level and the step size
            // computed just above.
            s01.addElement("color").addText(cb.getColorcodeKml(routeList.get(j).getmMaxTraceData(), excTemp, samplestep));

            Placemark.addElement("Point").addElement("coordinates").addText(routeList.get(j).getLongitude()+","+routeList.get(j).getLatitude());
            Log.d(TAG, "kml coordinate long = " + routeList.get(j).getLongitude() + " / lat = " + routeList.get(j).getLatitude());
        }

        // The trackline's #msn_dot_0 reference finds a style only when the style loop above ran at
        // least once.
        addTrackline(eleDocument, routeList);

        // The "_1" suffix keeps this output apart from the clearance KML, which uses the bare
        // name.
        String filename = DocName + "_1.kml";

        return writeKmlDocument(Kmldoc, filename);
    }
    /**
     * Adds one LineString placemark that joins every point in list order. It takes its style from
     * #msn_dot_0, which each caller defines in its own way.
     */
    private void addTrackline(Element root, List<Tracelog> aRoute)
    {
        // The trackline joins up all the location points in this report as a continuous line
        Element placemark = root.addElement("Placemark");
        placemark.addElement("name").addText("Trackline");
        placemark.addElement("description").addText("");
        placemark.addElement("styleUrl").addText("#msn_dot_0");

        Element linestring = placemark.addElement("LineString");
        // absolute altitude with extrude set draws the line at TRACKLINE_ALTITUDE_M and joins it
        // down to the ground. tessellate lets the line follow the terrain.
        linestring.addElement("altitudeMode").addText("absolute");
        linestring.addElement("extrude").addText("1");
        linestring.addElement("tessellate").addText("1");

        StringBuilder buffer = new StringBuilder();

        // Each vertex starts on a new line as "lon,lat,30", for example "\n-0.1276,51.5072,30". An
        // empty route gives an empty coordinates element.
        for (int index = 0; index < aRoute.size(); ++index)
        {
            buffer.append("\n");
            buffer.append(aRoute.get(index).getLongitude());
            buffer.append(",");
            buffer.append(aRoute.get(index).getLatitude());
            buffer.append(",");
            buffer.append(TRACKLINE_ALTITUDE_M);
        }

        linestring.addElement("coordinates").addText(buffer.toString());
    }
    /**
     * Builds a self-contained page: a JavaScript array of points with precomputed colours, a map
     * setup function, and helpers that recolour markers from two input fields. The page text is
     * then saved as "_1.html". traceData must not be empty, because the map centre reads the first
     * entry.
     */
    public boolean setResultsHtml_clearance(List<Tracelog> traceData, int type, String poor, String excellent)
    {
        String LogFileName;

        LogFileName = mFileName;

        Log.d(TAG, "google map html filename = " + LogFileName);

        String title = "Spectrum Clearing";
        // A zero type titles the page Spectrum Clearing; any other value titles it Interference
        // Hunting.
        if(type != 0)
            title = "Interference Hunting";

        builder = new StringBuilder();

        builder.append("<!DOCTYPE html>\n");
        builder.append("<html>\n<head><title>" + title + "</title>\n");

        // Styles defined here
        builder.append("\t<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge, chrome=1\" />\n");
        builder.append("\t<meta name=\"viewport\" content=\"initial-scale=1.0, user-scalable=no\">\n");
        builder.append("\t<meta charset=\"utf-8\">\n");
        builder.append("\t<style>\n");

        builder.append("\t\t.color-picker-container {\n");
        builder.append("\t\t\tdisplay: flex;\n");
        builder.append("\t\t\talign-items: center;\n");
        builder.append("\t\t\tjustify-content: center;\n");
        builder.append("\t\t\tgap: 10px;\n");
        builder.append("\t\t\tmargin: 20px;\n");
        builder.append("\t\t}\n");
        builder.append("\t\t.color-picker {\n");
        builder.append("\t\t\twidth: calc(100% - 320px);\n");
        builder.append("\t\t\theight: 30px; \n");
        builder.append("\t\t\tbackground: linear-gradient(to right, #0000ff, #00ffff, #00ff00, #ffff00, #ff0000); \n");
        builder.append("\t\t\tborder-radius: 10px; \n");
        builder.append("\t\t\tposition: relative; \n");
        builder.append("\t\t\tcursor: pointer; \n");
        builder.append("\t\t}\n");
        builder.append("\t\n");
        builder.append("\t\tbutton {\n");
        builder.append("\t\t\tpadding: 5px 10px;\n");
        builder.append("\t\t\tborder: none;\n");
        builder.append("\t\t\tborder-radius: 5px;\n");
        builder.append("\t\t\tcursor: pointer;\n");
        builder.append("\t\t\tbackground-color: #007bff;\n");
        builder.append("\t\t\tcolor: white;\n");
        builder.append("\t\t\tfont-size: 14px;\n");
        builder.append("\t\t}\n");
        builder.append("\t \n");
        builder.append("\t\ttable { border-collapse: collapse; } th, td { border: 1px solid orange; padding: 10px; text-align: left; }\n");
        builder.append("\t\t#map { height: 100%; }\n");
        builder.append("\t\thtml, body { height: 100%; margin: 0; padding: 0; }\n");
        builder.append("\t</style>\n");

        // Scripts defined here

        //<!-- Get google api url -->
        builder.append("<script type=\"text/javascript\" src=\"http://maps.google.com/maps/api/js?key=YOUR_GOOGLE_MAPS_API_KEY&v=3.51\"></script>\n");
        // The script sits in the head, so it defines initMap and the helpers before the body's
        // onload handler runs initMap.
        builder.append("<script>\n");
        //<!-- Initiate the global variables -->
        builder.append("\tvar map;\n");
        builder.append("\tvar infowindow;\n");
        // markers and colorInputs are used as parallel arrays: entry i of each belongs to
        // locations[i].
        builder.append("\tlet markers = [] ;\n");
        builder.append("\tvar locations = [];\n");
        builder.append("\tlet colorInputs = [] ;\n");
        builder.append("\tvar poor, excellent;\n");

        //<!-- Define data to plot on map -->
        builder.append("\n");
        builder.append("\tvar locations = [\n");

        for (int index = 0; index < traceData.size(); index++)
        {
            // The page numbers points from 1, while the KML reports number them from 0.
            String name = "index = " + (index + 1);
            // String.valueOf on a double always uses '.' as the decimal separator, so these values
            // are valid JavaScript numbers in any locale.
            String lat = String.valueOf(traceData.get(index).getLatitude());
            String lng = String.valueOf(traceData.get(index).getLongitude());
            String time = String.valueOf(traceData.get(index).getTimestamp());

            String info;
            info = ParseKml.convertToStringRepresentation(traceData.get(index).getFrequency(), true);

            String pow;
            double temp;
            temp = traceData.get(index).getmMaxTraceData();
            temp = (double) Math.round(temp * 10000);
            pow = temp/10000 + " dBm";

            // Locale.US fixes the separator in the display text, unlike the default-locale format
            // used by the hunting KML.
            String location = String.format(Locale.US, "%.7f,%.7f", traceData.get(index).getLatitude(), traceData.get(index).getLongitude());

            // Unlike getColorString, this does not check for empty thresholds. An empty or
            // non-numeric mExcellent or mPoor makes Double.parseDouble throw NumberFormatException
            // out of this method.
            double excTemp = Double.parseDouble(mExcellent);
            double steppoor = Double.parseDouble(mPoor);
            double samplestep = (excTemp - steppoor) / COLOUR_SCALE_DIVISIONS;

            String kmlColor;
            // The precomputed web colour becomes each marker's first fill colour, before the user
            // presses Update Colors.
            kmlColor = cb.getColorcodeWeb(traceData.get(index).getmMaxTraceData(), excTemp, samplestep);
            Log.d(TAG, "get html color = " + kmlColor + " / " + excTemp + " / " + samplestep);

            //Build html data
            //Marker location and name
            builder.append("\t\t{lat: " + lat + ", lng: " + lng + ", ");
            // Every text value is placed inside single-quoted JavaScript string literals in the
            // generated array.
            builder.append("name: '" + name + "', ");
            builder.append("info: '" + info + "', ");
            builder.append("level: '" + pow + "', ");
            builder.append("time: '" + time + "', ");
            builder.append("location: '" + location + "', ");
            builder.append("color: '" + kmlColor + "'},\n");
        }
        builder.append("\t];\n");

        builder.append("\n");
        builder.append("\tfunction initMap()\n");
        builder.append("\t{\n");
        builder.append("\t\tmap = new google.maps.Map(document.getElementById('map'), {\n");
        //<!-- Map center is set to spot of first data point, change zoom to set max initial map view -->
        String lat, lng;
        // The first point becomes the map centre, at a fixed zoom of 16.
        lat = String.valueOf(traceData.get(0).getLatitude());
        lng = String.valueOf(traceData.get(0).getLongitude());
        builder.append("\t\tcenter: {lat: " + lat + ", lng: " + lng + "}, zoom: 16\n");
        builder.append("\t});\n");
        builder.append("\n");
        builder.append("\tinfowindow = new google.maps.InfoWindow();\n");
        builder.append("\n");

        //<!-- Define function to process markers -->
        builder.append("\tlocations.forEach((location, index) => {\n");
        // Each location object doubles as the marker position, because it carries lat and lng
        // fields.
        builder.append("\t\tconst marker = new google.maps.Marker({\n");
        builder.append("\t\t\tposition: location,\n");
        builder.append("\t\t\tmap: map,\n");
        builder.append("\t\t\ticon: {");
        builder.append("\t\t\tpath: google.maps.SymbolPath.CIRCLE,\n");
        builder.append("\t\t\tscale: 10,\n");
        //<!-- Set color of marker fillColor -->
        builder.append("\t\t\tfillColor: location.color,\n");
        builder.append("\t\t\tfillOpacity: 1,\n");
        builder.append("\t\t\tstrokeWeight: 2,\n");
        builder.append("\t\t\tstrokeColor: '#ffffff'\n");
        builder.append("\t\t}\n");
        builder.append("\t});\n");
        builder.append("\n");
        //<!-- Content of the marker info window -->
        builder.append("\t\tvar info = '<table cellspacing=1><tr><td colspan=2>' + location.name + '</td></tr>'\n");
        builder.append("\t\tinfo += '<tr><td>Frequency</td><td>' + location.info + '</td></tr>'\n");
        builder.append("\t\tinfo += '<tr><td>Power</td><td>' + location.level + '</td></tr>'\n");
        builder.append("\t\tinfo += '<tr><td>Time</td><td>' + location.time + '</td></tr>'\n");
        builder.append("\t\tinfo += '<tr><td>Location</td><td>' + location.location + '</td></tr>'\n");
        builder.append("\t\tinfo += '</table>'\n");
        builder.append("\t\tmarker.addListener('click', function() {\n");
        builder.append("\t\t\tinfowindow.setContent(info);\n");
        builder.append("\t\t\tinfowindow.open(map, marker); });\n");
        // Markers are pushed in locations order, which keeps markers[i] matched to colorInputs[i]
        // after a recolour.
        builder.append("\tmarkers.push(marker);\n");
        builder.append("});\n");

        builder.append("\t}\n");
        //<!--END Google Api-->

        // <!-- Convert a color defined in HSV to RGB -->
        builder.append("function HSVToColor(h, s, v) {\n");
        builder.append("\tlet r, g, b;\n");
        builder.append("\tlet i = Math.floor(h * 6);\n");
        builder.append("\tlet f = h * 6 - i;\n");
        builder.append("\tlet p = v * (1 - s);\n");
        builder.append("\tlet q = v * (1 - f * s);\n");
        builder.append("\tlet t = v * (1 - (1 - f) * s);\n");
        builder.append("\tswitch (i % 6) {\n");
        builder.append("    case 0:\n");
        builder.append("        r = v, g = t, b = p;\n");
        builder.append("        break;\n");
        builder.append("    case 1:\n");
        builder.append("        r = q, g = v, b = p;\n");
        builder.append("        break;\n");
        builder.append("    case 2:\n");
        builder.append("        r = p, g = v, b = t;\n");
        builder.append("        break;\n");
        builder.append("    case 3:\n");
        builder.append("        r = p, g = q, b = v;\n");
        builder.append("        break;\n");
        builder.append("    case 4:\n");
        builder.append("        r = t, g = p, b = v;\n");
        builder.append("        break;\n");
        builder.append("    case 5:\n");
        builder.append("        r = v, g = p, b = q;\n");
        builder.append("        break;\n");
        builder.append("    }\n");
        builder.append("    let red = Math.round(r * 255);\n");
        builder.append("    let green = Math.round(g * 255);\n");
        builder.append("    let blue = Math.round(b * 255);\n");
        builder.append("    return {\n");
        builder.append("        r: red,\n");
        builder.append("        g: green,\n");
        builder.append("        b: blue\n");
        builder.append("    };\n");
        builder.append("}\n");

        // <!-- Map a level within the range onto a hue between blue and red -->
        builder.append("function hueToNormalized(hue, minHue, maxHue, redHue, blueHue) {\n");
        // Maps a level between minHue and maxHue onto hues running from blueHue to redHue, as a
        // 0..1 fraction. Example: poor -100, excellent 0 and level -50 give 0.5, then 240 - 120 =
        // 120 degrees, returned as 1/3.
        builder.append("    let normalizedHue = (hue - minHue) / (maxHue - minHue);\n");
        builder.append("    let hueInDegrees = blueHue - (blueHue - redHue) * normalizedHue;\n");
        builder.append("    return hueInDegrees / 360;");
        builder.append("}\n\n");
        // <!-- Convert a color from RBG to HEX -->
        builder.append("function rgbToHex(r, g, b) {\n");
        // Adding 1 << 24 forces seven hex digits, and slice(1) drops that leading 1 so each
        // channel keeps its leading zero. Example: (0, 255, 0) gives "100ff00", then "#00FF00".
        builder.append("    return \"#\" + ((1 << 24) + (r << 16) + (g << 8) + b).toString(16).slice(1).toUpperCase();\n");
        builder.append("}\n\n");

        // <!-- Function update marker colors -->
        builder.append("function updateMarkerColors() {\n");
        // Reads colorInputs by marker index, so it assumes initMap has already filled markers and
        // regenMarkerColor has pushed one colour per location.
        builder.append("    markers.forEach((marker, index) => {\n");
        builder.append("    const color = colorInputs[index].trim() || '#000000'; // Default to black if empty\n");
        builder.append("        if (/^#[0-9A-F]{6}$/i.test(color)) {\n");
        builder.append("            marker.setIcon({\n");
        builder.append("                    path: google.maps.SymbolPath.CIRCLE,\n");
        //<!-- Define marker size as: scale -->
        builder.append("                    scale: 10,\n");
        //<!-- Set color of marker fillColor -->
        builder.append("                    fillColor: color,\n");
        builder.append("                    fillOpacity: 1,\n");
        builder.append("                    strokeWeight: 2,\n");
        builder.append("                    strokeColor: '#ffffff'\n");
        builder.append("\t});\n");
        builder.append("        } else {\n");
        builder.append("            alert('Invalid color format. Please use #RRGGBB format.');\n");
        builder.append("        }\n");
        builder.append("    });\n");
        builder.append("}\n\n");
        // regenMarkerColor replaces minHue and maxHue from the input fields on each run. redHue
        // and blueHue stay at 0 and 240 degrees, so excellent levels draw red and poor levels draw
        // blue.
        builder.append("let minHue = -130;\n");
        builder.append("let maxHue = -70;\n");
        builder.append("let redHue = 0;\n");
        builder.append("let blueHue = 240;\n");

        //<!-- Function regenerate marker colors from the poor / excellent inputs -->
        builder.append("function regenMarkerColor() {\n");
        // Setting length to 0 empties the array in place, so colours from an earlier press do not
        // shift the indices.
        builder.append("    colorInputs.length = 0;\n");
        builder.append("    var poor = document.getElementById(\"colorPoor\").value;\n");
        builder.append("    var excellent = document.getElementById(\"colorExc\").value;\n");
        builder.append("    minHue = parseFloat(poor);\n");
        builder.append("    maxHue = parseFloat(excellent);\n");
        //<!-- Regenerate colors and update markers -->
        builder.append("    for(const element of locations) {\n");
        //<!-- Use the marker level, clamped to the range, as the hue input -->
        builder.append("        let randomHue = element.level;\n");
        // Removes the four-character " dBm" suffix before parsing, for example "-47.1235 dBm"
        // becomes -47.1235.
        builder.append("        randomHue = parseFloat(element.level.substring(0, randomHue.length-4));\n");
        // Levels outside the poor..excellent range are clamped to its ends, so the normalised hue
        // stays between 0 and 1.
        builder.append("        if(randomHue < minHue) randomHue = minHue;\n");
        builder.append("        if(randomHue > maxHue) randomHue = maxHue;\n");
        builder.append("        let normalizedHue = hueToNormalized(randomHue, minHue, maxHue, redHue, blueHue);\n");
        builder.append("        let color = HSVToColor(normalizedHue, 1, 1);\n");
        //<!-- Set the value for the input field and marker color -->
        builder.append("        let hexColor = rgbToHex(color.r, color.g, color.b);\n");
        builder.append("        colorInputs.push(hexColor);\n");
        builder.append("    }\n");
        builder.append("    updateMarkerColors();\n");
        builder.append("}\n\n");
        //<!-- Event handler for the update button -->
        builder.append("document.addEventListener('DOMContentLoaded', () => {\n");
        builder.append("    document.getElementById('updateColors').addEventListener('click', regenMarkerColor);\n");
        builder.append("});\n\n");
        builder.append("\n</script>\n");
        builder.append("</head>\n<body onload=\"initMap()\">\n");

        builder.append("\t<div class=\"color-picker-container\">\n");
        builder.append("\t\t<label for=\"start-color\">Poor:</label>\n");
        // These defaults, -100 and 0, belong to the page only; they do not take the thresholds
        // given to the constructor.
        builder.append("\t<input type=\"number\" id=\"colorPoor\" value=\"-100\" min=\"-200\" max=\"200\">\n");
        builder.append("\t\t<div class=\"color-picker\"></div>\n");
        builder.append("\t\t<label for=\"end-color\">Excellent:</label>\n");
        builder.append("\t\t<input type=\"text\" id=\"colorExc\" value=\"0\" min=\"-200\" max=\"200\">\n");
        builder.append("\t\t<button id=\"updateColors\">Update Colors</button>\n");
        builder.append("\t</div>\n");
        builder.append("\t<div id=\"map\"></div>\n");
        builder.append("</body>\n");
        builder.append("</html>");

        String filename = LogFileName + "_1.html";
        saveHtmlToFile(filename, builder.toString());
        // Returns true once the page text is built; saveHtmlToFile reports a failed write only in
        // the log.
        return true;
    }

    /**
     * Writes the page into the save directory, replacing any file of the same name. FileWriter
     * uses the platform default charset, which is UTF-8 on Android and matches the page's charset
     * meta tag. Errors are logged and not rethrown.
     */
    private void saveHtmlToFile(String fileName, String htmlContent) {
        File htmlFile = new File(EagleeyeUtils.PATH_EAGLE_SAVE, fileName);

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(htmlFile))) {
            writer.write(htmlContent);
            Log.d(TAG, "HTML file saved at: " + htmlFile.getAbsolutePath());
        } catch (IOException e) {
            Log.e(TAG, "Could not write " + htmlFile.getAbsolutePath(), e);
        }
    }
    /**
     * Divides the frequency by the chosen scale and prints it either as a truncated integer or
     * with enough fraction digits to reach single hertz. The fraction digits are grouped in
     * threes.
     */
    private static String format(double freq,
                                 int sf,
                                 String unit,
                                 boolean decimal)
    {
        double freqShifted = (freq / sf);

        // Without decimals the value is truncated: 2437000000 Hz at the GHz scale prints "2 GHz".
        if(false == decimal)
        {
            return (int) freqShifted + " " + unit;
        }

        // DecimalFormat() follows the default locale. Where the decimal separator is not '.',
        // indexOf below returns -1 and the digits are left ungrouped.
        DecimalFormat nf = new DecimalFormat();

        // A scale of 1 matches none of these branches, so DecimalFormat keeps its defaults of at
        // most three fraction digits.
        if(sf == HZ_PER_GHZ)
        {
            // Nine fraction digits, down to the Hz
            nf.setMaximumFractionDigits(9);
            nf.setMinimumFractionDigits(9);
        }
        else if(sf == HZ_PER_MHZ)
        {
            // Six fraction digits, down to the Hz
            nf.setMaximumFractionDigits(6);
            nf.setMinimumFractionDigits(6);
        }
        else if(sf == HZ_PER_KHZ)
        {
            // Three fraction digits, down to the Hz
            nf.setMaximumFractionDigits(3);
            nf.setMinimumFractionDigits(3);
        }

        String formatted = nf.format(freqShifted);
        int pos = formatted.indexOf('.');

        if(pos <= 0)
        {
            // No decimals
            formatted += " " + unit;
        }
        else
        {
            // A space follows the third and sixth fraction digits. Example: 2437000000 Hz at the
            // GHz scale formats as "2.437000000" and becomes "2.437 000 000 GHz".
            String digitsAfterTheDp = formatted.substring(pos + 1);
            StringBuilder sb = new StringBuilder();
            for(int t = 0; t < digitsAfterTheDp.length(); t++)
            {
                char digit = digitsAfterTheDp.charAt(t);
                sb.append(digit);

                // Group the fraction digits in threes
                if(((t == 2) || (t == 5)))
                {
                    sb.append(' ');
                }
            }

            formatted = (formatted.substring(0, pos) + "." + sb + " " + unit);
        }

        return formatted;
    }
    /**
     * Chooses the largest unit the frequency reaches, then formats it with format. Returns "0 Hz"
     * for any value below 1, including zero and negative values.
     */
    public static String convertToStringRepresentation(double freq, boolean decimal)
    {
        // Descending order
        final int SF[] = {HZ_PER_GHZ, HZ_PER_MHZ, HZ_PER_KHZ, 1};
        final String UNITS[] = {"GHz", "MHz", "kHz", "Hz"};
        String formatted = null;

        if(freq < 1d)
        {
            formatted = ("0 " + UNITS[SF.length - 1]);
        }
        else
        {
            // The scales are checked from largest to smallest and the first one the frequency
            // reaches wins. Example: 868100000 is below 10^9 but at least 10^6, so it prints as
            // "868.100 000 MHz".
            for(int u = 0; u < SF.length; u++)
            {
                if(freq >= SF[u])
                {
                    formatted = format(freq, SF[u], UNITS[u], decimal);
                    break;
                }
            }
        }

        return formatted;
    }
    /**
     * Passes the level, the excellent level and the step straight to the ColorBar and returns its
     * int colour unchanged.
     */
    public int getColorCode(float signalLevel , float excellentColorLevel, float step)
    {
        int argb = cb.getColorCode(signalLevel, excellentColorLevel, step);
        return argb;
    }
    /**
     * Turns a level into a "#FF" plus six hex digit colour, using the constructor's excellent and
     * poor strings as the scale. An empty threshold gives "#FF000000"; a non-numeric one makes
     * Float.parseFloat throw NumberFormatException.
     */
    private String getColorString(float level)
    {
        int arb;
        float excTemp;
        float step = 0.0f;
        String kmlColor;
        float steppoor;

        if(mPoor.isEmpty() || mExcellent.isEmpty())
        {
            arb = 0;
        }
        else
        {
            excTemp = Float.parseFloat(mExcellent);
            steppoor = Float.parseFloat(mPoor);
            // Example: excellent "-30" and poor "-90" give a step of 6.0 level units per colour
            // division.
            step = (excTemp - steppoor) / 10.0f;

            Log.d(TAG, "colour scale excellent = " + excTemp + " / poor = " + mPoor + " / scale = " + step);
            arb = getColorCode(level, excTemp, step);
        }

        // Only the low 24 bits of the ColorBar value are kept, and a fixed "FF" is placed in
        // front. For example, 0x12345678 becomes "#FF345678".
        kmlColor = String.format(Locale.US, "#FF%06X", (0xFFFFFF & arb));
        return (kmlColor);
    }
}
