// Stand-in for the central system, a server that commands charge points and is not rebuilt here.
// It listens with the ocpp1.6 subprotocol, prints what it gets, answers each CALL with a plain
// reply, and sends every line typed on standard input to the charge point as a frame.
// Run: java -cp "target/dependency/*" stubs/CentralSystem.java [port] [bootStatus]

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;

public class CentralSystem extends WebSocketServer {
    private final String bootStatus;
    private final AtomicInteger transactionId = new AtomicInteger();
    private volatile WebSocket chargePoint;

    CentralSystem(int port, String bootStatus) {
        super(new InetSocketAddress(port), Collections.singletonList(
                new Draft_6455(Collections.emptyList(), Collections.singletonList(new Protocol("ocpp1.6")))));
        this.bootStatus = bootStatus;
    }

    public static void main(String[] args) throws Exception {
        CentralSystem server = new CentralSystem(args.length > 0 ? Integer.parseInt(args[0]) : 8887,
                args.length > 1 ? args[1] : "Accepted");
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (server.chargePoint == null)
                System.out.println("no charge point connected");
            else if (!line.trim().isEmpty())
                server.chargePoint.send(line);
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        chargePoint = conn;
        System.out.println("connected: " + handshake.getResourceDescriptor());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        System.out.println("received: " + message);
        JsonArray frame = JsonParser.parseString(message).getAsJsonArray();
        if (frame.get(0).getAsInt() != 2)
            return;
        String now = "\"" + Instant.now() + "\"";
        String payload;
        switch (frame.get(2).getAsString()) {
            case "BootNotification":
                payload = "{\"status\":\"" + bootStatus + "\",\"currentTime\":" + now + ",\"interval\":10}";
                break;
            case "Heartbeat":
                payload = "{\"currentTime\":" + now + "}";
                break;
            case "Authorize":
            case "StopTransaction":
                // Every idTag is accepted without a check, whereas an OCPP 1.6 central system
                // answers with the tag's real status, such as Blocked, Expired or Invalid.
                payload = "{\"idTagInfo\":{\"status\":\"Accepted\"}}";
                break;
            case "StartTransaction":
                payload = "{\"idTagInfo\":{\"status\":\"Accepted\"},\"transactionId\":" + transactionId.incrementAndGet() + "}";
                break;
            // Every other action gets an empty payload, while OCPP 1.6 answers an unsupported
            // action with a CALLERROR NotImplemented and requires fields such as status in many
            // replies.
            default:
                payload = "{}";
        }
        String reply = "[3," + frame.get(1) + "," + payload + "]";
        System.out.println("sent: " + reply);
        conn.send(reply);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("closed: " + code + " " + reason);
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onStart() {
        System.out.println("central system listening on port " + getPort());
    }
}
