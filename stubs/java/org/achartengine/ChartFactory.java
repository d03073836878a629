// Stand-in for the AChartEngine library (not served on Maven Central): builds the chart view.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
    /** A line chart of the dataset drawn with the renderer; smoothness is kept but lines are drawn straight. */
    public static GraphicalView getCubeLineChartView(Context context, XYMultipleSeriesDataset dataset,
                                                     XYMultipleSeriesRenderer renderer, float smoothness) {
        // Unlike AChartEngine, this stub does not check that the dataset and renderer hold the
        // same number of series.
        return new GraphicalView(context, dataset, renderer);
    }
}
