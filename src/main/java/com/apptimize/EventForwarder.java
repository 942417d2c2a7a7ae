package com.apptimize;

class EventForwarder extends ConfigVisitor {
    private final EventSink forwarder;
    private BooleanEvaluator enabledFlag;

    public EventForwarder(EventSink m) {
        forwarder = m;
    }

    @Override
    public boolean visitExperiment(Experiment config) {
        if(enabledFlag.getValue()) {
            forwarder.accept(config.getTracker());
        }
        return true;
    }

    // Static accessor for the private flag of this forwarder.
    static BooleanEvaluator _access$1802(EventForwarder forwarder, BooleanEvaluator enabledFlag) {
        forwarder.enabledFlag = enabledFlag;
        return enabledFlag;
    }
}
