package soltetec.viavi.com.eagleeye.ona800.GoTest.chart;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

/**
 * The history screen's spectrum chart: draws stored sweeps of a clearance run, with the six
 * markers (0 to 5) of the spectrum setup screen.
 */
public class ChartService_history extends ChartService_spectrum_control {

    private ArrayList<String> mCurrentTrace;

    public ChartService_history(Context context, Handler handler) {
        super(context, handler);
    }

    public void updateChart_forClerance(ArrayList<String> tdata) {
        drawStored(tdata);
    }

    /**
     * Draws the sweep with its saved marker (0 to 5) at its saved position.
     */
    public void updateChart_forCleranceMode(ArrayList<String> tdata, int markerNo, int markerPos) {
        if (markerNo >= 0 && markerNo < 6) setActiveMarkerXvalue(markerNo, markerPos);
        drawStored(tdata);
    }

    /** The sweep that marker moves redraw. */
    public void SetCurrentTrace(ArrayList<String> tdata) {
        mCurrentTrace = tdata;
    }

    /** Moves the active marker to pos and redraws the current sweep. */
    public void updateChartwithMarker(int pos) {
        if (isActivedMarkerNo >= 0 && isActivedMarkerNo < 6) setActiveMarkerXvalue(isActivedMarkerNo, pos);
        drawStored(mCurrentTrace);
    }

    /** Redraws the current sweep so the active marker takes the active colour. */
    public void updateActiveMarkerColor() {
        drawStored(mCurrentTrace);
    }

    public void clearMarker(int no) {
        mSeries_marker[no].clear();
        mSeries_marker[no].clearAnnotations();
        drawStored(mCurrentTrace);
    }

    public void clearChart() {
        mCurrentTrace = null;
        mSeries.clear();
        mSeries.clearAnnotations();
        mSeries_min.clear();
        mSeries_max.clear();
        mSeries_limit.clear();
        for (int i = 0; i < 6; i++) {
            mSeries_marker[i].clear();
            mSeries_marker[i].clearAnnotations();
        }
        setminmax_reset();
        mGraphicalView.repaint();
    }

    public void clearXAxis() {
        multipleSeriesRenderer.clearXTextLabels();
        mGraphicalView.repaint();
    }

    public void setmMeasureMode(int mode, boolean fullSpec) {
        setmMeasureMode(mode, mTrackingPos, fullSpec);
    }
}
