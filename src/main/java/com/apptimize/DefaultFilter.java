package com.apptimize;

/** Walk state for the defaults: true outside experiments and inside experiments without groups (whose actions apply to everyone). */
class DefaultFilter extends TypedStack<RemoteConfig, Boolean> {
    DefaultFilter() {
        super(RemoteConfig.class, Boolean.TRUE);
    }

    @Override
    protected Boolean evaluate(RemoteConfig experiment) {
        return peek() && experiment.getGroupList().getItems().isEmpty();
    }
}
