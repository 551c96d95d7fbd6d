// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package p;

import android.os.Handler;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class b_2 {
    public static Field b;
    public static Field c;
    public static Method d;
    public static Method e;
    public static Method f;
    public static Handler g;
}
