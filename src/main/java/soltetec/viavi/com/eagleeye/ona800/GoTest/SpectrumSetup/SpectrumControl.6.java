package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import java.util.concurrent.ArrayBlockingQueue;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;
import soltetec.viavi.com.eagleeye.ona800.GoTest.chart.ChartService_spectrum_control;

/**
 * Hosts the spectrum control menus in a bottom ViewFlipper whose children are picked by index: 0
 * is where the exit keys lead, 4 is the Bandwidth menu, 5 is the VBW/RBW ratio menu and 11 is the
 * BW value menu. These numbers must stay in step with the layout.
 */
public class SpectrumControl extends AppCompatActivity {

    String STR_HOLD;
    String STR_AVERAGE;
    String STR_VBWRBW;

    // 종료 키 변수 모음
    private ImageView iv_bw_exit;                               // [BW]      - Bandwidth 메뉴의 종료 버튼
    private ImageView iv_bwR_exit;                              // [VBW/RBW] - VBW/RBW 비율 메뉴의 종료 버튼
    private ImageView iv_bwV_exit;                              // [RBW/VBW] - BW 값 선택 메뉴의 종료 버튼
    private ImageView iv_hold_exit;                             // [HOLD]   - 분석기의 홀드시 사용되는 이미지의 종료 버튼

    // BW 값 메뉴 제목
    private TextView tv_bwV_title;

    // Bandwidth 메뉴 버튼
    private RelativeLayout rl_bw_rbw;                           // RBW 설정 버튼
    private RelativeLayout rl_bw_vbw;                           // VBW 설정 버튼
    private RelativeLayout rl_bw_rbwvbw;                        // VBW/RBW 설정 버튼
    private RelativeLayout rl_bw_avg;                           // AVG 설정 버튼

    // VBW/RBW 비율 버튼
    private RelativeLayout rl_bwR_1;                            // VBW/RBW - 1
    private RelativeLayout rl_bwR_03;                           // VBW/RBW - 0.3
    private RelativeLayout rl_bwR_01;                           // VBW/RBW - 0.1
    private RelativeLayout rl_bwR_003;                          // VBW/RBW - 0.03
    private RelativeLayout rl_bwR_001;                          // VBW/RBW - 0.01
    private RelativeLayout rl_bwR_0003;                         // VBW/RBW - 0.003

    // BW 값 버튼
    private RelativeLayout rl_bwV_auto;                         // BW - auto
    private RelativeLayout rl_bwV_1;                            // BW - 1
    private RelativeLayout rl_bwV_3;                            // BW - 3
    private RelativeLayout rl_bwV_10;                           // BW - 10
    private RelativeLayout rl_bwV_30;                           // BW - 30
    private RelativeLayout rl_bwV_100;                          // BW - 100
    private RelativeLayout rl_bwV_300;                          // BW - 300
    private RelativeLayout rl_bwV_1k;                           // BW - 1k
    private RelativeLayout rl_bwV_3k;                           // BW - 3k
    private RelativeLayout rl_bwV_10k;                          // BW - 10k
    private RelativeLayout rl_bwV_30k;                          // BW - 30k
    private RelativeLayout rl_bwV_100k;                         // BW - 100k
    private RelativeLayout rl_bwV_300k;                         // BW - 300k
    private RelativeLayout rl_bwV_1m;                           // BW - 1M
    private RelativeLayout rl_bwV_3m;                           // BW - 3M
    private RelativeLayout rl_bwV_240k;                         // TAGS BW - 240K
    private RelativeLayout rl_bwV_120k;                         // TAGS BW - 120K
    private RelativeLayout rl_bwV_60k;                          // TAGS BW - 60K

    // HOLD Button
    private RelativeLayout rl_hold_cw;                          // 홀드시 사용 되는 RL (CW 버튼)
    private RelativeLayout rl_hold_min;                         // 홀드시 사용 되는 RL (MIN 버튼)
    private RelativeLayout rl_hold_max;                         // 홀드시 사용 되는 RL (MAX 버튼)
    private RelativeLayout rl_hold_time;                        // 홀드시 사용 되는 RL (TIME 버튼)

    // 측정 모드
    private int mMeasureMode = 0;

    ArrayBlockingQueue<Trace> mTraceDataQueue = null;

    // BTM
    private ViewFlipper btmFlipper;                             // 하단의 View를 담은 Flipper
    /**
     * This is changed to 4 whenever RBW or VBW opens the BW value menu.
     */
    public int mKeypayCallViewNo = 2;                           // 키패드 호출시 돌아갈 곳을 지정
    public int btnRes_ON;
    public int btnRes_OFF;

    // Graph 기본 변수들
    private ChartService_spectrum_control mSpectrumChartService;

    private boolean mCW_graph = true;
    private boolean mMin_graph = false;
    private boolean mMax_graph = false;
    private int mMinMax_interval = 10;

    /**
     * Six markers, indexed by marker number. mMarkerOnGraph holds the trace each marker sits on,
     * using 0=CW, 1=MIN, 2=MAX. The hold loops use the literal 6, which must match these lengths.
     */
    private boolean[] mMarkerEnable = new boolean[6];
    private int[] mMarkerOnGraph = new int[6];    // 0=CW 1=MIN 2=MAX

    //설정값을 저장하기 위한 변수
    public int mBWTarget = 0;           // 0 - RBW 1 - VBW
    private String mAverage = "0";

    private boolean mTAGS_ModeActive = false;

    private void wireBandwidthMenu() {
    // [Bandwidth 메뉴 종료]
        iv_bw_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(0);
            }
        });

        // [VBW/RBW 비율 메뉴 종료]
        iv_bwR_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the Bandwidth menu, the screen that opened the ratio menu.
                btmFlipper.setDisplayedChild(4);
            }
        });

        // [BW 값 메뉴 종료, 호출한 화면으로 복귀]
        iv_bwV_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to whichever screen opened the BW value menu, as recorded in
                // mKeypayCallViewNo.
                btmFlipper.setDisplayedChild(mKeypayCallViewNo);
            }
        });

        /*
         * [RBW 및 VBW 설정 변경]
         */
        // [RBW 설정 버튼]
        rl_bw_rbw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mBWTarget is set before changeBWLayout because that call receives it, and it
                // also tells later BW picks which bandwidth is being set.
                mBWTarget = 0;
                tv_bwV_title.setText(R.string.specctr_keypad_STR_RBW);

                changeBWLayout(mBWTarget);

                // Makes the BW value menu's exit key return to the Bandwidth menu (child 4) rather
                // than the default child 2.
                mKeypayCallViewNo = 4;
                btmFlipper.setDisplayedChild(11);
            }
        });

        // [VBW 설정 버튼]
        rl_bw_vbw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In TAGS mode only RBW can be changed, so the VBW key and the ratio key just show
                // a toast.
                if (mTAGS_ModeActive == true) {
                    Toast.makeText(SpectrumControl.this, R.string.toast_notsupportedtags, Toast.LENGTH_LONG).show();
                } else {
                    mBWTarget = 1;
                    tv_bwV_title.setText(R.string.specctr_keypad_STR_VBW);

                    changeBWLayout(mBWTarget);

                    mKeypayCallViewNo = 4;
                    btmFlipper.setDisplayedChild(11);
                }
            }
        });

        // [VBW/RBW 설정 버튼]
        rl_bw_rbwvbw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTAGS_ModeActive == true) {
                    Toast.makeText(SpectrumControl.this, R.string.toast_notsupportedtags, Toast.LENGTH_LONG).show();
                } else {
                    btmFlipper.setDisplayedChild(5);
                }
            }
        });

        // [VBW/RBW 비율 설정]
        final RelativeLayout[] relativeLayouts = {
                rl_bwR_1,
                rl_bwR_03,
                rl_bwR_01,
                rl_bwR_003,
                rl_bwR_001,
                rl_bwR_0003
        };

        final String[] ratios = {"1","0.3","0.1","0.03","0.01","0.003"};

        // ratios and relativeLayouts are paired by index, so both arrays must keep the same length
        // and order. A shorter layout array throws on a missing index.
        for (int i = 0; i < ratios.length; i++) {
            // The value is copied into a final local so each listener keeps its own ratio, since
            // the loop index cannot be captured.
            final String ratio = ratios[i];
            relativeLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mScpi.setVbwRbw(ratio);
                    // Traces queued under the previous setting are dropped here. mTraceDataQueue
                    // starts null and must be assigned before any ratio is tapped.
                    mTraceDataQueue.clear();

                    // 방금 설정된 값을 View에 보내서 반영
                    updateSpectrumValue(STR_VBWRBW, ratio);

                    btmFlipper.setDisplayedChild(4);
                }
            });
        }

        rl_bw_avg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current average string, "0" at start, is passed as the keypad's starting
                // value.
                showKeypad(4, STR_AVERAGE, "", 7, mAverage);
            }
        });

        final RelativeLayout[] rl_layouts1 = {
                rl_bwV_auto,
                rl_bwV_1,
                rl_bwV_3,
                rl_bwV_10,
                rl_bwV_30,
                rl_bwV_100,
                rl_bwV_300,
                rl_bwV_1k,
                rl_bwV_3k,
                rl_bwV_10k,
                rl_bwV_30k,
                rl_bwV_100k,
                rl_bwV_300k,
                rl_bwV_1m,
                rl_bwV_3m
        };

        // Labels are sent as plain numbers in the same order as rl_layouts1, so the 1k button
        // (index 7) sends "1000" and 3M sends "3000000".
        final String[] bandwidths1 = {
                "auto",
                "1",
                "3",
                "10",
                "30",
                "100",
                "300",
                "1000",
                "3000",
                "10000",
                "30000",
                "100000",
                "300000",
                "1000000",
                "3000000",
        };

        for(int i = 0; i < bandwidths1.length;i++) {
            final String bandwidth = bandwidths1[i];
            rl_layouts1[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyBW(bandwidth);
                }
            });
        }

        final RelativeLayout[] rl_layouts2 = {
                rl_bwV_240k,
                rl_bwV_120k,
                rl_bwV_60k
        };

        // The TAGS bandwidths go through setTAGS_BWValue instead of applyBW, and the order must
        // match rl_layouts2.
        final String[] bandwidths2 = {
                "240000",
                "120000",
                "60000"
        };

        for(int i = 0; i < bandwidths2.length;i++) {
            final String bandwidth = bandwidths2[i];
            rl_layouts2[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTAGS_BWValue(bandwidth);
                }
            });
        }
    }

    private void wireHoldMenu() {
        // [홀드 메뉴 탈출]
        iv_hold_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btmFlipper.setDisplayedChild(0);
            }
        });

        // [CW그래프]
        rl_hold_cw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCW_graph = !(mCW_graph);
                rl_hold_cw.setBackgroundResource(mCW_graph ? btnRes_ON : btnRes_OFF);

                if (mCW_graph) {
                    if (mMeasureMode == 2)
                        refreshMeasureMode();
                } else {
                    // Every enabled marker sitting on the CW trace is toggled when that trace is
                    // turned off.
                    for (int ii = 0; ii < 6; ii++) {
                        if (mMarkerEnable[ii] == true && mMarkerOnGraph[ii] == 0)
                            markerToggle(ii);
                    }
                }

                mSpectrumChartService.setCW_graph_show(mCW_graph);
            }
        });

        // [MIN그래프]
        rl_hold_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMin_graph = !(mMin_graph);
                rl_hold_min.setBackgroundResource(mMin_graph ? btnRes_ON : btnRes_OFF);

                if (mMin_graph) {
                    // The MIN trace is reset every time it is switched on, before it is shown.
                    mSpectrumChartService.setMin_reset();
                } else {
                    for (int ii = 0; ii < 6; ii++) {
                        if (mMarkerEnable[ii] == true && mMarkerOnGraph[ii] == 1)
                            markerToggle(ii);
                    }
                }

                // One hold timer serves both MIN and MAX. It starts when the first of the two is
                // turned on and stops only when the last is turned off. For example, with MAX
                // already on, turning MIN on or off leaves the timer alone.
                if ((mMax_graph) == false)
                    holdtimer(mMin_graph);

                mSpectrumChartService.setMin_graph_show(mMin_graph);
            }
        });

        // [MAX그래프]
        rl_hold_max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMax_graph = !(mMax_graph);
                rl_hold_max.setBackgroundResource(mMax_graph ? btnRes_ON : btnRes_OFF);

                if (mMax_graph) {
                    // The MAX trace is reset every time it is switched on, before it is shown.
                    mSpectrumChartService.setMax_reset();
                } else {
                    for (int ii = 0; ii < 6; ii++) {
                        if (mMarkerEnable[ii] == true && mMarkerOnGraph[ii] == 2)
                            markerToggle(ii);
                    }
                }

                if ((mMin_graph) == false)
                    holdtimer(mMax_graph);

                mSpectrumChartService.setMax_graph_show(mMax_graph);
            }
        });

        // [HOLD time설정]
        rl_hold_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current hold interval (10 at start) is passed to the keypad as text, with
                // "sec" as the unit.
                showKeypad(6, STR_HOLD, "sec", 8, String.valueOf(mMinMax_interval));
            }
        });
    }

}
