/*
 * Wraps one SFTP channel opened on a connected session. It lists a folder, which also makes that
 * folder the channel's current one, and downloads files named relative to it. Calls go to the one
 * channel, so a listing and a download running at the same time would share its current folder.
 */
package soltetec.viavi.com.eagleeye.common.Utils.sshutils;

import android.util.Log;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/** The SFTP channel of a session: folder listing and file download. */
public class SftpController {
    private static final String TAG = "eagleeye.common.Utils.sshutils.SftpController";

    private final ChannelSftp mChannel;
    /**
     * Volatile because a download thread writes it while other threads read it through
     * getDownloadComplete().
     */
    private volatile boolean mDownloadComplete = false;

    SftpController(Session session) throws JSchException {
        mChannel = (ChannelSftp) session.openChannel("sftp");
        // Opening and connecting the channel here means a built controller is ready to use. A
        // failure throws out of SessionController's connect thread.
        mChannel.connect();
    }

    /** Enters the folder and lists it without "." and "..", newest first. */
    Vector<ChannelSftp.LsEntry> listFiles(String folder) throws SftpException {
        // The cd is lasting: later downloads name files relative to this folder.
        mChannel.cd(folder);
        Vector<ChannelSftp.LsEntry> files = new Vector<>();
        for (ChannelSftp.LsEntry entry : mChannel.ls(".")) {
            if (!entry.getFilename().equals(".") && !entry.getFilename().equals(".."))
                files.add(entry);
        }
        Collections.sort(files, new Comparator<ChannelSftp.LsEntry>() {
            @Override
            public int compare(ChannelSftp.LsEntry a, ChannelSftp.LsEntry b) {
                // Arguments are reversed for newest first: entries with mtimes 100 and 200 sort as
                // 200, then 100.
                return Integer.compare(b.getAttrs().getMTime(), a.getAttrs().getMTime());
            }
        });
        return files;
    }

    /** Downloads a file of the current folder; true once it is fully written. */
    boolean download(String remote, String local, SftpProgressMonitor monitor) {
        // Reset first, so a failed download never reports the previous file's success.
        mDownloadComplete = false;
        try {
            mChannel.get(remote, local, monitor);
            mDownloadComplete = true;
        } catch (SftpException e) {
            Log.e(TAG, "Could not download " + remote, e);
        }
        return mDownloadComplete;
    }

    public boolean getDownloadComplete() {
        return mDownloadComplete;
    }

    void disconnect() {
        mChannel.disconnect();
    }
}
