/*
 * A bus message carrying one public boolean, isIntFilterActive, which the constructor sets.
 */
package com.norrador.ggtalk.contact.busmodel;

public class IntFilterStateChangeBus {
    public boolean isIntFilterActive;

    public IntFilterStateChangeBus(boolean isIntFilterActive) {
        this.isIntFilterActive = isIntFilterActive;
    }
}
