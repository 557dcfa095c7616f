/*
 * Helps a subclass call a remote Binder. newRequest writes the interface token first, and
 * sendRequest transacts, then rethrows any exception the remote side wrote into the reply.
 */
package remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxy implements IInterface {
    private final String descriptor;
    private final IBinder binder;

    protected BinderProxy(IBinder remote, String interfaceDescriptor) {
        binder = remote;
        descriptor = interfaceDescriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    protected final Parcel newRequest() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * The request parcel is always recycled here. The reply is recycled only on failure, so the
     * caller must recycle any reply that is returned.
     */
    protected final Parcel sendRequest(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            reply.readException();
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }

}
