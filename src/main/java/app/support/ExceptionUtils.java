/*
 * Records one throwable as suppressed by another through Kotlin's platform implementations. It
 * skips the call when both are the same object, since a Throwable cannot suppress itself.
 */
package app.support;

import kotlin.jvm.internal.Intrinsics;
import kotlin.internal.PlatformImplementationsKt;

class ExceptionUtils {
   public static void addSuppressedException(Throwable target, Throwable exception) {
      Intrinsics.checkNotNullParameter(target, "<this>");
      Intrinsics.checkNotNullParameter(exception, "exception");
      if(target != exception) {
         PlatformImplementationsKt.IMPLEMENTATIONS.addSuppressed(target, exception);
      }

   }
}
