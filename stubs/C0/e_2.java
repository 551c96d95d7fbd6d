// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package C0;

public abstract class e_2 {
}
