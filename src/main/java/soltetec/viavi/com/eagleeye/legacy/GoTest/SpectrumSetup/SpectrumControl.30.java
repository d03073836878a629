package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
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

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.legacy.Connect.usbtmc.DeviceTask;

public class SpectrumControl extends AppCompatActivity {
    final Context mContext = this;

    private String mTAGSSyncStatus;

    Typeface robo_regular;

    private DeviceTask deviceTask = null;

    private int m_nMessageType = 0;

    private String[] scpicmd5G;
    private ArrayList<String> mSpectrumSpec;

    /*****************************************************************************************
     * UTILITY METHODS
     ****************************************************************************************/
    private void setMargins(View view, int left, int top, int right, int bottom) {
        // Margins are applied only when the view already has margin layout params; otherwise the
        // call does nothing. requestLayout makes the new margins take effect.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * getRealSize needs API level 17 or higher.
     */
    @SuppressLint("NewApi")
    private Point getResolution() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        // Obtain the value of the physic resolution.
        display.getRealSize(size);

        @SuppressWarnings("unused")
        int width = size.x;
        @SuppressWarnings("unused")
        int height = size.y;

        return size;
    }

    private String getStdSingal(int stdSignal) {
        // Codes 0, 1 and 2 map to names, and any other code yields an empty string.
        String Std = "";
        if (stdSignal == 0)
            Std = "LTE";
        else if (stdSignal == 1)
            Std = "WiMax";
        else if (stdSignal == 2)
            Std = "Custom";
        return Std;
    }

    public String getTAGS_LTEBandwidth(int mdeviceChBw) {
        String CBW = "Bandwidth10";

        // Indexes 0 to 5 select a bandwidth tag, so 4 gives "Bandwidth15". Any other value falls
        // back to "Bandwidth10", which is the same result as index 3.
        switch (mdeviceChBw) {
            case 0:
                CBW = "Bandwidth14";
                break;
            case 1:
                CBW = "Bandwidth3";
                break;
            case 2:
                CBW = "Bandwidth5";
                break;
            case 3:
                CBW = "Bandwidth10";
                break;
            case 4:
                CBW = "Bandwidth15";
                break;
            case 5:
                CBW = "Bandwidth20";
                break;
            default:
                break;
        }

        return CBW;
    }

    private class FileItem {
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

        private String name;
        private String date;
        public FileItem(String name, String date) {
            super();
            this.name = name;
            this.date = date;
        }
    }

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

            // 1. Create inflater
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 2. Get rowView from inflater
            View rowView = inflater.inflate(R.layout.drawer_list_item, parent, false);

            // 3. Get name and date views from the rowView
            TextView nameView = (TextView) rowView.findViewById(R.id.tv_listitem);
            TextView dateView = (TextView) rowView.findViewById(R.id.tv_listitem2);

            // position indexes the same list that was handed to the superclass, so both must stay
            // in step.
            nameView.setText(itemsArrayList.get(position).getName());
            dateView.setText(itemsArrayList.get(position).getDate());

            nameView.setTypeface(robo_regular);
            dateView.setTypeface(robo_regular);

            return rowView;
        }
    }

    class TAGSSyncStatusHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        TAGSSyncStatusHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is acted on. It reads mTAGSSyncStatus when the message is handled,
            // not when it was sent.
            switch (msg.what) {
                case 1:
                    final SpectrumControl activity = mActivity.get();
                    if (activity != null) {
                        activity.updateSyncStatus(mTAGSSyncStatus);
                    }
                    break;
            }
        }
    }

    // Static handlers keep only a weak reference to the activity to avoid leaking it.
    static class ChpBandHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        ChpBandHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected, messages are dropped without any error.
            final SpectrumControl activity = mActivity.get();
            if (activity != null) {
                activity.chpband_handleMessage(msg);
            }
        }
    }

    static class ChartHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;

        ChartHandler(SpectrumControl activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SpectrumControl activity = mActivity.get();
            // Every message is forwarded to chart_handleMessage whatever its what value.
            if (activity != null) {
                activity.chart_handleMessage(msg);
            }
        }
    }

    public void updateTAGS_Setting() {
    }

    private class LoadSetupTask extends AsyncTask<Void, Void, Boolean> {
        ArrayList<String> tmpStr = new ArrayList<String>();
        String strScale   = "", strSweepMode  = "", strSweepValue = "", strCmdTmp ="";
        ProgressDialog asyncDialog;

        @Override
        protected void onPreExecute() {
            Handler handler = new Handler(Looper.getMainLooper());

            // Show the progress dialog on the main thread
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    asyncDialog = ProgressDialog.show(mContext, null, null, true,false);
                    // The window background is made transparent so that only progress_layout
                    // shows. The content view is set after show() has been called.
                    asyncDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    asyncDialog.setContentView(R.layout.progress_layout);
                    asyncDialog.setCancelable(false);
                }
            }, 0);

            super.onPreExecute();
        }
    }

    private class SpectrumSetupTask extends AsyncTask<Void, Void, Boolean> {
        String strTmp = "";
        ArrayList<String> tmpStr = new ArrayList<String>  ();

        ProgressDialog asyncDialog;

        @Override
        protected void onPreExecute() {
            Handler handler = new Handler(Looper.getMainLooper());

            // Show the progress dialog on the main thread
            handler.postDelayed(new Runnable() {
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
            // Any exception, whether from a query or from parsing, stops the remaining queries and
            // skips updateChart5G.
            try {
                // Each command in scpicmd5G becomes a query by appending "?". The loop sleeps 50
                // ms before the first send and 10 ms between sends, so ten commands spend at least
                // 600 ms sleeping before any answer time is counted.
                for(int i = 0;i < scpicmd5G.length;i ++)
                {
                    // An interrupted sleep is swallowed and the loop carries on with the next
                    // send.
                    try {Thread.sleep(50);} catch(Exception e) {}

                    m_nMessageType = -108;
                    strTmp = deviceTask.sendQuery5G(scpicmd5G[i]+"?",true);
                    try {Thread.sleep(10);}catch(Exception e){}

                    // The query is sent a second time and only this answer is kept
                    strTmp = deviceTask.sendQuery5G(scpicmd5G[i]+"?",true);

                    // Empty answers are dropped, so mSpectrumSpec can end up with fewer entries
                    // than there are commands, although the command order is kept.
                    if(strTmp.length() > 0)
                        mSpectrumSpec.add(strTmp);
                }

                Spectrum5GParser p5G = new Spectrum5GParser();
                SpectrumSetupData sd = p5G.parsing(mSpectrumSpec);
                updateChart5G(sd);
            } catch (Exception e) {
            }
            // The task returns true even after an exception, so onPostExecute cannot tell a failed
            // load from a good one.
            return true;
        }

        @Override
        protected void onCancelled(Boolean result) {
            // This null check is needed because the posted runnable may not yet have created the
            // dialog when the task ends.
            if (null != asyncDialog) {
                asyncDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(final Boolean isSuccessLoad) {
            // This has the same null guard as onCancelled, for the same reason.
            if (null != asyncDialog) {
                asyncDialog.dismiss();
            }
        }
    }
}
