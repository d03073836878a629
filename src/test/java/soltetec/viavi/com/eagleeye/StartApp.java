package soltetec.viavi.com.eagleeye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;

/**
 * Starts the app from the manifest's launcher as a user would, under Robolectric (the host).
 * Prints the visible text of each screen it reaches and saves a PNG of it in target/screens/.
 * The user's taps and typing come from -Dsteps: comma-separated "click:viewId" and "type:viewId=text";
 * when a step starts another screen, the host opens it and the following steps act there.
 * Run: mvn test -Dtest=StartApp -Dsteps=click:iv_wpageAgree,click:intro_btn_skip [-Dprefs=key=value;...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private int shot;

    @Test
    public void run() throws Exception {
        // the host's part: no display frames (the blinking start button would animate for ever) and,
        // as Play services would, a factory for the map markers' icons
        ShadowChoreographer.setPaused(true);
        BitmapDescriptorFactory.zza((zzi) Proxy.newProxyInstance(zzi.class.getClassLoader(), new Class<?>[]{zzi.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? null : ObjectWrapper.wrap(args == null ? "" : args[0])));
        // settings the user has made, e.g. -Dprefs=maps_api_base=http://127.0.0.1:8089;osm_tile_url=http://127.0.0.1:8088/
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (String kv : System.getProperty("prefs", "").split(";")) {
            if (kv.contains("=")) prefs.putString(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        }
        prefs.commit();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity current = open(launch);
        String steps = System.getProperty("steps", "click:iv_wpageAgree,click:intro_btn_skip");
        for (String step : steps.split(",")) {
            if (step.isEmpty()) continue;
            String[] kv = step.split(":", 2);
            String[] target = kv[1].split("=", 2);
            View v = current.findViewById(current.getResources().getIdentifier(target[0], "id", current.getPackageName()));
            System.out.println("> " + step);
            if (kv[0].equals("type")) ((EditText) v).setText(target[1]);
            else v.performClick();
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) dump(current);
            // a screen that forwards at once (the splash) is followed to the one it starts
            while (next != null && next.getComponent() != null) {
                current = open(next);
                next = current.isFinishing() ? shadowOf(current).getNextStartedActivity() : null;
            }
        }
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        if (!a.isFinishing()) dump(a);
        return a;
    }

    private void dump(Activity a) throws Exception {
        System.out.println("=== " + a.getClass().getName());
        View root = a.getWindow().getDecorView();
        print(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bmp = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d_%s.png", ++shot, a.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved " + png + ")");
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
