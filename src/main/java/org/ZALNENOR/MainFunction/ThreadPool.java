/*
 * Runs the charge point side of an OCPP 1.6 JSON websocket link, and bridges it to a local process
 * over a pipe. The static initializers read the endpoint and configuration files and build the one
 * shared client `c`. Each public factory returns an unstarted Thread: a heartbeat loop, the boot
 * handshake, handlers for server calls and for replies, and the two pipe directions. Two volatile
 * flags link these threads. A StatusNotification CALLRESULT switches heartbeats on, and a Pending
 * or Rejected boot reply makes the next BootNotificationResponse call return a fresh
 * BootNotification thread. PropertiesFunc holds pending messages by unique ID, and each handler
 * deletes its entry once the call is answered.
 */
package org.ZALNENOR.MainFunction;

import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.ZALNENOR.CommonItems.KeyValue;
import org.ZALNENOR.CommonItems.WebsocketEndpoint;
import org.ZALNENOR.JsonFormat.AuthorizeRequest;
import org.ZALNENOR.JsonFormat.BootNotificationRequest;
import org.ZALNENOR.JsonFormat.BootNotificationResponse;
import org.ZALNENOR.JsonFormat.ChangeConfigurationRequest;
import org.ZALNENOR.JsonFormat.ChangeConfigurationResponse;
import org.ZALNENOR.JsonFormat.ClearCacheResponse;
import org.ZALNENOR.JsonFormat.DataTransferResponse;
import org.ZALNENOR.JsonFormat.DiagnosticsStatusNotificationRequest;
import org.ZALNENOR.JsonFormat.FirmwareStatusNotificationRequest;
import org.ZALNENOR.JsonFormat.GetConfigurationRequest;
import org.ZALNENOR.JsonFormat.GetConfigurationResponse;
import org.ZALNENOR.JsonFormat.GetDiagnosticsRequest;
import org.ZALNENOR.JsonFormat.GetDiagnosticsResponse;
import org.ZALNENOR.JsonFormat.HeartbeatRequest;
import org.ZALNENOR.JsonFormat.MeterValuesRequest;
import org.ZALNENOR.JsonFormat.Request;
import org.ZALNENOR.JsonFormat.StartTransactionRequest;
import org.ZALNENOR.JsonFormat.StatusNotificationRequest;
import org.ZALNENOR.JsonFormat.StopTransactionRequest;
import org.ZALNENOR.JsonFormat.UnlockConnectorResponse;
import org.ZALNENOR.JsonFormat.UpdateFirmwareRequest;
import org.apache.commons.codec.binary.Base64;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.protocols.Protocol;

public class ThreadPool {
    /**
     * The static initializer below reads WebSocketEndpoint and StaticInformation during class
     * initialization, which happens before any static setter can run. Setting those two paths
     * later therefore does not change the client `c` that was already built, though later file
     * reads do use the new paths.
     */
    private static String configurationPath = "/home/root/PC-LCD/configuration.json";
    private static String StaticInformation = "/home/root/PC-LCD/StaticInformation.json";
    private static String StatusNotification = "/home/root/PC-LCD/StatusNotification.json";
    private static String WebSocketEndpoint = "/home/root/PC-LCD/websocketEndpoint.json";

    /**
     * Downloaded firmware lands in this file first, and FwChecker.Update later installs it into
     * fwDestination.
     */
    private static final String fwTempLocation = "/tmp/tempfwfile.zip";
    private static final String fwDestination = "/home/root/PC-LCD";

    public static String getWebSocketEndpoint() {
        return WebSocketEndpoint;
    }

    public static void setWebSocketEndpoint(String webSocketEndpoint) {
        WebSocketEndpoint = webSocketEndpoint;
    }

    public static String getStatusNotification() {
        return StatusNotification;
    }

    public static void setStatusNotification(String statusNotification) {
        StatusNotification = statusNotification;
    }

    public static String getConfigurationPath() {
        return configurationPath;
    }

    public static void setConfigurationPath(String configurationPath) {
        ThreadPool.configurationPath = configurationPath;
    }

    public static String getStaticInformation() {
        return StaticInformation;
    }

    public static void setStaticInformation(String staticInformation) {
        StaticInformation = staticInformation;
    }

    /**
     * While this is 0 the heartbeat loop only polls once a second. NormalResponse sets it to 1
     * when a StatusNotification CALLRESULT arrives. It is volatile so that the heartbeat thread
     * sees a write made on another thread.
     */
    private static volatile int HeartbeatFlag = 0;

    public static int getHeartbeatFlag() {
        return HeartbeatFlag;
    }

    public static void setHeartbeatFlag(int heartbeatFlag) {
        HeartbeatFlag = heartbeatFlag;
    }

    public static int getBootNotificationFlag() {
        return BootNotificationFlag;
    }

    public static void setBootNotificationFlag(int bootNotificationFlag) {
        BootNotificationFlag = bootNotificationFlag;
    }

    /**
     * Set to 1 after a Pending or Rejected boot reply. The BootNotificationResponse factory reads
     * it, resets it to 0 and returns a new BootNotification thread instead of a response handler.
     */
    private static volatile int BootNotificationFlag = 0;
    /**
     * The websocket handshake offers no extensions and only the "ocpp1.6" subprotocol.
     */
    private static final Draft_6455 draft_ocppOnly = new Draft_6455(Collections.emptyList(), Collections.singletonList(new Protocol("ocpp1.6")));
    private static String websocket = null;
    private static Map<String, String> httpHeaders = new HashMap<>();
    private static String str = "<user>:<password>";
    private static Base64 base64 = new Base64();
    /**
     * Base64 of the bytes of str in the platform default charset, in the "user:password" form that
     * HTTP Basic authentication expects; the next static block puts it into the Authorization
     * header.
     */
    private static String auth = new String(base64.encode(str.getBytes()));

    static {
        httpHeaders.put("Authorization", "Basic " + auth);
    }

    /**
     * The one websocket client shared by every thread here. It stays null if the static
     * initializer catches an exception, and then each c.send or getC().send throws
     * NullPointerException.
     */
    static OcppJsonChargePoint c = null;
    /**
     * Heartbeat period in milliseconds. It stays 1 until the static initializer or
     * BootNotificationResponse sets it; for example, a configured HeartbeatInterval of "300" gives
     * 300000.
     */
    private static volatile int interval = 1;

    private static String chargePointUrl;

    // Reads the endpoint and heartbeat interval from the local files and creates the charge point client
    static {
        // Reads the endpoint file, then parses the static-information file twice, once as
        // GetConfigurationResponse and once as BootNotificationRequest. That file must therefore
        // hold both the configuration keys and the serial number. A non-numeric HeartbeatInterval
        // makes Integer.valueOf throw NumberFormatException, which is not caught here and fails
        // class initialization.
        try {
            WebsocketEndpoint websocketEndpoint = new Gson().fromJson(ToClass.Json2String(getWebSocketEndpoint()), WebsocketEndpoint.class);
            GetConfigurationResponse configuration = new Gson().fromJson(ToClass.Json2String(getStaticInformation()), GetConfigurationResponse.class);
            for (KeyValue key : configuration.getConfigurationKey())
                if (key.getKey().equals("HeartbeatInterval"))
                    interval = Integer.valueOf(key.getValue()) * 1000;
            BootNotificationRequest bootNotification = new Gson().fromJson(ToClass.Json2String(getStaticInformation()), BootNotificationRequest.class);
            websocket = websocketEndpoint.getWebsocketEndpoint();
            // The URL is the endpoint, a slash, then the serial number; an endpoint ending in
            // "/ocpp" with serial "CP01" gives ".../ocpp/CP01". The client is only constructed
            // here and no connect call is made.
            chargePointUrl = websocket+"/"+bootNotification.getChargePointSerialNumber();
            c = new OcppJsonChargePoint(new URI(chargePointUrl), draft_ocppOnly);

        } catch (URISyntaxException | IOException e) {
            e.printStackTrace();
        }
    }

    public static int getInterval() {
        return interval;
    }

    public static void setInterval(int interval) {
        ThreadPool.interval = interval;
    }

    public static OcppJsonChargePoint getC() {
        return c;
    }

    public static void setC(OcppJsonChargePoint c) {
        ThreadPool.c = c;
    }

    /**
     * The thread loops forever. Each pass re-reads HeartbeatFlag and interval, so a new interval
     * from BootNotificationResponse takes effect after the current sleep. An InterruptedException
     * is printed and the loop goes on, so an interrupt never stops this thread.
     */
    public static Thread Heartbeat() {

        Runnable Heartbeat = new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (HeartbeatFlag == 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A new request object is built for each beat. If the send fails, the
                        // error is printed and the thread still sleeps the full interval before
                        // trying again.
                        Request request = new HeartbeatRequest();
                        try {
                            request.send();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            Thread.sleep(interval);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        return new Thread(Heartbeat);
    }

    /**
     * Handles a reply to a request this side sent. Only a CALLRESULT for StatusNotification starts
     * heartbeats; the pattern has no regex metacharacters, so matches acts like equals here. Every
     * reply deletes its pending entry.
     */
    public static Thread NormalResponse(TransportLayerMessage transportLayerMessage) {
        Runnable NormalResponse = new Runnable() {

            @Override
            public void run() {
                if (transportLayerMessage.getAction().matches("StatusNotification") && transportLayerMessage.getMessageType() == TransportLayerMessage.CALLRESULT)
                    HeartbeatFlag = 1;
                PropertiesFunc.delete(transportLayerMessage.getUniqueID());
            }
        };
        return new Thread(NormalResponse);
    }

    /**
     * Builds a CALL frame with a random UUID and the static-information payload. If that file
     * cannot be read, the empty BootNotificationRequest made above is sent instead. The ID and
     * action are stored with PropertiesFunc before the send, so the entry exists before any reply
     * can arrive.
     */
    public static Thread BootNotification() {
        Runnable BootNotification = new Runnable() {
            @Override
            public void run() {
                TransportLayerMessage t = new TransportLayerMessage();
                t.setMessageType(TransportLayerMessage.CALL);
                t.setUniqueID(UUID.randomUUID().toString());
                t.setAction("BootNotification");
                BootNotificationRequest bootNotificationRequest = new BootNotificationRequest();
                try {
                    bootNotificationRequest = new Gson().fromJson(ToClass.Json2String(getStaticInformation()), BootNotificationRequest.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                t.setPayload(new Gson().toJson(bootNotificationRequest));
                PropertiesFunc.setProperty(t.getUniqueID(), t.getAction());
                c.send(t.toString());
            }
        };
        return new Thread(BootNotification);
    }

    /**
     * The choice is made when this factory is called, not when the thread runs. If a previous
     * Pending or Rejected run left BootNotificationFlag at 1, the passed message is ignored, the
     * flag is cleared and a new BootNotification thread comes back. A Pending reply with interval
     * 60 sets interval to 60000, sleeps 60 s and sets the flag, so the next call retries the boot.
     */
    public static Thread BootNotificationResponse(TransportLayerMessage transportLayerMessage) {
        Runnable BootNotificationResponse = new Runnable() {

            @Override
            public void run() {
                BootNotificationResponse bootNotificationResponse = new Gson().fromJson(transportLayerMessage.getPayload(), BootNotificationResponse.class);
                setInterval(bootNotificationResponse.getInterval() * 1000);
                System.out.println(getInterval());
                PropertiesFunc.delete(transportLayerMessage.getUniqueID());
                // On Accepted this sends the first StatusNotification. Its CALLRESULT then sets
                // HeartbeatFlag through NormalResponse, so heartbeats begin only after the boot is
                // accepted and the status is acknowledged.
                if (bootNotificationResponse.getStatus().matches("Accepted")) {
                    StatusNotificationRequest statusNotification = Init.initStatusNotification();
                    try {
                        statusNotification.send();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (bootNotificationResponse.getStatus().matches("Pending")) {
                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    BootNotificationFlag = 1;
                } else if (bootNotificationResponse.getStatus().matches("Rejected")) {
                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    BootNotificationFlag = 1;
                } else
                    System.out.println("Unsupported status: " + bootNotificationResponse.getStatus());

            }
        };
        if (BootNotificationFlag == 0)
            return new Thread(BootNotificationResponse);
        else {
            BootNotificationFlag = 0;
            return BootNotification();
        }
    }

    /**
     * Reads one line per pass from the pipe, in the form "uniqueId=Action=payload". If the read
     * fails, it waits a second and reads again, and the loop never ends.
     */
    public static Thread PipeRequest() {
        Runnable request = new Runnable() {
            @Override
            public void run() {
                while (true) {
                    System.out.println("Pipe Ready");
                    String temp=null;
                    try {
                        temp=PipeFunc.pipeRead();
                    }catch (IOException e){
                        e.printStackTrace();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                        continue;
                    }
                    // The limit of 3 keeps any "=" inside the payload:
                    // "id=MeterValues={\"k\":\"a=b\"}" splits into "id", "MeterValues" and the
                    // whole JSON. A line with fewer than two "=" has no str[2], and the
                    // ArrayIndexOutOfBoundsException is not caught here, so it ends this thread.
                    String[] str = temp.split("=", 3);
                    // The first five cases are requests the local side starts; their first field
                    // is ignored and only the payload goes to send. An action matching no case is
                    // dropped without any message.
                    switch (str[1]) {
                        case "Authorize":
                            new AuthorizeRequest().send(str[2]);
                            break;
                        case "StartTransaction":
                            new StartTransactionRequest().send(str[2]);
                            break;
                        case "StopTransaction":
                            new StopTransactionRequest().send(str[2]);
                            break;
                        case "StatusNotification":
                            new StatusNotificationRequest().send(str[2]);
                            break;
                        case "MeterValues":
                            new MeterValuesRequest().send(str[2]);
                            break;
                        // These cases are the local answers to calls that Server2pipe forwarded.
                        // The first field is the server's unique ID, which becomes the CALLRESULT
                        // ID, and the call is removed from requestHashMap and PropertiesFunc
                        // before the reply is sent.
                        case "MeterValuesResponse":
                        case "RemoteStopTransactionResponse":
                        case "RemoteStartTransactionResponse":
                        case "ResetResponse":
                        case "ChangeAvailabilityResponse":
                        case "UnlockConnectorResponse":
                            TransportLayerMessage msg = new TransportLayerMessage();
                            msg.setMessageType(TransportLayerMessage.CALLRESULT);
                            msg.setUniqueID(str[0]);
                            msg.setPayload(str[2]);
                            TransportLayerMessage.requestHashMap.remove(str[0]);
                            PropertiesFunc.delete(str[0]);
                            System.out.println(msg.toString());
                            // The last two characters of the serialized frame are replaced by "]",
                            // so this relies on the exact tail TransportLayerMessage.toString()
                            // gives a CALLRESULT. The line printed just above is the untrimmed
                            // frame.
                            getC().send(msg.toString().substring(0, msg.toString().length() - 2) + "]");
                            break;
                    }
                }
            }
        };
        return new Thread(request);
    }

    /**
     * Passes a server reply to the local process as "uniqueId=ActionResponse=payload"; for
     * example, action "Authorize" gives "id=AuthorizeResponse={...}". The pending entry is deleted
     * even if the pipe write fails.
     */
    public static Thread PipeResponse(TransportLayerMessage transportLayerMessage) {
        Runnable PipeResponse = new Runnable() {
            @Override
            public void run() {
                try {
                    PipeFunc.pipeWrite(transportLayerMessage.getUniqueID() + "=" + transportLayerMessage.getAction() + "Response=" + transportLayerMessage.getPayload());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                PropertiesFunc.delete(transportLayerMessage.getUniqueID());
            }
        };
        return new Thread(PipeResponse);
    }

    /**
     * Picks a runnable by action name. For an action with no case, request stays null, and the
     * returned Thread has no target, so starting it does nothing and the server call gets no
     * reply.
     */
    public static Thread ServerRequest(TransportLayerMessage transportLayerMessage) {
        Runnable request = null;
        switch (transportLayerMessage.getAction()) {
            case "GetConfiguration":
                // Only the exact text "{}" asks for every key, and the configuration file is then
                // sent as the raw payload, so the file must already have the
                // GetConfigurationResponse JSON shape. Any other spelling, such as "{ }", takes
                // the filtering branch.
                if (transportLayerMessage.getPayload().equals("{}")) {
                    request = () -> {
                        TransportLayerMessage t = new TransportLayerMessage();
                        t.setMessageType(TransportLayerMessage.CALLRESULT);
                        t.setUniqueID(transportLayerMessage.getUniqueID());
                        try {
                            t.setPayload(ToClass.Json2String(configurationPath));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        System.out.println(t.toString());
                        getC().send(t.toString());
                        PropertiesFunc.delete(transportLayerMessage.getUniqueID());
                    };
                } else {
                    request = () -> {
                        TransportLayerMessage t = new TransportLayerMessage();
                        t.setMessageType(TransportLayerMessage.CALLRESULT);
                        t.setUniqueID(transportLayerMessage.getUniqueID());
                        GetConfigurationRequest getConfigurationRequest = new Gson().fromJson(transportLayerMessage.getPayload(), GetConfigurationRequest.class);
                        GetConfigurationResponse getConfigurationResponse = new GetConfigurationResponse();
                        GetConfigurationResponse realGetConfigurationResponse = new GetConfigurationResponse();
                        try {
                            getConfigurationResponse = new Gson().fromJson(ToClass.Json2String(configurationPath), GetConfigurationResponse.class);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        List<KeyValue> configurationKey = new ArrayList<KeyValue>();
                        // The output follows the file's key order, not the order of the request.
                        // Requested keys that are not in the file are left out and not listed
                        // anywhere, and a key requested twice is added twice.
                        for (KeyValue key : getConfigurationResponse.getConfigurationKey())
                            for (String temp : getConfigurationRequest.getKey())
                                if (key.getKey().equals(temp))
                                    configurationKey.add(key);
                        realGetConfigurationResponse.setConfigurationKey(configurationKey);
                        t.setPayload(new Gson().toJson(realGetConfigurationResponse));
                        System.out.println(t.toString());
                        getC().send(t.toString());
                        PropertiesFunc.delete(transportLayerMessage.getUniqueID());
                    };
                }
                break;
            case "DataTransfer":
                // Always answers Accepted; the request payload is never read.
                request = () -> {
                    TransportLayerMessage t = new TransportLayerMessage();
                    t.setMessageType(TransportLayerMessage.CALLRESULT);
                    t.setUniqueID(transportLayerMessage.getUniqueID());
                    DataTransferResponse dataTransferResponse = new DataTransferResponse();
                    dataTransferResponse.setStatus("Accepted");
                    t.setPayload(new Gson().toJson(dataTransferResponse));
                    System.out.println(t.toString());
                    getC().send(t.toString());
                    PropertiesFunc.delete(transportLayerMessage.getUniqueID());
                };
                break;
            case "ClearCache":
                // The status is set to Accepted whatever clearInfoForFile did to the cache file.
                request = () -> {
                    System.out.println(transportLayerMessage.getAction());
                    TransportLayerMessage t = new TransportLayerMessage();
                    t.setMessageType(TransportLayerMessage.CALLRESULT);
                    t.setUniqueID(transportLayerMessage.getUniqueID());
                    ClearCacheResponse clearCacheResponse = new ClearCacheResponse();
                    clearCacheResponse.clearInfoForFile("/home/root/PC-LCD/AuthorizationDataCache.json");
                    clearCacheResponse.setStatus("Accepted");
                    t.setPayload(new Gson().toJson(clearCacheResponse));
                    System.out.println(t.toString());
                    getC().send(t.toString());
                    PropertiesFunc.delete(transportLayerMessage.getUniqueID());
                };
                break;
            case "ChangeConfiguration":
                request = () -> {
                    TransportLayerMessage t = new TransportLayerMessage();
                    t.setMessageType(TransportLayerMessage.CALLRESULT);
                    t.setUniqueID(transportLayerMessage.getUniqueID());
                    ChangeConfigurationRequest changeConfigurationRequest = new Gson().fromJson(transportLayerMessage.getPayload(), ChangeConfigurationRequest.class);
                    GetConfigurationResponse getConfigurationResponse = new GetConfigurationResponse();
                    ChangeConfigurationResponse changeConfigurationResponse = new ChangeConfigurationResponse();
                    try {
                        getConfigurationResponse = new Gson().fromJson(ToClass.Json2String(configurationPath), GetConfigurationResponse.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // flag records whether any key matched, which tells "unknown key"
                    // (NotSupported) apart from "read-only" (Rejected, with temp still null). If
                    // the key appears more than once, later matches overwrite the status set by
                    // earlier ones.
                    int flag = 0;
                    KeyValue temp = null;
                    for (KeyValue key : getConfigurationResponse.getConfigurationKey()) {
                        if (key.getKey().equals(changeConfigurationRequest.getKey())) {
                            flag = 1;
                            if (key.isReadonly()) {
                                changeConfigurationResponse.setRejected();
                            } else {
                                changeConfigurationResponse.setRebootRequired();
                                temp = key;
                            }
                        }
                    }
                    if (flag == 0) {
                        changeConfigurationResponse.setNotSupported();
                    } else if (temp != null) {
                        // The new entry is appended before the old one is removed, so a changed
                        // key moves to the end of the list and is always stored as not read-only.
                        // The whole list is then written over configurationPath, since FileWriter
                        // truncates the file. The reply is RebootRequired even though the file is
                        // already updated.
                        getConfigurationResponse.getConfigurationKey().add(new KeyValue(temp.getKey(), false, changeConfigurationRequest.getValue()));
                        getConfigurationResponse.getConfigurationKey().remove(temp);
                        System.out.println(new Gson().toJson(getConfigurationResponse));
                        try (FileWriter writer = new FileWriter(configurationPath); BufferedWriter bufferedWriter = new BufferedWriter(writer)) {
                            bufferedWriter.write(new Gson().toJson(getConfigurationResponse));
                            bufferedWriter.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    t.setPayload(new Gson().toJson(changeConfigurationResponse));
                    System.out.println(t.toString());
                    getC().send(t.toString());
                    PropertiesFunc.delete(transportLayerMessage.getUniqueID());
                };
                break;

            case "UnlockConnector":
                //Unlock Connector Response
                request = () -> {
                    System.out.println(transportLayerMessage.getAction());
                    TransportLayerMessage t = new TransportLayerMessage();
                    t.setMessageType(TransportLayerMessage.CALLRESULT);
                    t.setUniqueID(transportLayerMessage.getUniqueID());
                    UnlockConnectorResponse unlockConnectorResponse = new UnlockConnectorResponse();
                    unlockConnectorResponse.setStatus("NotSupported");
                    t.setPayload(new Gson().toJson(unlockConnectorResponse));
                    System.out.println(t.toString());
                    getC().send(t.toString());
                    PropertiesFunc.delete(transportLayerMessage.getUniqueID());
                };
                break;
            case "GetDiagnostics":
                // Zips the single OCPP log into /tmp, uploads it, and reports progress with
                // DiagnosticsStatusNotification. The CALLRESULT goes out only after the upload
                // ends, and it carries the file name only on success.
                request = () -> {
                    DiagnosticsStatusNotificationRequest diagnosticsStatusNotificationRequest = new DiagnosticsStatusNotificationRequest();
                    GetDiagnosticsResponse getDiagnosticsResponse = new GetDiagnosticsResponse();
                    boolean ftpflag = false;
                    System.out.println(transportLayerMessage.getAction());
                    TransportLayerMessage t = new TransportLayerMessage();
                    t.setMessageType(TransportLayerMessage.CALLRESULT);
                    t.setUniqueID(transportLayerMessage.getUniqueID());
                    GetDiagnosticsRequest getDiagnosticsRequest = new Gson().fromJson(transportLayerMessage.getPayload(), GetDiagnosticsRequest.class);
                    String ftpServer = getDiagnosticsRequest.getLocation();
                    int port = 21;
                    String ftpUser = "<ftp-user>";
                    String ftpPwd = "<ftp-password>";
                    String srcFiles = "/home/root/PC-LCD/log/ocppLog.log";
                    String inputStringFormat = "yyyy-MM-dd'T'HH:mm:ss";
                    String outputStringFormat = "yyyyMMdd'T'HHmmss'Z'";
                    SimpleDateFormat readingFormat = new SimpleDateFormat(inputStringFormat);
                    SimpleDateFormat outputFormat = new SimpleDateFormat(outputStringFormat);
                    String shortenDate = "";
                    try {
                        // The ISO-8601 UTC text of Instant.now() is parsed with a pattern that
                        // stops at whole seconds. SimpleDateFormat.parse ignores the fraction and
                        // the trailing "Z" that follow. Both formats use the default time zone, so
                        // the digits pass through unchanged; a clock of 13:05:09 becomes
                        // "T130509Z". If parsing fails, a random number from 1 to 99 takes the
                        // place of the timestamp.
                        Date date = readingFormat.parse(Instant.now().toString());
                        shortenDate = outputFormat.format(date);
                    } catch (ParseException e) {
                        shortenDate = String.valueOf(ThreadLocalRandom.current().nextInt(1, 100));
                        e.printStackTrace();
                    }
                    String targetFileName = "diagnosticLogs" + shortenDate + ".zip";

                    String zipFile = "/tmp/" + targetFileName;
                    String[] tempfiles = {srcFiles};
                    boolean zipped = FtpHelper.ZipFiles(tempfiles, zipFile);


                    System.out.println(zipped);

                    if (zipped) {
                        System.out.println("File zipped");

                        boolean successful = false;
                        // The prefix "http" covers "https" too. Anything else is parsed as an FTP
                        // URL with the defaults above.
                        if (getDiagnosticsRequest.getLocation().startsWith("http")) {
                            try {
                                successful = FtpHelper.HttpUpload(getDiagnosticsRequest.getLocation(), zipFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            String location = getDiagnosticsRequest.getLocation();
                            if (!location.contains("@")) // no user and password in the location: the defaults above
                                location = location.replaceFirst("://", "://" + ftpUser + ":" + ftpPwd + "@");
                            String[] ftp = location.split("://");
                            String[] s = ftp[1].split("@");
                            ftpUser = s[0].split(":", 2)[0];
                            // With split limit 2, any colon after the first stays in the password.
                            ftpPwd = s[0].split(":", 2)[1];
                            String link = null;
                            if (s[1].contains(":")) {
                                ftpServer = s[1].split(":")[0];
                                port = Integer.parseInt(s[1].split(":")[1].split("/")[0]);
                                link = "ftp://" + ftpUser + ":" + ftpPwd + "@" + ftpServer + ":" + port;
                            } else {
                                ftpServer = s[1].split("/")[0];
                                link = "ftp://" + ftpUser + ":" + ftpPwd + "@" + ftpServer;
                            }
                            String path = location.substring(link.length());


                            successful = FtpHelper.TransferFile(ftpServer, port, ftpUser, ftpPwd, path + "/" + targetFileName, zipFile);
                        }
                        // "Uploading" is sent only after the transfer has already returned,
                        // immediately followed by "Uploaded" or "UploadFailed".
                        diagnosticsStatusNotificationRequest.setStatus("Uploading");
                        try {
                            diagnosticsStatusNotificationRequest.send();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (successful) {
                            System.out.println("File transfer successful");
                            ftpflag = true;
                            diagnosticsStatusNotificationRequest.setStatus("Uploaded");
                            try {
                                diagnosticsStatusNotificationRequest.send();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            System.out.println("File transfer failed");
                            diagnosticsStatusNotificationRequest.setStatus("UploadFailed");
                            try {
                                diagnosticsStatusNotificationRequest.send();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }

                        // ftpflag always equals successful here, so the file name is sent only
                        // when the upload worked.
                        if (ftpflag) {
                            getDiagnosticsResponse.setFileName(targetFileName);
                        } else getDiagnosticsResponse.setFileName(null);
                        t.setPayload(new Gson().toJson(getDiagnosticsResponse));
                        System.out.println(t.toString());
                        getC().send(t.toString());
                        PropertiesFunc.delete(transportLayerMessage.getUniqueID());
                    } else {
                        // When zipping fails, no upload is attempted; UploadFailed and a
                        // CALLRESULT with a null file name are sent immediately.
                        System.out.println("Failed to zip");
                        diagnosticsStatusNotificationRequest.setStatus("UploadFailed");
                        try {
                            diagnosticsStatusNotificationRequest.send();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        getDiagnosticsResponse.setFileName(null);
                        t.setPayload(new Gson().toJson(getDiagnosticsResponse));
                        System.out.println(t.toString());
                        getC().send(t.toString());
                        PropertiesFunc.delete(transportLayerMessage.getUniqueID());

                    }
                };
                break;
            case "UpdateFirmware":

                // The empty acknowledgement is sent and the pending entry deleted first.
                // Everything after that runs in this same thread and can take a long time: waiting
                // for retrieveDate, downloading, waiting for the connector to leave Charging or
                // Preparing, then installing.
                request = () -> {

                    //Send back the UpdateFirmware response
                    TransportLayerMessage t = new TransportLayerMessage();
                    t.setMessageType(TransportLayerMessage.CALLRESULT);
                    t.setUniqueID(transportLayerMessage.getUniqueID());
                    t.setPayload("{}");
                    System.out.println(t.toString());
                    getC().send(t.toString());
                    PropertiesFunc.delete(transportLayerMessage.getUniqueID());


                    UpdateFirmwareRequest updateFirmwareRequest = new Gson().fromJson(transportLayerMessage.getPayload(), UpdateFirmwareRequest.class);
                    int currentVersion = 0;
                    try {
                        currentVersion = FwChecker.ReadCurrentVersion();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String baseUrl = updateFirmwareRequest.getLocation();

                    while (true) {
                        // retrieveDate must carry an offset, such as a trailing "Z", for
                        // OffsetDateTime.parse. A DateTimeParseException is not caught and ends
                        // this thread after the acknowledgement has already gone out.
                        boolean isAfter = Instant.now().isAfter(OffsetDateTime.parse(updateFirmwareRequest.getRetrieveDate()).toInstant());
                        if (isAfter) {
                            boolean isDownloaded = false;
                            int port = 21;
                            String ftpUser = "anonymous";
                            String ftpPwd = "";
                            if (baseUrl.startsWith("ftp")) {
                                if (!baseUrl.contains("@")) // no user and password in the location: anonymous
                                    baseUrl = baseUrl.replaceFirst("://", "://" + ftpUser + ":" + ftpPwd + "@");
                                String[] ftp = baseUrl.split("://");
                                String[] s = ftp[1].split("@");
                                ftpUser = s[0].split(":", 2)[0];
                                ftpPwd = s[0].split(":", 2)[1];
                                String link = null;
                                String ftpServer;
                                if (s[1].contains(":")) {
                                    ftpServer = s[1].split(":")[0];
                                    port = Integer.parseInt(s[1].split(":")[1].split("/")[0]);
                                    link = "ftp://" + ftpUser + ":" + ftpPwd + "@" + ftpServer + ":" + port;
                                } else {
                                    ftpServer = s[1].split("/")[0];
                                    link = "ftp://" + ftpUser + ":" + ftpPwd + "@" + ftpServer;
                                }
                                String path = baseUrl.substring(link.length());
                                isDownloaded = FtpHelper.FtpDownload(ftpServer, port, ftpUser, ftpPwd, fwTempLocation, path);
                            } else
                                try {
                                    isDownloaded = FwChecker.Download(baseUrl, fwTempLocation);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            // "Downloading" is sent after the download has already finished,
                            // followed by "Downloaded" or "DownloadFailed". On failure, the break
                            // leaves the outer loop and no retry is made.
                            FirmwareStatusNotificationRequest firmwareStatusNotificationRequest = new FirmwareStatusNotificationRequest();
                            firmwareStatusNotificationRequest.setStatus("Downloading");
                            try {
                                firmwareStatusNotificationRequest.send();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            //Downloading
                            System.out.println("downloading ...");

                            if (isDownloaded) {
                                //Downloaded
                                System.out.println("downloaded ...");
                                firmwareStatusNotificationRequest.setStatus("Downloaded");
                                try {
                                    firmwareStatusNotificationRequest.send();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                firmwareStatusNotificationRequest.setStatus("DownloadFailed");
                                try {
                                    firmwareStatusNotificationRequest.send();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }

                            System.out.println("waiting for transaction to finish");
                            // Re-reads the status file every 60 s. An unreadable file, or a status
                            // of Charging or Preparing, keeps waiting. Any other status starts the
                            // install.
                            while (true) {
                                StatusNotificationRequest statusNotificationRequest = null;
                                try {
                                    statusNotificationRequest = new Gson().fromJson(ToClass.Json2String(getStatusNotification()), StatusNotificationRequest.class);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (statusNotificationRequest == null || statusNotificationRequest.getStatus().equals("Charging") || statusNotificationRequest.getStatus().equals("Preparing")) {
                                    try {
                                        Thread.sleep(60000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    boolean isUpdated = false;
                                    firmwareStatusNotificationRequest.setStatus("Installing");
                                    try {
                                        firmwareStatusNotificationRequest.send();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    //Installing
                                    try {
                                        // Only a true result sends Installed. Either way, the
                                        // break that follows ends both loops, so an install is
                                        // tried once.
                                        isUpdated = FwChecker.Update(fwTempLocation, fwDestination, 0, getStaticInformation());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (isUpdated) {
                                        //Installed
                                        System.out.println("updated ...");
                                        firmwareStatusNotificationRequest.setStatus("Installed");
                                        try {
                                            firmwareStatusNotificationRequest.send();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
                                }
                            }
                            break;
                        } else {
                            // Before retrieveDate the loop checks again once a minute, so the
                            // download can start up to about a minute late.
                            System.out.println("it's not the time yet");
                            try {
                                Thread.sleep(60000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                break;

        }
        return new Thread(request);
    }

    /**
     * Forwards a server call to the local process as "uniqueId=Action=payload", the format
     * PipeRequest reads. Its *Response cases reuse the first field as the CALLRESULT ID, so a
     * reply written back with that ID answers this call. The pending entry is deleted as soon as
     * the call is forwarded.
     */
    public static Thread Server2pipe(TransportLayerMessage transportLayerMessage) {
        Runnable runnable = () -> {
            try {
                PipeFunc.pipeWrite(transportLayerMessage.getUniqueID() + "=" + transportLayerMessage.getAction() + "=" + transportLayerMessage.getPayload());
            } catch (IOException e) {
                e.printStackTrace();
            }
            PropertiesFunc.delete(transportLayerMessage.getUniqueID());
        };
        return new Thread(runnable);
    }
}
