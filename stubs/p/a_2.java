// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package p;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class a_2 implements Application.ActivityLifecycleCallbacks {
    public a_2(Activity activity) {
    }

    public void onActivityCreated(Activity a, Bundle b) {}
    public void onActivityStarted(Activity a) {}
    public void onActivityResumed(Activity a) {}
    public void onActivityPaused(Activity a) {}
    public void onActivityStopped(Activity a) {}
    public void onActivitySaveInstanceState(Activity a, Bundle b) {}
    public void onActivityDestroyed(Activity a) {}
}
