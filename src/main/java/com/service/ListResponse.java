/*
 * Holds one page of list items with paging counters; merge appends another page's items onto this
 * one.
 */
package com.service;

import java.util.ArrayList;

public final class ListResponse extends BaseModel {

    public int total;
    public int pageSize;
    public int pageCount;
    public int pageIndex;
    public ArrayList<ListItem> items;

    /**
     * Null or empty input is ignored; otherwise items must already be non-null, and the paging
     * counters are left unchanged.
     */
    public final void merge(ListResponse otherResponse) {
        if (otherResponse == null || otherResponse.items == null || otherResponse.items.size() <= 0) {
            return;
        }
        items.addAll(otherResponse.items);
    }
}
