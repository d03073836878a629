/*
 * Applies a TDD gated-sweep gate period to the measuring equipment over SCPI on a background task,
 * then updates the gate-period views. ApplyGatePeriod shows a spinner and switches the bottom
 * panel to keypayCallViewno. It then sends the period and a period type, in a syntax chosen by
 * mTargetType. The type is standard or manual, derived from mTDD_StdSignal and mTDD_GatePeriod.
 * Three static handlers pass messages with code 1 to activity methods through weak references, so
 * a queued message does not hold the activity in memory.
 */
package soltetec.viavi.com.eagleeye.GoTest.SpectrumSetup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.lang.ref.WeakReference;
import soltetec.viavi.com.eagleeye.R;

public class SpectrumControl_backup extends Activity {
    ImageView iv_tdd_stdsignal_switch, iv_tdd_period_auto;
    TextView tv_tdd_stdsignal_value, tv_tdd_gateperiod_value;

    final Context mContext = this;
    private ViewFlipper btmFlipper;
    /**
     * "CA4G" selects the SWEE:GATE command forms; any other value selects the SPECtrum:GATEd
     * forms.
     */
    private String mTargetType = "CA4G";

    public int keypayCallViewno;

    /**
     * Period in milliseconds as text; it is inserted into the commands and compared exactly
     * against "10" and "5".
     */
    private String mTDD_GatePeriod;
    private int mTDD_StdSignal;
    /**
     * Shared by doInBackground and onPostExecute: the background step sets it true when the period
     * is the standard one for the selected signal.
     */
    private boolean mTDD_StdManual;

    private class ApplyGatePeriod extends AsyncTask<Void,Integer, Boolean> {
        private static final String TAG = "SpectrumControl";
        ProgressDialog periodAsyncDialog;
        @Override
        protected void onPreExecute() {
            Log.d(TAG, "#tdd ApplyGatePeriod!! onPreExecute()");
            periodAsyncDialog = new ProgressDialog(mContext);
            periodAsyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            periodAsyncDialog.setCancelable(false);
            periodAsyncDialog.setMessage(getResources().getString(R.string.applygateperiod));
            periodAsyncDialog.show();

            Log.d(TAG, "post keypad no : "+keypayCallViewno);
            // keypayCallViewno must be a valid child index of btmFlipper.
            btmFlipper.setDisplayedChild(keypayCallViewno);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Log.d(TAG, "#tdd ApplyGatePeriod!! doInBackground()");
            // Send the gate period, then the period type
            String GatePeriod = "SWEE:GATE:PER "+mTDD_GatePeriod+" ms";
            // The period is sent before the period type.
            if(mTargetType.equals("CA4G")) {
                sendEquipSetupSCPI(GatePeriod, false);
            } else {
                GatePeriod = "SPECtrum:GATEd:PERIod "+mTDD_GatePeriod+"ms";
                sendEquip5GSetupSCPI(GatePeriod,false);
            }

            String SweepMode;
            String SweepType_MAN;
            mTDD_StdManual = false;
            // Example: signal 0 with "10" or signal 1 with "5" gives standard; signal 0 with "5"
            // gives manual. The comparison is by exact string, so "10.0" counts as manual.
            if(mTDD_StdSignal==0 && "10".equals(mTDD_GatePeriod)) mTDD_StdManual = true;
            if(mTDD_StdSignal==1 && "5".equals(mTDD_GatePeriod)) mTDD_StdManual = true;
            // Standard maps to MODE 0 and manual to MODE 1 in the CA4G syntax.
            if(mTDD_StdManual) {
                SweepType_MAN = "SPECtrum:GATEd:PERIod:TYPE Standard";
                SweepMode = "SWEE:GATE:PER:MODE 0";
            } else {
                SweepType_MAN = "SPECtrum:GATEd:PERIod:TYPE Manual";
                SweepMode = "SWEE:GATE:PER:MODE 1";
            }

            if(mTargetType.equals("CA4G")) {
                sendEquipSetupSCPI(SweepMode, false);
            } else {
                sendEquip5GSetupSCPI(SweepType_MAN, false);
            }

            // Always false; onPostExecute does not read the result.
            return false;
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            periodAsyncDialog.dismiss();
            tv_tdd_gateperiod_value.setText(mTDD_GatePeriod+" ms");
            // The flag is inverted after the branch is chosen, so it holds the opposite value
            // until the next doInBackground resets it.
            if(mTDD_StdManual) {
                iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
                tv_tdd_stdsignal_value.setVisibility(View.GONE);
                iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);
                mTDD_StdManual = false;
                setStdSignal(0);
            } else {
                iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_manual);
                tv_tdd_stdsignal_value.setVisibility(View.VISIBLE);
                iv_tdd_stdsignal_switch.setVisibility(View.GONE);
                mTDD_StdManual = true;
                setStdSignal(2);
            }

            Log.d(TAG, "#tdd on ApplyGatePeriod start");
        }
    }


    /**
     * Message code 1 calls trackingSetText; other codes, or a collected activity, are ignored.
     */
    static class TrackingSetTextHandler extends Handler {
        private final WeakReference<SpectrumControl_backup> mActivity;

        TrackingSetTextHandler(SpectrumControl_backup activity) {
            mActivity = new WeakReference<SpectrumControl_backup>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                SpectrumControl_backup activity = mActivity.get();
                if(activity!= null) {
                    activity.trackingSetText(msg);
                }
            }
        }
    };

    /**
     * Same weak-reference relay as above, forwarding code 1 to setGateLengthText.
     */
    static class GateLengthTextHandler extends Handler {
        private final WeakReference<SpectrumControl_backup> mActivity;

        GateLengthTextHandler(SpectrumControl_backup activity) {
            mActivity = new WeakReference<SpectrumControl_backup>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                SpectrumControl_backup activity = mActivity.get();
                if(activity!= null) {
                    activity.setGateLengthText(msg);
                }
            }
        }
    };

    /**
     * Same relay again, forwarding code 1 to setGateDelayText.
     */
    static class GateDelayTextHandler extends Handler {
        private final WeakReference<SpectrumControl_backup> mActivity;

        GateDelayTextHandler(SpectrumControl_backup activity) {
            mActivity = new WeakReference<SpectrumControl_backup>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                SpectrumControl_backup activity = mActivity.get();
                if(activity!= null) {
                    activity.setGateDelayText(msg);
                }
            }
        }
    };
}
