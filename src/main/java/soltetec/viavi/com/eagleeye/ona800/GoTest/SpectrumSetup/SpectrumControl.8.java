package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;

import soltetec.viavi.com.eagleeye.R;

public class SpectrumControl extends AppCompatActivity {
  private TextView tv_sensitivity_apply, tv_bwV_title;
  private ImageView iv_sensitivity_exit, iv_sensitivity_mode_switch,
      iv_sensitivity_preamp_switch, iv_sensitivity_atten_switch,
      iv_sensitivity_sweep_switch, iv_sensitivity_bwR_exit;
  private RelativeLayout rl_sensitivity_span, rl_sensitivity_rbw,
      rl_sensitivity_bwV_auto, rl_sensitivity_bwV_1, rl_sensitivity_bwV_3, rl_sensitivity_bwV_10, rl_sensitivity_bwV_30,
      rl_sensitivity_bwV_100, rl_sensitivity_bwV_300, rl_sensitivity_bwV_1k, rl_sensitivity_bwV_3k, rl_sensitivity_bwV_10k, rl_sensitivity_bwV_30k, rl_sensitivity_bwV_60k,
      rl_sensitivity_bwV_100k, rl_sensitivity_bwV_120k, rl_sensitivity_bwV_240k, rl_sensitivity_bwV_300k, rl_sensitivity_bwV_1m, rl_sensitivity_bwV_3m,
      rl_sensitivity_atten;
  private ViewFlipper btmFlipper;
  private int mSensitivityMode = 0;
  public int mBWTarget = 0;//0:RBW

  private String mSensitivity_Span = "", mSensitivity_Atten = "", mSensitivity_AttenMode = "";

  String STR_SPAN, STR_ATTEN;

  private String  mSensitivity_Preamp = "", mSensitivity_Sweep = "";

  private boolean mTDD_GatedSweepActive = false;
  private boolean mTAGS_ModeActive = false;

    private void wireSensitivityMenu() {
        iv_sensitivity_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(0);
            }
        });

        tv_sensitivity_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While TDD gated sweep or TAGS mode is active, a sweep value of "1" blocks Apply,
                // so nothing is set or saved until the sweep is toggled back.
                if ((mTDD_GatedSweepActive || mTAGS_ModeActive) && mSensitivity_Sweep.equals("1")) {
                    Toast.makeText(SpectrumControl.this,R.string.specCtrl_toast_gatedsweepfast,Toast.LENGTH_SHORT).show();
                } else {
                    setSensitivityMode();
                    saveSensitivityProfile();
                }
            }
        });

        iv_sensitivity_mode_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only 0 flips to 1; any other mode value falls back to 0.
                refreshSensitivityMode(mSensitivityMode == 0 ? 1 : 0);
            }
        });

        rl_sensitivity_span.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeypad(12, STR_SPAN, "MHz", 14, mSensitivity_Span);
            }
        });

        rl_sensitivity_rbw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mBWTarget is public, and 0 selects RBW for changeBWLayout and the list below.
                mBWTarget = 0;//rbw
                tv_bwV_title.setText(R.string.specctr_keypad_STR_RBW);
                changeBWLayout(mBWTarget);
                btmFlipper.setDisplayedChild(13);
            }
        });
        iv_sensitivity_bwR_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to child 12, the view that opened the bandwidth list.
                btmFlipper.setDisplayedChild(12);
            }
        });


        RelativeLayout[] rls = {rl_sensitivity_bwV_auto, rl_sensitivity_bwV_1, rl_sensitivity_bwV_3, rl_sensitivity_bwV_10, rl_sensitivity_bwV_30,
                rl_sensitivity_bwV_100, rl_sensitivity_bwV_300, rl_sensitivity_bwV_1k, rl_sensitivity_bwV_3k, rl_sensitivity_bwV_10k, rl_sensitivity_bwV_30k, rl_sensitivity_bwV_60k,
                rl_sensitivity_bwV_100k, rl_sensitivity_bwV_120k, rl_sensitivity_bwV_240k, rl_sensitivity_bwV_300k, rl_sensitivity_bwV_1m, rl_sensitivity_bwV_3m};

        // Index-aligned with rls: entry i is the value sent when rls[i] is tapped, so both arrays
        // must keep the same order and length. For example, rls[7] (1k) sends "1000".
        String[] bws = {"auto", "1", "3", "10", "30", "100", "300", "1000", "3000", "10000", "30000", "60000",
                "100000", "120000", "240000", "300000", "1000000", "3000000"};

        // The loop runs over rls.length, so a shorter bws would throw
        // ArrayIndexOutOfBoundsException here.
        for (int i = 0; i < rls.length; i++) {
            // A per-iteration final copy, so each listener keeps its own bandwidth rather than the
            // loop index.
            final String bandwidth = bws[i];

            rls[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applySensitivityBW(bandwidth);
                }
            });
        }

        iv_sensitivity_atten_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than "0", including the initial empty string, turns into "0" on
                // the first tap.
                mSensitivity_AttenMode = mSensitivity_AttenMode.equals("0") ? "1" : "0";
                updateSensitivityMode(2, mSensitivity_AttenMode);
            }
        });

        rl_sensitivity_atten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeypad(12, STR_ATTEN, "dB", 16, mSensitivity_Atten);
                updateSensitivityMode(2, mSensitivity_Atten);
            }
        });

        iv_sensitivity_preamp_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constant comes first, so a null value still turns into "0" instead of
                // throwing.
                mSensitivity_Preamp = "0".equals(mSensitivity_Preamp) ? "1" : "0";
                updateSensitivityMode(3, mSensitivity_Preamp);
            }
        });

        iv_sensitivity_sweep_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In TAGS mode the toggle is refused before the flip, so mSensitivity_Sweep keeps
                // its value.
                if (mTAGS_ModeActive) {
                    Toast.makeText(SpectrumControl.this, R.string.toast_notsupportedtags, Toast.LENGTH_LONG).show();
                    return;
                }

                // As with preamp, an empty or unexpected value turns into "0".
                mSensitivity_Sweep = "0".equals(mSensitivity_Sweep) ? "1" : "0";
                updateSensitivityMode(4, mSensitivity_Sweep);
            }
        });
    }
}
