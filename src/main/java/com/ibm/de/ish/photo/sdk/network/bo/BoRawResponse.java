/*
 * Parses a response with org.json, since the itemID array may mix bare item-ID strings with
 * objects. parseJson reads the return code and message, and only when the code is 0 reads
 * correlationID and hands the itemID array to parseItems, which sorts each entry into itemIds,
 * itemsWithParts or firstItemId.
 */
package com.ibm.de.ish.photo.sdk.network.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoRawResponse extends BoBaseResponse {

    private List<String>         itemIds;
    private List<BoItemParts>    itemsWithParts;
    private String               correlationId;
    private String               firstItemId;

    /**
     * Both lists start empty, so their getters return empty lists rather than null when the code
     * is nonzero or parsing stops early.
     */
    public BoRawResponse() {
        this.itemIds = new ArrayList<String>();
        this.itemsWithParts = new ArrayList<BoItemParts>();
    }

    private void parseItems(JSONArray items) throws JSONException {
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                Object obj = items.get(i);
                // Example: ["A", {"itemID":"B","partID":["p1"]}] gives itemIds [A] and one
                // BoItemParts for B with parts [p1].
                if (obj instanceof String) {
                    this.itemIds.add((String) obj);
                } else {
                    JSONObject curItem = (JSONObject) obj;
                    if (!curItem.isNull("itemID") && !curItem.isNull("partID")) {
                        BoItemParts bItem = new BoItemParts();
                        bItem.setItemId((String) curItem.get("itemID"));
                        JSONArray subitems = (JSONArray) curItem.get("partID");
                        for (int j = 0; j < subitems.length(); j++) {
                            bItem.getPartIds().add((String) subitems.get(j));
                        }

                        this.itemsWithParts.add(bItem);
                    } else if (!curItem.isNull("itemID")) {
                        // An object with itemID but no partID sets firstItemId; a later such
                        // object overwrites an earlier one.
                        this.firstItemId = (String) curItem.get("itemID");
                    }
                }
            }
        }
    }

    /**
     * @return the correlationId
     */
    public String getCorrelationId() {
        return correlationId;
    }

    public void parseJson(String jsonData) {
        try {
            JSONObject object = new JSONObject(jsonData);
            this.returnCode = object.getInt("returnCode");
            this.returnMessage = object.getString("returnMessage");

            if (this.returnCode == 0) {
                this.correlationId = object.getString("correlationID");

                JSONArray items = (JSONArray) object.get("itemID");
                this.parseItems(items);
            }
        } catch (JSONException e) {
            // A JSON error, such as a missing key, is only printed; fields set before it keep
            // their values.
            e.printStackTrace();
        }

    }

    /**
     * @return the itemIds
     */
    public List<String> getItemIds() {
        return itemIds;
    }

    /**
     * @return the itemsWithParts
     */
    public List<BoItemParts> getItemsWithParts() {
        return itemsWithParts;
    }

    public String getFirstItemId() {
        return firstItemId;
    }
}
