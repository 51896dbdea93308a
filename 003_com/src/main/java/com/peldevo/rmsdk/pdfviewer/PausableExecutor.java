/*
 * Workers check the pause flag in beforeExecute, so pause() stops them from starting further tasks
 * while tasks already running finish. resume() clears the flag and wakes every waiting worker. The
 * flag and the condition share one lock.
 */
package com.peldevo.rmsdk.pdfviewer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A ThreadPoolExecutor whose workers can be paused between tasks and resumed. Tasks run inside
 * ThreadPoolExecutor's worker, which RMSDK_JNI.checkThread looks for on the stack.
 */
public class PausableExecutor extends ThreadPoolExecutor {
    /**
     * Read and written only while pauseLock is held.
     */
    private boolean isPaused;
    private final ReentrantLock pauseLock = new ReentrantLock();
    private final Condition unpaused = pauseLock.newCondition();

    public PausableExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                            BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        pauseLock.lock();
        try {
            // A loop rather than an if, so a worker that wakes and finds the executor paused again
            // waits once more.
            while (isPaused) {
                unpaused.await();
            }
        } catch (InterruptedException ie) {
            // On interrupt the flag is set again on the worker and the task goes ahead, even if
            // the executor is still paused.
            t.interrupt();
        } finally {
            pauseLock.unlock();
        }
    }

    public void pause() {
        pauseLock.lock();
        try {
            isPaused = true;
        } finally {
            pauseLock.unlock();
        }
    }

    public void resume() {
        pauseLock.lock();
        try {
            isPaused = false;
            // signalAll, since several workers may be waiting at once.
            unpaused.signalAll();
        } finally {
            pauseLock.unlock();
        }
    }
}
