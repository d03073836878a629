package soltetec.viavi.com.eagleeye.legacy.Maps;

/**
 * Single-method callback that receives a marker index when a marker is clicked.
 */
public interface IMarkerClickListener {

    //interface methods are always public by default.
    //interface methods should be left without a body. it by his nature is abstract so no need to write that.
    void onMarkerClick(int index);
}
