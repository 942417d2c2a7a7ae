package com.apptimize;

// Lets the state machine recover if it is still in the pending state when this runs.
class StateResetTask extends ApptimizeTask
{
    final StateMachine owner;


    StateResetTask(final StateMachine owner)
    {
        super();
        this.owner = owner;
    }


    @Override
    public void run()
    {
        synchronized (this.owner) {
            if (this.owner.state == MachineState.PENDING) {
                this.owner.recover();
            }
        }
    }
}
