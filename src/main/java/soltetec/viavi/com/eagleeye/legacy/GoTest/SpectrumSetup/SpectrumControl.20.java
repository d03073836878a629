package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketClient;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketServerService;
import soltetec.viavi.com.eagleeye.legacy.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.GoTest.TraceJSONParser;
import soltetec.viavi.com.eagleeye.legacy.GoTest.TraceParser;
import soltetec.viavi.com.eagleeye.legacy.GoTest.chart.ChartService_spectrum_control;

public class SpectrumControl extends AppCompatActivity {
   	private ChartService_spectrum_control mService;	
	private Thread specThread;
	private Timer timer,timer_spec;
    RelativeLayout rl_tdd_gatedsweep_status;
    ImageView iv_tdd_switch;
    TextView tv_spectrumhold;
    private ProgressDialog DeviceConnectProgressDialog;

	private int mMeasureMode = 0;
	private float mMeasureBW = 1.0f;
	private int mSweepMode = 0;
	private int mTrackingPos = 250;
	private boolean mMin_graph =false;
	private boolean mMax_graph =false;
	private String mCenterFreq ="100000000";
	private String mSpan ="1000000";
	private String mRBW = "100000";
	private String mHold = "0";

	// TDD related variables
	private String mGatedSweepMode ="1";

	private boolean mAlarmOnOff_spectrum = false;
    boolean isConnected ;
    private boolean isHold =false;
    private boolean isSetHold=false;
    private SocketClient ssocket = null;
    private String mTargetType = "CA4G";
    
    private SocketClient5G ssocket5G = null;
    private SocketServerService m_sockserver5G = null;
    Trace tra = new Trace();


	TraceParser traceparser = new TraceParser();
	TraceJSONParser traJsonparser = new TraceJSONParser();
    
   private boolean ca5g_6Goption;
   
   private int m_nWatchDogMaxCount;
   private int retryCnt;
   private boolean mTDD_isGatedSweepOn;
   private String mConType;
   private DeviceTask deviceTask;
   Handler mHandler_showConlost;
   Trace tracedata_forMarker;

	/**
	 * Only the first comma-separated field is checked. "enabled" sets ca5g_6Goption, and nothing
	 * here clears it. An empty string changes nothing, and the method always returns 0.
	 */
	private int checkRFOptions(String data) {
		String FFman=data;

		// RF option check, e.g. RFOptions,enabled,enabled,enabled

		Log.d("SpectrumControl", "checkRFOptions = "+FFman);

		if (FFman.length() != 0) {
			String disOptions[] = FFman.split(",");
				if (disOptions[0].equals("enabled")) 
					ca5g_6Goption = true;
				Log.d("SpectrumControl", "checkRFOptions ca5g_6Goption "+ca5g_6Goption);
			}
		return 0;
		}    

	
  private int watchdog_cnt;
 ArrayBlockingQueue<Trace> q_TraceDataQ;
 private int m_nParsingErrorCnt=0;
 private final ChartHandler chartHandler;


 /**
  * This handles messages from the 4G connection: 0 connected, 1 trace data, 2 disconnected, 3
  * spectrum setup. Other codes are ignored.
  */
 private void trace_handleMessage(Message msg) {
    	switch(msg.what){
    	// connected
    	case 0:
    		Log.d("SpectrumControl", "~~! @#@# SIMSOCK_CONNECTED");
    		
    		if (mConType.equals("wifi")) {
    			// The two commands are sent 100 ms apart, and an interrupted sleep is ignored.
    			ssocket.sendString((byte) -126, null);
            
	        try { 
	            Thread.sleep(100);
	        } catch( Exception localException) {
	        }    			
	        
	        ssocket.sendString((byte) -124, null);
    		Log.d("SpectrumControl", "@#@# sendString(SocketClient.CONNECTION_TYPE_REQ_LOGGING_START");
    		if (timer != null) {
    			timer.cancel();
    			timer = null;
    		}
    		// On wifi the chart is refreshed every 150 ms, and each tick also counts toward the
    		// watchdog. More than 100 ticks without trace data, about 101 × 150 ms ≈ 15 s,
    		// triggers the reconnect path.
    		timer = new Timer();
    		timer.schedule(new TimerTask() {
    			public void run() {
    				chartHandler.sendMessage(chartHandler.obtainMessage());
    				// watchdog: reconnect when no data arrives for a while
    				watchdog_cnt++;
	    			if (watchdog_cnt > 100) {
	    				try {
	    					timer.cancel();
							ssocket.setConnected(false);	
							Log.d("SpectrumControl", "watchDog bark >>> ssocket mConnected false");
							if (ssocket != null && ssocket.isAlive()) {
								ssocket.closeSocket();
							}						
							Thread.sleep(300);
							Log.d("SpectrumControl", "retryCnt >>> " + retryCnt);
							// While retryCnt is above zero, the lost connection goes to
							// mHandler_showConlost. Otherwise the dialog is shown and retryCnt is
							// set back to 3.
							if(retryCnt > 0){
								mHandler_showConlost.sendEmptyMessage(1);
							}else{
								showConnectionLostDialog();
								retryCnt = 3;
							}
	    				} catch (Exception e) {
							e.printStackTrace();
						}
	    			}
    			}
    		}, 10, 150);  		
    		} else {
    			if (timer != null) {
    				timer.cancel();
    				timer = null;
    			}
    			// On the non-wifi path the chart is refreshed every 80 ms with no watchdog.
    			timer = new Timer();
    			timer.schedule(new TimerTask() {
    				public void run() {
    					chartHandler.sendMessage(chartHandler.obtainMessage());
    				}
    			}, 30, 80);
    		}

			// request the spectrum data periodically
    		if (timer_spec != null) {
    			timer_spec.cancel();
    			timer_spec = null;
    		}
    		
   		// Every 1000 ms after a 2000 ms delay, -126 is resent, but only on wifi with a socket.
   		// Otherwise the ticks do nothing.
   		timer_spec = new Timer();
    		Log.d("SpectrumControl", "timer_test is running!");
    		timer_spec.schedule(new TimerTask() {
  				// every 1 second	    	
  				public void run() {
  					if (mConType.equals("wifi") && ssocket != null) 
  						ssocket.sendString((byte) -126, null);
  				}
  			}, 2000, 1000);		

	        // The connected state and retry budget are set only after the timers have been
	        // replaced.
	        isConnected = true;
	        retryCnt = 3;
	        mService.setAlarmOnOff(mAlarmOnOff_spectrum);	
    		
    		break;
    	// disconnected
    	case 2:
    		Log.i("SpectrumControl", "~~! ssocket DISCONNECTED");
    		isConnected = false;
    		DeviceConnectProgressDialog.dismiss();
    		
    		// Timer and socket references are nulled here, so the next connect message creates new
    		// ones.
    		if(mConType.equals("wifi")){
			try {
				timer.cancel();
				if (ssocket != null&&ssocket.isAlive())
			    	
					ssocket.closeSocket();
				timer = null;
				ssocket   = null;
			} catch (Exception e) {
				e.printStackTrace();
			}      	

    		}else{        	
				deviceTask.close();
				deviceTask = null;
                specThread = null;
			}  		

        mService.setAlarmOnOff(false);
    		
    		break;
    	// trace data
    	case 1:
	    	// The watchdog is cleared as soon as a trace message arrives, even if it is then
	    	// dropped as too long or unparsable. It measures whether data arrives, not whether it
	    	// is valid.
	    	watchdog_cnt = 0;

	    	String str = (String) msg.obj;
            // Messages longer than 10000 characters are dropped without parsing.
            if(str.length()>10000){
                break;
            }
	    	tra=null;
	    	tra = traceparser.parsing(str);

			if(tra ==null){//trace section index parsing error
					Log.e("SpectrumControl", "~~! Parsing ERROR");
					break;
				}

			// A non-numeric span, RBW or center frequency throws here. The outer catch then drops
			// the trace, so it is neither queued nor used for markers.
			try{
				tra.setMasuremode(mMeasureMode);
				// The cast drops the fraction, for example 1.5f becomes 1.
				tra.setMasureBW((long)mMeasureBW);
				tra.setSpan(Long.valueOf(mSpan));

                tra.setmRBW(Float.parseFloat(mRBW));

	                // switch the sweep mode back to normal for a wide RBW
	                if(mSweepMode == 1 && Float.parseFloat(mRBW) >= 100000){
						Log.d("SpectrumControl","change mSweepMode to normal");
						updateSweepModeAuto(0);
					}
	                tra.setmMaxTraceData((float)tra.getMaxT(mTrackingPos));
	                tra.setmMinTraceData((float)tra.getMinT());
	                tra.setCenterFreq(Long.valueOf(mCenterFreq));
	                long frequency = getFreqtolong(tra.getmMaxTraceDataIndex());
	                tra.setFrequency(frequency);

					mHold=  tra.getHold() ;

					// A trace without a hold field leaves the previous hold state and label
					// unchanged.
					if(mHold!=null) {
						if (mHold.equals("1")) {
							isSetHold = true;
							isHold = true;
							mService.setSpectrumHold(true);
							tv_spectrumhold.setVisibility(View.VISIBLE);
						} else {
							isSetHold = false;
							isHold = false;
							mService.setSpectrumHold(false);
							tv_spectrumhold.setVisibility(View.GONE);

						}
					}

				// Once 10 traces are queued the oldest is polled first. For example, 10 → 9 → add
				// → 10, so at most 10 are kept.
				if(q_TraceDataQ.size()!=0){
					if (q_TraceDataQ.size() > 9) {	// keep at most 10 traces
						q_TraceDataQ.poll();
					}
				}
				q_TraceDataQ.add(tra);         
				// This is the latest trace that was accepted into the queue.
				tracedata_forMarker=tra;

	    	}catch(Exception e){
	    		tra=null;
	    		Log.e("SpectrumControl",e.toString());
	    	} 
			break;
		// spectrum setup data
		case 3:
    		Log.i("SpectrumControl", "~~! ssocket SIMSOCK_DATA_SPEC");
    	    String spec_str = (String) msg.obj;
    	    Log.d("SpectrumControl", "data length = "+spec_str.length());
    	    Log.i("SpectrumControl", spec_str);
            SpectrumSetupData sp = new SpectrumParser().parsing(spec_str);
                updateChart(sp);
                // While the spectrum is on hold, the min and max traces are not reset.
                if(!isHold) {
                    try {
                        if (mMin_graph)
                            mService.setMin_reset();
                        if (mMax_graph)
                            mService.setMax_reset();
                    }catch (Exception e) {
                    }
                }

            try {
                if(DeviceConnectProgressDialog.isShowing())
                    DeviceConnectProgressDialog.dismiss();
            } catch (Exception e) {
            }
                

        	break;    			    	
    	}
    }
 /**
  * This handles the 5G connection with the same codes plus 6, whose USB-TMC data is only logged.
  */
 private void trace5G_handleMessage(Message msg) {
    	switch(msg.what){
		// connected
		case 0:
    			if (mConType.equals("wifi")) {
    				Log.d("SpectrumControl", "~~! @#@# trace5G socket server SIMSOCK_CONNECTED");
	    			if(timer != null){
	    				timer.cancel();
	    				timer = null;
	    			}
	    			// Same 150 ms tick, but the limit is m_nWatchDogMaxCount. For example, a limit
	    			// of 40 is reached after about 41 × 150 ms ≈ 6 s.
	    			timer = new Timer();  
	    			timer.schedule(new TimerTask() { 
						public void run() { 
							chartHandler.sendMessage(chartHandler.obtainMessage());
	    					// watchdog: reconnect when no data arrives for a while
							watchdog_cnt++;
			    			Log.d("SpectrumControl", "socket5g timer specctrl>>> "+watchdog_cnt);
							if(watchdog_cnt > m_nWatchDogMaxCount) {
								try {
									timer.cancel();
									ssocket5G.setConnected(false);  
									Log.d("SpectrumControl", "watchDog bark >>> trace5g ssocket5g mConnected false");
				    				if (ssocket5G != null) {
				    					// The live-feed stop command is sent before the socket is
				    					// closed. ssocket5G is nulled only when it was still
				    					// alive.
				    					sendLiveFeedStopCmd();
				    					if (ssocket5G.isAlive()) {
											ssocket5G.closeSocket();
											ssocket5G = null;
				    					}
				    				}	
									if(m_sockserver5G != null) {
										Log.d("SpectrumControl", "ssocket5g m_sockserver5g crash : " + String.valueOf(m_sockserver5G));
										m_sockserver5G.closeSocket();
										m_sockserver5G = null;
									}
				    				Thread.sleep(300);
				    				Log.d("SpectrumControl", "retryCnt >>> " + retryCnt);
				    				if(retryCnt > 0){
				    					mHandler_showConlost.sendEmptyMessage(1);
				    				}else{
		    							showConnectionLostDialog();
		    							retryCnt = 3;
		    						}
								} catch (Exception e) {
									e.printStackTrace();
								}	
							}
						}    	 
					}, 10, 150);
 			} else {
 				Log.d("SpectrumControl", "~~! @#@# trace5G usbtmc SIMSOCK_CONNECTED");
				// Over USB the setup is requested as soon as the connection comes up. The chart
				// timer has no watchdog.
				setupSpectrumSetup();

                try {
                    if(DeviceConnectProgressDialog.isShowing())
                        DeviceConnectProgressDialog.dismiss();
                } catch (Exception e) {
                }
	    			if(timer != null){
	    				timer.cancel();
	    				timer = null;
	    			}
	    			timer = new Timer();  
	    			timer.schedule(new TimerTask() { 
	    				public void run() {
	    					chartHandler.sendMessage(chartHandler.obtainMessage());
	    				}    	 
	    			}, 10, 150);


			}

	    	isConnected = true;
	    	retryCnt = 3;

	        mService.setAlarmOnOff(mAlarmOnOff_spectrum);	   	    	
    
			
			break;
    	// disconnected
    	case 2:
			Log.d("SpectrumControl", "~~! ssocket5g DISCONNECTED "+msg.sendingUid);
			isConnected = false;
    		DeviceConnectProgressDialog.dismiss();
            
            if(mConType.equals("wifi")){
				try {
					timer.cancel();
					if (ssocket5G!= null){
						sendLiveFeedStopCmd();
						Log.d("SpectrumControl", "~~! ssocket5g closeSocket");
						if (ssocket5G.isAlive()) {
							ssocket5G.closeSocket();
						}

	    				   }
					timer = null;
					ssocket5G   = null;
					
				} catch (Exception e) {
					e.printStackTrace();
				}   
	

    		}else{ 
				sendLiveFeedStopCmd();
				
				deviceTask.close();
				deviceTask = null;
			}  	

            mService.setAlarmOnOff(false);
    		break;
    	// trace data
    	case 1:
			watchdog_cnt = 0;			
    		String str = (String) msg.obj;
            // Empty messages are dropped. Unlike the 4G handler there is no length limit.
            if((str.length()==0)){
                break;
            }



	    	Log.d("SpectrumControl", "~~! @#@# SIMSOCK_DATA");
			this.tra=null;
			this.tra = this.traJsonparser.parsing(str);
	    	
	    	// too many parsing errors: drop the connection and request the setup again
	    	if(m_nParsingErrorCnt>30) {
				m_nParsingErrorCnt = 0;			
				if(ssocket5G!= null){
					ssocket5G.setConnected(false);
					ssocket5G.closeSocket();
					ssocket5G = null;
				}
				if(m_sockserver5G!= null){
					m_sockserver5G.setConnected(false);
					m_sockserver5G.closeSocket();
					m_sockserver5G = null;		
				}
				try{
					Thread.sleep(100);
					}catch(Exception err){
						Log.d("SpectrumControl",err.getMessage());
					}
				request_SpectrumSetup();
				
			}			

			if(tra ==null){
				Log.e("SpectrumControl", "~~! Parsing ERROR");
				m_nParsingErrorCnt++;
				break;
			}
	    	// Any parse that succeeds clears the counter, so only an unbroken run of failures
	    	// leads to a reconnect.
	    	m_nParsingErrorCnt=0;
			try{
				tra.setMasuremode(mMeasureMode);

					tra.setMasureBW((long)mMeasureBW);

				tra.setSpan(Long.valueOf(mSpan));
				tra.setmRBW(Float.parseFloat(mRBW));

				// The current sweep mode is reapplied on every trace, not only when the RBW is
				// wide.
				updateSweepModeAuto(mSweepMode);

				tra.setmMaxTraceData((float) tra.getMaxT(mTrackingPos));
				tra.setmMinTraceData((float) tra.getMinT());

					// A bad center frequency is only logged here, and the trace is still queued
					// without a center or peak frequency.
					try{
						tra.setCenterFreq(Long.parseLong(mCenterFreq));
						long frequency = getFreqtolong( tra.getmMaxTraceDataIndex());
						tra.setFrequency(frequency);
					}catch(NumberFormatException e){
						Log.e("SpectrumControl","#NFE Err "+ e.toString());
					}

				mHold=  tra.getHold() ;

				if(mHold!=null) {
					if (mHold.equals("1")) {
						isSetHold = true;
						isHold = true;
						mService.setSpectrumHold(true);
						tv_spectrumhold.setVisibility(View.VISIBLE);
					} else {
						isSetHold = false;
						isHold = false;
						mService.setSpectrumHold(false);
						tv_spectrumhold.setVisibility(View.GONE);

					}
				}

				// TDD gated sweep
				String gatedSweepMode = tra.getGatedSweepMode();
				// When the trace has no gated sweep field, mGatedSweepMode and the switch icon
				// keep their previous values.
				if(gatedSweepMode != null)
				{
					Log.d("SpectrumControl","GatedSweep Mode = "+gatedSweepMode);
					if(gatedSweepMode.equals("Off")){
						mTDD_isGatedSweepOn = false;
						rl_tdd_gatedsweep_status.setVisibility(View.GONE);
						iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
						mGatedSweepMode = "MeasureZero";
						Log.d("SpectrumControl", "gated sweep off = " + gatedSweepMode);
					}else{
						// The gated sweep is on only for "MeasureSweep". Every other value shows
						// it as off with mode "MeasureZero".
						String gatedsweepmode = tra.getselectModeGatedSweep();
						if(gatedsweepmode.equals("MeasureSweep")){
							mTDD_isGatedSweepOn = true;
							rl_tdd_gatedsweep_status.setVisibility(View.VISIBLE);
							iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_on);
							mGatedSweepMode = "MeasureSweep";
						}else{
							mTDD_isGatedSweepOn = false;
							rl_tdd_gatedsweep_status.setVisibility(View.GONE);
							iv_tdd_switch.setImageResource(R.drawable.map_spectrum_control_tdd_switch_off);
							mGatedSweepMode = "MeasureZero";
							Log.d("SpectrumControl", "gated sweep off = " + gatedSweepMode);
						}
					}
				}else{
					Log.d("SpectrumControl", "GatedSweep Mode is null");
					mTDD_isGatedSweepOn = false;
					rl_tdd_gatedsweep_status.setVisibility(View.GONE);
				}

					Log.d("SpectrumControl", "trace5g_handler trace queue size  = " + q_TraceDataQ.size()+" / "+tra);

					if(q_TraceDataQ.size()!=0){
						if(q_TraceDataQ.size()>9) {	// keep at most 10 traces
							q_TraceDataQ.poll();}
							}

					q_TraceDataQ.add(tra);


				tracedata_forMarker=tra;
	    	}catch(Exception e){
	    		tra=null;
	    		Log.e("SpectrumControl", "#Err "+e.toString());
	    	}
			break;
		// spectrum setup data
		case 3:
    		Log.i("SpectrumControl", "~~! ssocket SIMSOCK_DATA_SPEC");
    	    String spec_str = (String) msg.obj;
    	    Log.d("SpectrumControl", "data length = "+spec_str.length());
    	    Log.i("SpectrumControl", spec_str);
            SpectrumParser parser = new SpectrumParser();
            // The setup is applied to the chart only for target type "CA4G". The min/max reset
            // still runs for every target.
            if (mTargetType.equals("CA4G")) {
                updateChart(parser.parsing(spec_str));
            }
                if(!isHold) {
                    try {
                        if (mMin_graph)
                            mService.setMin_reset();
                        if (mMax_graph)
                            mService.setMax_reset();
                    }catch (Exception e) {
                    }
                }

            try {
                if(DeviceConnectProgressDialog.isShowing())
                    DeviceConnectProgressDialog.dismiss();
            } catch (Exception e) {
            }
        	break;
		// USB-TMC data
		case 6:
			Log.d("SpectrumControl", "tmc data length = " + ((String) msg.obj).length());
			break;
    	}
    }
}
