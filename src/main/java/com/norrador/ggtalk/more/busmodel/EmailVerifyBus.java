/*
 * Carries a single email-verified flag, read and written through its accessor pair.
 */
package com.norrador.ggtalk.more.busmodel;

public class EmailVerifyBus {

    private boolean mIsEmailVerify;

    public boolean ismIsEmailVerify() {
        return mIsEmailVerify;
    }

    public void setmIsEmailVerify(boolean booleanEmailVerify) {
        this.mIsEmailVerify = booleanEmailVerify;
    }
}
