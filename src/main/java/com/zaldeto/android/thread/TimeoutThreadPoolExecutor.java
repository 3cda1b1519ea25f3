/*
 * A ScheduledThreadPoolExecutor whose threads, core ones included, end after idling for the
 * keep-alive time. Its threads carry names numbered per pool and are daemon threads, and cancelled
 * tasks leave the work queue at once.
 */
package com.zaldeto.android.thread;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 应用的任务线程池：可延时、可周期执行（RepeatTask 用它调度）。
 * 空闲线程超过 keepAlive 时间后回收。
 */
public class TimeoutThreadPoolExecutor extends ScheduledThreadPoolExecutor {

    private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);

    /**
     * @param corePoolSize    常驻线程数
     * @param maximumPoolSize 最大线程数
     * @param keepAliveTime   空闲线程存活时间
     * @param unit            时间单位
     */
    public TimeoutThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit) {
        super(corePoolSize, new PoolThreadFactory());
        // setMaximumPoolSize throws if given less than the core size, so the larger value is used.
        // With the executor's unbounded queue, threads beyond the core size are not started in
        // practice.
        setMaximumPoolSize(Math.max(corePoolSize, maximumPoolSize));
        setKeepAliveTime(keepAliveTime, unit);
        // allowCoreThreadTimeOut(true) throws IllegalArgumentException unless keepAliveTime is
        // above zero.
        allowCoreThreadTimeOut(true);
        // 取消的周期任务立即移出队列
        setRemoveOnCancelPolicy(true);
    }

    /** 后台线程：不阻止进程退出 */
    private static class PoolThreadFactory implements ThreadFactory {
        /**
         * Each factory takes the next pool number, so names run task-pool-1-1, task-pool-1-2, then
         * task-pool-2-1 for a second executor.
         */
        private final int poolNumber = POOL_NUMBER.getAndIncrement();
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "task-pool-" + poolNumber + "-" + threadNumber.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    }
}
