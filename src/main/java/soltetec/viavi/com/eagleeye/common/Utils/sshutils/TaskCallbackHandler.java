package soltetec.viavi.com.eagleeye.common.Utils.sshutils;

import com.jcraft.jsch.ChannelSftp;

import java.util.Vector;

/**
 * The Callback Interface to be implemented by the
 * method that wants the output of the Task.
 */
public interface TaskCallbackHandler {
    void OnBegin();

    /**
     * receives the listed SFTP entries.
     */
    void onTaskFinished(Vector<ChannelSftp.LsEntry> results);

    /**
     * Signals failure without any detail, so implementers cannot tell what went wrong.
     */
    void onFail();
}
