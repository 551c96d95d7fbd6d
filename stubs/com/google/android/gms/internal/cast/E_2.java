// Stand-in for the Cast SDK's parcel helper: reads an optional Parcelable, writes a binder.
package com.google.android.gms.internal.cast;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class E_2 {
    public static <T extends Parcelable> T a(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    public static void c(Parcel parcel, Object binder) {
        parcel.writeStrongBinder((IBinder) binder);
    }
}
