/*
 * Picks the first screen to show after the warning step, from a stored onboarding flag, and closes
 * itself.
 */
package soltetec.viavi.com.eagleeye.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

/*
  Class : SplashScreen
  Started by WarningMain after the user agrees.
  Shows the onboarding pages until OnBoardingActivity has stored "isonboarding" = "1",
  then goes straight to the connection screen.
 */

public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing preference reads as "0", so a fresh install goes to OnBoardingActivity;
        // finish() keeps this screen off the back stack.
        String onboarding = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("isonboarding", "0");
        Class<?> next = "1".equals(onboarding) ? EagleEyeConnectionMain.class : OnBoardingActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
