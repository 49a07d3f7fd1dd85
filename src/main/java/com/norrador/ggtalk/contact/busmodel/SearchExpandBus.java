/*
 * A bus message holding one public boolean, isSearchExpanded, set through its constructor.
 */
package com.norrador.ggtalk.contact.busmodel;

public class SearchExpandBus {
    public boolean isSearchExpanded;

    public SearchExpandBus(boolean isSearchExpanded) {
        this.isSearchExpanded = isSearchExpanded;
    }
}
