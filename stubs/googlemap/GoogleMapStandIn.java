/*
 * Stand-in for Google's map host (the Play services map renderer behind SupportMapFragment), which can't run here:
 * under Robolectric the fragment only shows "won't run without Google Play services" and never calls onMapReady.
 * A Robolectric shadow of SupportMapFragment (register it in @Config(shadows = ...)): the fragment's view is a plain
 * Surface, and getMapAsync hands the screen a GoogleMap built on the library's public GoogleMap(IGoogleMapDelegate)
 * constructor. Its delegates (java.lang.reflect.Proxy) keep the markers, lines, circles, polygons and tile overlays
 * the screen adds, with their positions, titles and colours, and draw them on the Surface; the camera (target, zoom)
 * follows the updates the screen asks for; the projection is Web Mercator around the camera on the Surface's size;
 * a snapshot is the Surface drawn into a bitmap. describe() lists what is drawn (StartApp prints it).
 * Only what the app's map screens call; other calls are taken and answered with defaults.
 */
package standin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.internal.maps.zzam;
import com.google.android.gms.internal.maps.zzap;
import com.google.android.gms.internal.maps.zzau;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.internal.maps.zzl;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzbw;
import com.google.android.gms.maps.internal.zzd;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.VisibleRegion;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/**
 * Robolectric puts this shadow in place of SupportMapFragment. onCreateView and getMapAsync share
 * one Surface per fragment, made on first use, so the view that is shown and the map handed to
 * onMapReady are the same object. Every GoogleMap call reaches Surface.onMap. Each added model
 * gets a Shape, filled from its options by reflection, and its later getters and setters are
 * served from that Shape's properties through the zz-name tables. Callbacks are posted to the main
 * looper, so a test must idle it before onMapReady or a snapshot arrives.
 */
@Implements(SupportMapFragment.class)
public class GoogleMapStandIn {
    @RealObject private SupportMapFragment fragment;
    private Surface surface;

    private Surface surface(Context context) {
        if (surface == null) surface = new Surface(context);
        return surface;
    }

    @Implementation
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        return surface(inflater.getContext());
    }

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        initFactories();
        Surface s = surface(fragment.requireContext());
        // as Play services does: on the main thread, once the map is ready
        later(() -> callback.onMapReady(s.map));
    }

    interface Call {
        void run() throws RemoteException;
    }

    /** runs a callback of the map's host on the main thread, after the call that asked for it */
    static void later(Call call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                call.run();
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * What Play services sets up before a map is used: marker icons (a BitmapDescriptor wraps what it was made of:
     * a Bitmap, a resource id, a hue ...) and camera updates (a CameraUpdate wraps its factory call and arguments).
     */
    public static void initFactories() {
        BitmapDescriptorFactory.zza(proxy(zzi.class, (p, m, a) -> ObjectWrapper.wrap(a == null ? "" : a[0])));
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (p, m, a) -> {
            List<Object> call = new ArrayList<>();
            call.add(m.getName());
            if (a != null) call.addAll(List.of(a));
            return ObjectWrapper.wrap(call);
        }));
    }

    /** Lists what the maps shown in a view tree have drawn, one line each. */
    public static String describe(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof Surface) return ((Surface) v).describe();
        StringBuilder out = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(describe(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, InvocationHandler h) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, h);
    }

    static Object defaultOf(Class<?> t) {
        if (t == boolean.class) return false;
        if (t == int.class) return 0;
        if (t == float.class) return 0f;
        if (t == double.class) return 0d;
        if (t == long.class) return 0L;
        return null;
    }

    // delegate method zzX -> property it reads (no argument) or writes (one argument); # marks the special ones
    static final String MARKER = "d=alpha e=rotation f=zIndex g=#hash i=tag j=position k=#id l=snippet m=title o=#remove "
            + "p=alpha r=draggable s=flat t=icon w=position x=rotation y=snippet z=tag A=title B=visible C=zIndex E=#equals "
            + "F=draggable G=flat I=visible";
    static final String CIRCLE = "d=radius e=strokeWidth f=zIndex g=fillColor h=strokeColor i=#hash j=tag k=center l=#id "
            + "n=#remove o=center p=clickable q=fillColor r=radius s=strokeColor u=strokeWidth v=tag w=visible x=zIndex "
            + "y=#equals z=clickable A=visible";
    static final String POLYGON = "d=strokeWidth e=zIndex f=fillColor g=strokeColor i=#hash j=tag k=#id l=holes m=points "
            + "o=#remove p=clickable q=fillColor s=holes t=points u=strokeColor x=strokeWidth y=tag z=visible A=zIndex "
            + "B=#equals C=clickable E=visible";
    static final String POLYLINE = "d=width e=zIndex f=color h=#hash i=tag l=#id n=points p=#remove q=clickable r=color "
            + "w=points z=tag A=visible B=width C=zIndex D=#equals E=clickable G=visible";
    static final String TILES = "d=transparency e=zIndex f=#hash g=#id i=#remove k=transparency l=visible m=zIndex "
            + "n=#equals p=visible";

    /** The map's view: keeps and draws what the screen added, and answers for the map's delegates. */
    public static class Surface extends View {
        public final GoogleMap map;
        /** what is on the map, in the order added: the screen's own Marker, Circle, Polygon, Polyline, TileOverlay */
        public final List<Object> drawn = new ArrayList<>();
        private final Map<Object, Shape> shapes = new IdentityHashMap<>();
        private final Map<String, Integer> ids = new HashMap<>();
        private LatLng target = new LatLng(0, 0);
        private float zoom = 2;
        private int mapType = GoogleMap.MAP_TYPE_NORMAL;

        Surface(Context context) {
            super(context);
            map = new GoogleMap(proxy(IGoogleMapDelegate.class, this::onMap));
        }

        /** one shape on the map: its properties, set from its options and changed by the screen */
        private final class Shape implements InvocationHandler {
            final Map<String, String> names = new HashMap<>();
            final Map<String, Object> props = new HashMap<>();
            Object model;

            Shape(String table, Object options, String id) {
                for (String e : table.split(" ")) {
                    names.put("zz" + e.substring(0, e.indexOf('=')), e.substring(e.indexOf('=') + 1));
                }
                for (String p : names.values()) for (String pre : new String[]{"get", "is"}) {
                    try {
                        String getter = pre + Character.toUpperCase(p.charAt(0)) + p.substring(1);
                        props.put(p, options.getClass().getMethod(getter).invoke(options));
                    } catch (ReflectiveOperationException absent) {
                        // the options don't hold it
                    }
                }
                if (options instanceof TileOverlayOptions) props.put("tileProvider", ((TileOverlayOptions) options).getTileProvider());
                props.put("#id", id);
            }

            @Override
            public Object invoke(Object proxy, Method m, Object[] a) {
                String n = names.getOrDefault(m.getName(), m.getName());
                if (m.getDeclaringClass() == Object.class) n = "#" + m.getName();
                switch (n) {
                    case "#hash": case "#hashCode": return System.identityHashCode(proxy);
                    case "#equals": return proxy == a[0];
                    case "#toString": return String.valueOf(props.get("#id"));
                    case "#remove": drawn.remove(model); shapes.remove(model); postInvalidate(); return null;
                    default:
                }
                if (a != null && a.length == 1) {
                    props.put(n, a[0]);
                    postInvalidate();
                    return null;
                }
                Object v = props.get(n);
                return v != null || !m.getReturnType().isPrimitive() ? v : defaultOf(m.getReturnType());
            }
        }

        private <T> Object add(String kind, Class<T> type, String table, Object options, Function<T, Object> wrap) {
            int n = ids.merge(kind, 1, Integer::sum) - 1;
            Shape s = new Shape(table, options, kind + n);
            T delegate = proxy(type, s);
            s.model = wrap.apply(delegate);
            shapes.put(s.model, s);
            drawn.add(s.model);
            postInvalidate();
            return delegate;
        }

        private Object onMap(Object proxy, Method m, Object[] a) throws Exception {
            switch (m.getName()) {
                case "addMarker": return add("m", zzah.class, MARKER, a[0], Marker::new);
                case "addCircle": return add("ci", zzl.class, CIRCLE, a[0], Circle::new);
                case "addPolygon": return add("pg", zzam.class, POLYGON, a[0], Polygon::new);
                case "addPolyline": return add("pl", zzap.class, POLYLINE, a[0], Polyline::new);
                case "addTileOverlay": return add("to", zzau.class, TILES, a[0], TileOverlay::new);
                case "clear": drawn.clear(); shapes.clear(); postInvalidate(); return null;
                // The camera here has no tilt or bearing. A CameraPosition from this map always
                // carries 0 for both, and newCameraPosition in move keeps only target and zoom,
                // whereas Google's map keeps the tilt and bearing asked for.
                case "getCameraPosition": return new CameraPosition(target, zoom, 0, 0);
                // Google's map moves the camera over time for animateCamera, but here every move
                // is applied at once, and any callback given is posted afterwards.
                case "moveCamera": case "animateCamera":
                case "animateCameraWithCallback": case "animateCameraWithDurationAndCallback":
                    move(ObjectWrapper.unwrap((IObjectWrapper) a[0]));
                    if (a[a.length - 1] instanceof zzd) later(((zzd) a[a.length - 1])::zzc);   // the move has finished
                    return null;
                case "getProjection": return proxy(IProjectionDelegate.class, this::onProjection);
                // UiSettings here keeps nothing: every getter answers false or zero and every
                // setter is dropped, whereas Google's map returns what was last set.
                case "getUiSettings": return proxy(IUiSettingsDelegate.class, (p, mm, aa) -> defaultOf(mm.getReturnType()));
                case "setMapType": mapType = (Integer) a[0]; postInvalidate(); return null;
                case "getMapType": return mapType;
                case "getMaxZoomLevel": return 21f;
                case "getMinZoomLevel": return 2f;
                case "snapshot": case "snapshotForTest":
                    Bitmap shot = Bitmap.createBitmap(w(), h(), Bitmap.Config.ARGB_8888);
                    draw(new Canvas(shot));
                    later(() -> ((zzbw) a[0]).zzb(shot));
                    return null;
                case "equals": return proxy == a[0];
                // Calls not listed here, such as setting click or camera listeners, are answered
                // with a default and kept nowhere, so unlike Google's map no listener is ever
                // called.
                default: return defaultOf(m.getReturnType());
            }
        }

        private int w() { return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels; }
        private int h() { return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels; }

        // Web Mercator: the world is 256 dp wide at zoom 0, and doubles at each zoom level
        private double scale() { return 256 * getResources().getDisplayMetrics().density * Math.pow(2, zoom); }
        private static double mx(double lng) { return (lng + 180) / 360; }
        private static double my(double lat) {
            double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
            return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
        }

        public Point toScreen(LatLng p) {
            return new Point((int) Math.round((mx(p.longitude) - mx(target.longitude)) * scale() + w() / 2.0),
                    (int) Math.round((my(p.latitude) - my(target.latitude)) * scale() + h() / 2.0));
        }

        public LatLng fromScreen(double x, double y) {
            double X = mx(target.longitude) + (x - w() / 2.0) / scale(), Y = my(target.latitude) + (y - h() / 2.0) / scale();
            return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * Y)))), X * 360 - 180);
        }

        private Object onProjection(Object proxy, Method m, Object[] a) {
            switch (m.getName()) {
                case "toScreenLocation": case "toScreenLocationWithAltitude": return ObjectWrapper.wrap(toScreen((LatLng) a[0]));
                case "fromScreenLocation": Point p = ObjectWrapper.unwrap((IObjectWrapper) a[0]); return fromScreen(p.x, p.y);
                case "getVisibleRegion":
                    LatLng nl = fromScreen(0, h()), nr = fromScreen(w(), h()), fl = fromScreen(0, 0), fr = fromScreen(w(), 0);
                    return new VisibleRegion(nl, nr, fl, fr, new LatLngBounds(nl, fr));
                default: return defaultOf(m.getReturnType());
            }
        }

        /** applies a camera update: [factory call, its arguments ...] */
        private void move(List<Object> u) {
            Object[] a = u.toArray();
            switch ((String) a[0]) {
                case "newLatLng": target = (LatLng) a[1]; break;
                case "newLatLngZoom": target = (LatLng) a[1]; zoom = (Float) a[2]; break;
                case "newCameraPosition": target = ((CameraPosition) a[1]).target; zoom = ((CameraPosition) a[1]).zoom; break;
                case "zoomIn": zoom++; break;
                case "zoomOut": zoom--; break;
                case "zoomTo": zoom = (Float) a[1]; break;
                case "zoomBy": case "zoomByWithFocus": zoom += (Float) a[1]; break;
                case "scrollBy": target = fromScreen(w() / 2.0 + (Float) a[1], h() / 2.0 + (Float) a[2]); break;
                case "newLatLngBounds": fit((LatLngBounds) a[1], w(), h(), (Integer) a[2]); break;
                case "newLatLngBoundsWithSize": fit((LatLngBounds) a[1], (Integer) a[2], (Integer) a[3], (Integer) a[4]); break;
                default:
            }
            zoom = Math.max(2, Math.min(21, zoom));
            postInvalidate();
        }

        private void fit(LatLngBounds b, int width, int height, int padding) {
            target = b.getCenter();
            double dx = (mx(b.northeast.longitude) - mx(b.southwest.longitude) + 1) % 1;
            double dy = my(b.southwest.latitude) - my(b.northeast.latitude);
            double unit = 256 * getResources().getDisplayMetrics().density;
            double fit = Math.min((width - 2 * padding) / (dx * unit), (height - 2 * padding) / (dy * unit));
            zoom = (float) (Math.log(fit) / Math.log(2));
        }

        @Override
        protected void onDraw(Canvas c) {
            c.drawColor(mapType == GoogleMap.MAP_TYPE_NORMAL || mapType == GoogleMap.MAP_TYPE_TERRAIN ? 0xFFEAE6DF : 0xFF4A5A48);
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG), line = new Paint(Paint.ANTI_ALIAS_FLAG);
            fill.setStyle(Paint.Style.FILL);
            line.setStyle(Paint.Style.STROKE);
            // Shapes are drawn in the order they were added, and markers always after them. zIndex
            // is stored but never read, whereas Google's map orders its overlays by zIndex.
            for (Object o : new ArrayList<>(drawn)) {
                if (o instanceof TileOverlay && ((TileOverlay) o).isVisible()) {
                    drawTiles(c, (TileProvider) shape(o).props.get("tileProvider"));
                }
                if (o instanceof Polygon && ((Polygon) o).isVisible()) {
                    Polygon g = (Polygon) o;
                    Path path = path(g.getPoints(), true);
                    fill.setColor(g.getFillColor());
                    c.drawPath(path, fill);
                    stroke(line, g.getStrokeColor(), g.getStrokeWidth());
                    c.drawPath(path, line);
                }
                if (o instanceof Circle && ((Circle) o).isVisible()) {
                    Circle ci = (Circle) o;
                    Point p = toScreen(ci.getCenter());
                    float r = (float) (ci.getRadius() / (40075016.686 * Math.cos(Math.toRadians(ci.getCenter().latitude)) / scale()));
                    fill.setColor(ci.getFillColor());
                    c.drawCircle(p.x, p.y, r, fill);
                    stroke(line, ci.getStrokeColor(), ci.getStrokeWidth());
                    c.drawCircle(p.x, p.y, r, line);
                }
                if (o instanceof Polyline && ((Polyline) o).isVisible()) {
                    stroke(line, ((Polyline) o).getColor(), ((Polyline) o).getWidth());
                    c.drawPath(path(((Polyline) o).getPoints(), false), line);
                }
            }
            for (Object o : new ArrayList<>(drawn)) if (o instanceof Marker && ((Marker) o).isVisible()) drawMarker(c, (Marker) o, fill);
        }

        private Shape shape(Object model) {
            return shapes.get(model);
        }

        private static void stroke(Paint p, int color, float width) {
            p.setColor(color);
            p.setStrokeWidth(width);
        }

        private Path path(List<LatLng> points, boolean close) {
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                Point p = toScreen(points.get(i));
                if (i == 0) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y);
            }
            if (close) path.close();
            return path;
        }

        /** the tiles at the nearest whole zoom level that the view shows */
        private void drawTiles(Canvas c, TileProvider provider) {
            if (provider == null) return;
            int z = Math.round(zoom), n = 1 << z;
            double size = scale() / n;
            LatLng nw = fromScreen(0, 0), se = fromScreen(w(), h());
            for (int x = (int) Math.floor(mx(nw.longitude) * n); x <= (int) Math.floor(mx(se.longitude) * n); x++) {
                for (int y = Math.max(0, (int) Math.floor(my(nw.latitude) * n)); y <= Math.min(n - 1, (int) Math.floor(my(se.latitude) * n)); y++) {
                    Tile t = provider.getTile(x, y, z);
                    if (t == null || t == TileProvider.NO_TILE || t.data == null) continue;
                    Bitmap b = BitmapFactory.decodeByteArray(t.data, 0, t.data.length);
                    double left = (x / (double) n - mx(target.longitude)) * scale() + w() / 2.0;
                    double top = (y / (double) n - my(target.latitude)) * scale() + h() / 2.0;
                    if (b != null) c.drawBitmap(b, null, new RectF((float) left, (float) top, (float) (left + size), (float) (top + size)), null);
                }
            }
        }

        private void drawMarker(Canvas c, Marker m, Paint fill) {
            Point p = toScreen(m.getPosition());
            Object icon = shape(m).props.get("icon");
            Object made = icon instanceof BitmapDescriptor ? ObjectWrapper.unwrap(((BitmapDescriptor) icon).zza())
                    : icon instanceof IObjectWrapper ? ObjectWrapper.unwrap((IObjectWrapper) icon) : null;
            Bitmap b = made instanceof Bitmap ? (Bitmap) made : null;
            if (made instanceof Integer) {
                Drawable d = getContext().getDrawable((Integer) made);
                if (d != null && d.getIntrinsicWidth() > 0) {
                    b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    d.setBounds(0, 0, b.getWidth(), b.getHeight());
                    d.draw(new Canvas(b));
                }
            }
            if (b != null) {
                // anchored at the middle of its bottom edge, as Google's markers are by default
                c.drawBitmap(b, p.x - b.getWidth() / 2f, p.y - b.getHeight(), null);
            } else {
                fill.setColor(made instanceof Float ? Color.HSVToColor(new float[]{(Float) made, 1, 1}) : Color.RED);
                c.drawCircle(p.x, p.y, 6 * getResources().getDisplayMetrics().density, fill);
            }
        }

        /** one line for the camera, then one for each visible thing on the map */
        public String describe() {
            StringBuilder out = new StringBuilder(String.format(Locale.US, "  (map) %s, camera at %s zoom %.1f%n",
                    mapType == GoogleMap.MAP_TYPE_NORMAL ? "normal" : "type " + mapType, at(target), zoom));
            for (Object o : new ArrayList<>(drawn)) {
                if (o instanceof Marker && ((Marker) o).isVisible())
                    out.append(String.format("  (map) marker %s '%s'%s at %s%n", ((Marker) o).getId(), ((Marker) o).getTitle(),
                            snippet((Marker) o), at(((Marker) o).getPosition())));
                if (o instanceof Circle && ((Circle) o).isVisible())
                    out.append(String.format(Locale.US, "  (map) circle %.0f m at %s%n", ((Circle) o).getRadius(), at(((Circle) o).getCenter())));
                if (o instanceof Polyline && ((Polyline) o).isVisible() && !((Polyline) o).getPoints().isEmpty())
                    out.append(String.format("  (map) line of %d points from %s to %s%n", ((Polyline) o).getPoints().size(),
                            at(((Polyline) o).getPoints().get(0)), at(((Polyline) o).getPoints().get(((Polyline) o).getPoints().size() - 1))));
                if (o instanceof Polygon && ((Polygon) o).isVisible() && !((Polygon) o).getPoints().isEmpty())
                    out.append(String.format("  (map) polygon of %d points from %s%n", ((Polygon) o).getPoints().size(), at(((Polygon) o).getPoints().get(0))));
                if (o instanceof TileOverlay && ((TileOverlay) o).isVisible()) out.append("  (map) tile overlay\n");
            }
            return out.toString();
        }

        private static String snippet(Marker m) {
            String s = m.getSnippet();
            return s == null ? "" : " (" + (s.length() > 40 ? s.substring(0, 40) + "..." : s) + ")";
        }

        private static String at(LatLng p) {
            return p == null ? "-" : String.format(Locale.US, "%.5f,%.5f", p.latitude, p.longitude);
        }
    }
}
