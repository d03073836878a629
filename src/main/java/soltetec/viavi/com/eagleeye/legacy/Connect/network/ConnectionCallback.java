/*
 * Single-method callback interface whose onConnected receives the connected device's DeviceInfo.
 */
package soltetec.viavi.com.eagleeye.legacy.Connect.network;

public interface ConnectionCallback {
  void onConnected(DeviceInfo deviceInfo);
}
