// Stands in for Play services module-install code (a request whose failure is ignored): plain, nothing remote.
package gapi;

public final class ServiceApi {
    public final String name;

    public ServiceApi(String name) {
        this.name = name;
    }
}
