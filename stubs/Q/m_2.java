// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package Q;

public abstract class m_2 {
    public static void n(String tag, String message, Throwable throwable) {
    }
}
