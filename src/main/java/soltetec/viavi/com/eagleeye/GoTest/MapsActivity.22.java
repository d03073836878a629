package soltetec.viavi.com.eagleeye.GoTest;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import soltetec.viavi.com.eagleeye.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup.Spectrum5GParser;
import soltetec.viavi.com.eagleeye.Maps.IMap;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

public class MapsActivity extends FragmentActivity
        implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    final Context mContext = this;

    private ArrayList<MarkerOptions> mMarkerArray;
    private ArrayList<ArrayList<String>> mTraceSpectroArray,mTraceSpectroArray_forRewindmode;
    private ArrayList<ArrayList<String>> mTmpArray;
    private int[] mColorTable;
    private int mSpectroCnt;
    private boolean isOnStop;

    private IMap mMap;
    private DeviceTask deviceTask;
    private int m_nMessageType;
    private String[] scpicmd5G;
    private int m_nTotalCnt;
    private int m_nSendCnt;
    private String[] receivedCmd;
    private ArrayList<String> mSpectrumSpec;
    //handler
    private static Handler mHandler;

    private String mSelectedFileName;
    private String mBatteryStatus;

    /**
     * Queries each command in scpicmd5G with "?" appended, collects non-empty replies, then hands
     * them to Spectrum5GParser.
     */
    private class SpectrumSetupTask extends AsyncTask<Void, Void, Boolean> {

        ProgressDialog asyncDialog;
        String scpimsg="";
        ArrayList<String> tmpStr=new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            asyncDialog = new ProgressDialog(mContext);
            asyncDialog.setContentView(R.layout.progress_layout);
            asyncDialog.setCancelable(false);
            asyncDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // any failure stops the query loop; the task still reports success
            try {
                deviceTask.clearbuffer();
                for (int i = 0; i < scpicmd5G.length; i++) {
                    try {
                        // Gives the instrument 100 ms between queries.
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                    // Set before every query so the reply is handled as a spectrum setup answer.
                    m_nMessageType = -108;
                    scpimsg = sendEquip5GQuerySCPI(scpicmd5G[i]+"?", true);

                    Log.d("MapsActivity", "AsyncTask sendSpectrumSetup(usbtmc) spectrum data = " + scpimsg +" / "+ m_nSendCnt);

                    if (scpimsg.length() > 0) {
                        // m_nSendCnt wraps to 0 after m_nTotalCnt - 1, so receivedCmd needs at
                        // least m_nTotalCnt slots; empty replies are skipped and do not advance
                        // the counter.
                        receivedCmd[m_nSendCnt] = scpimsg;
                        mSpectrumSpec.add(scpimsg);

                        if (m_nSendCnt == (m_nTotalCnt - 1)) {
                            Log.d("MapsActivity", "AsyncTask sendSpectrumSetup(usbtmc) spectrum data setup!");
                            m_nSendCnt = 0;
                        } else {
                            m_nSendCnt++;
                        }
                    }
                }
                Log.d("MapsActivity", "AsyncTask sendSpectrumSetup mode is done!");
            } catch (Exception e) {
            }

            return true;
        }

        @Override
        protected void onCancelled(Boolean result) {
            super.onCancelled(result);

            if (asyncDialog != null)
                asyncDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.d("MapsActivity", "AsyncTask sendSpectrumSetup mode is done! - onPostExecute = " + result);
            if (asyncDialog != null)
                asyncDialog.dismiss();

            //start parsing
            Spectrum5GParser spectrum5GParser=new Spectrum5GParser();
            // Parsing runs on the UI thread; mSpectrumSpec is not cleared here, so replies from
            // earlier runs stay ahead of these.
            setSpectrumSetupData(spectrum5GParser.parsing(mSpectrumSpec));
        }
    }


    /**
     * Appends mTmpArray to spectrolog.txt in the cache folder, one bracketed row per line.
     */
    public class SpectoLoggingToFile extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            Log.d("MapsActivity", "SpectroLogging > SpectoLoggingToFile, mSpectroCnt = " + mSpectroCnt);

            File file = new File(EagleeyeUtils.PATH_EAGLE_CACHE + "spectrolog.txt");
            BufferedWriter bufferedWriter = null;
            try {
                // Opened in append mode, so each call adds mTmpArray's rows after those already
                // logged.
                bufferedWriter = new BufferedWriter(new FileWriter(file, true));
                for (int i=0; i < mTmpArray.size(); i++) {
                    // Each row is written as "[a, b, c]"; the rewind loader strips the brackets
                    // and splits on commas, leaving entries like " b" that Float.parseFloat still
                    // accepts.
                    bufferedWriter.write(Arrays.toString(mTmpArray.get(i).toArray()));
                    bufferedWriter.newLine();
                }
                bufferedWriter.flush();
            } catch (Exception e) {
            } finally {
                try {
                    // If the writer was never opened this throws on null and is caught below.
                    bufferedWriter.close();
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }

    /**
     * Loads spectrolog.txt plus in-memory traces into mTraceSpectroArray_forRewindmode while
     * showing line-by-line progress.
     */
    public class RewindModeInitProgressDlg extends AsyncTask<String, Integer, String> {
        private ProgressDialog mDlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDlg = new ProgressDialog(mContext);
            mDlg.setTitle(getString(R.string.mapsactivity_dialog_rewindmode_title));
            mDlg.setMessage(getString(R.string.mapsactivity_dialog_rewindmode_detail));
            mDlg.setIndeterminate(false);
            mDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDlg.setProgress(0);
            mDlg.setCancelable(false);
            // Shows progress and maximum, such as "250 / 1000".
            mDlg.setProgressNumberFormat("%1d / %2d");
            mDlg.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            Log.d("MapsActivity", "SpectroLogging > RewindModeInitProgressDlg Start , mSpectroCnt =  " + mSpectroCnt);

            ArrayList<ArrayList<String>> savedArrayList = new ArrayList<ArrayList<String>>();
            ArrayList<ArrayList<String>> curDataList = new ArrayList<ArrayList<String>>();
            int readcnt = 0;
            File file = new File(EagleeyeUtils.PATH_EAGLE_CACHE + "spectrolog.txt");

            Log.d("MapsActivity", "SpectroLogging > RewindModeInitProgressDlg file.exists() =  " + file.exists());

            if (file.exists()) {
                // The bar's maximum is the logged line count kept in mSpectroCnt.
                mDlg.setMax(mSpectroCnt);

                FileReader fileReader = null;
                BufferedReader bufferedReader = null;


                String strline = null;

                try {
                    fileReader = new FileReader(file);
                    bufferedReader = new BufferedReader(fileReader);

                    while (true) {

                        // While stopped, the reader polls every 100 ms instead of reading.
                        if(isOnStop){
                            Thread.sleep(100);
                        }else{
                            readcnt++;
                            // Reported before the read, so the bar shows lines already loaded.
                            publishProgress(readcnt-1);
                            strline = bufferedReader.readLine();
                            if (strline == null) {
                                break;
                            }
                            strline = strline.replaceAll("[\\[\\]]","");
                            savedArrayList.add(new ArrayList<String>(Arrays.asList(strline.split(","))));
                            // Yields 10 ms every 100 lines so the progress updates can be drawn.
                            if (readcnt % 100 == 0) {
                                Thread.sleep(10);
                            }
                        }
                        if (strline == null) {
                            break;
                        }

                    }
                } catch (EOFException eof) {

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                            fileReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.d("MapsActivity", "SpectroLogging > savedArrayList =  " + savedArrayList.size() );
                Log.d("MapsActivity", "SpectroLogging > savedArrayList[0] =  " + savedArrayList.get(0).get(0).toString());

                // The rewind list is the logged rows followed by the rows still in memory, so
                // indexes line up oldest first.
                for (ArrayList<String> llist : savedArrayList) {
                    curDataList.add(llist);
                }

                for (ArrayList<String> llist : mTraceSpectroArray) {
                    curDataList.add(llist);
                }
                // The old list object is emptied before the field is replaced, so any holder of it
                // sees no rows.
                mTraceSpectroArray_forRewindmode.clear();
                // ArrayList.clone is shallow: the row lists are shared, and clearing curDataList
                // afterwards does not affect the copy.
                mTraceSpectroArray_forRewindmode = (ArrayList<ArrayList<String>>) curDataList.clone();
                curDataList.clear();
                savedArrayList.clear();
                Log.d("MapsActivity", "SpectroLogging > RewindModeInit Loaded mTraceSpectroArray_forRewindmode =  " + mTraceSpectroArray_forRewindmode.size());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mDlg.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            mDlg.dismiss();
            // Starts rewind at the last marker.
            setRewindPosition (mMarkerArray.size() - 1);
        }
    }



    class BatteryStatusHandler extends Handler {
        /**
         * Weak references let the activity be collected while messages are still queued.
         */
        private final WeakReference<MapsActivity> mActivity;
        BatteryStatusHandler(MapsActivity activity) {
            mActivity = new WeakReference<MapsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    MapsActivity activity = mActivity.get();
                    if (activity != null) {
                        // mBatteryStatus is read when the message is handled, so the latest value
                        // set before then is shown; only what == 1 is acted on.
                        activity.updateBatteryStatus(mBatteryStatus);
                    }
                    break;
            }
        }
    }

    static class ChartHandler extends Handler {
        private final WeakReference<MapsActivity> mActivity;
        ChartHandler(MapsActivity activity) {
            mActivity = new WeakReference<MapsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MapsActivity activity = mActivity.get();
            if (activity != null) {
                activity.chart_handleMessage();
            }
        }
    }

    class SpectrumNetColorHandler extends Handler {
        private final WeakReference<MapsActivity> mActivity;
        SpectrumNetColorHandler(MapsActivity activity) {
            mActivity = new WeakReference<MapsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    MapsActivity activity = mActivity.get();
                    if (activity != null) {
                        // Uses mSelectedFileName as it stands when the message is handled.
                        activity.updateSpectrumNetColorCode(mSelectedFileName);
                    }
                    break;
            }
        }
    }


    static class AlgHandler extends Handler {
        private final WeakReference<MapsActivity> mActivity;
        AlgHandler(MapsActivity activity) {
            mActivity = new WeakReference<MapsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MapsActivity activity = mActivity.get();
            if (activity != null) {
                activity.alg_handleMessage(msg);
            }
        }
    }

    static class SpectrogramHandler extends Handler {
        private final WeakReference<MapsActivity> mActivity;
        SpectrogramHandler(MapsActivity activity) {
            mActivity = new WeakReference<MapsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        }

        /**
         * This overload calls the activity directly on the caller's thread; nothing goes through
         * the message queue, and queued messages are ignored.
         */
        public void sendMessage(Trace tta) {
            MapsActivity activity = mActivity.get();
            if (activity != null) {
                activity.Spectrogram_handleMessage(tta);
            }
        }
    }

    static class ChpBandHandler extends Handler {
        private final WeakReference<MapsActivity> mActivity;
        ChpBandHandler(MapsActivity activity) {
            mActivity = new WeakReference<MapsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MapsActivity activity = mActivity.get();
            if (activity != null) {
                activity.chpband_handleMessage(msg);
            }
        }
    }

    static class SpectrumSetupHandler extends Handler {
        private final WeakReference<MapsActivity> mActivity;
        SpectrumSetupHandler(MapsActivity activity) {
            mActivity = new WeakReference<MapsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MapsActivity activity = mActivity.get();
            if (activity != null) {
                activity.spectrum_handleMessage(msg);
            }
        }

    }

    private class LoadeNBTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog asyncDialog;

        @Override
        protected void onPreExecute() {
            // The dialog is created in a posted runnable, so asyncDialog stays null until it runs;
            // both dismiss paths check for null.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    asyncDialog = ProgressDialog.show(mContext, null, null, true, false);
                    asyncDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    asyncDialog.setContentView(R.layout.progress_layout);
                    asyncDialog.setCancelable(false);
                }
            }, 0);

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // No background work; the task only shows and hides the progress dialog.
            return true;
        }

        @Override
        protected void onCancelled(Boolean result) {
            if (asyncDialog != null)
                asyncDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (asyncDialog != null)
                asyncDialog.dismiss();
        }
    }

    /**
     * Builds a 501 × 100 spectrogram image centred on one trace index, then shows the matching
     * marker.
     */
    private class SpectroBitmapToImageTask2 extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                List<String> tracedata;
                int MAXPOINTS = 501;
                ArrayList<Integer> spectroDataList_forindexs = new ArrayList<Integer>(50100);
                int totalcnt = (mTraceSpectroArray_forRewindmode.size() - 1);
                Log.d("MapsActivity", "Spectro > SpectroBitmapToImageTask2 params =  " + params[0]);
                Log.d("MapsActivity", "Spectro > mTraceSpectroArray_forRewindmode.size() =  " + mTraceSpectroArray_forRewindmode.size());
                Log.d("MapsActivity", "Spectro > totalcnt =  " + totalcnt);

                // 100 lines around the requested index; lines outside the data are black
                for (int i = (params[0] + 50); i > (params[0] - 50); i--) {
                    // With params[0] = 10, rows run from index 60 down to -39; rows above the last
                    // trace or below zero are filled with opaque black so the image is always 100
                    // rows tall.
                    if (i > totalcnt) {
                        for (int l = 0; l < MAXPOINTS; l++) {
                            // Opaque black in ARGB.
                            spectroDataList_forindexs.add(0xff000000);
                        }
                    } else if (i < 0) {
                        for (int j = 0; j < MAXPOINTS; j++) {
                            spectroDataList_forindexs.add(0xff000000);
                        }
                    } else {
                        tracedata = mTraceSpectroArray_forRewindmode.get(i);
                        for (int k = 0; k < tracedata.size(); k++) {
                            // Levels are truncated to int and shifted by 200 to index mColorTable,
                            // so -200 maps to entry 0 and -90.7 maps to entry 109; a level below
                            // -200 or past the table's end throws and no image is produced.
                            int tmpval = (int) Float.parseFloat(tracedata.get(k).toString());
                            tmpval += 200;

                            spectroDataList_forindexs.add(mColorTable[tmpval]);
                        }
                    }
                }

                Log.d("MapsActivity", "Spectro > spectroDataList_forindexs size =  " + spectroDataList_forindexs.size());
                int[] data = new int[spectroDataList_forindexs.size()];

                for (int i=0; i < spectroDataList_forindexs.size(); i++) {
                    data[i] = (int) spectroDataList_forindexs.get(i);
                }
                Log.d("MapsActivity", "Spectro > data size =  " + data.length);
                // The pixel array must hold exactly 501 × 100 = 50100 values (one row per trace,
                // top row first), so every logged trace row has to carry 501 points or the bitmap
                // cannot be built.
                Bitmap bm = Bitmap.createBitmap(data, 501, 100, Bitmap.Config.ARGB_8888);

                // The bitmap is recycled right after this call, so it must not be used once
                // updateSpectro returns.
                updateSpectro(bm);
                bm.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // params[1] is the marker index passed to onPostExecute, so callers must supply two
            // values; the map still moves even if the image failed.
            return params[1];
        }

        @Override
        protected void onPostExecute(Integer index) {
            super.onPostExecute(index);
            mMap.setRewindmode_showMarkerinfo(index);
            mMap.animateCamera(mMarkerArray.get(index).getPosition());
        }
    }



    private class FileItem {
        private String name;   // 파일명
        private String date;   // 최종 수정 날짜

        public String getName() {
            return this.name;
        }

        public void setName(String mName) {
            name = mName;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String mDate) {
            date = mDate;
        }

        public FileItem(String mName, String mDate) {
            this.name = mName;
            this.date = mDate;
        }
    }

}
