/*
 * Plots a rolling series of float samples as a rounded polyline. addSample appends a value,
 * updates the running mean in sum and average, switches the stroke colour when the highlight flag
 * changes and requests a redraw. onDraw stores the width that addSample trims against. It then
 * maps each value around the mean through scale, which calibrate, scaleFromAmplitude or setScale
 * sets.
 */
package com.gallarex.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Scrolling waveform of camera samples. Once it has been drawn, only as many points as fit the
 * width at pointSpacing pixels each are kept. The line turns accentColor while a measurement is highlighted.
 */
public class HeartRateChart extends View {

    private Paint paint;
    private int primaryColor;
    private int accentColor;
    private int currentColor;
    private float strokeWidth;
    private float pointSpacing;
    private LinkedList<Float> values;
    private float average;
    private float scale;
    private long viewWidth;
    private float sum;
    private float amplitude;
    private int outlierCount;
    private int unstableCount;

    public HeartRateChart(Context context) {
        super(context);

        strokeWidth = 5;
        pointSpacing = 5;
        average = 0;
        scale = 1;
        sum = 0;
        amplitude = 0;
        outlierCount = 0;
        unstableCount = 0;

        init();
    }

    public HeartRateChart(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        strokeWidth = 5;
        pointSpacing = 5;
        average = 0;
        scale = 1;
        sum = 0;
        amplitude = 0;
        outlierCount = 0;
        unstableCount = 0;

        init();
    }

    private void init() {
        values = new LinkedList<Float>();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        primaryColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        accentColor = ContextCompat.getColor(getContext(), R.color.colorAccent);

        // for highlight
        currentColor = primaryColor;

        paint.setColor(currentColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setPathEffect(new CornerPathEffect(60));
    }

    /**
     * Puts the running average at half the height and clamps the result to 0..height; onDraw
     * subtracts it from the height so larger values sit higher. Example: height 400, average 200,
     * scale 2 and value 230 give y 260, drawn at 140.
     */
    private float toY(float value) {
        float y = (value-average)*scale + getHeight()/2;
        if (y < 0) {
            y = 0;
        }
        if (y > getHeight()) {
            y = getHeight();
        }

        return y;
    }

    // for calibration
    public void calibrate(float peak) {
        float newScale = 1;
        // diff is the new peak's height above the average; newScale compares it with the stored
        // amplitude, and a ratio from 0.8 to 1.3 counts as stable and clears unstableCount.
        float diff = peak - this.average;
        if (this.amplitude > 0) {
            newScale = diff / this.amplitude;
        }

        if (this.amplitude == 0 || newScale > 1.3 || newScale < 0.8) {
            unstableCount += 1;

            // Amplitude and scale change only on the first call (amplitude 0) or on the third
            // unstable call in a row. Example: height 600 and diff 25 give scale 600/50/6 = 2, so
            // a full swing of 50 spans 100 pixels.
            if (unstableCount >= 3 || this.amplitude == 0) {
                unstableCount = 0;

                // divide by six to leave a margin
                scale = getHeight()/(diff * 2)/6;
                this.amplitude = diff;
            }
        } else {
            unstableCount = 0;
        }
    }

    public void scaleFromAmplitude(int factor) {
        scale = factor / (amplitude * 2) / 6;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();

        if (values.isEmpty()) {
            return;
        }

        Path path = new Path();
        int index = 0;
        Iterator<Float> iter = values.iterator();
        while (iter.hasNext()) {
            Float value = iter.next();
            if (index == 0) {
                path.moveTo(index * pointSpacing, getHeight() - toY(value));
            }

            path.lineTo(index * pointSpacing, getHeight() - toY(value));
            index += 1;
        }

        canvas.drawPath(path, paint);
    }

    public void reset() {
        average = 0;
        sum = 0;
        values.clear();
        paint.setColor(primaryColor);
    }

    public void setScale(int value) {
        this.scale = value;
    }

    // 如果没有找到当前心跳或者还在测量的时候，波形图恢复原来的颜色。
    public boolean addSample(float value, boolean highlight) {
        if (highlight) {
            // Entering highlight clears the series, so the accent line starts from an empty chart.
            if (currentColor == primaryColor) {
                reset();
                currentColor = accentColor;
                paint.setColor(currentColor);
            }
        } else {
            if (currentColor == accentColor) {
                currentColor = primaryColor;
                paint.setColor(currentColor);
            }
        }

        values.add(value);

        // At most one sample is dropped per call, and none before a draw has recorded the width.
        if (viewWidth > 0 && values.size() * pointSpacing > viewWidth) {
            values.removeFirst();
        }

        sum += value;

        // Once more than 20 samples are held, the value 21st from the end is taken out of sum,
        // leaving the newest 20. Example: before that, samples 10, 20 and 30 give sum 60 and
        // average 20.
        if (values.size() > 20) {
            sum -= values.get(values.size() - 1 - 20);
            average = sum / 20f;
        } else {
            average = sum / values.size();
        }

        invalidate();

        // outlierCount grows on every call. False comes back only when the value is more than 50
        // from the average and at least 51 calls have passed since the last false, which restarts
        // the count.
        outlierCount += 1;

        if (((value - average) <= 50 && (value - average) >= -50) || outlierCount <= 50) {
            return true;
        } else {
            outlierCount = 0;
            return false;
        }
    }

}
