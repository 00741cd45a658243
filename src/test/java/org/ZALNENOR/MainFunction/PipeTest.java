/*
 * Runs the program end to end through its named pipes, with Device.boot starting it once for the
 * whole class and cs acting as the connected central system. Device.lcdWrite and lcdRead play the
 * LCD side, exchanging lines of the form id=Action=json. cs.await waits for a frame at the central
 * system that matches a pattern and returns it, and each test calls cs.mark before its exchange.
 * Requests from the LCD reach the central system as CALL frames with a fresh 36-character id, and
 * the reply comes back to the LCD under that id rather than under the LCD's own number. The
 * program, AuthorizationDataCache and ThreadPool's heartbeat flag are static, so each test sees
 * the state the others leave behind.
 */
package org.ZALNENOR.MainFunction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.ZALNENOR.CommonItems.AuthorizationDataCache;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The LCD program and the central system through the named pipes, as ThreadPool.PipeRequest serves them. */
class PipeTest {
    /**
     * Matches a UUID-shaped id of 36 hex digits and dashes, for example
     * 123e4567-e89b-12d3-a456-426614174000.
     */
    static final String ID = "[0-9a-f-]{36}";
    static Device cs;

    @BeforeAll
    static void start() throws Exception {
        cs = Device.boot();
    }

    @Test
    void authorizeThenStartAndStopTransactionFillTheCache() throws Exception {
        cs.mark();
        Device.lcdWrite("1=Authorize={\"idTag\":\"TAG1\"}");
        cs.await("^\\[2,\"" + ID + "\",\"Authorize\",\\{\"idTag\":\"TAG1\"\\}\\]$");
        assertTrue(Device.lcdRead().matches(ID + "=AuthorizeResponse=\\{\"idTagInfo\":\\{\"status\":\"Accepted\"\\}\\}"));
        // The AuthorizeResponse is what stores TAG1 in the cache; StartTransaction below relies on
        // that entry.
        assertNotNull(AuthorizationDataCache.getAuthIdTagInfo("TAG1"));

        Device.lcdWrite("2=StartTransaction={\"connectorId\":1,\"idTag\":\"TAG1\",\"meterStart\":10,\"timestamp\":\"2026-01-01T00:00:00.000Z\"}");
        String reply = Device.lcdRead();
        assertTrue(reply.matches(ID + "=StartTransactionResponse=\\{\"idTagInfo\":\\{\"status\":\"Accepted\"\\},\"transactionId\":\\d+\\}"), reply);
        // The greedy .* keeps only the digits before the closing brace, so a reply ending in
        // "transactionId":7} gives 7.
        int transactionId = Integer.parseInt(reply.replaceAll(".*\"transactionId\":(\\d+)\\}", "$1"));
        assertEquals(transactionId, AuthorizationDataCache.getTransactionId("TAG1"));
        assertNotNull(AuthorizationDataCache.getStartIdTagInfo("TAG1"));

        // The transactionId from the start reply is sent back, tying the stop to the cached start
        // of TAG1.
        Device.lcdWrite("3=StopTransaction={\"idTag\":\"TAG1\",\"meterStop\":20,\"timestamp\":\"2026-01-01T01:00:00.000Z\",\"transactionId\":" + transactionId + "}");
        assertTrue(Device.lcdRead().matches(ID + "=StopTransactionResponse=\\{\"idTagInfo\":\\{\"status\":\"Accepted\"\\}\\}"));
        assertTrue(AuthorizationDataCache.getJsonString().contains("\"stopIdTagInfo\":{\"status\":\"Accepted\"}"));
    }

    @Test
    void statusNotificationReplyStartsTheHeartbeat() throws Exception {
        // Resetting the flag to 0 means the check for 1 at the end can only pass if the
        // StatusNotification reply set it.
        ThreadPool.setHeartbeatFlag(0);
        cs.mark();
        Device.lcdWrite("4=StatusNotification={\"connectorId\":1,\"errorCode\":\"NoError\",\"status\":\"Charging\"}");
        cs.await("^\\[2,\"" + ID + "\",\"StatusNotification\",\\{\"connectorId\":1,\"errorCode\":\"NoError\",\"status\":\"Charging\"\\}\\]$");
        cs.await("\"Heartbeat\"");
        assertEquals(1, ThreadPool.getHeartbeatFlag());
    }

    @Test
    void unknownActionIsIgnoredAndMeterValuesStillServed() throws Exception {
        cs.mark();
        Device.lcdWrite("5=NoSuchAction={}");
        Thread.sleep(500); // the reader reopens ocppout; a writer that came sooner would lose its line
        Device.lcdWrite("6=MeterValues={\"connectorId\":1,\"meterValue\":[{\"timestamp\":\"2026-01-01T00:30:00.000Z\",\"sampledValue\":[{\"value\":\"15\"}]}]}");
        cs.await("^\\[2,\"" + ID + "\",\"MeterValues\",\\{\"connectorId\":1,\"meterValue\":\\[\\{.*\"value\":\"15\"\\}\\]\\}\\]\\}\\]$");
        assertTrue(Device.lcdRead().matches(ID + "=MeterValuesResponse=\\{\\}"));
    }

    @Test
    void readerGoesOnAfterThePipeCannotBeOpened() throws Exception {
        cs.mark();
        // This redirects where the reader opens its pipes; the finally block restores Device.DIR
        // so that later tests are not left on a bad path.
        PipeFunc.setPath("/nonexistent");
        try {
            Device.lcdWrite("7=NoSuchAction={}");
            Thread.sleep(500); // the reader now fails to open /nonexistent/ocppout
        } finally {
            PipeFunc.setPath(Device.DIR);
        }
        // An Authorize reaching the central system shows that the reader kept running after the
        // failed open.
        Device.lcdWrite("8=Authorize={\"idTag\":\"TAG3\"}");
        cs.await("\"Authorize\",\\{\"idTag\":\"TAG3\"\\}");
        // The reply is read and discarded so that a later test's lcdRead does not pick it up
        // instead of its own.
        Device.lcdRead();
    }

    @Test
    void remoteStartReachesTheLcdAndItsAnswerTheCentralSystem() throws Exception {
        // The central system's own id rs-1 stays the same on the way to the LCD and back as the
        // CALLRESULT id.
        cs.send("[2,\"rs-1\",\"RemoteStartTransaction\",{\"connectorId\":1,\"idTag\":\"TAG2\"}]");
        assertEquals("rs-1=RemoteStartTransaction={\"connectorId\":1,\"idTag\":\"TAG2\"}", Device.lcdRead());
        Device.lcdWrite("rs-1=RemoteStartTransactionResponse={\"status\":\"Accepted\"}");
        assertEquals("[3,\"rs-1\",{\"status\":\"Accepted\"}]", cs.await("^\\[3,\"rs-1\","));
    }

    @Test
    void removeCacheDropsOneEntryAndClearCacheAll() {
        AuthorizationDataCache.addIdTag("KEEP");
        AuthorizationDataCache.addIdTag("DROP");
        AuthorizationDataCache.setTransactionId("DROP", 5);
        AuthorizationDataCache.removeCache("DROP");
        // A tag that was removed reads back as transaction id 0.
        assertEquals(0, AuthorizationDataCache.getTransactionId("DROP"));
        assertTrue(AuthorizationDataCache.getJsonString().contains("\"idTag\":\"KEEP\""));
        AuthorizationDataCache.clearCache();
        // Clearing the cache leaves an empty JSON array.
        assertEquals("[]", AuthorizationDataCache.getJsonString());
    }
}
