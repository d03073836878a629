package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Asks the directions service (XML output) for a route and reads the route's addresses, distance,
 * duration and points from the answer. The server is the "maps_api_base" preference.
 */
public class GMapV2Direction {
    private static final String TAG = "eagleeye.ona800.GoTest.GMapV2Direction";
    private static final String DIRECTIONS_URL = "/maps/api/directions/xml?";
    private static final int TIMEOUT_MS = 15_000;

    /** The route document from start to end, or null when the request fails. Blocks. */
    public Document getDocument(Context context, LatLng start, LatLng end, String mode) {
        String url = GetAddress.mapsApiBase(context) + DIRECTIONS_URL
                + "origin=" + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude
                + "&sensor=false&units=metric&mode=" + mode;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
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

    public String getStartAddress(Document doc) {
        return lastText(doc, "start_address");
    }

    public String getEndAddress(Document doc) {
        return lastText(doc, "end_address");
    }

    /** The whole leg's distance text, e.g. "1.2 km". */
    public String getDistanceText(Document doc) {
        return lastChildText(doc, "distance", "text");
    }

    public String getDurationText(Document doc) {
        return lastChildText(doc, "duration", "text");
    }

    /** The route's points: each step's start, its decoded polyline, and its end. */
    public ArrayList<LatLng> getDirection(Document doc) {
        ArrayList<LatLng> points = new ArrayList<>();
        if (doc == null) return points;
        NodeList steps = doc.getElementsByTagName("step");
        for (int i = 0; i < steps.getLength(); i++) {
            Element step = (Element) steps.item(i);
            points.add(location(step, "start_location"));
            Element polyline = (Element) step.getElementsByTagName("polyline").item(0);
            if (polyline != null) {
                points.addAll(decodePoly(text(polyline, "points")));
            }
            points.add(location(step, "end_location"));
        }
        return points;
    }

    private static LatLng location(Element step, String tag) {
        Element loc = (Element) step.getElementsByTagName(tag).item(0);
        return new LatLng(Double.parseDouble(text(loc, "lat")), Double.parseDouble(text(loc, "lng")));
    }

    private static String text(Element parent, String tag) {
        return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    /** The last element of that name (the leg's own follows its steps'), or "" when absent. */
    private static String lastText(Document doc, String tag) {
        if (doc == null) return "";
        NodeList nodes = doc.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(nodes.getLength() - 1).getTextContent().trim();
    }

    private static String lastChildText(Document doc, String tag, String child) {
        if (doc == null) return "";
        NodeList nodes = doc.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : text((Element) nodes.item(nodes.getLength() - 1), child);
    }

    /** Decodes an encoded polyline (5-decimal fixed point, zig-zag varints of 5-bit chunks). */
    private static ArrayList<LatLng> decodePoly(String encoded) {
        ArrayList<LatLng> poly = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int b, shift = 0, result = 0;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
