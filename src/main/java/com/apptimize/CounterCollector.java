/*
 * Forwards each experiment's settings to a CounterUpdate during a config walk, while the shared
 * enabled flag reads true. setEnabledFlag must be called before the walk reaches an experiment.
 */
package com.apptimize;

class CounterCollector extends ConfigVisitor {
    private final CounterUpdate forwarder;
    private BooleanEvaluator enabledFlag;

    public CounterCollector(CounterUpdate m) {
        forwarder = m;
    }

    @Override
    public boolean visitExperiment(RemoteConfig config) {
        // CounterUpdate keeps only the first non-null settings, so the first enabled experiment in
        // walk order wins.
        if(enabledFlag.peek()) {
            forwarder.accept(config.getSettings());
        }
        return true;
    }

    // Static accessor for the private flag of this forwarder.
    static BooleanEvaluator setEnabledFlag(CounterCollector forwarder, BooleanEvaluator enabledFlag) {
        forwarder.enabledFlag = enabledFlag;
        return enabledFlag;
    }
}
