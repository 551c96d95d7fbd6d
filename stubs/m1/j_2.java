// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package m1;

public class j_2 {
    public o1.c d;
}
