package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.legacy.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum_control;

public class SpectrumControl extends AppCompatActivity
{
	/**
	 * Kept so the inner AsyncTasks can build dialogs against the activity rather than the task
	 * object.
	 */
	final Context mContext = this;
    private ChartService_spectrum_control mService;
	/**
	 * Selects the 4G command set. Any other value routes commands through the 5G calls.
	 */
	private String mTargetType = "CA4G";

	private ViewFlipper btmFlipper;
	ImageView iv_tdd_period_auto;
	ImageView iv_tdd_period_auto_rev;
	ImageView iv_tdd_stdsignal_switch;
	Spinner spinner_tdd_tech;
	TextView tv_tdd_gateperiod_value;
	TextView tv_tdd_gateperiod_value_rev;
	TextView tv_tdd_stdsignal_value;
	TextView tv_tdd_stdsignal_value_rev;
	private int m_nMessageType = 0;
	public int keypayCallViewno;
	private String mTDD_GateDelay;
	private String mTDD_GateDelay2nd;
	private String mTDD_GateLength;
	private String mTDD_GateLength2nd;
	private String mTDD_GatePeriod;
	private boolean mTDD_StdManual;
	private boolean mTDD_isGatedSweepOn;
	private int mTDD_StdSignal;
	private boolean m_bDualGate;
	private final GatedSweepMenuHandler gatedSweepHandler;
	private DeviceTask deviceTask;

	public static enum TAGS_NR_Control{DLSlot, ULSlot, DLSymbol, ULSymbol, Pattern2Slot}
	public static enum TAGS_LTE_Control{SubFrame, SpecialSubframe, Bandwidth}

	/**
	 * Static handler holding only a weak reference, so queued messages do not keep a closed
	 * activity alive. Messages that arrive after the activity is collected are dropped.
	 */
	static class TraceHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;
        TraceHandler(SpectrumControl activity) {
            mActivity = new WeakReference<SpectrumControl>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
			SpectrumControl activity = mActivity.get();
            if (activity != null) {
                activity.trace_handleMessage(msg);
            }
        }
    }

	static class Trace5GHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;
        Trace5GHandler(SpectrumControl activity) {
            mActivity = new WeakReference<SpectrumControl>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
			SpectrumControl activity = mActivity.get();
            if (activity != null) {
                activity.trace5G_handleMessage(msg);
            }
        }
    }

	private class StartGatedSweep extends AsyncTask <Void, Integer, Boolean>
	{
		ProgressDialog asyncDialog;

		@Override
		protected void onPreExecute() {
			Log.d("SpectrumControl", "#tdd StartGatedSweep!! onPreExecute()");
			//StartGatedSweep
			gatedSweepHandler.sendEmptyMessage(1);
			asyncDialog = new ProgressDialog(mContext);
			asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			asyncDialog.setCancelable(false);
			asyncDialog.setMessage(getResources().getString(R.string.startgatedsweep));
			asyncDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... unused) {
			Log.d("SpectrumControl", "#tdd StartGatedSweep!! doInBackground()");
			// Only the exact value "CA4G" takes the 4G sequence; every other target type takes the
			// 5G one. In both paths, defaults for the chosen signal are applied before the gate
			// delay and length, so the later values are the ones that stay.
			if(mTargetType.equals("CA4G") == true) {
				//tdd sequence
				setTDD_Prev_SCPI();

				SetGatedSweepDefault(mTDD_StdSignal);
				Log.d("SpectrumControl", "#tdd StartGatedSweep!! setTDDDefaultValue()");
				setTDD_GatedDelay();
				setTDD_GatedLength();
				setTDD_Setting_SCPI();

			}
			else{

				Log.d("SpectrumControl", "#tdd StartGatedSweep!! ="+ mTDD_StdSignal);
				SetGatedSweepDefault_Rev(mTDD_StdSignal);
				// An interrupted sleep is only logged, and the sequence goes on with the next
				// command.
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
				// Second gate delay and length are sent only in dual-gate mode. Otherwise the
				// stored 2nd values are logged but not applied.
				if(m_bDualGate){
					setTDD_GatedDelay2nd();
					setTDD_GatedLength2nd();
				}

				Log.d("SpectrumControl", "tdd gatedsweep start signal = "+mTDD_StdSignal );
				Log.d("SpectrumControl", "tdd gatedsweep start delay1 = "+mTDD_GateDelay );
				Log.d("SpectrumControl", "tdd gatedsweep start length = "+mTDD_GateLength );
				Log.d("SpectrumControl", "tdd gatedsweep start delay2 = "+mTDD_GateDelay2nd );
				Log.d("SpectrumControl", "tdd gatedsweep start length2 = "+mTDD_GateLength2nd );
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.d("SpectrumControl", "#tdd StartGatedSweep mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);

			// Always reports success. No command result is checked here.
			return true;
		}
		@Override
		protected void onCancelled(Boolean result) {
			// onPostExecute is skipped when the task is cancelled, so the non-cancelable dialog
			// has to be dismissed here as well.
			asyncDialog.dismiss();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			asyncDialog.dismiss();
			Log.d("SpectrumControl", "#tdd StartGatedSweep");

			Log.d("SpectrumControl", "#tdd StartGatedSweep mTDD_isGatedSweepOn = " + mTDD_isGatedSweepOn);
			Log.d("SpectrumControl", "#tdd mTDD_StdSignal = " + mTDD_StdSignal);
			Log.d("SpectrumControl", "#tdd mTDD_GateDelay = " + mTDD_GateDelay);
			Log.d("SpectrumControl", "#tdd mTDD_GateLength  = " + mTDD_GateLength);
			Log.d("SpectrumControl", "#tdd mTDD_GatePeriod  = " + mTDD_GatePeriod);

			// The 4G path refreshes the chart and clears the second gate delay in the service. The
			// 5G path re-sends the socket server information instead.
			if(mTargetType.equals("CA4G") == true) {
				requestEquipSetupForRefreshChart();
				UpdateTddSetting();
				mService.clearGateDelay2nd();
			}
			else{
				Log.d("SpectrumControl", "socket server created!");
				sendServerSocketInformation();
				UpdateTddSetting_Rev();
			}

			refreshMeasureMode();

		}
	}

	 /**
	  * Only what == 1 is handled. Any other code is ignored.
	  */
	 static class GatedSweepMenuHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;
        GatedSweepMenuHandler(SpectrumControl activity) {
            mActivity = new WeakReference<SpectrumControl>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
			SpectrumControl activity = mActivity.get();
            if (activity != null) {
    			switch (msg.what) {
    			case 1:
    				activity.setChangeGatedSweepMenu();
    				break;
    			}
            }
        }
    }

	/**
	 * The background step only waits 200 ms and sends nothing to the instrument. The result is
	 * switching the bottom panel to child 16 and refreshing the measure mode.
	 */
	private class StartTDDAutoGatedSweep extends AsyncTask <Void, Integer, Boolean>
	{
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
		protected Boolean doInBackground(Void... unused) {
			Log.d("SpectrumControl", "#tdd StartTAGS!! doInBackground()");

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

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

			btmFlipper.setDisplayedChild(16);
			refreshMeasureMode();
		}
	}

	private class ApplyGatePeriod extends AsyncTask <Void, Integer, Boolean>
	{
		ProgressDialog periodAsyncDialog;

		@Override
		protected void onPreExecute() {
			Log.d("SpectrumControl", "#tdd ApplyGatePeriod!! onPreExecute()");
			periodAsyncDialog = new ProgressDialog(mContext);
			periodAsyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			periodAsyncDialog.setCancelable(false);
			periodAsyncDialog.setMessage(getResources().getString(R.string.applygateperiod));
			periodAsyncDialog.show();
			Log.d("SpectrumControl", "post keypad no : "+keypayCallViewno);
			// Returns the bottom panel to the view that opened the keypad, before the command is
			// sent.
			btmFlipper.setDisplayedChild(keypayCallViewno);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... unused) {
			Log.d("SpectrumControl", "#tdd ApplyGatePeriod!! doInBackground()");

			// The period is taken as milliseconds. A period of "10" sends "SWEE:GATE:PER 10 ms" to
			// 4G and "SPECtrum:GATEd:PERIod 10ms" to 5G; the 5G form has no space before the unit.
			String scpiString = "SWEE:GATE:PER " + mTDD_GatePeriod + " ms";

			if(mTargetType.equals("CA4G") == true) {
				sendEquipSetupSCPI(scpiString,false);
			}

			else{
				String scpiString5G = "SPECtrum:GATEd:PERIod "+ mTDD_GatePeriod + "ms";
				sendEquip5GSetupSCPI(scpiString5G,false);
			}

			String modeString = "";
			String modeString5G = "";

			// the period counts as standard when it matches the selected signal's standard period
			mTDD_StdManual = false;
			// The comparison is on exact strings, so "10.0" with signal 0 counts as manual, while
			// "10" counts as standard. Signal 2 has no standard period here and always ends up
			// manual.
			if(mTDD_StdSignal == 0 && "10".equals(mTDD_GatePeriod))
				mTDD_StdManual = true;
			if(mTDD_StdSignal == 1 && "5".equals(mTDD_GatePeriod))
				mTDD_StdManual = true;
			if(mTDD_StdSignal == 3 && "20".equals(mTDD_GatePeriod))
				mTDD_StdManual = true;

			if(mTDD_StdManual == true){
				modeString =  "SWEE:GATE:PER:MODE 0";
				modeString5G = "SPECtrum:GATEd:PERIod:TYPE Standard";
			}
			else{
				modeString =  "SWEE:GATE:PER:MODE 1";
				modeString5G = "SPECtrum:GATEd:PERIod:TYPE Manual";
			}

			if(mTargetType.equals("CA4G") == true) {
				sendEquipSetupSCPI(modeString,false);
			}

			else{
				sendEquip5GSetupSCPI(modeString5G,false);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			periodAsyncDialog.dismiss();
			tv_tdd_gateperiod_value.setText(mTDD_GatePeriod+" ms");
			tv_tdd_gateperiod_value_rev.setText(mTDD_GatePeriod+" ms");

			// A period that matched the standard leaves this block with mTDD_StdManual false and
			// signal 0 selected. Any other period leaves it true with signal 2 selected. So the
			// flag ends up the opposite of what doInBackground computed, and a match for signal 1
			// or 3 still resets the selection to 0.
			if(mTDD_StdManual == true) {
				if(mTargetType.equals("CA4G") == true) {
					iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);//manual->stdsignal
					tv_tdd_stdsignal_value.setVisibility(View.GONE);
					iv_tdd_stdsignal_switch.setVisibility(View.VISIBLE);

					mTDD_StdManual = false;
					setStdSignal(0);
				}
				else{
					iv_tdd_period_auto_rev.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_stdsignal);
					tv_tdd_stdsignal_value_rev.setVisibility(View.GONE);
					spinner_tdd_tech.setVisibility(View.VISIBLE);

					mTDD_StdManual = false;
					setStdSignal_Rev(0);
				}
			}
			else{
				if(mTargetType.equals("CA4G") == true) {
					iv_tdd_period_auto.setImageResource(R.drawable.map_spectrum_control_gatedsweep_switch_manual);
					tv_tdd_stdsignal_value.setVisibility(View.VISIBLE);
					iv_tdd_stdsignal_switch.setVisibility(View.GONE);
					mTDD_StdManual = true;
					setStdSignal(2);
				}
				else{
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

	/**
	 * Runs on a plain thread, so none of it may touch views. It switches to interference-analyzer
	 * spectrum mode first, then queries each entry of scpicmd5G. The sleeps of 200, 100, 50 and 10
	 * ms space the commands apart.
	 */
	private class SpectrumSetupThread extends Thread {
		String strTmp = "";
		public void run() {
			sendEquip5GSetupSCPI("MODE interferenceAnalyzer",false);

			Log.d("SpectrumControl", "sendSpectrumSetup mode ia sent - usbtmc");
			try {
				Thread.sleep(200);
			} catch (Exception ex) {
			}

			// INTERference:MODE spectrum
			sendEquip5GSetupSCPI("INTERference:MODE spectrum",false);

			Log.d("SpectrumControl", "sendSpectrumSetup mode ia spectrum sent - usbtmc");
			try {
				Thread.sleep(100);
			} catch (Exception ex) {
			}
			int i = 0;
			for (i = 0; i < scpicmd5G.length; i++) {
				try {
					Thread.sleep(50);
				} catch (Exception ex) {
				}
				m_nMessageType = -108;
				// The first reply is overwritten. Only the second query's reply is kept, and only
				// when it is non-empty, so the parser never sees blank entries.
				strTmp = deviceTask.sendQuery5G(scpicmd5G[i] + "?", true);
				try {
					Thread.sleep(10);
				} catch (Exception ex) {
				}
				strTmp = deviceTask.sendQuery5G(scpicmd5G[i] + "?", true);
				if (strTmp.length() > 0)
					mSpectrumSpec.add(strTmp);
			}
			Spectrum5GParser spec5GParser = new Spectrum5GParser();
			SpectrumSetupData mSpectrumSetup = spec5GParser.parsing(mSpectrumSpec);

			updateChart5G(mSpectrumSetup);
		}
	}

	/**
	 * This dialog shows a spinner without a message. The bottom panel returns to child 0
	 * afterwards on both targets.
	 */
	private class Exit5GGatedSweep extends AsyncTask <Void, Integer, Boolean>
	{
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
		protected Boolean doInBackground(Void... unused) {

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

			if(mTargetType.equals("CA4G") == true) {
				requestEquipSetupForRefreshChart();
			}
			else{
				Log.d("SpectrumControl", "socket server created!");
				sendServerSocketInformation();
			}
			btmFlipper.setDisplayedChild(0);
			refreshMeasureMode();
		}
	}


	static class TrackingSetTextHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;
        TrackingSetTextHandler(SpectrumControl activity) {
            mActivity = new WeakReference<SpectrumControl>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
          	SpectrumControl activity = mActivity.get();
    		if (activity != null) {
    			switch (msg.what) {
    			case 1:
    				activity.trackingSetText(msg);
    				break;
    			}
    		}
        }
    }

	/**
	 * A what == 1 message goes to the first gate's delay text on 4G and to the second gate's on
	 * any other target. Other codes are ignored.
	 */
	static class GateDelayTextHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;
        GateDelayTextHandler(SpectrumControl activity) {
            mActivity = new WeakReference<SpectrumControl>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
          	SpectrumControl activity = mActivity.get();
    		if (activity != null) {
    			switch (msg.what) {
    			case 1:
    				if(activity.mTargetType.equals("CA4G") ==  true){
    					activity.setGateDelayText(msg);
    				}
    				else {
    					activity.setGateDelay2ndText(msg);
    				}
    				break;
    			}
    		}
        }
    }

	/**
	 * Same routing as the delay handler: first gate's length text on 4G, second gate's otherwise.
	 */
	static class GateLengthTextHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;
        GateLengthTextHandler(SpectrumControl activity) {
            mActivity = new WeakReference<SpectrumControl>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
          	SpectrumControl activity = mActivity.get();
    		if (activity != null) {
    			switch (msg.what) {
    			case 1:
    				if(activity.mTargetType.equals("CA4G") ==  true){
    					activity.setGateLengthText(msg);
    				}
    				else {
    					activity.setGateLength2ndText(msg);
    				}
    				break;
    			}
    		}
        }
    }

	/**
	 * Code 1 clears the auto-search change state and code 2 clears its status. Both pass false.
	 */
	static class TAGSSSBAutoSearchHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;
        TAGSSSBAutoSearchHandler(SpectrumControl activity) {
            mActivity = new WeakReference<SpectrumControl>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
          	SpectrumControl activity = mActivity.get();
    		if (activity != null) {
    			switch (msg.what) {
    			case 1:
    				activity.setTAGS_AutoSearchChange(false);
    				break;
				case 2:
					activity.setTAGS_AutoSearchStatus(false);
					break;
    			}
    		}
        }
    }

	/**
	 * Codes 1 and 2 go to the general search setters, codes 3 and 4 to the LTE ones. All four pass
	 * false.
	 */
	static class TAGSSearchHandler extends Handler {
        private final WeakReference<SpectrumControl> mActivity;
        TAGSSearchHandler(SpectrumControl activity) {
            mActivity = new WeakReference<SpectrumControl>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
          	SpectrumControl activity = mActivity.get();
    		if (activity != null) {
    			switch (msg.what) {
    			case 1:
    				activity.setTAGS_SearchChange(false);
    				break;
				case 2:
					activity.setTAGS_SearchStatus(false);
					break;
				case 3:
					activity.setTAGS_LTESearchChange(false);
					break;
				case 4:
					activity.setTAGS_LTESearchStatus(false);
					break;
    			}
    		}
        }
    }
	private ArrayList<String> mSpectrumSpec;
	/**
	 * Each entry is sent with "?" appended, so entries must be query-able command stems without a
	 * trailing "?".
	 */
	private String[] scpicmd5G;

}
