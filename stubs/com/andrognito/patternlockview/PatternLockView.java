// Small working replacement for PatternLockView (com.andrognito.patternlockview, not on Maven
// Central): a 3x3 grid of dots drawn on a Canvas. A drag across the dots draws a pattern and is
// reported to the listeners (started, progress, complete; cleared when the next drag begins);
// setPattern shows a given pattern. Inflatable from XML or built in code; uses no resources.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final ArrayList<Dot> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalStateColor = 0xFF757575;
    private int correctStateColor = 0xFF388E3C;
    private int wrongStateColor = 0xFFD32F2F;
    private int viewMode = PatternViewMode.CORRECT;
    private boolean inputEnabled = true;
    private boolean drawing = false;
    private float fingerX, fingerY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    /**
     * Only the framework View attributes reach super here. The library's own XML attributes, such
     * as dot count and the normal, correct and wrong colours, are not read, so the grid is always
     * 3 by 3 and colours change only through the setters.
     */
    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void setPattern(int patternViewMode, List<Dot> newPattern) {
        pattern.clear();
        pattern.addAll(newPattern);
        viewMode = patternViewMode;
        drawing = false;
        invalidate();
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    public void setNormalStateColor(int color) {
        normalStateColor = color;
        invalidate();
    }

    public void setCorrectStateColor(int color) {
        correctStateColor = color;
        invalidate();
    }

    public void setWrongStateColor(int color) {
        wrongStateColor = color;
        invalidate();
    }

    private float centerX(int column) {
        return getWidth() * (column + 0.5f) / 3;
    }

    private float centerY(int row) {
        return getHeight() * (row + 0.5f) / 3;
    }

    private Dot dotAt(float x, float y) {
        int column = (int) (x * 3 / getWidth());
        int row = (int) (y * 3 / getHeight());
        if (column < 0 || column > 2 || row < 0 || row > 2) return null;
        boolean near = Math.hypot(x - centerX(column), y - centerY(row)) < Math.min(getWidth(), getHeight()) / 8f;
        return near ? Dot.of(row, column) : null;
    }

    private void addDot(Dot dot) {
        if (dot == null || pattern.contains(dot)) return;
        if (pattern.isEmpty()) {
            for (PatternLockViewListener listener : listeners) listener.onStarted();
        } else {
            // A line over the dot between two others takes that dot in, as on a phone's lock screen.
            Dot last = pattern.get(pattern.size() - 1);
            if ((last.row + dot.row) % 2 == 0 && (last.column + dot.column) % 2 == 0) {
                Dot middle = Dot.of((last.row + dot.row) / 2, (last.column + dot.column) / 2);
                if (!pattern.contains(middle)) pattern.add(middle);
            }
        }
        pattern.add(dot);
        for (PatternLockViewListener listener : listeners) listener.onProgress(new ArrayList<>(pattern));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) return false;
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!pattern.isEmpty()) {
                    pattern.clear();
                    for (PatternLockViewListener listener : listeners) listener.onCleared();
                }
                viewMode = PatternViewMode.CORRECT;
                drawing = true;
                addDot(dotAt(fingerX, fingerY));
                break;
            case MotionEvent.ACTION_MOVE:
                addDot(dotAt(fingerX, fingerY));
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                if (!pattern.isEmpty()) {
                    for (PatternLockViewListener listener : listeners) listener.onComplete(new ArrayList<>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                pattern.clear();
                for (PatternLockViewListener listener : listeners) listener.onCleared();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 24f;
        int selectedColor = viewMode == PatternViewMode.WRONG ? wrongStateColor : correctStateColor;
        paint.setStrokeWidth(radius / 2);
        paint.setColor(selectedColor);
        for (int i = 1; i < pattern.size(); i++) {
            Dot a = pattern.get(i - 1), b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
        }
        if (drawing && !pattern.isEmpty()) {
            Dot last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), fingerX, fingerY, paint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean selected = pattern.contains(Dot.of(row, column));
                paint.setColor(selected ? selectedColor : normalStateColor);
                canvas.drawCircle(centerX(column), centerY(row), selected ? radius * 1.5f : radius, paint);
            }
        }
    }

    /**
     * One dot of the grid; its id is row * 3 + column. There is one instance per dot.
     */
    public static class Dot {
        private static final Dot[][] dots = new Dot[3][3];
        final int row, column;

        static {
            for (int row = 0; row < 3; row++)
                for (int column = 0; column < 3; column++)
                    dots[row][column] = new Dot(row, column);
        }

        private Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * A row or column outside 0 to 2 fails here with ArrayIndexOutOfBoundsException, while the
         * library checks the range and throws IllegalArgumentException.
         */
        public static Dot of(int row, int column) {
            return dots[row][column];
        }

        public int getId() {
            return row * 3 + column;
        }
    }

    /**
     * How a shown pattern is coloured.
     */
    public interface PatternViewMode {
        int CORRECT = 0;
        int AUTO_DRAW = 1;
        int WRONG = 2;
    }
}
