package soltetec.viavi.com.eagleeye.GoTest;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_rssi;
import soltetec.viavi.com.eagleeye.GoTest.chart.ChartService_spectrum;
import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.Utils.EagleeyeUtils;

/**
 * Map screen combining location updates from Play services with the spectrum, RSSI and spectrogram
 * charts and the fold-out mini spectrum panel.
 */
public class MapsActivity extends FragmentActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{

    private TextView tv_maxdata;
    TextView tv_fullspec_info_marker;
    private ChartService_spectrum mService;
    private ChartService_rssi mService_rssi;
    private RelativeLayout rl_map_mapview;
    private RelativeLayout rl_map_minispec_control;
    private RelativeLayout rl_map_minispec_spectro_border;
    private RelativeLayout rl_map_minispec_spectro_full;
    private RelativeLayout rl_map_minispec_spectrogram;
    private RelativeLayout rl_map_minispec_specview;
    private RelativeLayout rl_map_minispec_tagssync;
    private String m_sMarkerFreq;
    private String mTargetType;
    private boolean m_bSpectroFull;

    /**
     * Selects the trace that getRssi reads for the marker: 0 current, 1 min, 2 max.
     */
    public int isMarkerOnGraph;
    private ArrayList<Double> mMaxTraceData;
    ArrayBlockingQueue<Trace> q_TraceDataQ;
    ArrayBlockingQueue<Trace> q_TraceDataQ_forAVG;
    private ArrayList<ArrayList<String>> mTraceSpectroArray_forRewindmode;
    Trace tra;
    private int m_nMarkerXPos;
    private boolean isMinispectrumFolded;
    private ImageView iv_minispec_fold;
    /**
     * Toggles the mini spectrum. Folding slides the control 600 px right and hides panels only
     * when the slide ends. Unfolding makes panels visible first so the slide-in can be seen. Which
     * panels change depends on mMainViewType, m_bSpectroFull and m_bTAGSMode.
     */
    private void setFoldMiniSpectrum() {
        Log.d("MapsActivity","minispec folded = "+isMinispectrumFolded +" / "+mMainViewType+" / spectrofull= "+ m_bSpectroFull);
        if(isMinispectrumFolded == false) {
            isMinispectrumFolded = true; //fold....
            rl_map_minispec_control.animate().translationX(0).translationXBy(600).setDuration(270);
            if(m_bTAGSMode) {
                rl_map_minispec_tagssync.animate().translationX(0).translationXBy(600).setDuration(270);
            }
            Animation mAni_right = AnimationUtils.loadAnimation(this,R.anim.slide_right);
            mAni_right.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold2);
                    if(mMainViewType == 1) {
                        if(m_bSpectroFull == false) {
                            rl_map_minispec_spectro_border.setVisibility(View.GONE);
                            rl_map_minispec_spectro_full.setVisibility(View.GONE);
                            rl_map_minispec_specview.setVisibility(View.GONE);
                            rl_spec.setVisibility(View.GONE);
                        } else {
                            Log.d("MapsActivity", "it's me #2");
                            rl_map_mapview.setVisibility(View.GONE);
                            rl_spec.setVisibility(View.GONE);
                            rl_map_minispec_spectro_border.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(m_bSpectroFull == false) {
                            rl_map_minispec_spectrogram.setVisibility(View.GONE);
                            rl_map_minispec_spectro_border.setVisibility(View.GONE);
                            rl_map_minispec_spectro_full.setVisibility(View.GONE);
                            rl_map_mapview.setVisibility(View.GONE);
                        } else {
                            rl_map_minispec_spectrogram.setVisibility(View.GONE);
                            rl_map_minispec_spectro_border.setVisibility(View.GONE);
                            rl_map_minispec_spectro_full.setVisibility(View.GONE);
                            rl_map_mapview.setVisibility(View.GONE);
                        }
                        rl_spec.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // In view type 1 with a full spectrogram, the spec view is not animated because it is
            // not part of that layout.
            if(mMainViewType == 1) {
                if(m_bSpectroFull==false) {
                    rl_map_minispec_specview.startAnimation(mAni_right);
                }
                rl_spec.startAnimation(mAni_right);
            } else {
                rl_map_mapview.startAnimation(mAni_right);
                rl_spec.startAnimation(mAni_right);
            }
        } else {
            // The button image changes at once on unfold, but on fold only after the slide ends.
            iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold);
            isMinispectrumFolded =  false; //unfold...
            rl_map_minispec_control.animate().translationX(0).translationXBy(-600).setDuration(200);
            if(m_bTAGSMode) {
                rl_map_minispec_tagssync.animate().translationX(0).translationXBy(-600).setDuration(200);
            }
            if(mMainViewType == 1) {
                if(m_bSpectroFull == false) {
                    Log.d("MapsActivity", "it's me again #1");
                    // Visibility must be set before startAnimation, or a GONE view would animate
                    // unseen.
                    rl_map_minispec_specview.setVisibility(View.VISIBLE);
                    rl_map_minispec_specview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
                    rl_spec.setVisibility(View.VISIBLE);
                    rl_spec.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
                    rl_map_minispec_spectro_border.setVisibility(View.VISIBLE);
                    rl_map_minispec_spectro_full.setVisibility(View.VISIBLE);
                } else {
                    Log.d("MapsActivity", "it's me again #2");
                    rl_map_mapview.setVisibility(View.VISIBLE);
                    rl_map_minispec_specview.setVisibility(View.VISIBLE);
                    rl_spec.setVisibility(View.VISIBLE);
                    rl_map_minispec_spectrogram.setVisibility(View.VISIBLE);
                    rl_map_minispec_spectro_border.setVisibility(View.VISIBLE);
                    rl_map_minispec_spectro_full.setVisibility(View.VISIBLE);
                    rl_map_minispec_spectro_full.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
                }
            } else {
                rl_map_mapview.setVisibility(View.VISIBLE);
                rl_map_mapview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
                if(m_bSpectroFull == false) {
                    Log.d("MapsActivity", "it's me again #3");
                    rl_map_minispec_spectrogram.setVisibility(View.VISIBLE);
                    rl_map_minispec_spectro_border.setVisibility(View.VISIBLE);
                    rl_map_minispec_spectro_full.setVisibility(View.VISIBLE);
                } else {
                    Log.d("MapsActivity", "it's me again #4");
                    rl_map_minispec_specview.setVisibility(View.VISIBLE);
                    rl_map_minispec_spectrogram.setVisibility(View.VISIBLE);
                    rl_map_minispec_spectro_border.setVisibility(View.VISIBLE);
                    rl_map_minispec_spectro_full.setVisibility(View.VISIBLE);
                }
                rl_spec.setVisibility(View.VISIBLE);
                rl_spec.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
            }
        }
        Log.d("MapsActivity","minispec folded after = "+isMinispectrumFolded +" / "+mMainViewType+" / spectrofull= "+ m_bSpectroFull);
    }

    private int mMainViewType;
    private int mMainSpectroType;

    private void performDesiredAction() {
    }

    private boolean m_bTAGSMode;

    public void setChpBarWidth() {
        // Mode 0 has no channel bar to size, so the layout is left as it is.
        if(mMeasureMode == 0) return;
        int DesireWidth_chpbar = 0;
        if(mMainViewType == 1) {
            if(mMainSpectroType == 0) {
                DesireWidth_chpbar = 501;
            } else {
                DesireWidth_chpbar = getChpBarWidthbyDimension();
            }
        } else {
            DesireWidth_chpbar = getChpBarWidthbyDimension();
        }

        // The bar width is the measure bandwidth's share of the span, applied to the drawn width.
        // With 501 px, BW 5 and span 20 this gives 501 * 0.25 = 125 px. mSpan must parse as a
        // float in the same unit as mMeasureBW.
        float calculatedMapWidth = mMeasureBW / Float.parseFloat(mSpan);
        Log.d("MapsActivity", "setChpBarWidth mMeasureBW = " + mMeasureBW + " / mSpan = "+ mSpan);
        final int chpbar_width = (int) (DesireWidth_chpbar * calculatedMapWidth);
        Log.d("MapsActivity", "setChpBarWidth chpbar_width = " + chpbar_width + " value = " + calculatedMapWidth);
        RelativeLayout.LayoutParams params_chpbar = new RelativeLayout.LayoutParams(chpbar_width, RelativeLayout.LayoutParams.MATCH_PARENT);
        // New params start centred and are switched to left alignment plus a margin when tracking
        // is off centre.
        params_chpbar.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        double nLeftPos = 0.0;
        Log.d("MapsActivity","setChpBarWidth m_nActiveMarkerNo = "+m_nActiveMarkerNo);
        // 250 is the middle of the 0..500 tracking range
        if(m_nTrackingPos != 250) {
            params_chpbar.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            params_chpbar.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
            double leftPOint = (double) m_nTrackingPos/500;
            // Centres the bar on the tracking position, scaled from 0..500 to the drawn width.
            // Position 100 with width 125 gives 501 * 0.2 - 62.5 = 37 px. Positions near 0 give a
            // negative margin.
            nLeftPos = DesireWidth_chpbar * leftPOint - chpbar_width/(double)2.0;
            Log.d("MapsActivity","MapsActivity - SPC_chpbar_tracking pos = "+m_nTrackingPos+" / "+chpbar_width);
            Log.d("MapsActivity","MapsActivity - SPC_chpbar_tracking pos(calc) = "+nLeftPos + " / "+DesireWidth_chpbar);
            params_chpbar.setMarginStart((int) (nLeftPos));
        } else {
            params_chpbar.removeRule(RelativeLayout.ALIGN_LEFT);
            params_chpbar.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }
        rl_chp_bar.setLayoutParams(params_chpbar);
    }

    public void setChpBarWidthSpectro() {
        if(mMeasureMode == 0) return;
        int DesireWidth_chpbar;
        if(mMainSpectroType == 0) {
            DesireWidth_chpbar = 501;
        } else {
            DesireWidth_chpbar = getChpBarWidthbyDimension();
        }
        Log.d("MapsActivity","setChpBarWidth mainviewtype = "+mMainViewType+" / spectrotype = "+mMainSpectroType);
        float calculatedMapWidth = mMeasureBW / Float.parseFloat(mSpan);
        final int chpbar_width = (int) (DesireWidth_chpbar* calculatedMapWidth);
        RelativeLayout.LayoutParams params_chpbar = new RelativeLayout.LayoutParams(chpbar_width, RelativeLayout.LayoutParams.MATCH_PARENT);
        params_chpbar.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        double nLeftPos = 0.0;
        if(m_nTrackingPos != 250) {
            params_chpbar.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            params_chpbar.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
            double leftPOint = (double) m_nTrackingPos/500;
            // Same placement as setChpBarWidth, but the drawn width depends only on the
            // spectrogram type.
            nLeftPos = DesireWidth_chpbar * leftPOint - chpbar_width/(double)2.0;
            params_chpbar.setMarginStart((int) (nLeftPos));
        } else {
            params_chpbar.removeRule(RelativeLayout.ALIGN_LEFT);
            params_chpbar.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }
        rl_chp_bar.setLayoutParams(params_chpbar);
    }

    /**
     * Toggles like setFoldMiniSpectrum but ignores m_bTAGSMode and m_bSpectroFull, and moves the
     * spectrogram together with the map in view types other than 1.
     */
    private void unfoldMiniSpectrum() {
        Log.d("MapsActivity","folded = "+mMainViewType);
        if(isMinispectrumFolded == false) {
            isMinispectrumFolded = true; //fold....
            rl_map_minispec_control.animate().translationX(0).translationXBy(600).setDuration(270);
            Animation mAni_right = AnimationUtils.loadAnimation(this,R.anim.slide_right);
            mAni_right.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold2);
                    if(mMainViewType == 1) {
                        rl_map_minispec_specview.setVisibility(View.GONE);
                        rl_spec.setVisibility(View.GONE);
                    } else {
                        rl_map_mapview.setVisibility(View.GONE);
                        rl_spec.setVisibility(View.GONE);
                        rl_map_minispec_spectrogram.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            if(mMainViewType == 1) {
                rl_map_minispec_specview.startAnimation(mAni_right);
                rl_spec.startAnimation(mAni_right);
            } else {
                Log.d("MapsActivity","slide right here!!");
                rl_map_mapview.startAnimation(mAni_right);
                rl_spec.startAnimation(mAni_right);
                rl_map_minispec_spectrogram.startAnimation(mAni_right);
            }
        } else {
            iv_minispec_fold.setImageResource(R.drawable.btn_map_minispec_fold);
            isMinispectrumFolded = false; //unfold...
            rl_map_minispec_control.animate().translationX(0).translationXBy(-600).setDuration(230);
            if(mMainViewType == 1) {
                rl_map_minispec_specview.setVisibility(View.VISIBLE);
                rl_map_minispec_specview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
                rl_spec.setVisibility(View.VISIBLE);
                rl_spec.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
            } else {
                rl_map_mapview.setVisibility(View.VISIBLE);
                rl_map_mapview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
                rl_spec.setVisibility(View.VISIBLE);
                rl_spec.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
                rl_map_minispec_spectrogram.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateMarkerInfoTxt() {
        // Marker number 0 means no marker is active, and the text is left unchanged.
        if(m_nActiveMarkerNo >0) {
            long markerfreq = getFreq(m_nMarkerXPos);
            m_sMarkerFreq = String.valueOf(markerfreq);
            Log.d("MapsActivity", "marker value = " + (getRssi(mService.getActiveMarkerXvalue(m_nActiveMarkerNo),isMarkerOnGraph)));
            final String strMarkerValue;
            // For CA4G the value is printed unformatted; for every other target it is rounded to
            // two decimals. mTargetType must not be null here.
            if(mTargetType.equals("CA4G") == false) {
                strMarkerValue = String.format("%.2f", getRssi(mService.getActiveMarkerXvalue(m_nActiveMarkerNo), isMarkerOnGraph));
                tv_fullspec_info_marker.setText("M" + m_nActiveMarkerNo + " : " + EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(m_sMarkerFreq), true) + " / " + strMarkerValue + " dBm");
            } else {
                tv_fullspec_info_marker.setText("M" + m_nActiveMarkerNo + " : " + EagleeyeUtils.convertToStringRepresentation(Double.parseDouble(m_sMarkerFreq), true) + " / " + getRssi(mService.getActiveMarkerXvalue(m_nActiveMarkerNo), isMarkerOnGraph) + " dBm");
            }
        }
    }

    private void updateMarkerInfoTxtPeak(long mFreq, float mPower) {
        // This persistently promotes "no marker" to marker 1, so later calls to
        // updateMarkerInfoTxt will also show text.
        if(m_nActiveMarkerNo == 0) m_nActiveMarkerNo = 1;
        final String strPeakValue = String.format("%.2f",  mPower);
        tv_fullspec_info_marker.setText("M" + m_nActiveMarkerNo + " : " + EagleeyeUtils.convertToStringRepresentation(mFreq,true) + " / " + strPeakValue + " dBm");
    }

    private String mStartFreq;
    private String mStopFreq;
    private String mSpan;
    private int mMeasureMode;
    private float mMeasureBW;
    private ArrayList<MarkerOptions> mMarkerArray;
    private String mScale;
    private String mRefLevel;
    private int m_nActiveMarkerNo;
    /**
     * traceNo 0 reads the current trace, 1 the min hold and 2 the max hold. Any other number, or
     * any exception such as an index out of range, returns 0.0. A result of 0.0 cannot be told
     * apart from a real 0 dBm reading.
     */
    private double getRssi(int xvalue, int traceNo) {
        double resdata = 0.0;
        switch(traceNo) {
            case 0:
                try {
                    resdata = Double.parseDouble(tra.getTdata().get(xvalue).toString());
                } catch(Exception e) {
                    Log.e("MapsActivity", e.toString());
                }
                break;
            case 1:
                try {
                    resdata = Double.parseDouble(mService.getMinData()[xvalue].toString());
                } catch(Exception e) {
                    Log.e("MapsActivity", e.toString());
                }
                break;
            case 2:
                try {
                    resdata = Double.parseDouble(mService.getMaxData()[xvalue].toString());
                } catch(Exception e) {
                    Log.e("MapsActivity", e.toString());
                }
                break;
        }
        return resdata;
    }

    /**
     * Tracking position in the 0..500 range; 250 keeps the channel bar centred.
     */
    private int m_nTrackingPos;
    private RelativeLayout rl_chp_bar;
    private RelativeLayout rl_spec;

    private void setRewindPosition(int index)
    {
        Log.v("MapsActivity","setRewindPosition = "+index+" / mMarkerArray.size() = "+mMarkerArray.size());
        Log.v("MapsActivity", "spectro mTraceSpectroArray_forRewindmode.size() = " + mTraceSpectroArray_forRewindmode.size());
        // An index equal to the marker count is pulled back to the last marker. Larger indexes are
        // not clamped and fail in get().
        if(mMarkerArray.size() == index) {
            index = mMarkerArray.size()-1;
            Log.v("MapsActivity", "setRewindPosition = " + index);
        }


        String[] info = mMarkerArray.get(index).getSnippet().split(",");
        tv_maxdata.setText(mMarkerArray.get(index).getTitle());

        int spectroSize = mTraceSpectroArray_forRewindmode.size();
        // info[4] from the marker snippet is the chart index. When it is at or past the number of
        // stored spectra, the last one is shown instead; size 100 with info[4] = 120 gives
        // spectroIndex -20 and chartIndex 99.
        int spectroIndex = spectroSize - Integer.parseInt(info[4]);
        int chartIndex = Integer.parseInt(info[4]);

        if( spectroIndex <= 0 ) {
            chartIndex = spectroSize - 1;
        }
        Log.v("MapsActivity", "setRewindPosition spectroIndex = " + spectroIndex + "  / chartIndex = " + chartIndex);

        // Chart failures, including chartIndex -1 when no spectra are stored, are only logged, so
        // the spectro view below still moves to the index.
        try {
            mService.updateChart_forHistoryMode(mTraceSpectroArray_forRewindmode.get(chartIndex));
            mService_rssi.updateChart_forHisMode(mMaxTraceData, Integer.parseInt(info[0]), Float.parseFloat(mRefLevel), Float.parseFloat(mScale));
        } catch (Exception e) {
            Log.e("MapsActivity", e.toString());
        }
        setRewindSpectroview(index);
    }

    // Averages the last six traces without the highest and lowest one (measure mode 0), otherwise returns the highest
    private Trace getMaxData()
    {
        Trace[] tr;
        int max_count = 0, min_count = 0;
        float max_data, min_data, sum = 0;
        try {
            // toArray fills a six-slot array only when the queue holds at most six traces. With
            // fewer, the empty slots are null and the loop throws, which is caught below and
            // yields null. With more, a larger array comes back and only its first six entries,
            // the oldest, are used.
            tr = q_TraceDataQ_forAVG.toArray(new Trace[6]);
            max_data = tr[0].getmMaxTraceData();
            min_data = tr[0].getmMaxTraceData();

            for (int i = 1; i < 6; i++) {
                if (max_data < tr[i].getmMaxTraceData()) {
                    max_data = tr[i].getmMaxTraceData();
                    max_count = i;
                }
                if (min_data > tr[i].getmMaxTraceData()) {
                    min_data = tr[i].getmMaxTraceData();
                    min_count = i;
                }
            }

            for (int i = 0; i < 6; i++) {
                if (i != max_count && i != min_count) {
                    sum += tr[i].getmMaxTraceData();
                }
            }

            if (mMeasureMode == 0) {
                // tr[5] is the same object the queue holds, so the average replaces its value in
                // the queue too. For values 1,2,3,4,5,6 the max (index 5) and min (index 0) are
                // dropped: (2+3+4+5)/4 = 3.5.
                tr[5].setmMaxTraceData(sum / 4);
                return tr[5];
            } else {
                Log.d("MapsActivity", "### getMaxData()> = "+tr[5].getmMaxTraceData());
                // Outside mode 0 no averaging happens; the trace with the highest value is
                // returned unchanged.
                return tr[max_count];
            }

        } catch (Exception e) {
            Log.e("MapsActivity", e.toString());
        }
        return  null;
    }

    private Trace getTraceData ()
    {
        Trace[] tr;
        int max_count = 0, min_count = 0;
        float max_data, min_data, sum = 0;
        try {
            tr = q_TraceDataQ.toArray(new Trace[6]);
            max_data = tr[0].getmMaxTraceData();
            min_data = tr[0].getmMaxTraceData();

            for (int i = 1; i < 6; i++) {
                if (max_data < tr[i].getmMaxTraceData()) {
                    max_data = tr[i].getmMaxTraceData();
                    max_count = i;
                }
                if (min_data > tr[i].getmMaxTraceData()) {
                    min_data = tr[i].getmMaxTraceData();
                    min_count = i;
                }
            }

            for (int i = 0; i < 6; i++) {
                if (i != max_count && i != min_count) {
                    sum += tr[i].getmMaxTraceData();
                }
            }

            if (mMeasureMode == 0) {
                // Same trimmed mean as getMaxData, but over q_TraceDataQ; the result is written
                // into the queued object at tr[5].
                tr[5].setmMaxTraceData(sum / 4);
                return tr[5];
            } else {
                Log.d("MapsActivity", "### getMaxData()> = "+tr[5].getmMaxTraceData());
                return tr[max_count];
            }

        } catch (Exception e) {
            Log.e("MapsActivity", e.toString());
        }
        return  null;
    }

    // Maps an x position (0..500) to a frequency between start and stop
    private long getFreq(int index){

        long startfreq;
        long stopfreq;

        // A value with a decimal point is parsed as a double and truncated toward zero. Anything
        // non-numeric throws NumberFormatException to the caller.
        if(mStartFreq.contains("."))
            startfreq=(long)Double.parseDouble(mStartFreq);
        else
            startfreq=Long.parseLong(mStartFreq);

        if(mStopFreq.contains("."))
            stopfreq=(long)Double.parseDouble(mStopFreq);
        else
            stopfreq=Long.parseLong(mStopFreq);

        // Integer division drops the remainder, so index 500 can land just below stop. For start
        // 700000000 and stop 800000000, range is 200000 and index 250 gives 750000000.
        long range=(stopfreq-startfreq)/500L;

        long freq=(long)index*range+startfreq;

        return freq;
    }
}
