package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AppCompatActivity;

public class SpectrumControl extends AppCompatActivity {

    // BW and sensitivity BW value rows
    RelativeLayout rl_bwV_1, rl_bwV_10, rl_bwV_100, rl_bwV_300, rl_bwV_3, rl_bwV_30;
    RelativeLayout rl_sensitivity_bwV_1, rl_sensitivity_bwV_10, rl_sensitivity_bwV_100, rl_sensitivity_bwV_300, rl_sensitivity_bwV_3, rl_sensitivity_bwV_30;
    RelativeLayout rl_sensitivity_bwV_auto, rl_sensitivity_bwV_3m, rl_sensitivity_bwV_300k, rl_sensitivity_bwV_10k, rl_sensitivity_bwV_3k, rl_sensitivity_bwV_1k, rl_sensitivity_bwV_240k, rl_sensitivity_bwV_120k, rl_sensitivity_bwV_60k;

    // 5G Setup
    private String strCmd;

    /**
     * Decides which sensitivity rows appear when bwMode is not 1.
     */
    private boolean m_isTAGSModeOn;
    private boolean m_bCA5GScreenLock;

    // lock or unlock screen mode
    private void sendScreenLock() {
        // Each call alternates lock and unlock. The flag is flipped before the command is sent. It
        // starts false, so the first call sends LOCK.
        if (m_bCA5GScreenLock){
            m_bCA5GScreenLock = false;
            strCmd = "SYSTem:TOUCh:UNLOck";
            Log.d("SpectrumControl", "Instrument screen unlock!");
        } else {
            m_bCA5GScreenLock = true;
            strCmd = "SYSTem:TOUCh:LOCK";
            Log.d("SpectrumControl", "Instrument screen lock!");
        }
        sendEquip5GSetupSCPI(strCmd, false);
    }

    // BW and Sensitivity visibility
    private void setBWValueVisibility(int bwMode) {
        // Only bwMode 1 shows the 1 to 300 rows; any other value hides them. This branch leaves
        // the auto, 3m to 1k and 240k to 60k sensitivity rows as they were.
        if(bwMode == 1){
            rl_bwV_1.setVisibility(View.VISIBLE);
            rl_bwV_3.setVisibility(View.VISIBLE);
            rl_bwV_10.setVisibility(View.VISIBLE);
            rl_bwV_30.setVisibility(View.VISIBLE);
            rl_bwV_100.setVisibility(View.VISIBLE);
            rl_bwV_300.setVisibility(View.VISIBLE);
            rl_sensitivity_bwV_1.setVisibility(View.VISIBLE);
            rl_sensitivity_bwV_3.setVisibility(View.VISIBLE);
            rl_sensitivity_bwV_10.setVisibility(View.VISIBLE);
            rl_sensitivity_bwV_30.setVisibility(View.VISIBLE);
            rl_sensitivity_bwV_100.setVisibility(View.VISIBLE);
           rl_sensitivity_bwV_300.setVisibility(View.VISIBLE);
        }else {
            rl_bwV_1.setVisibility(View.GONE);
            rl_bwV_3.setVisibility(View.GONE);
            rl_bwV_10.setVisibility(View.GONE);
            rl_bwV_30.setVisibility(View.GONE);
            rl_bwV_100.setVisibility(View.GONE);
            rl_bwV_300.setVisibility(View.GONE);
            rl_sensitivity_bwV_1.setVisibility(View.GONE);
            rl_sensitivity_bwV_3.setVisibility(View.GONE);
            rl_sensitivity_bwV_10.setVisibility(View.GONE);
            rl_sensitivity_bwV_30.setVisibility(View.GONE);
            rl_sensitivity_bwV_100.setVisibility(View.GONE);
            rl_sensitivity_bwV_300.setVisibility(View.GONE);

            // With TAGS mode on, only the 240k, 120k and 60k sensitivity rows stay shown. With it
            // off, only those three are hidden, and the auto through 1k rows keep whatever
            // visibility they had.
            if (m_isTAGSModeOn) {
                rl_sensitivity_bwV_auto.setVisibility(View.GONE);
                rl_sensitivity_bwV_3m.setVisibility(View.GONE);
                rl_sensitivity_bwV_300k.setVisibility(View.GONE);
                rl_sensitivity_bwV_10k.setVisibility(View.GONE);
                rl_sensitivity_bwV_3k.setVisibility(View.GONE);
                rl_sensitivity_bwV_1k.setVisibility(View.GONE);
                rl_sensitivity_bwV_240k.setVisibility(View.VISIBLE);
                rl_sensitivity_bwV_120k.setVisibility(View.VISIBLE);
                rl_sensitivity_bwV_60k.setVisibility(View.VISIBLE);
            }else{
                rl_sensitivity_bwV_240k.setVisibility(View.GONE);
                rl_sensitivity_bwV_120k.setVisibility(View.GONE);
                rl_sensitivity_bwV_60k.setVisibility(View.GONE);
            }
        }
    }
}
