/*
 * Runs each message on the main thread through a caller-supplied Dispatch, passing along the owner
 * recovered from its weak reference. A message that arrives after the owner has been collected
 * reaches no code at all.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that hands each message to a Dispatch together with its owner.
 * Holds the owner only through a WeakReference, so queued messages do not keep a finished
 * activity alive; messages that arrive after the owner is gone are dropped.
 */
public class ActivityHandler<T> extends Handler {

    public interface Dispatch<T> {
        void handle(T owner, Message msg);
    }

    private final WeakReference<T> mOwner;
    private final Dispatch<T> mDispatch;

    public ActivityHandler(T owner, Dispatch<T> dispatch) {
        // Bound to the main looper, so Dispatch.handle runs on the UI thread whichever thread
        // built the handler.
        super(Looper.getMainLooper());
        mOwner = new WeakReference<T>(owner);
        mDispatch = dispatch;
    }

    @Override
    public void handleMessage(Message msg) {
        // The strong reference exists only for the length of this call, so the owner can still be
        // collected between messages.
        T owner = mOwner.get();
        if (owner != null) {
            mDispatch.handle(owner, msg);
        }
    }
}
