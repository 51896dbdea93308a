/*
 * Builds a command message for the NN service. The setters store arguments in a Bundle under fixed
 * keys and return this for chaining. post wraps the command code, the id and the bundle in a
 * Message, and from rebuilds a Request on the receiving side. A receiver reading the bundle must
 * use the same key strings as the setters.
 */
package com.samsung.android.sume;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.sume.nn.Model;
import com.samsung.android.sume.nn.NNDescriptor;
import com.samsung.android.sume.op.OpRuntime;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A request to the NN service: a command (the message's what) for the client's NN id (arg1), with
 * its arguments in the message's data. The service reads them back with the getters.
 */
public final class Request {
    private final Bundle data = new Bundle();
    private Command command;
    /**
     * Stays -1 until setId or from sets it, and post sends it as arg1 as it stands.
     */
    private int id = -1;

    public Request(Command command) {
        this.command = command;
    }

    /**
     * Leaves command null, so a Request from create needs setCommand before post; otherwise post
     * throws NullPointerException on command.getValue().
     */
    private Request() {
    }

    /** A request whose contents are of the given type (ContentValues or MediaBuffer). */
    public static Request create(Class<?> contentType) {
        Request request = new Request();
        // Only the class name is stored, as a string under content-type.
        request.data.putString("content-type", contentType.getName());
        return request;
    }

    public static Request from(Message message) {
        // fromValue maps what back to a Command. arg2 is not read, since post always sends 0.
        Request request = new Request(ValuedEnum.fromValue(Command.class, message.what));
        request.id = message.arg1;
        // putAll copies the message's entries into this request's own bundle.
        request.data.putAll(message.getData());
        return request;
    }

    public Request setCommand(Command command) {
        this.command = command;
        return this;
    }

    public Request setId(int id) {
        this.id = id;
        return this;
    }

    public Request setOpts(Intent opts) {
        data.putParcelable("opts", opts);
        return this;
    }

    public Request setModels(Model[] models) {
        data.putSerializable("models", models);
        return this;
    }

    public Request setNNDescriptor(NNDescriptor[] descriptors) {
        data.putSerializable("descriptors", descriptors);
        return this;
    }

    public Request setData(HashMap<String, Object> meta) {
        data.putSerializable("meta", meta);
        return this;
    }

    public Request setSupportedRuntimes(OpRuntime[] runtimes) {
        data.putSerializable("runtimes", runtimes);
        return this;
    }

    public Request setInputFormat(MediaFormat format) {
        data.putParcelable("input-format", format);
        return this;
    }

    public Request setOutputFormat(MediaFormat format) {
        data.putParcelable("output-format", format);
        return this;
    }

    public Request setMode(Mode mode) {
        data.putSerializable("mode", mode);
        return this;
    }

    public Request setLinkages(HashMap<Model, ?> linkages) {
        data.putSerializable("linkages", linkages);
        return this;
    }

    public Request setAttrs(Map<Model, Map<String, Object>> attrs) {
        // A map that is not Serializable fails here with ClassCastException.
        data.putSerializable("attrs", (Serializable) attrs);
        return this;
    }

    public Request setFlags(int flags) {
        data.putInt("flags", flags);
        return this;
    }

    public Request setContents(android.content.ContentValues[] contents) {
        data.putParcelableArray("contents", contents);
        return this;
    }

    public Request setBuffers(MediaBuffer[] buffers) {
        data.putParcelableArray("buffers", buffers);
        return this;
    }

    public Command getCommand() {
        return command;
    }

    public int getId() {
        return id;
    }

    public Bundle getData() {
        return data;
    }

    public void post(Messenger service) {
        post(service, null);
    }

    public void post(Messenger service, Messenger replyTo) {
        Message message = Message.obtain(null, command.getValue(), id, 0);
        message.setData(data);
        message.replyTo = replyTo;
        try {
            service.send(message);
        } catch (RemoteException e) {
            throw new IllegalStateException("NN service is gone", e);
        }
    }
}
