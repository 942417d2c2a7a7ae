/*
 * An event carrying one integer count, copied from the builder's priority at construction and
 * written as its only field; appendFields adds nothing.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class CountEvent extends BaseEvent {
    public static PriorityBuilder<?> create() {
        return new PriorityBuilderImpl(EventType.COUNT);
    }

    protected CountEvent(PriorityBuilder<?> builder) {
        super(builder);
        count = PriorityBuilder.priorityOf(builder);
    }

    private int count;

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
        object.put("", count);
    }

    @Override
    protected void appendFields(JSONObject object) throws JSONException {
    }
}
