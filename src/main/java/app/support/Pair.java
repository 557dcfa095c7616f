/*
 * Immutable holder for two values; equality, hash and text all follow both values, and either slot
 * may hold null.
 */
package app.support;

import java.io.Serializable;
import kotlin.jvm.internal.Intrinsics;

public final class Pair<A, B> implements Serializable {
   private final A first;
   private final B second;

   public Pair(A first, B second) {
      this.first = first;
      this.second = second;
   }

   /**
    * component1 and component2 return the same fields as getFirst and getSecond, for
    * destructuring.
    */
   public final A component1() {
      return this.first;
   }

   public final B component2() {
      return this.second;
   }

   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof Pair)) {
         return false;
      } else {
         Pair pair = (Pair)other;
         // areEqual compares without failing on null, so two pairs that both hold null in the same
         // slot are equal.
         if(!Intrinsics.areEqual(this.first, pair.first)) {
            return false;
         } else if(!Intrinsics.areEqual(this.second, pair.second)) {
            return false;
         } else {
            return true;
         }
      }
   }

   public final A getFirst() {
      return this.first;
   }

   public final B getSecond() {
      return this.second;
   }

   /**
    * A null value hashes as 0. Example: hashes 1 and 2 give 1 * 31 + 2 = 33; large hashes wrap
    * around under int arithmetic.
    */
   public int hashCode() {
      Object element = this.first;
      int firstHash;
      if(element == null) {
         firstHash = 0;
      } else {
         firstHash = element.hashCode();
      }

      element = this.second;
      int secondHash = 0;
      if(element != null) {
         secondHash = element.hashCode();
      }

      return firstHash * 31 + secondHash;
   }

   /**
    * Prints as (first, second), with null shown as the word null, for example (a, 1).
    */
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append('(');
      builder.append(this.first);
      builder.append(", ");
      builder.append(this.second);
      builder.append(')');
      return builder.toString();
   }
}
