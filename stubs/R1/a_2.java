// Stand-in for Play services' base binder proxy: obtains a request parcel and transacts it.
package R1;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class a_2 {
    public Parcel M() {
        return Parcel.obtain();
    }

    public abstract Parcel x0(Parcel data, int code) throws RemoteException;
}
