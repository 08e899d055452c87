/*
 * Draws a horizontal progress bar with the percentage text riding at the end of the filled part.
 * setProgress clamps the value to 0–100 and triggers a redraw; onMeasure sizes the height to the
 * text plus a small margin, and onDraw lays out the filled line, the text and the remaining grey
 * line across the width.
 */
package com.renrevik.business.main.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress in the update dialog: a reached bar, the percentage, then the unreached bar.
 */
public class NumberProgressBar extends View {
    /**
     * Fixed at 100, so the drawn percentage equals the progress value.
     */
    private final int max = 100;
    private int progress = 0;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        reachedPaint.setColor(0xFF027AFF);
        reachedPaint.setStrokeWidth(2 * density);
        unreachedPaint.setColor(0xFFCCCCCC);
        unreachedPaint.setStrokeWidth(1 * density);
        textPaint.setColor(0xFF027AFF);
        textPaint.setTextSize(12 * density);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is text size plus 4dp plus vertical padding; width takes whatever the parent
        // offers.
        int h = (int) (textPaint.getTextSize() + 4 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress * 100 / max + "%";
        float textWidth = textPaint.measureText(text);
        float gap = 3 * density;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // The track excludes the text width and both gaps, so the text never runs past the right
        // edge; e.g. width 300, text 40, gap 6 and progress 50 give reachedEnd 124, text at 130,
        // grey line from 176 to 300.
        float reachedEnd = left + (right - left - textWidth - gap * 2) * progress / max;
        // At 0 progress reachedEnd equals left and no filled line is drawn.
        if (reachedEnd > left) {
            canvas.drawLine(left, centerY, reachedEnd, centerY, reachedPaint);
        }
        // Subtracting half of ascent plus descent from centerY centres the text vertically on the
        // line.
        canvas.drawText(text, reachedEnd + gap, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = reachedEnd + gap * 2 + textWidth;
        if (unreachedStart < right) {
            canvas.drawLine(unreachedStart, centerY, right, centerY, unreachedPaint);
        }
    }
}
