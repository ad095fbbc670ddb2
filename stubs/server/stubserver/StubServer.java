/*
 * Server replacement (stubs/server) for the app's two backends, on this machine only (loopback):
 * an embedded MQTT broker (Moquette) on port 18830 with the messaging service behind its request
 * topics, and the HTTPS document webservice on port 18443 under /photo/ (key stubs/server/localhost.p12).
 * Start:  mvn -q test-compile exec:java -Dexec.mainClass=stubserver.StubServer -Dexec.classpathScope=test
 * Tests:  new StubServer().start() ... stop(). Run-time commands (stdin, POST /stub/command, or command()):
 * see HELP.
 */
package stubserver;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class StubServer {
    public static final int MQTT_PORT = 18830;
    public static final int HTTPS_PORT = 18443;
    /** The static files host (ServerConfig.selectedServer, setting static_files_url): language files. */
    public static final int STATIC_PORT = 18481;
    public static final String API_KEY = "local-api-key";
    static final String HELP = String.join("\n",
            "code [correlationID]                      the verification code (last issued, or of that registration/recovery)",
            "push <appId|clientID|*> | <subject> | <text> [| <file>...]   push a message with attachments over MQTT",
            "sync <messageID> read|archived|deleted    push a sync change of a pushed message",
            "letter <deviceToken|*> | <subject> | <text> [| <file>...]     a letter for the webservice's getMessages",
            "upgrade required|ok                       pings say mustUpdate and requests get 13, or not",
            "redeliver on|off                          each push carries the previous message again, first",
            "followons on|off                          each push carries a follow-on and additional infos per attachment",
            "status                                    registrations and documents",
            "uploads ok|refuse|hold                    uploadDocument answers, refuses (error code) or waits until ok/refuse",
            "help");

    private final int mqttPort;
    private final int httpsPort;
    private final String keystore;
    private Server broker;
    private MessagingService messaging;
    private Webservice webservice;
    private com.sun.net.httpserver.HttpServer statics;

    public StubServer() {
        this(MQTT_PORT, HTTPS_PORT, "stubs/server/localhost.p12");
    }

    public StubServer(int mqttPort, int httpsPort, String keystore) {
        this.mqttPort = mqttPort;
        this.httpsPort = httpsPort;
        this.keystore = keystore;
    }

    public synchronized StubServer start() throws Exception {
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(mqttPort));
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        config.setProperty("immediate_buffer_flush", "true");
        config.setProperty("netty.mqtt.message_size", String.valueOf(32 * 1024 * 1024));
        broker = new Server();
        broker.startServer(new MemoryConfig(config));
        messaging = new MessagingService(API_KEY);
        messaging.start("tcp://127.0.0.1:" + mqttPort);
        webservice = new Webservice(messaging, this::command);
        webservice.start(httpsPort, keystore, "changeit".toCharArray());
        statics = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(
                java.net.InetAddress.getLoopbackAddress(), STATIC_PORT), 0);
        statics.createContext("/resources/languages/", StubServer::languageFile);
        statics.start();
        MessagingService.log("MQTT on tcp://localhost:" + mqttPort + ", HTTPS on https://localhost:" + httpsPort
                + Webservice.BASE_PATH);
        return this;
    }

    /** GET /resources/languages/<apiKey>_1_<languageName>.xml: a language file of the SDK's texts. */
    private static void languageFile(com.sun.net.httpserver.HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceFirst(".*/", "");
        byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n  <string name=\"language\">"
                + name.replaceFirst("^" + API_KEY + "_1_", "").replace(".xml", "") + "</string>\n</resources>\n")
                .getBytes(StandardCharsets.UTF_8);
        boolean known = name.startsWith(API_KEY + "_1_") && name.endsWith(".xml");
        MessagingService.log("static file " + name + (known ? "" : ": not found"));
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(known ? 200 : 404, known ? body.length : -1);
        if (known) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    public synchronized void stop() {
        if (statics != null) {
            statics.stop(0);
        }
        statics = null;
        if (webservice != null) {
            webservice.stop();
        }
        if (messaging != null) {
            messaging.stop();
        }
        if (broker != null) {
            broker.stopServer();
        }
        webservice = null;
        messaging = null;
        broker = null;
    }

    /** The verification code last issued for a registration or password recovery (null if none). */
    public String lastVerificationCode() {
        return messaging.lastVerificationCode();
    }

    /** The pending verification code of the registration or recovery with this correlation id. */
    public String verificationCode(String correlationId) {
        return messaging.verificationCode(correlationId);
    }

    /** Pushes a message with attachments (file name -> bytes) to the completed registrations of an app. */
    public List<String> pushMessage(String target, String subject, String text, Map<String, byte[]> attachments)
            throws Exception {
        return messaging.pushMessage(target, subject, text, attachments);
    }

    /** Pushes a sync change (read, archived, deleted) of a pushed message. */
    public boolean pushSync(String messageId, boolean read, boolean archived, boolean deleted) {
        return messaging.pushSync(messageId, read, archived, deleted);
    }

    /** Adds a letter that getMessages hands to the device token (or "*" for all); returns its id. */
    public int addLetter(String deviceToken, String subject, String text, Map<String, byte[]> attachments) {
        return webservice.addLetter(deviceToken, subject, text, attachments);
    }

    /** News for getMessages: an info message (Services -> News), in no letter group. */
    public int addNews(String deviceToken, String subject, String text) {
        return webservice.addMessage(deviceToken, subject, text, Map.of(), true);
    }

    /** News asking for a re-submission (message type 45: FullMessageActv shows its re-submission button). */
    public int addRescanRequest(String deviceToken, String subject, String text) {
        int id = addNews(deviceToken, subject, text);
        webservice.setType(id, 45);
        return id;
    }

    /** The decrypted PNG documents uploaded so far, keyed "correlationID/itemID/partID". */
    public Map<String, byte[]> uploadedDocuments() {
        return webservice.documents();
    }

    /** Each submission or key-value request received, with its values decrypted and its rescan value. */
    public List<String> receivedRequests() {
        return webservice.received();
    }

    /** Runs one text command (see HELP) and returns its output. */
    public String command(String line) {
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        String[] fields = Arrays.stream(rest.split("\\|")).map(String::trim).toArray(String[]::new);
        try {
            switch (words[0]) {
                case "code":
                    return String.valueOf(rest.isEmpty() ? lastVerificationCode() : verificationCode(rest));
                case "push":
                    if (fields.length < 3) {
                        return "usage: " + HELP.split("\n")[1];
                    }
                    return "pushed " + pushMessage(fields[0], fields[1], fields[2], files(fields));
                case "sync":
                    String[] args = rest.split("\\s+");
                    List<String> flags = Arrays.asList(args).subList(1, args.length);
                    return pushSync(args[0], flags.contains("read"), flags.contains("archived"), flags.contains("deleted"))
                            ? "sync pushed" : "unknown message";
                case "letter":
                    if (fields.length < 3) {
                        return "usage: " + HELP.split("\n")[3];
                    }
                    return "letter " + addLetter(fields[0], fields[1], fields[2], files(fields));
                case "upgrade":
                    messaging.upgradeRequired = rest.equals("required");
                    return "upgrade required: " + messaging.upgradeRequired;
                case "redeliver":
                    messaging.redeliverPrevious = rest.equals("on");
                    return "redeliver previous: " + messaging.redeliverPrevious;
                case "followons":
                    messaging.withFollowOns = rest.equals("on");
                    return "follow-ons: " + messaging.withFollowOns;
                case "uploads":
                    return webservice.uploads(rest);
                case "status":
                    return messaging.status() + "documents: " + uploadedDocuments().keySet();
                default:
                    return HELP;
            }
        } catch (Exception e) {
            return "failed: " + e;
        }
    }

    private static Map<String, byte[]> files(String[] fields) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (int i = 3; i < fields.length; i++) {
            Path path = Path.of(fields[i]);
            files.put(path.getFileName().toString(), Files.readAllBytes(path));
        }
        return files;
    }

    /** Starts the server, then reads commands from standard input until the process is stopped. */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        MessagingService.log("commands:\n" + HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.isBlank()) {
                System.out.println(server.command(line));
            }
        }
        Thread.currentThread().join();
    }
}
