/*
 * Holds the outcome of one source-location pass as plain fields. It keeps a center-of-mass
 * estimate and a least-squares estimate, each with a four-slot grid array, a two-int cell index
 * and an error distance. It also keeps the point index and power, a threshold, a weight, the
 * strongest-power location, a fill percentage and a bounds box. There is no logic: getters hand
 * back the stored objects, so writing into a returned array changes this result.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest.Algorithm;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class AlgResults {

	private LatLng Result_COM;
	private LatLng Result_NLLS;
	private LatLng[] GridPosition;
	private LatLng[] GridPosition_nlls;
	private int PointIndex;
	private float PointPower;
	private double threshold;
	private float mWeight;
	private LatLng mMaxPowerLoc;
	private float mFinalFillPercent;
	private LatLngBounds com2Bound;
	private float ErrorDistance_COM, ErrorDistance_NLLS;
	private int[] GridCellPosition_COM, GridCellPosition_NLLS;

	/**
	 * Preallocates the arrays so their getters never return null before a setter runs: four LatLng
	 * slots, all null until filled, and two-int cell indices starting at {0, 0}. Positions, bounds
	 * and error distances stay null or 0 until set.
	 */
	public AlgResults() {
		GridPosition = new LatLng[4];
		GridPosition_nlls = new LatLng[4];
		GridCellPosition_COM = new int[2];
		GridCellPosition_NLLS = new int[2];
		mWeight = 0;
	}

	// Getter method

	public int getPointIndex() {
		return PointIndex;
	}

	public void setPointIndex(int pointIndex) {
		PointIndex = pointIndex;
	}

	public float getPointPower() {
		return PointPower;
	}

	public void setPointPower(float PointPower) {
		this.PointPower = PointPower;
	}

	public LatLng[] getGridPosition() {
		return GridPosition;
	}

	/**
	 * Replaces the preallocated array with the caller's without checking its length, so a reader
	 * expecting four corners depends on the caller passing four.
	 */
	public void setGridPosition(LatLng[] gridPosition) {
		GridPosition = gridPosition;
	}

	public LatLng[] getGridPosition_nlls() {
		return GridPosition_nlls;
	}

	public void setGridPosition_nlls(LatLng[] gridPosition) {
		GridPosition_nlls = gridPosition;
	}

	public LatLng getResult_COM() {
		return Result_COM;
	}

	public void setResult_COM(LatLng Result) {
		Result_COM = Result;
	}


	public LatLng getmMaxPowerLoc() {
		return mMaxPowerLoc;
	}

	public void setmMaxPowerLoc(LatLng mMaxPowerLoc) {
		this.mMaxPowerLoc = mMaxPowerLoc;
	}

	public LatLng getResult_NLLS() {
		return Result_NLLS;
	}

	public void setResult_NLLS(LatLng Result_NLLS) {
		this.Result_NLLS = Result_NLLS;
	}

	public float getErrorDistance_COM() {
		return ErrorDistance_COM;
	}

	public void setErrorDistance_COM(float ErrorDistance_COM) {
		this.ErrorDistance_COM = ErrorDistance_COM;
	}

	public float getErrorDistance_NLLS() {
		return ErrorDistance_NLLS;
	}

	public void setErrorDistance_NLLS(float ErrorDistance_NLLS) {
		this.ErrorDistance_NLLS = ErrorDistance_NLLS;
	}

	public int[] getGridCellPosition_COM() {
		return GridCellPosition_COM;
	}

	/**
	 * Two-int cell index; the algorithm classes' GetGridPosition returns pairs in {column, row}
	 * order.
	 */
	public void setGridCellPosition_COM(int[] GridCellPosition_COM) {
		this.GridCellPosition_COM = GridCellPosition_COM;
	}

	public int[] getGridCellPosition_NLLS() {
		return GridCellPosition_NLLS;
	}

	public void setGridCellPosition_NLLS(int[] GridCellPosition_NLLS) {
		this.GridCellPosition_NLLS = GridCellPosition_NLLS;
	}

	public double getThreshold() {
		return threshold;
	}

	public void setThreshold(double threshold) {
		this.threshold = threshold;
	}

	public LatLngBounds getCom2Bound() {
		return com2Bound;
	}

	public void setCom2Bound(LatLngBounds com2Bound) {
		this.com2Bound = com2Bound;
	}

	public float getmFinalFillPercent() {
		return mFinalFillPercent;
	}

	public void setmFinalFillPercent(float finalFillPercent) {
		this.mFinalFillPercent = finalFillPercent;
	}

	public float getmWeight() {
		return mWeight;
	}

	public void setmWeight(float mWeight) {
		this.mWeight = mWeight;
	}
}
