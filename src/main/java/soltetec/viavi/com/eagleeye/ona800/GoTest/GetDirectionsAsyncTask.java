package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Document;

import soltetec.viavi.com.eagleeye.legacy.GoTest.GMapV2Direction;

/**
 * Fetches the route between the two points in the request map off the UI thread and hands its
 * points to the map screen (an empty list when no route came back). The route document stays
 * readable through getDoc().
 */
public class GetDirectionsAsyncTask extends AsyncTask<Map<String, String>, Object, ArrayList<LatLng>> {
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
        LatLng from = new LatLng(Double.parseDouble(p.get("user_current_lat")), Double.parseDouble(p.get("user_current_long")));
        LatLng to = new LatLng(Double.parseDouble(p.get("destination_lat")), Double.parseDouble(p.get("destination_long")));
        GMapV2Direction md = new GMapV2Direction();
        doc = md.getDocument(activity, from, to, p.get("directions_mode"));
        return md.getDirection(doc);
    }

    @Override
    protected void onPostExecute(ArrayList<LatLng> result) {
        activity.handleGetDirectionsResult(result);
    }
}
