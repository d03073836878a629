// Stand-in for the OpenStreetMap tile servers that the offline map downloader (osmdroid) reads:
// answers GET /<z>/<x>/<y>.png with a 256x256 PNG computed from the tile's coordinates (a colour
// taken from z/x/y, a border, and the bits of x and y as squares), 404 for anything else.
// Run: java stubs/tileserver/TileServer.java <port>; the app's "osm_tile_url" preference is set
// to http://127.0.0.1:<port>/.
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class TileServer {
    private static final Pattern TILE = Pattern.compile("/(\\d+)/(\\d+)/(\\d+)\\.png");

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Matcher m = TILE.matcher(exchange.getRequestURI().getPath());
            byte[] body;
            int status;
            if (m.matches() && valid(Integer.parseInt(m.group(1)), Long.parseLong(m.group(2)), Long.parseLong(m.group(3)))) {
                body = tile(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
                status = 200;
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            } else {
                body = "no such tile\n".getBytes();
                status = 404;
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            System.out.println(status + " " + exchange.getRequestURI());
        });
        server.start();
        System.out.println("tile server on http://127.0.0.1:" + port + "/");
    }

    /**
     * Accepts zoom 0 to 22 with x and y below 2^z, so z=2 allows 0 to 3.
     */
    static boolean valid(int z, long x, long y) {
        return z >= 0 && z <= 22 && x >= 0 && y >= 0 && x < (1L << z) && y < (1L << z);
    }

    static byte[] tile(int z, int x, int y) throws IOException {
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color((z * 37) % 200 + 40, (x * 53) % 200 + 40, (y * 71) % 200 + 40));
        g.fillRect(0, 0, 256, 256);
        g.setColor(Color.BLACK);
        g.drawRect(0, 0, 255, 255);
        // Draws at most the low 16 bits of x and y, fourteen pixels apart, so the last square ends
        // at pixel 230 inside the 256-pixel tile.
        for (int bit = 0; bit < Math.min(z, 16); bit++) {
            g.setColor(((x >> bit) & 1) == 1 ? Color.WHITE : Color.DARK_GRAY);
            g.fillRect(8 + bit * 14, 8, 12, 12);
            g.setColor(((y >> bit) & 1) == 1 ? Color.WHITE : Color.DARK_GRAY);
            g.fillRect(8 + bit * 14, 24, 12, 12);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
