package com.apptimize;

import java.util.Map;

/** Builder of PropertiesEvent2 records: a category and its property map. */
public abstract class PropertiesBuilder<T extends PropertiesBuilder<T>> extends RequestBuilder2<T, PropertiesEvent2> {
    private String category;
    private Map<String, Object> properties;

    public PropertiesBuilder(EventType context) {
        super(context);
    }

    public T withCategory(String category) {
        this.category = category;
        return self();
    }

    public T withProperties(Map<String, Object> properties) {
        this.properties = properties;
        return self();
    }

    @Override
    public PropertiesEvent2 build() {
        return new PropertiesEvent2(this);
    }

    static String categoryOf(PropertiesBuilder<?> builder) {
        return builder.category;
    }

    static Map<String, Object> propertiesOf(PropertiesBuilder<?> builder) {
        return builder.properties;
    }
}
