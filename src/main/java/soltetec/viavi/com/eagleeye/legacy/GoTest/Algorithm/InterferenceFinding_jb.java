/*
 * Runs a simpler localisation loop on its own thread: producers add, remove or clear traces, and
 * run polls the list every 100 ms while holding a lock on the list itself. When the size is above
 * four, differs from the last processed size and is a multiple of five, run sends the widened
 * bounding box of all traces as ALG_GRID. It then sends the Alg_NLLS_jb estimate as ALG_NLLS and
 * records the size. ALG_FINISHED follows on each pass where the size is above four and differs
 * from that recorded size.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest.Algorithm;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;

import soltetec.viavi.com.eagleeye.GoTest.Algorithm.Alg_COM_jb;
import soltetec.viavi.com.eagleeye.GoTest.Algorithm.Alg_NLLS_jb;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;

public class InterferenceFinding_jb extends Thread implements Runnable {
    private String TAG = "InterferenceFinding_jb";
    private Handler mHandler = null;
    private ArrayList<Trace> mTraceVertexArray = new ArrayList<Trace>();

    private boolean isRunning = true;

    private Alg_NLLS_jb alg_nllsJb;
    private Alg_COM_jb alg_comJb;

    public InterferenceFinding_jb(Handler handler) {
        mHandler = handler;
        alg_nllsJb = new Alg_NLLS_jb();
        alg_comJb = new Alg_COM_jb();
    }

    private void makeMessage(MessageType what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what.ordinal();
        msg.obj = obj;

        mHandler.sendMessage(msg);
    }

    /**
     * Every list access locks the list object, the same monitor run holds while reading it.
     */
    public void addVertex(Trace vtx) {
        synchronized (mTraceVertexArray) {
            mTraceVertexArray.add(vtx);
        }
    }

    public void removeVertex() {
        synchronized (mTraceVertexArray) {
            mTraceVertexArray.remove(mTraceVertexArray.size() - 1);
        }
    }

    public void clearData() {
        synchronized (mTraceVertexArray) {
            mTraceVertexArray.clear();
            // Resetting vtxcnt lets a refilled list trigger a run again, even at a size already
            // processed.
            vtxcnt = 0;
        }
    }

    /**
     * Passing false ends run after its current pass.
     */
    public void setIsRunning(boolean run) {
        isRunning = run;
    }

    /**
     * List size at the last grid and NLLS run.
     */
    private int vtxcnt = 0;

    @Override
    public void run() {
        Log.d(TAG, "Start Run()");
        while (isRunning) {
          synchronized (mTraceVertexArray) {
            int size1 = mTraceVertexArray.size();

            // vtxcnt only advances on multiples of five, so at a size of 7 ALG_FINISHED is sent
            // again on every pass until the size changes.
            if (size1 > 4 && size1 != vtxcnt) {
                if (size1 % 5 == 0) {
                    drawGrid();
                    LatLng res_NLLS = alg_nllsJb.Cal_NLLS(mTraceVertexArray);
                    makeMessage(MessageType.ALG_NLLS, res_NLLS);
                    vtxcnt = size1;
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

    /**
     * Called only from run while the list lock is held, so the contents stay fixed; needs at least
     * one trace. Latitudes and longitudes are sorted separately only to pick their extremes.
     */
    private void drawGrid(){
        Log.d(TAG, "drawGrid()");

        int TraceCnt = mTraceVertexArray.size();
        double [] lat = new double[TraceCnt];
        double [] lng = new double[TraceCnt];

        for(int i = 0 ; i < TraceCnt ; i++){
            lat[i] = mTraceVertexArray.get(i).getLatLng().latitude;
            lng[i] = mTraceVertexArray.get(i).getLatLng().longitude;
        }



        // ascending order latitude
        Arrays.sort(lat);
        // ascending order longitude
        Arrays.sort(lng);


        double maxLat = lat[TraceCnt-1];
        double minLat = lat[0];
        double maxLng = lng[TraceCnt-1];
        double minLng = lng[0];

        // widen the bounding box by half its extent on every side
        double levelx = (maxLat - minLat) / 2.0;
        double levely = (maxLng - minLng) / 2.0;
        double gridx1 = maxLat + levelx;
        double gridy1 = maxLng + levely;

        // Example: latitudes 10 to 12 give levelx 1, so the box spans 9 to 13. Corners go
        // top-left, bottom-left, bottom-right, top-right.
        LatLng ntl = new LatLng(gridx1, minLng - levely);
        LatLng nbl = new LatLng(minLat - levelx, minLng - levely);
        LatLng nbr = new LatLng(minLat - levelx, gridy1);
        LatLng ntr = new LatLng(gridx1, gridy1);

        LatLng gridvtx[] = {ntl, nbl, nbr, ntr};

        makeMessage(MessageType.ALG_GRID, gridvtx);
    }

    /**
     * Ordinals equal the int constants below, which receivers compare with Message.what.
     */
    public enum MessageType {
        ALG_READY,
        ALG_GRID,
        ALG_NLLS,
        ALG_COM,
        ALG_FINISHED
    }

    public static final int ALG_READY = 0;
    public static final int ALG_GRID = 1;
    public static final int ALG_NLLS = 2;
    public static final int ALG_COM = 3;
    public static final int ALG_FINISHED = 4;
}
