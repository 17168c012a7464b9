package com.ralvanix.myapplication.widget;

import android.annotation.SuppressLint;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

/**
 * Turns off the shifting look that BottomNavigationView uses for more than three items.
 */
public class BottomNavigationViewHelper {

    // Design 28.0.0 replaces the old setShiftingMode with these two public calls.
    @SuppressLint("RestrictedApi")
    public static void disableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
