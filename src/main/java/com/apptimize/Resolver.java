package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The registry of view-property bindings and of the methods that change them; the runtime's hooks on those methods report here. */
class Resolver implements MethodInvoker {
    private static final String TAG = Resolver.class.getSimpleName();
    private final List<Binding<?, ?, ?>> bindings = new CopyOnWriteArrayList<Binding<?, ?, ?>>();
    private final Map<Method, List<Binding<?, ?, ?>>> byMethod = new ConcurrentHashMap<Method, List<Binding<?, ?, ?>>>();
    private final List<FactoryListener> listeners = new CopyOnWriteArrayList<FactoryListener>();
    private Factory factory;

    void setFactory(Factory factory) {
        this.factory = factory;
    }

    void addBinding(Binding<?, ?, ?> binding) {
        bindings.add(binding);
    }

    /** The method changes the binding's property: a call of it makes the view's tracker re-read the property. */
    synchronized void register(Binding<?, ?, ?> binding, Method method) {
        binding.addMethod(method);
        List<Binding<?, ?, ?>> list = byMethod.get(method);
        if (list == null) {
            list = new CopyOnWriteArrayList<Binding<?, ?, ?>>();
            byMethod.put(method, list);
            ApptimizeRuntime.hookMethod(method, this);
        }
        list.add(binding);
    }

    void addListener(FactoryListener listener) {
        listeners.add(listener);
    }

    Binding<?, ?, ?> findBinding(View view, String name) {
        for (Binding<?, ?, ?> binding : bindings) {
            if (binding.getName().equals(name) && binding.getViewProperty().getType().isInstance(view)) {
                return binding;
            }
        }
        return null;
    }

    /** The values of the view's properties that have bindings; a property that can't be read is left out. */
    JSONArray describe(View view) throws JSONException {
        JSONArray array = new JSONArray();
        for (Binding<?, ?, ?> binding : bindings) {
            if (binding.getViewProperty().getType().isInstance(view)) {
                try {
                    JSONObject json = binding.toJson(view);
                    if (json != null) {
                        array.put(json);
                    }
                } catch (BindingException e) {
                    Logger.debug(TAG, binding.getName() + ' ' + e);
                }
            }
        }
        return array;
    }

    /** A hooked method ran on target: its tracker re-reads the properties that the method changes. */
    @Override
    public Object invoke(Method method, Object target, Object param) {
        if (!(target instanceof View) || factory == null) {
            return null;
        }
        Tracked tracked = factory.findTracker((View) target);
        if (tracked == null) {
            for (FactoryListener listener : listeners) {
                listener.onUntrackedView((View) target);
            }
            return null;
        }
        List<Binding<?, ?, ?>> list = byMethod.get(method);
        if (list != null) {
            for (Binding<?, ?, ?> binding : list) {
                tracked.onMethod(binding, method);
            }
        }
        return null;
    }
}
