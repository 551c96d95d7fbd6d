// Stands in for Play services module-install code (a request whose failure is ignored): plain, nothing remote.
package moduleapi;

import android.app.Activity;
import android.content.Context;
import gapi.ServiceApi;
import gapi.ServiceOptions;
import gapi.ServiceSettings;
import tasks.TaskBuilder;

public final class InstallClient {
    public static final ServiceApi API = new ServiceApi("ModuleInstall.API");

    public InstallClient(Context context, Activity activity, ServiceApi api, ServiceOptions options, ServiceSettings settings) {
    }

    // No Play services here: the call is not sent anywhere.
    public void execute(int method, TaskBuilder call) {
    }
}
