// Stand-in for androidx.core's ViewCompat.setOnApplyWindowInsetsListener.
package viewcompat;

import android.view.View;

import z.j0_2;
import z.n_2;

public final class InsetsListenerCompat {
    public static void setListener(View view, n_2 listener) {
        // When given null, androidx clears the listener; this stub installs a callback that calls
        // the listener regardless.
        view.setOnApplyWindowInsetsListener((v, insets) -> listener.c(v, new j0_2(insets)).a.insets);
    }
}
