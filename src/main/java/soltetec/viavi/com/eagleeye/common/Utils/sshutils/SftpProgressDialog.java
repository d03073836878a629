/*
 * Shows JSch transfer progress in kilobytes. JSch calls init, count and end on the transfer
 * thread. Each call posts its widget update to the main thread, and end closes the dialog.
 */
package soltetec.viavi.com.eagleeye.common.Utils.sshutils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jcraft.jsch.SftpProgressMonitor;

/** Progress dialog fed by a JSch transfer, in KB; it closes when the transfer ends. */
public class SftpProgressDialog extends ProgressDialog implements SftpProgressMonitor {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private long mBytes;

    public SftpProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void init(int op, String src, String dest, final long max) {
        mBytes = 0;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Sizes are whole kilobytes: a 5,000,000-byte file gives a maximum of 4882.
                setMax((int) (max / 1024));
                setProgress(0);
            }
        });
    }

    @Override
    public boolean count(long count) {
        // count receives the bytes in each chunk, so the running total is kept here.
        mBytes += count;
        final int kb = (int) (mBytes / 1024);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                setProgress(kb);
            }
        });
        // Returning true lets the transfer go on.
        return true;
    }

    @Override
    public void end() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }
}
