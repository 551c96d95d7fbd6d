// Stand-in for androidx.core's ViewCompat static state (its per-view map).
package viewcompat;

import java.util.WeakHashMap;

public final class ViewCompatState {
    public static final WeakHashMap viewMap = new WeakHashMap();
}
