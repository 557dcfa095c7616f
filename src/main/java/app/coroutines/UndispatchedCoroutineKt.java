package app.coroutines;

import app.support.m_2;
import app.support.n_2;

import ca.d_2;
import ca.g_2;

import ea.h_2;

import ka.p_2;

import kotlinx.coroutines.internal.e0_2;
import kotlinx.coroutines.internal.z_2;

import la.v_2;

import ua.a0_2;
import ua.b2_2;

public final class UndispatchedCoroutineKt {
    /**
     * This runs the block right away on the calling thread and resumes completion itself unless
     * the block returns da.b_2.c().
     */
    public static final <R, T> void startCoroutineUndispatched(p_2<? super R, ? super d_2<? super T>, ? extends Object> $this$startCoroutineUndispatched, R receiver, d_2<? super T> completion) {
        d_2 probeCompletion = h_2.a(completion);
        Object result;
        try {
            g_2 context = completion.e();
            Object oldValue = e0_2.c(context, null);
            try {
                result = ((p_2) v_2.a($this$startCoroutineUndispatched, 2)).m(receiver, probeCompletion);
            } finally {
                // The previous value from e0_2.c is restored in finally, even if the block throws.
                e0_2.a(context, oldValue);
            }
        } catch (Throwable e) {
            m_2.a_2 companion = m_2.l;
            // An exception from the block resumes completion as a failure instead of propagating
            // to the caller.
            probeCompletion.d(m_2.a(n_2.a(e)));
            return;
        }
        if (result == da.b_2.c()) {
            return;
        }
        probeCompletion.d(m_2.a(result));
    }

    public static final <T, R> Object startUndispatchedOrReturn(z_2<? super T> startUndispatchedOrReturn, R receiver, p_2<? super R, ? super d_2<? super T>, ? extends Object> $this$startUndispatchedOrReturn) {
        try {
            Object result;
            try {
                // This runs directly with the given object as the continuation.
                result = ((p_2) v_2.a($this$startUndispatchedOrReturn, 2)).m(receiver, startUndispatchedOrReturn);
            } catch (Throwable e) {
                // A thrown exception is wrapped in a0_2, so it goes through l0 like any other
                // result.
                result = new a0_2(e, false, 2, null);
            }
            if (result == da.b_2.c()) {
                return da.b_2.c();
            }
            // After l0, the state is the b2_2.b marker, an a0_2 holding a cause, or a value that
            // b2_2.h unwraps.
            Object state = startUndispatchedOrReturn.l0(result);
            if (state == b2_2.b) {
                return da.b_2.c();
            }
            if (!(state instanceof a0_2)) {
                return b2_2.h(state);
            }
            Throwable cause = ((a0_2) state).a;
            // A wrapped cause is thrown back to the caller.
            throw cause;
        } catch (Throwable th2) {
            throw rethrowUnchecked(th2);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T {
        // The cast is erased, so any throwable leaves unchanged without a throws clause.
        throw (T) exception;
    }
}
