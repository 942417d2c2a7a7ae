package com.apptimize;

import org.json.JSONArray;

/** Walk state of the experiments: one is enabled for this user when the user's group in it (SessionHandler's lookup) is a non-empty group. */
class ContextFilter extends TypedStack<RemoteConfig, Boolean> implements FlagSet {
    private SessionHandler session;

    ContextFilter() {
        super(RemoteConfig.class, Boolean.TRUE);
    }

    @Override
    protected Boolean evaluate(RemoteConfig experiment) {
        Integer group = SessionHandler.cachedResultOf(session);
        if (group == null || group < 0 || group >= experiment.getGroupList().getItems().size()) {
            return false;
        }
        Object values = experiment.getGroupList().getItems().get(group).toJson();
        return values instanceof JSONArray && ((JSONArray) values).length() > 0;
    }

    @Override
    public boolean isEnabled() {
        return peek();
    }

    static SessionHandler setSession(ContextFilter filter, SessionHandler session) {
        filter.session = session;
        return session;
    }
}
