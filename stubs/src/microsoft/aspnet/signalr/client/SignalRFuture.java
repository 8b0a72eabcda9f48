// Stand-in for the SignalR Java client's SignalRFuture: the result of starting a connection or of
// one hub call. done() and onError() callbacks run when the future completes, on the thread that
// completes it (the WebSocket's own thread), or at once on the caller's thread if it has already
// completed. A done callback that throws hands its exception to the error callbacks.
package microsoft.aspnet.signalr.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SignalRFuture<V> implements Future<V> {

    private boolean done;
    private boolean cancelled;
    private V result;
    private Throwable error;
    /** The failure error callbacks get: the future's own, or that of a done action that threw. */
    private Throwable reported;
    private final List<Action<V>> doneActions = new ArrayList<>();
    private final List<ErrorCallback> errorCallbacks = new ArrayList<>();

    public SignalRFuture() {
    }

    /** Completes the future with a result; ignored if it has already completed. */
    public void setResult(V value) {
        List<Action<V>> actions;
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            result = value;
            actions = new ArrayList<>(doneActions);
            doneActions.clear();
            notifyAll();
        }
        for (Action<V> action : actions) {
            runAction(action, value);
        }
    }

    /** Fails the future; ignored if it has already completed. */
    public void triggerError(Throwable throwable) {
        List<ErrorCallback> callbacks;
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            error = throwable;
            reported = throwable;
            callbacks = new ArrayList<>(errorCallbacks);
            errorCallbacks.clear();
            notifyAll();
        }
        for (ErrorCallback callback : callbacks) {
            runCallback(callback, throwable);
        }
    }

    public SignalRFuture<V> done(Action<V> action) {
        boolean runNow;
        V value;
        synchronized (this) {
            runNow = done && error == null && !cancelled;
            value = result;
            if (!done) {
                doneActions.add(action);
            }
        }
        if (runNow) {
            runAction(action, value);
        }
        return this;
    }

    public SignalRFuture<V> onError(ErrorCallback errorCallback) {
        Throwable failure;
        synchronized (this) {
            failure = reported;
            if (failure == null) {
                // Not failed (yet): kept for a later failure or for a done action that throws.
                errorCallbacks.add(errorCallback);
            }
        }
        if (failure != null) {
            runCallback(errorCallback, failure);
        }
        return this;
    }

    private void runAction(Action<V> action, V value) {
        try {
            action.run(value);
        } catch (Throwable t) {
            List<ErrorCallback> callbacks;
            synchronized (this) {
                if (reported == null) {
                    reported = t;
                }
                callbacks = new ArrayList<>(errorCallbacks);
                errorCallbacks.clear();
            }
            for (ErrorCallback callback : callbacks) {
                runCallback(callback, t);
            }
        }
    }

    private static void runCallback(ErrorCallback callback, Throwable t) {
        try {
            callback.onError(t);
        } catch (Throwable ignored) {
            // An error callback's own failure has nowhere to go.
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        synchronized (this) {
            if (done) {
                return false;
            }
            cancelled = true;
        }
        triggerError(new CancellationException("cancelled"));
        return true;
    }

    @Override
    public synchronized boolean isCancelled() {
        return cancelled;
    }

    @Override
    public synchronized boolean isDone() {
        return done;
    }

    @Override
    public synchronized V get() throws InterruptedException, ExecutionException {
        while (!done) {
            wait();
        }
        return outcome();
    }

    @Override
    public synchronized V get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        while (!done) {
            long left = deadline - System.nanoTime();
            if (left <= 0) {
                throw new TimeoutException();
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return outcome();
    }

    private V outcome() throws ExecutionException {
        if (cancelled) {
            throw new CancellationException("cancelled");
        }
        if (error != null) {
            throw new ExecutionException(error);
        }
        return result;
    }
}
