/*
 * Creates Failure values for Result and turns a stored failure back into a thrown exception.
 */
package app.support;

import kotlin.jvm.internal.Intrinsics;

public final class ResultKt {
   public static final Object createFailure(Throwable exception) {
      Intrinsics.checkNotNullParameter(exception, "exception");
      return new Result.Failure(exception);
   }

   /**
    * Values that are not failures pass through silently. A Failure rethrows its original
    * throwable, checked or not.
    */
   public static final void throwOnFailure(Object value) {
      if(value instanceof Result.Failure) {
         // sneakyThrow never returns; its return type only lets this line be written as a throw.
         throw sneakyThrow(((Result.Failure)value).exception);
      }
   }

   // rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at run time, so the throwable leaves unchanged and callers need no
      // throws clause for checked types.
      throw (T)thrown;
   }
}
