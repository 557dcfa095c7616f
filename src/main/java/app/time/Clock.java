/*
 * Two abstract readings; every implementation must supply both.
 */
package app.time;

/** Time readings: a monotonic one since boot and the wall clock. */
public interface Clock {
   long elapsedRealtime();

   long currentTimeMicros();
}
