/*
 * Carries whether internet access is available, set once at construction.
 */
package com.norrador.ggtalk.receivers.busmodel;

public class OnConnectionChange {
    public boolean isInternetAvailable;

    public OnConnectionChange(boolean isInternetAvailable) {
        this.isInternetAvailable = isInternetAvailable;
    }
}
