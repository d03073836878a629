/*
 * Bins geolocated trace samples into rectangular latitude/longitude cells and picks out the cell
 * whose samples have the highest mean trace value. drawGrid3x_m and drawGrid3x_mCOM2 pad the
 * samples' bounding box by span/m_nGridRatio on each side, then scan cells row by row from the
 * north-west corner, averaging the samples each cell contains. The first returns one averaged
 * Trace per occupied cell and the second only the best cell's bounds; both record the percentage
 * of occupied cells. drawGrid_nlls_m instead sums result weights over a fixed grid and keeps a
 * per-cell table across calls, so its answer depends on earlier calls. InitGridVariables must run
 * before either drawGrid3x method, since they write the corner array it allocates.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest.Algorithm;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.History.vertex;

public class GridOperation
{
    private                 String TAG = "GridOperation";
    /**
     * Cells per side for drawGrid3x_m, which builds an m_nGRID_COUNT by m_nGRID_COUNT grid; the
     * default 20 gives 400 cells.
     */
    public int m_nGRID_COUNT = 20;
    /**
     * Cells per side of the grid that getSCircleGrid and drawGrid_nlls_m lay over the NLLS
     * rectangle; the default 10 gives 100 cells.
     */
    public int m_nGRID_COUNT_resnlls = 10;
    /**
     * Corners of the padded trace bounding box, written by drawGrid3x_m and drawGrid3x_mCOM2 in
     * the order north-west, south-west, south-east, north-east.
     */
    private LatLng mLatlng_location                     [];
    private LatLng mLatlng_location_nlls                []; // NLLS Grid Rectangle

    /**
     * Cells of the last drawGrid3x_m grid, indexed [row counted south from the north edge][column
     * counted east from the west edge]; the centre array below uses the same indices.
     */
    private LatLngBounds    mLatlngBound_GRID           [][];
    public LatLng mLatlng_GRID_center_location          [][];
    private LatLngBounds    mLatlngBound_GRID_nlls      [][];
    public LatLng mLatlng_GRID_center_location_nlls     [][];
    public ArrayList<vertex> mLatLng_center_vertex      = new ArrayList<vertex>();
    private ArrayList<vertex> mLatLng                   = new ArrayList<vertex>();
    private ArrayList<vertex> mLatLng_thres             = new ArrayList<vertex>();
    private ArrayList<LatLng> mLatlng_GRID_arraylist    = new ArrayList<LatLng>();
    private ArrayList<LatLng> mLatlng_GRID_arraylist_nlls               = new ArrayList<LatLng>();

    private LatLngBounds mLatlngBound_Threshold;

    /**
     * Centre of the cell with the highest mean trace value found by the last drawGrid3x_m run; it
     * keeps its previous value when no cell holds a sample.
     */
    private LatLng          LatLng_max_location;
    private LatLng          LatLng_min_location;
    private double          pathloss_per_meter = 0.0f;

    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();

    /**
     * Scratch Location objects reused by distanceTo so that each call avoids allocating new ones.
     */
    Location loc_p1 = new Location("dummyprovider");
    Location loc_p2 = new Location("dummyprovider");

    private double          m_fMaxPower         = 0.0f;
    private double          m_fMinPower         = 0.0f;
    private double          m_fPowerThreshold   = -90.0f;
    private double          noise_level = 140.0f;
    /**
     * Padding divisor: the drawing methods widen each side of the bounding box by
     * span/m_nGridRatio, so a ratio of 10 adds 10% of the span on each side; they divide by it, so
     * it is expected to be positive.
     */
    private int             m_nGridRatio        = 0;
    private int             m_nGridMultiple     = 3;
    private double          m_fGridHeight        = 0.0f;
    private double          m_fGridWidth         = 0.0f;

    private double          beta_weight_threshold       = 0.0f;
    /**
     * Position, in the list drawGrid3x_m returns, of the Trace for the strongest cell; it equals
     * the number of occupied cells found before that cell in row order.
     */
    private int                m_nTraceMaxIndex    = 0;

    /**
     * Percentage, 0 to 100, of grid cells holding at least one sample, from the most recent
     * drawGrid3x_m or drawGrid3x_mCOM2 call.
     */
    private float m_finalFillpercent = 0.0f;
    private GeoUtils    geoUtils    = new GeoUtils();

    private boolean isCOM_enable = false;

    /**
     * Per-cell entry of drawGrid_nlls_m's table that persists between calls: the cell's grid
     * indices, its weight sum from this call and the previous one, and a watchdog count kept
     * between 0 and 5 that rises when the sum changes and falls when it repeats.
     */
    public class NLLS_grid_countSum_Table
    {
        private int    xGrid;
        private int    yGrid;
        private float  new_sum;
        private float  priv_sum;
        /**
         * Starts at 3 for each new entry; drawGrid_nlls_m only reports cells whose count is
         * nonzero.
         */
        private int watchdog_cnt = 3;

        public int getxGrid()
        {
            return xGrid;
        }

        public void setxGrid(int xGrid)
        {
            this.xGrid = xGrid;
        }

        public float getNew_sum()
        {
            return new_sum;
        }

        public void setNew_sum(float new_sum)
        {
            this.new_sum = new_sum;
        }

        public float getPriv_sum()
        {
            return priv_sum;
        }

        public void setPriv_sum(float priv_sum)
        {
            this.priv_sum = priv_sum;
        }

        public int getyGrid()
        {
            return yGrid;
        }

        public void setyGrid(int yGrid)
        {
            this.yGrid = yGrid;
        }
        public int getwatchdog_cnt()
        {
            return watchdog_cnt;
        }

        public void setwatchdog_cnt(int watchdog_cnt)
        {
            this.watchdog_cnt = watchdog_cnt;
        }

        /**
         * Lowers the count for a cell whose sum did not change, floored at 0; from 3, three
         * unchanged calls bring it to 0.
         */
        public void setfeed()
        {
            watchdog_cnt--;
            if(watchdog_cnt<0)  watchdog_cnt = 0;
        }

        /**
         * Raises the count for a cell whose sum changed, capped at 5, so an active cell survives
         * at most five later unchanged calls.
         */
        public void setpfeed()
        {
            watchdog_cnt++;
            if(watchdog_cnt>5) watchdog_cnt = 5;
        }
    }

    /**
     * Cells whose weight sum has passed the threshold at some call since the grid last moved,
     * re-sorted by current sum, highest first, on each drawGrid_nlls_m call.
     */
    List<NLLS_grid_countSum_Table> nlls_sum_table = new ArrayList<NLLS_grid_countSum_Table>();
    /**
     * Set to the highest-sum table entry whenever drawGrid_nlls_m reports a cell; that entry may
     * differ from the reported one if its watchdog reached 0.
     */
    NLLS_grid_countSum_Table lasttopCell = new NLLS_grid_countSum_Table();
    /**
     * Top-left cell of the previous NLLS grid; when the new grid's top-left cell differs, the
     * table is cleared because its indices refer to other ground.
     */
    LatLngBounds fressumTable = null;
    /**
     * Bounds of the strongest cell from the last drawGrid3x_m call, or null if no cell held a
     * sample.
     */
    LatLngBounds    res_latlngB = null;

    public void setCOM_enable(boolean COM_enable)
    {
        isCOM_enable = COM_enable;
    }
    /**
     * Calling this again replaces both arrays, so arrays returned earlier by GetGridLocation keep
     * their old corners.
     */
    public void InitGridVariables()
    {
        mLatlng_location = new LatLng[4];
        mLatlng_location_nlls = new LatLng[4];
    }

    public void SetGridRatio(int _ratio)
    {
        m_nGridRatio = _ratio;
    }

    public double GetGridRatio()
    {
        return m_nGridRatio;
    }

    public void SetGridMultiple(int _Multiple)
    {
        m_nGridMultiple = _Multiple;
    }

    public int GetGridMultiple()
    {
        return m_nGridMultiple;
    }

    public void SetGridSize(int _GridSize)
    {
        m_nGRID_COUNT = _GridSize;
    }

    public int GetGridSize()
    {
        return m_nGRID_COUNT;
    }
    public void SetGridSize_resnlls(int _GridSizenlls)
    {
        m_nGRID_COUNT_resnlls = _GridSizenlls;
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

    public void SetCOMBetaWeightThreshold(double beta_thres)
    {
        beta_weight_threshold = beta_thres;
    }

    public double GetCOMBetaWeightThreshold()
    {
        return beta_weight_threshold;
    }

    public void SetPowerThreshold(double _fPowerThreshold)
    {
        m_fPowerThreshold = _fPowerThreshold;
    }

    public double GetPowerThreshold()
    {
        return m_fPowerThreshold;
    }

    public int GetMaxTraceIndex()
    {
        return m_nTraceMaxIndex;
    }

    public float getM_finalFillpercent() {
        return m_finalFillpercent;
    }

    public void setM_finalFillpercent(float m_finalFillpercent) {
        this.m_finalFillpercent = m_finalFillpercent;
    }

    public LatLngBounds getRes_latlngB() {
        return res_latlngB;
    }

    public void setRes_latlngB(LatLngBounds res_bounds) {
        this.res_latlngB = res_bounds;
    }

    /**
     * Returns one Trace per occupied cell, placed at the cell centre and carrying the mean of
     * getmMaxTraceData over the samples inside it, in row order from the north-west. It also
     * stores the cell grid, the strongest cell's bounds, centre and list index, and the fill
     * percentage. The list needs at least one trace, since the bounds are read at index nLen-1.
     */
    public ArrayList<Trace> drawGrid3x_m(ArrayList<Trace> _mTraceArray)
    {

        mLatlngBound_GRID = new LatLngBounds[m_nGRID_COUNT][m_nGRID_COUNT];
        mLatlng_GRID_center_location = new LatLng[m_nGRID_COUNT][m_nGRID_COUNT];

        ArrayList<Trace> modifiedTraceArray = new ArrayList<Trace>();
        mLatLng_center_vertex.clear();

        mTraceArray = _mTraceArray;
        int nLen = mTraceArray.size();

        double latitudes_array[] = new double[nLen];
        double longitudes_array[] = new double[nLen];

        // Coordinates go into separate arrays because each axis is sorted on its own; the sorted
        // pairs no longer match, and only the extremes are used.
        for(int i=0; i<nLen ;i++)
        {
            latitudes_array[i] = mTraceArray.get(i).getLatitude();
            longitudes_array[i] = mTraceArray.get(i).getLongitude();
        }

        Arrays.sort(latitudes_array);
        Arrays.sort(longitudes_array);

        double fMaxLat = latitudes_array[nLen-1];
        double fMinLat = latitudes_array[0];
        double fMaxLon = longitudes_array[nLen-1];
        double fMinLon = longitudes_array[0];

        int nGridRatio = m_nGridRatio;
        // Example: latitudes 10.0 to 10.2 with ratio 10 give a margin of 0.02, so the padded range
        // is 9.98 to 10.22 and, with 20 cells, each row is 0.012 high.
        double fLatlnRatio = (fMaxLat - fMinLat)/nGridRatio;
        double fLngRatio = (fMaxLon - fMinLon)/nGridRatio;

        double fMaxLat_enlarge =  fMaxLat + fLatlnRatio;
        double fMinLat_enlarge =  fMinLat - fLatlnRatio;
        double fMaxLon_enlarge = fMaxLon + fLngRatio;
        double fMinLon_enlarge = fMinLon - fLngRatio;

        double m_fGridHeight = (fMaxLat_enlarge - fMinLat_enlarge) / m_nGRID_COUNT;
        double m_fGridWidth = (fMaxLon_enlarge - fMinLon_enlarge) / m_nGRID_COUNT;

        mLatlng_location[0] = new LatLng(fMaxLat_enlarge, fMinLon_enlarge);
        mLatlng_location[1] = new LatLng(fMinLat_enlarge, fMinLon_enlarge);
        mLatlng_location[2] = new LatLng(fMinLat_enlarge, fMaxLon_enlarge);
        mLatlng_location[3] = new LatLng(fMaxLat_enlarge, fMaxLon_enlarge);

        // mLatlngBound_GRID was just allocated, so this starts as null and is only replaced when
        // an occupied cell is found; -200 is the starting best, so any mean above it wins.
        LatLngBounds max_bounds = mLatlngBound_GRID[0][0];
        double fMaxTraceData = -200.0f;
        double tmpTraceData = -200.0f;
        int nFillCnt = 0;

        for (int i = 0; i < m_nGRID_COUNT; i++)
        {
            for(int j=0; j< m_nGRID_COUNT ; j++)
            {
                // Row i spans from i to i+1 cell heights below the north edge and column j from j
                // to j+1 widths east of the west edge, so cell [0][0] is the north-west corner.
                mLatlngBound_GRID[i][j] = new LatLngBounds
                        (
                                new LatLng(fMaxLat_enlarge - m_fGridHeight * (1+i), fMinLon_enlarge + m_fGridWidth* (j)),
                                new LatLng(fMaxLat_enlarge - m_fGridHeight * i , fMinLon_enlarge + m_fGridWidth* (j+1))
                        );

                mLatlng_GRID_center_location[i][j] = mLatlngBound_GRID[i][j].getCenter();

                int nTraceLen  = mTraceArray.size();
                float fMaxTraceDataAyay = 0.0f;
                tmpTraceData = 0.0f;
                int nPointCnt = 0;
                int nFetchData = 0;
                int k = 0;

                // Every sample is tested against every cell, so the cost grows with cells times
                // samples: 400 cells and 1000 samples mean 400000 containment checks.
                for(k=0; k<nTraceLen ;k++)
                {
                    // Sum the trace values that fall inside this cell
                    if(mLatlngBound_GRID[i][j].contains(new LatLng(mTraceArray.get(k).getLatitude(), mTraceArray.get(k).getLongitude())))
                    {
                        fMaxTraceDataAyay += mTraceArray.get(k).getmMaxTraceData();

                        nPointCnt++;
                        nFetchData = 1;
                    }
                }

                if(nFetchData== 1)
                {
                    // Average, not maximum, of the samples in the cell; cells without samples are
                    // skipped and never appear in the returned list.
                    fMaxTraceDataAyay = fMaxTraceDataAyay / (float)nPointCnt;
                    tmpTraceData = (double)fMaxTraceDataAyay;
                    Trace trace_tmp = new Trace();

                    // Strict comparison keeps the first cell in row order when two means tie;
                    // nFillCnt here equals the index trace_tmp is about to receive in
                    // modifiedTraceArray.
                    if(tmpTraceData > fMaxTraceData)
                    {
                        max_bounds = mLatlngBound_GRID[i][j];
                        m_nTraceMaxIndex = nFillCnt;
                        fMaxTraceData = tmpTraceData;
                        LatLng_max_location = max_bounds.getCenter();
                    }

                    trace_tmp.setLatLng(mLatlngBound_GRID[i][j].getCenter());
                    trace_tmp.setLatitude(mLatlngBound_GRID[i][j].getCenter().latitude);
                    trace_tmp.setLongitude(mLatlngBound_GRID[i][j].getCenter().longitude);
                    trace_tmp.setmMaxTraceData(fMaxTraceDataAyay);
                    modifiedTraceArray.add(trace_tmp);
                    nFillCnt++;
                }
            }
        }
        // Example: 50 occupied cells on a 20 by 20 grid give 50/400*100 = 12.5 percent; the cast
        // to float comes before the division, so it is not integer division.
        float fillpercent = (float)nFillCnt/(m_nGRID_COUNT * m_nGRID_COUNT)*100;
        setM_finalFillpercent(fillpercent);
        setRes_latlngB(max_bounds);
        return modifiedTraceArray;
    }

    /**
     * Re-bins the traces onto a fixed 20 by 20 grid spanning exactly the bounding box given by
     * lats and lngs, with no padding, returning one Trace per occupied cell at its centre with the
     * mean trace value. It ignores the grid settings and, apart from mTraceArray, writes no
     * fields.
     */
    public ArrayList<Trace> modifymTraceVertex(ArrayList<Trace> _mTraceArray, double lats[],double lngs[], int nLen)
    {
        mTraceArray = _mTraceArray;
        ArrayList<Trace> modifiedTraceArray = new ArrayList<Trace>();

        // Sorts the caller's arrays in place; after sorting, index nLen-1 is taken as the maximum,
        // so nLen is expected to equal the array lengths and be at least 1.
        Arrays.sort(lats);
        Arrays.sort(lngs);

        double fMaxLat = lats[nLen-1];
        double fMinLat = lats[0];
        double fMaxLon = lngs[nLen-1];
        double fMinLon = lngs[0];

        double m_fGridHeight = 0.0f;
        double m_fGridWidth = 0.0f;

        // Example: a latitude span of 0.04 divided into 20 rows gives rows 0.002 high.
        m_fGridHeight = (fMaxLat - fMinLat) / 20;
        m_fGridWidth = (fMaxLon - fMinLon) / 20;

        LatLngBounds mLatlngBound_GRID_tmp[][] = new LatLngBounds[20][20];

        for (int i = 0; i < 20; i++)
        {
            for(int j=0; j< 20 ; j++)
            {
                mLatlngBound_GRID_tmp[i][j] = new LatLngBounds
                        (
                                new LatLng(fMaxLat - m_fGridHeight * (1+i), fMinLon + m_fGridWidth* (j)),
                                new LatLng(fMaxLat - m_fGridHeight * i , fMinLon + m_fGridWidth* (j+1))
                        );

                int nTraceLen_tmp  = mTraceArray.size();
                float fMaxTraceDataAyay = 0.0f;
                int nPointCnt = 0;
                int nFetchData = 0;
                int k = 0;

                for(k=0; k<nTraceLen_tmp ;k++)
                {
                    if(mLatlngBound_GRID_tmp[i][j].contains(new LatLng(mTraceArray.get(k).getLatitude(), mTraceArray.get(k).getLongitude())))
                    {
                        fMaxTraceDataAyay += mTraceArray.get(k).getmMaxTraceData();
                        nFetchData = 1;
                        nPointCnt++;
                    }
                }

                if(nFetchData== 1)
                {
                    Trace trace_tmp = new Trace();
                    fMaxTraceDataAyay = fMaxTraceDataAyay / (float)nPointCnt;

                    trace_tmp.setLatLng(mLatlngBound_GRID_tmp[i][j].getCenter());
                    trace_tmp.setLatitude(mLatlngBound_GRID_tmp[i][j].getCenter().latitude);
                    trace_tmp.setLongitude(mLatlngBound_GRID_tmp[i][j].getCenter().longitude);
                    trace_tmp.setmMaxTraceData(fMaxTraceDataAyay);
                    modifiedTraceArray.add(trace_tmp);
                }
            }
        }
        return modifiedTraceArray;
    }

    /**
     * Finds the bounds of the cell with the highest mean trace value on a grid whose cell count
     * follows the padded box's size in metres, and records the fill percentage; returns null when
     * no sample falls in any cell. It sorts lats and lngs in place and reads their maxima at
     * nLen-1.
     */
    public LatLngBounds drawGrid3x_mCOM2(ArrayList<Trace> _mTraceArray, double lats[],double lngs[], int nLen){

        mTraceArray = _mTraceArray;
        Arrays.sort(lats);
        Arrays.sort(lngs);

        double fMaxLat = lats[nLen-1];
        double fMinLat = lats[0];
        double fMaxLon = lngs[nLen-1];
        double fMinLon = lngs[0];

        int nGridRatio = m_nGridRatio;
        double fLatlnRatio = (fMaxLat - fMinLat)/nGridRatio;
        double fLngRatio = (fMaxLon - fMinLon)/nGridRatio;

        double fMaxLat_enlarge =  fMaxLat + fLatlnRatio;
        double fMinLat_enlarge =  fMinLat - fLatlnRatio;
        double fMaxLon_enlarge = fMaxLon + fLngRatio;
        double fMinLon_enlarge = fMinLon - fLngRatio;

        mLatlng_location[0] = new LatLng(fMaxLat_enlarge, fMinLon_enlarge);
        mLatlng_location[1] = new LatLng(fMinLat_enlarge, fMinLon_enlarge);
        mLatlng_location[2] = new LatLng(fMinLat_enlarge, fMaxLon_enlarge);
        mLatlng_location[3] = new LatLng(fMaxLat_enlarge, fMaxLon_enlarge);


        // dRowLine runs down the west edge, so it is the north-south extent in metres and sets the
        // row count; dValLine runs along the south edge and sets the column count.
        double dRowLine = distanceTo( mLatlng_location[0], mLatlng_location[1]);
        double dValLine = distanceTo( mLatlng_location[1], mLatlng_location[2]);

        // One cell per 30 m, at least 2 cells per axis
        int GRID_CNT_DYNA_X = (int)(dRowLine /30.0f);
        int GRID_CNT_DYNA_Y = (int)(dValLine /30.0f);

        // Example: a box 450 m tall and 40 m wide gives 15 rows and 1 column, which becomes 2, so
        // 30 cells of about 30 by 20 m.
        if(GRID_CNT_DYNA_X < 2) GRID_CNT_DYNA_X = 2;
        if(GRID_CNT_DYNA_Y < 2) GRID_CNT_DYNA_Y = 2;

        LatLngBounds [][] fGrid = new LatLngBounds[GRID_CNT_DYNA_X][GRID_CNT_DYNA_Y];

        double dHeightX = (fMaxLat_enlarge - fMinLat_enlarge) / GRID_CNT_DYNA_X;
        double dWithY = (fMaxLon_enlarge - fMinLon_enlarge) / GRID_CNT_DYNA_Y;

        // fGrid is freshly allocated, so this is null until an occupied cell beats the running
        // best, which starts at -200.
        LatLngBounds max_bounds = fGrid[0][0];
        Log.d(TAG, "[COM2] GRID_CNT_DYNA_X,GRID_CNT_DYNA_Y =  " + GRID_CNT_DYNA_X + ", " + GRID_CNT_DYNA_Y);
        double fMaxTraceData = -200.0f;
        double fSumTraceData;
        int nPointCnt;
        int nFillCnt = 0;

        for (int i = 0; i < GRID_CNT_DYNA_X; i++)
        {
            for(int j=0; j< GRID_CNT_DYNA_Y ; j++)
            {
                fGrid[i][j] = new LatLngBounds (
                        new LatLng(fMaxLat_enlarge - dHeightX * (1+i), fMinLon_enlarge + dWithY * (j)),
                        new LatLng(fMaxLat_enlarge - dHeightX * i , fMinLon_enlarge + dWithY * (j+1))
                );

                int nTraceLen  = mTraceArray.size();
                fSumTraceData = 0.0f;
                nPointCnt = 0;
                boolean isSomethingHere = false;

                for(int k=0; k< nTraceLen ;k++)
                {
                    if(fGrid[i][j].contains(new LatLng(mTraceArray.get(k).getLatitude(), mTraceArray.get(k).getLongitude())))
                    {
                        fSumTraceData += mTraceArray.get(k).getmMaxTraceData();
                        nPointCnt++;

                        isSomethingHere = true;
                    }
                }

                // Only occupied cells count toward the fill percentage and compete for the best; a
                // tie keeps the earlier cell in row order.
                if(isSomethingHere == true)
                {
                    nFillCnt++;
                    fSumTraceData = fSumTraceData / (double)nPointCnt;
                    if(fSumTraceData > fMaxTraceData)
                    {
                        max_bounds = fGrid[i][j];
                        fMaxTraceData = fSumTraceData;
                    }
                }
            }
        }

        float f_dbg = 0.0f;
        // Example: 12 occupied cells out of 30 give 0.4, stored as 40 percent; f_dbg keeps the
        // fraction only for the log line.
        float fPerc2 = (float) nFillCnt  / (float)(GRID_CNT_DYNA_X * GRID_CNT_DYNA_Y);
        f_dbg = fPerc2;
        fPerc2 = fPerc2 * 100;

        setM_finalFillpercent(fPerc2);

        Log.d(TAG, "[COM2] RES X,Y =  " + GRID_CNT_DYNA_X + ", " + GRID_CNT_DYNA_Y);
        Log.d(TAG, "[COM2] fillcnt =  " + nFillCnt);
        Log.d(TAG, "[COM2] fPerc2 =  " + f_dbg);
        Log.d(TAG, "[COM2] finalFillpercent =  " + fPerc2);

        return max_bounds;
    }


    /**
     * Returns the distance in metres that android.location.Location computes between the two
     * points, reusing the loc_p1 and loc_p2 fields, so each call overwrites their coordinates.
     */
    private float distanceTo(LatLng  start, LatLng  end) {

        loc_p1.setLatitude  ( start.latitude);
        loc_p1.setLongitude(start.longitude);

        loc_p2.setLatitude( end.latitude);
        loc_p2.setLongitude( end.longitude);

        return loc_p1.distanceTo(loc_p2);
    }

    public   LatLng getLatLng_max_location()
    {
        return LatLng_max_location;
    }

    /**
     * Splits the rectangle with north-west corner gridRactLoc[0] into m_nGRID_COUNT_resnlls rows
     * and columns, taking the south edge from gridRactLoc[1] and the east edge from
     * gridRactLoc[2], so the array must hold at least three points in that order. Cells are
     * indexed like mLatlngBound_GRID; for example a box 0.01 degrees tall with 10 rows gives rows
     * 0.001 high.
     */
    public LatLngBounds [][] getSCircleGrid (LatLng [] gridRactLoc)
    {
        double dHeightX = (gridRactLoc[0].latitude - gridRactLoc[1].latitude) / m_nGRID_COUNT_resnlls;
        double dWithY = (gridRactLoc[2].longitude - gridRactLoc[0].longitude) / m_nGRID_COUNT_resnlls;
        LatLngBounds[][]  GridS = new LatLngBounds[m_nGRID_COUNT_resnlls][m_nGRID_COUNT_resnlls];
        for (int i = 0; i <m_nGRID_COUNT_resnlls; i++)
        {
            for(int j=0; j<m_nGRID_COUNT_resnlls ; j++)
            {
                GridS[i][j] = new LatLngBounds
                        (
                                new LatLng(gridRactLoc[0].latitude - dHeightX * (1+i), gridRactLoc[0].longitude + dWithY* j),
                                new LatLng(gridRactLoc[0].latitude - dHeightX * i , gridRactLoc[0].longitude + dWithY* (j+1))
                        );
            }
        }
        return GridS;
    }

    /**
     * Returns {latitude, longitude, weight sum, cell size} for the centre of the best-ranked cell
     * still live in the persistent table, or four zeros when none is. The grid comes from the last
     * element's getGridPosition, so mAlgres must be non-empty. Calls build on each other through
     * nlls_sum_table, fressumTable and lasttopCell, which is how repeated sums fade out.
     */
    public double[] drawGrid_nlls_m(ArrayList<AlgResults> mAlgres)
    {
        Log.d(TAG, "RES TABLE drawGrid_nlls_m >> mAlgres.size = " + mAlgres.size() + ", m_nGRID_COUNT = " + m_nGRID_COUNT_resnlls);
        float [][] gridvalSum = new float[m_nGRID_COUNT_resnlls][m_nGRID_COUNT_resnlls];
        int nLen = mAlgres.size();

        // Weight of the newest result; it is only logged.
        float add_value = mAlgres.get(mAlgres.size()-1).getmWeight();
        Log.d(TAG, "ALG_WEIGHT drawGrid_nlls_m" + "" + "  addvalue = " + add_value );
        LatLngBounds mLatlngBound_GRID_nlls[][] = new LatLngBounds[m_nGRID_COUNT_resnlls][m_nGRID_COUNT_resnlls];

        LatLngBounds mLatlngBound_S[][] = getSCircleGrid(mAlgres.get(mAlgres.size()-1).getGridPosition());
        double    res[] = { 0, 0, 0, 0 };
        boolean nGrid_add_enable = false;

        // A different top-left cell means the grid rectangle moved, so stored [i][j] indices would
        // name different ground and the table is dropped.
        if(fressumTable!=null)
        {
            if(!fressumTable.equals(mLatlngBound_S[0][0]))
            {
                Log.d(TAG, "RES TABLE CLEAR - new bound");
                nlls_sum_table.clear();
            }
        }

        fressumTable = mLatlngBound_S[0][0];

        // Distance between the north-east and south-west corners of one cell as
        // geoUtils.distanceTo measures it, returned as res[3].
        double RMS = geoUtils.distanceTo(mLatlngBound_S[0][0].northeast, mLatlngBound_S[0][0].southwest);

        for (int i = 0; i < m_nGRID_COUNT_resnlls; i++)
        {
            for(int j=0; j< m_nGRID_COUNT_resnlls ; j++)
            {
                gridvalSum[i][j] = 0;
                // Starts at index 10, so the first ten results never contribute; with ten or fewer
                // results every sum is 0 and no cell passes the threshold.
                for(int k=10; k<nLen; k++)
                {
                    if(mLatlngBound_S[i][j].contains(mAlgres.get(k).getResult_NLLS()))
                    {
                        gridvalSum[i][j] += mAlgres.get(k).getmWeight();
                    }
                }
            }
        }

        // A cell needs a summed weight above 7; a sum of exactly 7 neither adds nor refreshes an
        // entry.
        float fThres = 7.0f;

        for (int i = 0; i < m_nGRID_COUNT_resnlls; i++)
        {
            for(int j=0; j< m_nGRID_COUNT_resnlls ; j++)
            {
                if(gridvalSum[i][j] > fThres)
                {
                    boolean isUpdate = true;

                    for(int l=0; l<nlls_sum_table.size(); l++)
                    {
                        // Refreshing moves the old current sum into priv_sum, so an unchanged sum
                        // between calls makes the two equal and later lowers the watchdog.
                        if(nlls_sum_table.get(l).getxGrid() == i && nlls_sum_table.get(l).getyGrid() == j )
                        {
                            nlls_sum_table.get(l).setPriv_sum(nlls_sum_table.get(l).getNew_sum());
                            nlls_sum_table.get(l).setNew_sum(gridvalSum[i][j]);
                            isUpdate = false;
                        }
                    }

                    if(isUpdate)
                    {
                        NLLS_grid_countSum_Table new_table = new NLLS_grid_countSum_Table();
                        new_table.setxGrid(i);
                        new_table.setyGrid(j);
                        new_table.setNew_sum(gridvalSum[i][j]);
                        // priv_sum is set one below new_sum so a new entry always counts as
                        // changed in the watchdog pass and starts at 4, not 3.
                        new_table.setPriv_sum(gridvalSum[i][j]-1);
                        nlls_sum_table.add(new_table);
                        Log.d(TAG, "RES TABLE ADD >> [" + i + "][" + j + "] sum = " + new_table.getNew_sum());
                        nGrid_add_enable = true;
                    }
                }
            }
        }

        // Entries not refreshed above (current sum at or below 7) get the current sum in both
        // fields, so the watchdog pass treats them as unchanged and lowers their count.
        if(nGrid_add_enable || !nlls_sum_table.isEmpty())
        {
            for(int i=0; i<nlls_sum_table.size(); i++)
            {
                // Entries refreshed in the threshold loop already hold cmp_val and are left
                // unchanged here.
                float cmp_val =  gridvalSum[nlls_sum_table.get(i).getxGrid()][nlls_sum_table.get(i).getyGrid()];
                if(nlls_sum_table.get(i).getNew_sum() != cmp_val)
                {
                    nlls_sum_table.get(i).setNew_sum(cmp_val);
                    nlls_sum_table.get(i).setPriv_sum(cmp_val);
                }
            }
        }

        // Descending by current sum; Collections.sort is stable, so equal sums keep their previous
        // order.
        Collections.sort(nlls_sum_table, new SumDescCompare());

        Log.d(TAG, "RES TABLE nlls_sum_table.size() = " + nlls_sum_table.size());

        if(nlls_sum_table.size()==0)
        {
            return  res;
        }

        // Example: an entry added at sum 9 goes from 3 to 4; if the next call sees 9 again it
        // drops to 3, and if the sum then falls to 5 both fields become 5 and it keeps dropping
        // until 0.
        for(int i=0; i<nlls_sum_table.size(); i++) {
            if (nlls_sum_table.get(i).getNew_sum() == nlls_sum_table.get(i).getPriv_sum())
            {
                nlls_sum_table.get(i).setfeed();
                Log.d(TAG, "RES TABLE >>[" + i + "] - Cell : " + nlls_sum_table.get(i).getwatchdog_cnt());
            } else
            {
                nlls_sum_table.get(i).setpfeed();
                Log.d(TAG, "RES TABLE >>[" + i + "] + Cell : " + nlls_sum_table.get(i).getwatchdog_cnt());
            }
        }

        NLLS_grid_countSum_Table top_cell = null;
        boolean isCellexist = false;

        // Takes the highest-sum entry whose watchdog is not 0; entries at 0 stay in the table and
        // can return if their sum changes.
        for(int i=0; i<nlls_sum_table.size(); i++)
        {
            if(nlls_sum_table.get(i).getwatchdog_cnt() !=0)
            {
                top_cell = nlls_sum_table.get(i);
                isCellexist = true;
                break;
            }
        }

        if(isCellexist)
        {
            LatLng GridNLLS = mLatlngBound_S[top_cell.getxGrid()][top_cell.getyGrid()].getCenter();

            res[0] = GridNLLS.latitude;
            res[1] = GridNLLS.longitude;
            // This call's sum for the cell, which equals top_cell's new_sum.
            res[2] = gridvalSum[top_cell.getxGrid()][top_cell.getyGrid()];
            // Stores the first table entry, not top_cell, so the two differ when the highest-sum
            // entry's watchdog is 0.
            lasttopCell = nlls_sum_table.get(0);
            res[3] = RMS;
        }

        Log.d(TAG, "$%^$%^++++++ RES TABLE +++++");
        for(int i=0; i<nlls_sum_table.size(); i++)
        {
            Log.d(TAG, "$%^$%^RES TABLE [" + i +"] : <" + nlls_sum_table.get(i).getxGrid()
                    + "><"+ nlls_sum_table.get(i).getyGrid()+ "> / nSUM = " + nlls_sum_table.get(i).getNew_sum()
                    + " / pSUM = " + nlls_sum_table.get(i).getPriv_sum() + " / Watchd = " + nlls_sum_table.get(i).getwatchdog_cnt());
        }
        Log.d(TAG, "$%^$%^------ RES TABLE    -----");

        return res;
    }

    /**
     * Returns the plain arithmetic mean of the latitudes and of the longitudes, each point
     * weighted 1, so it expects a non-empty list; for example (10, 20) and (12, 24) give (11, 22).
     */
    private LatLng CalculateGoMForGrid(ArrayList<LatLng> trace_in_grid)
    {
        int    nLen   = trace_in_grid.size();
        double xSumSDiv = 0.0f;
        double xSum = 0.0f;
        double ySumSDiv = 0.0f;
        double ySum = 0.0f;

        for(int i=0; i<nLen ;i++)
        {
            xSumSDiv += 1.0f;
            xSum += (double)trace_in_grid.get(i).latitude*1;
            ySumSDiv += 1.0f;
            ySum += (double)trace_in_grid.get(i).longitude*1;
        }
        ySum = ySum/ySumSDiv;
        xSum = xSum/xSumSDiv;
        LatLng gom = new LatLng(xSum,ySum);
        return gom;
    }


    /**
     * Returns the field's array itself, so later drawing calls change the corners that callers
     * hold.
     */
    public LatLng []GetGridLocation()
    {
        return mLatlng_location;
    }
    public LatLng []GetGridLocation_nlls()
    {
        return mLatlng_location_nlls;
    }

    /**
     * Orders table entries by new_sum, largest first, returning 0 on equal sums so that a stable
     * sort keeps their order.
     */
    static class SumDescCompare implements Comparator<NLLS_grid_countSum_Table> {

        @Override
        public int compare(NLLS_grid_countSum_Table ds1, NLLS_grid_countSum_Table ds2){
            float val1 = ds1.getNew_sum();
            float val2 = ds2.getNew_sum();
            if (val1 > val2) {
                return -1;
            } else if (val1 < val2) {
                return 1;
            } else {
                return 0;
            }
        }
    }

}
