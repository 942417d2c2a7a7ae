/*
 * Static helper reading a ViewGroup's clip-children flag, with lint's NewApi warning suppressed.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

class ViewUtils {
    ViewUtils() {
    }

    @SuppressLint(value={"NewApi"})
    public static boolean isClipChildren(ViewGroup mViewGroup) {
        return mViewGroup.getClipChildren();
    }
}
