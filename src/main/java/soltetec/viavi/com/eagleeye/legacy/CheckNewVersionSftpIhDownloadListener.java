/*
 * Dialog click listener for the EagleEyeMain_Ready_ih checker: any button press logs under the
 * main object's TAG, then calls that object's sftp_downloadFile through the stored checker.
 */
package soltetec.viavi.com.eagleeye.legacy;

import android.content.DialogInterface;
import android.util.Log;

class CheckNewVersionSftpIhDownloadListener implements DialogInterface.OnClickListener {

    final EagleEyeMain_Ready_ih.CheckNewVersionSFTP checkNewVersionSftp;

    CheckNewVersionSftpIhDownloadListener(EagleEyeMain_Ready_ih.CheckNewVersionSFTP checkNewVersionSFTP) {
        checkNewVersionSftp = checkNewVersionSFTP;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d(checkNewVersionSftp.eagleEyeMain.TAG, "session - start to sftp download");
        checkNewVersionSftp.eagleEyeMain.sftp_downloadFile();
    }
}
