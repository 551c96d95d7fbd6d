// Stands in for Play services module-install code (a request whose failure is ignored): plain, nothing remote.
package moduleconfig;

public final class ModuleOptions {
    public ModuleOptions(int flags, boolean enabled) {
    }
}
