/*
 * Provides a single client per process that numbers outgoing requests, adds them to a RequestQueue
 * and returns each request's Task. enqueue and nextId are synchronized on the instance, so ids are
 * unique and the current queue is swapped without races. The one-thread scheduler and the
 * application context are exposed through static package-level accessors.
 */
package messenger;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.util.concurrent.NamedThreadFactory;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/** Singleton client that queues IPC requests and hands back their tasks. */
public final class MessengerIpcClient {
  static ScheduledExecutorService getScheduler(MessengerIpcClient messengerIpcClient) {
    return messengerIpcClient.scheduler;
  }

  /**
   * Replaced in enqueue whenever its add call returns false.
   */
  private RequestQueue requestQueue = new RequestQueue(this, null);

  /**
   * Starts at 1 and grows by one per request; as an int, it wraps to negative after
   * Integer.MAX_VALUE requests.
   */
  private int messageCounter = 1;

  private final ScheduledExecutorService scheduler;
  private final Context appContext;

  static Context getAppContext(MessengerIpcClient messengerIpcClient) {
    return messengerIpcClient.appContext;
  }

  private static MessengerIpcClient instance;

  /**
   * Synchronized so that only one instance is ever created; the context passed on later calls is
   * ignored.
   */
  public static synchronized MessengerIpcClient getInstance(Context context) {
    if (instance == null) {
      instance =
          new MessengerIpcClient(
              context,
              Executors.unconfigurableScheduledExecutorService(
                  Executors.newScheduledThreadPool(
                      1,
                      new NamedThreadFactory("MessengerIpcClient"))));
    }
    return instance;
  }

  MessengerIpcClient(Context context, ScheduledExecutorService scheduledExecutorService) {
    this.scheduler = scheduledExecutorService;
    // Keeps the application context rather than the one passed in, so a passed activity isn't
    // held.
    appContext = context.getApplicationContext();
  }

  private synchronized int nextId() {
    return messageCounter++;
  }

  private synchronized <T> Task<T> enqueue(Request<T> request) {
    if (Log.isLoggable("MessengerIpcClient", Log.DEBUG)) {
      String description = String.valueOf(request);
      // The capacity is the description length plus 9, for the "Queueing " prefix.
      StringBuilder builder = new StringBuilder(description.length() + 9);
      builder.append("Queueing ");
      builder.append(description);
      Log.d("MessengerIpcClient", builder.toString());
    }

    // A queue that no longer accepts requests is replaced by a fresh one
    if (!requestQueue.add(request)) {
      requestQueue = new RequestQueue(this, null);
      requestQueue.add(request);
    }
    return request.completionSource.getTask();
  }

  public final Task<Void> sendMessageNoReply(int what, Bundle bundle) {
    // Builds a VoidRequest with code 2 and the next id, and returns a Task typed Void.
    return enqueue(new VoidRequest(nextId(), 2, bundle));
  }

  public final Task<Bundle> sendMessage(
      int what, Bundle bundle) {
    // Uses code 1, where the no-reply form uses 2, and returns a Task typed to Bundle.
    return enqueue(new BundleRequest(nextId(), 1, bundle));
  }
}
