/* Replacement for com.appyvet:materialrangebar's RangeBar (no registry serves it): a bar of ticks from
 * tickStart to tickEnd every tickInterval with two pins; a touch moves the nearer pin to the nearest
 * tick and the listener hears the new pin indices and values. */
package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {
    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float tickStart = 0f;
    private float tickEnd = 5f;
    private float tickInterval = 1f;
    private int leftIndex = 0;
    private int rightIndex = 5;
    private boolean rangeBarEnabled = true;
    private int selectorColor = Color.DKGRAY;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context) {
        this(context, null);
    }

    /**
     * Here the attrs reach only View: the library's RangeBar reads its own XML attributes (tick
     * range, colours and the like) from them, so layout settings for this bar have no effect in
     * this stub, and the library's three-argument constructor is absent.
     */
    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        setMinimumHeight((int) (48 * context.getResources().getDisplayMetrics().density));
    }

    public void setTickStart(float tickStart) {
        this.tickStart = tickStart;
        resetPins();
    }

    public void setTickEnd(float tickEnd) {
        this.tickEnd = tickEnd;
        resetPins();
    }

    public void setTickInterval(float tickInterval) {
        this.tickInterval = tickInterval;
        resetPins();
    }

    public void setRangeBarEnabled(boolean enabled) {
        rangeBarEnabled = enabled;
        invalidate();
    }

    public void setSelectorColor(int color) {
        selectorColor = color;
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * An interval of zero or less, or an end not above the start, gives one tick here; the
     * library's tick setters instead throw IllegalArgumentException when the tick count falls
     * below two.
     */
    private int getTickCount() {
        return tickInterval > 0 && tickEnd > tickStart ? (int) ((tickEnd - tickStart) / tickInterval) + 1 : 1;
    }

    public String getLeftPinValue() {
        return valueAt(leftIndex);
    }

    public String getRightPinValue() {
        return valueAt(rightIndex);
    }

    private void movePins(int left, int right) {
        leftIndex = left;
        rightIndex = right;
        invalidate();
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, getLeftPinValue(), getRightPinValue());
        }
    }

    private void resetPins() {
        leftIndex = 0;
        rightIndex = getTickCount() - 1;
        invalidate();
    }

    private String valueAt(int index) {
        float value = tickStart + index * tickInterval;
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }

    private float xOf(int index) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        int last = getTickCount() - 1;
        return getPaddingLeft() + (last == 0 ? 0 : width * index / last);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!rangeBarEnabled || !isEnabled() || getWidth() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_UP) {
            int last = getTickCount() - 1;
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            int tick = Math.round((event.getX() - getPaddingLeft()) / width * last);
            tick = Math.max(0, Math.min(last, tick));
            boolean moveLeft = tick < leftIndex || Math.abs(tick - leftIndex) < Math.abs(tick - rightIndex);
            int left = moveLeft ? tick : leftIndex;
            int right = moveLeft ? rightIndex : tick;
            if (left != leftIndex || right != rightIndex) {
                movePins(left, right);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(xOf(0), y, xOf(getTickCount() - 1), y, paint);
        paint.setColor(rangeBarEnabled ? selectorColor : Color.GRAY);
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, paint);
        canvas.drawCircle(xOf(leftIndex), y, paint.getStrokeWidth() * 2, paint);
        canvas.drawCircle(xOf(rightIndex), y, paint.getStrokeWidth() * 2, paint);
    }
}
