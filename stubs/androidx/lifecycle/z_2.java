// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package androidx.lifecycle;

public class z_2 {
    public int f;
    public int g;
    public boolean h;
    public boolean i;
    public t_2 k;
}
