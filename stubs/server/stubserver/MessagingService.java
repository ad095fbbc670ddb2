/*
 * Server replacement (stubs/server): the messaging service behind the MQTT request topics. It is an
 * MQTT client of the embedded broker, answers each request from what the client sent (decrypting
 * with its providers' private keys, checking hashes and verification codes, keeping registrations,
 * keys, master keys and tokens) and pushes messages and sync changes to registered clients.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import stubserver.Model.Attachment;
import stubserver.Model.Code;
import stubserver.Model.Field;
import stubserver.Model.Letter;
import stubserver.Model.Provider;
import stubserver.Model.Recovery;
import stubserver.Model.Registration;

/**
 * Requests come in through the Paho callback and are queued on one single-thread executor, so they
 * are handled one at a time in arrival order. Each payload is parsed as JSON and then checked: a
 * wrong apiKey gets code 3, and while upgradeRequired is set every topic except /ping gets 13.
 * Other requests are dispatched by topic while holding this object's lock, the same lock the
 * synchronized push, sync and status methods take, so run-time pushes never interleave with a
 * request. A reply, echoing the request's ids, is published to the topic plus "/response/" plus
 * the app id; /changeAppIdentifier uses the original app id, /ping goes at QoS 1 and everything
 * else at QoS 2. The four /data report topics get no reply, and start must run before anything is
 * published, since client stays null until then.
 */
final class MessagingService implements MqttCallback {
    static final int OK = 0, FAILED = 1, UNKNOWN = 2, BAD_API_KEY = 3, UNDECRYPTABLE = 4, MISMATCH = 5,
            MANDATORY_MISSING = 6, UPGRADE_REQUIRED = 13, BAD_CODE = 14, CODE_EXPIRED = 15, NO_RETRIES = 16,
            WAITING_FOR_CODE = 100;
    static final String LATEST_SDK_VERSION = "2.8";
    private static final String MIN_SDK_VERSION = "2.0";
    private static final long CODE_VALIDITY_MS = TimeUnit.MINUTES.toMillis(10);
    private static final int TOKEN_SECONDS = 3600;
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
            .withZone(ZoneOffset.UTC);
    /** Request topics and their QoS (protocol.md section 1); replies go to topic + "/response/" + app id. */
    private static final Object[][] TOPICS = {{"/ping", 1}, {"/providers", 1}, {"/providerInfo", 1},
            {"/languages", 1}, {"/register", 2}, {"/verifyRegistration", 2}, {"/providerKeys", 2},
            {"/resendVerificationCode", 2}, {"/deregister", 1}, {"/changeAppIdentifier", 2}, {"/changePassword", 2},
            {"/recoverPassword", 2}, {"/verifyPasswordRecovery", 2}, {"/auth", 2}, {"/auth/extension", 2},
            {"/webAuth", 2}, {"/data/attachment", 2}, {"/data/archivedData", 1}, {"/data/archive", 1},
            {"/data/confirm", 1}, {"/data/delete", 1}, {"/data/sync", 1}};

    private final String apiKey;
    private final Map<String, Provider> providers = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Map<String, Recovery> recoveries = new HashMap<>();
    private final Map<String, List<String>> webAuthorizations = new HashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile String lastCode;
    /** Set by the "upgrade required" command: pings say mustUpdate, other requests get 13. */
    volatile boolean upgradeRequired;
    /** Set by the "redeliver on" command: each push carries the registration's previous message again, first. */
    volatile boolean redeliverPrevious;
    /** Set by the "followons on" command: each push carries a follow-on and additional infos per attachment. */
    volatile boolean withFollowOns;
    private MqttClient client;

    MessagingService(String apiKey) throws GeneralSecurityException {
        this.apiKey = apiKey;
        List<Field> fields = List.of(new Field("vsnr", "Versichertennummer", 1, "", true),
                new Field("birthDate", "Geburtsdatum", 3, "dd.MM.yyyy", true),
                new Field("mobile", "Mobilnummer", 2, "", true));
        addProvider(new Provider("local-insurer", "Lokale Krankenkasse", true, StubCrypto.newRsaKeyPair(), fields));
        addProvider(new Provider("local-direct", "Lokale Direktkasse", false, StubCrypto.newRsaKeyPair(), fields));
    }

    private void addProvider(Provider provider) {
        providers.put(provider.id, provider);
    }

    synchronized List<Provider> providerList() {
        return List.copyOf(providers.values());
    }

    Provider defaultProvider() {
        return providers.values().iterator().next();
    }

    void start(String brokerUri) throws MqttException {
        client = new MqttClient(brokerUri, "stub-messaging-service", new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setAutomaticReconnect(true);
        client.setCallback(this);
        client.connect(options);
        for (Object[] topic : TOPICS) {
            client.subscribe((String) topic[0], (Integer) topic[1]);
        }
    }

    void stop() {
        worker.shutdownNow();
        try {
            if (client != null) {
                client.disconnectForcibly(1000);
                client.close();
            }
        } catch (MqttException e) {
            log("stopping the service client: " + e);
        }
    }

    static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    @Override
    public void connectionLost(Throwable cause) {
        log("service connection lost: " + cause);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
        worker.execute(() -> handle(topic, payload));
    }

    private void handle(String topic, String payload) {
        JsonObject request;
        try {
            request = JsonParser.parseString(payload).getAsJsonObject();
        } catch (RuntimeException e) {
            log("unreadable request on " + topic + ": " + e.getMessage());
            return;
        }
        log("request " + topic + " from " + str(request, "appIdentifier", str(request, "originalAppIdentifier", "?")));
        JsonObject reply;
        try {
            if (!apiKey.equals(str(request, "apiKey", null))) {
                reply = reply(request, BAD_API_KEY, "unknown apiKey");
            } else if (upgradeRequired && !topic.equals("/ping")) {
                reply = reply(request, UPGRADE_REQUIRED, "upgrade required");
            } else {
                synchronized (this) {
                    reply = answer(topic, request);
                }
            }
        } catch (GeneralSecurityException e) {
            log("request on " + topic + " cannot be decrypted: " + e);
            reply = reply(request, UNDECRYPTABLE, "cannot decrypt: " + e.getMessage());
        } catch (Exception e) {
            log("request on " + topic + " failed: " + e);
            reply = reply(request, FAILED, "request failed: " + e.getMessage());
        }
        if (reply != null && !topic.equals("/data/archive") && !topic.equals("/data/confirm")
                && !topic.equals("/data/delete") && !topic.equals("/data/sync")) {
            String appId = topic.equals("/changeAppIdentifier") ? str(request, "originalAppIdentifier", "")
                    : str(request, "appIdentifier", "");
            publish(topic + "/response/" + appId, reply, topic.equals("/ping") ? 1 : 2);
        }
    }

    private JsonObject answer(String topic, JsonObject r) throws Exception {
        switch (topic) {
            case "/ping": return ping(r);
            case "/providers": return providers(r);
            case "/providerInfo": return providerInfo(r);
            case "/languages": return languages(r);
            case "/register": return register(r);
            case "/verifyRegistration": return verifyRegistration(r);
            case "/providerKeys": return providerKeys(r);
            case "/resendVerificationCode": return resend(r);
            case "/deregister": return deregister(r);
            case "/changeAppIdentifier": return changeAppIdentifier(r);
            case "/changePassword": return changePassword(r);
            case "/recoverPassword": return recoverPassword(r);
            case "/verifyPasswordRecovery": return verifyPasswordRecovery(r);
            case "/auth": return refreshToken(r);
            case "/auth/extension": return accessToken(r);
            case "/webAuth": return webAuth(r);
            case "/data/attachment": return attachment(r);
            case "/data/archivedData": return restoreArchived(r);
            default: return clientData(topic, r);
        }
    }

    // ---- helpers ----

    static String str(JsonObject o, String key, String fallback) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** A reply with the code, echoing the request's ids so the client can match it. */
    private static JsonObject reply(JsonObject request, int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("returnCode", code);
        reply.addProperty("returnMessage", message);
        for (String key : new String[]{"correlationID", "registrationCorrelationID", "providerID", "clientID",
                "process", "messageID", "attachmentID"}) {
            if (request.has(key)) {
                reply.add(key, request.get(key));
            }
        }
        return reply;
    }

    private static String iso(long millis) {
        return ISO.format(Instant.ofEpochMilli(millis));
    }

    private void publish(String topic, JsonObject body, int qos) {
        String text = body.toString();
        if (text.contains("segmented")) {
            throw new IllegalArgumentException("payloads must not contain the word 'segmented'");
        }
        try {
            client.publish(topic, text.getBytes(StandardCharsets.UTF_8), qos, false);
            log("sent " + topic + " returnCode=" + str(body, "returnCode", "-"));
        } catch (MqttException e) {
            log("publish to " + topic + " failed: " + e);
        }
    }

    private String rsaDecrypt(Provider provider, String b64, java.nio.charset.Charset charset)
            throws GeneralSecurityException {
        return new String(StubCrypto.rsa(Cipher.DECRYPT_MODE, provider.keys.getPrivate(), StubCrypto.unb64(b64)), charset);
    }

    /** registrationData [{key, value RSA-encrypted for the provider}] decrypted, in order. */
    private Map<String, String> registrationData(Provider provider, JsonArray entries) throws GeneralSecurityException {
        Map<String, String> data = new LinkedHashMap<>();
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            data.put(str(entry, "key", ""), rsaDecrypt(provider, str(entry, "value", ""), StandardCharsets.ISO_8859_1));
        }
        return data;
    }

    /** Base64 SHA-512 of the UTF-8 values joined in order, plus the extra bytes. */
    private static String dataHash(Map<String, String> data, byte[] extra) throws GeneralSecurityException {
        StringBuilder joined = new StringBuilder();
        data.values().forEach(joined::append);
        return StubCrypto.b64(StubCrypto.digest("SHA-512", joined.toString().getBytes(StandardCharsets.UTF_8), extra));
    }

    private Code newCode(Provider provider, String what) {
        Code code = new Code(String.format("%06d", StubCrypto.RANDOM.nextInt(1_000_000)), provider.maxRetriesTwoStep);
        lastCode = code.value;
        log("verification code for " + what + ": " + code.value);
        return code;
    }

    /** Checks a code the client sent RSA-encrypted (UTF-8); 0, 14, 15 or 16. */
    private int checkCode(Provider provider, Code code, String encrypted) throws GeneralSecurityException {
        if (code == null) {
            return FAILED;
        }
        if (System.currentTimeMillis() - code.issuedAt > CODE_VALIDITY_MS) {
            return CODE_EXPIRED;
        }
        if (code.retriesLeft <= 0) {
            return NO_RETRIES;
        }
        if (!code.value.equals(rsaDecrypt(provider, encrypted, StandardCharsets.UTF_8).trim())) {
            code.retriesLeft--;
            return BAD_CODE;
        }
        return OK;
    }

    private Registration registration(String providerId, String clientId) {
        for (Registration reg : registrations) {
            if (reg.provider.id.equals(providerId) && reg.clientId.equals(clientId)) {
                return reg;
            }
        }
        return null;
    }

    private JsonObject newTokens(Registration reg) {
        reg.accessToken = UUID.randomUUID().toString().replace("-", "");
        reg.refreshToken = UUID.randomUUID().toString().replace("-", "");
        JsonObject token = new JsonObject();
        token.addProperty("access_token", reg.accessToken);
        token.addProperty("refresh_token", reg.refreshToken);
        token.addProperty("expires_in", TOKEN_SECONDS);
        token.addProperty("token_type", "Bearer");
        return token;
    }

    // ---- operations ----

    private JsonObject ping(JsonObject r) {
        JsonObject reply = reply(r, OK, "OK");
        String version = str(r, "sdkVersion", "0");
        reply.addProperty("mustUpdate", upgradeRequired || compareVersions(version, MIN_SDK_VERSION) < 0);
        reply.addProperty("sdkLatestVersion", LATEST_SDK_VERSION);
        return reply;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0,
                    i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private JsonObject providerJson(Provider p) {
        JsonObject o = new JsonObject();
        o.addProperty("providerID", p.id);
        o.addProperty("displayName", p.displayName);
        o.addProperty("fullName", p.displayName);
        o.addProperty("icon", "");
        o.addProperty("encryptedMasterKey", false);
        o.addProperty("requiresPassword", false);
        o.addProperty("requiresTwoStep", p.twoStep);
        JsonArray countries = new JsonArray();
        countries.add("DE");
        o.add("supportedCountries", countries);
        JsonArray languages = new JsonArray();
        languages.add("de");
        o.add("supportedLanguages", languages);
        o.addProperty("type", 1);
        return o;
    }

    private JsonObject providers(JsonObject r) throws GeneralSecurityException {
        JsonArray list = new JsonArray();
        providers.values().forEach(p -> list.add(providerJson(p)));
        JsonObject reply = reply(r, OK, "OK");
        reply.addProperty("defaultProviderID", defaultProvider().id);
        reply.addProperty("checksum", HexFormat.of().formatHex(
                StubCrypto.digest("SHA-256", list.toString().getBytes(StandardCharsets.UTF_8))));
        reply.add("providers", list);
        return reply;
    }

    private JsonObject providerInfo(JsonObject r) throws GeneralSecurityException {
        Provider p = providers.get(str(r, "providerID", ""));
        if (p == null) {
            return reply(r, UNKNOWN, "unknown provider");
        }
        JsonObject info = providerJson(p);
        JsonArray fields = new JsonArray();
        for (int i = 0; i < p.fields.size(); i++) {
            Field f = p.fields.get(i);
            JsonObject field = new JsonObject();
            field.addProperty("displayName", f.displayName());
            field.addProperty("format", f.format());
            field.addProperty("index", i);
            field.addProperty("key", f.key());
            field.addProperty("mandatory", f.mandatory());
            field.addProperty("type", f.type());
            fields.add(field);
        }
        JsonObject template = new JsonObject();
        template.addProperty("tosURL", "");
        template.addProperty("description", "Registrierung bei " + p.displayName);
        template.addProperty("longDescription", "Bitte geben Sie Ihre Daten ein.");
        template.addProperty("twoStepMessage", p.twoStep ? "Sie erhalten einen Bestaetigungscode." : "");
        template.add("registrationFields", fields);
        info.addProperty("checksum", HexFormat.of().formatHex(
                StubCrypto.digest("SHA-256", fields.toString().getBytes(StandardCharsets.UTF_8))));
        info.addProperty("defaultExpirationPeriod", 365);
        info.addProperty("maxRetriesTwoStep", p.maxRetriesTwoStep);
        info.addProperty("publicKey", StubCrypto.b64(p.keys.getPublic().getEncoded()));
        info.addProperty("publicKeyURL", "");
        info.add("registrationTemplate", template);
        JsonObject reply = reply(r, OK, "OK");
        reply.addProperty("templateLanguage", str(r, "templateLanguage", "de"));
        reply.add("provider", info);
        return reply;
    }

    private JsonObject languages(JsonObject r) throws GeneralSecurityException {
        JsonArray list = new JsonArray();
        for (String[] language : new String[][]{{"de", "Deutsch"}, {"en", "English"}}) {
            JsonObject o = new JsonObject();
            o.addProperty("languageISO", language[0]);
            o.addProperty("languageName", language[1]);
            o.addProperty("localizationFileChecksum", HexFormat.of().formatHex(
                    StubCrypto.digest("SHA-256", language[1].getBytes(StandardCharsets.UTF_8))));
            list.add(o);
        }
        JsonObject reply = reply(r, OK, "OK");
        reply.add("languages", list);
        return reply;
    }

    private JsonObject register(JsonObject r) throws GeneralSecurityException {
        Provider p = providers.get(str(r, "providerID", ""));
        if (p == null) {
            return reply(r, UNKNOWN, "unknown provider");
        }
        byte[] publicKeyPkcs1 = StubCrypto.unb64(str(r, "publicKey", ""));
        RSAPublicKey appKey = StubCrypto.publicKeyFromPkcs1(publicKeyPkcs1);
        Map<String, String> data = registrationData(p, array(r, "registrationData"));
        String hash = dataHash(data, new byte[0]);
        if (!hash.equals(str(r, "registrationDataHash", ""))
                || !dataHash(data, publicKeyPkcs1).equals(str(r, "registrationDataHashForProvider", ""))) {
            return reply(r, MISMATCH, "registration data does not match its hashes");
        }
        for (Field f : p.fields) {
            if (f.mandatory() && (data.get(f.key()) == null || data.get(f.key()).isBlank())) {
                return reply(r, MANDATORY_MISSING, "missing " + f.displayName());
            }
        }
        byte[] clientKey = StubCrypto.random(32);
        Registration reg = new Registration(p, UUID.randomUUID().toString().replace("-", ""),
                str(r, "registrationCorrelationID", ""), data, hash, appKey, clientKey);
        reg.appId = str(r, "appIdentifier", "");
        reg.deviceToken = str(r, "deviceToken", "");
        reg.masterKey = str(r, "masterKey", null);
        reg.salt = str(r, "salt", null);
        registrations.add(reg);
        log("registration " + reg.correlationId + " clientID " + reg.clientId + " data " + data);
        JsonObject reply;
        if (p.twoStep) {
            reg.code = newCode(p, "registration " + reg.correlationId);
            reply = reply(r, WAITING_FOR_CODE, "verification code sent");
        } else {
            reg.verified = true;
            reply = reply(r, OK, "OK");
            reply.add("accessToken", newTokens(reg));
        }
        reply.addProperty("clientID", reg.clientId);
        reply.addProperty("clientKey", StubCrypto.b64(StubCrypto.rsa(Cipher.ENCRYPT_MODE, appKey, clientKey)));
        return reply;
    }

    private Registration byCorrelation(JsonObject r) {
        String correlationId = str(r, "registrationCorrelationID", str(r, "correlationID", ""));
        for (Registration reg : registrations) {
            if (reg.correlationId.equals(correlationId)) {
                return reg;
            }
        }
        return null;
    }

    private JsonObject verifyRegistration(JsonObject r) throws GeneralSecurityException {
        Registration reg = byCorrelation(r);
        if (reg == null) {
            return reply(r, UNKNOWN, "unknown registration");
        }
        int code = checkCode(reg.provider, reg.code, str(r, "verificationCode", ""));
        JsonObject reply = reply(r, code, code == OK ? "OK" : "verification failed");
        reply.addProperty("clientID", reg.clientId);
        if (code == OK) {
            reg.code = null;
            reg.verified = true;
            reply.add("accessToken", newTokens(reg));
        }
        return reply;
    }

    private JsonObject providerKeys(JsonObject r) throws GeneralSecurityException {
        Registration reg = byCorrelation(r);
        if (reg == null || !reg.verified) {
            return reply(r, UNKNOWN, "unknown or unverified registration");
        }
        RSAPublicKey publicKey = StubCrypto.publicKeyFromPkcs1(StubCrypto.unb64(str(r, "publicKey", "")));
        RSAPrivateCrtKey privateKey = StubCrypto.privateKeyFromPkcs1(
                StubCrypto.aes(Cipher.DECRYPT_MODE, reg.clientKey, StubCrypto.unb64(str(r, "privateKey", ""))));
        if (!publicKey.equals(reg.publicKey) || !privateKey.getModulus().equals(publicKey.getModulus())) {
            return reply(r, MISMATCH, "keys do not belong to this registration");
        }
        reg.completed = true;
        log("registration " + reg.correlationId + " completed (clientID " + reg.clientId + ", app " + reg.appId + ")");
        return reply(r, OK, "OK");
    }

    private JsonObject resend(JsonObject r) {
        if ("2".equals(str(r, "process", ""))) {
            Recovery recovery = recoveries.get(str(r, "correlationID", ""));
            if (recovery == null) {
                return reply(r, UNKNOWN, "unknown recovery");
            }
            recovery.code = newCode(recovery.registration.provider, "password recovery " + recovery.correlationId);
            return reply(r, OK, "OK");
        }
        Registration reg = byCorrelation(r);
        if (reg == null || reg.verified) {
            return reply(r, UNKNOWN, "no registration waits for a code");
        }
        reg.code = newCode(reg.provider, "registration " + reg.correlationId);
        return reply(r, OK, "OK");
    }

    private JsonObject deregister(JsonObject r) {
        String providerId = str(r, "providerID", "");
        String id = str(r, "clientID", "");
        boolean removed = registrations.removeIf(reg -> reg.provider.id.equals(providerId)
                && (reg.clientId.equals(id) || id.equals(reg.appId)));
        return removed ? reply(r, OK, "OK") : reply(r, UNKNOWN, "unknown registration");
    }

    private JsonObject changeAppIdentifier(JsonObject r) {
        Registration reg = registration(str(r, "providerID", ""), str(r, "clientID", ""));
        String original = str(r, "originalAppIdentifier", "");
        if (reg == null || !original.equals(reg.appId) || !reg.dataHash.equals(str(r, "registrationDataHash", ""))) {
            return reply(r, UNKNOWN, "unknown registration");
        }
        String next = str(r, "newAppIdentifier", "");
        registrations.stream().filter(x -> original.equals(x.appId)).forEach(x -> x.appId = next);
        JsonObject reply = reply(r, OK, "OK");
        reply.addProperty("accessToken", newTokens(reg).get("access_token").getAsString());
        log("app id " + original + " is now " + next);
        return reply;
    }

    private JsonObject changePassword(JsonObject r) {
        String appId = str(r, "appIdentifier", "");
        int changed = 0;
        for (Registration reg : registrations) {
            if (appId.equals(reg.appId)) {
                reg.masterKey = str(r, "masterKey", reg.masterKey);
                reg.salt = str(r, "salt", reg.salt);
                changed++;
            }
        }
        return changed > 0 ? reply(r, OK, "OK") : reply(r, UNKNOWN, "no registration of this app");
    }

    private JsonObject recoverPassword(JsonObject r) throws GeneralSecurityException {
        Registration reg = registration(str(r, "providerID", ""), str(r, "clientID", ""));
        if (reg == null) {
            return reply(r, UNKNOWN, "unknown registration");
        }
        String hash = dataHash(registrationData(reg.provider, array(r, "registrationData")), new byte[0]);
        if (!hash.equals(reg.dataHash) || !hash.equals(str(r, "registrationDataHash", ""))) {
            return reply(r, MISMATCH, "registration data does not match");
        }
        Recovery recovery = new Recovery(str(r, "correlationID", ""), reg);
        if (reg.provider.twoStep) {
            recovery.code = newCode(reg.provider, "password recovery " + recovery.correlationId);
            recoveries.put(recovery.correlationId, recovery);
            return reply(r, WAITING_FOR_CODE, "verification code sent");
        }
        JsonObject reply = reply(r, OK, "OK");
        reply.addProperty("masterKey", reg.masterKey);
        return reply;
    }

    private JsonObject verifyPasswordRecovery(JsonObject r) throws GeneralSecurityException {
        Recovery recovery = recoveries.get(str(r, "correlationID", ""));
        if (recovery == null) {
            return reply(r, UNKNOWN, "unknown recovery");
        }
        int code = checkCode(recovery.registration.provider, recovery.code, str(r, "verificationCode", ""));
        JsonObject reply = reply(r, code, code == OK ? "OK" : "verification failed");
        if (code == OK) {
            recoveries.remove(recovery.correlationId);
            reply.addProperty("masterKey", recovery.registration.masterKey);
        }
        return reply;
    }

    private JsonObject refreshToken(JsonObject r) {
        String refresh = str(r, "refreshToken", "");
        for (Registration reg : registrations) {
            if (refresh.equals(reg.refreshToken)) {
                JsonObject reply = reply(r, OK, "OK");
                reply.add("accessToken", newTokens(reg));
                return reply;
            }
        }
        return reply(r, UNKNOWN, "unknown refresh token");
    }

    private JsonObject accessToken(JsonObject r) {
        Registration reg = registration(str(r, "providerID", ""), str(r, "clientID", ""));
        if (reg == null || !reg.verified || !reg.dataHash.equals(str(r, "registrationDataHash", ""))) {
            return reply(r, UNKNOWN, "unknown registration");
        }
        JsonObject reply = reply(r, OK, "OK");
        reply.add("accessToken", newTokens(reg));
        reply.addProperty("accessTokenExpiryDate", iso(System.currentTimeMillis() + TOKEN_SECONDS * 1000L));
        return reply;
    }

    private JsonObject webAuth(JsonObject r) throws GeneralSecurityException {
        String key = str(r, "webAuthorizationKey", "");
        List<String> clients = new ArrayList<>();
        for (JsonElement e : array(r, "registrationData")) {
            JsonObject entry = e.getAsJsonObject();
            Registration reg = registration(str(entry, "providerID", ""), str(entry, "clientID", ""));
            if (reg == null || !reg.completed
                    || !dataHash(registrationData(reg.provider, array(entry, "registrationData")), new byte[0]).equals(reg.dataHash)) {
                return reply(r, UNKNOWN, "unknown registration " + str(entry, "clientID", ""));
            }
            clients.add(reg.clientId);
        }
        if (key.isEmpty() || clients.isEmpty()) {
            return reply(r, FAILED, "nothing to authorize");
        }
        if (webAuthorizations.containsKey(key)) {
            return reply(r, FAILED, "web authorization key already used");
        }
        webAuthorizations.put(key, clients);
        log("web authorization " + key + " for " + clients);
        return reply(r, OK, "OK");
    }

    /** The letter the app's registration with this provider holds under the message id. */
    private Object[] letter(JsonObject r) {
        String appId = str(r, "appIdentifier", ""), providerId = str(r, "providerID", ""), id = str(r, "messageID", "");
        for (Registration reg : registrations) {
            if (reg.provider.id.equals(providerId) && (appId.equals(reg.appId) || reg.clientId.equals(str(r, "clientID", "")))) {
                for (Letter letter : reg.letters) {
                    if (letter.id.equals(id) && !letter.deleted) {
                        return new Object[]{reg, letter};
                    }
                }
            }
        }
        return null;
    }

    private JsonObject attachment(JsonObject r) throws GeneralSecurityException {
        Object[] found = letter(r);
        Attachment a = found == null ? null : ((Letter) found[1]).attachments.stream()
                .filter(x -> x.id.equals(str(r, "attachmentID", ""))).findFirst().orElse(null);
        if (a == null) {
            return reply(r, UNKNOWN, "unknown attachment");
        }
        Registration reg = (Registration) found[0];
        byte[] sessionKey = StubCrypto.random(32);
        JsonObject reply = reply(r, OK, "OK");
        reply.addProperty("clientID", reg.clientId);
        reply.addProperty("sessionKey", StubCrypto.b64(StubCrypto.rsa(Cipher.ENCRYPT_MODE, reg.publicKey, sessionKey)));
        reply.addProperty("tile", StubCrypto.aesToB64(sessionKey, a.title));
        reply.addProperty("content", StubCrypto.b64(StubCrypto.aes(Cipher.ENCRYPT_MODE, sessionKey, a.content)));
        reply.addProperty("contentType", StubCrypto.aesToB64(sessionKey, a.contentType));
        reply.addProperty("zip", false);
        reply.addProperty("archived", a.archived);
        return reply;
    }

    private JsonObject restoreArchived(JsonObject r) throws GeneralSecurityException {
        Object[] found = letter(r);
        if (found == null) {
            return reply(r, UNKNOWN, "unknown message");
        }
        Registration reg = (Registration) found[0];
        Letter letter = (Letter) found[1];
        byte[] sessionKey = StubCrypto.random(32);
        JsonObject message = new JsonObject();
        message.addProperty("messageID", letter.id);
        JsonArray attachments = new JsonArray();
        for (Attachment a : letter.attachments) {
            JsonObject o = new JsonObject();
            o.addProperty("attachmentID", a.id);
            o.addProperty("content", StubCrypto.b64(StubCrypto.aes(Cipher.ENCRYPT_MODE, sessionKey, a.content)));
            o.addProperty("contentType", StubCrypto.aesToB64(sessionKey, a.contentType));
            o.addProperty("zip", false);
            attachments.add(o);
            a.archived = false;
        }
        message.add("attachments", attachments);
        letter.archived = false;
        JsonObject reply = reply(r, OK, "OK");
        reply.addProperty("clientID", reg.clientId);
        reply.addProperty("sessionKey", StubCrypto.b64(StubCrypto.rsa(Cipher.ENCRYPT_MODE, reg.publicKey, sessionKey)));
        reply.addProperty("sentDate", iso(letter.sentAt));
        reply.add("message", message);
        return reply;
    }

    /** /data/archive, /data/confirm, /data/delete and /data/sync: state the client reports, no reply. */
    private JsonObject clientData(String topic, JsonObject r) {
        String listKey = Map.of("/data/archive", "archiveList", "/data/confirm", "confirmations",
                "/data/delete", "deleteList", "/data/sync", "additionalInfos").get(topic);
        for (JsonElement e : array(r, listKey)) {
            JsonObject entry = e.getAsJsonObject();
            if (topic.equals("/data/sync")) {
                String value = new String(StubCrypto.unb64(str(entry, "value", "")), StandardCharsets.UTF_8);
                log("additional info " + str(entry, "key", "") + " = " + value);
                registrations.stream().filter(reg -> reg.clientId.equals(str(entry, "clientID", "")))
                        .flatMap(reg -> reg.letters.stream()).filter(l -> l.id.equals(str(entry, "contextRootID", "")))
                        .forEach(l -> l.followOns.put(str(entry, "contextID", "") + " " + str(entry, "key", ""), value));
                continue;
            }
            Object[] found = letter(entry);
            if (found == null) {
                JsonObject withApp = entry.deepCopy();
                withApp.addProperty("appIdentifier", str(r, "appIdentifier", ""));
                found = letter(withApp);
            }
            if (found == null) {
                log(topic + ": unknown message " + str(entry, "messageID", ""));
                continue;
            }
            Letter letter = (Letter) found[1];
            String attachmentId = str(entry, "attachmentID", null);
            switch (topic) {
                case "/data/archive":
                    if (attachmentId == null) {
                        letter.archived = true;
                    }
                    letter.attachments.stream().filter(a -> attachmentId == null || a.id.equals(attachmentId))
                            .forEach(a -> a.archived = true);
                    break;
                case "/data/confirm":
                    letter.received |= bool(entry, "received");
                    letter.read |= bool(entry, "read");
                    break;
                default:
                    letter.deleted = attachmentId == null || letter.attachments.removeIf(a -> a.id.equals(attachmentId))
                            && letter.attachments.isEmpty();
            }
            log(topic + " " + letter.id + ": received=" + letter.received + " read=" + letter.read
                    + " archived=" + letter.archived + " deleted=" + letter.deleted);
        }
        return null;
    }

    // ---- pushes and codes, called at run time ----

    /** The registrations a push goes to: completed ones of this app id or client id, or all for "*". */
    private List<Registration> targets(String target) {
        List<Registration> list = new ArrayList<>();
        for (Registration reg : registrations) {
            if (reg.completed && ("*".equals(target) || reg.clientId.equals(target) || reg.appId.equals(target))) {
                list.add(reg);
            }
        }
        return list;
    }

    /**
     * Pushes a message (with attachments: name -> bytes, content type from the name) to the target's
     * registrations on /data/<appId>, encrypted for each registration. Returns the message ids sent.
     */
    synchronized List<String> pushMessage(String target, String subject, String text, Map<String, byte[]> files)
            throws GeneralSecurityException {
        List<String> ids = new ArrayList<>();
        for (Registration reg : targets(target)) {
            Letter letter = new Letter(UUID.randomUUID().toString().replace("-", ""), subject, text);
            int n = 0;
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                letter.attachments.add(new Attachment(letter.id + "-" + (++n), file.getKey(),
                        contentType(file.getKey()), file.getValue()));
            }
            byte[] sessionKey = StubCrypto.random(32);
            JsonObject push = new JsonObject();
            push.addProperty("providerID", reg.provider.id);
            push.addProperty("clientID", reg.clientId);
            push.addProperty("sentDate", iso(letter.sentAt));
            push.addProperty("sessionKey", StubCrypto.b64(StubCrypto.rsa(Cipher.ENCRYPT_MODE, reg.publicKey, sessionKey)));
            JsonArray messages = new JsonArray();
            if (redeliverPrevious && !reg.letters.isEmpty()) {
                messages.add(messageJson(reg.letters.get(reg.letters.size() - 1), sessionKey));
            }
            messages.add(messageJson(letter, sessionKey));
            push.add("messages", messages);
            push.add("additionalInfos", withFollowOns ? followOns(reg, letter, sessionKey) : new JsonArray());
            push.add("nodes", new JsonArray());
            publish("/data/" + reg.appId, push, 2);
            reg.letters.add(letter);
            ids.add(letter.id);
        }
        return ids;
    }

    /** A letter as the messages[] entry of a data push, its secret fields encrypted with the session key. */
    private static JsonObject messageJson(Letter letter, byte[] sessionKey) throws GeneralSecurityException {
        JsonObject message = new JsonObject();
        message.addProperty("messageID", letter.id);
        message.addProperty("subject", letter.subject);
        message.addProperty("shortDescription", letter.text.length() > 60 ? letter.text.substring(0, 60) : letter.text);
        message.addProperty("longDescription", StubCrypto.aesToB64(sessionKey, letter.text));
        message.addProperty("messageType", 1);
        message.addProperty("icon", "");
        message.addProperty("iconType", 0);
        message.addProperty("importance", 0);
        message.addProperty("expiryDate", iso(letter.sentAt + TimeUnit.DAYS.toMillis(365)));
        message.addProperty("read", false);
        message.addProperty("archived", false);
        JsonArray attachments = new JsonArray();
        for (Attachment a : letter.attachments) {
            JsonObject o = new JsonObject();
            o.addProperty("attachmentID", a.id);
            o.addProperty("attachmentType", 0);
            o.addProperty("title", StubCrypto.aesToB64(sessionKey, a.title));
            o.addProperty("content", StubCrypto.b64(StubCrypto.aes(Cipher.ENCRYPT_MODE, sessionKey, a.content)));
            o.addProperty("contentType", StubCrypto.aesToB64(sessionKey, a.contentType));
            o.addProperty("zip", false);
            o.addProperty("read", false);
            o.addProperty("archived", false);
            attachments.add(o);
        }
        message.add("attachments", attachments);
        return message;
    }

    /**
     * The additional infos of a push: the message's note (context type 1) and, per attachment (context
     * type 2 under the message), follow-on 1 (its open BP_FOLLOW_ON_COMPLETED_1 flag, only Base64 as
     * FollowOnUtils reads it, and its task) and a captioned amount outside the follow-ons (index 1).
     */
    private static JsonArray followOns(Registration reg, Letter letter, byte[] sessionKey) throws GeneralSecurityException {
        JsonArray infos = new JsonArray();
        infos.add(info(reg, "NOTE", StubCrypto.aesToB64(sessionKey, "Bitte beachten"), 1, letter.id, null, 0, "Hinweis"));
        for (Attachment a : letter.attachments) {
            infos.add(info(reg, "BP_FOLLOW_ON_COMPLETED_1", StubCrypto.b64("false".getBytes(StandardCharsets.UTF_8)),
                    2, a.id, letter.id, 0, "Erledigt"));
            infos.add(info(reg, "BP_FOLLOW_ON_TASK_1", StubCrypto.aesToB64(sessionKey, "Rechnung bezahlen"),
                    2, a.id, letter.id, 0, "Aufgabe"));
            infos.add(info(reg, "AMOUNT", StubCrypto.aesToB64(sessionKey, "42,00 EUR"), 2, a.id, letter.id, 1, "Betrag"));
            letter.followOns.put(a.id + " BP_FOLLOW_ON_COMPLETED_1", "false");
        }
        return infos;
    }

    private static JsonObject info(Registration reg, String key, String value, int contextType, String contextId,
                                   String rootId, int index, String caption) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("value", value);
        o.addProperty("providerID", reg.provider.id);
        o.addProperty("clientID", reg.clientId);
        o.addProperty("contextType", contextType);
        o.addProperty("contextID", contextId);
        if (rootId != null) {
            o.addProperty("contextRootType", 1);
            o.addProperty("contextRootID", rootId);
        }
        o.addProperty("index", index);
        o.addProperty("formatType", 0);
        o.addProperty("importance", 0);
        JsonObject c = new JsonObject();
        c.addProperty("language", "de");
        c.addProperty("caption", caption);
        JsonArray captions = new JsonArray();
        captions.add(c);
        o.add("captions", captions);
        return o;
    }

    static String contentType(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".pdf") ? "application/pdf" : lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "text/plain";
    }

    /** Pushes a change of a delivered message (read, archived or deleted) on /data/sync/<appId>. */
    synchronized boolean pushSync(String messageId, boolean read, boolean archived, boolean deleted) {
        for (Registration reg : registrations) {
            for (Letter letter : reg.letters) {
                if (letter.id.equals(messageId)) {
                    letter.read |= read;
                    letter.archived |= archived;
                    letter.deleted |= deleted;
                    JsonObject entry = new JsonObject();
                    entry.addProperty("providerID", reg.provider.id);
                    entry.addProperty("clientID", reg.clientId);
                    entry.addProperty("messageID", letter.id);
                    entry.addProperty("deleted", deleted);
                    entry.addProperty("archived", archived);
                    entry.addProperty("archivedDate", iso(System.currentTimeMillis()));
                    entry.addProperty("read", read);
                    entry.addProperty("readDate", iso(System.currentTimeMillis()));
                    JsonArray list = new JsonArray();
                    list.add(entry);
                    JsonObject sync = new JsonObject();
                    sync.add("syncList", list);
                    sync.add("additionalInfos", new JsonArray());
                    sync.add("deregisterList", new JsonArray());
                    publish("/data/sync/" + reg.appId, sync, 1);
                    return true;
                }
            }
        }
        return false;
    }

    /** The code last issued (registration or recovery), or null. */
    String lastVerificationCode() {
        return lastCode;
    }

    /** The pending code of the registration or recovery with this correlation id, or null. */
    /** Whether this is the access token last issued to one of the registrations. */
    synchronized boolean issuedAccessToken(String token) {
        return registrations.stream().anyMatch(reg -> token.equals(reg.accessToken));
    }

    synchronized String verificationCode(String correlationId) {
        Recovery recovery = recoveries.get(correlationId);
        if (recovery != null && recovery.code != null) {
            return recovery.code.value;
        }
        return registrations.stream().filter(x -> x.correlationId.equals(correlationId) && x.code != null)
                .map(x -> x.code.value).findFirst().orElse(null);
    }

    /** A summary of the registrations (for the "status" command). */
    synchronized String status() {
        StringBuilder out = new StringBuilder();
        for (Registration reg : registrations) {
            out.append(String.format("%s provider=%s clientID=%s app=%s verified=%s completed=%s code=%s letters=%d%n",
                    reg.correlationId, reg.provider.id, reg.clientId, reg.appId, reg.verified, reg.completed,
                    reg.code == null ? "-" : reg.code.value, reg.letters.size()));
            for (Letter letter : reg.letters) {
                out.append(String.format("  letter %s received=%s read=%s archived=%s deleted=%s%n", letter.id,
                        letter.received, letter.read, letter.archived, letter.deleted));
                letter.followOns.forEach((k, v) -> out.append(String.format("    follow-on %s=%s%n", k, v)));
            }
        }
        return out.toString();
    }
}
