/*
 * Implements Response with two empty send methods, so it never sends anything.
 */
package org.ZALNENOR.JsonFormat;

public class UpdateFirmwareResponse implements Response {

    @Override
    public void send() {
        //Do nothing
    }

    @Override
    public void send(String uniqueId, String payload) {

    }

}
