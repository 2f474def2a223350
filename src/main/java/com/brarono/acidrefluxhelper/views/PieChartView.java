package com.brarono.acidrefluxhelper.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Pie of counts (symptoms or triggers) with a legend below it: each label with its count and its
 * share of the total, largest first.
 */
public class PieChartView extends View {

    private static final int[] COLORS = {
            Color.rgb(0xE5, 0x39, 0x35), Color.rgb(0x1E, 0x88, 0xE5), Color.rgb(0x43, 0xA0, 0x47),
            Color.rgb(0xFB, 0x8C, 0x00), Color.rgb(0x8E, 0x24, 0xAA), Color.rgb(0x00, 0xAC, 0xC1),
            Color.rgb(0xFD, 0xD8, 0x35), Color.rgb(0x6D, 0x4C, 0x41)
    };

    private final ArrayList<Map.Entry<String, Integer>> slices = new ArrayList<>();
    private long total;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF pieRect = new RectF();
    private final float density;

    public PieChartView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(14 * density);
        textPaint.setColor(Color.DKGRAY);
    }

    public void setData(HashMap<String, Integer> counts, long total) {
        this.total = total;
        slices.clear();
        slices.addAll(counts.entrySet());
        Collections.sort(slices, new Comparator<Map.Entry<String, Integer>>() {
            public int compare(Map.Entry<String, Integer> lhs, Map.Entry<String, Integer> rhs) {
                return rhs.getValue().compareTo(lhs.getValue());
            }
        });
        requestLayout();
        invalidate();
    }

    private float pieSize() {
        return 160 * density;
    }

    private float rowHeight() {
        return 22 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (300 * density), widthMeasureSpec);
        int rows = Math.max(slices.size(), 1);
        int height = (int) (pieSize() + 16 * density + rows * rowHeight() + 8 * density);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = 8 * density;
        float size = pieSize();
        float left = (getWidth() - size) / 2;
        pieRect.set(left, pad, left + size, pad + size);
        float legendTop = pad + size + 8 * density;

        if (total <= 0) {
            canvas.drawText("No data", pad, legendTop + rowHeight() * 0.7f, textPaint);
            return;
        }

        float start = -90;
        for (int i = 0; i < slices.size(); i++) {
            Map.Entry<String, Integer> slice = slices.get(i);
            slicePaint.setColor(COLORS[i % COLORS.length]);
            float sweep = 360f * slice.getValue() / total;
            canvas.drawArc(pieRect, start, sweep, true, slicePaint);
            start += sweep;

            // legend: colour square, label, count and percent
            float top = legendTop + i * rowHeight();
            float box = rowHeight() * 0.6f;
            canvas.drawRect(pad, top, pad + box, top + box, slicePaint);
            long percent = Math.round(100.0 * slice.getValue() / total);
            canvas.drawText(slice.getKey() + ": " + slice.getValue() + " (" + percent + "%)",
                    pad + box + pad, top + box, textPaint);
        }
    }
}
