// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package C1;

public final class o_2 implements Runnable {
    public o_2(Object first, Object second, int kind, boolean flag) {
    }

    @Override
    public void run() {
    }
}
