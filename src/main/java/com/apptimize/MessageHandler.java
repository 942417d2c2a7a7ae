/*
 * Handler that wraps each message in a SuperHandleTask and runs it through TaskRunner under
 * ServiceBridge's log tag; that task reaches Handler's default handling through dispatchToSuper.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MessageHandler extends Handler {
    final ServiceBridge outer;

    MessageHandler(ServiceBridge outer, Looper looper) {
        super(looper);
        this.outer = outer;
    }

    @Override
    public void handleMessage(Message message) {
        TaskRunner.run(ServiceBridge.logTag, new SuperHandleTask(this, message));
    }

    // Runs Handler's own handleMessage on the given handler.
    static void dispatchToSuper(MessageHandler handler, Message message) {
        handler.superHandleMessage(message);
    }

    /**
     * Needed because super.handleMessage can be called only from inside this class.
     */
    private void superHandleMessage(Message message) {
        super.handleMessage(message);
    }
}
