/*
 * Bins measurement traces into rectangular latitude/longitude grids and picks the cell with the
 * highest average trace value. It also tracks which cells of a second grid keep collecting
 * weighted position estimates. drawGrid3x_m and drawGrid3x_mCOM2 pad the traces' bounding box by a
 * margin set through SetGridRatio and write its four corners into mLatlng_location, so
 * InitGridVariables runs first; both then average getmMaxTraceData per cell and record the fill
 * percentage. modifymTraceVertex does the same averaging on a fixed 20 x 20 grid without margin.
 * drawGrid_nlls_m sums result weights per cell of a getSCircleGrid grid and keeps nlls_sum_table
 * across calls, using a per-cell watchdog count to choose which cell to report.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest.Algorithm;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import soltetec.viavi.com.eagleeye.ona800.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.History.vertex;

public class GridOperation {
    /**
     * Center of the best-averaging cell from the last drawGrid3x_m call; null until a call finds
     * an occupied cell averaging above -200.
     */
    private LatLng LatLng_max_location;
    private LatLng LatLng_min_location;
    /**
     * Padded grid corners in the order north-west, south-west, south-east, north-east; allocated
     * by InitGridVariables and overwritten by drawGrid3x_m and drawGrid3x_mCOM2.
     */
    private LatLng[] mLatlng_location;
    private LatLng[] mLatlng_location_nlls;
    private LatLngBounds mLatlngBound_Threshold;
    /**
     * Cells of the last drawGrid3x_m grid, row i counting south from the padded north edge and
     * column j counting east from the padded west edge.
     */
    private LatLngBounds mLatlngBound_GRID[][];
    private LatLngBounds mLatlngBound_GRID_nlls[][];

    private String TAG = "GridOperation";
    /**
     * Rows and columns of the drawGrid3x_m grid; modifymTraceVertex ignores it and uses 20.
     */
    public int m_nGRID_COUNT = 20; //default order: 20.
    /**
     * Rows and columns of the grid built by getSCircleGrid and scored in drawGrid_nlls_m.
     */
    public int m_nGRID_COUNT_resnlls = 10;
    /**
     * Center of every drawGrid3x_m cell, empty ones included, with the same indexing as
     * mLatlngBound_GRID.
     */
    public LatLng[][] mLatlng_GRID_center_location;
    public LatLng[][] mLatlng_GRID_center_location_nlls;
    private ArrayList<vertex> mLatLng = new ArrayList<>();
    private ArrayList<vertex> mLatLng_thres = new ArrayList<>();
    private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<>();
    private ArrayList<LatLng> mLatlng_GRID_arraylist_nlls = new ArrayList<>();
    public ArrayList<vertex> mLatLng_center_vertex = new ArrayList<>();
    private double pathloss_per_meter = 0;
    ArrayList<Trace> mTraceArray = new ArrayList<Trace>();
    /**
     * Scratch Location objects that distanceTo overwrites on each call instead of allocating new
     * ones.
     */
    Location loc_p1 = new Location("dummyprovider");
    Location loc_p2 = new Location("dummyprovider");

    private double m_fMaxPower = 0;
    private double m_fMinPower = 0;
    private double m_fPowerThreshold = -90;
    private double noise_level = 140;

    /**
     * Divisor of the trace extent that gives the margin added on each side: with ratio 10, a 0.2
     * degree latitude span gains 0.02 degrees to the north and to the south.
     */
    private int m_nGridRatio = 0;
    private int m_nGridMultiple = 3;
    private double m_fGridHeight = 0;
    private double m_fGridWidth = 0;
    private double beta_weight_threshold = 0;

    /**
     * Position, in the list returned by drawGrid3x_m, of the cell with the highest average.
     */
    private int m_nTraceMaxIndex = 0;
    /**
     * Percentage of grid cells holding at least one trace, set by whichever of drawGrid3x_m or
     * drawGrid3x_mCOM2 ran last.
     */
    private float m_finalFillpercent = 0;

    private  boolean isCOM_enable = false;

    private GeoUtils geoUtils = new GeoUtils();

    ArrayList<Trace> mTraceArray_modified = new ArrayList<Trace>();

    /**
     * Cells that scored above 7 in some drawGrid_nlls_m call, kept between calls until the grid's
     * origin cell changes.
     */
    List<NLLS_grid_countSum_Table> nlls_sum_table = new ArrayList<>();
    /**
     * First entry of the sorted table at the last call that reported a cell.
     */
    NLLS_grid_countSum_Table lasttopCell = new NLLS_grid_countSum_Table();
    /**
     * Cell [0][0] of the previous drawGrid_nlls_m grid, compared on the next call to detect a new
     * grid area.
     */
    LatLngBounds fressumTable = null;

    /**
     * Best-averaging cell of the last drawGrid3x_m call.
     */
    LatLngBounds res_latlngB = null;

    public void setCOM_enable(boolean com_enable) { isCOM_enable = com_enable; }

    /**
     * Allocates the four-corner arrays; drawGrid3x_m and drawGrid3x_mCOM2 write into
     * mLatlng_location without allocating it, so this runs before them.
     */
    public void InitGridVariables()
    {
        mLatlng_location = new LatLng[4];
        mLatlng_location_nlls = new LatLng[4];
    }
    public void SetGridRatio(int nGridRatio)
    {
        m_nGridRatio = nGridRatio;
    }
    public double GetGridRatio()
    {
        return (double)m_nGridRatio;
    }

    public void SetGridMultiple(int nGridMultiple) {m_nGridMultiple = nGridMultiple;}
    public int GetGridMultiple() { return m_nGridMultiple;}

    public void SetGridSize(int nGridSize)
    {
        m_nGRID_COUNT  = nGridSize;
    }
    public int GetGridSize()
    {
        return m_nGRID_COUNT;
    }

    public void SetGridSize_resnlls(int nGridSize)
    {
        m_nGRID_COUNT_resnlls  = nGridSize;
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

    public void SetCOMBetaWeightThreshold(double val) { beta_weight_threshold = val;}

    public double GetCOMBetaWeightThreshold() { return beta_weight_threshold;}
    public void SetPowerThreshold(double powerThreshold)
    {
        m_fPowerThreshold = powerThreshold;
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

    public void setRes_latlngB(LatLngBounds res_latlngB) {
        this.res_latlngB = res_latlngB;
    }

    /**
     * Builds an m_nGRID_COUNT square grid over the padded bounding box of the traces. It returns
     * one Trace per occupied cell, placed at the cell center and holding the mean getmMaxTraceData
     * of the traces inside. The best cell goes into res_latlngB, LatLng_max_location and
     * m_nTraceMaxIndex, along with the fill percentage. An empty input list fails at
     * sort_latitude[0].
     */
    public ArrayList<Trace> drawGrid3x_m(ArrayList<Trace> mTraceArrayinput )
    {
        mLatlngBound_GRID = new LatLngBounds[m_nGRID_COUNT][m_nGRID_COUNT];
        mLatlng_GRID_center_location = new LatLng[m_nGRID_COUNT][m_nGRID_COUNT];
        int m_countCell=0, tempcount;
        float max_tempdatas = 0;
        ArrayList<Trace> dlgTraceArray = new ArrayList<Trace>();
        mLatLng_center_vertex.clear();
        boolean GRIDexist = false;

        mTraceArray = mTraceArrayinput;
        // Latitudes and longitudes are sorted separately, so the first and last entries give the
        // bounding box edges rather than any single trace.
        double[] sort_latitude = new double[mTraceArray.size()];
        double[] sort_longitude = new double[mTraceArray.size()];

        for(int i =0 ; i< mTraceArray.size(); i++)
        {
            sort_latitude[i] = mTraceArray.get(i).getLatitude();
            sort_longitude[i] = mTraceArray.get(i).getLongitude();
        }

        Arrays.sort(sort_latitude);
        Arrays.sort(sort_longitude);

        double least_Lat, most_Lat, least_Lng, most_Lng;

        least_Lat = sort_latitude[0];
        most_Lat = sort_latitude[sort_latitude.length - 1];
        least_Lng = sort_longitude[0];
        most_Lng = sort_longitude[sort_longitude.length - 1];

        double latitude_grid, longitude_grid;

        // Example: latitudes 10.0 to 10.2 with ratio 10 give padded edges 9.98 and 10.22, and with
        // 20 cells each row spans 0.012 degrees.
        double least_Latitude_grid_applying_ratio = least_Lat - (most_Lat - least_Lat)/m_nGridRatio;
        double least_Longitude_grid_applying_ratio = least_Lng - (most_Lng - least_Lng)/m_nGridRatio;
        double most_Latitude_grid_applying_ratio = most_Lat + (most_Lat - least_Lat)/m_nGridRatio;
        double most_Longitude_grid_applying_ratio = most_Lng + (most_Lng - least_Lng)/m_nGridRatio;

        latitude_grid = (most_Latitude_grid_applying_ratio - least_Latitude_grid_applying_ratio) / m_nGRID_COUNT;
        longitude_grid = (most_Longitude_grid_applying_ratio - least_Longitude_grid_applying_ratio) / m_nGRID_COUNT;

        //region Setting GRID Surface To Draw
        mLatlng_location[0] = new LatLng(most_Latitude_grid_applying_ratio, least_Longitude_grid_applying_ratio);
        mLatlng_location[1] = new LatLng(least_Latitude_grid_applying_ratio, least_Longitude_grid_applying_ratio);
        mLatlng_location[2] = new LatLng(least_Latitude_grid_applying_ratio, most_Longitude_grid_applying_ratio);
        mLatlng_location[3] = new LatLng(most_Latitude_grid_applying_ratio, most_Longitude_grid_applying_ratio);
        //endregion
        res_latlngB = mLatlngBound_GRID[0][0];


        // A cell must average above -200 to be chosen, and on a tie the first such cell in
        // row-major order is kept.
        float csv_max_tempdatas = -200;


        for (int i = 0; i < m_nGRID_COUNT; i++) {

            for (int j = 0; j < m_nGRID_COUNT; j++) {

                //region CREATE GRID & Update when MaxValue is over
                mLatlngBound_GRID[i][j] = new LatLngBounds(
                        new LatLng(most_Latitude_grid_applying_ratio - latitude_grid * (i + 1), least_Longitude_grid_applying_ratio + (j * longitude_grid)),
                        new LatLng(most_Latitude_grid_applying_ratio - (latitude_grid * i), least_Longitude_grid_applying_ratio + longitude_grid * (j + 1))
                );
                mLatlng_GRID_center_location[i][j] = mLatlngBound_GRID[i][j].getCenter();
                max_tempdatas = 0;
                // tempcount starts at 1, so tempcount - 1 below is the number of traces in the
                // cell.
                tempcount=1;
                GRIDexist = false;

                for (int k = 0; k < mTraceArray.size(); k++) {
                    // Every trace is tested against every cell, so the cost grows as cells times
                    // traces, 400 x n at the default size.
                    if (mLatlngBound_GRID[i][j].contains(new LatLng(mTraceArray.get(k).getLatitude(), mTraceArray.get(k).getLongitude()))) {
                        max_tempdatas += (float)mTraceArray.get(k).getmMaxTraceData();
                        tempcount++;
                        GRIDexist = true;
                    }
                }

                if(GRIDexist) {

                    max_tempdatas =  (max_tempdatas/(tempcount-1));

                    if (max_tempdatas > csv_max_tempdatas)
                    {
                        csv_max_tempdatas = max_tempdatas;
                        res_latlngB = mLatlngBound_GRID[i][j];

                        LatLng_max_location = res_latlngB.getCenter();
                        // m_countCell has not yet been incremented for this cell, so it equals
                        // this cell's index in dlgTraceArray.
                        m_nTraceMaxIndex = m_countCell;
                    }
                }
                if(GRIDexist) {
                    Trace temp = new Trace();
                    temp.setLatLng(mLatlngBound_GRID[i][j].getCenter());
                    temp.setLatitude(mLatlngBound_GRID[i][j].getCenter().latitude);
                    temp.setLongitude(mLatlngBound_GRID[i][j].getCenter().longitude);
                    temp.setmMaxTraceData(max_tempdatas);
                    dlgTraceArray.add(temp);
                    m_countCell++;
                }

                //endregion
            }
        }
        // Example: 120 occupied cells out of 20 x 20 give 30. The grid is square, so length
        // squared is the cell count.
        setM_finalFillpercent(( (float)m_countCell / (float)(mLatlngBound_GRID.length * mLatlngBound_GRID.length )) * 100);

        setRes_latlngB(res_latlngB);


        return dlgTraceArray;

    }

    /**
     * Averages traces on a fixed 20 x 20 grid spanning exactly the extremes of the given
     * coordinate arrays, with no margin, and returns one Trace per occupied cell. The arrays are
     * sorted in place, so the caller's arrays change order. most_Lat and most_Lng are read at
     * tracesize - 1, which holds the maximum only when tracesize equals the array length.
     */
    public ArrayList<Trace> modifymTraceVertex(ArrayList<Trace> mTraceArrayinput, double[] sort_latitude, double[] sort_longitude, int tracesize )
    {
        // This local count shadows the field, so SetGridSize has no effect here.
        int m_nGRID_COUNT = 20;
        mTraceArray = mTraceArrayinput;
        ArrayList<Trace> dlgTraceArray = new ArrayList<Trace>();
        float max_tempdatas = 0;
        int max_count;
        boolean GRIDexist  = false;

        Arrays.sort(sort_latitude);
        Arrays.sort(sort_longitude);

        double least_Lat, most_Lat, least_Lng, most_Lng;

        least_Lat = sort_latitude[0];
        most_Lat = sort_latitude[tracesize - 1];
        least_Lng = sort_longitude[0];
        most_Lng = sort_longitude[tracesize - 1];

        double latitude_grid, longitude_grid;

        LatLngBounds[][] tempGRID = new LatLngBounds [20][20];

        // Without a margin, the extreme traces lie on the grid's outer edges; a zero latitude or
        // longitude span makes every cell zero-sized in that direction.
        latitude_grid = (most_Lat - least_Lat) / m_nGRID_COUNT;
        longitude_grid = (most_Lng - least_Lng) / m_nGRID_COUNT;

        for (int i = 0; i < m_nGRID_COUNT; i++) {
            for (int j = 0; j < m_nGRID_COUNT; j++) {

                //region CREATE GRID & Update when MaxValue is over
                tempGRID[i][j] = new LatLngBounds(
                        new LatLng(most_Lat - latitude_grid * (i + 1), least_Lng + (j * longitude_grid)),
                        new LatLng(most_Lat - (latitude_grid * i), least_Lng + longitude_grid * (j + 1))
                );
                max_tempdatas = 0;
                max_count = 0;
                GRIDexist = false;

                for (int k = 0; k < mTraceArray.size(); k++) {
                    if (tempGRID[i][j].contains(new LatLng(mTraceArray.get(k).getLatitude(), mTraceArray.get(k).getLongitude()))) {
                        max_tempdatas += (float)mTraceArray.get(k).getmMaxTraceData();
                        max_count++;
                        GRIDexist = true;
                    }
                }
                if(GRIDexist) {
                    Trace temp = new Trace();
                    // max_count is the direct number of traces in the cell, unlike the tempcount -
                    // 1 form used in the other grid methods.
                    max_tempdatas =  (max_tempdatas/max_count);
                    temp.setLatLng(tempGRID[i][j].getCenter());
                    temp.setLatitude(tempGRID[i][j].getCenter().latitude);
                    temp.setLongitude(tempGRID[i][j].getCenter().longitude);
                    temp.setmMaxTraceData(max_tempdatas);
                    dlgTraceArray.add(temp);
                }
                //endregion
            }
        }

        return dlgTraceArray;
    }


    /**
     * Works like drawGrid3x_m but sizes the grid from the real ground extent of the padded box and
     * returns only the best-averaging cell. It returns null when no occupied cell averages above
     * -200. It sorts s_lat and s_lng in place and writes mLatlng_location and the fill percentage,
     * but leaves res_latlngB and m_nTraceMaxIndex untouched.
     */
    public LatLngBounds drawGrid3x_mCOM2(ArrayList<Trace> mTraceArrayinput, double[] s_lat, double[] s_lng, int tracesize ) {
        mTraceArray = mTraceArrayinput;

        double[] sort_latitude = s_lat;
        double[] sort_longitude = s_lng;

        double max_tempdatas = 0;

        LatLngBounds latlngBound_Result = null;
        int max_count, tempcount, fillcount=0;
        int GRID_CNT_DYNA_X=0, GRID_CNT_DYNA_Y=0;
        boolean GRIDexist = false;

        double dist_x=0, dist_y=0;

        Arrays.sort(sort_latitude);
        Arrays.sort(sort_longitude);

        double least_Lat, most_Lat, least_Lng, most_Lng;

        least_Lat = sort_latitude[0];
        most_Lat = sort_latitude[tracesize - 1];
        least_Lng = sort_longitude[0];
        most_Lng = sort_longitude[tracesize - 1];

        double latitude_grid, longitude_grid;

        double least_Latitude_grid_applying_ratio = least_Lat - (most_Lat - least_Lat)/m_nGridRatio;
        double least_Longitude_grid_applying_ratio = least_Lng - (most_Lng - least_Lng)/m_nGridRatio;
        double most_Latitude_grid_applying_ratio = most_Lat + (most_Lat - least_Lat)/m_nGridRatio;
        double most_Longitude_grid_applying_ratio = most_Lng + (most_Lng - least_Lng)/m_nGridRatio;

        mLatlng_location[0] = new LatLng(most_Latitude_grid_applying_ratio, least_Longitude_grid_applying_ratio);
        mLatlng_location[1] = new LatLng(least_Latitude_grid_applying_ratio, least_Longitude_grid_applying_ratio);
        mLatlng_location[2] = new LatLng(least_Latitude_grid_applying_ratio, most_Longitude_grid_applying_ratio);
        mLatlng_location[3] = new LatLng(most_Latitude_grid_applying_ratio, most_Longitude_grid_applying_ratio);

        /* Cell count from the real side lengths of the grid area: one cell per 30 m, at least 2 */
        dist_x = distanceTo(mLatlng_location[0], mLatlng_location[1])/30.0;
        dist_y = distanceTo(mLatlng_location[1], mLatlng_location[2])/30.0;


        // Example: a padded box 95 m north-south and 40 m east-west gives 3.17 and 1.33, truncated
        // to 3 rows and 1 column, and the column count is then raised to 2.
        GRID_CNT_DYNA_X = (int)dist_x;
        GRID_CNT_DYNA_Y = (int)dist_y;
        if (GRID_CNT_DYNA_X < 2)        GRID_CNT_DYNA_X = 2;
        if (GRID_CNT_DYNA_Y < 2)        GRID_CNT_DYNA_Y = 2;

        // X counts rows along latitude and Y counts columns along longitude, matching the [i][j]
        // indexing in the loop below.
        latitude_grid = (most_Latitude_grid_applying_ratio - least_Latitude_grid_applying_ratio)/GRID_CNT_DYNA_X;
        longitude_grid = (most_Longitude_grid_applying_ratio - least_Longitude_grid_applying_ratio)/GRID_CNT_DYNA_Y;

        LatLngBounds mLatlngBound_target[][] = new LatLngBounds[GRID_CNT_DYNA_X][GRID_CNT_DYNA_Y];

        latlngBound_Result = mLatlngBound_target[0][0];

        Log.d(TAG, "[COM2] GRID_CNT_DYNA_X,GRID_CNT_DYNA_Y =  " + GRID_CNT_DYNA_X + ", " + GRID_CNT_DYNA_Y);

        double csv_max_tempdatas = -200;

        /* Fill percentage start */
        for (int i = 0; i < GRID_CNT_DYNA_X; i++) {
            for (int j = 0; j < GRID_CNT_DYNA_Y; j++) {
                mLatlngBound_target[i][j] = new LatLngBounds(
                        new LatLng(most_Latitude_grid_applying_ratio - latitude_grid * (i + 1), least_Longitude_grid_applying_ratio + (j * longitude_grid)),
                        new LatLng(most_Latitude_grid_applying_ratio - (latitude_grid * i), least_Longitude_grid_applying_ratio + longitude_grid * (j + 1))
                );

                max_tempdatas = 0;
                max_count = 0; tempcount=1;
                GRIDexist = false;

                for (int k = 0; k < mTraceArray.size(); k++) {
                    if (mLatlngBound_target[i][j].contains(new LatLng(mTraceArray.get(k).getLatitude(), mTraceArray.get(k).getLongitude()))) {
                        max_tempdatas += (double)mTraceArray.get(k).getmMaxTraceData();
                        tempcount++;
                        GRIDexist = true;
                    }
                }

                if(GRIDexist)
                    fillcount ++;

                if(GRIDexist) {
                    max_tempdatas =  (max_tempdatas/(tempcount-1));

                    if (max_tempdatas > csv_max_tempdatas)
                    {
                        csv_max_tempdatas = max_tempdatas;
                        latlngBound_Result = mLatlngBound_target[i][j];
                    }

                }
            }

        }

        // Example: 6 occupied cells out of 3 x 4 give 0.5, stored as 50 percent.
        float fPerc2 = ((float)fillcount) / ((float)(GRID_CNT_DYNA_X * GRID_CNT_DYNA_Y));
        /* Fill percentage end */

        float finalFillpercent = 100 * fPerc2;
        setM_finalFillpercent(finalFillpercent);

        Log.d(TAG, "[COM2] RES X,Y =  " + GRID_CNT_DYNA_X  + ", " + GRID_CNT_DYNA_Y );
        Log.d(TAG, "[COM2] fillcnt =  " + fillcount);
        Log.d(TAG, "[COM2] fPerc2 =  " + fPerc2);
        Log.d(TAG, "[COM2] finalFillpercent =  " + finalFillpercent);

        return latlngBound_Result;

    }

    /**
     * Ground distance in meters between two points via android.location.Location.distanceTo; each
     * call overwrites the shared loc_p1 and loc_p2 fields.
     */
    private float distanceTo(LatLng dPos_cur, LatLng dLatlng){

        loc_p1.setLatitude(dPos_cur.latitude);
        loc_p1.setLongitude(dPos_cur.longitude);

        loc_p2.setLatitude(dLatlng.latitude);
        loc_p2.setLongitude(dLatlng.longitude);

        return loc_p1.distanceTo(loc_p2);
    }

    /**
     * Returns the plain mean latitude and longitude of the points, with every point weighted 1; an
     * empty list divides 0.0 by 0.0.
     */
    private LatLng CalculateGoMForGrid(ArrayList<LatLng> ArrayLatLng){

        double lat_sum = 0;
        double lng_sum = 0;

        double lat_bottom = 0;
        double lng_bottom = 0;

        for(int index=0; index < ArrayLatLng.size(); index++)
        {
            lat_bottom += (double)1 ;
            lat_sum += (1) * ArrayLatLng.get(index).latitude;

            lng_bottom += (double)1 ;
            lng_sum += (1) * ArrayLatLng.get(index).longitude;
        }

        return new LatLng(lat_sum/lat_bottom , lng_sum/lng_bottom);
    }

    public LatLng getLatLng_max_location()
    {
        return LatLng_max_location;
    }

    /**
     * Splits the rectangle described by f_loc into an m_nGRID_COUNT_resnlls square grid. Rows step
     * from the latitude of f_loc[0] toward that of f_loc[1], and columns step from the longitude
     * of f_loc[0] toward that of f_loc[2]. It therefore expects the corner order of
     * mLatlng_location (north-west, south-west, south-east), where bottom is actually the north
     * edge and row 0 lies furthest north.
     */
    public LatLngBounds[][]  getSCircleGrid(LatLng[] f_loc)
    {
        LatLngBounds[][] fixG = new LatLngBounds[m_nGRID_COUNT_resnlls][m_nGRID_COUNT_resnlls];

        double bottom = f_loc[0].latitude;
        double top = f_loc[1].latitude;
        double left = f_loc[0].longitude;
        double right = f_loc[2].longitude;

        // Example: edges 37.50 and 37.40 with 10 rows give cal_lat 0.10 and rows 0.01 degrees
        // tall, with row 0 spanning 37.49 to 37.50.
        double cal_lat = bottom - top;
        double cal_lng = right - left;

        double lat = cal_lat/m_nGRID_COUNT_resnlls;
        double lng = cal_lng/m_nGRID_COUNT_resnlls;

        for (int i=0; i<m_nGRID_COUNT_resnlls; i++)
        {
            for (int j=0; j<m_nGRID_COUNT_resnlls; j++)
            {
                fixG[i][j] = new LatLngBounds(
                        new LatLng((bottom - lat * (i + 1)), left + (lng * j)),
                        new LatLng((bottom - (lat * i)), left + lng * (j + 1))
                );
            }
        }

        return fixG;
    }

    /**
     * Scores each cell of the grid from the last result's getGridPosition by summing the weights
     * of results from index 10 onward whose getResult_NLLS falls inside it, then updates
     * nlls_sum_table. Returns latitude, longitude, score and the cell-diagonal distance of the
     * highest-scoring tracked cell with a non-zero watchdog, or four zeros when none qualifies. An
     * empty list fails at mAlgres.get(-1), and with 10 or fewer results every score is 0.
     */
    public double[] drawGrid_nlls_m(ArrayList<AlgResults> mAlgres )
    {
        Log.d(TAG, "RES TABLE drawGrid_nlls_m >> mAlgres.size = " + mAlgres.size() + ", m_nGRID_COUNT = " + m_nGRID_COUNT_resnlls);

        float[][] score_grid = new float[m_nGRID_COUNT_resnlls][m_nGRID_COUNT_resnlls];
        int procsize = mAlgres.size();

        // This value is only logged and does not enter the scores.
        float addValue = mAlgres.get(mAlgres.size() - 1).getmWeight();
        Log.d(TAG, "ALG_WEIGHT " + "drawGrid_nlls_m  addvalue = " + addValue);

        /* CREATE NEW GRID STARTS FROM HERE */
        LatLngBounds[][] nlls_grid = new LatLngBounds[m_nGRID_COUNT_resnlls][m_nGRID_COUNT_resnlls];

        LatLngBounds[][] mLatlngBound_GRID_testfixed = getSCircleGrid(mAlgres.get(mAlgres.size() - 1).getGridPosition());

        double[] max_position = {0 , 0, 0 ,0};

        // a different grid origin means the old table belongs to another area
        if (fressumTable != null && !(fressumTable.equals(mLatlngBound_GRID_testfixed[0][0])))
        {
            Log.d(TAG, "RES TABLE CLEAR - new bound");
            nlls_sum_table.clear();
        }
        // Remembered so that the next call can compare its own origin cell against it.
        fressumTable = mLatlngBound_GRID_testfixed[0][0];

        // fressumTable was just set to cell [0][0], so this measures that cell's own diagonal; all
        // cells share its size in degrees.
        double diag_cal = geoUtils.distanceTo(fressumTable.northeast, mLatlngBound_GRID_testfixed[0][0].southwest);
        /* CREATE NEW GRID ENDS HERE */

        //score grid
        for (int i =0; i< m_nGRID_COUNT_resnlls; i++)
        {
            for(int j =0; j< m_nGRID_COUNT_resnlls; j++)
            {
                score_grid[i][j] = 0;
                // Results 0 to 9 are skipped, so only indices 10 and up add weight.
                for (int k =10; k<procsize; k++)
                {
                    if(mLatlngBound_GRID_testfixed[i][j].contains(mAlgres.get(k).getResult_NLLS()))
                    {
                        score_grid[i][j] += mAlgres.get(k).getmWeight();
                    }
                }
            }
        }

        boolean sumadd_exist = false;

        for (int i =0; i< m_nGRID_COUNT_resnlls; i++)
        {
            for (int j =0; j< m_nGRID_COUNT_resnlls; j++)
            {
                // Only cells scoring above 7 enter or refresh the table, so a score of exactly 7
                // does not.
                if(7.0f < score_grid[i][j])
                {
                    boolean isNew = true;
                    // The scan does not stop at a match; each matching entry shifts new_sum into
                    // priv_sum, so the watchdog step below can tell whether the score changed.
                    for (int k = 0; k < nlls_sum_table.size(); k++) {
                        if (nlls_sum_table.get(k).getxGrid() == i
                                && nlls_sum_table.get(k).getyGrid() == j)
                        {
                            nlls_sum_table.get(k).setPriv_sum(nlls_sum_table.get(k).getNew_sum());
                            nlls_sum_table.get(k).setNew_sum(score_grid[i][j]);
                            isNew = false;
                        }
                    }

                    if (isNew) {
                        NLLS_grid_countSum_Table sum_temp = new NLLS_grid_countSum_Table();
                        sum_temp.setxGrid(i);
                        sum_temp.setyGrid(j);
                        sum_temp.setNew_sum(score_grid[i][j]);
                        // Setting priv_sum one below new_sum makes a new entry count as changed,
                        // so its watchdog rises from 3 to 4 in this same call.
                        sum_temp.setPriv_sum(score_grid[i][j] - 1);
                        nlls_sum_table.add(sum_temp);

                        sumadd_exist = true;

                        Log.d(TAG, "RES TABLE ADD >> [" + i + "][" + j + "] sum = " + sum_temp.getNew_sum());
                    }
                }
            }
        }

        // Entries whose cell scored 7 or less this call get both sums set to the current score, so
        // they count as unchanged and their watchdog drops. Cells updated above already hold that
        // score and are skipped by the exact float comparison.
        if (sumadd_exist || !nlls_sum_table.isEmpty())
        {
            for(int k =0 ; k< nlls_sum_table.size(); k++)
            {
                float position_sum = score_grid[nlls_sum_table.get(k).getxGrid()][nlls_sum_table.get(k).getyGrid()];
                if( !(nlls_sum_table.get(k).getNew_sum() == position_sum) )
                {
                    nlls_sum_table.get(k).setNew_sum(position_sum);
                    nlls_sum_table.get(k).setPriv_sum(position_sum);
                }
            }
        }

        // Highest new_sum first; Collections.sort is stable, so equal sums keep their table order.
        Collections.sort(nlls_sum_table, new SumDescCompare());

        Log.d(TAG, "RES TABLE nlls_sum_table.size() = " + nlls_sum_table.size());

        if(nlls_sum_table.size() == 0)
            return max_position;


        for(int i=0; i< nlls_sum_table.size(); i++ )
        {
            // Example: a cell first scoring 9 gets watchdog 4. Scoring 9 again on the next call
            // gives equal sums and drops it to 3, while scoring 12 instead raises it back to 4.
            // After four unchanged calls it reaches 0 and is skipped below.
            if(nlls_sum_table.get(i).getNew_sum() == nlls_sum_table.get(i).getPriv_sum())
            {
                nlls_sum_table.get(i).setfeed();
                Log.d(TAG, "RES TABLE >>[" + i +"] - Cell : " + nlls_sum_table.get(i).getwatchdog_cnt() );
            }
            else
            {
                nlls_sum_table.get(i).setpfeed();
                Log.d(TAG, "RES TABLE >>[" + i +"] + Cell : " + nlls_sum_table.get(i).getwatchdog_cnt() );
            }
        }

        // The table is sorted, so the first entry with a non-zero watchdog is the highest-scoring
        // cell whose watchdog has not run down to 0.
        for (int i = 0; i < nlls_sum_table.size(); i++) {
            if (nlls_sum_table.get(i).getwatchdog_cnt() != 0) {

                LatLng temp_latlng = mLatlngBound_GRID_testfixed[nlls_sum_table.get(i).getxGrid()][nlls_sum_table.get(i).getyGrid()].getCenter();
                max_position[0] = temp_latlng.latitude;
                max_position[1] = temp_latlng.longitude;
                // The score comes from this call's score_grid, not the stored sums, and can be 7
                // or less for an entry whose cell dropped.
                max_position[2] = score_grid[nlls_sum_table.get(i).getxGrid()][nlls_sum_table.get(i).getyGrid()];
                max_position[3] = diag_cal;

                // This is always the table's first entry, which differs from the reported cell
                // when that entry's watchdog is 0.
                lasttopCell = nlls_sum_table.get(0);

                break;
            }
        }

        Log.d(TAG, "$%^$%^++++++ RES TABLE +++++");
        for(int i=0; i< nlls_sum_table.size(); i++)
        {
            Log.d(TAG, "$%^$%^RES TABLE ["+i +"] : <" + nlls_sum_table.get(i).getxGrid()  + "><" + nlls_sum_table.get(i).getyGrid()
                    + "> / nSUM = " + nlls_sum_table.get(i).getNew_sum() + " / pSUM = " + nlls_sum_table.get(i).getPriv_sum()
                    + " / Watchd = " + nlls_sum_table.get(i).getwatchdog_cnt());
        }
        Log.d(TAG, "$%^$%^------ RES TABLE    -----");

        return max_position;
    }

    /**
     * Per-cell record in nlls_sum_table. It holds indices into the m_nGRID_COUNT_resnlls grid, the
     * scores from the latest and previous updates, and a watchdog counter kept between 0 and 5.
     * The counter starts at 3, falls by one when the score is unchanged and rises by one when it
     * changes.
     */
    public class NLLS_grid_countSum_Table
    {
        private int xGrid;
        private int yGrid;
        private float new_sum;
        private float priv_sum;
        private int watchdog_cnt = 3;

        public int getxGrid() {
            return xGrid;
        }

        public void setxGrid(int xGrid) {
            this.xGrid = xGrid;
        }

        public float getNew_sum() {
            return new_sum;
        }

        public void setNew_sum(float sum) {
            this.new_sum = sum;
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

        public void setwatchdog_cnt(int watchdog_cnt) {
            this.watchdog_cnt = watchdog_cnt;
        }

        /**
         * Clamped at 0; drawGrid_nlls_m reports only entries whose counter is above 0.
         */
        public void setfeed() {
            watchdog_cnt--;
            if (watchdog_cnt < 0)
                watchdog_cnt = 0;
        }
        /**
         * Capped at 5, so even a cell that kept changing expires after five unchanged calls.
         */
        public void setpfeed() {
            watchdog_cnt++;
            if (watchdog_cnt > 5)
                watchdog_cnt = 5;
        }
    }

    /**
     * Orders entries by new_sum from largest to smallest; equal sums compare as 0.
     */
    static class SumDescCompare implements Comparator<NLLS_grid_countSum_Table> {
    @Override
    public int compare(NLLS_grid_countSum_Table A, NLLS_grid_countSum_Table B) {
        return A.getNew_sum() > B.getNew_sum() ? -1 :
                A.getNew_sum() < B.getNew_sum() ? 1 : 0;
        }
    }



    /**
     * Returns the field array itself, so it reflects later corner updates by drawGrid3x_m and
     * drawGrid3x_mCOM2; it is null before InitGridVariables.
     */
    public LatLng[] GetGridLocation()
    {
        return mLatlng_location;
    }
    public LatLng[] GetGridLocation_nlls()
    {
        return mLatlng_location_nlls;
    }
}
