/*
 * Callbacks for rewind map clicks and marker clicks, by data or index.
 */
package soltetec.viavi.com.eagleeye.ona800.Maps;

public interface IRewindmodeCallback {
    void OnRewindMapClick();
    void onRewindMarkerClick(String[] data);
    void onRewindMarkerClick_index(int index);
}
