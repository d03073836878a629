/*
 * Dialog click listener for the EagleEyeMain_Ready checker that takes no action on any click; it
 * only stores the checker passed in.
 */
package soltetec.viavi.com.eagleeye.legacy;

import android.content.DialogInterface;

class CheckNewVersionSftpNoOpListener implements DialogInterface.OnClickListener {

    final EagleEyeMain_Ready.CheckNewVersionSFTP checkNewVersionSftp;

    CheckNewVersionSftpNoOpListener(EagleEyeMain_Ready.CheckNewVersionSFTP checkNewVersionSFTP) {
        checkNewVersionSftp = checkNewVersionSFTP;
    }

    @Override
    public void onClick(DialogInterface dialog, int code) {

    }
}
