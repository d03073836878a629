/*
 * Dialog click listener that, for any button, logs a start message and begins the SFTP file
 * download on the main object reached through the stored version checker.
 */
package soltetec.viavi.com.eagleeye.legacy;

import android.content.DialogInterface;
import android.util.Log;

class CheckNewVersionSftpDownloadListener implements DialogInterface.OnClickListener {

    final EagleEyeMain_Ready.CheckNewVersionSFTP checkNewVersionSftp;

    CheckNewVersionSftpDownloadListener(EagleEyeMain_Ready.CheckNewVersionSFTP checkNewVersionSFTP) {
        checkNewVersionSftp = checkNewVersionSFTP;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d(checkNewVersionSftp.eagleEyeMain.TAG, "session - start to sftp download");
        checkNewVersionSftp.eagleEyeMain.sftp_downloadFile();
    }
}
