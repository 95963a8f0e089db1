/*
 * Draws a faint full ring inside the view's padding and, while spinning, a dark 90-degree arc that
 * moves 10 degrees per frame. spin and stopSpinning only set the flag and ask for a redraw; onDraw
 * draws and, when spinning, schedules the next frame itself, so the animation runs as a chain of
 * redraws.
 */
package com.pritario.app.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/* A ring with a turning arc while spin() is on; stopSpinning() leaves the bare ring */
public class ProgressWheel extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning = false;
    private float angle = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp in pixels, e.g. 9 px at density 3; both paints use it.
        float width = 3 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(Color.argb(60, 0, 0, 0));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(Color.DKGRAY);
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        angle = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half of each stroke lies outside the oval, so insetting by the full width keeps the ring
        // clear of the padding.
        float inset = rimPaint.getStrokeWidth();
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        if (spinning) {
            // Starting at angle - 90 puts angle 0 at the top; after 35 steps angle wraps from 350
            // back to 0.
            canvas.drawArc(bounds, angle - 90, 90, false, barPaint);
            angle = (angle + 10) % 360;
            // About 60 frames a second; the chain stops because only a spinning draw posts another
            // one.
            postInvalidateDelayed(16);
        }
    }
}
