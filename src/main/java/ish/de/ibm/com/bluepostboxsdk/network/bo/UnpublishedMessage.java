package ish.de.ibm.com.bluepostboxsdk.network.bo;

import lombok.Getter;
import lombok.Setter;

/**
 * An MQTT message kept in the database until it can be published.
 */
@Getter
@Setter
public class UnpublishedMessage {
    private long id;
    private String topic;
    private String message;
    private int qos;
}
