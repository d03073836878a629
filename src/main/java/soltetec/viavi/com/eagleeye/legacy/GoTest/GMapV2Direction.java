/*
 * Fetches a route as XML and reads values out of the parsed DOM. getDocument is the only network
 * call. The other methods take its result, and a null document gives "", 0 or an empty list
 * instead of throwing. Totals come from the last duration and distance elements, addresses from
 * the first start and end address elements, and the point list from every step's start, decoded
 * polyline and end in document order.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import soltetec.viavi.com.eagleeye.ona800.GoTest.GetAddress;

/**
 * Asks the directions service (XML form) for a route and reads the answer: the route's points,
 * its start and end addresses, its length and its travel time. The host comes from the default
 * shared preference "maps_api_base"; the path and query stay those of Google's directions API.
 */
public class GMapV2Direction {
    private static final String TAG = "GMapV2Direction";

    /** The route document from start to end, or null when the service can't be reached. */
    public Document getDocument(Context context, LatLng start, LatLng end, String mode) {
        // Coordinates are joined as Java prints doubles, and the mode is appended as given,
        // without URL encoding.
        String url = GetAddress.mapsApiBase(context) + "/maps/api/directions/xml?origin=" + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude
                + "&sensor=false&units=metric&mode=" + mode;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(20000);
            try (InputStream in = conn.getInputStream()) {
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            }
        } catch (Exception e) {
            Log.e(TAG, "directions request failed: " + url, e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** Text of the first child element named tag of the last element named parent ("" if none). */
    private String lastText(Document doc, String parent, String tag) {
        // Elements are searched in document order, so the last parent found is the one nearest the
        // end. Only its first matching child is read.
        if (doc == null) return "";
        NodeList nl = doc.getElementsByTagName(parent);
        if (nl.getLength() == 0) return "";
        NodeList v = ((Element) nl.item(nl.getLength() - 1)).getElementsByTagName(tag);
        return v.getLength() == 0 ? "" : v.item(0).getTextContent();
    }

    private String firstText(Document doc, String tag) {
        if (doc == null) return "";
        NodeList nl = doc.getElementsByTagName(tag);
        return nl.getLength() == 0 ? "" : nl.item(0).getTextContent();
    }

    // the leg's totals are the last duration / distance elements of the document
    public String getDurationText(Document doc) { return lastText(doc, "duration", "text"); }
    /**
     * An empty text gives 0, while text that is not a whole number throws NumberFormatException.
     */
    public int getDurationValue(Document doc) { String v = lastText(doc, "duration", "value"); return v.isEmpty() ? 0 : Integer.parseInt(v); }
    public String getDistanceText(Document doc) { return lastText(doc, "distance", "text"); }
    public int getDistanceValue(Document doc) { String v = lastText(doc, "distance", "value"); return v.isEmpty() ? 0 : Integer.parseInt(v); }
    public String getStartAddress(Document doc) { return firstText(doc, "start_address"); }
    public String getEndAddress(Document doc) { return firstText(doc, "end_address"); }

    /** The route's points: each step's start, its encoded polyline's points, and the last end. */
    public ArrayList<LatLng> getDirection(Document doc) {
        ArrayList<LatLng> points = new ArrayList<>();
        if (doc == null) return points;
        // Steps are taken in document order. A step without a start_location or end_location
        // element throws NullPointerException in location.
        NodeList steps = doc.getElementsByTagName("step");
        for (int i = 0; i < steps.getLength(); i++) {
            Element step = (Element) steps.item(i);
            points.add(location(step, "start_location"));
            NodeList poly = step.getElementsByTagName("points");
            if (poly.getLength() > 0) points.addAll(decodePoly(poly.item(0).getTextContent()));
            points.add(location(step, "end_location"));
        }
        return points;
    }

    private LatLng location(Element step, String tag) {
        // Only the first lat and lng inside the tag are read.
        Element loc = (Element) step.getElementsByTagName(tag).item(0);
        return new LatLng(Double.parseDouble(loc.getElementsByTagName("lat").item(0).getTextContent()),
                Double.parseDouble(loc.getElementsByTagName("lng").item(0).getTextContent()));
    }

    /** Decodes the encoded-polyline format (5 decimal places, zig-zag varints of 5 bits). */
    private ArrayList<LatLng> decodePoly(String encoded) {
        ArrayList<LatLng> poly = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] d = new int[2];
            for (int k = 0; k < 2; k++) {
                int b, shift = 0, result = 0;
                do {
                    // Each character minus 63 carries 5 data bits, and a value of 32 or more means
                    // another chunk follows. The low bit then holds the sign. For "A@": 'A' gives
                    // 2, which is even, so the delta is 1. '@' gives 1, which is odd, so the delta
                    // is ~0 = -1. A string cut short in mid-value throws
                    // StringIndexOutOfBoundsException.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                d[k] = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            }
            // Values are deltas from the previous point: starting from 0, "A@" gives lat 1 and lng
            // -1, that is (0.00001, -0.00001).
            lat += d[0];
            lng += d[1];
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
