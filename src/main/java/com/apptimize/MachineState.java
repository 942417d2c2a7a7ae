package com.apptimize;

/** The states of a StateMachine. */
enum MachineState {
    IDLE, PENDING
}
