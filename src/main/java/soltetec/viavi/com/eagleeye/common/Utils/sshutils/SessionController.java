/*
 * Keeps the app's single SSH/SFTP connection to the update server. setUserInfo must come before
 * connect(), which opens the session and its SFTP channel on a new thread. Callers poll
 * getSessionConnected() until it is ready; listRemoteFiles and downloadFile throw JSchException
 * before then. A listing changes the channel's current folder, and downloads name files relative
 * to it, so a file is downloaded after its folder has been listed. Session and channel are swapped
 * out together: connect() first tears down the old pair, and disconnect() clears both.
 */
package soltetec.viavi.com.eagleeye.common.Utils.sshutils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.util.Vector;

/**
 * The one SSH session to the update server. connect() opens it in the background (callers poll
 * getSessionConnected()); listings and downloads run in the background too, the listing callbacks
 * come back on the main thread, and a finished download sends message 0 to the handler given in
 * setHanlder(). A host written "name:port" overrides the port of the user info.
 */
public class SessionController {
    private static final String TAG = "eagleeye.common.Utils.sshutils.SessionController";
    private static final int CONNECT_TIMEOUT_MS = 10000;
    /**
     * Created lazily by the synchronized getter, so every caller shares the same session.
     */
    private static SessionController sController;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private SessionUserInfo mUserInfo;
    private Handler mHandler;
    private String mPath = "";
    /**
     * Volatile because the connect thread writes these fields while the UI thread polls them.
     */
    private volatile Session mSession;
    private volatile SftpController mSftpController;

    private SessionController() {
    }

    public static synchronized SessionController getSessionController() {
        if (sController == null)
            sController = new SessionController();
        return sController;
    }

    public void setUserInfo(SessionUserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public void setHanlder(Handler handler) {
        mHandler = handler;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void connect() {
        // The user info is captured when connect() is called, so a later setUserInfo does not
        // affect this attempt. If none was set, the thread fails with NullPointerException.
        final SessionUserInfo info = mUserInfo;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any earlier session and channel are closed before a new one is opened.
                disconnect();
                String host = info.getHost();
                int port = info.getPort();
                // With a port in the host, for example "srv:2222", the session uses "srv" and 2222
                // instead of info.getPort(). A non-numeric suffix throws NumberFormatException on
                // this thread.
                int colon = host.lastIndexOf(':');
                if (colon > 0) {
                    port = Integer.parseInt(host.substring(colon + 1));
                    host = host.substring(0, colon);
                }
                try {
                    Session session = new JSch().getSession(info.getUser(), host, port);
                    session.setUserInfo(info);
                    session.setPassword(info.getPassword());
                    // mSession is assigned last, after the channel exists. So
                    // getSessionConnected() turns true only once getSftpController() is usable. On
                    // failure both fields stay null.
                    session.connect(CONNECT_TIMEOUT_MS);
                    mSftpController = new SftpController(session);
                    mSession = session;
                } catch (JSchException e) {
                    Log.e(TAG, "Could not connect to " + host + ":" + port, e);
                }
            }
        }).start();
    }

    public synchronized void disconnect() {
        if (mSftpController != null)
            mSftpController.disconnect();
        if (mSession != null)
            mSession.disconnect();
        mSftpController = null;
        mSession = null;
    }

    public boolean getSessionConnected() {
        return mSession != null && mSession.isConnected();
    }

    public SftpController getSftpController() {
        return mSftpController;
    }

    public boolean getFileDownloadComplete() {
        // False while no channel exists, so it reads false both before a download and after a
        // failed connect.
        return mSftpController != null && mSftpController.getDownloadComplete();
    }

    /** Lists the folder (under the path set with setPath) without "." and "..", newest first. */
    public void listRemoteFiles(final TaskCallbackHandler callback, final String path) throws JSchException, SftpException {
        // The channel is read once, so a disconnect during the listing does not swap it out under
        // the worker thread.
        final SftpController sftp = mSftpController;
        if (!getSessionConnected() || sftp == null)
            throw new JSchException("The SFTP session is not connected");
        // OnBegin runs on the caller's thread, before the work starts.
        callback.OnBegin();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The folder asked for is appended directly to the base path from setPath,
                    // with no separator added.
                    final Vector<ChannelSftp.LsEntry> files = sftp.listFiles(mPath + path);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onTaskFinished(files);
                        }
                    });
                } catch (SftpException e) {
                    Log.e(TAG, "Could not list " + path, e);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail();
                        }
                    });
                }
            }
        }).start();
    }

    /** Starts downloading a file of the listed folder; returns true once the download is under way. */
    public boolean downloadFile(final String remote, final String local, final SftpProgressDialog progress) throws JSchException, SftpException {
        final SftpController sftp = mSftpController;
        if (!getSessionConnected() || sftp == null)
            throw new JSchException("The SFTP session is not connected");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Message 0 goes out only when the download succeeded and a handler is set. A
                // failure sends nothing, and getFileDownloadComplete() stays false.
                if (sftp.download(remote, local, progress) && mHandler != null)
                    mHandler.sendEmptyMessage(0);
            }
        }).start();
        // Always true, since the transfer has only been started.
        return true;
    }
}
