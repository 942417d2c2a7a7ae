/*
 * Collects a category and a property map through chained setters, then hands the builder itself to
 * CustomPropertiesEvent. The static categoryOf and propertiesOf accessors read the values back
 * from it.
 */
package com.apptimize;

import java.util.Map;

/** Builder of CustomPropertiesEvent records: a category and its property map. */
public abstract class PropertiesBuilder<T extends PropertiesBuilder<T>> extends EventBuilder<T, CustomPropertiesEvent> {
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
        // The map is kept by reference, so any later changes the caller makes to it are seen
        // through propertiesOf.
        this.properties = properties;
        return self();
    }

    @Override
    public CustomPropertiesEvent build() {
        return new CustomPropertiesEvent(this);
    }

    static String categoryOf(PropertiesBuilder<?> builder) {
        return builder.category;
    }

    static Map<String, Object> propertiesOf(PropertiesBuilder<?> builder) {
        return builder.properties;
    }
}
