// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package U1;

public abstract class p3 {
    public abstract void a(Throwable failure);

    public abstract void b(I0.b_2 metadataRepo);
}
