/*
 * Picks the most likely source cell from a grid of candidate centers by least squares on received
 * power along a trace path. A caller runs InitNLLSValue to size the grid and allocate the error
 * matrix, sets the known source and the strongest trace's index, then calls Calculate_NLLS with
 * cell centers and traces. That call scores every cell and keeps the lowest score. It stores the
 * chosen cell, its center as the suspected location, the distance from the source and a repeat
 * counter, all read back by the getters.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest.Algorithm;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;

import java.util.ArrayList;

import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.History.vertex;

public class AlgorithmNLLS
{
	private String TAG = "AlgorithmNLLS";
	private GoogleMap mMap;
	ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
	ArrayList<Trace> mTraceArray_op = new ArrayList<Trace>();
	public LatLng m_geoSuspectedLocation;
	public LatLng mLatlng_source;
	private double lng_min, lat_min, lng_max, lat_max;
	
	private ArrayList<vertex> mLatLng = new ArrayList<vertex>();
	private ArrayList<Polygon> mGridBlock = new ArrayList<Polygon>();
	private ArrayList<LatLng> mLatlng_GRID_arraylist  = new ArrayList<LatLng>();
	
	private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<vertex>();
	private int GRID_COUNT=20;
	private Double[][] mLatlng_GRID_center_LeastSquare;
	private double m_fRFPathLossExp = 0.0;
	public int m_nTraceMaxIndex ;
	
	public AlgorithmNLLS(){
		// Variable Initialisation
			m_fRFPathLossExp = 5; 
			m_fGridHeight = 0;
			m_fGridWidth = 0;
			m_fTotalHeight = 0;
			m_fTotalWidth = 0;
			loc_p1 = new Location("dummyprovider");
			loc_p2 = new Location("dummyprovider");
			m_nGridMTCount = 0;
			m_nGridXPos = 0;
			m_nGridYPos = 0;
			m_nPrevGridXPos = 0;
			m_nPrevGridYPos = 0;
			m_fAreaDiameter = 0.0;
			m_fExpDirection = 0.0;
			m_nAlgorithmStep = 0;
			m_fCurrentBearing = 0;
			m_fErrorDistance = 0;
	}
	
	
	/**
	 * Must run before Calculate_NLLS, since the constructor leaves the error matrix null.
	 * nGridCount sets the matrix size and how many rows and columns of the centers array are read,
	 * so that array must be at least that large.
	 */
	public void InitNLLSValue(int nGridCount)
	{
		GRID_COUNT=nGridCount;  // 20 is the default value of nls algorithm
		m_fRFPathLossExp = 5; 
		m_nAlgorithmStep = 0;
		m_fCurrentBearing = 0;
		m_nGridMTCount = 0;
		m_nGridXPos = 0;
		m_nGridYPos = 0;
		m_nPrevGridXPos = 0;
		m_nPrevGridYPos = 0;
		LatLngBounds[][] gridBounds = new LatLngBounds[nGridCount][nGridCount];
		LatLng[][] gridCenters = new LatLng[GRID_COUNT][GRID_COUNT];
		this.mLatlng_GRID_center_LeastSquare = new Double[GRID_COUNT][GRID_COUNT];        
	}
	
	
	
	public void  SetSourceLocation(LatLng Latlng_location)
	{
		try{
			mLatlng_source = Latlng_location;
		}catch(Exception e)
		{
			Log.d(TAG, e.toString());
		}
	}
	
	
	private int m_nGridXPos = 0;
	private int m_nGridYPos = 0;
	public int[]  GetGridPosition()
	{
		int[] returnVal = {m_nGridXPos, m_nGridYPos};
		
		return returnVal ;	
	}
	
	/**
	 * Index into the trace list passed to Calculate_NLLS; it must be below that list's size or the
	 * call throws.
	 */
	public void SetTraceMaxIndex(int nTraceMaxIndex)
	{
		m_nTraceMaxIndex = nTraceMaxIndex ;
	}
	
	private LatLng CalculateGoMForGrid(ArrayList <LatLng> mCenterLatlng )
	{
		LatLng nGoMValue ;
		int nSize = mCenterLatlng.size();
		double iWeigth_sum_latitude = 0;
		double iWeigth_sum_longitude = 0;
		double dTotal_latitude = 0;
		double dTotal_longitude= 0;
		double Latitude, Longitude; 
		double iWeigth;
			
		for(int nIndex= 0; nIndex < nSize; nIndex ++)
		{
			// each vertex have the same weight in the grid
			iWeigth= 1 ;
			
			dTotal_latitude += iWeigth ;
			Latitude = mCenterLatlng.get(nIndex).latitude * iWeigth ;
			iWeigth_sum_latitude += Latitude;
			
			dTotal_longitude += iWeigth ;
			Longitude = mCenterLatlng.get(nIndex).longitude * iWeigth ;
			iWeigth_sum_longitude += Longitude;			
		}
		
		Latitude = iWeigth_sum_latitude/dTotal_latitude;
		Longitude = iWeigth_sum_longitude/dTotal_longitude;
		
		nGoMValue = new LatLng(Latitude,Longitude);
		
		return nGoMValue ;
	}

	private int m_nPrevGridXPos = 0;
	private int m_nPrevGridYPos = 0;
	/**
	 * Needs a nonempty trace list, because the strongest trace is read unconditionally. With a
	 * single trace no pairs exist, so every cell scores 0 and cell (0, 0) is chosen.
	 */
	public void Calculate_NLLS(LatLng [][] mTowerCenterLatlng_Total, ArrayList <Trace> mTraceArray)
	{
		// The sum covers every trace and is divided by the full count. For -60, -70, -80 that
		// gives -70. With max index 0, the difference is 10.
		int Track_count = mTraceArray.size();
		double fSum_NLLS = 0;
		for(int nIndex=0; nIndex < Track_count; nIndex ++)
			fSum_NLLS +=mTraceArray.get(nIndex).getmMaxTraceData();
		
		double fDiff_NLLS = mTraceArray.get(m_nTraceMaxIndex).getmMaxTraceData() - fSum_NLLS/Track_count;
		
		Log.d("Calculate_NLLS", "#2++ Start For loop ");
		Log.d("Calculate_NLLS", "#3++ m_nTraceMaxIndex =  " + m_nTraceMaxIndex);
		for(int nRow=0; nRow < GRID_COUNT; nRow ++)
		{
			for(int nCol=0; nCol < GRID_COUNT; nCol ++)
			{
				LatLng center_location = mTowerCenterLatlng_Total[nRow][nCol];
				
				double least_square_sum =0;
				
				for(int nIndex=0; nIndex < mTraceArray.size()-1; nIndex ++)
				{
					double actual = mTraceArray.get(nIndex).getmMaxTraceData();

					double goal = mTraceArray.get(nIndex+1).getmMaxTraceData();
					
					if(nIndex ==  m_nTraceMaxIndex)
					{
						// Raises the strongest trace's level by half its excess over the mean, so
						// in the -60, -70, -80 example actual goes from -60 to -55. If the
						// strongest is the last trace, it never serves as actual and gets no
						// raise.
						actual += fDiff_NLLS/2 ;
					}
					
					int nIndex1 = nIndex;
					int nIndex2 = nIndex+1;
					
					double Distance1_vertex = geoUtils.distanceTo(mTraceArray.get(nIndex1).getLatLng(), center_location);	
					double Distance2_vertex = geoUtils.distanceTo(mTraceArray.get(nIndex2).getLatLng(), center_location);
					
					// Squared gap between the measured drop to the next trace and a path-loss
					// model of 25·log10(d2/d1), where 25 is the exponent 5 times 5. If the next
					// point is ten times farther from the cell, the model predicts a 25 dB drop,
					// so -60 followed by -85 adds 0. A zero distance makes the term infinite or
					// NaN.
					double srinivas =Math.pow((actual - goal-(m_fRFPathLossExp* 5 *Math.log10(Distance2_vertex/Distance1_vertex))), 2);
					
					least_square_sum += srinivas;
					
			
				} 
	
				mLatlng_GRID_center_LeastSquare[nRow][nCol] = least_square_sum; 
		
			}
		}
		
		// Find the grid cell with the smallest squared error
		double dMax = 10000000;
		int nmaxIndex = 0;
		int mrowIndex = 0;
		for(int nRow=0; nRow < GRID_COUNT; nRow ++)
		{
			for(int nCol=0; nCol < GRID_COUNT; nCol ++)
			{
				// Strict less-than keeps the first cell in row-major order on ties and skips NaN
				// scores. It leaves cell (0, 0) when no score is under 10,000,000.
				if(mLatlng_GRID_center_LeastSquare[nRow][nCol] <dMax )
				{
					dMax = mLatlng_GRID_center_LeastSquare[nRow][nCol];
					nmaxIndex = nCol;
					mrowIndex = nRow;
				}
			}
		}
		
		// Column is stored as X and row as Y, the order GetGridPosition returns.
		m_nGridXPos = nmaxIndex;
		m_nGridYPos = mrowIndex;
	
		// Only the column is compared. The stored previous column is replaced only while it is 0,
		// so after the first nonzero pick it stays fixed. The counter then grows on each call that
		// picks that column and resets to 0 otherwise.
		if(m_nPrevGridXPos == 0)
			m_nPrevGridXPos = nmaxIndex;
		if(m_nPrevGridXPos == 0)
			m_nPrevGridYPos = mrowIndex;
		
		if(nmaxIndex != m_nPrevGridXPos)
			m_nGridMTCount = 0;
		else		
			m_nGridMTCount++;
	
		// The estimate is the chosen cell's center, so its precision is the cell size; the error
		// distance needs mLatlng_source set, since GeoUtils reads it.
		m_geoSuspectedLocation = mTowerCenterLatlng_Total[mrowIndex][nmaxIndex];
		m_fErrorDistance = geoUtils.distanceTo(mLatlng_source, mTowerCenterLatlng_Total[mrowIndex][nmaxIndex]);

	}

	private double m_fGridHeight = 0;
	private double m_fGridWidth = 0;
	private double m_fTotalHeight = 0;
	private double m_fTotalWidth = 0;
	private final int m_nGridMaintenance = 3;
	
	public double m_fAreaDiameter = 0;
	
	public double GetAlgorithmStep()
	{
		return m_nAlgorithmStep;
	}
	
	private GeoUtils geoUtils = new GeoUtils();
	public LatLng GetSuspectedLocation()
	{
		return m_geoSuspectedLocation;			
	}
	
	private float  m_fErrorDistance = 0;
	public float  GetErrorDistance()
	{
		return m_fErrorDistance;
	}
	
	public int  GetGridMTValue()
	{
		return m_nGridMTCount;
	}
	
	public double m_fExpDirection = 0.0;
	
	public int m_nAlgorithmStep = 0;
	public int m_fCurrentBearing = 0;
	
	Location loc_p1 = new Location("dummyprovider");
	Location loc_p2 = new Location("dummyprovider");
	
	private int m_nGridMTCount = 0;
}
