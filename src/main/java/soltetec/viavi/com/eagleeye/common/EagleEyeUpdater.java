/*
 * Checks an SFTP update server for a newer build and takes the user from the check to the install.
 * start() shows a spinner and arms a 10 s timeout on the main looper. A background thread then
 * opens the shared session and polls it, and on success RemoteHandler brings control back to the
 * main thread to list the upgrade folder. The first listed filename is parsed as a version and
 * compared with the installed versionName; the result either prompts a download or reports no
 * update, and is recorded in default shared preferences. Download completion arrives through
 * DownloadCompleteHandler, which checks the file and launches the installer, while remoteFiles,
 * targetFile and checkCompleted carry state between these steps.
 */
package soltetec.viavi.com.eagleeye.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

import soltetec.viavi.com.eagleeye.R;
import soltetec.viavi.com.eagleeye.common.Utils.EagleeyeUtils;
import soltetec.viavi.com.eagleeye.common.Utils.SFTPUtill;
import soltetec.viavi.com.eagleeye.common.Utils.SoundEffect;
import soltetec.viavi.com.eagleeye.common.Utils.sshutils.SessionController;
import soltetec.viavi.com.eagleeye.common.Utils.sshutils.SessionUserInfo;
import soltetec.viavi.com.eagleeye.common.Utils.sshutils.SftpProgressDialog;
import soltetec.viavi.com.eagleeye.common.Utils.sshutils.TaskCallbackHandler;

/**
 * Checks the update server via SFTP for a newer APK version, downloads it, and launches the system package installer.
 *
 * Lists /upgrade/Eagleeye/upgrade_test/ instead when the ona800_test_ftp_debug preference is set to true.
 */
public class EagleEyeUpdater {

    private static final String TAG = "eagleeye.common.EagleEyeUpdater";

    /** Maximum time to wait for the update check before telling the user it failed. */
    private static final long CHECK_TIMEOUT_MS = 10000;

    /** How many times the background connector thread polls the session before giving up. */
    private static final int CONNECT_POLL_MAX_ATTEMPTS = 20;

    /** Delay between connection poll attempts, in milliseconds. */
    private static final long CONNECT_POLL_INTERVAL_MS = 3000;

    /** Message id used to signal that the update check ran past {@link #CHECK_TIMEOUT_MS}. */
    private static final int MSG_CHECK_TIMEOUT = 1001;

    /**
     * Used as the context for every dialog, toast, resource lookup, preference access and
     * package-manager call in the flow.
     */
    private final Activity activity;
    private final SoundEffect sound;
    private final UpdateOutcomeListener listener;

    /**
     * Both handlers are bound to the main looper, so messages sent from the polling thread or the
     * session controller run where dialogs and toasts may be touched.
     */
    private final RemoteHandler remoteHandler = new RemoteHandler(this);
    private final DownloadCompleteHandler downHandler = new DownloadCompleteHandler(this);
    /**
     * Fires once, CHECK_TIMEOUT_MS after start(), and reports failure only if the listing has not
     * yet set checkCompleted. It does not stop the background poll, so a connection that arrives
     * later still goes on to onSessionReady().
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_CHECK_TIMEOUT || checkCompleted) {
                return;
            }
            // checkDialog is non-null here because start() creates it before posting this message.
            checkDialog.dismiss();
            sound.PlaySound(0, 2);
            Toast.makeText(activity, R.string.main_toast_checkupdate_fail, Toast.LENGTH_SHORT).show();
        }
    };

    /** Shown while connecting to the update server. */
    private ProgressDialog checkDialog;
    /**
     * Obtained once from SessionController.getSessionController() and reused for later checks;
     * connect() replaces its user info and handler every time.
     */
    private SessionController sessionController;

    /**
     * Written by the listing callback and read by downloadFile(); entry 0 is both the file that is
     * compared and the file that is downloaded.
     */
    private Vector<ChannelSftp.LsEntry> remoteFiles;
    /**
     * Filename of entry 0, kept so onDownloadComplete() can find the local copy under
     * PATH_EAGLE_APK.
     */
    private String targetFile;
    /**
     * Set only after a non-empty listing has been compared; the timeout handler reads it to stay
     * silent once a check has completed.
     */
    private boolean checkCompleted = false;
    /**
     * Set when the comparison finds the installed version equal or newer; reportNoUpdate() uses it
     * to choose between the up-to-date message and the failure message.
     */
    private boolean isLatestVersion = false;

    /**
     * Callback that receives the outcome of the update check.
     */
    public interface UpdateOutcomeListener {
        /** Called when a newer version has been found. */
        void onUpdateAvailable(String lastCheckDisplay);

        /** Called when no newer version exists or the check failed. */
        void onNoUpdate(String lastCheckDisplay);
    }

    /** @param sound sound effects for success/fail feedback. @param listener receives the check outcome. */
    public EagleEyeUpdater(Activity activity, SoundEffect sound, UpdateOutcomeListener listener) {
        this.activity = activity;
        this.sound = sound;
        this.listener = listener;
    }

    /** Kick off the update check: show the progress dialog, start the timeout, connect and list the remote files. */
    public void start() {
        checkDialog = new ProgressDialog(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        checkDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        checkDialog.setCancelable(false);
        checkDialog.setMessage(activity.getResources().getString(R.string.about_update_checkUpdate));
        checkDialog.show();
        // The timeout is armed before the worker thread starts, so it also covers a connect() call
        // that blocks.
        timeoutHandler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, CHECK_TIMEOUT_MS);

        // Reset on every start so that an earlier completed check cannot silence this run's
        // timeout.
        checkCompleted = false;
        // Connecting and polling both block, so they run off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect();
                awaitConnection();
            }
        }).start();
    }

    /** Opens the SFTP session to the upgrade folder and wires the session handlers. */
    private void connect() {
        SFTPUtill sessionInfo = new SFTPUtill("/upgrade/Eagleeye/");
        // Port 22 is fixed here; the user, host and password come from the SFTPUtill fields.
        SessionUserInfo userinfo = new SessionUserInfo(sessionInfo.user, sessionInfo.host, sessionInfo.password, 22);
        if (sessionController == null) {
            sessionController = SessionController.getSessionController();
            Log.d(TAG, "sftp session " + sessionInfo.user + " / " + sessionInfo.host);
        }

        sessionController.setUserInfo(userinfo);
        sessionController.setHanlder(downHandler);
        sessionController.connect();
        sessionController.setPath("");
    }

    /** Polls (bounded) until the session from the background thread is ready, then hands off to onSessionReady. */
    private void awaitConnection() {
        // Checks at most 20 times, each after a 3000 ms sleep. The earliest success is therefore
        // seen at 3 s, and the thread gives up after 60 s, well past the 10 s CHECK_TIMEOUT_MS.
        for (int i = 0; i < CONNECT_POLL_MAX_ATTEMPTS; i++) {
            try {
                Thread.sleep(CONNECT_POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again and abandons the wait without posting anything to
                // the main thread.
                Thread.currentThread().interrupt();
                return;
            }
            if (sessionController.getSessionConnected()) {
                Log.d(TAG, "session connected");
                // Message 0 is the only code RemoteHandler acts on; it routes to onSessionReady()
                // on the main thread.
                remoteHandler.sendEmptyMessage(0);
                return;
            }
            Log.d(TAG, "session not connected yet, attempt " + (i + 1));
        }
        // Nothing is posted when the poll gives up, so the user sees only the timeout toast.
        Log.w(TAG, "Gave up waiting for the SFTP session to connect.");
    }

    /** Runs on the main thread once the session is up: lists the remote folder and dismisses the check dialog. */
    private void onSessionReady() {
        Log.d(TAG, "handler session connected = " + sessionController.getSessionConnected());
        // Checked again on the main thread because the session state may have changed since the
        // poll saw it connected. If the session is gone, the spinner stays up until the timeout
        // dismisses it.
        if (!sessionController.getSessionConnected()) {
            Log.d(TAG, "session not connected");
            return;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
        // A debug preference switches the listing to the test subfolder; by default the release
        // folder is listed.
        String path = sp.getBoolean("ona800_test_ftp_debug", false) ? "/upgrade/Eagleeye/upgrade_test/"
                : "/upgrade/Eagleeye/";

        listRemoteFiles(path);
        if (checkDialog != null) {
            checkDialog.dismiss();
        }
    }

    /** Lists the files in the given server folder; the first entry is compared against the running version. */
    private void listRemoteFiles(String path) {
        // A second spinner covers the listing itself. The callback methods show and dismiss it,
        // and the catch blocks dismiss it when the call throws before any callback runs.
        final ProgressDialog waitingDialog = new ProgressDialog(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        waitingDialog.setIndeterminate(true);
        waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitingDialog.setCancelable(false);

        try {
            sessionController.listRemoteFiles(new TaskCallbackHandler() {
                @Override
                public void OnBegin() {
                    waitingDialog.show();
                }

                @Override
                public void onFail() {
                    Log.e(TAG, "Failed to list remote files.");
                    waitingDialog.dismiss();
                }

                @Override
                public void onTaskFinished(Vector<ChannelSftp.LsEntry> downEntry) {
                    remoteFiles = downEntry;
                    waitingDialog.dismiss();

                    // A null or empty listing counts as no update, and checkCompleted stays false
                    // on this path.
                    if (remoteFiles == null || remoteFiles.isEmpty()) {
                        Log.w(TAG, "The upgrade folder listing came back empty.");
                        reportNoUpdate();
                        return;
                    }

                    // Only the first entry is considered, in whatever order the listing returns;
                    // nothing is sorted here.
                    ChannelSftp.LsEntry entry = remoteFiles.get(0);
                    targetFile = entry.getFilename();
                    Log.d(TAG, "session sftp file name = " + targetFile);

                    boolean isServerNewer = isServerVersionNewer(targetFile);
                    Log.d(TAG, "isServerVersionNewer = " + isServerNewer);

                    // Set before branching, so the pending timeout ignores this check whichever
                    // way it goes.
                    checkCompleted = true;
                    if (isServerNewer) {
                        promptToDownload();
                    } else {
                        reportNoUpdate();
                    }
                }
            }, path);
        } catch (JSchException e) {
            Log.e(TAG, "Could not list remote files.", e);
            waitingDialog.dismiss();
        } catch (SftpException e) {
            Log.e(TAG, "Could not list remote files.", e);
            waitingDialog.dismiss();
        }
    }

    /** Compares the running version against the server filename, field by field (major.minor.patch[.qaBeta]). */
    private boolean isServerVersionNewer(String filename) {
        String tabletVersion = installedVersion();
        try {
            // The filename is split on dots with its name prefix at index 0, so fields 1 to 3 are
            // major, minor and patch. For example, X.1.8.2.apk gives [X, 1, 8, 2, apk].
            String[] filesplit = filename.split("[.]");
            String[] verstion = tabletVersion.split("[.]");
            Log.d(TAG, "Server version = " + filename + ", tablet version = " + tabletVersion);

            // Compares major, minor and patch in order and stops at the first difference. Against
            // an installed 1.8.1, X.1.8.2.apk is newer at the third field and X.1.7.9.apk is older
            // at the second.
            for (int i = 0; i < 3; i++) {
                int serverVer = Integer.parseInt(filesplit[i + 1]);
                int testVer = Integer.parseInt(verstion[i]);
                if (serverVer > testVer) {
                    return true;
                }
                if (serverVer < testVer) {
                    isLatestVersion = true;
                    return false;
                }
            }

            // More than five parts means a fourth number before the extension, as in
            // X.1.8.2.3.apk. That beta number is compared with the installed fourth field, or with
            // 0 when the installed version has only three fields.
            if (filesplit.length > 5) {
                int beta4Vers = verstion.length > 3 ? Integer.parseInt(verstion[3]) : 0;
                Log.d(TAG, "For QA Release, tablet betaver = " + beta4Vers);
                if (Integer.parseInt(filesplit[4]) > beta4Vers) {
                    return true;
                }
            }
            // Reached when all three fields match and the server has no higher beta number, so the
            // installed build counts as the latest.
            isLatestVersion = true;
        } catch (NumberFormatException e) {
            Log.e(TAG, "version parse failed, tablet version = " + tabletVersion + ", server filename = " + filename, e);
            return false;
        } catch (Exception e) {
            Log.e(TAG, "Could not compare versions against " + filename, e);
            return false;
        }
        return false;
    }

    /** Returns the version name of the installed app, or "1.7.0" when it cannot be read. */
    private String installedVersion() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Could not read the installed version.", e);
            // The fallback string lets the comparison still run when the package info cannot be
            // read.
            return "1.7.0";
        }
    }

    private void promptToDownload() {
        // The outcome is recorded and reported to the listener before the dialog appears, so it
        // stands even if the user chooses Later.
        listener.onUpdateAvailable(recordCheckOutcome(true));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage(R.string.about_update_newversionAvail)
                .setPositiveButton(R.string.about_update_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d(TAG, "session - start to sftp download");
                        // Runs on the main thread, from the dialog's button click.
                        downloadFile();
                    }
                })
                .setNegativeButton(R.string.about_update_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The user chose to update later; nothing to do.
                    }
                })
                .show();
    }

    private void reportNoUpdate() {
        listener.onNoUpdate(recordCheckOutcome(false));

        // A check that found the installed version current and a check that failed or could not
        // parse both arrive here; isLatestVersion tells them apart.
        final int messageId = isLatestVersion ? R.string.about_update_isLastest : R.string.main_toast_checkupdate_fail;
        Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show();
    }

    /** Stores the last-check metadata and returns the "last check" text. */
    private String recordCheckOutcome(boolean updateAvailable) {
        Resources resources = activity.getResources();
        // Locale.US keeps the date format and digits the same whatever the device locale; the date
        // is appended directly after the resource prefix.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        String lastUpdate = resources.getString(R.string.about_update_lastcheckon) + df.format(calendar.getTime());

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("update_avail", updateAvailable);
        ed.putString("lastupdate", lastUpdate);
        // apply() writes asynchronously, and the returned text does not depend on the write
        // finishing.
        ed.apply();
        return lastUpdate;
    }

    /** Downloads the newest remote file (first directory entry) to the local APK folder. */
    private void downloadFile() {
        // Stops a download when there is no session or no listing to take the file name from.
        if (sessionController == null || remoteFiles == null || remoteFiles.isEmpty()) {
            Log.w(TAG, "Nothing to download; the session or the file list is gone.");
            return;
        }

        // The dialog is passed to the session controller's downloadFile() below; this method
        // dismisses it only on the early return or when an exception is thrown.
        final SftpProgressDialog downloadDlg = new SftpProgressDialog(activity, 0);
        downloadDlg.setIndeterminate(false);
        downloadDlg.setMessage(activity.getResources().getString(R.string.about_update_downloading));
        downloadDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDlg.show();

        try {
            // Uses the same entry 0 whose name is held in targetFile, so the install step later
            // finds this exact file.
            ChannelSftp.LsEntry entry = remoteFiles.get(0);
            String filename = entry.getFilename();
            File folder = new File(EagleeyeUtils.PATH_EAGLE_APK);
            if (!folder.exists()) {
                Log.d(TAG, "Creating the local APK folder " + folder.getPath());
                // mkdir() creates only the last directory level, so the parent of PATH_EAGLE_APK
                // must already exist.
                folder.mkdir();
            }

            String downPath = EagleeyeUtils.PATH_EAGLE_APK + filename;
            // The remote name is joined into a local path, and a name with .. segments could
            // resolve outside the folder; such names are refused before any transfer starts.
            if (!isInApkFolder(downPath)) {
                Log.w(TAG, "The remote file name does not map into the local APK folder: " + filename);
                downloadDlg.dismiss();
                return;
            }
            Log.d(TAG, "Downloading remote = " + filename + " to local = " + downPath);
            // The return value is only logged. Installation is driven by the completion message to
            // DownloadCompleteHandler, not by this result.
            boolean downLoad = sessionController.downloadFile(filename, downPath, downloadDlg);
            Log.d(TAG, "downloadFile returned " + downLoad);
        } catch (JSchException e) {
            Log.e(TAG, "Could not download the update APK.", e);
            downloadDlg.dismiss();
            Toast.makeText(activity, R.string.main_toast_download_fail, Toast.LENGTH_LONG).show();
        } catch (SftpException e) {
            Log.e(TAG, "Could not download the update APK.", e);
            downloadDlg.dismiss();
            Toast.makeText(activity, R.string.main_toast_download_fail, Toast.LENGTH_LONG).show();
        }
    }

    /** Runs on the main thread when the background download reports completion. */
    private void onDownloadComplete() {
        // The message alone is not taken as proof of completion; the controller's completion flag
        // must also be set.
        if (!sessionController.getFileDownloadComplete()) {
            Log.d(TAG, "download not complete");
            return;
        }
        Log.d(TAG, "sftp downloaded file = " + targetFile);
        installApk(targetFile);
    }

    /** Launches the system package installer for the downloaded APK. */
    private void installApk(String filename) {
        Log.d(TAG, "installApk > filename = " + filename);
        // The path is rebuilt from targetFile and checked again against the folder, and for
        // existence, before it is handed to the installer.
        File apkFile = new File(EagleeyeUtils.PATH_EAGLE_APK + filename);
        if (!isInApkFolder(apkFile.getPath()) || !apkFile.exists()) {
            Log.w(TAG, "The downloaded APK is missing: " + apkFile);
            Toast.makeText(activity, R.string.main_toast_download_fail, Toast.LENGTH_LONG).show();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android O the user must have allowed this app to request installs. Without that
            // permission the method returns before clearing update_avail.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && !activity.getPackageManager().canRequestPackageInstalls()) {
                Log.w(TAG, "REQUEST_INSTALL_PACKAGES is not granted; cannot install.");
                return;
            }
            startInstall(apkFile);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(Uri.parse("file://" + apkFile), "application/vnd.android.package-archive");
            activity.startActivity(intent);
        }

        // update_avail is cleared once the installer launch has been attempted.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean("update_avail", false);
        ed.apply();
    }

    /** Returns whether the given local path resolves to a location inside the local APK folder. */
    private static boolean isInApkFolder(String path) {
        try {
            // Both paths are made canonical so that .. segments and symlinks are resolved before
            // the prefix test.
            String base = new File(EagleeyeUtils.PATH_EAGLE_APK).getCanonicalPath();
            // Appending the separator stops a sibling folder such as /base2/x.apk from matching a
            // base of /base.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return new File(path).getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            Log.e(TAG, "Could not resolve the local path " + path, e);
            return false;
        }
    }

    /** Launches the system package installer on Android N+ using a content:// URI from the FileProvider. */
    private void startInstall(File apkFile) {
        try {
            // The authority must match a provider declared in the manifest. getUriForFile throws
            // when the file lies outside that provider's configured paths, and the catch below
            // logs it.
            Uri contentUri = FileProvider.getUriForFile(activity, "soltetec.viavi.com.soltetec.provider", apkFile);
            Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            // The read-URI grant lets the installer open the content URI, and NEW_TASK starts it
            // in its own task.
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(installIntent);
        } catch (Exception e) {
            Log.e(TAG, "Could not launch the package installer for " + apkFile, e);
        }
    }

    /**
     * Carries the "session connected" signal from the polling thread to the main thread. The weak
     * reference lets a discarded updater be collected, in which case the message is dropped.
     */
    static class RemoteHandler extends Handler {

        private final WeakReference<EagleEyeUpdater> mUpdater;

        RemoteHandler(EagleEyeUpdater context) {
            super(Looper.getMainLooper());
            mUpdater = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            EagleEyeUpdater updater = mUpdater.get();
            if (updater != null) {
                switch (msg.what) {
                    case 0:
                        updater.onSessionReady();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Uses the same pattern for download completion: connect() registers this handler with the
     * session controller, and message 0 leads to onDownloadComplete().
     */
    static class DownloadCompleteHandler extends Handler {

        private final WeakReference<EagleEyeUpdater> mUpdater;

        DownloadCompleteHandler(EagleEyeUpdater context) {
            super(Looper.getMainLooper());
            mUpdater = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            EagleEyeUpdater updater = mUpdater.get();
            if (updater != null) {
                switch (msg.what) {
                    case 0:
                        updater.onDownloadComplete();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
