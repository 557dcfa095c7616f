/*
 * Sends requests to a bound service over Messenger and matches the replies back to them by id. add
 * queues a request and starts a single binding, onServiceConnected sends everything that is
 * queued, and onReply finishes the request whose id the reply carries. A failed bind or a
 * disconnect closes the queue. Every entry point that touches the two collections holds the
 * queue's lock.
 */
package messenger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One binding to Google Play services' messenger service. Requests wait until it is bound, are sent
 * with their id as arg1, and finish when the reply with that id comes back. When binding fails or the
 * service goes away, every open request fails and the queue takes no more (add returns false).
 */
final class RequestQueue implements ServiceConnection {
  private final MessengerIpcClient client;
  /**
   * Replies arrive on the main looper, and this handler passes each one to onReply.
   */
  private final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper(), this::onReply));
  /**
   * Requests added before the service is bound; sendWaiting empties this list.
   */
  private final List<Request<?>> waiting = new ArrayList<>();
  /**
   * Sent requests waiting for a reply, keyed by id. A reused id replaces the earlier entry.
   */
  private final SparseArray<Request<?>> sent = new SparseArray<>();
  private Messenger service;
  private boolean binding;
  private boolean closed;

  RequestQueue(MessengerIpcClient client, Object marker) {
    this.client = client;
  }

  synchronized boolean add(Request<?> request) {
    if (closed) {
      return false;
    }
    waiting.add(request);
    if (service != null) {
      sendWaiting();
    } else if (!binding) {
      binding = true;
      Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gms");
      // When bindService returns false the queue closes at once, so this request fails with an
      // IOException even though add still returns true.
      if (!MessengerIpcClient.getAppContext(client).bindService(intent, this, Context.BIND_AUTO_CREATE)) {
        close("service not available");
      }
    }
    return true;
  }

  private void sendWaiting() {
    for (Request<?> request : waiting) {
      // The id travels in arg1 so the service can echo it, and onReply looks the request up by
      // that arg1.
      Message message = Message.obtain(null, request.what, request.id, 0);
      message.setData(request.data);
      message.replyTo = replyTo;
      try {
        service.send(message);
        sent.put(request.id, request);
      } catch (RemoteException e) {
        request.fail(e);
      }
    }
    // Cleared only after the loop. A request whose send threw has already failed and is not kept
    // in either collection.
    waiting.clear();
  }

  private synchronized boolean onReply(Message message) {
    // A reply with an unknown id, or a second reply with the same id, finds nothing and is
    // ignored.
    Request<?> request = sent.get(message.arg1);
    if (request != null) {
      sent.remove(message.arg1);
      request.finish(message.getData());
    }
    return true;
  }

  private void close(String reason) {
    closed = true;
    for (Request<?> request : waiting) {
      request.fail(new IOException(reason));
    }
    for (int i = 0; i < sent.size(); i++) {
      sent.valueAt(i).fail(new IOException(reason));
    }
    waiting.clear();
    sent.clear();
  }

  @Override
  public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
    service = new Messenger(binder);
    sendWaiting();
  }

  @Override
  public synchronized void onServiceDisconnected(ComponentName name) {
    service = null;
    close("service disconnected");
  }
}
