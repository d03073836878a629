/*
 * Single-method callback that receives a DeviceInfo through onConnected.
 */
package soltetec.viavi.com.eagleeye.Connect.network;

public interface ConnectionCallback {
    void onConnected(DeviceInfo DeviceInfo);
}
