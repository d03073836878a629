/*
 * Stand-in for Google's geocoding and directions web services (maps.googleapis.com), which can't
 * be reached here. It answers the same paths and query parameters the app sends, computing each
 * answer from the request:
 *   /maps/api/geocode/json?latlng=LAT,LNG        -> an address made from the coordinates
 *   /maps/api/directions/xml|json?origin=LAT,LNG&destination=LAT,LNG&mode=M
 *                                                 -> a two-leg (north-south, then east-west) route
 *                                                    with its distance and travel time at the mode's speed
 * The app reaches it through the default shared preference "maps_api_base" (e.g. http://127.0.0.1:8089).
 * Run: java stubs/geoserver/GeoServer.java <port>     (or standin.GeoServer.start(port) from a test)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GeoServer {
    public static void main(String[] args) throws IOException {
        HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("GeoServer listening on 127.0.0.1:" + s.getAddress().getPort());
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port); stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/maps/api/", GeoServer::handle);
        s.start();
        return s;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        System.out.println("GeoServer: " + ex.getRequestMethod() + " " + ex.getRequestURI());
        // Only latlng, origin, destination and mode are read; any other parameter, such as key or
        // language, is ignored, whereas Google's service turns down requests that lack a valid
        // key.
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String body, type = "application/json";
        int code = 200;
        try {
            if (path.equals("/maps/api/geocode/json")) {
                double[] p = latlng(q.get("latlng"));
                // One result with only formatted_address and geometry.location, where Google's
                // answer can hold several results with address components, place IDs and types.
                body = "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"" + address(p) + "\",\"geometry\":{\"location\":"
                        + "{\"lat\":" + p[0] + ",\"lng\":" + p[1] + "}}}]}";
            } else if (path.startsWith("/maps/api/directions/")) {
                // The route ignores roads: it always runs due north or south to the destination's
                // latitude and then due east or west, unlike Google, which follows the road
                // network.
                Route r = new Route(latlng(q.get("origin")), latlng(q.get("destination")), q.getOrDefault("mode", "driving"));
                boolean xml = path.endsWith("/xml");
                body = xml ? r.xml() : r.json();
                if (xml) type = "application/xml";
            } else {
                code = 404;
                body = "{\"status\":\"NOT_FOUND\"}";
            }
        } catch (RuntimeException e) {
            code = 400;
            body = "{\"status\":\"INVALID_REQUEST\",\"error_message\":\"" + e + "\"}";
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static double[] latlng(String s) {
        String[] p = s.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    /** A made-up but stable address: a block number from the position, then the position itself. */
    static String address(double[] p) {
        // The address is built from the coordinates rather than looked up: for example, latitude
        // 37.4001 gives block 401 (37400 % 1000 + 1).
        long block = Math.abs(Math.round(p[0] * 1000)) % 1000 + 1;
        return String.format(Locale.US, "%d Grid Street, %.5f%s %.5f%s", block,
                Math.abs(p[0]), p[0] >= 0 ? "N" : "S", Math.abs(p[1]), p[1] >= 0 ? "E" : "W");
    }

    static double metres(double[] a, double[] b) {
        double r = 6371000, la1 = Math.toRadians(a[0]), la2 = Math.toRadians(b[0]);
        double dla = la2 - la1, dlo = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    static String encode(double[]... pts) {
        StringBuilder sb = new StringBuilder();
        long plat = 0, plng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            enc(lat - plat, sb);
            enc(lng - plng, sb);
            plat = lat;
            plng = lng;
        }
        return sb.toString();
    }

    private static void enc(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) { sb.append((char) ((0x20 | (v & 0x1f)) + 63)); v >>= 5; }
        sb.append((char) (v + 63));
    }

    static String distText(long m) { return m < 1000 ? m + " m" : String.format(Locale.US, "%.1f km", m / 1000.0); }

    static String durText(long s) {
        long min = Math.max(1, Math.round(s / 60.0));
        return min < 60 ? min + (min == 1 ? " min" : " mins") : (min / 60) + " hours " + (min % 60) + " mins";
    }

    /** origin -> corner (destination's latitude, origin's longitude) -> destination. */
    static class Route {
        final double[] o, d, c;
        final double speed; // metres per second
        final String mode;

        Route(double[] o, double[] d, String mode) {
            this.o = o;
            this.d = d;
            this.c = new double[]{d[0], o[1]};
            this.mode = mode.toUpperCase(Locale.US);
            // Travel time uses one fixed speed per mode (walking 5, bicycling 15, transit 25,
            // anything else 40 km/h), whereas Google takes traffic and timetables into account.
            speed = mode.equals("walking") ? 5 / 3.6 : mode.equals("bicycling") ? 15 / 3.6 : mode.equals("transit") ? 25 / 3.6 : 40 / 3.6;
        }

        double[][] step(int i) { return i == 0 ? new double[][]{o, c} : new double[][]{c, d}; }

        String loc(String tag, double[] p, boolean xml) {
            return xml ? "<" + tag + "><lat>" + p[0] + "</lat><lng>" + p[1] + "</lng></" + tag + ">"
                    : "\"" + tag + "\":{\"lat\":" + p[0] + ",\"lng\":" + p[1] + "}";
        }

        String vt(String tag, long v, String t, boolean xml) {
            return xml ? "<" + tag + "><value>" + v + "</value><text>" + t + "</text></" + tag + ">"
                    : "\"" + tag + "\":{\"value\":" + v + ",\"text\":\"" + t + "\"}";
        }

        String leg(boolean xml) {
            StringBuilder sb = new StringBuilder();
            long dist = 0, dur = 0;
            for (int i = 0; i < 2; i++) {
                double[][] s = step(i);
                long m = Math.round(metres(s[0], s[1])), t = Math.round(m / speed);
                dist += m;
                dur += t;
                double[] mid = {(s[0][0] + s[1][0]) / 2, (s[0][1] + s[1][1]) / 2};
                String poly = encode(s[0], mid, s[1]);
                if (xml) {
                    sb.append("<step><travel_mode>" + mode + "</travel_mode>").append(loc("start_location", s[0], true))
                            .append(loc("end_location", s[1], true)).append("<polyline><points>").append(poly.replace("&", "&amp;").replace("<", "&lt;"))
                            .append("</points></polyline>").append(vt("duration", t, durText(t), true))
                            .append(vt("distance", m, distText(m), true)).append("</step>");
                } else {
                    sb.append(i == 0 ? "" : ",").append("{").append(loc("start_location", s[0], false)).append(",")
                            .append(loc("end_location", s[1], false)).append(",\"polyline\":{\"points\":\"")
                            .append(poly.replace("\\", "\\\\")).append("\"},").append(vt("duration", t, durText(t), false))
                            .append(",").append(vt("distance", m, distText(m), false)).append("}");
                }
            }
            if (xml) {
                return "<leg>" + sb + vt("duration", dur, durText(dur), true) + vt("distance", dist, distText(dist), true)
                        + loc("start_location", o, true) + loc("end_location", d, true)
                        + "<start_address>" + address(o) + "</start_address><end_address>" + address(d) + "</end_address></leg>";
            }
            return "{\"steps\":[" + sb + "]," + vt("duration", dur, durText(dur), false) + "," + vt("distance", dist, distText(dist), false)
                    + "," + loc("start_location", o, false) + "," + loc("end_location", d, false)
                    + ",\"start_address\":\"" + address(o) + "\",\"end_address\":\"" + address(d) + "\"}";
        }

        String xml() {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse><status>OK</status><route><summary>Grid route</summary>"
                    + leg(true) + "<overview_polyline><points>" + encode(o, c, d).replace("&", "&amp;").replace("<", "&lt;")
                    + "</points></overview_polyline></route></DirectionsResponse>";
        }

        String json() {
            return "{\"status\":\"OK\",\"routes\":[{\"summary\":\"Grid route\",\"legs\":[" + leg(false)
                    + "],\"overview_polyline\":{\"points\":\"" + encode(o, c, d).replace("\\", "\\\\") + "\"}}]}";
        }
    }
}
