// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package B;

public final class d_2 implements Runnable {
    public d_2(int kind, Object target) {
    }

    @Override
    public void run() {
    }
}
