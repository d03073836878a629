package soltetec.viavi.com.eagleeye.ona800.GoTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import soltetec.viavi.com.eagleeye.R;

/** The ona800 map screen as the main menu opens it, on the offline (OSM) map. */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    @Test
    public void opensOnTheOfflineMap() {
        MapsOverlaysTest.initBitmapDescriptors();
        // the start button blinks without end; frames then come only as the clock moves
        ShadowChoreographer.setPaused(true);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("maptype", "1").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)
                .putExtra("ipaddr", "127.0.0.1").putExtra("devicename", "ONA-800").putExtra("ConType", "wifi")
                .putExtra("TargetType", "ONA").putExtra("GSSlicense", "false")
                .putExtra("RANTAGSEnable", "false").putExtra("TAGSlicense", "false");
        ActivityController<MapsActivity> c = Robolectric.buildActivity(MapsActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        MapsActivity a = c.get();

        ViewFlipper flipper = a.findViewById(R.id.mapview_flipper);
        assertEquals(a.findViewById(R.id.osm_fragment), flipper.getCurrentView());
        assertTrue(flipper.getCurrentView() instanceof MapView);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_map_control_start).getVisibility());
        c.pause().stop().destroy();
    }
}
