/*
 * Exercises SettingsActivity and its preference fragments, and provides open and shown, which
 * other tests use to reach a given fragment. open builds the activity with a fixed CA5G target, no
 * headers and the fragment to show, then drains the main looper so the fragment is attached. shown
 * returns the first attached fragment. The tests cover value checks in change listeners, the
 * header list in the default mode, refusal of an unknown fragment class, and the About screen's
 * version, licence dialog and debug taps.
 */
package soltetec.viavi.com.eagleeye.common.Setting;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import soltetec.viavi.com.eagleeye.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    public static Activity open(String fragment) {
        // isPlay false and mTargetType CA5G are passed every time. EXTRA_NO_HEADERS makes the
        // activity show one fragment instead of the header list.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("isPlay", false).putExtra("mTargetType", "CA5G")
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        // With a null fragment no fragment extra is set, leaving the choice to the activity.
        if (fragment != null)
            i.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment);
        Activity a = Robolectric.buildActivity(SettingsActivity.class, i).setup().get();
        // The fragment is attached through the main looper; without idling it, shown() could find
        // no fragment.
        ShadowLooper.idleMainLooper();
        return a;
    }

    public static PreferenceFragment shown(Activity a) {
        // Relies on exactly one fragment being shown, as open arranges; get(0) throws when none is
        // attached.
        return (PreferenceFragment) a.getFragmentManager().getFragments().get(0);
    }

    @Test
    public void limitOutOfRangeIsRefusedByTheBinder() {
        PreferenceFragment f = shown(open(SettingsFragments.LimitlinesPreferenceFragment.class.getName()));
        Preference limit = f.findPreference("limitline_rssi_value");
        // The value 250 is refused, so the listener returns false and shows the limit error toast.
        // The value -60 is accepted and becomes the summary.
        assertFalse(limit.getOnPreferenceChangeListener().onPreferenceChange(limit, "250"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.specCtrl_toast_err_limit), ShadowToast.getTextOfLatestToast());
        assertTrue(limit.getOnPreferenceChangeListener().onPreferenceChange(limit, "-60"));
        assertEquals("-60", limit.getSummary());
        // mTargetType is a static field, here taken from the CA5G extra that open passes.
        assertEquals("CA5G", SettingsActivity.mTargetType);
    }

    @Test
    public void nonNumericTraceRefreshTimeIsRefused() {
        PreferenceFragment f = shown(open(SettingsFragments.TracePreferenceFragment.class.getName()));
        Preference refresh = f.findPreference("traceRefreshTime");
        assertFalse(refresh.getOnPreferenceChangeListener().onPreferenceChange(refresh, "fast"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.settings_value_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void headersListTheFragmentsAndHideAlgorithmOutsideDevMode() {
        // Built without extras, so the activity falls back to CA4G and shows its header list.
        Activity a = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
        assertEquals("CA4G", SettingsActivity.mTargetType);
        android.widget.ListAdapter headers = ((PreferenceActivity) a).getListView().getAdapter();
        // Ten headers are expected, and none of them may be the algorithm debug header.
        assertEquals(10, headers.getCount());
        for (int i = 0; i < headers.getCount(); i++)
            assertNotEquals(R.string.pref_header_Alg_Debug, ((PreferenceActivity.Header) headers.getItem(i)).titleRes);
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownFragmentIsNotAccepted() {
        // Object is not a fragment the activity accepts, so building with that name throws
        // IllegalArgumentException.
        open(Object.class.getName());
    }

    @Test
    public void aboutShowsVersionLicencesAndDebugTaps() {
        Activity a = open(AboutPreferenceFragment.class.getName());
        View v = shown(a).getView();
        assertEquals("1.7.0", ((TextView) v.findViewById(R.id.tv_about_version2)).getText().toString());
        v.findViewById(R.id.tv_about_license2).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Ten taps on the package name turn the fps debug preference on; one tap on the version
        // text turns it off again.
        for (int i = 0; i < 10; i++)
            v.findViewById(R.id.tv_about_pname).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("ona800_fps_debug", false));
        v.findViewById(R.id.tv_about_version2).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("ona800_fps_debug", true));
    }
}
