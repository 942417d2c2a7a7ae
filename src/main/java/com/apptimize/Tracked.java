/*
 * Contract for nodes that track something live, adding hooks for lifecycle events, updates from
 * other nodes and method bindings on top of Node.
 */
package com.apptimize;

import java.lang.reflect.Method;

public interface Tracked extends Node
{

    public abstract void attach();


    public abstract void freeze();


    public abstract void update(Node node, Integer index);


    public abstract void refresh();


    public abstract <S, T, V> void onMethod(Binding<S, T, V> binding, Method method);


    public abstract void onResume();


    public abstract void onPause();


    public abstract void rebuild();
}
