package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import soltetec.viavi.com.eagleeye.R;

public class SpectrumControl extends AppCompatActivity {

	private static PendingIntent mPermissionIntent;

	String STR_STARTFREQ, STR_CENTERFREQ, STR_STOPFREQ, STR_SPAN, STR_ATTEN;

	public int mKeypayCallViewNo = 2;

	public int mBWTarget = 0;

	private String mInstrumentConnectionType = "wifi";

	private UsbManager mUsbManager;

	/**
	 * Frequencies are kept as strings in Hz: "100000000" is 100 MHz and "1000000" is a 1 MHz span.
	 */
	private String mCenterFreq = "100000000";
	private String mStartFreq  = "9900000";
	private String mStopFreq   = "11000000";
	private String mSpan       = "1000000";
	private String mAtten      = "0";


	// TAGS for 5G NR
	private int mTAGS_TechNo = 0;
	private String mTAGS_Technology = "";
	private String mTAGS_SSBFrequency = "";
	private String mTAGS_GSCN = "";
	private String mTAGS_DownlinkSlot = "0";
	private String mTAGS_UplinkSlot = "0";
	private String mTAGS_DownlinkSymbol = "0";
	private String mTAGS_UplinkSymbol = "0";
	private String mTAGS_SlotNo = "0";
	private String mTAGS_StartSymbolNo = "1";
	private String mTAGS_SymbolWidth = "1";
	private String mTAGS_Pattern2Slot = "0";

	// TAGS for LTE
	private String mTAGS_LTESubFrame = "1";
	private String mTAGS_LTESpecialSubFrame = "1";

	private boolean mTAGS_ModeActive = false;

	ArrayList<String> mTAGS_TechNames = new ArrayList<>();

	// bottom button
	private RelativeLayout rl_btminfo1_start, rl_btminfo2_center, rl_btminfo3_stop, rl_btminfo4_span;
	private RelativeLayout rl_btminfo5_rbw, rl_btminfo6_atten, rl_btminfo7_preamp, rl_btminfo8_preamp2;

	// Keypad value step decrease/increase buttons
	private ImageButton ib_left, ib_right;

	// -------------------------------------------------------------------------------------------
	// Spectrum menu
	// -------------------------------------------------------------------------------------------
	String STR_TAGS_SSBFREQUENCY, STR_TAGS_GSCN, STR_TAGS_UPSLOT, STR_TAGS_DOWNSLOT;
	String STR_TAGS_UPSYMBOL, STR_TAGS_DOWNSYMBOL, STR_TAGS_PATTERN2SLOT, STR_TAGS_SLOTNO;
	String STR_TAGS_STARTSYMBOLNO, STR_TAGS_SYMBOLWIDTH;
	String STR_TAGS_SUBFRAME, STR_TAGS_SPECIALSUBFRAME;
	
	private TextView tv_bwV_title;

	private HorizontalScrollView specControlMenu;

	private ViewFlipper btmFlipper;

	private TextView tv_tags_lte_subframe_value, tv_tags_lte_specialsubframe_value;

	private ImageView iv_tags_exit;

	private RelativeLayout rl_tags_tab_title_ssbautosearch, rl_tags_tab_title_tddconfig, rl_tags_tab_title_ltetddconfig, rl_tags_tab_title_gatewindow;

	private Spinner spinner_tags_tech;

	private RelativeLayout rl_tags_ssb_autosearch, rl_tags_ssb_autosearch_stop;
	private RelativeLayout rl_tags_lte_search, rl_tags_lte_search_stop;
	private RelativeLayout rl_tags_search, rl_tags_search_stop;

	private RelativeLayout rl_tags_ssb_frequency, rl_tags_gscn;
	private RelativeLayout rl_tags_uplinkslot, rl_tags_downlinkslot, rl_tags_uplinksymbol, rl_tags_downlinksymbol;
	private RelativeLayout rl_tags_startsymbolno, rl_tags_symbolwidth, rl_tags_pattern2slot, rl_tags_slotno;

	private RelativeLayout rl_tags_lte_bandwidth;
	private RelativeLayout rl_bwV_tags_30k, rl_bwV_tags_60k, rl_bwV_tags_100k;
	private RelativeLayout rl_bwV_tags_120k, rl_bwV_tags_240k, rl_bwV_tags_1m;
	private RelativeLayout rl_bwV_tags_lte_1_4m, rl_bwV_tags_lte_3m, rl_bwV_tags_lte_5m;
	private RelativeLayout rl_bwV_tags_lte_10m, rl_bwV_tags_lte_15m, rl_bwV_tags_lte_20m;

	private ImageView iv_spec_setup_save, iv_spec_setup_load;



	private void wireTagsMenu() {

		iv_tags_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Leaving the tags panel, like most tags controls, is ignored while the SSB
				// auto-search runs.
				if (ssbAutoSearchRunning()) return;
				btmFlipper.setDisplayedChild(0);
			}
		});

		spinner_tags_tech.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				if (ssbAutoSearchRunning()) return;

				// position indexes mTAGS_TechNames, so that list must stay in the same order as
				// the spinner's items. A name other than "5G NR" or "LTE" leaves the previous
				// technology number in place.
				String techName = String.valueOf(mTAGS_TechNames.get(position));

				if(techName.equals("5G NR")) {

					mTAGS_TechNo = 0;
					mTAGS_Technology = "NR";
				}
				else if(techName.equals("LTE")) {

					mTAGS_TechNo = 1;
					mTAGS_Technology = "LTE";
				}

				Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tags technology = " + mTAGS_Technology);
				// The instrument command is derived from mTAGS_TechNo rather than
				// mTAGS_Technology, so any number other than 0 is sent as LTE.
				mScpi.setTagsTechnology(mTAGS_TechNo==0?"NR":"LTE");
				setTAGS_Mode(mTAGS_TechNo);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		RelativeLayout[] rl_TAGS_title = {rl_tags_tab_title_ssbautosearch, rl_tags_tab_title_tddconfig, rl_tags_tab_title_ltetddconfig, rl_tags_tab_title_gatewindow};

		for(int i = 0; i < rl_TAGS_title.length; i++) {

			// This copy of i is captured by the listener. setTAGS_Title receives the tab's
			// position in rl_TAGS_title.
			final int tabIndex = i;

			rl_TAGS_title[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					setTAGS_Title(tabIndex);
				}
			});
		}

		rl_tags_ssb_autosearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				startTagsAutoSearchSSB();
			}
		});

		rl_tags_ssb_autosearch_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				stopTagsAutoSearchSSB();
			}
		});

		rl_tags_lte_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				startTagsAutoSearchLTE();
			}
		});

		rl_tags_lte_search_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				TagsStopAutoSearchLTE();
			}
		});

		rl_tags_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				startTagsAutoSearchSib1();
			}
		});

		rl_tags_search_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				stopTagsAutoSearchSib1();
			}
		});

		rl_tags_ssb_frequency.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// mTAGS_SSBFrequency is held in MHz but handed to the keypad in Hz, like the other
				// frequency fields. For example "3500.5" becomes "3.5005E9", because
				// String.valueOf(double) switches to exponent form from 10^7 up. The field must
				// hold a parsable number before this tap, or parseDouble throws.
				String ssbFrequency = String.valueOf(Double.parseDouble(mTAGS_SSBFrequency)*1000000);
				showKeypad(16, STR_TAGS_SSBFREQUENCY, "MHz", 28, ssbFrequency);
			}
		});

		rl_tags_gscn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showKeypad(16, STR_TAGS_GSCN, "", 29, mTAGS_GSCN);
			}
		});

		rl_tags_uplinkslot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showKeypad(16, STR_TAGS_UPSLOT, "", 31, mTAGS_UplinkSlot);
			}
		});

		rl_tags_downlinkslot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showKeypad(16, STR_TAGS_DOWNSLOT, "", 30, mTAGS_DownlinkSlot);
			}
		});

		rl_tags_uplinksymbol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showKeypad(16, STR_TAGS_UPSYMBOL, "", 33, mTAGS_UplinkSymbol);
			}
		});

		rl_tags_downlinksymbol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showKeypad(16, STR_TAGS_DOWNSYMBOL, "", 32, mTAGS_DownlinkSymbol);
			}
		});

		rl_tags_pattern2slot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showKeypad(16, STR_TAGS_PATTERN2SLOT, "", 34, mTAGS_Pattern2Slot);
			}
		});

		rl_tags_slotno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showKeypad(16, STR_TAGS_SLOTNO, "", 35, mTAGS_SlotNo);
			}
		});

		rl_tags_startsymbolno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showKeypad(16, STR_TAGS_STARTSYMBOLNO, "",36, mTAGS_StartSymbolNo);
			}
		});

		rl_tags_symbolwidth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showKeypad(16, STR_TAGS_SYMBOLWIDTH, "",37, mTAGS_SymbolWidth);
			}
		});

		tv_tags_lte_subframe_value.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showKeypad(16, STR_TAGS_SUBFRAME, "",38, mTAGS_LTESubFrame);
			}
		});

		tv_tags_lte_specialsubframe_value.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showKeypad(16, STR_TAGS_SPECIALSUBFRAME, "",39, mTAGS_LTESpecialSubFrame);
			}
		});

		rl_tags_lte_bandwidth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				btmFlipper.setDisplayedChild(18);
			}
		});

		// Flipper child 18 is the bandwidth list opened from the tags panel. Its exit always goes
		// back to child 16, the same view number the tags keypads below are opened with.
		View iv_specctrl_btm_bwV_exit = btmFlipper.getChildAt(18).findViewById(R.id.iv_specctrl_btm_bwV_exit);

		iv_specctrl_btm_bwV_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				btmFlipper.setDisplayedChild(16);
			}
		});

		RelativeLayout[] bwV_NR_value = {rl_bwV_tags_30k, rl_bwV_tags_100k, rl_bwV_tags_1m};
		final String[] bwNVs = {"30000", "100000", "1000000"};

		for(int i = 0; i < bwV_NR_value.length; i++) {

			final String bandwidth = bwNVs[i];

			bwV_NR_value[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (ssbAutoSearchRunning()) return;
					// The 30 kHz, 100 kHz and 1 MHz rows are shared. In tags mode they set the
					// tags bandwidth; otherwise they apply as a normal bandwidth.
					if (mTAGS_ModeActive) setTAGS_BWValue(bandwidth);
					else applyBW(bandwidth);
				}
			});
		}

		RelativeLayout[] bwV_NR_tagValue = {rl_bwV_tags_60k, rl_bwV_tags_120k, rl_bwV_tags_240k};
		final String[] bwTVs = {"60000", "120000", "240000"};

		// The 60 kHz, 120 kHz and 240 kHz rows only ever set the tags bandwidth.
		for(int i = 0; i < bwV_NR_tagValue.length; i++) {

			final String bandwidth = bwTVs[i];

			bwV_NR_tagValue[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ssbAutoSearchRunning()) return;
					setTAGS_BWValue(bandwidth);
				}
			});
		}

		// The row index passed on is the position in this array: 0 = 1.4 MHz up to 5 = 20 MHz.
		// Reordering the array changes which bandwidth each row selects.
		RelativeLayout[] bwV_LTE_tagValue = {rl_bwV_tags_lte_1_4m, rl_bwV_tags_lte_3m, rl_bwV_tags_lte_5m, rl_bwV_tags_lte_10m, rl_bwV_tags_lte_15m, rl_bwV_tags_lte_20m};

		for(int i = 0; i < bwV_LTE_tagValue.length; i++) {

			final int row = i;

			bwV_LTE_tagValue[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (ssbAutoSearchRunning()) return;
					setTAGS_LTEBandwidthValue(row);
				}
			});
		}
	}
	
	private void wireBottomMenu() {

		rl_btminfo1_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (blockBottomMenu()) return;

				// Start and stop frequency cannot be edited in tags mode; center and span stay
				// editable.
				if(!mTAGS_ModeActive) {

					showKeypad(btmFlipper.getDisplayedChild(), STR_STARTFREQ, "MHz", 12, mStartFreq);
				}
				else {

					Toast.makeText(SpectrumControl.this, R.string.toast_notsupportedtags, Toast.LENGTH_LONG).show();
				}
			}
		});

		rl_btminfo2_center.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (bottomBarBlocked()) return;

				showKeypad(btmFlipper.getDisplayedChild(), STR_CENTERFREQ, "MHz", 11, mCenterFreq);
			}
		});

		rl_btminfo3_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (blockBottomMenu()) return;

				if(!mTAGS_ModeActive) {

					showKeypad(btmFlipper.getDisplayedChild(), STR_STOPFREQ, "MHz", 13, mStopFreq);
				}
				else {

					Toast.makeText(SpectrumControl.this, R.string.toast_notsupportedtags, Toast.LENGTH_LONG).show();
				}
			}
		});

		rl_btminfo4_span.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (bottomBarBlocked()) return;

				showKeypad(btmFlipper.getDisplayedChild(), STR_SPAN, "MHz", 1, mSpan);
			}
		});

		rl_btminfo5_rbw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (bottomBarBlocked()) return;

				mBWTarget = 0;

				tv_bwV_title.setText(R.string.specctr_keypad_STR_RBW);

				changeBWLayout(mBWTarget);

				// Remembers the current child before switching to child 11, so the bandwidth view
				// knows where to return. mBWTarget 0 selects RBW for changeBWLayout.
				mKeypayCallViewNo = btmFlipper.getDisplayedChild();

				btmFlipper.setDisplayedChild(11);
			}
		});

		rl_btminfo6_atten.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (ssbAutoSearchRunning()) return;

				showKeypad(btmFlipper.getDisplayedChild(), STR_ATTEN, "dB", 4, mAtten);
			}
		});

		rl_btminfo7_preamp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (ssbAutoSearchRunning()) return;

				updatePreamp();
			}
		});

		rl_btminfo8_preamp2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				bottomBarBlocked();
			}
		});

		iv_spec_setup_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				saveSetup();
			}
		});

		iv_spec_setup_load.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				loadSetup();
			}
		});

		specControlMenu.scrollTo(0, 0);  // scroll to the start

		// Sensitivity defaults are set first, then InitData reads the launching intent, and only
		// after that is the graph set up.
		InitDefaultSensitivityMode();

		InitData(getIntent());

		InitSpectrumGraph();

		// keypad value step decrease/increase buttons; a long press repeats the step while held
		final ImageButton[] ib_arrow = new ImageButton[]{ib_left, ib_right};

		for (int i=0 ; i < ib_arrow.length; i++) {

			final boolean up = i==1;
			final ImageButton button = ib_arrow[i];

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					stepKeypadValue(up);
				}
			});

			button.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					// Each long press starts its own Timer: the first step comes after 80 ms, then
					// one every 50 ms. The task runs on the Timer's own thread, not the UI thread,
					// and cancels the Timer itself once the button is no longer pressed.
					final Timer t = new Timer();
					t.schedule(new TimerTask() {
						@Override
						public void run() {
							if (button.isPressed()) stepKeypadValue(up);
							else t.cancel();
						}
					}, 80, 50);

					// Returning true consumes the long press, so the click listener does not also
					// fire and add one more step on release.
					return true;
				}
			});
		}
	}

	private void initUsbManager() {

		// Only a USB connection needs the manager. With the default "wifi", mUsbManager stays null
		// and no permission intent is created.
		if (!mInstrumentConnectionType.equals("usb")) return;

		mUsbManager = (UsbManager) getSystemService(USB_SERVICE);

		// Recent Android versions require an explicit mutability flag on a PendingIntent. The
		// intent is kept in a static field, so the latest activity instance overwrites it.
		mPermissionIntent = PendingIntent.getBroadcast(
								this,
								0, 
								new Intent("com.android.example.USB_PERMISSION"), 
								PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_spectrumcontrol, menu);

		Drawable icon;
		for (int i = 0; i < menu.size(); i++) {

			icon = menu.getItem(i).getIcon();
			if (icon != null) {
				// mutate() gives this icon its own state, so tinting it does not recolor other
				// users of the same drawable resource.
				icon.mutate();
				icon.setColorFilter(getResources().getColor(R.color.half_black), PorterDuff.Mode.SRC_ATOP);
			}
		}

		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				exitByBackKey();
				return true;
			case R.id.menu_save:
			case R.id.menu_load:
				// Save and load share one check: both are refused with a toast while the gated
				// sweep is active. Otherwise the chosen action runs and control still falls
				// through to the superclass.
				if (mTDD_GatedSweepActive) {
					Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
					return true;
				}
				if (item.getItemId() == R.id.menu_save) {
					saveSetup();
				} else {
					loadSetup();
				}
		}

		return super.onOptionsItemSelected(item);
	}
}
