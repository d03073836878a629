package soltetec.viavi.com.eagleeye.legacy.GoTest;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    static ActivityController<MapsActivity> open(String mode) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("maptype", "1").putString("operationmode", mode).commit();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)
                .putExtra("ipaddr", "127.0.0.1").putExtra("devicename", "CA4G").putExtra("ConType", "wifi")
                .putExtra("TargetType", "CA4G").putExtra("GSSlicense", "0");
        ActivityController<MapsActivity> c = Robolectric.buildActivity(MapsActivity.class, i).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    @Test
    public void opensOnTheOsmMap() {
        MapsActivity a = open("0").get();
        assertNotNull(a.findViewById(soltetec.viavi.com.eagleeye.R.id.osm_fragment));
    }
}
