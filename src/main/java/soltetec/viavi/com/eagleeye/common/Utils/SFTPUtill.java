/*
 * Reads the update server's login once, when the object is built. FTPUtill reuses these fields, so
 * both transports use the same server settings.
 */
package soltetec.viavi.com.eagleeye.common.Utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import soltetec.viavi.com.eagleeye.common.EagleEyeApp;

/**
 * Where the update server is: host ("name" or "name:port"), user and password come from the
 * preferences update_server_host, update_server_user and update_server_password; path is the
 * upgrade folder on the server.
 */
public class SFTPUtill {
    public static final String PREF_HOST = "update_server_host";
    public static final String PREF_USER = "update_server_user";
    public static final String PREF_PASSWORD = "update_server_password";

    public final String host;
    public final String user;
    public final String password;
    public final String path;

    public SFTPUtill(String path) {
        // Preferences are read only here, so a setting changed later takes effect only in a new
        // instance. A missing key yields "".
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(EagleEyeApp.getAppContext());
        this.host = sp.getString(PREF_HOST, "");
        this.user = sp.getString(PREF_USER, "");
        this.password = sp.getString(PREF_PASSWORD, "");
        this.path = path;
    }
}
