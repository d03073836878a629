/*
 * Keeps a trace list guarded by its own monitor and polls it every 100 ms on a background thread.
 * Each time the count is above 4 and a multiple of 5, it posts the widened bounding box of all
 * trace positions (ALG_GRID) and the NLLS result (ALG_NLLS), then records that count. ALG_FINISHED
 * is posted on every poll while the count is above 4 and differs from the last processed count.
 */
package soltetec.viavi.com.eagleeye.GoTest.Algorithm;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;

import soltetec.viavi.com.eagleeye.GoTest.Trace;

public class InterferenceFinding_jb extends Thread implements Runnable {

    private String TAG = "InterferenceFinding_jb";
    private Handler mHandler = null;
    private ArrayList<Trace> mTraceVertexArray = new ArrayList<Trace>();
    private boolean isRunning = true;
    private Alg_NLLS_jb alg_nllsJb ;
    private Alg_COM_jb alg_comJb ;
    private int vtxcnt = 0;

    /**
     * These values equal the MessageType ordinals that makeMessage puts in msg.what.
     */
    public static final int ALG_READY = 0;
    public static final int ALG_GRID = 1;
    public static final int ALG_NLLS = 2;
    public static final int ALG_COM = 3;
    public static final int ALG_FINISHED = 4;

    public static enum MessageType { ALG_READY, ALG_GRID, ALG_NLLS, ALG_COM, ALG_FINISHED; }

    public InterferenceFinding_jb(Handler handler) {
        mHandler = handler;
        alg_nllsJb = new Alg_NLLS_jb();
        alg_comJb = new Alg_COM_jb();
    }

    private void makeMessage(MessageType msgType, Object object) {
        Message msg = Message.obtain();
        msg.what = msgType.ordinal();
        msg.obj = object;
        mHandler.sendMessage(msg);
    }

    /**
     * Locks the list itself, the same monitor that run() holds while it reads the list and calls
     * drawGrid.
     */
    public void addVertex(Trace trace) {
        synchronized (mTraceVertexArray) {
            mTraceVertexArray.add(trace);
        }
    }

    public void removeVertex() {
        synchronized (mTraceVertexArray) {
            // Throws IndexOutOfBoundsException when the list is empty.
            mTraceVertexArray.remove(mTraceVertexArray.size()-1);
        }
    }

    public void clearData() {
        synchronized (mTraceVertexArray) {
            mTraceVertexArray.clear();
            // Resetting vtxcnt lets a later count that equals the old one be processed again.
            vtxcnt = 0;
        }
    }

    public void setIsRunning(boolean isrun) {
        isRunning = isrun;
    }

    @Override
    public void run() {
        Log.d(TAG, "Start Run()");

        while(isRunning) {

            synchronized (mTraceVertexArray) {
            int cnt = mTraceVertexArray.size();
            // vtxcnt moves only on multiples of 5. With 7 traces after a build at 5, ALG_FINISHED
            // is posted every 100 ms until the count reaches 10.
            if(cnt > 4 && cnt != vtxcnt) {
                if(cnt % 5 == 0) {
                    drawGrid();

                    makeMessage(MessageType.ALG_NLLS, alg_nllsJb.Cal_NLLS(mTraceVertexArray));

                    vtxcnt = cnt;
                }

                makeMessage(MessageType.ALG_FINISHED, "");

            }
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "Stop Run()");
    }


    // draw Grid using traceVertex array
    private void drawGrid() {

        Log.d(TAG, "drawGrid()");

        // Called only from run() under the lock with more than 4 traces, so the arrays are
        // non-empty and index 0 and arraycount-1 are valid. Sorting is used only to read off the
        // minimum and maximum.
        int arraycount = mTraceVertexArray.size();
        double lat_array[] = new double[arraycount];
        double lng_array[] = new double[arraycount];
        double lat_max, lat_min;
        double lng_max, lng_min;
        double lat_cha, lng_cha;
        LatLng latlng[] = new LatLng[4];


        // Get Array item to Sort
        for(int i=0; i<arraycount; i++) {
            lat_array[i] = mTraceVertexArray.get(i).getLatLng().latitude;
            lng_array[i] = mTraceVertexArray.get(i).getLatLng().longitude;
        }

        Arrays.sort(lat_array);
        Arrays.sort(lng_array);

        lat_max = lat_array[arraycount-1];
        lat_min = lat_array[0];

        lng_max = lng_array[arraycount-1];
        lng_min = lng_array[0];


        // For latitudes from 10.0 to 10.2 the span is 0.2, so the box becomes 9.9 to 10.3. If all
        // points share one position, the span is zero and the four corners coincide.
        lat_cha = lat_max - lat_min;
        lng_cha = lng_max - lng_min;

        // widen the bounding box by half its extent on each side
        lat_max = lat_max + (lat_cha / 2);
        lat_min = lat_min - (lat_cha / 2);
        lng_max = lng_max + (lng_cha / 2);
        lng_min = lng_min - (lng_cha / 2);



        // The corners go max-lat/min-lng, min/min, min/max, then max/max, which walks around the
        // box in order.
        latlng[0] = new LatLng(lat_max, lng_min);
        latlng[1] = new LatLng(lat_min, lng_min);
        latlng[2] = new LatLng(lat_min, lng_max);
        latlng[3] = new LatLng(lat_max, lng_max);

        makeMessage(MessageType.ALG_GRID, latlng);

    }

}
