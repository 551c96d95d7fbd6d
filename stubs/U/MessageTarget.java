// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package U;

public interface MessageTarget {
    void c(int type, Object message) throws o_2;
}
