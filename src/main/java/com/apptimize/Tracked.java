package com.apptimize;

import java.lang.reflect.Method;

public interface Tracked extends Node
{

    public abstract void attach();


    public abstract void detach();


    public abstract void addChild(Node node, Integer index);


    public abstract void invalidate();


    public abstract <S, T, V> void bind(Binding<S, T, V> binding, Method method);


    public abstract void start();


    public abstract void stop();


    public abstract void clear();
}
