/*
 * Three callbacks: a code string, an applied flag with discount, or failure.
 */
package com.norrador.ggtalk.credit.callback;

public interface RedeemListener {
    void getCode(String code);
    void onApplied(boolean isApplied, double promoDiscount);
    void onFailed(String message);
}
