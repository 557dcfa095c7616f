package messenger;

import android.os.Bundle;

/** A request answered with a bundle (the reply's "data", or the whole reply when it has none). */
final class BundleRequest extends Request<Bundle> {
  BundleRequest(int id, int what, Bundle data) {
    super(id, what, data);
  }

  @Override
  void finish(Bundle reply) {
    // A reply without a nested "data" bundle finishes the task with the reply itself. trySetResult
    // leaves a task that has already finished unchanged.
    Bundle data = reply.getBundle("data");
    completionSource.trySetResult(data != null ? data : reply);
  }
}
