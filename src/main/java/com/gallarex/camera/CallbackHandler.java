/*
 * Runs every message on the main thread, whichever thread sent it, and passes it to the single
 * callback given at construction. The handler keeps no state of its own and reads no message
 * fields.
 */
package com.gallarex.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler on the main looper that hands each message to the MessageCallback it was made with.
 */
class CallbackHandler extends Handler {
    interface MessageCallback {
        void onTimeoutMessage(Message msg);
    }

    private final MessageCallback callback;

    CallbackHandler(MessageCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        callback.onTimeoutMessage(msg);
    }
}
