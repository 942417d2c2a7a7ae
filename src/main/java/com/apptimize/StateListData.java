package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.List;

// A state list as data: its states and drawables, and the states that keep the drawable of the original (the view's own, when known).
public class StateListData {
    private final Drawable original;
    private final StateListDrawable states;
    private final List<int[]> keptStates;

    StateListData(Drawable original, StateListDrawable states, List<int[]> keptStates) {
        this.original = original;
        this.states = states;
        this.keptStates = keptStates;
    }

    StateListData withOriginal(Drawable original) {
        return new StateListData(original, states, keptStates);
    }

    public int getStateCount() {
        return states.getStateCount();
    }

    public int[] getStateSet(int index) throws StateIndexException {
        check(index);
        return states.getStateSet(index);
    }

    public Drawable getStateDrawable(int index) throws StateIndexException {
        check(index);
        return states.getStateDrawable(index);
    }

    // The drawable to set: the listed states, then the kept states with the original's drawable for them.
    StateListDrawable toDrawable() {
        StateListDrawable result = new StateListDrawable();
        for (int i = 0; i < states.getStateCount(); i++) {
            result.addState(states.getStateSet(i), states.getStateDrawable(i));
        }
        for (int[] set : keptStates) {
            Drawable kept = original;
            if (original instanceof StateListDrawable) {
                int index = ((StateListDrawable) original).findStateDrawableIndex(set);
                kept = index < 0 ? null : ((StateListDrawable) original).getStateDrawable(index);
            }
            if (kept != null) {
                result.addState(set, kept);
            }
        }
        return result;
    }

    private void check(int index) throws StateIndexException {
        if (index < 0 || index >= states.getStateCount()) {
            throw new StateIndexException(index);
        }
    }
}
