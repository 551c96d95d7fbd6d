// Stands in for Play services module-install code (a request whose failure is ignored): plain, nothing remote.
package moduleapi;

import java.util.ArrayList;
import java.util.List;

public final class FeatureRequest {
    public final List<Object> apis;

    private FeatureRequest(List<Object> apis) {
        this.apis = apis;
    }

    public static FeatureRequest fromApis(List<?> apis, boolean urgent) {
        return new FeatureRequest(new ArrayList<Object>(apis));
    }
}
