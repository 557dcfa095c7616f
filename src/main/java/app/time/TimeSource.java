/*
 * Clock backed by the Android system clocks: elapsed time since boot, and wall-clock time.
 */
package app.time;

import android.os.SystemClock;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public final class TimeSource implements Clock {
   public static final Companion companion = new Companion(null);

   @Override
   public long elapsedRealtime() {
      // SystemClock.elapsedRealtime counts milliseconds since boot, including deep sleep.
      // toDuration turns that count into a Kotlin Duration, returned here in its raw long form.
      return DurationKt.toDuration(SystemClock.elapsedRealtime(), DurationUnit.MILLISECONDS);
   }

   // wall-clock time in microseconds
   @Override
   public long currentTimeMicros() {
      // Example: 1500 milliseconds becomes 1500000 microseconds; precision stays at whole
      // milliseconds.
      return System.currentTimeMillis() * 1000L;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
