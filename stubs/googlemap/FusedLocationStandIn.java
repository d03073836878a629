/*
 * Stand-in for Google's location service (Play services' fused location behind GoogleApiClient and
 * LocationServices.FusedLocationApi), which can't run here: without Play services the client's connect fails
 * ("requires the Google Play Store, but it is missing") and onConnected never comes. On a device Play services
 * fuses the platform's providers, including the GPS test provider the app fills with the instrument's fix.
 * Robolectric shadows (register both in @Config(shadows = ...)): of GoogleApiClient.Builder, whose build() gives a
 * client that connects by calling its ConnectionCallbacks' onConnected on the main thread; and of the object that
 * LocationServices' static initializer makes FusedLocationApi (play-services-location 21.0.1: zzau), which answers
 * getLastLocation with the platform LocationManager's last GPS fix and hands each new platform GPS fix to the
 * LocationListener given to requestLocationUpdates, until removeLocationUpdates.
 * Only what the app's map screens call.
 */
package standin;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.location.zzau;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@Implements(zzau.class)
public class FusedLocationStandIn {
    /** the platform listener that passes a GPS fix on to each of the screen's listeners */
    private final Map<LocationListener, android.location.LocationListener> forwards = new HashMap<>();

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @Implementation
    protected android.location.Location getLastLocation(GoogleApiClient client) {
        return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    /**
     * The LocationRequest is ignored: every GPS fix is passed on at once, whatever interval or
     * priority it asks for, whereas Play services honours both.
     */
    @Implementation
    protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        // on the calling thread's looper, as Play services does; a listener asked for again keeps one registration
        locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f,
                forwards.computeIfAbsent(listener, l -> l::onLocationChanged), Looper.myLooper());
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    @Implementation
    protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = forwards.remove(listener);
        if (forward != null) locationManager(client).removeUpdates(forward);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    /** GoogleApiClient.Builder: keeps the context and the connection callbacks; build() gives a Client */
    @Implements(GoogleApiClient.Builder.class)
    public static class ClientBuilder {
        @RealObject private GoogleApiClient.Builder builder;
        private Context context;
        private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();

        @Implementation
        protected void __constructor__(Context context) {
            this.context = context;
            Shadow.invokeConstructor(GoogleApiClient.Builder.class, builder, ClassParameter.from(Context.class, context));
        }

        @Implementation
        protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks listener) {
            callbacks.add(listener);
            return builder;
        }

        @Implementation
        protected GoogleApiClient build() {
            // Only the context and the connection callbacks reach the client; APIs and
            // connection-failed listeners added to the builder are dropped, so a failed connection
            // is never reported.
            return new Client(context, callbacks);
        }
    }

    /** a client whose connection always succeeds: onConnected comes on the main thread after connect() */
    static final class Client extends GoogleApiClient {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks;
        private boolean connecting, connected;

        Client(Context context, List<ConnectionCallbacks> callbacks) {
            this.context = context;
            this.callbacks = new ArrayList<>(callbacks);
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public Looper getLooper() {
            return Looper.getMainLooper();
        }

        @Override
        public void connect() {
            connecting = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!connecting) return; // disconnected before the connection came
                connecting = false;
                connected = true;
                for (ConnectionCallbacks c : callbacks) c.onConnected(null);
            });
        }

        @Override
        public void disconnect() {
            connecting = connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return connecting;
        }

        // not called by the app's screens
        @Override public void reconnect() { disconnect(); connect(); }
        /**
         * These throw, whereas the real client blocks until it is connected and returns the
         * result.
         */
        @Override public ConnectionResult blockingConnect() { throw new UnsupportedOperationException(); }
        @Override public ConnectionResult blockingConnect(long time, TimeUnit unit) { throw new UnsupportedOperationException(); }
        @Override public ConnectionResult getConnectionResult(Api<?> api) { throw new UnsupportedOperationException(); }
        @Override public PendingResult<Status> clearDefaultAccountAndReconnect() { throw new UnsupportedOperationException(); }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
        @Override public boolean hasConnectedApi(Api<?> api) { throw new UnsupportedOperationException(); }
        @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks l) { throw new UnsupportedOperationException(); }
        @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener l) { throw new UnsupportedOperationException(); }
        @Override public void registerConnectionCallbacks(ConnectionCallbacks l) { throw new UnsupportedOperationException(); }
        @Override public void registerConnectionFailedListener(OnConnectionFailedListener l) { throw new UnsupportedOperationException(); }
        @Override public void stopAutoManage(FragmentActivity activity) { throw new UnsupportedOperationException(); }
        @Override public void unregisterConnectionCallbacks(ConnectionCallbacks l) { throw new UnsupportedOperationException(); }
        @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener l) { throw new UnsupportedOperationException(); }
    }
}
