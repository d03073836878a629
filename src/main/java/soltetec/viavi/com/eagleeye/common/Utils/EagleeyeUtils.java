/*
 * Holds the app's shared constants and a set of static helpers. The constants cover log tags,
 * storage folders under external storage, message and socket codes, units, auto setup keys,
 * licence option strings and instrument types. The helpers check network state, format frequencies
 * and parse firmware version strings against thresholds. They also build and clear the Eagle
 * folder tree, append text or bytes to timestamped files in the root folder, dump logcat, and read
 * screen and OS details. The folder paths are fixed once, when the class loads. The write helpers
 * open files directly under PATH_EAGLE_ROOT without creating it, so checkApkFolder has to run
 * before them or each write fails with a logged IOException. The mutable statics (GPS_INSTRUMENT,
 * m_bSpectroFull, m_nSendMessageType) are shared by every caller in the process.
 */
package soltetec.viavi.com.eagleeye.common.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EagleeyeUtils {
    /**
     * Evaluates to "EAGLEEYE_EagleeyeUtils", because getSimpleName drops the package.
     */
    public static String TAG = "EAGLEEYE_" + EagleeyeUtils.class.getSimpleName();
    public static String TAG_USBTMC = "USBTMC";
    public static final int m_nLicenceCheckCount = 6;

    // Attributes
    public static final int RESULT_OK = -1;
    /**
     * Together with RESULT_OK above, these hold the same values Android's Activity uses for
     * RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_CANCELED = 0;
    public final static String CRLF = "\r\n";
    /**
     * Used by getLog as the character buffer size of its BufferedReader.
     */
    private final static int BUFFER_SIZE = 4096;


    /**
     * Has the shape checkFirmwareVer parses: three dot-separated fields, the last ending in one
     * extra character.
     */
    public static final String strTestFW = "5.050.008b";

    /**
     * Ordinals match the int codes below only up to SIMSOCK_QUERY_CMD (9). The enum inserts
     * SIMSOCK_QUERY_MODE at 10, so SIMSOCK_RECONNECT and SIMSOCK_ERROR have ordinals 11 and 12,
     * while their int codes are 0x0A and 0x0B.
     */
    public enum MessageType {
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
    };

    public enum EagleEyeMode {
        EE_MODE_IA,
        EE_MODE_SC,
        EE_MODE_TAGS,
        EE_MODE_TAGS_RAN,
        EE_MODE_RTSA
    }

    /**
     * GPS_INSTRUMENT is neither final nor initialized, so it holds 0 until assigned, which keeps
     * it distinct from GPS_TABLET (1).
     */
    public static int GPS_INSTRUMENT;
    public static int GPS_TABLET = 1;

    // Routes
    public static final String PATH_EAGLE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Eagle/";
    /**
     * Every folder path ends in "/", so the write helpers can append a file name directly. The
     * external storage root is read once, at class initialization.
     */
    public static final String PATH_EAGLE_SCREENCAPTURE = PATH_EAGLE_ROOT + "EagleScreenCapture/";
    public static final String PATH_EAGLE_SAVE = PATH_EAGLE_ROOT + "Save/";
    public static final String PATH_EAGLE_REPORT = PATH_EAGLE_ROOT + "Report/";
    public static final String PATH_EAGLE_HELP = PATH_EAGLE_ROOT + "Help/";
    public static final String PATH_EAGLE_APK = PATH_EAGLE_ROOT + "Apk/";
    public static final String PATH_EAGLE_CACHE = PATH_EAGLE_ROOT + "Cache/";
    public static final String PATH_EAGLE_OFFLINEMAP = PATH_EAGLE_ROOT + "Offlinemap/";
    public static final String PATH_EAGLE_OFFLINEMAP_CACHES = PATH_EAGLE_OFFLINEMAP + "tile_Caches/";
    /**
     * The Download and osmdroid paths sit beside /Eagle/ rather than inside it, and checkApkFolder
     * does not create them.
     */
    public static final String PATH_DEVICE_DOWNLOAD = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/";
    /**
     * Temp_maps/ and Setup/ lie under the Eagle root but are not in checkApkFolder's list, so
     * nothing here creates them.
     */
    public static final String PATH_EAGLE_OFFLINEMAP_TEMP = PATH_EAGLE_ROOT + "Temp_maps/";
    public static final String PATH_EAGLE_CONFIG = PATH_EAGLE_ROOT + "Config/";
    public static final String PATH_OSM_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/osmdroid/";
    public static final String PATH_OSM_CACHE =PATH_OSM_ROOT+"tiles/";
    public static final String PATH_EAGLE_SETUP = PATH_EAGLE_ROOT +"Setup/";
    // Messages
    public final static int MSG_TYPE_CENTER_FREQ = 1;
    /**
     * Codes 1 to 23 name single analyzer settings and 100 to 103 name mode-level changes; no two
     * codes share a value.
     */
    public final static int MSG_TYPE_START_FREQ = 2;
    public final static int MSG_TYPE_STOP_FREQ = 3;
    public final static int MSG_TYPE_SPAN = 4;
    public final static int MSG_TYPE_REF_LEVEL = 5;
    public final static int MSG_TYPE_SCALE_DIV = 6;
    public final static int MSG_TYPE_ATTEN = 7;
    public final static int MSG_TYPE_ATTEN_MODE = 8;
    public final static int MSG_TYPE_PREAMP_FIRST = 9;
    public final static int MSG_TYPE_EXT_OFF = 10;
    public final static int MSG_TYPE_EXT_MODE = 11;
    public final static int MSG_TYPE_RBW = 12;
    public final static int MSG_TYPE_RBW_MODE = 13;
    public final static int MSG_TYPE_VBW = 14;
    public final static int MSG_TYPE_VBW_MODE = 15;
    public final static int MSG_TYPE_VBWRBW = 16;
    public final static int MSG_TYPE_TRACE_DET = 17;
    public final static int MSG_TYPE_AVG = 18;
    public final static int MSG_TYPE_SWEEP_TIME_MODE = 19;
    public final static int MSG_TYPE_SA_INT_BW = 20;
    public final static int MSG_TYPE_SWEEP_HOLD = 21;
    public final static int MSG_TYPE_GATED_SWEEP = 22;
    public final static int MSG_TYPE_GATE_SPAN = 23;
    public final static int MSG_TYPE_MODE = 100;
    public final static int MSG_TYPE_SA_MODE = 101;
    public final static int MSG_TYPE_IA_MODE = 102;
    public final static int MSG_TYPE_TAGS_SYNC = 103;

    // Units
    public final static String UNIT_S = "s";
    public final static String UNIT_MILLISEC = "ms";
    public final static String UNIT_MICROSEC = "us";
    public final static String UNIT_SEC = "sec";
    public final static String UNIT_FREQ_HZ = "Hz";
    public final static String UNIT_FREQ_KHZ = "kHz";
    public final static String UNIT_FREQ_MHZ = "MHz";
    public final static String UNIT_FREQ_GHZ = "GHz";
    public final static String UNIT_FREQ_dbm = "dBm";
    public final static String UNIT_FREQ_db = "dB";
    public final static String UNIT_NULL = "";

    /**
     * These are int factors, so dividing a long frequency by them truncates: 1500000 / HztoMHz is
     * 1. hzToMHzText keeps the fraction instead.
     */
    public static final int HztoMHz = 1000000;
    public static final int HztoKHz = 1000;

    // In Auto Setup
    public final static String SETUP_EQUIP_NULL = "";

    public final static String SETUP_EQUIP_CENTERFREQ = "liCenterFreq";
    public final static String SETUP_EQUIP_STARTFREQ = "liStartFreq";
    public final static String SETUP_EQUIP_STOPFREQ = "liStopFreq";
    public final static String SETUP_EQUIP_SPAN = "liSpan";

    public final static String SETUP_EQUIP_REFLEVEL = "fRefLevel";
    public final static String SETUP_EQUIP_SCALE = "nScaleDiv";

    public final static String SETUP_EQUIP_ATTENVALUE = "nAttenuation";
    public final static String SETUP_EQUIP_ATTENMODE = "nAttenuationMode";

    public final static String SETUP_EQUIP_PREAMP = "nPreampMode";
    public final static String SETUP_EQUIP_AUTO_PREAMP = "nAutoPreampMode";
    public final static String SETUP_EQUIP_EXOFFSETVALUE = "fExternalOffset";
    public final static String SETUP_EQUIP_EXOFFSETMODE = "nExternalOffsetMode";

    public final static String SETUP_EQUIP_RBW = "nRBW";
    public final static String SETUP_EQUIP_RBWMODE = "nRBWMode";
    public final static String SETUP_EQUIP_VBW = "nVBW";
    public final static String SETUP_EQUIP_VBWMODE = "nVBWMode";
    public final static String SETUP_EQUIP_VBWRBW = "nRBWVBW";
    public final static String SETUP_EQUIP_SWEEP = "nSweepMode";
    public final static String SETUP_EQUIP_AVERAGE = "nAverage";
    public final static String SETUP_EQUIP_HOLD = "nGlobalHold";

    public final static String VALUE_STANDARD = "Standard";
    public final static String VALUE_COUPLE = "Couple";
    public final static String VALUE_MANUAL = "Manual";
    public final static String VALUE_AUTO = "Auto";
    public final static String VALUE_ON = "On";
    public final static String VALUE_OFF = "Off";
    public final static String VALUE_DOWNLINK = "DownLink";
    public final static String VALUE_UPLINK = "UpLink";

    /**
     * The VBW/RBW ratio choices run from 1 down to 0.003 as decimal text, largest first.
     */
    public final static String VALUE_VBWRBW_1 = "1";
    public final static String VALUE_VBWRBW_2 = "0.3";
    public final static String VALUE_VBWRBW_3 = "0.1";
    public final static String VALUE_VBWRBW_4 = "0.03";
    public final static String VALUE_VBWRBW_5 = "0.01";
    public final static String VALUE_VBWRBW_6 = "0.003";

    // Trigger
    public final static String VALUE_TRIG_INT = "Internal";
    public final static String VALUE_TRIG_VIDEO = "Video";
    public final static String VALUE_TRIG_GPS = "GPS";
    public final static String VALUE_TRIG_EXT = "External";

    public final static String VALUE_ABSOLUTE = "Absolute";
    public final static String VALUE_RELATIVE = "Relative";

    // Connection
    public final static String CONNECT_TYPE_WIFI = "wifi";
    public final static String CONNECT_TYPE_USB = "usb";

    public final static String CONNECT_TARGET_CA4G = "CA4G";
    public final static String CONNECT_TARGET_CA5G = "CA5G";
    public final static String CONNECT_TARGET_ONA = "ONA";

    /**
     * Server-side folder paths, each starting and ending with "/" so a file name can be appended.
     */
    public final static String PATH_SERVER_UPGRADE_FOLDER = "/upgrade/Eagleeye/";
    public final static String PATH_SERVER_UPGRADE_FOLDER_TEST = "/upgrade/Eagleeye/upgrade_test/";
    public final static String PATH_SERVER_LICENSE_FOLDER = "/fileshare/EagleEye/license/";
    public final static String PATH_SERVER_LICENSE_FOLDER_TEST = "/fileshare/EagleEye/license_test/";

    // Licence Codes
    public final static String VALUE_SWOPT_6G = "\"F001\"";
    public final static String VALUE_SWOPT_40G = "\"F002\"";
    public final static String VALUE_SWOPT_18G = "\"F018\"";
    public final static String VALUE_SWOPT_S002 = "\"S002\"";
    public final static String VALUE_SWOPT_S004 = "\"S004\"";
    public final static String VALUE_SWOPT_S180 = "\"S180\"";
    public final static String VALUE_SWOPT_S021 = "\"S021\"";
    public final static String VALUE_SWOPT_S046 = "\"S046\"";

    public final static String VALUE_SWOPT_S015 = "\"S015\"";
    public final static String VALUE_SWOPT_S013 = "\"S013\"";

    // RA Licence List
    public final static String VALUE_RA_SWOPT_RAN   = "\"RA_5GNR_RAN\"";
    public final static String VALUE_RA_SWOPT_INTAN = "\"RA_IA\"";
    /**
     * VALUE_RA_SWOPT_RTSA and VALUE_RA_SWOPT_WIFI hold the same strings as VALUE_ONA_SWOPT_RTSA
     * and VALUE_ONA_SWOPT_WIFI, so an equality test cannot tell the RA and ONA lists apart for
     * these two.
     */
    public final static String VALUE_RA_SWOPT_RTSA  = "\"ONA_SP_RTSA\"";
    public final static String VALUE_RA_SWOPT_TAGS  = "\"RA_TAGS\"";
    public final static String VALUE_RA_SWOPT_GSS = "\"RA_GSS\"";
    public final static String VALUE_RA_SWOPT_GPS = "\"RA_GNSS\"";
    public final static String VALUE_RA_SWOPT_WIFI = "\"ONA_MF_WIFI\"";

    // ONA Licence List
    public final static String VALUE_ONA_SWOPT_RAN   = "\"ONA_SP_5GRAN\"";
    public final static String VALUE_ONA_SWOPT_INTAN = "\"ONA_SP_INTAN\"";
    public final static String VALUE_ONA_SWOPT_RTSA  = "\"ONA_SP_RTSA\"";
    public final static String VALUE_ONA_SWOPT_TAGS  = "\"ONA_SP_TAGS\"";
    public final static String VALUE_ONA_SWOPT_GSS = "\"ONA_SP_GSS\"";
    public final static String VALUE_ONA_SWOPT_GPS = "\"ONA_SP_GNSS\"";
    public final static String VALUE_ONA_SWOPT_WIFI = "\"ONA_MF_WIFI\"";
    public final static String VALUE_ONA_SWOPT_DGNSS = "\"ONA_SP_DGNSS\"";

    // Instrument type
    public static final int INST_CA4G = 0x00;
    public static final int INST_CA5G = 0x01;
    public static final int INST_ONA  = 0x02;

    /**
     * Process-wide flag, read and written through getSpectroFull and setSpectroFull at the end of
     * the class.
     */
    public static boolean m_bSpectroFull = false;

    //USBTMC
    public static final int SIMSOCK_CONNECTED = 0x00;
    public static final int SIMSOCK_DATA = 0x01;
    public static final int SIMSOCK_DISCONNECTED = 0x02;
    public static final int SIMSOCK_DATA_SPEC = 0x03;
    public static final int USBTMC_DEVICEINFO = 0x04;
    public static final int SIMSOCK_BATTERY = 0x05;
    public static final int SIMSOCK_TAGSSYNC = 0x06;
    public static final int SIMSOCK_REQ_CMD = 0x07;
    public static final int SIMSOCK_QUERY_IDN = 0x08;
    public static final int SIMSOCK_QUERY_CMD = 0x09;
    public static final int SIMSOCK_RECONNECT = 0x0A;
    public static final int SIMSOCK_ERROR = 0x0B;

    /**
     * Starts at 0, the same value as SIMSOCK_CONNECTED.
     */
    public static int m_nSendMessageType = 0;

    //SFTP
    public static final int SFTP_CONNECTED = 0x00;
    public static final int SFTp_DISCONNECTED = 0x01;

    public static final String VALUE_START = "Start";
    public static final String VALUE_STOP = "Stop";
    /**
     * Both values begin with a space, so appending one to other text leaves a separator.
     */
    public static final String VALUE_GATED_MEASURE_ZERO = " MeasureZero";
    public static final String VALUE_GATED_MEASURE_SWEEP = " MeasureSweep";

    /**
     * Returns true when Wi-Fi or mobile data is CONNECTED or CONNECTING. A null Context, or a null
     * NetworkInfo for a network type the device lacks, raises a NullPointerException that yields
     * false. Because of the ||, a null Wi-Fi info ends the call before mobile is checked.
     */
    public static boolean isOnline(Context c) {
        try {
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            return isUp(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)) ||
                    isUp(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * A network still CONNECTING already counts as up.
     */
    private static boolean isUp(NetworkInfo info) {
        NetworkInfo.State state = info.getState();
        return state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING;
    }

    /**
     * Scale 6 divides any long Hz value exactly, so HALF_UP never rounds. stripTrailingZeros with
     * toPlainString then trims the digits: 1850500000 gives "1850.5 MHz" and 2000000000 gives
     * "2000 MHz", not "2E+3".
     */
    public static String hzToMHzText(long centerFrequency) {
        return BigDecimal.valueOf(centerFrequency).divide(BigDecimal.valueOf(1000000), 6, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString() + " MHz";
    }

    /**
     * mkdirs also creates missing parent folders. Failure is only logged, and a path that already
     * exists, even as a plain file, is left as it is.
     */
    public static void createDirIfNotExists(String path) {
        File file = new File(path);
        if (!file.exists())
            if (!file.mkdirs())
                Log.e(TAG, "Could not create folder " + path);
    }

    /**
     * Upper check at 71: "5.071.001b" passes, "5.071.000b" fails and "5.072.000b" passes.
     */
    public static boolean checkCA5GFirmwareVer(String strFirmwareVer) {
        return checkFirmwareVer(strFirmwareVer, 71.0, true);
    }

    /**
     * Upper check at 900: a middle field of 900 needs build 1 or more, and 901 or higher passes at
     * any build.
     */
    public static boolean checkONAFirmwareVer(String strFirmwareVer) {
        return checkFirmwareVer(strFirmwareVer, 900, true);
    }

    /**
     * Lower check at 76: "5.076.002b" is true, while "5.077.002b" and "5.076.000b" are false.
     */
    public static boolean checkCA5GFW_is076(String strFirmwareVer) {
        return checkFirmwareVer(strFirmwareVer, 76.0, false);
    }

    /**
     * Parses versions shaped like strTestFW: the middle field is compared with thresholdVal, and
     * the last field, once its final character is dropped, must be at least 1 unless the middle
     * field lies above an upper threshold. For "5.050.008b" that
     * gives middle 50 and build 8. The CA5G check (50 >= 71) is false, and the 076 check (50 <=
     * 76) is true. Unparseable input returns false, but a null string still throws.
     */
    private static boolean checkFirmwareVer(String strFirmwareVer, double thresholdVal, boolean isUpper) {
        boolean bResult = false;
        try {
            double dMiddle = 0;
            double dBuild = 0;

            // split takes a regex, so the dot is escaped; an unescaped "." would match every
            // character and leave no fields.
            String[] strSpilt = strFirmwareVer.split("\\.");

            // Fewer than three fields returns false without throwing, for example "5.050." (split
            // drops the trailing empty field). Fields after the third are ignored.
            if (strSpilt.length >= 3) {
                // CA4G major ver : 5.xxx.xxB => strSpilt[1] is "xxx"
                dMiddle = Double.parseDouble(strSpilt[1]);
                // Drops the last character before parsing. "8" without a suffix becomes "" and
                // throws NumberFormatException; an empty third field makes substring(0, -1) throw
                // StringIndexOutOfBoundsException. Both are caught below and the result stays
                // false.
                dBuild = Double.parseDouble(strSpilt[2].substring(0, strSpilt[2].length() - 1));
                Log.d(TAG, "firmware middle = " + dMiddle + " / build = " + dBuild);
                // For the upper check a middle above the threshold passes at any build; the
                // threshold itself needs build 1 or higher. The lower check needs build 1 or higher.
                if (isUpper) {
                    if (dMiddle > thresholdVal || (dMiddle >= thresholdVal && dBuild >= 1)) {
                        bResult = true;
                    }
                } else if (dBuild >= 1) {
                    if (dMiddle <= thresholdVal) {
                        bResult = true;
                    }
                }
            }
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            // Only these two exception types are caught; bResult keeps its initial false.
            Log.e(TAG, "Could not parse firmware version " + strFirmwareVer, e);
        }
        Log.d(TAG, "firmware ver = " + strFirmwareVer + " / result = " + bResult);
        return bResult;
    }

    /**
     * Creates the folder tree in list order, each level skipped if it already exists. The Apk
     * folder is then deleted with all its contents and made again empty, so every call removes
     * whatever was stored there. Any exception, such as a SecurityException, is logged and the
     * remaining steps are skipped.
     */
    public static void checkApkFolder() {
        try {
            String[] paths = new String[] {
                    PATH_EAGLE_ROOT,
                    PATH_EAGLE_SCREENCAPTURE,
                    PATH_EAGLE_SAVE,
                    PATH_EAGLE_REPORT,
                    PATH_EAGLE_HELP,
                    PATH_EAGLE_CONFIG,
                    PATH_EAGLE_CACHE,
                    PATH_EAGLE_OFFLINEMAP,
                    PATH_EAGLE_OFFLINEMAP_CACHES
            };
            for (String path : paths) {
                createDirIfNotExists(path);
            }
            File fileApk = new File(PATH_EAGLE_APK);
            if (fileApk.exists()) {
                deleteDirectory(fileApk);
            }
            createDirIfNotExists(PATH_EAGLE_APK);
        }
        catch (Exception e) {
            Log.e(TAG, "Could not prepare the Eagle folders.", e);
        }
    }

    /**
     * Deletes depth first, because File.delete cannot remove a folder that still has entries.
     * Failed deletions of children are only logged, and results from nested folders are ignored.
     * The returned value says only whether dir itself was removed, which is false if it was
     * missing or still holds files. For a plain file, listFiles returns null and the file itself
     * is deleted.
     */
    public static boolean deleteDirectory(File dir) {
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory())
                        EagleeyeUtils.deleteDirectory(file);
                    else
                        if (!file.delete())
                            Log.w(TAG, "Could not delete " + file);
                }
            }
        }
        return dir.delete();
    }

    /**
     * Gives 24-hour local time with seconds, year first.
     */
    public static String getSystemTime() {
        return timestamp("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * A new formatter per call avoids sharing a SimpleDateFormat across threads. Locale.US keeps
     * ASCII digits whatever the device language; the device's default time zone applies.
     */
    private static String timestamp(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        return sdf.format(new Date());
    }

    /**
     * The file name changes each hour, so every call within one hour appends to the same file, one
     * entry per line.
     */
    public static void writeLog(String strLog) {
        String strLogFile = timestamp("yyyy-MM-dd-HH") + "_log.txt";
        String failedPath = PATH_EAGLE_ROOT + strLogFile;
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(failedPath,true))) {
            writer.write(strLog);
            writer.write("\n");
        } catch (IOException e) {
            Log.e(TAG, "Could not append to " + failedPath, e);
        }
    }

    /**
     * Same as writeLog, but into an hourly _tmp.txt file.
     */
    public static void writeTmp(String strLog) {
        String strLogFile = timestamp("yyyy-MM-dd-HH") + "_tmp.txt";
        String tmpPath = PATH_EAGLE_ROOT + strLogFile;
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(tmpPath,true))) {
            writer.write(strLog);
            writer.write("\n");
        } catch (IOException e) {
            Log.e(TAG, "Could not append to " + tmpPath, e);
        }
    }

    /**
     * The name is month first and changes each minute, so it never collides with writeLog's hourly
     * _log.txt names even though both end the same way.
     */
    public static void writeTmpCache(String strLog) {
        String strLogFile = timestamp("MM-dd-yyyy_HHmm") + "_log.txt";
        String tmpPath = PATH_EAGLE_ROOT + strLogFile;
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(tmpPath,true))) {
            writer.write(strLog);
            writer.write("\n");
        } catch (IOException e) {
            Log.e(TAG, "Could not append to " + tmpPath, e);
        }
    }

    /**
     * Appends to a per-minute file ending in _log_gs.txt, kept apart from writeTmpCache's file for
     * the same minute.
     */
    public static void writeTmpGate(String strLog) {
        String strLogFile = timestamp("MM-dd-yyyy_HHmm") + "_log_gs.txt";
        String tmpPath = PATH_EAGLE_ROOT + strLogFile;
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(tmpPath,true))) {
            writer.write(strLog);
            writer.write("\n");
        } catch (IOException e) {
            Log.e(TAG, "Could not append to " + tmpPath, e);
        }
    }

    /**
     * The file name has no timestamp, so this file keeps growing across calls and runs.
     */
    public static void writeTmpSerial(String strLog) {
        String strLogFile = "eagleeye_tmp_sn.txt";
        String tmpPath = PATH_EAGLE_ROOT + strLogFile;
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(tmpPath,true))) {
            writer.write(strLog);
            writer.write("\n");
        } catch (IOException e) {
            Log.e(TAG, "Could not append to " + tmpPath, e);
        }
    }

    /**
     * Opens the file without append, so two calls in the same minute leave only the last array. A
     * null array writes nothing, and an empty array creates an empty file.
     */
    public static void writeToFile(byte[] bData) {
        if (bData == null) {
            return;
        }
        String strLogFile = PATH_EAGLE_ROOT + timestamp("MM-dd-yyyy_HHmm") + "_log_bin.dat";
        File file = new File(strLogFile);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bData);
        } catch (IOException e) {
            Log.e(TAG, "Could not write " + strLogFile, e);
        }
    }

    /**
     * "-d" makes logcat dump its current buffer and exit, so the read loop ends. The filter keeps
     * the listed tags at the given priority, and "*:S" silences every other tag. If the process
     * cannot start, the error is logged and an empty string comes back.
     */
    public static String getLog(Context context) {
        String[] commandToGetLog = new String[] {
                "logcat", "-d",
                // filter a super-set of the data to be exported
                "AndroidRuntime:E System.err:* APITask:* Utility:* ReTweetActivity:* ImagePreview:* TextPreview:* MovieView:* *:S"
        };

        StringBuilder log = new StringBuilder();

        String lineSeparator = System.getProperty("line.separator");
        try {
            Process process = Runtime.getRuntime().exec(commandToGetLog);
            try (BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()), BUFFER_SIZE)) {
                String line;
                while ((line = br.readLine()) != null) {
                    log.append(line);
                    log.append(lineSeparator);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not read logcat.", e);
        }
        return log.toString();
    }

    /**
     * Display.getSize reports the area available to the app, which can leave out system bars such
     * as the navigation bar; getNavigationBarHeight reads that height separately.
     */
    public static Point getScreenResolution(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point resolution = new Point();
        display.getSize(resolution);
        Log.d(TAG, "screen resolution = " + resolution.x + "x" + resolution.y);
        return resolution;
    }

    // Extract file extension without the dot
    public static String getExtension(String fileName) {
        // Get extension of file name
        int lastDot = fileName.lastIndexOf('.');
        // "a.tar.gz" gives "gz". A name with no dot gives null, and "a." gives null through the
        // empty check. The dot is not limited to the last path segment, so "dir.v2/file" gives
        // "v2/file".
        if (lastDot < 0)
            return null;
        String extension = fileName.substring(lastDot + 1);
        return TextUtils.isEmpty(extension) ? null : extension;
    }

    // Extract file name, optionally without the extension
    public static String getFileName(String fileName, boolean withoutExtension) {
        // lastIndexOf returns -1 when there is no slash, so lastSlash + 1 starts at 0. A dot
        // counts only after the last slash: "/a.b/c" gives "c", "/x/report.csv" without extension
        // gives "report", and ".bashrc" gives "".
        int lastSlash = fileName.lastIndexOf('/');
        if (withoutExtension) {
            int lastDot = fileName.lastIndexOf('.');
            if (lastDot > lastSlash)
                return fileName.substring(lastSlash + 1, lastDot);
            return fileName.substring(lastSlash + 1);
        }
        return fileName.substring(lastSlash + 1);
    }

    public static int getNavigationBarHeight(Activity activity) {
        // Looks up the system dimension by name in the "android" package. It returns 0 when the
        // resource is absent, and the resource's size otherwise, whether or not a bar is currently
        // shown.
        int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int heightPx = resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
        Log.d(TAG, "navigation bar height = " + heightPx + "px");
        return heightPx;
    }

    /**
     * Mean Earth radius in kilometres; one degree of latitude is 2π·6371/360, about 111.19 km.
     */
    private static final double EARTH_RADIUS = 6371;
    private static final double KM_PER_DEGREE_LATITUDE = (EARTH_RADIUS * 2 * Math.PI/360);

    /**
     * Uses latitude only, with longitude not involved: latitudes 1.0 and 0.5 give 0.5 × 111.19,
     * about 55.6 km, in either order because of Math.abs.
     */
    public static double calculateDistance(double startingLatitude, double endingLatitude) {
        return Math.abs(startingLatitude - endingLatitude) * KM_PER_DEGREE_LATITUDE;
    }

    /**
     * These three read Build.VERSION: the user-visible release string, the API level number and
     * the build's incremental identifier.
     */
    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static int getSDK() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String getSoftwareBuildVersion() {
        return android.os.Build.VERSION.INCREMENTAL;
    }

    /**
     * Reads and writes the shared m_bSpectroFull flag, visible to every caller in the process.
     */
    public static boolean getSpectroFull() {
        return m_bSpectroFull;
    }

    public static void setSpectroFull(boolean bValue) {
        m_bSpectroFull = bValue;
    }
}
