/*
 * Collects Trace samples on a background thread and periodically estimates where a signal source
 * lies, reporting each step to a Handler as a Message whose what is a MessageType ordinal. Traces
 * arrive one at a time through addVertex, or all at once through run_all. run() polls every 100 ms
 * and calls BuildAlgorithmData when the count has changed, is above 4 and is a multiple of the
 * thread interval. BuildAlgorithmData averages traces in groups of three, drops those below a
 * power threshold taken from the min/max range, and passes the rest to the grid and NLLS helpers.
 * run() reads the grid size and COM settings once, when it starts.
 */
package soltetec.viavi.com.eagleeye.GoTest.Algorithm;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import soltetec.viavi.com.eagleeye.GoTest.Trace;

public class InterferenceFinding extends Thread implements Runnable {

    private AlgResults algResults;

    /**
     * These values match the MessageType ordinals that makeMessage sends, so the two lists must
     * keep the same order.
     */
    public static final int ALG_READY = 0;
    public static final int ALG_RESULT = 1;
    public static final int ALG_RUNNING = 2;
    public static final int ALG_FINISH = 3;
    public static final int ALG_SKIP = 4;
    public static final int ALG_F_RESULT = 5;
    public static final int ALG_F_RESULT_NLLS_GRID = 6;
    public static final int ALG_F_RESULT_NLLS_COM2 = 7;


    private String TAG = "InterferenceFinding";
    private Handler mHandler = null;
    /**
     * Holds the raw traces. _GAF holds the averaged pivot traces and _Thres holds the pivots that
     * pass the power threshold.
     */
    private ArrayList<Trace> mTraceVertexArray = new ArrayList<Trace>();
    private ArrayList<Trace> mTraceVertexArray_Thres = new ArrayList<Trace>();
    private ArrayList<Trace> mTraceVertexArray_GAF = new ArrayList<Trace>();
    private ArrayList<Trace> mTraceVertexArray_Thres_modify = new ArrayList<Trace>();
    private boolean isRunning = true;

    /**
     * The opposite start values (100 high, -150 low) make the first trace replace both.
     * GroupAvgFilter later recomputes mMinP/mMaxP from averaged values, while the _ori pair keeps
     * the raw extremes seen by addVertex.
     */
    private float mMinP = 100.0f;
    private float mMinP_ori = 100.0f;
    private float mMaxP = -150.0f;
    private float mMaxP_ori = -150.0f;

    private int m_nCurrentTraceCount = 0;
    private int m_nPrevTraceCount = 0;

    private AlgorithmCOM algCOM = new AlgorithmCOM();
    private AlgorithmNLLS algNLLS = new AlgorithmNLLS();
    private GeoUtils geoUtils = new GeoUtils();
    private GridOperation gridOPerations = new GridOperation();

    private double m_fMaxRssi = 0;
    private double m_fMinRssi = 0;
    private double m_fRssi_Diff = 0;
    private int m_nMaxRssiIndex = 0;
    private LatLng suspectedLoc = new LatLng(0, 0);

    /**
     * run() builds only when the trace count is an exact multiple of this value.
     */
    private int m_nThreadInterval = 100;
    private int m_nGridRatio = 0;
    private int m_nGridSize = 0;
    private int m_nGridSize_resnlls = 0;
    /**
     * A percentage of the max-minus-min power range, added to the minimum to give the noise
     * threshold.
     */
    private double m_fPowerDiff = (double)5;
    private int m_nCOMWeight = 1000;
    private double m_fCOMWeightThres = (double)5;


    private LatLng[] m_geoGridLocation = new LatLng[4];

    private LatLng m_geoSuspectLoc_NLLS = new LatLng(0,0);
    private LatLng m_geoSuspectLoc_COM = new LatLng(0,0);
    private float m_fErrorDistance_NLLS = 0;
    private float m_fErrorDistance_COM = 0;

    private int[] m_nGridPos_NLLS = new int[2];
    private int[] m_nGridPos_COM = new int[2];

    private double m_fCalPowerThreshold = -70;

    private ArrayList<AlgResults> mAlgresult_ArrList = new ArrayList<AlgResults>();

    private boolean isCOMalgRunning = false;

    /**
     * The _Thres size from the previous build; an unchanged size gives the new result a low
     * weight.
     */
    private int priv_pointCnt = 0;
    private int lastsize = 0;

    /**
     * Traces whose power GroupAvgFilter overwrote, paired by index with their original values so
     * they can be restored.
     */
    private ArrayList<Trace> mAvgPivotTraces = new ArrayList<Trace>();
    private ArrayList<Float> mAvgPivotValues = new ArrayList<Float>();

    public static enum MessageType {
        ALG_READY,
        ALG_RESULT,
        ALG_RUNNING,
        ALG_FINISH,
        ALG_SKIP,
        ALG_F_RESULT,
        ALG_F_RESULT_NLLS_GRID,
        ALG_F_RESULT_NLLS_COM2;
    }

    public InterferenceFinding (Handler handler) {
        mHandler = handler;
    }


    /**
     * Message.obtain takes a message from the platform pool, and what carries the enum ordinal so
     * the receiver can switch on it.
     */
    private void makeMessage(MessageType msgType, Object object) {
        Message msg = Message.obtain();
        msg.what = msgType.ordinal();
        msg.obj = object;
        mHandler.sendMessage(msg);
    }

    /**
     * Synchronized so an add cannot interleave with run()'s locked block or a build in progress.
     * Both the working and the _ori extremes follow the raw value.
     */
    public synchronized void addVertex(Trace trace) {
        mTraceVertexArray.add(trace);
        Log.d("ALG_PER"," addVertex() index = "+ trace.getIndex() + " / value = : "+trace.getmMaxTraceData());

        if(trace.getmMaxTraceData() > mMaxP) {
            mMaxP = trace.getmMaxTraceData();
            mMaxP_ori = mMaxP;
        }

        if(trace.getmMaxTraceData() < mMinP) {
            mMinP = trace.getmMaxTraceData();
            mMinP_ori = mMinP;
        }
    }

    /**
     * Despite its name, this only stops the polling loop, which ends after at most one more 100 ms
     * sleep.
     */
    public void setIsRunning() {
        isRunning = false;
    }

    public int CheckTraceCount() {

        int nCount = mTraceVertexArray.size();

        return nCount;
    }

    public void InitConditionValue(){

        m_fMaxRssi = (double)-100;
        m_fMinRssi = (double)0;

    }




	/**
	 * Threshold = mMinP + (mMaxP - mMinP) * m_fPowerDiff / 100. With averaged extremes of -90 and
	 * -50 and a diff of 5, it is -90 + 40 * 0.05 = -88. GAF traces at or above -88 are kept. The
	 * method returns true only if more than two traces survive.
	 */
	public boolean CalNoiseFilter()
	{
						
		Log.d(TAG, "run CalNoiseFilter ");
        mTraceVertexArray_Thres.clear();
		int count = mTraceVertexArray_GAF.size();

		double power_diff ;
		
		power_diff = (double)(mMaxP-mMinP)*((double)m_fPowerDiff / 100);
		m_fCalPowerThreshold = mMinP + power_diff;

		// Replaces any percentage that SetDataDiff forwarded with the computed absolute threshold.
		gridOPerations.SetPowerThreshold(m_fCalPowerThreshold );
		
		for(int i=0; i<count; i++)
		{
            if( m_fCalPowerThreshold  <= mTraceVertexArray_GAF.get(i).getmMaxTraceData())
			{
                mTraceVertexArray_Thres.add(mTraceVertexArray_GAF.get(i));
			}

		}
		if(mTraceVertexArray_Thres.size()>2)
		{
			return true;
		}
		else
		{
			Log.d(TAG, "CalNoiseFilter return false ");
			return false;
		}

	}
	
	/**
	 * Restores the values overwritten on the previous pass first, so that every pass averages raw
	 * data.
	 */
	public void GroupAvgFilter (int avgcnt){

		Log.d(TAG, "run GroupAvgFilter ");
        mTraceVertexArray_GAF.clear();
        for (int k = 0; k < mAvgPivotTraces.size(); k++) {
            mAvgPivotTraces.get(k).setmMaxTraceData(mAvgPivotValues.get(k));
        }
        mAvgPivotTraces.clear();
        mAvgPivotValues.clear();
		int pivot;
		float sum;
		// average each group of avgcnt traces into the group's middle trace
		for(int i=avgcnt; i < mTraceVertexArray.size(); i=i+avgcnt)
		{
			sum = 0;
			// Each pass sums the window [i-avgcnt, i). The loop runs only while i < size. With
			// avgcnt 3 and 10 traces, i takes 3, 6 and 9, giving pivots 2, 5 and 8. With 9 traces,
			// i takes only 3 and 6, so traces 6 to 8 are not averaged.
			for (int j = i - avgcnt; j < i; j++)
			{
				sum = sum + mTraceVertexArray.get(j).getmMaxTraceData();
			}
			pivot = i - (avgcnt/2);
			// This overwrites the value on the shared Trace object held in mTraceVertexArray. The
			// original value is kept and put back at the start of the next pass.
			mAvgPivotTraces.add(mTraceVertexArray.get(pivot));
			mAvgPivotValues.add(mTraceVertexArray.get(pivot).getmMaxTraceData());
			mTraceVertexArray.get(pivot).setmMaxTraceData(sum/(float)avgcnt);
            mTraceVertexArray_GAF.add(mTraceVertexArray.get(pivot));
		}
		// The extremes are reset and taken from the averaged pivots only, and CalNoiseFilter uses
		// them as its range.
		mMinP = 100.0f;
		mMaxP = -150.0f;

        for(int i=0; i<mTraceVertexArray_GAF.size(); i++)
        {
            if (mTraceVertexArray_GAF.get(i).getmMaxTraceData() > mMaxP){
                mMaxP = mTraceVertexArray_GAF.get(i).getmMaxTraceData();
            }

            if(mTraceVertexArray_GAF.get(i).getmMaxTraceData() < mMinP){
                mMinP = mTraceVertexArray_GAF.get(i).getmMaxTraceData();
            }

        }
	}



    /**
     * Replaces the whole trace list and builds at once on the calling thread. It also clears
     * isRunning, so the polling loop stops. The extremes found here merge with earlier values and
     * are then recomputed from averaged data by GroupAvgFilter.
     */
    public synchronized void run_all(ArrayList<Trace> aTra) {

        Log.d(TAG, "run_all  size = "+aTra.size());

        isRunning = false;

        mTraceVertexArray.clear();
        for ( int i=0; i<aTra.size();i++){
            mTraceVertexArray.add(aTra.get(i));
            if(aTra.get(i).getmMaxTraceData() > mMaxP) {
                mMaxP = aTra.get(i).getmMaxTraceData();
            }

            if(aTra.get(i).getmMaxTraceData() < mMinP) {
                mMinP = aTra.get(i).getmMaxTraceData();
            }
        }

        // BuildAlgorithmData reads the latest point as index m_nCurrentTraceCount - 1, so this
        // must equal the list size.
        m_nCurrentTraceCount = aTra.size();

        BuildAlgorithmData();

    }


    /**
     * Runs the pipeline in order: group average, noise filter, grid, then NLLS.
     */
    public synchronized void BuildAlgorithmData() {

        int GROUP_AVG_CNT = 3;

        GroupAvgFilter(GROUP_AVG_CNT);

	    Log.d(TAG, "run BuildAlgorithmData ");
		// If too few traces pass the filter, ALG_RESULT is posted with a null obj, so the receiver
		// must handle null.
		if(!CalNoiseFilter())
		{
			makeMessage(MessageType.ALG_RESULT, null);
            return;
		}

        gridOPerations.SetGridRatio(m_nGridRatio);

        gridOPerations.setCOM_enable(isCOMalgRunning);

        ArrayList<Trace> imsimTracearr = gridOPerations.drawGrid3x_m(mTraceVertexArray_Thres);

        algResults = new AlgResults();
        algResults.setPointIndex(m_nCurrentTraceCount - 1);

        algResults.setGridPosition(gridOPerations.GetGridLocation());


        algResults.setPointPower(mTraceVertexArray.get(m_nCurrentTraceCount -1).getmMaxTraceData());

        algResults.setThreshold(m_fCalPowerThreshold);

        algResults.setmMaxPowerLoc(gridOPerations.getLatLng_max_location());


        algResults.setCom2Bound(gridOPerations.getRes_latlngB());

        algResults.setmFinalFillPercent(gridOPerations.getM_finalFillpercent());

        // NLLS works from the grid's maximum trace index, its cell centres and the trace list that
        // drawGrid3x_m returns.
        algNLLS.SetTraceMaxIndex(gridOPerations.GetMaxTraceIndex());
        algNLLS.Calculate_NLLS(gridOPerations.mLatlng_GRID_center_location, imsimTracearr);


        algResults.setResult_NLLS(algNLLS.GetSuspectedLocation());
        algResults.setErrorDistance_NLLS(algNLLS.GetErrorDistance());
        algResults.setGridCellPosition_NLLS(algNLLS.GetGridPosition());

        // The weight is 0.3 when the filtered count has not changed since the last build. It is 4
        // when the latest point's raw power equals the averaged maximum, and 1 otherwise.
        if(priv_pointCnt == mTraceVertexArray_Thres.size()) {

            algResults.setmWeight((float) 0.3);

        }else if(mMaxP == algResults.getPointPower()) {

            algResults.setmWeight((float) 4);

            // Only the first earlier result with weight 3 is lowered to 1. That object may already
            // have been posted to the Handler.
            for (int i = 0; i < mAlgresult_ArrList.size(); i++) {
                if (mAlgresult_ArrList.get(i).getmWeight() == 3) {

                    mAlgresult_ArrList.get(i).setmWeight((float) 1);
                    break;
                }
            }
        }else{
            algResults.setmWeight((float) 1);
        }

        Log.d(TAG, "ALG_WEIGHT algResults.getmWeight() = "+algResults.getmWeight());

        // The same object is both posted and kept in the history list, so the receiver shares the
        // instance.
        makeMessage(MessageType.ALG_RESULT, algResults);

        mAlgresult_ArrList.add(algResults);


        Log.d(TAG, "mAlgresult_ArrList.size() = "+mAlgresult_ArrList.size());
        // The list is not trimmed here, so once it holds more than 15 results every later build
        // also posts an ALG_F_RESULT computed over all of them.
        if(mAlgresult_ArrList.size() > 15) {
            double res_val[] = gridOPerations.drawGrid_nlls_m(mAlgresult_ArrList);
            if (res_val != null){
                makeMessage(MessageType.ALG_F_RESULT, res_val);
            }
        }

        priv_pointCnt = mTraceVertexArray_Thres.size();
    }


	public void SetThreadInterval(int nSecond) {
		
		try {
			m_nThreadInterval = nSecond;
		} catch (Exception ex) {
            Log.d(TAG, ex.toString());
		}
		
	}
	
	public int GetThreadInterval() {
		
		return m_nThreadInterval;
	}
	
	
	
	public void SetGridRatio(int nRatio) {
		
		try {
			m_nGridRatio = nRatio;
			gridOPerations.SetGridRatio(nRatio);
		} catch (Exception ex) {
            Log.d(TAG, ex.toString());
		}
		
	}
	
	public int GetGridRatio(){
		return m_nGridRatio;
	}


    public void SetGridSize(int nSize) {

        try {
            m_nGridSize = nSize;
            gridOPerations.SetGridSize(nSize);
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
        }

    }

    public int GetGridSize(){
        return m_nGridSize;
    }


    public void SetGridSize_resnlls(int nSize) {

        try {
            m_nGridSize_resnlls = nSize;
            gridOPerations.SetGridSize_resnlls(nSize);
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
        }

    }

    public int GetGridSize_resnlls(){
        return m_nGridSize_resnlls;
    }
	
	
	/**
	 * The percentage is also forwarded as the grid threshold until CalNoiseFilter overwrites it
	 * with the computed dBm value.
	 */
	public void SetDataDiff(double fDiff) {

		try {
			m_fPowerDiff = fDiff;

			gridOPerations.SetPowerThreshold(fDiff);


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
			algCOM.SetCOMWeight(nWeight);
		} catch (Exception ex) {
            Log.d(TAG, ex.toString());
		}
		
	}
	
	public int GetCOMWeight() {
		return m_nCOMWeight;
	}
	
	
	
	public void SetCOMWeightThreshold(double fThres) {
		
		try {
			m_fCOMWeightThres = fThres;
		} catch (Exception ex) {
            Log.d(TAG, ex.toString());
		}
		
	}
	
	public double GetCOMWeightTheshold() {
		return m_fCOMWeightThres;
	}
	
	
	
	/**
	 * The same source location goes to both the COM and NLLS helpers.
	 */
	public void SetSourceLocation(LatLng geoSource) {

		try {
			algCOM.SetSourceLocation(geoSource);
			algNLLS.SetSourceLocation(geoSource);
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
     * Throws IndexOutOfBoundsException when the list is empty.
     */
    public void removeVertex() {
        mTraceVertexArray.remove(mTraceVertexArray.size()-1);
    }

    /**
     * Resetting the previous count makes the next nonzero count count as a change.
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

    public void setCOMalgRunning(boolean isrun) {
        isCOMalgRunning = isrun;
    }

    @Override
    public void run() {
        Log.d(TAG, "Start Run()");

        // The helpers are set up once, from the settings in place when the thread starts.
        algNLLS.InitNLLSValue(m_nGridSize);

        if(isCOMalgRunning) {
            algCOM.InitCOMValue();
            algCOM.SetCOMValue(m_nCOMWeight, m_fCOMWeightThres);
        }

        gridOPerations.InitGridVariables();

        int nGridCount = gridOPerations.GetGridSize();
        if(isCOMalgRunning) {
            algCOM.SetGridCount(nGridCount);
        }
        InitConditionValue();

        makeMessage(MessageType.ALG_READY, "ready");

        while(isRunning) {

            int nCurrentTraceCount = 0;

            try {

                // Shares the object lock with addVertex, run_all and BuildAlgorithmData, so the
                // count and the build see one consistent list.
                synchronized (this) {
                nCurrentTraceCount= CheckTraceCount();
                m_nCurrentTraceCount = nCurrentTraceCount;

                // With an interval of 100, each new count from 5 to 99 posts ALG_SKIP, count 100
                // builds, and counts of 4 or less post nothing. The previous count is updated on
                // every change, so each count is handled once.
                if(isRunning && nCurrentTraceCount != m_nPrevTraceCount) {
                    if(nCurrentTraceCount > 4) {
                        if(nCurrentTraceCount % m_nThreadInterval == 0) {
                            Log.d(TAG, "Run alg. Cur :" + m_nCurrentTraceCount + ", (" + m_nPrevTraceCount +")");
                            BuildAlgorithmData();
                        }
                        else {
                            makeMessage(MessageType.ALG_SKIP, null);
                        }
                    }

                    m_nPrevTraceCount = m_nCurrentTraceCount;
                }
                }

                // The sleep is outside the lock, so addVertex can proceed during it.
                Thread.sleep(100);

            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }

        Log.d(TAG, "Stop Run()");
    }

}
