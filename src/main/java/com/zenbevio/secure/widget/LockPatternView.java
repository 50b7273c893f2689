/*
 * Records a gesture across a 3×3 grid of circles. Touch events map each finger position to a cell
 * number row*3+col, add each cell to the list at most once, and on lift hand a copy of the list to
 * the listener. A host can replay a pattern or mark it with setPattern and setDisplayMode. Wrong
 * draws the path in red, and the other two modes draw it in blue.
 */
package com.zenbevio.secure.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势图案：手指划过的格子依次连成图案，抬起时交给 OnPatternListener（格子编号 0-8）
 */
public class LockPatternView extends View {

    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternDetected(List<Integer> pattern);
    }

    /**
     * Holds the cells in the order they were touched. Touch handling and onDraw both use it, and
     * every new touch-down clears it.
     */
    private final List<Integer> pattern = new ArrayList<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;
    /**
     * While false, onTouchEvent returns false at once, so the pattern on screen stays as it is.
     */
    private boolean inputEnabled = true;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    /**
     * Copies the cells instead of keeping the caller's list, then redraws through setDisplayMode.
     */
    public void setPattern(DisplayMode mode, List<Integer> cells) {
        pattern.clear();
        pattern.addAll(cells);
        setDisplayMode(mode);
    }

    public void clearPattern() {
        pattern.clear();
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    /**
     * A point counts only inside a circle of 35% of the smaller cell side around the cell centre.
     * On a 300×300 view the cells are 100 wide: (150,150) gives cell 4, while (110,150) is 40 from
     * that centre, beyond the 35 radius, and gives -1. This way a finger crossing a gap near a
     * corner does not pick up a neighbouring cell.
     */
    private int cellAt(float x, float y) {
        float w = getWidth() / 3f, h = getHeight() / 3f;
        int col = (int) (x / w), row = (int) (y / h);
        if (col < 0 || col > 2 || row < 0 || row > 2) {
            return -1;
        }
        float dx = x - (col + 0.5f) * w, dy = y - (row + 0.5f) * h;
        float r = Math.min(w, h) * 0.35f;
        return dx * dx + dy * dy <= r * r ? row * 3 + col : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Falls through so that the touch-down point can itself become the first cell.
                clearPattern();
                // fall through
            case MotionEvent.ACTION_MOVE:
                int cell = cellAt(event.getX(), event.getY());
                // A cell already in the pattern is skipped, so passing over it again adds nothing
                // and draws nothing.
                if (cell >= 0 && !pattern.contains(cell)) {
                    pattern.add(cell);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A gesture that touched no cell reports nothing. The listener gets a copy, so a
                // later clearPattern does not change what it received.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<Integer>(pattern));
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 3f, h = getHeight() / 3f;
        // Circles use 30% of the smaller cell side, a little inside the 35% touch radius in
        // cellAt.
        float r = Math.min(w, h) * 0.3f;
        int selected = displayMode == DisplayMode.Wrong ? Color.rgb(0xd0, 0x30, 0x30) : Color.rgb(0x51, 0x9f, 0xf9);
        paint.setStrokeWidth(r / 4);
        // Lines are drawn first, so the circles painted afterwards cover the line ends at each
        // centre.
        for (int i = 1; i < pattern.size(); i++) {
            int a = pattern.get(i - 1), b = pattern.get(i);
            paint.setColor(selected);
            canvas.drawLine((a % 3 + 0.5f) * w, (a / 3 + 0.5f) * h, (b % 3 + 0.5f) * w, (b / 3 + 0.5f) * h, paint);
        }
        for (int i = 0; i < 9; i++) {
            paint.setColor(pattern.contains(i) ? selected : Color.rgb(0xbb, 0xbb, 0xbb));
            canvas.drawCircle((i % 3 + 0.5f) * w, (i / 3 + 0.5f) * h, r, paint);
        }
    }
}
