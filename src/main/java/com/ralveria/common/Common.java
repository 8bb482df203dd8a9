/*
 * Runs a Runnable on a newly created thread for each call and returns at once.
 */
package com.ralveria.common;

public class Common {
    public static void startThread(Runnable runnable) {
        new Thread(runnable).start();
    }
}
