/*
 * Completes a Void task with null for any reply; the reply's contents are never read.
 */
package messenger;

import android.os.Bundle;

/** A request whose reply carries nothing: any reply finishes it. */
final class VoidRequest extends Request<Void> {
  VoidRequest(int id, int what, Bundle data) {
    super(id, what, data);
  }

  @Override
  void finish(Bundle reply) {
    completionSource.trySetResult(null);
  }
}
