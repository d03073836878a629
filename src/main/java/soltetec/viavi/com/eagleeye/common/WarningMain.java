/*
 * Launcher activity that shows a warning page and moves on to SplashScreen when the user taps the
 * agree image. It first makes the system language the default locale and fixes the font scale and
 * screen density. Both are set before setContentView, so the layout is inflated under them. It
 * also starts ForcedTerminationService each time it is created as task root. An instance that is
 * not the root of its task closes itself at once.
 */
package soltetec.viavi.com.eagleeye.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import soltetec.viavi.com.eagleeye.R;

/*
  Class : WarningMain
  This runs as root task.
  When the application is starting, show warning page and run SplashScreen activity.
 */

public class WarningMain extends Activity {

    private static final String TAG = "eagleeye.common.WarningMain";

    private Typeface robo_bold;
    private Typeface robo_regular;
    private ImageView btn_agree;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * Do not allow more than one instance of the main launcher activity to
         * be created at the same time (and will be done just by ending duplicate
         * activity)
         */
        if (!isTaskRoot()) {
            // Returns before the locale, the layout or the service are touched.
            finish();
            return;
        }

        applySystemLocale();
        setDisplayScale();

        setContentView(R.layout.activity_warning_main);

        // The Roboto fonts are loaded from assets and applied to the title, message and agree
        // label.
        robo_bold = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Bold.ttf");
        robo_regular = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Regular.ttf");

        TextView tv_warningmsg = (TextView) findViewById(R.id.tv_warningtitle);
        TextView tv_warningdesc = (TextView) findViewById(R.id.tv_warningMsg);
        TextView tv_agree = (TextView) findViewById(R.id.tv_agree);

        tv_warningmsg.setTypeface(robo_bold);
        tv_warningdesc.setTypeface(robo_regular);
        tv_agree.setTypeface(robo_bold);

        btn_agree = (ImageView) findViewById(R.id.iv_wpageAgree);
        btn_agree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // finish keeps the warning page off the back stack, so pressing back in
                // SplashScreen does not return here.
                startActivity(new Intent(WarningMain.this, SplashScreen.class));
                finish();
            }
        });
        startService(new Intent(this, ForcedTerminationService.class));
    }

    /**
     * Applies the language of the system locale as the default locale of the app.
     */
    private void applySystemLocale() {
        Configuration systemConfig = this.getApplicationContext().getResources().getConfiguration();
        // The country is only logged; the locale applied below is built from the language alone,
        // so a French system set to Canada becomes plain French.
        String localeCountry = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? systemConfig.getLocales().get(0).getCountry() : systemConfig.locale.getCountry());
        Log.d(TAG, "System locale country = " + localeCountry);

        Locale enLocale = new Locale(systemConfig.locale.getLanguage());
        Locale.setDefault(enLocale);
        Configuration enConfig = new Configuration();
        enConfig.locale = enLocale;
        // The new locale is applied to the base context's resources with their current display
        // metrics.
        this.getBaseContext().getResources().updateConfiguration(enConfig, this.getBaseContext().getResources().getDisplayMetrics());
    }

    private void setDisplayScale() {
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int screenSize = metrics.widthPixels;
        Log.d(TAG,
                "Before: fontScale = " + this.getResources().getConfiguration().fontScale + ", density = " + metrics.density + ", densityDpi = " + metrics.densityDpi + ", scaledDensity = "
                        + metrics.scaledDensity + ", size = " + screenSize + "x" + metrics.heightPixels);

        // keep current fontScale & scaledDensity
        float fontScale = this.getResources().getConfiguration().fontScale;
        float scaledDensity = metrics.scaledDensity;

        // set scaler
        Configuration config = this.getResources().getConfiguration();
        config.fontScale = FONT_SCALE_FIXED;

        // Only a width of exactly 2048 pixels counts as the wide panel, which gets density 2.0 at
        // 320 dpi; any other width gets 2.25 at 360 dpi.
        boolean widerPanel = (screenSize == PANEL_WIDTH_WIDE);
        if (widerPanel) {
            metrics.density = DENSITY_WIDE;
            metrics.densityDpi = 320;
            metrics.scaledDensity = DENSITY_WIDE;
        } else {
            metrics.density = DENSITY_NARROW;
            metrics.densityDpi = 360;
            metrics.scaledDensity = DENSITY_NARROW;
        }

        // Configuration and metrics are written back with setTo only when the saved originals
        // differ from the target values.
        if (fontScale != FONT_SCALE_FIXED)
            this.getResources().getConfiguration().setTo(config);
        if (scaledDensity != (widerPanel ? DENSITY_WIDE : DENSITY_NARROW))
            this.getResources().getDisplayMetrics().setTo(metrics);

        Log.d(TAG, "After: fontScale = " + this.getResources().getConfiguration().fontScale + ", density = " + this.getResources().getDisplayMetrics().density + ", densityDpi = "
                + this.getResources().getDisplayMetrics().densityDpi + ", scaledDensity = " + this.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Densities used by setDisplayScale; the font scale is pinned to 1.0 so the system font size
     * setting does not change text size.
     */
    private static final float DENSITY_WIDE = 2.0f;
    private static final float DENSITY_NARROW = 2.25f;
    private static final float FONT_SCALE_FIXED = 1.0f;
    private static final int PANEL_WIDTH_WIDE = 2048;
}
