package soltetec.viavi.com.eagleeye.ona800.GoTest.chart;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

/**
 * The map screen's mini/full spectrum chart. Markers here are numbered 1 to 6 as the spectrum
 * setup screen returns them (0 = no active marker); only the active marker is drawn.
 */
public class ChartService_spectrum extends ChartService_spectrum_control {

    private int mActiveMarker = 0;

    public ChartService_spectrum(Context context, Handler handler) {
        super(context, handler);
    }

    public void setMinMax_trace(boolean min, boolean max, int interval) {
        setMin_graph_show(min);
        setMax_graph_show(max);
    }

    public void setHold(boolean hold) {
        setSpectrumHold(hold);
    }

    public void updateChart_forHistoryMode(ArrayList<String> tdata) {
        drawStored(tdata);
    }

    public void setTrackingPos(int pos) {
        mTrackingPos = pos;
    }

    public void setTouchEnable(boolean enable) {
        mGraphicalView.setEnabled(enable);
    }

    @Override
    public void setActiveMarker(int no) {
        for (int i = 0; i < 6; i++) {
            if (i != no - 1) setMarkerEnable(i, false, 0);
        }
        mActiveMarker = no;
        if (no > 0) super.setActiveMarker(no - 1);
    }

    /**
     * Shows the active marker on the given trace (0 live, 1 min, 2 max).
     */
    public void setIsActivedMarkerTraceNo(int trace) {
        if (mActiveMarker > 0) setMarkerEnable(mActiveMarker - 1, true, trace);
    }

    @Override
    public void setActiveMarkerXvalue(int no, int value) {
        super.setActiveMarkerXvalue(no - 1, value);
    }

    @Override
    public int getActiveMarkerXvalue(int no) {
        return super.getActiveMarkerXvalue(no - 1);
    }
}
