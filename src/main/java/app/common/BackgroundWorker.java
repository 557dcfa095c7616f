/*
 * Tasks share one thread, so they never overlap and a slow task holds up the rest.
 */
package app.common;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Runs the submitted tasks one after another on one background thread, in the order given. */
public final class BackgroundWorker {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public <T> Future<T> submit(Callable<T> task) {
        // A task's exception surfaces only from the Future's get, wrapped in ExecutionException.
        return executor.submit(task);
    }
}
