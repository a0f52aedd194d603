/*
 * The pattern is kept twice: as an ordered list of Cell objects and as a 3x3 drawn table for quick
 * lookup. Both grow together through addCell and are emptied together by clearPattern. Touches
 * drive the flow: a press clears the last pattern, moves join cells through detectAndAddHit, and
 * lifting hands a copy of the list to the listener. Drawing reads the same state and takes its
 * colour from displayMode and inProgress. The stealth and vibration switches are read from
 * preferences only when setModes runs, and a wrong result arms a delayed clear that every other
 * reset path cancels.
 */
package com.garnedex.calculator.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

/**
 * A 3x3 pattern lock. The user draws a path through the dots; each dot joined is reported, and
 * lifting the finger reports the whole pattern, both as a list of cells and as a string of the
 * cell numbers 1 to 9 (row by row) in the order drawn, e.g. "1235789". The owner then shows the
 * result with setDisplayMode and clears it with clearPattern.
 */
public class MaterialLockView extends View {

    /**
     * Side of the grid; cell ids, the arrays and the layout all follow it.
     */
    private static final int SIZE = 3;
    /** How long a wrong pattern stays on screen before it clears itself. */
    private static final long ERROR_RESET_DELAY_MS = 2000;
    /**
     * Wished-for size on both axes, so the grid is square unless the parent's spec limits a side.
     */
    private static final int DEFAULT_SIZE_DP = 280;

    /**
     * ARGB colours: grey for idle dots, then the path colours while drawing, once finished, and
     * for a wrong pattern.
     */
    private static final int COLOR_DOT = 0xFFBDBDBD;
    private static final int COLOR_REGULAR = 0xFF03A9F4;
    private static final int COLOR_CORRECT = 0xFF4CAF50;
    private static final int COLOR_WRONG = 0xFFF44336;

    public enum DisplayMode {
        /** The pattern being drawn, or accepted. */
        Correct,
        /** The pattern shown as it is being replayed. */
        Animate,
        /** The pattern was rejected. */
        Wrong
    }

    /** One dot of the grid. */
    public static final class Cell {
        private final int row;
        private final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        /** 1 to 9, row by row. */
        public int getId() {
            // Example: row 1, column 2 gives 1*3 + 2 + 1 = 6.
            return row * SIZE + column + 1;
        }

        @Override
        public String toString() {
            return String.valueOf(getId());
        }
    }

    /**
     * Receives the progress of the drawing. Every method has an empty default, so a listener
     * implements only what it needs; onPatternStart, onPatternCellAdded and onPatternDetected
     * pass on to onPatternStarted, onPatternProgress and onPatternComplete unless overridden.
     */
    public interface OnPatternListener {
        default void onPatternStart() {
            onPatternStarted();
        }

        default void onPatternStarted() {
        }

        default void onPatternCleared() {
        }

        default void onPatternCellAdded(List pattern, String simplePattern) {
            onPatternProgress(pattern, simplePattern);
        }

        default void onPatternDetected(List pattern, String simplePattern) {
            onPatternComplete(pattern, simplePattern);
        }

        default void onPatternProgress(List pattern, String simplePattern) {
        }

        default void onPatternComplete(List pattern, String simplePattern) {
        }
    }

    private final Cell[][] cells = new Cell[SIZE][SIZE];
    /**
     * A cell is true here exactly when it is in pattern, which makes the already-joined check
     * constant time.
     */
    private final boolean[][] drawn = new boolean[SIZE][SIZE];
    /**
     * Cells in the order joined; each appears at most once.
     */
    private final ArrayList<Cell> pattern = new ArrayList<>(SIZE * SIZE);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Posted by setDisplayMode(Wrong); every clear path removes it first, so a stale timer cannot
     * wipe a later pattern.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    private OnPatternListener onPatternListener;
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * True from the first joined cell until the finger lifts or the gesture is cancelled; it
     * selects the drawing colour and the loose line to the finger.
     */
    private boolean inProgress;
    private boolean inStealthMode;
    private boolean tactileFeedback;
    /**
     * Last finger position, used for the loose end of the line while drawing.
     */
    private float touchX = -1;
    private float touchY = -1;
    private final float density;

    public MaterialLockView(Context context) {
        this(context, null);
    }

    public MaterialLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                cells[row][column] = new Cell(row, column);
            }
        }
        density = getResources().getDisplayMetrics().density;
        dotPaint.setColor(COLOR_DOT);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeWidth(6 * density);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        setClickable(true);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        onPatternListener = listener;
    }

    /** Shows the current pattern as right or wrong. A wrong pattern clears itself after a while. */
    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        // Removing first restarts the timer, so two Wrong calls in a row clear 2 s after the
        // second one, not the first.
        if (mode == DisplayMode.Wrong) {
            removeCallbacks(clearRunnable);
            postDelayed(clearRunnable, ERROR_RESET_DELAY_MS);
        }
        invalidate();
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    /** Removes the drawn pattern and goes back to the regular display. */
    public void clearPattern() {
        removeCallbacks(clearRunnable);
        pattern.clear();
        for (boolean[] row : drawn) {
            for (int column = 0; column < SIZE; column++) {
                row[column] = false;
            }
        }
        displayMode = DisplayMode.Correct;
        inProgress = false;
        invalidate();
    }

    /** Stops a wrong pattern from clearing itself; it stays until the owner clears it. */
    public void cancelPendingReset() {
        removeCallbacks(clearRunnable);
    }

    /** Leaves the error state: input is taken again and the regular display is back. */
    public void resetAfterError() {
        // Unlike clearPattern, this keeps the joined cells on screen and only returns the colour
        // to regular and accepts touches again, since onTouchEvent ignores them while the view is
        // disabled.
        removeCallbacks(clearRunnable);
        displayMode = DisplayMode.Correct;
        setEnabled(true);
        invalidate();
    }

    /**
     * Reads the user's lock settings: vibration on each dot joined ("vibratesettting") and the
     * stealth mode that draws no path ("stealthsettings_show").
     */
    public void setModes() {
        // Read only here, so a preference change shows only after the owner calls this again; both
        // switches are off until then.
        tactileFeedback = AppUtils.getBooleanPref(getContext(), "vibratesettting");
        inStealthMode = AppUtils.getBooleanPref(getContext(), "stealthsettings_show");
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending clear so it cannot run on a detached view.
        removeCallbacks(clearRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferred = Math.round(DEFAULT_SIZE_DP * density);
        setMeasuredDimension(resolveSize(preferred, widthMeasureSpec), resolveSize(preferred, heightMeasureSpec));
    }

    private float cellWidth() {
        // Each cell is a third of the content box, so the dots spread to fill whatever size the
        // view gets.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /** The cell whose touch area holds the point, or null. */
    private Cell cellAt(float x, float y) {
        // Example: 90 px cells give a 31.5 px radius around each centre. At 0.35 of a cell the
        // areas never overlap, and a touch between dots joins nothing.
        float hitRadius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= hitRadius * hitRadius) {
                    return cells[row][column];
                }
            }
        }
        return null;
    }

    /** Joins the cell under the point, with any cell it skips over on a straight line. */
    private Cell detectAndAddHit(float x, float y) {
        Cell cell = cellAt(x, y);
        // Hits on a cell already joined are ignored, so a path can cross a dot it has used.
        if (cell == null || drawn[cell.row][cell.column]) {
            return null;
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // The middle cell is added only when neither distance is 1, that is, for straight or
            // diagonal jumps of two. For example, 1 then 9 (0,0 to 2,2) adds 5 first, giving
            // "159"; 1 then 3 gives "123"; 1 then 8 (0,0 to 2,1) has a column distance of 1 and
            // joins directly.
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                // Sign times half the distance gives -1, 0 or 1 on each axis, a step to the
                // midpoint; a middle cell already joined is not added again.
                int stepRow = Integer.signum(dRow) * (Math.abs(dRow) / 2);
                int stepColumn = Integer.signum(dColumn) * (Math.abs(dColumn) / 2);
                Cell between = cells[last.row + stepRow][last.column + stepColumn];
                if (!drawn[between.row][between.column]) {
                    addCell(between);
                }
            }
        }
        addCell(cell);
        if (tactileFeedback) {
            // FLAG_IGNORE_VIEW_SETTING vibrates even when haptics are off for this view; the
            // user's choice is held in tactileFeedback instead.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
        return cell;
    }

    private void addCell(Cell cell) {
        drawn[cell.row][cell.column] = true;
        pattern.add(cell);
        if (onPatternListener != null) {
            // A copy is passed, so the listener may keep the list while the view goes on changing
            // its own.
            onPatternListener.onPatternCellAdded(new ArrayList<>(pattern), simplePattern());
        }
    }

    private String simplePattern() {
        // Cell ids are single digits, so the string has one character per cell.
        StringBuilder builder = new StringBuilder(pattern.size());
        for (Cell cell : pattern) {
            builder.append(cell.getId());
        }
        return builder.toString();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch starts from empty, whatever result was shown, and the mode goes
                // back to Correct.
                clearPattern();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the drag away mid-pattern; it is
                    // released again on lift or cancel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                touchX = x;
                touchY = y;
                // A press between dots still begins the gesture: the listener hears
                // onPatternCleared now, and onPatternStart once the finger reaches a dot through
                // handleMove.
                if (detectAndAddHit(x, y) != null) {
                    inProgress = true;
                    if (onPatternListener != null) {
                        onPatternListener.onPatternStart();
                    }
                } else if (onPatternListener != null) {
                    onPatternListener.onPatternCleared();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                touchX = x;
                touchY = y;
                // Batched samples are replayed in order, so a fast swipe that crossed a dot
                // between frames still joins it.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    handleMove(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                handleMove(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // The pattern stays on screen, drawn green, until the owner sets a mode or clears
                // it, or until the next touch.
                inProgress = false;
                if (!pattern.isEmpty() && onPatternListener != null) {
                    // A drag that joined no dot reports nothing on lift.
                    onPatternListener.onPatternDetected(new ArrayList<>(pattern), simplePattern());
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // A cancelled gesture is dropped entirely, and the listener gets no pattern.
                clearPattern();
                if (onPatternListener != null) {
                    onPatternListener.onPatternCleared();
                }
                return true;
            default:
                return false;
        }
    }

    private void handleMove(float x, float y) {
        Cell hit = detectAndAddHit(x, y);
        // inProgress is set only on the first hit, so onPatternStart fires once per gesture.
        if (hit != null && !inProgress) {
            inProgress = true;
            if (onPatternListener != null) {
                onPatternListener.onPatternStart();
            }
        }
    }

    /**
     * Animate is drawn like Correct here: red wins, then blue while drawing, and green otherwise.
     */
    private int pathColor() {
        if (displayMode == DisplayMode.Wrong) {
            return COLOR_WRONG;
        }
        if (inProgress) {
            return COLOR_REGULAR;
        }
        return COLOR_CORRECT;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dotRadius = Math.min(cellWidth(), cellHeight()) * 0.06f;
        float ringRadius = Math.min(cellWidth(), cellHeight()) * 0.3f;
        // Stealth hides the line and the joined dots while drawing and after success, but a wrong
        // pattern is always shown.
        boolean showPath = !inStealthMode || displayMode == DisplayMode.Wrong;
        int color = pathColor();

        if (showPath && !pattern.isEmpty()) {
            pathPaint.setColor(color);
            // Alpha is set after the colour because setColor also sets alpha; at 160 of 255 the
            // line is see-through, so the dots show through it.
            pathPaint.setAlpha(160);
            Cell previous = null;
            for (Cell cell : pattern) {
                if (previous != null) {
                    canvas.drawLine(centerX(previous.column), centerY(previous.row),
                            centerX(cell.column), centerY(cell.row), pathPaint);
                }
                previous = cell;
            }
            // Loose end from the last joined dot to the finger, drawn only while drawing.
            if (inProgress && previous != null) {
                canvas.drawLine(centerX(previous.column), centerY(previous.row), touchX, touchY, pathPaint);
            }
        }

        ringPaint.setColor(color);
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                float cx = centerX(column);
                float cy = centerY(row);
                // Joined dots are drawn 1.6 times larger with a ring; when the path is hidden,
                // every dot looks idle.
                if (showPath && drawn[row][column]) {
                    dotPaint.setColor(color);
                    canvas.drawCircle(cx, cy, dotRadius * 1.6f, dotPaint);
                    canvas.drawCircle(cx, cy, ringRadius, ringPaint);
                } else {
                    dotPaint.setColor(COLOR_DOT);
                    canvas.drawCircle(cx, cy, dotRadius, dotPaint);
                }
            }
        }
    }
}
