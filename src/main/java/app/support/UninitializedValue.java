/*
 * One shared instance, compared by identity; the private constructor keeps it unique.
 */
package app.support;

/** Marks a lazy value that has not been computed yet. */
final class UninitializedValue {
   static final UninitializedValue INSTANCE = new UninitializedValue();

   private UninitializedValue() {
   }
}
