/*
 * Empty EventBus event; each registered BaseActivity rechecks its update dialog when it arrives.
 */
package com.norrador.ggtalk.base;

public class BusModelCheckUpdate {

    public BusModelCheckUpdate() {

    }
}
