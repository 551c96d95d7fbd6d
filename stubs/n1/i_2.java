// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package n1;

public abstract class i_2 implements o1.c {
    public abstract void e(Runnable task);
}
