/*
 * A bus message holding one public boolean, isShow, assigned by its constructor.
 */
package com.norrador.ggtalk.contact.busmodel;

public class SetTabVisibilityBus {
    public boolean isShow;

    public SetTabVisibilityBus(boolean isShow) {
        this.isShow = isShow;
    }
}
