/*
 * Version number of three components, each 0 to 255, packed into one int code. The code alone
 * drives ordering, equality and hash, while toString prints the components as major.minor.patch.
 * The constructor rejects any component outside that range.
 */
package app.support;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

public final class Version implements Comparable<Version> {
   public static final Companion companion = new Companion(null);
   public static final Version current = CurrentVersion.get();
   /**
    * Holds major in bits 16 to 23, minor in bits 8 to 15 and patch in bits 0 to 7.
    */
   private final int code;
   private final int major;
   private final int minor;
   private final int patch;

   public Version(int major, int minor, int patch) {
      this.major = major;
      this.minor = minor;
      this.patch = patch;
      this.code = this.packComponents(major, minor, patch);
   }

   // each component must fit in one byte
   private final int packComponents(int major, int minor, int patch) {
      // Example: Version(1, 256, 0) throws with the message "Version components are out of range:
      // 1.256.0".
      boolean inRange = (new IntRange(0, 255)).contains(major) && (new IntRange(0, 255)).contains(minor) && (new IntRange(0, 255)).contains(patch);
      if(!inRange) {
         StringBuilder message = new StringBuilder();
         message.append("Version components are out of range: ");
         message.append(major);
         message.append('.');
         message.append(minor);
         message.append('.');
         message.append(patch);
         throw new IllegalArgumentException(message.toString());
      } else {
         // Example: 1.2.3 packs to 65536 + 512 + 3 = 66051. The one-byte limit keeps the three
         // parts from overlapping.
         return (major << 16) + (minor << 8) + patch;
      }
   }

   public int compareTo(Version other) {
      Intrinsics.checkNotNullParameter(other, "other");
      // Codes lie between 0 and 16777215, so the subtraction cannot overflow, and its sign orders
      // by major, then minor, then patch. Example: 1.2.3 against 1.3.0 gives 66051 - 66304 = -253.
      return this.code - other.code;
   }

   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else {
         Version version;
         if(other instanceof Version) {
            version = (Version)other;
         } else {
            version = null;
         }

         if(version == null) {
            return false;
         } else if(this.code != version.code) {
            return false;
         } else {
            return true;
         }
      }
   }

   public int hashCode() {
      return this.code;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(this.major);
      builder.append('.');
      builder.append(this.minor);
      builder.append('.');
      builder.append(this.patch);
      return builder.toString();
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
