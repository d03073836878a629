// Stand-in for the AChartEngine library (not served on Maven Central): a titled list of (x, y) points
// with text annotations, as the project's chart services fill it.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final String title;
    private final List<double[]> points = new ArrayList<>();
    private final List<String> annText = new ArrayList<>();
    private final List<double[]> annPos = new ArrayList<>();

    public XYSeries(String title) { this.title = title; }

    public String getTitle() { return title; }

    /**
     * Points stay in the order they are added here, while AChartEngine's XYSeries keeps them
     * sorted by x. So getX and getY by index differ from the library when points arrive out of x
     * order.
     */
    public synchronized void add(double x, double y) { points.add(new double[] { x, y }); }

    public synchronized void clear() { points.clear(); }

    public synchronized int getItemCount() { return points.size(); }

    public synchronized double getX(int index) { return points.get(index)[0]; }

    public synchronized double getY(int index) { return points.get(index)[1]; }

    public synchronized double getMinY() { return extreme(1, -1); }

    public synchronized double getMaxY() { return extreme(1, 1); }

    public synchronized double getMinX() { return extreme(0, -1); }

    public synchronized double getMaxX() { return extreme(0, 1); }

    private double extreme(int k, int sign) {
        double r = sign * -Double.MAX_VALUE;
        for (double[] p : points) if (sign * p[k] > sign * r) r = p[k];
        return r;
    }

    public synchronized void addAnnotation(String text, double x, double y) {
        annText.add(text);
        annPos.add(new double[] { x, y });
    }

    public synchronized int getAnnotationCount() { return annText.size(); }

    public synchronized void removeAnnotation(int index) {
        annText.remove(index);
        annPos.remove(index);
    }

    public synchronized void clearAnnotations() {
        annText.clear();
        annPos.clear();
    }

    public synchronized String getAnnotationAt(int index) { return annText.get(index); }

    public synchronized double getAnnotationX(int index) { return annPos.get(index)[0]; }

    public synchronized double getAnnotationY(int index) { return annPos.get(index)[1]; }
}
