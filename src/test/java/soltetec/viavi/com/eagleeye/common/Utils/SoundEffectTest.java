/*
 * Checks that SoundEffect.PlaySound picks a tone resource from its two arguments, and that
 * setAlarmEnable(false) silences it. The private mSoundPool field is read by reflection to reach
 * Robolectric's shadow, which records the resources played.
 */
package soltetec.viavi.com.eagleeye.common.Utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

import soltetec.viavi.com.eagleeye.R;

@RunWith(RobolectricTestRunner.class)
public class SoundEffectTest {

    @Test
    public void playsTheToneOfBankAndIndexUnlessAlarmsAreOff() throws Exception {
        SoundEffect sound = new SoundEffect(RuntimeEnvironment.getApplication());
        Field f = SoundEffect.class.getDeclaredField("mSoundPool");
        f.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) f.get(sound));

        // Bank 1, index 5 plays tone16; bank 0, index 2 plays tone3.
        sound.PlaySound(1, 5);
        assertTrue(pool.wasResourcePlayed(R.raw.tone16));
        sound.PlaySound(0, 2);
        assertTrue(pool.wasResourcePlayed(R.raw.tone3));

        // Clearing the record means the next assert only sees plays made after alarms were turned
        // off.
        pool.clearPlayed();
        sound.setAlarmEnable(false);
        sound.PlaySound(0, 2);
        assertFalse(pool.wasResourcePlayed(R.raw.tone3));
    }
}
