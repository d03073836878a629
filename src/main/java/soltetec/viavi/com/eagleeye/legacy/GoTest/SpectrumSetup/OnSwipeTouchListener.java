/*
 * Turns touch events on a view into vertical swipe and single-tap callbacks by passing them to a
 * GestureDetector. Subclasses override onSwipeDown, onSwipeUp and onmSingleTapUp; the defaults
 * only log or do nothing.
 */
package soltetec.viavi.com.eagleeye.legacy.GoTest.SpectrumSetup;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {

    private GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    public void onmSingleTapUp(){

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns the detector's result; on ACTION_DOWN this is onDown's true, which keeps the
        // view receiving the rest of the gesture.
        return gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * A fling must exceed both limits: pixels of vertical travel and pixels per second of
         * vertical speed.
         */
        private static final int SWIPE_THRESHOLD = 50;
        private static final int SWIPE_VELOCITY_THRESHOLD = 30;

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                Log.d("onFling", "diffY =  " + diffY);
                // Only vertical movement is tested. A fling from y 100 to 170 at 200 px/s gives
                // diffY 70 and counts as a swipe down, while 40 px of travel is ignored however
                // fast it is.
                if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    Log.d("onFling", "Math.abs(diffY) > SWIPE_THRESHOLD   ==  " + Math.abs(diffY) + " > " + SWIPE_THRESHOLD);
                    Log.d("onFling", "Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD   ==  " + Math.abs(velocityY) + " > " + SWIPE_VELOCITY_THRESHOLD);

                    if (diffY > 0) {
                        onSwipeDown();
                        Log.d("onFling", "onSwipeDown()");
                    } else {
                        onSwipeUp();
                        Log.d("onFling", "onSwipeUp()");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns false whether or not a swipe fired, so the detector always reports the fling
            // as not consumed.
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            onmSingleTapUp();
            return super.onSingleTapUp(e);
        }
    }

    public void onSwipeDown() {
        Log.d("onFling", "onSwipeDown()");
    }

    public void onSwipeUp() {
        Log.d("onFling", "onSwipeUp()");
    }
}
