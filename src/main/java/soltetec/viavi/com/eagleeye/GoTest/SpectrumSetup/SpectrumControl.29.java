/*
 * Holds the message routing and background device work of a spectrum setup screen. Several Handler
 * subclasses each keep a weak reference to the activity and turn a message's what code into a call
 * on it, so updates posted from other threads reach the activity only while it still exists.
 * SpectrumSetupTask queries the device through deviceTask for each command in scpicmd5G, gathers
 * the replies in mSpectrumSpec, parses them with Spectrum5GParser and hands the result to
 * updateChart5G, with a spinner dialog shown meanwhile. LoadSetupTask only prepares its own
 * progress dialog. FileItem and MyAdapter fill two-line list rows with a name and a date.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import soltetec.viavi.com.eagleeye.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.R;

public class SpectrumControl extends AppCompatActivity {
    /**
     * Set to -108 on the background thread before each command that SpectrumSetupTask sends.
     */
    private int m_nMessageType = 0;
    /**
     * Device link used for every 5G query; if it is still null when SpectrumSetupTask runs, the
     * first sendQuery5G call throws and the run ends with no replies collected.
     */
    private DeviceTask deviceTask;

    private Handler mHandler;
    /**
     * Read by TAGSSyncStatusHandler when the message is handled, not when it was sent, so the text
     * shown is whatever was stored last.
     */
    private String mTAGSSyncStatus;

    /**
     * Unlike the other handlers this one is an inner class: it reads mTAGSSyncStatus from the
     * enclosing instance directly and uses the weak reference only to reach updateSyncStatus.
     */
    class TAGSSyncStatusHandler extends Handler {

        private final WeakReference<SpectrumControl> mActivity;

        TAGSSyncStatusHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 does anything; every other code is ignored.
            switch (msg.what) {
                case 1:
                    SpectrumControl activity = mActivity.get();
                    if (activity != null) {
                        activity.updateSyncStatus(mTAGSSyncStatus);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps what codes 1 to 4 onto four search setters, each called with false: 1 and 2 for search
     * change and status, 3 and 4 for their LTE forms; any other code is dropped.
     */
    static class TAGSSearchHandler extends Handler {

        private final WeakReference<SpectrumControl> mActivity;

        TAGSSearchHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SpectrumControl activity;

            switch (msg.what) {
                case 1:
                    // get() returns null once the activity has been collected, and the message is
                    // then dropped without effect.
                    activity = mActivity.get();
                    if (activity != null) {
                        activity.setTAGS_SearchChange(false);
                    }
                    break;
                case 2:
                    activity = mActivity.get();
                    if (activity != null) {
                        activity.setTAGS_SearchStatus(false);
                    }
                    break;
                case 3:
                    activity = mActivity.get();
                    if (activity != null) {
                        activity.setTAGS_LTESearchChange(false);
                    }
                    break;
                case 4:
                    activity = mActivity.get();
                    if (activity != null) {
                        activity.setTAGS_LTESearchStatus(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same scheme as TAGSSearchHandler for the auto search: code 1 calls
     * setTAGS_AutoSearchChange(false), code 2 calls setTAGS_AutoSearchStatus(false).
     */
    static class TAGSSSBAutoSearchHandler extends Handler {

        private final WeakReference<SpectrumControl> mActivity;

        TAGSSSBAutoSearchHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SpectrumControl activity;

            switch (msg.what) {
                case 1:
                    activity = mActivity.get();
                    if (activity != null) {
                        activity.setTAGS_AutoSearchChange(false);
                    }
                    break;
                case 2:
                    activity = mActivity.get();
                    if (activity != null) {
                        activity.setTAGS_AutoSearchStatus(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Forwards every message, whatever its what code, to chart_handleMessage, which does all the
     * decoding.
     */
    static class ChartHandler extends Handler {

        private final WeakReference<SpectrumControl> mActivity;

        ChartHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SpectrumControl activity = mActivity.get();
            if (activity != null) {
                activity.chart_handleMessage(msg);
            }
        }
    }

    /**
     * Only code 1 triggers setChangeGatedSweepMenu.
     */
    static class GatedSweepMenuHandler extends Handler {

        private final WeakReference<SpectrumControl> mActivity;

        GatedSweepMenuHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    SpectrumControl activity = mActivity.get();
                    if (activity != null) {
                        activity.setChangeGatedSweepMenu();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Like ChartHandler, passes all messages through unfiltered, here to trace5G_handleMessage;
     * TraceHandler and ChpBandHandler below do the same for their own methods.
     */
    static class Trace5GHandler extends Handler {

        private final WeakReference<SpectrumControl> mActivity;

        Trace5GHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SpectrumControl activity = mActivity.get();
            if (activity != null) {
                activity.trace5G_handleMessage(msg);
            }
        }
    }

    static class TraceHandler extends Handler {

        private final WeakReference<SpectrumControl> mActivity;

        TraceHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SpectrumControl activity = mActivity.get();
            if (activity != null) {
                activity.trace_handleMessage(msg);
            }
        }
    }

    static class ChpBandHandler extends Handler {

        private final WeakReference<SpectrumControl> mActivity;

        ChpBandHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SpectrumControl activity = mActivity.get();
            if (activity != null) {
                activity.chpband_handleMessage(msg);
            }
        }
    }

    /**
     * Passes the whole message to trackingSetText so its payload travels with it; only code 1 is
     * handled.
     */
    static class TrackingSetTextHandler extends Handler {

        private final WeakReference<SpectrumControl> mActivity;

        TrackingSetTextHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    SpectrumControl activity = mActivity.get();
                    if (activity != null) {
                        activity.trackingSetText(msg);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    static class GateDelayTextHandler extends Handler {

        private final WeakReference<SpectrumControl> mActivity;

        GateDelayTextHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    SpectrumControl activity = mActivity.get();
                    if (activity != null) {
                        // The target type picks the setter: with the default "CA4G" a code-1
                        // message goes to setGateDelayText, any other type to setGateDelay2ndText.
                        // equals is called on mTargetType, so it must not be null.
                        if (activity.mTargetType.equals("CA4G")) {
                            activity.setGateDelayText(msg);
                        } else {
                            activity.setGateDelay2ndText(msg);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    static class GateLengthTextHandler extends Handler {

        private final WeakReference<SpectrumControl> mActivity;

        GateLengthTextHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    SpectrumControl activity = mActivity.get();
                    if (activity != null) {
                        // Same choice as GateDelayTextHandler, applied to the gate length text.
                        if (activity.mTargetType.equals("CA4G")) {
                            activity.setGateLengthText(msg);
                        } else {
                            activity.setGateLength2ndText(msg);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Views whose layout params carry no margins are left unchanged; requestLayout makes the new
     * margins take effect on the next layout pass.
     */
    private void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Captured as the activity so the nested tasks can build their dialogs on it.
     */
    final Context mContext = this;
    /**
     * Applied to both text views of every MyAdapter row.
     */
    Typeface robo_regular;

    /**
     * getRealSize gives the full display size, including areas taken by system bars; the returned
     * Point holds width in x and height in y.
     */
    private Point getResolution() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        int x = size.x;
        int y = size.y;
        return size;
    }


    /**
     * Decides which gate text setters the gate handlers call; any value other than "CA4G" sends
     * them to the 2nd variants.
     */
    private String mTargetType = "CA4G";

    /**
     * Name and date pair that MyAdapter shows as one row; both values are displayed exactly as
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

    private class MyAdapter extends ArrayAdapter<FileItem> {
        private final Context context;
        private final ArrayList<FileItem> itemsArrayList;

        /**
         * The same list is handed to ArrayAdapter and kept here, so getView reads from the items
         * the adapter counts.
         */
        public MyAdapter(Context context, ArrayList<FileItem> itemsArrayList) {
            super(context, R.layout.drawer_list_item, itemsArrayList);
            this.context = context;
            this.itemsArrayList = itemsArrayList;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Each call inflates a fresh row with attachToRoot false, because the list view
            // attaches the row itself.
            View rowView = inflater.inflate(R.layout.drawer_list_item, parent,
                    false);

            TextView tv_listitem = rowView.findViewById(R.id.tv_listitem);
            TextView tv_listitem2 = rowView.findViewById(R.id.tv_listitem2);

            tv_listitem.setText(itemsArrayList.get(position).getName());
            tv_listitem2.setText(itemsArrayList.get(position).getDate());
            tv_listitem.setTypeface(robo_regular);
            tv_listitem2.setTypeface(robo_regular);

            return rowView;
        }
    }

    private ArrayList<String> mSpectrumSpec;
    private class SpectrumSetupTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Created later on the main thread, so it can still be null when onPostExecute or
         * onCancelled runs; both check for that before dismissing.
         */
        ProgressDialog asyncDialog;
        String strTmp = "";
        ArrayList<String> tmpStr = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // The dialog is built in a Runnable posted to the main looper; even with zero delay it
            // runs after onPreExecute returns, not inside it.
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
        protected Boolean doInBackground(Void... params) {
            try {

                mSpectrumSpec = new ArrayList<>();

                for ( int i = 0; i < scpicmd5G.length; i++ ) {

                    try {
                        // A 50 ms pause before each command and 10 ms between its two sends: with
                        // three commands a run sleeps at least 180 ms. An interrupted sleep is
                        // ignored and the loop goes on.
                        Thread.sleep(50);
                    } catch ( Exception e ) {

                    }
                    m_nMessageType = -108;

                    // Each query is sent twice; only the second reply is kept.
                    strTmp = deviceTask.sendQuery5G( scpicmd5G[i] + "?" , true );

                    try {
                        Thread.sleep(10);
                    } catch ( Exception e ) {

                    }
                    strTmp = deviceTask.sendQuery5G( scpicmd5G[i] + "?", true );

                    // Empty replies are skipped, so mSpectrumSpec may hold fewer entries than
                    // scpicmd5G has commands, and entries then no longer line up with command
                    // indexes.
                    if ( strTmp.length() > 0 ) {
                        // mSpectrumSpec is created fresh at the start of each run, so it holds only
                        // this run's replies.
                        mSpectrumSpec.add( strTmp );
                    }
                }

                Spectrum5GParser spectrum5GParser = new Spectrum5GParser();

                // The parser receives every reply collected in this run.
                SpectrumSetupData spectrumSetupData = spectrum5GParser.parsing(mSpectrumSpec);

                // updateChart5G is called here on the background thread, not in onPostExecute.
                updateChart5G(spectrumSetupData);

            } catch (Exception ex) {

            }
            // Any exception, such as a null scpicmd5G or deviceTask, ends the run silently; the
            // task returns true either way, so onPostExecute cannot tell success from failure.
            return true;
        }

        @Override
        protected void onCancelled(Boolean result) {
            if(asyncDialog != null){
                asyncDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(asyncDialog != null){
                asyncDialog.dismiss();
            }

        }
    }

    /**
     * Shows its progress dialog in the same deferred way as SpectrumSetupTask.
     */
    private class LoadSetupTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog asyncDialog;

        ArrayList<String> tmpStr = new ArrayList<>();

        String strScale = "";
        String strSweepMode = "";
        String strSweepValue = "";
        String strCmdTmp = "";

        @Override
        protected void onPreExecute() {
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Indeterminate and not cancelable; the window background is made transparent
                    // so only the custom progress_layout is visible.
                    asyncDialog = ProgressDialog.show(mContext, null, null, true, false);
                    asyncDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    asyncDialog.setContentView(R.layout.progress_layout);
                    asyncDialog.setCancelable(false);
                }
            }, 0);
            super.onPreExecute();
        }

    }

    /**
     * Command names without the question mark; SpectrumSetupTask appends "?" to each one to form
     * its query.
     */
    private String [] scpicmd5G;
}
