package org.ZALNENOR.MainFunction;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.ZALNENOR.JsonFormat.Request;

/**
 * One OCPP-J frame: [2,"<uniqueId>","<Action>",<payload>] or [3,"<uniqueId>",<payload>].
 */
public class TransportLayerMessage {
    public static final int CALL = 2;
    public static final int CALLRESULT = 3;
    /**
     * uniqueId of each call sent and waiting for its CALLRESULT, to the request that sent it.
     */
    public static Map<String, Request> requestHashMap = new ConcurrentHashMap<>();

    private int messageType;
    private String uniqueID;
    private String action;
    private String payload;

    public TransportLayerMessage() {
    }

    /**
     * Parses a received frame. A CALLRESULT names no action: it is the one stored with
     * PropertiesFunc under its uniqueId when the call was sent.
     */
    public TransportLayerMessage(String frame) throws IOException {
        try {
            JsonArray array = JsonParser.parseString(frame).getAsJsonArray();
            messageType = array.get(0).getAsInt();
            uniqueID = array.get(1).getAsString();
            if (messageType == CALL) {
                action = array.get(2).getAsString();
                payload = array.get(3).toString();
            } else if (messageType == CALLRESULT) {
                action = PropertiesFunc.getProperty(uniqueID);
                payload = array.get(2).toString();
            }
        } catch (RuntimeException e) {
            throw new IOException("Not an OCPP-J frame: " + frame, e);
        }
    }

    /**
     * Starts the thread that handles a received frame; frames of other types are left alone.
     */
    public void onReceive() throws IOException {
        if (messageType == CALL) {
            PropertiesFunc.setProperty(uniqueID, action);
            switch (action) {
                case "GetConfiguration":
                case "DataTransfer":
                case "ClearCache":
                case "ChangeConfiguration":
                case "UnlockConnector":
                case "GetDiagnostics":
                case "UpdateFirmware":
                    ThreadPool.ServerRequest(this).start();
                    break;
                default:
                    ThreadPool.Server2pipe(this).start();
            }
        } else if (messageType == CALLRESULT) {
            if ("BootNotification".equals(action)) {
                ThreadPool.BootNotificationResponse(this).start();
                return;
            }
            Request request = requestHashMap.remove(uniqueID);
            if (request != null) {
                request.onResponse(this);
                request.onPipe(this);
            }
        }
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    /**
     * The payload is written verbatim and followed only by "]".
     */
    @Override
    public String toString() {
        if (messageType == CALL)
            return "[" + CALL + ",\"" + uniqueID + "\",\"" + action + "\"," + payload + "]";
        return "[" + messageType + ",\"" + uniqueID + "\"," + payload + "]";
    }
}
