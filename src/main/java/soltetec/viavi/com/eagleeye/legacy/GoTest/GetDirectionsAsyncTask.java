/*
 * Runs GMapV2Direction on a background thread. The five keys of the map passed to execute give
 * origin, destination and travel mode. The points are handed to the screen's
 * handleGetDirectionsResult on the UI thread. The parsed document is kept for getDoc(), which
 * returns null until the background step has run and also when the request failed.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import org.w3c.dom.Document;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Fetches the route from the user's position to the suspected source off the UI thread and hands
 * its points to the map screen (legacy's or the ONA one); the screen reads the rest of the answer
 * through getDoc().
 */
public class GetDirectionsAsyncTask extends AsyncTask<Map<String, String>, Object, ArrayList<LatLng>> {
    public static final String USER_CURRENT_LAT = "user_current_lat";
    public static final String USER_CURRENT_LONG = "user_current_long";
    public static final String DESTINATION_LAT = "destination_lat";
    public static final String DESTINATION_LONG = "destination_long";
    public static final String DIRECTIONS_MODE = "directions_mode";

    private final Context context;
    private final Consumer<ArrayList<LatLng>> activity;
    /**
     * Written on the background thread; read after onPostExecute to see the finished value.
     */
    private Document doc;

    public GetDirectionsAsyncTask(MapsActivity activity) {
        // Both public constructors differ only in the screen type; each binds that screen's result
        // handler.
        this(activity, activity::handleGetDirectionsResult);
    }

    public GetDirectionsAsyncTask(soltetec.viavi.com.eagleeye.ona800.GoTest.MapsActivity activity) {
        this(activity, activity::handleGetDirectionsResult);
    }

    private GetDirectionsAsyncTask(Context context, Consumer<ArrayList<LatLng>> activity) {
        this.context = context;
        this.activity = activity;
    }

    public Document getDoc() {
        return doc;
    }

    @Override
    protected ArrayList<LatLng> doInBackground(Map<String, String>... params) {
        Map<String, String> p = params[0];
        // All coordinate keys must be present and numeric; a missing key throws
        // NullPointerException and stops the task.
        LatLng from = new LatLng(Double.parseDouble(p.get(USER_CURRENT_LAT)), Double.parseDouble(p.get(USER_CURRENT_LONG)));
        LatLng to = new LatLng(Double.parseDouble(p.get(DESTINATION_LAT)), Double.parseDouble(p.get(DESTINATION_LONG)));
        GMapV2Direction md = new GMapV2Direction();
        doc = md.getDocument(context, from, to, p.get(DIRECTIONS_MODE));
        return md.getDirection(doc);
    }

    @Override
    protected void onPostExecute(ArrayList<LatLng> result) {
        // Runs on the UI thread; a failed request delivers an empty list rather than null.
        activity.accept(result);
    }
}
