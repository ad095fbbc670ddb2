/*
 * Pairs an id with a list of attachments, both set and read through plain accessors with no checks
 * or copies.
 */
package ish.de.ibm.com.bluepostboxsdk.model.document;

import java.util.ArrayList;

public class MessageToArchive {

    private ArrayList<Attachment> attachments;
    private int id;

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public int getId() {
        return id;
    }

    public void setAttachments(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }

    public void setId(int id) {
        this.id = id;
    }

}
