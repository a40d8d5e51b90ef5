package com.renletec.pos.printer.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs printer writes off the main thread. One worker, so the writes reach the port in the order
 * they were added.
 */
public class ThreadPool {

    private ExecutorService mExecutor;

    private ThreadPool() {
        mExecutor = Executors.newFixedThreadPool(1, new ThreadFactoryBuilder("ThreadPool"));
    }

    public static ThreadPool getInstance() {
        return ThreadPoolCreator._THIS;
    }

    public void addTask(Runnable task) {
        mExecutor.execute(task);
    }

    private static class ThreadPoolCreator {
        public static ThreadPool _THIS = new ThreadPool();
    }
}
