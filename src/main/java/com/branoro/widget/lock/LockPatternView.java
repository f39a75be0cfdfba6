/*
 * Tracks a gesture drawn over a 3x3 grid. Touch events hit-test dots with hitCell, addCell appends
 * them (plus any dot jumped over) to pattern and marks them in drawn, and onDraw renders the line
 * and the dots from those two structures. pattern keeps the order, while drawn is the lookup
 * hitCell uses to refuse a dot twice, so both must change together, as setPattern, clearPattern
 * and appendCell do. ACTION_DOWN clears and starts a new pattern, MOVE adds dots including
 * historical samples, UP hands a copy to the listener, and CANCEL clears it. The DisplayMode picks
 * the colour: Wrong is red, any other mode is blue.
 */
package com.branoro.widget.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A 3x3 grid of dots on which the user draws a gesture pattern by dragging from dot to dot.
 * The listener hears when drawing starts, each dot added, and the finished pattern.
 */
public class LockPatternView extends View {

    /**
     * The side of the grid; Cell.CELLS, the drawn lookup and the pattern capacity are all sized
     * from it.
     */
    private static final int SIZE = 3;
    private static final int COLOR_REGULAR = 0xFFB0B0B0;
    private static final int COLOR_CORRECT = 0xFF3D8CE0;
    private static final int COLOR_WRONG = Color.RED;

    /**
     * One dot of the grid; row and column are 0..2.
     */
    public static final class Cell {
        /**
         * One shared instance per position, so Cell.of returns the same object for the same row
         * and column, and cells compare by reference.
         */
        private static final Cell[][] CELLS = new Cell[SIZE][SIZE];

        static {
            for (int i = 0; i < SIZE; i++) {
                for (int j = 0; j < SIZE; j++) {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        final int row;
        final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        /**
         * Throws ArrayIndexOutOfBoundsException for a row or column outside 0..2.
         */
        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /**
     * How the current pattern is shown: Correct while drawing or accepted, Wrong when rejected.
     */
    public enum DisplayMode {
        Correct,
        /**
         * onDraw draws Animate exactly like Correct.
         */
        Animate,
        Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Capacity nine, since each dot can enter the pattern only once.
     */
    private final ArrayList<Cell> pattern = new ArrayList<>(SIZE * SIZE);
    /**
     * drawn[row][column] is true exactly when that dot is in pattern.
     */
    private final boolean[][] drawn = new boolean[SIZE][SIZE];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private OnPatternListener onPatternListener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean tactileFeedbackEnabled = true;
    /**
     * True from ACTION_DOWN until UP or CANCEL; while it is set, onDraw extends the line to the
     * finger.
     */
    private boolean patternInProgress;
    /**
     * The last touch position, the loose end of the line while drawing; -1 until the first touch.
     */
    private float inProgressX = -1;
    private float inProgressY = -1;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /**
     * Shows the given pattern (e.g. a preview) in the given mode.
     */
    public void setPattern(DisplayMode displayMode, List<Cell> pattern) {
        // The lookup is rebuilt from the given list, so drawn matches the new pattern rather than
        // the old one.
        clearPatternDrawLookup();
        this.pattern.clear();
        // The cells are copied into this view's own list, so later changes to the caller's list do
        // not reach the view.
        this.pattern.addAll(pattern);
        for (Cell cell : pattern) {
            drawn[cell.row][cell.column] = true;
        }
        setDisplayMode(displayMode);
    }

    public void clearPattern() {
        pattern.clear();
        clearPatternDrawLookup();
        // Resets the mode to Correct so the next drawing is not shown in red.
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    private void clearPatternDrawLookup() {
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                drawn[i][j] = false;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Square: the smaller side wins.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // If one side measured 0, the larger side is used so the view does not collapse to
        // nothing.
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    private float cellWidth() {
        // Padding is left out; for example, a 300px width with 15px padding on each side gives
        // cells 90px wide.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        // With those 90px cells and 15px left padding, column 2 is centred at 15 + 180 + 45 = 240.
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /**
     * The dot under (x, y) that is not yet in the pattern, or null. A dot is hit within 70% of
     * its cell around the centre.
     */
    private Cell hitCell(float x, float y) {
        // A 90px cell gives a 63px hit box, 31.5px each side of the centre, which leaves a 27px
        // strip between neighbouring boxes where nothing is hit.
        float hitW = cellWidth() * 0.7f;
        float hitH = cellHeight() * 0.7f;
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                if (Math.abs(x - centerX(column)) <= hitW / 2 && Math.abs(y - centerY(row)) <= hitH / 2) {
                    // The hit boxes never overlap, so a dot that is already drawn ends the search
                    // with null instead of trying others.
                    return drawn[row][column] ? null : Cell.of(row, column);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        // A straight jump over a dot (e.g. corner to corner) also takes the dot in between.
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // A step of exactly one row or column has no dot in between, so a move such as (0,0)
            // to (2,1) is skipped because dColumn is 1. From (0,0) to (2,2) both deltas are 2, so
            // the middle (1,1) is added first; (0,0) to (0,2) adds (0,1).
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                Cell middle = Cell.of(last.row + dRow / 2, last.column + dColumn / 2);
                // A middle dot that is already in the pattern is passed over rather than repeated.
                if (!drawn[middle.row][middle.column]) {
                    appendCell(middle);
                }
            }
        }
        appendCell(cell);
        // The haptic feedback plays once per addCell call, even when a middle dot was added as
        // well.
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    private void appendCell(Cell cell) {
        drawn[cell.row][cell.column] = true;
        pattern.add(cell);
        if (onPatternListener != null) {
            // Each callback gets an unmodifiable snapshot that does not follow later additions.
            onPatternListener.onPatternCellAdded(Collections.unmodifiableList(new ArrayList<>(pattern)));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled view's touches go on to its parent.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch discards the previous pattern, including one set by setPattern or
                // shown as Wrong.
                clearPattern();
                if (onPatternListener != null) {
                    onPatternListener.onPatternCleared();
                }
                patternInProgress = true;
                displayMode = DisplayMode.Correct;
                if (onPatternListener != null) {
                    onPatternListener.onPatternStart();
                }
                // A touch that starts between dots begins an empty pattern; the first dot is taken
                // once the finger reaches one.
                Cell first = hitCell(x, y);
                if (first != null) {
                    addCell(first);
                }
                inProgressX = x;
                inProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Samples batched into this event are hit-tested in order, so a fast swipe still
                // takes every dot it crossed.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    Cell cell = hitCell(event.getHistoricalX(i), event.getHistoricalY(i));
                    if (cell != null) {
                        addCell(cell);
                    }
                }
                Cell cell = hitCell(x, y);
                if (cell != null) {
                    addCell(cell);
                }
                inProgressX = x;
                inProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                patternInProgress = false;
                // A gesture that touched no dot reports nothing; otherwise the listener gets a
                // modifiable copy of the list.
                if (!pattern.isEmpty() && onPatternListener != null) {
                    onPatternListener.onPatternDetected(new ArrayList<>(pattern));
                }
                // The pattern stays on screen after UP until the next touch or a call to
                // clearPattern.
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                patternInProgress = false;
                clearPattern();
                if (onPatternListener != null) {
                    onPatternListener.onPatternCleared();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dot radius is a tenth of the smaller cell side; a drawn dot is 1.5 times that and
        // the line is half of it wide, so 90px cells give radius 9, drawn dots 13.5 and a 4.5px
        // line.
        float radius = Math.min(cellWidth(), cellHeight()) / 10f;
        int activeColor = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;

        if (!pattern.isEmpty()) {
            linePaint.setColor(activeColor);
            linePaint.setStrokeWidth(radius / 2f);
            path.reset();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                float cx = centerX(cell.column);
                float cy = centerY(cell.row);
                if (i == 0) {
                    path.moveTo(cx, cy);
                } else {
                    path.lineTo(cx, cy);
                }
            }
            // Only while the finger is down does the path run on from the last dot to the touch
            // point.
            if (patternInProgress) {
                path.lineTo(inProgressX, inProgressY);
            }
            canvas.drawPath(path, linePaint);
        }

        // Dots are drawn after the line so they sit on top of it.
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                boolean on = drawn[row][column];
                dotPaint.setColor(on ? activeColor : COLOR_REGULAR);
                canvas.drawCircle(centerX(column), centerY(row), on ? radius * 1.5f : radius, dotPaint);
            }
        }
    }
}
