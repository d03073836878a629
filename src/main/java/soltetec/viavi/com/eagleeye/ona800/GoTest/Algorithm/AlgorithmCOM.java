/*
 * Estimates a signal source position as a weighted centroid of measured vertices, where each
 * weight is the vertex's signal level plus boosts for the strongest ones. A caller configures the
 * beta weight and its threshold (InitCOMValue or the setters), sets the known source location and
 * the grid row length, then calls CalculateCoM_FINAL or CalculateCoM_FINAL_m with the vertex list.
 * Both calculations write the shared fields m_geoSuspectedLocation and m_fErrorDistance, and
 * CalculateCoM_FINAL also writes the grid position. Results are read back through the getters, and
 * distances come from one GeoUtils instance per object.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest.Algorithm;

import android.graphics.Color;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;

import java.util.ArrayList;
import java.util.Arrays;

import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.History.vertex;

public class AlgorithmCOM
{
	private String TAG = "AlgorithmCOM";
	private GoogleMap mMap;
	private int GRID_COUNT=20;
	private double lng_min2, lat_min2, lng_max2, lat_max2;
	ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
	private LatLngBounds[][] mLatlngBount_GRID;
	private LatLng[][] mLatlng_GRID_center_location;
	private LatLng LatLng_min_location ;
	private LatLng LatLng_max_location ;
	private LatLng [] mLatlng_location;
	private double m_fPowerTheshold;
	private double threshold_percentage;

	public LatLng m_geoSuspectedLocation;
	private double m_fGridRatio ;
	private int m_nGridMultiple;
	private LatLngBounds mLatlngBount_Threshold;
	private double pathloss_per_meter;
	private double Distance_Power;
	private double com_beta_weight;
	private double com_beta_weight_threshold;
	private double noise_level;
	private LatLng mLatlng_source;
	
	private ArrayList<vertex> mLatLng = new ArrayList<vertex>();
	private ArrayList<vertex> mLatLng_thres = new ArrayList<vertex>();
	private ArrayList<Polygon> mGridBlock = new ArrayList<Polygon>();
	private ArrayList<LatLng> mLatlng_GRID_arraylist  = new ArrayList<LatLng>();
	private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<vertex>();
	
	public AlgorithmCOM(){
		
		// Constructor defaults. InitCOMValue later lowers the power threshold to -85 and raises
		// the weight threshold from 1 to 50, so results depend on whether it was called.
		m_fPowerTheshold = -70; 
		threshold_percentage = 0.40;// This is the factor that can be adjusted to increase and decrease the threshold of the algorithm.
		m_fGridRatio = 0.001;
		m_nGridMultiple = 3;
		pathloss_per_meter = 0.0;
		Distance_Power = 0;
		com_beta_weight = 1000 ;
		com_beta_weight_threshold = 1;
		noise_level = 140;
	}
	
	/**
	 * Resets the tuning values, clears mLatLng and allocates fresh 20-by-20 grid arrays and a
	 * four-slot corner array; GetGridLocation returns null until this has run once.
	 */
	public void InitCOMValue()
	{
		m_fPowerTheshold = -85;// This is the factor that can be adjusted to increase and decrease the threshold of the algorithm.
		com_beta_weight = 1000 ;
		com_beta_weight_threshold = 50;
		threshold_percentage = 0.40;

		mLatLng.clear();
				
		mLatlngBount_GRID = new LatLngBounds[GRID_COUNT][GRID_COUNT];
		mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];
		mLatlng_location = new LatLng[4];	  
	}
	/**
	 * nBetaWeight is the boost both CoM calculations add to strong vertices; ThresholdWeight is
	 * the level above which CalculateCoM_FINAL adds that boost to any vertex after the noise
	 * offset.
	 */
	public void SetCOMValue(int nBetaWeight, double ThresholdWeight )
	{
		com_beta_weight = nBetaWeight ;
		com_beta_weight_threshold = ThresholdWeight;
		
	}
	
	/**
	 * The stored location is the reference for the error distance. It must be set before either
	 * CoM calculation, since GeoUtils.distanceTo reads its latitude and a null throws there.
	 */
	public void  SetSourceLocation(LatLng Latlng_location)
	{
		try{
		mLatlng_source = Latlng_location;
		}catch(Exception e)
		{
			Log.d(TAG, e.toString());
		}
	}
	
	public void SetCOMWeight(int nBetaWeight)
	{
		com_beta_weight = nBetaWeight ;
	}
	
	public double  GetCOMWeight()
	{
		return com_beta_weight ;	
	}
	public void SetCOMWeightThreshold(double dWeightThreshold)
	{
		com_beta_weight_threshold = dWeightThreshold ;
	}
	
	public double  GetCOMWeightThreshold()
	{
		return com_beta_weight_threshold ;	
	}
	/**
	 * Vertices per grid row. CalculateCoM_FINAL divides by it, so it must be nonzero before that
	 * call or it throws ArithmeticException.
	 */
	private int m_nGridCount = 0;
	public void SetGridCount(int count)
	{
		m_nGridCount  = count ;
	}
	
	private int m_nGridXPos = 0;
	private int m_nGridYPos = 0;
	/**
	 * Builds a new {column, row} array on each call from the cell last found by
	 * CalculateCoM_FINAL, or {0, 0} before that.
	 */
	public int[]  GetGridPosition()
	{
		int[] returnVal = {m_nGridXPos, m_nGridYPos};
		
		return returnVal ;	
	}
	
	public void SetPowerThreshold(double dPowerTheshold)
	{
		m_fPowerTheshold = dPowerTheshold ;
	}
	
	/**
	 * Plain average of the points, each with weight 1; an empty list gives 0/0, so both
	 * coordinates come out NaN.
	 */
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
	
	private double m_fGridHeight = 0;
	private double m_fGridWidth = 0;
	private double m_fMaxPower = 0;
	private double m_fMinPower = 0;
	
	/**
	 * Needs at least one vertex, since the maximum search starts from element 0. On ties the first
	 * vertex with the top weight is kept.
	 */
	public void CalculateCoM_FINAL_m(ArrayList <vertex> mCenterLatlng )
	{
		double Latitude, Longitude;
		double Weight;
		double Weight_sum = 0 ;
		double Weight_sum2 = 0 ;
		double Latitude_sum = 0 ; double Longitude_sum = 0 ; 
		
		int nSize = mCenterLatlng.size();
		Log.d(TAG, "vertexcount = " + nSize);
		int nIndex = 0;
		int nMax_Index = 0; 
		double dbMax = mCenterLatlng.get(0).getWeight();
		
		// find the max index 
		for(nIndex = 1 ; nIndex < nSize; nIndex ++)
		{
			if(dbMax <mCenterLatlng.get(nIndex).getWeight() )
			{
				dbMax = mCenterLatlng.get(nIndex).getWeight();
				nMax_Index = nIndex ;				
			}
			
		}
		
		Log.d(TAG, "#[max Index = " + nMax_Index);
		
		double weight1 = 0;
		double cha = 0;
		for(nIndex=0 ; nIndex < nSize; nIndex ++)
		{
			Weight = mCenterLatlng.get(nIndex).getWeight();
			weight1 = Weight;
			
			// Example with com_beta_weight 1000 and a max of -50: the max vertex becomes 950, and
			// a vertex at -55 has cha 5 and becomes -55+1000/5 = 145. A vertex at -70 is outside
			// the band and stays -70. Inside the band cha is below 10, so the boost exceeds 100.
			if(Weight > dbMax-10)	// weights within 10 of the maximum get an extra boost
			{
				cha = dbMax - Weight;
				if(cha == 0)
					weight1 = Weight+1000 ;
				else
					weight1 = Weight + com_beta_weight* (1/cha);
				
				Log.d(TAG, "# Cha = " + cha + " / Weight1 = " + weight1);
			}
				
			// The flat +300 makes weights positive for levels above -300. Continuing the example,
			// the weights become 1250, 445 and 230, pulling the centroid toward the strongest
			// vertex.
			double weight2 = weight1 + 300;
		
			Log.d(TAG, "#["+nIndex+"] Weight2 = " + weight2);
			Weight_sum += weight2;				

			Latitude = mCenterLatlng.get(nIndex).getLatitude() *weight2 ;
			Latitude_sum += Latitude;
			
			Weight_sum2 += weight2;
			Longitude = mCenterLatlng.get(nIndex).getLongitude() *weight2 ;
			Longitude_sum += Longitude;
	
			
		}
		
		Latitude = Latitude_sum/Weight_sum;
		Longitude = Longitude_sum/Weight_sum2;
		
		// Meters between the known source and the estimate.
		m_fErrorDistance = geoUtils.distanceTo(mLatlng_source, new LatLng(Latitude,Longitude));
				
		m_geoSuspectedLocation = new LatLng(Latitude,Longitude);
	}
    private GeoUtils geoUtils = new GeoUtils();
	/**
	 * Requires at least five vertices, since the sorted copy is read at nSize-5, and needs the
	 * source and grid count set first. It writes the boosted weights back into the caller's
	 * vertices, so a second call on the same list boosts them again.
	 */
	public void CalculateCoM_FINAL(ArrayList <vertex> mCenterLatlng )
	{
		double Latitude, Longitude;
		double Weight;
		double Weight_sum = 0 ; 
		double Weight_sum2 = 0 ; 
		double Latitude_sum = 0 ; double Longitude_sum = 0 ; 
		
		int nSize = mCenterLatlng.size();
		
		// Find the 5~ biggest weight 
		final double[] arrVertex = new double[nSize]; 
		for (int i = 0; i < nSize; i++) {
			arrVertex[i] = mCenterLatlng.get(i).getWeight();
		}
		
		// Sorting a copy keeps the list order intact, so list indices still map to grid cells
		// later; arrVertex ends up ascending, with the strongest weight last.
		Arrays.sort(arrVertex);
		final double Max = arrVertex[nSize - 1];
		final double Max2 = arrVertex[nSize - 2];
		final double Max3 = arrVertex[nSize - 3];
		final double Max4 = arrVertex[nSize - 4];
		final double Max5 = arrVertex[nSize - 5];
		
		if(nSize > 10)
		{
			final double Max6 = arrVertex[nSize - 6];
			final double Max7 = arrVertex[nSize - 7];
			final double Max8 = arrVertex[nSize - 8];
			final double Max9 = arrVertex[nSize - 9];
			final double Max10 = arrVertex[nSize - 10];
		}
		
		// find max index
		
		int nMax_Index = 0;
		int nMax2_Index = 0;
		int nMax3_Index = 0;
		
		// Later matches overwrite earlier ones, so among equal weights the last vertex wins. If
		// the top two values are equal, both indices land on one vertex, which then gets both the
		// full boost and the 0.9 boost.
		for(int i = 0; i < nSize; i++)
		{
			double Weight1;
			
			Weight1 = mCenterLatlng.get(i).getWeight();
			
			if(Max == Weight1)
				nMax_Index = i ;
				
			if(Max2 == Weight1)
				nMax2_Index = i ;
				
			if(Max3 == Weight1)
				nMax3_Index = i ;
		}
		
		// add weight 
		
		mCenterLatlng.get(nMax_Index).setWeight(mCenterLatlng.get(nMax_Index).getWeight() + com_beta_weight);
		mCenterLatlng.get(nMax2_Index).setWeight(mCenterLatlng.get(nMax2_Index).getWeight() + (com_beta_weight*0.9));
		mCenterLatlng.get(nMax3_Index).setWeight(mCenterLatlng.get(nMax3_Index).getWeight() + (com_beta_weight*0.8));
		
		double weight2 = 0 ;
		int index = 0 ;
		
		// noise level taken from the weakest weight plus 30
		noise_level = Math.abs(arrVertex[0])+30;
		
		// Uses the absolute value of the weakest level, taken before the boosts, so an unboosted
		// negative weakest weight lands at exactly 30. Example: weights from -90 to -40 give
		// noise_level 120.
		for(index = 0 ; index < nSize; index ++)
		{
			Weight = mCenterLatlng.get(index).getWeight();
			// With that example and threshold 50 from InitCOMValue, a vertex at -60 becomes 60,
			// passes 50 and becomes 1060, while -90 stays 30. The strongest vertex, -40 raised to
			// 960 by its boost, becomes 1080 and then 2080.
			weight2 = Weight+noise_level;

			if(weight2 > com_beta_weight_threshold)
				weight2 +=com_beta_weight;
			
			Weight_sum += weight2;				

			Latitude = mCenterLatlng.get(index).getLatitude() *weight2 ;
			Latitude_sum += Latitude;
			
			Weight_sum2 += weight2;
			Longitude = mCenterLatlng.get(index).getLongitude()*weight2 ;
			Longitude_sum += Longitude;				
		}
		
		Latitude = Latitude_sum/Weight_sum;
		Longitude = Longitude_sum/Weight_sum2;
		
		m_geoSuspectedLocation = new LatLng(Latitude,Longitude);
		// find the vertex nearest to the suspected location
		
		double[] arrDistanceVertex = new double[nSize]; 
		// Start value in meters; if every vertex is farther than 100 km from the estimate, index 0
		// is kept.
		double	maxdDistance = 100000;
		int nDistance_index = 0;
		LatLng vertex_location;
		for(int i = 0; i < nSize; i++)
		{
			double fLat = mCenterLatlng.get(i).getLatitude();
			double fLng = mCenterLatlng.get(i).getLongitude();
			vertex_location = new LatLng(fLat, fLng);
			
			double dDist = geoUtils.distanceTo(vertex_location, m_geoSuspectedLocation);
			arrDistanceVertex[i] = dDist; 
			
			if(i>=0)
			{
				if(dDist<maxdDistance)
				{
					maxdDistance = dDist;
					nDistance_index = i;
				}
			}
		}
				
		// Converts the nearest vertex's list index to a cell, assuming row-major order with
		// m_nGridCount vertices per row. With 20 per row, index 47 gives row (Y) 2 and column (X)
		// 7.
		m_nGridYPos = nDistance_index/m_nGridCount;
		m_nGridXPos = nDistance_index % m_nGridCount;
				
		LatLng cordinatte = new LatLng(mCenterLatlng.get(nDistance_index).getLatitude(),mCenterLatlng.get(nDistance_index).getLongitude());
		
		// distance between calc suspicious location and actual location 
		m_fErrorDistance = geoUtils.distanceTo(mLatlng_source, m_geoSuspectedLocation);
	}

	/**
	 * Weights each vertex in mLatLng by (weight + 140) times 11 and draws the centroid on mMap as
	 * a circle of radius 4 meters. The factor 11 is common to all weights and cancels in the
	 * division. The later strokeWidth and strokeColor calls override the earlier ones, so the
	 * outline is 7 pixels wide and cyan.
	 */
	private void  CalculateCoM()
	{
		double Weight ;
		double Latitude, Longitude;

		double Weight_sum = 0 ;
		double Weight_sum2 = 0 ;
		double Latitude_sum2 =0 ;
		double Latitude_sum = 0 ; double Longitude_sum = 0 ; double Longitude_sum2 = 0 ;
		
		int nSize = mLatLng.size();
		Log.d(TAG, "vertexcount = " + nSize);
		
		for(int nIndex = 0; nIndex < nSize; nIndex ++)
		{
			Weight = mLatLng.get(nIndex).getWeight() + 140;// offset that makes the dBm weight positive
			Weight += 10*Weight;
			Weight_sum += Weight;				// sum of weight
			Latitude = mLatLng.get(nIndex).getLatitude() *Weight ;
			Latitude_sum += Latitude;
			
			Weight_sum2 += Weight;
			Longitude = mLatLng.get(nIndex).getLongitude() * Weight;
			Longitude_sum += Longitude;
		}
		
		Latitude_sum2 = Latitude_sum/Weight_sum;
		Longitude_sum2 = Longitude_sum/Weight_sum2;
		
		 LatLng Source_center = new LatLng(Latitude_sum2,Longitude_sum2) ;
		 
		 CircleOptions circle = new CircleOptions().center(Source_center).radius(4).fillColor(Color.RED).strokeWidth(1).strokeColor(Color.RED).strokeWidth(7).strokeColor(Color.CYAN);
		 mMap.addCircle(circle);
		 
	}

	/**
	 * Returns the int step counter widened to double.
	 */
	public double GetAlgorithmStep()
	{
		return m_nAlgorithmStep;
	}
	
	public LatLng GetSuspectedLocation()
	{
		return m_geoSuspectedLocation;			
	}
	
	public float  GetErrorDistance()
	{
		return m_fErrorDistance;
	}
	
	public int  GetGridMTValue()
	{
		
		return m_nGridMTCount;
	}
	
	public LatLng[]  GetGridLocation()
	{
		return mLatlng_location;
		
	}
	
	
	
	public double m_fExpDirection = 0.0;
		
	
	public int m_nAlgorithmStep = 0;
	public int m_fCurrentBearing = 0;
	Location loc_p1 = new Location("dummyprovider");
	Location loc_p2 = new Location("dummyprovider");
	
	private int m_nGridMTCount = 0;
	private float m_fErrorDistance = 0;
	private int m_nCOM_GridPosition =0;
}
