/*
 * Callback that receives the DeviceInfo once a connection is made.
 */
package soltetec.viavi.com.eagleeye.ona800.Connect.network;

public interface ConnectionCallback {
    void onConnected(DeviceInfo deviceInfo);
}
