package com.apptimize;

import android.os.Looper;
import android.os.Messenger;

// Message bridge to the app's other processes: a Messenger over a MessageHandler on the given Looper.
class ServiceBridge {
    static final String logTag = ServiceBridge.class.getSimpleName();
    final Messenger messenger;

    ServiceBridge(Looper looper) {
        messenger = new Messenger(new MessageHandler(this, looper));
    }
}
