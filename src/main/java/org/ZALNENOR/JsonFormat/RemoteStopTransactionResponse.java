/*
 * Sends a CALLRESULT reply to a remote stop request, reusing the request's unique id. The id's
 * requestHashMap and PropertiesFunc entries are cleared before the reply is sent.
 */
package org.ZALNENOR.JsonFormat;

import org.ZALNENOR.MainFunction.PropertiesFunc;
import org.ZALNENOR.MainFunction.ThreadPool;
import org.ZALNENOR.MainFunction.TransportLayerMessage;

public class RemoteStopTransactionResponse implements Response {
    @Override
    public void send() {

    }

    @Override
    public void send(String uniqueId, String payload) {
        TransportLayerMessage msg = new TransportLayerMessage();
        msg.setMessageType(TransportLayerMessage.CALLRESULT);
        msg.setUniqueID(uniqueId);
        msg.setPayload(payload);
        TransportLayerMessage.requestHashMap.remove(uniqueId);

        PropertiesFunc.delete(uniqueId);

        System.out.println(msg.toString());
        // Sends the string form with its last two characters dropped and "]" appended.
        ThreadPool.getC().send(msg.toString().substring(0, msg.toString().length() - 2) + "]");
    }
}
