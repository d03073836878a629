/*
 * Shared static constants and helpers for the app. The constants cover instrument command values,
 * message-type codes, setup keys and storage paths under an Eagle folder on external storage. The
 * helpers format frequency text, convert coordinates, check firmware versions, take screenshots
 * and write simple log files. Most methods are stateless and independent of each other. The
 * screenshot-combining methods read the shared static m_bSpectroFull, set through setSpectroFull,
 * to pick the canvas size, and write PNGs into PATH_EAGLE_SCREENCAPTURE after calling
 * createDirIfNotExists. Frequency text flows from convertToStringRepresentation into format, and
 * wgs2bd chains wgs2gcj into gcj2bd.
 */
package soltetec.viavi.com.eagleeye.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.View;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class EagleeyeUtils {
    /**
     * Not final, so any code can replace the tag that every Log call reading TAG in this class
     * uses.
     */
    public static String TAG = "EAGLEEYE_" + EagleeyeUtils.class.getSimpleName();
    public static String TAG_USBTMC = "USBTMC";

    public static final String VALUE_ON = "On";
    public static final String VALUE_OFF = "Off";
    public static final String VALUE_AUTO = "Auto";
    public static final String VALUE_MANUAL = "Manual";
    public static final String VALUE_START = "Start";
    public static final String VALUE_STOP = "Stop";
    public static final String VALUE_COUPLE = "Couple";
    public static final String VALUE_STANDARD = "Standard";
    public static final String VALUE_ABSOLUTE = "Absolute";
    public static final String VALUE_RELATIVE = "Relative";
    public static final String VALUE_DOWNLINK = "DownLink";
    public static final String VALUE_UPLINK = "UpLink";
    /**
     * The software-option codes keep literal double quotes as part of the value, so any comparison
     * must use text that includes the quotes.
     */
    public static final String VALUE_SWOPT_S002 = "\"S002\"";
    public static final String VALUE_SWOPT_S046 = "\"S046\"";
    public static final String VALUE_SWOPT_S015 = "\"S015\"";
    public static final String VALUE_SWOPT_S004 = "\"S004\"";
    public static final String VALUE_SWOPT_S180 = "\"S180\"";
    public static final String VALUE_SWOPT_S013 = "\"S013\"";
    public static final String VALUE_SWOPT_S021 = "\"S021\"";
    public static final String VALUE_SWOPT_6G = "\"F001\"";
    public static final String VALUE_SWOPT_18G = "\"F018\"";
    public static final String VALUE_SWOPT_40G = "\"F002\"";
    /**
     * The six ratio choices are held as text, running from 1 down to 0.003.
     */
    public static final String VALUE_VBWRBW_1 = "1";
    public static final String VALUE_VBWRBW_2 = "0.3";
    public static final String VALUE_VBWRBW_3 = "0.1";
    public static final String VALUE_VBWRBW_4 = "0.03";
    public static final String VALUE_VBWRBW_5 = "0.01";
    public static final String VALUE_VBWRBW_6 = "0.003";

    public static final String VALUE_TRIG_EXT = "External";
    public static final String VALUE_TRIG_GPS = "GPS";
    public static final String VALUE_TRIG_INT = "Internal";
    public static final String VALUE_TRIG_VIDEO = "Video";
    /**
     * Both gated values begin with a space, and that space is part of the value.
     */
    public static final String VALUE_GATED_MEASURE_ZERO = " MeasureZero";
    public static final String VALUE_GATED_MEASURE_SWEEP = " MeasureSweep";

    public static final String VALUE_ONA_SWOPT_INTAN = "\"ONA_SP_INTAN\"";
    public static final String VALUE_ONA_SWOPT_RAN = "\"ONA_SP_5GRAN\"";
    public static final String VALUE_ONA_SWOPT_WIFI = "\"ONA_MF_WIFI\"";
    public static final String VALUE_ONA_SWOPT_GSS = "\"ONA_SP_GSS\"";
    public static final String VALUE_ONA_SWOPT_GPS = "\"ONA_SP_GNSS\"";
    public static final String VALUE_ONA_SWOPT_TAGS = "\"ONA_SP_TAGS\"";
    public static final String VALUE_ONA_SWOPT_RTSA = "\"ONA_SP_RTSA\"";
    public static final String VALUE_RA_SWOPT_INTAN = "\"RA_IA\"";
    public static final String VALUE_RA_SWOPT_RAN = "\"RA_5GNR_RAN\"";
    public static final String VALUE_RA_SWOPT_WIFI = "\"ONA_MF_WIFI\"";
    public static final String VALUE_RA_SWOPT_GSS = "\"RA_GSS\"";
    public static final String VALUE_RA_SWOPT_GPS = "\"RA_GNSS\"";
    public static final String VALUE_RA_SWOPT_TAGS = "\"RA_TAGS\"";
    public static final String VALUE_RA_SWOPT_RTSA = "\"ONA_SP_RTSA\"";

    /**
     * Three dot-separated fields with a trailing letter, which is the shape the firmware checks
     * below split and trim.
     */
    public static final String strTestFW = "5.050.008b";

    public static final int INST_CA4G = 0;
    public static final int INST_CA5G = 1;
    public static final int INST_ONA = 2;

    /**
     * These int codes match the MessageType ordinals up to SIMSOCK_QUERY_CMD (9). MessageType
     * inserts SIMSOCK_QUERY_MODE at 10, so its SIMSOCK_RECONNECT and SIMSOCK_ERROR ordinals are 11
     * and 12, while the ints here are 10 and 11; the two must not be mixed.
     */
    public static final int SIMSOCK_CONNECTED = 0;
    public static final int SIMSOCK_DATA = 1;
    public static final int SIMSOCK_DISCONNECTED = 2;
    public static final int SIMSOCK_DATA_SPEC = 3;
    public static final int USBTMC_DEVICEINFO = 4;
    public static final int SIMSOCK_BATTERY = 5;
    public static final int SIMSOCK_TAGSSYNC = 6;
    public static final int SIMSOCK_REQ_CMD = 7;
    public static final int SIMSOCK_QUERY_IDN = 8;
    public static final int SIMSOCK_QUERY_CMD = 9;
    public static final int SIMSOCK_RECONNECT = 10;
    public static final int SIMSOCK_ERROR = 11;

    /**
     * Setting codes run from 1 to 23 and mode codes start at 100, so the two groups cannot collide
     * in the same message-type field.
     */
    public static final int MSG_TYPE_CENTER_FREQ = 1;
    public static final int MSG_TYPE_START_FREQ = 2;
    public static final int MSG_TYPE_STOP_FREQ = 3;
    public static final int MSG_TYPE_SPAN = 4;
    public static final int MSG_TYPE_REF_LEVEL = 5;
    public static final int MSG_TYPE_SCALE_DIV = 6;
    public static final int MSG_TYPE_ATTEN = 7;
    public static final int MSG_TYPE_ATTEN_MODE = 8;
    public static final int MSG_TYPE_PREAMP_FIRST = 9;
    public static final int MSG_TYPE_EXT_OFF = 10;
    public static final int MSG_TYPE_EXT_MODE = 11;
    public static final int MSG_TYPE_RBW = 12;
    public static final int MSG_TYPE_RBW_MODE = 13;
    public static final int MSG_TYPE_VBW = 14;
    public static final int MSG_TYPE_VBW_MODE = 15;
    public static final int MSG_TYPE_VBWRBW = 16;
    public static final int MSG_TYPE_TRACE_DET = 17;
    public static final int MSG_TYPE_AVG = 18;
    public static final int MSG_TYPE_SWEEP_TIME_MODE = 19;
    public static final int MSG_TYPE_SA_INT_BW = 20;
    public static final int MSG_TYPE_SWEEP_HOLD = 21;
    public static final int MSG_TYPE_GATED_SWEEP = 22;
    public static final int MSG_TYPE_GATE_SPAN = 23;

    public static final int MSG_TYPE_MODE = 100;
    public static final int MSG_TYPE_SA_MODE = 101;
    public static final int MSG_TYPE_IA_MODE = 102;
    public static final int MSG_TYPE_TAGS_SYNC = 103;

    public static final String SETUP_EQUIP_NULL = "";
    public static final String SETUP_EQUIP_CENTERFREQ = "liCenterFreq";
    public static final String SETUP_EQUIP_STARTFREQ = "liStartFreq";
    public static final String SETUP_EQUIP_STOPFREQ = "liStopFreq";
    public static final String SETUP_EQUIP_SPAN = "liSpan";
    public static final String SETUP_EQUIP_REFLEVEL = "fRefLevel";
    public static final String SETUP_EQUIP_SCALE = "nScaleDiv";
    public static final String SETUP_EQUIP_ATTENVALUE = "nAttenuation";
    public static final String SETUP_EQUIP_ATTENMODE = "nAttenuationMode";

    public static final String SETUP_EQUIP_RBW = "nRBW";
    public static final String SETUP_EQUIP_RBWMODE = "nRBWMode";
    public static final String SETUP_EQUIP_VBW = "nVBW";
    public static final String SETUP_EQUIP_VBWMODE = "nVBWMode";
    public static final String SETUP_EQUIP_VBWRBW = "nRBWVBW";
    public static final String SETUP_EQUIP_PREAMP = "nPreampMode";
    public static final String SETUP_EQUIP_AUTO_PREAMP = "nAutoPreampMode";
    public static final String SETUP_EQUIP_SWEEP = "nSweepMode";
    public static final String SETUP_EQUIP_EXOFFSETVALUE = "fExternalOffset";
    public static final String SETUP_EQUIP_EXOFFSETMODE = "nExternalOffsetMode";
    public static final String SETUP_EQUIP_HOLD = "nGlobalHold";
    public static final String SETUP_EQUIP_AVERAGE = "nAverage";

    /**
     * Last index of the two 14-entry step tables in findBWStep; its loop runs from 0 to 13
     * inclusive, so raising this past 13 would index beyond those arrays.
     */
    private static final int MAX_STEP_RBW = 13;

    /**
     * These hold the same values as Activity.RESULT_CANCELED and Activity.RESULT_OK.
     */
    public static final int RESULT_CANCELED = 0;
    public static final int RESULT_OK      = -1;
    /**
     * Public mutable static, shared by every caller across the app; nothing in this class reads or
     * writes it.
     */
    public static int m_nSendMessageType = 0;
    /**
     * Read by combineImagesNew, combineImagesHistory and combineImagesFull. When it is true, the
     * output canvas takes the spectrogram bitmap's size instead of the spectrum's.
     */
    public static boolean m_bSpectroFull = false;

    /**
     * Angular multiplier inside the sine and cosine perturbation terms of gcj2bd and bd2gcj; both
     * must use the same value for bd2gcj to approximately undo gcj2bd.
     */
    public static final double x_pi = 52.35987755982988;

    public static int GPS_INSTRUMENT = 0;
    public static int GPS_TABLET = 1;

    /**
     * Private constants used only by wgs2gcj and its transform helpers; semiMajorAxis and ee feed
     * the curvature-radius terms that turn the computed offsets into degrees.
     */
    private static double pi = 3.14159265358979324;
    private static double semiMajorAxis = 6378245.0;
    private static double ee = 0.00669342162296594323;


    public static final String CONNECT_TYPE_WIFI = "wifi";
    public static final String CONNECT_TYPE_USB = "usb";

    public static final String CONNECT_TARGET_CA4G = "CA4G";
    public static final String CONNECT_TARGET_CA5G = "CA5G";
    public static final String CONNECT_TARGET_ONA = "ONA";

    /**
     * The four frequency labels are the suffixes convertToStringRepresentation picks from, in GHz,
     * MHz, kHz, Hz order.
     */
    public static final String UNIT_FREQ_HZ = "Hz";
    public static final String UNIT_FREQ_KHZ = "kHz";
    public static final String UNIT_FREQ_MHZ = "MHz";
    public static final String UNIT_FREQ_GHZ = "GHz";
    public static final String UNIT_FREQ_db = "dB";
    public static final String UNIT_FREQ_dbm = "dBm";
    public static final String UNIT_MICROSEC =  "us";
    public static final String UNIT_MILLISEC =  "ms";
    public static final String UNIT_S =  "s";
    public static final String UNIT_SEC =  "sec";
    public static final String UNIT_NULL =  "";

    public static final String CRLF = "\r\n";
    private static final double EARTH_RADIUS = 6371.0;
    /**
     * Equals EARTH_RADIUS × π / 180 (6371 × 0.0174533 ≈ 111.195), the arc length of one degree on
     * a sphere of that radius; calculateDistance multiplies by it.
     */
    private static final double KM_PER_DEGREE_LATITUDE = 111.19492664455873;

    /**
     * Buffer size for the BufferedReader that getLog wraps around the logcat output.
     */
    private static final int BUFFER_SIZE = 4096;

    public static final int m_nLicenceCheckCount = 6;
    public static final int SFTP_CONNECTED = 0;
    public static final int SFTp_DISCONNECTED = 1;

    public enum TargetType {
        TARGET_CA4G,
        TARGET_CA5G
    }

    /**
     * The trailing numbers give each value's ordinal; reordering the entries changes every ordinal
     * after the change.
     */
    public enum EagleEyeMode {
        EE_MODE_IA, //0
        EE_MODE_SC, //1
        EE_MODE_TAGS, //2
        EE_MODE_TAGS_RAN, //3
        EE_MODE_RTSA
    }

    /**
     * G is 1,000,000,000, below Integer.MAX_VALUE (2,147,483,647), so all three fit in int. format
     * compares its divider against these same values written as literals.
     */
    private static final int K = 1000;
    private static final int M = K*K;
    private static final int G = K*M;
    public final static int HztoKHz = K;
    public final static int HztoMHz = M;

    /**
     * Parallel to the SIMSOCK_* int constants but with SIMSOCK_QUERY_MODE added, so ordinal() is
     * not interchangeable with those ints from SIMSOCK_QUERY_MODE onward.
     */
    public static enum MessageType {
        SIMSOCK_CONNECTED,
        SIMSOCK_DATA,
        SIMSOCK_DISCONNECTED,
        SIMSOCK_DATA_SPEC,
        USBTMC_DEVICEINFO,
        SIMSOCK_BATTERY,
        SIMSOCK_TAGSSYNC,
        SIMSOCK_REQ_CMD,
        SIMSOCK_QUERY_IDN,
        SIMSOCK_QUERY_CMD,
        SIMSOCK_QUERY_MODE,
        SIMSOCK_RECONNECT,
        SIMSOCK_ERROR
    }

    // Eagle Eye File Path
    public static final String PATH_EAGLE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Eagle/";
    /**
     * Every Eagle folder hangs off PATH_EAGLE_ROOT, which is evaluated once at class load from the
     * external storage directory. checkApkFolder creates most of these folders.
     */
    public static final String PATH_EAGLE_SCREENCAPTURE = PATH_EAGLE_ROOT + "EagleScreenCapture/";
    public static final String PATH_EAGLE_SAVE = PATH_EAGLE_ROOT + "Save/";
    public static final String PATH_EAGLE_REPORT = PATH_EAGLE_ROOT + "Report/";
    public static final String PATH_EAGLE_HELP = PATH_EAGLE_ROOT + "Help/";
    public static final String PATH_EAGLE_APK = PATH_EAGLE_ROOT + "Apk/";
    public static final String PATH_EAGLE_CACHE = PATH_EAGLE_ROOT + "Cache/";
    public static final String PATH_EAGLE_OFFLINEMAP = PATH_EAGLE_ROOT + "Offlinemap/";
    public static final String PATH_EAGLE_OFFLINEMAP_CACHES = PATH_EAGLE_ROOT + "Offlinemap/tile_Caches/";
    public static final String PATH_DEVICE_DOWNLOAD = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/";
    public static final String PATH_EAGLE_OFFLINEMAP_TEMP = PATH_EAGLE_ROOT + "Temp_maps/";
    public static final String PATH_EAGLE_CONFIG = PATH_EAGLE_ROOT + "Config/";

    public static final String PATH_OSM_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/osmdroid/";
    public static final String PATH_OSM_CACHE = PATH_OSM_ROOT + "tiles/";

    public static final String PATH_EAGLE_SETUP = PATH_EAGLE_ROOT + "Setup/";

    public static final String PATH_SERVER_LICENSE_FOLDER = "/fileshare/EagleEye/license/";
    public static final String PATH_SERVER_LICENSE_FOLDER_TEST = "/fileshare/EagleEye/license_test/";
    public static final String PATH_SERVER_UPGRADE_FOLDER = "/upgrade/Eagleeye/";
    public static final String PATH_SERVER_UPGRADE_FOLDER_TEST = "/upgrade/Eagleeye/upgrade_test/";

    // wifi state check
    public static boolean isOnline(Context mContext) {
        try {
            // getNetworkInfo can return null for a network type the device lacks. The resulting
            // NullPointerException is caught and gives false; when the Wi-Fi entry is null, mobile
            // is never checked.
            ConnectivityManager conMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            //wifi
            NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            // CONNECTING counts as online, so true can be returned before the link carries data.
            if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                return true;
            }
            //mobile
            NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                return true;
            }
        } catch (NullPointerException e) {
            return false;
        }
        return false;
    }
    // GPS state check
    public boolean checkGPSenabled(Context mContext) {
        boolean myenabled = false;
        LocationManager mlocManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, not network-based location. Because this is an
        // instance method, callers need an EagleeyeUtils object.
        myenabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return myenabled;
    }

    // Hz,kHz,MHz,GHz 단위로 표시해줌
    public static String convertToStringRepresentation(double value, boolean addzero){
        // Dividers run largest first, so the first divider not above value picks the unit:
        // 2,400,000,000 gives GHz, 950,000 gives kHz, and 5 gives Hz.
        int[] dividers = {G,M,K,1};
        String[] units = {UNIT_FREQ_GHZ,UNIT_FREQ_MHZ,UNIT_FREQ_KHZ,UNIT_FREQ_HZ};

        // Values below 1, including 0 and negatives, would match no divider in the loop, so they
        // return "0 Hz" here instead of null.
        if (value<1) {
            return "0 "+units[3];
        }
        String result = null;
        for(int i = 0; i < dividers.length; i++){
            final int divider = dividers[i];
            if(value >= divider){
                result = format(value, divider, units[i],addzero);
                break;
            }
        }
        return result;
    }
    // 단위에 맞춰 소수점 자리를 채우고 3자리마다 공백으로 구분
    private static String format(double value,int divider,String unit, boolean addzero)
    {
        String value_str;
        String rres;
        // dvalue is the value expressed in the chosen unit, for example 2,400,000,000 / G = 2.4.
        double dvalue = value/divider;
        if(addzero)
        {
            DecimalFormat formatter = new DecimalFormat();
            // Fraction digits are fixed at 9, 6 or 3 for G, M or K, so the value is shown down to
            // whole hertz. For the 1 Hz divider no digit counts are set, and DecimalFormat's
            // default pattern applies.
            if (divider == 1_000_000_000)
            {
                formatter.setMaximumFractionDigits( 9 );
                formatter.setMinimumFractionDigits( 9 );
            }
            else if (divider == 1_000_000)
            {
                formatter.setMaximumFractionDigits( 6 );
                formatter.setMinimumFractionDigits( 6 );
            }
            else if (divider == 1_000)
            {
                formatter.setMaximumFractionDigits( 3 );
                formatter.setMinimumFractionDigits( 3 );
            }
            // DecimalFormat() follows the default locale for grouping and decimal marks. Where the
            // decimal mark is not '.', the else branch keeps the formatter's text unchanged.
            value_str =  String.valueOf(formatter.format(dvalue));
            if(value_str.indexOf(".")>0)
            {
                // Splits at the decimal point and adds a space after the 3rd and 6th fraction
                // digits. For example, 2.4 with 9 digits becomes "2.400000000", then "2.400 000
                // 000 GHz".
                String[] parts = value_str.split("\\.");
                String res = "";
                for(int i=0;i < parts[1].length();i++)
                {
                    res =res +parts[1].charAt(i);
                    if(i==2||i==5)
                    {
                        res =res +" ";
                    }
                }
                rres = parts[0].toLowerCase()+"."+res+" "+unit;
            }
            else
                rres = value_str+" "+unit;

        }
        else
        {
            // Without addzero the scaled value is truncated, not rounded: 2,400,000,000 gives "2
            // GHz" and 1,999 gives "1 kHz".
            rres = String.valueOf((int)dvalue) +" "+unit;
        }

        return rres;
    }

    public static String convertToStringSeperatewithSpace(long value)
    {
        char separator = ' ';String res;
        // Replacing the grouping mark with a space turns 1234567 into "1 234 567". The pattern has
        // no fraction part.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(separator);
        DecimalFormat format = new DecimalFormat("###,###,###,###",symbols);
        res = format.format(value);
        return res;
    }

    //mini , max ,step 에서 사용하기 위한 숫자 표시 형식 및 소수점값
    public static String converToStringComma(long value)
    {
        char separator = ' ';
        String res = null;
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(separator);
        // The switch selector is the constant UNIT_FREQ_HZ, so the UNIT_FREQ_HZ case is the one
        // taken. The result is always convertToStringRepresentation(value, true), for example
        // 2,400,000,000 gives "2.400 000 000 GHz".
        switch(UNIT_FREQ_HZ)
        {
            case UNIT_FREQ_GHZ:
                DecimalFormat format = new DecimalFormat("###,###,###,###",symbols);
                res = convertToStringRepresentation(value,true);
                break;
            case UNIT_FREQ_MHZ:
                DecimalFormat format1 = new DecimalFormat("###,###,###,###",symbols);
                res = convertToStringRepresentation(value,true);
                break;
            case UNIT_FREQ_KHZ:
                DecimalFormat format2 = new DecimalFormat("###,###,###,###",symbols);
                res = convertToStringRepresentation(value,true);
                break;
            case UNIT_FREQ_HZ:
                DecimalFormat format3 = new DecimalFormat("###,###,###,###",symbols);
                res = convertToStringRepresentation(value,true);
                break;
        }
        return res;
    }

    public static String converToStringComma_debug(long value)
    {
        // Uses default-locale grouping, so 1234567 gives "1,234,567" in an English locale, unlike
        // the space-separated helpers above.
        DecimalFormat formatter = new DecimalFormat("###,###,###,###");
        String s = formatter.format(value);
        return  s;
    }

    public static Double ConvertDMSToDegree(String strDeg, String strMin, String strSec, String Dir)
    {
        int nMultiplier = 1;
        String dir = "S";
        // Any 'S' or 'W' anywhere in Dir makes the result negative. Dir is read outside the try,
        // so a null Dir throws to the caller.
        if(Dir.contains(dir) || Dir.contains("W"))
            nMultiplier = -1;
        double fTempDeg = 0;
        try {
            double deg = 0.0;
            double min = 0.0;
            double sec = 0.0;
            // Fields equal to "0.00" are skipped and stay 0.0, the same as parsing them. A null or
            // unparsable field jumps to the catch, which logs it and returns 0 even if the earlier
            // fields parsed.
            if(!Objects.equals(strDeg, "0.00") ) {
                deg = Double.parseDouble(strDeg);
            }
            if(!Objects.equals(strMin, "0.00")) {
                min = Double.parseDouble(strMin);
            }
            if(!Objects.equals(strSec, "0.00")) {
                sec = Double.parseDouble(strSec);
            }
            // Example: "37", "30", "36" with "W" gives (37 + 30/60 + 36/3600) × −1 = −37.51.
            fTempDeg = (deg + min / 60 + sec / 3600) * nMultiplier;
        }catch (Exception ex){
            Log.e(TAG, ex.toString());
        }
        return fTempDeg;
    }

    public static Double ConvertDMSToDegree_5G(String strDeg, String strMin, String strSec, String Dir)
    {
        int nMultiplier = 1;
        String dir = "S";
        if(Dir.contains(dir) || Dir.contains("W"))
            nMultiplier = -1;

        Log.d(TAG, "Convert Dir = " + Dir + " , multi = " + nMultiplier);

        double fTempDeg = 0;
        try {
            double deg = 0.0;
            double min = 0.0;
            double sec = 0.0;
            // Fields equal to the text "null" count as 0. Anything else must parse, or the method
            // returns 0.
            if(!Objects.equals(strDeg, "null") ) {
                deg = Double.parseDouble(strDeg);
            }
            if(!Objects.equals(strMin, "null")) {
                min = Double.parseDouble(strMin);
            }
            if(!Objects.equals(strSec, "null")) {
                sec = Double.parseDouble(strSec);
            }
            // Unlike ConvertDMSToDegree, the sum is returned without nMultiplier, so Dir only
            // affects the log line above.
            fTempDeg = (deg + min / 60 + sec / 3600);
        }catch (Exception ex){
            Log.e(TAG, ex.toString());
        }
        return fTempDeg;
    }
    // Channel Power
    public double GetChannelPower(int nRbwHz, double fSpan, double fIntergratedBwHz, double[] fRowData, int nRowLen)
    {
        // fStep is hertz per trace point and fDispStep is points per hertz. nStart and nStop index
        // the integrated band, centred in the span. Example: a 10 MHz span, 1001 points and a 2
        // MHz band give fDispStep 1e-4, so points 400 to 599 are summed. The integrated bandwidth
        // must not exceed fSpan, or the indices fall outside fRowData.
        double fStep = (double)fSpan / (double)(nRowLen-1);
        double fDispStep = (double)(nRowLen-1) / (double)fSpan;
        int nStart = (int)(((double)fSpan/2.0 - (double)fIntergratedBwHz/2.0) * fDispStep);
        int nStop =  (int)(((double)fSpan/2.0 + (double)fIntergratedBwHz/2.0) * fDispStep);
        double fSumData = 0;
        // Widening by one makes sure at least one point is summed when the band is narrower than
        // one point; otherwise the sum would be 0 and log10 would return −Infinity.
        if(nStart == nStop)
            nStop += 1;
        for(int i = nStart; i < nStop; i++)
        {
            // Each trace value is converted from decibels to linear power before summing, because
            // decibel values cannot be added directly.
            fSumData += Math.pow(10, fRowData[i] / 10);
        }
        // The second term rescales the summed points from point spacing to the RBW. For example, a
        // 10 kHz fStep with a 30 kHz RBW adds 10·log10(1/3) ≈ −4.77 dB.
        return (Math.log10(fSumData) * 10) + (Math.log10(fStep/nRbwHz) * 10);
    }

    public static double findBWStep(double dBW, double dMax, double dMin)
    {
        double[] dDivT = { 1E-006,3E-006,1E-005,3E-005,1E-004,3E-004,1E-003,3E-003,1E-002,3E-002,1E-001,3E-001,1,3 };
        double[] dDivG = { 1.5E-006,3.5E-006,1.5E-005,3.5E-005,1.5E-004,3.5E-004,1.5E-003,3.5E-003,1.5E-002,3.5E-002,1.5E-001,3.5E-001,1.5,3.5 };
        // Values outside [dMin, dMax] are clamped and returned as they are, without snapping to
        // the step table.
        if ( dBW < dMin ) dBW = dMin;
        else if ( dBW > dMax ) dBW = dMax;
        else{
            // Picks the first threshold in dDivG above dBW and returns the matching dDivT step.
            // For example, 0.02 is not below 0.015 but is below 0.035, so it becomes 0.03. A dBW
            // of 3.5 or more matches no threshold and comes back unchanged.
            for(int i=0; i<=MAX_STEP_RBW; i++)
            {
                if( dBW < dDivG[i] ){
                    dBW = dDivT[i];
                    break;}
            }
        }
        return dBW;
    }

    //Capture Screen shot
    public static Bitmap captureScreen(View v) {
        Bitmap screenshot = null;
        try {
            if(v!=null) {
                // Uses the measured size. A view that has not been measured is 0×0, createBitmap
                // then throws, and the catch leaves the result null.
                screenshot = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Log.d("EagleeyeUtils", "captureScreen : width = " + v.getMeasuredWidth() + " / height = " + v.getMeasuredHeight());
                Canvas canvas = new Canvas(screenshot);
                v.draw(canvas);
            }
        }catch (Exception e){
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        return screenshot;
    }

    //Save the image file
    public static void saveImage(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 40 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, bytes);
        // Always writes test.png at the external storage root, replacing any earlier file of that
        // name.
        File f = new File(android.os.Environment.getExternalStorageDirectory()
                + File.separator + "test.png");
        f.createNewFile();
        FileOutputStream fo = new FileOutputStream(f);
        fo.write(bytes.toByteArray());
        fo.close();
    }

    public static String combineImages(Bitmap c_spectrum, Bitmap s_map , Bitmap spctro, int mainViewType, boolean isFolded, boolean isAuto) {
        int width = 0, height = 0;

        width = c_spectrum.getWidth();
        height = c_spectrum.getHeight();

        // Layout 3 uses a fixed 2048×1536 canvas whatever size the spectrum bitmap has.
        if(mainViewType==3) {
            width = 2048;
            height = 1536;
        }



        Log.d("combineImages", "width() = " + width + "  / height() = " + height);
        Bitmap cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(cs);
        // Drawing order sets the stacking: later bitmaps cover earlier ones. In layout 1 the map
        // is the background and the spectrum is drawn over it. Layout values other than 0, 1 and 3
        // save a blank canvas.
        if(mainViewType==1) {
            try {
                // A null or unusable map is caught here, so the capture goes on without it.
                comboImage.drawBitmap(s_map, 0f, 0f, null);
            } catch (Exception e) {
                e.getStackTrace();
            }
            comboImage.drawBitmap(c_spectrum, 0f, 0f, null);
            if(!isFolded)
                comboImage.drawBitmap(getResizedBitmap(spctro,501,200), width - 554f, 406f, null);

        }
        else if(mainViewType==0)
        {
            comboImage.drawBitmap(c_spectrum, 0f, 0f, null);
            if(!isFolded)
            {
                try {
                    // In layout 0 the map is drawn over the spectrum, 602 px in from the right
                    // edge and 72 px down.
                    comboImage.drawBitmap(s_map, width - 602f, 72f, null);
                }
                catch (Exception e)
                {
                    e.getStackTrace();
                }
                comboImage.drawBitmap(getResizedBitmap(spctro,501,200), width - 554f, 406f, null);
            }
        }
        else if(mainViewType==3)
        {
            // The spectrum is shifted 176 px down, and the spectrogram is drawn unscaled at the
            // top-left corner.
            comboImage.drawBitmap(c_spectrum, 0f, 176f, null);
            comboImage.drawBitmap(spctro, 0f,0f, null);

        }


        String path = PATH_EAGLE_SCREENCAPTURE;
        long now = System.currentTimeMillis();
        // The file name has one-second resolution, so two captures within the same second write to
        // the same path.
        String time = DateFormat.format("yyyy-MM-dd-HH-mm-ss", now).toString();
        createDirIfNotExists(path);
        String scname = path + time + ".png";
        if(isAuto)
        {
            scname = path +"Autosave_"+time + ".png";
        }


        // Returns the written path, or "0" when the file cannot be opened. Callers must test for
        // "0", not null.
        try {
            File f = new File(scname);
            OutputStream os = new FileOutputStream(f);
            cs.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            Log.e("combineImages", "problem combining images", e);
            scname = "0";
        }
        return scname;



    }


    public static String combineImagesNew(Bitmap c_spectrum, Bitmap s_map , Bitmap spctro, int mainViewType, boolean isFolded, boolean isAuto) {
        int width = 0, height = 0;

        width = c_spectrum.getWidth();
        height = c_spectrum.getHeight();

        // When the shared spectrogram-full flag is set, the canvas takes the spectrogram's size.
        // Layout 3 still overrides this with 2048×1536.
        if(m_bSpectroFull)
        {
            width = spctro.getWidth();
            height = spctro.getHeight();
        }

        if(mainViewType==3) {
            width = 2048;
            height = 1536;
        }


        // A null map logs a size of 0; the guarded draws below then skip it.
        Log.d("combineImages", "width() = " + (s_map != null ? s_map.getWidth() : 0) + "  / height() = " + (s_map != null ? s_map.getWidth() : 0)+" / "+spctro+" / "+mainViewType+" / "+m_bSpectroFull);
        Log.d("combineImages", "width() = " + width + "  / height() = " + height+" / "+spctro+" / "+mainViewType+" / "+m_bSpectroFull);
        Bitmap cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(cs);
        if(mainViewType==1) {
            try {
                comboImage.drawBitmap(s_map, 0f, 0f, null);
            } catch (Exception e) {
                e.getStackTrace();
            }
            comboImage.drawBitmap(c_spectrum, 0f, 0f, null);
            if(!isFolded)
                comboImage.drawBitmap(getResizedBitmap(spctro,501,200), width - 550f, 376f, null);

        }
        else if(mainViewType==0)
        {
            comboImage.drawBitmap(c_spectrum, 0f, 0f, null);
            if(!isFolded)
            {
                try {
                    comboImage.drawBitmap(s_map, width - 602f, 72f, null);
                }
                catch (Exception e)
                {
                    e.getStackTrace();
                }
                comboImage.drawBitmap(getResizedBitmap(spctro,501,200), width - 550f, 406f, null);
            }
        }
        else if(mainViewType==3)
        {
            comboImage.drawBitmap(c_spectrum, 0f, 176f, null);
        }


        String path = PATH_EAGLE_SCREENCAPTURE;
        long now = System.currentTimeMillis();
        String time = DateFormat.format("yyyy-MM-dd-HH-mm-ss", now).toString();
        createDirIfNotExists(path);
        String scname = path + time + ".png";
        if(isAuto)
        {
            scname = path +"Autosave_"+time + ".png";
        }


        try {
            File f = new File(scname);
            OutputStream os = new FileOutputStream(f);
            cs.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            Log.e("combineImages", "problem combining images", e);
            scname = "0";
        }
        return scname;



    }



    public static String combineImagesHistory(Bitmap c_spectrum, Bitmap s_map , Bitmap spctro, int mainViewType, boolean isFolded, boolean isAuto) {
        int width = 0, height = 0;

        // Same canvas sizing as combineImagesNew, but no layout draws the spectrogram. spctro only
        // sets the size when m_bSpectroFull is true, and isFolded only hides layout 0's map.
        width = c_spectrum.getWidth();
        height = c_spectrum.getHeight();

        if(m_bSpectroFull)
        {
            width = spctro.getWidth();
            height = spctro.getHeight();
        }

        if(mainViewType==3) {
            width = 2048;
            height = 1536;
        }


        Log.d("combineImages", "width() = " + width + "  / height() = " + height+" / "+spctro+" / "+mainViewType+" / "+m_bSpectroFull);
        Bitmap cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(cs);
        if(mainViewType==1) {
            try {
                comboImage.drawBitmap(s_map, 0f, 0f, null);
            } catch (Exception e) {
                e.getStackTrace();
            }
            comboImage.drawBitmap(c_spectrum, 0f, 0f, null);
        }
        else if(mainViewType==0)
        {
            comboImage.drawBitmap(c_spectrum, 0f, 0f, null);
            if(!isFolded)
            {
                try {
                    comboImage.drawBitmap(s_map, width - 602f, 72f, null);
                }
                catch (Exception e)
                {
                    e.getStackTrace();
                }
            }
        }
        else if(mainViewType==3)
        {
            comboImage.drawBitmap(c_spectrum, 0f, 176f, null);
        }


        String path = PATH_EAGLE_SCREENCAPTURE;
        long now = System.currentTimeMillis();
        String time = DateFormat.format("yyyy-MM-dd-HH-mm-ss", now).toString();
        createDirIfNotExists(path);
        String scname = path + time + ".png";
        if(isAuto)
        {
            scname = path +"Autosave_"+time + ".png";
        }


        try {
            File f = new File(scname);
            OutputStream os = new FileOutputStream(f);
            cs.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            Log.e("combineImages", "problem combining images", e);
            scname = "0";
        }
        return scname;



    }



    public static String combineImagesFull(Bitmap c_spectrum, Bitmap s_map , Bitmap spctro, int mainViewType, boolean isFolded, boolean isAuto) {
        int width = 0, height = 0;

        width = c_spectrum.getWidth();
        height = c_spectrum.getHeight();

        if(m_bSpectroFull)
        {
            width = spctro.getWidth();
            height = spctro.getHeight();
        }

        if(mainViewType==3) {
            width = 2048;
            height = 1536;
        }


        Log.d("combineImagesFull", "width() = " + width + "  / height() = " + height+" / "+spctro+" / "+mainViewType+" / "+m_bSpectroFull);
        Bitmap cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(cs);
        if(mainViewType==1) {
            try {
                comboImage.drawBitmap(s_map, 0f, 0f, null);
            } catch (Exception e) {
                e.getStackTrace();
            }
            comboImage.drawBitmap(c_spectrum, 0f, 0f, null);
            // In layout 1 the spectrogram is drawn even when isFolded is true.
            comboImage.drawBitmap(getResizedBitmap(spctro,501,200), width - 550f, 376f, null);

        }
        else if(mainViewType==0)
        {

            // The spectrogram is stretched to (width − 110) × (height − 524) at (70, 10) and drawn
            // first, so the spectrum covers it wherever the spectrum's pixels are opaque. A
            // 2048×1536 canvas gives a 1938×1012 spectrogram.
            comboImage.drawBitmap(getResizedBitmap(spctro,width-110,height-524), 70f, 10f, null);
            comboImage.drawBitmap(c_spectrum, 0f, 0f, null);
            if(!isFolded)
            {
                try {
                    // The map is placed at a fixed (1448, 384), not at an offset from the right
                    // edge.
                    comboImage.drawBitmap(s_map, 1448f, 384f, null);
                }
                catch (Exception e)
                {
                    e.getStackTrace();
                }

            }
        }
        else if(mainViewType==3)
        {
            comboImage.drawBitmap(c_spectrum, 0f, 176f, null);
        }


        String path = PATH_EAGLE_SCREENCAPTURE;
        long now = System.currentTimeMillis();
        String time = DateFormat.format("yyyy-MM-dd-HH-mm-ss", now).toString();
        createDirIfNotExists(path);
        String scname = path + time + ".png";
        if(isAuto)
        {
            scname = path +"Autosave_"+time + ".png";
        }


        try {
            File f = new File(scname);
            OutputStream os = new FileOutputStream(f);
            cs.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            Log.e("combineImages", "problem combining images", e);
            scname = "0";
        }
        return scname;



    }





    public static void createDirIfNotExists(String path) {
        // mkdirs also creates any missing parent folders. A failure is only logged, and the
        // caller's later file write is where it surfaces.
        File file = new File(path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e("TravellerLog :: ", "Problem creating Image folder");
            }
        }
    }


    private static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight)
    {
        // The 300×100 fallback is used only when bm is null.
        int width = 300;
        int height = 100;
        if(bm!=null) {
            width = bm.getWidth();
            height = bm.getHeight();
            Log.d(TAG, "bm width = " + bm.getWidth() + " / height = " + bm.getHeight());
        }

        // The scale factors map the source size onto the target size. A 1000×400 bitmap resized to
        // 501×200 uses 0.501 × 0.5. The false argument turns off filtering, so pixels are sampled
        // without smoothing.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);
        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    /**
     * ArrayList에 있는 Bitmap을 하나로 묶어주는 함수
     * 모든 Bitmap은 (0, 0) 위치에 순서대로 겹쳐 그려집니다.
     */
    public static Bitmap combineBitmaps(ArrayList<Bitmap> bitmapList, int canvasWidth, int canvasHeight) {
        Bitmap combinedBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combinedBitmap);

        // The canvas size does not depend on the bitmaps, so larger bitmaps are clipped and an
        // empty list gives a transparent canvas.
        for (Bitmap bitmap : bitmapList) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }

        return combinedBitmap;
    }

    public static boolean isNumeric(String s) {
        try {
            // Only whole numbers in int range pass: "42" and "-7" give true, while "3.5",
            // "3000000000" and null give false.
            Integer.parseInt(s);
            return true;
        } catch(NumberFormatException e) {
            return false;
        }
    }

    public static boolean isNumericDouble(String s) {
        try {
            // Double.parseDouble trims surrounding whitespace and also accepts exponents, "NaN"
            // and "Infinity", so " 1e3 " gives true.
            Double.parseDouble(s);
            return true;
        } catch(NumberFormatException e) {
            return false;
        }
    }

    public static String getOnlyDigits(String s) {
        // Keeps digits, '-' and '.'. For example, "-12.5 dBm" becomes "-12.5". The result is not
        // checked, so "1-2.3.4" comes back unchanged.
        Pattern pattern = Pattern.compile("[^0-9-.]");
        Matcher matcher = pattern.matcher(s);
        String number = matcher.replaceAll("");
        return number;
    }

    public static String getOnlyStrings(String s) {
        // Keeps ASCII letters and spaces: "-12.5 dBm" becomes " dBm".
        Pattern pattern = Pattern.compile("[^a-z A-Z]");
        Matcher matcher = pattern.matcher(s);
        String number = matcher.replaceAll("");
        return number;
    }

    public static int checkJsonValue(String strValue, char ch)
    {
        // StringUtils.countMatches returns 0 for a null or empty string.
        int nRet = StringUtils.countMatches(strValue, String.valueOf(ch));

        return  nRet;
    }

    public static String replaceJsonValue2(String strValue)
    {
        String strRet = strValue;

        // Unless the text starts with '-', every occurrence of its first character is removed
        // throughout. For example, "+5+3" becomes "53". An empty string throws at charAt(0).
        if (strValue.charAt(0) != '-')
            strRet = strValue.replace(String.valueOf(strValue.charAt(0)), "");

        return  strRet;
    }

    public static String replaceJsonValue(String strValue, char ch)
    {
        // 두 번째로 나오는 ch 문자를 '0'으로 바꿈
        int nRet = StringUtils.countMatches(strValue, String.valueOf(ch));
        String strRet = "";
        StringBuffer sb = new StringBuffer(strValue);
        int nIdx = 0;
        int nIndex[] = new int[nRet];

        // Returns "" when ch appears fewer than twice. Otherwise only the second occurrence
        // changes, so "1.2.3" with '.' gives "1.203".
        if (nRet >= 2){
            for (int i = 0; i < strValue.length(); i++){
                if (strValue.charAt(i) == ch){
                    nIndex[nIdx] = i;
                    nIdx++;
                }
            }

            sb.setCharAt(nIndex[1], '0');
            strRet = sb.toString();
        }

        return  strRet;
    }

    // 5G 버전 기능 확인
    public static boolean checkCA5GFirmwareVer(String strValue)
    {
        boolean bRet = false;
        // Requires at least three dot-separated fields. The third field's last character is
        // dropped before parsing, so "5.072.003b" gives mid 72 and detail 3.
        if(strValue.length() >= 2)
        {
            String[] strVer = strValue.split("\\.");
            Log.d(TAG, "firmware ver = " + strVer[0] + " / " + strVer[1] + " / " + strVer[2]);
            // 000.071.001
            // 0 : Major
            // 1 : Mid
            // 2 : detail
            double fTmp = Double.parseDouble(strVer[1]);
            strVer[2] = strVer[2].substring(0, strVer[2].length() - 1);
            double fTmp2 = Double.parseDouble(strVer[2]);
            Log.d(TAG, "firmware mid = " + fTmp + " / " + fTmp2);
            // A mid above 71 passes at any detail; mid 71 needs detail 1 or higher.
            if (fTmp > 71 || (fTmp >= 71 && fTmp2 >= 1)) bRet = true;
        }

        Log.d(TAG, "firmware ver = " + strValue + " / result = " + bRet);

        return bRet;
    }

    // ONA
    public static boolean checkONAFirmwareVer(String strValue)
    {
        boolean bRet = false;
        if(strValue.length() > 0)
        {
            String[] strVer = strValue.split("\\.");
            Log.d(TAG, "firmware ver = " + strVer[0] + " / " + strVer[1] + " / " + strVer[2]);
            // 000.900.001
            // 0 : Major
            // 1 : Mid
            // 2 : detail
            double fTmp = Double.parseDouble(strVer[1]);
            // The detail field is trimmed the same way as in the 5G check, so "1.900.001b" gives
            // mid 900 and detail 1, so true.
            strVer[2] = strVer[2].substring(0, strVer[2].length() - 1);
            double fTmp2 = Double.parseDouble(strVer[2]);
            Log.d(TAG, "firmware mid = " + fTmp + " / " + fTmp2);
            // Same parsing and rule as checkCA5GFirmwareVer: a mid above 900 passes at any
            // detail; mid 900 needs detail 1 or higher.
            if (fTmp > 900 || (fTmp >= 900 && fTmp2 >= 1)) bRet = true;
        }

        Log.d(TAG, "firmware ver = " + strValue + " / result = " + bRet);

        return bRet;
    }

    // 5G 펌웨어 Mid 버전이 076 이하인지 확인
    public static boolean checkCA5GFW_is076(String strValue)
    {
        boolean bRet = false;
        if(strValue.length() > 0)
        {
            String[] strVer = strValue.split("\\.");
            Log.d(TAG, "firmware ver = " + strVer[0] + " / " + strVer[1] + " / " + strVer[2]);
            // 0 : Major
            // 1 : Mid
            // 2 : detail
            double fTmp = Double.parseDouble(strVer[1]);
            strVer[2] = strVer[2].substring(0, strVer[2].length() - 1);
            double fTmp2 = Double.parseDouble(strVer[2]);
            Log.d(TAG, "firmware mid = " + fTmp + " / " + fTmp2);
            // True only when mid is 76 or less and detail is at least 1. For example, "0.076.001b"
            // gives true, and "0.077.005b" gives false.
            if (fTmp <= 76 && fTmp2 >= 1) bRet = true;
        }

        Log.d(TAG, "firmware ver = " + strValue + " / result = " + bRet);

        return bRet;
    }


    public static void checkApkFolder()
    {
        try {
            File dir_root = new File(PATH_EAGLE_ROOT);
            File dir_screenshot = new File(PATH_EAGLE_SCREENCAPTURE);
            File dir_save = new File(PATH_EAGLE_SAVE);
            File dir_report = new File(PATH_EAGLE_REPORT);
            File dir_help = new File(PATH_EAGLE_HELP);
            File dir_apk = new File(PATH_EAGLE_APK);
            File dir_config = new File(PATH_EAGLE_CONFIG);
            File dir_cache = new File(PATH_EAGLE_CACHE);

            File dir_offlinemap = new File(PATH_EAGLE_OFFLINEMAP);
            File dir_offlinemapcache = new File(PATH_EAGLE_OFFLINEMAP_CACHES);

            // The license file is only probed for readability and logged; nothing else depends on
            // the result.
            File file = new File(dir_root+"/license.txt");
            if(!file.canRead()){
                Log.d(TAG, "directory can't read ");
            }

            // The root is created first. The subfolder mkdirs calls below would also create
            // missing parents.
            if (!dir_root.exists())
            {
                Log.e(TAG, "directory = root is not existed!");
                dir_root.mkdirs();
            }


            if (!dir_screenshot.exists()) {
                dir_screenshot.mkdirs();
            }
            if (!dir_save.exists()) {
                dir_save.mkdirs();
            }
            if (!dir_report.exists()) {
                dir_report.mkdirs();
            }
            if (!dir_help.exists()) {
                dir_help.mkdirs();
            }
            if (!dir_config.exists()) {
                dir_config.mkdirs();
            }

            if (!dir_cache.exists()) {
                dir_cache.mkdirs();
            }
            // An existing Apk folder is deleted along with its contents and not recreated in this
            // call, so after a second call the folder is absent until something creates it again.
            if (!dir_apk.exists()) {
                dir_apk.mkdirs();
            }
            else{
                deleteDirectory(dir_apk);
            }

            if(!dir_offlinemap.exists())
            {
                dir_offlinemap.mkdirs();
            }
            if(!dir_offlinemapcache.exists())
            {
                dir_offlinemapcache.mkdirs();
            }
        }catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    public static boolean deleteDirectory(File path) {
        if (path.exists()) {
            // Deletes depth-first, so each subfolder is empty by the time its own delete runs.
            // Individual delete failures are ignored.
            File[] files = path.listFiles();
            Log.d(TAG, "deleteDirectory > files.length = " + files.length);
            for(int i=0; i<files.length; i++) {
                Log.d(TAG, "deleteDirectory > files = " + files[i].toString());
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                }
                else {
                    files[i].delete();
                }
            }
        }
        // The result reflects only the top-level delete. It is false if path did not exist or is
        // still not empty.
        return path.delete();
    }

    public static String getSystemTime() {
        long now = System.currentTimeMillis();
        Date mDate = new Date(now);

        // hh is the 12-hour clock with no AM/PM marker, so 14:05:09 is shown as 02:05:09.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String getTime = simpleDate.format(mDate);

        return getTime;
    }

    public static void writeLog(String str) {
        long now = System.currentTimeMillis();
        Date mDate = new Date(now);

        // One file per date and 12-hour hour, so entries from 02:xx and 14:xx on the same day
        // share a file. Both branches below append the same way, and all write errors are dropped
        // silently.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd-hh");
        String getTime = simpleDate.format(mDate);
        String strLogFile = PATH_EAGLE_ROOT + getTime + "_log.txt";

        BufferedWriter bfw = null;
        File file = new File(strLogFile);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }

            try {
                bfw = new BufferedWriter(new FileWriter(strLogFile, true));
                bfw.write(str);
                bfw.write("\n");
                bfw.flush();
                bfw.close();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        } else

        {
            try {
                bfw = new BufferedWriter(new FileWriter(strLogFile, true));
                bfw.write(str);
                bfw.write("\n");
                bfw.flush();
                bfw.close();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        }
    }

    public static void writeTmp(String str)
    {
        long now = System.currentTimeMillis();
        Date mDate = new Date(now);

        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd-hh");
        String getTime = simpleDate.format(mDate);
        // Same scheme as writeLog, but writes to a separate _tmp.txt file per date and 12-hour
        // hour.
        String strLogFile = PATH_EAGLE_ROOT + getTime + "_tmp.txt";

        BufferedWriter bfw = null;
        File file = new File(strLogFile);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }

            try {
                bfw = new BufferedWriter(new FileWriter(strLogFile, true));
                bfw.write(str);
                bfw.write("\n");
                bfw.flush();
                bfw.close();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        } else

        {
            try {
                bfw = new BufferedWriter(new FileWriter(strLogFile, true));
                bfw.write(str);
                bfw.write("\n");
                bfw.flush();
                bfw.close();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        }
    }

    public static void writeTmpCache(String str) {
        long now = System.currentTimeMillis();
        Date mDate = new Date(now);

        // One file per minute, using a 12-hour clock.
        SimpleDateFormat simpleDate = new SimpleDateFormat("MM-dd-yyyy_hhmm");
        String getTime = simpleDate.format(mDate);
        String strLogFile = PATH_EAGLE_ROOT + getTime + "_log.txt";

        BufferedWriter bfw = null;
        File file = new File(strLogFile);
        // The call that creates the file does not write str; only later calls within the same
        // minute append their lines.
        if (!file.exists()) {
            try {
                file.createNewFile();
            }catch (IOException e) {
            }
        }

        else
        {
            try {
                bfw = new BufferedWriter(new FileWriter(strLogFile, true));
                bfw.write(str);
                bfw.write("\n");
                bfw.flush();
                bfw.close();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        }
    }

    public static void writeTmpGate(String str) {
        long now = System.currentTimeMillis();
        Date mDate = new Date(now);

        SimpleDateFormat simpleDate = new SimpleDateFormat("MM-dd-yyyy_hhmm");
        String getTime = simpleDate.format(mDate);
        String strLogFile = PATH_EAGLE_ROOT + getTime + "_log_gs.txt";

        BufferedWriter bfw = null;
        File file = new File(strLogFile);
        if (!file.exists()) {
            try {
                file.createNewFile();
            }catch (IOException e) {
            }
        }

        // Always appends, whether or not the file already existed, with one file per minute.
        try {
            bfw = new BufferedWriter(new FileWriter(strLogFile, true));
            bfw.write(str);
            bfw.write("\n");
            bfw.flush();
            bfw.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    public static void writeTmpSerial(String str) {
        // A single fixed file that grows with every call; failures are only logged.
        String strLogFile = PATH_EAGLE_ROOT + "eagleeye_tmp_sn.txt";

        BufferedWriter bfw = null;
        File file = new File(strLogFile);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.d(TAG, "device S/N w#1= " + e.getMessage());
            }

            try {
                bfw = new BufferedWriter(new FileWriter(strLogFile, true));
                bfw.write(str);
                bfw.write("\n");
                bfw.flush();
                bfw.close();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                Log.d(TAG, "device S/N w#2= " + e.getMessage());
            }
        } else

        {
            try {
                bfw = new BufferedWriter(new FileWriter(strLogFile, true));
                bfw.write(str);
                bfw.write("\n");
                bfw.flush();
                bfw.close();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                Log.d(TAG, "device S/N w#3= " + e.getMessage());
            }
        }
    }

    // Gate,Sweep 데이터 Binary 데이터 임시 저장
    public static void writeToFile(byte[] pData) {
        long now = System.currentTimeMillis();
        Date mDate = new Date(now);

        SimpleDateFormat simpleDate = new SimpleDateFormat("MM-dd-yyyy_hhmm");
        String getTime = simpleDate.format(mDate);
        // The file name has minute resolution, and the stream below opens without append, so a
        // later call in the same minute replaces the earlier data.
        String strLogFile = PATH_EAGLE_ROOT + getTime + "_log_bin.dat";

        if (pData == null) {
            return;
        }

        int length = pData.length;

        System.out.println(strLogFile);

        try {
            File lOutFile = new File(strLogFile);
            FileOutputStream lFileOutputStream = new FileOutputStream(lOutFile);
            lFileOutputStream.write(pData);
            lFileOutputStream.close();
        } catch (Throwable e) {
            e.printStackTrace(System.out);
        }
    }

    //Binary 데이터를 Hex String 으로 변환
    public static String byteArrayToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x on a byte prints its two's-complement value as two hex digits, so {0x0A, (byte)
            // 0xFF} gives "0aff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
    //Binary 데이터 한 개를 Hex String 으로 변환
    public static String byteToHexString(byte value) {
        return "" + String.format("%02x", value);
    }

    // logcat 로그 읽기
    private static final String[] LOGCAT_CMD = new String[] { "logcat", "-d", "AndroidRuntime:E System.err:* APITask:* Utility:* ReTweetActivity:* ImagePreview:* TextPreview:* MovieView:* *:S" };
    public static final String getLog(Context context)
    {
        Process logcatProc = null;
        try {
            // -d dumps the current buffer and exits, so the read loop ends. The filter list keeps
            // the named tags and *:S silences all others. The whole filter list is one array
            // element, so it reaches logcat as a single argument.
            logcatProc = Runtime.getRuntime().exec(LOGCAT_CMD);
        } catch (IOException e) {
            e.printStackTrace();
            // Returns "" when the process cannot start. A read error returns the lines gathered so
            // far.
            return "";
        }
        BufferedReader reader = null;
        String lineSeparatoer = System.getProperty("line.separator");
        StringBuilder strOutput = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(logcatProc
                    .getInputStream()), BUFFER_SIZE);
            String line = "";
            while ((line = reader.readLine()) != null) {
                strOutput.append(line);
                strOutput.append(lineSeparatoer);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strOutput.toString();
    }

    public static byte[] toPrimitives(Byte[] oBytes)
    {
        byte[] bytes = new byte[oBytes.length];

        for(int i = 0; i < oBytes.length; i++) {
            // Unboxing a null element throws NullPointerException.
            bytes[i] = oBytes[i];
        }

        return bytes;

    }

    public static Byte[] toObjects(byte[] bytesPrim) {

        Byte[] bytes = new Byte[bytesPrim.length];

        int i = 0;
        for (byte b : bytesPrim) bytes[i++] = b; //Autoboxing.

        return bytes;

    }

    public static double[] wgs2bd(double lat, double lon) {
        // Applies wgs2gcj first, then gcj2bd to its output. Both return {lat, lon} in that order.
        double[] gcj = wgs2gcj(lat, lon);
        double[] bd = gcj2bd(gcj[0], gcj[1]);
        return bd;
    }

    public static double[] gcj2bd(double lat, double lon) {
        double x = lon, y = lat;
        double BD_LON = 0.0065;
        double BD_LAT = 0.006;
        // Treats (lon, lat) as a point in the plane, perturbs its radius and angle slightly, then
        // adds fixed offsets of 0.0065 to longitude and 0.006 to latitude.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double bd_lon = z * Math.cos(theta) + BD_LON;
        double bd_lat = z * Math.sin(theta) + BD_LAT;
        return new double[] { bd_lat, bd_lon };
    }

    public static double[] bd2gcj(double lat, double lon) {
        // Removes the fixed offsets first, then subtracts the perturbations evaluated at the
        // shifted point, so the result approximately inverts gcj2bd rather than exactly.
        double x = lon - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double gg_lon = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new double[] { gg_lat, gg_lon };
    }

    public static double[] wgs2gcj(double lat, double lon) {
        // The offsets are computed relative to longitude 105 and latitude 35. The first argument
        // to each transform is the longitude offset, even though that parameter is named lat.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Turns the transform offsets into degrees: latitude divides by the meridian curvature
        // radius a(1 − e²)/(1 − e² sin²φ)^1.5, and longitude by the parallel radius a·cosφ/√(1 −
        // e² sin²φ).
        dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
        double mgLat = lat + dLat;
        double mgLon = lon + dLon;
        double[] loc = { mgLat, mgLon };
        return loc;
    }

    private static double transformLat(double lat, double lon) {
        // Polynomial plus sine terms in the two offsets; transformLon has the same structure with
        // different coefficients.
        double ret = -100.0 + 2.0 * lat + 3.0 * lon + 0.2 * lon * lon + 0.1 * lat * lon + 0.2 * Math.sqrt(Math.abs(lat));
        ret += (20.0 * Math.sin(6.0 * lat * pi) + 20.0 * Math.sin(2.0 * lat * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lon * pi) + 40.0 * Math.sin(lon / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(lon / 12.0 * pi) + 320 * Math.sin(lon * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double lat, double lon) {
        double ret = 300.0 + lat + 2.0 * lon + 0.1 * lat * lat + 0.1 * lat * lon + 0.1 * Math.sqrt(Math.abs(lat));
        ret += (20.0 * Math.sin(6.0 * lat * pi) + 20.0 * Math.sin(2.0 * lat * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lat * pi) + 40.0 * Math.sin(lat / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(lat / 12.0 * pi) + 300.0 * Math.sin(lat / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    // Get device Resolution
    public static Point getScreenResolution(Activity activity) {
        Display d = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize fills size with the display's width and height in pixels.
        d.getSize(size);
        Log.d(TAG, ">>> size.x : " + size.x + ", size.y : " + size.y);
        return size;
    }

    public static String getExtension(String fileStr) {
        // Takes the text after the last '.': "a/b.tar.gz" gives "gz". With no '.', the whole
        // string comes back, and a trailing '.' gives null.
        String fileExtension = fileStr.substring(fileStr.lastIndexOf(".") + 1, fileStr.length());
        return TextUtils.isEmpty(fileExtension)  ? null : fileExtension;
    }

    public static String getFileName(String fileStr, boolean isExtension) {
        String fileName;
        if (isExtension) {
            // With true, the result keeps the leading '/' and drops the extension: "/dir/file.png"
            // gives "/file". With false, it keeps the extension: "file.png".
            fileName = fileStr.substring(fileStr.lastIndexOf("/"), fileStr.lastIndexOf("."));
        }
        else {
            fileName = fileStr.substring(fileStr.lastIndexOf("/") + 1);
        }
        return fileName;
    }

    public static int getNavigationBarHeight(Activity activity) {
        // Looks up the system navigation_bar_height dimension and returns 0 when the resource does
        // not exist.
        int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int deviceHeight = 0;
        if (resourceId > 0) {
            deviceHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        Log.d(TAG, ">>> deviceHeight : " + deviceHeight);
        return deviceHeight;
    }

    private void takeScreenshot(Activity activ) {
        Date now = new Date();
        android.text.format.DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {
            // create bitmap screen capture
            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + now + ".jpg";

            // The drawing cache is turned on so getDrawingCache returns a rendered bitmap, then
            // turned off after createBitmap has used it. The file name uses the Date's toString
            // form.
            View v1 = activ.getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            File imageFile = new File(mPath);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();

        } catch (Throwable e) {
            // Several error may come out with file handling or OOM
            e.printStackTrace();
        }
    }


    //거리계산
    public static double calculateDistance(double latitude1, double latitude2) {
        // Measures only the north–south separation in kilometres; longitude is not an input. For
        // example, 37.0 and 37.5 give 0.5 × 111.195 ≈ 55.6 km.
        double dist = Math.abs(latitude1-latitude2)*KM_PER_DEGREE_LATITUDE;
        return dist;
    }


    public static double calcDistancetoPixel(double fDistance)
    {
        return 0.0;
    }


    /////////////////os/////////////////////
    /////os version////
    public static String getOsVersion(){
        // These three return the Android release name, the API level number and the incremental
        // build string.
        return Build.VERSION.RELEASE;
    }

    /////sdk version////
    public static int getSDK(){
        return Build.VERSION.SDK_INT;
    }

// 폰 빌드 버전
    public static String getSoftwareBuildVersion(){
        return Build.VERSION.INCREMENTAL;
    }

    /**
     * Accessors for the shared spectrogram-full flag; setting it changes the canvas size chosen by
     * the next combineImagesNew, combineImagesHistory or combineImagesFull call.
     */
    public static boolean getSpectroFull(){return m_bSpectroFull;}
    public static void setSpectroFull(boolean bValue){ m_bSpectroFull = bValue;}

}
