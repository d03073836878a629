/*
 * Keeps one stored sweep as the current trace so that marker moves, active-colour changes and
 * marker clears on the history chart can each redraw it through the parent's drawStored. Callers
 * hand the sweep over with SetCurrentTrace before moving markers. clearChart drops the sweep
 * before the parent clears the chart.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest.chart;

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

    /** The sweep that marker moves redraw. */
    public void SetCurrentTrace(ArrayList<String> tdata) {
        mCurrentTrace = tdata;
    }

    /** Moves the active marker to pos and redraws the current sweep. */
    public void updateChartwithMarker(int pos) {
        // Markers are numbered 0 to 5 here. An active number outside that range, such as -1,
        // leaves every marker where it was, and the call only redraws.
        if (isActivedMarkerNo >= 0 && isActivedMarkerNo < 6) setActiveMarkerXvalue(isActivedMarkerNo, pos);
        drawStored(mCurrentTrace);
    }

    /** Redraws the current sweep so the active marker takes the active colour. */
    public void updateActiveMarkerColor() {
        drawStored(mCurrentTrace);
    }

    /**
     * no indexes mSeries_marker directly, so it is 0-based like the active marker number.
     */
    public void clearMarker(int no) {
        mSeries_marker[no].clear();
        mSeries_marker[no].clearAnnotations();
        drawStored(mCurrentTrace);
    }

    @Override
    public void clearChart() {
        mCurrentTrace = null;
        super.clearChart();
    }
}
