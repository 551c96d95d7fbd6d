// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package androidx.emoji2.text;

import android.content.Context;

public class m_2 {
    public Context a;
    public final Object d = new Object();
    public U1.p3 h;

    public void b() {
    }

    public w.h_2 c() {
        return null;
    }
}
