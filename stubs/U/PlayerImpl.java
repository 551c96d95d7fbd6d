// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package U;

public abstract class PlayerImpl {
    public abstract void R(Object videoOutput);
}
