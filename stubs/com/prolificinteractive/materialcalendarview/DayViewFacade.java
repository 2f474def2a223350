/*
 * Stand-in for material-calendarview 2.x's DayViewFacade (com.prolificinteractive.materialcalendarview),
 * which no registry serves: collects what decorators set on one day; the calendar applies it to the cell.
 */
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

public class DayViewFacade {

    private Drawable backgroundDrawable;

    DayViewFacade() {
    }

    /** Drawn behind the day's number. */
    public void setBackgroundDrawable(Drawable drawable) {
        backgroundDrawable = drawable;
    }

    Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }
}
