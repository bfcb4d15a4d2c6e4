/*
 * Runs commands on one shared cached thread pool, reusing idle threads or creating new ones, with
 * no ordering between commands.
 */
package com.norvofen.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Tasks {
    private static ExecutorService executorService = Executors.newCachedThreadPool();

    public static void execute(Runnable command) {
        executorService.execute(command);
    }
}
