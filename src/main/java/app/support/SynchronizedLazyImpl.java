/*
 * Computes a value once, on first use, and caches it; the value field starts out holding the
 * UninitializedValue sentinel. getValue reads the volatile field without locking and takes the
 * lock only while the field still holds the sentinel. It checks again inside the lock, so
 * concurrent first callers run the initializer once. isInitialized and toString read the same
 * field.
 */
package app.support;

import java.io.Serializable;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;

final class SynchronizedLazyImpl<T> implements Lazy<T>, Serializable {
   private Function0<? extends T> initializer;
   private final Object lock;
   private volatile Object value;

   public SynchronizedLazyImpl(Function0<? extends T> initializer, Object lock) {
      Intrinsics.checkNotNullParameter(initializer, "initializer");
      this.initializer = initializer;
      this.value = UninitializedValue.INSTANCE;
      // A null lock means lock on this instance, which is what LazyKt's mask form passes.
      if(lock == null) {
         lock = this;
      }

      this.lock = lock;
   }

   public SynchronizedLazyImpl(Function0 initializer, Object lock, int mask, DefaultConstructorMarker marker) {
      this(initializer, (mask & 2) != 0 ? null : lock);
   }

   public T getValue() {
      Object current = this.value;
      UninitializedValue uninitialized = UninitializedValue.INSTANCE;
      // Once the value is set, the volatile read sees it and no lock is taken.
      if(current != uninitialized) {
         return (T)current;
      } else {
         Object result;
         synchronized(this.lock) {
            // Checked again under the lock, because another thread may have finished initializing
            // while this one waited.
            result = this.value;
            if(result == uninitialized) {
               Function0<? extends T> init = this.initializer;
               Intrinsics.checkNotNull(init);
               // If invoke throws, the sentinel stays in place and the next call runs the
               // initializer again.
               result = init.invoke();
               this.value = result;
               // Dropping the initializer lets it, and whatever it captures, be garbage collected.
               // It is only read while the field still holds the sentinel.
               this.initializer = null;
            }
         }

         return (T)result;
      }
   }

   public boolean isInitialized() {
      boolean initialized;
      if(this.value != UninitializedValue.INSTANCE) {
         initialized = true;
      } else {
         initialized = false;
      }

      return initialized;
   }

   public String toString() {
      String text;
      if(this.isInitialized()) {
         // getValue takes the lock-free path here, since isInitialized has just seen a value.
         text = String.valueOf(this.getValue());
      } else {
         text = "Lazy value not initialized yet.";
      }

      return text;
   }
}
