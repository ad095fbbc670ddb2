/*
 * Server replacement (stubs/server): the document webservice (HTTPS, JDK HttpsServer) under the
 * base path /photo/. mobileInvoice takes submissions and key-value requests (decrypting the
 * submission key RSA-encrypted for a provider and the values with it), uploadDocument takes the
 * multipart/related photo uploads and decrypts the PNG, getMessages answers from what it stored,
 * acknowledgeMessages marks messages read, getCallbackConfig computes business days from today;
 * oauth/test (the app's OAuth test URL) answers a GET 200 for a bearer token the messaging service
 * issued, else 401.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * serve routes each request by the path after /photo/. oauth/test and the info pages are answered
 * outside the lock; the other five endpoints run under synchronized(this) and share the
 * submissions, the messages, the received list and the id counter. mobileInvoice has to come
 * first: it stores a Submission with the decrypted key, its correlation id and its item and part
 * ids, and queues a reply message. uploadDocument finds that submission by its correlation id and
 * decrypts the PNG with its key. getMessages sends a zip (a json entry plus the attachments) when
 * a listed message has files, and plain JSON otherwise. A held upload waits inside the lock until
 * uploads() notifies it.
 */
final class Webservice {
    static final String BASE_PATH = "/photo/";
    private static final DateTimeFormatter SENT_TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneId.of("Europe/Berlin"));
    private static final DateTimeFormatter DAY_TS = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
    private static final byte[] PNG_MAGIC = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
    private static final Map<Integer, String> KV_TYPES = Map.of(200, "Adressaenderung", 210, "Bankverbindung",
            220, "Rueckrufwunsch", 240, "Notiz");

    /** One submitted item: type 0 barcode, 1 photo document (with parts), 2 key-values. */
    record Item(String itemId, int type, int docInfoType, List<String> partIds) {
    }

    static final class Submission {
        final String correlationId = UUID.randomUUID().toString().replace("-", "");
        final String deviceToken;
        final byte[] key;
        final long sentAt = System.currentTimeMillis();
        final List<Item> items = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        final Map<String, byte[]> photos = new LinkedHashMap<>();

        Submission(String deviceToken, byte[] key) {
            this.deviceToken = deviceToken;
            this.key = key;
        }
    }

    /** A message getMessages hands out: a reply to a submission, or a letter or news given at run time. */
    static final class Message {
        final int id;
        boolean news;
        int type;
        final String deviceToken;
        final String subject;
        final String text;
        final Submission submission;
        final Map<String, byte[]> attachments = new LinkedHashMap<>();
        final long sentAt = System.currentTimeMillis();
        final Set<String> acknowledgedBy = new HashSet<>();

        Message(int id, String deviceToken, String subject, String text, Submission submission) {
            this.id = id;
            this.deviceToken = deviceToken;
            this.subject = subject;
            this.text = text;
            this.submission = submission;
        }
    }

    private final MessagingService messaging;
    private final List<Submission> submissions = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<String> received = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private final Function<String, String> commands;
    private HttpsServer server;
    /** The info pages the app's web screen opens (info/<name>.html), kept beside the key. */
    private Path infoPages;
    /** uploadDocument: "ok", "refuse" (answered with an error) or "hold" (waits until ok or refuse). */
    private String uploads = "ok";

    Webservice(MessagingService messaging, Function<String, String> commands) {
        this.messaging = messaging;
        this.commands = commands;
    }

    void start(int port, String keystore, char[] password) throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        infoPages = Path.of(keystore).resolveSibling("info");
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(BASE_PATH, this::serve);
        server.createContext("/stub/command", this::serveCommand);
        // A held upload waits on its own thread; the other requests are answered meanwhile.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    void stop() {
        uploads("ok");
        if (server != null) {
            server.stop(0);
        }
    }

    private void serveCommand(HttpExchange exchange) throws IOException {
        String out = commands.apply(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim());
        send(exchange, 200, "text/plain;charset=UTF-8", out.getBytes(StandardCharsets.UTF_8));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        MessagingService.log("https " + name + " from " + exchange.getRequestHeaders().getFirst("From"));
        if (name.equals("oauth/test")) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            boolean issued = auth != null && auth.startsWith("Bearer ") && messaging.issuedAccessToken(auth.substring(7));
            MessagingService.log("oauth test with " + auth + ": " + (issued ? "issued token" : "refused"));
            send(exchange, issued ? 200 : 401, "text/plain", (issued ? "OK" : "unknown token").getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (name.matches("info/[a-z-]+\\.html")) {
            Path page = infoPages.resolve(name.substring("info/".length()));
            boolean known = Files.isRegularFile(page);
            send(exchange, known ? 200 : 404, "text/html;charset=UTF-8", known ? Files.readAllBytes(page) : new byte[0]);
            return;
        }
        try {
            Object reply;
            synchronized (this) {
                String text = new String(body, StandardCharsets.UTF_8);
                switch (name) {
                    case "mobileInvoice": reply = invoice(JsonParser.parseString(text).getAsJsonObject()); break;
                    case "uploadDocument": reply = upload(body); break;
                    case "getMessages": reply = getMessages(form(text)); break;
                    case "acknowledgeMessages": reply = acknowledge(form(text)); break;
                    case "getCallbackConfig": reply = callbackConfig(form(text)); break;
                    default:
                        send(exchange, 404, "text/plain", new byte[0]);
                        return;
                }
            }
            if (reply instanceof byte[]) {
                send(exchange, 200, "application/zip", (byte[]) reply);
            } else {
                send(exchange, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            MessagingService.log("https " + name + " failed: " + e);
            send(exchange, 200, "application/json;charset=UTF-8",
                    result(1, "request failed: " + e.getMessage()).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static JsonObject result(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("returnCode", code);
        o.addProperty("returnMessage", message);
        return o;
    }

    /** Form fields; a repeated name (msgID) keeps all its values. */
    private static Map<String, List<String>> form(String text) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                map.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                        .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    private static String first(Map<String, List<String>> form, String key) {
        List<String> values = form.get(key);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    /** The submission key the client RSA-encrypted with a provider's public key. */
    private byte[] providerDecrypt(String b64) throws GeneralSecurityException {
        GeneralSecurityException last = new GeneralSecurityException("no provider key");
        for (Model.Provider provider : messaging.providerList()) {
            try {
                return StubCrypto.rsa(Cipher.DECRYPT_MODE, provider.keys.getPrivate(), StubCrypto.unb64(b64));
            } catch (GeneralSecurityException e) {
                last = e;
            }
        }
        throw last;
    }

    private String newItemId() {
        return String.valueOf(ids.incrementAndGet());
    }

    private JsonObject invoice(JsonObject request) throws GeneralSecurityException {
        byte[] key;
        try {
            key = providerDecrypt(MessagingService.str(request, "encryptedKey", ""));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return result(4, "encryptedKey cannot be decrypted");
        }
        Submission s = new Submission(MessagingService.str(request, "deviceToken", ""), key);
        JsonArray itemIds = new JsonArray();
        boolean keyValuesOnly = true;
        for (JsonElement e : request.getAsJsonArray("invoices")) {
            JsonObject invoice = e.getAsJsonObject();
            String itemId = newItemId();
            JsonObject ref = new JsonObject();
            ref.addProperty("itemID", itemId);
            if (invoice.has("eA")) {
                keyValuesOnly = false;
                String eA = new String(providerDecrypt(MessagingService.str(invoice, "eA", "")), StandardCharsets.UTF_8);
                s.items.add(new Item(itemId, 0, 0, null));
                s.texts.add("Barcode " + eA + " / " + MessagingService.str(invoice, "eP", ""));
                itemIds.add(itemId);
            } else if (invoice.has("kvPairs")) {
                int infoType = invoice.get("infoType").getAsInt();
                keyValuesOnly &= infoType != 240;
                StringBuilder text = new StringBuilder(KV_TYPES.getOrDefault(infoType, "Angaben " + infoType) + ":");
                for (JsonElement kv : invoice.getAsJsonArray("kvPairs")) {
                    JsonObject pair = kv.getAsJsonObject();
                    text.append(' ').append(MessagingService.str(pair, "key", "")).append('=')
                            .append(StubCrypto.aesFromB64(key, MessagingService.str(pair, "value", "")));
                }
                s.items.add(new Item(itemId, 2, infoType, null));
                s.texts.add(text.toString());
                itemIds.add(ref);
            } else {
                keyValuesOnly = false;
                int parts = invoice.get("noOfParts").getAsInt();
                List<String> partIds = new ArrayList<>();
                JsonArray partArray = new JsonArray();
                for (int i = 0; i < parts; i++) {
                    partIds.add(newItemId());
                    partArray.add(partIds.get(i));
                }
                ref.add("partID", partArray);
                s.items.add(new Item(itemId, 1, 0, partIds));
                s.texts.add("Dokument mit " + parts + " Seite(n)");
                itemIds.add(ref);
            }
        }
        submissions.add(s);
        String eMail = MessagingService.str(request, "eMail", "");
        received.add(String.join("; ", s.texts) + " rescan=" + MessagingService.str(request, "rescan", "")
                + (eMail.isEmpty() ? "" : " eMail=" + eMail));
        messages.add(new Message(ids.incrementAndGet(), s.deviceToken,
                keyValuesOnly ? "Ihre Anfrage ist eingegangen" : "Ihre Einreichung ist eingegangen", null, s));
        MessagingService.log("submission " + s.correlationId + ": " + s.texts);
        JsonObject reply = result(0, "OK");
        reply.addProperty("correlationID", s.correlationId);
        reply.add("itemID", itemIds);
        return reply;
    }

    /** How uploadDocument answers from now on: ok, refuse or hold (see the field). */
    synchronized String uploads(String mode) {
        uploads = mode;
        notifyAll();
        return "uploads: " + mode;
    }

    /** multipart/related: CRLF, then parts each ending in CRLF--boundary, no closing "--". */
    private JsonObject upload(byte[] body) throws GeneralSecurityException, InterruptedException {
        while (uploads.equals("hold")) {
            wait();
        }
        if (uploads.equals("refuse")) {
            return result(1, "uploads refused (stub command uploads refuse)");
        }
        int lineEnd = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 2);
        String boundary = new String(body, 4, lineEnd - 4, StandardCharsets.ISO_8859_1);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<byte[]> parts = new ArrayList<>();
        int start = 0;
        while (true) {
            int next = indexOf(body, delimiter, start + delimiter.length);
            if (next < 0) {
                break;
            }
            int from = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start + delimiter.length) + 4;
            parts.add(Arrays.copyOfRange(body, from, next));
            start = next;
        }
        if (parts.size() < 2) {
            return result(1, "expected a JSON part and a document part");
        }
        JsonObject json = JsonParser.parseString(new String(parts.get(0), StandardCharsets.UTF_8)).getAsJsonObject();
        String correlationId = MessagingService.str(json, "correlationID", "");
        Submission s = submissions.stream().filter(x -> x.correlationId.equals(correlationId)).findFirst().orElse(null);
        if (s == null) {
            return result(2, "unknown submission");
        }
        JsonObject part = json.getAsJsonArray("documentPart").get(0).getAsJsonObject();
        String itemId = MessagingService.str(part, "itemID", ""), partId = MessagingService.str(part, "partID", "");
        if (s.items.stream().noneMatch(i -> i.itemId().equals(itemId) && i.partIds() != null && i.partIds().contains(partId))) {
            return result(2, "unknown item or part");
        }
        byte[] png;
        try {
            png = StubCrypto.aes(Cipher.DECRYPT_MODE, s.key, parts.get(1));
        } catch (GeneralSecurityException e) {
            return result(4, "document cannot be decrypted");
        }
        if (png.length < 8 || !Arrays.equals(Arrays.copyOf(png, 8), PNG_MAGIC)) {
            return result(4, "document is not a PNG");
        }
        s.photos.put(itemId + "/" + partId, png);
        MessagingService.log("document " + itemId + "/" + partId + " of " + correlationId + ": " + png.length + " bytes PNG");
        return result(0, "OK");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String detail(Submission s) {
        long photos = s.items.stream().filter(i -> i.type() == 1).mapToLong(i -> i.partIds().size()).sum();
        StringBuilder text = new StringBuilder("Wir haben erhalten: ").append(String.join("; ", s.texts));
        if (photos > 0) {
            text.append(". Hochgeladene Seiten: ").append(s.photos.size()).append(" von ").append(photos);
        }
        return text.toString();
    }

    private Object getMessages(Map<String, List<String>> form) throws IOException {
        String device = first(form, "deviceToken");
        JsonArray list = new JsonArray();
        Map<String, byte[]> entries = new LinkedHashMap<>();
        for (Message m : messages) {
            if (m.acknowledgedBy.contains(device) || !(m.deviceToken.equals(device) || m.deviceToken.equals("*"))) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("ID", m.id);
            o.addProperty("sentTS", SENT_TS.format(Instant.ofEpochMilli(m.sentAt)));
            o.addProperty("batchTS", SENT_TS.format(Instant.ofEpochMilli(
                    m.submission == null ? m.sentAt : m.submission.sentAt)));
            o.addProperty("addressType", m.submission == null ? 0 : 1);
            o.addProperty("address", m.submission == null ? "" : m.submission.correlationId);
            o.addProperty("encrypted", false);
            o.addProperty("subject", m.subject);
            String text = m.submission == null ? m.text : detail(m.submission);
            o.addProperty("shortMsg", text.length() > 60 ? text.substring(0, 60) : text);
            o.addProperty("detailedMsg", text);
            o.addProperty("highImportance", false);
            o.addProperty("type", m.type);
            // A letter is its own letter group (contextIdentifierType 2, MessageDao.getBriefsGroups).
            // News (an info message, Services -> News) belongs to no submission and no letter group.
            boolean letter = m.submission == null && !m.news;
            o.addProperty("contextIdentifierType", letter ? 2 : 0);
            o.addProperty("contextIdentifier", letter ? "letter-" + m.id : "");
            JsonArray attachments = new JsonArray();
            int n = 0;
            for (Map.Entry<String, byte[]> file : m.attachments.entrySet()) {
                String contentId = m.id + "-" + (++n);
                JsonObject a = new JsonObject();
                a.addProperty("contentType", MessagingService.contentType(file.getKey()));
                a.addProperty("contentId", contentId);
                a.addProperty("fileName", file.getKey());
                attachments.add(a);
                entries.put(contentId, file.getValue());
            }
            o.add("attachments", attachments);
            list.add(o);
        }
        JsonArray infos = new JsonArray();
        for (Submission s : submissions) {
            if (!s.deviceToken.equals(device)) {
                continue;
            }
            JsonObject info = new JsonObject();
            info.addProperty("batchTS", SENT_TS.format(Instant.ofEpochMilli(s.sentAt)));
            info.addProperty("batchCorrelationID", s.correlationId);
            JsonArray items = new JsonArray();
            for (Item item : s.items) {
                JsonObject o = new JsonObject();
                o.addProperty("type", item.type());
                o.addProperty("docInfoType", item.docInfoType());
                o.addProperty("itemID", item.itemId());
                if (item.partIds() != null) {
                    JsonArray partIds = new JsonArray();
                    item.partIds().forEach(partIds::add);
                    o.add("partID", partIds);
                }
                items.add(o);
            }
            info.add("initialItem", items);
            infos.add(info);
        }
        JsonObject reply = result(0, "OK");
        reply.add("messages", list);
        reply.add("submissionInfo", infos);
        if (entries.isEmpty()) {
            return reply;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("json"));
            out.write(reply.toString().getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(entry.getKey()));
                out.write(entry.getValue());
            }
        }
        return zip.toByteArray();
    }

    private JsonObject acknowledge(Map<String, List<String>> form) {
        String device = first(form, "deviceToken");
        List<String> acknowledged = new ArrayList<>();
        for (String id : form.getOrDefault("msgID", List.of())) {
            for (Message m : messages) {
                if (String.valueOf(m.id).equals(id) && (m.deviceToken.equals(device) || m.deviceToken.equals("*"))) {
                    m.acknowledgedBy.add(device);
                    acknowledged.add(id);
                }
            }
        }
        MessagingService.log("acknowledged by " + device + ": " + acknowledged);
        return acknowledged.isEmpty() ? result(2, "no such messages") : result(0, "OK");
    }

    /** Subjects and the next numberOfDays business days (Mon-Fri, 08:00-18:00 UTC) from today. */
    private JsonObject callbackConfig(Map<String, List<String>> form) {
        int days = Integer.parseInt(first(form, "numberOfDays").isEmpty() ? "6" : first(form, "numberOfDays"));
        JsonArray businessDays = new JsonArray();
        LocalDate day = LocalDate.now(ZoneOffset.UTC);
        while (businessDays.size() < days) {
            if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY) {
                JsonObject o = new JsonObject();
                o.addProperty("startTS", DAY_TS.format(day.atTime(8, 0)));
                o.addProperty("endTS", DAY_TS.format(day.atTime(18, 0)));
                businessDays.add(o);
            }
            day = day.plusDays(1);
        }
        JsonArray subjects = new JsonArray();
        for (String subject : new String[]{"Rechnung", "Leistungen", "Beitrag", "Mitgliedschaft"}) {
            subjects.add(subject);
        }
        JsonObject reply = result(0, "OK");
        reply.add("subjectList", subjects);
        reply.add("businessDays", businessDays);
        return reply;
    }

    /** A letter for getMessages, to one device token or "*" for every device. */
    synchronized int addLetter(String deviceToken, String subject, String text, Map<String, byte[]> files) {
        return addMessage(deviceToken, subject, text, files, false);
    }

    synchronized int addMessage(String deviceToken, String subject, String text, Map<String, byte[]> files, boolean news) {
        Message m = new Message(ids.incrementAndGet(), deviceToken, subject, text, null);
        m.news = news;
        m.attachments.putAll(files);
        messages.add(m);
        return m.id;
    }

    /** Sets the message type getMessages hands out (0 unless set; 45 asks for a re-submission). */
    synchronized void setType(int id, int type) {
        messages.stream().filter(m -> m.id == id).forEach(m -> m.type = type);
    }

    /** Each mobileInvoice request as the stub read it (decrypted values, its rescan value, the test eMail when given). */
    synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** The decrypted PNGs received, keyed "correlationID/itemID/partID". */
    synchronized Map<String, byte[]> documents() {
        Map<String, byte[]> all = new LinkedHashMap<>();
        submissions.forEach(s -> s.photos.forEach((k, v) -> all.put(s.correlationId + "/" + k, v)));
        return all;
    }
}
