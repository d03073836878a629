/*
 * Supplies the login for the SFTP session, both to SessionController, which reads host, port and
 * user from it, and to JSch, which calls back into it during the handshake. Its values are fixed
 * at construction.
 */
package soltetec.viavi.com.eagleeye.common.Utils.sshutils;

import android.util.Log;

import com.jcraft.jsch.UserInfo;

/**
 * Login data of the SFTP update server, answering JSch's prompts: the password is given, and the
 * server's host key is accepted when JSch asks about it.
 */
public class SessionUserInfo implements UserInfo {
    private static final String TAG = "eagleeye.common.Utils.sshutils.SessionUserInfo";

    private final String mUser;
    private final String mHost;
    private final String mPassword;
    /**
     * SessionController uses this port only when the host has no ":port" suffix.
     */
    private final int mPort;

    public SessionUserInfo(String user, String host, String password, int port) {
        mUser = user;
        mHost = host;
        mPassword = password;
        mPort = port;
    }

    public String getUser() {
        return mUser;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    @Override
    public String getPassphrase() {
        // Null, since key files are not used.
        return null;
    }

    @Override
    public String getPassword() {
        return mPassword;
    }

    @Override
    public boolean promptPassword(String message) {
        // Returning true lets JSch go on and read getPassword().
        return true;
    }

    @Override
    public boolean promptPassphrase(String message) {
        // False, since no passphrase is ever supplied.
        return false;
    }

    @Override
    public boolean promptYesNo(String message) {
        Log.d(TAG, message);
        return true;
    }

    @Override
    public void showMessage(String message) {
        Log.d(TAG, message);
    }
}
