package ish.de.ibm.com.bluepostboxsdk.network.bo;

import lombok.Getter;
import lombok.Setter;

/**
 * A received MQTT message kept in the database until it is processed.
 */
@Getter
@Setter
public class UnprocessedMessage {
    private long id;
    private String topic;
    private String message;
}
