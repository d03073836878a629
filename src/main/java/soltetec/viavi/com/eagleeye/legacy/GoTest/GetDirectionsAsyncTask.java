package soltetec.viavi.com.eagleeye.legacy.GoTest;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import org.w3c.dom.Document;

import java.util.ArrayList;
import java.util.Map;

/**
 * Fetches the route from the user's position to the suspected source off the UI thread and hands
 * its points to the map screen; the screen reads the rest of the answer through getDoc().
 */
public class GetDirectionsAsyncTask extends AsyncTask<Map<String, String>, Object, ArrayList<LatLng>> {
    public static final String USER_CURRENT_LAT = "user_current_lat";
    public static final String USER_CURRENT_LONG = "user_current_long";
    public static final String DESTINATION_LAT = "destination_lat";
    public static final String DESTINATION_LONG = "destination_long";
    public static final String DIRECTIONS_MODE = "directions_mode";

    private final MapsActivity activity;
    private Document doc;

    public GetDirectionsAsyncTask(MapsActivity activity) {
        this.activity = activity;
    }

    public Document getDoc() {
        return doc;
    }

    @Override
    protected ArrayList<LatLng> doInBackground(Map<String, String>... params) {
        Map<String, String> p = params[0];
        LatLng from = new LatLng(Double.parseDouble(p.get(USER_CURRENT_LAT)), Double.parseDouble(p.get(USER_CURRENT_LONG)));
        LatLng to = new LatLng(Double.parseDouble(p.get(DESTINATION_LAT)), Double.parseDouble(p.get(DESTINATION_LONG)));
        GMapV2Direction md = new GMapV2Direction();
        doc = md.getDocument(activity, from, to, p.get(DIRECTIONS_MODE));
        return md.getDirection(doc);
    }

    @Override
    protected void onPostExecute(ArrayList<LatLng> result) {
        activity.handleGetDirectionsResult(result);
    }
}
