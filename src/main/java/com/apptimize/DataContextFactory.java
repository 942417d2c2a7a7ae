/*
 * Task whose fetch builds and registers a new AppContext on each call.
 */
package com.apptimize;

final class DataContextFactory extends VariableFetchTask<AppContext> {

    DataContextFactory() {
        super();
    }

    @Override
    public AppContext fetch() {
        // The same EventRecorder goes to both the AppContext and its AgentManager, so the two
        // share one recorder.
        EventRecorder eventRecorder = new EventRecorder();
        AppContext output = new AppContext(
                eventRecorder,
                new ContextConfig(),
                new AgentManager(eventRecorder)
        );
        ContextHolder.install(output);
        PreferenceStore.init(output);
        return output;
    }
}
