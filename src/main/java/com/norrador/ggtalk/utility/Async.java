package com.norrador.ggtalk.utility;

/**
 * Runs work off the main thread.
 */
public class Async {

    /**
     * Starts the runnable on a new background thread and returns that thread.
     */
    public static Thread go(Runnable runnable) {
        Thread thread = new Thread(runnable, "Async");
        thread.start();
        return thread;
    }
}
