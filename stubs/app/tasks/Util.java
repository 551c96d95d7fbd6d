// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package app.tasks;

public abstract class Util {
    public static int value;
}
