/*
 * Buckets geographic trace points into a rectangular latitude/longitude grid and averages each
 * cell's power value to find the strongest cell. Separately, it votes weighted NLLS position
 * estimates into a second grid whose busy cells are tracked across calls. drawGrid3x_m and
 * drawGrid3x_mCOM2 pad the points' bounding box by span/m_nGridRatio on each side, write its
 * corners into the shared mLatlng_location, and record the share of non-empty cells.
 * modifymTraceVertex resamples onto a fixed 20 by 20 grid without padding. drawGrid_nlls_m splits
 * a supplied box with getSCircleGrid, keeps heavy cells in nlls_sum_table with a watchdog count,
 * and returns the heaviest cell still alive.
 */
package soltetec.viavi.com.eagleeye.GoTest.Algorithm;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import soltetec.viavi.com.eagleeye.GoTest.Trace;
import soltetec.viavi.com.eagleeye.History.vertex;

public class GridOperation {

    private String TAG = "GridOperation";

    /**
     * Rebuilt on every drawGrid3x_m call; row 0 is the northern strip and column 0 the western
     * strip.
     */
    private LatLngBounds[][] mLatlngBound_GRID;
    private LatLngBounds[][] mLatlngBound_GRID_nlls;

    /**
     * Cells per side of the square grid built by drawGrid3x_m, so the grid has m_nGRID_COUNT
     * squared cells.
     */
    public int m_nGRID_COUNT = 20; //resolution_Trace=20;
    /**
     * Cells per side of the grid built by getSCircleGrid and scanned by drawGrid_nlls_m.
     */
    public int m_nGRID_COUNT_resnlls = 10; //resolution_NLLS=10;

    /**
     * Corners in the order north-west, south-west, south-east, north-east. They are written by
     * both padded grid methods and stay null until InitGridVariables allocates the array.
     */
    private LatLng[] mLatlng_location;
    private LatLng[] mLatlng_location_nlls;
    private ArrayList<vertex> mLatLng = new ArrayList<>();
    private ArrayList<vertex> mLatLng_thres = new ArrayList<>();
    private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<>();
    private ArrayList<LatLng> mLatlng_GRID_arraylist_nlls = new ArrayList<>();
    private LatLngBounds mLatlngBound_Threshold;

    public LatLng[][] mLatlng_GRID_center_location;
    public LatLng[][] mLatlng_GRID_center_location_nlls;

    public ArrayList<vertex> mLatLng_center_vertex = new ArrayList<vertex>();

    private double pathloss_per_meter = 0;

    ArrayList<Trace> mTraceArray = new ArrayList<>();
    private LatLng LatLng_max_location;
    private LatLng LatLng_min_location;

    /**
     * Scratch objects reused by distanceTo, so each call overwrites their coordinates.
     */
    Location loc_p1 = new Location("dummyprovider");
    Location loc_p2 = new Location("dummyprovider");

    private double m_fMaxPower = 0;
    private double m_fMinPower = 0;
    private double m_fPowerThreshold = -90.0;
    private double noise_level = 140;

    /**
     * Divisor for the bounding-box margin. It starts at 0, so it must be set before either padded
     * grid method runs.
     */
    private int m_nGridRatio = 0;
    private int m_nGridMultiple = 3;
    private double m_fGridHeight = 0;
    private double m_fGridWidth = 0;
    private double beta_weight_threshold = 0.0;

    /**
     * Index in the list returned by drawGrid3x_m of the cell with the highest average.
     */
    private int m_nTraceMaxIndex = 0;

    /**
     * Shared by drawGrid3x_m and drawGrid3x_mCOM2, so it holds whichever of them ran last.
     */
    private float m_finalFillpercent=0;

    private GeoUtils geoUtils = new GeoUtils();
    private boolean isCOM_enable = false;

    ArrayList<Trace> mTraceArray_modified = new ArrayList<>();

    public void setCOM_enable(boolean iscom)
    {
        this.isCOM_enable = iscom;
    }
    /**
     * Must run before drawGrid3x_m or drawGrid3x_mCOM2, which write into mLatlng_location without
     * allocating it.
     */
    public void InitGridVariables()
    {
        mLatlng_location = new LatLng[4];
        mLatlng_location_nlls = new LatLng[4];
    }

    /**
     * Strongest cell found by drawGrid3x_m; drawGrid3x_mCOM2 uses a local of the same name and
     * leaves this field alone.
     */
    LatLngBounds res_latlngB = null;

    public void SetGridRatio(int fRatio)
    {
        m_nGridRatio = fRatio;
    }

    /**
     * The stored ratio is an int; it is widened to double on return.
     */
    public double GetGridRatio()
    {
        return m_nGridRatio;
    }

    public void SetGridMultiple(int nMultiple)
    {
        m_nGridMultiple = nMultiple;
    }

    public int GetGridMultiple()
    {
        return m_nGridMultiple;
    }

    public void SetGridSize(int nSize)
    {
        m_nGRID_COUNT = nSize;
    }

    public int GetGridSize()
    {
        return m_nGRID_COUNT;
    }

    public void SetGridSize_resnlls(int nSize)
    {

        m_nGRID_COUNT_resnlls = nSize;
    }

    public int GetGridSize_resnlls()
    {
        return m_nGRID_COUNT_resnlls;
    }

    public double GetMaxPower()
    {
        return m_fMaxPower;
    }

    public double GetMinPower()
    {
        return m_fMinPower;
    }



    public void SetCOMBetaWeightThreshold(double fThres)
    {
        beta_weight_threshold = fThres;
    }

    public double GetCOMBetaWeightThreshold()
    {
        return beta_weight_threshold;
    }

    public void SetPowerThreshold(double fThres)
    {
        m_fPowerThreshold = fThres;
    }

    public double GetPowerThreshold()
    {
        return m_fPowerThreshold;
    }

    public int GetMaxTraceIndex()
    {
        return m_nTraceMaxIndex;
    }

    /**
     * These two keep their contents between drawGrid_nlls_m calls; the table is cleared only when
     * the grid origin moves.
     */
    GridOperation.NLLS_grid_countSum_Table lasttopCell = new GridOperation.NLLS_grid_countSum_Table();
    List<GridOperation.NLLS_grid_countSum_Table> nlls_sum_table = new ArrayList<>();

    /**
     * North-west cell of the previous NLLS grid, or null before the first drawGrid_nlls_m call. It
     * is compared to detect a new search area.
     */
    LatLngBounds fressumTable =null;

    public float getM_finalFillpercent() {
        return m_finalFillpercent;
    }

    public void setM_finalFillpercent(float m_finalFillpercent) {
        this.m_finalFillpercent = m_finalFillpercent;
    }

    public LatLngBounds getRes_latlngB() {
        return res_latlngB;
    }

    public void setRes_latlngB(LatLngBounds res_latlngB) {
        this.res_latlngB = res_latlngB;
    }

    /**
     * Returns one synthetic Trace per non-empty cell, carrying the cell centre and the mean of its
     * points' values. It also sets res_latlngB, LatLng_max_location, m_nTraceMaxIndex and the fill
     * percentage as side effects.
     */
    public ArrayList<Trace> drawGrid3x_m(ArrayList<Trace> mTrace)
    {

        mLatlngBound_GRID=new LatLngBounds[m_nGRID_COUNT][m_nGRID_COUNT];
        mLatlng_GRID_center_location=new LatLng[m_nGRID_COUNT][m_nGRID_COUNT];

        ArrayList<Trace> resModify = new ArrayList<>();

        mLatLng_center_vertex.clear();

        mTraceArray = mTrace;

        // An empty list makes nCount 0, so reading lat_array[nCount-1] below throws
        // ArrayIndexOutOfBoundsException.
        int nCount = mTrace.size();

        double lat_array[] = new double[nCount];
        double lng_array[] = new double[nCount];

        for(int i=0;i<nCount;i++)
        {
            lat_array[i]=mTraceArray.get(i).getLatitude();
            lng_array[i]=mTraceArray.get(i).getLongitude();
        }

        // Only these copies are sorted, so the caller's trace order is left as it was.
        Arrays.sort(lat_array);
        Arrays.sort(lng_array);

        double lat_max = lat_array[nCount-1];
        double lat_min = lat_array[0];

        double lng_max = lng_array[nCount-1];
        double lng_min = lng_array[0];

        double lat_cha = (lat_max-lat_min);
        double lng_cha = (lng_max-lng_min);

        // Each side grows by span/m_nGridRatio. For example, latitudes 10.0 to 10.4 with ratio 4
        // give a margin of 0.1, so the grid spans 9.9 to 10.5.
        lat_max=lat_max+lat_cha/m_nGridRatio;
        lat_min=lat_min-lat_cha/m_nGridRatio;

        lng_max=lng_max+lng_cha/m_nGridRatio;
        lng_min=lng_min-lng_cha/m_nGridRatio;

        // Cell height and width in degrees. With the example above and 20 cells, each row is
        // 0.6/20 = 0.03 degrees tall.
        double hight = ((double)(lat_max-lat_min))/((double)m_nGRID_COUNT);
        double weight = ((double)(lng_max-lng_min))/((double)m_nGRID_COUNT);

        mLatlng_location[0] = new LatLng(lat_max, lng_min);
        mLatlng_location[1] = new LatLng(lat_min, lng_min);
        mLatlng_location[2] = new LatLng(lat_min, lng_max);
        mLatlng_location[3] = new LatLng(lat_max, lng_max);

        double avgweight = -200;
        int fillcnt = 0;
        // The array was just allocated, so this starts as null and stays null if no cell holds a
        // point.
        res_latlngB =mLatlngBound_GRID[0][0];

        for(int i=0 ;i<m_nGRID_COUNT;i++)
        {
            for(int j=0;j<m_nGRID_COUNT;j++)
            {

                // Cell (i,j) runs from lat_max-hight*(i+1) up to lat_max-hight*i and from
                // lng_min+weight*j east to lng_min+weight*(j+1).
                mLatlngBound_GRID[i][j]=new LatLngBounds(new LatLng(lat_max-hight*(i+1),lng_min+weight*j),
                        new LatLng(lat_max-hight*(i),lng_min+weight*(j+1)));

                mLatlng_GRID_center_location[i][j]= mLatlngBound_GRID[i][j].getCenter();

                boolean isContain = false;
                int avgcnt = 0;
                float sum = 0;

                //region [Point Check showing]
                int nSize = mTraceArray.size();

                // Every cell scans every point, so the cost grows with cells times points.
                for (int k = 0; k < nSize; k++)
                {
                    if(mLatlngBound_GRID[i][j].contains(new LatLng(mTraceArray.get(k).getLatitude(),mTraceArray.get(k).getLongitude())))
                    {
                        isContain = true;
                        avgcnt++;
                        sum+= mTraceArray.get(k).getmMaxTraceData();
                    }

                }

                if(isContain)
                {
                    float avg =sum/avgcnt;

                    // A strict comparison means the first cell in north-west to south-east order
                    // wins a tie, and averages at or below -200 never win.
                    if(avg>avgweight)
                    {
                        res_latlngB = mLatlngBound_GRID[i][j];
                        // fillcnt equals resModify's size before this cell is added below, so this
                        // is the index of the cell's Trace in the returned list.
                        m_nTraceMaxIndex=fillcnt;

                        LatLng_max_location = res_latlngB.getCenter();

                        avgweight = avg;
                    }

                    // The result Trace carries only the cell centre and its average value.
                    Trace tra = new Trace();
                    tra.setLatLng(mLatlngBound_GRID[i][j].getCenter());
                    tra.setLatitude(mLatlngBound_GRID[i][j].getCenter().latitude);
                    tra.setLongitude(mLatlngBound_GRID[i][j].getCenter().longitude);
                    tra.setmMaxTraceData(avg);
                    resModify.add(tra);

                    fillcnt++;


                }
                //endregion
            }
        }

        // Percentage of grid cells that contain at least one trace point
        float fPerc2 = ((float) fillcnt/(m_nGRID_COUNT*m_nGRID_COUNT));
        // For example, 50 filled cells of a 20 by 20 grid give 50/400 = 0.125, stored as 12.5.
        float fPerc = 100*fPerc2;
        setM_finalFillpercent(fPerc);

        setRes_latlngB(res_latlngB);

        return resModify;
    }

    /**
     * Resamples the points onto a fixed 20 by 20 grid, returning one Trace per non-empty cell with
     * its centre and mean value. It touches no corner, fill or maximum state besides mTraceArray.
     */
    public ArrayList<Trace> modifymTraceVertex(ArrayList<Trace> mTraceVertexArray_thres, double[] lat, double[] lng,int account) {

        mTraceArray = mTraceVertexArray_thres;

        final int GRID_CNT_MODI = 20;
        ArrayList<Trace> resModify = new ArrayList<>();

        // The caller's arrays are sorted in place and come back reordered.
        Arrays.sort(lat);
        Arrays.sort(lng);

        // account must be at least 1, or the index below is negative and throws.
        double lat_max = lat[account - 1];
        double lat_min = lat[0];

        double lng_max = lng[account - 1];
        double lng_min = lng[0];

        double lat_cha = (lat_max - lat_min);
        double lng_cha = (lng_max - lng_min);

        LatLngBounds[][] mLatlngBound_GRID_modiTraceArr = new LatLngBounds[GRID_CNT_MODI][GRID_CNT_MODI];

        // There is no margin here, so the extreme points lie on the outer edges of the grid.
        double hight = ((double) (lat_max - lat_min)) / ((double) GRID_CNT_MODI);
        double weight = ((double) (lng_max - lng_min)) / ((double) GRID_CNT_MODI);

        for (int i = 0; i < GRID_CNT_MODI; i++) {
            for (int j = 0; j < GRID_CNT_MODI; j++) {

                mLatlngBound_GRID_modiTraceArr[i][j] = new LatLngBounds(new LatLng(lat_max - hight * (i + 1), lng_min + weight * j),
                        new LatLng(lat_max - hight * (i), lng_min + weight * (j + 1)));

                boolean isContain = false;
                int avgcnt = 0;
                float sum = 0;

                int nSize = mTraceArray.size();

                for (int k = 0; k < nSize; k++) {
                    if (mLatlngBound_GRID_modiTraceArr[i][j].contains
                            (new LatLng(mTraceArray.get(k).getLatitude(), mTraceArray.get(k).getLongitude())))
                    {
                        isContain = true;
                        avgcnt++;
                        sum += mTraceArray.get(k).getmMaxTraceData();
                    }

                }

                if (isContain)
                {
                    float avg = sum / avgcnt;
                    Trace tra = new Trace();
                    tra.setLatLng(mLatlngBound_GRID_modiTraceArr[i][j].getCenter());
                    tra.setLatitude(mLatlngBound_GRID_modiTraceArr[i][j].getCenter().latitude);
                    tra.setLongitude(mLatlngBound_GRID_modiTraceArr[i][j].getCenter().longitude);
                    tra.setmMaxTraceData(avg);
                    resModify.add(tra);
                }
            }
        }

        return resModify;
    }

    /**
     * Same padded bounding box as drawGrid3x_m, but the cell counts follow the box size in metres.
     * It returns the bounds of the cell with the highest mean value, or null when no cell holds a
     * point.
     */
    public  LatLngBounds drawGrid3x_mCOM2(ArrayList<Trace> mTrace, double[] lat, double[] lng, int account)
    {

        mTraceArray = mTrace;

        Arrays.sort(lat);
        Arrays.sort(lng);

        double lat_max = lat[account - 1];
        double lat_min = lat[0];
        double lng_max = lng[account - 1];
        double lng_min = lng[0];

        double lat_cha = (lat_max - lat_min);
        double lng_cha = (lng_max - lng_min);

        lat_max = lat_max + lat_cha / m_nGridRatio;
        lat_min = lat_min - lat_cha / m_nGridRatio;
        lng_max = lng_max + lng_cha / m_nGridRatio;
        lng_min = lng_min - lng_cha / m_nGridRatio;


        mLatlng_location[0] = new LatLng(lat_max, lng_min);
        mLatlng_location[1] = new LatLng(lat_min, lng_min);
        mLatlng_location[2] = new LatLng(lat_min, lng_max);
        mLatlng_location[3] = new LatLng(lat_max, lng_max);


        // Grid cell count derived from the area size, about 30 m per cell
       double height_f = (double)distanceTo(mLatlng_location[0],mLatlng_location[1]);
       // height_f is the north-south extent along the west edge, and weight_f is the east-west
       // extent along the south edge, both in metres from Location.distanceTo.
       double weight_f = (double)distanceTo(mLatlng_location[1],mLatlng_location[2]);
        // Truncated to whole cells and raised to at least 2. For example, 450 m by 95 m gives 15
        // by 3 cells, and a 40 m side gives 1, raised to 2.
        int GRID_CNT_DYNA_X = (int)(height_f/30);
        int GRID_CNT_DYNA_Y = (int)(weight_f/30);
        if(GRID_CNT_DYNA_X<2) {GRID_CNT_DYNA_X = 2;}
        if(GRID_CNT_DYNA_Y<2) {GRID_CNT_DYNA_Y = 2;}


        LatLngBounds[][] mLatlngBound_GRID_COM2 = new LatLngBounds[GRID_CNT_DYNA_X][GRID_CNT_DYNA_Y];

        double hight = ((double) (lat_max - lat_min)) / ((double)GRID_CNT_DYNA_X);
        double weight = ((double) (lng_max - lng_min)) / ((double) GRID_CNT_DYNA_Y);

        double avgweight = -200;

        // Null because the array was just allocated; it is returned as null if no cell is filled.
        LatLngBounds res_latlngB = mLatlngBound_GRID_COM2[0][0];

        Log.d(TAG, "[COM2] GRID_CNT_DYNA_X,GRID_CNT_DYNA_Y =  " + GRID_CNT_DYNA_X + ", "+ GRID_CNT_DYNA_Y);

        int fillcnt = 0;
        for (int i = 0; i < GRID_CNT_DYNA_X; i++) {
            for (int j = 0; j < GRID_CNT_DYNA_Y; j++) {

                mLatlngBound_GRID_COM2[i][j] = new LatLngBounds(new LatLng(lat_max - hight * (i + 1), lng_min + weight * j),
                        new LatLng(lat_max - hight * (i), lng_min + weight * (j + 1)));

                boolean isContain = false;
                int avgcnt = 0;
                double sum = 0;

                int nSize = mTraceArray.size();

                for (int k = 0; k < nSize; k++)
                {
                    if (mLatlngBound_GRID_COM2[i][j].contains(
                            new LatLng(mTraceArray.get(k).getLatitude(), mTraceArray.get(k).getLongitude())))
                    {
                        isContain = true;
                        avgcnt++;
                        sum += mTraceArray.get(k).getmMaxTraceData();
                    }
                }


                if(isContain)
                {
                    fillcnt++;

                    double avg =sum/avgcnt;

                    // Strict comparison, so ties keep the earlier cell.
                    if(avg>avgweight)
                    {
                        res_latlngB = mLatlngBound_GRID_COM2[i][j];
                        avgweight = avg;
                    }

                }

            }
        }

        // The percentage is taken over the dynamic X by Y count, not m_nGRID_COUNT.
        float fPerc2 = ((float) fillcnt/(GRID_CNT_DYNA_X*GRID_CNT_DYNA_Y));
        float fPerc = 100*fPerc2;
        setM_finalFillpercent(fPerc);

        Log.d(TAG, "[COM2] RES X,Y =  " + GRID_CNT_DYNA_X + ", "+ GRID_CNT_DYNA_Y);
        Log.d(TAG, "[COM2] fillcnt =  " + fillcnt);
        Log.d(TAG, "[COM2] fPerc2 =  " + fPerc2);
        Log.d(TAG, "[COM2] finalFillpercent =  " + fPerc);

        return res_latlngB;
    }

    /**
     * Straight-line distance in metres from Location.distanceTo, computed through the two reused
     * Location fields.
     */
    private float distanceTo(LatLng p1,LatLng p2)
    {
        loc_p1.setLatitude(p1.latitude);
        loc_p1.setLongitude(p1.longitude);

        loc_p2.setLatitude(p2.latitude);
        loc_p2.setLongitude(p2.longitude);


        return loc_p1.distanceTo(loc_p2);
    }

    public LatLng getLatLng_max_location() {
        return LatLng_max_location;
    }

    /**
     * Splits the box into an m_nGRID_COUNT_resnlls square grid laid out like drawGrid3x_m, row 0
     * north and column 0 west.
     */
    public LatLngBounds[][] getSCircleGrid(LatLng[] gridb) {

        LatLng[] GridPosition = gridb;

        // The corners are read in mLatlng_location's order: entry 0 gives north and west, entry 1
        // gives south, and entry 2 gives east.
        double lat_max = GridPosition[0].latitude;
        double lat_min = GridPosition[1].latitude;
        double lng_max = GridPosition[2].longitude;
        double lng_min = GridPosition[0].longitude;

        double hight = ((double) (lat_max - lat_min)) / ((double) m_nGRID_COUNT_resnlls);
        double weight = ((double) (lng_max - lng_min)) / ((double) m_nGRID_COUNT_resnlls);

        LatLngBounds[][] mLatlngBound_SCircleGRID = new LatLngBounds[m_nGRID_COUNT_resnlls][m_nGRID_COUNT_resnlls];

        for (int i = 0; i < m_nGRID_COUNT_resnlls; i++) {
            for (int j = 0; j < m_nGRID_COUNT_resnlls; j++) {

                mLatlngBound_SCircleGRID[i][j] = new LatLngBounds(new LatLng(lat_max - hight * (i + 1), lng_min + weight * j),
                        new LatLng(lat_max - hight * (i), lng_min + weight * (j + 1)));
            }
        }
        return mLatlngBound_SCircleGRID;
    }


    /**
     * Returns {latitude, longitude, weight sum, cell diagonal} for the chosen cell, or all zeros
     * when the table is empty or every tracked cell's watchdog has reached 0.
     */
    public double[] drawGrid_nlls_m(ArrayList<AlgResults> mAlgres) {

        // The first minCnt results are skipped when summing, so a list of 10 or fewer adds nothing
        // to any cell.
        int minCnt = 10;
        Log.d(TAG, "RES TABLE drawGrid_nlls_m >> mAlgres.size = " + mAlgres.size() + ", m_nGRID_COUNT = " + m_nGRID_COUNT_resnlls);

        float[][] mLatlngBound_GRID_nlls_countSum = new float[m_nGRID_COUNT_resnlls][m_nGRID_COUNT_resnlls];

        int arraycount =mAlgres.size();


        // The last result supplies both the logged weight and the grid box, so an empty list
        // throws here.
        float addvalue = mAlgres.get(mAlgres.size()-1).getmWeight();
        Log.d(TAG, "ALG_WEIGHT drawGrid_nlls_m  addvalue = " + addvalue);


        LatLngBounds[][] boundss= new LatLngBounds[m_nGRID_COUNT_resnlls][m_nGRID_COUNT_resnlls];
        LatLngBounds[][] SCircleGRIDBound = getSCircleGrid(mAlgres.get(mAlgres.size()-1).getGridPosition());

        double result[]={0,0,0,0};

        // A different grid origin means a new search area, so the cell table starts over
        if(this.fressumTable!=null&&! this.fressumTable.equals(SCircleGRIDBound[0][0])) {
            Log.d(TAG,"RES TABLE CLEAR - new bound");

            nlls_sum_table.clear();
        }

        this.fressumTable = SCircleGRIDBound[0][0];

        // The diagonal of cell [0][0], as measured by geoUtils; every cell shares the same size in
        // degrees.
        double cell_diagonull = geoUtils.distanceTo(SCircleGRIDBound[0][0].northeast,SCircleGRIDBound[0][0].southwest);

        for(int i=0 ;i<m_nGRID_COUNT_resnlls;i++){
            for(int j=0;j<m_nGRID_COUNT_resnlls;j++){

                mLatlngBound_GRID_nlls_countSum[i][j]=0;

                // Each result adds its weight to every cell whose bounds contain its NLLS
                // position.
                for(int k=minCnt;k<arraycount;k++){
                    if(SCircleGRIDBound[i][j].contains(mAlgres.get(k).getResult_NLLS()))
                    {
                        mLatlngBound_GRID_nlls_countSum[i][j]+=mAlgres.get(k).getmWeight();
                    }

                }
            }}

        boolean checkForDeadCel = false;


        for(int i=0 ;i<m_nGRID_COUNT_resnlls;i++)
        {
            for (int j = 0; j < m_nGRID_COUNT_resnlls; j++)
            {
                // Only cells whose weight sum exceeds 7 enter or refresh the table.
                if(7.0f<mLatlngBound_GRID_nlls_countSum[i][j]) {
                    boolean isnew = true;

                    for (int k = 0; k < nlls_sum_table.size(); k++) {
                        if (nlls_sum_table.get(k).getxGrid() == i && nlls_sum_table.get(k).getyGrid() == j) {
                            isnew = false;
                            // The old current sum becomes the previous sum, so an unchanged cell
                            // ends with equal sums and a changed one with different sums.
                            nlls_sum_table.get(k).setPriv_sum(nlls_sum_table.get(k).getNew_sum());
                            nlls_sum_table.get(k).setNew_sum(mLatlngBound_GRID_nlls_countSum[i][j]);
                        }
                    }
                    if (isnew) {
                        NLLS_grid_countSum_Table col = new NLLS_grid_countSum_Table();
                        col.setxGrid(i);
                        col.setyGrid(j);
                        col.setNew_sum(mLatlngBound_GRID_nlls_countSum[i][j]);
                        // Setting the previous sum one below the current one makes a new cell
                        // count as changed, so its first pass raises its watchdog from 3 to 4.
                        col.setPriv_sum(mLatlngBound_GRID_nlls_countSum[i][j]-1.0f);
                        nlls_sum_table.add(col);
                        checkForDeadCel =true;
                        Log.d(TAG, "RES TABLE ADD >> [" + i + "][" + j + "] sum = " + col.getNew_sum());
                    }


                }
            }

        }
        // Every tracked cell whose stored sum differs from its current sum gets both sums set to
        // the current value. This includes cells that fell to 7 or below, which the loop above
        // left untouched, so they count as unchanged and their watchdog drops.
        if(checkForDeadCel || !nlls_sum_table.isEmpty())
        {
            for(int k=0;k<nlls_sum_table.size();k++)
            {
               float newsum= mLatlngBound_GRID_nlls_countSum[nlls_sum_table.get(k).getxGrid()][nlls_sum_table.get(k).getyGrid()];
                if(nlls_sum_table.get(k).getNew_sum()!=newsum)
                {
                    nlls_sum_table.get(k).setNew_sum(newsum);
                    nlls_sum_table.get(k).setPriv_sum(newsum);
                }
            }
        }






        // Sort cells by weight sum, highest first; the first cell whose watchdog is still alive is the result
        Collections.sort(nlls_sum_table, new SumDescCompare());

        // Collections.sort is stable, so cells with equal sums keep their earlier table order.
        int nSize = nlls_sum_table.size();

        Log.d(TAG, "RES TABLE nlls_sum_table.size() = " + nlls_sum_table.size());

        if (nSize == 0) {
            return result;
        } else {
            for (int i = 0; i < nlls_sum_table.size(); i++) {

                // Equal sums lower the watchdog and different sums raise it. For example, a new
                // cell goes 3 to 4 on entry, then 3, 2, 1 and 0 over four calls with an unchanged
                // sum.
                if (nlls_sum_table.get(i).getNew_sum() == nlls_sum_table.get(i).getPriv_sum()) {
                    nlls_sum_table.get(i).setfeed();
                    Log.d(TAG, "RES TABLE >>[" + i + "]" + " - Cell : " + nlls_sum_table.get(i).getwatchdog_cnt());
                } else {
                    nlls_sum_table.get(i).setpfeed();
                    Log.d(TAG, "RES TABLE >>[" + i + "]" + " + Cell : " + nlls_sum_table.get(i).getwatchdog_cnt());
                }

            }
            // The first cell in descending-sum order whose watchdog is above 0 becomes the result.
            for (int i = 0; i < nlls_sum_table.size(); i++) {
                if (nlls_sum_table.get(i).getwatchdog_cnt() == 0) {
                    continue;
                } else {
                    LatLng res_CellCenter = SCircleGRIDBound[nlls_sum_table.get(i).getxGrid()][nlls_sum_table.get(i).getyGrid()].getCenter();
                    result[0] = res_CellCenter.latitude;
                    result[1] = res_CellCenter.longitude;
                    // The cell's sum from this call, which for a cell that fell to 7 or below can
                    // be at or under the threshold.
                    result[2] = mLatlngBound_GRID_nlls_countSum[nlls_sum_table.get(i).getxGrid()][nlls_sum_table.get(i).getyGrid()];
                    result[3] = cell_diagonull;

                    // This stores the top-sorted entry even when a lower entry was chosen because
                    // the top one's watchdog was 0.
                    lasttopCell = nlls_sum_table.get(0);
                    break;
                }
            }

            Log.d(TAG, "$%^$%^++++++ RES TABLE +++++");
            for (int i = 0; i < nlls_sum_table.size(); i++)
            {
                Log.d(TAG, "$%^$%^RES TABLE [" + i + "] : <"+nlls_sum_table.get(i).getxGrid()+"><"+nlls_sum_table.get(i).getyGrid()+"> / nSUM = "+nlls_sum_table.get(i).getNew_sum()+" / pSUM = "+nlls_sum_table.get(i).getPriv_sum()+" / Watchd = "+nlls_sum_table.get(i).getwatchdog_cnt());

            }
            Log.d(TAG, "$%^$%^------ RES TABLE    -----");

        }


        return result;
    }



    /**
     * Orders table entries by their current sum, highest first; equal sums compare as 0.
     */
    static class SumDescCompare implements Comparator<NLLS_grid_countSum_Table>
    {
        //Dec-sort/
        @Override
        public int compare(NLLS_grid_countSum_Table arg0, NLLS_grid_countSum_Table arg1) {
            return arg0.getNew_sum()>arg1.getNew_sum()?-1:arg0.getNew_sum()<arg1.getNew_sum()?1:0;
        }
    }

    /**
     * Unweighted mean of the points, since every weight is 1. An empty list gives 0/0, so both
     * coordinates are NaN.
     */
    private LatLng CalculateGoMForGrid(ArrayList<LatLng> al)
    {
        int vertexcount = al.size();
        double xTemp1 = 0;
        double xTemp2 = 0;
        double yTemp1 = 0;
        double yTemp2 = 0;


        for (int i = 0; i < vertexcount; i++)
        {
            double weight = 1;
            xTemp1 += weight;
            xTemp2 += al.get(i).latitude * weight;
            yTemp1 += weight;
            yTemp2 += al.get(i).longitude * weight;
        }

        double xPoint = xTemp2 / xTemp1;
        double yPoint = yTemp2 / yTemp1;

        return new LatLng(xPoint, yPoint);
    }

    /**
     * Returns the array itself, so later grid calls change what the caller holds.
     */
    public LatLng[] GetGridLocation() { return mLatlng_location; }

    /**
     * The four-slot array allocated by InitGridVariables, returned without a copy.
     */
    public LatLng[] GetGridLocation_nlls() { return mLatlng_location_nlls; }


    /**
     * Inner class, so each instance belongs to a GridOperation. It records one cell's grid
     * indices, its current and previous weight sums, and a watchdog count kept between 0 and 5.
     */
    public class NLLS_grid_countSum_Table {
        private int xGrid;
        private int yGrid;
        private float new_sum;
        private float priv_sum;
        /**
         * Starts at 3, so a new cell survives a few unchanged calls before drawGrid_nlls_m skips
         * it.
         */
        private int watchdog_cnt=3;

        public int getxGrid() {
            return xGrid;
        }

        public void setxGrid(int xGrid) {
            this.xGrid = xGrid;
        }

        public float getNew_sum() {
            return new_sum;
        }

        public void setNew_sum(float new_sum) {
            this.new_sum = new_sum;
        }

        public float getPriv_sum() {
            return priv_sum;
        }

        public void setPriv_sum(float priv_sum) {
            this.priv_sum = priv_sum;
        }

        public int getyGrid() {
            return yGrid;
        }

        public void setyGrid(int yGrid) {
            this.yGrid = yGrid;
        }

        public int getwatchdog_cnt() {
            return watchdog_cnt;
        }

        public void setwatchdog_cnt(int cnt) {
            watchdog_cnt=cnt;
        }

        /**
         * Counts down for an unchanged sum and stops at 0, the value at which drawGrid_nlls_m
         * skips the cell.
         */
        public void setfeed() {

            watchdog_cnt--;
            if (watchdog_cnt <0){
                watchdog_cnt=0;
            }

        }

        /**
         * Counts up for a changed sum and is capped at 5, so a cell needs at most five unchanged
         * calls to reach 0.
         */
        public void setpfeed() {

            watchdog_cnt++;

            if (watchdog_cnt > 5)
            {
                watchdog_cnt = 5;
            }
        }
    }

}
