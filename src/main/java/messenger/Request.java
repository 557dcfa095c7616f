/*
 * Base of the messenger requests: it carries the id, the message code and the payload, plus one
 * task. A subclass completes that task from the reply, and fail completes it with an exception.
 */
package messenger;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

/** One message to the remote service; its task finishes with the reply or fails. */
abstract class Request<T> {
  final int id;
  final int what;
  final Bundle data;
  final TaskCompletionSource<T> completionSource = new TaskCompletionSource<>();

  Request(int id, int what, Bundle data) {
    this.id = id;
    this.what = what;
    this.data = data;
  }

  /** The service answered this request with reply. */
  abstract void finish(Bundle reply);

  void fail(Exception exception) {
    // trySetException does nothing once the task has finished, so a failure that comes after the
    // reply never overrides the reply.
    completionSource.trySetException(exception);
  }

  @Override
  public String toString() {
    return "Request { what=" + what + " id=" + id + " }";
  }
}
