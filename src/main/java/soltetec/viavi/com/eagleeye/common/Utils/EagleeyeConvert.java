/*
 * Static helpers used for display and data cleanup. Frequencies become unit-scaled strings,
 * degree-minute-second text becomes signed decimal degrees, and bandwidth requests snap to a fixed
 * 1-3 ladder. Strings are tested, filtered or patched character by character, and bytes are
 * converted to hex or between boxed and primitive arrays. A second group shifts latitude/longitude
 * pairs: wgs2gcj applies a polynomial offset scaled by ellipsoid curvature, gcj2bd adds a polar
 * perturbation, and wgs2bd chains the two. The coordinate methods take and return latitude first.
 */
package soltetec.viavi.com.eagleeye.common.Utils;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

public final class EagleeyeConvert {
    private static final String TAG = "eagleeye.common.Utils.EagleeyeConvert";

    private EagleeyeConvert() {
    }

    /**
     * Semi-major axis and eccentricity squared used by wgs2gcj to turn its offset polynomials into
     * degree shifts.
     */
    private static final double EARTH_RADIUS = 6378245.0;
    private static final double ECCENTRICITY_SQUARED = 0.00669342162296594323;
    private static final double pi = 3.14159265358979324;
    private static final int MEGA = 1000 * 1000;
    private static final int GIGA = 1000 * 1000 * 1000;
    private static final int KILO = 1000;
    /**
     * Scale factor for the small sine and cosine perturbation terms in gcj2bd and bd2gcj.
     */
    public final static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
    /**
     * Matches every character other than a digit, minus or dot, so getOnlyDigits keeps only those.
     */
    private final static Pattern NON_NUMERIC = Pattern.compile("[^0-9-.]");
    /**
     * Matches anything that is not an ASCII letter or a space.
     */
    private final static Pattern NON_ALPHA = Pattern.compile("[^a-z A-Z]");

    /**
     * Allowed bandwidth values in a 1-3-10 pattern; entry j is chosen when the request falls below
     * BW_THRESHOLDS[j].
     */
    private static final double[] BW_STEPS = new double[]
            {1e-6, 3e-6, 1e-5, 3e-5, 1e-4, 3e-4, 1e-3, 3e-3, 1e-2, 3e-2, 1e-1, 3e-1, 1e0, 3e0};

    /**
     * Each threshold is its step plus half of that step's leading unit, e.g. 1e-6 to 1.5e-6 and
     * 3e-6 to 3.5e-6.
     */
    private static final double[] BW_THRESHOLDS = new double[]
            {1.5e-6, 3.5e-6, 1.5e-5, 3.5e-5, 1.5e-4, 3.5e-4, 1.5e-3, 3.5e-3, 1.5e-2, 3.5e-2, 1.5e-1, 3.5e-1,
                    1.5e0, 3.5e0};

    /**
     * Picks the largest unit whose divider does not exceed the value, e.g. 2400000000 takes the
     * GHz branch. Anything below 1, including negatives, prints as "0 Hz".
     */
    public static String convertToStringRepresentation(final double value, boolean decimal) {

        final int[] dividers = new int[]{GIGA, MEGA, KILO, 1};
        final String[] units = new String[]{"GHz", "MHz", "kHz", "Hz"};

        if (value < 1) return "0 " + units[3];
        for (int i = 0; i < 4; i++) {
            int divider = dividers[i];
            if (value >= divider) {
                return format(value, divider, units[i], decimal);
            }
        }
        return null;
    }

    private static String format(double value, int divider, String unit, boolean decimal) {
        final double result = value / divider;

        // Without decimals the quotient is truncated, not rounded: 1999999 Hz prints as "1 MHz".
        if (!decimal) return (int) result + " " + unit;

        DecimalFormat _decimalFormat = new DecimalFormat();

        // Fraction digits match the decimal places removed by the divider, keeping full Hz
        // precision: 9 for GHz, 6 for MHz, 3 for kHz. The Hz case keeps the formatter's default.
        if (divider == GIGA) {
            _decimalFormat.setMaximumFractionDigits(9);
            _decimalFormat.setMinimumFractionDigits(9);
        } else if (divider == MEGA) {
            _decimalFormat.setMaximumFractionDigits(6);
            _decimalFormat.setMinimumFractionDigits(6);
        } else if (divider == KILO) {
            _decimalFormat.setMaximumFractionDigits(3);
            _decimalFormat.setMinimumFractionDigits(3);
        }

        String formattedString = _decimalFormat.format(result);
        // The fraction is grouped by inserting a space after its 3rd and 6th digit, e.g.
        // 1234567890 Hz becomes 1.234567890 and then "1.234 567 890 GHz". Text with no '.' is
        // returned ungrouped.
        int pos = formattedString.indexOf('.');
        if (pos > 0) {
            String intPart = formattedString.substring(0, pos);
            StringBuilder decPart = new StringBuilder();
            formattedString = formattedString.substring(pos + 1);
            for (int i = 0; i < formattedString.length(); i++) {
                decPart.append(formattedString.charAt(i));
                if (i == 2 || i == 5) decPart.append(' ');
            }

            return intPart + "." + decPart + " " + unit;
        }

        return formattedString + " " + unit;
    }

    /**
     * Groups integer digits in threes with a space, e.g. 1234567 becomes "1 234 567".
     */
    public static String convertToStringSeperatewithSpace(final long l) {
        DecimalFormatSymbols custom = new DecimalFormatSymbols();
        custom.setGroupingSeparator(' ');
        DecimalFormat _decimalFormat2 = new DecimalFormat("###,###,###,###", custom);
        return _decimalFormat2.format(l);

    }

    /**
     * Returns the unit-scaled decimal text from convertToStringRepresentation, not comma-grouped
     * digits.
     */
    public static String converToStringComma(final long l) {
        return convertToStringRepresentation(l, true);
    }

    /**
     * Groups digits with the default locale's grouping separator.
     */
    public static String converToStringComma_debug(final long l) {
        DecimalFormat _decimalFormat2 = new DecimalFormat("###,###,###,###");
        return _decimalFormat2.format(l);

    }

    /**
     * Direction is read before the try block, so it must be non-null. Any parse failure, including
     * a null part, is logged and yields 0.0. Example: 37, 30, 36, "N" gives 37 + 30/60 + 36/3600 =
     * 37.51, and the same with "W" gives -37.51.
     */
    public static Double ConvertDMSToDegree(final String Degree, final String Minutes, final String Seconds, final String Direction) {
        int multi = 1;
        if (Direction.contains("S") || Direction.contains("W")) multi = -1;

        double resultDMS = 0.0;
        try {
            double degress = 0, minutes = 0, seconds = 0;
            String sDegree = Degree;
            if (Objects.equals(sDegree, "0.00")) sDegree = "0";
            degress = Double.parseDouble(sDegree);

            String sMinutes = Minutes;
            if (Objects.equals(sMinutes, "0.00")) sMinutes = "0";
            minutes = Double.parseDouble(sMinutes);

            String sSeconds = Seconds;
            if (Objects.equals(sSeconds, "0.00")) sSeconds = "0";
            seconds = Double.parseDouble(sSeconds);

            resultDMS = degress + (minutes / 60) + (seconds / 3600);
            resultDMS = resultDMS * multi;
        } catch (Exception e) {
            Log.e(TAG, "Could not parse DMS " + Degree + "/" + Minutes + "/" + Seconds + ": " + e);
        }

        return resultDMS;
    }

    /**
     * Same arithmetic as ConvertDMSToDegree, but a part equal to the text "null" counts as zero
     * instead of failing the parse. So "12", "null", "null", "S" gives -12.0.
     */
    public static Double ConvertDMSToDegree_5G(final String Degree, final String Minutes, final String Seconds, final String Direction) {
        int multi = 1;
        if (Direction.contains("S") || Direction.contains("W")) multi = -1; // N, E, S, W

        Log.d(TAG, "Convert Dir = " + Direction + " , multi = " + multi);

        double resultDMS = 0.0;
        try {
            double degress = 0, minutes = 0, seconds = 0;
            String sDegree = Degree;
            if (Objects.equals(sDegree, "null")) sDegree = "0";
            degress = Double.parseDouble(sDegree);

            String sMinutes = Minutes;
            if (Objects.equals(sMinutes, "null")) sMinutes = "0";
            minutes = Double.parseDouble(sMinutes);

            String sSeconds = Seconds;
            if (Objects.equals(sSeconds, "null")) sSeconds = "0";
            seconds = Double.parseDouble(sSeconds);

            resultDMS = degress + (minutes / 60) + (seconds / 3600);
            resultDMS = resultDMS * multi;
        } catch (Exception e) {
            Log.e(TAG, "Could not parse DMS " + Degree + "/" + Minutes + "/" + Seconds + ": " + e);
        }

        return resultDMS;
    }

    /**
     * Clamps to the range first and returns the bound itself. Otherwise it snaps to the first step
     * whose threshold exceeds the request: 2e-4 passes 1.5e-4 and stops at 3.5e-4, giving 3e-4.
     * In-range requests of 3.5 or more come back unchanged.
     */
    public static double findBWStep(double desiredValue, double maxvalue, double minValue) {

        if (desiredValue < minValue) return minValue;
        if (desiredValue > maxvalue) return maxvalue;

        for (int j = 0; j < BW_THRESHOLDS.length; j++)
            if (desiredValue < BW_THRESHOLDS[j]) return BW_STEPS[j];

        return desiredValue;
    }

    /**
     * True only for text that parses as an int. "3.5", "", null and values beyond the int range
     * return false.
     */
    public static boolean isNumeric(String str) {
        try {
            Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }

    /**
     * Accepts any text Double.parseDouble takes, such as "3.5", "1e3" or "NaN".
     */
    public static boolean isNumericDouble(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }

    /**
     * E.g. "-72.5 dBm" becomes "-72.5". Minus signs and dots are kept wherever they appear, so the
     * result need not be a valid number.
     */
    public static String getOnlyDigits(String s) {
        return NON_NUMERIC.matcher(s).replaceAll("");
    }

    /**
     * E.g. "Band 41" becomes "Band ".
     */
    public static String getOnlyStrings(String s) {
        return NON_ALPHA.matcher(s).replaceAll("");
    }


    /**
     * Counts occurrences of the character; an empty string gives 0.
     */
    public static int checkJsonValue(String str, char a) {
        int result = 0;
        char c = a;
        for (int i = 0; i < str.length(); i++)
            if (str.charAt(i) == c) result++;

        return result;
    }

    /**
     * Replaces only the second occurrence of the character with '0', e.g. "a,b,c" with ',' becomes
     * "a,b0c". With fewer than two occurrences the result is an empty string, not the input.
     */
    public static String replaceJsonValue(String str, char a) {
        char c = a;
        int get_count = checkJsonValue(str, a);
        if (get_count < 2) // there's no 2nd word
            return "";

        StringBuilder str_value = new StringBuilder(str);
        int i = 0;
        int m_count = 0;
        while (i < str.length()) {
            if (str.charAt(i) == c) {
                m_count += 1;
                if (m_count == 2) {
                    str_value.setCharAt(i, '0');
                    break;
                }
            }
            i++;
        }
        return str_value.toString();
    }

    /**
     * Treats the first character as a delimiter and strips it everywhere, e.g. "x12x" becomes
     * "12". An empty string throws StringIndexOutOfBoundsException at charAt(0).
     */
    public static String replaceJsonValue2(String str) {
        // remove every occurrence of the 1st char unless it is a minus sign
        if (str.charAt(0) == '-') return str;

        String mchar = String.valueOf(str.charAt(0));
        str = str.replace(mchar, "");

        return str;
    }

    /**
     * Writes two lowercase hex digits per byte. Negative bytes print in unsigned form, so (byte)
     * -1 gives "ff".
     */
    public static String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder();
        for (byte b : a)
            sb.append(String.format(Locale.US, "%02x", b));
        return sb.toString();
    }

    public static String byteToHexString(byte b) {
        return String.format(Locale.US, "%02x", b);
    }

    /**
     * Each element is unboxed, so a null element throws NullPointerException.
     */
    public static byte[] toPrimitives(Byte[] oBytes) {
        byte[] bytes = new byte[oBytes.length];

        for (int i = 0; i < oBytes.length; i++) {
            bytes[i] = oBytes[i];
        }

        return bytes;

    }

    public static Byte[] toObjects(byte[] bytesPrim) {

        Byte[] bytes = new Byte[bytesPrim.length];

        int i = 0;
        for (byte b : bytesPrim) bytes[i++] = b; //Autoboxing

        return bytes;

    }

    /**
     * Applies wgs2gcj, then feeds its latitude/longitude result to gcj2bd.
     */
    public static double[] wgs2bd(double lat, double lon) {
        final double[] gcj = wgs2gcj(lat, lon);
        return gcj2bd(gcj[0], gcj[1]);
    }

    /**
     * Treats lon/lat as a point in the plane and nudges its radius and angle by small sine/cosine
     * terms. It then shifts by fixed offsets of 0.0065 in longitude and 0.006 in latitude.
     */
    public static double[] gcj2bd(double lat, double lon) {
        final double x = lon, y = lat;
        final double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        final double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        final double newLon = z * Math.cos(theta) + 0.0065;
        final double newLat = z * Math.sin(theta) + 0.006;
        return new double[]{newLat, newLon};
    }

    /**
     * Undoes gcj2bd in reverse order: it removes the fixed offsets first, then subtracts the
     * radius and angle terms. Because those terms are evaluated on the shifted point, the round
     * trip is close but not exact.
     */
    public static double[] bd2gcj(double lat, double lon) {
        final double x = lon - 0.0065, y = lat - 0.006;
        final double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        final double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        final double newLon = z * Math.cos(theta);
        final double newLat = z * Math.sin(theta);
        return new double[]{newLat, newLon};
    }

    /**
     * Offsets come from transformLat/transformLon evaluated relative to lon 105, lat 35. They are
     * turned into degrees before being added to the input.
     */
    public static double[] wgs2gcj(double lat, double lon) {
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        // magic * sqrtMagic below is (1 - e² sin²φ)^1.5. So dLat is divided by the meridian radius
        // of curvature and dLon by the parallel radius a·cosφ/√(1 - e² sin²φ), each times π/180.
        magic = 1 - ECCENTRICITY_SQUARED * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((EARTH_RADIUS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (EARTH_RADIUS / sqrtMagic * Math.cos(radLat) * pi);
        double newLat = lat + dLat;
        double newLon = lon + dLon;
        return new double[]{newLat, newLon};
    }

    /**
     * Polynomial plus sine series in the shifted coordinates x (longitude) and y (latitude).
     * Math.abs keeps the square root defined for points west of the origin.
     */
    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Longitude counterpart of transformLat, with its later sine terms driven by x instead of y.
     */
    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }
}
