// Stand-in for the ICastContext binder proxy: code 1 (getMergedSelectorAsBundle) gives the Cast route selector.
package u1;

import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;

public final class j_2 extends R1.a_2 implements l_2 {
    @Override
    public Parcel x0(Parcel data, int code) {
        // The code and the data are dropped and every code gets the Cast selector, whereas the
        // real binder proxy sends both to the remote service.
        data.recycle();
        ArrayList<String> categories = new ArrayList<>();
        categories.add("com.google.android.gms.cast.CATEGORY_CAST");
        Bundle selector = new Bundle();
        selector.putStringArrayList("controlCategories", categories);
        Parcel reply = Parcel.obtain();
        reply.writeInt(1);
        selector.writeToParcel(reply, 0);
        reply.setDataPosition(0);
        return reply;
    }
}
