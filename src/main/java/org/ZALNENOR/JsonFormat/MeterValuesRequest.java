/*
 * Sends a MeterValues call whose payload is JSON supplied by the caller, and forwards the reply
 * through the pipe. send(String) builds the message, registers this object and the id-to-action
 * record, and sends it. onResponse only deletes that record, while onPipe writes the reply to the
 * pipe on a new thread.
 */
package org.ZALNENOR.JsonFormat;

import java.io.IOException;
import java.util.UUID;

import org.ZALNENOR.CommonItems.MeterValue;
import org.ZALNENOR.MainFunction.PipeFunc;
import org.ZALNENOR.MainFunction.PropertiesFunc;
import org.ZALNENOR.MainFunction.ThreadPool;
import org.ZALNENOR.MainFunction.TransportLayerMessage;

public class MeterValuesRequest implements Request {
    private int connectorId;
    private int transactionId;
    private MeterValue meterValue;

    public int getConnectorId() {
        return connectorId;
    }

    public void setConnectorId(int connectorId) {
        this.connectorId = connectorId;
    }

    public int getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(int transactionId) {
        this.transactionId = transactionId;
    }

    public MeterValue getMeterValue() {
        return meterValue;
    }

    public void setMeterValue(MeterValue meterValue) {
        this.meterValue = meterValue;
    }

    @Override
    public void send() throws IOException {

    }

    @Override
    public void send(String payload) {
        TransportLayerMessage msg = new TransportLayerMessage();
        msg.setMessageType(TransportLayerMessage.CALL);
        msg.setAction("MeterValues");
        msg.setUniqueID(UUID.randomUUID().toString());
        // The caller's JSON is used as is, and the fields of this object are not serialized.
        msg.setPayload(payload);

        // This object, not one parsed from the payload, is what a later reply is matched to.
        TransportLayerMessage.requestHashMap.put(msg.getUniqueID(), this);

        PropertiesFunc.setProperty(msg.getUniqueID(), msg.getAction());

        System.out.println(msg.toString());
        // Sends the string form with its last two characters dropped and "]" appended.
        ThreadPool.getC().send(msg.toString().substring(0, msg.toString().length() - 2) + "]");
    }

    @Override
    public void onResponse(TransportLayerMessage msg) {
        System.out.println("MeterValues");
        // Clears only the PropertiesFunc record; the requestHashMap entry is left as it is.
        PropertiesFunc.delete(msg.getUniqueID());
    }

    @Override
    public void onPipe(TransportLayerMessage msg) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Writes one line of the form id=MeterValuesResponse=payload.
                    PipeFunc.pipeWrite(msg.getUniqueID()+"="+msg.getAction()+"Response="+msg.getPayload());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        new Thread(runnable).start();
    }
}
