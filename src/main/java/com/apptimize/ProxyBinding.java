package com.apptimize;

// A proxy of an object's registered methods for the app's processes: call runs the method in place and tells the channel's peers.
public class ProxyBinding {
    static final String TAG = ProxyBinding.class.getSimpleName();
    private final MethodInvocationHandler handler;
    private final EventHandler channel;

    ProxyBinding(MethodInvocationHandler handler, EventHandler channel) {
        this.handler = handler;
        this.channel = channel;
    }

    public void call(String name, Object... args) {
        handler.invokeMethod(name, args);
        channel.sync(handler.checksum());
    }
}
