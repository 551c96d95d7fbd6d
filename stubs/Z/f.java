// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package Z;

public class f {
    public final Object a = new Object();
    public boolean m;
    public long l;
    public Throwable n;

    public void a() {
    }
}
