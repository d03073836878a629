/*
 * Reverse-geocodes one latitude/longitude pair on a background thread and passes the address, with
 * the unchanged mode string, to a callback on one of two playback activities. The static lookup
 * builds the request from the server base in the default shared preferences. It reads the whole
 * JSON reply and returns the first result's formatted_address, or null on any failure.
 * onPostExecute logs and drops a null, so the callback only receives an address.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BiConsumer;

import soltetec.viavi.com.eagleeye.ona800.History.HistoryActivity_playback;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAddress extends AsyncTask<Void, Integer, String> {
    private static final String TAG = "eagleeye.ona800.GoTest.GetAddress";

    /** Default shared preference naming the maps server; the paths below are appended to it. */
    static final String PREF_MAPS_API_BASE = "maps_api_base";
    /**
     * Used when the preference is absent; mapsApiBase strips trailing slashes from either value,
     * so GEOCODE_URL can begin with a slash.
     */
    static final String DEFAULT_MAPS_API_BASE = "https://maps.googleapis.com";
    private static final String GEOCODE_URL = "/maps/api/geocode/json?";

    /**
     * In milliseconds; when either one expires, the call throws and lookup turns that into null.
     */
    private static final int CONNECT_TIMEOUT_MS = 15_000;
    private static final int READ_TIMEOUT_MS = 20_000;

    /**
     * Not used by the lookup; only logged and passed back to the callback as its second argument.
     */
    private final String m_mode;
    private final double m_dbLatitude;
    private final double m_dbLongitude;
    private final Context context;
    private final BiConsumer<String, String> activity;

    public GetAddress(String m_mode, double dbLatitude, double dbLongitude, HistoryActivity_playback act)
    {
        // The activity serves both as the Context for reading preferences and as the owner of the
        // (address, mode) callback.
        this(m_mode, dbLatitude, dbLongitude, act, act::handleGetDirectionsResult);
    }

    public GetAddress(String m_mode, double dbLatitude, double dbLongitude,
                      soltetec.viavi.com.eagleeye.legacy.History.HistoryActivity_playback act)
    {
        this(m_mode, dbLatitude, dbLongitude, act, act::handleGetDirectionsResult);
    }

    private GetAddress(String m_mode, double dbLatitude, double dbLongitude, Context ctx, BiConsumer<String, String> act)
    {
        this.m_mode = m_mode;
        this.m_dbLatitude = dbLatitude;
        this.m_dbLongitude = dbLongitude;
        this.context = ctx;
        this.activity = act;
    }

    @Override
    protected String doInBackground(Void... args) {
        return lookup(context, m_dbLatitude, m_dbLongitude);
    }

    @Override
    protected void onPostExecute(String strAddress) {
        if (strAddress == null) {
            Log.e(TAG, "no address for " + m_dbLatitude + ", "
                    + m_dbLongitude + " (" + m_mode + "), leaving the field as it was");
            return;
        }

        this.activity.accept(strAddress, m_mode);
    }

    /**
     * Package-private and static so GetAddress_map shares it. For latitude 48.1 and longitude
     * 11.5, the trimmed base plus GEOCODE_URL gets latlng=48.1,11.5&language=en and the key
     * parameter.
     */
    static String lookup(Context context, double latitude, double longitude) {
        String urlString = mapsApiBase(context) + GEOCODE_URL + "latlng=" + latitude + "," + longitude
                + "&language=en"
                + "&key=YOUR_API_KEY";

        // Declared outside the try so the finally block can disconnect it whichever step fails.
        HttpURLConnection conn = null;

        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);

            StringBuilder body = new StringBuilder();
            BufferedReader reader = null;

            try {
                reader = new BufferedReader(new InputStreamReader(
                        conn.getInputStream(), "UTF-8"));
                char[] buffer = new char[8192];
                int read;
                // read returns -1 at end of stream and never 0 for a non-empty buffer, so the loop
                // buffers the whole reply.
                while ((read = reader.read(buffer)) > 0) {
                    body.append(buffer, 0, read);
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }

            JSONObject response = new JSONObject(body.toString());
            // A missing status becomes the empty string and is treated like any other refusal.
            String status = response.optString("status", "");
            if (!"OK".equals(status)) {
                Log.e(TAG, "geocode refused, status = " + status
                        + ", " + response.optString("error_message", "no message"));
                return null;
            }

            JSONArray results = response.getJSONArray("results");
            if (results.length() == 0) {
                Log.e(TAG, "geocode returned no results for "
                        + latitude + ", " + longitude);
                return null;
            }

            String formattedAddress = results.getJSONObject(0)
                    .getString("formatted_address");
            Log.d(TAG, "address = " + formattedAddress);
            return formattedAddress;

        } catch (Exception e) {
            Log.e(TAG, "could not reverse-geocode " + latitude + ", "
                    + longitude, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The maps server set in the default shared preferences, without a trailing slash. */
    public static String mapsApiBase(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_MAPS_API_BASE, DEFAULT_MAPS_API_BASE).replaceAll("/+$", "");
    }
}
