/*
 * Immutable view of a service reply message: from unpacks what, arg1, arg2 and the data bundle,
 * and obtain packs the same fields the other way.
 */
package com.samsung.android.sume;

import android.os.Bundle;
import android.os.Message;

/**
 * A reply of the NN service: the event (what), the client's NN id (arg1), the content it is about
 * (arg2) and its data.
 */
public final class Reply {
    private final Event event;
    private final int nnId;
    private final int contentsId;
    private final Bundle data;

    private Reply(Event event, int nnId, int contentsId, Bundle data) {
        this.event = event;
        this.nnId = nnId;
        this.contentsId = contentsId;
        this.data = data;
    }

    public static Reply from(Message message) {
        // Event.from turns the integer what back into an Event.
        return new Reply(Event.from(message.what), message.arg1, message.arg2, message.getData());
    }

    /** The message that carries a reply. */
    public static Message obtain(Event event, int nnId, int contentsId, Bundle data) {
        // No target handler is set; the message is meant to go through Messenger.send.
        Message message = Message.obtain(null, event.getValue(), nnId, contentsId);
        message.setData(data);
        return message;
    }

    public Event getEvent() {
        return event;
    }

    public int getNNId() {
        return nnId;
    }

    public int getContentsId() {
        return contentsId;
    }

    public Bundle getData() {
        return data;
    }
}
