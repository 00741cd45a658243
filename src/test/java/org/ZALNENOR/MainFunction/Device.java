package org.ZALNENOR.MainFunction;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/**
 * The device folder laid out as the README says, a central system that records every frame and
 * answers each call (the first BootNotification Rejected, the next ones Accepted, interval 1 s),
 * the LCD program's side of the pipes, and Main started once for all tests.
 */
class Device extends WebSocketServer {
    static final String DIR = "/home/root/PC-LCD";
    static Device server;
    private static int port;

    final List<String> frames = new CopyOnWriteArrayList<>();
    volatile String path;
    private volatile WebSocket chargePoint;
    private final AtomicInteger boots = new AtomicInteger();
    private final AtomicInteger transactionId = new AtomicInteger();
    private int from;

    private Device() {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), Collections.singletonList(
                new Draft_6455(Collections.emptyList(), Collections.singletonList(new Protocol("ocpp1.6")))));
    }

    static synchronized void layOut() throws Exception {
        if (port != 0)
            return;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        new File(DIR, "log").mkdirs();
        write("websocketEndpoint.json", "{\"websocketEndpoint\":\"ws://localhost:" + port + "\"}");
        Files.copy(Paths.get("PC-LCD/StaticInformation.json"), Paths.get(DIR, "StaticInformation.json"), REPLACE_EXISTING);
        for (String name : new String[]{"configuration.json", "StatusNotification.json", "AuthorizationDataCache.json"})
            new File(DIR, name).delete();
        for (String pipe : new String[]{"ocppin", "ocppout"})
            if (!new File(DIR, pipe).exists())
                new ProcessBuilder("mkfifo", DIR + "/" + pipe).inheritIO().start().waitFor();
    }

    /** Starts the central system and Main, and returns once the charge point has booted. */
    static synchronized Device boot() throws Exception {
        if (server != null)
            return server;
        layOut();
        server = new Device();
        server.setReuseAddr(true);
        server.start();
        Thread main = new Thread(() -> {
            try {
                Main.main(new String[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        main.setDaemon(true);
        main.start();
        server.await("\"Heartbeat\"");
        return server;
    }

    /** A real FTP server on this machine, with one user whose home is / and a folder in it. */
    static FakeFtpServer ftp(String user, String password, UnixFakeFileSystem files, String folder) {
        FakeFtpServer ftp = new FakeFtpServer();
        ftp.setServerControlPort(0);
        ftp.addUserAccount(new UserAccount(user, password, "/"));
        files.add(new DirectoryEntry(folder));
        ftp.setFileSystem(files);
        ftp.start();
        return ftp;
    }

    static void write(String name, String text) throws IOException {
        Files.write(Paths.get(DIR, name), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(String name) throws IOException {
        return ToClass.Json2String(DIR + "/" + name);
    }

    /** The LCD program writing one line into ocppout, once the charge point reads it. */
    static void lcdWrite(String line) throws Exception {
        CompletableFuture.runAsync(() -> {
            try (FileOutputStream out = new FileOutputStream(DIR + "/ocppout")) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }).get(15, TimeUnit.SECONDS);
    }

    /** The LCD program reading one message from ocppin. */
    static String lcdRead() throws Exception {
        return CompletableFuture.supplyAsync(() -> {
            try (FileInputStream in = new FileInputStream(DIR + "/ocppin")) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }).get(15, TimeUnit.SECONDS);
    }

    /** Sends a frame to the charge point; later awaits look only at frames received after it. */
    synchronized void send(String frame) {
        mark();
        chargePoint.send(frame);
    }

    synchronized void mark() {
        from = frames.size();
    }

    synchronized void rewind() {
        from = 0;
    }

    /** Waits for the next frame, after the last one found, that the pattern finds a match in. */
    synchronized String await(String regex) throws InterruptedException {
        Pattern pattern = Pattern.compile(regex);
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; wait(100))
            for (int i = from; i < frames.size(); i++)
                if (pattern.matcher(frames.get(i)).find()) {
                    from = i + 1;
                    return frames.get(i);
                }
        fail("no frame matching " + regex + " in " + frames.subList(from, frames.size()));
        return null;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        chargePoint = conn;
        path = handshake.getResourceDescriptor();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        frames.add(message);
        JsonArray frame = JsonParser.parseString(message).getAsJsonArray();
        if (frame.get(0).getAsInt() != 2)
            return;
        String payload = "{}";
        switch (frame.get(2).getAsString()) {
            case "BootNotification":
                payload = "{\"status\":\"" + (boots.getAndIncrement() == 0 ? "Rejected" : "Accepted")
                        + "\",\"currentTime\":\"" + GetUTC.getUTCTimeStr() + "\",\"interval\":1}";
                break;
            case "Authorize":
            case "StopTransaction":
                payload = "{\"idTagInfo\":{\"status\":\"Accepted\"}}";
                break;
            case "StartTransaction":
                payload = "{\"idTagInfo\":{\"status\":\"Accepted\"},\"transactionId\":" + transactionId.incrementAndGet() + "}";
                break;
        }
        conn.send("[3," + frame.get(1) + "," + payload + "]");
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
    }
}
