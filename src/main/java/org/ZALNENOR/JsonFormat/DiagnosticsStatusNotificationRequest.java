/*
 * Sends a DiagnosticsStatusNotification call carrying the status string. The message gets a random
 * UUID as its id and is registered in requestHashMap and PropertiesFunc before it is sent. On the
 * reply, onResponse removes both entries. The payload-taking send and onPipe do nothing here.
 */
package org.ZALNENOR.JsonFormat;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.UUID;

import org.ZALNENOR.MainFunction.PropertiesFunc;
import org.ZALNENOR.MainFunction.ThreadPool;
import org.ZALNENOR.MainFunction.TransportLayerMessage;

public class DiagnosticsStatusNotificationRequest implements Request {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
    @Override
    public void send() throws IOException {
        TransportLayerMessage msg = new TransportLayerMessage();
        msg.setMessageType(TransportLayerMessage.CALL);
        msg.setAction("DiagnosticsStatusNotification");
        msg.setUniqueID(UUID.randomUUID().toString());
        msg.setPayload(new Gson().toJson(this));

        // Registration happens before sending, so a quick reply can still be matched to this
        // object.
        TransportLayerMessage.requestHashMap.put(msg.getUniqueID(), this);
        PropertiesFunc.setProperty(msg.getUniqueID(), msg.getAction());
        System.out.println(msg.toString());
        ThreadPool.getC().send(msg.toString());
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
