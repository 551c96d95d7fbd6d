// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package androidx.activity;

public class j_2 {
    public Runnable g;
}
