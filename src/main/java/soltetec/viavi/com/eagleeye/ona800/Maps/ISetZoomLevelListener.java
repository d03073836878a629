/*
 * Callback that receives an integer zoom level to apply.
 */
package soltetec.viavi.com.eagleeye.ona800.Maps;

public interface ISetZoomLevelListener {
    void setZoomLevel(int zoomlevel);
}
