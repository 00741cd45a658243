/*
 * Sends a Heartbeat call with an empty JSON object as its payload. The call is registered in
 * PropertiesFunc and requestHashMap under a random UUID, and onResponse removes both entries when
 * the reply arrives.
 */
package org.ZALNENOR.JsonFormat;

import com.google.gson.Gson;

import java.util.UUID;

import org.ZALNENOR.MainFunction.PropertiesFunc;
import org.ZALNENOR.MainFunction.ThreadPool;
import org.ZALNENOR.MainFunction.TransportLayerMessage;

public class HeartbeatRequest implements Request {
    @Override
    public void send() {
        TransportLayerMessage t = new TransportLayerMessage();
        t.setMessageType(TransportLayerMessage.CALL);
        t.setUniqueID(UUID.randomUUID().toString());
        t.setAction("Heartbeat");
        // A HeartbeatRequest has no fields, so Gson serializes it as "{}".
        t.setPayload(new Gson().toJson(new HeartbeatRequest()));
        PropertiesFunc.setProperty(t.getUniqueID(), t.getAction());

        TransportLayerMessage.requestHashMap.put(t.getUniqueID(), this);

        // Unlike the other requests, the message is sent without being printed first.
        ThreadPool.getC().send(t.toString());
    }

    @Override
    public void send(String payload) {

    }

    @Override
    public void onResponse(TransportLayerMessage msg) {
        TransportLayerMessage.requestHashMap.remove(msg.getUniqueID());
        PropertiesFunc.delete(msg.getUniqueID());
    }

    @Override
    public void onPipe(TransportLayerMessage msg) {

    }
}
