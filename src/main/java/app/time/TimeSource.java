package app.time;

import android.os.SystemClock;

public final class TimeSource implements Clock {
   public static final Companion companion = new Companion(null);

   @Override
   public long elapsedRealtime() {
      ta.a_2.a_3 durationCompanion = ta.a_2.m;
      // Counts from boot and keeps counting through deep sleep, so changes to the wall clock do
      // not affect it.
      return ta.c_2.p(SystemClock.elapsedRealtime(), ta.d_2.MILLISECONDS);
   }

   // wall-clock time in microseconds
   @Override
   public long currentTimeMicros() {
      // Milliseconds times 1000, so the last three digits are always zero; e.g. 1500 ms gives
      // 1500000.
      return System.currentTimeMillis() * 1000L;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(la.e_2 marker) {
         this();
      }
   }
}
