package com.norrador.ggtalk.more.interfaces;

/**
 * Asked by a list adapter when the user scrolls near the end and the next page is wanted.
 */
public interface PaginationListener {
    void onPaginateData();
}
