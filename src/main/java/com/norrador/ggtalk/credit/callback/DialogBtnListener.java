/*
 * Single no-argument callback; having one abstract method, it can be a lambda.
 */
package com.norrador.ggtalk.credit.callback;

public interface DialogBtnListener {
    void onClick();
}
