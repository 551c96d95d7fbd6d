// Stand-in for androidx.core's OnApplyWindowInsetsListener (minified name).
package z;

import android.view.View;

public interface n_2 {
    j0_2 c(View view, j0_2 insets);
}
