package com.apptimize;

// A state index outside a state list.
class StateIndexException extends Exception {
    StateIndexException(int index) {
        super(String.valueOf(index));
    }
}
