package org.ZALNENOR.CommonItems;

/**
 * The content of websocketEndpoint.json: the central system's address without the serial number.
 */
public class WebsocketEndpoint {
    private String websocketEndpoint;

    public String getWebsocketEndpoint() {
        return websocketEndpoint;
    }
}
