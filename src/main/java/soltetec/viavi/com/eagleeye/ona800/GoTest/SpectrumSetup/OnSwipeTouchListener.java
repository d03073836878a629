/*
 * Passes each touch event to a GestureDetector whose inner listener turns vertical flings into
 * onSwipeUp or onSwipeDown and tap-ups into onmSingleTapUp. The three hooks are empty here, so any
 * behaviour comes from subclasses that override them.
 */
package soltetec.viavi.com.eagleeye.ona800.GoTest.SpectrumSetup;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reacts to up and down swipes.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final String TAG = "eagleeye.ona800.GoTest.SpectrumSetup.OnSwipeTouchListener";

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context)
    {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeUp()
    {

    }

    public void onSwipeDown()
    {

    }

    public void onmSingleTapUp()
    {

    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        private static final int SWIPE_THRESHOLD = 50;
        private static final int SWIPE_VELOCITY_THRESHOLD = 30;

        @Override
        public boolean onDown(MotionEvent e)
        {
            // Claiming the down event makes onTouch return true for it, so the view keeps
            // delivering the rest of the gesture to the detector.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            onmSingleTapUp();
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            try
            {
                // A positive difference means the finger moved down the screen; for example, 400
                // to 320 gives -80, which is beyond 50 pixels, so with a vertical speed above 30
                // pixels per second it counts as a swipe up. Horizontal movement is ignored.
                float mDiffY = e2.getY() - e1.getY();

                if (Math.abs(mDiffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD)
                {
                    Log.d(TAG, "swipe "+(mDiffY > 0 ? "down" : "up")+", travel "+mDiffY+", velocity "+velocityY);

                    if (mDiffY > 0)
                    {
                        onSwipeDown();
                    }
                    else
                    {
                        onSwipeUp();
                    }
                }
            }
            catch (Exception e)
            {
                // Any exception thrown while reading the two events is logged and treated as no
                // swipe.
                Log.e(TAG, "could not measure fling", e);
            }

            // The fling is always reported as unhandled, even after a swipe hook has run.
            return false;
        }
    }
}
