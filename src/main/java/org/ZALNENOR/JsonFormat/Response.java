/*
 * Defines an outgoing reply, which is sent under the unique id of the call it answers.
 */
package org.ZALNENOR.JsonFormat;

public interface Response {
    void send();
    void send(String uniqueId, String payload);
}
