// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package androidx.lifecycle;

public enum l_2 {
    ON_PAUSE,
    ON_STOP
}
