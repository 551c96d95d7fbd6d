// Stand-in for androidx.core's Insets (minified name): left a, top b, right c_2, bottom d.
package s;

import android.graphics.Insets;

public final class b_2 {
    public final int a;
    public final int b;
    public final int c_2;
    public final int d;

    public b_2(int left, int top, int right, int bottom) {
        this.a = left;
        this.b = top;
        this.c_2 = right;
        this.d = bottom;
    }

    public static b_2 of(Insets insets) {
        return new b_2(insets.left, insets.top, insets.right, insets.bottom);
    }
}
