// Stands in for Play services module-install code (a request whose failure is ignored): plain, nothing remote.
package moduleapi;

public final class RequestCall {
    public RequestCall(InstallClient client, FeatureRequest request, int kind) {
    }
}
