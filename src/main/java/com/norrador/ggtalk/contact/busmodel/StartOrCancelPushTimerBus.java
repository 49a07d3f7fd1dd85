package com.norrador.ggtalk.contact.busmodel;

/**
 * One instance per request; the flag is public, so any holder can change it.
 */
public class StartOrCancelPushTimerBus {
    //True means start timer and false means cancel timer

    public boolean shouldStartTimer;

    public StartOrCancelPushTimerBus(boolean shouldStartTimer) {
        this.shouldStartTimer = shouldStartTimer;
    }
}
