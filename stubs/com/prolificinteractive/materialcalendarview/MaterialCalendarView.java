/*
 * Stand-in for material-calendarview 2.x's MaterialCalendarView (com.prolificinteractive.materialcalendarview),
 * which no registry serves: a month as a grid of day cells (weeks from Sunday) under a month title
 * between previous and next controls, starting at the current month. Decorators paint the days
 * they choose; a tap selects the day and tells the listener.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MaterialCalendarView extends LinearLayout {

    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final Map<CalendarDay, TextView> cells = new LinkedHashMap<>();
    private CalendarDay selectedDate;
    private OnDateSelectedListener listener;
    private LocalDate month;

    /**
     * The library's own XML attributes (the app:mcv_ ones) are not read here, unlike the real
     * calendar view, which styles itself from them.
     */
    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        buildMonth(LocalDate.now());
    }

    /** Replaces the grid with the month of the given date and paints the decorators on it. */
    private void buildMonth(LocalDate inMonth) {
        float density = getResources().getDisplayMetrics().density;
        LocalDate first = inMonth.withDayOfMonth(1);
        month = first;
        removeAllViews();
        cells.clear();

        // No row of weekday names is drawn above the days, unlike the real calendar, which shows
        // one by default.
        LinearLayout header = addWeek();
        header.addView(monthControl("<", -1), cellParams(density));
        TextView title = new TextView(getContext());
        title.setGravity(Gravity.CENTER);
        title.setText(first.format(DateTimeFormatter.ofPattern("MMMM yyyy")));
        header.addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 5));
        header.addView(monthControl(">", 1), cellParams(density));

        // Sunday starts the week: blank cells fill the days before the 1st
        int column = first.getDayOfWeek().getValue() % 7;
        LinearLayout week = addWeek();
        for (int i = 0; i < column; i++) {
            week.addView(new View(getContext()), cellParams(density));
        }
        for (LocalDate date = first; date.getMonth() == first.getMonth(); date = date.plusDays(1)) {
            if (column == 7) {
                week = addWeek();
                column = 0;
            }
            final CalendarDay day = CalendarDay.from(date);
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setText(String.valueOf(date.getDayOfMonth()));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDateSelected(day, true);
                    if (listener != null) {
                        listener.onDateSelected(MaterialCalendarView.this, day, true);
                    }
                }
            });
            week.addView(cell, cellParams(density));
            cells.put(day, cell);
            column++;
        }
        while (column++ < 7) {
            week.addView(new View(getContext()), cellParams(density));
        }
        invalidateDecorators();
    }

    /**
     * Months change only through these two controls, whereas the real view also lets the user
     * swipe between months.
     */
    private TextView monthControl(String label, final int months) {
        TextView control = new TextView(getContext());
        control.setGravity(Gravity.CENTER);
        control.setText(label);
        control.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buildMonth(month.plusMonths(months));
            }
        });
        return control;
    }

    private LinearLayout addWeek() {
        LinearLayout week = new LinearLayout(getContext());
        week.setOrientation(HORIZONTAL);
        addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return week;
    }

    private static LayoutParams cellParams(float density) {
        return new LayoutParams(0, (int) (44 * density), 1);
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void setDateSelected(CalendarDay day, boolean selected) {
        if (selected) {
            selectedDate = day;
        } else if (day != null && day.equals(selectedDate)) {
            selectedDate = null;
        }
        for (Map.Entry<CalendarDay, TextView> cell : cells.entrySet()) {
            cell.getValue().setSelected(cell.getKey().equals(selectedDate));
        }
    }

    public void addDecorators(Collection<? extends DayViewDecorator> decorators) {
        this.decorators.addAll(decorators);
        invalidateDecorators();
    }

    public void removeDecorators() {
        decorators.clear();
        invalidateDecorators();
    }

    /** Each cell gets a fresh facade that every decorator wanting the day may paint. */
    private void invalidateDecorators() {
        for (Map.Entry<CalendarDay, TextView> cell : cells.entrySet()) {
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(cell.getKey())) {
                    decorator.decorate(facade);
                }
            }
            cell.getValue().setBackground(facade.getBackgroundDrawable());
        }
    }
}
