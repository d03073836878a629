/*
 * Runs the same background reverse-geocode as GetAddress, through its shared lookup, but for a
 * maps activity. Its one-argument callback receives only the address. A null result, meaning the
 * lookup failed or found nothing, is logged and the callback is skipped.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.function.Consumer;

public class GetAddress_map extends AsyncTask<Void, Integer, String> {
    private static final String TAG = "eagleeye.ona800.GoTest.GetAddress_map";

    private final double m_dbLatitude;
    private final double m_dbLongitude;
    private final Context context;
    private final Consumer<String> activity;

    public GetAddress_map(double dbLatitude, double dbLongitude, MapsActivity act) {
        // The activity is both the Context for the preference lookup and the owner of the address
        // callback.
        this(dbLatitude, dbLongitude, act, act::handleGetDirectionsResult_address);
    }

    public GetAddress_map(double dbLatitude, double dbLongitude, soltetec.viavi.com.eagleeye.legacy.GoTest.MapsActivity act) {
        this(dbLatitude, dbLongitude, act, act::handleGetDirectionsResult_address);
    }

    private GetAddress_map(double dbLatitude, double dbLongitude, Context ctx, Consumer<String> act) {
        this.m_dbLatitude = dbLatitude;
        this.m_dbLongitude = dbLongitude;
        this.context = ctx;
        this.activity = act;
    }

    @Override
    protected String doInBackground(Void... args) {
        return GetAddress.lookup(context, m_dbLatitude, m_dbLongitude);
    }

    @Override
    protected void onPostExecute(String strAddress) {
        // Null is the only failure signal lookup gives, so the panel keeps its previous text.
        if (strAddress == null) {
            Log.e(TAG, "no address for " + m_dbLatitude + ", "
                    + m_dbLongitude + ", leaving the panel as it was");
            return;
        }

        this.activity.accept(strAddress);
    }
}
