/*
 * Downloads update files over plain FTP, using the server host, user and password that SFTPUtill
 * reads from preferences. All calls share one FTPClient, so they must run in order: connect,
 * login, cd into the given path, list, DownloadContents for each wanted entry, then logout and
 * disconnect. Every step except disconnect passes IOException on to the caller, and the boolean
 * steps report refusal by returning false rather than throwing.
 */
package soltetec.viavi.com.eagleeye.common.Utils;

import android.util.Log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * FTP access to the update server (the fallback to SFTP), on commons-net. The server comes from
 * the same preferences as SFTPUtill; a host without ":port" uses port 21. Downloads go to
 * EagleeyeUtils.PATH_EAGLE_APK.
 */
public class FTPUtill {
    private static final String TAG = "eagleeye.common.Utils.FTPUtill";

    public final String host;
    public final String user;
    public final String password;
    public final String path;
    public final FTPClient ftpClient = new FTPClient();

    public FTPUtill(String path) {
        // An SFTPUtill is built only to read the server preferences.
        SFTPUtill server = new SFTPUtill(path);
        this.host = server.host;
        this.user = server.user;
        this.password = server.password;
        this.path = path;
    }

    public void connect() throws IOException {
        // The last colon splits the port off: "srv:2121" has its colon at index 3, so the client
        // connects to "srv" on port 2121. A colon at index 0, or none, sends the whole string as
        // the host. A non-numeric port throws NumberFormatException.
        int colon = host.lastIndexOf(':');
        if (colon > 0)
            ftpClient.connect(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)));
        else
            ftpClient.connect(host);
    }

    public boolean login() throws IOException {
        boolean ok = ftpClient.login(user, password);
        // Passive mode and binary type are set even when login fails. Binary type stops FTP's
        // text-mode line-ending translation, which would corrupt an APK.
        ftpClient.enterLocalPassiveMode();
        ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
        return ok;
    }

    public boolean cd() throws IOException {
        return ftpClient.changeWorkingDirectory(path);
    }

    public FTPFile[] list() throws IOException {
        return ftpClient.listFiles();
    }

    /** Downloads the file from the current folder into the local APK folder. */
    public boolean DownloadContents(FTPFile file) throws IOException {
        File dir = new File(EagleeyeUtils.PATH_EAGLE_APK);
        if (!dir.exists() && !dir.mkdirs())
            Log.e(TAG, "Could not create " + dir);
        // The local file is named after the remote entry and created before the transfer starts,
        // so a false return from retrieveFile leaves that file behind. The stream is closed either
        // way.
        try (OutputStream out = new FileOutputStream(new File(dir, file.getName()))) {
            return ftpClient.retrieveFile(file.getName(), out);
        }
    }

    public void logout() throws IOException {
        ftpClient.logout();
    }

    public void disconnect() throws IOException {
        if (ftpClient.isConnected())
            ftpClient.disconnect();
    }
}
