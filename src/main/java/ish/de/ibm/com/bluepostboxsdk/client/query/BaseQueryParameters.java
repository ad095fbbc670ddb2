package ish.de.ibm.com.bluepostboxsdk.client.query;

/*
 * Paging params of a query: a page size of -1 turns paging off,
 * the page index is zero-based
 * */
public class BaseQueryParameters {
    private int pageSize = -1;
    private int pageIndex = 0;

    public int getPageSize() {
        return pageSize;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
