/*
 * Checks FtpHelper's FTP upload and download, its zip packing and its HTTP multipart upload, and
 * FwChecker.Download, each against a server the test starts itself. The FTP server is the
 * in-process fake from Device.ftp, and the HTTP server is a JDK HttpServer on a free loopback
 * port. Each helper reports success as a boolean, so every test pairs a working call with one that
 * must return false. Files go in the JUnit temporary directory, and each server is stopped in a
 * finally block so that a failed assertion does not leave its port bound.
 */
package org.ZALNENOR.MainFunction;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

class FtpHelperTest {
    @TempDir
    Path dir;

    @Test
    void uploadsAndDownloadsByFtpAndRefusesAWrongPassword() throws Exception {
        // The bytes include 255 and a CR LF pair, so a transfer that rewrites line endings or
        // mangles high bytes would fail the round-trip comparison at the end.
        byte[] data = {0, 1, 2, (byte) 255, 13, 10};
        Path local = Files.write(dir.resolve("up.bin"), data);
        FakeFtpServer ftp = Device.ftp("u", "p", new UnixFakeFileSystem(), "/in");
        try {
            // The port is read from the running server rather than fixed, so the helpers connect
            // to whatever port it is listening on.
            int port = ftp.getServerControlPort();
            assertTrue(FtpHelper.TransferFile("localhost", port, "u", "p", "/in/up.bin", local.toString()));
            Path back = dir.resolve("down.bin");
            // FtpDownload takes the local path before the remote one, the reverse of
            // TransferFile's order; swapping them would ask the server for back.bin.
            assertTrue(FtpHelper.FtpDownload("localhost", port, "u", "p", back.toString(), "/in/up.bin"));
            assertArrayEquals(data, Files.readAllBytes(back));
            // A remote file that does not exist must give false, not an empty local file reported
            // as success.
            assertFalse(FtpHelper.FtpDownload("localhost", port, "u", "p", back.toString(), "/in/none.bin"));
            // Only the password differs from the working upload, so the false result comes from
            // the failed login.
            assertFalse(FtpHelper.TransferFile("localhost", port, "u", "wrong", "/in/x.bin", local.toString()));
        } finally {
            ftp.stop();
        }
    }

    @Test
    void zipsFilesUnderTheirNamesAndFailsOnAMissingOne() throws Exception {
        Path log = Files.write(dir.resolve("a.log"), "line".getBytes(StandardCharsets.UTF_8));
        String zip = dir.resolve("out.zip").toString();
        assertTrue(FtpHelper.ZipFiles(new String[]{log.toString()}, zip));
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // Only the file's base name is stored, not the temporary directory path it was read
            // from.
            assertEquals("a.log", in.getNextEntry().getName());
            assertEquals("line", IOUtils.toString(in, StandardCharsets.UTF_8));
        }
        // One missing path among existing ones makes the whole call return false, even though
        // out.zip already exists from the first call.
        assertFalse(FtpHelper.ZipFiles(new String[]{log.toString(), dir.resolve("missing.log").toString()}, zip));
    }

    @Test
    void httpUploadPostsOneMultipartFilePartAndDownloadGetsIt() throws Exception {
        Path file = Files.write(dir.resolve("diag.zip"), "PKDATA".getBytes(StandardCharsets.UTF_8));
        StringBuilder received = new StringBuilder();
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            if (exchange.getRequestMethod().equals("POST")) {
                // The Content-Type header, a newline and then the body are stored in that order,
                // which the boundary regex below depends on.
                received.append(exchange.getRequestHeaders().getFirst("Content-Type")).append('\n')
                        .append(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
                // Only a POST to /ok gets 200, so the upload to /broken receives 500; -1 means the
                // response has no body.
                exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, -1);
            } else if (exchange.getRequestURI().getPath().equals("/fw.zip")) {
                // The length 6 matches the six bytes of FWDATA written next.
                exchange.sendResponseHeaders(200, 6);
                exchange.getResponseBody().write("FWDATA".getBytes(StandardCharsets.UTF_8));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            // Closing the exchange ends the response; without it the client would keep waiting for
            // the body.
            exchange.close();
        });
        http.start();
        String base = "http://localhost:" + http.getAddress().getPort();
        try {
            assertTrue(FtpHelper.HttpUpload(base + "/ok", file.toString()));
            // With (?s) the trailing .* also spans the body's line breaks, so only the text after
            // boundary= up to the first newline is kept; for example "multipart/form-data;
            // boundary=abc\n--abc..." gives abc.
            String boundary = received.toString().replaceAll("(?s)multipart/form-data; boundary=([^\n]+)\n.*", "$1");
            // Multipart parts are separated by CR LF, the form field must be named file, and the
            // filename is the base name of the uploaded path.
            assertTrue(received.toString().contains("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"diag.zip\""));
            assertTrue(received.toString().contains("\r\n\r\nPKDATA\r\n--" + boundary + "--"));
            assertFalse(FtpHelper.HttpUpload(base + "/broken", file.toString()));

            Path fw = dir.resolve("fw.zip");
            assertTrue(FwChecker.Download(base + "/fw.zip", fw.toString()));
            assertEquals("FWDATA", new String(Files.readAllBytes(fw), StandardCharsets.UTF_8));
            // A GET for any other path gets 404, and Download must report that as false.
            assertFalse(FwChecker.Download(base + "/missing.zip", dir.resolve("none.zip").toString()));
        } finally {
            http.stop(0);
        }
    }
}
