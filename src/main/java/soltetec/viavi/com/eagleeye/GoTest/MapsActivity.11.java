package soltetec.viavi.com.eagleeye.GoTest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketClient5G;
import soltetec.viavi.com.eagleeye.Connect.socket.SocketServerService;
import soltetec.viavi.com.eagleeye.Connect.usbtmc.DeviceTask;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.Utils.SoundEffect;

public class MapsActivity extends FragmentActivity implements LocationListener,
															  GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Message code posted to mHandler_deviceCheckProgressDialog when the connect dialog times out.
	 */
	public static int TIME_OUT = 1001;

	final Context mContext = this;

	MockLocationProvider mock;

	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;

	boolean isConnected;
	private boolean isHold = false;

	ImageView iv_gatedsweep;
	private ImageView iv_bottomInfo_freq;

	SoundEffect mSound;
	private int mGPSSource;
	Trace tra;
	Handler mHandler_showConlost, mHandler_deviceCheckProgressDialog;

	private DeviceTask deviceTask;
	ArrayBlockingQueue<Trace> q_TraceDataQ, q_TraceDataQ_forAVG;
	private Timer timer;
	private ProgressDialog DeviceConnectProgressDialog;
	private AlertDialog USBDeviceConnectLostDialog;
	private ChartService_spectrum mService;

	private String mCenterFreq, mSpan, mRBW, mVBW, mHold, mTAGSSyncStatus;
	private int mMeasureMode;
	private String m_strLanguage;
	private String mTargetType, mConType;
	private boolean m_GPSLockStatus;
	private ImageView iv_control_start;
	private Location mPreLocation_forBearing = null;

	TraceJSONParser traJsonparser;
	private boolean mAlarmOnOff_map, m_bGatedSweep, m_bTAGSMode;

	private SocketServerService m_sockserver5g;
	private SocketClient5G ssocket5G;

	private boolean callSpecCtrl = false;
	private boolean	isFullSpec;
	private boolean isRunning;
	TextView tv_spectrumhold,tv_map_spectrumhold;

	private float mMeasureBW;

	private int watchdog_cnt = 0;
	private SocketClient ssocket;
	private TextView tv_mapview_gtsweep_Icon;
	private String mGatedSweepMode;
	private float mMaxTData = 0f;
	private int retryCnt;
	private int m_nTrackingPos = 0;

	private int m_nParsingErrorCnt = 0;

	private final ChartHandler chartHandler;

	/**
	 * Message codes: 0 connected, 2 disconnected, 1 trace text in obj, 5 battery text, 6 sync
	 * text.
	 */
	private void trace5G_handleMessage(Message msg) {
		switch (msg.what) {

			case 0:
				if (mConType.equals("wifi")) {
					Log.d("MapsActivity","~~! @#@# trace5G socket server SIMSOCK_CONNECTED");
					// The old timer is cancelled first so a reconnect never leaves two timers
					// posting to chartHandler.
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							// Each tick also drives a chart redraw. watchdog_cnt is reset only
							// when a trace message arrives.
							chartHandler.sendMessage(chartHandler.obtainMessage());
							// no data for about 30 s closes the sockets
							watchdog_cnt++;
							if (watchdog_cnt > 300) {
								try {
									// Cancelling from inside the task stops all later ticks, so
									// the sockets are closed once.
									timer.cancel();
									if (ssocket5G != null && ssocket5G.isAlive()) {
										ssocket5G.closeSocket();
										ssocket5G = null;
									}
									if (m_sockserver5g != null) {
										Log.d("MapsActivity","ssocket5g m_sockserver5g crash : "+ m_sockserver5g);
										m_sockserver5g.closeSocket();
										m_sockserver5g = null;
									}
									Thread.sleep(300);
									Log.d("MapsActivity", "socket5G retryCnt >>> " + retryCnt);
									// The lost dialog is shown only once retryCnt is 0 or less,
									// and retryCnt is then re-armed at 3. Above 0, message 1 goes
									// to mHandler_showConlost instead.
									if (retryCnt > 0) {
										Log.d("MapsActivity", "connection lost #3" + retryCnt);
										mHandler_showConlost.sendEmptyMessage(1);
									} else {
										showConnectionLostDialog();
										retryCnt = 3;
									}
								} catch (Exception e) {
									Log.e("MapsActivity","SIMSOCK_CONNECTED Exception");
									e.printStackTrace();
								}
							}
						}
					}, 10, 100);
				} else {
					Log.d("MapsActivity","~~! @#@# trace5G usbtmc SIMSOCK_CONNECTED");

					try {
						if (DeviceConnectProgressDialog.isShowing())
							DeviceConnectProgressDialog.dismiss();
					} catch (Exception e) {
					}
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					timer = new Timer();
					// The USB path redraws every 80 ms and has no watchdog.
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							chartHandler.sendMessage(chartHandler.obtainMessage());
						}
					}, 30, 80);
				}
				iv_bottomInfo_freq.setImageResource(R.drawable.map_bottominfo_spectrum_active);
				isConnected = true;
				// Every successful connection restores the full retry count.
				retryCnt = 3;
				mSound.setAlarmEnable(mAlarmOnOff_map);
				mService.setAlarmOnOff(mAlarmOnOff_map);
				break;


			case 2:
				Log.i("MapsActivity","~~! socket server DISCONNECTED");
				try {
					if (DeviceConnectProgressDialog.isShowing()) {
						DeviceConnectProgressDialog.dismiss();
					}
				} catch (Exception e){
					Log.e("MapsActivity","progress dialog exception - " + e.getMessage());
				}
				iv_bottomInfo_freq.setImageResource(R.drawable.map_bottominfo_freq_inactive);
				isConnected = false;

				if (mConType.equals("wifi")) {
					try {
						if (timer != null) {
							timer.cancel();
						}

						if (ssocket != null && ssocket != null && ssocket.isAlive()) {
							ssocket.closeSocket();
						}
						timer = null;
						ssocket = null;
					} catch (Exception e){
						Log.e("MapsActivity","SIMSOCK_DISCONNECTED Exception");
                        Log.e("MapsActivity",e.toString());
					}
				} else {
					// Order matters: mark the device disconnected, send the live-feed stop while
					// the device is still open, and only then close it.
					deviceTask.setConnected(false);
                    try {
                        Thread.sleep(300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sendLiveFeedStopCmd();
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
					deviceTask.close();
				}
				mService.setAlarmOnOff(false);
				break;


			case 1:
				try {
					watchdog_cnt = 0;
					String strValue = (String) msg.obj;
					// Cleared first so a failed parse leaves null here, not the previous trace.
					tra = null;
					tra = traJsonparser.parsing(strValue);

					// too many parse failures in a row: reconnect and set up the spectrum again
					if(m_nParsingErrorCnt > 30) {
						m_nParsingErrorCnt = 0;
						if (mConType.equals("wifi")) {
							if(ssocket5G != null) {
								ssocket5G.setConnected(false);
								ssocket5G.closeSocket();
								ssocket5G = null;
							}
							if(m_sockserver5g != null) {
								m_sockserver5g.setConnected(false);
								m_sockserver5g.closeSocket();
								m_sockserver5g = null;
							}
						} else {
							if (deviceTask != null)
								deviceTask.close();
						}
						try {
							Thread.sleep(100);
						} catch(Exception exp) {
							Log.d("MapsActivity", exp.getMessage());
						}
						request_SpectrumSetup();
					}

					if (tra == null) {
						m_nParsingErrorCnt++;
						Log.e("MapsActivity","~~! trace5G Parsing ERROR - " + m_nParsingErrorCnt);
					} else {
						// Any good parse resets the failure count.
						m_nParsingErrorCnt = 0;
						try {
							tra.setMasuremode(mMeasureMode);
							tra.setMasureBW((long) mMeasureBW);
							// A non-numeric mSpan, mRBW, mVBW or mCenterFreq throws here, and the
							// remaining setters are skipped, but the trace is still queued by the
							// block below.
							tra.setSpan(Long.valueOf(mSpan));
							tra.setmRBW(Float.parseFloat(mRBW));
							tra.setmVBW(Float.parseFloat(mVBW));
							tra.setmMaxTraceData((float) tra.getMaxT(m_nTrackingPos));
							tra.setmMinTraceData((float) tra.getMinT());
							tra.setCenterFreq(Long.valueOf(mCenterFreq));
							long tFreq = getFreq(tra.getmMaxTraceDataIndex());
							tra.setFrequency(tFreq);
							mHold = tra.getHold();
							// A null hold leaves the hold state and labels as they were. Any value
							// other than "1" releases hold.
							if (mHold != null) {
								if (mHold.equals("1")) {
									isHold = true;
									mService.setHold(true);
									if (isFullSpec) {
										tv_map_spectrumhold.setVisibility(View.VISIBLE);
										tv_spectrumhold.setVisibility(View.GONE);
									} else {
										tv_spectrumhold.setVisibility(View.VISIBLE);
										tv_map_spectrumhold.setVisibility(View.GONE);
									}
									// isRunning is cleared here, so entering hold shows the toast
									// only once.
									if(isRunning){
										iv_control_start.setImageResource(R.drawable.btn_map_control_start);
										Toast.makeText(mContext, R.string.specCtl_enter_title,Toast.LENGTH_SHORT).show();
										isRunning = false;
									}
								} else {
									isHold = false;
									mService.setHold(false);
									if (isFullSpec) {
										tv_map_spectrumhold.setVisibility(View.GONE);
									} else {
										tv_spectrumhold.setVisibility(View.GONE);
									}
								}
							}
							mMaxTData = tra.getmMaxTraceData();
							String strGatedSweepMode = tra.getGatedSweepMode();
							// A null mode keeps the previous gated sweep display and flag.
							if (strGatedSweepMode != null) {
								// "0" means gated sweep is on
								if (strGatedSweepMode.equals("Off"))
									mGatedSweepMode = "1";
								else
									mGatedSweepMode = "0";

								if (mGatedSweepMode.equals("0")) {
									iv_gatedsweep.setVisibility(View.VISIBLE);
									tv_mapview_gtsweep_Icon.setVisibility(View.VISIBLE);
									m_bGatedSweep = true;
								} else {
									iv_gatedsweep.setVisibility(View.INVISIBLE);
									tv_mapview_gtsweep_Icon.setVisibility(View.INVISIBLE);
									m_bGatedSweep = false;
								}
							}
							if (m_bTAGSMode) {
								mTAGSSyncStatus = tra.getSyncStatus();
								Log.d("MapsActivity", "update TAGS sync(trace5G_handleMessage) = " + mTAGSSyncStatus);
							}
						} catch (Exception e) {
							Log.e("MapsActivity", "#Err1 " + e.toString());
						}
						try {
							if(mGPSSource == EagleeyeUtils.GPS_INSTRUMENT) {
                                try {
                                    // position comes from the instrument's GPS
                                    Log.d("MapsActivity", "tra latitude = " + tra.getLatDeg());
                                    Log.d("MapsActivity", "tra latitude = " + tra.getLatitude());
                                    // The string "null" marks an instrument without a fix, so lock
                                    // status is cleared and the trace keeps its parsed position.
                                    if (!tra.getLatDeg().equals("null")) {
                                        tra.setLatitude(EagleeyeUtils.ConvertDMSToDegree_5G(tra.getLatDeg(), tra.getLatMin(), tra.getLatSec(), tra.getNS()));
                                        tra.setLongitude(EagleeyeUtils.ConvertDMSToDegree_5G(tra.getLonDeg(), tra.getLonMin(), tra.getLonSec(), tra.getEW()));
                                        double tmp_lat = tra.getLatitude();
                                        double tmp_lng = tra.getLongitude();
                                        // The position is rounded to 7 decimal places through
                                        // text, e.g. 37.12345678 becomes 37.1234568.
                                        String lat = String.format("%.7f", tmp_lat);
                                        String lng = String.format("%.7f", tmp_lng);
                                        tra.setLatLng(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
                                        Log.d("MapsActivity", "5G Geo Location = " + lat + " / " + lng + " / " + m_strLanguage);
                                        // For "zh" the rounded position is converted with wgs2gcj
                                        // before it is stored and pushed to the mock provider.
                                        if (m_strLanguage.equals("zh")) {
                                            double[] tmp = EagleeyeUtils.wgs2gcj(tra.getLatLng().latitude, tra.getLatLng().longitude);
                                            try {
                                                tra.setLatitude(tmp[0]);
                                                tra.setLongitude(tmp[1]);
                                                tra.setLatLng(new LatLng(tra.getLatitude(), tra.getLongitude()));
                                                mock.pushLocation(tmp[0], tmp[1]);
                                            } catch (Exception err) {
                                                Log.d("MapsActivity", "from Instrument err= " + err.getMessage());
                                            }
                                        } else {
                                            Log.d("MapsActivity", "mock push location = " + tra.getLatitude() + " / " + tra.getLongitude());
                                            try {
                                                mock.pushLocation(tra.getLatitude(), tra.getLongitude());
                                            } catch (SecurityException se) {
                                                Log.d("MapsActivity", "[MOCK] push error");
                                                Log.e("MapsActivity", se.getMessage());
                                            }
                                        }
                                        m_GPSLockStatus = true;
                                    } else {
                                        m_GPSLockStatus = false;
                                    }
                                } catch(Exception ee) {
                                    Log.e("MapsActivity", ""+ee.toString());
                                }
							} else
								m_GPSLockStatus = false;
							
							Log.d("MapsActivity","m_GPSLockStatus = " + m_GPSLockStatus + " / " + mGPSSource);
							// Only one element is trimmed per trace, so the queue stays at 10 at
							// most after the add: size 10, poll to 9, add back to 10.
							if (q_TraceDataQ.size() != 0) {
								if (q_TraceDataQ.size() > 9) {
									q_TraceDataQ.poll();
								}
							}

							// The averaging queue is capped the same way at 7 after the add.
							if (q_TraceDataQ_forAVG.size() != 0) {
								if (q_TraceDataQ_forAVG.size() > 6) {
									q_TraceDataQ_forAVG.poll();
								}
							}

							// without instrument GPS the trace takes the last known phone location
							if(mGPSSource != EagleeyeUtils.GPS_INSTRUMENT) {
                                if (mPreLocation_forBearing != null) {
                                    try {
                                        tra.setLatitude(mPreLocation_forBearing.getLatitude());
                                        tra.setLongitude(mPreLocation_forBearing.getLongitude());
                                        tra.setLatLng(new LatLng(mPreLocation_forBearing.getLatitude(), mPreLocation_forBearing.getLongitude()));
                                    } catch (Exception e){
                                        e.getStackTrace();
                                    }
                                }
                            }
                            q_TraceDataQ.add(tra);

                            q_TraceDataQ_forAVG.add(tra);
						} catch (Exception e) {
							tra = null;
							Log.e("MapsActivity", "#Err2 " + e.toString());
						}
					}
				} catch (ClassCastException e) {
					Log.e("MapsActivity", e.toString());
				}
				break;
			case 5:
				String status5g = (String) msg.obj;
				Log.d("MapsActivity","~~! @#@# trace5G socket server battery = " + status5g);
				try {
					MapsActivity.this.updateBatteryStatus(status5g);
				} catch (Exception e) {
					e.getMessage();
				}
				break;

			case 6:
				String strSyncStatus = (String) msg.obj;
				try {
					updateSyncStatus(strSyncStatus);
				} catch (Exception e) {
					e.getMessage();
				}
				break;
		}
	}

	public void showConnectionLostDialog() {
		Log.d("MapsActivity", "# showConnectionLostDialog");
		// While spectrum control is open or the connect dialog is up, this returns early and
		// isConnected is left unchanged.
		if (callSpecCtrl){
			Log.d("MapsActivity", "# showConnectionLostDialog return > callSpecCtrl");
			return;
		}
		try {
			if (DeviceConnectProgressDialog != null && DeviceConnectProgressDialog.isShowing()) {
				Log.d("MapsActivity", "# showConnectionLostDialog return > DeviceConnectProgressDialog isShowing");
				return;
			}
		} catch (Exception e){
			e.getStackTrace();
		}

		isConnected = false;
		mSound.PlaySound(1, 5);

		// The handler gets 0 for wifi and 2 for any other connection type.
		if (mConType.equals("wifi")) {
			mHandler_showConlost.sendEmptyMessage(0);
		} else {
			Log.d("MapsActivity", "connection lost #1>>> " + retryCnt);
			mHandler_showConlost.sendEmptyMessage(2);
		}
	}

	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();

		// Location updates are requested every 500 ms, and no faster.
		mLocationRequest = LocationRequest.create()
				.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
				.setInterval(500)
				.setFastestInterval(500);
	}

	private void request_SpectrumSetup() {
		Log.d("MapsActivity", "#~~! request_SpectrumSetup");
		try {
			if (DeviceConnectProgressDialog.isShowing()) {
				DeviceConnectProgressDialog.dismiss();
			}
		} catch (Exception e) {
			Log.e("MapsActivity",e.toString());
		}
		// The "null" title and text are never seen, because the content view is replaced next.
		DeviceConnectProgressDialog = ProgressDialog.show(this,"null", "null",true, true);
		DeviceConnectProgressDialog.setContentView(R.layout.progress_layout);
		DeviceConnectProgressDialog.setCancelable(true);

		// TIME_OUT reaches mHandler_deviceCheckProgressDialog 5 s later. This method does not
		// cancel it.
		mHandler_deviceCheckProgressDialog.sendEmptyMessageDelayed(TIME_OUT,5000);
		// Only CA5G and ONA over USB use the TMC request. Every other target uses the socket
		// request whatever the connection type.
		if (mTargetType.equals("CA5G") || mTargetType.equals("ONA")){
			if (mConType.equals("usb")) {
				if (USBDeviceConnectLostDialog != null && USBDeviceConnectLostDialog.isShowing())
					USBDeviceConnectLostDialog.dismiss();
				request_SpectrumData_tmc();
			} else {
				// over TCP, wait 100 ms before sending the command
				try {
					Thread.sleep(100);
				}catch (Exception ee){}
				request_SpectrumData();
			}
		} else {
			request_SpectrumData();
		}
	}
}
