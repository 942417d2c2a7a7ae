package com.apptimize;

import android.os.Message;

// Runs Handler's own handling of one message for MessageHandler.
class SuperHandleTask extends ApptimizeTask {
    private final MessageHandler handler;
    private final Message message;

    SuperHandleTask(MessageHandler handler, Message message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public void run() {
        MessageHandler.dispatchToSuper(handler, message);
    }
}
