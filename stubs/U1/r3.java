// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package U1;

import java.nio.ByteBuffer;

public abstract class r3 {
    public static Object a(ByteBuffer buffer) {
        return null;
    }
}
