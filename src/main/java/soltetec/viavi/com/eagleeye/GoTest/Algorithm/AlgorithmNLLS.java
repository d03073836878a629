/*
 * Scores grid cells by nonlinear least squares and picks the one whose centre best explains the
 * power drop between consecutive trace points under a log-distance path loss model. InitNLLSValue
 * sizes the score matrix and resets the grid state. SetSourceLocation and SetTraceMaxIndex supply
 * the inputs. Calculate_NLLS then stores the best cell's centre, its column and row, a count of
 * repeated columns and the error distance for the getters.
 */
package soltetec.viavi.com.eagleeye.GoTest.Algorithm;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;

import java.util.ArrayList;

import soltetec.viavi.com.eagleeye.GoTest.Trace;
import soltetec.viavi.com.eagleeye.History.vertex;

public class AlgorithmNLLS {
    private GoogleMap mMap;
    public LatLng m_geoSuspectedLocation;        // 그리드 기법으로 추정된 위치
    private String TAG = "AlgorithmNLLS";
    private double lat_max, lat_min, lng_max, lng_min;
    ArrayList<Trace> mTraceArray = new ArrayList<>();
    ArrayList<Trace> mTraceArray_op = new ArrayList<>();
    private ArrayList<vertex> mLatLng = new ArrayList<vertex>(); // mapping vertex 좌표 및 인식파워
    private ArrayList<Polygon> mGridBlock = new ArrayList<>();
    private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<LatLng>();
    private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<vertex>(); // mapping vertex 좌표 및 인식파워
    private int GRID_COUNT = 20;
    public double m_fAreaDiameter;                // 측정 영역의 반경
    public LatLng mLatlng_source;                // 실제 Source 위치
    private Double[][] mLatlng_GRID_center_LeastSquare;
    /**
     * With exponent 5 the model predicts 25 times log10 of the distance ratio for each trace pair.
     */
    private double m_fRFPathLossExp = 5.0;                // RF loss 지수

    private final int m_nGridMaintenance = 3;
    private double m_fGridHeight = 0;
    private double m_fGridWidth = 0;
    private double m_fTotalHeight = 0;
    private double m_fTotalWidth = 0;
    Location loc_p1 = new Location("dummyprovider");
    Location loc_p2 = new Location("dummyprovider");
    private GeoUtils geoUtils = new GeoUtils();
    private int m_nGridMTCount = 0;                    // Grid 위치 유지 카운트
    private float m_fErrorDistance = 0;            // 실제 위치와 추정 위치와의 오차 거리

    private int m_nGridXPos = 0;
    private int m_nGridYPos = 0;
    private int m_nPrevGridXPos = 0;
    private int m_nPrevGridYPos = 0;
    public int m_nTraceMaxIndex = 0;                    // 최대 Rx Power값을 가지고 있는 Index
    public double m_fExpDirection = 0;                    // 가이드 라인 탐색 방향 계산
    public int m_nAlgorithmStep = 0;                    // Algorithm step
    public int m_fCurrentBearing = 0;

    /**
     * Must run before Calculate_NLLS, which writes into the matrix allocated here and scans
     * gridcount rows and columns.
     */
    public void InitNLLSValue(int gridcount) {
        GRID_COUNT = gridcount;
        m_fRFPathLossExp = 5.0;
        m_nAlgorithmStep = 0;
        m_fCurrentBearing = 0;
        m_nGridMTCount = 0;
        m_nGridXPos = 0;
        m_nGridYPos = 0;
        m_nPrevGridXPos = 0;
        m_nPrevGridYPos = 0;

        LatLngBounds[][] mLatlngBount_GRID = new LatLngBounds[gridcount][gridcount];
        LatLng[][] mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];
        mLatlng_GRID_center_LeastSquare = new Double[GRID_COUNT][GRID_COUNT];
    }

    public void SetSourceLocation(LatLng geoSource) {
        try {
            mLatlng_source = geoSource;
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
        }
    }

    public int[] GetGridPosition() {
        int[] nPos = new int[] {m_nGridXPos, m_nGridYPos};
        return nPos;
    }

    public void SetTraceMaxIndex(int nIndex) {
        m_nTraceMaxIndex = nIndex;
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

    // 위치 추정 계산
    public void Calculate_NLLS(LatLng[][] GridCenterLocation, ArrayList<Trace> mTrace) {

        int nTraceSize = mTrace.size();

        // Si 값 구하기
        double fPwr = 0;
        for (int n = 0; n < nTraceSize; n++) {
            fPwr += mTrace.get(n).getmMaxTraceData();
        }
        // Needs a nonempty trace list and a valid m_nTraceMaxIndex; e.g. a strongest trace of -50
        // against a mean of -70 gives fDelta 20.
        double fAvg = fPwr / nTraceSize;
        double fDelta = mTrace.get(m_nTraceMaxIndex).getmMaxTraceData() - fAvg;

        Log.d("Calculate_NLLS", "#2++ Start For loop ");
        Log.d("Calculate_NLLS", "#3++ m_nTraceMaxIndex =  " + m_nTraceMaxIndex);

        int cnt = 0;
        for (int i = 0; i < GRID_COUNT; i++) {
            for (int j = 0; j < GRID_COUNT; j++) {
                LatLng xy = GridCenterLocation[i][j];
                double Sum_res_err = 0;

                // For each consecutive pair, squares and sums measured drop minus predicted drop;
                // e.g. distances 10 m then 100 m predict 25, so a drop from -60 to -85 leaves
                // residual 0.
                for (int k = 0; k < mTrace.size() - 1; k++) {
                    double fPowerCur = mTrace.get(k).getmMaxTraceData();
                    double fPowerNext = mTrace.get(k + 1).getmMaxTraceData();

                    // Check Delta value in TraceMaxIndex
                    if (k == m_nTraceMaxIndex)
                        fPowerCur += fDelta / 2;
                    // The pair that starts at the strongest trace gets half of fDelta added to its
                    // first power; e.g. delta 20 adds 10.
                    double p_kl = fPowerCur - fPowerNext;
                    // A trace point exactly on a cell centre gives a zero distance, making the log
                    // infinite or NaN for that cell.
                    double p_kl_err = m_fRFPathLossExp * 5 * Math.log10(geoUtils.distanceTo(mTrace.get(k + 1).getLatLng(), xy) / geoUtils.distanceTo(mTrace.get(k).getLatLng(), xy));
                    double res_err = p_kl - p_kl_err;
                    double res_err1 = Math.pow(res_err, 2);

                    Sum_res_err += res_err1;

                    cnt++;
                }

                mLatlng_GRID_center_LeastSquare[i][j] = Sum_res_err;
                cnt = 0;
            }
        }

        // Scans row by row and keeps the first strict minimum; NaN scores and scores of 1e7 or
        // more are never picked, so cell 0,0 stays when none is lower.
        double min = (double)10000000;
        int x_point = 0;
        int y_point = 0;

        for (int m = 0; m < GRID_COUNT; m++) {
            for (int n = 0; n < GRID_COUNT; n++) {
                if (mLatlng_GRID_center_LeastSquare[m][n] < min) {
                    x_point = m;
                    y_point = n;
                    min = mLatlng_GRID_center_LeastSquare[m][n];
                }
            }
        }

        // NLLS 위치 추정 표시
        m_nGridXPos = y_point;
        // The row index becomes the Y position and the column the X position, matching the
        // [row][column] indexing of GridCenterLocation.
        m_nGridYPos = x_point;

        // The previous column is filled in only while it is still zero.
        if (m_nPrevGridXPos == 0)
            m_nPrevGridXPos = y_point;

        if (m_nPrevGridXPos == 0)
            m_nPrevGridYPos = x_point;

        // Counts consecutive calls whose column equals the stored previous column and resets to
        // zero otherwise.
        if (y_point == m_nPrevGridXPos)
            m_nGridMTCount++;
        else
            m_nGridMTCount = 0;

        m_geoSuspectedLocation = GridCenterLocation[x_point][y_point];
        // The error is the distance in metres from the source to the chosen cell centre, so
        // SetSourceLocation must come first.
        m_fErrorDistance = geoUtils.distanceTo(mLatlng_source, m_geoSuspectedLocation);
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
