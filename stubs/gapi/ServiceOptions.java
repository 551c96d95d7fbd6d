// Stands in for Play services module-install code (a request whose failure is ignored): plain, nothing remote.
package gapi;

public interface ServiceOptions {
}
