package soltetec.viavi.com.eagleeye.GoTest.Algorithm;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;

import java.util.ArrayList;
import java.util.Arrays;

import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;
import soltetec.viavi.com.eagleeye.legacy.History.vertex;

/**
 * Estimates a source location as a weighted centroid of grid cell centres, with cell weights taken
 * from RSSI samples. An instance keeps state between calls, and distanceTo shares two Location
 * objects, so an instance should serve one thread at a time.
 */
public class Alg_COM_jb {
    private String TAG = "InterferenceFinding_COM";

    private LatLng mLatlng_source;
    private int GRID_COUNT = 20;

    // Threshold of the RSSI in dBm
    private double sendPolygonThreshold = -70.0;

    private int mPowerThreshold = 4;

    private double pathloss_per_meter = 0.0;

    private double Min_Power = 0.0;
    private double Max_Power = 0.0;
    private double Distance_Power = 0.0;

    private LatLng LatLng_max_location;
    private LatLng LatLng_min_location;

    private double beta_weight = 1.0;
    private double beta_weight_threshold = 1.0;

    // Fraction of the Max-Min power range (above Min) used as the RSSI threshold
    private double threshold_percentage = 0.4;

    private ArrayList<vertex> mLatLng = new ArrayList<vertex>();
    private ArrayList<vertex> mLatLng2 = new ArrayList<vertex>();
    private ArrayList<Polygon> mGridBlock = new ArrayList<Polygon>();

    private LatLngBounds[][] mLatlngBount_GRID;
    private LatLngBounds mLatlngBount_Yellow;

    private LatLng[][] mLatlng_GRID_center_location;
    private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<LatLng>();
    private ArrayList<vertex> mLatLng_center_vertex = new ArrayList<vertex>();

    Location loc_p1 = new Location("dummyprovider");
    Location loc_p2 = new Location("dummyprovider");

    private float m_fErrorDistance = 0.0f;

    private int m_nCOM_GridPosition = 0;

    private double m_fGridHeight = 0.0;
    private double m_fGridWidth = 0.0;
    private int m_nGridCount = 0;

    /**
     * beta_weight is the only value set here that survives into CalculateCoM_FINAL, because the
     * thresholds are recomputed there. This is also the only place mLatLng is cleared.
     */
    public void InitCOMValue() {
        sendPolygonThreshold = -85.0;
        beta_weight = 1000.0;
        beta_weight_threshold = 50.0;
        threshold_percentage = 0.4;

        mLatLng.clear();
        mLatlngBount_GRID = new LatLngBounds[GRID_COUNT][GRID_COUNT];
        mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];
    }

    /**
     * fThres is overwritten by the next CalculateCoM_FINAL, so only nBetaWeight has a lasting
     * effect.
     */
    public void SetCOMValue(int nBetaWeight, double fThres){
        beta_weight= nBetaWeight;
        beta_weight_threshold = fThres;
    }

    /**
     * Takes effect on the next CalculateCoM_FINAL, which reallocates the grid arrays with this
     * size.
     */
    public void SetGridCount(int nCount){
        GRID_COUNT = nCount;
    }

    // Return beta_weight
    public double GetCOMWeight(){
        return beta_weight;
    }

    public LatLng m_geoSuspectedLocation;

    public LatLng GetSuspectedLocation(){
        return m_geoSuspectedLocation;
    }

    public float GetErrorDistance(){
        return m_fErrorDistance;
    }

    ////// Define a GRID_COUNT*GRID_COUNT Grid. For each GRID, we can compute the AVERAGE dB value
    public void CalculateCoM_FINAL(ArrayList<Trace> mTraceArray) {

        // Requires at least one trace and one reading below 0 dBm, or the min location is not
        // updated. SetSourceLocation must be called first. This also sets
        // each trace's LatLng, which Alg_NLLS_jb reads.
        sendPolygonThreshold = -100.0;
        mLatlngBount_GRID = new LatLngBounds[GRID_COUNT][GRID_COUNT];
        mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];
        mLatLng_center_vertex.clear();

        Max_Power = Double.NEGATIVE_INFINITY;
        Min_Power = 0.0;

        // Max starts at negative infinity and Min at 0, so any reading moves Max but only readings
        // below 0 move Min.
        for (int p = 0; p < mTraceArray.size(); p++) {
            double lat = mTraceArray.get(p).getLatitude();
            double lon = mTraceArray.get(p).getLongitude();
            float rssii = mTraceArray.get(p).getmMaxTraceData();
            mTraceArray.get(p).setLatLng(new LatLng(lat, lon));
            if (Max_Power < rssii) {
                Max_Power = rssii;
                LatLng_max_location = mTraceArray.get(p).getLatLng();
            }
            if (Min_Power > rssii) {
                Min_Power = rssii;
                LatLng_min_location = mTraceArray.get(p).getLatLng();
            }
        }

        // This value will be used to filter the weighted value of each cell
        // The difference between Max and Min will be treated as 100%
        // Set threshold_percentage of this value above Min as a threshold here
        double maxPower = Max_Power;
        double minPower = Min_Power;
        // For example, Max -40 and Min -90 give a range of 50; 0.4 of it is 20, so the threshold
        // is -70 dBm.
        double cha = (maxPower - minPower) * (double) threshold_percentage;
        sendPolygonThreshold = minPower + cha ;

        // With the 120 offset used below, Max -40 gives 75, so only cells within 5 dB of the
        // maximum get beta_weight added.
        beta_weight_threshold = Max_Power - 5.0 + 120.0;;

        Log.d(TAG, "Max_Power = " + Max_Power);
        Log.d(TAG, "Min_Power = " + Min_Power);
        Log.d(TAG, "sendPolygonThreshold = " + sendPolygonThreshold);
        Log.d(TAG, "beta_weight_threshold = " + beta_weight_threshold);

        double[] lat_array = new double[mTraceArray.size()];
        double[] lng_array = new double[mTraceArray.size()];
        int arraycount = mTraceArray.size();
        int arraycount2 = 0;
        double[] lat_array2;
        double[] lng_array2;

        for (int p = 0; p < arraycount; p++) {
            float rssi = mTraceArray.get(p).getmMaxTraceData();

            if (rssi >= sendPolygonThreshold) {
                arraycount2++;
            }
        }
        lat_array2 = new double[arraycount2];
        lng_array2 = new double[arraycount2];

        ////// Use this sendPolygonThreshold as a threshold, find the Max and Min Lat and Lng from mLatlng

        int k=0;
        for (int p = 0; p < arraycount; p++) {
            float frequency = mTraceArray.get(p).getFrequency();
            float rssi = mTraceArray.get(p).getmMaxTraceData();
            double lat = mTraceArray.get(p).getLatitude();
            double lon = mTraceArray.get(p).getLongitude();
            lat_array[p] = mTraceArray.get(p).getLatLng().latitude;
            lng_array[p] = mTraceArray.get(p).getLatLng().longitude;

            if (rssi >= sendPolygonThreshold) {
                lat_array2[k] = mTraceArray.get(p).getLatLng().latitude;
                lng_array2[k] = mTraceArray.get(p).getLatLng().longitude;
                k++;

                vertex vt = new vertex();
                vt.setLatitude(lat);
                vt.setLongitude(lon);
                vt.setWeight(rssi);
                // mLatLng2 and lat_array2 collect only samples at or above the threshold. mLatLng
                // keeps every sample and drives the cell averages.
                mLatLng2.add(vt);
            }

            vertex vt = new vertex();
            vt.setLatitude(lat);
            vt.setLongitude(lon);
            vt.setWeight(rssi);
            // Entries are appended on every call, and only InitCOMValue clears mLatLng.
            mLatLng.add(vt);
        }

        //////////
        Distance_Power = Max_Power - Min_Power;

        loc_p1.setLatitude(LatLng_max_location.latitude);
        loc_p1.setLongitude(LatLng_max_location.longitude);

        loc_p2.setLatitude(LatLng_min_location.latitude);
        loc_p2.setLongitude(LatLng_min_location.longitude);

        // Distance between the max and min power locations
        double distance_minmax = (double) loc_p1.distanceTo(loc_p2);
        // Dividing dB by metres gives a linear loss rate. If max and min share a location, the
        // distance is 0 and the rate is taken as 0.
        pathloss_per_meter = distance_minmax > 0.0 ? Distance_Power / distance_minmax : 0.0;

        Log.d(TAG, "### drawGrid START ");

        //// Array sorting by ascending order
        Arrays.sort(lat_array);
        // Sorting each array on its own gives the extremes only, so lat and lng at the same index
        // no longer belong to one sample.
        Arrays.sort(lng_array);

        // Needs a non-empty trace list, or this index is -1.
        double lat_max = lat_array[arraycount-1];
        double lat_min = lat_array[0];
        double lng_max = lng_array[arraycount-1];
        double lng_min = lng_array[0];

        double lat_cha = lat_max - lat_min;
        double lng_cha = lng_max - lng_min;

        // the boundary of the yellow Marker
        lat_max = lat_max + lat_cha / 3.0;
        lat_min = lat_min - lat_cha / 3.0;
        lng_max = lng_max + lng_cha / 3.0;
        lng_min = lng_min - lng_cha / 3.0;
        mLatlngBount_Yellow  = new LatLngBounds(new LatLng(lat_min, lng_min), new LatLng(lat_max, lng_max));

        double hight = (lat_max - lat_min) / GRID_COUNT;
        double weight = (lng_max - lng_min) / GRID_COUNT;

        //For each GRID, we can compute the AVERAGE dB value
        //For each Grid define a Marker to find the GRID center
        //Calculate each Grid's Average dB value at the center

        double max = -100.0;
        vertex max_vertex = new vertex();
        vertex vt = new vertex();

        // Row p runs south from lat_max and column q east from lng_min, so [0][0] is the
        // north-west cell.
        for (int p = 0; p < GRID_COUNT; p++) {
            for (int q = 0; q < GRID_COUNT; q++) {

                /////////// Cal the bounds of each Grid
                mLatlngBount_GRID[p][q] = new LatLngBounds(
                        new LatLng(lat_max - (p + 1) * hight, q * weight + lng_min),
                        new LatLng(lat_max - p * hight, (q + 1) * weight + lng_min));

                mLatlng_GRID_arraylist.clear();

                mLatlng_GRID_arraylist.add(new LatLng(lat_max - p * hight, q * weight + lng_min));
                mLatlng_GRID_arraylist.add(new LatLng(lat_max - (p + 1) * hight, q * weight + lng_min));
                mLatlng_GRID_arraylist.add(new LatLng(lat_max - (p + 1) * hight, (q + 1) * weight + lng_min));
                mLatlng_GRID_arraylist.add(new LatLng(lat_max - p * hight, (q + 1) * weight + lng_min));
                // Averaging the four corners gives the cell centre.
                mLatlng_GRID_center_location[p][q] = CalculateGoMForGrid(mLatlng_GRID_arraylist);

                ////// for each Grid compute the avarage Power value
                int avgcnt = 0;
                double sum = 0.0;
                boolean isContain = false;

                for (k = 0; k < mLatLng.size(); k++) {
                    // A sample on a shared edge can be counted in both neighbouring cells.
                    if (mLatlngBount_GRID[p][q].contains(new LatLng(mLatLng.get(k).getLatitude(), mLatLng.get(k).getLongitude())) == true) {
                        isContain = true;
                        avgcnt++;
                        sum += mLatLng.get(k).getWeight();
                    }
                }

                double avg = 0.0;

                if(isContain == true){
                    avg = sum / avgcnt;
                }
                else{
                    // No measurement in this cell: estimate from the max power location using path loss per meter
                    float distanceToCenter = distanceTo(LatLng_max_location, new LatLng(mLatlng_GRID_center_location[p][q].latitude, mLatlng_GRID_center_location[p][q].longitude));
                    // Empty cells get a linear estimate, e.g. Max -40 dBm at 0.5 dB/m and 30 m
                    // away gives -55 dBm.
                    avg = Max_Power - pathloss_per_meter * distanceToCenter;
                }

                vt = new vertex();

                //////////////
                vt.setLatitude(mLatlng_GRID_center_location[p][q].latitude);
                vt.setLongitude(mLatlng_GRID_center_location[p][q].longitude);
                vt.setWeight(avg);

                // An average of exactly 0.0 is never taken as the maximum.
                if( avg != 0.0) {
                    if (avg > max) {
                        max = avg;
                        max_vertex = vt;
                    }
                }

                // Every centre lies within the widened bounds, so normally each cell is added. The
                // list is cleared at the start of each call.
                if( mLatlngBount_Yellow.contains(new LatLng(mLatlng_GRID_center_location[p][q].latitude, mLatlng_GRID_center_location[p][q].longitude)) == true ){
                    mLatLng_center_vertex.add(vt);
                }
            }
        }

        int vertexcount = mLatLng_center_vertex.size();
        Log.d(TAG, "vertexcount = " + vertexcount);

        //////// if the Location has a maximum Power value, Add a weight of 1000 to it
        int mxcnt = 0;
        // Keeps the first vertex with the highest weight. An empty list makes the get below throw.
        for(int p=0;p<vertexcount;p++) {
            if(mLatLng_center_vertex.get(mxcnt).getWeight() < mLatLng_center_vertex.get(p).getWeight()) {
                mxcnt = p;
            }
        }
        mLatLng_center_vertex.get(mxcnt).setWeight(mLatLng_center_vertex.get(mxcnt).getWeight() + 1000.0 );

        double xTemp1 = 0.0;
        double xTemp2 = 0.0;
        double yTemp1 = 0.0;
        double yTemp2 = 0.0;

        for(int p=0;p<vertexcount;p++) {
            // Adding 120 turns dBm into positive weights, e.g. -40 dBm becomes 80.
            double weight2 = mLatLng_center_vertex.get(p).getWeight() + 120.0;
            // Any weight of 100 or more, except the cell boosted by 1000 above, drops to 10 and
            // so stays under beta_weight_threshold.
            if (weight2 >= 100 && p != mxcnt)
                weight2 = 10.0;
            if (weight2 > beta_weight_threshold) {
                weight2 =  weight2 + beta_weight;
            }

            xTemp1 += weight2;
            xTemp2 += mLatLng_center_vertex.get(p).getLatitude() * weight2;
            yTemp1 += weight2;
            yTemp2 += mLatLng_center_vertex.get(p).getLongitude() * weight2;
        }

        // Weighted mean of the centres, where x is latitude and y is longitude. A zero weight
        // total gives NaN.
        double xPoint = xTemp2 / xTemp1;
        double yPoint = yTemp2 / yTemp1;

        // mLatlng_source must have been set through SetSourceLocation.
        m_fErrorDistance = distanceTo(mLatlng_source, new LatLng(xPoint, yPoint));
        //////////
        m_geoSuspectedLocation = new LatLng(xPoint, yPoint);
    }

    /**
     * Overwrites the shared loc_p1 and loc_p2, so any values held there are lost.
     */
    private float distanceTo(LatLng p1, LatLng p2)
    {
        loc_p1.setLatitude(p1.latitude);
        loc_p1.setLongitude(p1.longitude);

        loc_p2.setLatitude(p2.latitude);
        loc_p2.setLongitude(p2.longitude);

        return loc_p1.distanceTo(loc_p2);
    }

    /**
     * Unweighted mean of the given points. An empty list gives NaN.
     */
    private LatLng CalculateGoMForGrid(ArrayList<LatLng> al) {

        int vertexcount = al.size();

        double xTemp1 = 0.0;
        double xTemp2 = 0.0;
        double yTemp1 = 0.0;
        double yTemp2 = 0.0;

        for (int p = 0; p < vertexcount; p++) {
            double weight = 1.0; // use this value as the WEIGHT
            xTemp1 += weight;
            xTemp2 += al.get(p).latitude * weight;
            yTemp1 += weight;
            yTemp2 += al.get(p).longitude * weight;
        }

        double xPoint = xTemp2 / xTemp1;
        double yPoint = yTemp2 / yTemp1;

        return new LatLng(xPoint, yPoint);
    }


    public void SetSourceLocation(LatLng geoSource){
        try {
            ///////////////////////////
            mLatlng_source = geoSource;
        }
        catch (Exception ex){
            Log.d(TAG, ex.toString());
        }
    }

    //////////////
    public void SetCOMWeight(int nWeight) {
        beta_weight = nWeight;
    }

    private int m_nGridXPos = 0;
    private int m_nGridYPos = 0;

    // Return the GridPosition
    public int[] GetGridPosition() {
        // Builds a new array each call, so callers may change it freely.
        int[] nPos = {m_nGridXPos,m_nGridYPos};
        return nPos;
    }
}
