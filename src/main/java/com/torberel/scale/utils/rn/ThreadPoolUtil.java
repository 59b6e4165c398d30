/*
 * Eagerly created singleton wrapping one fixed pool of 128 threads, where tasks beyond that wait
 * in the pool's queue. After close the shared pool stays shut down and rejects new tasks.
 */
package com.torberel.scale.utils.rn;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {

    private static final int POOL_THREAD_SIZE = 128;
    private ExecutorService fixedThreadPool;
    private static ThreadPoolUtil instance;

    static {
        instance = new ThreadPoolUtil();
    }

    public static ThreadPoolUtil getInstance() {
        return instance;
    }

    private ThreadPoolUtil() {
        fixedThreadPool = Executors.newFixedThreadPool(POOL_THREAD_SIZE);
    }

    /**
     * 添加一个任务
     */
    public void addTesk(Runnable runnable) {
        fixedThreadPool.execute(runnable);
    }

    public void close() {
        if (fixedThreadPool != null) {
            fixedThreadPool.shutdown();
        }
    }
}
