package app.support;

class ExceptionUtils {
   public static void addSuppressedException(Throwable target, Throwable exception) {
      la.i_2.e(target, "<this>");
      la.i_2.e(exception, "exception");
      // A throwable is never added as suppressed to itself.
      if(target != exception) {
         fa.b_2.a.a(target, exception);
      }

   }
}
