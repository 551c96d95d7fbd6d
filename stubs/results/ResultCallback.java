// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package results;

public interface ResultCallback {
    void onResult(Object result);
}
