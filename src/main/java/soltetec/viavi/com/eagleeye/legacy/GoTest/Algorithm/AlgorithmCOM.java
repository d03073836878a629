/*
 * Estimates a source position as a weighted center of mass of the given vertices, each weighted
 * from its getWeight value, and reports which grid cell lies nearest that center. A caller runs
 * InitCOMValue, sets the row width with SetGridCount and the known source with SetSourceLocation,
 * then calls CalculateCoM_FINAL or CalculateCoM_FINAL_m. Both store the estimate in
 * m_geoSuspectedLocation and its distance from the source in m_fErrorDistance, which the getters
 * return. The weighting parameters com_beta_weight and com_beta_weight_threshold are shared state
 * changed by the setters and read by both calculations.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest.Algorithm;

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

import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.History.vertex;

public class AlgorithmCOM {
    private String TAG = "AlgorithmCOM";
    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();

    private double lng_min2;
    private double lng_max2;
    private double lat_max2;
    private double lat_min2;


    private int GRID_COUNT = 20;
    private double m_fPowerTheshold = -70;

    private double threshold_percentage = 0.4;
    private double m_fGridRatio = 0.001;
    private int m_nGridMultiple = 3;

    private double pathloss_per_meter = 0;
    private double Distance_Power = 0;

    /**
     * Boost added to favored vertices: in CalculateCoM_FINAL to the top three weights (scaled by
     * 1, 0.9 and 0.8) and to any shifted weight above com_beta_weight_threshold; in
     * CalculateCoM_FINAL_m it is divided by the gap to the peak.
     */
    private double com_beta_weight = 1000;
    private double com_beta_weight_threshold = 1;
    /**
     * Overwritten by every CalculateCoM_FINAL run with the absolute lowest weight plus 30, so it
     * keeps the offset of the last run.
     */
    private double noise_level = 140;

    private ArrayList<vertex> mLatLng = new ArrayList<vertex>();
    private ArrayList<vertex> mLatLng_thres = new ArrayList<vertex>();
    private ArrayList<Polygon> mGridBlock = new ArrayList<Polygon>();
    private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<LatLng>();
    private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<vertex>();

    private LatLng mLatlng_source;
    private LatLng mLatlng_location[];
    private LatLngBounds[][] mLatlngBount_GRID;
    private LatLngBounds mLatlngBount_Threshold;
    private LatLng[][] mLatlng_GRID_center_location;

    private GoogleMap mMap;
    private LatLng LatLng_max_location, LatLng_min_location;
    private double m_fGridHeight = 0;
    private double m_fGridWidth = 0;

    /**
     * Row width used to turn a flat vertex index into grid x and y; it stays 0 until SetGridCount,
     * and CalculateCoM_FINAL divides by it, so it must be set first.
     */
    private int m_nGridCount = 0;

    private int m_nGridXPos = 0;
    private int m_nGridYPos = 0;

    private double m_fMaxPower = 0;
    private double m_fMinPower = 0;
    Location loc_p1 = new Location("dummyprovider");
    Location loc_p2 = new Location("dummyprovider");

    private GeoUtils geoUtils = new GeoUtils();
    public double m_fExpDirection = 0;
    public int m_nAlgorithmStep = 0;

    public int m_fCurrentBearing = 0;

    private int m_nGridMTCount = 0;
    private float m_fErrorDistance = 0;

    public LatLng m_geoSuspectedLocation;

    private int m_nCOM_GridPosition = 0;

    /**
     * Restores tuning values that differ from the field initializers (threshold -85 instead of
     * -70, beta threshold 50 instead of 1) and allocates the 20 by 20 grid arrays; the last
     * estimate and grid position are kept.
     */
    public void InitCOMValue() {
        this.m_fPowerTheshold = -85;
        com_beta_weight = 1000;
        com_beta_weight_threshold = 50;
        threshold_percentage = 0.4;

        mLatLng.clear();


        mLatlngBount_GRID = new LatLngBounds[GRID_COUNT][GRID_COUNT];
        mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];
        mLatlng_location = new LatLng[4];

    }


    /**
     * Sets both weighting parameters at once; they take effect on the next CalculateCoM_FINAL or
     * CalculateCoM_FINAL_m call.
     */
    public void SetCOMValue(int nBaseWeightValue, double fWeightReductionThreshold) {
        this.com_beta_weight = nBaseWeightValue;
        this.com_beta_weight_threshold = fWeightReductionThreshold;

    }

    /**
     * Stores the reference point for the error distance; both calculations measure from it, and
     * GeoUtils reads its latitude directly, so it must be non-null before any calculation runs.
     */
    public void SetSourceLocation(LatLng geoPoint) {
        try {
            this.mLatlng_source = geoPoint;

        } catch (Exception ex) {

            Log.d(TAG, ex.toString());
        }

    }

    public void SetCOMWeight(int nBeta) {
        com_beta_weight = nBeta;
    }

    public double GetCOMWeight() {
        return com_beta_weight;
    }

    public void SetCOMWeightThreshold(double fBetaThreshold) {
        com_beta_weight_threshold = fBetaThreshold;
    }

    public double GetCOMWeightThreshold() {
        return com_beta_weight_threshold;

    }


    public void SetGridCount(int fGridSize) {

        m_nGridCount = fGridSize;
    }


    /**
     * Returns a new {x, y} array from the last CalculateCoM_FINAL run, or {0, 0} before one;
     * CalculateCoM_FINAL_m does not change it.
     */
    public int[] GetGridPosition() {
        int[] tmp = {m_nGridXPos, m_nGridYPos};

        return tmp;


    }


    public void SetPowerThreshold(double fPowerTheshold) {
        this.m_fPowerTheshold = fPowerTheshold;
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
     * Weighted mean of vertex positions in which vertices within 10 of the peak weight get an
     * extra pull that grows as they near the peak. The list must be non-empty because its first
     * element seeds the maximum, and the grid position is left unchanged.
     */
    public void CalculateCoM_FINAL_m(ArrayList<vertex> TmpArrayList) {


        double Final_lat = 0;

        double Final_lng = 0;

        double Final_lng_div = 0;

        double Final_lat_div = 0;


        int nArraySize = TmpArrayList.size();

        Log.d(TAG, "vertexcount = " + nArraySize);
        //그중에 제일 큰 피크를 찾는다.
        int MaxWeightIndex = 0;


        double Cha;

        // Only a strictly larger value replaces the maximum, so on ties the first vertex with the
        // peak weight is kept.
        double Max2nd = TmpArrayList.get(0).getWeight();


        for (int i1 = 0; i1 < nArraySize; i1++) {

            if (Max2nd < TmpArrayList.get(i1).getWeight()) {
                Max2nd = TmpArrayList.get(i1).getWeight();
                MaxWeightIndex = i1;
            }


        }

        Log.d(TAG, "#[max Index = " + MaxWeightIndex);


        double weight = 0;


        for (int i2 = 0; i2 < nArraySize; i2++) {


            weight = TmpArrayList.get(i2).getWeight();


            // Only weights strictly above peak minus 10 are boosted. With a peak of -60 and
            // com_beta_weight 1000, a vertex at -62 has Cha 2 and becomes -62 + 500 = 438, while a
            // vertex at -75 stays -75.
            if (weight > (Max2nd - 10)) {
                Cha = Max2nd - weight;

                // The peak itself would divide by zero, so it gets a fixed 1000 rather than a
                // com_beta_weight term.
                if (Cha == 0) {
                    weight = weight + 1000.0;


                } else {
                    weight = weight + com_beta_weight * (1 / Cha);

                }

                Log.d(TAG, "# Cha = " + Cha + " / Weight1 = " + weight);
            }

            // Every vertex is shifted by 300 after any boost, so the -75 vertex weighs 225 and the
            // -62 one 738, which keeps typical negative levels positive as weights.
            weight = weight + 300.0;


            Log.d(TAG, "#[" + i2 + "] Weight2 = " + weight);


            // Latitude and longitude share one weight per vertex, so both dividers end with the
            // same total.
            Final_lat_div = Final_lat_div + weight;
            Final_lat = Final_lat + (weight * TmpArrayList.get(i2).getLatitude());

            Final_lng_div = Final_lng_div + weight;
            Final_lng = Final_lng + (weight * TmpArrayList.get(i2).getLongitude());

        }


        Final_lat = Final_lat / Final_lat_div;
        Final_lng = Final_lng / Final_lng_div;

        m_fErrorDistance = (float) geoUtils.distanceTo(mLatlng_source,
                new LatLng(Final_lat, Final_lng));
        m_geoSuspectedLocation = new LatLng(Final_lat, Final_lng);


    }


    /**
     * Boosts the three strongest vertices, shifts all weights by a noise offset, takes the
     * weighted mean as the estimate, then picks the vertex nearest to it as the grid cell. The
     * list needs at least five entries for the fixed reads from the sorted copy, and m_nGridCount
     * must be non-zero. The boosts are written into the caller's vertex objects through setWeight,
     * so a second call on the same list stacks them.
     */
    public void CalculateCoM_FINAL(ArrayList<vertex> TmpArrayList) {
        int nArraySize = 0;
        nArraySize = TmpArrayList.size();
        double nlevel[] = new double[nArraySize];

        for (int i = 0; i < nArraySize; i++)
            nlevel[i] = TmpArrayList.get(i).getWeight();

        // Sorts a copy of the weights in ascending order, so the largest sit at the end and
        // nlevel[0] is the lowest; the list order itself is untouched.
        Arrays.sort(nlevel);
        double Max1 = nlevel[nArraySize - 1];
        double Max2 = nlevel[nArraySize - 2];
        double Max3 = nlevel[nArraySize - 3];
        double Max4 = nlevel[nArraySize - 4];
        double Max5 = nlevel[nArraySize - 5];

        if (nArraySize > 10) {
            double Max6 = nlevel[nArraySize - 6];
            double Max7 = nlevel[nArraySize - 7];
            double Max8 = nlevel[nArraySize - 8];
            double Max9 = nlevel[nArraySize - 9];
            double Max10 = nlevel[nArraySize - 10];
        }

        int max_index_1 = 0;
        int max_index_2 = 0;
        int max_index_3 = 0;

        double cur_level = 0;
        // Each test is checked against every vertex and later matches overwrite earlier ones, so
        // on ties the last matching index wins; if Max1 equals Max2, one vertex receives both
        // boosts.
        for (int i = 0; i < nArraySize; i++) {
            cur_level = TmpArrayList.get(i).getWeight();

            if (Max1 == cur_level) {
                max_index_1 = i;
            }
            if (Max2 == cur_level) {
                max_index_2 = i;
            }
            if (Max3 == cur_level) {
                max_index_3 = i;
            }
        }

        double weight1 = TmpArrayList.get(max_index_1).getWeight();
        TmpArrayList.get(max_index_1).setWeight(weight1 + com_beta_weight);

        weight1 = TmpArrayList.get(max_index_2).getWeight();
        TmpArrayList.get(max_index_2).setWeight(weight1 + (com_beta_weight * 0.9));

        weight1 = TmpArrayList.get(max_index_3).getWeight();
        TmpArrayList.get(max_index_3).setWeight(weight1 + (com_beta_weight * 0.8));

        // The offset comes from the minimum before the boosts: with a lowest weight of -100 it is
        // 130, which lifts that vertex to 30.
        noise_level = Math.abs(nlevel[0]);

        noise_level = noise_level + 30.0;

        double weight = 0;
        double Final_lat = 0;
        double Final_lat_div = 0;
        double Final_lng = 0;
        double Final_lng_div = 0;

        for (int i = 0; i < nArraySize; i++) {

            weight = TmpArrayList.get(i).getWeight();

            weight = weight + noise_level;

            // With com_beta_weight_threshold 50, a vertex at -70 becomes 60 and gains another
            // com_beta_weight, while the lowest one at 30 does not; the top three already carry
            // their boosts here, so with com_beta_weight 1000 they clear it too.
            if (weight > com_beta_weight_threshold) {
                weight = weight + com_beta_weight;
            }


            Final_lat_div = Final_lat_div + weight;
            Final_lat = Final_lat + (weight * TmpArrayList.get(i).getLatitude());

            Final_lng_div = Final_lng_div + weight;
            Final_lng = Final_lng + (weight * TmpArrayList.get(i).getLongitude());

        }


        Final_lat = Final_lat / Final_lat_div;
        Final_lng = Final_lng / Final_lng_div;

        LatLng netCenter_location = new LatLng(Final_lat, Final_lng);

        m_geoSuspectedLocation = netCenter_location;

        double lat_center;
        double lng_center;

        double distance1 = 0;
        // Starts at 100000 m, so if every vertex is farther than that from the center, index 0 is
        // kept; strict < keeps the first of equal distances.
        double min_distance = 1000 * 100;

        double[] Distance_array = new double[nArraySize];

        int max_position = 0;

        for (int i = 0; i < nArraySize; i++) {
            lat_center = TmpArrayList.get(i).getLatitude();
            lng_center = TmpArrayList.get(i).getLongitude();

            LatLng geolocation = new LatLng(lat_center, lng_center);

            distance1 = geoUtils.distanceTo(geolocation, netCenter_location);

            Distance_array[i] = distance1;

            if (i >= 0) {
                if (distance1 < min_distance) {
                    min_distance = distance1;
                    max_position = i;
                }
            }
        }

        // Reads the flat index row by row: with m_nGridCount 20, index 47 gives row 2 and column
        // 7. This holds only if the list stores the grid in row-major order with m_nGridCount
        // vertices per row.
        m_nGridYPos = max_position / m_nGridCount;
        m_nGridXPos = max_position % m_nGridCount;

        LatLng geoCenterLocation = new LatLng(TmpArrayList.get(max_position).getLatitude(),
                TmpArrayList.get(max_position).getLongitude());


        // Uses the weighted center rather than the nearest vertex, so the error is measured from a
        // point that may lie between cells.
        m_fErrorDistance = (float) geoUtils.distanceTo(mLatlng_source, m_geoSuspectedLocation);

    }


    private void CalculateCoM() {

        int i;
        double d_weight;
        double Final_lat = 0;

        double Final_lng = 0;

        double Final_lng_div = 0;

        double Final_lat_div = 0;

        int nArraySize = mLatLng.size();

        Log.d(TAG, "vertexcount = " + nArraySize);

        for (i = 0; i < nArraySize; i++) {

            d_weight = mLatLng.get(i).getWeight() + 140;

            d_weight = d_weight + d_weight * 10.0;

            if (true) {
                Final_lat_div = Final_lat_div + d_weight;
                Final_lat = Final_lat + (d_weight * mLatLng.get(i).getLatitude());

                Final_lng_div = Final_lng_div + d_weight;
                Final_lng = Final_lng + (d_weight * mLatLng.get(i).getLongitude());
            }

        }


        Final_lat = Final_lat / Final_lat_div;
        Final_lng = Final_lng / Final_lng_div;

        CircleOptions circleOptions = new CircleOptions()
                .center(new LatLng(Final_lat, Final_lng))
                .radius(4)
                .fillColor(Color.RED)
                .strokeWidth(1)
                .strokeColor(Color.RED)
                .strokeWidth(7)
                .strokeColor(Color.CYAN);

        mMap.addCircle(circleOptions);

    }

    public double GetAlgorithmStep() {
        return m_nAlgorithmStep;
    }


    /**
     * Null until one of the calculations has run.
     */
    public LatLng GetSuspectedLocation() {
        return m_geoSuspectedLocation;
    }

    /**
     * Stays 0 until a calculation runs, and is in meters, as GeoUtils returns.
     */
    public float GetErrorDistance() {
        return m_fErrorDistance;
    }


    public int GetGridMTValue() {
        return m_nGridMTCount;
    }


    public LatLng[] GetGridLocation() {
        return mLatlng_location;
    }


}
