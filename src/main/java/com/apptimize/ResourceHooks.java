/*
 * Registers a binding named "id" that shows a view's int id as its resource name, and turns a name
 * back into an id through the given Resources.
 */
package com.apptimize;

import android.content.res.Resources;
import android.view.View;

/** Bindings of resource ids, given by resource name ("package:type/entry"): a view's id. */
final class ResourceHooks {
    private ResourceHooks() {
    }

    static void register(Resolver registry, final Resources resources) {
        registry.addBinding(Binding.create("id", Source.of(String.class), new Converter<String, Integer>() {
            @Override
            public String toJson(Integer id) {
                try {
                    // A missing id or NO_ID gives an empty string, and an id unknown to the
                    // resources gives null.
                    return id == null || id == View.NO_ID ? "" : resources.getResourceName(id);
                } catch (Resources.NotFoundException e) {
                    return null;
                }
            }

            @Override
            public Integer fromJson(String name) {
                // A null or empty name clears the id to NO_ID, and getIdentifier returns 0 for a
                // name it can't find.
                return name == null || name.isEmpty() ? View.NO_ID : resources.getIdentifier(name, null, null);
            }

            @Override
            public Class<String> getInputType() {
                return String.class;
            }

            @Override
            public Class<Integer> getOutputType() {
                return Integer.class;
            }
        }, AccessorFactory.forProperty(View.class, int.class, "id")));
    }
}
