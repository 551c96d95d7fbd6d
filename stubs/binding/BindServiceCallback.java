// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package binding;

import android.content.ServiceConnection;

public interface BindServiceCallback extends ServiceConnection {
}
