package com.ibm.de.ish.photo.sdk.network.bo;

import com.google.gson.annotations.SerializedName;
import com.ibm.de.ish.photo.sdk.model.Barcode;
import com.ibm.de.ish.photo.sdk.model.KeyValue;
import com.ibm.de.ish.photo.sdk.model.Note;
import com.ibm.de.ish.photo.sdk.model.Photo;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;
import com.ibm.de.ish.photo.sdk.utils.SupportingDocumentReferenceType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Supporting document within a folder. serverId holds JSON "ID" and items holds JSON "item".
 * barcode, note, photos, the message flags and referenceId have no JSON key annotation.
 */
public class BoSupportingDocument implements Serializable {

    private int                    id;
    private int                    folderId;
    @SerializedName("ID")
    private String                 serverId;
    @SerializedName("name")
    private String                 name;
    @SerializedName("sequenceNo")
    private int                    sequenceNo;
    /**
     * pages and items stay null when the JSON lacks "page" or "item".
     */
    @SerializedName("page")
    private ArrayList<BoPage>      pages;
    @SerializedName("item")
    private ArrayList<BoSupportingItem> items;

    private Barcode                barcode;
    /**
     * Public field with no accessors.
     */
    public boolean                 isOrphan;
    private Note                   note;
    /**
     * Starts as an empty list and has no setter, so callers add photos through getPhotos.
     */
    private List<Photo>            photos = new ArrayList<Photo>();
    private boolean                hasMessages;
    private boolean                hasUnreadMessages;

    private String                 referenceId;
    private List<BoMetaInfo>       metainfosList;
    private List<KeyValue>         keyValueList;

    /**
     * Classifies a reference by the run of '#' before '_'. "#_x" gives NotRestructuredBarcode,
     * "##_x" NotRestructuredPhotoGroup, "###_x" NonRestructuredKeyValue and "####_x"
     * RestructuredKeyValue. Any other non-empty string, such as "x", "#x" or "#####_x", gives
     * RestructuredItem. No prefix matches another, so the order of the tests does not matter.
     */
    public static SupportingDocumentReferenceType getReferenceType(String reference) {
        // References for which StrUtils.isNullOrEmpty is true give Unknown before any prefix test.
        if (StrUtils.isNullOrEmpty(reference)) {
            return SupportingDocumentReferenceType.Unknown;
        } else if (reference.startsWith("#_"))
            return SupportingDocumentReferenceType.NotRestructuredBarcode;
        else if (reference.startsWith("##_"))
            return SupportingDocumentReferenceType.NotRestructuredPhotoGroup;
        else if (reference.startsWith("###_"))
            return SupportingDocumentReferenceType.NonRestructuredKeyValue;
        else if (reference.startsWith("####_"))
            return SupportingDocumentReferenceType.RestructuredKeyValue;
        else if (!StrUtils.isNullOrEmpty(reference))
            return SupportingDocumentReferenceType.RestructuredItem;

        return SupportingDocumentReferenceType.Unknown;
    }

    /**
     * @return the barcode
     */
    public Barcode getBarcode() {
        return barcode;
    }

    /**
     * @return the folderID
     */
    public int getFolderID() {
        return folderId;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the items
     */
    public ArrayList<BoSupportingItem> getItems() {
        return items;
    }

    /**
     * @return the keyValueList
     */
    public List<KeyValue> getKeyValueList() {
        return keyValueList;
    }
    
    /**
     * @return the metainfosList
     */
    public List<BoMetaInfo> getMetainfosList() {
        return metainfosList;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the note
     */
    public Note getNote() {
        return note;
    }

    /**
     * @return the pages
     */
    public ArrayList<BoPage> getPages() {
        return pages;
    }

    /**
     * @return the photos
     */
    public List<Photo> getPhotos() {
        return photos;
    }

    /**
     * @return the referenceID
     */
    public String getReferenceID() {
        return referenceId;
    }

    /**
     * @return the sequenceNo
     */
    public int getSequenceNo() {
        return sequenceNo;
    }

    /**
     * @return the serverID
     */
    public String getServerID() {
        return serverId;
    }

    /**
     * False for both a null and an empty keyValueList.
     */
    public boolean hasKeyValues() {
        return keyValueList != null && !keyValueList.isEmpty();
    }

    /**
     * @return the hasMessages
     */
    public boolean hasMessages() {
        return hasMessages;
    }

    /**
     * @return the hasUnreadMessages
     */
    public boolean hasUnreadMessages() {
        return hasUnreadMessages;
    }

    /**
     * @param barcode the barcode to set
     */
    public void setBarcode(Barcode barcode) {
        this.barcode = barcode;
    }

    /**
     * @param folderId the folderID to set
     */
    public void setFolderID(int folderId) {
        this.folderId = folderId;
    }

    /**
     * @param hasMessages the hasMessages to set
     */
    public void setHasMessages(boolean hasMessages) {
        this.hasMessages = hasMessages;
    }

    /**
     * @param hasUnreadMessages the hasUnreadMessages to set
     */
    public void setHasUnreadMessages(boolean hasUnreadMessages) {
        this.hasUnreadMessages = hasUnreadMessages;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @param items the items to set
     */
    public void setItems(ArrayList<BoSupportingItem> items) {
        this.items = items;
    }

    /**
     * @param keyValueList the keyValueList to set
     */
    public void setKeyValueList(List<KeyValue> keyValueList) {
        this.keyValueList = keyValueList;
    }

    /**
     * @param metainfosList the metainfosList to set
     */
    public void setMetainfosList(List<BoMetaInfo> metainfosList) {
        this.metainfosList = metainfosList;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param note the note to set
     */
    public void setNote(Note note) {
        this.note = note;
    }

    /**
     * @param pages the pages to set
     */
    public void setPages(ArrayList<BoPage> pages) {
        this.pages = pages;
    }

    /**
     * @param referenceId the referenceID to set
     */
    public void setReferenceID(String referenceId) {
        this.referenceId = referenceId;
    }

    /**
     * @param sequenceNo the sequenceNo to set
     */
    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    /**
     * @param serverId the serverID to set
     */
    public void setServerID(String serverId) {
        this.serverId = serverId;
    }
}
