/*
 * Server replacement (stubs/server): what the messaging service keeps in memory - its providers
 * (RSA key pair, registration template), registrations with their keys, hashes, master keys,
 * verification codes and tokens, password recoveries, and the messages it delivered.
 */
package stubserver;

import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Model {
    private Model() {
    }

    /** A registration form field: key, label, type (1 text, 2 numeric, 3 date), mandatory. */
    record Field(String key, String displayName, int type, String format, boolean mandatory) {
    }

    static final class Provider {
        final String id;
        final String displayName;
        final boolean twoStep;
        final KeyPair keys;
        final List<Field> fields;
        final int maxRetriesTwoStep = 3;

        Provider(String id, String displayName, boolean twoStep, KeyPair keys, List<Field> fields) {
            this.id = id;
            this.displayName = displayName;
            this.twoStep = twoStep;
            this.keys = keys;
            this.fields = fields;
        }
    }

    /** A code issued for the second step of a registration or a password recovery. */
    static final class Code {
        final String value;
        final long issuedAt = System.currentTimeMillis();
        int retriesLeft;

        Code(String value, int retries) {
            this.value = value;
            this.retriesLeft = retries;
        }
    }

    static final class Registration {
        final Provider provider;
        final String clientId;
        final String correlationId;
        String appId;
        String deviceToken;
        final Map<String, String> data;
        final String dataHash;
        /** The app's key pair of this registration (PKCS#1 sent at register, private key at providerKeys). */
        final RSAPublicKey publicKey;
        final byte[] clientKey;
        String masterKey;
        String salt;
        Code code;
        boolean verified;
        boolean completed;
        String accessToken;
        String refreshToken;
        final List<Letter> letters = new ArrayList<>();

        Registration(Provider provider, String clientId, String correlationId, Map<String, String> data,
                     String dataHash, RSAPublicKey publicKey, byte[] clientKey) {
            this.provider = provider;
            this.clientId = clientId;
            this.correlationId = correlationId;
            this.data = new LinkedHashMap<>(data);
            this.dataHash = dataHash;
            this.publicKey = publicKey;
            this.clientKey = clientKey;
        }
    }

    static final class Recovery {
        final String correlationId;
        final Registration registration;
        Code code;

        Recovery(String correlationId, Registration registration) {
            this.correlationId = correlationId;
            this.registration = registration;
        }
    }

    static final class Attachment {
        final String id;
        final String title;
        final String contentType;
        final byte[] content;
        boolean archived;

        Attachment(String id, String title, String contentType, byte[] content) {
            this.id = id;
            this.title = title;
            this.contentType = contentType;
            this.content = content;
        }
    }

    /** A message delivered to a registration (MQTT) and its state as the client reported it. */
    static final class Letter {
        final String id;
        final String subject;
        final String text;
        final List<Attachment> attachments = new ArrayList<>();
        /** Follow-on states ("<attachmentID> <key>" -> value) as pushed and as the client synced them. */
        final Map<String, String> followOns = new LinkedHashMap<>();
        final long sentAt = System.currentTimeMillis();
        boolean received;
        boolean read;
        boolean archived;
        boolean deleted;

        Letter(String id, String subject, String text) {
            this.id = id;
            this.subject = subject;
            this.text = text;
        }
    }
}
