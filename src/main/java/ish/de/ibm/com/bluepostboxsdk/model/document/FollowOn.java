package ish.de.ibm.com.bluepostboxsdk.model.document;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The additional infos whose keys end in the same follow-on number, mapped by their ids.
 */
public class FollowOn implements Serializable {
    private int nr;
    private Map<Integer, AdditionalInfo> additionalInfosMap = new LinkedHashMap<Integer, AdditionalInfo>();

    public FollowOn(int nr) {
        this.nr = nr;
    }

    public Map<Integer, AdditionalInfo> getAdditionalInfosMap() {
        return additionalInfosMap;
    }
}
