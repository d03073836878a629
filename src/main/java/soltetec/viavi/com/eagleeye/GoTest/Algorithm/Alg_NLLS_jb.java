/*
 * Picks a likely source location from an ordered list of traces by grid search. Cal_NLLS lays a
 * square grid over the traces' bounding box, widened by half its span on every side. It scores
 * each cell centre by the summed squared gap between the measured power drop of consecutive traces
 * and a 25·log10 distance-ratio model, then returns the lowest-scoring centre. It reads each
 * trace's LatLng, so that must be set beforehand, as Alg_COM_jb.CalculateCoM_FINAL does. The grid
 * arrays and scratch Locations are fields overwritten on each call.
 */
package soltetec.viavi.com.eagleeye.GoTest.Algorithm;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Arrays;

import soltetec.viavi.com.eagleeye.legacy.GoTest.Trace;

public class Alg_NLLS_jb {
    private String TAG = "InterferenceFinding_NLLS";

    /**
     * Cells per side, so a value of 10 gives 100 candidate centres, each scored against every
     * consecutive trace pair.
     */
    private int GRID_COUNT = 10;

    private LatLngBounds[][] mLatlngBount_GRID;
    private LatLng[][] mLatlng_GRID_center_location;

    /**
     * Boxed scores, one per cell; every entry is filled before the minimum search unboxes it.
     */
    private Double[][] mLatlng_GRID_center_LeastSquare;

    private ArrayList<LatLng> mLatlng_GRID_arraylist = new ArrayList<LatLng>();

    Location loc_p1 = new Location("dummyprovider");
    Location loc_p2 = new Location("dummyprovider");

    ////// Define a GRID_COUNT*GRID_COUNT Grid. For each GRID center, compute the least square error
    public LatLng Cal_NLLS(ArrayList<Trace> mTraceArray) {
        //////////////////// init all values
        mLatlngBount_GRID = new LatLngBounds[GRID_COUNT][GRID_COUNT];
        mLatlng_GRID_center_location = new LatLng[GRID_COUNT][GRID_COUNT];

        mLatlng_GRID_center_LeastSquare = new Double[GRID_COUNT][GRID_COUNT];

        double[] lat_array = new double[mTraceArray.size()];
        double[] lng_array = new double[mTraceArray.size()];
        int arraycount = mTraceArray.size();

        // Needs at least one trace: with an empty list the later index arraycount-1 is -1 and
        // throws.
        for (int p = 0; p < arraycount; p++) {
            lat_array[p] = mTraceArray.get(p).getLatLng().latitude;
            lng_array[p] = mTraceArray.get(p).getLatLng().longitude;
        }

        //// Array sorting by ascending order
        Arrays.sort(lat_array);
        // Latitudes and longitudes are sorted separately, only to read their extremes at the two
        // ends.
        Arrays.sort(lng_array);

        double lat_max = (double) lat_array[arraycount-1];
        double lat_min = (double) lat_array[0];
        double lng_max = (double) lng_array[arraycount-1];
        double lng_min = (double) lng_array[0];

        double lat_cha = (double) lat_max - lat_min;
        double lng_cha = (double) lng_max - lng_min;

        // the boundary of the grid area
        lat_max = (double) lat_max + lat_cha / 2.0;
        // Traces spanning latitudes 10.0 to 10.2 give lat_cha 0.2 and a grid from 9.9 to 10.3, so
        // each of 10 rows is 0.04 high; if all traces share one point, the grid has zero size.
        lat_min = (double) lat_min - lat_cha / 2.0;
        lng_max = (double) lng_max + lng_cha / 2.0;
        lng_min = (double) lng_min - lng_cha / 2.0;

        double hight = (double) (lat_max - lat_min) / GRID_COUNT;
        double weight = (double) (lng_max - lng_min) / GRID_COUNT;

        // Row p counts south from lat_max and column q counts east from lng_min, so cell [0][0] is
        // the north-west corner.
        for (int p = 0; p < GRID_COUNT; p++) {
            for (int q = 0; q < GRID_COUNT; q++) {

                /////////// Cal the bounds of each Grid
                mLatlngBount_GRID[p][q] = new LatLngBounds(
                        new LatLng((double) lat_max - (p + 1) * hight, (double) q * weight + lng_min),
                        new LatLng((double) lat_max - p * hight, (double) (q + 1) * weight + lng_min));

                mLatlng_GRID_arraylist.clear();
                mLatlng_GRID_arraylist.add(new LatLng((double) lat_max - p * hight, (double) q * weight + lng_min));
                mLatlng_GRID_arraylist.add(new LatLng((double) lat_max - (p + 1) * hight, (double) q * weight + lng_min));
                mLatlng_GRID_arraylist.add(new LatLng((double) lat_max - (p + 1) * hight, (double) (q + 1) * weight + lng_min));
                mLatlng_GRID_arraylist.add(new LatLng((double) lat_max - p * hight, (double) (q + 1) * weight + lng_min));
                // Equal weights over the four corners give the rectangle's centre.
                mLatlng_GRID_center_location[p][q] = CalculateGoMForGrid(mLatlng_GRID_arraylist);
            }
        }

        Log.d(TAG, "### Cal_NLLS START ");

        int cntt = 0;

        for (int p = 0; p < GRID_COUNT; p++) {
            for (int q = 0; q < GRID_COUNT; q++) {
                LatLng xy = mLatlng_GRID_center_location[p][q];
                double Sum_res_err = 0.0;

                // Compare measured power difference of consecutive traces with the path loss model 25*log10(d(k+1)/d(k))
                for(int k=0; k<mTraceArray.size()-1; k++) {
                    double p_kl = mTraceArray.get(k).getmMaxTraceData() - mTraceArray.get(k+1).getmMaxTraceData();
                    // If trace k+1 is ten times farther from the centre than trace k, the model
                    // predicts a 25 dB drop, so a measured drop of 20 dB leaves a residual of -5
                    // and adds 25 to the score.
                    double p_kl_err = Math.log10(distanceTo(mTraceArray.get(k+1).getLatLng(), xy) / distanceTo(mTraceArray.get(k).getLatLng(), xy)) * 25.0;
                    double res_err = p_kl - p_kl_err;
                    res_err = Math.pow(res_err, 2.0);
                    Sum_res_err += res_err;
                    cntt++;
                }
                mLatlng_GRID_center_LeastSquare[p][q] = Sum_res_err;
                cntt = 0;
            }
        }

        // If no score falls below this start value, including scores that are NaN, x_point and
        // y_point stay 0 and the north-west cell is returned.
        double min=10000000;
        int x_point=0;
        int y_point=0;
        for (int m = 0; m < GRID_COUNT; m++) {
            for (int n = 0; n < GRID_COUNT; n++) {
                if(mLatlng_GRID_center_LeastSquare[m][n] < min){
                    x_point = m;
                    y_point = n;
                    min = mLatlng_GRID_center_LeastSquare[m][n];
                }
            }
        }

        // With a single trace the pair loop never runs and every score is 0, so [0][0] wins
        // because later ties fail the strict comparison.
        return mLatlng_GRID_center_location[x_point][y_point];
    }

    /**
     * Returns metres, as Location.distanceTo does, after loading both points into the shared
     * scratch objects.
     */
    private float distanceTo(LatLng p1, LatLng p2)
    {
        loc_p1.setLatitude(p1.latitude);
        loc_p1.setLongitude(p1.longitude);

        loc_p2.setLatitude(p2.latitude);
        loc_p2.setLongitude(p2.longitude);

        return loc_p1.distanceTo(loc_p2);
    }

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
}
