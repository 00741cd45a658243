/*
 * Defines an outgoing call: send from fields or from raw payload, then handle its reply or pipe
 * it.
 */
package org.ZALNENOR.JsonFormat;

import java.io.IOException;

import org.ZALNENOR.MainFunction.TransportLayerMessage;

public interface Request {
    void send() throws IOException;
    void send(String payload);
    void onResponse(TransportLayerMessage msg);
    void onPipe(TransportLayerMessage msg);
}
