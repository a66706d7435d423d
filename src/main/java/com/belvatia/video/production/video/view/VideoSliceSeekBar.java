/*
 * A horizontal range picker: two thumbs mark a left and a right value between 0 and maxValue over
 * a track, and an optional vertical line shows a play position. Values map linearly to pixels
 * through start(), span(), toX() and toValue(). onTouchEvent picks the nearer thumb on down and
 * sends each move through the same clamping setters the public API uses; those setters redraw and
 * notify the listener. updatePlayProgress blocks touch slicing until setSliceBlocked(false) is
 * called, while stopPlayProgress only hides the line.
 */
package com.belvatia.video.production.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VideoSliceSeekBar extends View {

    public interface SeekBarChangeListener {
        void onSeekBarValueChanged(int leftProgress, int rightProgress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    /**
     * selectedThumb is 0 for none, 1 for left and 2 for right. right starts equal to maxValue, so
     * a fresh bar covers the whole range.
     */
    private int maxValue = 100, minDiff, left, right = 100, selectedThumb, playPos;
    private boolean sliceBlocked, playing;
    private SeekBarChangeListener listener;

    public VideoSliceSeekBar(Context context) {
        this(context, null);
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The thumb radius is 10 dp in pixels; it also sets the track inset at each end and the
        // measured height.
        radius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setMaxValue(int max) {
        maxValue = Math.max(0, max);
        right = Math.min(right, maxValue);
        // Shrinking the maximum pulls right down first, then left, so left <= right still holds;
        // no listener call is made here.
        left = Math.min(left, right);
        invalidate();
    }

    public void setProgressMinDiff(int diff) {
        // Only later setLeftProgress and setRightProgress calls use the new gap; the current
        // thumbs are not moved.
        minDiff = Math.max(0, diff);
    }

    public int getLeftProgress() {
        return left;
    }

    public void setLeftProgress(int value) {
        // left stays within 0..right-minDiff. For example, with right 100 and minDiff 10, a
        // request of 95 becomes 90 and a negative request becomes 0.
        left = clamp(value, 0, Math.max(0, right - minDiff));
        changed();
    }

    public int getRightProgress() {
        return right;
    }

    public void setRightProgress(int value) {
        // right stays within left+minDiff..maxValue, with the lower bound capped at maxValue, so
        // clamp never receives an inverted range.
        right = clamp(value, Math.min(maxValue, left + minDiff), maxValue);
        changed();
    }

    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void setSliceBlocked(boolean blocked) {
        sliceBlocked = blocked;
        if (blocked) selectedThumb = 0;
    }

    public void updatePlayProgress(int pos) {
        playing = true;
        playPos = pos;
        // Playing clears any thumb selection and stops touches from moving the slice.
        setSliceBlocked(true);
        invalidate();
    }

    public void stopPlayProgress() {
        playing = false;
        invalidate();
    }

    public void setSeekBarChangeListener(SeekBarChangeListener l) {
        listener = l;
    }

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private void changed() {
        invalidate();
        if (listener != null) listener.onSeekBarValueChanged(left, right);
    }

    private float start() {
        return getPaddingLeft() + radius;
    }

    private float span() {
        // The pixel distance between the two extreme thumb centres, at least 1 so toValue cannot
        // divide by zero before layout. Example: width 220, no padding and radius 10 give start 10
        // and span 200.
        return Math.max(1f, getWidth() - getPaddingRight() - radius - start());
    }

    private float toX(int value) {
        // In that example, value 50 of max 100 lands at 10 + 100 = 110, and toValue(110) rounds
        // back to 50; a zero maximum pins every value to start.
        return start() + (maxValue == 0 ? 0 : span() * value / maxValue);
    }

    private int toValue(float x) {
        // Touches on the end insets give values below 0 or above maxValue, which the setters then
        // clamp.
        return Math.round((x - start()) / span() * maxValue);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Height is the thumb diameter plus vertical padding; resolveSize lets an exact or smaller
        // parent spec override it.
        int h = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(h, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f, half = radius / 3, l = toX(left), r = toX(right);
        paint.setColor(0xFFBDBDBD);
        canvas.drawRect(start(), cy - half, start() + span(), cy + half, paint);
        paint.setColor(0xFF2196F3);
        canvas.drawRect(l, cy - half, r, cy + half, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(l, cy, radius, paint);
        canvas.drawCircle(r, cy, radius, paint);
        paint.setColor(0xFF2196F3);
        canvas.drawCircle(l, cy, radius * 0.6f, paint);
        canvas.drawCircle(r, cy, radius * 0.6f, paint);
        if (playing) {
            paint.setColor(0xFFF44336);
            paint.setStrokeWidth(radius / 4);
            // The play position is clamped, so an out-of-range value draws at one end of the
            // track.
            float x = toX(clamp(playPos, 0, maxValue));
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false on down means no further events of that gesture reach this view.
        if (sliceBlocked || !isEnabled()) return false;
        float x = e.getX();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float dl = Math.abs(x - toX(left)), dr = Math.abs(x - toX(right));
                // On a tie, such as both thumbs at the same value, a touch left of them takes the
                // left thumb and any other touch takes the right one. This lets an overlapped pair
                // be pulled apart in either direction.
                selectedThumb = dl < dr || (dl == dr && x < toX(left)) ? 1 : 2;
                // This stops a scrolling parent from taking over the drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            // Down falls through into move, so the chosen thumb jumps to the touch point at once.
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == 1) setLeftProgress(toValue(x));
                else if (selectedThumb == 2) setRightProgress(toValue(x));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release or cancel clears the selection, so later moves change nothing until the
                // next down.
                selectedThumb = 0;
                invalidate();
                return true;
        }
        return true;
    }
}
