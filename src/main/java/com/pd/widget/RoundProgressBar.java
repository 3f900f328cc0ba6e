/*
 * Custom view that draws a base ring, a progress arc or sector running clockwise from the top, and
 * an optional percentage label. The layout attributes are read once in the constructor. After
 * that, progress is the only state that changes: setProgress writes it from any thread and
 * schedules a redraw, and onDraw reads it on the UI thread.
 */
package com.pd.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pd.R;

/**
 * A ring with the progress drawn as an arc over it and the percentage in the middle. Attributes
 * are those of R.styleable.RoundProgressBar; style is 0 (STROKE, an arc) or 1 (FILL, a sector).
 * setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

    public static final int STROKE = 0;
    public static final int FILL = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int roundColor;
    private int roundProgressColor;
    private float roundWidth;
    private int textColor;
    private float textSize;
    private int max;
    private boolean textIsDisplayable;
    private int style;

    /**
     * volatile so that a value set on a worker thread is seen by onDraw.
     */
    private volatile int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
        roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.BLUE);
        roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.BLUE);
        textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
        max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
        textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring sits in the top-left square of side min(width, height); subtracting half the
        // stroke keeps the stroke inside that square, so a 100 px view with roundWidth 10 gives
        // centre 50 and radius 45.
        float centre = Math.min(getWidth(), getHeight()) / 2f;
        float radius = centre - roundWidth / 2;

        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        canvas.drawCircle(centre, centre, radius, paint);

        // Any progress above max draws as a full circle.
        int p = Math.min(progress, max);
        paint.setColor(roundProgressColor);
        oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
        if (style == FILL) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            if (p != 0) {
                // The sector is drawn through the centre and skipped at 0; a progress of 25 out of
                // 100 sweeps 90 degrees.
                canvas.drawArc(oval, -90, 360f * p / max, true, paint);
            }
        } else {
            // The paint keeps the STROKE style it had for the ring, so only the arc's outline is
            // drawn; the arc is drawn even at a sweep of 0.
            canvas.drawArc(oval, -90, 360f * p / max, false, paint);
        }

        // The percentage truncates, so 2 of 3 shows 66%; max 0 shows 0%.
        int percent = max == 0 ? 0 : (int) (p * 100f / max);
        // The FILL style never shows the label, whatever textIsDisplayable says.
        if (textIsDisplayable && style == STROKE) {
            // The stroke width goes back to 0 so the text is not outlined with the ring's stroke
            // width.
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            String text = percent + "%";
            float textWidth = paint.measureText(text);
            // The text is centred horizontally by its measured width; the baseline sits half the
            // text size below the centre, which puts the glyphs roughly in the middle.
            canvas.drawText(text, centre - textWidth / 2, centre + textSize / 2, paint);
        }
    }

    /**
     * Thread-safe: redraws through postInvalidate.
     */
    public void setProgress(int progress) {
        // Negative input becomes 0 and input above max becomes max, so progress always stays
        // within 0..max.
        if (progress < 0) {
            progress = 0;
        }
        this.progress = Math.min(progress, max);
        postInvalidate();
    }
}
