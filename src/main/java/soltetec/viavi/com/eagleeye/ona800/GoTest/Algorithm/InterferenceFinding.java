/*
 * Runs interference-source estimation on a background thread over a growing list of signal traces,
 * and posts each outcome to an Android Handler. Traces arrive through addVertex. The polling loop
 * in run() notices when the count changes, and at counts that are multiples of the interval it
 * calls BuildAlgorithmData. That method averages groups of three traces, keeps those above a power
 * threshold, builds a grid, runs the NLLS estimate, weights the result and sends it. run_all stops
 * the loop and does one final pass over a supplied list. The trace list, the min/max power and the
 * result history are shared between callers and the thread, so the methods that touch the list are
 * synchronized on this object. Settings must be applied before start(), because run() reads them
 * once to initialise the grid and the algorithms.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest.Algorithm;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;

public class InterferenceFinding extends Thread implements Runnable
{
    private String TAG = "InterferenceFinding";
    private Handler mHandler = null;
    /**
     * Raw traces in arrival order; GroupAvgFilter writes averages into some of these shared Trace
     * objects in place.
     */
    private ArrayList<Trace> mTraceVertexArray = new ArrayList<Trace>();
    /**
     * Subset of the averaged traces whose power is at or above the computed threshold; it is
     * rebuilt by each CalNoiseFilter call.
     */
    private ArrayList<Trace> mTraceVertexArray_Thres = new ArrayList<Trace>();
    /**
     * One averaged pivot trace per complete group of three, rebuilt by each GroupAvgFilter call.
     */
    private ArrayList<Trace> mTraceVertexArray_GAF = new ArrayList<Trace>();
    private ArrayList<Trace> mTraceVertexArray_Thres_modify = new ArrayList<Trace>();

    private boolean isRunning = true;
	/**
	 * Start values are sentinels, so the first trace in the range -150 to 100 replaces both the
	 * minimum and the maximum.
	 */
	private float mMinP = 100;
    private float mMinP_ori = 100;
	private float mMaxP = -150;
    private float mMaxP_ori = -150;

    /**
     * Used by run() to detect a change in the trace count; the current count also selects the last
     * trace in BuildAlgorithmData.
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
    private LatLng suspectedLoc = new LatLng(0,0);


    // input variables.
    //--------------------------------------
    private int m_nThreadInterval = 100;
    private int m_nGridRatio = 0;
    private int m_nGridSize = 0;
    private int m_nGridSize_resnlls = 0;
    private double m_fPowerDiff = 5.0;
    private int m_nCOMWeight = 1000;
    private double m_fCOMWeightThres = 5.0;

    // output variables.
    //--------------------------------------
    private LatLng[] m_geoGridLocation = new LatLng[4];
    private LatLng m_geoSuspectLoc_NLLS = new LatLng(0,0);
    private LatLng m_geoSuspectLoc_COM = new LatLng(0,0);
    private float m_fErrorDistance_NLLS = 0;
    private float m_fErrorDistance_COM = 0;
    private int[] m_nGridPos_NLLS = new int[2];
    private int[] m_nGridPos_COM = new int[2];

    private double m_fCalPowerThreshold = -70;

    private ArrayList<AlgResults> mAlgresult_ArrList = new ArrayList<AlgResults>();
    private AlgResults algResults;

    /**
     * When false, run() skips the COM setup and the grid is told COM is off.
     */
    private boolean isCOMalgRunning = false;

    //apply weight
    private int priv_pointCnt = 0;
    private int lastsize = 0;

    /**
     * Parallel lists in which index k pairs a pivot trace with its value before averaging, so the
     * raw values can be restored on the next pass.
     */
    private ArrayList<Trace> mAvgPivotTraces = new ArrayList<Trace>();
    private ArrayList<Float> mAvgPivotValues = new ArrayList<Float>();

	/**
	 * These values equal the ordinals of MessageType, so a handler can compare msg.what with these
	 * constants.
	 */
	public static final int ALG_READY = 0;
	public static final int ALG_RESULT = 1;
	public static final int ALG_RUNNING = 2;
	public static final int ALG_FINISH = 3;
    public static final int ALG_SKIP = 4;
    public static final int ALG_F_RESULT = 5;
    public static final int ALG_F_RESULT_NLLS_GRID = 6;
    public static final int ALG_F_RESULT_NLLS_COM2 = 7;

	public InterferenceFinding(Handler handler)
	{
		mHandler = handler;
	}

    public enum MessageType
    {
        ALG_READY,
        ALG_RESULT,
        ALG_RUNNING,
        ALG_FINISH,
        ALG_SKIP,
        ALG_F_RESULT,
        ALG_F_RESULT_NLLS_GRID,
        ALG_F_RESULT_NLLS_COM2
    }

    /**
     * Sets msg.what to the enum ordinal, which lines up with the int constants above, and sends
     * through the Handler given to the constructor.
     */
    private void makeMessage(MessageType eStatus, Object msgObj)
    {
        Message msg = Message.obtain();
        msg.what = eStatus.ordinal();
        msg.obj = msgObj;

        mHandler.sendMessage(msg);
    }

	/**
	 * Updates both the working and the _ori extremes; only the working pair is later overwritten
	 * by GroupAvgFilter.
	 */
	public synchronized void addVertex(Trace trace)
	{
        mTraceVertexArray.add(trace);

        Log.d("ALG_PER"," addVertex() index = " + trace.getIndex() + " / value = : " + trace.getmMaxTraceData());

        if( trace.getmMaxTraceData() > mMaxP)
        {
            mMaxP_ori = mMaxP = trace.getmMaxTraceData();
        }
        if( trace.getmMaxTraceData() < mMinP)
        {
            mMinP_ori = mMinP = trace.getmMaxTraceData();
        }
    }

	/**
	 * Sets the flag to false; the loop in run() ends after its current iteration.
	 */
	public void setIsRunning() // to stop inside thread
	{
		isRunning = false;
	}

	/**
	 * Synchronized, so the count cannot change while BuildAlgorithmData is iterating the list.
	 */
	public synchronized int CheckTraceCount() // to sync interference finding and trace
	{
        return mTraceVertexArray.size();
	}

	public void InitConditionValue()
	{
		m_fMaxRssi = -100.00;
		m_fMinRssi = 0.00;
	}



	/**
	 * Returns true only when more than two averaged traces pass, which is the minimum
	 * BuildAlgorithmData needs to proceed.
	 */
	public boolean CalNoiseFilter()
	{
        Log.d(TAG,"run CalNoiseFilter ");

        mTraceVertexArray_Thres.clear();
        int size_mTraceVertexArray_GAF = mTraceVertexArray_GAF.size();

        // The threshold sits m_fPowerDiff percent of the way up from min to max; for example, min
        // -90, max -50 and diff 5 give -90 + 40 * 0.05 = -88.
        m_fCalPowerThreshold =  mMinP +((mMaxP - mMinP)* (m_fPowerDiff/100.0));
        // This overwrites the grid's threshold with the computed power value.
        gridOPerations.SetPowerThreshold(m_fCalPowerThreshold);
        for (int i = 0; i < size_mTraceVertexArray_GAF; i++) {
            if (m_fCalPowerThreshold <= mTraceVertexArray_GAF.get(i).getmMaxTraceData()) {
                mTraceVertexArray_Thres.add(mTraceVertexArray_GAF.get(i));
            }
        }

        if(mTraceVertexArray_Thres.size()>2){
            return true;
        }
        else{
            Log.d(TAG,"CalNoiseFilter return false ");
            return false;
        }
	}


    /**
     * For num = 3, groups cover indices 0-2, 3-5 and so on. Because the loop requires j < size, a
     * group ending at the last trace is averaged only once another trace follows it. For example,
     * 9 traces give two groups and 10 traces give three.
     */
    public void GroupAvgFilter(int num)
    {
        int size_traceVertexArray = mTraceVertexArray.size();
        float sum_Data = 0;
        Log.d(TAG,"run GroupAvgFilter ");
        mTraceVertexArray_GAF.clear(); // clear first
        // Restores the raw values saved by the previous call, so repeated calls average raw data
        // instead of earlier averages.
        for (int k = 0; k < mAvgPivotTraces.size(); k++) {
            mAvgPivotTraces.get(k).setmMaxTraceData(mAvgPivotValues.get(k));
        }
        mAvgPivotTraces.clear();
        mAvgPivotValues.clear();


        for (int j = num; j < size_traceVertexArray; j+= num)
        {
            sum_Data = 0;
            for (int kk = j-num; kk < j; kk++) // offset
            {
                sum_Data += mTraceVertexArray.get(kk).getmMaxTraceData();
            }

            // The average overwrites the value on the shared Trace at index j - num/2. For num = 3
            // that is the group's last member (3 - 1 = 2). The original value is kept and put
            // back at the start of the next call.
            mAvgPivotTraces.add(mTraceVertexArray.get(j-(num/2)));
            mAvgPivotValues.add(mTraceVertexArray.get(j-(num/2)).getmMaxTraceData());
            mTraceVertexArray.get(j-(num/2)).setmMaxTraceData(sum_Data/num);
            mTraceVertexArray_GAF.add(mTraceVertexArray.get(j-(num/2)));
        }

        // After the reset, min and max describe only the averaged pivots; with fewer than num
        // traces the sentinels 100 and -150 remain.
        mMinP = 100;
        mMaxP = -150;
        for (int tmp = 0; tmp < mTraceVertexArray_GAF.size(); tmp++) {
            if( mTraceVertexArray_GAF.get(tmp).getmMaxTraceData() > mMaxP)
            {
                mMaxP = mTraceVertexArray_GAF.get(tmp).getmMaxTraceData();
            }
            if( mTraceVertexArray_GAF.get(tmp).getmMaxTraceData() < mMinP)
            {
                mMinP = mTraceVertexArray_GAF.get(tmp).getmMaxTraceData();
            }
        }
    }

    /**
     * Replaces the live list with the supplied traces and runs one final build. Being
     * synchronized, it waits for any pass already running in the loop.
     */
    public synchronized void run_all(ArrayList<Trace> mTraceVertexArray_Thres_modify_ext)
    {
        Log.d(TAG, "run_all  size = "+ mTraceVertexArray_Thres_modify_ext.size());


        // Ends the polling loop so the thread does not rebuild over this list concurrently.
        isRunning = false; // for stop thread
        mTraceVertexArray.clear();

        for (int i = 0; i < mTraceVertexArray_Thres_modify_ext.size(); i++)
        {
            mTraceVertexArray.add(mTraceVertexArray_Thres_modify_ext.get(i));

            // Min and max are only widened here, not reset, but GroupAvgFilter recomputes them
            // from the averages anyway.
            if( mTraceVertexArray_Thres_modify_ext.get(i).getmMaxTraceData() > mMaxP)
            {
                mMaxP = mTraceVertexArray_Thres_modify_ext.get(i).getmMaxTraceData();
            }
            if( mTraceVertexArray_Thres_modify_ext.get(i).getmMaxTraceData() < mMinP)
            {
                mMinP = mTraceVertexArray_Thres_modify_ext.get(i).getmMaxTraceData();
            }

        }
        m_nCurrentTraceCount = mTraceVertexArray_Thres_modify_ext.size();

        BuildAlgorithmData();
    }

    /**
     * Callers must hold the list stable; both run() and run_all call this method under the object
     * lock. Every call posts exactly one ALG_RESULT, which carries null when the noise filter
     * rejects the data.
     */
    public synchronized void BuildAlgorithmData()
    {
        GroupAvgFilter(3);

        Log.d(TAG,"run BuildAlgorithmData ");
        if (CalNoiseFilter())
        {
            gridOPerations.SetGridRatio(m_nGridRatio);
            gridOPerations.setCOM_enable(isCOMalgRunning);
            ArrayList<Trace> avgNoise = gridOPerations.drawGrid3x_m(mTraceVertexArray_Thres); // update grid location. (3X3 Grid)


            algResults = new AlgResults();

            algResults.setPointIndex(m_nCurrentTraceCount-1);
            algResults.setGridPosition(gridOPerations.GetGridLocation());
            // The last trace is never a pivot, because pivots sit at j - 1 with j < size, so this
            // is its raw power.
            algResults.setPointPower(mTraceVertexArray.get(m_nCurrentTraceCount - 1).getmMaxTraceData());
            algResults.setThreshold(m_fCalPowerThreshold);
            algResults.setmMaxPowerLoc(gridOPerations.getLatLng_max_location());
            algResults.setCom2Bound(gridOPerations.getRes_latlngB());
            algResults.setmFinalFillPercent(gridOPerations.getM_finalFillpercent());


            algNLLS.SetTraceMaxIndex(gridOPerations.GetMaxTraceIndex());
            algNLLS.Calculate_NLLS(gridOPerations.mLatlng_GRID_center_location, avgNoise);

            algResults.setResult_NLLS(algNLLS.GetSuspectedLocation());
            algResults.setErrorDistance_NLLS( algNLLS.GetErrorDistance()) ;
            algResults.setGridCellPosition_NLLS( algNLLS.GetGridPosition());



            //*****************apply weight

            if(priv_pointCnt == mTraceVertexArray_Thres.size()){
                // If no new trace has passed the threshold since the last successful build, the
                // result is down-weighted.
                algResults.setmWeight(0.3f);
            }
            else
            {
                // This is an exact float comparison of the raw last power with the largest group
                // average. On a match, the first stored result with weight 3 is lowered to 1.
                if(mMaxP == algResults.getPointPower())
                {
                    algResults.setmWeight(4f);

                    for(int index =0; index < mAlgresult_ArrList.size(); index++)
                    {
                        if(mAlgresult_ArrList.get(index).getmWeight() == 3f)
                        {
                            mAlgresult_ArrList.get(index).setmWeight(1f);
                            break;
                        }
                    }
                }
                else
                    algResults.setmWeight(1f);
            }


            Log.d(TAG,"ALG_WEIGHT algResults.getmWeight() = " + algResults.getmWeight());

            // send the result to the handler.
            // Message Type = ALG_RESULT
            // output value = algResults
            makeMessage(MessageType.ALG_RESULT, algResults);

            mAlgresult_ArrList.add(algResults);

        Log.d(TAG,"mAlgresult_ArrList.size() = "+ mAlgresult_ArrList.size());

            // From the sixteenth stored result onward, every build also asks the grid for a fit
            // over the whole history and posts it as ALG_F_RESULT when one is returned.
            if(mAlgresult_ArrList.size() > 15){
                double[] alpha_beta = gridOPerations.drawGrid_nlls_m(mAlgresult_ArrList);
                if(alpha_beta != null)
                makeMessage(MessageType.ALG_F_RESULT, alpha_beta);
            }
            // Updated only on the success path, so the next comparison is against the last build
            // that passed the filter.
            priv_pointCnt = mTraceVertexArray_Thres.size();
        }
        else
        {
            // The handler receives ALG_RESULT with a null object when two or fewer traces pass the
            // filter.
            makeMessage(MessageType.ALG_RESULT, null);
        }

    }

	/**
	 * The interval is a trace count used as a modulus in run(), not a time; polling stays at 100
	 * ms.
	 */
	public void SetThreadInterval(int nCount)
	{
		try
        {
			m_nThreadInterval = nCount;
		}
		catch (Exception e)
        {
			Log.d(TAG, e.toString());
		}
	}

    public int GetThreadInterval()
    {
        return m_nThreadInterval;
    }

	public void SetGridRatio(int nGridRatio)
	{
		try
        {
			m_nGridRatio = nGridRatio;
			gridOPerations.SetGridRatio(m_nGridRatio);
		}
		catch (Exception e)
        {
			Log.d(TAG, e.toString());
		}
	}

    public int GetGridRatio()
    {
        return m_nGridRatio;
    }

	/**
	 * run() reads m_nGridSize once at start, so changing it later does not reinitialise the NLLS
	 * values.
	 */
	public void SetGridSize(int nGridSize)
    {
        try
        {
            m_nGridSize = nGridSize;
            gridOPerations.SetGridSize(m_nGridSize);
        }
        catch (Exception e)
        {
            Log.d(TAG, e.toString());
        }
	}

    public int GetGridSize()
    {
        return m_nGridSize;
    }

    public void SetGridSize_resnlls(int nGridSize)
    {
        try
        {
         m_nGridSize_resnlls = nGridSize;
            gridOPerations.SetGridSize_resnlls(m_nGridSize_resnlls);
        }
        catch (Exception e)
        {
            Log.d(TAG, e.toString());
        }
    }

    public int GetGridSize_resnlls()
    {
        return m_nGridSize_resnlls;
    }


	/**
	 * m_fPowerDiff is the percentage used by CalNoiseFilter, which later replaces the grid
	 * threshold set here with the computed value.
	 */
	public void SetDataDiff(double fDataDff)
	{
		try
		{
			m_fPowerDiff = fDataDff;
			gridOPerations.SetPowerThreshold(m_fPowerDiff);
		}
		catch (Exception e)
		{
			Log.d(TAG, e.toString());
		}
	}

    public double GetDataDiff()
    {
        return m_fPowerDiff;
    }

	public void SetCOMWeight(int nGridSize)
	{
		try
        {
			m_nCOMWeight = nGridSize;
			algCOM.SetCOMWeight(m_nCOMWeight);
		}
		catch (Exception e)
        {
			Log.d(TAG, e.toString());
		}
	}

    public int GetCOMWeight()
    {
        return m_nCOMWeight;
    }

    /**
     * Stored only; it reaches the COM algorithm in run() when COM is enabled.
     */
    public void SetCOMWeightThreshold(double fCOMWeightThres)
    {
        try
        {
            m_fCOMWeightThres = fCOMWeightThres;
        }
        catch (Exception e)
        {
            Log.d(TAG, e.toString());
        }
    }

    public double GetCOMWeightTheshold()
    {
        return m_fCOMWeightThres;
    }

	public void SetSourceLocation(LatLng geoLocation)
	{
		try
        {
			algCOM.SetSourceLocation(geoLocation);
			algNLLS.SetSourceLocation(geoLocation);
		}
		catch (Exception e)
        {
			Log.d(TAG, e.toString());
		}
	}

    public LatLng[] GetGridPosition()
    {
        return m_geoGridLocation;
    }

    public LatLng GetResult_NLLS()
    {
        return m_geoSuspectLoc_NLLS;
    }

    public LatLng GetResult_COM()
    {
        return m_geoSuspectLoc_COM;
    }

    public float GetErrorDistance_NLLS()
    {
        return m_fErrorDistance_NLLS;
    }

    public float GetErrorDistance_COM()
    {
        return m_fErrorDistance_COM;
    }

	/**
	 * Not synchronized; on an empty list remove(-1) throws IndexOutOfBoundsException.
	 */
	public void removeVertex() // to remove inside thread
	{
        mTraceVertexArray.remove(mTraceVertexArray.size()-1);
	}

	/**
	 * Resetting the previous count makes the next addVertex register as a change; the min/max
	 * values are kept.
	 */
	public void clearData() // to reset inside thread
	{
        mTraceVertexArray.clear();
		m_nPrevTraceCount = 0;
	}

    public float getMinPower()
    {
        return mMinP;
    }
    public float getMaxPower()
    {
        return mMaxP;
    }

    /**
     * Extremes of the raw traces, unaffected by averaging.
     */
    public float getMinPower_ori()
    {
        return mMinP_ori;
    }
    public float getMaxPower_ori()
    {
        return mMaxP_ori;
    }

    public void setCOMalgRunning(boolean enable)
    {
        isCOMalgRunning = enable;
    }

	/**
	 * Initialises the algorithms from the current settings, posts ALG_READY and then polls every
	 * 100 ms until isRunning is cleared.
	 */
	@Override
	public void run() 
	{
		Log.d(TAG, "Start Run()");

        // init settings for algorithms
        algNLLS.InitNLLSValue(m_nGridSize);
        if (isCOMalgRunning)
        {
            algCOM.InitCOMValue();
            algCOM.SetCOMValue(m_nCOMWeight, m_fCOMWeightThres);
        }

		gridOPerations.InitGridVariables();
        int nGridSize = gridOPerations.GetGridSize();
        if (isCOMalgRunning)
        {
            algCOM.SetGridCount(nGridSize);
        }

		// init min/max rssi values.
        InitConditionValue();
		
		makeMessage(MessageType.ALG_READY, "ready");
		while(isRunning)
		{
			try
            {
                // Holding the lock for the whole check-and-build keeps addVertex and run_all from
                // changing the list mid-pass.
                synchronized (this)
                {
                m_nCurrentTraceCount = CheckTraceCount();

                if (isRunning && m_nCurrentTraceCount != m_nPrevTraceCount)
                {
                    // Counts of 4 or fewer are recorded silently, with no message posted.
                    if (m_nCurrentTraceCount > 4)
                    {
                        // For example, with an interval of 100 the build runs at 100, 200 and so
                        // on, and other counts post ALG_SKIP. An interval of 0 makes the modulo
                        // throw ArithmeticException, which is caught below before the previous
                        // count is updated, so the check repeats on each cycle.
                        if ((m_nCurrentTraceCount % m_nThreadInterval) == 0)
                        {
                            Log.d(TAG, "Run alg. Cur :" + m_nCurrentTraceCount +
                                    ", (" + m_nPrevTraceCount + ")");

                            BuildAlgorithmData();
                        }
                        else
                        {
                            // send skip message.
                            makeMessage(MessageType.ALG_SKIP, null);
                        }
                    }

                    m_nPrevTraceCount = m_nCurrentTraceCount;
                }
                }

				// The fixed sleep sets the polling period; traces added during it are seen
				// together as one count change.
				Thread.sleep(100);
			}
			catch (Exception e)
            {
				Log.d(TAG, e.toString());
			}
		}

		Log.d(TAG, "Stop Run()");
	}


}
