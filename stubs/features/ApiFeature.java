// Stands in for Play services module-install code (a request whose failure is ignored): plain, nothing remote.
package features;

public final class ApiFeature {
    public final String name;
    public final long version;

    public ApiFeature(String name, long version) {
        this.name = name;
        this.version = version;
    }
}
