// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package o1;

public interface c {
}
