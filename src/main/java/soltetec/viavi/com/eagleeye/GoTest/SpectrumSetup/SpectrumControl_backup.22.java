/*
 * These nested helpers drive a spectrum analyzer setup over a DeviceTask link and pass results
 * back to the screen. LoadSetupTask parses a saved setup file and pushes its values to the
 * instrument. For most targets the values go as one packet, and for CA5G and ONA they go as three
 * SCPI strings. SpectrumSetupThread and SpectrumSetupTask query each scpicmd5G entry, parse the
 * replies into SpectrumSetupData and pass them to updateChart5G. The gated-sweep tasks enter or
 * leave TDD gating, then refresh and switch the bottom flipper panel. The tasks read and overwrite
 * shared outer fields such as mTargetType, mSpectrumSpec and strCmd.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import soltetec.viavi.com.eagleeye.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.R;

public class SpectrumControl_backup extends Activity {
    /**
     * The activity itself, kept so that tasks and runnables inside nested classes can build
     * ProgressDialogs without an explicit outer reference.
     */
    final Context mContext = this;
    Typeface robo_regular;
    private DeviceTask deviceTask;
    private ViewFlipper btmFlipper;
    /**
     * Compared with equals throughout to pick the packet path or the SCPI path, and the order of
     * the TDD steps. It starts as "CA4G" and must not become null.
     */
    private String mTargetType = "CA4G";
    /**
     * Joined as mRoot + "/" + mLoadFilename to form the setup path. For example, root "r" and file
     * "f.xml" give "r/f.xml".
     */
    private String mRoot;
    private String mLoadFilename;
    /**
     * Set to -108 before every query in both query loops.
     */
    private int m_nMessageType = 0;
    /**
     * Each entry is a command stem that has "?" appended to become a query. If the array is null,
     * the loops throw before any query is sent.
     */
    private String[] scpicmd5G;
    /**
     * Replaced with a fresh list at the start of each query pass. Only non-empty replies are
     * added, so its size can be smaller than scpicmd5G.length.
     */
    private ArrayList<String> mSpectrumSpec;
    /**
     * Passed to SetGatedSweepDefault when a gated sweep starts. It is also logged with the gate
     * fields after the sweep.
     */
    private int mTDD_StdSignal;
    private String mTDD_GateDelay;
    private String mTDD_GateLength;
    private String mTDD_GatePeriod;
    private boolean mTDD_isGatedSweepOn;
    private Handler mHandler;
    /**
     * Shared field that LoadSetupTask overwrites three times in a row, once for each SCPI string
     * it sends.
     */
    private String strCmd;

    /**
     * Binds each FileItem to a two-line row, with the name on top and the date below, both in the
     * robo_regular typeface.
     */
    private class MyAdapter extends ArrayAdapter<FileItem> {
        private final Context context;
        private final ArrayList<FileItem> itemsArrayList;

        public MyAdapter(Context context, ArrayList<FileItem> itemsArrayList) {
            super(context, R.layout.drawer_list_item, itemsArrayList);

            this.context = context;
            this.itemsArrayList = itemsArrayList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated on every call and convertView is not reused. attachToRoot is
            // false because the list adds the returned row itself.
            View rowView = inflater.inflate(R.layout.drawer_list_item, parent,
                    false);

            TextView tv_listitem = (TextView) rowView
                    .findViewById(R.id.tv_listitem);
            TextView tv_listitem2 = (TextView) rowView
                    .findViewById(R.id.tv_listitem2);

            tv_listitem.setText(itemsArrayList.get(position).getName());
            tv_listitem2.setText(itemsArrayList.get(position).getDate());
            tv_listitem.setTypeface(robo_regular);
            tv_listitem2.setTypeface(robo_regular);
            return rowView;
        }
    }

    /**
     * Reads the chosen setup file in the background and sends its ten values to the instrument
     * while a spinner is shown.
     */
    private class LoadSetupTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog asyncDialog;
        String strTmp = "";
        ArrayList<String> tmpStr = new ArrayList<String>();

        @Override
        protected void onPreExecute() {
            // Posting with zero delay still defers creating the dialog to a later main-loop pass.
            // As a result, asyncDialog can still be null when the task ends, which the null checks
            // below allow for.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    asyncDialog = new ProgressDialog(mContext);
                    asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    asyncDialog.setCancelable(false);
                    asyncDialog.show();
                }
            }, 0);

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                SpectrumSetupParser parser = new SpectrumSetupParser();
                parser.parsing(mRoot + "/" + mLoadFilename);
                Log.d("SpectrumControl", "send setup filename = " + (mRoot + "/" + mLoadFilename));

                String strFreq = parser.getCenterFreq();
                String strSpan = parser.getSpan();
                String strRefLevel = parser.getRefLevel();
                String strScale = parser.getScale();
                String strAutoPreamp = parser.getAutoPreamp();
                String strPreamp = parser.getPreamp1();
                String strAtten = parser.getAtten();
                String strExtOffset = parser.getExtOffset();
                String strRBW = parser.getRBW();
                String strVBW = parser.getVBW();

                // Appended only to the RBW and VBW values in the third SCPI string. For example,
                // RBW "3" gives "INTERference:RBW 3 MHz".
                String unit = "MHz";
                // CA5G and ONA are set up with SCPI commands, every other target with the CA4G packet
                if (!mTargetType.equals("CA5G") && !mTargetType.equals("ONA")) {
                    // This order (centre frequency, span, reference level, scale, auto preamp,
                    // preamp, attenuation, external offset, RBW, VBW) is the order in which
                    // sendCA4GSetupPacket receives the values.
                    String[] strCmdArray = { strFreq, strSpan, strRefLevel, strScale, strAutoPreamp, strPreamp, strAtten, strExtOffset, strRBW, strVBW };
                    sendCA4GSetupPacket(strCmdArray);
                } else {
                    // Four commands are joined by ";:" into one string. Centre frequency and span
                    // get a Hz suffix, so strFreq "1000" becomes "INTERference:FREQuency:CENTer
                    // 1000 Hz". Reference level and scale are sent with no unit.
                    strCmd = String.format("INTERference:FREQuency:CENTer %s Hz;:INTERference:FREQuency:SPAN %s Hz;:INTERference:AMPlitude:REFerence %s;:INTERference:AMPlitude:SCALe %s;", strFreq, strSpan, strRefLevel, strScale);
                    Log.d("SpectrumControl", "send setup scpi = " + strCmd);
                    // All three strings are sent with the same key "liCenterFreq", the flag 1 and
                    // a null last argument.
                    sendEquip5GPacket("liCenterFreq", strCmd, 1, null);
                    try {
                        // A 10 ms pause separates each command string from the next. An interrupt
                        // here is ignored.
                        Thread.sleep(10);
                    } catch (Exception e) {
                    }

                    // The second string carries the preamp auto and first-stage settings, the
                    // attenuation and the external offset, in that order.
                    strCmd = String.format("INTERference:AMPLitude:PREAmp:AUTO %s;:INTERference:AMPlitude:PREAmp:FIRSt %s;:INTERference:AMPlitude:ATTenuation %s;:INTERference:AMPlitude:EXTernal %s;", strAutoPreamp, strPreamp, strAtten, strExtOffset);
                    Log.d("SpectrumControl", "send setup scpi = " + strCmd);
                    sendEquip5GPacket("liCenterFreq", strCmd, 1, null);
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                    }

                    strCmd = String.format("INTERference:RBW %s %s;:INTERference:VBW %s %s;", strRBW, unit, strVBW, unit);
                    Log.d("SpectrumControl", "send setup scpi = " + strCmd);
                    sendEquip5GPacket("liCenterFreq", strCmd, 1, null);
                    // This last pause is not wrapped, so an interrupt jumps to the outer catch.
                    // That catch, like every failure above, is swallowed.
                    Thread.sleep(10);
                }
            } catch (Exception e) {
            }

            // The method returns true whether or not parsing or sending succeeded, so the result
            // never reports an error.
            return true;
        }

        @Override
        protected void onCancelled(Boolean result) {
            if (asyncDialog != null) {
                asyncDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (asyncDialog != null) {
                asyncDialog.dismiss();
            }
        }
    }

    /**
     * Switches the instrument into interference analyzer spectrum mode, then runs the same query
     * pass as SpectrumSetupTask, but on a plain thread with no dialog and no outer catch.
     */
    private class SpectrumSetupThread extends Thread {
        String strTmp = "";

        @Override
        public void run() {
            sendEquip5GSetupSCPI("MODE interferenceAnalyzer", false);
            Log.d("SpectrumControl", "sendSpectrumSetup mode ia sent - usbtmc");
            try {
                // The thread waits 200 ms after the mode change and 100 ms after the sub-mode
                // change before it starts querying.
                Thread.sleep(200);
            } catch (Exception e) {
            }
            sendEquip5GSetupSCPI("INTERference:MODE spectrum", false);
            Log.d("SpectrumControl", "sendSpectrumSetup mode ia spectrum sent - usbtmc");
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }

            mSpectrumSpec = new ArrayList<String>();
            for (int i = 0; i < scpicmd5G.length; i++) {
                try { Thread.sleep(50); } catch(Exception e) { }
                m_nMessageType = -108;
                // Each stem is queried twice, 10 ms apart. The first reply is overwritten and only
                // the second is kept.
                strTmp = deviceTask.sendQuery5G(scpicmd5G[i] + "?", true);
                try { Thread.sleep(10); } catch(Exception e) { }
                strTmp = deviceTask.sendQuery5G(scpicmd5G[i] + "?", true);
                if (strTmp.length() > 0) {
                    mSpectrumSpec.add(strTmp);
                }
            }
            // Parses whatever replies were collected. updateChart5G is then called from this
            // worker thread, not from the UI thread.
            Spectrum5GParser spec = new Spectrum5GParser();
            SpectrumSetupData chartData = spec.parsing(mSpectrumSpec);
            updateChart5G(chartData);

            Log.d("SpectrumControl", "usbtmc send spectrum done");
        }
    }

    /**
     * Runs the query pass under a spinner. The pass is the same as SpectrumSetupThread's but
     * without the mode-change commands.
     */
    private class SpectrumSetupTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog asyncDialog;
        String strTmp = "";
        ArrayList<String> tmpStr = new ArrayList<String>();

        @Override
        protected void onPreExecute() {
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    asyncDialog = new ProgressDialog(mContext);
                    asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    asyncDialog.setCancelable(false);
                    asyncDialog.show();
                }
            }, 0);

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                // Any exception inside this block is swallowed and the task still returns true.
                // mSpectrumSpec may then be left only partly filled.
                mSpectrumSpec = new ArrayList<String>();
                for (int i = 0; i < scpicmd5G.length; i++) {
                    try { Thread.sleep(50); } catch(Exception e) { }
                    m_nMessageType = -108;
                    strTmp = deviceTask.sendQuery5G(scpicmd5G[i] + "?", true);
                    try { Thread.sleep(10); } catch(Exception e) { }
                    strTmp = deviceTask.sendQuery5G(scpicmd5G[i] + "?", true);
                    if (strTmp.length() > 0) {
                        mSpectrumSpec.add(strTmp);
                    }
                }
                Spectrum5GParser spec = new Spectrum5GParser();
                SpectrumSetupData chartData = spec.parsing(mSpectrumSpec);
                updateChart5G(chartData);

                Log.d("SpectrumControl", "usbtmc send spectrum done");
            } catch (Exception e) {
            }

            return true;
        }

        @Override
        protected void onCancelled(Boolean result) {
            if (asyncDialog != null) {
                asyncDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (asyncDialog != null) {
                asyncDialog.dismiss();
            }
        }
    }

    /**
     * Enters TDD gated sweep. Afterwards it refreshes the chart or the socket information, updates
     * the TDD views and shows flipper panel 14.
     */
    private class StartGatedSweep extends AsyncTask<Void, Integer, Boolean> {
        ProgressDialog asyncDialog;

        @Override
        protected void onPreExecute() {
            Log.d("SpectrumControl", "#tdd StartGatedSweep!! onPreExecute()");
            // The dialog is created directly in onPreExecute, unlike in the tasks above, so it
            // already exists when onPostExecute or onCancelled dismisses it.
            asyncDialog = new ProgressDialog(mContext);
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setCancelable(false);
            asyncDialog.setMessage(getResources().getString(R.string.startgatedsweep));
            asyncDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            boolean bResult = true;

            Log.d("SpectrumControl", "#tdd StartGatedSweep!! doInBackground()");

            // Only the CA4G target sends setTDD_Prev_SCPI before the default gate values are
            // applied.
            if (mTargetType.equals("CA4G")) {
                setTDD_Prev_SCPI();
            }

            SetGatedSweepDefault(mTDD_StdSignal);
            Log.d("SpectrumControl", "#tdd StartGatedSweep!! setTDDDefaultValue()");

            // CA4G sends delay, then length, then settings with no pauses. Other targets send
            // settings first, with 200 ms pauses before it, after it and after the delay and
            // length.
            if (mTargetType.equals("CA4G")) {
                setTDD_GatedDelay();
                setTDD_GatedLength();
                setTDD_Setting_SCPI();
            } else {
                try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
                setTDD_Setting_SCPI();
                try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
                setTDD_GatedDelay();
                setTDD_GatedLength();
                try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
            }
            Log.d("SpectrumControl", "#tdd StartGatedSweep mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);
            // bResult is never changed, so the task always reports true.
            return bResult;
        }

        @Override
        protected void onCancelled(Boolean result) {

            asyncDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            asyncDialog.dismiss();

            Log.d("SpectrumControl", "#tdd StartGatedSweep");
            Log.d("SpectrumControl", "#tdd StartGatedSweep mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);
            Log.d("SpectrumControl", "#tdd mTDD_StdSignal = " + mTDD_StdSignal );
            Log.d("SpectrumControl", "#tdd mTDD_GateDelay = " + mTDD_GateDelay );
            Log.d("SpectrumControl", "#tdd mTDD_GateLength  = " + mTDD_GateLength  );
            Log.d("SpectrumControl", "#tdd mTDD_GatePeriod  = " + mTDD_GatePeriod  );


            // The CA4G target refreshes through requestEquipSetupForRefreshChart, and every other
            // target calls sendServerSocketInformation.
            if (mTargetType.equals("CA4G")) {
                requestEquipSetupForRefreshChart();
            } else {
                Log.d("SpectrumControl", "socket server created!");
                sendServerSocketInformation();
            }

            UpdateTddSetting();
            // Panel index 14 must exist in btmFlipper for the TDD view to appear.
            btmFlipper.setDisplayedChild(14);
            refreshMeasureMode();
        }
    }

    /**
     * Leaves gated sweep through setTDD_Exit_SCPI. It then refreshes in the same way as
     * StartGatedSweep and returns the flipper to panel 0.
     */
    private class Exit5GGatedSweep extends AsyncTask<Void, Integer, Boolean> {
        ProgressDialog asyncDialog;

        @Override
        protected void onPreExecute() {
            Log.d("SpectrumControl", "#tdd Exit5GGatedSweep!! onPreExecute()");
            asyncDialog = new ProgressDialog(mContext);
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setCancelable(false);
            asyncDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            boolean bResult = true;

            Log.d("SpectrumControl", "#tdd Exit5GGatedSweep!! doInBackground()");

            setTDD_Exit_SCPI();

            return bResult;
        }

        @Override
        protected void onCancelled(Boolean result) {

            asyncDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            asyncDialog.dismiss();

            if (mTargetType.equals("CA4G")) {
                requestEquipSetupForRefreshChart();
            } else {
                Log.d("SpectrumControl", "socket server created!");
                sendServerSocketInformation();
            }
            btmFlipper.setDisplayedChild(0);
            refreshMeasureMode();
        }
    }

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep the activity
     * alive. Messages that arrive after it is collected are dropped.
     */
    static class ChpBandHandler extends Handler {
        private final WeakReference<SpectrumControl_backup> mActivity;

        ChpBandHandler(SpectrumControl_backup activity) {
            mActivity = new WeakReference<SpectrumControl_backup>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SpectrumControl_backup activity = mActivity.get();
            if (activity != null) {
                activity.chpband_handleMessage(msg);
            }
        }
    }


    /**
     * Same weak-reference forwarding as ChpBandHandler, delivering to trace_handleMessage.
     */
    static class TraceHandler extends Handler {
        private final WeakReference<SpectrumControl_backup> mActivity;

        TraceHandler(SpectrumControl_backup activity) {
            mActivity = new WeakReference<SpectrumControl_backup>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SpectrumControl_backup activity = mActivity.get();
            if (activity != null) {
                activity.trace_handleMessage(msg);
            }
        }
    }

    /**
     * Same weak-reference forwarding, delivering to trace5G_handleMessage.
     */
    static class Trace5GHandler extends Handler {
        private final WeakReference<SpectrumControl_backup> mActivity;

        Trace5GHandler(SpectrumControl_backup activity) {
            mActivity = new WeakReference<SpectrumControl_backup>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SpectrumControl_backup activity = mActivity.get();
            if (activity != null) {
                activity.trace5G_handleMessage(msg);
            }
        }
    }

    /**
     * Same weak-reference forwarding, delivering to chart_handleMessage.
     */
    static class ChartHandler extends Handler {
        private final WeakReference<SpectrumControl_backup> mActivity;

        ChartHandler(SpectrumControl_backup activity) {
            mActivity = new WeakReference<SpectrumControl_backup>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SpectrumControl_backup activity = mActivity.get();
            if (activity != null) {
                activity.chart_handleMessage(msg);
            }
        }
    }

    /**
     * A file entry shown by MyAdapter. Both name and date are plain strings and are displayed as
     * given.
     */
    private class FileItem {
        private String name;
        private String date;

        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public String getDate() {
            return date;
        }
        public void setDate(String date) {
            this.date = date;
        }
        public FileItem(String name, String date) {
            this.name = name;
            this.date = date;
        }
    }
}
