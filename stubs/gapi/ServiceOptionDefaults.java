// Stands in for Play services module-install code (a request whose failure is ignored): plain, nothing remote.
package gapi;

public final class ServiceOptionDefaults implements ServiceOptions {
    public static final ServiceOptions NO_OPTIONS = new ServiceOptionDefaults();
}
