/*
 * Runs the subclass's run() on a TimeoutThreadPoolExecutor at a fixed rate, stopping after
 * repeatCount runs or, for a negative count, only on cancel. start() schedules a wrapper that
 * calls tick with a fresh round token. tick checks that token under the object's lock, counts the
 * run and cancels the future on the last one, then calls run() outside the lock so a slow run does
 * not block start or cancel. Clearing currentRound on cancel or on the last run makes ticks still
 * queued from an old round do nothing, and lets start() begin a new round.
 */
package com.zaldeto.android.thread;

import android.util.Log;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 在线程池上重复执行的任务。
 * repeatCount 为执行次数，-1（任何负数）表示一直执行到 cancel；取消后可再次 start。
 * 每次执行在线程池线程上调用 run()，run() 抛出的异常只记日志，不中断后续执行。
 */
public abstract class RepeatTask implements Runnable {

    private static final String TAG = "RepeatTask";

    private final TimeoutThreadPoolExecutor executor;
    private final long initialDelay;
    private final int repeatCount;
    private final long repeatInterval;
    private final TimeUnit timeUnit;

    private ScheduledFuture<?> future;
    /** 本轮已执行次数 */
    private int runCount;
    /** 当前一轮的标记，取消后旧一轮残留的执行不再调用 run() */
    private Object currentRound;

    public RepeatTask(TimeoutThreadPoolExecutor executor, long initialDelay, int repeatCount, long repeatInterval, TimeUnit timeUnit) {
        this.executor = executor;
        this.initialDelay = initialDelay;
        this.repeatCount = repeatCount;
        this.repeatInterval = repeatInterval;
        this.timeUnit = timeUnit;
    }

    /**
     * 开始执行；正在执行时不重复开始
     */
    public synchronized void start() {
        if (isRunning()) {
            return;
        }
        // A count of zero means no runs, so nothing is scheduled and isRunning stays false.
        if (repeatCount == 0) {
            return;
        }
        runCount = 0;
        // Each start makes a new token, so a tick already dispatched for an earlier round compares
        // unequal and returns before running.
        final Object round = new Object();
        currentRound = round;
        // scheduleAtFixedRate throws IllegalArgumentException when repeatInterval is zero or
        // negative.
        future = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                tick(round);
            }
        }, initialDelay, repeatInterval, timeUnit);
    }

    private void tick(Object round) {
        synchronized (this) {
            if (round != currentRound) {
                return;
            }
            runCount++;
            // With repeatCount 3, runs 1 and 2 pass through. Run 3 makes runCount 3, cancels
            // further scheduling and clears the round, and run() still executes that third time.
            if (repeatCount > 0 && runCount >= repeatCount) {
                // 最后一次：停止后续调度
                future.cancel(false);
                currentRound = null;
            }
        }
        // Catching here matters: an exception escaping a periodic task would stop every later
        // execution of the scheduled future.
        try {
            run();
        } catch (Throwable e) {
            Log.e(TAG, getClass().getSimpleName() + " run error", e);
        }
    }

    /**
     * 取消执行
     *
     * @param mayInterruptIfRunning 是否中断正在执行的 run()
     * @return 是否取消了一个正在执行中的任务
     */
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        if (!isRunning()) {
            return false;
        }
        // The round is cleared first, so a tick already waiting for this lock returns without
        // calling run().
        currentRound = null;
        // With true, a run() in progress is interrupted, and run() has to react to the interrupt
        // itself.
        return future.cancel(mayInterruptIfRunning);
    }

    /**
     * 是否在执行中（已开始且未取消、未执行完）
     */
    private synchronized boolean isRunning() {
        // A round counts as running only while its future exists, is neither cancelled nor
        // finished, and its token is still current.
        return future != null && !future.isDone() && currentRound != null;
    }

    /**
     * 每次执行的内容
     */
    @Override
    public abstract void run();
}
