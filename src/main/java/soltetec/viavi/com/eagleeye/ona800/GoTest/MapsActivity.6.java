package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.MapDownloader.OsmDownloaderActivity;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeImage;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.ona800.Maps.IMap;

public class MapsActivity extends FragmentActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private boolean mTabletScreenLock = false;
	private boolean mTabletScreenLockActive = false;
	private boolean mStatusRunning = false;
	private boolean mStatusMiniSpectrumFolded = false;
	private boolean mStatusMapTypeSatellite = false;
	private boolean mCellSiteShown = false;
	private boolean mStatusSpectroFull = false;
	private boolean mSpectrumNetShown = false;
	private int mGPSSource = EagleeyeUtils.GPS_TABLET;
	private int mGPSNotation = 0;
	private int mMapType = 0;
	private int mMainViewType = 1;
	private int mMainSpectroType = 0;

	// 1 = Android location, 2 = Google API location
	private int mGPSLocationSource = 1;
	private boolean mSkipGpsLockDebug = false;
	private boolean mInstrumentScreenLock = true;

	private String mCellSiteFile = "";
	private String mSpectrumNetFile = "";
	private final Context mContext = this;
	private Location mPreLocation_forBearing = null;
	private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<>();
	private final MapsInstrument mInstrument = new MapsInstrument(
			new MapsInstrument.Host() {
				@Override
				public boolean isNetwork() {
					// The instrument counts as networked only when the connection type is exactly
					// "wifi".
					return mInstrumentConnectionType.equals("wifi");
				}
			}
	);

	private SoundEffect mSound;
	private RelativeLayout rl_map_rootview;
	private RelativeLayout rl_spectrumnet_colorcode;
	private FloatingActionsMenu fab_menu;
	private FloatingActionButton fab4_cellsite;

	private FloatingActionButton fab7_maptype;
	private FloatingActionButton fab8_offlinemap;
	private FloatingActionButton fab9_screenlock;

	private ImageView iv_minispectro_full;
	private ImageView iv_minispec_full;
	private ImageView iv_minispec_fold;
	private ImageView iv_minispec_setting;

	private EditText et_color_poor;
	private EditText et_color_excellent;
	private EditText et_spectrumnet_color_poor;
	private EditText et_spectrumnet_color_excellent;

	private TextView tv_bottomInfo_gps2;

	private MapsFPS mMapsFps;
	private IMap mMap;

	private final Handler mHandler_loadeNB = new ActivityHandler<>(this, DISPATCH_LOAD_ENB);

	private final Handler mHandler_hideeNB = new ActivityHandler<>(this, DISPATCH_HIDE_ENB);

	private final Handler mHandler_showSpectrumNet = new ActivityHandler<>(this, DISPATCH_SHOW_SPECTRUM_NET);

	private final Handler mHandler_hideSpectrumNet = new ActivityHandler<>(this, DISPATCH_HIDE_SPECTRUM_NET);

	private void wireMiniSpectrumControls() {
		iv_minispec_fold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMainFold();
			}
		});

		// Toggles the full-screen spectrum view
		iv_minispec_full.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Full spectrogram mode is left first, so the spectrum view change below starts
				// from the normal layout.
				if (mStatusSpectroFull) {
					changeMainSpectroFull(false);
					changeMainViewSpectro();
				}
				Log.d("eagleeye.ona800.GoTest.MapsActivity", "minispec full pressed, main view = " + mMainViewType + ", spectro view = " + mMainSpectroType);
				if (mMainViewType == 1) {
					iv_minispectro_full.setImageResource(R.drawable.map_mini_spectrum_fullscreen_spectrogram_up);
				}
				iv_minispec_full.setImageResource(mMainViewType == 1 ?
						R.drawable.map_mini_spectrum_fullscreen_down : R.drawable.map_mini_spectrum_fullscreen_up);
				changeMainViewSpectrum();
			}
		});

		// Toggles the full-screen spectrogram view
		iv_minispectro_full.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("eagleeye.ona800.GoTest.MapsActivity", "minispectro full pressed, spectro view = " + mMainSpectroType + ", main view = " + mMainViewType + ", spectro full = " + mStatusSpectroFull);
				if (mMainViewType == 0) {
					changeMainViewSpectrum();
				}
				// Full spectrogram mode is only entered when it is off and the spectro type is 0.
				// Every other press turns it off.
				changeMainSpectroFull(!mStatusSpectroFull && mMainSpectroType == 0);
				changeMainViewSpectro();
				if (mMainSpectroType == 1 && mMainViewType == 1) {
					iv_minispec_full.setImageResource(R.drawable.map_mini_spectrum_fullscreen_up);
				}
				iv_minispectro_full.setImageResource(mMainSpectroType == 1 ?
						R.drawable.map_mini_spectrum_fullscreen_spectrogram_down : R.drawable.map_mini_spectrum_fullscreen_spectrogram_up);
			}
		});

		iv_minispec_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spectrum control opens directly only when nothing is running and no markers are
				// placed. Otherwise the user must confirm first.
				if (!mStatusRunning && mMarkerArray.isEmpty()) {
					openSpectrumControl();
				} else {
					new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
							.setTitle(R.string.specCtl_enter_title)
							.setMessage(R.string.specCtl_enter_msg)
							.setPositiveButton(R.string.mapsactivity_dialog_isstop_stop, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									mSound.PlaySound(1, 6);
									openSpectrumControl();
								}
							})
							.setNegativeButton(R.string.mapsactivity_dialog_isstop_cancel, null).show();
				}
			}
		});
	}

	private void wireColourThresholdInputs() {
		// Shared by all four colour fields: leaving a field hides its keyboard.
		View.OnFocusChangeListener colorcodeFocusListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideSoftKeyboard(v);
				}
			}
		};
		View.OnKeyListener colorcodeKeyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false leaves the Enter key unconsumed, so the field still gets its
				// normal key handling after the colour code is updated.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					hideSoftKeyboard(v);
					updateColorCode();
					return false;
				}
				return false;
			}
		};
		et_color_poor.setOnKeyListener(colorcodeKeyListener);
		et_color_excellent.setOnKeyListener(colorcodeKeyListener);
		et_color_poor.setOnFocusChangeListener(colorcodeFocusListener);
		et_color_excellent.setOnFocusChangeListener(colorcodeFocusListener);

		// Spectrum Net color code overlay
		View.OnKeyListener spectrumnetColorcodeKeyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					hideSoftKeyboard(v);
					updateSpectrumNetColorCode();
					return false;
				}
				return false;
			}
		};
		et_spectrumnet_color_poor.setOnKeyListener(spectrumnetColorcodeKeyListener);
		et_spectrumnet_color_excellent.setOnKeyListener(spectrumnetColorcodeKeyListener);
		et_spectrumnet_color_poor.setOnFocusChangeListener(colorcodeFocusListener);
		et_spectrumnet_color_excellent.setOnFocusChangeListener(colorcodeFocusListener);
	}

	private void wireFabMenu() {
		fab_menu = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
		final FloatingActionButton fab1_mylocation = (FloatingActionButton) findViewById(R.id.fab1_mylocation);
		final FloatingActionButton fab2_zoomin = (FloatingActionButton) findViewById(R.id.fab2_zoomin);
		final FloatingActionButton fab3_zoomout = (FloatingActionButton) findViewById(R.id.fab3_zoomout);
		final FloatingActionButton fab5_sc = (FloatingActionButton) findViewById(R.id.fab5_sc);
		final FloatingActionButton fab6_volume = (FloatingActionButton) findViewById(R.id.fab6_volume);
		fab7_maptype = (FloatingActionButton) findViewById(R.id.fab7_maptype);
		fab8_offlinemap = (FloatingActionButton) findViewById(R.id.fab8_offlinemap);
		fab9_screenlock = (FloatingActionButton) findViewById(R.id.fab9_screenlock);
		fab4_cellsite = (FloatingActionButton) findViewById(R.id.fab4_cellsite);

		fab9_screenlock.setColorNormalResId(R.color.white_menu);
		fab9_screenlock.setColorPressedResId(R.color.white_menu_pressed);
		fab9_screenlock.setVisibility(View.VISIBLE);


		fab1_mylocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkGPSenabled()) {
					Toast.makeText(MapsActivity.this, R.string.gpsdisabled, Toast.LENGTH_LONG).show();
				} else {
					// Until the first fix arrives, pressing the button only logs and leaves the
					// map where it is.
					if (mPreLocation_forBearing == null) {
						Log.d("eagleeye.ona800.GoTest.MapsActivity", "my location = no fix yet");
					} else {
						final LatLng location = new LatLng(mPreLocation_forBearing.getLatitude(), mPreLocation_forBearing.getLongitude());
						Log.d("eagleeye.ona800.GoTest.MapsActivity", "my location, lat = " + location.latitude + ", lon = " + location.longitude);
						try {
							mMap.setMyLocation(location, 90f);
							mMap.animateCameraWithZoom(location, 16f);
						} catch (Exception ex) {
							Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not centre on my location", ex);
						}
					}
				}
			}
		});

		fab2_zoomin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.animateCamera(1);
				// The zoom level is truncated to an int, so 20.7 is treated as 20.
				int mapZoomIn = (int) mMap.getZoomLevel();
				Log.d("eagleeye.ona800.GoTest.MapsActivity", "zoom in level = " + mapZoomIn);
				updateZoomButtons(fab2_zoomin, fab3_zoomout, mapZoomIn < 3, mapZoomIn >= 21);
			}
		});

		fab3_zoomout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.animateCamera(2);
				int mapZoomOut = (int) mMap.getZoomLevel();
				Log.d("eagleeye.ona800.GoTest.MapsActivity", "zoom out level = " + mapZoomOut);
				// The limits here differ from the zoom-in handler: <= 3 rather than < 3, and > 21
				// rather than >= 21.
				updateZoomButtons(fab2_zoomin, fab3_zoomout, mapZoomOut <= 3, mapZoomOut > 21);
			}
		});

		fab5_sc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The root view fades to 40% over 150 ms as shutter feedback. The sound plays at
				// the start and the screenshot is taken when the fade ends.
				AlphaAnimation animation = new AlphaAnimation(1.0f, 0.4f);
				animation.setDuration(150);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						mSound.PlaySound(0, 4);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Log.d("eagleeye.ona800.GoTest.MapsActivity", "screenshot, folded = " + mStatusMiniSpectrumFolded + ", spectro full = " + mStatusSpectroFull);
						// In full spectrogram mode the snapshot uses the full-screen spectrogram
						// and view type 0 instead of the current main view type.
						if (mStatusSpectroFull) {
							mMap.snapshot(EagleeyeImage.captureScreen(rl_map_rootview),
									getCurrentSpectroFull(), 0, mStatusMiniSpectrumFolded, false, true);
						} else {
							mMap.snapshot(EagleeyeImage.captureScreen(rl_map_rootview),
									getCurrentSpectro(), mMainViewType, mStatusMiniSpectrumFolded, false, false);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

				});
				rl_map_rootview.startAnimation(animation);
			}
		});

		fab6_volume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// ADJUST_SAME with FLAG_SHOW_UI only opens the system volume panel and leaves the
				// level unchanged.
				audio.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
			}
		});

		fab7_maptype.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mStatusMapTypeSatellite = !mStatusMapTypeSatellite;
				paintFab(fab7_maptype, mStatusMapTypeSatellite, R.drawable.map_map_control_floating_satellite_down, R.drawable.map_map_control_floating_satellite_up);
				// 2 = satellite, 1 = normal
				mMap.setMapType(mStatusMapTypeSatellite ? 2 : 1);
			}
		});

		fab8_offlinemap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MapsActivity.this, OsmDownloaderActivity.class);
				startActivity(intent);
			}
		});

		fab4_cellsite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each overlay toggles only if its file has been loaded, so with both loaded they
				// flip together, and with one loaded the other stays as it is.
				final boolean hasCellSite = !mCellSiteFile.isEmpty();
				final boolean hasSpectrumNetCsv = !mSpectrumNetFile.isEmpty();
				if (hasCellSite || hasSpectrumNetCsv) {
					if (hasCellSite) {
						mCellSiteShown = !mCellSiteShown;
						(mCellSiteShown ? mHandler_loadeNB : mHandler_hideeNB).sendEmptyMessage(0);
					}
					if (hasSpectrumNetCsv) {
						mSpectrumNetShown = !mSpectrumNetShown;
						rl_spectrumnet_colorcode.setVisibility(mSpectrumNetShown ? View.VISIBLE : View.GONE);
						(mSpectrumNetShown ? mHandler_showSpectrumNet : mHandler_hideSpectrumNet).sendEmptyMessage(0);
					}
					// The button shows as pressed while at least one overlay is visible.
					setCellSiteFabPressed(mCellSiteShown || mSpectrumNetShown);
					Log.d("eagleeye.ona800.GoTest.MapsActivity", "overlays, cell sites = " + mCellSiteShown + ", spectrumnet = " + mSpectrumNetShown);
				} else {
					Toast.makeText(MapsActivity.this, R.string.mapsactivity_toast_cellsite_notloaded, Toast.LENGTH_LONG).show();
				}
			}
		});

		fab9_screenlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts as locked, so the first press sends the unlock command to the instrument.
				mInstrumentScreenLock = !mInstrumentScreenLock;
				paintFab(fab9_screenlock, mInstrumentScreenLock, R.drawable.map_map_control_floating_unlock_down, R.drawable.map_map_control_floating_unlock_up);
				mInstrument.write(mInstrumentScreenLock ? "SYSTem:TOUCh:LOCK" : "SYSTem:TOUCh:UNLOck");
			}
		});
	}

	/**
	 * The two flags are exclusive in effect. When the first is true, only zoom out is disabled and
	 * zoom in is left as it was. When only the second is true, only zoom in is disabled. Both
	 * buttons are re-enabled only when neither flag is set.
	 */
	private static void updateZoomButtons(FloatingActionButton fab2_zoomin, FloatingActionButton fab3_zoomout, boolean mapZoomInGreaterThanMax, boolean mapZoomOutLessThanMin) {
		if (mapZoomInGreaterThanMax) {
			fab3_zoomout.setEnabled(false); // disable zoom out button at the lowest zoom levels
		} else if (mapZoomOutLessThanMin) {
			fab2_zoomin.setEnabled(false); // disable zoom in button at the highest zoom levels
		} else {
			fab2_zoomin.setEnabled(true); // enable zoom in button to Re-zoom in
			fab3_zoomout.setEnabled(true); // enable zoom out button to Re-zoom out
		}
	}

	/**
	 * Moves the location marker to a new fix and updates the bottom coordinate text. When the
	 * tablet screen lock is enabled, it also switches that lock on speed.
	 */
	private void gotoMyLocation(Location location) {
		if (mTabletScreenLock) {
			final float speed = location.getSpeed();
			// getSpeed is in metres per second, so above 5 m/s (18 km/h) counts as moving, and
			// exactly 5 counts as stopped.
			final boolean speedMoving = speed > 5.0f;
			Log.i("eagleeye.ona800.GoTest.MapsActivity", "screen lock speed = " + speed + ", moving = " + speedMoving);
			// mTabletScreenLockActive makes onScreenLock run once per change between moving and
			// stopped, not once for every fix.
			if (speedMoving && !mTabletScreenLockActive) {
				Log.i("eagleeye.ona800.GoTest.MapsActivity", "screen lock = on");
				onScreenLock(false);
				mTabletScreenLockActive = true;
			} else if (!speedMoving && mTabletScreenLockActive) {
				Log.i("eagleeye.ona800.GoTest.MapsActivity", "screen lock = off");
				onScreenLock(true);
				mTabletScreenLockActive = false;
			}
		}

		// A bearing needs two fixes, so the first fix is only stored and the marker is not moved
		// until the next one arrives.
		if (mPreLocation_forBearing == null) {
			Log.d("eagleeye.ona800.GoTest.MapsActivity", "first fix, no bearing yet, lat = " + location.getLatitude() + ", lon = " + location.getLongitude());
			mPreLocation_forBearing = location;
			return;
		}

		try {
			final LatLng myPosition = new LatLng(location.getLatitude(), location.getLongitude());
			float bearing;
			// With the Google API source the bearing is read from the previous fix itself, not
			// computed between the two fixes.
			if (mGPSLocationSource == 2) {
				bearing = mPreLocation_forBearing.getBearing();
			} else {
				// Location.bearingTo gives the direction from this fix back to the previous one,
				// in -180..180, so adding 180 turns it into the direction of travel in 0..360. For
				// example, a previous fix due south gives 180 + 180 = 360, which points north.
				bearing = 180f + location.bearingTo(mPreLocation_forBearing);
			}
			if (mMapsFps != null) {
				mMapsFps.setGpsInfo("lat = " + location.getLatitude()
						+ ", lon = " + location.getLongitude()
						+ ", bearing = " + bearing
						+ ", loc api = " + mGPSLocationSource
						+ ", gps source = " + mGPSSource
						+ (mGPSSource == EagleeyeUtils.GPS_TABLET ? "(T)" : "(I)") // tablet or instrument
						+ ", map type = " + mMapType
						+ ", skip gps lock debug = " + mSkipGpsLockDebug);
			}

			mMap.setMyLocation(myPosition, bearing);

			// Notation 0 shows decimal degrees to seven places. Any other value shows degrees,
			// minutes and seconds.
			tv_bottomInfo_gps2.setText(mGPSNotation == 0 ?
					(String.format("%.7f", location.getLatitude()) + "  " + String.format("%.7f", location.getLongitude()))
					: (Location.convert(location.getLatitude(), Location.FORMAT_SECONDS) + "  " + Location.convert(location.getLongitude(), Location.FORMAT_SECONDS)));

		} catch (Exception ex) {
			Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not point the location marker", ex);
		}

		// This runs even when drawing the marker throws, so the next bearing is always measured
		// from the latest fix.
		mPreLocation_forBearing = location;
	}
}
