/*
 * Starts a local HttpServer on a free port and points the "maps_api_base" preference at it. It
 * then checks which requests GMapV2Direction and GetAddress send, and how they read the answers.
 * The one handler records every request URI in asked and answers by path. /directions/xml gets one
 * XML route with one step. Anything else gets geocode JSON: ZERO_RESULTS for latlng 0.0,0.0 and
 * one formatted address otherwise.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;

import soltetec.viavi.com.eagleeye.legacy.GoTest.GMapV2Direction;

/** The route to the estimate and the address lookups, asked of the server the "maps_api_base" setting names. */
@RunWith(RobolectricTestRunner.class)
public class GMapV2DirectionTest {
    private HttpServer server;
    private final List<String> asked = new ArrayList<>();
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The "/" context catches every path, so both the directions request and the geocode
        // request reach this handler.
        server.createContext("/", ex -> {
            asked.add(ex.getRequestURI().toString());
            String q = ex.getRequestURI().getQuery();
            String body = ex.getRequestURI().getPath().endsWith("/directions/xml")
                    ? "<DirectionsResponse><status>OK</status><route><leg>"
                    + "<step><start_location><lat>37.4</lat><lng>127.1</lng></start_location>"
                    + "<end_location><lat>37.41</lat><lng>127.1</lng></end_location>"
                    + "<polyline><points>_ugcF_fwfWo}@?</points></polyline><distance><value>1113</value><text>1.1 km</text></distance></step>"
                    + "<distance><value>1113</value><text>1.1 km</text></distance><duration><value>100</value><text>2 mins</text></duration>"
                    + "<start_address>1 A Street</start_address><end_address>2 B Street</end_address></leg></route></DirectionsResponse>"
                    : q.contains("latlng=0.0,0.0") ? "{\"status\":\"ZERO_RESULTS\",\"results\":[]}"
                    : "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"9 C Street\"}]}";
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte count, not the string length.
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(b); }
        });
        server.start();
        context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("maps_api_base", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void routeIsReadFromTheDirectionsAnswer() {
        GMapV2Direction md = new GMapV2Direction();
        Document doc = md.getDocument(context, new LatLng(37.4, 127.1), new LatLng(37.41, 127.1), "driving");

        // The exact path and query built from the two points and the mode, under the configured
        // base URL.
        assertEquals("/maps/api/directions/xml?origin=37.4,127.1&destination=37.41,127.1&sensor=false&units=metric&mode=driving",
                asked.get(0));
        List<LatLng> route = md.getDirection(doc);
        // Four points come from the single step. The asserts pin its start and end locations at
        // indices 1 and 2.
        assertEquals(4, route.size());
        assertEquals(new LatLng(37.4, 127.1), route.get(1));
        assertEquals(new LatLng(37.41, 127.1), route.get(2));
        assertEquals("1 A Street", md.getStartAddress(doc));
        assertEquals("2 B Street", md.getEndAddress(doc));
        assertEquals("1.1 km", md.getDistanceText(doc));
        assertEquals("2 mins", md.getDurationText(doc));
        // no answer: no route, so the screen only looks the address up
        assertEquals(0, md.getDirection(null).size());
    }

    @Test
    public void addressLookupTakesTheFirstResultAndRefusesOtherStatuses() {
        assertEquals("9 C Street", GetAddress.lookup(context, 37.4, 127.1));
        // The geocode request built for these coordinates.
        assertEquals("/maps/api/geocode/json?latlng=37.4,127.1&language=en&key=YOUR_API_KEY", asked.get(0));
        // A status other than OK gives null, not an empty address.
        assertNull(GetAddress.lookup(context, 0.0, 0.0));
    }
}
