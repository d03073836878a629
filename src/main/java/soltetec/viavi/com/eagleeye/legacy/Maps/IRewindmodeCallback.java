/*
 * Declares three callbacks: a marker chosen by index, a marker chosen by sensor keys, and a map
 * click.
 */
package soltetec.viavi.com.eagleeye.legacy.Maps;

public interface IRewindmodeCallback {

    void onRewindMarkerClick_index(int index);

    void onRewindMarkerClick(String[] sensorKey);

    void OnRewindMapClick();
}
