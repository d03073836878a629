package soltetec.viavi.com.eagleeye.ona800.GoTest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.LatLng;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum;
import soltetec.viavi.com.eagleeye.ona800.Maps.IMap;

public class MapsActivity extends FragmentActivity implements
		LocationListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private final Context mContext = this;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());


	private IMap mMap;
	private MapsFPS mMapsFps;

	private LinearLayout mbottomInfoLayout;
	private RelativeLayout mbottomCurveLayout;
	private RelativeLayout rl_main_rssichart;
	private RelativeLayout rl_main_rssicontrol;
	private RelativeLayout rl_colorcode;

	private boolean mStatusMiniSpectrumFolded = false;
	private boolean mStatusFullSpec = false;
	private boolean mStatusRewindMode = false;
	private boolean mIsTagsMode = false;
	private boolean mStatusSpectroFull = false;


	private int mMapType = 0;
	private int mMeasureMode = 0;
	private int mMainViewType = 1; //0: Map, 1: Spectrum
	private int mMainSpectroType = 0; // 0: spectrogram, 1: map

	private int mMarker_activeNo = 0;
	private int mMarker_xPos = 0;
	private int mMarker_traceNo = 0;
	private int mTrackingPos = 250;

	private float mMeasureBW = 1.0f;
	private String mSpan = "20000";
	private String mMarker_freq = "";

	private Location mPreLocation_forBearing = null;

	private TextView tv_chartFrequency;
	private TextView tv_fullspec_info_marker;

	private ImageView iv_minispec_fold;

	private RelativeLayout rl_spectrumhold;

	private RelativeLayout rl_spec;

	private RelativeLayout rl_notibox;

	private RelativeLayout rl_map_mapview;
	private RelativeLayout rl_map_minispec_specview;
	private RelativeLayout rl_map_minispec_spectro_full;
	private RelativeLayout rl_map_minispec_spectro_border;
	private RelativeLayout rl_map_minispec_spectrogram;
	private RelativeLayout rl_map_minispec_colorbar;
	private RelativeLayout rl_chp_bar_parent;
	private RelativeLayout rl_chp_bar;
	private ChartService_spectrum mSpectrumChartService;
	private RelativeLayout rl_map_spectrumhold;
	private RelativeLayout rl_map_minispec_control;
	private RelativeLayout rl_map_minispec_tagssync;

	private Trace mTrace = new Trace();

	private FloatingActionsMenu fab_menu;


	/**
	 * Type 0 reads the current trace, 1 the chart's minimum data and 2 its maximum data. An
	 * unknown type, a bad index or unparsable text all return 0, which looks the same as a real 0
	 * dBm reading.
	 */
	private double getRssi(int index, int type) {
		double rssi = 0;

		switch (type) {
		case 0:
			try {
				rssi = Double.parseDouble(((String) mTrace.getTdata().get(index)).toString());
			} catch (Exception e) {
				Log.e("eagleeye.ona800.GoTest.MapsActivity", "no reading at marker x = " + index
						+ " on trace " + type, e);
			}
			break;
		case 1:
			try {
				rssi = mSpectrumChartService.getMinData()[index];
			} catch (Exception e) {
				Log.e("eagleeye.ona800.GoTest.MapsActivity", "no reading at marker x = " + index
						+ " on trace " + type, e);
			}
			break;
		case 2:
			try {
				rssi = mSpectrumChartService.getMaxData()[index];
			} catch (Exception e) {
				Log.e("eagleeye.ona800.GoTest.MapsActivity", "no reading at marker x = " + index
						+ " on trace " + type, e);
			}
			break;
		default:
			break;
		}

		return rssi;
	}

	private void changeMainViewSpectrum() {

		// The log shows the state before the toggle.
		Log.d("eagleeye.ona800.GoTest.MapsActivity", "main view = "
				+ (mMainViewType == 1 ? "full spectrum" : "full map")
				+ ", folded = " + mStatusMiniSpectrumFolded + ", rewind = "
				+ mStatusRewindMode);

		int sw1;
		// This toggles between the two layouts. Case 0 moves to type 1 with the map at full size
		// and the spectrum inset. Case 1 moves to type 0 with the spectrum full and the map inset.
		switch (mMainViewType) {
		case 0:
			mMainViewType = 1;
			mStatusFullSpec = false;
			RelativeLayout.LayoutParams minispec_specview_map = fullViewParams();
			rl_map_mapview.setLayoutParams(minispec_specview_map);
			rl_map_minispec_specview.setLayoutParams(smallViewParams(598, 345, 28, 16));
			rl_map_minispec_specview.setBackgroundColor(0);
			raise(rl_spec);
			raise(rl_map_minispec_specview);
			raise(rl_map_minispec_spectro_full);
			rl_map_minispec_spectro_full.setBackgroundColor(0);
			raise(rl_notibox);
			if (mStatusMiniSpectrumFolded) {
				rl_map_minispec_specview.setVisibility(View.GONE);
				rl_map_mapview.setVisibility(View.VISIBLE);
			}
			// While in rewind mode the tracking frequency label is left as it is.
			if (!mStatusRewindMode)
				refreshTrackingFreqLabel();

			updateFullSpecMarkerPanel();
			applyMeasureMode();

			sw1 = 0;

			mSpectrumChartService.setGridSize(sw1);
			mbottomCurveLayout.setLayoutParams(bottomStripParams(40));
			tv_chartFrequency.setVisibility(View.VISIBLE);
			mbottomInfoLayout.setVisibility(View.GONE);
			rl_chp_bar_parent
					.setLayoutParams(chpBarParams(48));

			rl_spectrumhold.setLayoutParams(holdLabelParams(false));

			fab_menu.expand();
			break;
		case 1:
			mMainViewType = 0;
			mStatusFullSpec = true;
			RelativeLayout.LayoutParams minispec_map_specview = fullViewParams();
			// The 48 px bottom margin keeps the full-size spectrum above the bottom strip.
			minispec_map_specview.bottomMargin = 48;
			rl_map_minispec_specview.setLayoutParams(minispec_map_specview);
			rl_map_minispec_specview.setBackgroundColor(Color.BLACK);
			RelativeLayout.LayoutParams minispec_specview_full = smallViewParams(574, 333, 44, 28);
			rl_map_mapview.setLayoutParams(minispec_specview_full);
			raise(rl_spec);
			raise(rl_map_mapview);
			raise(rl_notibox);
			raise(rl_map_minispec_spectro_full);
			rl_map_minispec_spectro_full.setBackgroundColor(0);
			if (mStatusMiniSpectrumFolded) {
				rl_map_minispec_specview.setVisibility(View.VISIBLE);
				rl_map_mapview.setVisibility(View.GONE);
			}

			tv_chartFrequency.setText(R.string.frequency);

			updateFullSpecMarkerPanelFullView();
			applyMeasureMode();

			sw1 = 1;
			mSpectrumChartService.setGridSize(sw1);
			mbottomCurveLayout.setLayoutParams(bottomStripParams(115));
			tv_chartFrequency.setVisibility(View.GONE);
			mbottomInfoLayout.setVisibility(View.VISIBLE);
			rl_chp_bar_parent
					.setLayoutParams(chpBarParams(100));

			rl_map_spectrumhold.setLayoutParams(holdLabelParams(true));
			raise(rl_map_spectrumhold);

			fab_menu.collapse();
			break;

		}
		// This must run after the switch, because setChpBarWidth picks its width from the new
		// mMainViewType. Re-centring comes last, so the camera uses the resized map view.
		setChpBarWidth();
		recentreMapOnLastFix();

	}

	private void changeMainViewSpectro() {
		Log.d("eagleeye.ona800.GoTest.MapsActivity", "spectro view = "
				+ (mMainSpectroType == 0 ? "full spectrogram" : "full map")
				+ ", folded = " + mStatusMiniSpectrumFolded + ", spectro full = "
				+ mStatusSpectroFull);

		// Folding is started here through changeMainFold, and its hiding step lands when the
		// animation ends, after this method has returned.
		switch (mMainSpectroType) {
		case 0:
			mMainSpectroType = 1;
			mStatusFullSpec = true;
			rl_map_minispec_spectrogram.setVisibility(View.GONE);
			if (!mStatusMiniSpectrumFolded) {
				changeMainFold();
			}

			rl_main_rssichart.setVisibility(View.GONE);
			rl_main_rssicontrol.setVisibility(View.GONE);
			rl_colorcode.setVisibility(View.GONE);
			Point screenResolution = EagleeyeUtils
					.getScreenResolution(MapsActivity.this);
			// Despite its name, pw holds the display height in pixels. It is passed to
			// spectroInset with each view's set of insets.
			int pw = mContext.getResources().getDisplayMetrics().heightPixels;
			Log.d("eagleeye.ona800.GoTest.MapsActivity", "screen = " + screenResolution.x + " x "
					+ screenResolution.y + ", panel height = " + pw);
			RelativeLayout.LayoutParams minispec_specview_map = new RelativeLayout.LayoutParams(
					screenResolution.x - 2,
					screenResolution.y - spectroInset(pw, 428, 430, 377, 332));
			minispec_specview_map.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			minispec_specview_map.leftMargin = 64;
			RelativeLayout.LayoutParams minispec_specview_full = new RelativeLayout.LayoutParams(
					screenResolution.x,
					screenResolution.y - spectroInset(pw, 516, 504, 452, 380));
			minispec_specview_full.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			minispec_specview_full.topMargin = 1;
			RelativeLayout.LayoutParams minispec_specview_spectro_full = new RelativeLayout.LayoutParams(
					screenResolution.x,
					screenResolution.y - spectroInset(pw, 516, 498, 450, 409));
			minispec_specview_spectro_full
					.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			RelativeLayout.LayoutParams minispec_specview_small = new RelativeLayout.LayoutParams(
					screenResolution.x,
					screenResolution.y
							- spectroInset(pw, 1114, 1094, 994, 814));
			minispec_specview_small.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			minispec_specview_small.bottomMargin = 48;
			rl_map_mapview.setLayoutParams(smallViewParams(572, 533, 45, 29));
			rl_map_minispec_spectro_border
					.setLayoutParams(minispec_specview_full);
			rl_map_minispec_spectro_border.setBackgroundColor(Color.BLACK);
			rl_map_minispec_spectro_full
					.setLayoutParams(minispec_specview_spectro_full);
			rl_map_minispec_colorbar.setLayoutParams(colorBarParams(64));
			rl_map_minispec_spectrogram.setLayoutParams(minispec_specview_map);
			rl_map_minispec_specview.setLayoutParams(minispec_specview_small);
			rl_map_minispec_specview.setBackgroundColor(Color.BLACK);
			rl_map_minispec_spectrogram.setVisibility(View.VISIBLE);
			raise(rl_map_minispec_spectrogram);
			rl_map_minispec_spectrogram.setBackgroundColor(0);
			raise(rl_map_minispec_spectro_full);
			rl_map_minispec_spectro_full.setBackgroundColor(0);
			raise(rl_spec);
			raise(rl_map_minispec_specview);
			raise(rl_map_mapview);
			raise(rl_notibox);

			rl_map_minispec_specview.setVisibility(View.VISIBLE);
			rl_map_minispec_spectro_full.setVisibility(View.VISIBLE);
			rl_map_mapview.setVisibility(View.GONE);
			// The bottom-strip and marker-panel changes are skipped when the spectrogram is
			// already full.
			if (!mStatusSpectroFull) {
				updateFullSpecMarkerPanelFullView();
				applyMeasureMode();

				int sw0 = 1;
				mSpectrumChartService.setGridSize(sw0);
				mbottomCurveLayout.setLayoutParams(bottomStripParams(115));
				tv_chartFrequency.setVisibility(View.GONE);
				mbottomInfoLayout.setVisibility(View.VISIBLE);
				rl_chp_bar_parent.setLayoutParams(chpBarParams(100));

				rl_map_spectrumhold.setLayoutParams(holdLabelParams(true));
				raise(rl_map_spectrumhold);
			}
			fab_menu.collapse();

			break;
		case 1:
			mMainSpectroType = 0;
			mStatusFullSpec = false;
			RelativeLayout.LayoutParams minispec_specview_massive_right = new RelativeLayout.LayoutParams(
					580,
					306);
			minispec_specview_massive_right
					.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rl_map_minispec_spectro_border
					.setLayoutParams(minispec_specview_massive_right);
			// The mini spectrum is unfolded again when leaving the full spectrogram. It was folded
			// on the way in.
			if (mStatusMiniSpectrumFolded) {
				changeMainFold();
			}

			rl_main_rssichart.setVisibility(View.VISIBLE);
			rl_main_rssicontrol.setVisibility(View.VISIBLE);
			rl_colorcode.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams minispec_specview_top = new RelativeLayout.LayoutParams(
					574,
					200);
			minispec_specview_top.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			minispec_specview_top.topMargin = 2;
			minispec_specview_top.leftMargin = 53;
			RelativeLayout.LayoutParams minispec_specview_small_bottom = new RelativeLayout.LayoutParams(
					574,
					206);
			minispec_specview_small_bottom
					.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			minispec_specview_small_bottom.topMargin = 374;
			Point screenResolution2 = EagleeyeUtils
					.getScreenResolution(MapsActivity.this);
			// The margin is tied to the screen width. For example, a 1280 px wide screen gives
			// 1280 − 603 = 677.
			minispec_specview_small_bottom.leftMargin = screenResolution2.x
					- 603;
			int sw;
			RelativeLayout.LayoutParams minispec_specview_full2 = fullViewParams();
			rl_map_mapview.setLayoutParams(minispec_specview_full2);

			rl_map_minispec_spectro_border.setBackgroundColor(Color.BLACK);
			rl_map_minispec_spectro_full
					.setLayoutParams(minispec_specview_small_bottom);
			rl_map_minispec_colorbar.setLayoutParams(colorBarParams(53));
			RelativeLayout.LayoutParams minispec_specview_map2 = smallViewParams(598, 345, 28, 16);
			rl_map_minispec_specview.setLayoutParams(minispec_specview_map2);
			rl_map_minispec_specview.setBackgroundColor(0);
			rl_map_minispec_spectrogram
					.setLayoutParams(minispec_specview_top);
			rl_map_minispec_spectrogram.setBackgroundColor(Color.BLACK);
			raise(rl_notibox);
			raise(rl_spec);
			raise(rl_map_minispec_specview);
			raise(rl_map_minispec_spectro_full);
			rl_map_minispec_spectro_full.setBackgroundColor(0);
			raise(rl_map_minispec_spectro_border);
			raise(rl_map_minispec_spectrogram);
			rl_map_mapview.setVisibility(View.VISIBLE);
			if (!mStatusRewindMode)
				refreshTrackingFreqLabel();

			updateFullSpecMarkerPanel();
			applyMeasureMode();

			sw = 0;
			mSpectrumChartService.setGridSize(sw);
			mbottomCurveLayout.setLayoutParams(bottomStripParams(40));
			tv_chartFrequency.setVisibility(View.VISIBLE);
			mbottomInfoLayout.setVisibility(View.GONE);
			rl_chp_bar_parent.setLayoutParams(chpBarParams(48));

			rl_spectrumhold.setLayoutParams(holdLabelParams(false));

			fab_menu.expand();
			break;

		}
		// This must run after the switch, because the bar width depends on the mMainSpectroType
		// that was just set.
		setChpBarWidthSpectro();
		recentreMapOnLastFix();
	}

	/**
	 * Folding passes +600 and unfolding passes −600, so each unfold takes back one fold's offset.
	 * The tags panel only moves while mIsTagsMode is set, so its offset tracks only the folds and
	 * unfolds made in tags mode.
	 */
	private void slidePanels(int sign, int duration) {
		rl_map_minispec_control.animate().translationX(0).translationXBy(sign).setDuration(duration);
		if (mIsTagsMode) {
			rl_map_minispec_tagssync.animate().translationX(0).translationXBy(sign).setDuration(duration);
		}
	}

	private void slideIn(View view) {
		view.setVisibility(View.VISIBLE);
		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
	}

	private void changeMainFold() {
		Log.d("eagleeye.ona800.GoTest.MapsActivity", "minispec = "
				+ (!mStatusMiniSpectrumFolded ? "fold" : "unfold")
				+ ", main view = " + mMainViewType + ", spectro full = "
				+ mStatusSpectroFull);
		// The folded flag flips right away, but the views are hidden only when slide_right ends. A
		// second call during the animation therefore already sees the panel as folded.
		if (!mStatusMiniSpectrumFolded) {
			mStatusMiniSpectrumFolded = true;

			slidePanels(600, 270);

            Animation slide = AnimationUtils.loadAnimation(this, R.anim.slide_right);
            slide.setAnimationListener(new Animation.AnimationListener() {
                // This runs after changeMainFold has returned. Any visibility set by the caller in
                // the meantime can be overridden here.
                public void onAnimationEnd(Animation param1Animation) {
                    iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold2);
                    rl_spec.setVisibility(View.GONE);
					if (mMainViewType == 1 && mStatusSpectroFull) {
						rl_map_mapview.setVisibility(View.GONE);
						rl_map_minispec_spectro_border.setVisibility(View.VISIBLE);
					} else {
						rl_map_minispec_spectro_border.setVisibility(View.GONE);
						rl_map_minispec_spectro_full.setVisibility(View.GONE);
						if (mMainViewType == 1) {
							rl_map_minispec_specview.setVisibility(View.GONE);
						} else {
							rl_map_minispec_spectrogram.setVisibility(View.GONE);
							rl_map_mapview.setVisibility(View.GONE);
						}
					}
                }

                public void onAnimationRepeat(Animation param1Animation) {}

                public void onAnimationStart(Animation param1Animation) {}
            });
			if (mMainViewType != 1) {
				rl_map_mapview.startAnimation(slide);
			} else if (!mStatusSpectroFull) {
                rl_map_minispec_specview.startAnimation(slide);
            }
			rl_spec.startAnimation(slide);
		} else {
			mStatusMiniSpectrumFolded = false;
			iv_minispec_fold
					.setImageResource(R.drawable.btn_map_minispec_fold);

			slidePanels(-600, 200);

			rl_map_minispec_spectro_border.setVisibility(View.VISIBLE);
			rl_map_minispec_spectro_full.setVisibility(View.VISIBLE);
			if (mMainViewType == 1) {
				if (!mStatusSpectroFull) {
					slideIn(rl_map_minispec_specview);
					slideIn(rl_spec);
				} else {
					rl_map_mapview.setVisibility(View.VISIBLE);
					rl_map_minispec_specview.setVisibility(View.VISIBLE);
					rl_map_minispec_spectrogram.setVisibility(View.VISIBLE);
					rl_spec.setVisibility(View.VISIBLE);
					rl_map_minispec_spectro_full.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
				}
			} else {
				slideIn(rl_map_mapview);
				if (mStatusSpectroFull) {
					rl_map_minispec_specview.setVisibility(View.VISIBLE);

				}
				rl_map_minispec_spectrogram.setVisibility(View.VISIBLE);
				slideIn(rl_spec);
			}
		}
	}

	private void recentreMapOnLastFix() {
		// There is no fix until the first location is stored, and the camera is left where it is
		// until then.
		if (mPreLocation_forBearing == null) {
			Log.d("eagleeye.ona800.GoTest.MapsActivity", "no fix yet, not re-centring the map");
			return;
		}

		// Map type 1 re-centres 300 ms later on the main thread. Other map types move at once.
		boolean usePostFix = mMapType == 1;
		// The target is copied now, so a newer fix that arrives before the delayed run does not
		// change where the camera goes.
		final LatLng lastFix = new LatLng(mPreLocation_forBearing.getLatitude(),
				mPreLocation_forBearing.getLongitude());
		// This try covers only the immediate call and the posting. An exception thrown inside the
		// delayed run is outside it.
		try {
			if (usePostFix) {
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mMap.animateCamera(lastFix);
					}
				}, 300);
			} else {
				mMap.animateCamera(lastFix);
			}
		} catch (Exception e) {
			Log.e("eagleeye.ona800.GoTest.MapsActivity", "could not re-centre the map", e);
		}
	}

	/**
	 * String.format uses the default locale, so some locales print a decimal comma. For example,
	 * −45.678 is shown as "-45.68 dBm" after the marker number and frequency.
	 */
	private void setMarkerReadout(String freq, double data) {
		tv_fullspec_info_marker.setText("M" + mMarker_activeNo + " : " + freq
				+ " / " + String.format("%.2f", data) + " dBm");
	}

	/**
	 * With no active marker (0 or less), the readout is left unchanged. The frequency comes from
	 * mMarker_xPos, while the level comes from the chart's x value for the active marker.
	 */
	private void updateMarkerInfoTxt() {
		if(mMarker_activeNo<=0) return;
		mMarker_freq = String.valueOf(getFreq(mMarker_xPos));
		int conti = mSpectrumChartService.getActiveMarkerXvalue(mMarker_activeNo);
		double rssi;
		rssi = getRssi(conti, mMarker_traceNo);
		Log.d("eagleeye.ona800.GoTest.MapsActivity", "marker value = " + rssi);
		setMarkerReadout(freqText(mMarker_freq), rssi);
	}

	/**
	 * Measure mode 0 leaves the bar as it is. In main view type 1 the width follows the
	 * spectrogram layout.
	 */
	public void setChpBarWidth() {
		if(mMeasureMode == 0) return;
		int maxWidth;
		if(mMainViewType == 1) {
			maxWidth = spectroChpBarWidth();
		} else {
			maxWidth = getChpBarWidthbyDimension();
		}
		applyChpBarWidth(maxWidth);
	}

	public void setChpBarWidthSpectro() {
		if(mMeasureMode == 0) return;
		applyChpBarWidth(spectroChpBarWidth());
	}

	/**
	 * A full spectrogram (type 0) uses a fixed 501 px span. Otherwise the width comes from the
	 * current layout.
	 */
	private int spectroChpBarWidth() {
		int width = 0;
		if(mMainSpectroType == 0) {
			width = 501;
		} else {
			width = getChpBarWidthbyDimension();
		}
		return width;
	}

	/**
	 * Bar width is maxWidth × mMeasureBW / span, cut to an int. For example, 501 × 1.0 / 20000 is
	 * about 0.025, so the default values give a bar 0 px wide. A bandwidth of 1000 with the same
	 * span gives 25 px. mSpan must parse as a positive number: Float.parseFloat throws on
	 * non-numeric text.
	 */
	private void applyChpBarWidth(int maxWidth) {

		float fBarWidth = maxWidth * ( mMeasureBW/ Float.parseFloat(mSpan));
		int width = (int) fBarWidth;

		RelativeLayout.LayoutParams barParam = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);

		String extra = "";
		// mTrackingPos runs on a 0..500 scale with 250 as the centre, so only off-centre positions
		// need an explicit left margin. For example, with pos 375, maxWidth 501 and width 25, the
		// margin is 375.75 − 12.5 = 363.25, which becomes 363 px to the bar's left edge.
		if (mTrackingPos != 250) {
			barParam.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
			double fMargin = maxWidth * (mTrackingPos / 500.0);
			fMargin = fMargin - (width / 2.0);
			extra = ", tracking " + mTrackingPos + " at " + fMargin;
			barParam.setMarginStart((int)fMargin);
		} else {
			barParam.addRule(RelativeLayout.CENTER_HORIZONTAL,
					RelativeLayout.TRUE);
		}

		if(mMapsFps != null) {
			String info = "chp bar: bandwidth = " + mMeasureBW + ", span = " + mSpan + ", width = " + width + " of " + maxWidth + extra;
			mMapsFps.setChpBarInfo(info);
		}

		rl_chp_bar.setLayoutParams(barParam);
	}
}
