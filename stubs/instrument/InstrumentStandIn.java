/*
 * Stand-in for the instrument (a handheld spectrum analyser, a device that can't be had here).
 * It answers what the app sends, on this machine:
 *  - CA4G: framed protocol on TCP port 66 (7F 43 <type> 01 00 <payload> 0D <checksum> 7E, 0x7D escapes):
 *    equipment check (0x50), setup request/upload (0x82/0x81), logging start/stop (0x84/0x85),
 *    trace request (0x83), heartbeat and commands (0x8C/0x61, no answer).
 *  - CA5G and ONA: SCPI text on TCP port 5600 (lines ending CRLF). Settings written are printed, kept and
 *    read back; SYSTem:FEED:PORT/STARt opens the data feed back to the app and sends JSON trace records,
 *    each closed by a '#' line.
 * A setup value that is a number is kept as a number (on the CA4G port a frequency or bandwidth in whole Hz).
 * Traces are computed from the settings (centre, span, RBW, reference level) and from a GPS fix that
 * walks a route past a signal source, both read from a route file (default: route.txt next to
 * this file). As a receiver's, the fix moves once a second; the walk starts when the app first starts
 * a measurement (CA4G logging start, SCPI feed start) and then goes on, back and forth along the route.
 * Each sweep carries a few dB of measurement noise from a seeded generator. Each reply and each block
 * of a stream is its own write, as a device's. No licensed option is reported enabled.
 * Run: java stubs/instrument/InstrumentStandIn.java [route-file] [scpi-model] [ca4g-port] [scpi-port]
 * (scpi-model: the *IDN? model, e.g. ONA-STANDIN for ONA or CA5G-STANDIN for CA5G).
 */
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.*;

/**
 * One instrument state serves every connection: the SCPI settings, the CA4G setup, the mode and
 * the walk start, with answer, set, reset, jsonRecord and setupXml synchronized on the instance.
 * start binds both loopback listeners, and each accepted socket gets its own daemon thread. The
 * CA4G side collects the bytes between 7F and 7E into handle, and the SCPI side splits each line
 * at ';' into answer. CA4G logging and the SCPI feed each run a writer thread. That thread ends
 * once its slot (logging[0] or feed.sock) no longer names it, or on stop, which closes every
 * socket held in open.
 */
public class InstrumentStandIn {
    public static final int CA4G_PORT = 66, SCPI_PORT = 5600, POINTS = 501;
    static final String MAKER = "VIAVI", CA4G_NAME = "JD78-STANDIN", SERIAL = "SI00000001", FW = "5.080.001r";

    private final int ca4gPort, scpiPort;
    private volatile String scpiModel;
    // route: source lat, lon, frequency MHz, EIRP dBm, bandwidth MHz; speed m/s; route points
    private double srcLat, srcLon, srcMHz, srcEirp, srcBw, speed = 1.5;
    private final List<double[]> route = new ArrayList<>();
    private final long startMs = System.currentTimeMillis();
    private volatile long walkStartMs = -1; // when the app first started a measurement; -1: not yet
    private final Map<String, String> scpi = new HashMap<>();      // SCPI settings, upper-case header -> value
    private final Map<String, String> ca4g = new LinkedHashMap<>(); // CA4G setup, element -> DValue
    private String mode = "spectrumAnalyzer";
    private final List<Closeable> open = Collections.synchronizedList(new ArrayList<>());
    private final Random rnd = new Random(1);
    private volatile boolean running;

    public InstrumentStandIn(Path routeFile, String scpiModel, int ca4gPort, int scpiPort) throws IOException {
        this.scpiModel = scpiModel;
        this.ca4gPort = ca4gPort;
        this.scpiPort = scpiPort;
        for (String line : Files.readAllLines(routeFile)) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("source")) {
                srcLat = d(f[1]); srcLon = d(f[2]); srcMHz = d(f[3]); srcEirp = d(f[4]); srcBw = d(f[5]);
            } else if (f[0].equals("speed")) {
                speed = d(f[1]);
            } else if (f[0].equals("point")) {
                route.add(new double[]{d(f[1]), d(f[2])});
            }
        }
        if (route.isEmpty()) throw new IOException("route file has no point lines: " + routeFile);
        reset();
    }

    public InstrumentStandIn(Path routeFile, String scpiModel) throws IOException {
        this(routeFile, scpiModel, CA4G_PORT, SCPI_PORT);
    }

    public static void main(String[] a) throws Exception {
        Path route = Paths.get(a.length > 0 ? a[0] : "stubs/instrument/route.txt");
        InstrumentStandIn s = new InstrumentStandIn(route, a.length > 1 ? a[1] : "ONA-STANDIN",
                a.length > 2 ? Integer.parseInt(a[2]) : CA4G_PORT, a.length > 3 ? Integer.parseInt(a[3]) : SCPI_PORT);
        s.start();
        System.out.println("instrument stand-in: CA4G on 127.0.0.1:" + s.ca4gPort + ", SCPI (" + s.scpiModel
                + ") on 127.0.0.1:" + s.scpiPort + "; Ctrl-C to stop");
        Thread.currentThread().join();
    }

    public void setScpiModel(String model) { scpiModel = model; }

    public synchronized void start() throws IOException {
        running = true;
        listen(ca4gPort, true);
        listen(scpiPort, false);
    }

    public void stop() {
        running = false;
        synchronized (open) {
            for (Closeable c : open) try { c.close(); } catch (IOException ignored) { }
            open.clear();
        }
    }

    private void listen(int port, boolean framed) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        open.add(ss);
        thread(() -> {
            while (running) {
                try {
                    Socket s = ss.accept();
                    open.add(s);
                    thread(() -> { try { if (framed) serveCa4g(s); else serveScpi(s); } catch (IOException ignored) { } finally { close(s); } });
                } catch (IOException e) { return; }
            }
        });
    }

    private static void thread(Runnable r) { Thread t = new Thread(r, "standin"); t.setDaemon(true); t.start(); }
    private void close(Closeable c) { try { c.close(); } catch (IOException ignored) { } open.remove(c); }
    private static double d(String s) { return Double.parseDouble(s.trim()); }

    // ---------------------------------------------------------------- SCPI (CA5G / ONA)

    private void serveScpi(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
        OutputStream out = s.getOutputStream();
        for (String line; (line = in.readLine()) != null; ) {
            for (String cmd : line.split(";")) {
                String r = answer(cmd, s.getInetAddress());
                if (r != null) { out.write((r + "\r\n").getBytes(StandardCharsets.US_ASCII)); out.flush(); }
            }
        }
    }

    /** Answers one SCPI command as the instrument does: a query gets its reply, a setting gets null. */
    public String answer(String cmd) { return answer(cmd, InetAddress.getLoopbackAddress()); }

    synchronized String answer(String cmd, InetAddress from) {
        cmd = cmd.trim();
        if (cmd.isEmpty()) return null;
        if (cmd.startsWith("<")) { // CA4G setup upload (XML): a number is kept as one, a frequency or bandwidth in whole Hz
            Matcher m = Pattern.compile("<(\\w+) DValue=\"([^\"]*)\"( Unit=\"Hz\")?").matcher(cmd);
            while (m.find()) ca4g.put(m.group(1), number(m.group(2), m.group(3) != null));
            return null;
        }
        int sp = cmd.indexOf(' ');
        String head = (sp < 0 ? cmd : cmd.substring(0, sp)).toUpperCase(Locale.ROOT);
        String arg = sp < 0 ? "" : cmd.substring(sp + 1).trim();
        switch (head) {
            case "*IDN?": return MAKER + "," + scpiModel + "," + SERIAL + "," + FW;
            case "*OPC?": return "1";
            case "*RST": reset(); return null;
            case "SYSTEM:ERROR?": return "0,\"No error\"";
            case "MODE?": return mode;
            case "MODE": mode = arg; return null;
            case "SYSTEM:OPTION:ENAABLE:STATUS?": return "disabled";
            case "SYSTEM:BATTERY:REMAIN?": return String.valueOf(Math.max(5, 95 - (int) ((System.currentTimeMillis() - startMs) / 120000)));
            case "SYSTEM:FEED:PORT": feed.port = Integer.parseInt(arg); return null;
            case "SYSTEM:FEED:START": startWalk(); feed.start(from); return null;
            case "SYSTEM:FEED:STOP": feed.stop(); return null;
            case "SYSTEM:FEED:DATA?": return jsonRecord() + "\n#";
            case "TAGS:SYNC?": case "RAN:SYNC?": return "0";
            case "SYS:INFO:MDEL?": return CA4G_NAME;
            case "SYS:INFO:FW:VER?": return FW;
            case "LIC:GET:EE?": return "0,0,0,0,0";
            case "MODE:TECH?": return "Interference Analyzer";
            case "IA:EE:SPEC?": return "<?xml version=\"1.0\"?>\n" + setupXml();
        }
        if (head.endsWith("?")) {
            String v = scpi.get(key(head.substring(0, head.length() - 1)));
            return v != null ? v : "0";
        }
        if (!head.startsWith("*") && !arg.isEmpty()) { System.out.println("(scpi) " + cmd); set(key(head), arg); }
        return null;
    }

    /** A number is kept as a number; one sent with a unit ("0.1 MHz", "300 kHz") in plain MHz, as the queries answer. */
    private static String inMHz(String v) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)\\s*([-+0-9.eE]+)\\s*(([kMG]?)Hz)?\\s*").matcher(v);
        if (!m.matches()) return v;
        if (m.group(2) == null) return number(v, false);
        String u = m.group(3).toUpperCase();
        double f = u.equals("G") ? 1e3 : u.equals("M") ? 1 : u.equals("K") ? 1e-3 : 1e-6;
        return fmt(d(m.group(1)) * f);
    }

    /** A number as the instrument keeps it (a frequency or bandwidth in whole Hz); text stays as it came. */
    private static String number(String v, boolean hz) {
        try { return hz ? String.valueOf(Math.round(d(v))) : fmt(d(v)); } catch (NumberFormatException text) { return v; }
    }

    /** Gated span and RAN's TSPE span are the span of their mode. */
    private static String key(String h) { return h.replace(":GATE:FREQUENCY:SPAN", ":FREQUENCY:SPAN").replace(":TSPE:", ":"); }

    private void set(String k, String v) {
        scpi.put(k, inMHz(v));
        int i = k.indexOf(":FREQUENCY:");
        if (i < 0) return;
        String p = k.substring(0, i + 11);
        try {
            double c = d(scpi.get(p + "CENTER")), sp = d(scpi.get(p + "SPAN"));
            if (k.endsWith("START") || k.endsWith("STOP")) {
                double a = d(scpi.get(p + "START")), b = d(scpi.get(p + "STOP"));
                c = (a + b) / 2; sp = b - a;
            }
            scpi.put(p + "CENTER", fmt(c)); scpi.put(p + "SPAN", fmt(sp));
            scpi.put(p + "START", fmt(c - sp / 2)); scpi.put(p + "STOP", fmt(c + sp / 2));
        } catch (RuntimeException ignored) { }
    }

    private void reset() {
        scpi.clear();
        for (String p : new String[]{"SPECTRUM", "INTERFERENCE", "TAGS", "RAN"}) {
            scpi.put(p + ":FREQUENCY:CENTER", fmt(srcMHz));
            scpi.put(p + ":FREQUENCY:SPAN", "20");
            set(p + ":FREQUENCY:SPAN", "20");
            scpi.put(p + ":RBW", "0.03");
            scpi.put(p + ":VBW", "0.03");
            scpi.put(p + ":AMPLITUDE:REFERENCE", "-20");
            scpi.put(p + ":AMPLITUDE:SCALE", "10");
            scpi.put(p + ":AMPLITUDE:PREAMP:FIRST", "Off");
            scpi.put(p + ":AMPLITUDE:PREAMP:SECOND", "Off");
            scpi.put(p + ":GATED:SWEEP:MODE", "Off");
            scpi.put(p + ":GATED:SWEEP:MEASURE:SELECT", "MeasureZero"); // gated sweep off
            scpi.put(p + ":MODE", "spectrum");
        }
        ca4g.clear();
        String[][] c = {{"liCenterFreq", "" + (long) (srcMHz * 1e6), "Hz"}, {"liSpan", "20000000", "Hz"}, {"fRefLevel", "-20", "dBm"},
                {"nScaleDiv", "10", "dB"}, {"nAttenuation", "0", "dB"}, {"nAttenuationMode", "0", "null"}, {"nPreampMode", "0", "null"},
                {"fExternalOffset", "0", "dB"}, {"nExternalOffsetMode", "0", "null"}, {"nRBW", "30000", "Hz"}, {"nRBWMode", "1", "null"},
                {"nVBW", "30000", "Hz"}, {"nVBWMode", "1", "null"}, {"nSweepMode", "0", "null"}};
        for (String[] e : c) ca4g.put(e[0], e[1]);
    }

    private static String fmt(double v) { String s = String.format(Locale.ROOT, "%.6f", v); return s.replaceAll("0+$", "").replaceAll("\\.$", ""); }

    private String prefix() {
        switch (mode) {
            case "interferenceAnalyzer": return "INTERFERENCE";
            case "AGPGSAnalyzer": return "TAGS";
            case "RANAnalyzer": return "RAN";
            default: return "SPECTRUM";
        }
    }

    /** One JSON trace record as TraceJSONParser reads it (dataVersion 1.1: information, config, results.data). */
    public synchronized String jsonRecord() {
        String p = prefix();
        double c = d(scpi.get(p + ":FREQUENCY:CENTER")), sp = d(scpi.get(p + ":FREQUENCY:SPAN"));
        double rbw = d(scpi.get(p + ":RBW")), ref = d(scpi.get(p + ":AMPLITUDE:REFERENCE"));
        double[] fix = fix();
        float[] tr = trace(c, sp, rbw, ref, fix);
        StringBuilder v = new StringBuilder();
        for (float x : tr) v.append(v.length() == 0 ? "" : ",").append(String.format(Locale.ROOT, "%.2f", x));
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        return "{\"information\":{\"datetime\":\"" + now + "\",\"timestamp\":\"" + System.currentTimeMillis()
                + "\",\"firmwareVersion\":\"" + FW + "\",\"dataVersion\":\"1.1\",\"latitude\":\"" + fmt(fix[0]) + "\",\"longitude\":\"" + fmt(fix[1]) + "\","
                + dms("lat", fix[0], "N", "S") + "," + dms("lon", fix[1], "E", "W") + "},"
                + "\"config\":{\"centerFrequency\":\"" + fmt(c) + "\",\"startFrequency\":\"" + fmt(c - sp / 2) + "\",\"stopFrequency\":\"" + fmt(c + sp / 2)
                + "\",\"spanFrequency\":\"" + fmt(sp) + "\",\"referenceLevel\":\"" + fmt(ref) + "\",\"scaleDivision\":\"" + scpi.get(p + ":AMPLITUDE:SCALE")
                + "\",\"firstAmp\":\"" + scpi.get(p + ":AMPLITUDE:PREAMP:FIRST") + "\",\"secondAmp\":\"" + scpi.get(p + ":AMPLITUDE:PREAMP:SECOND")
                + "\",\"resolutionBandwidth\":\"" + fmt(rbw) + "\",\"videoBandwidth\":\"" + scpi.getOrDefault(p + ":VBW", "0.03")
                + "\",\"modeGatedSweep\":\"" + scpi.get(p + ":GATED:SWEEP:MODE") + "\",\"selectModeGatedSweep\":\"" + scpi.get(p + ":GATED:SWEEP:MEASURE:SELECT")
                + "\",\"attenuationValue\":" + (int) d(scpi.getOrDefault(p + ":AMPLITUDE:ATTENUATION", "0")) + "},"
                + "\"results\":{\"data\":[{\"time\":\"" + now + "\",\"unit\":\"dBm\",\"length\":\"" + tr.length + "\",\"value\":[" + v + "]}]}}";
    }

    private static String dms(String n, double deg, String pos, String neg) {
        double a = Math.abs(deg);
        int dd = (int) a, mm = (int) ((a - dd) * 60);
        double ss = (a - dd - mm / 60.0) * 3600;
        return "\"" + n + "Azimuth\":\"" + (deg < 0 ? neg : pos) + "\",\"" + n + "Deg\":\"" + dd + "\",\"" + n + "Min\":\"" + mm
                + "\",\"" + n + "Sec\":\"" + String.format(Locale.ROOT, "%.3f", ss) + "\"";
    }

    /** The data feed the instrument opens back to the app: "{" once, then per record its body, "}" and a "#{" line. */
    private final Feed feed = new Feed();

    class Feed {
        volatile int port;
        volatile Socket sock;
        volatile int sockPort;

        void start(InetAddress host) {
            if (port == 0 || (sock != null && sockPort == port)) return;
            stop();   // a feed to an older port gives way, as the app has closed that server
            int p = port;
            Socket s = new Socket();
            sock = s;
            sockPort = p;
            open.add(s);
            thread(() -> {
                try (s) {
                    s.connect(new InetSocketAddress(host, p), 3000);
                    Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.US_ASCII);
                    w.write("{\n");
                    while (sock == s && running) {
                        String rec = jsonRecord();
                        w.write(rec.substring(1, rec.length() - 1) + "\n}\n#{\n");
                        w.flush();
                        Thread.sleep(300);
                    }
                } catch (IOException | InterruptedException ignored) {
                } finally { if (sock == s) sock = null; }
            });
        }

        void stop() { Socket s = sock; sock = null; if (s != null) close(s); }
    }

    // ---------------------------------------------------------------- GPS fix and trace

    private static final double R = 6371000;

    private static double dist(double[] a, double[] b) {
        double la = Math.toRadians((a[0] + b[0]) / 2);
        double x = Math.toRadians(b[1] - a[1]) * Math.cos(la), y = Math.toRadians(b[0] - a[0]);
        return Math.sqrt(x * x + y * y) * R;
    }

    /** The walk starts with the app's first measurement; a later start lets it go on. */
    private synchronized void startWalk() { if (walkStartMs < 0) walkStartMs = System.currentTimeMillis(); }

    /**
     * Where the instrument is now, as a receiver reports it once a second: speed x whole seconds walked along the
     * route, back and forth; at the first point until the walk starts.
     */
    public double[] fix() {
        long t = walkStartMs < 0 ? 0 : (System.currentTimeMillis() - walkStartMs) / 1000;
        double len = 0;
        for (int i = 1; i < route.size(); i++) len += dist(route.get(i - 1), route.get(i));
        double s = len > 0 ? (speed * t) % (2 * len) : 0;
        if (s > len) s = 2 * len - s;
        for (int i = 1; i < route.size(); i++) {
            double[] a = route.get(i - 1), b = route.get(i);
            double l = dist(a, b);
            if (s <= l && l > 0) return new double[]{a[0] + (b[0] - a[0]) * s / l, a[1] + (b[1] - a[1]) * s / l};
            s -= l;
        }
        return route.get(route.size() - 1).clone();
    }

    /**
     * 501 points over centre +- span/2 (MHz): thermal noise in the RBW plus the source after free-space loss, with
     * this sweep's measurement noise (2 dB standard deviation), clipped at the reference level.
     */
    float[] trace(double centreMHz, double spanMHz, double rbwMHz, double refDbm, double[] fix) {
        double dKm = Math.max(0.001, dist(fix, new double[]{srcLat, srcLon}) / 1000);
        double rx = srcEirp - (20 * Math.log10(dKm) + 20 * Math.log10(srcMHz) + 32.44) + 2 * rnd.nextGaussian();
        double rbw = Math.max(rbwMHz, 1e-6), noise = -174 + 10 * Math.log10(rbw * 1e6) + 8;
        double inBand = rx + 10 * Math.log10(Math.min(1, rbw / Math.max(srcBw, 1e-6)));
        float[] t = new float[POINTS];
        for (int i = 0; i < POINTS; i++) {
            double f = centreMHz - spanMHz / 2 + spanMHz * i / (POINTS - 1);
            double off = Math.max(0, Math.abs(f - srcMHz) - srcBw / 2);
            double sig = inBand - 3.01 * Math.pow(2 * off / rbw, 2);
            double p = 10 * Math.log10(Math.pow(10, noise / 10) + Math.pow(10, Math.max(sig, -300) / 10)) + rnd.nextGaussian();
            t[i] = (float) Math.min(p, refDbm);
        }
        return t;
    }

    // ---------------------------------------------------------------- CA4G framed protocol

    private void serveCa4g(Socket s) throws IOException {
        InputStream in = new BufferedInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        Thread[] logging = {null};
        ByteArrayOutputStream f = null;
        for (int b; (b = in.read()) != -1; ) {
            if (b == 0x7F) f = new ByteArrayOutputStream();
            else if (f != null && b == 0x7E) { handle(f.toByteArray(), out, logging); f = null; }
            else if (f != null) f.write(b);
        }
        logging[0] = null;
    }

    /** frame = 43 type 01 00 [payload 0D] checksum [..] (start and end markers removed). */
    private void handle(byte[] fr, OutputStream out, Thread[] logging) throws IOException {
        if (fr.length < 4) return;
        int type = fr[1] & 0xFF, cr = -1;
        for (int i = fr.length - 1; i >= 4; i--) if (fr[i] == 0x0D) { cr = i; break; }
        String payload = cr > 4 ? new String(fr, 4, cr - 4, StandardCharsets.ISO_8859_1) : "";
        switch (type) {
            case 0x50: send(out, 0x50, equipCheck()); break;
            case 0x81: answer(payload); break;
            case 0x82: send(out, 0x82, "<?xml version=\"1.0\"?>\n" + setupXml()); break;
            case 0x83: send(out, 0x83, traceXml()); break;
            case 0x84:
                startWalk();
                Thread t = new Thread(() -> {
                    try {
                        while (logging[0] == Thread.currentThread() && running) {
                            for (String block : new String[]{setupXml() + "\n", traceXml() + "\n"})
                                synchronized (out) { out.write(block.getBytes(StandardCharsets.US_ASCII)); out.flush(); }
                            Thread.sleep(500);
                        }
                    } catch (IOException | InterruptedException ignored) { }
                });
                t.setDaemon(true);
                logging[0] = t;
                t.start();
                break;
            case 0x85: logging[0] = null; break;
            default: break; // 0x61 commands and 0x8C heartbeat have no answer
        }
    }

    /** Fixed-width reply: name at 0-5, serial 20-29, firmware 40-49, option list 72-122. */
    private static String equipCheck() {
        String lic = "F001,disable,F002,disable,F018,disable,S001,disable";
        return String.format("%-20s%-20s%-32s%s", CA4G_NAME, SERIAL, FW, lic);
    }

    private synchronized String setupXml() {
        long c = (long) d(ca4g.get("liCenterFreq")), sp = (long) d(ca4g.get("liSpan"));
        StringBuilder b = new StringBuilder("<SpectrumCommon>\n");
        b.append("<liStartFreq DValue=\"").append(c - sp / 2).append("\" Unit=\"Hz\" LValue=\"").append(c - sp / 2).append("\"/>\n");
        b.append("<liStopFreq DValue=\"").append(c + sp / 2).append("\" Unit=\"Hz\" LValue=\"").append(c + sp / 2).append("\"/>\n");
        for (Map.Entry<String, String> e : ca4g.entrySet())
            b.append("<").append(e.getKey()).append(" DValue=\"").append(e.getValue()).append("\" LValue=\"").append(e.getValue()).append("\"/>\n");
        return b.append("</SpectrumCommon>").toString();
    }

    private String traceXml() {
        double[] fix = fix();
        float[] t;
        synchronized (this) {
            t = trace(d(ca4g.get("liCenterFreq")) / 1e6, d(ca4g.get("liSpan")) / 1e6, d(ca4g.get("nRBW")) / 1e6, d(ca4g.get("fRefLevel")), fix);
        }
        StringBuilder b = new StringBuilder("<Trace>\n");
        double[] ll = {Math.abs(fix[0]), Math.abs(fix[1])};
        b.append("<NS DValue=\"").append(fix[0] < 0 ? "S" : "N").append("\"/>\n<EW DValue=\"").append(fix[1] < 0 ? "W" : "E").append("\"/>\n");
        String[] n = {"Lat", "Lon"};
        for (int k = 0; k < 2; k++) {
            int dd = (int) ll[k], mm = (int) ((ll[k] - dd) * 60);
            double ss = (ll[k] - dd - mm / 60.0) * 3600;
            b.append("<f").append(n[k]).append("Deg DValue=\"").append(dd).append("\"/>\n<f").append(n[k]).append("Min DValue=\"").append(mm)
                    .append("\"/>\n<f").append(n[k]).append("Sec DValue=\"").append(String.format(Locale.ROOT, "%.3f", ss)).append("\"/>\n");
        }
        b.append("<TraceData");
        for (int i = 0; i < t.length; i++) b.append(" P").append(i + 1).append("=\"").append(String.format(Locale.ROOT, "%.2f", t[i])).append("\"");
        return b.append("/>\n</Trace>").toString();
    }

    /** Writes one frame: 7F 43 type 01 00 payload 0D checksum 7E; payload bytes 7D..7F go as 7D, byte-32. */
    static void send(OutputStream out, int type, String payload) throws IOException {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x7F); f.write(0x43); f.write(type); f.write(1); f.write(0);
        for (byte b : payload.getBytes(StandardCharsets.ISO_8859_1)) {
            if ((b & 0xFF) >= 0x7D && (b & 0xFF) <= 0x7F) { f.write(0x7D); f.write(b - 32); } else f.write(b);
        }
        if (!payload.isEmpty()) f.write(0x0D);
        byte[] a = f.toByteArray();
        byte cs = 0;
        for (int i = 1; i < a.length; i++) cs += a[i];
        if (cs == 0x7D || cs == 0x7E || cs == 0x7F) { f.write(5); cs += 5; }
        f.write(cs); f.write(0x7E);
        synchronized (out) { out.write(f.toByteArray()); out.flush(); }
    }
}
