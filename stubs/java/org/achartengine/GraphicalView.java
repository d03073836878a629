// Stand-in for the AChartEngine library (not served on Maven Central): an android View that draws the
// dataset's series with the renderers paired by index (background, grid, axes, labels, lines, fill,
// chart values and annotations) on a Canvas; repaint() asks for a redraw from any thread.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Unlike AChartEngine's GraphicalView, this view handles no touch events, so it offers no pan or
 * pinch zoom and shows no zoom buttons.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer r;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.r = renderer;
    }

    public void repaint() { postInvalidate(); }

    /** The axis range: the one set on the renderer, else the extent of the data. */
    private double[] range() {
        double x0 = r.getXAxisMin(), x1 = r.getXAxisMax(), y0 = r.getYAxisMin(), y1 = r.getYAxisMax();
        double[] d = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries s = dataset.getSeriesAt(i);
            if (s.getItemCount() == 0) continue;
            d[0] = Math.min(d[0], s.getMinX()); d[1] = Math.max(d[1], s.getMaxX());
            d[2] = Math.min(d[2], s.getMinY()); d[3] = Math.max(d[3], s.getMaxY());
        }
        double[] v = { Double.isNaN(x0) ? d[0] : x0, Double.isNaN(x1) ? d[1] : x1,
                Double.isNaN(y0) ? d[2] : y0, Double.isNaN(y1) ? d[3] : y1 };
        if (v[0] > v[1]) { v[0] = 0; v[1] = 1; }
        if (v[2] > v[3]) { v[2] = 0; v[3] = 1; }
        if (v[1] == v[0]) v[1] = v[0] + 1;
        if (v[3] == v[2]) v[3] = v[2] + 1;
        return v;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] m = r.margins;
        Rect a = new Rect(m[1], m[0], getWidth() - m[3], getHeight() - m[2]);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(r.marginsColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        if (r.applyBackgroundColor) {
            paint.setColor(r.backgroundColor);
            canvas.drawRect(a, paint);
        }
        if (a.width() <= 0 || a.height() <= 0) return;
        double[] v = range();
        double sx = a.width() / (v[1] - v[0]), sy = a.height() / (v[3] - v[2]);
        paint.setTextSize(r.labelsTextSize);
        paint.setStrokeWidth(1f);
        for (int i = 0; i <= r.xLabels && r.xLabels > 0; i++) {
            float x = a.left + a.width() * i / (float) r.xLabels;
            if (r.showGrid) { paint.setColor(r.gridColor); canvas.drawLine(x, a.top, x, a.bottom, paint); }
            if (r.showLabels) {
                paint.setColor(r.xLabelsColor);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label(v[0] + (v[1] - v[0]) * i / r.xLabels), x, a.bottom + r.labelsTextSize + 4, paint);
            }
        }
        for (int i = 0; i <= r.yLabels && r.yLabels > 0; i++) {
            float y = a.bottom - a.height() * i / (float) r.yLabels;
            if (r.showGrid) { paint.setColor(r.gridColor); canvas.drawLine(a.left, y, a.right, y, paint); }
            if (r.showLabels) {
                paint.setColor(r.yLabelsColor);
                paint.setTextAlign(r.yLabelsAlign);
                canvas.drawText(label(v[2] + (v[3] - v[2]) * i / r.yLabels), a.left - r.yLabelsPadding,
                        y - r.yLabelsVerticalPadding, paint);
            }
        }
        if (r.showAxes) {
            paint.setColor(r.axesColor);
            canvas.drawLine(a.left, a.bottom, a.right, a.bottom, paint);
            canvas.drawLine(a.left, a.top, a.left, a.bottom, paint);
        }
        canvas.save();
        canvas.clipRect(a);
        int n = Math.min(dataset.getSeriesCount(), r.getSeriesRendererCount());
        for (int i = 0; i < n; i++) {
            XYSeries s = dataset.getSeriesAt(i);
            XYSeriesRenderer sr = r.getSeriesRendererAt(i);
            synchronized (s) {
                Path path = new Path();
                int c = s.getItemCount();
                for (int k = 0; k < c; k++) {
                    float x = (float) (a.left + (s.getX(k) - v[0]) * sx), y = (float) (a.bottom - (s.getY(k) - v[2]) * sy);
                    if (k == 0) path.moveTo(x, y); else path.lineTo(x, y);
                }
                if (c > 1 && sr.fillBelowLine) {
                    Path fill = new Path(path);
                    fill.lineTo((float) (a.left + (s.getX(c - 1) - v[0]) * sx), a.bottom);
                    fill.lineTo((float) (a.left + (s.getX(0) - v[0]) * sx), a.bottom);
                    fill.close();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(sr.fillBelowLineColor);
                    canvas.drawPath(fill, paint);
                }
                if (c > 1 && sr.lineWidth > 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(sr.color);
                    paint.setStrokeWidth(sr.lineWidth);
                    canvas.drawPath(path, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                if (c == 1 || r.pointSize > 0) {
                    paint.setColor(sr.color);
                    for (int k = 0; k < c; k++)
                        canvas.drawCircle((float) (a.left + (s.getX(k) - v[0]) * sx),
                                (float) (a.bottom - (s.getY(k) - v[2]) * sy), Math.max(r.pointSize, sr.lineWidth), paint);
                }
                if (sr.displayChartValues) {
                    paint.setColor(sr.color);
                    paint.setTextSize(sr.chartValuesTextSize);
                    paint.setTextAlign(sr.chartValuesTextAlign);
                    for (int k = 0; k < c; k++)
                        canvas.drawText(label(s.getY(k)), (float) (a.left + (s.getX(k) - v[0]) * sx),
                                (float) (a.bottom - (s.getY(k) - v[2]) * sy) - 4, paint);
                }
                paint.setColor(sr.annotationsColor);
                paint.setTextSize(sr.annotationsTextSize);
                paint.setTextAlign(sr.annotationsTextAlign);
                for (int k = 0; k < s.getAnnotationCount(); k++)
                    canvas.drawText(s.getAnnotationAt(k), (float) (a.left + (s.getAnnotationX(k) - v[0]) * sx),
                            (float) (a.bottom - (s.getAnnotationY(k) - v[2]) * sy), paint);
            }
        }
        canvas.restore();
    }

    private static String label(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format(java.util.Locale.US, "%.1f", d);
    }
}
