package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Same lookup as GetAddress, but the result goes to the map screen and no mode is carried.
 */
public class GetAddress_map extends AsyncTask<Void, Integer, String> {
    private static final String TAG = "eagleeye.ona800.GoTest.GetAddress_map";

    private final double m_dbLatitude;
    private final double m_dbLongitude;
    private final MapsActivity activity;

    public GetAddress_map(double dbLatitude, double dbLongitude, MapsActivity act) {
        this.m_dbLatitude = dbLatitude;
        this.m_dbLongitude = dbLongitude;
        this.activity = act;
    }

    @Override
    protected String doInBackground(Void... args) {
        return GetAddress.lookup(m_dbLatitude, m_dbLongitude);
    }

    @Override
    protected void onPostExecute(String strAddress) {
        // On failure the activity is not called, so the panel keeps its earlier address.
        if (strAddress == null) {
            Log.e(TAG, "no address for " + m_dbLatitude + ", "
                    + m_dbLongitude + ", leaving the panel as it was");
            return;
        }

        this.activity.handleGetDirectionsResult_address(strAddress);
    }
}
