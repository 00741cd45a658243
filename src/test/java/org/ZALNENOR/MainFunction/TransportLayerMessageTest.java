/*
 * Checks TransportLayerMessage, which splits an OCPP frame string into message type, unique id,
 * action and payload, and whose toString writes it back without spaces. A CALL (type 2) carries
 * its action, but a CALLRESULT (type 3) does not, so its action is looked up under the unique id
 * through PropertiesFunc. Malformed input raises IOException.
 */
package org.ZALNENOR.MainFunction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class TransportLayerMessageTest {

    @Test
    void parsesAndWritesACall() throws IOException {
        TransportLayerMessage call = new TransportLayerMessage("[2, \"c-1\", \"GetConfiguration\", { }]");
        assertEquals(TransportLayerMessage.CALL, call.getMessageType());
        assertEquals("c-1", call.getUniqueID());
        assertEquals("GetConfiguration", call.getAction());
        assertEquals("{}", call.getPayload());
        assertEquals("[2,\"c-1\",\"GetConfiguration\",{}]", call.toString());
    }

    @Test
    void callResultTakesTheActionStoredForItsId() throws Exception {
        // Device.layOut runs before PropertiesFunc is used, so the property has somewhere to be
        // stored.
        Device.layOut();
        PropertiesFunc.setProperty("r-1", "Authorize");
        TransportLayerMessage result = new TransportLayerMessage("[3,\"r-1\",{\"idTagInfo\":{\"status\":\"Accepted\"}}]");
        assertEquals(TransportLayerMessage.CALLRESULT, result.getMessageType());
        assertEquals("Authorize", result.getAction());
        assertEquals("{\"idTagInfo\":{\"status\":\"Accepted\"}}", result.getPayload());
        assertEquals("[3,\"r-1\",{\"idTagInfo\":{\"status\":\"Accepted\"}}]", result.toString());
        // The entry is deleted so that r-1 does not stay mapped to Authorize for later tests.
        PropertiesFunc.delete("r-1");
    }

    @Test
    void pipePayloadKeepsAValidFrameAfterTheSendersCut() throws IOException {
        TransportLayerMessage msg = new TransportLayerMessage();
        msg.setMessageType(TransportLayerMessage.CALL);
        msg.setUniqueID("p-1");
        msg.setAction("Authorize");
        msg.setPayload("{\"idTag\":\"TAG\"}\n");
        // toString ends with the payload's newline and then ], so cutting the last two characters
        // and appending ] gives a valid frame; the assertion below shows the exact result.
        String sent = msg.toString().substring(0, msg.toString().length() - 2) + "]";
        assertEquals("[2,\"p-1\",\"Authorize\",{\"idTag\":\"TAG\"}]", sent);
        assertEquals("{\"idTag\":\"TAG\"}", new TransportLayerMessage(sent).getPayload());
    }

    @Test
    void malformedFrameIsAnIOException() {
        assertThrows(IOException.class, () -> new TransportLayerMessage("not a frame"));
        // A two-element array has no action or payload, so it fails as well as text that is not
        // JSON.
        assertThrows(IOException.class, () -> new TransportLayerMessage("[2,\"x\"]"));
    }
}
