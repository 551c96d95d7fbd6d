// Stand-in for the ISessionManager binder proxy: code 2 adds and code 3 removes a wrapped session listener.
package binder;

import android.os.Parcel;
import android.os.RemoteException;

import castsession.SessionListenerStub;
import castsession.SessionRegistry;

public final class BinderProxy {
    public final SessionRegistry registry;

    public BinderProxy(SessionRegistry registry) {
        this.registry = registry;
    }

    public Parcel obtainParcel() {
        return Parcel.obtain();
    }

    /**
     * Nothing crosses a process here: the listener is read back from the parcel, which is
     * recycled, and the registry changes in place.
     */
    public void transact(Parcel data, int code) throws RemoteException {
        data.setDataPosition(0);
        SessionListenerStub stub = (SessionListenerStub) data.readStrongBinder();
        data.recycle();
        if (code == 2) {
            registry.listeners.add(stub);
        } else if (code == 3) {
            registry.listeners.removeIf(s -> s.listener == stub.listener);
        }
    }
}
