/*
 * Sends a StopTransaction CALL and records the tag information the reply returns. Building the
 * message, registering it in TransportLayerMessage.requestHashMap, recording it in PropertiesFunc
 * and sending through ThreadPool.getC() follow the same steps as StartTransactionRequest.
 * onResponse parses the reply as a StopTransactionResponse and stores only its idTagInfo in
 * AuthorizationDataCache under this request's idTag. onPipe forwards the reply to the named pipe
 * on a new thread.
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

public class StopTransactionRequest implements Request {
    private int meterStop;
    private String timestamp;
    /**
     * No constructor sets it, so it stays null, and out of the payload, unless setIdTag is called.
     */
    private String idTag;
    private int transactionId;

    public int getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(int transactionId) {
        this.transactionId = transactionId;
    }


    public StopTransactionRequest() {
        this.timestamp =  GetUTC.getUTCTimeStr();
    }

    /**
     * Leaves idTag null, so a request built here passes null as the cache key in onResponse unless
     * setIdTag is called first.
     */
    public  StopTransactionRequest(int transactionId, int meterStop) {
        this.transactionId = transactionId;
        this.meterStop = meterStop;
        this.timestamp = GetUTC.getUTCTimeStr();
    }

    @Override
    public void send() {
        //组装报文
        TransportLayerMessage msg = new TransportLayerMessage();
        msg.setMessageType(TransportLayerMessage.CALL);
        msg.setUniqueID(UUID.randomUUID().toString());
        msg.setAction("StopTransaction");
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
        msg.setAction("StopTransaction");
        msg.setPayload(payload);
        PropertiesFunc.setProperty(msg.getUniqueID(),msg.getAction());
        // Stores an object parsed from the payload, so the idTag used in onResponse comes from the
        // JSON that was sent.
        TransportLayerMessage.requestHashMap.put(msg.getUniqueID(), new Gson().fromJson(payload, StopTransactionRequest.class));
        System.out.println(msg.toString());
        // Sends all but the last two characters of the printed message, followed by ']'.
        ThreadPool.getC().send(msg.toString().substring(0,msg.toString().length()-2) + "]");
    }

    @Override
    public void onResponse(TransportLayerMessage msg) {
        StopTransactionResponse response = new Gson().fromJson(msg.getPayload(), StopTransactionResponse.class);
        // Unlike the StartTransaction reply, no transaction id is stored here.
        AuthorizationDataCache.setStopIdTagInfo(this.idTag, response.getIdTagInfo());
        PropertiesFunc.delete(msg.getUniqueID());
    }

    @Override
    public void onPipe(TransportLayerMessage msg) {
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    // The line has the form <id>=<action>Response=<payload>, all on one line with
                    // no terminator.
                    PipeFunc.pipeWrite(msg.getUniqueID() + "=" + msg.getAction() + "Response=" + msg.getPayload());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();
    }

    public String getIdTag() {
        return idTag;
    }

    public void setIdTag(String idTag) {
        this.idTag = idTag;
    }

    public int getMeterStop() {
        return meterStop;
    }

    public void setMeterStop(int meterStop) {
        this.meterStop = meterStop;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Takes no argument and restamps the field with the current UTC time.
     */
    public void setTimestamp() {
        this.timestamp =  GetUTC.getUTCTimeStr();
    }

}
