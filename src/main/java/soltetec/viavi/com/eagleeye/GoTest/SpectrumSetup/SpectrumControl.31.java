/*
 * Configures spectrum and gated-sweep settings on a connected instrument from an activity, sending
 * SCPI text commands on background threads while the UI thread shows progress dialogs and updates
 * views. Every task branches on mTargetType: "CA4G" uses sendEquipSetupSCPI with SWEE:GATE
 * commands, and any other value uses sendEquip5GSetupSCPI with SPECtrum:GATEd commands and the
 * _Rev views. The mTDD_* fields are shared state: a task's doInBackground reads or writes them,
 * and its onPostExecute then logs or displays the same values. SpectrumSetupThread switches the
 * instrument mode, queries each scpicmd5G setting, and passes the collected answers to
 * Spectrum5GParser and then updateChart5G.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import soltetec.viavi.com.eagleeye.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum_control;
import soltetec.viavi.com.eagleeye.R;

public class SpectrumControl  extends AppCompatActivity {

    /**
     * The activity itself, kept as a Context so the inner AsyncTasks can build their
     * ProgressDialogs on it.
     */
    final Context mContext = this;

    /**
     * Compared with equals, so only the exact string "CA4G" selects the CA4G branch; any other
     * value selects the 5G branch.
     */
    private String mTargetType = "CA4G";

    Spinner spinner_tdd_tech;

    ImageView iv_tdd_stdsignal_switch;
    TextView tv_tdd_stdsignal_value;
    TextView tv_tdd_gateperiod_value;
    TextView tv_tdd_gateperiod_value_rev;
    TextView tv_tdd_stdsignal_value_rev;
    ImageView iv_tdd_period_auto_rev;
    ImageView iv_tdd_period_auto;

    /**
     * Set to -108 by SpectrumSetupThread before each query.
     */
    private int m_nMessageType = 0;
    /**
     * Setting names without the trailing "?"; SpectrumSetupThread appends "?" to turn each one
     * into a query.
     */
    private String[] scpicmd5G;
    /**
     * Answers gathered by SpectrumSetupThread; only non-empty answers are appended, so with three
     * commands and one empty reply the list grows by two and its positions no longer line up with
     * scpicmd5G indexes.
     */
    private ArrayList<String> mSpectrumSpec;
    /**
     * Flipper child index that ApplyGatePeriod shows from its onPreExecute.
     */
    public int keypayCallViewno;

    private String mTDD_GateDelay;
    private String mTDD_GateDelay2nd;
    private String mTDD_GateLength;
    private String mTDD_GateLength2nd;

    /**
     * Gate period as text in milliseconds, pasted into commands: "10" gives "SWEE:GATE:PER 10 ms"
     * for CA4G or "SPECtrum:GATEd:PERIod 10ms" otherwise, and it is compared as a string in
     * ApplyGatePeriod.
     */
    private String mTDD_GatePeriod;

    /**
     * Standard signal index; ApplyGatePeriod pairs 0 with period "10", 1 with "5" and 3 with "20",
     * and applies 2 when the period matches none of these pairs.
     */
    private int mTDD_StdSignal;

    private boolean mTDD_isGatedSweepOn;
    /**
     * Written in ApplyGatePeriod.doInBackground and read in its onPostExecute, which then
     * overwrites it.
     */
    private boolean mTDD_StdManual;
    /**
     * When true, the 5G branch of StartGatedSweep also sends the second gate delay and length; the
     * CA4G branch does not read it.
     */
    private boolean m_bDualGate;


    /**
     * Bottom menu flipper; the tasks switch it to child 0 or 16 when they finish, or to
     * keypayCallViewno when ApplyGatePeriod starts.
     */
    private ViewFlipper btmFlipper;


    private ChartService_spectrum_control mService;
    private DeviceTask deviceTask;

    /**
     * Ordinals follow declaration order, from SubFrame 0 to Bandwidth 2.
     */
    public enum TAGS_LTE_Control{
        SubFrame,
        SpecialSubframe,
        Bandwidth	}
    /**
     * Ordinals follow declaration order, from DLSlot 0 to Pattern2Slot 4.
     */
    public enum TAGS_NR_Control{
        DLSlot,
        ULSlot,
        DLSymbol,
        ULSymbol,
        Pattern2Slot	}

    /**
     * A plain Thread, so every step, including the chart update, runs off the UI thread, strictly
     * in order with fixed pauses between steps.
     */
    private class SpectrumSetupThread extends Thread {
        String strTmp = "";

        @Override
        public void run() {
            // The mode is set first, then the interference sub-mode, and only then are settings
            // read; these two commands are followed by pauses of 200 ms and 100 ms.
            sendEquip5GSetupSCPI("MODE interferenceAnalyzer", false);
            Log.d("SpectrumControl", "sendSpectrumSetup mode ia sent - usbtmc");

            // Interruptions of these pauses are swallowed, so the sequence always continues.
            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }

            sendEquip5GSetupSCPI("INTERference:MODE spectrum", false);
            Log.d("SpectrumControl", "sendSpectrumSetup mode ia spectrum sent - usbtmc");

            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }

            // For each setting the loop waits 50 ms, queries, waits 10 ms and queries again, so
            // with N settings the pauses alone take 60 ms times N, for example 600 ms for 10
            // settings.
            for (int i = 0; i < scpicmd5G.length; i++) {
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                }

                m_nMessageType = -108;
                // each setting is queried twice; only the second answer is kept
                strTmp = deviceTask.sendQuery5G(scpicmd5G[i] + "?", true);

                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                }

                strTmp = deviceTask.sendQuery5G(scpicmd5G[i] + "?", true);
                // Empty answers are dropped rather than stored.
                if (strTmp.length() > 0) {
                    mSpectrumSpec.add(strTmp);
                }
            }

            // The whole list is parsed once, after the loop, so the chart is updated a single time
            // per run.
            Spectrum5GParser spectrum5GParser = new Spectrum5GParser();
            updateChart5G(spectrum5GParser.parsing(mSpectrumSpec));
        }
    }

    /**
     * Shows a non-cancelable spinner for about 200 ms, then switches the flipper to child 16 and
     * calls refreshMeasureMode; it sends no command itself.
     */
    private class StartTDDAutoGatedSweep extends AsyncTask<Void, Integer, Boolean> {
        ProgressDialog asyncDialog;

        @Override
        protected void onPreExecute() {
            Log.d("SpectrumControl", "#tdd StartTAGS!! onPreExecute()");
            asyncDialog = new ProgressDialog(mContext);
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setCancelable(false);
            asyncDialog.setMessage(getResources().getString(R.string.starttags));
            asyncDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d("SpectrumControl", "#tdd StartTAGS!! doInBackground()");

            // This pause is the only background work; an interruption is printed and the task
            // still returns true.
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        }
        @Override
        protected void onCancelled(Boolean result) {
            // onCancelled runs in place of onPostExecute when the task is cancelled, so the
            // non-cancelable dialog must be dismissed here as well.
            asyncDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            asyncDialog.dismiss();

            btmFlipper.setDisplayedChild(16);
            refreshMeasureMode();
        }
    }

    /**
     * Sends setTDD_Exit_SCPI off the UI thread, then refreshes the chart for CA4G or calls
     * sendServerSocketInformation for other targets, and returns the flipper to child 0.
     */
    private class Exit5GGatedSweep extends AsyncTask<Void, Integer, Boolean> {
        ProgressDialog asyncDialog;

        @Override
        protected void onPreExecute() {
            Log.d("SpectrumControl", "#tdd Exit5GGatedSweep!! onPreExecute()");
            asyncDialog = new ProgressDialog(mContext);
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setCancelable(false);
            // No message is set, so this spinner shows without text.
            asyncDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d("SpectrumControl", "#tdd Exit5GGatedSweep!! doInBackground()");

            setTDD_Exit_SCPI();

            return true;
        }

        @Override
        protected void onCancelled(Boolean result) {
            asyncDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            asyncDialog.dismiss();

            if(mTargetType.equals("CA4G")){
                requestEquipSetupForRefreshChart();
            } else{
                Log.d("SpectrumControl", "socket server created!");
                sendServerSocketInformation();
            }

            // The flipper switch and refreshMeasureMode come after the branch, so both target
            // types end on child 0.
            btmFlipper.setDisplayedChild(0);
            refreshMeasureMode();
        }
    }

    /**
     * StartGatedSweep posts empty message 1 to this handler from onPreExecute, on the UI thread,
     * before its dialog appears.
     */
    private final GatedSweepMenuHandler gatedSweepHandler;

    private class StartGatedSweep extends AsyncTask<Void, Integer, Boolean> {
        ProgressDialog asyncDialog;

        @Override
        protected void onPreExecute() {
            Log.d("SpectrumControl", "#tdd StartGatedSweep!! onPreExecute()");
            gatedSweepHandler.sendEmptyMessage(1);
            asyncDialog = new ProgressDialog(mContext);
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setCancelable(false);
            asyncDialog.setMessage(getResources().getString(R.string.startgatedsweep));
            asyncDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d("SpectrumControl", "#tdd StartGatedSweep!! doInBackground()");

            // CA4G order: previous-state commands, defaults for mTDD_StdSignal, gate delay, gate
            // length, then the settings command.
            if(mTargetType.equals("CA4G")){
                setTDD_Prev_SCPI();

                SetGatedSweepDefault(mTDD_StdSignal);

                Log.d("SpectrumControl", "#tdd StartGatedSweep!! setTDDDefaultValue()");

                setTDD_GatedDelay();

                setTDD_GatedLength();

                setTDD_Setting_SCPI();
            }
            else{
                // The 5G order differs: defaults and the settings command go first, separated by
                // 200 ms pauses, then gate delay and length, and a second delay and length only
                // when m_bDualGate is set.
                Log.d("SpectrumControl", "#tdd StartGatedSweep!! ="+mTDD_StdSignal);
                SetGatedSweepDefault_Rev(mTDD_StdSignal);

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                setTDD_Setting_SCPI_Rev();

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                setTDD_GatedDelay();

                setTDD_GatedLength();

                if (m_bDualGate) {
                    setTDD_GatedDelay2nd();
                    setTDD_GatedLength2nd();
                }
                Log.d("SpectrumControl", "tdd gatedsweep start signal = "+mTDD_StdSignal);
                Log.d("SpectrumControl", "tdd gatedsweep start delay1 = " + mTDD_GateDelay);
                Log.d("SpectrumControl", "tdd gatedsweep start length = " + mTDD_GateLength);
                Log.d("SpectrumControl", "tdd gatedsweep start delay2 = " + mTDD_GateDelay2nd);
                Log.d("SpectrumControl", "tdd gatedsweep start length2 = " + mTDD_GateLength2nd);

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            Log.d("SpectrumControl", "#tdd StartGatedSweep mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);
            // Always true; onPostExecute does not branch on the result.
            return true;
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
            Log.d("SpectrumControl", "#tdd StartGatedSweep mTDD_isGatedSweepOn = "+mTDD_isGatedSweepOn);
            Log.d("SpectrumControl", "#tdd mTDD_StdSignal = "+mTDD_StdSignal);
            Log.d("SpectrumControl", "#tdd mTDD_GateDelay = "+mTDD_GateDelay);
            Log.d("SpectrumControl", "#tdd mTDD_GateLength  = "+mTDD_GateLength);
            Log.d("SpectrumControl", "#tdd mTDD_GatePeriod  = "+mTDD_GatePeriod);

            // The CA4G path never sends a second gate, so the chart service's second gate delay is
            // cleared after the settings are shown.
            if(mTargetType.equals("CA4G")){
                requestEquipSetupForRefreshChart();

                // update setting information
                UpdateTddSetting();

                mService.clearGateDelay2nd();
            }else{
                // Other targets refresh through sendServerSocketInformation and the _Rev views
                // instead of requestEquipSetupForRefreshChart.
                Log.d("SpectrumControl", "socket server created!");
                sendServerSocketInformation();

                // update setting information
                UpdateTddSetting_Rev();
            }
            refreshMeasureMode();

        }

    }

    /**
     * Sends mTDD_GatePeriod, checks whether it matches the period paired with mTDD_StdSignal, sets
     * the period type to match, and then redraws the gate-period controls.
     */
    private class ApplyGatePeriod extends AsyncTask<Void, Integer, Boolean> {
        ProgressDialog periodAsyncDialog;

        @Override
        protected void onPreExecute() {
            Log.d("SpectrumControl", "#tdd ApplyGatePeriod!! onPreExecute()");
            periodAsyncDialog = new ProgressDialog(mContext);
            periodAsyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            periodAsyncDialog.setCancelable(false);
            periodAsyncDialog.setMessage(getResources().getString(R.string.applygateperiod));
            periodAsyncDialog.show();

            Log.d("SpectrumControl", "post keypad no : " + keypayCallViewno);
            // The flipper is switched here, before the background work starts, while the dialog is
            // already showing.
            btmFlipper.setDisplayedChild(keypayCallViewno);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d("SpectrumControl", "#tdd ApplyGatePeriod!! doInBackground()");
            // The CA4G form; for other targets it is overwritten with a form that has no space
            // before "ms".
            String scpi = "SWEE:GATE:PER " + mTDD_GatePeriod + " ms";
            if(mTargetType.equals("CA4G")){
                sendEquipSetupSCPI(scpi, false);
            }
            else{
                scpi = "SPECtrum:GATEd:PERIod " + mTDD_GatePeriod + "ms";
                sendEquip5GSetupSCPI(scpi, false);
            }

            // Match test: signal 1 with "5" gives true and signal 1 with "10" gives false; because
            // this is string equality, "5.0" also gives false.
            mTDD_StdManual = false;
            if (mTDD_StdSignal == 0 && "10".equals(mTDD_GatePeriod)) {
                mTDD_StdManual = true;
            }
            if (mTDD_StdSignal == 1 && "5".equals(mTDD_GatePeriod)) {
                mTDD_StdManual = true;
            }
            if (mTDD_StdSignal == 3 && "20".equals(mTDD_GatePeriod)) {
                mTDD_StdManual = true;
            }

            // A match sends MODE 0 or TYPE Standard; no match sends MODE 1 or TYPE Manual.
            if (mTDD_StdManual) {
                scpi = "SWEE:GATE:PER:MODE 0";
                if(mTargetType.equals("CA4G")){
                    sendEquipSetupSCPI(scpi, false);
                }
                else{
                    scpi = "SPECtrum:GATEd:PERIod:TYPE Standard";
                    sendEquip5GSetupSCPI(scpi, false);
                }
            } else {
                scpi = "SWEE:GATE:PER:MODE 1";
                if(mTargetType.equals("CA4G")){
                    sendEquipSetupSCPI(scpi, false);
                }
                else{
                    scpi = "SPECtrum:GATEd:PERIod:TYPE Manual";
                    sendEquip5GSetupSCPI(scpi, false);
                }
            }

            // onPostExecute reads mTDD_StdManual, not this result.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            periodAsyncDialog.dismiss();

            // Both the CA4G and _Rev labels get the period, whatever the target type.
            tv_tdd_gateperiod_value.setText(mTDD_GatePeriod + " ms");
            tv_tdd_gateperiod_value_rev.setText(mTDD_GatePeriod + " ms");

            // Example: signal 3 with period "20" takes this branch, which shows the standard
            // switch image, hides the value text, shows the switch for CA4G or the spinner
            // otherwise, and resets the flag to false.
            if (mTDD_StdManual) {
                if(mTargetType.equals("CA4G")){
                    iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
                    tv_tdd_stdsignal_value.setVisibility(View.GONE);
                    iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
                    mTDD_StdManual = false;
                    // On a match, the standard signal is kept as the one that matched.
                    setStdSignal(mTDD_StdSignal);
                }else{
                    iv_tdd_period_auto_rev.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
                    tv_tdd_stdsignal_value_rev.setVisibility(View.GONE);
                    spinner_tdd_tech.setVisibility(View.VISIBLE);
                    mTDD_StdManual = false;
                    setStdSignal_Rev(mTDD_StdSignal);
                }

            } else {
                // No match: the manual image and the value text are shown, the flag is set to true
                // and standard signal 2 is applied.
                if(mTargetType.equals("CA4G")){
                    iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_manual);
                    tv_tdd_stdsignal_value.setVisibility(View.VISIBLE);
                    iv_tdd_stdsignal_switch.setVisibility(View.GONE);
                    mTDD_StdManual = true;
                    setStdSignal(2);
                }else{
                    iv_tdd_period_auto_rev.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_manual);
                    tv_tdd_stdsignal_value_rev.setVisibility(View.VISIBLE);
                    spinner_tdd_tech.setVisibility(View.GONE);
                    mTDD_StdManual = true;
                    setStdSignal_Rev(2);
                }

            }

            Log.d("SpectrumControl", "#tdd on ApplyGatePeriod start");
        }
    }


}
