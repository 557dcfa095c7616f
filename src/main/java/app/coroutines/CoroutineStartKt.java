/*
 * Starts coroutines through the cancellable dispatch path and, if starting throws, fails the given
 * completion and rethrows. startCoroutineCancellable resumes an existing continuation.
 * startCoroutineCancellableWith first creates one from a block and receiver. The Defaults variant
 * drops onCancellation when mask bit 4 is set. All three send a start exception through
 * resumeWithFailure.
 */
package app.coroutines;

import app.support.Result;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public final class CoroutineStartKt {
    /**
     * The completion is resumed with a failure result first. The same exception is then thrown and
     * passed through rethrowUnchecked, so the caller still sees the original throwable, checked or
     * not.
     */
    private static final void resumeWithFailure(Continuation<?> continuation, Throwable exception) {
        try {
            Object failure = ResultKt.createFailure(exception);
            continuation.resumeWith(Result.success(failure));
            throw exception;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public static final void startCoroutineCancellable(Continuation<? super Unit> continuation, Continuation<?> fatalCompletion) {
        try {
            // intercepted wraps the continuation with its context's dispatcher, so
            // resumeCancellableWith can dispatch it instead of running it inline.
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            // mask 2: onCancellation left out, so null
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Result.success(Unit.INSTANCE), null);
        } catch (Throwable exception) {
            resumeWithFailure(fatalCompletion, exception);
        }
    }

    public static final <R, T> void startCoroutineCancellableWith(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> fatalCompletion, Function1<? super Throwable, Unit> onCancellation) {
        try {
            // fatalCompletion becomes the coroutine's completion, so the same continuation
            // receives both a normal result and a start failure.
            Continuation completion = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, fatalCompletion));
            DispatchedContinuationKt.resumeCancellableWith(completion, Result.success(Unit.INSTANCE), onCancellation);
        } catch (Throwable exception) {
            resumeWithFailure(fatalCompletion, exception);
        }
    }

    /**
     * For example, mask 4 passes null for onCancellation, while mask 0 passes the given value
     * through.
     */
    public static void startCoroutineCancellableWithDefaults(Function2 function, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
        // bit 4 of the mask means onCancellation was not given
        if ((mask & 4) != 0) {
            onCancellation = null;
        }
        startCoroutineCancellableWith(function, receiver, completion, onCancellation);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T {
        throw (T) exception;
    }
}
