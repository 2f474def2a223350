package com.brarono.acidrefluxhelper.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Small view helpers.
 */
public class ViewUtils {

    /**
     * Dims the view while it is pressed. The touch is not consumed, so clicks still reach the
     * view's own listener.
     */
    public static void applyEffect(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                }
                return false;
            }
        });
    }
}
