package app.coroutines;

import app.support.Result;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.TypeIntrinsics;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobSupportKt;
import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.internal.ThreadContextKt;

public final class UndispatchedCoroutineKt {
    /**
     * This runs the block right away on the calling thread and resumes completion itself unless
     * the block returns COROUTINE_SUSPENDED.
     */
    public static final <R, T> void startCoroutineUndispatched(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
        Continuation probeCompletion = DebugProbesKt.probeCoroutineCreated(completion);
        Object result;
        try {
            CoroutineContext context = completion.getContext();
            Object oldValue = ThreadContextKt.updateThreadContext(context, null);
            try {
                result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, probeCompletion);
            } finally {
                // The previous value from updateThreadContext is restored in finally, even if the block throws.
                ThreadContextKt.restoreThreadContext(context, oldValue);
            }
        } catch (Throwable e) {
            // An exception from the block resumes completion as a failure instead of propagating
            // to the caller.
            probeCompletion.resumeWith(Result.success(ResultKt.createFailure(e)));
            return;
        }
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return;
        }
        probeCompletion.resumeWith(Result.success(result));
    }

    public static final <T, R> Object startUndispatchedOrReturn(ScopeCoroutine<? super T> coroutine, R receiver, Function2<? super R, ? super Continuation<? super T>, ? extends Object> block) {
        try {
            Object result;
            try {
                // This runs directly with the given object as the continuation.
                result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, coroutine);
            } catch (Throwable e) {
                // A thrown exception is wrapped in CompletedExceptionally, so it goes through makeCompletingOnce like any other
                // result.
                result = new CompletedExceptionally(e, false);
            }
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            }
            // After makeCompletingOnce, the state is the COMPLETING_WAITING_CHILDREN marker, a
            // CompletedExceptionally holding a cause, or a value that unboxState unwraps.
            Object state = coroutine.makeCompletingOnce$kotlinx_coroutines_core(result);
            if (state == JobSupportKt.COMPLETING_WAITING_CHILDREN) {
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            }
            if (!(state instanceof CompletedExceptionally)) {
                return JobSupportKt.unboxState(state);
            }
            Throwable cause = ((CompletedExceptionally) state).cause;
            // A wrapped cause is thrown back to the caller.
            throw cause;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T {
        // The cast is erased, so any throwable leaves unchanged without a throws clause.
        throw (T) exception;
    }
}
