package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeConvert;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum_control;

/**
 * Screen for spectrum control. It wires the bottom-menu listeners for markers, peak search, limit
 * line and measurement, and keeps their state in the fields below.
 */
public class SpectrumControl extends AppCompatActivity {
    private ChartService_spectrum_control mSpectrumChartService;

    //view
    private ViewFlipper btmFlipper;
    private RelativeLayout rl_limit_edit_btn;
    private ImageView iv_limit_exit, iv_limit_switch;
    private ImageView iv_peak_exit, iv_sweep_switch;


    private ImageView iv_measure_exit;
    private RelativeLayout rl_measure_rssi, rl_measure_chp, rl_measure_max, rl_measure_bw, rl_measure_tracking;
    private RelativeLayout rl_measure_tabt_title_bw, rl_measure_tabbw_title_t;
    private RelativeLayout rl_measure_tracking_left, rl_measure_tracking_right;
    private TextView tv_measure_tracking_value;
    private ViewFlipper measureTabFlipper;
    private TextView tv_specCtl_chp_bw;

    //marker
    private RelativeLayout[] rl_specCtl_info_marker = new RelativeLayout[6];
    private RelativeLayout rl_marker_tabm_title_p, rl_marker_tabp_title_m;//p for peak, m for marker;
    private RelativeLayout rl_marker_tabm_center, rl_marker_tabm_start, rl_marker_tabm_stop;
    private RelativeLayout rl_specctr_marker_tabp_left, rl_specctr_marker_tabp_right, rl_specctr_marker_tabp_peak;

    private ImageView iv_marker_exit, iv_peak_always;
    private RelativeLayout rl_marker_popup;
    private RelativeLayout[] rl_marker_m = new RelativeLayout[6];
    private TextView[] tv_marker_m = new TextView[6];
    private TextView[] tv_marker_m_t = new TextView[6];
    private ViewFlipper markerTabFlipper;

    private ImageView iv_marker_popup_cw, iv_marker_popup_min, iv_marker_popup_max;

    //peak
    private RelativeLayout rl_peak_ActiveM, rl_peak_ps, rl_peak_np, rl_peak_npr, rl_peak_npl, rl_peak_ms;
    private TextView tv_peak_activeM;

    private int mPowerLimit_current = -50;
    private int mMeasureMode = 0;    // 0: RSSI , 1: CHP  , 2: MAX
    private float mMeasureBW = 1.0f;
    private boolean mPowerLimit_line_current = true;

    private String mTrackingPosFreq = "";

    private boolean mCW_graph = true;
    private boolean mMin_graph = false;
    private boolean mMax_graph = false;
    private int mMarkerActiveCnt = 0;
    private int mMarkerActiveNo = 0;
    public int mMarkerSelected = 0;
    /**
     * The per-marker arrays all hold 6 entries, indexed 0 to 5, and are displayed as M1 to M6.
     */
    private boolean[] mMarkerEnable = new boolean[6];
    private boolean[] mMarkerAlwaysPeak = new boolean[6];
    /**
     * Marker x positions on a 0 to 500 scale: 0 is the start frequency, 250 the centre and 500 the
     * stop frequency.
     */
    private int[] mMarkerPosition = new int[6];
    /**
     * Trace number of each marker: 0 CW, 1 MIN, 2 MAX.
     */
    private int[] mMarkerOnGraph = new int[6];

    /**
     * Read through parseLongSafe before any arithmetic; the span is split into 500 marker steps.
     */
    private String mStartFreq = "9900000";
    private String mSpan = "1000000";

    private boolean mTAGS_ModeActive = false;
    String TRACE_CW, TRACE_MIN, TRACE_MAX;
    String STR_MEASUREBW, STR_TRACKING, STR_STARTFREQ, STR_STOPFREQ, STR_CENTERFREQ, STR_LIMIT;

    private void wireMarkerMenu() {
        iv_marker_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide the popup and clear marker state before returning the bottom flipper to its
                // first page.
                rl_marker_popup.setVisibility(View.GONE);
                markerClearReady();
                refreshMeasureMode();
                btmFlipper.setDisplayedChild(0);
            }
        });

        for (int j = 0; j < 6; j++) {
            // j changes as the loop runs, so each listener captures its own final copy of the
            // marker index.
            final int jj = j;
            // Swipe up activates, swipe down deactivates and a single tap toggles marker jj.
            rl_marker_m[j].setOnTouchListener(new OnSwipeTouchListener(this) {
                @Override
                public void onSwipeUp() {
                    markerActivate(jj);
                }

                @Override
                public void onSwipeDown() {
                    markerDeactivate(jj);
                }

                @Override
                public void onmSingleTapUp() {
                    markerToggle(jj);
                }
            });
        }

        // Button index k maps to trace number 0 CW, 1 MIN, 2 MAX, the same numbering used for
        // mMarkerOnGraph.
        ImageView[] iv_popup_arr = {iv_marker_popup_cw, iv_marker_popup_min, iv_marker_popup_max};
        int[] iv_popup_arr_type = {0, 1, 2};
        for (int k = 0; k < 3; k++) {
            final int traceNo = iv_popup_arr_type[k];
            iv_popup_arr[k].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Puts the selected marker on the trace of the pressed button.
                    markerEnable(mMarkerSelected, traceNo);
                }
            });
        }


        for (int j = 0; j < 6; j++) {
            final int row = j;
            rl_specCtl_info_marker[j].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markerTableClick(row);
                }
            });
        }


        rl_marker_tabm_title_p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markerTabFlipper.setDisplayedChild(1);
            }
        });
        rl_marker_tabp_title_m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markerTabFlipper.setDisplayedChild(0);
            }
        });

        rl_marker_tabm_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving start, stop or centre needs an active marker; without one,
                // mMarkerActiveNo and its position are not used.
                if (mMarkerActiveCnt == 0)
                    return;

                rl_marker_popup.setVisibility(View.GONE);
                markerClearReady();


                // Maps the marker position (0 to 500) to a frequency: start + (span / 500) *
                // position. With the defaults, span 1000000 gives 2000 per step, so position 250
                // gives 9900000 + 500000 = 10400000. The integer division drops any remainder of
                // span / 500.
                long startFreq_update_val = parseLongSafe(mStartFreq) + ((parseLongSafe(mSpan) / 500l) * mMarkerPosition[mMarkerActiveNo]);
                String startFreq_ = String.valueOf(startFreq_update_val);
                // The stop value is only logged; only the start value is passed to
                // updateMarkerValue.
                String stopFreq_ = String.valueOf(startFreq_update_val + parseLongSafe(mSpan));
                updateMarkerValue(STR_STARTFREQ, startFreq_);
                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "marker to start, start = " + startFreq_ + ", stop = " + stopFreq_);

                // The new start frequency is the marker's old frequency, so the marker now sits at
                // the left edge, position 0.
                mSpectrumChartService.setActiveMarkerXvalue(mMarkerActiveNo, 0);
                mMarkerPosition[mMarkerActiveNo] = 0;

            }
        });

        rl_marker_tabm_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMarkerActiveCnt == 0)
                    return;

                rl_marker_popup.setVisibility(View.GONE);
                markerClearReady();


                long stopFreq_update_val = parseLongSafe(mStartFreq) + ((parseLongSafe(mSpan) / 500l) * mMarkerPosition[mMarkerActiveNo]);
                String stopFreq_ = String.valueOf(stopFreq_update_val);
                // The start value is only logged; only the stop value is passed to
                // updateMarkerValue.
                String startFreq_ = String.valueOf(stopFreq_update_val - parseLongSafe(mSpan));
                updateMarkerValue(STR_STOPFREQ, stopFreq_);
                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "marker to stop, start = " + startFreq_ + ", stop = " + stopFreq_);

                // The new stop frequency is the marker's old frequency, so the marker moves to the
                // right edge, position 500.
                mSpectrumChartService.setActiveMarkerXvalue(mMarkerActiveNo, 500);
                mMarkerPosition[mMarkerActiveNo] = 500;
            }
        });

        rl_marker_tabm_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMarkerActiveCnt == 0)
                    return;

                rl_marker_popup.setVisibility(View.GONE);
                markerClearReady();

                long centerFreq_update_val = parseLongSafe(mStartFreq) + ((parseLongSafe(mSpan) / 500l) * mMarkerPosition[mMarkerActiveNo]);
                String centerFreq_ = String.valueOf(centerFreq_update_val);
                updateMarkerValue(STR_CENTERFREQ, centerFreq_);
                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "marker to centre, centre = " + centerFreq_);

                // The new centre frequency is the marker's old frequency, so the marker moves to
                // mid-screen, position 250, half of 500.
                mSpectrumChartService.setActiveMarkerXvalue(mMarkerActiveNo, 250);
                mMarkerPosition[mMarkerActiveNo] = 250;
            }
        });

        RelativeLayout[] rl_marker_peakstep_btn = {rl_specctr_marker_tabp_left, rl_specctr_marker_tabp_right};
        for (int k = 0; k < 2; k++) {
            final int type = k;
            final RelativeLayout row = rl_marker_peakstep_btn[k];
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markerStep(type);
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long click unconsumed when no marker is active,
                    // so no repeat timer is started.
                    if (mMarkerActiveCnt == 0)
                        return false;

                    // Switch off always peak, if it's active
                    if (mMarkerAlwaysPeak[mMarkerActiveNo]) {
                        iv_peak_always.setImageResource(R.drawable.map_spectrum_control_ampscale_pream_switch_off);
                        mMarkerAlwaysPeak[mMarkerActiveNo] = false;
                        mSpectrumChartService.setMarkerAlwaysP(mMarkerActiveNo, false);
                    }

                    // Repeats every 30 ms after a first 30 ms delay and stops itself once the row
                    // is no longer pressed. The task runs on the Timer's own thread, not the UI
                    // thread. Each long press starts a new Timer.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (row.isPressed()) {
                                markerStepRepeat(type);
                            } else {
                                timer.cancel();
                            }
                        }
                    }, 30, 30);

                    return true;
                }
            });
        }
        rl_specctr_marker_tabp_peak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(8);

                // With no active marker, marker 1 is enabled and made active before the peak
                // search, so the search always has a marker to act on.
                if (mMarkerActiveCnt == 0) {
                    rl_marker_m[0].setBackgroundResource(R.drawable.map_spectrum_control_marker_on);
                    tv_marker_m[0].setTextColor(Color.parseColor("#FF500778"));
                    tv_marker_m_t[0].setVisibility(View.VISIBLE);

                    mMarkerEnable[0] = true;
                    mMarkerActiveNo = 0;
                    if (mMin_graph) {
                        mSpectrumChartService.setMarkerEnable(0, true, 1);
                        mMarkerOnGraph[0] = 1;
                        tv_marker_m_t[0].setText(TRACE_MIN);
                    }
                    if (mMax_graph) {
                        mSpectrumChartService.setMarkerEnable(0, true, 2);
                        mMarkerOnGraph[0] = 2;
                        tv_marker_m_t[0].setText(TRACE_MAX);
                    }
                    // The trace checks run MIN, then MAX, then CW, and each one overwrites the
                    // last. When several traces are shown, marker 1 ends up on CW, then MAX, then
                    // MIN, in that order of preference.
                    if (mCW_graph) {
                        mSpectrumChartService.setMarkerEnable(0, true, 0);
                        mMarkerOnGraph[0] = 0;
                        tv_marker_m_t[0].setText(TRACE_CW);
                    }
                    markerActivate(0);
                    // In measure mode 2 (MAX), the marker created here also follows the peak on
                    // every update.
                    if (mMeasureMode == 2) {
                        mMarkerAlwaysPeak[0] = true;
                        mSpectrumChartService.setMarkerAlwaysP(mMarkerActiveNo, true);
                    }
                    rl_specCtl_info_marker[0].setVisibility(View.VISIBLE);
                    tv_peak_activeM.setText("M1");
                } else {
                    tv_peak_activeM.setText("M" + (mMarkerActiveNo + 1));
                }
                // Action 5 is used while always-peak is on for the active marker; otherwise action
                // 0 is used, the same action as the first peak-menu button.
                markerPeakSearch(mMarkerAlwaysPeak[mMarkerActiveNo] ? 5 : 0);
            }
        });
    }

    private void wirePeakMenu() {
        iv_peak_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(0);
            }
        });

        rl_peak_ActiveM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(7);
            }
        });

        RelativeLayout[] rl_peak_arr = {rl_peak_ps, rl_peak_np, rl_peak_npr, rl_peak_npl, rl_peak_ms};
        int[] rl_peak_type = {0, 1, 2, 3, 4};
        for (int k = 0; k < 5; k++) {
            final int action = rl_peak_type[k];
            rl_peak_arr[k].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markerPeakSearch(action);
                }
            });
        }

        iv_peak_always.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles always-peak only for the active marker. The icon, the local flag and the
                // chart service are kept in step.
                boolean always_peak = !mMarkerAlwaysPeak[mMarkerActiveNo];

                iv_peak_always.setImageResource((always_peak) ? R.drawable.map_spectrum_control_ampscale_pream_switch_on : R.drawable.map_spectrum_control_ampscale_pream_switch_off);
                mMarkerAlwaysPeak[mMarkerActiveNo] = always_peak;
                mSpectrumChartService.setMarkerAlwaysP(mMarkerActiveNo, always_peak);
            }
        });
    }

    private void wireLimitMenu() {
        iv_limit_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(0);
            }
        });

        iv_limit_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyLimitLineMode(!mPowerLimit_line_current);
            }
        });

        rl_limit_edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeypad(9, STR_LIMIT, "dBm", 9, String.valueOf(mPowerLimit_current));
            }
        });

        iv_sweep_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sweep mode is left unchanged while TAGS mode is active; a toast is shown
                // instead.
                if (!mTAGS_ModeActive) {
                    setSweepMode();
                } else {
                    Toast.makeText(SpectrumControl.this, R.string.toast_notsupportedtags, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void wireMeasureMenu() {
        iv_measure_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(0);
            }
        });

        RelativeLayout[] rl_measure_set_arr = {rl_measure_rssi, rl_measure_chp, rl_measure_max};
        int[] rl_measure_set_type = {0, 1, 2};
        for (int k = 0; k < 3; k++) {
            final int mode = rl_measure_set_type[k];
            rl_measure_set_arr[k].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bandwidth label is hidden only in RSSI mode (0) and shown for CHP and
                    // MAX.
                    tv_specCtl_chp_bw.setVisibility((mode == 0) ? View.INVISIBLE : View.VISIBLE);
                    mMeasureMode = mode;
                    refreshMeasureMode();
                }
            });
        }
        rl_measure_bw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeypad(10, STR_MEASUREBW, "MHz", 10, String.valueOf(mMeasureBW));
            }
        });

        rl_measure_tabt_title_bw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                measureTabFlipper.setDisplayedChild(1);
            }
        });
        rl_measure_tabbw_title_t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                measureTabFlipper.setDisplayedChild(0);
            }
        });

        rl_measure_tracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeypad(10, STR_TRACKING, "MHz", 17, String.valueOf(mTrackingPosFreq));
            }
        });
        RelativeLayout[] rl_popup_measure_tracking_btn = {rl_measure_tracking_left, rl_measure_tracking_right};
        for (int k = 0; k < 2; k++) {
            final int direction = k;
            final RelativeLayout row = rl_popup_measure_tracking_btn[k];
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTrackingPosMove(direction);
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (row.isPressed()) {
                                setTrackingPosMove_longtouch(direction);
                            } else {
                                timer.cancel();
                            }
                        }
                    }, 30, 30);
                    // The label is set once, when the long press starts; the timer does not update
                    // it here.
                    double tkpos = Double.parseDouble(mTrackingPosFreq);
                    tv_measure_tracking_value.setText(EagleeyeConvert.convertToStringRepresentation(tkpos, true));
                    return true;
                }
            });
        }
    }

}
