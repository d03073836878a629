/*
 * Validates and displays the values of an Android settings screen. Each preference gets one shared
 * change listener, and that listener is also called directly by refresh and applyChange. The
 * listener first screens out values that start with a dot. It then sends the key through validate,
 * which picks a rule per key; many rules read sibling values from SharedPreferences or enable and
 * disable controls held statically by SettingsActivity. A rule returns null to reject (after a
 * toast), the value itself to accept, or a coerced string that the listener writes back into
 * EditTextPreference text.
 */
package soltetec.viavi.com.eagleeye.common.Setting;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

import soltetec.viavi.com.eagleeye.R;

/**
 * Binds a {@link Preference}'s summary line to its current global value, and validates the value
 * (and, for some keys, keeps related screen controls in sync) when the user edits it.
 * <p>
 * The rules can also be applied on demand through {@link #applyChange(Preference, Object)}. They
 * read sibling preferences straight from {@code SharedPreferences} and react to widgets held by
 * {@code SettingsActivity}.
 */
public final class SettingsPreferenceBinder {

  private static final String TAG = "eagleeye.common.Setting.SettingsPreferenceBinder";

  private SettingsPreferenceBinder() {
    //this class is just static methods...
  }

  /** Register the value-changed rule and write the current value into the preference summary */
  public static void bind(Preference preference) {
    // The listener must be attached before refresh so that the first summary comes from the same
    // rules as later edits.
    preference.setOnPreferenceChangeListener(SUMMARY_LISTENER);
    refresh(preference);
  }

  /** Read the preference's current value from {@code SharedPreferences} and refresh its summary */
  public static void refresh(Preference preference) {
    // Two-state preferences are read as booleans with a default of false. Their value reaches the
    // rules as "true" or "false", which the limitline enable cases test against.
    if (preference instanceof SwitchPreference || preference instanceof CheckBoxPreference) {
      boolean currentState = PreferenceManager.getDefaultSharedPreferences(preference.getContext())
              .getBoolean(preference.getKey(), false);
      SUMMARY_LISTENER.onPreferenceChange(preference, currentState);
    } else {
      // A missing key comes back as an empty string and still runs through the rules, so keys with
      // a rule that rejects empty input (such as powerlimit) will show a toast during refresh.
      String currentValue = PreferenceManager.getDefaultSharedPreferences(preference.getContext())
              .getString(preference.getKey(), "");
      SUMMARY_LISTENER.onPreferenceChange(preference, currentValue);
    }

  }

  /**
   * Apply a value the user has chosen in a widget.
   *
   * @return {@code true} if the value was accepted as given, and is now the preference's value
   */
  public static boolean applyChange(Preference preference, Object newValue) {
    // Returns false both for a rejected value and for one that was stored in a coerced form
    // instead of as given.
    return SUMMARY_LISTENER.onPreferenceChange(preference, newValue);
  }




  /**
   * Apply the per-key rules.
   *
   * @return the value itself if the change can go ahead, a different value if it is still good but
   * should be saved coerced, or {@code null} if it must be rejected outright (after pointing the
   * user at whatever is wrong with it)
   */
  private static String validate(Preference preference, String key, String newValue) {
    // Keys with no case fall through to default and are accepted unchanged. Paired keys (gate
    // delay and length, RBW and VBW, uplink and downlink) check the new value against the
    // sibling's stored value, or against the fallback passed here when the sibling is unset.
    switch (key) {
      case "measuremode":
        // While a measurement is playing, the mode control is disabled whatever value comes in.
        if (SettingsActivity.isPlaying) {
          SettingsActivity.pMeasuremode.setEnabled(false);
        }

        // Mode "0" disables the measurement bandwidth control; any other mode enables it.
        SettingsActivity.pMeasurebw.setEnabled(!newValue.trim().equals("0"));
        return newValue;

      case "limitline_peak_value":
      case "limitline_chp_value":
      case "limitline_rssi_value":
        return validateLimitValue(preference, newValue);
      case "limitline_peak_enable":
        // The value of a limit is editable only while its enable switch is on.
        SettingsActivity.pLimit_peak_v.setEnabled(newValue.trim().equals("true"));
        return newValue;
      case "limitline_rssi_enable":
        SettingsActivity.pLimit_rssi_v.setEnabled(newValue.trim().equals("true"));
        return newValue;
      case "limitline_chp_enable":
        SettingsActivity.pLimit_chp_v.setEnabled(newValue.trim().equals("true"));
        return newValue;
      case "powerlimit":
        return requireNotEmpty(preference, newValue);

      case "tdd_lte_span":
      case "tdd_wimax_span":
        return validateSpan(preference, newValue);
      case "tdd_lte_gate_delay":
        return validateGateDelay(preference, newValue, "tdd_lte_gate_length", "1.3");
      case "tdd_wimax_gate_delay":
        return validateGateDelay(preference, newValue, "tdd_wimax_gate_length", "1.3");
      case "tdd_5gnr_gate_delay":
        return validateGateDelay(preference, newValue, "tdd_5gnr_gate_length", "1.2");
      case "tdd_lte_gate_length":
        return validateGateLength(preference, newValue, "tdd_lte_gate_delay", "1.3");
      case "tdd_wimax_gate_length":
        return validateGateLength(preference, newValue, "tdd_wimax_gate_delay", "1.3");
      case "tdd_5gnr_gate_length":
        return validateGateLength(preference, newValue, "tdd_5gnr_gate_delay", "1.8");
      case "tdd_lte_rbw":
        return validateRbw(preference, newValue, "tdd_lte_vbw", "100");
      case "tdd_wimax_rbw":
        return validateRbw(preference, newValue, "tdd_wimax_vbw", "100");
      case "tdd_5gnr_rbw":
        return validateRbw(preference, newValue, "tdd_5gnr_vbw", "3");
      case "tdd_lte_vbw":
        return validateVbw(preference, newValue, "tdd_lte_rbw", "100");
      case "tdd_wimax_vbw":
        return validateVbw(preference, newValue, "tdd_wimax_rbw", "100");
      case "tdd_5gnr_vbw":
        return validateVbw(preference, newValue, "tdd_5gnr_rbw", "100");

      case "traceRefreshTime":
        return validateTraceRefreshTime(preference, newValue);
      case "masureBW":
        return validateMeasureBw(preference, newValue);
      case "tdd_period":
        return validateGatedSweepPeriod(preference, newValue);
      case "tdd_zero_span_time":
        return validateGatedSweepZeroSpanTime(preference, newValue);
      case "tdd_delay":
        return validateGatedSweepDelay1st(preference, newValue);
      case "tdd_delay2nd":
        return validateGatedSweepDelay2nd(preference, newValue);
      case "tdd_length":
        return validateGatedSweepLength(preference, newValue);

      case "tags_5gnr_startsymbolno":
        return validateTagsSymbol(preference, newValue, "tags_5gnr_symbolwidth", false);
      case "tags_5gnr_symbolwidth":
        return validateTagsSymbol(preference, newValue, "tags_5gnr_startsymbolno", true);
      case "tags_5gnr_slotno":
        return validateTagsSlot(preference, newValue, 19, null);
      case "tags_5gnr_uplinkslot":
        return validateTagsSlot(preference, newValue, 18, "tags_5gnr_downlinkslot");
      case "tags_5gnr_downlinkslot":
        return validateTagsSlot(preference, newValue, 18, "tags_5gnr_uplinkslot");
      case "tags_5gnr_uplinksymbol":
        return validateTagsSlot(preference, newValue, 12, "tags_5gnr_downlinksymbol");
      case "tags_5gnr_downlinksymbol":
        return validateTagsSlot(preference, newValue, 12, "tags_5gnr_uplinksymbol");

      default:
        return newValue;
    }

  }


  /**
   * The measurement bandwidth has to be parseable and within the device's range.
   *
   * @return the value that should be persisted, or {@code null} if it is rejected (a toast has
   * already pointed the user at whatever is wrong with it)
   */
  private static String validateMeasureBw(Preference preference, String newValue) {
    if (SettingsActivity.isPlaying) {
      // The bandwidth control is disabled during playback, even when the value is then rejected.
      SettingsActivity.pMeasurebw.setEnabled(false);
    }

    String trimmed = newValue.trim();
    if (trimmed.isEmpty() || trimmed.equals(".")) {
      return reject(preference, R.string.settings_value_err, newValue);
    }

    float aFloat;
    String bwStr;
    try {
      aFloat = Float.valueOf(newValue);
      // Locale.US keeps a dot as the decimal separator, and %.1f rounds to one decimal. For
      // example, "2.26" becomes "2.3" and "100" becomes "100.0". The result almost never equals
      // the typed text, so the listener usually stores it in coerced form.
      bwStr = String.format(Locale.US, "%.1f", aFloat);
      Log.d(TAG, "measurement bandwidth = " + bwStr);
      // The default is set before the range check, so it changes even for a value that is then
      // rejected for being out of range.
      SettingsActivity.pMeasurebw.setDefaultValue(bwStr);
    } catch (Exception ex) {
      return reject(preference, R.string.settings_value_err, newValue);
    }

    aFloat = Float.valueOf(trimmed);

    // CA4G devices allow up to 8000; every other target type allows up to 5999.991. The lower
    // bound of 0.001 is the same for both.
    float limit = SettingsActivity.mTargetType.equals("CA4G") ? 8000.0F : 5999.991F;
    if (aFloat < 1.0E-3D || aFloat > limit) {
      return reject(preference, R.string.specCtrl_toast_err_bw, aFloat);
    }

    // The length limit applies to the trimmed text after the range check. For example,
    // "1.0000000001" passes the range check but is rejected here.
    if (trimmed.length() > 11) {
      return reject(preference, R.string.settings_value_err, trimmed);
    }

    // The one-decimal string is returned instead of the typed text.
    return bwStr;
  }

  private static String validateTraceRefreshTime(Preference preference, String newValue) {
    String trimmed = requireNotEmpty(preference, newValue);
    if (trimmed == null) {
      return null;
    }

    Float aFloat = parseFloat(preference, trimmed);
    if (aFloat == null) {
      return null;
    }
    if (aFloat > 1000.0F) {
      // The toast text depends on the target type, while the 1000 limit is the same for both.
      int messageId = SettingsActivity.mTargetType.equals("CA4G")
              ? R.string.specCtrl_toast_err_interval
              : R.string.specCtrl_toast_err_interval_ca5g;
      return reject(preference, messageId, newValue);
    }

    return newValue;
  }

  private static String validateLimitValue(Preference preference, String newValue) {
    Float aFloat = parseFloat(preference, newValue);
    if (aFloat == null) {
      return null;
    }

    // Both bounds are inclusive, so -200 and 200 are accepted.
    if (aFloat > 200.0F || aFloat < -200.0F) {
      return reject(preference, R.string.specCtrl_toast_err_limit, aFloat);
    }

    return newValue;
  }

  private static String validateSpan(Preference preference, String newValue) {
    Float aFloat = parseFloat(preference, newValue);
    if (aFloat == null) {
      return null;
    }

    // The accepted range is 1 to 100 inclusive. Values with more than six decimals are cut down by
    // calStr, so "12.12345678" is stored as "12.123456".
    if (aFloat > 100.0F || aFloat < 1.0F) {
      return reject(preference, R.string.tdd_settings_span_err, aFloat);
    }

    String valStr = calStr(newValue, 6);
    Log.d(TAG, "span = " + aFloat + ", stored as " + valStr);
    return valStr;
  }

  private static String validateGateDelay(Preference preference, String newValue, String gateLengthKey, String defaultGateLength) {
    Float aFloat = parseFloat(preference, newValue);
    if (aFloat == null) {
      return null;
    }

    // The delay must lie in [0, 10). It is then checked again together with the stored gate
    // length.
    if (aFloat < 0.0F || aFloat >= 10.0F) {
      return reject(preference, R.string.tdd_settings_GD_err, aFloat);
    }

    String valStr = calStr(newValue, 2);
    Log.d(TAG, "gate delay = " + aFloat + ", stored as " + valStr);

    SharedPreferences prefs = preference.getSharedPreferences();
    // A stored value that is not a number makes parseFloat throw here, because nothing catches it.
    // The same holds for every sibling read in the later rules.
    float gateLength = Float.parseFloat(prefs.getString(gateLengthKey, defaultGateLength));
    // The sum uses the untruncated input. With the default length of 1.3, a delay of 8 (sum 9.3)
    // passes, while a delay of 9 (sum 10.3) is rejected.
    if (aFloat + gateLength >= 10.0F) {
      return reject(preference, R.string.tdd_settings_GL_err2, aFloat + gateLength);
    }

    return valStr;
  }

  private static String validateGateLength(Preference preference, String newValue, String gateDelayKey, String defaultGateDelay) {
    Float aFloat = parseFloat(preference, newValue);
    if (aFloat == null) {
      return null;
    }

    if (aFloat < 0.0F || aFloat >= 10.0F) {
      return reject(preference, R.string.tdd_settings_GL_err, aFloat);
    }

    String valStr = calStr(newValue, 2);
    Log.d(TAG, "gate length = " + aFloat + ", stored as " + valStr);

    SharedPreferences prefs = preference.getSharedPreferences();
    float gateDelay = Float.parseFloat(prefs.getString(gateDelayKey, defaultGateDelay));
    // This mirrors the gate delay rule with the roles swapped: the delay is read from the stored
    // sibling, or from its fallback, and the sum must stay under 10.
    if (aFloat + gateDelay >= 10.0F) {
      return reject(preference, R.string.tdd_settings_GL_err2, aFloat + gateDelay);
    }

    return valStr;
  }

  private static String validateRbw(Preference preference, String newValue, String vbwKey, String defaultVbw) {
    Float aFloat = parseFloat(preference, newValue);
    if (aFloat == null) {
      return null;
    }

    SharedPreferences prefs = preference.getSharedPreferences();
    float vbw = Float.parseFloat(prefs.getString(vbwKey, defaultVbw));

    // RBW may not fall below the stored VBW. For example, with VBW at its fallback of 100, an RBW
    // of 30 is rejected.
    if (aFloat < vbw) {
      return reject(preference, R.string.settings_value_tdd_err, aFloat);
    }

    return newValue;
  }

  private static String validateVbw(Preference preference, String newValue, String rbwKey, String defaultRbw) {
    Float aFloat = parseFloat(preference, newValue);
    if (aFloat == null) {
      return null;
    }

    SharedPreferences prefs = preference.getSharedPreferences();
    float rbw = Float.parseFloat(prefs.getString(rbwKey, defaultRbw));

    // VBW may not exceed the stored RBW, which is the counterpart of the RBW rule above.
    if (aFloat > rbw) {
      return reject(preference, R.string.settings_value_tdd_err, aFloat);
    }

    return newValue;
  }

  private static String validateGatedSweepPeriod(Preference preference, String newValue) {
    Float aFloat = parseFloat(preference, newValue);
    if (aFloat == null) {
      return null;
    }

    // The period is accepted from 0.1 to 200000 inclusive. The bounds are passed on so the toast
    // can show the range.
    if ((double) aFloat < 0.1D || aFloat > 2.0E+5F) {
      return reject(preference, R.string.specCtrl_toast_err_range_check_decimal, aFloat, 0.1D, 2.0E+5D);
    }
    return newValue;
  }

  private static String validateGatedSweepZeroSpanTime(Preference preference, String newValue) {
    Float aFloat = parseFloat(preference, newValue);
    if (aFloat == null) {
      return null;
    }

    // The zero span time is accepted from 0.001 to 1000000 inclusive.
    if ((double) aFloat < 1.0E-3D || (double) aFloat > 1.0E+6D) {
      return reject(preference, R.string.tdd_settings_ca5g_ZST_err, aFloat);
    }
    return newValue;
  }

  private static String validateGatedSweepDelay1st(Preference preference, String newValue) {
    Float aFloat = parseFloat(preference, newValue);
    if (aFloat == null) {
      return null;
    }

    SharedPreferences prefs = preference.getSharedPreferences();
    // With every sibling at its fallback (time 10, length 0.7, dual gate on, second delay 1.0),
    // the limit is 10 - 0.7 - (0.7 + 1.0) = 7.6.
    float zeroSpanTime = Float.parseFloat(prefs.getString("tdd_zero_span_time", "10"));
    float length = Float.parseFloat(prefs.getString("tdd_length", "0.7"));
    float maxDelay = zeroSpanTime - length;
    boolean is2Gate = prefs.getBoolean("tdd_dualgate", true);
    if (is2Gate) {
      maxDelay -= length + Float.parseFloat(prefs.getString("tdd_delay2nd", "1.0"));
    }
    // If the other settings leave no room, the limit is clamped to 0, so only a delay of 0 passes.
    if (maxDelay < 0.0F) {
      maxDelay = 0.0F;
    }

    if ((double) aFloat < 0.0D || (double) aFloat > maxDelay) {
      return reject(preference, R.string.specCtrl_toast_err_range_check_decimal, aFloat, 0.0D, (double) maxDelay);
    }
    return newValue;
  }

  private static String validateGatedSweepDelay2nd(Preference preference, String newValue) {
    Float aFloat = parseFloat(preference, newValue);
    if (aFloat == null) {
      return null;
    }

    SharedPreferences prefs = preference.getSharedPreferences();
    float zeroSpanTime = Float.parseFloat(prefs.getString("tdd_zero_span_time", "10"));
    // The length is always counted twice here, even when dual gate is off. With the fallbacks, the
    // limit is 10 - 1.4 - 1.3 = 7.3.
    float length = Float.parseFloat(prefs.getString("tdd_length", "0.7")) * 2.0F;
    float delay1 = Float.parseFloat(prefs.getString("tdd_delay", "1.3"));
    float maxDelay = zeroSpanTime - length - delay1;
    if (maxDelay < 0.0F) {
      maxDelay = 0.0F;
    }

    if ((double) aFloat < 0.0D || (double) aFloat > maxDelay) {
      return reject(preference, R.string.specCtrl_toast_err_range_check_decimal, aFloat, 0.0D, (double) maxDelay);
    }
    return newValue;
  }

  private static String validateGatedSweepLength(Preference preference, String newValue) {
    Float aFloat = parseFloat(preference, newValue);
    if (aFloat == null) {
      return null;
    }

    SharedPreferences prefs = preference.getSharedPreferences();
    float zeroSpanTime = Float.parseFloat(prefs.getString("tdd_zero_span_time", "10"));
    float delay1 = Float.parseFloat(prefs.getString("tdd_delay", "1.3"));
    // This uses integer steps: the time in thousandths is divided by 500 with the remainder
    // dropped, then multiplied by 4 and scaled back. A time of 10 gives 10000 / 500 = 20, then 20
    // * 4 = 80, so the minimum is 0.08. A time of 1 gives 0.008, and any time under 0.5 gives 0.
    float minLength = (float) (Math.round(1000.0D * zeroSpanTime) / 500L * 4L) / 1000.0F;
    float maxLength = zeroSpanTime - delay1;
    boolean is2Gate = prefs.getBoolean("tdd_dualgate", true);
    // With dual gate on, the remaining time is split between two gates after the second delay is
    // removed. With the fallbacks, that is (10 - 1.3 - 1.0) / 2 = 3.85.
    if (is2Gate) {
      maxLength -= Float.parseFloat(prefs.getString("tdd_delay2nd", "1.0"));
      maxLength /= 2.0F;
    }
    // The maximum is never below the minimum. When the time is too short, only the exact minimum
    // is accepted.
    if (maxLength < minLength) {
      maxLength = minLength;
    }

    if (aFloat < minLength || aFloat > maxLength) {
      return reject(preference, R.string.specCtrl_toast_err_range_check_decimal, aFloat, (double) minLength, (double) maxLength);
    }
    return newValue;
  }

  private static String validateTagsSlot(Preference preference, String newValue, int limit, String otherSlotKey) {
    Integer anInt;
    try {
      // Only whole numbers are accepted here; for example, "3.5" fails to parse and is rejected.
      anInt = Integer.valueOf(newValue.trim());
    } catch (Exception e) {
      return reject(preference, R.string.settings_value_err, newValue);
    }

    if (anInt > limit || anInt < 0) {
      return reject(preference, R.string.tdd_settings_GL_err, anInt);
    }

    // An integer string has no dot, so calStr returns it unchanged.
    String valStr = calStr(newValue, 2);
    Log.d(TAG, "slot/symbol = " + anInt + ", stored as " + valStr);

    if (otherSlotKey != null) {
      SharedPreferences prefs = preference.getSharedPreferences();
      int otherSlot = Integer.parseInt(prefs.getString(otherSlotKey, "10"));
      // This rejects the new value whenever the paired key already holds the limit, whatever the
      // new value is. For example, with the downlink slot stored as 18, every uplink slot value is
      // refused. A paired value that is unset is read as 10.
      if (otherSlot == limit) {
        return reject(preference, R.string.tdd_settings_GL_err2, anInt);
      }
    }

    return valStr;
  }

  private static String validateTagsSymbol(Preference preference, String newValue, String otherSymbolKey, boolean symbolWidthIsBeingChanged) {
    Float aFloat = parseFloat(preference, newValue);
    if (aFloat == null) {
      return null;
    }

    SharedPreferences prefs = preference.getSharedPreferences();
    float otherSymbol = Float.parseFloat(prefs.getString(otherSymbolKey, "10"));
    // The new value takes the width role or the start role, depending on which key is being
    // changed. The other role is filled from the stored sibling, or 10 when it is unset.
    float symbolWidth = symbolWidthIsBeingChanged ? aFloat : otherSymbol;
    float startSymbol = symbolWidthIsBeingChanged ? otherSymbol : aFloat;
    // A full width of 14 is checked as if the start were 0, so it passes whatever start symbol is
    // stored.
    if (symbolWidth == 14.0F) {
      startSymbol = 0.0F;
    }

    // Start plus width must stay within 14 symbols. For example, start 10 with width 5 makes 15
    // and is rejected, while start 10 with width 4 is accepted.
    if (startSymbol + symbolWidth > 14.0F) {
      return reject(preference, R.string.tdd_settings_GL_err, aFloat);
    }

    // Only the value being changed is checked for a negative number; the stored sibling is not.
    if (symbolWidthIsBeingChanged ? symbolWidth < 0.0F : startSymbol < 0.0F) {
      return reject(preference, R.string.tdd_settings_GL_err, aFloat);
    }

    String valStr = calStr(newValue, 2);
    Log.d(TAG, "start symbol " + startSymbol + ", width " + symbolWidth + ", stored as " + valStr);
    return valStr;
  }

  /** Truncate (not round) the value to the given number of decimals, if it has more */
  public static String calStr(String valStr, int decimalPlace) {

    // Only 2 and 6 get a scale factor here.
    double times = 0.0D;
    if (decimalPlace == 6) {
      times = 1000000.0D;
    } else if (decimalPlace == 2) {
      times = 100.0D;
    }
    String result = valStr;
    int dotPos = valStr.indexOf(".");
    if (dotPos != -1) {
      String dec = valStr.substring(dotPos + 1);
      int decimalLen = dec.length();
      if (decimalLen > decimalPlace) {
        // Math.floor moves negative values away from zero, so "-1.239" at two decimals becomes
        // -1.24 instead of -1.23. For positive input it truncates: "1.23456789" at six decimals
        // gives 1.234567.
        double truncated = Math.floor(Double.parseDouble(valStr) * times) / times;
        result = String.valueOf(truncated);
      }
    }

    // A value cut down to zero is written as "0". For example, "0.001" at two decimals gives 0.0
    // and then "0".
    if (result.equals("0.0")) {
      result = "0";
    }

    if (!result.equals(valStr)) {
      Log.d(TAG, "truncated " + valStr + " to " + decimalPlace + " decimals, giving " + result);
    }
    return result;
  }

  private static void applySummary(Preference preference, String newValue) {
    if (preference instanceof ListPreference) {
      ListPreference listPreference = (ListPreference) preference;
      int index = listPreference.findIndexOfValue(newValue);
      // A list value that has no matching entry gives a null summary, not the raw value.
      CharSequence entry = index >= 0 ? listPreference.getEntries()[index] : null;
      preference.setSummary(entry);
    } else {
      preference.setSummary(newValue);
    }
  }

  private static String requireNotEmpty(Preference preference, String newValue) {
    // The check uses the trimmed text, but the untrimmed text is what gets passed on.
    if (newValue.trim().isEmpty()) {
      return reject(preference, R.string.settings_value_err, "(empty)");
    }
    return newValue;
  }

  /** Parse the value, rejecting it (and pointing the user at what is wrong with it) if it isn't a number */
  private static Float parseFloat(Preference preference, String newValue) {
    try {
      return Float.valueOf(newValue.trim());
    } catch (Exception e) {
      reject(preference, R.string.settings_value_err, newValue);
      // Returning null lets callers stop at once; the toast has already been shown by reject.
      return null;
    }
  }

  private static void toast(Preference preference, int messageId) {
    Toast.makeText(preference.getContext(), messageId, Toast.LENGTH_LONG).show();
  }

  private static String reject(Preference preference, int messageId, Object value) {
    Log.d(TAG, preference.getKey() + " rejected value " + value);
    toast(preference, messageId);
    return null;
  }

  private static String reject(Preference preference, int messageId, Object value, double min, double max) {
    Log.d(TAG, preference.getKey() + " rejected value " + value + ", valid range " + min + " to " + max);
    // The message resource is formatted with the bounds, so it must take two numeric arguments.
    Toast.makeText(preference.getContext(), preference.getContext().getString(messageId, min, max), Toast.LENGTH_LONG).show();
    return null;
  }


  /**
   * Static initialisation runs before any of the static methods can be called, so bind and refresh
   * always find this listener.
   */
  private static final Preference.OnPreferenceChangeListener SUMMARY_LISTENER = new Preference.OnPreferenceChangeListener() {

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
      String key = preference.getKey();
      String newValue = value.toString();
      Log.d(TAG, key + " changed to " + newValue);

      try {
        // A value that starts with a dot is refused for every key. For example, ".5" must be typed
        // as "0.5". An empty value makes charAt throw, and the catch below lets it go on to the
        // per-key rules.
        if (newValue.trim().charAt(0) == '.') {
          reject(preference, R.string.settings_value_err, newValue);
          return false;
        }
      } catch (Exception ex) {
        Log.d(TAG, "Could not inspect the first character of " + key, ex);
      }

      String validated = validate(preference, key, newValue);
      if (validated == null) {
        return false;
      }

      // The summary shows the validated form, so a coerced value is what the user sees even before
      // it is stored.
      applySummary(preference, validated);
      // A coerced entry is stored in its coerced form instead of the typed text; a refresh of the
      // stored value leaves it as it is.
      if (!validated.equals(newValue) && preference instanceof EditTextPreference
              && !newValue.equals(((EditTextPreference) preference).getText())) {
        ((EditTextPreference) preference).setText(validated);
        // Returning false stops the framework from saving the raw text over the coerced text just
        // set. For preference types other than EditTextPreference, a coerced result changes only
        // the summary, and the true below lets the raw value be stored.
        return false;
      }
      return true;
    }
  };
}
