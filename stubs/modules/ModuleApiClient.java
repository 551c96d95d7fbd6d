// Stands in for Play services module-install code (a request whose failure is ignored): plain, nothing remote.
package modules;

import android.content.Context;
import moduleconfig.ModuleOptions;

public final class ModuleApiClient {
    public ModuleApiClient(Context context, ModuleOptions options) {
    }
}
