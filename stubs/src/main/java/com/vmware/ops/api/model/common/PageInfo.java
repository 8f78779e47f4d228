// Stand-in for the host monitoring platform's API client (its REST API's Java client).
package com.vmware.ops.api.model.common;

import java.util.List;

/**
 * Which page of a list to answer (page from 0; size -1 = all).
 */
public class PageInfo {

    private int page;
    private int pageSize = -1;

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** The given list's part for this page. */
    public <T> List<T> pageOf(List<T> all) {
        if (pageSize < 0) {
            return all;
        }
        int from = Math.min(all.size(), page * pageSize);
        return all.subList(from, Math.min(all.size(), from + pageSize));
    }
}
