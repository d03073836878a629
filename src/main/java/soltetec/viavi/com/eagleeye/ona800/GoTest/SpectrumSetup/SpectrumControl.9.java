package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import java.util.Timer;
import java.util.TimerTask;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum_control;

/**
 * Activity for the spectrum controls; the TDD gate sweep part keeps gate timings as strings in
 * milliseconds and sends them through mScpi when they change.
 */
public class SpectrumControl extends AppCompatActivity {

    final Context mContext = this;
    private ChartService_spectrum_control mSpectrumChartService;
    // TDD Gate Sweep controls
    private ViewFlipper tddTabFlipper_Rev;
    private RelativeLayout rl_tdd_gatedelay_rev, rl_tdd_gatedelay_left_rev, rl_tdd_gatedelay_right_rev,
    rl_tdd_gatelength_rev, rl_tdd_gatelength_left_rev, rl_tdd_gatelength_right_rev,
    rl_tdd_tabd_title_length_rev, rl_tdd_tabl_title_delay_rev, rl_tdd_gateperiod_rev;
    private ImageView iv_tdd_exit_rev, iv_tdd_switch_rev, iv_tdd_period_auto_rev;


    private TextView tv_tdd_gatelength_value;
    private ImageView iv_tdd_gatedelay_selection;
    private RelativeLayout rl_specctrl_tdd_block_rev;

    private RelativeLayout rl_specctrl_tdd_block;
    private RelativeLayout rl_tdd_zerospantime;
    private RelativeLayout rl_tdd_sequence;
    private ImageView iv_tdd_dualgate;
    private ImageView iv_tdd_sequence_icon;
    private ImageView iv_tdd_sequence_close;
    private Spinner spinner_tdd_tech;
    private TextView tv_tdd_gatedelay_value_rev;

    String STR_GATE_DELAY, STR_GATE_LENGTH, STR_GATE_PERIOD, STR_ZEROSPAN_TIME;

    private boolean mStatusHold = false;

    /**
     * Index of the selected item in spinner_tdd_tech.
     */
    private int mTDD_StdSignal = 0;
    /**
     * While true, spinner selections are ignored.
     */
    private boolean mTDD_GatedSweepTransitioning = false;

    /**
     * 0 selects the first gate delay and 1 the second; other code here only tests for 0.
     */
    private int mTDD_GateDelaySelection = 0;
    /**
     * Gate values are decimal strings in ms, parsed with Double.parseDouble wherever they are
     * used.
     */
    private String mTDD_GateDelay1st = "1.3";
    private String mTDD_GateDelay2nd = "1.0";
    private String mTDD_GateLength = "0.7";
    private String mTDD_GatePeriod = "10";
    private String mTDD_ZeroSpanTime = "10";

    private boolean mTDD_StdManual = false;
    private boolean mTDD_SeqPopEnabled = true;
    private boolean mTDD_GatedSweepActive = false;
    private boolean mTDD_DualGated = true;

    private void wireTddDualGateMenu() {
        iv_tdd_exit_rev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hold in force is released before leaving TDD.
                if (mStatusHold) {
                    setSpectrumHold();
                }
                setTDD_Exit_SCPI();
            }
        });

        iv_tdd_switch_rev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current state, not the negated one.
                setTDD_GatedSweepActive(mTDD_GatedSweepActive);
            }
        });

        iv_tdd_period_auto_rev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Period mode, like the other gate values, can be changed only while the gated
                // sweep is off.
                if (mTDD_GatedSweepActive) {
                    Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
                } else {
                    setTDD_GatedSweepPeriodMode(mTDD_StdManual);
                }
            }
        });

        rl_tdd_gateperiod_rev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTDD_GatedSweepActive) {
                    Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
                } else {
                    showKeypad(15, STR_GATE_PERIOD, "ms", 23, String.valueOf(mTDD_GatePeriod));
                }
            }
        });

        rl_tdd_gatedelay_rev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTDD_GatedSweepActive) {
                    Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
                } else {
                    // Selection 0 opens the keypad on the first delay and 1 on the second; each
                    // field uses its own fourth argument.
                    boolean is1st = mTDD_GateDelaySelection == 0;
                    showKeypad(15, STR_GATE_DELAY, "ms", is1st ? 21 : 25, is1st ? mTDD_GateDelay1st : mTDD_GateDelay2nd);
                }
            }
        });

        rl_tdd_gatelength_rev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTDD_GatedSweepActive) {
                    Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
                } else {
                    showKeypad(15, STR_GATE_LENGTH, "ms", 22, String.valueOf(mTDD_GateLength));
                }
            }
        });

        // overlay block layer
        rl_specctrl_tdd_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes taps over the locked controls so they never reach the views beneath, and
                // explains why.
                Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
            }
        });

        spinner_tdd_tech.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // Selections that arrive while the gated sweep is switching state are dropped and
                // mTDD_StdSignal is left unchanged.
                if (mTDD_GatedSweepTransitioning) {
                    Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tdd tech spinner ignored while transitioning, i = " + i + ", mTDD_StdSignal = " + mTDD_StdSignal);
                    return;
                }
                // Spinner calls onItemSelected on first layout and again when the code sets the
                // same index, so an unchanged index returns here and setTDD_StdSignal is not
                // called again.
                if (i == mTDD_StdSignal) {
                    Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tdd tech spinner re-fire swallowed, i = " + i + ", mTDD_StdSignal = " + mTDD_StdSignal);
                    return;
                }
                // Stored before setTDD_StdSignal is called so any echo from that call matches and
                // is swallowed above.
                mTDD_StdSignal = i;
                Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tdd technology = " + mTDD_StdSignal);
                setTDD_StdSignal(mTDD_StdSignal);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        iv_tdd_dualgate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTDD_GatedSweepActive) {
                    Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
                } else {
                    // Flip first, then apply and save, so the saved setting matches the mode just
                    // applied.
                    mTDD_DualGated = !mTDD_DualGated;
                    setTDD_DualGateMode();
                    saveTDDGateSettings();
                }
            }
        });

        iv_tdd_gatedelay_selection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTDD_GatedSweepActive) {
                    Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
                } else if (!mTDD_DualGated) {
                    Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
                } else {
                    // Only switches which delay the arrows and keypad edit; nothing is sent to the
                    // instrument.
                    mTDD_GateDelaySelection = (mTDD_GateDelaySelection == 0) ? 1 : 0;
                    iv_tdd_gatedelay_selection.setImageResource((mTDD_GateDelaySelection == 0) ?
                            R.drawable.button_switch_vertical_delay1_74x104px :
                            R.drawable.button_switch_vertical_delay2_74x104px);
                    String strGateDelaySelection = (mTDD_GateDelaySelection == 0) ? mTDD_GateDelay1st : mTDD_GateDelay2nd;
                    // Shown with three decimals, so "1.3" becomes "1.300 ms"; the decimal
                    // separator follows the default locale.
                    tv_tdd_gatedelay_value_rev.setText(String.format("%.3f", Double.parseDouble(strGateDelaySelection)) + " ms");
                    Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "tdd gate selection = " + mTDD_GateDelaySelection);
                }
            }
        });

        rl_tdd_zerospantime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTDD_GatedSweepActive) {
                    Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
                } else {
                    showKeypad(15, STR_ZEROSPAN_TIME, "ms", 26, String.valueOf(mTDD_ZeroSpanTime));
                }
            }
        });

        iv_tdd_sequence_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTDD_SeqPopEnabled = !mTDD_SeqPopEnabled;
                // The sequence popup opens and closes with the icon; the close button below always
                // hides it.
                rl_tdd_sequence.setVisibility(mTDD_SeqPopEnabled ? View.VISIBLE : View.GONE);
            }
        });

        iv_tdd_sequence_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTDD_SeqPopEnabled = false;
                rl_tdd_sequence.setVisibility(View.GONE);
            }
        });

        rl_tdd_tabd_title_length_rev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored with no toast while the sweep is active, unlike the other controls.
                if (mTDD_GatedSweepActive) {
                    return;
                }
                // The length tab shows the gate end, not the length, for example 1.3 + 0.7 = 2.0
                // ms with the defaults. Either string that is not a number throws
                // NumberFormatException.
                mSpectrumChartService.setGateLength(
                        Double.parseDouble(mTDD_GateDelay1st) + Double.parseDouble(mTDD_GateLength),
                        true);
                tddTabFlipper_Rev.setDisplayedChild(1);
            }
        });

        rl_tdd_tabl_title_delay_rev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTDD_GatedSweepActive) {
                    return;
                }
                mSpectrumChartService.setGateDelay1st(Double.parseDouble(mTDD_GateDelay1st), true);
                tddTabFlipper_Rev.setDisplayedChild(0);
            }
        });


        // direction is the row's index: 0 = left (decrease), 1 = right (increase)
        RelativeLayout[] gateDelayRows = {rl_tdd_gatedelay_left_rev, rl_tdd_gatedelay_right_rev};
        // Index 0 is the left row and steps by -1, index 1 is the right row and steps by +1.
        for (int index = 0; index < 2; index++) {
            final RelativeLayout row = gateDelayRows[index];
            final int direction = index;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTDD_GatedSweepActive) {
                        Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
                    } else {
                        // With the first delay selected, one step moves both delays. With the
                        // second selected, only the second moves.
                        if (mTDD_GateDelaySelection == 0) {
                            setTDDGateDelay1stMove(direction, direction == 0 ? -1 : 1);
                            setTDDGateDelay2ndMove(direction, direction == 0 ? -1 : 1);
                            // Local values are stepped first and then sent, once per click.
                            mScpi.setGateDelay1st(mTDD_GateDelay1st);
                            mScpi.setGateDelay2nd(mTDD_GateDelay2nd);
                        } else {
                            setTDDGateDelay2ndMove(direction, direction == 0 ? -1 : 1);
                            mScpi.setGateDelay2nd(mTDD_GateDelay2nd);
                        }
                    }
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                // Returning true consumes the long press, so onClick does not also run when the
                // finger lifts.
                @Override
                public boolean onLongClick(View v) {
                    if (mTDD_GatedSweepActive) {
                        Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        // repeat the move every 30 ms while the row stays pressed
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (row.isPressed()) {
                                    if (mTDD_GateDelaySelection == 0) {
                                        setTDDGateDelay1stMove(direction, direction == 0 ? -1 : 1);
                                        setTDDGateDelay2ndMove(direction, direction == 0 ? -1 : 1);
                                    } else {
                                        setTDDGateDelay2ndMove(direction, direction == 0 ? -1 : 1);
                                    }
                                } else {
                                    // Cancelling from inside run() is allowed; this run still
                                    // finishes and sends the last value.
                                    timer.cancel();
                                    if (mTDD_GateDelaySelection == 0) {
                                        mScpi.setGateDelay1st(mTDD_GateDelay1st);
                                        mScpi.setGateDelay2nd(mTDD_GateDelay2nd);
                                    } else {
                                        mScpi.setGateDelay2nd(mTDD_GateDelay2nd);
                                    }
                                }
                            }
                        }, 30, 30);
                    }
                    return true;
                }
            });
        }

        // Same left and right scheme as the delay rows, for gate length.
        RelativeLayout[] gateLengthRows = {rl_tdd_gatelength_left_rev, rl_tdd_gatelength_right_rev};
        for (int index = 0; index < 2; index++) {
            final RelativeLayout row = gateLengthRows[index];
            final int direction = index;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTDD_GatedSweepActive) {
                        Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
                    } else {
                        // One step, then the new length is sent right away.
                        setTDDGateLengthMove(direction, direction == 0 ? -1 : 1);
                        mScpi.setGateLength(mTDD_GateLength);
                    }
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mTDD_GatedSweepActive) {
                        Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        // repeat the move every 30 ms while the row stays pressed
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (row.isPressed()) {
                                    setTDDGateLengthMove(direction, direction == 0 ? -1 : 1);
                                } else {
                                    timer.cancel();
                                    mScpi.setGateLength(mTDD_GateLength);
                                }
                            }
                        }, 30, 30);
                        tv_tdd_gatelength_value.setText(String.format("%.3f", Double.parseDouble(mTDD_GateLength)) + " ms");
                    }
                    return true;
                }
            });
        }

        // overlay block layer
        rl_specctrl_tdd_block_rev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, R.string.specCtrl_toast_GatedSweepOff, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
