package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import java.math.BigDecimal;
import java.util.concurrent.ArrayBlockingQueue;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;

/**
 * Spectrum setup screen. A bottom ViewFlipper switches between menu pages and a numeric keypad;
 * each keypad entry is sent to a setter chosen by its type code.
 */
public class SpectrumControl extends AppCompatActivity {
    // ---- Bottom menu view flipper ----
    private ViewFlipper btmFlipper;
    // ---- Frequency menu buttons ----
    private RelativeLayout rl_freq_center, rl_freq_span;
    private RelativeLayout rl_freq_start, rl_freq_stop;
    private ImageView iv_bottom_exit_freq;
    // ---- Amplitude menu buttons ----
    private RelativeLayout rl_amp_ref, rl_amp_scale;
    private ImageView iv_amp_preamp, iv_amp_preamp2;
    private RelativeLayout rl_amp_atten;
    private ImageView iv_amp_exoff;
    private RelativeLayout rl_amp_exoff;
    private RelativeLayout rl_specctr_autoscale;
    private ImageView iv_bottom_exit_amp;
    // ---- Keypad UI ----
    private ImageView iv_keypad[] = new ImageView[10];
    private ImageView iv_keypad_hz, iv_keypad_khz;
    private ImageView iv_keypad_mhz, iv_keypad_ghz;
    private ImageView iv_keypad_minus, iv_keypad_dot;
    private ImageView iv_keypad_del, iv_keypad_enter;
    private ImageView iv_keypad_exit;
    private TextView tv_keypad_value;
    private TextView tv_keypad_unit;
    // ---- Async queue ----
    ArrayBlockingQueue<Trace> mTraceDataQueue = null;
    // ---- Keypad state ----
    public int mKeypayCallViewNo = 2;
    /**
     * 0 matches no case in wireKeypadEnter, so pressing enter before any menu sets a type does
     * nothing beyond logging.
     */
    public int mKeypayType = 0;
    // ---- Keypad label holders ----
    String STR_ATTEN;
    String STR_CENTERFREQ;
    String STR_EXTOFF;
    String STR_EXTOFFMODE;
    String STR_REF;
    String STR_SCALE;
    String STR_SPAN;
    String STR_STARTFREQ;
    String STR_STOPFREQ;
    // ---- Held parameter values ----
    private String mSensitivity_Rbw = "";
    private String mCenterFreq = "100000000";
    private String mStartFreq  = "9900000";
    private String mStopFreq   = "11000000";
    private String mSpan       = "1000000";
    private String mRefLevel   = "0";
    private String mScale      = "10";
    private String mAtten      = "0";
    private String mExtOff     = "0";
    private String mExtOffMode = "Off";
    // ---- TAGS mode ----
    private boolean mTAGS_ModeActive = false;
    /**
     * Wires the unit, digit, sign, point and delete keys. Digits go in as 0 to 9, the point as 10
     * and the minus as 11.
     */
    private void wireKeypadButtons() {
        iv_keypad_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit returns to the menu page held in mKeypayCallViewNo. The frequency menu
                // opens the keypad with 2 and the amplitude menu with 3 as the first argument, so
                // exit goes back to the menu that opened it.
                btmFlipper.setDisplayedChild(mKeypayCallViewNo);
            }
        });

        iv_keypad_hz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four unit images work as one radio group, with exactly one shown pressed.
                // Tapping the unit that is already selected returns early and leaves the images as
                // they are.
                if (tv_keypad_unit.getText().toString().equals("Hz")) return;
                iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_down);
                iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_up);
                iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_up);
                iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_up);
                tv_keypad_unit.setText("Hz");
            }
        });
        iv_keypad_khz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_keypad_unit.getText().toString().equals("kHz")) return;
                iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_up);
                iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_down);
                iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_up);
                iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_up);
                tv_keypad_unit.setText("kHz");
            }
        });
        iv_keypad_mhz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_keypad_unit.getText().toString().equals("MHz")) return;
                iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_up);
                iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_up);
                iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_down);
                iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_up);
                tv_keypad_unit.setText("MHz");
            }
        });
        iv_keypad_ghz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_keypad_unit.getText().toString().equals("GHz")) return;
                iv_keypad_hz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_hz_up);
                iv_keypad_khz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_khz_up);
                iv_keypad_mhz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_mhz_up);
                iv_keypad_ghz.setImageResource(R.drawable.map_spectrum_control_numeric_keypad_ghz_down);
                tv_keypad_unit.setText("GHz");
            }
        });
        iv_keypad[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(0);
            }
        });
        iv_keypad[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(1);
            }
        });
        iv_keypad[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(2);
            }
        });
        iv_keypad[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(3);
            }
        });
        iv_keypad[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(4);
            }
        });
        iv_keypad[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(5);
            }
        });
        iv_keypad[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(6);
            }
        });
        iv_keypad[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(7);
            }
        });
        iv_keypad[8].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(8);
            }
        });
        iv_keypad[9].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(9);
            }
        });

        // 11 = minus sign, 10 = decimal point
        iv_keypad_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(11);
            }
        });
        iv_keypad_dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addvalue(10);
            }
        });
        iv_keypad_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delvalue();
            }
        });

    }
    /**
     * Parses the keypad text and sends it to the setter for the current type code. Invalid text
     * shows a toast and changes nothing.
     */
    private void wireKeypadEnter() {
        iv_keypad_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt = tv_keypad_value.getText().toString();
                // An empty entry is refused before parsing, so no handler is ever called without a
                // number.
                if (txt.isEmpty()) {
                    Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_invalid),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                BigDecimal val;
                try {
                    // BigDecimal keeps the entry exactly as typed, so "0.1" is not rounded as a
                    // double would be. A lone "-" or "." has no digits and ends in the catch
                    // below.
                    val = new BigDecimal(txt);
                } catch (NumberFormatException e) {
                    Log.e("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "keypad entry is not a number = " + txt);
                    // The rejected text is appended so the user sees what was refused.
                    Toast.makeText(SpectrumControl.this, getString(R.string.specCtrl_toast_err_invalid) + " = " + txt,
                            Toast.LENGTH_LONG).show();
                    return;
                }

                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "keypad enter = " + val + ", type = " + mKeypayType);
                // The type code set when the keypad was opened picks the target. Codes with no
                // case here, such as the initial 0, only log the entry and change nothing. Case 15
                // ignores the typed value and uses the held RBW. Cases 29, 38 and 39 take the raw
                // text instead of the parsed number.
                switch (mKeypayType) {
                    case 1:
                        applySpan(val);
                        break;
                    case 2:
                        // Several handlers also get the raw text, so the value can be shown or
                        // sent in the form the user typed.
                        applyReferenceLevel(val, txt); break;
                    case 3:
                        applyScale(val, txt); break;
                    case 4:
                        applyAttenuation(val, txt); break;
                    case 5:
                        applyExternalOffset(val, txt); break;
                    case 7:
                        applyAverage(val, txt); break;
                    case 8:
                        applyHoldTime(val); break;
                    case 9:
                        applyLimitLine(val); break;
                    case 10:
                        applyTrackingBandwidth(val); break;
                    case 11:
                        applyCenterFrequency(val);
                        break;
                    case 12:
                        applyStartFrequency(val);
                        break;
                    case 13:
                        applyStopFrequency(val);
                        break;
                    case 14:
                        applySensitivitySpan(val); break;
                    case 15:
                        updateSensitivityMode(1, mSensitivity_Rbw); break;
                    case 16:
                        applySensitivityAtten(val); break;
                    case 17:
                        applyTrackingFrequency(val); break;
                    case 18:
                        applyMarkerFrequency(val); break;
                    case 21:
                        applyTDDGateDelay1st(val); break;
                    case 22:
                        applyTDDGateLength(val); break;
                    case 23:
                        applyTDDGatePeriod(val); break;
                    case 25:
                        applyTDDGateDelay2nd(val); break;
                    case 26:
                        applyTDDZeroSpanTime(val); break;
                    case 28:
                        applyTagsSsbFrequency(val); break;
                    case 29:
                        applyTagsGscn(txt); break;
                    case 30:
                        applyTagsDownlinkSlot(val); break;
                    case 31:
                        applyTagsUplinkSlot(val); break;
                    case 32:
                        applyTagsDownlinkSymbol(val); break;
                    case 33:
                        applyTagsUplinkSymbol(val); break;
                    case 34:
                        applyTagsPattern2Slot(val); break;
                    case 35:
                        applyTagsSlotNo(val); break;
                    case 36:
                        applyTagsStartSymbolNo(val); break;
                    case 37:
                        applyTagsSymbolWidth(val); break;
                    case 38:
                        applyTagsLteSubframe(txt); break;
                    case 39:
                        applyTagsLteSpecialSubframe(txt); break;
                }
            }
        });
    }
    /**
     * Frequency page: each entry opens the keypad in MHz with the held value, then refreshes the
     * measure mode.
     */
    private void wireFreqMenu() {
        iv_bottom_exit_freq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(0);
            }
        });
        rl_freq_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type code passed here (11 center, 1 span, 12 start, 13 stop) has to match a
                // case in wireKeypadEnter. Otherwise the entry is dropped there.
                showKeypad(2, STR_CENTERFREQ, "MHz", 11, mCenterFreq);
                refreshMeasureMode();
            }
        });
        rl_freq_span.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeypad(2, STR_SPAN, "MHz", 1, mSpan);
                refreshMeasureMode();
            }
        });
        rl_freq_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In TAGS mode, start and stop cannot be entered, though center and span still
                // can.
                if (mTAGS_ModeActive) {
                    Toast.makeText(SpectrumControl.this,
                            R.string.toast_notsupportedtags,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                showKeypad(2, STR_STARTFREQ, "MHz", 12, mStartFreq);
                refreshMeasureMode();
            }
        });
        rl_freq_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTAGS_ModeActive) {
                    Toast.makeText(SpectrumControl.this,
                            R.string.toast_notsupportedtags,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                showKeypad(2, STR_STOPFREQ, "MHz", 13, mStopFreq);
                refreshMeasureMode();
            }
        });
    }
    /**
     * Amplitude page: reference, scale, attenuation and external offset use the keypad. Preamp,
     * offset mode and auto-scale act at once.
     */
    private void wireAmpMenu() {
        iv_bottom_exit_amp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { btmFlipper.setDisplayedChild(0); }
        });
        rl_amp_ref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Amplitude entries open with dBm or dB as the unit and use type codes 2 to 5,
                // which wireKeypadEnter sends to reference, scale, attenuation and external
                // offset.
                showKeypad(3, STR_REF, "dBm", 2, mRefLevel);
            }
        });
        rl_amp_scale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeypad(3, STR_SCALE, "dB", 3, mScale);
            }
        });
        iv_amp_preamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePreamp();
            }
        });
        iv_amp_preamp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rl_amp_atten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeypad(3, STR_ATTEN, "dB", 4, mAtten);
            }
        });
        iv_amp_exoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next mode is the opposite of the held mode. The switch image, the instrument
                // and the displayed value all take the next mode.
                String next = mExtOffMode.equals("On") ? "Off" : "On";
                boolean isOn = next.equals("On");
                iv_amp_exoff.setImageResource(isOn
                        ? R.drawable.map_spectrum_control_ampscale_externaloffset_switch_on
                        : R.drawable.map_spectrum_control_ampscale_externaloffset_switch_off);
                mScpi.setExternalOffsetMode(next);
                updateSpectrumValue(STR_EXTOFFMODE, next);
                Log.d("eagleeye.ona800.GoTest.SpectrumSetup.SpectrumControl", "external offset mode = " + next + ", held = " + mExtOffMode);
            }
        });
        rl_amp_exoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeypad(3, STR_EXTOFF, "dB", 5, mExtOff);
            }
        });
        rl_specctr_autoscale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Auto-scale is refused in TAGS mode before the button is disabled, so the button
                // stays usable.
                if (mTAGS_ModeActive) {
                    Toast.makeText(SpectrumControl.this,
                            R.string.toast_notsupportedtags,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // The button stays disabled from here until the chart is restarted, so a second
                // tap cannot start another auto-scale while one is still waiting.
                rl_specctr_autoscale.setEnabled(false);
                // Wait five sweep times (sweep time / 1000 per sweep), at least 1000
                long sweepTime = parseLongSafe(mScpi.querySweepTime());

                // The chart is stopped before the queue is cleared, so traces queued under the old
                // scale are dropped and not drawn after the auto-scale.
                stopChartSchedule();
                mTraceDataQueue.clear();

                mScpi.setAutoScale();
                // Example: a sweep time of 400000 gives 400000 * 5 / 1000 = 2000; a sweep time of
                // 100000 gives 500, which is raised to the floor of 1000. Integer division
                // truncates, so any sweep time below 200000 ends at the floor.
                settle(Math.max(sweepTime * 5L / 1000L, 1000L));
                startChartSchedule(10L, 150L);

                rl_specctr_autoscale.setEnabled(true);
            }
        });
    }
}
