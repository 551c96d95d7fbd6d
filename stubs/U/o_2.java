// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package U;

public class o_2 extends Exception {
}
