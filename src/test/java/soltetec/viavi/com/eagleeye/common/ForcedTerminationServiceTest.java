/*
 * Checks that ForcedTerminationService, once set up through Robolectric, stops itself when
 * onTaskRemoved is called directly, as reported by its shadow.
 */
package soltetec.viavi.com.eagleeye.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForcedTerminationServiceTest {

    @Test
    public void stopsItselfWhenTheTaskIsRemoved() {
        ForcedTerminationService service = Robolectric.setupService(ForcedTerminationService.class);
        service.onTaskRemoved(new Intent());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
