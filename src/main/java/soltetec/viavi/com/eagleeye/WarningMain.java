/*
 * Startup screen that shows a warning text and waits for the user to tap agree, then opens
 * SplashScreen and closes itself. On creation it first drops out if it is not the root of its
 * task. It then resets the locale to the system language, forces a fixed display density, and only
 * then inflates the layout and applies Roboto fonts. ForcedTerminationService is started each time
 * the task-root check passes.
 */
package soltetec.viavi.com.eagleeye;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class WarningMain extends Activity {

    String TAG= "EagleEye_WarningMain";

    Typeface robo_bold;
    Typeface robo_regular;

    ImageView btn_agree;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Close this instance when it is not the root of its task
        if (!isTaskRoot()) {
            // Returning right after finish keeps the rest of setup, including the service start,
            // from running for the duplicate instance.
            finish();
            return;
        }
		
        String locale;

        Locale mlocale = null;
        mlocale = getApplicationContext().getResources().getConfiguration().locale;
        // The country codes read next do not feed the new locale; only this language code does.
        String strlangcode = mlocale.getLanguage();

        Locale gonglocale = null;
        gonglocale = getApplicationContext().getResources().getConfiguration().locale;
        String strloncode = gonglocale.getCountry();

        // Android N and later expose a locale list, so its first entry is used there; older
        // versions have only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getApplicationContext().getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            locale =  getApplicationContext().getResources().getConfiguration().locale.getCountry();
        }
        Log.d(TAG,"locale = " + locale);

        // Building from the language alone drops any region, e.g. a system locale of fr_CA becomes
        // plain fr.
        mlocale = new Locale(strlangcode);

        Locale.setDefault(mlocale);

        Configuration config = new Configuration();
        config.locale = mlocale;

        // Applied before setContentView so the layout and its strings are resolved with this
        // configuration.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        // Also runs before inflation, so the forced density sets the pixel sizes of the views that
        // setContentView creates.
        this.setDisplayScale(getResources().getConfiguration());

        setContentView(R.layout.activity_warning_main);

        robo_bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        robo_regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        TextView tv_warnintitle      = (TextView)findViewById(R.id.tv_warningtitle);
        TextView tv_warningMsg     = (TextView)findViewById(R.id.tv_warningMsg);
        TextView tv_warningAgree     = (TextView)findViewById(R.id.tv_agree);

        tv_warnintitle.setTypeface(robo_bold);
        tv_warningMsg.setTypeface(robo_regular);
        tv_warningAgree.setTypeface(robo_bold);

        btn_agree = (ImageView)findViewById(R.id.iv_wpageAgree);

        Log.d(TAG,"btn_agree set!!");

        btn_agree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG,"btn_agree onClick!!");
                // Calling finish after starting SplashScreen removes this screen from the back
                // stack, so Back does not return to the warning.
                Intent intent = new Intent(WarningMain.this, SplashScreen.class);
                startActivity(intent);
                finish();
            }
        });

        startService(new Intent(this, ForcedTerminationService.class));

    }

    public void adjustDisplayScale(Configuration configuration) {
        if ( configuration != null) {
            Log.d("TAG", "adjustDisplayScale: " + configuration.densityDpi);
            // Buckets the reported dpi: 485 and up becomes 500, 300 to 484 becomes 400, 100 to 299
            // becomes 200, and anything below 100 is left unchanged; e.g. 420 becomes 400.
            if (configuration.densityDpi >= 485) {
                int sDpi = 500;
                configuration.densityDpi = sDpi;
            } else if (configuration.densityDpi >= 300) {
                int sDpi = 400;
                configuration.densityDpi = sDpi;
            } else if (configuration.densityDpi >= 100) {
                int sDpi = 200;
                configuration.densityDpi = sDpi;
            }
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            // scaledDensity becomes the bucketed dpi times the density, e.g. 400 dpi with density
            // 2.5 gives 1000.
            metrics.scaledDensity = configuration.densityDpi*metrics.density;
            getResources().updateConfiguration(configuration, metrics);
        }

    }

    /**
     * Forces density 2 when the screen is exactly 2048 pixels wide and 2.25 otherwise, resets font
     * scale to 1, and logs the metrics before and after.
     */
    public void setDisplayScale(Configuration configuration) {
        float fontScale;
        float density;
        float densityDpi;
        float scaledDensity;
        int width;
        int height;

        fontScale = getResources().getConfiguration().fontScale;
        density = getResources().getDisplayMetrics().density;
        densityDpi = getResources().getDisplayMetrics().densityDpi;
        scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        Log.d(TAG,"setting scale font size: "+fontScale);
        Log.d(TAG,"setting scale density: "+density);
        Log.d(TAG,"setting scale densityDpi: "+densityDpi);
        Log.d(TAG,"setting scale scaledDensity: "+scaledDensity);
        Log.d(TAG,"setting scale width: "+width+" / height: "+height);

        //*** Cell 판별은 widthPixels 값으로 함
        //*** width 값에 따라 density 값 설정
        Configuration mConfiguration = new Configuration();
        mConfiguration = getResources().getConfiguration();
        mConfiguration.fontScale = (float) 1;

        DisplayMetrics mMetrics = new DisplayMetrics();
        mMetrics = getResources().getDisplayMetrics();

        float mDensity = 0;
        // densityDpi is density times 160, so 2048-wide screens get 320 and all others get 360.
        if(width == 2048){
            mDensity = 2;
            mMetrics.density = mDensity;
            mMetrics.densityDpi = (int) (mDensity*160);
            mMetrics.scaledDensity = mDensity;
        }else{
            mDensity = 2.25f;
            mMetrics.density = mDensity;
            mMetrics.densityDpi = (int) (mDensity*160);
            mMetrics.scaledDensity = mDensity;
        }

        // The configuration is written back only when the user font scale was not already 1.
        if(fontScale != (float)1)
        {
            getResources().getConfiguration().setTo(mConfiguration);
        }

        // Metrics are overwritten only when scaledDensity differs from the target; e.g. a
        // 1080-wide screen with scaledDensity 2.625 gets 2.25, 360 and 2.25.
        if(width == 2048){
            if(scaledDensity != (float)2.0){
                getResources().getDisplayMetrics().setTo(mMetrics);
            }
        }else{
            if(scaledDensity != (float)2.25){
                getResources().getDisplayMetrics().setTo(mMetrics);
            }
        }
        // Re-reads the values so the second log block shows what actually took effect.
        fontScale = getResources().getConfiguration().fontScale;
        density = getResources().getDisplayMetrics().density;
        densityDpi = getResources().getDisplayMetrics().densityDpi;
        scaledDensity = getResources().getDisplayMetrics().scaledDensity;

        Log.d(TAG,"setting scale font size#: "+fontScale);
        Log.d(TAG,"setting scale density#: "+density);
        Log.d(TAG,"setting scale densityDpi#: "+densityDpi);
        Log.d(TAG,"setting scale scaledDensity#: "+scaledDensity);

    }




}
