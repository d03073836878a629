/*
 * Finds a USB instrument by vendor ID, asks for and checks permission to use it, opens it, claims
 * its first interface, and hands the open connection to a TmcTask that carries text commands.
 * getmDevice() has to be called before reqPerm() or hasPermission(), since both use whatever
 * mDevice was last found. After connect() returns true, fireCommand(), readData() and
 * writeCommand() forward to the TmcTask, and close() releases the connection and drops the task.
 */
package soltetec.viavi.com.eagleeye.legacy.Connect.usbtmc;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

public class DeviceHelper {
    private UsbManager usbMng;
    private UsbDevice mDevice;
    private TmcTask mTmcTask;
    private UsbInterface mInterface;

    private Context ctx;
    private UsbDeviceConnection mDeviceConnection;
    /**
     * Permission results arrive as a broadcast with this action, so any receiver must filter on
     * the same string.
     */
    public static final String ACTION_USB_PERMISSION 	= "com.android.example.USB_PERMISSION";
    private static PendingIntent mPermissionIntent;

    private String pref_device;

    public DeviceHelper(Context ctx)
    {
        Log.d("USBTMC","DeviceHelper Const");

        Log.d("USBTMC","Tmc Const");
        this.ctx = ctx;

        usbMng = (UsbManager) ctx.getSystemService(ctx.USB_SERVICE);
    }

    /**
     * Takes the first attached device with vendor ID 5518 and its interface 0; if none matches,
     * mDevice and mInterface keep their earlier values, which start out null.
     */
    public UsbDevice getmDevice() {
        for(UsbDevice device : usbMng.getDeviceList().values()) {
            if (device.getVendorId() == 5518) {
                mDevice = device;
                mInterface = device.getInterface(0);
                break;
            }
        }
        return mDevice;
    }
    public boolean hasPermission(){
        return usbMng.hasPermission(mDevice);
    }

    public void reqPerm(){
        // Android 12 and later require a mutability flag on PendingIntents. FLAG_MUTABLE lets the
        // system add the device and the granted flag to the result.
        // The grant result is broadcast with ACTION_USB_PERMISSION.
        mPermissionIntent = PendingIntent.getBroadcast(ctx, 0, new Intent(ACTION_USB_PERMISSION).setPackage(ctx.getPackageName()), PendingIntent.FLAG_MUTABLE);
        usbMng.requestPermission(mDevice, mPermissionIntent);
    }

    private String test = null;
    /**
     * Returns true only when the device opened and interface 0 was claimed; on success
     * mDeviceConnection and mTmcTask are set together.
     */
    public boolean setTMCInterface(){
        Log.d("USBTMC","Tmc setTMCInterface");
        getmDevice();
        if(mDevice!=null && mInterface!=null) {
            try {
                UsbDeviceConnection usbDeviceConnection = usbMng.openDevice(mDevice);
                if (usbDeviceConnection == null) {
                    Log.e("USBTMC", "Tmc mDeviceConnection 에러2");
                    return false;
                }
                else{
                    // Passing false claims the interface without forcing a kernel driver to
                    // detach.
                    if(usbDeviceConnection.claimInterface(mInterface, false)){
                        mDeviceConnection = usbDeviceConnection;
                        mTmcTask = new TmcTask(mDeviceConnection, mInterface);
                        Log.d("USBTMC", "Tmc mDeviceConnection 정상");
                        return true;
                    }
                    else{
                        Log.e("USBTMC", "Tmc mDeviceConnection 에러3");
                        try{
                            // Releases the opened device when the claim fails; control then falls
                            // through to return false.
                            usbDeviceConnection.close();
                        }catch(Exception e2){
                            Log.e("USBTMC", e2.toString());
                        }

                    }
                }
            }catch(SecurityException et){
                // openDevice() can throw SecurityException when the app lacks permission for the
                // device, so permission from reqPerm() must be granted first.
                Log.e("USBTMC", "Tmc mDeviceConnection 에러 - SecurityException");
                Log.e("USBTMC", et.toString());
                return false;
            }catch(Exception e)  {
                Log.e("USBTMC", "Tmc mDeviceConnection 에러1");
                Log.e("USBTMC", e.toString());
                return false;
            }
        }

        // Drops a task left over when no connection is held, so mTmcTask is never kept without a
        // connection.
        if(mDeviceConnection == null && mTmcTask != null) mTmcTask = null;


        return false;
    }



    public void open(){

    }
    /**
     * Requires an earlier successful connect(). mDeviceConnection is cleared here.
     */
    public void close(){
        mDeviceConnection.close();
        mDeviceConnection = null;
        mTmcTask = null;
    }

    public boolean connect(){
        return setTMCInterface();
    }

    /**
     * True while a connection from a successful connect() is held; close() sets it back to null.
     */
    public boolean getConnection(){
        boolean res = false;
        if(mDeviceConnection!=null) res = true;
        Log.d("USBTMC","getConnection > " + res);
        return res;
    }

    /**
     * Needs a successful connect(), since mTmcTask is only created there; isCurrent is passed
     * through unchanged.
     */
    public String fireCommand(String cmd, boolean isCurrent){
        Log.d("USBTMC","fireCommand > " + cmd);

        String res = mTmcTask.fireCommand(cmd, isCurrent);
        Log.e("RES",""+res);
        return res;


    }



    public String readData(){
        return mTmcTask.readData();
    }
    public void writeCommand(String cmd){
        mTmcTask.writeCommand(cmd);
    }
}
