/*
 * Declares one callback that receives an integer zoom level.
 */
package soltetec.viavi.com.eagleeye.legacy.Maps;

public interface ISetZoomLevelListener {
    void setZoomLevel(int level);
}
