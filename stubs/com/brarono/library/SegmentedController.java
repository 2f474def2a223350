/*
 * Stand-in for the maker's segmented control (com.brarono.library.SegmentedController), which no
 * registry serves: a RadioGroup whose RadioButtons are the segments.
 */
package com.brarono.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class SegmentedController extends RadioGroup {
    public SegmentedController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
