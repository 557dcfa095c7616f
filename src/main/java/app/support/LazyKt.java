/*
 * Creates a lazy value from an initializer; the value is computed under a lock.
 */
package app.support;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;

class LazyKt {
   public static <T> Lazy<T> lazy(Function0<? extends T> initializer) {
      Intrinsics.checkNotNullParameter(initializer, "initializer");
      // Mask bit 2 tells the constructor to ignore the lock argument: 2 & 2 is 2, the lock becomes
      // null, and the constructor then locks on the instance itself.
      return new SynchronizedLazyImpl(initializer, (Object)null, 2, (DefaultConstructorMarker)null);
   }
}
