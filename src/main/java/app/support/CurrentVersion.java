/*
 * Copies KotlinVersion.CURRENT's major, minor and patch numbers into a new Version on each call.
 */
package app.support;

import kotlin.KotlinVersion;

/** The version of the Kotlin runtime on the class path. */
final class CurrentVersion {
   static Version get() {
      KotlinVersion version = KotlinVersion.CURRENT;
      return new Version(version.getMajor(), version.getMinor(), version.getPatch());
   }
}
