package com.apptimize;

import java.util.Map;

public abstract class MapBuilder<T extends MapBuilder<T>> extends EventBuilder<T, PropertiesEvent> {
    public MapBuilder(EventType context) {
        super(context);
    }

    /** An optional key. */
    private String key;

    /** The current session, if any. */
    private Session session;

    /** The parameters set for this request. */
    private Map<String, Object> params;

    /**
     * Sets the key.
     * @param key The key.
     */
    public T withKey(String key) {
        this.key = key;
        return self();
    }

    /**
     * Sets the current session with the provided one.
     * @param session The session to set.
     */
    public T withSession(Session session) {
        this.session = session;
        return self();
    }

    /**
     * Sets a set of parameters for this request.
     * @param params Parameter map.
     */
    public T withParams(Map<String, Object> params) {
        this.params = params;
        return self();
    }

    @Override
    public Session getSession() {
        return session;
    }

    /**
     * Build the object.
     */
    @Override
    public PropertiesEvent build() {
        return new PropertiesEvent(this);
    }

    static String keyOf(MapBuilder<?> builder) {
        return builder.key;
    }

    static Session sessionOf(MapBuilder<?> builder) {
        return builder.session;
    }

    static Map<String, Object> paramsOf(MapBuilder<?> builder) {
        return builder.params;
    }
}
