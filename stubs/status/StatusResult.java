// Stands in for Play services module-install code (a request whose failure is ignored): plain, nothing remote.
package status;

public final class StatusResult {
    public StatusResult(int code, boolean done) {
    }
}
