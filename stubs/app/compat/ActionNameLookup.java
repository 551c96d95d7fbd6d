// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package app.compat;

public abstract class ActionNameLookup {
    public static String nameOf(int actionId) {
        return "ACTION_UNKNOWN";
    }
}
