/*
 * Runs interference localisation on a background thread: traces arrive through addVertex, and run
 * polls the trace count every 100 ms. When the count is above four and a multiple of
 * m_nThreadInterval, run calls BuildAlgorithmData; otherwise it sends ALG_SKIP. BuildAlgorithmData
 * averages traces in threes and drops those below a power threshold derived from the averaged
 * range. It then builds the grid and NLLS estimate through GridOperation and AlgorithmNLLS,
 * optionally adds a COM estimate, and sends an AlgResults to the Handler. addVertex and the
 * polling block in run synchronize on this object, and run reads NLLS grid size and COM settings
 * once when it starts.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest.Algorithm;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.History.vertex;

/**
 * Background worker that collects traces, and every m_nThreadInterval traces runs the averaging
 * filter, the power threshold, the grid, NLLS and (while COM is on) COM. Results go to the Handler
 * as Messages whose what is a MessageType ordinal.
 */
public class InterferenceFinding extends Thread implements Runnable {
    private String TAG = "InterferenceFinding";
    private Handler mHandler = null;
    /**
     * Every trace received, in arrival order; GroupAvgFilter overwrites some entries' power in
     * place, so these objects do not always hold raw readings.
     */
    private ArrayList<Trace> mTraceVertexArray = new ArrayList<Trace>();
    /**
     * Averaged traces at or above the noise threshold; input to the grid and COM steps, and the
     * count that priv_pointCnt is compared with.
     */
    private ArrayList<Trace> mTraceVertexArray_Thres = new ArrayList<Trace>();
    /**
     * Block-average pivot traces from GroupAvgFilter; these are the same objects held in
     * mTraceVertexArray.
     */
    private ArrayList<Trace> mTraceVertexArray_GAF = new ArrayList<Trace>();
    private ArrayList<Trace> mTraceVertexArray_Thres_modify = new ArrayList<Trace>();

    private boolean isRunning = true;

    /**
     * The range starts inverted (min 100, max -150) so the first trace sets both ends.
     * GroupAvgFilter resets mMinP/mMaxP to the averaged range, while the _ori pair is only written
     * by addVertex.
     */
    private float mMinP = 100;
    private float mMinP_ori = 100;
    private float mMaxP = -150;
    private float mMaxP_ori = -150;
    /**
     * Trace counts from this poll and the previous one; run only acts when they differ.
     */
    private int m_nCurrentTraceCount = 0;
    private int m_nPrevTraceCount = 0;
    private AlgorithmCOM algCOM = new AlgorithmCOM();
    private AlgorithmNLLS algNLLS = new AlgorithmNLLS();
    private GeoUtils geoUtils = new GeoUtils();
    private GridOperation gridOPerations = new GridOperation();
    private double m_fMaxRssi = 0.0;
    private double m_fMinRssi = 0.0;
    private double m_fRssi_Diff = 0.0;
    private int m_nMaxRssiIndex = 0;
    private LatLng suspectedLoc = new LatLng(0, 0);
    private AlgResults algResults;
    /**
     * run calls BuildAlgorithmData only when the trace count is an exact multiple of this value.
     */
    private int m_nThreadInterval = 100;
    private int m_nGridRatio = 0;
    private int m_nGridSize = 0;
    private int m_nGridSize_resnlls = 0;
    /**
     * Percentage of the averaged power span added to the minimum to give the noise threshold.
     */
    private double m_fPowerDiff = 5.0;
    private int m_nCOMWeight = 1000;
    private double m_fCOMWeightThres = 5.0;

    private LatLng[] m_geoGridLocation = new LatLng[4];
    private LatLng m_geoSuspectLoc_NLLS = new LatLng(0, 0);
    private LatLng m_geoSuspectLoc_COM = new LatLng(0, 0);

    private float m_fErrorDistance_NLLS = 0.0f;
    private float m_fErrorDistance_COM = 0.0f;

    private int[] m_nGridPos_NLLS = new int[2];
    private int[] m_nGridPos_COM = new int[2];

    /**
     * Last computed threshold in dBm, copied into each AlgResults.
     */
    private double m_fCalPowerThreshold = -70.0;

    private boolean isCOMalgRunning = false;
    private int lastsize = 0;

    /**
     * Traces whose power GroupAvgFilter replaced with a block average, paired by index with their
     * previous values in mAvgPivotValues.
     */
    private ArrayList<Trace> mAvgPivotTraces = new ArrayList<Trace>();
    private ArrayList<Float> mAvgPivotValues = new ArrayList<Float>();

    public InterferenceFinding(Handler handler) {
        mHandler = handler;
    }

    /**
     * Message.obtain takes a pooled Message; what carries the enum ordinal, which equals the
     * matching ALG_* int constant below.
     */
    private void makeMessage(MessageType what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what.ordinal();
        msg.obj = obj;

        mHandler.sendMessage(msg);
    }

    /**
     * Shares the object lock with the polling block in run. Also widens both the working and the
     * _ori power range.
     */
    public synchronized void addVertex(Trace vtx) {
        mTraceVertexArray.add(vtx);
        Log.d("ALG_PER", " addVertex() index = " + vtx.getIndex() + " / value = : " + vtx.getmMaxTraceData());
        if (vtx.getmMaxTraceData() > mMaxP) {
            mMaxP = vtx.getmMaxTraceData();
            mMaxP_ori = vtx.getmMaxTraceData();
        }
        if (vtx.getmMaxTraceData() < mMinP) {
            mMinP = vtx.getmMaxTraceData();
            mMinP_ori = vtx.getmMaxTraceData();
        }
    }

    public void setIsRunning() {
        isRunning = false;
    }

    public synchronized int CheckTraceCount() {
        return mTraceVertexArray.size();
    }

    /**
     * Only resets the RSSI fields; the trace power range lives in mMinP/mMaxP.
     */
    public void InitConditionValue() {
        m_fMaxRssi = -100;
        m_fMinRssi = 0;
    }

    /**
     * Reads mTraceVertexArray_GAF, so GroupAvgFilter must run first to fill it and set
     * mMinP/mMaxP. Example: min -90, max -40, diff 5 gives -90 + 50 × 0.05 = -87.5 dBm. Returns
     * true only when at least three traces pass.
     */
    public boolean CalNoiseFilter() {
        Log.d(TAG, "run CalNoiseFilter ");
        mTraceVertexArray_Thres.clear();
        int cntdata = mTraceVertexArray_GAF.size();

        // threshold = min + (max - min) * (data diff / 100)
        float maxP = mMaxP;
        float minP = mMinP;
        m_fCalPowerThreshold = minP + (maxP - minP) * (m_fPowerDiff / 100.0);

        gridOPerations.SetPowerThreshold(m_fCalPowerThreshold);

        for (int i = 0; i < cntdata; i++) {
            if (m_fCalPowerThreshold <= mTraceVertexArray_GAF.get(i).getmMaxTraceData()) {
                mTraceVertexArray_Thres.add(mTraceVertexArray_GAF.get(i));
            }
        }
        if (mTraceVertexArray_Thres.size() > 2) {
            return true;
        } else {
            Log.d(TAG, "CalNoiseFilter return false ");
            return false;
        }
    }

    /**
     * Averages non-overlapping blocks of fperiod traces and writes each average into the block's
     * middle trace, which is also shared with mTraceVertexArray. With fperiod 3 and 10 traces,
     * blocks 0-2, 3-5 and 6-8 go to traces 1, 4 and 7. With 9 traces only the first two blocks are
     * averaged. The overwritten values are kept and put back at the start of the next call.
     */
    public void GroupAvgFilter(int fperiod) {
        Log.d(TAG, "run GroupAvgFilter ");

        float fGroupAvg = 0.0f;
        float fSum = 0.0f;

        // Without this restore, each call would average values already averaged by the previous
        // call.
        mTraceVertexArray_GAF.clear();
        for (int k = 0; k < mAvgPivotTraces.size(); k++) {
            mAvgPivotTraces.get(k).setmMaxTraceData(mAvgPivotValues.get(k));
        }
        mAvgPivotTraces.clear();
        mAvgPivotValues.clear();
        for (int i = fperiod; i < mTraceVertexArray.size(); i = i + fperiod) {
            fSum = 0.0f;
            fGroupAvg = 0.0f;
            for (int j = i - fperiod; j < i; j++) {
                fSum = fSum + mTraceVertexArray.get(j).getmMaxTraceData();
            }
            fGroupAvg = fSum / fperiod;
            // Integer division: with fperiod 3 and i = 3, block 0-2 is written to trace 2, and
            // block 3-5 to trace 5.
            int tempindex = i - (fperiod / 2);
            mAvgPivotTraces.add(mTraceVertexArray.get(tempindex));
            mAvgPivotValues.add(mTraceVertexArray.get(tempindex).getmMaxTraceData());
            mTraceVertexArray.get(tempindex).setmMaxTraceData(fGroupAvg);
            mTraceVertexArray_GAF.add(mTraceVertexArray.get(tempindex));
        }

        // Recompute the working range from averaged values only; when the list holds fperiod
        // traces or fewer, no block is formed and the range stays at 100 / -150.
        mMinP = 100.0f;
        mMaxP = -150.0f;
        for (int i = 0; i < mTraceVertexArray_GAF.size(); i++) {
            if (mTraceVertexArray_GAF.get(i).getmMaxTraceData() > mMaxP) {
                mMaxP = mTraceVertexArray_GAF.get(i).getmMaxTraceData();
            }
            if (mTraceVertexArray_GAF.get(i).getmMaxTraceData() < mMinP) {
                mMinP = mTraceVertexArray_GAF.get(i).getmMaxTraceData();
            }
        }

    }


    /**
     * Runs one pass over a caller-supplied list instead of waiting for the polling loop. Clearing
     * isRunning makes run leave its loop at its next check. m_nCurrentTraceCount is set so
     * BuildAlgorithmData reads the last trace of this list.
     */
    public synchronized void run_all(ArrayList<Trace> mTraceVertexArray) {

        Log.d(TAG, "run_all  size = " + mTraceVertexArray.size());


        isRunning = false;

        this.mTraceVertexArray.clear();

        for (int i = 0; i < mTraceVertexArray.size(); i++) {
            this.mTraceVertexArray.add(mTraceVertexArray.get(i));
            if (mTraceVertexArray.get(i).getmMaxTraceData() > mMaxP) {
                mMaxP = mTraceVertexArray.get(i).getmMaxTraceData();
            }
            if (mTraceVertexArray.get(i).getmMaxTraceData() < mMinP) {
                mMinP = mTraceVertexArray.get(i).getmMaxTraceData();
            }
        }
        m_nCurrentTraceCount = mTraceVertexArray.size();

        BuildAlgorithmData();

    }


    /**
     * Count of above-threshold traces from the previous BuildAlgorithmData call, used to choose
     * the result weight.
     */
    private int priv_pointCnt = 0;

    /**
     * Needs m_nCurrentTraceCount equal to the list size, since the last trace is read at index
     * m_nCurrentTraceCount - 1. Sends ALG_RESULT with a null payload when fewer than three traces
     * pass the threshold.
     */
    public synchronized void BuildAlgorithmData() {
        /*
        1. 노이즈 제거
        2. 격자 설정
        3. 타겟트의 위치를 추정
        ==> Grid값을 Return하는 것이 필요
         */
        GroupAvgFilter(3);

        Log.d(TAG, "run BuildAlgorithmData ");
        if (CalNoiseFilter() == false) {
            makeMessage(MessageType.ALG_RESULT, null);
            return;
        }

        gridOPerations.SetGridRatio(m_nGridRatio);
        gridOPerations.setCOM_enable(isCOMalgRunning);

        // The returned list feeds NLLS, and the gridOPerations getters below read state left by
        // this call, so they must come after it.
        ArrayList<Trace> TraceVertexArray_resnlls = gridOPerations.drawGrid3x_m(mTraceVertexArray_Thres);
        algResults = new AlgResults();
        algResults.setPointIndex(m_nCurrentTraceCount - 1);
        algResults.setGridPosition(gridOPerations.GetGridLocation());
        algResults.setPointPower(mTraceVertexArray.get(m_nCurrentTraceCount - 1).getmMaxTraceData());
        algResults.setThreshold(m_fCalPowerThreshold);

        algResults.setmMaxPowerLoc(gridOPerations.getLatLng_max_location());
        algResults.setCom2Bound(gridOPerations.getRes_latlngB());
        algResults.setmFinalFillPercent(gridOPerations.getM_finalFillpercent());

        // NLLS uses the grid centre and max-trace index from the same drawGrid3x_m call.
        algNLLS.SetTraceMaxIndex(gridOPerations.GetMaxTraceIndex());
        algNLLS.Calculate_NLLS(gridOPerations.mLatlng_GRID_center_location, TraceVertexArray_resnlls);
        algResults.setResult_NLLS(algNLLS.GetSuspectedLocation());
        algResults.setErrorDistance_NLLS(algNLLS.GetErrorDistance());
        algResults.setGridCellPosition_NLLS(algNLLS.GetGridPosition());

        if (isCOMalgRunning) {
            // The points above the threshold, weighted by their power in dBm.
            ArrayList<vertex> comVertex = new ArrayList<vertex>();
            for (Trace t : mTraceVertexArray_Thres) {
                vertex v = new vertex();
                v.setLatitude(t.getLatitude());
                v.setLongitude(t.getLongitude());
                v.setWeight(t.getmMaxTraceData());
                comVertex.add(v);
            }
            algCOM.CalculateCoM_FINAL_m(comVertex);
            m_geoSuspectLoc_COM = algCOM.GetSuspectedLocation();
            m_fErrorDistance_COM = algCOM.GetErrorDistance();
            m_nGridPos_COM = algCOM.GetGridPosition();
            algResults.setResult_COM(m_geoSuspectLoc_COM);
            algResults.setErrorDistance_COM(m_fErrorDistance_COM);
            algResults.setGridCellPosition_COM(m_nGridPos_COM);
        }

        // Weight rule: 0.3 when the thresholded count is unchanged since the last run. It is 4
        // when the newest trace holds the averaged maximum power, and in that case the first
        // earlier result weighted 3 is lowered to 1. Otherwise the weight is 1.
        if((priv_pointCnt==mTraceVertexArray_Thres.size())){ // 로케이션 기준
            algResults.setmWeight(0.3f);
        }else{
             if (mMaxP == algResults.getPointPower()) {
                algResults.setmWeight(4);
                for (int i = 0; i < mAlgresult_ArrList.size(); i++) {
                    if (mAlgresult_ArrList.get(i).getmWeight() == 3.0f) {
                        mAlgresult_ArrList.get(i).setmWeight(1);
                        break;
                    }
                }
            } else {
                algResults.setmWeight(1);
            }
        }

        Log.d(TAG, "ALG_WEIGHT algResults.getmWeight() = " + algResults.getmWeight());
        makeMessage(MessageType.ALG_RESULT, algResults);
        // Each result is kept for the life of the object; clearData does not empty this list.
        mAlgresult_ArrList.add(algResults);
        Log.d(TAG, "mAlgresult_ArrList.size() = " + mAlgresult_ArrList.size());

        // Once more than 15 results are stored, every later run also sends a combined estimate
        // over all of them as ALG_F_RESULT, skipped when it returns null.
        if(mAlgresult_ArrList.size() > 15 ) {
            double f_nlls[] = gridOPerations.drawGrid_nlls_m(mAlgresult_ArrList);
            if(f_nlls !=null) makeMessage(MessageType.ALG_F_RESULT, f_nlls);
        }

        priv_pointCnt = (mTraceVertexArray_Thres.size());
    }


    private ArrayList<AlgResults> mAlgresult_ArrList = new ArrayList<AlgResults>();

    public void SetThreadInterval(int thre_int) {
        try {
            m_nThreadInterval = thre_int;
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
        }
    }

    public int GetThreadInterval() {
        return m_nThreadInterval;
    }

    public void SetGridRatio(int gridratio) {
        try {
            m_nGridRatio = gridratio;
            gridOPerations.SetGridRatio(m_nGridRatio);
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
        }
    }

    public int GetGridRatio() {
        return m_nGridRatio;
    }

    public void SetGridSize(int gridsize) {
        try {
            m_nGridSize = gridsize;
            gridOPerations.SetGridSize(m_nGridSize);
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
        }
    }

    public int GetGridSize() {
        return m_nGridSize;
    }

    public void SetGridSize_resnlls(int gridsizenlls) {
        try {
            m_nGridSize_resnlls = gridsizenlls;
            gridOPerations.SetGridSize_resnlls(m_nGridSize_resnlls);
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
        }
    }

    public int GetGridSize_resnlls() {
        return m_nGridSize_resnlls;
    }

    public void SetDataDiff(double datadiff) {
        try {
            m_fPowerDiff = datadiff;
            gridOPerations.SetPowerThreshold(m_fPowerDiff);
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
        }
    }

    public double GetDataDiff() {
        return m_fPowerDiff;
    }

    public void SetCOMWeight(int nWeight) {
        try {
            m_nCOMWeight = nWeight;
            algCOM.SetCOMWeight(m_nCOMWeight);
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
        }
    }

    public int GetCOMWeight() {
        return m_nCOMWeight;
    }

    /**
     * Only stored here; COM receives it through SetCOMValue when run starts with COM enabled.
     */
    public void SetCOMWeightThreshold(double fThreshold) {
        try {
            m_fCOMWeightThres = fThreshold;
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
        }
    }

    public double GetCOMWeightTheshold() {
        return m_fCOMWeightThres;
    }

    /**
     * The same known source location is given to both estimators.
     */
    public void SetSourceLocation(LatLng srcLoc) {
        try {
            algCOM.SetSourceLocation(srcLoc);
            algNLLS.SetSourceLocation(srcLoc);
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
        }
    }

    public LatLng[] GetGridPosition() {
        return m_geoGridLocation;
    }

    public LatLng GetResult_NLLS() {
        return m_geoSuspectLoc_NLLS;
    }

    public LatLng GetResult_COM() {
        return m_geoSuspectLoc_COM;
    }

    public float GetErrorDistance_NLLS() {
        return m_fErrorDistance_NLLS;
    }

    public float GetErrorDistance_COM() {
        return m_fErrorDistance_COM;
    }

    /**
     * Throws IndexOutOfBoundsException when no trace is held.
     */
    public void removeVertex() {
        mTraceVertexArray.remove(mTraceVertexArray.size() - 1);
    }

    /**
     * Resetting m_nPrevTraceCount makes the next poll treat the refilled list as changed.
     */
    public void clearData() {
        mTraceVertexArray.clear();
        m_nPrevTraceCount = 0;
    }

    public float getMinPower() {
        return mMinP;
    }

    public float getMaxPower() {
        return mMaxP;
    }


    public float getMinPower_ori() {
        return mMinP_ori;
    }

    public float getMaxPower_ori() {
        return mMaxP_ori;
    }
    
    
    public void setCOMalgRunning(boolean z) {
        isCOMalgRunning = z;
    }

    /**
     * NLLS and COM are initialised once, from the settings in place when the thread starts;
     * ALG_READY is sent only after that.
     */
    @Override
    public void run() {
        Log.d(TAG, "Start Run()");

        algNLLS.InitNLLSValue(m_nGridSize);
        if(isCOMalgRunning) {
            algCOM.InitCOMValue();
            algCOM.SetCOMValue(m_nCOMWeight, m_fCOMWeightThres);
        }

        gridOPerations.InitGridVariables();
        int nGridSize = gridOPerations.GetGridSize();
        if(isCOMalgRunning) algCOM.SetGridCount(nGridSize);
        InitConditionValue();


        makeMessage(MessageType.ALG_READY, "ready");
        while (isRunning) {

            try {
                synchronized (this) {
                m_nCurrentTraceCount = CheckTraceCount();
                // Example with interval 100: counts 5 to 99 each send ALG_SKIP once, and count 100
                // runs the algorithm. Counts of four or fewer send nothing. A multiple passed
                // between two 100 ms polls is not run.
                if (isRunning && m_nCurrentTraceCount != m_nPrevTraceCount) {

                    if (m_nCurrentTraceCount > 4) {
                        if (m_nCurrentTraceCount % m_nThreadInterval == 0) {
                            Log.d(TAG, "Run alg. Cur :" + m_nCurrentTraceCount + ", (" + m_nPrevTraceCount + ")");
                            BuildAlgorithmData();
                        } else {
                            makeMessage(MessageType.ALG_SKIP, null);
                        }
                    }
                    m_nPrevTraceCount = m_nCurrentTraceCount;
                }
                }

                Thread.sleep(100);
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        Log.d(TAG, "Stop Run()");
    }

    /**
     * These equal the MessageType ordinals sent in Message.what, for handlers that switch on ints.
     */
    public static final int ALG_READY                   = 0;
    public static final int ALG_RESULT                  = 1;
    public static final int ALG_RUNNING                 = 2;
    public static final int ALG_FINISH                  = 3;
    public static final int ALG_SKIP                    = 4;
    public static final int ALG_F_RESULT                = 5;
    public static final int ALG_F_RESULT_NLLS_GRID      = 6;
    public static final int ALG_F_RESULT_NLLS_COM2      = 7;

    public enum MessageType {
        ALG_READY,
        ALG_RESULT,
        ALG_RUNNING,
        ALG_FINISH,
        ALG_SKIP,
        ALG_F_RESULT,
        ALG_F_RESULT_NLLS_GRID,
        ALG_F_RESULT_NLLS_COM2
    }
}
