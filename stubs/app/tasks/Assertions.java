// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package app.tasks;

public abstract class Assertions {
    public static void checkArgument(boolean expression) {
    }
}
