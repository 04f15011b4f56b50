// Stand-in for the LockPatternView of haibison's android-lockpattern library, which no registry serves: a 3x3 grid on which a pattern is drawn by touch and reported to a listener.
package haibison.android.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LockPatternView extends View {

    private static final int MATRIX_WIDTH = 3;
    /** Part of a cell's width and height around its centre that takes a touch. */
    private static final float HIT_FACTOR = 0.6f;
    private static final int COLOR_REGULAR = 0xFFFFFFFF;
    private static final int COLOR_CORRECT = 0xFFFFFFFF;
    private static final int COLOR_WRONG = 0xFFFF5252;

    /** One dot of the grid. There is one instance per dot, so cells compare by identity. */
    public static class Cell {

        private static final Cell[][] CELLS = new Cell[MATRIX_WIDTH][MATRIX_WIDTH];

        static {
            for (int row = 0; row < MATRIX_WIDTH; row++) {
                for (int column = 0; column < MATRIX_WIDTH; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Cell.of is private and does no range check here, so a row or column outside 0 to 2 ends
         * in an ArrayIndexOutOfBoundsException. In the library, Cell.of is public and checks the
         * range itself.
         */
        private static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        /** Index of the cell in the grid, row by row: 0 to 8. */
        public int getId() {
            return row * MATRIX_WIDTH + column;
        }

        @Override
        public String toString() {
            return "(ROW=" + row + ",COL=" + column + ")";
        }
    }

    /** How the drawn pattern is shown. */
    public enum DisplayMode {
        /** The pattern drawn is correct, or being drawn. */
        Correct,
        /** The pattern drawn is wrong. */
        Wrong
    }

    /**
     * The library's listener also has onPatternCellAdded, called as each cell joins the pattern.
     * This stub has no such callback, so a listener hears only of the start, the clearing and the
     * finished pattern.
     */
    public interface OnPatternListener {

        void onPatternStart();

        void onPatternCleared();

        void onPatternDetected(List<Cell> pattern);
    }

    private final ArrayList<Cell> pattern = new ArrayList<>(MATRIX_WIDTH * MATRIX_WIDTH);
    private final boolean[][] patternDrawLookup = new boolean[MATRIX_WIDTH][MATRIX_WIDTH];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener onPatternListener;
    private DisplayMode patternDisplayMode = DisplayMode.Correct;
    private boolean inStealthMode;
    private boolean enableHapticFeedback = true;
    private boolean patternInProgress;
    private float inProgressX = -1;
    private float inProgressY = -1;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    /** In stealth mode the drawn path and the touched dots stay unmarked, except when Wrong. */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        enableHapticFeedback = tactileFeedbackEnabled;
    }

    /**
     * Only Correct and Wrong exist in this stub. The library's DisplayMode also has Animate, which
     * plays the set pattern back on the grid, so no pattern can be shown animated here.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        patternDisplayMode = displayMode;
        invalidate();
    }

    public DisplayMode getDisplayMode() {
        return patternDisplayMode;
    }

    /** A copy of the pattern drawn or set. */
    public List<Cell> getPattern() {
        return new ArrayList<>(pattern);
    }

    /** Shows the given pattern in the given mode. */
    public void setPattern(DisplayMode displayMode, List<Cell> pattern) {
        clearPatternCells();
        for (Cell cell : pattern) {
            this.pattern.add(cell);
            patternDrawLookup[cell.getRow()][cell.getColumn()] = true;
        }
        setDisplayMode(displayMode);
    }

    public void clearPattern() {
        clearPatternCells();
        patternDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    private void clearPatternCells() {
        pattern.clear();
        for (boolean[] row : patternDrawLookup) {
            Arrays.fill(row, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                if (detectAndAddHit(event.getX(), event.getY()) != null) {
                    patternInProgress = true;
                    notifyPatternStarted();
                } else {
                    patternInProgress = false;
                }
                inProgressX = event.getX();
                inProgressY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i <= event.getHistorySize(); i++) {
                    float x = i < event.getHistorySize() ? event.getHistoricalX(i) : event.getX();
                    float y = i < event.getHistorySize() ? event.getHistoricalY(i) : event.getY();
                    int sizeBefore = pattern.size();
                    if (detectAndAddHit(x, y) != null && sizeBefore == 0) {
                        patternInProgress = true;
                        notifyPatternStarted();
                    }
                }
                inProgressX = event.getX();
                inProgressY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!pattern.isEmpty()) {
                    patternInProgress = false;
                    notifyPatternDetected();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (patternInProgress) {
                    patternInProgress = false;
                    clearPattern();
                    notifyPatternCleared();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Adds the cell under (x, y) when it is not in the pattern yet. A cell passed over on the way
     * from the last cell (the middle of a straight or diagonal line) is added before it.
     */
    private Cell detectAndAddHit(float x, float y) {
        int row = getRowHit(y);
        int column = getColumnHit(x);
        if (row < 0 || column < 0 || patternDrawLookup[row][column]) {
            return null;
        }
        Cell cell = Cell.of(row, column);
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int rowStep = row - last.getRow();
            int columnStep = column - last.getColumn();
            if ((rowStep == 0 || Math.abs(rowStep) == 2) && (columnStep == 0 || Math.abs(columnStep) == 2)) {
                int middleRow = last.getRow() + rowStep / 2;
                int middleColumn = last.getColumn() + columnStep / 2;
                if (!patternDrawLookup[middleRow][middleColumn]) {
                    addCellToPattern(Cell.of(middleRow, middleColumn));
                }
            }
        }
        addCellToPattern(cell);
        if (enableHapticFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        return cell;
    }

    private void addCellToPattern(Cell cell) {
        patternDrawLookup[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
    }

    private int getRowHit(float y) {
        float squareHeight = getSquareHeight();
        float hitSize = squareHeight * HIT_FACTOR;
        float offset = getPaddingTop() + (squareHeight - hitSize) / 2f;
        for (int row = 0; row < MATRIX_WIDTH; row++) {
            float hitTop = offset + squareHeight * row;
            if (y >= hitTop && y <= hitTop + hitSize) {
                return row;
            }
        }
        return -1;
    }

    private int getColumnHit(float x) {
        float squareWidth = getSquareWidth();
        float hitSize = squareWidth * HIT_FACTOR;
        float offset = getPaddingLeft() + (squareWidth - hitSize) / 2f;
        for (int column = 0; column < MATRIX_WIDTH; column++) {
            float hitLeft = offset + squareWidth * column;
            if (x >= hitLeft && x <= hitLeft + hitSize) {
                return column;
            }
        }
        return -1;
    }

    private float getSquareWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) MATRIX_WIDTH;
    }

    private float getSquareHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) MATRIX_WIDTH;
    }

    private float getCenterXForColumn(int column) {
        return getPaddingLeft() + column * getSquareWidth() + getSquareWidth() / 2f;
    }

    private float getCenterYForRow(int row) {
        return getPaddingTop() + row * getSquareHeight() + getSquareHeight() / 2f;
    }

    private void notifyPatternStarted() {
        if (onPatternListener != null) {
            onPatternListener.onPatternStart();
        }
    }

    private void notifyPatternDetected() {
        if (onPatternListener != null) {
            onPatternListener.onPatternDetected(getPattern());
        }
    }

    private void notifyPatternCleared() {
        if (onPatternListener != null) {
            onPatternListener.onPatternCleared();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean showPattern = !inStealthMode || patternDisplayMode == DisplayMode.Wrong;
        int patternColor = patternDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        float dotRadius = Math.min(getSquareWidth(), getSquareHeight()) * 0.08f;

        if (showPattern && !pattern.isEmpty()) {
            pathPaint.setColor(patternColor);
            pathPaint.setAlpha(160);
            Cell previous = pattern.get(0);
            for (int i = 1; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                canvas.drawLine(getCenterXForColumn(previous.getColumn()), getCenterYForRow(previous.getRow()),
                        getCenterXForColumn(cell.getColumn()), getCenterYForRow(cell.getRow()), pathPaint);
                previous = cell;
            }
            if (patternInProgress) {
                canvas.drawLine(getCenterXForColumn(previous.getColumn()), getCenterYForRow(previous.getRow()),
                        inProgressX, inProgressY, pathPaint);
            }
        }

        for (int row = 0; row < MATRIX_WIDTH; row++) {
            for (int column = 0; column < MATRIX_WIDTH; column++) {
                boolean marked = showPattern && patternDrawLookup[row][column];
                dotPaint.setColor(marked ? patternColor : COLOR_REGULAR);
                canvas.drawCircle(getCenterXForColumn(column), getCenterYForRow(row),
                        marked ? dotRadius * 2 : dotRadius, dotPaint);
            }
        }
    }
}
