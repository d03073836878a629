/*
 * Estimates a signal source position as a power-weighted centre of mass over mapped vertices, each
 * holding a latitude, longitude and power weight. InitCOMValue resets the tuning and allocates
 * grid arrays, and the setters adjust the boost weight, its threshold and the grid side count.
 * CalculateCoM_FINAL or CalculateCoM_FINAL_m then computes the weighted mean and stores it in
 * m_geoSuspectedLocation. It also records the distance from that estimate to the source given to
 * SetSourceLocation, which must be called first. CalculateCoM_FINAL also maps the vertex nearest
 * the estimate to a grid column and row, which the getters expose.
 */
package soltetec.viavi.com.eagleeye.GoTest.Algorithm;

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

import soltetec.viavi.com.eagleeye.GoTest.Trace;
import soltetec.viavi.com.eagleeye.History.vertex;

public class AlgorithmCOM {
    private GoogleMap mMap;
    public LatLng m_geoSuspectedLocation;        // GoM 기법으로 추정된 위치
    private String TAG = "AlgorithmCOM";
    private LatLngBounds mLatlngBount_Threshold;
    private LatLngBounds[][] mLatlngBount_GRID;
    private LatLng[][] mLatlng_GRID_center_location;
    private LatLng[] mLatlng_location;
    private LatLng mLatlng_source;            // 실제 Source 위치
    private double lat_max2, lat_min2, lng_max2, lng_min2;
    private LatLng LatLng_max_location, LatLng_min_location;
    ArrayList<Trace> mTraceArray = new ArrayList<>();
    /**
     * Side length of the arrays InitCOMValue allocates; CalculateCoM_FINAL instead uses
     * m_nGridCount to turn a vertex index into a row and column.
     */
    private int GRID_COUNT = 20;
    private double m_fPowerTheshold = -70;
    private double threshold_percentage = 0.4;
    private double m_fGridRatio = 0.001;                // 사각형의 Slave 크기 비율
    private int m_nGridMultiple = 3;                    // 총 Tracer 측정 위치의 반경 배수 (default = 3배수)
    private double pathloss_per_meter = 0.0;
    private double Distance_Power = 0.0;
    private double com_beta_weight = 1000.0;            // 이전에 추정된 Vertex에 대한 가중치
    private double com_beta_weight_threshold = 1.0;    // Weight를 인정해주는 Power Level
    /**
     * Offset added to every power before weighting; CalculateCoM_FINAL overwrites it so the
     * weakest vertex ends up with weight 30.
     */
    private double noise_level = 140;
    private ArrayList<vertex> mLatLng = new ArrayList<vertex>(); // mapping vertex 좌표 및 인식파워
    private ArrayList<vertex> mLatLng_thres = new ArrayList<vertex>(); // mapping vertex 좌표 및 인식파워 (상위 N%)

    private ArrayList<Polygon> mGridBlock = new ArrayList<>();
    private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<LatLng>();
    private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<vertex>(); // mapping vertex 좌표 및 인식파워
    private double m_fGridHeight = 0;
    private double m_fGridWidth = 0;
    private int m_nGridCount = 0;                        // 그리드 총 개수 : m_nGridCount * m_nGridCount
    private int m_nGridXPos = 0;
    private int m_nGridYPos = 0;
    private double m_fMaxPower = 0;
    private double m_fMinPower = 0;
    Location loc_p1 = new Location("dummyprovider");
    Location loc_p2 = new Location("dummyprovider");
    private GeoUtils geoUtils = new GeoUtils();
    public double m_fExpDirection = 0;                    // 가이드 라인 탐색 방향 계산
    public int m_nAlgorithmStep = 0;                    // Algorithm step
    public int m_fCurrentBearing = 0;
    private int m_nGridMTCount = 0;                    // CoM 위치 유지 카운트
    private float m_fErrorDistance = 0;                    // CoM 위치까지의 거리
    private int m_nCOM_GridPosition = 0;

    /**
     * Restores the centre-of-mass tuning and allocates fresh grid arrays; m_nGridCount, the error
     * distance and the suspected location keep their values.
     */
    public void InitCOMValue() {
        m_fPowerTheshold = -85;
        com_beta_weight = 1000;
        com_beta_weight_threshold = 50;
        threshold_percentage = 0.4;
        mLatLng.clear();
        mLatlngBount_GRID = new LatLngBounds[GRID_COUNT][GRID_COUNT];
        mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];
        mLatlng_location = new LatLng[4];
    }

    public void SetCOMValue(int nBetaWeight, double fThres) {
        com_beta_weight = nBetaWeight;
        com_beta_weight_threshold = fThres;
    }

    public void SetSourceLocation(LatLng geoSource) {
        try {
            mLatlng_source = geoSource;
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
        }
    }

    public void SetCOMWeight(int nWeight) {
        com_beta_weight = nWeight;
    }

    public double GetCOMWeight() {
        return com_beta_weight;
    }

    public void SetCOMWeightThreshold(double fThres) {
        com_beta_weight_threshold = fThres;
    }

    public double GetCOMWeightThreshold() {
        return com_beta_weight_threshold;
    }

    /**
     * Must be set to the grid row length before CalculateCoM_FINAL, which divides by it; zero
     * makes that division throw.
     */
    public void SetGridCount(int nCount) {
        m_nGridCount = nCount;
    }

    /**
     * Returns a new array ordered column then row, as last set by CalculateCoM_FINAL.
     */
    public int[] GetGridPosition() {
        int[] nPos = new int[] {m_nGridXPos, m_nGridYPos};
        return nPos;
    }

    public void SetPowerThreshold(double fThres) {
        m_fPowerTheshold = fThres;
    }

    // GoM를 이용한 위치 추정 계산
    private LatLng CalculateGoMForGrid(ArrayList<LatLng> al) {
        // Calculate GoM Result
        int vertexcount = al.size();

        double weight, x_point, y_point;
        double xTemp1 = 0;
        double xTemp2 = 0;
        double yTemp1 = 0;
        double yTemp2 = 0;

        // Every point gets weight 1, so the result is the plain mean; an empty list gives 0/0,
        // i.e. NaN coordinates.
        for (int ii = 0; ii < vertexcount; ii++) {
            weight = 1.0;
            xTemp1 += weight;
            xTemp2 += al.get(ii).latitude * weight;
            yTemp1 += weight;
            yTemp2 += al.get(ii).longitude * weight;
        }
        x_point = xTemp2 / xTemp1;
        y_point = yTemp2 / yTemp1;

        LatLng geoGoM = new LatLng(x_point, y_point);
        return geoGoM;
    }

    // COM 방식
    public void CalculateCoM_FINAL_m(ArrayList<vertex> ar) {
        // Calculate CoM Result
        int vertexcount = ar.size();

        double weight, weight1, weight2, x_point, y_point;
        double xTemp1 = 0;
        double xTemp2 = 0;
        double yTemp1 = 0;
        double yTemp2 = 0;

        Log.d(TAG, "vertexcount = " + vertexcount);

        // Needs at least one vertex; the scan keeps the first index holding the strongest weight.
        double mxvalue = ar.get(0).getWeight();

        int mxindex = 0;
        for (int ii = 1; ii < vertexcount; ii++) {
            if (mxvalue < ar.get(ii).getWeight()) {
                mxindex = ii;
                mxvalue = ar.get(ii).getWeight();
            }
        }

        // Pmax
        Log.d(TAG, "#[max Index = " + mxindex);

        for (int ii = 0; ii < vertexcount; ii++) {
            double cha;
            weight1 = ar.get(ii).getWeight();

            // Only vertices within 10 of the strongest are boosted, by com_beta_weight divided by
            // their gap, and the strongest gets a flat 1000; e.g. with weight 1000, a max of -50
            // and a vertex at -55 give gap 5 and -55 + 200 = 145.
            if (weight1 > mxvalue - 10) {
                cha = mxvalue - weight1;
                if (cha == 0) {
                    weight1 = weight1 + 1000;
                } else {
                    weight1 = weight1 + com_beta_weight * (1 / cha);
                }

                Log.d(TAG, "# Cha = " + cha + " / Weight1 = " + weight1);
            }

            // The shift of 300 keeps any power above -300 positive; e.g. 145 becomes 445 and an
            // unboosted -70 becomes 230.
            weight2 = weight1 + 300;
            Log.d(TAG, "#[" + ii + "] Weight2 = " + weight2);

            xTemp1 += weight2;
            xTemp2 += ar.get(ii).getLatitude() * weight2;
            yTemp1 += weight2;
            yTemp2 += ar.get(ii).getLongitude() * weight2;
        }

        x_point = xTemp2 / xTemp1;
        y_point = yTemp2 / yTemp1;

        // The error is the distance in metres from the source to the estimate, so mLatlng_source
        // must already be set.
        m_fErrorDistance = geoUtils.distanceTo(mLatlng_source, new LatLng(x_point, y_point));
        m_geoSuspectedLocation = new LatLng(x_point, y_point);
    }

    // COM 방식
    public void CalculateCoM_FINAL(ArrayList<vertex> ar) {
        // Calculate CoM Result
        int vertexcount = ar.size();

        int maxcnt = 0;
        int maxcnt_2 = 0;
        int maxcnt_3 = 0;

        // Sorts a copy so ar keeps its order; at least five vertices are needed or reading the
        // fifth-largest weight goes out of bounds.
        double[] fBaseW = new double[vertexcount];
        for(int ii = 0; ii < vertexcount; ii++) {
            fBaseW[ii] = ar.get(ii).getWeight();
        }

        Arrays.sort(fBaseW);
        double fMax1Value = fBaseW[vertexcount - 1];
        double fMax2Value = fBaseW[vertexcount - 2];
        double fMax3Value = fBaseW[vertexcount - 3];
        double fMax4Value = fBaseW[vertexcount - 4];
        double fMax5Value = fBaseW[vertexcount - 5];
        double fMax6Value = 0;
        double fMax7Value = 0;
        double fMax8Value = 0;
        double fMax9Value = 0;
        double fMax10Value = 0;

        if (vertexcount > 10) {
            fMax6Value = fBaseW[vertexcount - 6];
            fMax7Value = fBaseW[vertexcount - 7];
            fMax8Value = fBaseW[vertexcount - 8];
            fMax9Value = fBaseW[vertexcount - 9];
            fMax10Value = fBaseW[vertexcount - 10];
        }

        // Finds the indices of the three largest weights by value; on ties the last match wins, so
        // equal top values can land on one vertex and stack boosts.
        for (int ii = 0; ii < vertexcount; ii++) {
            double fbaseWeight = ar.get(ii).getWeight();
            if (fMax1Value == fbaseWeight) {
                maxcnt = ii;
            }

            if (fMax2Value == fbaseWeight) {
                maxcnt_2 = ii;
            }
            if (fMax3Value == fbaseWeight) {
                maxcnt_3 = ii;
            }
        }

        // The boosts are written into the caller's vertices, so a second call on the same list
        // compounds them.
        ar.get(maxcnt).setWeight(ar.get(maxcnt).getWeight() + com_beta_weight);
        ar.get(maxcnt_2).setWeight(ar.get(maxcnt_2).getWeight() + com_beta_weight * 0.9);
        ar.get(maxcnt_3).setWeight(ar.get(maxcnt_3).getWeight() + com_beta_weight * 0.8);

        double fMinValue = fBaseW[0];
        // Shifts weights so the weakest vertex sits at 30; e.g. a weakest power of -90 gives
        // noise_level 120.
        noise_level = Math.abs(fMinValue) + 30;

        double weight, x_point, y_point;
        double xTemp1 = 0;
        double xTemp2 = 0;
        double yTemp1 = 0;
        double yTemp2 = 0;

        for (int ii = 0; ii < vertexcount; ii++) {
            weight = ar.get(ii).getWeight() + noise_level;

            // With threshold 50 and weight 1000, a vertex at -50 becomes 70 and then 1070, and a
            // top vertex at -40, boosted to 960, becomes 1080 and then 2080.
            if (weight > com_beta_weight_threshold)
                weight += com_beta_weight;

            xTemp1 += weight;
            xTemp2 += ar.get(ii).getLatitude() * weight;
            yTemp1 += weight;
            yTemp2 += ar.get(ii).getLongitude() * weight;
        }

        x_point = xTemp2 / xTemp1;
        y_point = yTemp2 / yTemp1;
        m_geoSuspectedLocation = new LatLng(x_point, y_point);

        // 근접한 좌표 구하기
        double[] fDist = new double[vertexcount];
        double fDistMin = 100000;
        double fLat, fLng;
        int nMinIndex = 0;

        // Picks the vertex nearest the estimate, keeping the first on ties; a vertex is chosen
        // only if it lies nearer than 100 km, otherwise index 0 stays.
        for (int ii = 0; ii < vertexcount; ii++) {
            fLat = ar.get(ii).getLatitude();
            fLng = ar.get(ii).getLongitude();
            LatLng gridPos = new LatLng(fLat, fLng);
            fDist[ii] = geoUtils.distanceTo(gridPos, m_geoSuspectedLocation);

            // 최인접거리 값
            if (ii >= 0) {
                if (fDist[ii] < fDistMin) {
                    fDistMin = fDist[ii];
                    nMinIndex = ii;
                }
            }
        }

        // Assumes ar lists grid cells row by row with m_nGridCount per row; e.g. 20 per row and
        // index 47 give row 2, column 7.
        m_nGridYPos = nMinIndex / m_nGridCount;
        m_nGridXPos = nMinIndex % m_nGridCount;

        LatLng pos1 = new LatLng(ar.get(nMinIndex).getLatitude(), ar.get(nMinIndex).getLongitude());
        m_fErrorDistance = geoUtils.distanceTo(mLatlng_source, m_geoSuspectedLocation);
    }

    /**
     * Weights each vertex in mLatLng by (power + 140) times 11, e.g. -80 gives 660, and draws the
     * mean on mMap as a 4-metre circle instead of storing it.
     */
    private void CalculateCoM() {
        // Calculate CoM Result
        int vertexcount = mLatLng.size();

        double weight, x_point, y_point;
        double xTemp1 = 0;
        double xTemp2 = 0;
        double yTemp1 = 0;
        double yTemp2 = 0;

        Log.d(TAG, "vertexcount = " + vertexcount);
        for (int ii = 0; ii < vertexcount; ii++) {
            weight = mLatLng.get(ii).getWeight() + 140.0;

            weight = weight + 10.0 * weight;

            xTemp1 += weight;
            xTemp2 += mLatLng.get(ii).getLatitude() * weight;
            yTemp1 += weight;
            yTemp2 += mLatLng.get(ii).getLongitude() * weight;
        }
        x_point = xTemp2 / xTemp1;
        y_point = yTemp2 / yTemp1;

        // Later stroke calls override earlier ones, leaving a cyan stroke of width 7 around a red
        // fill.
        CircleOptions circle_bs = new CircleOptions().center(new LatLng(x_point, y_point)).radius(4)
                .fillColor(Color.RED).strokeWidth(1).strokeColor(Color.RED).strokeWidth(7).strokeColor(Color.CYAN);
        mMap.addCircle(circle_bs);
    }

    public double GetAlgorithmStep() {
        return m_nAlgorithmStep;
    }

    public LatLng GetSuspectedLocation() {
        return m_geoSuspectedLocation;
    }

    public float GetErrorDistance() {
        return m_fErrorDistance;
    }

    public int GetGridMTValue() {
        return m_nGridMTCount;
    }

    /**
     * Returns the internal four-slot array from InitCOMValue itself, or null before that call.
     */
    public LatLng[] GetGridLocation() {
        return mLatlng_location;
    }

}
