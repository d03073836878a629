/*
 * Dialog click listener for the EagleEyeMain_Ready_ih checker that takes no action on any click;
 * it only stores the checker passed in.
 */
package soltetec.viavi.com.eagleeye.legacy;

import android.content.DialogInterface;

class CheckNewVersionSftpIhNoOpListener implements DialogInterface.OnClickListener {

    final EagleEyeMain_Ready_ih.CheckNewVersionSFTP checkNewVersionSftp;

    CheckNewVersionSftpIhNoOpListener(EagleEyeMain_Ready_ih.CheckNewVersionSFTP checkNewVersionSFTP) {
        checkNewVersionSftp = checkNewVersionSFTP;
    }

    @Override
    public void onClick(DialogInterface dialog, int code) {

    }
}
