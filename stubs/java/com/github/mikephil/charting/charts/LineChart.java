/* Stand-in for MPAndroidChart (not served by the registries reached here): only the members the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Plots each data set as a line over the shared x and y range of all entries, writes the
 * description in the lower right corner, and reports the entry nearest a tap among the
 * highlight-enabled sets.
 */
public class LineChart extends View {
    private LineData data;
    private Description description = new Description();
    private OnChartValueSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minX, maxX, minY, maxY;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(24f);
    }

    public void setData(LineData data) {
        this.data = data;
        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    private float toScreenX(float x) {
        return maxX > minX ? (x - minX) / (maxX - minX) * getWidth() : getWidth() / 2f;
    }

    private float toScreenY(float y) {
        return maxY > minY ? getHeight() - (y - minY) / (maxY - minY) * getHeight() : getHeight() / 2f;
    }

    /**
     * Only each set's line and the description are drawn; MPAndroidChart's chart also draws axes,
     * grid lines and a legend, and shows its no-data text when no data is set.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data != null) {
            paint.setStyle(Paint.Style.STROKE);
            for (ILineDataSet set : data.getDataSets()) {
                Path path = new Path();
                for (Entry e : set.getEntries()) {
                    if (path.isEmpty()) {
                        path.moveTo(toScreenX(e.getX()), toScreenY(e.getY()));
                    } else {
                        path.lineTo(toScreenX(e.getX()), toScreenY(e.getY()));
                    }
                }
                paint.setColor(set.getColor());
                paint.setStrokeWidth(set.getLineWidth() * 2);
                canvas.drawPath(path, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF000000);
        float textWidth = paint.measureText(description.getText());
        canvas.drawText(description.getText(), getWidth() - textWidth - 4, getHeight() - 4, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || data == null || listener == null) {
            return true;
        }
        Entry nearest = null;
        int nearestSet = -1;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            ILineDataSet set = data.getDataSets().get(i);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (Entry e : set.getEntries()) {
                float distance = Math.abs(toScreenX(e.getX()) - event.getX());
                if (distance < best) {
                    best = distance;
                    nearest = e;
                    nearestSet = i;
                }
            }
        }
        if (nearest == null) {
            listener.onNothingSelected();
        } else {
            listener.onValueSelected(nearest, new Highlight(nearest.getX(), nearest.getY(), nearestSet));
        }
        return true;
    }
}
