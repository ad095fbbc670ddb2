/*
 * Holds the filters for a messages query as plain fields with getters and setters, on top of what
 * BaseQueryParameters carries; nothing here checks or combines the values.
 */
package ish.de.ibm.com.bluepostboxsdk.client.query;

import java.util.List;

/*
 * Represents the params for a messages query:
 * provider ids, time interval, open todos, archived,
 * bill and read flags and the sort term
 * */
public class MessagesQueryParameters extends BaseQueryParameters {
    private Boolean hasOpenToDos;
    /**
     * Primitive, so it starts as false and can never be null, unlike the three Boolean flags,
     * which stay null when their setter is never called.
     */
    private boolean isArhived;
    private Boolean isBill;
    private Boolean isRead;
    private List<String> providersIds;
    /**
     * Defaults to TimeInterval.None, and the sort term below to SortTerm.DocumentType, so both
     * getters return a value even if never set.
     */
    private TimeInterval timeInterval = TimeInterval.None;
    private SortTerm sortTerm = SortTerm.DocumentType;

    public Boolean getHasOpenToDos() {
        return hasOpenToDos;
    }

    public boolean getIsArhived() {
        return isArhived;
    }

    public Boolean getIsBill() {
        return isBill;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public List<String> getProvidersIds() {
        return providersIds;
    }

    public SortTerm getSortTerm() {
        return sortTerm;
    }

    public TimeInterval getTimeInterval() {
        return timeInterval;
    }

    public void setArhived(boolean arhived) {
        isArhived = arhived;
    }

    public void setHasOpenToDos(Boolean hasOpenToDos) {
        this.hasOpenToDos = hasOpenToDos;
    }

    public void setIsBill(Boolean isBill) {
        this.isBill = isBill;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    /**
     * Keeps the caller's list reference itself, so later edits to that list show up through the
     * getter.
     */
    public void setProvidersIds(List<String> providersIds) {
        this.providersIds = providersIds;
    }

    public void setSortTerm(SortTerm sortTerm) {
        this.sortTerm = sortTerm;
    }

    public void setTimeInterval(TimeInterval timeInterval) {
        this.timeInterval = timeInterval;
    }
}
