// Stand-in for Play services' TaskExecutors (minified name): a is the main-thread executor.
package a2;

import android.os.Looper;

public final class h_2 {
    public static final L1.a_2 a = new L1.a_2(Looper.getMainLooper());
}
