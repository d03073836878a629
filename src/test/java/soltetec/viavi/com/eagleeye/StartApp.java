/*
 * Plays a scripted user session under Robolectric. run puts pushed files, the locale, permissions
 * and preferences in place, opens the launch screen, then plays each -Dsteps step, following any
 * screen started and any screen finished. open, pass and dump share the shown controller and the
 * below stack, which together model the back stack. pass moves both the main looper and the clock
 * forward and redraws the screen in front. dump prints the screen's visible texts and writes a
 * numbered PNG. Each step is parsed as kind:target=value and acts on whichever screen is in front
 * after the previous step.
 */
package soltetec.viavi.com.eagleeye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import standin.FusedLocationStandIn;
import standin.GoogleMapStandIn;

import soltetec.viavi.com.eagleeye.ona800.GoTest.MapsOverlaysTest;

/**
 * Starts the app from the manifest's launcher as a user would, under Robolectric (the host).
 * Prints the visible text of each screen it reaches and saves a PNG of it in target/screens/.
 * The user's taps and typing come from -Dsteps: comma-separated "click:viewId" and "type:viewId=text";
 * when a step starts another screen, the host opens it and the following steps act there; a view the screen
 * doesn't hold is looked for in its dialog (button1 = OK). "wait:ms" lets the user's time pass, "pick:listId=n" taps
 * the n-th item of a list (a showing dialog's own list: "pick:list=n"), "back" is the back key.
 * -Dpush=local=path;... puts files on the device's storage first, as adb push does (path below the storage root,
 * e.g. Eagle/Config/sites.csv); -Dpull=path=local;... takes files off it at the end, as adb pull does.
 * Run: mvn test -Dtest=StartApp -Dsteps=click:iv_wpageAgree,click:intro_btn_skip [-Dprefs=key=value;...]
 * [-Dstart=screen class -Dextras=key=value;...] (a screen behind a licence check, started as the tests start it)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {StartApp.MockLocations.class, GoogleMapStandIn.class,
        FusedLocationStandIn.class, FusedLocationStandIn.ClientBuilder.class})
public class StartApp {

    // Counts saved screenshots and gives each PNG a two-digit prefix in order: 01_, 02_ and so on.
    private int shot;
    // Controller of the screen in front; it stays null until the first open.
    private ActivityController<? extends Activity> shown;
    // Screens covered by a newer one, with the most recent on top. When the front screen finishes,
    // it is replaced by the one popped from here.
    private final java.util.Deque<ActivityController<? extends Activity>> below = new java.util.ArrayDeque<>();

    /** the host's part: as on a device, a mock location the app publishes (the instrument's GPS) reaches the listeners */
    @Implements(LocationManager.class)
    public static class MockLocations extends ShadowLocationManager {
        @Implementation
        protected void setTestProviderLocation(String provider, Location location) {
            simulateLocation(location);
        }
    }

    @Test
    public void run() throws Exception {
        // the host's part: display frames only as the user's time passes (the blinking start button would
        // otherwise animate for ever) and,
        // as Play services would, a factory for the map markers' icons (Google's map itself: GoogleMapStandIn)
        ShadowChoreographer.setPaused(true);
        MapsOverlaysTest.initBitmapDescriptors();
        // the user has granted the app all-files access (Android 11+), and pushed files of their own
        MapsOverlaysTest.grantAllFilesAccess();
        // Example: -Dpush=/tmp/sites.csv=Eagle/Config/sites.csv copies the local file to
        // Eagle/Config/sites.csv under external storage. The split is at the first '=', so the
        // local path cannot hold one, and entries without '=' are skipped.
        for (String kv : System.getProperty("push", "").split(";")) {
            if (!kv.contains("=")) continue;
            File to = new File(Environment.getExternalStorageDirectory(), kv.substring(kv.indexOf('=') + 1));
            // Files.copy does not create missing folders, so the parent folders are made first.
            to.getParentFile().mkdirs();
            Files.copy(new File(kv.substring(0, kv.indexOf('='))).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // the device's language, e.g. -Dlocale=zh (the map screens then take positions from the LocationManager)
        if (System.getProperty("locale", "").length() > 0) RuntimeEnvironment.setQualifiers("+" + System.getProperty("locale"));
        // the user allows the permissions the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // settings the user has made, e.g. -Dprefs=maps_api_base=http://127.0.0.1:8089;osm_tile_url=http://127.0.0.1:8088/
        // (the settings screens' switches, e.g. dev_mode=true, hold true or false)
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // Keys of switches are stored with putBoolean, so dev_mode=true stores the boolean true.
        // Any other key, such as maps_api_base, is stored as a string. A switch value other than
        // "true", in any case, parses to false.
        Set<String> switches = switches();
        for (String kv : System.getProperty("prefs", "").split(";")) {
            if (!kv.contains("=")) continue;
            String key = kv.substring(0, kv.indexOf('=')), value = kv.substring(kv.indexOf('=') + 1);
            if (switches.contains(key)) prefs.putBoolean(key, Boolean.parseBoolean(value));
            else prefs.putString(key, value);
        }
        // commit writes synchronously, so the preferences are in place before the first screen
        // reads them.
        prefs.commit();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // a screen behind a licence check is started by the try itself, as the tests do: -Dstart=class -Dextras=key=value;...
        if (System.getProperty("start", "").length() > 0) {
            soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils.checkApkFolder(); // the app's folders, as the connection screen makes them
            launch = new Intent().setClassName(RuntimeEnvironment.getApplication(), System.getProperty("start"));
            // Every extra is put as a String, whatever type the started screen reads it as.
            for (String kv : System.getProperty("extras", "").split(";")) {
                if (kv.contains("=")) launch.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
            }
        }
        // open also prints and saves the first screen, or follows nothing if that screen finishes
        // at once.
        Activity current = open(launch);
        // Without -Dsteps, the two clicks from the run line in the class comment are played.
        String steps = System.getProperty("steps", "click:iv_wpageAgree,click:intro_btn_skip");
        for (String step : steps.split(",")) {
            if (step.isEmpty()) continue;
            String[] kv = step.contains(":") ? step.split(":", 2) : new String[]{step, ""};
            String[] target = kv[1].split("=", 2);
            int id = current.getResources().getIdentifier(target[0], "id", current.getPackageName());
            // Names the app doesn't define, such as button1 or list, are looked up among Android's
            // own ids.
            if (id == 0) id = current.getResources().getIdentifier(target[0], "id", "android");
            View v = current.findViewById(id);
            // a view the screen doesn't hold is looked for in the dialog it shows (e.g. button1 = its OK)
            if (v == null && ShadowDialog.getLatestDialog() != null) v = ShadowDialog.getLatestDialog().findViewById(id);
            System.out.println("> " + step);
            if (kv[0].equals("back")) {
                // as on a device, the key goes down and up in the window in front: a showing dialog's, else the screen's
                View front = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : current.getWindow().getDecorView();
                front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            else if (kv[0].equals("wait")) for (int ms = 0; ms < Integer.parseInt(kv[1]); ms += 100) pass(100);
            else if (kv[0].equals("pick")) {
                // "pick:list=n" takes the showing dialog's list, which requires an AlertDialog.
                // Any other id must name an AdapterView on the screen or dialog.
                AdapterView<?> list = target[0].equals("list") && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView() : (AdapterView<?>) v;
                int n = Integer.parseInt(target[1]);
                // Builds row n's view from the adapter and delivers the click with the adapter's
                // item id, as a touch on that row would.
                list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
            }
            else if (kv[0].equals("type")) ((EditText) v).setText(target[1]);
            else {
                // as a touch does, the tap goes to the nearest view that takes clicks
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                v.performClick();
            }
            // One frame after every step lets the app's posted work and layout run before the
            // check for a started screen.
            pass(FRAME);
            // getNextStartedActivity consumes the intent, so each started screen is seen once.
            Intent next = shadowOf(current).getNextStartedActivity();
            // while a progress dialog shows (e.g. connecting), the user waits for its answer (at most 15 s)
            for (int i = 0; next == null && i < 150 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
                    && ShadowDialog.getLatestDialog().isShowing(); i++) {
                pass(100);
                next = shadowOf(current).getNextStartedActivity();
            }
            if (ShadowToast.getLatestToast() != null) System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
            // Clearing the toast here means the next step reports only its own toasts.
            ShadowToast.reset();
            // An intent with no component was meant for another app, so it is reported and not
            // opened.
            if (next != null && next.getComponent() == null) System.out.println("(handed to another app: " + next + ")");
            // Only a screen that stays in front is dumped here, because open dumps every newly
            // opened screen itself.
            if (next == null) dump(current);
            // a screen that forwards at once (the splash) is followed to the one it starts
            while (next != null && next.getComponent() != null) {
                current = open(next);
                // A newly opened screen that is already finishing has its own started screen
                // followed too. A screen that stays open ends the chain.
                next = current.isFinishing() ? shadowOf(current).getNextStartedActivity() : null;
            }
            // a screen that ends (back) shows the one below it again
            if (current.isFinishing() && !below.isEmpty()) {
                shown.pause().stop().destroy();
                shown = below.pop().restart().resume();
                current = shown.get();
                pass(FRAME);
                dump(current);
            }
        }
        // files the user then takes off the device's storage, as adb pull does
        for (String kv : System.getProperty("pull", "").split(";")) {
            // Each entry is path=local, split at the first '=' as in push, with the path taken
            // below external storage.
            if (kv.contains("=")) Files.copy(new File(Environment.getExternalStorageDirectory(), kv.substring(0, kv.indexOf('='))).toPath(),
                    new File(kv.substring(kv.indexOf('=') + 1)).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * A display frame's time: after each step, as on a device, a frame lays the screen out and attaches its views
     * (a pager fills its pages then) and lets the messages queued behind it (e.g. a map's onMapReady) run.
     */
    private static final long FRAME = 20;

    /** the display the screen in front is drawn on as frames pass */
    private final Canvas display = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));

    /**
     * lets ms of the user's time pass: the app's threads run, and its clock and frames go on alike; as a frame does, it
     * draws the screen in front at the frame's time (the window's drawing time, which view animations such as a panel's
     * slide or fade run on, as on a device), which moves what slides as it is drawn (a drawer closing) on to where its
     * time has come
     */
    private void pass(long ms) throws InterruptedException {
        // The real sleep gives the app's background threads the same wall time that the looper's
        // virtual clock is moved on by.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // Nothing is drawn before the first screen exists.
        if (shown == null) return;
        View decor = shown.get().getWindow().getDecorView();
        // Stamps the frame time onto the decor's attach info, which view animations read while
        // drawing.
        ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        decor.draw(display);
    }

    private Activity open(Intent intent) throws Exception {
        // Only intents naming a component reach here, because run checks getComponent first.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // as on a device, the screen in front is paused before the next one starts, and stopped once it shows
        if (shown != null) shown.pause();
        ActivityController<? extends Activity> prev = shown;
        // setup takes the new screen through create, start, resume and making it visible.
        shown = Robolectric.buildActivity(cls, intent).setup();
        // A previous screen that finished while forwarding is destroyed instead of stacked, so
        // back never returns to it.
        if (prev != null && prev.get().isFinishing()) prev.stop().destroy();
        else if (prev != null) below.push(prev.stop());
        Activity a = shown.get();
        pass(FRAME);
        // A screen that forwarded and finished during setup is not dumped.
        if (!a.isFinishing()) dump(a);
        return a;
    }

    private void dump(Activity a) throws Exception {
        System.out.println("=== " + a.getClass().getName());
        View root = a.getWindow().getDecorView();
        print(root);
        System.out.print(GoogleMapStandIn.describe(root));
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("--- dialog");
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
        // 720 × 1280 px is 360 × 640 dp at xhdpi's factor of 2, which matches the @Config
        // qualifiers.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bmp = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Example: the third screenshot, taken of a screen named X, is saved as 03_X.png.
        File png = new File(dir, String.format("%02d_%s.png", ++shot, a.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved " + png + ")");
    }

    /** the keys of the settings screens' switches (SwitchPreference, CheckBoxPreference) */
    private static Set<String> switches() throws Exception {
        Set<String> keys = new HashSet<>();
        // Parses every XML resource, not only the settings screens. The regex also matches
        // package-qualified tags such as androidx.preference.SwitchPreference, but not
        // SwitchPreferenceCompat.
        for (java.lang.reflect.Field f : R.xml.class.getFields()) {
            XmlResourceParser x = RuntimeEnvironment.getApplication().getResources().getXml(f.getInt(null));
            for (int e = x.next(); e != XmlResourceParser.END_DOCUMENT; e = x.next()) {
                if (e == XmlResourceParser.START_TAG && x.getName().matches(".*(Switch|CheckBox)Preference"))
                    keys.add(x.getAttributeValue("http://schemas.android.com/apk/res/android", "key"));
            }
        }
        return keys;
    }

    private static void print(View v) {
        // A view that is not visible hides its whole subtree from the printout, as it would on
        // screen.
        if (v.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextViews too, so their labels and typed text are printed as
        // well.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
