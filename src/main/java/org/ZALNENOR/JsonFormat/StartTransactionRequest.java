/*
 * Sends a StartTransaction CALL and stores what the reply grants. send() serializes this object
 * with Gson as the payload, and send(String) uses JSON supplied by the caller. Both give the
 * message a random UUID, record the id and action in PropertiesFunc, put a request in
 * TransportLayerMessage.requestHashMap under that id and send the text through ThreadPool.getC().
 * onResponse parses the reply as a StartTransactionResponse, writes its idTagInfo and
 * transactionId into AuthorizationDataCache under the request's idTag, then deletes the id from
 * PropertiesFunc. onPipe forwards the reply to the named pipe on a new thread.
 */
package org.ZALNENOR.JsonFormat;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.UUID;

import org.ZALNENOR.CommonItems.AuthorizationDataCache;
import org.ZALNENOR.MainFunction.GetUTC;
import org.ZALNENOR.MainFunction.PipeFunc;
import org.ZALNENOR.MainFunction.PropertiesFunc;
import org.ZALNENOR.MainFunction.ThreadPool;
import org.ZALNENOR.MainFunction.TransportLayerMessage;

public class StartTransactionRequest implements Request {
    /**
     * These are public and not final, but Gson skips static fields, so none of these four enter
     * the payload.
     */
    public static int EveningMoring = 1;
    public static int Night = 2;
    public static int Tariff = 3;
    public static int unspecified = 4;
    private int connectorId;
    private String idTag;
    private int meterStart;
    /**
     * As an int it is always serialized, and it is sent as 0 when never set.
     */
    private int reservationId;
    private String timestamp;

    /**
     * Only timestamp is set here; idTag stays null, so Gson leaves it out of the payload until it
     * is set.
     */
    public StartTransactionRequest() {
        this.timestamp = GetUTC.getUTCTimeStr();
    }

    public StartTransactionRequest(String idTag, int connectorId, int meterStart) {
        this.idTag = idTag;
        this.connectorId = connectorId;
        this.meterStart = meterStart;
        this.timestamp = GetUTC.getUTCTimeStr();
    }

    @Override
    public void send() {
        //组装报文
        TransportLayerMessage msg = new TransportLayerMessage();
        msg.setMessageType(TransportLayerMessage.CALL);
        msg.setUniqueID(UUID.randomUUID().toString());
        msg.setAction("StartTransaction");
        msg.setPayload(new Gson().toJson(this));
        PropertiesFunc.setProperty(msg.getUniqueID(),msg.getAction());
        //将请求放入请求列表
        TransportLayerMessage.requestHashMap.put(msg.getUniqueID(), this);
        System.out.println(msg.toString());
        //发送
        ThreadPool.getC().send(msg.toString());
    }

    @Override
    public void send(String payload) {
        TransportLayerMessage msg = new TransportLayerMessage();
        msg.setMessageType(TransportLayerMessage.CALL);
        msg.setUniqueID(UUID.randomUUID().toString());
        msg.setAction("StartTransaction");

        msg.setPayload(payload);
        PropertiesFunc.setProperty(msg.getUniqueID(),msg.getAction());
        // The map gets a fresh object parsed from the payload, not this one, so onResponse reads
        // idTag from the JSON that was actually sent.
        TransportLayerMessage.requestHashMap.put(msg.getUniqueID(), new Gson().fromJson(payload, StartTransactionRequest.class));
        System.out.println(msg.toString());
        // Keeps all but the last two characters of the printed message and appends ']'; a
        // 60-character string keeps 58 characters and grows to 59 with the bracket.
        ThreadPool.getC().send(msg.toString().substring(0,msg.toString().length()-2) + "]");
    }

    @Override
    public void onResponse(TransportLayerMessage msg) {
        StartTransactionResponse response = new Gson().fromJson(msg.getPayload(), StartTransactionResponse.class);
        AuthorizationDataCache.setStartIdTagInfo(this.idTag, response.getIdTagInfo());
        AuthorizationDataCache.setTransactionId(this.idTag,response.getTransactionId());
        PropertiesFunc.delete(msg.getUniqueID());
    }

    @Override
    public void onPipe(TransportLayerMessage msg) {
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    // Writes one line of the form <id>=<action>Response=<payload> with no
                    // terminator; running it on its own thread keeps the caller from waiting on
                    // the pipe write.
                    PipeFunc.pipeWrite(msg.getUniqueID() + "=" + msg.getAction() + "Response=" + msg.getPayload());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();
    }

    public int getConnectorId() {
        return connectorId;
    }

    public void setConnectorId(int connectorId) {
        this.connectorId = connectorId;
    }

    public String getIdTag() {
        return idTag;
    }

    public void setIdTag(String idTag) {
        this.idTag = idTag;
    }

    public int getMeterStart() {
        return meterStart;
    }

    public void setMeterStart(int meterStart) {
        this.meterStart = meterStart;
    }


    public int getReservationId() {
        return reservationId;
    }

    public void setReservationId(int reservationId) {
        this.reservationId = reservationId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Takes no argument and resets timestamp to the current UTC time string.
     */
    public void setTimestamp() {
        this.timestamp = GetUTC.getUTCTimeStr();
    }

}
