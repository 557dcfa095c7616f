package app.coroutines;

import app.support.m_2;
import app.support.n_2;
import app.support.s_2;

import ca.d_2;

import ka.l_2;
import ka.p_2;

import kotlinx.coroutines.internal.g_2;

public final class CoroutineStartKt {
    /**
     * This passes the failure to the given continuation, then rethrows it so the caller sees it
     * too.
     */
    private static final void resumeWithFailure(d_2<?> $this$resumeWithFailure, Throwable exception) {
        m_2.a_2 companion = m_2.l;
        try {
            Object createFailure = n_2.a(exception);
            $this$resumeWithFailure.d(m_2.a(createFailure));
            // Throwing inside the try lets rethrowUnchecked send even a checked Throwable out
            // undeclared.
            throw exception;
        } catch (Throwable th2) {
            throw rethrowUnchecked(th2);
        }
    }

    public static final void startCoroutineCancellable(d_2<? super s_2> startCoroutineCancellable, d_2<?> fatalCompletion) {
        // Any throwable from interception or the start goes to fatalCompletion rather than being
        // lost.
        try {
            d_2 intercepted = da.b_2.b(startCoroutineCancellable);
            m_2.a_2 companion = m_2.l;
            g_2.c(intercepted, m_2.a(s_2.a), null, 2, null);
        } catch (Throwable exception) {
            resumeWithFailure(fatalCompletion, exception);
        }
    }

    public static final <R, T> void startCoroutineCancellableWith(p_2<? super R, ? super d_2<? super T>, ? extends Object> $this$startCoroutineCancellableWith, R receiver, d_2<? super T> fatalCompletion, l_2<? super Throwable, s_2> onCancellation) {
        try {
            d_2 completion = da.b_2.b(da.b_2.a($this$startCoroutineCancellableWith, receiver, fatalCompletion));
            m_2.a_2 companion = m_2.l;
            // onCancellation may be null when it comes from the defaults variant.
            g_2.b(completion, m_2.a(s_2.a), onCancellation);
        } catch (Throwable exception) {
            resumeWithFailure(fatalCompletion, exception);
        }
    }

    public static void startCoroutineCancellableWithDefaults(p_2 function, Object receiver, d_2 completion, l_2 onCancellation, int mask, Object marker) {
        // bit 4 of the mask means onCancellation was not given
        if ((mask & 4) != 0) {
            onCancellation = null;
        }
        startCoroutineCancellableWith(function, receiver, completion, onCancellation);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T {
        // Generics are erased, so this cast does no check at run time, and the original throwable
        // propagates unchanged.
        throw (T) exception;
    }
}
