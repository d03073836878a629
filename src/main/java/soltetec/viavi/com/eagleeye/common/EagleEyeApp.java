/*
 * Holds process-wide static state: the application context, captured once in onCreate, and two
 * server slots that other code stores and reads through the static setters and getters. Nothing
 * here creates or clears those servers.
 */
package soltetec.viavi.com.eagleeye.common;

import android.app.Application;
import android.content.Context;

import soltetec.viavi.com.eagleeye.legacy.Connect.socket.SocketServerService;

public class EagleEyeApp extends Application {

    private static Context context;
    private static SocketServerService sSharedServer5G;
    /**
     * Typed as Object, so callers must cast what they read back.
     */
    private static Object sSharedONA800Server5G;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getAppContext returns null.
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return EagleEyeApp.context;
    }

    public static SocketServerService getSharedServer5G() {
        return sSharedServer5G;
    }

    public static void setSharedServer5G(SocketServerService sharedServer5G) {
        EagleEyeApp.sSharedServer5G = sharedServer5G;
    }

    public static Object getSharedONA800Server5G() {
        return sSharedONA800Server5G;
    }

    public static void setSharedONA800Server5G(Object sharedONA800Server5G) {
        EagleEyeApp.sSharedONA800Server5G = sharedONA800Server5G;
    }
}
