/*
 * Runs RepeatTask subclasses on a real TimeoutThreadPoolExecutor, counting runs with an atomic
 * counter and a semaphore the test waits on. The tests check that a repeat count of 3 gives
 * exactly three runs, and that -1 keeps running until cancel. They also check that a second start
 * while running does not schedule the task again, that cancel returns true only while the task is
 * scheduled, and that a cancelled task can start again.
 */
package com.zaldeto.android.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Repeating tasks on the app's pool, as AppService and the dialogs start and stop them.
 */
@RunWith(RobolectricTestRunner.class)
public class RepeatTaskTest {

    private final TimeoutThreadPoolExecutor executor = new TimeoutThreadPoolExecutor(3, 5, 10, TimeUnit.SECONDS);

    private static class CountingTask extends RepeatTask {
        final AtomicInteger runs = new AtomicInteger();
        /**
         * Each run releases one permit, so the test waits for N runs with a timeout instead of
         * guessing a sleep.
         */
        final Semaphore ticks = new Semaphore(0);

        CountingTask(TimeoutThreadPoolExecutor executor, int repeatCount) {
            super(executor, 0, repeatCount, 10, TimeUnit.MILLISECONDS);
        }

        @Override
        public void run() {
            runs.incrementAndGet();
            ticks.release();
        }
    }

    @After
    public void tearDown() {
        // Shutting the pool down now stops any task thread the test left behind.
        executor.shutdownNow();
    }

    @Test
    public void runsRepeatCountTimes() throws InterruptedException {
        CountingTask task = new CountingTask(executor, 3);
        task.start();
        assertTrue(task.ticks.tryAcquire(3, 2, TimeUnit.SECONDS));
        // The extra 100 ms would show any fourth run before the count is checked.
        Thread.sleep(100);
        assertEquals(3, task.runs.get());
        // Once its three runs are done, nothing is left to cancel, so cancel answers false.
        assertFalse(task.cancel(true));
    }

    @Test
    public void cancelStopsAndStartRunsAgain() throws InterruptedException {
        CountingTask task = new CountingTask(executor, -1);
        // Cancelling a task that was never started answers false.
        assertFalse(task.cancel(true));
        task.start();
        task.start(); // already running: not scheduled twice
        assertTrue(task.ticks.tryAcquire(3, 2, TimeUnit.SECONDS));
        assertTrue(task.cancel(true));
        // The first wait lets a run already in progress finish; after that, the count must not
        // change.
        Thread.sleep(50);
        int afterCancel = task.runs.get();
        Thread.sleep(100);
        assertEquals(afterCancel, task.runs.get());
        assertFalse(task.cancel(true));

        // Draining the permits makes the two awaited below come only from the restarted task.
        task.ticks.drainPermits();
        task.start();
        assertTrue(task.ticks.tryAcquire(2, 2, TimeUnit.SECONDS));
        assertTrue(task.cancel(false));
    }
}
