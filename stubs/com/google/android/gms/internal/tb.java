/*
 * Stand-in for the part of Google Play services that the first commit's gms files call
 * (not served by any registry here): called members only, doing the real work.
 */
package com.google.android.gms.internal;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** A settable future: b(v) completes it, once; get() waits for that. */
public class tb<T> implements Future<T> {
    private final CountDownLatch done = new CountDownLatch(1);
    private T value;
    private boolean cancelled;

    public final synchronized void b(T v) {
        if (done.getCount() == 0)
            return;
        value = v;
        done.countDown();
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        if (done.getCount() == 0)
            return false;
        cancelled = true;
        done.countDown();
        return true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        return done.getCount() == 0;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        done.await();
        return result();
    }

    @Override
    public T get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        if (!done.await(timeout, unit))
            throw new TimeoutException();
        return result();
    }

    private synchronized T result() {
        if (cancelled)
            throw new java.util.concurrent.CancellationException();
        return value;
    }
}
