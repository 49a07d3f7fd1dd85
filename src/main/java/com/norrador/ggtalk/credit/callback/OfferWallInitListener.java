/*
 * Single callback receiving a success message; no failure callback is declared here.
 */
package com.norrador.ggtalk.credit.callback;

public interface OfferWallInitListener {
    void onSuccess(String message);
}
