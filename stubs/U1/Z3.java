// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package U1;

import android.content.Context;
import android.net.Uri;
import java.nio.MappedByteBuffer;

public abstract class Z3 {
    public static MappedByteBuffer e(Context context, Uri uri) {
        return null;
    }
}
