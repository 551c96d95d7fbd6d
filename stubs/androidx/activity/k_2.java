// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package androidx.activity;

public abstract class k_2 extends android.app.Activity {
}
