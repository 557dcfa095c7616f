/*
 * Represents an outcome without wrapping a success: a success is the value itself, and a failure
 * is a Failure holding the throwable. Every static check here only asks whether the object is a
 * Failure. ResultKt creates failures and rethrows them.
 */
package app.support;

import java.io.Serializable;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Result<T> implements Serializable {
   public static final Companion companion = new Companion(null);

   /**
    * Returns its argument unchanged; null is a valid success value.
    */
   public static <T> Object success(Object value) {
      return value;
   }

   /**
    * Gives the stored throwable for a Failure, and null for anything else, success values
    * included.
    */
   public static final Throwable exceptionOrNull(Object value) {
      if(value instanceof Failure) {
         value = ((Failure)value).exception;
      } else {
         value = null;
      }

      return (Throwable)value;
   }

   public static final boolean isFailure(Object value) {
      return value instanceof Failure;
   }

   /**
    * Anything that is not a Failure, null included, counts as a success.
    */
   public static final boolean isSuccess(Object value) {
      boolean success;
      if(!(value instanceof Failure)) {
         success = true;
      } else {
         success = false;
      }

      return success;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }

   public static final class Failure implements Serializable {
      public final Throwable exception;

      public Failure(Throwable exception) {
         Intrinsics.checkNotNullParameter(exception, "exception");
         this.exception = exception;
      }

      /**
       * Two failures are equal when their throwables are equal by equals, which for Throwable is
       * identity unless a subclass overrides it.
       */
      public boolean equals(Object other) {
         return other instanceof Failure && Intrinsics.areEqual(this.exception, ((Failure)other).exception);
      }

      public int hashCode() {
         // The constructor check rules out a null exception, so this never throws.
         return this.exception.hashCode();
      }

      public String toString() {
         StringBuilder builder = new StringBuilder();
         builder.append("Failure(");
         builder.append(this.exception);
         builder.append(')');
         return builder.toString();
      }
   }
}
