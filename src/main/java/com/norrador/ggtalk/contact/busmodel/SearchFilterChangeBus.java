/*
 * A bus message holding one public String, searchedText, stored as the constructor receives it.
 */
package com.norrador.ggtalk.contact.busmodel;

public class SearchFilterChangeBus {
    public String searchedText;

    public SearchFilterChangeBus(String searchedText) {
        this.searchedText = searchedText;
    }
}
