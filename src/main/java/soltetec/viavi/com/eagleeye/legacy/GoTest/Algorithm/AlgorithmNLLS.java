/*
 * Picks the grid cell whose center best fits a log-distance path-loss model to a list of traces,
 * using least squares over consecutive trace pairs. InitNLLSValue must run first to size the
 * residual table and reset the tracking counters, and SetSourceLocation and SetTraceMaxIndex
 * supply the reference point and the strongest trace index. Calculate_NLLS then fills the table,
 * keeps the smallest sum, and stores the chosen cell, its center as the suspected location and the
 * distance from the source, which the getters return.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest.Algorithm;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;

import java.util.ArrayList;

import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.History.vertex;

public class AlgorithmNLLS {
    private String TAG = "AlgorithmNLLS";
    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
    ArrayList<Trace> mTraceArray_op = new ArrayList<Trace>();
    private ArrayList<vertex> mLatLng = new ArrayList<vertex>();


    private ArrayList<Polygon> mGridBlock = new ArrayList<Polygon>();
    private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<LatLng>();
    private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<vertex>();


    public LatLng mLatlng_source;


    private GoogleMap mMap;


    private int GRID_COUNT = 20;    //현재 Grid count랑 연동.

    /**
     * Path-loss exponent; the residual multiplies it by 5, giving a slope of 25 per tenfold
     * distance ratio at the value of 5.
     */
    private double m_fRFPathLossExp = 5;
    private final int m_nGridMaintenance = 3;
    private double m_fGridHeight = 0;
    private double m_fGridWidth = 0;

    private double lng_min;
    private double lng_max;
    private double lat_max;
    private double lat_min;
    private double m_fTotalHeight = 0;
    private double m_fTotalWidth = 0;

    Location loc_p1 = new Location("dummyprovider");
    Location loc_p2 = new Location("dummyprovider");

    private GeoUtils geoUtils = new GeoUtils();
    /**
     * Counts successive runs that land in the same column as m_nPrevGridXPos and drops to 0
     * otherwise.
     */
    private int m_nGridMTCount = 0;
    private int m_nGridXPos = 0;
    private int m_nGridYPos = 0;
    private int m_nPrevGridXPos = 0;
    private int m_nPrevGridYPos = 0;

    /**
     * Index into the trace list passed to Calculate_NLLS; it must be valid for that list or the
     * read throws.
     */
    public int m_nTraceMaxIndex = 0;

    public double m_fAreaDiameter = 0;
    public double m_fExpDirection = 0;
    public int m_nAlgorithmStep = 0;
    public int m_fCurrentBearing = 0;

    private float m_fErrorDistance = 0;
    public LatLng m_geoSuspectedLocation;

    private Double[][] mLatlng_GRID_center_LeastSquare;


    /**
     * Resets the counters and allocates a gridcount by gridcount residual table; the center grid
     * passed to Calculate_NLLS must be at least that large.
     */
    public void InitNLLSValue(int gridcount) {
        GRID_COUNT =gridcount;
        m_fRFPathLossExp = 5;
        m_nAlgorithmStep = 0;
        m_fCurrentBearing = 0;
        m_nGridMTCount = 0;
        m_nGridXPos = 0;
        m_nGridYPos = 0;
        m_nPrevGridXPos = 0;
        m_nPrevGridYPos = 0;

        LatLngBounds[][] mLatlngBount_GRID = new LatLngBounds[GRID_COUNT][GRID_COUNT];
        LatLng[][] mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];
        mLatlng_GRID_center_LeastSquare=new Double[GRID_COUNT][GRID_COUNT];

    }

    public void SetSourceLocation(LatLng geoPoint) {
        try {
            this.mLatlng_source = geoPoint;

        } catch (Exception ex) {

           Log.d(TAG, ex.toString());
        }

    }

    public int[] GetGridPosition() {
        int[] tmp = {m_nGridXPos, m_nGridYPos};

        return tmp;
    }

    public void SetTraceMaxIndex(int nMaxIndex) {
        this.m_nTraceMaxIndex = nMaxIndex;
    }

      private LatLng CalculateGoMForGrid(ArrayList<LatLng> geoPointArray) {
        double lat = 0;
        double lng = 0;
        double lat_div = 0;
        double lng_div = 0;


        int nArraySize = geoPointArray.size();

        for (int i = 0; i < nArraySize; i++) {
            lat_div = lat_div + 1.0;
            lat = lat + (geoPointArray.get(i).latitude * 1.0);

            lng_div = lng_div + 1.0;
            lng = lng + (geoPointArray.get(i).longitude * 1.0);
        }
        lat = lat / lat_div;
        lng = lng / lng_div;


        LatLng geoResultPoint = new LatLng(lat, lng);

        return geoResultPoint;
    }

    /**
     * Needs a non-empty trace list, a valid m_nTraceMaxIndex and a source set beforehand. It keeps
     * the residual sum for every cell in mLatlng_GRID_center_LeastSquare, which is overwritten on
     * each call.
     */
    public void Calculate_NLLS(LatLng[][] mLatlng_GRID_center_location, ArrayList<Trace> TmpArrayList) {

        double distance_1;
        double distance_2;
        double dmain_array = 0;

        double deta_power = 0;

        int nArraySize = TmpArrayList.size();
        double power_1 = 0;

        for (int i2 = 0; i2 < nArraySize; i2++) {
            power_1 = power_1 + TmpArrayList.get(i2).getmMaxTraceData();
        }
        // Half the gap between the strongest trace and the mean is added to that trace below: with
        // a peak of -50 and a mean of -70 the gap is 20, so the trace counts as -40.
        deta_power = TmpArrayList.get(m_nTraceMaxIndex).getmMaxTraceData() - (power_1 / nArraySize);
        Log.d("Calculate_NLLS","#2++ Start For loop ");
        Log.d("Calculate_NLLS","#3++ m_nTraceMaxIndex =  " + m_nTraceMaxIndex);
        for (int i = 0; i < GRID_COUNT; i++) {
            for (int j = 0; j < GRID_COUNT; j++) {
                LatLng center_point = mLatlng_GRID_center_location[i][j];

                // Pairs each trace with its successor, so n traces give n - 1 terms, and a single
                // trace leaves every sum at 0, which selects the first cell.
                for (int i1 = 0; i1 < TmpArrayList.size() - 1; i1++) {
                    double power_1s = TmpArrayList.get(i1).getmMaxTraceData();

                    double power_2s = TmpArrayList.get(i1 + 1).getmMaxTraceData();

                    // The boost applies only when the strongest trace is the first of the pair,
                    // not when it is the second.
                    if (m_nTraceMaxIndex == i1) {
                        power_1s = power_1s + (deta_power / 2);
                    }

                    LatLng gps_loc1 = TmpArrayList.get(i1 + 1).getLatLng();
                    LatLng gps_loc2 = TmpArrayList.get(i1).getLatLng();

                    distance_1 = geoUtils.distanceTo(gps_loc1, center_point);
                    distance_2 = geoUtils.distanceTo(gps_loc2, center_point);

                    // Compares the measured drop with the model drop for the two distances: with
                    // powers -60 then -70, 100 m to the first trace and 200 m to the second, 25 ·
                    // log10(2) ≈ 7.5, so the term is (10 - 7.5)² ≈ 6.1. A zero distance makes the
                    // ratio infinite or NaN, and such a sum never wins the later < test.
                    dmain_array = dmain_array + Math.pow((power_1s - power_2s - 5 * m_fRFPathLossExp * Math.log10(distance_1 / distance_2)), 2);
                }

                // The sum is reset after each cell so totals do not carry over.
                mLatlng_GRID_center_LeastSquare[i][j] = dmain_array;
                dmain_array = 0;
            }
        }


        // Strict < keeps the first minimum in row-major order; if every sum is at least
        // 10,000,000, row 0, column 0 stays selected.
        double min_distance = 10000 * 1000;
        double distance2 = 0;
        LatLng center_point = null;
        int max_position_x = 0;
        int max_position_y = 0;

        for (int i = 0; i < GRID_COUNT; i++) {
            for (int j = 0; j < GRID_COUNT; j++) {
                distance2 = mLatlng_GRID_center_LeastSquare[i][j];

                if (distance2 < min_distance) {
                    min_distance = distance2;
                    max_position_x = j;
                    max_position_y = i;
                }
            }
        }

        // The outer index is the row and becomes Y, the inner one the column and becomes X,
        // matching the [row][column] read below.
        m_nGridXPos = max_position_x;
        m_nGridYPos = max_position_y;

        if (m_nPrevGridXPos ==0) {
            m_nPrevGridXPos =max_position_x;
        }
        if (m_nPrevGridXPos == 0) {
            m_nPrevGridYPos = max_position_y;
        }

        if (max_position_x == m_nPrevGridXPos) {
            m_nGridMTCount++;
        } else {
            m_nGridMTCount = 0;
        }

        LatLng geoResultPoint = mLatlng_GRID_center_location[max_position_y][max_position_x];
        center_point =geoResultPoint;
        m_geoSuspectedLocation = geoResultPoint;
        // Needs mLatlng_source set, since GeoUtils reads its fields directly.
        m_fErrorDistance = (float) geoUtils.distanceTo(mLatlng_source, center_point);
    }


    public double GetAlgorithmStep() {
        return m_nAlgorithmStep;
    }

    public LatLng GetSuspectedLocation() {
        return m_geoSuspectedLocation;
    }

    public int GetGridMTValue() {
        return m_nGridMTCount;
    }


    public float GetErrorDistance() {
        return m_fErrorDistance;
    }
}
