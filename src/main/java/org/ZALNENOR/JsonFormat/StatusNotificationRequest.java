/*
 * Reports a connector's status in a StatusNotification CALL. send() serializes the fields with
 * Gson, and send(String) sends JSON supplied by the caller. Both register this instance in
 * TransportLayerMessage.requestHashMap, record the id and action in PropertiesFunc and transmit
 * through ThreadPool.getC(). Any reply sets ThreadPool's heartbeat flag to 1 and removes the id
 * from PropertiesFunc. onPipe does nothing, so replies never reach the named pipe.
 */
package org.ZALNENOR.JsonFormat;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.UUID;

import org.ZALNENOR.MainFunction.PropertiesFunc;
import org.ZALNENOR.MainFunction.ThreadPool;
import org.ZALNENOR.MainFunction.TransportLayerMessage;

public class StatusNotificationRequest implements Request {

    /**
     * As an int it is always sent, as 0 if never set, while the String fields are omitted whenever
     * they are null.
     */
    private int connectorId;
    private String errorCode;
    private String info;
    private String status;
    private String timestamp;
    private String vendorId;
    private String vendorErrorCode;

    public int getConnectorId() {
        return connectorId;
    }

    public void setConnectorId(int connectorId) {
        this.connectorId = connectorId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getVendorErrorCode() {
        return vendorErrorCode;
    }

    public void setVendorErrorCode(String vendorErrorCode) {
        this.vendorErrorCode = vendorErrorCode;
    }

    @Override
    public void send() throws IOException {
        // Sends this object's fields; those left null, such as the timestamp, Gson omits.
        TransportLayerMessage t=new TransportLayerMessage();


        t.setMessageType(TransportLayerMessage.CALL);
        t.setUniqueID(UUID.randomUUID().toString());
        t.setAction("StatusNotification");
        t.setPayload(new Gson().toJson(this));
        // The map holds this instance, so the reply is handled by this object's onResponse.
        TransportLayerMessage.requestHashMap.put(t.getUniqueID(),this);
        PropertiesFunc.setProperty(t.getUniqueID(),t.getAction());
        System.out.println(t.toString());
        ThreadPool.getC().send(t.toString());
    }

    @Override
    public void send(String payload) {
        TransportLayerMessage t=new TransportLayerMessage();
        t.setMessageType(TransportLayerMessage.CALL);
        t.setUniqueID(UUID.randomUUID().toString());
        t.setAction("StatusNotification");
        t.setPayload(payload);
        // Registers this object even though the payload came from the caller, so this object's own
        // fields may differ from what was sent.
        TransportLayerMessage.requestHashMap.put(t.getUniqueID(),this);
        PropertiesFunc.setProperty(t.getUniqueID(),t.getAction());
        System.out.println(t.toString());
        // Drops the last two characters of the printed message and appends ']', the same trimming
        // the other send(String) methods apply.
        ThreadPool.getC().send(t.toString().substring(0,t.toString().length()-2) + "]");
    }

    @Override
    public void onResponse(TransportLayerMessage msg) {
        System.out.println("status");
        // Set on every StatusNotification reply, whatever its payload says.
        ThreadPool.setHeartbeatFlag(1);
        PropertiesFunc.delete(msg.getUniqueID());
    }

    @Override
    public void onPipe(TransportLayerMessage msg) {

    }

}
