/*
 * Connects to a server over WebSocket with the Java-WebSocket library and passes each text message
 * to TransportLayerMessage, which parses it and dispatches it through onReceive. Open, close and
 * error events are only printed, and this class neither reconnects nor clears any state when the
 * connection drops.
 */
package org.ZALNENOR.MainFunction;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

public class OcppJsonChargePoint extends WebSocketClient {

    public OcppJsonChargePoint(URI connectionPath) {
        super(connectionPath);
    }


    public OcppJsonChargePoint(URI connectionPath, Draft draft){
        super(connectionPath,draft);
    }


    public OcppJsonChargePoint(URI connectionPath, Map<String, String> httpHeaders) {
        super(connectionPath, httpHeaders);
    }


    public OcppJsonChargePoint(URI connectionPath,Draft protocolDraft,Map<String, String> httpHeaders) {
        // The final 0 is passed as WebSocketClient's connect-timeout argument.
        super(connectionPath,protocolDraft,httpHeaders,0);
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        System.out.println("opened connection");
    }

    @Override
    public void onMessage(String message) {
        System.out.println("received: " + message);
        try {
            TransportLayerMessage transportLayerMessage = new TransportLayerMessage(message);
            transportLayerMessage.onReceive();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // remote tells whether the server or this side closed the connection.
        System.out.println( "Connection closed by " + ( remote ? "remote peer" : "us" ) + " Code: " + code + " Reason: "+ reason );
    }


    @Override
    public void onError(Exception e) {
        e.printStackTrace();
    }
}
