/*
 * Single-method callback that delivers one token string to its implementer.
 */
package com.norrador.ggtalk.creditdetails.listeners;

public interface TokenReceivedListener {
    void onTokenReceived(String token);
}
