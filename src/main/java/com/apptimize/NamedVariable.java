package com.apptimize;

/** The user's tags from a remote key list: the URL comes from the template that the settings hold under this property name. */
public class NamedVariable extends Variable {
    private static final String KEY = "";

    public NamedVariable(String name) {
        super(KEY, name);
    }

    public String getPropertyName() {
        return name;
    }

    @Override
    public Object resolve(ConfigSnapshot snapshot) {
        String template = snapshot.getContext() == null || snapshot.getContext().getCustomAttributes() == null
                ? null : snapshot.getContext().getCustomAttributes().get(name);
        String url = template == null ? null : Condition.buildUrl(template, snapshot.getOverrides(), snapshot.getVersion());
        return url == null ? null : snapshot.getTags().get(url);
    }
}
