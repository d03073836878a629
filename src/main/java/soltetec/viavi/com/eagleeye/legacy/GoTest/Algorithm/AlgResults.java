/*
 * Holds one run's results so they can be passed around as a single object: positions from the
 * center-of-mass and NLLS estimates, their grid cells and error distances, plus a point index,
 * power, threshold, bound, fill percent and weight. Every member is a plain getter/setter pair
 * with no checks, so any value, including null, is stored as given. Setters keep the caller's
 * array or object reference rather than copying it.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest.Algorithm;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class AlgResults {
     /**
      * Both start at 0 and accept any value; nothing here ties the index to the grid arrays.
      */
     private int PointIndex;
     private float PointPower;

    public LatLng[] getGridPosition() {
        return GridPosition;
    }

    public int getPointIndex() {
        return PointIndex;
    }

    public void setPointIndex(int pointIndex) {
        PointIndex = pointIndex;
    }

    public float getPointPower() {
        return PointPower;
    }

    public void setPointPower(float pointPower) {
        PointPower = pointPower;
    }

    public void setGridPosition(LatLng[] gridPosition) {
        GridPosition = gridPosition;
    }

    /**
     * Each array starts as four null slots, but the setters swap in the caller's array, so its
     * length and later changes come from that caller.
     */
    private LatLng[] GridPosition = new LatLng[4];
    private LatLng[] GridPosition_nlls = new LatLng[4];

    public LatLng[] getGridPosition_nlls() {
        return GridPosition_nlls;
    }

    public void setGridPosition_nlls(LatLng[] gridPosition) {
        GridPosition_nlls = gridPosition;
    }

    public LatLng getResult_COM() {
        return Result_COM;
    }

    public void setResult_COM(LatLng resultCOM) {
        Result_COM = resultCOM;
    }

    public LatLng getResult_NLLS() {
        return Result_NLLS;
    }


    public LatLng getmMaxPowerLoc() {
        return mMaxPowerLoc;
    }

    public void setmMaxPowerLoc(LatLng mMaxPowerLoc) {
        this.mMaxPowerLoc = mMaxPowerLoc;
    }

    public void setResult_NLLS(LatLng resultNLLS) {
        Result_NLLS = resultNLLS;
    }

    public float getErrorDistance_COM() {
        return ErrorDistance_COM;
    }

    public void setErrorDistance_COM(float errorDistance) {
        ErrorDistance_COM = errorDistance;
    }

    public float getErrorDistance_NLLS() {
        return ErrorDistance_NLLS;
    }

    /**
     * Both results stay null until their setters run, so readers must handle a missing estimate.
     */
    private LatLng Result_COM, Result_NLLS;
    private LatLng mMaxPowerLoc;

    public int[] getGridCellPosition_COM() {
        return GridCellPosition_COM;
    }

    public void setGridCellPosition_COM(int[] gridCellPosition) {
        GridCellPosition_COM = gridCellPosition;
    }

    public int[] getGridCellPosition_NLLS() {
        return GridCellPosition_NLLS;
    }

    public void setGridCellPosition_NLLS(int[] gridCellPosition) {
        GridCellPosition_NLLS = gridCellPosition;
    }

    /**
     * Two-slot cell indices, filled by reference like the grid arrays; the algorithm classes'
     * GetGridPosition returns pairs in {x, y} order of this shape.
     */
    private int[] GridCellPosition_COM = new int[2];
    private int[] GridCellPosition_NLLS = new int[2];

    public double getThreshold() {
        return threshold;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    private double threshold;

    public LatLngBounds getCom2Bound() {
        return com2Bound;
    }

    public void setCom2Bound(LatLngBounds com2Bound) {
        this.com2Bound = com2Bound;
    }

    private LatLngBounds com2Bound;

    public void setErrorDistance_NLLS(float errorDistance) {
        ErrorDistance_NLLS = errorDistance;
    }

    /**
     * Default to 0 until set, which cannot be told apart from a true zero error.
     */
    private float ErrorDistance_COM;
    private float ErrorDistance_NLLS;

    public float getmFinalFillPercent() {
        return mFinalFillPercent;
    }

    public void setmFinalFillPercent(float mFinalFillPercent) {
        this.mFinalFillPercent = mFinalFillPercent;
    }

    private float mFinalFillPercent;

    public float getmWeight() {
        return mWeight;
    }

    public void setmWeight(float mWeight) {
        this.mWeight = mWeight;
    }

    /**
     * Explicitly 0, like the other numeric fields, until setmWeight is called.
     */
    private float mWeight=0;
}
