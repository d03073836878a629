/*
 * A started, unbound service whose only behaviour is to stop itself when the user removes the
 * app's task from recents.
 */
package soltetec.viavi.com.eagleeye.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class ForcedTerminationService extends Service {

    private static final String TAG = "eagleeye.common.ForcedTerminationService";

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.w(TAG, "App swiped out of recents, stopping service. root = " + rootIntent);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported, and null tells clients there is no interface.
        return null;
    }

}
