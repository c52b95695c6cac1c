/*
 * Holds one page of a list reply: its items, its page number and the total page count. Setters
 * fill it and getters read it; both ints stay zero until set.
 */
package com.ralnevio.facesdk.model.results.personDb;

import java.util.List;

/**
 * One page of a list reply: {"items": [...], "page": n, "totalPages": n}.
 */
public class PageableItemList<T> {
    private List<T> itemsList;
    private int page;
    private int totalPages;

    public List<T> getItemsList() {
        return itemsList;
    }

    public int getPage() {
        return page;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setItemsList(List<T> itemsList) {
        this.itemsList = itemsList;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}
