// Stand-in for Play services' Preconditions: c() checks that it runs on the main thread.
package E1;

import android.os.Looper;

public final class s_2 {
    public static void c() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called from the main thread.");
        }
    }
}
