package org.ZALNENOR.MainFunction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/** The calls the charge point answers itself, through Main and ThreadPool as the program runs them. */
class ChargePointTest {
    static Device cs;
    static HttpServer http;
    static String httpBase;
    static volatile byte[] uploaded;

    @BeforeAll
    static void start() throws Exception {
        cs = Device.boot();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/upload", exchange -> {
            uploaded = IOUtils.toByteArray(exchange.getRequestBody());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.createContext("/fw.zip", exchange -> {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("fw-test.txt"));
                out.write("new firmware".getBytes(StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(200, zip.size());
            exchange.getResponseBody().write(zip.toByteArray());
            exchange.close();
        });
        http.start();
        httpBase = "http://localhost:" + http.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        http.stop(0);
    }

    @Test
    void bootRejectedThenAcceptedThenStatusNotificationThenHeartbeat() throws Exception {
        assertEquals("/00000000001", cs.path);
        assertTrue(Device.read("configuration.json").contains("\"key\":\"HeartbeatInterval\""));
        assertTrue(Device.read("StatusNotification.json").contains("\"status\":\"Available\""));
        cs.rewind();
        cs.await("^\\[2,\"[^\"]+\",\"BootNotification\",\\{\"chargePointVendor\":\"TPE\"");
        String second = cs.await("\"(BootNotification|StatusNotification|Heartbeat)\"");
        assertTrue(second.contains("\"BootNotification\""), second);
        assertTrue(cs.await("\"(StatusNotification|Heartbeat)\"").endsWith("\"StatusNotification\",{\"connectorId\":1,\"errorCode\":\"NoError\",\"status\":\"Available\"}]"));
        cs.await("^\\[2,\"[^\"]+\",\"Heartbeat\",\\{\\}\\]$");
        assertEquals(1000, ThreadPool.getInterval());
    }

    @Test
    void bootReplyWhileARetryIsDueSendsOneBootNotificationFromStaticInformation() throws Exception {
        String info = Device.read("StaticInformation.json");
        Device.write("StaticInformation.json", info.replace("\"00001\"", "\"00002\""));
        try {
            PropertiesFunc.setProperty("boot-late", "BootNotification");
            ThreadPool.setBootNotificationFlag(1);
            int before = cs.frames.size();
            cs.send("[3,\"boot-late\",{\"status\":\"Accepted\",\"currentTime\":\"" + GetUTC.getUTCTimeStr() + "\",\"interval\":1}]");
            assertTrue(cs.await("\"BootNotification\"").contains("\"firmwareVersion\":\"00002\""));
            Thread.sleep(2000);
            assertEquals(1, cs.frames.subList(before, cs.frames.size()).stream().filter(f -> f.contains("\"BootNotification\"")).count());
        } finally {
            Device.write("StaticInformation.json", info);
        }
    }

    @Test
    void getConfigurationAllKeysOrTheKnownOnesAsked() throws Exception {
        cs.send("[2,\"gc-all\",\"GetConfiguration\",{}]");
        String all = cs.await("^\\[3,\"gc-all\",");
        assertTrue(all.contains("\"key\":\"MaxChargingProfilesInstalled\"") && all.contains("\"key\":\"AuthorizeRemoteTxRequests\""));
        cs.send("[2,\"gc-some\",\"GetConfiguration\",{\"key\":[\"NumberOfConnectors\",\"NoSuchKey\",\"HeartbeatInterval\",\"SupportedFeatureProfiles\"]}]");
        assertEquals("[3,\"gc-some\",{\"configurationKey\":[{\"key\":\"HeartbeatInterval\",\"readonly\":false,\"value\":\"60\"},"
                + "{\"key\":\"NumberOfConnectors\",\"readonly\":true,\"value\":\"1\"},"
                + "{\"key\":\"SupportedFeatureProfiles\",\"readonly\":true,\"value\":\"Core,FirmwareManagement,LocalAuthListManagement,SmartCharging\"}]}]",
                cs.await("^\\[3,\"gc-some\","));
    }

    @Test
    void changeConfigurationWritableReadonlyAndUnknown() throws Exception {
        cs.send("[2,\"cc-w\",\"ChangeConfiguration\",{\"key\":\"ResetRetries\",\"value\":\"7\"}]");
        assertEquals("[3,\"cc-w\",{\"status\":\"RebootRequired\"}]", cs.await("^\\[3,\"cc-w\","));
        assertTrue(Device.read("configuration.json").contains("{\"key\":\"ResetRetries\",\"readonly\":false,\"value\":\"7\"}"));
        cs.send("[2,\"cc-r\",\"ChangeConfiguration\",{\"key\":\"NumberOfConnectors\",\"value\":\"2\"}]");
        assertEquals("[3,\"cc-r\",{\"status\":\"Rejected\"}]", cs.await("^\\[3,\"cc-r\","));
        assertTrue(Device.read("configuration.json").contains("{\"key\":\"NumberOfConnectors\",\"readonly\":true,\"value\":\"1\"}"));
        cs.send("[2,\"cc-u\",\"ChangeConfiguration\",{\"key\":\"NoSuchKey\",\"value\":\"2\"}]");
        assertEquals("[3,\"cc-u\",{\"status\":\"NotSupported\"}]", cs.await("^\\[3,\"cc-u\","));
    }

    @Test
    void dataTransferIsAccepted() throws Exception {
        cs.send("[2,\"dt\",\"DataTransfer\",{\"vendorId\":\"V\",\"data\":\"x\"}]");
        assertEquals("[3,\"dt\",{\"status\":\"Accepted\"}]", cs.await("^\\[3,\"dt\","));
    }

    @Test
    void clearCacheEmptiesTheCacheFile() throws Exception {
        Device.write("AuthorizationDataCache.json", "[{\"idTag\":\"OLD\",\"transactionId\":0}]");
        cs.send("[2,\"clr\",\"ClearCache\",{}]");
        assertEquals("[3,\"clr\",{\"status\":\"Accepted\"}]", cs.await("^\\[3,\"clr\","));
        assertEquals("", Device.read("AuthorizationDataCache.json"));
    }

    @Test
    void unlockConnectorIsNotSupported() throws Exception {
        cs.send("[2,\"ul\",\"UnlockConnector\",{\"connectorId\":1}]");
        assertEquals("[3,\"ul\",{\"status\":\"NotSupported\"}]", cs.await("^\\[3,\"ul\","));
    }

    @Test
    void getDiagnosticsUploadsTheZippedLogByFtp() throws Exception {
        Device.write("log/ocppLog.log", "log line\n");
        UnixFakeFileSystem files = new UnixFakeFileSystem();
        FakeFtpServer ftp = Device.ftp("diag", "secret", files, "/logs");
        try {
            Instant before = Instant.now().truncatedTo(ChronoUnit.SECONDS);
            cs.send("[2,\"gd-ftp\",\"GetDiagnostics\",{\"location\":\"ftp://diag:secret@localhost:" + ftp.getServerControlPort() + "/logs\"}]");
            cs.await("\"DiagnosticsStatusNotification\",\\{\"status\":\"Uploading\"\\}");
            cs.await("\"DiagnosticsStatusNotification\",\\{\"status\":\"Uploaded\"\\}");
            String name = cs.await("^\\[3,\"gd-ftp\",").replaceAll(".*\"fileName\":\"([^\"]+)\".*", "$1");
            Instant after = Instant.now();
            assertTrue(name.matches("diagnosticLogs\\d{8}T\\d{6}Z\\.zip"), name);
            Instant at = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC).parse(name.substring(14, 30), Instant::from);
            assertFalse(at.isBefore(before) || at.isAfter(after), name);
            assertTrue(files.exists("/logs/" + name));
            ftp.addUserAccount(new UserAccount("<ftp-user>", "<ftp-password>", "/"));
            cs.send("[2,\"gd-default\",\"GetDiagnostics\",{\"location\":\"ftp://localhost:" + ftp.getServerControlPort() + "/logs\"}]");
            cs.await("\"DiagnosticsStatusNotification\",\\{\"status\":\"Uploaded\"\\}");
            assertTrue(files.exists("/logs/" + cs.await("^\\[3,\"gd-default\",").replaceAll(".*\"fileName\":\"([^\"]+)\".*", "$1")));
        } finally {
            ftp.stop();
        }
    }

    @Test
    void getDiagnosticsUploadsTheZippedLogByHttp() throws Exception {
        Device.write("log/ocppLog.log", "log line\n");
        uploaded = null;
        cs.send("[2,\"gd-http\",\"GetDiagnostics\",{\"location\":\"" + httpBase + "/upload\"}]");
        cs.await("\"DiagnosticsStatusNotification\",\\{\"status\":\"Uploaded\"\\}");
        String name = cs.await("^\\[3,\"gd-http\",").replaceAll(".*\"fileName\":\"([^\"]+)\".*", "$1");
        String body = new String(uploaded, StandardCharsets.ISO_8859_1);
        assertTrue(body.contains("name=\"file\"; filename=\"" + name + "\"") && body.contains("ocppLog.log"), body);
    }

    @Test
    void getDiagnosticsWithoutLogFails() throws Exception {
        new File(Device.DIR, "log/ocppLog.log").delete();
        cs.send("[2,\"gd-none\",\"GetDiagnostics\",{\"location\":\"" + httpBase + "/upload\"}]");
        cs.await("\"DiagnosticsStatusNotification\",\\{\"status\":\"UploadFailed\"\\}");
        assertEquals("[3,\"gd-none\",{}]", cs.await("^\\[3,\"gd-none\","));
    }

    @Test
    void updateFirmwareDownloadsAndInstallsTheArchive() throws Exception {
        new File(Device.DIR, "fw-test.txt").delete();
        cs.send("[2,\"uf-none\",\"UpdateFirmware\",{\"location\":\"" + httpBase + "/none.zip\",\"retrieveDate\":\"2020-01-01T00:00:00.000Z\"}]");
        cs.await("\"FirmwareStatusNotification\",\\{\"status\":\"DownloadFailed\"\\}");
        cs.send("[2,\"uf\",\"UpdateFirmware\",{\"location\":\"" + httpBase + "/fw.zip\",\"retrieveDate\":\"2020-01-01T00:00:00Z\"}]");
        assertEquals("[3,\"uf\",{}]", cs.await("^\\[3,\"uf\","));
        for (String status : new String[]{"Downloading", "Downloaded", "Installing", "Installed"})
            cs.await("\"FirmwareStatusNotification\",\\{\"status\":\"" + status + "\"\\}");
        assertEquals("new firmware", Device.read("fw-test.txt"));
        assertFalse(Device.read("StaticInformation.json").isEmpty());
    }
}
