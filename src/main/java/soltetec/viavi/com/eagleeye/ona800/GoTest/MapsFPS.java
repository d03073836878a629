package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import soltetec.viavi.com.eagleeye.R;

/**
 * The one-second FPS/queue-depth status line shown on the screen and in the progress dialogs; the same
 * string goes to both.
 */
public class MapsFPS {
    private int receiveCount = 0;
    private int receiveLast = 0;
    private int chartCount = 0;
    private int chartLast = 0;
    /**
     * The info strings are volatile so a value set off the main thread is seen by the next tick.
     * The counters are plain ints that the ticker reads and resets on the main thread.
     */
    private volatile String peakSearchInfo = "";
    private volatile String peakPowerInfo = "";
    private volatile String chpBarInfo = "";
    private volatile String gpsInfo = "";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView onScreenLabel;
    private final DialogSource dialogSource;
    private final QueueSizeSource queueSizeSource;
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // The ticker runs about once a second, so the count since the last tick is the rate.
            // For example, 25 traces received in that second shows "25 (trace)".
            receiveLast = receiveCount;
            receiveCount = 0;
            chartLast = chartCount;
            chartCount = 0;
            String fpsString = receiveLast + " (trace) / "
                    + chartLast + " (chart) FPS, q=" + queueSizeSource.queueSize();
            if (!peakSearchInfo.isEmpty()) {
                fpsString += "\n" + peakSearchInfo;
            }
            if (!peakPowerInfo.isEmpty()) {
                fpsString += "\n" + peakPowerInfo;
            }
            if (!chpBarInfo.isEmpty()) {
                fpsString += "\n" + chpBarInfo;
            }
            if (!gpsInfo.isEmpty()) {
                fpsString += "\n" + gpsInfo;
            }
            // With no on-screen label the line only reaches the progress dialogs.
            if (onScreenLabel != null) {
                onScreenLabel.setText(fpsString);
            }
            for (ProgressDialog dlg : dialogSource.currentDialogs()) {
                // Entries may be null. Only showing dialogs that contain tv_progress_fps are
                // updated, and that view is made visible.
                if (dlg != null && dlg.isShowing()) {
                    TextView tv = dlg.findViewById(R.id.tv_progress_fps);
                    if (tv != null) {
                        tv.setText(fpsString);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Reschedules itself, so it keeps running, and holds the label and dialogs, until
            // stop() is called.
            handler.postDelayed(this, 1000);
        }
    };

    /** supplies the progress dialogs that also show the status line */
    public interface DialogSource {
        ProgressDialog[] currentDialogs();
    }

    /** supplies the current pending trace-queue depth for the status line */
    public interface QueueSizeSource {
        int queueSize();
    }

    public MapsFPS(TextView onScreenLabel, DialogSource dialogSource, QueueSizeSource queueSizeSource) {
        this.onScreenLabel = onScreenLabel;
        this.dialogSource = dialogSource;
        this.queueSizeSource = queueSizeSource;
        // The first tick is posted immediately, so the line shows "0 (trace) / 0 (chart)" before
        // any data arrives.
        handler.post(ticker);
    }

    /** call for every incoming trace */
    public void onTraceReceived() {
        receiveCount++;
    }

    /** call whenever the trace chart is redrawn */
    public void onChartUpdate() {
        chartCount++;
    }

    /** status-line entry describing the peak-search result; an empty value omits it */
    public void setPeakSearchInfo(String info) { peakSearchInfo = info; }

    /** status-line entry describing the peak power values; an empty value omits it */
    public void setPeakPowerInfo(String info) { peakPowerInfo = info; }

    /** status-line entry describing the channel power results; an empty value omits it */
    public void setChpBarInfo(String info) { chpBarInfo = info; }

    /** status-line entry describing the location; an empty value omits it */
    public void setGpsInfo(String info) { gpsInfo = info; }

    public void stop() {
        handler.removeCallbacks(ticker);
    }
}
