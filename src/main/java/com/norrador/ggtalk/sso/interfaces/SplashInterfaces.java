/*
 * Two no-argument callbacks, one for each screen the splash step may move on to.
 */
package com.norrador.ggtalk.sso.interfaces;

public interface SplashInterfaces {

    void openLoginActivity();
    void openMainActivity();
}
