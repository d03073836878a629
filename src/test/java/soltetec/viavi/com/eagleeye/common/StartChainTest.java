/*
 * Follows the app's start-up chain. The launcher intent resolves to WarningMain, and agreeing
 * there starts SplashScreen and finishes the warning. The first splash sends the user to
 * onboarding, and skipping it opens EagleEyeConnectionMain and stores isonboarding as "1". A
 * second splash, built after that value is stored, goes straight to the connection screen, so the
 * screens share this state only through default shared preferences.
 */
package soltetec.viavi.com.eagleeye.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import soltetec.viavi.com.eagleeye.R;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    /**
     * Returns and consumes the next intent the activity started, or null when none is left.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void launcherShowsWarningThenAgreeOpensSplash() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("soltetec.viavi.com.eagleeye");
        assertEquals(WarningMain.class.getName(), launch.getComponent().getClassName());
        Activity warning = Robolectric.buildActivity(WarningMain.class, launch).setup().get();
        assertTrue(((TextView) warning.findViewById(R.id.tv_warningtitle)).getText().length() > 0);
        warning.findViewById(R.id.iv_wpageAgree).performClick();
        assertEquals(SplashScreen.class.getName(), next(warning).getComponent().getClassName());
        assertTrue(warning.isFinishing());
    }

    @Test
    public void onboardingOnceThenConnectionScreen() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(OnBoardingActivity.class.getName(), next(splash).getComponent().getClassName());

        Activity onboarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        onboarding.findViewById(R.id.intro_btn_skip).performClick();
        assertEquals(EagleEyeConnectionMain.class.getName(), next(onboarding).getComponent().getClassName());
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(onboarding).getString("isonboarding", null));

        // This runs in the same test as the onboarding above, so isonboarding is already "1" here.
        Activity again = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(EagleEyeConnectionMain.class.getName(), next(again).getComponent().getClassName());
    }
}
