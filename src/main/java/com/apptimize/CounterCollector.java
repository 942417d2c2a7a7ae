package com.apptimize;

class CounterCollector extends ConfigVisitor {
    private final EventSink forwarder;
    private BooleanEvaluator enabledFlag;

    public CounterCollector(EventSink m) {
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
    static BooleanEvaluator _access$1802(CounterCollector forwarder, BooleanEvaluator enabledFlag) {
        forwarder.enabledFlag = enabledFlag;
        return enabledFlag;
    }
}
