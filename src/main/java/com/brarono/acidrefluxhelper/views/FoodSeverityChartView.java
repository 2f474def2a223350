package com.brarono.acidrefluxhelper.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Horizontal bars of foods by average severity (0-10) in one colour: each row the food's name,
 * a bar whose length is the average out of 10, and the average.
 */
public class FoodSeverityChartView extends View {

    private final ArrayList<HashMap<String, Object>> foods = new ArrayList<>();
    private int color;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public FoodSeverityChartView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(14 * density);
        textPaint.setColor(Color.DKGRAY);
    }

    public void setData(int color, ArrayList<HashMap<String, Object>> foods, int count) {
        this.color = color;
        this.foods.clear();
        for (int i = 0; i < count && i < foods.size(); i++) {
            this.foods.add(foods.get(i));
        }
        requestLayout();
        invalidate();
    }

    private float rowHeight() {
        return 28 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (300 * density), widthMeasureSpec);
        int rows = Math.max(foods.size(), 1);
        int height = (int) (rows * rowHeight() + 16 * density);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = 8 * density;
        if (foods.isEmpty()) {
            canvas.drawText("No data", pad, pad + rowHeight() * 0.6f, textPaint);
            return;
        }
        barPaint.setColor(color);
        // names take the left third, bars the rest
        float barLeft = pad + (getWidth() - 2 * pad) / 3;
        float barMax = getWidth() - pad - barLeft - 40 * density;
        for (int i = 0; i < foods.size(); i++) {
            HashMap<String, Object> food = foods.get(i);
            int avg = (int) food.get("avg");
            float top = pad + i * rowHeight();
            float textY = top + rowHeight() * 0.6f;
            canvas.drawText(String.valueOf(food.get("name")), pad, textY, textPaint);
            float barRight = barLeft + Math.max(barMax, 0) * Math.min(avg, 10) / 10f;
            canvas.drawRect(barLeft, top + rowHeight() * 0.2f, barRight, top + rowHeight() * 0.8f, barPaint);
            canvas.drawText(String.valueOf(avg), barRight + pad, textY, textPaint);
        }
    }
}
