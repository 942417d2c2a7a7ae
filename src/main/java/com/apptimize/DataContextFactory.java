package com.apptimize;

final class DataContextFactory extends VariableFetchTask<Context2> {

    DataContextFactory() {
        super();
    }

    @Override
    public Context2 fetch() {
        EventRecorder eventRecorder = new EventRecorder();
        Context2 output = new Context2(
                eventRecorder,
                new ContextConfig(),
                new AgentManager(eventRecorder)
        );
        ContextHolder.install(output.getCore());
        PreferenceStore.init(output);
        return output;
    }
}
