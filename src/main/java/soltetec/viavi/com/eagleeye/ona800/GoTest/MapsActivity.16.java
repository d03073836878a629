package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.ona800.Maps.IMap;

/**
 * Map screen for a measurement run, holding the live spectrogram, its rewind copy and the map
 * overlays.
 */
public class MapsActivity extends FragmentActivity
        implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private final Context mContext = this;

    /* ********************************************************* */
    /*          member variables for state flags                 */
    /* ********************************************************* */

    private boolean
            mStatusOnStop    = false,
            mStatusRunning   = false,
            mCellSiteShown = false,
            mInstrumentBattery20PctInformed = false,
            m_bBattery10PInformed = false,
            m_bBattery5PInformed = false,
            mSpectrumNetShown    = false;


    /* ********************************************************* */
    /*          member variables for activity                    */
    /* ********************************************************* */

    private ArrayList<MarkerOptions> mMarkerArray   = new ArrayList<>();
    /**
     * mTmpArray holds sweeps not yet flushed to the log. The rewind array is replaced whole by the
     * load task.
     */
    private ArrayList<ArrayList<String>>
            mTraceSpectroArray = new ArrayList<>(),
            mTraceSpectroArray_forRewindmode = new ArrayList<>(),
            mTmpArray = new ArrayList<>();
    private ImageView iv_batterlevel;
    private FloatingActionButton fab4_cellsite;
    private RelativeLayout
            rl_map_minispec_tagssync,
            rl_spectrumnet_colorcode;

    private int[] mColorTable;
    private int
            mSpectroCnt = 1,
            mInstrumentBatteryLevel = 0;

    private String
            mOperationMode = "",
            mCellSiteFile = "",
            mSpectrumNetFile    = "",
            mSpectrumNetColorPoor = "-150.00",
            mSpectrumNetColorExcellent = "-70.00",
            mColorPoor = "-130.00",
            mColorExcellent = "-70.00";

    private IMap                mMap;
    private MapsSpectrogram     mSpectrogram;


    /* ********************************************************* */
    /*          member variables for widgets                     */
    /* ********************************************************* */

    private TextView tv_batterylevel;
    private EditText
            et_color_poor,
            et_color_excellent,
            et_spectrumnet_color_poor,
            et_spectrumnet_color_excellent;


    /* ********************************************************* */
    /*            functions for update status                    */
    /* ********************************************************* */

    private void updateSpectrumNetColorCode(){
        String poor = textOrHint(et_spectrumnet_color_poor),
                excellent = textOrHint(et_spectrumnet_color_excellent);

        if (mStatusRunning){
            toastStopTheMeasurementFirst();
        } else {
            if (areColourThresholdsUsable(poor, excellent)) {
                mSpectrumNetColorPoor = thresholdText(poor);
                mSpectrumNetColorExcellent = thresholdText(excellent);
                Log.d("eagleeye.ona800.GoTest.MapsActivity", "spectrumnet colour code = " + mSpectrumNetColorPoor + " / " + mSpectrumNetColorExcellent);
                mSpectrumNet.reload();
            }
        }
        // The fields are written back in every case, so a value typed while running, or one that
        // was rejected, is replaced by the stored threshold.
        et_spectrumnet_color_poor.setText(mSpectrumNetColorPoor);
        et_spectrumnet_color_excellent.setText(mSpectrumNetColorExcellent);
        et_spectrumnet_color_poor.clearFocus();
        et_spectrumnet_color_excellent.clearFocus();
    }

    private void updateColorCode() {
        String poor = textOrHint(et_color_poor),
                excellent = textOrHint(et_color_excellent);

        if (mStatusRunning){
            toastStopTheMeasurementFirst();
        } else {
            if (areColourThresholdsUsable(poor, excellent)) {
                mColorPoor = thresholdText(poor);
                mColorExcellent = thresholdText(excellent);
                refreshColourScale();
                // The spectrogram is blanked so no rows painted with the old thresholds remain
                // beside new ones.
                mSpectrogram.fillBlack();
                Log.d("eagleeye.ona800.GoTest.MapsActivity", "clearance colour code = " + mColorPoor + " / " + mColorExcellent);
            }
        }

        et_color_poor.setText(mColorPoor);
        et_color_excellent.setText(mColorExcellent);
        et_color_poor.clearFocus();
        et_color_excellent.clearFocus();
    }

    private void toastStopTheMeasurementFirst() {
        // Operation mode "0" gets the general message, and any other mode gets the clearance
        // wording.
        Toast.makeText(this,
                mOperationMode.equals("0")
                        ? R.string.mapsactivity_dialog_isstop_message
                        : R.string.mapsactivity_dialog_isstop_message_clearance,
                Toast.LENGTH_SHORT).show();
    }


    public void hideSoftKeyboard() {
        hideSoftKeyboard(getCurrentFocus());
    }

    private void hideSoftKeyboard(View v){
        // With no focused view there is no window token, so nothing is hidden.
        if (v == null)
            return;

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void updateBatteryStatus(String inputLevel) {
        // A non-numeric reading keeps the previous level but still repaints the icon and rechecks
        // the warnings.
        if (EagleeyeConvert.isNumeric(inputLevel)) {
            mInstrumentBatteryLevel = Integer.parseInt(inputLevel);
            tv_batterylevel.setText(inputLevel + "%");
        } else {
            Log.e("eagleeye.ona800.GoTest.MapsActivity", "unusable battery reading = " + inputLevel);
        }

        // The warning icon covers levels 2 through 20. Levels 0 and 1 show the normal icon.
        iv_batterlevel.setImageResource(mInstrumentBatteryLevel <= 20 && mInstrumentBatteryLevel > 1
                ? R.drawable.icon_info_battery_warning_2x
                : R.drawable.icon_info_battery_normal_2x);

        // Each warning fires only when the level equals the threshold exactly and has not been
        // shown before. A reading that jumps past 20, 10 or 5 never triggers that toast.
        if (mInstrumentBatteryLevel == 20 && mInstrumentBattery20PctInformed == false) {
            Toast.makeText(mContext, R.string.main_toast_inst_battery_20_remains, Toast.LENGTH_LONG).show();
            mInstrumentBattery20PctInformed = true;
        }
        if (mInstrumentBatteryLevel == 10 && m_bBattery10PInformed == false) {
            Toast.makeText(mContext, R.string.main_toast_inst_battery_10_remains, Toast.LENGTH_LONG).show();
            m_bBattery10PInformed = true;
        }
        if (mInstrumentBatteryLevel == 5 && m_bBattery5PInformed == false) {
            Toast.makeText(mContext, R.string.main_toast_inst_battery_5_remains, Toast.LENGTH_LONG).show();
            m_bBattery5PInformed = true;
        }
    }

    public void updateSyncStatus(String inputStatus) {
        if (inputStatus == null)
            return;

        // Only the exact string "1" counts as synced. Anything else paints the bar red.
        boolean isSynced = inputStatus.equals("1");

        rl_map_minispec_tagssync.setBackgroundColor(Color.parseColor(isSynced ? "#2CB34A" : "#D50032"));
    }

    private void unloadSpectrumNet(){
        // An empty file name means no spectrum net is loaded, so there is nothing to clear.
        if (mSpectrumNetFile.isEmpty())
            return;

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "spectrumnet = unloaded, cell sites take the map");
        mSpectrumNet.clear();
        mSpectrumNetFile = "";
        mSpectrumNetShown = false;
        rl_spectrumnet_colorcode.setVisibility(View.GONE);
    }

    private void unloadCellSites(){
        // An empty file name means no cell sites are loaded.
        if (mCellSiteFile.isEmpty())
            return;

        Log.d("eagleeye.ona800.GoTest.MapsActivity", "cell sites = unloaded, spectrumnet takes the map");
        mCellSites.clear();
        mCellSiteFile = "";
        mCellSiteShown = false;
    }

    private void enableCellSiteFabMenu(boolean inputFlag){
        mCellSiteShown = inputFlag;
        setCellSiteFabPressed(mCellSiteShown);
    }

    private void setCellSiteFabPressed(boolean show) {
        paintFab(fab4_cellsite, show, R.drawable.map_map_control_floating_cellsite_down, R.drawable.map_map_control_floating_cellsite_up);
    }

    private void enableSpectrumNetFabMenu(boolean inputFlag){
        mSpectrumNetShown = inputFlag;
        setCellSiteFabPressed(mSpectrumNetShown);
    }

    private boolean showFileExplorerDialog() {
        mFileBrowser.show();
        return true;
    }

    // picks the inset for the given size; 1498 and 1492 share the same one
    private static int spectroInset(int size, int inset1536, int inset1498, int inset1356, int insetOther) {
        // For example, size 1492 returns inset1498 and 1400 returns insetOther.
        if (size == 1536)
            return inset1536;
        if (size != 1498 && size != 1492) {
            if (size == 1356)
                return inset1356;
            return insetOther;
        }
        return inset1498;
    }


    private class RewindSpectroRepaintTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected Integer doInBackground(Integer... inputs) {
            int centerPosition = inputs[0];

            try {
                int[] pixels = new int[501 * 100]; // 50100
                int maxPosition = mTraceSpectroArray_forRewindmode.size() - 1;
                int i, j, spectroData;

                Log.d("eagleeye.ona800.GoTest.MapsActivity", "rewind repaint centre sweep = " + centerPosition + " of " + mTraceSpectroArray_forRewindmode.size());

                Arrays.fill(pixels, 0xFF000000);

                // Row j=0 takes sweep centerPosition+50 and row 99 takes centerPosition-49, so
                // newer sweeps are drawn at the top. Rows whose sweep index is outside
                // 0..maxPosition stay black from the fill above.
                for (i = centerPosition + 50, j = 0; i > centerPosition - 50; i--, j++) {
                    if (i >= 0 && i <= maxPosition) {
                        List<String> sweep_array = mTraceSpectroArray_forRewindmode.get(i);
                        int len = Math.min(sweep_array.size(), 501); // limit to window size
                        for (int k = 0; k < len; k++) { // at most 501 points per row

                            // Log lines are split on "," after the brackets are stripped, so every
                            // entry after the first keeps a leading space (" -80.0").
                            // Float.parseFloat ignores that space, and the cast truncates toward
                            // zero, so -80.7 becomes -80.
                            spectroData = (int)Float.parseFloat(sweep_array.get(k));
                            // Each reading is offset by 200 to index the colour table, so -130.0
                            // lands on index 70. A reading below -200 or past the table's end
                            // throws, and the catch below drops the whole frame rather than one
                            // pixel.
                            pixels[j * 501 + k] = mColorTable[spectroData + 200];
                        }
                    }
                }
                updateSpectro(Bitmap.createBitmap(pixels, 501, 100, Bitmap.Config.ARGB_8888));

            } catch (Exception e) {
                Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not rebuild the spectrogram image", e);
            }
            // The second argument is passed through as the marker index that onPostExecute shows
            // and moves the camera to.
            return inputs[1];
        }

        @Override
        protected void onPostExecute(Integer inputPointCnt) {
            super.onPostExecute(inputPointCnt);
            mMap.setRewindmode_showMarkerinfo(inputPointCnt);
            mMap.animateCamera(mMarkerArray.get(inputPointCnt).getPosition());
        }
    }


    private class RewindSpectroLoadTask extends AsyncTask<Void, Integer, Void> {
        private ProgressDialog  mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setTitle(getString(R.string.mapsactivity_dialog_rewindmode_title));
            mProgressDialog.setMessage(getString(R.string.mapsactivity_dialog_rewindmode_detail));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressNumberFormat("%1d / %2d");
            mProgressDialog.setMax(mSpectroCnt);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            File file = new File(EagleeyeUtils.PATH_EAGLE_CACHE + "spectrolog.txt");
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "rewind log = " + file + ", exists = " + file.exists() + ", sweeps = " + mSpectroCnt);
            if (!file.exists())
                return null;

            int cnt = 0;
            ArrayList<ArrayList<String>> localArray = new ArrayList<>();

            try (BufferedReader in = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = in.readLine()) != null) {

                    // Reading pauses while the activity is stopped and resumes where it left off.
                    while (mStatusOnStop == true) {
                        Thread.sleep(100);
                    }
                    // Progress counts lines started, while the dialog maximum is mSpectroCnt, so
                    // the bar only reaches full when the log holds that many lines.
                    publishProgress(cnt++);
                    ArrayList<String> rawarray = new ArrayList<>
                            (Arrays.asList
                                    (line.replaceAll("[\\[\\]]", "")
                                            .split(",")));

                    localArray.add(rawarray);

                    // Every 100 lines the thread sleeps 10 ms.
                    if (cnt % 100 == 0)
                        Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                // An interrupt restores the flag and returns before the swap, so the previous
                // rewind list stays in use. Other failures still keep whatever lines were read
                // before the error.
                Thread.currentThread().interrupt();
                return null;
            } catch (Exception e) {
                Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not read the spectrogram log", e);
            }

            // Sweeps read from the log come first and the in-memory sweeps follow, so list
            // positions run oldest to newest. The list is swapped in as a whole, so the repaint
            // task only ever sees a finished list.
            localArray.addAll(mTraceSpectroArray);
            mTraceSpectroArray_forRewindmode = localArray;

            Log.d("eagleeye.ona800.GoTest.MapsActivity", "rewind sweeps read = " + cnt + ", available = " + mTraceSpectroArray_forRewindmode.size());
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void param) {
            mProgressDialog.dismiss();
            // The view opens on the newest marker.
            setRewindPosition(mMarkerArray.size() - 1);
        }
    } // RewindSpectroLoadTask()


    public class SpectoLoggingToFile extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... unused) {
            Log.d("eagleeye.ona800.GoTest.MapsActivity", "flushing the rewind log at sweep = " + mSpectroCnt);
            File file = new File(EagleeyeUtils.PATH_EAGLE_CACHE + "spectrolog.txt");
            // The file is opened in append mode, so each flush adds the buffered sweeps after the
            // ones already logged. Each line is written in Arrays.toString form, "[a, b, ...]",
            // which the load task strips back apart.
            try (BufferedWriter out = new BufferedWriter(new FileWriter(file, true))) {
                for (ArrayList<String> sweep_array : mTmpArray) {
                    out.write(Arrays.toString(sweep_array.toArray()));
                    out.newLine();
                }
            } catch (Exception e) {
                Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not write the spectrogram log", e);
            }

            return null;
        }
    } // SpectoLoggingToFile()
}
