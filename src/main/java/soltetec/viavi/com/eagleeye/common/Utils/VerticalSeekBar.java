/*
 * Turns a SeekBar upright. Width and height are swapped when it is measured and sized, and the
 * canvas is rotated when it is drawn. Touches are handled here rather than by SeekBar, which would
 * read them along the horizontal axis. The listener's start and stop callbacks are called from
 * here by hand.
 */
package soltetec.viavi.com.eagleeye.common.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: the bottom is 0 and the top is max. It is a plain SeekBar turned a
 * quarter turn, so the usual listener and thumb work; touches are read along the height.
 */
public class VerticalSeekBar extends SeekBar {

    private Drawable mThumb;
    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        super.setOnSeekBarChangeListener(l);
        // The listener is kept so onTouchEvent can call onStartTrackingTouch and
        // onStopTrackingTouch itself.
        mListener = l;
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        mThumb = thumb;
    }

    /** The thumb drawable; its bounds follow the progress along the bar. */
    public Drawable getSeekBarThumb() {
        return mThumb != null ? mThumb : getThumb();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent lays out its track for a horizontal bar as long as this view is tall.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with swapped specs and storing the result swapped back gives the view an
        // upright size, while the parent still thinks in horizontal terms.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees and shifting by the height draws the horizontal track so that
        // its start sits at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-running the size logic recomputes the thumb's bounds for the new progress, so the
        // thumb moves even when the size has not changed.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (mListener != null && event.getAction() == MotionEvent.ACTION_DOWN)
            mListener.onStartTrackingTouch(this);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The position is measured up from the bottom padding and clamped to the track.
                // With height 200, paddings 10 and 10, and max 100, the range is 180. A touch at
                // y=100 gives 200-10-100=90, so progress is round(100*90/180)=50. A touch above
                // the top clamps to the full range, giving max. A view with no usable height
                // (range 0 or less) leaves progress unchanged.
                int range = getHeight() - getPaddingTop() - getPaddingBottom();
                if (range > 0) {
                    float y = Math.max(0, Math.min(range, getHeight() - getPaddingBottom() - event.getY()));
                    setProgress(Math.round(getMax() * y / range));
                }
                break;
            default:
                break;
        }
        if (mListener != null && event.getAction() == MotionEvent.ACTION_UP)
            mListener.onStopTrackingTouch(this);
        return true;
    }
}
