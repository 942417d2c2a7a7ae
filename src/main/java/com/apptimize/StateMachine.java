package com.apptimize;

/** A state guarded by its own monitor; a StateResetTask brings a state left PENDING back to IDLE. */
class StateMachine {
    MachineState state = MachineState.IDLE;

    synchronized void recover() {
        state = MachineState.IDLE;
    }
}
