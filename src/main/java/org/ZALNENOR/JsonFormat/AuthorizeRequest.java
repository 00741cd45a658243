/*
 * Sends an Authorize call to the central system and handles its reply. Both send methods give the
 * message a fresh random UUID as its id, record id to action through PropertiesFunc, and register
 * a request object in requestHashMap under that id. That object's onResponse then stores the
 * returned idTagInfo in AuthorizationDataCache, and onPipe passes the raw reply on through the
 * pipe.
 */
package org.ZALNENOR.JsonFormat;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.UUID;

import org.ZALNENOR.CommonItems.AuthorizationDataCache;
import org.ZALNENOR.MainFunction.PipeFunc;
import org.ZALNENOR.MainFunction.PropertiesFunc;
import org.ZALNENOR.MainFunction.ThreadPool;
import org.ZALNENOR.MainFunction.TransportLayerMessage;

public class AuthorizeRequest implements Request{
    private String idTag;
    public AuthorizeRequest(String idTag) {
        this.idTag = idTag;
    }

    public AuthorizeRequest() {
    }

    public String getIdTag() {
        return idTag;
    }

    public void setIdTag(String idTag) {
        this.idTag = idTag;
    }

    @Override
    public void send() {
        TransportLayerMessage msg = new TransportLayerMessage();
        msg.setMessageType(TransportLayerMessage.CALL);
        msg.setUniqueID(UUID.randomUUID().toString());
        msg.setAction("Authorize");
        msg.setPayload(new Gson().toJson(this));

        PropertiesFunc.setProperty(msg.getUniqueID(), msg.getAction());

        TransportLayerMessage.requestHashMap.put(msg.getUniqueID(), this);

        System.out.println(msg.toString());
        ThreadPool.getC().send(msg.toString());
    }

    @Override
    public void send(String payload) {
        // Used when the payload is already JSON; the idTag is taken from that payload, not from
        // this object.
        TransportLayerMessage msg = new TransportLayerMessage();
        msg.setMessageType(TransportLayerMessage.CALL);
        msg.setAction("Authorize");
        msg.setUniqueID(UUID.randomUUID().toString());

        // A new request parsed from the payload is registered instead of this, so onResponse later
        // sees the payload's idTag.
        AuthorizeRequest authorizeRequest = new Gson().fromJson(payload, AuthorizeRequest.class);
        msg.setPayload(payload);

        TransportLayerMessage.requestHashMap.put(msg.getUniqueID(), authorizeRequest);

        PropertiesFunc.setProperty(msg.getUniqueID(), msg.getAction());

        System.out.println(msg.toString());
        // Sends the string form with its last two characters dropped and "]" appended; for
        // example, a 10-character string becomes its first 8 characters followed by "]".
        ThreadPool.getC().send(msg.toString().substring(0, msg.toString().length() - 2) + "]");
    }

    @Override
    public void onResponse(TransportLayerMessage msg) {
        AuthorizeResponse response = new Gson().fromJson(msg.getPayload(), AuthorizeResponse.class);
        // The cache only updates entries that exist, so the entry for this idTag is made first.
        AuthorizationDataCache.addIdTag(idTag);
        AuthorizationDataCache.setAuthIdTagInfo(idTag, response.getIdTagInfo());

        // Deletes the id-to-action record that was stored when the request was sent.
        PropertiesFunc.delete(msg.getUniqueID());
    }

    @Override
    public void onPipe(TransportLayerMessage msg) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Writes one line of the form id=AuthorizeResponse=payload, on its own thread
                    // so the caller is not held up.
                    PipeFunc.pipeWrite(msg.getUniqueID()+"="+msg.getAction()+"Response="+msg.getPayload());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        new Thread(runnable).start();
    }
}
