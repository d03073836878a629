/*
 * Carries one point's outcome between the code that fills it and the code that reads it: a point
 * index and power, two alternative result locations each with its error distance, grid corner and
 * cell positions, a threshold, bounds, a fill percentage, a max-power location and a weight. No
 * member computes anything; each getter returns its field and each setter overwrites it, so the
 * object is only as consistent as its callers keep it.
 */
package soltetec.viavi.com.eagleeye.GoTest.Algorithm;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class AlgResults {
    private int PointIndex;
    private float PointPower;
    /**
     * Starts as four null slots. setGridPosition replaces the reference rather than copying into
     * it, so the stored length is whatever the caller passes; the same holds for
     * GridPosition_nlls.
     */
    private LatLng[] GridPosition  = new LatLng[4];
    private LatLng[] GridPosition_nlls = new LatLng[4];
    private LatLng Result_COM;
    private LatLng Result_NLLS;
    private float ErrorDistance_COM;
    private float ErrorDistance_NLLS;
    /**
     * Both cell positions start as {0, 0}, and they are two-element arrays only until a setter
     * replaces them.
     */
    private int[] GridCellPosition_COM = new int[2];
    private int[] GridCellPosition_NLLS = new int[2];
    private double threshold;
    private LatLngBounds com2Bound;
    private float mFinalFillPercent;
    private LatLng mMaxPowerLoc;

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

    /**
     * Hands out the stored array itself, so writing into the returned array changes this object;
     * the other array getters behave the same way.
     */
    public LatLng[] getGridPosition() {
        return GridPosition;
    }
    public void setGridPosition(LatLng[] gridPosition) {
        GridPosition = gridPosition;
    }

    public LatLng[] getGridPosition_nlls() {
        return GridPosition_nlls;
    }
    public void setGridPosition_nlls(LatLng[] gridPosition_nlls) {
        GridPosition_nlls = gridPosition_nlls;
    }

    public LatLng getResult_COM() {
        return Result_COM;
    }
    public void setResult_COM(LatLng result_COM) {
        Result_COM = result_COM;
    }

    public LatLng getmMaxPowerLoc() {
        return mMaxPowerLoc;
    }

    public void setmMaxPowerLoc(LatLng loc) {
        mMaxPowerLoc = loc;
    }

    public LatLng getResult_NLLS() {
        return Result_NLLS;
    }
    public void setResult_NLLS(LatLng result_NLLS) {
        Result_NLLS = result_NLLS;
    }

    public float getErrorDistance_COM() {
        return ErrorDistance_COM;
    }
    public void setErrorDistance_COM(float errorDistance_COM) {
        ErrorDistance_COM = errorDistance_COM;
    }

    public float getErrorDistance_NLLS() {
        return ErrorDistance_NLLS;
    }
    public void setErrorDistance_NLLS(float errorDistance_NLLS) {
        ErrorDistance_NLLS = errorDistance_NLLS;
    }

    public int[] getGridCellPosition_COM() {
        return GridCellPosition_COM;
    }
    public void setGridCellPosition_COM(int[] gridCellPosition_COM) {
        GridCellPosition_COM = gridCellPosition_COM;
    }


    public int[] getGridCellPosition_NLLS() {
        return GridCellPosition_NLLS;
    }
    public void setGridCellPosition_NLLS(int[] gridCellPosition_NLLS) {
        GridCellPosition_NLLS = gridCellPosition_NLLS;
    }

    public double getThreshold() {
        return threshold;
    }
    public void setThreshold(double thres) {this.threshold = thres;}

    public LatLngBounds getCom2Bound() {
        return com2Bound;
    }

    public void setCom2Bound(LatLngBounds com2Bound) {
        this.com2Bound = com2Bound;
    }

    public float getmFinalFillPercent() {
        return mFinalFillPercent;
    }

    public void setmFinalFillPercent(float mFinalFillPercent) {
        this.mFinalFillPercent = mFinalFillPercent;
    }

    /**
     * Stays 0 until setmWeight is called; although it is declared after the accessors, it is still
     * initialised when the object is constructed.
     */
    private float mWeight = 0.0f;

    public float getmWeight() {
        return mWeight;
    }

    public void setmWeight(float mWeight) {
        this.mWeight = mWeight;
    }
}
